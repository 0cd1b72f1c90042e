/*
 * Shows Wi-Fi scan results as list rows. Each row has one line of text built from the network's
 * fields and a progress bar driven by its level. Recycled rows are reused and rebound on every
 * call.
 */
package com.vellario.android.famy.international;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

class WifiScanAdapter extends ArrayAdapter<ScanResultItem> {

	Context context;
	int layoutResId;
	ArrayList<ScanResultItem> items;

	public WifiScanAdapter(Context context, int layoutResourceId, ArrayList<ScanResultItem> items) {
		super(context, layoutResourceId, items);
		this.context = context;
		this.items = items;
		this.layoutResId = layoutResourceId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(layoutResId, null);
		}

		TextView info_text = (TextView) view.findViewById(R.id.txt_wifi_info);
		// Example: ssid Home, bssid aa, frequency 2412 and level 3 render as Home(aa/2412/3).
		info_text.setText(items.get(position).ssid + "(" + items.get(position).bssid + "/" + items.get(position).frequency + "/" + items.get(position).level + ")");
		
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		// The bar gets level plus one, so level 0 still shows one step; ProgressBar clamps values
		// outside its range.
		progressBar.setProgress(items.get(position).level + 1);
		
		return view;
	}
}
