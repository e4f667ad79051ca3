/*
 * Builds small levels by putting rows into Level.levels and loading them with loadLevel on the
 * host thread. It then drops a ball straight onto a cell with Ball.set, and the host's frame loop
 * moves it. The tests wait for a cell, a counter or a pool member to change. Other tests go
 * through Emu.play and host taps for aiming, the in-play buttons and the end-of-stage screens.
 * Changes to host state are made inside Emu.run so that they land between frames.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Aiming and shooting, what each cell type does, the in-play buttons and the stage end.
 */
public class PlayTest
{
	/**
	 * Centre x of a column: col 4 gives -0.16 + 0.28 = 0.12.
	 */
	static float cx(int col)
	{
		return -0.16f + 0.07f * col;
	}

	/**
	 * Centre y of a row, falling 0.13 per row: row 2 gives 0.65.
	 */
	static float cy(int row)
	{
		return 0.91f - 0.13f * row;
	}

	/** Plays the given rows through loadLevel, as level index (below 27), then puts the level back. */
	static Main grid(final int index, String... rows)
	{
		final Main m = Emu.main();
		String[] saved = Level.levels[index];
		String[] level = new String[rows.length + 1];
		// Target 1 and 5 shots.
		level[0] = "1,5";
		System.arraycopy(rows, 0, level, 1, rows.length);
		Level.levels[index] = level;
		Emu.run(() -> {
			M.GameScreen = M.GAMEPLAY;
			m.currentLevel = index;
			m.loadLevel();
		});
		// The grid has been built by now, so the real level can go straight back.
		Level.levels[index] = saved;
		return m;
	}

	static void ball(final Main m, final float x, final float y, final float vx, final float vy)
	{
		// set also zeroes hold and bounces, so each drop starts fresh.
		Emu.run(() -> m.balls[0].set(x, y, vx, vy));
	}

	@Test
	public void dragAimsAndReleaseShoots()
	{
		final Main m = Emu.play(0);
		int shots = m.shotsLeft;
		// 50 px left of and below the cannon's pivot (150, 226): aimed up and right at 45 degrees
		Emu.host().pointerPressed(100, 276);
		Emu.host().pointerDragged(100, 276);
		Emu.sync();
		assertEquals(26, m.game.angleIndex);
		assertEquals(0f, m.balls[0].vx, 0f);
		Emu.host().pointerReleased(100, 276);
		Emu.sync();
		assertEquals(shots - 1, m.shotsLeft);
		assertFalse(m.canShoot);
		final float vy = m.balls[0].vy;
		assertTrue(m.balls[0].vx > 0 && vy > 0);
		// vy falling over frames shows gravity at work.
		Emu.waitFor(() -> m.balls[0].vy < vy, "gravity");
	}

	@Test
	public void bubbleBonusTripleAndFireBall()
	{
		// Hex types by column: 1 at cols 0 and 2, 8 at col 4, 4 at col 6, 9 at col 8. The waits
		// tie type 8 to bonusCount, type 4 to three active balls and type 9 to mulCount 9.
		final Main m = grid(3, "1010804090");
		ball(m, cx(0), cy(0), 0, 0);
		Emu.waitFor(() -> m.grid[0][0].type == 0, "the pop");
		assertEquals(1, m.poppedCount);
		assertTrue(m.score >= 10);
		assertTrue(m.levelBest[3] >= m.score);
		// The bubble two cells away is left alone.
		assertEquals(1, m.grid[0][2].type);
		ball(m, cx(4), cy(0), 0, 0);
		Emu.waitFor(() -> m.bonusCount == 1, "the bonus");
		assertTrue(m.score >= 25);
		ball(m, cx(6), cy(0), 0, 0);
		Emu.waitFor(() -> m.activeBalls == 3 && M.mulCount == 3, "three balls");
		ball(m, cx(8), cy(0), 0, 0);
		Emu.waitFor(() -> M.mulCount == 9, "the fire ball");
	}

	@Test
	public void metalSoftBrickAndIceHoldTheBall()
	{
		// Type 3 at col 0 stays, type 5 at col 2 is cleared and type 12 at col 4 stays; each one
		// holds the ball.
		final Main m = grid(3, "3050c0001");
		ball(m, cx(0), cy(0), 0, 0);
		Emu.waitFor(() -> m.balls[0].hold > 0, "the hold");
		// -100 is where a finished ball is parked.
		Emu.waitFor(() -> m.balls[0].x == -100, "the parked ball");
		assertEquals(3, m.grid[0][0].type);
		ball(m, cx(2), cy(0), 0, 0);
		Emu.waitFor(() -> m.grid[0][2].type == 0, "the soft brick");
		assertTrue(m.balls[0].hold > 0 || m.balls[0].x == -100);
		ball(m, cx(4), cy(0), 0, 0);
		Emu.waitFor(() -> m.balls[0].hold > 0, "the ice");
		assertEquals(12, m.grid[0][4].type);
	}

	@Test
	public void bumpersBounceAndParkAfterFive()
	{
		final Main m = grid(5, "00001", "06000");
		// One column width left of the type 6 cell at row 1, col 1, moving right, so it hits the
		// side.
		ball(m, cx(1) - 0.07f, cy(1), 0.01f, 0.001f);
		Emu.waitFor(() -> m.balls[0].bounces == 1, "a side bounce");
		assertTrue("side hit reverses vx", m.balls[0].vx < 0);
		// 0.08 below the same cell and moving up, so it hits the bottom.
		ball(m, cx(1) + 0.001f, cy(1) - 0.08f, 0.001f, 0.02f);
		Emu.waitFor(() -> m.balls[0].bounces == 1, "a bottom bounce");
		assertTrue("bottom hit reverses vy only", m.balls[0].vy < 0 && m.balls[0].vx > 0);
		assertEquals(53, m.grid[1][1].frame, 1);

		Emu.run(() -> {
			m.balls[0].set(cx(1) - 0.07f, cy(1), 0.01f, 0.001f);
			// With five bounces already counted, the next hit parks the ball.
			m.balls[0].bounces = 5;
		});
		Emu.waitFor(() -> m.balls[0].x == -100, "the ball parked after five bounces");

		// Index 22 is level 23 to the player, where the same bottom hit reverses vx instead.
		grid(22, "00001", "06000");
		ball(m, cx(1) + 0.001f, cy(1) - 0.08f, 0.001f, 0.02f);
		Emu.waitFor(() -> m.balls[0].bounces == 1, "a bottom bounce on level 23");
		assertTrue("level 23 reverses vx only", m.balls[0].vx < 0 && m.balls[0].vy > 0);
	}

	@Test
	public void tntBombArrowsAndBlast()
	{
		// Type 7 at row 0, col 1 turns its three bubble neighbours into type 12; the bubble at col
		// 9 is out of reach.
		final Main m = grid(3, "1710000001", "0100000000");
		ball(m, cx(1), cy(0), 0, 0);
		Emu.waitFor(() -> m.grid[0][1].type == 0, "the TNT");
		assertEquals(12, m.grid[0][0].type);
		assertEquals(12, m.grid[0][2].type);
		assertEquals(12, m.grid[1][1].type);
		assertEquals(1, m.grid[0][9].type);

		// Type a sits at row 2, col 2 with bubbles beside it; the bubble at row 0, col 9 is out of
		// reach.
		grid(3, "0000000001", "0110000000", "01a0000000");
		ball(m, cx(2), cy(2), 0, 0);
		Emu.waitFor(() -> m.poppedCount == 3, "three bubbles in the blast");
		assertEquals(0, m.grid[2][2].type);
		assertEquals(1, m.grid[0][9].type);
		assertTrue(m.explosions[0].frame >= 0);

		// Hitting type 2 sends out arrows, and the first four in the pool point in directions 0 to
		// 3.
		grid(3, "0020100001");
		ball(m, cx(2), cy(0), 0, 0);
		Emu.waitFor(() -> m.grid[0][4].type == 0, "the arrow's pop");
		for(int i = 0; i < 4; i++)assertEquals(i, m.arrows[i].dir);

		// Type b at col 2 falls through the bubble at row 1 and stops at the type 3 at row 3, so
		// the bubble at row 4 survives.
		grid(3, "00b0000001", "0010000000", "0000000000", "0030000000", "0010000000");
		ball(m, cx(2), cy(0), 0, 0);
		Emu.waitFor(() -> m.grid[1][2].type == 0, "the falling blast's pop");
		Emu.waitFor(() -> m.blasts[0].x == -100, "the blast stopped by metal");
		assertEquals(1, m.grid[4][2].type);
	}

	@Test
	public void buttonsInPlay()
	{
		final Main m = Emu.play(1);
		final int shots = m.shotsLeft;
		Emu.run(() -> {
			// Spends the shots, clears a cell and moves the ball, so the test can see the restart
			// tap undo all three.
			m.shotsLeft = 0;
			m.grid[0][0].type = 0;
			m.balls[0].set(0f, 0f, 0f, 0f);
		});
		Emu.tap(-0.92f, 0.82f);
		assertEquals(shots, m.shotsLeft);
		assertEquals(Character.digit(Level.levels[1][1].charAt(0), 16), m.grid[0][0].type);
		assertEquals(-100f, m.balls[0].x, 0f);
		// Pause is at -0.52, resume on the pause screen at (0, -0.37), and levels at -0.72.
		Emu.tap(-0.52f, 0.82f);
		assertEquals(M.GAMEPUSE, M.GameScreen);
		Emu.tap(0f, -0.37f);
		assertEquals(M.GAMEPLAY, M.GameScreen);
		Emu.tap(-0.72f, 0.82f);
		assertEquals(M.GAMELEVEL, M.GameScreen);
	}

	@Test
	public void stageEndsCompleteFailedOrGameComplete()
	{
		final Main m = Emu.play(0);
		// Starting from 1 shows the win raising it to 2 and saving it to rms slot 0.
		m.unlockedLevels = 1;
		Emu.run(() -> m.poppedCount = m.targetCount);
		Emu.waitFor(() -> m.finishOffset >= 0, "the finish button");
		Emu.tap(0.7f, -0.9f);
		assertEquals(M.GAMEWIN, M.GameScreen);
		assertEquals(2, m.unlockedLevels);
		assertEquals(2, new rms().ReadScore(0));
		// The next button starts level index 1.
		Emu.tap(0f, -0.37f);
		assertEquals(M.GAMEPLAY, M.GameScreen);
		assertEquals(1, m.currentLevel);

		final int shots = m.shotsLeft;
		// With no shots left the stage fails without any tap; the retry button restores the shots
		// and keeps the unlocked count.
		Emu.run(() -> m.shotsLeft = 0);
		Emu.waitFor(() -> M.GameScreen == M.GAMEOVER, "level failed");
		assertEquals(2, m.unlockedLevels);
		Emu.tap(0.25f, -0.37f);
		assertEquals(M.GAMEPLAY, M.GameScreen);
		assertEquals(shots, m.shotsLeft);

		// Winning index 53 gives 55 unlocked levels, just as winning index 0 gave 2: currentLevel
		// + 2.
		Emu.play(53);
		Emu.run(() -> {
			m.poppedCount = m.targetCount;
			// Setting finishOffset to 0 shows the finish button without waiting.
			m.finishOffset = 0;
		});
		Emu.tap(0.7f, -0.9f);
		assertEquals(M.GAMECONG, M.GameScreen);
		assertEquals(55, m.unlockedLevels);
		// This button returns to the level select, on page 53 / 6 = 8.
		Emu.tap(-0.25f, -0.37f);
		assertEquals(M.GAMELEVEL, M.GameScreen);
		assertEquals(8, m.levelPage);
	}
}
