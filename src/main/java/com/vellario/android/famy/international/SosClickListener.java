package com.vellario.android.famy.international;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

/**
 * OK-button handler of the SOS complete popup. It sends the typed completion text of the SOS
 * post to the server on a background task. On success the popup closes and the social list is
 * told to reload, so the post shows as completed; on failure an error toast is shown and the
 * popup stays open.
 */
class SosClickListener implements View.OnClickListener {
	final EditText message;
	final Context context;
	final int socialSn;

	SosClickListener(EditText message, Context context, int socialSn)
	{
		this.message = message;
		this.context = context;
		this.socialSn = socialSn;
	}

	@Override
	public void onClick(View v) {
		// The text is read on the UI thread before the task starts; empty text is still sent.
		final String completeContent = message.getText().toString();

		final ProgressDialog dialog_this = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.Common_Wait));
		// Back closes only the wait dialog. The request goes on, and onPostExecute still runs.
		dialog_this.setCancelable(true);

		AsyncTask<Void, Void, String[]> task = new AsyncTask<Void, Void, String[]>() {
			// doInBackground returns nothing; the answer reaches onPostExecute through this field.
			ServerResponse result = new ServerResponse();

			@Override
			protected String[] doInBackground(Void... params) {
				result = ServerApi.sendSocialComplete(context, socialSn, completeContent);
				return null;
			}

			@Override
			protected void onPostExecute(String[] unused) {
				super.onPostExecute(unused);

				dialog_this.dismiss();

				if (result.IsOk) {
					// PopupDialogs.dialog is shared, so this closes whichever popup is held there
					// now.
					PopupDialogs.dialog.dismiss();

					// 51005 makes SocialActivity reload its list with the current type.
					Intent intentReload = new Intent("com.vellario.android.famy.international.DISPLAY_MESSAGE");
					intentReload.putExtra("MESSAGE_TYPE", 51005);
					context.sendBroadcast(intentReload);
				} else {
					FamyCommonUtil.setToastMessage(context, context.getString(R.string.Common_Error_1));
				}
			}
		};

		// From Honeycomb on, tasks run serially by default, so the thread pool lets this request
		// run beside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
}
