package com.calretor.videoeditor.listener;

/**
 * Receives the {@link EventBus} events of the types it was registered for.
 */
public interface PlaybackEventListener {

    void onPlaybackEvent(PlaybackEvent event);
}
