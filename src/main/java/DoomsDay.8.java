import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game scene that loads a map file into shared static state, creates map monsters and NPCs, and
 * tracks killed monsters per map and day.
 */
public class DoomsDay extends GameMIDlet implements GUIInterface {
	
	private Image[] mapImgArray = null;
	private int allMonstersKilled = 0;// 杀死鬼怪的数目.
	private boolean heroDead = false;
	private int[] monsterPosPacked = null;//高16位存x, 低16位存y
	

	private int heroOnMapX_pixel = 0;
	private int heroOnMapY_pixel = 0;
	private int monstersX_logic = 0;
	private int monstersY_logic = 0;
	private int heroOnMapDir = 0;
	public static int curFightMonsterNum = 0;// 目前正在战斗的怪物总数
	public static int sceneMode = 0;// 0单个战斗, 1群体战斗
	private int curFightExp = 0;
	private boolean isHeroEscape = false;//是否主角逃跑.
	private int mapFightMonsterID = 0;

	private Image[] gameObjImgArray = null;// 角色贴图
	
	private int exitOrCave = 0;
	private byte[] monsterKilledFlags = null;
	public static Role[] monstersObjectArray = null;

	private byte[] monsterMagInfoArray = null;
	public static final int MaxMapMonsterNum;

	private static byte[] impassibleBlockInfoArray = null;
	private static byte[][] mapTextInfo = null;
	private static int impassibleBlockCount = 0;
	private int allMapNum = 0;// 地图总数
	private byte[] missionPromptDlgInfo = null; // [30],

	public static byte[][] NPCDialogMsg = null;
	public static int curMapIndex = 0;// 当前地图索引
	private int lastMapIndex = 0;
	private static int bossSceneCount = 0;//boss场景计数，离开地图29时加1
	private static int day         = 0;
	private int        mapIndex_role    = 0;
	
	private static Image mapBuffer = null;// 缓存地图贴图块
	public static byte[] mapCellDataArray = null;//整个地图相应信息的数组, 通过x , y 位置信息辨识
	public static int  mapCellWidth = 0;//地图宽(格子数)
	public static int mapCellHeight = 0;//地图高(格子数)
	public static Role        heroRole       = null;
	public static Role[] NPCObjectArray = null;

	private static final int MaxMapNPCNum;
	public static int missionID = 0;
	public static int curMapNPCNum = 0;
	public static byte[] treasureInfoArray = null;//每个宝物6个字节
	public static int treasureCount = 0;

	public static byte[] mapScriptInfo = null;
	private byte[] mapExit = null;//每个出口5个字节
	private int mapExitNum = 0;
	public static byte[] mapCaveInfo = null;
	public static int mapCaveNum = 0;
	private byte[] mapImgCellHeight = null;// 每张地图图片的格子行数
	private int curMapImgNum = 0;// 当前地图用到的图片数
	private byte[] mapImgCellNumArray = null;// 每张地图图片的格子总数
	private byte[] mapImgIndexInBufImg = null;// 缓存图中每一格行对应的图片索引
	
	private byte[] fightSceneInfoArray = null;
	private byte[] monsterAttributeInfo = null;
	private int victoryState = 0;
	private byte[][] dialogScript = null;
	public static int MapCellSize = 16;
	private static int heroFightPosX = 7;
	private static int heroFightPosY = 13;

	private int curMapColorMode = 0;// 地图颜色模式, mapXX 对应 mapColorMode[XX]
	private static final byte[] mapImgIndexArray = {5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 19, 20, 21};
	private static final byte[] mapColorMode = {0, 1, 0, 0, 0, 1, 0, 0, 2, 3, 0, 4, 4, 2, 1, 3, 2, 5, 1, 0, 0, 1, 6, 0, 1, 0, 2, 3};
	private static final byte[] microMapLocation = {33, -1, 34, 32, 35, -1, 24, 44, 54, -1, 14, 4, -1, 31, -1, -1, 30, -1, -1, 53, 63, -1, -1, 36, -1, -1, 46, -1};
	// 每3个一组: 怪物战斗ID, 被打败后返回的地图, 洞穴目标
	private static final byte[] bossSceneEventInfo = {28,5,4,  10,9,0,    19,12,11,   24,17,16,   27,22,20,  26,25,23,  25,25,0,25,27,0};
	
	
	public void loadMapInfo(int mapIndex) throws IOException {
		int i = 0;
		int j = 0;
		int index = 0;
		byte[] mapImgIndexInMap = new byte[18];
		byte[] monsterPosInfo = new byte[MaxMapMonsterNum * 3];
		byte[] NPCPosInfo = new byte[MaxMapNPCNum * 3];
		int mapCount = 0;
		int dataCount = 0;
		
		DataInputStream dis_io_map_a = null;
		NPCDialogMsg = null;
		mapTextInfo = null;
		missionPromptDlgInfo = null;
		NPCDialogMsg = new byte[MaxMapNPCNum][];
		mapTextInfo = new byte[7][];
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
		// mapIndex_role only records non-boss maps that have a micro-map location above 0.
		if ((curMapIndex != 29) && (curMapIndex != 28)) {
			if (microMapLocation[curMapIndex] > 0)
				this.mapIndex_role = curMapIndex;
		}
		
		// Maps 28 and 29 always use colour mode 1. Index 0 or out-of-range indexes keep the
		// previous mode.
		if ((mapIndex == 29) || (mapIndex == 28)) {
			curMapColorMode = 1;
		} else if ((mapIndex > 0) && (mapIndex < mapColorMode.length)){
			curMapColorMode = mapColorMode[mapIndex];
		}
		if (curMapColorMode < fightMonstersPos.length) {
			for (i = 0, index = 0; i < fightMonstersPos[curMapColorMode].length; i += 2, index++) {
				// Packs x into the high 16 bits and y into the low 16, e.g. (7, 13) gives
				// 0x0007000D. createMonsters unpacks with >> 16 and & 0xffff, so y must fit in
				// 0..65535.
				monsterPosPacked[index] = fightMonstersPos[curMapColorMode][i] << 16;
				monsterPosPacked[index] |= fightMonstersPos[curMapColorMode][i + 1];
			}
		}
		dis_io_map_a = ResLoader.getDataInputStream("map" + mapIndex);// 地图加载	
		this.curMapImgNum = dis_io_map_a.read();// 地图用到的图片数
		for (i = 0; i < this.curMapImgNum; i++) {
			mapImgIndexInMap[i] = (byte) dis_io_map_a.read();
		}
		// 图片编号转换为 mapImgIndexArray 中的下标
		for (i = 0; i < this.curMapImgNum; i++) {
			// Turns the file's image number into its position in mapImgIndexArray. Numbers with no
			// match are left unchanged.
			for (j = 0; j < mapImgIndexArray.length; j++) {
				if (mapImgIndexInMap[i] == mapImgIndexArray[j]) {
					mapImgIndexInMap[i] = (byte) j;
					break;
				}
			}
		}
		mapCellWidth = dis_io_map_a.read();
		mapCellHeight = dis_io_map_a.read();
		dataCount = mapCellWidth * mapCellHeight;
		mapCellDataArray = new byte[dataCount];
		// Two header bytes after width and height are skipped.
		dis_io_map_a.read();
		dis_io_map_a.read();
		for (i = 0; i < dataCount; i++) {
			mapCellDataArray[i] = dis_io_map_a.readByte();
		}
		int nextScriptIndex = 0;
		int iMapCount = 0;
		int dialogMsgLen = 0;
		int eventNum = dis_io_map_a.read();// 事件数
		int pos = 0;
		for (i = 0; i < eventNum; i++) {
			int mapLayerEvent = dis_io_map_a.readByte();
			// Codes outside 1..8 read no payload bytes.
			switch (mapLayerEvent) {//消息码
			case 0x03: //不可通过区域
				index = impassibleBlockCount * 7;
				for (iMapCount = 0; iMapCount < 7; iMapCount++) {
					impassibleBlockInfoArray[index++] = dis_io_map_a
						.readByte();
				}
				impassibleBlockCount++;
				break;
				case 0x01: //地图出口
				pos = mapExitNum * 5;
				mapExit[pos++] = dis_io_map_a.readByte();
				mapExit[pos++] = dis_io_map_a.readByte();
				mapExit[pos++] = dis_io_map_a.readByte();
				mapExit[pos++] = dis_io_map_a.readByte();
				mapExit[pos++] = dis_io_map_a.readByte();
				mapExitNum++;
				break;
				case 0x02: //洞穴
				pos = mapCaveNum * 6;
				if (curMapIndex == 29) {
					mapCaveInfo[pos++] = dis_io_map_a.readByte();
					mapCaveInfo[pos++] = dis_io_map_a.readByte();
					dis_io_map_a.readByte();
					// On the boss map the cave target comes from bossSceneEventInfo instead of the
					// file. The file byte is still read and dropped so the stream stays aligned.
					mapCaveInfo[pos++] = bossSceneEventInfo[bossSceneCount * 3 + 2];//根据boss场景计数决定洞穴目标
					mapCaveInfo[pos++] = dis_io_map_a.readByte();
					// This file byte is also dropped and stored as 0, so each boss cave record is
					// still 6 bytes.
					dis_io_map_a.readByte();
					mapCaveInfo[pos++] = 0;
					mapCaveInfo[pos++] = dis_io_map_a.readByte();

				} else {
					mapCaveInfo[pos++] = dis_io_map_a.readByte();
					mapCaveInfo[pos++] = dis_io_map_a.readByte();
					mapCaveInfo[pos++] = dis_io_map_a.readByte();
					mapCaveInfo[pos++] = dis_io_map_a.readByte();
					mapCaveInfo[pos++] = dis_io_map_a.readByte();
					mapCaveInfo[pos++] = dis_io_map_a.readByte();
				}
				mapCaveNum++;
				break;
				case 0x04: //任务提示
				// Three bytes per prompt, so the 30-byte array holds 10 prompts; unused bytes stay
				// -1.
				missionPromptDlgInfo[mapCount++] = dis_io_map_a.readByte();
				missionPromptDlgInfo[mapCount++] = dis_io_map_a.readByte();
				missionPromptDlgInfo[mapCount++] = dis_io_map_a.readByte();
				break;
				case 0x05: //脚本事件
				pos = nextScriptIndex * 10;
				mapScriptInfo[pos++] = dis_io_map_a.readByte();
				mapScriptInfo[pos++] = dis_io_map_a.readByte();
				mapScriptInfo[pos++] = dis_io_map_a.readByte();
				mapScriptInfo[pos++] = dis_io_map_a.readByte();
				mapScriptInfo[pos++] = dis_io_map_a.readByte();
				mapScriptInfo[pos++] = dis_io_map_a.readByte();
				mapScriptInfo[pos++] = dis_io_map_a.readByte();
				mapScriptInfo[pos++] = dis_io_map_a.readByte();
				mapScriptInfo[pos++] = dis_io_map_a.readByte();
				mapScriptInfo[pos] = dis_io_map_a.readByte();
				nextScriptIndex++;
				break;
				case 0x06: //NPC
				index = curMapNPCNum * 3;
				NPCPosInfo[index++] = (byte) dis_io_map_a.read();
				NPCPosInfo[index++] = (byte) dis_io_map_a.read();
				NPCPosInfo[index++] = (byte) dis_io_map_a.read();
				int i_l = dis_io_map_a.read();
				// i_l is 1-based into dialogScript, and 0 means no script. Layout is [entry
				// count][script bytes][2 file bytes], e.g. a 9-byte script gives a 12-byte array
				// starting with 3.
				if (i_l > 0) {
					dialogMsgLen = dialogScript[i_l - 1].length;//dialogScript表
					NPCDialogMsg[curMapNPCNum] = new byte[1 + dialogMsgLen + 2];
					NPCDialogMsg[curMapNPCNum][0] = (byte) (dialogMsgLen / 3);
					iMapCount = 1;
					for (j = 0; j < dialogMsgLen; j++) {
						NPCDialogMsg[curMapNPCNum][iMapCount++] = dialogScript[i_l - 1][j];
					}
				} else {
					NPCDialogMsg[curMapNPCNum] = new byte[1 + 1 + 1];
					NPCDialogMsg[curMapNPCNum][0] = 0;
					iMapCount = 1;
				}
				NPCDialogMsg[curMapNPCNum][iMapCount++] = dis_io_map_a.readByte();
				NPCDialogMsg[curMapNPCNum][iMapCount] = dis_io_map_a.readByte();
				curMapNPCNum++;
				break;
				case 0x07: //怪物
				int i_w = dis_io_map_a.read();
				int i_j = dis_io_map_a.read();
				int f_dirFightMonsterID = dis_io_map_a.read();
				if (curMapIndex == 29) {//地图boss场景
					//boss大战的场景索引信息
					f_dirFightMonsterID = bossSceneEventInfo[bossSceneCount * 3];
				}
				index = numOfMonsters * 3;
				monsterPosInfo[index++] = (byte) i_w;
				monsterPosInfo[index++] = (byte) i_j;
				monsterPosInfo[index] = (byte) f_dirFightMonsterID;
				//怪物魔法信息
				index = numOfMonsters * 3;
				monsterMagInfoArray[index++] = dis_io_map_a.readByte();
				monsterMagInfoArray[index++] = dis_io_map_a.readByte();
				monsterMagInfoArray[index] = dis_io_map_a.readByte();
				numOfMonsters++;
				break;
				case 0x08: //宝物
				index = treasureCount * 6;
				for (iMapCount = 0; iMapCount < 6; iMapCount++) {
					treasureInfoArray[index++] = dis_io_map_a.readByte();
				}
				treasureCount++;
				break;
			}
		}
		dis_io_map_a.close();
		Graphics g_mapBuffer = mapBuffer.getGraphics();
		short[] mapImgIndexByCell = new short[256];
		short[] imgCellSptIndex = new short[18];
		int index_io_map = 0;
		short imgCellSptArrayIndex = 0;
		// Old images are released and collected before loading new ones to keep peak heap low.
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
			// Buffer rows already holding this image are not redrawn. Rows covered by taller
			// images are set to 127, which matches no image index, so they are always redrawn if
			// another image lands there.
			if (mapImgIndexInBufImg[index_io_map] != imgIndex) {
				mapImgIndexInBufImg[index_io_map] = (byte) imgIndex;
				if (mapImgArray[imgIndex] == null) {
					mapImgArray[imgIndex] = ResLoader.getImageOfPng(mapImgIndexArray[imgIndex], "r");
				}
				// E.g. a 128x64 image gives 4 cell rows and 4 * 8 = 32 cells; the next image
				// starts 4 rows lower in the buffer.
				i_page = mapImgArray[imgIndex].getHeight() / MapCellSize;
				mapImgCellHeight[imgIndex] = (byte) i_page;
				mapImgCellNumArray[imgIndex] = (byte) (i_page * (mapImgArray[imgIndex].getWidth() / MapCellSize));
				g_mapBuffer.drawImage(mapImgArray[imgIndex], 0, index_io_map * MapCellSize, Graphics.LEFT | Graphics.TOP);
				mapImgArray[imgIndex] = null;
				System.gc();
			}
			// Records the first global cell number for this image; mapImgIndexByCell then maps
			// every global cell back to its image.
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
		g_mapBuffer = null;
		mapImgIndexInMap = null;
		System.gc();
		Thread.yield();
		// 地图
		getMapPassInfo();
		// 不在boss场景(地图29)时, 重置其怪物标记
		if (curMapIndex != 29){
			index = getMonsterFlagIndex(0, 29, day);
			monsterKilledFlags[index] = 0;
		}	
		//鬼怪贴图
	  for (i = 0; i < gameObjImgArray.length; i++) {
			if (gameObjImgArray[i] != null)
				gameObjImgArray[i] = null;
		}
		System.gc();
		Thread.yield();
		int i_w = 0;
		int i_j = 0;
		index = 0;
		for (i = 0; i < numOfMonsters; i++) {
			i_w = (byte) monsterPosInfo[index++];//怪的X逻辑坐标
			i_j = (byte) monsterPosInfo[index++];//怪的Y逻辑坐标
			i_page = (byte) monsterPosInfo[index++];
			// During missions 0x37 to 0x39 every map monster is placed at cell (6, 6).
			if (missionID >= 0x37 && missionID < 0x3A) {
				i_w = 6;
				i_j = 6;
			}
			index_io_map = getMonsterFlagIndex(i, curMapIndex, day);
			// Only monsters not flagged as killed for this day are created.
			if (monsterKilledFlags[index_io_map] == 0) {
				createMapMonster(i_page, i, i_w, i_j);
			}
		}
		g_mapBuffer = null;
		
		if (curMapNPCNum > 0) {
			for (i = 0; i < NPCObjectArray.length; i++) {
				if (NPCObjectArray[i] != null)
					NPCObjectArray[i] = null;
			}
			System.gc();
			Thread.yield();
			index = 0;
			for (i = 0; i < curMapNPCNum; i++) {
				i_w = (byte) NPCPosInfo[index++];
				i_j = (byte) NPCPosInfo[index++];
				i_page = (byte) NPCPosInfo[index++];
				// NPC types 0xa to 0xf use entries 0xf to 0x14; every other type uses entry 0xe.
				index_io_map = Role.i_int_array_c[0xe];
				if (i_page == 0xa) {
					index_io_map = Role.i_int_array_c[0xf];
				} else if (i_page == 0xb) {
					index_io_map = Role.i_int_array_c[0x10];
				} else if (i_page == 0xc) {
					index_io_map = Role.i_int_array_c[0x11];
				} else if (i_page == 0xd) {
					index_io_map = Role.i_int_array_c[0x12];
				} else if (i_page == 0xe) {
					index_io_map = Role.i_int_array_c[0x13];
				} else if (i_page == 0xf) {
					index_io_map = Role.i_int_array_c[0x14];
				}
				
				createImgObject(index_io_map);
				NPCObjectArray[i] = new Role(2, i_page,
						gameObjImgArray[index_io_map]);
	
				// Anchors the NPC at the cell's horizontal centre and bottom edge.
				NPCObjectArray[i].setPos_pixel(
						i_w * MapCellSize + 8,
						i_j * MapCellSize + MapCellSize);
				if (i_page == 0xd) {
					// Type 0xd is shifted left by half of one fifth of its image width and set 8
					// pixels into the cell.
					NPCObjectArray[i].setPos_pixel(i_w
							* MapCellSize + 6
							- (gameObjImgArray[index_io_map]
									.getWidth() / 5 >> 1),
							i_j * MapCellSize+8);
				} else if (i_page == 0xe) {
					NPCObjectArray[i].setPos_pixel(i_w
							* MapCellSize + 8,
							i_j * MapCellSize + MapCellSize
									- 8);
				}
			}
			NPCPosInfo = null;
		}
		
		dis_io_map_a = null; 
		// After an escape, the fought monster goes back to the logic cell saved before the fight.
		if (isHeroEscape == true) {//主角逃跑后, 恢复战斗怪物在地图上的位置
			index = getMonsterID(mapFightMonsterID);
			monstersObjectArray[index].setPos_logic(monstersX_logic, monstersY_logic);
		}
		// Only leaving map 29 advances the count, which moves cave targets, fight IDs and return
		// maps to the next group.
		if (lastMapIndex == 29 && curMapIndex != 29) {
			bossSceneCount++;
		}
		lastMapIndex = curMapIndex;
	}
	
	
	private int getMonsterFlagIndex(int monsterIndex, int mapId, int day) {
		// Days past 5 share the day-5 slots, so the flag array only needs six day blocks.
		if (day > 5) {
			day = 5;
		}
		// Layout is day, then map, then monster slot. With 8 slots per map and 30 maps, monster 2
		// of map 3 on day 1 is at 2 + 24 + 240 = 266.
		return monsterIndex + (MaxMapMonsterNum * mapId) + (day * MaxMapMonsterNum * allMapNum);
		//怪的状态是和天数相关的
	}
	
	private void createMapMonster(int fightSceneIndex, int monsterIndex, int mapPosX, int mapPosY) {
		int i_i = 0;
		byte monsterID = 0;
		int i_start = fightSceneIndex;
		// Skips the record's length byte value plus 2 header bytes to reach the monster count,
		// followed by 2-byte pairs.
		fightSceneIndex += (fightSceneInfoArray[fightSceneIndex] & 0xff) + 2;
		i_i = fightSceneInfoArray[fightSceneIndex++];
		// 取战斗场景中最大的怪物ID
		while (i_i > 0) {
			byte monstersId = fightSceneInfoArray[fightSceneIndex];
			fightSceneIndex += 2;
			if (monstersId > monsterID)
				monsterID = monstersId;
			i_i--;
		}
		createMonsters(monsterIndex, i_start, monsterID, 1);
		// curFightMonsterNum - 1 is the monster just created; its fight position is replaced by
		// its map cell.
		monstersObjectArray[curFightMonsterNum - 1].initPosition_monsters(monsterIndex, i_start, mapPosX, mapPosY);
	}

	// 每个怪物17个字节的属性
	private void createMonsters(int monsterID, int fightArrayIndex, int n, int m) {
		// Bytes 2 and 3 are read unsigned; the rest are signed. Byte 5 and byte 10 are scaled by
		// 10, and byte 9 by 1000, e.g. 12 becomes 12000.
		int i_array_tem = n * 17;
		byte i_attr0_tem = monsterAttributeInfo[i_array_tem++];
		byte i_attr1_tem = monsterAttributeInfo[i_array_tem++];
		int i_attr2_tem = monsterAttributeInfo[i_array_tem++] & 255;
		int i_exp_tem = monsterAttributeInfo[i_array_tem++] & 255;
		byte i_attr4_tem = monsterAttributeInfo[i_array_tem++];
		int i_attr5_tem = monsterAttributeInfo[i_array_tem++] * 10;
		byte i_attr6_tem = monsterAttributeInfo[i_array_tem++];
		byte i_attr7_tem = monsterAttributeInfo[i_array_tem++];
		byte i_attr8_tem = monsterAttributeInfo[i_array_tem++];
		int i_attr9_tem = monsterAttributeInfo[i_array_tem++] * 1000;
		int i_attr10_tem = monsterAttributeInfo[i_array_tem++] * 10;
		byte i_attr11_tem = monsterAttributeInfo[i_array_tem++];
		byte i_attr12_tem = monsterAttributeInfo[i_array_tem++];
		byte i_attr13_tem = monsterAttributeInfo[i_array_tem++];
		byte i_attr14_tem = monsterAttributeInfo[i_array_tem++];
		byte i_attr15_tem = monsterAttributeInfo[i_array_tem++];
		byte i_attr16_tem = monsterAttributeInfo[i_array_tem];
		for (int i_tem = 0; i_tem < m; i_tem++) {
			// Group fights index the packed positions by the count before createMonsterObject
			// increments it.
			if (sceneMode == 1)
				createMonsterObject(monsterID, fightArrayIndex, n, monsterPosPacked[curFightMonsterNum] >> 16,
						monsterPosPacked[curFightMonsterNum] & 0xffff);
			else
				createMonsterObject(monsterID, fightArrayIndex, n, 0, 0);
			monsterID++;
			monstersObjectArray[curFightMonsterNum - 1].initObject_monsters(i_attr0_tem, i_attr1_tem,
					i_attr2_tem, i_attr4_tem, i_attr5_tem, i_attr6_tem, i_attr7_tem, i_attr8_tem, i_attr9_tem,
					i_attr10_tem, i_attr11_tem, i_attr12_tem, i_attr13_tem, i_attr14_tem,
					i_attr15_tem, i_attr16_tem);
			// Byte 3 is not passed to the monster; it only adds experience once per copy created.
			curFightExp += i_exp_tem;
		}
	}

	private void createMonsterObject(int monsterID, int fightArrayIndex, int fightMonsterID, int x, int y) {
		byte index = Role.i_int_array_c[fightMonsterID];
		createImgObject(index);
		monstersObjectArray[curFightMonsterNum] = new Role(1, fightMonsterID,
				gameObjImgArray[index]);
		monstersObjectArray[curFightMonsterNum].initPosition_monsters(monsterID, fightArrayIndex, x, y);
		curFightMonsterNum++;
	}

	private void createImgObject(int index) {
		if (gameObjImgArray[index] == null)
			gameObjImgArray[index] = ResLoader.getImage(Role.i_int_array_a[index], "r");
	}
	
	private void saveHeroPos() {
		heroOnMapX_pixel = heroRole.x_pixel;
		heroOnMapY_pixel = heroRole.y_pixel;
		heroOnMapDir = heroRole.dir;
		//将主角放到战斗场景中的位置
		heroRole.setPos_pixel(heroFightPosX * MapCellSize + 8, heroFightPosY * MapCellSize);
		heroRole.dir = 1;
		h(300);
	}
	
	private void heroVictory() {
		commitVictory();
		returnFromFightScene();
		// Cleared only after returnFromFightScene, so a victory never triggers the escape position
		// restore.
		isHeroEscape = false;
	}

	//标记已死的怪物
	private void processVictory() {
		int flagIndex = getMonsterFlagIndex(mapFightMonsterID, curMapIndex, day);
		monsterKilledFlags[flagIndex] = 1;
		// One map flag is set per fight, while the kill total counts every monster in it.
		allMonstersKilled += curFightMonsterNum;
		victoryState = 0;
		enterState(5);
	}

	private void heroBeSlain() {
		victoryState = 4;
		enterState(5);
		heroDead = true;
		if(curMapIndex==29){
			//从boss场景返回到对应的地图
			curMapIndex = bossSceneEventInfo[bossSceneCount*3+1];
			heroRole.cavePointNextMapCaveID=0;
			exitOrCave=1;
		}
		saveGameRecords();
	}

}
