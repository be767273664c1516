/*
 * Feeds a ListView of chat contacts, one row per User, and lets the rows be narrowed by a name
 * search that ignores case. Two list references are kept: items is what the rows count and show,
 * and originialItems is the source the filter scans. refresh replaces both references, while a
 * filter result or removeAll replaces only items. Each row shows the picture, name, company,
 * sphere label or name and the last message, and is highlighted when that message came from
 * another user and is still new or acknowledged. Tapping the picture opens the user's profile, and
 * tapping elsewhere on the row opens the chat with the User passed as JSON.
 */
package com.jaldarix.sphere.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldarix.models.v2.LastMessage;
import com.jaldarix.models.v2.User;
import com.jaldarix.sphere.ChatActivity;
import com.jaldarix.sphere.R;
import com.jaldarix.sphere.UserProfileActivity;
import com.jaldarix.tools.AppDatasManager;
import com.jaldarix.tools.CircleTransform;
import com.jaldarix.tools.Helper;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ListChatAdapter extends BaseAdapter implements Filterable {

    /**
     * List the rows are drawn from. getCount, getItem and getItems all read it, so after a filter
     * a position refers to the filtered list, not to the full one.
     */
    ArrayList<User> items = new ArrayList<>();
    /**
     * Unfiltered source for getFilter. It is replaced only by refresh, or by the filter itself
     * when it is null.
     */
    ArrayList<User> originialItems = new ArrayList<>();
    Context context;


    /**
     * The caller's list is kept by reference, not copied, so later changes the caller makes to it
     * show up here after the next notifyDataSetChanged.
     */
    public ListChatAdapter(Context context, ArrayList<User> items) {
        super();
        this.context = context;
        this.items = items;
        // Both fields start as the same list object. The filter always searches originialItems.
        this.originialItems = items;
    }

    public void refresh(ArrayList<User> items) {
        // A later filter searches the new list.
        this.items = items;
        this.originialItems = items;
        notifyDataSetChanged();
    }

    public void removeAll() {
        // Only the shown list is emptied; a later filter still searches originialItems.
        this.items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public User getItem(int position) {
        // Reads the shown list, so the same position can return a different User before and after
        // filtering.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a user when filtering or refresh
        // moves that user to another row.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final ChatHolder holder;

        // A recycled view carries the holder stored as its tag at the end of an earlier bind.
        if (view == null) {
            holder = new ChatHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.list_chat_item, parent, false);
        } else {
            holder = (ChatHolder) view.getTag();
        }

        final User item = items.get(position);

        // With a null entry the view is returned as inflated or recycled, keeping whatever text
        // and listeners an earlier row set on it.
        if (item != null) {
            // The views are looked up again on every bind. The holder is attached as the tag only
            // after its fields are filled.
            holder.tvFullname = (TextView) view.findViewById(R.id.tvFullname);
            holder.tvSphereName = (TextView) view.findViewById(R.id.tvSphereName);
            holder.tvSociety = (TextView) view.findViewById(R.id.tvSociety);
            holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
            holder.tvLastMsg = (TextView) view.findViewById(R.id.tvLastMsg);
            holder.ivProfilPicture = (ImageView) view.findViewById(R.id.ivProfilPicture);
            holder.ivIconConnect = (ImageView) view.findViewById(R.id.ivIconConnect);
            holder.llActions = (LinearLayout) view.findViewById(R.id.llActions);
            holder.layoutChatRow = (LinearLayout) view.findViewById(R.id.layoutChatRow);
            view.setTag(holder);

            //Mapping
            Picasso
                    .with(context)
                    .load(item.getUserInfos().getProfilPicture())
                    .transform(new CircleTransform())
                    .into(holder.ivProfilPicture);

            holder.tvFullname.setText(item.getUserInfos().getFullname());
            holder.tvSociety.setText(item.getUserInfos().getJobSociety());
            // A non-empty sphere label wins over the sphere name. A null label object or null
            // label text throws, and the catch falls back to the sphere name, or to "" if that is
            // null too. Example: label "" shows the sphere name, and label null also shows the
            // sphere name.
            try{
                if (!item.getSphereLabel().getLabel().isEmpty()){
                    holder.tvSphereName.setText(item.getSphereLabel().getLabel());
                }
                else{
                    holder.tvSphereName.setText(item.getSphereName());
                }
            }
            catch (NullPointerException e){
                if (item.getSphereName()!=null){
                    holder.tvSphereName.setText(item.getSphereName());
                }
                else {
                    holder.tvSphereName.setText("");
                }
            }
            // Stays false unless every link in the chain below is non-null and the test passes.
            // Any null (no last message, status or sender, or no current-user data) is caught and
            // leaves the row unhighlighted.
            Boolean isMessageNew = false;

            LastMessage lastMessage = null;
            try {
                 // lastMessage is assigned before anything that can throw, so a row with a message
                 // but a null status still shows its date and text below.
                 lastMessage = item.getLastMessage();
                String status = lastMessage.getStatus();
                //Test if the message was not sent by me & check the status
                if (!lastMessage.getUserFrom().equals(AppDatasManager.getUserAppDatas(context).getUserInfos().getUserUrl()) && (status.equals("STATUS_NEW")|| status.equals("STATUS_ACK"))){
                    isMessageNew=true;
                }
            }
            catch (NullPointerException ignored){
            }

            if (lastMessage != null) {
                holder.tvDate.setVisibility(View.VISIBLE);
                holder.tvLastMsg.setVisibility(View.VISIBLE);
                holder.tvLastMsg.setText(lastMessage.getMessage());
                holder.tvDate.setText(Helper.extractDayMonthFromTS(lastMessage.getDate()));
            } else {
                holder.tvDate.setVisibility(View.GONE);
                holder.tvLastMsg.setVisibility(View.GONE);
            }
            // Both branches set the background and the text color, so a recycled row never keeps
            // the highlight of a previous user.
            if (isMessageNew){
                holder.layoutChatRow.setBackgroundColor(context.getResources().getColor(R.color.sphere_exception));
                holder.tvLastMsg.setTextColor(context.getResources().getColor(R.color.sphere_textStrong));

            }
            else{
                holder.layoutChatRow.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                holder.tvLastMsg.setTextColor(context.getResources().getColor(R.color.sphere_textLight));
            }

            // New listeners are set on every bind and capture this row's item, replacing the ones
            // a recycled view held.
            holder.ivProfilPicture.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(context, UserProfileActivity.class);
                            intent.putExtra("user_url", item.getUserInfos().getUserUrl());
                            intent.putExtra("come_from_list_chat", true);

                            context.startActivity(intent);
                        }
                    }
            );
            view.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            Gson gson=new Gson();


                            // The whole User object is serialized, and ChatActivity receives it
                            // under the "user" extra.
                            String user_json_string = gson.toJson(item);
                            Intent intent = new Intent(context, ChatActivity.class);
                            intent.putExtra("user", user_json_string);

                            context.startActivity(intent);
                        }
                    }
            );

        }

        return view;
    }

    private static class ChatHolder {
        LinearLayout llActions;
        LinearLayout layoutChatRow;
        TextView tvFullname;
        TextView tvSphereName;
        TextView tvSociety;
        TextView tvDate;
        TextView tvLastMsg;
        ImageView ivProfilPicture;
        ImageView ivIconConnect;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call, and it reads the adapter's fields at the time it
        // runs, not when it was created.
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final FilterResults oReturn = new FilterResults();
                final ArrayList<User> results = new ArrayList<User>();
                if (originialItems == null) {
                    originialItems = items;
                }
                // Only a non-null constraint produces a result list. An empty constraint matches
                // every user, because every string contains "".
                if (constraint != null) {
                    if (originialItems != null && originialItems.size() > 0) {
                        for (final User g : originialItems) {

                            // Both are lower-cased, so "Ann" and "ann" both match "Anna".
                            if (g.getUserInfos().getFullname().toLowerCase().contains(constraint.toString().toLowerCase()))
                                results.add(g);
                        }
                    }
                    oReturn.values = results;
                }
                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Android runs performFiltering off the main thread and this method on it. Only
                // items is replaced, so the next search starts again from the full originialItems.
                items = (ArrayList<User>) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    /**
     * Returns the shown list itself, filtered or not, not a copy.
     */
    public ArrayList<User> getItems() {
        return items;
    }

}
