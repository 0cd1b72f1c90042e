/*
 * Sends the add-to-family request off the UI thread, then reacts on the UI thread. requestAdd, run
 * from doInBackground, stores the ServerResponse in the result field and returns null. showResult,
 * run from onPostExecute, dismisses the wait dialog and reads that field rather than its argument.
 * On success with a non-empty ExtMessage it opens the SMS composer for the chosen contact; on
 * failure it toasts the server's Message.
 */
package com.vellario.android.famy.international;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

class FamilyAddTask extends AsyncTask <Void, Void, String[]>{

	final ConfirmClickListener confirmListener;
	final ProgressDialog dialog;	
	/**
	 * Written on the background thread and read only after it finishes, in showResult.
	 */
	ServerResponse result;
	
	FamilyAddTask( ConfirmClickListener confirmListener, ProgressDialog dialog)
	{
		this.confirmListener = confirmListener;
		this.dialog = dialog;
	}
	
	protected void showResult(String result[]) {             
		super.onPostExecute(result); 
		
		if ( dialog != null)
			dialog.dismiss();		
		
		if ( this.result.IsOk == true ) // 성공
		{
			// A non-empty ExtMessage is what triggers the follow-up SMS; an empty one ends
			// quietly.
			if ( !this.result.ExtMessage.equals("") )
			{
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.putExtra("sms_body", confirmListener.addListener.adapter.smsText);
					intent.putExtra("address", FamyCommonUtil.setPhoneNumberFormat( 
							FamyCommonUtil.setPhoneNumber( confirmListener.addListener.adapter.items.get(confirmListener.addListener.position).phone)));
					intent.setType("vnd.android-dir/mms-sms");
					confirmListener.addListener.adapter.context.startActivity( intent);

				} catch ( Exception ex) {
					FamyCommonUtil.setToastMessage(confirmListener.addListener.adapter.context, confirmListener.addListener.adapter.context.getString(R.string.Common_Error_1));			
				}		
			}
		}	
		else
		{
			FamyCommonUtil.setToastMessage(confirmListener.addListener.adapter.context, this.result.Message);			
		}
	}
		
	protected String[] requestAdd( Void... arg0)
	{		
		result = ServerApi.requestFamilyAdd(confirmListener.addListener.adapter.context, "", 
				confirmListener.addListener.adapter.family.usn, confirmListener.addListener.adapter.family.name,
				UserSession.getUsn(confirmListener.addListener.adapter.context), UserSession.getName(confirmListener.addListener.adapter.context),  UserSession.getImgName(confirmListener.addListener.adapter.context));		
		return null;
	}

	@Override
	protected String[] doInBackground(Void... arg0) {
		return requestAdd(arg0);
	}

	@Override
	protected void onPostExecute(String[] result) {
		showResult(result);
	}

	
}
