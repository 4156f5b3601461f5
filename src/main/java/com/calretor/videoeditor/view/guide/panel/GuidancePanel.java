/*
 * Dims the whole layer, cuts each step's highlight shape out of the dim with a clearing paint,
 * then places each step's tip TextView above or below its target view. Steps come in through
 * addStep and are dropped by clearSteps. Each onLayout works out every target's rectangle again in
 * this layer's coordinates from window positions. dispatchDraw and onTouchEvent both read those
 * rectangles, so drawing and hit tests follow the last layout.
 */
package com.calretor.videoeditor.view.guide.panel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calretor.videoeditor.view.guide.highlight.GuidanceHighlight;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen-filling layer of a guide: dims everything but the views its steps point at and
 * writes each step's tip beside its view. A tap on a step's view runs that step's listener; when
 * the layer takes outside touches, a tap anywhere else runs the last step's listener.
 */
public class GuidancePanel extends FrameLayout {

    public interface HideListener {
        void onHide();
    }

    public interface ShowListener {
        void onShow();
    }

    /** Tip alignment under or over the view: 1 left edges, 2 centred, 3 right edges. */
    private static final int ALIGN_LEFT = 1;
    private static final int ALIGN_RIGHT = 3;

    private static class Step {
        View target;
        GuidanceHighlight highlight;
        int align;
        View.OnClickListener listener;
        TextView tipView;
        final RectF rect = new RectF();
    }

    private final List<Step> steps = new ArrayList<Step>();
    private final Paint dimPaint = new Paint();
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] location = new int[2];
    private boolean outsideTouchable;

    public GuidancePanel(Context context) {
        super(context);
        setWillNotDraw(false);
        // Software drawing lets the CLEAR-mode paint in dispatchDraw erase pixels of the saved
        // layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        dimPaint.setColor(Color.argb(180, 0, 0, 0));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
    }

    public void addStep(View target, CharSequence tip, GuidanceHighlight highlight, int align,
                        View.OnClickListener listener) {
        Step step = new Step();
        step.target = target;
        step.highlight = highlight;
        step.align = align;
        step.listener = listener;
        step.tipView = new TextView(getContext());
        step.tipView.setText(tip);
        step.tipView.setTextColor(Color.WHITE);
        // Added as wrap_content children so the FrameLayout measures them; onLayout then moves
        // them to their computed spots.
        addView(step.tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        steps.add(step);
    }

    public void clearSteps() {
        steps.clear();
        // This also removes every tip TextView that addStep added.
        removeAllViews();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super places the children first; the loop below lays each tip out again, overriding that
        // placement.
        super.onLayout(changed, left, top, right, bottom);
        // The shared array is overwritten by each target's position below, so the panel origin is
        // copied out first.
        getLocationInWindow(location);
        int panelX = location[0];
        int panelY = location[1];
        for (Step step : steps) {
            step.target.getLocationInWindow(location);
            // For example, a 80x40 target at window (100, 600) in a panel at (0, 50) gives the
            // rect (100, 550, 180, 590).
            step.rect.set(location[0] - panelX, location[1] - panelY,
                    location[0] - panelX + step.target.getWidth(),
                    location[1] - panelY + step.target.getHeight());
            TextView tip = step.tipView;
            int width = tip.getMeasuredWidth();
            int height = tip.getMeasuredHeight();
            float x;
            if (step.align == ALIGN_LEFT) {
                x = step.rect.left;
            } else if (step.align == ALIGN_RIGHT) {
                x = step.rect.right - width;
            } else {
                // Any align other than 1 or 3, including 2, centres the tip on the view.
                x = step.rect.centerX() - width / 2f;
            }
            // Keeps the tip within the panel width. A right-aligned tip 100 wide under a rect
            // ending at 60 gives x = -40, which becomes 0; a tip wider than the panel also ends at
            // 0.
            x = Math.max(0, Math.min(x, getWidth() - width));
            // Over the view when it sits in the lower half of the screen, else under it.
            float y = step.rect.centerY() > getHeight() / 2f ? step.rect.top - height : step.rect.bottom;
            tip.layout((int) x, (int) y, (int) x + width, (int) y + height);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The dim and the cut-outs go into an offscreen layer, so clearing erases only the dim.
        // restoreToCount puts the layer on screen, and super then draws the tips over it
        // untouched.
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        for (Step step : steps) {
            step.highlight.draw(canvas, step.rect, clearPaint);
        }
        canvas.restoreToCount(saved);
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP acts, but every touch is consumed, even with no steps, so nothing reaches
        // the views under this layer.
        if (event.getAction() == MotionEvent.ACTION_UP && !steps.isEmpty()) {
            for (Step step : steps) {
                // The first step in the order added whose rect holds the point wins.
                if (step.rect.contains(event.getX(), event.getY())) {
                    step.listener.onClick(step.target);
                    return true;
                }
            }
            // Without outside touches, a tap outside every rect does nothing.
            if (outsideTouchable) {
                Step last = steps.get(steps.size() - 1);
                last.listener.onClick(last.target);
            }
        }
        return true;
    }
}
