// Stand-in for the player library's interface (the library is not served): the code names the
// type and calls none of its members.
package tv.danmaku.ijk.media.player;

/**
 * Empty here, unlike ijkplayer's interface, which declares the player's methods.
 */
public interface IMediaPlayer {
}
