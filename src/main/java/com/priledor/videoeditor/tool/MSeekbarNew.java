/*
 * Draws a horizontal seek bar with a filled progress part and a bitmap thumb, and turns touches
 * into values from 0 to maxValue. The thumb position is kept in touchX, in pixels. Touches set it
 * directly, and setProgress sets it from a value through valueToPixel unless a drag is running.
 * onMeasure sizes the rectangles from the measured width, onDraw paints them, and SeekBarListener
 * receives values from pixelToValue. LayoutMode 1 switches to a rounded, thicker style with
 * another thumb image.
 */
package com.priledor.videoeditor.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.priledor.videoeditor.R;

import my.config.LayoutMode;

import org.xvideo.videoeditor.database.MediaDatabase;

public class MSeekbarNew extends View {
    private MediaDatabase mediaDatabase;
    private float currentX;
    private float maxValue;
    /**
     * Thumb centre x in pixels; onTouchEvent clamps it to [0, viewWidth + halfThumbWidth].
     */
    float touchX;
    /**
     * True from the first ACTION_MOVE until up or cancel; setProgress leaves touchX alone while it
     * is set.
     */
    private boolean dragging;
    private final Paint paint;
    private Bitmap thumbBitmap;
    private Bitmap thumbBitmapSelected;
    private float thumbWidth;
    private float halfThumbWidth;
    private float halfThumbHeight;
    /**
     * Read only by pixelToValue, which returns 0 unless the view is wider than twice this value.
     */
    private float trackWidth;
    private int trackColor;
    private RectF trackRect;
    private RectF progressRect;
    private float strokeWidth;
    private SeekBarListener seekBarListener;
    private Handler handler;
    private boolean singleBackground;
    /**
     * Defaults to false, so the bar ignores touches until setTouchable(true) is called.
     */
    private boolean touchable;
    private int viewWidth;
    private float lastTouchX;

    public interface SeekBarListener {
        void onProgressChanged(final float value);

        void onStartTrackingTouch(final float value);

        void onStopTrackingTouch(final float value);
    }

    public MSeekbarNew(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint();
        this.thumbBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.ic_editor_thumb_new);
        this.thumbBitmapSelected = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.ic_editor_thumb_new);
        this.thumbWidth = this.thumbBitmap.getWidth();
        this.halfThumbWidth = this.thumbWidth * 0.5f;
        this.halfThumbHeight = this.thumbBitmap.getHeight() * 0.5f;
        this.trackWidth = this.halfThumbWidth;
        this.trackColor = Color.parseColor("#515151");
        this.strokeWidth = this.getResources().getDisplayMetrics().density * 1.8f;
        this.dragging = false;
        this.seekBarListener = null;
        this.viewWidth = 0;
        // getHeight is still 0 before layout; onMeasure rebuilds both rectangles from the measured
        // size.
        this.trackRect = new RectF(0.0f, (this.getHeight() >> 1) - this.strokeWidth,
                this.viewWidth, (this.getHeight() >> 1) + this.strokeWidth);
        this.progressRect = new RectF(0.0f, (this.getHeight() >> 1) - this.strokeWidth,
                this.viewWidth, (this.getHeight() >> 1) + this.strokeWidth);
        this.lastTouchX = 0.0f;
        this.handler = new Handler();
        // Mode 1 overrides the defaults above with a darker track, a 3 dp stroke instead of 1.8
        // dp, another thumb image and a trackWidth of 0.
        if (LayoutMode.getMode() == 1) {
            this.trackColor = Color.parseColor("#1e1e1e");
            this.strokeWidth = this.getResources().getDisplayMetrics().density * 3.0f;
            this.thumbBitmap = BitmapFactory.decodeResource(this.getResources(),
                    R.mipmap.new1_orange_slider);
            this.thumbBitmapSelected = BitmapFactory.decodeResource(this.getResources(),
                    R.mipmap.new1_orange_slider);
            this.thumbWidth = this.thumbBitmap.getWidth();
            this.halfThumbWidth = this.thumbWidth * 0.5f;
            this.halfThumbHeight = this.thumbBitmap.getHeight() * 0.5f;
            this.trackWidth = 0.0f;
        }
    }

    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewWidth = this.getMeasuredWidth();
        // The track reaches halfThumbWidth past both ends, so the thumb lies over the track at
        // either extreme. The progress rectangle starts at 0, and each draw sets its right edge.
        this.trackRect = new RectF(-this.halfThumbWidth, (this.getMeasuredHeight() >> 1) - this.strokeWidth,
                this.viewWidth + this.halfThumbWidth, (this.getMeasuredHeight() >> 1) + this.strokeWidth);
        this.progressRect = new RectF(0.0f, (this.getMeasuredHeight() >> 1) - this.strokeWidth,
                this.halfThumbWidth, (this.getMeasuredHeight() >> 1) + this.strokeWidth);
    }

    @SuppressLint({"DrawAllocation"})
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.trackColor);
        if (LayoutMode.getMode() == 1) {
            canvas.drawRoundRect(this.trackRect, 16.0f, 16.0f, this.paint);
        } else {
            canvas.drawRect(this.trackRect, this.paint);
        }
        // Drawing never reads currentX; it is zeroed on each draw unless singleBackground is set.
        if (!this.singleBackground) {
            this.currentX = 0.0f;
        }
        this.drawProgress(this.touchX, false, canvas);
    }

    /**
     * In mode 1 x shifts right by 16 and is capped. Example: viewWidth 500, halfThumbWidth 20,
     * touchX 495 gives 511, which is capped to 486. onDraw always passes false for pressed.
     */
    private void drawProgress(float touchX, final boolean pressed, final Canvas canvas) {
        // Outside mode 1 the thumb centre is capped at viewWidth + halfThumbWidth, the same bound
        // onTouchEvent uses.
        if (LayoutMode.getMode() == 1) {
            touchX += 16.0f;
            if (14.0f + touchX >= this.viewWidth + this.halfThumbWidth) {
                touchX = this.viewWidth - 14.0f;
            }
        } else if (touchX >= this.viewWidth + this.halfThumbWidth) {
            touchX = this.viewWidth + this.halfThumbWidth;
        }
        this.progressRect.right = touchX;
        this.paint.setStyle(Paint.Style.FILL);
        if (LayoutMode.getMode() == 1) {
            this.paint.setColor(this.getResources().getColor(R.color.new1_green_color));
            canvas.drawRoundRect(this.progressRect, 16.0f, 16.0f, this.paint);
        } else {
            this.paint.setColor(this.getResources().getColor(R.color.theme_color));
            canvas.drawRect(this.progressRect, this.paint);
        }
        // The thumb bitmap is centred on touchX horizontally and on the view's middle vertically.
        canvas.drawBitmap(pressed ? this.thumbBitmapSelected : this.thumbBitmap,
                touchX - this.halfThumbWidth, this.getHeight() * 0.5f - this.halfThumbHeight,
                this.paint);
    }

    /**
     * Linear map: value * viewWidth / maxValue. Example: maxValue 10000, width 500, value 2500
     * gives 125 px.
     */
    private float valueToPixel(final float value) {
        return value * this.viewWidth / this.maxValue;
    }

    private float pixelToValue(final float pixel) {
        // Also keeps an unmeasured view, with width 0, from dividing by zero.
        if (this.viewWidth <= this.trackWidth * 2.0f) {
            return 0.0f;
        }
        // The ratio is clamped to [0, 1], so touches past either end report 0 or maxValue.
        // Example: pixel 520 on width 500 gives maxValue.
        return (float) (Math.min(1.0, Math.max(0.0, pixel / this.viewWidth)) * this.maxValue);
    }

    public void setTouchable(final boolean touchable) {
        this.touchable = touchable;
    }

    public boolean onTouchEvent(final MotionEvent motionEvent) {
        // Returning false leaves the event to other views.
        if (!this.touchable) {
            return false;
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.touchX = motionEvent.getX();
                if (this.seekBarListener != null) {
                    this.seekBarListener.onStartTrackingTouch(this.pixelToValue(this.touchX));
                }
                this.invalidate();
                this.lastTouchX = this.touchX;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (this.seekBarListener != null) {
                    DebugLog.debug("mSeekbar", "mSeekbar gap2:" + (this.viewWidth - this.thumbWidth) + " screen_value:" + this.touchX);
                    // At the far clamp the value for viewWidth - 1 is reported, just under the
                    // maximum: width 500 and max 10000 give 9980.
                    if (this.touchX == this.viewWidth + this.halfThumbWidth) {
                        this.seekBarListener.onStopTrackingTouch(this.pixelToValue(this.viewWidth - 1));
                    } else {
                        this.seekBarListener.onStopTrackingTouch(this.pixelToValue(this.touchX));
                    }
                }
                this.dragging = false;
                this.invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                this.dragging = true;
                if (motionEvent.getX() < 0.0f) {
                    this.touchX = 0.0f;
                } else if (motionEvent.getX() > this.viewWidth + this.halfThumbWidth) {
                    this.touchX = this.viewWidth + this.halfThumbWidth;
                } else {
                    this.touchX = motionEvent.getX();
                }
                this.invalidate();
                // A report is sent only after the thumb moves more than 0.1 px since the last one.
                // lastTouchX moves only when a report is sent, so slow drags still add up.
                if (Math.abs(this.lastTouchX - this.touchX) > 0.1f && this.seekBarListener != null) {
                    if (this.seekBarListener != null) {
                        DebugLog.debug("mSeekbar", "mSeekbar gap1:" + (this.viewWidth - this.thumbWidth) + " screen_value:" + this.touchX);
                        if (this.touchX == this.viewWidth + this.halfThumbWidth) {
                            this.seekBarListener.onProgressChanged(this.pixelToValue(this.viewWidth - 1));
                        } else {
                            this.seekBarListener.onProgressChanged(this.pixelToValue(this.touchX));
                        }
                    }
                    this.lastTouchX = this.touchX;
                }
                break;
            }
        }
        return true;
    }

    public void setmOnSeekBarChangeListener(final SeekBarListener seekBarListener) {
        this.seekBarListener = seekBarListener;
    }

    public void setProgress(final float value) {
        // Ignored while dragging, so playback updates do not move the thumb under the finger.
        // dragging turns true only on the first move, so updates between down and that move still
        // apply.
        if (!this.dragging) {
            DebugLog.debug("mSeekbar", "setProgress value=" + value);
            // Values at or below 0 pin the thumb to the left end.
            if (value <= 0.0f) {
                this.touchX = 0.0f;
            } else {
                this.touchX = this.valueToPixel(value);
            }
        }
        this.invalidate();
    }

    public void setCurrentX(final float value) {
        if (value <= 0.0f) {
            this.currentX = 0.0f;
        } else {
            this.currentX = this.valueToPixel(value);
        }
    }

    public synchronized void setMax(final float maxValue) {
        this.maxValue = maxValue;
    }

    public void setList(final MediaDatabase mediaDatabase) {
        this.mediaDatabase = mediaDatabase;
        this.invalidate();
    }

    /**
     * Passing false writes mediaDatabase.isExecution, so setList must have been called first. The
     * redraw is posted through the handler created in the constructor, on that thread's looper.
     */
    public void setSingleBackGround(final boolean singleBackground) {
        this.singleBackground = singleBackground;
        if (!this.singleBackground) {
            this.mediaDatabase.isExecution = true;
        }
        this.handler.post(new Runnable() {
            public void run() {
                MSeekbarNew.this.postInvalidate();
            }
        });
    }
}
