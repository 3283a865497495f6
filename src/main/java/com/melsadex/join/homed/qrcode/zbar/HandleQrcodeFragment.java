/*
 * Shows a loading layout and spins its indicator image without stopping from the moment the view
 * is created.
 */
package com.melsadex.join.homed.qrcode.zbar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;

public class HandleQrcodeFragment extends BaseFragment {

    ImageView loadingView;
    Animation spinAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.handlersms, container, false);
        loadingView = (ImageView) view.findViewById(R.id.qrcode_loading);
        // startLoadingAnimation needs loadingView set, so it must run after the lookup above.
        startLoadingAnimation();
        return view;
    }

    public void startLoadingAnimation() {
        // Going from 360 to 0 degrees turns the image counter-clockwise, with the pivot at half
        // its own width and height, which is its centre.
        spinAnimation = new RotateAnimation(360f, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(1000L);
        // A one-second turn repeated Integer.MAX_VALUE times with a linear interpolator gives a
        // steady, effectively endless spin.
        spinAnimation.setRepeatCount(Integer.MAX_VALUE);
        spinAnimation.setInterpolator(new LinearInterpolator());
        loadingView.startAnimation(spinAnimation);
    }
}
