/*
 * Wraps two family-group server calls in dialogs, running each call on a background AsyncTask and
 * dismissing a progress dialog when it finishes. acceptFamilyInvite sends the response at once and
 * turns known server error codes into an alert. confirmFamilyOut first asks for confirmation and
 * sends the leave request only when the positive button is pressed. Dialogs and tasks are created
 * directly, so callers need to be on the main thread with a Context that can show dialogs.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

@SuppressLint({ "Recycle", "SimpleDateFormat", "NewApi" })
public final class DialogHelper {
	
	// The user's own usn and name come from UserSession; accept is passed to the server unchanged.
	static void acceptFamilyInvite(final Context context, final int groupSn, final long targetUsn, final int accept) {
		final ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert),
				context.getString(R.string.Common_Wait));
		progressDialog.setCancelable(true);
		
		class FamilyAcceptTask extends AsyncTask<Void, Void, String[]> {
			
			/**
			 * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that
			 * order.
			 */
			ServerResponse result;
			
			@Override
			protected String[] doInBackground(Void... arg0) {
				result = ServerApi.responseFamilyAccept(context,
						groupSn, UserSession.getUsn(context),
						UserSession.getName(context), targetUsn, accept);
				// The outcome travels in the result field, not the return value.
				return null;
			}
			
			@Override
			protected void onPostExecute(String[] v) {
				super.onPostExecute(v);
				if(progressDialog != null) progressDialog.dismiss();
				
				if( !result.IsOk ){
					// An unrecognized Message leaves this empty, so the alert shows only a title
					// and OK button.
					String errorMsg = "";
					if (result.Message.equals("NO_GROUP_DATA")) {
						errorMsg = context.getString(R.string.famy_string_0076);
					} else if (result.Message.equals("EXPIRE_INVITE")) {
						errorMsg = context.getString(R.string.famy_string_0077);
					} else if (result.Message.equals("EXCEED_MAX_GROUP_COUNT")) {
						errorMsg = context.getString(R.string.famy_string_0078);
					} else if (result.Message.equals("EXCEED_MAX_MEMBER_COUNT")) {
						errorMsg = context.getString(R.string.famy_string_0079);
					} else if (result.Message.equals("ALREADY_GROUP_MEMBER")) {
						errorMsg = context.getString(R.string.famy_string_0080);
					}
					
					AlertDialog.Builder ad = new AlertDialog.Builder(context);
					ad.setTitle(context.getString(R.string.Common_Alert));
					ad.setMessage(errorMsg);
					ad.setPositiveButton(context.getString(R.string.Common_OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {}
					});
					ad.show();
				}
			}
			
		}		
		
		FamilyAcceptTask myTask = new FamilyAcceptTask();
		// From API 11, plain execute() runs tasks one at a time on a single thread; the thread
		// pool lets this request run alongside other tasks.
		if(Build.VERSION.SDK_INT >= 11)
			myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
		else
			myTask.execute(new Void[] {});
	}
	
	static void confirmFamilyOut(final Context context, final GroupInfo group) {
		String message, okay;
		// A validDate of "R" selects one message and button label; any other value selects the
		// other pair.
		if (group.validDate.equals("R")) {
			message = context.getString(R.string.ListAdapter_24, group.name);
			okay = context.getString(R.string.ListAdapter_10);
			
		} else {
			message = context.getString(R.string.ListAdapter_26, group.name);
			okay = context.getString(R.string.ListAdapter_18);
		}
		
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(context.getString(R.string.Common_Alert));
		ad.setMessage(message);
		ad.setPositiveButton(okay,
				new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
						// Created only after the user confirms, inside the click handler.
						final ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert),
								context.getString(R.string.Common_Wait));
						progressDialog.setCancelable(true);
						
						class FamilyOutTask extends AsyncTask<Void, Void, String[]> {
							
							@Override
							protected String[] doInBackground(Void... arg0) {
								// The server response is ignored; validDate is forwarded as is and
								// the last argument is always empty.
								ServerApi.requestFamilyOut(context,
										group.usn, group.name,
										UserSession.getUsn(context),
										UserSession.getName(context),
										group.validDate, "");
								return null;
							}
							
							@Override
							protected void onPostExecute(String[] v) {
								super.onPostExecute(v);
								// Dismissed whatever the outcome; no error is shown for this
								// request.
								if(progressDialog != null) progressDialog.dismiss();
							}
						}
						
						FamilyOutTask myTask = new FamilyOutTask();
						if(Build.VERSION.SDK_INT >= 11)
							myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
						else
							myTask.execute(new Void[] {});
						
					}
				});
		ad.setNegativeButton(context.getString(R.string.Common_Cancel),
				new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {}
				});
		ad.show();
	}

}
