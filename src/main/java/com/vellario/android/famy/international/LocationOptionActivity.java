/*
 * Shows a settings screen of on/off switches for location-related options, keeping each switch
 * image in step with a value in the private "mypref" preferences. onCreate reads each stored value
 * to choose the btn_on or btn_off image, then installs touch listeners that flip and commit the
 * value when the finger lifts. The Wi-Fi count is also mirrored in a spinner whose positions map
 * to counts 1 to 6 and 0. The location-agreement switch and its label store nothing: they reflect
 * whether the network provider is enabled and open the system location settings, and onResume
 * re-reads that state on return.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * ClickableViewAccessibility is suppressed because the switches react to ACTION_UP in touch
 * listeners instead of going through performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class LocationOptionActivity extends Activity {

	/**
	 * Static, so one value is shared by every instance of this screen; nothing in this class
	 * assigns it.
	 */
	static RadioGroup radioGroup = null;
    /**
     * Static handle to the "mypref" preferences, assigned in onCreate before any listener that
     * reads or writes it is installed; every switch listener goes through it.
     */
    static SharedPreferences preferences;

    @SuppressLint("SimpleDateFormat")
	@Override
    public void onCreate (Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        FamyCommonUtil.setStrictMode();

        // requestFeature has to run before setContentView, otherwise the framework throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.location_option);		

		// Must be assigned before the listeners below can fire, since each of them dereferences
		// preferences.
		preferences = getSharedPreferences("mypref", Activity.MODE_PRIVATE);
		
		LinearLayout btn_close = (LinearLayout)findViewById(R.id.btn_close);
        btn_close.setClickable(true);
        // Only ends the screen; the caller receives the result set at the end of onCreate.
        btn_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });
        
        ImageView agreeOn = (ImageView) findViewById(R.id.setting_location_agree);
        TextView textView = (TextView) findViewById(R.id.text_location_agree);
        // The string is wrapped in u tags and passed through Html.fromHtml so the label shows
        // underlined, like a link.
        textView.setText(Html.fromHtml("<u>"+getString(R.string.famy_string_0070)+"<u>"));
    
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The agreement switch shows the network location provider's state rather than a stored
        // preference, so it changes only when the user alters the system setting.
        if( locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) ) {
        	agreeOn.setImageResource(R.drawable.btn_on);
        }
        else {
            agreeOn.setImageResource(R.drawable.btn_off);
        }
        
        agreeOn.setClickable(true);
        // Returning true consumes the whole gesture, which is what lets ACTION_UP arrive after
        // ACTION_DOWN; the press tint added on down is cleared on up before the system location
        // settings open. Every switch below follows the same pattern.
        agreeOn.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event){
                
                if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                	((ImageView)v).setColorFilter(Color.parseColor("#30000000"));
                	
                } else if( event.getAction() == MotionEvent.ACTION_UP ) {
					((ImageView)v).setColorFilter(Color.parseColor("#00000000"));
					
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}

                return true;
            }
        });
        textView.setClickable(true);
        // The underlined label behaves like the switch image but tints its background instead of
        // applying a color filter.
        textView.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event){
                
                if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                	((TextView)v).setBackgroundColor(Color.parseColor("#30000000"));
                	
                } else if( event.getAction() == MotionEvent.ACTION_UP ) {
					((TextView)v).setBackgroundColor(Color.parseColor("#00000000"));
					
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}

                return true;
            }
        });
        
        // A stored count of 0 means the Wi-Fi option is off; any other value shows the switch on.
        int currentWifiCount = preferences.getInt("SETTING_WIFI_COUNT", 0);
        final ImageView btn_wifiOnOff = (ImageView) findViewById(R.id.setting_wifi_on);
        if( currentWifiCount == 0 ) btn_wifiOnOff.setImageResource(R.drawable.btn_off);
        else btn_wifiOnOff.setImageResource(R.drawable.btn_on);
        
        final int wifiIndexValue;
        // Maps the stored count to a spinner position: 0 goes to the last position 6, counts 1 to
        // 6 go to positions 0 to 5, and counts above 6 fall back to 0, as do negative counts
        // because they pass the <= 1 test. For example a count of 3 gives position 2.
        if( currentWifiCount == 0 ) wifiIndexValue = 6;
        else if( currentWifiCount <= 1 ) wifiIndexValue = 0;
        else if( currentWifiCount <= 2 ) wifiIndexValue = 1;
        else if( currentWifiCount <= 3 ) wifiIndexValue = 2;
        else if( currentWifiCount <= 4 ) wifiIndexValue = 3;
        else if( currentWifiCount <= 5 ) wifiIndexValue = 4;
        else if( currentWifiCount <= 6 ) wifiIndexValue = 5;
        else wifiIndexValue = 0;
        
        // Seven entries, one for each position the mapping above can produce, so wifiIndexValue is
        // always a valid index.
        final String[] listItems = {
    			getString(R.string.wifi_setting_xml_2),
    			getString(R.string.wifi_setting_xml_3),
    			getString(R.string.wifi_setting_xml_4),
    			getString(R.string.wifi_setting_xml_5),
    			getString(R.string.wifi_setting_xml_6),
    			getString(R.string.wifi_setting_xml_7),
    			getString(R.string.wifi_setting_xml_8)
    			};
        
        final Spinner spinner_setting_wifi = (Spinner) findViewById(R.id.spinner_wifi_option);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_setting_wifi.setAdapter(adapter);
		spinner_setting_wifi.setSelection(wifiIndexValue);
		spinner_setting_wifi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				// Inverse of the mapping above: positions 0 to 5 give counts 1 to 6 and position 6
				// gives 0, so position 2 writes back a count of 3; any other position also writes
				// 0.
				int selectedWifiCount = 1;
				if( position == 0 ) selectedWifiCount = 1;
				else if( position == 1 ) selectedWifiCount = 2;
				else if( position == 2 ) selectedWifiCount = 3;
				else if( position == 3 ) selectedWifiCount = 4;
				else if( position == 4 ) selectedWifiCount = 5;
				else if( position == 5 ) selectedWifiCount = 6;
				else if( position == 6 ) selectedWifiCount = 0;
				else selectedWifiCount = 0;
				
				SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("SETTING_WIFI_COUNT", selectedWifiCount);
                // commit writes synchronously, so the count is stored before the switch image is
                // redrawn and before the touch listener next reads it.
                editor.commit();
                
                if( selectedWifiCount == 0 ) btn_wifiOnOff.setImageResource(R.drawable.btn_off);
                else btn_wifiOnOff.setImageResource(R.drawable.btn_on);
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
        
        btn_wifiOnOff.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event){
                
                if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                	((ImageView)v).setColorFilter(Color.parseColor("#30000000"));
                	
                } else if( event.getAction() == MotionEvent.ACTION_UP ) {
					((ImageView)v).setColorFilter(Color.parseColor("#00000000"));
					
					// The current value is reread from preferences rather than captured in
					// onCreate, because the spinner may have changed it since.
					SharedPreferences.Editor editor = preferences.edit();
					// A stored 0 (off) becomes a count of 1 and any other count becomes 0, and the
					// spinner is moved to the matching position in each branch.
					if( preferences.getInt("SETTING_WIFI_COUNT", 0) == 0 ) {
						//적용
						editor.putInt("SETTING_WIFI_COUNT", 1);
                        editor.commit();
                        
                        btn_wifiOnOff.setImageResource(R.drawable.btn_off);
                        // Position 0 corresponds to the count of 1 just written.
                        spinner_setting_wifi.setSelection(0);
					} else {
						//해제
						editor.putInt("SETTING_WIFI_COUNT", 0);
                        editor.commit();
                        
                        btn_wifiOnOff.setImageResource(R.drawable.btn_on);
                        // Position 6 corresponds to a count of 0.
                        spinner_setting_wifi.setSelection(6);
					}
				}

                return true;
            }
        });
        
        // GPS use defaults to on when nothing is stored yet; the listener reads with the same
        // default, so both agree on first use.
        boolean locationUseCurrent = preferences.getBoolean("SETTING_GPS", true);
        ImageView gpsOn = (ImageView) findViewById(R.id.setting_gps_on);
        if( locationUseCurrent ) gpsOn.setImageResource(R.drawable.btn_on);
        else gpsOn.setImageResource(R.drawable.btn_off);
        gpsOn.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event){
                
                if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                	((ImageView)v).setColorFilter(Color.parseColor("#30000000"));
                	
                } else if( event.getAction() == MotionEvent.ACTION_UP ) {
					((ImageView)v).setColorFilter(Color.parseColor("#00000000"));
					
					SharedPreferences.Editor editor = preferences.edit();
					if( preferences.getBoolean("SETTING_GPS", true) ) {
						//해제
						editor.putBoolean("SETTING_GPS", false);
                        editor.commit();
                        
                        gpsOn.setImageResource(R.drawable.btn_off);
                        
                        // After storing false, location updates are restarted with 0 as the second
                        // argument, and with 1 when GPS is switched on; the interval in both cases
                        // is AppConfig2.SERVER_SETTINGS.LOCATION_UPDATE_TIME.
                        MyLocationUpdater.startLocationUpdate(LocationOptionActivity.this, 0, AppConfig2.SERVER_SETTINGS.LOCATION_UPDATE_TIME);
                        
					} else {
						//적용
						LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
						// Switching GPS on is accepted only when the GPS provider is enabled;
						// otherwise the stored value stays false and a dialog offers to open the
						// system location settings, with a Cancel button that does nothing.
						if( locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
				        	editor.putBoolean("SETTING_GPS", true);
                            editor.commit();
                            
                            gpsOn.setImageResource(R.drawable.btn_on);
                            
                            MyLocationUpdater.startLocationUpdate(LocationOptionActivity.this, 1, AppConfig2.SERVER_SETTINGS.LOCATION_UPDATE_TIME);
				        }
				        else {
				        	String message = getString(R.string.SettingsActivity_2);
							AlertDialog.Builder builder = new AlertDialog.Builder(LocationOptionActivity.this);
							builder.setTitle(getString(R.string.Common_Alert))
								.setMessage(message)
								.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
										startActivity(intent);
									}
								})
								.setNegativeButton(getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
				
									}
								})
								.show();
				        }
					}
				}

                return true;
            }
        });
        
        // The sensor option defaults to off and is a plain stored flag that this screen only flips
        // and redraws.
        boolean movingSensorOn = preferences.getBoolean("SETTING_LOCATION_SENSOR", false); 
        final ImageView btn_sensorOnOff = (ImageView) findViewById(R.id.setting_sensor_on);
        if( movingSensorOn ) btn_sensorOnOff.setImageResource(R.drawable.btn_on);
        else btn_sensorOnOff.setImageResource(R.drawable.btn_off);
        btn_sensorOnOff.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event){
                
                if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                	((ImageView)v).setColorFilter(Color.parseColor("#30000000"));
                	
                } else if( event.getAction() == MotionEvent.ACTION_UP ) {
					((ImageView)v).setColorFilter(Color.parseColor("#00000000"));
					
					SharedPreferences.Editor editor = preferences.edit();
					if( preferences.getBoolean("SETTING_LOCATION_SENSOR", false) ) {
						//해제
						editor.putBoolean("SETTING_LOCATION_SENSOR", false);
						editor.commit();
						
						btn_sensorOnOff.setImageResource(R.drawable.btn_off);
					} else {
						//적용
						editor.putBoolean("SETTING_LOCATION_SENSOR", true);
                        editor.commit();
                        
						btn_sensorOnOff.setImageResource(R.drawable.btn_on);
					}
				}

                return true;
            }
        });
        
        // The switch shows on when FamyCommonUtil.getSettingBluetoothOption returns a value above
        // 0; the listener re-queries it on each release instead of using this snapshot.
        int bleGeofenceOnTime = FamyCommonUtil.getSettingBluetoothOption(this);
        final ImageView btn_bluetoothOnOff = (ImageView) findViewById(R.id.setting_bluetooth_on);
        if( bleGeofenceOnTime > 0 ) btn_bluetoothOnOff.setImageResource(R.drawable.btn_on);
        else btn_bluetoothOnOff.setImageResource(R.drawable.btn_off);
        btn_bluetoothOnOff.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event){
                
                if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                	((ImageView)v).setColorFilter(Color.parseColor("#30000000"));
                	
                } else if( event.getAction() == MotionEvent.ACTION_UP ) {
					((ImageView)v).setColorFilter(Color.parseColor("#00000000"));
					
					// Declared final because the dialog's OK callback uses it after onTouch has
					// returned.
					final SharedPreferences.Editor editor = preferences.edit();
					// When the option reads as on, the off branches store 0 under
					// SETTING_BLUETOOTH_TIME; when it reads as off, 10 is stored under the same
					// key and the switch is drawn on.
					if( FamyCommonUtil.getSettingBluetoothOption(LocationOptionActivity.this) > 0 ) {
						//해제
						if( MyLocationService.bleGeofenceOn ) {
							String msg = getString(R.string.famy_string_0238);
							
							AlertDialog.Builder builder = new AlertDialog.Builder(LocationOptionActivity.this);
							builder.setTitle(getString(R.string.Common_Alert))
									.setMessage(msg)
									.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											editor.putInt("SETTING_BLUETOOTH_TIME", 0);
											editor.commit();
											btn_bluetoothOnOff.setImageResource(R.drawable.btn_off);
										}
									}).setNegativeButton(getString(R.string.Common_Cancel),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
												}
											}).show();
						} else {
							// Without that flag set the option is cleared at once, with no dialog.
							editor.putInt("SETTING_BLUETOOTH_TIME", 0);
							editor.commit();
							btn_bluetoothOnOff.setImageResource(R.drawable.btn_off);
						}
						
					} else {
						//적용
						editor.putInt("SETTING_BLUETOOTH_TIME", 10);
						editor.commit();
						btn_bluetoothOnOff.setImageResource(R.drawable.btn_on);
					}
				}

                return true;
            }
        });
		
		// The result is set once here, so the caller receives RESULT_OK with an empty Intent
		// however the screen is closed and whatever was changed.
		Intent data = new Intent();
		setResult(RESULT_OK, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the check from onCreate because the user may be returning from the system
        // location settings opened by the agreement switch, its label or the GPS dialog; onResume
        // also runs right after onCreate, so on first start the image is set twice.
        ImageView agreeOn = (ImageView) findViewById(R.id.setting_location_agree);
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if( locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) ) {
            agreeOn.setImageResource(R.drawable.btn_on);
        }
        else {
            agreeOn.setImageResource(R.drawable.btn_off);
        }
    }
}
