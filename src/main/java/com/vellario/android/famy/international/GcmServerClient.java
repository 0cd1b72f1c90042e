/*
 * Reports a push registration ID to the app server and withdraws it again, using form-encoded
 * POSTs to main.php under AppConfig2.baseUrl. Each request carries the session key, an api name,
 * the usn and the ID. registerGcm retries up to five times with growing, randomized delays and
 * returns whether any attempt succeeded; unregisterGcm tries once and ignores failure.
 * GCMRegistrar's registered-on-server flag changes only after a POST returns status 200. Both
 * calls block the calling thread, including while sleeping between retries.
 */
package com.vellario.android.famy.international;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public final class GcmServerClient
{
	/**
	 * Shared by all calls; it adds up to one second of jitter to the first retry delay.
	 */
	private static final Random random = new Random();    
	
    /**
     * Sends params as key=value pairs joined by '&', in the HashMap's iteration order. It throws
     * IOException for network errors or any status other than 200, so a normal return means the
     * server answered exactly 200.
     */
    private static void postForm(String endpoint, Map<String, String> params)
            throws IOException 
    {
        URL url;
        try
        {
            url = new URL(endpoint);
        } 
        catch (MalformedURLException e) 
        {
            // A bad endpoint becomes an unchecked exception instead of an IOException, so
            // registerGcm's catch does not retry it.
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        
        // constructs the POST body using the parameters
        while (iterator.hasNext()) 
        {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=').append(
                    param.getValue());
            // Appending '&' only when another entry follows avoids a trailing separator; an empty
            // map gives an empty body.
            if (iterator.hasNext())
            {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        
        try 
        {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Declares the body length up front, so the number of bytes written must match this
            // count exactly.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
           
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();

            // handle the response
            int status = conn.getResponseCode();
            // Any other code, including other 2xx values, counts as failure.
            if (status != 200) 
            {
                throw new IOException("Post failed with error code " + status);
            }
        } 
        finally
        {
            // Runs on success and on failure alike, so the connection is released even when the
            // status check throws.
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }   
    
    /**
     * Register this account/device pair within the server.
     *
     * @return whether the registration succeeded or not.
     */
    static boolean registerGcm(Context context, String regId, int usn)
    {
    	String serverUrl = AppConfig2.baseUrl + "/main.php";
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("session", UserSession.getSessionKey(context));
        params.put("api", "reg_gcm_regid");
        params.put("usn", usn + "");
        params.put("reg_id", regId);
        
        // The first delay falls between 2000 and 2999 ms and doubles after each failed attempt.
        // For example, a start of 2500 gives sleeps of 2500, 5000, 10000 and 20000, about 37.5
        // seconds of waiting across five attempts.
        long backoff = 2000 + random.nextInt(1000);
        
        FamyCommonUtil.setLog("usn : " + usn + ", reg_id : " + regId);
        
        // The server might be down, so the registration is retried a few times.
        for (int i = 1; i <= 5; i++)
        {
            try
            {
                postForm(serverUrl, params);
                // The device is marked registered only after the server has accepted the POST.
                GCMRegistrar.setRegisteredOnServer(context, true);
                return true;
            } 
            catch (IOException e) 
            {
                // There is no sleep after the fifth failure; the loop ends and false is returned.
                if (i == 5) 
                {
                    break;
                }
                try 
                {
                    Thread.sleep(backoff);
                } 
                catch (InterruptedException e1) 
                {
                    // Restores the interrupt flag so callers can still see it, and stops retrying.
                    Thread.currentThread().interrupt();
                    return false;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }
        
        return false;
    }
    
    /**
     * Unregister this account/device pair within the server.
     */
    static void unregisterGcm(Context context, String regId, int usn)
    {
    	String serverUrl = AppConfig2.baseUrl + "/main.php";
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("session", UserSession.getSessionKey(context));
        params.put("api", "unreg_gcm_regid");
        params.put("usn", usn + "");
        params.put("reg_id", regId);
        
        // Only one attempt is made. On failure the registered-on-server flag keeps its previous
        // value.
        try
        {
        	postForm(serverUrl, params);
        	GCMRegistrar.setRegisteredOnServer(context, false);
        }
        catch (IOException e) 
        {   
            return;
        }
    }
}
