package com.melsadex.join.homed.mobile.remote;

/**
 * The remote control's episode pick: RatePopupWindow's episode modes (6, 7, 9) hand the chosen
 * episode's video id to a {@link Callback}.
 */
public final class RemoteResultFragment {
    private RemoteResultFragment() {
    }

    public interface Callback {
        void onSelect(String videoId);
    }
}
