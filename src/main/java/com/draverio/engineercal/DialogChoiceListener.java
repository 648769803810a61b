/*
 * Routes a tap on an item of a list dialog to one of four actions on the owning activity, chosen
 * by the item's position.
 */
package com.draverio.engineercal;

import android.content.DialogInterface;

class DialogChoiceListener implements DialogInterface.OnClickListener {
    final FrameActivity activity;

     DialogChoiceListener(FrameActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped item's zero-based index; any index outside 0 to 3 falls through and
        // does nothing.
        switch (which) {
            case 0:
                this.activity.openHintList();
                return;
            case 1:
                this.activity.openFunctionDialog();
                return;
            case 2:
                this.activity.openFunManager();
                return;
            case 3:
                this.activity.shareFunctions();
                return;
        }
    }
}
