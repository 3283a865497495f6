package com.melsadex.join.homed.mobile.videoviewfragment;

/**
 * The player's control callback, shared by the controller and the side dialogs (channel switch,
 * episodes, more). Every method does nothing unless the player overrides it: the live player and
 * the VOD player each handle their own set.
 */
public interface OnFragmentListener {

    default void onFavoriteToggle() {
    }

    default void onSwitchToLive(boolean gotoLatest) {
    }

    default void onNetworkRecheck() {
    }

    default void onExitFullscreen() {
    }

    /** A channel was picked (title, channel id, event id or null). */
    default void onChannelSwitch(String title, String channelId, String eventId) {
    }

    default void onPlayStart() {
    }

    default void onPlayStop() {
    }

    default void onPlayPause() {
    }

    default void onPlayResume() {
    }

    default void onAdPlay(String adId) {
    }

    default void onTimeShiftSeek(long offset) {
    }

    default void onAdAction(boolean show) {
    }

    default void onCollect() {
    }

    default void onFullscreenTap() {
    }

    default void onLoadingTap() {
    }

    /** An episode was picked (title, video id, event id or null). */
    default void onVideoSelected(String title, String videoId, String eventId) {
    }

    default void onDetail() {
    }

    default void onRecommend() {
    }
}
