/*
 * Draws a video trim strip of ten thumbnail frames, with grey shading outside a selected range and
 * two draggable handles; when trimming is off it instead shows a playhead that can be dragged
 * between the handles. The pixel geometry is computed once, in onWindowFocusChanged, and onDraw
 * only paints the background until then. For thumbnails, updateSource must record the path and
 * clip first; loadThumbnails then fills every slot with a placeholder and starts three workers.
 * The workers claim slot indices through getBitmapIndex and share one MediaMetadataRetriever, and
 * the last one to finish releases it. Touches move the handle pixel positions within bounds and
 * report normalized values through SeekBarListener.
 */
package com.priledor.videoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.priledor.videoeditor.R;
import com.priledor.videoeditor.image.BitmapRotator;
import com.priledor.videoeditor.tool.DebugLog;
import com.priledor.videoeditor.util.VideoFrameUtil;

import java.util.ArrayList;
import java.util.List;

import my.config.LayoutMode;

import org.xvideo.videoeditor.database.MediaClip;

public class TrimSeekBar extends View {
    /**
     * Static, so every instance shares it; each constructor recomputes it from density as the top
     * edge of the thumbnail strip. At density 3 it is 7 * 3 + 3 * 2 = 27 px, leaving room for the
     * triangle marker above.
     */
    private static float contentTop;
    private final Paint paint = new Paint();
    /**
     * The four handle images are decoded here; initResources swaps in other images when LayoutMode
     * reports mode 1.
     */
    private Bitmap leftBitmap = BitmapFactory.decodeResource(
            getResources(), R.drawable.btn_timeline_left);
    private Bitmap leftPressBitmap = BitmapFactory.decodeResource(
            getResources(), R.drawable.btn_timeline_leftpress);
    private Bitmap rightBitmap = BitmapFactory.decodeResource(
            getResources(), R.drawable.btn_timeline_right);
    private Bitmap rightPressBitmap = BitmapFactory.decodeResource(
            getResources(), R.drawable.btn_timeline_rightpress);
    private int highlightColor = Color.BLACK;
    private int bgColor = Color.WHITE;
    /**
     * Colour of the two border lines drawn along the top and bottom of the selected range in
     * trimming mode.
     */
    private int lineColor = Color.WHITE;

    /**
     * Playhead bar image, stretched into axisRect; the triangle image is drawn into triangleRect
     * above the strip.
     */
    private final Bitmap musicAxisBitmap = BitmapFactory.decodeResource(
            getResources(), R.drawable.btn_conf_music_axis);
    private final Bitmap triangleBitmap = BitmapFactory.decodeResource(
            getResources(), R.drawable.bg_editor_triangle);

    /**
     * Both rects are built in onWindowFocusChanged, and onDraw then rewrites only their horizontal
     * edges so they follow the playhead.
     */
    private RectF axisRect = new RectF();
    private RectF triangleRect = new RectF();

    /**
     * Widths and the top bar height are in dp and are multiplied by density wherever they are
     * used.
     */
    private float axisWidth = 3f;
    private float triangleWidth = 8.5f;

    private float topBarHeight = 7.0f;


    /**
     * The drawn handle width is derived from the left image's pixel width: a 150 px image gives
     * about 56 px, so the radius is 28 px. In layout mode 1, initResources replaces it with 36.
     */
    private float handleWidth = leftBitmap.getWidth() / 2.679f;
    private float handleRadius = handleWidth * 0.5f;
    /**
     * Final and set during field initialization, before the constructor calls initResources, so it
     * keeps the first handleRadius even when mode 1 later changes that radius.
     */
    private final float padding = handleRadius;

    /**
     * Zero means the geometry is not computed yet; onWindowFocusChanged, onDraw and setMinMaxValue
     * all test it.
     */
    private float viewWidth;
    private float bottomY;
    private int centerY;
    private int thumbSpacing = 30;
    /**
     * Minimum pixel gap kept between the two handles, and also the smallest finger movement that
     * moves a handle.
     */
    private final float minGap = 0.1f;
    /**
     * Playhead position as a fraction of the distance from the left handle to the right handle.
     */
    private float progress = 0f;
    /**
     * Pixel limits for the handles; the left handle never goes below leftBound, and the right
     * handle never goes above rightBound.
     */
    private float leftBound = 0f;
    private float rightBound = 0f;
    private float leftHandlePos;
    private float rightHandlePos;
    /**
     * X of the previous touch event; each move applies only the change since this value.
     */
    private float touchDownX;
    /**
     * Passed to the listener: 0 for the left handle, 1 for the right handle, -1 when no handle is
     * held.
     */
    private int activeIndex = -1;
    private Handle pressedHandle = null;
    /**
     * True shows the handles and border lines and allows dragging them; false hides them and makes
     * drags move the playhead.
     */
    private boolean trimming = true;

    private DisplayMetrics displayMetrics;
    private SeekBarListener seekBarListener;


    /**
     * Opened by extractFrame and then read by all three worker chains; it is released and set to
     * null once all three report done.
     */
    private MediaMetadataRetriever retriever = null;
    private String videoPath = null;
    private MediaClip currentClip = null;
    private int durationSec = 0;
    private Handler handler;
    /**
     * Milliseconds between sampled frames, one tenth of the duration.
     */
    private int frameIntervalMs = 0;
    private List<Bitmap> thumbnails = null;
    private Bitmap placeholderBitmap = null;
    /**
     * Size in pixels of one thumbnail slot; it stays 0 until onWindowFocusChanged has run.
     */
    private int momentWidth = 0;

    private int momentHeight = 0;
    /**
     * Used only to place the handles; currentClip is the one used for frame extraction and
     * rotation.
     */
    private MediaClip clip;
    private boolean loaded = false;

    public TrimSeekBar(Context context) {
        super(context);
        initResources(context);
    }


    public TrimSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    public TrimSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources(context);
    }

    /**
     * Caches the display metrics, sets contentTop and the paint, and in layout mode 1 swaps in
     * other handle images. In that mode the pressed and normal images are the same, so pressing a
     * handle does not change its look.
     */
    private void initResources(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
        contentTop = topBarHeight * displayMetrics.density + displayMetrics.density * 2;

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2 * displayMetrics.density);
        highlightColor = Color.parseColor("#00BCD4");
        bgColor = getResources().getColor(R.color.seek_bar_bg_gray_color);
        paint.setColor(bgColor);
        int layoutMode = LayoutMode.getMode();
        if (layoutMode == 1) {
            leftBitmap = BitmapFactory.decodeResource(
                    getResources(), R.mipmap.new1_btn_timeline_left);
            leftPressBitmap = BitmapFactory.decodeResource(
                    getResources(), R.mipmap.new1_btn_timeline_left);
            rightBitmap = BitmapFactory.decodeResource(
                    getResources(), R.mipmap.new1_btn_timeline_right);
            rightPressBitmap = BitmapFactory.decodeResource(
                    getResources(), R.mipmap.new1_btn_timeline_right);
            handleWidth = 36f;
            handleRadius = handleWidth * 0.5f;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Runs its body only while viewWidth is 0 and the window has focus. If getWidth() still
     * returns 0, the guard lets the next focus gain run it again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (viewWidth == 0 && hasWindowFocus) {
            viewWidth = getWidth();
            // The strip ends 5 dp above the view bottom, and centerY is the middle of the strip.
            bottomY = getHeight() - displayMetrics.density * 5;
            centerY = (int) ((bottomY + contentTop) / 2);
            leftBound = padding;
            // Uses the screen width, not the view width, reserving padding and 30 dp. For example,
            // 1080 px at density 3 with padding 28 gives 1080 - 28 - 90 = 962.
            rightBound = displayMetrics.widthPixels - leftBound - displayMetrics.density * 2 * 15;

            // The playhead starts just left of leftBound, and the triangle is centred on its
            // horizontal middle.
            float x = leftBound - axisWidth * displayMetrics.density;
            axisRect = new RectF(x, contentTop, x + axisWidth * displayMetrics.density, bottomY);

            triangleRect = new RectF(x - triangleWidth * displayMetrics.density / 2.0f + axisWidth * displayMetrics.density / 2.0f, 0,
                    x + axisWidth * displayMetrics.density / 2.0f + triangleWidth * displayMetrics.density / 2.0f, topBarHeight * displayMetrics.density);
            // Without a clip, any nonzero positions restored by onRestoreInstanceState are kept;
            // only zeros fall back to the bounds.
            if (clip == null) {
                if (leftHandlePos == 0) {
                    leftHandlePos = leftBound;
                }
                if (rightHandlePos == 0) {
                    rightHandlePos = rightBound;
                }
            } else {
                // A start or end time of 0 means the matching bound. For example, startTime 2000
                // of duration 10000 with viewWidth 1000 and padding 28 gives 944 * 0.2 + 28 =
                // 216.8.
                if (clip.startTime == 0) {
                    leftHandlePos = leftBound;
                } else {
                    leftHandlePos = (viewWidth - padding * 2) * (clip.startTime * 1f / clip.duration) + leftBound;
                }

                if (clip.endTime == 0) {
                    rightHandlePos = rightBound;
                } else {
                    rightHandlePos = (viewWidth - padding * 2) * (clip.endTime * 1f / clip.duration) + leftBound;
                }
            }

            // Ten slots of momentWidth span leftBound to rightBound, apart from integer
            // truncation. The slot height is the strip height minus 1.
            momentWidth = (int) ((rightBound - leftBound) / 10);
            momentHeight = (int) (bottomY - contentTop - 1.0f);
            DebugLog.log("test", "=1==momentWidth=" + momentWidth + "===momentHeight=" + momentHeight);
        }
    }

    /**
     * The placeholder fills several slots, and the isRecycled check keeps it from being recycled
     * twice. The list itself is kept as it is.
     */
    public void recycleBitmaps() {
        if (thumbnails == null) return;
        for (int i = 0; i < thumbnails.size(); i++) {
            Bitmap bmp = thumbnails.get(i);
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
    }

    /**
     * Returns false without changing anything when the clip index and path match the stored ones,
     * so the caller can skip reloading. The first call always stores the values and returns true.
     * Once a source is stored, clip is dereferenced, so it must not be null.
     */
    public boolean updateSource(String videoPath, MediaClip clip) {
        if (this.videoPath != null && this.currentClip != null) {
            if (this.currentClip.index == clip.index) {
                if (this.videoPath.equals(videoPath)) {
                    return false;
                }
            }
        }
        this.videoPath = videoPath;
        this.currentClip = clip;
        return true;
    }

    // Fills ten slots with a placeholder frame, then three threads fetch the real frames in turn.
    public void loadThumbnails(int durationSec, Handler handler) {
        this.durationSec = durationSec;
        this.handler = handler;
        // For example, 20 s gives 2000 ms, and slot i is sampled at its midpoint, i * 2000 + 1000
        // ms.
        frameIntervalMs = this.durationSec * 1000 / 10;
        // Recycles the old frames before the list is replaced.
        recycleBitmaps();
        thumbnails = new ArrayList<>();
        // Has to run before the workers start: it resets bitmapCounter and opens the retriever
        // they read. Its frame is taken at half an interval, which is slot 0's sample time, and
        // because the counter hands out 1 first, slot 0 keeps this frame.
        placeholderBitmap = extractFrame(0);
        for (int i = 0; i < 10; i++) {
            thumbnails.add(placeholderBitmap);
        }
        // Cleared so that the last worker to finish can tell the other two are done.
        leftDone = false;
        rightDone = false;
        centerDone = false;
        loadFirstPassThumbs();
        loadSecondPassThumbs();
        loadThirdPassThumbs();
    }

    private int bitmapCounter = 0;
    private boolean leftDone = false;
    private boolean rightDone = false;
    private boolean centerDone = false;

    /**
     * Synchronized pre-increment, so the three workers never get the same index. After a reset to
     * 0 it hands out 1 to 9 for work, and any value of 10 or more ends a worker.
     */
    public synchronized int getBitmapIndex() {
        return ++bitmapCounter;
    }

    /**
     * Replaces any open retriever with a new one on videoPath and grabs the frame at half an
     * interval, converting milliseconds to microseconds. If that fails it falls back to a
     * thumbnail at the slot size, then at 120x120. It applies the clip's rotations, then scales
     * and crops to the slot size. Any exception returns null.
     */
    private Bitmap extractFrame(int timeMs) {
        Bitmap scaledBitmap = null;
        Bitmap targetBitmap = null;
        bitmapCounter = 0;
        Bitmap originalBitmap = null;
        try {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this.videoPath);
            originalBitmap = retriever.getFrameAtTime(((long) (frameIntervalMs * 0.5)) * 1000);
            if (null == originalBitmap) {
                originalBitmap = VideoFrameUtil.getVideoThumbnail(videoPath, momentWidth, momentHeight);
            }
            if (originalBitmap == null) {
                originalBitmap = VideoFrameUtil.getVideoThumbnail(videoPath, 120, 120);
            }
            if (originalBitmap != null && currentClip.isFFRotation) {
                if (currentClip.video_rotate != 0) {
                    originalBitmap = BitmapRotator.applyVideoRotation(currentClip.video_rotate, originalBitmap, true);
                }
            }
            if (originalBitmap != null && currentClip.lastRotation != 0) {
                originalBitmap = BitmapRotator.applyClipRotation(currentClip.lastRotation, originalBitmap, true);
            }
            if (originalBitmap != null) {
                int width = originalBitmap.getWidth();
                int height = originalBitmap.getHeight();
                // A frame that already fits within the slot is returned unscaled, and this return
                // skips the recycling at the end because that bitmap is the result.
                if (momentWidth >= width && momentHeight >= height) {
                    return originalBitmap;
                }
                // Uses the larger ratio so the scaled frame covers the slot on both axes. For
                // example, a 1920x1080 frame into 94x140 scales by 140/1080 = 0.13 to about
                // 249x140.
                float scale = Math.max(((float) momentHeight) / ((float) height), ((float) momentWidth) / ((float) width));
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, true);
                int startX = 0;
                int startY = 0;
                // If the width did not land on the slot width, the height did, so the crop is
                // centred horizontally; in the example, startX = (249 - 94) / 2 = 77. Otherwise
                // the crop is centred vertically.
                if (scaledBitmap.getWidth() != momentWidth) {
                    startX = (scaledBitmap.getWidth() - momentWidth) / 2;
                } else {
                    startY = (scaledBitmap.getHeight() - momentHeight) / 2;
                }
                targetBitmap = Bitmap.createBitmap(scaledBitmap, startX, startY, momentWidth, momentHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The intermediate bitmaps are freed once the crop exists; only the cropped targetBitmap
        // is returned.
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            scaledBitmap.recycle();
        }
        return targetBitmap;
    }

    /**
     * Each step claims one index, then starts a new thread for the next step instead of looping. A
     * worker is therefore a chain of threads that ends when the claimed index reaches 10.
     */
    private void loadFirstPassThumbs() {

        new Thread(new Runnable() {
            public void run() {
                int i = getBitmapIndex();
                // This worker marks itself done. If it sees the other two already done, it
                // releases the shared retriever and sets it to null.
                if (i >= 10) {
                    leftDone = true;
                    if (retriever != null && rightDone && centerDone) {
                        try {
                            retriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        retriever = null;
                    }
                    return;
                }
                Bitmap frame = null;
                try {
                    // This is slot i's midpoint in microseconds: with a 2000 ms interval, i = 3
                    // gives (6000 + 1000) * 1000 = 7,000,000.
                    frame = retriever.getFrameAtTime((long) (i * frameIntervalMs + frameIntervalMs * 0.5) * 1000);
                    if (null != frame && currentClip.isFFRotation) {
                        if (currentClip.video_rotate != 0) {
                            frame = BitmapRotator.applyVideoRotation(currentClip.video_rotate, frame, true);
                        }
                    }
                    if (null != frame && currentClip.lastRotation != 0) {
                        frame = BitmapRotator.applyClipRotation(currentClip.lastRotation, frame, true);
                    }
                    // A null frame, a frame no larger than the slot, or an exception skips this
                    // slot, which keeps the placeholder, and the worker moves on to the next index.
                    if (frame == null) {
                        loadFirstPassThumbs();
                        return;
                    }
                    int width = frame.getWidth();
                    int height = frame.getHeight();
                    if (momentWidth >= width && momentHeight >= height) {
                        loadFirstPassThumbs();
                        return;
                    }
                    // Same cover-scale and centre-crop as extractFrame; the source frame is
                    // recycled once scaled, and the scaled frame once cropped.
                    float scale = Math.max(((float) momentHeight) / ((float) height), ((float) momentWidth) / ((float) width));
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    Bitmap scaledBitmap = Bitmap.createBitmap(frame, 0, 0, width, height, matrix, true);
                    if (null != frame && !frame.isRecycled()) {
                        frame.recycle();
                    }
                    int startX = 0;
                    int startY = 0;
                    if (scaledBitmap.getWidth() != momentWidth) {
                        startX = (scaledBitmap.getWidth() - momentWidth) / 2;
                    } else {
                        startY = (scaledBitmap.getHeight() - momentHeight) / 2;
                    }
                    Bitmap bm = Bitmap.createBitmap(scaledBitmap, startX, startY, momentWidth, momentHeight);
                    if (null != scaledBitmap && !scaledBitmap.isRecycled()) {
                        scaledBitmap.recycle();
                    }
                    // Writes only to the claimed index, then sends message code 10 to the handler
                    // given to loadThumbnails after each slot is filled.
                    thumbnails.set(i, bm);
                    handler.sendEmptyMessage(10);
                    loadFirstPassThumbs();
                } catch (Exception e) {
                    e.printStackTrace();
                    loadFirstPassThumbs();
                }
            }
        }).start();
    }

    /**
     * Mirrors loadFirstPassThumbs, but marks rightDone and checks the other two flags before
     * releasing the retriever.
     */
    private void loadSecondPassThumbs() {

        new Thread(new Runnable() {
            public void run() {
                int i = getBitmapIndex();
                if (i >= 10) {
                    rightDone = true;
                    if (retriever != null && leftDone && centerDone) {
                        try {
                            retriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        retriever = null;
                    }
                    return;
                }
                Bitmap frame = null;
                try {
                    // Same midpoint time as the first chain; indices come from the shared counter,
                    // so the chains fill different slots.
                    frame = retriever.getFrameAtTime((long) (i * frameIntervalMs + frameIntervalMs * 0.5) * 1000);
                    if (null != frame && currentClip.isFFRotation) {
                        if (currentClip.video_rotate != 0) {
                            frame = BitmapRotator.applyVideoRotation(currentClip.video_rotate, frame, true);
                        }
                    }
                    if (null != frame && currentClip.lastRotation != 0) {
                        frame = BitmapRotator.applyClipRotation(currentClip.lastRotation, frame, true);
                    }
                    if (frame == null) {
                        loadSecondPassThumbs();
                        return;
                    }
                    int width = frame.getWidth();
                    int height = frame.getHeight();
                    if (momentWidth >= width && momentHeight >= height) {
                        loadSecondPassThumbs();
                        return;
                    }
                    float scale = Math.max(((float) momentHeight) / ((float) height), ((float) momentWidth) / ((float) width));
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    Bitmap scaledBitmap = Bitmap.createBitmap(frame, 0, 0, width, height, matrix, true);
                    if (null != frame && !frame.isRecycled()) {
                        frame.recycle();
                    }
                    int startX = 0;
                    int startY = 0;
                    if (scaledBitmap.getWidth() != momentWidth) {
                        startX = (scaledBitmap.getWidth() - momentWidth) / 2;
                    } else {
                        startY = (scaledBitmap.getHeight() - momentHeight) / 2;
                    }
                    Bitmap bm = Bitmap.createBitmap(scaledBitmap, startX, startY, momentWidth, momentHeight);
                    if (null != scaledBitmap && !scaledBitmap.isRecycled()) {
                        scaledBitmap.recycle();
                    }
                    // Stores the frame and notifies the handler, then starts this chain's next
                    // step.
                    thumbnails.set(i, bm);
                    handler.sendEmptyMessage(10);
                    loadSecondPassThumbs();
                } catch (Exception e) {
                    e.printStackTrace();
                    loadSecondPassThumbs();
                }
            }
        }).start();
    }

    /**
     * Third chain, identical except that it marks centerDone and checks leftDone and rightDone.
     */
    private void loadThirdPassThumbs() {

        new Thread(new Runnable() {
            public void run() {
                int i = getBitmapIndex();
                if (i >= 10) {
                    centerDone = true;
                    if (retriever != null && leftDone && rightDone) {
                        try {
                            retriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        retriever = null;
                    }
                    return;
                }
                Bitmap frame = null;
                try {
                    // Samples the claimed slot's midpoint, in microseconds, from the shared
                    // retriever.
                    frame = retriever.getFrameAtTime((long) (i * frameIntervalMs + frameIntervalMs * 0.5) * 1000);
                    if (null != frame && currentClip.isFFRotation) {
                        if (currentClip.video_rotate != 0) {
                            frame = BitmapRotator.applyVideoRotation(currentClip.video_rotate, frame, true);
                        }
                    }
                    if (null != frame && currentClip.lastRotation != 0) {
                        frame = BitmapRotator.applyClipRotation(currentClip.lastRotation, frame, true);
                    }
                    if (frame == null) {
                        loadThirdPassThumbs();
                        return;
                    }
                    int width = frame.getWidth();
                    int height = frame.getHeight();
                    if (momentWidth >= width && momentHeight >= height) {
                        loadThirdPassThumbs();
                        return;
                    }
                    float scale = Math.max(((float) momentHeight) / ((float) height), ((float) momentWidth) / ((float) width));
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    Bitmap scaledBitmap = Bitmap.createBitmap(frame, 0, 0, width, height, matrix, true);
                    if (null != frame && !frame.isRecycled()) {
                        frame.recycle();
                    }
                    int startX = 0;
                    int startY = 0;
                    if (scaledBitmap.getWidth() != momentWidth) {
                        startX = (scaledBitmap.getWidth() - momentWidth) / 2;
                    } else {
                        startY = (scaledBitmap.getHeight() - momentHeight) / 2;
                    }
                    Bitmap bm = Bitmap.createBitmap(scaledBitmap, startX, startY, momentWidth, momentHeight);
                    if (null != scaledBitmap && !scaledBitmap.isRecycled()) {
                        scaledBitmap.recycle();
                    }
                    // Stores the cropped frame in its slot and sends code 10.
                    thumbnails.set(i, bm);
                    handler.sendEmptyMessage(10);
                    loadThirdPassThumbs();
                } catch (Exception e) {
                    e.printStackTrace();
                    loadThirdPassThumbs();
                }
            }
        }).start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps the parent from taking over the gesture; the block is lifted again on up
                // or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                touchDownX = event.getX();
                pressedHandle = getHandleAt(event.getX());
                if (Handle.LEFT == pressedHandle) {
                    // Grabbing a handle resets the playhead to 0 and re-applies the bound and the
                    // minimum-gap clamps before anything is reported.
                    progress = 0f;
                    activeIndex = 0;
                    if (leftHandlePos < leftBound) {
                        leftHandlePos = leftBound;
                    }
                    if (leftHandlePos >= rightHandlePos) {
                        leftHandlePos = rightHandlePos - minGap;
                    }
                } else if (Handle.RIGHT == pressedHandle) {
                    progress = 0f;
                    activeIndex = 1;
                    if (rightHandlePos > rightBound) {
                        rightHandlePos = rightBound;
                    }
                    if (rightHandlePos <= leftHandlePos) {
                        rightHandlePos = leftHandlePos + minGap;
                    }
                } else {
                    // A press away from both handles still sends onRangeChanged in trimming mode,
                    // with index -1.
                    activeIndex = -1;
                }
                invalidate();
                if (seekBarListener != null && trimming) {
                    seekBarListener.onRangeChanged(this, getMinValue(), getMaxValue(), activeIndex, event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedHandle != null) {
                    final float x = event.getX();
                    float gap = x - touchDownX;
                    // Moves smaller than 0.1 px only update the anchor and are consumed without a
                    // redraw or a callback.
                    if (Math.abs(gap) < minGap) {
                        touchDownX = x;
                        return true;
                    }
                    progress = 0f;
                    if (Handle.LEFT == pressedHandle) {
                        // Applies the change since the last event, then clamps. With the left
                        // handle at 100 and the right at 400, a +350 move gives 450, which is
                        // clamped to 399.9.
                        leftHandlePos += gap;
                        if (leftHandlePos < leftBound) {
                            leftHandlePos = leftBound;
                        }
                        if (leftHandlePos >= rightHandlePos) {
                            leftHandlePos = rightHandlePos - minGap;
                        }
                    } else if (Handle.RIGHT == pressedHandle) {
                        rightHandlePos += gap;
                        if (rightHandlePos > rightBound) {
                            rightHandlePos = rightBound;
                        }
                        if (rightHandlePos <= leftHandlePos) {
                            rightHandlePos = leftHandlePos + minGap;
                        }
                    }
                    invalidate();
                    touchDownX = x;
                    if (seekBarListener != null && trimming) {
                        seekBarListener.onRangeChanged(this, getMinValue(), getMaxValue(), activeIndex, event);
                    }
                }
                // Scrubbing: progress is the fraction of the way from the left handle to the right
                // one, so with 100, 500 and x = 300 it is 0.5. Touches outside the handles are
                // ignored.
                if (!trimming) {
                    final float x = event.getX();
                    if (x < leftHandlePos) {
                        return true;
                    } else if (x >= rightHandlePos) {
                        return true;
                    } else {
                        progress = (x - leftHandlePos) / (rightHandlePos - leftHandlePos);
                    }
                    invalidate();
                    if (seekBarListener != null) {
                        seekBarListener.onProgressChanged(this, progress);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the drag state. In trimming mode the final onRangeChanged carries index
                // -1, and in playhead mode onTrimFinished is sent instead.
                touchDownX = 0;
                pressedHandle = null;
                activeIndex = -1;
                invalidate();
                if (seekBarListener != null && trimming) {
                    seekBarListener.onRangeChanged(this, getMinValue(), getMaxValue(), activeIndex, event);
                }
                if (!trimming && seekBarListener != null) {
                    seekBarListener.onTrimFinished(this);
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Every event is consumed, including presses that miss both handles.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clears the canvas, then fills it with opaque dark grey; before the geometry exists
        // nothing else is drawn.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawARGB(255, 33, 33, 33);
        if (viewWidth == 0) {
            return;
        }

        paint.setColor(getResources().getColor(R.color.theme_bg_color));

        if (thumbnails != null) {
            for (int i = 0; i < thumbnails.size(); i++) {
                Bitmap bitmap = thumbnails.get(i);
                if (bitmap != null) {
                    // Slots are drawn side by side from leftBound, each momentWidth wide, at the
                    // top of the strip.
                    canvas.drawBitmap(bitmap, leftBound + momentWidth * i, contentTop + 0, null);
                }
            }
        }
        paint.setColor(bgColor);
        // The handle positions are used as they are, since both offsets are zero; the clamp keeps
        // the shading rects from inverting if they cross.
        float rectLeft = leftHandlePos + 0 * handleWidth;
        float rectRight = rightHandlePos - 0f * handleWidth;
        if (rectLeft > rectRight) {
            rectRight = rectLeft;
        }
        // Shades the strip outside the selection with bgColor, from each bound to the nearer
        // handle.
        canvas.drawRect(leftBound, contentTop + 0, rectLeft, bottomY, paint);
        canvas.drawRect(rectRight, contentTop + 0, rightBound, bottomY, paint);

        // The playhead shows only outside trimming mode while no handle is held. For example,
        // handles at 100 and 500 with progress 0.25 put it at x = 200.
        if (pressedHandle == null && !trimming) {
            float x = leftHandlePos + (rightHandlePos - leftHandlePos) * progress;
            axisRect.left = x;
            axisRect.right = x + axisWidth * displayMetrics.density;
            canvas.drawBitmap(musicAxisBitmap, null, axisRect, null);


            triangleRect.left = x - triangleWidth * displayMetrics.density / 2.0f + axisWidth * displayMetrics.density / 2.0f;
            triangleRect.right = x + triangleWidth * displayMetrics.density / 2.0f + axisWidth * displayMetrics.density / 2.0f;

            canvas.drawBitmap(triangleBitmap, null, triangleRect, null);

        }
        // Each border line spans from 0.5 px above to 1.5 px below its edge, so it is 2 px thick.
        if (trimming) {
            paint.setColor(lineColor);
            canvas.drawRect(rectLeft, contentTop - 0.5f, rectRight, contentTop + 0 + 1.5f, paint);
            canvas.drawRect(rectLeft, bottomY - 0.5f, rectRight, bottomY + 1.5f, paint);
            // Handles are offset outward by a third of the radius, and whichever is drawn later
            // sits on top. Near the left edge the right handle covers the left; elsewhere the left
            // covers the right, matching the hit-test order in getHandleAt.
            if (leftHandlePos <= viewWidth / 6.0f) {
                if (pressedHandle == Handle.LEFT) {
                    drawHandle(leftHandlePos - handleRadius / 3.0f, true, canvas, Handle.LEFT);
                    drawHandle(rightHandlePos + handleRadius / 3.0f, false, canvas, Handle.RIGHT);
                } else if (pressedHandle == Handle.RIGHT) {
                    drawHandle(leftHandlePos - handleRadius / 3.0f, false, canvas, Handle.LEFT);
                    drawHandle(rightHandlePos + handleRadius / 3.0f, true, canvas, Handle.RIGHT);
                } else {
                    drawHandle(leftHandlePos - handleRadius / 3.0f, false, canvas, Handle.LEFT);
                    drawHandle(rightHandlePos + handleRadius / 3.0f, false, canvas, Handle.RIGHT);
                }
            } else {
                if (pressedHandle == Handle.LEFT) {
                    drawHandle(rightHandlePos + handleRadius / 3.0f, false, canvas, Handle.RIGHT);
                    drawHandle(leftHandlePos - handleRadius / 3.0f, true, canvas, Handle.LEFT);
                } else if (pressedHandle == Handle.RIGHT) {
                    drawHandle(rightHandlePos + handleRadius / 3.0f, true, canvas, Handle.RIGHT);
                    drawHandle(leftHandlePos - handleRadius / 3.0f, false, canvas, Handle.LEFT);
                } else {
                    drawHandle(rightHandlePos + handleRadius / 3.0f, false, canvas, Handle.RIGHT);
                    drawHandle(leftHandlePos - handleRadius / 3.0f, false, canvas, Handle.LEFT);
                }
            }
        }
    }

    /**
     * Switches between trimming and playhead mode and redraws.
     */
    public void setTriming(boolean triming) {
        this.trimming = triming;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Not clamped here; a value outside 0 to 1 draws the playhead beyond the handles.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Inverse of the time mapping in setMinMaxValue, because leftBound equals padding: (216.8 -
     * 28) / 944 = 0.2. It needs viewWidth to be set.
     */
    public float getMinValue() {
        return (leftHandlePos - padding) / (viewWidth - padding * 2);
    }

    public float getMaxValue() {
        return (rightHandlePos - padding) / (viewWidth - padding * 2);
    }

    /**
     * Saves the handle positions in raw pixels under the keys MIN and MAX, next to the parent's
     * state under SUPER.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putFloat("MIN", leftHandlePos);
        bundle.putFloat("MAX", rightHandlePos);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        // The restored pixels stay only if onWindowFocusChanged later finds no clip and nonzero
        // values; a clip recomputes them from its times.
        Bundle bundle = (Bundle) parcelable;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        leftHandlePos = bundle.getFloat("MIN");
        rightHandlePos = bundle.getFloat("MAX");
    }

    /**
     * Stretches the chosen image to twice handleRadius wide, centred on x, and 1 px beyond the
     * strip above and below.
     */
    private void drawHandle(float x, boolean pressed, Canvas canvas, Handle whichHandle) {
        Bitmap handle;
        if (whichHandle == Handle.LEFT) {
            handle = pressed ? leftPressBitmap : leftBitmap;
        } else {
            handle = pressed ? rightPressBitmap : rightBitmap;
        }
        canvas.drawBitmap(handle, new Rect(0, 0, handle.getWidth(), handle.getHeight()), new RectF(x - handleRadius, contentTop + 0 - 1,
                x + handleRadius, bottomY + 1), null);
    }

    /**
     * Each hit area reaches 1.2 handle widths either side: with handleWidth 56, that is 67.2 px.
     * In the left sixth of the view, or at or past the right handle, the right handle is tested
     * first, and only for touches right of the left handle. This lets a right handle dragged down
     * onto the left one near the edge be grabbed again.
     */
    private Handle getHandleAt(float touchX) {
        float drawRange = handleWidth * 1.2f;
        if (!trimming) {
            return null;
        } else if (touchX <= viewWidth / 6.0f || touchX >= rightHandlePos) {
            if (touchX > leftHandlePos && touchX >= rightHandlePos - drawRange && touchX <= rightHandlePos + drawRange) {
                return Handle.RIGHT;
            }
            if (touchX >= leftHandlePos - drawRange && touchX <= leftHandlePos + drawRange) {
                return Handle.LEFT;
            }
        } else {
            if (touchX >= leftHandlePos - drawRange && touchX <= leftHandlePos + drawRange) {
                return Handle.LEFT;
            }
            if (touchX >= rightHandlePos - drawRange && touchX <= rightHandlePos + drawRange) {
                return Handle.RIGHT;
            }
        }
        return null;
    }

    /**
     * A null clip is ignored. The clip is stored first so onWindowFocusChanged can place the
     * handles later if the geometry is not ready yet; otherwise it uses the same time-to-pixel
     * mapping and redraws.
     */
    public void setMinMaxValue(MediaClip clip) {
        if (clip == null) return;
        this.clip = clip;
        if (viewWidth == 0) return;
        if (this.clip.startTime == 0) {
            leftHandlePos = leftBound;
        } else {
            leftHandlePos = (viewWidth - padding * 2) * (this.clip.startTime * 1f / this.clip.duration) + leftBound;
        }

        if (this.clip.endTime == 0) {
            rightHandlePos = rightBound;
        } else {
            rightHandlePos = (viewWidth - padding * 2) * (this.clip.endTime * 1f / this.clip.duration) + leftBound;
        }
        invalidate();
    }

    public void setSeekBarListener(SeekBarListener seekBarListener) {
        this.seekBarListener = seekBarListener;
    }


    /**
     * Identifies the handle being dragged; null in pressedHandle means none.
     */
    private enum Handle {
        LEFT, RIGHT
    }

    /**
     * Gets normalized handle positions during trimming drags, with index 0, 1 or -1 and the raw
     * event. In playhead mode it gets the playhead fraction on each move and onTrimFinished on
     * release.
     */
    public interface SeekBarListener {

        void onRangeChanged(TrimSeekBar seekBar, float minValue, float maxValue, int index, MotionEvent event);

        void onProgressChanged(TrimSeekBar seekBar, float progress);

        void onTrimFinished(TrimSeekBar seekBar);
    }


}
