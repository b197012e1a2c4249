/*
 * Builds the process-wide state in onCreate: it keeps itself in a static field, initialises the
 * Database singleton, and creates one Volley request queue and an image loader that caches bitmaps
 * in memory, which the static getters hand out. Typefaces reads its font through that static
 * instance, so it works only after onCreate has run.
 */
package se.raltelor.gonecamping;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import se.raltelor.gonecamping.model.Database;

/**
 * Sets up the program store and the app-wide Volley queue and image loader.
 */
public class GoneCampingApplication extends Application {
	private static GoneCampingApplication sInstance;
	private static RequestQueue sRequestQueue;
	private static ImageLoader sImageLoader;

	@Override
	public void onCreate() {
		super.onCreate();

		sInstance = this;

		Database.INSTANCE.init();

		sRequestQueue = Volley.newRequestQueue(this);
		sImageLoader = new ImageLoader(sRequestQueue, new ImageLoader.ImageCache() {
			// LruCache with the default sizeOf counts entries, so this holds at most 20 bitmaps
			// and evicts the least recently used one when a 21st is put.
			private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(20);

			@Override
			public Bitmap getBitmap(String url) {
				return mCache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				mCache.put(url, bitmap);
			}
		});
	}

	public static RequestQueue getRequestQueue() {
		return sRequestQueue;
	}

	public static ImageLoader getImageLoader() {
		return sImageLoader;
	}

	/**
	 * Typefaces from the app's assets, each loaded once.
	 */
	public static class Typefaces {
		private static Typeface sArial;

		public static Typeface Arial() {
			if (sArial == null) {
				sArial = Typeface.createFromAsset(sInstance.getAssets(), "fonts/Arial.ttf");
			}
			return sArial;
		}
	}
}
