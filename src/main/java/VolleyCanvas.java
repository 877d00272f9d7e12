/*
 * Runs a two-player volleyball game on a 96x64 screen. The left crab follows the player's keys and
 * the right crab is steered by a per-level AI. A background loop in run() ticks about every 80 ms.
 * On each tick it fires a synthetic key press once a timed message state has run out, then
 * repaints. paint() both simulates and draws whatever GameStatus is current, while the key
 * handlers change GameStatus and set the movement flags that paint reads on the next tick. Actor
 * positions and speeds are fixed point with 256 units per pixel, and the 160x80 field is composed
 * off screen and copied to the display at a camera offset that follows the ball.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that is also its own game-loop Runnable. All game state lives in its fields
 * and is read and written both by the loop thread and by the key callbacks.
 */
public class VolleyCanvas extends FullCanvas implements Runnable
{

	private long customer = 21752020L;
	/**
	 * Counts splash frames; the splash music starts when the count passes 1, and nothing here
	 * resets it, so that cue plays at most once per run.
	 */
	int sound_wait = 0;
	/**
	 * Selects which block of eight 24x24 frames in the sprite data draws the right crab; InitLevel
	 * sets it to Level/2+1 on even levels.
	 */
	int RCrab_sprites = 0;
	public SummerVolley m_sv;
	public Image spritesImg;

	public static final int UNIT_TIMER = 100;
	/**
	 * Milliseconds after entering a timed state before run() sets StatusChangable, which the key
	 * handler needs before it will leave GS_BALLONGROUND or GS_FOURHITS.
	 */
	public static final int REMAIN_TIMER = 400;

	public static final int READY_TIMER = 3000;
	public static final int PRAISE_TIMER = 3000;
	public static final int FOURHITS_TIMER = 3000;
	public static final int SCORE_TIMER = 3000;
	public static final int NEXT_TIMER = 3000;
	public static final int OVER_TIMER = 3000;
	public static final int BALLONGROUND_TIMER = 1200;
	/**
	 * Indexed directly by GameStatus 0..6, so its order must match GS_READY through
	 * GS_BALLONGROUND.
	 */
	public static final int TimerIntervals[] =
	{READY_TIMER, PRAISE_TIMER, FOURHITS_TIMER, SCORE_TIMER, NEXT_TIMER,
			OVER_TIMER, BALLONGROUND_TIMER};

	/**
	 * Incremented on every paint and reset on entering GS_SERVE; a serve key press takes effect
	 * only once it exceeds 10, which is roughly ten frames.
	 */
	private int frameskip;

	private VolleyCanvas vc;
	/**
	 * The status run() last saw; it starts at -1 so that the first pass treats any status as new
	 * and starts its timer.
	 */
	private int tmpGameStatus;
	/**
	 * s is the current time, t is when the current status was entered, and current_time ends up as
	 * the duration of the frame just drawn.
	 */
	private long s, t, tm, current_time;

	/**
	 * 1152 / 256 = 4.5 pixels per frame.
	 */
	public static final short SPEED = 1152; // horizontal speed, at scale 256
	/**
	 * -2560 / 256 = 10 pixels per frame upward; smaller Y is higher on screen.
	 */
	public static final short JUMP_INITSPEED = -1920 - 640; // Initial speed of jump at scale 256
	public static final short BALL_GRAVITY_SPEED = 179;
	public static final short CRAB_GRAVITY_SPEED = 384;
	public static final short START_POS_X = 32;
	public static final short START_POS_X_BALL = 5;
	
	/**
	 * Codes 0..6 are the timed message states that run() advances automatically after
	 * TimerIntervals[code] ms.
	 */
	public static final short GS_READY = 0;
	public static final short GS_PRAISE = 1;
	public static final short GS_FOURHITS = 2;
	public static final short GS_SCORE = 3;
	public static final short GS_NEXT = 4;
	public static final short GS_OVER = 5;
	public static final short GS_BALLONGROUND = 6;
	/**
	 * Upper bound of the timed states; it shares the value 7 with GS_ACHIEVE, so tests against
	 * GS_MAX also match GS_ACHIEVE.
	 */
	public static final short GS_MAX = 7;

	public static final short GS_ACHIEVE = 7;
	public static final short GS_PLAYING = 8;
	public static final short GS_SPLASH	= 9;
	public static final short GS_HELP 	= 10;
	public static final short GS_ABOUT 	= 11;
	public static final short GS_MENU 	= 12;
	public static final short GS_VS		= 14;
	public static final short GS_VS2	= 15;
	public static final short GS_VS3	= 16;
	public static final short GS_SERVE	= 17;
	public static final short GS_CONSTRUCT	= 20;
	
	public static final short SND_HIT_GND 		= 0;
	public static final short SND_HIT_BALL		= 1;
	public static final short SND_4HITS			= 2;
	public static final short SND_LOSEONE		= 3;
	public static final short SND_WINONE		= 4;
	public static final short SND_NEXTLEVEL		= 5;
	public static final short SND_LOSEGAME		= 6;
	public static final short SND_WINGAME		= 7;
	public static final short SND_SPLASH		= 8;
	public static final short SND_VS		= 9;
	
	public int PROMPT_YSHIFT = 3;
	
	/**
	 * A side that touches the ball this many times in a row gives the point away.
	 */
	public static final short MAX_HITS = 4;
	/**
	 * Calls to BallCollisionCrab after a touch during which the same crab cannot touch again, so
	 * one contact is not counted over several frames.
	 */
	public static final short NO_HIT_TIMER = 2;
	public static final short MAX_LEVELS = 9;

	/**
	 * Points needed to win a level; InitLevel sets it to 5 on level 8 and to 3 otherwise.
	 */
	public static short WIN_SCORE = 3;

	// These are for the gameplay
	public static final short ScreenW 		= 96; 
	/**
	 * The visible window is 96x64, while the scene it looks into is FieldW x FieldH = 160x80.
	 */
	public static final short ScreenH 		= 64;
	public static final short ScreenM 		= ScreenW >> 1;
	public static final short FieldW 		= 160;
	public static final short FieldH 		= FieldW >> 1;
	public static final short FieldM 		= FieldW >> 1;
	public static final short GroundH 		= 10;
	public static final short BallW   		= 12;
	public static final short BallH   		= 12;
	public static final short NetW 			= 3;
	public static final short NetH  		= 28;
	public static final short CrabW   		= 18;
	public static final short CrabH  		= 12;
	public static final int   DeltaSRadius  = 0;
	public static final int   SLRadius 		= 30;
	public static final int   HELP_ROWS  	= 11;
	
	// The initial Coordinates for all actors
	public static final short NETX   			= FieldM;
	public static final short NETY   			= 50;
	public static final short LCrabX_LEFT   	= 9;
	public static final short LCrabX_RIGHT   	= 68;
	public static final short LCrabY_TOP     	= 67;
	/**
	 * 80 - 10 - 12 - 0 = 58 px, the crab's resting top; InitRally uses the same row as 58*256 =
	 * 14848.
	 */
	public static final short LCrabY_BOTTOM 	= FieldH - GroundH - CrabH - DeltaSRadius;
	public static final short RCrabX_LEFT   	= 92;
	public static final short RCrabX_RIGHT   	= 160;
	public static final short RCrabX_LR			= 68;
	/**
	 * 92 + ((160 - 92) >> 1) = 126 px.
	 */
	public static final short RCrabX_HCENTER = RCrabX_LEFT + ((RCrabX_RIGHT-RCrabX_LEFT)>>1);
	public static final short RCrabY_TOP     	= 67;
	public static final short RCrabY_BOTTOM 	= FieldH - GroundH - CrabH - DeltaSRadius;
	public static final short BALLX_LEFT  	= 9;
	public static final short BALLX_RIGHT 	= 154;
	public static final short BALLY_TOP   	= 71;
	public static final short BALLY_BOTTOM 	= 59;

	/**
	 * Same 38-pixel margin that positionWindow writes as a literal.
	 */
	public static final short CAMERA_TO_WALL = 38;

	// Splash screen sprites
	byte[] SCrabPix, SCrabMask, SBallPix, SBallMask;

    //Actors
    public Actor LCrab, RCrab, Ball;
	public Sprite Net;

    public byte[] NetPix = null, NetPixmask = null;	
    public byte [] VolleyPix, VolleyPixmask, bwPix, bwPixmask;

    /**
     * Movement flags set by the key handlers and read by paint in GS_PLAYING and GS_SERVE;
     * SCrabHitBall marks that the splash crab has already kicked the ball during its current jump.
     */
    public boolean LeftHit, RightHit, UpHit, SCrabHitBall;

	//Game message images
	public byte[] GameMS, GameMSmask;
	public byte[] readyImg, readyImgmask;
	public byte[] wonderImg, wonderImgmask;
	public byte[] faultImg, faultImgmask;
	public byte[] hitsImg, hitsImgmask;
	public byte[] overImg, overImgmask;

    //Actors Sprite
    public byte[] sprites;
    public byte[] spritesmask;

    // Shadow images
    public byte[] shw;
    public byte[] shwmask;
    public Image[] scoreNum;
    
    //Menu info
    public byte[] menu_menu, menu_menumask;
    public byte[] menu_sel, menu_selmask;
    public byte[] levelNum, levelNummask;
    public Random rand;
    
    /**
     * OldStatus is where the menu's Continue returns to; the GS_NEXT screen and the status-change
     * check in keyPressed also compare against it.
     */
    public short GameStatus;
    public short OldStatus;
    public boolean BallSender;
    /**
     * WhoGetScore is true when the left crab won the last point and false when the right crab did.
     */
    public boolean StatusChangable;
    public boolean FourHits, WhoGetScore;
    public boolean CmdMenuOn;
    public short Level;
    
	/**
	 * Two entries per level: [2*l] holds the left score and [2*l+1] the right score of level l.
	 */
	public static int[] ScoreVS = new int [2*MAX_LEVELS];
	public static final String path = "/"; 	// PATH to resources
	
	public short SCrabX, SCrabY, SBallY;
	public short SCrabXV, SCrabYV, SBallYV;
	/**
	 * helpIdx is the page number on the help screen but a pixel scroll offset on the about screen.
	 */
	public short SplashDelay,SplashStep,SplashBounce,helpIdx;
	
	/**
	 * paint swaps this between bold and plain, but fontH is measured once here from the plain font
	 * and spaces every text line.
	 */
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int fontH = font.getHeight();
	public static int cursorX=0, cursorY=0;
	public int i;
	public int ServeBob;
	public Sound snd;
	public boolean SoundOn;
	public boolean VibrationOn;
	/**
	 * Ball position before the current frame's move; BallCollisionCrab measures the hit angle from
	 * it.
	 */
	public int X0,Y0;

    /**
     * BackbufferGfx is the Graphics passed to the first paint; GameSceneImg composes the 160x80
     * field and bgImg keeps the field backdrop.
     */
    public static Image BackbufferImg, bgImg, GameSceneImg;
    public static Graphics BackbufferGfx, bgGfx, GameSceneGfx;    
    public static DirectGraphics BackbufferDGfx, bgDGfx, GameSceneDGfx;

    /**
     * Pixel offset of the 96x64 window into the 160x80 scene, kept in 0..64 across and 0..16 down
     * by positionWindow.
     */
    public short cameraPosX;
    public short cameraPosY;	
    
    public boolean LoadFinished;	
	        
	public short daysLeft;

    public int FrameCounter=0;

    public byte [] ctrlsPix, labelPix, numPix, pixels, GameBG;
    public byte [] splashPix;

	public static final short ABOUT_SCROLL_SPEED = 1;
	
    public static final String[][] HELPSTR = { 
		{"Goal:","The goal is to hit","the ball into your","opponent's field.",
		" "},

		{"Controls:","Press 'up' or '2'","to jump upward,","'1' to jump left,","'3' to jump right,"},
		{ "'4' to move left,","'6' to move right.", " ", " ", " " }
	};
	public static final String[] ABOUTSTR = { " ",
	"Summer Volley",
	"VERSION 1.0",
	"COPYRIGHT 2002",
	"Sunbeam Games",
	" ",
	"ORIGINAL",
	"COMPOSERS",
	"Sunbeam Games 2002",
	" ",
	"ADAPTATION",
	"TEAM",
	" ",
	"Programming",
	"Alan Moss",
	"Ben Carter",
	" ",
	"GameDesign",
	"Cora Dunn",
	" ",
	"Art Director",
	"Dale Norton",
	" ",
	"Artist",
	"Erin Fox",
	" ",
	"Testing",
	"Ben Carter",
	"Finn Gray",
	" ",
	"Project Manager",
	"Gina Hart",
	" ",
	" " 	
	};
	public static GameMenu menu = null;
	
	public int VStime;
	public int VSoppX, VStxtX, VSimgY;
    public byte[] VS_Pix, VS_Pixmask, VS_dst, VSmask_dst, VSoppPix, VStxtPix;
    Image VS_0;
	
	/**
	 * Scratch values of MoveRCrab: the ball position and speed in pixels and the predicted offset
	 * from the right crab to the ball.
	 */
	public static int DeltaX,DeltaY;
	public static int bx,by,bvx,bvy;
	/**
	 * One row per Level; MoveRCrab uses column 0 to decide when to stay idle, columns 1 and 2 to
	 * bias and jitter its aim, and columns 3 and 4 to blend old and new speed.
	 */
	public static final int[][] AIvalues =			// { x threshold, x offset, random spread, speed weight, speed divisor }
			{ {92, 14, 11, 3,4}, 					// Level 0
			  {86, 14, 11, 3,4}, 					// Level 1
			  {80, 10,  9, 4,5}, 					// Level 2
			  {74, 10,  9, 4,5}, 					// Level 3
			  {80,  8,  7, 3,4},   					// Level 4
			  {80,  8,  7, 3,4},   					// Level 5
			  {80,  6,  5, 2,3},   					// Level 6
			  {80,  6,  5, 2,3},   					// Level 7
			  {68, 12+bvx,  1,1,1}   				// Level 8
			  };
	/**
	 * True while the right crab serves on level 8 and has not yet touched the ball; the faster
	 * speed cap for level 8 applies only while it is false.
	 */
	static boolean SharkServing=false;
	
 
    /**
     * Game loop that never returns; each pass handles the state timer, then draws one frame and
     * sleeps out the rest of an 80 ms period.
     */
    public void run()
    {
    	while (true)
    	{
        	// Called at the top of every pass, so a vibration started during a frame lasts at most
        	// until the next pass.
        	DeviceControl.stopVibra();
        	try
            {
            	current_time = System.currentTimeMillis();
				// While the flag is set the pass restarts at once, without drawing or sleeping,
				// and t keeps moving so no state timer expires in the meantime.
				if (CmdMenuOn) 
				{
					t = System.currentTimeMillis();
					continue;
				}
				else
				if (tmpGameStatus != GameStatus)
				{
					t = System.currentTimeMillis();
	            	tmpGameStatus = GameStatus;
				}
				s = System.currentTimeMillis();

				// Only codes below GS_MAX have timers; play, serve, menu and the other screens
				// wait for real keys.
				if (tmpGameStatus < GS_MAX)
				{
					// Once the interval has passed, KEY_NUM0 is sent on every pass until
					// keyPressed actually changes the status, because t is not reset until then.
					if (s >= t + TimerIntervals[tmpGameStatus])
						keyPressed( Canvas.KEY_NUM0 );
					else
					if (s >= t + REMAIN_TIMER)
					{
						StatusChangable = true;
					}
				}					
                
                repaint();
				serviceRepaints();	
				// Subtracts the frame's start time; for example, a 30 ms frame leads to a 50 ms
				// sleep, and a frame of 80 ms or more does not sleep.
				current_time = System.currentTimeMillis() - current_time;
				if (current_time < 80)
					Thread.sleep(80 - current_time); 
            }
			catch (Exception e)
			{};
    	}

	}


    /**
     * Loads only what the splash and menu need; game assets come later from LoadData.
     */
    public VolleyCanvas(SummerVolley sv)
    {
    	try
        {
			//Utility initialization
			m_sv = sv;
    
    		// The first paint sees GS_CONSTRUCT, builds the off-screen buffers and then switches
    		// to the splash.
    		GameStatus = GS_CONSTRUCT;
			tmpGameStatus = -1;
    		StatusChangable = false;
			
    		// Holds run() in its idle branch while the fields below are still being set up.
    		CmdMenuOn = true;
	
			//Initialization of the splash animation positions
		    SCrabX = 77;
		    SCrabY = 39;
		    SBallY = 25;
		    SBallYV = 0;
		    SCrabXV = -1;
		    SCrabYV = 0;
		    SCrabHitBall=false;
		    SplashDelay = SplashBounce = SplashStep = 0;
		    pixels = null;
		    LoadFinished = false;	    
		    
		    rand = new Random();		    
            // 768 bytes hold one 96x64 screen at one bit per pixel; screens.bin stores several
            // such screens back to back, which paint picks by multiples of 768.
            splashPix = ReadByteArray(path+"screens.bin", 768, 0, null);		    

            SCrabPix = ReadByteArray(path+"scrab.bin", 36, 0, null);		    
		    SCrabMask = ReadByteArray(path+"scrabmask.bin", 36,0, null);

            SBallPix = ReadByteArray(path+"ball.bin", 28, 0, null);		    
		    SBallMask = ReadByteArray(path+"ballmask.bin", 28,0, null);

            menu_menu = ReadByteArray(path+"menu_menu.bin", 12, 0, null);		    
		    menu_menumask = ReadByteArray(path+"menu_menumask.bin", 12,0, null);

            menu_sel = ReadByteArray(path+"menu_sel.bin", 16, 0, null);		    
		    menu_selmask = ReadByteArray(path+"menu_selmask.bin", 16,0, null);
		    
		    StatusChangable = false;
		    SoundOn = true;
		    VibrationOn = false;
		    pixels = null;
		    menu = new GameMenu();
		    menu.Init();
		    CmdMenuOn = false;
		    // A single Sound object that PlayMusic re-initialises for each cue.
		    snd = new Sound(0, 1L);
           
        } 
    	catch(Exception e) {}
    }

    /**
     * Returns false if any resource fails to load; LoadFinished becomes true only when every step
     * has succeeded.
     */
    public boolean LoadData()
    {
    	try
        {			
			/* Help settings */
			helpIdx = 0;

    		// Load actor's sprites
            spritesImg = Image.createImage("/menumask.png");
            // 3456 bytes are 27648 pixels, which is 48 frames of 24x24 = 576 pixels each;
            // DrawSceneAndActors addresses them by pixel offset.
            sprites = ReadByteArray(path+"sprites.bin", 3456, 0, null);
		    spritesmask = ReadByteArray(path+"spritesmask.bin", 3456,0, null);

			/* Crab Initialization*/
			LCrab = new Actor( spritesImg, 24, 24, 0, 8, 27, LCrabY_BOTTOM, LCrabX_LEFT, LCrabX_RIGHT, LCrabY_TOP, LCrabY_BOTTOM, CRAB_GRAVITY_SPEED);
			// Apart from its sprite arguments, the right crab differs from the left one only in
			// its start x and its horizontal limits (92..160 px).
			RCrab = new Actor( spritesImg, 24, 24, 8, 8, 142, LCrabY_BOTTOM, RCrabX_LEFT, RCrabX_RIGHT, LCrabY_TOP, LCrabY_BOTTOM, CRAB_GRAVITY_SPEED);
			LCrab.addShadow( Image.createImage(path+"menumask.png"), 16, 7, 4, -8, -1);
			RCrab.addShadow( Image.createImage(path+"menumask.png"), 16, 7, 4, -8, -1);
            shw = ReadByteArray(path+"shw.bin", 56, 0, null);
            shwmask = ReadByteArray(path+"shwmask.bin", 56, 0, null);

			/* Ball Initialization*/
			Ball = new Actor( Image.createImage(path+"menumask.png"), 16, 16, 0, 1, 27, 24, BALLX_LEFT, BALLX_RIGHT, BALLY_TOP, BALLY_BOTTOM, BALL_GRAVITY_SPEED );
			Ball.addShadow( Image.createImage(path+"menumask.png"), 16, 8, 3, -8, -2);

            VolleyPix = ReadByteArray(path+"volley.bin", 32, 0, null);
		    VolleyPixmask = ReadByteArray(path+"volleymask.bin", 32,0, null);

            bwPix = ReadByteArray(path+"bw.bin", 48, 0, null);
		    bwPixmask = ReadByteArray(path+"bwmask.bin", 48,0, null);
			/* Net Initialization*/
			Net = new Sprite( Image.createImage(path+"menumask.png"), 8, 32, 0, 1 );

            NetPix = ReadByteArray(path+"net.bin", 28, 0, null);		    
		    NetPixmask = ReadByteArray(path+"netmask.bin", 28,0, null);
			
			// The 8-pixel-wide net sprite starts at x 76 so that it is centred on NETX = 80, with
			// its top at NETY = 50.
			Net.X = 76;
			Net.Y = 50;
            ctrlsPix = ReadByteArray(path+"controls.bin", 470, 0, null);
            labelPix = ReadByteArray(path+"label.bin", 30, 0, null);
            numPix = ReadByteArray(path+"number.bin", 50, 0, null);
            GameBG = ReadByteArray(path+"field.bin", 1600, 0, null);
            VSoppPix = ReadByteArray(path+"oppvs.bin", 1512, 0, null);
            VStxtPix = ReadByteArray(path+"opptxt.bin", 1380, 0, null);
            VS_Pix = ReadByteArray(path+"VS.bin", 136,0, null);
            VS_Pixmask = ReadByteArray(path+"VSmask.bin", 136,0, null);
            
			//Load the VS background and the game messages
            VS_0 = Image.createImage(path+"VS_0.png"); 
            // Cuts six 90x20 frames from the message sheet; only frame 5 is used, as the source of
            // the score digits.
            Image[] imgs = GetFrames(Image.createImage(path+"gamemsgs.png"), 90, 20, 0, 6);
            // 1440 bytes make five 96x20 one-bit images of 240 bytes each (96*20/8), copied out
            // below in the order ready, wonder, fault, hits, over.
            GameMS = ReadByteArray(path+"gamemsgs.bin", 1440,0, null);
            GameMSmask = ReadByteArray(path+"gamemsgsmask.bin", 1440,0, null);
            readyImg = new byte[240];
            readyImgmask = new byte[240];
			System.arraycopy(GameMS, 0, readyImg, 0, 240);
			System.arraycopy(GameMSmask, 0, readyImgmask, 0, 240);

            wonderImg = new byte[240];
            wonderImgmask = new byte[240];			
			System.arraycopy(GameMS, 240, wonderImg, 0, 240);
			System.arraycopy(GameMSmask, 240, wonderImgmask, 0, 240);

			faultImg = new byte[240];
			faultImgmask = new byte[240];			
			System.arraycopy(GameMS, 2*240, faultImg, 0, 240);
			System.arraycopy(GameMSmask, 2*240, faultImgmask, 0, 240);

			hitsImg = new byte[240];
			hitsImgmask = new byte[240];						
			System.arraycopy(GameMS, 3*240, hitsImg, 0, 240);
			System.arraycopy(GameMSmask, 3*240, hitsImgmask, 0, 240);
			
			overImg = new byte[240];
			overImgmask = new byte[240];
			System.arraycopy(GameMS, 4*240, overImg, 0, 240);
			System.arraycopy(GameMSmask, 4*240, overImgmask, 0, 240);
			
			// Seven 11x15 glyphs; DrawScore uses scoreNum[0] as the separator and scoreNum[n+1]
			// for a score of n.
			scoreNum = GetFrames(imgs[5], 11, 15, 0, 7);
			
            // Eight 40x40 level numbers of 1600 pixels each; paint reaches them by Level*1600.
            levelNum = ReadByteArray(path+"levelnbrs.bin", 1600, 0, null);
            levelNummask = ReadByteArray(path+"levelnbrsmask.bin", 1600,0, null);

			// Drops the temporary frames so their memory can be reclaimed.
			imgs[0] = imgs[1] = imgs[2] = imgs[3] = imgs[4] = imgs[5] = null;
            imgs = null;
		 	LoadFinished = true;
        } 
    	catch(Exception e)
   		{
   			return false;
   		}
   		return true;
    }


    /**
     * Starts a new game by clearing every stored level score and restarting from level 0.
     */
    public void InitGame()
    {
    	for(int i=0; i<2*MAX_LEVELS; i++)
   		{
   			ScoreVS[i] = 0;
   		}
    	Level = 0;
   		InitLevel(false);
   }
    
    /**
     * Prepares the current level, or the next one when level_complete is true, after saving the
     * scores just played into ScoreVS.
     */
    public void InitLevel(boolean level_complete)
    {
    	// Asks the VM to reclaim memory between levels.
    	System.gc();

		if (level_complete) 
		{
    		ScoreVS[2*Level] = LCrab.Scores;
    		ScoreVS[2*Level+1] = RCrab.Scores;
			Level++;
		}

		{
			// Updated only on even levels, so levels come in pairs with the same opponent: 0 and 1
			// use block 1, 2 and 3 use block 2, and level 8 uses block 5.
			if (Level%2 == 0)
			{
				try
				{
					RCrab_sprites =	(Level / 2) + 1; 
				}
				catch(Exception e) {};
			}
		}			
		// With BallSender true, InitRally puts the ball by the left crab for the level's first
		// rally.
		BallSender = true;
		LCrab.Scores = 0;
		RCrab.Scores = 0;
		if (Level == 8)
			WIN_SCORE = 5;
		else WIN_SCORE = 3;
		InitRally();
   }
	    

    //Rally
    public void InitRally()
    {
        // 10496 = 41 px and 14848 = 58 px, the resting row; the right crab starts at 32768 = 128
        // px.
        LCrab.X = 10496;
        LCrab.Y = 14848;
        LCrab.OnGround = true;
        LCrab.Vx = 0;
        LCrab.Vy = 0;
        LCrab.Hits = 0;
        RCrab.X = 8192*4;
        RCrab.Y = 14848;
        RCrab.OnGround = true;
        RCrab.Vx = 0;
        RCrab.Vy = 0;
        RCrab.Hits = 0;

		// The server is chosen here and then flipped at the end, so serves alternate every rally
		// no matter who scored.
		if (BallSender)
        {
        	// 1280 = 5 pixels in front of the serving crab.
        	Ball.X = LCrab.X +1280;
        }
        else
        {
  			// On level 8 a right-crab serve also sets SharkServing, which keeps MoveRCrab on the
  			// normal speed cap until that crab touches the ball.
  			Ball.X = RCrab.X - 1280 ; 
        	if (Level == 8) SharkServing=true;        
        }

	    // 9216 = 36 px above the top of the field.
	    Ball.Y = 9216;
        Ball.Vx = 0;
        Ball.Vy = 0;
        Ball.OnGround = false;        
        // keyPressed in GS_READY reads the flipped value: false means the player serves in
        // GS_SERVE, and true means play starts at once with the right crab serving.
        BallSender = !BallSender;
        FourHits = false;
        LeftHit = false;
        RightHit = false;
        UpHit = false;
        // Clears any block left over from the last rally so both crabs can touch the ball straight
        // away.
        LCrab.NoHitTimer = RCrab.NoHitTimer = 0;
    }


    /**
     * Draws and, for the play states, also steps the simulation once per call, according to
     * GameStatus; exceptions are printed and the frame is dropped.
     */
    public void paint(Graphics g)
    {
    	try {
    	
    		i=0; cursorY=0; cursorX = 0;

	    	switch( GameStatus )
	    	{
	    		// First paint only: keeps this Graphics as the back buffer for every later frame
	    		// and creates the 160x80 scene and backdrop images.
	    		case GS_CONSTRUCT: 
			    	BackbufferGfx = g;
			    	BackbufferDGfx = DirectUtils.getDirectGraphics(BackbufferGfx);
			    	
					GameSceneImg  = Image.createImage(160, 80);
					GameSceneGfx  = GameSceneImg.getGraphics();
					GameSceneDGfx = DirectUtils.getDirectGraphics(GameSceneGfx);

					bgImg = Image.createImage(160,  80);
					bgGfx = bgImg.getGraphics();
					bgDGfx = DirectUtils.getDirectGraphics(bgGfx);
    
			    	GameStatus = GS_SPLASH;
	    			break;
	    		//Ready Screen
	    		case GS_READY:
					positionWindow();
	    			rand.nextInt();					
					// The field bitmap is copied into bgImg only here; the later states keep
					// drawing that saved backdrop.
					bgDGfx.drawPixels(GameBG, null, 0, 160, 0, 0, 160, 80, 0, 1); 
					DrawSceneAndActors();
	    			// draw ready into place
					BackbufferDGfx.drawPixels(readyImg, readyImgmask, 0, 96, 3, 22, ScreenW, 20, 0, 1);
					// The controls overlay is shown only before the very first rally of a game:
					// level 0 with a 0:0 score.
					if ( Level == 0 && LCrab.Scores == 0 && RCrab.Scores == 0)
					{
						//draw keys
						BackbufferDGfx.drawPixels(ctrlsPix, null, 0, 80, 11, 9, 80, 47, 0, 1);
					}
					break;

				// level won
  		    	case GS_PRAISE: 
					{
					rand.nextInt();
					DrawSceneAndActors();
					BackbufferDGfx.drawPixels(wonderImg, wonderImgmask, 0, 96, 3, 10, ScreenW, 20, 0, 1);
		    		DrawScore();
					break;
	    			}

		    	// Both after-point states keep the crabs and ball moving until they settle; only
		    	// the four-hits state adds its two-line message.
		    	case GS_BALLONGROUND: // After losing rally
		    	case GS_FOURHITS: // After the 4th hit
					{
					rand.nextInt();
					DrawSceneAndActors();
					if (GameStatus == GS_FOURHITS)
					{
						// draw the four hits fault message
						BackbufferDGfx.drawPixels(faultImg, faultImgmask, 0, 96, 3, 10, ScreenW, 20, 0, 1);
						BackbufferDGfx.drawPixels(hitsImg, hitsImgmask, 0, 96, 3, 10+22, ScreenW, 20, 0, 1);
					}
					LCrab.Move(2);
					MoveRCrab();
					RCrab.Move(2);
					// Slows the ball by a sixth each frame, for example 1200 → 1000 → 833, so it
					// rolls to a stop.
					Ball.Vx = (Ball.Vx*5)/6;
					Ball.Move(3);
					if ( BallCollisionNet() || BallCollisionWall() ) 
					{						
						LCrab.IfOnGround(2);
						RCrab.IfOnGround(2);
					}
			    	Ball.IfOnGround(2);
			    	// Forces all three actors to count as grounded, so the all-grounded test in
			    	// keyPressed passes once StatusChangable is set.
			    	LCrab.OnGround = true;
			    	RCrab.OnGround = true; // force them to stop!
			    	Ball.OnGround = true; // force them to stop!
					break;
					}

		    	case GS_SCORE:
					rand.nextInt();
					DrawSceneAndActors();
					DrawScore();
					break;
		    	
				case GS_NEXT:
					rand.nextInt();
					// On level 8, the last level, the final screen (screen 5 of screens.bin) is
					// redrawn every frame instead of a level number.
					if (Level+1 >= MAX_LEVELS)
					{
						// jump to winscreen if level is the last
						pixels = ReadByteArray(path+"screens.bin", 768, 5*768, pixels);
						BackbufferDGfx.drawPixels(pixels, null, 0, 96, 0, 0, ScreenW, ScreenH, 0, 1);
					}
					else
					{
						// Draws the next-level screen only once; keyPressed sets OldStatus to
						// GS_PRAISE on the way in, so the first frame passes this test.
						if (OldStatus == GS_NEXT) break;
						OldStatus = GS_NEXT;

						int delx, dely;
						// Even levels put the number at (50,26) and odd levels at (15,23) in their
						// screen art.
						if (((Level & 1) == 0)) //right column
						{ delx = 50; dely = 26; }
						else
						{ delx = 15; dely = 23; }
						// Backdrops 1 to 4 repeat with Level%4, each 768 bytes into screens.bin.
						pixels = ReadByteArray(path+"screens.bin", 768, 768*((Level%4)+1), pixels);
						BackbufferDGfx.drawPixels(pixels, null, 0, 96, 0, 0, ScreenW, ScreenH, 0, 1);	
		                
		                BackbufferDGfx.drawPixels(levelNum, levelNummask, Level*40*40, 40, delx, dely, 40, 40, 0, 1); 

		                pixels = null;
					}
					break;
		
				case GS_OVER:		    	
					rand.nextInt();
					DrawSceneAndActors();
					BackbufferDGfx.drawPixels(overImg, overImgmask, 0, 96, 3, 10, ScreenW, 20, 0, 1);
					DrawScore();
					break;
		
				case GS_ACHIEVE:		    	
					// display the scores of every level
					rand.nextInt();
					font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
					BackbufferGfx.setFont(font);
					
					clearBackbuffer();
					cursorX = 9;
					cursorY = 4;
					BackbufferGfx.drawString("HIGHSCORES", (ScreenW >> 1), cursorY, Graphics.TOP | Graphics.HCENTER);
					font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
					BackbufferGfx.setFont(font);
					cursorY+=fontH+8;
					i = 0;
					// Three levels per row, so the nine levels fill three rows; i ends at 9.
					while (i < MAX_LEVELS)
					{ 
							BackbufferGfx.drawString( ScoreVS[2*i] + ":" + ScoreVS[2*i+1], cursorX, cursorY,Graphics.LEFT | Graphics.TOP);
							i++;
							BackbufferGfx.drawString( ScoreVS[2*i] + ":" + ScoreVS[2*i+1], cursorX+32, cursorY,Graphics.LEFT | Graphics.TOP);
							i++;
							BackbufferGfx.drawString( ScoreVS[2*i] + ":" + ScoreVS[2*i+1], cursorX+64, cursorY,Graphics.LEFT | Graphics.TOP);
							cursorY+=(fontH+2);
							i++;
					} 
					break;
		    		
				case GS_SPLASH:
					rand.nextInt();
					DrawSplash(); //Splash..
					
					DrawMenuLabel(0, true);

					// True only on the second splash frame since construction.
					if ( sound_wait++ == 1 )
						PlayMusic( SND_SPLASH);
					break;		    	
		    	
				case GS_HELP:
				{
					cameraPosY = 0;
			    	clearBackbuffer();
				
					cursorY = 4;

					font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
					BackbufferGfx.setFont(font);
					// Only page 0 gets the title row, 12 px above its text.
					if (helpIdx == 0)
					{
						BackbufferGfx.drawString("HELP", 48, cursorY, Graphics.TOP | Graphics.HCENTER);
				    	cursorY+=12;
					 }
			    	i = 0;

					// Pages 0 and 1 begin with a bold heading line; page 2 is all plain text.
					if (helpIdx < 2)
					{
						BackbufferGfx.drawString(HELPSTR[helpIdx][i], 0, cursorY,Graphics.LEFT | Graphics.TOP);
				    	i++;
				    	cursorY+=12;
					}

			    	font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
					BackbufferGfx.setFont(font);
				    // Every page has five rows, drawn 12 px apart.
				    while (i < 5) 
				    {
						BackbufferGfx.drawString(HELPSTR[helpIdx][i], 0, cursorY,Graphics.LEFT | Graphics.TOP);
				    	i++; 
				    	cursorY+=12;
				    }
					DrawMenuLabel(0, false);
					break;
				}	    	

				case GS_ABOUT:
				{
					cameraPosY = 0;	
			    
					font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
					BackbufferGfx.setFont(font);
	
					{
						// ABOUT_SCROLL_SPEED is 1, so this holds on every frame and the text moves
						// one pixel per frame.
						if (0 == helpIdx%ABOUT_SCROLL_SPEED)
						{
							// Repaint Background
					    	clearBackbuffer();
	
							i = helpIdx/(ABOUT_SCROLL_SPEED*(fontH+4));
							cursorY = -((helpIdx/ABOUT_SCROLL_SPEED) % (fontH+4));
							// Draws a screenful of lines plus two, so partly visible lines at the
							// top and bottom are covered.
							while (i < ScreenH/(fontH+4)+2+helpIdx/(ABOUT_SCROLL_SPEED*(fontH+4)))
							{
								// The modulo wraps the list so the credits loop without a gap.
								BackbufferGfx.drawString(ABOUTSTR[i%ABOUTSTR.length], ScreenM, cursorY, Graphics.TOP | Graphics.HCENTER);
						    	i++;
								cursorY+=(fontH+4);
							}
						}
						helpIdx++;
						// Wraps the offset after the whole list has scrolled past.
						if (helpIdx >= (ABOUTSTR.length*(fontH+4)*ABOUT_SCROLL_SPEED))
							helpIdx = 0;
						// UP presses in keyPressed can push the offset below zero; it is clamped
						// back here.
						if (helpIdx < 0)
							helpIdx = 0;
					}
				    DrawMenuLabel(0, false);
					break;
				}
				case GS_MENU:
				{
					menu.Draw(BackbufferGfx);
				    DrawMenuLabel(1, false);
					break;
				}
				case GS_VS:
				{						
	    			// The intro runs only when a new opponent appears, on even levels.
	    			if ( (Level&1) == 1 ) 
	    			{
	    				GameStatus = GS_READY;
	    				break;
	    			}
					VStime = 0;
					PlayMusic( SND_VS);
					// There is no break here, so control falls into GS_VS2 and the first animation
					// frame is drawn in this same paint.
					GameStatus = GS_VS2;
				}

				case GS_VS2:
				{
					// When VStime reaches 30 the status changes, but this frame is still drawn
					// through the fall-through below.
					if (++VStime == 30)
						GameStatus = GS_VS3;
					// Frames 1..10: the opponent slides in (VSoppX 36 → 0), the VS badge is hidden
					// at -40, and the text waits at x 100, right of the 96-pixel screen.
					if (VStime <= 10)
					{
						VSoppX = 40-VStime*4;
						VSimgY = -40;
						VStxtX = 100;
					}
					else
					if (VStime <= 15)
					{
						// Frames 11..15 shift the backdrop out to 10 px while the badge drops from
						// -35 to -19.
						VSoppX = (VStime-10)*2;
						VSimgY = 1-(20-VStime)*4;
					}
					else
					if (VStime <= 20)
					{
						// Frames 16..20 bring the shift back to 0 and finish the drop; frame 20
						// gives VSimgY = 1, which the drawing code clamps to 0.
						VSoppX = (20-VStime)*2;
						VSimgY = 1-(20-VStime)*4;
					}
					else
					{
						VSoppX = 0;
						VSimgY = 0;
						// Frames 21..29 slide the text in from x 90 to x 10.
						VStxtX = (30-VStime)*10;
					}
					// Short vibrations mark the end of the slide at frame 10 and the badge landing
					// at frame 20.
					if ((VStime == 10) && VibrationOn) DeviceControl.startVibra(100,100); else
					if ((VStime == 20) && VibrationOn) DeviceControl.startVibra(50,50); 
					
				}
				case GS_VS3:
				{												    	
					clearBackbuffer();
					// Uses the same pairing as RCrab_sprites, Level/2+1.
					int VSpixIdx = (Level/2)+1;
					// drawing VS screen	
					BackbufferGfx.drawImage(VS_0, -VSoppX, 0, 0);

                    // Each opponent portrait is 56x36 = 2016 pixels in the data.
                    BackbufferDGfx.drawPixels(VSoppPix, null, 2016*VSpixIdx, 56, ScreenW/2+VSoppX, 0, 56, 36, 0, 1);
					
					// At -34 or below the badge is fully hidden; otherwise the offset -VSimgY*32
					// skips its top rows, so it looks as if it slides down from above the screen.
					if (VSimgY > -34)
					{
						if (VSimgY > 0) VSimgY=0;
                        BackbufferDGfx.drawPixels(VS_Pix, VS_Pixmask, -VSimgY*32, 32,32, 0, 32, 34+VSimgY, 0, 1);
					}
                    // Each opponent's caption is a 96x23 strip of 2208 pixels.
                    BackbufferDGfx.drawPixels(VStxtPix, null, (Level/2)*23*96, 96, VStxtX, 40, ScreenW, 23, 0, 1);
		                    					
					break;					
				}
			// Lets the player walk along with the ball before serving; the actual serve comes from
			// keyPressed.
			case GS_SERVE:
                {					
					if (LeftHit)
    				{
						LCrab.X -= SPEED;
    					LCrab.Vx = -SPEED;
    					if (LCrab.X < LCrab.XLeft )
    						LCrab.X = LCrab.XLeft;
    				}
    				else
    				if (RightHit)
    				{
						LCrab.X += SPEED;
    					LCrab.Vx = SPEED;
    					// XRight less 2048, which keeps the server 8 pixels short of its right
    					// limit.
    					if (LCrab.X > LCrab.XRight - 8192 / 4)
    						LCrab.X = LCrab.XRight - 8192 / 4;
    				}
    				else
    					LCrab.Vx = 0;
					// The ball is held 3072 = 12 pixels right of the server.
					Ball.X = LCrab.X + 3072;
					positionWindow();
					DrawSceneAndActors();
		    		// Bit 1 of ServeBob switches every two frames: two frames up by one pixel,
		    		// then two down, so the ball bobs in place.
		    		if((ServeBob &2) == 0)
		    				Ball.Y -= 256;
		    			else Ball.Y += 256;
		    			ServeBob++;	    			
                    break;		                    
			    }
			    case GS_PLAYING:
				{
				    					    	
    				// A jump can start only from the ground; in the air the crab keeps the
    				// vertical speed it already has.
    				if (LCrab.OnGround)
    				{
    					if (UpHit)
    						LCrab.Vy = JUMP_INITSPEED;
    					else
    						LCrab.Vy = 0;
    				}

    				if (LeftHit)
    					LCrab.Vx = -SPEED;
    				else if (RightHit)
    					LCrab.Vx = SPEED;
    				else
    					LCrab.Vx = 0;

					// Only its resting vertical speed is set here; MoveRCrab sets its horizontal
					// speed and any jump.
					if (RCrab.OnGround)
					{
						RCrab.Vy = 0;
					}


					MoveRCrab();					
					
					// Saves the ball position before moving it; BallCollisionCrab aims the return
					// from this point.
					X0 = Ball.X;
					Y0 = Ball.Y;
					Ball.Move( 0 );
					LCrab.Move( 2 );
					RCrab.Move( 2 );
	
					// Landing checks run after a collision so a crab or ball pushed during contact
					// is settled in the same frame.
					if (BallCollisionDetect())
					{
						LCrab.IfOnGround( 2 );
						RCrab.IfOnGround( 2 );
					}
			    	Ball.IfOnGround( 2 );
			    	
			    	positionWindow();
					DrawSceneAndActors();

					// The four-hit rule is applied once per rally; FourHits also makes
					// BallCollisionCrab ignore further touches.
					if ( FourHits == false )
					{
						if (LCrab.Hits >= MAX_HITS)
						{
							FourHits = true;
							RCrab.Scores++;
							WhoGetScore = false;
						}
						else
						if (RCrab.Hits >= MAX_HITS)
						{
							FourHits = true;
							LCrab.Scores++;
							WhoGetScore = true;
						}
					}
					
					if (FourHits)
					{
	    				LCrab.Vx = 0;
	    				GameStatus = GS_FOURHITS;
						StatusChangable=false;
	    				PlayMusic( SND_4HITS);
					}
					else
					    					        	   			
    					if (Ball.OnGround)
    					{
							// 20480 = 80 px, the net line: a ball landing on or left of it gives
							// the right crab the point.
							if (Ball.X <= ((FieldW >> 1) << 8 ))
							{
								RCrab.Scores++;
								WhoGetScore = false;
							}
							else
							{
								LCrab.Scores++;
								WhoGetScore = true;
							}
    						LCrab.Vx = 0;
    						GameStatus = GS_BALLONGROUND;
		    				if (VibrationOn) DeviceControl.startVibra(100,100);	    				
    						PlayMusic( SND_HIT_GND);
							StatusChangable=false;
    					}
				}
			break;

	    	}
	    			    	
	    	// Draws a one-pixel white row just below the 96x64 game area on every frame.
	    	BackbufferGfx.setColor(0xffffff);
	    	BackbufferGfx.fillRect(0, ScreenH, ScreenW, 1);
	    	BackbufferGfx.setColor(0);	

			// FrameCounter drives the blinking label in DrawMenuLabel.
			FrameCounter++;
			
    		frameskip++;
		}
		catch(Exception e)
		{
			System.out.println("Exception in paint(Graphics g): "+e);
		}
    }
    
    /**
     * Handles keys from the system and the KEY_NUM0 that run() injects when a timer expires;
     * GameStatus decides what each key does.
     */
    public void keyPressed(int keyCode) 
    {
		// Key codes -7 and -5 open the menu from any state below GS_MENU, and also from a serve.
		if ((keyCode == -7 || keyCode == -5) && ((GameStatus < GS_MENU) || (GameStatus == GS_SERVE)))
		{
			// GS_MAX has the same value as GS_ACHIEVE, so the splash and high-score screens open
			// the main menu profile.
			if (GameStatus != GS_SPLASH && GameStatus != GS_MAX )
			{ 
				// From game over, the in-game menu opens with the profile argument 1; the other
				// in-game states use 0.
				if (GameStatus == GS_OVER)
				{
					OldStatus = GameStatus;
					menu.SetProfile(GameMenu.kMenu_Profile_InGame, (byte) 1);
				}
				else	
				if ((GameStatus < GS_MAX) || (GameStatus == GS_PLAYING) || (GameStatus == GS_SERVE))
				{
					OldStatus = GameStatus;
					menu.SetProfile(GameMenu.kMenu_Profile_InGame, (byte) 0);
				}
			}
			else
				menu.SetProfile(GameMenu.kMenu_Profile_Main, (byte) 0);
			
			GameStatus = GS_MENU;
		}
		else
    	{
    		switch (GameStatus)
    		{
				case GS_ABOUT:
				// Scrolls the credits by one text height each press; GS_ABOUT painting wraps or
				// clamps the offset.
				switch (getGameAction(keyCode)) {
				case Canvas.UP:
						helpIdx -= (fontH);
						break;
					case Canvas.DOWN:
						helpIdx += (fontH);
						break;
				}
			    	break;
    		
			case GS_MENU:
				menuAction(keyCode);
				break;

			case GS_PLAYING:
    			gameAction( keyCode );
	    		break;
	    		
	    	case GS_SERVE:     			
	    		// move the serving crab, any other key serves
    			if ((keyCode == -3) || (keyCode == Canvas.KEY_NUM4) )
    			{
    				UpHit = false;
    				LeftHit = true;
    				RightHit = false;
    			}
    			else if ( (keyCode == -4) || (keyCode == Canvas.KEY_NUM6) )
    			{
    				UpHit = false;
    				LeftHit = false;
    				RightHit = true;
    			}
    			else
				{
					// Any other key serves, but only after more than ten frames in GS_SERVE; the
					// early return also skips the StatusChangable update at the end.
					if (frameskip++ > 10)
					{
		    			GameStatus = GS_PLAYING;
		    			frameskip = 0;    			    			
					}else return;
				}
	    		break;
		
			case GS_HELP:
				// Pages 0..2, wrapping at both ends.
				switch (getGameAction(keyCode)) {
					case Canvas.UP:
						helpIdx--;
						if (helpIdx < 0)
							helpIdx = (short)(HELPSTR.length-1);
						break;
					case Canvas.DOWN:
						helpIdx++;
						if (helpIdx > HELPSTR.length-1)
							helpIdx = 0;
						break;
				}
				break;

			case GS_READY:
					if ( BallSender )
	    				GameStatus = GS_PLAYING;
	    				else
	    				{
	    					GameStatus = GS_SERVE;
	    					frameskip = 0;
	    				}
	    			break;
	
			// After the score screen a fresh rally starts, and InitRally flips the server.
			case GS_SCORE:
					InitRally();
		    		GameStatus = GS_READY;
					break;
		
			case GS_PRAISE:
	    			// Recording GS_PRAISE here lets the first GS_NEXT paint pass its draw-once
	    			// test.
	    			OldStatus = GameStatus;
	    			GameStatus = GS_NEXT;
			    	PlayMusic( SND_NEXTLEVEL );
	    			break;

			case GS_VS3:
				GameStatus = GS_READY;
           		break;
			case GS_VS2:		
				// Skips the intro: the next paint raises VStime to 30, draws the final layout and
				// switches to GS_VS3.
				VStime = 29;
				GameStatus = GS_VS2;
           		break;

			case GS_BALLONGROUND:// abort BallOnGround timer, so short-cut to score now
 				// check if the game is over
				if (Ball.OnGround && LCrab.OnGround && RCrab.OnGround && StatusChangable )
   				{                		    			
	    			if ( RCrab.Scores >= WIN_SCORE)
	    			{
		    			GameStatus = GS_OVER;
	    				if (VibrationOn) DeviceControl.startVibra(100, 100*5); 		    				
    					PlayMusic( SND_LOSEGAME);		    			
	    			}
	    			else if ( LCrab.Scores >= WIN_SCORE )
	    			{
	    				GameStatus = GS_PRAISE;
    					PlayMusic( SND_WINGAME);		    							    				
		    		}
		    		else
	    			{	
	    				GameStatus = GS_SCORE;
	    				if ( WhoGetScore )
	    					PlayMusic( SND_WINONE);
	    				else
	    					PlayMusic( SND_LOSEONE);
	    			}
				}
	    		break;

			case GS_FOURHITS: 
	    			
	    		if (Ball.OnGround && LCrab.OnGround && RCrab.OnGround && StatusChangable)
				{
			
	    			if ( RCrab.Scores >= WIN_SCORE)
		    		{
		    			GameStatus = GS_OVER;
			    		if ( VibrationOn) DeviceControl.startVibra(100, 100*5); 		    	    				
    					PlayMusic( SND_LOSEGAME);		    			
		    		}
	    			else if ( LCrab.Scores >= WIN_SCORE)
		    		{
		    			GameStatus = GS_PRAISE;
    					PlayMusic( SND_WINGAME);		    							    									
		    		}
		    		else
		    		{
		    			GameStatus = GS_SCORE;		    		
	    				if ( WhoGetScore )
	    					PlayMusic( SND_WINONE);
	    				else
	    					PlayMusic( SND_LOSEONE);
	
		    		}
	    		}
	    			
	    		break;
	    		
		// scores screen -> splash screen
    		case GS_ACHIEVE:
    			GameStatus = GS_SPLASH;
    			break;
 	    	case GS_OVER:
 	    		// Saves the level's scores and increments Level before showing the score table.
 	    		InitLevel(true);
			    GameStatus = GS_ACHIEVE;
	    		break;
	    		
	    	case GS_NEXT:
    			// Saves the scores and moves on; after the ninth level the score table appears
    			// instead of the next intro.
    			InitLevel(true);
		        if (Level >= MAX_LEVELS)
    	    	{
			    	GameStatus = GS_ACHIEVE;
    		    	break;
    	    	}
    			GameStatus =  GS_VS;
	    		break;
    		}
			// Entering a timed state blocks the next advance until run() sets StatusChangable
			// after REMAIN_TIMER.
			if (GameStatus != OldStatus)
				if (GameStatus < GS_MAX) StatusChangable = false;
		}	
    }

    /**
     * Releases only the flags each key sets, so a diagonal jump held with a direction key keeps
     * that direction.
     */
    public void keyReleased(int keyCode) 
    {
    	if (GameStatus == GS_PLAYING || GameStatus == GS_SERVE)
    	{	
	    	switch (keyCode)
			{
				case Canvas.KEY_NUM1:
				case Canvas.KEY_NUM7:
					UpHit = false;
					LeftHit = false;
					break;
				case Canvas.KEY_NUM2:
				case Canvas.KEY_NUM8:
				case -1:
					UpHit = false;
					break;					
				case Canvas.KEY_NUM3:
				case Canvas.KEY_NUM9:
					UpHit = false;
					RightHit = false;
					break;					
				case Canvas.KEY_NUM4:
				case -3:
					LeftHit = false;
					break;
				case Canvas.KEY_NUM6:
				case -4:
					RightHit = false;
					break;
			}
		}	
    }

    /**
     * Tests in a fixed order and stops at the first contact: left crab, right crab, wall, then
     * net. The 3840 (15 px) margin skips the crab test while the ball is well away from that
     * crab's range.
     */
    public boolean BallCollisionDetect()
    {
    	if ((Ball.X <= LCrab.XRight + 3840) && (BallCollisionCrab(LCrab,1))) return true;

    	if ((Ball.X >= RCrab.XLeft - 3840) && (BallCollisionCrab(RCrab,2))) return true;

		if (BallCollisionWall())	return true;
			
		if (BallCollisionNet())	return true;
			
		return false;
    }

    /**
     * 9 << 8 = 2304 and 154 << 8 = 39424 are the ball's side limits; a ball past one is put back
     * 256 (one pixel) inside it.
     */
    public boolean BallCollisionWall()
    {
		    	if (Ball.X <= BALLX_LEFT << 8)
		    	{
		    		Ball.X = ((BALLX_LEFT << 8) + 256);
		    	}
		    	else
		    	if (Ball.X >= BALLX_RIGHT << 8 )
		    	{
		    		Ball.X = ((BALLX_RIGHT << 8) - 256);
		    	}
		    	else
		    		return false;
	    		// Reverses the speed and keeps two thirds of it, for example -900 → 600; a speed
	    		// that rounds to 0, such as 1, becomes 256.
	    		Ball.Vx = -((Ball.Vx<<1)/3);
	    		if ( Ball.Vx == 0)
	    			Ball.Vx = 256 ; //bounce
		    	return true;
    }		    	

    /**
     * Works in whole pixels. The ball's horizontal span is widened by one frame of travel in its
     * moving direction so a fast ball cannot skip over the net.
     */
    public boolean BallCollisionNet()
    {	    	
			int bx1 = (Ball.X >> 8) - (BallW >> 1); // left
			int bx2 = bx1 + BallW; // right
			int by2 = (Ball.Y >> 8) + (BallH >> 1); // bottom
			if (Ball.Vy > 0)
				by2 += (Ball.Vy >> 8);
			if (Ball.Vx>0)
			{ 
					bx2 += (Ball.Vx >> 8);
			}
			else
			{
					bx1 += (Ball.Vx >> 8);
			}
			
			if ((bx2 >= NETX) && (bx1 <= NETX))
			{
				// A falling ball whose bottom is exactly on the net top at 50 bounces up at half
				// its speed.
				if ( (by2 == NETY) && ( Ball.Vy > 0 ) )
				{
					Ball.Vy = -(Ball.Vy>>1);
					return true;
				}
				else if  (by2 > NETY) 
  				{
    				// Below the net top the ball bounces sideways. Shift binds more loosely than
    				// +, so X becomes (80 ± 12) << 8 on the side it now moves toward; for example,
    				// Vx +512 gives -512 and X = 68*256 = 17408.
    				Ball.Vx = -Ball.Vx;
	    			Ball.X = NETX + BallW*((Ball.Vx > 0) ? 1 : (-1)) << 8;
					return true;
				}
			}
			return false;	    		    		
    }

    /**
     * Handles a touch by one crab. The ball's new velocity comes from the crab's movement and
     * where the ball came from relative to the crab, and the side's hit count is updated.
     */
    public boolean BallCollisionCrab(Actor player, int player_id)
    {
		// The timer is decremented on every call, so after a touch the crab is ignored for the
		// next two calls.
		if ((player.NoHitTimer--) > 0 ) return false;
		
		if (Ball.OnGround || FourHits) return false; 
			
		// Boxes are in fixed point: CrabW << 7 is half the crab width, and the crab box runs from
		// its top Y down CrabH pixels.
		int px1 = player.X - (CrabW << 7); //left
		int px2 = px1 + (CrabW << 8); //right
		int py1 = player.Y; //top
		int py2 = py1 + (CrabH << 8); //bottom		

		int bx1 = Ball.X - (BallW << 7); //left
		int bx2 = bx1 + (BallW << 8); //right
		int by1 = Ball.Y - (BallH << 7); //top
		int by2 = by1 + (BallH << 8); //bottom

		// The ball box is stretched by one frame of vertical speed, in the direction it is moving.
		if (Ball.Vy > 0)
			by2 += Ball.Vy;
		else
			by1 += Ball.Vy;
		
		// Non-short-circuit & is fine here because every term is a plain comparison.
		if ((bx1 < px2) & (px1 < bx2) & (by1 < py2) & (py1 < by2))
		{
			int dx = X0 - player.X;
			int dy = Y0 - player.Y;
			// Shifts dy up by one pixel when the ball came from below the crab's top.
			if (dy > 0) dy -= 256;
			// Horizontal return is the crab's speed plus a third of the offset from the crab. For
			// example, a ball 8 px right of a still crab gives 2048/3 = 682, capped at ±1728
			// (SPEED/2*3).
			Ball.Vx = player.Vx + (dx) / 3;
			player.Vx = player.Vx >> 1;
			int maxV = (SPEED>>1)*3;
		    if (Math.abs(Ball.Vx)>maxV) Ball.Vx=(Ball.Vx>0)?maxV:-maxV;
			int maxVy = ((Math.abs(JUMP_INITSPEED)<<2)+Math.abs(JUMP_INITSPEED))/10;
			int minVy = 1536;
			// Starts from the crab's vertical speed less 768 and snaps the size to 1280 if larger
			// or 1536 if smaller. For example, a crab on the ground gives -768, which becomes
			// -1536.
			Ball.Vy = player.Vy - (256+512);
		    if (Math.abs(Ball.Vy)>maxVy)
		    	Ball.Vy=(Ball.Vy>0)?maxVy:-maxVy;
		    else
		    if (Math.abs(Ball.Vy)<minVy)
		    	Ball.Vy=(Ball.Vy>=0)?minVy:-minVy;
			// Points the ball away from the side it came in on, then places it fully above or
			// below the crab box.
			if (Ball.Vy*dy < 0) Ball.Vy=-Ball.Vy;					
			if (Ball.Vy <= 0)
				Ball.Y = py1 - (BallH << 8) - 256 ;
			else
				Ball.Y = py2 + 256;

			// A crab in the air and moving slowly scales the speed by the crab's share of a full
			// jump speed; the next line then forces the ball upward at least 512.
			if ((player.Y < player.YBottom) && ( Math.abs(player.Vy) < (Math.abs(JUMP_INITSPEED) >> 1)))
   				Ball.Vy = Math.abs(Ball.Vy * player.Vy / Math.abs(JUMP_INITSPEED));
	    	if (Ball.Vy > -2*256) Ball.Vy = -2*256;

	    	// Replaces the crab's vertical speed with a small positive (downward) value, larger
	    	// when the return was soft.
	    	if (Math.abs(Ball.Vy) <= minVy)
    		player.Vy = 2;
	    	else
	    		player.Vy = 1;

			//Hero adjustments
			int xb=Ball.X-player.X;
			int yb=Ball.Y-player.Y;			
			int dxh = Math.abs(xb>>8);
			int dyh = Math.abs(yb>>8);					    		
			// When the ball centre ends up within 15 px across and 12 px down of the crab, the
			// offset is added to the ball's speed and the ball is moved 4 px away from the crab.
			if (dxh < 15 && dyh < CrabH)
			{
				Ball.Vx += xb;
				if(player.Vy<0)Ball.Vy += player.Vy<<2;
				if( xb > 0 )
					Ball.X -= 256*4; //back
				else
		            Ball.X += 256*4; //forth				
			}

			PlayMusic( SND_HIT_BALL);
			// Counts this side's consecutive touches and clears the other side's, so MAX_HITS
			// counts only an unbroken run by one crab.
			player.Hits++;
	    	player.NoHitTimer = NO_HIT_TIMER;
    		//Reset the players counter who does not hit		
			if(player == LCrab)
			{
				RCrab.NoHitTimer = 0;
				RCrab.Hits = 0;
			}
			else					
			{
				LCrab.NoHitTimer = 0;
				LCrab.Hits = 0;
				SharkServing=false;
			}
			return true;
		}    	    	
		return false;
    }

    /**
     * Sets the right crab's velocity from the ball's position and a one-frame forecast of it, with
     * level-based bias and random jitter.
     */
    public void MoveRCrab()
    {    
	    	DeltaX = 0; DeltaY = 0;						  	

				        		bx = Ball.X >> 8;
					        	by = Ball.Y >> 8;

					        	bvx = Ball.Vx >> 8;
					        	bvy = Ball.Vy >> 8;	
	    
	    // A crab at or below its ground row treats the ball as 4 px further right.
	    if (RCrab.Y >= RCrab.YBottom) bx += 4;    	

				        	// If the ball is heading right but still left of the level's
				        	// threshold, or is heading left on the left side, the crab idles.
				        	// Levels 0..3 slow to two thirds of their speed, while later levels
				        	// walk at 576 toward 117.75..122.25 px (30144..31296).
				        	if (((bx <  AIvalues[Level][0]) && (bvx > 0 )) ||
				        		((bx <  NETX) && (bvx < 0 )))
				        	{
				        		if ( Level < 4 )
				        		RCrab.Vx = (RCrab.Vx<<1)/3;
				        		else
				        		{
				        			if ( RCrab.X > 31296 ) RCrab.Vx = -576;
				        			else
				        			if ( RCrab.X < 30144 ) RCrab.Vx = 576; 
				        			else
				        				RCrab.Vx = 0;
				        		} 
				        		return;
				        	}

             // Aims at where the ball will be after two thirds of a frame's movement.
             int AIbx = bx + (bvx<<1)/3;
             int AIby = by + (bvy<<1)/3;

			 DeltaX = ((AIbx - (RCrab.X>>8)));
			 DeltaY = ((AIby - (RCrab.Y>>8)));
				// Java's % can be negative, so with a spread of 11 the jitter lies between -15 and
				// +5.
				DeltaX += rand.nextInt() % AIvalues[Level][2] - (AIvalues[Level][2])/2;
				DeltaY += rand.nextInt() % AIvalues[Level][2] - (AIvalues[Level][2])/2;


				// Blends old and new speed. For example, on level 0 with Vx 0 and DeltaX -20, the
				// result is (-20+14)*256/4 = -384.
				RCrab.Vx *= AIvalues[Level][3];
				RCrab.Vx += ((DeltaX+AIvalues[Level][1])<<8);
				RCrab.Vx /= AIvalues[Level][4];

				// Jumps when the ball is within 24 px on both axes and more than 6 px to its left,
				// the ball is in play, and fewer than three touches have been made. The jump is
				// lower (-1920) when the ball is left of x 92, and the caps below then limit the
				// -1536 lunge.
				if( RCrab.OnGround && !Ball.OnGround && !FourHits && RCrab.Hits < 3 &&
					Math.abs(DeltaX)<24&&Math.abs(DeltaY)<24&&(DeltaX<-6))
				{
					RCrab.Vy = ( bx < RCrabX_LEFT ) ? -1920 : JUMP_INITSPEED;
					RCrab.Vx = -1536;

				}

				if ((Level == 8) && !SharkServing) // Special Control
				{
					// On level 8, once the serve has been touched, the cap is SPEED*8/7 = 1316
					// instead of 1152.
					if (RCrab.Vx > SPEED*8/7)     RCrab.Vx = SPEED*8/7;
					else if (RCrab.Vx < -SPEED*8/7) RCrab.Vx = -SPEED*8/7;
				} else				
				if (RCrab.Vx > SPEED)     RCrab.Vx = SPEED;
				else if (RCrab.Vx < -SPEED) RCrab.Vx = -SPEED;

				// Stops at rally end, and stops when already at the right limit while heading
				// right.
				if ( ( Ball.OnGround ) || ( FourHits ) )
	    			RCrab.Vx = 0;
	    		else if ( ( RCrab.X > RCrab.XRight - 2 ) && ( RCrab.Vx > 0 ))
	    			RCrab.Vx = 0;// dont run out of the field
    }

    /**
     * Composes one frame: backdrop, crabs with shadows, HUD, ball and net are drawn into the
     * 160x80 scene, which is then copied to the back buffer shifted by the camera.
     */
    public void DrawSceneAndActors()
    {
				GameSceneGfx.drawImage(bgImg, 0, 0, Graphics.LEFT | Graphics.TOP );
				// Each 16x8 frame is 128 pixels; the frame index steps every 22 px of ball height
				// above YBottom. For example, 30 px up gives frame 1.
				GameSceneDGfx.drawPixels(bwPix, bwPixmask, (((Ball.YBottom-Ball.Y)/(22*256)) << 7), 16, (Ball.X >> 8) - 8, (Ball.YTop >> 8)-2, 16, 8, 0, 1);

				// In the score, praise and game-over states the crabs strike win or lose poses,
				// raised 4 px higher than in play.
				if ( (GameStatus != GS_SCORE) && (GameStatus!= GS_PRAISE) && (GameStatus!= GS_OVER) )
				{
					LCrab.Draw(GameSceneGfx);
					LCrab.DrawShadow(GameSceneGfx); 

		    		// Draw shadows, follows the camera
		    		GameSceneDGfx.drawPixels(shw, shwmask, (LCrab.shwSpr.currentFrame<<6) + (LCrab.shwSpr.currentFrame<<5) + (LCrab.shwSpr.currentFrame<<4), 16, LCrab.shwSpr.X, LCrab.shwSpr.Y, 16, 7, 0, 1);
		    		
		    		LCrab.DrawActor(GameSceneGfx);
					// with sprites
					GameSceneDGfx.drawPixels(sprites, spritesmask, (LCrab.sprite.currentFrame<<9) + (LCrab.sprite.currentFrame<<6), 24, LCrab.sprite.X, LCrab.sprite.Y-2, 24, 24, 0, 1);
										
					RCrab.Draw(GameSceneGfx);
			    	RCrab.DrawShadow(GameSceneGfx);

		    		// Draw shadows, follows the camera
		    		GameSceneDGfx.drawPixels(shw, shwmask, (RCrab.shwSpr.currentFrame<<6) + (RCrab.shwSpr.currentFrame<<5) + (RCrab.shwSpr.currentFrame<<4), 16, RCrab.shwSpr.X, RCrab.shwSpr.Y, 16, 7, 0, 1);
						
					RCrab.DrawActor(GameSceneGfx);
		    		// with sprites
					GameSceneDGfx.drawPixels(sprites, spritesmask, (RCrab_sprites << 12)+(RCrab_sprites << 9)+ (RCrab.sprite.currentFrame<<9) + (RCrab.sprite.currentFrame<<6), 24, RCrab.sprite.X, RCrab.sprite.Y-2, 24, 24, 0, 1);

				}
		    	else
		    	{
					LCrab.DrawWinOrLose(GameSceneGfx, WhoGetScore);

		    		// Draw shadows, follows the camera
		    		GameSceneDGfx.drawPixels(shw, shwmask, 0, 16, LCrab.shwSpr.X, LCrab.shwSpr.Y, 16, 7, 0, 1);
		    		
		    		// with sprites
					GameSceneDGfx.drawPixels(sprites, spritesmask, (LCrab.sprite.currentFrame<<9) + (LCrab.sprite.currentFrame<<6), 24, LCrab.sprite.X, LCrab.sprite.Y-6, 24, 24, 0, 1);
					RCrab.DrawWinOrLose(GameSceneGfx, !WhoGetScore);

		    		// Draw shadows, follows the camera
		    		GameSceneDGfx.drawPixels(shw, shwmask, 0, 16, RCrab.shwSpr.X,  RCrab.shwSpr.Y, 16, 7, 0, 1);
		    		
		    		// with sprites
					GameSceneDGfx.drawPixels(sprites, spritesmask, (RCrab_sprites << 12)+(RCrab_sprites << 9)+(RCrab.sprite.currentFrame<<9) + (RCrab.sprite.currentFrame<<6), 24, RCrab.sprite.X,  RCrab.sprite.Y-6,24, 24, 0, 1);
					
		    	}

		    	DrawInfoBar();
		    	

				GameSceneDGfx.drawPixels(VolleyPix, VolleyPixmask, 0, 16, (Ball.X >> 8)-9 , (Ball.Y >> 8), 16, 16, 0, 1);
    			GameSceneDGfx.drawPixels(NetPix, NetPixmask, 0, 8, Net.X, Net.Y,  8, 28, 0, 1);

				// Negative offsets move the camera window to the top-left corner of the screen.
				BackbufferGfx.drawImage(GameSceneImg, -cameraPosX, -cameraPosY, Graphics.LEFT | Graphics.TOP );

				DrawMenuLabel(0, false);		    		    	
    }

	/**
	 * Applies the menu item that GameMenu reports for the key; a key code of 0 is ignored.
	 */
	public void menuAction(int keyCode) {
		if ( keyCode != 0) {
		switch ( menu.HandleKeyEvent( keyCode ) ) {

			case GameMenu.kMenu_Item_Continue: // back
				// Goes back to the state that was saved when the menu opened.
				GameStatus = OldStatus;
				break;
			case GameMenu.kMenu_Item_Sound: SoundOn = !SoundOn; break; // sound on/off

			case GameMenu.kMenu_Item_Help: // help
				helpIdx = 0;
				GameStatus = GS_HELP;
				break;

			case GameMenu.kMenu_Item_About: // about
				helpIdx = 0;
				GameStatus = GS_ABOUT;
				break;

			case GameMenu.kMenu_Item_Exit: m_sv.destroyApp( true );     break; // exit

			case GameMenu.kMenu_Item_NewGame: // new game
				BallSender = true;
				LCrab.Scores = 0;
				RCrab.Scores = 0;
				StatusChangable = false;
				// InitGame resets the level and scores; GS_VS then shows the first opponent.
				InitGame();
				GameStatus = GS_VS;
	        	break;
	        case GameMenu.kMenu_Item_Restart: // restart the level
				BallSender = true;
				LCrab.Scores = 0;
				RCrab.Scores = 0;
				StatusChangable = false;
				// Replays the current level from 0:0 without changing Level.
				InitLevel(false);
	        	GameStatus = GS_READY;
	        	break;
			case GameMenu.kMenu_Item_MainMenu: // back to splash
				menu.SetProfile(GameMenu.kMenu_Profile_Main, (byte) 0);
				GameStatus = GS_SPLASH;
				break;
		}
		}
	}	
	
	/**
	 * Maps number keys to movement flags in play; 1 and 3 combine a jump with a direction, and -1
	 * is the up key.
	 */
	public void gameAction( int keyCode )
	{

		switch (keyCode)
		{
			case Canvas.KEY_NUM1:
					UpHit = true;
					LeftHit = true;
					RightHit = false;
				break;
				
			case Canvas.KEY_NUM2:
			case -1:
					UpHit = true;
					LeftHit = false;
					RightHit = false;
				break;

			case Canvas.KEY_NUM3:			
					UpHit = true;
					LeftHit = false;					 
					RightHit = true;
				break;
				
			case Canvas.KEY_NUM4:
				UpHit = false;
				LeftHit = true;
				RightHit = false;
				break;
				
			case Canvas.KEY_NUM6:
				UpHit = false;
				LeftHit = false;					 
				RightHit = true;
				break;
		}			    			
    }
    
    public void hideNotify()
    {
    }
    
    public void showNotify()
    {
    }

    /**
     * With blink set, the label is shown only while bit 3 of FrameCounter is set: eight frames on,
     * eight frames off.
     */
    public void DrawMenuLabel(int MenuId, boolean blink) {
    	if (!blink || ((FrameCounter & 8) != 0) ) {
    	    int y = 60;
        	// Id 0 draws the 24x4 label at x 72; any other id draws the 32x4 label at x 64, both
        	// on row 60.
        	if (MenuId == 0) BackbufferDGfx.drawPixels(menu_menu, menu_menumask, 0, 24, 72, y, 24, 4, 0, 1);
				else
	        		BackbufferDGfx.drawPixels(menu_sel, menu_selmask, 0, 32, 64, y, 32, 4, 0, 1);
        	}
	}		

	//*******************************************************************************
	public void DrawSplash()
	{
		// Draws the splash, then moves its animation one step; SplashStep runs a small state
		// machine. Step 0 walks the crab, step 1 walks it back to x 35, steps 2..5 wiggle, and
		// steps 6..7 jump and kick the ball twice. After that, steps -7..-1 let the ball fall and
		// settle before the cycle restarts.
		BackbufferDGfx.drawPixels(splashPix, null, 0, 96, 0, 0, ScreenW, ScreenH, 0, 1);
        if ( SBallY >= 0)
        BackbufferDGfx.drawPixels(SBallPix, SBallMask, 0, 16, 37, SBallY, 16, 14- 0, 0, 1);
        else
		BackbufferDGfx.drawPixels(SBallPix, SBallMask, (-SBallY)<<4, 16, 37, 0, 16, 14+SBallY, 0, 1);

		BackbufferDGfx.drawPixels(SCrabPix, SCrabMask, 0, 24, SCrabX, SCrabY, 24, 12, 0, 1);
				
		switch (SplashStep)
		{
		case -7: SBallY+=SBallYV; SBallYV+=2;
				if (SBallY > 25)
				{					
	    			// Overshoots to 29, then 22, 27 and 25 on the next steps to fake a bounce
	    			// before it settles.
	    			SBallY = 29;	//fall down below the line for bounce effect		    			
					SplashStep = -6;
				}
				break;
		
		case -6: SBallY = 22;
					SplashStep = -5;
					break;
		case -5:
					SBallY = 27;
					SplashStep = -4;
					break;
		case -4: SBallY = 25;
					SplashStep = -3;
					break;
		case -3: SplashStep = -2;
					break;
		case -2: SplashStep = -1;
					break;
		case -1:
		        	SplashDelay = 0;
		        	SplashStep = 0;
		        	break;
		
		// Walking steps move one pixel every second frame; the return leaves the rest of the step
		// until the next frame.
		case 0: if( ++SplashDelay < 2) return;
			SplashDelay = 0;
				SCrabX+=1;
				if (SCrabX > 77)
				{
					SCrabX = 77;
					SplashStep = 1;
				}
				break;

		case 1: if( ++SplashDelay < 2) return;
			SplashDelay = 0;
				SCrabX-=1;
				if (SCrabX < 35)
				{
					SCrabX = 35;
					SplashDelay = 0;
					SplashStep = 2;
				}
				break;
		
		case 2: if( ++SplashDelay < 8) return;
				SCrabY +=2	;		
				SplashStep = 3;
				break;
		case 3: SCrabY -=2	;		
				SplashStep = 4;
				break;
		case 4: SCrabY +=2	;
				SplashStep = 5;
				break;
		case 5: SCrabY -=2	;

				SplashStep = 6;
				break;
		case 6: 
				// The first jump is lower (-8) than the second (-11); SplashBounce records which
				// jump is under way.
				if ( SplashBounce == 0) SCrabYV = -8; else SCrabYV = -11;
				SplashStep = 7;
				break;
		case 7: 
				SBallY += SBallYV;	
				SBallYV += 2;	
				if(SBallY > 25)
				{
					SBallY = 25;
				}
				
				SCrabY += SCrabYV;	
				SCrabYV += 2;	
				// The crab's row is 39 or less as soon as it leaves the ground, so the kick
				// happens on the first airborne frame.
				if((SCrabY <= 39) && (SCrabHitBall==false))
				{ 
					SCrabHitBall=true;

					if ( SplashBounce == 0) SBallYV = -7; else SBallYV = -11;
				} 
			
				if(SCrabY >= 39)
				{
					
					SCrabYV = 0;
					SCrabY = 39;
					SCrabHitBall = false;
					SplashDelay = 0;

					// After the first landing the crab waits and jumps again; after the second,
					// the ball is left to fall from step -7.
					if ( SplashBounce == 0)
					{
						SplashBounce = 1;
						SplashStep = 2;
					}
					else
					{
						SplashBounce = 0;
						SplashStep = -7;
					}
				}
				break;
				}
	}
	
	/**
	 * Does nothing when sound is off; otherwise loads the tone sequence for the cue and plays it
	 * once.
	 */
	public void PlayMusic( short id)
	{
		if (!SoundOn) return;
		
		switch (id)
		{
			//SND_HIT_GND
			case SND_HIT_GND:
				snd.init(new byte[]{2,74,58,-128,64,0,-46,-88,41,66,116,37,66,52,0},1);

				break;
			//SND_HIT_BALL
			case SND_HIT_BALL:
				snd.init(new byte[]{2,74,58,-128,64,0,-14,-119,35,66,84,39,66,-108,43,64,0},1);
				break;

			//SND_4HITS
			case SND_4HITS:
				snd.init(new byte[]{2,74,58,-128,64,1,-110,-118,35,66,84,35,66,84,33,66,52,37,66,52,37,66,20,0},1);
				break;
				
			//SND_LOSEONE
			case SND_LOSEONE:
				snd.init(new byte[]{2,74,58,-128,64,1,50,-120,35,66,84,39,66,-108,39,66,84,35,64,0},1);
				break;
				
			//SND_WINONE
			case SND_WINONE:
				snd.init(new byte[]{2,74,58,-128,64,1,18,-119,35,2,112,45,3,16,81,24,0,0},1);
				break;
				
			//SND_NEXTLEVEL
			case SND_NEXTLEVEL:
				snd.init(new byte[]{2,74,58,-128,64,0,-46,-118,35,2,-80,39,3,76,0},1);
				break;
				
			//SND_LOSEGAME
			case SND_LOSEGAME:
				snd.init(new byte[]{2,74,58,-128,64,1,18,-119,34,-60,28,97,-74,26,97,-106,0,0},1);
				break;
				
			//SND_WINGAME
			case SND_WINGAME:
				snd.init(new byte[]{2,74,58,-128,64,1,50,-118,34,-62,108,42,-61,12,89,22,19,96,0},1);
				break;
				
			//SND_SPLASH
			case SND_SPLASH:
		       snd.init(new byte[]{2,74,58,-128,64,1,-78,-117,53,2,12,33,3,16,32,-126,16,34,-61,80,32,-62,16,48,-128,0},1);
	           break;
	           
			//SND_VS
			case SND_VS:
		       snd.init(new byte[]{2,74,58,-128,64,2,18,-24,52,-62,12,53,2,16,56,-62,12,81,20,17,97,6,19,97,6,20,1,8,0,0},1);
	           break;
	           		           		
			default:
				// An id without a cue re-initialises the sound as a plain tone.
				snd.init(0, 1L);
			break;
		}

        snd.play(1);
        		
	}
	
	public void DrawScore()
	{ 
		// Glyph n+1 shows a score of n, with the separator glyph between the two scores.
		BackbufferDGfx.drawImage(scoreNum[LCrab.Scores + 1], 33, 32, Graphics.TOP | Graphics.HCENTER, 0);
		BackbufferDGfx.drawImage(scoreNum[0], 48, 32, Graphics.TOP | Graphics.HCENTER, 0); 
		BackbufferDGfx.drawImage(scoreNum[RCrab.Scores + 1], 63, 32, Graphics.TOP | Graphics.HCENTER, 0); 
	}

    public void positionWindow()
    {
    	// Follows the ball's height until the window reaches its lowest offset, 16, the 80-row
    	// scene less the 64-row screen.
    	if ((Ball.Y>>8)<=16) cameraPosY = (short)(Ball.Y>>8); else cameraPosY = 16;
	// Maps ball x 38..122 onto camera x 0..64; for example, a ball at 80 gives (42*64)/84 = 32, so
	// the net is centred on screen.
	if ( (Ball.X >> 8) > 38 && (Ball.X >> 8) < 38+84) 
		cameraPosX = (short)((((Ball.X >> 8) - 38))*64/84);
		else
		if ( (Ball.X >> 8) <= 38)
			cameraPosX = 0;
		else
		if ((Ball.X >> 8) >= 38+84)
			cameraPosX = 64;

    }

 	/**
 	 * Reads length bytes, after skipping skipBytes, into dst or into a new buffer when dst is
 	 * null; errors are dropped and the buffer is returned in whatever state it reached.
 	 */
 	public byte[] ReadByteArray(String fileName, int length, int skipBytes, byte[] dst)
	{
        byte[] buffer = null;
        
        try {
	        InputStream	inputStream = getClass().getResourceAsStream(fileName);
			if (dst == null) buffer = new byte[length];
			else buffer = dst;
			if ( skipBytes > 0 )
				inputStream.skip( skipBytes );
 		    // A single read call fills as much of the buffer as the stream delivers at once.
 		    inputStream.read(buffer);
        	inputStream.close();
        }
        catch(Exception e) {
        }

        return buffer;
	}				    

/**
 * Fills the 96x64 screen white and leaves black as the drawing colour.
 */
public void clearBackbuffer()
{
	BackbufferGfx.setColor(0xffffff);
	BackbufferGfx.fillRect(0,0,96,64);
	BackbufferGfx.setColor(0x000000);
}


	/* convenience method, cuts frames out of a sprite sheet */
	public static Image[] GetFrames(Image img, int w, int h, int ofs, int num)
	{
		// Frame i is copied from cell (i+ofs) of a grid sheetWidth/w cells wide. For example, with
		// a 22-wide sheet and w = 11 (two cells per row), frame 3 comes from column 1, row 1.
		Image[] frames = new Image[num];
		int sheetWidth = img.getWidth();

		for(int i = 0; i < num; i++)
		{
			// Each frame starts as a fully transparent w x h image (colour 0) before the sheet is
			// drawn into it.
			frames[i] = DirectUtils.createImage(w,h, 0);
			frames[i].getGraphics().drawImage(img, -w*((i+ofs) % (sheetWidth/w)), -h*((i+ofs) / (sheetWidth/w)), Graphics.LEFT | Graphics.TOP);
		}
		return frames;
	}


	//------------------------------------------------------------------------------
	// draws the hud
	//------------------------------------------------------------------------------
	public void DrawInfoBar()
	{
 		// Three 16x5 labels at pixel offsets 0, 80 and 160, each followed by an 8x5 digit; a digit
 		// n starts at n*40 pixels. The bar is pinned to the camera corner so it stays in view.
 		GameSceneDGfx.drawPixels(labelPix, null, 0, 16, cameraPosX, cameraPosY, 16, 5, 0, 1); 
 		GameSceneDGfx.drawPixels(numPix, null, ((LCrab.Scores << 2) + (LCrab.Scores)) << 3, 8, cameraPosX + 16, cameraPosY, 8, 5, 0, 1); 

 		GameSceneDGfx.drawPixels(labelPix, null, 16*5, 16, cameraPosX + 40, cameraPosY, 16, 5, 0, 1); 
		GameSceneDGfx.drawPixels(numPix, null, ((((Level+1) << 2) + (Level+1)) << 3), 8, cameraPosX + 56, cameraPosY, 8, 5, 0, 1); 

 		GameSceneDGfx.drawPixels(labelPix, null, 16*10, 16, cameraPosX + 72, cameraPosY, 16, 5, 0, 1); 
		GameSceneDGfx.drawPixels(numPix, null, ((RCrab.Scores << 2) + (RCrab.Scores)) << 3, 8, cameraPosX + 88, cameraPosY, 8, 5, 0, 1); 
	}

}
