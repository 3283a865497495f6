package com.melsadex.join.homed.mobile.event;

import android.os.Handler;
import android.os.Looper;

import java.util.Observable;

/**
 * The music player's event hub: observers (the player screen, the music service) are told each time
 * the player's state holder is posted. Delivery is on the main thread: at once when posted there,
 * otherwise through the main looper.
 */
public class PlayerEventHub extends Observable {
    private static final PlayerEventHub instance = new PlayerEventHub();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static PlayerEventHub getInstance() {
        return instance;
    }

    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setChanged();
            notifyObservers(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    post(event);
                }
            });
        }
    }

    public void notifyChanged(Object event) {
        post(event);
    }
}
