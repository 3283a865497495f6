/*
 * Wraps Glide calls that load a URL or resource into an ImageView, each with animation turned off.
 * Every loader except loadImageNoCache keeps the source data in the disk cache. The static methods
 * need no instance; only clearDiskCache2 uses the singleton.
 */
package com.melsadex.join.homed.util;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class ImageLoader {
	private static final ImageLoader instance = new ImageLoader();

	private ImageLoader() {

	}

	public static ImageLoader getInstance() {
		return instance;
	}

	public static void loadImage(String url, ImageView target) {
		// Takes the Glide context from the target view.
		loadImage(target.getContext(), url, target);
	}

	/**
	 * url here is a resource id, not a string.
	 */
	public static void loadResourceImage(int url, ImageView target) {
		Glide.with(target.getContext()).load(url)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate()
				.into(target);
	}

	public static void loadImage(Context context, String url, ImageView target) {
		Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE)
		              .dontAnimate().into(target);
	}

	public static void loadImageWithPlaceholder(Context context,String url, int resId, ImageView target) {
		Glide.with(context).load(url).placeholder(resId)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate()
				.into(target);
	}

	public static void loadImageWithPlaceholderAndError(Context context,String url, int resId, int errId, ImageView target) {
		Glide.with(context).load(url).placeholder(resId).error(errId)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate()
				.into(target);
	}

	public static void loadImageNoCache(Context context, String url, ImageView target) {
		// DiskCacheStrategy.NONE skips the disk cache, so the image is fetched again unless
		// Glide's memory cache still holds it.
		Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(target);
	}

	public static void loadImageFitCenter(Context context, String url, int placeholder, int error, ImageView target) {
		Glide.with(context).load(url).placeholder(placeholder).error(error)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE).fitCenter()
				.dontAnimate().into(target);
	}

	public static void loadImageTransformed(Context context, String url, int placeholder, int error, ImageView target) {
		Glide.with(context).load(url).placeholder(placeholder).error(error)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.transform(new ImageTransformation(context)).dontAnimate()
				.into(target);
	}

	/**
	 * Clears Glide's disk cache; when called on the main thread the work runs on a new thread.
	 */
	public void clearDiskCache2(final Context context) {
		try {
			// Glide requires disk-cache clearing to run off the main thread; a call from any other
			// thread clears in place.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The thread is started and not awaited, so the cache may not be clear yet
						// when clearDiskCache2 returns.
						Glide.get(context.getApplicationContext()).clearDiskCache();
					}
				}).start();
			} else {
				Glide.get(context.getApplicationContext()).clearDiskCache();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
