/*
 * Builds three password fields and a submit button in code, then checks the new password locally.
 * It posts the MD5 digests of the old and new passwords, with the access token, to
 * account/user/modify_pwd on the access server. The reply's ret decides the outcome: 0 shows
 * success and finishes the host activity, and any other value shows a failure message. The fields
 * are created in onCreateView and read only by submit, so submit needs the view to exist.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.format.SystemUtil;
import com.melsadex.join.homed.mobile.R;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import org.json.JSONObject;

/**
 * Changes the logged-in user's password: the old one, the new one twice. Passwords go to the
 * server as MD5, as at login.
 */
public class ChangePwdFragment extends Fragment {
    EditText oldPwd, newPwd, repeatPwd;

    public static ChangePwdFragment newInstance(Context ctx) {
        return new ChangePwdFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout column = new LinearLayout(getActivity());
        column.setOrientation(LinearLayout.VERTICAL);
        oldPwd = field(column, "原密码");
        newPwd = field(column, "新密码");
        repeatPwd = field(column, "确认新密码");
        Button submit = new Button(getActivity());
        submit.setText(R.string.submit);
        column.addView(submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return column;
    }

    private EditText field(LinearLayout column, String hint) {
        EditText e = new EditText(getActivity());
        e.setHint(hint);
        // The password variation masks what is typed.
        e.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        column.addView(e);
        return e;
    }

    void submit() {
        String old = oldPwd.getText().toString();
        String pwd = newPwd.getText().toString();
        // Example: "abc12" has 5 characters and is rejected before any request. Only the new
        // password's length and its repeat are checked here.
        if (pwd.length() < 6) {
            toast(getString(R.string.invalid_password_length));
            return;
        }
        // Checked after the length, so a short password gets the length message first.
        if (!pwd.equals(repeatPwd.getText().toString())) {
            toast(getString(R.string.invalid_repeat_password));
            return;
        }
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("oldpwd", SystemUtil.md5(old));
        params.put("newpwd", SystemUtil.md5(pwd));
        JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache, AppConfig.accessServerUrl + "account/user/modify_pwd",
                params, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // The fragment may be detached by the time the reply arrives, in which
                        // case nothing is shown.
                        if (getActivity() == null) {
                            return;
                        }
                        // -1 remains when the reply is null, is not JSON or has no ret, because
                        // the catch takes any exception. These cases all count as failure.
                        int ret = -1;
                        try {
                            ret = new JSONObject(response).optInt("ret", -1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (ret == 0) {
                            toast(getString(R.string.modify_password_success));
                            getActivity().finish();
                        } else {
                            // One code has its own message. Every other code is shown with its
                            // number, such as -1 for an unreadable reply.
                            toast(ret == 9201 ? "原密码错误" : "修改失败：" + ret);
                        }
                    }
                });
    }

    private void toast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
