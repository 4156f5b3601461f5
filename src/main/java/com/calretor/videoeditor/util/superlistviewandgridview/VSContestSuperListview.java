package com.calretor.videoeditor.util.superlistviewandgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list with pull-to-refresh that a view inside it (e.g. a banner being dragged sideways) can
 * keep from taking the vertical drag.
 */
public class VSContestSuperListview extends SuperListLayout<ListView> {

    public VSContestSuperListview(Context context, AttributeSet attrs) {
        super(context, attrs, new ListView(context));
    }

    /** false: the pull-to-refresh does not take drags, so they stay with the touched view. */
    public void setCanScroll(boolean canScroll) {
        getSwipeToRefresh().setEnabled(canScroll);
    }
}
