/*
 * Shows the given play items in a popup list, marks the one whose id equals currentMusicId, and
 * reports the id of the picked row to a listener. The adapter is built over the caller's list, and
 * the click handler reads ids from that same list by position. The listener is read at click time,
 * so setting it after construction but before the popup is shown is enough.
 */
package com.melsadex.mobile.music.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;

import java.util.List;

/**
 * The playlist at the bottom of the player: one row per track (name, and singer where known), the
 * playing one marked. Picking a row reports its music id and closes the popup.
 */
public class PlaylistPopup extends PopupWindow {

    public interface OnItemSelectedListener {
        void onItemSelected(String musicId);
    }

    private OnItemSelectedListener listener;

    public PlaylistPopup(Context context, final List<MusicPlayObject.MusicPlayItem> items, final String currentMusicId) {
        super(context);
        ListView list = new ListView(context);
        list.setBackgroundColor(Color.parseColor("#EE222222"));
        list.setAdapter(new ArrayAdapter<MusicPlayObject.MusicPlayItem>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the platform's simple text row and rewrites both its text and its colour,
                // so a recycled row never keeps the previous row's marking.
                TextView row = (TextView) super.getView(position, convertView, parent);
                MusicPlayObject.MusicPlayItem item = getItem(position);
                // A null id is never treated as playing, even when currentMusicId is null too.
                boolean playing = item.getId() != null && item.getId().equals(currentMusicId);
                // The singer is appended only when non-empty, giving e.g. "Song - Singer";
                // otherwise the row shows just the name.
                String singer = TextUtils.isEmpty(item.getSinger()) ? "" : " - " + item.getSinger();
                row.setText((playing ? "\u25B6 " : "") + item.getName() + singer);
                row.setTextColor(playing ? Color.parseColor("#4FC5C7") : Color.WHITE);
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes first and then reports; with no listener set, a pick only
                // closes the popup.
                dismiss();
                if (listener != null) {
                    listener.onItemSelected(items.get(position).getId());
                }
            }
        });
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight((int) AppConfig.dpToPx(320));
        // Focusable and outside-touchable together with a background drawable let a touch outside
        // the popup, or the back key, dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
