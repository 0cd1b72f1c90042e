package com.vellario.android.famy.international;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Image cache data including images
 */
public class ImageCache implements Serializable {
	
	/**
	 * The wrapper and this map are part of the serialized form, so changing field types breaks
	 * reading files written earlier.
	 */
	private static final long serialVersionUID = 3490364931254392574L;
	
	private final Map<String, SynchronizedBitmap> bitmaps = new HashMap<String, ImageCache.SynchronizedBitmap>();
	
	/**
	 * Save data as file
	 * 
	 * @param filename filename or full path
	 * @param object cache to save
	 * @return true if the object was successfully saved
	 */
	public static boolean fromImageCache(String filename, ImageCache object) {
		
		boolean valid = true;

		try {
			SerializationUtil.saveObject(object, filename);
		} catch (Exception e) {
			// Any failure while saving, of any exception type, is reported only as false; the
			// cause is dropped.
			valid = false;
		}

		return valid;
	}
	
	/**
	 * Read data file
	 * 
	 * @param filename filename or full path
	 * @return an deserialized object or null
	 */
	public static ImageCache toImageCache(String filename) {
		
		ImageCache cache = null;
		
		try {
			// Any read or cast failure leaves cache null, so callers must handle null for a
			// missing or unreadable file.
			cache = (ImageCache) SerializationUtil.readObject(filename);
		} catch (Exception e) {
		}
		
		return cache;
	}
	
	/**
	 * @param key key
	 * @return a bitmap
	 */
	Bitmap getBitmap(String key) {
		SynchronizedBitmap sb = bitmaps.get(key);
		// Returns null both for an unknown key and for a key stored with a null bitmap.
		return sb != null ? sb.get() : null;
	}
	
	/**
	 * Cache a bitmap under a key
	 * 
	 * @param key key
	 * @param d bitmap
	 */
	void putBitmap(String key, Bitmap d) {
		// An existing entry under the same key is replaced.
		bitmaps.put(key, new SynchronizedBitmap(d));
	}
	
	public void clearCache() {
		bitmaps.clear();
	}
	
	/**
	 * Serializable wrapper around a {@link Bitmap}
	 */
	static final class SynchronizedBitmap implements Serializable {
	
		private static final long serialVersionUID = 1859678728937516189L;
		
		private final Bitmap bitmap;
		
		public SynchronizedBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
		
		public Bitmap get() {
			return bitmap;
		}
	}
}
