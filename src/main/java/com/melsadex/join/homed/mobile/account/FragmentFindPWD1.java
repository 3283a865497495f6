/*
 * Runs the username step of password recovery. It reuses the phone-recovery layout, hides the SMS
 * code field, its surrounding layout and the code button, and turns the phone field into a
 * username field. On the next button it rejects an empty name and asks the server whether the name
 * exists. On success it replaces the fragment_changeinfo container with FragmentFindPWD2 for that
 * name, keeping this step on the back stack.
 */
package com.melsadex.join.homed.mobile.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.util.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFindPWD1 extends BaseToolBarFragment {
    TextView usernameInput;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);


        setTitleText("密码找回");

        // The register_phone field serves as the username input; only its hint changes.
        usernameInput = (TextView) rootView.findViewById(R.id.register_phone);
        usernameInput.setHint("用户名");
        rootView.findViewById(R.id.sms_verification_code).setVisibility(View.GONE);
        rootView.findViewById(R.id.layout).setVisibility(View.GONE);

        rootView.findViewById(R.id.request_verify_code).setVisibility(View.GONE);
        TextView loginBtm = (TextView) rootView.findViewById(R.id.login_or_next);
         loginBtm.setText("下一步");
        rootView.findViewById(R.id.login_or_next).setOnClickListener(nextClickListener);
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find_password;
    }




    /**
     * Attached only to the next button, so the switch has a single case.
     */
    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id){
                case R.id.login_or_next:
                    if(TextUtils.isEmpty(usernameInput.getText())){
                        showMessage("用户名不能为空");
                        return;
                    }
                    ApiClient.getInstance().checkUsername(usernameInput.getText().toString(), null, new JSONApiHelper.StringResponseListener() {

                        @Override
                        public void onResponse(String content) {
                            // The response can arrive after the fragment has left its activity;
                            // returning here keeps the messages and the transaction from running
                            // against a null activity.
                            if (getActivity() == null) {
                                return;
                            }
                            if (content != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(content);
                                    int ret = jsonObject.getInt("ret");
                                    // ret 0 means the name exists; any other value is reported as
                                    // not found, a parse failure is only logged, and a null
                                    // response asks the user to check the network.
                                    if(ret == 0){
                                        // The name is read from the field again when the response
                                        // arrives. addToBackStack(null) lets the back button
                                        // return from FragmentFindPWD2 to this step.
                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_changeinfo, FragmentFindPWD2.newInstance(usernameInput.getText().toString())).addToBackStack(null).commit();

                                    }else{
                                        showMessage("用户名不存在");
                                    }
                                } catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }else {
                                showMessage("请检查网络");
                            }
                        }
                    });
                    break;
            }
        }
    };


}
