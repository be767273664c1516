/*
 * Feeds chat messages to a list. The user's own messages use a right-side row, and received ones
 * use a left-side row that also shows the contact's round picture. Every row shows the text and a
 * formatted date, or an empty date field when none is set.
 */
package com.jaldarix.sphere.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldarix.models.v2.ChatMessage;
import com.jaldarix.sphere.R;
import com.jaldarix.tools.CircleTransform;
import com.jaldarix.tools.Helper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {
    private Activity activity;
    private List<ChatMessage> messages;
    private String urlPictureContact;

    public ChatMessageAdapter(Activity a, List<ChatMessage> messages, String  urlPictureContact) {
        this.activity = a;
        this.messages = messages;
        this.urlPictureContact = urlPictureContact;
    }

    public int getCount() {
        return messages.size();
    }

    public ChatMessage getItem(int position) {
        return messages.get(position);
    }

    /**
     * The position doubles as the item id, so ids change if the list is reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored and a fresh row is inflated on every call, because the two layouts
     * differ and a reused row could be of the wrong kind.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage m = messages.get(position);

        // Check if it is a send or receive message, then inflate the
        // proper layout
        if (m.getIsMine() ) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.item_chat_right, parent, false);
        } else {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.item_chat_left, parent, false);
        }

        if (m != null) {
            TextView txtMessage = (TextView) convertView.findViewById(R.id.txt_msg);
            TextView tvDate     = (TextView) convertView.findViewById(R.id.tvDate);

            txtMessage.setText(m.getMessage());
            if (!m.getIsMine()) {
                ImageView ivContact = (ImageView) convertView.findViewById(R.id.ivContact);
                // Every received row loads the same contact picture URL passed to the constructor,
                // cropped to a circle.
                Picasso.with(activity).load(urlPictureContact).transform(new CircleTransform()).into(ivContact);
            }
            // A null date leaves the field empty instead of being formatted.
            if (m.getDate() != null)
                tvDate.setText(Helper.chatMessageDateFormatter(m.getDate()));
            else
                tvDate.setText(null);
        }

        return convertView;
    }
}
