import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DoomsDay extends GameMIDlet implements GUIInterface {
  private Image destroyImg = null;

  private boolean isKeyPressed_sysConfig = false;

  private static int gScreenWidth = 0;

  private static int gScreenHeight = 0;

  /** 长距离攻击特效相关定义 */
  private int aj = 0;
  private int[] FW_int_array_c = null;
  private int[] FW_int_array_v = null;
  private int[] FW_int_array_r = null;
  private Image FW_Image_e = null;
  private int sysTitleID = 0;

  /** 捡起物产显示时间 */
  public static int gettingTreasureTime = 0;

  private Image goodsImg = null;

  /** 游戏当前进行时间 */
  public static int gameSpendTime = 0;

  private int dlgStrID = 0;

  private int curGoodsIndex = 0;

  private int colorChangeTime = 0;


  /** 当前玩家装备数组 */
  public static int[] equipInfo = null;

  private int sysState = 0;

  private int lastSysState = 0;

  private Image shadowImg = null;

  /** 任务npc的x坐标值 */
  private static int missionNPCX_pixel = 0;

  /** 任务npc的y坐标值 */
  private static int missionNPCY_pixel = 0;

  /** 当前地图索引 */
  public static int curMapIndex = 0;

  private boolean isKeyPressed = false;

  private int defineKeyCode = 0;

  private boolean isKeyOnIdle = false;

  /** 按键次数 */
  private int keyPressedCount = 0;

  /** 玩家角色 */
  public static Role FW_I_a = null;

  /** 当前任务ID */
  public static int missionID = 0;

  /** 宝藏信息数组（每个宝藏6字节） */
  public static byte[] treasureInfoArray = null;

  /** 宝藏数量 */
  public static int treasureCount = 0;

  /** 地图宝藏状态数组 */
  public static byte[] treasureValidArray = null;

  /** 游戏消息数组 */
  private String[] gameMsgStr = null;

  private boolean isRepaintPopWindow = false;

  /** 地图每一个砖Cell宽度(方格) */
  public static int MapCellSize = 16;

  /** 游戏宝藏图片 */
  private static Image eventGoodsImg = null;

  /** 绘制眩晕攻击的扩散圆圈效果 */
  private void drawFaintDestroy(int cameraX, int cameraY, int x_pixel, int y_pixel, int time, Graphics g, boolean isRole) {
    x_pixel -= cameraX;
    y_pixel -= cameraY;

    // setDrawClip calls elsewhere leave a small clip rectangle, so the full screen is restored
    // before the arcs are drawn.
    g.setClip(0, 0, gScreenWidth, gScreenHeight);
    int maxTime = 300;
    int circleSize2 = 68;
    if (!isRole) {
      maxTime = 300;
      circleSize2 = 62;
      time >>= 2;
    }
    // The ring shrinks as time grows. For the hero with time 150 it is (300-150)*68/300 = 34 px. A
    // monster's time is quartered first, so 600 becomes 150 and gives 62*150/300 = 31 px.
    int circleSize1 = (maxTime - time) * circleSize2 / maxTime;

    g.setColor(0xFFFFAB58);
    g.drawArc(x_pixel - (circleSize1 >> 1), y_pixel - (circleSize1 >> 1) - 12, circleSize1, circleSize1, 0, 360);

    // Each inner ring is 3/4 of the one outside it, so 68 gives 51 and then 38.
    int circleSize = circleSize1 * 3 >> 2;
    g.setColor(0xFFDC7317);
    g.drawArc(x_pixel - (circleSize >> 1), y_pixel - (circleSize >> 1) - 12, circleSize, circleSize, 0, 360);

    int circleSize0 = circleSize * 3 >> 2;
    g.setColor(0xFF6A3200);
    g.drawArc(x_pixel - (circleSize0 >> 1), y_pixel - (circleSize0 >> 1) - 12, circleSize0, circleSize0, 0, 360);

    if (isRole) {
      // Moves to the corner of a 29x25 frame drawn above the hero's position.
      x_pixel -= 14;
      y_pixel -= 25;
      if (isInScreen(x_pixel, y_pixel, 29, 25)) {
        setDrawClip(g, x_pixel, y_pixel, 29, 25);
        if (time < (maxTime << 1) / 3) {
          x_pixel -= 58;
        } else if (time < maxTime / 3) {
          x_pixel -= 29;
        }
        g.drawImage(FW_Image_e, x_pixel - 393, y_pixel, Graphics.LEFT | Graphics.TOP);
      }
    }

  }

  /** 绘制地图上的宝藏信息 */
  private void drawTreasureOnMap(int mapStartX, int mapStartY, Graphics g, boolean isDrawFace) {
    int h = 0;
    int w = 0;
    int index = 0;
    for (int i = 0; i < treasureCount; i++) {
      // Each treasure record is 6 bytes: byte 0 is the cell x, byte 1 the cell y, byte 2 the style
      // and byte 5 the mission level. A treasure stays hidden until missionID reaches byte 5.
      if (treasureValidArray[DoomsDay.curMapIndex * 6 + i] == 1 && treasureInfoArray[i * 6 + 5] <= missionID) {

        if (isDrawFace || i == FW_I_a.curTreasureID_hero) {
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

          // Converts the cell to screen pixels and centres the icon in the cell. For w=14 the
          // offset is (16-14)>>1 = 1 px.
          int tmpCallX = (treasureInfoArray[i * 6 + 0]) * DoomsDay.MapCellSize - mapStartX
              + ((DoomsDay.MapCellSize - w) >> 1);
          int tmpCallY = treasureInfoArray[i * 6 + 1] * DoomsDay.MapCellSize - mapStartY
              + ((DoomsDay.MapCellSize - h) >> 1);
          if (i == FW_I_a.curTreasureID_hero) {
            tmpCallX = FW_I_a.x_pixel - mapStartX - (w >> 1);
            // The picked-up item floats above the hero's head. With h=22 it starts
            // (1000-0)*22/2000 = 11 px higher when gettingTreasureTime is 0, and reaches 0 at
            // 1000.
            tmpCallY = FW_I_a.y_pixel - mapStartY - (h >> 1) - FW_I_a.imgHeight - ((1000 - gettingTreasureTime) * h / 2000);
          } else {
            // i*1234 offsets the phase of each treasure so they do not bob in unison.
            index = i * 1234 + gameSpendTime;
            tmpCallY += DoomsDay.MapCellSize * DoomsDay.FW_fInt_b(index >> 3) / 28672 / 8;
          }

          if (isInScreen(tmpCallX, tmpCallY, w, h)) {
            Image tmpImg = eventGoodsImg;
            // From here treasureStyle is reused as the x offset of the frame in its sprite strip.
            // Values without a case keep their own number as the offset.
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
            // Shifts the image left by the frame offset, so that only that frame falls inside the
            // clip.
            tmpCallX -= treasureStyle;

            // Reads the style from the array again because treasureStyle now holds an offset.
            if (treasureInfoArray[i * 6 + 2] > 12 && treasureInfoArray[i * 6 + 2] < 20) {
              tmpImg = FW_Image_e;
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
    // State 2 draws nothing for any wave type.
    if (l.waveState[index] == 2) {
      return;
    }
    byte waveType = l.waveAttribute[index];
    byte waveState = l.waveState[index];
    int h = 0, w = 0, x = 0;
    int tmpMapX = l.waveX_pixel[index] - mapStartX;
    int tmpMapY = l.waveY_pixel[index] - mapStartY;
    boolean isBow = false;
    if (waveType == 0) {
      if (waveState == 1) {
        w = h = 10;
        x = 118;
        // Bits 6-7 of the time choose the frame. Frames 0 and 2 both use x=118.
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
      // Types 3, 1 and 10 are visible only in state 1.
      if (waveState != 1) {
        return;
      }
      w = h = 23;
      x = 324;
      // Math.abs keeps the frame index non-negative, since % keeps the sign of a negative time.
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
        g.drawImage(FW_Image_e, tmpMapX - x, tmpMapY, Graphics.LEFT | Graphics.TOP);
      }
    }
  }

  /** 重置流星雨效果的计时 */
  private void initBowEffectTimer() {
    aj = 0;
    // FW_int_array_r needs at least 32 entries. A value of -1 marks an unused slot, which
    // drawBowEffect skips through its >0 test.
    for (int i = 0; i < 32; i++) {
      FW_int_array_r[i] = -1;
    }
  }

  /** 绘制流星雨效果 */
  private void drawBowEffect(int mapStartX, int mapStartY, Graphics g) {
    int centerX, centerY;
    // aj is the number of slots in use. Nothing is drawn while it is 0.
    if (aj > 0) {
      int[] tmpNum = { 0xFF5776A3, 0xFF668CC2, 0xFF78A5E7, 0xFF8EC4FF };
      g.setClip(0, 0, gScreenWidth, gScreenHeight);
      int tmpSizeX = gScreenWidth >> 6;
      int tmpSizeY = gScreenHeight >> 6;
      // Both speeds are divided by 96 and then scaled by >>7 below. A speedX of 20 gives a step of
      // 11*20>>7 = 1.
      int speedX = l.waveSpeedX_logic[0] / 96;
      int speedY = l.waveSpeedY_logic[0] / 96;
      int tmpWidth = 11 * speedX;
      int tmpHeight = 5 * speedY;
      int tmpStepX = tmpWidth >> 7;
      int tmpStepY = tmpHeight >> 7;
      centerX = mapStartX + tmpSizeX / 2;
      centerY = mapStartY + tmpSizeY / 2;
      for (int i = 0; i < aj; i++) {
        if (FW_int_array_r[i] > 0 && FW_int_array_r[i] < 1000) {
          // tmpWidth is reused here as the time left, 1000 minus the slot's value.
          tmpWidth = 1000 - FW_int_array_r[i];
          tmpHeight = FW_int_array_v[i] - centerY;
          int tmpMapX = FW_int_array_c[i] - centerX;
          tmpMapX += tmpStepX * tmpWidth >> 9;
          int tmpMapY = tmpStepY * tmpWidth >> 9;
          // Even and odd slots are pushed in opposite vertical directions.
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
    int speedX = l.waveSpeedX_logic[0] / 96;
    int speedY = l.waveSpeedY_logic[0] / 96;
    // The shaft is the speed vector scaled by 11/128, so it points back along the direction of
    // flight.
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
    // (2sx-2sy, 2sx+2sy) is the speed vector turned 45 degrees and scaled by 2*sqrt(2)/128. The
    // block at 363 turns it -45 degrees, giving the two sides of the arrowhead.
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
    // The fletching lines are spaced a quarter of the shaft length apart.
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
    mapStartY = missionNPCY_pixel - mapStartY + 18 * DoomsDay.FW_fInt_b(index) / 28672 / 8;
    if (isInScreen(mapStartX, mapStartY, 14, 18)) {
      setDrawClip(g, mapStartX, mapStartY, 14, 18);
      g.drawImage(FW_Image_e, mapStartX - 480, mapStartY, Graphics.LEFT | Graphics.TOP);
    }
  }

  private void drawGameObject(Role role, int mapStartX, int mapStartY, Graphics g) {
    // The shadow is drawn only while the role is above the ground (z_pixel > 0).
    if (role.isAlive() && role.z_pixel > 0) {
      drawRoleShadow(role, mapStartX, mapStartY, g);
    }

    int screenX = role.getImgX() - mapStartX;
    int screenY = role.getImgY() - mapStartY;

    int imgWidth = role.imgWidth;
    int imgHeight = role.imgHeight;
    // The hero is drawn even when dead. A dead monster shows only its destroy effect.
    if (role.isAlive() || role == FW_I_a) {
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
          if (role.roleMode == 0 && FW_I_a.dir == 3) {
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
            // For roleImgID 15 the clip and the image both move 8 px right, which keeps the frame
            // aligned.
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
    // The window lasts while hpChangeTime counts down from above 0 to -500. aTmpTime = 250 -
    // hpChangeTime, so 250 gives 0 and -499 gives 749.
    if (mTmpHP > -500) {
      int aTmpTime = 750 - (mTmpHP + 500);
      if (role.roleMode == 1 && role.isAlive()) {
        // The bar is at most 17 px and turns green above 11 px. 100/150 gives 11 (red), and
        // 110/150 gives 12 (green).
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

      // The number rises as time passes: at aTmpTime 749 it sits 15 + (7490>>9) = 29 px above
      // screenY.
      int aTmpHPEffectY = screenY - (15 + (aTmpTime * 10 >> 9));
      int aTmpHPEffectX = role.x_pixel - mapStartX - 4;

      drawNumValue(aTmpHPEffectX, aTmpHPEffectY, role.damageValue, g, true);

      if (mTmpHP > 0
          && role.damageValue < 0
          && role.isAlive()) {

        a(role, mapStartX, mapStartY, mTmpHP, g);
      }
    }
  }

  /** 水平翻转绘制图片 */
  private void drawReverseImage1(Image img, int clipX, int clipWidth, int mapX, int mapY, Graphics g) {
    DirectGraphics directG = DirectUtils.getDirectGraphics(g);
    // When the whole strip is flipped, the frame at clipX ends up at imgWidth-clipX-clipWidth.
    // Shifting by that amount puts the frame at mapX.
    directG.drawImage(img, mapX - ((img.getWidth() - clipX - clipWidth)), mapY,
        Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
  }

  /** 绘制受击效果 */
  private void a(Role role, int mapStartX, int mapStartY, int mTmpHP, Graphics g) {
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
      // hpChangeTime counts down, so the checks run from the smallest value up: below 83 uses 222,
      // below 166 uses 189, and otherwise 156.
      if (mTmpHP < aAniTime) {
        aCallWidth = 222;
      } else if (mTmpHP < 2 * aAniTime) {
        aCallWidth = 189;
      }

      setDrawClip(g, aCallImgX, aCallImgY_pixel, w, h);
      g.drawImage(FW_Image_e, aCallImgX - aCallWidth, aCallImgY_pixel, Graphics.LEFT | Graphics.TOP);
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

      // The flash starts at 4/3 of a frame width and grows by up to 1/6 of it. For callWidth 24
      // that is 32 + t*4/100.
      int tmpL = (callWidth << 2) / 3 + ((destroyFrameTime * (callWidth / 6)) / layerMaxTime);
      // The brightness falls from 255 to 192 over 100 time units. Copying it into the red, green
      // and blue bytes makes it grey.
      int tmpASet = 255 - ((destroyFrameTime << 6) / layerMaxTime);
      tmpASet = tmpASet | (tmpASet << 16) | (tmpASet << 8);
      g.setColor(tmpASet);
      g.fillArc(centerX - (tmpL >> 1), centerY - (tmpL >> 1), tmpL, tmpL, 0, 360);
      tmpL = (tmpL << 2) / 3;

      for (int i = 1; i <= 4; i++) {
        // With shift 0, spoke i turns at i times the base rate, so the spokes do not stay aligned.
        int index = i * 128 + gameSpendTime * (i << shift);
        g.drawLine(centerX, centerY, centerX + ((DoomsDay.FW_fInt_a(index) * tmpL) >> 15),
            centerY + ((DoomsDay.FW_fInt_b(index) * tmpL) >> 15));
      }
    }

    mapX = centerX - (callWidth >> 1);
    mapY = centerY - (callHeight >> 1);
    if (isInScreen(mapX, mapY, callWidth, callHeight)) {
      setDrawClip(g, mapX, mapY, callWidth, callHeight);
      // t*4 is computed before the division by 500, so the frame changes every 125 units. t=300
      // gives 1200/500 = frame 2.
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
    // The wobble phase changes every 256 time units. Adding mapMonstersID keeps different monsters
    // out of step. Its parity at 574 picks one of two frames.
    int aTmpFactor = (gameSpendTime >> 8) + role.mapMonstersID;
    aCallX += (DoomsDay.FW_fInt_a(aTmpFactor * 1233) * 4) >> 15;
    aCallY += (DoomsDay.FW_fInt_b(aTmpFactor * 1293) * 4) >> 15;
    aCallX += ((DoomsDay.FW_fInt_a(gameSpendTime >> 3) * aCallWidth) >> 16);
    aCallY += ((DoomsDay.FW_fInt_b(gameSpendTime >> 3) * aCallHeight) >> 16);

    if (isInScreen(aCallX, aCallY, aCallWidth, aCallHeight)) {
      setDrawClip(g, aCallX, aCallY, aCallWidth, aCallHeight);
      aCallX -= 138;
      if ((aTmpFactor & 1) == 0) {
        aCallX -= aCallWidth;
      }
      g.drawImage(FW_Image_e, aCallX, aCallY, Graphics.LEFT | Graphics.TOP);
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
          g.drawImage(FW_Image_e, aCallX - aCallImgStartX, aCallY, Graphics.LEFT | Graphics.TOP);
        } else {
          drawReverseImage(FW_Image_e, aCallImgStartX, aCallWidth, aCallX, aCallY, g);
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
    // Checks the three other slots in order after the current one and wraps around. If all are 0,
    // curGoodsIndex stays unchanged.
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
      dlgStrID = 55;
      gameMsgStr = null;
      enterState(6);
    } else if (lastSysState == 7) {
      // equipInfo must have at least 5 entries here. A value of 3 skips the dialog, 2 sets the cap
      // at 500, and anything else sets it at 150.
      if (equipInfo[4] == 3) {
        sysState = 2;
      } else {
        dlgStrID = 56;
        int aTmpNPCBloodMax = 150;
        if (equipInfo[4] == 2) {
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

    // This local shadows the field. The field is only updated at 688, once the press is accepted.
    int defineKeyCode = getDefineKeyCode(keyCode, gameAction);
    // A press is taken only while isKeyOnIdle is set. Clearing it below ignores further presses
    // until it is set again.
    if ((sysState != 1) && isKeyOnIdle && (defineKeyCode != -1)) {
      // Resets the counter if it has become negative, for example after the int overflows, so that
      // it counts up from 1 again.
      if (keyPressedCount < 0) {
        keyPressedCount = 0;
      }
      keyPressedCount++;

      isKeyOnIdle = false;
      this.defineKeyCode = defineKeyCode;
      isKeyPressed = true;
      FW_I_a.initDirection();
    }
  }

}
