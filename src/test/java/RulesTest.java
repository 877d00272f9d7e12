/*
 * Checks the rules behind a rally on the running game's VolleyCanvas by setting actor and ball
 * fields and calling its step methods directly. The game is started once for the class; before
 * each test, on the event thread, GameStatus is set back to GS_SPLASH and InitGame resets the
 * game, so the splash waits while fields are changed. The fourth-touch test alone lets the game's
 * own frames run a rally until GS_FOURHITS. Positions and speeds are fixed point with 8 fractional
 * bits, so 50<<8 is 50 pixels.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the rallies rest on, on the running game's canvas while it waits on its splash.
 */
public class RulesTest
{
	static VolleyCanvas vc;

	@BeforeClass
	public static void Start()
	{
		vc=Phone.Start();
	}

	@Before
	public void NewGame()
	{
		Phone.Serially(() ->
		{
			vc.GameStatus=VolleyCanvas.GS_SPLASH;
			vc.InitGame();
		});
	}

	@Test
	public void ActorFallsNoFasterThanTheCapAndStaysInItsBounds()
	{
		Actor crab=vc.LCrab;
		crab.Vy=3000;
		crab.Move(0);
		// Move caps the falling speed: 3000 becomes 2304, which is 9<<8.
		assertEquals(2304, crab.Vy);
		crab.X=crab.XRight+5000;
		crab.Move(0);
		// Move clamps X into XLeft..XRight on either side.
		assertEquals(crab.XRight, crab.X);
		crab.X=crab.XLeft-100;
		crab.Move(0);
		assertEquals(crab.XLeft, crab.X);
	}

	@Test
	public void ActorLandsOnTheGroundAndTheBallBounces()
	{
		Actor crab=vc.LCrab;
		crab.Y=crab.YBottom;
		crab.Vy=1000;
		crab.OnGround=false;
		// without an action the ground does not hold it
		crab.Move(0);
		assertTrue(crab.Y>crab.YBottom);
		crab.IfOnGround(2);
		assertEquals(crab.YBottom, crab.Y);
		// IfOnGround puts the crab back on YBottom, keeps 1000 plus one CRAB_GRAVITY_SPEED as Vy
		// and marks it OnGround.
		assertEquals(1000+VolleyCanvas.CRAB_GRAVITY_SPEED, crab.Vy);
		assertTrue(crab.OnGround);

		Actor ball=vc.Ball;
		ball.Y=ball.YBottom;
		ball.Vy=900;
		ball.Move(3);
		assertEquals(ball.YBottom, ball.Y);
		// The ball bounces: Vy 900 plus gravity is reversed and cut to two thirds, and Y stays on
		// YBottom.
		assertEquals(-(900+VolleyCanvas.BALL_GRAVITY_SPEED)*2/3, ball.Vy);
		assertTrue(ball.OnGround);
	}

	@Test
	public void BallBouncesOffTheWalls()
	{
		vc.Ball.X=(VolleyCanvas.BALLX_LEFT<<8)-100;
		vc.Ball.Vx=0;
		assertTrue(vc.BallCollisionWall());
		assertEquals((VolleyCanvas.BALLX_LEFT<<8)+256, vc.Ball.X);
		// A still ball past the left wall is put 256 inside it and sent off at 256.
		assertEquals(256, vc.Ball.Vx);
		vc.Ball.X=VolleyCanvas.BALLX_RIGHT<<8;
		vc.Ball.Vx=900;
		assertTrue(vc.BallCollisionWall());
		assertEquals((VolleyCanvas.BALLX_RIGHT<<8)-256, vc.Ball.X);
		// At the right wall Vx 900 is reversed and cut to two thirds: -600.
		assertEquals(-600, vc.Ball.Vx);
		vc.Ball.X=50<<8;
		assertFalse(vc.BallCollisionWall());
		assertEquals(-600, vc.Ball.Vx);
	}

	@Test
	public void BallBouncesOffTheNetsSideAndTop()
	{
		vc.Ball.X=75<<8;
		vc.Ball.Y=50<<8;
		vc.Ball.Vx=512;
		vc.Ball.Vy=0;
		assertTrue(vc.BallCollisionNet());
		assertEquals(-512, vc.Ball.Vx);
		// Moving right into the net's side, Vx is reversed whole and the ball is put against the
		// net, BallW left of NETX.
		assertEquals((VolleyCanvas.NETX-VolleyCanvas.BallW)<<8, vc.Ball.X);
		// falling onto the top of the net
		vc.Ball.X=78<<8;
		vc.Ball.Y=(VolleyCanvas.NETY-VolleyCanvas.BallH/2-1)<<8;
		vc.Ball.Vy=256;
		assertTrue(vc.BallCollisionNet());
		// Falling onto the net's top, Vy 256 is reversed and halved to -128.
		assertEquals(-128, vc.Ball.Vy);
		vc.Ball.X=30<<8;
		assertFalse(vc.BallCollisionNet());
	}

	@Test
	public void CrabTouchCountsForTheToucherAndClearsTheOtherSide()
	{
		vc.RCrab.Hits=2;
		DropOnto(vc.LCrab);
		assertTrue(vc.BallCollisionCrab(vc.LCrab, 1));
		assertEquals(1, vc.LCrab.Hits);
		// A touch counts for the toucher and sets the other side's Hits back to 0.
		assertEquals(0, vc.RCrab.Hits);
		assertTrue(vc.Ball.Vy<0);
		// not again straight away
		DropOnto(vc.LCrab);
		assertFalse(vc.BallCollisionCrab(vc.LCrab, 1));
		DropOnto(vc.RCrab);
		assertTrue(vc.BallCollisionCrab(vc.RCrab, 2));
		assertEquals(0, vc.LCrab.Hits);
		// The right crab's touch clears the left crab's Hits and NoHitTimer.
		assertEquals(0, vc.LCrab.NoHitTimer);
		// no touch while the ball is down, or after the fourth
		vc.RCrab.NoHitTimer=0;
		DropOnto(vc.RCrab);
		vc.Ball.OnGround=true;
		assertFalse(vc.BallCollisionCrab(vc.RCrab, 2));
		vc.RCrab.NoHitTimer=0;
		vc.Ball.OnGround=false;
		vc.FourHits=true;
		assertFalse(vc.BallCollisionCrab(vc.RCrab, 2));
		// The refused touch leaves the right crab's Hits at its one earlier touch.
		assertEquals(1, vc.RCrab.Hits);
	}

	// the ball falling onto the crab's back
	void DropOnto(Actor crab)
	{
		vc.Ball.X=crab.X;
		// BallH<<7 is half the ball's height in fixed point, so the ball's centre sits half its
		// height above the crab's Y.
		vc.Ball.Y=crab.Y-(VolleyCanvas.BallH<<7);
		vc.Ball.Vy=500;
		// X0 and Y0 take the position one step of Vy (500) earlier, so the ball is seen coming
		// down from above.
		vc.X0=vc.Ball.X;
		vc.Y0=vc.Ball.Y-500;
	}

	@Test
	public void FourthTouchInARowScoresForTheOtherSide()
	{
		Fault(vc.LCrab);
		assertEquals(1, vc.RCrab.Scores);
		assertEquals(0, vc.LCrab.Scores);
		// WhoGetScore is false when the right side scores and true for the left.
		assertFalse(vc.WhoGetScore);
		Fault(vc.RCrab);
		assertEquals(1, vc.LCrab.Scores);
		assertTrue(vc.WhoGetScore);
	}

	// a rally frame in which the crab has touched the ball four times
	void Fault(final Actor crab)
	{
		Phone.Serially(() ->
		{
			// Set up on the event thread and ended with GS_PLAYING, so the game's next frames find
			// MAX_HITS and go to GS_FOURHITS.
			vc.InitRally();
			vc.Ball.X=80<<8;
			vc.Ball.Y=0;
			crab.Hits=VolleyCanvas.MAX_HITS;
			vc.GameStatus=VolleyCanvas.GS_PLAYING;
		});
		Phone.WaitStatus(VolleyCanvas.GS_FOURHITS);
		assertTrue(vc.FourHits);
	}

	@Test
	public void ServeIsThePlayersAfterANewLevelThenAlternates()
	{
		assertFalse(vc.BallSender);
		// After InitGame the player serves: the ball starts 1280 (5<<8) right of the left crab.
		assertEquals(vc.LCrab.X+1280, vc.Ball.X);
		vc.InitRally();
		// Each InitRally moves the serve to the other side.
		assertEquals(vc.RCrab.X-1280, vc.Ball.X);
		vc.InitRally();
		assertEquals(vc.LCrab.X+1280, vc.Ball.X);
		vc.InitLevel(false);
		// InitLevel(false) hands the serve back to the player.
		assertEquals(vc.LCrab.X+1280, vc.Ball.X);
	}

	@Test
	public void LevelsKeepTheirScoresAndBringNewOpponents()
	{
		vc.LCrab.Scores=3;
		vc.RCrab.Scores=1;
		// InitLevel(true) stores the level's two scores in ScoreVS at 2*Level and 2*Level+1, moves
		// Level up one, and sets both scores back to 0.
		vc.InitLevel(true);
		assertEquals(3, VolleyCanvas.ScoreVS[0]);
		assertEquals(1, VolleyCanvas.ScoreVS[1]);
		assertEquals(1, vc.Level);
		assertEquals(0, vc.LCrab.Scores+vc.RCrab.Scores);
		assertEquals(1, vc.RCrab_sprites);
		assertEquals(3, VolleyCanvas.WIN_SCORE);
		vc.InitLevel(true);
		assertEquals(2, vc.RCrab_sprites);
		vc.Level=7;
		vc.InitLevel(true);
		// Level 7 goes to 8, the last, which is played to 5 against sprite set 5.
		assertEquals(8, vc.Level);
		assertEquals(5, vc.RCrab_sprites);
		assertEquals(5, VolleyCanvas.WIN_SCORE);
		vc.InitGame();
		assertEquals(0, vc.Level);
		assertEquals(0, VolleyCanvas.ScoreVS[0]);
		assertEquals(3, VolleyCanvas.WIN_SCORE);
	}

	@Test
	public void ComputerCrabPlaysByItsLevel()
	{
		// the ball goes away on the player's side: slow down, or from level 4 go back to the middle
		vc.Ball.X=50<<8;
		vc.Ball.Vx=512;
		vc.RCrab.Vx=900;
		vc.MoveRCrab();
		// The ball leaves for the player's side, so Vx 900 is cut to two thirds: 600.
		assertEquals(600, vc.RCrab.Vx);
		vc.Level=4;
		vc.RCrab.X=33000;
		vc.MoveRCrab();
		// From level 4 the crab turns back instead; here Vx becomes -576.
		assertEquals(-576, vc.RCrab.Vx);
		// the ball on its side: run to it, no faster than the speed, a little faster on the last level
		vc.Ball.X=150<<8;
		vc.Ball.Vx=0;
		vc.RCrab.X=100<<8;
		vc.MoveRCrab();
		// With the ball on its side the crab runs at SPEED, no faster.
		assertEquals(VolleyCanvas.SPEED, vc.RCrab.Vx);
		vc.Level=8;
		// A static field, set here so the level 8 check runs with it false.
		VolleyCanvas.SharkServing=false;
		vc.MoveRCrab();
		// On level 8 the cap is SPEED*8/7.
		assertEquals(VolleyCanvas.SPEED*8/7, vc.RCrab.Vx);
		vc.Ball.OnGround=true;
		vc.MoveRCrab();
		// The crab stops while the ball is down.
		assertEquals(0, vc.RCrab.Vx);
	}
}
