/*
 * Shows a title-less quick menu popup whose rows open other screens, toggle a settings section or
 * start background work. While the view is built, onCreate reads the family groups and news info
 * from ServerApi to decide which badges show and whether the version row offers an update. Cache
 * clearing and the update download each run in an AsyncTask that dismisses the shared static
 * progress dialog. That dialog is assigned just before each task is executed.
 */
package com.vellario.android.famy.international;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class QuickMenuActivity extends Activity {
	/**
	 * Shared by both tasks: assigned right before a task starts and dismissed when it finishes.
	 * Being static, it outlives this instance, and a later assignment replaces the earlier one.
	 */
	static ProgressDialog dialog;
	/**
	 * Installed version code read in onCreate. It stays 0 if the package lookup fails, which makes
	 * any positive server version compare as newer.
	 */
	int currentVersionCode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FamyCommonUtil.setStrictMode();
		// requestFeature has to run before setContentView; calling it after the content is set
		// makes the window throw.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_quick_menu);

		LinearLayout btnClose = (LinearLayout) findViewById(R.id.btn_close);
		btnClose.setClickable(true);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// My Family
		LinearLayout quick_my_famy = (LinearLayout) findViewById(R.id.quick_my_famy);
		quick_my_famy.setClickable(true);
		quick_my_famy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuickMenuActivity.this, MyFamyActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses an existing MyFamyActivity in the task and
				// drops the activities above it, instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				// The transition override must follow startActivity so that it applies to this
				// launch.
				overridePendingTransition(R.anim.rightout, R.anim.rightin);

				// Unlike the other navigation rows, this one also closes the menu; the others
				// leave it on the back stack under the new screen.
				finish();
			}
		});

		// 그룹설정 메뉴
		final LinearLayout quick_group_settings = (LinearLayout) findViewById(R.id.quick_group_settings);
		final LinearLayout quick_group_layout_settings = (LinearLayout) findViewById(R.id.quick_group_layout_settings);
		quick_group_settings.setClickable(true);
		quick_group_settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The section's visibility is the toggle state. Visible collapses it and restores
				// the row's drawable background; otherwise it expands and the row gets a flat
				// light-gray fill.
				if (quick_group_layout_settings.getVisibility() == View.VISIBLE) {
					quick_group_settings.setBackgroundResource(R.drawable.button_alpha);
					quick_group_layout_settings.setVisibility(View.GONE);
				} else {
					quick_group_settings.setBackgroundColor(Color.parseColor("#f5f5f5"));
					quick_group_layout_settings.setVisibility(View.VISIBLE);
				}
			}
		});

		// 그룹관리 메뉴(새로운 가족요청 수)
		ImageView new_family = (ImageView) findViewById(R.id.new_family);
		// Counts groups whose validDate is "R". For example, three groups marked R, something else
		// and R give requestSum 2, so the badge shows. An empty list leaves the count at 0 and
		// hides the badge.
		ArrayList<GroupInfo> groupList = ServerApi.getFamilyGroup(this);
		int requestSum = 0;
		for (int k = 0; k < groupList.size(); k++) {
			if (groupList.get(k).validDate.equals("R")) {
				requestSum++;
			}
		}
		if (requestSum > 0) {
			new_family.setVisibility(View.VISIBLE);
		} else {
			new_family.setVisibility(View.GONE);
		}

		RelativeLayout quick_group = (RelativeLayout) findViewById(R.id.quick_group);
		quick_group.setClickable(true);
		quick_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuickMenuActivity.this, FamilyActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		// 쇼핑 정보
		LinearLayout quick_shop = (LinearLayout) findViewById(R.id.quick_shop);
		quick_shop.setClickable(true);
		quick_shop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuickMenuActivity.this, ShopActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		// 프로필 수정
		LinearLayout quick_profile = (LinearLayout) findViewById(R.id.quick_profile);
		quick_profile.setClickable(true);
		quick_profile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuickMenuActivity.this, ProfileUpdate.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		// 고객센터 정보
		LinearLayout quick_customer = (LinearLayout) findViewById(R.id.quick_customer);
		quick_customer.setClickable(true);
		quick_customer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupDialogs.displayPopupCustomerCenter(QuickMenuActivity.this);
			}
		});

		// 위치보고 설정
		LinearLayout quick_location = (LinearLayout) findViewById(R.id.quick_location);
		quick_location.setClickable(true);
		quick_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuickMenuActivity.this, LocationOptionActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		// 지도 보기
		LinearLayout quick_map = (LinearLayout) findViewById(R.id.quick_map);
		// The map row is forced visible here whatever the layout sets.
		quick_map.setVisibility(View.VISIBLE);
		quick_map.setClickable(true);
		quick_map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuickMenuActivity.this, MapSelectActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		LinearLayout quick_recommend = (LinearLayout) findViewById(R.id.quick_recommend);
		quick_recommend.setClickable(true);
		quick_recommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuickMenuActivity.this, SnsInviteActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("ACTION", "RECOMMEND");
				// Group serial 0 and an empty name are passed, so the invite screen gets no
				// specific group.
				intent.putExtra("GROUP_SN", 0);
				intent.putExtra("GROUP_NAME", "");
				startActivity(intent);
			}
		});

		// 잠금기능 설정
		LinearLayout quick_lock = (LinearLayout) findViewById(R.id.quick_lock);
		quick_lock.setClickable(true);
		quick_lock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuickMenuActivity.this, PasswordActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		LinearLayout quick_notify = (LinearLayout) findViewById(R.id.quick_notify);
		quick_notify.setClickable(true);
		quick_notify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuickMenuActivity.this, NotifyActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		// 보관함(저장경로)
		LinearLayout quick_location_save = (LinearLayout) findViewById(R.id.quick_location_save);
		quick_location_save.setClickable(true);
		quick_location_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Called with the function key and two zero arguments before the list opens; its
				// return value is not used here.
				ServerApi.getInventoryInfo(QuickMenuActivity.this, "FUNC_LOCATION_SAVE", 0, 0);
				Intent intent = new Intent(QuickMenuActivity.this, LocationSaveListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		// 새소식
		final ImageView new_notice = (ImageView) findViewById(R.id.new_notice);
		// getNewsInfo is called once per check rather than kept in a variable. Null hides the
		// badge; otherwise only a positive noticeCount shows it.
		if (ServerApi.getNewsInfo(this) == null) {
			new_notice.setVisibility(View.GONE);
		} else {
			if (ServerApi.getNewsInfo(this).noticeCount > 0) {
				new_notice.setVisibility(View.VISIBLE);
			} else {
				new_notice.setVisibility(View.GONE);
			}
		}

		RelativeLayout quick_notice = (RelativeLayout) findViewById(R.id.quick_notice);
		quick_notice.setClickable(true);
		quick_notice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The badge is cleared at once, and the zeroed count is written back through
				// setNewsInfo before the notice list opens.
				new_notice.setVisibility(View.GONE);
				NewsInfo info = ServerApi.getNewsInfo(QuickMenuActivity.this);
				if (info != null) {
					info.noticeCount = 0;
					ServerApi.setNewsInfo(QuickMenuActivity.this, info);
				}

				Intent intent = new Intent(QuickMenuActivity.this, NoticeActivity.class);
				intent.putExtra("TYPE", "NOTICE");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		// 도움말
		LinearLayout quick_help = (LinearLayout) findViewById(R.id.quick_help);
		quick_help.setClickable(true);
		quick_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuickMenuActivity.this, NoticeActivity.class);
				intent.putExtra("TYPE", "HELP");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		// 앱버전 가져오기
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// On failure the exception is only printed and currentVersionCode keeps its default of
			// 0.
			currentVersionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		RelativeLayout quick_version = (RelativeLayout) findViewById(R.id.quick_version);

		ImageView img_version = (ImageView) findViewById(R.id.img_version);
		TextView txt_update = (TextView) findViewById(R.id.txt_update);

		// With no news info, or when the installed code is at least lastVersion, the plain image
		// shows and no click handler is attached. For example, installed 12 and lastVersion 14
		// show the update text and attach the listener below.
		if (ServerApi.getNewsInfo(this) == null || currentVersionCode >= ServerApi.getNewsInfo(this).lastVersion) {
			img_version.setVisibility(View.VISIBLE);
			txt_update.setVisibility(View.GONE);
		} else {
			img_version.setVisibility(View.GONE);
			txt_update.setVisibility(View.VISIBLE);
			quick_version.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// lastVersion is read again at click time. Equal codes give the up-to-date
					// message; any other value offers the download.
					if (ServerApi.getNewsInfo(QuickMenuActivity.this).lastVersion == currentVersionCode) {
						new AlertDialog.Builder(QuickMenuActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.VersionActivity_0)).setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
					} else {
						new AlertDialog.Builder(QuickMenuActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.VersionActivity_1)).setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if ("WEB_STORE".equals("WEB_STORE")) {
									// The static dialog is set before the task runs because the
									// task dismisses it when done.
									QuickMenuActivity.dialog = ProgressDialog.show(QuickMenuActivity.this, null, getString(R.string.Common_Wait));
									ApkDownloadTask downloadTask = new ApkDownloadTask();
									// The task needs a context for the download directory,
									// FileProvider and startActivity, and it receives the
									// application context.
									downloadTask.setContext(getApplicationContext());
									// The link arrives in doInBackground as uri[0].
									downloadTask.execute(AppConfig2.SERVER_SETTINGS.APK_DOWNLOAD_LINK);
								} else {
									try {
										Uri uri = Uri.parse("onestore://common/product/OA00734829");
										Intent intent = new Intent("android.intent.action.VIEW", uri);
										startActivity(intent);
									} catch (Exception e) {
										Uri uri = Uri.parse("http://onesto.re/OA00734829");
										Intent intent = new Intent("android.intent.action.VIEW", uri);
										startActivity(intent);
									}
								}
							}
						}).setNegativeButton(getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
					}
				}
			});
		}

		String versionName = "";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// If this lookup fails, the label below is formatted with the initial value of
			// versionName.
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView appVersion = (TextView) findViewById(R.id.txt_version);
		appVersion.setText(getString(R.string.settings_xml_10, versionName));

		// 캐시 비우기
		LinearLayout quick_cache = (LinearLayout) findViewById(R.id.quick_cache);
		quick_cache.setClickable(true);
		quick_cache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = getString(R.string.SettingsActivity_4);
				new AlertDialog.Builder(QuickMenuActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(msg).setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancelable, so the user can close the wait dialog. The task keeps
						// running and still dismisses whatever dialog the static field then holds.
						QuickMenuActivity.dialog = ProgressDialog.show(QuickMenuActivity.this, getString(R.string.Common_Alert), getString(R.string.SettingsActivity_6));
						QuickMenuActivity.dialog.setCancelable(true);
						CacheClearTask cct = new CacheClearTask();
						cct.execute(QuickMenuActivity.this);
					}
				}).setNegativeButton(getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs on a worker thread with the activity as its only parameter. It keeps that context for
	 * onPostExecute and returns no result.
	 */
	class CacheClearTask extends AsyncTask<Context, Void, String[]> {
		Context context;

		@Override
		protected String[] doInBackground(Context... params) {
			context = params[0];
			// All removals go into one editor and are written only by the commit after the loops.
			SharedPreferences.Editor editor = context.getSharedPreferences("mypref", 0).edit();
			// clearDirectory is called twice, first with 0 and then with 1 as the last argument.
			FamyCommonUtil.clearDirectory(context, null, 0);
			FamyCommonUtil.clearDirectory(context, null, 1);

			ArrayList<GroupInfo> MY_GROUP = ServerApi.getFamilyGroup(context);
			for (int j = 0; j < MY_GROUP.size(); j++) {
				// Removes one key per group and one per member, each built by appending the
				// serial. For example, a group with usn 7 and members 8 and 9 drops
				// LAST_REQUEST_GROUP_LOCATION_TIME_7, LAST_REQUEST_PROTECT_LOCATION_TIME_8 and
				// LAST_REQUEST_PROTECT_LOCATION_TIME_9.
				editor.remove("LAST_REQUEST_GROUP_LOCATION_TIME_" + MY_GROUP.get(j).usn);

				for (int k = 0; k < MY_GROUP.get(j).members.size(); k++) {
					editor.remove("LAST_REQUEST_PROTECT_LOCATION_TIME_" + MY_GROUP.get(j).members.get(k).Usn);
				}
			}

			// commit writes synchronously, which is acceptable here because this runs off the main
			// thread.
			editor.commit();

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// The null check covers the case where no dialog was assigned before the task
			// finished.
			if (dialog != null) {
				dialog.dismiss();
			}

			// Uses the context stored in doInBackground, which has always run before
			// onPostExecute.
			FamyCommonUtil.setToastMessage(context, context.getString(R.string.SettingsActivity_5));
			super.onPostExecute(result);
		}
	}

	/**
	 * Downloads the file at the given link, replaces any earlier copy, then opens it with the
	 * system's package viewer. setContext must be called before execute, because doInBackground
	 * depends on the context.
	 */
	class ApkDownloadTask extends AsyncTask<String, Void, Void> {
		private Context context;

		@Override
		protected Void doInBackground(String... uri) {
			try {
				URL url = new URL(uri[0]);

				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setRequestMethod("GET");
				// No request body is sent; the connection only reads the response.
				c.setDoOutput(false);
				c.connect();

				// The package is kept in the app's own files, not in the shared Download folder.
				File file = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
				// getExternalFilesDir may return a directory that does not exist yet, so mkdirs
				// creates it. If it already exists, mkdirs just returns false.
				file.mkdirs();
				File outputFile = new File(file, AppConfig2.SERVER_SETTINGS.APK_NAME);
				// Any earlier download with the same name is removed so the new bytes are not
				// mixed with an old package.
				if (outputFile.exists()) {
					outputFile.delete();
				}
				FileOutputStream fos = new FileOutputStream(outputFile);

				InputStream is = c.getInputStream();

				// Copies in 1024-byte chunks until read returns -1 at end of stream. Each write
				// uses len1, so a short final read of, say, 300 bytes writes only those 300.
				byte[] buffer = new byte[1024];
				int len1 = 0;
				while ((len1 = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len1);
				}
				fos.close();
				is.close();

				Uri apkUri = Uri.fromFile(outputFile);
				// From API 24 a file URI handed to another app throws FileUriExposedException, so
				// a content URI from FileProvider is used there. Its authority must match the
				// provider declared for the app.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					apkUri = FileProvider.getUriForFile(context, "com.vellario.android.famy.international.provider", outputFile);
				}

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
				// NEW_TASK is required because the context is not an activity. The read grant lets
				// the receiving app open the content URI.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				context.startActivity(intent);
			} catch (Exception e) {
				// Any failure (network, file or a missing handler) is only logged; no message
				// reaches the user.
				FamyCommonUtil.setLog("Update error! " + e.getMessage());
			}

			// This line is reached on success and on failure alike, so the wait dialog closes even
			// when the download fails.
			dialog.dismiss();

			return null;
		}

		public void setContext(Context context) {
			// Must be set before execute; otherwise doInBackground fails inside the try and only
			// logs the error.
			this.context = context;
		}
	}
}
