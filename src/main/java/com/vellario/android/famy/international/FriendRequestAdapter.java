/*
 * Shows incoming location requests, one PlaceInfo per row, with photo, name, date and a status
 * area driven by the item's memo value. A pending item ("N") gets confirm and reject buttons, each
 * guarded by an alert dialog. Confirming fetches the user's own location from ServerApi, sends it
 * back as a response, writes a local message row and closes earlier pending rows. Rejecting only
 * marks the local message row. Both paths change the item's memo in place, swap the buttons for a
 * status label and decrement the NEW_REQUEST_LOCATION counter in the "mypref" preferences.
 */
package com.vellario.android.famy.international;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

class FriendRequestAdapter extends ArrayAdapter<PlaceInfo> {

	Context context;
	int layoutResId;
	ArrayList<PlaceInfo> items = new ArrayList<PlaceInfo>();
	/**
	 * Static, so all adapter instances share it; each handler reassigns it from the
	 * FamilyDatabaseHelper singleton right before it runs SQL.
	 */
	static SQLiteDatabase database;

	public FriendRequestAdapter(Context context, int layoutResourceId, ArrayList<PlaceInfo> items) {
		super(context, layoutResourceId, items);
		this.context = context;
		this.items = items;
		this.layoutResId = layoutResourceId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;

		// ListView hands back recycled rows, so inflation happens only when there is none to
		// reuse; everything below must reset every view, since a reused row still shows the last
		// item's values.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(layoutResId, null);
		}

		ImageView img = row.findViewById(R.id.img);
		// The image is read from a local file whose name ImageFileDownloader derives from
		// attachUrl/owner/place; an empty or null place uses the sample profile drawable.
		if (items.get(position).place != null && items.get(position).place.length() > 0) {
			String ImgStr = AppConfig2.attachUrl + "/" + items.get(position).owner + "/" + items.get(position).place;
			String Fname = new ImageFileDownloader(context, ImgStr).convertUrlToFileName(ImgStr);
			Uri imageUri = Uri.fromFile(new File(Fname));
			// ImageView skips reloading when given a URI equal to its current one, so clearing it
			// first forces the file to be decoded again.
			img.setImageURI(null);
			img.setImageURI(imageUri);
		} else {
			img.setImageResource(R.drawable.pic_profilesample);
		}
		TextView name = row.findViewById(R.id.name);
		name.setText(items.get(position).label);
		TextView reg_date = row.findViewById(R.id.reg_date);
		// Format code 5 picks the date style that setDateToDisp renders.
		reg_date.setText(FamyCommonUtil.setDateToDisp(context, items.get(position).timeMillis, 5));

		final Button confirm_button = row.findViewById(R.id.menu_confirm);
		final Button reject_button = row.findViewById(R.id.menu_reject);
		final TextView result_str = row.findViewById(R.id.menu_status);

		// Memo holds the request status: "N" means still open and shows the two buttons; every
		// other value shows only the status label.
		if (items.get(position).memo.equals("N")) {
			confirm_button.setVisibility(View.VISIBLE);
			reject_button.setVisibility(View.VISIBLE);
			result_str.setVisibility(View.GONE);

			// The listeners capture this position and this row's views, and are set again on every
			// getView call, so a recycled row always acts on the item it currently shows.
			confirm_button.setOnClickListener(new Button.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.Common_Alert))
					.setMessage(context.getString(R.string.ListAdapter_2))
					.setPositiveButton(context.getString(R.string.ListAdapter_3), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							String SysMsg = "";
							String Notice = context.getString(R.string.ListAdapter_4);

							// When no own location is returned, nothing is sent to the server and
							// only the failure toast is shown.
							LocationInfo myLoc = ServerApi.getMyLocation(context, UserSession.getUsn(context));
							if (myLoc == null) {
								SysMsg = context.getString(R.string.ListAdapter_5);
							} else {
								double clat = myLoc.latitude;
								double clon = myLoc.longitude;
								float ccur = myLoc.accuracy;
								// ctm is the local insert time for the message row; the response
								// itself carries myLoc.regDate as the location's time.
								long ctm = (new Date()).getTime();

								// The item's count and level fields, the user's usn and name, the
								// constant 2, the coordinates, accuracy, regDate and notice text
								// go to the server in that order.
								ServerResponse ret = ServerApi.responseLocation(context, items.get(position).count, UserSession.getUsn(context), UserSession.getName(context), items.get(position).level, 2, clat, clon, ccur, myLoc.regDate, Notice);

								if (ret.IsOk) {
									SysMsg = context.getString(R.string.ListAdapter_6, items.get(position).label);
									// A null first column lets SQLite assign the row id; the
									// notice text is placed inside single quotes and ctm is stored
									// as the message time.
									database = FamilyDatabaseHelper.getInstance(context).getWritableDatabase();
									database.execSQL("INSERT INTO message VALUES (null, " + items.get(position).count + ", " + UserSession.getUsn(context) + ", " + items.get(position).level + ", " + "14001" + ", " + "20001" + ", " + "''" + ", " + "''" + ", '" + Notice + "', " + ctm + " , 0, 0 )");
									// 리스트에 표시된 이전 메시지를 처리완료로 바꾼다.
									database.execSQL("UPDATE message SET status = 'C' WHERE type = 13001 AND action = 20002 AND status = 'N' AND tusn = " + items.get(position).level);
								} else {
									SysMsg = context.getString(R.string.ListAdapter_7);
								}
							}

							// From here on the code runs whatever the outcome above, so the item
							// is marked "C" and the counter drops even when the location was
							// missing or the server call failed.
							FamyCommonUtil.setToastMessage(context, SysMsg);

							// Writing the status back into the list item makes later redraws of
							// this row take the else branch and show the done label.
							items.get(position).memo = "C";
							confirm_button.setVisibility(View.GONE);
							reject_button.setVisibility(View.GONE);
							result_str.setVisibility(View.VISIBLE);
							result_str.setText(context.getString(R.string.ListAdapter_8));

							// The pending-request counter drops by one per answered request, e.g.
							// 3 becomes 2; a missing key reads as 0 and is written back as -1.
							// commit writes synchronously before returning.
							SharedPreferences sharedPref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
							int LocCnt = sharedPref.getInt("NEW_REQUEST_LOCATION", 0);
							SharedPreferences.Editor editor = sharedPref.edit();
							editor.putInt("NEW_REQUEST_LOCATION", (LocCnt - 1));
							editor.commit();
						}
					})
					.setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
						
						// Cancel does nothing beyond dismissing the dialog, leaving the item
						// pending.
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					})
					.show();
				}
			});
			
			reject_button.setOnClickListener(new Button.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.Common_Alert))
					.setMessage(context.getString(R.string.ListAdapter_9))
					.setPositiveButton(context.getString(R.string.ListAdapter_10), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Rejecting contacts no server: it only updates local state and the
							// pending counter.
							String SysMsg = context.getString(R.string.ListAdapter_11, items.get(position).label);

							database = FamilyDatabaseHelper.getInstance(context).getWritableDatabase();
							// The item's kind value is matched against the message table's _id, so
							// exactly the one stored request row is set to 'X'.
							database.execSQL("UPDATE message SET status = 'X' WHERE _id = " + items.get(position).kind);
							items.get(position).memo = "X";

							FamyCommonUtil.setToastMessage(context, SysMsg);

							confirm_button.setVisibility(View.GONE);
							reject_button.setVisibility(View.GONE);
							result_str.setVisibility(View.VISIBLE);
							result_str.setText(context.getString(R.string.ListAdapter_12));

							SharedPreferences sharedPref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
							int LocCnt = sharedPref.getInt("NEW_REQUEST_LOCATION", 0);
							SharedPreferences.Editor editor = sharedPref.edit();
							editor.putInt("NEW_REQUEST_LOCATION", (LocCnt - 1));
							editor.commit();
						}
					})
					.setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					})
					.show();
				}
			});
		} else {
			// For "C" or "X" the matching label is shown; any other value leaves whatever text the
			// reused row last held.
			confirm_button.setVisibility(View.GONE);
			reject_button.setVisibility(View.GONE);
			result_str.setVisibility(View.VISIBLE);

			if (items.get(position).memo.equals("C")) {
				result_str.setText(context.getString(R.string.ListAdapter_8));
			} else if (items.get(position).memo.equals("X")) {
				result_str.setText(context.getString(R.string.ListAdapter_12));
			}
		}

		return row;
	}

}
