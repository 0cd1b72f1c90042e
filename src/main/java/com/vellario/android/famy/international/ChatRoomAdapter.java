/*
 * Renders SelectorItem rows as chat-room list entries, reusing recycled row views and styling each
 * row by its GroupSn and Usn values. Zero group and zero user gives a grey notice row, a positive
 * group with zero user gives a grey group row, and both positive give a white member row. Member
 * rows show a profile picture read from the file path in ImgMarker, or a default picture when none
 * is given.
 */
package com.vellario.android.famy.international;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

class ChatRoomAdapter extends ArrayAdapter<SelectorItem> {

	Context context;
	/**
	 * Same list handed to the superclass; getView reads rows from it by position.
	 */
	ArrayList<SelectorItem> items;
	int itemLayoutRes;
	String tag;
	
		
	public ChatRoomAdapter(Context context, int itemLayoutRes,ArrayList<SelectorItem> items,String tag) {
		super(context, itemLayoutRes,items);
		this.context = context;
		this.items = items;
		this.itemLayoutRes=itemLayoutRes;
		this.tag=tag;
	}


	/**
	 * Views are recycled, so each styled case sets background, text size and icon. A row matching
	 * no case, such as GroupSn 0 with Usn 5, keeps whatever styling the reused view last had.
	 */
	@Override
	public View getView(int position, View convertView,ViewGroup parent){

		View view = convertView;
		if(view == null){
			LayoutInflater inflater = 
					(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(itemLayoutRes, null);
		}


		LinearLayout listView = (LinearLayout)view.findViewById(R.id.room_list);
		ImageView imageView = (ImageView)view.findViewById(R.id.room_icon);
		TextView txt1 = (TextView)view.findViewById(R.id.room_name);
		TextView txt2 = (TextView)view.findViewById(R.id.room_member_count);
		txt1.setText(items.get(position).Item);
		txt2.setText(items.get(position).Desc);
		
		if(items.get(position).GroupSn==0 && items.get(position).Usn==0){
			listView.setBackgroundColor(Color.parseColor("#f5f5f5"));
			imageView.setImageResource(R.drawable.ico_notice);
			txt1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}
		else if(items.get(position).GroupSn>0 && items.get(position).Usn==0){
			listView.setBackgroundColor(Color.parseColor("#f5f5f5"));
			imageView.setImageResource(R.drawable.ico_grouplist);
			txt1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}
		else if(items.get(position).GroupSn>0 && items.get(position).Usn>0){
			listView.setBackgroundColor(Color.WHITE);
			txt1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			// Clears the image so the following setImageURI takes effect even when the recycled
			// view already shows the same URI.
			imageView.setImageURI(null);
			
			// A null or empty path falls through to the default profile picture.
			if (items.get(position).ImgMarker!=null && items.get(position).ImgMarker.length() > 0) {
				imageView.setImageURI(Uri.fromFile(new File(items.get(position).ImgMarker)));
			}
			else imageView.setImageResource(R.drawable.pic_profilesample);			
		}

		return view;
	}
	
}
