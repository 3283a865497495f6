/*
 * Shows the music player's current playlist as one text row per song and opens the player on the
 * tapped song's id; the list is rebuilt in onResume, so returning to the screen shows the playlist
 * as it is then.
 */
package com.melsadex.mobile.music.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.mobile.music.MusicPlayerManager;
import com.melsadex.mobile.music.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The "歌单" screen (opened by class name from the home page's categories): the songs of the player's
 * playlist; tapping one plays it in the music player.
 */
public class SongListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);
        TextView back = (TextView) findViewById(R.id.title_back);
        // The back control is an icon-font glyph, so it must be styled before it shows correctly.
        ViewStyler.applyIconFont(back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the screen the same way as the system back key.
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.title_text)).setText("歌单");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A copy, so the click handler reads the same songs, in the same order, as the rows built
        // from it, even if the playlist changes while the screen is shown.
        final List<MusicPlayObject.MusicPlayItem> songs = new ArrayList<>(MusicPlayerManager.getInstance().getPlaylist());
        List<String> names = new ArrayList<>();
        for (MusicPlayObject.MusicPlayItem song : songs) {
            // Rows read "name - singer"; when the singer is null, only the name is shown.
            names.add(song.getSinger() == null ? song.getName() : song.getName() + " - " + song.getSinger());
        }
        ListView list = (ListView) findViewById(R.id.listview);
        // With an empty playlist, the song_list_empty view is shown instead of the rows.
        list.setEmptyView(findViewById(R.id.song_list_empty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SongListActivity.this, MusicPlayerActivity.class);
                // The player receives the song's id under the "musicid" extra; position indexes
                // the copied list, which matches the adapter rows one to one.
                intent.putExtra("musicid", songs.get(position).getId());
                startActivity(intent);
            }
        });
    }
}
