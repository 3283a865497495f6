/*
 * Runs the DLNA side of the app for as long as the service lives. onCreate builds a
 * MediaController and a MediaServer, stores them in static fields, and forwards each device found
 * or lost to whatever listener is in deviceChangeListener at that moment. A background thread
 * first fills the server with the phone's image albums, and only then starts the server and the
 * controller and searches for root devices. That thread and onDestroy lock the service instance
 * and share the destroyed flag, so a service destroyed before the thread reaches the lock never
 * starts either one.
 */
package cn.melsadex.dlna_android_phone;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;
import android.provider.MediaStore;

import java.util.List;

import cn.melsadex.dlna.util.PhotoAlbumHelper;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.std.av.controller.MediaController;
import org.cybergarage.upnp.std.av.server.MediaServer;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;

/**
 * The DLNA side while it lives: a control point that finds the devices on the network and reports
 * them to deviceChangeListener, and the phone's own media server, which publishes the local image
 * albums. Bound by DLNAMainActivity, or started when its control point is missing.
 */
public class UPnPService extends Service {

    /** Told of each device found or lost; set and cleared by the activity. */
    public static DeviceChangeListener deviceChangeListener;
    /**
     * Static so other classes can reach the objects of the running service; each onCreate replaces
     * both fields.
     */
    public static MediaController controller;
    public static MediaServer mediaServer;
    /**
     * Volatile so that isRunning, called on any thread, sees the latest value set by onCreate or
     * onDestroy.
     */
    private static volatile boolean running = false;

    /**
     * A plain Binder with no methods of its own: binding gives the client no interface and only
     * keeps the service alive while it is bound.
     */
    private final IBinder binder = new Binder();
    private boolean destroyed = false;

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        controller = new MediaController();
        controller.addDeviceChangeListener(new DeviceChangeListener() {
            @Override
            public void deviceAdded(Device dev) {
                // Reads the static field once into a local, so clearing it between the null check
                // and the call cannot lead to a call on null.
                DeviceChangeListener listener = deviceChangeListener;
                if (listener != null) {
                    listener.deviceAdded(dev);
                }
            }

            @Override
            public void deviceRemoved(Device dev) {
                DeviceChangeListener listener = deviceChangeListener;
                if (listener != null) {
                    listener.deviceRemoved(dev);
                }
            }
        });
        mediaServer = new MediaServer("本机媒体库");
        // Kept in finals so the thread starts these exact instances, even if a later onCreate has
        // replaced the static fields.
        final MediaController startedController = controller;
        final MediaServer startedServer = mediaServer;
        new Thread("upnp-start") {
            @Override
            public void run() {
                // If reading the media store fails, the error is logged and the server still
                // starts, with only the albums added before the failure.
                try {
                    publishAlbums(startedServer);
                } catch (RuntimeException e) {
                    AppLog.info("the local media could not be read: " + e);
                }
                // Uses the same lock as onDestroy. Either destroy runs first and nothing starts,
                // or the whole start finishes before stop runs.
                synchronized (UPnPService.this) {
                    if (destroyed) {
                        return;
                    }
                    startedServer.start();
                    startedController.start();
                    startedController.search("upnp:rootdevice");
                }
            }
        }.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        running = false;
        synchronized (this) {
            destroyed = true;
            // Stopping under the lock keeps it from interleaving with a start still running on the
            // upnp-start thread.
            controller.stop();
            mediaServer.stop();
        }
        super.onDestroy();
    }

    /**
     * One container per local image album, in PhotoAlbumHelper's order (the album with the newest
     * image first), holding the album's images newest first. MediaServer.albumThumbnails gets, per
     * album, the thumbnail of its newest image (the image itself when it has none).
     */
    private void publishAlbums(MediaServer server) {
        ContentResolver resolver = getContentResolver();
        PhotoAlbumHelper helper = PhotoAlbumHelper.getInstance();
        List<String> albums = helper.getBucketNames(resolver);
        // Cleared first so that entry i stays aligned with container "album" + (i + 1); for
        // example, the third album gets id album3 and thumbnail index 2.
        MediaServer.albumThumbnails.clear();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME};
        for (int i = 0; i < albums.size(); i++) {
            String album = albums.get(i);
            ContainerNode container = new ContainerNode();
            container.setID("album" + (i + 1));
            container.setTitle(album);
            String thumbnail = null;
            // A null bucket name is matched with IS NULL, because in SQL "= ?" never matches NULL.
            // Rows come newest first, by DATE_MODIFIED.
            Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME + (album == null ? " IS NULL" : " = ?"),
                    album == null ? null : new String[]{album},
                    MediaStore.Images.Media.DATE_MODIFIED + " desc");
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String imageId = cursor.getString(0);
                        ItemNode item = new ItemNode();
                        item.setID("image" + imageId);
                        item.setTitle(cursor.getString(2));
                        item.setResourceURL("http://" + server.getAddress() + "/image/" + imageId);
                        container.addContentNode(item);
                        // Only the first row, which is the newest image, sets the thumbnail: the
                        // path stored in helper.imagePaths for that id if there is one, or else
                        // the image's own DATA path.
                        if (thumbnail == null) {
                            thumbnail = helper.imagePaths.containsKey(imageId)
                                    ? helper.imagePaths.get(imageId) : cursor.getString(1);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            // Added even when the query returns null or no rows, so an empty album still gets a
            // container and a null thumbnail entry, which keeps the indexes aligned.
            server.getRootNode().addContentNode(container);
            MediaServer.albumThumbnails.add(thumbnail);
        }
    }
}
