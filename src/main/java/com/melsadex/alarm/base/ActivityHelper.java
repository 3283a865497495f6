package com.melsadex.alarm.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.List;

/**
 * Hands the back key to the visible fragments of an activity, nested ones included.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    /** true when a visible BackPressHandler used the press. */
    public static boolean handleBackPressed(FragmentActivity activity) {
        return dispatch(activity.getSupportFragmentManager().getFragments());
    }

    private static boolean dispatch(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (fragment == null || !fragment.isAdded()) {
                continue;
            }
            if (fragment instanceof BackPressHandler) {
                BackPressHandler handler = (BackPressHandler) fragment;
                if (handler.isVisibleToUser() && handler.onBackPressed()) {
                    return true;
                }
            }
            if (dispatch(fragment.getChildFragmentManager().getFragments())) {
                return true;
            }
        }
        return false;
    }

    /** Whether the fragment is added, resumed and shown to the user. */
    public static boolean isActive(Fragment fragment) {
        return fragment.isAdded() && fragment.isResumed() && !fragment.isHidden() && fragment.getUserVisibleHint();
    }
}
