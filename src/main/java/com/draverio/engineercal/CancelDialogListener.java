/*
 * Dialog button handler that cancels the dialog rather than only dismissing it, so any cancel
 * listener set on that dialog runs.
 */
package com.draverio.engineercal;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener
{
    final FrameActivity activity;
    CancelDialogListener(FrameActivity activity)
    {
        this.activity = activity;
    }
    public void onClick(DialogInterface dialog, int whichButton)
    {
        dialog.cancel();
    }
}
