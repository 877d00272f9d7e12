/*
 * Plain stand-in for the Nokia UI API's Sound: the phone's buzzer is a device,
 * not rebuilt here, so the game's tunes are taken and not heard.
 */
package com.nokia.mid.sound;

public class Sound
{
	public Sound(int freq, long duration)
	{
	}

	public void init(byte[] data, int type)
	{
	}

	public void init(int freq, long duration)
	{
	}

	public void play(int loop)
	{
	}
}
