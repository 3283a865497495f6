/*
 * Test screen for the room messaging channel. Each button calls one MessageSender method (allow or
 * block a room, send text, hide or show the channel) for the current roomId. loadPersonalInfo
 * replaces the default roomId with the room from the logged-in user's profile. The enter and exit
 * buttons overwrite roomId with any non-empty typed value, and the send, hide and show buttons
 * reuse it. Otto delivers each posted MessageEvent to setContent while this object is registered
 * on the bus, and the message is appended to the scrolling log.
 */
package com.melsadex.join.mobile.live;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.melsadex.android.util.Logger;
import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.event.MessageEvent;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.mobile.live.util.LiveApiClient;
import com.melsadex.join.mobile.live.message.MessageSender;
import com.squareup.otto.Subscribe;

import java.util.Random;

public class WebSocketTestActivity extends BaseActivity {
    private TextView messageView;
    private Button enterButton, exitButton, sendButton, showDanmuButton, hideDanmuButton, operateButton,closeLiveButton,startLiveButton;
    /**
     * Starting value, used until the profile reply or a typed room id replaces it.
     */
    private String roomId = "4208000029"; //全局的房间id
    private String testTag = "websocketTest";
    private EditText roomIdInput,operateTypeInput,userIdInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_websocket_test);
        bindViews();
        setListeners();
        loadPersonalInfo();
    }

    private void loadPersonalInfo(){
        // Type 0 with an empty user id asks for the logged-in user's own profile, the same mode
        // the profile page uses.
        LiveApiClient.getInstance().getUserInfo(0, "", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    UserInfoObject userInfoObject = gson.fromJson(response, UserInfoObject.class);
                    // The room id is taken without checking the ret code, so any parsed reply
                    // replaces roomId.
                    roomId = userInfoObject.getRoomId() + "";
                    messageView.setText("获取个人信息成功,房间号是：" + roomId);
                }
            }
        });
    }

    private void bindViews() {
        messageView = (TextView) findViewById(R.id.message);
        enterButton = (Button) findViewById(R.id.btn_enter);
        exitButton = (Button) findViewById(R.id.btn_exit);
        sendButton = (Button) findViewById(R.id.btn_send);
        hideDanmuButton = (Button) findViewById(R.id.btn_danmu_hide);
        showDanmuButton = (Button) findViewById(R.id.btn_danmu_show);
        // Makes the log view scrollable, since setContent keeps adding lines to it.
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());

        roomIdInput = (EditText)findViewById(R.id.et_roomid);
        userIdInput = (EditText)findViewById(R.id.et_userid);
        userIdInput.setText("50010279");
        operateTypeInput = (EditText)findViewById(R.id.et_operate_type);

        operateButton = (Button) findViewById(R.id.btn_operate);

        closeLiveButton = (Button) findViewById(R.id.btn_closelive);
        startLiveButton = (Button) findViewById(R.id.btn_startlive);

    }

    private void setListeners() {
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty field keeps the current roomId. A typed value is stored into roomId, so
                // the send, hide and show buttons then use it too, even though they never read the
                // field.
                if(!TextUtils.isEmpty(roomIdInput.getText().toString())){
                    roomId = roomIdInput.getText().toString();
                }
                MessageSender.getInstance().allowRoom(roomId);
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(roomIdInput.getText().toString())){
                    roomId = roomIdInput.getText().toString();
                }
                MessageSender.getInstance().blockRoom(roomId);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Random random = new Random();
                // The random number in 0..9999 lets repeated sends be told apart in the received
                // log.
                int randomNumber = random.nextInt(10000);

                MessageSender.getInstance().sendChannelContent(roomId,"来自 RoomID:" + roomId + "，Random Number:" + randomNumber);
            }
        });

        hideDanmuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageSender.getInstance().hideChannel(roomId);
            }
        });

        showDanmuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageSender.getInstance().showChannel(roomId);
            }
        });

        operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = userIdInput.getText().toString();
                String operateType = operateTypeInput.getText().toString();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    public void setContent(MessageEvent message) {
        // Each message is logged and appended on a new line, keeping the earlier text in the view.
        Logger.print(new Object[]{"来自websocket的消息：messagetype:" + message.getType() + " content:" + message.getContent()});
        String messageContent = messageView.getText().toString() + "\n来自websocket的消息：messagetype:" + message.getType() + " content:" + message.getContent();
        messageView.setText(messageContent);
    }
}
