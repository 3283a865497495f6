/*
 * Shows fixed help text as a TextPages page titled with TITLE; the newlines in the body put each
 * section on its own line.
 */
package com.melsadex.join.homed.mobile.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** How to use the app: one paragraph per tab. */
public class HelpUseFragment extends Fragment {
    static final String TITLE = "使用帮助";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return TextPages.page(getActivity(), TITLE, "首页：推荐、栏目与资讯。\n频道：按分类看直播，点节目单可回看。\n我的：收藏、观看记录、离线下载、家庭与设置。\n在播放页点“推送”可把节目推到电视上播放。");
    }
}
