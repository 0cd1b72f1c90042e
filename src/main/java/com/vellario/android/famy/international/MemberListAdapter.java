/*
 * Renders the member strip. Each row shows a rounded 150x150 photo or fallback icon, a status
 * badge, new-message and realtime markers, the location interval, and a name styled by mode.
 * Values come from the MemberInfo at the position, plus shared state read from
 * MainActivity.selectedGroup and MainActivity.menuMode and the signed-in Usn from UserSession.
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

/**
 * List adapter showing family members with their status icons.
 */
class MemberListAdapter extends ArrayAdapter<MemberInfo> {
	Context context;
	ArrayList<MemberInfo> items;
	int layoutId;	

	public MemberListAdapter(Context context, int layoutResourceId, ArrayList<MemberInfo> objects) {

		super(context, layoutResourceId, objects);

		this.context  = context;
		this.items    = objects;
		this.layoutId = layoutResourceId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {

			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(layoutId, null);
		}

		ImageView      h_member_img    = (ImageView)v.findViewById(R.id.h_member_img);
		ImageView      h_member_status = (ImageView)v.findViewById(R.id.h_member_status);
		ImageView      new_message    = (ImageView)v.findViewById(R.id.new_message);
		ImageView      realtime_mode   = (ImageView)v.findViewById(R.id.realtime_mode);       
		TextView       h_member_name   = (TextView)v.findViewById(R.id.h_member_name);
		TextView       h_member_inteval = (TextView)v.findViewById(R.id.h_member_inteval);	
		LinearLayout   h_divider       = (LinearLayout)v.findViewById(R.id.h_divider);
		RelativeLayout h_member_list   = (RelativeLayout)v.findViewById(R.id.h_member_list);       

		// The divider shows above every row except the first.
		if ( position > 0 )
			h_divider.setVisibility(View.VISIBLE);
		else
			h_divider.setVisibility(View.GONE);		
		
		// Intervals below 10 show as a number, so 5 shows "5"; 10 or more hides the field.
		if ( items.get(position).LocationInterval < 10 )
		{
			h_member_inteval.setText("" + items.get(position).LocationInterval);
			h_member_inteval.setVisibility(View.VISIBLE);			
		}
		else
		{
			h_member_inteval.setText("");
			h_member_inteval.setVisibility(View.GONE);			
		}
		
		// On the signed-in user's own row the new-message dot follows the selected group's count,
		// and that group may be null. Other rows use the member's own NewMessage.
		if ( items.get(position).Usn == UserSession.getUsn(context) )
		{
			if ( MainActivity.selectedGroup != null && MainActivity.selectedGroup.NewMessage > 0 )
				new_message.setVisibility( View.VISIBLE);
			else
				new_message.setVisibility( View.GONE);
		}
		else
		{
			if ( items.get(position).NewMessage > 0 )
				new_message.setVisibility( View.VISIBLE);
			else
				new_message.setVisibility( View.GONE);
		}
			
		// The realtime icon shows only when LocationRealtime is true.
		if ( items.get(position).LocationRealtime == true )
			realtime_mode.setVisibility( View.VISIBLE );
		else
			realtime_mode.setVisibility( View.GONE );
		
		if ( items.get(position).ImgMarker != null && items.get(position).ImgMarker.length() > 0 )
		{
			// decodeFile returns null when the file is missing or not a decodable image, so that
			// case falls back to the same icon used when no path is set.
			Bitmap bitmap = BitmapFactory.decodeFile( items.get(position).ImgMarker, null);
			if ( bitmap == null)
			{
				// The icon comes from FamyCommonUtil.getManIcon by MarkerIndex and Type, and is
				// scaled to 150 by 150 and passed through getRoundedCornerBitmap with 25, the same
				// as photos.
				h_member_img.setImageBitmap(FamyCommonUtil.getRoundedCornerBitmap( Bitmap.createScaledBitmap( BitmapFactory.decodeResource(this.context.getResources(), 
						FamyCommonUtil.getManIcon(items.get(position).MarkerIndex, items.get(position).Type)), 150, 150, true), 25));					
			}
			else
			{
				h_member_img.setImageBitmap( FamyCommonUtil.getRoundedCornerBitmap( Bitmap.createScaledBitmap( bitmap, 150, 150, true), 25));				
			}
		}
		else
		{
			h_member_img.setImageBitmap(FamyCommonUtil.getRoundedCornerBitmap( Bitmap.createScaledBitmap( BitmapFactory.decodeResource(this.context.getResources(), 
					FamyCommonUtil.getManIcon(items.get(position).MarkerIndex, items.get(position).Type)), 150, 150, true), 25));
		}
		
		// Badges are checked in priority order: device power off first, then time exceeded, then
		// location outside hours. A row with none of these hides the badge.
		if ( items.get(position).DeviceStatus == false ) // 기기전원
		{
			h_member_status.setImageBitmap(FamyCommonUtil.getRoundedCornerBitmap( Bitmap.createScaledBitmap( BitmapFactory.decodeResource(this.context.getResources(),
					R.drawable.status_off), 150, 150, true), 25));	
			h_member_status.setVisibility(View.VISIBLE);
		}
		else
		{
			if ( items.get(position).TimeStatus == false ) // 시간초과
			{
				h_member_status.setImageBitmap(FamyCommonUtil.getRoundedCornerBitmap( Bitmap.createScaledBitmap( BitmapFactory.decodeResource(this.context.getResources(),
						R.drawable.status_time), 150, 150, true), 25));	
				h_member_status.setVisibility(View.VISIBLE);
			}
			else if ( items.get(position).LocationStatus == false) // 시간외위치
			{
				h_member_status.setImageBitmap(FamyCommonUtil.getRoundedCornerBitmap( Bitmap.createScaledBitmap( BitmapFactory.decodeResource(this.context.getResources(),
						R.drawable.status_zzz), 150, 150, true), 25));	
				h_member_status.setVisibility(View.VISIBLE);
			}
			else
			{
				h_member_status.setVisibility(View.GONE);
			}
		}

		h_member_name.setText( items.get(position).Name);

		// Each of modes 0 to 3 selects its own name background with black text; other mode values
		// change neither.
		if ( items.get(position).Mode == 0)
		{
			h_member_name.setTextColor(Color.BLACK);
			h_member_name.setBackgroundResource( R.drawable.round_box_member_name);
		}
		else if ( items.get(position).Mode == 1 )
		{
			h_member_name.setTextColor(Color.BLACK);
			h_member_name.setBackgroundResource( R.drawable.round_box_member_name_1);
		}		
		else if ( items.get(position).Mode == 2 )
		{
			h_member_name.setTextColor(Color.BLACK);
			h_member_name.setBackgroundResource( R.drawable.round_box_member_name_2);
		}
		else if ( items.get(position).Mode == 3 )
		{
			h_member_name.setTextColor(Color.BLACK);
			h_member_name.setBackgroundResource( R.drawable.round_box_member_name_3);
		}

		// The selected highlight applies only while MainActivity.menuMode is not 1; otherwise
		// every row uses the plain background.
		if ( items.get(position).IsSelect == true && MainActivity.menuMode != 1 ) // 선택 멤버
			h_member_list.setBackgroundResource(R.drawable.round_box_member_bg_on);
		else
			h_member_list.setBackgroundResource(R.drawable.round_box_member_bg);

		h_member_list.setClickable(true);

		return v;
	}	
}
