import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Main class of this game -- <b>SummerVolley</b>.
 * <br>
 * It is based on the <b>MIDlet</b> class and overrides
 * <i>public void startApp()</i>,
 * <i>public void pauseApp()</i> and
 * <i>public void destroyApp()</i>.
 */
public class SummerVolley extends MIDlet
{
	Display display= Display.getDisplay(this);
	VolleyCanvas vc= new VolleyCanvas(this);
	public Thread thread= new Thread(vc);

	public void startApp() 
	{
		display.setCurrent(vc);
		// resumed after a pause: the data is loaded and the thread runs already
		if (thread.isAlive())
			return;

		vc.LoadData();
		
		// A Thread can be started only once; starting it again throws IllegalThreadStateException.
		thread.start();
	}

	public void pauseApp() 
	{
	}

	public void destroyApp(boolean unconditional)
	{
		// Tells the application manager that the MIDlet has entered the destroyed state.
		notifyDestroyed();
	}
}
