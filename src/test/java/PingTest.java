/*
 * Runs the game MIDlet in MicroEmulator's headless launcher and checks its screens, game rules and
 * stored settings. Before each test, boot starts the MIDlet afresh, takes its single instance and
 * reads key codes from the splash canvas. The helpers go from the splash through the menu and wait
 * for the emulator to switch screens. play also stops the game's timer, so that a test can set
 * sprite positions and call updateGame itself. The tests share only the instance m and the key
 * codes, and each test relies on the fresh records that boot gives.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.*;

/**
 * Ping as MicroEmulator runs it: each test boots the MIDlet anew (in-memory record stores,
 * as on a new phone) and drives its screens with the keys a player presses.
 */
public class PingTest {

	ping m;
	/**
	 * These are the device's codes for the game actions, read from a canvas so that they match the
	 * emulated phone; the tests pass them to keyPressed as raw key codes.
	 */
	int fire, up, down, left;

	@Before
	public void boot() {
		// The system class loader is asked for so that the MIDlet classes the emulator runs are
		// the same ones whose fields the tests read and set.
		Headless.main(new String[] {"--usesystemclassloader", "ping"});
		m = ping.getInstance();
		fire = m.splashScreen.getKeyCode(Canvas.FIRE);
		up = m.splashScreen.getKeyCode(Canvas.UP);
		down = m.splashScreen.getKeyCode(Canvas.DOWN);
		left = m.splashScreen.getKeyCode(Canvas.LEFT);
	}

	/** Display.setCurrent is carried out by the emulator's event thread: wait for it. */
	void shown(Displayable screen) throws InterruptedException {
		// Polls up to 100 times at 20 ms, about two seconds, before the assertion reports the
		// wrong screen.
		for (int i = 0; i < 100 && m.display.getCurrent() != screen; i++) {
			Thread.sleep(20);
		}
		assertSame(screen, m.display.getCurrent());
	}

	/** From the splash through the menu to its item. */
	void choose(int item) throws InterruptedException {
		// On a fresh start, the first fire moves the splash from frame 1 to 2 and the second
		// leaves for the menu.
		m.splashScreen.keyPressed(fire);
		m.splashScreen.keyPressed(fire);
		shown(m.menuScreen);
		// Counts down from item 0, which a fresh menu selects; for example, choose(3) presses down
		// three times and so reaches Exit.
		for (int i = 0; i < item; i++) {
			m.menuScreen.keyPressed(down);
		}
		m.menuScreen.keyPressed(fire);
	}

	/** Pauses the game; painting the pause stops the game's timer. */
	static void pause(GameCanvas g) throws InterruptedException {
		// -7 is the right soft key, which toggles pause.
		g.keyPressed(-7);
		assertTrue(g.paused);
		// The timer is dropped only when the pause is painted, which the emulator does later, so
		// this waits for it.
		for (int i = 0; i < 100 && g.timer != null; i++) {
			Thread.sleep(20);
		}
		assertNull(g.timer);
		// A tick that was already running may still be changing sprites; the pause lets it end
		// before the test takes over.
		Thread.sleep(50); // the last tick ends
	}

	/** A new game from the menu, running on its timer. */
	GameCanvas newGame() throws InterruptedException {
		choose(0);
		shown(m.gameScreen);
		return m.gameScreen;
	}

	/** A new game halted so that the test steps it itself. */
	GameCanvas play() throws InterruptedException {
		GameCanvas g = newGame();
		pause(g);
		// Clearing paused while the timer stays null leaves a game that is not paused, but that
		// moves only when the test calls it.
		g.paused = false;
		return g;
	}

	static Sprite ball(GameCanvas g) {
		return (Sprite) g.balls.elementAt(0);
	}

	/** The ball comes up under the block's middle and the game takes a step. */
	static void hit(GameCanvas g, Sprite block) {
		// Offsets of 2 and 8 put the ball just under the block, so the next step finds it touching
		// the block.
		ball(g).setPosition(block.getX() + 2, block.getY() + 8);
		g.updateGame();
	}

	/** A bonus lands on the paddle and the game takes a step. */
	static void catchBonus(GameCanvas g, int kind) {
		// The 5×5 bonus starts 10 px in from the paddle's left edge and 3 px above it, so the next
		// step catches it. In these tests, kind 6 widens the paddle, 8 adds a life, 4 reverses the
		// controls and 1 holds the ball.
		g.bonuses.addElement(new Sprite(kind, g.paddle.getX() + 10, g.paddle.getY() - 3, 5, 5, false));
		g.updateGame();
	}

	/** The score screen marks a record as it paints. */
	static void paint(ScoreScreen screen) {
		// Painting onto an off-screen 176×220 image runs the record check without the display.
		screen.paint(Image.createImage(176, 220).getGraphics());
	}

	/** The breakable block lowest on the screen, which the ball can reach from below. */
	static Sprite lowestBreakable(GameCanvas g) {
		Sprite lowest = null;
		for (int i = 0; i < g.blocks.size(); i++) {
			Sprite block = (Sprite) g.blocks.elementAt(i);
			// Kind 6 is skipped because it never breaks; with >=, a tie goes to the block later in
			// the vector.
			if (block.getKind() != 6 && (lowest == null || block.getY() >= lowest.getY())) {
				lowest = block;
			}
		}
		return lowest;
	}

	/** The ball falls below the paddle and the game takes a step. */
	static void loseBall(GameCanvas g) {
		// At height minus 18, the ball is already below the paddle, so this step counts it as
		// lost.
		ball(g).setPosition(10, g.getHeight() - 18);
		g.updateGame();
	}

	@Test
	public void startShowsSplashThenMenu() throws Exception {
		shown(m.splashScreen);
		assertEquals(1, m.splashScreen.frame);
		m.splashScreen.keyPressed(fire);
		assertEquals(2, m.splashScreen.frame);
		m.splashScreen.keyPressed(fire);
		shown(m.menuScreen);
	}

	@Test
	public void menuSelectionWrapsAndFireOpensItem() throws Exception {
		m.splashScreen.keyPressed(fire);
		m.splashScreen.keyPressed(fire);
		MenuScreen menu = m.menuScreen;
		menu.keyPressed(up);
		// Up from item 0 wraps round to 3, the last of the four items.
		assertEquals(3, menu.selected);
		menu.keyPressed(down);
		assertEquals(0, menu.selected);
		menu.keyPressed(down);
		menu.keyPressed(fire);
		shown(m.soundScreen);
	}

	@Test
	public void newGamePlaysLevelOne() throws Exception {
		GameCanvas g = newGame();
		assertEquals(20, g.blocks.size());
		assertEquals(20, g.blockCount);
		assertEquals(15, ((Sprite) g.blocks.elementAt(0)).getX());
		assertEquals(10, ((Sprite) g.blocks.elementAt(0)).getY());

		int x = g.paddle.getX();
		g.keyPressed(left);
		// A key held for 100 ms gives the timer time to move the paddle.
		Thread.sleep(100);
		assertTrue(g.paddle.getX() < x);
		g.keyReleased(left);
		// This wait lets a tick apply the release before the paddle's position is sampled.
		Thread.sleep(40);
		x = g.paddle.getX();
		Thread.sleep(100);
		assertEquals(x, g.paddle.getX());

		int y = ball(g).getY();
		g.keyPressed(fire);
		Thread.sleep(100);
		assertTrue(ball(g).getY() < y);

		pause(g);
		Sprite block = (Sprite) g.blocks.lastElement();
		hit(g, block);
		// Breaking a kind-0 block scores 10 and lowers blockCount by one.
		assertEquals(10, g.score);
		assertFalse(g.blocks.contains(block));
		assertEquals(19, g.blockCount);
	}

	@Test
	public void blockLosesOneKindAHitAndConcreteNeverBreaks() throws Exception {
		GameCanvas g = play();
		Sprite block = (Sprite) g.blocks.lastElement();
		block.setKind(1);
		hit(g, block);
		assertEquals(0, block.getKind());
		assertTrue(g.blocks.contains(block));

		block.setKind(6);
		int score = g.score, count = g.blockCount, dy = ball(g).getDy();
		hit(g, block);
		assertEquals(-dy, ball(g).getDy()); // the ball bounced off it
		assertEquals(6, block.getKind());
		assertTrue(g.blocks.contains(block));
		assertEquals(score, g.score);
		assertEquals(count, g.blockCount);
	}

	@Test
	public void ballBouncesOffWallAndPaddleSendsItUpToTheSideItHits() throws Exception {
		GameCanvas g = play();
		g.keyPressed(fire);
		// Fire frees the ball, and one move takes it off the paddle before the test places it.
		g.updateSprites(g.balls);
		Sprite ball = ball(g);
		ball.setVelocity(-2, -5);
		ball.setPosition(0, 100);
		g.updateGame();
		// The ball was at x 0 moving left with dx -2, so the wall turns dx to 2.
		assertEquals(2, ball.getDx());

		ball.setPosition(g.paddle.getX(), g.paddle.getY() - 4);
		g.updateGame();
		assertTrue(ball.getDx() < 0 && ball.getDy() < 0);
		ball.setPosition(g.paddle.getRight() - 5, g.paddle.getY() - 4);
		g.updateGame();
		assertTrue(ball.getDx() > 0 && ball.getDy() < 0);
	}

	@Test
	public void bonusCaughtByPaddleTakesEffect() throws Exception {
		GameCanvas g = play();
		catchBonus(g, 6);
		assertEquals(g.paddleImages[4].getWidth(), g.paddle.getWidth());
		assertTrue(g.bonuses.isEmpty());
		catchBonus(g, 8);
		assertEquals(4, g.lives);
	}

	@Test
	public void reversedControlsRunOutAndCatchHoldsBallUntilFire() throws Exception {
		GameCanvas g = play();
		catchBonus(g, 4);
		// After bonusDuration - 1 steps, the reversal is still active; the step after it ends the
		// reversal.
		for (int i = 1; i < g.bonusDuration; i++) {
			g.updateBonuses();
		}
		g.keyPressed(left);
		assertTrue(g.paddleDx > 0);
		g.updateBonuses();
		g.keyPressed(left);
		assertTrue(g.paddleDx < 0);

		// This frees the attached ball, so that the catch bonus has a moving ball to hold.
		g.keyPressed(fire);
		g.updateSprites(g.balls);
		catchBonus(g, 1);
		Sprite ball = ball(g);
		ball.setPosition(g.paddle.getX() + 10, g.paddle.getY() - 4);
		g.updateGame();
		int y = ball.getY();
		g.updateSprites(g.balls);
		assertEquals(y, ball.getY());
		g.keyPressed(fire);
		g.updateSprites(g.balls);
		g.updateSprites(g.balls);
		assertTrue(ball.getY() < y);
	}

	@Test
	public void lostBallsCostLivesUntilGameOverShowsScore() throws Exception {
		GameCanvas g = play();
		Sprite lost = ball(g);
		loseBall(g);
		// A game starts with three lives, so this third loss is the one that ends it.
		assertEquals(2, g.lives);
		assertNotSame(lost, ball(g));
		assertTrue(g.ballAttached);
		loseBall(g);
		assertFalse(g.gameOver);
		// 250 is above the best of 200 held in fresh records, so it becomes a record.
		g.score = 250;
		loseBall(g);
		assertTrue(g.gameOver);

		g.keyPressed(fire);
		shown(m.scoreScreen);
		assertEquals(250, m.scoreScreen.score);
		paint(m.scoreScreen);
		assertTrue(m.scoreScreen.isNewRecord());
		assertEquals(250, m.scoreScreen.best);
	}

	@Test
	public void clearingLevelsLoadsNextFileAndLevelTenEndsGame() throws Exception {
		GameCanvas g = play();
		for (int level = 1; level <= 10; level++) {
			assertEquals(level, g.level);
			assertTrue(g.blockCount > 0);
			if (level == 2) {
				assertEquals(48, g.blockCount); // level2.jak: 12 blocks of kind 1, 24 of kind 0
			}
			for (int hits = 0; g.level == level && !g.gameOver; hits++) {
				// The cap of 500 hits stops the test from looping forever when a level cannot be
				// cleared.
				assertTrue(hits < 500);
				hit(g, lowestBreakable(g));
			}
		}
		assertTrue(g.gameOver);
	}

	@Test
	public void softKeyPausesAndResumesAndZeroLeavesForMenu() throws Exception {
		GameCanvas g = newGame();
		pause(g);
		// A second press resumes the game and restarts its timer.
		g.keyPressed(-7);
		assertFalse(g.paused);
		assertNotNull(g.timer);
		pause(g);
		MIDletAccess phone = MIDletBridge.getMIDletAccess(m);
		phone.pauseApp(); // a call comes in
		phone.startApp(); // and ends: the paused game is still there
		assertSame(g, m.gameScreen);
		shown(g);
		// 48 is the key code of the 0 key.
		g.keyPressed(48);
		shown(m.menuScreen);
	}

	@Test
	public void soundSettingGoesToGameAndIsKeptAtExit() throws Exception {
		choose(1);
		SoundScreen sound = m.soundScreen;
		shown(sound);
		assertTrue(sound.soundOn);
		sound.keyPressed(fire);
		assertFalse(sound.soundOn);
		// The game takes the new setting only when the soft key leaves the sound screen.
		assertTrue(m.gameScreen.soundEnabled);
		sound.keyPressed(-7);
		assertFalse(m.gameScreen.soundEnabled);
		shown(m.menuScreen);
		m.menuScreen.keyPressed(down);
		m.menuScreen.keyPressed(down);
		m.menuScreen.keyPressed(fire); // Exit

		m.gameScreen.setSound(true);
		// Exit stored the setting, so a new SoundScreen reads sound off from the record store.
		assertFalse(new SoundScreen().soundOn);
		assertFalse(m.gameScreen.soundEnabled);
	}

	@Test
	public void bestScoreShownAndNewRecordKeptAtExit() throws Exception {
		choose(2);
		ScoreScreen score = m.scoreScreen;
		shown(score);
		assertFalse(score.showing);
		// With fresh records, the best score starts at 200.
		assertEquals(200, score.best);
		score.setScore(150);
		paint(score);
		assertFalse(score.isNewRecord());
		score.setScore(300);
		paint(score);
		score.keyPressed(fire);
		shown(m.menuScreen);
		m.menuScreen.keyPressed(down);
		m.menuScreen.keyPressed(fire); // Exit

		// Exit stored 300 as the new best, and a new ScoreScreen reads it back.
		assertEquals(300, new ScoreScreen().best);
	}

	@Test
	public void exitEndsMidlet() throws Exception {
		assertSame(m, MIDletBridge.getCurrentMIDlet());
		choose(3);
		// Exit ends the MIDlet, so the emulator no longer gives it as the current MIDlet.
		assertNotSame(m, MIDletBridge.getCurrentMIDlet());
	}
}
