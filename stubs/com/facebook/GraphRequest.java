// Stand-in for the Facebook SDK's com.facebook.GraphRequest (facebook-core): a Graph API request.
// No Facebook server is reached from this machine; the requests the app makes are answered here,
// from this machine's account (see FacebookSdk), on the main thread as the SDK does:
//   GET me             the fields asked for in "fields" (id, email, name; default id,name)
//   DELETE me/permissions  revokes the token's login ({"success":true})
// A missing, revoked or foreign token, or any other request, gets an error response.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;
	private final GraphJSONObjectCallback jsonCallback;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this(accessToken, graphPath, parameters, httpMethod, callback, null);
	}

	private GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback, GraphJSONObjectCallback jsonCallback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? parameters : new Bundle();
		this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
		this.callback = callback;
		this.jsonCallback = jsonCallback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, "me", null, HttpMethod.GET, null, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters != null ? parameters : new Bundle();
	}

	/** Answers the request, then calls back on the main thread. */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject object = null;
				FacebookRequestError error = null;
				try {
					object = answer();
				} catch (FacebookException e) {
					error = new FacebookRequestError(e.getMessage());
				} catch (JSONException e) {
					error = new FacebookRequestError(e.getMessage());
				}
				// This response carries only the error, whereas the SDK's also holds the returned
				// JSON, which here reaches only a GraphJSONObjectCallback.
				GraphResponse response = new GraphResponse(error);
				if (jsonCallback != null)
					jsonCallback.onCompleted(object, response);
				if (callback != null)
					callback.onCompleted(response);
			}
		});
	}

	private JSONObject answer() throws JSONException {
		if (accessToken == null)
			throw new FacebookException("An active access token must be used to query information about the current user.");
		String[] account = FacebookSdk.account();
		if (accessToken.revoked || account == null || !account[0].equals(accessToken.getUserId()))
			throw new FacebookException("Error validating access token.");

		String path = graphPath == null ? "" : graphPath.replaceAll("^/+|/+$", "");
		if (path.equals("me") && httpMethod == HttpMethod.GET) {
			String fields = parameters.getString("fields", "id,name");
			JSONObject object = new JSONObject();
			for (String field : fields.split(",")) {
				field = field.trim();
				if (field.equals("id"))
					object.put("id", account[0]);
				else if (field.equals("email"))
					object.put("email", account[1]);
				else if (field.equals("name"))
					object.put("name", account[2]);
			}
			return object;
		}
		if (path.equals("me/permissions") && httpMethod == HttpMethod.DELETE) {
			accessToken.revoked = true;
			return new JSONObject().put("success", true);
		}
		throw new FacebookException("Unsupported request: " + httpMethod + " " + graphPath);
	}
}
