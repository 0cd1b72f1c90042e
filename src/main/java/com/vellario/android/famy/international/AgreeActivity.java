/*
 * Runs the terms-agreement screen shown before joining. It uses one of two flows, picked once in
 * onCreate from the session language code: a Korean flow that pages through three agreement
 * panels, and a global flow with one localized agreement page. The Agree button moves the shared
 * agreementStep through the panels and finally opens JoinActivity. The Start button checks the
 * agreement flags and then opens OpenLoginActivity. Three check box images and an all-box toggle
 * the flags, and setButtonColor keeps the all-box in line after every toggle. A RESULT_OK result
 * for request 4002 starts RejoinMemberTask, which calls the server off the main thread and opens
 * MyFamyActivity on success.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressLint("ClickableViewAccessibility")
public class AgreeActivity extends Activity {
	ImageView checkAgreement1;
	ImageView checkAgreement2;
	ImageView checkAgreement3;
	ImageView checkAgreementAll;

	TextView btnCancel;
	TextView btnAgree;

	LinearLayout agreementKorea0;
	LinearLayout agreementKorea1;
	LinearLayout agreementKorea2;
	LinearLayout agreementKorea3;
	LinearLayout agreementGlobal;
	
	/**
	 * Set once in onCreate and true unless the language code starts with "ko". It picks the panel
	 * sequence for the Agree button, the check the Start button requires, and which agreement URLs
	 * are loaded.
	 */
	boolean isGlobal = false;

	/**
	 * Per-agreement flags, flipped by the touch listeners on ACTION_UP. agreementAllChecked is
	 * either recomputed from the other three by setButtonColor or set together with all of them by
	 * the all-box.
	 */
	boolean agreement1Checked = false;
	boolean agreement2Checked = false;
	boolean agreement3Checked = false;
	boolean agreementAllChecked = false;

	/**
	 * Agreement page addresses built in onCreate from AppConfig2.apiUrl. The Korean flow fills
	 * url1 to url3 and the global flow fills urlGlobal; the menu links pass them on to
	 * NoticeViewActivity.
	 */
	String url1 = "";
	String url2 = "";
	String url3 = "";
	String urlGlobal = "";

	int memberId = 0;

	/**
	 * Index of the panel on screen. 0 is the intro panel; the global flow then has step 1, and the
	 * Korean flow has steps 1 to 3. The Agree button reads it to pick the next panel, and pressing
	 * past the last panel opens JoinActivity.
	 */
	int agreementStep = 0;
	
	/**
	 * Shown in onActivityResult before RejoinMemberTask starts, and dismissed in the task's
	 * onPostExecute.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only request code 4002 with RESULT_OK starts the rejoin; other requests and cancelled
		// results are ignored.
		if (requestCode == 4002) {
			if (resultCode == RESULT_OK) {
				progressDialog = ProgressDialog.show(AgreeActivity.this, getString(R.string.Common_Alert), getString(R.string.famy_string_0004));
				// The dialog is cancelable, so the user can close it while the task keeps running;
				// onPostExecute dismisses it in any case.
				progressDialog.setCancelable(true);

				new RejoinMemberTask().execute();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FamyCommonUtil.setStrictMode();

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.agree);
		// Only the first two characters decide the flow: "ko-KR" gives the Korean flow, while
		// "en-US" or a code shorter than two characters gives the global one.
		if (UserSession.getLanguageCode(AgreeActivity.this).length() >= 2) {
			if (UserSession.getLanguageCode(AgreeActivity.this).substring(0, 2).equals("ko")) {
				isGlobal = false;
			} else
				isGlobal = true;
		} else {
			isGlobal = true;
		}
		WebView webAgreement1 = (WebView) findViewById(R.id.web_agreement_1);
		WebView webAgreement2 = (WebView) findViewById(R.id.web_agreement_2);
		WebView webAgreement3 = (WebView) findViewById(R.id.web_agreement_3);
		WebView webAgreementGlobal = (WebView) findViewById(R.id.web_agreement_global);

		agreementKorea0 = (LinearLayout) findViewById(R.id.agreement_korea_0);
		agreementKorea1 = (LinearLayout) findViewById(R.id.agreement_korea_1);
		agreementKorea2 = (LinearLayout) findViewById(R.id.agreement_korea_2);
		agreementKorea3 = (LinearLayout) findViewById(R.id.agreement_korea_3);
		agreementGlobal = (LinearLayout) findViewById(R.id.agreement_global);

		btnCancel = (TextView) findViewById(R.id.btn_cancel);
		btnAgree = (TextView) findViewById(R.id.btn_agree);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		btnAgree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each press moves one panel on. In the global flow, step 0 hides the intro and
				// shows the localized page, and step 1 opens JoinActivity. In the Korean flow,
				// steps 0, 1 and 2 show agreement panels 1, 2 and 3 in turn, and step 3 opens
				// JoinActivity.
				if (isGlobal) {
					switch (agreementStep) {
						case 0:
							agreementKorea0.setVisibility(View.GONE);
							agreementGlobal.setVisibility(View.VISIBLE);
							agreementStep = 1;
							break;
						case 1:
							Intent intent = new Intent(AgreeActivity.this, JoinActivity.class);
							// CLEAR_TOP with SINGLE_TOP reuses a JoinActivity already in the task
							// and clears the activities above it, instead of stacking a second
							// copy; finish then drops this screen from the back stack.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
							overridePendingTransition(R.anim.fade, R.anim.hold);
							finish();
							break;
					}
				} else {
					switch (agreementStep) {
						case 0:
							agreementKorea0.setVisibility(View.GONE);
							agreementKorea1.setVisibility(View.VISIBLE);
							agreementKorea2.setVisibility(View.GONE);
							agreementKorea3.setVisibility(View.GONE);
							agreementStep = 1;
							break;
						case 1:
							agreementKorea0.setVisibility(View.GONE);
							agreementKorea1.setVisibility(View.GONE);
							agreementKorea2.setVisibility(View.VISIBLE);
							agreementKorea3.setVisibility(View.GONE);
							agreementStep = 2;
							break;
						case 2:
							agreementKorea0.setVisibility(View.GONE);
							agreementKorea1.setVisibility(View.GONE);
							agreementKorea2.setVisibility(View.GONE);
							agreementKorea3.setVisibility(View.VISIBLE);
							agreementStep = 3;
							break;
						case 3:
							Intent intent = new Intent(AgreeActivity.this, JoinActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
							overridePendingTransition(R.anim.fade, R.anim.hold);
							finish();
							break;
					}
				}
			}
		});

		// Both flows start on the intro panel with every other panel hidden; they differ only in
		// which pages are loaded into the web views.
		if (isGlobal) {
			agreementKorea0.setVisibility(View.VISIBLE);
			agreementKorea1.setVisibility(View.GONE);
			agreementKorea2.setVisibility(View.GONE);
			agreementKorea3.setVisibility(View.GONE);
			agreementGlobal.setVisibility(View.GONE);
			
			// zh-CN and es-AR keep the full tag in the file name. Any other non-empty code uses
			// its first two letters, so "fr-FR" loads "/agreement_fr.html"; an empty code falls
			// back to "/agreement_en.html".
			if(UserSession.getLanguageCode(AgreeActivity.this).equals("zh-CN") )
			{
				urlGlobal = AppConfig2.apiUrl + "/agreement_zh-CN.html";
			} else if(UserSession.getLanguageCode(AgreeActivity.this).equals("es-AR") ) {
				urlGlobal = AppConfig2.apiUrl + "/agreement_es-AR.html";
			} else if (UserSession.getLanguageCode(AgreeActivity.this).length() > 0)
				urlGlobal = AppConfig2.apiUrl + "/agreement_" + UserSession.getLanguageCode(AgreeActivity.this).substring(0, 2) + ".html";
			else
				urlGlobal = AppConfig2.apiUrl + "/agreement_en.html";
			webAgreementGlobal.loadUrl(urlGlobal);
		} else {
			agreementKorea0.setVisibility(View.VISIBLE);
			agreementKorea1.setVisibility(View.GONE);
			agreementKorea2.setVisibility(View.GONE);
			agreementKorea3.setVisibility(View.GONE);
			agreementGlobal.setVisibility(View.GONE);
			
			// All three pages load at once, so each panel's web view already has its page when the
			// Agree button reveals it.
			url1 = AppConfig2.apiUrl + "/agreement1.html";
			url2 = AppConfig2.apiUrl + "/agreement2.html";
			url3 = AppConfig2.apiUrl + "/agreement3.html";
			
			webAgreement1.loadUrl(url1);
			webAgreement2.loadUrl(url2);
			webAgreement3.loadUrl(url3);
		}
		
		checkAgreement1 = (ImageView) findViewById(R.id.check_agreement_1);
		checkAgreement2 = (ImageView) findViewById(R.id.check_agreement_2);
		checkAgreement3 = (ImageView) findViewById(R.id.check_agreement_3);
		checkAgreementAll = (ImageView) findViewById(R.id.check_agreement_all);

		// ####################################################### 약관동의
		checkAgreement1.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent e) {
				// Pressing darkens the image with a translucent black filter, and releasing clears
				// it. The flag toggles only on release, and returning true consumes the whole
				// gesture.
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) view).setColorFilter(Color.parseColor("#30000000"));
				} else if (e.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) view).setColorFilter(Color.parseColor("#00000000"));

					if (agreement1Checked) {
						checkAgreement1.setImageResource(R.drawable.btn_check_off);
						agreement1Checked = false;
					} else {
						checkAgreement1.setImageResource(R.drawable.btn_check_on);
						agreement1Checked = true;
					}
					// The all-box is recomputed after every single toggle, so unchecking one
					// agreement also unchecks the all-box.
					setButtonColor();
				}
				return true;
			}
		});

		checkAgreement2.setOnTouchListener(new View.OnTouchListener() {
			// Same press, release and toggle handling as the first check box, applied to the
			// second flag.
			public boolean onTouch(View view, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) view).setColorFilter(Color.parseColor("#30000000"));
				} else if (e.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) view).setColorFilter(Color.parseColor("#00000000"));

					if (agreement2Checked) {
						checkAgreement2.setImageResource(R.drawable.btn_check_off);
						agreement2Checked = false;
					} else {
						checkAgreement2.setImageResource(R.drawable.btn_check_on);
						agreement2Checked = true;
					}
					setButtonColor();
				}
				return true;
			}
		});
		checkAgreement3.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) view).setColorFilter(Color.parseColor("#30000000"));
				} else if (e.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) view).setColorFilter(Color.parseColor("#00000000"));

					if (agreement3Checked) {
						checkAgreement3.setImageResource(R.drawable.btn_check_off);
						agreement3Checked = false;
					} else {
						checkAgreement3.setImageResource(R.drawable.btn_check_on);
						agreement3Checked = true;
					}
					setButtonColor();
				}
				return true;
			}
		});

		// 모두동의
		checkAgreementAll.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) view).setColorFilter(Color.parseColor("#30000000"));
				} else if (e.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) view).setColorFilter(Color.parseColor("#00000000"));

					// Sets all four flags and images to the opposite of the all-box's current
					// state. setButtonColor then finds the three single flags equal and leaves the
					// all-box as set.
					if (agreementAllChecked) {
						checkAgreementAll.setImageResource(R.drawable.btn_check_off);
						checkAgreement1.setImageResource(R.drawable.btn_check_off);
						checkAgreement2.setImageResource(R.drawable.btn_check_off);
						checkAgreement3.setImageResource(R.drawable.btn_check_off);

						agreementAllChecked = false;
						agreement1Checked = false;
						agreement2Checked = false;
						agreement3Checked = false;
					} else {
						checkAgreementAll.setImageResource(R.drawable.btn_check_on);
						checkAgreement1.setImageResource(R.drawable.btn_check_on);
						checkAgreement2.setImageResource(R.drawable.btn_check_on);
						checkAgreement3.setImageResource(R.drawable.btn_check_on);

						agreementAllChecked = true;
						agreement1Checked = true;
						agreement2Checked = true;
						agreement3Checked = true;
					}
					setButtonColor();
				}
				return true;
			}
		});

		// 시작하기
		TextView btnStart = (TextView) findViewById(R.id.btn_start);

		btnStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The checks run in order and stop at the first one that fails. In the Korean
				// flow, each unchecked agreement from 1 to 3 gets its own alert. In the global
				// flow only agreementAllChecked counts, and it is true only when all three flags
				// are. Passing every check opens OpenLoginActivity and finishes this screen.
				if (!isGlobal && agreement1Checked == false) {
					AlertDialog.Builder dialog_list = new AlertDialog.Builder(AgreeActivity.this);

					dialog_list.setTitle(getString(R.string.Common_Alert));
					dialog_list.setMessage(getString(R.string.AgreeActivity_1));
					// OK only closes the alert; the screen stays open so the user can tick the
					// box.
					dialog_list.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					dialog_list.show();
				} else if (!isGlobal && agreement2Checked == false) {
					AlertDialog.Builder dialog_list = new AlertDialog.Builder(AgreeActivity.this);

					dialog_list.setTitle(getString(R.string.Common_Alert));
					dialog_list.setMessage(getString(R.string.AgreeActivity_2));
					dialog_list.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					dialog_list.show();
				} else if (!isGlobal && agreement3Checked == false) {
					AlertDialog.Builder dialog_list = new AlertDialog.Builder(AgreeActivity.this);

					dialog_list.setTitle(getString(R.string.Common_Alert));
					dialog_list.setMessage(getString(R.string.AgreeActivity_3));
					dialog_list.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					dialog_list.show();
				}
				else if (isGlobal && agreementAllChecked == false) {
					AlertDialog.Builder dialog_list = new AlertDialog.Builder(AgreeActivity.this);

					dialog_list.setTitle(getString(R.string.Common_Alert));
					dialog_list.setMessage(getString(R.string.AgreeActivity_3));
					dialog_list.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					dialog_list.show();
				}
				else {
					// 동의버튼 클릭시 처리해야 할 일
					Intent intent = new Intent(AgreeActivity.this, OpenLoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.fade, R.anim.hold);
					finish();
				}
			}
		});

		// Each menu link opens its agreement page in NoticeViewActivity with a title string and
		// the URL set in onCreate, without finishing this screen.
		TextView menuAgreementKorea1 = (TextView) findViewById(R.id.menu_agreement_korea_1);
		menuAgreementKorea1.setClickable(true);
		menuAgreementKorea1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AgreeActivity.this, NoticeViewActivity.class);
				intent.putExtra("TITLE", getString(R.string.famy_string_0188));
				intent.putExtra("URL", url1);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		TextView menuAgreementKorea2 = (TextView) findViewById(R.id.menu_agreement_korea_2);
		menuAgreementKorea2.setClickable(true);
		menuAgreementKorea2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AgreeActivity.this, NoticeViewActivity.class);
				intent.putExtra("TITLE", getString(R.string.famy_string_0189));
				intent.putExtra("URL", url2);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		TextView menuAgreementKorea3 = (TextView) findViewById(R.id.menu_agreement_korea_3);
		menuAgreementKorea3.setClickable(true);
		menuAgreementKorea3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AgreeActivity.this, NoticeViewActivity.class);
				intent.putExtra("TITLE", getString(R.string.famy_string_0190));
				intent.putExtra("URL", url3);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		TextView menuAgreementGlobal = (TextView) findViewById(R.id.menu_agreement_global);
		menuAgreementGlobal.setClickable(true);
		menuAgreementGlobal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AgreeActivity.this, NoticeViewActivity.class);
				intent.putExtra("TITLE", getString(R.string.famy_string_0187));
				intent.putExtra("URL", urlGlobal);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 버튼 색상 변경하기
	public void setButtonColor() {
		// Derives the all-box from the three single flags: it is on only when all three are true.
		// Example: with everything checked, unchecking agreement 2 makes this set
		// agreementAllChecked to false and show the off image.
		if (agreement1Checked && agreement2Checked && agreement3Checked) {
			checkAgreementAll.setImageResource(R.drawable.btn_check_on);
			agreementAllChecked = true;
		} else {
			checkAgreementAll.setImageResource(R.drawable.btn_check_off);
			agreementAllChecked = false;
		}
	}

	/**
	 * Rejoin request that runs on a background thread. The server response is kept in the result
	 * field so that onPostExecute, which runs on the main thread after doInBackground, can read
	 * it.
	 */
	private class RejoinMemberTask extends AsyncTask<Void, Void, String[]> {
		ServerResponse result;
		
		@Override
		protected String[] doInBackground(Void... params) {
			// Sends memberId and the session token. On success the session is refreshed here, off
			// the main thread, before the next screen opens.
			result = ServerApi.setRejoinMember(AgreeActivity.this, memberId, UserSession.getToken(AgreeActivity.this));
			if(result.IsOk) {
				UserSession.RefreshSession(AgreeActivity.this, "LOGIN");
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result_ids) {
			// The dialog may be null or already cancelled by the user. It is dismissed first so
			// that it closes on both outcomes.
			if (progressDialog != null)
				progressDialog.dismiss();
			// On success, opens MyFamyActivity and shows a confirmation toast before finishing. On
			// failure, shows an error toast and keeps this screen.
			if (result.IsOk) {
				Intent intent = new Intent(AgreeActivity.this, MyFamyActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);

				FamyCommonUtil.setToastMessage(AgreeActivity.this, getString(R.string.famy_string_0012));
				finish();
			} else {
				FamyCommonUtil.setToastMessage(AgreeActivity.this, getString(R.string.Common_Error_1));
			}
			super.onPostExecute(result_ids);
		}
	}

}
