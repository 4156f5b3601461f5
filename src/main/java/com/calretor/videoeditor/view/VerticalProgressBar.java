/*
 * Draws a translucent black rectangle from the bottom edge up to a height proportional to progress
 * over max. Each setter repaints through invalidate, and onDraw works out the rectangle again from
 * the view's current size.
 */
package com.calretor.videoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress bar that fills from the bottom up, e.g. over a list item while its material
 * downloads.
 */
public class VerticalProgressBar extends View {

    private int max = 100;
    private int progress;
    private final Paint paint = new Paint();

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(160, 0, 0, 0));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped into 0..max using the max at the time of this call; setMax does not clamp
        // progress again.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A max of zero or less draws nothing, and it also keeps the division below from dividing
        // by zero.
        if (max <= 0) {
            return;
        }
        // For example, with a height of 200 and progress 25 of 100, top = 200 - 50 = 150, so the
        // bottom quarter is filled.
        float top = getHeight() - getHeight() * (float) progress / max;
        canvas.drawRect(0, top, getWidth(), getHeight(), paint);
    }
}
