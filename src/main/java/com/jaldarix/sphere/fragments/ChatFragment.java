/*
 * Shows the chat tab. It fetches the user's contacts through the API service and splits them into
 * two groups: users with no message yet, shown in a new contacts header, and users with a message,
 * shown in a list sorted newest first. GetChatTask fills the screen through initChat, while
 * pull-to-refresh or refreshAction runs GetRefreshChatTask, whose result goes to refreshLvContent.
 * Opening the search view lists every user without the header, and closing it restores both.
 * usersAll, newContact, conversationBegin and adapterChat are shared by these paths.
 */
package com.jaldarix.sphere.fragments;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldarix.API.ApiServiceProvider;
import com.jaldarix.API.ApiServicesInterface;
import com.jaldarix.API.RestCallback;
import com.jaldarix.API.RestError;
import com.jaldarix.models.v2.SortUserChat;
import com.jaldarix.models.v2.User;
import com.jaldarix.sphere.MainActivity;
import com.jaldarix.sphere.R;
import com.jaldarix.sphere.adapters.ListChatAdapter;
import com.jaldarix.sphere.adapters.ListNewContact;
import com.jaldarix.tools.Helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChatFragment extends Fragment {
    private GetChatTask mGetChatTask;
    private GetRefreshChatTask mGetRefreshChatTask;
    private Context ctx;
    private Activity thisActivity;
    private ListChatAdapter adapterChat;
    private ListNewContact adapterNewContact;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Toolbar tbFragmentChat;
    private RecyclerView rvNewContact;
    private ListView lvChat;
    private TextView tvNewContact;
    private LinearLayout llEmptyState;
    private LinearLayout llEmptyStateSearch;
    private LinearLayout llEmptyStateNoChat;
    private LinearLayout llContentLotieAnimation;
    private LinearLayout llContentChat;
    private Button btDiscoverMembers;
    private OnFragmentInteractionListener mListener;
    /**
     * The inflated root is kept, so a later onCreateView returns the same view and the first load
     * runs at most once per instance.
     */
    private View view = null;
    private View headerNewContact;
    /**
     * Holds the last contacts list received; search shows it whole, and closing search rebuilds
     * the conversations from it.
     */
    private ArrayList<User> usersAll = new ArrayList<User>();
    private ArrayList<User> newContact = new ArrayList<User>();
    /**
     * Null until initChat or refreshLvContent runs. getViewEmptyStateConversation reads it only
     * when newContact is non-empty, which happens only after one of those has set it.
     */
    private ArrayList<User> conversationBegin;
    private MainActivity activityMainAccessor;
    public ChatFragment() {
        // Required empty public constructor
    }

    public static ChatFragment newInstance() {
        ChatFragment fragment = new ChatFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = getContext();
        thisActivity = getActivity();
        // The hosting activity must be a MainActivity or this cast throws. Storing this instance
        // in its chatFragment field gives the activity a handle to the fragment.
        activityMainAccessor = (MainActivity) ctx;
        activityMainAccessor.chatFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (view == null) {

            view = inflater.inflate(R.layout.fragment_chat, container, false);
            // The header view is inflated separately from the fragment layout because the ListView
            // takes it as a header row.
            headerNewContact = inflater.inflate(R.layout.header_fragment_chat, lvChat, false);

            lvChat = (ListView) view.findViewById(R.id.lvChat);
            llEmptyState = (LinearLayout) view.findViewById(R.id.llEmptyState);
            llEmptyStateSearch = (LinearLayout) view.findViewById(R.id.llEmptyStateSearch);
            llEmptyStateNoChat = (LinearLayout) view.findViewById(R.id.llEmptyStateNoChat);
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_lv);
            tbFragmentChat = (Toolbar) view.findViewById(R.id.tbFragmentChat);
            btDiscoverMembers = (Button) view.findViewById(R.id.btDiscoverMembers);
            llContentLotieAnimation = (LinearLayout) view.findViewById(R.id.llContentLotieAnimation);
            llContentChat = (LinearLayout) view.findViewById(R.id.llContentChat);
            rvNewContact = (RecyclerView) headerNewContact.findViewById(R.id.rvNewContact);
            tvNewContact = (TextView) headerNewContact.findViewById(R.id.tvNewContact);
            // The header is added as non-selectable. Its presence (a header count of 1) marks
            // normal mode, and its removal marks search mode for refreshLvContent.
            lvChat.addHeaderView(headerNewContact, null, false);

            setHasOptionsMenu(true);
            ((AppCompatActivity) getActivity()).setSupportActionBar(tbFragmentChat);

            btDiscoverMembers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity ma = (MainActivity) getActivity();
                    ma.gotoListHome();
                }
            });
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh passes false, so no toast appears; the spinner is stopped by
                    // refreshLvContent, by the refresh failure callback or offline.
                    refreshAction(false);
                }
            });
            // Without authentication nothing is requested, and the content and animation keep
            // their layout visibility.
            if (Helper.checkiFAuth(ctx)) {
                llContentChat.setVisibility(View.GONE);
                // The loading animation stands in for the content until a contacts callback swaps
                // them back.
                llContentLotieAnimation.setVisibility(View.VISIBLE);
                mGetChatTask = new GetChatTask();
                mGetChatTask.execute((Void) null);
            }
        }

        return view;

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_chat, menu);
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.findItem(R.id.ivSearch);
        item.getIcon().setColorFilter(getResources().getColor(R.color.sphere_topBarText), PorterDuff.Mode.SRC_IN);

        SearchManager searchManager = (SearchManager) ctx.getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.ivSearch).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both a submitted query and each text change filter the current adapter.
                // Returning false leaves the SearchView's own handling in place.
                adapterChat.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                ChatFragment.this.adapterChat.getFilter().filter(query);
                return false;
            }
        });
        searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(final View view) {
                // Opening search shows every user, not only conversations. sortChatByLastMsg
                // reorders usersAll itself by contact date before building its sorted copy.
                ChatFragment.this.adapterChat = new ListChatAdapter(ctx, sortChatByLastMsg(usersAll));
                lvChat.setAdapter(ChatFragment.this.adapterChat);
                // Removing the header drops the header count to zero, which refreshLvContent reads
                // as search mode.
                lvChat.removeHeaderView(headerNewContact);
                llEmptyStateNoChat.setVisibility(View.GONE);
                ChatFragment.this.getViewEmptyStateConversation(true);
            }

            @Override
            public void onViewDetachedFromWindow(final View view) {
                // Closing search re-adds the header and recomputes the conversations from
                // usersAll, so a refresh that arrived during search is reflected.
                lvChat.addHeaderView(headerNewContact, null, false);
                ChatFragment.this.adapterChat = new ListChatAdapter(ctx, sortChatByLastMsg(getConversationBegin(usersAll)));
                lvChat.setAdapter(ChatFragment.this.adapterChat);
                ChatFragment.this.getViewEmptyStateConversation(false);
            }
        });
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

    /*《Init / refresh Chat Methods》*/
    private void initChat(final ArrayList<User> u) {
        // Rebuilds both groups from the new list; each user lands in exactly one of them,
        // according to whether getLastMessage is null.
        this.usersAll = u;
        newContact = getNewContact(u);
        conversationBegin = getConversationBegin(u);
        // When every user has a message, the new contacts title and strip are both hidden.
        if (newContact.isEmpty()) {
            tvNewContact.setVisibility(View.GONE);
            rvNewContact.setVisibility(View.GONE);
        } else {
            adapterNewContact = new ListNewContact(thisActivity, newContact);
            rvNewContact.setAdapter(adapterNewContact);
            tvNewContact.setVisibility(View.VISIBLE);
            rvNewContact.setVisibility(View.VISIBLE);
        }
        // conversationBegin is also reordered in place by the sort.
        adapterChat = new ListChatAdapter(ctx, sortChatByLastMsg(conversationBegin));
        lvChat.setAdapter(adapterChat);
        this.getViewEmptyStateConversation(false);
    }

    /**
     * Picks the empty state. With search open, the search empty view is used. With no new
     * contacts, the generic empty view is used. With new contacts but no conversations, the
     * no-chat message is shown directly instead of through setEmptyView.
     */
    private void getViewEmptyStateConversation(final boolean search) {
        hideEmptyState();
        if (search) {
            lvChat.setEmptyView(llEmptyStateSearch);
        } else if (newContact.isEmpty()) {
            lvChat.setEmptyView(llEmptyState);

        } else {
            if (conversationBegin.isEmpty()) {
                // measure(0, 0) passes UNSPECIFIED specs, so the header reports its natural
                // height. With a 200 px header, the no-chat message gets 200 px top padding and
                // starts below the header.
                headerNewContact.measure(0, 0);
                llEmptyStateNoChat.setPadding(0, headerNewContact.getMeasuredHeight(), 0, 0);
                llEmptyStateNoChat.setVisibility(View.VISIBLE);
            } else {
                lvChat.setEmptyView(llEmptyState);
            }
        }
    }

    public void refreshAction(final Boolean displayMessageRefreshInProgress) {
        // When offline, the spinner is stopped and the not-connected screen opens for the chat
        // tab, with no request made.
        if (Helper.isOnline(ctx)) {
            mGetRefreshChatTask = new GetRefreshChatTask();
            mGetRefreshChatTask.execute((Void) null);
            // The toast appears only when the caller passes true; the task has already been
            // started either way.
            if (displayMessageRefreshInProgress)
                Helper.messageToaster(ctx, ctx.getResources().getString(R.string.reload_in_progress));
        } else {
            if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
            Helper.launchNotConnectedScreen(thisActivity, MainActivity.TAB_CHAT_ID);
        }
    }

    /**
     * This reuses adapterChat, made empty if no load has made it yet. The data, the new contacts
     * header and the empty state follow the new users; while search is open (its header removed),
     * the list keeps every user.
     */
    private void refreshLvContent(final ArrayList<User> u) {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // The header is absent only while search is open, so a zero header count means the
        // refreshed rows must include every user.
        final boolean search = lvChat.getHeaderViewsCount() == 0;
        newContact = getNewContact(u);
        conversationBegin = getConversationBegin(u);
        // A refresh can answer before any first load has built adapterChat, so an empty adapter is
        // created for refresh to fill.
        if (adapterChat == null) adapterChat = new ListChatAdapter(ctx, new ArrayList<User>());
        // Example: 3 users, 1 of them without a message. In search mode all 3 rows show; otherwise
        // the 2 with a message show.
        adapterChat.refresh(sortChatByLastMsg(search ? u : conversationBegin));
        tvNewContact.setVisibility(newContact.isEmpty() ? View.GONE : View.VISIBLE);
        rvNewContact.setVisibility(newContact.isEmpty() ? View.GONE : View.VISIBLE);
        getViewEmptyStateConversation(search);
        // The new contacts adapter is rebuilt on each refresh rather than updated.
        adapterNewContact = new ListNewContact(thisActivity, newContact);
        adapterChat.notifyDataSetChanged();
        adapterNewContact.notifyDataSetChanged();
        rvNewContact.setAdapter(adapterNewContact);
        lvChat.setAdapter(adapterChat);
    }
    /*《Custom Methods》*/

    /**
     * Returns the users with whom no message has been exchanged yet.
     */
    public ArrayList<User> getNewContact(final List<User> users) {
        final ArrayList<User> newContacts = new ArrayList<User>();
        for (final User user : users) {
            // A null last message makes the user a new contact; input order is kept within the
            // result.
            if (user.getLastMessage() == null) {
                newContacts.add(user);
            }
        }
        return newContacts;
    }

    /**
     * Returns the users with at least one exchanged message.
     */
    public ArrayList<User> getConversationBegin(final List<User> users) {
        final ArrayList<User> conversation = new ArrayList<User>();
        for (final User user : users) {
            // Exact complement of getNewContact's test, so the two results together cover the
            // input with no overlap.
            if (user.getLastMessage() != null) {
                conversation.add(user);
            }
        }
        return conversation;
    }

    /**
     * Sorts users by contact date, then by date of the last message, most recent first.
     */
    private ArrayList<User> sortChatByLastMsg(final ArrayList<User> u) {
        final ArrayList<SortUserChat> sortedUsersList = new ArrayList<SortUserChat>();
        final ArrayList<User> users = new ArrayList<User>();
        try {
            // First pass sorts the caller's list in place by contact date, newest first.
            Collections.sort(u, new Comparator<User>() {
                @Override
                public int compare(final User o1, final User o2) {
                    return o2.getDateContact().compareTo(o1.getDateContact());
                }
            });
            for (final User user : u) {
                final SortUserChat sortUserChat = new SortUserChat();
                sortUserChat.setUser(user);
                try {
                    // A user with no last message gets Long.MIN_VALUE, so it sorts after every
                    // dated message.
                    sortUserChat.setDateLastMsg(user.getLastMessage().getDate());
                } catch (final NullPointerException ex) {
                    sortUserChat.setDateLastMsg(Long.MIN_VALUE);
                }
                sortedUsersList.add(sortUserChat);
            }
            // Collections.sort is stable, so users with equal last-message dates keep the
            // contact-date order from the first pass. Example: B(contact 9, msg 3), C(contact 7,
            // msg 3) and A(contact 5, no msg) become B, C, A.
            Collections.sort(sortedUsersList, new Comparator<SortUserChat>() {
                @Override
                public int compare(final SortUserChat o1, final SortUserChat o2) {
                    return o2.getDateLastMsg().compareTo(o1.getDateLastMsg());
                }
            });
            for (final SortUserChat sortedUser : sortedUsersList) {
                users.add(sortedUser.getUser());
            }
        } catch (final NullPointerException nex) {
        }
        return users;
    }

    public void hideEmptyState() {
        // Clears every empty-state view and shows the list, so that exactly the state chosen
        // afterwards is displayed.
        llEmptyStateSearch.setVisibility(View.GONE);
        lvChat.setVisibility(View.VISIBLE);
        llEmptyState.setVisibility(View.GONE);
        llEmptyStateNoChat.setVisibility(View.GONE);
    }
    /*《Asynchrone Tasks - GetChatTask》*/

    /**
     * Loads the contacts and conversations.
     */
    public class GetChatTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // doInBackground only issues the asynchronous contacts call. It returns true once the
            // call is sent, false if issuing it throws; nothing reads that value.
            try {
                final ApiServicesInterface apiService = ApiServiceProvider.getInstance(ctx).getApiService();
                final RestCallback cb = new RestCallback<ArrayList<User>>() {
                    @Override
                    public void failure(final RestError restError) {
                        // On failure the error message is toasted and the content replaces the
                        // loading animation, which leaves the list empty.
                        Helper.messageToaster(ctx, restError.getMessage());
                        llContentChat.setVisibility(View.VISIBLE);
                        llContentLotieAnimation.setVisibility(View.GONE);
                    }

                    @Override
                    public void success(final ArrayList<User> u, final Response response) {
                        try {
                            llContentChat.setVisibility(View.VISIBLE);
                            llContentLotieAnimation.setVisibility(View.GONE);
                            usersAll = u;
                            initChat(u);
                        } catch (final Exception e) {
                        }
                    }
                };
                apiService.getContacts(ApiServiceProvider.getAccessTokenUser(ctx), cb);
                return true;
            } catch (final Exception e) {
                return false;
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the field so a cancelled task isn't kept.
            mGetChatTask = null;
        }
    }

    /**
     * Reloads the contacts and conversations.
     */
    public class GetRefreshChatTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            final ApiServicesInterface apiService = ApiServiceProvider.getInstance(ctx).getApiService();
            try {
                final RestCallback cb = new RestCallback<ArrayList<User>>() {
                    @Override
                    public void failure(final RestError restError) {
                        // On failure the pull-to-refresh spinner is stopped, the task field is
                        // cleared and the error is toasted, while the current list stays as it
                        // was.
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        final String msg = restError.getMessage();
                        mGetRefreshChatTask = null;
                        Helper.messageToaster(ctx, msg);
                    }

                    @Override
                    public void success(final ArrayList<User> u, final Response response) {
                        try {
                            usersAll = u;
                            // A successful reload goes through refreshLvContent, which keeps
                            // whichever search mode is open.
                            refreshLvContent(u);
                        } catch (final Exception e) {
                        }
                    }
                };
                apiService.getContacts(ApiServiceProvider.getAccessTokenUser(ctx), cb);
                return true;
            } catch (final RetrofitError retroError) {
                return false;
            } catch (final Exception e) {
                return false;
            }
        }

        @Override
        protected void onCancelled() {
            mGetRefreshChatTask = null;
        }
    }

}
