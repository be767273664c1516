/*
 * Stand-in for stfalcon chatkit's MessagesList, which no reachable registry serves: a RecyclerView of
 * messages, newest at the bottom, that asks its adapter's load-more listener for older messages when
 * the oldest one is shown.
 */
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class MessagesList extends RecyclerView {

    public MessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <MESSAGE extends com.stfalcon.chatkit.commons.models.IMessage> void setAdapter(final MessagesListAdapter<MESSAGE> adapter) {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        setLayoutManager(layoutManager);
        super.setAdapter(adapter);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int total = adapter.getItemCount();
                if (total > 0 && layoutManager.findLastVisibleItemPosition() == total - 1) {
                    adapter.loadMore();
                }
            }
        });
    }
}
