import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class DoomsDay extends GameMIDlet implements GUIInterface {

    private int sysState = 0;
    private int nextSysState = 0;  
    private boolean FW_boolean_c = false;
    private int sysTimeslice = 0;
    private int timeControlVar = 0;


    private int loadingState = 0;// 动态载入的状态机
    private boolean isGameResInitCompleted = false;
    private int FW_int_k = 0;
    private boolean FW_boolean_i = false;
    public static int waterWizardFrameTime = 0;
    public static int fireWizardFrameTime = 0;

    public int gold = 0;
    private int exp = 0;  
    public int mana = 0;
    public int level = 0;


    private boolean isRepaintPopWindow = false;

    private int bm = 0;

    private int aw = 0; 
    private Image destroyImg = null;
    private Image logoImg = null;
    public static byte[] mapCellDataArray = null;
    public static int mapCellWidth = 0;
    public static int mapCellHeight = 0;
    public static int MapCellSize = 16;

    public static int curMapIndex = 0;
    private int lastMapIndex = 0;
    private int mapIndex_role = 0;
    public static int missionID = 0;
    public static Role FW_I_a = null;
    public static Role[] NPCObjectArray = null;
    private static int[] FW_int_array_b = null;  
    private static int day = 0;

    private int manaRenewTime = 0;
    public static int shieldProtectTime = 0;
    private Image shadowImg = null;
    private Image numAndIconImg = null;
    private Image goodsImg = null;
    private static Image FW_Image_j = null;
    private Image FW_Image_e = null;

    public static int equipInfo[] = null;


    private byte gameMapOpenFlag[] = null;

    public static int fightMonstersCount = 0;
    private int curGoodsIndex = 0;
    private static boolean FW_boolean_a = false;
    private static byte[] missionGoodsNum = null;
    private static byte[] missionGoodsImgFrame = null;
    public static int curFightMonsterNum = 0;
    private int curFightGold = 0;
    private int curFightExp = 0;
    private int curNPCCount = 0;
    private int curFightSceneIndex = 0;  
    private static int gScreenWidth = 0;
    private static int gScreenHeight = 0;
    /**
     * Indexed by map index. At loading step 10 a map is marked open only when its entry is
     * positive, so -1 entries never open.
     */
    private static final byte[] microMapLocation ={33, -1, 34, 32, 35, -1, 24, 44, 54, -1, 14, 4, -1, 31, -1, -1, 30,
                    -1, -1, 53, 63, -1, -1, 36, -1, -1, 46, -1};

    private int colorChangeTime = 0;  

    private boolean FW_boolean_p = false; 

    public static int victoryPoseTime = 0;
    private boolean FW_boolean_f = false;
    private int clearScreenTime = 0;

    private int lastSysState = 0;
    private boolean canPlaySound = false; 
    public static int sceneMode = 0; 
    private boolean isHeroEscape = false;

    private int mapFightMonsterID = 0;
    private int dlgStrID = 0;
    private int missionDlgStrID = 0; 
    private int mapExitID = 0;
    public static byte[] curMapEventID = null;
    public static byte[] treasureValidArray = null;
    private int aR = 0; 
    private int J = 0; 
    private boolean FW_boolean_t = false;
    private String[] gameMsgStr = null;
    public static int gameSpendTime = 0;
    private boolean isHeroChangeMap = false;

    private byte[] fightSceneInfoArray = null;

    private int exitOrCave = 0;

    private Image[] gameObjImgArray = null;  

    private int heroMapExitOffsetX_pixel = 0;
    private int heroMapExitOffsetY_pixel = 0;
    private boolean isKeyPressed = false; 
    private boolean isKeyReleased = false; 

    public static int heroHealFrameTime = 0;
    public static Role[] monstersObjectArray = null;

    private int showBrokenTime = 0;
    private int curMapColorMode = 0; 
    private static int bossSceneCount = 0;
    private byte[] FW_byte_array_g = null;

    private int monstersX_logic = 0;
    private int monstersY_logic = 0;
    private int allMonstersKilled = 0;

    /**
     * 27 and 14 cells of 16 pixels give 432 and 224.
     */
    private static int heroStartX = 27 * DoomsDay.MapCellSize;
    private static int heroStartY = 14 * DoomsDay.MapCellSize;// 主角起始像素位置


  // 生成512步一周的正弦表,幅值为32768
  private void f() {
    // Each step rotates the pair (i, j) by about 2π/512 radians, since 402/32768 ≈ 0.01227. After
    // 512 steps the pair is back near its start, and j starts as the cosine at full scale.
    int i = 0;
    int j = 0x8000;
    FW_int_array_b = new int[512];
    for (int k = 0; k < 512; k++) {
      FW_int_array_b[k] = i;
      j -= i * 402 >> 15;
      i += j * 402 >> 15;
    }
  }

  public static int FW_fInt_b(int i) {
    // The mask wraps any int into 0..511, negatives included: -1 gives 511 and 512 gives 0.
    return FW_int_array_b[(i & 0x1ff)];
  }

  public static int FW_fInt_a(int i) {
    // Reads the table 128 steps earlier, a quarter of the 512-step period.
    return FW_fInt_b(i - 128);
  }

    protected void destroy() {
        freeObject();
    }

    protected void W() {
    }

    protected void Y() {
    }


    protected void o() {
        FW_int_k = 2;
        return;
    }
    protected void y() {
        return;
    }
    
    protected void h() {
        return;
    }
    
    protected void E() {
        return;
    }


    private boolean FW_fBoolean_b() {
        DataStore.b();
        if (DataStore.k_fDataInputStream_a("s", 1) == null) {
            return false;
        }
        DataStore.b();
        return true;
    }

    /**
     * 读取游戏存盘
     */
    private void readGameRecords() {
        // Field order must match saveGameRecords exactly. A change to one needs the same change in
        // the other, and older saves then read wrongly.
        if (FW_fBoolean_b()) {
            DataStore.b();
            try {
                // Any failure stops restoring silently. Fields already read keep their new values
                // and the rest keep what they held before.
                DataInputStream inputStream = DataStore.k_fDataInputStream_a("s", 1);

                // read() returns 0 to 255, so these byte fields come back unsigned. Values saved
                // above 255 lose their high bits.
                curMapIndex = inputStream.read(); // 场景的索引

                lastMapIndex = curMapIndex;
                mapIndex_role = inputStream.read();
                day = inputStream.read();
                missionID = inputStream.read();

                allMonstersKilled = inputStream.readInt();

                fireWizardFrameTime = inputStream.readInt();
                waterWizardFrameTime = inputStream.readInt();


                // The byte cast makes curGoodsIndex and bossSceneCount come back signed, from -128
                // to 127.
                curGoodsIndex = (byte) inputStream.readByte();
                gold = inputStream.readInt();
                exp = inputStream.readInt();

                level = inputStream.read();



                mana = inputStream.read();
                FW_I_a.strength = inputStream.read();
                FW_I_a.curHealth = inputStream.read();
                FW_I_a.allHealth = inputStream.read();



                // Reads as many bytes as the current gameMapOpenFlag holds, so the array must have
                // the length it had when saved.
                int length = gameMapOpenFlag.length;
                for (int i = 0; i < length; i++) {
                    gameMapOpenFlag[i] = (byte) inputStream.readByte();
                }

                for (int i = 0; i < 6; i++) {
                    equipInfo[i] = inputStream.read();
                }




                for (int i = 0; i < 4; i++) {
                    missionGoodsImgFrame[i] = (byte) inputStream.readByte();
                    missionGoodsNum[i] = (byte) inputStream.readByte();
                }

                bossSceneCount = (byte) inputStream.readByte();

                missionDlgStrID = inputStream.read();
                dlgStrID = inputStream.read();
                
                int fbyteCount = inputStream.readInt();
                FW_byte_array_g = new byte[fbyteCount];
                for (int i = 0; i < fbyteCount; i++) {
                    FW_byte_array_g[i] = (byte) inputStream.readByte();
                }
                
                
                int treasureCount = inputStream.readInt();
                treasureValidArray = new byte[treasureCount];
                for (int i = 0; i < treasureCount; i++) {
                    treasureValidArray[i] = (byte) inputStream.readByte();
                }

                // The count is one unsigned byte, so at most 255 event IDs survive a save.
                int eventCount = inputStream.read();
                curMapEventID = new byte[eventCount];
                for (int i = 0; i < eventCount; i++) {
                    curMapEventID[i] = (byte) inputStream.readByte();
                }

                // Map 1 ignores the saved exit data and starts the hero at 432, 224 facing 2.
                // Other maps read that data and flag the hero for placement at loading step 13.
                if (curMapIndex == 1) {
                    isHeroChangeMap = false;
                    FW_I_a.setPos_pixel(heroStartX, heroStartY);
                    FW_I_a.dir = 2;
                } else {
                    isHeroChangeMap = true;
                    exitOrCave = inputStream.read();
                    FW_I_a.cavePointNextMapCaveID = inputStream.read();
                    // Offsets are read only for exits. A cave keeps the previous mapExitID and
                    // offsets.
                    if (exitOrCave == 0) {
                        mapExitID = inputStream.read();
                        heroMapExitOffsetX_pixel = inputStream.readInt();
                        heroMapExitOffsetY_pixel = inputStream.readInt();

                        FW_I_a.dir = (mapExitID);
                    }
                }
                DataStore.b();
            } catch (Exception ex) {

            }

        }
    }

    /**
     * 存储游戏记录
     */
    private void saveGameRecords() {
        DataStore.b();
        DataOutputStream outputStream = DataStore.k_fDataOutputStream_a("s", 1);
        try {
            outputStream.writeByte(((byte) curMapIndex)); // 场景的索引

            outputStream.writeByte(((byte) mapIndex_role));
            outputStream.writeByte(((byte) day));


            outputStream.writeByte(((byte) missionID));

            outputStream.writeInt(allMonstersKilled);

            outputStream.writeInt(fireWizardFrameTime);
            outputStream.writeInt(waterWizardFrameTime);

            outputStream.writeByte(((byte) curGoodsIndex));
            outputStream.writeInt(gold);
            outputStream.writeInt(exp);

            outputStream.writeByte(((byte) level));



            outputStream.writeByte(((byte) mana));
            outputStream.writeByte(((byte) FW_I_a.strength));



            // With FW_boolean_p set, half of allHealth is saved in place of curHealth, so an
            // allHealth of 40 saves 20.
            if (FW_boolean_p) {
                outputStream.writeByte(FW_I_a.allHealth >> 1);
            } else {
                outputStream.writeByte(((byte) FW_I_a.curHealth));
            }
            outputStream.writeByte(((byte) FW_I_a.allHealth));

            int length = gameMapOpenFlag.length;
            for (int i = 0; i < length; i++) {
                outputStream.writeByte(((byte) gameMapOpenFlag[i]));
            }

            for (int i = 0; i < 6; i++) {
                outputStream.writeByte(((byte) equipInfo[i]));
            }




            for (int i = 0; i < 4; i++) {
                outputStream.writeByte(((byte) missionGoodsImgFrame[i]));
                outputStream.writeByte(((byte) missionGoodsNum[i]));
            }

            outputStream.writeByte(((byte) bossSceneCount));

            outputStream.writeByte(((byte) missionDlgStrID));
            outputStream.writeByte(((byte) dlgStrID));
            
            

            int length1 = FW_byte_array_g.length;
            outputStream.writeInt(length1);
            for (int i = 0; i < length1; i++) {
                outputStream.writeByte(((byte) FW_byte_array_g[i]));
            }

            int length2 = treasureValidArray.length;
            outputStream.writeInt(length2);
            for (int i = 0; i < length2; i++) {
                outputStream.writeByte(((byte) treasureValidArray[i]));
            }

            int length3 = curMapEventID.length;
            // The length is written as one byte and read back unsigned, so only 255 or fewer
            // entries round-trip.
            outputStream.writeByte(length3);
            for (int i = 0; i < length3; i++) {
                outputStream.writeByte(((byte) curMapEventID[i]));
            }

            // These exit fields are always written, but readGameRecords reads them only when
            // curMapIndex is not 1.
            outputStream.writeByte(((byte) exitOrCave));
            outputStream.writeByte(((byte) FW_I_a.cavePointNextMapCaveID));


            outputStream.writeByte((byte)mapExitID);
            outputStream.writeInt(heroMapExitOffsetX_pixel);
            outputStream.writeInt(heroMapExitOffsetY_pixel);


        } catch (Exception e) {
        }

        DataStore.b();
    }

    private void deleteGameRecord() {
        try {            
            // Errors are ignored, including a store that does not exist.
            RecordStore.deleteRecordStore("s");
        } catch (Exception e) {
        }
    }

    /**
     * 游戏主循环
     */
    public void engine(int step, int ignored) {
        if (sysState != 1) {   
            int timeStep = step;
            // Caps one frame's elapsed time at 150, so a long stall advances the game by at most
            // that much.
            if (timeStep > 150) {
              timeStep = 150;
            }

            sysTimeslice += timeStep;
            // loadResource leaves loadingState at 18 when a load finishes. These two frames
            // discard time counted during loading before the clock is reset.
            if (loadingState == 18) {
              sysTimeslice = 0;
              loadingState++;
            } else if (loadingState == 19) {
              loadingState = 0;
              resetSysClock();
              sysTimeslice = 0;
            }

            // Game logic runs only once at least 25 has accumulated. Smaller steps carry over to
            // the next call.
            if (sysTimeslice >= 25) {
              // 时间间隔递减
              colorChangeTime -= sysTimeslice;

                if (isKeyPressed) {  
                    acceptKeyAction();
                }

                // canPlaySound is set at loading step 9 and cleared below, so scene music starts
                // once per load.
                if (canPlaySound && missionID < 45) { // 播放场景音乐 
                    if (sceneMode == 1) { // 战斗时     
                        if (curMapIndex == 29) { 
                            playSound(64);
                        } else {
                            playSound(63);
                        }
                    } else { // 非战斗时播放环境音乐   
                        if (curMapIndex == 0) {
                            playSound(69);
                        } else if (curMapColorMode == 1) { 
                            playSound(70);
                        } else if (curMapColorMode == 3) { 
                            playSound(68);
                        } else if (curMapColorMode == 0) { 
                            playSound(67);
                        } else {
                            playSound(65);
                        }
                    }
                    canPlaySound = false;
                }

              if (sysState == 2) {
                    i(sysTimeslice);
                    gameSpendTime += sysTimeslice; // 游戏花费时间统计

              } else if (sysState == 9) { // 窗口显示随时间消失
                // loadResource zeroes manaRenewTime for state 9. Setting it to 1 after 2040 stops
                // this timer from running again.
                if (manaRenewTime == 0) {
                  aR += sysTimeslice;
                  FW_boolean_f = true;
                    if (aR >= 2040) { // 2040毫秒后
                        isRepaintPopWindow = true;
                        FW_boolean_f = false;
                        aR = 0;
                        J = 0;
                      manaRenewTime = 1;
                    }
                }
              } else if (sysState == 8) {
                // clearScreenTime counts up on the map and down in a fight. A fight load starts it
                // at 700.
                if (sceneMode == 0) {
                  clearScreenTime += sysTimeslice;
                } else {
                  clearScreenTime -= sysTimeslice;
                }
                FW_boolean_f = true;
              }

                if (isKeyReleased) { // 有键事件
                    L();
                }

                timeControlVar += sysTimeslice;
                sysTimeslice = 0;
            }

        } else { // 载入状态
            // Each call runs one loadingState step, so loading spreads over many frames.
            try {
                loadResource();
            } catch (Exception ex) {
                System.out.println(ex);
            }
            System.gc();
            Thread.yield(); // 释放时间片
        }
    }

    /**
     * 初始化战斗,包括初始化怪物,读入战斗场景数据
     * @param mapFightMonsterID
     */
    public void initFightScene(int mapFightMonsterID) {
        // mapFightMonsterID must match one of the first curFightMonsterNum monsters. Otherwise
        // getMonsterID gives -1, and indexing with -1 throws.
        this.mapFightMonsterID = mapFightMonsterID; // 保存战斗的定义ID

        // 由地图战斗怪物ID获得地图战斗怪物索引
        int monsterID = getMonsterID(mapFightMonsterID);
        // 保存战斗怪物位置
        monstersX_logic = monstersObjectArray[monsterID].x_logic;
        monstersY_logic = monstersObjectArray[monsterID].y_logic;

        sceneMode = 1;
        FW_boolean_f = true;
        // Any value % 1 is 0, so the scene index depends only on curMapColorMode. Mode 1 gives 31,
        // 2 gives 32, 3 gives 33, 4 gives 34, 5 gives 35, 6 gives 36, and any other gives 30.
        curFightSceneIndex = this.mapFightMonsterID + day;

        if (curMapColorMode == 1) { // 根据当前地图的颜色来改背景
            curFightSceneIndex = curFightSceneIndex % 1;
            curFightSceneIndex += 30 + 1;
        } else if (curMapColorMode == 3) {
            curFightSceneIndex = curFightSceneIndex % 1;
            curFightSceneIndex += 32 + 1;
        } else if (curMapColorMode == 2) {
            curFightSceneIndex = curFightSceneIndex % 1;
            curFightSceneIndex += 31 + 1;
        } else if (curMapColorMode == 4) {
            curFightSceneIndex = curFightSceneIndex % 1;
            curFightSceneIndex += 33 + 1;
        } else if (curMapColorMode == 5) {
            curFightSceneIndex = curFightSceneIndex % 1;
            curFightSceneIndex += 34 + 1;
        } else if (curMapColorMode == 6) {
            curFightSceneIndex = curFightSceneIndex % 1;
            curFightSceneIndex += 35 + 1;
        } else {
            curFightSceneIndex = curFightSceneIndex % 1;
            curFightSceneIndex += 29 + 1;
        }

        isHeroChangeMap = false;
        enterState(2); // 战斗状态init

    }

    /**
     * 获取战斗怪物ID
     * */ 
    private int getMonsterID(int mapMonsterID) {
        // Returns the first matching index, or -1 when none of the first curFightMonsterNum
        // entries matches.
        int notFound = -1;
        for (int index = 0; index < curFightMonsterNum; index++) {
            if (monstersObjectArray[index].mapMonstersID == mapMonsterID) {
                return index;
            }
        }
        return notFound;
    }

    // 释放游戏对象
    private void freeObject() {
        ResLoader.closeDataInputStream(); 

        destroyObject(NPCObjectArray);
        destroyObject(monstersObjectArray);

    }

    private void destroyObject(Role[] object) {
        // Entries are nulled but the array keeps its length. Null entries are skipped, so a repeat
        // call leaves them untouched.
        int npcArrayLen = object.length;
        for (int i = 0; i < npcArrayLen; i++) {
            if (object[i] != null) {
                object[i].destroyed();
                object[i] = null;
            }
        }
        System.gc();
        Thread.yield();
    }

    /**
     * 初始化游戏中基本用到的对象
     */
    private void initGame() {
        // Steps run in loadingState order, not source order. Step 2 builds gameObjImgArray before
        // 3 reads the hero image from it, 9 loads map data before 10 builds blocks on it, and 13
        // places the hero before 14 saves.
        if (loadingState == 1) {
            if (logoImg != null) {
                logoImg = null;  
            }  
            freeObject();
            l.initialize(1);
            FW_boolean_a = true;
            curNPCCount = -1;
            if (FW_Image_j == null) {// 建立地图屏幕快照的缓冲
                // Built only once and kept across loads: 96 by 352 pixels, which is 6 and 22 cells
                // of 16.
                FW_Image_j = Image.createImage(6 * MapCellSize, 22 * MapCellSize);
            }
        } else if (loadingState == 2) { 
            createImgObject(Role.i_int_array_c[13]);

        } else if (loadingState == 3) {
            if (FW_I_a == null) {
                byte heroImgIndex = Role.i_int_array_c[13];
                FW_I_a = new Role(0, 0, gameObjImgArray[heroImgIndex]);  
            }
            FW_I_a.initDirection();
            clearScreenTime = 0; // 清屏事件状态
            FW_I_a.hpChangeTime = -500;
            FW_I_a.attackReboundTime = 0;
            FW_I_a.curTreasureID_hero = 127;
            aw = 0;
            showBrokenTime = 0;
            shieldProtectTime = 0;
            // Scales mana to time: mana 10 gives 8000, the level at which FW_getColor_c starts
            // tinting, and mana 5 gives 4000.
            manaRenewTime = 8000 * mana / 10;
            victoryPoseTime = 0;
            heroHealFrameTime = 0;
            // Any running fire effect restarts at 1500 after a load.
            if (fireWizardFrameTime >= 1) {
                fireWizardFrameTime = 1500;
            }

            if (curMapIndex == 31) {
                if (waterWizardFrameTime > 0) {
                    waterWizardFrameTime = 3000;
                } else {
                    h(3000);
                }
            }
        } else if (loadingState == 4) {
            // Runs only until the first load completes at step 16. newGame sets defaults first,
            // then a save, if present, overwrites them.
            if (!isGameResInitCompleted) {
                FW_I_a.initFight_hero();
                newGame();// 初始化主角和变量为新游戏状态

                readGameRecords();// 若有游戏记录,从记录中恢复游戏

            }
        } else if (loadingState == 5) {

            if (shadowImg == null) {
                shadowImg = ResLoader.getImage(4, "r");
            }
        } else if (loadingState == 9) {
            try {
                initBowEffectTimer();

                fightMonstersCount = 0;
                FW_boolean_t = false;
                canPlaySound = true;// 场景改变重新播放场景音乐

                if (sceneMode == 0) { // 地图模式,载入地图信息
                    loadMapInfo(curMapIndex);
                } else { // 读入战斗场景信息,创建战斗怪物
                    loadMapInfo(curFightSceneIndex);
                  createFightMonsters(FW_I_a.sceneIndex);
                    saveHeroPos();

                  // For a 20 by 15 map, this sets cells 14*20+9 = 289 and 290.
                  if (curMapIndex == 29 || missionID == 10) {
                        // 将最下一行正中的两格设为2
                        mapCellDataArray[(mapCellHeight - 1) * mapCellWidth + mapCellWidth / 2 - 1] =
                                2;
                        mapCellDataArray[(mapCellHeight - 1) * mapCellWidth + mapCellWidth / 2] =
                                2;
                    }
                    fightMonstersCount = curFightMonsterNum; // 重新设定地图怪物数  

                }
            } catch (IOException ex) {
            }
            isHeroEscape = false;

        } else if (loadingState == 10) {

            // A map is marked open only when its index is within gameMapOpenFlag, is not 28 or 29,
            // and has a positive microMapLocation entry.
            if (curMapIndex < gameMapOpenFlag.length
                    && (curMapIndex != 29 && curMapIndex != 28 && microMapLocation[(int) curMapIndex] > 0)) {
              gameMapOpenFlag[curMapIndex] = 1;
            }
            createImpassibleBlock(); // 初始化障碍地形,在地图之后

        } else if (loadingState == 6) {

            if (goodsImg == null) {
                goodsImg = ResLoader.getImage(24, "r");
            }
        } else if (loadingState == 15) { // 初始化场景图
            createMapBufImg();
        } else if (loadingState == 11) {

            createObjectBuf();
        } else if (loadingState == 12) {

            getDlgNPCInfo();
        } else if (loadingState == 7) {

            if (numAndIconImg == null) {
                numAndIconImg = ResLoader.getImage(25, "r");
            }
        } else if (loadingState == 8) {

            if (FW_Image_e == null) {
                FW_Image_e = ResLoader.getImage(40, "r");
                if (destroyImg == null) {
                    destroyImg = ResLoader.getImage(42, "r");
                }
            }
        } else if (loadingState == 13) {

            if (sceneMode == 0) {
                if (isHeroChangeMap) { // 设定主角在出口或洞口的位置
                    initHeroExitOrCavePos();
                }
            }
        } else if (loadingState == 14) {

            saveGameRecords();
        } else if (loadingState == 16) {

            ResLoader.closeDataInputStream(); // 清除已经用过的图片流数据
            if (sceneMode == 1) {
                // Fight loads go straight to state 8 with clearScreenTime 700, which engine counts
                // down in fight mode.
                clearScreenTime = 700;
                sysState = 8;
            }
            FW_boolean_p = false;
            isGameResInitCompleted = true; // 游戏加载完毕
        }

    }

    /**
     * 初始化地图战斗场景的战斗怪物
     * @param sceneIndex
     */
    private void createFightMonsters(int sceneIndex) {
        int cursor = sceneIndex;
        // Layout at sceneIndex: an unsigned count, that many skipped bytes, unsigned gold, a
        // signed monster count, then two bytes per monster.
        int sceneCount = (int) fightSceneInfoArray[cursor++]&0xff;
        cursor += sceneCount;
        curFightGold = (int) fightSceneInfoArray[cursor++]&0xff;
        // Read signed, so a stored value above 127 is negative and creates no monsters.
        int monsterCount = (int) fightSceneInfoArray[cursor++];
        curFightExp = 0;
        int monsterIndex = 0;
        while (monsterCount > 0) {
          createMonsters(monsterIndex, sceneIndex, fightSceneInfoArray[cursor++], fightSceneInfoArray[cursor++]);
            monsterIndex++;
            monsterCount--;
        }

    }

    /**
     * 资源载入状态
     */
    private void loadResource() {
        // Each call handles the current loadingState and then increments it. enterState starts it
        // at 0, and screens other than the game jump to 16 so the next call reaches 17.
        FW_boolean_i = true; // 载入状态 开启载入标记

        if (nextSysState == 4 || nextSysState == 6 || nextSysState == 7) {

            if (loadingState == 1) {
                a(ResLoader.getReplacedString(dlgStrID, gameMsgStr));
                loadingState = 16;
            }
        } else if (nextSysState == 9) {
            if (loadingState == 1) {
                bm = 0;
                // The popup is four fifths of the screen height, centred. A 320-pixel screen gives
                // y 256 and top 32.
                int y = gScreenHeight << 2;
                y /= 5;
                int h = (gScreenHeight - y) >> 1;
                DrawTools.a(0, h, gScreenWidth, y, 0, 1, -1);
                DrawTools.getMsgStrings(ResLoader.getReplacedString(47,
                        new String[]{(new StringBuffer()).append("").append(allMonstersKilled).toString()}));
                J = 1;
                aR = 0;
                manaRenewTime = 0;
                loadingState = 16;
            }
        } else if (nextSysState == 3) {

            // The two if chains are separate, but loadingState holds one value per call, so steps
            // 1 to 4 each run once.
            if (loadingState == 1) {
                ae();
            } else if (loadingState == 2) {
                initStatsTitle();
            }

            if (loadingState == 3) {
                initStatsContent();
            } else if (loadingState == 4) {
                k();
                loadingState = 16;
            }
        } else if (nextSysState == 5) {
            FW_boolean_c = false;
            FW_boolean_i = false;

            if (loadingState == 1) {
                j();
                loadingState = 16;
            }
        } else {

            ResLoader.destroyMapImg();// 释放地图图形数据

            try {
                initGame();
            } catch (Exception e) {
                System.out.println(e);
          }
        }
        System.gc();
        // 17 is reached one call after a branch sets 16. The state switches here, and the
        // increment below leaves 18 for engine.
        if (loadingState == 17) { // 载入完毕
            FW_boolean_f = true;
            sysState = nextSysState;
        }
        loadingState++;
    }

    /**
     * 转换状态
     * @param toState
     */
    private void enterState(int toState) {
        // Ignored while a load is running, so a second request cannot replace nextSysState
        // mid-load.
        if (sysState != 1) {
          lastSysState = sysState; // 保存前一状态
          sysState = 1;
            nextSysState = toState;
            loadingState = 0;
            DrawTools.g = 0;
        }
    }

    /**
     * 获得颜色
     * @param defaultColor
     * @param baseColor
     * @return
     */
    private int FW_getColor_c(int defaultColor, int baseColor) {
        // The tint applies only while manaRenewTime is at least 8000 and the current equipInfo
        // slot is nonzero.
        if (this.manaRenewTime >= 8000 && equipInfo[curGoodsIndex] != 0) {
          int s = this.manaRenewTime;
            s -= 8000;
            // Repeats every 1024. Only the first 400 of each cycle blend; the rest clamp to 8400
            // and give the plain base color.
            s = 8000 + (s & 1023);
            if (s > 8400) {
                s = 8400;
            }

            // s runs from 400 down to 0. The weight t = 400 - s goes to the base color and s goes
            // to (200, 200, 255).
            s = 8400 - s;
          int t = 400 - s;
            // Shift binds looser than +, so the whole blended channel is shifted. At manaRenewTime
            // 8000, s is 400 and the result is (200, 200, 255).
            int r = (baseColor >> 16 & 255) * t / 400 + s * 200 / 400 << 16;
            int g = ((baseColor & 65280) >> 8) * t / 400 + s * 200 / 400 << 8;
            int b = (baseColor & 255) * t / 400 + s * 255 / 400;

            return r | g | b;
        }
        return defaultColor;
    }

}
