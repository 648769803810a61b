/*
 * Dialog button handler with an empty body; pressing its button leaves the app state untouched,
 * and any closing comes from the dialog itself.
 */
package com.draverio.engineercal;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener
{
    final FrameActivity activity;
    NoOpDialogListener(FrameActivity activity)
    {
        this.activity = activity;
    }
    public void onClick(DialogInterface dialog, int whichButton)
    {
    }
}
