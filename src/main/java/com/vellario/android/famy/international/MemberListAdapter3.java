/*
 * Binds each MemberInfo in the list to a recycled or newly inflated row. Each row shows the marker
 * image from a file path or a default icon, the member's name, the group name when the member is
 * selected, and the formatted registration date. Both share menus get an ItemTag holding the row
 * position, so a click handler can map the view back to its item.
 */
package com.vellario.android.famy.international;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

class MemberListAdapter3 extends ArrayAdapter<MemberInfo>
{
	Context context; 
	int layoutResId;
	ArrayList<MemberInfo> items;

	public MemberListAdapter3(Context context, int layoutResourceId, ArrayList<MemberInfo> items)
	{
		super(context, layoutResourceId, items);		
		
		this.context = context;
		this.items = items;
		this.layoutResId = layoutResourceId;
	} 

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A recycled row keeps its old contents, so each view below must be set on every path to
		// avoid showing a previous member's state.
		View layout = convertView;

		if(layout == null) 
		{
			LayoutInflater inflater;
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(layoutResId, null);
		}
		
		ImageView img = (ImageView) layout.findViewById(R.id.img);
		// Clears the old image first, since a recycled row may still show another member's marker.
		img.setImageURI(null);
		// A null or empty path falls back to the anonymous icon.
		if(items.get(position).ImgMarker != null && items.get(position).ImgMarker.length() > 0)
		{
			img.setVisibility(View.VISIBLE);
			img.setImageURI(Uri.fromFile(new File(items.get(position).ImgMarker)));
		}
		else
		{
			img.setImageResource(R.drawable.btn_group_anony);
		}
		
		TextView name = (TextView) layout.findViewById(R.id.member_name);
		name.setText(items.get(position).Name);
		
		LinearLayout familyGroup = (LinearLayout) layout.findViewById(R.id.family_group);
		// The group name appears only for selected members. Otherwise the block is hidden, so a
		// recycled row cannot keep a stale name.
		if(items.get(position).IsSelect == true)
		{
			familyGroup.setVisibility(View.VISIBLE);
			
			TextView familyName = (TextView) layout.findViewById(R.id.family_name);
			familyName.setText(items.get(position).GroupName);
		}
		else
		{
			familyGroup.setVisibility(View.GONE);
		}
		
		TextView famyDate = (TextView) layout.findViewById(R.id.family_reg_date);
		famyDate.setText(FamyCommonUtil.setDateToDisp(context, items.get(position).RegDate, 8));
		
		TextView menuShareGroup = (TextView) layout.findViewById(R.id.menu_share_group);
		TextView menuShareFamily = (TextView) layout.findViewById(R.id.menu_share_family);
		// The signed-in user's own row hides the family share menu; the group share menu keeps its
		// layout visibility.
		if(items.get(position).Usn == UserSession.getUsn(context))
		{
			menuShareFamily.setVisibility(View.GONE);
		}
		else
		{
			menuShareFamily.setVisibility(View.VISIBLE);
		}
		
		// A new tag is created on each call to hold the current position, replacing any tag left
		// from the row's earlier use.
		ItemTag tag = new ItemTag();
		tag.position = position;
		menuShareGroup.setTag(tag);
		menuShareFamily.setTag(tag);
		
		return layout;
	}
}
