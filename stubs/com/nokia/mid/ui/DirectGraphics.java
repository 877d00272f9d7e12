/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves:
 * draws 1-bit pixel data and images onto a MIDP 2.0 Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics
{
	Graphics G;

	DirectGraphics(Graphics g)
	{
		G=g;
	}

	// format 1: one bit a pixel, the first pixel in the highest bit, a set bit black;
	// a set mask bit is opaque, a null mask draws every pixel; offset and scanlength count pixels
	public void drawPixels(byte[] pixels, byte[] transparencyMask, int offset, int scanlength,
				int x, int y, int width, int height, int manipulation, int format)
	{
		int[] argb=new int[width*height];
		for (int row=0;row<height;row++)
		{
			for (int col=0;col<width;col++)
			{
				int p=offset+row*scanlength+col;
				int bit=0x80>>(p&7);
				if (transparencyMask==null || (transparencyMask[p>>3]&bit)!=0)
				{
					argb[row*width+col]=((pixels[p>>3]&bit)!=0)?0xFF000000:0xFFFFFFFF;
				}
			}
		}
		// drawn as an image, so what falls outside the target is clipped
		G.drawImage(Image.createRGBImage(argb,width,height,true),x,y,Graphics.TOP|Graphics.LEFT);
	}

	public void drawImage(Image img, int x, int y, int anchor, int manipulation)
	{
		G.drawImage(img,x,y,anchor);
	}
}
