/*
 * Each time the timer fires, posts a message with code 3 to the activity's handler, so it is
 * handled on that handler's thread.
 */
package com.draverio.engineercal;

import android.os.Message;

import java.util.TimerTask;

class MessageTimerTask extends TimerTask
{
    final FrameActivity activity;
    MessageTimerTask(FrameActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void run()
    {
        this.activity.handler.sendMessage(Message.obtain(this.activity.handler, 3));
    }
}
