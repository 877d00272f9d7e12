/*
 * Plays the game through MicroEmulator's key events, one test per screen or job, and checks
 * VolleyCanvas's GameStatus, menu and actor fields after each key. Each test starts the game with
 * Phone.Start and drives it with Phone's Press, Hold, Release, Pick, NewGame, Play and Land. Field
 * reads and writes that must not race the game's frames go through Phone.Serially, which runs them
 * on the display's event thread. Waits poll with Phone.WaitFor and fail after 30 s.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * One test for each job of the game, played with the phone's keys on SummerVolley
 * started in MicroEmulator.
 */
public class JobsTest
{
	VolleyCanvas vc;

	@Before
	public void Start()
	{
		// kItem_Flags is static, so a value left off by an earlier test would carry over; it is
		// set before Start so every test begins with sound on.
		GameMenu.kItem_Flags[GameMenu.kMenu_Item_Sound]=GameMenu.kMenu_Flag_Yes;
		vc=Phone.Start();
	}

	@After
	public void NoPaintErrors()
	{
		// Fails the test if Phone's Watch stream caught any printed line starting with Exception.
		assertEquals("", Phone.PaintErrors.toString());
	}

	@Test
	public void StartLoadsEverythingAndRunsTheSplash() throws Exception
	{
		// Start waits only for GS_SPLASH, so these show loading already finished by the time the
		// splash runs.
		assertTrue(vc.LoadFinished);
		assertEquals(7, vc.scoreNum.length);
		assertNotNull(vc.levelNum);
		// the crab walks, then bounces the ball up
		Phone.WaitFor(() -> vc.SCrabX<77);
		Phone.WaitFor(() -> vc.SBallY<25);
		// the splash tune is played on the splash's second frame: replay that frame
		final Phone.Tunes tunes=new Phone.Tunes();
		// Done serially so snd and sound_wait change together between two frames; Tunes counts
		// play calls instead of sounding.
		Phone.Serially(() ->
		{
			vc.snd=tunes;
			vc.sound_wait=1;
		});
		Phone.WaitFor(() -> tunes.Played==1);
		// a pause and resume (a call, say) keeps the loaded game and its one thread
		final Actor crab=vc.LCrab;
		MIDletBridge.getMIDletAccess(Phone.Sv).pauseApp();
		MIDletBridge.getMIDletAccess(Phone.Sv).startApp();
		// The same LCrab object after startApp shows the game was not loaded again.
		assertSame(crab, vc.LCrab);
	}

	@Test
	public void MainMenuOpensMovesWithWrapAndPicks()
	{
		// -5 on the splash opens the main menu with New Game selected.
		Phone.Press(-5);
		assertEquals(VolleyCanvas.GS_MENU, vc.GameStatus);
		assertEquals(GameMenu.kMenu_Profile_Main, VolleyCanvas.menu.Current_Profile);
		assertEquals(GameMenu.kMenu_Item_NewGame, Phone.Item());
		Phone.Press(-1);
		assertEquals(GameMenu.kMenu_Item_Exit, Phone.Item());
		// 56, MIDP's KEY_NUM8, moves forward and wraps from Exit back to New Game.
		Phone.Press(56);
		assertEquals(GameMenu.kMenu_Item_NewGame, Phone.Item());
		Phone.Press(-2);
		Phone.Press(-2);
		// Two steps forward from New Game then one back with 50 (KEY_NUM2) lands on Help, the item
		// after New Game.
		Phone.Press(50);
		assertEquals(GameMenu.kMenu_Item_Help, Phone.Item());
		// The -7 soft key picks the selected item as select does.
		Phone.Press(-7);
		assertEquals(VolleyCanvas.GS_HELP, vc.GameStatus);
	}

	@Test
	public void NewGameShowsTheOpponentThenReadyThenTheServe()
	{
		Phone.NewGame();
		assertEquals(0, vc.Level);
		assertEquals(0, vc.LCrab.Scores+vc.RCrab.Scores);
		// Ready moves on by itself after 3 s
		Phone.WaitStatus(VolleyCanvas.GS_SERVE);
	}

	@Test
	public void ServingCrabMovesThenAnyOtherKeyServes()
	{
		Phone.NewGame();
		// 53 (KEY_NUM5) on Ready goes to Serve, not straight to the rally.
		Phone.Press(53);
		assertEquals(VolleyCanvas.GS_SERVE, vc.GameStatus);
		final int x=vc.LCrab.X;
		// Hold and Release are separate so the key stays down over several frames; the crab stops
		// (Vx 0) only after release.
		Phone.Hold(-3);
		Phone.WaitFor(() -> vc.LCrab.X<x);
		Phone.Release(-3);
		Phone.WaitFor(() -> vc.LCrab.Vx==0);
		Phone.Hold(54);
		Phone.WaitFor(() -> vc.LCrab.X>x);
		Phone.Release(54);
		Phone.WaitFor(() -> vc.LCrab.Vx==0);
		// the ball waits above the crab
		Phone.Serially(() -> assertEquals(vc.LCrab.X+3072, vc.Ball.X));
		Phone.Play();
	}

	@Test
	public void RallyIsPlayedToAPoint()
	{
		Phone.NewGame();
		Phone.Play();
		final int rx=vc.RCrab.X;
		// the serve bounces off the player's crab
		Phone.WaitFor(() -> vc.LCrab.Hits==1);
		Phone.Hold(54);
		Phone.WaitFor(() -> vc.LCrab.Vx==VolleyCanvas.SPEED);
		Phone.Release(54);
		Phone.WaitFor(() -> vc.LCrab.Vx==0);
		// -1 makes the crab jump: Y smaller than YBottom means it has left the ground.
		Phone.Hold(-1);
		Phone.WaitFor(() -> vc.LCrab.Y<vc.LCrab.YBottom);
		Phone.Release(-1);
		// the computer crab plays, and the rally ends with a point to one side
		Phone.WaitFor(() -> vc.RCrab.X!=rx);
		Phone.WaitFor(() -> vc.GameStatus==VolleyCanvas.GS_BALLONGROUND || vc.GameStatus==VolleyCanvas.GS_FOURHITS);
		// Exactly one point, whichever ending came.
		assertEquals(1, vc.LCrab.Scores+vc.RCrab.Scores);
	}

	@Test
	public void PointsWinLevelsUpToTheLast()
	{
		Phone.NewGame();
		Phone.Play();
		// Land(false) drops the ball at x 100, in the right half, so the point goes to the player.
		Phone.Land(false);
		Phone.WaitStatus(VolleyCanvas.GS_SCORE);
		assertEquals(1, vc.LCrab.Scores);
		// the next rally is the computer's serve
		Phone.Press(53);
		assertEquals(VolleyCanvas.GS_READY, vc.GameStatus);
		// 1280 is 5<<8: the ball now starts beside the computer's crab for its serve.
		assertEquals(vc.RCrab.X-1280, vc.Ball.X);
		Phone.Press(53);
		assertEquals(VolleyCanvas.GS_PLAYING, vc.GameStatus);
		// With WIN_SCORE 3 on level 0, a score of 2 plus the landed point wins the level.
		WinLevel(2);
		Phone.WaitStatus(VolleyCanvas.GS_READY);
		assertEquals(1, vc.Level);
		// ScoreVS[0] keeps the player's 3 from level 0.
		assertEquals(3, VolleyCanvas.ScoreVS[0]);
		// a new opponent every second level
		Phone.Play();
		WinLevel(2);
		Phone.WaitStatus(VolleyCanvas.GS_VS3);
		assertEquals(2, vc.RCrab_sprites);
		Phone.Press(53);
		// the last level is played to 5
		Phone.Serially(() -> vc.Level=8);
		Phone.Press(-7);
		Phone.Pick(GameMenu.kMenu_Item_Restart);
		assertEquals(5, VolleyCanvas.WIN_SCORE);
		Phone.Play();
		WinLevel(4);
		Phone.WaitStatus(VolleyCanvas.GS_ACHIEVE);
		// Index 16 is 2*8, the player's slot for level 8, as level 0 uses slots 0 and 1.
		assertEquals(5, VolleyCanvas.ScoreVS[16]);
	}

	// from a rally with the player one point short: the point, praise, the next level's screen
	void WinLevel(final int scores)
	{
		Phone.Serially(() -> vc.LCrab.Scores=scores);
		Phone.Land(false);
		Phone.WaitStatus(VolleyCanvas.GS_PRAISE);
		Phone.Press(53);
		assertEquals(VolleyCanvas.GS_NEXT, vc.GameStatus);
		Phone.Press(53);
	}

	@Test
	public void LosingALevelIsGameOverThenScoresThenSplash()
	{
		Phone.NewGame();
		Phone.Play();
		// The computer at 2 plus a ball landed at x 40 on the player's half loses level 0.
		Phone.Serially(() -> vc.RCrab.Scores=2);
		Phone.Land(true);
		Phone.WaitStatus(VolleyCanvas.GS_OVER);
		Phone.WaitStatus(VolleyCanvas.GS_ACHIEVE);
		assertEquals(0, VolleyCanvas.ScoreVS[0]);
		// The lost level's scores are kept too: player 0, computer 3.
		assertEquals(3, VolleyCanvas.ScoreVS[1]);
		Phone.Press(53);
		assertEquals(VolleyCanvas.GS_SPLASH, vc.GameStatus);
	}

	@Test
	public void PauseMenuContinuesRestartsAndLeaves()
	{
		Phone.NewGame();
		Phone.Press(53);
		assertEquals(VolleyCanvas.GS_SERVE, vc.GameStatus);
		Phone.Press(-7);
		assertEquals(VolleyCanvas.GS_MENU, vc.GameStatus);
		assertEquals(GameMenu.kMenu_Profile_InGame, VolleyCanvas.menu.Current_Profile);
		Phone.Pick(GameMenu.kMenu_Item_Continue);
		assertEquals(VolleyCanvas.GS_SERVE, vc.GameStatus);
		// A nonzero score makes Restart's reset visible below.
		Phone.Serially(() -> vc.LCrab.Scores=2);
		Phone.Press(-7);
		Phone.Pick(GameMenu.kMenu_Item_Restart);
		assertEquals(VolleyCanvas.GS_READY, vc.GameStatus);
		assertEquals(0, vc.LCrab.Scores);
		Phone.Press(-7);
		// Sound in the pause menu flips the setting and leaves the menu open.
		Phone.Pick(GameMenu.kMenu_Item_Sound);
		assertFalse(vc.SoundOn);
		assertEquals(VolleyCanvas.GS_MENU, vc.GameStatus);
		Phone.Pick(GameMenu.kMenu_Item_MainMenu);
		assertEquals(VolleyCanvas.GS_SPLASH, vc.GameStatus);
		assertEquals(GameMenu.kMenu_Profile_Main, VolleyCanvas.menu.Current_Profile);
	}

	@Test
	public void HelpPagesWrapAndTheSoftKeyGoesBack()
	{
		Phone.Press(-7);
		Phone.Pick(GameMenu.kMenu_Item_Help);
		assertEquals(VolleyCanvas.GS_HELP, vc.GameStatus);
		assertEquals(0, vc.helpIdx);
		// Three help pages: -1 wraps page 0 to 2, -2 wraps 2 back to 0.
		Phone.Press(-1);
		assertEquals(2, vc.helpIdx);
		Phone.Press(-2);
		assertEquals(0, vc.helpIdx);
		Phone.Press(-2);
		assertEquals(1, vc.helpIdx);
		Phone.Press(-7);
		assertEquals(VolleyCanvas.GS_MENU, vc.GameStatus);
		assertEquals(GameMenu.kMenu_Profile_Main, VolleyCanvas.menu.Current_Profile);
	}

	@Test
	public void AboutScrollsByItselfAndWithUpDown()
	{
		Phone.Press(-7);
		Phone.Pick(GameMenu.kMenu_Item_About);
		// In About, helpIdx is a scroll offset compared with fontH; passing two lines shows it
		// scrolls without keys.
		Phone.WaitFor(() -> vc.helpIdx>2*VolleyCanvas.fontH);
		final int h=vc.helpIdx;
		Phone.Press(-1);
		assertTrue(vc.helpIdx<h);
		final int up=vc.helpIdx;
		Phone.Press(-2);
		// At least a line forward, since scrolling by itself may add more.
		assertTrue(vc.helpIdx>=up+VolleyCanvas.fontH);
	}

	@Test
	public void SoundItemFlipsAndOffPlaysNoTune()
	{
		final Phone.Tunes tunes=new Phone.Tunes();
		vc.snd=tunes;
		Phone.Press(-7);
		Phone.Pick(GameMenu.kMenu_Item_Sound);
		assertFalse(vc.SoundOn);
		assertEquals(GameMenu.kMenu_Flag_No, GameMenu.kItem_Flags[GameMenu.kMenu_Item_Sound]);
		// Select on the Sound item flips it back on, and the static flag follows SoundOn.
		Phone.Press(-5);
		assertTrue(vc.SoundOn);
		assertEquals(GameMenu.kMenu_Flag_Yes, GameMenu.kItem_Flags[GameMenu.kMenu_Item_Sound]);
		Phone.Press(-5);
		Phone.Pick(GameMenu.kMenu_Item_NewGame);
		Phone.WaitFor(() -> vc.GameStatus==VolleyCanvas.GS_VS3);
		// Sound was flipped off again before New Game, so no tune plays up to GS_VS3.
		assertEquals(0, tunes.Played);
	}

	@Test
	public void ExitDestroysTheMidletAndTellsTheHost()
	{
		Phone.Press(-7);
		Phone.Press(-1);
		assertEquals(GameMenu.kMenu_Item_Exit, Phone.Item());
		// Only the press is sent, then the test waits until MIDletBridge's current MIDlet is no
		// longer Sv.
		Phone.Keys().keyPressed(-5);
		Phone.WaitFor(() -> MIDletBridge.getCurrentMIDlet()!=Phone.Sv);
	}
}
