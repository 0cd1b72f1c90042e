/*
 * Startup screen that checks the server and the saved account, then sends the user to login, the
 * main screen, or an alert. onCreate loads the shared preferences, records installer and SIM
 * operator, stores the advertising id on a helper thread, and starts StartupTask. The task's
 * background half checks the database and server and runs the login; its UI half reads the results
 * to pick a dialog or call startMainService. The task shares state through the static prefs,
 * FamyApplication.serverStatus and offline, and its own fields, because its result array is always
 * null.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

@SuppressLint("SimpleDateFormat")
public class IntroActivity extends Activity {
	/**
	 * Assigned in onCreate before the task and helper thread start, since both read it.
	 */
	static SharedPreferences prefs;
	/**
	 * Read from JOIN_ID in onCreate; empty means none is stored and decides whether the task goes
	 * on or routes to login.
	 */
	String joinId = "";
	String pendingText = "";
	ProgressDialog progressDialog;

	/**
	 * doInBackground does blocking database, network and login work; onPostExecute runs on the UI
	 * thread and only reads the fields and global status written there.
	 */
	private class StartupTask extends AsyncTask<Void, Void, String[]> {

		/**
		 * Stays 0 if the package lookup fails, which is below any positive MINIMAL_VERSION and so
		 * brings up the update dialog.
		 */
		int appVersionCode = 0;
		/**
		 * Set only on offline paths; onPostExecute reads it only when the status type is OFFLINE.
		 */
		boolean hasLocalData = false;

		@Override
		protected String[] doInBackground(Void... unsed) {

			ServerApi.checkLocalDatabase(IntroActivity.this);
			// Stored globally because onPostExecute reads its available, type and message fields
			// after this method returns.
			FamyApplication.serverStatus = ServerApi.checkServerStatus(IntroActivity.this);

			SharedPreferences.Editor prefsEditor = prefs.edit();

			// == 중복 가입 시도인지 확인 ===========
			if (joinId.equals("")) {
				// If the lookup throws, adInfo stays null, so getId below throws a
				// NullPointerException that is caught and the joined-id check is skipped.
				AdvertisingIdClient.Info adInfo = null;
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					String adId = adInfo.getId();
					// When the server reports this ad id as already joined, it is saved as ID so
					// the branch below treats the device as having a prior account.
					if (ServerApi.checkJoinedId(IntroActivity.this, adId)) {
						prefsEditor = prefs.edit();
						prefsEditor.putString("ID", adId);
						prefsEditor.commit();
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			if (joinId != "") {
				UserSession.setToken(IntroActivity.this, joinId);
			} else {
				// A saved ID with no join id sets SIGN_IN false, and no saved ID sets it true;
				// both open the login screen and cancel the task, so onPostExecute does not run.
				if (joinId == "" && !prefs.getString("ID", "").equals("")) {
					prefsEditor = prefs.edit();
					prefsEditor.putBoolean("SIGN_IN", false);
					prefsEditor.commit();

					Intent i = new Intent(IntroActivity.this, OpenLoginActivity.class);
					startActivity(i);
					finish();

					this.cancel(true);
					return null;
				} else if (joinId == "" && prefs.getString("ID", "").equals("")) {
					prefsEditor = prefs.edit();
					prefsEditor.putBoolean("SIGN_IN", true);
					prefsEditor.commit();

					Intent i = new Intent(IntroActivity.this, OpenLoginActivity.class);
					startActivity(i);
					finish();

					this.cancel(true);
					return null;
				}
			}

			// A reachable server resets settings and logs in; a negative usn after login flips the
			// status to OFFLINE so onPostExecute takes the offline branch.
			if (FamyApplication.serverStatus.available) {
				AppConfig2.SERVER_SETTINGS.IS_RESET = false;
				ServerApi.resetServerSettings(IntroActivity.this);

				UserSession.LoginProcess(IntroActivity.this, false);

				try {
					appVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				if (UserSession.getUsn(IntroActivity.this) < 0) {
					FamyApplication.serverStatus.available = false;
					FamyApplication.serverStatus.type = "OFFLINE";
					FamyApplication.offline = true;
					hasLocalData = PrefsHelper.hasCachedMyInfo(IntroActivity.this);
				} else {
					FamyApplication.offline = false;
				}
			} else {
				// With cached user info, settings are replaced by a new AppConfig before login so
				// the app can carry on without the server.
				if (FamyApplication.serverStatus.type.equals("OFFLINE")) {
					FamyApplication.offline = true;

					hasLocalData = PrefsHelper.hasCachedMyInfo(IntroActivity.this);

					if (hasLocalData == true) {
						AppConfig2.SERVER_SETTINGS = new AppConfig();

						UserSession.LoginProcess(IntroActivity.this, false);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {

			if (FamyApplication.serverStatus.type.equals("OFFLINE")) {
				if (hasLocalData) {
					new AlertDialog.Builder(IntroActivity.this).setCancelable(false).setTitle(getString(R.string.Common_Alert))
							.setMessage(FamyApplication.serverStatus.message)
							.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									startMainService();
									overridePendingTransition(R.anim.leftin, R.anim.leftout);
									finish();
								}
							}).show();
				} else {
					new AlertDialog.Builder(IntroActivity.this).setCancelable(false).setTitle(getString(R.string.Common_Alert))
							.setMessage(getString(R.string.IntroActivity_3))
							.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).show();
				}
			} else if (!FamyApplication.serverStatus.available) {
				// Showing a dialog on a finishing activity would fail, so the alert is skipped
				// then.
				if (!IntroActivity.this.isFinishing()) {
					new AlertDialog.Builder(IntroActivity.this).setCancelable(false).setTitle(getString(R.string.Common_Alert))
							.setMessage(FamyApplication.serverStatus.message)
							.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).show();
				}
			} else {
				// Example: versionCode 10 against MINIMAL_VERSION 12 shows the update dialog,
				// whose OK opens the store listing and finishes; unlike the other alerts it can be
				// cancelled.
				if (appVersionCode < AppConfig2.SERVER_SETTINGS.MINIMAL_VERSION) {
					new AlertDialog.Builder(IntroActivity.this).setTitle(getString(R.string.Common_Alert))
							.setMessage(getString(R.string.minimal_version_alert))
							.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									String PackageName = "com.vellario.android.famy.international";
									String store = "https://play.google.com/store/apps/details?id=" + PackageName
											+ "&referrer=utm_source%3Dfamy%26utm_medium%3Dupgrade%26utm_campaign%3Dapps";
									Uri uri = Uri.parse(store);
									Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(goToMarket);
									finish();
								}
							}).show();
				} else {
					// A positive LostStatus shows the lost-device alert instead of entering the
					// app.
					if (UserSession.getMyInfo(IntroActivity.this).LostStatus > 0) {
						PopupDialogs.displayLostDeviceAlert(IntroActivity.this, UserSession.getMyInfo(IntroActivity.this).LostStatus);
					} else {
						startMainService();
						overridePendingTransition(R.anim.leftin, R.anim.leftout);
						finish();
					}
				}
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_DOWN of Back is intercepted and consumed; Yes sends the protect-location
		// message and closes, No leaves the intro running, and ACTION_UP goes to the default
		// dispatch.
		boolean open = false;
		int keycode = event.getKeyCode();

		if (keycode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			new AlertDialog.Builder(IntroActivity.this).setTitle(getString(R.string.MainActivity_53))
					.setMessage(getString(R.string.MainActivity_54))
					.setPositiveButton(getString(R.string.Common_Yes), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							FamyCommonUtil.sendProtectLocationMessage(IntroActivity.this);
							finish();
						}
					}).setNegativeButton(getString(R.string.Common_No), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					}).show();

			open = true;
		} else {
			open = super.dispatchKeyEvent(event);
		}

		return open;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FamyCommonUtil.setStrictMode();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.intro);

		// Mode 0 is private; prefs must be set here before the task starts because doInBackground
		// reads it.
		prefs = getSharedPreferences("mypref", 0);
		joinId = prefs.getString("JOIN_ID", "");

		ImageView introImage = (ImageView) findViewById(R.id.intro_image);
		introImage.setImageResource(FamyCommonUtil.getIntroImageResource(FamyCommonUtil.getLocaleTag()));
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("INSTALL_PACKAGE", FamyCommonUtil.getInstallerPackageName(this));
		prefsEditor.putString("SIM_OPERATOR", FamyCommonUtil.getSimOperator(this));
		prefsEditor.commit();

		// The thread prepares its own Looper so a Handler can be made off the main thread; the
		// zero-delay post runs once loop starts, and loop keeps the thread alive.
		Thread thread = new Thread(new Runnable() {

			public void run() {
				Looper.prepare();
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					public void run() {
						SharedPreferences.Editor prefsEditor = prefs.edit();
						prefsEditor.putString("ADVERTISING_ID", FamyCommonUtil.getAdvertisingId(IntroActivity.this));
						prefsEditor.commit();
					}
				}, 0);
				Looper.loop();
			}
		});
		thread.start();

		StartupTask task = new StartupTask();
		// On API 11 and later the task runs on the thread pool instead of the default serial
		// executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Only the usn 0 branch finishes this activity itself; the other branches rely on callers
	 * calling finish after it.
	 */
	public void startMainService() {
		if (UserSession.getUsn(IntroActivity.this) == 0) {
			Intent i = new Intent(IntroActivity.this, OpenLoginActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			finish();
		} else if (UserSession.getMyInfo(IntroActivity.this).LostStatus > 0) {
			finish();
		} else {
			// Usn above zero, status "C" and LOGIN true (default when unset) enter the app;
			// anything else, including a negative usn, goes to login.
			if (UserSession.getUsn(IntroActivity.this) > 0 && UserSession.getStatus(IntroActivity.this).equals("C") && prefs.getBoolean("LOGIN", true)) {
				if (prefs.getBoolean("SETTING_PASSWORD_LOGIN", false)) {
					Intent i = new Intent(IntroActivity.this, PasswordLoginActivity.class);
					startActivity(i);
				} else {
					// Reusing the launch intent carries its extras and data into MyFamyActivity,
					// with IS_START added.
					Intent i = getIntent();
					i.setClass(this, MyFamyActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					i.putExtra("IS_START", true);
					startActivity(i);
				}
			} else {
				Intent i = new Intent(IntroActivity.this, OpenLoginActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
			}
		}
	}
}
