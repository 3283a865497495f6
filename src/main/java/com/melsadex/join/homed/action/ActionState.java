package com.melsadex.join.homed.action;

/**
 * What the player shows now, for behaviour reports. The player sets it when it starts or resumes
 * and clears it on pause.
 */
public class ActionState {

    /** True while a player is in the foreground. */
    public static boolean active;
    /** 1 live, 2 time shift, 3 lookback. */
    public static int playType;
    /** Channel id; the event id for lookback. */
    public static String programId;
    public static String eventId;

    public static void reset() {
        active = false;
        playType = 0;
        programId = null;
        eventId = null;
    }
}
