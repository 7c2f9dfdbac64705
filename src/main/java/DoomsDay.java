import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DoomsDay extends GameMIDlet implements GUIInterface{

	public static SoundControl FW_A_a;
	private static final int UpKey = -1;
	private static final int DownKey = -2;
	private static final int LeftKey = -3;
	private static final int RightKey = -4;
	private static final int MidKey = -5;

	private int aw;
	private Image destroyImg;
	private int showLogo, showLogoTime;
	private boolean isKeyPressed_sysConfig;
	private Image logoImg;

	private static int gScreenWidth, gScreenHeight;
	private boolean FW_boolean_c;
	private int clearScreenTime;
	private int aj;
	private boolean FW_boolean_t;
	private int FW_int_array_c[];
	private int FW_int_array_v[];
	private int au;
	private int aK;
	private int FW_int_array_r[];
	private int manaRenewTime;
	private Image screenBufImg;
	public static int shieldProtectTime, shieldProtectPower;
	private Image mapImgArray[];
	/**
	 * 当前场景每一小格地图的可通过性,取自mapCanPassInfo中对应的位
	 */
	public static byte mapPassInfo[];
	private Image FW_Image_e;
	private final static int bg = 8;
	private boolean canPlaySound;
	private int allMonstersKilled;
	private boolean FW_boolean_i;
	private static int soundID;
	private boolean FW_boolean_p;
	public static int FW_int_r;
	private boolean isScreenShading;
	private int aR, J;
	private boolean isGameResInitCompleted;
	private int FW_int_array_f[];
	private int FW_int_d, S, ac, ah;
	private String sysTitleStr[][];
	private String FW_String_array_c[], FW_String_array_d[], FW_String_array_b[];
	private String FW_String_array_f[], FW_String_array_h[], FW_String_array_g[];
	private int sysTitleID;
	private Font sysStyleFont, boldStyleFont;
	private int biggerFontHeight, boldFontHeight;
	private int heroOnMapX_pixel, heroOnMapY_pixel ;	// 主角在当前场景中的坐标位置,单位:象素(pixel)
	private int heroOnMapDir;//主角朝向
	private int monstersX_logic,monstersY_logic; //the position of monster.

	public static int gettingTreasureTime;
	public static int sceneMode;

	private int curFightExp, curFightGold;	//	当前战斗获得的金钱和经验值
	private boolean isHeroEscape;

	private int mapFightMonsterID;
	private Image gameObjImgArray[];	//游戏中各种角色图像数据
	private Image goodsImg;
	public static int gameSpendTime;
	private int timeControlVar;
	private int loadingState;//Loading Resource stage state;
    private int exitOrCave;

	private Image greenCloudImg, grayCloudImg;
	private int curNPCCount;
	private int missionDlgStrID, dlgStrID;
	private byte FW_byte_array_g[];
	public static Role monstersObjectArray[];
	public static int curFightMonsterNum,fightMonstersCount;
	private byte[] monsterMagInfoArray;
	public static final int MaxMapMonsterNum = 8;
	private static Role objectBufArray[];
	private static int gObjectCount;
	private int FW_int_k;
	public static int waterWizardFrameTime, fireWizardFrameTime;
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
	private static byte [][]FW_byte_array2D_a;
	private static int impassibleBlockCount;

	private Command FW_Command_c;
	private Image gBntImg;

	private int allMapNum;

	private Image shadowImg;
	private Image numAndIconImg;

	private byte missionPromptDlgInfo[];

    private static boolean FW_boolean_a;

    public static byte NPCDialogMsg[][];
    private boolean FW_boolean_f;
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
	private static Image FW_Image_j;
	public static byte mapCellDataArray[]; //场景在每个格子上设置的数据，mapCellWidth*mapCellHeight个
	public static int mapCellWidth;		//场景宽度在Cell中的个数（一个字节为一个Cell）
	public static int mapCellHeight;		//场景高度在Cell中的个数
	/**
	 * The exp, strength and mana tables each have 17 entries and are read with the same level
	 * index.
	 */
	private static final int game_exp_level[] = new int[] { 0, 10, 50, 100, 200, 400, 600, 850, 1100, 1400, 1700, 2000, 2300, 2600, 2900, 3200, 3500};			//经验值对应的等级
	private static final int game_strength_level[] = new int[] {1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 8, 9};	//力量值对应的等级
    private static final int game_mana_level[] = new int[] { 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3,4,4,4,4,4,5};		//法力值对应的等级
    private static int FW_int_array_b[];

	// CRC32 lookup table
	private static final int[] FW_int_array_k = FW_fInt_array_a();

	public static Role FW_I_a;
	public static Role NPCObjectArray[];
	public int gold;
	private int exp;
	public int mana, level;
	private int sysTimeslice;
	private int heroMapExitOffsetX_pixel, heroMapExitOffsetY_pixel;
	public static int victoryPoseTime;	//Fighting victory,hero's posing time
	private final static int MaxMapNPCNum = 5; //Max NPC number in a map
	/**
	 * 1 hero + 8 monsters + 5 NPCs = 14 slots in objectBufArray.
	 */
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
	private int bm;
	private boolean m;
	private int victoryState;
	private int epicenterX, epicenterY, showBrokenTime;

	private static Random FW_Random_a = new Random();
	private static Image screenMapBufImg;
	private static int sMapBufImgWidth,sMapBufImgHeight;	//场景缓冲区的宽度和高度(cell单位)
	private static int gViewX_cell,gViewY_cell;
	private static Graphics FW_Graphics_a;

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

	/**
	 * Each of the 7 layouts holds four (x, y) pairs, one per monster position.
	 */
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
	private final static int StrID_buy_sucessed = 46;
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
	Image a3Img;
	int aa;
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

		FW_byte_array_g = null;
		monsterMagInfoArray = null;
		FW_int_k = 0;

		missionPromptDlgInfo = null;

		heroMapExitOffsetX_pixel = -65536000;
		heroMapExitOffsetY_pixel = -65536000;

     		FW_Command_c = new Command("", Command.BACK, 1);
		gBntImg = ResLoader.getImage(1,"r");
		gCoverImg = ResLoader.getImage(48,"r");

                 try {
                 // These images are static, so they load only once across instances. A failed load
                 // leaves them null.
                 if(dlgBgImg == null){
                     dlgBgImg = Image.createImage("/dlgBg.png");
                 }
                 if(eventGoodsImg == null){
                     eventGoodsImg = Image.createImage("/eventGoods.png");
                 }
                 }catch(Exception e){}
		mapPassInfo = new byte[256];
		FW_int_array_c = new int[32];
		FW_int_array_v = new int[32];
		FW_int_array_r = new int[32];
		mapExit = new byte[20];
		mapCaveInfo = new byte[12];
		impassibleBlockInfoArray = new byte[49];
		NPCObjectArray = new Role[MaxMapNPCNum];
		treasureInfoArray = new byte[36];
		objectBufArray = new Role[MaxRoleNum];
		monstersObjectArray = new Role[MaxMapMonsterNum];
		monsterMagInfoArray = new byte[MaxMapMonsterNum*3];
		gameObjImgArray = new Image[Role.i_int_array_a.length];
		mapImgCellHeight = new byte[18];
		mapImgCellNumArray = new byte[18];
		mapImgArray = new Image[18];
		mapImgIndexInBufImg = new byte[22];
		for(i = 0; i < mapImgIndexInBufImg.length;i++){
			mapImgIndexInBufImg[i] = (byte)127;
		}

		f();

		equipInfo = new int [6];
		missionGoodsImgFrame = new byte[4];
		missionGoodsNum = new byte[4];

		sysStyleFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
		boldStyleFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);

		int sysfontHeight = sysStyleFont.getHeight();
		boldFontHeight = boldStyleFont.getHeight();

		biggerFontHeight = sysfontHeight;
		// biggerFontHeight takes the larger of the plain and bold heights.
		if (boldFontHeight > sysfontHeight)
			biggerFontHeight = boldFontHeight;
		l.setWaveAttribute(2);
		isGameResInitCompleted = false;

		DataStore.a(8,1);
		if (!FW_fBoolean_b())//没有读到存储数据
		{
			DataStore.b(15,1);
			DataStore.a(8, 0);
		}

		FW_A_a = super.soundInterface;

		// Calls soundInterface.a for ids 49 through 72 inclusive, which is 24 sounds.
		for (i=49;i<=72;i++)
		{
			super.soundInterface.a(i);
		}

		FW_int_array_f = new int[4];

		gScreenWidth = GameMIDlet.sWidth;
		gScreenHeight = GameMIDlet.sHeight;

 		microMapX = new byte[microMapLocation.length];
		microMapY = new byte[microMapLocation.length];
		gameMapOpenFlag = new byte[30];
		for(i = 0; i < microMapLocation.length; i++){
			if(microMapLocation[i] < 0)
				continue;
			// Each entry packs row*10+column. For example, 34 gives row 3, column 4. Entries of -1
			// are skipped and keep 0.
			int x_i = (int)microMapLocation[i]&0xff;
			microMapY[i] = (byte)(x_i / 10);
			microMapX[i] = (byte) (x_i -  microMapY[i] * 10);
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
	public void ae() {
		bm = 0;
		// 124/128 of the screen width. For example, 176 px gives 170.
		popWindowWidth = 124 * gScreenWidth >> 7;
		popWindowHeight = 4 * sysStyleFont.getHeight() + 12 +12+12;

		if (isNewDay) {
			// isNewDay is cleared here, so the shorter two-line window is used for one layout
			// only.
			popWindowHeight =2 * sysStyleFont.getHeight() +12 +12 +12;
			isNewDay = false;
		}
		else if(nextSysState == 3)
			popWindowHeight = 96 * gScreenHeight>>7;
		// Because of precedence this is (width - popWindowWidth) >> 1, which centres the window
		// horizontally.
		popWindowX = gScreenWidth - popWindowWidth >> 1;
		// Leaves one eighth of the screen height free below the window.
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
		FW_I_a.setPos_pixel( heroStartX, heroStartY );
		heroOnMapX_pixel = heroStartX;
		heroOnMapY_pixel = heroStartY;
		allMonstersKilled = 0;
		fireWizardFrameTime = 0;
		waterWizardFrameTime = 0;
		gold = 0; exp = 0; level = -1;
		roleUpgrade();
		curGoodsIndex = 0;
		FW_I_a.dir = 2;
		FW_byte_array_g = null;
		curMapEventID = null;
        	treasureValidArray = null;
		FW_int_r = 0;

		int gameMapOpenFlagCount = gameMapOpenFlag.length;
		for(int i = 0; i < gameMapOpenFlagCount; i++)
			gameMapOpenFlag[i] = 0;
		// Must run after the constructor has created equipInfo, missionGoodsImgFrame and
		// missionGoodsNum.
		for (int i = 0; i < 6;i++)
		  equipInfo[i] = 0;
		// Slot 4 is swordPowerIndex, so a new game starts with sword power 1 and every other
		// equipment slot at 0.
		equipInfo[4] = 1;
		for(int i = 0; i < 4;i++){
		    missionGoodsImgFrame[i] = (byte)127;
		    missionGoodsNum[i] = (byte)0;
		}
		aR = 0;
		J = 0;
		FW_I_a.faintTime = 0;
		gettingTreasureTime = 0;
		FW_boolean_i = false;
		}

	// sorts the game objects by their y position
	private void sortGameObject()
	{
	  Role[] ArrayObj = objectBufArray;
	  Role tempObj;
	   // After each inner pass, slot i holds the largest y_pixel among slots 0..i, so the list
	   // ends up sorted ascending by y. Objects with equal y keep no guaranteed order.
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

                          // Bit p of the image's mask becomes one mapPassInfo entry of 0 or 1. For
                          // example, 63 gives six 1s. The total cell count across all images must
                          // stay within the 256 entries of mapPassInfo.
                          for(int p = 0; p < mapImgCellNumArray[imgID]; p++ ){
				int impbit_value = 1 << p;
				int curBit_value = (impasibleInfo_value & impbit_value);
				mapPassInfo[passIndex] = (byte)(curBit_value >> p);
				passIndex++;
			}

		  // The next image is found by skipping mapImgCellHeight[imgID] slots of
		  // mapImgIndexInBufImg, not just one slot.
		  mapImgIndex+=mapImgCellHeight[imgID];
		}
	}

	/**
	 * 创建游戏用的Map画面缓冲区
	 */
	private void createMapBufImg(){

		// The buffer is created only on the first call. Later calls reuse it and only redraw every
		// map cell.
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
			FW_Graphics_a = screenMapBufImg.getGraphics();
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
			// The palette bytes are copied in place starting at offset 41. attri[0] gives the
			// entry count and attri[1] is skipped. For example, attri[0]=16 copies 48 bytes into
			// offsets 41..88. The chunk length field is not rewritten, so the copied bytes must
			// fit the data already there.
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
			// Here j = 41 + n*3 and len1 = n*3 + 4, so index is always 37. The CRC therefore also
			// covers the 4 bytes before the data, as a PNG chunk CRC covers type plus data. With
			// n=16 it spans 37..88, which is 52 bytes.
			index = j - len1;

			int crc = FW_fInt_a(monsterImg, index, len1);
	        // The CRC is written right after the copied data (offsets 89..92 when n=16). It must
	        // match, or the image bytes are not a valid PNG chunk for createImage.
	        FW_fVoid_a(monsterImg, index + len1, crc);
			Image image = Image.createImage(monsterImg,0,monsterImg.length);
			return image;



	   }

	/**
	 * Writes v big-endian into d[i..i+3]. For example, 0x12345678 becomes 12 34 56 78. The caller
	 * must leave 4 bytes free at i.
	 */
	private void FW_fVoid_a(byte[] d, int i, int v) {
    d[i + 3] = (byte) (v & 0xff);
    v >>>= 8;

    d[i + 2] = (byte) (v & 0xff);
    v >>>= 8;

    d[i + 1] = (byte) (v & 0xff);
    d[i] = (byte) (v >>> 8);
  }

    /**
     * Reflected CRC-32 table for polynomial 0xEDB88320, built once when the class loads. Each
     * entry is the CRC of one byte value after 8 shift steps.
     */
    private static int[] FW_fInt_array_a() {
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

  /**
   * Standard CRC-32 over len bytes from start: start at 0xffffffff, then invert at the end. A len
   * of 0 gives 0.
   */
  private int FW_fInt_a(byte[] buf, int start, int len) {
    int c = 0xffffffff;

	while (len-- > 0) {
        int b = buf[start++];
        // The byte is sign-extended, but & 0xff keeps the table index in 0..255. The unsigned >>>
        // keeps zeros shifting in from the top.
        c = FW_int_array_k[(c ^ b) & 0xff] ^ (c >>> 8);
      }

	return c ^ 0xffffffff; // Xor with 0xffffffff to invert the bits
  }


}
