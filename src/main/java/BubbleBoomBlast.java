/*
 * Acts as the MIDlet entry point, choosing between starting the game and a startup ad step. Once
 * VservManager.startMainApp is set, startApp goes to startMainApp. That method builds the Main
 * canvas a single time, shows it and runs it on its own thread. Before then, startApp fills a
 * configuration table and passes it, with the MIDlet, to VservManager's showAtStart. Pausing moves
 * active play to the pause screen through the shared M.GameScreen field.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BubbleBoomBlast extends MIDlet {
	/** Starting point of the midlet lifecycle */

	

	public boolean isStart;
	private Main mainScreen;

	
	
	public void startMainApp(){
		try {
			// isStart keeps a repeated startApp, such as after a pause, from creating a second
			// Main and thread.
			if (isStart == false) {
				mainScreen = new Main(this);
				Display.getDisplay(this).setCurrent(mainScreen);
				Thread mainThread=new Thread(mainScreen);
				mainThread.start();
				isStart = true;
			}
		} catch (Exception e) {

		}
	}

	protected void pauseMainApp(){
		try {
			// Only the play screen is switched to pause and silenced; every other screen is left
			// unchanged.
			if (M.GAMEPLAY == M.GameScreen) {
				M.GameScreen = M.GAMEPUSE;
				mainScreen.SoundStop();
			}
		} catch (Exception e) {

		}
	}

	protected void destroyApp(boolean arg0) {
		
	}

	/**
	 * Called when MIDlet is paused.
	 */
	protected void pauseApp() {
		if(!VservManager.startMainApp) return;
		pauseMainApp();
	}
	
	public void constructorMainApp(){
		
	}
	
	protected void startApp() {
		if(VservManager.startMainApp){
			startMainApp();	
		} else{
			// This guard keeps a repeated startApp from building the table and calling showAtStart
			// a second time.
			if(isStartInstanceRunning){
				return;
			}	
			isStartInstanceRunning=true;
			configHashTable=new Hashtable();
			configHashTable.put("cache", "YOUR_ZONE_ID");
			configHashTable.put("staticAdOnlyOnFailure", "false");
			configHashTable.put("zoneId", "YOUR_ZONE_ID");
			configHashTable.put("viewMandatory", "false");
			configHashTable.put("staticAdPosition", "0");	
			configHashTable.put("showAt", "both");
			configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");			
			configHashTable.put("showAds", "true");
			
			VservManager vManager = new VservManager(this, configHashTable);
			vManager.showAtStart();
		}
		
	}

	static Hashtable configHashTable;
	static MIDlet vservMidlet;

	static boolean isStartInstanceRunning;

	

}
