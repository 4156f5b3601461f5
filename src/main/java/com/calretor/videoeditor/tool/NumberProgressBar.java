/*
 * Draws a thin bar whose percentage label sits where the reached part ends. The single progress
 * value changes only through setProgress, which also requests a redraw. onDraw works out every
 * position again from the current view size.
 */
package com.calretor.videoeditor.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar with the percentage written where the reached part ends. Progress runs
 * from 0 to 100; values outside that range are ignored, so an unknown download size (a negative
 * percentage) leaves the bar where it was.
 */
public class NumberProgressBar extends View {

    private static final int MAX = 100;

    int progress;
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barHeight;
    private final float textOffset;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barHeight = 2 * density;
        textOffset = 3 * density;
        reachedPaint.setColor(Color.rgb(66, 145, 241));
        unreachedPaint.setColor(Color.rgb(204, 204, 204));
        textPaint.setColor(Color.rgb(66, 145, 241));
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Goes through setProgress, so a step past 100 is dropped rather than clamped: at 95, adding
     * 10 gives 105 and the bar stays at 95.
     */
    public void incrementProgressBy(int by) {
        if (by > 0) {
            setProgress(progress + by);
        }
    }

    public void setProgress(int progress) {
        if (progress >= 0 && progress <= MAX) {
            this.progress = progress;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is only as tall as one line of label text plus padding; the bar is drawn
        // centred inside that height.
        int height = (int) (textPaint.descent() - textPaint.ascent()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        // The label's width and both gaps are taken out of the bar length so the label still fits
        // at 100%, e.g. width 300, no padding, label 30 and gap 3 give 264, so 50% ends the
        // reached part at 132.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 2 * textOffset;
        float centerY = getHeight() / 2f;
        float reachedEnd = left + width * progress / MAX;
        if (progress > 0) {
            canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, reachedPaint);
        }
        // At 0 no reached part is drawn, so the label starts at the left padding with no gap.
        float textStart = reachedEnd + (progress > 0 ? textOffset : 0);
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textStart + textWidth + textOffset;
        // At 100% this start equals the right edge exactly, so no unreached part is drawn.
        if (unreachedStart < getWidth() - getPaddingRight()) {
            canvas.drawRect(unreachedStart, centerY - barHeight / 2, getWidth() - getPaddingRight(),
                    centerY + barHeight / 2, unreachedPaint);
        }
    }
}
