/*
 * A grid fragment whose only input is an Apps object. newInstance writes it into the arguments as
 * JSON; onCreateView decodes it, turns it into a list with Helper.formatAppsToAppsObjects and
 * hands that list to the grid's adapter.
 */
package com.jaldarix.sphere.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.jaldarix.models.v2.Apps;
import com.jaldarix.sphere.R;
import com.jaldarix.sphere.adapters.GridViewAppsSphereAdapter;
import com.jaldarix.tools.Helper;
import com.google.gson.Gson;

/**
 * Grid of a sphere's apps (mail, phone, website, address, social links); a tap opens the app.
 */
public class GridViewSphereAppsFragment extends Fragment {

    private static final String ARG_APPS = "apps";

    public static GridViewSphereAppsFragment newInstance(Apps apps) {
        GridViewSphereAppsFragment fragment = new GridViewSphereAppsFragment();

        Bundle args = new Bundle();
        // Arguments are kept by the system when it re-creates the fragment, so the grid can be
        // rebuilt from this JSON.
        args.putString(ARG_APPS, new Gson().toJson(apps));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid_view_sphere_apps, container, false);

        // Needs the fragment to come from newInstance; otherwise getArguments has no "apps" entry.
        Apps apps = new Gson().fromJson(getArguments().getString(ARG_APPS), Apps.class);
        GridView gvApps = (GridView) view.findViewById(R.id.gvApps);
        gvApps.setAdapter(new GridViewAppsSphereAdapter(getContext(), Helper.formatAppsToAppsObjects(apps)));

        return view;
    }
}
