/*
 * Shows the fixed agreement text as a TextPages page titled with TITLE. The body is one paragraph,
 * which the page's scroll view lets the user scroll when it is taller than the screen.
 */
package com.melsadex.join.homed.mobile.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** The service agreement and privacy terms. */
public class ServiceAgreeFragment extends Fragment {
    static final String TITLE = "服务协议及隐私条款";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return TextPages.page(getActivity(), TITLE, "本应用为机顶盒的手机伴侣。使用本应用即表示您同意：账号信息仅用于登录与家庭共享；观看记录、收藏与预约保存在运营商服务器，您可随时删除；我们不会向第三方提供您的个人信息。");
    }
}
