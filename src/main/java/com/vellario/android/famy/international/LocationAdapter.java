/*
 * Renders location list rows as either a numbered entry with in and out times or a page arrow for
 * PAGE_PREV and PAGE_NEXT. Styling depends only on whether the row is selectedPosition and whether
 * the fix is inaccurate. Unlike GpsLocationAdapter it has no user type, state or battery styling
 * and no separator view, and the first row always shows its out time.
 */
package com.vellario.android.famy.international;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

class LocationAdapter extends ArrayAdapter<LocationInfo> {
	Context context;
	int layoutId;
	ArrayList<LocationInfo> items;
	/**
	 * -1 matches no position, so nothing is highlighted until a caller sets it.
	 */
	int selectedPosition = -1;
	final String alertColor = "#FFABAB";
	final String whiteColor = "#FFFFFF";
	final String grayColor = "#ABABAB";
	String currentColor = whiteColor;

	/**
	 * Keeps data as items so getView can read entries by position.
	 */
	public LocationAdapter(Context context, int layoutResourceId, ArrayList<LocationInfo> data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.items = data;
		this.layoutId = layoutResourceId;
	}  

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {

			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(layoutId, null);
		}

		LinearLayout locationListLayout = (LinearLayout) v.findViewById(R.id.btn_location_list);
		ImageView pagePrevButton = (ImageView) v.findViewById(R.id.btn_page_prev);
		ImageView pageNextButton = (ImageView) v.findViewById(R.id.btn_page_next);
		LinearLayout locationDate = (LinearLayout) v.findViewById(R.id.location_date);
		TextView locationInDate = (TextView) v.findViewById(R.id.location_in_date);
		TextView locationOutDate = (TextView) v.findViewById(R.id.location_out_date);
		TextView locationNumber = (TextView) v.findViewById(R.id.location_number);
		
		// Text is set before any visibility change, so a recycled row shows this entry's values.
		locationInDate.setText(FamyCommonUtil.setDateToDisp(context, items.get(position).inDate, 9));
		locationOutDate.setText(FamyCommonUtil.setDateToDisp(context, items.get(position).outDate, 9));

		locationNumber.setText("" + items.get(position).index);
			
		// Position 0 always shows its out time. Later rows hide it when in and out are less than
		// 15 minutes (900000 ms) apart, so a 5-minute stay at position 3 shows only the in time.
		if (position > 0 && Math.abs(items.get(position).outDate - items.get(position).inDate) < 15L * 60L * 1000L)
			locationOutDate.setVisibility(View.GONE);
		else
			locationOutDate.setVisibility(View.VISIBLE);
		
		// Page rows show only their arrow; every other type shows the number and dates.
		if (items.get(position).type.equals("PAGE_PREV")) {
			locationNumber.setVisibility(View.GONE);
			locationDate.setVisibility(View.GONE);
			pageNextButton.setVisibility(View.GONE);
			pagePrevButton.setVisibility(View.VISIBLE);
		}
		else if (items.get(position).type.equals("PAGE_NEXT")) {
			locationNumber.setVisibility(View.GONE);
			locationDate.setVisibility(View.GONE);
			pagePrevButton.setVisibility(View.GONE);
			pageNextButton.setVisibility(View.VISIBLE);
		}
		else {
			locationNumber.setVisibility(View.VISIBLE);
			pagePrevButton.setVisibility(View.GONE);
			pageNextButton.setVisibility(View.GONE);
			locationDate.setVisibility(View.VISIBLE);
		}

		// Selected rows use the _on icons with a white number; selected normal entries get green
		// dates.
		if (selectedPosition == position) {
			// A fix whose update time is more than 15 minutes away from its event time is marked
			// as inaccurate. A logDate of 0 or less never triggers this.
			if (items.get(position).logDate > 0 && Math.abs(items.get(position).logDate - items.get(position).regDate) > 15L * 60L * 1000L) {
				currentColor = alertColor;
				locationNumber.setBackgroundResource(R.drawable.ico_inaccurate_on);
				locationNumber.setTextColor(Color.parseColor("#ffffff"));
				locationInDate.setTextColor(Color.parseColor("#e9573e"));
				locationOutDate.setTextColor(Color.parseColor("#e9573e"));
			}
			else {
				locationNumber.setBackgroundResource(R.drawable.ico_route_on);
				locationNumber.setTextColor(Color.parseColor("#ffffff"));
				locationInDate.setTextColor(Color.parseColor("#33bf98"));
				locationOutDate.setTextColor(Color.parseColor("#33bf98"));
			}
		}
		else {
			if (items.get(position).logDate > 0 && Math.abs(items.get(position).logDate - items.get(position).regDate) > 15L * 60L * 1000L) {
				currentColor = alertColor;
				locationNumber.setBackgroundResource(R.drawable.ico_inaccurate_off);
				locationNumber.setTextColor(Color.parseColor("#787878"));
				locationInDate.setTextColor(Color.parseColor("#dc998e"));
				locationOutDate.setTextColor(Color.parseColor("#dc998e"));
			}
			else {
				locationNumber.setBackgroundResource(R.drawable.ico_route_off);
				locationNumber.setTextColor(Color.parseColor("#787878"));
				locationInDate.setTextColor(Color.parseColor("#787878"));
				locationOutDate.setTextColor(Color.parseColor("#787878"));
			}
		}

		// Set on every bind, so recycled rows are clickable as well.
		locationListLayout.setClickable(true);
		return v;
	} 
}
