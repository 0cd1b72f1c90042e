/*
 * Renders one row per LocationInfo: either a numbered entry with in and out times, or a previous
 * or next page arrow when type is PAGE_PREV or PAGE_NEXT. getView picks icons and colors from
 * three inputs: whether the row is selectedPosition, whether userType is "GPER", and the entry's
 * state, battery and the gap between logDate and regDate. For "GPER" the SOS, ON and OFF states
 * are checked first, then inaccuracy, then low battery; other user types only tell inaccurate
 * entries from normal ones. Rows are recycled through convertView, so a property that a branch
 * leaves unset keeps its value from the row's earlier use.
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

class GpsLocationAdapter extends ArrayAdapter<LocationInfo> {
	Context context;
	int layoutId;
	ArrayList<LocationInfo> items;
	/**
	 * -1 matches no position, so no row is drawn as selected until this is changed.
	 */
	int selectedPosition = -1;
	/**
	 * Stored in currentColor when an entry is drawn as inaccurate.
	 */
	final String alertColor = "#FFABAB";
	final String whiteColor = "#FFFFFF";
	final String grayColor = "#ABABAB";
	String currentColor = whiteColor;
	/**
	 * Compared with "GPER" to enable the state and battery styling; the constructor overwrites
	 * this default.
	 */
	String userType = "USER";

	/**
	 * Keeps data as items so getView can read entries by position.
	 */
	public GpsLocationAdapter(Context context, int layoutResourceId, ArrayList<LocationInfo> data, String userType) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.items = data;
		this.layoutId = layoutResourceId;
		this.userType = userType;
	}  

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; a new one is inflated from layoutId without a parent.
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
		TextView locationDateSeperator = (TextView) v.findViewById(R.id.location_date_seperator);
		TextView locationNumber = (TextView) v.findViewById(R.id.location_number);
		TextView locationType = (TextView) v.findViewById(R.id.location_type);
		
		// Dates and the number are set before any branch runs, so a recycled row starts from this
		// entry's values before they are hidden or overwritten.
		locationInDate.setText(FamyCommonUtil.setDateToDisp(context, items.get(position).inDate, 9));
		locationOutDate.setText(FamyCommonUtil.setDateToDisp(context, items.get(position).outDate, 9));
		locationNumber.setText("" + items.get(position).index);
			
		// Out time and separator are hidden when in and out are less than 15 minutes (900000 ms)
		// apart in either order. For example, 10:00 and 10:10 differ by 600000 ms, so only the in
		// time shows.
		if (Math.abs(items.get(position).outDate - items.get(position).inDate) < 15L * 60L * 1000L) {
			locationOutDate.setVisibility(View.GONE);
			locationDateSeperator.setVisibility(View.GONE);
		}
		else {
			locationOutDate.setVisibility(View.VISIBLE);
			locationDateSeperator.setVisibility(View.VISIBLE);
		}
		
		// Page rows show only their arrow button; every other type shows the number and dates.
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

		// Selected rows use the _1 and _on drawables with stronger colors; unselected rows use the
		// _0 and _off drawables.
		if (selectedPosition == position) {
			// State markers are checked before everything else, so an SOS entry with low battery
			// still shows as SOS.
			if (userType.equals("GPER")) {
				if (items.get(position).state.equals("SOS")) {
					locationNumber.setBackgroundResource(R.drawable.sos_1);
					// Event markers clear the count text and show regDate in place of inDate.
					// Recycled rows get both restored by the setText calls at the top.
					locationNumber.setText("");
					locationType.setVisibility(View.VISIBLE);
					locationType.setTextColor(Color.parseColor("#ff0000"));
					locationType.setText("SOS");
					locationInDate.setTextColor(Color.parseColor("#ff0000"));
					locationInDate.setText(FamyCommonUtil.setDateToDisp(context, items.get(position).regDate, 9));
					locationOutDate.setVisibility(View.GONE);
					locationDateSeperator.setVisibility(View.GONE);
				}
				else if (items.get(position).state.equals("ON")) {
					locationNumber.setBackgroundResource(R.drawable.on_1);
					locationNumber.setText("");
					locationType.setVisibility(View.VISIBLE);
					locationType.setTextColor(Color.parseColor("#34cdcf"));
					locationType.setText("ON");
					locationInDate.setTextColor(Color.parseColor("#34cdcf"));
					locationInDate.setText(FamyCommonUtil.setDateToDisp(context, items.get(position).regDate, 9));
					locationOutDate.setVisibility(View.GONE);
					locationDateSeperator.setVisibility(View.GONE);
				}
				else if (items.get(position).state.equals("OFF")) {
					locationNumber.setBackgroundResource(R.drawable.off_1);
					locationNumber.setText("");
					locationType.setVisibility(View.VISIBLE);
					locationType.setTextColor(Color.parseColor("#ff0000"));
					locationType.setText("OFF");
					locationInDate.setTextColor(Color.parseColor("#ff0000"));
					locationInDate.setText(FamyCommonUtil.setDateToDisp(context, items.get(position).regDate, 9));
					locationOutDate.setVisibility(View.GONE);
					locationDateSeperator.setVisibility(View.GONE);
				}
				else if (items.get(position).logDate > 0 && Math.abs(items.get(position).logDate - items.get(position).regDate) > 15L * 60L * 1000L) {
					currentColor = alertColor;
					locationType.setVisibility(View.GONE);
					locationNumber.setBackgroundResource(R.drawable.ico_inaccurate_on);
					locationNumber.setTextColor(Color.parseColor("#ffffff"));
					locationInDate.setTextColor(Color.parseColor("#e9573e"));
					locationOutDate.setTextColor(Color.parseColor("#e9573e"));
					locationDateSeperator.setTextColor(Color.parseColor("#e9573e"));
				}
				else if (items.get(position).battery < 15 && items.get(position).battery != 0) {
					if (items.get(position).battery < 15 && items.get(position).battery > 0) {
						locationType.setVisibility(View.GONE);
						locationNumber.setBackgroundResource(R.drawable.low_1);
						locationNumber.setTextColor(Color.parseColor("#ffffff"));
						locationInDate.setTextColor(Color.parseColor("#ffbf0d"));
						locationOutDate.setTextColor(Color.parseColor("#ffbf0d"));
						locationDateSeperator.setTextColor(Color.parseColor("#ffbf0d"));
					}
				}
				else {
					locationType.setVisibility(View.GONE);
					locationNumber.setBackgroundResource(R.drawable.ico_route_on);
					locationNumber.setTextColor(Color.parseColor("#ffffff"));
					locationInDate.setTextColor(Color.parseColor("#787878"));
					locationOutDate.setTextColor(Color.parseColor("#787878"));
					locationDateSeperator.setTextColor(Color.parseColor("#787878"));
				}
			}
			else { 
				if (items.get(position).logDate > 0 && Math.abs(items.get(position).logDate - items.get(position).regDate) > 15L * 60L * 1000L) {
					currentColor = alertColor;
					locationType.setVisibility(View.GONE);
					locationNumber.setBackgroundResource(R.drawable.ico_inaccurate_on);
					locationNumber.setTextColor(Color.parseColor("#ffffff"));
					locationInDate.setTextColor(Color.parseColor("#e9573e"));
					locationOutDate.setTextColor(Color.parseColor("#e9573e"));
					locationDateSeperator.setTextColor(Color.parseColor("#e9573e"));
				}
				else {
					locationType.setVisibility(View.GONE);
					locationNumber.setBackgroundResource(R.drawable.ico_route_on);
					locationNumber.setTextColor(Color.parseColor("#ffffff"));
					locationInDate.setTextColor(Color.parseColor("#787878"));
					locationOutDate.setTextColor(Color.parseColor("#787878"));
					locationDateSeperator.setTextColor(Color.parseColor("#787878"));
				}
			}
		}
		else {
			// The same order of checks as the selected branch, with the unselected drawables and
			// text colors.
			if (userType.equals("GPER")) {
				if (items.get(position).state.equals("SOS")) {
					locationNumber.setBackgroundResource(R.drawable.sos_0);
					locationNumber.setText("");
					locationType.setVisibility(View.VISIBLE);
					locationType.setTextColor(Color.parseColor("#ff0000"));
					locationType.setText("SOS");
					locationInDate.setTextColor(Color.parseColor("#ff0000"));
					locationInDate.setText(FamyCommonUtil.setDateToDisp(context, items.get(position).regDate, 9));
					locationOutDate.setVisibility(View.GONE);
					locationDateSeperator.setVisibility(View.GONE);
				}
				else if (items.get(position).state.equals("ON")) {
					locationNumber.setBackgroundResource(R.drawable.on_0);
					locationNumber.setText("");
					locationType.setVisibility(View.VISIBLE);
					locationType.setTextColor(Color.parseColor("#34cdcf"));
					locationType.setText("ON");
					locationInDate.setTextColor(Color.parseColor("#34cdcf"));
					locationInDate.setText(FamyCommonUtil.setDateToDisp(context, items.get(position).regDate, 9));
					locationOutDate.setVisibility(View.GONE);
					locationDateSeperator.setVisibility(View.GONE);
				}
				else if (items.get(position).state.equals("OFF")) {
					locationNumber.setBackgroundResource(R.drawable.off_0);
					locationNumber.setText("");
					locationType.setVisibility(View.VISIBLE);
					locationType.setTextColor(Color.parseColor("#ff0000"));
					locationType.setText("OFF");
					locationInDate.setTextColor(Color.parseColor("#ff0000"));
					locationInDate.setText(FamyCommonUtil.setDateToDisp(context, items.get(position).regDate, 9));
					locationOutDate.setVisibility(View.GONE);
					locationDateSeperator.setVisibility(View.GONE);
				}
				else if (items.get(position).logDate > 0 && Math.abs(items.get(position).logDate - items.get(position).regDate) > 15L * 60L * 1000L) {
					currentColor = alertColor;
					locationType.setVisibility(View.GONE);
					locationNumber.setBackgroundResource(R.drawable.ico_inaccurate_off);
					locationNumber.setTextColor(Color.parseColor("#787878"));
					locationInDate.setTextColor(Color.parseColor("#dc998e"));
					locationOutDate.setTextColor(Color.parseColor("#dc998e"));
					locationDateSeperator.setTextColor(Color.parseColor("#dc998e"));
				}
				else if (items.get(position).battery < 15 && items.get(position).battery != 0) {
					if (items.get(position).battery < 15 && items.get(position).battery > 0) {
						locationType.setVisibility(View.GONE);
						locationNumber.setBackgroundResource(R.drawable.low_0);
						locationNumber.setTextColor(Color.parseColor("#ffbf0d"));
						locationInDate.setTextColor(Color.parseColor("#ffbf0d"));
						locationOutDate.setTextColor(Color.parseColor("#ffbf0d"));
						locationDateSeperator.setTextColor(Color.parseColor("#ffbf0d"));
					}
				}
				else {
					locationType.setVisibility(View.GONE);
					locationNumber.setBackgroundResource(R.drawable.ico_route_off);
					locationNumber.setTextColor(Color.parseColor("#787878"));
					locationInDate.setTextColor(Color.parseColor("#787878"));
					locationOutDate.setTextColor(Color.parseColor("#787878"));
					locationDateSeperator.setTextColor(Color.parseColor("#787878"));
				}
			}
			else {
				if (items.get(position).logDate > 0 && Math.abs(items.get(position).logDate - items.get(position).regDate) > 15L * 60L * 1000L) {
					currentColor = alertColor;
					locationType.setVisibility(View.GONE);
					locationNumber.setBackgroundResource(R.drawable.ico_inaccurate_off);
					locationNumber.setTextColor(Color.parseColor("#787878"));
					locationInDate.setTextColor(Color.parseColor("#dc998e"));
					locationOutDate.setTextColor(Color.parseColor("#dc998e"));
					locationDateSeperator.setTextColor(Color.parseColor("#dc998e"));
				}
				else {
					locationType.setVisibility(View.GONE);
					locationNumber.setBackgroundResource(R.drawable.ico_route_off);
					locationNumber.setTextColor(Color.parseColor("#787878"));
					locationInDate.setTextColor(Color.parseColor("#787878"));
					locationOutDate.setTextColor(Color.parseColor("#787878"));
					locationDateSeperator.setTextColor(Color.parseColor("#787878"));
				}
			}
		}

		
		// Set on every bind, so recycled rows are clickable as well.
		locationListLayout.setClickable(true);
		return v;
	} 
}
