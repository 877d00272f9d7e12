import java.io.PrintStream;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.nokia.mid.sound.Sound;

/**
 * Starts SummerVolley in MicroEmulator with no window, as the host does,
 * and presses the phone's keys.
 */
public class Phone
{
	interface Check
	{
		boolean Holds();
	}

	// counts the tunes the game plays
	static class Tunes extends Sound
	{
		int Played;

		Tunes()
		{
			super(0, 1L);
		}

		public void play(int loop)
		{
			Played++;
		}
	}

	static SummerVolley Sv;
	static VolleyCanvas Vc;
	// what paint reports of its own exceptions
	static StringBuffer PaintErrors=new StringBuffer();

	static VolleyCanvas Start()
	{
		// Start runs before every test, so System.out is wrapped only once.
		if (!(System.out instanceof Watch))
		{
			System.setOut(new Watch(System.out));
		}
		// The system class loader lets the tests see the game's own classes and static fields.
		Headless.main(new String[] {"--usesystemclassloader", "SummerVolley"});
		Sv=(SummerVolley)MIDletBridge.getCurrentMIDlet();
		Vc=Sv.vc;
		WaitStatus(VolleyCanvas.GS_SPLASH);
		return Vc;
	}

	static class Watch extends PrintStream
	{
		Watch(PrintStream out)
		{
			super(out, true);
		}

		public void println(String s)
		{
			if (s.startsWith("Exception"))
			{
				PaintErrors.append(s);
			}
			super.println(s);
		}
	}

	static DisplayAccess Keys()
	{
		return MIDletBridge.getMIDletAccess(Sv).getDisplayAccess();
	}

	static void Press(int key)
	{
		Keys().keyPressed(key);
		Keys().keyReleased(key);
		// The key is handled before this returns, so the next check sees its effect.
		Serially(null);
	}

	static void Hold(int key)
	{
		Keys().keyPressed(key);
		Serially(null);
	}

	static void Release(int key)
	{
		Keys().keyReleased(key);
		Serially(null);
	}

	// runs r between two frames, on the host's event thread, after the keys pressed before
	static void Serially(final Runnable r)
	{
		// An array, because the anonymous class can only set a final local's contents.
		final boolean[] done= {false};
		Display.getDisplay(Sv).callSerially(new Runnable()
		{
			public void run()
			{
				if (r!=null)
				{
					r.run();
				}
				done[0]=true;
			}
		});
		WaitFor(() -> done[0]);
	}

	static void WaitFor(Check c)
	{
		// 30 s before a test fails, checked every 20 ms.
		long end=System.currentTimeMillis()+30000;
		while (!c.Holds())
		{
			if (System.currentTimeMillis()>end)
			{
				throw new AssertionError("timed out, GameStatus "+Vc.GameStatus);
			}
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e) {}
		}
	}

	static void WaitStatus(int status)
	{
		WaitFor(() -> Vc.GameStatus==status);
	}

	static byte Item()
	{
		return VolleyCanvas.menu.kProfiles[VolleyCanvas.menu.Current_Profile][VolleyCanvas.menu.Current_Item];
	}

	// down through the open menu to the item, then select
	static void Pick(int item)
	{
		// At most five downs; if the item is not reached, whatever is selected is picked.
		for (int i=0; i<5 && Item()!=item; i++)
		{
			Press(-2);
		}
		Press(-5);
	}

	// from the splash: the menu's New Game, then keys through the VS intro to Ready
	static void NewGame()
	{
		Press(-7);
		Pick(GameMenu.kMenu_Item_NewGame);
		// The intro may already be at its last screen.
		WaitFor(() -> Vc.GameStatus==VolleyCanvas.GS_VS2 || Vc.GameStatus==VolleyCanvas.GS_VS3);
		Press(53);
		WaitStatus(VolleyCanvas.GS_VS3);
		Press(53);
		WaitStatus(VolleyCanvas.GS_READY);
	}

	// from Ready: keys until the rally is on
	static void Play()
	{
		WaitFor(() ->
		{
			// Each check presses 5 again until the rally starts.
			Press(53);
			return Vc.GameStatus==VolleyCanvas.GS_PLAYING;
		});
	}

	// in a rally: the ball drops to the ground in the left or right half, away from both crabs
	static void Land(final boolean left)
	{
		Serially(() ->
		{
			// The crabs go to their outer bounds so that neither touches the ball.
			Vc.LCrab.X=Vc.LCrab.XLeft;
			Vc.RCrab.X=Vc.RCrab.XRight;
			// 40 or 100 pixels, in 8.8 fixed point, on either side of the net.
			Vc.Ball.X=(left ? 40 : 100)<<8;
			Vc.Ball.Y=Vc.Ball.YBottom;
			// Still, so the ball lies on the ground.
			Vc.Ball.Vx=Vc.Ball.Vy=0;
		});
		WaitStatus(VolleyCanvas.GS_BALLONGROUND);
	}
}
