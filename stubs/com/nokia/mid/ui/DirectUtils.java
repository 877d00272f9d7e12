/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves,
 * written on top of MIDP 2.0. MIDP's mutable images are opaque, so createImage
 * leans on MicroEmulator's own: it gives its J2SEMutableImage an ARGB buffer
 * in place of the RGB one (the private field img).
 */
package com.nokia.mid.ui;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils
{
	public static DirectGraphics getDirectGraphics(Graphics g)
	{
		return new DirectGraphics(g);
	}

	// a mutable image filled with argb, alpha included
	public static Image createImage(int width, int height, int argb)
	{
		Image img=Image.createImage(width,height);
		BufferedImage buf=new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
		for (int y=0;y<height;y++)
		{
			for (int x=0;x<width;x++)
			{
				buf.setRGB(x,y,argb);
			}
		}
		try
		{
			// If the field is not found, the image stays MIDP's opaque white, unlike Nokia's,
			// which is filled with argb.
			Field f=img.getClass().getDeclaredField("img");
			f.setAccessible(true);
			f.set(img,buf);
		}
		catch (Exception e) {}
		return img;
	}
}
