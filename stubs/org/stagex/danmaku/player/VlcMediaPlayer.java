package org.stagex.danmaku.player;

/**
 * Stand-in for the library's own player (the media player library can't be had): plays like every
 * stand-in player, see {@link AbsMediaPlayer}.
 */
public class VlcMediaPlayer extends AbsMediaPlayer {
}
