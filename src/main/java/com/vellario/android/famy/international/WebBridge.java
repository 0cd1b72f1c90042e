/*
 * Page JavaScript in the WebView calls into the app through two @JavascriptInterface execAPI
 * overloads. The one-argument form matches an order string. For the event order, it reports the
 * event to the server and, on success, opens a store page, refreshes the inventory stored in
 * UserSession and shows the server's message three seconds later through DelayedAlertTask, which
 * reads it from lastMessage. For the recommend order, it asks for confirmation and then posts a
 * small JSON record. The two-argument form sends messages through FamyCommonUtil and finishes the
 * hosting activity.
 */
package com.vellario.android.famy.international;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBridge
{
	Context context;
    Activity activity;
    WebView webView;
    
    String startUrl;
    /**
     * Message from the last successful event call, kept here because DelayedAlertTask reads it
     * when it finishes.
     */
    String lastMessage;
    public WebBridge(Activity activity, Context context, WebView webView, String startUrl)
    {
		this.activity = activity;
    	this.context = context;
    	this.webView = webView;
    	this.startUrl = startUrl;
    }

    @JavascriptInterface
    public void execAPI(String order)
    {
    	ServerResponse serverHash;
    	
    	// Order strings other than the two tested here do nothing.
    	if (order.equals("EVENT_20131105_001"))
    	{
    		serverHash = ServerApi.setEventItem(context, order, UserSession.getUsn(context), "");
    	
		    if (serverHash.IsOk)
		    {
    			Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.vellario.android.famy.international&referrer=utm_source%3Dfamy%26utm_medium%3Dupgrade%26utm_campaign%3Dapps");
    			
	    		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    			context.startActivity(intent);
	    		
				// The inventory is fetched and stored first, then the item info derived from that
				// stored inventory, so the second call depends on the first.
				UserSession.setInventoryInfo(context, ServerApi.getMyItemList(context, "HAVE", UserSession.getUsn(context), 0));
				UserSession.setMyItem(context, ServerApi.setMyItemInfo(UserSession.getInventoryInfo(context)));
				    			
    			lastMessage = serverHash.Message;
    			// The AsyncTask waits off the UI thread and then shows lastMessage from
    			// onPostExecute, which runs on the UI thread.
    			new DelayedAlertTask().execute();
		    }
		    else
		    {
		    	// Page script calls come on a thread without a Looper: the alert is shown on the UI thread.
		    	activity.runOnUiThread(new Runnable() { public void run() {
		    	new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.Common_Alert))
				.setMessage(serverHash.Message)
				.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() 
				{
					@Override
		            public void onClick(DialogInterface dialog, int which)
		            {
		            	
		            }
		        })
		        .show();
		    	}});
		    }
    	}
    	else if (order.equals("KAKAOTALK_RECOMMEND"))
    	{
    		activity.runOnUiThread(new Runnable() { public void run() {
    		new AlertDialog.Builder(context)
			.setTitle(context.getString(R.string.Common_Alert))
			.setMessage(context.getString(R.string.JavaScriptInterface_0))
			.setPositiveButton(context.getString(R.string.JavaScriptInterface_1), new DialogInterface.OnClickListener() 
			{
				@Override
	            public void onClick(DialogInterface dialog, int which)
	            {
	               	Date date = new Date();
    	    		// The body is a JSON object with sns, usn and the current time in
    	    		// milliseconds. A JSONException is only printed, and the request is still sent
    	    		// with the keys put so far.
    	    		JSONObject object = new JSONObject();
	
    	    		try 
    	    		{
						object.put("sns", "kakao");
    	    			object.put("usn", UserSession.getUsn(context));
    	    			object.put("timestamp", date.getTime());
    	    		} 
    	    		catch (JSONException e1) 
    	    		{
    	    			e1.printStackTrace();
    	    		}
    	    
    	    		ServerResponse serverHash = ServerApi.getServerHash(context, object.toString());
    	    
    	    		if (serverHash.IsOk)
    	    		{
    	    		
    	    		}
	            }
	        })
	        .setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() 
		    {
				@Override
	            public void onClick(DialogInterface dialog, int which)
	            {
	            	
	            }
	        })
	        .show();
    		}});
    	}
    	
    	
    }
    
    @JavascriptInterface
    public void execAPI(String type, String data)
    {
    	// Sends a PlaceInfo with index 60001 and finishes the activity first; finish does not end
    	// this method, so the logging and the messages below still run.
    	PlaceInfo placeInfo = new PlaceInfo();
		placeInfo.index = 60001;
		FamyCommonUtil.sendMessageInfo(context, placeInfo);
		
		activity.finish();
    
    	FamyCommonUtil.setLog("java script : " +  type + ", "+ data);
		
		// The first literal comparison is true, so this block always runs. It sends a PlaceInfo
		// with default fields, then the same object again carrying index 52002, the type as image
		// and the data as title.
		if ("WEB_STORE".equals("WEB_STORE") || "WEB_STORE".equals("ONE_STORE"))
		{
			PlaceInfo pInfo = new PlaceInfo();
			
			FamyCommonUtil.sendMessageInfo(context, pInfo);
			
			pInfo.index = 52002;
			pInfo.image = type;
			pInfo.title = data;
			FamyCommonUtil.sendMessageInfo(context, pInfo);
		}
			
		if (type.equals("GET_COOKIE"))
		{
			
		}
	}
	
	// Shows the last server message after a short delay
	private class DelayedAlertTask extends AsyncTask<Void, Void, String[]>
	{
		@Override
		protected String[] doInBackground(Void... params)
		{
			try 
			{
				// Three-second wait; an interrupt ends it early and the alert still shows.
				Thread.sleep(3000);
			} 
			catch (InterruptedException e)
			{
				
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String[] result)
		{
			// Shows lastMessage as it is now, so an event call made before the wait ends changes
			// the text.
			new AlertDialog.Builder(context)
			.setTitle(context.getString(R.string.Common_Alert))
			.setMessage(lastMessage)
			.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() 
			{
				@Override
	            public void onClick(DialogInterface dialog, int which)
	            {
	            	
	            }
	        })
	        .show();
	           
	        super.onPostExecute(result);
		}
	}
	
	/**
	 * Clears the WebView's back-forward history; the page currently loaded stays as it is.
	 */
	public void resetAndHome()
	{
        webView.clearHistory();        
    }
}
