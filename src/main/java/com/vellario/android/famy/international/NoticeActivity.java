package com.vellario.android.famy.international;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 공지사항 / 도움말: lists the notices of the menu given as TYPE ("NOTICE" or "HELP") from
 * notice_list; a row opens its page in NoticeViewActivity.
 */
public class NoticeActivity extends Activity {

	String type;
	NoticeListAdapter adapter;
	TextView emptyText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FamyCommonUtil.setStrictMode();
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notice);

		type = getIntent().getStringExtra("TYPE");
		// A missing TYPE means NOTICE. Any value other than HELP gets the notice title but is
		// still sent to the server as given.
		if (type == null) type = "NOTICE";

		TextView titleView = (TextView) findViewById(R.id.notice_title);
		titleView.setText(type.equals("HELP") ? R.string.notice_title_help : R.string.notice_title_notice);
		emptyText = (TextView) findViewById(R.id.notice_empty);

		ListView listView = (ListView) findViewById(R.id.notice_list);
		adapter = new NoticeListAdapter(this, new ArrayList<NoticeItem>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NoticeItem item = adapter.getItem(position);
				String url = item.linkUrl;
				// Empty text and the literal string "null" count as no link, as does isLink false;
				// the notice page is then opened by its id.
				if (!item.isLink || url == null || url.equals("") || url.equals("null")) {
					url = AppConfig2.apiUrl + "/notice_view.php?notice_id=" + item.noticeId;
				}
				Intent intent = new Intent(NoticeActivity.this, NoticeViewActivity.class);
				intent.putExtra("TITLE", item.subject);
				intent.putExtra("URL", url);
				// An open NoticeViewActivity is brought to the top and reused instead of stacking
				// a second one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		LinearLayout closeButton = (LinearLayout) findViewById(R.id.btn_notice_close);
		closeButton.setClickable(true);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The list is fetched off the main thread; the adapter is filled in onPostExecute on the
		// main thread.
		new AsyncTask<Void, Void, ArrayList<NoticeItem>>() {
			@Override
			protected ArrayList<NoticeItem> doInBackground(Void... params) {
				int version;
				try {
					version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					// Version 0 is sent when the package info cannot be read.
					version = 0;
				}
				return ServerApi.getNoticeList(NoticeActivity.this, type, 0, version);
			}

			@Override
			protected void onPostExecute(ArrayList<NoticeItem> list) {
				// Relies on a non-null list; an empty one shows the empty text instead.
				adapter.addAll(list);
				emptyText.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
			}
		}.execute();
	}

	static class NoticeListAdapter extends ArrayAdapter<NoticeItem> {
		NoticeListAdapter(Context context, ArrayList<NoticeItem> items) {
			super(context, R.layout.activity_notice_list, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ListView hands back recycled rows, so a row is inflated only when none is given.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_notice_list, parent, false);
			}
			NoticeItem item = getItem(position);
			((TextView) convertView.findViewById(R.id.notice_subject)).setText(item.subject);
			((TextView) convertView.findViewById(R.id.notice_date)).setText(FamyCommonUtil.setDateToDisp(getContext(), item.regDate, 8));
			return convertView;
		}
	}
}
