/*
 * Simulates one on-map character: the hero (roleMode 0), monsters (roleMode 1) and figures of
 * other modes that only animate. Positions are kept as 16.16 fixed-point logic values, with pixel
 * copies for drawing. run is the per-frame entry. For the hero it calls update and then checks for
 * treasures and map scripts. For a monster it ticks its timers, calls update and then
 * updateZCoordinate_monsters. update applies the direction flags and knock-back, advances the
 * monster attack state, and resolves walls through runInto_range, which sweeps the move in
 * sub-steps and calls runInto_position for contact with other roles. Monsters wander through
 * findDestination_monsters, setDestination_monsters and getNextStep_monsters, one cell per
 * waypoint. Shared state lives in static fields of DoomsDay (hero, map cells, monster array,
 * clock) and Wave.
 */
import javax.microedition.lcdui.Image;

public class Role {

	/**
	 * Set by sufferInjuries when a roleImgID 5 or 6 monster is provoked; a melee miss while it is
	 * set abandons the swing and restarts the attack timer.
	 */
	private boolean isUnderAttacking_CRMonsters = false;

	public int mAppendAttribute = 0;
	/**
	 * Nine movement flags. update moves by index 0 up, 1 right, 2 down, 3 left, with priority 0,
	 * 2, 3, 1; setDirFlag sets facing with a different priority. initDirection clears them all,
	 * which stops steered movement.
	 */
	private boolean[] directionFlag = null;

	/**
	 * Stun countdown in ms. While positive, update skips steered movement and setDirFlag is
	 * ignored, but knock-back still applies.
	 */
	public int faintTime = 0;

	/**
	 * Set by enterMapCave when the role bumps up into a cave cell whose mission requirement is
	 * met; cavePointMapID and cavePointNextMapCaveID then hold that cave record's fields.
	 */
	public boolean isEnterCave = false;
	public boolean isShowCannotEnterCaveMsg = false;
	/**
	 * Index of the last treasure the hero stood on; findTreasure_hero does not report the same
	 * index again while it is stored here.
	 */
	public int curTreasureID_hero = 0;

	/**
	 * String id of the last map script the hero triggered; -1 from the constructor until one
	 * fires.
	 */
	public int mapScriptStrID_hero = 0;

	/**
	 * Immunity countdown in ms, decremented on every update call; cannotBeAttacked is true while
	 * it is zero or above.
	 */
	public int underAttackInterval = 0;
	/**
	 * Cleared at the start of each monster run and set by findDestination_monsters, so
	 * existAlly_monsters re-plans at most once per frame and cannot recurse through
	 * setDestination_monsters again.
	 */
	private boolean isFindOutDesDuringSysPeriod = false;

	public static final int WaveNum_monsters = 8;
	private int waveCount_monsters = 0;
	/**
	 * Wave slot ids. The first protectWaveNum_monsters entries are protect waves (attribute 10);
	 * attack waves follow, up to waveNum_monsters. The array built in the constructor has 8
	 * entries, so both counts together must fit.
	 */
	public int[] waveInfoArrayID_monsters = null;
	private int waveNum_monsters = 0;
	public int protectWaveNum_monsters = 0;
	/**
	 * While true, findAvailableWave searches only the protect-wave slice and attack_LRMonsters
	 * launches protect waves.
	 */
	private boolean isProtectWaveMode = false;
	public int cavePointMapID = 0;
	public int cavePointNextMapCaveID = 0;
	public int curMonsterID_hero = 0;
	public int x_logic = 0;
	public int y_logic = 0;
	public int z_logic = 0;
	/**
	 * Landing point of a roleImgID 1 jump and a timer drained five times faster than game time;
	 * the hero is stunned if near that point while the timer is positive.
	 */
	public int faintAttackX_pixel = 0;
	public int faintAttackY_pixel = 0;
	public int faintAttackTime_monsters = 0;
	/**
	 * State of the roleImgID 1 jump attack: elapsed time, total flight time, start and end pixels
	 * and their difference, set by initAttack_monster30.
	 */
	private int attackTime_monster30 = 0;
	private int flyTime_monster30 = 0;
	private int flyStartX_pixel = 0;
	private int flyStartY_pixel = 0;
	private int flyEndX_pixel = 0;
	private int flyEndY_pixel = 0;
	private int flyDistanceX_pixel = 0;
	private int flyDistanceY_pixel = 0;
	/**
	 * Death timer; slain_monsters retires the monster once it reaches 500 ms.
	 */
	public int destroyFrameTime = 0;
	/**
	 * Snapshot taken at the start of update. isMoved, getMoveTime and the runInto_range sweep
	 * compare against it.
	 */
	public int lastX_logic = 0;
	public int lastY_logic = 0;
	private int lastZ_logic = 0;
	public int x_pixel = 0;
	public int y_pixel = 0;
	public int z_pixel = 0;
	/**
	 * Reset by run before each hero update and set when a direction flag moves the hero, so
	 * monster contact is only checked during steered movement.
	 */
	private boolean isMove_hero = false;
	/**
	 * 0 lets runTo_monsters chase the hero in scene mode 1. 3 vanishes and reappears elsewhere
	 * (disappearTime and needFindDesLoc_monsters). A roleImgID 3 charger switches to 2 after its
	 * charge.
	 */
	public int mAttribute = 0;
	/**
	 * 0 is close range, 1 a charge or jump that hurts on contact, 2 long range with waves.
	 */
	public int mAttackMode = 0;
	/**
	 * Base of the attack threshold; xTime_monsters is re-rolled from it with ±1024 ms of jitter.
	 */
	private int xTimeBase = 0;
	/**
	 * Counts up in ms; runInto_position only starts an attack once it reaches xTime_monsters.
	 * sufferInjuries can bump it to 7/8 of the threshold.
	 */
	private int retaliateTime_monsters = 0;
	/**
	 * Pause countdown. When it runs out, run re-plans with runTo_monsters in scene mode 1 or
	 * findDestination_monsters otherwise.
	 */
	private int keepWatchTime_monsters = 0;
	/**
	 * Knock-back velocity in logic units per ms, applied by update only while attackReboundTime
	 * covers part of the frame.
	 */
	public int reboundSpeedX_logic = 0;
	public int reboundSpeedY_logic = 0;
	public int attackReboundTime = 0;
	/**
	 * Selects the hero's attack frames in imageFrame while attackReboundTime is non-zero; attack
	 * clears it on a hero target.
	 */
	public boolean isAttack_hero = false;
	/**
	 * Marks a role already handled in this frame's contact checks, because runInto_position runs
	 * once per sweep sub-step.
	 */
	public boolean isHitThisFrame = false;
	/**
	 * Half-extents of the collision box in logic units; boxes span x±width and (y -
	 * imgHeight/2)±height.
	 */
	public int rectifyWidth_logic = 0;
	public int rectifyHeight_logic = 0;
	/**
	 * Facing: 0 left, 1 up, 2 down, 3 right, as setDirFlag maps the movement flags.
	 */
	public int dir = 0;
	public int roleMode = 0;
	public int roleImgID = 0;
	public int imgWidth = 0;
	public int imgHeight = 0;
	/**
	 * Walk-cycle clock. It grows while moving; for idle monsters it runs negative as an idle
	 * timer, see update.
	 */
	private int moveActionFrameTime = 0;
	/**
	 * Cell bounds a wandering monster plans within; set by setScope_monsters.
	 */
	private int mScopeLeft_cell = 0;
	private int mScopeRight_cell = 0;
	private int mScopeUp_cell = 0;
	private int mScopeDown_cell = 0;
	/**
	 * Reach in logic units, used on both axes by isInAttackScope_monsters.
	 */
	private int attackScope_monsters = 0;
	public int waveSpeed_monsters = 0;
	public Image roleImg = null;
	/**
	 * Current destination, and the next waypoint that getMoveTime watches for a crossing.
	 */
	public int mDesX_logic = 0;
	public int mDesY_logic = 0;
	public int mNextX_logic = 0;
	public int mNextY_logic = 0;
	public int mapMonstersID = 0;
	public int sceneIndex = 0;
	/**
	 * Steering speed; update moves moveSpeed * 272 logic units per ms. initSpeed keeps the value
	 * that setToNormal_monsters restores after a charge boost.
	 */
	private int moveSpeed = 0;
	private int initSpeed = 0;
	public int curHealth = 0;
	public int allHealth = 0;
	public int strength = 0;
	/**
	 * 2 is normal or wandering, 3 is attacking, 4 is retired and skipped by run and contact
	 * checks.
	 */
	public int state_monsters = 0;
	/**
	 * Time in ms since the current attack began; compared against prepareAttackTime_monsters to
	 * fire and to pick frames.
	 */
	private int attackActionFrameTime_monsters = 0;
	private int attackPeriod_LRMonsters = 0;
	private int attackTime_LRMonsters = 0;
	/**
	 * Vanish countdown for attribute-3 monsters. The last 1000 ms show the fade frames and block
	 * contact and ranged attacks, and below 500 ms the monster teleports once.
	 */
	public int disappearTime = 0;
	private boolean isFindDesLoc_monsters = false;
	private boolean isAttacking_monsters = false;
	private int prepareAttackTime_monsters = 0;
	/**
	 * Attack threshold for retaliateTime_monsters, and also the charge duration base.
	 */
	private int xTime_monsters = 0;
	public boolean isAttackMissed = false;
	/**
	 * Snapshot of the facing taken when a close-range attack is thrown.
	 */
	public boolean isAttackRight_monsters = false;
	public boolean isRight_monsters = false;
	/**
	 * Set to EffectTime by a close-range attack and drained in run.
	 */
	public int attackEffectTime = 0;
	public int damageValue = 0;
	public int hpChangeTime = 0;
	public static final int HP_CHANGE_TIME = 250;
	public static final int EffectTime = 200;
	/**
	 * Set by rectifyPos_monsters while a monster detours around a wall; getNextStep_monsters then
	 * uses its alignment branch instead of stepping cell by cell.
	 */
	private boolean isReachDes_monsters = false;

	/**
	 * Collision width rounded up to whole map cells, minimum 1; destination and landing searches
	 * need this many passable cells in a row.
	 */
	private int roleSize_cell = 0;
	/**
	 * Maps an image id to a row of imgDivisorArray, which holds the number of frames across each
	 * sprite strip. For example, mode 1 id 0 maps to row 1, so the frame width is the image width
	 * / 7.
	 */
	public static final byte[] imgIndexArray = { 1, 0, 1, 2, 3, 4, 12, 5, 6,
			11, 8, 7, 13, 9, 10, 14, 15, 16, 17, 18, 19 };

	public static final byte[] roleInfoArray = { 30, 26, 31, 28, 32, 27, 35,
			22, 33, 3, 23, 34, 29, 36, 37, 38, 39, 44, 45, 20 };

	private static final byte[] imgDivisorArray = { 6, 7, 2, 4, 6, 6, 10, 23,
			7, 23, 19, 10, 6, 7, 4, 3, 4, 5, 5, 4 };

	public boolean isAlive() {
		return curHealth > 0;
	}

	/**
	 * Unlike setPos_logic, this leaves the monster destination untouched.
	 */
	public void setPos_pixel(int x, int y) {
		x_pixel = x;
		y_pixel = y;
		y_logic = y_pixel << 16;
		x_logic = x_pixel << 16;
	}

	/**
	 * Drops the array and image references and asks for a collection; the object cannot update or
	 * draw afterwards because those references are gone.
	 */
	public void destroyed() {
		directionFlag = null;
		waveInfoArrayID_monsters = null;
		roleImg = null;
		System.gc();
		Thread.yield();
	}

	/**
	 * img must be non-null because its size is read at once. The frame width depends on div: 18
	 * for mode 0, 20 for mode 2 ids below 10, table rows 15 to 20 for mode 2 ids 10 to 15, and
	 * imgIndexArray[imgID] for any other mode.
	 */
	public Role(int mode, int imgID, Image img) {
		roleMode = mode;
		moveSpeed = 19;
		curHealth = 1;
		hpChangeTime = -500;
		z_pixel = 0;
		destroyFrameTime = 0;
		faintAttackTime_monsters = 0;
		byte div = 18;
		roleImg = img;
		imgHeight = roleImg.getHeight();
		if (roleMode != 0) {
			roleImgID = imgID;
			if (roleMode == 2) {
				if (roleImgID < 10) {
					div = 20;
				} else if (roleImgID == 10) {
					div = imgDivisorArray[imgIndexArray[15]];
				} else if (roleImgID == 11) {
					div = imgDivisorArray[imgIndexArray[16]];
				} else if (roleImgID == 12) {
					div = imgDivisorArray[imgIndexArray[17]];
				} else if (roleImgID == 13) {
					div = imgDivisorArray[imgIndexArray[18]];
				} else if (roleImgID == 14) {
					div = imgDivisorArray[imgIndexArray[19]];
				}
				// For example, mode 2 id 15 reads imgIndexArray[20] = 19 and imgDivisorArray[19] =
				// 4, so the frame is a quarter of the strip.
				if (roleImgID == 15)
					div = imgDivisorArray[imgIndexArray[20]];
			} else
				div = imgDivisorArray[imgIndexArray[roleImgID]];
		}
		z_logic = z_pixel << 16;
		// Must come before setRoleImgSize, which derives the collision box and roleSize_cell from
		// imgWidth.
		imgWidth = roleImg.getWidth() / div;
		directionFlag = new boolean[9];
		initDirection();
		mapScriptStrID_hero = -1;
		isEnterCave = false;
		isShowCannotEnterCaveMsg = false;
		setRoleImgSize(50);
		moveActionFrameTime = 0;
		faintTime = 0;
		dir = 2;
		// Eight slots, matching WaveNum_monsters; initObject_monsters fills them.
		waveInfoArrayID_monsters = new int[8];
		waveNum_monsters = 0;
	}

	/**
	 * w and h are percentages of half the frame size. For example, imgWidth 40 with w 50 gives a
	 * half-width of 10 pixels, or 10 << 16 logic units.
	 */
	private void setRoleImgSize(int w, int h) {
		rectifyWidth_logic = imgWidth * w / 200;
		rectifyHeight_logic = imgHeight * h / 200;
		rectifyWidth_logic <<= 16;
		rectifyHeight_logic <<= 16;
		// t is the full box width in pixels: the half-width in logic units >> 15. For example,
		// with a 20-pixel width and a cell size of 16, 20 / 16 = 1 with remainder 4, so
		// roleSize_cell becomes 2.
		int t = rectifyWidth_logic >> 15;
		roleSize_cell = t / DoomsDay.MapCellSize;
		if (roleSize_cell == 0)
			roleSize_cell = 1;
		if (t % DoomsDay.MapCellSize != 0)
			roleSize_cell++;
	}

	/**
	 * Same as the two-argument form with one percentage for both axes; the constructor uses 50 and
	 * initObject_monsters uses imgSize.
	 */
	private void setRoleImgSize(int s) {
		rectifyWidth_logic = imgWidth * s / 200;
		rectifyHeight_logic = imgHeight * s / 200;
		rectifyWidth_logic <<= 16;
		rectifyHeight_logic <<= 16;
		int t = rectifyWidth_logic >> 15;
		roleSize_cell = t / DoomsDay.MapCellSize;
		if (roleSize_cell == 0)
			roleSize_cell = 1;
		if (t % DoomsDay.MapCellSize != 0)
			roleSize_cell++;
	}

	/**
	 * Places the monster 8 pixels into the given cell, in state 2, then builds its wander scope,
	 * which also starts its first move.
	 */
	public void initPosition_monsters(int id, int mapMonsterIndex,
			int scopeCellX, int scopeCellY) {
		state_monsters = 2;
		attackActionFrameTime_monsters = 0;
		attackEffectTime = 0;
		isAttacking_monsters = false;
		disappearTime = 0;
		mapMonstersID = id;
		sceneIndex = mapMonsterIndex;
		setPos_pixel(scopeCellX * DoomsDay.MapCellSize + 8, scopeCellY
				* DoomsDay.MapCellSize + 8);
		setScope_monsters();
	}

	private int getImgEdgeLogicX_monster26() {
		return x_logic + imgWidth * 1048576 / 34;
	}

	private int getImgEdgeLogicY_monster26() {
		return y_logic - imgHeight * 56173;
	}

	private int getImgEdgeLogicX_monster35() {
		if (isRight_monsters)
			return x_logic + 524288 * imgWidth / 21;
		else
			return x_logic - 524288 * imgWidth / 21;
	}

	private int getImgEdgeLogicY_monster35() {
		return y_logic - (imgHeight << 16) * 19 / 22;
	}

	private int getImgEdgeLogicX_monster27() {
		return x_logic - (imgWidth << 16) * 9 / 20;
	}

	private int getImgEdgeLogicY_monster27() {
		return y_logic - (imgHeight << 16) * 9 / 10 - z_logic;
	}

	/**
	 * Must follow the constructor, which allocates the wave array. The order inside matters: waves
	 * are created before strength is copied to them, and setRoleImgSize runs before
	 * updateZCoordinate_monsters.
	 */
	public void initObject_monsters(int speed, int monsterStrength, int health, int attribute,
			int prepareAttackTime, int attackMode, int attackScope,
			int waveSpeed, int retaliateTime, int attackPeriod, int waveCount, int protectWaveCount,
			int waveAttrID, int protectWaveDuration, int imgSize, int appendAttribute) {
		// Default wandering speed; the boss dialog map freezes the monster, and only scene mode 1
		// uses the given speed and records it in initSpeed.
		moveSpeed = 3;
		underAttackInterval = 0;
		if (DoomsDay.curMapIndex == DoomsDay.BossDlgMapID)
			moveSpeed = 0;
		if (DoomsDay.sceneMode == 1) {
			moveSpeed = speed;
			initSpeed = speed;
		}
		mAppendAttribute = appendAttribute;
		strength = monsterStrength;
		curHealth = health;
		allHealth = curHealth;
		prepareAttackTime_monsters = prepareAttackTime;
		mAttribute = attribute;
		mAttackMode = attackMode;
		xTimeBase = retaliateTime;
		// Jitter of (rand & 0x7ff) - 1024 lies in -1024..1023 when the random value is
		// non-negative, so monsters with the same base attack out of step.
		xTime_monsters = retaliateTime + (DoomsDay.getRandPlusInt() & 0x7ff)
				- 1024;
		attackPeriod_LRMonsters = attackPeriod;
		waveNum_monsters = 0;
		isUnderAttacking_CRMonsters = false;
		protectWaveNum_monsters = protectWaveCount;
		if (protectWaveNum_monsters > 0) {
			// Protect waves are phased evenly over 16384; for example, 4 waves start at elapsed 0,
			// 4096, 8192 and 12288.
			int dstTime = 16384 / protectWaveNum_monsters;
			for (int i = 0; i < protectWaveNum_monsters; i++) {
				waveInfoArrayID_monsters[waveNum_monsters] = Wave
						.setWaveAttribute(10);
				int t = waveInfoArrayID_monsters[waveNum_monsters];
				Wave.waveDuration[t] = protectWaveDuration;
				Wave.waveElapsed[t] = dstTime * i;
				waveNum_monsters++;
			}
		}
		// Attack waves follow the protect waves in the slot array, and every slot, protect ones
		// included, gets the monster's strength.
		if (attackMode == 2) {
			for (int i = 0; i < waveCount; i++) {
				waveInfoArrayID_monsters[waveNum_monsters++] = Wave
						.setWaveAttribute(waveAttrID);
			}
			for (int i = 0; i < waveNum_monsters; i++)
				Wave.waveStrength[waveInfoArrayID_monsters[i]] = (byte) strength;
		}

		// An attribute-0 monster starts with its retaliation timer at the base threshold, near
		// xTime_monsters, so it can attack soon after spawning.
		if (mAttribute == 0)
			retaliateTime_monsters = retaliateTime;
		// Converts the cell-based reach into logic units.
		attackScope_monsters = attackScope * 278528;
		waveSpeed_monsters = waveSpeed;
		setRoleImgSize(imgSize);
		keepWatchTime_monsters = 1000;
		initDirection();
		updateZCoordinate_monsters(0);
	}

	/**
	 * The wander box is ±3 cells around the current cell, or the whole map minus its border in
	 * scene mode 1. Destination is reset to the current spot so runTo_monsters treats the monster
	 * as arrived and plans a fresh route.
	 */
	public void setScope_monsters() {
		int scopeCellX = getX_Cell(x_logic);
		int scopeCellY = getY_Cell(y_logic);
		mScopeLeft_cell = scopeCellX - 3;
		mScopeRight_cell = scopeCellX + 3;
		mScopeUp_cell = scopeCellY - 3;
		mScopeDown_cell = scopeCellY + 3;
		mDesX_logic = x_logic;
		mDesY_logic = y_logic;
		if (DoomsDay.sceneMode == 1) {
			mScopeLeft_cell = 1;
			mScopeUp_cell = 3;
			mScopeRight_cell = DoomsDay.mapCellWidth - 2;
			mScopeDown_cell = DoomsDay.mapCellHeight - 2;
		}
		runTo_monsters();
	}

	/**
	 * Also resets the destination, so a moved monster is not pulled back to its old target.
	 */
	public void setPos_logic(int x, int y) {
		x_logic = x;
		y_logic = y;
		mDesX_logic = x_logic;
		mDesY_logic = y_logic;
	}

	/**
	 * Picks a random cell inside the scope and snaps it sideways onto a run of roleSize_cell
	 * passable cells, then sets it as the destination. In scene mode 1, monsters with an attribute
	 * other than 0 pick from one quarter of the scope instead of the whole scope.
	 */
	public void findDestination_monsters() {
		int destCellX, destCellY;
		int scScopeWidth = mScopeRight_cell - mScopeLeft_cell;
		int scScopeHeight = mScopeDown_cell - mScopeUp_cell;
		// Plain random cell anywhere in the scope.
		if (mAttribute == 0 || DoomsDay.sceneMode == 0) {
			destCellX = DoomsDay.getRandPlusInt() % scScopeWidth
					+ mScopeLeft_cell;
			destCellY = DoomsDay.getRandPlusInt() % scScopeHeight
					+ mScopeUp_cell;
		} else {
			// pick a quarter of the scope, preferring the half away from the hero
			int halfX = 0, halfY = 0;
			int midScScopeWidth = scScopeWidth >> 1;
			int midScScopeHeight = scScopeHeight >> 1;
			int scMidScopeX = (mScopeLeft_cell + midScScopeWidth)
					* (DoomsDay.MapCellSize << 16);
			int scMidScopeY = (mScopeUp_cell + midScScopeHeight)
					* (DoomsDay.MapCellSize << 16);
			Role hero = DoomsDay.hero;
			int heroRight = 0, heroDown = 0;
			if (hero.x_logic > scMidScopeX)
				heroRight = 1;
			if (hero.y_logic > scMidScopeY)
				heroDown = 1;
			int selfRight = 0, selfDown = 0;
			if (x_logic > scMidScopeX)
				selfRight = 1;
			if (y_logic > scMidScopeY)
				selfDown = 1;
			int otherX = -selfRight + 1;
			int otherY = -selfDown + 1;
			// The three cases below always choose a quarter different from both the monster's own
			// quarter and the hero's. For example, a monster in the left half with the hero in the
			// right half keeps the left half and takes the other vertical half.
			if (selfRight != heroRight) {
				halfX = selfRight;
				halfY = otherY;
			} else if (selfDown != heroDown) {
				halfY = selfDown;
				halfX = otherX;
			} else {
				boolean picked = false;
				if ((DoomsDay.getRandPlusInt() & 1) == 0) {
					picked = true;
					halfX = otherX;
				}
				if ((DoomsDay.getRandPlusInt() & 1) == 0) {
					picked = true;
					halfY = otherY;
				}
				if (!picked)
					if ((DoomsDay.getRandPlusInt() & 1) == 0)
						halfX = otherX;
					else
						halfY = otherY;
			}
			// A random offset within half the scope, moved into the chosen half; for example, a
			// half-width of 5 and halfX 1 give cells 5 to 9 from the left bound.
			int offsetCellX = DoomsDay.getRandPlusInt() % midScScopeWidth;
			int offsetCellY = DoomsDay.getRandPlusInt() % midScScopeHeight;
			offsetCellX += midScScopeWidth * halfX;
			offsetCellY += midScScopeHeight * halfY;
			destCellX = offsetCellX + mScopeLeft_cell;
			destCellY = offsetCellY + mScopeUp_cell;
		}
		byte[] mapCellArray = DoomsDay.mapCellDataArray;

		int align = 0, c = 0;
		int w = DoomsDay.mapCellWidth, h = DoomsDay.mapCellHeight;

		// Out-of-map cells skip snapping and fall back to the cell centre, align 0.
		if (destCellY >= 0 && destCellX >= 0 && destCellX < w && destCellY < h) {
			int addr = destCellY * w + destCellX;
			boolean b = false;
			// Counts passable cells leftwards from the target and stops at the first wall; success
			// leaves destCellX on the leftmost cell of the run, align 2.
			for (int j = destCellX, w1 = addr; j >= 0 && b == false; j--, w1--)
				if (getMapPassInfo(mapCellArray[w1]) == 0) {
					c++;
					if (c == roleSize_cell) {
						destCellX = j;
						b = true;
						align = 2;
					}
				} else
					break;
			// If no left run was found, tries the same rightwards; success leaves destCellX on the
			// rightmost cell, align 1.
			if (b == false) {
				c = 0;
				for (int j = destCellX, w1 = addr; j < w && b == false; j++, w1++)
					if (getMapPassInfo(mapCellArray[w1]) == 0) {
						c++;
						if (c == roleSize_cell) {
							destCellX = j;
							b = true;
							align = 1;
						}
					} else
						break;
			}
			// Attribute-3 monsters in scene mode 1 can pass walls, so the count restarts after a
			// blocked cell instead of stopping, and any long enough gap in the row is accepted.
			if (b == false && DoomsDay.sceneMode == 1 && mAttribute == 3) {
				c = 0;
				for (int j = destCellX, w1 = addr; j >= 0 && b == false; j--, w1--)
					if (getMapPassInfo(mapCellArray[w1]) == 0) {
						c++;
						if (c == roleSize_cell) {
							destCellX = j;
							b = true;
							align = 2;
						}
					} else
						c = 0;
				if (b == false) {
					c = 0;
					for (int j = destCellX, w1 = addr; j < w && b == false; j++, w1++)
						if (getMapPassInfo(mapCellArray[w1]) == 0) {
							c++;
							if (c == roleSize_cell) {
								destCellX = j;
								b = true;
								align = 1;
							}
						} else
							c = 0;
				}
			}
		}
		// Vertical target is the cell centre; horizontal depends on align: cell centre, box left
		// edge on the run's left cell edge, or box right edge on the run's right cell edge.
		int destX = 0;
		int destY = destCellY * (DoomsDay.MapCellSize << 16) + (DoomsDay.MapCellSize << 16 >> 1);
		c = destCellX * (DoomsDay.MapCellSize << 16);
		if (align == 0) {
			destX = c + (DoomsDay.MapCellSize << 16 >> 1);
		} else if (align == 2) {
			destX = c + rectifyWidth_logic;
		} else {
			destX = c - (rectifyWidth_logic - (DoomsDay.MapCellSize << 16));
		}
		// Records that a route was planned this frame, which stops existAlly_monsters from
		// planning again.
		isFindOutDesDuringSysPeriod = true;
		// During the vanish window an attribute-3 monster jumps straight to the destination, once
		// per vanish.
		if (mAttribute == 3 && needFindDesLoc_monsters()) {
			x_logic = destX;
			y_logic = destY;
			isFindDesLoc_monsters = true;
		}
		setDestination_monsters(destX, destY);
	}

	/**
	 * No current opponent, and 2000 ms of immunity.
	 */
	public void initFight_hero() {
		curMonsterID_hero = -1;
		underAttackInterval = 2000;
	}

	/**
	 * Zero still counts as immune; the role is attackable only once the timer is negative.
	 */
	public boolean cannotBeAttacked() {
		return underAttackInterval >= 0;
	}

	public void initDirection() {
		for (int i = 0; i < 9; i++)
			directionFlag[i] = false;
	}

	/**
	 * Flags accumulate, so callers clear them with initDirection first. isRight_monsters changes
	 * only for horizontal flags, which keeps the last horizontal facing while moving vertically.
	 */
	public void setDirFlag(int dir) {
		if (DoomsDay.isInBossDlgMap() || faintTime > 0)
			return;
		directionFlag[dir] = true;
		if (directionFlag[3]) {
			isRight_monsters = false;
			this.dir = 0;
		} else if (directionFlag[0]) {
			this.dir = 1;
		} else if (directionFlag[1]) {
			isRight_monsters = true;
			this.dir = 3;
		} else if (directionFlag[2]) {
			this.dir = 2;
		}
	}

	public int getImgStartFrame() {
		return imageFrame();
	}

	/**
	 * Chooses the frame index in the sprite strip from mode, image id, state and clocks. Bit 0x100
	 * marks a right-facing frame drawn from the left-facing one.
	 */
	private int imageFrame() {
		int frame = 0;
		// The hero, and mode 1 id 11 monsters, share the hero layout: five frames per facing
		// (idle, two walk, two attack), with pose frames 10, 15, 16 and 17.
		if (roleMode == 0 || roleMode == 1 && roleImgID == 11) {
			if (DoomsDay.gettingTreasureTime > 0) {
				frame = 17;
			} else if (DoomsDay.victoryPoseTime > 0) {
				frame = 10;
				if (dir == 2 || DoomsDay.victoryPoseTime < 1500) {
					dir = 2;
					frame = 17;
				}
			} else if (!isAlive()) {
				frame = 16;
				if (faintTime > 1333)
					frame = 15;
			} else if (attackReboundTime == 0 || !isAttack_hero) {
				// Facing right reuses the left-facing frame numbers with bit 0x100.
				if (dir == 3)
					frame = 256;
				else
					frame = dir * 5;
				if (isMoved()) {
					// Four steps about every 115 ms; for example, moveActionFrameTime 250 gives
					// 250 * 569 >> 16 = 2 & 3 = 2, so frame +2. Steps 1 and 3 show the idle frame.
					int step = moveActionFrameTime * 569 >> 16 & 0x3;
					if (step == 0)
						frame++;
					else if (step == 2)
						frame += 2;
				}
			} else {
				// attack sets attackReboundTime to 300, so the first 150 ms show frame 3 and the
				// rest show frame 4.
				int t = 3;
				if (attackReboundTime < 150)
					t = 4;
				if (dir == 3)
					frame = 256 + t;
				else
					frame = dir * 5 + t;
			}
		} else {
			if (roleMode == 1) {
				// Frames by attack progress in thirds of prepareAttackTime_monsters; for example,
				// with 600 ms, above 200 gives 4, above 400 gives 5 and above 600 gives 6. Id 0
				// idles by toggling 1 and 2 every 512 ms.
				if (roleImgID == 0 || roleImgID == 2) {
					frame = 0;
					if (roleImgID == 0)
						frame = 1 + (DoomsDay.gameSpendTime >> 9 & 1);
					if (isMoved()) {
						frame = 3 + (moveActionFrameTime >> 7 & 1);
					} else if (roleImgID == 2
							&& attackActionFrameTime_monsters > prepareAttackTime_monsters << 1)
						frame = 0;
					else if (attackActionFrameTime_monsters > prepareAttackTime_monsters)
						frame = 6;
					else if (attackActionFrameTime_monsters > prepareAttackTime_monsters * 2 / 3)
						frame = 5;
					else if (attackActionFrameTime_monsters > prepareAttackTime_monsters / 3)
						frame = 4;
					if (roleImgID != 2 && isRight_monsters)
						frame |= 0x100;
				}
				if (roleImgID == 8) {
					if (isMoved())
						frame = 2 + (moveActionFrameTime >> 7 & 1);
					else if (attackActionFrameTime_monsters > prepareAttackTime_monsters >> 1)
						frame = 4;
					else
						frame = 0 + (moveActionFrameTime >> 8 & 1);
					if (isRight_monsters)
						frame |= 0x100;
				} else if (roleImgID == 1) {
					// The jump attack shows 3 while preparing, then alternates 4 and 5 about every
					// 160 ms of flight.
					frame = 0;
					if (state_monsters == 3) {
						frame = 3;
						if (attackTime_monster30 > prepareAttackTime_monsters)
							frame += 1 + (attackTime_monster30 * 409 >> 16 & 1);
					} else if (isMoved())
						frame = 1 + (moveActionFrameTime * 728 >> 16 & 1);
				} else if (roleImgID == 3) {
					if (state_monsters == 3)
						frame = 0;
					else {
						boolean tt = false;
						if (DoomsDay.sceneMode == 0
								&& (moveActionFrameTime & 0x7ff) < 256)
							tt = true;
						if (tt)
							frame = 0;
						else
							frame = 1;
					}
				} else if (roleImgID == 7) {
					frame = 0;
					if (faintTime > 0) {
						return 0;
					}
					// The fade plays out and back across the last 1000 ms in 166 ms bands; for
					// example, disappearTime 700 gives frame 4.
					if (disappearTime > 0 && disappearTime <= 1000)
						if (disappearTime > 833)
							frame = 3;
						else if (disappearTime > 666)
							frame = 4;
						else if (disappearTime > 500)
							frame = 5;
						else if (disappearTime > 333)
							frame = 5;
						else if (disappearTime > 166)
							frame = 4;
						else
							frame = 3;
					else if (attackActionFrameTime_monsters > prepareAttackTime_monsters >> 1)
						frame = 2;
					else
						frame = 0 + (DoomsDay.gameSpendTime >> 8 & 1);
				} else if (roleImgID == 4) {
					frame = 0;
					if (faintTime > 0) {
						return 0;
					}
					if (state_monsters == 3) {
						frame = 2;
						if (attackActionFrameTime_monsters > prepareAttackTime_monsters >> 1)
							frame = 3;
					} else {
						frame = 0 + (DoomsDay.gameSpendTime >> 6 & 1);
					}
				} else if (roleImgID == 9) {
					frame = 0;
					if (faintTime > 0) {
						return 0;
					}
					if (attackActionFrameTime_monsters > prepareAttackTime_monsters >> 1)
						frame = 4;
					else if (isMoved())
						frame = 2 + (DoomsDay.gameSpendTime >> 8 & 1);
					else
						frame = 0 + (DoomsDay.gameSpendTime >> 8 & 1);
					if (isRight_monsters)
						frame |= 0x100;
				} else if (roleImgID == 5 || roleImgID == 6) {
					frame = 0 + (moveActionFrameTime >> 8 & 1);
					if (state_monsters == 3) {
						frame = 4;
						if (attackActionFrameTime_monsters > prepareAttackTime_monsters >> 1)
							frame = 5;
					} else if (isMoved())
						frame = 2 + (moveActionFrameTime >> 7 & 1);
					if (isRight_monsters)
						frame |= 0x100;
				} else {
					// In protect-wave mode, frames 2 to 4 cycle every 100 ms; otherwise, attack
					// frames 5 and 6 alternate every 128 ms.
					if (roleImgID == 12) {
						frame = 0;
						if (state_monsters == 3)
							if (isProtectWaveMode)
								frame = 2 + Math
										.abs(attackActionFrameTime_monsters / 100) % 3;
							else
								frame = 5 + (attackActionFrameTime_monsters >> 7 & 1);
						else {
							frame = 0 + (DoomsDay.gameSpendTime >> 10 & 1);
						}
						if (roleImgID != 2 && isRight_monsters)
							frame |= 0x100;
					} else if (roleImgID == 10) {
						frame = 0;
						if (faintTime > 0) {
							return 0;
						}
						if (disappearTime > 0 && disappearTime <= 1000)
							if (disappearTime > 833)
								frame = 4;
							else if (disappearTime > 666)
								frame = 5;
							else if (disappearTime > 500)
								frame = 6;
							else if (disappearTime > 333)
								frame = 6;
							else if (disappearTime > 166)
								frame = 5;
							else
								frame = 4;
						else if (attackActionFrameTime_monsters > prepareAttackTime_monsters >> 1) {
							frame = 2;
							if (attackActionFrameTime_monsters > prepareAttackTime_monsters)
								frame = 3;
						} else
							frame = 0 + (DoomsDay.gameSpendTime >> 9 & 1);
					}
				}
			} else if (roleMode == 2) {
				// Ids below 10 alternate between frame id and id + 10 every 1024 ms, phase-shifted
				// by id * 333 so they do not blink together.
				if (roleImgID < 10) {
					frame = roleImgID;
					if ((DoomsDay.gameSpendTime + roleImgID * 333 >> 10 & 1) == 0)
						frame += 10;
				} else {
					if (roleImgID == 11) {
						if (DoomsDay.missionID >= 25)
							frame = 2;
						else
							frame = 0 + (DoomsDay.gameSpendTime >> 9 & 1);
					} else if (roleImgID == 12) {
						if (DoomsDay.fireWizardFrameTime == 0)
							frame = 0 + (DoomsDay.gameSpendTime >> 9 & 1);
						else
							frame = 2 + (DoomsDay.gameSpendTime >> 7 & 1);
					} else if (roleImgID == 10) {
						int t = DoomsDay.waterWizardFrameTime;
						if (t < 3000) {
							if (t < 1500)
								frame = 0;
							else
								frame = DoomsDay.gameSpendTime >> 5 & 1;
						} else {
							frame = 2 + (DoomsDay.gameSpendTime >> 8 & 1);
						}
					} else if (roleImgID == 14) {
						// Loops 5 frames, stepping every 128 ms of game time.
						frame = Math.abs(DoomsDay.gameSpendTime >> 7) % 5;
					} else if (roleImgID == 13) {
						frame = Math.abs(DoomsDay.gameSpendTime >> 7) % 5;
					} else if (roleImgID == 15) {
						frame = Math.abs(DoomsDay.gameSpendTime >> 7) % 4;
					}
				}
			}
		}
		return frame;
	}

	/**
	 * The sprite is centred on x_pixel; y_pixel is the feet, raised by z_pixel.
	 */
	public int getImgX() {
		return x_pixel - (imgWidth >> 1);
	}

	public int getImgY() {
		if (roleMode == 0)
			return y_pixel - imgHeight - z_pixel + 3;
		else if (roleMode == 1 && roleImgID == 12)
			return y_pixel - imgHeight - z_pixel + 4;
		else
			return y_pixel - imgHeight - z_pixel;
	}

	/**
	 * Integer division truncates toward zero, so slightly negative logic values still give cell 0.
	 */
	public static int getX_Cell(int x) {
		return x / (DoomsDay.MapCellSize << 16);
	}

	public static int getY_Cell(int y) {
		return y / (DoomsDay.MapCellSize << 16);
	}

	/**
	 * Returns how much of this timeslice falls inside the remaining knock-back. For example, 100
	 * ms left with a 40 ms slice returns 40; 30 ms left returns 30 and ends the knock-back.
	 */
	private int getReboundTimeslice(int timeslice) {
		int oldAttackReboundTime = 0;
		if (attackReboundTime > 0) {
			oldAttackReboundTime = attackReboundTime;
			attackReboundTime -= timeslice;
			if (attackReboundTime < 0) {
				attackReboundTime = 0;
				// A monster that is not a close-range attacker re-plans its route as soon as the
				// knock-back ends.
				if (roleMode == 1 && mAttackMode != 0) {
					runTo_monsters();
				}
			} else
				oldAttackReboundTime -= attackReboundTime;
		}
		return oldAttackReboundTime;
	}

	/**
	 * Moves the role for one timeslice in ms, runs the monster attack state, and resolves walls.
	 * It may call itself with the time left after reaching a waypoint.
	 */
	public void update(int timeslice, byte[] mapCellArray) {
		int reboundTimeslice = 0;
		int nextOffsetX = 0, nextOffsetY = 0;

		// These timers are charged again by any recursive call for the leftover time.
		hpChangeTime -= timeslice;
		underAttackInterval -= timeslice;

		// assign the current pos info to last tmp var

		lastX_logic = x_logic;
		lastY_logic = y_logic;
		lastZ_logic = z_logic;

		if (faintTime > 0);
		else {
			// Only one steering direction applies, in flag order up, down, left, right. For
			// example, moveSpeed 19 moves 19 * 272 = 5168 logic units per ms.
			if (directionFlag[0]) {
				isMove_hero = true;
				nextOffsetY = -moveSpeed * 272;
			} else if (directionFlag[2]) {
				isMove_hero = true;
				nextOffsetY = moveSpeed * 272;
			} else if (directionFlag[3]) {
				isMove_hero = true;
				nextOffsetX = -moveSpeed * 272;
			} else if (directionFlag[1]) {
				isMove_hero = true;
				nextOffsetX = moveSpeed * 272;
			}

			// generate the logic pos depending on direction mask

			x_logic += nextOffsetX * timeslice;
			y_logic += nextOffsetY * timeslice;
		}

		// knock-back movement after a hit

		reboundTimeslice = getReboundTimeslice(timeslice);
		// Added into the offsets so getMoveTime divides the overshoot by the real velocity.
		if (reboundTimeslice > 0) {
			nextOffsetX += reboundSpeedX_logic;
			nextOffsetY += reboundSpeedY_logic;
			x_logic += reboundTimeslice * reboundSpeedX_logic;
			y_logic += reboundTimeslice * reboundSpeedY_logic;
		}

		// the monster is attacking

		if (state_monsters == 3 && faintTime <= 0) {
			attackActionFrameTime_monsters += timeslice;
			attackTime_LRMonsters -= timeslice;
			// to attack the object

			if (attackActionFrameTime_monsters >= prepareAttackTime_monsters) {
				// Fires once per attack: melee strikes immediately, ranged launches on its
				// cooldown (1000 ms in protect mode), and chargers other than roleImgID 1 start
				// running at the hero. roleImgID 1 jumps are driven by updateZCoordinate_monsters.
				if (!isAttacking_monsters) {
					if (mAttackMode == 0) // close range attack
					{
						isAttacking_monsters = true;
						attack_CRMonsters();
					} else if (mAttackMode == 2
							&& attackTime_LRMonsters <= 0) // long range attack
					{
						attack_LRMonsters();
						if (isProtectWaveMode)
							attackTime_LRMonsters = 1000;
						else
							attackTime_LRMonsters = attackPeriod_LRMonsters;
					} else if (mAttackMode == 1 && roleImgID != 1) {
						isAttacking_monsters = true;
						runTo_monsters();
					}
				} else {
					// roleImgID 2 ends its attack in updateZCoordinate_monsters instead.
					if (roleImgID == 2)
						;
					else if (mAttackMode == 1) {
						// A charge lasts three quarters of xTime_monsters; for example, 2000 ms
						// gives 1500 ms. A roleImgID 3 charger then becomes attribute 2 and stops.
						if (roleImgID != 1) {
							if (attackActionFrameTime_monsters >= xTime_monsters
									- (xTime_monsters >> 2)) {
								setToNormal_monsters();
								if (roleImgID == 3) {
									mAttribute = 2;
									initDirection();
								}
							}
						}
					} else {
						// Other attacks recover for half the preparation time after firing; for
						// example, 400 ms preparation ends at 600 ms.
						if (attackActionFrameTime_monsters >= prepareAttackTime_monsters
								+ (prepareAttackTime_monsters >> 1)) {
							setToNormal_monsters();
							if (mAttackMode == 0) {
								if (roleImgID == 0) {
									findDestination_monsters();
								} else {
									runTo_monsters();
								}
							} else if (mAttribute == 3) {
								findDestination_monsters();
								// Starts the vanish countdown and re-arms the one-time teleport.
								disappearTime = xTime_monsters - 1000;
								isFindDesLoc_monsters = false;
							} else {
								findDestination_monsters();
							}
						}
					}
				}
			}
		}

		// the role has moved

		if (isMoved()) {
			int cellW = DoomsDay.mapCellWidth, cellH = DoomsDay.mapCellHeight;
			int i = 0;
			if (roleMode == 1) {
				// Snaps to a passed waypoint and returns the overshoot time, which is replayed
				// after the pixel update so the monster continues along its new step in the same
				// frame.
				i = getMoveTime(nextOffsetX, nextOffsetY);
				if (y_logic < 0)
					y_logic = 0;
				else if (x_logic < 0)
					x_logic = 0;
				else {
					int t = cellH * (DoomsDay.MapCellSize << 16);
					if (y_logic >= t)
						y_logic = t - 1;
					else {
						t = cellW * (DoomsDay.MapCellSize << 16);
						if (x_logic >= t)
							x_logic = t - 1;
					}
				}
				if (z_logic < 0)
					z_logic = 0;
			} else if (DoomsDay.sceneMode == 1) {
				// In scene mode 1 the hero is kept above the bottom map edge unless the down flag
				// is set.
				if (!directionFlag[2]) {
					int t = cellH * (DoomsDay.MapCellSize << 16);
					if (y_logic >= t)
						y_logic = t - 1;
				}
			}
			moveActionFrameTime += timeslice;
			// Must run before the pixel copies, since it may rewrite x_logic and y_logic.
			runInto_range(mapCellArray, cellH, cellW);
			x_pixel = x_logic >> 16;
			y_pixel = y_logic >> 16;
			z_pixel = z_logic >> 16;
			if (i > 0) {
				moveActionFrameTime -= i;
				update(i, mapCellArray);
			}
		}

		// the monster did not move

		else if (roleMode == 1 && faintTime <= 0) {
			// moveActionFrameTime turns into an idle timer running below zero; after more than
			// 1000 ms still and not attacking, the monster re-plans.
			if (moveActionFrameTime > 0)
				moveActionFrameTime = 0;
			moveActionFrameTime -= timeslice;
			if (moveActionFrameTime < -1000 && state_monsters != 3) {
				moveActionFrameTime = 0;
				runTo_monsters();
			}
			// Even while still, the monster checks attack triggers and hero contact at its
			// position.
			runInto_position(x_logic, y_logic, z_logic);
		}

	}

	/**
	 * Returns to wandering: restores the pre-charge speed, zeros the retaliation timer and
	 * re-rolls the threshold. Attack-wave counting restarts after the protect waves, because
	 * findAvailableWave compares waveCount_monsters with waveNum_monsters.
	 */
	public void setToNormal_monsters() {
		waveCount_monsters = protectWaveNum_monsters;
		moveSpeed = initSpeed;
		retaliateTime_monsters = 0;
		state_monsters = 2;
		isAttacking_monsters = false;
		attackActionFrameTime_monsters = 0;
		xTime_monsters = xTimeBase + (DoomsDay.getRandPlusInt() & 0x7ff) - 1024;
	}

	private void updateZCoordinate_monsters(int timeslice) {
		if (roleImgID == 2) // 26
		{
			// roleImgID 2 keeps its first wave pinned to the sprite edge while that wave is in
			// state 0, and returns to normal once the preparation time has passed.
			int waveID = waveInfoArrayID_monsters[0];
			if (Wave.waveState[waveID] == 0) {
				Wave.setPosition(getImgEdgeLogicX_monster26(),
						getImgEdgeLogicY_monster26(), waveID);
				if (attackActionFrameTime_monsters >= prepareAttackTime_monsters) {
					setToNormal_monsters();
					runTo_monsters();
				}
			}
		} else if (roleImgID == 1) {
			// Jump attack: position is interpolated from start to end, and height follows
			// DoomsDay.sin with a phase running from 0 to 256 over the flight, after the
			// preparation time.
			faintAttackTime_monsters -= timeslice * 5;
			if (state_monsters == 3) {
				int tx = flyStartX_pixel, ty = flyStartY_pixel;
				int deltaAttackT = attackTime_monster30
						- prepareAttackTime_monsters;
				if (deltaAttackT > 0) {
					int i = flyTime_monster30 - prepareAttackTime_monsters;
					tx += flyDistanceX_pixel * deltaAttackT / i;
					ty += flyDistanceY_pixel * deltaAttackT / i;
					z_logic = DoomsDay.sin((deltaAttackT << 8) / i)
							* (imgHeight << 2);
					z_pixel = z_logic >> 16;
				}

				x_pixel = tx;
				y_pixel = ty;
				x_logic = tx << 16;
				y_logic = ty << 16;

				attackTime_monster30 += timeslice;
				// Landing snaps to the end point, stops movement, ends the attack and arms the
				// stun zone at the landing spot.
				if (attackTime_monster30 >= flyTime_monster30) {
					x_pixel = flyEndX_pixel;
					y_pixel = flyEndY_pixel;
					x_logic = flyEndX_pixel << 16;
					y_logic = flyEndY_pixel << 16;
					initDirection();
					setToNormal_monsters();
					setFaintPos_monster30();
					z_logic = z_pixel = 0;
				}
				Role hero = DoomsDay.hero;
				// A hero within 31 pixels on both axes of the landing point is stunned for 2080 ms
				// and loses its direction flags.
				if (faintAttackTime_monsters > 0 && hero.isAlive())
					if (Math.abs(faintAttackX_pixel - hero.x_pixel) < 31
							&& Math.abs(faintAttackY_pixel - hero.y_pixel) < 31) {
						hero.faintTime = 2080;
						hero.initDirection();
					}
			}
		} else if (roleImgID == 0) {
			// Hops by an eighth of its height during the second half of preparation.
			z_logic = z_pixel = 0;
			if (attackActionFrameTime_monsters > prepareAttackTime_monsters >> 1) {
				z_pixel = imgHeight >> 3;
				z_logic = z_pixel << 16;
			}
		} else if (mAttribute == 3 && state_monsters != 3 && disappearTime > 0) {
			// Attribute-3 vanish: the monster stops moving in the last 1000 ms and teleports once
			// below 500 ms.
			if (disappearTime <= 1000)
				initDirection();
			if (needFindDesLoc_monsters())
				findDestination_monsters();
			disappearTime -= timeslice;
		}

		// These ids hover at a height set by setZ_Coordinate.
		if (roleImgID == 3 || roleImgID == 4 || roleImgID == 12
				|| roleImgID == 7) {
			setZ_Coordinate(1);
		}

	}

	private void setFaintPos_monster30() {
		faintAttackTime_monsters = 1200;
		faintAttackX_pixel = x_pixel;
		faintAttackY_pixel = y_pixel;
	}

	/**
	 * Finds the first new treasure whose pick-up box contains the hero's anchor point.
	 * treasureInfoArray rows are 6 bytes: cell x, cell y, type, and required mission at offset 5.
	 * Validity is indexed by map * 6 + i.
	 */
	private void findTreasure_hero() {
		for (int i = 0; i < DoomsDay.treasureCount; i++) {
			if (DoomsDay.treasureValidArray[DoomsDay.curMapIndex * 6 + i] == 1
					&& DoomsDay.treasureInfoArray[i * 6 + 5] <= DoomsDay.missionID) {
				int w = 1441792, h = 1441792;
				// Types 5 and above use a different pick-up box size; the box is centred in its
				// cell.
				if (DoomsDay.treasureInfoArray[i * 6 + 2] >= 5) {
					w = 896 * 1024;
					h = 1152 * 1024;
				}
				int tx = DoomsDay.treasureInfoArray[i * 6 + 0]
						* (DoomsDay.MapCellSize << 16)
						+ (((DoomsDay.MapCellSize << 16) - w) >> 1);
				int ty = DoomsDay.treasureInfoArray[i * 6 + 1]
						* (DoomsDay.MapCellSize << 16)
						+ (((DoomsDay.MapCellSize << 16) - h) >> 1);
				// tx, ty: top-left corner of the treasure's pick-up box,
				// in logic units (pixels << 16)

				if (x_logic < tx + w && x_logic > tx && y_logic < ty + h
						&& y_logic > ty) {
					// A type 3 treasure is reported only while equipInfo[elixirIndex] is below 3.
					if (curTreasureID_hero != i)
						if (DoomsDay.treasureInfoArray[i * 6 + 2] != 3
								|| DoomsDay.equipInfo[DoomsDay.elixirIndex] < 3) {
							curTreasureID_hero = i;
							return;
						}
				}
			}
		}
	}

	/**
	 * Fires the first active map script whose cell rectangle contains the hero. Records are 10
	 * bytes: active flag, x, y, w, h, string id, first and last event, commit flag, and a flag
	 * that selects the per-map event counter instead of the mission id.
	 */
	private void promptMapScript_hero() {
		int t = 0;
		int cellX = x_pixel / DoomsDay.MapCellSize;
		int cellY = y_pixel / DoomsDay.MapCellSize;
		byte[] mapScriptInfo = DoomsDay.mapScriptInfo;
		int num = mapScriptInfo.length / 10;
		for (int i = 0; i < num; i++) {
			boolean b = true;
			int eventID = DoomsDay.missionID;
			byte firstEventID = mapScriptInfo[t + 6];
			byte lastEventID = mapScriptInfo[t + 7];
			if (mapScriptInfo[t + 9] == 1) {
				b = false;
				eventID = DoomsDay.curMapEventID[DoomsDay.curMapIndex];
			}
			// Only records whose active byte is 1 can fire; setting it to -1 stops that record
			// firing again.
			if (mapScriptInfo[t + 0] == 1 && eventID >= firstEventID && eventID <= lastEventID) {
				byte x = mapScriptInfo[t + 1];
				byte y = mapScriptInfo[t + 2];
				byte w = mapScriptInfo[t + 3];
				byte h = mapScriptInfo[t + 4];
				if (cellX >= x && cellX < x + w && cellY >= y && cellY < y + h) {
					// Read unsigned, so string ids above 127 survive the byte storage.
					mapScriptStrID_hero = mapScriptInfo[t + 5] & 0xFF;
					mapScriptInfo[t + 0] = -1;
					if (mapScriptInfo[t + 8] == 1) {
						DoomsDay.commitEvents(b);
					}
					break;
				}
			}
			t += 10;
		}

	}

	/**
	 * True once per vanish, while 0 < disappearTime < 500 and no teleport has happened yet.
	 */
	public boolean needFindDesLoc_monsters() {
		return !isFindDesLoc_monsters && disappearTime < 500
				&& disappearTime > 0;
	}

	/**
	 * Detects whether this move crossed the x waypoint (checked first) or the y waypoint, snaps
	 * onto it, and returns the overshoot in ms. For example, an overshoot of 20000 at 5000 per ms
	 * returns 4. In scene mode 0 the monster may pause instead of taking the next step.
	 */
	int getMoveTime(int nextOffsetX, int nextOffsetY) {
		int delayTimes = 0;
		if ((lastX_logic < mNextX_logic && x_logic >= mNextX_logic)
				|| (lastX_logic > mNextX_logic && x_logic <= mNextX_logic)) {
			if (nextOffsetX != 0)
				delayTimes = Math.abs((x_logic - mNextX_logic) / nextOffsetX);
			x_logic = mNextX_logic;
			if (!needKeepWatch()) {
				getNextStep_monsters();
			}
		} else if ((lastY_logic > mNextY_logic && y_logic <= mNextY_logic)
				|| (lastY_logic < mNextY_logic && y_logic >= mNextY_logic)) {
			if (nextOffsetY != 0)
				delayTimes = Math.abs((y_logic - mNextY_logic) / nextOffsetY);
			y_logic = mNextY_logic;
			if (!needKeepWatch()) {
				getNextStep_monsters();
			}
		}
		return delayTimes;
	}

	/**
	 * In scene mode 0, half of the waypoint arrivals pause the monster for 1000 to 1999 ms with
	 * its flags cleared.
	 */
	private boolean needKeepWatch() {
		if (DoomsDay.sceneMode == 0)
			if ((DoomsDay.getRandPlusInt() & 1) == 0) {
				keepWatchTime_monsters = 1000 + DoomsDay.getRandPlusInt() % 1000;
				initDirection();
				return true;
			}
		return false;
	}

	/**
	 * Another monster within 278528 logic units on both axes makes this one pick a new
	 * destination.
	 */
	private boolean existAlly_monsters() {
		if (!isFindOutDesDuringSysPeriod) {
			int num = DoomsDay.curFightMonsterNum;
			for (int i = 0; i < num; i++) {
				Role monster = DoomsDay.monstersObjectArray[i];
				if (mapMonstersID != monster.mapMonstersID)
					if (Math.abs(x_logic - monster.x_logic) < 278528
							&& Math.abs(y_logic - monster.y_logic) < 278528) {
						findDestination_monsters();
						return true;
					}
			}
		}
		return false;
	}

	/**
	 * Sets the next waypoint and direction flag one cell at a time along the axis with the larger
	 * remaining distance. It re-plans when the step would leave the scope or another monster is
	 * too close.
	 */
	private void getNextStep_monsters() {
		if (existAlly_monsters())
			return;
		if (x_logic == mDesX_logic && y_logic == mDesY_logic) {
			runTo_monsters();
		} else {
			initDirection();
			if (!isReachDes_monsters) {
				int deltaX = mDesX_logic - x_logic;
				int deltaY = mDesY_logic - y_logic;
				if (Math.abs(deltaX) > Math.abs(deltaY)) {
					// step along the x axis

					mNextX_logic = getX_Cell(x_logic);
					int newX = mNextX_logic;
					if (deltaX > 0) {
						if (newX + 1 > mScopeRight_cell)
							findDestination_monsters();
						else {
							setDirFlag(1);
							// Next waypoint is the centre of the cell to the right, capped at the
							// destination x.
							mNextX_logic = mNextX_logic
									* (DoomsDay.MapCellSize << 16)
									+ (DoomsDay.MapCellSize << 16)
									+ (DoomsDay.MapCellSize << 16 >> 1);
							if (mNextX_logic > mDesX_logic)
								mNextX_logic = mDesX_logic;
						}
					} else {
						if (newX - 1 < mScopeLeft_cell)
							findDestination_monsters();
						else {
							setDirFlag(3);
							// Centre of the cell to the left, capped at the destination x.
							mNextX_logic = mNextX_logic
									* (DoomsDay.MapCellSize << 16)
									- (DoomsDay.MapCellSize << 16 >> 1);
							if (mNextX_logic < mDesX_logic)
								mNextX_logic = mDesX_logic;
						}
					}
				} else {
					// step along the y axis
					if (deltaY != 0) {
						mNextY_logic = getY_Cell(y_logic);
						int newY = mNextY_logic;
						if (deltaY > 0) {
							if (newY + 1 > mScopeDown_cell)
								findDestination_monsters();
							else {
								setDirFlag(2);
								// Vertical waypoints are cell centres and are not capped at the
								// destination.
								mNextY_logic = mNextY_logic
										* (DoomsDay.MapCellSize << 16)
										+ (DoomsDay.MapCellSize << 16)
										+ (DoomsDay.MapCellSize << 16 >> 1);
							}
						} else {
							if (newY - 1 < mScopeUp_cell)
								findDestination_monsters();
							else {
								setDirFlag(0);
								mNextY_logic = mNextY_logic
										* (DoomsDay.MapCellSize << 16)
										- (DoomsDay.MapCellSize << 16 >> 1);
							}
						}
					}
				}
			} else {
				// Detour branch after rectifyPos_monsters: for facing down or up, align x to the
				// destination's cell edge adjusted by the box width; otherwise align y to the
				// destination row centre.
				if (dir == 2 || dir == 1) {
					mNextX_logic = getX_Cell(mDesX_logic)
							* (DoomsDay.MapCellSize << 16);
					if (mDesX_logic < x_logic) {
						setDirFlag(3);
						mNextX_logic -= (DoomsDay.MapCellSize << 16)
								- rectifyWidth_logic;
						if (mNextX_logic < mDesX_logic)
							mNextX_logic = mDesX_logic;
					} else {
						setDirFlag(1);
						mNextX_logic += rectifyWidth_logic << 1;
						if (mNextX_logic > mDesX_logic)
							mNextX_logic = mDesX_logic;
					}
				} else {
					mNextY_logic = getY_Cell(mDesY_logic)
							* (DoomsDay.MapCellSize << 16);
					mNextY_logic += DoomsDay.MapCellSize << 16 >> 1;
					if (mNextY_logic < y_logic)
						setDirFlag(0);
					else
						setDirFlag(2);
				}
			}
		}
	}

	/**
	 * After a wall hit, sends the monster along one axis toward (x, y), with the target kept
	 * inside the scope, and marks the detour with isReachDes_monsters.
	 */
	private void rectifyPos_monsters(int x, int y) {
		initDirection();
		mNextX_logic = x;
		mNextY_logic = y;
		isReachDes_monsters = true;
		if (x != x_logic) {
			if (x < x_logic) {
				if (mNextX_logic < mScopeLeft_cell * (DoomsDay.MapCellSize << 16))
					mNextX_logic = mScopeLeft_cell * (DoomsDay.MapCellSize << 16)
							+ (DoomsDay.MapCellSize << 16 >> 1);
				setDirFlag(3);
			} else {
				if (mNextX_logic > (mScopeRight_cell + 1)
						* (DoomsDay.MapCellSize << 16))
					mNextX_logic = mScopeRight_cell * (DoomsDay.MapCellSize << 16)
							+ (DoomsDay.MapCellSize << 16 >> 1);
				setDirFlag(1);
			}
		} else if (y < y_logic) {
			if (mNextY_logic < mScopeUp_cell * (DoomsDay.MapCellSize << 16))
				mNextY_logic = mScopeUp_cell * (DoomsDay.MapCellSize << 16)
						+ (DoomsDay.MapCellSize << 16 >> 1);
			setDirFlag(0);
		} else {
			if (mNextY_logic > (mScopeDown_cell + 1)
					* (DoomsDay.MapCellSize << 16))
				mNextY_logic = mScopeDown_cell * (DoomsDay.MapCellSize << 16)
						+ (DoomsDay.MapCellSize << 16 >> 1);
			setDirFlag(2);
		}
	}

	/**
	 * Clears the detour mark and plans the first step at once.
	 */
	private void setDestination_monsters(int x, int y) {
		isReachDes_monsters = false;
		mDesX_logic = x;
		mDesY_logic = y;
		getNextStep_monsters();
	}

	/**
	 * In scene mode 1, heads for the centre of the hero's cell unless already in it; returns true
	 * when a destination was set.
	 */
	private boolean canApproach_monsters() {
		Role hero = DoomsDay.hero;
		if (DoomsDay.sceneMode == 1) {
			int x = getX_Cell(hero.x_logic);
			int y = getY_Cell(hero.y_logic);
			if (getX_Cell(x_logic) != x || getY_Cell(y_logic) != y) {
				setDestination_monsters(x * (DoomsDay.MapCellSize << 16)
						+ (DoomsDay.MapCellSize << 16 >> 1), y
						* (DoomsDay.MapCellSize << 16)
						+ (DoomsDay.MapCellSize << 16 >> 1));
				return true;
			}
		}
		return false;
	}

	/**
	 * Attribute 0 chases the hero, or picks a new spot only once idle at its destination; other
	 * attributes always pick a new random destination.
	 */
	public void runTo_monsters() {
		isReachDes_monsters = false;
		if (mAttribute == 0) {
			if (!canApproach_monsters())
				if (x_logic == mDesX_logic && y_logic == mDesY_logic)
					findDestination_monsters();
		} else
			findDestination_monsters();
	}

	public void run(int timeslice, byte[] mapCellArray) {
		if (roleMode == 0) {
			// update the hero: movement, collisions, treasures and map scripts

			faintTime -= timeslice;
			// A dead hero stops its knock-back.
			if (!isAlive())
				attackReboundTime = 0;
			// In the boss dialog map, input flags are cleared each frame unless the treasure pose
			// is playing.
			if (DoomsDay.isInBossDlgMap() && DoomsDay.gettingTreasureTime <= 0)
				initDirection();
			isMove_hero = false;
			update(timeslice, mapCellArray);
			findTreasure_hero();
			if (DoomsDay.mapScriptInfo != null)
				promptMapScript_hero();
		} else if (roleMode == 1) {
			// Retired monsters do nothing, and all monsters freeze while the hero collects a
			// treasure.
			if (state_monsters == 4 || DoomsDay.gettingTreasureTime > 0)
				return;

			if (isAlive()) {
				// Regaining consciousness re-plans the route.
				if (faintTime > 0) {
					faintTime -= timeslice;
					if (faintTime <= 0)
						runTo_monsters();
				}
				if (keepWatchTime_monsters > 0) {
					keepWatchTime_monsters -= timeslice;
					// time's up.
					if (keepWatchTime_monsters <= 0)
						if (DoomsDay.sceneMode == 1) {
							if (roleImgID == 2 && state_monsters == 3);
							else
								runTo_monsters();
						} else
							findDestination_monsters();
				}

				// Protect waves follow the monster every frame, centred at half its height.
				if (DoomsDay.sceneMode == 1) {
					for (int k = 0; k < protectWaveNum_monsters; k++)
						Wave.setPosition(x_logic, y_logic - (imgHeight << 15),
								waveInfoArrayID_monsters[k]);
				}

				attackEffectTime -= timeslice;
				retaliateTime_monsters += timeslice;
				// Cleared before update so this frame may plan one route.
				isFindOutDesDuringSysPeriod = false;
				update(timeslice, mapCellArray);
				updateZCoordinate_monsters(timeslice);

				if (DoomsDay.sceneMode == 0 && DoomsDay.curMapIndex == DoomsDay.BossDlgMapID) {
					dir = 2;
				}
			} else {
				slain_monsters(timeslice);
			}
		} else {
			// Lifts with fireWizardFrameTime by up to half its height at 1500, and shifts right by
			// half the lift.
			if (roleImgID == 12) {
				setZ_Coordinate(2);
				int temp = (imgHeight >> 1) * DoomsDay.fireWizardFrameTime
						/ 1500;
				z_pixel += temp;
				x_pixel = (x_logic >> 16) + (temp >> 1);
			}
		}

	}

	/**
	 * Hover height: a base of imgHeight/8 pixels plus a sine term, phased by mapMonstersID so
	 * monsters bob out of step. A larger shift slows the bobbing.
	 */
	void setZ_Coordinate(int shift) {
		int t = (DoomsDay.gameSpendTime >> shift) + (mapMonstersID << 7);
		int a = imgHeight >> 2;
		t = (a << 15) + (a * DoomsDay.sin(t) >> 1);
		z_logic = t;
		z_pixel = z_logic >> 16;
	}

	/**
	 * Turns toward the hero and hits only if the hero's centre is in reach and the straight line
	 * to it crosses no blocked cell.
	 */
	private void attack_CRMonsters() {
		Role hero = DoomsDay.hero;
		attackEffectTime = EffectTime;
		isRight_monsters = true;

		if (hero.x_logic < x_logic) {
			isRight_monsters = false;
		}
		isAttackRight_monsters = isRight_monsters;
		isAttackMissed = true;
		int t = y_logic - (imgHeight << 15);
		if (isInAttackScope_monsters(x_logic, t)
				&& isNothingBarrier_monsters(x_logic, t)) {
			isAttackMissed = false;
			attack(hero);
			hero.sufferInjuries(strength);
		} else {
			// A provoked monster that misses drops its swing and restarts preparation, staying in
			// state 3.
			if (isUnderAttacking_CRMonsters) {
				isUnderAttacking_CRMonsters = false;
				isAttacking_monsters = false;
				attackActionFrameTime_monsters = 0;
			}
		}
	}

	/**
	 * After 500 ms dead the monster is retired; run skips state 4, so the counter is decremented
	 * once.
	 */
	private void slain_monsters(int timeslice) {
		destroyFrameTime += timeslice;
		if (destroyFrameTime >= 500) {
			state_monsters = 4;
			DoomsDay.fightMonstersCount--;
		}
	}

	/**
	 * A result of 0 means the cell can be walked on; any other value blocks.
	 */
	public static int getMapPassInfo(byte cellIndex) {
		// the cell byte is used as an unsigned index
		return DoomsDay.mapPassInfo[cellIndex & 0xFF];
	}

	/**
	 * Stops the hero at an NPC whose dialog is active for the current mission. The arguments are
	 * the hero's own x and y rebuilt from the box corner.
	 */
	private void checkNPC_hero(int hRectX1, int hRectY1) {
		int num = DoomsDay.curMapNPCNum;
		int rectWidth = rectifyWidth_logic;
		
		for (int i = 0; i < num; i++) {
			Role npc = DoomsDay.NPCObjectArray[i];
			if (npc.isHitThisFrame)
				continue;
			if (npc.roleImgID != 13 && npc.roleImgID != 14) {
				// The dialog record starts with a count of 3-byte entries, followed by the begin
				// and end mission; the NPC is active for begin <= mission < end.
				byte[] dialogMsg = DoomsDay.NPCDialogMsg[i];
				int count = dialogMsg[0];
				byte beginMission = dialogMsg[count * 3 + 1 + 0];
				byte endMission = dialogMsg[count * 3 + 1 + 1];
				if (DoomsDay.missionID >= beginMission
						&& DoomsDay.missionID < endMission) {
					// Horizontal overlap of both half-widths; vertical from twice the NPC's
					// half-height above its feet to a fixed 371370 below.
					if (hRectX1 - rectWidth < npc.x_logic + npc.rectifyWidth_logic
							&& hRectX1 + rectWidth > npc.x_logic
									- npc.rectifyWidth_logic
							&& hRectY1 > npc.y_logic - (npc.rectifyHeight_logic << 1)
							&& hRectY1 < npc.y_logic + 371370) {
						rectifyPosByNPC_hero(npc);
						npc.isHitThisFrame = true;
					}
				}
			}
		}
	}

	/**
	 * Uses the sub-step position passed in, which shadows the fields. The box corner is (x -
	 * half-width, y - imgHeight/2 - half-height).
	 */
	private void runInto_position(int x_logic, int y_logic, int z_logic) {
		int z = z_logic >> 16;
		int hRectX1 = x_logic - rectifyWidth_logic;
		int hRectY1 = y_logic - (imgHeight << 15) - rectifyHeight_logic;

		int hRectW = rectifyWidth_logic << 1;
		int hRectH = rectifyHeight_logic << 1;

		if (roleMode == 0) {
			Role monster = null;
			if (isMove_hero) {
				int num = DoomsDay.curFightMonsterNum;
				for (int k = 0; k < num; k++) {
					monster = DoomsDay.monstersObjectArray[k];
					// monster is not out of fight

					if (monster.state_monsters != 4) {
						// Living monsters that are not mid-fade and not yet handled this frame are
						// engaged once.
						if (isMeetRole(hRectX1, hRectY1, hRectW, hRectH,
								monster) && monster.isAlive()
								&& !monster.isHitThisFrame
								&& (monster.disappearTime <= 0 || monster.disappearTime > 1000)) {
							attackMonsters(monster);
							monster.isHitThisFrame = true;
						}
					}
				}
				checkNPC_hero(hRectX1 + rectifyWidth_logic,
						hRectY1 + (rectifyHeight_logic + (imgHeight << 15)));
			}
		} else {
			Role hero = DoomsDay.hero;
			// In fight scenes (and mission 57), attacks start only after the retaliation timer
			// reaches xTime_monsters.
			if (DoomsDay.sceneMode == 1 || DoomsDay.missionID == 57) {
				if (retaliateTime_monsters >= xTime_monsters) {
					if (mAttackMode == 0) {
						// Melee needs the hero in reach and a clear line.
						if (state_monsters != 3
								&& isInAttackScope_monsters(x_logic, y_logic
										- (imgHeight << 15))
								&& isNothingBarrier_monsters(x_logic, y_logic
										- (imgHeight << 15)))
							initAttack_monsters();
					} else if (mAttackMode == 1) {
						if (state_monsters != 3) {
							if (isInAttackScope_monsters(x_logic, y_logic
									- (imgHeight << 15))) {
								state_monsters = 3;
								if (roleImgID == 1)
									initAttack_monster30();
								else {
									// Non-jumping chargers speed up by 2.3 (for example 3 becomes
									// 6) and become attribute 0 so their route chases the hero.
									moveSpeed = moveSpeed * 23 / 10;
									mAttribute = 0;
								}
								initAttack_monsters();
							}
						} else {
							// While charging, touching the hero hurts it once per frame; a jumper
							// hurts only while lower than its own height.
							if (!isHitThisFrame)
								if (isMeetRole(hRectX1, hRectY1, hRectW, hRectH,
										hero))
									if (roleImgID != 1 || z < imgHeight) {
										hero.sufferInjuries(strength);
										attack(hero);
										isHitThisFrame = true;
									}
						}
					} else if (mAttackMode == 2) {
						// Ranged attacks need a ready wave and no fade in progress; the cooldown
						// is cleared so the first shot is immediate.
						if (state_monsters != 3
								&& (disappearTime <= 0 || disappearTime > 1000))
							if (isInAttackScope_monsters(x_logic, y_logic
									- (imgHeight << 15))
									&& findAvailableWave() != -1) {
								initAttack_monsters();
								attackTime_LRMonsters = 0;
							}
					}
				}
			} else {
				// Outside fight scenes, touching an attackable hero records this monster and its
				// scene index on the hero.
				if (isMeetRole(hRectX1, hRectY1, hRectW, hRectH, hero)
						&& !hero.cannotBeAttacked()) {
					hero.sceneIndex = sceneIndex;
					hero.curMonsterID_hero = mapMonstersID;
				}
			}
		}
	}

	/**
	 * Picks a random landing cell in columns 1 to width-2 and rows 2 to height-2, and retries by
	 * recursion until roleSize_cell cells from it are passable.
	 */
	private void getRandFlyEndPos() {
		int x, y;
		int cellW = DoomsDay.mapCellWidth;
		byte[] cellArray = DoomsDay.mapCellDataArray;
		x = DoomsDay.getRandPlusInt() % (cellW - 2);
		y = DoomsDay.getRandPlusInt() % (DoomsDay.mapCellHeight - 2 - 1);
		x++;
		y += 2;
		int cellAddr = y * cellW;
		int c = 0;
		for (int i = x; i < x + roleSize_cell; i++)
			if (getMapPassInfo(cellArray[i + cellAddr]) == 0)
				c++;
		if (c >= roleSize_cell) {
			flyEndX_pixel = x * DoomsDay.MapCellSize + (roleSize_cell
					* DoomsDay.MapCellSize >> 1);
			flyEndY_pixel = cellAddr / cellW * DoomsDay.MapCellSize + 8;
		} else {
			getRandFlyEndPos();
		}
	}

	/**
	 * Chooses a landing spot near the hero's cell. It tries the hero's row at the hero's column,
	 * then at offsets -1 to 1, then the row above, then the row below. It skips spots claimed by
	 * another living jumper and falls back to a random spot.
	 */
	private void initAttack_monster30() {
		attackTime_monster30 = 0;
		flyStartX_pixel = x_pixel;
		flyStartY_pixel = y_pixel;
		Role hero = DoomsDay.hero;
		int cellW = DoomsDay.mapCellWidth;
		int tgx = getX_Cell(hero.x_logic);
		int tgy = getY_Cell(hero.y_logic);
		byte[] cellArray = DoomsDay.mapCellDataArray;
		// Keeps the search rows above the last map row.
		if (tgy >= DoomsDay.mapCellHeight - 1)
			tgy = DoomsDay.mapCellHeight - 1 - 1;
		int cellAddr = tgy * cellW;
		int x = flyEndX_pixel;
		int y = flyEndY_pixel;
		int rx = 0;
		int ry = 0;
		int mw = 0;
		for (int k = 0; k < 4; k++) {
			if (k == 1) {
				ry = -1;
				mw = 1;
			} else if (k == 2)
				rx = -cellW;
			else if (k == 3)
				rx = cellW;
			for (int i = ry; i <= mw; i++) {
				int c = 0;
				int available = 1;
				if (DoomsDay.fightMonstersCount > 1) {
					int num = DoomsDay.curFightMonsterNum;
					for (int j = 0; j < num; j++) {
						Role ry30Monster = DoomsDay.monstersObjectArray[j];
						if (ry30Monster.mapMonstersID != mapMonstersID)
							if (ry30Monster.roleImgID == 1
									&& ry30Monster.isAlive()) {
								int roleCellX = ry30Monster.flyEndX_pixel
										/ DoomsDay.MapCellSize;
								int finalCellX = tgx + i + (roleSize_cell >> 1);
								int roleCellY = ry30Monster.flyEndY_pixel
										/ DoomsDay.MapCellSize;
								int finalCellY = (rx + cellAddr) / cellW;
								if (roleCellX == finalCellX
										&& roleCellY == finalCellY)
									available = 0;
							}
					}
				}

				if (available != 0)
					for (int j = tgx; j < tgx + roleSize_cell; j++) {

						if (getMapPassInfo(cellArray[j + cellAddr + rx + i]) == 0)
							c++;
					}
				if (c >= roleSize_cell) {
					flyEndX_pixel = (tgx + i) * DoomsDay.MapCellSize
							+ roleSize_cell * 8;
					flyEndY_pixel = (cellAddr + rx) / cellW
							* DoomsDay.MapCellSize + 8;

					// Leaves both loops once a spot is found.
					i = mw + 1;
					k = 4;
				}
			}
		}

		// An unchanged end point means nothing was found, since the old landing spot was kept.
		if (x == flyEndX_pixel && y == flyEndY_pixel) {
			getRandFlyEndPos();
		}
		int distX = flyEndX_pixel - x_pixel;
		int distY = flyEndY_pixel - y_pixel;
		flyDistanceX_pixel = distX;
		flyDistanceY_pixel = distY;
		// Flight time is four times the approximate distance plus 1000 ms plus preparation; for
		// example, distance 50 gives 1200 ms + preparation.
		flyTime_monster30 = DoomsDay.approxDistance(distX, distY) * 4;
		flyTime_monster30 += 1000;
		flyTime_monster30 += prepareAttackTime_monsters;
	}

	/**
	 * Overlap test between a rectangle given by corner and size and desRole's box centred at half
	 * its image height; the left and top tests are strict, the others inclusive.
	 */
	public static boolean isMeetRole(int srcRectX1, int srcRectY1, int srcRectW,
			int srcRectH, Role desRole) {
		int rectWidth = desRole.rectifyWidth_logic;
		int into = desRole.x_logic;
		if (srcRectX1 < into + rectWidth && srcRectX1 + srcRectW >= into
				- rectWidth) {
			int rectHeight = desRole.rectifyHeight_logic;
			into = desRole.y_logic - (desRole.imgHeight << 15);
			if (srcRectY1 < into + rectHeight && srcRectY1 + srcRectH >= into
					- rectHeight) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Horizontal reach is symmetric; vertically the hero may also be up to a quarter image height
	 * further below.
	 */
	private boolean isInAttackScope_monsters(int x, int y) {
		if (Math.abs(DoomsDay.hero.x_logic - x) < attackScope_monsters) {
			int t = getHeroPosTop() - y;
			if (t < attackScope_monsters
					&& t > -attackScope_monsters - (imgHeight << 14))
				return true;
		}
		return false;
	}

	/**
	 * Samples 2^h evenly spaced points from one step past (x, y) up to the hero, and fails at the
	 * first blocked cell.
	 */
	private boolean isNothingBarrier_monsters(int x, int y) {
		Role hero = DoomsDay.hero;
		int distX = hero.x_logic - x;
		int distY = hero.y_logic - y;
		int h = DoomsDay.getDistanceLevel(distX, distY);
		distX = distX >> h;
		distY = distY >> h;
		h = 1 << h;
		x += distX;
		y += distY;
		int cellW = DoomsDay.mapCellWidth;
		byte[] cellArray = DoomsDay.mapCellDataArray;
		for (int i = h; i >= 1; i--, x += distX, y += distY) {
			int t = getX_Cell(x) + getY_Cell(y) * cellW;
			if (getMapPassInfo(cellArray[t]) != 0)
				return false;
		}
		return true;
	}

	/**
	 * The hero's reference point at half its image height, where its collision box is centred.
	 */
	public static int getHeroPosTop() {
		Role hero = DoomsDay.hero;
		return hero.y_logic - (hero.imgHeight << 15);
	}

	/**
	 * Point test against this role's box; left and top edges inclusive, right and bottom
	 * exclusive.
	 */
	public boolean isBeHit_monsters(int x, int y) {
		int rectW, rectH;
		rectW = rectifyWidth_logic;
		rectH = rectifyHeight_logic;
		int old_x0, old_y0;
		old_x0 = x_logic - rectW;
		old_y0 = y_logic - (imgHeight << 15) - rectH;
		rectW <<= 1;
		rectH <<= 1;
		if (x >= old_x0 && y >= old_y0 && x < old_x0 + rectW
				&& y < old_y0 + rectH)
			return true;
		return false;
	}

	/**
	 * Launches the next ready wave: protect waves one per call until the last one, otherwise
	 * attack waves from a sprite-specific point toward the hero. The attack is marked done when
	 * all waves are out.
	 */
	private void attack_LRMonsters() {
		int waveMonsterID = findAvailableWave();
		if (waveMonsterID != -1) {
			Role hero = DoomsDay.hero;
			isRight_monsters = true;
			if (hero.x_logic < x_logic)
				isRight_monsters = false;
			if (Wave.waveAttribute[waveMonsterID] == 10 && isProtectWaveMode) {
				Wave.initProtectWave(waveMonsterID);
				if (waveMonsterID == waveInfoArrayID_monsters[protectWaveNum_monsters - 1]) {
					isAttacking_monsters = true;
					isProtectWaveMode = false;
				}
			} else {
				if (roleImgID == 7)
					Wave.setPosition(getImgEdgeLogicX_monster27(),
							getImgEdgeLogicY_monster27(), waveMonsterID);
				else if (roleImgID == 8)
					Wave.setPosition(getImgEdgeLogicX_monster35(),
							getImgEdgeLogicY_monster35(), waveMonsterID);
				else if (roleImgID == 9 || roleImgID == 12 || roleImgID == 10)
					Wave.setPosition(x_logic, y_logic - (imgHeight << 15),
							waveMonsterID);
				// roleImgID 4 fires slots 0 to 3 together, either to the four neighbouring cells
				// or to the diagonals of two columns 34 pixels apart, and counts four shots.
				if (roleImgID == 4) {
					int t = y_logic - (imgHeight << 15);
					for (int k = 0; k < 4; k++)
						Wave.setPosition(x_logic, t, waveInfoArrayID_monsters[k]);
					t = t >> 16;
					if ((DoomsDay.getRandPlusInt() & 1) == 0) {
						Wave.setDesPosition(x_pixel - DoomsDay.MapCellSize, t,
								waveSpeed_monsters, waveInfoArrayID_monsters[0]);
						Wave.setDesPosition(x_pixel + DoomsDay.MapCellSize, t,
								waveSpeed_monsters, waveInfoArrayID_monsters[1]);
						Wave.setDesPosition(x_pixel, t - DoomsDay.MapCellSize,
								waveSpeed_monsters, waveInfoArrayID_monsters[2]);
						Wave.setDesPosition(x_pixel, t + DoomsDay.MapCellSize,
								waveSpeed_monsters, waveInfoArrayID_monsters[3]);
					} else {
						int ttt = x_pixel - DoomsDay.MapCellSize;
						Wave.setDesPosition(ttt, t + DoomsDay.MapCellSize,
								waveSpeed_monsters, waveInfoArrayID_monsters[0]);
						Wave.setDesPosition(ttt, t - DoomsDay.MapCellSize,
								waveSpeed_monsters, waveInfoArrayID_monsters[1]);
						ttt += 34;
						Wave.setDesPosition(ttt, t - DoomsDay.MapCellSize,
								waveSpeed_monsters, waveInfoArrayID_monsters[2]);
						Wave.setDesPosition(ttt, t + DoomsDay.MapCellSize,
								waveSpeed_monsters, waveInfoArrayID_monsters[3]);
					}
					waveCount_monsters += 4;
				} else {
					Wave.setDesPosition(hero.x_pixel, getHeroPosTop() >> 16,
							waveSpeed_monsters, waveMonsterID);
					waveCount_monsters++;
				}
				// All attack waves used: update then waits for the recovery time before ending the
				// attack.
				if (waveCount_monsters == waveNum_monsters)
					isAttacking_monsters = true;
			}
		}
	}

	/**
	 * Returns the first wave in the active slice whose isCanUse flag is set, or -1 once all attack
	 * waves have been fired or none is ready.
	 */
	private int findAvailableWave() {
		if (waveCount_monsters < waveNum_monsters) {
			int begin = 0, end = waveNum_monsters;
			if (isProtectWaveMode)
				end = protectWaveNum_monsters;
			else
				begin = protectWaveNum_monsters;
			for (int i = begin; i < end; i++) {
				int waveMonsterID = waveInfoArrayID_monsters[i];
				if (Wave.isCanUse[waveMonsterID])
					return waveMonsterID;
			}
		}
		return -1;
	}

	private void initAttack_monsters() {
		// Protect mode starts only once the last protect wave's persistence has run out.
		if (mAttackMode == 2)
			if (protectWaveNum_monsters > 0)
				if (Wave.protectWavePersistTime[waveInfoArrayID_monsters[protectWaveNum_monsters - 1]] <= 0)
					isProtectWaveMode = true;
		state_monsters = 3;
		stay_monsters();
	}

	/**
	 * Pinning destination and waypoints to the current spot stops getMoveTime from seeing a
	 * crossing while attacking.
	 */
	private void stay_monsters() {
		initDirection();
		attackActionFrameTime_monsters = 0;
		mDesX_logic = x_logic;
		mDesY_logic = y_logic;
		mNextX_logic = x_logic;
		mNextY_logic = y_logic;
	}

	/**
	 * Handles the moving hero touching a monster: the first contact records an opponent; a
	 * charging or jumping monster hurts the hero; otherwise the hero hits a monster that is not
	 * floating above its height.
	 */
	private void attackMonsters(Role monster) {
		if (curMonsterID_hero == -1) {
			if (!cannotBeAttacked()) {
				sceneIndex = monster.sceneIndex;
				curMonsterID_hero = monster.mapMonstersID;
			}
		} else if (monster.mAttackMode == 1
				&& (monster.state_monsters == 3 || monster.roleImgID == 11
						&& monster.faintTime <= 0)
				&& (monster.roleImgID != 1 || monster.z_pixel < imgHeight
						&& monster.attackTime_monster30 > monster.prepareAttackTime_monsters)) {
			// Calling attack on the hero itself leaves it with a 200 ms knock-back of 2720 per ms
			// opposite its facing, because the self assignments in attack overwrite the target
			// ones.
			sufferInjuries(monster.strength);
			attack(this);
		} else {
			if (monster.z_pixel < imgHeight) {
				attack(monster);
				// Equipment slot 4 at level 2 gives ×1.5 and at level 3 gives ×2; for example, 10
				// becomes 15 or 20. Mission 9 deals no damage.
				int strength = this.strength;
				if (DoomsDay.equipInfo[4] == 2)
					strength += strength >> 1;
				else if (DoomsDay.equipInfo[4] == 3)
					strength <<= 1;
				if (DoomsDay.missionID != 9)
					monster.sufferInjuries(strength);
			}
		}
	}

	/**
	 * The attacker recoils backwards at 2720 per ms for 300 ms, and the target is pushed forward
	 * at 5984 per ms for 200 ms. Both lose their direction flags.
	 */
	public void attack(Role target) {
		reboundSpeedX_logic = 0;
		reboundSpeedY_logic = 0;
		attackReboundTime = 300;
		isAttack_hero = true;
		if (target.roleMode == 0)
			target.isAttack_hero = false;
		initDirection();
		target.reboundSpeedX_logic = 0;
		target.reboundSpeedY_logic = 0;
		target.attackReboundTime = 200;
		target.initDirection();
		if (dir == 0) {
			target.reboundSpeedX_logic = -5984;
			reboundSpeedX_logic = 2720;
		} else if (dir == 3) {
			target.reboundSpeedX_logic = 5984;
			reboundSpeedX_logic = -2720;
		} else if (dir == 1) {
			target.reboundSpeedY_logic = -5984;
			reboundSpeedY_logic = 2720;
		} else {
			target.reboundSpeedY_logic = 5984;
			reboundSpeedY_logic = -2720;
		}
	}

	/**
	 * Puts the hero back outside the NPC on the side it came from, using its facing.
	 */
	private void rectifyPosByNPC_hero(Role npc) {
		if (dir == 0)
			x_logic = npc.x_logic + npc.rectifyWidth_logic
					+ rectifyWidth_logic;
		else if (dir == 3)
			x_logic = npc.x_logic - npc.rectifyWidth_logic
					- rectifyWidth_logic;
		else if (dir == 1)
			y_logic = npc.y_logic + 742740;
		else
			y_logic = npc.y_logic - (npc.rectifyHeight_logic << 1);
	}

	/**
	 * Knock-back of 5440 per ms for 200 ms in the given direction (0 left, 1 up, 3 right, else
	 * down).
	 */
	public void underAttack(int direction) {
		reboundSpeedX_logic = 0;
		reboundSpeedY_logic = 0;
		attackReboundTime = 200;
		isAttack_hero = true;
		if (roleMode == 0)
			isAttack_hero = false;
		initDirection();
		if (direction == 0) {
			reboundSpeedX_logic = -5440;
		} else if (direction == 3) {
			reboundSpeedX_logic = 5440;
		} else if (direction == 1) {
			reboundSpeedY_logic = -5440;
		} else {
			reboundSpeedY_logic = 5440;
		}
	}

	/**
	 * Returns false and changes nothing when dead or immune. Otherwise it applies randomised
	 * damage, sets immunity and HP display timers, and on death frees the role's waves.
	 */
	public boolean sufferInjuries(int damageValue) {
		if (!isAlive() || cannotBeAttacked())
			return false;
		if (damageValue != 0) {
			int shift = 8;
			// Scales by (192..255)/256 when the random value is non-negative, rounding to nearest.
			// For example, 10 with r = 32: 2240 → floor 2048, remainder 192 ≥ 128 → 2304 → 9.
			int rr = (damageValue *= 192 + (DoomsDay.getRandPlusInt() & 63));
			damageValue >>= shift;
			damageValue <<= shift;
			if (rr - damageValue >= (1 << shift - 1))
				damageValue += 1 << shift;
			damageValue >>= shift;
			// Hero: slot 5 equipment cuts a quarter, the final mission makes any hit lethal, and
			// an active shield halves damage while using one charge.
			if (roleMode == 0) {
				if (DoomsDay.equipInfo[5] != 0) {
					damageValue -= damageValue >> 2;
				}
				if (DoomsDay.isAtFinalMission())
					damageValue = allHealth;
				else {
					if (DoomsDay.shieldProtectTime > 0) {
						damageValue >>= 1;
						DoomsDay.shieldProtectPower--;
						if (DoomsDay.shieldProtectPower == 0)
							DoomsDay.shieldProtectTime = 0;
					}
				}
				underAttackInterval = 1500;
			} else {
				// A provoked monster gets its retaliation timer set to 7/8 of the threshold. Most
				// roles have a 6 in 16 chance when idle and conscious; roleImgID 5 and 6 are
				// provoked 3 times in 4 regardless, and flagged.
				if (roleImgID != 5 && roleImgID != 6
						|| (DoomsDay.getRandPlusInt() & 3) == 0) {
					if (state_monsters != 3 && faintTime <= 0)
						if ((DoomsDay.getRandPlusInt() & 0xF) < 6)
							retaliateTime_monsters = xTime_monsters * 14 >> 4;
				} else {
					retaliateTime_monsters = xTime_monsters * 14 >> 4;
					isUnderAttacking_CRMonsters = true;
				}
				underAttackInterval = 750;
			}
			// A non-zero hit always removes at least 1 health.
			if (damageValue == 0) {
				damageValue = 1;
			}
		}
		curHealth -= damageValue;
		this.damageValue = -damageValue;
		hpChangeTime = HP_CHANGE_TIME;

		if (!isAlive()) {
			destroyWave();
			if (roleMode == 0)
				faintTime = 2000;
			attackActionFrameTime_monsters = 0;
			curHealth = 0;
		}
		return true;
	}

	/**
	 * The heal effect timer is 300 ms per point, capped at 6 points, so 10 gives 1800 ms while all
	 * 10 points are added.
	 */
	public void heal_hero(int frameTime) {
		DoomsDay.heroHealFrameTime = frameTime;
		if (frameTime > 6)
			DoomsDay.heroHealFrameTime = 6;
		DoomsDay.heroHealFrameTime *= 300;
		curHealth += frameTime;
		damageValue = frameTime;
		hpChangeTime = 250;
	}

	private void destroyWave() {
		for (int i = 0; i < waveNum_monsters; i++)
			Wave.destroy(waveInfoArrayID_monsters[i]);
	}

	/**
	 * Sweeps from last to current position in 2^h sub-steps, calling runInto_position at each. It
	 * clamps the role against blocked cells in its row, and lets it slide around corners within
	 * half a cell. Monsters then re-plan or detour.
	 */
	private void runInto_range(byte[] cellArray, int cellH, int cellW) {
		int cellCount = cellH * cellW;
		boolean isRectY = false, isRectX = false;
		int rectIndex = -1;
		int tx, ty;
		int tgx = 1000, tgy = 1000;

		int distX = x_logic - lastX_logic;
		int distY = y_logic - lastY_logic;
		int distZ = z_logic - lastZ_logic;
		// Moving up starts the sweep a fixed 371370 higher, so the test row is ahead of the feet.
		int h = DoomsDay.getDistanceLevel(distX, distY);
		int offsetX = distX >> h, offsetY = distY >> h;
		int offsetZ = distZ >> h;
		int cx = lastZ_logic + offsetZ;
		int x = lastX_logic;
		int y = lastY_logic;

		if (offsetY < 0) {
			y -= 371370;
		}
		tx = x + offsetX;
		ty = y + offsetY;
		// walk the movement in small steps and push the role out of blocked cells
		for (int i = 1 << h; i >= 1; i--, x = tx, y = ty, tx += offsetX, ty += offsetY, cx += offsetZ) {
			runInto_position(tx, ty, cx);
			int leftCell = getX_Cell(tx - rectifyWidth_logic);
			int rightCell = getX_Cell(tx + rectifyWidth_logic);
			int c = getY_Cell(ty);
			int cellTop = c * (DoomsDay.MapCellSize << 16);
			int cellBottom = cellTop + (DoomsDay.MapCellSize << 16);
			int rowAddr = c * cellW;
			if (rowAddr < 0 || rowAddr >= cellCount)
				continue;
			for (int j = leftCell; j <= rightCell; j++) {
				if (j < 0 || j >= cellW)
					continue;
				int cellIndex = rowAddr + j;
				if (getMapPassInfo(cellArray[cellIndex]) != 0) {
					int cellLeft = j * (DoomsDay.MapCellSize << 16);
					int cellRight = cellLeft + (DoomsDay.MapCellSize << 16);
					if (x + rectifyWidth_logic <= cellLeft && tx + rectifyWidth_logic > cellLeft
							|| x - rectifyWidth_logic >= cellRight
									&& tx - rectifyWidth_logic < cellRight) {
						// Entering a wall sideways near its top or bottom edge slides the role
						// over or under it when the neighbouring cell is open; otherwise the role
						// stops beside the wall.
						if (rowAddr >= cellW
								&& getMapPassInfo(cellArray[cellIndex - cellW]) == 0
								&& ty < cellTop + (DoomsDay.MapCellSize << 15)
								&& ty >= cellTop) {
							offsetY = 0;
							y_logic = cellTop - 1;
						} else if (rowAddr < cellCount - cellW
								&& getMapPassInfo(cellArray[cellIndex + cellW]) == 0
								&& ty > cellBottom - 371370) {
							offsetY = 0;
							y_logic = cellBottom + 1 + 371370;
						} else {
							if (x + rectifyWidth_logic <= cellLeft)
								x_logic = cellLeft - (rectifyWidth_logic + 1);
							else
								x_logic = cellRight + rectifyWidth_logic + 1;
							if (!isRectY) {
								tgy = c;
								tgx = j;
								rectIndex = cellIndex;
								isRectX = true;
							}
							offsetX = 0;
						}
					}
					// Crossing a cell's top or bottom edge: slide sideways around an open
					// neighbour within half a cell, else stop. Bumping upward into a wall is also
					// a cave entry test.
					if (y <= cellTop && ty > cellTop || y >= cellBottom && ty < cellBottom) {
						if (j > 0
								&& getMapPassInfo(cellArray[cellIndex - 1]) == 0
								&& tx + rectifyWidth_logic < cellLeft
										+ (DoomsDay.MapCellSize << 15)
								&& tx + rectifyWidth_logic >= cellLeft) {
							offsetX = 0;
							x_logic = cellLeft - (rectifyWidth_logic + 1);
						} else if (j < cellW - 1
								&& getMapPassInfo(cellArray[cellIndex + 1]) == 0
								&& tx - rectifyWidth_logic > cellRight
										- (DoomsDay.MapCellSize << 15)
								&& tx - rectifyWidth_logic <= cellRight) {
							offsetX = 0;
							x_logic = cellRight + rectifyWidth_logic + 1;
						} else {
							if (y <= cellTop)
								y_logic = cellTop - 1;
							else {
								y_logic = cellBottom + 371371;
								enterMapCave(j, c);
							}
							if (!isRectX) {
								tgy = c;
								tgx = j;
								rectIndex = cellIndex;
								isRectY = true;
							}
							offsetY = 0;
						}
					}
				} else {
					// Keeps the role's feet at least 371370 below a wall in the row above while it
					// moves sideways.
					if (cellIndex >= cellW
							&& getMapPassInfo(cellArray[cellIndex - cellW]) != 0
							&& offsetX != 0 && ty - cellTop < 371370) {
						if (!isRectX) {
							tgy = c;
							tgx = j;
							rectIndex = cellIndex;
							isRectY = true;
						}
						offsetY = 0;
						y_logic = cellTop + 371371;
					}
				}
			}
		}
		if (roleMode == 1) {
			if (DoomsDay.sceneMode == 1) {
				if (attackReboundTime == 0
						&& (isRectX || isRectY)) {
					// Hits at the map border or during a detour re-plan a route; otherwise a
					// sideways hit searches up and down for a gap, and a vertical hit searches
					// left and right.
					if (isReachDes_monsters || tgx == 0 || tgx == cellW - 1
							|| tgy <= 2 || tgy == cellH - 1)
						runTo_monsters();
					else if (isRectX) {
						int temp = getRectifyY_monsters(rectIndex, tgy, cellArray,
								cellW);
						rectifyPos_monsters(x_logic, temp);
					} else {
						int temp = getRectifyX_monsters(rectIndex, tgx, cellArray);
						rectifyPos_monsters(temp, y_logic);
					}
				}
			} else if (isRectX || isRectY) {
				findDestination_monsters();
			}
		}
	}

	/**
	 * Counts blocked cells downward and upward from the hit cell; running off the map uses 2^30 so
	 * the other side wins. It returns the centre y of the nearer open row, preferring down on
	 * ties.
	 */
	private int getRectifyY_monsters(int index, int tgy, byte[] cellArray,
			int cellW) {
		int temp1 = 0;
		int temp2 = 0;
		int m = index;
		int cellCount = DoomsDay.mapCellHeight * cellW;
		while (getMapPassInfo(cellArray[m]) != 0) {
			m += cellW;
			temp1++;
			if (m >= cellCount) {
				temp1 = 1073741824;
				break;
			}
		}
		m = index;
		while (getMapPassInfo(cellArray[m]) != 0) {
			m -= cellW;
			temp2++;
			if (m < 0) {
				temp2 = 1073741824;
				break;
			}
		}
		if (temp1 <= temp2) {
			tgy += temp1;
		} else {
			tgy -= temp2;
		}
		return tgy * (DoomsDay.MapCellSize << 16) + (DoomsDay.MapCellSize << 16 >> 1);
	}

	/**
	 * Walks right and left until roleSize_cell passable cells (not necessarily adjacent) have been
	 * counted, then aims past the shorter side, offset by the box half-width.
	 */
	private int getRectifyX_monsters(int index, int tgx, byte[] cellArray) {
		int temp1 = 0;
		int temp2 = 0;
		int m = index;
		int c = 0;
		while (c < roleSize_cell) {
			if (getMapPassInfo(cellArray[m]) == 0)
				c++;
			m++;
			temp1++;
		}
		m = index;
		c = 0;
		while (c < roleSize_cell) {
			if (getMapPassInfo(cellArray[m]) == 0)
				c++;
			m--;
			temp2++;
		}

		if (temp1 <= temp2) {
			tgx += temp1;
			tgx *= (DoomsDay.MapCellSize << 16);
			tgx += rectifyWidth_logic;
		} else {
			temp2--;
			tgx -= temp2;
			tgx *= (DoomsDay.MapCellSize << 16);
			tgx -= rectifyWidth_logic;
		}
		return tgx;
	}

	/**
	 * Cave records are 6 bytes: cell x, cell y, target map, a byte this code does not read, next
	 * cave id, and required mission. A met mission with next id below 2 enters the first matching
	 * cave; an unmet one sets the message flag.
	 */
	private void enterMapCave(int curCellX, int curCellY) {
		int mapCaveNum = DoomsDay.mapCaveNum * 6;
		byte[] mapCaveInfo = DoomsDay.mapCaveInfo;
		for (int k = 0; k < mapCaveNum; k += 6) {
			if (curCellX == mapCaveInfo[k + 0]
					&& curCellY == mapCaveInfo[k + 1]) {
				cavePointNextMapCaveID = mapCaveInfo[k + 4];
				byte requiredMission = mapCaveInfo[k + 5];
				if (DoomsDay.missionID >= requiredMission) {
					if (cavePointNextMapCaveID < 2) {
						isEnterCave = true;
						cavePointMapID = mapCaveInfo[k + 2];
						break;
					}
				} else {
					isShowCannotEnterCaveMsg = true;
				}
			}
		}
	}

	/**
	 * Includes height, so any change of z_logic during update also counts as movement.
	 */
	private boolean isMoved() {
		return x_logic != lastX_logic || y_logic != lastY_logic
				|| z_logic != lastZ_logic;
	}

}
