package com.melsadex.alarm.base;

/**
 * Marker of the views a BasePresenter is attached to.
 */
public interface MvpView {
}
