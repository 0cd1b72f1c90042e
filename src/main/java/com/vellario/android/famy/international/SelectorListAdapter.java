/*
 * Renders SelectorItem rows as a checklist. The label is bold when checked, the check icon and
 * background follow IsChecked, and the description shows only when one is present. In adapters
 * built with type "GROUP", a row whose ValidGroup or ValidMember is 0 also shows a rebuy label;
 * other types never show it. Rows are recycled, so each branch sets every state it touches.
 */
package com.vellario.android.famy.international;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

class SelectorListAdapter extends ArrayAdapter<SelectorItem>
{
	Context context; 
	int layoutResId;
	ArrayList<SelectorItem> items;
	/**
	 * Compared with "GROUP" in getView, so it must not be null.
	 */
	String type;

	public SelectorListAdapter(Context context, int layoutResourceId, ArrayList<SelectorItem> items, String type)
	{
		super(context, layoutResourceId, items);		
		
		this.context = context;
		this.items = items;
		this.layoutResId = layoutResourceId;
		this.type = type;
	} 

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View layout = convertView;

		if(layout == null) 
		{
			LayoutInflater inflater;
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(layoutResId, null);
		}

		LinearLayout linear = (LinearLayout) layout.findViewById(R.id.selector_list);
		TextView name = (TextView) layout.findViewById(R.id.menu_name);
		TextView description = (TextView) layout.findViewById(R.id.menu_desc);
		TextView rebuy = (TextView) layout.findViewById(R.id.menu_rebuy);
		ImageView image = (ImageView) layout.findViewById(R.id.menu_selected);
		
        // A null Desc hides the field; an empty string still shows it.
        if(items.get(position).Desc != null)
        {
        	description.setVisibility(View.VISIBLE);
        	description.setText(items.get(position).Desc);
        }
        else
        	description.setVisibility(View.GONE);
		
		// Checked rows get bold text, the on icon and the white background, and unchecked rows get
		// the plain versions. Setting both sides keeps a recycled row from keeping the wrong look.
		if(items.get(position).IsChecked == true)
		{
			name.setText(Html.fromHtml("<b>" + items.get(position).Item + "</b>"));
			image.setImageResource(R.drawable.check_btn_on);
			
			linear.setBackgroundResource(R.drawable.button_rec_white);
		}
		else
		{
			name.setText(items.get(position).Item);
			image.setImageResource(R.drawable.check_btn_off);
			
			linear.setBackgroundResource(R.drawable.button_rec_gray);
		}
		
		if(type.equals("GROUP") == true)
		{
			// ValidGroup is tested first, so when both values are 0 the group message
			// (item_shop_48) wins over the member message.
			if(items.get(position).ValidGroup == 0)
			{
				rebuy.setText(context.getString(R.string.item_shop_48));
				
				rebuy.setVisibility(View.VISIBLE);
				rebuy.setClickable(true);
				rebuy.setOnClickListener(new View.OnClickListener()
	    		{
					@Override
					public void onClick(View v)
					{
					}
	    		});
			}
			else if(items.get(position).ValidMember == 0)
			{
				rebuy.setText(context.getString(R.string.item_shop_49));
				
				rebuy.setVisibility(View.VISIBLE);
				rebuy.setClickable(true);
				rebuy.setOnClickListener(new View.OnClickListener()
	    		{
					@Override
					public void onClick(View v)
					{
					}
	    		});
			}
			else
			{
				// Clearing the text as well as hiding the view keeps a recycled row from carrying
				// an old message.
				rebuy.setText("");
				rebuy.setVisibility(View.GONE);
			}
		}
		else
		{
			rebuy.setVisibility(View.GONE);
		}
		
		return layout;
	}
}
