/*
 * Shows the signed-in user's notifications in a list with pull-to-refresh and badges the host
 * activity's notifications icon when any of them is new. On creation, a signed-in user gets a
 * loading animation while GetNotifsTask fetches the list; its callback calls initNotifs, which
 * keeps only the CHAT_ASK, SPHERE_ANNOUNCEMENT and MB_ANNOUNCEMENT types, updates the badge and
 * builds the adapter. A swipe or an outside call to refreshAction runs GetRefreshNotifsTask, whose
 * callback passes the result to refreshLvContent. That method filters the same way and updates the
 * existing adapter. Both paths share the view fields and the host activity reference set in
 * onCreate, so the initial load must bind the adapter before a refresh can change the list.
 */
package com.jaldarix.sphere.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jaldarix.API.ApiServiceProvider;
import com.jaldarix.API.ApiServicesInterface;
import com.jaldarix.API.RestCallback;
import com.jaldarix.API.RestError;
import com.jaldarix.models.v2.Notification;
import com.jaldarix.sphere.MainActivity;
import com.jaldarix.sphere.R;
import com.jaldarix.sphere.adapters.ListNotificationsAdapter;
import com.jaldarix.tools.Helper;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The host activity must be MainActivity, because onCreate and onCreateView cast to it.
 */
public class NotifsFragment extends Fragment {

    private View view = null;

    // List
    private LinearLayout llContentLotieAnimation;
    private LinearLayout llContentNotif;

    private ListView lvNotifs;
    private LinearLayout llEmptyState;
    /**
     * Null until the first successful load, and refreshLvContent depends on that to skip updating
     * the list.
     */
    private ListNotificationsAdapter adapterNotifs;
    private SwipeRefreshLayout swipeRefreshLayout;

    // RequestTask Task
    private GetNotifsTask mGetNotifsTask;
    /**
     * Each refresh replaces this reference with a new task, so it points only at the most recent
     * refresh.
     */
    private GetRefreshNotifsTask mGetRefreshNotifsTask;

    // Toolbar
    private Toolbar tbFragmentNotif;

    // Context & Activity
    private Context ctx;
    private Activity thisActivity;
    /**
     * Kept so the badge and the chat reload can be forwarded to the host.
     */
    private MainActivity activityMainAccessor;

    // Fragment
    private OnFragmentInteractionListener mListener;

    public NotifsFragment() {
    }

    /**
     * Neither parameter is read, and no arguments bundle is set on the fragment.
     */
    public static NotifsFragment newInstance(String param1, String param2) {
        NotifsFragment fragment = new NotifsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            ctx = getContext();
            thisActivity = getActivity();
            // Fails with a ClassCastException if the fragment is attached to any activity other
            // than MainActivity.
            activityMainAccessor = (MainActivity) ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view is inflated on every call, so the adapter is bound again only when a new
        // GetNotifsTask completes.
        view = inflater.inflate(R.layout.fragment_notifs, container, false);

        lvNotifs = (ListView)view.findViewById(R.id.lvNotifs);
        llEmptyState = (LinearLayout)view.findViewById(R.id.llEmptyState);
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_lv);
        tbFragmentNotif = (Toolbar)view.findViewById(R.id.tbFragmentNotif);

        llContentLotieAnimation = (LinearLayout) view.findViewById(R.id.llContentLotieAnimation);
        llContentNotif = (LinearLayout) view.findViewById(R.id.llContentNotif);

        // Init Toolbar
        ((MainActivity)getActivity()).setSupportActionBar(tbFragmentNotif);

        // Without a signed-in user, no fetch starts, the refresh listener is not registered, and
        // the layout keeps the visibility set in its XML.
        if (Helper.checkiFAuth(ctx)) {

            // Display lottie animation
            llContentNotif.setVisibility(View.GONE);
            // The loader stays visible until either callback of GetNotifsTask swaps the two
            // layouts back.
            llContentLotieAnimation.setVisibility(View.VISIBLE);

            // GetNotifsTask
            mGetNotifsTask = new GetNotifsTask();
            mGetNotifsTask.execute((Void)null);

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A swipe already shows the spinner, so false suppresses the extra "reload in
                    // progress" toast.
                    refreshAction(false);
                }
            });
        }

        return view;
    }

    /**
     * Filters the list, updates the badge and creates the adapter that refreshLvContent later
     * reuses.
     */
    private void initNotifs(ArrayList<Notification> _lstNotifs) {
        // FILTREE SUR LES TYPES !!!
        ArrayList<Notification> lstNotifs = new ArrayList<Notification>();

        for (Notification notif: _lstNotifs) {

            // A notification is kept only if its type code is one of the three listed. With five
            // notifications where two are of another type, three reach the adapter.
            if (notif.getNotificationType().getCode().equals("CHAT_ASK")
                    || notif.getNotificationType().getCode().equals("SPHERE_ANNOUNCEMENT")
                    || notif.getNotificationType().getCode().equals("MB_ANNOUNCEMENT"))    {

                lstNotifs.add(notif);
            }
        }

        // Compute notifs list & icon of ActionBar
        manageCountNotifs(lstNotifs);

        // init
        adapterNotifs = new ListNotificationsAdapter(NotifsFragment.this,
                ctx, lstNotifs);

        // Binding resources Array to ListView
        lvNotifs.setAdapter(adapterNotifs);
        // With no kept notifications, the ListView shows llEmptyState in place of the rows.
        lvNotifs.setEmptyView(llEmptyState);
    }

    public void forceReloadChatFragment(){
        activityMainAccessor.forceReloadChatFragment();
    }

    /**
     * When offline, the spinner is stopped and the not-connected screen is launched. When online, the refresh starts and
     * the toast is shown only if _animateFlag is true.
     */
    public void refreshAction (Boolean _animateFlag) {
        // Access Network
        if (!Helper.isOnline(ctx)) {

            // The check allows refreshAction to be called before onCreateView has bound the
            // layout.
            if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
            Helper.launchNotConnectedScreen(thisActivity, MainActivity.TAB_NOTIFS_ID);
        }
        else    {

            // Launch asynctask
            mGetRefreshNotifsTask = new GetRefreshNotifsTask();
            // The toast is shown right after the request starts, not when it ends. _animateFlag is
            // unboxed here, so it must not be null.
            mGetRefreshNotifsTask.execute((Void)null);

            if (_animateFlag) {

                Helper.messageToaster(ctx, ctx.getResources().getString(R.string.reload_in_progress));
            }
        }
    }

    /**
     * Handles refresh results: it stops the spinner, filters and badges like initNotifs, then
     * reloads the existing adapter.
     */
    private void refreshLvContent(ArrayList<Notification> _lstNotifs) {

        // In case the user is already refreshing, check it
        if (swipeRefreshLayout.isRefreshing()) {

            swipeRefreshLayout.setRefreshing(false);
        }

        // FILTREE SUR LES TYPES !!!
        ArrayList<Notification> lstNotifs = new ArrayList<Notification>();

        for (Notification notif: _lstNotifs) {

            if (notif.getNotificationType().getCode().equals("CHAT_ASK")
                    || notif.getNotificationType().getCode().equals("SPHERE_ANNOUNCEMENT")
                    || notif.getNotificationType().getCode().equals("MB_ANNOUNCEMENT"))    {

                lstNotifs.add(notif);
            }
        }

        // Compute notifs list & icon of ActionBar
        manageCountNotifs(lstNotifs);

        // A refresh that finishes before the initial load has bound the adapter updates only the
        // badge.
        if (adapterNotifs != null) {

            adapterNotifs.refresh(lstNotifs);
        }
    }

    /**
     * Badges the icon only when at least one kept notification has status STATUS_NEW. It repeats
     * the type test, so it gives the same result if it is passed an unfiltered list.
     */
    private void manageCountNotifs(ArrayList<Notification> lstNotifs) {

        // Collect the new notifications to badge the ActionBar icon
        ArrayList<Notification> countLst = new ArrayList<Notification>();

        for (Notification notif : lstNotifs) {

            // Check status flag
            if (notif.getStatus().getName().equals("STATUS_NEW")
                && ( notif.getNotificationType().getCode().equals("CHAT_ASK")
                    || notif.getNotificationType().getCode().equals("SPHERE_ANNOUNCEMENT")
                    || notif.getNotificationType().getCode().equals("MB_ANNOUNCEMENT"))  )  {

                countLst.add(notif);
            }
        }

        // The badge is set with an empty label, and no count is sent. With zero new notifications
        // the badge is left as it was and is not cleared.
        if (countLst.size() > 0) {

            activityMainAccessor.badgeNotif("");
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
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

    /**
     * Fetches the notifications again for a refresh. The Boolean only records whether sending the
     * request threw, because the list arrives later through the callback.
     */
    public class GetRefreshNotifsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean noErrorDuringTask = true;

            // Both tasks build the service from the same context and pass the stored user access
            // token.
            ApiServicesInterface apiService = ApiServiceProvider.getInstance(ctx).getApiService();

            try  {

                RestCallback callback = new RestCallback<ArrayList<Notification>>() {

                    @Override
                    public void failure(RestError re) {

                        gestionError(re);
                    }

                    @Override
                    public void success(ArrayList<Notification> lstNotifs, Response response) {

                        // Hides the loader in case a refresh completes while the first load is
                        // still animating.
                        llContentNotif.setVisibility(View.VISIBLE);
                        llContentLotieAnimation.setVisibility(View.GONE);

                        swipeRefreshLayout.setRefreshing(false);
                        refreshLvContent(lstNotifs);
                        // task completed
                    }
                };

                // The callback is handed to the service, and its success or failure methods run
                // when the response arrives, after doInBackground has returned.
                apiService.getNotifications(ApiServiceProvider.getAccessTokenUser(ctx), callback);
            }
            catch (RetrofitError error) {

                noErrorDuringTask = false;
            }
            catch (Exception ex) {

                noErrorDuringTask = false;
            }

            return noErrorDuringTask;
        }

        /**
         * Stops the spinner, restores the content layout and shows the server's error message as a
         * toast.
         */
        private void gestionError(RestError re) {

            if (swipeRefreshLayout.isRefreshing()) {

                swipeRefreshLayout.setRefreshing(false);
            }

            llContentNotif.setVisibility(View.VISIBLE);
            llContentLotieAnimation.setVisibility(View.GONE);

            String messageError = re.getMessage();

            // Task
            mGetNotifsTask = null;

            Helper.messageToaster(ctx, messageError);
        }

        @Override
        protected void onCancelled() {
            mGetNotifsTask = null;
        }
    }

    /**
     * Performs the first load. Unlike a refresh, it builds the adapter through initNotifs and does
     * not touch the swipe spinner.
     */
    public class GetNotifsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean noErrorDuringTask = true;

            ApiServicesInterface apiService = ApiServiceProvider.getInstance(ctx).getApiService();

            try  {

                RestCallback callback = new RestCallback<ArrayList<Notification>>() {

                    @Override
                    public void failure(RestError re) {

                        gestionError(re);
                    }

                    @Override
                    public void success(ArrayList<Notification> lstNotifs, Response response) {

                        // The content is made visible before initNotifs binds the list, so an
                        // empty result shows llEmptyState.
                        llContentNotif.setVisibility(View.VISIBLE);
                        llContentLotieAnimation.setVisibility(View.GONE);

                        // task completed
                        initNotifs(lstNotifs);
                    }
                };

                apiService.getNotifications(ApiServiceProvider.getAccessTokenUser(ctx), callback);
            }
            catch (RetrofitError error) {

                noErrorDuringTask = false;
            }
            catch (Exception ex) {

                noErrorDuringTask = false;
            }

            return noErrorDuringTask;
        }

        /**
         * On failure the loader is hidden and the content layout shown, then the error message is
         * shown as a toast.
         */
        private void gestionError(RestError re) {

            llContentNotif.setVisibility(View.VISIBLE);
            llContentLotieAnimation.setVisibility(View.GONE);

            String messageError = re.getMessage();

            // Task
            mGetNotifsTask = null;

            Helper.messageToaster(ctx, messageError);
        }

        @Override
        protected void onCancelled() {
            mGetNotifsTask = null;
        }
    }
}
