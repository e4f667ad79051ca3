/*
 * Loads every PNG at construction, cutting strips into equal frames, then reads progress from rms
 * slot 0 (unlocked levels) and slot 1 (best score) and fills the object pools. run repaints and
 * then calls game.setting about every 40 ms, and the pointer callbacks pass touches to
 * Game.TouchEvent as codes 0, 1 and 2. Game reads and writes the level fields, the grid and the
 * pools held here. loadLevel fills the grid from the level strings and resets the stage counters
 * and pools. Sound players are created the first time each sound plays and are reused after that.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The game canvas: loads the images, runs the frame loop, passes touches to Game, plays the
 * sounds, keeps the saved progress and loads the levels.
 */
public class Main extends Canvas implements Runnable
{
	MIDlet midlet;
	Game game;
	private rms store;
	/**
	 * One player per sound id, created the first time that id plays; an id outside 0 to 12 throws
	 * inside SoundPlay and is swallowed there.
	 */
	Player[] sounds = new Player[13];
	/**
	 * Cycles through 0, 1, 2 for BubblePlay.
	 */
	private int bubbleTurn;

	int selectedButton, currentLevel, levelPage, unlockedLevels, score, bestScore;
	/**
	 * One best score per level index across both level tables, in the order loadLevel uses.
	 */
	int[] levelBest = new int[Level.levels.length + Level1.levels.length];
	int poppedCount, targetCount, totalPopped, bonusCount, shotsLeft, starCount, activeBalls, framesSinceShot;
	boolean canShoot;
	float finishOffset;
	/**
	 * Fixed pools: members are reused, never reallocated, and sit at (-100, -100) while unused.
	 */
	Ball[] balls = new Ball[3];
	Arrow[] arrows = new Arrow[8];
	Blast[] blasts = new Blast[4];
	Explosion[] explosions = new Explosion[4];
	/**
	 * Empty until loadLevel builds one row per level string.
	 */
	Cell[][] grid = new Cell[0][0];

	Image splashImage, menuBackground, settingsButton, playButton, exitButton, highlight, wideHighlight, panel,
		helpButton, aboutButton, facebookButton, twitterButton, moreGamesButton, backButton, restartButton,
		levelsButton, pauseButton, poppedLabel, targetLabel, scoreLabel, shotsLabel, powerBar, ballImage,
		fireBallImage, bumperHitImage, finishButton, finishLabel, helpText, aboutText, pausedTitle,
		resultScoreLabel, resumeButton, failedTitle, completeTitle, nextButton, gameCompleteTitle, levelTile,
		lockImage;
	Image[] backgrounds, soundToggle, cannonParts, cannonFrames, arrowImages, bubbleImages, tileImages,
		explosionFrames, starImages, pageArrows, pageDots, digitImages, smallDigitImages;

	Main(MIDlet midlet) throws IOException
	{
		this.midlet = midlet;
		setFullScreenMode(true);
		// Game reads the screen size from M; paint copies it again each frame.
		M.screenWidth = getWidth();
		M.screenHeight = getHeight();

		splashImage = load("splash");
		menuBackground = load("menu");
		settingsButton = load("settings");
		playButton = load("play");
		exitButton = load("exit");
		highlight = load("highlight");
		wideHighlight = load("widehighlight");
		panel = load("panel");
		helpButton = load("help");
		aboutButton = load("about");
		facebookButton = load("facebook");
		twitterButton = load("twitter");
		moreGamesButton = load("moregames");
		backButton = load("back");
		restartButton = load("restart");
		levelsButton = load("levels");
		pauseButton = load("pause");
		poppedLabel = load("popped");
		targetLabel = load("target");
		scoreLabel = load("score");
		shotsLabel = load("shots");
		powerBar = load("powerbar");
		ballImage = load("ball");
		fireBallImage = load("fireball");
		bumperHitImage = load("bumperhit");
		finishButton = load("finish");
		finishLabel = load("finishlabel");
		helpText = load("helptext");
		aboutText = load("abouttext");
		pausedTitle = load("paused");
		resultScoreLabel = load("resultscore");
		resumeButton = load("resume");
		failedTitle = load("failed");
		completeTitle = load("complete");
		nextButton = load("next");
		gameCompleteTitle = load("gamecomplete");
		levelTile = load("leveltile");
		lockImage = load("lock");
		backgrounds = cut("backgrounds", 3);
		soundToggle = cut("sound", 2);
		cannonParts = cut("cannonparts", 2);
		cannonFrames = cut("cannon", 47);
		arrowImages = cut("arrows", 4);
		bubbleImages = cut("bubbles", 4);
		tileImages = cut("tiles", 12);
		explosionFrames = cut("explosion", 5);
		starImages = cut("stars", 2);
		pageArrows = cut("pagearrows", 2);
		pageDots = cut("pagedots", 2);
		digitImages = cut("digits", 10);
		smallDigitImages = cut("smalldigits", 10);

		store = new rms();
		// A store with no saved progress reads 0 here, which the check below treats as a new
		// store.
		unlockedLevels = store.ReadScore(0);
		bestScore = store.ReadScore(1);
		if(unlockedLevels < 1)
		{
			// A new store gets its two records, with the first level unlocked.
			store.Init(2);
			unlockedLevels = 1;
			saveValue(unlockedLevels, 0);
		}

		game = new Game(this);
		// Pool members must exist before clearPools calls set on them.
		for(int i = 0; i < balls.length; i++)balls[i] = new Ball();
		for(int i = 0; i < arrows.length; i++)arrows[i] = new Arrow();
		for(int i = 0; i < blasts.length; i++)blasts[i] = new Blast();
		for(int i = 0; i < explosions.length; i++)explosions[i] = new Explosion();
		clearPools();
	}

	private static Image load(String name) throws IOException
	{
		return Image.createImage("/" + name + ".png");
	}

	/**
	 * Cuts a strip into count images of equal width.
	 */
	private static Image[] cut(String name, int count) throws IOException
	{
		Image strip = load(name);
		// Integer division: a 470-pixel strip cut 47 ways gives 10-pixel frames, and any leftover
		// pixels at the right edge are dropped.
		int w = strip.getWidth() / count;
		Image[] images = new Image[count];
		for(int i = 0; i < count; i++)
			images[i] = Image.createImage(strip, i * w, 0, w, strip.getHeight(), Sprite.TRANS_NONE);
		return images;
	}

	/**
	 * Balls, arrows and blasts go off screen, and explosions go idle.
	 */
	private void clearPools()
	{
		// (-100, -100) is off screen; explosion frame -1 marks an idle explosion.
		for(int i = 0; i < balls.length; i++)balls[i].set(-100f, -100f, 0f, 0f);
		for(int i = 0; i < arrows.length; i++)arrows[i].set(-100f, -100f, (byte)0);
		for(int i = 0; i < blasts.length; i++)blasts[i].set(-100f, -100f, 0);
		for(int i = 0; i < explosions.length; i++)explosions[i].set(-100f, -100f, (byte)-1);
	}

	/**
	 * Starts the stage of currentLevel. A level is its target and shots ("target,shots"), then
	 * one string a row of cell types, 0 to c in hex.
	 */
	void loadLevel()
	{
		// Indices past Level.levels continue in Level1, so index Level.levels.length + 2 reads
		// Level1.levels[2].
		String[] level = currentLevel < Level.levels.length ? Level.levels[currentLevel]
			: Level1.levels[currentLevel - Level.levels.length];
		// "12,5" gives target 12 and 5 shots; a header with no comma makes substring throw.
		int comma = level[0].indexOf(',');
		targetCount = Integer.parseInt(level[0].substring(0, comma));
		shotsLeft = Integer.parseInt(level[0].substring(comma + 1));
		grid = new Cell[level.length - 1][];
		for(int row = 0; row < grid.length; row++)
		{
			// Each row takes its own string's length, so rows may differ in length.
			grid[row] = new Cell[level[row + 1].length()];
			for(int col = 0; col < grid[row].length; col++)
			{
				// Hex digit: 'a' gives 10 and 'c' gives 12; a character outside 0-9 and a-f gives
				// -1.
				byte type = (byte)Character.digit(level[row + 1].charAt(col), 16);
				grid[row][col] = new Cell();
				// Type 1 cells take a frame from their diagonal, so neighbouring cells differ:
				// with four bubble images, row 1, col 2 gives 3 % 4 = 3. Every other type starts
				// at frame 0.
				grid[row][col].set(type, (byte)(type == 1 ? (row + col) % bubbleImages.length : 0));
			}
		}
		// Every stage counter starts over; targetCount and shotsLeft were already set from the
		// header above.
		poppedCount = 0;
		score = 0;
		starCount = 3;
		activeBalls = 1;
		M.mulCount = 0;
		canShoot = true;
		framesSinceShot = 0;
		// Starts below zero; PlayTest waits for it to reach 0 before it taps the finish button.
		finishOffset = -0.5f;
		// Parks any balls, arrows and blasts left over from the previous stage.
		clearPools();
	}

	public void run()
	{
		while(true)
		{
			long start = System.currentTimeMillis();
			// Drawing comes before game.setting, so each frame shows the state left by the
			// previous step.
			repaint();
			serviceRepaints();
			game.setting();
			// A 40 ms budget: 15 ms of work leaves a 25 ms sleep, and a frame over budget still
			// sleeps 1 ms so other threads get to run.
			long wait = 40 - (System.currentTimeMillis() - start);
			try
			{
				Thread.sleep(wait > 0 ? wait : 1);
			}
			catch(InterruptedException e)
			{
			}
		}
	}

	protected void paint(Graphics g)
	{
		M.screenWidth = getWidth();
		M.screenHeight = getHeight();
		g.setColor(0);
		// Clears to black so that nothing from the old frame shows where game.draw paints nothing.
		g.fillRect(0, 0, getWidth(), getHeight());
		game.draw(g);
	}

	protected void pointerPressed(int x, int y)
	{
		// Touch codes: 0 press, 1 drag, 2 release.
		game.TouchEvent(0, x, y);
	}

	protected void pointerDragged(int x, int y)
	{
		game.TouchEvent(1, x, y);
	}

	protected void pointerReleased(int x, int y)
	{
		game.TouchEvent(2, x, y);
	}

	/**
	 * Plays sound id (one of M's snd_ ids) while the sound option is on.
	 */
	void SoundPlay(int id)
	{
		// With sound off, nothing is played or created.
		if(!M.soundOn)return;
		try
		{
			if(sounds[id] == null)
			{
				// Id 3 loads /snd3.wav; realize runs only once, when the player is created.
				sounds[id] = Manager.createPlayer(getClass().getResourceAsStream("/snd" + id + ".wav"), "audio/x-wav");
				sounds[id].realize();
			}
			// Stopping and rewinding makes a repeated sound restart from the beginning; any
			// failure just leaves that sound silent.
			sounds[id].stop();
			sounds[id].setMediaTime(0);
			sounds[id].start();
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Quick pops take the bubble sound and its two copies in turn, so that they can overlap.
	 */
	void BubblePlay(int id)
	{
		// Successive calls play snd_Bubble11, then snd_Bubble11 + 1, then id, and repeat, so three
		// quick pops use three separate players.
		bubbleTurn = (bubbleTurn + 1) % 3;
		SoundPlay(bubbleTurn == 0 ? id : M.snd_Bubble11 + bubbleTurn - 1);
	}

	void SoundStop()
	{
		// Only players that have already been created are stopped.
		for(int i = 0; i < sounds.length; i++)
		{
			try
			{
				if(sounds[i] != null)sounds[i].stop();
			}
			catch(Exception e)
			{
			}
		}
	}

	void saveValue(int value, int slot)
	{
		// Slot 0 holds the unlocked levels and slot 1 the best score, matching the reads in the
		// constructor.
		store.UpdatScore(value, slot);
	}

	void FaceBook()
	{
		open(M.LIKEUS);
	}

	void Twiter()
	{
		open(M.GOOGLE);
	}

	void moreGames()
	{
		open(M.MOREGAMES);
	}

	private void open(String url)
	{
		try
		{
			// platformRequest asks the device to open the address; failures are ignored.
			midlet.platformRequest(url);
		}
		catch(Exception e)
		{
		}
	}
}
