package com.priledor.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.priledor.videoeditor.R;

import java.util.List;

import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * A timeline strip that scrolls under a fixed playhead in the middle of the view. timelineOffset
 * is the scrolled distance in pixels, that is the timeline pixel under the playhead; frameWidth
 * pixels stand for frameDuration ms. Subclasses draw their items and say which trim thumb a touch
 * hits.
 */
public abstract class BaseTimelineView extends View {

    /**
     * TOUCH and CLICK scroll the timeline, SLIDE drags a trim thumb.
     */
    public enum TouchMode {
        TOUCH, CLICK, SLIDE
    }

    public enum Thumb {
        LEFT, RIGHT
    }

    protected MediaDatabase mediaDatabase;
    protected DisplayMetrics displayMetrics;
    protected final Paint paint = new Paint();
    protected float lastTouchX;
    protected float downTouchX;
    protected Thumb touchedThumb;
    protected boolean isPlaying;

    protected float timelineOffset;
    /**
     * Length of the whole timeline in pixels.
     */
    protected int timelineWidth;
    /**
     * Screen x of timeline pixel 0 while timelineOffset is 0: the playhead.
     */
    protected float startOffset;
    protected int viewWidth;
    protected int frameWidth;
    protected int frameDuration = 1000;
    /**
     * The shortest item a trim may leave, in ms.
     */
    protected int minDuration = 500;
    /**
     * Dragging a thumb within edgeScrollWidth of a screen edge scrolls by up to edgeScrollStep px
     * per move.
     */
    protected float edgeScrollWidth;
    protected float edgeScrollStep;
    protected float thumbTouchRange;
    protected float trackTop;
    protected float trackBottom;

    /**
     * One thumbnail per frame, thumbnailWidth (= frameWidth) wide; the last one is
     * lastThumbnailWidth wide when the timeline ends inside a frame.
     */
    protected List<Bitmap> thumbnailBitmaps;
    protected int thumbnailCount;
    protected int thumbnailWidth;
    protected int lastThumbnailWidth;

    protected Bitmap markerBitmap;
    protected Bitmap markerOverlayBitmap;
    protected RectF markerRect = new RectF();
    protected RectF markerOverlayRect = new RectF();
    protected int selectionColor;

    private Bitmap leftThumbBitmap;
    private Bitmap leftThumbPressBitmap;
    private Bitmap rightThumbBitmap;
    private Bitmap rightThumbPressBitmap;

    public BaseTimelineView(Context context) {
        super(context);
        init();
    }

    public BaseTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        displayMetrics = getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        frameWidth = Math.round(50 * density);
        thumbnailWidth = frameWidth;
        edgeScrollWidth = 50 * density;
        edgeScrollStep = 10 * density;
        markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_conf_music_axis);
        markerOverlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_editor_triangle);
        leftThumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_left);
        leftThumbPressBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_leftpress);
        rightThumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_right);
        rightThumbPressBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_rightpress);
        thumbTouchRange = leftThumbBitmap.getWidth();
        selectionColor = getResources().getColor(R.color.timeline_selection_color);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * The playhead sits in the middle of the view: an axis over the track with a triangle above
     * it.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        startOffset = w / 2.0f;
        trackTop = markerOverlayBitmap.getHeight();
        trackBottom = h;
        float axisHalf = markerBitmap.getWidth() / 2.0f;
        float triangleHalf = markerOverlayBitmap.getWidth() / 2.0f;
        markerRect.set(startOffset - axisHalf, trackTop, startOffset + axisHalf, trackBottom);
        markerOverlayRect.set(startOffset - triangleHalf, 0, startOffset + triangleHalf, trackTop);
    }

    /**
     * Pixels of timeline to ms: 75 px at 50 px per 1000 ms give 1500.
     */
    protected int pixelToTime(float pixel) {
        return (int) (pixel * frameDuration / frameWidth);
    }

    /**
     * The time under the playhead, in ms.
     */
    public int getTimeline() {
        return pixelToTime(timelineOffset);
    }

    /**
     * The first and last frame index visible on screen at the given offset, within the timeline.
     */
    protected int[] getFrameRange(float offset) {
        float left = offset - startOffset;
        int frameCount = (timelineWidth + frameWidth - 1) / frameWidth;
        int first = Math.max(0, (int) (left / frameWidth));
        int last = Math.min(frameCount - 1, (int) ((left + viewWidth) / frameWidth));
        return new int[] {first, last};
    }

    /**
     * Paint for a part of the timeline: 0 an item, 2 the playhead, 4 the focused item, 5 the
     * track.
     */
    protected void setPaint(int type) {
        paint.setStyle(Paint.Style.FILL);
        switch (type) {
            case 0:
                paint.setColor(getResources().getColor(R.color.timeline_sticker_color));
                break;
            case 2:
                paint.setColor(selectionColor);
                break;
            case 4:
                paint.setColor(getResources().getColor(R.color.timeline_sticker_focus_color));
                break;
            case 5:
                paint.setColor(getResources().getColor(R.color.timeline_track_color));
                break;
            default:
                break;
        }
    }

    /**
     * Draws a trim thumb over the track, the left one ending at x and the right one starting at x.
     */
    protected void drawThumb(float x, boolean pressed, Canvas canvas, Thumb thumb) {
        Bitmap bitmap;
        RectF rect;
        if (thumb == Thumb.LEFT) {
            bitmap = pressed ? leftThumbPressBitmap : leftThumbBitmap;
            rect = new RectF(x - bitmap.getWidth(), trackTop, x, trackBottom);
        } else {
            bitmap = pressed ? rightThumbPressBitmap : rightThumbBitmap;
            rect = new RectF(x, trackTop, x + bitmap.getWidth(), trackBottom);
        }
        canvas.drawBitmap(bitmap, null, rect, null);
    }

    /**
     * The trim thumb of the focused item under the given x, or null.
     */
    protected abstract Thumb findTouchedThumb(float position);
}
