/*
 * Stand-in for stfalcon chatkit's MessagesListAdapter, which no reachable registry serves. Position 0
 * is the newest message (MessagesList lays it out at the bottom); a message whose author id is the
 * sender id is drawn on the right, the others on the left with their author's avatar.
 */
package com.stfalcon.chatkit.messages;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row here is one message, with no date header rows between days as chatkit's adapter adds,
 * so each position is an index into items.
 */
public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessagesListAdapter.MessageHolder> {

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    private static final int PAGE_SIZE = 30;
    private static final int VIEW_OUTCOMING = 1, VIEW_INCOMING = 2;

    private final String senderId;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    private OnLoadMoreListener loadMoreListener;
    private int loadMoreAskedAt = -1;

    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /** Adds the newest message. */
    public void addToStart(MESSAGE message, boolean scroll) {
        // The scroll flag is ignored here, whereas chatkit's adapter scrolls back to the newest
        // message when it is true.
        items.add(0, message);
        notifyItemInserted(0);
    }

    /** Adds older messages, given newest first unless reverse. */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        int start = items.size();
        List<MESSAGE> older = new ArrayList<>(messages);
        if (reverse) {
            java.util.Collections.reverse(older);
        }
        items.addAll(older);
        notifyItemRangeInserted(start, older.size());
    }

    public void clear() {
        items.clear();
        loadMoreAskedAt = -1;
        notifyDataSetChanged();
    }

    /** Called by MessagesList when the oldest message is shown; once for each count of messages. */
    void loadMore() {
        if (loadMoreListener != null && loadMoreAskedAt != items.size()) {
            loadMoreAskedAt = items.size();
            loadMoreListener.onLoadMore(items.size() / PAGE_SIZE + 1, items.size());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return senderId.equals(items.get(position).getUser().getId()) ? VIEW_OUTCOMING : VIEW_INCOMING;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setGravity(viewType == VIEW_OUTCOMING ? Gravity.END : Gravity.START);
        row.setPadding(16, 8, 16, 8);
        ImageView avatar = new ImageView(parent.getContext());
        int size = (int) (32 * parent.getResources().getDisplayMetrics().density);
        if (viewType == VIEW_INCOMING) {
            row.addView(avatar, new LinearLayout.LayoutParams(size, size));
        }
        TextView text = new TextView(parent.getContext());
        text.setPadding(16, 8, 16, 8);
        row.addView(text);
        return new MessageHolder(row, text, avatar);
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        MESSAGE message = items.get(position);
        holder.text.setText(message.getText());
        if (getItemViewType(position) == VIEW_INCOMING && message.getUser().getAvatar() != null && !message.getUser().getAvatar().isEmpty()) {
            imageLoader.loadImage(holder.avatar, message.getUser().getAvatar());
        }
    }

    public static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final ImageView avatar;

        MessageHolder(LinearLayout row, TextView text, ImageView avatar) {
            super(row);
            this.text = text;
            this.avatar = avatar;
        }
    }
}
