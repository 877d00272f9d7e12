/*
 * Plain stand-in for the Nokia UI API's DeviceControl: the phone's vibrator
 * is a device, not rebuilt here, so these do nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl
{
	public static void startVibra(int freq, long duration)
	{
	}

	public static void stopVibra()
	{
	}
}
