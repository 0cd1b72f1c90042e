/*
 * Shows the settings screen for one group member and picks which rows to show from that member's
 * type. onCreate takes the member's user number and group number from the launching intent and the
 * preferences, loads the member and group records through ServerApi with several fallbacks, and
 * derives memberType: 0 for the logged-in user, 1 for NORMAL or an unrecognised type, 2 for GPER
 * and 3 for CXB. refreshViews then runs every bind method; each one shows or hides one layout
 * block and wires its click handler. All of this state lives in static fields that the broadcast
 * receiver also reads and writes; on some message indexes the receiver reloads the member and
 * rebinds. onResume recounts safety zones and may open the mode-change popup, and a nested
 * AsyncTask downloads and opens an update package.
 */
package com.vellario.android.famy.international;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class MemberSettingActivity extends Activity {

	/**
	 * User number of the member being shown. Because it is static, the value outlives this
	 * activity and is seen by the next instance until onCreate overwrites it.
	 */
	static int usn = 0;
	/**
	 * Group number of the shown member. 0 means none was passed in, and onCreate then fills it
	 * from the member record or from the user's group list.
	 */
	static int groupSn = 0;
	/**
	 * Display mode derived in onCreate: 0 is the logged-in user, 1 is NORMAL or an unknown type, 2
	 * is GPER and 3 is CXB. Every bind method branches on it.
	 */
	static int memberType = 0;
	/**
	 * Replaced by onCreate and by the receiver's reload path, and read by every bind method and
	 * click handler. A null value never reaches refreshViews, because onCreate finishes first.
	 */
	static MemberInfo memberInfo;													// 구성원 정보
	/**
	 * onCreate fetches this only when it is still null, and refreshViews always fetches it again.
	 * Values left by an earlier instance are therefore replaced before any binding runs.
	 */
	static GroupInfo groupInfo;													// 그룹 정보
	SharedPreferences prefs;														// App설정 정보
	/**
	 * Set only by bindDevicePassword, for member types 2 and 3. The communication-log click
	 * handler reads its id later.
	 */
	static BleDeviceInfo bleDeviceInfo;												// BLE 기기 정보
	
	/**
	 * Static so that ApkDownloadTask, which holds only an application context, can dismiss it when
	 * the download ends.
	 */
	static ProgressDialog progressDialog;											// APK 다운로드용 ProgressDialog
	/**
	 * Taken from the NOTIFICATION extra and consumed once in onResume, which clears it before
	 * opening the mode popup.
	 */
	static boolean openedFromNotification = false;
	/**
	 * Set just before another app is launched from the version row. The next onResume clears it
	 * after sending message index 50015.
	 */
	static boolean returningFromStore = false;
	static int legacyCounter = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FamyCommonUtil.setStrictMode();
		// requestFeature has to run before setContentView, because the platform rejects window
		// features once content has been set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.member_setting);
		// Mode 0 is Context.MODE_PRIVATE. The MEMBER_USN and THUMBNAIL keys used below are read
		// from and written to this file.
		prefs = getSharedPreferences("mypref", 0);
		
		Intent intent = getIntent();
		// When the intent has no USN extra, the stored MEMBER_USN is used instead, and 0 is used
		// if that is missing too.
		usn = intent.getIntExtra("USN", prefs.getInt("MEMBER_USN", 0));
		groupSn = intent.getIntExtra("GROUP_SN", 0);
		openedFromNotification = intent.getBooleanExtra("NOTIFICATION", false);
		
		// 메시지 수신 등록
		registerReceiver(messageReceiver, new IntentFilter("com.vellario.android.famy.international.DISPLAY_MESSAGE"), getPackageName() + ".permission.C2D_MESSAGE", null);
		
		// An explicit -1 from the caller also means "use the stored user". Here a missing key
		// gives -1, not 0.
		if (usn == -1) {
			usn = prefs.getInt("MEMBER_USN", -1);	// 디바이스 Lost 클릭 유저 설정
		}
		
		// 구성원 정보 및 그룹 정보 불러오기
		memberInfo = ServerApi.getMemberInfo(this, true, groupSn, usn);
		
		// The first lookup passed true together with the given group. When that finds nothing, the
		// call with false searches other groups, as the existing comment says.
		if (memberInfo == null) {
			memberInfo = ServerApi.getMemberInfo(this, false, groupSn, usn);	// 해당 그룹원 정보 없을 시 다른 그룹 조회
		}
		
		// Version is compared with the literal text "null", not with a null reference. A NORMAL
		// member whose version arrived as that text is fetched again through the overload that
		// takes no boolean flag.
		if (memberInfo != null && memberInfo.Type.equals("NORMAL") && memberInfo.Version.equals("null")) {
			memberInfo = ServerApi.getMemberInfo(this, groupSn, usn);			// 일반 구성원이면서 Version 정보 없을 시 서버 재조회
		}
		
		// groupSn == 0 이면 구성원 정보 또는 그룹 목록에서 확보
		if (groupSn == 0) {
			// 전달받은 그룹번호 없을 시 해당 구성원 정보에서 확보 시도
			if (memberInfo == null) {
				// The login process runs before the group list is fetched, because no member
				// record was found for this user under any group.
				UserSession.LoginProcess(getApplicationContext(), true);
				
				// 해당 구성원 정보 없을 시 대표그룹 검색
				ArrayList<GroupInfo> grpList = ServerApi.getGroupList(this, usn);
				
				// Picks the first group whose type is 0. If none has type 0, the check on the last
				// index falls back to the first group. Example: types [2,1,0] pick index 2, while
				// types [2,1] reach i=1 as the last index and pick index 0. An empty list never
				// enters the loop, so groupSn stays 0.
				for (int i = 0; i < grpList.size(); i++) {
					if (grpList.get(i).type == 0) {
						groupSn = grpList.get(i).usn;
						break;
					}
					if (i == grpList.size() - 1) {
						groupSn = grpList.get(0).usn;
					}
				}
				
				// Looks the member up again, now with the group chosen above.
				memberInfo = ServerApi.getMemberInfo(this, false, groupSn, usn);
			} else {
				// The member record carries its own group, so no group-list lookup is needed in
				// this branch.
				groupSn = memberInfo.GroupSn;
			}
		} else {
			if (groupInfo == null) {
				groupInfo = ServerApi.getGroupInfo(this, groupSn);
			}
		}
		
		// Every lookup has failed. The return stops the code below, which dereferences memberInfo
		// without any null check.
		if (memberInfo == null) {
			finish();
			return;
		}
		
		// The check for the logged-in user comes before the type checks. Own user number with type
		// GPER therefore still gives 0, and any type string not listed gives 1.
		if (usn == UserSession.getUsn(this)) {
			memberType = 0;			// 본인
		} else if (memberInfo.Type.equals("NORMAL")) {
			memberType = 1;
		} else if (memberInfo.Type.equals("GPER")) {
			memberType = 2;
		} else if (memberInfo.Type.equals("CXB")) {
			memberType = 3;
		} else {
			memberType = 1;
		}
		
		// Needs memberType, memberInfo and groupSn to be set already, so it has to run after the
		// derivation above.
		refreshViews();
		
		// 닫기 버튼
		LinearLayout btn_close = (LinearLayout) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver field is final and set when the object is built, and it was registered in
		// onCreate before the early return. This unregister therefore pairs with that
		// registration.
		if(messageReceiver != null) {
			unregisterReceiver(messageReceiver);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// 앱 실행 후 복귀 시 메시지 전달
		if (returningFromStore) {
			// 50015 is also one of the indexes that messageReceiver handles by reloading the
			// member and rebinding the views.
			PlaceInfo messageInfo = new PlaceInfo();
			messageInfo.index = 50015;

			FamyCommonUtil.sendMessageInfo(MemberSettingActivity.this, messageInfo);

			returningFromStore = false;
		}

		// 안심존 갯수 설정
		int countSafetyZone = 0;
		ArrayList<GeofenceInfo> fenceList;
		
		// Fetches the logged-in user's active geofences and counts the ones whose groupUsn equals
		// the shown member's usn. Example: groupUsn values 7, 9 and 7 with usn 7 give a count of
		// 2, which is formatted into item_shop_82.
		fenceList = ServerApi.getGeofenceList(MemberSettingActivity.this, UserSession.getUsn(this), true);		// 활성 안심존 중 해당 usn 구성원이 있는 갯수

		// The same text view that bindGperSafetyZone fills. Repeating the count on every resume
		// picks up zones that were changed while another screen was on top.
		TextView text_gper_safety_zone = (TextView) findViewById(R.id.text_gper_safety_zone);	// 우측 text
		
		if (fenceList.size() > 0) {
			for (int i = 0; i < fenceList.size(); i++) {
				if (MemberSettingActivity.usn == fenceList.get(i).groupUsn) {
					countSafetyZone++;
				}
			}
		}
		
		if (countSafetyZone > 0) {
			// A count of zero shows the famy_string_0249 text instead of a number.
			text_gper_safety_zone.setText(getString(R.string.item_shop_82, countSafetyZone));
		} else {
			text_gper_safety_zone.setText(getString(R.string.famy_string_0249));
		}

		// The flag is cleared before the launch, so the popup opens only once per notification.
		// groupInfo's usn and type are passed as GROUP_SN and MODE.
		if(openedFromNotification) {
			openedFromNotification = false;
			Intent modeIntent = new Intent(this, ModeChangePopupActivity.class);
			modeIntent.putExtra("GROUP_SN", groupInfo.usn);
            modeIntent.putExtra("TYPE", "GPER");
            modeIntent.putExtra("MODE", groupInfo.type);
            startActivity(modeIntent);
		}
	}

	/**
	 * Always fetches the group again through the overload that takes only the group number, then
	 * runs every bind method in a fixed order. Each bind sets visibility in both branches, so
	 * calling this again after memberInfo changes resets the whole screen. It is called by
	 * onCreate and by the receiver.
	 */
	private void refreshViews() {
		// 그룹 정보 재조회
		groupInfo = ServerApi.getGroupInfo(groupSn);
		
		bindProfile();
		bindDeviceSn();
		bindDevicePassword();
		bindGperTicket();
		bindCommunicationRetain();
		bindLocationInterval();
		bindLocationNotify();
		bindLostDeviceHelper();
		bindLocationDownload();
		bindMemberChatting();
		bindFamyRecommend();
		bindItemBuyList();
		bindNotifyMessage();
		bindVersionInfo();
		bindGperSafetyZone();
		bindLinkSafetyZone();
		bindLinkFind();
		bindLinkMonitor();
		bindGperSignalInfo();
		bindLocationMode();
	}
	
	/**
	 * Fills the name, status, picture and last-check rows. For the picture, a local ImgMarker file
	 * path wins. Otherwise the logged-in user gets the THUMBNAIL URL from preferences, and
	 * everyone else gets a default icon chosen from marker index and type.
	 */
	private void bindProfile() {
		TextView text_name = (TextView) findViewById(R.id.text_name);					// 이름
		TextView text_status = (TextView) findViewById(R.id.text_status);				// 상태명
		TextView text_last_check = (TextView) findViewById(R.id.text_last_check);		// 마지막 확인 일시
		LinearLayout layout_last_check = (LinearLayout) findViewById(R.id.layout_last_check);		// 마지막 확인 일시 바 영역
		ImageView img_profile = (ImageView) findViewById(R.id.img_profile);				// 이미지
		
		text_status.setText(memberInfo.Profile);
		text_name.setText(memberInfo.Name);
		
		if(memberInfo.ImgMarker != null && memberInfo.ImgMarker.length() > 0) {
			img_profile.setImageURI(Uri.fromFile(new File(memberInfo.ImgMarker)));
			
			// 저장된 THUMBNAIL 정보 삭제
			SharedPreferences.Editor prefsEditor = prefs.edit();
			// A local marker file replaces the thumbnail, so the stored THUMBNAIL URL is removed,
			// and the second branch no longer matches on later binds.
			prefsEditor.remove("THUMBNAIL");
			prefsEditor.commit();
		} else if(memberType == 0 && !prefs.getString("THUMBNAIL", "").equals("")){
			String THUMBNAIL = prefs.getString("THUMBNAIL", "");
			
			FamyCommonUtil.setImageFromUrl(this, img_profile, THUMBNAIL);
		} else {											// 이미지 없을 시 기본 이미지 설정
			img_profile.setImageResource(
					FamyCommonUtil.getManIcon(memberInfo.MarkerIndex, memberInfo.Type));
		}
		
		TextView btn_profile_setting = (TextView) findViewById(R.id.btn_profile_setting);
		
		// Only the logged-in user, GPER members and CXB members get the profile edit link. NORMAL
		// members have it hidden.
		if(memberType == 0 || memberType == 2 || memberType == 3) {		// 본인, GPER, Link
			btn_profile_setting.setVisibility(View.VISIBLE);
			btn_profile_setting.setText(Html.fromHtml("<u><b><font color='red'>"+ getString(R.string.famy_string_0309) +"</font></b></u>"));
			btn_profile_setting.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(MemberSettingActivity.this, ProfileUpdate.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("GROUP_SN", groupSn);
					intent.putExtra("USN", usn);
					startActivity(intent);
				}
			});
		} else {
			btn_profile_setting.setVisibility(View.GONE);
		}
		
		// 활성화 여부 표시
		if(memberType == 2) {	// GPER
			
			// A GPER member counts as stopped when ProvisionStatus is one of the listed stop or
			// cancel states, or when ProvisionValidDate is non-empty and, read as epoch
			// milliseconds, lies before now. A non-empty value that is not a number makes
			// Long.parseLong throw NumberFormatException.
			if(memberInfo.ProvisionStatus.equals("STOP1") || memberInfo.ProvisionStatus.equals("STOP2") ||
					memberInfo.ProvisionStatus.equals("STOP1_REQUEST") || memberInfo.ProvisionStatus.equals("STOP2_REQUEST") ||
					memberInfo.ProvisionStatus.equals("STOP_CANCEL_REQUEST") || memberInfo.ProvisionStatus.equals("STOP_CANCEL_READY") ||
					memberInfo.ProvisionStatus.equals("CANCEL_REQUEST_OVER_DURATION") || memberInfo.ProvisionStatus.equals("CANCEL_REQUEST_OVER_COUNT") || 
					memberInfo.ProvisionStatus.equals("CANCEL") || (!memberInfo.ProvisionValidDate.equals("") && (new Date(Long.parseLong(memberInfo.ProvisionValidDate))).getTime() < (new Date()).getTime())) {
				// 정지
				
				layout_last_check.setVisibility(View.GONE);
				// Stopped members show neither the last-check bar nor the status text.
				text_status.setVisibility(View.GONE);
			} else {
				// 활성
				
				layout_last_check.setVisibility(View.VISIBLE);
				// Active GPER members show the last-check time in place of the status text.
				// FamyCommonUtil.setDateToDisp formats LocationCheckDate with format code 21.
				text_status.setVisibility(View.GONE);
				
				// 내 위치 확인 일시 설정
				text_last_check.setText(FamyCommonUtil.setDateToDisp(this, memberInfo.LocationCheckDate, 21));
			}
		} else {
			// Members other than GPER show the status text and never the last-check bar.
			layout_last_check.setVisibility(View.GONE);
			text_status.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shows the BLE serial for GPER and CXB members. The title string depends on which of the two
	 * it is.
	 */
	private void bindDeviceSn() {																	// Device SN
		LinearLayout layout_device_sn = (LinearLayout) findViewById(R.id.layout_device_sn);
		
		if(memberType == 2 || memberType == 3) {	// GPER, Link
			layout_device_sn.setVisibility(View.VISIBLE);
			
			TextView title_device_sn = (TextView) findViewById(R.id.title_device_sn);							// Title
			TextView text_device_sn = (TextView) findViewById(R.id.text_device_sn);								// 일련번호
			
			// Concatenating with "" turns BleSn into a String, so setText receives text and not a
			// resource id.
			text_device_sn.setText("" + memberInfo.BleSn);
			
			if (memberType == 2) {			// GPER TAG
				title_device_sn.setText(getString(R.string.famy_string_0444));
			} else {						// Link
				title_device_sn.setText(getString(R.string.famy_string_0445));
			}
		} else {
			layout_device_sn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * For GPER and CXB members this loads the BLE device record. If the logged-in user owns the
	 * device, it shows the device password and an edit link. Otherwise it shows the owner's name
	 * and picture, or the placeholder text when there is no owner.
	 */
	private void bindDevicePassword() {																// Device Password
		LinearLayout layout_device_password = (LinearLayout) findViewById(R.id.layout_device_password);
		if (memberType == 2 || memberType == 3) {							// GPER, Link
			layout_device_password.setVisibility(View.VISIBLE);
			TextView title_device_password = (TextView) findViewById(R.id.title_device_password);			// Title
			TextView text_device_password = (TextView) findViewById(R.id.text_device_password);				// Password, 관리자명
			final ImageView image_device_password = (ImageView) findViewById(R.id.image_device_password);	// Profile Image
			// Stored in the static field. bindCommunicationRetain runs after this method in
			// refreshViews, and its log handler reads bleDeviceInfo.id, so this call must come
			// first.
			bleDeviceInfo = ServerApi.getBleDeviceInfo(this, memberInfo.BleSn, memberInfo.BleType);
			TextView btn_device_password = (TextView) findViewById(R.id.btn_device_password);
			
			// Hidden by default. It is shown again only in the branch where an owner record is
			// found.
			image_device_password.setVisibility(View.GONE);
			
			if(bleDeviceInfo.ownUsn == UserSession.getUsn(this)) {		// 관리자가 본인 Usn
				if (memberType == 2) {		// GPER
					title_device_password.setText(getString(R.string.famy_string_0446));
				} else {					// Link
					title_device_password.setText(getString(R.string.famy_string_0447));
				}
				// An empty stored password shows the placeholder famy_string_0249. Otherwise the
				// stored value is passed through Crypto.decrypt with the fixed key string before
				// display.
				if (memberInfo.Password.equals("")) {
					text_device_password.setText(getString(R.string.famy_string_0249));
				} else {
					text_device_password.setText(Crypto.decrypt("tmvkzhtkeoqkr", memberInfo.Password));
				}
				
				btn_device_password.setVisibility(View.VISIBLE);
				btn_device_password.setText(Html.fromHtml("<u><b><font color='red'>"+ getString(R.string.famy_string_0448) +"</font></b></u>"));
				btn_device_password.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The popup receives the current memberInfo object. Any change it makes
						// reaches this screen only through a rebind.
						PopupDialogs.displayPopupPassword(MemberSettingActivity.this, memberInfo);
					}
				});
			} else {
				btn_device_password.setVisibility(View.GONE);
				if (memberType == 2) {		// GPER
					title_device_password.setText(getString(R.string.famy_string_0446));
				} else {					// Link
					title_device_password.setText(getString(R.string.famy_string_0447));
				}
				
				// An ownUsn of 0 or less means the device has no owner, so only the placeholder
				// text is shown.
				if(bleDeviceInfo.ownUsn > 0) {	
					// The owner is looked up with group 0. If that lookup returns nothing, the
					// placeholder text is shown.
					MemberInfo adminInfo = ServerApi.getMemberInfo(MemberSettingActivity.this, 0, bleDeviceInfo.ownUsn);
					
					if(adminInfo == null) {
						text_device_password.setText(getString(R.string.famy_string_0249));	
					} else {
						text_device_password.setText(adminInfo.Name);
						image_device_password.setVisibility(View.VISIBLE);
						
						if(adminInfo.ImgMarker != null && adminInfo.ImgMarker.length() > 0) {
							image_device_password.setImageURI(Uri.fromFile(new File(adminInfo.ImgMarker)));
						} else {											// 이미지 없을 시 기본 이미지 설정
							// pic_profilesample is the fallback when the owner has no local marker
							// image.
							image_device_password.setImageResource(R.drawable.pic_profilesample);
						}
					}
				} else {
					text_device_password.setText(getString(R.string.famy_string_0249));	
				}
			}
		} else {
			layout_device_password.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the GPER ticket row with its expiry text and purchase link. It also shows or hides the
	 * communication-retain block. bindCommunicationRetain runs next and hides that block again
	 * when AppConfig2.enabled is false, so the later call decides the final visibility.
	 */
	private void bindGperTicket() {				// GPER 이용권
		LinearLayout layout_gper_ticket = (LinearLayout) findViewById(R.id.layout_gper_ticket);
		LinearLayout layout_communication_retain = (LinearLayout) findViewById(R.id.layout_communication_retain);
		
		if (memberType == 2) {			// GPER
			layout_gper_ticket.setVisibility(View.VISIBLE);
			layout_communication_retain.setVisibility(View.VISIBLE);
			
			TextView text_gper_ticket = (TextView) findViewById(R.id.text_gper_ticket);						// 이용권 설명
			TextView btn_gper_ticket = (TextView) findViewById(R.id.btn_gper_ticket);						// 이용권 Link
			
			btn_gper_ticket.setText(Html.fromHtml("<u><b><font color='red'>"+ getString(R.string.famy_string_0201) +"</font></b></u>"));
			
			// ValidDate is epoch milliseconds. A date still in the future is shown with format
			// code 8, and anything at or before now shows famy_string_0530.
			if (memberInfo.ValidDate > new Date().getTime()) {			// 만료일이 현재 보다 클 때 만료일 메시지 설정
				text_gper_ticket.setText(FamyCommonUtil.setDateToDisp(MemberSettingActivity.this, memberInfo.ValidDate, 8) );
			} else {																	// 만료 시 기간만료 메시지 설정
				text_gper_ticket.setText(getString(R.string.famy_string_0530));
			}
			
			// The click opens the ticket purchase popup in "ADD" mode with the current memberInfo.
			btn_gper_ticket.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if("WEB_STORE".equals("WEB_STORE") || "WEB_STORE".equals("ONE_STORE")) {
						PopupDialogs.displayPopupBuyGperTicket(MemberSettingActivity.this, AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_TICKET_SUBSCRIPTION, "ADD", 0, 0, 0, memberInfo);
					} else {
						PopupDialogs.displayPopupBuyGperTicket(MemberSettingActivity.this, AppConfig2.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION, "ADD", 0, groupSn, usn, memberInfo);	// GPER티켓 매핑
					}
				}
			});
			
			// When AppConfig2.enabled is set, a stop, cancel or pending-cancel ProvisionStatus
			// overrides the expiry text with a red status string. The cancel states also hide the
			// purchase link. Any status not listed keeps the text set above.
			if(AppConfig2.enabled) {
				switch(memberInfo.ProvisionStatus) {
				case "STOP1_REQUEST":
				case "STOP2_REQUEST":
				case "STOP1":
				case "STOP2":
					text_gper_ticket.setTextColor(Color.RED);
					text_gper_ticket.setText(getText(R.string.famy_string_0530));
					break;
				case "CANCEL_REQUEST_OVER_DURATION":
				case "CANCEL_REQUEST_OVER_COUNT":
				case "CANCEL":
					btn_gper_ticket.setVisibility(View.GONE);
					text_gper_ticket.setTextColor(Color.RED);
					text_gper_ticket.setText(getText(R.string.famy_string_0532));
					break;
				case "STOP_CANCEL_REQUEST":
				case "STOP_CANCEL_READY":
					text_gper_ticket.setTextColor(Color.RED);
					text_gper_ticket.setText(getText(R.string.famy_string_0542));
					break;
				}
			}
		} else {
			layout_gper_ticket.setVisibility(View.GONE);
			layout_communication_retain.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows when GPER communication is valid until, and adds an explanation icon and a log link.
	 * The block is hidden for every other member type and whenever AppConfig2.enabled is false.
	 */
	private void bindCommunicationRetain() {	// GPER 통신 유지 정보
		LinearLayout layout_communication_retain = (LinearLayout) findViewById(R.id.layout_communication_retain);
		
		if (AppConfig2.enabled) {
			if (memberType == 2) {		// GPER
				
				
				TextView text_communication_retain = (TextView) findViewById(R.id.text_communication_retain);				// 만료일
				TextView btn_communication_explain = (TextView) findViewById(R.id.btn_communication_explain);				// 통신 상태/서비스만료 설명
				ImageView img_network_explain = (ImageView) findViewById(R.id.img_network_explain);							// i버튼
				TextView btn_communication_log = (TextView) findViewById(R.id.btn_communication_log);						// 통신불가 로그
				
				btn_communication_explain.setText(Html.fromHtml("<u><b><font color='red'>"+ getString(R.string.famy_string_0540) +"</font></b></u>"));
				btn_communication_log.setText(Html.fromHtml("<u><b><font color='red'>"+ getString(R.string.famy_string_0534) +"</font></b></u>"));
				img_network_explain.setVisibility(View.VISIBLE);
				btn_communication_log.setVisibility(View.VISIBLE);
				
				// The cases are the same three status groups as in bindGperTicket. Here they only
				// change the retain text, and the links stay visible.
				switch(memberInfo.ProvisionStatus) {
				case "STOP1_REQUEST":
				case "STOP2_REQUEST":
				case "STOP1":
				case "STOP2":
					text_communication_retain.setTextColor(Color.RED);
					text_communication_retain.setText(getText(R.string.famy_string_0530));
					break;
				case "CANCEL_REQUEST_OVER_DURATION":
				case "CANCEL_REQUEST_OVER_COUNT":
				case "CANCEL":
					text_communication_retain.setTextColor(Color.RED);
					text_communication_retain.setText(getText(R.string.famy_string_0532));
					break;
				case "STOP_CANCEL_REQUEST":
				case "STOP_CANCEL_READY":
					text_communication_retain.setTextColor(Color.RED);
					text_communication_retain.setText(getText(R.string.famy_string_0542));
					break;
				default:
					// An empty or "0" ProvisionValidDate falls back to the ticket's ValidDate.
					// Otherwise the value is read as epoch milliseconds: a past time shows
					// famy_string_0530, and a future one is formatted with code 8.
					if (memberInfo.ProvisionValidDate.equals("") || memberInfo.ProvisionValidDate.equals("0")) {				// 통신 만료일 정보 없을 시 이용권 만료일 표시
						text_communication_retain.setText(FamyCommonUtil.setDateToDisp(this, memberInfo.ValidDate, 8));
					} else if((new Date(Long.parseLong(memberInfo.ProvisionValidDate))).getTime() < (new Date()).getTime()) {	// 통신불가 시 만료 표시
						text_communication_retain.setText(getString(R.string.famy_string_0530));
					} else {
						text_communication_retain.setText(FamyCommonUtil.setDateToDisp(this, Long.parseLong(memberInfo.ProvisionValidDate), 8));
					}
					
					break;
				}
				
				// 통신 상태/서비스만료 설명
				img_network_explain.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						PopupDialogs.displayGperCancelExplain(MemberSettingActivity.this);
					}
				});
				
				// 통신불가 로그
				btn_communication_log.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Reads the static bleDeviceInfo when clicked. It holds whatever
						// bindDevicePassword loaded during the most recent rebind.
						PopupDialogs.displayGperCancelLog(MemberSettingActivity.this, bleDeviceInfo.id);
					}
				});
			} else {
				layout_communication_retain.setVisibility(View.GONE);
			}
		} else {
			layout_communication_retain.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shown for every type except CXB (3). LocationInterval codes map to labels: 0 gives the
	 * literal "10sec", and 1, 5, 10 and 30 each get their own string. Any other value falls back
	 * to the same label as 1.
	 */
	private void bindLocationInterval() {		// 위치 확인 간격
		LinearLayout layout_location_interval = (LinearLayout) findViewById(R.id.layout_location_interval);
		if (memberType != 3) {				// CXB 제외
			layout_location_interval.setVisibility(View.VISIBLE);
			
			TextView text_location_interval = (TextView) findViewById(R.id.text_location_interval);							// 확인 간격 설명
			TextView btn_location_interval = (TextView) findViewById(R.id.btn_location_interval);								// 확인 간격 Link
			
			btn_location_interval.setText(Html.fromHtml("<u><b><font color='red'>"+ getString(R.string.JoinActivity_6) +"</font></b></u>"));
			
			// 위치 확인 간격 출력
			if (memberInfo.LocationInterval == 0) {
				text_location_interval.setText("10sec");
			} else if (memberInfo.LocationInterval == 1) {
				text_location_interval.setText(getString(R.string.famy_string_0148));
			} else if (memberInfo.LocationInterval == 5) {
				text_location_interval.setText(getString(R.string.famy_string_0149));
			} else if (memberInfo.LocationInterval == 10) {
				text_location_interval.setText(getString(R.string.famy_string_0150));
			} else if (memberInfo.LocationInterval == 30) {
				text_location_interval.setText(getString(R.string.famy_string_0429));
			} else {
				text_location_interval.setText(getString(R.string.famy_string_0148));
			}
			
			btn_location_interval.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					PopupDialogs.displayPopupLocationInterval(MemberSettingActivity.this, memberInfo);
				}
			});
		} else {
			layout_location_interval.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shown only for members other than the logged-in user. Reads the FUNC_AUTO_NOTIFY_LOCATION
	 * inventory record for this group and member: textE "Y" means on, textA and textB are the time
	 * range, textC is an interval code from 0 to 3, and textD is a radius code from 0 to 2.
	 */
	private void bindLocationNotify() {			// 위치 자동 알림
		LinearLayout layout_location_notify = (LinearLayout) findViewById(R.id.layout_location_notify);
		
		if(memberType != 0) {						// 본인 아닐 시 설정 가능
			layout_location_notify.setVisibility(View.VISIBLE);
			
			TextView location_notify_time = (TextView) findViewById(R.id.text_location_notify_time);		// 알림 시간
			TextView location_notify_setting = (TextView) findViewById(R.id.text_location_notify_setting);	// 전송 간격 및 반경
			ImageView setting_notify_location = (ImageView) findViewById(R.id.setting_notify_location);		// 설정 Button
			
			MessageRecord inventoryInfo = ServerApi.getInventoryInfo(MemberSettingActivity.this, "FUNC_AUTO_NOTIFY_LOCATION", groupSn, usn);
			
			int notifyUsn = 0;
			
			// A null record means the item is not owned, which is shown the same way as the "off"
			// state.
			if (inventoryInfo != null) {										// 자동위치	 알림 단말 보유
				if (inventoryInfo.textE.equals("Y")) {							// 설정 ON
					setting_notify_location.setImageResource(R.drawable.btn_on);
					location_notify_time.setVisibility(View.VISIBLE);
					location_notify_setting.setVisibility(View.VISIBLE);
					
					// 설정 정보 표시
					location_notify_time.setText(getString(R.string.famy_string_0457, inventoryInfo.textA) + " ~ " + getString(R.string.famy_string_0457, inventoryInfo.textB));
					String amPm = "";
					String distance = "";
					
					// 간격 설정
					if (Integer.parseInt(inventoryInfo.textC) == 0) {
						amPm = getString(R.string.item_shop_93);
					} else if (Integer.parseInt(inventoryInfo.textC) == 1) {
						amPm = getString(R.string.item_shop_94);
					} else if (Integer.parseInt(inventoryInfo.textC) == 2) {
						amPm = getString(R.string.item_shop_95);
					} else if (Integer.parseInt(inventoryInfo.textC) == 3) {
						amPm = getString(R.string.item_shop_96);
					}
					// 간격 설정 끝
					
					// 반경 설정
					if (Integer.parseInt(inventoryInfo.textD) == 0) {
						distance = getString(R.string.item_shop_97);
					} else if (Integer.parseInt(inventoryInfo.textD) == 1) {
						distance = getString(R.string.item_shop_98);
					} else if (Integer.parseInt(inventoryInfo.textD) == 2) {
						distance = getString(R.string.item_shop_99);
					}
					// 반경 설정 끝
					
					location_notify_setting.setText(distance + " " + amPm);
				} else {											// 설정 OFF
					setting_notify_location.setImageResource(R.drawable.btn_off);
					location_notify_time.setVisibility(View.GONE);
					location_notify_setting.setVisibility(View.GONE);
				}
				
				// The record's groupSn is handed to the edit popup. It stays 0 when no record
				// exists.
				notifyUsn = inventoryInfo.groupSn;
			} else {											// 해당 상품 정보 없음 즉 미소유 상태
				setting_notify_location.setImageResource(R.drawable.btn_off);
				location_notify_time.setVisibility(View.GONE);
				location_notify_setting.setVisibility(View.GONE);
			}
			
			// notifyUsn is reassigned above, so the anonymous listener cannot capture it. This
			// final copy is what the listener reads.
			final int locationNotifyIndex = notifyUsn;
			
			setting_notify_location.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Darkens the image with a translucent filter on press. On release it clears
					// the filter and opens the edit popup. Returning true consumes every touch
					// event, so the view never receives an ordinary click.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
			            ((ImageView) v).setColorFilter(Color.parseColor("#30000000"));
			        } else if (event.getAction() == MotionEvent.ACTION_UP) {
			            ((ImageView) v).setColorFilter(Color.parseColor("#00000000"));
			            
			            // 설정 변경
			            PopupDialogs.displayPopupNotifyLocationItemModify(MemberSettingActivity.this, locationNotifyIndex, groupSn, usn);
			        }
					
					return true;
				}
			});
		} else {
			layout_location_notify.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shown only for NORMAL members (type 1). The label changes when this group and member appear
	 * in the session's device-lost list. The click opens DeviceLostActivity for a listed member,
	 * and otherwise the purchase confirmation.
	 */
	private void bindLostDeviceHelper() {		// Device Lost Helper
		LinearLayout layout_lost_device_helper = (LinearLayout) findViewById(R.id.layout_lost_device_helper);
		
		if(memberType == 1) {	// 본남 계정만 가능
			layout_lost_device_helper.setVisibility(View.VISIBLE);
			
			TextView btn_lost_device_helper = (TextView) findViewById(R.id.btn_lost_device_helper);				// Link
			
			btn_lost_device_helper.setText(Html.fromHtml("<u><b><font color='red'>"+ getString(R.string.item_shop_35) +"</font></b></u>"));
			
			// DeviceLost로 등록된 구성원 확인
			if(UserSession.getDeviceLostInfo(this) != null && UserSession.getDeviceLostInfo(this).size() > 0) {	// DeviceLost 등록 멤버가 있을 시
				// Any entry matching both GroupSn and Usn switches the label to JoinActivity_6.
				// Entries that do not match leave the item_shop_35 label set above.
				for (int i = 0; i < UserSession.getDeviceLostInfo(this).size(); i++) {								// 등록된 구성원 수만큼 반복
					if (((MemberInfo) UserSession.getDeviceLostInfo(this).get(i)).GroupSn == groupSn && ((MemberInfo) UserSession.getDeviceLostInfo(this).get(i)).Usn == usn) {
						// 등록 기기
						btn_lost_device_helper.setText(Html.fromHtml("<u><b><font color='red'>"+ getString(R.string.JoinActivity_6) +"</font></b></u>"));
					}
				}
			}
			
			btn_lost_device_helper.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(UserSession.getDeviceLostInfo(MemberSettingActivity.this) != null && UserSession.getDeviceLostInfo(MemberSettingActivity.this).size() != 0) {		// 하나라도 있을 시 해당 Lost구성원의 DeviceLost 실행
						// The first entry matching both group and member opens the device-lost
						// screen and returns. The purchase popup below is reached only when no
						// entry matches.
						for (int i = 0; i < UserSession.getDeviceLostInfo(MemberSettingActivity.this).size(); i++) {
							if (((MemberInfo) UserSession.getDeviceLostInfo(MemberSettingActivity.this).get(i)).GroupSn == groupSn && ((MemberInfo) UserSession.getDeviceLostInfo(MemberSettingActivity.this).get(i)).Usn == usn) {
								Intent intent = new Intent(MemberSettingActivity.this, DeviceLostActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								intent.putExtra("USN", usn);
								intent.putExtra("GROUP_SN", groupSn);
								startActivity(intent);
								
								return;
							}
						}
						
						PopupDialogs.displayPopupBuyProtectDeviceLostItemConfirm(MemberSettingActivity.this, "ADD", 0, groupSn, usn);
					} else {																						// 없을 시 구입 화면으로 유도
						PopupDialogs.displayPopupBuyProtectDeviceLostItemConfirm(MemberSettingActivity.this, "ADD", 0, groupSn, usn);
					}
				}
			});
		} else {
			layout_lost_device_helper.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Always visible for every member type. Whether the location-save item is owned is checked
	 * with group and member 0, and that result decides both the label and whether the click buys
	 * the item or opens the saved-locations screen.
	 */
	private void bindLocationDownload() {		// 위치 정보 다운로드
		LinearLayout layout_location_download = (LinearLayout) findViewById(R.id.layout_location_download);
		layout_location_download.setVisibility(View.VISIBLE);
		
		TextView btn_location_download = (TextView) findViewById(R.id.btn_location_download);			// Link
		
		// Final, so the click handler can read the same lookup result. The item is not looked up
		// again when clicked.
		final MessageRecord locationSaveInfo = ServerApi.getInventoryInfo(MemberSettingActivity.this, "FUNC_LOCATION_SAVE", 0, 0);	// 그룹, 사용자 구분 없이 조회
		
		if (locationSaveInfo == null) {
			btn_location_download.setText(Html.fromHtml("<u><b><font color='red'>"+ getString(R.string.item_shop_35) +"</font></b></u>"));
		} else {
			btn_location_download.setText(Html.fromHtml("<u><b><font color='red'>"+ getString(R.string.famy_string_0346) +"</font></b></u>"));
		}
		
		btn_location_download.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (locationSaveInfo == null) {
					PopupDialogs.displayPopupBuyLocationSaveItem(MemberSettingActivity.this, AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_SAVE_30, "ADD", 0);
				} else {
					Intent intent = new Intent(MemberSettingActivity.this, LocationSaveActivity.class);
					intent.putExtra("USN", usn);
					intent.putExtra("GROUP_SN", groupSn);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Only NORMAL members get the chat link. The chat screen is started with request code 2004.
	 */
	private void bindMemberChatting() {			// 구성원 메시지
		LinearLayout layout_member_chatting = (LinearLayout) findViewById(R.id.layout_member_chatting);
		
		if (memberType == 1) {				// 본남이
			layout_member_chatting.setVisibility(View.VISIBLE);
			
			TextView btn_member_chatting = (TextView) findViewById(R.id.btn_member_chatting);				// Link 설정
			
			btn_member_chatting.setText(Html.fromHtml("<u><b><font color='red'>"+ getString(R.string.famy_string_0466) +"</font></b></u>"));
			btn_member_chatting.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(MemberSettingActivity.this, ChattingActivity.class);
					intent.putExtra("GROUP_SN", groupSn);
					intent.putExtra("USN", usn);
					intent.putExtra("TYPE", "MEMBER");
					startActivityForResult(intent, 2004);
				}
			});
		} else {
			layout_member_chatting.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shown only on the logged-in user's own screen. The click opens the invite screen with action
	 * RECOMMEND and an empty group.
	 */
	private void bindFamyRecommend() {															// 패미 추천하기
		LinearLayout layout_famy_reccomend = (LinearLayout) findViewById(R.id.layout_famy_recommend);
		
		if (memberType == 0) {
			layout_famy_reccomend.setVisibility(View.VISIBLE);
			
			TextView title_famy_recommend = (TextView) findViewById(R.id.title_famy_recommend);				// 제목
			TextView btn_famy_recommend = (TextView) findViewById(R.id.btn_famy_recommend);					// link
			
			title_famy_recommend.setText(getString(R.string.app_name) + " " + getString(R.string.famy_string_0460));
			btn_famy_recommend.setText(Html.fromHtml("<u><b><font color='red'>"+ getString(R.string.famy_string_0460) +"</font></b></u>"));
			btn_famy_recommend.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// SNS 전송 화면 표출
					Intent intent = new Intent(MemberSettingActivity.this, SnsInviteActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	
					intent.putExtra("ACTION", "RECOMMEND");
					intent.putExtra("GROUP_SN", 0);
					intent.putExtra("GROUP_NAME", "");
					startActivity(intent);
				}
			});
		} else {
			layout_famy_reccomend.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shown only to the logged-in user. The click opens the shop screen on its INVENTORY_LIST
	 * menu.
	 */
	private void bindItemBuyList() {															// 상품 구매 내역
		LinearLayout layout_item_buy_list = (LinearLayout) findViewById(R.id.layout_item_buy_list);
		
		if (memberType == 0) {
			layout_item_buy_list.setVisibility(View.VISIBLE);
			
			TextView title_item_buy_list = (TextView) findViewById(R.id.title_item_buy_list);				// 제목
			TextView btn_item_buy_list = (TextView) findViewById(R.id.btn_item_buy_list);					// link
			
			title_item_buy_list.setText(getString(R.string.item_shop_5));
			btn_item_buy_list.setText(Html.fromHtml("<u><b><font color='red'>"+ getString(R.string.famy_string_0461) +"</font></b></u>"));
			btn_item_buy_list.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(MemberSettingActivity.this, ShopActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("MENU", "INVENTORY_LIST");
					startActivity(intent);
				}
			});
		} else {
			layout_item_buy_list.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shown for the logged-in user and for GPER members. Either way the click opens every
	 * notification with group 0, user 0 and type ALL.
	 */
	private void bindNotifyMessage() {															// 알림 메시지
		LinearLayout layout_notify_message = (LinearLayout) findViewById(R.id.layout_notify_message);
		
		if (memberType == 0 || memberType == 2) {					// 본인, GPER
			layout_notify_message.setVisibility(View.VISIBLE);
			
			TextView btn_notify_message = (TextView) findViewById(R.id.btn_notify_message);					// link
			
			btn_notify_message.setText(Html.fromHtml("<u><b><font color='red'>"+ getString(R.string.famy_string_0461) +"</font></b></u>"));
			btn_notify_message.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(MemberSettingActivity.this, NotifyMessageActivity.class);
					intent.putExtra("GROUP_SN", 0);
					intent.putExtra("USN", 0);
					intent.putExtra("TYPE", "ALL");
					startActivity(intent);
				}
			});
		} else {
			layout_notify_message.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows a version for types 0, 1 and 2. The update link starts hidden and is shown only when
	 * the version is below the latest one: the installed versionCode against the news info's
	 * lastVersion for the user, or the member's VersionCode against LAST_GPER_VERSION_CODE for
	 * GPER.
	 */
	private void bindVersionInfo() {															// WEB App 버전
		LinearLayout layout_version_info = (LinearLayout) findViewById(R.id.layout_version_info);
		
		if (memberType == 0 || memberType == 1 || memberType == 2) {
			layout_version_info.setVisibility(View.VISIBLE);
			
			TextView title_version_info = (TextView) findViewById(R.id.title_version_info);						// 제목
			TextView text_version_info = (TextView) findViewById(R.id.text_version_info);						// 버전명
			TextView btn_version_info = (TextView) findViewById(R.id.btn_version_info);							// link
			
			text_version_info.setText("V" + memberInfo.Version);
			btn_version_info.setText(Html.fromHtml("<u><b><font color='red'>"+ getString(R.string.famy_string_0463) +"</font></b></u>"));
			btn_version_info.setVisibility(View.GONE);
			
			if (memberType == 0) {				// 본인: 설치된 앱 버전 표시 및 최신 버전 비교
				title_version_info.setText("Version");
				
				int currentLocalVersionCode;
				
				try {
					// getPackageInfo on this app's own package name. A NameNotFoundException is
					// caught and gives version code 0.
					currentLocalVersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					// 버전 정보 획득 실패
					e.printStackTrace();
					currentLocalVersionCode = 0;
				}
				
				// Builds a display string from the first digit, a dot and the next two digits, so
				// the version code needs at least three digits. Example: 123 gives "1.23", and
				// 12345 also gives "1.23".
				String tempStr = String.valueOf(currentLocalVersionCode).substring(0, 1) + "." + String.valueOf(currentLocalVersionCode).substring(1, 3);
				
				text_version_info.setText("V" + tempStr);
				
				if (memberType == 0 && ServerApi.getNewsInfo(MemberSettingActivity.this) != null) {	// newsCode가 클 경우 버튼 보이게
					// ServerApi.getNewsInfo is called twice, once for the null check and again for
					// lastVersion. The link is shown only when lastVersion is greater than the
					// installed code.
					if (ServerApi.getNewsInfo(MemberSettingActivity.this).lastVersion > currentLocalVersionCode) {	// 가지고 있는 버전이 최신 버전보다 낮을 경우 업데이트 버튼 노출
						btn_version_info.setVisibility(View.VISIBLE);
					}
				}
			} else if (memberType == 1) {		// 본남이: 구성원의 버전 정보 표시
				// NORMAL members show their own reported Version. The local version code read
				// below is not used for the text.
				title_version_info.setText("Version");
				
				int currentLocalVersionCode;
				
				try {
					currentLocalVersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					// 버전 정보 획득 실패
					e.printStackTrace();
					currentLocalVersionCode = 0;
				}
				
				text_version_info.setText("V" + memberInfo.Version);
				
				if (memberType == 0 && ServerApi.getNewsInfo(MemberSettingActivity.this) != null) {	// newsCode가 클 경우 버튼 보이게
					if (ServerApi.getNewsInfo(MemberSettingActivity.this).lastVersion > currentLocalVersionCode) {	// 가지고 있는 버전이 최신 버전보다 낮을 경우 업데이트 버튼 노출
						btn_version_info.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// A VersionCode of 0 counts as unknown and never shows the link. Only a positive
				// code below LAST_GPER_VERSION_CODE shows it.
				title_version_info.setText(getString(R.string.famy_string_0464));
				
				if (memberInfo.VersionCode > 0 && memberInfo.VersionCode < AppConfig2.SERVER_SETTINGS.LAST_GPER_VERSION_CODE) {
					btn_version_info.setVisibility(View.VISIBLE);
				} else {
					btn_version_info.setVisibility(View.GONE);
				}
			}
			
			
			
			// The logged-in user starts the package download in the background. For the other
			// types, the click opens the companion package if it is installed and sets
			// returningFromStore, or otherwise opens its store page URL in a browser view.
			btn_version_info.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (memberType == 0) {			// 본인
						// Version 번호 확인
						if("WEB_STORE".equals("WEB_STORE")) {
							// The dialog is stored in the static field before the task starts,
							// because the task dismisses it when it finishes.
							progressDialog = ProgressDialog.show(MemberSettingActivity.this, null, MemberSettingActivity.this.getString(R.string.Common_Wait));
							ApkDownloadTask download = new ApkDownloadTask();
							// The application context is what the task keeps. It starts the
							// install activity with FLAG_ACTIVITY_NEW_TASK, which an application
							// context needs.
							download.setContext(getApplicationContext());
							download.execute(AppConfig2.SERVER_SETTINGS.APK_DOWNLOAD_LINK);
						} else {	// ONE 스토어
							try{
								Uri uri = Uri.parse("onestore://common/product/OA00734829");
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							}catch(Exception ex){
								Uri uri = Uri.parse("http://onesto.re/OA00734829");
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							}
						}
					} else if (memberType == 1){	// 본남이
						
						PackageManager pm = MemberSettingActivity.this.getPackageManager();
						Intent mIntent = pm.getLaunchIntentForPackage("com.vellario.android.gper.famy");
						if (mIntent == null) {		// GPER 설치 없을 경우 마켓 이동
							Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.vellario.android.gper.famy&referrer=utm_source%3Dfamy%26utm_medium%3Dupgrade%26utm_campaign%3Dapps");
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						} else {
							// Set before the launch so that onResume, when the user returns, sends
							// message 50015 and triggers a reload through the receiver.
							returningFromStore = true;
							
							startActivity(mIntent);
						}
					} else {						// GPER
						// GPER 앱 실행 또는 설치 유도
						PackageManager pm = MemberSettingActivity.this.getPackageManager();
						Intent mIntent = pm.getLaunchIntentForPackage("com.vellario.android.gper.famy");
						if (mIntent == null) {		// GPER 설치 없을 경우 마켓 이동
							Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.vellario.android.gper.famy&referrer=utm_source%3Dfamy%26utm_medium%3Dupgrade%26utm_campaign%3Dapps");
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						} else {
							returningFromStore = true;
							
							startActivity(mIntent);
						}
					}
				}
			});
		} else {
			layout_version_info.setVisibility(View.GONE);
		}
	}
	
	/**
	 * GPER only. The count is the same one onResume computes: active geofences of the logged-in
	 * user whose groupUsn equals this member's usn. The click opens the geofence list for this
	 * member and group.
	 */
	private void bindGperSafetyZone() {															// GPER 안심존 설정
		LinearLayout layout_gper_safety_zone = (LinearLayout) findViewById(R.id.layout_gper_safety_zone);
		
		if (memberType == 2) {
			layout_gper_safety_zone.setVisibility(View.VISIBLE);
			
			TextView text_gper_safety_zone = (TextView) findViewById(R.id.text_gper_safety_zone);				// 설정 내역 or 등록
			TextView btn_gper_safety_zone = (TextView) findViewById(R.id.btn_gper_safety_zone);					// link
			
			btn_gper_safety_zone.setText(Html.fromHtml("<u><b><font color='red'>"+ getString(R.string.famy_string_0302) +"</font></b></u>"));
			
			int countSafetyZone = 0;
			ArrayList<GeofenceInfo> fenceList = ServerApi.getGeofenceList(MemberSettingActivity.this, UserSession.getUsn(this), true);		// 활성 안심존 중 해당 usn 구성원이 있는 갯수
			
			if (fenceList.size() > 0) {
				for (int i = 0; i < fenceList.size(); i++) {
					if (usn == fenceList.get(i).groupUsn) {
						countSafetyZone++;
					}
				}
			}
			
			if (countSafetyZone > 0) {
				text_gper_safety_zone.setText(getString(R.string.item_shop_82, countSafetyZone));
			} else {
				text_gper_safety_zone.setText(getString(R.string.famy_string_0249));
			}
			
			btn_gper_safety_zone.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(MemberSettingActivity.this, GeofenceListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("GROUP_USN", usn);
					intent.putExtra("GROUP_SN", groupSn);
					startActivity(intent);
				}
			});
		} else {
			layout_gper_safety_zone.setVisibility(View.GONE);
		}
	}
	
	/**
	 * CXB only. The text stays empty, and the link opens the BLE safe-zone popup with this
	 * member's name and the logged-in user's name.
	 */
	private void bindLinkSafetyZone() {															// Link 안심존 설정
		LinearLayout layout_link_safety_zone = (LinearLayout) findViewById(R.id.layout_link_safety_zone);
		
		if (memberType == 3) {
			layout_link_safety_zone.setVisibility(View.VISIBLE);
			
			TextView text_link_safety_zone = (TextView) findViewById(R.id.text_link_safety_zone);				// 설정 내역 or 등록
			TextView btn_link_safety_zone = (TextView) findViewById(R.id.btn_link_safety_zone);					// link
			
			btn_link_safety_zone.setText(Html.fromHtml("<u><b><font color='red'>"+ getString(R.string.JoinActivity_6) +"</font></b></u>"));						
			text_link_safety_zone.setText("");
			btn_link_safety_zone.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					PopupDialogs.displayPopupBleSafeZoneSetting(MemberSettingActivity.this, groupSn, usn, memberInfo.Name, UserSession.getName(MemberSettingActivity.this));
				}
			});
		} else {
			layout_link_safety_zone.setVisibility(View.GONE);
		}
	}
	
	/**
	 * CXB only. The link opens the BLE scan screen for this member and group.
	 */
	private void bindLinkFind() {																// Link 찾기
		LinearLayout layout_link_find = (LinearLayout) findViewById(R.id.layout_link_find);
		
		if (memberType == 3) {
			layout_link_find.setVisibility(View.VISIBLE);
			
			TextView text_link_find = (TextView) findViewById(R.id.text_link_find);								// 검색 내역 or 등록
			TextView btn_link_find = (TextView) findViewById(R.id.btn_link_find);								// link
			
			btn_link_find.setText(Html.fromHtml("<u><b><font color='red'>"+ getString(R.string.famy_string_0454) +"</font></b></u>"));
			
			text_link_find.setText("");
			btn_link_find.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(MemberSettingActivity.this, BleDeviceScan.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("USN", usn);
					intent.putExtra("GROUP_SN", groupSn);
					startActivity(intent);
				}
			});
		} else {
			layout_link_find.setVisibility(View.GONE);
		}
	}
	
	/**
	 * CXB only. The link opens the BLE monitor screen for this member and group.
	 */
	private void bindLinkMonitor() {															// Link 상태 모니터링
		LinearLayout layout_link_monitor = (LinearLayout) findViewById(R.id.layout_link_monitor);
		
		if (memberType == 3) {
			layout_link_monitor.setVisibility(View.VISIBLE);
			
			TextView text_link_monitor = (TextView) findViewById(R.id.text_link_monitor);							// 검색 내역 or 등록
			TextView btn_link_monitor = (TextView) findViewById(R.id.btn_link_monitor);								// link
			
			btn_link_monitor.setText(Html.fromHtml("<u><b><font color='red'>"+ getString(R.string.famy_string_0454) +"</font></b></u>"));
			
			text_link_monitor.setText("");
			btn_link_monitor.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(MemberSettingActivity.this, BleDeviceMonitor.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("USN", usn);
					intent.putExtra("GROUP_SN", groupSn);
					startActivity(intent);
				}
			});
		} else {
			layout_link_monitor.setVisibility(View.GONE);
		}
	}
	
	/**
	 * GPER only. The link builds a full-screen dialog that runs five frame animations.
	 */
	private void bindGperSignalInfo() {															// GPER 신호 안내
		LinearLayout layout_gper_signal_info = (LinearLayout) findViewById(R.id.layout_gper_signal_info);
		
		if (memberType == 2) {
			layout_gper_signal_info.setVisibility(View.VISIBLE);
			
			TextView btn_gper_signal_info = (TextView) findViewById(R.id.btn_gper_signal_info);
			
			btn_gper_signal_info.setText(Html.fromHtml("<u><b><font color='red'>"+ getString(R.string.famy_string_0352) +"</font></b></u>"));
			btn_gper_signal_info.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					final Dialog dialog = new Dialog(MemberSettingActivity.this, R.style.FullDialog);
					dialog.setContentView(R.layout.popup_gper_info);
					// Touching outside does not close the dialog. Only its own close button
					// dismisses it.
					dialog.setCanceledOnTouchOutside(false);
					
					ImageView img_gper_info_01 = (ImageView) dialog.findViewById(R.id.image_gper_info_01);
					ImageView img_gper_info_02 = (ImageView) dialog.findViewById(R.id.image_gper_info_02);
					ImageView img_gper_info_03 = (ImageView) dialog.findViewById(R.id.image_gper_info_03);
					ImageView img_gper_info_04 = (ImageView) dialog.findViewById(R.id.image_gper_info_04);
					ImageView img_gper_info_05 = (ImageView) dialog.findViewById(R.id.image_gper_info_05);
					
					img_gper_info_01.setBackgroundResource(R.drawable.animation_gper_info_01);
					img_gper_info_02.setBackgroundResource(R.drawable.animation_gper_info_02);
					img_gper_info_03.setBackgroundResource(R.drawable.animation_gper_info_03);
					img_gper_info_04.setBackgroundResource(R.drawable.animation_gper_info_04);
					img_gper_info_05.setBackgroundResource(R.drawable.animation_gper_info_05);
					
					// The casts to AnimationDrawable need each background resource to be a
					// frame-animation drawable. Each animation is started before show.
					AnimationDrawable frameAnimation01 = (AnimationDrawable) img_gper_info_01.getBackground();
					AnimationDrawable frameAnimation02 = (AnimationDrawable) img_gper_info_02.getBackground();
					AnimationDrawable frameAnimation03 = (AnimationDrawable) img_gper_info_03.getBackground();
					AnimationDrawable frameAnimation04 = (AnimationDrawable) img_gper_info_04.getBackground();
					AnimationDrawable frameAnimation05 = (AnimationDrawable) img_gper_info_05.getBackground();

					frameAnimation01.start();
					frameAnimation02.start();
					frameAnimation03.start();
					frameAnimation04.start();
					frameAnimation05.start();
					
					LinearLayout btn_close = (LinearLayout) dialog.findViewById(R.id.btn_close);
					btn_close.setClickable(true);
					btn_close.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
					dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
					dialog.show();
				}
			});
		} else {
			layout_gper_signal_info.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shown for the logged-in user and for NORMAL members. Mode 0 or 1 shows modeFullNames[0], and
	 * mode 2 or 3 shows modeFullNames[3]. Any other mode leaves the text as it already was.
	 */
	private void bindLocationMode() {
		LinearLayout layout_location_mode = (LinearLayout) findViewById(R.id.layout_location_mode);
		
		if (memberType == 0 || memberType == 1) {
			layout_location_mode.setVisibility(View.VISIBLE);
			
			TextView text_location_mode = (TextView) findViewById(R.id.text_location_mode);
			TextView btn_location_mode = (TextView) findViewById(R.id.btn_location_mode);
			
			btn_location_mode.setText(Html.fromHtml("<u><b><font color='red'>"+ getString(R.string.famy_string_0448) +"</font></b></u>"));
			
			// 모드에 따라 안내글 다르게 적용
			if (memberInfo.Mode == 0 || memberInfo.Mode == 1) {
				text_location_mode.setText(getString(AppConfig2.modeFullNames[0]));
			} else if (memberInfo.Mode == 2 || memberInfo.Mode == 3) {
				text_location_mode.setText(getString(AppConfig2.modeFullNames[3]));
			}
			
			// Only the logged-in user gets the change link, which opens the mode popup with
			// groupInfo's usn and type.
			if (memberType == 0) {
				btn_location_mode.setVisibility(View.VISIBLE);
				
				btn_location_mode.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent modeIntent = new Intent(MemberSettingActivity.this, ModeChangePopupActivity.class);
						modeIntent.putExtra("GROUP_SN", groupInfo.usn);
						modeIntent.putExtra("TYPE", "GPER");
						modeIntent.putExtra("MODE", groupInfo.type);
						startActivity(modeIntent);
					}
				});
			} else {
				btn_location_mode.setVisibility(View.GONE);
			}
		} else {
			layout_location_mode.setVisibility(View.GONE);
		}
	}
	
	/**
	 * MessageReceiver
	 */
	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		// Turns the "message" extra into a PlaceInfo through ServerApi. Indexes 50015, 17001,
		// 40001, 50017 and 12001 reload the member and rebind the screen. Index 52002 reports a
		// payment result from JSON carried in message.title. Every other index is ignored.
		@Override
		public void onReceive(Context context, Intent intent) {
			String messageString = intent.getExtras().getString("message");		// 전달받은 메시지 String	
			PlaceInfo message = ServerApi.getMessageInfo(MemberSettingActivity.this, messageString);
			
			switch(message.index) {
				case 50015:
				case 17001:
				case 40001:
				case 50017:
				case 12001:
					// 구성원 정보 재설정
					memberInfo = ServerApi.getMemberInfo(MemberSettingActivity.this, groupSn, usn);
					
					refreshViews();
	
					break;
				case 52002:
					// Any exception thrown in this block, including a JSONException for a missing
					// key, ends in the generic famy_string_0587 alert in the catch block.
					try {
						JSONObject jsonObj = new JSONObject(message.title);
						
						// An image value of "00" means success. A VBank payType gets
						// famy_string_0586 and a second button that sends the account details
						// taken from message.title. Other successful types get famy_string_0585.
						if(message.image.equals("00")) {		// 성공
							if(jsonObj.getString("payType").equals("VBank")) {		// VBank타입이면
								if("WEB_STORE".equals("ONE_STORE")) {
									
									final float scale = context.getResources().getDisplayMetrics().density;
									TextView msgTv01 = new TextView(context);
									TextView msgTv02 = new TextView(context);
									
									LinearLayout ll = new LinearLayout(context);
									ll.setOrientation(LinearLayout.VERTICAL);
									// Padding is 10 density-independent pixels converted by hand.
									// Example: at density 2.0 each side gets (int)(10 * 2.0) = 20
									// pixels.
									ll.setPadding((int) (10 * scale), (int) (10 * scale), (int) (10 * scale), (int) (10 * scale));
									
									ll.addView(msgTv01);
									ll.addView(msgTv02);
									
									final String tid = jsonObj.getString("tid");
									
									msgTv01.setText(getString(R.string.famy_string_0586));
									// The second line shows the tid from the payment JSON after
									// the famy_string_0598 label, in a grey colour.
									msgTv02.setText(getString(R.string.famy_string_0598) + tid);
									msgTv01.setTextSize(20f);
									msgTv02.setTextColor(Color.parseColor("#8C8C8C"));
									
									new AlertDialog.Builder(MemberSettingActivity.this)
									.setTitle(getString(R.string.Common_Alert))
									.setView(ll)
									.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {}
									})
									.setNegativeButton(getString(R.string.famy_string_0592), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											FamyCommonUtil.sendAccountInfoMessage(MemberSettingActivity.this, message.title);
										}
									})
									.show();
								} else {
									new AlertDialog.Builder(MemberSettingActivity.this)
									.setTitle(getString(R.string.Common_Alert))
									.setMessage(getString(R.string.famy_string_0586))
									.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {}
									})
									.setNegativeButton(getString(R.string.famy_string_0592), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											FamyCommonUtil.sendAccountInfoMessage(MemberSettingActivity.this, message.title);
											
										}
									})
									.show();
								}
							} else {
								if("WEB_STORE".equals("ONE_STORE")) {
									
									final float scale = context.getResources().getDisplayMetrics().density;
									TextView msgTv01 = new TextView(context);
									TextView msgTv02 = new TextView(context);
									
									LinearLayout ll = new LinearLayout(context);
									ll.setOrientation(LinearLayout.VERTICAL);
									ll.setPadding((int) (10 * scale), (int) (10 * scale), (int) (10 * scale), (int) (10 * scale));
									
									ll.addView(msgTv01);
									ll.addView(msgTv02);
									
									final String tid = jsonObj.getString("tid");
									
									msgTv01.setText(getString(R.string.famy_string_0586));
									msgTv02.setText(getString(R.string.famy_string_0598) + tid);
									msgTv01.setTextSize(20f);
									msgTv02.setTextColor(Color.parseColor("#8C8C8C"));
									
									new AlertDialog.Builder(MemberSettingActivity.this)
									.setTitle(getString(R.string.Common_Alert))
									.setView(ll)
									.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {}
									})
									.show();
								} else {
									new AlertDialog.Builder(MemberSettingActivity.this)
									.setTitle(getString(R.string.Common_Alert))
									.setMessage(getString(R.string.famy_string_0585))
									.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {}
									})
									.show();
								}
							}
						} else {								// 실패
							// sub_reqMsg is checked first, then sub_actMsg. A text starting with
							// "[" is appended to famy_string_0588. A missing sub_reqMsg key
							// throws, so sub_actMsg is never checked in that case.
							if(jsonObj.getString("sub_reqMsg").startsWith("[")) {
								new AlertDialog.Builder(MemberSettingActivity.this)
								.setTitle(getString(R.string.Common_Alert))
								.setMessage(getString(R.string.famy_string_0588) + "\n" + jsonObj.getString("sub_reqMsg"))
								.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {}
								})
								.show();
							} else if(jsonObj.getString("sub_actMsg").startsWith("[")) {
								new AlertDialog.Builder(MemberSettingActivity.this)
								.setTitle(getString(R.string.Common_Alert))
								.setMessage(getString(R.string.famy_string_0588) + "\n" + jsonObj.getString("sub_actMsg"))
								.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {}
								})
								.show();
							} else {
								new AlertDialog.Builder(MemberSettingActivity.this)
								.setTitle(getString(R.string.Common_Alert))
								.setMessage(getString(R.string.famy_string_0587))
								.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {}
								})
								.show();
							}
						}
					} catch (Exception e) {
						new AlertDialog.Builder(MemberSettingActivity.this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(getString(R.string.famy_string_0587))
						.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {}
						})
						.show();
					}
					
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Downloads the update package and opens it for installation. setContext must be called before
	 * execute, because downloadApk uses the context without a null check.
	 */
	class ApkDownloadTask extends AsyncTask<String, Void, Void> {
		private Context context;
		  
		public void setContext(Context _context) {
			context = _context;
		}
		
		@Override
		protected Void doInBackground(String... arg0) {
			return downloadApk(arg0);
		}
		
		/**
		 * Sends a GET to params[0], replaces the package file in the app-specific external
		 * Downloads folder, copies the body into it, and starts the package viewer on the file.
		 * Any exception is logged, and the progress dialog is dismissed either way.
		 */
		protected Void downloadApk(String... params) {
			try {
				URL url = new URL(params[0]);
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setRequestMethod("GET");
				c.setDoOutput(false);
				c.connect();
				
				// The package is kept in the app's own files, not in the shared Download folder.
				File file = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
				file.mkdirs();
				File outputFile = new File(file, AppConfig2.SERVER_SETTINGS.APK_NAME);
				
				if(outputFile.exists()){
					// Removes a package left from an earlier download, so the stream below starts
					// from an empty file.
					outputFile.delete();
				}
				
				FileOutputStream fos = new FileOutputStream(outputFile);
				InputStream is = c.getInputStream();
				byte[] buffer = new byte[1024];
				int len1 = 0;
				
				// read returns -1 at end of stream. Only len1 bytes are written each time, so the
				// last, partly filled buffer adds no extra bytes.
				while ((len1 = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len1);
				}
				
				fos.close();
				is.close();
				
				Uri apkUri = Uri.fromFile(outputFile);
				if(Build.VERSION.SDK_INT >= 24) {		// android 7.0 이상
					apkUri = FileProvider.getUriForFile(context, "com.vellario.android.famy.international.provider", outputFile);
				}
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
				// FLAG_GRANT_READ_URI_PERMISSION lets the receiving installer read the content URI
				// built above.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);			// Application Context에서 실행하므로 필요
				context.startActivity(intent);
			} catch (Exception e) {
				FamyCommonUtil.setLog("Update error! " + e.getMessage());
			}
			
			// Runs after both the success path and the catch, so the wait dialog closes whether or
			// not the download worked.
			progressDialog.dismiss();
			
			return null;
		}
	}
}
