package com.ksyun.media.streamer.capture.camera;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.ksyun.media.streamer.capture.CameraCapture;

/**
 * Stand-in for the KSYun streamer SDK's CameraTouchHelper (vendor SDK, not served): a tap on the
 * preview shows a focus square around the touch on the hint view; with no camera behind it the
 * focus is reported as failed at once.
 */
public class CameraTouchHelper implements View.OnTouchListener {
    private ICameraHintView hintView;

    public void setCameraCapture(CameraCapture capture) {
    }

    public void setCameraHintView(ICameraHintView view) {
        hintView = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (hintView != null && event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            hintView.startFocus(new Rect(x - 60, y - 60, x + 60, y + 60));
            hintView.setFocused(false);
        }
        return true;
    }
}
