/*
 * Shows one social post, looked up by the serial number in the launching intent, as a detail
 * header above a paged list of replies, and lets the user reply, like, share, edit, delete or
 * close it. onCreate loads the post, then setupReplyList builds the list and starts
 * LoadRepliesTask, and bindViews fills the header and wires its buttons. Each finished page goes
 * through addReplies, and a scroll listener starts the next page. Static fields hold the post, its
 * list position, the paging flags and the list views, and the listeners and background tasks share
 * them. After a successful reply, like or delete, the row at the same position in
 * SocialActivity.adapter is updated or removed so the calling list matches this screen.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class SocialViewActivity extends Activity {
 
    /**
     * scrollState is the last state reported by onScrollStateChanged. replyOffset is how many
     * replies the adapter already holds, sent to the server as the start of the next page.
     */
    static	int 	scrollState,replyOffset;
    /**
     * isEndOfList stops further page loads once a short page arrives. isLoadingMore blocks a
     * second load while one is running; it starts true and addReplies clears it after each page.
     */
    static	boolean isEndOfList = false, isLoadingMore = true;
    /**
     * Taken from the TYPE extra. "REPLY" makes the first page load scroll past the header to the
     * replies, and the value is also passed on to the edit screen.
     */
    static	String  type = "VIEW";
    /**
     * Reset in onCreate so the jump to the replies happens once per opening, not after every later
     * page.
     */
    static	boolean hasScrolledToReply = false;
    
    static  SocialInfo 		socialInfo = null;
    /**
     * Index of this post in SocialActivity.adapter, used to update or remove the matching row
     * there.
     */
    static  int    			position;

	/**
	 * Footer shown while another page may be loading; it shows a spinner, or the no-replies text
	 * when the list is empty.
	 */
	static	LinearLayout	moreListFooter;
	static	LinearLayout	detailHeader;
	static 	ListView		replyList;
	static	ReplyListAdapter	replyAdapter;
	static	TextView	replyCountText;
	static	TextView	goodCountText;
    /**
     * Held as a field so the reply task's onPostExecute can dismiss it.
     */
    ProgressDialog	progressDialog;
    
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			overridePendingTransition(R.anim.rightout, R.anim.rightin);
			return  true;
		}
		return super.dispatchKeyEvent(event);
	}
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FamyCommonUtil.setStrictMode();
        
        // requestFeature has to run before setContentView, or the window has already been built
        // with a title.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.social_view);
        
        Intent  intent = getIntent();
		// A missing SOCIAL_SN gives 0, which leads to the error branch below when no post is
		// found.
		int	socialSn = intent.getIntExtra("SOCIAL_SN", 0);
		position = intent.getIntExtra("POSITION", 0);
		type     = intent.getStringExtra("TYPE");

        // The post is fetched here, before any view is bound; bindViews and every listener read
        // this static field.
        socialInfo = ServerApi.getSocialInfo(this, socialSn);
    	hasScrolledToReply = false;
        
        // Registered before the null check, so the screen holds the registration on both paths and
        // onDestroy can undo it. The permission argument limits senders to apps holding this
        // package's C2D_MESSAGE permission.
        registerReceiver(messageReceiver, new IntentFilter("com.vellario.android.famy.international.DISPLAY_MESSAGE"), getPackageName() + ".permission.C2D_MESSAGE", null);

        // A null post or serial 0 means loading failed; only an alert is shown, no list is set up,
        // and OK closes the screen.
        if(socialInfo==null || socialInfo.socialSn==0) {
			AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
			alertDlg.setTitle(getString(R.string.Common_Alert));
			alertDlg.setMessage(getString(R.string.Common_Error_1));
			alertDlg.setPositiveButton(getString(R.string.Common_OK),new DialogInterface.OnClickListener() {
				public  void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).show();
        }
        else {
        
	    	// Both views are inflated before setupReplyList adds the footer and bindViews adds the
	    	// header.
	    	moreListFooter = (LinearLayout)View.inflate(this, R.layout.more_list, null);
			detailHeader = (LinearLayout)View.inflate(this, R.layout.social_detail, null);
		    replyList = (ListView)findViewById(R.id.reply_list);
		    replyList.setDivider(null);
			if (replyList.getFooterViewsCount() > 0) replyList.removeFooterView(moreListFooter);
			replyList.setAdapter(null);
		    
	        TextView	titleText = (TextView)findViewById(R.id.txt_title);
	        titleText.setText(getString(R.string.famy_string_0311));
	        
	        // setupReplyList creates the adapter and starts the first page; bindViews then adds
	        // the header as list row 0, so the first reply is row 1, which the setSelection(1)
	        // calls rely on.
	        setupReplyList();
	        
	        bindViews();
	        
	        LinearLayout btnClose = (LinearLayout)findViewById(R.id.btn_close);
	        btnClose.setClickable(true);
	        btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					finish();
					overridePendingTransition(R.anim.rightout, R.anim.rightin);
				}
			});
	        
	        LinearLayout btnSend = (LinearLayout)findViewById(R.id.btn_send);
	        btnSend.setClickable(true);
	        btnSend.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The text is read before the field is cleared. The field stays non-clickable
					// until the reply task finishes.
					EditText	message = (EditText)findViewById(R.id.message);
					final String		messageText = message.getText().toString().replace("'","′");
					
					message.setClickable(false);
					message.setText("");
					
					// Only a fully empty string is refused here; any other text, spaces included,
					// is sent.
					if(messageText.equals("")) {
						AlertDialog.Builder alertDlg = new AlertDialog.Builder(SocialViewActivity.this);
						alertDlg.setTitle(getString(R.string.Common_Alert));
						alertDlg.setMessage(getString(R.string.famy_string_0290));
						alertDlg.setPositiveButton(getString(R.string.Common_OK),new DialogInterface.OnClickListener() {
							public  void onClick(DialogInterface dialog, int which) {
								return;
							}
						}).show();
					}
					else {
			    		progressDialog = ProgressDialog.show(SocialViewActivity.this,
			    				getString(R.string.Common_Alert), 
			    				getString(R.string.Common_Wait));
			    		
				    	(new AsyncTask<Void, Void, String[]>() {
				    		ServerResponse	result = new ServerResponse();
				    		
				    		@Override
				    		protected String[] doInBackground(Void... params) {
				    			// Parent number 0 and kind "REPLY" make this a top-level reply;
				    			// the like button uses the same call with kind "GOOD" and empty
				    			// text.
				    			result = ServerApi.sendSocialReply(SocialViewActivity.this, UserSession.getUsn(SocialViewActivity.this), socialInfo.socialSn, 0, "REPLY", messageText);
				    			return null;
				    		}

				    		@Override
				    		protected void onPostExecute(String[] output) {
				    			
				    			if(progressDialog!=null) progressDialog.dismiss();
				    			
				    			EditText	text = (EditText)findViewById(R.id.message);
				    			text.setClickable(true);
				    	        if(result.IsOk) {
						    		text.setText("");
						    		
									InputMethodManager  imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
				    		
									// The local count and the same row in the calling list are
									// both raised by one, then the list is told to redraw.
									socialInfo.replyCount++;
									if(SocialActivity.adapter!=null) {
										 SocialInfo info = (SocialInfo)SocialActivity.adapter.getItem(position);
										 info.replyCount++;
										 SocialActivity.adapter.notifyDataSetChanged();
									}
									
				    				replyCountText.setText(socialInfo.replyCount+"");
				    					
				    				// Rebuilds the adapter and reloads from offset 0 so the new
				    				// reply shows; the scroll listener is registered again as
				    				// well.
				    				setupReplyList();
				    				
								    // Row 1 is the first reply after the header. The one-pixel
								    // scroll down and back leaves the position where it is.
								    replyList.setSelection(1);
								    replyList.scrollBy(0, 1);
							        replyList.scrollBy(0, -1);

				    	        }
				    	        else {
			    		        	 AlertDialog.Builder alertDlg = new AlertDialog.Builder(SocialViewActivity.this);
			    		       	     alertDlg.setTitle(getString(R.string.Common_Alert));
			    		       	     alertDlg.setMessage(getString(R.string.Common_Error_1));
			    		       	     alertDlg.setPositiveButton(getString(R.string.Common_OK),new DialogInterface.OnClickListener() {
			    		       	    	 public  void onClick(DialogInterface dialog, int which) {
			    		       	    		 return;
			    		       	     	}
			    		       	     }).show();
				    	        }
				    		}
				    	}).execute();
					}
					return;
				}
	        });
        }
        return;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // messageReceiver is final and assigned at construction, so this check always passes and
        // matches the registration made in onCreate.
        if (messageReceiver != null) unregisterReceiver(messageReceiver);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
    }
    
    @Override
    public void onStop() {
        super.onStop();
        
    }
    
    /**
     * Fills the detail header from socialInfo and wires its controls: delete, modify, complete,
     * road view, attachment images, like and share. It needs socialInfo to be non-null, which
     * onCreate checks first.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
    	
    	// Added first so the header's views belong to the list before they are looked up below.
    	replyList.addHeaderView(detailHeader);
    	
        goodCountText = (TextView)findViewById(R.id.text_good);
        replyCountText = (TextView)findViewById(R.id.text_reply);
        LinearLayout	goodLayout = (LinearLayout)findViewById(R.id.layout_good);
        LinearLayout	shareLayout = (LinearLayout)findViewById(R.id.layout_share);
        LinearLayout	attachLayout = (LinearLayout)findViewById(R.id.layout_attach);
        ImageView		memberImageView = (ImageView)findViewById(R.id.image_member);
        ImageView		deleteImageView = (ImageView)findViewById(R.id.image_delete);
        ImageView		roadviewImageView = (ImageView)findViewById(R.id.image_roadview);
        ImageView		attachImageView0 = (ImageView)findViewById(R.id.image_attach_0);
        ImageView		attachImageView1 = (ImageView)findViewById(R.id.image_attach_1);
        ImageView		attachImageView2 = (ImageView)findViewById(R.id.image_attach_2);
        ImageView		attachImageView3 = (ImageView)findViewById(R.id.image_attach_3);
        ImageView		attachImageView4 = (ImageView)findViewById(R.id.image_attach_4);
        TextView		nameText = (TextView)findViewById(R.id.text_name);
        TextView		addressText = (TextView)findViewById(R.id.text_position);
        TextView		typeText = (TextView)findViewById(R.id.text_type);
        TextView		contentText = (TextView)findViewById(R.id.text_content);
        TextView		locationText = (TextView)findViewById(R.id.text_address);
        TextView		regDateText = (TextView)findViewById(R.id.text_reg_date);
        TextView		modifyText = (TextView)findViewById(R.id.text_modify);
        TextView		completeText = (TextView)findViewById(R.id.text_complete);
        TextView		completeMessageText = (TextView)findViewById(R.id.text_complete_message);
        
        addressText.setText(socialInfo.position);
        contentText.setText(socialInfo.content);
        regDateText.setText(FamyCommonUtil.setDateToDisp(SocialViewActivity.this, socialInfo.regDate, 18));
        goodCountText.setText(socialInfo.goodCount+"");
        replyCountText.setText(socialInfo.replyCount+"");
        
       	// Only the author sees delete and modify, and sees complete only on their own SOS post
       	// whose progress is "S".
       	if(socialInfo.usn == UserSession.getUsn(SocialViewActivity.this)){
       		deleteImageView.setVisibility(View.VISIBLE);
       		modifyText.setVisibility(View.VISIBLE);
       		
       		if(socialInfo.type.equals("SOS") && socialInfo.progress.equals("S")) completeText.setVisibility(View.VISIBLE);
       		else completeText.setVisibility(View.GONE);
       	}
       	else {
       		deleteImageView.setVisibility(View.GONE);
       		modifyText.setVisibility(View.GONE);
       		completeText.setVisibility(View.GONE);
       	}

        // Every viewer sees the completion notice when an SOS post has progress "C".
        if(socialInfo.type.equals("SOS") && socialInfo.progress.equals("C")) completeMessageText.setVisibility(View.VISIBLE);
        else completeMessageText.setVisibility(View.GONE);
        
    	if(socialInfo.type.equals("SOS")) {
    		typeText.setVisibility(View.VISIBLE);
    		typeText.setText("SOS");
    	}
    	else {
    		typeText.setVisibility(View.GONE);
    		typeText.setText("");
    	}
    	
    	// An empty address hides both the road-view icon and the location text. Otherwise the icon
    	// shows only when MapDispatcher.isLocationKorea accepts the post's coordinates.
    	if(socialInfo.address.equals("")) {
    		roadviewImageView.setVisibility(View.GONE);
    		locationText.setText("");
    	}
    	else {
    		locationText.setText(socialInfo.address);
    		if(MapDispatcher.isLocationKorea(SocialViewActivity.this, socialInfo.latitude, socialInfo.longitude)) roadviewImageView.setVisibility(View.VISIBLE);
    		else roadviewImageView.setVisibility(View.GONE);
    	}

    	// Posts whose appInfo is "ADMIN" show the app name and icon instead of a member's name and
    	// picture.
    	if(socialInfo.appInfo.equals("ADMIN")) {
    		nameText.setText(getString(R.string.app_name));
    		memberImageView.setImageResource(R.drawable.famy_icon);
    	}
    	else {
	    	if(socialInfo.userImage.equals("")) {
	    		nameText.setText(socialInfo.userName);
	    		
	    		// With no member image, the default icon is decoded and scaled to 150 by 150
	    		// pixels.
	    		Bitmap rawimage = BitmapFactory.decodeResource(getResources(), FamyCommonUtil.getManIcon(0, "NORMAL"));
	    		rawimage = Bitmap.createScaledBitmap(rawimage, 150, 150, true);

	    		memberImageView.setImageBitmap(rawimage);
	    	}
	    	else {
	    		nameText.setText(socialInfo.userName);
	    		
	    		// The picture URL is attachUrl, the user's path and the image name joined with
	    		// "/", and ResourceImageLoader loads it into the view.
	    		String  path = AppConfig2.attachUrl+"/"+socialInfo.userPath+"/"+socialInfo.userImage;
	    		
		    	ResourceImageLoader.INSTANCE.setImageBitmap(path, memberImageView);
	    	}
    	}
    	
    	// There are five image slots, so entries after index 4 are never shown. For attachInfo
    	// {"a.jpg", ""} only slot 0 becomes visible.
    	if(socialInfo.attachInfo==null || socialInfo.attachInfo.length==0) {
    		attachLayout.setVisibility(View.GONE);
    	}
    	else {
        	attachLayout.setVisibility(View.VISIBLE);
    	
        	// Every slot is hidden first, so only slots with a non-empty name are turned back on
        	// below.
        	attachImageView0.setVisibility(View.GONE);
        	attachImageView1.setVisibility(View.GONE);
        	attachImageView2.setVisibility(View.GONE);
        	attachImageView3.setVisibility(View.GONE);
        	attachImageView4.setVisibility(View.GONE);
        	
        	if(socialInfo.attachInfo.length>0 && !socialInfo.attachInfo[0].equals("")) {
            	attachImageView0.setVisibility(View.VISIBLE);

	    		// The thumbnail uses the "middle_" file; a tap opens the viewer with the name
	    		// without that prefix.
	    		String	path = AppConfig2.attachUrl+"/"+socialInfo.socialPath+"/middle_"+socialInfo.attachInfo[0];
	    		
		    	ResourceImageLoader.INSTANCE.setImageBitmap(path, attachImageView0);

            	attachImageView0.setClickable(true);
            	attachImageView0.setOnClickListener(new View.OnClickListener() {
            		public void onClick(View view) {
            			openImageViewer(socialInfo.socialPath,socialInfo.attachInfo[0]);
            		}
            	});
        	}
        	if(socialInfo.attachInfo.length>1 && !socialInfo.attachInfo[1].equals("")) {
            	attachImageView1.setVisibility(View.VISIBLE);

	    		String	path = AppConfig2.attachUrl+"/"+socialInfo.socialPath+"/middle_"+socialInfo.attachInfo[1];
	    		
		    	ResourceImageLoader.INSTANCE.setImageBitmap(path, attachImageView1);

            	attachImageView1.setClickable(true);
            	attachImageView1.setOnClickListener(new View.OnClickListener() {
            		public void onClick(View view) {
            			openImageViewer(socialInfo.socialPath,socialInfo.attachInfo[1]);
            		}
            	});
        	}
        	if(socialInfo.attachInfo.length>2 && !socialInfo.attachInfo[2].equals("")) {
            	attachImageView2.setVisibility(View.VISIBLE);

	    		String	path = AppConfig2.attachUrl+"/"+socialInfo.socialPath+"/middle_"+socialInfo.attachInfo[2];
	    		
		    	ResourceImageLoader.INSTANCE.setImageBitmap(path, attachImageView2);

            	attachImageView2.setClickable(true);
            	attachImageView2.setOnClickListener(new View.OnClickListener() {
            		public void onClick(View view) {
            			openImageViewer(socialInfo.socialPath,socialInfo.attachInfo[2]);
            		}
            	});
        	}
        	if(socialInfo.attachInfo.length>3 && !socialInfo.attachInfo[3].equals("")) {
            	attachImageView3.setVisibility(View.VISIBLE);

	    		String	path = AppConfig2.attachUrl+"/"+socialInfo.socialPath+"/middle_"+socialInfo.attachInfo[3];
	    		
		    	ResourceImageLoader.INSTANCE.setImageBitmap(path, attachImageView3);

            	attachImageView3.setClickable(true);
            	attachImageView3.setOnClickListener(new View.OnClickListener() {
            		public void onClick(View view) {
            			openImageViewer(socialInfo.socialPath,socialInfo.attachInfo[3]);
            		}
            	});
        	}
        	if(socialInfo.attachInfo.length>4 && !socialInfo.attachInfo[4].equals("")) {
            	attachImageView4.setVisibility(View.VISIBLE);

	    		String	path = AppConfig2.attachUrl+"/"+socialInfo.socialPath+"/middle_"+socialInfo.attachInfo[4];
	    		
		    	ResourceImageLoader.INSTANCE.setImageBitmap(path, attachImageView4);

            	attachImageView4.setClickable(true);
            	attachImageView4.setOnClickListener(new View.OnClickListener() {
            		public void onClick(View view) {
            			openImageViewer(socialInfo.socialPath,socialInfo.attachInfo[4]);
            		}
            	});
        	}
    	}
    	
    	// The listener is set whatever the visibility, but a tap can only reach it while the owner
    	// check above has made the text visible.
    	completeText.setClickable(true);
    	completeText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
	    		PopupDialogs.displayPopupSocialSOSComplete(SocialViewActivity.this, socialInfo.socialSn);
			}
		});
    	
    	modifyText.setClickable(true);
    	modifyText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent	intent = new Intent(SocialViewActivity.this, SocialWriteActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses an edit screen already on the back stack rather
				// than stacking a second one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				
				intent.putExtra("SOCIAL_SN", socialInfo.socialSn);
				intent.putExtra("TYPE", type);
				startActivity(intent);
				overridePendingTransition(R.anim.leftin, R.anim.leftout);
			}
		});

    	// Returning true on ACTION_DOWN is needed for the matching ACTION_UP to reach this
    	// listener. Down tints the icon; up clears the tint and asks for confirmation. Other
    	// actions return false.
    	deleteImageView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(final View view, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView)view).setColorFilter(Color.parseColor("#30000000"));
				}
				else if(event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView)view).setColorFilter(Color.parseColor("#00000000"));
					
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(SocialViewActivity.this);
					alertDlg.setTitle(getString(R.string.Common_Alert));
					alertDlg.setMessage(getString(R.string.famy_string_0286));
					alertDlg.setPositiveButton(getString(R.string.Common_OK),new DialogInterface.OnClickListener() {
						public  void onClick(DialogInterface dialog, int which) {
				    		
							final ProgressDialog	progressDialog = ProgressDialog.show(SocialViewActivity.this,
									getString(R.string.Common_Alert), 
									getString(R.string.Common_Wait));
				    		
					    	(new AsyncTask<Void, Void, String[]>() {
					    		ServerResponse	result = new ServerResponse();
					    		
					    		@Override
					    		protected String[] doInBackground(Void... params) {
				    				// On success the row at position is also removed from the
				    				// calling list. On success or failure the result dialog closes
				    				// this screen when OK is pressed.
				    				result = ServerApi.removeSocial(SocialViewActivity.this, socialInfo.socialSn);
					    			return null;
					    		}

					    		@Override
					    		protected void onPostExecute(String[] output) {

									progressDialog.dismiss();
									
									String	message;
									
					    	        if(result.IsOk) {
										if(SocialActivity.adapter!=null) {
											SocialActivity.adapter.remove(SocialActivity.adapter.getItem(position));
						    		        SocialActivity.adapter.notifyDataSetChanged();
					    		        }
					    	        	message = getString(R.string.famy_string_0288);
					    	        }
					    	        else {
					    	        	message = getString(R.string.Common_Error_1);
					    	        }

					       	        AlertDialog.Builder alertDlg = new AlertDialog.Builder(SocialViewActivity.this);
									alertDlg.setTitle(getString(R.string.Common_Alert));
									alertDlg.setMessage(message);
									alertDlg.setPositiveButton(getString(R.string.Common_OK),new DialogInterface.OnClickListener() {
										public  void onClick(DialogInterface dialog, int which) {
											finish();
											overridePendingTransition(R.anim.rightout, R.anim.rightin);
										}
									}).show();
					    	        
					    		}
					    	}).execute();
				    		
						}
					}).setNegativeButton(getString(R.string.Common_Cancel),new DialogInterface.OnClickListener() {
						public  void onClick(DialogInterface dialog, int which) {
							return;
						}
					}).show();				
					
				}
				else {
					return false;
				}
				return true;
			}
		});

    	// Same press-and-release pattern as the delete icon; release opens the road view at the
    	// post's coordinates.
    	roadviewImageView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView)view).setColorFilter(Color.parseColor("#30000000"));
				}
				else if(event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView)view).setColorFilter(Color.parseColor("#00000000"));
					
					Intent intent = new Intent(SocialViewActivity.this, RoadViewActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("LATITUDE"	, socialInfo.latitude);
					intent.putExtra("LONGITUDE"	, socialInfo.longitude);
					startActivity(intent);
				}
				else {
					return false;
				}
				return true;
			}
		});
    	
    	goodLayout.setClickable(true);
    	goodLayout.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
				// Liking asks for confirmation first and then runs without a progress dialog.
				AlertDialog.Builder alertDlg = new AlertDialog.Builder(SocialViewActivity.this);
				alertDlg.setTitle(getString(R.string.Common_Alert));
				alertDlg.setMessage(getString(R.string.famy_string_0284));
				alertDlg.setPositiveButton(getString(R.string.Common_OK),new DialogInterface.OnClickListener() {
					public  void onClick(DialogInterface dialog, int which) {
						
						(new AsyncTask<Void, Void, String[]>() {
				    		ServerResponse	result = new ServerResponse();
				    		
				    		@Override
				    		protected String[] doInBackground(Void... params) {
				    			result = ServerApi.sendSocialReply(SocialViewActivity.this, UserSession.getUsn(SocialViewActivity.this), socialInfo.socialSn, 0, "GOOD", "");
				    			return null;
				    		}
				    		
				    		@Override
				    		protected void onPostExecute(String[] output) {
				    			String	message;
				    	        if(result.IsOk) {
				    	        	socialInfo.goodCount++;
				    	        	if(SocialActivity.adapter!=null) {
				    	        		SocialInfo	info = (SocialInfo)SocialActivity.adapter.getItem(position);
				    	        		info.goodCount++;
				    	        		SocialActivity.adapter.notifyDataSetChanged();
				    	        	}
				    	        	goodCountText.setText(socialInfo.goodCount+"");
				    	        	message = getString(R.string.famy_string_0287);
				    	        }
				    	        else {
				    	        	// A DUPLICATED_GOOD code gets its own message, and the counts
				    	        	// stay unchanged.
				    	        	if(result.Code.equals("DUPLICATED_GOOD"))
				    	        		message = getString(R.string.famy_string_0285);
				    	        	else
				    	        		message = getString(R.string.Common_Error_1);
				    	        }

	    		        	 	AlertDialog.Builder alertDlg = new AlertDialog.Builder(SocialViewActivity.this);
	    		       	     	alertDlg.setTitle(getString(R.string.Common_Alert));
	    		       	     	alertDlg.setMessage(message);
	    		       	     	alertDlg.setPositiveButton(getString(R.string.Common_OK),new DialogInterface.OnClickListener() {
	    		       	    		public  void onClick(DialogInterface dialog, int which) {
	    		       	    			return;
	    		       	     		}
	    		       	     	}).show();
				    	        
				    		}
				    	}).execute();
			    		
					}
				}).setNegativeButton(getString(R.string.Common_Cancel),new DialogInterface.OnClickListener() {
					public  void onClick(DialogInterface dialog, int which) {
						return;
					}
				}).show();				
    		}
    	});
    	
    	shareLayout.setClickable(true);
    	shareLayout.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
				// Sharing fetches the post from the server again instead of using socialInfo, so
				// the text reflects current data. A null result only dismisses the progress
				// dialog.
				final ProgressDialog	progressDialog = ProgressDialog.show(SocialViewActivity.this,
						getString(R.string.Common_Alert), 
						getString(R.string.Common_Wait));
	    		
		    	(new AsyncTask<Void, Void, String[]>() {
		    		SocialInfo	result = new SocialInfo();
		    		
		    		@Override
		    		protected String[] doInBackground(Void... params) {

		    			result = ServerApi.getSocialInfo(SocialViewActivity.this, socialInfo.socialSn);
		    			
		    			return null;
		    		}

		    		@Override
		    		protected void onPostExecute(String[] output) {
		    			
						progressDialog.dismiss();
	    				
						if(result!=null) {

							String	shareMessage = FamyCommonUtil.buildSosMessage(SocialViewActivity.this, result.socialSn, result.userName, result.regDate, result.address, result.content);

			    			Intent intent = new Intent();
			    			intent.setAction(android.content.Intent.ACTION_SEND);
			    			intent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
			    			intent.setType("text/plain");
			    			startActivity(Intent.createChooser(intent, getString(R.string.famy_string_0281)));
						}
		    		}
		    	}).execute();
    		}
    	});
    }
    
    /**
     * Passes the attachment's folder and file name to the viewer as "Path" and "AttachName".
     */
    private void openImageViewer(String folder, String fileName) {
    	Intent		intent = new Intent(this, ImageViewActivity.class);
    	intent.putExtra("Path", folder);
    	intent.putExtra("AttachName", fileName);
    	startActivity(intent);
    }
    
   	/**
   	 * Fetches one page of "REPLY" items starting at replyOffset, read when the task runs, and
   	 * hands it to addReplies on the UI thread.
   	 */
   	private class LoadRepliesTask extends AsyncTask<Void, Void, String[]> {
   		ArrayList<ReplyItem> replies;

    	@Override
    	protected String[] doInBackground(Void... params) {
    		
    		replies = ServerApi.getSocialReplyList(SocialViewActivity.this, socialInfo.socialSn, "REPLY", replyOffset);
    		return null;
    	}
 
    	@Override
    	protected void onPostExecute(String[] output) {

   			addReplies(replies);
   			
   			// When opened with TYPE "REPLY", the first finished page scrolls to the first reply
   			// once; later pages leave the position alone.
   			if(!hasScrolledToReply && type.equals("REPLY")) {
   				hasScrolledToReply = true;

   				replyList.setSelection(1);
			    replyList.scrollBy(0, 1);          
		        replyList.scrollBy(0, -1);
    		}

   			super.onPostExecute(output);
    	}
   	}
    
   	/**
   	 * Pages are 30 replies. A result of 30 or fewer ends paging. A longer result is cut to 30 and
   	 * paging continues; with 31 items, 30 are added and the next offset is 30, so the extra item
   	 * arrives with the next page.
   	 */
   	private void addReplies(ArrayList<ReplyItem> aryReply) {
   		ProgressBar progressBar = (ProgressBar)findViewById(R.id.more_list_progress);
   		int listSize = aryReply.size();
   		
   		if (listSize <= 30) {
   			isEndOfList = true;
   		} else {
   			isEndOfList = false;
   			listSize = 30;
   		}

   		for(int i=0;i<listSize;i++) {
   			ReplyItem reply = new ReplyItem();
   			reply = (ReplyItem)aryReply.get(i);
   			replyAdapter.add(reply);
   		}
   		
   		// With no replies at all, the footer stays and turns into the empty message with the
   		// spinner hidden. Otherwise the footer is removed until the scroll listener starts another
   		// page.
   		if (replyAdapter.getCount() == 0) {
   			isEndOfList = true;
			TextView moreListText = (TextView)findViewById(R.id.more_list_text);
			moreListText.setText(getString(R.string.NoticeActivity_2));
			progressBar.setVisibility(View.GONE);
   		} else if (isEndOfList) {
   			replyList.removeFooterView(moreListFooter);
   		} else {
   			replyList.removeFooterView(moreListFooter);
   		}

   		// Clearing this lets the scroll listener start the next page.
   		isLoadingMore = false;
   	}
   	
   	/**
   	 * Resets the reply list from scratch: new empty adapter, footer back in its loading state,
   	 * offset 0, first page requested and scroll paging attached. Both onCreate and a successful
   	 * reply call it.
   	 */
   	private void setupReplyList() {
   		ArrayList<ReplyItem> aryReply = new ArrayList<ReplyItem>();
   		int	footerCount = replyList.getFooterViewsCount();

   		if (footerCount > 0) replyList.removeFooterView(moreListFooter);

   		replyAdapter = new ReplyListAdapter(this, this, R.layout.social_reply_list, aryReply);

   		// The footer is attached before setAdapter so it is part of the list from the start.
   		if (replyList.getFooterViewsCount() == 0) replyList.addFooterView(moreListFooter);
   		resetMoreList();
   		isEndOfList = false;
   		replyList.setAdapter(replyAdapter);
   		replyOffset = 0;
		replyAdapter.clear();
		new LoadRepliesTask().execute();
		
		
		replyList.setOnScrollListener(new AbsListView.OnScrollListener() {

			// The next page starts only when the last row is visible, paging has not ended, no
			// load is running and the user is scrolling, so layout passes while idle do not
			// trigger it. For example, first 20, visible 11, total 31 matches.
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// load the next page once the last row is visible during a scroll
				if (firstVisibleItem + visibleItemCount == totalItemCount && !isEndOfList && !isLoadingMore && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

					if(replyList.getFooterViewsCount()==0) replyList.addFooterView(moreListFooter);

					isLoadingMore = true;
					// The next page starts after the rows already shown; 30 replies loaded means
					// offset 30.
					replyOffset = replyAdapter.getCount();
					new LoadRepliesTask().execute();
				}
					    		
			}

			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
			}
		});
   	}

   	/**
   	 * Puts the footer back into its loading look, undoing the empty-list text and hidden spinner
   	 * that addReplies may have set.
   	 */
   	public void resetMoreList() {
   		ProgressBar progressBar = (ProgressBar)findViewById(R.id.more_list_progress);
		TextView moreListText = (TextView)findViewById(R.id.more_list_text);
		moreListText.setText(getString(R.string.NoticeActivity_3));
		progressBar.setVisibility(View.VISIBLE);
   	}
    
    /**
     * Registered in onCreate and unregistered in onDestroy; it reads the MESSAGE_TYPE extra of
     * each delivered broadcast.
     */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			intent.getIntExtra("MESSAGE_TYPE", 0);
		}
    };
}
