package com.melsadex.join.homed.mobile.widget.MP3player;

import com.melsadex.join.homed.entity.AlbumDetail;
import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.entity.HistoryListObject;
import com.melsadex.join.homed.entity.MusicDetail;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.SearchListObject;

import java.io.Serializable;

/**
 * The music player's playlist types.
 */
public class MusicPlayObject {

    /**
     * One track of the playlist, taken from whichever list the user picked it in: its music id, its
     * name and, where the list carries it, the singer.
     */
    public static class MusicPlayItem implements Serializable {
        private final String id;
        private final String name;
        private final String singer;

        public MusicPlayItem(ProgramListObject.ProgramListItem item) {
            this(item.getId(), item.getName(), null);
        }

        public MusicPlayItem(RecommendData.RecommendInfo item) {
            this(item.getId(), item.getName(), null);
        }

        public MusicPlayItem(FavoriteListObject.FavoriteListItem item) {
            this(item.getId(), item.getName(), null);
        }

        public MusicPlayItem(HistoryListObject.HistoryListItem item) {
            this(item.getId(), item.getName(), null);
        }

        public MusicPlayItem(AlbumDetail.MusicInfo_Album item) {
            this(item.getMusic_id(), item.getMusic_name(), item.getSinger_name());
        }

        public MusicPlayItem(SearchListObject.SearchProgItem item) {
            this(item.getId(), item.getName(), item.getSinger_name());
        }

        public MusicPlayItem(MusicDetail detail, String musicId) {
            this(musicId, detail.getMusic_name(), detail.getSinger_name());
        }

        private MusicPlayItem(String id, String name, String singer) {
            this.id = id;
            this.name = name;
            this.singer = singer;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /** The singer, or null when the list it came from does not name one. */
        public String getSinger() {
            return singer;
        }
    }
}
