package com.vellario.android.famy.international;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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
		
		private transient Bitmap bitmap;
		
		public SynchronizedBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
		
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			if (bitmap == null) {
				out.writeInt(-1);
				return;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
			byte[] data = bytes.toByteArray();
			out.writeInt(data.length);
			out.write(data);
		}
		
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			int length = in.readInt();
			if (length >= 0) {
				byte[] data = new byte[length];
				in.readFully(data);
				bitmap = BitmapFactory.decodeByteArray(data, 0, length);
			}
		}
		
		public Bitmap get() {
			return bitmap;
		}
	}
}
