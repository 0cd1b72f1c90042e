/*
 * A countdown SOS screen. On open it centres a map on the last saved location, then a background
 * task signs the user in if needed and picks a family group and a phone number. If a group with
 * another member exists, the user's position is marked and a seven-second countdown starts. The
 * countdown is a chain of half-second AsyncTasks that pauses while the phone picker is open and
 * snapshots the map three seconds before the end. At zero it posts the SOS with the snapshot and a
 * Crypto.encrypt location string, stores it locally, passes the number to ServerApi.execSilentCall
 * and closes. Most state is static, so every instance shares it.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.SnapshotReadyCallback;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint({ "NewApi", "ClickableViewAccessibility", "SimpleDateFormat" })
public class SOSActivity extends FragmentActivity implements OnMapReadyCallback{
	// The pending task in the chain; each tick replaces it, so cancelling it stops the whole
	// chain.
	SosCountdownTask countdownTask;

	TextView timerView;
	// the countdown ticks every half second, so the display shows countdown / 2 seconds
	final int initialCountdown = 7 * 2;
	// Remaining half-second ticks: it starts at 14 and reaches 0 after seven seconds if never
	// paused.
	int countdown;
	
	// usn of the chosen group; it is used to find the group's index for the phone picker and as
	// the group column of the stored message.
	int groupSn;
	GroupInfo selectedGroup;
	static SharedPreferences prefs;
	
	// True while SOSPhoneActivity is open; ticks then reschedule themselves without counting down.
	static boolean selectingPhone;
	// Number to call at the end; an empty value means no call.
	static String phoneNumber;
	static GoogleMap map;
	// Set together with lastLatitude and lastLongitude whenever a position is drawn. All three are
	// static and are not reset in onCreate, so when no position is found, the values from an
	// earlier SOS screen (or the initial empty string and zeros) are sent.
	static String locationCrypto = "";
	static double lastLatitude = 0.0;
	static double lastLongitude = 0.0;
	
	static SQLiteDatabase database;

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		FamyCommonUtil.setStrictMode();

		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sos);

		prefs = getSharedPreferences("mypref", MODE_PRIVATE);
		countdown = this.initialCountdown;
		
		timerView = (TextView)findViewById(R.id.sos_timer);
		// 14 / 2 shows 7 before the first tick.
		timerView.setText("" + countdown / 2);

		// The member search in SosInitTask only takes a number while phoneNumber is empty, so it
		// must start empty; the static value would otherwise carry over from an earlier screen.
		phoneNumber = "";
		selectingPhone = false;
		
		MapFragment mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.sos_map);
		// The group lookup and every button listener are set up in onMapReady, so the buttons do
		// nothing until the map is ready.
		mapFragment.getMapAsync(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		// 4003 matches the request code used to launch the picker; on any other result
		// selectingPhone stays true and the countdown remains paused.
		if (requestCode == 4003 && resultCode == RESULT_OK){
			selectingPhone = false;
			phoneNumber = intent.getStringExtra("PHONE_NUMBER");
			
			// GROUP_INDEX defaults to 0 and indexes the current family group list; the picked
			// group replaces selectedGroup, so the SOS goes to it.
			selectedGroup = ServerApi.getFamilyGroup(SOSActivity.this).get(intent.getIntExtra("GROUP_INDEX", 0));
			groupSn = selectedGroup.usn;

			((TextView)findViewById(R.id.sos_phone_number)).setText(FamyCommonUtil.setPhoneNumberFormat(phoneNumber));
			((TextView)findViewById(R.id.group_name)).setText(selectedGroup.name);
		}
	}
	
	protected void onDestroy(){
		super.onDestroy();
		
		// Cancelling keeps a pending tick's onPostExecute from running after the activity is gone,
		// because AsyncTask calls onCancelled instead.
		if (countdownTask != null) countdownTask.cancel(true);
	}
	
	public void onMapReady(GoogleMap googleMap){
		// Kept in a static field because the snapshot step reads it as SOSActivity.map.
		map = googleMap;

		map.setIndoorEnabled(true);
		map.setInfoWindowAdapter(new MarkerInfoWindow(SOSActivity.this));

		// Before any position is known, the camera goes to the last saved location, or to the
		// built-in default coordinates if none was saved, at zoom 17.
		double lastLocationLatitude = prefs.getFloat("LAST_LOCATION_LATITUDE", 37.56582f);
		double lastLocationLongitude = prefs.getFloat("LAST_LOCATION_LONGITUDE", 126.98623f);
		
		LatLng lastLocation = new LatLng(lastLocationLatitude, lastLocationLongitude);
		
		CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(lastLocation, 17f);
		map.moveCamera(cu);
		
		class SosInitTask extends AsyncTask<Void, Void, String[]>{
			protected String[] doInBackground(Void... params){
				// A user number of 0 or less means not signed in; one login attempt is made, and
				// the result is checked again just below.
				if (UserSession.getUsn(SOSActivity.this) <= 0){
					UserSession.LoginProcess(SOSActivity.this, false);
				}

				if (UserSession.getUsn(SOSActivity.this) > 0){
					ServerApi.resetServerSettings(SOSActivity.this);
					// A null list means the groups were never loaded, so they are fetched first;
					// the isEmpty call that follows relies on this.
					if (ServerApi.getFamilyGroup(SOSActivity.this) == null){
						ServerApi.setMyFamilyGroup(SOSActivity.this, null, null);
					}
					// In no group, selectedGroup stays null and onPostExecute shows the alert.
					if (ServerApi.getFamilyGroup(SOSActivity.this).isEmpty()) return null;
					
					int groupIndex = prefs.getInt("SETTING_SOS_GROUP_SELECT", 0);
					// A stored index past the end of the list is reset to 0 and saved; for
					// example, index 3 with two groups becomes 0.
					if (groupIndex >= ServerApi.getFamilyGroup(SOSActivity.this).size()){
						SharedPreferences.Editor editor = getSharedPreferences("mypref", MODE_PRIVATE).edit();
						editor.putInt("SETTING_SOS_GROUP_SELECT", 0);
						editor.commit();

						groupIndex = 0;
					}

					selectedGroup = ServerApi.getFamilyGroup(SOSActivity.this).get(groupIndex);
					groupSn = selectedGroup.usn;

					// An explicit SosPhone wins. Otherwise the first member in list order who is
					// not the user, has status "C" and has a valid phone is taken, since the empty
					// check blocks later matches. For example, members [user, A "C" invalid phone,
					// B "C" valid, C "C" valid] give B's number.
					if (UserSession.getMyInfo(SOSActivity.this).SosPhone.equals("")){
						for (int i=0; i<selectedGroup.members.size(); i++){
							if (selectedGroup.members.get(i).Usn != UserSession.getUsn(SOSActivity.this) &&
									selectedGroup.members.get(i).Status.equals("C") &&
									phoneNumber.equals("")){
								if (FamyCommonUtil.isValidPhoneNumber(selectedGroup.members.get(i).Phone)){
									phoneNumber = selectedGroup.members.get(i).Phone;
								}
							}
						}						
					}else{
						phoneNumber = UserSession.getMyInfo(SOSActivity.this).SosPhone;
					}
				}
				
				// Results reach the main thread through selectedGroup, groupSn and phoneNumber,
				// not through the return value, which is always null.
				return null;
			}
			
			protected void onPostExecute(String[] result){
				super.onPostExecute(result);
				// Stopped (or left) while the lookup ran: no countdown is started.
				if (isFinishing()) return;
				
				// Repeats the login check from doInBackground; a user who is still not signed in
				// gets an alert whose OK ends the activity.
				if (UserSession.getUsn(SOSActivity.this) <= 0){
					new AlertDialog.Builder(SOSActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.MainActivity_43))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.show();
				}else{
					if (selectedGroup == null){
						new AlertDialog.Builder(SOSActivity.this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(getString(R.string.MainActivity_43))
						.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						})
						.show();
					} else if (selectedGroup.members.size() <= 1){
						// A group holding only the user is swapped for another group with more
						// than one member. The loop keeps overwriting, so the last such group in
						// the list wins, and the phone number chosen from the first group is kept.
						selectedGroup = null;
						ArrayList<GroupInfo> familyGroup = ServerApi.getFamilyGroup(SOSActivity.this);

						for (int i=0; i<familyGroup.size(); i++){
							if (familyGroup.get(i).members.size() > 1){
								selectedGroup = familyGroup.get(i);
								groupSn = selectedGroup.usn;
							}
						}
						
						// Fails only when no group has another member. Otherwise selectedGroup is
						// replaced and the countdown below starts with it.
						if (selectedGroup == null){
							new AlertDialog.Builder(SOSActivity.this)
							.setTitle(getString(R.string.Common_Alert))
							.setMessage(getString(R.string.MainActivity_44))
							.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							})
							.show();
						}
					}
					if (selectedGroup != null && selectedGroup.members.size() > 1){
						// The device's current fix is preferred, and only when it is null is the
						// user's last location fetched from the server. When both are missing
						// nothing is drawn, but the countdown still starts.
						Location currentLocation = LocationHelper.getCurrentLocation(SOSActivity.this);
						
						if (currentLocation == null){
							LocationInfo myLocation = ServerApi.getMyLocation(SOSActivity.this, UserSession.getUsn(SOSActivity.this));
							
							if (myLocation != null){
								String markerTitleString = UserSession.getMyInfo(SOSActivity.this).Name + "(V" + UserSession.getMyInfo(SOSActivity.this).Version + ")";
								String markerSnippetString = MapDispatcher.getInfoWindowSnippet(
										SOSActivity.this,
										1,
										myLocation.inDate,
										myLocation.inDate,
										UserSession.getMyInfo(SOSActivity.this).Profile,
										"",
										UserSession.getMyInfo(SOSActivity.this).DeviceStatus,
										UserSession.getMyInfo(SOSActivity.this).LocationStatus,
										UserSession.getMyInfo(SOSActivity.this).TimeStatus,
										null,
										myLocation.accuracy,
										myLocation.latitude,
										myLocation.longitude,
										myLocation.poiInfo,
										0);
	
								// Draws an accuracy circle and the user's marker, then records the
								// coordinates and the Crypto.encrypt result of
								// "latitude/longitude/current time in ms" for the SOS request.
								LatLng lastLocation = new LatLng(myLocation.latitude, myLocation.longitude);
								MapHelper.addCircle(map, lastLocation, myLocation.accuracy);
								MapHelper.moveThere(
										SOSActivity.this,
										map, 
										myLocation.latitude,
										myLocation.longitude,
										myLocation.accuracy,
										UserSession.getMyInfo(SOSActivity.this).ImgMarker, 
										markerTitleString, 
										markerSnippetString, 
										true, 
										false, 
										true, 
										false,
										UserSession.getMyInfo(SOSActivity.this).MarkerIndex,
										UserSession.getMyInfo(SOSActivity.this).Type);								
								
								lastLatitude = lastLocation.latitude;
								lastLongitude = lastLocation.longitude;
								
								locationCrypto = Crypto.encrypt("tmvkzhtkeoqkr", lastLocation.latitude + "/" + lastLocation.longitude + "/" + (new Date()).getTime());
							}
						}else{
							String markerTitleString = UserSession.getMyInfo(SOSActivity.this).Name + "(V" + UserSession.getMyInfo(SOSActivity.this).Version + ")";
							String markerSnippetString = MapDispatcher.getInfoWindowSnippet(
									SOSActivity.this,
									1,
									currentLocation.getTime(),
									currentLocation.getTime(),
									UserSession.getMyInfo(SOSActivity.this).Profile,
									"",
									UserSession.getMyInfo(SOSActivity.this).DeviceStatus,
									UserSession.getMyInfo(SOSActivity.this).LocationStatus,
									UserSession.getMyInfo(SOSActivity.this).TimeStatus,
									null,
									currentLocation.getAccuracy(),
									currentLocation.getLatitude(),
									currentLocation.getLongitude(),
									"",
									0);
		
							// Same drawing as the server branch, but the POI argument is empty
							// because a device fix carries none.
							LatLng lastLocation = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
							MapHelper.addCircle(map, lastLocation, currentLocation.getAccuracy());
							MapHelper.moveThere(
									SOSActivity.this,
									map, 
									currentLocation.getLatitude(),
									currentLocation.getLongitude(),
									currentLocation.getAccuracy(),
									UserSession.getMyInfo(SOSActivity.this).ImgMarker, 
									markerTitleString, 
									markerSnippetString, 
									true, 
									false, 
									true, 
									false,
									UserSession.getMyInfo(SOSActivity.this).MarkerIndex,
									UserSession.getMyInfo(SOSActivity.this).Type);

							lastLatitude = lastLocation.latitude;
							lastLongitude = lastLocation.longitude;

							locationCrypto = Crypto.encrypt("tmvkzhtkeoqkr", lastLocation.latitude + "/" + lastLocation.longitude + "/" + (new Date()).getTime());
						}
						
						((TextView)findViewById(R.id.sos_phone_number)).setText(FamyCommonUtil.setPhoneNumberFormat(phoneNumber));
						((TextView)findViewById(R.id.group_name)).setText(selectedGroup.name);
	                    	
						// Starts the first tick; each later tick is started by the previous tick's
						// onPostExecute.
						countdownTask = new SosCountdownTask();
						countdownTask.execute();
					}
				}
			}
		}
		
		SosInitTask sosInitTask = new SosInitTask();
		sosInitTask.execute();

		TextView phoneSetTextView = (TextView)findViewById(R.id.sos_phone_set);
		phoneSetTextView.setClickable(true);
		phoneSetTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Pauses the countdown until onActivityResult clears the flag.
				selectingPhone = true;
				
				Intent setupIntent = new Intent(SOSActivity.this, SOSPhoneActivity.class);
				setupIntent.putExtra("PHONE_NUMBER", phoneNumber);
				// The picker gets the current number and the group's position in the list, and its
				// result is read back by index into the same list.
				setupIntent.putExtra("GROUP_INDEX", ServerApi.getGroupIndex(groupSn));
				setupIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(setupIntent, 4003);				
			}
		});
		
		TextView sosStopTextView = (TextView)findViewById(R.id.sos_stop);
		sosStopTextView.setClickable(true);
		sosStopTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancelling first stops a pending tick from reaching zero and sending after the
				// user asked to stop.
				if (countdownTask != null) countdownTask.cancel(true);
				
				finish();
			}
		});
	}

	// One half-second tick: doInBackground only sleeps, and onPostExecute on the main thread
	// updates the screen and starts the next tick. An interrupted sleep, as from cancel(true),
	// ends the tick early, and a cancelled task then skips onPostExecute.
	private class SosCountdownTask extends AsyncTask<Void, Void, String[]>{
		protected String[] doInBackground(Void... params){
			try{
				Thread.sleep(500);
			}catch (InterruptedException e){
			}
			
			return null;
		}
		
		protected void onPostExecute(String[] result){
			if (selectingPhone){
				countdownTask = new SosCountdownTask();
				countdownTask.execute();
			}else{
				// Integer division makes each shown second last two ticks: 13 and 12 both show 6,
				// and 1 and 0 both show 0.
				countdown--;
				timerView.setText("" + countdown / 2);

				LinearLayout backgroundLayout = (LinearLayout)findViewById(R.id.sos_background);

				// The background switches colour on every tick, so it alternates once per half
				// second.
				if (countdown % 2 == 0){
					backgroundLayout.setBackgroundColor(Color.parseColor("#e9573e"));
				}else{
					backgroundLayout.setBackgroundColor(Color.parseColor("#ff2500"));					
				}

				// capture the map a few ticks before the end so the image can be attached to the SOS message
				if (countdown == 6){
					// Runs after the map renders the snapshot and writes it into the app's
					// external pictures folder under famy; any failure is only printed.
					SnapshotReadyCallback callback = new SnapshotReadyCallback() {
						Bitmap bitmap;
					 
						@Override
						public void onSnapshotReady(Bitmap snapshot) {
							bitmap = snapshot;
	
							try {
								FamyCommonUtil.makeDirectory(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/famy");
								FileOutputStream out = new FileOutputStream(
										getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/famy/MapScreenShot.jpg");
								
								bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					
					SOSActivity.map.snapshot(callback);
				}
				
				if (countdown > 0){
					countdownTask = new SosCountdownTask();
					countdownTask.execute();
				}else{
					File shotFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/famy", "MapScreenShot.jpg");
					ImageProcessor imageProcessor = new ImageProcessor(SOSActivity.this);
					
					// The snapshot was requested three ticks earlier; if its file exists it goes
					// to ImageProcessor, whose saved files become the attachments. Because the
					// file name is fixed and nothing here deletes it, a file left by an earlier
					// run also passes this check.
					if (FamyCommonUtil.isFile(shotFile)){
						imageProcessor.setImageResource(Uri.fromFile(shotFile).getPath(), UserSession.getUsn(SOSActivity.this), "PROFILE");
					}
					
					// The constructor copies the current phoneNumber and reads selectedGroup to
					// build the recipient list.
					SosSendThread stThread = new SosSendThread(
							imageProcessor.savedImageFile,
							imageProcessor.savedOriginFile,
							UserSession.getUsn(SOSActivity.this),
							UserSession.getName(SOSActivity.this),
							"HELP ME!");

					// run is called directly rather than start, so the send runs on the current
					// thread and finish happens only after it returns.
					stThread.run();
				}
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	public class SosSendThread extends Thread{
		String apiUrl;
		File thumbFile;
		File originFile;
		int messageType;
		String message;
		int usn;
		String userName;
		String toUsns;
		String toPhone = "";
		int messageFlag;
		long regDate;
		
		public SosSendThread(File thumbFile, File originFile, int usn, String userName, String message){
			// The endpoint is AppConfig2.apiUrl plus "/main.php"; the operation is named by the
			// form field "api".
			this.apiUrl = AppConfig2.apiUrl + "/main.php";
			this.thumbFile = thumbFile;
			this.originFile = originFile;
			this.usn = usn;
			this.userName = userName;
			this.message = message;
			this.regDate = (new Date()).getTime();
			
			// 18002 is both the message type sent to the server and the type stored in the local
			// row.
			this.messageType = 18002;

			this.toPhone = phoneNumber;
			
			// comma-separated list of the other confirmed group members
			int cIndex = 0;
			// Each other member with status "C" is prepended, so the list comes out in reverse
			// order: members with usn 5, 7 and 9 give "5", then "7, 5", then "9, 7, 5". With no
			// such member, toUsns stays null.
			for (int i=0; i<selectedGroup.members.size(); i++){
				if (selectedGroup.members.get(i).Usn != UserSession.getUsn(SOSActivity.this) && selectedGroup.members.get(i).Status.equals("C")){
					if (cIndex == 0){
						this.toUsns = "" + selectedGroup.members.get(i).Usn;
					}else{
						this.toUsns = selectedGroup.members.get(i).Usn + ", " + this.toUsns;
					}
					cIndex++;
				}
			}
			
			this.messageFlag = 0;
		}

		@Override
		public void run(){
			try{
				String url = this.apiUrl;

				HashMap<String,String> values = new HashMap<String,String>();
				HashMap<String,String> files = new HashMap<String,String>();
				
				if (this.thumbFile != null){
					files.put("attach_thumb", this.thumbFile.getAbsolutePath());
				}

				if (this.originFile != null){
					files.put("attach_origin", this.originFile.getAbsolutePath());
				}

				values.put("api", "message_send");
				values.put("message_type", this.messageType + "");
				values.put("group_sn", selectedGroup.usn + "");
				values.put("group_name", selectedGroup.name);
				values.put("usn", this.usn + "");
				values.put("name", this.userName);
				values.put("to_usn", this.toUsns);
				values.put("to_phone", this.toPhone);
				values.put("message", this.message);
				values.put("reg_date", this.regDate + "");
				values.put("location_crypto", locationCrypto);

				// 20000 is passed as the timeout argument. A null, empty or "ERROR" response skips
				// the local insert without any message.
				String response = ServerApi.postMultipart(SOSActivity.this, url, 20000, values, files);
			
				if (response != null && !response.equals("") && !response.equals("ERROR")){
					JSONObject root = new JSONObject(response);
					String result = root.getString("result");
					if (result.equals("OK")){
						// The row is written only when the JSON "result" is "OK". The message text
						// is bound through the ? placeholder, while the numeric columns are
						// concatenated into the statement.
						database = FamilyDatabaseHelper.getInstance(SOSActivity.this).getWritableDatabase();

			    		database.execSQL("INSERT INTO message VALUES (" +
							"null, " +
			    			"" + groupSn + ", " +
			    			"" + usn + ", " +
			    			"" + messageFlag + ", " +
			    			"" + messageType + ", " +
			    			"20001, " +
			    			"'', " +
			    			"'', " +
			    			"?, " +
			    			"" + regDate + ", " +
			    			"" + lastLatitude + ", " +
			    			"" + lastLongitude + ")", new Object[]{ message });
					}
				}
			}catch(Exception e){
				// Any failure in the post, the JSON parse or the insert shows an error toast, but
				// the steps below still run.
				FamyCommonUtil.setToastMessage(SOSActivity.this, getString(R.string.Common_Error_1));
			}
			
			// The call request and the final toast happen whether or not the post succeeded.
			if (this.toPhone != null && !this.toPhone.equals("")){
				ServerApi.execSilentCall(SOSActivity.this, PhoneNumberUtils.formatNumber(this.toPhone));
			}
			
			
			FamyCommonUtil.setToastMessage(SOSActivity.this, getString(R.string.MainActivity_62));

			// Closes the SOS screen once the send, the call request and the toast are done.
			finish();
		}
	}

	// This and the three overrides below only call the superclass.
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
}
