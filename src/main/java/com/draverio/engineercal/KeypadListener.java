/*
 * Handles keypad clicks, hardware key events and long clicks; a click on a Button returns the
 * switcher to the previous panel when it is showing panel 1.
 */
package com.draverio.engineercal;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

class KeypadListener implements Button.OnClickListener, View.OnKeyListener, View.OnLongClickListener
{
	PanelSwitcher switcher;

	@Override
	public void onClick(View v)
	{
		int id = v.getId();

		if (v instanceof Button)
		{
			String text = ((Button)v).getText().toString();

			// Labels of two or more characters get an opening parenthesis.
			if (text.length()>=2)
			{
				text = text + '(';
			}

			if (switcher!=null && switcher.getCurrentIndex()==1)
			{
				switcher.showPrevious();
			}
		}
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		int keyaction = event.getAction();
		
		// Keys other than D-pad center, up, down and Enter return false, leaving them to other
		// handlers; for these four keys, every action except ACTION_UP is consumed.
		if (keyCode!=KeyEvent.KEYCODE_DPAD_CENTER && keyCode!=KeyEvent.KEYCODE_DPAD_UP && keyCode!=KeyEvent.KEYCODE_DPAD_DOWN && keyCode!=KeyEvent.KEYCODE_ENTER)
			return false;
		
		if (keyaction!=KeyEvent.ACTION_UP)
			return true;
		
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_DPAD_CENTER:
		{
			break;
		}
		case KeyEvent.KEYCODE_DPAD_UP:
		{
			break;
		}
		case KeyEvent.KEYCODE_DPAD_DOWN:
		{
			break;
		}
		case KeyEvent.KEYCODE_ENTER:
		{
			break;
		}
		}
		
		return true;
	}

	@Override
	public boolean onLongClick(View v)
	{
		int id = v.getId();
		
		return false;
	}
}
