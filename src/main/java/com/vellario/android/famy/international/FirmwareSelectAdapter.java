/*
 * Renders one row per BLE device for choosing a firmware update target: a check icon, a distance
 * gauge and the id with its SOS state. Selection and scan state live in the static fields
 * FirmUpActivity.selectedIndex and FirmUpActivity.scanning. A tap while not scanning stores the
 * row's position there and redraws through FirmUpActivity.adapter.
 */
package com.vellario.android.famy.international;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 펌웨어 업데이트 Adapter
 */
class FirmwareSelectAdapter extends ArrayAdapter<BleDeviceInfo> {
	Context context;
	int layoutId;
	int selectedPosition = -1;
	ArrayList<BleDeviceInfo> devices;
	
	public FirmwareSelectAdapter(Context context, int layoutId, ArrayList<BleDeviceInfo> devices) {
		super(context, layoutId, devices);
		this.context = context;
		this.devices = devices;
		this.layoutId = layoutId;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutId, null);
		}

		// The position parameter is not final, so it is copied here for the click listener to
		// capture.
		final int selectedIndex = position;
		final ImageView checkImage = (ImageView) convertView.findViewById(R.id.menu_selected); 
	    final LinearLayout listLayout=(LinearLayout)convertView.findViewById(R.id.select_list);
		
		TextView lblListHeader = (TextView) convertView.findViewById(R.id.txt_beacon_sn);
		ProgressBar prog = (ProgressBar) convertView.findViewById(R.id.progressBar);
		
		// During a scan no row shows the on icon.
		if (FirmUpActivity.selectedIndex == position && !FirmUpActivity.scanning) {
			checkImage.setImageResource(R.drawable.check_btn_on);
        } else {
            checkImage.setImageResource(R.drawable.check_btn_off);
        }

		prog.setVisibility(View.VISIBLE);
	    // The gauge uses a 0 to 100 range, as in the invite list.
	    prog.setProgress(BeaconManager.getBleGagePerRange(devices.get(position).distance, 100));

		String sos = "OFF";

		if(devices.get(position).firstBit == 1) {
			sos = "ON";
		} 

		lblListHeader.setText(devices.get(position).id+ " (SOS:" + sos +")");

		listLayout.setClickable(true);
		listLayout.setOnClickListener(new View.OnClickListener()  {
			@Override
			public void onClick(View v) {
				if (!FirmUpActivity.scanning) {
	                 checkImage.setImageResource(R.drawable.btn_select_check);
	                 
	                 FirmUpActivity.selectedIndex = selectedIndex;
	                 // Redraws the adapter held in the static field, so this list refreshes only
	                 // if that field refers to this adapter.
	                 FirmUpActivity.adapter.notifyDataSetChanged();
	                }
			}
		});

		return convertView;
	}

}
