import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/**
 * The menu's exit button shows the exit ad and ends the MIDlet, once.
 */
public class ExitTest
{
	@Test
	public void exitEndsTheMidletOnce()
	{
		Main m = Emu.main();
		Emu.host().pointerPressed(Emu.px(0.89f), Emu.py(-0.8f));
		Emu.host().pointerReleased(Emu.px(0.89f), Emu.py(-0.8f));
		Emu.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Emu.midlet, "the MIDlet's end");
		M.GameScreen = M.GAMEMENU;
		assertFalse(m.game.TouchEvent(2, Emu.px(0.89f), Emu.py(-0.8f)));
	}
}
