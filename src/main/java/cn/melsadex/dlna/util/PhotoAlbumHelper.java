/*
 * Reads the device MediaStore to list image album (bucket) names and to map mini-thumbnail image
 * ids to their file paths, and grabs a still frame from a video file. getBucketNames drives the
 * flow. It first fills imageIds and imagePaths through loadThumbnails and collectThumbnails, then
 * gathers bucket names through collectBucketNames, then scans the images again and skips rows
 * whose file name is blank. Bucket names keep the order in which they first appear when images are
 * sorted newest-modified first.
 */
package cn.melsadex.dlna.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.melsadex.dlna_android_phone.AppLog;

public class PhotoAlbumHelper {

	private static final String TAG = "d";
	/**
	 * Filled by getVideoFrame and keyed by video path; a frame that comes back null is stored as
	 * null.
	 */
	public static Map<String, Bitmap> frameCache = new HashMap<String, Bitmap>();
	public static Map<String, Bitmap> thumbnailCache = new HashMap<String, Bitmap>();

	/**
	 * Maps the image id, as a decimal string, to its thumbnail path. imageIds holds the same ids
	 * in cursor order and gets another entry if an id repeats, while the map keeps the last path.
	 */
	public HashMap<String, String> imagePaths = new HashMap<String, String>();
	public List<String> imageIds = new ArrayList<String>();

	private static PhotoAlbumHelper instance;

	/**
	 * Creates the shared helper on the first call and returns that same one afterwards.
	 */
	public static PhotoAlbumHelper getInstance() {

		if (instance == null)
			instance = new PhotoAlbumHelper();
		return instance;
	}

	public List<String> getBucketNames(ContentResolver contentResolver) {

		loadThumbnails(contentResolver);
		List<String> bucketList = new ArrayList<String>();
		// collectBucketNames appends into this same list and returns it, so the loop below adds
		// only names not yet seen.
		bucketList = collectBucketNames(contentResolver, bucketList);
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.PICASA_ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.TITLE,
				MediaStore.Images.Media.SIZE, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		// A null cursor throws at moveToFirst, and the catch then returns the list as it stands;
		// otherwise try-with-resources closes the cursor.
		try (Cursor cur = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc")) {

			if (cur.moveToFirst()) {

				int photoPathIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int bucketNameIndex = cur
						.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

				// ------排除一些异常的图片------
				do {
					// Takes the text between the last '/' and the last '.', drops the spaces, and
					// skips the row if nothing is left. So '/DCIM/ .jpg' gives '' and is only
					// logged, while '/DCIM/a.jpg' gives 'a' and its bucket is kept. A path whose
					// last dot comes before its last slash, or that has no dot, makes substring
					// throw, and the catch ends the scan.
					if (cur.getString(photoPathIndex).substring(
							cur.getString(photoPathIndex).lastIndexOf("/") + 1,
							cur.getString(photoPathIndex).lastIndexOf(".")).replaceAll(" ", "")
							.length() <= 0) {
						AppLog.debug("出现了异常图片的地址：cur.getString(photoPathIndex)=" + cur.getString(photoPathIndex));
						AppLog.debug("出现了异常图片的地址：cur.getString(photoPathIndex).substring="
								+ cur.getString(photoPathIndex).substring(
										cur.getString(photoPathIndex).lastIndexOf("/") + 1,
										cur.getString(photoPathIndex).lastIndexOf(".")));
					} else {
						String bucketName = cur.getString(bucketNameIndex);
						if (!bucketList.contains(bucketName)) {
							bucketList.add(bucketName);
						}
					}

				} while (cur.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bucketList;
	}

	/**
	 * Adds each bucket name not already in the list, in newest-modified-first order, and returns
	 * the same list. Any exception, including a null cursor, is swallowed, and the names added so
	 * far are kept.
	 */
	public List<String> collectBucketNames(ContentResolver contentResolver, List<String> bucketList) {
		String[] projection = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cur = null;
		try {

			cur = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
					null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
			if (cur.moveToFirst()) {
				int photoPathIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int bucketNameIndex = cur
						.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				do {
					String bucketName = cur.getString(bucketNameIndex);
					if (!bucketList.contains(bucketName)) {
						bucketList.add(bucketName);
						AppLog.debug("----->bucketName" + bucketName);
					}
				} while (cur.moveToNext());
			}

		} catch (Exception e) {
		} finally {
			// The cursor is closed here even when a row throws; a null query result has none.
			if (cur != null) {
				cur.close();
			}
		}
		return bucketList;
	}

	public void loadThumbnails(ContentResolver contentResolver) {
		String[] projection = new String[] { MediaStore.Images.Thumbnails._ID,
				MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
		// Only MINI_KIND thumbnails on external storage are read; a null cursor leaves imageIds
		// and imagePaths untouched.
		Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnails(contentResolver,
				MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				MediaStore.Images.Thumbnails.MINI_KIND, projection);
		if (cursor != null) {
			collectThumbnails(cursor);
			cursor.close();
		}
	}

	public static Bitmap getVideoFrame(String videoPath) {

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Bitmap bitmap = null;

		try {
			retriever.setDataSource(videoPath);
			// With no time argument the retriever picks a representative frame; on any exception
			// bitmap stays null and nothing is cached.
			bitmap = retriever.getFrameAtTime();

			frameCache.put(videoPath, bitmap);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) { // release() also throws IOException from API 29
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	private void collectThumbnails(Cursor cursor) {
		if (cursor.moveToFirst()) {
			int imageIdIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
			int imagePathIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
			do {
				int image_id = cursor.getInt(imageIdIndex);
				String iamge_path = cursor.getString(imagePathIndex);

				AppLog.debug("PhotoAlbumHelper------> image_id: " + image_id + "iamge_path:" + iamge_path);

				imageIds.add(image_id + "");
				imagePaths.put(image_id + "", iamge_path);

			} while (cursor.moveToNext());
		}
	}
}
