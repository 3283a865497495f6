/*
 * Home screen that logs in a fixed demo account and routes taps on eight text views to other
 * screens. onCreate registers this activity as the click listener for every view, then asks
 * LiveApiClient to log in. A successful reply stores the access token and numeric user id in
 * static AppConfig fields, which later screens read. onClick picks a target screen by view id. The
 * go_messge path reads AppConfig.userId at tap time, so what it passes depends on whether the
 * login reply has already arrived.
 */
package com.melsadex.join.mobile.live;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.mobile.live.audience.AudienceWatchLiveActivity;
import com.melsadex.join.mobile.live.util.LiveApiClient;
import com.melsadex.join.mobile.live.certification.CertificateTipActivity;
import com.zejian.emotionkeyboard.activity.EditTextActivity;

public class MainActivity extends BaseActivity implements View.OnClickListener{
    /**
     * All eight views share this activity as their listener, so onClick has to tell them apart by
     * view id.
     */
    TextView tv_live,
    go_live_now_page,// 正在直播

    go_my_live_page,// 我的直播
            go_messge,
            myfans, // 我的粉丝
            myconcerned,  //关注
            my_bo,  // 我的bo
            face;  //表情

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mian_bo);

        tv_live = (TextView) findViewById(R.id.tv_live);
        go_live_now_page = (TextView) findViewById(R.id.go_live_now_page);
        go_my_live_page = (TextView) findViewById(R.id.go_my_live_page);
        go_messge = (TextView) findViewById(R.id.go_messge);
        myfans = (TextView) findViewById(R.id.myfans);
        myconcerned = (TextView) findViewById(R.id.myconcerned);
        my_bo = (TextView) findViewById(R.id.my_bo);
        face = (TextView) findViewById(R.id.face);
        tv_live.setOnClickListener(this);
        go_live_now_page.setOnClickListener(this);
        go_my_live_page.setOnClickListener(this);
        go_messge.setOnClickListener(this);
        myfans.setOnClickListener(this);
        myconcerned.setOnClickListener(this);
        my_bo.setOnClickListener(this);
        face.setOnClickListener(this);
        // The reply is handled in the listener. A null response is ignored, which leaves the
        // AppConfig values unchanged.
        LiveApiClient.getInstance().login("demo_user", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Log.i("livedemo", response);
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    Logininfo userInfoObject = gson.fromJson(response, Logininfo.class);
                    // The token and id are stored only when the reply parses and its ret code is
                    // 0. Any other ret value is dropped without notice.
                    if (userInfoObject != null && userInfoObject.ret == 0) {
                        AppConfig.accessToken = userInfoObject.getAccess_token();
                        // user_id comes back as a string and must parse as a long. A non-numeric
                        // value throws NumberFormatException out of this callback after the token
                        // has already been stored.
                        AppConfig.userId = Long.parseLong(userInfoObject.getUser_id());
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_live) {
            Intent intent = new Intent(this, BoDispatchActivity.class);
            // tv_live and myconcerned both open BoDispatchActivity and differ only in
            // EXTRA_ACTION_TYPE, which is 1 here and 2 below.
            intent.putExtra("EXTRA_ACTION_TYPE", 1);
            startActivity(intent);

        } else if (v.getId() == R.id.go_live_now_page) {
            // 正在直播
            Intent intent = new Intent(this, AudienceWatchLiveActivity.class);
            intent.putExtra("userid", "50374235");
            startActivity(intent);

        } else if (v.getId() == R.id.go_my_live_page) {
            // 暂无操作
        } else if (v.getId() == R.id.go_messge) {
            Intent intent = new Intent(this, VideoLookBackActivity.class);
            // The user id is turned into a string by concatenation, so a login that has not yet
            // finished passes whatever AppConfig.userId holds at that moment.
            intent.putExtra("anchor_user_id", "" + AppConfig.userId);
            startActivity(intent);
        } else if (v.getId() == R.id.myfans) {
            // 暂无操作
        } else if (v.getId() == R.id.myconcerned) {
            Intent intent = new Intent(this, BoDispatchActivity.class);
            intent.putExtra("EXTRA_ACTION_TYPE", 2);
            startActivity(intent);
        } else if (v.getId() == R.id.my_bo) {
            startActivity(new Intent(this, CertificateTipActivity.class));
        } else{
            startActivity(new Intent(this, EditTextActivity.class));
        }
    }

}
