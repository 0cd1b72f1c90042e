/*
 * An eagerly built singleton BitmapLoader whose cache is restored from a file in the JVM temp
 * directory when that file exists, and starts empty otherwise. Construction then calls save.
 */
package com.vellario.android.famy.international;

import android.os.Environment;

import java.io.File;

public class ResourceImageLoader extends BitmapLoader {
    private static final String cachePath = 
    		System.getProperty("java.io.tmpdir") + "/resource_image.cache";
	public static final ResourceImageLoader INSTANCE = new ResourceImageLoader();

	private ResourceImageLoader(){
    	super(
    			(new File(cachePath).exists()) ?
    					ImageCache.toImageCache(cachePath) : new ImageCache()
        		);
    	save();
    }
    
    public void save() {
        File cacheFolder = new File(cachePath).getParentFile();

        // Creates the missing folder only; otherwise it passes the path and cache to
        // ImageCache.fromImageCache.
        if( !cacheFolder.isDirectory() ) {
            cacheFolder.mkdir();
        } else {
            ImageCache.fromImageCache(cachePath, super.getImageCache());
        }
    }
    
}
