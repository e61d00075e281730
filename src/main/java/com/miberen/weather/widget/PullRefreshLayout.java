package com.miberen.weather.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The weather page's pull-to-refresh layout, which code can also start as if pulled.
 */
public class PullRefreshLayout extends SwipeRefreshLayout {
    private SwipeRefreshLayout.OnRefreshListener listener;

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        this.listener = listener;
    }

    /**
     * Shows the refresh indicator when asked to, and runs the listener when notify is set.
     */
    public void autoRefresh(boolean showIndicator, boolean notify) {
        setRefreshing(showIndicator);
        if (notify && listener != null) {
            listener.onRefresh();
        }
    }
}
