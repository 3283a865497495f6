/*
 * Builds an input box and a submit button in code. The typed text is copied into the static
 * content on every onPause and put back into the box by onCreateView, so a draft outlives the
 * fragment's view. submit posts the trimmed text with the access token to feedback/submit without
 * caching, and only a reply whose ret is 0 clears the draft.
 */
package com.melsadex.join.homed.mobile.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melsadex.join.homed.AppConfig;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import org.json.JSONObject;

/**
 * The feedback form: the text is kept as a draft in {@link #content} while the page is left
 * (ChangeInfoActivity clears it on Back) and sent to the server on submit.
 */
public class FeedBackFragment extends Fragment {
    /**
     * Static, so it outlives each instance's view and is shared by all instances within the
     * process.
     */
    public static String content = "";
    EditText input;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout column = new LinearLayout(getActivity());
        column.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(getActivity());
        input.setHint("请输入您的意见或建议");
        input.setText(content);
        column.addView(input);
        Button submit = new Button(getActivity());
        submit.setText("提交");
        column.addView(submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return column;
    }

    @Override
    public void onPause() {
        super.onPause();
        content = input.getText().toString();
    }

    void submit() {
        // The trimmed text is sent, but the box keeps what was typed, spaces included; blank text
        // stops here with a toast and no request.
        final String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(getActivity(), "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("content", text);
        JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache, AppConfig.accessServerUrl + "feedback/submit",
                params, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment has left its activity; without
                        // this check the Toast below would get a null context.
                        if (getActivity() == null) {
                            return;
                        }
                        boolean ok = false;
                        try {
                            // A null reply, text that is not JSON, or a missing ret (read as -1)
                            // all count as a failure and keep the draft.
                            ok = response != null && new JSONObject(response).optInt("ret", -1) == 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getActivity(), ok ? "感谢您的反馈" : "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        if (ok) {
                            // Both must be emptied: clearing only the static draft would let the
                            // next onPause copy the old text from the box back into it.
                            content = "";
                            input.setText("");
                        }
                    }
                });
    }
}
