package cn.melsadex.android.event;

import com.squareup.otto.Bus;

/** Subscriber-side name of the shared bus held by cn.melsadex.android.bus.BusProvider. */
public class BusProvider {
    private BusProvider() {
    }

    public static Bus getInstance() {
        return cn.melsadex.android.bus.BusProvider.getInstance();
    }
}
