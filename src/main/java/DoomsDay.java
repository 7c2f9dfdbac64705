/*
 * Runs a tile-based action role-playing game as a MIDlet. engine() receives elapsed milliseconds.
 * While sysState is 1 it advances the loader (loadResource, initGame, loadMapInfo) by one
 * loadingState per call, then switches to nextSysState. Otherwise it batches time into slices of
 * at least 25 ms for keys, music and updateGame(). Map exploration and fights share one scene
 * system chosen by sceneMode, kept in static arrays that Role and Wave also read. draw() renders
 * the wrapping map buffer, y-sorted sprites, effects, the HUD and popups. Progress is saved to and
 * restored from a record store in one fixed field order.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class DoomsDay extends GameMIDlet implements GUIInterface{

	/**
	 * The same object as super.soundInterface, assigned in the constructor. playSound() and the
	 * day-transition code use it to stop and start sounds.
	 */
	public static SoundControl soundControl;
	/**
	 * Raw key codes for the directional and centre keys. getDefineKeyCode() checks them after the
	 * number keys and before the Canvas game actions.
	 */
	private static final int UpKey = -1;
	private static final int DownKey = -2;
	private static final int LeftKey = -3;
	private static final int RightKey = -4;
	private static final int MidKey = -5;

	/**
	 * Counts down by the slice time in updateGame(). A pending mission prompt is shown only once
	 * it is zero or below, and initGame() sets it to 0 on every load.
	 */
	private int missionPromptDelay;
	private Image destroyImg;
	/**
	 * showLogo is -1 before a logo screen starts and 0 while it shows. showLogoTime is the
	 * deadline computed from the current time when the screen starts.
	 */
	private int showLogo, showLogoTime;
	/**
	 * Set by any key press. engine_logo() ends the cover screen when it sees this flag, and clears
	 * it.
	 */
	private boolean isKeyPressed_sysConfig;
	private Image logoImg;

	/**
	 * Copied from GameMIDlet.sWidth and sHeight in the constructor and used for all layout.
	 */
	private static int gScreenWidth, gScreenHeight;
	private boolean isVictorySoundPlayed;
	/**
	 * Drives the wipe drawn by drawClearScreen(), which clamps it to 0..700 ms. In sysState 8 it
	 * rises on the map, and reaching 700 starts the fight. In a fight it falls from 700, and
	 * reaching 0 returns to play.
	 */
	private int clearScreenTime;
	/**
	 * Number of arrowTrail slots filled by bowUsed(), at most 32. drawBowEffect() draws nothing
	 * while it is 0.
	 */
	private int arrowCount;
	private boolean isEndSoundPlayed;
	private int arrowTrailX[];
	private int arrowTrailY[];
	private int arrowTrailTime[];
	/**
	 * Item charge in milliseconds. It grows by each slice in updateGame(), and an item can be used
	 * in a fight only at 8000 or more. While sysState is 9 it is reused as a flag: 0 during the
	 * fade and 1 once the closing text is shown.
	 */
	private int manaRenewTime;
	private Image screenBufImg;
	/**
	 * dialogOrUseGoods() sets the shield to 15000 ms with power 2. updateGame() counts the time
	 * down, and drawShieldProtecting() draws the second arc and spark only while power is above 1.
	 */
	public static int shieldProtectTime, shieldProtectPower;
	/**
	 * Terrain images indexed by position in mapImgIndexArray. loadMapInfo() keeps each one only
	 * long enough to copy it into tileImage, then drops it.
	 */
	private Image mapImgArray[];
	/**
	 * 当前场景每一小格地图的可通过性,取自mapCanPassInfo中对应的位
	 */
	public static byte mapPassInfo[];
	private Image effectsImg;
	/**
	 * Set whenever a scene finishes loading. engine() then starts the matching background loop
	 * once and clears the flag.
	 */
	private boolean canPlaySound;
	/**
	 * Sum of the monsters in every won fight, added in processVictory(). The closing text shows
	 * it.
	 */
	private int allMonstersKilled;
	/**
	 * Set true on each loading step and cleared when a one-shot sound starts, so initGUI() turns
	 * music back on after a menu only when no such sound had started.
	 */
	private boolean canResumeMusic;
	/**
	 * ID of the loop now playing. playSound() restarts only for a different ID, and initGUI()
	 * stores -65535 so the next call always plays.
	 */
	private static int soundID;
	/**
	 * Set by heroBeSlain() just before saving, so the record stores half of full health. Cleared
	 * at the end of each full load.
	 */
	private boolean heroDead;
	/**
	 * Milliseconds left during which play keys are ignored. updateGame() counts it down, and
	 * setShadeTime() also resets the hero's direction.
	 */
	public static int shadeTime;
	/**
	 * True while processScreenEffect() drew an overlay this frame. acceptKeyAction() ignores play
	 * keys while it is set.
	 */
	private boolean isScreenShading;
	/**
	 * darkness is the overlay timer in ms. updateGame() counts it up when darknessDirection is 1
	 * and down when it is 0, and draw() turns darkness >> 3 into the overlay alpha.
	 */
	private int darkness, darknessDirection;
	/**
	 * False until loadingState 16 of a full load. draw() skips all game drawing before then, and
	 * initGame() resets and restores the hero only while it is false.
	 */
	private boolean isGameResInitCompleted;
	/**
	 * Four fight start cells packed as x << 16 | y. loadMapInfo() copies them from the
	 * fightMonstersPos row of the current colour mode, and createMonsters() uses them in slot
	 * order.
	 */
	private int monsterPosPacked[];
	/**
	 * Layout values for the info window: the text width, the rows visible, and the number of rows
	 * built for the stats and goods pages.
	 */
	private int infoWidth, pageRowCount, statsRowCount, goodsRowCount;
	/**
	 * Three title pages split into lines, indexed by sysTitleID: 0 stats, 1 inventory, 2 micro
	 * map.
	 */
	private String sysTitleStr[][];
	/**
	 * Parallel row arrays filled by addInfoRow(): the label is drawn at the left, and the bold
	 * value and the suffix are right-aligned.
	 */
	private String goodsLabels[], goodsValues[], goodsSuffixes[];
	private String statsLabels[], statsValues[], statsSuffixes[];
	private int sysTitleID;
	private Font sysStyleFont, boldStyleFont;
	/**
	 * The larger of the plain and bold font heights, used as the row pitch so a row fits either
	 * font.
	 */
	private int biggerFontHeight, boldFontHeight;
	/**
	 * Map position and facing saved by saveHeroPos() when a fight starts, and restored by
	 * returnFromFightScene().
	 */
	private int heroOnMapX_pixel, heroOnMapY_pixel ;	// 主角在当前场景中的坐标位置,单位:象素(pixel)
	private int heroOnMapDir;//主角朝向
	/**
	 * Logic position of the map monster that started the fight. loadMapInfo() puts it back there
	 * when the hero escapes.
	 */
	private int monstersX_logic,monstersY_logic; //the position of monster.

	/**
	 * Set to 1000 ms when a treasure is picked up. While it is positive the treasure is drawn
	 * rising over the hero, and when it reaches 0 the pickup message opens.
	 */
	public static int gettingTreasureTime;
	/**
	 * 0 on the map, 1 in a fight. Loading, music, Wave updates and leaving the scene all branch on
	 * it.
	 */
	public static int sceneMode;

	/**
	 * createMonsters() sums curFightExp from each monster record, and curFightGold is read from
	 * the fight scene data.
	 */
	private int curFightExp, curFightGold;	//	当前战斗获得的金钱和经验值
	/**
	 * Set by returnFromFightScene() unless an event rule clears it. When the map then reloads,
	 * loadMapInfo() puts the fought monster back at its saved position, and initGame() clears the
	 * flag after loading.
	 */
	private boolean isHeroEscape;

	/**
	 * Slot of the map monster that started the current fight. It indexes monsterMagInfoArray and
	 * the kill flags.
	 */
	private int mapFightMonsterID;
	/**
	 * Indexed by Role.imgIndexArray values and filled lazily by createImgObject(). loadMapInfo()
	 * clears it before creating a map's monsters and NPCs.
	 */
	private Image gameObjImgArray[];	//游戏中各种角色图像数据
	private Image goodsImg;
	/**
	 * Play time in ms, advanced only in sysState 2. It also drives the animation phases of effects
	 * and sprites.
	 */
	public static int gameSpendTime;
	/**
	 * Advanced on every processed slice in any state. Its low 9 bits time the blinking arrows and
	 * map markers.
	 */
	private int timeControlVar;
	/**
	 * Loading step counter. enterState() sets it to 0 and each loadResource() call raises it by
	 * one. Value 17 hands over to nextSysState, and engine() uses 18 and 19 to drop the time spent
	 * loading.
	 */
	private int loadingState;//Loading Resource stage state;
    /**
     * 0 when the hero left the last map by an edge exit, 1 when by a cave. initHeroExitOrCavePos()
     * and the save record use it.
     */
    private int exitOrCave;

	private Image greenCloudImg, grayCloudImg;
	/**
	 * Index of the NPC close enough to talk to, or -1. updateGame() refreshes it on each map
	 * slice.
	 */
	private int curNPCCount;
	/**
	 * dlgStrID is the string shown by the next message popup. missionDlgStrID keeps the latest
	 * mission message so key 5 can show it again.
	 */
	private int missionDlgStrID, dlgStrID;
	/**
	 * One byte per monster slot, map and day (see getMonsterFlagIndex()). A 1 means killed, so
	 * loadMapInfo() does not create that monster.
	 */
	private byte monsterKilledFlags[];
	/**
	 * The first curFightMonsterNum entries are live: map monsters on a map, fight monsters in a
	 * fight.
	 */
	public static Role monstersObjectArray[];
	/**
	 * curFightMonsterNum counts created monsters. fightMonstersCount is set to it once fight
	 * monsters exist and is 0 on a map, and updateGame() starts the victory pose when it is 0 in a
	 * fight.
	 */
	public static int curFightMonsterNum,fightMonstersCount;
	/**
	 * Three bytes per map monster, read from the map. Byte 0 set to 1 makes a won fight commit
	 * progress. Byte 1 set to 1 makes that progress a map event rather than a mission. Byte 2 set
	 * to 1 marks the monster killed for all remaining days.
	 */
	private byte[] monsterMagInfoArray;
	public static final int MaxMapMonsterNum = 8;
	/**
	 * Draw list rebuilt by createObjectBuf(): the hero first, then the NPCs visible at this
	 * mission, then the monsters. sortGameObject() orders it by y.
	 */
	private static Role objectBufArray[];
	private static int gObjectCount;
	/**
	 * 0 none, 1 switch to menu GUI 1, 2 switch to menu GUI 2. switchGUI() acts on it and clears
	 * it.
	 */
	private int pendingCommand;
	/**
	 * fireWizardFrameTime is 0 before its sequence, 1..1499 while it runs and 1500 or more when it
	 * is done. waterWizardFrameTime grows while in map 31, and NPC image 10 gets its marker and
	 * can be talked to only at 3000 or more.
	 */
	public static int waterWizardFrameTime, fireWizardFrameTime;
	/**
	 * Selected item slot. switchGoods() cycles it over slots 0 to 3.
	 */
	private int curGoodsIndex;
	private int colorChangeTime;
	public static final int elixirIndex=3;
	public static final int swordPowerIndex = 4;
	/**
	 * 主角的装备信息
	 */
	public static int[] equipInfo;
	private Image gCoverImg;
	private int sysState;//主状态机
	private int nextSysState;//下一个状态机
	private int lastSysState;

	private int mapExitID;
	private static byte impassibleBlockInfoArray[];
	private static int impassibleBlockCount;

	private Command menuCommand;
	private Image gBntImg;

	private int allMapNum;

	private Image shadowImg;
	private Image numAndIconImg;

	private byte missionPromptDlgInfo[];

    private static boolean isMissionPromptPending;

    public static byte NPCDialogMsg[][];
    private boolean mustDrawGame;
    private static int missionNPCX_pixel, missionNPCY_pixel;	//当前任务NPC的位置坐标
    private static int missionNPCID;	//当前场景中任务NPC的ID
    private int curFightSceneIndex;
    public static int curMapIndex;
    private int lastMapIndex;
    private static int bossSceneCount;
    private static final byte[] dayInfoArray = {
                                               12, 0,13,7, 24, 0,13,7,
                                               32, 0,13,7, 42, 0, 13, 7,
                                               51, 0, 13,7, 58, 0,13,7,
                                               64, 0,11,7,
                                               127, 127, 127, 127};
    private static int day;
    private int dayState;
    private boolean isNewDay;	//	是否正在显示新的一天
    private int mapIndex_role;
    public static int heroHealFrameTime;

    private boolean isKeyPressed;
    private int defineKeyCode;
    private int releaseKeyValue;
    private boolean isKeyOnIdle;
    private boolean isKeyReleased;
    private int keyPressedCount;
	private static Image tileImage;
	public static byte mapCellDataArray[]; //场景在每个格子上设置的数据，mapCellWidth*mapCellHeight个
	public static int mapCellWidth;		//场景宽度在Cell中的个数（一个字节为一个Cell）
	public static int mapCellHeight;		//场景高度在Cell中的个数
	private static final int game_exp_level[] = new int[] { 0, 10, 50, 100, 200, 400, 600, 850, 1100, 1400, 1700, 2000, 2300, 2600, 2900, 3200, 3500};			//经验值对应的等级
	private static final int game_strength_level[] = new int[] {1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 8, 9};	//力量值对应的等级
    private static final int game_mana_level[] = new int[] { 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3,4,4,4,4,4,5};		//法力值对应的等级
    private static int sinTable[];

	// CRC32 lookup table
	private static final int[] crcTable = makeCrcTable();

	public static Role hero;
	public static Role NPCObjectArray[];
	public int gold;
	private int exp;
	public int mana, level;
	private int sysTimeslice;
	private int heroMapExitOffsetX_pixel, heroMapExitOffsetY_pixel;
	public static int victoryPoseTime;	//Fighting victory,hero's posing time
	private final static int MaxMapNPCNum = 5; //Max NPC number in a map
	private final static int MaxRoleNum = 1 + MaxMapMonsterNum + MaxMapNPCNum; //1:hero
	private static final int missionGoodsInfo[] =
	{
	20, 1,
	35, 2,
	40, 3,
	45, 8,
	51, 4,
	59, 5
	};
	public static int missionID;
	public static byte curMapEventID[];
	public static int curMapNPCNum;
	public static byte treasureInfoArray[];
	public static int treasureCount;
	public static byte treasureValidArray[];
	private String gameMsgStr[];
	private static byte missionGoodsImgFrame[],missionGoodsNum[];
	public static byte mapScriptInfo[];
	private byte[] mapExit;
	private int mapExitNum;
	public static byte[] mapCaveInfo;
	public static int mapCaveNum;
        private boolean isHeroChangeMap;
        //each terrain image has mapImgCellHeight[t] rows,and each row has mapImgCellNumArray[t] columns
        private byte[] mapImgCellHeight, mapImgCellNumArray;
        private int curMapImgNum;
        private byte[] mapImgIndexInBufImg;

	private byte fightSceneInfoArray[];
	private byte monsterAttributeInfo[];
	private int popWindowWidth, popWindowHeight;	//弹出信息窗口的大小(像素)
	/**
	 * 弹出信息窗口在屏幕中的坐标位置
	 */
	private int popWindowX, popWindowY;
	private boolean isRepaintPopWindow;
	private int pageIndex;
	private boolean isLastInfoPage;
	private int victoryState;
	private int epicenterX, epicenterY, showBrokenTime;

	private static Image screenMapBufImg;
	private static int sMapBufImgWidth,sMapBufImgHeight;	//场景缓冲区的宽度和高度(cell单位)
	private static int gViewX_cell,gViewY_cell;
	private static Graphics mapGraphics;

	private byte[][] dialogScript;
	public static int MapCellSize = 16;
	/**
	 * 初始游戏参数
	 */
	private static int heroStartX = 27 * MapCellSize;
	private static int heroStartY = 14 * MapCellSize;
	//战斗画面中己方角色位置
	private static int heroFightPosX = 7, heroFightPosY = 13;
	private int curMapColorMode;

	private static byte [][]fightMonstersPos =
	{ {7,4,7,8,2,8,13,8},//0
	  {7,4,7,8,2,8,13,8},//1
	  {3,8,12,8,7,3,7,8},
	  {3,4,12,4,3,9,12,9},
	  {3,4,12,4,5,8,10,8},
	  {3,4,12,4,5,8,10,8},
	  {3,4,12,4,5,8,10,8}//6
	};
	/**
	 * 场景颜色渐变
	 */
	private final static int[] clearStartColor ={
	0x90BF2D,
	0x836A49,
	0xD6AE73,
	0x636152,
	0xAD9A5A,
	0xC66931,
	0x63694A
	};
	private final static int[] clearEndColor = {
	0x78891D,
	0x745027,
	0x9C6931,
	0x423831,
	0x6B6142,
	0x7B2810,
	0x314529};
	private static final int GameMapIndexStart = 1;
	private static final byte[] mapImgIndexArray =
	{5,6,7,8,9,10,11,12,13,14,15,16,19,20,21};
	//对应于同样下标的地形图像,每一位表示一格的可通过性
	private static final int[] mapCanPassInfo =
	{
	63,4031,1964031,1073741815,3900,818122296,16777215,16776063,
	1073741806,1073741775,1073691775,1073712696,16772990,15,4095,
	};
	private final static int NPC_blood = 2;
	private final static int NPC_sword = 3;
	private final static int NPC_witch = 4;

	private final static int StrID_blood = 55;
	private final static int StrID_sword        = 56;
	private final static int StrID_sword_unable = 57;
	private final static int StrID_buy_failed = 42;
	private final static int StrID_buy_succeeded = 46;
	//各场景的颜色模式
	private static final byte[] mapColorMode =
                               { 0,1,0,0,
                                 0,1,0,0,
                                 2,3,0,4,
                                 4,2,1,3,
                                 2,5,1,0,
                                 0,1,6,0,
                                 1,0,2,3};

   /**
    * 各场景的小地图在地图中的位置,-1表示无小地图
    ***/
   private byte[] microMapX, microMapY;
   private static final byte microMapLocation[] =
   {33,-1,34,32,35,
	-1,24,44,54,-1,
	14, 4,-1,31,-1,
	-1,30,-1,-1,53,
	63,-1,-1,36,-1,
	-1,46,-1};
   private byte[] gameMapOpenFlag;

	private static final byte[] missionMapID =
	{
	0,3,3,3,
	3,0,4,4,
	0,0,0,0,
	0,6,6,6,
	0,7,7,0,
	8,8,8,8,
	0,6,10,6,
	11,11,11,6,
	0,0,13,13,
	13,13,16,16,
	16,13,0,0,
	3,3,20,20,
	20,20,20,0,
	23,23,23,23,
	23,23,23,0,
	0,26,26,26,
	0,0};

	private final static int EventMissionID = 10;
	/**
	 * 脚本对话
	 */
	public final static int BossDlgMapID = 29;
	public final static int NPCMapID = 28;
	/**
	 * 当前场景BOSS出现事件与NPC出现事件对应ID
	 */
	private static final byte bossSceneEventInfo[] =
	{28,5,4,10,9,0,19,12,
	 11,24,17,16,27,22,
	 20,26,25,23,25,25,
	 0,25,27,0};
	private static Image eventGoodsImg;
	private static int dayLen = 6;
        public static int logoTime;
	public Image logo0Img, logo1Img, logo2Img, logo3Img;
	boolean isKeyPressed_splogo;
	private static Image dlgBgImg;
	public static String str_debug;
	public static int freeMemory, totalMemory;

	/** Creates a new game instance */
	public DoomsDay() {
		System.out.println("FantasyWarrior2_Good construction.");
		showLogo = -1;
		showLogoTime = -1;
		isKeyPressed_sysConfig = false;
		logoImg = null;
		int i = 0;

		gameObjImgArray = null;
		goodsImg = null;

		monsterKilledFlags = null;
		monsterMagInfoArray = null;
		pendingCommand = 0;

		missionPromptDlgInfo = null;

		heroMapExitOffsetX_pixel = -65536000;
		heroMapExitOffsetY_pixel = -65536000;

     		menuCommand = new Command("", Command.BACK, 1);
		gBntImg = ResLoader.getImage(1,"r");
		gCoverImg = ResLoader.getImage(48,"r");

                 try {
                 if(dlgBgImg == null){
                     dlgBgImg = Image.createImage("/dlgBg.png");
                 }
                 if(eventGoodsImg == null){
                     eventGoodsImg = Image.createImage("/eventGoods.png");
                 }
                 }catch(Exception e){}
		mapPassInfo = new byte[256];
		arrowTrailX = new int[32];
		arrowTrailY = new int[32];
		arrowTrailTime = new int[32];
		mapExit = new byte[20];
		mapCaveInfo = new byte[12];
		impassibleBlockInfoArray = new byte[49];
		NPCObjectArray = new Role[MaxMapNPCNum];
		treasureInfoArray = new byte[36];
		objectBufArray = new Role[MaxRoleNum];
		monstersObjectArray = new Role[MaxMapMonsterNum];
		monsterMagInfoArray = new byte[MaxMapMonsterNum*3];
		gameObjImgArray = new Image[Role.roleInfoArray.length];
		mapImgCellHeight = new byte[18];
		mapImgCellNumArray = new byte[18];
		mapImgArray = new Image[18];
		mapImgIndexInBufImg = new byte[22];
		for(i = 0; i < mapImgIndexInBufImg.length;i++){
			mapImgIndexInBufImg[i] = (byte)127;
		}

		initSinTable();

		equipInfo = new int [6];
		missionGoodsImgFrame = new byte[4];
		missionGoodsNum = new byte[4];

		sysStyleFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
		boldStyleFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);

		int sysfontHeight = sysStyleFont.getHeight();
		boldFontHeight = boldStyleFont.getHeight();

		biggerFontHeight = sysfontHeight;
		if (boldFontHeight > sysfontHeight)
			biggerFontHeight = boldFontHeight;
		Wave.setWaveAttribute(2);
		isGameResInitCompleted = false;

		DataStore.setVar(8,1);
		if (!hasGameRecord())//没有读到存储数据
		{
			DataStore.setItemState(15,1);
			DataStore.setVar(8, 0);
		}

		soundControl = super.soundInterface;

		for (i=49;i<=72;i++)
		{
			super.soundInterface.loadSound(i);
		}

		monsterPosPacked = new int[4];

		gScreenWidth = GameMIDlet.sWidth;
		gScreenHeight = GameMIDlet.sHeight;

 		microMapX = new byte[microMapLocation.length];
		microMapY = new byte[microMapLocation.length];
		gameMapOpenFlag = new byte[30];
		for(i = 0; i < microMapLocation.length; i++){
			if(microMapLocation[i] < 0)
				continue;
			int location = (int)microMapLocation[i]&0xff;
			microMapY[i] = (byte)(location / 10);
			microMapX[i] = (byte) (location -  microMapY[i] * 10);
		}

		monsterAttributeInfo = ResLoader.getByteData("monsters");
		fightSceneInfoArray = ResLoader.getImgByteData(76,"r");
		dialogScript = ResLoader.getDlgByteData("dialog.g");
			System.out.println("return from FantasyWarrior2_Good construction.");

	}

	/**
	 * popWindowWidth, popWindowHeight: width & height of pop window
	 * popWindowX, popWindowY: position of pop window relative to screen
	 */
	public void initPopWindow() {
		pageIndex = 0;
		popWindowWidth = 124 * gScreenWidth >> 7;
		popWindowHeight = 4 * sysStyleFont.getHeight() + 12 +12+12;

		if (isNewDay) {
			popWindowHeight =2 * sysStyleFont.getHeight() +12 +12 +12;
			isNewDay = false;
		}
		else if(nextSysState == 3)
			popWindowHeight = 96 * gScreenHeight>>7;
		popWindowX = gScreenWidth - popWindowWidth >> 1;
		popWindowY = gScreenHeight - popWindowHeight - (gScreenHeight >> 3);
		isRepaintPopWindow = true;
	}

	// Initial HERO State!
	private void initHeroState() {
		//Initial flag variable
		isHeroChangeMap = false;
		sceneMode = 0;
		isHeroEscape = false;
                dayState = 0;

		enterState(2);
	}

        private void newGame(){
		curMapIndex = GameMapIndexStart;
		lastMapIndex = curMapIndex;
		mapIndex_role =0;
		missionID = 0;
                day = 0;
		bossSceneCount = 0;
		hero.setPos_pixel( heroStartX, heroStartY );
		heroOnMapX_pixel = heroStartX;
		heroOnMapY_pixel = heroStartY;
		allMonstersKilled = 0;
		fireWizardFrameTime = 0;
		waterWizardFrameTime = 0;
		gold = 0; exp = 0; level = -1;
		roleUpgrade();
		curGoodsIndex = 0;
		hero.dir = 2;
		monsterKilledFlags = null;
		curMapEventID = null;
        	treasureValidArray = null;
		shadeTime = 0;

		int gameMapOpenFlagCount = gameMapOpenFlag.length;
		for(int i = 0; i < gameMapOpenFlagCount; i++)
			gameMapOpenFlag[i] = 0;
		for (int i = 0; i < 6;i++)
		  equipInfo[i] = 0;
		equipInfo[swordPowerIndex] = 1;
		for(int i = 0; i < 4;i++){
		    missionGoodsImgFrame[i] = (byte)127;
		    missionGoodsNum[i] = (byte)0;
		}
		darkness = 0;
		darknessDirection = 0;
		hero.faintTime = 0;
		gettingTreasureTime = 0;
		canResumeMusic = false;
		}

	// sorts the game objects by their y position
	private void sortGameObject()
	{
	  Role[] ArrayObj = objectBufArray;
	  Role tempObj;
	   for (int i = gObjectCount-1; i >=0; i--)
	  	 for (int j = 0; j < i; j++)
	   	 {

	    	  if (ArrayObj[j].y_pixel > ArrayObj[i].y_pixel)
	          {
	    	   tempObj =ArrayObj[j];
	           ArrayObj[j] = ArrayObj[i];
	           ArrayObj[i] = tempObj;
	          }
	   	 }
	}

	private void getMapPassInfo(){
		int mapImgIndex = 0;
		int passIndex = 0;
		int curMapImgNum = this.curMapImgNum;
		for(int j = 0; j < curMapImgNum;j++){

			int imgID = mapImgIndexInBufImg[mapImgIndex];

			int impasibleInfo_value = mapCanPassInfo[imgID];

                          for(int p = 0; p < mapImgCellNumArray[imgID]; p++ ){
				int impbit_value = 1 << p;
				int curBit_value = (impasibleInfo_value & impbit_value);
				mapPassInfo[passIndex] = (byte)(curBit_value >> p);
				passIndex++;
			}

		  mapImgIndex+=mapImgCellHeight[imgID];
		}
	}

	/**
	 * 创建游戏用的Map画面缓冲区
	 */
	private void createMapBufImg(){

		if (screenMapBufImg==null)
		{
			ResLoader.closeDataInputStream();

	        //创建场景缓冲区
			sMapBufImgWidth = (gScreenWidth/MapCellSize) + 1;
			if(gScreenWidth%MapCellSize != 0)
				sMapBufImgWidth++;
			sMapBufImgHeight = (gScreenHeight/MapCellSize) + 1;
			if(gScreenHeight%MapCellSize!=0)
				sMapBufImgHeight++;
			screenMapBufImg = Image.createImage(sMapBufImgWidth*MapCellSize,sMapBufImgHeight*MapCellSize);
			mapGraphics = screenMapBufImg.getGraphics();
		}

		int index = 0;
		for(int y = 0; y < mapCellHeight; y++){
			for(int x = 0; x < mapCellWidth; x++){
				changeMapData(x,y, mapCellDataArray[index++]);
			}
		}

	}

	// builds a monster image: copies the colour data into the image bytes and rewrites the chunk CRC
	private Image createMonsterImage(int index1, int index2)
	  {
	  		int index;
			byte monsterImg[] = ResLoader.getImgByteData(index1,"r");

	        byte[] attri = ResLoader.getImgByteData(index2,"r");

			int k = 0;
			int j = 41;
			int len1 = attri[k]*3;
			k += 2;
			for (int i=0;i<len1;i++)
			{
			monsterImg[j] = attri[k];

			j++;
			k++;

			}
			len1 = len1+4;
			index = j - len1;

			int crc = crc32(monsterImg, index, len1);
	        writeIntBigEndian(monsterImg, index + len1, crc);
			Image image = Image.createImage(monsterImg,0,monsterImg.length);
			return image;



	   }

	private void writeIntBigEndian(byte[] d, int i, int v) {
    d[i + 3] = (byte) (v & 0xff);
    v >>>= 8;

    d[i + 2] = (byte) (v & 0xff);
    v >>>= 8;

    d[i + 1] = (byte) (v & 0xff);
    d[i] = (byte) (v >>> 8);
  }

    private static int[] makeCrcTable() {
    int i, j;
    int c;
    int[] crc_table = new int[256];

    for (i = 0; i < 256; i++) {
      c = i;
      for (j = 0; j < 8; j++) {
        if ((c & 1) == 0) {
          c = c >>> 1;
        } else {
          c = 0xedb88320 ^ (c >>> 1);
        }
      }
      crc_table[i] = c;
    }
    return crc_table;
  }

  private int crc32(byte[] buf, int start, int len) {
    int c = 0xffffffff;

	while (len-- > 0) {
        int b = buf[start++];
        c = crcTable[(c ^ b) & 0xff] ^ (c >>> 8);
      }

	return c ^ 0xffffffff; // Xor with 0xffffffff to invert the bits
  }
// 主角起始像素位置


  // 生成512步一周的正弦表,幅值为32768
  private void initSinTable() {
    int i = 0;
    int j = 0x8000;
    sinTable = new int[512];
    for (int k = 0; k < 512; k++) {
      sinTable[k] = i;
      j -= i * 402 >> 15;
      i += j * 402 >> 15;
    }
  }

  public static int sin(int i) {
    return sinTable[(i & 0x1ff)];
  }

  public static int cos(int i) {
    return sin(i - 128);
  }

    protected void destroy() {
        freeObject();
    }

    protected void loadGameData() {
    }

    protected void onResumeLogo() {
    }


    protected void onPause() {
        pendingCommand = 2;
        return;
    }
    protected void releaseGameState() {
        return;
    }
    
    protected void initGameState() {
        return;
    }
    
    protected void releaseResources() {
        return;
    }


    private boolean hasGameRecord() {
        DataStore.closeStreams();
        if (DataStore.openInputStream("s", 1) == null) {
            return false;
        }
        DataStore.closeStreams();
        return true;
    }

    /**
     * 读取游戏存盘
     */
    private void readGameRecords() {
        if (hasGameRecord()) {
            DataStore.closeStreams();
            try {
                DataInputStream inputStream = DataStore.openInputStream("s", 1);

                curMapIndex = inputStream.read(); // 场景的索引

                lastMapIndex = curMapIndex;
                mapIndex_role = inputStream.read();
                day = inputStream.read();
                missionID = inputStream.read();

                allMonstersKilled = inputStream.readInt();

                fireWizardFrameTime = inputStream.readInt();
                waterWizardFrameTime = inputStream.readInt();


                curGoodsIndex = inputStream.readByte();
                gold = inputStream.readInt();
                exp = inputStream.readInt();

                level = inputStream.read();



                mana = inputStream.read();
                hero.strength = inputStream.read();
                hero.curHealth = inputStream.read();
                hero.allHealth = inputStream.read();



                int length = gameMapOpenFlag.length;
                for (int i = 0; i < length; i++) {
                    gameMapOpenFlag[i] = inputStream.readByte();
                }

                for (int i = 0; i < 6; i++) {
                    equipInfo[i] = inputStream.read();
                }




                for (int i = 0; i < 4; i++) {
                    missionGoodsImgFrame[i] = inputStream.readByte();
                    missionGoodsNum[i] = inputStream.readByte();
                }

                bossSceneCount = inputStream.readByte();

                missionDlgStrID = inputStream.read();
                dlgStrID = inputStream.read();
                
                int fbyteCount = inputStream.readInt();
                monsterKilledFlags = new byte[fbyteCount];
                for (int i = 0; i < fbyteCount; i++) {
                    monsterKilledFlags[i] = inputStream.readByte();
                }
                
                
                int treasureCount = inputStream.readInt();
                treasureValidArray = new byte[treasureCount];
                for (int i = 0; i < treasureCount; i++) {
                    treasureValidArray[i] = inputStream.readByte();
                }

                int eventCount = inputStream.read();
                curMapEventID = new byte[eventCount];
                for (int i = 0; i < eventCount; i++) {
                    curMapEventID[i] = inputStream.readByte();
                }

                if (curMapIndex == 1) {
                    isHeroChangeMap = false;
                    hero.setPos_pixel(heroStartX, heroStartY);
                    hero.dir = 2;
                } else {
                    isHeroChangeMap = true;
                    exitOrCave = inputStream.read();
                    hero.cavePointNextMapCaveID = inputStream.read();
                    if (exitOrCave == 0) {
                        mapExitID = inputStream.read();
                        heroMapExitOffsetX_pixel = inputStream.readInt();
                        heroMapExitOffsetY_pixel = inputStream.readInt();

                        hero.dir = (mapExitID);
                    }
                }
                DataStore.closeStreams();
            } catch (Exception ex) {

            }

        }
    }

    /**
     * 存储游戏记录
     */
    private void saveGameRecords() {
        DataStore.closeStreams();
        DataOutputStream outputStream = DataStore.openOutputStream("s", 1);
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
            outputStream.writeByte(((byte) hero.strength));



            // With heroDead set, half of allHealth is saved in place of curHealth, so an
            // allHealth of 40 saves 20.
            if (heroDead) {
                outputStream.writeByte(hero.allHealth >> 1);
            } else {
                outputStream.writeByte(((byte) hero.curHealth));
            }
            outputStream.writeByte(((byte) hero.allHealth));

            int length = gameMapOpenFlag.length;
            for (int i = 0; i < length; i++) {
                outputStream.writeByte(gameMapOpenFlag[i]);
            }

            for (int i = 0; i < 6; i++) {
                outputStream.writeByte(((byte) equipInfo[i]));
            }




            for (int i = 0; i < 4; i++) {
                outputStream.writeByte(missionGoodsImgFrame[i]);
                outputStream.writeByte(missionGoodsNum[i]);
            }

            outputStream.writeByte(((byte) bossSceneCount));

            outputStream.writeByte(((byte) missionDlgStrID));
            outputStream.writeByte(((byte) dlgStrID));
            
            

            int length1 = monsterKilledFlags.length;
            outputStream.writeInt(length1);
            for (int i = 0; i < length1; i++) {
                outputStream.writeByte(monsterKilledFlags[i]);
            }

            int length2 = treasureValidArray.length;
            outputStream.writeInt(length2);
            for (int i = 0; i < length2; i++) {
                outputStream.writeByte(treasureValidArray[i]);
            }

            int length3 = curMapEventID.length;
            outputStream.writeByte(length3);
            for (int i = 0; i < length3; i++) {
                outputStream.writeByte(curMapEventID[i]);
            }

            outputStream.writeByte(((byte) exitOrCave));
            outputStream.writeByte(((byte) hero.cavePointNextMapCaveID));


            outputStream.writeByte((byte)mapExitID);
            outputStream.writeInt(heroMapExitOffsetX_pixel);
            outputStream.writeInt(heroMapExitOffsetY_pixel);


        } catch (Exception e) {
        }

        DataStore.closeStreams();
    }

    private void deleteGameRecord() {
        try {            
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
            if (timeStep > 150) {
              timeStep = 150;
            }

            sysTimeslice += timeStep;
            if (loadingState == 18) {
              sysTimeslice = 0;
              loadingState++;
            } else if (loadingState == 19) {
              loadingState = 0;
              resetSysClock();
              sysTimeslice = 0;
            }

            if (sysTimeslice >= 25) {
              // 时间间隔递减
              colorChangeTime -= sysTimeslice;

                if (isKeyPressed) {  
                    acceptKeyAction();
                }

                if (canPlaySound && missionID < 45) { // 播放场景音乐 
                    if (sceneMode == 1) { // 战斗时     
                        if (curMapIndex == BossDlgMapID) { 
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
                    updateGame(sysTimeslice);
                    gameSpendTime += sysTimeslice; // 游戏花费时间统计

              } else if (sysState == 9) { // 窗口显示随时间消失
                if (manaRenewTime == 0) {
                  darkness += sysTimeslice;
                  mustDrawGame = true;
                    if (darkness >= 2040) { // 2040毫秒后
                        isRepaintPopWindow = true;
                        mustDrawGame = false;
                        darkness = 0;
                        darknessDirection = 0;
                      manaRenewTime = 1;
                    }
                }
              } else if (sysState == 8) {
                if (sceneMode == 0) {
                  clearScreenTime += sysTimeslice;
                } else {
                  clearScreenTime -= sysTimeslice;
                }
                mustDrawGame = true;
              }

                if (isKeyReleased) { // 有键事件
                    updateIdleDirection();
                }

                timeControlVar += sysTimeslice;
                sysTimeslice = 0;
            }

        } else { // 载入状态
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
        this.mapFightMonsterID = mapFightMonsterID; // 保存战斗的定义ID

        // 由地图战斗怪物ID获得地图战斗怪物索引
        int monsterID = getMonsterID(mapFightMonsterID);
        // 保存战斗怪物位置
        monstersX_logic = monstersObjectArray[monsterID].x_logic;
        monstersY_logic = monstersObjectArray[monsterID].y_logic;

        sceneMode = 1;
        mustDrawGame = true;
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
        if (loadingState == 1) {
            if (logoImg != null) {
                logoImg = null;  
            }  
            freeObject();
            Wave.initialize(1);
            isMissionPromptPending = true;
            curNPCCount = -1;
            if (tileImage == null) {// 建立地图屏幕快照的缓冲
                tileImage = Image.createImage(6 * MapCellSize, 22 * MapCellSize);
            }
        } else if (loadingState == 2) { 
            createImgObject(Role.imgIndexArray[13]);

        } else if (loadingState == 3) {
            if (hero == null) {
                byte heroImgIndex = Role.imgIndexArray[13];
                hero = new Role(0, 0, gameObjImgArray[heroImgIndex]);  
            }
            hero.initDirection();
            clearScreenTime = 0; // 清屏事件状态
            hero.hpChangeTime = -500;
            hero.attackReboundTime = 0;
            hero.curTreasureID_hero = 127;
            missionPromptDelay = 0;
            showBrokenTime = 0;
            shieldProtectTime = 0;
            // Scales mana to time: mana 10 gives 8000, the level at which getManaTintColor starts
            // tinting, and mana 5 gives 4000.
            manaRenewTime = 8000 * mana / 10;
            victoryPoseTime = 0;
            heroHealFrameTime = 0;
            if (fireWizardFrameTime >= 1) {
                fireWizardFrameTime = 1500;
            }

            if (curMapIndex == 31) {
                if (waterWizardFrameTime > 0) {
                    waterWizardFrameTime = 3000;
                } else {
                    setShadeTime(3000);
                }
            }
        } else if (loadingState == 4) {
            if (!isGameResInitCompleted) {
                hero.initFight_hero();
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
                isEndSoundPlayed = false;
                canPlaySound = true;// 场景改变重新播放场景音乐

                if (sceneMode == 0) { // 地图模式,载入地图信息
                    loadMapInfo(curMapIndex);
                } else { // 读入战斗场景信息,创建战斗怪物
                    loadMapInfo(curFightSceneIndex);
                  createFightMonsters(hero.sceneIndex);
                    saveHeroPos();

                  if (curMapIndex == BossDlgMapID || missionID == EventMissionID) {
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

            if (curMapIndex < gameMapOpenFlag.length
                    && (curMapIndex != BossDlgMapID && curMapIndex != NPCMapID && microMapLocation[curMapIndex] > 0)) {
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

            if (effectsImg == null) {
                effectsImg = ResLoader.getImage(40, "r");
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
                clearScreenTime = 700;
                sysState = 8;
            }
            heroDead = false;
            isGameResInitCompleted = true; // 游戏加载完毕
        }

    }

    /**
     * 初始化地图战斗场景的战斗怪物
     * @param sceneIndex
     */
    private void createFightMonsters(int sceneIndex) {
        int cursor = sceneIndex;
        int sceneCount = (int) fightSceneInfoArray[cursor++]&0xff;
        cursor += sceneCount;
        curFightGold = (int) fightSceneInfoArray[cursor++]&0xff;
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
        canResumeMusic = true; // 载入状态 开启载入标记

        if (nextSysState == 4 || nextSysState == 6 || nextSysState == 7) {

            if (loadingState == 1) {
                showNotice(ResLoader.getReplacedString(dlgStrID, gameMsgStr));
                loadingState = 16;
            }
        } else if (nextSysState == 9) {
            if (loadingState == 1) {
                pageIndex = 0;
                int y = gScreenHeight << 2;
                y /= 5;
                int h = (gScreenHeight - y) >> 1;
                DrawTools.showPopWindow(0, h, gScreenWidth, y, 0, 1, -1);
                DrawTools.getMsgStrings(ResLoader.getReplacedString(47,
                        new String[]{(new StringBuffer()).append("").append(allMonstersKilled).toString()}));
                darknessDirection = 1;
                darkness = 0;
                manaRenewTime = 0;
                loadingState = 16;
            }
        } else if (nextSysState == 3) {

            if (loadingState == 1) {
                initPopWindow();
            } else if (loadingState == 2) {
                initStatsTitle();
            }

            if (loadingState == 3) {
                initStatsContent();
            } else if (loadingState == 4) {
                initGoodsContent();
                loadingState = 16;
            }
        } else if (nextSysState == 5) {
            isVictorySoundPlayed = false;
            canResumeMusic = false;

            if (loadingState == 1) {
                showFightResult();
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
        if (loadingState == 17) { // 载入完毕
            mustDrawGame = true;
            sysState = nextSysState;
        }
        loadingState++;
    }

    /**
     * 转换状态
     * @param toState
     */
    private void enterState(int toState) {
        if (sysState != 1) {
          lastSysState = sysState; // 保存前一状态
          sysState = 1;
            nextSysState = toState;
            loadingState = 0;
            DrawTools.savedAnchor = 0;
        }
    }

    /**
     * 获得颜色
     * @param defaultColor
     * @param baseColor
     * @return
     */
    private int getManaTintColor(int defaultColor, int baseColor) {
        if (this.manaRenewTime >= 8000 && equipInfo[curGoodsIndex] != 0) {
          int s = this.manaRenewTime;
            s -= 8000;
            s = 8000 + (s & 1023);
            if (s > 8400) {
                s = 8400;
            }

            s = 8400 - s;
          int t = 400 - s;
            int r = (baseColor >> 16 & 255) * t / 400 + s * 200 / 400 << 16;
            int g = ((baseColor & 65280) >> 8) * t / 400 + s * 200 / 400 << 8;
            int b = (baseColor & 255) * t / 400 + s * 255 / 400;

            return r | g | b;
        }
        return defaultColor;
    }

	private void drawManaCumulate(Graphics g) {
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
		g.setColor(getManaTintColor(-12993537, -14090241));
		int barX = x + 2;
		int fillHeight = dyMana * 22 / 8000;
		int fillY = y + 26 - 2 - fillHeight;
		g.fillRect(barX, fillY, width, fillHeight);
		g.setColor(-7904196);
		g.fillRect(barX, y + 2, width, fillY - (y + 2));
	}

	private void playSound(int whichSoundID) {
		if (soundID != whichSoundID) {
			soundControl.stopSound();
			soundControl.playSound(whichSoundID, -1);
			soundID = whichSoundID;
		}
	}

	private void updateGame(int dt) {
		int i;
		if (this.darknessDirection == 0)
			this.darkness -= dt;
		else {
			this.darkness += dt;
		}
		if (missionID >= dayInfoArray[(day * 4 + 0)])
			dayPassProcess();
		heroHealFrameTime -= dt;
		if ((fireWizardFrameTime >= 1) && (fireWizardFrameTime < 1500)) {
			fireWizardFrameTime += dt;
			if (fireWizardFrameTime >= 1500) {
				createObjectBuf();
			}
		}

		if (curMapIndex == 31)
			waterWizardFrameTime += dt;
		shadeTime -= dt;
		this.showBrokenTime -= dt;
		this.missionPromptDelay -= this.sysTimeslice;
		if (victoryPoseTime > 0) {
			victoryPoseTime -= dt;
			if (victoryPoseTime <= 0) {
				processVictory();
				victoryPoseTime = -1;
			}
		}

		if (gettingTreasureTime > 0) {
			gettingTreasureTime -= dt;

			if (gettingTreasureTime <= 0) {
				if (treasureInfoArray[(hero.curTreasureID_hero * 6 + 3)] == 1) {
					if (treasureInfoArray[(hero.curTreasureID_hero * 6 + 4)] == 1)
						commitEvents(false);
					else
						commitEvents(true);
				}

				enterState(4);
				treasureValidArray[(curMapIndex * 6 + hero.curTreasureID_hero)] = 127;
				hero.curTreasureID_hero = 127;
			}
		}
		shieldProtectTime -= dt;

		for (i = 0; i < curFightMonsterNum; ++i)
			monstersObjectArray[i].isHitThisFrame = false;
		for (i = 0; i < curMapNPCNum; ++i)
			NPCObjectArray[i].isHitThisFrame = false;
		hero.run(dt, mapCellDataArray);

		for (i = 0; i < curFightMonsterNum; ++i) {
			monstersObjectArray[i].run(dt, mapCellDataArray);
		}
		for (i = 0; i < curMapNPCNum; ++i) {
			NPCObjectArray[i].run(dt, mapCellDataArray);
		}

		if ((sceneMode == 1) || (missionID == 57)) {
			Wave.run(dt);
			int waveID;
			if (missionID == 40) {
				waveID = monstersObjectArray[0].waveInfoArrayID_monsters[monstersObjectArray[0].protectWaveNum_monsters];

				if (Wave.waveY_pixel[waveID] >= 85) {
					commitEvents(true);
					Wave.waveState[waveID] = 2;
				}

			}

			for (i = 0; i < this.arrowCount; ++i) {
				this.arrowTrailTime[i] -= dt;
			}
		}

		this.manaRenewTime += dt;
		if (fightMonstersCount == 0)
			this.manaRenewTime = (8000 * mana / 10);

		sortGameObject();

		if (hero.isEnterCave) {
			curMapIndex = hero.cavePointMapID;
			this.exitOrCave = 1;
			this.isHeroChangeMap = true;
			enterState(2);
			hero.isEnterCave = false;
		} else if (hero.isShowCannotEnterCaveMsg) {
			this.dlgStrID = 41;
			this.gameMsgStr = null;
			enterState(4);
			hero.isShowCannotEnterCaveMsg = false;
		} else if (hero.mapScriptStrID_hero != -1) {
			this.dlgStrID = hero.mapScriptStrID_hero;
			if (curMapIndex == 1)
				missionDlgStrID = this.dlgStrID;
			this.gameMsgStr = null;
			enterState(4);
			hero.mapScriptStrID_hero = -1;

		} else if ((hero.curTreasureID_hero == 127)
				|| (gettingTreasureTime > 0)) {
			if (hero.curMonsterID_hero != -1) {
				if (sceneMode == 0)
					this.sysState = 8;
				else if (!hero.isAlive()) {
					if (!this.heroDead) {
						if (equipInfo[elixirIndex] != 0) {
							hero.heal_hero(hero.allHealth >> 1);
							--equipInfo[elixirIndex];
							hero.faintTime = 0;
						} else {
							if (hero.faintTime == 2000) {
								super.soundInterface.playSound(72, 1);
							}

							if (hero.faintTime <= 0) {
								if (missionID != EventMissionID) {
									heroBeSlain();
								} else
									returnFromFightScene();
							}
						}
					}
				} else if ((fightMonstersCount == 0) && (victoryPoseTime == 0)) {
					victoryPoseTime = 2000;
					setShadeTime(2000);
					super.soundInterface.playSound(62, 1);

					this.canResumeMusic = false;
				}

			} else {
				if (isMissionPromptPending) {
					if (this.missionPromptDelay <= 0) {
						promptMissionDlg();
					}
				}

				if (missionID == 55) {
					commitEvents(true);
					monsterKilledFlags[getMonsterFlagIndex(0, BossDlgMapID, day)] = 0;
					bossSceneCount += 1;
					hero.cavePointNextMapCaveID = 0;
					hero.isEnterCave = true;
					hero.cavePointMapID = BossDlgMapID;

				} else if (missionID == 57) {
					hero.underAttackInterval = 0;
					if (shadeTime <= 0) {
						setShadeTime(16777215);
					}
					if ((!hero.isAlive()) && (hero.faintTime <= 0)) {
						shadeTime = 0;
						commitEvents(true);
						returnFromFightScene();
					}

				}

				// look for an NPC close enough to the hero to talk to
				boolean npcFound = false;
				if (dayState == 0) {
					for (i = 0; i < curMapNPCNum; ++i)
						if ((Math.abs(hero.x_logic
								- NPCObjectArray[i].x_logic) > (MapCellSize << 16)
								+ (MapCellSize << 15))
								|| (Math.abs(hero.y_logic
								- NPCObjectArray[i].y_logic) > (MapCellSize << 16)
								+ (MapCellSize << 15)))
							continue;
						else {
							int num = NPCDialogMsg[i][0];
							byte missionIDBegin = NPCDialogMsg[i][(1 + num * 3 + 0)];
							byte missionIDEnd = NPCDialogMsg[i][(1 + num * 3 + 1)];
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
			byte goodsType = treasureInfoArray[(hero.curTreasureID_hero * 6 + 2)];
			this.gameMsgStr = null;
			int equipID = 127;
			int money = 0;
			switch (goodsType) {
				case 0:
					this.dlgStrID = 50;
					equipInfo[0] = 1;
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

			if (money > 0) {
				String[] moneyStr = new String[1];
				moneyStr[0] = ("" + money);
				this.dlgStrID = 40;
				this.gameMsgStr = moneyStr;
				this.gold += money;
			}

			gettingTreasureTime = 1000;
			setShadeTime(1000);
		}

	}

	private void dayPassProcess() {
		switch (this.dayState) {
			case 0:
				super.soundInterface.stopSound();
				this.canResumeMusic = false;
				soundControl.playSound(66, 1);
				soundID = 66;
			case 1:
				this.darknessDirection = 1;
				this.darkness = 0;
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
				this.darkness = 0;
				this.darknessDirection = 0;
				this.dayState = 4;
				break;
			case 4:
				hero.curHealth = hero.allHealth;
				curMapIndex = dayInfoArray[(day * 4 + 1)];
				this.isHeroChangeMap = false;
				enterState(2);
				hero.setPos_pixel(dayInfoArray[(day * 4 + 2)]
						* MapCellSize + 8, dayInfoArray[(day * 4 + 3)]
						* MapCellSize + MapCellSize);

				this.dayState = 5;
				// darknessDirection is 0 from state 3, so darkness counts down from 2048 in updateGame().
				this.darkness = 2048;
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
				DrawTools.savedAnchor = 1;
				this.dayState = 0;
		}
	}

	private void promptMissionDlg() {
		isMissionPromptPending = false;
		int count = missionPromptDlgInfo.length / 3;

		for (int index = 0; index < count; ++index) {
			boolean matchMapEvent = true;
			if (missionPromptDlgInfo[(index * 3 + 2)] == 1)
				matchMapEvent = false;
			if (((matchMapEvent) || (missionPromptDlgInfo[(index * 3 + 0)] != missionID))
					&& ((!matchMapEvent) || (missionPromptDlgInfo[(index * 3 + 0)] != curMapEventID[curMapIndex])))
				continue;
			if (matchMapEvent)
				commitEvents(true);
			else
				commitEvents(false);
			this.dlgStrID = (missionPromptDlgInfo[(index * 3 + 1)] & 0xFF);
			this.missionDlgStrID = this.dlgStrID;
			this.gameMsgStr = null;
			enterState(4);
			break;
		}
	}

	private static void createObjectBuf() {
		int i;
		for (i = 0; i < MaxRoleNum; ++i) {
			objectBufArray[i] = null;
		}

		System.gc();
		Thread.yield();
		objectBufArray[0] = hero;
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

	protected void onSysConfigEnd() {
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
			if (DataStore.getVar(9) == 0) {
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

	public void keyPressed_logo(int keyCode, int gameAction) {
		if (logoTime < 20) {
			logoTime = 20;
		} else
			logoTime = 40;
	}

	protected void updateMenu() {
		boolean soundOn = false;
		if (0 == DataStore.getVar(9))
			soundOn = true;
		super.soundInterface.setSoundState(soundOn);
	}

   	// 按距离划分等级：一格内为0，两格内为1，其余为2
   	public static  int getDistanceLevel(int dx,int dy){
   		dx=Math.abs(dx);
   		dy=Math.abs(dy);
   		if(dx<=(MapCellSize<<16)&&dy<=(MapCellSize<<16)) return 0;
   		if(dx<=(MapCellSize<<17)&&dy<=(MapCellSize<<17)) return 1;
   		return 2;
   	}


    public void initGUI() {
        pendingCommand = 0;
        isKeyOnIdle = true;
        isKeyPressed = false;
        isKeyReleased = false;
        keyPressedCount = 0;

       	super.canvasInterface.createCommand(menuCommand, gBntImg);

        DataStore.setItemState(15,0);
        this.mustDrawGame=true;
        if (DataStore.getVar(16) == 0) {
            // 新游戏：清除存档并初始化主角
            DataStore.setVar(8, 1);
            deleteGameRecord();
            this.isGameResInitCompleted=false;
            initHeroState();
        } 
        else {
            if (DrawTools.savedFlag) {	//弹出信息显示
                isRepaintPopWindow = true;//还原弹窗

                DrawTools.showPopWindow(DrawTools.savedX,DrawTools.savedY,
                        DrawTools.savedW,DrawTools.savedH,DrawTools.savedAlpha,
                		DrawTools.savedAnchor, DrawTools.savedTextColor);
                DrawTools.getMsgStrings(DrawTools.msgString);
                for (int i = 0; i < pageIndex; i++)
                    DrawTools.nextPage(1);

            }
            if(!isGameResInitCompleted)
            	initHeroState();
        }
        super.soundInterface.stopSound();		
		if(canResumeMusic){//重新打开声音
			canPlaySound=true;
		}
		soundID=-65535;
    }

protected void updateGUI(int x,int y) {


	}
    /**
     * 用于绘制过场后面的画面
     */
    protected void drawCover(Graphics g) {
        if (DataStore.getGUIID() != 1) {
            g.setColor(-1);// 刷白背景
            g.fillRect(0, 0, sWidth, sHeight);
        }
    }


    private void switchToMenuGUI() {
    	if(sysState!=1)
	        hero.initDirection();
        super.soundInterface.stopSound();
        super.canvasInterface.destroyCommand(menuCommand);
        super.menuGUIHandle.switchToMenuGUI(2);        
    }

    public void switchGUI() {
        if (pendingCommand == 1) {
            super.canvasInterface.destroyCommand(menuCommand);
            super.menuGUIHandle.switchToMenuGUI(1);
        }else if (pendingCommand == 2) {
            switchToMenuGUI();
        }
        
        pendingCommand = 0;
    }

    private void drawGameInfo(Graphics g) {
        gameInfo(g);
        // The up arrow shows only past the first page.
        if (pageIndex > 0)
            DrawTools.drawUpArrowhead(g,(gScreenWidth - 12 >> 1) ,
                    popWindowY + 2, true);
        if (!isLastInfoPage) {
            int y = popWindowY + popWindowHeight - 2;
            DrawTools.drawDownArrowheadOrClose(g,(gScreenWidth - 12 >> 1),
                    y - 12, false);
        }
    }
    private void gameInfo(Graphics g) {// 系统信息页
        int titleStart = popWindowY + 4 + 12;
        int titleHeight = (sysTitleStr[sysTitleID].length - 1) * boldFontHeight
                + (boldFontHeight * 8 / 7);
        int infoStart = titleStart + titleHeight + 2;
        int infoHeight = popWindowY + popWindowHeight - 4
                - 12 - infoStart;
        int x = popWindowX + 6;
        g.setClip(x, infoStart, infoWidth, infoHeight);
        if (sysTitleID == 0)
            drawStats(x, infoStart, infoWidth, infoHeight, g); // 属性显示
        else if (sysTitleID == 1) {
            drawInventory(x, infoStart, infoWidth, infoHeight, g); // 物品栏
        } else
            drawMicroMap(x, infoStart, infoWidth, infoHeight, true, g);// 地图显示
        g.setClip(0, 0, gScreenWidth, gScreenHeight);
        // 绘制title
        int max = 0;
        g.setFont(boldStyleFont);
        g.setColor(0xFF412D19);
        for (int i = 0, len = sysTitleStr[sysTitleID].length; i < len; i++) {
            String s = sysTitleStr[sysTitleID][i];
            int w = boldStyleFont.stringWidth(s);
            max = w > max ? w : max;
            g.drawString(s, gScreenWidth - w >> 1, titleStart + boldFontHeight
                    * i, Graphics.TOP | Graphics.LEFT);
        }
        // 标题两侧左右移动的箭头
        int x1 = (gScreenWidth - max >> 1) - 19;
        int y1 = titleStart + (titleHeight >> 1) - 4;
        int off = ((timeControlVar & 0x1ff) * 13) >> 10;
        int xf = x1 - off;
        g.setClip(xf, y1, 13, 8);
        g.drawImage(effectsImg, xf - 494, y1,
                Graphics.TOP | Graphics.LEFT);
        x1 = (gScreenWidth + max >> 1) + 6 + off;
        g.setClip(x1, y1, 13, 8);
        g.drawImage(effectsImg, x1 - 494,
                y1 - 8, Graphics.TOP | Graphics.LEFT);

    }

    private void drawInventory(int x, int y, int w, int h, Graphics g) {// 物品栏
        pageRowCount = h / biggerFontHeight;
        int dY = (biggerFontHeight << 1) / 5;
        int goodImgHeight = 56;
        isLastInfoPage = false;
        int wholeHeight = goodImgHeight + dY + goodsRowCount * biggerFontHeight
                + 1;
        final int scrollHeight = 28;
        if (wholeHeight <= h) {
            isLastInfoPage = true;
            pageIndex = 0;
        } else if (wholeHeight - pageIndex * scrollHeight < h) {
            pageIndex = Math.abs(wholeHeight - h);
            pageIndex /= scrollHeight;
            if (wholeHeight - pageIndex * scrollHeight >= h)
                pageIndex++;
            isLastInfoPage = true;
        }
        drawInventoryIcon(x, y, w, h, (pageIndex) * scrollHeight - 1,
                scrollHeight, g);
        
        int y1 = y - pageIndex * scrollHeight + 1 + goodImgHeight;
        y1+=dY;
        int _y = y1;
        for (int i = 0; i < goodsRowCount; i++) {
            g.fillRect(x, y1 - dY, w, biggerFontHeight + (dY * 2));
            y1 += biggerFontHeight;

        }

        y1 = _y;
        g.setColor(0xFFFFFFFF);
        // 绘制字符串
        int w1 = 4+(gScreenWidth*2234>>16);
        int valuex=x+(w1>>1);
        w1=w-w1;
        for (int i = 0; i < goodsRowCount; i++) {
            drawInfoRow(goodsLabels[i], goodsValues[i], goodsSuffixes[i], g, valuex, w1, y1);
            y1 += biggerFontHeight;
        }
    }

    private void drawInventoryIcon(int x, int y, int w, int h,
            int yoffset, int scrollHeight, Graphics g) {
        final int itemW = 24;
        int gap = (w - 114) / 6;
        int xx = x + 1, yy = y - yoffset;
        g.setClip(x, y, w, h);

        int i = 0;
        xx = x + 1;
        for (; i < 6; i++) {
            if (i < 4) {
                g.setColor(0xFFC99F65);
            } else if (i == 4) {
                xx = x + 1;
                yy += scrollHeight;
            }
            g.clipRect(xx-1, yy-1,itemW+2,itemW+2);
            if (i == curGoodsIndex&&equipInfo[i]!=0) { // 如果是物品栏选中状态，则绘制选中边框
                g.setColor(0xffffffff);
                g.drawRect(xx - 1, yy - 1, itemW + 1, itemW + 1);
                g.setColor(0xFFFFDD00);
            }
            g.fillRect(xx, yy, itemW, itemW);
            if (equipInfo[i] != 0) {
                int x1 = xx + 1;
                int y1 = yy + 1;
                g.clipRect(x1, y1, itemW - 2, itemW - 2);
                g.drawImage(goodsImg, x1 - (i * (itemW - 2)), y1,
                        Graphics.TOP | Graphics.LEFT);
                g.setClip(x, y, w, h);
                 g.clipRect(xx+itemW-7, yy+12,9, 10);
                if (i==elixirIndex||i == swordPowerIndex) {
                    g.drawImage(numAndIconImg, xx + (itemW - 7) -equipInfo[i] * 9, yy + 12,
                            Graphics.TOP | Graphics.LEFT);
                }
            }
            g.setClip(x, y, w, h);
            xx += itemW + gap;
            g.setColor(0xFF8E8472);
        }
        g.setColor(0xFF8E8472);
        int smallW = 16;
        int smallH = 24;
        for (i = 0; i < 4; i++) {
            g.setClip(x, y, w, h);
            g.fillRect(xx, yy, smallW, smallH);
            if (missionGoodsImgFrame[i] != 127) { // 任务物品
                g.clipRect(xx+1, yy+1, 14, 17);
                g
                        .drawImage(eventGoodsImg, xx + 1
                                - (missionGoodsImgFrame[i] * 14), yy + 1,
                                Graphics.TOP | Graphics.LEFT);
                g.setClip(xx + 1, yy + 1, 17, 24);
                g.clipRect(xx+8, yy+14,9, 10);
                if (missionGoodsNum[i] > 1) {
                    g
                            .drawImage(numAndIconImg, xx + 8 -(missionGoodsNum[i] * 9),
                                    yy + 14, Graphics.TOP | Graphics.LEFT);
                }
            }
            xx += smallW + gap;
        }
        g.setClip(x, y, w, h);
    }

    private void drawStats(int x, int y, int w, int h, Graphics g) {
        int dY = biggerFontHeight * 2 / 5;
        int y1 = y + (biggerFontHeight >> 1);
        pageRowCount = (h - biggerFontHeight) / biggerFontHeight;
        if (pageRowCount > statsRowCount)
            pageRowCount = statsRowCount;
        int endInd = pageIndex + pageRowCount;
        isLastInfoPage = false;
        // Once the window would reach past the last row, pageIndex is pinned to
        // statsRowCount - pageRowCount so the last page is full and isLastInfoPage marks the end.
        if (endInd >= statsRowCount) {
            pageIndex = statsRowCount - pageRowCount;
            endInd = statsRowCount;
            isLastInfoPage = true;
        }
        g.setColor(0xFF8E8472);
        int _y = y1;
        for (int i = pageIndex, len = endInd; i < len; i++) {
            boolean draw = false;
            int l = statsLabels[i].length();
            int l1 = statsSuffixes[i].length();
            int l2;
            l2 = statsValues[i].length();
            draw = l > 0|| l1 > 0 || l2 > 0;
            if (draw) {
                g.fillRect(x, y1 - dY, w, biggerFontHeight + (dY << 1));
            }
            y1 += biggerFontHeight;
        }
        g.setColor(0xFFFFFFFF);
        int w1 = 4+(gScreenWidth*2234>>16);
        int valuex=x+(w1>>1);
        y1 = _y;
        w1=w-w1;
        for (int i = pageIndex, len = endInd; i < len; i++) {
            drawInfoRow(statsLabels[i], statsValues[i], statsSuffixes[i], g, valuex, w1, y1);
            y1 += biggerFontHeight;
        }
    }

    private int drawMicroMap(int x, int y, int w, int h,
        boolean needResetoffset, Graphics g) {
    	
        boolean needMultiRow = false;
        int w1 = w * 3 / 4; // 大约取侧边栏的3/4
        int h1 = h;
        int f1 = 10;
        int f2 = 8;
        int w0 = (w1 - 4) / f1;
        int h0 = (h1 - 4) / f2;
        if (h0 < 2) {
            needMultiRow = true;
            h0 = 2;
        }
        int mapHeight = h0 * f2 + 4;
        int mapWidth = w0 * f1 + 4;

        final int scrollHeight = mapHeight / 3;
        if (needResetoffset) {
            isLastInfoPage = false;
            if (!needMultiRow) {
                isLastInfoPage = true;
                pageIndex = 0;
            } else {
                int wholeHeight = mapHeight;
                if (wholeHeight - pageIndex * scrollHeight < h) {
                    pageIndex = Math.abs(wholeHeight - h);
                    pageIndex /= scrollHeight;
                    if (wholeHeight - pageIndex * scrollHeight >= h)
                        pageIndex++;
                    isLastInfoPage = true;
                }
            }
        }
        int y1 = y - pageIndex * scrollHeight, x1 = gScreenWidth - mapWidth >> 1, _y = y1;
        g.setColor(0xFF8E8472);
        g.drawRect(x1, y1, mapWidth - 2, mapHeight - 2);
        y1 += 2;
        x1 += 2;
        _y = y1;
        for (int i = 0; i < 8; i++) {
            int _x = x1;
            for (int j = 0; j < 10; j++) {
                g.setColor(0xFFC3B59F);
                g.fillRect(_x, y1, w0 - 1, h0 - 1);
                _x += w0;
            }
            y1 += h0;
        }
        int target = h0;
        if (w0 < h0)
            target = w0;
        // 主角标记的边长
        int dis = 0;
        if ((target & 1) == 0)
            dis = target >> 1;
        else{
            dis = target >> 1;
            if(++dis<1)
            	dis=1;
        }
        int length = microMapX.length;
        int missionNum=missionMapID.length;
        for (int i = 0; i < length; i++) {
            y1 =  microMapY[i] * h0+_y;
            int cellX = microMapX[i] * w0 + x1;
            if(missionID<missionNum&&missionMapID[missionID]==i){
            	g.setColor(0xFFFFA200);
            	g.fillRect(cellX, y1, w0 - 1, h0 - 1);
            }else if (gameMapOpenFlag[i] == 1) {
                g.setColor(0xFF72A11C);
                g.fillRect(cellX,y1, w0 - 1, h0 - 1);
            }
            if (mapIndex_role == i&&(timeControlVar & 0x1ff) < 256) {
                g.setColor(0xffff0000);
                g.fillRect(cellX +((w0- dis)>>1), y1 +((h0- dis)>>1), dis, dis);
            }
            
        }
        return mapHeight;
    }
    private void drawInfoRow(String label, String value, String suffix,
            Graphics g, int x0, int w0, int y1) {
        g.setFont(sysStyleFont);
        int x2 = x0 + w0 - sysStyleFont.stringWidth(suffix);
        if (label.length() > 0)
            g.drawString(label, x0, y1, Graphics.TOP | Graphics.LEFT);
        if (suffix.length() > 0)
            g.drawString(suffix, x2, y1, Graphics.TOP | Graphics.LEFT);
        if (value.length() > 0) {
            g.setFont(boldStyleFont);
            g.drawString(value, x2 - boldStyleFont.stringWidth(value), y1,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    private void showNotice(String notice) {
        initPopWindow();
        int dX = popWindowWidth * 9 / 10, x = gScreenWidth - dX >> 1, dY = popWindowHeight - 4;
        DrawTools.showPopWindow(x, popWindowY + (popWindowHeight - dY >> 1),
                dX, dY, 0, DrawTools.savedAnchor, 0xFF412D19);
        DrawTools.getMsgStrings(notice);

    }

    private void showFightResult() {
        String msg = null;
        if (victoryState == 0) {
            msg = ResLoader.getReplacedString(34,
                    new String[] { curFightExp + "", curFightGold + "" });
        } else if (victoryState == 1) {
            msg = ResLoader.getReplacedString(35, new String[] { (level + 2)
                    + "" });
            if (game_strength_level[level + 1] > game_strength_level[level])
                msg += ResLoader.getString(36);
            if (game_mana_level[level + 1] > game_mana_level[level])
                msg += ResLoader.getString(37);
            msg += ResLoader.getString(38);
        }
        else
            msg = ResLoader.getString(39);
        // Set before showNotice(), which passes DrawTools.savedAnchor on to DrawTools.showPopWindow.
        DrawTools.savedAnchor = 1;
        showNotice(msg);

    }

    // 辅助函数*******************************

    private void initStatsTitle() {
        this.infoWidth = popWindowWidth - 12;
        getStatsTitle();
    }

    private void getStatsTitle() {
        sysTitleID = 2;
        if (sysTitleStr == null) {
            int w = this.infoWidth - 13 * 3;
            sysTitleStr = new String[3][];
            sysTitleStr[0] = DrawTools.splitStringInOnePage(ResLoader.getString(31),
                    w, boldStyleFont);//属性信息
            sysTitleStr[1] = DrawTools.splitStringInOnePage(ResLoader.getString(32),
                    w, boldStyleFont);//物品信息
            sysTitleStr[2] = DrawTools.splitStringInOnePage(ResLoader.getString(33),
                    w, boldStyleFont);//微缩地图
        }
    }

    private void initStatsContent() {
        statsLabels= new String[18];
        statsSuffixes= new String[18];
        statsValues= new String[18];
        for(int i=0;i<18;i++){
        	statsLabels[i]="";
        	statsSuffixes[i]="";
        	statsValues[i]="";
        }
        statsRowCount = 0;
        statsRowCount = addInfoRow(ResLoader.getString(23),""+hero.strength,"/9",
                 statsLabels, statsValues, statsSuffixes,
                statsRowCount);
        statsRowCount = addInfoRow(ResLoader.getString(25),""+mana,"/5",
        		statsLabels, statsValues, statsSuffixes,
                statsRowCount);
        statsRowCount = addInfoRow(ResLoader.getString(24),""+hero.curHealth,
        		"/"+hero.allHealth,statsLabels, statsValues, statsSuffixes,
                statsRowCount);
        String s3="";
        if(level<16){
        	s3="/"+game_exp_level[level+1];
        }
        statsRowCount = addInfoRow(ResLoader.getString(27),""+exp,
                s3,statsLabels, statsValues, statsSuffixes,
                statsRowCount);
        statsRowCount = addInfoRow(ResLoader.getString(26),""+(level+1),"",
         statsLabels, statsValues, statsSuffixes,
                statsRowCount);
    }
    
  
    
    private void initGoodsContent() {
        goodsLabels = new String[3];
        goodsValues = new String[3];
        goodsSuffixes = new String[3];
        for(int i=0;i<3;i++){
    		goodsLabels[i]="";
    		goodsValues[i]="";
    		goodsSuffixes[i]="";
    	}
        
        goodsRowCount = 0;
        goodsRowCount = addInfoRow(ResLoader.getString(28), gold + "",
                "",goodsLabels, goodsValues, goodsSuffixes,goodsRowCount);
    }
    // 把一条属性拆分到名称、数值、后缀数组中，j为起始行，返回下一个空行
    private int addInfoRow(String label,
    		String boldValue, String suffix,
            String[] labels, String[] boldValues, String[] suffixes,int j) {
        int w1 = gScreenWidth*2234>>16;
        int w=infoWidth - 8;//可显示空间
        int w0=w-w1;
        int i=0,dx=0,len;
        String[] s1 = DrawTools.splitStringInOnePage(label, w0, sysStyleFont);//切割字符串
        for (i = 0, len = s1.length; i < len-1; i++) {
            labels[j++] = s1[i];
        }
        label=s1[i];

        w1 = sysStyleFont.stringWidth(label + " ");
        w=w0;
         w0 = sysStyleFont.stringWidth(boldValue);
         w0+=w1;
         dx=sysStyleFont.stringWidth(suffix);
         labels[j] =label;
         
		if(w0<=w){
			 boldValues[j]=boldValue;
			 if(w0+dx<=w){
				 suffixes[j]=suffix;
			 }else{
				 j++;
				 suffixes[j] =suffix;
			 }
		}else{
			j++;
			boldValues[j]=boldValue;
			suffixes[j] =suffix;
		}
		return ++j;
    }

    private void freeInfoContent() {
        // 属性
        statsLabels = null;
        statsSuffixes = null;
        statsValues = null;
        // 物品
        goodsLabels = null;
        goodsValues = null;
        goodsSuffixes = null;
    }

    private void drawPopWindow(Graphics graphics, int bgColor) {
        isRepaintPopWindow = false;
        graphics.setClip(0, 0, gScreenWidth, gScreenHeight);

        int winX = popWindowX;
        int winY = popWindowY;
        int winWidth = popWindowWidth;
        int winHeight = popWindowHeight;
        // 游戏信息窗口
        // 边框
        graphics.setColor(0x000000);
        graphics.drawRect(winX, winY, winWidth - 1, winHeight - 1);

        graphics.setColor(0xFFC8A064);
        graphics.fillRect(winX+1, winY+1, winWidth-2, winHeight-2);

        graphics.setColor(bgColor);
        graphics.fillRect(winX + 3, winY + 3, winWidth - 6, winHeight - 6);
    }

    /**
     * 用对话框背景图平铺绘制弹出窗口
     */
    public void drawPopWindow(Graphics graphics) {
        isRepaintPopWindow = false;
        final int TILE_SIZE = 16;
        int graphWidth = popWindowWidth;
        int graphHeight = popWindowHeight;
        int screenX = popWindowX;
        int screenY = popWindowY;
        for (; screenY < popWindowY + graphHeight - TILE_SIZE; screenY += TILE_SIZE) {
            int offsetY = 1;
            if (screenY == popWindowY) offsetY = 0;
            for (; screenX < popWindowX + graphWidth - TILE_SIZE; screenX += TILE_SIZE) {
                int offsetX = 1;
                if (screenX == popWindowX) offsetX = 0;
                graphics.setClip(screenX, screenY, TILE_SIZE, TILE_SIZE);
                graphics.drawImage(dlgBgImg, screenX - (offsetX * TILE_SIZE),
                        screenY - (offsetY * TILE_SIZE),
                        Graphics.LEFT | Graphics.TOP);
            }
            graphics.setClip(popWindowX + graphWidth - TILE_SIZE,
                    screenY, TILE_SIZE, TILE_SIZE);
            graphics.drawImage(dlgBgImg, popWindowX + graphWidth - TILE_SIZE - (2 * TILE_SIZE),
                    screenY - (offsetY * TILE_SIZE),
                    Graphics.LEFT | Graphics.TOP);
            screenX = popWindowX;
        }
        for (; screenX < popWindowX + graphWidth - TILE_SIZE; screenX += TILE_SIZE) {
            int offsetX = 1;
            if (screenX == popWindowX) offsetX = 0;
            graphics.setClip(screenX, popWindowY + graphHeight - TILE_SIZE,
                    TILE_SIZE, TILE_SIZE);
            graphics.drawImage(dlgBgImg, screenX - (offsetX * TILE_SIZE),
                    popWindowY + graphHeight - TILE_SIZE - (2 * TILE_SIZE),
                    Graphics.LEFT | Graphics.TOP);
        }
        graphics.setClip(popWindowX + graphWidth - TILE_SIZE,
                    popWindowY + graphHeight - TILE_SIZE, TILE_SIZE, TILE_SIZE);
            graphics.drawImage(dlgBgImg, popWindowX + graphWidth - TILE_SIZE - (2 * TILE_SIZE),
                    popWindowY + graphHeight - TILE_SIZE - (2 * TILE_SIZE),
                    Graphics.LEFT | Graphics.TOP);
    }

    /**
     * 显示数字
     */
    private void drawNumValue(int x, int y, int value, Graphics graphics, boolean isDrawPlus) {
        int num = value;
        int tempNum = 0;

        tempNum = Math.abs(num);
        if (isDrawPlus) {
            int strLen = 4;

            if (tempNum >= 10) strLen = 9;
            x -= strLen;
            // 符号
            if (num > 0) {
                drawNumIcon(x, y, 10, graphics); // 显示"+"
            } else {
                drawNumIcon(x, y, 11, graphics); // 显示"-"
            }
            x += 9;
        }
        // 有两位数字? 先显示十位数字
        if (tempNum >= 10) {
            if (!isDrawPlus) {
                x -= 4;
            }
            int ten = tempNum / 10;
            drawNumIcon(x, y, ten, graphics);
            tempNum -= ten * 10;

            x += 9;
        }
        // 最后显示个位数字
        drawNumIcon(x, y, tempNum, graphics);
    }

    /**
     * 显示头像
     */
    private void drawHeroLifeIcon(int x, int y, Graphics graphics) {
        // 显示头像
        if (isInScreen(x, y, 13, 10)) {
            setDrawClip(graphics, x, y, 13, 10);
            graphics.drawImage(numAndIconImg, x - 117, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * 生命恢复效果
     */
    private void drawHealEffect(int x, int y, Graphics graphics) {
        if (heroHealFrameTime > 0) {
            final int PERIOD = 300;
            int period = heroHealFrameTime / PERIOD;
            int percent = heroHealFrameTime - (period * PERIOD);
            int maxRadius = gScreenHeight / 5;
            int initAngle = (period << 8) + (gameSpendTime >> 1);
            int iniAngle = (sin(initAngle) * 512) >> 18;
            iniAngle += 64;
            int radius = maxRadius * percent / PERIOD;
            int offsetX = (cos(iniAngle) * radius) >> 15;
            int offsetY = (sin(iniAngle) * radius) >> 15;

            drawHeroLifeIcon(x + offsetX, y + offsetY, graphics);
        }
    }

    /**
     * 显示数字
     */
    private void drawNumIcon(int x, int y, int index, Graphics graphics) {
        if (isInScreen(x, y, 9, 10)) {

            setDrawClip(graphics, x, y, 9, 10);

            graphics.drawImage(numAndIconImg, x - index * 9, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    private int brightenColor(int color) {
        final int FADE_TIME = 300;
        int colorTime = colorChangeTime;
        int r = (color >> 16) & 0x000000FF;
        int g = (color >> 8) & 0x000000FF;
        int b = color & 0x000000FF;
        r = r + r * colorTime / FADE_TIME;
        g = g + g * colorTime / FADE_TIME;
        b = b + b * colorTime / FADE_TIME;
        if (r > 255) r = 255;
        if (g > 255) g = 255;
        if (b > 255) b = 255;
        color = (r << 16) | (g << 8) | b;
        return color;
    }

    private void drawPrompt(Graphics graphics) {
        graphics.setClip(0, 0, gScreenWidth, gScreenHeight);
        int startX = gScreenWidth >> 5;
        int startY = gScreenHeight >> 5;
        int boxSize = 24;
        int numX = startX + 17 + 2;
        int numY = startY + 13;

        // 边框
        graphics.setColor(0x000000);
        graphics.drawRect(startX, startY, boxSize + 1, boxSize + 1);

        if (colorChangeTime > 0) {
            graphics.setColor(getManaTintColor(brightenColor(0xFFF0BE78), brightenColor(0xFF39BBFF)));
        } else {
            graphics.setColor(getManaTintColor(0xFFF0BE78, 0xFF39BBFF));
        }
        graphics.fillRect(startX + 1, startY + 1, boxSize, boxSize);

        if (colorChangeTime > 0) {
            graphics.setColor(getManaTintColor(brightenColor(0xFF87643C), brightenColor(0xFF326C9F)));
        } else {
            graphics.setColor(getManaTintColor(0xFF87643C, 0xFF326C9F));
        }
        graphics.fillRect(startX + 2, startY + 2, boxSize - 2, boxSize - 2);


        // 显示物品
        if (curNPCCount != -1 || sysState == 4
                || sysState == 6 || sysState == 7) { // 启用提示功能

            /* 画出提示图标 */
            int sx = 2 + 2, sy = 2;
            graphics.setClip(startX + 2 + sx, startY + 2 + sy, 14, 18);
            graphics.drawImage(effectsImg, startX + 2 + sx - 480, startY + 2 + sy,
                    Graphics.LEFT | Graphics.TOP);


        } else if (equipInfo[curGoodsIndex] != 0) {
            graphics.setClip(startX + 2, startY + 2, 22, 22);
            graphics.drawImage(goodsImg, startX - curGoodsIndex * 22 + 2, startY + 2,
                    Graphics.LEFT | Graphics.TOP);
            // 处理丹药
            if (curGoodsIndex == elixirIndex) {
                drawNumValue(numX, numY, equipInfo[curGoodsIndex], graphics, false);
            }
        }

        int startX1 = gScreenWidth - 33 - 27;
        int startY1 = startY + 2;
        int strX = startX1;
        int strY = startY1;
        // 显示第一排的生命信息

        // 头像
        drawHeroLifeIcon(strX, strY, graphics);

        // 恢复效果
        drawHealEffect(strX, strY, graphics);

        // 头像后留出1个空格
        strX += 13 + 1;
        int slashX = strX + 9;
        // 生命/总生命
        // 有两位数字, 留出4个像素
        if (hero.curHealth >= 10) {
            strX += 4;
            slashX += 9;
        }
        drawNumValue(strX, strY, hero.curHealth, graphics, false);
        // 斜杠"/"
        drawNumIcon(slashX, strY, 12, graphics);
        int maxX = slashX + 6 + 1; // 斜杠后留出1个空格
        // 有两位数字, 留出4个像素
        if (hero.allHealth >= 10) {
            maxX += 4;
        }
        drawNumValue(maxX, strY, hero.allHealth, graphics, false);

        // 显示第二排金币信息
        // 先显示金币标识
        int iconWidth = numAndIconImg.getWidth() - 130;
        strY += 11;
        strX = startX1 + (13 - iconWidth);
        graphics.setClip(strX, strY, iconWidth, 10);
        graphics.drawImage(numAndIconImg, strX - 130, strY, Graphics.LEFT | Graphics.TOP);
        // 金币数量
        int goldNum = gold;
        int goldSize = 1;

        // 标识后留出1个空格
        strX += iconWidth + 1;
        // 找到最高位
        if (goldNum >= 1000) {
            goldSize = 1000;
        } else if (goldNum >= 100) {
            goldSize = 100;
        } else if (goldNum >= 10) {
            goldSize = 10;
        }
        // 显示数字
        while (goldSize != 0) {
            int value = goldNum / goldSize;
            drawNumValue(strX, strY, value, graphics, false);

            goldNum -= value * goldSize;
            goldSize /= 10;
            strX += 9;
        }
    }

    private void drawClearScreen(Graphics grap) {
        int time = clearScreenTime;

        if (time > 700) {
            time = 700;
        } else if (time < 0) {
            time = 0;
        }

        //清空屏幕
        grap.setClip(0, 0, gScreenWidth, gScreenHeight);
        {
            int segCount = 6;
            int segWidth = gScreenWidth / segCount;
            int fadeCount = 4;
            // 如果不能被整除,则要加1个补足
            if ((segCount * 8) < gScreenWidth) segWidth++;

            int startColor = clearStartColor[curMapColorMode];
            int endColor = clearEndColor[curMapColorMode];
            int rTemp = startColor >> 16;
            int gTemp = startColor >> 8;
            int bTemp = startColor;
            segCount += fadeCount;
            int rSpanTemp = (rTemp - (endColor >> 16)) & 0x000000FF;
            int gSpanTemp = (gTemp - (endColor >> 8)) & 0x000000FF;
            int bSpanTemp = (bTemp - endColor) & 0x000000FF;
            rSpanTemp /= segCount;
            gSpanTemp /= segCount;
            bSpanTemp /= segCount;

            int end = time * segCount / 700;
            for (int i = end; i >= 0; i--) {
                if (i > segCount - fadeCount) continue;
                int span = end - i;
                if (span >= segCount) {
                    grap.setColor(endColor);
                } else {
                    rTemp = (startColor >> 16 & 0x000000FF) - span * rSpanTemp;
                    gTemp = (startColor >> 8 & 0x000000FF) - span * gSpanTemp;
                    bTemp = (startColor & 0x000000FF) - span * bSpanTemp;
                    grap.setColor((rTemp << 16) + (gTemp << 8) + bTemp);
                }
                if (end - i < fadeCount) {
                    grap.fillRect(i * segWidth, 0, segWidth * (end - i) / fadeCount,
                            gScreenHeight);
                } else {
                    grap.fillRect(i * segWidth, 0, segWidth, gScreenHeight);
                }
            }
        }

        // 最后切换到战斗场景
        if (sceneMode == 0) {
            if (time == 700) {
                initFightScene(hero.curMonsterID_hero);
            }
        } else {
            if (time == 0) {
                sysState = 2;
            }
        }
    }

    public void draw(Graphics graphics, boolean full) {
        if (isGameResInitCompleted) {
            if (isRepaintPopWindow)
                DataStore.isRepaintContent = true;

            if (sysState == 9 && manaRenewTime == 1) {
                if (isRepaintPopWindow) {
                    graphics.setClip(0, 0, gScreenWidth, gScreenHeight);
                    graphics.setColor(0x50);
                    graphics.fillRect(0, 0, gScreenWidth, gScreenHeight);
                    DrawTools.draw(graphics);
                    if (DrawTools.showMsgOver()) {
                        int msgBottom = DrawTools.savedH + DrawTools.savedY - 13;
                        graphics.setColor(0x50);
                        graphics.fillRect(0, msgBottom, gScreenWidth, gScreenHeight - msgBottom);
                    }
                    isRepaintPopWindow = false;
                    mustDrawGame = false;
                }
            } else if (sysState == 2 || mustDrawGame) {
                drawGame(graphics);

                // 显示魔力积蓄图标
                if (fightMonstersCount > 0 && equipInfo[curGoodsIndex] != 0 &&
                        curGoodsIndex != elixirIndex) {
                    drawManaCumulate(graphics);
                }

                if (dayState >= 1) {
                    // darkness reaching 2048 or 0 ends the current dayState phase.
                    if(darkness >= 2048 && dayState == 2) {
                        dayState = 3;
                    } else if(darkness <= 0 && dayState == 5) {
                        dayState = 6;
                    }

                    if(dayState == 3 || dayState == 4) {
                        graphics.setColor(0x50);
                        graphics.setClip(0, 0, gScreenWidth, gScreenHeight);
                        graphics.fillRect(0, 0, gScreenWidth, gScreenHeight);             //清屏
                    }
                }
            }

            // 屏幕明暗效果
            int screenFilterLevel = darkness >> 3;
            // darkness from 0 to 2048 gives 0..256 in screenFilterLevel, and processScreenEffect caps it
            // at 255.
            if (darkness > 0) {
		        int screenBrightness = 0x50;
                processScreenEffect(screenFilterLevel, screenBrightness, graphics);
            } else {
                isScreenShading = false;
            }

            // 游戏信息窗口
            if (sysState == 3) {
		        drawPopWindow(graphics);
                drawGameInfo(graphics);
            }

            if (isRepaintPopWindow
                    && (sysState == 4 || sysState == 5
                    || sysState == 6 || sysState == 7)) {
                drawPopWindow(graphics);
                DrawTools.draw(graphics);

                // isVictorySoundPlayed and isEndSoundPlayed make these sounds play once rather than
                // on every repaint.
                if (sysState == 5 && victoryState == 1
                        && !isVictorySoundPlayed) {
                    super.soundInterface.playSound(59, 1);
                    canResumeMusic = false;
                    isVictorySoundPlayed = true;
                } else if (sysState == 4 && missionID >= 45
                        && !isEndSoundPlayed) {
                    isEndSoundPlayed = true;
                    soundControl.stopSound();
                    super.soundInterface.playSound(50, 1);
                    canResumeMusic = false;
                }
            }
            if ((sysState != 1 || mustDrawGame)
                    && sysState != 9) {
                // 显示提示
                drawPrompt(graphics);
            }
            // 显示清场图象
            if (sysState == 8) {
                drawClearScreen(graphics);
            }

            // mustDrawGame forces the game scene for one frame only, since it is cleared after
            // every frame drawn here.
            mustDrawGame =false;
        }

        if (sysState == 1) {
            // 加载游戏资源
            drawLoading(graphics);
        }
    }

    /**
     * 处理画面明暗效果
     * @param alpha int
     */
    private void processScreenEffect(int alpha, int color, Graphics graphics) {
        if (alpha > 0) {
            isScreenShading = true;
            if (alpha > 0xFF) alpha = 0xFF;
            graphics.setClip(0, 0, gScreenWidth, gScreenHeight);

            int a = alpha;
            int b = 0xFF - alpha;
            int r, g, b2;
            r = ((color & 0x00FF0000) * a >> 8) & 0x00FF0000;
            g = ((color & 0x0000FF00) * a >> 8) & 0x0000FF00;
            b2 = ((color & 0x000000FF) * a >> 8) & 0x000000FF;
            int pixelCount = gScreenWidth * gScreenHeight;
            // Lays the colour over the screen with alpha a, so each pixel becomes
            // pixel * b / 255 + (r | g | b2).
            int[] shade = new int[pixelCount];
            for (int i = 0; i < pixelCount; i++) {
                shade[i] = (a << 24) | color;
            }
            graphics.drawImage(Image.createRGBImage(shade, gScreenWidth, gScreenHeight, true), 0, 0,
                    Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * 绘制载入过程条
     * @param g Graphics
     */
    private void drawLoading(Graphics g) {
        int barNum = 17;
        int barWidth = gScreenWidth >> 1;
        int cellWidth = (barWidth / barNum);
        if (cellWidth > 3) {
            int strY = gScreenHeight - (gScreenHeight / 11);
            int strX = (gScreenWidth - barWidth) >> 1;
            int barHeight = gScreenHeight / 21;
            for (int i = 0; i < barNum; i++) {
                g.setColor(0xFF8822);
                g.drawRect(strX + i * cellWidth, strY, cellWidth - 2, barHeight);
                g.setColor(0xFFFF00);
                if (i <= loadingState) {
                    g.fillRect(strX + i * cellWidth + 1, strY + 1, cellWidth - 3, barHeight - 1);
                }
            }
        } else {
            int barWidth2 = (gScreenWidth >> 2);
            int barHeight = gScreenHeight / 42;
            int strY = gScreenHeight - (gScreenHeight / 21);
            int strX = (gScreenWidth - barWidth2) >> 1;
            int barNum2 = (barWidth2 * loadingState) / barNum;
            g.setClip(0, 0, gScreenWidth, gScreenHeight);
            g.setColor(0xFFFFFF);
            g.drawRect(strX - 1, strY - 1, barWidth2 + 2 - 1, barHeight + 2 - 1);
            g.setColor(0xFF0A0A);
            g.fillRect(strX, strY, barNum2, barHeight);
            g.setColor(0x808080);
            g.fillRect(strX + barNum2, strY, barWidth2 - barNum2, barHeight);
        }
    }


    /**
     * 绘制游戏画面
     * @param graphics Graphics
     */
    private void drawGame(Graphics graphics) {
        int x = hero.x_pixel - ((gScreenWidth) >> 1);
        int y = hero.y_pixel - ((gScreenHeight + hero.imgHeight) >> 1);
        if (x < 0)
            x = 0;
        else if ((x + gScreenWidth) > (mapCellWidth * MapCellSize))
            x = mapCellWidth * MapCellSize - gScreenWidth;
        if (y < 0)
            y = 0;
        else if ((y + gScreenHeight) > (mapCellHeight * MapCellSize))
            y = mapCellHeight * MapCellSize - gScreenHeight;

        // 绘制地图
        graphics.setClip(0, 0, gScreenWidth, gScreenHeight);
        drawGameMap(graphics, 0, 0, gScreenWidth, gScreenHeight, x, y);

        /* 绘制宝物 */
        drawTreasureOnMap(x, y, graphics, true);

        // 绘制游戏对象
        for (int i = 0; i < gObjectCount; i++) {
            if (objectBufArray[i].state_monsters != 4
                    ) {
                drawGameObject(objectBufArray[i], x, y, graphics);
            }
        }
        // 显示弓箭动画
        drawBowEffect(x, y, graphics);
        // 绘制远程武器
        int count = Wave.waveNum;
        for (int i = 0; i < count; i++) {
            drawLongRangeWeapon(i, x, y, graphics);
        }

        /* 绘制获得宝物 */
        if (gettingTreasureTime > 0) {
            drawTreasureOnMap(x, y, graphics, false);
        }

        /* 显示全屏破坏效果 */
        if (showBrokenTime > 0) {
            drawFaintDestroy(x, y, epicenterX, epicenterY, showBrokenTime, graphics, true);
        }

        /* 显示保护罩 */
        if (shieldProtectTime > 0) {
            drawShieldProtecting(x, y, graphics);
        }

        // 显示NPC对话图标
        if (missionNPCID != -1 &&
                ((NPCObjectArray[missionNPCID].roleImgID != 10) ||
                 ( waterWizardFrameTime >= 3000))) {
            // 显示图标
            drawDialogIcon(x, y, graphics);
        }
    }

    /**
     * 显示角色保护罩
     * @param mapX int
     * @param mapY int
     * @param graphics Graphics
     */
    private void drawShieldProtecting(int mapX, int mapY, Graphics graphics) {
        final int RADIAN = 26;

        graphics.setClip(0, 0, gScreenWidth, gScreenHeight);

        int rotateAngle = shieldProtectTime >> 2;
        int x = hero.x_pixel - mapX - (RADIAN >> 1);
        int y = (Role.getHeroPosTop() >> 0x10) - mapY - (RADIAN >> 1);

        graphics.setColor(0x32FFFF);
        if(shieldProtectPower > 1) {
            graphics.drawArc(x, y, RADIAN, RADIAN, rotateAngle, 90);
        }
        graphics.drawArc(x, y, RADIAN, RADIAN, rotateAngle + 180, 90);

        int sRaduis = (gScreenWidth >> 6);

        int angle = (rotateAngle * 93206) >> 0x10;
        int heroX = hero.x_pixel - mapX;
        int heroTop = (Role.getHeroPosTop() >> 0x10) - mapY;

        graphics.setColor(0xFFFFFF);

        graphics.fillRect(
                heroX + ((cos(angle) * RADIAN) >> 0x10),
                heroTop + ((sin(angle) * RADIAN) >> 0x10),
                sRaduis, sRaduis);
        if (shieldProtectPower > 1) {
            int angle2 = (rotateAngle * 93206) >> 0x10;
            graphics.fillRect(
                    heroX + ((cos(angle2 + 256) * RADIAN) >> 0x10),
                    heroTop + ((sin(angle2 + 256) * RADIAN) >> 0x10),
                    sRaduis, sRaduis);
        }
    }

  /** 绘制眩晕攻击的扩散圆圈效果 */
  private void drawFaintDestroy(int cameraX, int cameraY, int x_pixel, int y_pixel, int time, Graphics g, boolean isRole) {
    x_pixel -= cameraX;
    y_pixel -= cameraY;

    g.setClip(0, 0, gScreenWidth, gScreenHeight);
    int maxTime = 300;
    int circleSize2 = 68;
    if (!isRole) {
      maxTime = 300;
      circleSize2 = 62;
      time >>= 2;
    }
    int circleSize1 = (maxTime - time) * circleSize2 / maxTime;

    g.setColor(0xFFFFAB58);
    g.drawArc(x_pixel - (circleSize1 >> 1), y_pixel - (circleSize1 >> 1) - 12, circleSize1, circleSize1, 0, 360);

    int circleSize = circleSize1 * 3 >> 2;
    g.setColor(0xFFDC7317);
    g.drawArc(x_pixel - (circleSize >> 1), y_pixel - (circleSize >> 1) - 12, circleSize, circleSize, 0, 360);

    int circleSize0 = circleSize * 3 >> 2;
    g.setColor(0xFF6A3200);
    g.drawArc(x_pixel - (circleSize0 >> 1), y_pixel - (circleSize0 >> 1) - 12, circleSize0, circleSize0, 0, 360);

    if (isRole) {
      x_pixel -= 14;
      y_pixel -= 25;
      if (isInScreen(x_pixel, y_pixel, 29, 25)) {
        setDrawClip(g, x_pixel, y_pixel, 29, 25);
        if (time < maxTime / 3) {
          x_pixel -= 58;
        } else if (time < (maxTime << 1) / 3) {
          x_pixel -= 29;
        }
        g.drawImage(effectsImg, x_pixel - 393, y_pixel, Graphics.LEFT | Graphics.TOP);
      }
    }

  }

  /** 绘制地图上的宝藏信息 */
  private void drawTreasureOnMap(int mapStartX, int mapStartY, Graphics g, boolean isDrawFace) {
    int h = 0;
    int w = 0;
    int index = 0;
    for (int i = 0; i < treasureCount; i++) {
      if (treasureValidArray[DoomsDay.curMapIndex * 6 + i] == 1 && treasureInfoArray[i * 6 + 5] <= missionID) {

        if (isDrawFace || i == hero.curTreasureID_hero) {
          int treasureStyle = treasureInfoArray[i * 6 + 2];
          boolean isOtherImg = true;
          w = h = 22;
          if (treasureStyle >= 5 && treasureStyle < 13 || treasureStyle == 20) {
            w = 14;
            h = 17;
            isOtherImg = false;
          } else if (treasureStyle > 12 && treasureStyle < 20) {
            w = 14;
            h = 18;
            isOtherImg = false;
          }

          int tmpCallX = (treasureInfoArray[i * 6 + 0]) * DoomsDay.MapCellSize - mapStartX
              + ((DoomsDay.MapCellSize - w) >> 1);
          int tmpCallY = treasureInfoArray[i * 6 + 1] * DoomsDay.MapCellSize - mapStartY
              + ((DoomsDay.MapCellSize - h) >> 1);
          if (i == hero.curTreasureID_hero) {
            tmpCallX = hero.x_pixel - mapStartX - (w >> 1);
            tmpCallY = hero.y_pixel - mapStartY - (h >> 1) - hero.imgHeight - ((1000 - gettingTreasureTime) * h / 2000);
          } else {
            index = i * 1234 + gameSpendTime;
            tmpCallY += DoomsDay.MapCellSize * DoomsDay.sin(index >> 3) / 28672 / 8;
          }

          if (isInScreen(tmpCallX, tmpCallY, w, h)) {
            Image tmpImg = eventGoodsImg;
            switch (treasureStyle) {
            case 0:
              treasureStyle = 0;
              break;
            case 1:
              treasureStyle = 22;
              break;
            case 2:
              treasureStyle = 44;
              break;
            case 3:
              treasureStyle = 66;
              break;
            case 4:
              treasureStyle = 110;
              break;

            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
              treasureStyle = (treasureStyle - 5) * w;
              break;

            case 13:
            case 14:
            case 15:
            case 16:
              treasureStyle = 1 * w + 480;
              break;

            case 20:
              treasureStyle = 8 * w;
              break;

            default:
              break;
            }

            setDrawClip(g, tmpCallX, tmpCallY, w, h);
            tmpCallX -= treasureStyle;

            if (treasureInfoArray[i * 6 + 2] > 12 && treasureInfoArray[i * 6 + 2] < 20) {
              tmpImg = effectsImg;
            }
            if (isOtherImg) {
              tmpImg = goodsImg;
            }

            g.drawImage(tmpImg, tmpCallX, tmpCallY, Graphics.LEFT | Graphics.TOP);
          }
        }
      }
    }
  }

  /** 绘制长距离的暗器 */
  private void drawLongRangeWeapon(int index, int mapStartX, int mapStartY, Graphics g) {
    if (Wave.waveState[index] == 2) {
      return;
    }
    byte waveType = Wave.waveAttribute[index];
    byte waveState = Wave.waveState[index];
    int h = 0, w = 0, x = 0;
    int tmpMapX = Wave.waveX_pixel[index] - mapStartX;
    int tmpMapY = Wave.waveY_pixel[index] - mapStartY;
    boolean isBow = false;
    if (waveType == 0) {
      if (waveState == 1) {
        w = h = 10;
        x = 118;
        int selectFrame = (gameSpendTime >> 6) & 3;
        if (selectFrame == 1) {
          x = 108;
        } else if (selectFrame == 2) {
          x = 118;
        } else if (selectFrame == 3) {
          x = 128;
        }
      } else {
        w = h = 10;
        x = 98;
      }
    } else if (waveType == 3) {
      if (waveState != 1) {
        return;
      }
      w = h = 23;
      x = 324;
      int selectFrame = Math.abs(gameSpendTime / 83) % 3;
      if (selectFrame == 1) {
        x = 347;
      } else if (selectFrame == 2) {
        x = 370;
      }
    } else if (waveType == 1 || waveType == 10) {
      if (waveState != 1) {
        return;
      }
      w = h = 23;
      x = 255;
      int selectFrame = Math.abs(gameSpendTime >> 6) % 3;
      if (selectFrame == 1) {
        x = 278;
      } else if (selectFrame == 2) {
        x = 301;
      }
    } else {
      if (waveState == 1) {
        isBow = true;
      } else {
        return;
      }
    }
    if (isBow) {
      drawBow(tmpMapX, tmpMapY, g);
    } else {
      tmpMapX -= w >> 1;
      tmpMapY -= h >> 1;
      if (isInScreen(tmpMapX, tmpMapY, w, h)) {
        setDrawClip(g, tmpMapX, tmpMapY, w, h);
        g.drawImage(effectsImg, tmpMapX - x, tmpMapY, Graphics.LEFT | Graphics.TOP);
      }
    }
  }

  /** 重置流星雨效果的计时 */
  private void initBowEffectTimer() {
    arrowCount = 0;
    // arrowTrailTime needs at least 32 entries. A value of -1 marks an unused slot, which
    // drawBowEffect skips through its >0 test.
    for (int i = 0; i < 32; i++) {
      arrowTrailTime[i] = -1;
    }
  }

  /** 绘制流星雨效果 */
  private void drawBowEffect(int mapStartX, int mapStartY, Graphics g) {
    int centerX, centerY;
    // arrowCount is the number of slots in use. Nothing is drawn while it is 0.
    if (arrowCount > 0) {
      int[] tmpNum = { 0xFF5776A3, 0xFF668CC2, 0xFF78A5E7, 0xFF8EC4FF };
      g.setClip(0, 0, gScreenWidth, gScreenHeight);
      int tmpSizeX = gScreenWidth >> 6;
      int tmpSizeY = gScreenHeight >> 6;
      int speedX = Wave.waveSpeedX_logic[0] / 96;
      int speedY = Wave.waveSpeedY_logic[0] / 96;
      int tmpWidth = 11 * speedX;
      int tmpHeight = 5 * speedY;
      int tmpStepX = tmpWidth >> 7;
      int tmpStepY = tmpHeight >> 7;
      centerX = mapStartX + tmpSizeX / 2;
      centerY = mapStartY + tmpSizeY / 2;
      for (int i = 0; i < arrowCount; i++) {
        if (arrowTrailTime[i] > 0 && arrowTrailTime[i] < 1000) {
          tmpWidth = 1000 - arrowTrailTime[i];
          tmpHeight = arrowTrailY[i] - centerY;
          int tmpMapX = arrowTrailX[i] - centerX;
          tmpMapX += tmpStepX * tmpWidth >> 9;
          int tmpMapY = tmpStepY * tmpWidth >> 9;
          if ((i & 1) == 0) {
            tmpMapY = tmpHeight + tmpMapY;
          } else {
            tmpMapY = tmpHeight - tmpMapY;
          }
          g.setColor(tmpNum[i & 3]);
          g.fillRect(tmpMapX, tmpMapY, tmpSizeX, tmpSizeY);
        }
      }
    }
  }

  private void drawBow(int mapX, int mapY, Graphics g) {
    g.setClip(0, 0, gScreenWidth, gScreenHeight);
    int speedX = Wave.waveSpeedX_logic[0] / 96;
    int speedY = Wave.waveSpeedY_logic[0] / 96;
    int width = 11 * speedX - 0 * speedY;
    int height = 0 * speedX + 11 * speedY;
    int stepX = width >> 7;
    int stepY = height >> 7;
    g.setColor(0xFF000000);
    g.drawLine(mapX, mapY, mapX - stepX, mapY - stepY);
    int[] tmpX = new int[3];
    int[] tmpY = new int[3];
    tmpX[0] = mapX;
    tmpY[0] = mapY;
    width = (2) * speedX - (2) * speedY;
    height = (2) * speedX + (2) * speedY;
    int wingX1 = width >> 7;
    int wingY1 = height >> 7;
    tmpX[1] = tmpX[0] - wingX1;
    tmpY[1] = tmpY[0] - wingY1;
    width = 2 * speedX - (-2) * speedY;
    height = -2 * speedX + (2) * speedY;
    int wingX2 = width >> 7;
    int wingY2 = height >> 7;
    tmpX[2] = tmpX[0] - wingX2;
    tmpY[2] = tmpY[0] - wingY2;
    g.setColor(0xFF808080);
    DirectGraphics dg = DirectUtils.getDirectGraphics(g);
    dg.fillTriangle(tmpX[0], tmpY[0], tmpX[1], tmpY[1], tmpX[2], tmpY[2], 0xFF808080);
    g.setColor(0xFF000000);
    mapX = tmpX[0] - stepX;
    mapY = tmpY[0] - stepY;
    stepX /= 4;
    stepY /= 4;
    for (int i = 0; i < 2; i++) {
      g.drawLine(mapX, mapY, mapX - wingX1, mapY - wingY1);
      g.drawLine(mapX, mapY, mapX - wingX2, mapY - wingY2);
      mapX += stepX;
      mapY += stepY;
    }
  }

  /** 绘制游戏中角色对话时的小人图标 */
  private void drawDialogIcon(int mapStartX, int mapStartY, Graphics g) {
    mapStartX = missionNPCX_pixel - 7 - mapStartX;
    int index = gameSpendTime >> 3;
    mapStartY = missionNPCY_pixel - mapStartY + 18 * DoomsDay.sin(index) / 28672 / 8;
    if (isInScreen(mapStartX, mapStartY, 14, 18)) {
      setDrawClip(g, mapStartX, mapStartY, 14, 18);
      g.drawImage(effectsImg, mapStartX - 480, mapStartY, Graphics.LEFT | Graphics.TOP);
    }
  }

  private void drawGameObject(Role role, int mapStartX, int mapStartY, Graphics g) {
    if (role.isAlive() && role.z_pixel > 0) {
      drawRoleShadow(role, mapStartX, mapStartY, g);
    }

    int screenX = role.getImgX() - mapStartX;
    int screenY = role.getImgY() - mapStartY;

    int imgWidth = role.imgWidth;
    int imgHeight = role.imgHeight;
    if (role.isAlive() || role == hero) {
      if (isInScreen(screenX, screenY, imgWidth, imgHeight)) {
        if (role.faintAttackTime_monsters > 0) {
          drawFaintDestroy(mapStartX, mapStartY, role.faintAttackX_pixel, role.faintAttackY_pixel,
              role.faintAttackTime_monsters, g, false);
        }

        setDrawClip(g, screenX, screenY, imgWidth, imgHeight);
        int imgFrame = role.getImgStartFrame();
        // 第8位表示该帧需要翻转绘制
        if ((imgFrame & 0x0100) == 0x0100) {
          imgFrame &= 0x00FF;
          if (role.roleMode == 0 && hero.dir == 3) {
            drawReverseImage1(role.roleImg, imgFrame * imgWidth, imgWidth, screenX, screenY, g);
          } else {
            if (role.roleImgID == 0 || role.roleImgID == 2
                || role.roleImgID == 5 || role.roleImgID == 6
                || role.roleImgID == 12) {
              drawReverseImage1(role.roleImg, imgFrame * imgWidth, imgWidth, screenX, screenY, g);
            } else {
              drawReverseImage(role.roleImg, imgFrame * imgWidth, imgWidth, screenX, screenY, g);
            }
          }
        } else {
          if (role.roleImgID == 15) {
            setDrawClip(g, screenX + 8, screenY, imgWidth, imgHeight);
            g.drawImage(role.roleImg, screenX - imgFrame * imgWidth + 8, screenY, Graphics.LEFT | Graphics.TOP);
          } else {
            g.drawImage(role.roleImg, screenX - imgFrame * imgWidth, screenY, Graphics.LEFT | Graphics.TOP);
          }
        }
      }
    }

    if (role.isAlive()) {
      if (role.faintTime > 0) {
        drawFaintEffect(role, mapStartX, mapStartY, g);
      }
      drawMonstersAttackEffect(role, mapStartX, mapStartY, g);
    } else {
      if (role.roleMode == 0) {
        drawFaintEffect(role, mapStartX, mapStartY, g);
      } else if (role.roleMode == 1) {
        drawMonstersDestroy(role, mapStartX, mapStartY, g);
      }
    }

    // 血量变化时显示血条和伤害数值
    int mTmpHP = role.hpChangeTime;
    if (mTmpHP > -500) {
      int aTmpTime = 750 - (mTmpHP + 500);
      if (role.roleMode == 1 && role.isAlive()) {
        int aTmpHPBarLen = 17 * role.curHealth / role.allHealth;
        int aTmpHPBarY = screenY - 17;
        int aTmpHPBarX = role.x_pixel - mapStartX - 8;
        g.setClip(0, 0, gScreenWidth, gScreenHeight);
        int aTmpColor = 0xFFFF0000;
        if (aTmpHPBarLen > (17 - 6)) {
          aTmpColor = 0xFF00FF00;
        }
        g.setColor(aTmpColor);
        g.fillRect(aTmpHPBarX, aTmpHPBarY, aTmpHPBarLen, 2);
      }

      int aTmpHPEffectY = screenY - (15 + (aTmpTime * 10 >> 9));
      int aTmpHPEffectX = role.x_pixel - mapStartX - 4;

      drawNumValue(aTmpHPEffectX, aTmpHPEffectY, role.damageValue, g, true);

      if (mTmpHP > 0
          && role.damageValue < 0
          && role.isAlive()) {

        drawHitEffect(role, mapStartX, mapStartY, mTmpHP, g);
      }
    }
  }

  /** 水平翻转绘制图片 */
  private void drawReverseImage1(Image img, int clipX, int clipWidth, int mapX, int mapY, Graphics g) {
    DirectGraphics directG = DirectUtils.getDirectGraphics(g);
    directG.drawImage(img, mapX - ((img.getWidth() - clipX - clipWidth)), mapY,
        Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
  }

  /** 绘制受击效果 */
  private void drawHitEffect(Role role, int mapStartX, int mapStartY, int mTmpHP, Graphics g) {
    int aCallWidth = 0;
    int aCallImgX = 0;
    int aCallImgY_pixel = 0;
    int w = 33;
    int h = 33;

    aCallImgX = role.x_pixel - mapStartX;
    aCallImgY_pixel = role.getImgY() + (role.imgHeight >> 1) - mapStartY;
    aCallImgX -= w >> 1;
    aCallImgY_pixel -= h >> 1;

    if (isInScreen(aCallImgX, aCallImgY_pixel, w, h)) {
      aCallWidth = 156;

      int aAniTime = 83;
      if (mTmpHP < aAniTime) {
        aCallWidth = 222;
      } else if (mTmpHP < 2 * aAniTime) {
        aCallWidth = 189;
      }

      setDrawClip(g, aCallImgX, aCallImgY_pixel, w, h);
      g.drawImage(effectsImg, aCallImgX - aCallWidth, aCallImgY_pixel, Graphics.LEFT | Graphics.TOP);
    }
  }

  /** 绘制怪物死亡消失效果 */
  private void drawMonstersDestroy(Role role, int mapX, int mapY, Graphics g) {
    g.setClip(0, 0, gScreenWidth, gScreenHeight);
    int destroyFrameTime = role.destroyFrameTime;

    int callWidth = destroyImg.getWidth() / 4;
    int callHeight = destroyImg.getHeight();
    int centerX = role.x_pixel - mapX;
    int centerY = role.getImgY() + (role.imgHeight >> 1) - mapY + role.z_pixel;

    int layerMaxTime = 100;
    if (destroyFrameTime < layerMaxTime) {
      int shift = 0;

      int tmpL = (callWidth << 2) / 3 + ((destroyFrameTime * (callWidth / 6)) / layerMaxTime);
      int gray = 255 - ((destroyFrameTime << 6) / layerMaxTime);
      gray = gray | (gray << 16) | (gray << 8);
      g.setColor(gray);
      g.fillArc(centerX - (tmpL >> 1), centerY - (tmpL >> 1), tmpL, tmpL, 0, 360);
      tmpL = (tmpL << 2) / 3;

      for (int i = 1; i <= 4; i++) {
        int index = i * 128 + gameSpendTime * (i << shift);
        g.drawLine(centerX, centerY, centerX + ((DoomsDay.cos(index) * tmpL) >> 15),
            centerY + ((DoomsDay.sin(index) * tmpL) >> 15));
      }
    }

    mapX = centerX - (callWidth >> 1);
    mapY = centerY - (callHeight >> 1);
    if (isInScreen(mapX, mapY, callWidth, callHeight)) {
      setDrawClip(g, mapX, mapY, callWidth, callHeight);
      mapX -= destroyFrameTime * 4 / 500 * callWidth;
      g.drawImage(destroyImg, mapX, mapY, Graphics.LEFT | Graphics.TOP);
    }
  }

  /** 绘制眩晕效果 */
  private void drawFaintEffect(Role role, int mapStartX, int mapStartY, Graphics g) {
    int aCallX = 0;
    int aCallY = 0;
    int aCallWidth = 9;
    int aCallHeight = 10;

    aCallX = role.x_pixel - mapStartX;
    aCallY = role.y_pixel - mapStartY - role.imgHeight - 8;
    int aTmpFactor = (gameSpendTime >> 8) + role.mapMonstersID;
    aCallX += (DoomsDay.cos(aTmpFactor * 1233) * 4) >> 15;
    aCallY += (DoomsDay.sin(aTmpFactor * 1293) * 4) >> 15;
    aCallX += ((DoomsDay.cos(gameSpendTime >> 3) * aCallWidth) >> 16);
    aCallY += ((DoomsDay.sin(gameSpendTime >> 3) * aCallHeight) >> 16);

    if (isInScreen(aCallX, aCallY, aCallWidth, aCallHeight)) {
      setDrawClip(g, aCallX, aCallY, aCallWidth, aCallHeight);
      aCallX -= 138;
      if ((aTmpFactor & 1) == 0) {
        aCallX -= aCallWidth;
      }
      g.drawImage(effectsImg, aCallX, aCallY, Graphics.LEFT | Graphics.TOP);
    }
  }

  /** 绘制怪物攻击效果 */
  private void drawMonstersAttackEffect(Role role, int mapX, int mapY, Graphics g) {
    int aCallX = 0;
    int aCallY = 0;
    int aCallWidth = 22;
    int aCallHeight = 24;
    int aCallImgStartX = 0;

    if (role.attackEffectTime > 0 && role.roleMode == 1) {
      aCallX = role.x_pixel - mapX;
      aCallY = role.y_pixel - mapY;

      if (role.isAttackMissed) {
        aCallWidth = 22;
        aCallHeight = 24;
        aCallImgStartX = 0;
        if (role.attackEffectTime < 100) {
          aCallWidth = 22;
          aCallImgStartX = aCallWidth;
        }
      } else {
        aCallWidth = 27;
        aCallHeight = 27;
        aCallImgStartX = 44;
        if (role.attackEffectTime < 100) {
          aCallWidth = 27;
          aCallImgStartX = 71;
        }
      }

      aCallY -= aCallHeight;
      aCallX -= aCallWidth >> 1;
      if (isInScreen(aCallX, aCallY, aCallWidth, aCallHeight)) {
        setDrawClip(g, aCallX, aCallY, aCallWidth, aCallHeight);
        if (role.isAttackRight_monsters) {
          g.drawImage(effectsImg, aCallX - aCallImgStartX, aCallY, Graphics.LEFT | Graphics.TOP);
        } else {
          drawReverseImage(effectsImg, aCallImgStartX, aCallWidth, aCallX, aCallY, g);
        }
      }
    }
  }

  /** 绘制角色阴影 */
  private void drawRoleShadow(Role role, int mapStartX, int mapStartY, Graphics g) {
    int aWidth = shadowImg.getWidth();
    int aHeight = shadowImg.getHeight();
    int mapX = role.x_pixel - (aWidth >> 1) - mapStartX;
    int mapY = role.y_pixel - (aHeight >> 1) - mapStartY;
    if (isInScreen(mapX, mapY, aWidth, aHeight)) {
      setDrawClip(g, mapX, mapY, aWidth, aHeight);
      g.drawImage(shadowImg, mapX, mapY, Graphics.LEFT | Graphics.TOP);
    }
  }

  /** 切换到下一个已装备的物品 */
  private void switchGoods() {
    for (int i = 1; i < 4; i++) {
      int index = i + curGoodsIndex;
      if (index >= 4) {
        index -= 4;
      }
      if (equipInfo[index] != 0) {
        if (sysState == 3 && sysTitleID == 1) {
          isRepaintPopWindow = true;
        }
        curGoodsIndex = index;
        colorChangeTime = 5 * 60;
        break;
      }
    }
  }

  /** 返回上一个系统状态 */
  private void returnLastSysState() {
    if (lastSysState == 6) {
      dlgStrID = StrID_blood;
      gameMsgStr = null;
      enterState(6);
    } else if (lastSysState == 7) {
      if (equipInfo[swordPowerIndex] == 3) {
        sysState = 2;
      } else {
        dlgStrID = StrID_sword;
        int aTmpNPCBloodMax = 150;
        if (equipInfo[swordPowerIndex] == 2) {
          aTmpNPCBloodMax = 500;
        }
        gameMsgStr = new String[] { "" + aTmpNPCBloodMax };
        enterState(7);
      }
    } else {
      sysState = lastSysState;
    }
  }

  public void keyPressed(int keyCode, int gameAction) {
    isKeyPressed_sysConfig = true;

    int defineKeyCode = getDefineKeyCode(keyCode, gameAction);
    if ((sysState != 1) && isKeyOnIdle && (defineKeyCode != -1)) {
      if (keyPressedCount < 0) {
        keyPressedCount = 0;
      }
      keyPressedCount++;

      isKeyOnIdle = false;
      this.defineKeyCode = defineKeyCode;
      isKeyPressed = true;
      hero.initDirection();
    }
  }

    // Arrow flight path shown after the bow is used
    private int arrowStepX = 0;
    private int arrowStepY = 0;




    private boolean missionEndFlag = false;


    public void acceptKeyAction() {
        hero.initDirection();
        int keyCode = defineKeyCode;

        if (sysState != 1) {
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
                            if (gold < len || equipInfo[elixirIndex] >= 3) {
                                dlgStrID = StrID_buy_failed;
                                enterState(4);
                                lastSysState = 2;
                            } else {
                                gold -= len;
                                equipInfo[elixirIndex]++;
                                curGoodsIndex = elixirIndex;
                                dlgStrID = StrID_buy_succeeded;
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
                            int len = 150;
                            if (equipInfo[swordPowerIndex] == 2) {
                                len = 500;
                            }
                            gameMsgStr = null;
                            if (gold < len) {
                                dlgStrID = StrID_buy_failed;
                                enterState(4);
                                lastSysState = 2;
                            } else {
                                gold -= len;
                                equipInfo[swordPowerIndex]++;
                                dlgStrID = StrID_buy_succeeded;
                                enterState(4);
                            }
                        }
                    }
                } else if (sysState == 4 || sysState == 5) {
                    if ((keyCode == 5 && sysState == 4) || (DrawTools.showMsgOver() && (keyCode == 2 || keyCode == 4))) {
                        if (sysState == 4) {
                            returnLastSysState();
                            if (missionID == 66) {
                                missionEndFlag = true;
                                enterState(9);
                            }
                        } else {
                            if (victoryState == 0) {
                                victoryState = 1;
                            } else if (isCanUpgrade()) {
                                roleUpgrade();
                            }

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
                            freeInfoContent();
                            returnLastSysState();
                        } else if (keyCode == 0 && pageIndex > 0) {
                            pageIndex--;
                            isRepaintPopWindow = true;
                        } else if (keyCode == 2) {
                            pageIndex++;
                            isRepaintPopWindow = true;
                        }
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
        isKeyPressed = false;
        isKeyOnIdle = true;
    }

    private void bowUsed() {
        int min = 1 << 30;
        int monsterNum = -1;
        int tempPosY = Role.getHeroPosTop() >> 16;
        for (int i = 0; i < curFightMonsterNum; i++) {
            if (monstersObjectArray[i].isAlive()) {
                int tempd = approxDistance(monstersObjectArray[i].x_pixel - hero.x_pixel, monstersObjectArray[i].y_pixel - tempPosY);
                if (tempd < min) {
                    min = tempd;
                    monsterNum = i;
                }
                if (monstersObjectArray[i].state_monsters != 3) {
                    if (monstersObjectArray[i].mAttribute == 3) {
                        if (monstersObjectArray[i].disappearTime > 1000 || monstersObjectArray[i].disappearTime <= 0) {
                            monstersObjectArray[i].disappearTime = 1000;
                        }
                    }
                }
            }
        }

        // Shoot at the nearest living monster
        if (monsterNum != -1) {
            Wave.setPosition(hero.x_logic, (tempPosY) << 16, 0);
            Wave.waveStrength[0] = (byte) (1 + (hero.strength >> 1));
            Wave.setDesPosition(monstersObjectArray[monsterNum].x_pixel, monstersObjectArray[monsterNum].y_pixel - (monstersObjectArray[monsterNum].imgHeight >> 1), 96, 0);
            int tempx, tempy;
            tempx = Wave.waveX_pixel[0];
            tempy = Wave.waveY_pixel[0];

            int faceX = (monstersObjectArray[monsterNum].x_pixel - tempx);
            int faceY = (monstersObjectArray[monsterNum].y_pixel - (monstersObjectArray[monsterNum].imgHeight >> 1) - tempy);
            int dis = approxDistance(faceX, faceY);
            arrowCount = dis / 8;
            if (arrowCount > 0) {
                if (arrowCount > 32) {
                    arrowCount = 32;
                }
                arrowStepX = (faceX << 16) / arrowCount;
                arrowStepY = (faceY << 16) / arrowCount;
                int tempxs = tempx << 16;
                int tempys = tempy << 16;
                for (int i = 0; i < arrowCount; i++) {
                    arrowTrailX[i] = tempxs >> 16;
                    arrowTrailY[i] = tempys >> 16;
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
                if (monstersObjectArray[i].roleImgID != 3 || monstersObjectArray[i].state_monsters != 3) {
                    if (Math.abs(epicenterX - monstersObjectArray[i].x_pixel) < 34 && Math.abs(epicenterY - monstersObjectArray[i].y_pixel) < 34) {
                        if (monstersObjectArray[i].z_pixel < hero.imgHeight) {
                            monstersObjectArray[i].faintTime = 2600;
                            if ((monstersObjectArray[i].mAppendAttribute & 2) == 2) {
                                monstersObjectArray[i].faintTime = 1300;
                            }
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
                    if (curGoodsIndex == elixirIndex && hero.allHealth != hero.curHealth) {
                        hero.heal_hero(hero.allHealth - hero.curHealth);
                        equipInfo[elixirIndex]--;
                        if (equipInfo[elixirIndex] == 0) {
                            switchGoods();
                        }
                    } else {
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
                            manaRenewTime = 8000 * mana / 10 - 500;
                        }
                    }
                }
            }
        }
    }

    private void setShadeTime(int val) {
        shadeTime = val;
        hero.initDirection();
    }

    private void dialog() {
        int msgID = -1;
        int len = NPCDialogMsg[curNPCCount][0];
        int k = 1;
        // Entries are (missionID, message ID, mission flag) triples; the last entry reached gives the message
        for (int j = 0; j < len; j++) {
            if (missionID >= NPCDialogMsg[curNPCCount][k + 0]) {
                msgID = NPCDialogMsg[curNPCCount][k + 1] & 0xff;
                if (missionID == NPCDialogMsg[curNPCCount][k + 0] && NPCDialogMsg[curNPCCount][k + 2] == 1) {
                    missionDlgStrID = msgID;
                    commitEvents(true);
                    if (NPCObjectArray[curNPCCount].roleImgID == 12 && fireWizardFrameTime == 0) {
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
        if (msgID == -1) {
            if (NPCObjectArray[curNPCCount].roleImgID == NPC_blood) {
                dlgStrID = StrID_blood;
                enterState(6);
            } else if (NPCObjectArray[curNPCCount].roleImgID == NPC_sword) {
                if (equipInfo[swordPowerIndex] == 3) {
                    dlgStrID = StrID_sword_unable;
                    enterState(4);
                } else {
                    dlgStrID = StrID_sword;
                    int len2 = 150;
                    if (equipInfo[swordPowerIndex] == 2) {
                        len2 = 500;
                    }
                    gameMsgStr = new String[]{len2 + ""};
                    enterState(7);
                }
            } else if (NPCObjectArray[curNPCCount].roleImgID == NPC_witch) {
                dlgStrID = 58;
                if (day > 1) {
                    dlgStrID = 59;
                    for (int g = 0; g < missionGoodsImgFrame.length; g++) {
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
        curNPCCount = -1;
    }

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
                            missionNPCY_pixel = NPCObjectArray[i].getImgY() - 22;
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
        if (releaseKeyValue != -1) {
            keyPressedCount--;
        }
        isKeyReleased = true;
    }

    public void updateIdleDirection() {
        if (isKeyOnIdle) {
            if (keyPressedCount <= 0) {
                hero.initDirection();
            }
            isKeyReleased = false;
        }
    }

    public void commandAction(Command command) {
        if (command == menuCommand) {
            pendingCommand = 2;
        }
    }

    private void drawReverseImage(Image srcimg, int xstart, int xend, int xdest, int ydest, Graphics g) {
        g.drawImage(srcimg, xdest - (srcimg.getWidth() - xstart - xend), ydest, g.TOP | g.LEFT);
    }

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
        return (xPos + posWidth) > 0 && (xPos < gScreenWidth) && (yPos + posHeight) > 0 && (yPos < gScreenHeight);
    }

    private void initMap(int mapNum) {
        allMapNum = mapNum;
        if (monsterKilledFlags == null) {
            int len = mapNum * MaxMapMonsterNum * dayLen;
            monsterKilledFlags = new byte[len];
            int j = 0;
            for (int i = 0; i < len; i++) {
                monsterKilledFlags[j++] = 0;
            }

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
        freeMemory = (int) Runtime.getRuntime().freeMemory();
        totalMemory = (int) Runtime.getRuntime().totalMemory();
    }// 杀死鬼怪的数目.
	private static byte[][] impassibleBlockSaved = null;
	
	
	
	public void loadMapInfo(int mapIndex) throws IOException {
		int i = 0;
		int j = 0;
		int index = 0;
		byte[] mapImgIndexInMap = new byte[18];
		byte[] monsterPosInfo = new byte[MaxMapMonsterNum * 3];
		byte[] NPCPosInfo = new byte[MaxMapNPCNum * 3];
		int mapCount = 0;
		int dataCount = 0;
		
		DataInputStream mapStream = null;
		NPCDialogMsg = null;
		impassibleBlockSaved = null;
		missionPromptDlgInfo = null;
		NPCDialogMsg = new byte[MaxMapNPCNum][];
		impassibleBlockSaved = new byte[7][];
		mapCellDataArray = null;//整个地图相应信息的数组, 通过x , y 位置信息辨识
		mapExitNum = 0;
		mapCaveNum = 0;
		curMapNPCNum = 0;
		mapCount = 0;
		treasureCount = 0;
		impassibleBlockCount = 0;
		curFightMonsterNum = 0;
		int numOfMonsters = 0;
		missionPromptDlgInfo = new byte[10 * 3];
		for (i = 0; i < missionPromptDlgInfo.length; i++)
			missionPromptDlgInfo[i] = -1;
		mapScriptInfo = new byte[10];
		
		this.initMap(33);
		if ((curMapIndex != BossDlgMapID) && (curMapIndex != NPCMapID)) {
			if (microMapLocation[curMapIndex] > 0)
				this.mapIndex_role = curMapIndex;
		}
		
		if ((mapIndex == BossDlgMapID) || (mapIndex == NPCMapID)) {
			curMapColorMode = 1;
		} else if ((mapIndex > 0) && (mapIndex < mapColorMode.length)){
			curMapColorMode = mapColorMode[mapIndex];
		}
		if (curMapColorMode < fightMonstersPos.length) {
			for (i = 0, index = 0; i < fightMonstersPos[curMapColorMode].length; i += 2, index++) {
				monsterPosPacked[index] = fightMonstersPos[curMapColorMode][i] << 16;
				monsterPosPacked[index] |= fightMonstersPos[curMapColorMode][i + 1];
			}
		}
		mapStream = ResLoader.getDataInputStream("map" + mapIndex);// 地图加载	
		this.curMapImgNum = mapStream.read();// 地图用到的图片数
		for (i = 0; i < this.curMapImgNum; i++) {
			mapImgIndexInMap[i] = (byte) mapStream.read();
		}
		// 图片编号转换为 mapImgIndexArray 中的下标
		for (i = 0; i < this.curMapImgNum; i++) {
			for (j = 0; j < mapImgIndexArray.length; j++) {
				if (mapImgIndexInMap[i] == mapImgIndexArray[j]) {
					mapImgIndexInMap[i] = (byte) j;
					break;
				}
			}
		}
		mapCellWidth = mapStream.read();
		mapCellHeight = mapStream.read();
		dataCount = mapCellWidth * mapCellHeight;
		mapCellDataArray = new byte[dataCount];
		mapStream.read();
		mapStream.read();
		for (i = 0; i < dataCount; i++) {
			mapCellDataArray[i] = mapStream.readByte();
		}
		int nextScriptIndex = 0;
		int iMapCount = 0;
		int dialogMsgLen = 0;
		int eventNum = mapStream.read();// 事件数
		int pos = 0;
		for (i = 0; i < eventNum; i++) {
			int mapLayerEvent = mapStream.readByte();
			switch (mapLayerEvent) {//消息码
			case 0x03: //不可通过区域
				index = impassibleBlockCount * 7;
				for (iMapCount = 0; iMapCount < 7; iMapCount++) {
					impassibleBlockInfoArray[index++] = mapStream
						.readByte();
				}
				impassibleBlockCount++;
				break;
				case 0x01: //地图出口
				pos = mapExitNum * 5;
				mapExit[pos++] = mapStream.readByte();
				mapExit[pos++] = mapStream.readByte();
				mapExit[pos++] = mapStream.readByte();
				mapExit[pos++] = mapStream.readByte();
				mapExit[pos++] = mapStream.readByte();
				mapExitNum++;
				break;
				case 0x02: //洞穴
				pos = mapCaveNum * 6;
				if (curMapIndex == BossDlgMapID) {
					mapCaveInfo[pos++] = mapStream.readByte();
					mapCaveInfo[pos++] = mapStream.readByte();
					mapStream.readByte();
					mapCaveInfo[pos++] = bossSceneEventInfo[bossSceneCount * 3 + 2];//根据boss场景计数决定洞穴目标
					mapCaveInfo[pos++] = mapStream.readByte();
					mapStream.readByte();
					mapCaveInfo[pos++] = 0;
					mapCaveInfo[pos++] = mapStream.readByte();

				} else {
					mapCaveInfo[pos++] = mapStream.readByte();
					mapCaveInfo[pos++] = mapStream.readByte();
					mapCaveInfo[pos++] = mapStream.readByte();
					mapCaveInfo[pos++] = mapStream.readByte();
					mapCaveInfo[pos++] = mapStream.readByte();
					mapCaveInfo[pos++] = mapStream.readByte();
				}
				mapCaveNum++;
				break;
				case 0x04: //任务提示
				missionPromptDlgInfo[mapCount++] = mapStream.readByte();
				missionPromptDlgInfo[mapCount++] = mapStream.readByte();
				missionPromptDlgInfo[mapCount++] = mapStream.readByte();
				break;
				case 0x05: //脚本事件
				pos = nextScriptIndex * 10;
				mapScriptInfo[pos++] = mapStream.readByte();
				mapScriptInfo[pos++] = mapStream.readByte();
				mapScriptInfo[pos++] = mapStream.readByte();
				mapScriptInfo[pos++] = mapStream.readByte();
				mapScriptInfo[pos++] = mapStream.readByte();
				mapScriptInfo[pos++] = mapStream.readByte();
				mapScriptInfo[pos++] = mapStream.readByte();
				mapScriptInfo[pos++] = mapStream.readByte();
				mapScriptInfo[pos++] = mapStream.readByte();
				mapScriptInfo[pos] = mapStream.readByte();
				nextScriptIndex++;
				break;
				case 0x06: //NPC
				index = curMapNPCNum * 3;
				NPCPosInfo[index++] = (byte) mapStream.read();
				NPCPosInfo[index++] = (byte) mapStream.read();
				NPCPosInfo[index++] = (byte) mapStream.read();
				int scriptIndex = mapStream.read();
				// scriptIndex is 1-based into dialogScript, and 0 means no script. Layout is [entry
				// count][script bytes][2 file bytes], e.g. a 9-byte script gives a 12-byte array
				// starting with 3.
				if (scriptIndex > 0) {
					dialogMsgLen = dialogScript[scriptIndex - 1].length;//dialogScript表
					NPCDialogMsg[curMapNPCNum] = new byte[1 + dialogMsgLen + 2];
					NPCDialogMsg[curMapNPCNum][0] = (byte) (dialogMsgLen / 3);
					iMapCount = 1;
					for (j = 0; j < dialogMsgLen; j++) {
						NPCDialogMsg[curMapNPCNum][iMapCount++] = dialogScript[scriptIndex - 1][j];
					}
				} else {
					NPCDialogMsg[curMapNPCNum] = new byte[1 + 1 + 1];
					NPCDialogMsg[curMapNPCNum][0] = 0;
					iMapCount = 1;
				}
				NPCDialogMsg[curMapNPCNum][iMapCount++] = mapStream.readByte();
				NPCDialogMsg[curMapNPCNum][iMapCount] = mapStream.readByte();
				curMapNPCNum++;
				break;
				case 0x07: //怪物
				int cellX = mapStream.read();
				int cellY = mapStream.read();
				int fightSceneIndex = mapStream.read();
				if (curMapIndex == BossDlgMapID) {//地图boss场景
					//boss大战的场景索引信息
					fightSceneIndex = bossSceneEventInfo[bossSceneCount * 3];
				}
				index = numOfMonsters * 3;
				monsterPosInfo[index++] = (byte) cellX;
				monsterPosInfo[index++] = (byte) cellY;
				monsterPosInfo[index] = (byte) fightSceneIndex;
				//怪物魔法信息
				index = numOfMonsters * 3;
				monsterMagInfoArray[index++] = mapStream.readByte();
				monsterMagInfoArray[index++] = mapStream.readByte();
				monsterMagInfoArray[index] = mapStream.readByte();
				numOfMonsters++;
				break;
				case 0x08: //宝物
				index = treasureCount * 6;
				for (iMapCount = 0; iMapCount < 6; iMapCount++) {
					treasureInfoArray[index++] = mapStream.readByte();
				}
				treasureCount++;
				break;
			}
		}
		mapStream.close();
		Graphics tileGraphics = tileImage.getGraphics();
		short[] mapImgIndexByCell = new short[256];
		short[] imgCellSptIndex = new short[18];
		int index_io_map = 0;
		short imgCellSptArrayIndex = 0;
		for (int i_m = 0; i_m < mapImgArray.length; i_m++) {
			if (mapImgArray[i_m] != null)
				mapImgArray[i_m] = null;
		}
		System.gc();
		Thread.yield();
		// 把当前地图用到的图片依次画到缓存图中
		int i_page = 0;
		for (int index_I = 0; index_I < curMapImgNum; index_I++) {
			int imgIndex = mapImgIndexInMap[index_I];
			if (mapImgIndexInBufImg[index_io_map] != imgIndex) {
				mapImgIndexInBufImg[index_io_map] = (byte) imgIndex;
				if (mapImgArray[imgIndex] == null) {
					mapImgArray[imgIndex] = ResLoader.getImageOfPng(mapImgIndexArray[imgIndex], "r");
				}
				i_page = mapImgArray[imgIndex].getHeight() / MapCellSize;
				mapImgCellHeight[imgIndex] = (byte) i_page;
				mapImgCellNumArray[imgIndex] = (byte) (i_page * (mapImgArray[imgIndex].getWidth() / MapCellSize));
				tileGraphics.drawImage(mapImgArray[imgIndex], 0, index_io_map * MapCellSize, Graphics.LEFT | Graphics.TOP);
				mapImgArray[imgIndex] = null;
				System.gc();
			}
			imgCellSptIndex[imgIndex] = imgCellSptArrayIndex;
			for (j = 0; j < mapImgCellNumArray[imgIndex]; j++) {
				mapImgIndexByCell[imgCellSptArrayIndex] = (short) imgIndex;
				imgCellSptArrayIndex++;
			}
			for (i = 1; i < mapImgCellHeight[imgIndex]; i++) {
				mapImgIndexInBufImg[index_io_map + i] = (byte) 127;
			}
			index_io_map += mapImgCellHeight[imgIndex];
		}
		tileGraphics = null;
		mapImgIndexInMap = null;
		System.gc();
		Thread.yield();
		// 地图
		getMapPassInfo();
		// 不在boss场景(地图29)时, 重置其怪物标记
		if (curMapIndex != BossDlgMapID){
			index = getMonsterFlagIndex(0, BossDlgMapID, day);
			monsterKilledFlags[index] = 0;
		}	
		//鬼怪贴图
	  for (i = 0; i < gameObjImgArray.length; i++) {
			if (gameObjImgArray[i] != null)
				gameObjImgArray[i] = null;
		}
		System.gc();
		Thread.yield();
		int cellX = 0;
		int cellY = 0;
		index = 0;
		for (i = 0; i < numOfMonsters; i++) {
			cellX = monsterPosInfo[index++];//怪的X逻辑坐标
			cellY = monsterPosInfo[index++];//怪的Y逻辑坐标
			i_page = monsterPosInfo[index++];
			if (missionID >= 0x37 && missionID < 0x3A) {
				cellX = 6;
				cellY = 6;
			}
			index_io_map = getMonsterFlagIndex(i, curMapIndex, day);
			if (monsterKilledFlags[index_io_map] == 0) {
				createMapMonster(i_page, i, cellX, cellY);
			}
		}
		tileGraphics = null;
		
		if (curMapNPCNum > 0) {
			for (i = 0; i < NPCObjectArray.length; i++) {
				if (NPCObjectArray[i] != null)
					NPCObjectArray[i] = null;
			}
			System.gc();
			Thread.yield();
			index = 0;
			for (i = 0; i < curMapNPCNum; i++) {
				cellX = NPCPosInfo[index++];
				cellY = NPCPosInfo[index++];
				i_page = NPCPosInfo[index++];
				index_io_map = Role.imgIndexArray[0xe];
				if (i_page == 0xa) {
					index_io_map = Role.imgIndexArray[0xf];
				} else if (i_page == 0xb) {
					index_io_map = Role.imgIndexArray[0x10];
				} else if (i_page == 0xc) {
					index_io_map = Role.imgIndexArray[0x11];
				} else if (i_page == 0xd) {
					index_io_map = Role.imgIndexArray[0x12];
				} else if (i_page == 0xe) {
					index_io_map = Role.imgIndexArray[0x13];
				} else if (i_page == 0xf) {
					index_io_map = Role.imgIndexArray[0x14];
				}
				
				createImgObject(index_io_map);
				NPCObjectArray[i] = new Role(2, i_page,
						gameObjImgArray[index_io_map]);
	
				NPCObjectArray[i].setPos_pixel(
						cellX * MapCellSize + 8,
						cellY * MapCellSize + MapCellSize);
				if (i_page == 0xd) {
					NPCObjectArray[i].setPos_pixel(cellX
							* MapCellSize + 6
							- (gameObjImgArray[index_io_map]
									.getWidth() / 5 >> 1),
							cellY * MapCellSize+8);
				} else if (i_page == 0xe) {
					NPCObjectArray[i].setPos_pixel(cellX
							* MapCellSize + 8,
							cellY * MapCellSize + MapCellSize
									- 8);
				}
			}
			NPCPosInfo = null;
		}
		
		mapStream = null; 
		if (isHeroEscape) {//主角逃跑后, 恢复战斗怪物在地图上的位置
			index = getMonsterID(mapFightMonsterID);
			monstersObjectArray[index].setPos_logic(monstersX_logic, monstersY_logic);
		}
		if (lastMapIndex == BossDlgMapID && curMapIndex != BossDlgMapID) {
			bossSceneCount++;
		}
		lastMapIndex = curMapIndex;
	}
	
	
	private int getMonsterFlagIndex(int monsterIndex, int mapId, int day) {
		if (day > 5) {
			day = 5;
		}
		return monsterIndex + (MaxMapMonsterNum * mapId) + (day * MaxMapMonsterNum * allMapNum);
		//怪的状态是和天数相关的
	}
	
	private void createMapMonster(int fightSceneIndex, int monsterIndex, int mapPosX, int mapPosY) {
		int monsterCount = 0;
		byte monsterID = 0;
		int sceneStart = fightSceneIndex;
		fightSceneIndex += (fightSceneInfoArray[fightSceneIndex] & 0xff) + 2;
		monsterCount = fightSceneInfoArray[fightSceneIndex++];
		// 取战斗场景中最大的怪物ID
		while (monsterCount > 0) {
			byte monstersId = fightSceneInfoArray[fightSceneIndex];
			fightSceneIndex += 2;
			if (monstersId > monsterID)
				monsterID = monstersId;
			monsterCount--;
		}
		createMonsters(monsterIndex, sceneStart, monsterID, 1);
		monstersObjectArray[curFightMonsterNum - 1].initPosition_monsters(monsterIndex, sceneStart, mapPosX, mapPosY);
	}

	// 每个怪物17个字节的属性
	private void createMonsters(int monsterID, int fightArrayIndex, int fightMonsterID, int count) {
		int offset = fightMonsterID * 17;
		byte speed = monsterAttributeInfo[offset++];
		byte monsterStrength = monsterAttributeInfo[offset++];
		int health = monsterAttributeInfo[offset++] & 255;
		int monsterExp = monsterAttributeInfo[offset++] & 255;
		byte attribute = monsterAttributeInfo[offset++];
		int prepareAttackTime = monsterAttributeInfo[offset++] * 10;
		byte attackMode = monsterAttributeInfo[offset++];
		byte attackScope = monsterAttributeInfo[offset++];
		byte waveSpeed = monsterAttributeInfo[offset++];
		int retaliateTime = monsterAttributeInfo[offset++] * 1000;
		int attackPeriod = monsterAttributeInfo[offset++] * 10;
		byte waveCount = monsterAttributeInfo[offset++];
		byte protectWaveCount = monsterAttributeInfo[offset++];
		byte waveAttribute = monsterAttributeInfo[offset++];
		byte protectWaveDuration = monsterAttributeInfo[offset++];
		byte imgSize = monsterAttributeInfo[offset++];
		byte appendAttribute = monsterAttributeInfo[offset];
		for (int copy = 0; copy < count; copy++) {
			if (sceneMode == 1)
				createMonsterObject(monsterID, fightArrayIndex, fightMonsterID, monsterPosPacked[curFightMonsterNum] >> 16,
						monsterPosPacked[curFightMonsterNum] & 0xffff);
			else
				createMonsterObject(monsterID, fightArrayIndex, fightMonsterID, 0, 0);
			monsterID++;
			monstersObjectArray[curFightMonsterNum - 1].initObject_monsters(speed, monsterStrength,
					health, attribute, prepareAttackTime, attackMode, attackScope, waveSpeed, retaliateTime,
					attackPeriod, waveCount, protectWaveCount, waveAttribute, protectWaveDuration,
					imgSize, appendAttribute);
			curFightExp += monsterExp;
		}
	}

	private void createMonsterObject(int monsterID, int fightArrayIndex, int fightMonsterID, int x, int y) {
		byte index = Role.imgIndexArray[fightMonsterID];
		createImgObject(index);
		monstersObjectArray[curFightMonsterNum] = new Role(1, fightMonsterID,
				gameObjImgArray[index]);
		monstersObjectArray[curFightMonsterNum].initPosition_monsters(monsterID, fightArrayIndex, x, y);
		curFightMonsterNum++;
	}

	private void createImgObject(int index) {
		if (gameObjImgArray[index] == null)
			gameObjImgArray[index] = ResLoader.getImage(Role.roleInfoArray[index], "r");
	}
	
	private void saveHeroPos() {
		heroOnMapX_pixel = hero.x_pixel;
		heroOnMapY_pixel = hero.y_pixel;
		heroOnMapDir = hero.dir;
		//将主角放到战斗场景中的位置
		hero.setPos_pixel(heroFightPosX * MapCellSize + 8, heroFightPosY * MapCellSize);
		hero.dir = 1;
		setShadeTime(300);
	}
	
	private void heroVictory() {
		commitVictory();
		returnFromFightScene();
		isHeroEscape = false;
	}

	//标记已死的怪物
	private void processVictory() {
		int flagIndex = getMonsterFlagIndex(mapFightMonsterID, curMapIndex, day);
		monsterKilledFlags[flagIndex] = 1;
		allMonstersKilled += curFightMonsterNum;
		victoryState = 0;
		enterState(5);
	}

	private void heroBeSlain() {
		victoryState = 4;
		enterState(5);
		heroDead = true;
		if(curMapIndex==BossDlgMapID){
			//从boss场景返回到对应的地图
			curMapIndex = bossSceneEventInfo[bossSceneCount*3+1];
			hero.cavePointNextMapCaveID=0;
			exitOrCave=1;
		}
		saveGameRecords();
	}
	public static int fightResult=0;//0:map exit 1:cave point
	private static boolean mapBlockDirty = false;
	
	private static Random random = new Random();
		
	private void commitVictory(){
		int index=mapFightMonsterID*3;
		if(monsterMagInfoArray[index+0]==1){
			if(monsterMagInfoArray[index+1]==1){
				//this is event fight
				commitEvents(false);
			}else{
				//this is mission fight
				commitEvents(true);
			}
		}
		if(monsterMagInfoArray[index+2]==1){
			for(int d = day; d < dayLen; d++){
				
				monsterKilledFlags[getMonsterFlagIndex(mapFightMonsterID, curMapIndex, d)] = 1;
			}
		}
		exp += curFightExp;
		gold += curFightGold;
	}
	//is accomplish mission or not
	public static void commitEvents(boolean isMission){
		if(isMission){
			missionID+=1;
			if(missionID==EventMissionID){
				hero.sceneIndex=26;
				hero.curMonsterID_hero=0;
			}
			if(missionID==57){
				Role boss=monstersObjectArray[0];
				int waveInfoID=boss.waveInfoArrayID_monsters[boss.protectWaveNum_monsters];
				boss.isRight_monsters=false;
				int clip=boss.imgHeight<<15;
				Wave.setPosition(boss.x_logic, boss.y_logic-clip, waveInfoID);
				Wave.setDesPosition(hero.x_pixel, Role.getHeroPosTop()>>16, boss.waveSpeed_monsters, waveInfoID);
			}
			System.out.println("missionID = "+missionID);
			
		}else{
			curMapEventID[curMapIndex]+=1;
			System.out.println("eventID = "+curMapEventID[curMapIndex]);
		}
		mapBlockDirty = true;
        createObjectBuf();
        openMapBlock();
		getDlgNPCInfo();
		commitGameGoods();

	}
	private void saveOriginalMapBlock(){
		for(int i=0,id=0;i<impassibleBlockCount;i++,id+=7){
			int px = impassibleBlockInfoArray[id + 0];
			int py = impassibleBlockInfoArray[id + 1];
			int tw = impassibleBlockInfoArray[id + 2];
			int th = impassibleBlockInfoArray[id + 3];
			impassibleBlockSaved[i] = new byte[tw * th];
			int cellId = 0;
			tw = tw + px;
			th = th + py;

			for(int y = py ; y < th; y++)
				for(int x = impassibleBlockInfoArray[id + 0]; x < tw; x++)
               		impassibleBlockSaved[i][cellId++] = mapCellDataArray[y * mapCellWidth + x];
		}
	}
	private void createImpassibleBlock(){
		saveOriginalMapBlock();
		for(int i=0,id=0;i<impassibleBlockCount;i++,id+=7){
			int curEvent = missionID;
			if(impassibleBlockInfoArray[id+6]==1){
				curEvent=curMapEventID[curMapIndex];
			}
			int minEvent=impassibleBlockInfoArray[id+4];
			int maxEvent=impassibleBlockInfoArray[id+5];
			if(curEvent<minEvent || curEvent>maxEvent)continue;
			int px = impassibleBlockInfoArray[id + 0];
			int py = impassibleBlockInfoArray[id + 1];
			int tw = impassibleBlockInfoArray[id + 2];
			int th = impassibleBlockInfoArray[id + 3];
			tw = tw + px;
			th = th + py;
			for(int y = py ; y < th; y++)
				for(int x = impassibleBlockInfoArray[id + 0]; x < tw; x++)
					mapCellDataArray[y * mapCellWidth + x] = 2;					
		}
	}
	private static void openMapBlock(){
		for(int i=0,id=0;i<impassibleBlockCount;i++,id+=7){
			int curEvent = missionID;
			if(impassibleBlockInfoArray[id+6]==1){
				curEvent=curMapEventID[curMapIndex];
			}						
			curEvent-=1;
			int maxEvent=impassibleBlockInfoArray[id+5];
			if(curEvent!=maxEvent)continue;
			int px = impassibleBlockInfoArray[id + 0];
			int py = impassibleBlockInfoArray[id + 1];
			int tw = impassibleBlockInfoArray[id + 2];
			int th = impassibleBlockInfoArray[id + 3];
			tw = tw + px;
			th = th + py;

			int cellId=0;
			for(int y = py ; y < th; y++)
				for(int x = px; x < tw; x++) 
					changeMapData(x, y, impassibleBlockSaved[i][cellId++]);
		}
	}
	
	public void heroOutOfMap(){
		int flag=0;
		int id=0;
		int px=hero.x_pixel;
		int py=hero.y_pixel;
		if(px<0){
			flag=1;
			id=0;
		}else if(py<0){
			flag=1;
			id=1;
		}else if(py>=mapCellHeight*MapCellSize){
			flag=1;
			id=2;
		}else if(px>=mapCellWidth*MapCellSize){
			flag=1;
			id=3;
		}
		if(flag!=0){
			if(sceneMode==0){//map scene
				exitOrCave=0;//map exit
				mapExitID=id;
				for(int i=0,m=0;i<mapExitNum;i++,m+=5){
					int startX=mapExit[m+0];
					int startY=mapExit[m+1];
					int endX=startX+mapExit[m+2];
					int endY=startY+mapExit[m+3];
					if((mapExitID==3&&endX==mapCellWidth)||
							(mapExitID==0&&startX==0)||
							(mapExitID==1&&startY==0)||
							(mapExitID==2&&endY==mapCellHeight)){
						heroMapExitOffsetX_pixel=startX*MapCellSize-px;
						heroMapExitOffsetY_pixel=startY*MapCellSize-py;
						if(heroMapExitOffsetX_pixel>-8){
							heroMapExitOffsetX_pixel=-8;
						}
						curMapIndex=mapExit[m+4];
						isHeroChangeMap=true;
						enterState(2);
						break;
					}
				}
			}else{//fight scene
				returnFromFightScene();
			}
		}
	}
	public static boolean isAtFinalMission(){
		if(curMapIndex==BossDlgMapID&&missionID==57)return true;
		return false;
	}
	public static boolean isInBossDlgMap(){
		return false;
	}
	private void returnFromFightScene(){
		isHeroEscape=true;
		
		if(!hero.isAlive()&&missionID==58){
			commitEvents(true);
			isHeroEscape=false;
			fightResult=0;
		}else if(!hero.isAlive()&&missionID==EventMissionID){
			commitEvents(true);
			isHeroEscape=false;
			fightResult=0;
			hero.setPos_pixel(heroOnMapX_pixel, heroOnMapY_pixel);
			hero.dir=heroOnMapDir;
			hero.curHealth=hero.allHealth;
			enterState(2);
			
			
		}else{
			hero.setPos_pixel(heroOnMapX_pixel, heroOnMapY_pixel);
			hero.dir=heroOnMapDir;
			enterState(2);
		}
		sceneMode=0;
		hero.initFight_hero();
	}
	private void initHeroExitOrCavePos(){
		//use map exit to changed map
		int mapWidth=mapCellWidth*MapCellSize;
		int mapHeight=mapCellHeight*MapCellSize;		
		//hero appear pos
		if(exitOrCave==0){
			//use the map exit
			for(int i=0,m=0;i<mapExitNum;i++,m+=5){
				int startX=mapExit[m+0]*MapCellSize;
				int startY=mapExit[m+1]*MapCellSize;
				int endX=startX+mapExit[m+2]*MapCellSize;
				int endY=startY+mapExit[m+3]*MapCellSize;
				if(mapExitID==3&&startX==0){
					hero.setPos_pixel(1,startY-heroMapExitOffsetY_pixel);
				}else if(mapExitID==0&&endX==mapWidth){
					hero.setPos_pixel(mapWidth-1,startY-heroMapExitOffsetY_pixel);
				}else if(mapExitID==2&&startY==0){
					hero.setPos_pixel(startX-heroMapExitOffsetX_pixel,8);
				}else if(mapExitID==1&&endY==mapHeight){
					hero.setPos_pixel(startX-heroMapExitOffsetX_pixel,mapHeight-1);
				}		
			}
		}else if(exitOrCave==1){
			//use the cave
			for(int c=0,m=0;c<mapCaveNum;c++,m+=6){
				if(mapCaveInfo[m+3]==hero.cavePointNextMapCaveID){
					int x=mapCaveInfo[m+0]*MapCellSize;
					int y=mapCaveInfo[m+1]*MapCellSize;
					hero.setPos_pixel(x+MapCellSize/2,y+(MapCellSize*3/2));
					hero.dir=2;
					if(curMapIndex==BossDlgMapID){
						hero.dir=1;
					}
					return;
				}
			}
		}
	}
	public static int getRandPlusInt(){
		return random.nextInt()& 0xFFFFFF;
	}
	private void roleUpgrade(){
		level+=1;
		hero.allHealth=5+level*3;
		hero.strength=game_strength_level[level];
		mana=game_mana_level[level];
		hero.curHealth=hero.allHealth;
	}
	private boolean isCanUpgrade(){
		if(level<16){
			int expLevel=game_exp_level[level+1];
			int curExp=exp+curFightExp;
			if(curExp>=expLevel){
				return true;
			}
		}
		return false;
	}
	private static void commitGameGoods(){
		for(int t=0;t<missionGoodsInfo.length;t+=2){
			if(missionGoodsInfo[t+0]==missionID){
				for(int i=0;i<missionGoodsImgFrame.length;i++){
					if(missionGoodsImgFrame[i]==missionGoodsInfo[t+1]){
						missionGoodsImgFrame[i]=127;
						missionGoodsNum[i]=0;
					}
				}
			}
		}
	}
	
	//maps a key code or game action to a game key//0:UP 1:RIGHT 2:DOWN 3:LEFT 4:CONFIRM
    public static final int getDefineKeyCode(int keyCode,int gameAction){
    	//number keys
    	if(keyCode==50)return 0;
    	if(keyCode==56)return 2;
    	if(keyCode==52)return 3;
    	if(keyCode==54)return 1;
    	if(keyCode==53)return 4;
    	if(keyCode==49)return 6;
    	if(keyCode==42)return 8;
    	if(keyCode==35)return 5;
    	if(keyCode==48)return 7;
    	//arrow and select keys
    	if(keyCode==UpKey)return 0;
    	if(keyCode==DownKey)return 2;
    	if(keyCode==LeftKey)return 3;
    	if(keyCode==RightKey)return 1;
    	if(keyCode==MidKey)return 4;
    	//game action
    	if(gameAction==Canvas.UP)return 0;
    	if(gameAction==Canvas.DOWN)return 2;
    	if(gameAction==Canvas.LEFT)return 3;
    	if(gameAction==Canvas.RIGHT)return 1;
    	if(gameAction==Canvas.FIRE)return 4;
    	//no matched key&action return -1;
    	return -1;
    }
    public static int approxDistance(int dx, int dy)
    {
        int absx = Math.abs(dx);
        int absy = Math.abs(dy);
        return Math.max(absx, absy) + (Math.min(absx, absy) >> 1);
    }
    public static void changeMapData(int x, int y, byte tilenum)
    {
        mapCellDataArray[x + y * mapCellWidth] = tilenum;
        if(x >= gViewX_cell && x < gViewX_cell + sMapBufImgWidth && y >= gViewY_cell && y < gViewY_cell + sMapBufImgHeight)
        {
            int dx = (x % sMapBufImgWidth) * MapCellSize;
            int dy = (y % sMapBufImgHeight) * MapCellSize;
            mapGraphics.setClip(dx, dy, MapCellSize, MapCellSize);
            int refx = (tilenum & 0xFF) * MapCellSize;
            int clipx = dx - refx % tileImage.getWidth();
            int clipy = dy - refx / tileImage.getWidth() * MapCellSize;
            mapGraphics.drawImage(tileImage, clipx, clipy, 20);
        }
    }
    public void drawGameMap(Graphics g, int ox, int oy, int w, int h, int offx, int offy)
    {
        int xlimit = mapCellWidth * MapCellSize - w;
        int ylimit = mapCellHeight * MapCellSize - h;
        if(offx < 0)
            offx = 0;
        else
        if(offx > xlimit)
            offx = xlimit;
        if(offy < 0)
            offy = 0;
        else
        if(offy > ylimit)
            offy = ylimit;
        int viewx_cell = offx / MapCellSize;
        int viewy_cell = offy / MapCellSize;
        int endix = offx - viewx_cell * MapCellSize;
        int endiy = offy - viewy_cell * MapCellSize;
        int mox = viewx_cell - gViewX_cell;
        int moy = viewy_cell - gViewY_cell;
        if(gViewX_cell == -1 || mox > 1 || mox < -1 || moy > 1 || moy < -1)
        {
            Graphics gs = mapGraphics;
            int refix = offx - endix;
            int refiy = offy - endiy;
            int clipx = refix % screenMapBufImg.getWidth();
            int clipy = refiy % screenMapBufImg.getHeight();
            int x = viewx_cell % sMapBufImgWidth;
            int y = viewy_cell % sMapBufImgHeight;
            int restx = sMapBufImgWidth - x;
            int resty = sMapBufImgHeight - y;
            drawMapTiles(gs, clipx, clipy, viewx_cell, viewy_cell, restx, resty);
            drawMapTiles(gs, clipx, clipy - y * MapCellSize, viewx_cell, viewy_cell + resty, restx, y);
            drawMapTiles(gs, clipx - x * MapCellSize, clipy, viewx_cell + restx, viewy_cell, x, resty);
            drawMapTiles(gs, clipx - x * MapCellSize, clipy - y * MapCellSize, viewx_cell + restx, viewy_cell + resty, x, y);
        }else
        if(mox != 0 || moy != 0)
        {
            int starty = -1;
            int startx = -1;
            Graphics gs = mapGraphics;
            if(viewx_cell < gViewX_cell)
                startx = 0;
            else
            if(viewx_cell > gViewX_cell)
                startx = sMapBufImgWidth - 1;
            if(viewy_cell < gViewY_cell)
                starty = 0;
            else
            if(viewy_cell > gViewY_cell)
                starty = sMapBufImgHeight - 1;
            if(startx != -1)
            {
                int x = (viewx_cell + startx) % mapCellWidth;
                int y = 0;
                int refx = offx - endix + startx * MapCellSize;
                int refy = offy - endiy;
                int clipx = refx % screenMapBufImg.getWidth();
                int clipy = refy % screenMapBufImg.getHeight();
                int dy = viewy_cell + y;
                int dx = x + dy * mapCellWidth;
                y = sMapBufImgHeight;
                if(dy + y > mapCellHeight)
                    y = mapCellHeight - dy;
                for(int i = 0; i < sMapBufImgHeight; i++)
                {
                    gs.setClip(clipx, clipy, MapCellSize, MapCellSize);
                    int refix = (mapCellDataArray[dx] & 0xFF) * MapCellSize;
                    int clipiy = refix / tileImage.getWidth();
                    int drawx = clipx - (refix - clipiy * tileImage.getWidth());
                    int drawy = clipy - clipiy * MapCellSize;
                    gs.drawImage(tileImage, drawx, drawy, 20);
                    dx += mapCellWidth;
                    clipy += MapCellSize;
                    if(clipy >= screenMapBufImg.getHeight())
                        clipy = 0;
                    if(i == y - 1)
                        dx %= mapCellWidth;
                }
            }
            if(starty != -1)
            {
                int x = 0;
                int y = (viewy_cell + starty) % mapCellHeight;
                int refx = offx - endix;
                int refy = offy - endiy + starty * MapCellSize;
                int clipx = refx % screenMapBufImg.getWidth();
                int clipy = refy % screenMapBufImg.getHeight();
                int dy = x + y * mapCellWidth;
                x = sMapBufImgWidth;
                if(viewx_cell + x > mapCellWidth)
                    x = mapCellWidth - viewx_cell;
                dy += viewx_cell;
                for(int i = 0; i < sMapBufImgWidth; i++)
                {
                    int refix = (mapCellDataArray[dy] & 0xFF) * MapCellSize;
                    gs.setClip(clipx, clipy, MapCellSize, MapCellSize);
                    int clipix = refix / tileImage.getWidth();
                    gs.drawImage(tileImage, clipx - (refix - clipix * tileImage.getWidth()), clipy - clipix * MapCellSize, 20);
                    dy++;
                    clipx += MapCellSize;
                    if(clipx >= screenMapBufImg.getWidth())
                        clipx = 0;
                    if(i == x - 1)
                        dy -= mapCellWidth;
                }

            }
        }
        gViewX_cell = viewx_cell;
        gViewY_cell = viewy_cell;
        int clipx = offx - endix;
        int clipy = offy - endiy;
        clipx %= screenMapBufImg.getWidth();
        clipy %= screenMapBufImg.getHeight();
        clipx = ox - endix - clipx;
        clipy = oy - endiy - clipy;
        g.drawImage(screenMapBufImg, clipx, clipy, 20);
        g.drawImage(screenMapBufImg, clipx, clipy + screenMapBufImg.getHeight(), 20);
        clipx += screenMapBufImg.getWidth();
        g.drawImage(screenMapBufImg, clipx, clipy, 20);
        g.drawImage(screenMapBufImg, clipx, clipy + screenMapBufImg.getHeight(), 20);
    }
    private void drawMapTiles(Graphics gs, int clipx, int clipy, int viewx_cell, int viewy_cell, int tilew, int tileh)
    {
        int dy = clipy;
        if(viewx_cell + tilew > mapCellWidth)
            tilew--;
        if(viewy_cell + tileh > mapCellHeight)
            tileh--;
        int indexy = viewx_cell + viewy_cell * mapCellWidth;
        for(int ty = 0; ty < tileh; ty++)
        {
            int dx = clipx;
            int index = indexy;
            for(int tx = 0; tx < tilew; tx++)
            {
                int ref = (mapCellDataArray[index] & 0xFF) * MapCellSize;
                int cy = ref / tileImage.getWidth();
                gs.setClip(dx, dy, MapCellSize, MapCellSize);
                int cx = dx - (ref - cy * tileImage.getWidth());
                cy = dy - cy * MapCellSize;
                gs.drawImage(tileImage, cx, cy, 20);
                index++;
                dx += MapCellSize;
            }

            indexy += mapCellWidth;
            dy += MapCellSize;
        }

    }
}
