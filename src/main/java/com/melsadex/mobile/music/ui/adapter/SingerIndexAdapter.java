/*
 * Adapter for a singer list already ordered by sort letter: each row holds a header and a name,
 * and the header appears only on the first row of its letter; getPositionForSection finds that
 * first row for a letter.
 */
package com.melsadex.mobile.music.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.mobile.music.data.SingerInfo2;

import java.util.List;

/**
 * The rows of the singer index: each singer's name, with a letter header over the first singer of
 * each group ("热" first, then A to Z as the list is ordered).
 */
public class SingerIndexAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held as given, not copied, so its order alone decides where the groups and headers fall.
     */
    private final List<SingerInfo2> singers;

    public SingerIndexAdapter(Context context, List<SingerInfo2> singers) {
        this.context = context;
        this.singers = singers;
    }

    @Override
    public int getCount() {
        return singers.size();
    }

    @Override
    public Object getItem(int position) {
        return singers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids change whenever the list changes.
        return position;
    }

    /** The index of the first singer whose group is that letter, or -1. */
    public int getPositionForSection(int letter) {
        // Linear scan comparing only the first character of each sort letter, so it relies on rows
        // of one letter being adjacent: for letters H, H, K, section K gives 2.
        for (int i = 0; i < singers.size(); i++) {
            if (singers.get(i).getSortLetters().charAt(0) == letter) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row;
        // A new Row stores itself as the layout's tag, so a recycled view hands back its Row
        // without any findViewById.
        if (convertView == null) {
            row = new Row(context);
            convertView = row.layout;
        } else {
            row = (Row) convertView.getTag();
        }
        SingerInfo2 singer = singers.get(position);
        String letter = singer.getSortLetters();
        row.letter.setText(letter);
        // For sort letters A, A, B, rows 0 and 2 show a header and row 1 hides it; GONE, not
        // INVISIBLE, so a hidden header takes no space.
        row.letter.setVisibility(getPositionForSection(letter.charAt(0)) == position ? View.VISIBLE : View.GONE);
        row.name.setText(singer.getName());
        return convertView;
    }

    private static class Row {
        final LinearLayout layout;
        final TextView letter;
        final TextView name;

        Row(Context context) {
            // Padding is 12 dp on the sides; the header uses a quarter of that vertically, which
            // makes it a thin band above the name.
            int pad = (int) AppConfig.dpToPx(12);
            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            letter = new TextView(context);
            letter.setBackgroundColor(Color.parseColor("#EEEEEE"));
            letter.setPadding(pad, pad / 4, pad, pad / 4);
            name = new TextView(context);
            name.setPadding(pad, pad, pad, pad);
            name.setTextSize(16);
            layout.addView(letter);
            layout.addView(name);
            layout.setTag(this);
        }
    }
}
