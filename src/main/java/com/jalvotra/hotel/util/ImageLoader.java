package com.jalvotra.hotel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads images off the main thread into a memory cache that every screen shares, and sets them
 * on their views on the main thread. A failed download leaves the view as it was.
 */
public class ImageLoader {

	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	/* The last url asked for each view, so that a recycled row shows its own image */
	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		views.put(imageView, url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap == null) return;
					cache.put(url, bitmap);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (url.equals(views.get(imageView))) imageView.setImageBitmap(bitmap);
						}
					});
				} catch (IOException e) {
					Log.d("ImageLoader", "Cannot load " + url + ": " + e);
				}
			}
		});
	}
}
