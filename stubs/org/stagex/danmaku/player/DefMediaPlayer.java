package org.stagex.danmaku.player;

/**
 * Stand-in for the system media player (the media player library can't be had): plays like every
 * stand-in player, see {@link AbsMediaPlayer}.
 */
public class DefMediaPlayer extends AbsMediaPlayer {
}
