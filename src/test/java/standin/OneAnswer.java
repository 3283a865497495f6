package standin;

import java.util.concurrent.atomic.AtomicBoolean;

import fi.iki.elonen.NanoHTTPD;

/** Gives the stand-in's next answer on a path as the given body, as a server that answers oddly once would. */
public final class OneAnswer {
    private OneAnswer() {
    }

    public static void next(String path, String body) {
        AtomicBoolean given = new AtomicBoolean();
        // a later route that finds nothing hands the request on to the path's own route
        StandInServer.get().route(path, true, r -> given.getAndSet(true)
                ? StandInServer.error(404, "given") : NanoHTTPD.newFixedLengthResponse(body));
    }
}
