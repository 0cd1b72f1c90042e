/*
 * Shows one group member's lost-mode state and lets the user switch it or trigger a siren on that
 * device. onCreate picks the MemberInfo that matches the GROUP_SN and USN intent extras out of the
 * session's device-lost list, then wires the status icon and the siren button to confirmation
 * dialogs. Confirming starts LostStatusTask or SirenTask, which call the server off the UI thread
 * while the shared progressDialog field is shown; their post-execute step dismisses it and toasts
 * the outcome. The lost-status task also re-picks deviceLost from the session list and sends a
 * change message, so updateStatusIcon reads the cached state.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressLint("ClickableViewAccessibility")
public class DeviceLostActivity extends Activity {
	
	/**
	 * Set in onCreate to the matching session entry; each listener reads LostStatus, VersionCode
	 * and Name from it directly, so a match must exist.
	 */
	MemberInfo deviceLost;
	/**
	 * Both ids come from the launching intent and default to 0 when the extra is absent;
	 * LostStatusTask reuses them to re-find the entry.
	 */
	int groupSn;
	int usn;
	
	/**
	 * Static, so all instances of this activity share the one assigned by the latest onCreate.
	 */
	static SharedPreferences preferences;
	/**
	 * Shared by both tasks: whichever task finishes dismisses the dialog held here, and onDestroy
	 * dismisses it if it is still showing.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Shows btn_off only when LostStatus is exactly 0; any other value, negative included, shows
	 * btn_on.
	 */
	private void updateStatusIcon() {
		
		ImageView iv = (ImageView)findViewById(R.id.device_lost_status);
		ImageView sirenIv = (ImageView)findViewById(R.id.img_siren);
		
		// lost status 0 means lost mode is off
		if (deviceLost.LostStatus == 0) {
			iv.setImageResource(R.drawable.btn_off);
		} else {
			iv.setImageResource(R.drawable.btn_on);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FamyCommonUtil.setStrictMode();
		
		// A usn of 0 triggers a session refresh before the session's device list is read below.
		if (UserSession.getUsn(this) == 0) {
			UserSession.RefreshSession(this, "UPDATE");
		}
		
		preferences = getSharedPreferences("mypref", 0);
		
		// requestFeature has to run before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_lost);
		
		Intent intent = getIntent();
		groupSn = intent.getIntExtra("GROUP_SN", 0);
		usn = intent.getIntExtra("USN", 0);
		
		// find current mobile device in my device list
		for (int i=0; i<UserSession.getDeviceLostInfo(this).size(); i++) {
			if (UserSession.getDeviceLostInfo(this).get(i).GroupSn == groupSn &&
				UserSession.getDeviceLostInfo(this).get(i).Usn == usn) {
				
				deviceLost = UserSession.getDeviceLostInfo(this).get(i);
			}
		}
		
		// Relies on deviceLost having been set by the loop above.
		updateStatusIcon();
		
		TextView btnCancel = (TextView) findViewById(R.id.btn_cancel);
		btnCancel.setClickable(true);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				finish();
			}
		});
		
		ImageView deviceLostStatus = (ImageView) findViewById(R.id.device_lost_status);
		// A touch listener rather than a click listener: ACTION_DOWN tints the icon, ACTION_UP
		// clears the tint and acts, and returning true consumes every event.
		deviceLostStatus.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View view, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					((ImageView)view).setColorFilter(Color.parseColor("#30000000"));
				} else
				
				if (event.getAction() == MotionEvent.ACTION_UP) {
					
					((ImageView)view).setColorFilter(Color.parseColor("#00000000"));
					
					// the target device's app version is too old for this feature
					if (deviceLost.VersionCode < 108) {
						new AlertDialog.Builder(DeviceLostActivity.this)
							.setTitle(getString(R.string.Common_Alert))
							.setMessage(getString(R.string.item_shop_148, deviceLost.Name))
							.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
						
								public void onClick(DialogInterface dialog, int which) {
							
								}
								
							}).show();
						
						return true;
					}
					
					// The prompt follows the current state: LostStatus above 0 asks to switch off
					// (item_shop_136), otherwise to switch on (item_shop_135).
					String msg = deviceLost.LostStatus > 0 ?
							getString(R.string.item_shop_136):
							getString(R.string.item_shop_135);
					
					new AlertDialog.Builder(DeviceLostActivity.this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(msg)
						.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
					
							public void onClick(DialogInterface dialog, int which) {
								
								String progressMessage;
								// The requested status is 0 to switch off; switching on sends the
								// caller's own usn, e.g. a user whose usn is 57 sends LostStatus
								// 57.
								int status = 0;
								if (deviceLost.LostStatus > 0) {
									
									progressMessage = getString(R.string.item_shop_140);
									status = 0;
								} else {
									
									progressMessage = getString(R.string.item_shop_139);
									status = UserSession.getUsn(DeviceLostActivity.this);
								}
								
								progressDialog = ProgressDialog.show(DeviceLostActivity.this, getString(R.string.Common_Alert), progressMessage);
								progressDialog.setCancelable(true);
								
								// A fresh MemberInfo carries only the fields the task sends, so
								// deviceLost stays unchanged until the task re-reads the session
								// list.
								MemberInfo member = new MemberInfo();
								member.Usn = deviceLost.Usn;
								member.Name = deviceLost.Name;
								member.GroupSn = deviceLost.GroupSn;
								member.LostStatus = status;
								
								new LostStatusTask().execute(member);
							}
							
						}).setNegativeButton(getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
						
							public void onClick(DialogInterface dialog, int which) {
							
							}
							
						}).show();
					
				}
				
				return true;
			}
		});
		
		LinearLayout sirenBtn = (LinearLayout) findViewById(R.id.btn_siren);
		sirenBtn.setClickable(true);
		sirenBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				// The siren needs lost mode on: LostStatus 0 shows a notice, then the version
				// check applies, and only otherwise is the siren confirmation offered.
				if (deviceLost.LostStatus == 0) {
					new AlertDialog.Builder(DeviceLostActivity.this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(getString(R.string.item_shop_161))
						.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
					
				} else
				
				if (deviceLost.VersionCode < 108) {
					new AlertDialog.Builder(DeviceLostActivity.this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(getString(R.string.item_shop_148, deviceLost.Name))
						.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
					
				} else {
				
					new AlertDialog.Builder(DeviceLostActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.item_shop_145))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
				
						public void onClick(DialogInterface dialog, int which) {
							progressDialog = ProgressDialog.show(DeviceLostActivity.this, getString(R.string.Common_Alert), getString(R.string.item_shop_146));
							progressDialog.setCancelable(true);
							
							// The siren request needs only the group and target usn.
							MemberInfo member = new MemberInfo();
							member.GroupSn = deviceLost.GroupSn;
							member.Usn = deviceLost.Usn;
							
							new SirenTask().execute(member);
						}
						
					}).setNegativeButton(getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
				
						public void onClick(DialogInterface dialog, int which) {
							
						}
						
					}).show();
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		
		// Dismissing here keeps a still-showing dialog from outliving its destroyed window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * doInBackground delegates to sendLostStatus on a worker thread; onPostExecute then runs
	 * showResult on the UI thread.
	 */
	class LostStatusTask extends AsyncTask<MemberInfo, Void, String[]> {
		
		/**
		 * The String[] result is always null; the server outcome reaches showResult through this
		 * field instead.
		 */
		ServerResponse result;
		MemberInfo device;
		
		protected String[] sendLostStatus(MemberInfo... params) {
			device = params[0];	// single device at this time
			
			// Sends the group, the caller's usn and name, the target usn and the requested status.
			result = ServerApi.setLostDevice(
					DeviceLostActivity.this, 
					device.GroupSn, 
					UserSession.getUsn(DeviceLostActivity.this), 
					UserSession.getName(DeviceLostActivity.this),
					device.Usn, 
					device.LostStatus);
			
			if (result.IsOk) {
				// refresh latest device information after change lost mode
				for (int j=0; j<UserSession.getDeviceLostInfo(DeviceLostActivity.this).size(); j++) {
					if (UserSession.getDeviceLostInfo(DeviceLostActivity.this).get(j).GroupSn == groupSn &&
						UserSession.getDeviceLostInfo(DeviceLostActivity.this).get(j).Usn == usn) {
						
						deviceLost = UserSession.getDeviceLostInfo(DeviceLostActivity.this).get(j);
					}
				}
				
				// broadcast a change notice
				PlaceInfo msg = new PlaceInfo();
				// Index 40001 is the only field set before the message goes out through
				// sendMessageInfo.
				msg.index = 40001;
				FamyCommonUtil.sendMessageInfo(DeviceLostActivity.this, msg);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			
			showResult(result);
			super.onPostExecute(result);
		}
		
		/**
		 * The toast follows the requested status in device, not deviceLost: above 0 gives
		 * item_shop_137, 0 gives item_shop_138; the icon is redrawn only on success.
		 */
		protected void showResult(String[] result) {
			
			progressDialog.dismiss();
			if (this.result.IsOk) {
				if (device.LostStatus > 0) {
					
					FamyCommonUtil.setToastMessage(DeviceLostActivity.this, getString(R.string.item_shop_137));
				} else {
					
					FamyCommonUtil.setToastMessage(DeviceLostActivity.this, getString(R.string.item_shop_138));					
				}
				updateStatusIcon();
			} else {
				
				FamyCommonUtil.setToastMessage(DeviceLostActivity.this, getString(R.string.Common_Error_1));
			}
		}

		@Override
		protected String[] doInBackground(MemberInfo... params) {
			return sendLostStatus(params);
		}
	}
	
	/**
	 * Same shape as LostStatusTask, but it neither re-reads the session list nor sends a change
	 * message.
	 */
	class SirenTask extends AsyncTask<MemberInfo, Void, String[]> {
		
		ServerResponse result;
		MemberInfo device;
		
		protected String[] sendSiren(MemberInfo... params) {
			device = params[0];	// single device at this time
			
			result = ServerApi.setLostDeviceSiren(
					DeviceLostActivity.this, 
					device.GroupSn, 
					UserSession.getUsn(DeviceLostActivity.this), 
					UserSession.getName(DeviceLostActivity.this),
					device.Usn);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			
			showResult(result);
			super.onPostExecute(result);
		}
		
		/**
		 * Toasts item_shop_147 on success and Common_Error_1 otherwise.
		 */
		protected void showResult(String[] result) {
			
			progressDialog.dismiss();
			if (this.result.IsOk) {
				
				FamyCommonUtil.setToastMessage(DeviceLostActivity.this, getString(R.string.item_shop_147));
				
			} else {
				
				FamyCommonUtil.setToastMessage(DeviceLostActivity.this, getString(R.string.Common_Error_1));
			}
		}

		@Override
		protected String[] doInBackground(MemberInfo... params) {
			return sendSiren(params);
		}
	}
	
}
