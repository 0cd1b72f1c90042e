/*
 * Lists the confirmed members of the user's family groups and shares an image, received through
 * the launching intent's EXTRA_STREAM, with a whole group or with one member. The list is built
 * from ServerApi.getFamilyGroup in pages of 50, and reaching the end while scrolling starts
 * LoadMoreTask, which appends the next page. Tapping a row's group or member control shows a
 * progress dialog, resolves the image path, hands it to ImageProcessor, stores a local message
 * row, then SendMessageTask posts the recipients and files to the server. Static fields carry
 * paging and selection state between the scroll listener, the tasks and fillList, and the loading
 * flag keeps page loads from overlapping.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class ShareFamilyActivity extends Activity {

	/**
	 * Last value from onScrollStateChanged; a nonzero state means the user is moving the list, so
	 * a load only starts from real scrolling.
	 */
	static int scrollState;
	/**
	 * Handed from the scroll listener to LoadMoreTask, which passes memberUsn and loadOffset on to
	 * fillList.
	 */
	static String listType;
	static int memberUsn;
	static int loadOffset;

	static MemberListAdapter3 adapter;
	static SQLiteDatabase database;

	static GroupInfo selectedGroup;
	static int selectedGroupSn = 0;

	/**
	 * allLoaded turns true once the final page is in the adapter; loading stays true while a fill
	 * is pending so no second load starts.
	 */
	static boolean allLoaded = false;
	static boolean loading = true;
	/**
	 * GroupSn of the previously added member, used to mark the first member of each group; it
	 * carries over between pages.
	 */
	static int lastGroupSn = 0;

	ProgressDialog progressDialog;
	ImageProcessor imageProcessor;

	ListView listView;
	LinearLayout moreListFooter;

	int targetUsn = 0;
	int myUsn;

	/**
	 * Resets paging state, installs an empty adapter, loads the first page and attaches the scroll
	 * listener.
	 */
	private void setupList(int usn) {

		loading = true;
		lastGroupSn = 0;

		ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();

		// Removing and re-adding ensures the list holds exactly one copy of the footer before the
		// adapter is set.
		if(listView.getFooterViewsCount() > 0) { listView.removeFooterView(moreListFooter); }
		adapter = new MemberListAdapter3(this, R.layout.share_family_list, members);
		if(listView.getFooterViewsCount() == 0) { listView.addFooterView(moreListFooter); }
		resetMoreList();
		listView.setAdapter(adapter);

		allLoaded = false;
		fillList(myUsn, 0);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True only when the last row, footer included, is on screen. For example, first
				// 40, visible 11 and total 51 reaches the end.
				if(firstVisibleItem + visibleItemCount == totalItemCount) {
					if(!allLoaded && !loading) {
						if(scrollState != 0) {
							if(listView.getFooterViewsCount() == 0) {
								listView.addFooterView(moreListFooter);
							}

							// Set before the task starts so further onScroll calls in the next two
							// seconds do not queue more loads.
							loading = true;
							listType = "friend";
							memberUsn = myUsn;
							// The offset is the number of rows already shown, so the next page
							// continues where the adapter ends.
							loadOffset = adapter.getCount();

							new LoadMoreTask().execute();
	            		}
	            	}
	            }
	        }

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState_) { scrollState = scrollState_; }
	    });
	}

	/**
	 * Rebuilds the full member list from the cached groups on every call, then appends only the
	 * slice from offset up to offset plus 50.
	 */
	private void fillList(int usn, int offset) {

		ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();
		String groupUsns = "";
		MemberInfo member;

		ArrayList<GroupInfo> familyGroup = ServerApi.getFamilyGroup(this);

		for(int i = 0; i < familyGroup.size(); ++i) {
			if(groupUsns.equals("")) {
				groupUsns = "" + familyGroup.get(i).usn;
			} else { groupUsns = groupUsns + "/" + familyGroup.get(i).usn; }
		}

		// Only members whose Status is "C" are listed.
		for(int i = 0; i < familyGroup.size(); ++i) {
			for(int j = 0; j < familyGroup.get(i).members.size(); ++j) {
				if(familyGroup.get(i).members.get(j).Status.equals("C")) {
					member = new MemberInfo();
					// The new MemberInfo is replaced by the group's own object, so GroupName,
					// GroupStatus and IsSelect are written onto the cached member.
					member = familyGroup.get(i).members.get(j);

					member.GroupName = familyGroup.get(i).name;
					member.GroupStatus = familyGroup.get(i).validDate;

					// IsSelect is true only where GroupSn differs from the member before it;
					// GroupSn values 5, 5, 7 give true, false, true.
					if(lastGroupSn == member.GroupSn) {
						member.IsSelect = false;
					} else { member.IsSelect = true; }
					members.add(member);

					lastGroupSn = member.GroupSn;
				}
			}
		}

		int loadCount_ = 0;
		// With 120 members, offset 50 adds items 50 to 99 and leaves allLoaded false; offset 100
		// adds items 100 to 119 and sets it true.
		if(members.size() > offset + 50) {
			allLoaded = false;
			loadCount_ = offset + 50;
		} else {
			allLoaded = true;
			loadCount_ = members.size();
		}

		for(int i = offset; i < loadCount_; ++i) { adapter.add(members.get(i)); }
		// An empty list keeps the footer as a message with its spinner hidden; otherwise the
		// footer is removed until the scroll listener adds it back.
		if(adapter.getCount() == 0) {
			allLoaded = true;

			ProgressBar progressBar = (ProgressBar)findViewById(R.id.more_list_progress);
			TextView moreListText = (TextView)findViewById(R.id.more_list_text);

			moreListText.setText(getString(R.string.RequestFamilyActivity_0));
			progressBar.setVisibility(View.GONE);
		} else if(allLoaded) {
			listView.removeFooterView(moreListFooter);
		} else {
			listView.removeFooterView(moreListFooter);
		}
		// Clearing this lets the scroll listener start the next page.
		loading = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		FamyCommonUtil.setStrictMode();
		// Must come before setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.share_family);

		UserSession.RefreshSession(this, "LOGIN");
		// The session is refreshed before the user's usn is read.
		myUsn = UserSession.getUsn(this);

		// fillList reads getFamilyGroup, so setMyFamilyGroup is called first when nothing is
		// cached.
		if(ServerApi.getFamilyGroup(this) == null) {
			ServerApi.setMyFamilyGroup(this, null, null);
		}

		imageProcessor = new ImageProcessor(this);

		// Inflated once and reused for every add and remove on the list.
		moreListFooter = (LinearLayout)View.inflate(this, R.layout.more_list, null);
		listView = (ListView)findViewById(R.id.family_list);
		listView.setDividerHeight(2);

		setupList(myUsn);
	}

	@Override
	protected void onDestroy() { super.onDestroy(); }

	/**
	 * Puts the footer back to its loading state with the spinner visible.
	 */
	public void resetMoreList() {

		ProgressBar progressBar = (ProgressBar)findViewById(R.id.more_list_progress);
		TextView moreListText = (TextView)findViewById(R.id.more_list_text);

		moreListText.setText(getString(R.string.RequestFamilyActivity_0));
		progressBar.setVisibility(View.VISIBLE);
	}

	public void sendMessage(int groupSn, int memberUsn) {

		// Both zero means no target was found; the dialog opened by the tap is closed here.
		if(groupSn == 0 && memberUsn == 0) {
			FamyCommonUtil.setToastMessage(this, "Famy family that can not be shared.");
			if(progressDialog != null) { progressDialog.dismiss(); }
		} else {
			// Stored in fields because SendMessageTask reads the selection from them.
			selectedGroupSn = groupSn;
			targetUsn = memberUsn;

			Uri mediaStream = (Uri)getIntent().getExtras().getParcelable(Intent.EXTRA_STREAM);
			final Cursor cursor = getContentResolver().query(Uri.parse(mediaStream.toString()), null, null, null, null);
			boolean fileExistChecker = true;

			// The file counts as usable only when the query returns a row with a non-null DATA
			// column.
			if(cursor != null && cursor.moveToNext()) {
				if(cursor.isNull(cursor.getColumnIndex(Images.Media.DATA))) {
					fileExistChecker = false;
				} else { fileExistChecker = true; }
			} else {
				fileExistChecker = false;
			}

			if(fileExistChecker) {
				String imageName = cursor.getString(cursor.getColumnIndex(Images.Media.DATA));

				imageProcessor.setImageResource(imageName, UserSession.getUsn(this), "PROFILE");
				// The local row stores the name of savedImageFile, or an empty string when there
				// is none.
				imageName = "";

				if(imageProcessor.savedImageFile != null) {
					imageName = imageProcessor.savedImageFile.getName();
				}

				if(selectedGroupSn == 0 && targetUsn == 0) {
					if(progressDialog != null) { progressDialog.dismiss(); }
					return;
				}

				// 18001 for a group chosen without a member, 10001 otherwise, matching the type
				// SendMessageTask sends.
				int messageType = 10001;
				if(selectedGroupSn > 0 && targetUsn == 0) { messageType = 18001; }

				database = FamilyDatabaseHelper.getInstance(this).getWritableDatabase();
				// Bound in order: group, sender, target, type, image name and the current time in
				// milliseconds; the other columns are fixed in the SQL.
				database.execSQL("INSERT INTO message VALUES (null, ?, ?, ?, ?, 20001, '', ?, '', ?, 0, 0 )",
								 new Object[] {
									 selectedGroupSn,
									 UserSession.getUsn(this),
									 targetUsn,
									 messageType,
									 imageName,
									 new Date().getTime() });

				new SendMessageTask().execute();
			} else { FamyCommonUtil.setToastMessage(this, "Image can not be registered. Please choose a different picture."); if(progressDialog != null) { progressDialog.dismiss(); } }
		}
	}

	/**
	 * Group control: sends with the row's GroupSn and member 0, which makes a group message.
	 */
	public void sendShareImageGroup(View v) {

		progressDialog = ProgressDialog.show(this, null, getString(R.string.share_family_3));

		ItemTag itemTag = (ItemTag)v.getTag();
		int groupSn = ((MemberInfo)adapter.getItem(itemTag.position)).GroupSn;

		sendMessage(groupSn, 0);
	}

	/**
	 * Member control: sends with both the row's GroupSn and the member's Usn.
	 */
	public void sendShareImageMember(View v) {

		progressDialog = ProgressDialog.show(this, null, getString(R.string.share_family_3));

		ItemTag itemTag = (ItemTag)v.getTag();
		int groupSn = ((MemberInfo)adapter.getItem(itemTag.position)).GroupSn;
		int memberUsn = ((MemberInfo)adapter.getItem(itemTag.position)).Usn;

		sendMessage(groupSn, memberUsn);
	}

	/**
	 * Uploads the message off the UI thread; onPostExecute dismisses the dialog, clears the image
	 * files and finishes the activity on success.
	 */
	private class SendMessageTask extends AsyncTask<Void, Void, String[]> {

		@SuppressLint("SimpleDateFormat")
		protected String[] doInBackground(Void... params) {

			try {
				String url = AppConfig2.apiUrl + "/main.php";

				HashMap<String, String> paramsMap = new HashMap<String, String>();
				HashMap<String, String> attachMap = new HashMap<String, String>();

				// Attachments map form field names to absolute file paths.
				if(imageProcessor.savedImageFile != null) { attachMap.put("attach_thumb", imageProcessor.savedImageFile.getAbsolutePath()); }
				if(imageProcessor.savedOriginFile != null) { attachMap.put("attach_origin", imageProcessor.savedOriginFile.getAbsolutePath()); }

				String result = "";
				String msg = "";
				int msgType = 0;

				String toUsns = "";
				int toUsnCount = 0;

				ArrayList<GroupInfo> familyGroup = ServerApi.getFamilyGroup(ShareFamilyActivity.this);
				for(int i = 0; i < familyGroup.size(); ++i) {
					if(familyGroup.get(i).usn == selectedGroupSn) {
						selectedGroup = familyGroup.get(i);
					}
				}

				// Recipients are the group's confirmed members other than the sender, each
				// prepended; members 3, 8, 9 with sender 8 give "9, 3".
				if(selectedGroupSn > 0 && targetUsn == 0) {
					msgType = 18001;

					for(int i = 0; i < selectedGroup.members.size(); ++i) {
						if(selectedGroup.members.get(i).Usn != UserSession.getUsn(ShareFamilyActivity.this)) {
							if(selectedGroup.members.get(i).Status.equals("C")) {
								if(toUsnCount == 0) {
									toUsns = "" + selectedGroup.members.get(i).Usn;
								} else {
									toUsns = selectedGroup.members.get(i).Usn + ", " + toUsns;
								}

								toUsnCount += 1;
							}
						}
					}
				} else {
					msgType = 10001;
					toUsns = "" + targetUsn;
				}

				// Local time as fourteen digits, from year down to second.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
				String dateCreate = dateFormat.format(new Date());

				paramsMap.put("api", "message_send");
				paramsMap.put("message_type", "" + msgType);
				paramsMap.put("group_sn", "" + selectedGroup.usn);
				paramsMap.put("group_name", selectedGroup.name);
				paramsMap.put("usn", "" + UserSession.getUsn(ShareFamilyActivity.this));
				paramsMap.put("name", UserSession.getName(ShareFamilyActivity.this));
				paramsMap.put("to_usn", toUsns);
				paramsMap.put("message", msg);
				paramsMap.put("reg_date", dateCreate);

				result = ServerApi.postMultipart(ShareFamilyActivity.this, url, 20000, paramsMap, attachMap);
				// Null, empty or "ERROR" means failure, and any exception also returns null, which
				// onPostExecute reports as an error.
				if(result == null || result.equals("") || result.equals("ERROR")) { return null; }

				JSONObject jsonObject = new JSONObject(result);
				String jsonResult = jsonObject.getString("result");
				// Success only when the JSON "result" field is "OK".
				if(jsonResult.equals("OK")) {
					return new String[] { jsonResult };
				}

			} catch(Exception e) { }

			return null;
		}

		protected void onPostExecute(String[] result) {

			if(progressDialog != null) { progressDialog.dismiss(); }
			// File references are cleared whether or not the send succeeded.
			imageProcessor.savedOriginFile = null;
			imageProcessor.savedImageFile = null;

			if(result != null) {
				FamyCommonUtil.setToastMessage(ShareFamilyActivity.this, getString(R.string.share_family_2));
				ShareFamilyActivity.this.finish();
			} else { FamyCommonUtil.setToastMessage(ShareFamilyActivity.this, getString(R.string.Common_Error_1)); }

			super.onPostExecute(result);
		}
	}

	/**
	 * Waits two seconds off the UI thread, keeping the footer spinner visible, then calls fillList
	 * on the UI thread with the values set by the scroll listener.
	 */
	private class LoadMoreTask extends AsyncTask<Void, Void, String[]> {

		protected String[] doInBackground(Void... params) {

			try { Thread.sleep(2000); } catch(InterruptedException e) { }
			return null;
		}

		protected void onPostExecute(String[] result) {

			fillList(memberUsn, loadOffset);
			super.onPostExecute(result);
		}
	}
}
