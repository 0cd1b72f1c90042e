/*
 * Fetches an image by URL into a per-app folder on external storage and reuses that file on later
 * requests. Each constructor sets the folder to the external pictures directory plus "/famy",
 * passes it to FamyCommonUtil.makeDirectory, and then starts one background task right away. Both
 * tasks map the URL to a local path with convertUrlToFileName. If isFile accepts that path they
 * return it; otherwise they call downloadFile. The ImageView variant reads the URL from the view's
 * tag and, back on the UI thread, points the view at the local file.
 */
package com.vellario.android.famy.international;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageFileDownloader {
	private String directory;

	/**
	 * The view's tag must already hold the image URL as its toString, because the task reads the
	 * URL from there both in the background and afterwards.
	 */
	public ImageFileDownloader(Context context, ImageView iv) {
		directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/famy";
		FamyCommonUtil.makeDirectory(directory);
		ImageViewLoadTask task = new ImageViewLoadTask();
		task.execute(iv);
	}
	
	public ImageFileDownloader(Context context, String url) {
		directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/famy";
		FamyCommonUtil.makeDirectory(directory);
		FileLoadTask task = new FileLoadTask();
		task.execute(url);
	}

	private String downloadFile(String url) {
		String filePath = null;
		File file = null;
		
		try {
			// open a URLConnection with the url
			URL httpurl = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) httpurl.openConnection();
			urlConnection.connect();
			InputStream inputStream = urlConnection.getInputStream();
		
			byte[] buffer = new byte[1024];
			int length;

			file = new File(convertUrlToFileName(httpurl.toString()));
			
			// now, read through the input buffer and write the contents to the file
			FileOutputStream fos = new FileOutputStream(file);
		
			while ((length = inputStream.read(buffer)) > 0 ) {
				// add the data in the buffer to the file in the file output stream
				fos.write(buffer, 0, length);
			}
			// close the output stream when done
			fos.close();

			// disconnect
			urlConnection.disconnect();
			inputStream.close();
			filePath = file.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the partly written file is deleted and null is returned, so a later
			// request will not take a truncated file for a cached one.
			if (file != null) {
				file.delete();
			}
		}
		
		return filePath;
	}
	
	public String convertUrlToFileName(String url) {
		// Only the text after the last slash is kept, so a URL ending in "/photos/cat.jpg" maps to
		// directory + "/cat.jpg". Two URLs with the same last segment share one file.
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		return directory + "/" + fileName;
	}
	
	public boolean isFile(File file) {
		if (file != null && file.exists() && file.isFile()) {
			return true;
		} else {
			return false;
		}
	}

	private class FileLoadTask extends AsyncTask<String, Void, String> {
	    private String url;

		protected String loadFile(String... params) {
			url = params[0];
			File file = new File(convertUrlToFileName(url));
			if (isFile(file)) {
				return file.toString();
			} else {
				return downloadFile(url);
			}
		}
		
		protected void onFileLoaded(String result) {
			super.onPostExecute(result);			
		}
		
		@Override
		protected String doInBackground(String... params) {
			return loadFile(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onFileLoaded(result);
		}
	}

	private class ImageViewLoadTask extends AsyncTask<ImageView, Void, String> {
	    private ImageView imageView;
		
		protected String loadImage(ImageView... params) {
			imageView = params[0];
			File file = new File(convertUrlToFileName(imageView.getTag().toString()));
			if (isFile(file)) {
				return file.toString();
			} else {
				return downloadFile(imageView.getTag().toString());
			}
		}
		
		/**
		 * The URI is rebuilt from the tag rather than taken from result.
		 */
		protected void showImage(String result) {
			super.onPostExecute(result);
			Uri imageUri = Uri.parse(convertUrlToFileName(imageView.getTag().toString()));
			imageView.setImageURI(imageUri);
		}

		@Override
		protected String doInBackground(ImageView... params) {
			return loadImage(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showImage(result);
		}
	}
};
