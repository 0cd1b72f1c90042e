/*
 * Renders the geofence list for a group, where the last row also carries the footer action: add, a
 * limit notice or a buy button. Which actions appear depends on two statics of
 * GeofenceListActivity, hasGeofence and geofenceCount, plus the row position. Modify and add open
 * GeofenceSettingActivity with the group ids in the intent; delete asks for confirmation, removes
 * the geofence on a background task and then sends a message so the list is reloaded elsewhere
 * rather than edited here.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 지오펜스 목록 Adapter
 *  
 */
@SuppressLint("InlinedApi")
class GeofenceListAdapter extends ArrayAdapter<GeofenceInfo> {

	Context context;
	int layoutId;
	ArrayList<GeofenceInfo> geofences;

	public GeofenceListAdapter(Context context, int layoutId, ArrayList<GeofenceInfo> geofences) {
		super(context, layoutId, geofences);
		this.context = context;
		this.geofences = geofences;
		this.layoutId = layoutId;
	}


	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutId, null);
		}

		TextView txtGeofenceName = (TextView) convertView.findViewById(R.id.geofence_name);
		TextView txtGeofenceEndAlert = (TextView) convertView.findViewById(R.id.geofence_end_alert);
		LinearLayout layoutViwerTopLine = (LinearLayout) convertView.findViewById(R.id.layout_devider_top);
		LinearLayout layoutViwerBottomLine = (LinearLayout) convertView.findViewById(R.id.layout_devider_bottom);
		LinearLayout layoutGeofeneInfo = (LinearLayout) convertView.findViewById(R.id.layout_geofence_info);
		LinearLayout layoutGeofeneLimit = (LinearLayout) convertView.findViewById(R.id.layout_geofence_limit);
		LinearLayout btnModify = (LinearLayout) convertView.findViewById(R.id.btn_modify); 
		LinearLayout btnDelete = (LinearLayout) convertView.findViewById(R.id.btn_delete);
		LinearLayout btnAdd = (LinearLayout) convertView.findViewById(R.id.btn_geofence_add);
		LinearLayout btnBuy = (LinearLayout) convertView.findViewById(R.id.btn_geofence_item_buy);
		
		
		// Rows are recycled, so every optional view is hidden first and the branches below only
		// switch views on.
		txtGeofenceEndAlert.setVisibility(View.GONE);
		layoutViwerTopLine.setVisibility(View.GONE);
		layoutViwerBottomLine.setVisibility(View.GONE);
		layoutGeofeneInfo.setVisibility(View.GONE);
		layoutGeofeneLimit.setVisibility(View.GONE);
		btnModify.setVisibility(View.GONE);
		btnDelete.setVisibility(View.GONE);
		btnAdd.setVisibility(View.GONE);
		btnBuy.setVisibility(View.GONE);
		
		// An sn above zero marks a saved geofence; a row with sn 0 shows no name or info block but
		// can still carry the footer.
		if (geofences.get(position).sn > 0) {
			layoutViwerTopLine.setVisibility(View.VISIBLE);
			layoutGeofeneInfo.setVisibility(View.VISIBLE);
			txtGeofenceName.setText(geofences.get(position).name);
		}
		
		// Footer rules, worked through: with hasGeofence, a count of 4 shows add and 5 shows the
		// limit notice; without it, 0 shows add and 1 or more shows buy.
		if (position == geofences.size() - 1) {
			if (geofences.get(position).sn > 0) {
				layoutViwerBottomLine.setVisibility(View.VISIBLE);
			}
			
			if (GeofenceListActivity.hasGeofence) {
				if (GeofenceListActivity.geofenceCount < 5) {
					btnAdd.setVisibility(View.VISIBLE);
				} else {
					layoutGeofeneLimit.setVisibility(View.VISIBLE);
				}
			} else {
				if (GeofenceListActivity.geofenceCount < 1) {
					btnAdd.setVisibility(View.VISIBLE);
				} else {
					btnBuy.setVisibility(View.VISIBLE);
				}
			}
		}
		
		// Without hasGeofence only the first row stays editable; later rows show the end alert
		// instead.
		if (GeofenceListActivity.hasGeofence) {
			btnModify.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.VISIBLE);
		} else {
			if (position == 0) {
				btnModify.setVisibility(View.VISIBLE);
				btnDelete.setVisibility(View.VISIBLE);
			} else {
				txtGeofenceEndAlert.setVisibility(View.VISIBLE);
			}
		}

		btnModify.setClickable(true);
		btnModify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GeofenceSettingActivity.class);
				// Reuses an existing settings screen on the back stack instead of stacking a new
				// one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Passing GEOFENCE_SN opens an existing geofence; the add button below omits it.
				intent.putExtra("GEOFENCE_SN", geofences.get(position).sn);
				intent.putExtra("GROUP_USN", geofences.get(position).groupUsn);
				intent.putExtra("GROUP_SN", geofences.get(position).groupSn);
				context.startActivity(intent);
			}
		});
		
		btnDelete.setClickable(true);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder _alert = new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.Common_Alert))
				.setMessage(context.getString(R.string.famy_string_0439))
				.setPositiveButton(context.getString(R.string.Common_OK), new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
						// Cancelable, so the user can dismiss it while the delete is still
						// running.
						final ProgressDialog dialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.Common_Wait));
						dialog.setCancelable(true);
								
						// Local class so it can capture position and the progress dialog from the
						// enclosing listeners.
						class DeleteGeofenceTask extends AsyncTask<Void, Void, String[]> {
							@Override
							protected String[] doInBackground(Void... arg0) {
								
								// The server call's outcome is not checked; the task returns null
								// whatever happens.
								ServerApi.removeGeofenceSetting(context, geofences.get(position).sn);
								
								return null;
							}

							@Override
							protected void onPostExecute(String[] result) {
								super.onPostExecute(result);
								
								if(dialog != null) {
									dialog.dismiss();
								}
								
								// 지오펜스 목록 갱신 알림
								PlaceInfo info = new PlaceInfo();
								info.index = 50023;
								FamyCommonUtil.sendMessageInfo(context, info);
								
							}
						}
						
						DeleteGeofenceTask deleteGeofenceTask = new DeleteGeofenceTask();
						// From Honeycomb on, execute runs tasks one at a time, so the thread pool
						// is requested to run this in parallel with other tasks.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							deleteGeofenceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							deleteGeofenceTask.execute();
						}
						
					}
				}).setNegativeButton(context.getString(R.string.Common_Cancel), new AlertDialog.OnClickListener() {
					// Cancel only closes the dialog.
					@Override
					public void onClick(DialogInterface dialog, int id) { 
					}
				});
				
				_alert.show();
				
			}
		});
		
		btnAdd.setClickable(true);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No geofence sn is passed, so the settings screen starts a new geofence for this
				// row's group.
				Intent intent = new Intent(context, GeofenceSettingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("GROUP_USN", geofences.get(position).groupUsn);
				intent.putExtra("GROUP_SN", geofences.get(position).groupSn);
				context.startActivity(intent);
			}
		});
		
		btnBuy.setClickable(true);
		btnBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the purchase popup for the geofence item with action "ADD" and the row's
				// group ids.
				PopupDialogs.displayPopupBuyGeofenceItem(context, AppConfig2.SERVER_SETTINGS.SHOP_GEOFENCE_30, "ADD", 0, geofences.get(position).groupSn, geofences.get(position).groupUsn);
			}
		});
		
		return convertView;
	}

}
