package com.selravan.kids.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Chat message list; pulling down at its top (see PullHeaderListView) asks for older messages.
 * The chat calls onRefreshComplete once they are in.
 */
public class ChatListView extends PullHeaderListView {

    public interface PullRefreshListener {
        void onRefresh();
    }

    private PullRefreshListener pullRefreshListener;

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanRefresh(boolean canRefresh) {
        setRefreshEnabled(canRefresh);
    }

    public void setPullRefreshListener(PullRefreshListener listener) {
        this.pullRefreshListener = listener;
    }

    public void onRefreshComplete() {
        finishRefresh();
    }

    @Override
    void onPulledToRefresh() {
        if (pullRefreshListener != null) {
            pullRefreshListener.onRefresh();
        }
    }
}
