/*
 * Shows a two-row dialog, which can appear over the lock screen, for choosing a group's location
 * mode. It then sends any changed choice to the server in the background. The launching Intent's
 * group number, current mode and type fill static fields that the row listener, the OK button and
 * the background task all read. Tapping a row only updates selectedMode and the check marks. OK
 * either closes at once when nothing changed or starts LocationModeTask, which ends in an alert
 * that finishes the activity.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

@SuppressLint({"ClickableViewAccessibility", "NewApi"})
public class ModeChangePopupActivity extends Activity {
	// Set by the OK handler just before the task starts; showResult dismisses it only if it
	// exists.
	ProgressDialog progressDialog;
	static ListView modeList;
	static MenuAdapter adapter;

	static int groupSn = 0;
	static String type = "GPER";
	static int mode = 0;
	// Starts equal to mode and changes only on a row tap: row 0 gives 0 and row 1 gives 3.
	static int selectedMode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FamyCommonUtil.setStrictMode();

		KeyguardManager manager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);

		// While the keyguard restricts input, a black theme is applied before any content is set.
		if (manager.inKeyguardRestrictedInputMode()) {
			setTheme(android.R.style.Theme_Black);
		}

		// Loads the AsyncTask class up front; a ClassNotFoundException is only printed and
		// onCreate continues.
		try {
			@SuppressWarnings("unused")
			Class<?> asyncTask = Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		Window window;
		window = getWindow();
		// requestFeature must run before setContentView, or Android throws; the three flags let
		// the popup show above the lock screen and wake the display.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		setContentView(R.layout.popup_mode_change);

		Intent intent = getIntent();
		// Missing numeric extras default to 0; a missing TYPE leaves type null, which is passed on
		// to the adapter.
		groupSn = intent.getIntExtra("GROUP_SN", 0);
		mode = intent.getIntExtra("MODE", 0);
		type = intent.getStringExtra("TYPE");

		modeList = (ListView) this.findViewById(R.id.mode_change_list);
		modeList.setDivider(null);

		ArrayList<SelectorItem> list = new ArrayList<SelectorItem>();
		adapter = new MenuAdapter(this, R.layout.popup_mode_change_list, list, type, mode);
		modeList.setAdapter(adapter);

		// Only entries 0 and 3 of the mode arrays are offered, so the two rows map to modes 0 and
		// 3.
		String modeTitle[] = {getString(AppConfig2.modeFullNames[0]),
				getString(AppConfig2.modeFullNames[3])};

		String modeDescription[] = {getString(AppConfig2.modeDescriptions[0], Integer.valueOf(10)),
				getString(AppConfig2.modeDescriptions[3])};

		for (int i = 0; i < modeTitle.length; i++) {
			boolean isChecked = false;
			// Modes 0 and 1 check row 0, and modes 2 and 3 check row 1; any other mode leaves both
			// rows unchecked.
			if (i == 0) {
				if (mode == 0 || mode == 1) {
					isChecked = true;
				}
			}
			else if (i == 1) {
				if (mode == 2 || mode == 3) {
					isChecked = true;
				}
			}

			SelectorItem item = new SelectorItem(groupSn, 0, modeTitle[i], modeDescription[i], isChecked, 0L, 0L, "");
			adapter.add(item);
		}

		selectedMode = mode;
		modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				if (position == 0) selectedMode = 0;
				else if (position == 1) selectedMode = 3;

				// Clears every row first so that only the tapped row ends up checked.
				for (int i = 0; i < adapter.getCount(); i++) {
					SelectorItem item = (SelectorItem) adapter.getItem(i);
					item.IsChecked = false;
				}

				if (position == 0) {
					if (selectedMode == 0 ||
							selectedMode == 1) {
						SelectorItem item = (SelectorItem) adapter.getItem(position);
						item.IsChecked = true;
					}
				}
				else if (position == 1) {
					if (selectedMode == 2 ||
							selectedMode == 3) {
						SelectorItem item = (SelectorItem) adapter.getItem(position);
						item.IsChecked = true;
					}
				}

				adapter.notifyDataSetChanged();
			}
		});

		final TextView okButton = (TextView) this.findViewById(R.id.btn_ok);
		okButton.setClickable(true);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the user never tapped a row, or tapped the row matching the current mode, no
				// server call is made. For example, mode 3 with row 1 tapped just finishes.
				if (mode == selectedMode) {
					ModeChangePopupActivity.this.finish();
				}
				else {
					String title = ModeChangePopupActivity.this.getString(R.string.Common_Alert);
					String msg = ModeChangePopupActivity.this.getString(R.string.location_mode_change_progress);
					// The dialog is cancelable, but cancelling it does not stop the task.
					progressDialog = ProgressDialog.show(ModeChangePopupActivity.this, title, msg);
					progressDialog.setCancelable(true);

					new LocationModeTask().execute();
				}
			}
		});

		final TextView cancelButton = (TextView) this.findViewById(R.id.btn_cancel);
		cancelButton.setClickable(true);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModeChangePopupActivity.this.finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class LocationModeTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			return applyLocationMode(params);
		}

		@Override
		protected void onPostExecute(String[] result) {
			showResult(result);
		}

		protected String[] applyLocationMode(Void... params) {
			//send mode to server
			ServerApi.setLocationMode(ModeChangePopupActivity.this, UserSession.getUsn(ModeChangePopupActivity.this), UserSession.getName(ModeChangePopupActivity.this), groupSn, selectedMode);

			//Enable location if any family group entry has type 2 or lower
			int count = 0;
			// Counts group entries whose type is 2 or lower. For types [3, 1] the count is 1, so
			// location is enabled; for [3, 4] it is disabled. If the group list is null, the
			// setting is left as it was.
			if (ServerApi.getFamilyGroup(ModeChangePopupActivity.this) != null) {
				for (int i = 0; i < ServerApi.getFamilyGroup(ModeChangePopupActivity.this).size(); i++) {
					if (ServerApi.getFamilyGroup(ModeChangePopupActivity.this).get(i).type <= 2) {
						count++;
					}
				}

				if (count > 0) {
					FamyCommonUtil.setLocationEnable(ModeChangePopupActivity.this, true);
				}
				else {
					FamyCommonUtil.setLocationEnable(ModeChangePopupActivity.this, false);
				}
			}

			// The result is always null; showResult does not read its contents.
			return null;
		}

		protected void showResult(String[] result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// By this point selectedMode is 0 or 3, so modeFullNames[selectedMode] names the mode
			// just sent. The same formatted text is posted as a message and shown in the alert.
			PlaceInfo message = new PlaceInfo();
			message.index = 12001;
			message.image = ModeChangePopupActivity.this.getString(R.string.MainActivity_58, ModeChangePopupActivity.this.getString(AppConfig2.modeFullNames[selectedMode]));

			FamyCommonUtil.sendMessageInfo(ModeChangePopupActivity.this, message);

			new AlertDialog.Builder(ModeChangePopupActivity.this)
					.setTitle(ModeChangePopupActivity.this.getString(R.string.Common_Alert))
					.setMessage(ModeChangePopupActivity.this.getString(R.string.MainActivity_58, ModeChangePopupActivity.this.getString(AppConfig2.modeFullNames[selectedMode])))
					.setPositiveButton(ModeChangePopupActivity.this.getString(R.string.Common_OK),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									// The activity closes only when OK is pressed on this alert,
									// not when the task finishes.
									ModeChangePopupActivity.this.finish();
								}
							}).show();

			super.onPostExecute(result);
		}
	}
}
