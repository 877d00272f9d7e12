/*
 * Models one player in fixed point with 8 fraction bits: bounds are shifted left by 8 and drawing
 * shifts right by 8. Move applies gravity and the side limits, and IfOnGround handles the floor;
 * the Draw methods only set frame and position on the sprite and shadow sprite.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor
{
	int XLeft, XRight, YTop, YBottom;
	int X, Y, Vx, Vy;
	boolean OnGround;
	int Gravity;
	int Hits;
	int Scores;

	public Sprite sprite = null;
	public Sprite shwSpr = null;

	public boolean WinLoseFrame;
	public boolean MoveIdx;
	public int WinLoseIdx;
	public int MoveFrame;

	int NoHitTimer;

	//=========================================================================================
	public Actor(Image img, int fw,int fh,int off,int maxf,
				int x,int y,int xl,int xr,int yt,int yb,int g)
	{
		X=x;Y=y;
		XLeft=xl<<8;XRight=xr<<8;YTop=yt<<8;YBottom=yb<<8;Gravity=g;
		Vy=Vx=Hits=Scores=NoHitTimer=0;

		MoveIdx=true;
		MoveFrame=WinLoseIdx=0;
		WinLoseFrame=true;

		sprite=new Sprite(img,fw,fh,off,maxf);
		sprite.X=X-9;sprite.Y=Y;sprite.currentFrame=0;
	}

	//======================================
	public void addShadow(Image img, int fw, int fh, int maxf, int xoff, int yoff)
	{
		shwSpr=new Sprite(img,fw,fh,0,maxf);
		shwSpr.X=X+xoff;shwSpr.Y=YTop+yoff;shwSpr.currentFrame=0;
	}

	//======================================
	void Move(int action)
	{
		Vy+=Gravity;
		// cap the falling speed
		if (Vy>2304)
		{
			// 2304 is 9 pixels per step in this fixed point (2304/256).
			Vy=2304;
		}

		X+=Vx;Y+=Vy;
		if (X<XLeft)
		{
			X=XLeft;
		}
		else if (X>XRight)
		{
			X=XRight;
		}

		// action selects floor handling: 1 only clamps Y, 2 also updates OnGround, and 3 or more
		// also bounces.
		if (action>0)
		{
			IfOnGround(action);
		}
	}

	//======================================
	void IfOnGround(int action)
	{
		if (Y>YBottom)
		{
			Y=YBottom;
			if (action>2)
			{
				// The bounce reverses Vy and keeps two thirds of it, e.g. Vy 1500 becomes
				// -(3000)/3 = -1000.
				Vy=-(Vy<<1)/3;
			}
		}

		if (action>1)
		{
			OnGround=(Y==YBottom);
		}
	}

	//======================================
	public void Draw(Graphics g)
	{
		if (!OnGround)
		{
			sprite.currentFrame=1;
		}
		else if (Vx==0)
		{
			sprite.currentFrame=0;
		}
		else
		{
			// MoveFrame runs 0..3, so MoveFrame>>1 is 0 for two calls (stride frame 2 or 3 by
			// direction) and 1 for the next two (frame 0).
			switch (MoveFrame>>1)
			{
			case 0:
				sprite.currentFrame=(Vx>0)?2:3;
				break;
			case 1:
				sprite.currentFrame=0;
				break;
			case 2:
				sprite.currentFrame=(Vx>0)?3:2;
				break;
			}
			MoveFrame=(MoveFrame+1)&3;
		}
	}

	//======================================
	public void DrawShadow(Graphics g)
	{
		shwSpr.X=(X>>8)-8;
		shwSpr.Y=(YTop>>8)-2;
		// shadow frame grows with the height above the ground
		shwSpr.currentFrame=(YBottom-Y)/(22*256);
	}

	//======================================
	public void DrawActor(Graphics g)
	{
		sprite.X=(X>>8)-9;
		sprite.Y=(Y>>8);
	}

	//======================================
	public void DrawWinOrLose(Graphics g,boolean won)
	{
		WinLoseIdx++;
		// The pose flips every second call; a win uses frames 6/7 and a loss 4/5.
		if (WinLoseIdx>=2)
		{
			WinLoseIdx=0;
			WinLoseFrame=!WinLoseFrame;
		}

		if (won)
		{
			sprite.currentFrame=WinLoseFrame?6:7;
		}
		else
		{
			sprite.currentFrame=WinLoseFrame?4:5;
		}
		sprite.X=(X>>8)-9;
		sprite.Y=(Y>>8);
	}
}
