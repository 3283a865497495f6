/*
 * Sends live control messages over the shared connection from ConnectionManager. Each public
 * method builds a JSONObject with the user and device ids from AppConfig, an action type and its
 * own fields. It then sends the text as a short prefix, a pipe and the JSON. Channel content and
 * channel hide or show use the prefix "f01" with action types 32001 and 32003. Room comment
 * permission uses "f00" with action type 32002.
 */
package com.melsadex.join.mobile.live.message;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.connection.ConnectionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSender {

    private MessageSender() {
    }

    /**
     * Holder idiom: the JVM builds the single instance on the first getInstance call, and class
     * initialisation keeps that thread-safe.
     */
    private static class InstanceHolder {
        private static MessageSender instance = new MessageSender();
    }

    public static MessageSender getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 发送频道内容 actiontype 32001, actiontime 频道操作时间戳
     */
    public void sendChannelContent(String mChannelId, String hint) {
        // A JSONException is only printed, and then nothing is sent.
        try {
            JSONObject jo = new JSONObject();
            jo.put("userid", AppConfig.userId);
            jo.put("deviceid", AppConfig.deviceId);
            jo.put("chnlid", mChannelId);
            jo.put("actiontype", 32001);
            // Seconds since the epoch, not milliseconds.
            jo.put("actiontime", System.currentTimeMillis() / 1000);
            jo.put("content", hint);
            sendMessage("f01|" + jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 隐藏频道
     */
    public void hideChannel(String channelId) {
        sendChannelVisibility(channelId, 1);
    }

    /**
     * 取消隐藏频道
     */
    public void showChannel(String channelId) {

        sendChannelVisibility(channelId, 0);
    }

    /**
     * isHide 1 hides the channel and 0 shows it again, as the two callers pass.
     */
    private void sendChannelVisibility(String channelId, int isHide) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("userid", AppConfig.userId);
            jo.put("deviceid", AppConfig.deviceId);
            jo.put("chnlid", channelId);
            jo.put("actiontype", 32003);
            jo.put("ishide", isHide);
            sendMessage("f01|" + jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 允许发表评论
     */
    public void allowRoom(String roomId) {
        sendRoomOperation(roomId, 0);
    }

    /**
     * 禁止发表评论
     */
    public void blockRoom(String roomId) {
        sendRoomOperation(roomId, 1);
    }

    /**
     * operation 1 blocks comments and 0 allows them.
     */
    private void sendRoomOperation(String roomId, int operation) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("userid", AppConfig.userId);
            jo.put("deviceid", AppConfig.deviceId);
            jo.put("roomid", roomId);
            jo.put("actiontype", 32002);
            jo.put("operation", operation);
            sendMessage("f00|" + jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends whatever client ConnectionManager holds at call time. There is no queue or retry here.
     */
    private void sendMessage(String jsonMsg) {
        ConnectionManager.getInstance().getClient().send(jsonMsg);
    }
}
