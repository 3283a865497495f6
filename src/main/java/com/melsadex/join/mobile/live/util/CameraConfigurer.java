/*
 * Fits the camera to the screen in two steps. configureCamera only reads the camera's supported
 * values and stores its choices in the fields. applyDisplaySettings must come after it to write
 * those choices, together with the current orientation, back to the camera.
 */
package com.melsadex.join.mobile.live.util;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * Chooses the sizes and focus mode of the poster camera for the screen of the given context:
 * configureCamera picks them from what the camera supports, applyDisplaySettings sets them on
 * the camera.
 */
public class CameraConfigurer {
    private final Context context;
    /**
     * Null until configureCamera runs, or when the camera lists no option; a null field leaves the
     * camera's own value untouched.
     */
    private Camera.Size previewSize;
    private Camera.Size pictureSize;
    private String focusMode;

    public CameraConfigurer(Context context) {
        this.context = context;
    }

    /** The preview size closest to the screen's shape, the largest picture size, autofocus. */
    public void configureCamera(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Long over short side gives the same target ratio whether the screen is held in portrait
        // or landscape.
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        previewSize = closest(parameters.getSupportedPreviewSizes(), longSide, shortSide);
        pictureSize = largest(parameters.getSupportedPictureSizes());
        List<String> modes = parameters.getSupportedFocusModes();
        // Continuous picture focus is preferred over single autofocus; with neither, focus is left
        // alone.
        if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        } else if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
        } else {
            focusMode = null;
        }
    }

    /** Sets the chosen sizes and focus mode and the orientation of the current configuration. */
    public void applyDisplaySettings(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        if (pictureSize != null) {
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
        }
        if (focusMode != null) {
            parameters.setFocusMode(focusMode);
        }
        // Anything but landscape, including an undefined orientation, counts as portrait.
        boolean portrait = context.getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE;
        parameters.set("orientation", portrait ? "portrait" : "landscape");
        // Nothing reaches the camera before this call.
        camera.setParameters(parameters);
    }

    /**
     * Picks the size whose width/height is nearest longSide/shortSide. A ratio within 0.01 of the
     * best counts as a tie, and the wider size wins it. Example: on a 1920x1080 screen (target
     * 1.778), 1280x720 and 1920x1080 both differ by 0, so 1920x1080 wins; 640x480 (diff 0.444)
     * loses. A zero shortSide returns null rather than dividing by zero.
     */
    private static Camera.Size closest(List<Camera.Size> sizes, int longSide, int shortSide) {
        if (sizes == null || shortSide <= 0) {
            return null;
        }
        float target = (float) longSide / shortSide;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - target);
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width > best.width)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * Largest by pixel count; on a tie the first listed stays, and a null list gives null.
     */
    private static Camera.Size largest(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (best == null || size.width * size.height > best.width * best.height) {
                    best = size;
                }
            }
        }
        return best;
    }
}
