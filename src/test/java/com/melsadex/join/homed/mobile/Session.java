package com.melsadex.join.homed.mobile;

import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.util.PreferenceStore;
import com.melsadex.join.homed.mobile.log.AutoLoginHandler;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

/** Logs in through the app's own login code (against the stand-in server) and says how it ended. */
public final class Session {
    private Session() {
    }

    /**
     * 3 logged in, 1 refused. The app's preference and database singletons are let go first:
     * each test runs on a new Application, and they would still hold the one of an earlier test.
     */
    public static int login(String name, String password) throws Exception {
        for (Class<?> singleton : new Class<?>[]{PreferenceStore.class, dbHelper.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        AtomicInteger state = new AtomicInteger();
        new AutoLoginHandler((s, user, pwd) -> state.set(s)).login(name, password);
        MainLooper.runUntil(() -> state.get() != 0);
        return state.get();
    }
}
