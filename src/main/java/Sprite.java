/*
 * Holds frame images cut by VolleyCanvas.GetFrames, a position and the frame to show.
 */
import javax.microedition.lcdui.Image;

public class Sprite
{
	public int numFrames=0;
	public int currentFrame=-1;
	public int X=0,Y=0;
	public Image[] Frame=null;

	
	public Sprite(Image img, int w, int h, int off, int max)
	{
		Frame=VolleyCanvas.GetFrames(img,w,h,off,max);
		numFrames=max;
		currentFrame=0;
	}
}
