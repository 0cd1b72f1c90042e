/*
 * Fills each list row with an ItemRecord's label and its timestamp, formatted for display by
 * FamyCommonUtil.setDateToDisp, reusing a recycled row view when the list supplies one.
 */
package com.vellario.android.famy.international;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List adapter showing item names with their valid date.
 */
class DatedItemAdapter extends ArrayAdapter<ItemRecord> {
	Context context;
	ArrayList<ItemRecord> items;
	int layoutId;
	/**
	 * Starts at -1, a value no row position can take.
	 */
	int selectedPosition = -1;

	public DatedItemAdapter(Context context, int layoutResourceId, ArrayList<ItemRecord> objects) {

		super(context, layoutResourceId, objects);

		this.context  = context;
		this.items    = objects;
		this.layoutId = layoutResourceId;		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Inflates only when the list has no recycled view; a recycled view already has both text
		// fields, and both are overwritten below.
		if (v == null) {

			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(layoutId, null);
		}

		TextView name = (TextView)v.findViewById(R.id.txt_item_name);
		TextView date = (TextView)v.findViewById(R.id.txt_valid_date);

		name.setText(items.get(position).label);			
		date.setText( FamyCommonUtil.setDateToDisp( context, items.get(position).timestamp, 8));

		return v;
	}	
}
