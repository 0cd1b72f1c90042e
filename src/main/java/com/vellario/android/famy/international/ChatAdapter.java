/*
 * Binds ChatMessage items to chat-log rows, laying out each row by its side: "left" rows show
 * avatar, sender name and time, "right" rows show only a time or hidden marker. Each bind also
 * shows or hides a date divider, an attachment thumbnail, an SOS rescue panel and a map link,
 * using a local attachment file before a remote one. Listeners attached per bind capture the row
 * position: tapping the thumbnail opens ImageViewActivity, tapping the map link opens
 * PlaceViewActivity, and a long press on the text copies it to the clipboard.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/*****************************************************************************
 * 클래스명 : ChatAdapter
 * 기능 설명 : 메시지 로그를 위한 Adapter
 *****************************************************************************/
@SuppressLint("NewApi")
class ChatAdapter extends ArrayAdapter<ChatMessage>	{
	
	/* variables */
	Context context;
	/**
	 * Same list handed to ArrayAdapter, so getView reads exactly the rows the adapter counts,
	 * including changes made through the adapter.
	 */
	ArrayList<ChatMessage> items;
	int layoutResId;
	/**
	 * Static, so every ChatAdapter shares one value, overwritten with the display width in pixels
	 * on each construction.
	 */
	static int screenWidth;
	String roomKey;
	
	/*****************************************************************************
	 * 함수명 : ChatAdapter
	 * 기능 설명 : 생성자
	 * param context : context
	 * param layoutResourceId : 레이아웃 리소스 ID
	 * param items : 메시지 리스트
	 *****************************************************************************/
	public ChatAdapter(Context context, int layoutResourceId, ArrayList<ChatMessage> items, String tag) {
		super(context, layoutResourceId, items);
		this.context = context;
		this.items = items;
		this.layoutResId = layoutResourceId;
		this.roomKey = tag;
		
		WindowManager window_manager = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = window_manager.getDefaultDisplay().getWidth();
	}
	
	/*****************************************************************************
	 * 함수명 : getView
	 * 기능 설명 : getView 오버라이드
	 * param position : 현재 행의 인덱스
	 * param convertView : ListView의 한 행의 내용
	 * param parent : ViewGroup
	 *****************************************************************************/
	@SuppressLint("RtlHardcoded")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Recycled rows arrive with the previous message's state, which is why every branch below
		// sets visibility, text and images explicitly instead of relying on layout defaults.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(layoutResId, null);
		}

		LinearLayout msgLayout 			= (LinearLayout) convertView.findViewById(R.id.msg_layout);
		LinearLayout msgContainer 		= (LinearLayout) convertView.findViewById(R.id.msg_container);
		LinearLayout dateLine 			= (LinearLayout) convertView.findViewById(R.id.date_line);
		RelativeLayout sosRescueLayout	= (RelativeLayout)convertView.findViewById(R.id.layout_sos_rescue);
		ImageView imgView 				= (ImageView) convertView.findViewById(R.id.img);
		LinearLayout leftSpace 			= (LinearLayout)convertView.findViewById(R.id.left_space);
		LinearLayout rightSpace 		= (LinearLayout)convertView.findViewById(R.id.right_space);
		TextView txtName				= (TextView)convertView.findViewById(R.id.left_name);
		TextView txtDateBox			 	= (TextView)convertView.findViewById(R.id.date_text);
		TextView txtLeftTime 			= (TextView)convertView.findViewById(R.id.left_date);
		TextView txtRightTime 			= (TextView)convertView.findViewById(R.id.right_date);
		
		msgLayout.setBackgroundResource(items.get(position).bubbleResId);
		// A null dateText hides the date divider; any non-null value, even an empty one, shows it.
		if(items.get(position).dateText == null) {
			dateLine.setVisibility(View.GONE);
			txtDateBox.setText("");
		} else {
			dateLine.setVisibility(View.VISIBLE);
			txtDateBox.setText(items.get(position).dateText);
		}

		// 메시지박스
		TextView chatView = (TextView) convertView.findViewById(R.id.chat_msg);
		// text must be non-null, and an empty string hides the text view; textColor goes through
		// Color.parseColor, which throws IllegalArgumentException on an unparsable value.
		if(items.get(position).text.equals("")) {
			chatView.setVisibility(View.GONE);
		} else {
			chatView.setVisibility(View.VISIBLE);
			chatView.setTextColor(Color.parseColor(items.get(position).textColor));
			chatView.setText(items.get(position).text);
		}

		if(items.get(position).side == "left") {
			msgLayout.setPadding(0, 0, 0, 0);
			msgContainer.setGravity(Gravity.LEFT);
			imgView.setVisibility(View.VISIBLE);
			txtName.setVisibility(View.VISIBLE);
			txtLeftTime.setVisibility(View.GONE);
			txtRightTime.setVisibility(View.VISIBLE);
			leftSpace.setVisibility(View.VISIBLE);
			rightSpace.setVisibility(View.GONE);
			sosRescueLayout.setVisibility(View.GONE);
			txtName.setText(items.get(position).senderName);
			// status is read only for type 18002, where it must be non-null; any value other than
			// NORMAL shows the rescue panel.
			if(items.get(position).messageType == 18002 && !items.get(position).status.equals("NORMAL")){
				sosRescueLayout.setVisibility(View.VISIBLE);
			}
			// Avatar order: type 30001 uses the app name and icon; otherwise a non-empty imageName
			// loads a local file; otherwise recipientUsn 0 uses the app name and icon, and any
			// other value a status-based icon.
			if(items.get(position).messageType == 30001){
				txtName.setText(context.getString(R.string.famy_string_0001));
				imgView.setImageResource(R.drawable.famy_icon);
			} else if(items.get(position).imageName.length() > 0){
				// The remote URL is built only so convertUrlToFileName can derive the local file
				// path the avatar is read from.
				String temp = AppConfig2.attachUrl + "/" + items.get(position).attachPath +"/"+items.get(position).imageName;
				ImageFileDownloader imgConv = new ImageFileDownloader(context, temp);
				String fileName = imgConv.convertUrlToFileName(temp);
				Uri uri = Uri.fromFile(new File(fileName));

				// Clearing first makes ImageView reload even when the URI equals the one a
				// recycled row already shows, so a replaced file on disk is picked up.
				imgView.setImageURI(null);
				imgView.setImageURI(uri);
			} else {
				if(items.get(position).recipientUsn == 0) {
					txtName.setText(context.getString(R.string.famy_string_0001));
					imgView.setImageResource(R.drawable.famy_icon);
				} else {
					imgView.setImageResource(FamyCommonUtil.getManIcon(0, items.get(position).status));
				}
			}
			txtRightTime.setText(FamyCommonUtil.setDateToDisp(context, items.get(position).sentTime, 3));
		} else if(items.get(position).side == "right"){
			msgLayout.setPadding(0, 0, 0, 0);
			msgContainer.setGravity(Gravity.RIGHT);
			txtLeftTime.setVisibility(View.VISIBLE);
			txtRightTime.setVisibility(View.GONE);
			leftSpace.setVisibility(View.GONE);
			rightSpace.setVisibility(View.VISIBLE);
			sosRescueLayout.setVisibility(View.GONE);

			// 메시지상태에 따른 표시
			if(items.get(position).isHidden){
				txtLeftTime.setText(context.getString(R.string.ListAdapter_0));
			} else {
				txtLeftTime.setText(FamyCommonUtil.setDateToDisp(context, items.get(position).sentTime, 3));
			}
			imgView.setVisibility(View.GONE);
			txtName.setVisibility(View.GONE);
		}
		
		// attach image
		ImageView mImageAttach = (ImageView) convertView.findViewById(R.id.img_attach);
		
		// An empty attachName (the constructor turns the text "null" into one) hides the
		// thumbnail; otherwise a file of that name in the app's files directory is used before the
		// remote copy.
		if(items.get(position).attachName.length() > 0){
			String photoPath = "";
			mImageAttach.setVisibility(View.VISIBLE);
			photoPath = context.getFilesDir() + "/" + items.get(position).attachName;
			if(FamyCommonUtil.isFile(new File(photoPath))){
				Drawable d = Drawable.createFromPath(photoPath);	
				mImageAttach.setImageDrawable(d);
			} else {
				String temp = "";
				if(items.get(position).side.equals("right")){
					temp = AppConfig2.attachUrl + "/" + items.get(position).attachPath +"/"+items.get(position).attachName;
				} else {
					temp = AppConfig2.attachUrl + "/" + items.get(position).attachPath +"/"+items.get(position).attachName;
				}
				// Not found locally, so the remote URL and target view go to ResourceImageLoader.
				ResourceImageLoader.INSTANCE.setImageBitmap(temp, mImageAttach);
			}
	        // Returning true consumes every event, and requestDisallowInterceptTouchEvent keeps
	        // the parent from taking the gesture, so this view alone sees the press through
	        // release.
	        mImageAttach.setOnTouchListener(new View.OnTouchListener() {
	
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		            // Disallow ScrollView to intercept touch events.
		            v.getParent().requestDisallowInterceptTouchEvent(true);
					
					// MOVE events change nothing, so the press tint holds while the finger drags;
					// DOWN tints, UP clears the tint and opens the viewer, and any other action
					// such as CANCEL just clears it.
					if(event.getAction() != MotionEvent.ACTION_MOVE){
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							((ImageView)v).setColorFilter(Color.parseColor("#78A0A0A0" ));
						} else if(event.getAction() == MotionEvent.ACTION_UP){
							((ImageView)v).setColorFilter(Color.parseColor("#00000000"));
							
							Intent intent = new Intent(context, ImageViewActivity.class);
							if(items.get(position).side.equals("right")){
								intent.putExtra("Usn", items.get(position).senderUsn);
							} else {
								intent.putExtra("Usn", items.get(position).recipientUsn);
							}
							intent.putExtra("Path", items.get(position).attachPath);
							intent.putExtra("AttachName", items.get(position).attachName);
							context.startActivity(intent);
						} else {
							((ImageView)v).setColorFilter(Color.parseColor("#00000000"));
						}
					}
		            return true;
		        }
		    });

		} else {
			// Clearing the bitmap stops a recycled row from showing the previous message's
			// attachment.
			mImageAttach.setImageBitmap(null);
			mImageAttach.setVisibility(View.GONE);
		}
		
		TextView mapView = (TextView) convertView.findViewById(R.id.chat_view_map);
		// mapFlag is read only for type 50002, so other message types may leave it null.
		if(items.get(position).messageType == 50002 &&
				items.get(position).mapFlag.equals("C"))
		{
			mapView.setVisibility(View.VISIBLE);
			mapView.setClickable(true);
			mapView.setText(Html.fromHtml("<u><b><font color='blue'>" + context.getString(R.string.item_shop_114) + "</font></b><u>"));
			
			mapView.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PlaceViewActivity.class);
		    		intent.putExtra("GROUP_SN", items.get(position).groupSn);
		    		intent.putExtra("USN", items.get(position).senderUsn);
		    		intent.putExtra("LOCATION_DATE", items.get(position).sentTime);
		    		intent.putExtra("ACCURACY", items.get(position).accuracy);
		    		intent.putExtra("LATITUDE", items.get(position).latitude);
		    		intent.putExtra("LONGITUDE", items.get(position).longitude);
		    		intent.putExtra("ADDRESS", items.get(position).address);
		    		
					// CLEAR_TOP with SINGLE_TOP reuses a running PlaceViewActivity, removing
					// activities above it, instead of stacking a second copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(intent);
				}
			});
		} else {
			mapView.setVisibility(View.GONE);
		}
		
		// Attached even when the text view is hidden; it copies text, through the legacy text
		// clipboard below API 11, then shows an alert whose OK button only closes it.
		chatView.setOnLongClickListener(new View.OnLongClickListener() {	
			@Override
			public boolean onLongClick(View v) {
			
				if(Build.VERSION.SDK_INT < 11)
				{ 
		            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		            clipboard.setText(items.get(position).text);	        
		    	} 
				else
				{
		            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE); 
		            android.content.ClipData clip = android.content.ClipData.newPlainText("text label", items.get(position).text); 
		            clipboard.setPrimaryClip(clip); 
		        }
				
				new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.Common_Alert))
					.setMessage(context.getString(R.string.ListAdapter_1))
					.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {}
				}).show();

				// Returning true marks the long press handled, so no click follows it.
				return true;
			}
		});
		return convertView;
	}
	
	
	
	
}
