package com.melsadex.join.mobile.live.widget.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * 功能描述:两个按钮的点击事件
 */
public interface DialogClickListener {
    /**
     * 左侧按钮的点击事件
     *
     * @param leftView 按钮对象
     * @param dialog  对话框
     */
    void onLeftClick(View leftView, Dialog dialog);

    /**
     * 右侧按钮的点击事件
     *
     * @param rightView 按钮对象
     * @param dialog   对话框
     */
    void onRightClick(View rightView, Dialog dialog);
}
