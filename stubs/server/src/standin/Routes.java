// Stand-in for the operator's servers: the one place each part's paths are registered.
package standin;

final class Routes {
    private Routes() {
    }

    static void register(StandInServer server) {
        HomedRoutes.register(server);
        MobileRoutes.register(server);
        MusicRoutes.register(server);
        StreamRoutes.register(server);
        UpdateRoutes.register(server);
        AlarmRoutes.register(server);
        LiveRoutes.register(server);
        ScreensRoutes.register(server);
    }
}
