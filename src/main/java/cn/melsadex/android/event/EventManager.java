package cn.melsadex.android.event;

import com.squareup.otto.Bus;

/** Live-module name of the shared bus held by cn.melsadex.android.bus.BusProvider. */
public class EventManager {
    private EventManager() {
    }

    public static Bus getInstance() {
        return cn.melsadex.android.bus.BusProvider.getInstance();
    }
}
