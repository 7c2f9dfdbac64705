import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DoomsDay extends GameMIDlet implements GUIInterface {
    public static SoundControl FW_A_a = null;
    private static int gScreenWidth = 0;
    private static int gScreenHeight = 0;
    private boolean FW_boolean_c = false;
    private int clearScreenTime = 0; // 清场效果时间
    private boolean FW_boolean_t = false;
    private int manaRenewTime = 0;
    public static int shieldProtectTime = 0;
    public static int shieldProtectPower = 0; // 保护罩等级，大于1时显示两个轮换的保护罩
    private Image FW_Image_e = null;
    private boolean FW_boolean_i = false;
    private boolean isScreenShading = false;
    private int aR = 0;
    private boolean isGameResInitCompleted = false;
    public static int gettingTreasureTime = 0; // 获得宝物提示时间
    public static int sceneMode = 0;
    private Image goodsImg = null;
    public static int gameSpendTime = 0;
    private int loadingState = 0;
    private int curNPCCount = 0;
    public static int fightMonstersCount = 0;
    private static Role [] objectBufArray = null;
    private static int gObjectCount = 0;
    public static int waterWizardFrameTime = 0;
    private int curGoodsIndex = 0;
    private int colorChangeTime = 0;
    public static final int elixirIndex;  // 丹药索引
    public static int[] equipInfo = null; // 物品信息
    private int sysState = 0;
    private Image numAndIconImg = null;
    private boolean FW_boolean_f = false;
    private static int missionNPCID = 0;
    private int dayState = 0;
    public static int heroHealFrameTime = 0; // 主角恢复效果
    public static int mapCellWidth = 0; // 以地图格子为单位的地图宽度
    public static int mapCellHeight = 0; // 以地图格子为单位的地图高度
    public static Role FW_I_a = null;
    public static Role[] NPCObjectArray = null;
    public int gold = 0;

    public static int missionID = 0;

    private int popWindowWidth = 0;
    private int popWindowHeight = 0;
    private int popWindowX = 0;
    private int popWindowY = 0;
    private boolean isRepaintPopWindow = false;
    private int victoryState = 0; // 胜利状态，1为胜利

    /* 全屏破碎效果 */
    /**
     * 地图破坏的中心点X坐标
     */
    private int epicenterX = 0;
    private int epicenterY = 0;
    /**
     * 全屏破碎效果时间
     */
    private int showBrokenTime = 0;

    /**
     * 地图格子大小
     */
    public static int MapCellSize = 16;

    private int curMapColorMode = 0; // 当前地图颜色模式

    // 清场效果颜色
    private final static int clearStartColor[] = {9486125, 8612425, 14069363, 6512978, 11377242, 13003057, 6515018};
    private final static int clearEndColor[] = {7899421, 7622695, 10250545, 4339761, 7037250, 8071184, 3228969};

    private static Image dlgBgImg = null;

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
        // The window is drawn as an outline, then a 2-px frame in the fixed colour, then bgColor
        // inset by 3 px. setColor ignores the top byte of 0xFFC8A064.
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
        // dlgBgImg is cut into 16-px tiles in three columns and three rows. Offset 0 picks the
        // first tile, offset 1 the middle one, and drawing 2 * TILE_SIZE back picks the last.
        // Edges and corners come from the outer tiles and the inside repeats the middle one.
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
            // The last column always sits at the right edge, so it overlaps the previous tile when
            // the width is not a multiple of 16.
            graphics.setClip(popWindowX + graphWidth - TILE_SIZE,
                    screenY, TILE_SIZE, TILE_SIZE);
            graphics.drawImage(dlgBgImg, popWindowX + graphWidth - TILE_SIZE - (2 * TILE_SIZE),
                    screenY - (offsetY * TILE_SIZE),
                    Graphics.LEFT | Graphics.TOP);
            // screenX is declared outside both loops, so it must be reset here or later rows would
            // get no middle columns. This also leaves screenX at popWindowX for the bottom row
            // below.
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
        // The bottom-right corner is drawn last. A window no taller than 16 px gets only the
        // bottom row.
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
        // Draws 0..99 in 9-px digit cells. A second digit moves x 4 px left so the number stays
        // roughly centred. With isDrawPlus a sign cell goes first, and zero gets "-" because only
        // positive values get "+". For example, 37 without a sign puts "3" at x-4 and "7" at x+5.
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
            // The portrait starts after 13 number cells (13 * 9 = 117).
            graphics.drawImage(numAndIconImg, x - 117, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * 生命恢复效果
     */
    private void drawHealEffect(int x, int y, Graphics graphics) {
        if (heroHealFrameTime > 0) {
            // heroHealFrameTime runs in 300-unit periods. percent is the position within the
            // current period, and the icon moves out from radius 0 to gScreenHeight/5 over it. For
            // example, 750 gives period 2 and half the max radius.
            final int PERIOD = 300;
            int period = heroHealFrameTime / PERIOD;
            int percent = heroHealFrameTime - (period * PERIOD);
            int maxRadius = gScreenHeight / 5;
            // The start angle changes with each period and with gameSpendTime, so every pass heads
            // a different way.
            int initAngle = (period << 8) + (gameSpendTime >> 1);
            int iniAngle = (FW_fInt_b(initAngle) * 512) >> 18;
            iniAngle += 64;
            int radius = maxRadius * percent / PERIOD;
            int offsetX = (FW_fInt_a(iniAngle) * radius) >> 15;
            int offsetY = (FW_fInt_b(iniAngle) * radius) >> 15;

            drawHeroLifeIcon(x + offsetX, y + offsetY, graphics);
        }
    }

    /**
     * 显示数字
     */
    private void drawNumIcon(int x, int y, int index, Graphics graphics) {
        if (isInScreen(x, y, 9, 10)) {

            setDrawClip(graphics, x, y, 9, 10);

            // numAndIconImg is a strip of 9-px cells. Shifting it left by index * 9 under a
            // one-cell clip shows that cell, with 10, 11 and 12 being "+", "-" and "/".
            graphics.drawImage(numAndIconImg, x - index * 9, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Brightens each channel by colorChangeTime/300 of itself, capped at 255; for example, r = 100
     * at time 150 gives 150. The alpha byte is dropped.
     */
    private int FW_fadeColor_d(int color) {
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
            graphics.setColor(FW_getColor_c(FW_fadeColor_d(0xFFF0BE78), FW_fadeColor_d(0xFF39BBFF)));
        } else {
            graphics.setColor(FW_getColor_c(0xFFF0BE78, 0xFF39BBFF));
        }
        graphics.fillRect(startX + 1, startY + 1, boxSize, boxSize);

        if (colorChangeTime > 0) {
            graphics.setColor(FW_getColor_c(FW_fadeColor_d(0xFF87643C), FW_fadeColor_d(0xFF326C9F)));
        } else {
            graphics.setColor(FW_getColor_c(0xFF87643C, 0xFF326C9F));
        }
        graphics.fillRect(startX + 2, startY + 2, boxSize - 2, boxSize - 2);


        // 显示物品
        if (curNPCCount != -1 || sysState == 4
                || sysState == 6 || sysState == 7) { // 启用提示功能

            /* 画出提示图标 */
            int sx = 2 + 2, sy = 2;
            graphics.setClip(startX + 2 + sx, startY + 2 + sy, 14, 18);
            graphics.drawImage(FW_Image_e, startX + 2 + sx - 480, startY + 2 + sy,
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
        if (FW_I_a.curHealth >= 10) {
            // A two-digit health moves its digits 4 px right and the slash one cell further.
            strX += 4;
            slashX += 9;
        }
        drawNumValue(strX, strY, FW_I_a.curHealth, graphics, false);
        // 斜杠"/"
        drawNumIcon(slashX, strY, 12, graphics);
        int maxX = slashX + 6 + 1; // 斜杠后留出1个空格
        // 有两位数字, 留出4个像素
        if (FW_I_a.allHealth >= 10) {
            maxX += 4;
        }
        drawNumValue(maxX, strY, FW_I_a.allHealth, graphics, false);

        // 显示第二排金币信息
        // 先显示金币标识
        int iconWidth = numAndIconImg.getWidth() - 130;
        strY += 11;
        strX = startX1 + (13 - iconWidth);
        // The gold icon starts at 130 in the strip, right after the 13-px portrait, and runs to
        // the end of the image.
        graphics.setClip(strX, strY, iconWidth, 10);
        graphics.drawImage(numAndIconImg, strX - 130, strY, Graphics.LEFT | Graphics.TOP);
        // 金币数量
        int goldNum = gold;
        // goldSize becomes the highest power of ten up to 1000, then one digit is drawn per 9 px.
        // For example, 305 draws 3, 0, 5, and a gold of 0 draws a single "0".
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

        // Time is clamped so the band maths stays in range and the exact values 700 and 0 can
        // trigger the scene change below.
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

            // clearStartColor and clearEndColor are parallel arrays indexed by curMapColorMode,
            // which must stay in 0..6.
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

            // Time 0..700 maps to bands 0..10; for example, time 350 gives end 5. Bands are drawn
            // from the newest (end) back to 0, each one step further from startColor per band
            // behind the front.
            int end = time * segCount / 700;
            for (int i = end; i >= 0; i--) {
                // Only bands 0..6 are drawn even though end reaches 10. The extra fadeCount steps
                // let the last bands finish fading.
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
                // The fadeCount newest bands are partial and widen by a quarter of segWidth per
                // step, so each band grows in over four steps.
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
            // In sceneMode 0 the fight starts only when time reaches 700. Any other mode returns
            // to sysState 2 once time is 0.
            if (time == 700) {
                initFightScene(FW_I_a.curMonsterID_hero);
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
                DataStore.k_boolean_b = true;

            if (sysState == 9 && manaRenewTime == 1) {
                if (isRepaintPopWindow) {
                    graphics.setClip(0, 0, gScreenWidth, gScreenHeight);
                    graphics.setColor(0x50);
                    graphics.fillRect(0, 0, gScreenWidth, gScreenHeight);
                    DrawTools.c(graphics);
                    if (DrawTools.showMsgOver()) {
                        int msgBottom = DrawTools.v + DrawTools.f - 13;
                        graphics.setColor(0x50);
                        graphics.fillRect(0, msgBottom, gScreenWidth, gScreenHeight - msgBottom);
                    }
                    isRepaintPopWindow = false;
                    FW_boolean_f = false;
                }
            } else if (sysState == 2 || FW_boolean_f) {
                drawGame(graphics);

                // 显示魔力积蓄图标
                if (fightMonstersCount > 0 && equipInfo[curGoodsIndex] != 0 &&
                        curGoodsIndex != elixirIndex) {
                    drawManaCumulate(graphics);
                }

                if (dayState >= 1) {
                    // aR reaching 2048 or 0 ends the current dayState phase.
                    if(aR >= 2048 && dayState == 2) {
                        dayState = 3;
                    } else if(aR <= 0 && dayState == 5) {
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
            int screenFilterLevel = aR >> 3;
            // aR from 0 to 2048 gives 0..256 in screenFilterLevel, and processScreenEffect caps it
            // at 255.
            if (aR > 0) {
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
                DrawTools.c(graphics);

                // FW_boolean_c and FW_boolean_t make these sounds play once rather than on every
                // repaint.
                if (sysState == 5 && victoryState == 1
                        && !FW_boolean_c) {
                    super.soundInterface.playSound(59, 1);
                    FW_boolean_i = false;
                    FW_boolean_c = true;
                } else if (sysState == 4 && missionID >= 45
                        && !FW_boolean_t) {
                    FW_boolean_t = true;
                    FW_A_a.stopSound();
                    super.soundInterface.playSound(50, 1);
                    FW_boolean_i = false;
                }
            }
            if ((sysState != 1 || FW_boolean_f)
                    && sysState != 9) {
                // 显示提示
                drawPrompt(graphics);
            }
            // 显示清场图象
            if (sysState == 8) {
                drawClearScreen(graphics);
            }

            // FW_boolean_f forces the game scene for one frame only, since it is cleared after
            // every frame drawn here.
            FW_boolean_f =false;
        }

        // This is checked outside isGameResInitCompleted so the bar shows while resources are
        // still loading.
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

        }
    }

    /**
     * 绘制载入过程条
     * @param g Graphics
     */
    private void drawLoading(Graphics g) {
        int barNum = 17;
        int barWidth = gScreenWidth >> 1;
        int bar_a = (barWidth / barNum);
        // With cells 3 px or narrower the segmented bar is not drawn, and a plain quarter-width
        // bar is used instead. For example, a width of 240 gives barWidth 120 and 7-px cells.
        if (bar_a > 3) {
            int l1 = bar_a;
            int strY = gScreenHeight - (gScreenHeight / 11);
            int strX = (gScreenWidth - barWidth) >> 1;
            int barHeight = gScreenHeight / 21;
            for (int i = 0; i < barNum; i++) {
                g.setColor(0xFF8822);
                g.drawRect(strX + i * l1, strY, l1 - 2, barHeight);
                g.setColor(0xFFFF00);
                // Cells 0..loadingState are filled, so loadingState 16 fills all 17.
                if (i <= loadingState) {
                    g.fillRect(strX + i * l1 + 1, strY + 1, l1 - 3, barHeight - 1);
                }
            }
        } else {
            int barWidth2 = (gScreenWidth >> 2);
            int barHeight = gScreenHeight / 42;
            int strY = gScreenHeight - (gScreenHeight / 21);
            int strX = (gScreenWidth - barWidth2) >> 1;
            // The filled width scales loadingState over the 17 steps.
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
        // The view centres on the hero and is clamped at the map edges in MapCellSize pixels.
        int x = FW_I_a.x_pixel - ((gScreenWidth) >> 1);
        // Centres on a point imgHeight/2 above y_pixel.
        int y = FW_I_a.y_pixel - ((gScreenHeight + FW_I_a.imgHeight) >> 1);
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
            // Objects whose state_monsters is 4 are not drawn.
            if (objectBufArray[i].state_monsters != 4
                    ) {
                drawGameObject(objectBufArray[i], x, y, graphics);
            }
        }
        // 显示弓箭动画
        drawBowEffect(x, y, graphics);
        // 绘制远程武器
        int count = l.waveNum;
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

        // shieldProtectTime / 4 is the arc start in degrees, so the shield turns as the time
        // changes.
        int rotateAngle = shieldProtectTime >> 2;
        int x = FW_I_a.x_pixel - mapX - (RADIAN >> 1);
        // The low 16 bits of getHeroPosTop() are dropped before it is used as a screen offset.
        int y = (Role.getHeroPosTop() >> 0x10) - mapY - (RADIAN >> 1);

        graphics.setColor(0x32FFFF);
        // Power above 1 adds a second arc on the opposite half.
        if(shieldProtectPower > 1) {
            graphics.drawArc(x, y, RADIAN, RADIAN, rotateAngle, 90);
        }
        graphics.drawArc(x, y, RADIAN, RADIAN, rotateAngle + 180, 90);

        int sRaduis = (gScreenWidth >> 6);

        // 93206/65536 ≈ 1.422 ≈ 256/180. This rescales the degree angle used by drawArc to 256
        // units per half turn, so the +256 below puts the second dot opposite the first, just as
        // the +180 puts the second arc opposite.
        int angle = (rotateAngle * 93206) >> 0x10;
        int heroX = FW_I_a.x_pixel - mapX;
        int heroTop = (Role.getHeroPosTop() >> 0x10) - mapY;

        graphics.setColor(0xFFFFFF);

        graphics.fillRect(
                heroX + ((FW_fInt_a(angle) * RADIAN) >> 0x10),
                heroTop + ((FW_fInt_b(angle) * RADIAN) >> 0x10),
                sRaduis, sRaduis);
        if (shieldProtectPower > 1) {
            int angle2 = (rotateAngle * 93206) >> 0x10;
            graphics.fillRect(
                    heroX + ((FW_fInt_a(angle2 + 256) * RADIAN) >> 0x10),
                    heroTop + ((FW_fInt_b(angle2 + 256) * RADIAN) >> 0x10),
                    sRaduis, sRaduis);
        }
    }

}
