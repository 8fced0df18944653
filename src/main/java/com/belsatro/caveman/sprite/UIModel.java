/*
 * Runs a side-scrolling runner one frame at a time. update() scrolls two background layers and the
 * ledge pieces, then moves enemies, shots, coins and particles. It resolves hits against the hero,
 * applies pickups, and spawns new ledges, enemies and pickups with difficulty tied to distance.
 * Touch input arrives through handlePress(), onTouchRelease() and resetInput(), which change state
 * or mode or fire shots that the next update() picks up. The state field steers the flow: 1
 * running, 2 paused, 4 game over with a countdown, and 3 once that countdown ends or continue is
 * pressed.
 */
package com.belsatro.caveman.sprite;

import android.graphics.Point;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

public final class UIModel {

	/**
	 * Passed on to the HudPanel and Banner built in the constructor.
	 */
	private Screen config;
	public ScrollingBackground backLayer;
	public ScrollingBackground frontLayer;
	public LinkedList<Trap> platforms;
	/**
	 * Raised once per generated ledge and passed as the first argument to every Trap built in that
	 * pass. update() compares getId() values so that every piece with the same id is shifted
	 * together.
	 */
	public int platformSerial;
	public LinkedList<Beast> beasts;
	/**
	 * Frames between ground-enemy spawn attempts. The constructor's 40 is replaced at once by
	 * updateDifficulty().
	 */
	private int groundInterval;
	/**
	 * Sum of scrollSpeed over all frames, and the score is distance / 10. At speed 10 the score
	 * rises by 1 per frame; at speed 0 after game over it stops.
	 */
	private int distance;
	/**
	 * Pixels per frame that ledges, enemies and pickups move left. It is 10 in mode 0, 11 in mode
	 * 1, 13 while riding, 14 after a kind 5 pickup, and 0 after game over.
	 */
	private int scrollSpeed;
	/**
	 * Only 0 or 1 is ever stored here. setMode(2) stops the scrolling without storing 2.
	 */
	private int mode;
	private HudPanel hud;
	public Player hero;
	public LinkedList<Particle> particles;
	public int particleTimer;
	public int state;
	private int lives;
	/**
	 * Counts down only in the landing branch of update(). Hit tests run once it reaches 0. A hit
	 * or a respawn sets it back to 20.
	 */
	private int hitCooldown;
	private Pickup powerUp;
	private WaveManager waves;
	private Banner banner;
	private LinkedList<Enemy> flyers;
	private int flyerInterval;
	private int difficulty;
	/**
	 * Wall-clock times of the last spawns. A spawn is forced once 2.6 s (flyers) or 3 s (ground)
	 * have passed.
	 */
	private long lastFlyerSpawnMs;
	private long lastGroundSpawnMs;
	private Bird bird;
	public LinkedList<Critter> coins;
	/**
	 * Kept in 0..30 by changeEnergy(). At exactly 30 the dragon button works, and pressing it
	 * empties the energy.
	 */
	public int energy;
	private int coinCount;
	private Random random;
	private int groundTimer;
	private int flyerTimer;
	/**
	 * stageStep is the score at which the next burst of extra flyers may begin. stageTick spaces
	 * the spawns within a burst, and stageCount counts how many that burst has made.
	 */
	private int stageStep;
	private int stageTick;
	private int stageCount;
	private int stompCount;
	/**
	 * rideTimer counts frames since the ride pickup, and the ride ends once the count passes
	 * rideLimit (500 when set).
	 */
	private int rideLimit;
	private int rideTimer;
	/**
	 * Counts how many times the hero has left the right edge during motion state 5. The third time
	 * ends that run.
	 */
	private int escapeCount;
	private long lastPullMs;
	/**
	 * Frames left before state moves from 4 to 3. gameOver() sets it to 450.
	 */
	private int endingCountdown;
	/**
	 * A ledge gets nextInt(platformSpan) + 5 blocks, so 5..16 blocks while platformSpan is 12.
	 */
	private int platformSpan;
	/**
	 * Width of the strip at the right edge where category 1 flyers appear.
	 */
	private int spawnRange;
	private boolean fastFlyers;
	private int spawnOdds;
	private int powerUpCount;
	private int bonusLevel;
	private int bonusTimer;

	/**
	 * Builds the starting world. resetSpeed() needs frontLayer, so it has to run after the layers
	 * exist. Because distance is 0 at that point, updateDifficulty() selects the first tier:
	 * groundInterval 25 and flyerInterval 65 replace the 40 and 45 set just above.
	 */
	public UIModel(Screen config, int initialMode) {

		this.random = new Random();
		this.groundTimer = 0;
		this.flyerTimer = 0;
		this.stageStep = 0;
		this.stageTick = 0;
		this.stageCount = 0;
		this.stompCount = 0;
		this.rideLimit = 0;
		this.rideTimer = 0;
		this.escapeCount = 0;
		this.lastPullMs = 0;
		this.endingCountdown = 0;

		this.config = config;

		// The back layer moves 0.3 per step and the front 5.0, so the back drifts far slower than
		// the front.
		this.backLayer = new ScrollingBackground(1138, Screen.width,
				Screen.height);
		this.backLayer.setSpeed(0.3f);
		this.frontLayer = new ScrollingBackground(1200, Screen.width,
				Screen.height);
		this.frontLayer.setSpeed(5.0f);

		this.platforms = new LinkedList();
		this.platformSerial = 0;

		this.beasts = new LinkedList();
		this.groundInterval = 40;

		this.distance = 0;
		this.scrollSpeed = 10;
		this.mode = initialMode;

		this.hud = new HudPanel(this.config);
		// Starting in mode 1 also selects HUD button 5 so that the toggle matches the speed.
		if (mode == 1)
			this.hud.select(5);

		this.hero = new Player();
		hero.reset();

		this.particles = new LinkedList();
		this.particleTimer = 0;

		// Nothing inside update() checks for state 2, so any pause has to be enforced by whoever
		// calls update().
		this.state = 1; // 1 = running, 2 = paused, 4 = game over

		this.lives = 3;
		this.hitCooldown = 20;

		this.powerUp = new Pickup();

		this.waves = new WaveManager();

		this.banner = new Banner(this.config);

		this.flyers = new LinkedList();
		this.flyerInterval = 45;
		this.difficulty = 0;
		this.lastFlyerSpawnMs = System.currentTimeMillis();
		this.lastGroundSpawnMs = System.currentTimeMillis();
		resetSpeed();
		updateDifficulty();

		this.bird = new Bird();

		this.coins = new LinkedList();
		this.energy = 30;
		this.coinCount = 0;
	}

	/**
	 * Returns early for the current mode. Mode 2 zeroes scrollSpeed and both layer speeds but
	 * leaves mode untouched, so a later resetSpeed() gives back the speed of the earlier mode.
	 * Only mode 2 changes the back layer, and nothing shown here restores it.
	 */
	private void setMode(int newMode) {
		if (newMode == mode) {
			return;
		}
		if (newMode == 2) {
			scrollSpeed = 0;
			backLayer.setSpeed(0);
			frontLayer.setSpeed(0);
		} else if (newMode == 1) {
			scrollSpeed = 11;
			frontLayer.setSpeed(6.0f);
		} else {
			scrollSpeed = 10;
			frontLayer.setSpeed(5.0f);
		}
		if (newMode != 2) {
			mode = newMode;
		}
	}

	/**
	 * State 2 takes the flyer out of every later hit test. The movement loop then drifts it right
	 * 2 px per frame.
	 */
	private void stompFlyer(Enemy f) {
		f.setState(2);
		Sounds.play(8);
		stompCount++;
		if (this.banner.isActive())
			return;
		if (hero.getState() == 5)
			return;
		// A coin drops in 2 of 3 stomps, and never while the dragon sweep is on or hero state is 5.
		// The stomp still counts either way.
		int skip = (random.nextInt(3));
		if (skip == 0)
			return;
		Point center = f.getCenter();
		addCoin(center.x, center.y);
	}

	/**
	 * State 3 stops the beast from walking and from hurting the hero, and it drifts right 2 px per
	 * frame. The coin rules are the same as in stompFlyer().
	 */
	private void stompBeast(Beast b) {
		b.setState(3);
		Sounds.play(8);
		stompCount++;
		if (this.banner.isActive())
			return;
		if (hero.getState() == 5)
			return;
		int skip = (random.nextInt(3));
		if (skip == 0)
			return;
		Point center = b.getCenter();
		addCoin(center.x, center.y);
	}

	/**
	 * A direct shot always goes out. The sword (dart mode 0) is refused while riding or while its
	 * last swing is still live. Darts are throttled to one per 100 ms, and the last one goes back
	 * to the sword. Nothing swings or sounds unless a shot spawned.
	 */
	private void fire(boolean direct) {
		boolean fired = false;

		// In motion state 5 nothing fires, direct shots included.
		if (hero.getMotionState() == 5)
			return;

		boolean spawned = false;
		int type = 0;

		if (direct) {
			spawned = waves.fireAt(hero.getRight(), hero.getY());
			fired = true;
			type = 1;
		} else if (waves.getDartMode() == 0) {
			if (hero.isRiding())
				return;
			if (waves.getPhase() == 1)
				return;
			spawned = waves.launch(hero.getRight(), hero.getY());
			type = 2;
		} else {
			long nowMs = System.currentTimeMillis();
			if (nowMs - lastPullMs < 100) {
				return;
			}
			// The throttle keeps a fresh clock read rather than nowMs. The two are only
			// milliseconds apart.
			lastPullMs = System.currentTimeMillis();
			spawned = waves.launchAt(hero.getRight(), hero.getBodyTop(), false);
			fired = true;
			type = 3;
			if (waves.dartCount == 0)
				waves.queueWave(0, 0);
		}

		if (!(spawned))
			return;

		// A riding hero fires without a swing. fired is false only for the sword launch.
		if (!hero.isRiding())
			hero.swing(fired);

		if (type == 1)
			Sounds.play(7);
		else if (type == 2)
			Sounds.play(5);
		else
			Sounds.play(6);
	}

	/**
	 * Tests only the vertical band, inclusive at both ends. The horizontal reach of ±7 px is
	 * checked by every caller.
	 */
	private boolean isOnPlatform(Trap t) {
		if (hero.getBottom() < t.getUpperY())
			return false;
		if (hero.getBottom() > t.getLowerY())
			return false;
		return true;
	}

	/**
	 * coinCount adds every positive amount, even when energy is full. Energy is clamped to 0..30, and
	 * sound 11 marks reaching the cap. Example: 28 + 6 gives 30.
	 */
	private void changeEnergy(int amount) {
		// Zero returns before coinCount or the full-energy check.
		if (amount == 0)
			return;
		if (amount > 0)
			coinCount += amount;
		// Once full, negative amounts are ignored as well, so energy only drops through the dragon
		// button.
		if (isEnergyFull())
			return;
		// A negative amount below the current energy is clamped. For example, 5 - 8 gives -3,
		// which becomes 0.
		energy += amount;
		if (energy >= 30) {
			energy = 30;
			Sounds.play(11);
		} else if (energy < 0)
			energy = 0;
	}

	private int randomInt(int bound) {
		return random.nextInt(bound);
	}

	private void addCoin(int x, int y) {
		// The Critter is placed 18 px left of and 20 px above the stomp centre.
		coins.add(new Critter(x - 18, y - 20));
	}

	/**
	 * Picks one of four tiers from score = distance / 10. For example, distance 25000 gives score
	 * 2500, which selects the third tier: intervals 15, platformSpan 10, spawnRange 160 and
	 * fastFlyers on. The top tier (above 5000) does not touch fastFlyers, so it keeps the true
	 * value set on the way through the third tier.
	 */
	private void updateDifficulty() {
		int score = distance / 10;
		if (score <= 800) {
			groundInterval = 25;
			flyerInterval = 65;
			platformSpan = 12;
			spawnRange = 80;
			fastFlyers = false;
			difficulty = 0;
			bonusLevel = 0;
			spawnOdds = 3;
		} else if (score > 800 && score <= 2000) {
			groundInterval = 20;
			flyerInterval = 20;
			platformSpan = 11;
			spawnRange = 120;
			fastFlyers = false;
			difficulty = 1;
			bonusLevel = 0;
			spawnOdds = 3;
		} else if (score > 2000 && score <= 5000) {
			groundInterval = 15;
			flyerInterval = 15;
			platformSpan = 10;
			spawnRange = 160;
			fastFlyers = true;
			difficulty = 2;
			bonusLevel = 0;
			spawnOdds = 3;
		} else if (score > 5000) {
			groundInterval = 15;
			flyerInterval = 15;
			platformSpan = 9;
			spawnRange = 180;
			difficulty = 2;
			bonusLevel = 1;
			spawnOdds = 2;
		}
	}

	private void resetSpeed() {
		// Every mode except 1, including any other value, gets 10 px and front speed 5.0. The back
		// layer is not changed here.
		if ((mode == 0) || (mode != 1)) {
			scrollSpeed = 10;
			frontLayer.setSpeed(5.0f);
			return;
		}
		scrollSpeed = 11;
		frontLayer.setSpeed(6.0f);
	}

	/**
	 * Returns the lives left, or returns 0 without changing lives when motion state is 6 or 0.
	 * Each caller in update() treats a 0 return as game over. Sound 2 marks the last life and
	 * sound 12 any other loss.
	 */
	private int loseLife() {
		if (hero.getMotionState() == 6)
			return 0;
		if (hero.getMotionState() == 0)
			return 0;
		lives--;
		if (lives <= 0) {
			lives = 0;
			Sounds.play(2);
		} else
			Sounds.play(12);
		return lives;
	}

	private int getSpawnOdds() {
		// While hero motion state is 5, spawn rolls succeed 1 time in 2 whatever the tier.
		if (hero.getMotionState() == 5)
			return 2;
		return spawnOdds;
	}

	private void spawnFlyer() {
		// Only rolls 7 and 8 give category 1, and they need bound 9, so diving flyers appear only
		// at difficulty 2, on 2 rolls in 9. Every other roll gives category 2.
		int bound = difficulty == 0 ? 3 : difficulty == 1 ? 6 : 9;
		int spawnCategory;
		switch (random.nextInt(bound)) {
		case 7:
		case 8:
			spawnCategory = 1;
			break;
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			spawnCategory = 2;
			break;
		default:
			spawnCategory = 2;
			break;
		}

		int x;
		int y;
		if (spawnCategory == 1) {
			// Category 1 starts 55 px above the top, somewhere from Screen.width - spawnRange to
			// Screen.width + 9. With spawnRange 160 that is 160 px left of the edge to 9 px past
			// it.
			x = Screen.width - spawnRange + random.nextInt(spawnRange + 10);
			y = -55;
		} else if (spawnCategory == 2) {
			// Category 2 starts 10 px past the right edge at a height of 20..89.
			x = Screen.width + 10;
			y = (random.nextInt(70) + 20);
		} else {
			x = Screen.width - spawnRange + 10 + random.nextInt(10);
			y = (random.nextInt(60) + 20);
		}

		boolean flip = (random.nextInt(2) == 0);
		boolean playSound = spawnCategory == 3;

		flyers.add(new Enemy(x, y, flip));

		if (playSound) {
			Sounds.play(17);
		}
	}

	/**
	 * Acts only while running, so a second call does nothing. setMode(2) halts the scroll, and
	 * update() moves state to 3 after the 450-frame countdown.
	 */
	private void gameOver() {
		if (state == 1) {
			state = 4;
			hero.setState(6);
			setMode(2);
			endingCountdown = 450;
			hud.showEnding();
		}
	}

	/**
	 * Advances one frame in a fixed order: scroll and ledge settling, sword and shot hits, the
	 * dragon sweep, enemy movement and ground checks, hero physics and damage, the ride timer,
	 * pickups, coins, culling, HUD milestones and boss, the motion state 5 run, and finally
	 * spawning. Stomps made early in the frame set states that later loops skip, so reordering the
	 * blocks changes which enemies can still hurt the hero.
	 */
	public final void update() {

		backLayer.scroll();
		frontLayer.scroll();

		for (Iterator it1 = platforms.iterator(); it1.hasNext();)
			((Trap) it1.next()).moveX(-scrollSpeed);
		distance += scrollSpeed;

		int currentPlatformY = 0;
		int i = -1;
		// Takes the first piece that is within 7 px horizontally and whose band holds the hero's
		// bottom. The loop stops as soon as i is set.
		for (int i2 = 0; i2 < platforms.size() && i == -1; i2++) {
			Trap t = platforms.get(i2);
			if (hero.getRight() >= t.getX() - 7
					&& hero.getRight() <= t.getRight() + 7) {
				if (isOnPlatform(t)) {
					i = t.getId();
					currentPlatformY = t.getY();
				}
			}
		}

		// Pull the ledge the hero stands on back towards the base height
		if (i != -1) {
			// Pulls the ledge 2 px per frame toward the 195..205 band. A ledge built at 140
			// reaches 196 after 28 frames, and one at 250 reaches 204 after 23.
			if (currentPlatformY < 195) {
				for (int j = 0; j < platforms.size(); j++) {
					Trap t = platforms.get(j);
					if (t.getId() == i)
						t.moveY(2);
				}
			} else if (currentPlatformY > 205) {
				for (int j = 0; j < platforms.size(); j++) {
					Trap t = platforms.get(j);
					if (t.getId() == i)
						t.moveY(-2);
				}
			}
		}

		waves.begin();
		waves.step();
		// Phase 1 is a live sword swing. Its rectangle stomps every beast not in state 0 or 3 and
		// every flyer not in state 2 or 0.
		if (waves.getPhase() == 1) {
			int waveLeft = waves.getLeft();
			int waveTop = waves.getTop();
			int waveRight = waves.getRight();
			int waveBottom = waves.getBottom();
			for (Iterator it1 = beasts.iterator(); it1.hasNext();) {
				Beast b = (Beast) it1.next();
				if (b.getState() != 0 && b.getState() != 3) {
					int bx = b.getX();
					int by = b.getY();
					if (b.overlapsRect(waveLeft, waveTop, waveRight, waveBottom))
						stompBeast(b);
				}
			}

			for (Iterator it1 = flyers.iterator(); it1.hasNext();) {
				Enemy f = (Enemy) it1.next();
				if (f.getState() != 2 && f.getState() != 0) {
					int fx = f.getX();
					int fy = f.getY();
					if (f.overlapsRect(waveLeft, waveTop, waveRight, waveBottom))
						stompFlyer(f);
				}
			}
		}

		// Player shots vs enemies and flyers
		LinkedList shots = waves.getSmallShots();
		// Each beast or state 1 flyer uses up at most one small shot. The shot is removed on the
		// hit, so it cannot strike twice.
		if (!shots.isEmpty()) {
			for (Iterator it1 = beasts.iterator(); it1.hasNext();) {
				Beast b = (Beast) it1.next();
				if (b.getState() != 0 && b.getState() != 3) {
					for (Iterator sit = shots.iterator(); sit.hasNext();) {
						Walker s = (Walker) sit.next();
						if (s.getState() != 0 && b.overlaps(s)) {
							stompBeast(b);
							sit.remove();
							break;
						}
					}
				}
			}
			for (Iterator it1 = flyers.iterator(); it1.hasNext();) {
				Enemy f = (Enemy) it1.next();
				if (f.getState() == 1) {
					for (Iterator sit = shots.iterator(); sit.hasNext();) {
						Walker s = (Walker) sit.next();
						if (s.getState() != 0 && f.overlaps(s)) {
							stompFlyer(f);
							sit.remove();
							break;
						}
					}
				}
			}
		}
		// Runs only after the small-shot hit tests.
		waves.advance();

		{
			// Big shots are not removed when they hit, so one of them can stomp every enemy it
			// overlaps.
			for (Iterator it1 = waves.getBigShots().iterator(); it1.hasNext();) {
				Walker w = (Walker) it1.next();
				for (Iterator eit = beasts.iterator(); eit.hasNext();) {
					Beast b = (Beast) eit.next();
					if (b.getState() != 0 && b.getState() != 3
							&& b.overlaps(w))
						stompBeast(b);
				}
				for (Iterator fit = flyers.iterator(); fit.hasNext();) {
					Enemy f = (Enemy) fit.next();
					if (f.getState() == 1) {
						int fx = f.getX();
						int fy = f.getY();
						if (f.overlaps(w))
							stompFlyer(f);
					}
				}
			}
		}
		// The sweep only affects enemies whose x is at or left of the right edge. It also
		// activates every ready Trap it overlaps.
		if (banner.isActive()) {
			banner.advance();
			{
				for (Iterator it1 = beasts.iterator(); it1.hasNext();) {
					Beast b = (Beast) it1.next();
					if (b.getState() != 0 && b.getState() != 3
							&& b.getX() <= Screen.width
							&& banner.overlaps(b))
						stompBeast(b);
				}
			}
			{
				for (Iterator it1 = flyers.iterator(); it1.hasNext();) {
					Enemy f = (Enemy) it1.next();
					if (f.getState() != 2 && f.getState() != 0
							&& f.getX() <= Screen.width
							&& banner.overlaps(f))
						stompFlyer(f);
				}
			}
			{
				for (Iterator it1 = platforms.iterator(); it1.hasNext();) {
					Trap t = (Trap) it1.next();
					if (t.isReady()
							&& banner.overlapsRect(t.getHitLeft(),
									t.getHitTop(), t.getHitRight(),
									t.getHitBottom()))
						t.activate();
				}
			}
		}
		{
			for (Iterator it1 = beasts.iterator(); it1.hasNext();) {
				Beast beast = (Beast) it1.next();
				switch (beast.getState()) {
				case 1:
					// Walking enemies move 2 px per frame faster than the scroll, or 3 px when
					// isFlagged() is true. Falling ones drop 5 px and knocked ones drift right 2 px.
					beast.moveX(-2 - scrollSpeed + (beast.isFlagged() ? -1 : 0));
					break;

				case 2:
					// A falling beast keeps pace with the ground while it drops 5 px per frame.
					beast.moveX(-scrollSpeed);
					beast.moveY(5);
					break;

				case 3:
					beast.moveX(2);
					break;
				}
			}

		}
		// A walking beast is checked by its horizontal centre. Off every piece it starts falling
		// and jumps 15 px left. On a piece its bottom snaps to that piece's centre Y, so it
		// follows a ledge that is settling.
		if (!beasts.isEmpty()) {
			for (Iterator it1 = beasts.iterator(); it1.hasNext();) {
				Beast beast = (Beast) it1.next();
				if (beast.getState() == 1) {
					boolean inside = false;
					int groundY = 0;
					for (Iterator it2 = platforms.iterator(); it2.hasNext();) {
						Trap t = (Trap) it2.next();
						int center = beast.getX() + beast.getWidth() / 2;
						if (center > t.getX()
								&& center <= t.getRight()
								&& beast.getBottom() >= t.getUpperY()
								&& beast.getBottom() <= t.getLowerY()) {
							inside = true;
							groundY = t.getCenterY();
							break;
						}
					}

					if (!inside) {
						beast.setState(2);
						beast.moveX(-15);
					} else {
						beast.setBottom(groundY);
					}
				}
			}
		}
		for (Iterator it1 = beasts.iterator(); it1.hasNext();) {
			Beast b = (Beast) it1.next();
			b.animate();
		}
		for (Iterator it1 = flyers.iterator(); it1.hasNext();) {
			Enemy f = (Enemy) it1.next();
			int fstate = f.getState();
			// State 1 flyers move 3 px per frame faster than the scroll.
			if (fstate == 1) {
				f.moveX(-scrollSpeed - 3);
				// A flyer at or above a random line (20..44) drops 5 px. Below a bottom of 150,
				// only fastFlyers keep diving, down to 170. Flagged flyers drop 5 px, and the rest
				// sink 1 px on half of the frames.
				if (f.getY() <= random.nextInt(25) + 20) {
					f.moveY(5);
				} else if (f.getBottom() > 150) {
					if (fastFlyers && f.getBottom() < 170)
						f.moveY(5);
				} else if (f.isFlagged()) {
					f.moveY(5);
				} else if (random.nextInt(2) == 0)
					f.moveY(1);
			} else if (fstate == 2) {
				f.moveX(2);
			}
		}
		for (Iterator it1 = flyers.iterator(); it1.hasNext();) {
			Enemy f = (Enemy) it1.next();
			f.update();
		}
		
		hero.animate();

		int s1 = hero.getMotionState();
		// The whole block is skipped in motion states 5, 6 and 0, so gravity, landing and damage
		// do not apply then.
		roleAction: if (s1 != 5 && s1 != 6 && s1 != 0) {
			// Falling 60 px below the screen costs a life directly, bypassing loseLife(). On a
			// non-final life the hero respawns with 20 frames of cover and five forced launches
			// spread from 40 px above to 120 px below its y.
			if (hero.getY() > Screen.height + 60 && hero.getMotionState() == 4) {
				lives--;
				if (lives <= 0) {
					gameOver();
					break roleAction;
				}
				hero.reset();
				hitCooldown = 20;
				Sounds.play(6);
				waves.launchAt(hero.getRight(), hero.getY() - 40, true);
				waves.launchAt(hero.getRight(), hero.getY() + 0, true);
				waves.launchAt(hero.getRight(), hero.getY() + 40, true);
				waves.launchAt(hero.getRight(), hero.getY() + 80, true);
				waves.launchAt(hero.getRight(), hero.getY() + 120, true);
			}

			int s2 = hero.getMotionState();
			// Rising moves 8 px per frame, or 3 px on the top frame (3 on foot, 7 riding). States
			// 2 and 4 skip the else branch, so neither landing nor damage is checked and
			// hitCooldown does not count down.
			if (s2 == 2) {
				int rise;
				if ((!hero.isRiding() && hero.getMotionFrame() == 3)
						|| (hero.isRiding() && hero.getMotionFrame() == 7)) {
					rise = 3;
				} else {
					rise = 8;
				}
				int newY = hero.getY() - rise;
				hero.setY(newY);
			} else if (s2 == 4) {
				int newY = hero.getY() + 7;
				hero.setY(newY);
			} else {
				if (s2 == 3) {
					int d;
					if ((!hero.isRiding() && hero.getMotionFrame() == 4)
							|| (hero.isRiding() && hero.getMotionFrame() == 8)) {
						d = 3;
					} else {
						d = 7;
					}
					int newY = hero.getY() + d;
					hero.setY(newY);
				}

				// Pieces out of reach set landing to 3 and the scan goes on. The first piece in
				// reach decides: standing on it gives 1, a bottom more than 20 px below its band
				// gives 4, and anything else gives 3. With no pieces, landing stays -1 and nothing
				// changes.
				int landY = 0;
				int landing = -1;
				Iterator it2;
				for (it2 = platforms.iterator(); it2.hasNext();) {
					Trap t = (Trap) it2.next();
					int heroRight = hero.getRight();
					if (heroRight < t.getX() - 7
							|| heroRight > t.getRight() + 7) {
						landing = 3;
					} else if (isOnPlatform(t)) {
						landY = t.getCenterY();
						landing = 1;
						break;
					} else {
						if (hero.getBottom() > t.getLowerY() + 20)
							landing = 4;
						else
							landing = 3;
						break;
					}
				}

				if (landing == 1) {
					if (hero.getMotionState() != 1) {
						hero.setState(1);
						Sounds.play(15);
						Sounds.stopAll();
					}
					// The hero's top is placed 81 px above the ledge centre, or 97 px while
					// riding, so the taller riding pose still rests on the ledge.
					int k = hero.isRiding() ? 97 : 81;
					hero.setY((landY - k) + 0);
				} else if (landing == 4) {
					// From standing or falling, case 4 switches to state 4, which then drops 7 px
					// per frame until the off-screen check above.
					if (hero.getMotionState() == 1 || hero.getMotionState() == 3) {
						hero.setState(4);
						Sounds.play(2);
					}
				} else if (landing == 3 && hero.getMotionState() == 1) {
					hero.setState(3);
				}

				// After a hit sets the cooldown to 20, it takes 20 landing-branch frames to reach
				// 0 and test again.
				if (--hitCooldown <= 0) {
					hitCooldown = 0;

					// Hits are checked in order: flyers, then beasts, then traps. A later group is
					// tested only if no earlier group hit, so at most one life is lost per frame.
					// A riding hero stomps each overlapping flyer or beast instead of being hurt.
					boolean hitByDragon = false;
					for (Iterator it1 = flyers.iterator(); it1.hasNext();) {
						Enemy f = (Enemy) it1.next();
						if (f.getState() == 2 || f.getState() == 0)
							continue;
						if (hero.isRiding() && hero.overlaps(f)) {
							stompFlyer(f);
						} else if (!hitByDragon && hero.overlaps(f)) {
							hitByDragon = true;
							Log
									.v("UIModel",
											"handleRoleAction():" + "Hit by dragon");
						}
					}

					if (hitByDragon) {
						hud.onHit();
						hitCooldown = 20;
						if (loseLife() == 0) {
							gameOver();
						}

					} else {
						boolean gotHit = false;
						for (Iterator it1 = beasts.iterator(); it1.hasNext();) {
							Beast b = (Beast) it1.next();
							if (b.getState() != 1)
								continue;
							if (hero.isRiding() && hero.overlaps(b)) {
								stompBeast(b);
							} else if (!gotHit && hero.overlaps(b)) {
								gotHit = true;
								Log
										.v("UIModel",
												"handleRoleAction():" + "Hit by enemy");
							}
						}

						if (gotHit) {
							hud.onHit();
							hitCooldown = 20;
							if (loseLife() == 0) {
								gameOver();
							}

						} else {
							// The obstacle hit box is shrunk by 5 px on the left, top and right
							// but not the bottom. A riding hero activates the trap instead of
							// being hit.
							boolean hitByObstacle = false;
							for (Iterator it1 = platforms.iterator(); it1.hasNext();) {
								Trap t = (Trap) it1.next();
								if (!t.isReady())
									continue;
								if (hero.isRiding()
										&& hero.overlapsRect(t.getHitLeft(), t
												.getHitTop(), t.getHitRight(), t
												.getHitBottom())) {
									t.activate();
								} else if (!hitByObstacle
										&& hero.overlapsRect(
												t.getHitLeft() + 5, t.getHitTop() + 5,
												t.getHitRight() - 5,
												t.getHitBottom())) {
									hitByObstacle = true;
									Log.v("UIModel",
													"handleRoleAction():"
															+ "Hit by roadblock");
								}
							}

							if (hitByObstacle) {
								hud.onHit();
								hitCooldown = 20;
								if (loseLife() == 0) {
									gameOver();
								}

							}
						}
					}
				}
			}

		}

		// Leaving the ride early restores the normal speed, but only if the speed is still the
		// 13 that the pickup set. rideTimer then counts frames until it passes rideLimit.
		if (!hero.isRiding() && rideTimer > 0) {
			if (scrollSpeed == 13)
				resetSpeed();
			rideTimer = 0;
		}
		// rideTimer rises every frame, riding or not. After a pickup sets it to 0, the ride ends
		// on the 502nd later frame when rideLimit is 500.
		if (rideTimer++ > rideLimit)
			hero.endRide();

		// Counts down every frame. The spawn code further down picks a new pickup once it is at or
		// below 0.
		--powerUp.health;
		// Kind 0 means there is no pickup on screen.
		pickup: if (powerUp.kind != 0) {
			powerUp.moveX(-scrollSpeed);
			// A kind 8 pickup rides the ledges like a beast. Off every piece its state becomes 3.
			if (powerUp.kind == 8) {
				boolean onLedge = false;
				int platformY = 0;
				for (Iterator it1 = platforms.iterator(); it1.hasNext();) {
					Trap t = (Trap) it1.next();
					int centerX = powerUp.getX() + 20;
					if (centerX > t.getX()
							&& centerX <= t.getRight()
							&& powerUp.getBottom() >= t.getUpperY()
							&& powerUp.getBottom() <= t.getLowerY()) {
						onLedge = true;
						platformY = t.getCenterY();
						break;
					}
				}

				if (!onLedge) {
					powerUp.setState(3);
				} else {
					powerUp.setBottom(platformY);
				}
			}
			if (powerUp.getRight() >= 0) {
				if (hero.overlapsRect(powerUp.getX(), powerUp.getY(),
						powerUp.getRight(), powerUp.getBottom())) {
					int oldState = powerUp.kind;
					int lastX = powerUp.getX();
					int lastY = powerUp.getY();
					Sounds.play(9);
					// Kind 1 adds a life with no cap here. Kind 4 starts the sweep, 2 and 3 queue
					// wave 1 with 30 or 60, and 5 sends the hero into motion state 5 at speed 14.
					// Kinds 6 and 7 add 3 or 6 energy, and 8 starts a ride at speed 13.
					if (oldState == 1) {
						lives++;
					} else if (oldState == 4) {
						if (!banner.isActive()) {
							banner.start();
							Sounds.play(11);
						}
						hud.showBadge(2);
					} else if (oldState == 2) {
						waves.queueWave(1, 30);
					} else if (oldState == 3) {
						waves.queueWave(1, 60);
					} else if (oldState == 5) {
						hero.setState(5);
						hero.setY(0);
						bonusTimer = 0;
						// particleTimer starts at 30..49 and a particle is added at 70, so the first one
						// comes 21 to 40 frames after the pickup.
						particleTimer = random.nextInt(20) + 30;
						scrollSpeed = 14;
						Sounds.play(10);
					} else if (oldState == 6) {
						changeEnergy(3);
					} else if (oldState == 7) {
						changeEnergy(6);
					} else {
						// Any other kind, or kind 8 while hero state is 5, is cleared with no
						// effect and no HUD notice.
						if (oldState != 8 || hero.getState() == 5) {
							powerUp.clear();
							break pickup;
						}
						hero.startRide();
						rideTimer = 0;
						rideLimit = 500;
						scrollSpeed = 13;
						Sounds.play(20);
					}
					if (oldState == 1 || oldState == 2 || oldState == 3
							|| oldState == 6 || oldState == 7) {
						hud.showPickup(oldState, lastX, lastY);
					}
					powerUp.clear();
				}
			} else {
				powerUp.clear();
			}
		}

		{
			// Coins drift 1 px per frame faster than the scroll and ease into the 105..125 band in
			// 3 px steps.
			for (Iterator i1 = coins.iterator(); i1.hasNext();) {
				Critter coin = (Critter) i1.next();
				if (coin.getState() != 0) {
					coin.update();
					coin.moveX(-scrollSpeed - 1);
					if (coin.getY() < 105)
						coin.moveY(3);
					else if (coin.getY() > 125)
						coin.moveY(-3);
				}
			}

		}
		{
			for (Iterator i1 = coins.iterator(); i1.hasNext();) {
				Critter coin = (Critter) i1.next();
				int coinState = coin.getState();
				// A collected coin goes to state 2, so it cannot be counted twice.
				if (coinState != 0 && coinState != 2 && coin.overlaps(hero)) {
					coin.setState(2);
					changeEnergy(1);
					Sounds.play(21);
				}
			}

		}

		// Culling runs after every hit test, so objects that leave this frame still took part in
		// it.
		for (Iterator i1 = platforms.iterator(); i1.hasNext();) {
			if (((Trap) i1.next()).getRight() < 0)
				i1.remove();
		}

		for (Iterator i2 = beasts.iterator(); i2.hasNext();) {
			Beast b = (Beast) i2.next();
			if (b.getState() == 0) {
				i2.remove();
				continue;
			}
			if (b.getRight() < -10) {
				i2.remove();
				continue;
			}
			if (b.getY() > Screen.height) {
				i2.remove();
				continue;
			}
		}

		for (Iterator it2 = flyers.iterator(); it2.hasNext();) {
			Enemy f = (Enemy) it2.next();
			if (f.getRight() < 0 || f.getState() == 0) {
				it2.remove();
			}
		}

		// Shots are dropped 20 px before the right edge.
		for (Iterator it2 = waves.getSmallShots().iterator(); it2.hasNext();) {
			Walker w = (Walker) it2.next();
			if (w.getState() == 0 || w.getX() > Screen.width - 20) {
				it2.remove();
			}
		}

		for (Iterator it2 = waves.getBigShots().iterator(); it2.hasNext();) {
			Walker w = (Walker) it2.next();
			if (w.getState() == 0 || w.getX() > Screen.width - 20) {
				it2.remove();
			}
		}

		for (Iterator it2 = particles.iterator(); it2.hasNext();) {
			Particle p = (Particle) it2.next();
			if (p.isDone() || p.x > Screen.width) {
				it2.remove();
			}
		}

		for (Iterator it2 = coins.iterator(); it2.hasNext();) {
			Critter c = (Critter) it2.next();
			if (c.getState() != 0 && c.getRight() < 0) {
				it2.remove();
			}
		}

		hud.update();
		hud.tick();
		int score = distance / 10;
		boolean flag1 = false;
		
		// Only the level whose start equals hud.getMilestone() is checked, so at most one thousand
		// is marked per frame. For example, with the milestone at 0 and score 2500, 1000 is marked
		// this frame and 2000 on the next.
		for (int level = 0; level < 100; level++) {
			int milestone = (level + 1) * 1000;
			if (hud.getMilestone() != (level) * 1000)
				continue;
			if (score >= milestone) {
				hud.markMilestone(milestone);
				flag1 = true;
			}
			break;
		}
		if (flag1)
			Sounds.play(13);

		if (hud.isFlashing()) {
			hud.stopFlash();
		}
		hud.animate();

		// An active boss ends, with sound 4, once the hero's bottom passes the threshold.
		// Otherwise it begins at stage 0 from score 100 or at stage 1 from score 200.
		if (!(hud.isWarning())) {
			if (hud.isBossActive()) {
				hud.tickBoss();
				if (hero.getBottom() > hud.getBossThreshold()) {
					hud.setBossActive(false);
					hud.resetBoss();
					Sounds.play(4);
				}
			} else {
				flag1 = false;
				if (hud.getStage() == 0 && score >= 100) {
					flag1 = true;
				} else if (hud.getStage() == 1 && score >= 200) {
					flag1 = true;
				}
				if (flag1)
					hud.setBossActive(true);
			}
		}
		for (Iterator i2 = particles.iterator(); i2.hasNext();) {
			Particle p = (Particle) i2.next();
			if (!p.isDone()) {
				p.update();
			}
		}

		// In motion state 5 the hero runs right 8 px per frame and wraps to x = -40 with a random
		// frame 1..4. On the third exit it fires three shots, restarts falling at (60, 20) and
		// restores the speed if it is still 14. The break skips the particle count.
		escape: if (hero.getMotionState() == 5) {
			hero.moveX(8);
			if (hero.getX() > Screen.width + 20) {
				escapeCount++;
				if (escapeCount >= 3) {
					escapeCount = 0;
					waves.fireAt(hero.getRight(), hero.getY() - 40);
					waves.fireAt(hero.getRight(), hero.getY() + 30);
					waves.fireAt(hero.getRight(), hero.getY() + 100);
					hero.setY(20);
					hero.setX(60);
					hero.setState(3);
					if (scrollSpeed == 14)
						resetSpeed();
					particleTimer = 0;
					break escape;
				} 
				else {
					hero.setX(-40);
					int next;
					switch (random.nextInt(4)) {
					case 0:
						next = 1;
						break;
					case 1:
						next = 2;
						break;
					case 2:
						next = 3;
						break;
					default:
						next = 4;
						break;
					}
					hero.setFrame(next);
				}
			}
			particleTimer++;

			// A particle is placed 150 px behind the hero at a height of 40..119.
			if (particleTimer >= 70) {
				particleTimer = 0;
				int px = hero.getX() - 150;
				int py = (random.nextInt(80) + 40);

				Particle hz = new Particle(px, py);
				particles.add(hz);
				Sounds.play(20);
				hud.showBadge(1);
			}
		}

		// The hero in motion state 5 stomps whatever it touches. The damage branch skips this
		// state.
		if (hero.getMotionState() == 5) {
			for (Iterator it1 = flyers.iterator(); it1.hasNext();) {
				Enemy f = (Enemy) it1.next();
				if (f.getState() != 2 && f.getState() != 0
						&& hero.overlaps(f))
					stompFlyer(f);
			}

			for (Iterator it1 = beasts.iterator(); it1.hasNext();) {
				Beast b = (Beast) it1.next();
				if (b.getState() == 1 && hero.overlaps(b))
					stompBeast(b);
			}

		}
		bird.update();
		// Once this reaches 0, state 3 is set. The spawn block below runs in every state except 4.
		if (endingCountdown > 0) {
			endingCountdown--;
			if (endingCountdown <= 0)
				state = 3;
		}
		boolean canspawn = state == 4;
		if (!canspawn) {
			// A new ledge is built only when there are no pieces or the last piece's right edge is
			// already on screen.
			canspawn = platforms.isEmpty()
					|| platforms.getLast().getRight() < Screen.width;

			if(canspawn){
				// Generate a new ledge, moving on
				platformSerial++;

				if(platforms.isEmpty()){
					int start_x=0;
					int blockwidth =106;
					int numholes=1;
					int block;
					// The first ledge is a flat run of 25..27 blocks at y 195 plus a 90 px closing
					// piece. With 25 blocks that is 2740 px.
					numholes=random.nextInt(3) + 25;
					for (block = 0; block < numholes; block++) {
						Trap t = new Trap(platformSerial, start_x,195, blockwidth  , -1,2,0,0,0);
						platforms.add(t);
						start_x += blockwidth;
					}	
					Trap t = new Trap(platformSerial, start_x,195,90  , -1,3,0,0,0);
					platforms.add(t);

				}
				else{
					// Each later ledge starts 40..139 px after the last piece: a 90 px first piece
					// at 140 or 250, then 5..platformSpan+4 blocks of 106 px, then a 90 px end.
					// The sixth Trap argument is 1, 2 and 3 for these parts, and the spawn code
					// tests getValue() for 2 and 3.
					Trap t= platforms.getLast();
					int xpos = t.getRight();
					int ypos= t.getY();


					int starty=195;



					//Generate random height to jump ramp
					switch(random.nextInt(2)) {
					case 0:
						starty -= 55;
						break;
					case 1:
						starty += 55;
						break;
					}

					// Gap after the end of the previous ledge
					xpos += (random.nextInt(100) + 40);


					// Jump ramp
					t = new Trap(platformSerial, xpos,starty,90,185,1,0,0,0);
					platforms.add(t);
	

					// Move pointer along by length of the ramp
					xpos += 90;
					int solidblocks = random.nextInt(platformSpan) + 5;
					int ele = 0;
					int block; 
					for(block=0; block < solidblocks; block++)
					{

						// At most one trap per ledge, never on the first or last block
						int hasTrap;
						if(ele == 0 && block > 0 && block < solidblocks -1)
						{
							// While hero.getMotionState() is 5 no trap is placed. Otherwise each
							// eligible block has a 3 in 6 chance until the first trap sets ele.
							if(hero.getMotionState() ==5)
								hasTrap =0;
							else
								hasTrap = random.nextInt(6) < 3 ? 1 : 0;
							if(hasTrap != 0)
								ele=1;
						}
						else
							hasTrap = 0;

						int trapvisible=random.nextInt(30)+20;
						int trapsize=random.nextInt(20)+5;
						int platWidth=106;

						Trap p = new Trap(platformSerial,xpos,starty,platWidth,185,2,trapvisible,hasTrap,trapsize);
						platforms.add(p);
						xpos += platWidth;

					}

					Trap end = new Trap(platformSerial,xpos,starty,90,185,3,0,0,0);
					platforms.add(end);

				}

			}

			groundTimer += 1;
			// A failed attempt sets the timer to 5, so the retry comes groundInterval - 5 frames
			// later. At interval 25 that is 20 frames.
			boolean spawnGround = groundTimer >= groundInterval;
			if (spawnGround) {
				spawnGround = beasts.size() <= 6;
				if (spawnGround) {
					boolean hasLedge = false;
					for (Iterator it = platforms.iterator(); it.hasNext();) {
						Trap t = (Trap) it.next();
						if (t.getValue() != 2 && t.getValue() != 3)
							continue;
						// A ground spawn needs fewer than 7 beasts and a block or end piece wholly
						// past the right edge.
						if (t.getX() > Screen.width + 1) {
							hasLedge = true;
							break;
						}
					}

					if (hasLedge) {
						long now = System.currentTimeMillis();
						// If 3 s have passed since the last spawn, the spawn is certain. Otherwise
						// it succeeds 1 time in getSpawnOdds(): 1 in 3 normally, or 1 in 2 at high
						// score or while hero.getMotionState() is 5.
						if (now - lastGroundSpawnMs >= 3000) {
							spawnGround = true;
						} else {
							int roll = random.nextInt(this.getSpawnOdds());
							spawnGround = roll == 0;
						}
					} else {
						spawnGround = false;
					}
				}
				if (!spawnGround)
					groundTimer = 5;
				else {
					groundTimer = 0;
					lastGroundSpawnMs = System.currentTimeMillis();
				}
			}
			if (spawnGround) {
				int enemyType;
				switch (random.nextInt(6)) {
				case 0:
				case 1:
				case 2:
				case 3:
					enemyType = 0;
					break;

				case 4:
				default:
					enemyType = bonusLevel;
					break;
				}
				int spawnX = Screen.width + 10;
				int spawnPlatformY = -1;
				// The beast stands 65 px above the centre of the first block past Screen.width -
				// 5. If there is none, no beast appears even though the timer was reset.
				for (Iterator it = platforms.iterator(); it.hasNext();) {
					Trap tp = (Trap) it.next();
					if (tp.getValue() != 2 || tp.getX() <= Screen.width - 5)
						continue;
					spawnPlatformY = tp.getCenterY();
					break;
				}

				if (spawnPlatformY != -1) {
					int enemyY = spawnPlatformY + -65;
					boolean flip = random.nextInt(3) == 0;
					Beast newEnemy = new Beast(spawnX, enemyY, flip);
					beasts.add(newEnemy);
				}
			}
			boolean spawnFlyer;
			spawnFlyer = false;
			flyerTimer += 1;
			spawnFlyer = flyerTimer >= flyerInterval;
			if (spawnFlyer) {
				// Flyers are capped below 8. The retry timing matches the ground spawns.
				spawnFlyer = flyers.size() < 8;
				if (spawnFlyer) {
					long now = System.currentTimeMillis();
					if (now - lastFlyerSpawnMs >= 2600) {
						spawnFlyer = true;
					} else {
						int roll = random.nextInt(this.getSpawnOdds());
						spawnFlyer = roll == 0;
					}
				}
				if (!spawnFlyer)
					flyerTimer = 5;
				else {
					flyerTimer = 0;
					lastFlyerSpawnMs = System.currentTimeMillis();
				}
			}
			if (spawnFlyer) {
				spawnFlyer();
			}

			if (powerUp.health <= 0) {
				boolean dropRequested = false;
				int powerUpType = 0;
				// Spawn counts 0, 4 and 7 force types 3, 8 and 5. Otherwise a 13-way roll decides,
				// and rolls 4 and 12 give no pickup, so 2 draws in 13 clear it.
				if (powerUp.getSpawnCount() == 0) {
					dropRequested = true;
					powerUpType = 3;
				} else if (powerUp.getSpawnCount() == 7) {
					dropRequested = true;
					powerUpType = 5;
				} else if (powerUp.getSpawnCount() == 4) {
					dropRequested = true;
					powerUpType = 8;
				}
				if (!dropRequested) {
					switch (randomInt(13)) {
					case 5:
						powerUpType = 1;
						// At 6 or more lives, the extra-life roll gives type 7 instead.
						if (lives >= 6)
							powerUpType = 7;
						break;

					case 3:
						powerUpType = 3;
						break;

					case 6:
						powerUpType = 5;
						break;

					case 0:
					case 1:
					case 2:
						powerUpType = 2;
						break;

					case 9:
						if (randomInt(3) == 0)
							powerUpType = 7;
						else
							powerUpType = 6;
						break;

					case 10:
					case 11:
						powerUpType = 8;
						break;

					case 7:
						int roll6 = randomInt(6);
						if (roll6 == 0)
							powerUpType = 2;
						else if (roll6 == 1 || roll6 == 2)
							powerUpType = 6;
						else if (roll6 == 3)
							powerUpType = 8;
						else
							powerUpType = 5;
						break;

					case 8:
						int roll5 = randomInt(5);
						if (roll5 == 0)
							powerUpType = 6;
						else if (roll5 == 1)
							powerUpType = 1;
						else if (roll5 == 2)
							powerUpType = 3;
						else if (roll5 == 3)
							powerUpType = 8;
						else
							powerUpType = 5;
						break;

					}
				}
				if (powerUpType != 0) {
					int lx = Screen.width;
					int ly = 130 - random.nextInt(30);
					if (powerUpType == 8) {
						boolean placed = false;

						// A type 8 drop needs a non-end piece fully past the right edge and a hero
						// who is not riding. Otherwise it is re-rolled as type 6, 1, 3 or 5.
						if (!hero.isRiding()) {
							// The first non-end piece at or past the right edge holds the ride
							// pickup, 65 px above its centre.
							Trap near = null;
							for (Iterator it = platforms.iterator(); it.hasNext();) {
								Trap tp = (Trap) it.next();
								if (tp.getX() < Screen.width
										|| tp.getValue() == 3)
									continue;
								near = tp;
								break;
							}

							if (near != null) {
								lx = near.getX();
								ly = near.getCenterY() + -65;
								placed = true;
							}
						}
						if (!placed) {
							int roll4 = randomInt(4);
							if (roll4 == 0)
								powerUpType = 6;
							else if (roll4 == 1)
								powerUpType = 1;
							else if (roll4 == 2)
								powerUpType = 3;
							else
								powerUpType = 5;
						}
					}
					// Type 8 keeps its ledge height, type 5 sits at 115, and every other type is
					// re-rolled to 101..130.
					if (powerUpType == 8)
						;
					else if (powerUpType == 5)
						ly = 115;
					else
						ly = 130 - random.nextInt(30);
					this.powerUp.spawn(powerUpType, lx, ly);
					powerUpCount++;
				} else {
					this.powerUp.clear();
				}
			}
			int k = distance / 10;
			int maxFlyers = 0;
			// No burst happens below score 1000 because maxFlyers stays 0. From 1000, one extra
			// flyer spawns every 9 frames until maxFlyers is reached, and then stageStep rises by
			// 710. For example, a burst at 1000 moves the next threshold to 1420.
			if (k >= stageStep + 710) {
				if (k >= 1000 && k <= 2000)
					maxFlyers = 5;
				else if (k > 2000 && k <= 4000)
					maxFlyers = 6;
				else if (k > 4000 && k <= 6000)
					maxFlyers = 6;
				else if (k > 6000 && k <= 9000)
					maxFlyers = 7;
				else if (k > 9000 && k <= 12000)
					maxFlyers = 7;
				else if (k > 12000 && k <= 25000)
					maxFlyers = 8;
				else if (k > 25000)
					maxFlyers = 10;
				if (stageCount < maxFlyers && stageTick++ >= 8) {
					stageTick = 0;
					spawnFlyer();
					stageCount++;
					if (stageCount >= maxFlyers) {
						if (stageStep == 0)
							stageStep = 710;
						else
							stageStep += 710;
						stageCount = 0;
					}
				}
			}
			// Runs every frame, so tier changes apply from the next spawn check.
			updateDifficulty();
		}
	}

	/**
	 * Closes the menu when a release lands near the fire button while running.
	 */
	public final void onTouchRelease(int j, int k) {
		if(j >= hud.getButtonX(2) - 80 && k >= hud.getButtonY(2) - 80 && k <= hud.getButtonBottom(2) + 80 && state == 1 ) {
			hud.closeMenu();
			return;
		}	
		return;
	}

	/**
	 * For example, 250 frames into a 500-frame ride gives 0.5.
	 */
	public final float getRideProgress() {
		// The division is done in double, so a rideLimit of 0 (its starting value) gives Infinity
		// or NaN instead of throwing.
		return (float) (rideTimer * 1.0 / rideLimit);
	}

	/**
	 * Return codes: 0 nothing, 1 jump, 2 fire, 3 pause, 4 resume, 5 mode, 6 dragon sweep. The touch
	 * regions overlap, so the order of tests decides which button wins.
	 */
	public final int handlePress(int j, int k) {
		
		// State 3 ignores every press.
		if (state != 3) {
			
			if (state == 4) {
				
				// During game over only the continue button, with 15 px of slack, does anything.
				// It sets state 3.
				if (hud.isContinueReady()
						&& j > hud.getButtonX(7) - 15
						&& j < hud.getButtonRight(7) + 15
						&& k > hud.getButtonY(7) - 15
						&& k < hud.getButtonBottom(7) + 15) {
					state = 3;
				}
				return 0;

			}
			
			// While paused, any press resumes and nothing else happens.
			if (state == 2) {
				state = 1;
				return 4;
			}

			/*
			 * Pause clicked
			 */
			
			if (j <= hud.getButtonRight(3) + 10
					&& k <= hud.getButtonBottom(3) + 60) {
				state = 2;
				hud.select(3);
				Log.v("UIModel", "handlePressButton(" + "Pause)");
				Sounds.play(3);
				return 3;
			}
			
			/*
			 * Mode toggle
			 */
			
			if (j >= hud.getButtonX(5) - 20
					&& j <= hud.getButtonRight(5) + 60
					&& k >= hud.getButtonY(5)
					&& k <= hud.getButtonBottom(5) + 60) {
				// Flips between modes 1 and 0 according to the HUD toggle.
				if (hud.getToggleState() == 1) {
					hud.select(5);
					setMode(1);
				} else {
					hud.deselect(5);
					setMode(0);
				}
				Log.v("UIModel", "handlePressButton(" + "Pause)");
				Sounds.play(16);
				return 5;
			}
			/*
			 * Jump
			 */
			if (j <= hud.getButtonRight(1) + 100
					&& k >= hud.getButtonY(1) - 100
					&& k <= hud.getButtonBottom(1) + 100) {
				hud.select(1);
				int heroState = hero.getMotionState();
				if (heroState == 1 || heroState == 2 || heroState == 3) {
					// A jump is allowed while getJumpCount() is below 2.
					if (hero.getJumpCount() < 2) {
						hero.setState(2);
						Sounds.play(14);
					}
				}
				return 1;
			}
			
			/*
			 * Dragon button pressed?
			 */
			if (isEnergyFull()
					&& j >= hud.getButtonX(6) - 15
					&& j <= hud.getButtonRight(6) + 15
					&& k >= hud.getButtonY(6) - 15
					&& k <= hud.getButtonBottom(6) + 15) {
				hud.select(6);
				// Energy is spent only when the dragon sweep was not already on.
				boolean charged = true;
				if (banner.isActive())
					charged = false;
				else {
					banner.start();
					Sounds.play(11);
					hud.showBadge(2);
				}
				if (charged)
					energy = 0;
				return 6;
			}
			
			/*
			 * Throw button icon
			 */
			if (j >= hud.getButtonX(2) - 130
					&& k >= hud.getButtonY(2) - 130
					&& k <= hud.getButtonBottom(2) + 100) {
				hud.select(2);
				Log.v("UIModel", "handlePressButton(Fire)");
				fire(false);
				return 2;
			}
		}
		
		return 0;
	}

	/**
	 * Clears the pause, jump and fire highlights. The mode and dragon buttons keep theirs. A ready
	 * rage charge is spent on one direct shot, which fire() still refuses in motion state 5.
	 */
	public final void resetInput() {
		hud.deselect(3);
		hud.deselect(1);
		hud.deselect(2);
		
		if (hud.isRageReady()) {
			hud.consumeRage();
			fire(true);
		}
	}

	/**
	 * Only exactly 30 counts as full. changeEnergy() clamps higher values down to 30.
	 */
	public final boolean isEnergyFull() {
		return energy == 30;
	}

	/**
	 * Returns the field itself, so changes a caller makes show up in the next update().
	 */
	public final LinkedList<Enemy> getFlyers() {
		return flyers;
	}

	public final HudPanel getHud() {
		return hud;
	}

	public final Pickup getPowerUp() {
		return powerUp;
	}

	/**
	 * For example, distance 12345 gives 1234.
	 */
	public final int getScore() {
		return distance / 10;
	}

	public final int getLives() {
		return lives;
	}

	public final WaveManager getWaves() {
		return waves;
	}

	public final Banner getBanner() {
		return banner;
	}

	public final int getMode() {
		return mode;
	}

	public final Bird getBird() {
		return bird;
		
	}

	public final int getCoinCount() {
		return coinCount;
	}
}
