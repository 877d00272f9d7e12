/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves,
 * written on top of MIDP 2.0.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils
{
	public static DirectGraphics getDirectGraphics(Graphics g)
	{
		return new DirectGraphics(g);
	}

	// a mutable image filled with argb
	public static Image createImage(int width, int height, int argb)
	{
		Image img=Image.createImage(width,height);
		Graphics g=img.getGraphics();
		g.setColor(argb);
		g.fillRect(0,0,width,height);
		return img;
	}
}
