/*
 * Shows a screen for sending a group invitation or an app recommendation through Kakao, LINE,
 * Facebook, a PIN code, the system share sheet, or the Gper and BLE device flows. onCreate reads
 * the ACTION, GROUP_SN and GROUP_NAME extras into static fields, picks a layout by locale, hides
 * the rows that do not apply to the mode, and wires each row's click to a helper that branches on
 * the mode. Invite helpers build a link from an encrypted "channel/groupSn/usn/timestamp" string.
 * Recommend helpers send a JSON of channel, usn and timestamp to ServerApi.getServerHash and share
 * only when the response is OK. The static fields must be set by onCreate before any click, and
 * they are shared by every instance.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.LinkObject;
import com.kakao.message.template.TextTemplate;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.util.helper.log.Logger;

import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class SnsInviteActivity extends Activity {
	/**
	 * Group serial taken from GROUP_SN, or 0 when that extra is absent. In INVITE mode, 0 leads to
	 * finish(). Being static, it is overwritten by each new onCreate.
	 */
	static int groupSn;
	static String groupName;
	/**
	 * Set to the most recently created instance in onCreate.
	 */
	static Activity activity;
	/**
	 * After onCreate this holds "INVITE", "RECOMMEND" or an unrecognised value. Every click
	 * listener compares it against the first two.
	 */
	static String action;
	static RadioGroup radioGroup = null;

    /**
     * Builds the plaintext "kakao/<groupSn>/<usn>/<millis>"; for example, group 12, user 345 and
     * time 1000 give "kakao/12/345/1000". It encrypts that with Crypto.encrypt and appends the
     * result to the invite.php query. The same URL is used in the message body and as the button's
     * web and mobile link.
     */
    private void shareKakaoInvite() {
    	Date instance = new Date();
    	String crypt_key = "tmvkzhtkeoqkr";
        String crypto = "kakao/" + groupSn + "/" + UserSession.getUsn(this) + "/" + instance.getTime();
        String encrypted_data = Crypto.encrypt(crypt_key, crypto);
        String kakao_url = "http://api.app-server.example/invite.php?type=kakao&invite_crypto=" + encrypted_data;
    	
        // The "" + forces a String argument. A null name would appear as the text "null".
        String shareMsg = getString(R.string.ListAdapter_36, "" + UserSession.getName(this), groupName);
        shareMsg = shareMsg + "\n\n" + kakao_url;
        TextTemplate linkObject_content = TextTemplate.newBuilder(shareMsg,
                LinkObject.newBuilder().setWebUrl(kakao_url)
                                       .setMobileWebUrl(kakao_url)
                                        .build()).setButtonTitle(getString(R.string.Common_OK)).build();

        // sendDefault reports its result through the callback. On failure the error is only
        // logged, on success nothing runs, and either way the activity stays open.
        KakaoLinkService.getInstance().sendDefault(this, linkObject_content, new ResponseCallback<KakaoLinkResponse>() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                Logger.e(errorResult.toString());
            }

            @Override
            public void onSuccess(KakaoLinkResponse result) {

            }
        });
    }
    
    /**
     * Builds {"sns":"kakao","usn":...,"timestamp":...} and asks ServerApi.getServerHash for a
     * value. When res.IsOk, res.Message becomes the crypto parameter of recommend.php. When it is
     * not OK, nothing is shared.
     */
    private void shareKakaoRecommend() {
    	String hash_data = "";
    	ServerResponse res = null;
    	Date instance = new Date();
    	JSONObject jdata = new JSONObject();
    	try {
    		jdata.put("sns", "kakao");
    		jdata.put("usn", UserSession.getUsn(this));
    		jdata.put("timestamp", instance.getTime());
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	hash_data = jdata.toString();
    	// The call runs on the calling thread, which is the click handler's thread, before any
    	// sharing starts.
    	res = ServerApi.getServerHash(this, hash_data);
    	if( res.IsOk ) {
    		String kakao_url = "http://api.app-server.example/recommend.php?sns=kakao&crypto=" + res.Message;
        	try {
            	String shareMsg = getString(R.string.MainActivity_77);
	            TextTemplate linkObject_content = TextTemplate.newBuilder(shareMsg,
	                    LinkObject.newBuilder().setWebUrl(kakao_url)
	                                           .setMobileWebUrl(kakao_url)
	                                            .build()).setButtonTitle(getString(R.string.app_name)).build();
	
	            KakaoLinkService.getInstance().sendDefault(this, linkObject_content, new ResponseCallback<KakaoLinkResponse>() {
	                @Override
	                public void onFailure(ErrorResult errorResult) {
	                    Logger.e(errorResult.toString());
	                }
	
	                @Override
	                public void onSuccess(KakaoLinkResponse result) {
	
	                }
	            });
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
    	}
    }
    
    /**
     * Builds no URL here. It hands the message, caption, group serial and group name to
     * FacebookShare with ACTION set to INVITE.
     */
    private void shareFacebookInvite() {
    	Intent facebook_intent = new Intent(this, FacebookShare.class);
    	facebook_intent.putExtra("ACTION", "INVITE");
    	facebook_intent.putExtra("MESSAGE", getString(R.string.ListAdapter_36, UserSession.getName(this), groupName));
    	facebook_intent.putExtra("CAPTION", getString(R.string.ListAdapter_21));
    	facebook_intent.putExtra("GROUP_SN", groupSn);
    	facebook_intent.putExtra("GROUP_NAME", groupName);
    	startActivity(facebook_intent);
    }
    
    /**
     * Uses the same server hash request as the Kakao recommendation, with sns set to "facebook".
     * On success it passes the recommend.php link to FacebookShare as LINK.
     */
    private void shareFacebookRecommend() {
    	String hash_data = "";
    	ServerResponse res = null;
    	Date instance = new Date();
    	JSONObject jdata = new JSONObject();
    	try {
    		jdata.put("sns", "facebook");
    		jdata.put("usn", UserSession.getUsn(this));
    		jdata.put("timestamp", instance.getTime());
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	hash_data = jdata.toString();
    	res = ServerApi.getServerHash(this, hash_data);
    	if( res.IsOk ) {
    		String facebook_url = "http://api.app-server.example/recommend.php?sns=facebook&crypto=" + res.Message;
    		String shareMsg = getString(R.string.MainActivity_77);
    		Intent facebook_intent = new Intent(this, FacebookShare.class);
        	facebook_intent.putExtra("ACTION", "RECOMMEND");
        	facebook_intent.putExtra("MESSAGE", shareMsg);
        	facebook_intent.putExtra("LINK", facebook_url);
        	facebook_intent.putExtra("CAPTION", getString(R.string.SnsInvite_6));
        	// Recommend mode carries no group, so 0 and an empty name fill the same extra keys
        	// that the invite path uses.
        	facebook_intent.putExtra("GROUP_SN", 0);
        	facebook_intent.putExtra("GROUP_NAME", "");
        	startActivity(facebook_intent);
    	}
    }
    
    /**
     * Uses the same encrypted payload scheme as the Kakao invite, with the prefix "line/". Instead
     * of an SDK it opens a line.me msg/text URI with ACTION_VIEW.
     */
    private void shareLineInvite() {
    	Date instance = new Date();
    	String crypt_key = "tmvkzhtkeoqkr";
        String crypto = "line/" + groupSn + "/" + UserSession.getUsn(this) + "/" + instance.getTime();
        String encrypted_data = Crypto.encrypt(crypt_key, crypto);
        String line_url = "http://api.app-server.example/invite.php?type=line&invite_crypto=" + encrypted_data;
        
        // The message starts with "[<app name>]" on its own line, followed by the invite text, a
        // blank line and the URL.
        String shareMsg = "[" + getString(R.string.app_name) + "]\n";
        shareMsg = shareMsg + getString(R.string.ListAdapter_36, UserSession.getName(this), groupName);
        shareMsg = shareMsg + "\n\n" + line_url;
        // The single-argument encode uses the platform default charset and turns spaces into '+'.
        // The encoded text then forms the query of the line.me URI.
        String text = URLEncoder.encode(shareMsg);
        Uri uri = Uri.parse("http://line.me/R/msg/text/?" + text);
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(sendIntent);
    }
    
    /**
     * Follows the recommend flow of the Kakao version, but only opens the LINE URI when res.IsOk.
     * The link is appended after "\n - ".
     */
    private void shareLineRecommend() {
    	String hash_data = "";
    	ServerResponse res = null;
    	Date instance = new Date();
    	JSONObject jdata = new JSONObject();
    	try {
    		jdata.put("sns", "line");
    		jdata.put("usn", UserSession.getUsn(this));
    		jdata.put("timestamp", instance.getTime());
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	hash_data = jdata.toString();
    	res = ServerApi.getServerHash(this, hash_data);
    	if( res.IsOk ) {
    		String line_url = "http://api.app-server.example/recommend.php?sns=line&crypto=" + res.Message;
    		String shareMsg = "[" + getString(R.string.app_name) + "]\n";
            shareMsg = shareMsg + getString(R.string.MainActivity_77);
            shareMsg = shareMsg + "\n - " + line_url;
            String text = URLEncoder.encode(shareMsg);
            Uri uri = Uri.parse("http://line.me/R/msg/text/?" + text);
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(sendIntent);
    	}
    }
    
    /**
     * Opens PinInviteActivity for the current group serial.
     */
    private void openPinInvite() {
    	Intent intent = new Intent(this, PinInviteActivity.class);
    	intent.putExtra("GROUP_SN", groupSn);
    	startActivity(intent);
    }

    @SuppressLint("SimpleDateFormat")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FamyCommonUtil.setStrictMode();
        // requestFeature must come before setContentView, or Android throws at runtime.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Set before anything else, so the static field always refers to the instance now being
        // created.
        activity = this;
        
        Intent intent = getIntent();
        action = intent.getStringExtra("ACTION");
        groupSn = intent.getIntExtra("GROUP_SN", 0);
        groupName = intent.getStringExtra("GROUP_NAME");
        
        // Compares the first two characters of the locale tag, so "es-ES" or "es-MX" selects the
        // global layout. A tag shorter than two characters would make substring throw.
        if( FamyCommonUtil.getLocaleTag().substring(0, 2).equals("es") ) {
        	setContentView(R.layout.sns_invite_global);
        } else {
        	setContentView(R.layout.sns_invite);
        }

        // A missing or empty ACTION means invite mode, so a caller that passes only GROUP_SN gets
        // the invite screen.
        if( action == null || action.equals("") )
        	action = "INVITE";
        
        // Both layouts must define every one of these ids. A missing id yields null, and the
        // setVisibility or setClickable calls below would then throw.
        TextView title = (TextView)findViewById(R.id.text_title);
        LinearLayout kakao_layout = (LinearLayout)findViewById(R.id.layout_kakao);
        LinearLayout line_layout = (LinearLayout)findViewById(R.id.layout_line);
        LinearLayout facebook_layout = (LinearLayout)findViewById(R.id.layout_facebook);
        LinearLayout etc_layout = (LinearLayout)findViewById(R.id.layout_pincode);
        LinearLayout share_layout = (LinearLayout)findViewById(R.id.layout_share);
        LinearLayout qrcode_layout = (LinearLayout)findViewById(R.id.layout_gper);
        LinearLayout link_layout = (LinearLayout)findViewById(R.id.layout_link);
        
        // INVITE hides only the Facebook row. RECOMMEND hides the pincode, Gper and link rows,
        // whose listeners act only in INVITE mode.
        if( action.equals("INVITE") ) {
        	// finish() only schedules the close, so the rest of onCreate, including listener
        	// setup, still runs afterwards.
        	if( groupSn == 0 )
        		finish();
            title.setText(getString(R.string.sns_invite_1));
            facebook_layout.setVisibility(View.GONE);
        } else if( action.equals("RECOMMEND")) {
        	title.setText(getString(R.string.sns_invite_0));
        	etc_layout.setVisibility(View.GONE);
        	qrcode_layout.setVisibility(View.GONE);
        	link_layout.setVisibility(View.GONE);
        } else {
        	finish();
        }

        LinearLayout btn_close = (LinearLayout)findViewById(R.id.btn_close);
        btn_close.setClickable(true);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // Each channel row dispatches on the static action at click time to the matching invite or
        // recommend helper.
        kakao_layout.setClickable(true);
        kakao_layout.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if( action.equals("INVITE") ) {
        			shareKakaoInvite();
        		} else if ( action.equals("RECOMMEND")) {
        			shareKakaoRecommend();
        		}
            }
        });
        
        line_layout.setClickable(true);
        line_layout.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
            	if( action.equals("INVITE") ) {
            		shareLineInvite();
        		} else if ( action.equals("RECOMMEND")) {
        			shareLineRecommend();
        		}
            }
        });
        
        facebook_layout.setClickable(true);
        facebook_layout.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
            	if( action.equals("INVITE") ) {
            		shareFacebookInvite();
        		} else if ( action.equals("RECOMMEND")) {
        			shareFacebookRecommend();
        		}
            }
        });
        
        // The pincode row acts only in INVITE mode, which is the only mode that leaves it visible.
        etc_layout.setClickable(true);
        etc_layout.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
                if( action.equals("INVITE") ) {
                    openPinInvite();
                }
            }
        });

        // The share row works in both modes and hands the group data, or nothing at all for a
        // recommendation, to FamyCommonUtil.
        share_layout.setClickable(true);
        share_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( action.equals("INVITE") ) {
                    FamyCommonUtil.sendShareInviteMessage(SnsInviteActivity.this, groupSn, groupName);
                } else if( action.equals("RECOMMEND")) {
                    FamyCommonUtil.sendShareRecommendMessage(SnsInviteActivity.this);
                }
            }
        });

        qrcode_layout.setClickable(true);
        qrcode_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( action.equals("INVITE") ) {
                    Intent intent = new Intent(SnsInviteActivity.this, GperDeviceInvite.class);
                    intent.putExtra("GROUP_SN", groupSn);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing GperDeviceInvite in the task,
                    // which then receives the intent through onNewIntent, instead of stacking a
                    // new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });

        link_layout.setClickable(true);
        link_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( action.equals("INVITE") ) {
                    // Same flag handling as the Gper row, but targets BleDeviceInvite.
                    Intent intent = new Intent(SnsInviteActivity.this, BleDeviceInvite.class);
                    intent.putExtra("GROUP_SN", groupSn);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Only delegates to super. The static fields keep their last values after this instance is
        // destroyed.
        super.onDestroy(); 
    }
}
