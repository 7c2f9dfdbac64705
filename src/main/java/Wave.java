/**
 * Simulates wave projectiles as a fixed pool of slots kept in parallel static arrays, all indexed
 * by the same wave index. A caller takes a slot with setWaveAttribute, places it with setPosition,
 * then aims it with setDesPosition, which sets its velocity and marks it active (state 1). Each
 * frame, run advances every active slot through update. update moves the wave in small sub-steps
 * and, at each sub-step, checks hits on monsters, shield bounces or hits on the hero. Type 10
 * "protect" waves instead orbit an anchor point until their persist time runs out.
 */
public final class Wave {
	public static int[] waveX_logic, waveY_logic, waveSpeedX_logic, waveSpeedY_logic, waveDuration, waveElapsed;
	private static int[] waveStartX, waveStartY, waveDistance;
	private static boolean[] isWaveBounced;
	public static int[] protectWavePersistTime;
	public static byte[] waveStrength;
	public static short[] waveX_pixel, waveY_pixel;
	public static byte[] waveState;
	public static int waveNum;
	public static byte[] waveAttribute;
	public static boolean[] isCanUse;
	/**
	 * Every array is sized from this value, so any slot index must stay below it.
	 */
	private static final int maxNum = 8 * DoomsDay.MaxMapMonsterNum + 1;
	static {
		waveAttribute = new byte[maxNum];
		waveState = new byte[maxNum];
		waveX_logic = new int[maxNum];
		waveY_logic = new int[maxNum];
		waveSpeedX_logic = new int[maxNum];
		waveSpeedY_logic = new int[maxNum];
		waveX_pixel = new short[maxNum];
		waveY_pixel = new short[maxNum];
		waveDuration = new int[maxNum];
		waveElapsed = new int[maxNum];
		protectWavePersistTime = new int[maxNum];
		waveStartX = new int[maxNum];
		waveStartY = new int[maxNum];
		isWaveBounced = new boolean[maxNum];
		waveDistance = new int[maxNum];
		waveStrength = new byte[maxNum];
		isCanUse = new boolean[maxNum];
	}
	/**
	 * Slots from num up to the end get state 2, and the counter is reset so the next allocation
	 * reuses slot num; slots below num keep their data.
	 */
	public static void initialize(int num) {
		for (int i = num; i < maxNum; i++)
			destroy(i);
		waveNum = num;
	}
	public static void destroy(int waveIndex) {
		waveState[waveIndex] = 2;
	}
	/**
	 * Takes the slot at waveNum and returns its index, leaving it idle (state 0) and usable; a
	 * type 10 wave in scene mode 1 starts already in state 2 with no persist time.
	 */
	public static int setWaveAttribute(int attribute) {
		int waveIndex = waveNum;
		waveAttribute[waveIndex] = (byte) attribute;
		waveState[waveIndex] = 0;
		isCanUse[waveIndex] = true;
		isWaveBounced[waveIndex] = false;
		if (attribute == 10 && DoomsDay.sceneMode == 1) {
			waveState[waveIndex] = 2;
			protectWavePersistTime[waveIndex] = 0;
		}
		waveNum++;
		return waveIndex;
	}
	// logic coordinates are 16.16 fixed point, pixel coordinates their integer part
	public static void setPosition(int x, int y, int waveIndex) {
		waveX_logic[waveIndex] = x;
		waveY_logic[waveIndex] = y;
		waveX_pixel[waveIndex] = (short) (x >> 16);
		waveY_pixel[waveIndex] = (short) (y >> 16);
	}
	/**
	 * waveElapsed of a type 10 slot grows by timeSleep times waveDuration on every call, active or
	 * not, and this drives its orbit angle; with timeSleep 50 and waveDuration 2 it grows 100 per
	 * call.
	 */
	public static void run(int timeSleep) {
		for (int i = 0; i < waveNum; i++) {
			if (waveState[i] == 1) {
				update(timeSleep, i);
				if (waveAttribute[i] == 10) {
					protectWavePersistTime[i] -= timeSleep;
					if (protectWavePersistTime[i] <= 0) {
						waveState[i] = 2;
						isCanUse[i] = true;
					}
				}
			}
			if (waveAttribute[i] == 10)
				waveElapsed[i] += timeSleep * waveDuration[i];
		}
	}
	/**
	 * The persist time is counted down by timeSleep in run, so 12000 lasts 240 calls at timeSleep
	 * 50.
	 */
	public static void initProtectWave(int index) {
		isCanUse[index] = false;
		protectWavePersistTime[index] = 12000;
		waveState[index] = 1;
	}
	private static void update(int timeSleep, int i) {
		int FP_FACTOR = 15;
		int leftTopX, leftTopY;
		int len_x, len_y, mcX, mcY, scale, interp = 0;
		int dx, dy;
		int size_X = 1507328;
		int size_Y = 1507328;
		byte waveAttribute_ = waveAttribute[i];
		int x_logic = waveX_logic[i];
		int y_logic = waveY_logic[i];
		if (waveAttribute_ == 10) {
			// protect wave: current and previous points on its orbit around the anchor
			dx = waveElapsed[i] >> 5;
			dy = (waveElapsed[i] - timeSleep) >> 5;
			leftTopX = waveX_logic[i] + (68 * DoomsDay.cos(dx));
			leftTopY = waveY_logic[i] + (68 * DoomsDay.sin(dx));
			x_logic = waveX_logic[i] + (68 * DoomsDay.cos(dy));
			y_logic = waveY_logic[i] + (68 * DoomsDay.sin(dy));
		} else {
			// Types other than 1, 2 and 3 follow a timed path from waveStart. interp mirrors past
			// half the duration, so progress rises and then falls. Example: duration 1000 gives
			// scale 500 and len_y 300. Elapsed 100 gives (100<<15)/500 = 6553, about 0.2 in 1.15
			// fixed point. Beyond len_y, the last 200 units use a squared term instead of a linear
			// one.
			if (!(waveAttribute_ == 1 || waveAttribute_ == 3 || waveAttribute_ == 2)) {
				interp = waveElapsed[i];
				scale = (waveDuration[i] >> 1);
				if (interp > scale) {
					interp = scale - (interp - scale);
				}
				len_y = scale - 200;
				if (interp < len_y) {
					interp = (interp << FP_FACTOR) / (len_y + 200);
				} else {
					interp -= len_y;
					scale = (len_y << FP_FACTOR) / (len_y + 200);
					len_x = ((interp << FP_FACTOR) / 200) * ((200 << FP_FACTOR) / (len_y + 200)) >> FP_FACTOR;
					interp = scale + (len_x * len_x >> FP_FACTOR);
				}
				interp = (interp * waveDistance[i]) >> FP_FACTOR;
				if (waveElapsed[i] >= waveDuration[i]) {
					waveState[i] = 0;
					isCanUse[i] = true;
				}
				leftTopX = waveStartX[i] + (waveSpeedX_logic[i] * interp);
				leftTopY = waveStartY[i] + (waveSpeedY_logic[i] * interp);
				size_X = size_Y = 655360;
				waveElapsed[i] += timeSleep;
			} else {
				// The boundary test reads the stored position from before this frame's move.
				leftTopX = waveX_logic[i] + (waveSpeedX_logic[i] * timeSleep);
				leftTopY = waveY_logic[i] + (waveSpeedY_logic[i] * timeSleep);
				if (isOutOfBoundary(i)) {
					waveState[i] = 0;
					isCanUse[i] = true;
				}
				if (waveAttribute_ == 3) {
					size_X = 1507328;
					size_Y = 1507328;
				} else if (waveAttribute_ == 2) {
					size_X = 131072;
					size_Y = 131072;
				}
			}
		}
		// From here on, leftTop holds the target point and x_logic/y_logic the starting point of
		// this frame's movement.
		dx = leftTopX - x_logic;
		dy = leftTopY - y_logic;
		// split the movement into 2^len_y sub-steps for collision checks
		len_y = DoomsDay.getDistanceLevel(dx, dy);
		dx = dx >> len_y;
		dy = dy >> len_y;
		// Each box is halved, rounding up, and the origin moves to the box's top-left. A 23-pixel
		// box (1507328) becomes 11.5 pixels wide, with its left edge 5.75 pixels left of the
		// centre.
		size_X -= size_X >> 1;
		size_Y -= size_Y >> 1;
		x_logic -= size_X >> 1;
		y_logic -= size_Y >> 1;
		boolean flag_GlovesFlash = true;
		Role role = DoomsDay.hero;
		// Because this flag is cleared on the first hit below, the hero can be hurt at most once
		// per update call.
		if (role.cannotBeAttacked())
			flag_GlovesFlash = false;
		// Hit direction passed to underAttack: 1 or 2 when vertical motion dominates (dy negative
		// or not), 0 or 3 when horizontal motion dominates (dx negative or not).
		mcX = 3;
		if (Math.abs(dx) <= Math.abs(dy)) {
			if (dy < 0)
				mcX = 1;
			else
				mcX = 2;
		} else {
			if (dx < 0)
				mcX = 0;
		}
		// Runs 2^len_y sub-steps; for example, len_y 2 gives four checks at scale 4, 3, 2 and 1.
		scale = 1 << len_y;
		while (scale >= 1) {
			if (waveAttribute_ == 2) {
				int moster = DoomsDay.curFightMonsterNum;
				for (int m = 0; m < moster; m++) {
					Role item = DoomsDay.monstersObjectArray[m];
					if (!(item.state_monsters == 4) && (item.z_pixel < role.imgHeight && (item.disappearTime <= 0 || item.disappearTime > 1000)) && item.isBeHit_monsters(x_logic, y_logic)) {
						waveState[i] = 0;
						isCanUse[i] = true;
						if ((item.mAppendAttribute & 1) == 0 && !(item.roleImgID == 3 && item.state_monsters == 3)) {
							item.sufferInjuries(waveStrength[i]);
							item.underAttack(mcX);
						} else {
							item.sufferInjuries(0);
						}
						// Returning skips setPosition, so a wave that hits a monster keeps its last
						// stored position.
						return;
					}
				}
			} else if (DoomsDay.shieldProtectTime > 0 && !(waveAttribute_ == 10) && !(waveAttribute_ == 0)) {
				if (waveAttribute_ == 1 || waveAttribute_ == 3) {
					if (!isWaveBounced[i] && x_logic < role.x_logic + 851968 && x_logic + size_X >= role.x_logic - 851968) {
						int mHeroY = Role.getHeroPosTop();
						if (y_logic < mHeroY + 1114112 && y_logic + size_Y >= mHeroY - 1114112) {
							isWaveBounced[i] = true;
							int centerX = x_logic + (size_X >> 1);
							mcY = y_logic + (size_Y >> 1);
							// Only a component heading toward the hero's centre is reversed, so a
							// wave already moving away keeps that direction.
							if ((centerX < role.x_logic && dx > 0) || (centerX >= role.x_logic && dx < 0)) {
								waveSpeedX_logic[i] = -waveSpeedX_logic[i];
								dx = -dx;
							}
							if ((mcY < mHeroY && dy > 0) || (mcY >= mHeroY && dy < 0)) {
								waveSpeedY_logic[i] = -waveSpeedY_logic[i];
								dy = -dy;
							}
							DoomsDay.shieldProtectPower--;
							if (DoomsDay.shieldProtectPower == 0)
								DoomsDay.shieldProtectTime = 0;
						}
					}
				}
			} else if (flag_GlovesFlash && Role.isMeetRole(x_logic, y_logic, size_X, size_Y, role)) {
				flag_GlovesFlash = false;
				if (role.sufferInjuries(waveStrength[i]))
					role.underAttack(mcX);
			}
			x_logic += dx;
			y_logic += dy;
			scale--;
		}
		// Stores the centre again, undoing the top-left shift.
		setPosition(x_logic + (size_X >> 1), y_logic + (size_Y >> 1), i);
	}
	private static boolean isOutOfBoundary(int i) {
		// A margin of 34 pixels; each map cell counts as 17 pixels (1114112).
		int tmp = 2228224;
		int x_logic = waveX_logic[i];
		int y_logic = waveY_logic[i];
		if (x_logic < -tmp || y_logic < -tmp || x_logic > DoomsDay.mapCellWidth * 1114112 + tmp || y_logic > DoomsDay.mapCellHeight * 1114112 + tmp)
			return true;
		else
			return false;
	}
	/**
	 * Reads waveX_pixel and waveY_pixel, so setPosition must run first. When direction is zero,
	 * speeds are left undivided and the duration equals speed.
	 */
	public static void setDesPosition(int destinationPixelX, int destinationPixelY, int speed, int index) {
		int numerator = 0, denominator = 0, distance = 0, direction = 0;
		numerator = destinationPixelX - waveX_pixel[index];
		denominator = destinationPixelY - waveY_pixel[index];
		direction = DoomsDay.approxDistance(numerator, denominator);
		// Velocity is speed<<7 times the pixel delta, divided by the approximate distance. For a
		// delta of 30 and a distance result of 50, speed 2 gives 256*30/50 = 153 per time unit.
		if (waveAttribute[index] != 0) {
			int DELTA_FP = 7;
			numerator = (speed << DELTA_FP) * numerator;
			denominator = (speed << DELTA_FP) * denominator;
		} else {
			// Type 0 stores a per-distance step in 16.16 and its start point. The extra 400 gives
			// the 200-unit tail that update uses on each half of the trip.
			distance = numerator;
			numerator = distance << 16;
			distance = denominator;
			denominator = distance << 16;
			waveStartX[index] = waveX_logic[index];
			waveStartY[index] = waveY_logic[index];
			waveDuration[index] = speed;
			if (direction != 0) {
				waveDuration[index] *= direction;
				waveDuration[index] += 400;
			}
			waveDistance[index] = direction;
		}
		if (direction != 0) {
			numerator /= direction;
			denominator /= direction;
		}
		isWaveBounced[index] = false;
		waveElapsed[index] = 0;
		waveSpeedX_logic[index] = numerator;
		waveSpeedY_logic[index] = denominator;
		waveState[index] = 1;
		isCanUse[index] = false;
	}
}
