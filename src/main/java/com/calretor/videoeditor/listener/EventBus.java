package com.calretor.videoeditor.listener;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's event bus: screens register a listener for event types (numbers) and any part of the
 * app posts an event of a type with an object. Listeners are called on the main thread, because
 * they update views; a post from another thread is handed to the main thread.
 */
public class EventBus {

    private static final EventBus instance = new EventBus();

    private final Map<Integer, List<PlaybackEventListener>> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getInstance() {
        return instance;
    }

    public synchronized void register(int type, PlaybackEventListener listener) {
        List<PlaybackEventListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        list.add(listener);
    }

    public synchronized void unregister(int type, PlaybackEventListener listener) {
        List<PlaybackEventListener> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void post(int type, Object data) {
        final PlaybackEvent event = new PlaybackEvent(type, data);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    private void deliver(PlaybackEvent event) {
        List<PlaybackEventListener> copy;
        synchronized (this) {
            List<PlaybackEventListener> list = listeners.get(event.getType());
            if (list == null) {
                return;
            }
            copy = new ArrayList<>(list);
        }
        for (PlaybackEventListener listener : copy) {
            listener.onPlaybackEvent(event);
        }
    }
}
