import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DoomsDay extends GameMIDlet implements GUIInterface {

    private static int gScreenWidth = 0;
    private static int gScreenHeight = 0;
    
    private Image FW_Image_e = null;
    
    private boolean canPlaySound=false;//是否有声音
    private boolean FW_boolean_i=false;	//音效是否打开
    private static int soundID = 0;//声音ID
    private byte[] gameMapOpenFlag=null;//已解锁地图
    private byte[] microMapX=null;
    private byte[] microMapY=null;//微缩地图坐标
    private boolean isGameResInitCompleted=false;
    private int FW_int_d = 0;// 显示属性信息区的宽度
    private int S = 0;
    private int ac = 0, ah = 0;
    private String[][] sysTitleStr = null;
    private String[] FW_String_array_c = null, FW_String_array_d = null, FW_String_array_b = null;
    private String[] FW_String_array_f = null, FW_String_array_h = null, FW_String_array_g = null;
    private int sysTitleID = 0;
    private Font sysStyleFont=null,boldStyleFont=null;
    private int biggerFontHeight;
    private int boldFontHeight;

    // 以下是游戏的数据

    private int curFightExp = 0;
    private int curFightGold = 0;
    private Image goodsImg = null;
    private int timeControlVar = 0; // 时间控制，系统操作要用
    private int FW_int_k=0;//控制GUI切换

    private int curGoodsIndex = 0;

    public final static int elixirIndex;
    // 装备信息
    public static int[] equipInfo = null;

    private int sysState = 0; // 系统页面状态变量

    private Command FW_Command_c = null;

    // 图像素材

    private Image gBntImg = null;

    private Image numAndIconImg = null;

    private boolean FW_boolean_f=false;

    private int mapIndex_role = 0;

    private boolean isKeyPressed = false;
    private boolean isKeyOnIdle = false;
    private boolean isKeyReleased = false;
    private int keyPressedCount = 0;

private final static int[] game_exp_level = { 0, 10, 50, 100, 200, 400, 600,
        850, 1100, 1400, 1700, 2000, 2300, 2600, 2900, 3200, 3500 };
private final static int[] game_strength_level = { 1, 2,2, 3,3, 4,4, 5,5,6,6, 7,7,8,8,8, 9 };
private final static int[] game_mana_level = { 1, 1, 2,2, 2,2, 3,3,3,3,3, 4,4,4,4,4, 5 };


    public static Role FW_I_a = null;

    public int gold = 0;
    private int exp = 0;
    public int mana = 0, level = 0;

    public static int missionID = 0;// 第几关任务
    private static byte[] missionGoodsImgFrame = null; // 任务物品的ID
    private static byte[] missionGoodsNum = null; // 任务物品的数目

    private int popWindowWidth = 0, popWindowHeight = 0, popWindowX = 0, popWindowY = 0;
    private boolean isRepaintPopWindow = false;// 重绘弹窗区

    // 滚动偏移及是否已滚到底
    private int bm = 0;
    private boolean m = false;

    private int victoryState = 0;

    public static int MapCellSize = 16;
    private static Image eventGoodsImg = null;

   	// 按距离划分等级：一格内为0，两格内为1，其余为2
   	public static  int FW_fInt_b(int l1,int l2){
   		l1=Math.abs(l1);
   		l2=Math.abs(l2);
   		// Offsets are 16.16 fixed point, so MapCellSize<<16 is one cell and <<17 two. Both axes
   		// must be within the limit, so the ring is square. The limits follow MapCellSize, which is
   		// not final.
   		if(l1<=(MapCellSize<<16)&&l2<=(MapCellSize<<16)) return 0;
   		if(l1<=(MapCellSize<<17)&&l2<=(MapCellSize<<17)) return 1;
   		return 2;
   	}


    public void initGUI() {
        FW_int_k = 0;
        isKeyOnIdle = true;
        isKeyPressed = false;
        isKeyReleased = false;
        keyPressedCount = 0;

       	super.canvasInterface.createCommand(FW_Command_c, gBntImg);

        DataStore.b(15,0);
        this.FW_boolean_f=true;
        if (DataStore.b(16) == 0) {
            // 新游戏：清除存档并初始化主角
            DataStore.a(8, 1);
            deleteGameRecord();
            this.isGameResInitCompleted=false;
            initHeroState();
        } 
        else {
            if (DrawTools.d_boolean_b) {	//弹出信息显示
                isRepaintPopWindow = true;//还原弹窗

                DrawTools.a(DrawTools.d_int_a,DrawTools.f,
                        DrawTools.d_int_b,DrawTools.v,DrawTools.m,
                		DrawTools.g, DrawTools.d_int_c);
                DrawTools.getMsgStrings(DrawTools.d_String_a);
                // Replays the saved scroll count so the restored pop-up reopens on the same page.
                for (int i = 0; i < bm; i++)
                    DrawTools.nextPage(1);

            }
            if(!isGameResInitCompleted)
            	initHeroState();
        }
        super.soundInterface.stopSound();		
		if(FW_boolean_i){//重新打开声音
			canPlaySound=true;
		}
		soundID=-65535;
    }

protected void f(int x,int y) {


	}
    /**
     * 用于绘制过场后面的画面
     */
    protected void drawCover(Graphics g) {
        // GUI 1 draws its own background, so only other GUIs get the white fill.
        if (DataStore.getGUIID() != 1) {
            g.setColor(-1);// 刷白背景
            g.fillRect(0, 0, sWidth, sHeight);
        }
    }


    private void switchToMenuGUI() {
    	// The direction reset is skipped only when sysState is 1.
    	if(sysState!=1)
	        FW_I_a.initDirection();
        super.soundInterface.stopSound();
        super.canvasInterface.destroyCommand(FW_Command_c);
        super.menuGUIHandle.switchToMenuGUI(2);        
    }

    public void switchGUI() {
        if (FW_int_k == 1) {
            super.canvasInterface.destroyCommand(FW_Command_c);
            super.menuGUIHandle.switchToMenuGUI(1);
        }else if (FW_int_k == 2) {
            switchToMenuGUI();
        }
        
        // Cleared so a requested switch happens once.
        FW_int_k = 0;
    }

    private void drawGameInfo(Graphics g) {
        gameInfo(g);
        if (bm > 0)
            ;
        DrawTools.drawUpArrowhead(g,(gScreenWidth - 12 >> 1) ,
                popWindowY + 2, true);
        if (!m) {
            int y = popWindowY + popWindowHeight - 2;
            DrawTools.drawDownArrowheadOrClose(g,(gScreenWidth - 12 >> 1),
                    y - 12, false);
        }
    }
    private void gameInfo(Graphics g) {// 系统信息页
        // 4 pixels of padding plus 12 for the up arrow; e.g. bold height 14 and two title lines
        // give 14 + 16 = 30.
        int titleStart = popWindowY + 4 + 12;
        int titleHeight = (sysTitleStr[sysTitleID].length - 1) * boldFontHeight
                + (boldFontHeight * 8 / 7);
        int infoStart = titleStart + titleHeight + 2;
        int infoHeight = popWindowY + popWindowHeight - 4
                - 12 - infoStart;
        int x = popWindowX + 6;
        // Clips the page to the info area so scrolled content never covers the title or arrows.
        g.setClip(x, infoStart, FW_int_d, infoHeight);
        if (sysTitleID == 0)
            drawStats(x, infoStart, FW_int_d, infoHeight, g); // 属性显示
        else if (sysTitleID == 1) {
            drawInventory(x, infoStart, FW_int_d, infoHeight, g); // 物品栏
        } else
            drawMicroMap(x, infoStart, FW_int_d, infoHeight, true, g);// 地图显示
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
        // The low 9 bits cycle 0..511, and *13>>10 turns that into a 0..6 pixel offset, so the
        // arrows slide outward and snap back.
        int off = ((timeControlVar & 0x1ff) * 13) >> 10;
        int xf = x1 - off;
        g.setClip(xf, y1, 13, 8);
        // The 13x8 clip picks one frame out of the strip; the right arrow below uses the frame 8
        // pixels lower.
        g.drawImage(FW_Image_e, xf - 494, y1,
                Graphics.TOP | Graphics.LEFT);
        x1 = (gScreenWidth + max >> 1) + 6 + off;
        g.setClip(x1, y1, 13, 8);
        g.drawImage(FW_Image_e, x1 - 494,
                y1 - 8, Graphics.TOP | Graphics.LEFT);

    }

    private void drawInventory(int x, int y, int w, int h, Graphics g) {// 物品栏
        S = h / biggerFontHeight;
        int dY = (biggerFontHeight << 1) / 5;
        int goodImgHeight = 56;
        m = false;
        int wholeHeight = goodImgHeight + dY + ah * biggerFontHeight
                + 1;
        final int scrollHeight = 28;
        if (wholeHeight <= h) {
            m = true;
            bm = 0;
        } else if (wholeHeight - bm * scrollHeight < h) {
            bm = Math.abs(wholeHeight - h);
            bm /= scrollHeight;
            if (wholeHeight - bm * scrollHeight >= h)
                bm++;
            m = true;
        }
        drawInventoryIcon(x, y, w, h, (bm) * scrollHeight - 1,
                scrollHeight, g);
        
        int y1 = y - bm * scrollHeight + 1 + goodImgHeight;
        y1+=dY;
        int _y = y1;
        for (int i = 0; i < ah; i++) {
            g.fillRect(x, y1 - dY, w, biggerFontHeight + (dY * 2));
            y1 += biggerFontHeight;

        }

        y1 = _y;
        g.setColor(0xFFFFFFFF);
        // 绘制字符串
        int w1 = 4+(gScreenWidth*2234>>16);
        int valuex=x+(w1>>1);
        w1=w-w1;
        for (int i = 0; i < ah; i++) {
            FW_drawString_a(FW_String_array_c[i], FW_String_array_d[i], FW_String_array_b[i], g, valuex, w1, y1);
            y1 += biggerFontHeight;
        }
    }

    private void drawInventoryIcon(int x, int y, int w, int h,
            int yoffset, int scrollHeight, Graphics g) {
        final int itemW = 24;
        // e.g. w 174 gives a gap of 10.
        int gap = (w - 114) / 6;
        int xx = x + 1, yy = y - yoffset;
        g.setClip(x, y, w, h);

        int i = 0;
        xx = x + 1;
        // Slots 0-3 form the first row; slot 4 starts a second row one scrollHeight lower, and the
        // four mission slots follow slot 5 on that row.
        for (; i < 6; i++) {
            if (i < 4) {
                g.setColor(0xFFC99F65);
            } else if (i == 4) {
                xx = x + 1;
                yy += scrollHeight;
            }
            // clipRect intersects with the panel clip, keeping each slot to its own 26x26 box.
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
                // The icon frame is chosen by slot position, 22 pixels per frame, not by the
                // equipInfo value.
                g.drawImage(goodsImg, x1 - (i * (itemW - 2)), y1,
                        Graphics.TOP | Graphics.LEFT);
                g.setClip(x, y, w, h);
                 g.clipRect(xx+itemW-7, yy+12,9, 10);
                // A count digit, a 9-pixel glyph indexed by equipInfo[i], is shown only for the
                // elixir slot and slot 4.
                if (i==elixirIndex||i == 4) {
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
            // 127 marks an empty mission slot; a count is drawn only above 1.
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
        // One row is held back for the half-row top margin.
        S = (h - biggerFontHeight) / biggerFontHeight;
        if (S > ac)
            S = ac;
        int endInd = bm + S;
        m = false;
        // Once the window would reach past the last row, bm is pinned to ac - S so the last page
        // is full and m marks the end.
        if (endInd >= ac) {
            bm = ac - S;
            endInd = ac;
            m = true;
        }
        g.setColor(0xFF8E8472);
        int _y = y1;
        for (int i = bm, len = endInd; i < len; i++) {
            boolean draw = false;
            int l = FW_String_array_f[i].length();
            int l1 = FW_String_array_g[i].length();
            int l2;
            l2 = FW_String_array_h[i].length();
            draw = l > 0|| l1 > 0 || l2 > 0;
            // Rows with all three strings empty get no background bar.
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
        for (int i = bm, len = endInd; i < len; i++) {
            FW_drawString_a(FW_String_array_f[i], FW_String_array_h[i], FW_String_array_g[i], g, valuex, w1, y1);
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
        // 10 columns by 8 rows with a 2-pixel border; e.g. w 160 gives w1 120 and cells 11 wide.
        int w0 = (w1 - 4) / f1;
        int h0 = (h1 - 4) / f2;
        // When fewer than 2 pixels per row fit, rows are forced to 2 and the map scrolls in thirds
        // of its height.
        if (h0 < 2) {
            needMultiRow = true;
            h0 = 2;
        }
        int mapHeight = h0 * f2 + 4;
        int mapWidth = w0 * f1 + 4;

        final int scrollHeight = mapHeight / 3;
        if (needResetoffset) {
            m = false;
            if (!needMultiRow) {
                m = true;
                bm = 0;
            } else {
                int wholeHeight = mapHeight;
                if (wholeHeight - bm * scrollHeight < h) {
                    bm = Math.abs(wholeHeight - h);
                    bm /= scrollHeight;
                    if (wholeHeight - bm * scrollHeight >= h)
                        bm++;
                    m = true;
                }
            }
        }
        int y1 = y - bm * scrollHeight, x1 = gScreenWidth - mapWidth >> 1, _y = y1;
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
        // Even sides give half; odd sides round up, so 7 gives 4 and 1 gives 1.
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
            // The current mission's map is painted over the unlocked colour, but only while
            // missionID is inside missionMapID.
            if(missionID<missionNum&&missionMapID[missionID]==i){
            	g.setColor(0xFFFFA200);
            	g.fillRect(cellX, y1, w0 - 1, h0 - 1);
            }else if (gameMapOpenFlag[i] == 1) {
                g.setColor(0xFF72A11C);
                g.fillRect(cellX,y1, w0 - 1, h0 - 1);
            }
            // Blinks the hero marker: drawn only in the first 256 ticks of each 512-tick cycle.
            if (mapIndex_role == i&&(timeControlVar & 0x1ff) < 256) {
                g.setColor(0xffff0000);
                g.fillRect(cellX +((w0- dis)>>1), y1 +((h0- dis)>>1), dis, dis);
            }
            
        }
        return mapHeight;
    }
    private void FW_drawString_a(String l1, String l2, String l3,
            Graphics g, int x0, int w0, int y1) {
        g.setFont(sysStyleFont);
        // The suffix is right-aligned to x0+w0 and the bold value right-aligned against it; the
        // label sits at x0.
        int x2 = x0 + w0 - sysStyleFont.stringWidth(l3);
        if (l1.length() > 0)
            g.drawString(l1, x0, y1, Graphics.TOP | Graphics.LEFT);
        if (l3.length() > 0)
            g.drawString(l3, x2, y1, Graphics.TOP | Graphics.LEFT);
        if (l2.length() > 0) {
            g.setFont(boldStyleFont);
            g.drawString(l2, x2 - boldStyleFont.stringWidth(l2), y1,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    private void a(String notice) {
        ae();
        // The box is 90% of the pop window wide and 4 pixels shorter, centred in both; width 200
        // gives 180.
        int dX = popWindowWidth * 9 / 10, x = gScreenWidth - dX >> 1, dY = popWindowHeight - 4;
        DrawTools.a(x, popWindowY + (popWindowHeight - dY >> 1),
                dX, dY, 0, DrawTools.g, 0xFF412D19);
        DrawTools.getMsgStrings(notice);

    }

    private void j() {
        String msg = null;
        if (victoryState == 0) {
            msg = ResLoader.getReplacedString(34,
                    new String[] { curFightExp + "", curFightGold + "" });
        } else if (victoryState == 1) {
            // level is zero-based and shown as level+1, so the newly reached level reads level+2.
            msg = ResLoader.getReplacedString(35, new String[] { (level + 2)
                    + "" });
            // The tables are indexed by the old level; e.g. level 0 to 1 raises strength 1 to 2
            // but not mana, so only string 36 is added.
            if (game_strength_level[level + 1] > game_strength_level[level])
                msg += ResLoader.getString(36);
            if (game_mana_level[level + 1] > game_mana_level[level])
                msg += ResLoader.getString(37);
            msg += ResLoader.getString(38);
        }
        else
            msg = ResLoader.getString(39);
        // Set before a(), which passes DrawTools.g on to DrawTools.a.
        DrawTools.g = 1;
        a(msg);

    }

    // 辅助函数*******************************

    private void initStatsTitle() {
        this.FW_int_d = popWindowWidth - 12;
        getStatsTitle();
    }

    private void getStatsTitle() {
        // Every call reopens the system page on the map title; titles are built once.
        sysTitleID = 2;
        if (sysTitleStr == null) {
            // Leaves 39 pixels, three arrow widths, for the animated side arrows.
            int w = this.FW_int_d - 13 * 3;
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
        // 18 rows give the five stats room to wrap.
        FW_String_array_f= new String[18];
        FW_String_array_g= new String[18];
        FW_String_array_h= new String[18];
        for(int i=0;i<18;i++){
        	FW_String_array_f[i]="";
        	FW_String_array_g[i]="";
        	FW_String_array_h[i]="";
        }
        ac = 0;
        ac = FW_fInt_a(ResLoader.getString(23),""+FW_I_a.strength,"/9",
                 FW_String_array_f, FW_String_array_h, FW_String_array_g,
                ac);
        ac = FW_fInt_a(ResLoader.getString(25),""+mana,"/5",
        		FW_String_array_f, FW_String_array_h, FW_String_array_g,
                ac);
        ac = FW_fInt_a(ResLoader.getString(24),""+FW_I_a.curHealth,
        		"/"+FW_I_a.allHealth,FW_String_array_f, FW_String_array_h, FW_String_array_g,
                ac);
        String s3="";
        // game_exp_level ends at index 16, so at level 16 no next threshold is shown; e.g. level 2
        // shows "/100".
        if(level<16){
        	s3="/"+game_exp_level[level+1];
        }
        ac = FW_fInt_a(ResLoader.getString(27),""+exp,
                s3,FW_String_array_f, FW_String_array_h, FW_String_array_g,
                ac);
        ac = FW_fInt_a(ResLoader.getString(26),""+(level+1),"",
         FW_String_array_f, FW_String_array_h, FW_String_array_g,
                ac);
    }
    
  
    
    private void k() {
        // Three rows hold the one gold entry with room to wrap.
        FW_String_array_c = new String[3];
        FW_String_array_d = new String[3];
        FW_String_array_b = new String[3];
        for(int i=0;i<3;i++){
    		FW_String_array_c[i]="";
    		FW_String_array_d[i]="";
    		FW_String_array_b[i]="";
    	}
        
        ah = 0;
        ah = FW_fInt_a(ResLoader.getString(28), gold + "",
                "",FW_String_array_c, FW_String_array_d, FW_String_array_b,ah);
    }
    // 把一条属性拆分到名称、数值、后缀数组中，j为起始行，返回下一个空行
    private int FW_fInt_a(String label,
    		String boldValue, String suffix,
            String[] labels, String[] boldValues, String[] suffixes,int j) {
        // Wraps the label to the width left after a value column of about 3.4% of the screen (240
        // px wide gives 240*2234>>16 = 8). All but the last label line take rows of their own. The
        // value shares the last label row if label, a space and value fit; the suffix follows on
        // that row or drops to the next. Returns the first unused row, so callers must size the
        // arrays for the extra rows.
        int w1 = gScreenWidth*2234>>16;
        int w=FW_int_d - 8;//可显示空间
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

    private void G() {
        // 属性
        FW_String_array_f = null;
        FW_String_array_g = null;
        FW_String_array_h = null;
        // 物品
        FW_String_array_c = null;
        FW_String_array_d = null;
        FW_String_array_b = null;
    }

}
