/*
 * Turns one image, given as a local path or an http URL, into up to three JPEG files in the app's
 * internal files directory. setImageResource is the entry point. It clears the stored bitmaps and
 * saved files, chooses which sizes to build from its usage argument, then runs ImageResize and
 * ImageFileSave in that order. ImageResize downloads the image when needed, decodes it with
 * subsampling, caps the longer side at maxSize, and center-crops a square from that scaled image.
 * It then scales the square to middleSize and smallSize and applies the EXIF rotation, leaving the
 * bitmaps in fields that ImageFileSave reads afterwards.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageProcessor {
	Context context;
	
	String imageUrl;
	int sourceType;
	String usage;

	File savedImageFile = null;
	File savedMiddleFile = null;
	File savedOriginFile = null;
	File spareFile = null;
	Bitmap smallBitmap = null;
	Bitmap middleBitmap = null;
	Bitmap originBitmap = null;
	boolean makeSmall = false;
	boolean makeMiddle = false;
	boolean makeOrigin = false;
	
	/**
	 * Edge lengths in pixels: the square thumbnails are smallSize and middleSize on each side, and
	 * maxSize bounds the longer side of the origin image.
	 */
	int smallSize = 200;
	int middleSize = 600;
	int maxSize = 1280;
	
	/**
	 * Maps the EXIF orientation tag to clockwise degrees. A file that cannot be read, has no tag,
	 * or carries any value other than the three plain rotations, such as a mirrored one, yields 0.
	 */
	public static synchronized int GetExifOrientation(String filepath){
	    int degree = 0;
	    ExifInterface exif = null;
	    try {
	        exif = new ExifInterface(filepath);
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    if (exif != null) {
	        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
	        if (orientation != -1) {
	            // We only recognize a subset of orientation tag values.
	            switch(orientation) {
	            case ExifInterface.ORIENTATION_ROTATE_90:
	                degree = 90;
	                break;
	            case ExifInterface.ORIENTATION_ROTATE_180:
	                degree = 180;
	                break;
	            case ExifInterface.ORIENTATION_ROTATE_270:
	                degree = 270;
	                break;
	            }
	        }
	    }
	    return degree;
	}
	
	private String downloadFile(String url) {
		String filePath = null;
		
		try {
			// open a URLConnection with the url
			URL httpurl = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) httpurl.openConnection();
			urlConnection.connect();
			InputStream inputStream = urlConnection.getInputStream();
		
			byte[] buffer = new byte[1024];
			int length;

			// The download goes to the same external "/famy" path that convertUrlToFileName
			// derives from the URL's last segment.
			File file = new File(convertUrlToFileName(httpurl.toString()));
			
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
		}
		
		return filePath;
	}
	
	@SuppressLint("SimpleDateFormat")
	public void ImageFileSave() {
    	SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date currentTime = new Date();
		String filename;

		if (smallBitmap != null) {
			// All three files share one timestamp, so they differ only by the "middle_" and
			// "origin_" prefixes; the epoch-milliseconds suffix separates saves made within the
			// same second. Each file is written at JPEG quality 50.
			filename = timeStampFormat.format(currentTime) + "_" + currentTime.getTime() + ".jpg";
			File file = new File(context.getFilesDir(), filename);
			try {
				OutputStream out = new FileOutputStream(file);
				smallBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
				out.flush();
				out.close();
			} catch( Exception e ) {
				e.printStackTrace();
			}
			savedImageFile = file;
		}

		if (middleBitmap != null) {
			filename = "middle_" + timeStampFormat.format(currentTime) + 
					"_" + currentTime.getTime() + ".jpg";
			File file = new File(context.getFilesDir(), filename);
			try {
				OutputStream out = new FileOutputStream(file);
				middleBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
				out.flush();
				out.close();
			} catch( Exception e ) {
				e.printStackTrace();
			}
			savedMiddleFile = file;
		}

		if (originBitmap != null) {
			filename = "origin_" + timeStampFormat.format(currentTime) + 
					"_" + currentTime.getTime() + ".jpg";
			File file = new File(context.getFilesDir(), filename);
			try {
				OutputStream out = new FileOutputStream(file);
				originBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
				out.flush();
				out.close();
			} catch( Exception e ) {
				e.printStackTrace();
			}
			savedOriginFile = file;
		}
	}

	public void ImageResize() {
		String imageFile = imageUrl;
		Bitmap resizedBitmap;

		if (imageFile.substring(0, 4).equals("http")) {
			// download
			imageFile = downloadFile(imageFile);
		}

        //Bitmap load
		int sample_size = 1;
	   
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile, op);
    
        // Subsampling starts only when the pixel count reaches maxSize squared. The exponent is
        // the rounded base-0.5 log of maxSize over the longer side: for 4000x3000,
        // log(0.32)/log(0.5) is about 1.64, which rounds to 2, so inSampleSize is 4 and decoding
        // yields 1000x750.
        if(op.outHeight*op.outWidth >= (maxSize*maxSize)){
            sample_size = (int) Math.pow(2d, (int) Math.round(Math.log(maxSize / 
            		(double) Math.max(op.outHeight, op.outWidth)) / 
            		Math.log(0.5d)));
        }
        
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = sample_size;

        resizedBitmap = BitmapFactory.decodeFile(imageFile, o2);
    
		if (resizedBitmap == null) {
			return;
		}

		float nWidth, nHeight;
		float width = resizedBitmap.getWidth();
		float height = resizedBitmap.getHeight();

		if (width > height) {
			if (width > maxSize) {
				nWidth = maxSize;
				// nHeight briefly holds a percentage. A decoded 1600x1200 image gives 1280/16 =
				// 80, then 1600*0.8 = 1280 by 1200*0.8 = 960, which keeps the aspect ratio.
				nHeight = nWidth / (width/100);
				nWidth = width * (nHeight / 100);
				nHeight = height * (nHeight / 100);
			} else {
				nWidth = width;
				nHeight = height;
			}
		} else {
			if (height > maxSize) {
				nHeight = maxSize;
				// The same percentage step for portrait or square images, with height as the
				// bounded side.
				nWidth = nHeight / (height/100);
				nHeight = height * (nWidth / 100);
				nWidth = width * (nWidth / 100);
			} else {
				nWidth = width;
				nHeight = height;
			}
		}

		if (makeOrigin) {
	        originBitmap = Bitmap.createScaledBitmap(resizedBitmap, 
				(int) nWidth, 
				(int) nHeight, 
				true);
		}

		// The square crop and thumbnails come from the scaled origin bitmap, not from the decoded
		// one.
		resizedBitmap = originBitmap;
		width = resizedBitmap.getWidth();
		height = resizedBitmap.getHeight();

		Bitmap squareBitmap;
        if(width > height){
            // Crops the centered square. For 1280x960 the x offset is (1280-960)/2 = 160, giving a
            // 960x960 square.
            squareBitmap = Bitmap.createBitmap(resizedBitmap, 
                (int) ((width - height) / 2),
                0, 
                (int) height,
                (int) height);
		} else {
            squareBitmap = Bitmap.createBitmap(resizedBitmap, 
                0, 
                (int) ((height - width) / 2),
                (int) width,
                (int) width);
		}

		if (makeMiddle) {
			middleBitmap = Bitmap.createScaledBitmap(squareBitmap,
				middleSize,
				middleSize, 
				true);
		}

        if (makeSmall) {
			smallBitmap = Bitmap.createScaledBitmap(squareBitmap,
				smallSize,
				smallSize, 
				true);
        }
		// Rotation runs after scaling, so it turns the finished bitmaps. The orientation is read
		// from imageFile, which holds the downloaded path for http input.
		int rotate = GetExifOrientation(imageFile);
		if (rotate != 0) {
			setImageRotate(rotate);
		}
	}

	public String convertUrlToFileName(String url) {
        String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + 
        		"/famy";
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        return path + "/" + fileName;
	}

	public void setImageRecycle() {
		smallBitmap = null;
		middleBitmap = null;
		originBitmap = null;
	}

	public void setImageResource(String url, int source, String where) {
		imageUrl = url;
		sourceType = source;
		usage = where;
		smallBitmap = null;
		middleBitmap = null;
		originBitmap = null;
		savedOriginFile = null;
		savedMiddleFile = null;
		savedImageFile = null;

		makeSmall = true;
		// Origin and small are always built; middle is built only when usage equals "SOCIAL".
		// usage must be non-null.
		if (usage.equals("SOCIAL")) {
			makeMiddle = true;
			makeOrigin = true;
		} else {
			makeMiddle = false;
			makeOrigin = true;
		}
		
		// Resize must run before save, because save only writes the bitmaps that resize left in
		// the fields.
		ImageResize();
		ImageFileSave();
	}

	public void setImageRotate(int rotate) {
		Matrix matrix = new Matrix();
		// One matrix rotates each non-null bitmap. createBitmap returns a new bitmap whose width
		// and height are swapped for 90 or 270 degrees.
		matrix.postRotate(rotate);

		if (smallBitmap != null) {
			smallBitmap = Bitmap.createBitmap(smallBitmap,
    				0, 
    				0, 
    				smallBitmap.getWidth(), 
    				smallBitmap.getHeight(), 
    				matrix, 
    				true);
		}
		if (middleBitmap != null) {
			middleBitmap = Bitmap.createBitmap(middleBitmap,
    				0, 
    				0, 
    				middleBitmap.getWidth(), 
    				middleBitmap.getHeight(), 
    				matrix, 
    				true);
		}
		if (originBitmap != null) {
			originBitmap = Bitmap.createBitmap(originBitmap,
    				0, 
    				0, 
    				originBitmap.getWidth(), 
    				originBitmap.getHeight(), 
    				matrix, 
    				true);
		}
	}

	 public ImageProcessor(Context CONTEXT){
		context = CONTEXT;
	 }
};
