/*
 * Handles the add button on one invite-list row by asking the user to confirm adding that contact
 * to the adapter's family. The confirm and cancel listeners receive this object so they can reach
 * the adapter and the row position.
 */
package com.vellario.android.famy.international;

import android.app.AlertDialog;
import android.view.View;

class AddClickListener implements View.OnClickListener{
	
	final InviteListAdapter adapter;
	final int position;
	
	AddClickListener( InviteListAdapter adapter, int position)
	{
		this.adapter  = adapter;
		this.position = position;
		
	}
	@Override
	public void onClick(View v) {

		// Without a target family there is nothing to add to, so only an error toast appears.
		if ( adapter.family == null)
		{
			FamyCommonUtil.setToastMessage( adapter.context, adapter.context.getString(R.string.Common_Error_1));
		}
		else
		{
			new AlertDialog.Builder(adapter.context)
			.setTitle(adapter.context.getString(R.string.Common_Alert))
			.setMessage(adapter.context.getString(R.string.AddFamilyMemberActivity_2, adapter.items.get(position).name, adapter.family.name))
			.setPositiveButton(adapter.context.getString(R.string.AddFamilyMemberActivity_3), new ConfirmClickListener(this))
			.setNegativeButton(adapter.context.getString(R.string.Common_Cancel), new CancelClickListener(this))
			.show();
		}
	}
}
