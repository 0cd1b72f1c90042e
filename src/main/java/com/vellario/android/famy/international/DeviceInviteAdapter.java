/*
 * Renders one row per BLE device found in a scan: a check icon, a signal gauge derived from the
 * device distance, and the device id with its SOS state. Selection and scan state are not kept in
 * the adapter but in static fields of the hosting screen, which getSelectedIndex, setSelectedIndex
 * and isScanning pick by the context's type. A row tap while no scan runs stores the tapped
 * position there and calls notifyDataSetChanged, so every row redraws its check icon against the
 * new index.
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
 * 비컨추가 Adapter
 */
class DeviceInviteAdapter extends ArrayAdapter<BleDeviceInfo> {
	Context context;
	int layoutId;
	int selectedPosition = -1;
	ArrayList<BleDeviceInfo> devices;
	
	public DeviceInviteAdapter(Context context, int layoutId, ArrayList<BleDeviceInfo> devices) {
		super(context, layoutId, devices);
		this.context = context;
		this.devices = devices;
		this.layoutId = layoutId;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutId, null);
		}

		final ImageView checkImage = (ImageView) convertView.findViewById(R.id.menu_selected); 
	    final LinearLayout listLayout=(LinearLayout)convertView.findViewById(R.id.select_list);
		
		TextView lblListHeader = (TextView) convertView.findViewById(R.id.txt_beacon_sn);
		ProgressBar prog = (ProgressBar) convertView.findViewById(R.id.progressBar);
		
		// While a scan runs, every row shows the off icon, even the stored index.
		if (getSelectedIndex() == position && !isScanning()) {
			checkImage.setImageResource(R.drawable.check_btn_on);
        } else {
            checkImage.setImageResource(R.drawable.check_btn_off);
        }

		prog.setVisibility(View.VISIBLE);
	    // The distance is mapped onto the 0 to 100 progress range.
	    prog.setProgress(BeaconManager.getBleGagePerRange(devices.get(position).distance, 100));

		String sos = "OFF";

		// Only a firstBit of exactly 1 reads as ON; any other value stays OFF.
		if(devices.get(position).firstBit == 1) {
			sos = "ON";
		} 

		// For example, id "A1" with firstBit 1 shows "A1 (SOS:ON)".
		lblListHeader.setText(devices.get(position).id+ " (SOS:" + sos +")");

		listLayout.setClickable(true);
		listLayout.setOnClickListener(new View.OnClickListener()  {
			@Override
			public void onClick(View v) {
				if (!isScanning()) {
                    // This icon lasts only until the redraw below, where getView gives the
                    // selected row check_btn_on.
                    checkImage.setImageResource(R.drawable.btn_select_check);
                	setSelectedIndex(position);
                	notifyDataSetChanged();
                }
			}
		});

		return convertView;
	}

	// The selection and scan state are the statics of the screen that hosts this adapter.
	private int getSelectedIndex() {
		// Checked in this order, so any context that is neither of the first two screens reads
		// GperDeviceInvite's fields.
		if (context instanceof BleDeviceFirmware) return BleDeviceFirmware.selectedIndex;
		if (context instanceof BleDeviceInvite) return BleDeviceInvite.selectedIndex;
		return GperDeviceInvite.selectedIndex;
	}

	private void setSelectedIndex(int position) {
		if (context instanceof BleDeviceFirmware) BleDeviceFirmware.selectedIndex = position;
		else if (context instanceof BleDeviceInvite) BleDeviceInvite.selectedIndex = position;
		else GperDeviceInvite.selectedIndex = position;
	}

	private boolean isScanning() {
		if (context instanceof BleDeviceFirmware) return BleDeviceFirmware.scanning;
		if (context instanceof BleDeviceInvite) return BleDeviceInvite.scanning;
		return GperDeviceInvite.scanning;
	}
}
