package com.vellario.android.famy.international;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads bitmaps by URL into ImageViews, serving from the shared cache when possible and otherwise
 * downloading on a background task.
 */
public class BitmapLoader {
	/* Images are downloaded in background and cached in the memory. */
	private final ImageCache imageCache;
	private Bitmap defaultBitmap;
	
	public BitmapLoader(ImageCache cache) {
		imageCache = cache;
	}

	/* Override following methods to customize the downloading task */
	Bitmap downloadBitmap(String url) {
		Bitmap bitmap = null;
		HttpURLConnection urlConnection = null;
	
		try {
			// open a URLConnection with the url
			URL httpurl = new URL(url);
			// Any failure (bad URL, network error, undecodable data) is caught below and yields a
			// null bitmap.
			urlConnection = (HttpURLConnection) httpurl.openConnection();
			urlConnection.connect();
			InputStream inputStream = urlConnection.getInputStream();
		
			BufferedInputStream baf = new BufferedInputStream(inputStream);
			// decodeStream returns null when the data is not an image; callers must handle null.
			bitmap = BitmapFactory.decodeStream(baf);
			baf.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		
		return bitmap;
	}

	// task for loading an image in the background - ImageView already known
	class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
		private String url;
		/**
		 * Held weakly so a pending download does not keep a discarded view alive.
		 */
		private final WeakReference<ImageView> imageViewRef;

		public BitmapLoadTask(ImageView imageView) {
			imageViewRef = new WeakReference<ImageView>(imageView);
		}
	
		@Override
		protected Bitmap doInBackground(String... params) {
			return loadBitmap(params);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			onBitmapLoaded(bitmap);
		}

		protected Bitmap loadBitmap(String... params) {
			// Stored so onBitmapLoaded can key the cache and shouldDownload can compare URLs.
			url = params[0];
			// override this method for customizing the loading process
			return downloadBitmap(url);
		}

		/**
		 * Runs on the UI thread. A null bitmap leaves the placeholder in place and is never
		 * cached.
		 */
		protected void onBitmapLoaded(Bitmap bitmap) {
			if (bitmap != null) {
				imageCache.putBitmap(url, bitmap);
				if (imageViewRef != null) {
					ImageView imageView = imageViewRef.get();
					// The view may have been handed a newer task since this one began; that task's
					// drawable replaces this one, so a stale result is not shown.
					BitmapLoadTask bitmapLoadTask = getDownloaderTask(imageView);
					// Change bitmap only if this task is associated with the ImageView
					if (this == bitmapLoadTask) {
						// override this method for customizing the view
						if (imageView.getDrawable() instanceof DownloadedDrawable) {
							imageView.setImageBitmap(bitmap);
						} else {
							imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
						}
					}
				}
			}
		}
	};

	/* The logic deals with synchronizing the ImageView & BitmapLoadTask data. */
	static class DownloadedDrawable extends BitmapDrawable {
		/**
		 * Weak so the placeholder drawable does not keep a finished task alive.
		 */
		private final WeakReference<BitmapLoadTask> taskReference;

		DownloadedDrawable(Bitmap bitmap, BitmapLoadTask task) {
			super(bitmap);
			taskReference = new WeakReference<BitmapLoadTask>(task);
		}

		// Get a reference to the BitmapLoadTask associated with this bitmap.
		public BitmapLoadTask getBitmapDownloaderTask() {
			return taskReference.get();
		}
	}

	// Get the downloading task associated with a particular imageView
	static BitmapLoadTask getDownloaderTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (!(drawable instanceof DownloadedDrawable)) {
				drawable = imageView.getBackground();
			}
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

	/* Check if the url to download concides with the current ImageView task */
	static boolean shouldDownload(String url, ImageView imageView) {
		boolean result = true;
		BitmapLoadTask task = getDownloaderTask(imageView);
		if (task != null) {
			// A task whose url is still null has not started loading yet, so it is treated as
			// different and cancelled.
			if (task.url == null || !task.url.equals(url)) {
				task.cancel(true);
			} else {
				result = false;
			}
		}
		return result;		
	}

	public ImageCache getImageCache() {
		return imageCache;
	}

	public void setDefaultBitmap(Bitmap defaltBitmap) {
		this.defaultBitmap = defaltBitmap;
	}
	
	public void setImageBackground(String url, ImageView imageView) {
		// Load the image from cache
		Bitmap bitmap = imageCache.getBitmap(url);

		if (bitmap == null) {
			// the image cache doesn't have the requested bitmap. begin downloading!
			if (BitmapLoader.shouldDownload(url, imageView)) {
				// The placeholder must be set before execute so the task's onBitmapLoaded finds
				// itself through getDownloaderTask.
				BitmapLoadTask newTask = new BitmapLoadTask(imageView);
				// The placeholder goes into the background, where getDownloaderTask also
				// looks for it.
				imageView.setBackgroundDrawable(
						new DownloadedDrawable(defaultBitmap, newTask)
				);
				newTask.execute(url);
			}
		} else {
			// The image cache already had the bitmap needed, load it from the cache.
			BitmapDrawable bmpDrawable = new BitmapDrawable(bitmap);
			imageView.setBackgroundDrawable(bmpDrawable.getCurrent());
		}
		
		return;
	}

	public void setImageBitmap(String url, ImageView imageView) {
		// Load the image from cache
		Bitmap bitmap = imageCache.getBitmap(url);

		if (bitmap == null) {
			// the image cache doesn't have the requested bitmap. begin downloading!
			if (BitmapLoader.shouldDownload(url, imageView)) {
				BitmapLoadTask newTask = new BitmapLoadTask(imageView);
				imageView.setImageDrawable(
						new DownloadedDrawable(defaultBitmap, newTask)
				);
				newTask.execute(url);
			}
		} else {
			// The image cache already had the bitmap needed, load it from the cache.
			BitmapDrawable bmpDrawable = new BitmapDrawable(bitmap);
			// Replacing the placeholder here unlinks any pending task from this view.
			imageView.setImageDrawable(bmpDrawable.getCurrent());
		}
		
		return;
	}
}
