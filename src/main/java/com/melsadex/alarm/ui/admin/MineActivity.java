/*
 * Account screen that shows the logged-in account from AlarmConstants, a default avatar and an
 * empty nickname, plus a logout button. Logout asks for confirmation first. Confirming clears the
 * session, closes the situation screen if one is open, and returns to the login screen.
 */
package com.melsadex.alarm.ui.admin;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melsadex.alarm.AlarmConstants;
import com.melsadex.alarm.R;
import com.melsadex.alarm.base.BaseTitleActivity;
import com.melsadex.alarm.ui.situation.SituationActivity;
import com.melsadex.join.mobile.live.widget.dialog.DialogClickListener;
import com.melsadex.join.mobile.live.widget.dialog.NormalDialog;

public class MineActivity extends BaseTitleActivity {


    @BindView(R.id.header_image)
    ImageView mHeaderImage;
    @BindView(R.id.nickName)
    TextView mNickName;
    @BindView(R.id.account)
    TextView mAccount;
    @BindView(R.id.tv_edit)
    ImageView mEdit;
    @BindView(R.id.editLayout)
    View mEditLayout;
    @BindView(R.id.logout)
    TextView mLogout;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.snow_activity_mine;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        mTitleText.setText("账号信息");
        mNickName.setText("");
        // Read once in initData, so a change to the account while this screen is open is not
        // shown.
        mAccount.setText("账号： " + AlarmConstants.account);

        // The edit area starts hidden and the header uses the bundled default image.
        mEditLayout.setVisibility(View.GONE);
        mHeaderImage.setImageResource(R.drawable.default_image_userheader);
    }

    @Override
    protected void loadData() {
        mEditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @OnClick(R.id.logout)
    void logout() {
        // Built with setCancelable(false), so the dialog closes only through one of its two
        // buttons, and both dismiss it before doing anything else.
        new NormalDialog.DialogBuilder(this)
                .setHeightRatio(0.2f)
                .setWidthRatio(0.7f)
                .setCancelable(false)
                .setTitleColor(getResources().getColor(R.color.black_light))
                .setContent("确定退出当前账号吗?")
                .setContentColor(getResources().getColor(R.color.black_light))
                .setLeftButtonText(getResources().getString(R.string.cancel))
                .setLeftButtonColor(getResources().getColor(R.color.color_blue))
                .setRightButtonText(getResources().getString(R.string.sure))
                .setRightButtonColor(getResources().getColor(R.color.color_blue))
                .setClickListener(new DialogClickListener() {
                    @Override
                    public void onLeftClick(View v, Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(View v, Dialog dialog) {
                        dialog.dismiss();
                        // The session is cleared before navigating, so the new login screen starts
                        // without the old account.
                        AlarmConstants.clearSession();
                        // The static instance is finished so that pressing back from the login
                        // screen cannot return to the situation screen of the logged-out account.
                        if(SituationActivity.instance != null){
                            SituationActivity.instance.finish();
                        }
                        Intent intent = new Intent(activity, LoginActivity.class);
                        startActivity(intent);
                        // This screen is finished too, leaving the login screen as the only screen
                        // this flow opens.
                        finish();
                    }
                }).build().show();
    }
}
