/*
 * Lets the user write a new social post or edit an existing one, as type SOS or ETC, with up to
 * five image attachments and optional location details, then uploads it to the server as a
 * multipart request. onCreate reads the launch extras or a saved draft, fills attachment slots
 * through addAttach, and schedules loadSocialData, which runs one of two background tasks to fill
 * in address text or the stored post. Each of the five attachment slots is a set of parallel
 * fields: a path, three files and a bitmap. addAttach fills the first free slot, clearAttach
 * empties one, and updateAttachViews redraws all five from the paths. The post button settles the
 * location flags, copies the message into content and starts PostSocialTask, which uploads the
 * post, broadcasts a reload and shows the result before returning to SocialActivity on success.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class SocialWriteActivity extends Activity 
{
	/**
	 * A value above zero means an existing post is being edited. loadSocialData, the upload and
	 * the success message all branch on it, and it is re-read from the intent rather than saved in
	 * the instance state.
	 */
	int socialSn = 0;
	int targetUsn = 0;
	/**
	 * Used only after a successful post whose target type is DEVICE, where it is passed to
	 * setLostDevice. It is saved and restored with the draft.
	 */
	int targetGroupSn = 0;
	
	/**
	 * The intent may leave this null. loadSocialData replaces null with an empty string before the
	 * upload calls equals on it.
	 */
	String targetType = "";
	/**
	 * Holds "SOS" or "ETC" once the spinner listener runs. It decides the spinner position,
	 * whether the SOS location row is shown, and whether SOS coordinates are sent.
	 */
	String type = "";
	
	/**
	 * Zero in either coordinate is treated as "no coordinates": the address lookup and the SOS
	 * location row both require both values to be non-zero.
	 */
	double latitude = 0f;
	double longitude = 0f;
	
	/**
	 * Both values come from the intent and are used only when both are non-empty, where they build
	 * the server URL of an attachment to preload.
	 */
	String attachPath = "";
	String attachName = "";

	/**
	 * locationOptionMy controls whether the short position text is sent, and locationOptionSos
	 * controls whether the address and coordinates are sent. The post handler clears the unused
	 * values just before uploading.
	 */
	boolean locationOptionMy = false;
	boolean locationOptionSos = false;
	
	/**
	 * An empty string marks a free slot. Every slot method calls equals on these fields, so they
	 * must stay non-null, and their values are saved so a recreated activity can rebuild the
	 * slots.
	 */
	String attachPath0 = "";
	String attachPath1 = "";
	String attachPath2 = "";
	String attachPath3 = "";
	String attachPath4 = "";
	
	/**
	 * Written by SocialInfoLoadTask on its worker thread and read in that task's onPostExecute.
	 */
	SocialInfo socialInfo = null;
	
	/**
	 * True when onCreate restored from a saved bundle. It stops SocialInfoLoadTask from
	 * overwriting the restored text and attachments with the server copy.
	 */
	boolean restoredDraft = false;
	
	/**
	 * File name for the camera output. It is saved in the instance state so the camera result can
	 * still locate the file if the activity is recreated while the camera is open.
	 */
	String captureName;
	
	/**
	 * address is the geocoded text for the SOS coordinates and position is the short geocoded text
	 * of the user's current location. Both are filled by the background tasks.
	 */
	String address = "";
	String position = "";
	
	/**
	 * One field is shared by the loading dialog and the posting dialog, so each later show
	 * replaces the reference that onDestroy and the tasks dismiss.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * A single processor serves every attachment. addAttach copies its output fields into a slot
	 * before calling setImageRecycle.
	 */
	ImageProcessor imageUploader;
	
	/**
	 * Each slot's three files come from the processor's saved image, middle and origin outputs.
	 * PostSocialTask uploads a slot only when all three of its files are non-null.
	 */
	File thumbFile0 = null;
	File thumbFile1 = null;
	File thumbFile2 = null;
	File thumbFile3 = null;
	File thumbFile4 = null;
	
	File middleFile0 = null;
	File middleFile1 = null;
	File middleFile2 = null;
	File middleFile3 = null;
	File middleFile4 = null;
	
	File originFile0 = null;
	File originFile1 = null;
	File originFile2 = null;
	File originFile3 = null;
	File originFile4 = null;
	
	Bitmap bitmap0 = null;
	Bitmap bitmap1 = null;
	Bitmap bitmap2 = null;
	Bitmap bitmap3 = null;
	Bitmap bitmap4 = null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		FamyCommonUtil.setStrictMode();
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.social_write);
		
		// A user number of zero triggers a session refresh before the user number is read by later
		// calls.
		if(UserSession.getUsn(this) == 0) UserSession.RefreshSession(this, "UPDATE");
		
		Intent intent = getIntent();		
		socialSn = intent.getIntExtra("SOCIAL_SN", 0);
		targetUsn = intent.getIntExtra("TARGET_USN", 0);
		targetGroupSn = intent.getIntExtra("TARGET_GROUP_SN", 0);
		
		// getStringExtra returns null for a missing extra. The code handles this for type below
		// and for targetType in loadSocialData.
		targetType = intent.getStringExtra("TARGET_TYPE");
		type = intent.getStringExtra("TYPE");
		
		latitude = intent.getDoubleExtra("LATITUDE", 0);
		longitude = intent.getDoubleExtra("LONGITUDE", 0);
		
		attachPath = intent.getStringExtra("ATTACH_PATH");
		attachName = intent.getStringExtra("ATTACH_NAME");
		
		imageUploader = new ImageProcessor(this);
		
		// Replaces null with an empty string so the equals checks on the attachment extras cannot
		// throw.
		if(attachPath == null) attachPath = "";
		if(attachName == null) attachName = "";

		Spinner spinner = (Spinner)findViewById(R.id.spinner_type);
		
		// Item 0 corresponds to SOS and item 1 to ETC, matching the position mapping in the
		// selection listener.
		String[] items = {
				getString(R.string.famy_string_0282),
				getString(R.string.famy_string_0283)
			};
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		
		// A saved bundle takes priority over the intent for type, target and location options, and
		// the draft flag stops the later server load from replacing this content.
		if(savedInstanceState != null)
		{
			restoredDraft = true;
			
			((EditText)findViewById(R.id.edit_message)).setText((String)savedInstanceState.getString("edit_message"));
			
			captureName = (String)savedInstanceState.getString("capture_name");
			
			type = (String)savedInstanceState.getString("type");
			
			targetUsn = (int)savedInstanceState.getInt("target_usn", 0);
			targetGroupSn = (int)savedInstanceState.getInt("target_group_sn", 0);
			targetType = (String)savedInstanceState.getString("target_type");
			
			locationOptionMy = savedInstanceState.getBoolean("location_option_my");
			locationOptionSos = savedInstanceState.getBoolean("location_option_sos");
			
			// Saved paths are re-added in slot order. Because addAttach fills the first free slot,
			// gaps close up: drafts with slots 0 and 2 filled come back as slots 0 and 1. Each
			// path is processed again through the image processor.
			String _attachPath0 = (String)savedInstanceState.getString("attach_path_0");
			String _attachPath1 = (String)savedInstanceState.getString("attach_path_1");
			String _attachPath2 = (String)savedInstanceState.getString("attach_path_2");
			String _attachPath3 = (String)savedInstanceState.getString("attach_path_3");
			String _attachPath4 = (String)savedInstanceState.getString("attach_path_4");
			
			if(_attachPath0 != null && !_attachPath0.equals("")) addAttach(_attachPath0);
			if(_attachPath1 != null && !_attachPath1.equals("")) addAttach(_attachPath1);
			if(_attachPath2 != null && !_attachPath2.equals("")) addAttach(_attachPath2);
			if(_attachPath3 != null && !_attachPath3.equals("")) addAttach(_attachPath3);
			if(_attachPath4 != null && !_attachPath4.equals("")) addAttach(_attachPath4);
		}
		else
		{
			// A new post with no type defaults to SOS, and only SOS starts with SOS location
			// sharing turned on.
			if(type == null || type.equals("")) type = "SOS";

			if(type.equals("SOS"))
			{
				locationOptionMy = false;
				locationOptionSos = true;
			}
			else
			{
				locationOptionMy = false;
				locationOptionSos = false;
			}
			
			// For example, path "p" and name "n.jpg" load the image from attachUrl +
			// "/p/origin_n.jpg".
			if(!attachPath.equals("") && !attachName.equals("")) 
			{
				addAttach(AppConfig2.attachUrl + "/" + attachPath + "/origin_" + attachName);
			}
		}

		// Any type other than SOS selects the second item. If the listener fires for that
		// selection, it maps that position to ETC.
		if(type.equals("SOS")) spinner.setSelection(0);
		else spinner.setSelection(1);
		
		// Delays the load by 500 ms. loadSocialData opens a progress dialog attached to this
		// activity.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				loadSocialData();
			}
		}, 500);
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	        {
	        	if(position == 0) type = "SOS";
	        	else 
	        	{
	        		type = "ETC";
	        	}
	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> parent) 
	        {
	        	
	        }
	    });
		
		LinearLayout button = (LinearLayout)findViewById(R.id.btn_close);
		button.setClickable(true);
		button.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		
		button = (LinearLayout)findViewById(R.id.layout_location);
		button.setClickable(true);
		button.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				showLocationOptions();
			}
		});
		
		// Posting runs only when the message is non-empty. A message of only spaces still counts
		// as non-empty because nothing trims it.
		button = (LinearLayout)findViewById(R.id.layout_post);
		button.setClickable(true);
		button.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{				
				// Straight apostrophes are swapped for the prime character before the text is
				// checked or sent.
				String messageStr = ((EditText)findViewById(R.id.edit_message)).getText().toString().replace("'", "′");
				
				if(messageStr.equals(""))
				{
					new AlertDialog.Builder(SocialWriteActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0307))
			    	.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() 
			    	{
			    		public void onClick(DialogInterface dialog, int which) 
			    		{
			    			
			    		}
					})
					.show();
				} 	
				else 
				{
					// The flags are settled here, at post time: SOS location is allowed only for
					// SOS posts, and each disabled option blanks its values, so a cleared post
					// sends latitude and longitude as "0.0".
					if(!type.equals("SOS")) locationOptionSos = false;
					
					if(!locationOptionMy) position = "";
					
					if(!locationOptionSos)
					{
						address = "";
						latitude = 0;
						longitude = 0;
					}
					
					// Stored in a field because PostSocialTask reads it on its worker thread.
					content = messageStr;
					
					progressDialog = ProgressDialog.show(SocialWriteActivity.this, getString(R.string.Common_Alert), getString(R.string.Common_Wait));
					new PostSocialTask().execute();
				}
			}
		});
		
		RelativeLayout buttonImageAdd = (RelativeLayout)findViewById(R.id.layout_attach_add);
		buttonImageAdd.setClickable(true);
		buttonImageAdd.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				setImageSelect();
			}
		});
		
		// Each delete button tints itself while pressed, removes the tint on release, and then
		// clears its own slot. Returning true consumes the touch sequence so the release event
		// arrives here.
		ImageView buttonDelete0 = (ImageView)findViewById(R.id.image_attach_delete_0);
		buttonDelete0.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View view, MotionEvent motionEvent) 
			{
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) 
				{
					((ImageView) view).setColorFilter(Color.parseColor("#30000000"));
				} 
				else if(motionEvent.getAction() == MotionEvent.ACTION_UP) 
				{
					((ImageView) view).setColorFilter(Color.parseColor("#00000000"));
                    
					clearAttach(0);
                }
                return true;
            }
		});
		
		// Same press behaviour as slot 0, clearing slot 1.
		ImageView buttonDelete1 = (ImageView)findViewById(R.id.image_attach_delete_1);
		buttonDelete1.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View view, MotionEvent motionEvent) 
			{
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) 
				{
					((ImageView) view).setColorFilter(Color.parseColor("#30000000"));
				} 
				else if(motionEvent.getAction() == MotionEvent.ACTION_UP) 
				{
					((ImageView) view).setColorFilter(Color.parseColor("#00000000"));
                    
					clearAttach(1);
                }
                return true;
            }
		});
		
		// Same press behaviour as slot 0, clearing slot 2.
		ImageView buttonDelete2 = (ImageView)findViewById(R.id.image_attach_delete_2);
		buttonDelete2.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View view, MotionEvent motionEvent) 
			{
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) 
				{
					((ImageView) view).setColorFilter(Color.parseColor("#30000000"));
				} 
				else if(motionEvent.getAction() == MotionEvent.ACTION_UP) 
				{
					((ImageView) view).setColorFilter(Color.parseColor("#00000000"));
                    
					clearAttach(2);
                }
                return true;
            }
		});
		
		// Same press behaviour as slot 0, clearing slot 3.
		ImageView buttonDelete3 = (ImageView)findViewById(R.id.image_attach_delete_3);
		buttonDelete3.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View view, MotionEvent motionEvent) 
			{
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) 
				{
					((ImageView) view).setColorFilter(Color.parseColor("#30000000"));
				} 
				else if(motionEvent.getAction() == MotionEvent.ACTION_UP) 
				{
					((ImageView) view).setColorFilter(Color.parseColor("#00000000"));
                    
					clearAttach(3);
                }
                return true;
            }
		});
		
		// Same press behaviour as slot 0, clearing slot 4.
		ImageView buttonDelete4 = (ImageView)findViewById(R.id.image_attach_delete_4);
		buttonDelete4.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View view, MotionEvent motionEvent) 
			{
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) 
				{
					((ImageView) view).setColorFilter(Color.parseColor("#30000000"));
				} 
				else if(motionEvent.getAction() == MotionEvent.ACTION_UP) 
				{
					((ImageView) view).setColorFilter(Color.parseColor("#00000000"));
                    
					clearAttach(4);
                }
                return true;
            }
		});
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// Either task may still have its dialog open when the activity is destroyed, so it is
		// dismissed here instead of outliving the window.
		if(progressDialog != null) progressDialog.dismiss();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Keys here match those read in onCreate. socialSn and the coordinates are not saved
		// because onCreate reads them again from the intent.
		super.onSaveInstanceState(outState);
		
		outState.putString("edit_message", ((EditText)this.findViewById(R.id.edit_message)).getText().toString());
		outState.putString("capture_name", captureName);
		
		outState.putString("type", type);
		
		outState.putBoolean("location_option_my", locationOptionMy);
		outState.putBoolean("location_option_sos", locationOptionSos);
		
		outState.putString("attach_path_0", attachPath0);
		outState.putString("attach_path_1", attachPath1);
		outState.putString("attach_path_2", attachPath2);
		outState.putString("attach_path_3", attachPath3);
		outState.putString("attach_path_4", attachPath4);
		
		outState.putInt("target_usn", targetUsn);
		outState.putInt("target_group_sn", targetGroupSn);
		outState.putString("target_type", targetType);
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
    {
        // Gallery result: the returned content URI is queried for the Images.Media.DATA column to
        // get a file path for the image processor.
        if(requestCode == 1001) // select on android gallery
        {
            if(resultCode == RESULT_OK) 
            {
                Uri uri = intent.getData();
                
                Cursor cursor = getContentResolver().query(Uri.parse(uri.toString()), null, null, null, null);

                if(cursor != null) 
                {
	                // A missing row or a missing DATA column is handled like an empty column.
	                boolean hasRow = cursor.moveToNext();
	                int dataIndex = cursor.getColumnIndex(Images.Media.DATA);
	                if(!hasRow || dataIndex < 0 || cursor.isNull(dataIndex)) 
	                {
	                	FamyCommonUtil.setToastMessage(this, getString(R.string.JoinActivity_11));
	                } 
	                else 
	                {
	                	int index = cursor.getColumnIndex(Images.Media.DATA);
						String path = cursor.getString(index);

						addAttach(path);
	                }
                }
                else FamyCommonUtil.setToastMessage(this, getString(R.string.JoinActivity_11));
            }
        }
        else if(requestCode == 1002) // select on android camera
        {
            if(resultCode == RESULT_OK) 
            {
            	// Camera result: the file location is rebuilt from captureName, so this must match
            	// the path given as EXTRA_OUTPUT in setImageSelect.
            	Uri uri = Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/famy", captureName));
            	
            	if(uri == null)
            	{
            		FamyCommonUtil.setToastMessage(this, getString(R.string.JoinActivity_11));
            		
            		Intent intentGet = new Intent(Intent.ACTION_GET_CONTENT);
    				intentGet.setType("image/*");
    				startActivityForResult(intentGet, 1001);
            	}
            	else 
            	{
            		addAttach(uri.getPath());
            	}
            }
        }
    }
	
	/**
	 * Called once from onCreate after the delay. Editing (socialSn above zero) loads the stored
	 * post, while a new post only looks up address text. Each task dismisses the dialog when it
	 * finishes.
	 */
	protected void loadSocialData()
	{
		progressDialog = ProgressDialog.show(SocialWriteActivity.this, getString(R.string.Common_Alert), getString(R.string.Common_Wait));
		
		if(targetType == null) targetType = "";
		
		if(socialSn > 0)
        {
        	new SocialInfoLoadTask().execute();
        }
        else
        {
        	new AddressLookupTask().execute();
        }
    }
	
	/**
	 * Fills address and position on the worker thread. Both are read later by the post handler and
	 * PostSocialTask, and its return value is unused.
	 */
	private class AddressLookupTask extends AsyncTask<Void, Void, String[]>
    {
    	@Override
        protected String[] doInBackground(Void... params) 
    	{
    		// Reverse-geocodes the launch coordinates only when both are non-zero. Otherwise
    		// address keeps its empty default.
    		if(latitude != 0 && longitude != 0) address = MapDispatcher.getGeoCodeAddressAndroid(SocialWriteActivity.this, latitude, longitude);
    		
    		// Gets the user's own last location from the server. Its short address becomes
    		// position when both of its coordinates are non-zero.
    		LocationInfo location = ServerApi.getMyLocation(SocialWriteActivity.this, UserSession.getUsn(SocialWriteActivity.this));
            if(location != null && location.latitude != 0 && location.longitude != 0) position = MapDispatcher.getGeoCodeAddressShort(SocialWriteActivity.this, location.latitude, location.longitude);
        	
            return null;
        }

        @Override
        protected void onPostExecute(String[] unused) 
        { 
        	if(progressDialog != null) progressDialog.dismiss();
        } 
    }
	
	/**
	 * Loads the post being edited and the user's short position on the worker thread, then applies
	 * the post to the views and fields on the UI thread.
	 */
	private class SocialInfoLoadTask extends AsyncTask<Void, Void, String[]>
    {
    	@Override
        protected String[] doInBackground(Void... params) 
    	{
    		socialInfo = ServerApi.getSocialInfo(SocialWriteActivity.this, socialSn);
    		
    		LocationInfo location = ServerApi.getMyLocation(SocialWriteActivity.this, UserSession.getUsn(SocialWriteActivity.this));
            if(location != null && location.latitude != 0 && location.longitude != 0) position = MapDispatcher.getGeoCodeAddressShort(SocialWriteActivity.this, location.latitude, location.longitude);
            
            return null;
        }

        @Override
        protected void onPostExecute(String[] unused) 
        { 
        	// Uses the server text only when no draft was restored. The title and button labels
        	// switch to their edit-mode strings in either case.
        	if(!restoredDraft) ((EditText)findViewById(R.id.edit_message)).setText(socialInfo.content);
    		((TextView)findViewById(R.id.text_title)).setText(getString(R.string.famy_string_0308));
    		((TextView)findViewById(R.id.text_post)).setText(getString(R.string.famy_string_0309));
    		
    		// The stored post's coordinates and address replace any passed in the intent, so
    		// editing keeps the post's original SOS location.
    		latitude = socialInfo.latitude;
    		longitude = socialInfo.longitude;
    		
    		address = socialInfo.address;
    		
    		// The location options follow what the stored post contains. For example, an empty
    		// stored address with a non-empty position turns SOS off and My on.
    		if(socialInfo.address.equals("")) locationOptionSos = false;
    		else locationOptionSos = true;
    		
    		if(socialInfo.position.equals("")) locationOptionMy = false;
    		else locationOptionMy = true;
    		
    		// Each non-empty name in the first five entries loads from attachUrl/socialPath/name
    		// into the next free slot. An empty entry is skipped, so later images move up one
    		// slot.
    		if(!restoredDraft && socialInfo.attachInfo != null)
    		{
    			String path = "" + AppConfig2.attachUrl; 
    			
    			if(socialInfo.attachInfo.length > 0 && !socialInfo.attachInfo[0].equals("")) addAttach(path + "/" + socialInfo.socialPath + "/" + socialInfo.attachInfo[0]);
    			
    			if(socialInfo.attachInfo.length > 1 && !socialInfo.attachInfo[1].equals("")) addAttach(path + "/" + socialInfo.socialPath + "/" + socialInfo.attachInfo[1]);
    			
    			if(socialInfo.attachInfo.length > 2 && !socialInfo.attachInfo[2].equals("")) addAttach(path + "/" + socialInfo.socialPath + "/" + socialInfo.attachInfo[2]);
    			
    			if(socialInfo.attachInfo.length > 3 && !socialInfo.attachInfo[3].equals("")) addAttach(path + "/" + socialInfo.socialPath + "/" + socialInfo.attachInfo[3]);
    			
    			if(socialInfo.attachInfo.length > 4 && !socialInfo.attachInfo[4].equals("")) addAttach(path + "/" + socialInfo.socialPath + "/" + socialInfo.attachInfo[4]);
    		}
    		
    		if(progressDialog != null) progressDialog.dismiss();
        } 
    }
	
	/**
	 * The dialog keeps its pending checkbox states in each image's tag as a Boolean. Only Confirm
	 * copies them into the option fields, and Cancel discards them.
	 */
	protected void showLocationOptions()
	{
		final Dialog popup = new Dialog(this, R.style.FullDialog);
		popup.setContentView(R.layout.popup_social_location_option);
		popup.setCanceledOnTouchOutside(false);
		
		TextView buttonCancel = (TextView)popup.findViewById(R.id.btn_cancel);
		TextView buttonConfirm = (TextView)popup.findViewById(R.id.btn_confirm);
		
		LinearLayout layoutMy = (LinearLayout)popup.findViewById(R.id.layout_location_my);
		LinearLayout layoutSos = (LinearLayout)popup.findViewById(R.id.layout_location_sos);
		final ImageView imageMy = (ImageView)popup.findViewById(R.id.image_location_my);
		final ImageView imageSos = (ImageView)popup.findViewById(R.id.image_location_sos);
		
		if(locationOptionMy)
		{
			imageMy.setTag(true);
			imageMy.setImageResource(R.drawable.check_btn_on);
		}
		else
		{
			imageMy.setTag(false);
			imageMy.setImageResource(R.drawable.check_btn_off);
		}
		
		if(locationOptionSos)
		{
			imageSos.setTag(true);
			imageSos.setImageResource(R.drawable.check_btn_on);
		}
		else
		{
			imageSos.setTag(false);
			imageSos.setImageResource(R.drawable.check_btn_off);
		}
		
		// The SOS row appears only for SOS posts that have both coordinates. When hidden, its tag
		// keeps the current flag, and Confirm copies that flag back unchanged.
		if(!type.equals("SOS") || latitude == 0 || longitude == 0) layoutSos.setVisibility(View.GONE);
		else layoutSos.setVisibility(View.VISIBLE);
		
		layoutMy.setClickable(true);
		layoutMy.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				// Flips the pending My state and its checkbox image together, so the tag and the
				// picture always agree.
				if((Boolean)imageMy.getTag())
				{
					imageMy.setImageResource(R.drawable.check_btn_off);
					imageMy.setTag(false);
				}
				else
				{
					imageMy.setImageResource(R.drawable.check_btn_on);
					imageMy.setTag(true);
				}
			}
		});
		
		layoutSos.setClickable(true);
		layoutSos.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				// Same toggle for the pending SOS state.
				if((Boolean)imageSos.getTag())
				{
					imageSos.setImageResource(R.drawable.check_btn_off);
					imageSos.setTag(false);
				}
				else
				{
					imageSos.setImageResource(R.drawable.check_btn_on);
					imageSos.setTag(true);
				}
			}
		});
		
		buttonCancel.setClickable(true);
		buttonCancel.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				popup.dismiss();
			}
		});
		
		buttonConfirm.setClickable(true);
		buttonConfirm.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				// Commits both pending states at once before the dialog closes.
				if((Boolean)imageMy.getTag()) locationOptionMy = true;
				else locationOptionMy = false;
				
				if((Boolean)imageSos.getTag()) locationOptionSos = true;
				else locationOptionSos = false;
				
				popup.dismiss();
			}
		});
		
		popup.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		
		popup.show();
	}
	
	/**
	 * Empties one slot without shifting the others. Clearing slot 1 of slots 0 to 2 leaves a gap
	 * that the next addAttach fills. Any other index resets nothing and only redraws.
	 */
	private void clearAttach(int index)
	{
		ImageView imageAttached0 = (ImageView)findViewById(R.id.image_attach_0);
		ImageView imageAttached1 = (ImageView)findViewById(R.id.image_attach_1);
		ImageView imageAttached2 = (ImageView)findViewById(R.id.image_attach_2);
		ImageView imageAttached3 = (ImageView)findViewById(R.id.image_attach_3);
		ImageView imageAttached4 = (ImageView)findViewById(R.id.image_attach_4);
		
		if(index == 0) 
		{
			// The empty path marks the slot free for addAttach and hides it in updateAttachViews.
			// Nulling the files keeps PostSocialTask from uploading them.
			attachPath0 = "";
			
			thumbFile0 = null;
			middleFile0 = null;
			originFile0 = null;
			
			bitmap0 = null;
			
			imageAttached0.setImageResource(R.drawable.ico_imageadd);
		}
		else if(index == 1) 
		{
			attachPath1 = "";
			
			thumbFile1 = null;
			middleFile1 = null;
			originFile1 = null;
			
			bitmap1 = null;
			
			imageAttached1.setImageResource(R.drawable.ico_imageadd);
		}
		else if(index == 2) 
		{
			attachPath2 = "";
			
			thumbFile2 = null;
			middleFile2 = null;
			originFile2 = null;
			
			bitmap2 = null;
			
			imageAttached2.setImageResource(R.drawable.ico_imageadd);
		}
		else if(index == 3) 
		{
			attachPath3 = "";
			
			thumbFile3 = null;
			middleFile3 = null;
			originFile3 = null;
			
			bitmap3 = null;
			
			imageAttached3.setImageResource(R.drawable.ico_imageadd);
		}
		else if(index == 4) 
		{
			attachPath4 = "";
			
			thumbFile4 = null;
			middleFile4 = null;
			originFile4 = null;
			
			bitmap4 = null;
			
			imageAttached4.setImageResource(R.drawable.ico_imageadd);
		}
		
		updateAttachViews();
	}
	
	/**
	 * Processes a local path or URL with the shared image processor and stores its small bitmap
	 * and three output files in the first free slot. When all five slots are full, the processed
	 * result is not kept.
	 */
	private void addAttach(String path)
	{
		ImageView imageAttached0 = (ImageView)findViewById(R.id.image_attach_0);
		ImageView imageAttached1 = (ImageView)findViewById(R.id.image_attach_1);
		ImageView imageAttached2 = (ImageView)findViewById(R.id.image_attach_2);
		ImageView imageAttached3 = (ImageView)findViewById(R.id.image_attach_3);
		ImageView imageAttached4 = (ImageView)findViewById(R.id.image_attach_4);
		
		// Must run before any slot is filled, because the slot fields are read from the
		// processor's output fields that this call sets.
		imageUploader.setImageResource(path, UserSession.getUsn(this), "SOCIAL");
		
		if(attachPath0.equals(""))
		{
			imageAttached0.setImageBitmap(imageUploader.smallBitmap);
			attachPath0 = path;
			
			thumbFile0 = imageUploader.savedImageFile;
			middleFile0 = imageUploader.savedMiddleFile;
			originFile0 = imageUploader.savedOriginFile;
			
			bitmap0 = imageUploader.smallBitmap;
		}
		else if(attachPath1.equals(""))
		{
			imageAttached1.setImageBitmap(imageUploader.smallBitmap);
			attachPath1 = path;
			
			thumbFile1 = imageUploader.savedImageFile;
			middleFile1 = imageUploader.savedMiddleFile;
			originFile1 = imageUploader.savedOriginFile;
			
			bitmap1 = imageUploader.smallBitmap;
		}
		else if(attachPath2.equals(""))
		{
			imageAttached2.setImageBitmap(imageUploader.smallBitmap);
			attachPath2 = path;
			
			thumbFile2 = imageUploader.savedImageFile;
			middleFile2 = imageUploader.savedMiddleFile;
			originFile2 = imageUploader.savedOriginFile;
			
			bitmap2 = imageUploader.smallBitmap;
		}
		else if(attachPath3.equals(""))
		{
			imageAttached3.setImageBitmap(imageUploader.smallBitmap);
			attachPath3 = path;
			
			thumbFile3 = imageUploader.savedImageFile;
			middleFile3 = imageUploader.savedMiddleFile;
			originFile3 = imageUploader.savedOriginFile;
			
			bitmap3 = imageUploader.smallBitmap;
		}
		else if(attachPath4.equals(""))
		{
			imageAttached4.setImageBitmap(imageUploader.smallBitmap);
			attachPath4 = path;
			
			thumbFile4 = imageUploader.savedImageFile;
			middleFile4 = imageUploader.savedMiddleFile;
			originFile4 = imageUploader.savedOriginFile;
			
			bitmap4 = imageUploader.smallBitmap;
		}
		
		// Called on every addAttach, after a slot has taken the processor's outputs, whether or
		// not a slot was free.
		imageUploader.setImageRecycle();
		
		updateAttachViews();
	}
	
	/**
	 * Hides all five slot layouts, then shows each one whose path is non-empty. The add button
	 * stays visible while fewer than five are filled: slots 0 and 2 filled give a count of 2 and a
	 * visible add button.
	 */
	private void updateAttachViews()
	{
		RelativeLayout buttonImageAdd = (RelativeLayout)findViewById(R.id.layout_attach_add);
		RelativeLayout layoutAttached0 = (RelativeLayout)findViewById(R.id.layout_attach_0);
		RelativeLayout layoutAttached1 = (RelativeLayout)findViewById(R.id.layout_attach_1);
		RelativeLayout layoutAttached2 = (RelativeLayout)findViewById(R.id.layout_attach_2);
		RelativeLayout layoutAttached3 = (RelativeLayout)findViewById(R.id.layout_attach_3);
		RelativeLayout layoutAttached4 = (RelativeLayout)findViewById(R.id.layout_attach_4);
		
		layoutAttached0.setVisibility(View.GONE);
		layoutAttached1.setVisibility(View.GONE);
		layoutAttached2.setVisibility(View.GONE);
		layoutAttached3.setVisibility(View.GONE);
		layoutAttached4.setVisibility(View.GONE);
		
		int attachedCount = 0;
		
		if(!attachPath0.equals(""))
		{
			attachedCount++;
			layoutAttached0.setVisibility(View.VISIBLE);
		}
		
		if(!attachPath1.equals(""))
		{
			attachedCount++;
			layoutAttached1.setVisibility(View.VISIBLE);
		}
		
		if(!attachPath2.equals(""))
		{
			attachedCount++;
			layoutAttached2.setVisibility(View.VISIBLE);
		}
		
		if(!attachPath3.equals(""))
		{
			attachedCount++;
			layoutAttached3.setVisibility(View.VISIBLE);
		}
		
		if(!attachPath4.equals(""))
		{
			attachedCount++;
			layoutAttached4.setVisibility(View.VISIBLE);
		}
		
		if(attachedCount < 5) buttonImageAdd.setVisibility(View.VISIBLE);
		else buttonImageAdd.setVisibility(View.GONE);
	}
	
	/**
	 * Shows a chooser whose two buttons dismiss it and start the gallery picker (request 1001) or
	 * the camera (request 1002), both handled in onActivityResult.
	 */
	@SuppressLint("SimpleDateFormat")
	public void setImageSelect() 
	{
		final Dialog popup = new Dialog(this, R.style.FullDialog);
		popup.setContentView(R.layout.select_image_upload);
		popup.setCanceledOnTouchOutside(false);
		
		ImageView buttonAlbum = (ImageView)popup.findViewById(R.id.pop_btn_write_album);
		ImageView buttonCamera = (ImageView)popup.findViewById(R.id.pop_btn_write_camera);
		
		buttonAlbum.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View view, MotionEvent motionEvent) 
			{
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) 
				{
					((ImageView) view).setColorFilter(Color.parseColor("#30000000"));
				} 
				else if(motionEvent.getAction() == MotionEvent.ACTION_UP) 
				{
					((ImageView) view).setColorFilter(Color.parseColor("#00000000"));
                    
					popup.dismiss();
					
					// ACTION_GET_CONTENT with an image MIME type lets the user pick from any app
					// that provides images.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					startActivityForResult(intent, 1001);
                }
                return true;
            }
		});
		
		buttonCamera.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View view, MotionEvent motionEvent) 
			{
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) 
				{
					((ImageView) view).setColorFilter(Color.parseColor("#30000000"));
				} 
				else if(motionEvent.getAction() == MotionEvent.ACTION_UP) 
				{
					((ImageView) view).setColorFilter(Color.parseColor("#00000000"));
                    
					popup.dismiss();
					
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");		
					
					intent.putExtra("return-data", true);
					
					// The yyyyMMddHHmmss timestamp gives a new file name for each capture taken at
					// least a second apart. It is stored in a field so the result handler can find
					// the file.
					captureName = "famy_" + dateFormat.format(new Date()) + ".jpg";

					// The famy directory under the app's pictures folder is created before the
					// camera is asked to write into it.
					FamyCommonUtil.makeDirectory(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/famy");
					
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/famy", captureName)));
					
					startActivityForResult(intent, 1002);
                }
                return true;
            }
		});
	
		popup.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		
		popup.show();
	}
	
	/**
	 * Message text set by the post handler just before PostSocialTask starts.
	 */
	String content = "";
	
	/**
	 * Builds the multipart request from the fields on the worker thread and records the outcome in
	 * result, which onPostExecute uses for the dialog and navigation.
	 */
	private class PostSocialTask extends AsyncTask<Void, Void, String[]>
    {
    	/**
    	 * Starts as a new response. If the server answer is missing, empty or "ERROR",
    	 * doInBackground returns early and this object is left as it was created.
    	 */
    	ServerResponse result = new ServerResponse();
    	
    	@Override
        protected String[] doInBackground(Void... params) 
    	{
    		try
    		{
    			String targetUrl = AppConfig2.apiUrl + "/main.php";
    			
    			HashMap<String, String> postData = new HashMap<String, String>();
    			HashMap<String, String> attachData = new HashMap<String, String>();
    			
    			// A slot is sent only when all three of its files exist, under keys with the slot
    			// number as suffix, for example attach_thumb_2, attach_middle_2 and
    			// attach_origin_2 for slot 2.
    			if(thumbFile0 != null && middleFile0 != null && originFile0 != null)
    			{
    				attachData.put("attach_thumb_0", thumbFile0.getAbsolutePath());
    				attachData.put("attach_middle_0", middleFile0.getAbsolutePath());
    				attachData.put("attach_origin_0", originFile0.getAbsolutePath());
    			}

    			if(thumbFile1 != null && middleFile1 != null && originFile1 != null)
    			{
    				attachData.put("attach_thumb_1", thumbFile1.getAbsolutePath());
    				attachData.put("attach_middle_1", middleFile1.getAbsolutePath());
    				attachData.put("attach_origin_1", originFile1.getAbsolutePath());
    			}

    			if(thumbFile2 != null && middleFile2 != null && originFile2 != null)
    			{
    				attachData.put("attach_thumb_2", thumbFile2.getAbsolutePath());
    				attachData.put("attach_middle_2", middleFile2.getAbsolutePath());
    				attachData.put("attach_origin_2", originFile2.getAbsolutePath());
    			}

    			if(thumbFile3 != null && middleFile3 != null && originFile3 != null)
    			{
    				attachData.put("attach_thumb_3", thumbFile3.getAbsolutePath());
    				attachData.put("attach_middle_3", middleFile3.getAbsolutePath());
    				attachData.put("attach_origin_3", originFile3.getAbsolutePath());
    			}

    			if(thumbFile4 != null && middleFile4 != null && originFile4 != null)
    			{
    				attachData.put("attach_thumb_4", thumbFile4.getAbsolutePath());
    				attachData.put("attach_middle_4", middleFile4.getAbsolutePath());
    				attachData.put("attach_origin_4", originFile4.getAbsolutePath());
    			}

    			// Each value is concatenated with an empty string, so numbers become text and a
    			// null field would become the text "null".
    			postData.put("api", "set_social_write");
        		postData.put("social_sn", "" + socialSn);
    	        postData.put("usn", "" + UserSession.getUsn(SocialWriteActivity.this)); 
    	        postData.put("target_usn", "" + targetUsn);
    	        postData.put("target_type", "" + targetType);
    	        postData.put("type", "" + type);
    	        postData.put("subject", "");
    	        postData.put("content", "" + content);
    	        
    	        postData.put("position", "" + position);
    	        postData.put("address", "" + address);
    	        postData.put("latitude", "" + latitude);
    	        postData.put("longitude", "" + longitude);
    	        
    	        String returnData = ServerApi.postMultipart(SocialWriteActivity.this, targetUrl, 20000, postData, attachData);
    	        
    	        // Stops before JSON parsing on a missing, empty or "ERROR" response. Parse
    	        // failures and missing keys go to the catch block.
    	        if(returnData == null || returnData.equals("") || returnData.equals("ERROR")) return null;
    	        
    	        JSONObject json = new JSONObject(returnData);
    			
    			if(json.getString("result").equals("OK"))
    			{
    				result.IsOk = true;
    				result.Code = json.getString("code");
    				
    				// The success text differs for an edit (socialSn above zero) and a new post.
    				if(socialSn > 0) result.Message = getString(R.string.famy_string_0310);
    				else result.Message = getString(R.string.famy_string_0306);
    				
    				// For a post aimed at a DEVICE target, the device is also reported through
    				// setLostDevice, and only if that call succeeds is a local message sent.
    				if(targetUsn > 0 && targetType.equals("DEVICE"))
    				{
    					if(ServerApi.setLostDevice(SocialWriteActivity.this, targetGroupSn, UserSession.getUsn(SocialWriteActivity.this), UserSession.getName(SocialWriteActivity.this), targetUsn, UserSession.getUsn(SocialWriteActivity.this)).IsOk)
    					{
    						PlaceInfo message = new PlaceInfo();
    						message.index = 40001;
    						FamyCommonUtil.sendMessageInfo(SocialWriteActivity.this, message);
    					}
    				}
    			}
    			else
    			{
    				result.IsOk = false;
    				result.Code = json.getString("code");
    				result.Message = getString(R.string.Common_Error_1);
    			}
    		}
    		catch(Exception ex) 
    		{
    			FamyCommonUtil.setToastMessage(SocialWriteActivity.this, getString(R.string.Common_Error_1));
    		}
            
            return null;
        }

    	@Override
        protected void onPostExecute(String[] unused) 
        { 
    		// Clears the processor's saved file references once the upload attempt is over.
    		imageUploader.savedOriginFile = null;
    		imageUploader.savedImageFile = null;
    		
        	if(progressDialog != null) progressDialog.dismiss();
        	
        	// The reload broadcast is sent whether or not the post succeeded, and carries the post
        	// type.
        	Intent intentReload = new Intent("com.vellario.android.famy.international.DISPLAY_MESSAGE");
        	intentReload.putExtra("MESSAGE_TYPE", 51003);
        	intentReload.putExtra("TYPE", type);
    	    sendBroadcast(intentReload);
        	
            new AlertDialog.Builder(SocialWriteActivity.this)
            .setTitle(getString(R.string.Common_Alert)).setMessage(result.Message)
	    	.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() 
	    	{
	    		public void onClick(DialogInterface dialog, int which) 
	    		{
	    			// Only a successful post leaves the screen. CLEAR_TOP with SINGLE_TOP brings
	    			// back an existing SocialActivity in the task, if there is one, and removes
	    			// the activities above it.
	    			if(result.IsOk)
	    			{
	    				Intent intent = new Intent(SocialWriteActivity.this, SocialActivity.class);
	    		    	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		    	intent.putExtra("TYPE", type);
	    		    	startActivity(intent);
	    		    	
	    		    	SocialWriteActivity.this.finish();
	    		    	
	    		    	overridePendingTransition(R.anim.leftin, R.anim.leftout);
	    			}
	    		}
			}).show();
            
            super.onPostExecute(unused);
        } 
    }
}
