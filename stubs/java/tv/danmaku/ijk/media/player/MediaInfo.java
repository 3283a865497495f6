// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.MediaInfo: the callers only ask for it.
package tv.danmaku.ijk.media.player;

public class MediaInfo {
}
