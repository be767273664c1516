/*
 * Shows the home tab. It requests the spheres near the stored latitude and longitude with the
 * user's access token, and shows a loading animation until the response arrives.
 * manageDisplayFragment then places a child fragment in the frame layout. With the categories flag
 * set, it always shows the sphere list. Otherwise it shows the details of the only sphere when
 * exactly one comes back and getMustForceListSpheres is false, and the list in every other case.
 * The view is inflated once per instance, so the request is made at most once per instance.
 */
package com.jaldarix.sphere.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jaldarix.API.ApiServiceProvider;
import com.jaldarix.API.ApiServicesInterface;
import com.jaldarix.API.RestCallback;
import com.jaldarix.API.RestError;
import com.jaldarix.models.v2.Sphere;
import com.jaldarix.sphere.R;
import com.jaldarix.sphere.vars.GlobalVars;
import com.jaldarix.tools.AppDatasManager;
import com.jaldarix.tools.Helper;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    Context ctx;
    Activity thisActivity;
    private FrameLayout fragmentDisplaySphere;
    private View view = null;
    private ListSpheresFragment listSpheresFragment;
    private SphereDetailsFragment sphereDetailsFragment;
    private GetListSpheresTask mGetListSpheresTask = null;
    private FragmentManager fragmentManager;
    private LinearLayout llContentLotieAnimation;

    public HomeFragment() {
        // Required empty public constructor
    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is not retained, so a configuration change builds it again with the new
        // activity's ctx, thisActivity, fragmentManager and view.
        setRetainInstance(false);

        ctx = getContext();
        thisActivity = getActivity();
        fragmentManager = getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A cached view is returned as is, which avoids a second request.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home, container, false);
            fragmentDisplaySphere = (FrameLayout) view.findViewById(R.id.fragment_manage_display_sphere);
            llContentLotieAnimation = (LinearLayout) view.findViewById(R.id.llContentLotieAnimation);
            // The sphere container stays hidden behind the animation until either callback swaps
            // them.
            fragmentDisplaySphere.setVisibility(View.GONE);
            llContentLotieAnimation.setVisibility(View.VISIBLE);
            mGetListSpheresTask = new GetListSpheresTask();
            mGetListSpheresTask.execute((Void) null);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void manageDisplayFragment(final ArrayList<Sphere> spheres) {
        // A null list shows no child fragment, although the callback has already revealed the
        // container.
        if (spheres != null) {
            try {
                if (GlobalVars.HOME_CATEGORIES_SPHERES_ENABLED)
                    activeListSpheresFragment(spheres);
                else {
                    // Example: a response with one sphere and the forced-list setting false opens
                    // that sphere's details directly, with its back button hidden.
                    if (spheres.size() == 1) {
                        if (AppDatasManager.getMustForceListSpheres(ctx)) {
                            activeListSpheresFragment(spheres);
                        } else {
                            Bundle b = new Bundle();
                            b.putBoolean("must_hide_back_button", true);
                            b.putBoolean("come_back_from_register", false);
                            // SphereDetailsFragment receives the sphere's id and type name, read
                            // from the single sphere at index 0.
                            b.putInt("sphere_id", spheres.get(0).getId());
                            b.putString("sphere_type", spheres.get(0).getSphereType().getName());
                            sphereDetailsFragment = new SphereDetailsFragment();
                            sphereDetailsFragment.setArguments(b);
                            // commitAllowingStateLoss lets the transaction run even when the
                            // response arrives after the state was saved; the change can then be
                            // lost on restore.
                            fragmentManager.beginTransaction().replace(R.id.fragment_manage_display_sphere, sphereDetailsFragment).addToBackStack("HomeFragment").commitAllowingStateLoss();
                        }
                    } else {
                        activeListSpheresFragment(spheres);
                    }
                }
            } catch (final IllegalStateException illegalException) {
                System.out.println("Network SLOW - ILLEGALSTATE ERROR CATCHED");
            }
        }
    }

    private void activeListSpheresFragment(final ArrayList<Sphere> spheres) {
        // Stores true under force_display_list_spheres whenever getMustForceListSpheres reports
        // false.
        if (!AppDatasManager.getMustForceListSpheres(ctx)) {
            AppDatasManager.setAppDatas(ctx, true, "force_display_list_spheres");
        }
        // The list fragment is built once with the first spheres received; later calls reuse it,
        // and it keeps that original list.
        if (listSpheresFragment == null) {
            listSpheresFragment = ListSpheresFragment.newInstance(spheres);
        }
        fragmentManager.beginTransaction().replace(R.id.fragment_manage_display_sphere, listSpheresFragment).addToBackStack("HomeFragment").commitAllowingStateLoss();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /*《Asynchrone Tasks》*/
    public class GetListSpheresTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // doInBackground only issues the asynchronous spheres call. Failures to issue it are
            // logged and return false, which nothing reads.
            final ApiServicesInterface apiService = ApiServiceProvider.getInstance(ctx).getApiService();
            try {
                RestCallback cb = new RestCallback<ArrayList<Sphere>>() {
                    @Override
                    public void failure(final RestError restError) {
                        final String msg = restError.getMessage();
                        mGetListSpheresTask = null;
                        // On failure the empty container replaces the animation and the error
                        // message is toasted.
                        fragmentDisplaySphere.setVisibility(View.VISIBLE);
                        llContentLotieAnimation.setVisibility(View.GONE);
                        Helper.messageToaster(ctx, msg);
                    }

                    @Override
                    public void success(ArrayList<Sphere> spheres, Response response) {
                        fragmentDisplaySphere.setVisibility(View.VISIBLE);
                        llContentLotieAnimation.setVisibility(View.GONE);
                        manageDisplayFragment(spheres);
                    }
                };
                apiService.getSpheresList(ApiServiceProvider.getAccessTokenUser(ctx), AppDatasManager.getGlobalLatitude(ctx), AppDatasManager.getGlobalLongitude(ctx), cb);
                return true;
            } catch (RetrofitError retroError) {
                Log.e("App", "RegisterManager failed");
                Log.e("App", "/" + retroError.getMessage());
                return false;
            } catch (Exception e) {
                Log.e("App", "" + e.getMessage());
                return false;
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the field when the task is cancelled.
            mGetListSpheresTask = null;
        }
    }
}
