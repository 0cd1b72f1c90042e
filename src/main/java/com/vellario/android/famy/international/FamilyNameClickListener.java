package com.vellario.android.famy.international;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

/**
 * Save button of the new-group popup (add_family): after a confirm it creates a group with the
 * typed name. set_group_name with group number 0 creates the group.
 */
class FamilyNameClickListener implements View.OnClickListener {

	final Dialog dialog;
	final Context context;

	FamilyNameClickListener(Dialog dialog, Context context) {
		this.dialog = dialog;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		// The text is read when OK is pressed, so edits made while the confirm is open count.
		final EditText nameView = (EditText) dialog.findViewById(R.id.family_name);
		// Any text at all, spaces included, leads to the confirm; only an empty field gets the
		// alert.
		if (nameView.length() > 0) {
			new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.Common_Alert))
					.setMessage(context.getString(R.string.ListAdapter_31))
					.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int which) {
							// Group number 0 asks the server to create a new group. The call
							// returns its result here, before the toast.
							ServerResponse result = ServerApi.setFamilyName(context, 0, UserSession.getUsn(context), UserSession.getName(context), nameView.getText().toString(), "");
							FamyCommonUtil.setToastMessage(context, result.Message);
							// The server message is shown either way. On failure the popup stays
							// open so the name can be changed and sent again.
							if (result.IsOk) {
								dialog.dismiss();
							}
						}
					}).setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
						// Cancel closes only the confirm; the popup stays.
						public void onClick(DialogInterface d, int which) {
						}
					}).show();
		} else {
			new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.Common_Alert))
					.setMessage(context.getString(R.string.ListAdapter_32))
					.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int which) {
						}
					}).show();
		}
	}
}
