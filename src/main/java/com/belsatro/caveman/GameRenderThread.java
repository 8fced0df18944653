/*
 * Runs the game's render loop on its own thread, drawing each frame from the shared view.gameLogic
 * and the bitmaps held on GameView. Each pass advances the logic when its state is 1 or 4, locks
 * the surface canvas, and draws from the back layer up through sprites, HUD, overlays and pause
 * tips, so later draws sit on top. It then posts the canvas and sleeps so a pass takes at least 35
 * ms. Sprite frames are 1-based indices into horizontal strips, so frame n starts at (n - 1) times
 * the cell width. Several bitmaps are loaded onto the view the first time they are needed. State 3
 * is reported to the Handler and ends the loop, state 4 is reported once, and setRunning(false)
 * stops the loop from another thread.
 */
package com.belsatro.caveman;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.belsatro.caveman.sprite.Banner;
import com.belsatro.caveman.sprite.Beast;
import com.belsatro.caveman.sprite.Bird;
import com.belsatro.caveman.sprite.Critter;
import com.belsatro.caveman.sprite.Enemy;
import com.belsatro.caveman.sprite.HudPanel;
import com.belsatro.caveman.sprite.Particle;
import com.belsatro.caveman.sprite.Pickup;
import com.belsatro.caveman.sprite.Player;
import com.belsatro.caveman.sprite.Screen;
import com.belsatro.caveman.sprite.Trap;
import com.belsatro.caveman.sprite.Walker;
import com.belsatro.caveman.sprite.WaveManager;

import java.util.LinkedList;

//The main thread, which will update the game

	final class GameRenderThread extends Thread
	{	
	    /**
	     * Surface whose canvas is locked and posted on every pass; it is also the lock object held
	     * while a frame is drawn.
	     */
	    private SurfaceHolder holder;
	    /**
	     * Volatile so that a setRunning(false) call from another thread is seen by the while loop
	     * in run() on its next check.
	     */
	    private volatile boolean running = true;
	    /**
	     * Receives a Message carrying the "gameStatus" int when the logic state reaches 3, or
	     * reaches 4 for the first time.
	     */
	    private Handler handler;
	    /**
	     * Counts frames for the blinking tap image on the game-over screen, cycling through 0 to
	     * 15.
	     */
	    private int frameCounter = 0;
	    /**
	     * Holds the start time of a pass and is then overwritten with that pass's elapsed
	     * milliseconds, which set the sleep time.
	     */
	    private long lastFrameTime;
	    /**
	     * Source of the game logic, the bitmaps, the paints and the fonts; run() also writes
	     * lazily loaded bitmaps back onto it.
	     */
	    final GameView view;
	    
	    /**
	     * Only stores its arguments; the loop does not begin until the caller starts the thread.
	     */
	    public GameRenderThread(GameView view, SurfaceHolder holder, Handler handler){
	        super();
	        this.view = view;
	        this.holder = holder;
	        this.handler = handler;
	    }
	    
	    /**
	     * Reads the same value that run() reads directly as view.gameLogic.state.
	     */
	    private int getGameStatus()
	    {
	    	return view.gameLogic.state;
	    }
	    
	    /**
	     * Draws each coin whose state and frame are both non-zero, cutting a 37x40 cell from
	     * coinImage and stretching it over the coin's bounds.
	     */
	    private void drawCoins(Canvas c)
	    {
	        Rect source = new Rect();
	        Rect dest = new Rect();

	        int state = 0, shape = 0, x;
	        
	        for(Critter coin : view.gameLogic.coins)
	        {
	        	state = coin.getState();
	        	shape = coin.getFrame();
	        	if(state != 0 && shape != 0)
	        	{
	        		// Frames are 1-based, so frame 3 selects the source columns 74 to 111.
	        		x = (shape - 1) * 37;
	        		source.set(x, 0, x + 37, 40);
	        		dest.set(coin.getBounds());
	        		c.drawBitmap(view.coinImage, source, dest, null);
	        	}
	        }
	        
	    }
	    
	    
	    /**
	     * Draws the score from bitmap digits, one per fixed 15-pixel slot, so the number stays
	     * right-aligned to the same spot.
	     */
	    private void drawScore(Canvas canvas, int score)
	    {
	        // Splits the score into six decimal digits, least significant first; only the lowest
	        // six digits can be drawn. For 1234 this gives {4, 3, 2, 1, 0, 0}.
	        int[]b = new int[]{score%10, score/10%10, score/100%10, score/1000%10, score/10000%10, score/100000%10};
	        
	        int x = view.gameLogic.getHud().getScoreX();
	        int y = view.gameLogic.getHud().getScoreY();
	        
	        Rect source = new Rect();
	        Rect dest = new Rect();
	        
	        boolean display = false;
	        int digitX;
	        
	        //leading zeros are skipped
	        for(int i = (b.length -1); i >= 0; i--)
	        {
	        	// Only zeros before the first non-zero digit are skipped, so 1050 keeps its inner
	        	// zero; a score of 0 draws no digits at all.
	        	if(b[i] == 0 && !display)
	        		continue;
	        	
	        	display = true;
	        	
	            // Each digit's cell sits at its value times digitWidth in numbersSmall, so digit 0
	            // is the first cell.
	            int offsetX = b[i] * HudPanel.digitWidth;
	            
	            source.set(offsetX, 0, offsetX + HudPanel.digitWidth, HudPanel.digitHeight);
	            
	            // Slot positions depend on the digit index, not on how many digits show: for 1234
	            // the digit 1 (i = 3) lands at x + 35, then x + 50, x + 65 and x + 80.
	            digitX = x + 5 + (5 - i)*15;
	            
	            // Digits are drawn 15x15, 10 pixels below the score frame's top edge, whatever the
	            // source cell size.
	            dest.set(digitX, y + 10, digitX + 15, y + 10 + 15);
	            
	            canvas.drawBitmap(view.numbersSmall, source, dest, null);
	        }
	        
	    }
	    
	    //draws the bitmap five times, shifted left and with growing alpha, for a motion trail
	    private static void drawBlurred(Canvas c, Bitmap b, Rect source, Rect dest)
	    {
	    	// The paint's alpha is changed on each pass, so the same Paint serves all five layers.
	    	Paint p = new Paint();
	    		    	
	    	p.setColor(Color.BLACK);
	    	
	    	int alpha;
	    	Rect trimedRect = new Rect();
	    	int x;
	    	
	    	// Layers are drawn from faintest to most opaque, so the alpha-225 copy ends up on top.
	    	for(int layer = 0; layer < 5; layer++)
	    	{
	    		switch(layer)
	    		{
	    		case 0:
	    			alpha = 10;
	    			break;
	    		case 1:
	    			alpha = 20;
	    			break;
	    		case 2:
	    			alpha = 40;
	    			break;
	    		case 3:
	    			alpha = 70;
	    			break;
	    		case 4:
	    			alpha = 225;
	    			break;
	    		default:
	    			alpha = 225;
	    			break;
	    		}
	    		
	    		p.setAlpha(alpha);
	    		
	    		// Offsets follow (3 - layer) * 8: layer 0 sits 24 pixels left of dest, layer 3
	    		// sits exactly on dest and layer 4 sits 8 pixels to its right.
	    		x = dest.left - (3 - layer) * 8;
	    		trimedRect.set(x, dest.top, x + dest.width(), dest.bottom);
	    		c.drawBitmap(b, source, trimedRect, p);
	    	}
	    }
	    
	    /**
	     * Draws each platform's road piece at its own position and, when its tick() result is
	     * non-zero, a roadblock frame over its hit box.
	     */
	    private void drawRoads(Canvas canvas)
	    {
	    	Rect source = new Rect();
	    	Rect dest = new Rect();
	    	
	    	Bitmap roadBitmap = null;
	    	int roadShape;
	    	int offsetX;
	    	
	    	for(Trap t : view.gameLogic.platforms)
	    	{
	    		// Platforms that start past the right edge or end more than 20 pixels past the
	    		// left edge are skipped, and so they are not ticked on this frame.
	    		if(t.getX() > Screen.width || t.getRight() < -20)
	    			continue;
	    		
		    	// Values 1, 2 and 3 pick the left, middle and right road pieces; any other value
		    	// falls back to the middle piece and logs a message.
		    	switch(t.getValue()){
		    	case 3:
		    		roadBitmap = view.roadRight;
					break;
				case 2:
					roadBitmap = view.roadMid;
					break;
				case 1:
					roadBitmap = view.roadLeft;
					break;
				default:
					roadBitmap = view.roadMid;
					Log.v("GameView", "drawRoad()----default");
					break;
		    	}
		    	
		    	canvas.drawBitmap(roadBitmap, t.getX(), t.getY(), null);
		    	
		    	// The animation is advanced here inside the draw pass, once for each platform that
		    	// is drawn.
		    	roadShape = t.tick();
		    	if(roadShape != 0)
		    	{
		    		// Roadblock frames are 50x60 cells; tick result 2 selects columns 50 to 100,
		    		// which are stretched into the hit box.
		    		roadShape--;
		    		offsetX = roadShape * 50;
			    	source.set(offsetX, 0, offsetX + 50, 60);
			    	dest.set(t.getHitLeft(), t.getHitTop(), t.getHitRight(), t.getHitBottom());
			    	canvas.drawBitmap(view.roadblockImage, source, dest, null);
		    	}//end if
	    	}//end for
	    	
	    	
	    }//end drawRoad
	    
	    /**
	     * Darkens the strip from the left edge to x across the full screen height; a width of 0
	     * draws nothing.
	     */
	    private static void drawShade(Canvas canvas, int x)
	    {
	    	if(x == 0)
	    		return;
	    	
	    	//create a paint object used to paint the rectangle
	    	Paint p = new Paint();
	    	
	    	p.setColor(Color.BLACK);
	    	// Alpha 170 of 255 leaves the scene underneath partly visible.
	    	p.setAlpha(170);
	    	canvas.drawRect(new Rect(0, 0, x, Screen.height), p);
	    }
	    
	    /**
	     * Draws every particle that is not done, using its life value directly as the paint alpha.
	     */
	    private void drawSmoke(Canvas canvas)
	    {
	    	LinkedList<Particle> list = view.gameLogic.particles;
	    	Paint p = new Paint();
	    	
	    	p.setColor(Color.BLACK);
	    	
	    	int life;
	    	
	    	for(Particle particle : list)
	    	{
	    		if(!particle.isDone())
	    		{
	    			life = particle.getLife();
	    			// Paint alpha runs from 0 to 255, so the life value is read on that scale,
	    			// with a lower life drawing fainter smoke.
	    			p.setAlpha(life);
	    			
	    			canvas.drawBitmap(view.woooImage, particle.x, particle.y, p);
	    		}
	    	}
	    }//end
	    
	    /**
	     * Draws each active beast with a strip chosen by its state; only beasts past the right
	     * edge are skipped, not those off the left.
	     */
	    private void drawEnemies(Canvas canvas)
	    {
	    	Bitmap bitmap = null;
	    	int w, h, state, x = 0;
	    	
	    	for(Beast enemy : view.gameLogic.beasts)
	    	{
	    		state = enemy.getState();
	    		// State 0 marks an inactive beast, which is not drawn.
	    		if(state == 0 || enemy.getX() > Screen.width)
	    			continue;
	    		
	    		x = (enemy.getCurrentFrame() - 1);
	    		
	    		// State 1 uses 115x65 run cells, state 2 uses 75x80 drop cells and any other
	    		// non-zero state uses 207x180 dead cells. For example, state 1 with frame 3 reads
	    		// columns 230 to 345.
	    		if(state == 1)
	    		{
	    			w = 115;
	    			h = 65;
	    			x = x * w;
	    			bitmap = view.enemyRunFrames;
	    		}
	    		else if(state == 2)
	    		{
	    			w = 75;
	    			h = 80;
	    			x = x * w;
	    			bitmap = view.enemyDropFrames;
	    		}
	    		else
	    		{
	    			w = 207;
	    			h = 180;
	    			x = x * w;
	    			bitmap = view.enemyDeadFrames;
	    		}
	    		
	    		// The source cell is stretched into the beast's own bounds, so cell size and
	    		// on-screen size can differ.
	    		canvas.drawBitmap(bitmap, new Rect(x, 0, x + w, h), new Rect(enemy.getX(), enemy.getY(), enemy.getRight(), enemy.getBottom()), null);
	    	}
	    }//endDrawEnemy
	    
	    /**
	     * Draws each active flyer inside a window reaching 30 pixels past the left edge, using
	     * 120x50 flying cells for state 1 and 207x180 cells from enemyDeadFrames2 otherwise.
	     */
	    private void drawFlyers(Canvas canvas)
	    {
	    	Bitmap bitmap = null;
	    	int x,w,h,state;
	    	
	    	for(Enemy enemy : view.gameLogic.getFlyers())
	    	{
	    		state = enemy.getState();
	    		
	    		if(state == 0 || enemy.getX() > Screen.width || enemy.getRight() < -30)
	    			continue;
	    		
	    		x = enemy.getFrame() - 1;
	    		
	    		if(state == 1)
	    		{
	    			w = 120;
	    			h = 50;
	    			bitmap = view.dragonFlyFrames;
	    			
	    		}
	    		else
	    		{
	    			w = 207;
	    			h = 180;
	    			bitmap = view.enemyDeadFrames2;
	    		}
	    		
	    		// The cell index is scaled by the width chosen for the state; for example, frame 2
	    		// in state 1 reads columns 120 to 240.
	    		x = x * w;
	    		
	    		Rect source = new Rect(x, 0, x + w, h);
	    		Rect dest = new Rect(enemy.getX(), enemy.getY(), enemy.getRight(), enemy.getBottom());
	    		
	    		canvas.drawBitmap(bitmap, source, dest, null);
	    	}
	    }//end drawFlyers
	    
	    /**
	     * Draws one blood icon for each remaining life, filling leftward from the right margin.
	     */
	    private void drawLives(Canvas canvas)
	    {
	    	int x, y;
	    	
	    	for(int i = 0; i < view.gameLogic.getLives() ; i++)
	    	{
	    		// Icons are spaced lifeWidth plus 6 pixels apart: i = 0 ends at the right margin
	    		// and i = 1 sits a further lifeWidth + 6 to the left.
	    		x = Screen.width - HudPanel.rightMargin - HudPanel.lifeWidth * (i + 1) - i * 6;
	    		y = HudPanel.lifeY;
	    		
	    		canvas.drawBitmap(view.bloodImage, x, y, null);
	    	}
	    }//end draw lives
	    
	    /**
	     * Draws the broadsword when it is the wave's weapon, then every active small and big shot
	     * with the motion trail.
	     */
	    private void drawWeapons(Canvas canvas)
	    {
	    	Rect source = new Rect();
	    	Rect dest = new Rect();
	    	
	    	int shape, offsetX, x, y;
	    	
	    	WaveManager wave = view.gameLogic.getWaves();
	    	
	    	Player player = view.gameLogic.hero;
	    	
	    	// Only weapon type 1 draws the broadsword, with 90x90 frames and frame 0 meaning
	    	// nothing is drawn; a log line is written on every frame of this type.
	    	if(wave.getWeaponType() == 1)
	    	{
	    		shape = wave.getWeaponFrame();
		    	Log.v("GameView", "drawWeapon(): shape=" + shape);
		    	if(shape != 0)
		    	{
		    		Log.v("GameView", "drawWeapon()....");
		    		shape--;
		    		offsetX = shape * 90;
		    		source.set(offsetX, 0, offsetX + 90, 90);
		    		x = wave.getWeaponX();
		    		y = wave.getWeaponY();
		    		dest.set(x, y, x + 90, y + 90);
		    		canvas.drawBitmap(view.broadswordImage, source, dest, null);
		    	}
	    	}
	    	
	    	// Small shots use 21x21 cells from dartImage and are stretched into each shot's
	    	// bounds.
	    	LinkedList<Walker> list = wave.getSmallShots();
	    	
	    	if(!(list.isEmpty()))
	    	{
	    		for(Walker shot : list)
	    		{
	    			if(shot.getState() == 0)
	    				continue;
	    			shape = shot.getFrame();
	    			source.set((shape - 1) * 21, 0, shape * 21, 21);
	    			dest.set(shot.getBounds());
	    			
	    			drawBlurred(canvas, view.dartImage, source, dest);
	    		}
	    	}
	    	
	    	list = wave.getBigShots();
	    	
	    	// Big shots use 60x60 cells from dartPowerImage; inactive shots (state 0) are skipped
	    	// in both lists.
	    	for(Walker shot : list)
	    	{
	    		if(shot.getState() == 0)
    				continue;
	    		shape = shot.getFrame();
    			source.set((shape - 1) * 60, 0, 
    					shape * 60, 60);
    			dest.set(shot.getBounds());
    			
    			drawBlurred(canvas, view.dartPowerImage, source, dest);
    				    		
	    	}//endFor
	    	
	    }//end
	    
	    /**
	     * Called from outside the thread; clearing the flag ends the loop only after the current
	     * pass finishes, including its sleep.
	     */
	    public final void setRunning(boolean b)
	    { 
	        running = b;
	    }
	    
	    //advances the game logic, draws one frame and reports finished states to the handler
	    @Override
	    public final void run()
	    {
	    	// Makes sure the state-4 message goes out at most once for the whole life of this
	    	// thread, since it is never reset.
	    	boolean sent = false;
	    	
	        while (running) {
	        	// This outer try catches what the frame body does not, such as an interrupted
	        	// sleep, logs it and lets the loop go on while running is set.
	        	try {
	        		Canvas c = null;
					
					// The start time is taken before the logic update, so the 35 ms budget covers
					// update, drawing and posting.
					lastFrameTime = System.currentTimeMillis();	
		        	
		        	try {
		        		
		        		// The logic advances only in states 1 and 4; in other states the same
		        		// scene is redrawn without changes.
		        		if(view.gameLogic.state == 1 || view.gameLogic.state == 4)
		        			view.gameLogic.update();
		        		
		                //get the canvas on which we should draw		
		                c = holder.lockCanvas(null);
		                // Other code that synchronizes on the same holder waits while this frame
		                // is drawn; the logic update above runs outside this lock.
		                synchronized (holder) 
		                {
		                	
		                	Bitmap b = null;	   
		                	Rect source = null;
		                	Rect dest = null;
	        	        	int x, y, w, h, shape, state, delta;
	        	        	boolean blurred;
	        	        	
	        	        	HudPanel hud = view.gameLogic.getHud();
	        	        	
	        	        	//screen tilt
	        	        	float angle = hud.getTiltAngle();
	        	        	// Tilt and stretch each save the canvas here and restore it in reverse
	        	        	// order at the end of the frame, so both transforms cover everything
	        	        	// drawn in between.
	        	        	boolean rotating = hud.isTilting();
	        	        	if(rotating)
	        	        	{
	        	        		c.save();
	        	        		c.clipRect(0, 0, Screen.width, Screen.height);
	        	        		// The rotation pivots on the screen centre, and the clip keeps
	        	        		// drawing inside the screen rectangle.
	        	        		c.rotate(angle, Screen.width / 2, Screen.height / 2);
	        	        	}
	        	        	
	        	        	//horizontal stretch
	        	        	boolean stretching = hud.isStretching();
	        	        	if(stretching)
	        	        	{
	        	        		c.save();
	        	        		c.clipRect(0, 0, Screen.width, Screen.height);
	        	        		// The pivot is the right edge at mid-height, so a stretch of 0.2
	        	        		// gives a 1.2 horizontal scale that widens the scene toward the
	        	        		// left; a stretch of 0 leaves it unchanged.
	        	        		c.scale(hud.getStretch() + 1f, 1f, Screen.width, Screen.height / 2);
	        	        	}
	        	        	
	        	            //画面翻转卷轴
	        	        	view.gameLogic.getHud().advance();
	        	            
	        	            // HUD animation is advanced on every rendered frame whatever the
	        	            // state, while the back layer is drawn with background1.
	        	            b = this.view.background1;
	        	            view.gameLogic.backLayer.draw(c, b);    
	        	            //日光
	        	            Bird bird = view.gameLogic.getBird();
	        	            
	        	            // Frame 0 hides the light; otherwise a 55x55 cell of lightImage is
	        	            // stretched over the bird's bounds.
	        	            if(bird.getFrame() != 0)
	        	            {
	        	            	x = (bird.getFrame() - 1) * 55;
	        	            	source = new Rect(x, 0, x + 55, 55);
	        	            	dest = bird.getBounds();
	        	            	
	        	            	c.drawBitmap(view.lightImage, source, dest, null);	 
	        	            	
	        	            }//endif

	        	        	b = view.background2;	
	        	        	view.gameLogic.frontLayer.draw(c, b);
	        	        	
	        	        	//描绘路障
	        	        	drawRoads(c);
	        	        	
	        	        	//玩家角色 begin
	        	        	Player player = view.gameLogic.hero;
	        	        	
	        	        	// The values of getMotionState() and getSwingState() are used here as the
	        	        	// player's state and frame. If getSwingState() gives 0, getMotionFrame() supplies
	        	        	// the frame instead.
	        	        	state = player.getMotionState();
	        	        	
	        	        	// Motion state 0 skips the player and also the smoke, because
	        	        	// drawSmoke is only called inside this branch.
	        	        	if(state != 0)
	        	        	{
		        				shape = player.getSwingState();
		        				if(shape == 0)
		        					shape = player.getMotionFrame();
		        				
		        				// Ride bitmaps are loaded once on first use and kept on the view
		        				// for later frames.
		        				if(player.isRiding())
		        				{
		        					if(this.view.rideRunFrames == null)
		        					{
		        						this.view.rideRunFrames = this.view.loadResourceBitmap(R.drawable.ride_run);
		        					}
		        					if(this.view.rideFallFrames == null)
		        					{
		        						this.view.rideFallFrames = this.view.loadResourceBitmap(R.drawable.ride_falldown);
		        					}
		        				}
		        				
		        				// On foot, frames 9 to 15 always use the run strip, whatever the
		        				// state; frame 10, for example, reads columns 648 to 720.
		        				if(!player.isRiding() && shape >= 9 && shape <= 15)
		        				{
		        					b = view.runRightFrames;
		        					x = (shape - 1) * 72;
		        					source = new Rect(x, 0, x + 72, 81);
		        					blurred = false;
		        				}
		        				else if(state != 1 && state != 6)
		        				{
		        					// State 5 uses the tall 90x320 attack cells and turns the
		        					// trail on.
		        					if(state == 5)
		        					{
		        						b = view.attackFrames;
		        						x = (shape - 1) * 90;
		        						source = new Rect(x, 0, x + 90, 320);
		        						blurred = true;
		        					}
		        					else if(state == 4)
		        					{
		        						// State 4 picks 65x50 fall cells on foot or 110x100 cells
		        						// when riding.
		        						if(!player.isRiding())
		        						{
		        							b = view.fallFrames;
		        							w = 65;
		        							h = 50;
		        						}
		        						else
		        						{
		        							b = view.rideFallFrames;
		        							w = 110;
		        							h = 100;
		        						}
		        						
		        						// The cell start is w times (frame - 1), so riding frame 2
		        						// in state 4 reads columns 110 to 220.
		        						x = w * (shape - 1);
		        						delta = x + w;
		        						source = new Rect(x, 0, delta, h);
		        						blurred = false;
		        					}
		        					else
		        					{
		        						// Any remaining state other than 1 and 6 uses the 60x80
		        						// jump cells on foot and the ride run cells when riding.
		        						if(!player.isRiding())
		        						{
		        							b = view.jumpFrames;
		        							w = 60;
		        							h = 80;
		        						}
		        						else
		        						{
		        							b = view.rideRunFrames;
		        							w = 107;
		        							h = 97;
		        						}
		        						
		        						x = w * (shape - 1);
		        						delta = x + w;
		        						source = new Rect(x, 0, delta, h);
		        						blurred = false;
		        					}
		        				}
		        				else
		        				{
		        					// States 1 and 6 use the run strip: 72x81 cells on foot or
		        					// 107x97 cells when riding.
		        					if(!player.isRiding())
		        					{
		        						b = view.runRightFrames;
		        						w = 72;
		        						h = 81;
		        					}
		        					else
		        					{
		        						b = view.rideRunFrames;
		        						w = 107;
		        						h = 97;
		        					}
		        					
		        					x = w * (shape - 1);
		        					delta = x + w;
		        					source = new Rect(x, 0, delta, h);
		        					blurred = false;
		        				}
		        	        	
		        				// Whatever strip was chosen, the cell is stretched into the
		        				// player's bounds.
		        				dest = player.getBounds();
		        				
		        				// Speed mode 1 forces the trail on, whichever sprite strip was
		        				// chosen above.
		        				if(view.gameLogic.getMode() == 1)
		        					blurred = true;
		        				
		        				// The trail path draws five copies through drawBlurred instead of
		        				// one plain draw.
		        				if(!blurred)
		        					c.drawBitmap(b, source, dest, null);
		        				else
		        					drawBlurred(c, b, source, dest);
		        				
		        				// Smoke is drawn right after the player, so it sits above the
		        				// player but below coins and enemies.
		        				drawSmoke(c);
	        	        	}//endIf
	        	        	//玩家角色结束
	        	        	
	        	        	//金币 begin
	        	        	
	        	        	drawCoins(c);
	        	        	
	        	        	//金币 end
	        	            
	        	        	//敌人 begin
	        	        	
	        	        	drawEnemies(c);
	        	        	
	        	        	//敌人 end
	        	        	//空中飞行敌人
	        	        	
	        	        	drawFlyers(c);
	        	        	
	        	        	//空中飞行敌人 end
	        	        	
	        	        	//Food begin
	        	        	
	        	        	Pickup foodBox = view.gameLogic.getPowerUp();
	        	        	
	        	        	// Kind 0 means no pickup is shown this frame.
	        	        	if(foodBox.kind != 0)
	        	        	{
	        	        		// Kind 8 has a single 100x65 cell in rideFoodImage, so x is set to
	        	        		// 1 so that the shared formula gives column 0.
	        	        		if(foodBox.kind == 8)
	        	        		{	
	        	        			w = 100;
	        	        			h = 65;
	        	        			x = 1;
	        	        			b = view.rideFoodImage;
	        	        		}
	        	        		else
	        	        		{	
	        	        			w = 30;
	        	        			h = 30;
	        	        			// Other kinds double as 1-based frames in the 30x30 foodImage
	        	        			// strip: kind 3 reads columns 60 to 90.
	        	        			x = foodBox.kind;
	        	        			b = view.foodImage;
	        	        		}
	        	        		
	        	        		x = (x - 1) * w;
	        	        		source = new Rect(x,0, x + w, h);
	        	        		
	        	        		dest = new Rect(foodBox.getX(), foodBox.getY(), foodBox.getRight(), foodBox.getBottom());
	        	        		
	        	        		c.drawBitmap(b, source, dest, null);
	        	        	}
	        	        	
	        	        	//Food end
	        	        	
	        	        	
	        	        	//Weapon begin
	        	        	drawWeapons(c);
	        	        	//Weapon end
	        	        	
	        	        	//怪兽标语
	        	        	
	        	        	Banner powerline = view.gameLogic.getBanner();
	        	        	
	        	        	if(powerline.isActive())
	        	        	{
	        	        		// Banner frames are 569x200 cells, stretched into the banner's
	        	        		// bounds.
	        	        		x = (powerline.getFrame() - 1) * 569;
	        	        		source = new Rect(x, 0, x + 569, 200);
	        	        		dest = powerline.getBounds();
	        	        		
	        	        		c.drawBitmap(view.powerLine, source, dest, null);
	        	        		
	        	        	}//endIf
	        	        	
	        	        	//怪兽标语 end
	        	        	
	        	        	//顶部装饰 begin
	        	        	
	        	        	hud = view.gameLogic.getHud();
	        	            //暂停按钮
	        	            c.drawBitmap(this.view.pauseButton, hud.getButtonX(3), hud.getButtonY(3), null);

	        	        	//跳跃按钮
	        	        	
	        	        	shape = (hud.slotFrame(1) - 1) * 60;
	        	            // Button slots use 1-based frames from slotFrame; slots 1 and 2 read
	        	            // 60x60 cells and are stretched to each button's box.
	        	            source = new Rect(shape, 0, shape + 60, 60);
	        	            x = hud.getButtonX(1);
	        	            y = hud.getButtonY(1);
	        	            w = hud.getButtonRight(1);
	        	            h = hud.getButtonBottom(1);
	        	            dest = new Rect(x, y, w, h);
	        	            
	        	            c.drawBitmap(this.view.jumpButton, source, dest, null);
	        	            
	        	        	//攻击按钮
	        	            
	        	            shape  = (hud.slotFrame(2) - 1) * 60;
	        	            // The Rects made for the jump button are reused with set() for the
	        	            // later buttons.
	        	            source.set(shape, 0, shape + 60, 60);
	        	            dest.set(hud.getButtonX(2), hud.getButtonY(2), hud.getButtonRight(2), hud.getButtonBottom(2));
	        	            
	        	            c.drawBitmap(this.view.fireButton, source, dest, null);
	        	            
	        	            //龙技能
	        	            if(view.gameLogic.isEnergyFull())
	        	            {
	        	            	// The slot-6 button appears only while energy is full, and its
	        	            	// frames are 30x30 cells.
	        	            	shape = (hud.slotFrame(6) - 1) * 30;
	        	            	source.set(shape, 0, shape + 30, 30);
	        	            	dest.set(hud.getButtonX(6), hud.getButtonY(6), hud.getButtonRight(6), hud.getButtonBottom(6));
	        	            	
	        	            	c.drawBitmap(this.view.dragonButton, source, dest, null);
	        	            }//endif
	        	        	
	        	            
	        	        	//计分牌begin
	        	        	x = view.gameLogic.getHud().getScoreX();
	        	        	y = view.gameLogic.getHud().getScoreY();
	        	        	
				            // The score frame is drawn first, so drawScore places its digits on
				            // top at the same origin.
				            c.drawBitmap(this.view.scoreFrame, x, y, null);
				            
				            drawScore(c, view.gameLogic.getScore());
				            
	        	        	//计分牌 end
	        	        	
	        	        	//生命图标begin
	        	        	drawLives(c);
	        	        	//生命图标 end
				           
				            //暂停提示begin
			            	if(hud != null && hud.isPauseInfoVisible())
			            	{
			            		// The pause hint is drawn 9 pixels left of and 4 pixels above the
			            		// pause button.
			            		x = hud.getButtonX(3) - 9;
			            		y = hud.getButtonY(3) - 4;
			            		
			            		c.drawBitmap(this.view.pauseInfo, x, y, null);
			            	}//end if
				            //暂停提示end
				            
				            //播放蓄力条开始
				            x = hud.getPanelOrigin().x;		            
				            y = hud.getPanelOrigin().y;
				            
				            Rect bar = new Rect();
				            bar.set(x, y, x + 150, y + 24);
				            // A null source draws the whole bitmap scaled into a 150x24 box at the
				            // panel origin.
				            c.drawBitmap(this.view.powerbarTotal, null, bar, null);
				            
				            // The fill width is 100 pixels times energy over 30: energy 15 gives
				            // 50 pixels and energy 30 gives 100.
				            w = (int)(100f * (view.gameLogic.energy * 1.0f / 30f));
				            bar.set(x + 36, y + 12, w + x + 36, y + 12 + 6);
				            c.drawBitmap(this.view.powerbarFill, null, bar, null);
        	            	
        	            	//播放蓄力条结束
        	            	
				            player = view.gameLogic.hero;
				            
				            if(player.isRiding())
				            {
				            	if(this.view.rideTimeBar == null)
				            	{
				            		this.view.rideTimeBar = this.view.loadResourceBitmap(R.drawable.ride_time_bar);
				            	}
				            	//骑兽前进条
				            	Rect r = new Rect();
				            	Rect rideBar = new Rect();
			            		
			            		// While riding, the bar sits over the player's top-left corner,
			            		// starting 5 pixels to its left.
			            		x = player.getX() - 5;
			            		y = player.getY();
			            		
			            		r.set(0, 0, 40, 6);
			            		
			            		rideBar.set(x, y, x + 40, y + 6);
			            		
			            		c.drawBitmap(this.view.rideTimeBar, r, rideBar, null);
			            		
			            		// The fill shrinks as progress grows: progress 0.25 gives w = 30,
			            		// so the fill spans x + 1 to x + 30.
			            		w = (int)(40f * (1f - view.gameLogic.getRideProgress()));
			            		
			            		y++;
			            		r.set(40, 0, 80, 6);
			            		// The fill comes from the strip's right half (columns 40 to 80)
			            		// and sits one pixel inside the frame, 4 pixels tall.
			            		rideBar.set(x + 1, y, x + w, y + 4);
					                
					            c.drawBitmap(this.view.rideTimeBar, r, rideBar, null);
				            }//end if
				            
				            // 显示硬币收集数目
				            // 需要显示一个小硬币的图标 以及 一个数字
				            
				            Rect coinSource = new Rect();
				            Rect coinDest = new Rect();
    	    	            // The coin icon and its count use fixed pixel positions, not
    	    	            // HUD-supplied ones.
    	    	            coinSource.set(0, 0, 37, 40);
    	    				coinDest.set(315, -2, 315 + 30, -2 + 35);
    	    	            c.drawBitmap(view.coinImage, coinSource, coinDest, null);
    	    	            
    	    	            // Only the typeface is saved and put back afterwards; the size and
    	    	            // white colour set here stay on leftPaint.
    	    	            Typeface t = view.leftPaint.getTypeface(); 
				            
				            String num = "x";
    		    	        view.leftPaint.setTextSize(18);
    		            	view.leftPaint.setColor(Color.WHITE);	
    		            	
    		    	        c.drawText(num, 346, 29, view.leftPaint);
    		    	        
    		    	        num = Integer.toString(view.gameLogic.getCoinCount());
    		    	        
    		    	        // The "x" is drawn in the paint's own typeface at size 18, and the
    		    	        // count in normalFont at size 20.
    		    	        view.leftPaint.setTypeface(view.normalFont);
    		    	        
    		    	        view.leftPaint.setTextSize(20);
    		    	        
    		    	        c.drawText(num, 359, 29, view.leftPaint);
    		    	        
    		    	        //restore paint setting
    		    	        view.leftPaint.setTypeface(t);
	        	            
				            //游戏过程计分
				            
				            x = hud.getTextLevel();
				            
				            // Level 0 resets rightPaint to 16 and draws no text this frame.
				            if(x == 0)
				            	view.rightPaint.setTextSize(16);
				            else
				            {
					            // The new size adds to the paint's current size, so it grows on
					            // every frame a level is held: at level 2, starting from 16, it
					            // becomes 18, 20, 22 and so on until level 0 resets it.
					            float fontSize = view.rightPaint.getTextSize();
					            num = Integer.toString(view.gameLogic.getScore());
					            num = num + "m";
					            switch(x)
					            {
					            case 1:
					            	fontSize +=1f;
					            	break;
					            case 2:
					            	fontSize +=2f;
					            	break;
					            case 3:
					            	fontSize +=3f;
					            	break;
					            default:
					            	break;
					            }//end
					            
					            //1~3级显示
					            view.rightPaint.setTextSize(fontSize);
					            
				            	Paint.FontMetrics fm = view.rightPaint.getFontMetrics();
					            
				            	// The baseline follows the font's descent, so it moves down as the
				            	// font grows.
				            	y = (int) (Math.ceil(fm.descent) * 3 + 2) + 30;
				            	// The anchor is 5 pixels in from the right edge; where the text
				            	// lies relative to it depends on rightPaint's alignment.
				            	x = Screen.width  - 5;
					            c.drawText(num, x, y, view.rightPaint);  
					            
				            }//end if
				            
				            //tap -- continue 点击闪烁效果开始 begin
				            
				            if(hud.isFading())
				            {
				            	// The fade alpha from the HUD is applied through the paint to a
				            	// 30x30 foodImage frame at the fade position.
				            	x = hud.getFadeAlpha();
				            	Paint p = new Paint();
						    	p.setColor(Color.BLACK);
						    	p.setAlpha(x);
				            	shape = (hud.getFadeFrame() - 1) * 30;
				            	source = new Rect(shape, 0, shape + 30, 30);
				            	
				            	x = hud.getFadePosition().x;
				            	y = hud.getFadePosition().y;
				            	dest = new Rect(x, y, x + 30, y + 30);
				            	c.drawBitmap(this.view.foodImage, source, dest, p);
				            }//end if
				            
				            //tap -- continue 点击闪烁效果开始 end
				            
				            //显示飞镖图标
				            
				            WaveManager wave = view.gameLogic.getWaves();
				            
				            w = HudPanel.iconWidth;
				            h = HudPanel.iconHeight;
				            
				            // The dart icon and its count appear only in dart mode 1, with the
				            // icon sized by HudPanel's icon constants.
				            if(wave.getDartMode() == 1)
				            {
				            	source.set(0, 0, 21, 21);
				            	
				            	x = hud.getWeaponPoint().x;
				            	y = hud.getWeaponPoint().y;
				            	
				            	dest.set(x, y, w + x, h + y);
				            	c.drawBitmap(view.dartImage, source, dest, null);
		    	    	        // This block saves and restores leftPaint's typeface in the same
		    	    	        // way as the coin counter above.
		    	    	        t = view.leftPaint.getTypeface(); 
		    	    	        view.leftPaint.setTextSize(18);
		    		            view.leftPaint.setColor(Color.WHITE);	
		    		            //dart icon
		    		            c.drawText("x", x + 29,y + 19, view.leftPaint);  
		    		            	
		    	    	        num = Integer.toString(wave.dartCount);
		    	    	        view.leftPaint.setTypeface(view.normalFont);
		    	    	        view.leftPaint.setTextSize(20);
		    	    	        
		    	    	        c.drawText(num, x + 42, y + 19, view.leftPaint);
		    	    	        
		    	    	        //restore paint setting
		    	    	        view.leftPaint.setTypeface(t);
		    		            
				            }//endif
				            
				            //能量播放
				            shape = hud.getEffectFrame();
				            
				            // The effect needs both the active flag and a non-zero frame; frames
				            // are 130x130 cells stretched into the HUD's effect box.
				            if(hud.isEffectActive() && shape != 0)
				            {
				            	shape --;
				            	
				            	x = shape * 130;
				            	Rect sour = new Rect(x, 0, x + 130, 130);
				            	
				            	x = hud.effectLeft();
				            	y = hud.effectTop();
				            	w = hud.effectRight();
				            	h = hud.effectBottom();
				            	
				            	Rect des = new Rect(x, y, w, h);
				            	
				            	c.drawBitmap(this.view.powerButton, sour, des, null);
				            	
				            }//end if
				            
				            //能量播放 end

		                    Player character = view.gameLogic.hero;
		                    
		                    shape = this.view.gameLogic.getHud().getPowerFireFrame();
		                    
		                    // The fireball is hidden while the player's getMotionState() value is 5, the
		                    // state that draws the attack frames.
		                    if(shape != 0 && character.getMotionState() != 5)
		                    {
		                    	//描绘从属于角色的 火球
		                    	shape--;
		                    	
		                    	// Fire frames are 80x80 cells, drawn unscaled and centred on the
		                    	// player's bounds, then shifted 15 left and 15 down.
		                    	x = shape * 80;
		                    	Rect sour = new Rect(x, 0, x + 80, 80);
		                    	
		                    	Rect bounds = character.getBounds();
		                    	
		                    	// For bounds 100 wide starting at 200 this gives 200 - 15 + 10 =
		                    	// 195.
		                    	x = bounds.left - 15 + (bounds.width() - 80)/2;
		                    	
		                    	y = bounds.top + 15;
		                    	
		                    	y = (bounds.height() - 80)/2 + y;
		                    	
		                    	Rect des = new Rect(x, y, x + 80, y + 80);
		                    	
		                    	dest = new Rect(des);
		                    	
		                    	c.drawBitmap(this.view.powerFireImage, sour, dest, null);
		                    	
		                    }//end if
		                    
		                    //受伤画面
		                    shape = hud.getHurtFrame();
		                    // A non-zero hurt frame stretches a 180x120 cell over the whole
		                    // screen.
		                    if(shape != 0)
		                    {
		                    	shape --;
				            	x = shape * 180;
				            	Rect sour = new Rect(x, 0, x + 180, 120);
				            	
				            	w = Screen.width;
				            	h = Screen.height;
				            	
				            	Rect des = new Rect(0, 0, w, h);
				            	
				            	c.drawBitmap(this.view.hurtFrames, sour, des, null);
		                    }//end

				            // The game-over overlay grows with getGameOverX(), which is clamped to
				            // the screen width and also drives the slide of the images.
				            if(hud.isGameOver())
				            {
				            	x = hud.getGameOverX();

				            	if(x > Screen.width)
				            		x = Screen.width;
				            	drawShade(c, x);
				            	
				            	// Game-over bitmaps are loaded once on first use and kept on the
				            	// view.
				            	if(this.view.gameOverImage == null)
				            	{
				            		this.view.gameOverImage = this.view.loadResourceBitmap(R.drawable.gameover_small);
				            	}
				            	
				            	if(this.view.tapImage == null)
				            	{
				            		this.view.tapImage = this.view.loadResourceBitmap(R.drawable.tap);
				            	}
				            	
				            	if(this.view.roleFailImage == null)
				            	{
				            		this.view.roleFailImage = this.view.loadResourceBitmap(R.drawable.role_fail);
				            	}
				            	// Here y is used as a horizontal position, so the images slide in
				            	// from the left as x grows; with a width of 800, x = 800 and an
				            	// image 200 wide give 300, which is centred.
				            	y = x - Screen.width / 2 - this.view.roleFailImage.getWidth() / 2;
				            	c.drawBitmap(this.view.roleFailImage, y, 140, null);
				            	y = x - Screen.width / 2 - this.view.gameOverImage.getWidth() / 2;
				            	c.drawBitmap(this.view.gameOverImage, y, 220,null);		
				            	
				            	//draw tap
				            	
				            	if(hud.isTapBlinking())
				            	{
				            		// The counter cycles 1 through 15 and then 0, a 16-frame loop.
				            		if(frameCounter >= 15)
				            			frameCounter = 0;
				            		else
				            			frameCounter ++;
				            		
				            		// The tap image shows on 14 of the 16 frames and is hidden
				            		// while the counter is 14 or 15, which gives the blink.
				            		if(frameCounter <= 13)
				            		{
				            			float fontSize = view.rightPaint.getTextSize();
						            	Paint.Align align = view.rightPaint.getTextAlign();
						            	
						            	view.rightPaint.setTextSize(20f);
						            	view.rightPaint.setTextAlign(Paint.Align.LEFT);
						            	
						            	x = hud.getButtonX(7);

						            	y = hud.getButtonY(7) ;
						            	
						            	c.drawBitmap(this.view.tapImage, x, y, null);
						            	
						            	view.rightPaint.setTextAlign(align);
						            	view.rightPaint.setTextSize(fontSize);
				            		}
				            		
				            	}//end if
				            }//end if
				            
				            // Runs on every frame, so the pause tips are let go once the game leaves pause.
				            {
				            	// Runs on every frame: in any state but 2 the pause tips bitmap is
				            	// released and cleared, so it only takes memory while state 2
				            	// lasts.
				            	if(getGameStatus() != 2)
				            	{
				            		// The recycled check avoids releasing the same bitmap twice.
				            		if(this.view.pauseTips != null && !this.view.pauseTips.isRecycled())
				            		{
				            			GameView.releaseBitmap(this.view.pauseTips);
				            			this.view.pauseTips = null;
				            		}
				            	}
				            	else
				            	{
				            		// The bitmap is reloaded on each entry to state 2, because
				            		// leaving that state clears it.
				            		if(this.view.pauseTips == null)
				            		{
				            			this.view.pauseTips = this.view.loadResourceBitmap(R.drawable.pause_tips);
				            		}		
				            		
					            	drawShade(c, Screen.width);
					            	
					            	// The position centres a 400-pixel-wide image, and the score
					            	// and coin text are placed at fixed offsets from it.
					            	x = (Screen.width - 400)/2;
					            	
					            	c.drawBitmap(this.view.pauseTips, x, 5, null);
					            	
				            		t = view.leftPaint.getTypeface();
					            	
					                num = Integer.toString(view.gameLogic.getScore());
					
					                num = num + "M";
					                
					                // The score gets an "M" suffix; both lines use leftPaint in
					                // bold yellow at size 24, and only the typeface is restored.
					                view.leftPaint.setTypeface(view.boldFont);
					                
					            	view.leftPaint.setColor(Color.YELLOW);
					            	view.leftPaint.setTextSize(24);
					                c.drawText(num, x + 205, 95, view.leftPaint);  
					                num = Integer.toString(view.gameLogic.getCoinCount());
					                c.drawText(num, x + 205, 128, view.leftPaint);  
					                //restore text info
					                view.leftPaint.setTypeface(t);
				            	}
				            } //end pause tips
				            
							// Restores are in reverse of the saves: the stretch transform is
							// dropped first, then the tilt.
							if(stretching)
								c.restore();	
							
							if(rotating)
								c.restore();	
		                } //endsynch
		            }//end try
		            catch (Exception e) 
		            {
		                // A failure anywhere in the frame body is logged and the rest of that
		                // frame is skipped; the finally block still posts the canvas.
		                Log.d("", "Error at 'run' method", e);
		            } 
		            finally 
		            {
		                // lockCanvas can return null, for example while the surface is not ready,
		                // so posting only happens when a canvas was obtained.
		                if (c != null) {
		                    holder.unlockCanvasAndPost(c);
		                }
		            }//end finally
		              
		            // Converts the stored start time into the elapsed time of this pass.
		            lastFrameTime = System.currentTimeMillis() - lastFrameTime;
		            
		            // A pass shorter than 35 ms sleeps the rest: 20 ms of work sleeps 15 ms, and
		            // slower passes run again at once.
		            if(lastFrameTime < 35)
		            	Thread.sleep(35 - lastFrameTime);
		            
		           // State 3 is sent to the handler and then clears running, so this pass is the
		           // last one.
		           if(this.view.gameLogic.state == 3)
	        	   {
	        			Message m = new Message();
	        			Bundle b = new Bundle();
	           			b.putInt("gameStatus", this.view.gameLogic.state);
	           			m.setData(b);
	           			handler.sendMessage(m);
	           			//stop render game
	           			this.running = false;
	        	   }
	           	   else
	           	   {
	           		if(this.view.gameLogic.state == 4)
	         	   {
	           			// State 4 is sent only the first time it is seen, while the loop keeps
	           			// rendering and updating.
	           			if(!sent)
	           			{
	           				sent = true;
		         			Message m = new Message();
		         			Bundle b = new Bundle();
			           		b.putInt("gameStatus", this.view.gameLogic.state);
			           		m.setData(b);

			           		handler.sendMessage(m);
	           			}
	         	   }
	           	   }
					
	        	}
	        	catch(Exception e)
	        	{
	        		 // Logged exceptions do not end the loop; it goes on until running is cleared.
	        		 Log.d("", "Error at 'run' method", e);
	        	}
	        		
	        }//end while
	    }//end run
	} //end class
