/*
 * A ListView that registers itself as its own scroll listener. On each scroll callback it asks a
 * PaginationAdapter for more rows once the last row is visible; any other adapter is ignored.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView for a PaginationAdapter: when its last row comes into view it asks the adapter for the
 * next page, so the list grows as the user scrolls (and until the screen is full).
 */
public class AmazingListView extends ListView implements AbsListView.OnScrollListener {

    public AmazingListView(Context context) {
        super(context);
        // Done in every constructor. A caller that sets another scroll listener replaces this one,
        // and paging stops.
        setOnScrollListener(this);
    }

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public AmazingListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnScrollListener(this);
    }

    /**
     * Paging depends only on positions, not on whether the list is flinging or idle.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        ListAdapter adapter = getAdapter();
        // totalItemCount > 0 keeps an empty list from asking. For example, first 10, 5 visible and
        // 15 in total gives 15 >= 15, so the next page is requested. The call repeats on every
        // callback while the last row stays visible.
        if (adapter instanceof PaginationAdapter && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            ((PaginationAdapter) adapter).loadNextPage();
        }
    }
}
