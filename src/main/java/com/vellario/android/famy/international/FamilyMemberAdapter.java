/*
 * Renders each member of a family group with a photo, name, mode label and status line, and wires
 * a per-row cancel area to a server request. The row's GroupStatus and Status strings decide which
 * status text shows and whether the cancel area is visible. Clicking the area shows a confirmation
 * whose wording depends on Status and on whether the row is the signed-in user. Confirming starts
 * a local AsyncTask that calls ServerApi.requestFamilyOut off the UI thread and closes the wait
 * dialog afterward.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * List adapter for family group members with cancel / remove actions.
 */
@SuppressLint("InlinedApi") 
class FamilyMemberAdapter extends ArrayAdapter<MemberInfo> {
	/**
	 * Static, so every FamilyMemberAdapter shares one value, set to the parent activity by the
	 * most recent constructor call.
	 */
	static Activity activity;
	Context context;
	ArrayList<MemberInfo> items;
	int layoutId;	

	public FamilyMemberAdapter(Activity parent,	Context context, int layoutResourceId, ArrayList<MemberInfo> objects) {

		super(context, layoutResourceId, objects);

		this.activity = parent;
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

		LinearLayout menu_family_cancel    = (LinearLayout)v.findViewById(R.id.menu_family_cancel);
		TextView family_status  = (TextView)v.findViewById(R.id.family_status);
		TextView member_interval= (TextView)v.findViewById(R.id.member_interval);
		ImageView img           = (ImageView)v.findViewById(R.id.img);
		// Cleared first because a recycled row view keeps the image of whichever member it last
		// showed.
		img.setImageURI(null);

		// A non-empty ImgMarker is treated as a file path to the member's photo; null or empty
		// falls back to the sample profile drawable.
		if ( items.get(position).ImgMarker != null && items.get(position).ImgMarker.length() > 0 )
		{
			img.setVisibility(View.VISIBLE);	
			img.setImageURI(Uri.fromFile( new File(items.get(position).ImgMarker)));
		}
		else
		{
			img.setImageResource(R.drawable.pic_profilesample);
		}

		TextView name           = (TextView)v.findViewById(R.id.member_name);
		TextView mode           = (TextView)v.findViewById(R.id.member_mode);
		name.setText( items.get(position).Name);
		// Mode indexes AppConfig2.modeNames, so it must lie within that array; for modes 0 through
		// 3 this label is then replaced.
		mode.setText( this.context.getString( AppConfig2.modeNames[ items.get(position).Mode] ));

		// Modes 0 and 1 share the first full name, and modes 2 and 3 share the fourth (index 3);
		// other modes keep the short name set above.
		if ( items.get(position).Mode == 0 || items.get(position).Mode == 1 )
			mode.setText( this.context.getString( AppConfig2.modeFullNames[ 0 ] ));
		else if ( items.get(position).Mode == 2 || items.get(position).Mode == 3 )
			mode.setText( this.context.getString( AppConfig2.modeFullNames[ 3 ] ));

		// GroupStatus "R" hides the cancel area entirely. The status line then shows the formatted
		// RegDate when Status is also "R", otherwise a fixed string.
		if ( items.get(position).GroupStatus.equals( "R") )
		{
			menu_family_cancel.setVisibility( View.GONE);	
			family_status.setVisibility( View.VISIBLE);

			if ( items.get(position).Status.equals( "R") )
				family_status.setText( this.context.getString(R.string.item_shop_39, FamyCommonUtil.setDateToDisp( this.context, items.get(position).RegDate, 8)));
			else
				family_status.setText( this.context.getString(R.string.ListAdapter_13));				
		}		
		else
		{
			// With any other GroupStatus the cancel area shows. Status "R" gives the RegDate
			// message; any other Status also fills the interval text and shows just the formatted
			// RegDate.
			if ( items.get(position).Status.equals( "R") )
			{
				menu_family_cancel.setVisibility( View.VISIBLE);	
				family_status.setText( this.context.getString(R.string.item_shop_39, FamyCommonUtil.setDateToDisp( this.context, items.get(position).RegDate, 8)));
				family_status.setVisibility( View.VISIBLE);
			}
			else
			{
				member_interval.setText( this.context.getString(R.string.famy_string_0210, items.get(position).LocationInterval));
				menu_family_cancel.setVisibility( View.VISIBLE);	
				family_status.setText( FamyCommonUtil.setDateToDisp( this.context, items.get(position).RegDate, 8));
				family_status.setVisibility( View.VISIBLE);
			}
		}

		// The listener is reattached on every bind, so a recycled view acts on its current
		// position, which the anonymous class captures as final.
		menu_family_cancel.setClickable(true);
		menu_family_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Status "R" and other statuses lead to different confirmations, but both end in
				// ServerApi.requestFamilyOut with this row's fields.
				if ( items.get(position).Status.equals( "R"))
				{
					String message;
					// The wording differs when the row is the signed-in user, compared by Usn, and
					// that variant includes the group name.
					if ( UserSession.getUsn( context) == items.get(position).Usn )
						message = context.getString( R.string.ListAdapter_24, items.get(position).GroupName);
					else
						message = context.getString( R.string.ListAdapter_28);

					new AlertDialog.Builder(context)
					.setTitle(context.getString( R.string.Common_Alert))
					.setMessage( message)
					.setPositiveButton(context.getString( R.string.ListAdapter_29), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							final ProgressDialog waitDialog = ProgressDialog.show(context, context.getString( R.string.Common_Alert), context.getString( R.string.Common_Wait));
							waitDialog.setCancelable(true);
							// A local class, so it can read the final waitDialog, context, items
							// and position. doInBackground sends the request, and onPostExecute
							// only dismisses the wait dialog, ignoring the null it receives.
							class FamilyLeaveTask extends AsyncTask <Void, Void, String[]>{
								protected void showResult(String result[]) {             
									super.onPostExecute(result); 

									if ( waitDialog != null)
										waitDialog.dismiss();		                
								}
								protected String[] requestOut( Void... arg0)
								{								
									ServerApi.requestFamilyOut(context, items.get(position).GroupSn, items.get(position).GroupName,
											items.get(position).Usn, items.get(position).Name, items.get(position).Status, items.get(position).UserID);	

									return null;
								}

								@Override
								protected String[] doInBackground(Void... arg0) {
									return requestOut(arg0);
								}

								@Override
								protected void onPostExecute(String[] result) {
									showResult(result);
								}								
							}

							FamilyLeaveTask task = new FamilyLeaveTask();

							// Thread-pool execution on Honeycomb and later keeps this task from
							// queuing behind other AsyncTasks, which default execution runs one at
							// a time.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
							} else {
								task.execute(new Void[0]);
							}							                
						}
					})
					.setNegativeButton(context.getString( R.string.Common_Cancel), new DialogInterface.OnClickListener() {          

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.show();
				}
				else
				{
					// On the signed-in user's own row, removal is refused with an alert when the
					// group has at most one valid member and a maximum size above the default. For
					// example, a count of 1 and a maximum above DEFAULT_FAMILY_MEMBER_SIZE stops
					// here.
					String message = "";
					if ( UserSession.getUsn( context) == items.get(position).Usn )
					{
						final int count = ServerApi.getMemberVaildCount(items.get(position).GroupSn);

						if (( count <= 1 ) && ServerApi.getMemberMaxCount(items.get(position).GroupSn) > AppConfig2.SERVER_SETTINGS.DEFAULT_FAMILY_MEMBER_SIZE)
						{
							new AlertDialog.Builder(context)
							.setTitle(context.getString( R.string.Common_Alert))
							.setMessage( context.getString( R.string.item_shop_78))
							.setPositiveButton(context.getString( R.string.Common_OK), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) { 
								}
							})
							.show();
							// Returning here skips the removal confirmation below, so no request
							// is sent.
							return;
						}
						else
						{
							message = context.getString( R.string.ListAdapter_38, items.get(position).GroupName, items.get(position).Name);
						}					
					}
					else
					{
						// Other members' rows always reach the confirmation with the same
						// group-and-name message.
						message = context.getString( R.string.ListAdapter_38, items.get(position).GroupName, items.get(position).Name);
					}

					new AlertDialog.Builder(context)
					.setTitle(context.getString( R.string.Common_Alert))
					.setMessage( message)
					.setPositiveButton(context.getString( R.string.ListAdapter_18), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							final ProgressDialog waitDialog = ProgressDialog.show(context, context.getString( R.string.Common_Alert), context.getString( R.string.Common_Wait));
							waitDialog.setCancelable(true);
							class MemberRemoveTask extends AsyncTask <Void, Void, String[]>{
								protected void showResult(String result[]) {             
									super.onPostExecute(result); 

									if ( waitDialog != null)
										waitDialog.dismiss();		                
								}
								protected String[] requestOut( Void... arg0)
								{								
									ServerApi.requestFamilyOut(context, items.get(position).GroupSn, items.get(position).GroupName,
											items.get(position).Usn, items.get(position).Name, items.get(position).Status, items.get(position).UserID);

									// Members whose Type is not "NORMAL" also get a BLE device
									// lookup by Usn, and geofence info is then removed for that
									// device's id and type, after requestFamilyOut is called.
									if ( !items.get(position).Type.equals("NORMAL"))
									{
										BleDeviceInfo device_info = ServerApi.getBleDeviceInfo(context, items.get(position).Usn);
										ServerApi.removeGeofenceInfo( context, 0, device_info.id, device_info.type);
									}
									return null;
								}

								@Override
								protected String[] doInBackground(Void... arg0) {
									return requestOut(arg0);
								}

								@Override
								protected void onPostExecute(String[] result) {
									showResult(result);
								}								
							}

							MemberRemoveTask task = new MemberRemoveTask();

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
							} else {
								task.execute(new Void[0]);
							}                           
						}
					})
					.setNegativeButton(context.getString( R.string.Common_Cancel), new DialogInterface.OnClickListener() {          

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.show();
				}
			}
		});

		return v;
	}	
}
