/*
 * Tracks Bluetooth connection events for a controller whose name contains
 * App.ControllerNameDualShock. On connect or disconnect it writes ControllerConnected and
 * ControllerType on the UE3JavaApp and, when App.ControllerCallbackEnabled is set, reports the
 * change to native code. init must have supplied the app first; the other actions are only logged.
 */
package com.talbedor.realboxing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UE3JavaBluetoothReceiver extends BroadcastReceiver
{
	private UE3JavaApp App = null;

	public void init(UE3JavaApp app)
	{
		App = app;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

		// Intents without a device extra are dropped before any logging.
		if (device == null)
			return;

		// If the Java side isn't ready to dispatch to the game, then disregard.
		if (App == null)
			return;

		Logger.LogOut(" UE3JavaBluetoothReceiver onReceive ");

		try
		{
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {

				Logger.LogOut("Device " + device.getName() + " found.");

				// Device found

			}
			else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {

				// Device has connected
				Logger.LogOut(device.getName() + " is now connected.");

				// The device name is lowercased before the substring test, so
				// ControllerNameDualShock can only match if it is itself lowercase.
				if (device.getName().toLowerCase().contains(App.ControllerNameDualShock))
				{
					Logger.LogOut("Input device: " + device.getName());

					App.ControllerConnected = true;
					// The disconnect branch checks for this same value 12 before clearing state.
					App.ControllerType = 12;
					if(App.ControllerCallbackEnabled)
						App.NativeCallback_AnalogControllerStatusChanged(App.ControllerConnected,App.ControllerType, device.getName());
				}
			}
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

				// Done searching
				Logger.LogOut("Done searching.");

			}
			else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {

				Logger.LogOut("Device is about to disconnect.");

			}
			else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {

				// Device has disconnected
				Logger.LogOut(device.getName() + " is now disconnected.");

				if (device.getName().toLowerCase().contains(App.ControllerNameDualShock))
				{
					// A disconnect is ignored unless this receiver's connected state with type 12
					// is recorded, so a repeated disconnect sends no second callback.
					if ( !( (App.ControllerConnected == true) && (App.ControllerType == 12) ) ) {
						return;		// We were already disconnected
					}
					Logger.LogOut("Input device: Disconect event in UE3JavaBluetoothReceiver");
					App.ControllerConnected = false;
					// On disconnect the type resets to -1 and an empty device name is passed to
					// native code.
					App.ControllerType = -1;
					if(App.ControllerCallbackEnabled)
						App.NativeCallback_AnalogControllerStatusChanged(App.ControllerConnected,App.ControllerType, "");
				}
			}
		}
		catch (Exception e)
		{
			// An exception from any branch is logged and dropped, leaving controller state as it
			// was when the exception was thrown.
			Logger.LogOut("UE3JavaBluetoothReceiver onReceive Exception: " + e);
		}
	}
}
