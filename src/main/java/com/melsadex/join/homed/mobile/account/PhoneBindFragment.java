/*
 * Supplies the SMS form with the logged-in user's name. Once the code checks out, it sends one
 * adjust_info request that either sets the account's phone to the verified number or clears it.
 * The "bind" argument stored by newInstance picks between the two.
 */
package com.melsadex.join.homed.mobile.account;

import android.os.Bundle;

import com.melsadex.join.homed.AppConfig;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

/**
 * Binds a phone number to the logged-in account after an SMS check, or (isBind false) unbinds
 * the bound number "number" after the same check.
 */
public class PhoneBindFragment extends SmsVerifyFragment {

    public static PhoneBindFragment newInstance(boolean isBind, String number) {
        PhoneBindFragment fragment = new PhoneBindFragment();
        Bundle args = new Bundle();
        args.putBoolean("bind", isBind);
        args.putString("number", number);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    String username() {
        return AppConfig.username;
    }

    @Override
    void onVerified(final String phone) {
        final boolean bind = getArguments().getBoolean("bind");
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        // Unbinding sends an empty string in place of the verified number.
        params.put("phone", bind ? phone : "");
        JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache, AppConfig.accessServerUrl + "account/user/adjust_info",
                params, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        // Only an explicit ret of 0 counts as success. The cached AppConfig.phone
                        // changes only then, so a failed call leaves it as it was.
                        if (ret(content) == 0) {
                            AppConfig.phone = bind ? phone : "";
                            toast(bind ? "绑定成功" : "已解除绑定");
                            // The response can arrive after the fragment has left its activity,
                            // and finishing is skipped in that case.
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        } else {
                            toast("操作失败");
                        }
                    }
                });
    }
}
