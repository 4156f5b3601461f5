package org.stagex.danmaku.player;

/**
 * Stand-in for the library's own player for ARMv6 (the media player library can't be had): plays like every
 * stand-in player, see {@link AbsMediaPlayer}.
 */
public class VlcMediaPlayerv6 extends AbsMediaPlayer {
}
