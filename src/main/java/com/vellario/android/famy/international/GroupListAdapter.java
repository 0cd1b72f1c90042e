/*
 * Binds each GroupInfo to a row whose view ids match member rows, hiding the member-only views and
 * listing the group's member names. A group whose validDate is "R" is drawn as a pending
 * invitation, with accept and reject buttons that hand off to DialogHelper. Any other group shows
 * its member count and an add-friend button that opens SnsInviteActivity. Every action first
 * checks FamyApplication.offline, and when that flag is set it only shows an alert.
 */
package com.vellario.android.famy.international;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

class GroupListAdapter extends ArrayAdapter<GroupInfo> {
	Context context;
	int mode;
	int layoutResId;
	ArrayList<GroupInfo> groups;


	public GroupListAdapter(Context context, int layoutResId, int mode, ArrayList<GroupInfo> groups) {
		super(context, layoutResId, groups);
		this.context = context;
		this.mode = mode;
		this.groups = groups;
		this.layoutResId = layoutResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps the listeners from its previous position, so each branch below
		// attaches listeners again for the current position.
		View row = convertView;

		if(row == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			row = inflater.inflate(layoutResId, null);
		}

		LinearLayout layoutGperInfo = (LinearLayout)row.findViewById(R.id.layout_gper_info);
		TextView groupName = (TextView)row.findViewById(R.id.group_name);
		TextView groupMember = (TextView)row.findViewById(R.id.group_member);
		TextView groupStatus = (TextView)row.findViewById(R.id.group_status); //그룹의 멤버 수 표시
		ImageView btnMain = (ImageView)row.findViewById(R.id.btn_main);
		ImageView mainNewMessage = (ImageView)row.findViewById(R.id.new_message);
		LinearLayout layoutGroupStatus = (LinearLayout)row.findViewById(R.id.layout_group_status); //그룹의 멤버 수 표시
		RelativeLayout btnAddFriend = (RelativeLayout)row.findViewById(R.id.btn_add_friend);
		ImageView btnBgAccept = (ImageView)row.findViewById(R.id.btn_bg_accept);
		ImageView btnBgReject = (ImageView)row.findViewById(R.id.btn_bg_reject);
		RelativeLayout btnAccept = (RelativeLayout)row.findViewById(R.id.btn_accept);
		RelativeLayout btnReject = (RelativeLayout)row.findViewById(R.id.btn_reject);
		TextView space1 = (TextView)row.findViewById(R.id.space1);
		TextView space2 = (TextView)row.findViewById(R.id.space2);
		
		ImageView imgGperImage = (ImageView)row.findViewById(R.id.gper_image);
		ImageView imgStatusBattery = (ImageView)row.findViewById(R.id.status_battery);
		
		// The spacer, image and battery views belong to member rows and are hidden for groups.
		space1.setVisibility(View.GONE);
		space2.setVisibility(View.GONE);
		imgGperImage.setVisibility(View.GONE);
		imgStatusBattery.setVisibility(View.GONE);
		
		String strMember = "";
		// Builds a comma-separated name list and wraps members whose Status is "R" in parentheses:
		// names A and B with B at "R" give "A, (B)"; a group with no members gives an empty
		// string.
		for(int i=0; i < groups.get(position).members.size(); i++) {
			String member = groups.get(position).members.get(i).Name;
			if(groups.get(position).members.get(i).Status.equals("R")) {
				member = "(" + groups.get(position).members.get(i).Name + ")";
			}

			if(i == 0) {
				strMember = member;
			} else {
				strMember += ", " + member;
			}
		}

		groupMember.setText(strMember);
		layoutGperInfo.setVisibility(View.GONE);

		// 그룹의 신규메세지 표시 여부 설정
		if(groups.get(position).NewMessage > 0) {
			// Any positive NewMessage count shows the badge; zero or a negative count hides it, so
			// a recycled row does not keep an old badge.
			mainNewMessage.setVisibility(View.VISIBLE);
		} else {
			mainNewMessage.setVisibility(View.GONE);
		}

		// A validDate equal to "R" is the only test for an invitation row; validDate must be
		// non-null or equals throws.
		if(groups.get(position).validDate.equals("R")) {
			layoutGroupStatus.setVisibility(View.GONE);
			btnMain.setVisibility(View.GONE);
			btnAddFriend.setVisibility(View.GONE);
			btnAccept.setVisibility(View.VISIBLE);
			btnReject.setVisibility(View.VISIBLE);

			// The group name is formatted into string 0170, and the member count text is blanked.
			groupName.setText(this.context.getString(R.string.famy_string_0170, groups.get(position).name));
			groupStatus.setText("");

			// Presses are handled by touch rather than click: ACTION_DOWN darkens the button
			// background with a translucent black filter, and ACTION_UP clears it with a fully
			// transparent filter and then acts.
			btnAccept.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						btnBgAccept.setColorFilter(Color.parseColor("#30000000"));
					} else if(event.getAction() == MotionEvent.ACTION_UP) {
						btnBgAccept.setColorFilter(Color.parseColor("#00000000"));

						// When offline, only an informational alert with string 0362 appears and
						// no request is made.
						if(FamyApplication.offline) {
							new AlertDialog.Builder(context)
									.setTitle(context.getString(R.string.Common_Alert))
									.setMessage(context.getString(R.string.famy_string_0362))
									.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									})
									.show();
						} else {
							new AlertDialog.Builder(context)
									.setTitle(context.getString(R.string.Common_Alert))
									.setMessage(context.getString(R.string.ListAdapter_23, groups.get(position).name))
									.setPositiveButton(context.getString(R.string.ListAdapter_21), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Acceptance goes to DialogHelper with the group's usn
											// and zero for the other two arguments.
											DialogHelper.acceptFamilyInvite(context, groups.get(position).usn, 0L, 0);
										}
									})
									.setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									})
									.show();
						}
					}

					// Returning true consumes every touch event, so the view's own click handling
					// never runs and the whole gesture is handled here.
					return true;
				}
			});

			btnReject.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						btnBgReject.setColorFilter(Color.parseColor("#30000000"));
					} else if(event.getAction() == MotionEvent.ACTION_UP) {
						btnBgReject.setColorFilter(Color.parseColor("#00000000"));

						if(FamyApplication.offline) {
							new AlertDialog.Builder(context)
									.setTitle(context.getString(R.string.Common_Alert))
									.setMessage(context.getString(R.string.famy_string_0362))
									.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									})
									.show();
						} else {
							// Rejecting shows no local confirmation here and hands the whole
							// GroupInfo to DialogHelper.confirmFamilyOut.
							DialogHelper.confirmFamilyOut(context, groups.get(position));
						}
					}

					return true;
				}
			});
		} else {
			layoutGroupStatus.setVisibility(View.VISIBLE);
			btnMain.setVisibility(View.VISIBLE);
			btnAddFriend.setVisibility(View.VISIBLE);
			btnAccept.setVisibility(View.GONE);
			btnReject.setVisibility(View.GONE);

			groupName.setText(groups.get(position).name);
			// The status view shows the member count, e.g. "3" for three members, counting those
			// in "R" status too.
			groupStatus.setText("" + groups.get(position).members.size());

			btnAddFriend.setClickable(true);
			btnAddFriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(FamyApplication.offline) {
						new AlertDialog.Builder(context)
								.setTitle(context.getString(R.string.Common_Alert))
								.setMessage(context.getString(R.string.famy_string_0362))
								.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								})
								.show();
					} else {
						Intent intent = new Intent(context, SnsInviteActivity.class);
						// CLEAR_TOP together with SINGLE_TOP reuses an existing SnsInviteActivity
						// in the task and delivers these extras to it, instead of stacking a
						// second copy.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("ACTION", "INVITE");
						intent.putExtra("GROUP_SN", groups.get(position).usn);
						intent.putExtra("GROUP_NAME", groups.get(position).name);

						context.startActivity(intent);
					}
				}
			});
		}

		return row;
	}
}
