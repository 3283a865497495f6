/*
 * Starts screens either by ARouter route or by activity class name. openProgramList asks ARouter
 * for the program list route with three int extras. When the router reports that route as lost, it
 * falls back to a program route that carries only the first-level id. The other methods load
 * activity classes by fully qualified name at runtime and start them with an explicit intent
 * limited to the app's own package. The two dispatch openers differ only in the action value they
 * pass.
 */
package com.melsadex.join.homed.util;

import android.content.Context;
import android.content.Intent;

import cn.melsadex.android.util.Logger;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.melsadex.join.homed.application.BaseApplication;

public final class ActivityNavigator {

    /**
     * firstLevelId is final because the anonymous callback reads it in onLost; secondLevelId and
     * showStyle are not carried into the fallback.
     */
    public static void openProgramList(final int firstLevelId, int secondLevelId, int showStyle) {
        ARouter.getInstance()
                .build("/activity/programList")
                .withInt("extra_first_level_id", firstLevelId)
                .withInt("extra_second_level_id", secondLevelId)
                .withInt("extra_show_style", showStyle)
                .navigation(BaseApplication.instance, new NavigationCallback() {
                    @Override
                    public void onFound(Postcard postcard) {
                        Logger.log("/activity/programList onFound");
                    }

                    @Override
                    public void onLost(Postcard postcard) {
                        Logger.log("/activity/programList onLost");
                        // Runs when no activity is registered for the list route: it sends type 2
                        // and the first-level id as label, and navigates without a context or
                        // callback.
                        ARouter.getInstance().build("/activity/program")
                                .withInt("label", firstLevelId)
                                .withInt("type", 2)
                                .navigation();
                    }

                    @Override
                    public void onArrival(Postcard postcard) {

                    }

                    @Override
                    public void onInterrupt(Postcard postcard) {

                    }
                });
    }

    /**
     * The action becomes the EXTRA_ACTION_TYPE extra. If the class cannot be loaded or the start
     * throws, the exception is printed and nothing opens; callers get no signal either way.
     */
    private static void startBoActivity(Context context, int action) {
        try {
            Class boDispatchActivity = Class.forName("com.melsadex.join.mobile.live.BoDispatchActivity");
            Intent boDispatchIntent = new Intent(context, boDispatchActivity);
            boDispatchIntent.putExtra("EXTRA_ACTION_TYPE", action);
            boDispatchIntent.setPackage(context.getPackageName());
            context.startActivity(boDispatchIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openBoDispatch(Context context) {
        startBoActivity(context, 2);
    }

    public static void openBoDispatchAlt(Context context) {
        startBoActivity(context, 4);
    }

    /**
     * Uses the same reflective start as startBoActivity, but passes no extras.
     */
    public static void openBoListWrapper(Context context) {
        try {
            Class boListWrapperActivity = Class.forName("com.melsadex.join.mobile.live.BoListWrapperActivity");
            Intent boListWrapperIntent = new Intent(context, boListWrapperActivity);
            boListWrapperIntent.setPackage(context.getPackageName());
            context.startActivity(boListWrapperIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
