/*
 * Drives the menus through Emu taps at normalised points and checks M.GameScreen after each tap.
 * It checks that a second startApp reuses the canvas and starts no thread, and it walks the option
 * pages and the sound toggle. It checks that the three link buttons send their addresses to the
 * host's messages. It also tests level-select paging and locks, and opening a level.
 */
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.app.ui.Message;

import static org.junit.Assert.*;

/**
 * The start, the splash, the menu, the options and their pages, the level select.
 */
public class MenuTest
{
	@Test
	public void startShowsMainOnceAndResumeCreatesNothing() throws Exception
	{
		Main m = Emu.main();
		assertNotNull(m);
		assertEquals(640f, M.screenWidth, 0);
		assertEquals(360f, M.screenHeight, 0);
		// The number of live threads must not change across a second startApp.
		int threads = Thread.activeCount();
		midletAccess().startApp();
		assertSame(m, Emu.main());
		assertEquals(threads, Thread.activeCount());
	}

	static org.microemu.MIDletAccess midletAccess()
	{
		return org.microemu.MIDletBridge.getMIDletAccess(Emu.midlet);
	}

	@Test
	public void optionsAndTheirPages()
	{
		final List urls = new ArrayList();
		// Records the text of every message the host shows; the link buttons are expected to show
		// up here.
		Message.addListener((level, title, text, e) -> urls.add(text));
		M.GameScreen = M.GAMEMENU;
		Emu.tap(0.89f, 0.8f);
		assertEquals(M.GAMESET, M.GameScreen);
		Emu.tap(0f, 0.53f);
		// 7 and 5 are the GameScreen values of the two option pages.
		assertEquals(7, M.GameScreen);
		Emu.tap(0.89f, -0.8f);
		assertEquals(M.GAMESET, M.GameScreen);
		Emu.tap(0f, 0.19f);
		assertEquals(5, M.GameScreen);
		Emu.tap(0.89f, -0.8f);
		assertEquals(M.GAMESET, M.GameScreen);

		Main m = Emu.main();
		M.soundOn = true;
		Emu.tap(0f, -0.15f);
		assertFalse(M.soundOn);
		Emu.tap(0f, -0.15f);
		assertTrue(M.soundOn);

		// From left to right these open M.LIKEUS, M.GOOGLE and M.MOREGAMES, which are checked in
		// that order.
		Emu.tap(-0.27f, -0.49f);
		Emu.tap(0f, -0.49f);
		Emu.tap(0.27f, -0.49f);
		Emu.waitFor(() -> urls.size() == 3, "three URLs");
		assertTrue(urls.toString(), urls.get(0).toString().endsWith(M.LIKEUS));
		assertTrue(urls.get(1).toString().endsWith(M.GOOGLE));
		assertTrue(urls.get(2).toString().endsWith(M.MOREGAMES));
		Emu.tap(0.89f, -0.8f);
		assertEquals(M.GAMEMENU, M.GameScreen);
	}

	@Test
	public void levelSelectPagesLocksAndOpens()
	{
		Main m = Emu.main();
		M.GameScreen = M.GAMEMENU;
		// Level 14 opens on page 14 / 6 = 2.
		m.currentLevel = 14;
		m.unlockedLevels = 14;
		Emu.tap(0.8f, 0f);
		assertEquals(M.GAMELEVEL, M.GameScreen);
		assertEquals(2, m.levelPage);
		// By Emu.play's layout this tile is 2 * 6 + 3 + 2 = 17, past the 14 unlocked levels.
		Emu.tap(-0.31f + 0.31f * 2, 0.3f - 0.45f);
		assertEquals("level 15 is locked", M.GAMELEVEL, M.GameScreen);
		// The third tap shows that paging stops at 0.
		Emu.tap(-0.7f, 0f);
		Emu.tap(-0.7f, 0f);
		Emu.tap(-0.7f, 0f);
		assertEquals(0, m.levelPage);
		// Ten taps from page 0 stop at page 8.
		for(int i = 0; i < 10; i++)Emu.tap(0.7f, 0f);
		assertEquals(8, m.levelPage);
		Emu.tap(0.89f, -0.8f);
		assertEquals(M.GAMEMENU, M.GameScreen);

		Emu.play(1);
		assertEquals(1, m.currentLevel);
		// The row count is the level's strings minus the header.
		assertEquals(Level.levels[1].length - 1, m.grid.length);
		assertEquals(Integer.parseInt(Level.levels[1][0].split(",")[1]), m.shotsLeft);
	}
}
