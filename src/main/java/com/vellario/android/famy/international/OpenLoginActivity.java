/*
 * Login screen for Kakao, Facebook and Google sign-in. Wrapper LinearLayouts forward their clicks:
 * the Kakao and Facebook ones click the SDK buttons, and the Google one starts the sign-in intent
 * with request 9002. onActivityResult passes results to the Kakao session first, then to the
 * Facebook callback manager, then to the Google handler. The Google and Facebook success paths
 * both store the identity in the "mypref" preferences and set the UserSession token. They then
 * sign out of the provider and route on mSignIn: a join flow to IntroActivity, SmsCertify or
 * AgreeActivity, or a device update for an existing ID. Kakao results go through
 * KakaoSessionCallback.
 */
package com.vellario.android.famy.international;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.kakao.auth.Session;
import com.kakao.usermgmt.LoginButton;

import java.util.Arrays;

import org.json.JSONObject;

public class OpenLoginActivity extends Activity {

	/**
	 * Loaded from the SIGN_IN preference in onCreate, with default true. true runs the join flow;
	 * false runs the updateDevice flow for the saved "ID".
	 */
	public static boolean mSignIn = true;

	private TextView guideText;	

	/**
	 * Static, and bound again in each onCreate; kakaoButton clicks are forwarded to it.
	 */
	private static LoginButton kakaoLoginButton;
	private GoogleSignInClient googleSignInClient;
	
	CallbackManager facebookCallbackManager;
	com.facebook.login.widget.LoginButton facebookLoginButton;
	SignInButton googleLoginButton;

	LinearLayout kakaoButton;
	LinearLayout facebookButton;
	LinearLayout googleButton;
	
	/**
	 * Assigned in onCreate; both login handlers read and write it, so they depend on onCreate
	 * having run.
	 */
	static SharedPreferences preferences;
	
	KakaoSessionCallback kakaoCallback;

	/**
	 * A failed result does nothing. Any exception inside is logged and shown as the Common_Error_1
	 * toast, and this screen stays open.
	 */
	private void handleGoogleSignInResult(GoogleSignInResult result) {

		try {
			if (result.isSuccess()) {
				GoogleSignInAccount acct = result.getSignInAccount();
				
				// The provider prefix plus the account id forms the token. Facebook uses
				// "facebook-and-". It is saved as JOIN_ID, set as the session token and sent to
				// the server.
				String mToken = "google-and-" + acct.getId();
				String mEmail = acct.getEmail();
				String mNickname = acct.getDisplayName();
				// Accounts without a profile photo have no photo URL
				String mProfilePhotoPath = acct.getPhotoUrl() != null ? acct.getPhotoUrl().toString() : "";

				// commit writes synchronously, so these values are stored before the server calls
				// and navigation below.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("JOIN_ID", mToken);
				editor.putBoolean("LOGIN", true);
				editor.putString("E_MAIL", mEmail);
				editor.putString("NICKNAME", mNickname);
				editor.putString("THUMBNAIL", mProfilePhotoPath);
				editor.commit();

				UserSession.setToken(this, mToken);

				// The versionCode is sent to joinService; it stays 0 if the package lookup fails.
				int version = 0;
				
				try {
					PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					version = pinfo.versionCode;
				
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
		
				// A client built with the same options signs out of Google once the id, email,
				// name and photo are captured; later steps use only the stored token.
				GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, 
						                                 new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
								                         .requestIdToken(getString(R.string.server_client_id))
						                                 .requestEmail()
		                                                 .build());
		         
				mGoogleSignInClient.signOut();

				
				// Join routing. If joinService is not OK, go to IntroActivity. If checkJoinedId is
				// true, also go to IntroActivity. Otherwise a "KR" country opens SmsCertify and
				// any other opens AgreeActivity. Every branch finishes this activity.
				if (mSignIn) {
					if (ServerApi.joinService(this, mToken, UserSession.getCountryCode(this), version).IsOk == false) {
						Intent intent = new Intent(this, IntroActivity.class);
						startActivity(intent);
						
						this.finish();
						
					} else {
						
						boolean linked = ServerApi.checkJoinedId(this, mToken);

						if (linked == true) {
							Intent intent = new Intent(this, IntroActivity.class);
							startActivity(intent);
							
							this.finish();
							
						} else {
							Intent intent;

							if(FamyCommonUtil.getCountryCode().equals("KR"))
								intent = new Intent(this, SmsCertify.class);
							else
								intent = new Intent(this, AgreeActivity.class);
 
							startActivity(intent);
							
							this.finish();							
						}
					}
					
				} else {
					
	   				// Non-join path: resolve the usn for the saved ID, remove ID and set
	   				// MEMBER_USN to -1. Then register the new token and email with updateDevice
	   				// before returning to IntroActivity.
	   				String mId = preferences.getString("ID", "");

					String usn = ServerApi.getUsn(this, mId);
					
					SharedPreferences.Editor editor2 = preferences.edit();
					editor2.remove("ID");
					editor2.putInt("MEMBER_USN", -1);
					editor2.commit();
					
					ServerApi.updateDevice(this, mToken, mEmail, usn);
					
					Intent intent = new Intent(this, IntroActivity.class);
					startActivity(intent);
					
					this.finish();	
				}
				
			}
			
		} catch(Exception e) {
			FamyCommonUtil.setLog("handleGoogleSignInResult : " + e);
			FamyCommonUtil.setToastMessage(this, getString(R.string.Common_Error_1));
			
		}
	}
		
	private void checkServerClientId() {
		String serverClientId = getString(R.string.server_client_id);
		String suffix = ".apps.googleusercontent.com";
		
		if (!serverClientId.trim().endsWith(suffix)) {
			String message = "Invalid server client ID in strings.xml, must end with "
					+ suffix;
		}
	}	
	
	/**
	 * Order matters: if the Kakao session consumes the result, nothing else runs. Otherwise
	 * Facebook always sees it, and request 9002 then goes to the Google handler.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
	
		if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data))
			return;
		
		facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
		
		// Google Login callback
		if (requestCode == 9002) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
		
			handleGoogleSignInResult(result);
		}
	}	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		FamyCommonUtil.setStrictMode();
		
		setContentView(R.layout.activity_open_login);

		getIntent();

		preferences = getSharedPreferences("mypref", MODE_PRIVATE);

		guideText = (TextView)findViewById(R.id.guide);

		// SIGN_IN picks the guide text and which guide layouts show. In non-join mode guide_2
		// appears only for country "KR".
		mSignIn = preferences.getBoolean("SIGN_IN", true);
		
		if(mSignIn) {
			guideText.setText(getString(R.string.famy_string_0507));
			((LinearLayout)findViewById(R.id.guide_1)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.guide_2)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.guide_3)).setVisibility(View.GONE);
		} else {
			guideText.setText(getString(R.string.famy_string_0508));
			((LinearLayout)findViewById(R.id.guide_1)).setVisibility(View.VISIBLE);

			if(FamyCommonUtil.getCountryCode().equals("KR"))
				((LinearLayout)findViewById(R.id.guide_2)).setVisibility(View.VISIBLE);
			else
				((LinearLayout)findViewById(R.id.guide_2)).setVisibility(View.GONE);
			
			((LinearLayout)findViewById(R.id.guide_3)).setVisibility(View.VISIBLE);
		}
		
		kakaoLoginButton =  (LoginButton)findViewById(R.id.kakao_login_button);

		kakaoCallback = new KakaoSessionCallback(this);
		
		// Added here and removed in onDestroy. checkAndImplicitOpen lets the Kakao SDK try to open
		// an existing session at once, reporting through kakaoCallback.
		Session.getCurrentSession().addCallback(kakaoCallback);
		Session.getCurrentSession().checkAndImplicitOpen();

		checkServerClientId();

		// Google Login Button
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(getString(R.string.server_client_id)).requestEmail().build();

		// Requests an ID token for server_client_id plus the email; the same scopes are given to
		// the Google button.
		googleSignInClient = GoogleSignIn.getClient(this, gso);

		googleLoginButton = (SignInButton)findViewById(R.id.google_login_button);
        
        googleLoginButton.setScopes(gso.getScopeArray());
        
        googleLoginButton.setOnClickListener(new View.OnClickListener() {
      
			@Override
			public void onClick(View v) {
                Intent signInIntent = googleSignInClient.getSignInIntent();
                // 9002 must match the request code checked in onActivityResult.
                startActivityForResult(signInIntent, 9002); 				
			}
		});

        // Facebook Login Button
        
        facebookCallbackManager = CallbackManager.Factory.create();

        facebookLoginButton = (com.facebook.login.widget.LoginButton)findViewById(R.id.facebook_login_button);
   
        // Asks for public_profile and email only.
        facebookLoginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        
        facebookLoginButton.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            
            @Override
            public void onSuccess(LoginResult loginResult) {

                // On Facebook success, a Graph "me" request runs asynchronously; all follow-up
                // work happens in onCompleted.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
    
                @Override
			    public void onCompleted(JSONObject object, GraphResponse response) {

					FamyCommonUtil.setLog("onCompleted");

					// On a Graph error nothing further happens apart from the log, and the screen
					// stays.
					if(response.getError() == null) {
						String mToken = "facebook-and-" + object.optString("id");
						String mEmail = object.optString("email");
						String mNickname = object.optString("name");
						// The photo path is built from the user id rather than taken from the
						// response.
						String mProfilePhotoPath = "https://graph.facebook.com/" + object.optString("id") + "/picture?type=large";
					
						// optString returns "" when email is absent, so the token is stored as the
						// email instead.
						if(mEmail.equals(""))
							mEmail = mToken;

						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("JOIN_ID", mToken);
						editor.putBoolean("LOGIN", true);
						editor.putString("E_MAIL", mEmail);
						editor.putString("NICKNAME", mNickname);
						editor.putString("THUMBNAIL", mProfilePhotoPath);
						editor.commit();

						UserSession.setToken(OpenLoginActivity.this, mToken);

						int version = 0;

						try {
							PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
							version = pinfo.versionCode;

						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}

						// Logs out locally. The DELETE on /me/permissions with the current access
						// token revokes the granted permissions, and its callback logs out again.
						LoginManager.getInstance().logOut();

						FacebookSdk.sdkInitialize(getApplicationContext());

						GraphRequest viewRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null,
								                                HttpMethod.DELETE, new GraphRequest.Callback() {     
                                                                @Override
                                                                public void onCompleted(GraphResponse response){
                                                                    LoginManager.getInstance().logOut();
                                                                 }
                                                           });
						viewRequest.executeAsync();

						// Same routing as the Google handler: join and check, then IntroActivity,
						// SmsCertify or AgreeActivity, or the updateDevice path when mSignIn is
						// false.
						if (mSignIn) {
							if (ServerApi.joinService(OpenLoginActivity.this, mToken, UserSession.getCountryCode(OpenLoginActivity.this), version).IsOk == false) {
								Intent intent = new Intent(OpenLoginActivity.this, IntroActivity.class);
								startActivity(intent);

								OpenLoginActivity.this.finish();

							} else {
								boolean linked = ServerApi.checkJoinedId(OpenLoginActivity.this, mToken);

								if (linked == true) {

									Intent intent = new Intent(OpenLoginActivity.this, IntroActivity.class);
									startActivity(intent);

									OpenLoginActivity.this.finish();

								} else {

									Intent intent;

									if (FamyCommonUtil.getCountryCode().equals("KR"))
										intent = new Intent(OpenLoginActivity.this, SmsCertify.class);

									else
										intent = new Intent(OpenLoginActivity.this, AgreeActivity.class);

									startActivity(intent);

									OpenLoginActivity.this.finish();
								}
							}

						} else {

							String mId = preferences.getString("ID", "");

							String usn = ServerApi.getUsn(OpenLoginActivity.this, mId);

							SharedPreferences.Editor editor2 = preferences.edit();
							editor2.remove("ID");
							editor2.putInt("MEMBER_USN", -1);
							editor2.commit();

							ServerApi.updateDevice(OpenLoginActivity.this, mToken, mEmail, usn);

							Intent intent = new Intent(OpenLoginActivity.this, IntroActivity.class);
							startActivity(intent);

							OpenLoginActivity.this.finish();
						}
					}
                }});

                Bundle parameters = new Bundle();
                
                // Limits the Graph response to the three fields read in onCompleted.
                parameters.putString("fields", "id, email, name");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
				FamyCommonUtil.setLog("onCancel");

            }

            @Override
            public void onError(FacebookException exception) {
            	FamyCommonUtil.setLog("onError : " + exception);

            }
        });
        
        
		// Each wrapper layout below only forwards to a provider action; the Google one repeats
		// googleLoginButton's click.
		kakaoButton = (LinearLayout)findViewById(R.id.kakao_button);
		kakaoButton.setClickable(true);
		kakaoButton.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v)
			{
				kakaoLoginButton.performClick();
			}
		});

		facebookButton = (LinearLayout)findViewById(R.id.facebook_button);
		facebookButton.setClickable(true);
		facebookButton.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v)
			{
				facebookLoginButton.performClick();
			}
		});		

		googleButton = (LinearLayout)findViewById(R.id.google_button);
		googleButton.setClickable(true);
		googleButton.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v)
			{
                Intent signInIntent = googleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, 9002); 				
			}
		});			
 	
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Pairs with addCallback in onCreate.
		Session.getCurrentSession().removeCallback(kakaoCallback);
	}	
}
