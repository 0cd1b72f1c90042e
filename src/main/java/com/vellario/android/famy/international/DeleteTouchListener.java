/*
 * Turns a press and release on a row's delete icon into a delete confirmation dialog. The confirm
 * and cancel listeners each receive this object. The confirm path reads adapter and position from
 * it to find the item to send to the server and then remove from the list.
 */
package com.vellario.android.famy.international;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Touch Listener when user delete a social list
 */
class DeleteTouchListener implements View.OnTouchListener {
    final SocialListAdapter adapter;
    final int position;
    
    DeleteTouchListener(SocialListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * v must be an ImageView, or the casts throw ClassCastException. ACTION_DOWN only tints the
     * icon and ACTION_UP opens the dialog. Returning true on ACTION_DOWN is what makes the view go
     * on receiving the rest of the gesture, including the up event. Any other action returns
     * false.
     */
    public boolean onTouch(View v, MotionEvent motion) {
        boolean ret = false;        
        if(motion.getAction() == MotionEvent.ACTION_DOWN) {
            ((ImageView) v).setColorFilter(Color.parseColor("#30000000"));           
            ret = true;
        }
        else if(motion.getAction() == MotionEvent.ACTION_UP) {
            ((ImageView) v).setColorFilter(Color.parseColor("#00000000"));           
             
            // The dialog is built on adapter.context, which must be able to show windows. OK leads
            // to a DeleteConfirmListener and Cancel to a DeleteCancelListener, whose onClick does
            // nothing.
            new AlertDialog.Builder(adapter.context)
            .setTitle(adapter.context.getString(R.string.Common_Alert))
            .setMessage(adapter.context.getString(R.string.famy_string_0286))            
            .setPositiveButton(adapter.context.getString(R.string.Common_OK),
                    new DeleteConfirmListener(this))
            .setNegativeButton(adapter.context.getString(R.string.Common_Cancel),
                    new DeleteCancelListener(this)).show();
            
            ret = true;
        }          
        return ret;
    }    
}
