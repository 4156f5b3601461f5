/*
 * Tests the custom seek bar: 480 px wide, max 120 and touchable, with a listener that records
 * start, progress and stop as strings. Values are x divided by width times max, so 4 px make one
 * unit.
 */
package com.priledor.videoeditor.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MSeekbarNewTest {
    private MSeekbarNew bar;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        bar = new MSeekbarNew(RuntimeEnvironment.getApplication(), null);
        bar.layout(0, 0, 480, 40);
        // onMeasure takes the width of the last layout.
        bar.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.setMax(120);
        bar.setTouchable(true);
        bar.setmOnSeekBarChangeListener(new MSeekbarNew.SeekBarListener() {
            public void onProgressChanged(float p) {
                calls.add("progress " + p);
            }

            public void onStartTrackingTouch(float p) {
                calls.add("start " + p);
            }

            public void onStopTrackingTouch(float p) {
                calls.add("stop " + p);
            }
        });
    }

    private boolean touch(int action, float x) {
        return bar.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 20, 0));
    }

    @Test
    public void dragReportsValuesInMaxUnits() {
        // x 120 is 120 / 4 = 30 at the start, and x 240 is 60.
        touch(MotionEvent.ACTION_DOWN, 120);
        touch(MotionEvent.ACTION_MOVE, 240);
        touch(MotionEvent.ACTION_UP, 240);
        assertEquals(List.of("start 30.0", "progress 60.0", "stop 60.0"), calls);
    }

    @Test
    public void dragIsClampedToTheBarAndTinyMovesAreNotReported() {
        touch(MotionEvent.ACTION_DOWN, 100);
        // A move of 0.05 px is 0.0125 of a unit and is not reported. x -30 is held at 0.
        touch(MotionEvent.ACTION_MOVE, 100.05f);
        touch(MotionEvent.ACTION_MOVE, -30);
        // Past the end the thumb stops half a thumb beyond the bar and reports the value at
        // width - 1.
        touch(MotionEvent.ACTION_MOVE, 900);
        touch(MotionEvent.ACTION_UP, 900);
        assertEquals(List.of("start 25.0", "progress 0.0", "progress 119.75", "stop 119.75"), calls);
    }

    @Test
    public void setProgressMovesTheThumbExceptWhileDragging() {
        // Progress 30 at 4 px per unit puts the thumb at x 120.
        bar.setProgress(30);
        assertEquals(120, bar.touchX, 0.001);
        touch(MotionEvent.ACTION_DOWN, 200);
        touch(MotionEvent.ACTION_MOVE, 300);
        // While the finger is down, setProgress leaves the thumb where the move put it.
        bar.setProgress(90);
        assertEquals(300, bar.touchX, 0.001);
    }

    @Test
    public void untouchableBarLetsTouchesPass() {
        bar.setTouchable(false);
        // A false return lets the touch go on to the views underneath, and no callback is made.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 120));
        assertEquals(List.of(), calls);
    }
}
