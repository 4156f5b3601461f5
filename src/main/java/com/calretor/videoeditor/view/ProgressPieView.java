/*
 * A view that draws a circle in the largest centred square: a translucent dark disc, a lighter
 * wedge for the progress, and on top either a drawable inset by a quarter of the size or the
 * percentage text. setProgress clamps its value into 0..MAX and setShowImage switches what is
 * drawn in the centre; both trigger a redraw.
 */
package com.calretor.videoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.calretor.videoeditor.R;

/**
 * Download progress as a pie filling clockwise from the top, with the download image or, once
 * the image is switched off, the percentage in the middle. Progress runs from 0 to 100.
 */
public class ProgressPieView extends View {

    private static final int MAX = 100;

    private int progress;
    private boolean showImage = true;
    private final Drawable image;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ProgressPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = context.getResources().getDrawable(R.drawable.ic_progress_pie_image);
        backgroundPaint.setColor(Color.argb(100, 0, 0, 0));
        progressPaint.setColor(Color.argb(200, 255, 255, 255));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 12sp converted to pixels, so the text follows the user's font scale.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(int progress) {
        // Clamped so the wedge never goes past a full circle, e.g. 120 draws as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(progress, MAX));
        invalidate();
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        oval.set(left, top, left + size, top + size);
        canvas.drawOval(oval, backgroundPaint);
        // Starts at -90 degrees, the top, and sweeps clockwise, e.g. 45 gives 162 degrees; drawn
        // through the centre so it forms a wedge.
        canvas.drawArc(oval, -90, 360f * progress / MAX, true, progressPaint);
        if (showImage) {
            // A quarter of the size in from each edge, so the image fills the middle half of the
            // circle.
            int inset = (int) (size / 4);
            image.setBounds((int) left + inset, (int) top + inset, (int) (left + size) - inset,
                    (int) (top + size) - inset);
            image.draw(canvas);
        } else {
            // Ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down and centres the text vertically.
            canvas.drawText(progress + "%", getWidth() / 2f,
                    getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
