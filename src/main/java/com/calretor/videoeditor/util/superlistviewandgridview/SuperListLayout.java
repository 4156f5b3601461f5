/*
 * A frame that stacks a SwipeRefreshLayout wrapping the list and a bottom-centred progress bar. A
 * scroll listener on the list calls the load-more listener once the items left below the visible
 * ones drop to the threshold, then sets loadingMore so it does not call again. The caller shows
 * the progress and, when its page has arrived, must call hideMoreProgress to clear the flag; until
 * then no further page is asked for.
 */
package com.calretor.videoeditor.util.superlistviewandgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A list (or grid) under pull-to-refresh, with a progress shown at the bottom while more items
 * load.
 */
abstract class SuperListLayout<T extends AbsListView> extends FrameLayout {

    private final SwipeRefreshLayout swipeLayout;
    private final T list;
    private final ProgressBar moreProgress;
    private LoadMoreListener loadMoreListener;
    /**
     * Items that may still lie below the view; it is 0 until setLoadMoreListener sets it, so by
     * default the listener fires only when the last item is visible.
     */
    private int itemsBeforeMore;
    /**
     * Set when the listener is called and cleared only by hideMoreProgress, so each scroll near
     * the end asks just once.
     */
    private boolean loadingMore;

    /** attrs: the layout's attributes (its id and size). */
    SuperListLayout(Context context, AttributeSet attrs, T list) {
        super(context, attrs);
        this.list = list;
        swipeLayout = new SwipeRefreshLayout(context);
        swipeLayout.addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        moreProgress = new ProgressBar(context);
        moreProgress.setVisibility(GONE);
        // Added after the swipe layout so it is drawn on top of the list.
        addView(moreProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, first item 10 with 6 visible gives 16; with 20 items and a
                // threshold of 5, 20 - 16 = 4 is within 5, so more are asked for.
                int lastVisible = firstVisibleItem + visibleItemCount;
                // totalItemCount > 0 keeps an empty list, e.g. before its first page, from asking.
                if (loadMoreListener != null && !loadingMore && totalItemCount > 0
                        && totalItemCount - lastVisible <= itemsBeforeMore) {
                    loadingMore = true;
                    loadMoreListener.onLoadMore(totalItemCount, itemsBeforeMore, lastVisible);
                }
            }
        });
    }

    public T getList() {
        return list;
    }

    public SwipeRefreshLayout getSwipeToRefresh() {
        return swipeLayout;
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipeLayout.setOnRefreshListener(listener);
    }

    public void setRefreshingColors(int color1, int color2, int color3, int color4) {
        swipeLayout.setColorSchemeColors(color1, color2, color3, color4);
    }

    public void setAdapter(ListAdapter adapter) {
        list.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    /** Asks listener for more items once the last visible item is itemsBeforeMore from the end. */
    public void setLoadMoreListener(LoadMoreListener listener, int itemsBeforeMore) {
        this.loadMoreListener = listener;
        this.itemsBeforeMore = itemsBeforeMore;
    }

    public void showMoreProgress() {
        moreProgress.setVisibility(VISIBLE);
    }

    /** Hides the progress; the list may ask for more again. */
    public void hideMoreProgress() {
        moreProgress.setVisibility(GONE);
        loadingMore = false;
    }
}
