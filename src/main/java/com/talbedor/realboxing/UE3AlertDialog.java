package com.talbedor.realboxing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * An AlertDialog that swallows the gamepad START button while shown. All other keys take the
 * default path.
 */
class UE3AlertDialog extends AlertDialog
{
	UE3AlertDialog(Context context)
	{
		super(context);
	}
	
	UE3AlertDialog(Context context, int theme)
	{
		super(context, theme);
	}
	
	UE3AlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Down and up are both consumed, so the game never sees half of a press.
		if (keyCode == KeyEvent.KEYCODE_BUTTON_START)
			return true; // Consume the keypress, so that UE3 won't handle it.
		
		return super.onKeyDown(keyCode,event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BUTTON_START)
			return true; // Don't let UE3 see the keyup, we already blocked the KeyDown so there's no need for it to see the keyup.
		
		return super.onKeyUp(keyCode, event);
	}
}
