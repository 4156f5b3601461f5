/*
 * Fills each item view from a map by pairing every from key with the to id at the same index, and
 * also acts as the list's scroll listener so it can tell when the list is flinging. getView always
 * binds text but skips images during a fling. onScrollStateChanged records the new state and, once
 * the list is idle, rebinds the visible children with images. onScroll rebinds them on every
 * scroll step that is not a fling. Unless this adapter is registered as the list's
 * OnScrollListener, scrollState never changes, and images are always bound.
 */
package com.calretor.videoeditor.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Binds a list of maps to item views like SimpleAdapter: the value under from[i] goes into the
 * view with id to[i], as text for a TextView and as an image for an ImageView (a drawable id
 * written as a number, else a Uri). Images are set only while the list is not flinging; once it
 * stops, the items on screen get theirs.
 */
public class ImageGridAdapter<T extends Map<String, ?>> extends BaseAdapter implements AbsListView.OnScrollListener {

    private final LayoutInflater inflater;
    private final List<T> items;
    private final int layoutId;
    private final String[] from;
    private final int[] to;
    /**
     * Starts idle, so items drawn before any scroll event get their images.
     */
    private int scrollState = SCROLL_STATE_IDLE;

    public ImageGridAdapter(Context context, List<T> items, int layoutId, String[] from, int[] to) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.layoutId = layoutId;
        this.from = from;
        this.to = to;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(layoutId, parent, false);
        // During a fling, image views keep whatever the recycled view last showed until the idle
        // rebind replaces it.
        bindView(view, position, scrollState != SCROLL_STATE_FLING);
        return view;
    }

    private void bindView(View view, int position, boolean withImages) {
        Map<String, ?> item = items.get(position);
        for (int i = 0; i < to.length; i++) {
            View target = view.findViewById(to[i]);
            Object value = item.get(from[i]);
            // A missing key or null value becomes empty text rather than failing.
            String text = value == null ? "" : value.toString();
            if (target instanceof TextView) {
                ((TextView) target).setText(text);
            } else if (target instanceof ImageView && withImages) {
                // Views that are neither TextView nor ImageView, or ids not found in the item
                // view, are skipped.
                setImage((ImageView) target, text);
            }
        }
    }

    private void setImage(ImageView view, String value) {
        try {
            // A value of "12" is taken as drawable id 12; a value such as "abc" fails parseInt and
            // is handed to setImageURI as a Uri.
            view.setImageResource(Integer.parseInt(value));
        } catch (NumberFormatException e) {
            view.setImageURI(Uri.parse(value));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (scrollState == SCROLL_STATE_IDLE) {
            bindVisible(view, view.getFirstVisiblePosition(), view.getChildCount());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollState != SCROLL_STATE_FLING) {
            // Taking the smaller of the two counts keeps getChildAt within the children actually
            // attached.
            bindVisible(view, firstVisibleItem, Math.min(visibleItemCount, view.getChildCount()));
        }
    }

    private void bindVisible(AbsListView view, int first, int count) {
        // Children are indexed from the first visible one, so child i is item first + i; the size
        // check stops at the end of the data.
        for (int i = 0; i < count && first + i < items.size(); i++) {
            bindView(view.getChildAt(i), first + i, true);
        }
    }
}
