/*
 * Wraps one MProtocol and repackages its native events as Handler messages delivered to a
 * MessageListener on the main thread. Calls convert between milliseconds on this side and the
 * seconds the protocol uses, in both directions.
 */
package com.melsadex.join.homed.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

/**
 * 只支持直播回看的 binding，提供到 {@link MProtocol} 的桥接
 */
class PlayerBridge {
    public interface MessageListener {
        /**
         * 视频播放相关的事件和状态变化消息
         *
         * @param msg 消息
         * @param opt 可选参数，看不同的消息有不同的消息类型
         * @param s   可能是url，也有可能是空
         */
        void onMessage(int msg, int opt, String s);
    }

    /**
     * Bound to the main looper, so onMessage runs on the main thread whatever thread raised the
     * native event. listener is read at delivery time, and messages handled while it is null are
     * dropped.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (listener != null) {
                listener.onMessage(msg.what, msg.arg1, (String) msg.obj);
            }
        }
    };

    MessageListener listener;
    MProtocol protocol;

    public PlayerBridge() {
        MProtocol.Callback protocolCallback = new MProtocol.Callback() {
            @Override
            public void onEvent(int msg, int opt, int opt2, String s) {
                Log.d("HomedMediaPlayer", "msg =" + msg + ",opt=" + opt + ",opt2=" + opt2 + ",s=" + s);
                int what;
                // For native msg 5225 the code is msg itself; otherwise the code is taken from
                // opt. Example: onEvent(1, 5202, 0, s) becomes what 5202 with arg1 0, which
                // HomedPlayer reports as prepared.
                switch (msg) {
                    case 5225: {
                        what = msg;
                        break;
                    }
                    default: {
                        what = opt;
                        break;
                    }
                }
                Message message = handler.obtainMessage(what);

                message.arg1 = opt2;
                // arg2 keeps the native msg, but handleMessage passes on only what, arg1 and obj.
                message.arg2 = msg;
                message.obj = s;
                message.sendToTarget();
            }
        };
        protocol = new MProtocol(protocolCallback);
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public void open(String url, Surface surface, int openMode) {
        protocol.open(url, surface, openMode);
    }

    public void play() {
        protocol.play();
    }

    public void stop() {
        protocol.stop();
    }

    public void seek(long timeMs) {
        // Integer division truncates, e.g. 1999 ms seeks to 1 s.
        protocol.seek(timeMs / 1000);
    }

    public void pause() {
        protocol.pause();
    }

    public void close() {
        protocol.close();
    }

    public void release() {
        protocol.release();
    }

    public int getDuration() {
        // Example: a property string "90" gives 90000 ms; an unreadable one gives 0.
        return (int) protocol.getProperties(MProtocol.MPLAYER_PROP_DURATION) * 1000;
    }

    public long getTstvStartTime() {
        return protocol.getProperties(MProtocol.MPLAYER_PROP_TSTV_STARTTIME) * 1000;
    }

    public long getTstvEndTime() {
        return protocol.getProperties(MProtocol.MPLAYER_PROP_TSTV_ENDTIME) * 1000;
    }

    public long getTstvPresentTime() {
        return protocol.getProperties(MProtocol.MPLAYER_PROP_TSTV_PRESENTTIME) * 1000;
    }

    public int getElapsed() {
        return (int) protocol.getProperties(MProtocol.MPLAYER_PROP_ELAPSED) * 1000;
    }


}
