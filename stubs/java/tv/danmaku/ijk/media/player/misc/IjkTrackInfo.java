// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.misc.IjkTrackInfo (customised build, whose
// stream metadata is public).
package tv.danmaku.ijk.media.player.misc;

import tv.danmaku.ijk.media.player.IjkMediaMeta;

public class IjkTrackInfo {
    public IjkMediaMeta.IjkStreamMeta mStreamMeta;
}
