package com.melsadex.join;

import android.app.Application;

import com.melsadex.join.homed.AppConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The README's start command: starts the app under Robolectric and prints what it shows.
 * Not one of the tests (its name is outside Surefire's test patterns); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void startServer() {
        System.out.println("== stand-in server: " + StandInServer.startOnLoopback());
    }

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== application: " + app.getClass().getName());
        System.out.println("   servers: access " + AppConfig.accessServerUrl + ", content " + AppConfig.slaveServerUrl
                + ", push " + AppConfig.defaultChatServerUrl);
        System.out.println("   login state: " + AppConfig.loginState + ", user " + AppConfig.username);
    }
}
