/*
 * Screen for editing the reporter name of one alarm. createIntent packs the alarm id, the current
 * name and the alarm type id into extras, and initListeners reads them back. initData fills the
 * text field from alarmMan, so it needs the value initListeners has already set. submitClick sends
 * the edited name through AlarmApi.changeAlarm. When the response code is 0, the screen returns
 * the new name under "nickname" with RESULT_OK and closes; on any other outcome, it re-enables the
 * button so the user can try again.
 */
package com.melsadex.alarm.ui.situation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melsadex.alarm.AlarmConstants;
import com.melsadex.alarm.api.AlarmApi;
import com.melsadex.alarm.base.BaseTitleActivity;
import com.melsadex.alarm.data.alarm.TResponse;
import com.melsadex.alarm.util.JsonUtil;
import cn.melsadex.android.util.Logger;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.alarm.R;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class EditAlarmManActivity extends BaseTitleActivity {

    @BindView(R.id.et_nick_name)
    EditText mNickName;
    @BindView(R.id.tv_submit)
    TextView mSubmit;

    String alarmId;
    int alarmTypeId;
    String alarmMan;

    /**
     * The extra keys written here must match the ones read in initListeners, or the screen opens
     * with an empty name and type id 0.
     */
    public static Intent createIntent(Context context, String alarmId, int alarmTypeId, String nickname) {
        Intent intent = new Intent(context, EditAlarmManActivity.class);
        intent.putExtra("alarm_id", alarmId);
        intent.putExtra("alarm_man", nickname);
        Logger.log("alarmTypeId:" + alarmTypeId);
        intent.putExtra("alarmTypeId", alarmTypeId);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return com.melsadex.alarm.R.layout.snow_activity_edit_nickname;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        alarmId = getIntent().getStringExtra("alarm_id");
        alarmMan = getIntent().getStringExtra("alarm_man");
        // Falls back to 0 when the caller did not supply a type id.
        alarmTypeId = getIntent().getIntExtra("alarmTypeId", 0);
        Logger.log("alarmTypeId:" + alarmTypeId);
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        mTitleText.setText("修改报警人");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        mNickName.setText(alarmMan);
    }

    @OnClick(R.id.tv_submit)
    void submitClick() {
        // Disables the button while the request is in flight to stop repeated submissions. Every
        // path except success restores the button and its label.
        mSubmit.setClickable(false);
        mSubmit.setText("提交中...");
        AlarmApi.getInstance().changeAlarm(activity, alarmId, AlarmConstants.userId, alarmTypeId, mNickName.getText().toString(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> objectResult) {
                // An empty body restores the button without a toast, so the user sees no error
                // message.
                if (TextUtils.isEmpty(objectResult.body())) {
                    mSubmit.setText("确定");
                    mSubmit.setClickable(true);
                    return;
                }
                Logger.log(objectResult.body());
                // Parses the body as a response with a Boolean payload. A null result from a parse
                // failure takes the failure branch below.
                TResponse tResponse = JsonUtil.fromJsonTResponse(objectResult.body(), Boolean.class);
                if (tResponse != null && tResponse.code == 0) {
                    ToastUtils.show(EditAlarmManActivity.this, "操作成功");
                    mSubmit.setText("确定");
                    Intent intent = new Intent();
                    // The caller reads the new name from the "nickname" extra of the result
                    // intent.
                    intent.putExtra("nickname", mNickName.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    mSubmit.setText("确定");
                    mSubmit.setClickable(true);
                    ToastUtils.show(EditAlarmManActivity.this, "修改失败");
                }
            }

            @Override
            public void onError(Response<String> objectResult) {
                super.onError(objectResult);
                mSubmit.setText("确定");
                mSubmit.setClickable(true);
                ToastUtils.show(EditAlarmManActivity.this, "连接服务器失败");
            }
        });

    }
}
