/*
 * Shows a remote attachment image full screen, with pinch zoom, one-finger panning, 90-degree
 * rotation and sharing. onCreate builds the image URL from two intent extras, stores it as the
 * ImageView tag and starts ImageLoadTask. On a background thread the task reuses a cached file
 * under cacheDir named after the URL's last path segment, or downloads it. Back on the UI thread,
 * setImageView decodes the file and setImageFit picks the starting scale and scroll. Screen size,
 * image size, scroll, touch reference, bitmap and path sit in static fields that every instance
 * shares and that the touch and rotate handlers update.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
public class ImageViewActivity extends Activity {
	static ServerApi viewState;
	
	// 화면 크기.
	static int screenWidth;
	// Read from the default display in onCreate, before the load task can deliver its result on
	// the UI thread, so setImageFit always sees them set.
	static int screenHeight;
	
	// 원본 이미지 크기 정보.
	static int imageWidth;
	// Bounds of the decoded file, swapped by setImageRotate so they match the rotated bitmap.
	static int imageHeight;
	
	// 스케일 결과값(기본값은 1f)
	float scale = 1f;
	// Scale at the moment the second finger went down; each pinch step multiplies this rather than
	// the running scale.
	float startScale;
	// Fit-to-screen scale from setImageFit, the lower limit for pinching.
	float minScale;
	
	// 스크롤 위치(기본값은 0)
	static int scrollX = 0;
	// Negative values shift the image right or down to centre it when it is smaller than the
	// screen.
	static int scrollY = 0;
	
	// 터치 좌표(도중 스크롤 기준값)
	static int touchX = 0;
	// (0,0) means no reference point, so the next one-finger move only records its position.
	static int touchY = 0;
	
	// Panning needs the previous event to have had one pointer as well, so the first event after a
	// pinch ends does not make the image jump.
	static int lastPointerCount;
	
	ImageView imageView;
	static Bitmap bitmap = null;
	static String imagePath;
	static String cacheDir;
	
	// 두 손가락 터치 시작 시 손가락 사이의 거리 값
	int startDistance;

	private class ImageLoadTask extends AsyncTask<ImageView, Void, String> {
		private ImageView imageView;

		@Override
		protected String doInBackground(ImageView... imageViews) {
			return loadImage(imageViews);
		}

		@Override
		protected void onPostExecute(String result) {
			showImage(result);
		}

		/**
		 * The cache check uses the same URL-to-file mapping as downloadImage, so a finished
		 * download is found on later opens.
		 */
		protected String loadImage(ImageView... imageViews) {
			imageView = imageViews[0];

			File imgFile = new File(convertUrlToFileName(imageView.getTag().toString()));
			if (isFile(imgFile)) {
				return imgFile.toString();
			} else {
				// Returns null when the download fails, and showImage then loads nothing.
				return downloadImage(imageView.getTag().toString());
			}
		}

		protected void showImage(String filename) {
			super.onPostExecute(filename);
			if (filename == null) {
				return;
			}
			// The file name is recomputed from the tag; the result passed in only signals failure.
			String imgName = convertUrlToFileName(imageView.getTag().toString());
			setImageView(imgName);
		}
	}

	// Writes into a ".tmp" sibling and renames it only after the stream ends, so a partial
	// download never sits under the name loadImage checks. Returns null on any exception or failed
	// rename.
	private String downloadImage(String fileUrl) { // 이미지 url -> 파일
		String fileName = null;
		try {
			URL url = new URL(fileUrl);

			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.connect();

			InputStream is = urlConnection.getInputStream();
			byte[] buffer = new byte[1024];

			File file = new File(convertUrlToFileName(url.toString()));
			File tmp = new File(file.getPath() + ".tmp");

			FileOutputStream fos = new FileOutputStream(tmp);
			// read returns -1 at end of stream, which ends the loop.
			for (;;) {
				int len = is.read(buffer);
				if (len <= 0) {
					break;
				}
				fos.write(buffer, 0, len);
			}
			fos.close();  
			urlConnection.disconnect();
			is.close();
			
			if (tmp.renameTo(file)) {
				fileName=file.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileName;
	}

	// Detaches the drawable from the view before recycling its bitmap. Returns false for a null
	// view or when an exception is caught.
	public static boolean recycleImageViewBitmap(ImageView imageView) {
		boolean result = false;
		try {
			if (imageView != null) {
				Drawable d = imageView.getDrawable();
				imageView.setImageBitmap(null);
				if (d instanceof BitmapDrawable) {
					Bitmap bm = ((BitmapDrawable) d).getBitmap();
					bm.recycle();
				}
				d.setCallback(null);
				result = true;
			}
		} catch (Exception e) {
			e.getStackTrace();
			result = false;
		}
		return result;
	}

	// 두 손가락 사이의 거리 계산하는 메소드
	int distance(MotionEvent event) {
		int x = (int) (event.getX(0) - event.getX(1));
		int y = (int) (event.getY(0) - event.getY(1));
		return (int) Math.sqrt(x * x + y * y);
	}

	// Keeps only the text after the last slash, so ".../x/origin_a.jpg" maps to cacheDir +
	// "/origin_a.jpg"; a string with no slash is used whole.
	public String convertUrlToFileName(String fileUrl) {
		String resultStr = null;
		resultStr = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
		return cacheDir + "/" + resultStr;
	}

	public boolean isFile(File file) {
		if (file != null && file.exists() && file.isFile())
			return true;
		else
			return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FamyCommonUtil.setStrictMode();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.image_view);
		
		viewState = new ServerApi();
		
		Intent intent = getIntent();
		String type = intent.getStringExtra("Path");
		String dir = intent.getStringExtra("AttachName");
		
		// Must be set before the task starts, because convertUrlToFileName reads it on the
		// background thread.
		cacheDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
				+ "/famy";

		String url = AppConfig2.attachUrl + "/" + type + "/" + "origin_" + dir; 

		imageView = (ImageView) findViewById(R.id.my_img);
		imageView.setTag(url);
		new ImageLoadTask().execute(imageView);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		ImageView view1 = (ImageView) findViewById(R.id.img_rotate);
		view1.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Highlights the rotate button while pressed and rotates only on release.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(Color.argb(100, 75, 75, 75));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundColor(Color.alpha(0));
					setImageRotate(90);
				} else {
					v.setBackgroundColor(Color.alpha(0));

				}
				return true;
			}
		});
		
		
		TextView share = (TextView) findViewById(R.id.button_share);
		share.setClickable(true);
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stays null until an image has been decoded by setImageView.
				if (imagePath == null) {
					return;
				}
				Uri imgfile = Uri.fromFile(new File(imagePath));
				Intent share = new Intent();
				share.setAction(Intent.ACTION_SEND);
				share.putExtra(Intent.EXTRA_STREAM,imgfile);
				share.setType("image/jpeg");
				startActivity(Intent.createChooser(share, "공유하기"));
				
			}
		});
	}
	
	
	@Override
	protected void onDestroy() {
		recycleImageViewBitmap(imageView);
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_POINTER_UP) {
			touchX = 0;
			touchY = 0;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			touchX = 0;
			touchY = 0;
		} else {
			Matrix matrix = new Matrix(); // 이미지 매트릭스
			int distance = 0; // 두 손가락 거리
			double addScale = 0; // 두 손가락 거리에 따른 스케일 적용값
			if (event.getPointerCount() == 2) { // 두 손가락 터치
				// Masking strips the pointer-index bits, so this matches whichever finger goes
				// down second.
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
					startDistance = distance(event); // 두 손가락 간의 거리
					startScale = scale;
				} else {
					// 두 손가락 간의 거리 변화에 따라 2의 거듭제곱 값을 시작 스케일에 곱해준다.
					distance = distance(event);
					// Each 200 px of extra spread doubles the scale: spreading 200 px gives 2^1 =
					// 2, pinching 200 px closer gives 0.5, and 100 px gives about 1.41.
					addScale = Math.pow(2, (distance - startDistance) / 200f);
					scale = startScale * (float) addScale;
					if (scale < 0.1f)
						scale = 0.1f;

					scale = Math.min(1024F, Math.max(0.1f, scale));

					// Below the fit scale, the scale snaps to it and the method returns without
					// redrawing the matrix.
					if (scale < minScale) {
						scale = minScale;
						return true;
					}

					// Zoom is capped at 4x, and this event is not redrawn either.
					if (scale >= 4f) {
						scale = 4f;
						return true;
					}
					matrix.postScale(scale, scale);
					
					imageView.setImageMatrix(matrix);
					int width = (int) (imageWidth * scale);
					int height = (int) (imageHeight * scale);
					// A scaled image narrower than the screen is centred: screen 1080, width 800
					// gives scrollX = -140. A wider image only has its scroll pulled back from
					// past the right edge.
					if (width <= screenWidth) {
						scrollX = -((screenWidth - width) / 2);
					} else if (scrollX > width - screenWidth) {
						scrollX = width - screenWidth;
					}
					if (height <= screenHeight) {
						scrollY = -((screenHeight - height) / 2);
					} else if (scrollY > height - screenHeight) {
						scrollY = height - screenHeight;
					}
					imageView.scrollTo(scrollX, scrollY);
				}
			} else if (event.getPointerCount() == 1
					&& lastPointerCount == 1) { // 한 손가락 터치
				if (touchX == 0 && touchY == 0) {
					touchX = (int) event.getX();
					touchY = (int) event.getY();
					return true;
				}

				int shiftX = touchX - (int) event.getX();
				int shiftY = touchY - (int) event.getY();

				// A finger moving more than 50 px left or up between two events only resets the
				// reference point and does not scroll.
				if (shiftX > 50 || shiftY > 50) {
					touchX = (int) event.getX();
					touchY = (int) event.getY();
					return true;
				}

				int moveX = 0;
				int moveY = 0;

				// 이동좌표가 스크롤 좌표에 더한다.
				moveX = touchX - (int) event.getX() + scrollX;
				moveY = touchY - (int) event.getY() + scrollY;
				// 확대된 이미지 크기
				int width = (int) (imageWidth * scale);
				int height = (int) (imageHeight * scale);

				// Scroll stays within 0 to (scaled size minus screen size), or is centred when the
				// image is smaller than the screen.
				if (width <= screenWidth) {
					moveX = -((screenWidth - width) / 2);
					scrollX = moveX;
				} else if (moveX > width - screenWidth) {
					moveX = width - screenWidth;
				} else if (moveX < 0) {
					moveX = 0;
				}
				if (height <= screenHeight) {
					moveY = -((screenHeight - height) / 2);
					scrollY = moveY;
				} else if (moveY > height - screenHeight) {
					moveY = height - screenHeight;
				} else if (moveY < 0) {
					moveY = 0;
				}

				imageView.scrollTo(moveX, moveY);
				scrollX = moveX;
				scrollY = moveY;
				touchX = (int) event.getX();
				touchY = (int) event.getY();
			}
			lastPointerCount = event.getPointerCount();
		}
		return true;
	}

	// Uses the smaller of the two screen-to-image ratios so the whole image fits. For a 1080x1920
	// screen and a 2000x1000 image, 0.54 beats 1.92. The fitted height is then 540 and scrollY =
	// -(1920-540)/2 = -690, which centres it vertically.
	public void setImageFit() {
		float fitScaleX = (float) screenWidth / (float) imageWidth;
		float fitScaleY = (float) screenHeight / (float) imageHeight;
		// 양쪽 부분을 비교하여 낮은 쪽으로 맞춤
		if (fitScaleX > fitScaleY) {
			scale = fitScaleY;
		} else {
			scale = fitScaleX;
		}

		// Pinch zoom cannot go below this whole-image scale.
		this.minScale = this.scale;

		// Create new matrix
		Matrix matrix = new Matrix();

		// Set scale matrix
		matrix.setScale(this.scale, this.scale);

		// 세로 방향으로 정가운데 오게끔 scrollY를 변환시킨다.
		int fitHeight = (int) (imageHeight * this.scale);
		int fitScrollY = (screenHeight - fitHeight) / 2;
		scrollX = 0;
		scrollY = 0 - fitScrollY;

		// Scale images!
		this.imageView.setImageMatrix(matrix);
		// setImageMatrix 메소드는 Image의 크기를 변환시켜주고, scrollTo는 해당 좌표로 스크롤 시켜준다.
		this.imageView.scrollTo(scrollX, scrollY);
	}

	// Does nothing until a bitmap is loaded. The rotated copy replaces the shared bitmap, and
	// swapping the stored dimensions lets setImageFit refit the new orientation.
	public void setImageRotate(int angle) {
		
		if (bitmap != null) {
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);

			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			imageView.setImageBitmap(bitmap);

			int temp = imageHeight;
			imageHeight = imageWidth;
			imageWidth = temp;

			setImageFit();

		}
	}

	@SuppressLint("NewApi")
	public void setImageView(String filename) {
		imagePath = filename;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		
		if ((float) options.outHeight < (float) options.outWidth) {
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			options.inDither = true;
			bitmap = BitmapFactory.decodeFile(filename, null);
			imageView.setImageBitmap(bitmap);
		} else {
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			options.inDither = true;
			bitmap = BitmapFactory.decodeFile(filename, null);
			imageView.setImageBitmap(bitmap);
		}

		// Width and height come from the bounds-only pass; the second decode does not use options.
		imageWidth = options.outWidth;
		imageHeight = options.outHeight;

		setImageFit();
	}
}
