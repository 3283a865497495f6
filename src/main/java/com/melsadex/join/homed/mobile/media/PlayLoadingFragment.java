/*
 * Builds its view in code without a layout: a centred vertical column holding a progress spinner
 * above a loading message. It keeps no state and makes no calls.
 */
package com.melsadex.join.homed.mobile.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The "loading" page over the player while the stream starts. */
public class PlayLoadingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout column = new LinearLayout(getActivity());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        column.addView(new ProgressBar(getActivity()));
        TextView text = new TextView(getActivity());
        text.setText("正在加载…");
        column.addView(text);
        return column;
    }
}
