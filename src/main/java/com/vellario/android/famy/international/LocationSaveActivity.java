/*
 * Lets the user pick a date range, a group and a member, fetch that member's location history,
 * pack it into one JSON document, then upload it and keep a copy in the public Downloads folder.
 * Static fields carry the chosen range, the built JSON and the target member between the click
 * handlers, and onCreate resets the save fields on each visit. The code needs a set order: the
 * get-location button fetches and builds saveData and reveals the save button, then save asks for
 * confirmation and runs a background task. On success the pending data is cleared and the screen
 * closes once the user acknowledges.
 */
package com.vellario.android.famy.international;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationSaveActivity extends Activity {
	/**
	 * These are set from the intent, then replaced with the member actually fetched, so the upload
	 * goes to the last fetched member even if the spinners have changed since.
	 */
	static int savedUsn=0;
	static int savedGroupSn=0;
	static String savedMemberName="";
    static File savedFile=null;
    /**
     * Months are stored as 1 to 12, so every Calendar or DatePicker call subtracts 1, because both
     * use months counted from 0.
     */
    static int fromYear,fromMonth,fromDay,toYear,toMonth,toDay;
    static String saveName="";
    static long saveDate=0;
    /**
     * Holds the JSON string built by the last fetch, and locationCount holds its entry count,
     * which decides whether save uploads or only warns.
     */
    static String saveData="";
    static int locationCount=0;

    /**
     * Set when the upload starts and dismissed by onPostExecute or OnCompleteUpload.
     */
    ProgressDialog progressDialog=null;


	/**
	 * The picker month is 0-based, so 1 is added before the new start is validated against the
	 * current end; if it is rejected, the stored date and its label stay as they were.
	 */
	private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
			
			if(isValidDateRange(year,(monthOfYear+1),dayOfMonth,toYear,toMonth,toDay)) {
				fromYear=year;
				fromMonth=(monthOfYear+1);
				fromDay=dayOfMonth;
				TextView actView;
				actView = (TextView) findViewById(R.id.text_from_date);
				actView.setText(fromYear+"."+fromMonth+"."+fromDay);
			}
		}
	};
	/**
	 * Mirrors the start listener, validating the new end against the stored start.
	 */
	private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
			
			if(isValidDateRange(fromYear,fromMonth,fromDay,year,(monthOfYear+1),dayOfMonth)) {
				toYear=year;
				toMonth=(monthOfYear+1);
				toDay=dayOfMonth;
				TextView actView;
				actView = (TextView) findViewById(R.id.text_to_date);
				actView.setText(toYear+"."+toMonth+"."+toDay);
			}
		}
	};
    protected void onDestroy() {
    	super.onDestroy();
    }
    // The range must be ordered, must not end in the future and must not start more than 11 days ago
    private boolean isValidDateRange(int fromYear,int fromMonth,int fromDay,int toYear,int toMonth,int toDay) {
    	// The start is midnight of fromDay and the end is 23:59:59 of toDay, so a one-day range
    	// with from equal to to passes the order check.
    	Calendar calendar = Calendar.getInstance();
		calendar.set(fromYear, fromMonth-1, fromDay,0,0,0);
		long fromDate = calendar.getTimeInMillis();
		calendar.set(toYear, toMonth-1, toDay,23,59,59);
		long toDate = calendar.getTimeInMillis();
		if(toDate<fromDate) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.famy_string_0348)).setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			    }
		    }).show();
			return false;
		}
		else if(((new Date()).getTime())<(toDate-86400000l)) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.MainActivity_42)).setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			    }
		    }).show();
			return false;
		}
		else if(((new Date()).getTime()-fromDate)>(86400000l*11)) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.famy_string_0347)).setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			    }
		    }).show();
			return false;
		}
		return true;
    }
    /**
     * Ignores both arguments and only dismisses the progress dialog, if one was shown.
     */
    public void OnCompleteUpload(String resultCode,String result) {
    	if(progressDialog!=null) {
			progressDialog.dismiss();
		}
    }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        FamyCommonUtil.setStrictMode();
	    
	    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    
	    setContentView(R.layout.popup_location_save);
	    
	    Intent intent = getIntent();
	    
	    // Falls back to the logged-in user when there is no USN extra; a GROUP_SN of 0 means no
	    // preset group, which changes how the member spinner picks its default.
	    savedUsn = intent.getIntExtra("USN",UserSession.getUsn(this));
	    savedGroupSn = intent.getIntExtra("GROUP_SN",0);
	    // Static fields outlive the activity, so they are cleared here to stop an earlier visit's
	    // data from being uploaded; a count of 0 makes save only warn.
	    saveName="";
	    saveDate=0;
	    saveData="";
	    locationCount=0;
	    
		TextView fromDate,toDate,getLocation,menuSave,menuDisabled,menuCancel;
		Spinner groupSpinner,memberSpinner;
		fromDate = (TextView) findViewById(R.id.text_from_date);
		toDate = (TextView) findViewById(R.id.text_to_date);
		groupSpinner = (Spinner) findViewById(R.id.spinner_group);
		memberSpinner= (Spinner) findViewById(R.id.spinner_member);
		
		// The default range runs from ten days before now through today, which stays inside the
		// 11-day limit of isValidDateRange.
		long tempDate = (new Date()).getTime();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(tempDate-(86400000l*10));
		fromYear = calendar.get(Calendar.YEAR);
		fromMonth = calendar.get(Calendar.MONTH)+1;
		fromDay = calendar.get(Calendar.DATE);
		calendar.setTimeInMillis(tempDate);
		toYear = calendar.get(Calendar.YEAR);
		toMonth = calendar.get(Calendar.MONTH)+1;
		toDay = calendar.get(Calendar.DATE);
		fromDate.setText(fromYear+"."+fromMonth+"."+fromDay);
		toDate.setText(toYear+"."+toMonth+"."+toDay);
		
		// The group spinner is filled only when groups exist; otherwise it gets no adapter and
		// nothing is selected.
		final ArrayList<GroupInfo> groups=ServerApi.getFamilyGroup(this);
		if(groups.size()>0) {
			final String gspinner[] = new String[groups.size()];
			for(int i=0;i<groups.size();i++) {
				gspinner[i]=groups.get(i).name;
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, gspinner);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			groupSpinner.setAdapter(adapter);
			
			if(savedGroupSn>0) {
				groupSpinner.setSelection(ServerApi.getGroupIndex(savedGroupSn));
			}
			else {
				groupSpinner.setSelection(0);
			}
        }
		
		fromDate.setClickable(true);
        fromDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new DatePickerDialog(LocationSaveActivity.this, fromDateListener, fromYear, fromMonth-1, fromDay).show();
			}
		});
        toDate.setClickable(true);
        toDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new DatePickerDialog(LocationSaveActivity.this, toDateListener, toYear, toMonth-1, toDay).show();
			}
		});
        
        // The position i indexes groups and is also passed to ServerApi.getGroupSn, so the code
        // treats both lists as sharing the same order.
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> adapterView,View view, int i, long k) {
	            int tempGroupSn = ServerApi.getGroupSn(i);
	            final String mspinner[] = new String[groups.get(i).members.size()];
	            int j=0;
	            int selectedIndex=0;
	            for(int p=0;p<groups.get(i).members.size();p++) {
	            	mspinner[j]=groups.get(i).members.get(p).Name;
	        		// The default member is the logged-in user when there is no preset group, and
	        		// otherwise savedUsn. It is preselected only when the group's usn field equals
	        		// the serial from getGroupSn; otherwise index 0 stays.
	        		if(savedGroupSn==0) {
	        			if(groups.get(i).usn==tempGroupSn) {
		        			if(groups.get(i).members.get(p).Usn==UserSession.getUsn(LocationSaveActivity.this)) {
		        				selectedIndex=j;
		        			}
		        		}
	        		}
	        		else {
	        			if(groups.get(i).usn==tempGroupSn) {
		        			if(groups.get(i).members.get(p).Usn==savedUsn) {
		        				selectedIndex=j;
		        			}
		        		}
	        		}
	            	j++;
	            }
	            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(LocationSaveActivity.this,android.R.layout.simple_spinner_item, mspinner);
	            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	            memberSpinner.setAdapter(adapter2);
        		// An empty group has no position 0, so setSelection is skipped.
        		if(j>0) {
					memberSpinner.setSelection(selectedIndex);
        		}
	        }
	        public void onNothingSelected(AdapterView<?> adapterView) {
	            return;
	        }
        });
        
        getLocation=(TextView) findViewById(R.id.text_get_location);
        getLocation.setClickable(true);
        getLocation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	        	
	        	TextView actView;
	            actView = (TextView) findViewById(R.id.text_status);
	            actView.setGravity(Gravity.LEFT);
	            
	        	ArrayList<LocationInfo> locationList=new ArrayList<LocationInfo>();
    	    	// Uses the same midnight-to-23:59:59 bounds as isValidDateRange, so the fetched
    	    	// range matches the one that was validated.
    	    	Calendar calendar = Calendar.getInstance();
    	    	calendar.set(fromYear, fromMonth-1, fromDay,0,0,0);
    	    	long fDate = calendar.getTimeInMillis();
    	    	calendar.set(toYear, toMonth-1, toDay,23,59,59);
    	    	long tDate = calendar.getTimeInMillis();
    	    	int groupSn = ServerApi.getGroupSn(groupSpinner.getSelectedItemPosition());
    	    	// The member is resolved by its position in the selected group, which matches how
    	    	// the member spinner was filled for that group.
    	    	MemberInfo objMemberInfo = ServerApi.getGroupMemberInfo(LocationSaveActivity.this, groupSn, memberSpinner.getSelectedItemPosition(),true);
    	    	int usn = objMemberInfo.Usn;
            	// The status text is set and the list is fetched directly on the UI thread inside
            	// this click handler.
            	actView.setText(getString(R.string.famy_string_0349));
            	locationList=ServerApi.getLocationList(LocationSaveActivity.this, usn, fDate, tDate);
            	String locationCrypto="";
            	String befDate="";
            	String curDate="";
            	String curTime="";
            	
            	JSONObject locationObject = new JSONObject();
	    		JSONArray locationList2= new JSONArray();
	    		locationCount=locationList.size();
            	int cnt1=0;
            	// Each location becomes one JSON object. Latitude, longitude and regDate are
            	// joined with "/" and encrypted into LocationCrypto, while the other fields stay
            	// plain.
            	for(int i=0;i<locationList.size();i++) {
            		// coordinates and registration date are stored encrypted
            		locationCrypto="";
            		locationCrypto+=locationList.get(i).latitude;
            		locationCrypto+="/"+locationList.get(i).longitude;
            		locationCrypto+="/"+locationList.get(i).regDate;
            		locationCrypto=Crypto.encrypt("tmvkzhtkeoqkr",locationCrypto);
            		// Counts entries per day label (format 4). For labels A, A, B, the third entry
            		// appends "A : 2…, " and resets the count, which then reaches 1; the final
            		// line after the loop appends "B : 1…".
            		curDate = FamyCommonUtil.setDateToDisp(LocationSaveActivity.this, locationList.get(i).inDate, 4);
            		// per-day counts for the status text
            		if(!befDate.equals("") && !befDate.equals(curDate)) {
            			curTime+=befDate+" : "+cnt1+getString(R.string.famy_string_0336)+", ";
            			cnt1=0;
            		}
            		cnt1++;
    	    		JSONObject locationObject2 = new JSONObject();
                	try {
        	    		locationObject2.put("Accuracy",locationList.get(i).accuracy);
        	    		locationObject2.put("Provider",locationList.get(i).provider);
        	    		locationObject2.put("InDate",locationList.get(i).inDate);
        	    		locationObject2.put("OutDate",locationList.get(i).outDate);
        	    		locationObject2.put("RegDate",locationList.get(i).regDate);
        	    		locationObject2.put("LocationCrypto",locationCrypto);
        	    		// Putting at index i keeps array positions aligned with the list. If an
        	    		// earlier entry failed before its put, org.json fills the gap with null.
        	    		locationList2.put(i,locationObject2);
                	}
                	catch(JSONException ex) {
                        ex.printStackTrace();
                	}
                	befDate=curDate;
            	}
            	saveDate=(new Date()).getTime();
            	// The name is famy_, the member name, then the start and end dates in format 14.
            	// It is reused for the download file name and the success message.
            	saveName = "famy_"+objMemberInfo.Name+"_"+FamyCommonUtil.setDateToDisp(LocationSaveActivity.this, fDate, 14)+"_"+FamyCommonUtil.setDateToDisp(LocationSaveActivity.this, tDate, 14);
 		    	try {
	            	locationObject.put("Name", objMemberInfo.Name);
	            	locationObject.put("ImgName", objMemberInfo.ImgName);
	            	locationObject.put("Path", objMemberInfo.Path);
	            	
	            	locationObject.put("SaveDate", saveDate);
	            	locationObject.put("SaveName",saveName);
	            	locationObject.put("LocationList",locationList2);
            	}
               	catch(JSONException ex) {ex.printStackTrace();}
               	String saveData2 = locationObject.toString();
               	// Adds the last day's count with no trailing comma. With an empty list, befDate is
               	// "" and the count is 0.
               	curTime+=befDate+" : "+cnt1+getString(R.string.famy_string_0336);
               	actView.setText(curTime);
                // Records the member and group actually fetched, and the upload uses these rather
                // than the spinners' later state.
                savedUsn=usn;
            	savedGroupSn=groupSn;
            	savedMemberName=objMemberInfo.Name;
            	saveData=saveData2;
            	
    	    	TextView menuSave=(TextView) findViewById(R.id.menu_save);
    	    	TextView menuDisabled=(TextView) findViewById(R.id.menu_disabled);
    	    	// Save becomes visible after any fetch, even one that returned zero locations.
    	    	menuSave.setVisibility(View.VISIBLE);
    	    	menuDisabled.setVisibility(View.GONE);
	        }
		});
        
        menuSave=(TextView) findViewById(R.id.menu_save);
        menuDisabled=(TextView) findViewById(R.id.menu_disabled);
        menuSave.setClickable(true);
        // Save starts hidden, with the disabled placeholder shown, until the first fetch.
        menuSave.setVisibility(View.GONE);
        menuDisabled.setVisibility(View.VISIBLE);
        menuSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(locationCount==0) {
					new AlertDialog.Builder(LocationSaveActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.famy_string_0351)).setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int whichButton) {
					    }
				    }).show();
				}
				else {
					new AlertDialog.Builder(LocationSaveActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.famy_string_0350)).setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) {
				    	// The range is rebuilt from the current date fields rather than taken from
				    	// the fetch.
				    	Calendar calendar = Calendar.getInstance();
				    	calendar.set(fromYear, fromMonth-1, fromDay,0,0,0);
				    	final long fDate = calendar.getTimeInMillis();
				    	calendar.set(toYear, toMonth-1, toDay,23,59,59);
				    	final long tDate = calendar.getTimeInMillis();
				    	
				    	// Making the dialog cancelable only lets the user hide it; the background
				    	// task keeps running.
				    	progressDialog = ProgressDialog.show(LocationSaveActivity.this,getString(R.string.Common_Alert),getString(R.string.item_shop_106));
			        	progressDialog.setCancelable(true);
				    	
				    	class SaveLocationTask extends AsyncTask<Void, Void, String[] > {
				    		ServerResponse response;
				    		
				            @Override
				            protected String[] doInBackground(Void... params) {
				            	// Runs off the UI thread and always returns null. The outcome is
				            	// kept in response for onPostExecute, and the local file is
				            	// written only after a successful upload.
				            	response = ServerApi.setLocationSaveData(LocationSaveActivity.this,UserSession.getUsn(LocationSaveActivity.this), savedGroupSn, savedUsn,fDate,tDate,saveDate,saveData);
				                if(response.IsOk) {
				                	// also keep a local copy in the Downloads folder
				                	String path=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"";
				    	            FamyCommonUtil.makeDirectory(path);
				                	// The .famy suffix is what LocationSaveListActivity filters on
				                	// when it lists the Downloads folder.
				                	File file = new File(path+File.separator+saveName+".famy");
				    		        try {
				    		           	FileOutputStream fos = new FileOutputStream(file);
				    		            // Writes UTF-8. Any IOException is swallowed, so a failed
				    		            // local write does not change the success that is
				    		            // reported.
				    		            BufferedWriter buf = new BufferedWriter(new OutputStreamWriter(fos, "UTF8"));
				    		            buf.write(saveData);
				    		            buf.close();
				    		            fos.close();
				    		        }
				    		        catch(IOException ex) {}
				                }
				                return null;
				             }
				            @Override
				             protected void onPostExecute(String[] resultArray) {
				            	if(progressDialog!=null) {
									progressDialog.dismiss();
								}
				            	// On success, saveData and the status text are cleared and the
				            	// screen closes when OK is pressed. On failure, saveData is kept
				            	// and the screen stays open, so save can be pressed again.
				            	if(response.IsOk) {
				            		savedFile=null;
				            		saveData="";
				            		TextView actView = (TextView) findViewById(R.id.text_status);
						            actView.setText("");
				            		new AlertDialog.Builder(LocationSaveActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.famy_string_0345,saveName)).setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
									    public void onClick(DialogInterface dialog, int whichButton) {
									    	finish();
									    }
								    }).show();
				            	}
				            	else {
				            		new AlertDialog.Builder(LocationSaveActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.Common_Error_1)).setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
									    public void onClick(DialogInterface dialog, int whichButton) {
									    }
								    }).show();
				            	}
				             }
				    	}
				    	// A new task instance is created for each confirmation, because an
				    	// AsyncTask can be executed only once.
				    	new SaveLocationTask().execute();
				    }
			    }).setNegativeButton(getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int whichButton) {
					    }
				    }).show();
				}
			}
		});
        
        menuCancel=(TextView) findViewById(R.id.menu_cancel);
        menuCancel.setClickable(true);
        menuCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only closes the screen; the static fields keep their values until the next
				// onCreate resets them.
				finish();
			}
		});
	}
}
