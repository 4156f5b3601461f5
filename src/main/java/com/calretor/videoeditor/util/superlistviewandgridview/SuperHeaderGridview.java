package com.calretor.videoeditor.util.superlistviewandgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid of material items with pull-to-refresh and loading of further pages. The layout's
 * android:numColumns sets the columns (2 when not given).
 */
public class SuperHeaderGridview extends SuperListLayout<GridView> {

    public SuperHeaderGridview(Context context, AttributeSet attrs) {
        super(context, attrs, new GridView(context));
        int columns = attrs != null
                ? attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "numColumns", 2) : 2;
        getList().setNumColumns(columns);
    }
}
