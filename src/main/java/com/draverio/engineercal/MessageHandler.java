package com.draverio.engineercal;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/*
 *
 * 메시지 처리자
 *
 * 1 : 식의 평가가 끝남
 * 2 : 식의 평가가 실패
 * 3 : 타이머 알림
 * 5 : 함수 추가 화면 열기
 *
 */

class MessageHandler extends Handler {

	final FrameActivity owner;

	MessageHandler(FrameActivity activity) {
		this.owner = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Dialog 1 is dismissed only while summationEntered or integralEntered is set.
		if (msg.what == 1) {
			if (EquationRenderer.summationEntered || EquationRenderer.integralEntered) {
				owner.dismissDialog(1);

				if (EquationRenderer.maxEvaluationReached) {
					Toast.makeText(owner, "Arrived max evaluation !", Toast.LENGTH_SHORT).show();
				}
			}

			owner.refreshDisplay();
		} else if (msg.what == 2) {
			if (EquationRenderer.summationEntered || EquationRenderer.integralEntered) {
				owner.dismissDialog(1);
			}

			Toast.makeText(owner,"Error !", Toast.LENGTH_SHORT).show();
			owner.refreshDisplay();
		}
		else if (msg.what == 3)
		{
			// The first tick moves panelDemoStep to 1. The next tick cancels the timer, so the target
			// sees two ticks at most.
			if (owner.panelDemoStep == 0) 
			{
				owner.panelDemoStep = 1;
				
				owner.panelSwitcher.showNext();
			}
			else 
			{
				owner.timer.cancel();
				
				owner.panelSwitcher.showPrevious();
			}
		}
		else if (msg.what == 5)
		{
			Intent intent = new Intent(owner.getBaseContext(), FunAddActivity.class);
			
			// Request code 2 identifies this screen's result when it comes back to the owner.
			owner.startActivityForResult(intent, 2);
		}
	}
}
