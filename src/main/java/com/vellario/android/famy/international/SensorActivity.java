/*
 * Logs shake events from the accelerometer into a list that stays scrolled to the newest entry. A
 * reading is used only when more than 100 ms have passed since the last used one. A "speed" is
 * derived from the change in the sum of the three axes since that reading, and speeds above 100
 * add a numbered entry. The listener is registered in onStart and removed in onStop, so nothing is
 * recorded while the screen is hidden.
 */
package com.vellario.android.famy.international;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class SensorActivity extends Activity implements SensorEventListener {

	private SensorManager sensorManager;
	private Sensor accelerometer;
	
	private float valueX, valueY, valueZ, speed;
	private float lastX, lastY, lastZ;
	/**
	 * Starts at 0, so the first gap is roughly the whole epoch time in milliseconds. That makes
	 * the speed tiny, and the first reading only sets lastX to lastZ.
	 */
	private long lastTime;
	
	static ListView eventList;
	ArrayAdapter<String> adapter;
	ArrayList<String> events;
	int eventCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FamyCommonUtil.setStrictMode();
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sensor);
		
		eventList = (ListView)findViewById(R.id.sensor_event_list);
		events = new ArrayList<String>();
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		
		eventList.setAdapter(adapter);
		// Together with transcript mode this keeps new entries at the bottom and in view.
		eventList.setStackFromBottom(true);
		eventList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
	     
		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			long currentTime = System.currentTimeMillis();
			long gabOfTime = (currentTime - lastTime);
			if(gabOfTime > 100) {
				lastTime = currentTime;
				
				valueX = event.values[0];
				valueY = event.values[1];
				valueZ = event.values[2];
				
				// Example: a 200 ms gap with axis sums of 9.8 before and 12.8 now gives 3.0 / 200
				// * 10000 = 150, which is logged. Opposite changes on two axes cancel out in the
				// sum.
				speed = Math.abs(valueX + valueY + valueZ - lastX - lastY - lastZ) / gabOfTime * 10000;
				if(speed > 100) {
					eventCount++;
					adapter.add("[" + eventCount + "] 흔들림 감지\n - speed : " + speed + "\n - value : " + valueX + "/" + valueY + "/" + valueZ + "\n - last value : " + lastX + "/" + lastY + "/" + lastZ);
					adapter.notifyDataSetChanged();
					eventList.scrollBy(0, 1);
					eventList.scrollBy(0, -1);
				}
				
				// The previous values are updated for every reading that passes the time check,
				// whether it was logged or not.
				lastX = event.values[0];
				lastY = event.values[1];
				lastZ = event.values[2];
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	
	@Override
	public void onStart() {
		super.onStart();
		if(accelerometer != null) {
			// Skipped when the device has no accelerometer. SENSOR_DELAY_GAME delivers readings
			// more often than every 100 ms, so the time check drops most of them.
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(sensorManager != null) {
			// Removes this listener from every sensor it was registered for.
			sensorManager.unregisterListener(this);
		}
	}

}
