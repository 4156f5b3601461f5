/*
 * Shows an 800 x 400 bitmap in a 400 x 400 ZoomImageView and checks the crop saveCurrentMediaClip
 * writes into the clip after pans, a double tap, a quarter turn and reopening.
 */
package com.priledor.videoeditor.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xvideo.videoeditor.database.MediaClip;

@RunWith(RobolectricTestRunner.class)
public class ZoomImageViewTest {
    private MediaClip clip;

    @Before
    public void setUp() {
        clip = new MediaClip();
        clip.video_w_real = 800;
        clip.video_h_real = 400;
    }

    /**
     * A square 400 px view showing an 800 x 400 image: it fills the height, centred, so 200 px
     * stick out on each side.
     */
    private ZoomImageView show(MediaClip clip) {
        ZoomImageView view = new ZoomImageView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 400, 400);
        view.setMediaClip(clip);
        view.setClipSize(400, 400);
        view.setImageBitmap(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888));
        view.setIsZommTouch(true);
        return view;
    }

    private long time = 0;

    /**
     * One finger down at xs[0], moved through the rest; each gesture starts a second after the
     * last one.
     */
    private void drag(ZoomImageView view, float... xs) {
        time += 1000;
        view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, xs[0], 200, 0));
        for (int i = 1; i < xs.length; i++) {
            view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, xs[i], 200, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, xs[xs.length - 1], 200, 0));
    }

    private static String crop(MediaClip clip) {
        return clip.topleftXLoc + "," + clip.topleftYLoc + " " + clip.adjustWidth + "x" + clip.adjustHeight
                + " rotation " + clip.rotation + " last " + clip.lastRotation;
    }

    @Test
    public void panningChoosesTheCropSavedIntoTheClip() {
        ZoomImageView view = show(clip);
        // Centred, the 200 px left overhang gives a crop starting at x 200.
        assertEquals("200,0 400x400 rotation 360 last 0", crop(view.saveCurrentMediaClip(clip, false)));
        // A 100 px drag right shifts the crop 100 px left: x 100.
        drag(view, 200, 300);
        assertEquals("100,0 400x400 rotation 360 last 0", crop(view.saveCurrentMediaClip(clip, false)));
    }

    @Test
    public void aPanThatWouldUncoverTheViewIsRefusedAndADoubleTapRecentres() {
        ZoomImageView view = show(clip);
        // Past the first 100 px, 150 more would pull the left edge from -100 to +50, and the
        // second drag would leave the right edge at 300; each is refused whole, not clamped, so x
        // stays 100.
        drag(view, 200, 300, 450);
        drag(view, 200, -200);
        assertEquals("100,0 400x400 rotation 360 last 0", crop(view.saveCurrentMediaClip(clip, false)));
        // Pulled back 800 ms so this tap comes 200 ms after the last gesture, a double tap, which
        // is expected to recentre to x 200.
        time -= 800;
        drag(view, 200);
        assertEquals("200,0 400x400 rotation 360 last 0", crop(view.saveCurrentMediaClip(clip, false)));
    }

    @Test
    public void aQuarterTurnSwapsTheCropAxes() {
        ZoomImageView view = show(clip);
        view.rotateImage();
        // Turned a quarter, the image stands 400 wide and 800 tall, so the 200 px overhang moves
        // to y.
        assertEquals("0,200 400x400 rotation 270 last 90", crop(view.saveCurrentMediaClip(clip, false)));
    }

    @Test
    public void anEditedClipReopensWithItsSavedCrop() {
        ZoomImageView view = show(clip);
        drag(view, 200, 300);
        view.saveCurrentMediaClip(clip, false);
        // A fresh view given the saved clip is expected to start at its crop, x 100.
        ZoomImageView reopened = show(clip);
        assertEquals("100,0 400x400 rotation 360 last 0", crop(reopened.saveCurrentMediaClip(clip, false)));
    }
}
