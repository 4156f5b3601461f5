/*
 * An AdapterView that lays its children left to right and keeps only the visible ones attached.
 * Touches go to the children first and then to a GestureDetector; drags add to nextX, flings drive
 * a Scroller, and each just requests a layout. onLayout clamps nextX into 0..maxX, detaches
 * children that moved off screen into the recycled queue, adds adapter views at either edge
 * (reusing queued ones), shifts all children by the scroll difference and stores the new position.
 * maxX stays unbounded until the last item has been laid out.
 */
package com.calretor.videoeditor.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A list that lays its items out in one row and scrolls sideways (drag and fling). Only the items
 * on screen are views; those that scroll off are reused. A tap on an item goes to the
 * OnItemClickListener; the items' own touch and click listeners get the touches too.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /** Adapter positions just left of the first child and just right of the last child. */
    private int leftIndex = -1;
    private int rightIndex = 0;
    /** Pixels scrolled from the start of the row, now and as asked for by the last gesture. */
    private int currentX;
    private int nextX;
    /**
     * The furthest scroll allowed; set only once the last adapter item is added, so until then
     * scrolling to the right has no limit.
     */
    private int maxX = Integer.MAX_VALUE;
    /** Left edge of the first child, relative to the view. */
    private int displayOffset;
    /**
     * Set by the data observer and consumed by the next onLayout.
     */
    private boolean dataChanged;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Views detached from the row, handed back to the adapter as convertView.
     */
    private final Queue<View> recycled = new LinkedList<View>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only flags the change; the rebuild happens in onLayout so the scroll position can be
            // kept.
            dataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // With invalidated data nothing is kept, not even the scroll position.
            reset();
            invalidate();
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which scrolls toward later
                // items.
                nextX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a leftward fling (negative velocity) must
                // increase the scroll; the scroller stays between 0 and maxX.
                scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        // Child i shows adapter position leftIndex + 1 + i, e.g. with leftIndex 4
                        // the third child (i = 2) is position 7.
                        int position = leftIndex + 1 + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter's observer is removed so its changes no longer reach this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        reset();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void reset() {
        leftIndex = -1;
        rightIndex = 0;
        displayOffset = 0;
        currentX = 0;
        nextX = 0;
        maxX = Integer.MAX_VALUE;
        // Queued views are cleared along with the children, since they were made for the old data.
        recycled.clear();
        removeAllViewsInLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without a fixed height the row is as high as its first item.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null
                && adapter.getCount() > 0) {
            // Measures item 0 without limits, reusing a queued view and returning it to the queue
            // so the layout pass can reuse it.
            View child = adapter.getView(0, recycled.poll(), this);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            recycled.offer(child);
            int height = resolveSize(child.getMeasuredHeight(), heightMeasureSpec);
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            // Rebuild the children from the new data at the same scroll position.
            int oldX = currentX;
            reset();
            nextX = oldX;
            dataChanged = false;
        }
        // While a fling runs, its current position replaces the one set by drags.
        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        if (nextX <= 0) {
            nextX = 0;
            scroller.forceFinished(true);
        }
        if (nextX >= maxX) {
            nextX = maxX;
            scroller.forceFinished(true);
        }
        // dx is how far the children move; it is positive when scrolling back toward the start,
        // e.g. currentX 300 and nextX 250 give 50.
        int dx = currentX - nextX;
        // Removal and filling test each edge plus dx, where the children will be after
        // positionItems, so both must run before it.
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        currentX = nextX;
        // A running fling needs more layout passes; each is posted so it runs after the current
        // one.
        if (!scroller.isFinished() || currentX > maxX) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private void addAndMeasureChild(View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, viewPos, params, true);
        // A child with a fixed width or height keeps it; otherwise it may take up to this view's
        // size.
        int widthSpec = params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
        int heightSpec = params.height > 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);
        child.measure(widthSpec, heightSpec);
    }

    private void fillList(int dx) {
        int edge = 0;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        // Appends items while the right edge, after the shift, is still inside the view.
        while (edge + dx < getWidth() && rightIndex < adapter.getCount()) {
            child = adapter.getView(rightIndex, recycled.poll(), this);
            addAndMeasureChild(child, -1);
            edge += child.getMeasuredWidth();
            if (rightIndex == adapter.getCount() - 1) {
                // Once the last item is placed, the limit is the row's length less the view width,
                // e.g. currentX 0, edge 1200 and width 1080 give 120; a row shorter than the view
                // gives 0.
                maxX = Math.max(0, currentX + edge - getWidth());
            }
            rightIndex++;
        }
        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        // Prepends items while a gap opens at the left; displayOffset moves left by each new width
        // so that it stays at the first child's left edge.
        while (edge + dx > 0 && leftIndex >= 0) {
            child = adapter.getView(leftIndex, recycled.poll(), this);
            addAndMeasureChild(child, 0);
            edge -= child.getMeasuredWidth();
            leftIndex--;
            displayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        // A child wholly left of the view after the shift is dropped, and its width moves
        // displayOffset right to where the next child starts.
        while (child != null && child.getRight() + dx <= 0) {
            displayOffset += child.getMeasuredWidth();
            recycled.offer(child);
            removeViewInLayout(child);
            leftIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            recycled.offer(child);
            removeViewInLayout(child);
            rightIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(int dx) {
        if (getChildCount() > 0) {
            // Children are placed in order from displayOffset, each starting where the previous
            // one ends.
            displayOffset += dx;
            int left = displayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int width = child.getMeasuredWidth();
                child.layout(left, 0, left + width, child.getMeasuredHeight());
                left += width;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture detector sees every event even when a child handled it, so drags that start
        // on an item still scroll the row.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }
}
