/*
 * Holds the view between attachView and detachView; it is null outside that span, so presenter
 * code must check it.
 */
package com.melsadex.alarm.base;

public class BasePresenter<T extends MvpView> {

    protected T view;

    protected void attachView(T view) {
        this.view = view;
    }

    protected void detachView() {
        view = null;
    }
}
