/*
 * Lists heart-charge items with a selection mark, amount, won price and discount, and runs a
 * purchase dialog when a row is tapped. The selected row lives in the static
 * ShopActivity.selectedIndex: getView draws the check mark from it, and a tap writes it and
 * refreshes ShopActivity.chargeDoAdapter so the rows redraw. The dialog shows total hearts and
 * price, and its buy button starts a web heart charge with the chosen payment method.
 */
package com.vellario.android.famy.international;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

/*****************************************************************************
 * 클래스명 : ShopItemAdapter3
 * 기능 설명 : 하트 충전 아이템 목록을 위한 Adapter
 *****************************************************************************/
class ShopItemAdapter3 extends ArrayAdapter<ShopItem2> {
	
	/* variables */
	Context context;
	ArrayList<ShopItem2> items;
	int layoutResId;
	int selectedPosition = -1;
	
	/*****************************************************************************
	 * 함수명 : ShopItemAdapter3
	 * 기능 설명 : 생성자
	 * param context : context
	 * param layoutResourceId : 레이아웃 리소스 ID
	 * param items : 데이터 리스트
	 *****************************************************************************/
	public ShopItemAdapter3(Context context, int layoutResourceId, ArrayList<ShopItem2> items) {
		super(context, layoutResourceId, items);
		this.context = context;
		this.items = items;
		this.layoutResId = layoutResourceId;
	}
	
	/*****************************************************************************
	 * 함수명 : getView
	 * 기능 설명 : Adapter 생성
	 * param pos : 현재 행의 인덱스
	 * param convertView : ListView의 한 행의 내용
	 * param parent : ViewGroup
	 *****************************************************************************/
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

		ImageView mImgSelector  = (ImageView)v.findViewById(R.id.menu_selected);
		LinearLayout selectList = (LinearLayout)v.findViewById(R.id.select_list);
		TextView txtAmount       = (TextView)v.findViewById(R.id.txt_amount);
		TextView txtPrice        = (TextView)v.findViewById(R.id.txt_price);
		TextView txtDiscountRate = (TextView)v.findViewById(R.id.txt_discount_rate);

		// Only the row whose position equals the shared index gets the checked image; an index
		// matching no row leaves all unchecked.
		if(ShopActivity.selectedIndex == pos){
			mImgSelector.setImageResource(R.drawable.btn_select_check);
		} else {
			mImgSelector.setImageResource(R.drawable.btn_select);
		}

		// With a bonus the text is heartCount, a plus sign, then the bonus through item_shop_82;
		// heartCount 100 with bonus 10 gives "100+" followed by the formatted 10.
		if(items.get(pos).bonusAmount == 0) {
			txtAmount.setText(this.context.getString(R.string.item_shop_82, items.get(pos).heartCount));
		} else {
			txtAmount.setText(items.get(pos).heartCount + "+" + this.context.getString(R.string.item_shop_82, items.get(pos).bonusAmount));
		}
		// The store-name comparisons below are between fixed literals and only the last one holds,
		// so the price always ends as a won sign and grouped priceKrw, e.g. 12000 as ₩12,000;
		// getCountryCode is still called and must return non-null.
		DecimalFormat df = new DecimalFormat("###,###");
		if("GOOGLE".equals("NAVER")){
			txtPrice.setText("\u20a9" + df.format(items.get(pos).priceKrw));
		} else {
			String countryCode = UserSession.getCountryCode(this.context);
			if(countryCode.equals("kr") && "WEB_STORE".equals("PLAY_STORE")) {
				txtPrice.setText("\u20a9" + df.format(items.get(pos).priceKrw));
			} else {
				txtPrice.setText(""+items.get(pos).priceText);
			}
		}

		if("WEB_STORE".equals("WEB_STORE") ||
				"WEB_STORE".equals("ONE_STORE"))
		{
			txtPrice.setText("\u20a9" + df.format(items.get(pos).priceKrw));
		}

		txtDiscountRate.setText(items.get(pos).discountRate + "%");


		// Reset to white on every bind because a tap greys the row and a recycled view would keep
		// that colour.
		selectList.setBackgroundColor(Color.parseColor("#ffffff"));
		selectList.setClickable(true);



		selectList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				view.setBackgroundColor(Color.parseColor("#e1e1e1"));
				// Writing the shared index and notifying the activity's adapter redraws the rows,
				// moving the check mark here.
				ShopActivity.selectedIndex = pos;
				ShopActivity.chargeDoAdapter.notifyDataSetChanged();

				DecimalFormat df = new DecimalFormat("###,###");
				// The dialog total counts the bonus: heartCount 100 with bonusAmount 10 gives 110;
				// bonus 0 leaves heartCount.
				int mHeartTotal = 0;
				if(items.get(pos).bonusAmount == 0) {
					mHeartTotal = items.get(pos).heartCount;
				} else {

					mHeartTotal = items.get(pos).heartCount + items.get(pos).bonusAmount;
				}

				String strPrice = "";
				String countryCode = UserSession.getCountryCode(context);

				// Only an exact "KR" country code prices the dialog in won from priceKrw; any
				// other code uses priceText.
				if(countryCode.equals("KR")) {
					strPrice = "\u20a9" + df.format(items.get(pos).priceKrw);
				} else {
					strPrice = items.get(pos).priceText;
				}

				final Dialog dialog = new Dialog(context, R.style.FullDialog);
				dialog.setContentView(R.layout.popup_buy_heart);
				// Outside touches do not close the dialog; the back key still can.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();

				LinearLayout chargeTypeLayout = (LinearLayout) dialog.findViewById(R.id.layout_charge_type);

				// This literal comparison always holds, so the payment-method choice is always
				// shown.
				if("WEB_STORE".equals("WEB_STORE") ||
						"WEB_STORE".equals("ONE_STORE"))
				{
					chargeTypeLayout.setVisibility(View.VISIBLE);
				}


				final TextView messageView = (TextView) dialog.findViewById(R.id.message);
				messageView.setText(context.getString(R.string.item_shop_70, mHeartTotal, strPrice));

				final RadioButton rbCard = (RadioButton) dialog.findViewById(R.id.radio_card);
				final RadioButton rbBank = (RadioButton) dialog.findViewById(R.id.radio_bank);


				final TextView menuCancel = (TextView) dialog.findViewById(R.id.menu_cancel);
				menuCancel.setClickable(true);
				menuCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				final TextView menuBuy = (TextView) dialog.findViewById(R.id.menu_buy);
				menuBuy.setClickable(true);
				menuBuy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if("WEB_STORE".equals("WEB_STORE") ||
								"WEB_STORE".equals("ONE_STORE")
								)
						{
							// Card is the default, so with neither radio checked the charge uses
							// wcard; a checked bank radio switches it to vbank.
							String method = "wcard";

							if(rbCard.isChecked())
							{
								method="wcard";
							}
							else if(rbBank.isChecked())
							{
								method="vbank";
							}
							// Only heartCount is passed; the bonus appears solely in the dialog
							// text, and the dialog closes once the call returns.
							PopupDialogs.setHeartChargeWeb(context, items.get(pos).heartCount, method);
						} else {

							PopupDialogs.setHeartCharge(context, items.get(pos).heartCount);
						}
						dialog.dismiss();
					}
				});

			}
		});

		return v;
	}
}
