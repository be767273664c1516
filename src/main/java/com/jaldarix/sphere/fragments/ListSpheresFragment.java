/*
 * Shows the spheres passed in at creation as a list that can switch between a directory view and
 * two event views, be filtered by typed text, and be reloaded from the server by swiping. The list
 * arrives as JSON in the arguments and is parsed in onCreate into mSpheres. Every tab tap, search
 * close or refresh then rebuilds an adapter from that field through initListSphere. Event views
 * group spheres into day blocks keyed by a start-of-day timestamp in seconds, ordered by a TreeMap
 * with ended spheres last, while the directory view is a flat list. A refresh runs
 * GetListSpheresTask, whose success callback replaces mSpheres and reloads the active view named
 * by sTypeActiveSpheresContainer.
 */
package com.jaldarix.sphere.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldarix.API.ApiServiceProvider;
import com.jaldarix.API.ApiServicesInterface;
import com.jaldarix.API.RestCallback;
import com.jaldarix.API.RestError;
import com.jaldarix.models.v2.Sphere;
import com.jaldarix.sphere.CustomViewActivity;
import com.jaldarix.sphere.MainActivity;
import com.jaldarix.sphere.R;
import com.jaldarix.sphere.SearchByCityActivity;
import com.jaldarix.sphere.adapters.ListSpheresClassicAdapter;
import com.jaldarix.sphere.adapters.ListSpheresSectionsAdapter;
import com.jaldarix.sphere.vars.GlobalVars;
import com.jaldarix.tools.AppDatasManager;
import com.jaldarix.tools.GpsManager;
import com.jaldarix.tools.Helper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ListSpheresFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    //Views
    private InputMethodManager imm;

    private LinearLayout llSearchCity, llFilters, llSearchSphere, llTobBarTitle;
    private TextView tvAnnuaire, tvEvent, tvClub, tvCityFilterText;
    private EditText etSearchSphere;
    private ImageView ivSearch, ivCloseSearch, ivBack, ivLogoCenter;
    private ListView lvSpheres;

    private ListSpheresSectionsAdapter adapterSpheres;
    private ListSpheresClassicAdapter adapterClassicsSpheres;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Static, so a single task reference is shared by every instance of this fragment. It is set
     * on each swipe refresh and cleared on failure or cancellation.
     */
    private static GetListSpheresTask mGetListSpheresTask;

    //Others
    GpsManager gpsManager;

    Context ctx;
    Activity thisActivity;
    private View view;

    /**
     * Holds every sphere of every type. Each loader filters it by sphere type name, and none
     * checks it for null, so it must be filled before onCreateView runs.
     */
    private List<Sphere> mSpheres;
    private static final String ARG_SPHERES = "spheres";

    //auto select the appropriate filter button depending on the config
    private String sTypeActiveSpheresContainer;

    private String triggerFilterButton = null; //value: annuaire, event_pro, event_club

    public ListSpheresFragment() {
    }

    /**
     * The list is stored in the arguments as a JSON string under ARG_SPHERES, so it comes back
     * through getArguments() whenever onCreate runs. The new instance is not kept, so it goes
     * with its screen.
     */
    public static ListSpheresFragment newInstance(ArrayList<Sphere> spheres) {
        ListSpheresFragment fragment = new ListSpheresFragment();

        Bundle args = new Bundle();
        // Gson writes the whole list as one JSON string, so the arguments hold only a String and
        // onCreate can rebuild the list from them each time it runs.
        String jSpheres = new Gson().toJson(spheres);

        args.putString(ARG_SPHERES, jSpheres);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ctx = getContext();
        thisActivity = getActivity();

        imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);

        // With categories enabled the event_pro tab is the starting view. Without them the filter
        // bar is hidden and only the directory view is offered, so the fragment starts on
        // annuaire.
        if (GlobalVars.HOME_CATEGORIES_SPHERES_ENABLED) {
            sTypeActiveSpheresContainer = "event_pro";
        } else {
            sTypeActiveSpheresContainer = "annuaire";
        }

        // Arguments are expected to come from newInstance. Without them mSpheres stays null, and
        // the list loaders iterate it without a check.
        if (getArguments() != null) {
            String jSpheres = getArguments().getString(ARG_SPHERES);

            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic ArrayList<Sphere> type, which
            // Gson needs to build Sphere objects instead of untyped maps.
            Type listOfTestObject = new TypeToken<ArrayList<Sphere>>() {
            }.getType();
            mSpheres = gson.fromJson(jSpheres, listOfTestObject);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached in a field. When the view is requested again the same tree
        // is returned, and none of the lookups or listeners below are run a second time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_list_spheres, container, false);

            lvSpheres = (ListView) view.findViewById(R.id.lvSpheres);
            llSearchCity = (LinearLayout) view.findViewById(R.id.llSearchCity);
            llFilters = (LinearLayout) view.findViewById(R.id.llFilters);
            llSearchSphere = (LinearLayout) view.findViewById(R.id.llSearchSphere);
            llTobBarTitle = (LinearLayout) view.findViewById(R.id.llTobBarTitle);

            etSearchSphere = (EditText) view.findViewById(R.id.etSearchSphere);
            tvCityFilterText = (TextView) view.findViewById(R.id.tvCityFilterText);
            tvAnnuaire = (TextView) view.findViewById(R.id.tvAnnuaire);
            tvEvent = (TextView) view.findViewById(R.id.tvEvent);
            tvClub = (TextView) view.findViewById(R.id.tvClub);

            ivSearch = (ImageView) view.findViewById(R.id.ivSearch);
            ivCloseSearch = (ImageView) view.findViewById(R.id.ivCloseSearch);
            ivBack = (ImageView) view.findViewById(R.id.ivBack);
            ivLogoCenter = (ImageView) view.findViewById(R.id.ivLogoCenter);
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_lv);

            // The stored choice is shown as the near-me label for GPS, as the all label for ALL,
            // and as raw text otherwise. It is read only when the view is first built.
            String displaySphere = AppDatasManager.getDisplaySphere(ctx);

            if (GlobalVars.HOME_CATEGORIES_SPHERES_ENABLED) {
                llFilters.setVisibility(View.VISIBLE);
            } else {
                llFilters.setVisibility(View.GONE);
            }

            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(ctx, CustomViewActivity.class);
                    startActivity(i);
                    thisActivity.finish();
                }
            });

            // The header shows exactly one of three things: the city picker (with the logo and
            // title hidden), the title bar, or the centered logo.
            if (GlobalVars.HOME_SPHERES_LIST_HEADER_FILTERS_BY_CITY_ENABLED) {
                ivLogoCenter.setVisibility(View.GONE);
                llTobBarTitle.setVisibility(View.GONE);
                llSearchCity.setVisibility(View.VISIBLE);
            } else {
                if (GlobalVars.HOME_SPHERES_LIST_HEADER_DISPLAY_TOPBAR_TITLE) {
                    ivLogoCenter.setVisibility(View.GONE);
                    llTobBarTitle.setVisibility(View.VISIBLE);
                } else {
                    llTobBarTitle.setVisibility(View.GONE);
                    ivLogoCenter.setVisibility(View.VISIBLE);
                }
                llSearchCity.setVisibility(View.GONE);
            }

            //Display the city that the user has selected
            if (displaySphere.equals("GPS")) {
                tvCityFilterText.setText(ctx.getString(R.string.near_me));
            } else if (displaySphere.equals("ALL")) {
                tvCityFilterText.setText(ctx.getString(R.string.all));
            } else {
                tvCityFilterText.setText(displaySphere);
            }

            llSearchCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(ctx, SearchByCityActivity.class);
                    startActivity(i);
                }
            });

            // The first load uses the default type chosen in onCreate, before any tab has been
            // tapped.
            initListSphere(sTypeActiveSpheresContainer);

            llSearchCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(ctx, SearchByCityActivity.class);
                    startActivity(i);
                }
            });

            tvEvent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order matters here. The field is set first because hideSearch, when the
                    // search bar is open, reloads the list using sTypeActiveSpheresContainer.
                    // clearViewsFilters then resets every tab before this one gets the underline,
                    // the primary color and size 13.
                    sTypeActiveSpheresContainer = "event_pro";
                    hideSearch();
                    clearViewsFilters();
                    tvEvent.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.underline_view_selected));
                    tvEvent.setTextColor(ctx.getResources().getColor(R.color.sphere_primaryColor));
                    tvEvent.setTextSize(13);
                    // While triggerFilterButton is null, every tap reloads the list. Otherwise the
                    // reload is skipped when it already names event_pro.
                    if (triggerFilterButton == null) {
                        initListSphere("event_pro");
                    } else {
                        if (!triggerFilterButton.equals("event_pro")) {
                            initListSphere("event_pro");
                        }
                    }
                }
            });
            tvClub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same sequence as the event tab, but it selects event_club, which also uses
                    // the sectioned day-block adapter.
                    sTypeActiveSpheresContainer = "event_club";
                    hideSearch();
                    clearViewsFilters();
                    tvClub.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.underline_view_selected));
                    tvClub.setTextColor(ctx.getResources().getColor(R.color.sphere_primaryColor));
                    tvClub.setTextSize(13);
                    if (triggerFilterButton == null) {
                        initListSphere("event_club");
                    } else {
                        if (!triggerFilterButton.equals("event_club")) {
                            initListSphere("event_club");
                        }
                    }
                }
            });
            tvAnnuaire.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The annuaire tab loads the flat classic adapter instead of day blocks.
                    sTypeActiveSpheresContainer = "annuaire";
                    hideSearch();
                    clearViewsFilters();
                    tvAnnuaire.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.underline_view_selected));
                    tvAnnuaire.setTextColor(ctx.getResources().getColor(R.color.sphere_primaryColor));
                    tvAnnuaire.setTextSize(13);

                    if (triggerFilterButton == null) {
                        initListSphere("annuaire");
                    } else {
                        if (!triggerFilterButton.equals("annuaire")) {
                            initListSphere("annuaire");
                        }
                    }
                }
            });

            ivCloseSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSearch();
                }
            });

            ivSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSearch();
                }
            });

            etSearchSphere.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Text goes to the filter of the adapter shown for the active type: the
                    // section adapter for both event types and the classic adapter for annuaire.
                    // Each reload creates a new adapter, so a filter lasts only until the next
                    // initListSphere call.
                    if (sTypeActiveSpheresContainer.equals("event_pro") || sTypeActiveSpheresContainer.equals("event_club")) {
                        adapterSpheres.getFilter().filter(s);
                    } else if (sTypeActiveSpheresContainer.equals("annuaire")) {
                        adapterClassicsSpheres.getFilter().filter(s);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        adapterSpheres.removeAll();

                    } catch (NullPointerException e) {
                        // Section adapter not created yet
                    }
                    // A new task is created on every refresh because an AsyncTask instance can be
                    // executed only once. Its outcome reaches refreshLvContent or the failure
                    // callback.
                    mGetListSpheresTask = new GetListSpheresTask();
                    mGetListSpheresTask.execute((Void) null);
                }
            });
        }
        return view;
    }

    //Load the list with the adapter matching the sphere type
    private void initListSphere(String sTypeActiveSpheresContainer) {
        // The switch has no default case, so with categories enabled an unknown type leaves the
        // current adapter in place.
        if (GlobalVars.HOME_CATEGORIES_SPHERES_ENABLED) {
            switch (sTypeActiveSpheresContainer) {
                case "event_pro":
                    loadListSphereWithSectionAdapter("event_pro");
                    break;
                case "event_club":
                    loadListSphereWithSectionAdapter("event_club");
                    break;
                case "annuaire":
                    loadListSphereClassicAdapter();
                    break;
            }
        } else {
            // With categories disabled, the classic directory adapter is the one that ends up
            // loaded, whatever type is passed.
            if ("annuaire".equals("event_pro") || "annuaire".equals("event_club")) {
                loadListSphereWithSectionAdapter("annuaire");
            } else {
                loadListSphereClassicAdapter();
            }
        }
    }

    private void loadListSphereWithSectionAdapter(String typeList) {
        List<Sphere> listFilterByType = new ArrayList<Sphere>();
        // Only event_pro and event_club collect spheres. Any other typeList yields an empty list
        // and so an adapter with no sections. getSphereType().getName() is read on every sphere,
        // so each sphere needs a type with a name.
        switch (typeList) {
            case "event_pro":
                for (Sphere p : mSpheres) {
                    if (p.getSphereType().getName().equals("event_pro")) {
                        listFilterByType.add(p);
                    }
                }
                break;
            case "event_club":
                for (Sphere p : mSpheres) {
                    if (p.getSphereType().getName().equals("event_club")) {
                        listFilterByType.add(p);
                    }
                }
                break;
        }
        //Sort the day blocks by their date key
        HashMap<Long, List<Sphere>> hashList = createHashMapListSphereSortableDate(listFilterByType);

        // The TreeMap orders the Long day keys in ascending order. Day blocks therefore run from
        // the earliest date to the latest, and the ended block keyed Long.MAX_VALUE always comes
        // last.
        Map<Long, List<Sphere>> sortedMap = new TreeMap<>(hashList);

        // The adapter is rebuilt on every load. adapterSpheres keeps the current one so that the
        // search box and swipe refresh reach it.
        adapterSpheres = new ListSpheresSectionsAdapter(ctx, thisActivity, sortedMap);
        lvSpheres.setAdapter(adapterSpheres);
    }

    private void loadListSphereClassicAdapter() {
        List<Sphere> listFilterByType = new ArrayList<Sphere>();
        // Collects only annuaire spheres, in the order mSpheres holds them; no sorting or grouping
        // is applied.
        for (Sphere p : mSpheres) {
            if (p.getSphereType().getName().equals("annuaire")) {
                listFilterByType.add(p);
            }
        }

        adapterClassicsSpheres = new ListSpheresClassicAdapter(ctx, thisActivity, listFilterByType);
        lvSpheres.setAdapter(adapterClassicsSpheres);
    }

    //Group the spheres by start day. Ended spheres are all grouped in the same block under the key Long.MAX_VALUE
    private HashMap<Long, List<Sphere>> createHashMapListSphereSortableDate(List<Sphere> listFilterByType) {
        HashMap<Long, List<Sphere>> hashListTmp = new HashMap<Long, List<Sphere>>();

        // Now is taken in seconds, the unit getDateEnd() is compared in. Day keys are also divided
        // by 1000 so they share that unit.
        long nowTs = System.currentTimeMillis() / 1000L;

        // Because the sorted list is walked in order, each day block's list is filled in sorted
        // order: running spheres by ascending start, ended ones by descending start.
        List<Sphere> sortedList = sortSpheresList(listFilterByType);

        for (Sphere obj : sortedList) {

            //Convert the date to keep the Midnight date
            Date date = Helper.getStartOfDay(Helper.convertTStoDate(obj.getDateStart()));

            //Group objects in day block
            List<Sphere> row = new ArrayList<Sphere>();

            long dateTs;

            //Put the sphere in the last block if it has ended
            if (obj.getDateEnd() <= nowTs) {
                // Example: with nowTs at 1,000,000, a sphere ending at 999,999 or at exactly
                // 1,000,000 goes under Long.MAX_VALUE. One ending at 1,000,001 is keyed by its
                // start day, however long ago it started.
                dateTs = Long.MAX_VALUE;
            } else {
                // Keys are equal whenever Helper.getStartOfDay returns equal Dates, and that
                // equality is what merges spheres into one block.
                dateTs = date.getTime() / 1000L; //Convert to Java TS
            }

            // row is stored only when the key is new. For an existing key, the sphere is appended
            // to the list already in the map and row is dropped.
            if (hashListTmp.containsKey(dateTs)) {
                hashListTmp.get(dateTs).add(obj);
            } else {
                row.add(obj);
                hashListTmp.put(dateTs, row);
            }
        }
        return hashListTmp;
    }

    private List<Sphere> sortSpheresList(List<Sphere> tmpArray) {

        Date currentDate = new Date();

        long nowTs = currentDate.getTime() / 1000L;
        List<Sphere> sortedSpheres = new ArrayList<>();
        List<Sphere> expiredSpheres = new ArrayList<>();
        List<Sphere> notEndedSpheres = new ArrayList<>();

        //Group then in the array
        for (Sphere r : tmpArray) {
            // Only an end strictly before now counts as expired here, so a sphere ending exactly
            // at nowTs stays in the not-ended group.
            if (r.getDateEnd() < nowTs) {
                expiredSpheres.add(r);
            } else {
                notEndedSpheres.add(r);
            }
        }

        //First sort the not expired spheres
        try {
            // Ascending start puts the soonest-starting running or upcoming sphere first.
            Collections.sort(notEndedSpheres, new Comparator<Sphere>() {
                @Override
                public int compare(Sphere s1, Sphere s2) {
                    return s1.getDateStart().compareTo(s2.getDateStart());
                }
            });
        } catch (NullPointerException e) {

        }
        try {
            //Then sort the expired spheres
            Collections.sort(expiredSpheres, new Comparator<Sphere>() {
                @Override
                public int compare(Sphere s1, Sphere s2) {
                    return s2.getDateStart().compareTo(s1.getDateStart());
                }
            });
        } catch (NullPointerException e) {

        }

        //First grouping the un-expired spheres
        for (Sphere sphere : notEndedSpheres) {
            sortedSpheres.add(sphere);
        }

        //then group the expired spheres
        for (Sphere sphere : expiredSpheres) {
            sortedSpheres.add(sphere);
        }

        return sortedSpheres;
    }

    private void clearViewsFilters() {
        //update styles Menu
        int i = llFilters.getChildCount();
        for (int j = 0; j < i; j++) {
            TextView tv = (TextView) llFilters.getChildAt(j);
            tv.setBackgroundDrawable(null);
            tv.setTextColor(ctx.getResources().getColor(R.color.sphere_textStrong));
            tv.setTextSize(11);
        }
    }

    private void showSearch() {
        // Acts only when the bar is hidden. The filter tabs are hidden while searching and the
        // field takes focus for the keyboard.
        if (llSearchSphere.getVisibility() != View.VISIBLE) {
            llFilters.setVisibility(View.GONE);
            llSearchSphere.setVisibility(View.VISIBLE);
            etSearchSphere.requestFocus();
            imm.showSoftInput(etSearchSphere, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideSearch() {
        // Acts only when the bar is open, so a tab tap with search closed leaves reloading to the
        // tab's own initListSphere call.
        if (llSearchSphere.getVisibility() == View.VISIBLE) {
            llSearchSphere.setVisibility(View.GONE);
            //Show the category of spheres if activated
            if (GlobalVars.HOME_CATEGORIES_SPHERES_ENABLED) {
                llFilters.setVisibility(View.VISIBLE);
            }
            etSearchSphere.clearFocus();
            // Clearing the text fires the TextWatcher with empty text. initListSphere then
            // rebuilds the list from mSpheres for the active type.
            etSearchSphere.getText().clear();
            initListSphere(sTypeActiveSpheresContainer);

            //hide the keyboard
            View view = thisActivity.getCurrentFocus();
            if (view == null) {
                view = new View(thisActivity);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        }
    }

    private void refreshLvContent(final ArrayList<Sphere> tmpSpheres) {

        // The adapter checked is the one for the active type. If it was never built, the
        // not-connected screen is launched instead of updating the list.
        if (sTypeActiveSpheresContainer.equals("annuaire")) {

            if (adapterClassicsSpheres != null) {
                //close the refreshing ring
                if (swipeRefreshLayout.isRefreshing()) {
                    // The refreshing ring is stopped before the list is rebuilt from the new
                    // spheres.
                    swipeRefreshLayout.setRefreshing(false);
                }

                //add news spheres
                mSpheres = tmpSpheres;

                // initListSphere rebuilds the directory list whether categories are enabled or
                // not.
                initListSphere("annuaire");

            } else {
                Helper.launchNotConnectedScreen(thisActivity, MainActivity.TAB_HOME_ID);
            }
        } else {
            // Event types use the section adapter. When it exists, the new list is stored and the
            // active tab's click handler reloads it.
            if (adapterSpheres != null) {
                //close the refreshing ring
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                //add news spheres
                mSpheres = tmpSpheres;

                if (GlobalVars.HOME_CATEGORIES_SPHERES_ENABLED) {
                    // Simulating the click on the active tab resets the styles and reloads its
                    // list.
                    (sTypeActiveSpheresContainer.equals("event_club") ? tvClub : tvEvent).performClick();

                }
            } else {
                Helper.launchNotConnectedScreen(thisActivity, MainActivity.TAB_HOME_ID);
            }
        }
    }

    /**
     * Sends the sphere list request with the stored access token and the global latitude and
     * longitude. The list itself reaches cb, not the Boolean result.
     */
    public class GetListSpheresTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            ApiServicesInterface apiService = ApiServiceProvider.getInstance(ctx).getApiService();
            try {

                RestCallback cb = new RestCallback<ArrayList<Sphere>>() {

                    @Override
                    public void success(ArrayList<Sphere> tmpSpheres, Response response) {
                        // 200 OK response
                        refreshLvContent(tmpSpheres);
                    }

                    @Override
                    public void failure(RestError error) {
                        // On failure the refresh ring is stopped, the shared task reference is
                        // cleared, and the server's error message is shown as a toast.
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        String errorMessage = error.getMessage();
                        mGetListSpheresTask = null;

                        Helper.messageToaster(ctx, errorMessage);
                    }
                };

                apiService.getSpheresList(ApiServiceProvider.getAccessTokenUser(ctx), AppDatasManager.getGlobalLatitude(ctx), AppDatasManager.getGlobalLongitude(ctx), cb);

            } catch (RetrofitError retro) {
                Log.e("App", "RegisterManager failed");
                Log.e("App", "/" + retro.getMessage());
                // false covers only exceptions thrown by the call itself. Errors handed to
                // cb.failure do not change the returned value.
                return false;

            } catch (Exception ex) {
                Log.e("App", "" + ex.getMessage());
                return false;
            }

            return true;

        }

        @Override
        protected void onCancelled() {
            // Cancellation clears the shared task reference, as the failure callback does.
            mGetListSpheresTask = null;
        }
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
