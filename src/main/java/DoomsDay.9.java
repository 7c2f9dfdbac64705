import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DoomsDay extends GameMIDlet implements GUIInterface
{  
	private int heroOnMapX_pixel=0;
	private int heroOnMapY_pixel=0;
	private int heroOnMapDir=0;
	public static int fightResult=0;
	public static int sceneMode;//0:map scene
	public int gold;
	private int exp;
	private int curFightExp=0;
	private int curFightGold=0;
	public int mana;
	
	private boolean isHeroEscape=false;
	private int mapFightMonsterID=0;
	private int exitOrCave;//0:map exit 1:cave point
	private byte[] heroMapFlags=null;
	public static Role[] monstersObjectArray=null;
	private byte[] monsterMagInfoArray=null;
	private int mapExitID=0;
	
	private static byte[] impassibleBlockInfoArray=null;
	private static byte[][] impassibleBlockSaved = null; 
	private static int impassibleBlockCount=0;
	private static boolean mapBlockDirty = false;
	public static int curMapIndex=0;
	private static int day=0;
	
	private static Image tileImage = null;
	public static byte[] mapCellDataArray = null;
	public static int mapCellWidth = 0;
	public static int mapCellHeight = 0;
	
	private static final int[] game_exp_level={0,10,50,100,200,400,600,850,1100,1400,1700,2000,2300,2600,2900,3200,3500};
	private static final int[] game_strength_level={1,2,2,3,3,4,4,5,5,6,6,7,7,8,8,8,9};
	private static final int[] game_mana_level={1,1,2,2,2,2,3,3,3,3,3,4,4,4,4,4,5};
	
	public static Role hero=null;
	public int level;
	private int heroMapExitOffsetX_pixel;
	private int heroMapExitOffsetY_pixel;
	private static final int[] missionGoodsInfo={20,1,35,2,40,3,45,8,51,4,59,5};
	public static int missionID;
	public static byte[] curMapEventID;
	private static byte[] missionGoodsImgFrame;
	private static byte[] missionGoodsNum;
	private byte[] mapExit=null;
	private int mapExitNum=0;
	public static byte[] mapCaveInfo=null;
	public static int mapCaveNum=0;
	private boolean isHeroChangeMap=false;
	private static Random random = new Random();
	
	private static Image screenMapBufImg=null;
	private static int sMapBufImgWidth = 0;
	private static int sMapBufImgHeight = 0;
	private static int gViewX_cell = 0;
	private static int gViewY_cell = 0;
	private static Graphics mapGraphics=null;
	public static int MapCellSize=16;
	private static int dayLen = 6;
		
	private void commitVictory(){
		// Three bytes per monster: [0]==1 the win commits an event, [1] picks map event (1) or
		// mission, [2]==1 sets the day flag from the current day up to dayLen-1.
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
				
				heroMapFlags[dayFlagIndex(mapFightMonsterID, curMapIndex, d)] = 1;
			}
		}
		exp += curFightExp;
		gold += curFightGold;
	}
	//is accomplish mission or not
	public static void commitEvents(boolean isMission){
		if(isMission){
			missionID+=1;
			if(missionID==10){
				hero.sceneIndex=26;
				hero.curMonsterID_hero=0;
			}
			if(missionID==57){
				Role Bn=monstersObjectArray[0];
				int waveInfoID=Bn.waveInfoArrayID_monsters[Bn.protectWaveNum_monsters];
				Bn.isRight_monsters=false;
				// Half the image height shifted 16 bits, matching the >>16 scale used on
				// getHeroPosTop below.
				int clip=Bn.imgHeight<<15;
				l.setPostion(Bn.x_logic, Bn.y_logic-clip, waveInfoID);
				l.setDesPosition(hero.x_pixel, Role.getHeroPosTop()>>16, Bn.waveSpeed_monsters, waveInfoID);
			}
			System.out.println("missionID = "+missionID);
			
		}else{
			curMapEventID[curMapIndex]+=1;
			System.out.println("eventID = "+curMapEventID[curMapIndex]);
		}
		// Set before rebuilding objects and reopening blocks so the map reflects the new mission
		// or event.
		mapBlockDirty = true;
        createObjectBuf();
        openMapBlock();
		getDlgNPCInfo();
		commitGameGoods();

	}
	/**
	 * Each impassible record is 7 bytes: x, y, w, h (cells), min event, max event, and a flag (1 =
	 * use this map's event counter, else missionID). The original tiles are kept so openMapBlock
	 * can restore them after the cells are set to 2.
	 */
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
	/**
	 * Runs after the counter was incremented, so a block reopens when the event just completed
	 * equals its max event.
	 */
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
				// Exit records are 5 bytes: x, y, w, h (cells) and target map index. id 0 left, 1
				// top, 2 bottom, 3 right; only an exit lying on that edge matches.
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
						// Keeps the stored offset at -8 or lower, so the hero reappears at least 8
						// px right of the exit start.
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
		// Only map 29 at missionID 57 counts as the final mission.
		if(curMapIndex==29&&missionID==57)return true;
		return false;
	}
	public static boolean isInBossDlgMap(){
		return false;
	}
	private void returnFromFightScene(){
		isHeroEscape=true;
		
		// Losing at missionID 58 or 10 still advances the mission; at 10 health is refilled and
		// the hero returns to the map.
		if(!hero.isAlive()&&missionID==58){
			commitEvents(true);
			isHeroEscape=false;
			fightResult=0;
		}else if(!hero.isAlive()&&missionID==10){
			commitEvents(true);
			isHeroEscape=false;
			fightResult=0;
			hero.setPos_pixel(heroOnMapX_pixel, heroOnMapY_pixel);
			hero.dir=heroOnMapDir;
			hero.curHealth=hero.allHealth;
			enterState(2);
			
			
		}else{
			hero.setPos_pixel((int)heroOnMapX_pixel, (int)heroOnMapY_pixel);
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
				// Leaving by one edge places the hero just inside the opposite edge of the new
				// map. The loop does not stop, so the last matching exit wins.
				if(mapExitID==3&&startX==0){
					hero.setPos_pixel(1,(int)startY-heroMapExitOffsetY_pixel);
				}else if(mapExitID==0&&endX==mapWidth){
					hero.setPos_pixel((int)(mapWidth-1),(int)startY-heroMapExitOffsetY_pixel);
				}else if(mapExitID==2&&startY==0){
					hero.setPos_pixel((int)startX-heroMapExitOffsetX_pixel,8);
				}else if(mapExitID==1&&endY==mapHeight){
					hero.setPos_pixel((int)startX-heroMapExitOffsetX_pixel,(int)(mapHeight-1));
				}		
			}
		}else if(exitOrCave==1){
			//use the cave
			for(int c=0,m=0;c<mapCaveNum;c++,m+=6){
				if(mapCaveInfo[m+3]==hero.cavePointNextMapCaveID){
					int x=mapCaveInfo[m+0]*MapCellSize;
					int y=mapCaveInfo[m+1]*MapCellSize;
					hero.setPos_pixel(x+MapCellSize/2,(int)y+(MapCellSize*3/2));
					hero.dir=2;
					if(curMapIndex==29){
						hero.dir=1;
					}
					return;
				}
			}
		}
	}
	public static int getRandPlusInt(){
		// Keeps the low 24 bits, so the result is 0..16777215 and never negative.
		return random.nextInt()& 0xFFFFFF;
	}
	/**
	 * The level tables have 17 entries (0..16); isCanUpgrade keeps level+1 within them. Health is
	 * 5+3*level, e.g. 17 at level 4.
	 */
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
			// Counts exp from the current fight before it is committed.
			int curExp=exp+curFightExp;
			if(curExp>=expLevel){
				return true;
			}
		}
		return false;
	}
	private static void commitGameGoods(){
		// missionGoodsInfo holds (missionID, image frame) pairs; reaching that mission empties
		// every goods slot with that frame and marks it 127.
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
    	// Key codes here equal the ASCII of the keys '0'-'9', '*' (42) and '#' (35); raw codes are
    	// tested before game actions, so number keys keep their own mapping. Return values above 4
    	// are the extra keys.
    	if(keyCode==56)return 2;
    	if(keyCode==52)return 3;
    	if(keyCode==54)return 1;
    	if(keyCode==53)return 4;
    	if(keyCode==49)return 6;
    	if(keyCode==42)return 8;
    	if(keyCode==35)return 5;
    	if(keyCode==48)return 7;
    	//arrow and select keys
    	if(keyCode==-1)return 0;
    	if(keyCode==-2)return 2;
    	if(keyCode==-3)return 3;
    	if(keyCode==-4)return 1;
    	if(keyCode==-5)return 4;
    	//game action
    	if(gameAction==Canvas.UP)return 0;
    	if(gameAction==Canvas.DOWN)return 2;
    	if(gameAction==Canvas.LEFT)return 3;
    	if(gameAction==Canvas.RIGHT)return 1;
    	if(gameAction==Canvas.FIRE)return 4;
    	//no matched key&action return -1;
    	return -1;
    }
    /**
     * Octagonal estimate max+min/2 with no square root: (3,4) gives 5, (2,2) gives 3 against 2.83.
     */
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
    /**
     * offx/offy are clamped to the map so the view never shows cells outside it; endix/endiy are
     * the sub-cell pixel scroll.
     */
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
        // A first draw (gViewX_cell -1) or a jump of more than one cell repaints the whole buffer
        // in four quadrants, because the buffer origin wraps at cell (x, y).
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
                    // Past the map's last row, dx returns to row 0 so the read stays inside
                    // mapCellDataArray.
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
                    // Past the map's right edge, dy returns to the start of the same row.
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
        // The buffer wraps in both axes, so four copies offset by its width and height fill the
        // screen whatever the wrap point.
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
        // Trims at most one cell when the block runs past the map edge.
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
