/*
 * Binds MessageRecord entries to rows of a heart record: purchase date from regDate, item name
 * from attachName, validity date from logDate, hearts from count, and a Y or N flag from isRead.
 * The group-name line is resolved on each bind, in some cases through ServerApi member lookups.
 */
package com.vellario.android.famy.international;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/*****************************************************************************
 * 클래스명 : HeartItemAdapter
 * 기능 설명 : 하트 기록을 위한 어댑터
 *****************************************************************************/
class HeartItemAdapter extends ArrayAdapter<MessageRecord> {
	
	/* variables */
	Context context;
	ArrayList<MessageRecord> items;
	int layoutResId;
	int selectedPosition = -1;
	
	/*****************************************************************************
	 * 함수명 : HeartItemAdapter
	 * 기능 설명 : 생성자
	 * param context : context
	 * param layoutResourceId : 레이아웃 리소스 ID
	 * param items : 기록 리스트
	 *****************************************************************************/
	public HeartItemAdapter(Context context, int layoutResourceId, ArrayList<MessageRecord> items) {
		super(context, layoutResourceId, items);
		this.context = context;
		this.items = items;
		this.layoutResId = layoutResourceId;
	}
	
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent)
	{
		View v = null;
		
		// A recycled row is reused as is; every view below is set again, so no earlier record's
		// values remain.
		if(convertView == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(this.layoutResId, null);
		} else {
			v = convertView;
		}
		
		TextView txtBuyDate 	= (TextView)v.findViewById(R.id.txt_buy_date);
		TextView txtItemName 	= (TextView)v.findViewById(R.id.txt_item_name);
		TextView txtGroupName 	= (TextView)v.findViewById(R.id.txt_group_name);
		TextView txtValidDate 	= (TextView)v.findViewById(R.id.txt_valid_date);
		TextView txtHeart		= (TextView)v.findViewById(R.id.txt_heart);
		TextView txtRebuy		= (TextView)v.findViewById(R.id.txt_rebuy);

		txtBuyDate.setText(FamyCommonUtil.setDateToDisp(context, items.get(pos).regDate, 13));
		txtItemName.setText(items.get(pos).attachName);
		txtValidDate.setText(FamyCommonUtil.setDateToDisp(context, items.get(pos).logDate, 13));
		// Group-name order: a positive type looks up member info by type; otherwise a non-empty
		// status is shown directly; otherwise a usn matching either subscription setting looks up
		// member info by action; anything else, or a null lookup, hides the line.
		if(items.get(pos).type > 0){
			MemberInfo mi = ServerApi.getMemberInfo(context, true, 0, items.get(pos).type);
			if(mi != null){
				txtGroupName.setVisibility(View.VISIBLE);
				txtGroupName.setText(mi.Name);
			} else {
				txtGroupName.setVisibility(View.GONE);
				txtGroupName.setText("");
			}
		} else {
			if(items.get(pos).status != null && !items.get(pos).status.equals("")){
				txtGroupName.setVisibility(View.VISIBLE);
				txtGroupName.setText(items.get(pos).status);
			} else if(items.get(pos).usn == AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_TICKET_SUBSCRIPTION ||
					items.get(pos).usn == AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_RETAIN_SUBSCRIPTION){
				// Runs on each bind of such a row, so scrolling back repeats the lookup.
				MemberInfo mi = ServerApi.getMemberInfo(this.context, items.get(pos).action);
				FamyCommonUtil.setLog("!!!!!!!!!!!!! mArrSrc.get(pos).MemberSn " + items.get(pos).action);
				if(mi != null){
					txtGroupName.setVisibility(View.VISIBLE);
					txtGroupName.setText(mi.Name);
				} else {
					txtGroupName.setVisibility(View.GONE);
					txtGroupName.setText("");
				}
			} else {
				txtGroupName.setVisibility(View.GONE);
				txtGroupName.setText("");
			}
		}
		// Logs action for every row, whichever branch ran.
		FamyCommonUtil.setLog("!!!!!!!!!!!!! mArrSrc.get(pos).MemberSn " + items.get(pos).action);
		// count fills the item_shop_82 format string, the same one the shop list uses for heart
		// amounts.
		txtHeart.setText(context.getString(R.string.item_shop_82, items.get(pos).count));

		if (items.get(pos).isRead) {
			txtRebuy.setText("N");
		} else {
			txtRebuy.setText("Y");
		}
		
		return v;
	}

}
