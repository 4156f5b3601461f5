package com.calretor.videoeditor.listener;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    @Test
    public void postReachesTheListenersOfItsTypeOnTheMainThreadUntilUnregistered() throws Exception {
        final List<String> received = new ArrayList<>();
        PlaybackEventListener listener = new PlaybackEventListener() {
            @Override
            public void onPlaybackEvent(PlaybackEvent event) {
                received.add(event.getType() + ":" + event.getData() + ":" + Thread.currentThread().getName());
            }
        };
        EventBus bus = EventBus.getInstance();
        bus.register(24, listener);
        String main = Thread.currentThread().getName();

        bus.post(24, "a");
        bus.post(25, "other type");
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().post(24, "b");
            }
        });
        worker.start();
        worker.join();
        assertEquals(1, received.size());
        ShadowLooper.idleMainLooper();
        bus.unregister(24, listener);
        bus.post(24, "c");

        assertEquals(List.of("24:a:" + main, "24:b:" + main), received);
    }
}
