/*
 * Drives TrimSeekBar with direct touch events on a 290 x 60 px layout and checks listener calls,
 * handle bounds, playhead scrubbing and drawn thumbnails. setUp's 2500..7500 ms of 10000 ms puts
 * the handles at fractions 0.25 and 0.75.
 */
package com.priledor.videoeditor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.xvideo.videoeditor.database.MediaClip;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrimSeekBarTest {
    private TrimSeekBar bar;
    private final List<String> calls = new ArrayList<>();
    // Density 1, display 320 px: handles 40 / 2.679 px wide, padding half of that; the view is
    // 30 px narrower than the display, so the right bound is the view's right padding.
    private final float padding = 40 / 2.679f / 2;
    /**
     * Track length between the two paddings: 290 - 2 * 7.47 ≈ 275.07 px.
     */
    private final float span = 290 - 2 * padding;

    @Before
    public void setUp() {
        bar = new TrimSeekBar(RuntimeEnvironment.getApplication());
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(bar);
        bar.layout(0, 0, 290, 60);
        bar.onWindowFocusChanged(true);
        // Each callback is logged as a string, values to three decimals, so a test can compare the
        // exact sequence.
        bar.setSeekBarListener(new TrimSeekBar.SeekBarListener() {
            public void onRangeChanged(TrimSeekBar seekBar, float min, float max, int index, MotionEvent event) {
                calls.add(String.format("range %.3f %.3f %d", min, max, index));
            }

            public void onProgressChanged(TrimSeekBar seekBar, float progress) {
                calls.add(String.format("progress %.3f", progress));
            }

            public void onTrimFinished(TrimSeekBar seekBar) {
                calls.add("finished");
            }
        });
        MediaClip clip = new MediaClip();
        clip.startTime = 2500;
        clip.endTime = 7500;
        clip.duration = 10000;
        bar.setMinMaxValue(clip);
    }

    private void touch(int action, float x) {
        bar.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 30, 0));
    }

    /**
     * Example: pos(0.25) = 7.47 + 275.07 * 0.25 ≈ 76.23 px.
     */
    private float pos(float fraction) {
        return padding + span * fraction;
    }

    @Test
    public void draggingTheLeftHandleMovesTheRangeStart() {
        touch(MotionEvent.ACTION_DOWN, pos(0.25f));
        touch(MotionEvent.ACTION_MOVE, pos(0.35f));
        touch(MotionEvent.ACTION_UP, pos(0.35f));
        // The down reports the unchanged range with handle index 0, the move the new start, and
        // the release index -1.
        assertEquals(List.of("range 0.250 0.750 0", "range 0.350 0.750 0", "range 0.350 0.750 -1"), calls);
    }

    @Test
    public void handlesStayInsideTheBarAndDoNotCross() {
        touch(MotionEvent.ACTION_DOWN, pos(0.25f));
        touch(MotionEvent.ACTION_MOVE, pos(0.95f));
        // Dragged past the right handle at 0.75, the start is expected to stop 0.1 px short of it:
        // 0.75 - 0.1 / 275.07 ≈ 0.74964.
        assertEquals(0.75f - 0.1f / span, bar.getMinValue(), 1e-5);
        touch(MotionEvent.ACTION_MOVE, pos(0.95f) - 600);
        // 600 px left is far beyond the left padding, so the start clamps to 0.
        assertEquals(0f, bar.getMinValue(), 1e-5);
        touch(MotionEvent.ACTION_UP, 0);
        // After release, a touch at 0.75 takes the right handle, and 600 px right clamps the end
        // at 1.
        touch(MotionEvent.ACTION_DOWN, pos(0.75f));
        touch(MotionEvent.ACTION_MOVE, pos(0.75f) + 600);
        assertEquals(1f, bar.getMaxValue(), 1e-5);
    }

    @Test
    public void outsideTrimmingAMoveScrubsThePlayheadBetweenTheHandles() {
        bar.setTriming(false);
        touch(MotionEvent.ACTION_DOWN, pos(0.5f));
        touch(MotionEvent.ACTION_MOVE, pos(0.5f));
        touch(MotionEvent.ACTION_MOVE, pos(0.1f));
        touch(MotionEvent.ACTION_UP, pos(0.1f));
        // Only one progress 0.5 is expected from the down and move at the same point; the move to
        // 0.1, left of the range start, reports nothing, and the release reports finished.
        assertEquals(List.of("progress 0.500", "finished"), calls);
    }

    @Test
    public void thumbnailsAreTheFramesAtTheMiddleOfEachTenth() throws Exception {
        String path = "/sdcard/clip.mp4";
        for (int i = 0; i < 10; i++) {
            Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(20 * i, 100, 200));
            // Frame i sits at (i * 1000 + 500) ms, given in microseconds (i = 3: 3 500 000); red
            // 20 * i tells the slots apart.
            ShadowMediaMetadataRetriever.addFrame(path, (i * 1000 + 500) * 1000L, frame);
        }
        CountDownLatch loaded = new CountDownLatch(9);
        // Overriding sendMessageAtTime counts each posted message down on the latch instead of
        // delivering it; the test waits for nine.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                loaded.countDown();
                return true;
            }
        };
        MediaClip clip = new MediaClip();
        bar.setMinMaxValue(clip); // start and end 0: the whole bar, nothing shaded
        bar.updateSource(path, clip);
        bar.loadThumbnails(10, handler);
        assertTrue(loaded.await(10, TimeUnit.SECONDS));

        Bitmap screen = Bitmap.createBitmap(290, 60, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(screen));
        // (320 - 30 - 14.93) / 10 ≈ 27.5, truncated to 27 px per slot.
        int slotWidth = (int) ((320 - 30 - 2 * padding) / 10);
        for (int i = 0; i < 10; i++) {
            // Centre of slot i, e.g. slot 0: round(7.47 + 13.5) = 21.
            int x = Math.round(padding + slotWidth * i + slotWidth / 2f);
            assertEquals("slot " + i, Color.rgb(20 * i, 100, 200), screen.getPixel(x, 30));
        }
    }
}
