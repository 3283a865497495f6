package com.melsadex.join.mobile.live.widget.dialog;

import android.widget.Button;

/**
 * 功能描述:对话框选项点击事件
 */
public interface DialogItemListener {
    /**
     * 选项点击事件
     *
     * @param item  点中的按钮
     * @param index 子项索引
     */
    void onItemClick(Button item, int index);
}
