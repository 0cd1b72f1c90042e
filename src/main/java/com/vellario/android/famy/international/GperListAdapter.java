/*
 * Binds each MemberInfo to a row of a list layout. It reuses a recycled row or inflates a new one,
 * forces the member views visible and the group-only views gone, then fills in the icon, report
 * interval, version, name, battery and serial. The expiry label is set from ValidDate. When
 * AppConfig2.enabled is set, the ProvisionStatus switch and ProvisionValidDate can overwrite that
 * label's text and color. Every value comes from the items list given to the constructor, which is
 * also the list backing the base ArrayAdapter.
 */
package com.vellario.android.famy.international;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

/**
 * items is the same list handed to ArrayAdapter, so getView reads the same elements that the base
 * adapter counts and positions.
 */
class GperListAdapter extends ArrayAdapter<MemberInfo> {
	Context context;
	int layoutResId;
	ArrayList<MemberInfo> items;
	
	
	public GperListAdapter(Context context, int layoutResourceId, ArrayList<MemberInfo> items) {
		super(context, layoutResourceId, items);
		this.context = context;
		this.items = items;
		this.layoutResId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A non-null convertView was bound earlier to another position, so every view below is set
		// again explicitly rather than left at its inflated default.
		View row = convertView;
		
		if(row == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflating with a null parent means the root layout parameters from the XML are not
			// applied to the row.
			row = inflater.inflate(layoutResId, null);
		}

		LinearLayout layoutContent = (LinearLayout)row.findViewById(R.id.layout_content);
		LinearLayout layoutGperInfo = (LinearLayout)row.findViewById(R.id.layout_gper_info);
		TextView statusLimit = (TextView)row.findViewById(R.id.battery_percent);
		TextView imgExpiry = (TextView)row.findViewById(R.id.use_limit);
		TextView groupName = (TextView)row.findViewById(R.id.group_name);
		TextView gperName = (TextView)row.findViewById(R.id.gper_name);
		TextView groupMember = (TextView)row.findViewById(R.id.group_member);
		TextView groupStatus = (TextView)row.findViewById(R.id.group_status);
		TextView gperAct = (TextView)row.findViewById(R.id.location_interval);
		TextView gperRole = (TextView)row.findViewById(R.id.version);
		ImageView btnMain = (ImageView)row.findViewById(R.id.btn_main);
		ImageView newMessage = (ImageView)row.findViewById(R.id.new_message);
		LinearLayout layoutGroupStatus = (LinearLayout)row.findViewById(R.id.layout_group_status);
		RelativeLayout btnAddFriend = (RelativeLayout)row.findViewById(R.id.btn_add_friend);
		ImageView btnBgAccept = (ImageView)row.findViewById(R.id.btn_bg_accept);
		ImageView btnBgReject = (ImageView)row.findViewById(R.id.btn_bg_reject);
		RelativeLayout btnAccept = (RelativeLayout)row.findViewById(R.id.btn_accept);
		RelativeLayout btnReject = (RelativeLayout)row.findViewById(R.id.btn_reject);
		ImageView imgGperImage = (ImageView)row.findViewById(R.id.gper_image);
		ImageView imgStatusBattery = (ImageView)row.findViewById(R.id.status_battery);
		TextView gperSN = (TextView)row.findViewById(R.id.gper_sn);
		TextView space1 = (TextView)row.findViewById(R.id.space1);
		TextView space2 = (TextView)row.findViewById(R.id.space2);
		
		//레이어 보이기
		layoutGperInfo.setVisibility(View.VISIBLE);
		gperSN.setVisibility(View.VISIBLE);
		gperName.setVisibility(View.VISIBLE);
		gperAct.setVisibility(View.VISIBLE);
		gperRole.setVisibility(View.VISIBLE);
		space1.setVisibility(View.VISIBLE);
		space2.setVisibility(View.VISIBLE);
		
		//레이어 숨기기
		layoutGroupStatus.setVisibility(View.GONE);
		// The same view ids also carry group rows, so the group name, member list, status and
		// invite buttons are hidden for member rows.
		newMessage.setVisibility(View.GONE);		
		groupStatus.setVisibility(View.GONE);
		groupName.setVisibility(View.GONE);
		groupMember.setVisibility(View.GONE);
		btnBgAccept.setVisibility(View.GONE);
		btnBgReject.setVisibility(View.GONE);
		btnAddFriend.setVisibility(View.GONE);
		btnAccept.setVisibility(View.GONE);
		btnReject.setVisibility(View.GONE);
		
		//레이어보이기
		imgStatusBattery.setVisibility(View.VISIBLE);
		imgGperImage.setVisibility(View.VISIBLE);
		statusLimit.setVisibility(View.VISIBLE);
		imgExpiry.setVisibility(View.VISIBLE);
		
		
		//아이콘 설정
		if(items.get(position).ImgMarker != null && items.get(position).ImgMarker.length() > 0) {
			// ImgMarker is treated as a file path; decodeFile returns null when the file is
			// missing or unreadable, and that case falls back to the default icon.
			Bitmap bitmapImage = BitmapFactory.decodeFile(items.get(position).ImgMarker, null);
			if(bitmapImage == null) {
				// 10 dp is converted to pixels for the current screen density, e.g. 20 px at
				// density 2.0, which pads the default icon inside the image view.
				int dps = 10;
				int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, context.getResources().getDisplayMetrics());
				imgGperImage.setPadding(padding, padding, padding, padding);
				imgGperImage.setImageResource(R.drawable.ico_gper);
			} else {
				// A decoded image is forced to 150 by 150 pixels whatever its source aspect ratio,
				// then shown without padding.
				bitmapImage = Bitmap.createScaledBitmap(bitmapImage, 150, 150, true);
				bitmapImage = Bitmap.createBitmap(bitmapImage);
				imgGperImage.setPadding(0, 0, 0, 0);							
				imgGperImage.setImageBitmap(FamyCommonUtil.getRoundedCornerBitmap(bitmapImage, 18));
			
				imgGperImage.setImageBitmap(bitmapImage);
			}
		} else {
			// An empty or null path gets the same padded default icon as a failed decode.
			int dps = 10;
			int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, context.getResources().getDisplayMetrics());
			imgGperImage.setPadding(padding, padding, padding, padding);
			imgGperImage.setImageResource(R.drawable.ico_gper);
		}
		
		String strAct = "";
		// Maps LocationInterval to a label: 0 gives "10" with string 0494; 1, 5, 10 and 30 give
		// that number with string 0493; any other value, e.g. 15, falls back to "1" with string
		// 0493.
		if(items.get(position).LocationInterval == 0)
			strAct = "10" + getContext().getResources().getString(R.string.famy_string_0494);
		else if(items.get(position).LocationInterval == 1)
			strAct = "1" + getContext().getResources().getString(R.string.famy_string_0493);
		else if(items.get(position).LocationInterval == 5)
			strAct = "5" + getContext().getResources().getString(R.string.famy_string_0493);
		else if(items.get(position).LocationInterval == 10)
			strAct = "10" + getContext().getResources().getString(R.string.famy_string_0493);		
		else if(items.get(position).LocationInterval == 30)
			strAct = "30" + getContext().getResources().getString(R.string.famy_string_0493);
		else
			strAct = "1" + getContext().getResources().getString(R.string.famy_string_0493);
		
		
		String strRole = items.get(position).Version;
		
		gperRole.setText(strRole);
		gperAct.setText(strAct);
		gperName.setText(items.get(position).Name);
		
		int setBattery = items.get(position).Battery;
		int GperSN = items.get(position).BleSn;
		
		// Battery is an int shown with a percent sign, e.g. 85 becomes "85%"; the serial is
		// wrapped in parentheses, e.g. 1234 becomes "(1234)".
		statusLimit.setText(String.valueOf(setBattery)+"%");
		
		gperSN.setText("(" + GperSN + ")");		
		
		Date dtNow = new Date();
		// ValidDate is compared as epoch milliseconds against now; an expired member only turns
		// the label red here and keeps whatever text the view already had.
		if(items.get(position).ValidDate < dtNow.getTime()) {
			imgExpiry.setTextColor(Color.RED);
		}
		else {
			imgExpiry.setTextColor(Color.parseColor("#a3a3a3"));
			// The text from setDateToDisp with format 8 loses its first two characters and gains a
			// leading tilde, so that call must return at least two characters.
			imgExpiry.setText("~" + FamyCommonUtil.setDateToDisp(getContext(), items.get(position).ValidDate, 8).substring(2));
		}
		
		//상태별 표시
		if (AppConfig2.enabled) {

				  // An expired member whose status is "OK" gets grey string 0543 here, but the
				  // default branch below replaces it with red 0530 unless ProvisionValidDate is
				  // set and not yet past.
				  if (items.get(position).ValidDate < dtNow.getTime() && items.get(position).ProvisionStatus.equals("OK")) {
					  imgExpiry.setTextColor(Color.parseColor("#a3a3a3"));
					  imgExpiry.setText(R.string.famy_string_0543);
				  }
				  
					// ProvisionStatus must be non-null, because a switch on a String dereferences
					// it; the named states override any expiry text set above.
					switch(items.get(position).ProvisionStatus) {
					case "STOP1_REQUEST":
					case "STOP2_REQUEST":
					case "STOP1":
					case "STOP2":
						imgExpiry.setTextColor(Color.RED);
						imgExpiry.setText(R.string.famy_string_0530);
						break;
					case "CANCEL":
						imgExpiry.setTextColor(Color.RED);
						imgExpiry.setText(R.string.famy_string_0532);
						break;
					case "CANCEL_REQUEST_OVER_COUNT":
					case "CANCEL_REQUEST_OVER_DURATION":
					case "STOP_CANCEL_REQUEST":
					case "STOP_CANCEL_READY":
						imgExpiry.setTextColor(Color.RED);
						imgExpiry.setText(R.string.famy_string_0542);
						break;
					default:
						// ProvisionValidDate holds epoch milliseconds as text; an empty string
						// skips parsing, and any other non-numeric value makes parseLong throw.
						if(items.get(position).ProvisionValidDate.equals("") == false) {							
							Date dtSatus = new Date(Long.parseLong(items.get(position).ProvisionValidDate));
							
							// Red 0530 needs both dates past; e.g. a past provision date with
							// ValidDate still in the future leaves the earlier label untouched.
							if(dtSatus.getTime() < dtNow.getTime() && items.get(position).ValidDate < dtNow.getTime()) {
								imgExpiry.setTextColor(Color.RED);
								imgExpiry.setText(R.string.famy_string_0530);							
							}
						} else {
							// Without a provision date, the label is recomputed from ValidDate
							// alone, as above, but an expired date now also gets the text 0530.
							if(items.get(position).ValidDate < dtNow.getTime()) {
								imgExpiry.setTextColor(Color.RED);
								imgExpiry.setText(R.string.famy_string_0530);
							}
							else {								
								  imgExpiry.setTextColor(Color.parseColor("#a3a3a3")); 
								  imgExpiry.setText("~" + FamyCommonUtil.setDateToDisp(getContext(),  items.get(position).ValidDate,	  
								  8).substring(2));								
							}
						}
						break;
					}

		}
		// The battery icon is the same on every bind, whatever the battery value.
		imgStatusBattery.setImageResource(R.drawable.ico_battery_gper);
		
		return row;
	}
}
