import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad SDK, which no registry serves: it shows no ad. showAtStart hands over to
 * the game at once, and showAtEnd ends the MIDlet, as the menu's exit button asks.
 */
public class VservManager {
	static boolean startMainApp;
	private MIDlet midlet;

	public VservManager(MIDlet midlet,Hashtable config){
		this.midlet=midlet;
	}

	public void showAtStart(){
		startMainApp=true;
		((BubbleBoomBlast)midlet).startMainApp();
	}

	public void showAtEnd(){
		midlet.notifyDestroyed();
	}
}
