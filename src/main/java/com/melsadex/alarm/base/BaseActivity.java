/*
 * Base activity that runs a fixed startup sequence in onCreate. It sets the layout from
 * getLayoutId, binds ButterKnife, then calls the initViews, initListeners, initData and loadData
 * hooks in that order; it unbinds in onDestroy. It also gives subclasses a one-button message
 * dialog and a toast helper.
 */
package com.melsadex.alarm.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melsadex.alarm.R;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.join.mobile.live.widget.dialog.NormalDialog;

/**
 * 普通 MVC 的基类
 */
public abstract class BaseActivity extends FragmentActivity {

    private Unbinder unbinder;
    /**
     * Assigned only after initViews and initListeners have run, so those two hooks see null here
     * and should use this instead.
     */
    protected Activity activity;

    protected abstract int getLayoutId();

    protected void initData(Bundle savedInstanceState) {
    }

    protected void initViews() {
    }

    protected void initListeners() {
    }

    protected void loadData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before binding, because ButterKnife finds the annotated views in
        // the content view.
        setContentView(getLayoutId());
        // 绑定Butterknife
        unbinder = ButterKnife.bind(this);
        initViews();
        initListeners();
        activity = this;
        // 初始化数据
        initData(savedInstanceState);
        // 加载数据
        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Shows a dimmed dialog at 0.7 of the width, with no title, the message and one confirm
     * button. It is built with setCancelable(false), and the button's listener below dismisses it.
     */
    protected void showMessageDialog(String msg) {
        NormalDialog.DialogBuilder builder = new NormalDialog.DialogBuilder(this)
                .setDimAmount(0.2f).setWidthRatio(0.7f)
                .setTitleVisible(false).setTitleColor(getResources().getColor(R.color.black_light))
                .setContent(msg).setContentColor(getResources().getColor(R.color.black_light))
                .setSingleButton(true).setCancelable(false)
                .setMidButtonText(getResources().getString(R.string.sure));
        // the builder's listener is read at click time, so it can close the dialog built from it
        final NormalDialog dialog = builder.build();
        builder.setMidClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    public void showToast(String msg) {
        ToastUtils.show(BaseActivity.this, msg);
    }
}
