/*
 * Binds the replies of one social post into list rows and connects each row's reply, send and
 * delete buttons to server calls run on background tasks. getView chooses a row's look from its
 * status, its nesting (replySn against parentSn), its writer and its writeMode. It then attaches
 * click listeners that capture the row position. When a task finishes it updates static state held
 * by SocialViewActivity and SocialActivity: the post's reply count, the post's row in the post
 * list, the reply adapter and the count label. Tapping reply sets writeMode to WRITE and rebinds,
 * which reveals the composer. Send then posts the text and inserts the new reply under its parent
 * without reloading the thread.
 */
package com.vellario.android.famy.international;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

class ReplyListAdapter extends ArrayAdapter<ReplyItem> {

	/**
	 * Used for inflating, strings, resources, dialogs and every server call made from the rows.
	 */
	Context context;
	Activity activity;
	int layoutResId;
	/**
	 * The same list handed to the superclass; rows are read from it by position, while changes go
	 * through SocialViewActivity.replyAdapter.
	 */
	ArrayList<ReplyItem> items;
	
	public ReplyListAdapter(Activity act, Context context, int layoutResourceId, ArrayList<ReplyItem> items) {
		super(context, layoutResourceId, items);
		this.activity = act;
		this.context = context;
		this.items = items;
		this.layoutResId = layoutResourceId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A recycled row keeps the visibility and text set for its previous item, which is why the
		// branches below set them again.
		View view = convertView;
		
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(layoutResId, null);
		}
		
		LinearLayout space_layout = (LinearLayout) view.findViewById(R.id.layout_space);
		LinearLayout reply_layout = (LinearLayout) view.findViewById(R.id.layout_reply);
		LinearLayout line_space_layout = (LinearLayout) view.findViewById(R.id.layout_line_space);
		ImageView member_img = (ImageView) view.findViewById(R.id.image_member);
		TextView name = (TextView) view.findViewById(R.id.text_name);
		TextView reg_date = (TextView) view.findViewById(R.id.text_reg_date);
		TextView message = (TextView) view.findViewById(R.id.text_message);
		TextView reply = (TextView) view.findViewById(R.id.text_reply);
		TextView delete = (TextView) view.findViewById(R.id.text_delete);
		TextView send = (TextView) view.findViewById(R.id.text_send);
		final EditText message_text = (EditText) view.findViewById(R.id.edit_message);
		
		// Status D marks a deleted reply: the row keeps only placeholder text and the default
		// avatar, with name, date and both action buttons hidden.
		if (items.get(position).status.equals("D")) {
			space_layout.setVisibility(View.GONE);
			reply_layout.setVisibility(View.GONE);
			name.setVisibility(View.GONE);
			reg_date.setVisibility(View.GONE);
			reply.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
			message.setText(context.getString(R.string.famy_string_0295));
			
			// The default avatar is decoded from resources and scaled to 150 by 150 pixels, with
			// filtering, on each bind.
			Bitmap original = BitmapFactory.decodeResource(context.getResources(), FamyCommonUtil.getManIcon(0, "NORMAL"));
			Bitmap scaled = Bitmap.createScaledBitmap(original, 150, 150, true);
			member_img.setImageBitmap(scaled);
		} else {
			name.setVisibility(View.VISIBLE);
			reg_date.setVisibility(View.VISIBLE);
			// regDate is a millisecond timestamp, as set from Date.getTime when a reply is sent
			// from this adapter.
			reg_date.setText(FamyCommonUtil.setDateToDisp(context, items.get(position).regDate, 19));
			message.setText(items.get(position).message);
			
			// top-level reply: no indent, reply button shown
			if (items.get(position).replySn == items.get(position).parentSn) {
				// Example: replySn 7 with parentSn 7 is top-level; a reply written under it gets
				// parentSn 7 and a new replySn, say 12, and takes the else branch.
				space_layout.setVisibility(View.GONE);
				line_space_layout.setVisibility(View.GONE);
				reply_layout.setVisibility(View.GONE);
				reply.setVisibility(View.VISIBLE);
				
				// The composer opens only after the reply button has set writeMode to WRITE;
				// writeMode defaults to an empty string, so other rows stay closed.
				if(items.get(position).writeMode.equals("WRITE"))
					reply_layout.setVisibility(View.VISIBLE);
				else
					reply_layout.setVisibility(View.GONE);
				
			} else {
				// Nested replies get the indent spacer and connector line and no reply button, so
				// replies nest one level below top-level ones.
				space_layout.setVisibility(View.VISIBLE);
				line_space_layout.setVisibility(View.VISIBLE);
				reply_layout.setVisibility(View.GONE);
				reply.setVisibility(View.GONE);
			}
	
			// Replies from the ADMIN app show the app's own name and icon instead of the writer's.
			if (items.get(position).appInfo.equals("ADMIN")) {
				name.setText(context.getString(R.string.app_name));
				member_img.setImageResource(R.drawable.famy_icon);
			} else {
				// An empty imageName means no uploaded photo, so the default avatar is used.
				if (items.get(position).imageName.equals("")) {
					name.setText(items.get(position).writerName);
					Bitmap original = BitmapFactory.decodeResource(context.getResources(), FamyCommonUtil.getManIcon(0, "NORMAL"));
					Bitmap scaled = Bitmap.createScaledBitmap(original, 150, 150, true);
					member_img.setImageBitmap(scaled);
				} else {
					name.setText(items.get(position).writerName);
					// Example: imagePath u/3 and imageName a.jpg give attachUrl followed by
					// /u/3/a.jpg; loading is handed to the shared ResourceImageLoader.
					String img_url = AppConfig2.attachUrl + "/" + items.get(position).imagePath + "/" + items.get(position).imageName;
					ResourceImageLoader.INSTANCE.setImageBitmap(img_url, member_img);
				}
			}
	
			// Only the session user's own replies show delete; the listener below is attached
			// either way, but a GONE view cannot be tapped.
			if (items.get(position).writerUsn == UserSession.getUsn(context))
				delete.setVisibility(View.VISIBLE);
			else
				delete.setVisibility(View.GONE);

		}
		
    	delete.setClickable(true);
    	// Deletion asks for confirmation first; only OK starts the task, and Cancel does nothing.
    	delete.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			AlertDialog.Builder dlgDelete = new AlertDialog.Builder(context);
    			dlgDelete.setTitle(context.getString(R.string.Common_Alert)).setMessage(context.getString(R.string.famy_string_0293))
    				.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						// The progress dialog is handed to the task, which dismisses it once
    						// the server answers.
    						final ProgressDialog progress = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.Common_Wait));
    						new DeleteReplyTask(progress).execute();
    					}
    				}).setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {}
    				}).show();
    		}
    		
    		// Runs the delete request off the UI thread; the outcome travels in the response field
    		// rather than in the String[] result, which is always null.
    		class DeleteReplyTask extends AsyncTask<Void, Void, String[]> {
    			final ProgressDialog dialog;
    			/**
    			 * Starts as an empty response and is replaced in the background step before
    			 * onPostExecute reads it on the UI thread.
    			 */
    			ServerResponse response = new ServerResponse();
    			DeleteReplyTask(ProgressDialog progress) {
    				dialog = progress;
    			}

    			protected String[] doDelete(Void... params) {
    				// Reads the row's post and reply serials through the position captured when
    				// this row was bound.
    				response = ServerApi.removeSocialReply(context, items.get(position).socialSn, items.get(position).replySn);
    				return null;
    			}

    			@Override
    			protected String[] doInBackground(Void... params) {
    				return doDelete(params);
    			}

    			@Override
    			protected void onPostExecute(String[] result) {
    				handleResult(result);
    			}
    			
    			protected void handleResult(String[] result) {
    				dialog.dismiss();
    				String disp_msg = null;
    				
    				// A successful call reports one of two outcomes: DELETE removes the reply
    				// outright, and STATUS_UPDATE keeps it as a deleted placeholder. Either way
    				// the same success message follows.
    				if (response.IsOk) {
    					if (response.Code.equals("DELETE")) {
    						// The count is decremented in places kept in step: the open post, the
    						// post's row in SocialActivity's list, and the count label.
    						SocialViewActivity.socialInfo.replyCount--;
        					
        					// SocialViewActivity.position is used as the post's index in
        					// SocialActivity's list, not this row's index.
        					if(SocialActivity.adapter != null) {
        						((SocialInfo)SocialActivity.adapter.getItem(SocialViewActivity.position)).replyCount--;
        						SocialActivity.adapter.notifyDataSetChanged();
        					}
        					
        					if (SocialViewActivity.replyAdapter != null) {
        						// remove matches the item object, so the row leaves the list
        						// whatever its index now is.
        						SocialViewActivity.replyAdapter.remove(items.get(position));
        						SocialViewActivity.replyAdapter.notifyDataSetChanged();
        						SocialViewActivity.replyCountText.setText("" + SocialViewActivity.socialInfo.replyCount);
        					}
    					} else if (response.Code.equals("STATUS_UPDATE")) {
    						((ReplyItem)SocialViewActivity.replyAdapter.getItem(position)).status = "D";
    						// Setting status D makes the next bind draw the placeholder branch
    						// above, with the reply count left as it was.
    						SocialViewActivity.replyAdapter.notifyDataSetChanged();
    					}
    					
    					disp_msg = context.getString(R.string.famy_string_0294);
    				} else {
    					// A failed request shows a generic error and leaves the list and counts
    					// untouched.
    					disp_msg = context.getString(R.string.Common_Error_1);
    				}
    				
    				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
    				dlgAlert.setTitle(context.getString(R.string.Common_Alert)).setMessage(disp_msg)
    					.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int which) {}
    					}).show();
    			}
    		}
    	});
		
		reply.setClickable(true);
		reply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reply flags this row and rebinds; the row then shows its input through the
				// writeMode check above.
				if (SocialViewActivity.replyAdapter != null) {
					((ReplyItem)SocialViewActivity.replyAdapter.getItem(position)).writeMode = "WRITE";
					SocialViewActivity.replyAdapter.notifyDataSetChanged();
				}
			}
		});
		
		send.setClickable(true);
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Straight apostrophes are swapped for the prime character before sending, and the
				// field is emptied and made unclickable until the task ends.
				String reply_text = message_text.getText().toString().replace("'","′");
				message_text.setClickable(false);
				message_text.setText("");
				
				// An empty message gets an alert and sends no request.
				if (reply_text.equals("")) {
					AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
					final String reply_msg = context.getString(R.string.famy_string_0290);
					dlgAlert.setTitle(context.getString(R.string.Common_Alert)).setMessage(reply_msg)
						.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {}
						}).show();
				} else {
					final ProgressDialog progress = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.Common_Wait));
					new SendReplyTask(reply_text, progress).execute();
				}
			}
			
			// Posts the reply with the REPLY type and, on success, builds the new row locally
			// instead of reloading the thread.
			class SendReplyTask extends AsyncTask<Void, Void, String[]> {
				final String reply_msg;
				final ProgressDialog dialog;
				ServerResponse response = new ServerResponse();
				
				SendReplyTask(String msg, ProgressDialog progress) {
					reply_msg = msg;
					dialog = progress;
				}

				protected String[] doSend(Void... params) {
					// This row's replySn is sent as the parent, so the new reply nests under it.
					response = ServerApi.sendSocialReply(context, UserSession.getUsn(context), items.get(position).socialSn, items.get(position).replySn, "REPLY", reply_msg);
					return null;
				}

				@Override
				protected String[] doInBackground(Void... params) {
					return doSend(params);
				}

				@Override
				protected void onPostExecute(String[] result) {
					handleResult(result);
				}
				
				protected void handleResult(String[] result) {
					if (dialog != null)
						dialog.dismiss();
					
					// The input is made clickable again on success and on failure alike.
					message_text.setClickable(true);
					String disp_msg = null;
					
					if (response.IsOk) {
						// The soft keyboard is hidden using the input field's window token.
						InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(message_text.getWindowToken(), 0);
						
						SocialViewActivity.socialInfo.replyCount++;
	    				
	    				if (SocialActivity.adapter != null) {
	    					((SocialInfo)SocialActivity.adapter.getItem(SocialViewActivity.position)).replyCount++;
	    					SocialActivity.adapter.notifyDataSetChanged();
	    				}
	    				
	    				// The new row is assembled locally: its serial comes from response.CodeSn,
	    				// its parent is this row, its status is C, its writer fields come from the
	    				// session, and regDate is the device clock in milliseconds.
	    				ReplyItem item = new ReplyItem();
	    				item.socialSn = items.get(position).socialSn;
	    				item.replySn = response.CodeSn;
	    				item.parentSn = items.get(position).replySn;
	    				item.threadKey = items.get(position).threadKey;
	    				item.status = "C";
	    				item.writerUsn = UserSession.getUsn(context);
	    				item.writerName = UserSession.getName(context);
	    				item.imageName = UserSession.getMyInfo(context).ImgName;
	    				item.imagePath = UserSession.getMyInfo(context).Path;
	    				item.appInfo = UserSession.getAppInfo(context);
	    				item.message = reply_msg;
	    				item.regDate = new Date().getTime();
	    				item.writeMode = "";

	    				if (SocialViewActivity.replyAdapter != null) {
	    					// Example: with 5 rows and position 2 the reply goes in at index 3,
	    					// directly below this row; with position 4, a count of 5 is not above
	    					// 5, so add appends at index 5, the same place.
	    					if (SocialViewActivity.replyAdapter.getCount() > position + 1)
	    						SocialViewActivity.replyAdapter.insert(item, position + 1);
	    					else
	    						SocialViewActivity.replyAdapter.add(item);
	    					
	    					((ReplyItem)SocialViewActivity.replyAdapter.getItem(position)).writeMode = "";
	    					// The parent's writeMode has just been cleared, so this refresh closes
	    					// its composer.
	    					SocialViewActivity.replyAdapter.notifyDataSetChanged();
	    					// The label takes the post's updated count as text.
	    					SocialViewActivity.replyCountText.setText("" + SocialViewActivity.socialInfo.replyCount);
	    				}
	    			} else {
	    				disp_msg = context.getString(R.string.Common_Error_1);

	    				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
	    				dlgAlert.setTitle(context.getString(R.string.Common_Alert)).setMessage(disp_msg)
	    					.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
	    						public void onClick(DialogInterface dialog, int which) {}
	    					}).show();
	    			}
	    		}
			}
		});
		
		return view;
	}

}
