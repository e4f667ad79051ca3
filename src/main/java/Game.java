/*
 * Runs the screens of a touch-driven cannon game. draw renders whichever screen the static
 * GameScreen value selects, and on the play screen it also moves balls, arrows, blasts and
 * explosions and resolves their hits against the cell grid. TouchEvent hit-tests buttons, aims and
 * fires the cannon, and changes GameScreen, so a screen change takes effect on the next draw. All
 * positions are normalized from -1 to 1 with y pointing up, and they are turned into pixels only
 * for drawing and hit tests. cellHit applies each cell type's effect, clearCell scores removals
 * with a rising step, and checkStageEnd chooses the result screen once the balls are gone.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Game
{
	/**
	 * Holds the grid, balls, arrows, blasts, images, counters, and the sound and save calls that
	 * every method here reads and changes in place.
	 */
	private Main m;
	
	Game(Main mm)
	{
		m = mm;
	}
	
	/**
	 * Nudged by setting by 0.005 per call in the direction held in MoveDir.
	 */
	private float X;
	private float Y;
	/**
	 * Direction set by Handle: 1 lowers Y, 2 raises Y, 3 lowers X, 4 raises X, and 0 stops.
	 */
	private int MoveDir = 0;
	/**
	 * Cannon sprite frame; TouchEvent maps the aim angle onto it, and the rotating-cannon screen
	 * steps it through 0 to 46.
	 */
	int angleIndex=0;
	/**
	 * Set to the drag distance times 5; it scales launch speed and the power bar width.
	 */
	private float shotPower =1;
	
	/**
	 * Points the next cleared cell earns; after each award it rises by 5 to 9, and each shot
	 * resets it to 10, so a value of 10 also means nothing has scored since the last shot.
	 */
	private int scoreStep = 10;
	/**
	 * Set to 0.1 on a level page change and multiplied by 1.5 on each level-select frame until it
	 * reaches 1: 0.1, 0.15, 0.225 and so on, which takes six frames.
	 */
	private float zoom = 1;
	/**
	 * Swings between about 0.86 and 1.14 in steps of pulseStep on the level-select screen.
	 */
	private float pulse= 1;
	private float pulseStep= 0.02f;
	/**
	 * Star reveal countdown: multiplied by 0.7 each frame from 10, it drops below 1 on the seventh
	 * frame (10 × 0.7^7 ≈ 0.82), which reveals the next star and resets it to 10.
	 */
	private float vfade=10;
	/**
	 * Number of stars the result screen has revealed; checkStageEnd resets it to 0, and it stops
	 * rising at 4.
	 */
	private float starsShown=0;
	/**
	 * Each call moves 0.005 normalized units, so the speed depends on how often it is called.
	 */
	public void setting()
	{
		switch(MoveDir)
		{
			case 1:
			Y -= 0.005f;
			break;
			
			case 2:
			Y += 0.005f;
			break;
			
			case 3:
			X -= 0.005f;
			break;
			
			case 4:
			X += 0.005f;
			break;
		}
        System.out.println(M.GameScreen+ "~~~~~~~~~~~~~~~      "+ X+"~~~~~~~~~~~~       " + Y);
		
	}
	
	/**
	 * Tests the touch against four boxes around points 0.8 in from the middle of each screen edge;
	 * each box reaches 60 px from its centre on both axes (50 half-size plus 10 tolerance). Later
	 * tests win, and the method always returns true.
	 */
	public boolean Handle(int message,int mx,int my)
	{
		
		if(IfTouch(normXToPixel(-0.8f), normYToPixel(0.0f), 50, 50,  mx, my, 10f))
		{
			MoveDir = 3;
		}			
		if(IfTouch(normXToPixel(0.8f), normYToPixel(0.0f), 50, 50,  mx, my, 10f))
		{
			MoveDir = 4;
		}			
		if(IfTouch(normXToPixel(-0.0f), normYToPixel(-0.8f), 50, 50,  mx, my, 10f))
		{
			MoveDir = 1;
		}	
		
		if(IfTouch(normXToPixel(0.0f), normYToPixel(0.8f), 50, 50,  mx, my, 10f))
		{
			MoveDir = 2;
		}
		// Runs after the hit tests, so a release always stops movement, even over a box.
		if(message == 2)MoveDir=0;
		
		return true;
	}	
	/**
	 * Converts a pixel length to a normalized length: a full screen dimension maps to 2, the span
	 * of the -1 to 1 range.
	 */
	private static float intToNormY(int a){return a/M.screenHeight*2f;}
	private static float intToNormX(int a){return a/M.screenWidth*2f;}
	
	private void drawSprite(Graphics g,Image im,float x,float y)
	{
		// anchored at the image centre
		g.drawImage(im,normXToPixel(x),normYToPixel(y),3);
	}
	/**
	 * Frame counter: draw adds one per call and the logo screen resets it. Gameplay uses it to
	 * advance explosions every third call and the rotating cannon every fourth.
	 */
	private int GameWait = 0;
	/**
	 * On the play screen, game logic runs after the drawing, so each frame shows positions from
	 * before that frame's step.
	 */
	public void draw(Graphics g)
	{
		GameWait++;
		switch(M.GameScreen)
		{
			case M.GAMELOGO://opening
			drawSprite(g,m.splashImage,0,0);
			// The logo stays for 61 calls; the test first passes when GameWait reaches 61.
			if(GameWait > 60)
			{
				GameWait = 0;
				M.GameScreen = M.GAMEMENU;
			}
			break;
				
			case M.GAMEMENU://main menu
			drawSprite(g,m.menuBackground,0,0);
			drawSprite(g,m.settingsButton,0.89f,0.8f);
			drawSprite(g,m.playButton,0.8f,0.0f);
			drawSprite(g,m.exitButton,0.89f,-0.8f);
			// TouchEvent sets selectedButton while a finger is down, so the highlight follows the
			// pressed button.
			switch(m.selectedButton)
			{
				case 1:
				drawSprite(g,m.highlight,0.89f,0.8f);
				break;
				
				case 2:
				drawSprite(g,m.wideHighlight,0.8f,0.0f);
				break;
				
				case 3:
				drawSprite(g,m.highlight,0.89f,-0.8f);
				break;
			}
			break;
		
			case M.GAMESET://options
			drawSprite(g,m.backgrounds[0],0,0);
			drawSprite(g,m.panel,0,0);
			drawSprite(g,m.helpButton,0,0.53f);
			drawSprite(g,m.aboutButton,0,0.18999997f);
			// The toggle image index follows the sound flag: 1 when sound is on, 0 when it is off.
			drawSprite(g,m.soundToggle[(M.soundOn)?1:0],0,-0.15000004f);
			drawSprite(g,m.facebookButton,-0.27f,-0.49f );
			drawSprite(g,m.twitterButton,0f,-0.49f );
			drawSprite(g,m.moreGamesButton,0.27f,-0.49f );
			drawSprite(g,m.backButton,0.89f,-0.8f);	
			switch(m.selectedButton)
			{
				case 1:
				drawSprite(g,m.wideHighlight,0,0.53f);
				break;
				
				case 2:
				drawSprite(g,m.wideHighlight,0,0.18999997f);
				break;
				
				case 3:
				drawSprite(g,m.wideHighlight,0,-0.15000004f);
				break;
				
				case 4:
				drawSprite(g,m.highlight,-0.27f,-0.49f );
				break;
				
				case 5:
				drawSprite(g,m.highlight,0,-0.49f );
				break;
				
				case 6:
				drawSprite(g,m.highlight,0.27f,-0.49f );
				break;
				
				case 7:
				drawSprite(g,m.highlight,0.89f,-0.8f);
				break;
			}
			break;

			case M.GAMEPLAY://game
            // Backgrounds cycle by level; with 4 backgrounds, level index 6 uses background 2.
            drawSprite(g,m.backgrounds[m.currentLevel% m.backgrounds.length],0,0);
			{
			drawSprite(g,m.restartButton,-0.92f,0.82f);
			drawSprite(g,m.levelsButton,-0.72f,0.82f);
			drawSprite(g,m.pauseButton,-0.52f,0.82f);
			drawSprite(g,m.poppedLabel,-0.75f,0.57f);
			drawSmallNumber(g,m.poppedCount,-0.71f,0.575f);
			drawSprite(g,m.targetLabel,-0.75f,0.36f);
			drawSmallNumber(g,m.targetCount,-0.71f,0.37f);
			drawSprite(g,m.scoreLabel,-0.75f,-0.69f);
			drawSmallNumber(g,m.score,-0.77f,-0.69f);
			drawSprite(g,m.shotsLabel,-0.81f,-0.9f);
			drawSmallNumber(g,m.shotsLeft,-0.78f,-0.895f);
			drawSprite(g,m.powerBar,-0.434f,-0.88f);
			
			g.setColor(255,84,0);
			// The bar is 20.8 px wide per unit of shotPower.
			g.fillRect(normXToPixel(-0.63100004f),normYToPixel(-0.92f)-2,(int)(4.0f*shotPower*5.2f),4+1);
			
			}
			// The cannon is drawn in three layers: the base part, the barrel frame chosen by
			// angleIndex, and the front part on top.
			drawSprite(g,m.cannonParts[0],-0.578f,-0.413f);
			drawSprite(g,m.cannonFrames[angleIndex],-0.529f,-0.259f);
			drawSprite(g,m.cannonParts[1],-0.644f,-0.44300002f);
			
			// Counts up on every play frame and is reset to 0 when a shot is fired.
			m.framesSinceShot++;
			// Only the first activeBalls slots are live. The fire image is used only while
			// mulCount is 10 and the ball is not holding.
			for(int i = 0;i < m.balls.length && i < m.activeBalls;i++)
			{
				if(m.balls[i].hold>0 || M.mulCount != 10)drawSprite(g,m.ballImage,m.balls[i].x,m.balls[i].y);
				else  drawSprite(g,m.fireBallImage,m.balls[i].x,m.balls[i].y);
			}
			// An arrow outside -1 to 1 on either axis is a free slot; it is neither drawn nor
			// moved, and cellHit reuses it.
			for(int i = 0;i < m.arrows.length;i++)
            {           
					if(
						(m.arrows[i].x >= -1.0f &&
						m.arrows[i].x <=  1.0f &&
						m.arrows[i].y >= -1.0f &&
						m.arrows[i].y <=  1.0f) )
							{
							drawSprite(g,m.arrowImages[m.arrows[i].dir % 4],m.arrows[i].x,m.arrows[i].y);
							}
			}
			// The centre of cell (row, col) is x = -0.16 + 0.07·col, y = 0.91 - 0.13·row, so row
			// 2, col 3 sits at (0.05, 0.65). Type 0 is empty, and other types index tileImages at
			// type - 1.
			for(int row = 0;row < m.grid.length;row++)
				for(int col = 0;col < m.grid[row].length;col++)
				{
						if(m.grid[row][col].type > 0)
						{
							if(m.grid[row][col].type==0x01)//bubble
								drawSprite(g,m.bubbleImages[m.grid[row][col].frame],-0.16f + 0.07f*col,0.91f-(0.13f)*row);
							else if(m.grid[row][col].type== 6 && m.grid[row][col].frame>49&&m.grid[row][col].frame<55)
							{
								// A hit type 6 cell gets frame 53, so the hit image shows for
								// frames 53 down to 50, four calls, before the normal tile returns
								// at 49.
								drawSprite(g,m.bumperHitImage,-0.16f + 0.07f*col,0.91f-(0.13f)*row);
								m.grid[row][col].frame--;
							}
							else drawSprite(g,m.tileImages[m.grid[row][col].type - 1],-0.16f + 0.07f*col,0.91f-(0.13f)*row);
						}
				}
			// A live blast rises 0.04 per frame while drawn; once it passes the top, its slot
			// counts as free again.
			for(int i = 0;i < m.blasts.length;i++)
			{
				{
					if(
						(m.blasts[i].x >= -1.0f &&
						m.blasts[i].x <=  1.0f &&
						m.blasts[i].y >= -1.0f &&
						m.blasts[i].y <=  1.0f) )
							{
							drawSprite(g,m.tileImages[10],m.blasts[i].x,m.blasts[i].y);
							m.blasts[i].y -= 0.04f;
							}
				}
			}
			
			// An explosion's frame counts down from the last image. A negative value means idle,
			// and cellHit treats any out-of-range frame as a free slot.
			for(int i = 0;i < m.explosions.length;i++)
			{
				int index = m.explosions[i].frame;
				if(index >=0 &&  index < m.explosionFrames.length)
				{
					drawSprite(g,m.explosionFrames[m.explosions[i].frame],m.explosions[i].x,m.explosions[i].y);
					// Steps once every third draw call, so each image stays for three frames.
					if(GameWait % 3 ==0)m.explosions[i].frame--;
				}
			}
			
			switch(m.selectedButton)
			{
				case 1:
				drawSprite(g,m.highlight,-0.92f,0.82f);
				break;
				
				case 2:
				drawSprite(g,m.highlight,-0.72f,0.82f);
				break;
				
				case 3:
				drawSprite(g,m.highlight,-0.52f,0.82f);
				break;
			}
			// Once the target is met, the finish button slides up 0.01 per frame until
			// finishOffset reaches 0; TouchEvent tests the same moving position.
			if(m.targetCount <=m.poppedCount){
			drawSprite(g,m.finishButton,0.7f,m.finishOffset-0.9f);
			drawSprite(g,m.finishLabel,0.7f,m.finishOffset-0.7f);
			if(m.finishOffset < 0)m.finishOffset +=0.01f;
			}
			// A holding ball counts down and is sent to x -100 when hold reaches 2, so a blocked
			// ball pauses for eight frames and then leaves the screen.
			for(int i = 0;i < m.balls.length && i < m.activeBalls;i++)
			{ 
				Ball ball = m.balls[i];
				if(ball.hold>0)
				{
					if(ball.hold==2)
					ball.x=-100;
					ball.hold --;
				}
				else if(ball.vy!=0 && ball.vx!=0)
					{
						// A ball moves only when both velocity parts are non-zero, so a ball
						// placed while aiming stays at the cannon mouth.
						ball.x += ball.vx;
						ball.y += ball.vy; 
						// Gravity takes 0.005 from vy each frame until vy is no longer above -0.2,
						// which caps falling speed near -0.2.
						if(ball.vy>-0.2f)ball.vy -=0.005f;
						// While mulCount is 10, vx also drops by 0.005 per frame, which bends the
						// path to the left.
						if(M.mulCount == 10)ball.vx -=0.005f;
					}
			}
		
			// Set to false by any type 1 cell still present after this frame's hits; with none
			// left, the stage-end check runs.
			boolean noBubbleLeft = true;
			for(int row = 0;row < m.grid.length;row++)
			for(int col = 0;col <  m.grid[row].length;col++)
			{
				// A ball and a cell collide when their centres are closer than two radii, each
				// half the tile width in normalized units.
				if(m.grid[row][col].type != 0)//ball 
				{
					for(int i = 0;i <  m.balls.length && i < m.activeBalls;i++)
					{
						if(isWithinDistance
				(
				-0.16f + 0.07f*col,
				0.91f-(0.13f)*row ,
				intToNormX(m.tileImages[0].getWidth() )*0.5f,
				m.balls[i].x, m.balls[i].y ,intToNormX(m.tileImages[0].getWidth() )*0.5f
				))
									{
										cellHit(row,col,i);
									}
					}
				}
				// Arrows hit any non-empty cell except type 3 and pass ball index 0, so a type
				// 0x0C cell hit by an arrow sets hold on ball 0. Arrows are not removed on a hit
				// and keep flying.
				if(m.grid[row][col].type != 0)//arrow 
				{
					for(int i = 0;i <  m.arrows.length ;i++)
					{
                        if(
                        (m.arrows[i].x >= -1.0f &&
								m.arrows[i].x <=  1.0f &&
								m.arrows[i].y >= -1.0f &&
								m.arrows[i].y <=  1.0f) )
						{
						if(isWithinDistance
				(
				-0.16f + 0.07f*col,
				0.91f-(0.13f)*row ,
				intToNormX(m.tileImages[0].getWidth()  )*0.3f,
				m.arrows[i].x, m.arrows[i].y ,intToNormX(m.arrowImages[0].getWidth()  )*0.3f
				))
								{if(m.grid[row][col].type!=0x3){cellHit(row,col,0);}
								}
						}
					}
					
					// Blasts stop at types 3, 0x0C and 7 (type 7 also fires its effect). They
					// clear types 5 and 6 without those cells' usual effect, and pass every other
					// type to cellHit while they keep flying.
					for(int i = 0;i <  m.blasts.length ;i++)
					{
							if
							(
								m.blasts[i].x >= -1.0f &&
								m.blasts[i].x <=  1.0f &&
								m.blasts[i].y >= -1.0f &&
								m.blasts[i].y <=  1.0f &&
							isWithinDistance
							(
							 -0.16f + 0.07f*col,
							 0.91f-(0.13f)*row ,
							 intToNormX(m.tileImages[0].getWidth())*0.3f  
							,m.blasts[i].x, m.blasts[i].y ,intToNormX(m.arrowImages[0].getWidth())*0.3f
							)
							)
								{
									if(
										m.grid[row][col].type == 0x03 ||
										m.grid[row][col].type == 0x0c ||
										m.grid[row][col].type == 0x07
									)
									{
										m.blasts[i].set(-100,-100,0);
										if(m.grid[row][col].type == 0x07)cellHit(row,col,0);//tnt
									}
									else
									if(
										m.grid[row][col].type == 0x05 ||
										m.grid[row][col].type == 0x06
										)
									{
										m.blasts[i].set(-100,-100,0);
										clearCell(row,col);
									}
									else
									{
										cellHit(row,col,0);
									}
								}
					}
				}
				
				// Checked after the hit tests, so a bubble popped this frame no longer counts.
				if(m.grid[row][col].type == 1)
                {
                    noBubbleLeft = false;
                }
			}
			if(noBubbleLeft)   checkStageEnd();
			// A new best score is saved under key 1 as soon as the running score passes it, not
			// only at stage end.
			if(m.score > m.bestScore ){
			m.bestScore=m.score ;
			m.saveValue(m.bestScore,1);
			}
			// Direction 0 moves right, 1 up, 2 left and 3 down, at 0.04 per frame; an arrow stops
			// once it leaves -1 to 1, which frees its slot.
			for(int i = 0;i < m.arrows.length;i++)
			{
							if
							(
								m.arrows[i].x >= -1.0f &&
								m.arrows[i].x <=  1.0f &&
								m.arrows[i].y >= -1.0f &&
								m.arrows[i].y <=  1.0f 
							)
									switch(m.arrows[i].dir)
									{
										case 0:
										m.arrows[i].x += 0.04f;
										break;
										
										case 1:
										m.arrows[i].y += 0.04f;
										break;
										
										case 2:
										m.arrows[i].x -= 0.04f;
										break;
										
										case 3:
										m.arrows[i].y -= 0.04f;
										break;
									}
			}
			
			if(m.shotsLeft<=0) checkStageEnd();
			break;
			
			// Screen 7 shows the help text and screen 5 the about text; both return to the options
			// screen.
			case 5://info pages
			case 7:
            drawSprite(g,m.backgrounds[0],0,0);
			drawSprite(g,m.panel,0,0);
			drawSprite(g,(M.GameScreen == 7)?m.helpText:m.aboutText,0,0);
			drawSprite(g,m.backButton,0.89f,-0.8f);
			if(m.selectedButton == 1)drawSprite(g,m.highlight,0.89f,-0.8f);
			break;
			
			// These screens share the panel and a row of three buttons: levels at x -0.25, a
			// middle button, and restart at 0.25. The pause and win screens draw resume or next in
			// the middle.
			case M.GAMEOVER://level failed
			case M.GAMEWIN://level complete
			case M.GAMECONG://game complete
			case M.GAMEPUSE://paused
			drawSprite(g,m.backgrounds[0],0,0);
			drawSprite(g,m.panel,0,0);
			if(M.GameScreen==M.GAMEPUSE)
			{
				drawSprite(g,m.pausedTitle,0,0.35f);
				drawSprite(g,m.resultScoreLabel,0,0.02f);
				drawNumber(g,m.score,-0.02f,0.028f);
				drawSprite(g,m.resumeButton,0,-0.37f);
			}
			if(M.GameScreen==M.GAMEOVER)
			{
				drawSprite(g,m.failedTitle,0,0.35f);
				drawSprite(g,m.resultScoreLabel,0,0.02f);
				drawNumber(g,m.score,-0.02f,0.028f);
			}
			if(M.GameScreen==M.GAMEWIN)
			{
				drawSprite(g,m.completeTitle,0,0.5f);
				// Three empty star slots are drawn first, and earned stars are drawn over them.
				for(int i = 0;i <3;i++)
				{
					drawSprite(g,m.starImages[0],-0.22f+0.22f*i,0.25f);
				}
				// Star i is filled once starsShown reaches i, so the first earned star shows at
				// once. Stars at or above starCount stay empty.
				for(int i = 0;i <3&& i<m.starCount ;i++)
				{
					if(starsShown>i)
					{
						drawSprite(g,m.starImages[1],-0.22f+0.22f*i,0.25f);
					}
					if(starsShown==i)
					{
						drawSprite(g,m.starImages[1],-0.22f+0.22f*i,0.25f);
					}
				}
				// reveal the earned stars one by one
				if(starsShown<4)
				{
					vfade*=0.7f;
					if(vfade<1)
					{
						vfade=10;
						starsShown++;
						// With starCount 3, the sound plays as starsShown becomes 1 and then 2,
						// the moments the second and third stars appear.
						if(starsShown<m.starCount)
							m.SoundPlay(M.snd_Star);
					}
				}
				drawSprite(g,m.resultScoreLabel,0,-0.06f);
				drawNumber(g,m.score,-0.02f,-0.06f);
				drawSprite(g,m.nextButton,0,-0.37f);
			}
			if(M.GameScreen==M.GAMECONG)
			{
				drawSprite(g,m.gameCompleteTitle,0,0.35f);
				for(int i = 0;i <3;i++)
				{
					drawSprite(g,m.starImages[0],-0.22f+0.22f*i,0.02f);
				}
				for(int i = 0;i <3&& i<m.starCount ;i++)
				{
					if(starsShown>i)
					{
						drawSprite(g,m.starImages[1],-0.22f+0.22f*i,0.02f);
					}
					if(starsShown==i)
					{
						drawSprite(g,m.starImages[1],-0.22f+0.22f*i,0.02f);
					}
				}
				// Same reveal timing as the win screen, but without sound.
				if(starsShown<4)
				{
					vfade*=0.7f;
					if(vfade<1)
					{
						vfade=10;
						starsShown++;
					}
				}
			}
			
			drawSprite(g,m.levelsButton,-0.25f,-0.37f);
			drawSprite(g,m.restartButton,0.25f,-0.37f);
			// Highlight positions match TouchEvent's three result buttons at x -0.25, 0 and 0.25.
			for(int i = 0; i < 3; i++)
				if(m.selectedButton == i+1)drawSprite(g,m.highlight,-0.25f+0.25f*i,-0.37f);
			break;
			
			case M.GAMELEVEL://level select
            drawSprite(g,m.backgrounds[0],0,0);
			drawSprite(g,m.panel,0,0);
			
			// Six tiles per page in a 3 by 2 grid; slot i on page p is level number i + 1 + 6p, so
			// slot 4 on page 2 is level 17.
			for(int i = 0; i < 6; i++)
			{							
				drawSprite(g,m.levelTile,-0.31f+0.31f*(i%3),0.3f-0.45f*(i/3));
				if(m.selectedButton == (i+1 + m.levelPage*6))drawSprite(g,m.highlight,-0.31f+0.31f*(i%3),0.3f-0.45f*(i/3));
				// A tile shows its number only when its zero-based index is below unlockedLevels.
				// Two-digit numbers start further left so they stay centred.
				if(i+m.levelPage*6 < m.unlockedLevels)
				if(i+1+m.levelPage*6 < 10)
				drawNumber(g,i+1+m.levelPage*6,-0.305f+0.31f*(i%3),0.3f-0.45f*(i/3));
				else
				drawNumber(g,i+1+m.levelPage*6,-0.33f+0.31f*(i%3),0.3f-0.45f*(i/3));
				else
				drawSprite(g,m.lockImage,-0.31f+0.31f*(i%3),0.3f-0.45f*(i/3));
			}
			
			if(m.levelPage > 0)drawSprite(g,m.pageArrows[1],-0.7f,0f);
		// Pages run from 0 to 8, nine in all, one per dot drawn below.
		if(m.levelPage < 8)drawSprite(g,m.pageArrows[0],0.7f,0f);
		for(int i = 0;i < 9;i++)
		{
		drawSprite(g,m.pageDots[1],-0.27f+0.068f*i,-0.52f);
		if(m.levelPage==i)drawSprite(g,m.pageDots[0],-0.27f+0.068f*i,-0.52f);
		}
	
		drawSprite(g,m.backButton,0.89f,-0.8f);
		if(zoom<1)zoom *=1.5f;
		if(pulse>1.14)pulseStep=-0.02f;
		if(pulse<0.86)pulseStep=0.02f;
		pulse+=pulseStep;
		// Codes 997, 998 and 999 mark next page, previous page and back; they sit above every
		// level number, which is at most 54.
		switch(m.selectedButton)
		{
			case 997:
			drawSprite(g,m.highlight,0.7f,0f);
			break;
			
			case 998:
			drawSprite(g,m.highlight,-0.7f,0f);
			break;
			
			case 999:
			drawSprite(g,m.highlight,0.89f,-0.8f);
			break;
		}
			break;
			
			// The ball circles at radius 0.3 around (-0.609, -0.259) at an angle of angleIndex in
			// radians times 2.55; at angleIndex 46 that is about 2.05 rad. angleIndex steps every
			// fourth frame and wraps to 0 after 46.
			case 100://rotating cannon animation
			{
			if(GameWait % 4 == 0)angleIndex++;
			if(angleIndex > 46)angleIndex = 0;
			float spin = (float)Math.toRadians(angleIndex) * 2.55f;
			drawSprite(g,m.backgrounds[0],0,0);
			drawSprite(g,m.cannonFrames[angleIndex],-0.529f,-0.259f);
			drawSprite(g,m.ballImage,(float)(-0.609f + Math.sin(spin) * 0.3f),(float)(-0.259f + Math.cos(spin) * 0.3f));
			}
			break;
		}
		
	}
	/**
	 * Kept static so the exit flow runs only once; a second exit press returns false.
	 */
	static MIDlet vservMidlet;
	static boolean isEndInstanceRunning;
	static Hashtable configHashTable;
	/**
	 * Message 0 is a press, 1 a drag and 2 a release. Each screen first recomputes selectedButton
	 * from the touch, and actions fire only on release with the button still under the finger, so
	 * sliding off a button cancels it. Handle runs at the end and before the early returns, except
	 * the exit one.
	 */
	public boolean TouchEvent(int message,int mx,int my)
	{
		switch(M.GameScreen)
		{
			case M.GAMEMENU://main menu
			// Reset first, so a touch outside every button clears the highlight.
			m.selectedButton =0;
			if(IfTouch(normXToPixel(0.89f), normYToPixel(0.8f), m.settingsButton .getWidth()*0.5f, m.settingsButton .getHeight()*0.5f,  mx, my, 5f))
			{
				m.selectedButton = 1;
			}
			
			if(IfTouch(normXToPixel(0.8f), normYToPixel(0.0f), m.playButton .getWidth()*0.4f, m.settingsButton .getHeight()*0.4f,  mx, my, 5f))
			{
				m.selectedButton = 2;
			}
			
			if(IfTouch(normXToPixel(0.89f), normYToPixel(-0.8f), m.playButton .getWidth()*0.4f, m.settingsButton .getHeight()*0.4f,  mx, my, 5f))
			{
				m.selectedButton = 3;
			}
			if(message == 2)
			{
				switch(m.selectedButton)
				{
					case 1:
					M.GameScreen=M.GAMESET;
					break;
					
					case 2:
					// Opens the page that holds the current level: level index 20 gives page 3.
					m.levelPage= (m.currentLevel/6)%9;
					M.GameScreen= M.GAMELEVEL;
					break;
					
					// Builds the ad configuration and shows it only on the first exit press;
					// isEndInstanceRunning blocks repeats, and a repeat returns false without
					// running Handle.
					case 3:// exit ad
					vservMidlet=  m.midlet ;                                                
					if (!isEndInstanceRunning) {                                                
						isEndInstanceRunning = true;                                                
						configHashTable = new Hashtable(); 
						configHashTable.put("cache","YOUR_ZONE_ID"); 
						configHashTable.put("staticAdOnlyOnFailure","false");                                  
						configHashTable.put("zoneId", "YOUR_ZONE_ID"); 
						configHashTable.put("viewMandatory",         "false");                                                
						configHashTable.put("showAt","both");                                                
						configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
						configHashTable.put("staticAdPosition", "0");                                                
						configHashTable.put("showAds","true"); 
						VservManager vManager = new VservManager(vservMidlet, configHashTable);
						vManager.showAtEnd();                                                
					} else {
						return false;
					}
					break;
				}
					m.selectedButton = 0;
			}
			break;
			
			case M.GAMESET://options
			m.selectedButton =0;
			if(IfTouch(normXToPixel(0.0f), normYToPixel(0.53f), m.helpButton .getWidth()*0.5f, m.settingsButton .getHeight()*0.5f,  mx, my, 5f))
			{
				m.selectedButton = 1;
			}
			if(IfTouch(normXToPixel(0.0f), normYToPixel(0.18999997f), m.helpButton .getWidth()*0.4f, m.settingsButton .getHeight()*0.4f,  mx, my, 5f))
			{
				m.selectedButton = 2;
			}
			if(IfTouch(normXToPixel(0f), normYToPixel(-0.15000004f), m.helpButton .getWidth()*0.4f, m.settingsButton .getHeight()*0.4f,  mx, my, 5f))
			{
				m.selectedButton = 3;
			}
			if(IfTouch(normXToPixel(-0.27f), normYToPixel(-0.49f), m.facebookButton .getWidth()*0.5f, m.settingsButton .getHeight()*0.5f,  mx, my, 5f))
			{
				m.selectedButton = 4;
			}
			if(IfTouch(normXToPixel(0f), normYToPixel(-0.49f), m.facebookButton .getWidth()*0.5f, m.settingsButton .getHeight()*0.5f,  mx, my, 5f))
			{
				m.selectedButton = 5;
			}
			if(IfTouch(normXToPixel(0.27f), normYToPixel(-0.49f), m.facebookButton .getWidth()*0.5f, m.settingsButton .getHeight()*0.5f,  mx, my, 5f))
			{
				m.selectedButton = 6;
			}
			if(IfTouch(normXToPixel(0.89f), normYToPixel(-0.8f), m.helpButton .getWidth()*0.4f, m.settingsButton .getHeight()*0.4f,  mx, my, 5f))
			{
				m.selectedButton = 7;
			}
			if(message == 2)
			{
				switch(m.selectedButton)
				{
					case 1:
					M.GameScreen=7;
					break;
					
					case 2:
					M.GameScreen=5;
					break;
					
					case 3:
					M.soundOn=!M.soundOn;
					break;
					
					case 4:
					m.FaceBook();
					break;

					case 5:
					m.Twiter();
					break;

					case 6:
					m.moreGames();
					break;
					
					case 7:
					M.GameScreen=M.GAMEMENU;
					break;
				}
				m.selectedButton = 0;
			}
			break;
					
			case M.GAMEPLAY://game
			m.selectedButton =0;
			for(int i = 0;i<3;i++)
			{
				// The top buttons at x -0.92, -0.72 and -0.52 map to 1 restart, 2 levels list and
				// 3 pause.
				if(IfTouch(normXToPixel(-0.92f+0.2f*i), normYToPixel(0.82f), m.levelsButton .getWidth()*0.4f, m.levelsButton .getHeight()*0.4f,  mx, my, 5f))
				{
					m.selectedButton = i+1;
				}
			}
			
			// The hit box uses the same sliding y as draw.
			if(IfTouch(normXToPixel(0.7f), normYToPixel(-0.9f+m.finishOffset), m.finishButton .getWidth()*0.5f, m.finishButton .getHeight()*0.5f,  mx, my, 5f))
			{
				m.selectedButton = 4;
			}
				
			switch(message)
			{
				case 0://press
				{
					// With no shots left, presses only reach Handle.
					if(m.shotsLeft<=0)
					{
						Handle(message,mx,my);
						return true;
					}
					// A new shot is allowed only when every live ball is off screen; triple-ball
					// and mulCount 10 modes end here, so the next shot is a single normal ball.
					boolean ballOnScreen = false;
			        for(int i = 0; i < m.balls.length && i < m.activeBalls; i++)
			        {
			        	if(m.balls[i].x > -1f  && m.balls[i].x < 1f && m.balls[i].y > -1f && m.balls[i].y < 1f)ballOnScreen = true ;
			        }
					if(ballOnScreen == false)
					{
						m.canShoot = true;
						if(M.mulCount == 2 && m.activeBalls == 3 || M.mulCount == 10)
						{
							M.mulCount = 0; 
							m.activeBalls = 1;
						}
					}
				}
				break;
				
				case 1://drag
				if(m.canShoot && m.shotsLeft > 0)
				{
				    float dx = normXToPixel(-0.529f) - mx;
					float dy = normYToPixel(-0.259f) - my;
			        // atan2Safe takes (a, b) and returns atan(b/a). The angle is 0 when the touch
			        // is straight below the pivot, -π/2 straight to its left, and just under 3π/2
			        // a little above-left.
			        float touchAngle = (float)atan2Safe(-dy,-dx);
			        dragAngle = touchAngle;
					// Only negative angles (touches below-left or level-left of the pivot) or
					// angles above 4.5 rad (touches left of the pivot and only slightly above it)
					// are taken, so the cannon can only be pulled back.
					if(touchAngle < 0 || touchAngle > 4.5f)
			        for(int i = 0; i < m.balls.length && i < m.activeBalls; i++)
			        {
						// The mouth lies on an ellipse around (-0.6165, -0.369) with radii 0.235
						// and 0.39, on the side opposite the touch; at angle 0 it is at (-0.6165,
						// 0.021).
						m.balls[i].set(-0.61649996f-(float)(Math.sin(touchAngle) * 0.235f),
							  -0.36900002f+(float)(Math.cos(touchAngle) * 0.39f),0f,0f);
				        // Power is the normalized distance from the touch to the pivot, times 5. A
				        // distance of 0.5 gives a shotPower of 2.5, a largest vy of 0.175 and a 52
				        // px power bar.
				        float speedScale = (float) Math.sqrt((-0.529f - touchXToNorm(mx)) * (-0.529f - touchXToNorm(mx)) + (-0.259f - touchYToNorm(my)) * (-0.259f - touchYToNorm(my)));
						shotPower = 5*speedScale;	
					}
				}
				else
				{
					Handle(message,mx,my);
					return true;
				}
			    break;
				
				case 2://release
				// On release, a pressed button takes priority over firing.
				if(m.selectedButton != 0)
				{
					switch(m.selectedButton)
					{
						case 1:	
						m.loadLevel();
						break;
						
						case 2:
						m.levelPage= (m.currentLevel/6)%9;
						M.GameScreen  = M.GAMELEVEL;
						break;
									
						case 3:
						M.GameScreen  = M.GAMEPUSE;
						break;
									
						case 4:
						// The finish button only requests the stage end; checkStageEnd still waits
						// for ball 0 to leave the bottom of the screen.
						checkStageEnd();
						break;
					}
					m.selectedButton = 0;
				}
				else
				if(m.canShoot && m.shotsLeft > 0)
				{
				    float dx = normXToPixel(-0.529f) - mx;
					float dy = normYToPixel(-0.259f) - my;
			        float touchAngle = (float)atan2Safe(-dy,-dx);
			        dragAngle = touchAngle;
					if(touchAngle < 0 || touchAngle > 4.5f)
					{
						// In single mode only ball 0 fires. In triple mode, balls 1 and 2 start
						// from the same mouth but are turned 0.3 rad either way.
						m.canShoot = false;
						m.shotsLeft--;
				        float speedScale = (float) Math.sqrt((-0.529f - touchXToNorm(mx)) * (-0.529f - touchXToNorm(mx)) + (-0.259f - touchYToNorm(my)) * (-0.259f - touchYToNorm(my)));
						shotPower = 5*speedScale;
						// Launch velocity is vx = -sin θ · 0.042 · shotPower and vy = cos θ · 0.07
						// · shotPower; at θ = -0.5 and power 2.5 that gives about (0.050, 0.154).
						m.balls[0].set(-0.61649996f-(float)(Math.sin(touchAngle) * 0.235f),
							  -0.36900002f+(float)(Math.cos(touchAngle) * 0.39f),-(float)Math.sin(touchAngle)*0.06f*shotPower*0.7f,(float)Math.cos(touchAngle)*0.1f*shotPower*0.7f);
							  
					  	if(m.activeBalls == 3)
						{
							m.balls[1].set(-0.61649996f-(float)(Math.sin(touchAngle) * 0.235f),
							  -0.36900002f+(float)(Math.cos(touchAngle) * 0.39f),-(float)Math.sin(touchAngle+0.3f)*0.06f*shotPower*0.7f,(float)Math.cos(touchAngle+0.3f)*0.1f*shotPower*0.7f);
					  
							m.balls[2].set(-0.61649996f-(float)(Math.sin(touchAngle) * 0.235f),
							  -0.36900002f+(float)(Math.cos(touchAngle) * 0.39f),-(float)Math.sin(touchAngle-0.3f)*0.06f*shotPower*0.7f,(float)Math.cos(touchAngle-0.3f)*0.1f*shotPower*0.7f);
						}

						// A single-ball shot fired while scoreStep is still 10, meaning nothing
						// scored since the previous shot, costs a star, but never drops below one.
						if(scoreStep == 10 && m.starCount >1 &&  m.activeBalls == 1)m.starCount--;
						scoreStep =10;
						m.framesSinceShot=0;
						
						// mulCount 9, set by a type 9 cell, turns this shot into a single ball
						// with mulCount 10; the next press with no balls on screen resets it.
						if(M.mulCount  == 9)
						{
							m.activeBalls = 1;
							M.mulCount  =10;
						}
						
						// Marks a triple shot in flight, so the next allowed press returns to one
						// ball.
						if(m.activeBalls == 3)
						{
							M.mulCount  = 2;
						}
						
						m.SoundPlay(M.snd_Shoot);
					}
				}
				else
				{
					Handle(message,mx,my);
					return true;
				}
				break;
			}
			// Maps the last accepted aim to a cannon frame. The degrees are made positive (-30
			// becomes 330), divided by 1.9564 per frame, wrapped to the frame count, and counted
			// from the end.
			if(dragAngle < 0 || dragAngle >4.5f)
			{
				angle=(float)Math.toDegrees(dragAngle);
				if(angle<0)angle=360+angle;
				angleIndex=(int)(Math.abs(angle/1.9564f)%m.cannonFrames.length);
				angleIndex = m.cannonFrames.length-1-angleIndex;
        	}
			// Angles under 270 degrees show the last frame; this covers the starting angle of 0
			// and the band from 4.5 rad (about 258°) up to 270°.
			if(angle <270 && angleIndex<=m.cannonFrames.length-1)angleIndex = m.cannonFrames.length-1;
			break;
				
			case 5://info pages
			case 7:
			m.selectedButton =0;
			if(IfTouch(normXToPixel(0.89f), normYToPixel(-0.8f), m.helpButton .getWidth()*0.4f, m.settingsButton .getHeight()*0.4f,  mx, my, 5f))
			{
			m.selectedButton = 1;
			}
			if(message == 2)
			{
				switch(m.selectedButton)
				{
					case 1:
					M.GameScreen=M.GAMESET;
					break;
				}
					m.selectedButton = 0;
			}
			break;
			
		case M.GAMEOVER://level failed
		case M.GAMEWIN://level complete
		case M.GAMECONG://game complete
		case M.GAMEPUSE://paused
			m.selectedButton =0;
			for(int i = 0;i<3;i++)
			{
				if (IfTouch(normXToPixel(-0.25f+0.25f*i), normYToPixel(-0.37f), m.helpButton .getWidth()*0.4f, m.settingsButton .getHeight()*0.4f,  mx, my, 5f))
				{
					m.selectedButton = i+1;
				}
			}
			if(message == 2)
				{
					switch(m.selectedButton)
					{
						case 1:
						m.levelPage= (m.currentLevel/6)%9;
						M.GameScreen  = M.GAMELEVEL;
						break;
						
						case 2:
						// The middle button resumes a pause or moves to the next level after a
						// win; on the failed and game-complete screens it does nothing.
						if(M.GameScreen==M.GAMEPUSE)	M.GameScreen= M.GAMEPLAY;
						if(M.GameScreen==M.GAMEWIN)
						{
						// Advances unless the level is already at the last index of the two level
						// tables combined.
						if(m.currentLevel < Level.levels.length-1+Level1.levels.length)m.currentLevel++;
						M.GameScreen  = M.GAMEPLAY;
						m.loadLevel();
						}
						break;
						
						// Restart reloads the current level and returns to play from any of these
						// screens.
						case 3:
						M.GameScreen  = M.GAMEPLAY;
						m.loadLevel();
						break;
					}
					m.selectedButton = 0;
				}
			break;
				
			case M.GAMELEVEL://level select
			{
			m.selectedButton =0;
			// Six hit boxes mirror the tile grid from draw; each maps to a 1-based level number on
			// the current page.
			if (IfTouch(normXToPixel(-0.31f+0.31f*0), normYToPixel(0.3f-0.45f*0), m.helpButton .getWidth()*0.4f, m.settingsButton .getHeight()*0.4f,  mx, my, 5f))
			{
				m.selectedButton = 0+1+m.levelPage*6;
			}
			if (IfTouch(normXToPixel(-0.31f+0.31f*1), normYToPixel(0.3f-0.45f*0), m.helpButton .getWidth()*0.4f, m.settingsButton .getHeight()*0.4f,  mx, my, 5f))
			{
				m.selectedButton = 1+1+m.levelPage*6;
			}	
			if (IfTouch(normXToPixel(-0.31f+0.31f*2), normYToPixel(0.3f-0.45f*0), m.helpButton .getWidth()*0.4f, m.settingsButton .getHeight()*0.4f,  mx, my, 5f))
			{
				m.selectedButton = 2+1+m.levelPage*6;
			}
			
			if (IfTouch(normXToPixel(-0.31f+0.31f*0), normYToPixel(0.3f-0.45f*1), m.helpButton .getWidth()*0.4f, m.settingsButton .getHeight()*0.4f,  mx, my, 5f))
			{
				m.selectedButton = 3+1+m.levelPage*6;
			}	
			
			if (IfTouch(normXToPixel(-0.31f+0.31f*1), normYToPixel(0.3f-0.45f*1), m.helpButton .getWidth()*0.4f, m.settingsButton .getHeight()*0.4f,  mx, my, 5f))
			{
				m.selectedButton = 4+1+m.levelPage*6;
			}
			
			if (IfTouch(normXToPixel(-0.31f+0.31f*2), normYToPixel(0.3f-0.45f*1), m.helpButton .getWidth()*0.4f, m.settingsButton .getHeight()*0.4f,  mx, my, 5f))
			{
				m.selectedButton = 5+1+m.levelPage*6;
			}
			if (IfTouch(normXToPixel(0.89f), normYToPixel(-0.8f), m.helpButton .getWidth()*0.4f, m.settingsButton .getHeight()*0.4f,  mx, my, 5f))
			{
				m.selectedButton = 999;
			}
			if (IfTouch(normXToPixel(-0.7f), normYToPixel(0f), m.helpButton .getWidth()*0.4f, m.settingsButton .getHeight()*0.4f,  mx, my, 5f))
			{
				m.selectedButton = 998;
			}
			if (IfTouch(normXToPixel(0.7f), normYToPixel(0f), m.helpButton .getWidth()*0.4f, m.settingsButton .getHeight()*0.4f,  mx, my, 5f))
			{
				m.selectedButton = 997;
			}
			}
			
				if(message == 2)
				{
					switch(m.selectedButton)
					{
						case 0:
						break;
						
						case 997://next page
						// A page change restarts the zoom growth from 0.1.
						if(m.levelPage < 8){m.levelPage++;zoom=0.1f;}
						break;
						
						case 998://previous page
						if(m.levelPage >0){m.levelPage--;zoom=0.1f;}
						break;	
						
						case 999:
						M.GameScreen=M.GAMEMENU;
						break;
						
						default:
						// Level number n starts play only if unlockedLevels is at least n.
						if(m.selectedButton-1<m.unlockedLevels)
						{
							m.currentLevel=m.selectedButton-1;
							M.GameScreen=M.GAMEPLAY;
							m.loadLevel();
						}
						break;
					}
					m.selectedButton = 0;
				}
				
				break;
		}
		Handle(message,mx,my);
		return true;
	}

	
	/**
	 * Empties the cell, awards scoreStep, raises the step by 5 to 9 (nextInt(5) gives 0 to 4), and
	 * updates this level's best. Three clears in a row earn at least 10 + 15 + 20 = 45.
	 */
	private void clearCell(int row,int col)
	{
	m.grid[row][col].type = 0;
	    m.score+=scoreStep;
            scoreStep+=5+ M.mRand.nextInt(5);
                    // The levelBest index wraps with modulo, so a level index past the array
                    // reuses a slot.
                    if(m.levelBest[m.currentLevel%m.levelBest.length]<m.score)
                        m.levelBest[m.currentLevel%m.levelBest.length] = m.score;
	}
	 /**
	  * Applies a cell's effect for a hit by ball id; arrows and blasts pass 0. Types 3 and 0x0C
	  * hold the ball, 1 pops, 7 converts nearby bubbles, 4 starts triple balls, 9 arms mulCount 9,
	  * 8 adds a bonus, 2 fires arrows, 5 breaks and holds, 0x0A explodes, 6 bounces, and 0x0B
	  * fires a blast.
	  */
	 private void cellHit(int row,int col,int id)
    {
        switch(m.grid[row][col].type)
		{
	        case 0x0C:
	        case 0x03:
            {
                // Hold is set only when the ball is not already holding, so repeated overlap
                // during the pause does not restart the 10-frame hold.
                if(m.balls[id].hold==0)
                   m.balls[id].hold =10;

				if(m.grid[row][col].type==0x0C)
				m.SoundPlay(M.snd_Ice);
				else m.SoundPlay(M.snd_MetalBrick);
            }
            break;
			
			// A pop counts toward both the level target (poppedCount) and the overall total.
			case 0x01:
			 m.totalPopped++;
					m.poppedCount++;
					clearCell(row,col);
				 m.BubblePlay(M.snd_Bubble);
			break;
			
			// Clears itself first, then turns each bubble in the 3×3 block around it into type
			// 0x0C, which holds balls instead of popping. Rows are assumed to be as long as row 0.
			case 0x07:
			 m.grid[row][col].type =0;
			 for(int i =row-1;i<row+2;i++)
			 for(int j =col-1;j<col+2;j++)
			 {
			 	if((i <0 ||j<0)||( i>=m.grid.length||j>= m.grid[0].length))continue;
			 	if(m.grid[i][j].type ==0x01)
				{
					m.grid[i][j].type =0x0C;
				}
			 }
			break;
			
			// The next release fires all three balls and sets mulCount to 2.
			case 0x04:
					m.activeBalls = 3;
					M.mulCount = 3;
					clearCell(row,col);
			break;
			
			case 0x09:
			M.mulCount = 9;
					clearCell(row,col);
			break;

			case 0x08:
					m.bonusCount++;
					m.SoundPlay(M.snd_Life);
					clearCell(row,col);
			break;
			
			// Empties the cell first, then gives up to four off-screen arrow slots directions 0,
			// 1, 2 and 3 in slot order, each starting at the cell centre.
			case 0x02:
			m.grid[row][col].type =0;
			{int f = 0;
			// launch up to four free arrows from this cell
			for(int i = 0; i < m.arrows.length && f < 4;i++)
				{ if(m.arrows[i].x < -1.0f || 
					m.arrows[i].x >  1.0f ||m.arrows[i].y < -1.0f || m.arrows[i].y >  1.0f )
						{m.arrows[i].set(-0.16f + 0.07f*col,0.91f-0.13f*row,(byte)f);
						f++;}
				}
			}
			break;
			
			// Scores like any cleared cell but also holds the ball, as a type 3 cell does.
			case 0x05:
			{
					m.SoundPlay(M.snd_SoftBirck);
					clearCell(row,col);
					if(m.balls[id].hold ==0)
                   m.balls[id].hold =10;
			break;
			}
			
			// Starts only the first idle explosion, then hits every non-empty cell in the 5×5
			// block around it. The bomb's own cell is already empty, so recursion never returns to
			// it, but other bombs in range chain.
			case 0x0A:
			{
				m.SoundPlay(M.snd_BombBlast);
				clearCell(row,col);
				
                for(int i=0;i<m.explosions.length;i++)
                    if(m.explosions[i].frame < 0 || m.explosions[i].frame >= m.explosionFrames.length)
                    {
                        m.explosions[i].set(-0.16f + 0.07f*col,0.91f-0.13f*row,(byte)(m.explosionFrames.length-1));
                        break;
                    }
				for(int i = row-2;i<row+3;i++)
				for(int j = col-2;j < col+3;j++)
				{
					if(i < 0 || i >= m.grid.length || j < 0 || j >= m.grid[0].length)continue;
					if(m.grid[i][j].type ==0x00) continue;
					cellHit(i,j,id);
				}
			break;
			}
			
	        case 0x06:
            {
				m.SoundPlay(M.snd_Sponge);
				float cellY = 0.91f- 0.13f*row;
				float cellX = -0.16f + 0.07f*col;
	            // Steps the ball back one velocity step and 0.01 up, then measures its distance to
	            // the cell's side midpoints: e[0] bottom, e[1] top, e[2] right and e[3] left.
	            float backX = m.balls[id].x-m.balls[id].vx,
					  backY = m.balls[id].y-m.balls[id].vy+0.01f;
				// distances to the four sides of the cell
				float e[]      ={
				(float)Math.sqrt((backX - cellX)* (backX - cellX)+ (backY - cellY + intToNormY(m.tileImages[0].getHeight())*0.5f) * (backY - cellY + intToNormY(m.tileImages[0].getHeight())*0.5f))
				,(float)Math.sqrt((backX - cellX)* (backX - cellX)+ (backY - cellY - intToNormY(m.tileImages[0].getHeight())*0.5f) * (backY - cellY - intToNormY(m.tileImages[0].getHeight())*0.5f))
				,(float)Math.sqrt((backX - cellX - intToNormX(m.tileImages[0].getWidth())*0.5f)* (backX - cellX - intToNormX(m.tileImages[0].getWidth())*0.5f)+ (backY - cellY)* (backY - cellY))
				,(float)Math.sqrt((backX - cellX + intToNormX(m.tileImages[0].getWidth())*0.5f)* (backX - cellX + intToNormX(m.tileImages[0].getWidth())*0.5f)+ (backY - cellY)* (backY - cellY))
				};

				// The first minimum wins on ties, which favours bottom, then top.
				int minj = 0;
				for(int i =1;i<e.length;i++)
				if(e[minj] > e[i]) minj=i;

				m.balls[id].x = backX;
				m.balls[id].y = backY;
				m.balls[id].bounces++;
			 	
				// Hitting the top or bottom reverses vy and halves it, and hitting a side reverses
				// vx; levels 22 and 39 always reverse vx.
				if(this.m.currentLevel != 22 &&
					this.m.currentLevel != 39)
				{
					if(minj==0 || minj==1)
				    {
						m.balls[id].vy = -m.balls[id].vy/2.0f;
				    }
				    if(minj==2 || minj==3)
				    {
						m.balls[id].vx = -m.balls[id].vx;
				    }
				}
				else
				{
					m.balls[id].vx = -m.balls[id].vx;
				}
			
                // After more than five bounces the ball is parked off screen with no velocity.
                if(m.balls[id].bounces>5)m.balls[id].set(-100f,-100f,0,0);
                m.grid[row][col].frame = 53; // animation
            }
            break;
			
			// Scores like clearCell but does not update levelBest, then starts a blast in the
			// first free slot only.
			case 0x0B:
			{
				m.grid[row][col].type = 0;
				m.score+=scoreStep;
				scoreStep+=5+ M.mRand.nextInt(5);
				for(int i = 0;i < m.blasts.length;i++)
				{
					if(m.blasts[i].x < -1.0f || m.blasts[i].x > 1.0f || m.blasts[i].y < -1.0f || m.blasts[i].y > 1.0f)
					{
						m.blasts[i].set(-0.16f + 0.07f*col,0.91f-0.13f*row,0);
						return;
					}
				}
			}
			break;
		}
    }
	 /**
	  * Last accepted aim in degrees, from 0 to 360.
	  */
	 private float angle =0;
	
	 /**
	  * The level is won when poppedCount reaches targetCount. unlockedLevels counts unlocked
	  * levels, so finishing index 4 raises it to 6 and opens index 5; the new count is saved under
	  * key 0.
	  */
	 private void checkStageEnd()
    {
		// Wait until the first ball has left the bottom of the screen
                if (m.balls[0].y > -1)
                    return;

		// After ball 0 leaves, any other live ball still on screen keeps play going unless the
		// shots are spent.
		boolean ballOnScreen = false;
		for(int u = 0; u < m.balls.length && u < m.activeBalls; u++)
		{
			if(m.balls[u].x > -1f && m.balls[u].x < 1f && m.balls[u].y > -1f && m.balls[u].y < 1f)ballOnScreen = true;
		}

	    if(ballOnScreen == false || m.shotsLeft <= 0)
		{
	        if(m.targetCount <= m.poppedCount)
	        {
				// the last level shows the game complete screen
				if(m.currentLevel == 53)
					M.GameScreen=M.GAMECONG;
				else
					M.GameScreen=M.GAMEWIN;
				// Restarts the star reveal for the result screen.
				vfade=10;
				starsShown=0;
				if(m.unlockedLevels<(m.currentLevel+2))
				{
				m.unlockedLevels=m.currentLevel+2;
				m.saveValue(m.unlockedLevels,0);
				}
			m.SoundPlay(M.snd_LevelComp);
	        }
	        else
	        {
	            M.GameScreen=M.GAMEOVER;
				m.SoundPlay(M.snd_Over);
	        }
	    }
    }
	
	/**
	 * Maps normalized x (-1 to 1) to a pixel column: on a 240-px-wide screen, 0.8 maps to 216.
	 */
	private static int normXToPixel(float x)
	{
		return (int)((x + 1.0f) * M.screenWidth / 2f);
	}
	
	/**
	 * y is flipped so +1 is the top row: on a 320-px-high screen, -0.8 maps to 288.
	 */
	private static int normYToPixel(float y)
	{
		return (int)((1.0f - y) * M.screenHeight / 2f);
	}
	
	/**
	 * Angle of the latest drag or release in radians; it is kept even when rejected so the frame
	 * mapping can test it.
	 */
	private float dragAngle = 0.0f;

	 /**
	  * Returns atan(b/a), plus π when a is negative, covering -π/2 to 3π/2; when a is 0 it gives
	  * π/2 for b ≥ 0 and -π/2 otherwise.
	  */
	 private static double atan2Safe(double a, double b)
    {
        if (a == 0)
        {
            return b >= 0 ? Math.PI/2 : -Math.PI/2;
        }
        else if (a > 0)
        {
            return mMath.atan(b/a);
        }
        else
        {
            return mMath.atan(b/a) + Math.PI;
        }
    }

	/**
	 * Draws each decimal digit left to right, spaced by 0.95 of a digit width. Characters outside
	 * '0' to '9', such as a minus sign, are skipped but still take up their space.
	 */
	private void drawNumber(Graphics g, int number, float startX, float y)
    {
        float space = .95f * intToNormX(m.digitImages[0].getWidth());
        int d;
        String text = number + "";
        for (int i = 0; i < text.length(); i++)
        {
            d = text.charAt(i)-'0';
            if (d >= 0 && d < m.digitImages.length)
                drawSprite(g,m.digitImages[d],startX + i * space, y);
        }
    }
	 /**
	  * Same as drawNumber, but with the small digit images and a spacing factor of 0.9.
	  */
	 private void drawSmallNumber(Graphics g, int number, float startX, float y)
    {
        float space = .9f * intToNormX(m.smallDigitImages[0].getWidth());
        int d;
        String text = number + "";
        for (int i = 0; i < text.length(); i++)
        {
            d = text.charAt(i)-'0';
            if (d >= 0 && d < m.smallDigitImages.length)
                drawSprite(g,m.smallDigitImages[d],startX + i * space, y);
        }
    }
	 /**
	  * True when the point is within aw + bw horizontally and ah + bw vertically of the centre,
	  * edges included; with 50, 50 and 10, any point within 60 px on both axes counts.
	  */
	 private static boolean IfTouch(float aX,float aY, float aw,float ah,float bX,float bY, float bw)
    {     
        return Math.abs(bX-aX) <= aw+bw && Math.abs(bY-aY) <= ah+bw;
    }
	
	 /**
	  * Inverse of normXToPixel: on a 240-px-wide screen, mx 180 gives 0.5.
	  */
	 private static float touchXToNorm(float mx)
    {
        return (mx/M.screenWidth - .5f) * 2;
    }
    
    /**
     * Flips y so that the top row gives +1.
     */
    private static float touchYToNorm(float my)
    {
        return (my/M.screenHeight - .5f) * -2f;
    }
   
    /**
     * Circle overlap test on the distance between centres; circles that exactly touch do not
     * count.
     */
    private static boolean isWithinDistance(double a, double b, double r1, double x, double y, double r2)
    {
        float d = (float)Math.sqrt((a-x)*(a-x) + (b-y)*(b-y));
        if (d < r1 + r2)
            return true;
        return false;
    }
}
