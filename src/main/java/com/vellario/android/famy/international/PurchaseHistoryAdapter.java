/*
 * Binds ShopItem2 purchases to history rows showing the buy date, heart count and price text,
 * reusing a recycled row view when the list offers one.
 */
package com.vellario.android.famy.international;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class PurchaseHistoryAdapter extends ArrayAdapter<ShopItem2> {

    /* variables */
    Context context;
    ArrayList<ShopItem2> items;
    int layoutResId;
    int selectedPosition = -1;


    public PurchaseHistoryAdapter(Context context, int layoutResourceId, ArrayList<ShopItem2> items)
    {
        super(context, layoutResourceId, items);
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResourceId;

    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent)
    {
        View v = null;

        if(convertView == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(this.layoutResId, null);
        } else {
            v = convertView;
        }

        TextView txtBuyDate      = (TextView)v.findViewById(R.id.txt_buy_date);
        TextView txtAmount       = (TextView)v.findViewById(R.id.txt_amount);
        TextView txtPrice        = (TextView)v.findViewById(R.id.txt_price);

        // Date format mode 13 matches the heart record list's date columns.
        txtBuyDate.setText(FamyCommonUtil.setDateToDisp(context, items.get(pos).buyDate, 13));
        // Concatenating with "" makes a String, so setText shows it as text; passing the int alone
        // would pick setText(int) and look it up as a string resource ID.
        txtAmount.setText(""+items.get(pos).heartCount);
        txtPrice.setText(items.get(pos).priceText);


        return v;
    }

}
