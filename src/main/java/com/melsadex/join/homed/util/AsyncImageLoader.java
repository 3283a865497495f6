/*
 * Downloads images off the main thread and shows only the newest result in one ImageView. load
 * numbers each request, cancels queued tasks and submits an ImageTask to a three-thread pool. Each
 * task fetches and decodes the bitmap, then posts it to a main-looper Handler. It posts only if no
 * newer request has already been delivered. The handler sets the bitmap on the UI thread.
 */
package com.melsadex.join.homed.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AsyncImageLoader {
	ExecutorService executor;
	ImageView imageView;
	private long requestCounter = -1;
	private long lastDeliveredRequest = -1;
	Handler handler;
	List<Future<?>> pendingTasks;

	private class ImageTask implements Runnable {
		long requestId;
		String url;

		public ImageTask(long requestId, String url) {
			this.requestId = requestId;
			this.url = url;
		}

		@Override
		public void run() {
			try {
				URL u = new URL(url);
				URLConnection c = u.openConnection();
				c.setConnectTimeout(2000);
				c.setReadTimeout(3000);
				InputStream in = c.getInputStream();
				Bitmap bmp;
				try {
					bmp = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
				// Uses the same lock as load(), so the id check and the update of
				// lastDeliveredRequest happen together. Example: requests 0 and 1 both run, 1
				// finishes first and sets the mark to 1, and when 0 finishes, 0 < 1 so its bitmap
				// is dropped.
				synchronized (AsyncImageLoader.this) {
					if (requestId >= lastDeliveredRequest) {
						Message msg = handler.obtainMessage();
						msg.obj = bmp;
						msg.sendToTarget();
						lastDeliveredRequest = requestId;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public AsyncImageLoader(ImageView imageCtrl) {
		executor = Executors.newFixedThreadPool(3);
		handler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				imageView.setImageBitmap((Bitmap) msg.obj);
			}

		};
		pendingTasks = new ArrayList<Future<?>>();
		imageView = imageCtrl;
	}

	@Override
	protected void finalize() throws Throwable {
		executor.shutdownNow();
		super.finalize();
	}

	public synchronized void load(String url) {
		requestCounter++;
		for (Iterator<Future<?>> itr = pendingTasks.iterator(); itr
				.hasNext();) {
			// cancel(false) stops tasks still queued but lets running downloads finish; the id
			// check then filters their results.
			itr.next().cancel(false);
			itr.remove();
		}
		Future<?> future = executor.submit(new ImageTask(requestCounter, url));
		pendingTasks.add(future);
	}

}
