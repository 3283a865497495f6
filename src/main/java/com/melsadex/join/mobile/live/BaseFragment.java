/*
 * Gives fragments the same login check and login prompt as BaseActivity, built on the fragment's
 * own context and resources.
 */
package com.melsadex.join.mobile.live;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.mobile.live.widget.dialog.NormalDialog;
import com.melsadex.join.mobile.live.widget.dialog.DialogClickListener;

public class BaseFragment extends Fragment {
    /**
     * 检查用户是否已登录
     *
     * @return
     */
    protected boolean isLoggedIn() {
        // Reads the same AppConfig.loginState as BaseActivity, so fragments and activities agree;
        // only positive values count as logged in.
        return AppConfig.loginState > 0;
    }

    protected void showLoginDialog() {
        // Needs an attached fragment, because getContext and getResources depend on the host
        // activity, and getResources throws when the fragment is detached.
        new NormalDialog.DialogBuilder(getContext())
                .setDimAmount(0.2f)
                .setWidthRatio(0.8f)
                .setTitleVisible(false)
                .setTitleColor(getResources().getColor(R.color.black_light))
                .setContent("登录才能使用此功能，是否立即登录")
                .setContentColor(getResources().getColor(R.color.black_light))
                .setLeftButtonText("继续浏览")
                .setLeftButtonColor(getResources().getColor(R.color.color_blue))
                .setRightButtonText("立即登录")
                .setRightButtonColor(getResources().getColor(R.color.color_blue))
                .setClickListener(new DialogClickListener() {
                    @Override
                    public void onLeftClick(View view, Dialog dialog) {
                        dialog.dismiss();

                    }

                    @Override
                    public void onRightClick(View view, Dialog dialog) {
                        dialog.dismiss();
                        // getContext is read when the button is tapped, not when the dialog was
                        // built, so the current host is passed on.
                        BaseApplication.instance.onContextReady(getContext());
                    }


                })
                .build()
                .show();
    }
}
