/*
 * Fills the singer-profile page from a SingerInfo passed in the arguments under "singer". initData
 * reads it during createView, and loadData copies the name, the introduction and, when present,
 * the icon into the views found there. loadData therefore needs createView to have run first.
 */
package com.melsadex.mobile.music.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.android.net.imgcache.ImageLoader;

import com.melsadex.mobile.music.R;
import com.melsadex.mobile.music.base.BaseHomePageFragment;
import com.melsadex.mobile.music.data.SingerInfo;

/**
 * The "歌手资料" page of the singer screen: the singer's picture, name and profile, from the argument
 * "singer" (the media/singer/get_info reply).
 */
public class SingerInfoFragment extends BaseHomePageFragment {
    private ImageView iconView;
    private TextView nameView;
    private TextView profileView;
    private SingerInfo singer;

    @Override
    protected View createView(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.fragment_singer_info, null);
        iconView = (ImageView) root.findViewById(R.id.singer_info_icon);
        nameView = (TextView) root.findViewById(R.id.singer_info_name);
        profileView = (TextView) root.findViewById(R.id.singer_info_profile);
        initViews();
        initListeners();
        initData();
        return root;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {
        // Missing arguments or a missing key leave singer null, which turns loadData into a no-op.
        singer = getArguments() == null ? null : (SingerInfo) getArguments().getSerializable("singer");
    }

    @Override
    public void loadData() {
        if (singer == null) {
            return;
        }
        nameView.setText(singer.getSingerName());
        profileView.setText(singer.getIntroduction());
        // The icon comes from the nested info object, which may be null; the name and the
        // introduction are set either way.
        if (singer.getInfo() != null) {
            ImageLoader.getInstance(context).displayImage(singer.getInfo().getSingerIcon(), iconView);
        }
    }
}
