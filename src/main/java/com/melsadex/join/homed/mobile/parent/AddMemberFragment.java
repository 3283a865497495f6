package com.melsadex.join.homed.mobile.parent;

import android.os.Bundle;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.account.AddAccountFragment;

/**
 * The add-a-family-member form for the signed-in user's own home: the account form, given the
 * current access token and home id instead of ones read from a QR code.
 */
public class AddMemberFragment extends AddAccountFragment {

    public AddMemberFragment() {
        Bundle args = new Bundle();
        args.putInt("homeid", AppConfig.homeId);
        args.putString("accesstoken", AppConfig.accessToken);
        setArguments(args);
    }
}
