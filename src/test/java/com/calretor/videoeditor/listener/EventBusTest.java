/*
 * Checks EventBus delivery. A listener registered for type 90 receives posts of that type on the
 * main thread, whether they are posted from the main thread or from a worker. It receives nothing
 * of other types and nothing after it is unregistered.
 */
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
                // Recording the thread name lets the final assertion check where each event ran.
                received.add(event.getType() + ":" + event.getData() + ":" + Thread.currentThread().getName());
            }
        };
        // types no screen listens for: screens built by earlier tests stay registered on the one bus
        EventBus bus = EventBus.getInstance();
        bus.register(90, listener);
        String main = Thread.currentThread().getName();

        // A post from the main thread is delivered at once, and type 91 reaches no listener here.
        bus.post(90, "a");
        bus.post(91, "other type");
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().post(90, "b");
            }
        });
        worker.start();
        // After join the worker's post is queued but not yet delivered, so only "a" has arrived.
        // Idling the main looper then runs "b" on the main thread.
        worker.join();
        assertEquals(1, received.size());
        ShadowLooper.idleMainLooper();
        bus.unregister(90, listener);
        // This post comes after unregistering and must not reach the listener.
        bus.post(90, "c");

        assertEquals(List.of("90:a:" + main, "90:b:" + main), received);
    }
}
