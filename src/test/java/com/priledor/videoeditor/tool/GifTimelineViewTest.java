/*
 * Tests the timeline view for GIF stickers. The view is laid out 320 by 60 inside a FrameLayout,
 * with two stickers, 0 to 2000 ms with sort 0 and 500 to 3000 ms with sort 1, and a timelineWidth
 * of 500. The listener writes each callback into calls as a string, so each test compares the
 * exact sequence. Touches go straight to onTouchEvent.
 */
package com.priledor.videoeditor.tool;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.MediaDatabase;

@RunWith(RobolectricTestRunner.class)
public class GifTimelineViewTest {
    private GifTimelineView view;
    private final List<String> calls = new ArrayList<>();
    private FxStickerEntity first;
    private FxStickerEntity second;

    /**
     * Times are in ms. sort tells the two stickers apart in the focus messages.
     */
    private static FxStickerEntity sticker(int start, int end, int sort) {
        FxStickerEntity sticker = new FxStickerEntity();
        sticker.gVideoStartTime = start;
        sticker.gVideoEndTime = end;
        sticker.sort = sort;
        return sticker;
    }

    @Before
    public void setUp() {
        // Density 1: 50 px per second, playhead at x 160 of a 320 px view, timeline 10 s.
        view = new GifTimelineView(RuntimeEnvironment.getApplication());
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(view);
        view.layout(0, 0, 320, 60);
        view.mediaDatabase = new MediaDatabase(null, null);
        first = sticker(0, 2000, 0);
        second = sticker(500, 3000, 1);
        view.mediaDatabase.getGifStickerList().add(first);
        view.mediaDatabase.getGifStickerList().add(second);
        // 500 px at 50 px per second gives the 10 s timeline.
        view.timelineWidth = 500;
        view.setOnTimelineListener(new GifTimelineView.TimelineListener() {
            public void onSeekRequested(int time) {
                calls.add("seek " + time);
            }

            public void onStickerFocused(FxStickerEntity sticker) {
                calls.add("focus " + (sticker == null ? null : sticker.sort));
            }

            public void onStickerTrimmed(int frameType, FxStickerEntity sticker) {
                calls.add("trim " + frameType + " " + sticker.gVideoStartTime + "-" + sticker.gVideoEndTime);
            }

            public void onPositionChanged(boolean dragging, float position) {
                calls.add("position " + position);
            }

            public void onStickerDragged(int frameType, FxStickerEntity sticker) {
                calls.add("dragged " + frameType);
            }

            public void onTimelineBound(GifTimelineView timelineView) {
            }
        });
    }

    private void touch(int action, float x) {
        // y 30 is the middle of the 60 px height. Down time, event time and meta state are all 0.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 30, 0));
    }

    @Test
    public void scrollingSeeksAndFocusesTheTopStickerUnderThePlayhead() {
        touch(MotionEvent.ACTION_DOWN, 200);
        // Moving 50 px left scrolls 1 s forward, so 1000 ms. Both stickers cover 1000, and focus
        // goes to the one with sort 1. On up, the position is reported as 1.0.
        touch(MotionEvent.ACTION_MOVE, 150);
        touch(MotionEvent.ACTION_UP, 150);
        assertEquals(List.of("seek 1000", "focus 1", "position 1.0"), calls);
        assertEquals(1000, view.getTimeline());
    }

    @Test
    public void scrollingStopsAtBothEndsOfTheTimeline() {
        touch(MotionEvent.ACTION_DOWN, 200);
        // Moving right scrolls back before 0, so the timeline stops at 0. There only the first
        // sticker covers the playhead, because the second starts at 500.
        touch(MotionEvent.ACTION_MOVE, 300);
        assertEquals(0, view.getTimeline());
        // Moving far left passes 10 s, so the timeline stops at 10000, where no sticker lies, and
        // focus is reported as null.
        touch(MotionEvent.ACTION_MOVE, -400);
        assertEquals(10000, view.getTimeline());
        assertEquals(List.of("seek 0", "focus 0", "seek 10000", "focus null"), calls);
    }

    @Test
    public void draggingTheEndThumbTrimsTheFocusedSticker() {
        // Setting the focused sticker directly reports nothing to the listener. With the timeline
        // at 0, its 2000 ms span is 100 px.
        view.setCurStickerEntity(first);
        // The sticker spans x 160..260 on screen.
        touch(MotionEvent.ACTION_DOWN, 255);
        // 10 px to the right adds 200 ms to the end, giving 2200. The end thumb is frame type 1,
        // and the drag is reported on up while the timeline stays at 0.
        touch(MotionEvent.ACTION_MOVE, 265);
        touch(MotionEvent.ACTION_UP, 265);
        assertEquals(List.of("trim 1 0-2200", "dragged 1"), calls);
        assertEquals(0, view.getTimeline());
    }

    @Test
    public void trimmingKeepsTheShortestDurationAndTheTimelineStart() {
        view.setCurStickerEntity(first);
        // x 158 lies by the start edge at 160, so the start thumb is taken.
        touch(MotionEvent.ACTION_DOWN, 158);
        // 100 px would move the start 2000 ms onto the end. It stops at 1500, which keeps the
        // sticker at least 500 ms long.
        touch(MotionEvent.ACTION_MOVE, 258);
        assertEquals(1500, first.gVideoStartTime);
        // 100 px left of the touch-down point would be -2000 ms, and the start is held at 0.
        touch(MotionEvent.ACTION_MOVE, 58);
        assertEquals(0, first.gVideoStartTime);
    }

    @Test
    public void draggingAThumbAtTheScreenEdgeScrollsTheTimeline() {
        view.setCurStickerEntity(first);
        touch(MotionEvent.ACTION_DOWN, 255);
        // x 295 is 25 px into the 50 px edge zone: half of the 10 px step is added.
        touch(MotionEvent.ACTION_MOVE, 295);
        assertEquals(100, view.getTimeline());
        assertEquals(List.of("trim 1 0-2900"), calls);
    }
}
