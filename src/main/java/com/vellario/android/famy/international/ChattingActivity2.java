/*
 * Drives a chat ListView entirely through static fields, so every instance shares one list view,
 * adapter and set of paging flags. The constructor rebinds the list view and group parameters.
 * setChattingList must run next, since it creates the header views and the adapter that
 * addChattingList, resetMoreList and the paging code use. setChattingList loads the first page and
 * installs a scroll listener. Reaching the top starts LoadMoreTask, whose onPostExecute calls
 * setChattingAppendList on the UI thread to insert older messages above; addChattingList appends
 * one new message at the bottom.
 */
package com.vellario.android.famy.international;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChattingActivity2 extends Activity {
	static ArrayList<MemberInfo> memberList;
	static ListView chattingListView;
	static ChatAdapter chattingAdapter;
	static String chatMode;
	/**
	 * Paging guards read by the scroll listener: no page is requested while loading is true or
	 * once allLoaded is true, and setChattingAppendList clears loading when it finishes.
	 */
	static boolean allLoaded = false;
	static boolean loading = true;
	static int loadOffset = 0;
	static LinearLayout moreListHeader;

	static LinearLayout dateDividerView;
	static Context context;

	static int chatType;
	static int groupSn;
	static int startIndex;
	static int endIndex;
	/**
	 * Adapter item count captured in onScroll when the top is reached; LoadMoreTask passes it as
	 * the offset of the next fetch.
	 */
	static int appendOffset;
	static String chatTarget;
	static int scrollState;

	/**
	 * Rebinds the shared list view to a new chat and clears it; nothing is shown until
	 * setChattingList is called.
	 */
	public ChattingActivity2(Context parentcontext, int type, int sn, int startidx, int endidx, ArrayList<MemberInfo> members, ListView chattingview) {
		context = parentcontext;

		// Headers from a previous chat are detached first, because setChattingList only adds
		// headers when the list view has none.
		if (chattingListView != null)
			if (chattingListView.getHeaderViewsCount() > 0) {
				chattingListView.removeHeaderView(moreListHeader);
				chattingListView.removeHeaderView(dateDividerView);
			}

		chattingListView = chattingview;
		chattingListView.setAdapter(null);
		groupSn = sn;
		startIndex = startidx;
		endIndex = endidx;
		chatType = type;
		memberList = members;
	}

	/**
	 * Builds a ChatMessage for one message and appends it. Returns its adapter index, which
	 * excludes header views, so with 9 messages already shown the result is 9.
	 */
	public int addChattingList(int messageType, int senderType, int sn, int usn, String key, String data, Long date) {
		// ALWAYS_SCROLL is on while the row is added so the list moves to the new bottom row, and
		// it is restored to NORMAL afterwards.
		chattingListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		chattingListView.setAdapter(chattingAdapter);

		int groupsn = groupSn;
		String msgType = "NORMAL";
		String userCode = "";
		String nickname = "";
		String profile = "";
		String message = data;
		String side;
		String textColor = "#313131";
		String userSn = "";
		double accuracy = 0.0;
		double latitude = 0.0;
		double longitude = 0.0;
		String address = "";
		String status = "C";
		long locationDate = 0;
		String path = "";

		// 20001: message sent by the current user
		if (senderType == 20001) {
			nickname = UserSession.getName(context);
			profile = UserSession.getImgName(context);
			side = "right";
			path = UserSession.getMyInfo(context).Path;
		}
		else {
			// 50002: message body is a JSON object with sender and location details
			if (messageType == 50002) {
				// Keys are read in order, so a missing key stops parsing there: earlier values are
				// kept and later ones stay at their defaults. For example, a missing "name" leaves
				// message as the raw data string.
				try {
					JSONObject myJSON = new JSONObject(data);
					nickname = myJSON.getString("name");
					profile = myJSON.getString("img_name");
					message = myJSON.getString("message");
					accuracy = myJSON.getDouble("accuracy");
					latitude = myJSON.getDouble("latitude");
					longitude = myJSON.getDouble("longitude");
					path = myJSON.getString("path");
					status = myJSON.getString("status");
					address = myJSON.getString("address");
					locationDate = myJSON.getLong("location_date");
					groupsn = myJSON.getInt("group_sn");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Sender details come from memberList by usn. The loop does not stop at a match,
				// so with duplicate usns the last entry wins; no match leaves empty names and
				// msgType "NORMAL".
				if (memberList != null && memberList.size() > 0) {
					for (int i=0; i<memberList.size(); i++) {
						if (memberList.get(i).Usn == usn) {
							nickname = memberList.get(i).Name;
							profile = memberList.get(i).ImgName;
							path = memberList.get(i).Path;
							msgType = memberList.get(i).Type;
						}
					}
				}				
			}

			side = "left";
		}
		
		// Only 18002 changes the text color (white); every other type ends with #313131.
		if (messageType == 13001 || messageType == 14001)
			textColor = "#313131";
		else if (messageType == 15001 || messageType == 16001)
			textColor = "#313131";
		else if (messageType == 18002) 
			textColor = "#ffffff";

		int bubbleDrawableId;

		// 18002 uses the warning bubbles and every other type the plain ones, each chosen by
		// whether the current user sent it.
		if (messageType == 18002) {
			if (senderType == 20001)
				bubbleDrawableId = R.drawable.bg_chat_warning_me;
			else 
				bubbleDrawableId = R.drawable.bg_chat_warning;
		}
		else if (messageType == 13001 || messageType == 14001 || messageType == 15001 || messageType == 16001) {
			if (senderType == 20001)
				bubbleDrawableId = R.drawable.bg_chat_me;
			else 
				bubbleDrawableId = R.drawable.bg_chat_base;				
		}
		else {
			if (senderType == 20001)
				bubbleDrawableId = R.drawable.bg_chat_me;
			else 
				bubbleDrawableId = R.drawable.bg_chat_base;
		}

		ChatMessage chatMessage = new ChatMessage(messageType, side, msgType, userCode, userSn, textColor, bubbleDrawableId, null, groupsn, sn, usn, nickname, profile, key, path, message, date, true, (float) accuracy, latitude, longitude, address, locationDate, status);
		chattingAdapter.add(chatMessage);

		chattingListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		chattingListView.setAdapter(chattingAdapter);
		
		int lastPosition = chattingAdapter.getCount() - 1;
		
		return lastPosition;
	}

	/**
	 * Puts the top header into its loading state (ApiChatting_2 text, spinner shown); it needs the
	 * moreListHeader that setChattingList creates.
	 */
	public void resetMoreList() {
		ProgressBar moreListProgressBar = (ProgressBar) moreListHeader.findViewById(R.id.more_list_progress);
		TextView moreListText = (TextView) moreListHeader.findViewById(R.id.more_list_text);
		moreListText.setText(context.getString(R.string.ApiChatting_2));
		moreListProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Only delays the page load: the background step sleeps one second and returns null, and the
	 * real work runs in onPostExecute on the UI thread.
	 */
	public class LoadMoreTask extends AsyncTask<Void, Void, String[]> {
		
		@Override
		protected void onPostExecute(String[] myParams) {
			// chatMode is set only by setChattingList, so that call must come before any load.
			if (chatMode.equals("chatting")) {
				setChattingAppendList(startIndex, endIndex, appendOffset);
			} 

			super.onPostExecute(myParams);
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(1000);

			} catch (InterruptedException e) {
			}
			return null;
		}
	}

	/**
	 * Fetches older messages from ServerApi at the given offset, inserts up to 50 at the top,
	 * keeps the view near where it was, then updates the header text and paging state.
	 */
	public void setChattingAppendList(final int startIdx, final int endIdx, final int loadOffset) {
		int append = 0;
		ArrayList<ChatMessage> arrMyList = new ArrayList<ChatMessage>();
		arrMyList = ServerApi.getChattingData(context, chatType, groupSn, UserSession.getUsn(context), endIndex, memberList, loadOffset, chatTarget);
		
		for (int i=0; i<arrMyList.size(); i++) {
			FamyCommonUtil.setLog("arrMyList[" + i + "] : " + arrMyList.get(i).text);
		}

		// at most 50 messages are added per page
		if (arrMyList.size() <= 50) {
			allLoaded = true; 
			append = arrMyList.size();
		}
		else {
			allLoaded = false;
			append = 50;
		}

		// Each insert goes to index 0, so the fetched order is reversed: fetched [a, b, c] ends up
		// as [c, b, a] above the existing rows.
		for (int i=0; i<append; i++) {
			chattingAdapter.insert(arrMyList.get(i), 0);
		}
		// Positions include the two header views, so 1 + append is the last inserted row, which
		// keeps the view beside the message that was on top before.
		chattingListView.setSelection(1 + append);
		chattingListView.scrollBy(0, 1);
		chattingListView.scrollBy(0, -1);
		
		// The adapter is empty: the header shows ApiChatting_0 without a spinner, and the divider
		// shows the previous date from ServerApi.
		if (chattingAdapter.getCount() == 0) {
			ChattingActivity2.loadOffset = 0;
			allLoaded = true;

			ProgressBar moreListProgressBar = (ProgressBar) moreListHeader.findViewById(R.id.more_list_progress);
			TextView moreListText = (TextView) moreListHeader.findViewById(R.id.more_list_text);
			moreListText.setText(context.getString(R.string.ApiChatting_0));
			moreListProgressBar.setVisibility(View.GONE);

			TextView dateDividerText = (TextView) dateDividerView.findViewById(R.id.date_divider_text);
			dateDividerText.setText(FamyCommonUtil.setDateToDisp(context, ServerApi.getPrevDate(ChattingActivity2.this), 1));
		}
		else if (allLoaded) {
			ProgressBar moreListProgressBar = (ProgressBar) moreListHeader.findViewById(R.id.more_list_progress);
			TextView moreListText = (TextView) moreListHeader.findViewById(R.id.more_list_text);
			moreListText.setText(context.getString(R.string.ApiChatting_1));
			moreListProgressBar.setVisibility(View.GONE);

			TextView dateDividerText = (TextView) dateDividerView.findViewById(R.id.date_divider_text);
			dateDividerText.setText(FamyCommonUtil.setDateToDisp(context, ServerApi.getPrevDate(ChattingActivity2.this), 1));

			ChattingActivity2.loadOffset = 0;
		} 
		else { 
			// More remains: the offset becomes the full fetched count plus the offset used, so 120
			// fetched from offset 0 gives 120.
			ChattingActivity2.loadOffset = arrMyList.size() + loadOffset; 
		}

		loading = false;
	}

	/**
	 * Opens a chat by resetting paging state, preparing the list view, headers and a fresh
	 * adapter, loading the first page at offset 0 synchronously, and then listening for scrolls.
	 */
	public void setChattingList(final String target) {
		chatMode = "chatting";
		loading = true;
		allLoaded = false;
		ChattingActivity2.loadOffset = 0;
		ChattingActivity2.chatTarget = target;

		ServerApi.setPrevDate(ChattingActivity2.this, 0);
		String senderImgUrl = "";
		// The sender image URL is built only when the user has an image name; otherwise the
		// adapter gets an empty string.
		if (UserSession.getImgName(context).length() > 0)
			senderImgUrl = AppConfig2.attachUrl + "/" + UserSession.getUsn(context) + "/" + UserSession.getImgName(context);

		chattingListView.setClickable(false);
		chattingListView.setDivider(null);
		// Stacking from the bottom keeps a short conversation anchored at the bottom of the list.
		chattingListView.setStackFromBottom(true);
		chattingListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

		// New header views are inflated on every call; the constructor removes the old ones from
		// the list view.
		moreListHeader = (LinearLayout) View.inflate(context, R.layout.more_list, null);
		dateDividerView = (LinearLayout) View.inflate(context, R.layout.date_divider, null);

		ArrayList<ChatMessage> arrMyList = new ArrayList<ChatMessage>();
		chattingAdapter = new ChatAdapter(context, R.layout.chatting_list, arrMyList, senderImgUrl);

		// Headers are added before setAdapter, which older Android versions require.
		if (chattingListView.getHeaderViewsCount() == 0) {
			chattingListView.addHeaderView(moreListHeader);
			chattingListView.addHeaderView(dateDividerView);
		}

		resetMoreList();
		chattingListView.setAdapter(chattingAdapter);

		setChattingAppendList(startIndex, endIndex, 0);

		chattingListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				ChattingActivity2.scrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// A load starts only at the very top, when nothing is loading, more remains and
				// the scroll state is not 0 (idle). loading is set before the task starts, so
				// repeated onScroll calls do not start a second task.
				if (firstVisibleItem == 0) {
					if (!allLoaded && !loading) {
						if (ChattingActivity2.scrollState != 0) {
							loading = true;
						}
						else
							return;
					}
					else
						return;

					appendOffset = chattingAdapter.getCount();	

					new LoadMoreTask().execute();
				}
			}
		});
	}

}
