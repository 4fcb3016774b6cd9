package com.selravan.kids.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * List with pull-down-to-refresh (see PullHeaderListView) whose header also shows the time of the
 * last refresh. Pulling works only after setCanRefresh(true). The listener's onRefresh runs when a
 * pull is let go past the header's height; the screen answers with onRefreshComplete once its data
 * is back. onLoadMore runs when a scroll comes to rest with the last row in view.
 */
public class PullRefreshListView extends PullHeaderListView {

    public interface PullRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private PullRefreshListener pullRefreshListener;

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && pullRefreshListener != null
                        && getCount() > getHeaderViewsCount()
                        && getLastVisiblePosition() == getCount() - 1) {
                    pullRefreshListener.onLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setCanRefresh(boolean canRefresh) {
        setRefreshEnabled(canRefresh);
    }

    public void setPullRefreshListener(PullRefreshListener listener) {
        this.pullRefreshListener = listener;
    }

    /**
     * Ends a refresh: hides the header and shows time (e.g. "Last updated: 03-07 14:05:09") in it.
     */
    public void onRefreshComplete(String time) {
        setHeaderText(time);
        finishRefresh();
    }

    /**
     * Updates the time shown in the header without ending a refresh.
     */
    public void setRefreshTime(String time) {
        setHeaderText(time);
    }

    @Override
    void onPulledToRefresh() {
        if (pullRefreshListener != null) {
            pullRefreshListener.onRefresh();
        }
    }
}
