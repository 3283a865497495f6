/*
 * Implements the Tencent IUiListener completion, cancel and error callbacks as no-ops, so a share
 * using it discards the result.
 */
package com.melsadex.join.homed.mobile.shareapi;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ主动分享的回调监听接口
 *
 */
public class QQShareListener implements IUiListener {

    private String listenerName = "QQShareUiListener";

    @Override
    public void onComplete(Object o) {
    }
    @Override
    public void onCancel() {
    }
    @Override
    public void onError(UiError uiError) {
    }
}
