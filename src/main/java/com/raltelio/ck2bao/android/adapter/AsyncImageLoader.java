package com.raltelio.ck2bao.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image from a URL, or from a file when given a path, on a worker thread and sets it
 * into the ImageView. Loaded bitmaps are kept in a memory cache shared by all loaders; a cached
 * one is set at once and returned, otherwise loadImage returns null. The loader must be made on
 * the UI thread.
 */
public class AsyncImageLoader {

	private static LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	private Handler mHandler = new Handler();
	/** Decoding keeps every n-th pixel in each direction. */
	protected int mSampleSize = 1;

	public AsyncImageLoader(Context context) {
	}

	public Bitmap loadImage(final ImageView imageView, final String url) {
		final String key = mSampleSize + url;
		Bitmap bitmap = sCache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return bitmap;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = url.startsWith("/") ? new FileInputStream(url) : new URL(url).openStream();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = mSampleSize;
					final Bitmap loaded = BitmapFactory.decodeStream(in, null, options);
					in.close();
					if (loaded == null) {
						return;
					}
					sCache.put(key, loaded);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(loaded);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
		return null;
	}
}
