/*
 * Feeds a RecyclerView with one round profile picture per User. Tapping an item opens ChatActivity
 * with that user serialized as JSON under "user". The click listener is attached once, when the
 * holder is created, and reads the holder's user field. onBindViewHolder updates that field on
 * each bind, so a recycled holder opens the chat for the user it currently shows.
 */
package com.jaldarix.sphere.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaldarix.models.v2.User;
import com.jaldarix.sphere.ChatActivity;
import com.jaldarix.sphere.R;
import com.jaldarix.tools.CircleTransform;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ListNewContact extends RecyclerView.Adapter<ListNewContact.ViewHolder>
{
    private List<User> users;
    private Activity activity;

    /**
     * The list is kept by reference, so the caller must notify the adapter after changing it.
     */
    public ListNewContact(Activity act, List<User> users)
    {
        this.users = users;
        activity = act;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate the layout
        View contactView = inflater.inflate(R.layout.item_new_contact, parent, false);
        // Return a new holder instance
        return new ViewHolder(contactView, activity);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The user is stored before the picture loads, because the click listener set in the
        // holder reads this field when tapped.
        holder.user = this.users.get(position);
        Picasso.with(activity).load(holder.user.getUserInfos().getProfilPicture()).transform(new CircleTransform()).into(holder.ivNewContact);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivNewContact;
        /**
         * Stays null until the first bind, and is then overwritten on every rebind of this holder.
         */
        private User user = null;

        public ViewHolder(View contactView,final Activity activity) {
            super(contactView);
            ivNewContact =(ImageView)contactView.findViewById(R.id.ivNewContact);
            // Set once per holder, not per bind. It serializes whatever user the holder holds at
            // tap time.
            contactView.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            Gson gson = new Gson();


                            String user_json_string = gson.toJson(user);
                            Intent intent = new Intent(activity, ChatActivity.class);
                            intent.putExtra("user", user_json_string);
                            activity.startActivity(intent);

                        }});

        }
    }
}
