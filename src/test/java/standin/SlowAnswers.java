package standin;

import java.util.concurrent.atomic.AtomicBoolean;

/** Holds back the stand-in's next answer on a path for a while, as a slow server would. */
public final class SlowAnswers {
    private SlowAnswers() {
    }

    public static void holdNext(String path, long millis) {
        AtomicBoolean held = new AtomicBoolean();
        // a later route that finds nothing hands the request on to the path's own route
        StandInServer.get().route(path, true, r -> {
            if (!held.getAndSet(true)) {
                Thread.sleep(millis);
            }
            return StandInServer.error(404, "held back");
        });
    }
}
