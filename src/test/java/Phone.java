import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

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

	static SummerVolley Sv;
	static VolleyCanvas Vc;

	static VolleyCanvas Start()
	{
		Headless.main(new String[] {"--usesystemclassloader", "SummerVolley"});
		Sv=(SummerVolley)MIDletBridge.getCurrentMIDlet();
		Vc=Sv.vc;
		WaitFor(new Check() { public boolean Holds() { return Vc.GameStatus==VolleyCanvas.GS_SPLASH; } });
		return Vc;
	}

	static DisplayAccess Keys()
	{
		return MIDletBridge.getMIDletAccess(Sv).getDisplayAccess();
	}

	static void Press(int key)
	{
		Keys().keyPressed(key);
		Keys().keyReleased(key);
		Pause(100);
	}

	// runs between two frames, on the host's event thread
	static void Serially(Runnable r)
	{
		Display.getDisplay(Sv).callSerially(r);
		Pause(100);
	}

	static void WaitFor(Check c)
	{
		long end=System.currentTimeMillis()+30000;
		while (!c.Holds())
		{
			if (System.currentTimeMillis()>end)
			{
				throw new AssertionError("timed out");
			}
			Pause(20);
		}
	}

	static void WaitStatus(final int status)
	{
		WaitFor(new Check() { public boolean Holds() { return Vc.GameStatus==status; } });
	}

	static void Pause(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e) {}
	}
}
