/*
 * Feeds a ListView of notifications and sends the server calls they trigger. Building the adapter
 * posts, in the background, one update that marks each STATUS_NEW notification in the list as
 * STATUS_SAW. The rows still show them highlighted, because the local Notification objects are not
 * changed. getView picks the row content by type code: chat requests get accept and reject
 * buttons, sphere announcements open that sphere's pushes list, app announcements show the app
 * icon, and other types show only title, subtitle and date. Accept and reject record the
 * notification id in an in-memory list so the row shows the outcome when redrawn, and a failed
 * server call removes the id again.
 */
package com.jaldarix.sphere.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldarix.API.ApiServiceProvider;
import com.jaldarix.API.ApiServicesInterface;
import com.jaldarix.API.RestCallback;
import com.jaldarix.API.RestError;
import com.jaldarix.models.v2.Notification;
import com.jaldarix.sphere.ListPushsActivity;
import com.jaldarix.sphere.R;
import com.jaldarix.sphere.UserProfileActivity;
import com.jaldarix.sphere.fragments.NotifsFragment;
import com.jaldarix.tools.CircleTransform;
import com.jaldarix.tools.Helper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ListNotificationsAdapter extends BaseAdapter {

    private ArrayList<Notification> items = new ArrayList<>();

    private Context context;
    /**
     * Each field holds only the task started last, and a new accept, reject or status update
     * overwrites it.
     */
    private PostChatAccept mPostChatAccept = null;
    private PostChatReject mPostChatReject = null;
    private PostNotifsUpdateTask mPostNotifsUpdateTask = null;
    private NotifsFragment notifsFragment;
    /**
     * Ids of chat requests accepted or rejected through this adapter instance. getView checks them
     * to show the outcome instead of the buttons. They live only in memory, so a new adapter
     * starts with both lists empty.
     */
    private List<Integer> notifsActionsAccept=new ArrayList<Integer>();
    private List<Integer> notifsActionsReject=new ArrayList<Integer>();


    /**
     * The status update runs only here. Lists passed later to refresh are not marked as seen by
     * this adapter.
     */
    public ListNotificationsAdapter(NotifsFragment notifsFragment,Context context, ArrayList<Notification> items) {
        super();
        this.context = context;
        this.items = items;
        this.notifsFragment = notifsFragment;
        updateNotificationsStatus(items);
    }

    public void refresh(ArrayList<Notification> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Clears the list object in place, which is the caller's list passed to the constructor or to
     * refresh, not a private copy.
     */
    public void removeAll() {
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable across refresh.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final NotifsHolder holder;

        // A recycled view carries the holder stored as its tag by an earlier bind.
        if (view == null) {
            holder = new NotifsHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.list_notif_item, parent, false);
        } else {
            holder = (NotifsHolder) view.getTag();
        }

        final Notification item = items.get(position);

        // A null entry leaves the recycled or new view as it is.
        if (item != null) {
            holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            holder.tvSubTitle = (TextView) view.findViewById(R.id.tvSubTitle);
            holder.tvMessage = (TextView) view.findViewById(R.id.tvMessage);
            holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
            holder.tvResultActionAccept = (TextView) view.findViewById(R.id.tvResultActionAccept);
            holder.tvResultActionReject = (TextView) view.findViewById(R.id.tvResultActionReject);
            holder.ivProfilPicture = (ImageView) view.findViewById(R.id.ivProfilPicture);
            holder.llActions = (LinearLayout) view.findViewById(R.id.llActions);
            holder.llNotifBackground = (LinearLayout)view.findViewById(R.id.llNotifBackground);
            holder.bAccept = (Button)view.findViewById(R.id.bAccept);
            holder.bReject = (Button)view.findViewById(R.id.bReject);
            holder.rlContent = (RelativeLayout)view.findViewById(R.id.rlContent);

            // The holder is stored only after all its fields are looked up, and this happens again
            // on every bind.
            view.setTag(holder);
            holder.tvTitle.setText(item.getTitle());
            // The subtitle is hidden when it is null or empty, so an empty line does not take up
            // space.
            if (item.getSubTitle() != null && !item.getSubTitle().isEmpty()) {
                holder.tvSubTitle.setText(item.getSubTitle());
                holder.tvSubTitle.setVisibility(View.VISIBLE);
            } else {
                holder.tvSubTitle.setVisibility(View.GONE);

            }
            holder.tvDate.setText(Helper.extractDayMonthFromTS(item.getDate()));
            //If the notification is new, set in clearer
            if (item.getStatus().getName().equals("STATUS_NEW")) {
                holder.llNotifBackground.setBackgroundColor(context.getResources().getColor(R.color.sphere_exception));
            }
            else{
                //Set back to defaut color
                holder.llNotifBackground.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

            }

//Test the type of notif

            switch(item.getNotificationType().getCode()){
                // A chat request shows the sender's picture, or the no_photo placeholder when the
                // URL is null or empty, cropped round in both cases.
                case "CHAT_ASK" ://Ask for a chat
                    if (item.getPicture() == null || item.getPicture().equals("")) {
                        Picasso
                                .with(context)
                                .load(R.drawable.no_photo)
                                .transform(new CircleTransform())
                                .into(holder.ivProfilPicture);

                    }
                    else{
                        Picasso
                                .with(context)
                                .load(item.getPicture())
                                .transform(new CircleTransform())
                                .into(holder.ivProfilPicture);
                    }
                    holder.tvMessage.setVisibility(View.GONE);
                    // The accepted list is checked first, so an id present in both lists shows as
                    // accepted.
                    if(notifsActionsAccept.contains(item.getId())){
                        //display accepted message
                        holder.llActions.setVisibility(View.GONE);
                        holder.tvResultActionReject.setVisibility(View.GONE);
                        holder.tvResultActionAccept.setVisibility(View.VISIBLE);
                    }
                    else if(notifsActionsReject.contains(item.getId())){
                        //display rejected message
                        holder.llActions.setVisibility(View.GONE);
                        holder.tvResultActionAccept.setVisibility(View.GONE);
                        holder.tvResultActionReject.setVisibility(View.VISIBLE);
                    }
                    else{
                        holder.tvResultActionAccept.setVisibility(View.GONE);
                        holder.tvResultActionReject.setVisibility(View.GONE);
                       // The buttons appear only for a request not yet decided in this adapter,
                       // and only this branch sets their listeners.
                       holder.llActions.setVisibility(View.VISIBLE);


                        //onclick accept
                        holder.bAccept.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //display accepted message
                                holder.llActions.setVisibility(View.GONE);
                                holder.tvResultActionReject.setVisibility(View.GONE);
                                holder.tvResultActionAccept.setVisibility(View.VISIBLE);

                            // The row switches to "accepted" before the request is sent.
                            // acceptChat then records the id so later redraws agree, and a failure
                            // removes it and redraws.
                            acceptChat(item.getExtraData().getUser().getUserInfos().getUserUrl(),item.getId());
                            }
                        });
                            //onclick reject
                        holder.bReject.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //display rejected message
                                holder.llActions.setVisibility(View.GONE);
                                holder.tvResultActionAccept.setVisibility(View.GONE);
                                holder.tvResultActionReject.setVisibility(View.VISIBLE);

                                rejectChat(item.getExtraData().getUser().getUserInfos().getUserUrl(),item.getId());
                            }
                        });
                    }
                    //onclick image open user profil
                    holder.ivProfilPicture.setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, UserProfileActivity.class);
                                    // The profile opened is the requesting user's, taken from the
                                    // notification's extra data.
                                    intent.putExtra("user_url", item.getExtraData().getUser().getUserInfos().getUserUrl());
                                    context.startActivity(intent);
                                }
                            }

                    );
                    // Clears a row tap that a SPHERE_ANNOUNCEMENT bind may have left on a recycled
                    // view.
                    holder.llNotifBackground.setOnClickListener(null);
                    break;
                case "SPHERE_ANNOUNCEMENT" ://New Event in sphere announce module
                    // The picture is loaded as given, without the round crop or a placeholder.
                    Picasso.with(context).load(item.getPicture()).into(holder.ivProfilPicture);
                    //display none
                    holder.tvResultActionAccept.setVisibility(View.GONE);
                    holder.tvResultActionReject.setVisibility(View.GONE);
                    holder.llActions.setVisibility(View.GONE);
                    holder.tvMessage.setVisibility(View.VISIBLE);
                    holder.tvMessage.setText(item.getMessage());

                    // Removes a profile tap that a CHAT_ASK bind may have left on a recycled view.
                    holder.ivProfilPicture.setOnClickListener(null);

                    holder.llNotifBackground.setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                   // When the extra data has no sphere, the tap does nothing.
                                   if (item.getExtraData().getSphere()!=null){
                                       Integer sphereId = item.getExtraData().getSphere().getId();
                                       Intent intent = new Intent(context, ListPushsActivity.class);
                                       intent.putExtra("sphere_id", sphereId);
                                       context.startActivity(intent);
                                   }
                                }
                            }

                    );
                    break;
                case "MB_ANNOUNCEMENT" ://Announcement shown with the app icon
                    // Context.getDrawable exists only from API level 21 onward.
                    Drawable mDrawable = context.getDrawable(R.drawable.icone_app);
                    holder.ivProfilPicture.setImageDrawable(mDrawable);
                    //display none
                    holder.tvResultActionAccept.setVisibility(View.GONE);
                    holder.tvResultActionReject.setVisibility(View.GONE);
                    // This case alone changes rlContent's clickable state, and no case in this
                    // method sets it back.
                    holder.rlContent.setClickable(false);
                    holder.llActions.setVisibility(View.GONE);
                    holder.tvMessage.setVisibility(View.VISIBLE);
                    holder.tvMessage.setText(item.getMessage());
                    // Removes the picture request and listeners left on a recycled row by the
                    // other types.
                    Picasso.with(context).cancelRequest(holder.ivProfilPicture);
                    holder.ivProfilPicture.setOnClickListener(null);
                    holder.llNotifBackground.setOnClickListener(null);

                    break;
                default:
                    // Any other type shows no actions, message or listeners of a recycled row.
                    holder.tvResultActionAccept.setVisibility(View.GONE);
                    holder.tvResultActionReject.setVisibility(View.GONE);
                    holder.llActions.setVisibility(View.GONE);
                    holder.tvMessage.setVisibility(View.GONE);
                    holder.ivProfilPicture.setOnClickListener(null);
                    holder.llNotifBackground.setOnClickListener(null);
                    break;
            }

        }

        return view;
    }

    private static class NotifsHolder {
        LinearLayout llActions;
        LinearLayout llNotifBackground;
        TextView tvTitle;
        TextView tvSubTitle;
        TextView tvMessage;
        TextView tvDate;
        TextView tvResultActionAccept;
        TextView tvResultActionReject;
        ImageView ivProfilPicture;
        Button bAccept;
        Button bReject;
        RelativeLayout rlContent;

    }

    /**
     * The id is recorded before the task starts, so any redraw during the request already shows
     * the row as accepted.
     */
    private void acceptChat(String userUrl, Integer notifId) {
        this.notifsActionsAccept.add(notifId);
        mPostChatAccept = new PostChatAccept(userUrl, notifId);
        mPostChatAccept.execute((Void) null);
    }
    /**
     * Same order as acceptChat: the id is recorded first, then the request is started.
     */
    private void rejectChat(String userUrl, Integer notifId) {
        this.notifsActionsReject.add(notifId);

        mPostChatReject = new PostChatReject(userUrl, notifId);
        mPostChatReject.execute((Void) null);
    }

    /**
     * doInBackground only issues the request with a callback. Its Boolean tells whether issuing
     * threw, not what the server answered, which reaches the callback later.
     */
    public class PostChatAccept extends AsyncTask<Void, Void, Boolean> {

        private final String mUserUrl;
        private final Integer mNotifId;

        PostChatAccept(String userUrl, Integer notifId) {
            mUserUrl = userUrl;
            mNotifId = notifId;

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ApiServicesInterface apiService = ApiServiceProvider.getInstance(context).getApiService();

            try {

                RestCallback cb = new RestCallback<String>() {

                    // mNotifId is declared as Integer, so List.remove(Object) is chosen and the id
                    // value is removed, not the element at that index. For example, id 7 removes
                    // the entry 7 even when the list holds fewer than eight entries.
                    @Override
                    public void failure(RestError re) {
                        // After a failure, the request shows as undecided again and the task
                        // reference is cleared.
                        notifsActionsAccept.remove(mNotifId);
                        notifyDataSetChanged();
                        Helper.messageToaster(context, context.getString(R.string.generic_error));
                        mPostChatAccept = null;

                    }

                    // Success only asks the fragment to reload. The id stays in
                    // notifsActionsAccept, so the row keeps showing accepted.
                    @Override
                    public void success(String message, Response response) {
                        //Launch force chat load
                       notifsFragment.forceReloadChatFragment();
                    }

                };
                apiService.postChatAccept(ApiServiceProvider.getAccessTokenUser(context),mUserUrl, cb);


            } catch (RetrofitError e) {
                // A failure thrown while issuing the call is only logged and gives false. Nothing
                // reads that result, and the id stays recorded.
                Log.e("App", "Register failed");
                Log.e("App", "/" + e.getMessage());
                return false;
            } catch (Exception e) {
                Log.e("App", "" + e.getMessage());
                return false;
            }

            return true;

        }

        /**
         * Clears the task reference when the task is cancelled.
         */
        @Override
        protected void onCancelled() {
            mPostChatAccept = null;
        }
    }
    /**
     * Mirrors PostChatAccept for the reject call.
     */
    public class PostChatReject extends AsyncTask<Void, Void, Boolean> {

        private final String mUserUrl;
        private final Integer mNotifId;

        PostChatReject(String userUrl, Integer notifId) {
            mUserUrl = userUrl;
            mNotifId = notifId;

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ApiServicesInterface apiService = ApiServiceProvider.getInstance(context).getApiService();

            try {

                RestCallback cb = new RestCallback<String>() {

                    @Override
                    public void failure(RestError re) {
                        // Same rollback as the accept failure: the Integer id is removed by value,
                        // the row redraws with its buttons, and a toast reports the error.
                        notifsActionsReject.remove(mNotifId);
                        notifyDataSetChanged();
                        Helper.messageToaster(context, context.getString(R.string.generic_error));
                        mPostChatReject = null;

                    }

                    // Success needs no further step, because the id already recorded in
                    // notifsActionsReject keeps the row showing rejected.
                    @Override
                    public void success(String s, Response response) {
                    }

                };
                // The result comes only through cb. The return value below reflects only whether
                // issuing the call threw.
                apiService.postChatReject(ApiServiceProvider.getAccessTokenUser(context),mUserUrl, cb);


            } catch (RetrofitError e) {
                Log.e("App", "Register failed");
                Log.e("App", "/" + e.getMessage());
                return false;
            } catch (Exception e) {
                Log.e("App", "" + e.getMessage());
                return false;
            }

            return true;

        }

        @Override
        protected void onCancelled() {
            mPostChatReject = null;
        }
    }
    /**
     * Collects each STATUS_NEW notification and asks the server to set it to STATUS_SAW. A null
     * list, or one with no new notifications, sends nothing.
     */
    private void updateNotificationsStatus(ArrayList<Notification> notifications) {
        //Get all new notif to update it's status
        //New : STATUS_NEW
        //SAW: STATUS_SAW

        if (notifications != null) {
            List<jsonItem> itemsJson = new ArrayList<jsonItem>();
            for (Notification notif : notifications) {
                //For each notif, create a json key/value
                if (notif.getStatus().getName().equals("STATUS_NEW")) {
                    try {
                        jsonItem itemJson = new jsonItem();
                        itemJson.setId(notif.getId());
                        itemJson.setStatus("STATUS_SAW");
                        itemsJson.add(itemJson);
                    }
                    catch (NullPointerException ignored){

                    }

                }

            }
            //Make the json array to add
            if (itemsJson.size() > 0) {
                // Only runs when at least one notification was new, so no empty update is posted.
                JsonObject jsonObject= new JsonObject();
                jsonObject=formatJsonNotifsStatus(itemsJson);

                mPostNotifsUpdateTask = new PostNotifsUpdateTask(jsonObject);
                mPostNotifsUpdateTask.execute((Void) null);
            }

        }
    }

    /**
     * Builds the request body. Example: new notifications with ids 4 and 9 give
     * {"ids":[{"id":4,"status":"STATUS_SAW"},{"id":9,"status":"STATUS_SAW"}]}, in list order.
     */
    private JsonObject formatJsonNotifsStatus(List<jsonItem> itemsJson) {

        JsonObject postedData = new JsonObject();
        JsonArray ids = new JsonArray();
        for (jsonItem item: itemsJson){

            JsonObject jsonItem = new JsonObject();
            jsonItem.addProperty("id", item.getId());
            jsonItem.addProperty("status", item.getStatus());
            ids.add(jsonItem);
        }

        postedData.add("ids", ids);
      return postedData;
    }

    /**
     * Plain id and status pair used only to gather entries before formatJsonNotifsStatus writes
     * them as JSON.
     */
    private class jsonItem{

        private Integer id;
        private String status;

        private Integer getId() {
            return id;
        }

        private void setId(Integer id) {
            this.id = id;
        }

        private String getStatus() {
            return status;
        }

        private void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * Sends the status update with a call that has no callback and runs on the task's background
     * thread. Failures are only logged and not retried, and nothing reads the Boolean it returns.
     */
    public class PostNotifsUpdateTask extends AsyncTask<Void, Void, Boolean> {

        private final JsonObject mJson;

        PostNotifsUpdateTask(JsonObject json) {
            mJson = json;

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ApiServicesInterface apiService = ApiServiceProvider.getInstance(context).getApiService();

            try {

                //Update the status of posted notifications

                apiService.postNotifsUpdate(ApiServiceProvider.getAccessTokenUser(context),mJson);


            } catch (RetrofitError e) {
                Log.e("App", "Register failed");
                Log.e("App", "/" + e.getMessage());
                return false;
            } catch (Exception e) {
                Log.e("App", "" + e.getMessage());
                return false;
            }

            return true;

        }

        /**
         * Clears the task reference when the task is cancelled.
         */
        @Override
        protected void onCancelled() {
            mPostNotifsUpdateTask = null;
        }
    }
}
