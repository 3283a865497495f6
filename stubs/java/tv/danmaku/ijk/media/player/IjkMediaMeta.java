// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaMeta (customised build): the stream
// metadata a track carries; the callers read its transport-stream pid.
package tv.danmaku.ijk.media.player;

public class IjkMediaMeta {
    public static class IjkStreamMeta {
        public int pid;
    }
}
