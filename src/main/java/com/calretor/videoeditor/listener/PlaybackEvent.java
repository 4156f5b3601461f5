package com.calretor.videoeditor.listener;

/**
 * An event sent through {@link EventBus}: its type (the number listeners register for) and the
 * object that came with it.
 */
public class PlaybackEvent {

    private final int type;
    private final Object data;

    public PlaybackEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
