/*
 * Drives DLNAMainActivity under Robolectric, with FakeMediaStore registered as the provider for
 * MediaStore's authority and a UPnPService created alongside. rows waits on the main looper until
 * a list's adapter holds the expected count, then renders each row and reads one text view. tap
 * clicks a row through a freshly made adapter view. The tests follow a tap from the device list
 * through the album and image pages to a renderer. They also check refreshing the renderer list,
 * storage that can't be read and the refusal of the local library entry.
 */
package cn.melsadex.dlna_android_phone;

import android.Manifest;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.dlna.util.PhotoAlbumHelper;
import com.melsadex.join.homed.MainLooper;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.server.MediaServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DLNAMainActivityTest {
    private ActivityController<DLNAMainActivity> activityController;
    private DLNAMainActivity activity;
    private ServiceController<UPnPService> service;

    @Before
    public void start() {
        // The permission is granted up front so that the album queries run instead of being
        // refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // FakeMediaStore keeps static state, so each test resets it before the provider is set up.
        FakeMediaStore.unreadable = false;
        FakeMediaStore.HANDED_OUT.clear();
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        // setup takes the activity through create, start and resume.
        activityController = Robolectric.buildActivity(DLNAMainActivity.class).setup();
        activity = activityController.get();
        service = Robolectric.buildService(UPnPService.class).create();
    }

    @After
    public void stop() {
        activityController.pause().stop().destroy();
        service.destroy();
        // The renderer list comes from a system property, which outlives a single test, so it is
        // cleared here.
        System.clearProperty(ControlPoint.RENDERERS_PROPERTY);
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.dlna_fragment_content);
    }

    private List<String> rows(final ListView list, final int id, final int count) throws Exception {
        // Waits for the exact count, since discovery and loading fill the adapters only later.
        MainLooper.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Rows are built fresh with no convert view, and only the text view with the given id
            // is read.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private void tap(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // performItemClick runs the list's item click listener as a real tap would.
        list.performItemClick(adapter.getView(position, null, list), position, 0);
    }

    @Test
    public void findsRenderersAsTheyComeAndGo() throws Exception {
        ListView devices = activity.findViewById(R.id.list);
        // Two renderers follow the local library row, which comes first.
        assertEquals(List.of("本机媒体库", "客厅电视", "卧室电视"), rows(devices, R.id.device_name, 3));

        // Narrowing the property to one name and refreshing drops the other renderer from the
        // list.
        System.setProperty(ControlPoint.RENDERERS_PROPERTY, "客厅电视");
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertEquals(List.of("本机媒体库", "客厅电视"), rows(devices, R.id.device_name, 2));
    }

    @Test
    public void pushesALocalImageToTheChosenRenderer() throws Exception {
        ListView devices = activity.findViewById(R.id.list);
        rows(devices, R.id.device_name, 3);
        // Kept so the test can check later that the activity selected this same device.
        Device renderer = (Device) devices.getAdapter().getItem(1);
        tap(devices, 1);

        MainLooper.runUntil(() -> page() instanceof FileListFragment && page().getView() != null);
        ListView albums = ((FileListFragment) page()).getListView();
        // Album rows show the name with the image count in parentheses; the thumbnails collected
        // for the media server are in album order.
        assertEquals(List.of("Camera(2)", "Shots(1)"), rows(albums, R.id.node_name1, 2));
        assertEquals(List.of("/sdcard/DCIM/.thumbnails/11.jpg", "/sdcard/Pictures/Shots/s.png"), MediaServer.albumThumbnails);
        // Every cursor the provider handed out must be closed once the albums have loaded.
        for (Cursor cursor : FakeMediaStore.HANDED_OUT) {
            assertTrue(cursor.isClosed());
        }
        tap(albums, 0);

        MainLooper.runUntil(() -> page() instanceof ImageContentListFragment && page().getView() != null);
        ListView images = ((ImageContentListFragment) page()).getListView();
        assertEquals(List.of("b.jpg", "a.jpg"), rows(images, R.id.node_name, 2));
        tap(images, 1);

        // Tapping an image sends it to the renderer; the test waits until the renderer reports
        // PLAYING, then checks the URI the local media server serves.
        MainLooper.runUntil(() -> "PLAYING".equals(renderer.getTransportState()));
        assertEquals("http://127.0.0.1:38520/image/10", renderer.getTransportURI());
        assertSame(renderer, activity.selectedDevice);
    }

    @Test
    public void storageThatCannotBeReadHasNoAlbums() throws Exception {
        rows(activity.findViewById(R.id.list), R.id.device_name, 3);
        // Made unreadable only after the device list has loaded; getBucketNames then returns an
        // empty list rather than failing.
        FakeMediaStore.unreadable = true;
        assertEquals(List.of(), PhotoAlbumHelper.getInstance().getBucketNames(activity.getContentResolver()));
    }

    @Test
    public void refusesADeviceThatIsNoRenderer() throws Exception {
        ListView devices = activity.findViewById(R.id.list);
        rows(devices, R.id.device_name, 3);
        // Position 0 is the local library row, which is no renderer: the tap raises a toast, the
        // page does not change and nothing is selected.
        tap(devices, 0);

        assertEquals("The Device you select is invalid", ShadowToast.getTextOfLatestToast());
        assertTrue(page() instanceof DeviceListFragment);
        assertNull(activity.selectedDevice);
        assertEquals(View.VISIBLE, devices.getVisibility());
    }
}
