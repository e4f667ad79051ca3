import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Test helper: starts the MIDlet once under MicroEmulator's Headless host, as a 640x360
 * landscape device, and touches the real canvas through the host at Game's normalised points.
 */
class Emu
{
	static final BubbleBoomBlast midlet;

	static
	{
		Headless.main(new String[] {"--resizableDevice", "640", "360", "--appclassloader", "system", "BubbleBoomBlast"});
		midlet = (BubbleBoomBlast)MIDletBridge.getCurrentMIDlet();
		waitFor(() -> M.GameScreen == M.GAMEMENU, "the main menu after the splash");
	}

	static Main main()
	{
		return (Main)Display.getDisplay(midlet).getCurrent();
	}

	static DisplayAccess host()
	{
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static int px(float x)
	{
		return (int)((x + 1f) * 640 / 2f);
	}

	static int py(float y)
	{
		return (int)((1f - y) * 360 / 2f);
	}

	static void tap(float x, float y)
	{
		host().pointerPressed(px(x), py(y));
		host().pointerReleased(px(x), py(y));
		sync();
	}

	/** Waits until the host has handled the events sent before. */
	static void sync()
	{
		run(() -> {});
	}

	/** Runs r on the host's event thread, between frames, and waits for it. */
	static void run(Runnable r)
	{
		final boolean[] done = {false};
		Display.getDisplay(midlet).callSerially(() -> {
			r.run();
			done[0] = true;
		});
		waitFor(() -> done[0], "the host's events");
	}

	static void waitFor(BooleanSupplier done, String what)
	{
		long end = System.currentTimeMillis() + 8000;
		while(!done.getAsBoolean() && System.currentTimeMillis() < end)sleep(10);
		assertTrue("waited for " + what, done.getAsBoolean());
	}

	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch(InterruptedException e)
		{
		}
	}

	/** Opens level (0-based) from the menu through the level select, unlocking it first. */
	static Main play(int level)
	{
		Main m = main();
		m.unlockedLevels = Math.max(m.unlockedLevels, level + 1);
		M.GameScreen = M.GAMEMENU;
		m.currentLevel = level;
		tap(0.8f, 0f);
		waitFor(() -> M.GameScreen == M.GAMELEVEL && m.levelPage == level / 6, "the level select");
		tap(-0.31f + 0.31f * (level % 3), 0.3f - 0.45f * (level % 6 / 3));
		waitFor(() -> M.GameScreen == M.GAMEPLAY, "play");
		return m;
	}
}
