/*
 * Lists saved location data from one of two sources chosen by radio buttons: the server's list for
 * the logged-in user, or files ending in famy in the public Downloads folder. reloadList rebuilds
 * the adapter and count text each time, using static view fields that onCreate must assign before
 * the first reload. A picked file returned under request code 4005 is opened in
 * LocationSaveViewActivity by its path.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class LocationSaveListActivity extends Activity {
	static LocationSaveListAdapter adapter;
	static ListView listView;
	static TextView countView;
	static String sourceMode="SERVER";

	/**
	 * Rebuilds from whichever radio is checked; if neither is checked, the list and count are left
	 * unchanged.
	 */
	private void reloadList() {
		RadioButton rb1 = (RadioButton) findViewById(R.id.select_famy_server);
		RadioButton rb2 =  (RadioButton) findViewById(R.id.select_download_folder);
		
		ArrayList<LocationSaveItem> saveList=new ArrayList<LocationSaveItem>();
			
		if(rb1.isChecked()) {
			sourceMode="SERVER";
			
			saveList=ServerApi.getLocationSaveList(this, UserSession.getUsn(this));
			adapter = new LocationSaveListAdapter(this, R.layout.location_save_list, saveList);
	    	listView.setAdapter(adapter);
	    	countView.setText(getString(R.string.famy_string_0357,saveList.size()));
		}
		else if(rb2.isChecked()) {
			int cnt=0;
			sourceMode="LOCAL";
			String actPath=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"";
			try {
				FilenameFilter famyFileFilter = new FilenameFilter() {
			        public boolean accept(File dir, String name) {
			            // Matches any name ending in famy, such as x.famy, even without the dot.
			            return name.endsWith("famy");
			        }
		        };
		        // listFiles returns null when the folder is missing or unreadable. The loop then
		        // throws inside the try and the error is swallowed, leaving the previous list and
		        // count on screen.
		        File[] files = new File(actPath).listFiles(famyFileFilter);
		        
				for(int j=0;j<files.length;j++) {
					LocationSaveItem item = new LocationSaveItem();
					item.fileName=files[j].getName();
					// Local items carry only the file name, with saveSn set to 0.
					item.saveSn=0;
					saveList.add(item);
					cnt++;
				}
				adapter = new LocationSaveListAdapter(this, R.layout.location_save_list, saveList);
		    	listView.setAdapter(adapter);
		    	countView.setText(getString(R.string.famy_string_0357,cnt));
			}
			catch(Exception ex) { }
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent results) {
		switch(requestCode) {
        // Proceeds only with RESULT_OK and non-null data. A null Uri shows an alert; otherwise the
        // Uri's path, not the Uri itself, is passed as DATA_PATH.
        case 4005:
        	if(requestCode==4005 && resultCode==RESULT_OK) {
        		final Intent data = results;
        		if(data!=null) {
                	Uri fileUri = data.getData();
                	if(fileUri==null) {
            			new AlertDialog.Builder(this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.famy_string_0358)).setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int whichButton) {
						    }
					    }).show();
    				}
                	else {
                		Intent i = new Intent(this, LocationSaveViewActivity.class);
	        	    	i.putExtra("DATA_PATH", fileUri.getPath());
					    // CLEAR_TOP with SINGLE_TOP reuses an existing viewer instance in the task
					    // instead of stacking a new one.
					    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					    startActivity(i);
        			}
            	}
        	}
		}
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        FamyCommonUtil.setStrictMode();
	    
	    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    
	    setContentView(R.layout.location_save);
	    
	    countView = (TextView) findViewById(R.id.text_count_data);
	    // Reset because this static survives earlier visits.
	    sourceMode="SERVER";
	    listView = (ListView) findViewById(R.id.location_save_list);
	    listView.setDivider(null);
		listView.setAdapter(null);
	   		
	   	RadioButton rb1 = (RadioButton) findViewById(R.id.select_famy_server);
	   	// The server radio is checked before the first reload, so the initial list comes from the
	   	// server.
	   	rb1.setChecked(true);
		reloadList();
		
        LinearLayout menuClose=(LinearLayout) findViewById(R.id.btn_close);
        menuClose.setClickable(true);
        menuClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
        
        TextView menuSelectFolder=(TextView) findViewById(R.id.text_select_folder);
        menuSelectFolder.setClickable(true);
        menuSelectFolder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The radios have no listeners here, so switching the source takes effect only
				// when this is clicked.
				reloadList();
			}
		});
	}

	@Override
    public void onStop() {
    	super.onStop();
    }
    
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    }
}
