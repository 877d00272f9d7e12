import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class JobsTest
{
	VolleyCanvas vc;

	@Before
	public void Start()
	{
		vc=Phone.Start();
	}

	@Test
	public void StartShowsSplash()
	{
		assertTrue(vc.LoadFinished);
		Phone.Press(-7);
		Phone.WaitStatus(VolleyCanvas.GS_MENU);
	}

	@Test
	public void StartAgain()
	{
		assertTrue(vc.LoadFinished);
		Phone.Press(-7);
		Phone.WaitStatus(VolleyCanvas.GS_MENU);
	}
}
