package com.melsadex.join.homed.mobile.account;

import android.content.Intent;
import android.os.Bundle;

import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.log.AutoLoginHandler;

/**
 * Phone verification of an account whose login asked for it: after the SMS check it logs in with
 * the account's user name and password and opens the main screen.
 */
public class PhoneBindFragment2 extends SmsVerifyFragment {

    public static PhoneBindFragment2 newInstance(String username, String password) {
        PhoneBindFragment2 fragment = new PhoneBindFragment2();
        Bundle args = new Bundle();
        args.putString("username", username);
        args.putString("password", password);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    String username() {
        return getArguments().getString("username");
    }

    @Override
    void onVerified(String phone) {
        new AutoLoginHandler(new AutoLoginHandler.LoginCallback() {
            @Override
            public void onLoginResult(int state, String username, String password) {
                if (state == 3 && getActivity() != null) {
                    startActivity(new Intent(getActivity(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    getActivity().finish();
                }
            }
        }).login(username(), getArguments().getString("password"));
    }
}
