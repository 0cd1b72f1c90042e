/*
 * Renders the member list, where each row holds two alternative layouts: one for the selected
 * member (hs_ ids) and one for the rest (h_ ids). getView shows the matching layout and takes its
 * child views before filling them, so everything after the first branch writes into whichever
 * layout is visible. Each row then gets its location interval, a "me" tag or new-message icon, a
 * realtime icon, a 150 by 150 rounded profile image, one status badge, a name tag styled by Mode,
 * and a provision badge. The provision badge comes from ProvisionStatus or, for GPER members, from
 * validity dates. Badges set later can hide the status badge and interval set earlier.
 */
package com.vellario.android.famy.international;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
 * 멤버 목록 Adapter
 * 
 */
class MemberListAdapter2 extends ArrayAdapter<MemberInfo> {

	Context context;
	int layoutId;
	ArrayList<MemberInfo> members;

	public MemberListAdapter2(Context context, int layoutId, ArrayList<MemberInfo> members) {

		super(context, layoutId, members);
		this.context = context;
		this.members = members;
		this.layoutId = layoutId;

	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutId, null);
		}

		RelativeLayout h_member_layout=(RelativeLayout)convertView.findViewById(R.id.h_member_list);
		RelativeLayout hs_member_layout=(RelativeLayout)convertView.findViewById(R.id.hs_member_list);
		RelativeLayout h_member_layout_terminal=(RelativeLayout)convertView.findViewById(R.id.h_member_touch);
		RelativeLayout hs_member_layout_terminal=(RelativeLayout)convertView.findViewById(R.id.hs_member_touch);
		
		ImageView img, imgStatus,imgProvision;
		TextView memberName, memberInteval,memberMe;

		// Exactly one of the two layouts is visible, so a recycled row never shows both.
		if (members.get(position).IsSelect) {
			h_member_layout.setVisibility(View.GONE);
			hs_member_layout.setVisibility(View.VISIBLE);
			img = (ImageView) convertView.findViewById(R.id.hs_member_img);
			imgProvision = (ImageView) convertView.findViewById(R.id.hs_member_shell);
			imgStatus = (ImageView) convertView.findViewById(R.id.hs_member_status);
			memberName = (TextView) convertView.findViewById(R.id.hs_member_name);
			memberInteval = (TextView) convertView.findViewById(R.id.hs_member_inteval);
			memberMe = (TextView) convertView.findViewById(R.id.hs_member_me);
			
			hs_member_layout.setBackgroundResource(R.drawable.round_box_member_bg_on);
			
		} else {
			h_member_layout.setVisibility(View.VISIBLE);
			hs_member_layout.setVisibility(View.GONE);
			img = (ImageView) convertView.findViewById(R.id.h_member_img);
			imgProvision = (ImageView) convertView.findViewById(R.id.h_member_shell);
			imgStatus = (ImageView) convertView.findViewById(R.id.h_member_status);
			memberName = (TextView) convertView.findViewById(R.id.h_member_name);
			memberInteval = (TextView) convertView.findViewById(R.id.h_member_inteval);
			memberMe = (TextView) convertView.findViewById(R.id.h_member_me);
			
			h_member_layout.setBackgroundResource(R.drawable.round_box_member_bg);
			
			// For unselected rows the variable is pointed at the h_ touch layout, so the
			// setClickable at the end applies to the visible layout.
			hs_member_layout_terminal = h_member_layout_terminal;
			
		}
		

		
		ImageView img_new_icon = (ImageView) convertView.findViewById(R.id.new_message);
		ImageView img_repeater = (ImageView) convertView.findViewById(R.id.realtime_mode);
		
		LinearLayout divider = (LinearLayout) convertView.findViewById(R.id.h_divider);
		
		// A divider appears above every row except the first.
		if (position > 0) {
			divider.setVisibility(View.VISIBLE);
		} else {
			divider.setVisibility(View.GONE);
		}
		

		// Intervals below 10 show as a number, for example 5 shows "5"; 10 or more hides the
		// label.
		if (members.get(position).LocationInterval<10) {
			memberInteval.setText(members.get(position).LocationInterval + "");
			memberInteval.setVisibility(View.VISIBLE);
		} else {
			memberInteval.setText("");
			memberInteval.setVisibility(View.GONE);
		}

		// The current user's own row shows the "me" tag and never the new-message icon.
		if (members.get(position).Usn == UserSession.getUsn(context)) {
			memberMe.setVisibility(View.VISIBLE);
			img_new_icon.setVisibility(View.GONE);
		} else {
			memberMe.setVisibility(View.GONE);
			
			if (members.get(position).NewMessage > 0) {
				img_new_icon.setVisibility(View.VISIBLE);
			} else {
				img_new_icon.setVisibility(View.GONE);
			}
			
		}
		
		if (members.get(position).LocationRealtime) {
			img_repeater.setVisibility(View.VISIBLE);
		}else{
			img_repeater.setVisibility(View.GONE);
		}
		
		// Marker Image
		if (members.get(position).ImgMarker != null && members.get(position).ImgMarker.length() > 0) {

			// decodeFile yields null when the file is missing or cannot be decoded, which drops to
			// the default icon below.
			Bitmap bitmap = BitmapFactory.decodeFile(members.get(position).ImgMarker, null);
			
			if (bitmap == null) {
				// The default icon is chosen from MarkerIndex and Type, then scaled and rounded
				// the same way as a profile photo.
				Bitmap baseBitmap = BitmapFactory.decodeResource(context.getResources(), FamyCommonUtil.getManIcon(members.get(position).MarkerIndex, members.get(position).Type));
				Bitmap resizedImg = Bitmap.createScaledBitmap(baseBitmap, 150, 150, true);
				img.setImageBitmap(FamyCommonUtil.getRoundedCornerBitmap(resizedImg, 18));
				

			} else {

				Bitmap resizedProfile = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
				img.setImageBitmap(FamyCommonUtil.getRoundedCornerBitmap(resizedProfile, 18));
				
			}

		} else {
			
			Bitmap baseBitmap = BitmapFactory.decodeResource(context.getResources(), FamyCommonUtil.getManIcon(members.get(position).MarkerIndex, members.get(position).Type));
			Bitmap resizedImg = Bitmap.createScaledBitmap(baseBitmap, 150, 150, true);
			img.setImageBitmap(FamyCommonUtil.getRoundedCornerBitmap(resizedImg, 18));
		
		}

		img.setVisibility(View.VISIBLE);
		
		
		
		
		
		// Only one status badge shows, by priority: device off first, then time, then location.
		// For example, a member with DeviceStatus true and TimeStatus false gets ico_time.
		if (!members.get(position).DeviceStatus) {
			Bitmap resizedImg = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_off), 150, 150, true);
			imgStatus.setImageBitmap(FamyCommonUtil.getRoundedCornerBitmap(resizedImg, 18));
			imgStatus.setVisibility(View.VISIBLE);
		} else if (!members.get(position).TimeStatus) {
			Bitmap resizedImg = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_time), 150, 150, true);
			imgStatus.setImageBitmap(FamyCommonUtil.getRoundedCornerBitmap(resizedImg, 18));
			imgStatus.setVisibility(View.VISIBLE);
		} else if (!members.get(position).LocationStatus) {
			Bitmap resizedImg = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_zzz), 150, 150, true);
			imgStatus.setImageBitmap(FamyCommonUtil.getRoundedCornerBitmap(resizedImg, 18));
			imgStatus.setVisibility(View.VISIBLE);
		} else {
			imgStatus.setVisibility(View.GONE);
		}

		memberName.setText(members.get(position).Name);
		
		// Modes 0 and 1 share the basic tag; any other Mode sets nothing here, so a recycled view
		// keeps its earlier colour and background.
		if (members.get(position).Mode == 0) { 
			memberName.setTextColor(Color.WHITE);
			memberName.setBackgroundResource(R.drawable.profile_tag_bg_basic);
		}
		else if (members.get(position).Mode == 1) { 
			memberName.setTextColor(Color.WHITE);
			memberName.setBackgroundResource(R.drawable.profile_tag_bg_basic);
		}
		else if (members.get(position).Mode == 2) { 
			memberName.setTextColor(Color.WHITE);
			memberName.setBackgroundResource(R.drawable.profile_tag_bg_b);
		}
		else if (members.get(position).Mode == 3) { 
			memberName.setTextColor(Color.WHITE);
			memberName.setBackgroundResource(R.drawable.profile_tag_bg_a);
		}
		
		
		
		// Suspended and revoked states override the status badge and interval shown above.
		switch (members.get(position).ProvisionStatus) {
		case "STOP1":
		case "STOP1_REQUEST":
		case "STOP2":
		case "STOP2_REQUEST":
		case "STOP_CANCEL_READY":
			
			imgProvision.setVisibility(View.VISIBLE);
			imgProvision.setImageBitmap(FamyCommonUtil.getRoundedCornerBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_suspend), 30));
			
			imgProvision.invalidate();
			
			imgStatus.setVisibility(View.GONE);
			memberInteval.setVisibility(View.GONE);			
			break;

		case "CANCEL":
		case "CANCEL_REQUEST_OVER_COUNT":
		case "CANCEL_REQUEST_OVER_DURATION":
			imgProvision.setVisibility(View.VISIBLE);
			imgProvision.setImageBitmap(FamyCommonUtil.getRoundedCornerBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_revocation), 30));
			
			imgProvision.invalidate();
			imgStatus.setVisibility(View.GONE);
			memberInteval.setVisibility(View.GONE);
			break;
			
		default:
			
			// For GPER members, ProvisionValidDate is read as epoch milliseconds; a date already
			// past shows the suspend badge.
			if (members.get(position).Type.equals("GPER")) {
				if (!members.get(position).ProvisionValidDate.equals("")) {
					Date nowDate = new Date(Long.parseLong(members.get(position).ProvisionValidDate));
					Date nowDate2 = new Date();
					if (nowDate.getTime() < nowDate2.getTime()) {
						
						imgProvision.setVisibility(View.VISIBLE);
						imgProvision.setImageBitmap(FamyCommonUtil.getRoundedCornerBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_suspend), 30));
						
						imgProvision.invalidate();
						imgStatus.setVisibility(View.GONE);
						memberInteval.setVisibility(View.GONE);
					} else {
						imgProvision.setVisibility(View.GONE);
					}
				} else {
					// With no provision date, ValidDate is compared against the current time the
					// same way.
					Date nowDate = new Date(members.get(position).ValidDate);
					Date nowDate2 = new Date();

					if (nowDate.getTime() < nowDate2.getTime()) {
						
						imgProvision.setVisibility(View.VISIBLE);
						imgProvision.setImageBitmap(FamyCommonUtil.getRoundedCornerBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_suspend), 30));
				
						imgProvision.invalidate();
						imgStatus.setVisibility(View.GONE);
						memberInteval.setVisibility(View.GONE);
					} else {
						
						imgProvision.setVisibility(View.GONE);
						
					}
				}
			}else{
				
				// Non-GPER members in any other provision state get no badge.
				imgProvision.setVisibility(View.GONE);
				
			}
			break;
		}
		
		// Makes the touch layout of the visible variant clickable.
		hs_member_layout_terminal.setClickable(true);
		
		return convertView;
	}

}
