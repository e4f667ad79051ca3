/*
 * Keeps static game state and constants shared across classes: current and previous screen ids,
 * screen-id and sound-index constants, speed, counters, canvas size, and two random helpers.
 * GameScreen holds one of the GAME* ids, and other classes read and change it directly. For
 * example, the MIDlet moves it from GAMEPLAY to GAMEPUSE on pause. randomRange draws from the
 * shared mRand, while randomBoolean makes a new Random on each call.
 */
import java.util.Random;

public class M {

	public static final float MAXSPEED = 0.01f;
	public static float SPEED = 0.01f;
	public static boolean soundOn = true;
	static int spawnCount, hitCount;
	static float timerValue, elapsedTime;

	public static float randomRange(float startRange, float endRange) {
		// For randomRange(2, 5) the span is 3, so a nextFloat of 0.5 gives 3.5. Reversed ends give
		// a negative span, so the result still falls between the two ends.
		float difference = endRange - startRange;
		// nextFloat is in [0,1), so scaling it by the span covers the whole range.
		return (mRand.nextFloat() * difference) + startRange;
	}

	public static boolean randomBoolean() {

		// nextInt() % 2 is -1, 0 or 1, and abs turns -1 into 1. So -7 gives 1, 6 gives 0, and rand
		// ends as 0 or 1.
		int rand = Math.abs(new Random().nextInt() % 2);
		
		// Returns true exactly when rand is 1, meaning the drawn int was odd.
		return !(rand <= 0);
	}

	public static Random mRand = new Random();

	public static int GameScreen = 0;
	public static int PrevScreen = 0;
	public static final int GAMELOGO = 0;
	public static final int GAMEADD = 1;
	public static final int GAMEMENU = 2;
	public static final int GAMESET = 3;
	public static final int GAMEPLAY = 4;
	public static final int GAMEHELP = 5;
	public static final int GAMEOVER = 6;
	public static final int GAMEABOUT = 7;
	public static final int GAMELEVEL = 8;
	public static final int GAMEWIN = 9;
	public static final int GAMECONG = 10;
	public static final int GAMEPUSE = 11;
	public static final String APPID = "YOUR_APP_ID";

	public static final int IDLE = 0;
	public static final int BANNER = 1;
	public static final int FULLAD = 2;

	public static final String MOREGAMES = "http://store.ovi.com/publisher/Sample%20Studio/";
	public static final String LIKEUS = "https://www.facebook.com/SampleStudio";
	public static final String GOOGLE = "https://plus.google.com/000000000000000000000";

	public static final int snd_BombBlast = 0;
	public static final int snd_Bubble = 1;
	public static final int snd_Shoot = 2;
	public static final int snd_Life = 3;
	public static final int snd_Over = 4;
	public static final int snd_Ice = 5;
	public static final int snd_LevelComp = 6;
	public static final int snd_MetalBrick = 7;
	public static final int snd_SoftBirck = 8;
	public static final int snd_Sponge = 9;
	public static final int snd_Star = 10;
	public static final int snd_Bubble11 = 11;
	public static final int snd_Bubble12 = 12;

	public static int mulCount;
	/** Canvas size in pixels, set by Main; floats so that Game's mappings divide as floats. */
	public static float screenWidth, screenHeight;

}
