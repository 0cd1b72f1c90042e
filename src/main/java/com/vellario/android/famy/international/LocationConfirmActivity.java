/*
 * Lists the current user's pending location requests. onCreate calls initList, which sets up an
 * empty adapter and footer and loads the first batch on the UI thread through
 * loadLocationRequests. That method fills each record's group name and member details from the
 * family groups and stores the list size as NEW_REQUEST_LOCATION. Reaching the list's end while
 * scrolling starts a LoadListTask, which waits two seconds and loads from the current count. The
 * static lastPage and loading flags keep these loads from overlapping.
 */
package com.vellario.android.famy.international;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class LocationConfirmActivity extends Activity {
    LinearLayout footerView;
    FriendRequestAdapter adapter;
    ListView listView;
    /**
     * These static fields are shared by the scroll listener and LoadListTask, and by every
     * instance of this activity.
     */
    static int pageSize ;
    static int scrollState;
    static boolean lastPage = false;
    static boolean loading = true;
    static SharedPreferences prefs;
    static String listType;
    static int listUsn;
    static int listOffset;
    int myUsn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FamyCommonUtil.setStrictMode();

        myUsn = UserSession.getUsn(this);

        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.location_confirm);

        footerView = (LinearLayout)View.inflate(this, R.layout.more_list, null);

        listView    = (ListView)findViewById(R.id.popup_list);
        listView.setDivider(null);

        initList(myUsn);
    }


    private void initList(int usn)
    {
        pageSize = 5;
        // loading is true before the first load, so scroll callbacks during setup start no second
        // load.
        loading = true;

        ArrayList<PlaceInfo> requestFriendList = new ArrayList<PlaceInfo>();
        // Removing and then adding the footer leaves exactly one footer, whose text resetMoreList
        // sets back to loading.
        if(listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footerView);
        }
        adapter = new FriendRequestAdapter(LocationConfirmActivity.this, R.layout.location_confirm_list, requestFriendList);

        if(listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
        }
        resetMoreList();
        listView.setAdapter(adapter);
        lastPage = false;
        loadLocationRequests(myUsn, 0);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The end is reached when the first visible position plus the visible count equals
                // the total. For example, 3 + 5 == 8.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && !lastPage) {
                    if(!loading) {
                        // Only a scroll in progress triggers a load, not a layout pass that
                        // happens to show the end.
                        if (scrollState != SCROLL_STATE_IDLE) {
                            if(listView.getFooterViewsCount() == 0) {
                                listView.addFooterView(footerView);
                            }

                            loading = true;

                            listType = "friend";
                            listUsn = myUsn;
                            // The offset is the number of items already shown. For example, 10
                            // rows means the next request starts at 10.
                            listOffset = adapter.getCount();
                            LoadListTask llT = new LoadListTask();
                            llT.execute();
                        }
                    }
                }
            }

            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
            }
        });
    }

    private void loadLocationRequests(int usn, int offset)
    {
        ArrayList<PlaceInfo> eventRecords = new ArrayList<PlaceInfo>();
        eventRecords = ServerApi.getRequestLocationList(this, offset);
        int listCount = 0;
        // A reply of 50 or fewer records is all added and marks the last page. A larger reply adds
        // only its first 50, so 73 records gives 50 added and more loads allowed.
        if(eventRecords.size() <= 50) {
            listCount = eventRecords.size();
            lastPage = true;
        } else {
            listCount = 50;
            lastPage = false;
        }

        for(int i=0; i<listCount; i++) {
            PlaceInfo record = eventRecords.get(i);

            ArrayList<GroupInfo> group = ServerApi.getFamilyGroup(this);

            for (int j=0; j<group.size(); j++) {
                // Matching uses record.count as the group's usn and record.level as the member's
                // usn. Matches overwrite title, label, place and owner.
                if (group.get(j).usn == record.count) {
                    record.title = group.get(j).name;

                    for (int m=0; m<group.get(j).members.size(); m++) {
                        if (group.get(j).members.get(m).Usn == record.level) {
                            record.label = group.get(j).members.get(m).Name;
                            record.place = group.get(j).members.get(m).ImgName;
                            record.owner = group.get(j).members.get(m).Path;
                        }
                    }
                }
            }

            if (record != null) {
                adapter.add(record);
            }
        }

        prefs = getSharedPreferences("mypref", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("NEW_REQUEST_LOCATION", adapter.getCount());
        editor.commit();

        // An empty list keeps the footer but shows the no-entries text without a spinner.
        // Otherwise the footer is removed.
        if(adapter.getCount() == 0) {
            lastPage = true;
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.more_list_progress);
            TextView moreText = (TextView) findViewById(R.id.more_list_text);
            moreText.setText(getString(R.string.LocationConfirmActivity_0));
            progressBar.setVisibility(View.GONE);
        } else {
            if(lastPage) {
                listView.removeFooterView(footerView);
            } else {
                listView.removeFooterView(footerView);
            }
        }

        loading = false;
    }

    public void resetMoreList() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.more_list_progress);
        TextView moreText = (TextView) findViewById(R.id.more_list_text);
        moreText.setText(getString(R.string.LocationConfirmActivity_1));
        progressBar.setVisibility(View.VISIBLE);
    }

    private class LoadListTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                // Only the two-second wait runs in the background. The load itself runs on the UI
                // thread in onPostExecute, using the offset set by the scroll listener.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            loadLocationRequests(listUsn, listOffset);

            super.onPostExecute(result);
        }
    }
}
