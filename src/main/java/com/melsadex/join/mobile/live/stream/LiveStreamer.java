/*
 * Wraps a KSYStreamer that pushes camera video and microphone audio to a stream URL. The
 * constructor runs setup() once, and the StreamControl methods then drive the streamer. The SDK
 * reports back through two listeners. The info listener tracks camera readiness and forwards
 * progress as message codes to the caller's eventHandler. The error listener logs each code, then
 * ignores it, stops the preview, reports it, or stops the stream and schedules a delayed
 * startStream() on mainHandler. The callbacks and the public methods share the cameraReady,
 * streaming and released flags, and once release() runs, startStream() refuses to push again.
 */
package com.melsadex.join.mobile.live.stream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceView;

import cn.melsadex.android.util.Logger;
import com.melsadex.join.mobile.live.R;
import com.melsadex.join.mobile.live.ksyun.CameraHintView;
import com.ksyun.media.streamer.capture.camera.CameraTouchHelper;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.util.device.DeviceInfo;
import com.ksyun.media.streamer.util.device.DeviceInfoTools;

public class LiveStreamer implements StreamControl {
    Context context;

    KSYStreamer streamer;

    GLSurfaceView previewView;
    CameraHintView cameraHintView;
    private boolean streaming = false;
    private boolean cameraReady = false;
    /**
     * Decoded in setup(). While paused, image capture runs from this bitmap in place of the
     * camera; if decoding gives null, pause() only stops the preview.
     */
    private Bitmap backgroundBitmap;
    /**
     * These two flags are set by switchEncoder() once hardware or software encoding has reported
     * an error, and stay set for the life of this object. When both are set, the next switch goes
     * to method 1.
     */
    private boolean hwEncoderFailed;
    private boolean swEncoderFailed;
    private int previewWidth = 360;
    private int previewHeight = 640;
    /**
     * Set only by release(). startStream() checks it, so restart runnables that fire later do
     * nothing.
     */
    private boolean released = false;
    int cameraFacing;
    /**
     * May be null; every send below is guarded, so a null handler just drops the events.
     */
    private Handler eventHandler;
    String streamUrl;
    /**
     * Every delayed restart goes through this handler, and release() clears them all at once.
     */
    private Handler mainHandler;

    /**
     * previewView must really be a GLSurfaceView, or the cast throws ClassCastException. setup()
     * runs last, so every field it reads is already assigned.
     */
    public LiveStreamer(Context context, SurfaceView previewView, CameraHintView cameraHintView, int cameraFacing, String streamUrl, Handler eventHandler) {
        this.context = context;
        this.previewView = (GLSurfaceView) previewView;
        this.cameraHintView = cameraHintView;
        this.cameraFacing = cameraFacing;
        this.streamUrl = streamUrl;
        this.eventHandler = eventHandler;
        setup();
    }

    public void setup() {
        backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.background_multi_screen);
        // The no-argument Handler binds to the current thread's Looper, so the object must be
        // built on a thread that has one, such as the main thread. Restarts then run on that
        // thread.
        mainHandler = new Handler();
        // 创建KSYStreamer实例
        streamer = new KSYStreamer(context);
        // 设置推流预览view
        streamer.setDisplayPreview(previewView);
        streamer.setCameraFacing(cameraFacing);
        streamer.setUrl(streamUrl);
        streamer.setPreviewResolution(2);
        streamer.setTargetResolution(1);

        streamer.setPreviewFps(15);
        streamer.setTargetFps(15);
        streamer.setVideoKBitrate(600, 800, 400);
        streamer.setAudioSampleRate(44100);
        streamer.setAudioKBitrate(48);
        streamer.setIFrameInterval(2);
        // Chooses the video encode method. The log text in switchEncoder() calls 2 hardware and 3
        // software. Method 2 is used if the device info reports encode_h264 == 1 or the API level
        // is 18 (JELLY_BEAN_MR2) or higher; otherwise 3. For example, no device info on API 16
        // gives method 3. Both branches check the API level the same way.
        DeviceInfo deviceInfo = DeviceInfoTools.getInstance().getDeviceInfo();
        if (deviceInfo != null) {
            Logger.info("Homed_Streamer", "deviceInfo:" + deviceInfo.printDeviceInfo());
            if (deviceInfo.encode_h264 == 1) {
                streamer.setEncodeMethod(2);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                streamer.setEncodeMethod(2);
            } else {
                streamer.setEncodeMethod(3);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                streamer.setEncodeMethod(2);
            } else {
                streamer.setEncodeMethod(3);
            }
        }

        streamer.setRotateDegrees(0);

        // Tap handling is attached only when a hint view was passed; without one, the preview gets
        // no touch listener.
        if (null != cameraHintView) {
            CameraTouchHelper cameraTouchHelper = new CameraTouchHelper();
            cameraTouchHelper.setCameraCapture(streamer.getCameraCapture());
            previewView.setOnTouchListener(cameraTouchHelper);
            // 设置CameraHintView显示自动对焦指示图
            cameraTouchHelper.setCameraHintView(cameraHintView);
        }

        streamer.setEnableStreamStatModule(false); //关闭统计模块

        // 连接系统事件监听器
        streamer.setOnInfoListener(infoListener);
        // Listeners are registered after all configuration, so callbacks see a fully configured
        // streamer.
        streamer.setOnErrorListener(errorListener);
    }

    /**
     * 连接开启事件监听
     */
    private KSYStreamer.OnInfoListener infoListener = new KSYStreamer.OnInfoListener() {
        // Code 1000 (camera init done) applies camera settings, sets cameraReady and sends message
        // 2. Code 0 (stream opened) sends message 4 only if cameraReady is set, then clears it. So
        // message 4 goes out only for the first successful open after each camera init; later
        // reconnects stay silent.
        @Override
        public void onInfo(int what, int msg1, int msg2) {
            switch (what) {
                case 1000:
                    Logger.info("Homed_Streamer", "KSY_STREAMER_CAMERA_INIT_DONE");
                    Logger.info("Homed_Streamer", "推流初始化完成");
                    configureCamera();
                    cameraReady = true;
                    if (null != eventHandler) {
                        eventHandler.sendEmptyMessage(2);
                    }
                    break;
                case 0:
                    Logger.info("Homed_Streamer", "KSY_STREAMER_OPEN_STREAM_SUCCESS");
                    Logger.info("Homed_Streamer", "推流成功");
                    if (cameraReady) {
                        cameraReady = false;
                        if (null != eventHandler) {
                            eventHandler.sendEmptyMessage(4);
                        }
                    }
                    break;
                case 1:
                    Logger.info("Homed_Streamer", "KSY_STREAMER_OPEN_FILE_SUCCESS");
                    break;
                case 3001:
                    Logger.info("Homed_Streamer", "KSY_STREAMER_FRAME_SEND_SLOW " + msg1 + "ms");
                    break;
                case 3002:
                    // Integer division turns msg1 into kbps. For example, 1234567 becomes 1234;
                    // the fraction is dropped.
                    Logger.info("Homed_Streamer", "BW raise to " + msg1 / 1000 + "kbps");
                    break;
                case 3003:
                    Logger.info("Homed_Streamer", "BW drop to " + msg1 / 1000 + "kpbs");
                    break;
                default:
                    Logger.info("Homed_Streamer", "OnInfo: " + what + " msg1: " + msg1 + " msg2: " + msg2);
                    break;
            }
        }
    };

    private int retryCount = 0;
    /**
     * Runs four switches in order. The first only logs. Each later switch handles its codes and
     * returns, so a code reaches the last switch only if nothing earlier matched.
     */
    private KSYStreamer.OnErrorListener errorListener = new KSYStreamer.OnErrorListener() {
        @Override
        public void onError(int what, int msg1, int msg2) {
            switch (what) {
                case -2001:
                    Logger.info("Homed_Streamer", "KSY_STREAMER_CAMERA_ERROR_UNKNOWN");
                    Logger.info("Homed_Streamer", "摄像头未知错误");
                    break;
                case -2002:
                    Logger.info("Homed_Streamer", "KSY_STREAMER_CAMERA_ERROR_START_FAILED");
                    Logger.info("Homed_Streamer", "打开摄像头失败");
                    break;
                case -2003:
                    Logger.info("Homed_Streamer", "KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED");
                    Logger.info("Homed_Streamer", "录音开启失败");
                    break;
                case -2005:
                    Logger.info("Homed_Streamer", "KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN");
                    Logger.info("Homed_Streamer", "录音开启未知错误");
                    break;
                case -2006:
                    Logger.info("Homed_Streamer", "KSY_STREAMER_CAMERA_ERROR_SERVER_DIED");
                    Logger.info("Homed_Streamer", "系统Camera服务进程退出");
                    break;
                case -2007:
                    Logger.info("Homed_Streamer", "KSY_STREAMER_CAMERA_ERROR_EVICTED");
                    Logger.info("Homed_Streamer", "Camera was disconnected due to use by higher priority user.");
                    break;
                case -1009:
                    Logger.info("Homed_Streamer", "KSY_STREAMER_ERROR_DNS_PARSE_FAILED");
                    Logger.info("Homed_Streamer", "推流地址域名解析失败");
                    break;
                case -1006:
                    Logger.info("Homed_Streamer", "KSY_STREAMER_ERROR_CONNECT_FAILED");
                    Logger.info("Homed_Streamer", "网络连接失败，无法建立连接");
                    break;
                case -1010:
                    Logger.info("Homed_Streamer", "KSY_STREAMER_ERROR_PUBLISH_FAILED");
                    Logger.info("Homed_Streamer", "跟RTMP服务器完成握手后,向{" + streamUrl + "}推流失败");
                    break;
                case -2004:
                    Logger.info("Homed_Streamer", "KSY_STREAMER_ERROR_AV_ASYNC " + msg1 + "ms");
                    Logger.info("Homed_Streamer", "音视频采集pts差值超过 " + msg1 + "ms");
                    break;
                case -1007:
                    Logger.info("Homed_Streamer", "KSY_STREAMER_ERROR_CONNECT_BREAKED");
                    Logger.info("Homed_Streamer", "网络连接断开");
                    break;
                case -1011:
                    Logger.info("Homed_Streamer", "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN");
                    Logger.info("Homed_Streamer", "音频编码失败");
                    break;
                case -1008:
                    Logger.info("Homed_Streamer", "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED");
                    Logger.info("Homed_Streamer", "音频初始化失败");
                    break;
                case -1004:
                    Logger.info("Homed_Streamer", "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED");
                    Logger.info("Homed_Streamer", "编码器初始化失败");
                    break;
                case -1003:
                    Logger.info("Homed_Streamer", "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN");
                    Logger.info("Homed_Streamer", "视频编码失败");
                    break;
                default:
                    Logger.info("Homed_Streamer", "what=" + what + " msg1=" + msg1 + " msg2=" + msg2);
                    Logger.info("Homed_Streamer", "未知错误 what=" + what + " msg1=" + msg1 + " msg2=" + msg2);
                    break;
            }

            switch (what) {
                // These codes fall to the logging default above, then end here with no action.
                case -4000:
                case -4001:
                case -4002:
                case -4003:
                case -4004:
                    return;// 这些错误不做处理
                // Camera failures stop only the preview and send message 10. Stream state is left
                // alone.
                case -2001: // 摄像头错误
                case -2002:
                case -2006:
                case -2007:
                    streamer.stopCameraPreview();
                    if (eventHandler != null) {
                        eventHandler.sendEmptyMessage(10);
                    }
                    return;
                case -2003:
                case -2005:
                    return;// 录音启动错误,暂不做处理
                // An audio/video timestamp gap stops the stream and restarts it after 1 s.
                case -2004:
					/* 音视频同步问题,需要restart */
                    Logger.info("Homed_Streamer", "音视频采集pts差值超过 " + msg1 + "ms");
                    stopStream();
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startStream();
                        }
                    }, 1000);
                    return;
            }

            switch (what) {
                // No restart here. Message 5 is sent if the camera has initialized and no
                // open-stream success has cleared cameraReady yet. Otherwise, before camera init
                // or after a successful open, message 16 is sent.
                case -1009: // 域名解析失败
                case -1010: // 推流失败
                    if (cameraReady) {
                        if (null != eventHandler) {
                            eventHandler.sendEmptyMessage(5);
                        }
                    } else {
                        if (null != eventHandler) {
                            eventHandler.sendEmptyMessage(16);
                        }
                    }
                    return;
                case -1006: // 网络连接失败
                    if (cameraReady) {
                        if (null != eventHandler) {
                            eventHandler.sendEmptyMessage(5);
                        }
                    } else {
                        if (null != eventHandler) {
                            eventHandler.sendEmptyMessage(16);
                        }
                    }
                    return;
                // A dropped connection sends message 17 first, then stops and restarts after 3 s.
                case -1007: // 网络连接断开
                    if (null != eventHandler) {
                        eventHandler.sendEmptyMessage(17);
                    }
                    stopStream();
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startStream();
                        }
                    }, 3000);
                    return;
            }

            // 采集编码相关错误
            switch (what) {
                // switchEncoder() must run before stopStream() and the delayed restart, so the
                // restarted stream uses the new encode method.
                case -1004:
                case -1003:
                    switchEncoder();
                    stopStream();
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startStream();
                        }
                    }, 3000);
                    break;
                // Every other code ends here, including -1011, -1008 and unlisted ones. If the
                // SDK's own auto-restart is on, recovery is left to it. Otherwise the stream is
                // stopped and restarted after 3 s.
                default:
                    streaming = false;

                    // 启用重推
                    if (streamer.getEnableAutoRestart()) {
                        return;
                    }

                    // 不启动重推
                    stopStream();
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startStream();
                        }
                    }, 3000);
                    break;
            }
        }
    };

    /* 推流操作 */
    @Override
    public void startStream() {
        // Blocks pushes after release(), including restarts that were already queued before
        // release.
        if (released) {
            Logger.debug("Homed_Streamer", "haven release,不推流");
            return;
        }
        Logger.print("startStream 推流");
        streamer.startStream();
        // Set as soon as the push is requested, not when the SDK reports success. An open failure
        // clears it only in the error listener's final default branch.
        streaming = true;
    }

    public void stopStream() {
        Logger.debug("Homed_Streamer", "stopStream 停止推流");
        streamer.stopStream();
        streaming = false;
    }

    /*
     * 系统生命周期管理
     */
    @Override
    public void pause() {
        Logger.debug("Homed_Streamer", "onPause ");
        // Order matters: the SDK is told first, then the camera preview stops, then image capture
        // from the bitmap takes its place.
        streamer.onPause(); //通知SDK, 此时APP进入了后台
        streamer.stopCameraPreview();
        if (backgroundBitmap != null) {
            streamer.startImageCapture(backgroundBitmap);
        }
    }

    @Override
    public void resume() {
        Logger.debug("Homed_Streamer", "onResume");
        // Undoes pause() in reverse: image capture stops before the camera preview restarts, and
        // the SDK is told last.
        streamer.stopImageCapture();
        streamer.startCameraPreview();
        streamer.onResume();  //通知SDK, 此时APP回到前台
    }

    @Override
    public boolean isStreaming() {
        return streaming;
    }

    @Override
    public void switchCamera() {
        streamer.switchCamera();
    }

    @Override
    public void release() {
        Logger.info("Homed_Streamer", "release 释放连接");
        // released is set before pending callbacks are cleared. Any startStream() reached
        // afterwards returns early, then the streamer itself is released.
        released = true;
        mainHandler.removeCallbacksAndMessages(null);
        streamer.release();
    }

    /**
     * Called on camera init. It sets 50 Hz antibanding; if the capture returns no parameters, the
     * camera is left unchanged.
     */
    private void configureCamera() {
        Camera.Parameters parameters = streamer.getCameraCapture().getCameraParameters();
        if (parameters != null) {
            parameters.setAntibanding(Camera.Parameters.ANTIBANDING_50HZ);
            streamer.getCameraCapture().setCameraParameters(parameters);
        }
    }

    /**
     * 切换编码方式
     */
    private void switchEncoder() {
        // Worked path: hardware (2) fails, so hwEncoderFailed is set and, with software not yet
        // failed, it moves to 3. If software then fails, both flags are set and it moves to 1.
        // From method 1 neither branch matches, so the restart retries 1 unchanged.
        if (streamer.getVideoEncodeMethod() == 2) {
            hwEncoderFailed = true;
            if (swEncoderFailed) {
                streamer.setEncodeMethod(1);
                Logger.warn("Homed_Streamer", "Got HW encoder error, switch to SOFTWARE_COMPAT mode");
            } else {
                streamer.setEncodeMethod(3);
                Logger.warn("Homed_Streamer", "Got HW encoder error, switch to SOFTWARE mode");
            }
        } else if (streamer.getVideoEncodeMethod() == 3) {
            swEncoderFailed = true;
            if (hwEncoderFailed) {
                streamer.setEncodeMethod(1);
                Logger.warn("Homed_Streamer", "Got SW encoder error, switch to SOFTWARE_COMPAT mode");
            } else {
                streamer.setEncodeMethod(2);
                Logger.warn("Homed_Streamer", "Got SW encoder error, switch to HARDWARE mode");
            }
        }
    }
}
