/*
 * Base fragment with helpers that show a message dialog or a login prompt through the fragment
 * manager, and a login check that reads the shared login state.
 */
package com.melsadex.join.homed.mobile;

import android.support.v4.app.Fragment;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.widget.MessageDialog;

public class BaseFragment extends Fragment {

    public void showMessage(String info) {
        MessageDialog dialog = MessageDialog.newInstance(105, info);
        dialog.show(getFragmentManager(), "MessageDialog");
    }

    public void showLoginTip(String... msg) {
        MessageDialog dialog = null;
        // Only the first message is used; with none, the login dialog is built without a message.
        if (msg != null && msg.length > 0) {
            dialog = MessageDialog.newInstance(104, msg[0]);
        } else {
            dialog = MessageDialog.newInstance(104);
        }
        dialog.show(getFragmentManager(), "MessageDialog");
    }

    protected boolean isLoggedIn() {
        return AppConfig.loginState >= 1;
    }

}
