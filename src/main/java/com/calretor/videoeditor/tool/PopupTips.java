package com.calretor.videoeditor.tool;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calretor.videoeditor.R;

/**
 * A short tip in a bubble above a view, e.g. what a button does the first time it is shown.
 */
public class PopupTips {

    /**
     * Shows the text centred above the anchor, moved by xOffsetDp to the right and yOffsetDp up,
     * for the given number of seconds; a tap closes it earlier.
     */
    public static void showTip(Activity activity, View anchor, int textResId, int xOffsetDp,
                               int yOffsetDp, int seconds) {
        View content = LayoutInflater.from(activity).inflate(R.layout.popup_tips, null);
        ((TextView) content.findViewById(R.id.tv_popup_tips)).setText(textResId);
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int x = location[0] + (anchor.getWidth() - content.getMeasuredWidth()) / 2
                + DensityUtil.dip2px(activity, xOffsetDp);
        int y = location[1] - content.getMeasuredHeight() - DensityUtil.dip2px(activity, yOffsetDp);
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }
        }, seconds * 1000L);
    }
}
