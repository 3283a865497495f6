/*
 * Serves image and thumbnail rows from a fixed table to whatever queries this provider, as a
 * read-only content provider for tests. Each query builds a MatrixCursor with exactly the
 * requested columns, filling each from a per-image map and leaving unknown columns null. A URI
 * whose path contains "thumbnails" yields thumbnail rows, and any other URI yields image rows
 * filtered by album. Two static fields are shared with the tests: a list of every cursor handed
 * out, and a switch that makes every query fail.
 */
package cn.melsadex.dlna_android_phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The phone's media store for tests: three images in two albums (newest first), two thumbnails. */
public class FakeMediaStore extends ContentProvider {
    /**
     * Each row is id, file path, display name and album name, and query reads them by these
     * positions. Id "12" is the image that query leaves without a thumbnail.
     */
    static final Object[][] IMAGES = {
            {"11", "/sdcard/DCIM/Camera/b.jpg", "b.jpg", "Camera"},
            {"12", "/sdcard/Pictures/Shots/s.png", "s.png", "Shots"},
            {"10", "/sdcard/DCIM/Camera/a.jpg", "a.jpg", "Camera"},
    };

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded, so the test framework can use it.
        return true;
    }

    /** Every cursor handed out, to see that each is closed. */
    static final List<Cursor> HANDED_OUT = new CopyOnWriteArrayList<>();
    /** The storage can't be read: each query answers null. */
    static boolean unreadable;

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The check comes before any cursor is made, so a failed query adds nothing to HANDED_OUT.
        // The flag is static and stays set for later tests in the same JVM until a test clears it.
        if (unreadable) {
            return null;
        }
        // The cursor's columns are the projection as given, in its order.
        MatrixCursor cursor = new MatrixCursor(projection);
        HANDED_OUT.add(cursor);
        // Any URI whose path contains "thumbnails" switches to thumbnail rows, whatever else the
        // path holds.
        boolean thumbnails = uri.getPath().contains("thumbnails");
        for (Object[] image : IMAGES) {
            Map<String, Object> row = new HashMap<>();
            if (thumbnails) {
                row.put("image_id", image[0]);
                row.put("_data", "/sdcard/DCIM/.thumbnails/" + image[0] + ".jpg");
                // Skipping "12" leaves two thumbnail rows, for ids 11 and 10, in table order.
                if (image[0].equals("12")) {
                    continue;
                }
            } else {
                row.put("_id", image[0]);
                row.put("_data", image[1]);
                row.put("_display_name", image[2]);
                row.put("bucket_display_name", image[3]);
                // Only the selection arguments filter, compared with the album name, and the
                // selection text and sort order are ignored. With args {"Camera"} the rows are 11
                // and 10. With null args all three rows come back.
                if (args != null && !Arrays.asList(args).contains(image[3])) {
                    continue;
                }
            }
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // A projected column that the map lacks, such as "_id" on a thumbnail query, gets
                // null.
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // getType, insert, delete and update do nothing: no MIME type, no inserted URI, and zero
        // rows changed.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
