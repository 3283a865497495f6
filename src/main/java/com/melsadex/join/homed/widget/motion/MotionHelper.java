package com.melsadex.join.homed.widget.motion;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Turns the accelerometer into turns of the device: standing upright gives down, on its left
 * side (right edge up, landscape) right, on its right side (reverse landscape) up, upside down
 * left. A turn is reported once it has held for half a second, and only when it differs from the
 * last one reported.
 */
public class MotionHelper implements SensorEventListener {
    /** m/s² of gravity along an axis that count as turned that way. */
    private static final float THRESHOLD = 7f;
    private static final long HOLD_NANOS = 500_000_000L;

    private static final int NONE = 0, UP = 1, DOWN = 2, LEFT = 3, RIGHT = 4;

    private final OnMotionListener listener;
    private int candidate = NONE;
    private long candidateSince;
    private int reported = NONE;

    public MotionHelper(OnMotionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        int direction = NONE;
        if (x > THRESHOLD) {
            direction = RIGHT;
        } else if (x < -THRESHOLD) {
            direction = UP;
        } else if (y > THRESHOLD) {
            direction = DOWN;
        } else if (y < -THRESHOLD) {
            direction = LEFT;
        }
        if (direction != candidate) {
            candidate = direction;
            candidateSince = event.timestamp;
            return;
        }
        if (direction == NONE || direction == reported || event.timestamp - candidateSince < HOLD_NANOS) {
            return;
        }
        reported = direction;
        switch (direction) {
            case UP:
                listener.onMotionUp();
                break;
            case DOWN:
                listener.onMotionDown();
                break;
            case LEFT:
                listener.onMotionLeft();
                break;
            default:
                listener.onMotionRight();
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
