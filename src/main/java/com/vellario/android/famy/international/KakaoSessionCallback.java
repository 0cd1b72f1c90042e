/*
 * Handles the result of a Kakao login. When the SDK session opens, it requests the user profile
 * and saves the ID, email, nickname and thumbnail path to the "mypref" preferences. It then stores
 * a join ID as the session token and ends the Kakao session. Next it routes the user by the
 * SIGN_IN preference: either registering through ServerApi and moving on to IntroActivity,
 * SmsCertify or AgreeActivity, or linking this device to the Kakao account and returning to
 * IntroActivity. Every route finishes the current screen, so the context passed in must be an
 * Activity; failures are only logged.
 */
package com.vellario.android.famy.international;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.kakao.auth.ISessionCallback;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;

public class KakaoSessionCallback implements ISessionCallback 
{
	/**
	 * Used for preferences, server calls and starting screens. Every navigation path casts it to
	 * Activity in order to finish it, so any other Context type would throw a ClassCastException.
	 */
	Context context;
	
	public KakaoSessionCallback(Context context)
	{
		this.context = context;
	}
	
    // 로그인에 성공한 상태
    @Override
    public void onSessionOpened() 
    {
        // All routing happens in onSuccess. The other outcomes only log and leave the user on the
        // current screen.
        UserManagement.requestMe(new MeResponseCallback() 
        {
            @Override
            public void onFailure(ErrorResult errorResult) 
            {               
            	FamyCommonUtil.setLog("onFailure : " + errorResult);
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) 
            {
            	FamyCommonUtil.setLog("onSessionClosed : " + errorResult);
            }

            @Override
            public void onNotSignedUp() 
            {
            	FamyCommonUtil.setLog("onNotSignedUp");
            }

            @Override
            public void onSuccess(UserProfile userProfile) 
            {       
            	FamyCommonUtil.setLog("onSuccess : " + userProfile.getId());
            	
            	// For example, a user ID of 12345 gives "kakaotalk-and-12345", which is both the
            	// stored JOIN_ID and the session token.
            	String joinId = "kakaotalk-and-" + userProfile.getId();
            	String email = userProfile.getEmail();
            	String name = userProfile.getNickname();
            	String thumb = userProfile.getThumbnailImagePath();
            	
            	SharedPreferences pref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            	SharedPreferences.Editor editor = pref.edit();
        		
            	editor.putString("JOIN_ID", joinId);
            	editor.putBoolean("LOGIN", true);
        		editor.putString("E_MAIL", email);
        		editor.putString("NICKNAME", name);
        		editor.putString("THUMBNAIL", thumb);
        		// commit writes synchronously before it returns, so the values are stored before
        		// the routing below starts.
        		editor.commit();
        		
        		UserSession.setToken(context, joinId);
        		
        		// Stays 0 if the package lookup fails, and 0 is then sent to joinService.
        		int mAppVersionCode = 0;
        		
        		try 
                {                  
                    Context cxt = context;
                    PackageInfo info = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0);
                    
                    mAppVersionCode = info.versionCode;
                } 
                catch (PackageManager.NameNotFoundException e) 
                {
                    e.printStackTrace();
                }
        		
            	// Ends the Kakao session right after the profile has been copied; the app keeps
            	// its own login flags in preferences. The completion callback is empty, so nothing
            	// below waits for the logout to finish.
            	UserManagement.requestLogout(new LogoutResponseCallback()
    	    	{
    				@Override
    				public void onCompleteLogout() 
    				{

    				}	
    	    	});
            	
        		// A missing SIGN_IN key defaults to true, so a user without that key takes the
        		// join path.
        		if (pref.getBoolean("SIGN_IN", true))	// 로그인 상태
        		{
        			ServerResponse response = ServerApi.joinService(context, joinId, UserSession.getCountryCode(context), mAppVersionCode);
                	
                	// If the join call fails, the code returns to IntroActivity without checking
                	// the ID.
                	if(response.IsOk == false)
                	{
                		Intent intent = new Intent(context, IntroActivity.class);
    					context.startActivity(intent);
    					
    					((Activity)context).finish();
                	}
                	else
                	{
                		// A known ID goes back to IntroActivity. A new ID continues to sign-up:
                		// SMS verification when the country is KR, and the agreement screen
                		// otherwise.
                		boolean bExist = ServerApi.checkJoinedId(context, joinId);
                		if(bExist == true)
                		{
                			Intent intent = new Intent(context, IntroActivity.class);
        					context.startActivity(intent);
        					
        					((Activity)context).finish();
                		}
                		else
                		{
                			Intent intent;
                			
                			// The country here comes from FamyCommonUtil, not from the UserSession
                			// value sent to joinService above.
                			String countryCode = FamyCommonUtil.getCountryCode();
            				if(countryCode.equals("KR") == true)
            					intent = new Intent(context, SmsCertify.class);
            				else
                				intent = new Intent(context, AgreeActivity.class);
                			
                			context.startActivity(intent);
                			((Activity)context).finish();
                		}
                	}
        			
        		} 
        		else	//로그아웃 상태
        		{
        			// Looks up the usn for the stored ID before ID is removed and MEMBER_USN is
        			// reset to -1 below. Reversing these steps would look up an empty ID.
        			String tmpUsn = ServerApi.getUsn(context, pref.getString("ID",  ""));
        			
        			editor = pref.edit();
        			editor.remove("ID");
        			editor.putInt("MEMBER_USN", -1);
        			editor.commit();
        			
        			// Sends the Kakao join ID and email, together with the usn found above, to
        			// update this device's record.
        			ServerApi.updateDevice(context, joinId, email, tmpUsn);
        			
        			Intent intent = new Intent(context, IntroActivity.class);
					context.startActivity(intent);
					
					((Activity)context).finish();
        		}
            }
        });       
    }

    // 로그인에 실패한 상태
    @Override
    public void onSessionOpenFailed(KakaoException e) 
    {
    	FamyCommonUtil.setLog("onSessionOpenFailed : " + e);
    }
}
