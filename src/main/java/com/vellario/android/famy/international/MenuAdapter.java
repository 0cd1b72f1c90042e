/*
 * List adapter that shows one SelectorItem per row: its Item text, its Desc below, and a check
 * image. A checked row shows Item in bold with the on image.
 */
package com.vellario.android.famy.international;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class MenuAdapter extends ArrayAdapter<SelectorItem> {
	Context context;
	ArrayList<SelectorItem> items;
	int layoutRes;
	String tagName;
	int mode;

	public MenuAdapter(Context context, int textViewResourceId, ArrayList<SelectorItem> objects, String tag, int choiceMode) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.items = objects;
		this.layoutRes = textViewResourceId;
		this.tagName = tag;
		mode = choiceMode;
	}


	/**
	 * Every row, recycled or new, is refilled completely, text and image alike, so nothing from a
	 * previous item remains. New rows are inflated from the layout given to the constructor.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if(v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(layoutRes, null);
		}		
		TextView menuView = (TextView)v.findViewById(R.id.menu_name);
		TextView descView = (TextView)v.findViewById(R.id.menu_desc);
		ImageView selectedView = (ImageView)v.findViewById(R.id.menu_selected);

		descView.setText(items.get(position).Desc);

		if(items.get(position).IsChecked) {
			// Item is wrapped in bold tags and parsed as HTML, so any markup inside Item is
			// rendered too.
			menuView.setText(Html.fromHtml("<b>" + items.get(position).Item + "</b>"));
			selectedView.setImageResource(R.drawable.check_btn_on);
		} else {
			menuView.setText(items.get(position).Item);
			selectedView.setImageResource(R.drawable.check_btn_off);
		}

		return v;
	}

}
