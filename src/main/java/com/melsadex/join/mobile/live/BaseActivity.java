/*
 * Base for the module's activities. onCreate picks one theme before any layout is built and
 * registers the activity with the shared EventManager, and onDestroy undoes that registration.
 * Subclasses also get a login check that reads AppConfig.loginState. Three helpers either close
 * the activity or prompt the user: a one-button dialog that finishes the activity when tapped, a
 * toast followed by a delayed finish, and a two-button login prompt whose right button hands this
 * activity to BaseApplication.instance.onContextReady.
 */
package com.melsadex.join.mobile.live;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.melsadex.android.event.EventManager;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.util.ActivityLauncher;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.join.mobile.live.widget.dialog.NormalDialog;
import com.melsadex.join.mobile.live.widget.dialog.DialogClickListener;

/**
 * Activity基类
 */

public class BaseActivity extends FragmentActivity {

    /**
     * Kept in a field so the button listener created inside showDialogAndFinish can reach and
     * dismiss the dialog it belongs to; each call replaces the previous reference.
     */
    NormalDialog messageDialog;
    /**
     * Created while the activity is constructed, normally on the main thread, so the delayed
     * finish posted by showToastAndFinish runs on that thread's looper.
     */
    private Handler handler = new Handler();

    /**
     * 根据配置设置主题，并注册到事件管理。
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen right after super.onCreate and before a subclass inflates its
        // layout; a theme applied after inflation would not restyle views that are already built.
        super.onCreate(savedInstanceState);


        // The tablet theme is used only when both the device check and the config flag are true.
        // Otherwise currentTheme values 1 to 13 map to AppTheme1 to AppTheme13, so 7 gives
        // AppTheme7. Any other value, such as 0 or 14, falls back to AppTheme.
        if (ActivityLauncher.isTablet() && AppConfig.isTablet) {
            setTheme(R.style.AppTheme14);
        } else {
            switch (AppConfig.currentTheme) {
                case 1:
                    setTheme(R.style.AppTheme1);
                    break;
                case 2:
                    setTheme(R.style.AppTheme2);
                    break;
                case 3:
                    setTheme(R.style.AppTheme3);
                    break;
                case 4:
                    setTheme(R.style.AppTheme4);
                    break;
                case 5:
                    setTheme(R.style.AppTheme5);
                    break;
                case 6:
                    setTheme(R.style.AppTheme6);
                    break;

                case 7:
                    setTheme(R.style.AppTheme7);
                    break;
                case 8:
                    setTheme(R.style.AppTheme8);
                    break;
                case 9:
                    setTheme(R.style.AppTheme9);
                    break;
                case 10:
                    setTheme(R.style.AppTheme10);
                    break;
                case 11:
                    setTheme(R.style.AppTheme11);
                    break;
                case 12:
                    setTheme(R.style.AppTheme12);
                    break;
                case 13:
                    setTheme(R.style.AppTheme13);
                    break;
                default:
                    setTheme(R.style.AppTheme);
                    break;
            }

        }

        // Pairs with the unregister in onDestroy. A subclass that overrides either method must
        // call super, or the singleton keeps a registration that is never removed.
        EventManager.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, while the activity is still intact, mirroring the
        // register call made after super.onCreate.
        EventManager.getInstance().unregister(this);
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 检查用户是否已登录
     *
     * @return
     */
    protected boolean isLoggedIn() {
        // Any positive loginState counts as logged in; zero or a negative value means not logged
        // in.
        return AppConfig.loginState > 0;
    }

    /**
     * 展示消息提示框，并关闭页面
     * @param validateMsg
     */
    protected void showDialogAndFinish(String validateMsg) {

        // The dialog cannot be cancelled, so its only exit is the single middle button, which both
        // dismisses the dialog and finishes the activity.
        messageDialog = new NormalDialog.DialogBuilder(this)
                .setDimAmount(0.2f)
                .setWidthRatio(0.65f)
                .setTitleVisible(false)
                .setTitleColor(getResources().getColor(R.color.black_light))
                .setContent(validateMsg)
                .setContentColor(getResources().getColor(R.color.black_light))
                .setSingleButton(true)
                .setCancelable(false)
                .setMidButtonText(getResources().getString(R.string.sure))
                .setMidClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();
                        finish();
                    }
                })
                .build();
        messageDialog.show();
    }

    /**
     * Shows the message and then finishes 1500 ms later through handler, so the toast is posted
     * before the activity closes.
     */
    protected void showToastAndFinish(String msg) {
        ToastUtils.show(BaseActivity.this, msg);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);
    }

    /**
     * The left button only closes the prompt. The right button, labelled for immediate login,
     * closes it and passes this activity to BaseApplication.instance.onContextReady.
     */
    protected void showLoginDialog() {
        new NormalDialog.DialogBuilder(this)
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
                        BaseApplication.instance.onContextReady(BaseActivity.this);
                    }


                })
                .build()
                .show();
    }

}
