/*
 * Shows a paged list of social items filtered by type ("ALL", "SOS" or any other value), fetched
 * by ServerApi on a background task and appended to a SocialListAdapter. showList marks the chosen
 * filter, replaces the adapter and starts the first load. A scroll listener then asks for more
 * pages, starting at the number of rows already shown, while a footer row shows progress. The UI
 * thread, the scroll listener, the load task and a broadcast receiver all share static fields. The
 * receiver can reload the list or change the like and reply counts of rows already shown.
 */
package com.vellario.android.famy.international;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class SocialActivity extends Activity {
	/**
	 * These fields are static, so their values outlive one activity instance and are shared by
	 * every instance in the process.
	 */
	static String listType = "SOS";
	static ListView listView;
	static LinearLayout footerView;
	static boolean endReached = false;
	/**
	 * Starts true and is set false only in addItems, so scrolling cannot request a page until the
	 * first result has been handled.
	 */
	static boolean loading = true;
	static int scrollState;
	static int listOffset;
	static SocialListAdapter adapter;
	static SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FamyCommonUtil.setStrictMode();
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.social);
		
        Intent intent = getIntent();
        listType = intent.getStringExtra("TYPE");

		// With a broadcast permission given, only senders holding this package's C2D_MESSAGE
		// permission reach messageReceiver, which onDestroy unregisters.
		registerReceiver(messageReceiver, new IntentFilter("com.vellario.android.famy.international.DISPLAY_MESSAGE"), getPackageName() + ".permission.C2D_MESSAGE", null);

		prefs = getSharedPreferences("mypref", Context.MODE_PRIVATE);
		
		// A missing or empty TYPE extra falls back to the full list.
		if( listType == null || listType.equals("") )
			listType = "ALL";

		footerView = (LinearLayout)View.inflate(this, R.layout.more_list, null);
		
		listView = (ListView)findViewById(R.id.social_list);
		listView.setDivider(null);

        if( listView.getFooterViewsCount() > 0 )
            listView.removeFooterView(footerView);
		listView.setAdapter(null);

		TextView mainTitle = (TextView)findViewById(R.id.txt_title);
		mainTitle.setText(getString(R.string.famy_string_0281));
		
		showList(listType);

		LinearLayout writeButton = (LinearLayout)findViewById(R.id.btn_write);
		writeButton.setClickable(true);
		writeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SocialActivity.this, SocialWriteActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("TYPE", "ETC");
				startActivity(intent);
			}
		});
		// The write button is wired up but hidden, so it cannot be tapped.
		writeButton.setVisibility(View.GONE);

		LinearLayout close_layout = (LinearLayout)findViewById(R.id.btn_close);
		close_layout.setClickable(true);
		close_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		LinearLayout check_list_all = (LinearLayout)findViewById(R.id.check_list_all);
		check_list_all.setClickable(true);
		check_list_all.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showList("ALL");
			}
		});

		LinearLayout check_list_sos = (LinearLayout)findViewById(R.id.check_list_sos);
		check_list_sos.setClickable(true);
		check_list_sos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showList("SOS");
			}
		});

		LinearLayout check_list_etc = (LinearLayout)findViewById(R.id.check_list_etc);
		check_list_etc.setClickable(true);
		check_list_etc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showList("ETC");
			}
		});
	}
	
	/**
	 * Can run again on the same activity (filter taps, broadcasts), so it rebuilds all list state
	 * rather than assuming a fresh screen.
	 */
	private void showList(String type) {
		listType = type;
		
		ImageView imageAll = (ImageView)findViewById(R.id.image_list_all);
		ImageView imageSos = (ImageView)findViewById(R.id.image_list_sos);
		ImageView imageEtc = (ImageView)findViewById(R.id.image_list_etc);
		
		imageAll.setImageResource(R.drawable.ico_check_off);
		imageSos.setImageResource(R.drawable.ico_check_off);
		imageEtc.setImageResource(R.drawable.ico_check_off);

		TextView textAll = (TextView)findViewById(R.id.text_list_all);
		TextView textSos = (TextView)findViewById(R.id.text_list_sos);
		TextView textEtc = (TextView)findViewById(R.id.text_list_etc);
		
		textAll.setTextColor(Color.parseColor("#c5c5c5"));
		textSos.setTextColor(Color.parseColor("#c5c5c5"));
		textEtc.setTextColor(Color.parseColor("#c5c5c5"));
		
		if( listType.equals("ALL") ) {
			imageAll.setImageResource(R.drawable.ico_check_on);
			textAll.setTextColor(Color.parseColor("#989898"));
		} else if( listType.equals("SOS") ) {
			imageSos.setImageResource(R.drawable.ico_check_on);
			textSos.setTextColor(Color.parseColor("#989898"));
		} else {
			imageEtc.setImageResource(R.drawable.ico_check_on);
			textEtc.setTextColor(Color.parseColor("#989898"));
		}
		
		ArrayList<SocialInfo> social_items = new ArrayList<SocialInfo>();

        // The footer is removed and added again before setAdapter, since older platform versions
        // accept addFooterView only before an adapter is set.
        if( listView.getFooterViewsCount() > 0 )
            listView.removeFooterView(footerView);
		adapter = new SocialListAdapter(this, this, R.layout.social_list, social_items);
        if( listView.getFooterViewsCount() == 0 )
            listView.addFooterView(footerView);
		resetMoreList();
		endReached = false;
		
		listView.setAdapter(adapter);

		listOffset = 0;
		adapter.clear();
		
		// The task captures the new adapter when it is built, so results of tasks started for an
		// earlier adapter are dropped.
		new LoadListTask().execute();

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// This fires when the last row is visible. The count includes the footer, so it
				// fires when the footer is reached.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (!endReached && !loading) {
						// Paging starts only during an active scroll, so a short list that fits on
						// screen does not load more by itself.
						if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							if (listView.getFooterViewsCount() == 0)
								listView.addFooterView(footerView);
							loading = true;
							// The next page starts after the rows already shown, e.g. 30 rows
							// loaded gives offset 30.
							listOffset = adapter.getCount();
							new LoadListTask().execute();
						}
					}
				}
			}

			public void onScrollStateChanged(AbsListView view, int stateCode) {
				scrollState = stateCode;
			}
		});
	}

	private class LoadListTask extends AsyncTask<Void, Void, String[]> {
		ArrayList<SocialInfo> items;
		/**
		 * Set when the task is built, right after showList or the scroll listener has assigned the
		 * current adapter.
		 */
		final SocialListAdapter target = adapter;

		@Override
		protected String[] doInBackground(Void... params) {
			// Reads the static listType and listOffset when the task runs, not when it was
			// created.
			items = ServerApi.getSocialList(SocialActivity.this, listType, listOffset);
			return null;
		}

		@Override
		protected void onPostExecute(String[] list) {
			// If showList has since replaced the adapter, these items belong to an old filter and
			// are discarded.
			if (target != adapter)
				return;
			addItems(items);
			super.onPostExecute(list);
		}
	}

	private void addItems(ArrayList<SocialInfo> list) {
		int end_index;
		boolean first_sos = false;

		// At most 30 rows are added per call. A result of 31 or more adds 30 and leaves paging
		// open. A result of 30 or fewer adds them all and marks the end, e.g. 12 items gives
		// endReached true.
		if (list.size() > 30) {
			end_index = 30;
			endReached = false;
		} else {
			end_index = list.size();
			endReached = true;
		}

		for (int i = 0; i < end_index; i++) {
			SocialInfo item = new SocialInfo();
			item = list.get(i);
			adapter.add(item);

			// first_sos resets on every call, so each page stores its own first SOS item's
			// socialSn. A later page overwrites an earlier page's value.
			if (!first_sos && item.type.equals("SOS")) {
				first_sos = true;

				SharedPreferences.Editor edit = prefs.edit();
				edit.putInt("LAST_SOCIAL_SN", item.socialSn);
				edit.commit();
			}
		}

        // With no rows at all, the footer stays visible showing the empty-list text with its
        // spinner hidden, and endReached blocks further paging.
        if( adapter.getCount() == 0 ) {
            endReached = true;
            ProgressBar progress = (ProgressBar)findViewById(R.id.more_list_progress);
            TextView text = (TextView)findViewById(R.id.more_list_text);
            text.setText(getString(R.string.NoticeActivity_2));
            progress.setVisibility(View.GONE);
        } else if (endReached)
            listView.removeFooterView(footerView);
        else
            listView.removeFooterView(footerView);

		// Cleared last, so the scroll listener cannot start another load while these rows are
		// being added.
		loading = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (messageReceiver != null)
			unregisterReceiver(messageReceiver);
	}

	/**
	 * Puts the footer back into its loading look (spinner visible, loading text) after an empty
	 * result changed it.
	 */
	public void resetMoreList() {
		ProgressBar progress = (ProgressBar) findViewById(R.id.more_list_progress);
		TextView text = (TextView) findViewById(R.id.more_list_text);
		text.setText(getString(R.string.NoticeActivity_3));
		progress.setVisibility(View.VISIBLE);
	}

	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing MESSAGE_TYPE reads as 0 and is ignored. Each other code either reloads the
			// list or adjusts one row in place.
			int note = intent.getIntExtra("MESSAGE_TYPE", 0);
			if( note == 0 )
				return;
			
			// Reloads with the TYPE extra, defaulting to "ALL" like onCreate. The next branch
			// reloads the current filter unchanged.
			if( note == 51003 ) {
				listType = intent.getStringExtra("TYPE");
				if( listType == null || listType.equals("") )
					listType = "ALL";
				showList(listType);
			} else if( note == 51005 ) {
				showList(listType);
			} else if( note == 51001 ) {
				// A missing POSITION reads as 0, the first row. Out-of-range positions are dropped
				// by getSocialItem.
				int pos = intent.getIntExtra("POSITION", 0);
				SocialInfo item = getSocialItem(pos);
				if( item == null )
					return;
				item.goodCount++;
				// The count is changed on the adapter's own item object, so notifying the adapter
				// redraws it without a reload.
				adapter.notifyDataSetChanged();
			} else if( note == 51006 ) {
				int pos = intent.getIntExtra("POSITION", 0);
				SocialInfo item = getSocialItem(pos);
				if( item == null )
					return;
				item.goodCount--;
				adapter.notifyDataSetChanged();
			} else if( note == 51004 ) {
				int pos = intent.getIntExtra("POSITION", 0);
				SocialInfo item = getSocialItem(pos);
				if( item == null )
					return;
				item.replyCount++;
				adapter.notifyDataSetChanged();
			}
		}
	};

	private SocialInfo getSocialItem(int pos) {
		// Returns null when no adapter exists yet or the position is outside the rows loaded so
		// far.
		if( adapter == null || pos < 0 || pos >= adapter.getCount() )
			return null;
		return (SocialInfo)adapter.getItem(pos);
	}
}
