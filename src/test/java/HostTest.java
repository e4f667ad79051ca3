/*
 * Pauses the host during play, first with VservManager.startMainApp cleared and then with it set.
 * It saves progress, reads it back through a second Main, and then empties the store. It also
 * captures System.out while the menu's left edge is held and checks the last printed readout.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/**
 * The host's pause, saved progress with rms, and the tuning readout.
 */
public class HostTest
{
	@Test
	public void hostPausesOnlyAStartedGame()
	{
		Emu.play(0);
		// Before the main app starts, pausing must leave play as it is.
		VservManager.startMainApp = false;
		MIDletBridge.getMIDletAccess(Emu.midlet).pauseApp();
		assertEquals("before the main app starts", M.GAMEPLAY, M.GameScreen);
		VservManager.startMainApp = true;
		MIDletBridge.getMIDletAccess(Emu.midlet).pauseApp();
		assertEquals(M.GAMEPUSE, M.GameScreen);
		M.GameScreen = M.GAMEMENU;
		MIDletBridge.getMIDletAccess(Emu.midlet).pauseApp();
		assertEquals("other screens keep their state", M.GAMEMENU, M.GameScreen);
	}

	@Test
	public void progressIsReadBackAtStartAndDeleteEmptiesTheStore() throws Exception
	{
		Main m = Emu.main();
		m.saveValue(7, 0);
		m.saveValue(1234, 1);
		// A second Main reads what the first one saved.
		Main next = new Main(Emu.midlet);
		assertEquals(7, next.unlockedLevels);
		assertEquals(1234, next.bestScore);

		// After delete, a new store reads 0; after Init(2), each slot can be written on its own.
		new rms().delete();
		rms fresh = new rms();
		assertEquals(0, fresh.ReadScore(0));
		fresh.Init(2);
		fresh.UpdatScore(5, 1);
		assertEquals(5, fresh.ReadScore(1));
		assertEquals(0, fresh.ReadScore(0));
	}

	@Test
	public void edgePadMovesTheReadout() throws Exception
	{
		M.GameScreen = M.GAMEMENU;
		PrintStream out = System.out;
		ByteArrayOutputStream lines = new ByteArrayOutputStream();
		System.setOut(new PrintStream(lines, true));
		try
		{
			// px(-0.8) is 64, near the left edge; holding for 400 ms lets several frames print.
			Emu.host().pointerPressed(Emu.px(-0.8f), Emu.py(0f));
			Emu.sleep(400);
			Emu.host().pointerReleased(Emu.px(-0.8f), Emu.py(0f));
			Emu.sync();
			Emu.sleep(200);
		}
		finally
		{
			System.setOut(out);
		}
		String[] printed = lines.toString().trim().split("\n");
		String last = printed[printed.length - 1];
		// Splits on runs of tildes plus the spaces after them, giving the three fields.
		String[] parts = last.split("~+\\s*");
		assertEquals("2", parts[0].trim());
		float x = Float.parseFloat(parts[1].trim());
		assertTrue(last, x < -0.02f);
		assertEquals(0f, Float.parseFloat(parts[2].trim()), 0f);
		// The line two before the last matches it, so the readout stopped moving at the release.
		assertEquals("the release stops it", printed[printed.length - 3], last);
	}
}
