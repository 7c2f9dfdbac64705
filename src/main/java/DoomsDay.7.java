import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DoomsDay extends GameMIDlet implements GUIInterface {
    private static int gScreenWidth = 0;
    private static int gScreenHeight = 0;

    // Arrow flight path shown after the bow is used
    private int arrowCount = 0;
    private int[] arrowTrailX = null;
    private int[] arrowTrailY = null;
    private int arrowStepX = 0;
    private int arrowStepY = 0;
    private int[] arrowTrailTime = null;

    private int manaRenewTime = 0;

    // Shield item effect
    public static int shieldProtectTime = 0;
    public static int shieldProtectPower = 0;

    public static int shadeTime = 0;

    private boolean isScreenShading = false;
    private boolean isGameResInitCompleted = false;

    private int sysTitleID = 0;
    public static int sceneMode = 0;

    //npc
    private int curNPCCount = 0;
    private int missionDlgStrID = 0;
    private int dlgStrID = 0;

    // Monster data per map and day
    private byte[] mapMonsterData = null;
    public static Role[] monstersObjectArray = null;
    public static int curFightMonsterNum = 0;
    public static final int MaxMapMonsterNum;

    private int pendingCommand = 0;

    public static int fireWizardFrameTime = 0;

    // Goods
    private int curGoodsIndex = 0;
    public static final int elixirIndex;
    public static int[] equipInfo = null;

    private int sysState = 0;
    private int lastSysState = 0;

    private Command menuCommand = null;
    private int allMapNum = 0;
    public static byte[][] NPCDialogMsg = null;
    private boolean missionEndFlag = false;
    private static int missionNPCX_pixel = 0;
    private static int missionNPCY_pixel = 0;
    private static int missionNPCID = 0;
    private static int day = 0;

    private boolean isKeyPressed = false;
    private int defineKeyCode = 0;
    private int releaseKeyValue = 0;
    private boolean isKeyOnIdle = false;
    private boolean isKeyReleased = false;
    private int keyPressedCount = 0;
    public static Role hero = null;
    public static Role[] NPCObjectArray = null;
    public int gold = 0;
    public int mana = 0;
    public static int missionID = 0;
    public static byte[] curMapEventID = null;
    public static int curMapNPCNum = 0;
    public static byte[] treasureValidArray = null;

    private String[] gameMsgStr = null;
    private static byte[] missionGoodsImgFrame = null;
    private static byte[] missionGoodsNum = null;
    private boolean isRepaintPopWindow = false;

    private int pageIndex = 0;
    private int victoryState = 0;

    private int epicenterX = 0;
    private int epicenterY = 0;
    private int showBrokenTime = 0;

    public static int MapCellSize = 16;

    private static int dayLen = 6;

    public static String str_debug = null;
    public static int freeMemory = 0;
    public static int totalMemory = 0;

    public void acceptKeyAction() {
        hero.initDirection();
        int keyCode = defineKeyCode;

        if (sysState != 1) {
            // Key 8 cycles goods only when no NPC is in range.
            if (keyCode == 8 && curNPCCount == -1) {
                switchGoods();
            } else {
                if (sysState == 9) {
                    if (manaRenewTime == 1) {
                        if (keyCode == 0 && pageIndex > 0) {
                            DrawTools.nextPage(-1);
                            isRepaintPopWindow = true;
                            pageIndex--;
                        } else if (!DrawTools.showMsgOver() && (keyCode == 2 || keyCode == 4)) {
                            DrawTools.nextPage(1);
                            isRepaintPopWindow = true;
                            pageIndex++;
                        }
                    }
                } else if (sysState == 2) {
                    // Keys are ignored while a shade is running or the screen is shading.
                    if (shadeTime <= 0 && !isScreenShading) {
                        if (keyCode == 5) {
                            if (sceneMode == 0 && sysState != 4) {
                                dlgStrID = missionDlgStrID;
                                enterState(4);
                            }
                        } else if (keyCode == 7) {
                            enterState(3);
                        } else {
                            if (hero.isAlive()) {
                                hero.setDirFlag(keyCode);
                                if (keyCode == 4) {
                                    dialogOrUseGoods();
                                }
                            }
                        }
                    }
                } else if (sysState == 6) {
                    if (keyCode == 0 && pageIndex > 0) {
                        DrawTools.nextPage(-1);
                        isRepaintPopWindow = true;
                        pageIndex--;
                    } else {
                        if (keyCode == 2 || keyCode == 4) {
                            if (DrawTools.showMsgOver()) {
                                lastSysState = 2;
                                returnLastSysState();
                            } else {
                                DrawTools.nextPage(1);
                                pageIndex++;
                                isRepaintPopWindow = true;
                            }
                        } else if (keyCode == 6) {
                            int len = 10;
                            gameMsgStr = null;
                            // An elixir costs 10 gold and the stock is capped at 3.
                            if (gold < len || equipInfo[elixirIndex] >= 3) {
                                dlgStrID = 42;
                                enterState(4);
                                // Assigned after enterState(4) so this value wins over anything
                                // that call stores, and closing the refusal returns to state 2.
                                lastSysState = 2;
                            } else {
                                gold -= len;
                                equipInfo[elixirIndex]++;
                                curGoodsIndex = elixirIndex;
                                dlgStrID = 46;
                                enterState(4);
                            }
                        }
                    }
                } else if (sysState == 7) {
                    if (keyCode == 0 && pageIndex > 0) {
                        DrawTools.nextPage(-1);
                        isRepaintPopWindow = true;
                        pageIndex--;
                    } else {
                        if (keyCode == 2 || keyCode == 4) {
                            if (DrawTools.showMsgOver()) {
                                lastSysState = 2;
                                returnLastSysState();
                            } else {
                                DrawTools.nextPage(1);
                                pageIndex++;
                                isRepaintPopWindow = true;
                            }
                        } else if (keyCode == 6) {
                            // The price rises to 500 at level 2. Level 3 is never sold here
                            // because dialog() shows dialog 57 instead of opening state 7.
                            int len = 150;
                            if (equipInfo[4] == 2) {
                                len = 500;
                            }
                            gameMsgStr = null;
                            if (gold < len) {
                                dlgStrID = 42;
                                enterState(4);
                                lastSysState = 2;
                            } else {
                                gold -= len;
                                equipInfo[4]++;
                                dlgStrID = 46;
                                enterState(4);
                            }
                        }
                    }
                } else if (sysState == 4 || sysState == 5) {
                    // In state 4, key 5 closes at once. Keys 2 and 4 close only after the last
                    // page has been shown and otherwise turn the page.
                    if ((keyCode == 5 && sysState == 4) || (DrawTools.showMsgOver() && (keyCode == 2 || keyCode == 4))) {
                        if (sysState == 4) {
                            returnLastSysState();
                            // Closing the dialog for mission 66 ends the mission and goes to state
                            // 9.
                            if (missionID == 66) {
                                missionEndFlag = true;
                                enterState(9);
                            }
                        } else {
                            // The first confirm only sets victoryState to 1. Later confirms apply
                            // one upgrade each while one is available.
                            if (victoryState == 0) {
                                victoryState = 1;
                            } else if (isCanUpgrade()) {
                                roleUpgrade();
                            }

                            // Stay in state 5 while an upgrade is pending or victoryState is not
                            // 1. victoryState 4 reloads resources and the hero instead.
                            if (isCanUpgrade() || victoryState != 1) {
                                if (victoryState == 4) {
                                    isGameResInitCompleted = false;
                                    initHeroState();
                                } else {
                                    enterState(5);
                                }
                            } else {
                                heroVictory();
                            }
                        }
                    } else if (keyCode == 0 && pageIndex > 0) {
                        DrawTools.nextPage(-1);
                        isRepaintPopWindow = true;
                        pageIndex--;
                    } else if (keyCode == 2 || keyCode == 4) {
                        DrawTools.nextPage(1);
                        isRepaintPopWindow = true;
                        pageIndex++;
                    }
                } else {
                    if (sysState == 3) {
                        if (keyCode == 7 || keyCode == 4) {
                            G();
                            returnLastSysState();
                        } else if (keyCode == 0 && pageIndex > 0) {
                            pageIndex--;
                            isRepaintPopWindow = true;
                        } else if (keyCode == 2) {
                            pageIndex++;
                            isRepaintPopWindow = true;
                        }
                        // Keys 3 and 1 are checked apart from the branch above. They cycle
                        // sysTitleID through 0..2 with wraparound and restart at page 0.
                        if (keyCode == 3) {
                            sysTitleID--;
                            if (sysTitleID < 0) {
                                sysTitleID = 2;
                            }
                            pageIndex = 0;
                        } else if (keyCode == 1) {
                            sysTitleID++;
                            if (sysTitleID > 2) {
                                sysTitleID = 0;
                            }
                            pageIndex = 0;
                        }
                    }
                }
            }
        }
        // Runs for every key, so a handled or ignored key never stays pending.
        isKeyPressed = false;
        isKeyOnIdle = true;
    }

    private void bowUsed() {
        // Large sentinel, so any real distance replaces it.
        int min = 1 << 30;
        int monsterNum = -1;
        // Converts the 16.16 value to pixels. Arrows start from the hero's top, not the feet.
        int tempPosY = Role.getHeroPosTop() >> 16;
        for (int i = 0; i < curFightMonsterNum; i++) {
            if (monstersObjectArray[i].isAlive()) {
                int tempd = FW_fInt_d(monstersObjectArray[i].x_pixel - hero.x_pixel, monstersObjectArray[i].y_pixel - tempPosY);
                if (tempd < min) {
                    min = tempd;
                    monsterNum = i;
                }
                if (monstersObjectArray[i].state_monsters != 3) {
                    if (monstersObjectArray[i].mAttribute == 3) {
                        // Every living monster with mAttribute 3 that is not in state 3 gets
                        // disappearTime clamped to 1000, not only the target. Non-positive values
                        // are also set to 1000.
                        if (monstersObjectArray[i].disappearTime > 1000 || monstersObjectArray[i].disappearTime <= 0) {
                            monstersObjectArray[i].disappearTime = 1000;
                        }
                    }
                }
            }
        }

        // Shoot at the nearest living monster
        if (monsterNum != -1) {
            l.setPostion(hero.x_logic, (tempPosY) << 16, 0);
            // For example, strength 6 gives strength 4. The value is truncated to a byte.
            l.waveStrength[0] = (byte) (1 + (hero.strength >> 1));
            // Aims at the monster's middle, half its image height above y_pixel.
            l.setDesPosition(monstersObjectArray[monsterNum].x_pixel, monstersObjectArray[monsterNum].y_pixel - (monstersObjectArray[monsterNum].imgHeight >> 1), 96, 0);
            int tempx, tempy;
            tempx = l.waveX_pixel[0];
            tempy = l.waveY_pixel[0];

            int faceX = (monstersObjectArray[monsterNum].x_pixel - tempx);
            int faceY = (monstersObjectArray[monsterNum].y_pixel - (monstersObjectArray[monsterNum].imgHeight >> 1) - tempy);
            int dis = FW_fInt_d(faceX, faceY);
            // One trail point per 8 px, capped at 32. Distance 100 gives 12 points and distance
            // 300 gives 32. A distance under 8 gives 0 points and no trail.
            arrowCount = dis / 8;
            if (arrowCount > 0) {
                if (arrowCount > 32) {
                    arrowCount = 32;
                }
                // Steps are 16.16 fixed point so fractions add up. For example, faceX 100 over 12
                // points gives 100*65536/12 = 546133, about 8.33 px per point. A |faceX| of 32768
                // or more overflows the shift.
                arrowStepX = (faceX << 16) / arrowCount;
                arrowStepY = (faceY << 16) / arrowCount;
                int tempxs = tempx << 16;
                int tempys = tempy << 16;
                for (int i = 0; i < arrowCount; i++) {
                    arrowTrailX[i] = tempxs >> 16;
                    arrowTrailY[i] = tempys >> 16;
                    // Points appear staggered by about 166 ms: point 3 gets 3*1000/6 = 500.
                    arrowTrailTime[i] = i * 1000 / 6;
                    tempxs += arrowStepX;
                    tempys += arrowStepY;
                }
            }
        }
    }

    private void hammerUsed() {
        epicenterX = hero.x_pixel;
        epicenterY = hero.y_pixel;
        showBrokenTime = 300;
        // The impact lands one map cell ahead: dir 0 left, 1 up, 3 right, and any other value
        // down.
        if (hero.dir == 0) {
            epicenterX -= MapCellSize;
        } else if (hero.dir == 1) {
            epicenterY -= MapCellSize;
        } else if (hero.dir == 3) {
            epicenterX += MapCellSize;
        } else {
            epicenterY += MapCellSize;
        }
        for (int i = 0; i < curFightMonsterNum; i++) {
            if (monstersObjectArray[i].isAlive()) {
                // A monster with roleImgID 3 in state 3 is skipped.
                if (monstersObjectArray[i].roleImgID != 3 || monstersObjectArray[i].state_monsters != 3) {
                    // Hits cover a square within 34 px of the epicenter on each axis, and only
                    // monsters lower than the hero's image height.
                    if (Math.abs(epicenterX - monstersObjectArray[i].x_pixel) < 34 && Math.abs(epicenterY - monstersObjectArray[i].y_pixel) < 34) {
                        if (monstersObjectArray[i].z_pixel < hero.imgHeight) {
                            monstersObjectArray[i].faintTime = 2600;
                            // Monsters with mAppendAttribute bit 2 faint for half as long.
                            if ((monstersObjectArray[i].mAppendAttribute & 2) == 2) {
                                monstersObjectArray[i].faintTime = 1300;
                            }
                            // roleImgID 1 monsters are pulled to the ground.
                            if (monstersObjectArray[i].roleImgID == 1) {
                                monstersObjectArray[i].z_pixel = 0;
                                monstersObjectArray[i].z_logic = 0;
                            }
                            monstersObjectArray[i].setToNormal_monsters();
                        }
                    }
                }
            }
        }
    }

    private void dialogOrUseGoods() {
        if (hero.faintTime <= 0) {
            if (curNPCCount != -1) {
                dialog();
            } else {
                if (equipInfo[curGoodsIndex] != 0) {
                    // A full-health hero does not drink, so no elixir is lost.
                    if (curGoodsIndex == elixirIndex && hero.allHealth != hero.curHealth) {
                        hero.heal_hero(hero.allHealth - hero.curHealth);
                        equipInfo[elixirIndex]--;
                        // The last elixir is gone, so selection moves on to other goods.
                        if (equipInfo[elixirIndex] == 0) {
                            switchGoods();
                        }
                    } else {
                        // Shield, hammer and bow need manaRenewTime of at least 8000 and sceneMode
                        // 1.
                        if (manaRenewTime >= 8000 && sceneMode == 1) {
                            if (curGoodsIndex == 1) {
                                shieldProtectTime = 15000;
                                shieldProtectPower = 2;
                            } else {
                                if (curGoodsIndex == 0) {
                                    hammerUsed();
                                } else if (curGoodsIndex == 2) {
                                    bowUsed();
                                }
                            }
                            // Restarts the cooldown from a mana-based value, even if the selected
                            // goods did nothing. Mana 5 gives 8000*5/10-500 = 3500, mana 10 gives
                            // 7500 and mana 0 gives -500.
                            manaRenewTime = 8000 * mana / 10 - 500;
                        }
                    }
                }
            }
        }
    }

    private void setShadeTime(int val) {
        shadeTime = val;
        // Clears the held direction so the hero stops moving during the shade.
        hero.initDirection();
    }

    private void dialog() {
        int msgID = -1;
        int len = NPCDialogMsg[curNPCCount][0];
        int k = 1;
        // Entries are (missionID, message ID, mission flag) triples; the last entry reached gives the message
        for (int j = 0; j < len; j++) {
            // Entries are assumed sorted by ascending missionID: the scan stops at the first entry
            // above the current mission, so the last passed entry wins. IDs compare as signed
            // bytes, and msgID is read unsigned through & 0xff.
            if (missionID >= NPCDialogMsg[curNPCCount][k + 0]) {
                msgID = NPCDialogMsg[curNPCCount][k + 1] & 0xff;
                if (missionID == NPCDialogMsg[curNPCCount][k + 0] && NPCDialogMsg[curNPCCount][k + 2] == 1) {
                    missionDlgStrID = msgID;
                    commitEvents(true);
                    if (NPCObjectArray[curNPCCount].roleImgID == 12 && fireWizardFrameTime == 0) {
                        // This is the same slot getDlgNPCInfo reads as the end mission. The wizard
                        // animation starts only when the current mission equals that byte.
                        int fireMissionIndex = 1 + len * 3 + 1;
                        byte fireMissionID = NPCDialogMsg[curNPCCount][fireMissionIndex];
                        if (missionID == fireMissionID) {
                            fireWizardFrameTime = 1;
                        }
                    }
                    break;
                }
                k += 3;
            } else {
                break;
            }
        }

        gameMsgStr = null;
        // No entry was reached. The NPC image type picks a default: 2 opens the elixir shop, 3 the
        // upgrade shop or its maxed message, and 4 a goods check. Other types open no state.
        if (msgID == -1) {
            if (NPCObjectArray[curNPCCount].roleImgID == 2) {
                dlgStrID = 55;
                enterState(6);
            } else if (NPCObjectArray[curNPCCount].roleImgID == 3) {
                if (equipInfo[4] == 3) {
                    dlgStrID = 57;
                    enterState(4);
                } else {
                    dlgStrID = 56;
                    int len2 = 150;
                    if (equipInfo[4] == 2) {
                        len2 = 500;
                    }
                    // The upgrade price is passed as text for dialog 56.
                    gameMsgStr = new String[]{len2 + ""};
                    enterState(7);
                }
            } else if (NPCObjectArray[curNPCCount].roleImgID == 4) {
                dlgStrID = 58;
                if (day > 1) {
                    dlgStrID = 59;
                    for (int g = 0; g < missionGoodsImgFrame.length; g++) {
                        // From day 2, holding more than 7 of goods with frame 6 sets equipInfo[5].
                        if (missionGoodsImgFrame[g] == 6 && missionGoodsNum[g] > 7) {
                            dlgStrID = 60;
                            equipInfo[5] = 1;
                            break;
                        }
                    }
                }
                enterState(4);
            }
        } else {
            dlgStrID = msgID;
            enterState(4);
        }
        // Cleared after every talk, so the next action key uses goods until an NPC comes into
        // range again.
        curNPCCount = -1;
    }

    /**
     * Finds the first NPC whose mission window [start, end) holds missionID and that has a flagged
     * entry for it. The -100 coordinates keep the marker off screen when none matches.
     */
    private static void getDlgNPCInfo() {
        missionNPCID = -1;
        missionNPCX_pixel = -100;
        missionNPCY_pixel = -100;
        for (int i = 0; i < curMapNPCNum; i++) {
            int len = NPCDialogMsg[i][0];
            int startMission = 1 + len * 3 + 0;
            int endMission = 1 + len * 3 + 1;
            if (missionID >= NPCDialogMsg[i][startMission]) {
                if (missionID < NPCDialogMsg[i][endMission]) {
                    int k = 1;
                    for (int j = 0; j < len; j++) {
                        if (missionID == NPCDialogMsg[i][k + 0] && NPCDialogMsg[i][k + 2] == 1) {
                            missionNPCID = i;
                            missionNPCX_pixel = NPCObjectArray[i].x_pixel;
                            // The marker sits 22 px above the NPC image.
                            missionNPCY_pixel = NPCObjectArray[i].getImgY() - 22;
                            // Ends the outer loop too, so the first match is kept.
                            i = curMapNPCNum;
                            break;
                        } else {
                            k += 3;
                        }
                    }
                }
            }
        }
    }

    public void keyRepeated(int keyCode, int gameAction) {
    }

    public void keyReleased(int keyCode, int gameAction) {
        releaseKeyValue = getDefineKeyCode(keyCode, gameAction);
        // Only mapped keys decrease the held-key count, matching presses.
        if (releaseKeyValue != -1) {
            keyPressedCount--;
        }
        isKeyReleased = true;
    }

    public void updateIdleDirection() {
        if (isKeyOnIdle) {
            // The direction resets only when no key is still held.
            if (keyPressedCount <= 0) {
                hero.initDirection();
            }
            isKeyReleased = false;
        }
    }

    public void commandAction(Command command) {
        if (command == menuCommand) {
            // The menu command is only recorded here and acted on later.
            pendingCommand = 2;
        }
    }

    private void drawReverseImage(Image srcimg, int xstart, int xend, int xdest, int ydest, Graphics g) {
        // Draws the whole image shifted left by its width minus both trims. Width 40 with trims 4
        // and 6 lands at xdest-30.
        g.drawImage(srcimg, xdest - (srcimg.getWidth() - xstart - xend), ydest, g.TOP | g.LEFT);
    }

    /**
     * Clamps only vertically, to the screen height; x and width pass through. ypos -10 with height
     * 30 becomes ypos 0 with height 20.
     */
    private void setDrawClip(Graphics g, int xpos, int ypos, int width, int height) {
        if (ypos < 0) {
            height += ypos;
            ypos = 0;
        }
        if ((ypos + height) >= gScreenHeight) {
            height = gScreenHeight - ypos;
        }
        g.setClip(xpos, ypos, width, height);
    }

    private boolean isInScreen(int xPos, int yPos, int posWidth, int posHeight) {
        // True when any part of the rectangle overlaps the screen.
        return (xPos + posWidth) > 0 && (xPos < gScreenWidth) && (yPos + posHeight) > 0 && (yPos < gScreenHeight);
    }

    private void initMap(int mapNum) {
        allMapNum = mapNum;
        // Tables are built only on the first call; later calls only update allMapNum.
        if (mapMonsterData == null) {
            // One byte per monster slot per day for each map, with dayLen 6 days.
            int len = mapNum * MaxMapMonsterNum * dayLen;
            mapMonsterData = new byte[len];
            int j = 0;
            for (int i = 0; i < len; i++) {
                mapMonsterData[j++] = 0;
            }

            // Six treasure slots per map, all valid at start.
            len = 6 * mapNum;
            treasureValidArray = new byte[len];
            for (int i = 0; i < len; i++) {
                treasureValidArray[i] = 1;
            }
            curMapEventID = new byte[mapNum];
            for (int i = 0; i < mapNum; i++) {
                curMapEventID[i] = 0;
            }
        }
    }

    public static void debugStr(String str) {
        System.out.println(str);
        str_debug = str;
        // Memory figures are cast to int for display.
        freeMemory = (int) Runtime.getRuntime().freeMemory();
        totalMemory = (int) Runtime.getRuntime().totalMemory();
    }

}
