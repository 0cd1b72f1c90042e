/*
 * Lists saved location records. A saveSn of 0 stands for a file in the public Downloads folder,
 * any other value for a record kept on the server. The view link opens LocationSaveViewActivity
 * with either the file path or the saveSn. The delete icon tints while pressed, then asks for
 * confirmation and deletes the file or calls ServerApi. On success the item is removed through
 * LocationSaveListActivity's static adapter and countView, so those must be the adapter and label
 * showing this list.
 */
package com.vellario.android.famy.international;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

class LocationSaveListAdapter extends ArrayAdapter<LocationSaveItem> {

	Context context;
	int layoutResId;
	ArrayList<LocationSaveItem> items = new ArrayList<LocationSaveItem>();

	public LocationSaveListAdapter(Context context, int layoutResourceId, ArrayList<LocationSaveItem> items) {
		super(context, layoutResourceId, items);
		this.context = context;
		this.items = items;
		this.layoutResId = layoutResourceId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;

		// Rows are recycled by the ListView; inflation happens only when no old row is passed in,
		// and each bound field below is reset per call.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(layoutResId, null);
		}

		ImageView delete_button = row.findViewById(R.id.image_delete);
		TextView fname = row.findViewById(R.id.text_file_name);
		TextView view_button = row.findViewById(R.id.text_view);
		// Local files show their plain name; server records get a built name, e.g. fileName "abc"
		// becomes "famy_abc_<start>_<end>" with both dates in setDateToDisp format 14.
		if (items.get(position).saveSn == 0) {
			fname.setText(items.get(position).fileName);
		} else {
			fname.setText("famy_" + items.get(position).fileName + "_" +
					FamyCommonUtil.setDateToDisp(context, items.get(position).startDate,14) + "_" +
					FamyCommonUtil.setDateToDisp(context, items.get(position).endDate,14));
		}
		view_button.setClickable(true);
		view_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The viewer takes either DATA_PATH, the full Downloads path for a local file, or
				// SAVE_SN, the server record number, depending on saveSn.
				if (items.get(position).saveSn == 0) {
					String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + items.get(position).fileName;
					Intent intent = new Intent(context, LocationSaveViewActivity.class);
					intent.putExtra("DATA_PATH", path);
					// CLEAR_TOP with SINGLE_TOP reuses an existing viewer instance already in the
					// task, clearing activities above it, instead of stacking another copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, LocationSaveViewActivity.class);
					intent.putExtra("SAVE_SN", items.get(position).saveSn);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(intent);
				}
			}
		});

		// A touch listener rather than a click listener is used so the press can be shown: DOWN
		// lays a translucent dark filter over the icon, UP clears it and opens the confirm dialog.
		delete_button.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				if (action == android.view.MotionEvent.ACTION_DOWN) {
					((ImageView) v).setColorFilter(Color.parseColor("#30000000"));
				} else if (action == android.view.MotionEvent.ACTION_UP) {
					((ImageView) v).setColorFilter(Color.parseColor("#00000000"));

					new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.Common_Alert))
					.setMessage(context.getString(R.string.famy_string_0353))
					.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// File.delete returns false when the file cannot be removed; then the
							// list and count stay as they are and no message is shown.
							if (items.get(position).saveSn == 0) {
								String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + items.get(position).fileName;
								File f = new File(path);
								if (f.delete()) {
									// Removal goes through the activity's static adapter and the
									// count label is rebuilt from its new size, e.g. 5 entries
									// become 4.
									LocationSaveListActivity.adapter.remove(items.get(position));
									LocationSaveListActivity.adapter.notifyDataSetChanged();
									LocationSaveListActivity.countView.setText(context.getString(R.string.famy_string_0357, LocationSaveListActivity.adapter.getCount()));
								}
							} else {
								// For server records the list entry is removed only when the
								// server reports IsOk; on failure nothing changes on screen.
								ServerResponse result = ServerApi.removeLocationSaveData(context, UserSession.getUsn(context), items.get(position).saveSn);
								if (result.IsOk) {
									LocationSaveListActivity.adapter.remove(items.get(position));
									LocationSaveListActivity.adapter.notifyDataSetChanged();
									LocationSaveListActivity.countView.setText(context.getString(R.string.famy_string_0357, LocationSaveListActivity.adapter.getCount()));
								}
							}

						}
					})
					.setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					})
					.show();
				}
				// Consuming every event, DOWN included, is what makes the view receive the
				// matching UP where the dialog is opened.
				return true;
			}
		});

		return row;
	}

}
