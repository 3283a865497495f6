package com.melsadex.join.homed.photo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;

/**
 * Decodes a local image file for the image viewer. The picture is sub-sampled so that it is not
 * much larger than the screen, and turned upright when its EXIF data says it was taken rotated.
 */
public class ImageDecoder {

	private ImageDecoder() {
	}

	public static Bitmap decodeBitmap(String path) throws IOException {
		if (path == null || !new File(path).isFile()) {
			throw new IOException("no image file: " + path);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("not an image: " + path);
		}

		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
		if (maxSide <= 0) {
			maxSide = 1920;
		}
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxSide);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("cannot decode: " + path);
		}
		return rotate(bitmap, readRotation(path));
	}

	/** The largest power of two that keeps the longer side of the image at or above maxSide. */
	private static int sampleSize(int width, int height, int maxSide) {
		int longer = Math.max(width, height);
		int sample = 1;
		while (longer / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		return sample;
	}

	private static int readRotation(String path) {
		ExifInterface exif;
		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
			// No readable EXIF data: keep the picture as it is.
			return 0;
		}
		switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
		}
	}

	private static Bitmap rotate(Bitmap bitmap, int degrees) {
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}
}
