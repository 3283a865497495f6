package com.melsadex.alarm.presenter.contract;

import com.melsadex.alarm.base.MvpView;

/**
 * The alarm login screen: manager login by account and password, resident login by SMS code.
 */
public interface LoginContract {

    interface View extends MvpView {
        void onLoginResult(boolean success);

        /** The SMS code request was answered; code is the code the server sent, or null. */
        void onSmsCodeResult(boolean success, String code);
    }
}
