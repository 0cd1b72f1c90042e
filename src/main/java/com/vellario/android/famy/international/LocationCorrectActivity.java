/*
 * Lets the user confirm their current position and saves it against the strongest nearby Wi-Fi
 * access points. onCreate only waits for the map, and onMapReady then sets everything up: a
 * GoogleApiClient whose connection starts fused location updates and a GPS satellite counter, a
 * broadcast receiver that refills the Wi-Fi list sorted by signal, and a LocationScanTask that
 * wakes every three seconds to judge the shown fix as fresh, stale or timed out. A fix is drawn
 * only while more than three satellites are used in the fix, and it is kept in the static
 * lastLocation. The correct button writes that fix for up to three leading BSSIDs into shared
 * preferences and passes it to MyLocationService.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

@SuppressLint( { "ClickableViewAccessibility", "NewApi"} )
public class LocationCorrectActivity extends android.support.v4.app.FragmentActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		com.google.android.gms.maps.OnMapReadyCallback {
	
	static String tag = "MAIN";
	
	// Built and connected in onMapReady. onConnected starts the updates, and onDestroy removes
	// them only while it is still connected.
	static GoogleApiClient apiClient;
		
	// Wraps the GoogleMap from onMapReady. Every MapDispatcher call here passes it together with
	// the "GOOGLE" key.
	static MapHolder mapHolder;

	static Activity activity = null;
	
	WifiManager wifiManager;
	
	LocationManager locationManager;
	
	LocationScanTask scanTask;
	
	long lastScanTime = 0;
		
	// Static, so one value is shared by every instance of the activity. showLocation sets it,
	// handleScanResult nulls it once it is older than five seconds, and the correct button saves
	// it only while it is non-null.
	static Location lastLocation = null;
	
	// Written by the GPS status listener in startLocationUpdates and read by locationListener as a
	// gate on accepting fixes.
	int gpsSatelliteCount = 0; //위성 개수 - 임시
		
	//구글 플레이 서비스 위치 자동획득
	com.google.android.gms.location.LocationListener locationListener = new com.google.android.gms.location.LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// A fix is taken only when more than three satellites are used in the fix, so with 3
			// satellites the update is dropped and with 4 it is drawn and published.
			if( location != null && gpsSatelliteCount > 3) {
				LinearLayout progress_location = (LinearLayout)findViewById(R.id.progress_location);
				LinearLayout correct_location = (LinearLayout)findViewById(R.id.layout_correct);				
				progress_location.setVisibility(View.GONE); //로딩아이콘 숨기기
				correct_location.setVisibility(View.VISIBLE); //최종위치 보이기
				
				showLocation(location);
				MyLocationService.setMyLocation(LocationCorrectActivity.this, location, true);
			}
		}
	};
	
	// AsyncTask instances can execute only once, so each run that wants another cycle creates and
	// executes a new instance. This gives a loop roughly every three seconds until the timeout
	// dialog stops it or onDestroy cancels it.
	private class LocationScanTask extends AsyncTask<Void, Void, String[]> {
		
		/**
		 * Runs on the background thread and only sleeps. cancel(true) from onDestroy interrupts
		 * the sleep, and the exception is swallowed. It always returns null.
		 */
		protected String[] pauseBeforeScan(Void... arg0) {			
			try {
				Thread.sleep( 3 * 1000 ); //3초간 잠시 대기후 WIFI 스캔 시작
			} catch( InterruptedException e ) {
				//로그 기록 없음!!!
			}
			
			return null;
		}

		protected void handleScanResult(String[] result) {
			
			LinearLayout progress_location = (LinearLayout)findViewById(R.id.progress_location);
			LinearLayout correct_location = (LinearLayout)findViewById(R.id.layout_correct);
			
			Date nowDate = new Date();
			// Timeout branch: 180000 ms have passed since lastScanTime and there is either no fix
			// or no Wi-Fi result. No new task is started, so the loop ends, and OK closes the
			// activity. For example, with a fix but an empty list 200 s after the last drawn fix,
			// this branch runs.
			if( (nowDate.getTime() - lastScanTime) > 3 * 60 * 1000 &&
				( LocationCorrectActivity.lastLocation == null || wifiAdapter.getCount() == 0 ) ) {
				new AlertDialog.Builder(LocationCorrectActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0324))
					.setNegativeButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() { 			    	
					    public void onClick(DialogInterface dialog, int whichButton) {
					    	finish();
					    } 
					})	
					.show();	
			} 
			else if( LocationCorrectActivity.lastLocation != null && (nowDate.getTime() - LocationCorrectActivity.lastLocation.getTime()) <= 5 * 1000 ) {
				wifiManager.startScan();  //WIFI 스캔 시작
				scanTask = new LocationScanTask();
				scanTask.execute();
			}
			else {
				// Stale branch, which is also the first cycle after onMapReady while no fix
				// exists: the map is cleared and the spinner shown, then scanning and the loop
				// continue.
				bp_clear();
				progress_location.setVisibility(View.VISIBLE); //로딩아이콘 보이기
				correct_location.setVisibility(View.GONE); //최종위치 숨기기
				
				// Clearing the stale fix keeps the correct button from saving it, since the button
				// requires a non-null lastLocation.
				LocationCorrectActivity.lastLocation = null;
				wifiManager.startScan();  //WIFI 스캔 시작
				scanTask = new LocationScanTask();
				scanTask.execute();				
			}			
		}

		private void bp_clear() {
			MapDispatcher.setMapClear(LocationCorrectActivity.this, "GOOGLE", mapHolder);
		}
		
		@Override
		protected String[] doInBackground(Void... arg0) {
			return pauseBeforeScan(arg0);
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			handleScanResult(result);
		}
		
	}
	
	// Each scan broadcast rebuilds the whole list from getScanResults(), so entries from earlier
	// scans are replaced, not merged.
	private final BroadcastReceiver scanResultReceiver = new BroadcastReceiver() {		
		public void onReceive(Context c, Intent intent) {
			if( intent.getAction().equals( WifiManager.SCAN_RESULTS_AVAILABLE_ACTION ) ) {
				ArrayList<ScanResultItem> scanItemArray = new ArrayList<ScanResultItem>();
				 
				for( ScanResult r : wifiManager.getScanResults() )
				{
					ScanResultItem s = new ScanResultItem();
					s.ssid = r.SSID;
					s.bssid = r.BSSID;
					s.level = r.level;
					// Maps the raw RSSI to a bucket from 0 to 99, which is the value used for
					// sorting.
					s.signalLevel = WifiManager.calculateSignalLevel( r.level, 100 );
					scanItemArray.add( s );
				}
		        
				// Strongest first, so the first three adapter items that the correct button reads
				// are the three strongest access points.
				Collections.sort( scanItemArray, signalComparator );
				
				wifiAdapter.clear();
				for (int i = 0; i < scanItemArray.size(); i++) {		            
					wifiAdapter.add(scanItemArray.get(i));	            
		        }
			}
		}		
	};
	
	// Orders by signalLevel, highest first. For 80 against 55 it returns -1, so 80 comes first,
	// and equal levels return 0.
	private static final Comparator<ScanResultItem> signalComparator = new Comparator<ScanResultItem>() {
	   public int compare( ScanResultItem lhs, ScanResultItem rhs ) { 
		   	return (lhs.signalLevel == rhs.signalLevel) ? 0 : (
		   			(lhs.signalLevel > rhs.signalLevel) ? -1 : 1);
	   }
	};
		
	static ListView wifiListView;
	
	static WifiScanAdapter wifiAdapter;
	
	// Always replaces lastLocation, but draws only when both coordinates are non-zero. The draw
	// clears the map, zooms to 17, and adds an accuracy circle and the user's marker titled with
	// name and version.
	private void showLocation(Location _location) {
		
		lastLocation = _location;	
        
		// A latitude or longitude of exactly 0 skips drawing and leaves lastScanTime unchanged, so
		// the timeout window keeps running.
		if( lastLocation.getLatitude() == 0 || lastLocation.getLongitude() == 0 ) {
			
			
		} else {
			MapDispatcher.setMapClear(LocationCorrectActivity.this, "GOOGLE", mapHolder);
	
			LatLng ll = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
			MapDispatcher.animateCamera("GOOGLE", mapHolder, ll, 17f);
	        
	        String title = UserSession.getMyInfo(this).Name + "(V" + UserSession.getMyInfo(this).Version + ")";
	        
	        MapDispatcher.addCircle("GOOGLE", mapHolder, ll, lastLocation.getAccuracy());
	        MapDispatcher.addMarker(LocationCorrectActivity.this, "GOOGLE", mapHolder, 
	        				lastLocation.getLatitude(), lastLocation.getLongitude(), 
	        				UserSession.getMyInfo(this).ImgMarker, title, "", 
	        				false, false, false, false,
	        				UserSession.getMyInfo(this).MarkerIndex, UserSession.getMyInfo(this).Type );
	        
	        // Each drawn fix restarts the three-minute window checked in handleScanResult.
	        lastScanTime = new Date().getTime();  
		}
		     	
	}
		
	// Called from onConnected, so the apiClient passed below is already connected.
	private void startLocationUpdates() {
		
		gpsSatelliteCount = 0;
		((TextView)findViewById(R.id.text_gps_count)).setText("\uc704\uc131\uac2f\uc218 : " + gpsSatelliteCount + "\uac1c");
		
		GpsStatus.Listener gpsListener = new GpsStatus.Listener() {
		      
		   public void onGpsStatusChanged(int event) {
			   switch (event) {
			   	case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			   		gpsSatelliteCount = 0;
			   		// Recounts from zero on each satellite status event, counting only satellites
			   		// with usedInFix(), and shows the count in the text view.
			   		GpsStatus status = locationManager.getGpsStatus( null );
			        Iterable<GpsSatellite> satellite = status.getSatellites();
			        java.util.Iterator<GpsSatellite> satellites = satellite.iterator();
			        
			        while( satellites.hasNext() ) {			        	
			        	GpsSatellite s = satellites.next();
			        	if( s.usedInFix() ) {
			        		gpsSatelliteCount++;
			        	}
			        }
			        ((TextView)findViewById(R.id.text_gps_count)).setText("\uc704\uc131\uac2f\uc218 : " + gpsSatelliteCount + "\uac1c");			        
			   }
		   }
		 };
		 locationManager.addGpsStatusListener(gpsListener);
		 		 
		 // Asks for a high-accuracy fix every 5000 ms, with no minimum distance, so updates come
		 // even when the device is still. The request expires after 3600000 ms, which is one hour.
		 LocationRequest locationRequest = LocationRequest.create();
		 locationRequest.setInterval(5000);
		 locationRequest.setFastestInterval(5000);
		 locationRequest.setSmallestDisplacement(0);
		 locationRequest.setExpirationDuration(3600000);		 
		 locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);				 
		 
		 com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationListener);
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		startLocationUpdates();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
	}
	
	@Override
	public void onConnectionSuspended(int arg0) {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FamyCommonUtil.setStrictMode();
		
		Window w = this.getWindow();
		// requestFeature must be called before setContentView or Android throws, so the order of
		// these lines matters.
		w.requestFeature(Window.FEATURE_NO_TITLE);
		w.addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );		
		setContentView(R.layout.location_correct);

		//구글맵이 준비되면 onMapReady 콜백함수 호출
		MapFragment frag = (MapFragment) getFragmentManager().findFragmentById( R.id.map );
		// All remaining setup waits for onMapReady, so nothing below depends on the map existing
		// yet.
		frag.getMapAsync( LocationCorrectActivity.this );
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// cancel(true) interrupts the sleeping background thread, so onPostExecute does not run
		// and no further task is scheduled.
		if( scanTask != null )
			scanTask.cancel( true );
		// The receiver is registered in onMapReady, so it is unregistered only when that setup
		// ran before the activity was destroyed.
		if( wifiManager != null )
			unregisterReceiver( scanResultReceiver );
						
		// Updates are removed only while the client is connected.
		if( apiClient != null && apiClient.isConnected() )
			com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);
		
	}
	
	@Override
	public void onMapReady( com.google.android.gms.maps.GoogleMap googleMap ) {
			
		mapHolder = new MapHolder();
		mapHolder.GOOGLE_MAP = googleMap;
		
		MapDispatcher.initMap( this, "GOOGLE", mapHolder, 2 );
		
		activity = this;
		
		// The login process is started only when the session is not yet verified.
		if( UserSession.getIsVerify(this) == false )
			UserSession.LoginProcess( this, false );
		
		// GPS 이용 가능 여부 체크
    	locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );    	
		// The dialog does not block, so setup below continues while it is shown. OK opens the
		// location settings screen, and Cancel closes the activity.
		if( locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == false ) {//GPS 끄기, 켜기
			String message;
         	// On API 19 and up one message is shown, and on older versions another.
         	if (Build.VERSION.SDK_INT >= 19) { // Android OS 버전 4.4 KitKat
         		message = getString(R.string.famy_string_0323);
         	}else
         		message = getString(R.string.famy_string_0326);
         	new AlertDialog.Builder( LocationCorrectActivity.this )
	         	.setTitle(getString(R.string.Common_Alert))
				.setMessage(message)
				.setPositiveButton(getString(R.string.Common_OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
								 Intent goGpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                 startActivity(goGpsIntent);
							}
						}).
				setNegativeButton(getString(R.string.Common_Cancel), 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
						     	finish();
							}
				}).show();
			
		}
		
		LinearLayout wifiListLayout = (LinearLayout)findViewById(R.id.layout_wifi_list);
		TextView gpsCountLayout = (TextView)findViewById(R.id.text_gps_count);
		// The list and the satellite count stay hidden, but they are still filled, and the correct
		// button reads the adapter.
		wifiListLayout.setVisibility(View.GONE);
		gpsCountLayout.setVisibility(View.GONE);
		
		wifiListView = (ListView) findViewById( R.id.wifi_list );
		
		ArrayList<ScanResultItem> scanItemArray = new ArrayList<ScanResultItem>();
	    wifiAdapter = new WifiScanAdapter( this, R.layout.wifi_list, scanItemArray );	        
	    wifiListView.setAdapter( wifiAdapter );
		
        IntentFilter intentFilter = new IntentFilter( WifiManager.SCAN_RESULTS_AVAILABLE_ACTION );
        // The receiver reads wifiManager, which is assigned just below. Dynamically registered
        // receivers run on the main thread, so a broadcast cannot arrive before this method
        // returns.
        registerReceiver( scanResultReceiver, intentFilter );

        wifiManager = (WifiManager) getApplicationContext().getSystemService( Context.WIFI_SERVICE );
        
        // Wi-Fi is turned on if it is off, so that the scans started by the task can return
        // results.
        if( wifiManager.isWifiEnabled() == false )
        	wifiManager.setWifiEnabled( true );
        
        // Starts the first three-minute window before any fix exists.
        lastScanTime = new Date().getTime();
        
        apiClient = new GoogleApiClient.Builder(this).addApi(com.google.android.gms.location.LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
	    apiClient.connect();
        
		scanTask = new LocationScanTask();
		// The first cycle only sleeps. The first startScan comes from handleScanResult after about
		// three seconds.
		scanTask.execute();
				
		LinearLayout btnClose = (LinearLayout)findViewById(R.id.btn_close);
		btnClose.setClickable(true);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		TextView btnCorrect = (TextView)findViewById(R.id.text_correct);
		btnCorrect.setClickable(true);
		btnCorrect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saving needs both a fix and at least one scanned access point. Otherwise the
				// same alert as the timeout is shown, but OK only dismisses it.
				if( LocationCorrectActivity.lastLocation != null && wifiAdapter.getCount() != 0 ) {
					
					SharedPreferences mypref = getSharedPreferences( "mypref", 0 );
		        	SharedPreferences.Editor ed = mypref.edit();
		        	
		         	// The stored map is keyed by BSSID. An empty or missing value is read through
		         	// FamyCommonUtil.stringToMap.
		         	String string = mypref.getString("LOCATION_MATCH_LIST", "");
		        	// Records are keyed by BSSID, so a rescan of the same access point updates its
		        	// record and adds no duplicate.
		        	HashMap<String, GeoRecord> DATA = FamyCommonUtil.stringToMap(string);
		        	
		        	// One stamp, the current epoch milliseconds plus a fixed offset, is shared by
		        	// every record written in this save.
		        	long now = new Date().getTime() + 889032704L;
		        		        	
		        	// At most three entries are used. With two scanned access points only two
		        	// records are written.
		        	for( int i = 0; (i < wifiAdapter.getCount()) && (i < 3); i++ ) {
		        		if( DATA.get( wifiAdapter.getItem(i).bssid ) == null ) {
		        			GeoRecord data = new GeoRecord();
		        			data.label = wifiAdapter.getItem( i ).bssid;
		        			data.latitude = LocationCorrectActivity.lastLocation.getLatitude();
		        			data.longitude = LocationCorrectActivity.lastLocation.getLongitude();
		        			// The altitude field holds the fix accuracy in meters, the same value
		        			// used as the circle radius.
		        			data.altitude = LocationCorrectActivity.lastLocation.getAccuracy(); //가공됨
		        			data.timestamp = now;
		        			DATA.put( data.label, data );        			
		        		} else {
		        			DATA.get( wifiAdapter.getItem( i ).bssid ).latitude = LocationCorrectActivity.lastLocation.getLatitude();
		        			DATA.get( wifiAdapter.getItem( i ).bssid ).longitude = LocationCorrectActivity.lastLocation.getLongitude();
		        			DATA.get( wifiAdapter.getItem( i ).bssid ).altitude = LocationCorrectActivity.lastLocation.getAccuracy();
		        			DATA.get( wifiAdapter.getItem( i ).bssid ).timestamp = now;
		        		}
		        	}
		        	
		        	// commit writes synchronously, so the map is stored before finish runs.
		        	ed.putString( "LOCATION_MATCH_LIST", FamyCommonUtil.mapToString( DATA ) );
		        	ed.commit();

		        	MyLocationService.setMyLocation( LocationCorrectActivity.this, LocationCorrectActivity.lastLocation, true );
		        	
		        	FamyCommonUtil.setToastMessage(LocationCorrectActivity.this, getString(R.string.famy_string_0325));
					finish();
				} else {
					new AlertDialog.Builder( LocationCorrectActivity.this )
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(getString(R.string.famy_string_0324))
						.setNegativeButton(getString(R.string.Common_OK),
							new DialogInterface.OnClickListener() {			    	
							      public void onClick(DialogInterface dialog, int whichButton) {
							      } 
						})
						.show();
				}
			}
		});
		
	}

}
