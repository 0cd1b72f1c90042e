package com.vellario.android.famy.international;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 비콘 모니터 Adapter: one row per registered BLE device of the group, with its name, whether it
 * is in range now and its signal gauge.
 */
class LoadFamilyTask extends ArrayAdapter<BleDeviceInfo> {
	/**
	 * The row layout must contain menu_selected, txt_beacon_sn and progressBar.
	 */
	int layoutId;

	public LoadFamilyTask(Context context, int layoutId, ArrayList<BleDeviceInfo> devices) {
		super(context, layoutId, devices);
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows come back as convertView and only have their contents replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
		}

		BleDeviceInfo device = getItem(position);
		ImageView inRangeImage = (ImageView) convertView.findViewById(R.id.menu_selected);
		TextView nameText = (TextView) convertView.findViewById(R.id.txt_beacon_sn);
		ProgressBar gauge = (ProgressBar) convertView.findViewById(R.id.progressBar);

		// A device counts as in range after more than one sighting; the monitor resets the count
		// when it is not seen for 5 seconds.
		boolean inRange = device.count > 1;
		inRangeImage.setImageResource(inRange ? R.drawable.check_btn_on : R.drawable.check_btn_off);
		nameText.setText(device.name + " (" + device.id + ")");

		gauge.setIndeterminate(false);
		gauge.setMax(100);
		// The gauge runs 0..100 from the device distance. A device not in range shows an empty
		// gauge.
		gauge.setProgress(inRange ? BeaconManager.getBleGagePerRange(device.distance, 100) : 0);

		return convertView;
	}
}
