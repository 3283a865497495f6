package com.melsadex.join;

import android.Manifest;
import android.app.Application;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import cn.melsadex.dlna_android_phone.DLNAMainActivity;
import cn.melsadex.dlna_android_phone.FakeMediaStore;
import cn.melsadex.dlna_android_phone.FileListFragment;
import cn.melsadex.dlna_android_phone.ImageContentListFragment;
import cn.melsadex.dlna_android_phone.UPnPService;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.MainLooper;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.server.object.ContentNode;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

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

    /** DLNA push, an entry of its own: finds the renderers, browses the phone's albums, pushes an image. */
    @Test
    public void dlnaEntry() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        DLNAMainActivity activity = Robolectric.buildActivity(DLNAMainActivity.class).setup().get();
        Robolectric.buildService(UPnPService.class).create();
        ListView devices = activity.findViewById(cn.melsadex.dlna_android_phone.R.id.list);
        MainLooper.runUntil(() -> devices.getAdapter().getCount() == 3);
        System.out.println("== DLNAMainActivity (phone media: the tests' stand-in media store)");
        System.out.println("   devices: " + rows(devices));
        Device renderer = (Device) devices.getAdapter().getItem(1);
        devices.performItemClick(devices.getAdapter().getView(1, null, devices), 1, 0);
        MainLooper.runUntil(() -> page(activity) instanceof FileListFragment && page(activity).getView() != null
                && ((ListFragment) page(activity)).getListView().getAdapter() != null
                && ((ListFragment) page(activity)).getListView().getAdapter().getCount() > 0);
        ListView albums = ((ListFragment) page(activity)).getListView();
        System.out.println("   picked " + renderer.getFriendlyName() + "; albums: " + rows(albums));
        albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
        MainLooper.runUntil(() -> page(activity) instanceof ImageContentListFragment && page(activity).getView() != null
                && ((ListFragment) page(activity)).getListView().getAdapter() != null
                && ((ListFragment) page(activity)).getListView().getAdapter().getCount() > 0);
        ListView images = ((ListFragment) page(activity)).getListView();
        System.out.println("   album 1: " + rows(images));
        images.performItemClick(images.getAdapter().getView(0, null, images), 0, 0);
        MainLooper.runUntil(() -> renderer.getTransportURI() != null);
        System.out.println("   " + renderer.getFriendlyName() + " " + renderer.getTransportState() + " " + renderer.getTransportURI());
    }

    private static Fragment page(DLNAMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(cn.melsadex.dlna_android_phone.R.id.dlna_fragment_content);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            rows.add(item instanceof Device ? ((Device) item).getFriendlyName() : ((ContentNode) item).getTitle());
        }
        return rows;
    }
}
