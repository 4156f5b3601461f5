package com.calretor.videoeditor.view.guide.highlight;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The shape a guide cuts out of the dimmed screen around the view it points at: a rounded
 * rectangle over the view's bounds.
 */
public class GuidanceHighlight {

    public void draw(Canvas canvas, RectF target, Paint clearPaint) {
        float radius = Math.min(target.width(), target.height()) / 4;
        canvas.drawRoundRect(target, radius, radius, clearPaint);
    }
}
