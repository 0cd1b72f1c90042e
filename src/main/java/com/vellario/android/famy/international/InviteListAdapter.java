/*
 * Renders a contact list in which some rows start an index section and some carry a contact, and
 * wires the row buttons according to mode. A section header with a positive groupSn gets a button
 * that opens SnsInviteActivity for that group. In "INVITE" mode, contact rows get an
 * AddClickListener that adds the contact to the family field. In any other mode they get a button
 * that opens the SMS composer with smsText addressed to the contact's phone. A row can show a
 * header, a contact, both, or neither.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List adapter for contacts that can be invited or added to a family group.
 */
@SuppressLint("InlinedApi")
class InviteListAdapter extends ArrayAdapter<ContactItem> {
	Context context;
	ArrayList<ContactItem> items;
	int layoutId;
	String mode;
	String smsText;
	/**
	 * May be null; AddClickListener then shows an error instead of asking to add.
	 */
	GroupInfo family;
	
	public InviteListAdapter(Context context, int layoutResourceId,
			ArrayList<ContactItem> objects, GroupInfo _family, String _mode, String _smsText) {

		super(context, layoutResourceId, objects);

		this.context = context;
		this.items = objects;
		this.layoutId = layoutResourceId;
		this.mode = _mode;
		this.smsText = _smsText;
		this.family = _family;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {

			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(layoutId, null);

		}

		RelativeLayout divider = (RelativeLayout) v.findViewById(R.id.divider);
		LinearLayout contents  = (LinearLayout)v.findViewById(R.id.contents);
		Button btnCreate    = (Button)v.findViewById(R.id.menu_invite);
		
		ImageView img       = (ImageView)v.findViewById(R.id.img);
		TextView  name      = (TextView)v.findViewById(R.id.name);
		TextView  phone     = (TextView)v.findViewById(R.id.phone);
		Button    btnUse    = (Button)v.findViewById(R.id.menu_add);
		TextView  tv_status = (TextView)v.findViewById(R.id.menu_status);
		TextView  divider_char = (TextView)v.findViewById(R.id.char_divider);
		
		// Header parts are set on both branches because row views are recycled and would otherwise
		// keep a previous item's header.
		if (items.get(position).showIndex == true) {
			divider.setVisibility(View.VISIBLE);
			divider_char.setText(items.get(position).indexLabel);

			if ( items.get(position).groupSn > 0 )
			{
				btnCreate.setVisibility(View.VISIBLE);
				btnCreate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

						Intent intent = new Intent(context, SnsInviteActivity.class);
						// CLEAR_TOP with SINGLE_TOP reuses an existing SnsInviteActivity on the
						// back stack, closing the activities above it, instead of stacking a new
						// copy.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("GROUP_SN", items.get(position).groupSn);
						intent.putExtra("GROUP_NAME", items.get(position).name);
						context.startActivity(intent);
					}
				});
			}
			else
			{
				btnCreate.setVisibility(View.GONE);
			}
		} else {
			divider.setVisibility(View.GONE);
			btnCreate.setVisibility(View.GONE);
			divider_char.setText("");
		}
		if (items.get(position).isItem == true) {
			contents.setVisibility(View.VISIBLE);
			img.setImageResource(R.drawable.pic_profilesample);
			name.setText(items.get(position).name);
			phone.setText(FamyCommonUtil.setPhoneNumberFormat( FamyCommonUtil.setPhoneNumber( items.get(position).phone)));
			tv_status.setVisibility(View.GONE);
			
			// Only the exact string "INVITE" selects the add-to-family action; mode must be
			// non-null here.
			if ( mode.equals( "INVITE")){
				btnUse.setText(context.getString(R.string.find_family_list_xml_0));
				btnUse.setOnClickListener(new AddClickListener(this, position));
			}
			else{
				btnUse.setText(context.getString(R.string.SnsInvite_6));
				btnUse.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Launching the composer can throw when no app handles the SMS intent; the
						// exception is caught and shown as a generic error toast.
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.putExtra("sms_body", smsText);
							intent.putExtra("address", FamyCommonUtil.setPhoneNumberFormat( FamyCommonUtil.setPhoneNumber( items.get(position).phone)));
							intent.setType("vnd.android-dir/mms-sms");
							context.startActivity( intent);

						} catch ( Exception ex) {
							FamyCommonUtil.setToastMessage(context, context.getString(R.string.Common_Error_1));			
						}									
					}
				});
			}
		} else {
			contents.setVisibility(View.GONE);
		}		
		return v;
	}	
}
