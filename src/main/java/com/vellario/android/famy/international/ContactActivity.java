/*
 * Shows the phone's contacts as an invite list, optionally headed by recommended contacts, with
 * initial-letter index labels and paging as the user scrolls. onCreate asks for READ_CONTACTS when
 * it is denied and calls setupViews only once the permission is granted. setupViews chooses a
 * search mode from the contact count. Each search goes through reloadContacts, which builds a
 * fresh adapter, adds recommendations when the keyword is empty and loads the first page through
 * appendContacts. Scrolling to the bottom schedules LoadMoreTask, which appends the next page
 * after a one-second pause. Paging state lives in static fields shared by these methods.
 */
package com.vellario.android.famy.international;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class ContactActivity extends Activity {
	static InviteListAdapter contactAdapter;
	static ListView familyList;
	static String keyword;
	static GroupInfo familyGroup;
	
	static LinearLayout loadingFooter;
	/**
	 * endReached and loading gate the scroll listener; appendContacts clears loading when it
	 * finishes.
	 */
	static boolean endReached = false;
	static boolean loading = true;
	static int scrollState;
	
	int usn;
	
	/**
	 * Index label of the previously appended contact; reloadContacts resets it to "".
	 */
	static String lastInitial; 
	static ArrayList<ContactItem> recommendList;
	static ArrayList<ContactItem> excludeList;
	
	static int pageSize;
	static String listType;
	static int loadUsn;
	static int loadOffset;
	
	static int groupSn;
	static String action;
	static String message;
	
	private class LoadMoreTask extends AsyncTask<Void, Void, String[]> {
		/**
		 * Captures the adapter current when the task was created. If reloadContacts replaced
		 * contactAdapter during the wait, onPostExecute skips the append, so an old page never
		 * lands in the new list.
		 */
		private final InviteListAdapter adapter = contactAdapter;
		
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// Only the pause runs in the background; appendContacts, including its server
				// call, runs in onPostExecute on the main thread.
				Thread.sleep(1000);
			} catch (InterruptedException e) {}
			return null;
	    }
		
		@Override
	    protected void onPostExecute(String[] result) {
			if (adapter == contactAdapter)
				appendContacts(loadUsn, keyword, loadOffset);
            super.onPostExecute(result);
		}
	}
	
	private void setupViews() {
		Intent intent = getIntent();
		groupSn = intent.getIntExtra("GROUP_SN", 0);
		action = intent.getStringExtra("ACTION");
		message = intent.getStringExtra("MESSAGE");
		
		// With no positive group number, or no matching group, familyGroup keeps its previous
		// value before being passed to each new adapter.
		if (groupSn > 0) {
			ArrayList<GroupInfo> groups = ServerApi.getFamilyGroup(this);
			for (int i = 0; i < groups.size(); i++) {
				if (groups.get(i).usn == groupSn)
					familyGroup = groups.get(i);
			}
		}
		
		loadingFooter = (LinearLayout) View.inflate(this, R.layout.more_list, null);
		familyList = (ListView)findViewById(R.id.family_list);
		familyList.setDividerHeight(3);
		
		EditText editText = (EditText)findViewById(R.id.keyword);
		ImageView btnSearch = (ImageView)findViewById(R.id.btn_search);
		
		// In this mode the first list loads without recommendations, and later reloads come only
		// from the search button or the keyboard search action.
		if (ServerApi.getContactCount(this) > 1000) {	// 주소록이 1000명 넘으면 검색 버튼 사용
			btnSearch.setVisibility(View.VISIBLE);
			reloadContacts(usn, keyword, false);
		} else {
			btnSearch.setVisibility(View.GONE);
			
			try {
				editText.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						try {
							// Every keystroke reloads the list, and emptying the text brings the
							// recommendations back.
							keyword = s.toString();
							boolean reloadRecommendations = true;
							if (keyword == null || keyword.equals("")) {
								reloadRecommendations = true;
							} else {
								reloadRecommendations = false;
							}
							
							// 리스트 갱신
							reloadContacts(usn, keyword, reloadRecommendations);
						} catch (Exception e) {
							Log.e("", e.getMessage(), e);
						}
					}
				});
				
				// 리스트 맨 처음 표시
				reloadContacts(usn, keyword, true);
			} catch (Exception e) {
				Log.e("", e.getMessage(), e);
			}
		}
		
		// 친구 검색 에딧을 검색 돋보기 버튼으로 변경
		editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	// The keyboard's search action sends a synthetic touch to the search button so
		        	// both paths share its reload; returning true consumes the action.
		        	FamyCommonUtil.sendTouchEvent((ImageView)findViewById(R.id.btn_search));
		        }
		        return true;
		    }
		});
		
		// The default result is RESULT_OK with an empty intent.
		setResult(RESULT_OK, new Intent());
		
		btnSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The icon darkens while pressed; on release the tint is cleared and the list
				// reloads with the current text and no recommendations.
				if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
					((ImageView)v).setColorFilter(Color.parseColor("#30000000"));
		    	} else if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
		    		((ImageView)v).setColorFilter(Color.parseColor("#00000000"));
					
		    		EditText editText = (EditText)findViewById(R.id.keyword);
					reloadContacts(usn, editText.getText().toString(), false);
		    	}
				return true;
			}
		});
		
	}
	
	/**
	 * Appends one page from the given offset, labels each contact by its first character, and
	 * updates the footer and the endReached and loading flags.
	 */
	private void appendContacts(int usn, String keyword, int offset) {
		ArrayList<ContactItem> dummyList = new ArrayList<ContactItem>();
		ArrayList<ContactItem> contactList = ServerApi.getContactList(this, keyword, offset);
		
		int size;
		// A page shows at most 40 rows. When more than 40 come back, only 40 are added, and the
		// next offset, taken from the adapter count, requests the rest again.
		if (contactList.size() <= 40) {
			endReached = true;
			size = contactList.size();
		} else {
			endReached = false;
			size = 40;
		}
		
		for (int i = 0; i < size; i++) {
			// An empty name leaves uniArray empty and gets an empty index label.
			int[] uniArray = HangulUtil.convertStringToUnicode(contactList.get(i).name);
			// Hangul syllables U+AC00 to U+D7A3 run in blocks of 588 per initial consonant, so for
			// example U+B098 gives (0xB098 - 0xAC00) / 588 = 1176 / 588 = 2.
			int syllable = uniArray.length > 0 ? (uniArray[0] - 0xAC00) / 588 : 0;
			
			String currentIndexStr;
			if (uniArray.length == 0) {
				currentIndexStr = "";
			} else if (0xAC00 <= uniArray[0] && uniArray[0] <= 0xD7A3) {
				currentIndexStr = "" + HangulUtil.INITIAL_SOUND[syllable];
			} else {
				currentIndexStr = "" + HangulUtil.convertUnicodeToChar(uniArray[0]);
			}
			
			// Only the first contact of each run with the same label shows it; names starting with
			// U+AC00, U+AC01 and U+B098 get labels from index 0, 0 and 2, shown true, false, true.
			boolean chosung = true;
			if (lastInitial.equals(currentIndexStr))
				chosung = false;
			else
				lastInitial = currentIndexStr;
			
			contactList.get(i).indexLabel = currentIndexStr;
			contactList.get(i).showIndex = chosung;
			
			contactAdapter.add(contactList.get(i));
		}
		
		// With no rows at all, the footer stays and shows the no-results text with the progress
		// bar hidden; otherwise the footer is removed.
		if (contactAdapter.getCount() == 0) {
			endReached = true;
			
			ProgressBar progressBar = (ProgressBar)findViewById(R.id.more_list_progress);
			TextView moreButton = (TextView)findViewById(R.id.more_list_text);

			moreButton.setText(getString(R.string.FindFamilyActivity_1));
			progressBar.setVisibility(View.GONE);
		} else {
			if (endReached) {
				familyList.removeFooterView(loadingFooter);
			} else {
				familyList.removeFooterView(loadingFooter);
			}
		}
		// Clearing loading lets the scroll listener request another page.
		loading = false;
	}
	
	private void reloadContacts(int usn, String keyword, boolean reloadRecommendations) {
		ContactActivity.keyword = keyword;
		
		pageSize = 5;
		loading = true;
		// Reset so the first contact of the new list shows its label, unless that label is also
		// "".
		lastInitial = "";
        ArrayList<ContactItem> dummyList = new ArrayList<ContactItem>();
        // The footer is removed and added again around the new adapter, leaving exactly one
        // footer. It is added before setAdapter, which older Android versions require.
        if(familyList.getFooterViewsCount() > 0) {
			familyList.removeFooterView(loadingFooter);
		}
        contactAdapter = new InviteListAdapter(this, R.layout.find_family_list, dummyList, familyGroup, action, message);
		if(familyList.getFooterViewsCount() == 0){
			familyList.addFooterView(loadingFooter);
		}
        resetMoreList();
        familyList.setAdapter(contactAdapter);
        endReached = false;
        
        // Recommendations are added before any contacts, which is why the scroll offset subtracts
        // their count.
        if (reloadRecommendations) addRecommendations();
        else recommendList = null;
        
        // 주소록을 추가한다.
        appendContacts(ContactActivity.this.usn, keyword, 0);
        
        // 스크롤 이벤트를 추가한다.
        familyList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				// Fires only when the last row is visible, more pages may exist, no load is
				// running and the list is not idle.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& !endReached
						&& !loading
						&& scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					
					if(familyList.getFooterViewsCount() == 0) {
						familyList.addFooterView(loadingFooter);
					}
					
					loading = true;
					listType = "friend";
					loadUsn = ContactActivity.this.usn;
					
					// Example: 3 recommendations plus 40 contacts make getCount 43 (the footer is
					// not counted), so loadOffset becomes 40.
					if (recommendList == null && excludeList == null)
						loadOffset = contactAdapter.getCount();
					else if (recommendList != null && excludeList == null)
						loadOffset = contactAdapter.getCount() - recommendList.size();
					else if (recommendList == null && excludeList != null)
						loadOffset = contactAdapter.getCount() - excludeList.size();
					else
						loadOffset = contactAdapter.getCount() - recommendList.size() - excludeList.size();
					
					new LoadMoreTask().execute();
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				ContactActivity.scrollState = scrollState;
			}
        });
	}
	
	private void addRecommendations() {
    	// Only the first recommendation carries the section label; the others show no index.
    	recommendList = ServerApi.getContactRecommendList(this);
        
        // 추천 친구 리스트를 추가한다.
        for (int i = 0; i < recommendList.size(); i++) {
        	if (i == 0) {
	        	recommendList.get(i).indexLabel = getString(R.string.FindFamilyActivity_0);
	    		recommendList.get(i).showIndex = true;
        	} else {
        		recommendList.get(i).indexLabel = "";
        		recommendList.get(i).showIndex = false;
        	}
        	contactAdapter.add(recommendList.get(i));
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    FamyCommonUtil.setStrictMode();
	    
	    usn = UserSession.getUsn(this);
	    keyword = null;
	    
	    Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
		
	    setContentView(R.layout.find_family);
	    
	    // On denial a dialog offers the request; choosing No leaves setupViews uncalled, so no
	    // list is loaded.
	    if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED){
			
			new AlertDialog.Builder(ContactActivity.this)
			.setTitle(getString(R.string.Common_Alert))
			.setMessage("Contact - " + getString(R.string.famy_string_0472))
			.setPositiveButton(getString(R.string.Common_Yes),  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					android.support.v4.app.ActivityCompat.requestPermissions(ContactActivity.this, new String[]{Manifest.permission.READ_CONTACTS},
							REQUEST_PERMISSION_CODE_CONTACT);
				}
			})
			.setNegativeButton(getString(R.string.Common_No), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { }
			}).show();
			
		} else {
		    setupViews();
		}
	}
	
	static final int REQUEST_PERMISSION_CODE_CONTACT = 0x01;
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// setupViews runs only when READ_CONTACTS was granted in response to this screen's request
		// code.
		if (requestCode == REQUEST_PERMISSION_CODE_CONTACT) {
			for (int i = 0; i < permissions.length; i++) {
				String permission = permissions[i];
				int grantResult = grantResults[i];
				if (permission.equals(Manifest.permission.READ_CONTACTS)) {
					if (grantResult == PackageManager.PERMISSION_GRANTED) {
						setupViews();
					}
				}
			}
		}
	}
	
	/**
	 * Puts the footer back to its loading text with the progress bar visible; appendContacts
	 * switches it to the no-results text when nothing loads.
	 */
	public void resetMoreList() {
		ProgressBar progressBar = (ProgressBar)findViewById(R.id.more_list_progress);
		TextView moreButton = (TextView)findViewById(R.id.more_list_text);

		moreButton.setText(getString(R.string.FindFamilyActivity_2));
		progressBar.setVisibility(View.VISIBLE);
	}
}
