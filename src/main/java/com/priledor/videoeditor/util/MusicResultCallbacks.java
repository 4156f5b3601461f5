package com.priledor.videoeditor.util;

import android.content.Intent;

/**
 * How the music lists hand a result to the music screen that hosts them.
 */
public class MusicResultCallbacks {

    public interface OnMusicResultListener {
        /** code 1: play an item; 2: an item was chosen; 3: the play window moved. */
        void onMusicResult(int musicFragment, int code, Intent data);
    }
}
