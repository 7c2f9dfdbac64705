/*
 * Draws one full-screen UI at a time for a MIDP game: a scrolling item list, a titled dialog, or a
 * bordered pop-up window with paged text. All state lives in static fields. A showMenu, showDialog
 * or showPopWindow call resets that state through init and picks the mode. addMenuItem or
 * getMsgStrings then fills in the content, and draw(g) paints whichever mode is active. setColors
 * must run first, because it creates the fonts that addMenuItem, getMsgStrings and the drawing
 * code use. Changes are signalled through DataStore.isRepaintAll, and isRepaintContent gates
 * whether the body is repainted.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawTools
{

	/**
	 * The saved* fields keep the last pop-window geometry, and msgString keeps its text, only
	 * while DataStore.GUIID is 1. init clears savedFlag under the same condition.
	 */
	public static boolean savedFlag = false;

	public static int savedX = 0;
	public static int savedY = 0;
	public static int savedW = 0;
	public static int savedH = 0;
	public static int savedAlpha = 0;
	public static int savedAnchor = 0;
	public static int savedTextColor = 0;
	public static String msgString = null;
	private static Image titleImage = null;// 显示对话框title部分的图片或者小图标
	private static String[] titleString = null;// 显示对话框title部分的字符串
	/**
	 * Palette passed to setColors. The code reads indices 3, 5, 6, 7, 8 and 9, so the array must
	 * hold at least ten entries.
	 */
	private static int[] mColor = null;
	/**
	 * Selects what draw paints: 1 is the menu, 2 the dialog, 3 the pop window. 0, set by init,
	 * paints nothing.
	 */
	private static int drawWhat = -1;
	private static int anchorPointsMode = 0;

	private static boolean isMorePage = false;// 是否多于一页
	private static int curPageNum = 0;// 当前的页数
	/**
	 * Strip of three 12-pixel-high icons (up arrow, down arrow, close). It is drawn through a
	 * 12x12 clip with a vertical offset.
	 */
	private static Image arrowImage = null;

	private static boolean isLastPage = false;// 当前是否为最后一页
	// 记录列表的条数
	private static int menuListNum = 0;
	// 选中第几条
	private static int selectedIndex = 0;
	/**
	 * Start time of the title marquee. A value of 0 means the clock starts on the next drawTitle.
	 */
	private static long CurTimeMillis = 0;
	private static Image[] menuImages = null;
	private static String[][] menuString = null;
	private static int[] menuStyles = null;
	/**
	 * Largest image size among the menu items added so far. It sizes every row and the text
	 * indent.
	 */
	private static int maxImageHeight = 0;
	private static int maxImageWidth = 0;

	/**
	 * Paged message text: popWindowMsg[page][row], built by getMsgStrings.
	 */
	private static String[][] popWindowMsg = null;

	// 显示的字符串的区域宽度。
	private static int displayStringWidth = -1;
	// 显示的区域的高度
	private static int displayAreaHeight = -1;
	// 显示的区域的相对屏幕左上角位置x
	private static int displayStringLocX = -1;
	// 显示的区域的相对屏幕左上角位置y
	private static int displayStringLocY = -1;
	// 显示的区域的宽度
	private static int displayAreaWidth = -1;
	// 背景色的透明度
	private static int backgroundAlpha = -1;
	// 要显示的字符串的颜色
	private static int textColor = -1;

	// 标题字体
	private static Font bigFont = null;

	// 正文字体
	private static Font smallFont = null;

	/**
	 * True when the title id was -2, meaning titleImage is the whole title and no title text is
	 * drawn.
	 */
	private static boolean titleIsImage = false;

	/**
	 * Must be called before any show method or addMenuItem, since the fonts created here are read
	 * by them and by all drawing.
	 */
	public static void setColors(int[] colors)
	{
		bigFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM);

		smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, 8);

		mColor = colors;
		// 加载箭头图片
		arrowImage = ResLoader.getImage(0, "r");

		// 当设置颜色后，该变量强制刷屏
		DataStore.isRepaintAll = true;
	}

	/**
	 * Dispatches on drawWhat, then clears isRepaintContent. A drawTitle that sets the flag during
	 * a marquee scroll therefore affects only the body drawn in this same call.
	 */
	public static void draw(Graphics g)
	{
		switch (drawWhat)
		{
		case 1:
			drawMenu(g);
			break;
		case 2:
			drawSomePicAndStrings(g);
			break;
		case 3:
			drawPopWindowsMsg(g);
			break;
		}

		// 重画完成后标志复位
		DataStore.isRepaintContent = false;
	}

	/**
	 * 显示list类型的界面
	 * 
	 * @param itemCount
	 *            显示多少行
	 * @param topImage
	 *            标题图片
	 * @param titleId
	 *            标题字符串的资源编号
	 * @param anchor
	 *            对应点类型
	 * @param locX
	 *            定位点x
	 * @param locY
	 *            定位点y
	 * @param areaWidth
	 *            对话框宽度
	 * @param areaHeight
	 *            对话框高度
	 */
	public static void showMenu(int itemCount, Image topImage, int titleId,
			int anchor, int locX, int locY, int areaWidth, int areaHeight)
	{
		// 每次显示新菜单都要清零menuListNum
		menuListNum = 0;

		// 初始化各种变量
		init();

		// 设置变量
		menuImages = new Image[itemCount];
		menuString = new String[itemCount][];
		menuStyles = new int[itemCount];
		displayStringLocX = locX;
		displayStringLocY = locY;
		displayAreaWidth = areaWidth;

		// -1 means use the full screen width. The width is then clamped so the area ends at the
		// right screen edge, e.g. locX 40 on a 240-pixel screen gives at most 200.
		if (displayAreaWidth == -1)
		{
			displayAreaWidth = GameMIDlet.sWidth;
		}
		displayAreaWidth = Math.min(displayAreaWidth, GameMIDlet.sWidth - displayStringLocX);

		displayAreaHeight = areaHeight;
		if (displayAreaHeight == -1)
		{
			displayAreaHeight = GameMIDlet.sHeight;
		}
		drawWhat = 1;
		// 设置定位点的类型
		anchorPointsMode = anchor;
		// 赋值标题图片或者text
		setTitleImgAndString(topImage, titleId);
		// 保证每次标题跑马灯都是从第0帧开始动画。
		CurTimeMillis = 0;

		// 每次menu数值有变动必须强制重画
		DataStore.isRepaintAll = true;
	}

	/**
	 * @param topImage
	 *            上部的图片
	 * @param titleString
	 *            中间显示的标题字符串
	 * @param anchorPoint
	 *            定位点类型
	 * @param leftX
	 *            左上角x
	 * @param upperY
	 *            左上角y
	 * @param displayStringWidth
	 *            显示区域宽度
	 * @param displayStringHeight
	 *            显示区域高度
	 */
	public static void showDialog(Image topImage, int titleString,
			int anchorPoint, int leftX, int upperY, int displayStringWidth,
			int displayStringHeight)
	{
		// 初始化各变量
		init();

		// The local displayAreaHeight below shadows the field and holds only the title band
		// height: 30, or the title image height if larger.
		drawWhat = 2;
		// 赋值标题图片或者text
		setTitleImgAndString(topImage, titleString);
		// The title scroll starts from its first line, as in showMenu.
		CurTimeMillis = 0;
		// 标题区域的最小高度
		int displayAreaHeight = 30;
		if(titleIsImage){
			displayAreaHeight = Math.max(displayAreaHeight, titleImage.getHeight());
		}
		// Keeps the body below the title, e.g. upperY 10 becomes 30. The body height is capped so
		// it ends 20 pixels above the screen bottom.
		upperY = Math.max(displayAreaHeight, upperY);
		if (displayStringHeight == -1)
		{
			displayStringHeight = GameMIDlet.sHeight;
		}
		if (displayStringWidth == -1)
		{
			displayStringWidth = GameMIDlet.sWidth;
		}
		// 计算字符串所要显示的区域
		setDrawLocation(leftX, upperY, displayStringWidth, Math.min(GameMIDlet.sHeight
				- upperY - 20, displayStringHeight), 255, anchorPoint);

		// 对话框弹出时强制重画
		DataStore.isRepaintAll = true;
	}

	/**
	 * @param leftX
	 *            左边距
	 * @param upperY
	 *            上边距
	 * @param displayStringWidth
	 *            显示区域宽度
	 * @param displayStringHeight
	 *            显示区域高度
	 * @param alpha
	 *            背景色的透明度
	 * @param anchorPointsMode
	 *            定位类型
	 * @param textColor
	 *            字符串的颜色
	 */
	public static void showPopWindow(int leftX, int upperY, int displayStringWidth,
			int displayStringHeight, int alpha, int anchorPointsMode,
			int textColor)
	{
		// 初始化各变量
		init();
		// Pop windows draw no title, so no title image or string is set here. The text comes from
		// a later getMsgStrings call.
		drawWhat = 3;
		// 计算字符串所要显示的区域
		setDrawLocation(leftX, upperY, displayStringWidth, displayStringHeight, alpha,
				anchorPointsMode);
		DrawTools.textColor = textColor;

		// pop窗口弹出时强制重画
		DataStore.isRepaintAll = true;

		// 保存参数，以方便重显
		if(DataStore.GUIID == 1){

			savedX = leftX;
			savedY = upperY;
			savedW = displayStringWidth;
			savedH = displayStringHeight;
			savedAlpha = alpha;
			savedAnchor = anchorPointsMode;
			savedTextColor = textColor;
			savedFlag = true;

		}
	}

	public static void clear()
	{
		init();

		// 对话框关闭强制重画
		DataStore.isRepaintAll = true;
	}

	/**
	 * @param index
	 *            添加第几个item
	 * @param image
	 *            item的图片
	 * @param menuItem
	 *            item的字符串
	 * @param style
	 *            该item的字符串类型
	 */
	public static void addMenuItem(int index, Image image, String menuItem,
			int style)
	{
		// Has effect only in menu mode, so it must follow showMenu, and index must be below the
		// itemCount given there.
		if (drawWhat == 1)
		{
			if (image != null)
			{
				maxImageHeight = Math.max(maxImageHeight, image.getHeight());
				maxImageWidth = Math.max(maxImageWidth, image.getWidth());
			}

			// The count grows by one per call, never jumping, so items are expected at indices 0,
			// 1, 2 in order. Adding index 2 first leaves the count at 1.
			if (index + 1 > menuListNum){
				menuListNum++;
			}

			menuImages[index] = image;
			// The text width leaves room for the widest image seen so far. Items added before a
			// wider image keep their earlier wrapping.
			menuString[index] = splitStringInOnePage(menuItem,
					displayAreaWidth - 16 - maxImageWidth,
					smallFont);
			menuStyles[index] = style;
		}

	}

	public static void getMsgStrings(String msg)
	{
		// Rows per page reserve 40 pixels for the arrow and padding bands, e.g. a 200-pixel area
		// with a 16-pixel font gives (200-40)/16 = 10 rows. It must follow showDialog or
		// showPopWindow, which set displayAreaHeight and displayStringWidth.
		popWindowMsg = splitString(msg, (displayAreaHeight - 24 - 16)
				/ smallFont.getHeight(), displayStringWidth, smallFont);
		// 每页最多的行数
		int i = 0;
		for (int j = 0; j < popWindowMsg.length; j++)
		{
			if (popWindowMsg[j].length > i)
			{
				i = popWindowMsg[j].length;
			}
		}
		// 标志是否是多页
		if (popWindowMsg.length > 1)
		{
			// Paging starts at page 0. isLastPage stays false until nextPage reaches the final
			// page.
			isMorePage = true;
			curPageNum = 0;
		}
		else
		{
			// A single page is already the last page, so showMsgOver reports true at once.
			isLastPage = true;
		}

		// pop窗口出现时强制重画
		DataStore.isRepaintAll = true;

		if (DataStore.GUIID == 1)
		{
			msgString = msg;
		}
	}

	/**
	 * step is added to the page index, which is clamped to the valid range, e.g. step 5 on a
	 * 3-page text stops at page 2. Without multiple pages only the repaint and selection update
	 * happen.
	 */
	public static void nextPage(int step)
	{
		if(isMorePage){
			curPageNum += step;
			curPageNum = Math.max(0, curPageNum);
			curPageNum = Math.min(popWindowMsg.length - 1, curPageNum);
			isLastPage = curPageNum == popWindowMsg.length - 1;
		}
		// 翻页时强制重画
		DataStore.isRepaintAll = true;
		// The menu highlight is copied from DataStore.curScreenCmdID here and is otherwise reset
		// only by init.
		selectedIndex = DataStore.curScreenCmdID;
	}

	public static boolean showMsgOver(){
		return isLastPage;
	}

	/**
	 * 设置标题图片和字符串
	 * @param topImage
	 * @param titleString
	 */
	private static void setTitleImgAndString(Image topImage, int titleString)
	{
		// Title id -2 means an image-only title, and -1 means no title text. For -1, titleString
		// stays as init left it (null). Any other id is read via ResLoader and wrapped to the
		// screen width minus 40 with the bold font, giving one line per marquee entry.
		titleImage = topImage;
		titleIsImage = false;

		// 若title为图片，字符串中显示为空
		if (titleString == -2)
		{
			DrawTools.titleString = new String[] { "" };
			titleIsImage = true;
		}
		// 若title有值，将title字符串进行拆分，得到将要显示的标题数组
		else if (titleString != -1)
		{
			DrawTools.titleString = splitStringInOnePage(ResLoader.getString(titleString),
					GameMIDlet.sWidth - 24 - 16, bigFont);
		}

		// titleString变动时要强制重画
		DataStore.isRepaintAll = true;
	}

	private static void setDrawLocation(int locationX, int locationY, int areaWidth,
			int areaHeight, int mAlpha, int anchorPoint)
	{
		// 标题以下显示位置x
		displayStringLocX = locationX;
		// 标题以下显示位置y
		displayStringLocY = locationY;
		// 标题以下显示区域宽
		displayAreaWidth = areaWidth;
		// 标题以下显示区域高
		displayAreaHeight = areaHeight;
		// 背景透明度
		backgroundAlpha = mAlpha;
		// 定位点类型
		anchorPointsMode = anchorPoint;

		//这2个一定要放到后面，因为前面的displayAreaWidth没有定下来
		displayAreaWidth = Math.min(displayAreaWidth, GameMIDlet.sWidth - displayStringLocX);
		// Leaves 8 pixels of padding on each side, matching the x+8 text origin used in
		// drawDialogAndMsg.
		displayStringWidth = displayAreaWidth - 16;
	}

	/**
	 * Returns every mode field to its empty state. With drawWhat 0, draw paints nothing until the
	 * next show call, which is how clear hides the UI.
	 */
	private static void init()
	{
		drawWhat = 0;

		titleImage = null;

		titleString = null;

		isLastPage = false;

		curPageNum = 0;

		menuListNum = 0;
		selectedIndex = 0;
		menuImages = null;
		menuString = null;
		menuStyles = null;
		maxImageHeight = 0;
		maxImageWidth = 0;

		popWindowMsg = null;
		displayStringWidth = -1;
		displayStringLocX = -1;
		displayStringLocY = -1;
		displayAreaWidth = -1;
		displayAreaHeight = -1;
		backgroundAlpha = -1;
		textColor = -1;

		isMorePage = false;

		if(DataStore.GUIID == 1){
			savedFlag = false;
		}
	}

	private static void drawMenu(Graphics g)
	{
		drawTitle(g);
		// The menu is always laid out centred: the mode is forced to 1 before the layout below
		// reads it.
		anchorPointsMode = 1;

		if(DataStore.isRepaintContent){

			// 每一项的高度取字体高度与图片高度中较大者
			int itemHeight = Math.max(smallFont.getHeight(), maxImageHeight + 2);
			g.setFont(smallFont);

			// 文字的x位置
			int textMarginLeft = displayStringLocX + 16 + maxImageWidth;
			// 图片的x位置
			int imageMarginRight = displayStringLocX + 8;

			if (anchorPointsMode == 1) {
				textMarginLeft = displayStringLocX + (displayAreaWidth >> 1);
			}

			// 如果y小于一些值，设置y.
			displayStringLocY = Math.max(displayStringLocY, 80);
			if (titleIsImage) {
				displayStringLocY = Math.max(displayStringLocY, titleImage.getHeight());
			}

			// 列表区域顶部的y
			int curY = displayStringLocY + 12 + 8;
			// The list top is at least 80 and below any title image. The height is then cut to end
			// 10 pixels above the screen bottom. Items start 20 pixels below the top, and 20
			// pixels at the bottom stay free for the down arrow.
			displayAreaHeight = Math.min(GameMIDlet.sHeight - (displayStringLocY + 10), displayAreaHeight);
			// 列表可显示的高度
			int listMaxHeight = displayAreaHeight - 40;
			// 一屏可显示的项数
			int listItemCount = (displayAreaHeight - 40) / itemHeight;
			// Shifts and divisions bind after subtraction, so this is (listItemCount-1)/2: the row
			// index where the selection is kept. The margins below likewise centre the image and
			// text vertically in a row.
			int mThirdItemNum = (listItemCount - 1 >> 1);

			// 根据图片的大小，设置图片的偏移量
			int maxImageMargin = itemHeight - maxImageHeight >> 1;
			// 根据字体的高度，设置字体的偏移量
			int maxStringMargin = itemHeight - smallFont.getHeight() >> 1;

			// 选中项在整个列表中的y偏移
			int mSlintherHeight = itemHeight;
			// 像素计列表的长度
			int mallListHeight = 0;
			// 选中项之前的总行数
			int selection = 0;

			// One pass gives the pixel offset of the selected item and the total list height. Each
			// item takes itemHeight plus one font height per extra wrapped line.
			for (int i = 0; i < menuListNum; i++) {
				String[] strings = menuString[i];

				if (i == selectedIndex) {
					mSlintherHeight = mallListHeight;
				}

				if (i < selectedIndex) {
					selection = selection + strings.length;
				}

				mallListHeight += itemHeight
						+ (smallFont.getHeight() * (strings.length - 1));
			}

			// 使选中项尽量位于列表中间
			int dY = mSlintherHeight - mThirdItemNum * itemHeight;

			int showUpArrowHead = 0;
			int showDownArrowHead = 0;

			// The scroll is clamped between 0 and the overflow. Example: itemHeight 20, area 200
			// gives 8 visible rows and middle row 3. Selecting item 10 of 15 one-line items gives
			// dY 200-60 = 140, overflow 300-160 = 140, so the list shifts up 140 and item 10 lands
			// on row 3. A list shorter than the view gets a shift of 0.
			String[] strings;
			// 处理后的显示list的偏移量
			int dealedDrawYDeviate = curY
					- Math.max(0, Math.min(dY, mallListHeight - (listItemCount * itemHeight)));

			for (int i = 0; i < menuListNum; i++) {

				strings = menuString[i];

				// 绘制焦点
				if (i == selectedIndex) { // 画高亮背景色
					// The colour in effect is the last one set: 0xcccc99 for the highlight, or
					// black when screenID_sysConfig is 1. The bar spans the screen minus 8 pixels
					// each side and covers all wrapped lines.
					g.setColor(mColor[7]);
					g.setColor(0xcccc99);
					if (GameMIDlet.getGameMIDletHandle().screenID_sysConfig == 1)
					{
						g.setColor(0x000000);
					}
					g.fillRect(8,
							dealedDrawYDeviate, GameMIDlet.sWidth - 16, itemHeight
									+ (smallFont.getHeight() * (strings.length - 1)));
				}

				// Style 2 items use palette colour 6. Other items end up 0x663300, or 0xcc9900
				// when selected; with screenID_sysConfig 1 they are black, or white when selected.
				if (menuStyles[i] == 2) {
					g.setColor(mColor[6]); // 文字颜色
				} else {
					g.setColor(mColor[3]); // 文字颜色
					g.setColor(0x663300);
					if (GameMIDlet.getGameMIDletHandle().screenID_sysConfig == 1)
					{
						g.setColor(0x000000);
					}

					if (i == selectedIndex) { // 改变被选中的字体颜色
						g.setColor(mColor[8]);
						g.setColor(0xcc9900);
						if (GameMIDlet.getGameMIDletHandle().screenID_sysConfig == 1)
						{
							g.setColor(0xffffff);
						}
					}
				}

				int mTextL = Graphics.HCENTER | Graphics.TOP;
				if (anchorPointsMode == 0) {
					mTextL = Graphics.LEFT | Graphics.TOP;
				}

				for (int i1 = 0; i1 < strings.length; i1++) {

					// A line is drawn only if its whole row fits inside the list window. A clipped
					// line before the selected item requests the up arrow, any other requests the
					// down arrow.
					if (dealedDrawYDeviate >= curY
							&& dealedDrawYDeviate + itemHeight <= curY + listMaxHeight) {
						// 图片只画在每一项的第一行
						if (menuImages[i] != null && i1 == 0) {
							int mTempXI = 0;
							if (anchorPointsMode == 1) {
								int maxStringWidth = 0;
								for (int i2 = 0; i2 < strings.length; i2++) {
									maxStringWidth = Math.max(maxStringWidth,
											smallFont.stringWidth(strings[i2]));
								}
								// With displayStringLocX at 0, this puts the image's left edge
								// maxImageWidth pixels left of where the item's widest centred
								// line begins.
								mTempXI = textMarginLeft
										- (maxImageWidth + 8 + (maxStringWidth >> 1));
							}

							g.drawImage(menuImages[i], imageMarginRight
									+ mTempXI, dealedDrawYDeviate + maxImageMargin, Graphics.LEFT | Graphics.TOP);
						}
						g.drawString(strings[i1], textMarginLeft, dealedDrawYDeviate + maxStringMargin, mTextL);

					} else {
						if (i < selectedIndex) {
							showUpArrowHead = 1;
						} else {
							showDownArrowHead = 1;
						}
					}
					// 每一项中字符串间隔一个高度(关系到第几项的大小)
					if (i1 < strings.length - 1) {
						dealedDrawYDeviate += smallFont.getHeight();
					}
				}
				// 每一项字符串union一个高度
				dealedDrawYDeviate += itemHeight;
			}

			// 画上下箭头
			if (showUpArrowHead != 0) {
				// 需要画出向上的箭头
				drawUpArrowhead(g, displayStringLocX + (displayAreaWidth / 2) - 6,
						displayStringLocY + 8, true);
			}
			if (showDownArrowHead != 0) {
				// 需要画出向下的箭头
				drawDownArrowheadOrClose(g, displayStringLocX + (displayAreaWidth / 2) - 6, displayStringLocY + displayAreaHeight
						- 12 - 8, false);
			}
		}

	}

	private static void drawSomePicAndStrings(Graphics g)
	{
		drawTitle(g);
		if(DataStore.isRepaintContent){
			drawDialogAndMsg(g, false);
		}

	}

	private static void drawPopWindowsMsg(Graphics g)
	{
		if(DataStore.isRepaintContent){
			// 右下角的坐标
			int x11 = displayStringLocX + displayAreaWidth;
			// The clip is one pixel larger than the area so the right and bottom border lines,
			// drawn at x+width and y+height, stay visible.
			int y11 = displayStringLocY + displayAreaHeight;
			// 设置画字符串前的clip参数
			g.setClip(displayStringLocX, displayStringLocY, displayAreaWidth + 1, displayAreaHeight + 1);

			// The alpha value only toggles the background and border: 0 draws the text with no
			// frame.
			if (backgroundAlpha != 0) {
				// 画背景框
				g.setColor(mColor[5]);
				g.fillRect(displayStringLocX, displayStringLocY,
						displayAreaWidth, displayAreaHeight);
				// 设置画线颜色
				g.setColor(mColor[9]);
				// 画边框
				g.drawLine(displayStringLocX, displayStringLocY,
						x11, displayStringLocY);
				g.drawLine(x11, displayStringLocY, x11, y11);
				g.drawLine(displayStringLocX, y11, x11, y11);
				g.drawLine(displayStringLocX, displayStringLocY,
						displayStringLocX, y11);
			}
			drawDialogAndMsg(g, true);
		}

	}

	private static void drawTitle(Graphics g)
	{
		// For screenID_sysConfig 1 or 2 the screen is cleared to white and no title text is drawn.
		// In mode 2 the title image is centred together with the message body, so popWindowMsg and
		// titleImage must both be set by then.
		if (GameMIDlet.getGameMIDletHandle().screenID_sysConfig == 2 || GameMIDlet.getGameMIDletHandle().screenID_sysConfig == 1)
		{
			if(DataStore.isRepaintContent){
				// 以白色填充屏幕
				g.setColor(0xffffff);
				g.fillRect(0, 0, GameMIDlet.sWidth, GameMIDlet.sHeight);

				if (GameMIDlet.getGameMIDletHandle().screenID_sysConfig == 2)
				{
					DrawTools.textColor = 0x000000;
					// 图片与正文一起在屏幕中垂直居中
					int imageY = (GameMIDlet.sHeight - 20 >> 1) - (smallFont.getHeight() * popWindowMsg.length >> 1);
					// imageY is the image centre (VCENTER), so adding half its height moves the
					// body top to the image's bottom edge.
					g.drawImage(titleImage, GameMIDlet.sWidth >> 1, imageY, Graphics.HCENTER | Graphics.VCENTER);
					displayStringLocY = imageY + (titleImage.getHeight() >> 1);
				}
			}

		} else {
			// 设置title文字的y位置
			int titleDeltY = 30 - bigFont.getHeight() >> 1;

			// 设置文字的偏移量
			int tempTextMargin = titleDeltY;
			// A full-image title is centred 5 pixels from the top. Otherwise the image is a corner
			// icon and the title text starts at x 26. Anchor 20 is TOP|LEFT. The text is centred
			// in a 30-pixel band: (30 - font height) / 2.
			if (titleImage != null) {
				if (titleIsImage) { // 图片居中显示
					g.drawImage(titleImage, GameMIDlet.sWidth / 2
							- titleImage.getWidth() / 2, 5, 20);
				} else {
					g.drawImage(titleImage, 1, 1, 20);
				}
				// 文字偏移量
				tempTextMargin = 26;
			}

			if (titleString != null) {
				g.setColor(0);
				g.setFont(bigFont);

				// titleString多余1条就跑马灯
				if (titleString.length > 1) {
					// Marquee timing for n lines: each line shows still for 1000 ms, then scrolls
					// up 30 pixels over 500 ms, and a 500 ms tail rolls the first line back in. A
					// cycle lasts n*1500+500 ms.
					if (CurTimeMillis == 0){
						CurTimeMillis = System.currentTimeMillis();
					}

					// 滚动及末尾停留的时间
					final int deadTime = 500;
					// 每一条显示的时间
					final int eachTime = 1500;
					// 一轮跑马灯的总时间
					final int lampTime = titleString.length * eachTime + deadTime;

					// 本轮已经过的时间
					int timeoff = (int) (System.currentTimeMillis() - CurTimeMillis) % lampTime;
					// 取到应该画第几条
					int stringLamp = timeoff / eachTime;
					// Example with 3 lines (cycle 5000): at 2700 ms, stringLamp is 1 and the
					// remainder is 1200. That leaves 200 ms into the scroll, so the move is
					// 30*200/500 = 12 pixels.
					timeoff = timeoff % eachTime;

					// 每一条先停留1000毫秒，之后开始向上滚动
					if (stringLamp < titleString.length) {
						timeoff -= 1000;
					} else {
						// In the closing 500 ms the slot index equals n. No current line is drawn,
						// and index 0 scrolls in from below through the following line.
						stringLamp = -1;
					}

					// 剪裁区宽度
					int clipWidth = GameMIDlet.sWidth - 27;
					// 剪裁区高度
					int clipHeight = 30;

					// 当前的剪裁区
					int oldClipX = g.getClipX();
					int oldClipY = g.getClipY();
					int oldClipW = g.getClipWidth();
					int oldClipH = g.getClipHeight();

					g.setClip(tempTextMargin, 0, clipWidth, clipHeight);

					String old = null;
					String now = null;

					if (stringLamp >= 0)
						now = titleString[stringLamp];
					if (timeoff < 0) {
						if (now != null)
							g.drawString(now, tempTextMargin,
									titleDeltY, Graphics.LEFT | Graphics.TOP);
					} else {
						if (stringLamp + 1 < titleString.length)
							old = titleString[stringLamp + 1];
						// The current line moves up by move while the next line rises from 30
						// pixels below. Both stay inside the 30-pixel clip.
						int move = clipHeight * timeoff / deadTime;
						if (now != null)
							g.drawString(now, tempTextMargin, titleDeltY
									- move, Graphics.LEFT | Graphics.TOP);
						if (old != null)
							g.drawString(old, tempTextMargin, titleDeltY
									+ clipHeight - move, Graphics.LEFT | Graphics.TOP);

						// 滚动中需要持续重画
						DataStore.isRepaintAll = true;

						// Setting this keeps the body repainting in this same draw call while the
						// title animates, since the body checks the flag after drawTitle returns.
						DataStore.isRepaintContent = true;
					}
					// Restores the caller's clip so the body drawing is not confined to the title
					// band.
					g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);

				} else {
					g.drawString(titleString[0], tempTextMargin,
							titleDeltY, Graphics.LEFT | Graphics.TOP);
				}
			}

		}
	}

	private static void drawDialogAndMsg(Graphics g,
			boolean withCloseSymbol)
	{
		// 计算关键位置值
		// 左边区域位置
		int leftMargin = displayStringLocX;
		// 右边区域位置
		int rightMargin = displayStringLocX + displayAreaWidth;
		// 水平中心位置
		int upperMargin = displayStringLocX + displayAreaWidth / 2;
		// 上边区域位置
		int lowerMargin = displayStringLocY;
		// 下边区域位置
		int clipUpperY = displayStringLocY + displayAreaHeight;
		// 当前行文字的y位置
		int clipHeight = displayStringLocY + 8;
		// 中间部分文字的左边位置
		int stringLeftMargin = displayStringLocX + 8;
		// 正文可显示的下边位置
		int stringRightMargin = clipUpperY - smallFont.getHeight();

		// 画字符串的颜色
		if (textColor == -1) {
			g.setColor(0x000000);
		} else {
			g.setColor(textColor);
		}
		// 设置字体
		g.setFont(smallFont);

		// 若不为第一页，画上三角提示
		if (isMorePage) {
			// The up arrow sits 2 pixels below the area top, centred (upperMargin holds the
			// horizontal centre). It shows only after the first page.
			if(curPageNum > 0){
				drawUpArrowhead(g, upperMargin - 6, lowerMargin + 2, false);
			}

		}

		// 修改正文内容的开始高度和结束高度
		clipHeight += 12;
		// Text rows start 20 pixels below the area top (lowerMargin holds the top y), leaving the
		// band for the up arrow.
		stringRightMargin -= 16;

		// 设置画字符串前的clip参数
		g.setClip(leftMargin, lowerMargin, displayAreaWidth, displayAreaHeight);

		// 将要显示的字符串画在屏幕上
		for (int i = 0; i < popWindowMsg[curPageNum].length; i++) {
			if (anchorPointsMode == 1) {
				g.drawString(popWindowMsg[curPageNum][i], upperMargin, clipHeight,
						Graphics.HCENTER | Graphics.TOP);
			} else {
				g.drawString(popWindowMsg[curPageNum][i], stringLeftMargin, clipHeight,
						Graphics.LEFT | Graphics.TOP);
			}

			clipHeight += smallFont.getHeight();
		}

		// 多页后的最后一页用关闭框
		if (isLastPage)
		{
			// The last page gets the close icon only in pop-window mode. Earlier pages of a
			// multi-page text get the down arrow 13 pixels above the area bottom.
			if (withCloseSymbol)
			{
				drawDownArrowheadOrClose(g, upperMargin - 6, clipUpperY - 12 - 1,
						true);
			}
		}
		//绘制还有多页
		else if(isMorePage){
			drawDownArrowheadOrClose(g, upperMargin - 6, clipUpperY - 12 - 1,
					false);
		}

		// 画结束时的clip参数
		g.setClip(0, 0, GameMIDlet.sWidth, GameMIDlet.sHeight);
	}

	/**
	 * 画向上的箭头
	 * @param g
	 * @param x1
	 * @param y1
	 * @param isOneList 画完后是否恢复全屏clip
	 */
	public static void drawUpArrowhead(Graphics g, int x1, int y1,
			boolean isOneList)
	{
		// 只显示图片中最上面12x12的上箭头
		g.setClip(x1, y1, 12, 12);
		// The 12x12 clip shows only the top icon of the strip. Without isOneList the clip is left
		// on the arrow, so the caller must reset it.
		g.drawImage(arrowImage, x1, y1, Graphics.LEFT | Graphics.TOP);
		if (isOneList){
			g.setClip(0, 0, GameMIDlet.sWidth, GameMIDlet.sHeight);
		}
	}

	/**
	 * 画向下的箭头或“关闭”
	 * @param g
	 * @param x1
	 * @param y1
	 * @param isCloseButton
	 */
	public static void drawDownArrowheadOrClose(Graphics g, int x1, int y1,
			boolean isCloseButton)
	{
		// 图片中依次为上箭头、下箭头、关闭图标，各占12像素高
		if (isCloseButton) {

			// Drawing the strip 24 pixels higher puts its third icon (close) in the clip window. A
			// 12-pixel shift shows the down arrow. The full-screen clip is restored afterwards.
			int yOffest = 24;
			g.setClip(x1, y1, 12, 12);
			g.drawImage(arrowImage, x1, y1 - yOffest, Graphics.LEFT | Graphics.TOP);
		} else {

			g.setClip(x1, y1, 12, 12);
			g.drawImage(arrowImage, x1, y1 - 12, Graphics.LEFT | Graphics.TOP);

		}
		g.setClip(0, 0, GameMIDlet.sWidth, GameMIDlet.sHeight);
	}

	public static String[] splitStringInOnePage(String text,
			int maxRowWidth, Font font)
	{
		// Page limit -1 puts every row on page 0, so this returns all wrapped rows.
		return splitString(text, -1, maxRowWidth, font)[0];
	}

	/**
	 * 将传入的字符串按照传入的高度和宽度进行拆分
	 * @param text 要填入的字符串
	 * @param maxRowSum 每页的最大行数，-1为不限
	 * @param maxRowWidth 行的宽度
	 * @param font 字符串的字体
	 */
	public static String[][] splitString(String text, int maxRowSum,
			int maxRowWidth, Font font)
	{
		// 要填充的字符串的长度
		int mTotalLength = text.length();
		// 装载整个字符串数组的向量对象
		Vector pages = new Vector();

		// Wraps text into rows narrower than maxRowWidth. A backslash followed by n ends a row,
		// and a backslash followed by p ends a row and a page. Each loop pass emits at most one
		// row, and a page also closes after maxRowSum rows.
		Vector onePageVector = null;
		// 当前处理到的位置
		int mStartP = 0;
		// 记录行数的变量
		int rowSign = 0;
		// 当前一行的宽度
		int rowWidth = 0;

		// 下一个换行符在mText中的位置
		int nextNewLine = 0;
		// 下一个换页符在mText中的位置
		int nextBlankLine = 0;

		// 当前行的字符串
		String rowString = null;
		do
		{
			// 页满了或遇到换页符就直接换成下一页。
			boolean pageFlag = false;
			// 当前行结束
			boolean rowFlag = false;
			boolean isWideCharator = false;
			// 一个单词也放不下时逐个字符拆分
			boolean nextLineType = false;

			if (onePageVector == null)
			{
				if (maxRowSum != -1)
				{
					onePageVector = new Vector(maxRowSum);
				}
				else
				{
					onePageVector = new Vector();
				}
				rowSign = 0;
			}
			// Marker positions are cached and searched again only once the scan passes them. A
			// missing marker is treated as the text end.
			if (nextNewLine <= mStartP)
			{
				nextNewLine = text.indexOf("\\n", mStartP);
				if (nextNewLine == -1){
					nextNewLine = mTotalLength;
				}
			}

			if (nextBlankLine <= mStartP)
			{
				nextBlankLine = text.indexOf("\\p", mStartP);
				if (nextBlankLine == -1){
					nextBlankLine = mTotalLength;
				}
			}

			// 本段的结束位置
			int mEndP;
			// 下一次处理的开始位置
			int nextStartP;
			// The nearer marker bounds this segment, and the scan resumes after its two
			// characters. Example: a row of 'ab', a backslash-n marker, then 'cd' yields rows 'ab'
			// and 'cd' on one page.
			if (nextBlankLine < nextNewLine)
			{
				mEndP = nextBlankLine;
				nextStartP = nextBlankLine + "\\p".length();
				pageFlag = true;
				rowFlag = true;
			}
			else if (nextNewLine < nextBlankLine)
			{
				mEndP = nextNewLine;
				nextStartP = nextNewLine + "\\n".length();
				rowFlag = true;
			}
			else
			{
				mEndP = mTotalLength;
				nextStartP = mTotalLength;
			}

			// 从该处到下一个换行符，都位于同一个列表行内。
			int nextWord = text.indexOf(' ', mStartP);
			if (nextWord == -1)
			{
				nextWord = mTotalLength;
			}
			nextWord = Math.min(nextWord, mEndP);

			int lineWidth = rowWidth
					+ font.substringWidth(text, mStartP, nextWord - mStartP);

			// 本行能放下的最后一个单词的结束位置
			int lineOneOneFlag = -1;
			// Extends the row word by word at spaces while the measured width stays below
			// maxRowWidth. lineOneOneFlag keeps the end of the last word that fit.
			while ((lineWidth < maxRowWidth) && (nextWord != -1))
			{
				lineOneOneFlag = nextWord;

				if (lineOneOneFlag == mEndP)
				{
					break;
				}
				nextWord = text.indexOf(' ', nextWord + 1);
				if ((nextWord > mEndP) || (nextWord == -1))
				{
					nextWord = mEndP;
				}

				lineWidth = rowWidth
						+ font.substringWidth(text, mStartP,
								nextWord - mStartP);
			}

			if (lineOneOneFlag == -1)//第一个单词就放不下，需要逐字符拆分
			{
				nextLineType = true;
				// The split row stops short of any page marker, which closes the row that reaches it.
				pageFlag = false;
			}
			else if (lineOneOneFlag < mEndP)//处理折行情况。本行显示不全的，需要折行。
			{
				// The row stops at the last fitting word, and the next row starts after the space
				// that follows it.
				mEndP = lineOneOneFlag;
				nextStartP = lineOneOneFlag + 1;
				rowFlag = true;
				pageFlag = false;
			}
			int newRowWidth = rowWidth
					+ font.substringWidth(text, mStartP, mEndP
							- mStartP);
			rowString = text.substring(mStartP, mEndP);

			if (nextLineType)
			{
				// The first word is wider than a whole row, so the row grows one character at a
				// time until it reaches maxRowWidth, then steps back one so it keeps only
				// characters that fit. A row keeps at least one character, so the scan always moves on.
				nextStartP = mStartP;
				while (true)
				{
					nextStartP++;
					String temp = text.substring(mStartP, nextStartP);
					// Example: 8-pixel characters and maxRowWidth 30. The width reaches 32 at the
					// 4th character, so the scan steps back and the row keeps 3 characters. A
					// single character wider than the row is still kept alone.
					if (font.stringWidth(temp) < maxRowWidth)
					{
						rowString = temp;
						if (nextStartP < mTotalLength)
						{
							continue;
						}
					}
					else if (nextStartP > mStartP + 1)
					{
						nextStartP--;
					}
					else
					{
						rowString = temp;
					}
					rowFlag = true;
					break;
				}
			}

			// The row width carries over only when no row was closed. That happens only at the
			// text end, where the pending rowString is appended after the loop.
			rowWidth = newRowWidth;

			// 一行满了
			if (rowFlag){
				onePageVector.addElement(rowString);
				rowString = null;
				rowSign += 1;
				rowWidth = 0;
				// Reaching maxRowSum rows closes the page, e.g. with a limit of 3 the fourth row
				// starts a new page. A limit of 0 puts one row on each page.
				if (maxRowSum != -1 && rowSign >= maxRowSum)
				{
					pageFlag = true;
				}
			}
			if (pageFlag){
				pages.addElement(onePageVector);
				onePageVector = null;
			}
			if (isWideCharator)
			{
				nextStartP++;
			}
			mStartP = nextStartP;

		} while (mStartP < mTotalLength);

		// Stores the unfinished last page, including a trailing row that reached the text end
		// without a marker.
		if (onePageVector != null)
		{
			if (rowString != null)
			{
				onePageVector.addElement(rowString);
			}
			pages.addElement(onePageVector);
		}
		// 最后返回的result的内容为整个文本写入到几个窗口，每个窗口一个行数组
		String[][] result = new String[pages.size()][];
		// Copies the page Vectors into arrays, one String[] of rows per page.
		for (int l = 0; l < pages.size(); l++)
		{
			Vector vector = (Vector) pages.elementAt(l);
			String ps[] = new String[vector.size()];
			for (int l1 = 0; l1 < ps.length; l1++){
				ps[l1] = (String) vector.elementAt(l1);
			}

			result[l] = ps;
		}

		return result;
	}

}
