package cn.melsadex.android.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Holds the one process-wide Otto bus. cn.melsadex.android.event.BusProvider and EventManager
 * hand out this same instance. Events posted from another thread are delivered on the main thread.
 */
public class BusProvider {
    private static final Bus BUS = new MainThreadBus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }

    private static class MainThreadBus extends Bus {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        MainThreadBus() {
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
    }
}
