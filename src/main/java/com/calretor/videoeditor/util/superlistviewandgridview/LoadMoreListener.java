package com.calretor.videoeditor.util.superlistviewandgridview;

/**
 * Asked for more items when a list is scrolled near its end.
 */
public interface LoadMoreListener {

    /**
     * @param totalItemCount items the list holds now
     * @param itemsBeforeMore how close to the end asking starts
     * @param lastVisiblePosition the position after the last visible item
     */
    void onLoadMore(int totalItemCount, int itemsBeforeMore, int lastVisiblePosition);
}
