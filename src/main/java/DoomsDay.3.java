import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DoomsDay extends GameMIDlet implements GUIInterface {
	public static SoundControl FW_A_a = null;
	private int aw = 0;
	private int showLogo = 0;
	private int showLogoTime = 0;
	private boolean isKeyPressed_sysConfig = false;
	private Image logoImg = null;
	private static int gScreenWidth = 0;
	private static int gScreenHeight = 0;
	private int aj = 0;
	private int[] FW_int_array_r = null;
	private int manaRenewTime = 0;
	public static int shieldProtectTime = 0;
	private boolean FW_boolean_i = false;
	private static int soundID = 0;
	private boolean FW_boolean_p = false;
	public static int FW_int_r = 0;
	private int aR = 0;
	private int J = 0;
	private int S = 0;
	public static int gettingTreasureTime = 0;
	public static int sceneMode = 0;
	private int exitOrCave = 0;
	private int curNPCCount = 0;
	private int missionDlgStrID = 0;
	private int dlgStrID = 0;
	private byte[] FW_byte_array_g = null;
	public static Role[] monstersObjectArray = null;
	public static int curFightMonsterNum = 0;
	public static int fightMonstersCount = 0;
	private static Role[] objectBufArray = null;
	private static int gObjectCount = 0;
	public static int waterWizardFrameTime = 0;
	public static int fireWizardFrameTime = 0;
	private int curGoodsIndex = 0;
	public static final int elixirIndex;
	public static int[] equipInfo = null;
	private Image gCoverImg = null;
	private int sysState = 0;
	private byte[] missionPromptDlgInfo = null;
	private static boolean FW_boolean_a = false;
	public static byte[][] NPCDialogMsg = null;
	public static int curMapIndex = 0;
	private static int bossSceneCount = 0;
	// per day: mission ID that ends the day, start map, start cell x, start cell y
	private static final byte[] dayInfoArray = { 12, 0, 13, 7, 24, 0, 13, 7, 32, 0, 13, 7, 42, 0, 13, 7, 51, 0, 13, 7,
			58, 0, 13, 7, 64, 0, 11, 7, 127, 127, 127, 127 };
	private static int day = 0;
	private int dayState = 0;
	private boolean isNewDay = false;
	public static int heroHealFrameTime = 0;
	public static byte[] mapCellDataArray = null;
	public static Role FW_I_a = null;
	public static Role[] NPCObjectArray = null;
	public int gold = 0;
	public int mana = 0;
	private int sysTimeslice = 0;
	public static int victoryPoseTime = 0;
	private static final int MaxRoleNum;
	public static int missionID = 0;
	public static byte[] curMapEventID = null;
	public static int curMapNPCNum = 0;
	public static byte[] treasureInfoArray = null;
	public static byte[] treasureValidArray = null;
	private String[] gameMsgStr = null;
	private static byte[] missionGoodsImgFrame = null;
	private static byte[] missionGoodsNum = null;
	private boolean isHeroChangeMap = false;
	private int showBrokenTime = 0;
	public static int MapCellSize = 16;
	public static int logoTime = 0;
	public Image logo0Img = null;
	public Image logo1Img = null;
	public Image logo2Img = null;
	public Image logo3Img = null;
	boolean isKeyPressed_splogo = false;

	private void drawManaCumulate(Graphics g) {
		// The bar's fill is clamped to the range from the mana floor up to 8000. For example, with
		// mana 5 the floor is 4000, which gives a fill of 4000*22/8000 = 11 pixels out of 22.
		int x = (gScreenWidth >> 5) + 25;
		int y = gScreenHeight >> 5;
		int width = gScreenHeight / 42;
		int dyMana = this.manaRenewTime;
		if (dyMana > 8000) {
			dyMana = 8000;
		} else {
			int minMana = 8000 * mana / 10;
			if (dyMana < minMana) {
				dyMana = minMana;
			}
		}
		g.setClip(0, 0, gScreenWidth, gScreenHeight);
		g.setColor(0);
		g.drawRect(x, y, width + 3, 25);
		g.setColor(16777215);
		g.drawRect(x + 1, y + 1, width + 2 - 1, 23);
		g.setColor(FW_getColor_c(-12993537, -14090241));
		int barX = x + 2;
		// A full 8000 fills all 22 inner pixels. The fill grows upward from y+24, and the grey
		// fill above it covers the rest from y+2.
		int fillHeight = dyMana * 22 / 8000;
		int fillY = y + 26 - 2 - fillHeight;
		g.fillRect(barX, fillY, width, fillHeight);
		g.setColor(-7904196);
		g.fillRect(barX, y + 2, width, fillY - (y + 2));
	}

	private void playSound(int whichSoundID) {
		// The sound restarts only when the ID changes. dayPassProcess sets soundID to 66 directly,
		// so a later playSound(66) will not restart that sound.
		if (soundID != whichSoundID) {
			FW_A_a.stopSound();
			FW_A_a.playSound(whichSoundID, -1);
			soundID = whichSoundID;
		}
	}

	private void i(int dt) {
		int i;
		if (this.J == 0)
			this.aR -= dt;
		else {
			this.aR += dt;
		}
		// Each day uses 4 bytes of dayInfoArray. Day 7 reads the 127 sentinel row, so after the
		// last day this check fires only if missionID reaches 127. Any day past 7 would index
		// outside the array.
		if (missionID >= dayInfoArray[(day * 4 + 0)])
			dayPassProcess();
		heroHealFrameTime -= dt;
		// A value of 0 means the timer has not started. The timer runs from 1 to 1500. When it
		// reaches 1500 the object buffer is rebuilt, because createObjectBuf keeps the roleImgID
		// 12 NPC only while the timer is below 1500.
		if ((fireWizardFrameTime >= 1) && (fireWizardFrameTime < 1500)) {
			fireWizardFrameTime += dt;
			if (fireWizardFrameTime >= 1500) {
				createObjectBuf();
			}
		}

		if (curMapIndex == 31)
			waterWizardFrameTime += dt;
		FW_int_r -= dt;
		this.showBrokenTime -= dt;
		this.aw -= this.sysTimeslice;
		if (victoryPoseTime > 0) {
			victoryPoseTime -= dt;
			if (victoryPoseTime <= 0) {
				processVictory();
				// Setting this to -1 makes processVictory run once. It also stops the
				// victoryPoseTime == 0 test below from starting the pose again.
				victoryPoseTime = -1;
			}
		}

		if (gettingTreasureTime > 0) {
			gettingTreasureTime -= dt;

			if (gettingTreasureTime <= 0) {
				// Treasure records are 6 bytes long: byte 2 is the goods type, byte 3 marks an
				// event, and byte 4 picks the commitEvents argument. treasureValidArray has 6
				// slots per map, so the treasure ID must be below 6. The value 127 means there is
				// no treasure.
				if (treasureInfoArray[(FW_I_a.curTreasureID_hero * 6 + 3)] == 1) {
					if (treasureInfoArray[(FW_I_a.curTreasureID_hero * 6 + 4)] == 1)
						commitEvents(false);
					else
						commitEvents(true);
				}

				enterState(4);
				treasureValidArray[(curMapIndex * 6 + FW_I_a.curTreasureID_hero)] = 127;
				FW_I_a.curTreasureID_hero = 127;
			}
		}
		shieldProtectTime -= dt;

		// All flags are cleared before any role runs, so a flag that one role's run sets this
		// frame is not reset by a later loop.
		for (i = 0; i < curFightMonsterNum; ++i)
			monstersObjectArray[i].i_boolean_k = false;
		for (i = 0; i < curMapNPCNum; ++i)
			NPCObjectArray[i].i_boolean_k = false;
		FW_I_a.run(dt, mapCellDataArray);

		for (i = 0; i < curFightMonsterNum; ++i) {
			monstersObjectArray[i].run(dt, mapCellDataArray);
		}
		for (i = 0; i < curMapNPCNum; ++i) {
			NPCObjectArray[i].run(dt, mapCellDataArray);
		}

		if ((sceneMode == 1) || (missionID == 57)) {
			l.run(dt);
			int waveID;
			if (missionID == 40) {
				waveID = monstersObjectArray[0].waveInfoArrayID_monsters[monstersObjectArray[0].protectWaveNum_monsters];

				if (l.waveY_pixel[waveID] >= 85) {
					commitEvents(true);
					l.waveState[waveID] = 2;
				}

			}

			for (i = 0; i < this.aj; ++i) {
				this.FW_int_array_r[i] -= dt;
			}
		}

		this.manaRenewTime += dt;
		// When no monsters are left fighting, the mana timer snaps to the floor that
		// drawManaCumulate shows.
		if (fightMonstersCount == 0)
			this.manaRenewTime = (8000 * mana / 10);

		sortGameObject();

		if (FW_I_a.isEnterCave) {
			curMapIndex = FW_I_a.cavePointMapID;
			this.exitOrCave = 1;
			this.isHeroChangeMap = true;
			enterState(2);
			FW_I_a.isEnterCave = false;
		} else if (FW_I_a.isShowCanntEnterCaveMsg) {
			this.dlgStrID = 41;
			this.gameMsgStr = null;
			enterState(4);
			FW_I_a.isShowCanntEnterCaveMsg = false;
		} else if (FW_I_a.mapScriptStrID_hero != -1) {
			this.dlgStrID = FW_I_a.mapScriptStrID_hero;
			if (curMapIndex == 1)
				missionDlgStrID = this.dlgStrID;
			this.gameMsgStr = null;
			enterState(4);
			FW_I_a.mapScriptStrID_hero = -1;

		} else if ((FW_I_a.curTreasureID_hero == 127)
				|| (gettingTreasureTime > 0)) {
			if (FW_I_a.curMonsterID_hero != -1) {
				if (sceneMode == 0)
					this.sysState = 8;
				else if (!FW_I_a.isAlive()) {
					if (!this.FW_boolean_p) {
						// An elixir revives the hero at half of allHealth and uses one elixir.
						// With no elixir, the slain or return path runs once faintTime runs out.
						if (equipInfo[elixirIndex] != 0) {
							FW_I_a.heal_hero(FW_I_a.allHealth >> 1);
							--equipInfo[elixirIndex];
							FW_I_a.faintTime = 0;
						} else {
							if (FW_I_a.faintTime == 2000) {
								super.soundInterface.playSound(72, 1);
							}

							if (FW_I_a.faintTime <= 0) {
								if (missionID != 10) {
									heroBeSlain();
								} else
									returnFromFightScene();
							}
						}
					}
				} else if ((fightMonstersCount == 0) && (victoryPoseTime == 0)) {
					victoryPoseTime = 2000;
					h(2000);
					super.soundInterface.playSound(62, 1);

					this.FW_boolean_i = false;
				}

			} else {
				if (FW_boolean_a) {
					if (this.aw <= 0) {
						promptMissionDlg();
					}
				}

				if (missionID == 55) {
					commitEvents(true);
					FW_byte_array_g[a(0, 29, day)] = 0;
					bossSceneCount += 1;
					FW_I_a.cavePointNextMapCaveID = 0;
					FW_I_a.isEnterCave = true;
					FW_I_a.cavePointMapID = 29;

				} else if (missionID == 57) {
					FW_I_a.underAttackInterval = 0;
					if (FW_int_r <= 0) {
						h(16777215);
					}
					if ((!FW_I_a.isAlive()) && (FW_I_a.faintTime <= 0)) {
						FW_int_r = 0;
						commitEvents(true);
						returnFromFightScene();
					}

				}

				// look for an NPC close enough to the hero to talk to
				boolean npcFound = false;
				// The talk range is 1.5 cells in 16.16 fixed point. With MapCellSize 16 that is
				// 1572864, which is 24 pixels, on each axis.
				if (dayState == 0) {
					for (i = 0; i < curMapNPCNum; ++i)
						if ((Math.abs(FW_I_a.x_logic
								- NPCObjectArray[i].x_logic) > (MapCellSize << 16)
								+ (MapCellSize << 15))
								|| (Math.abs(FW_I_a.y_logic
								- NPCObjectArray[i].y_logic) > (MapCellSize << 16)
								+ (MapCellSize << 15)))
							continue;
						else {
							// Byte 0 counts 3-byte entries. The first two bytes after those
							// entries give the mission range in which the NPC talks: begin is
							// inclusive and end is exclusive.
							int num = NPCDialogMsg[i][0];
							byte missionIDBegin = NPCDialogMsg[i][(1 + num * 3 + 0)];
							byte missionIDEnd = NPCDialogMsg[i][(1 + num * 3 + 1)];
							// roleImgID 10 talks only after waterWizardFrameTime reaches 3000, and
							// that timer only advances on map 31. roleImgIDs 13 and 14 never talk
							// here.
							if ((missionID < missionIDBegin)
									|| (missionID >= missionIDEnd)
									|| (((NPCObjectArray[i].roleImgID == 10) && (waterWizardFrameTime < 3000))
									|| (NPCObjectArray[i].roleImgID == 13)
									|| (NPCObjectArray[i].roleImgID == 14)))
								continue;
							this.curNPCCount = i;
							npcFound = true;
							break;
						}

				}

				if (!npcFound) {
					this.curNPCCount = -1;
				}
			}

			heroOutOfMap();

		} else {
			byte goodsType = treasureInfoArray[(FW_I_a.curTreasureID_hero * 6 + 2)];
			this.gameMsgStr = null;
			int equipID = 127;
			int money = 0;
			switch (goodsType) {
				case 0:
					this.dlgStrID = 50;
					equipInfo[0] = 1;
					// If the selected goods slot is empty, the new item becomes the selection.
					if (equipInfo[this.curGoodsIndex] == 0) {
						this.curGoodsIndex = 0;
					}
					break;
				case 1:
					this.dlgStrID = 81;
					equipInfo[1] = 1;
					break;
				case 2:
					this.dlgStrID = 118;
					equipInfo[2] = 1;
					break;
				case 3:
					this.dlgStrID = 51;
					equipInfo[elixirIndex]++;
					if (equipInfo[this.curGoodsIndex] == 0) {
						this.curGoodsIndex = elixirIndex;
					}
					break;
				case 4:
					this.dlgStrID = 119;
					equipInfo[5] = 1;
					break;
				case 5:
					money = 10;
					break;
				case 6:
					this.dlgStrID = 74;
					equipID = 1;
					break;
				case 7:
					this.dlgStrID = 88;
					equipID = 2;
					break;
				case 8:
					this.dlgStrID = 120;
					equipID = 3;
					break;
				case 9:
					this.dlgStrID = 97;
					equipID = 4;
					break;
				case 10:
					this.dlgStrID = 84;
					equipID = 5;
					break;
				case 11:
					this.dlgStrID = 44;
					equipID = 6;
					break;
				case 12:
					this.dlgStrID = 0;
					equipID = 7;
					break;
				case 13:
				case 16:
					money = 10;
					break;
				case 14:
					money = 30;
					break;
				case 15:
					money = 100;
					break;
				case 20:
					this.dlgStrID = 121;
					equipID = 8;
					break;
				default:
					break;
			}

			if (equipID != 127) {
				// There are 4 slots, and 127 marks an empty one. A repeated item adds to its own
				// count. If all four slots hold other items, nothing is stored.
				for (int slot = 0; slot < 4; ++slot) {
					if (missionGoodsImgFrame[slot] == 127) {
						missionGoodsImgFrame[slot] = (byte) equipID;
						missionGoodsNum[slot] = 1;
						break;
					}
					if (missionGoodsImgFrame[slot] != equipID)
						continue;
					++missionGoodsNum[slot];
					break;
				}
			}

			// A money pickup replaces any message set above with string 40 and the amount.
			if (money > 0) {
				String[] moneyStr = new String[1];
				moneyStr[0] = ("" + money);
				this.dlgStrID = 40;
				this.gameMsgStr = moneyStr;
				this.gold += money;
			}

			gettingTreasureTime = 1000;
			h(1000);
		}

	}

	private void dayPassProcess() {
		switch (this.dayState) {
			// Case 0 falls through into case 1 on purpose. States 2 and 5 are not changed here.
			case 0:
				super.soundInterface.stopSound();
				this.FW_boolean_i = false;
				FW_A_a.playSound(66, 1);
				soundID = 66;
			case 1:
				this.J = 1;
				this.aR = 0;
				this.dayState = 2;
				this.sysState = 2;

				break;
			case 3:
				this.dlgStrID = 67;
				if (day == 1)
					this.dlgStrID = 78;
				if (day == 2)
					this.dlgStrID = 86;
				if (day == 3)
					this.dlgStrID = 95;
				if (day == 4)
					this.dlgStrID = 102;
				if (day == 5)
					this.dlgStrID = 123;
				this.gameMsgStr = null;
				enterState(4);
				this.aR = 0;
				this.J = 0;
				this.dayState = 4;
				break;
			case 4:
				FW_I_a.curHealth = FW_I_a.allHealth;
				curMapIndex = dayInfoArray[(day * 4 + 1)];
				this.isHeroChangeMap = false;
				enterState(2);
				// The hero is placed at the horizontal center and bottom edge of the start cell.
				// For day 0, cell (13, 7) gives pixel (216, 128).
				FW_I_a.setPos_pixel(dayInfoArray[(day * 4 + 2)]
						* MapCellSize + 8, dayInfoArray[(day * 4 + 3)]
						* MapCellSize + MapCellSize);

				this.dayState = 5;
				// J is 0 from state 3, so aR counts down from 2048 in i().
				this.aR = 2048;
				break;
			case 6:
				day += 1;
				if (day > 6)
					this.dlgStrID = 124;
				else
					this.dlgStrID = 68;
				this.gameMsgStr = null;
				this.isNewDay = true;
				enterState(4);
				DrawTools.g = 1;
				this.dayState = 0;
		}
	}

	private void promptMissionDlg() {
		FW_boolean_a = false;
		int count = missionPromptDlgInfo.length / 3;

		for (int index = 0; index < count; ++index) {
			boolean matchMapEvent = true;
			if (missionPromptDlgInfo[(index * 3 + 2)] == 1)
				matchMapEvent = false;
			// Each entry is 3 bytes: ID, string ID, flag. With flag 1 the ID is matched against
			// missionID; otherwise it is matched against the current map's event ID. Only the
			// first match is used.
			if (((matchMapEvent) || (missionPromptDlgInfo[(index * 3 + 0)] != missionID))
					&& ((!matchMapEvent) || (missionPromptDlgInfo[(index * 3 + 0)] != curMapEventID[curMapIndex])))
				continue;
			if (matchMapEvent)
				commitEvents(true);
			else
				commitEvents(false);
			// The 0xFF mask reads string IDs up to 255 from the signed byte.
			this.dlgStrID = (missionPromptDlgInfo[(index * 3 + 1)] & 0xFF);
			this.missionDlgStrID = this.dlgStrID;
			this.gameMsgStr = null;
			enterState(4);
			break;
		}
	}

	private static void createObjectBuf() {
		int i;
		// The hero is always slot 0, followed by the active NPCs and then all fight monsters.
		// MaxRoleNum must hold 1 + curMapNPCNum + curFightMonsterNum.
		for (i = 0; i < MaxRoleNum; ++i) {
			objectBufArray[i] = null;
		}

		System.gc();
		Thread.yield();
		objectBufArray[0] = FW_I_a;
		gObjectCount = 1;

		for (i = 0; i < curMapNPCNum; ++i) {
			int num = NPCDialogMsg[i][0];
			int missionIDBegin = NPCDialogMsg[i][(1 + num * 3 + 0)];
			int missionIDEnd = NPCDialogMsg[i][(1 + num * 3 + 1)];
			if ((missionID >= missionIDBegin)
					&& ((missionID < missionIDEnd) || ((NPCObjectArray[i].roleImgID == 12) && (fireWizardFrameTime < 1500)))) {
				objectBufArray[gObjectCount] = NPCObjectArray[i];
				++gObjectCount;
			}
		}

		for (i = 0; i < curFightMonsterNum; ++i) {
			objectBufArray[gObjectCount] = monstersObjectArray[i];
			++gObjectCount;
		}

	}

	protected void loadLogoRes() {
		logoImg = ResLoader.getImage(2, "r");
	}

	public void loadSpLogo() {
		try {
			if (logo0Img == null) {
				logo0Img = Image.createImage("/logo0.png");
			}
			if (logo1Img == null) {
				logo1Img = Image.createImage("/logo1.png");
			}
			if (logo2Img == null) {
				logo2Img = Image.createImage("/logo2.png");
			}
			if (logo3Img == null) {
				logo3Img = Image.createImage("/bbox50.png");
			}
		} catch (Exception e) {
			System.out.println("error loadSpLogo" + logo0Img);
		}
	}

	public void freeSpLogo() {
		logo0Img = null;
		logo1Img = null;
		logo2Img = null;
		logo3Img = null;
	}

	protected void S() {
	}

	protected boolean engine_logo(int dt, int currentTime) {
		boolean keepRunning = true;
		if (showLogo == -1) {
			showLogoTime = (currentTime + 3000);
			showLogo = 0;
		}

		if ((showLogo == 0) && (isKeyPressed_sysConfig)) {
			showLogo = -1;
			keepRunning = false;
			isKeyPressed_sysConfig = false;
			if (DataStore.b(9) == 0) {
				super.soundInterface.playSound(49, 1);
			}

			this.gCoverImg = null;
			System.gc();
		}

		return keepRunning;
	}

	protected void drawLogo(Graphics g) {
		if (showLogo == 0) {
			g.setClip(0, 0, sWidth, sHeight);
			g.setColor(16777215);
			g.fillRect(0, 0, sWidth, sHeight);
			if (this.logoImg == null)
				this.logoImg = ResLoader.getImage(2, "r");

			if ((this.gCoverImg == null) || (this.logoImg == null))
				return;
			// Because shift binds looser than minus, this is (sHeight - h - 68) * 2 / 5. With
			// sHeight 320 and h 40 the cover lands at 84 and the logo 68 pixels lower, at 152.
			g.drawImage(this.gCoverImg,
					((sWidth - this.logoImg.getWidth()) / 2) + 16, (sHeight
							- (this.logoImg.getHeight() + 68) << 1) / 5,
					Graphics.TOP | Graphics.LEFT);

			g.drawImage(this.logoImg, sWidth - this.logoImg.getWidth() >> 1,
					((sHeight - (this.logoImg.getHeight() + 68) << 1) / 5) + 68,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	protected void drawLogo1(Graphics g) {
		try {
			g.setColor(16777215);
			g.setClip(0, 0, sWidth, sHeight);
			g.fillRect(0, 0, sWidth, sHeight);

			if (logoTime < 20) {
				int imgx = 0;
				if ((logo0Img != null) && (logo1Img != null)) {
					g.drawImage(logo0Img, sWidth / 2,
							(sHeight - logo0Img.getHeight() - 2 * logo1Img.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
				}
				// reveal logo1 step by step by widening the clip
				if (logoTime < 10) {
					// With logoTime below 10, the clip widens 14 pixels every two ticks, up to 56.
					// From 10 on it adds 7 more, so 10 gives 77.
					imgx = logoTime / 2 * 14;
				} else {
					imgx = (logoTime / 2) * 14 + 7;
				}
				if ((logo1Img != null) && (logo0Img != null)) {
					g.setClip((sWidth - logo1Img.getWidth()) / 2, (sHeight + logo0Img.getHeight()) / 2, imgx, logo1Img.getHeight());
					g.drawImage(logo1Img, (sWidth - logo1Img.getWidth()) / 2, (sHeight + logo0Img.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
				}

			} else {
				if (null != logo2Img) {
					g.drawImage(logo2Img, sWidth / 2, (sHeight - logo2Img.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);

					g.setClip(0, 0, logo3Img.getWidth(), logo3Img.getHeight());
					g.setColor(16777215);
					g.fillRect(0, 0, logo3Img.getWidth(), logo3Img.getHeight());
					g.drawImage(logo3Img, 20, 0, Graphics.HCENTER | Graphics.TOP);

				}
			}
		} catch (Exception e) {
			System.out.println("draw Logo1");
		}
	}

	protected boolean engine_Splogo(int dt, int currentTime) {
		boolean keepRunning = true;
		// -1 means restart. Here the screen ends after 1000 ms or on a key press, and setting
		// logoTime to 40 skips both phases of drawLogo1.
		if (showLogo == -1) {
			showLogoTime = (currentTime + 1000);
			showLogo = 0;
		}

		if ((showLogo == 0)
				&& ((showLogoTime < currentTime) || (this.isKeyPressed_splogo))) {
			showLogo = -1;
			keepRunning = false;
			this.isKeyPressed_splogo = false;
			logoTime = 40;
		}

		return keepRunning;
	}

	public void keyPressed1(int keyCode, int gameAction) {
		// The first key press skips to the logo2 phase at 20, and the next one ends it at 40.
		if (logoTime < 20) {
			logoTime = 20;
		} else
			logoTime = 40;
	}

	protected void v() {
		boolean soundOn = false;
		// A stored value of 0 at index 9 means sound on.
		if (0 == DataStore.b(9))
			soundOn = true;
		super.soundInterface.setSoundState(soundOn);
	}
}
