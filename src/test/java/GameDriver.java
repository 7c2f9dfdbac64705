import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the game in MicroEmulator inside the test's JVM (one game per JVM) and presses keys as a
 * player does.
 */
public class GameDriver
{
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	public static final int STAR = 42, POUND = 35;

	private static final NoUiDisplayComponent display = new NoUiDisplayComponent();

	// starts DoomsDay at 176x208 with records in memory
	public static void launch()
	{
		launch(null);
	}

	// the same; beforeStart runs once the record stores exist, before the MIDlet is made
	public static void launch(Runnable beforeStart)
	{
		EmulatorContext context = new EmulatorContext()
		{
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return display; }
			public InputMethod getDeviceInputMethod() { return inputMethod; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fontManager; }
			public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		};
		Common common = new Common(context);
		common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
				"--resizableDevice", "176", "208", "DoomsDay")),
				new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		if (beforeStart != null)
		{
			beforeStart.run();
		}
		common.initMIDlet(true);
	}

	// writes bytes as record 1 of a record store
	public static void writeRecord(String store, byte[] data)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(store, true);
			if (rs.getNumRecords() > 0)
			{
				rs.setRecord(1, data, 0, data.length);
			}
			else
			{
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	// record 1 of a record store, or null
	public static byte[] readRecord(String store)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(store, false);
			byte[] data = rs.getRecord(1);
			rs.closeRecordStore();
			return data;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static DoomsDay game()
	{
		return (DoomsDay) GameMIDlet.getGameMIDletHandle();
	}

	// presses and releases a key, then lets the game run a few ticks
	public static void press(int keyCode)
	{
		hold(keyCode, 60);
		sleep(150);
	}

	public static void hold(int keyCode, long millis)
	{
		DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
		access.keyPressed(keyCode);
		sleep(millis);
		access.keyReleased(keyCode);
	}

	public static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	public interface Condition
	{
		boolean holds() throws Exception;
	}

	// waits up to twenty seconds for the condition
	public static void waitFor(String what, Condition condition) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting for " + what);
			}
			sleep(20);
		}
	}

	// holds a key down until the condition holds (or twenty seconds pass), then lets it go
	public static void holdUntil(int keyCode, String what, Condition condition) throws Exception
	{
		DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
		access.keyPressed(keyCode);
		try
		{
			waitFor(what, condition);
		}
		finally
		{
			access.keyReleased(keyCode);
		}
	}

	// holds a key until the hero has not moved for half a second
	public static void walkToStop(int keyCode) throws Exception
	{
		final int[] last = { -1, -1, 0 };
		holdUntil(keyCode, "the hero to stop", () -> {
			Role hero = DoomsDay.hero;
			if (hero.x_pixel == last[0] && hero.y_pixel == last[1])
			{
				return ++last[2] >= 25;
			}
			last[0] = hero.x_pixel;
			last[1] = hero.y_pixel;
			last[2] = 0;
			return false;
		});
	}

	// walks toward a role along the floor until the condition holds
	public static void chase(final Role target, String what, Condition condition) throws Exception
	{
		chase(new int[0], target, what, condition);
	}

	// walks toward pixel (x, y) along the floor until the condition holds
	public static void walkTo(int x, int y, String what, Condition condition) throws Exception
	{
		chase(new int[] { x, y }, null, what, condition);
	}

	private static void chase(int[] spot, Role target, String what, Condition condition) throws Exception
	{
		DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out chasing for " + what);
			}
			int key = target != null ? stepToward(target.x_pixel, target.y_pixel) : stepToward(spot[0], spot[1]);
			access.keyPressed(key);
			sleep(100);
			access.keyReleased(key);
			sleep(20);
		}
	}

	// the arrow key of the next step on the shortest way along the floor to pixel (x, y)
	private static int stepToward(int x, int y)
	{
		int w = DoomsDay.mapCellWidth, h = DoomsDay.mapCellHeight;
		Role hero = DoomsDay.hero;
		int hx = hero.x_pixel / 16, hy = (hero.y_pixel - 4) / 16;
		int tx = x / 16, ty = (y - 4) / 16;
		int[] dist = new int[w * h];
		Arrays.fill(dist, -1);
		int[] queue = new int[w * h];
		int head = 0, tail = 0;
		if (tx < 0 || ty < 0 || tx >= w || ty >= h || (Math.abs(tx - hx) + Math.abs(ty - hy)) <= 1)
		{
			return directTo(x - hero.x_pixel, y - hero.y_pixel);
		}
		// the people stand in the way
		boolean[] npcAt = new boolean[w * h];
		for (int i = 0; i < DoomsDay.curMapNPCNum; i++)
		{
			Role npc = DoomsDay.NPCObjectArray[i];
			npcAt[Math.min(w * h - 1, (npc.y_pixel - 4) / 16 * w + npc.x_pixel / 16)] = true;
		}
		npcAt[ty * w + tx] = false;
		dist[ty * w + tx] = 0;
		queue[tail++] = ty * w + tx;
		while (head < tail)
		{
			int c = queue[head++];
			int[] next = { c - 1, c + 1, c - w, c + w };
			for (int k = 0; k < 4; k++)
			{
				int n = next[k];
				if (n < 0 || n >= w * h || (k < 2 && n / w != c / w) || dist[n] >= 0 || npcAt[n]
						|| DoomsDay.mapPassInfo[DoomsDay.mapCellDataArray[n] & 0xff] != 0)
				{
					continue;
				}
				dist[n] = dist[c] + 1;
				queue[tail++] = n;
			}
		}
		int here = hy * w + hx, best = -1, key = directTo(x - hero.x_pixel, y - hero.y_pixel);
		int[] next = { here - 1, here + 1, here - w, here + w };
		int[] keys = { LEFT, RIGHT, UP, DOWN };
		for (int k = 0; k < 4; k++)
		{
			int n = next[k];
			if (n >= 0 && n < w * h && dist[n] >= 0 && (best < 0 || dist[n] < best))
			{
				best = dist[n];
				key = keys[k];
			}
		}
		// keep to the middle of the cell before turning, so the hero does not catch a corner
		int offX = hero.x_pixel - (hx * 16 + 8), offY = hero.y_pixel - (hy * 16 + 12);
		if ((key == UP || key == DOWN) && Math.abs(offX) > 4)
		{
			return offX > 0 ? LEFT : RIGHT;
		}
		if ((key == LEFT || key == RIGHT) && Math.abs(offY) > 4)
		{
			return offY > 0 ? UP : DOWN;
		}
		return key;
	}

	private static int directTo(int dx, int dy)
	{
		if (Math.abs(dx) >= Math.abs(dy))
		{
			return dx < 0 ? LEFT : RIGHT;
		}
		return dy < 0 ? UP : DOWN;
	}

	public static int state() throws Exception
	{
		return intField("sysState");
	}

	// waits until the game plays (state 2) on the given map
	public static void waitForMap(final int map) throws Exception
	{
		waitFor("play on map " + map, () -> DataStore.getGUIID() == 1 && state() == 2 && DoomsDay.curMapIndex == map);
		sleep(200);
	}

	// a save in the layout DoomsDay.saveGameRecords writes. On map 1 the hero starts on its start
	// cell; on another map he arrives by its west exit, one cell below the exit's top.
	public static class Save
	{
		public int map = 1, mission = 0, day = 0, killed = 0, gold = 0, exp = 0, level = 0, mana = 1;
		public int strength = 1, health = 5, fullHealth = 5, selected = 0;
		// hammer, shield, bow, elixirs, sword power, armour
		public int[] goods = { 0, 0, 0, 0, 1, 0 };
		// four mission goods slots: frame, count (127: empty)
		public int[] missionGoods = { 127, 0, 127, 0, 127, 0, 127, 0 };
		// true: every map monster is gone on every day
		public boolean noMonsters = false;

		public byte[] bytes()
		{
			try
			{
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				out.write(new byte[] { (byte) map, (byte) map, (byte) day, (byte) mission });
				out.writeInt(killed);
				out.writeInt(0);                      // fire wizard time
				out.writeInt(0);                      // water wizard time
				out.writeByte(selected);
				out.writeInt(gold);
				out.writeInt(exp);
				out.write(new byte[] { (byte) level, (byte) mana, (byte) strength, (byte) health, (byte) fullHealth });
				out.write(new byte[30]);              // maps opened
				for (int i = 0; i < 6; i++) out.writeByte(goods[i]);
				for (int i = 0; i < 8; i++) out.writeByte(missionGoods[i]);
				out.write(new byte[] { 0, 0, 0 });    // boss scenes, mission string, string
				out.writeInt(33 * 8 * 6);
				for (int i = 0; i < 33 * 8 * 6; i++) out.writeByte(noMonsters ? 1 : 0);
				out.writeInt(6 * 33);
				for (int i = 0; i < 6 * 33; i++) out.writeByte(1); // treasures left
				out.writeByte(33);
				out.write(new byte[33]);              // map events
				out.write(new byte[] { 0, 0, 3 });    // by an exit, cave, the east exit
				out.writeInt(-8);
				out.writeInt(-16);
				return bytes.toByteArray();
			}
			catch (IOException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	// launches with this save and Continues it from the main menu
	public static void continueSave(Save save) throws Exception
	{
		final byte[] bytes = save.bytes();
		launch(() -> writeRecord("s", bytes));
		toMenuAfterLaunch();
		press(DOWN);
		press(FIRE);
		waitFor("play", () -> DataStore.getGUIID() == 1 && state() == 2);
		sleep(200);
	}

	// walks up to NPC i of the map until the hero may talk to him, and talks
	public static void talkTo(final int i) throws Exception
	{
		chase(DoomsDay.NPCObjectArray[i], "the talk range", () -> intField("curNPCCount") == i);
		press(FIRE);
	}

	// turns the pages of the message window with 5 until it closes into this state
	public static void closeTo(final int state) throws Exception
	{
		for (int i = 0; i < 10 && state() != state; i++)
		{
			press(FIRE);
		}
		waitFor("state " + state, () -> state() == state);
	}

	// the right soft key's menu, with the focus on row `row`
	public static void openGameMenuAt(int row) throws Exception
	{
		press(RIGHT_SOFT);
		waitFor("the in-game menu", () -> DataStore.getGUIID() == 0 && DataStore.screenID == 5);
		sleep(200);
		for (int i = 0; i < 3; i++) press(UP);
		for (int i = 0; i < row; i++) press(DOWN);
	}

	// the map monster with this map monster id
	public static Role mapMonster(int id)
	{
		for (int i = 0; i < DoomsDay.curFightMonsterNum; i++)
		{
			if (DoomsDay.monstersObjectArray[i].mapMonstersID == id)
			{
				return DoomsDay.monstersObjectArray[i];
			}
		}
		return null;
	}

	// walks into map monster id and waits for the fight to start after the wipe
	public static void fight(int id) throws Exception
	{
		chase(mapMonster(id), "a fight", () -> DoomsDay.sceneMode == 1);
		waitFor("the fight", () -> state() == 2 && DoomsDay.sceneMode == 1 && DoomsDay.shadeTime <= 0);
		sleep(100);
	}

	// the text of the window DrawTools shows, page by page
	public static String shownText() throws Exception
	{
		StringBuffer text = new StringBuffer();
		String[][] pages = (String[][]) field(DrawTools.class, "popWindowMsg");
		for (int p = 0; p < pages.length; p++)
		{
			for (int i = 0; i < pages[p].length; i++)
			{
				text.append(pages[p][i]).append(' ');
			}
		}
		return text.toString().trim();
	}

	// from launch to a new game's first map
	public static void startNewGame() throws Exception
	{
		toMainMenu();
		press(FIRE);
		waitForMap(1);
	}

	// the last frame the game painted
	public static BufferedImage screen()
	{
		return (BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage();
	}

	// a private field of the game, by name
	public static Object field(String name) throws Exception
	{
		return field(DoomsDay.class, name);
	}

	// a private field of the game or of a class with static fields, by name
	public static Object field(Class<?> c, String name) throws Exception
	{
		while (true)
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(Modifier.isStatic(f.getModifiers()) ? null : game());
			}
			catch (NoSuchFieldException e)
			{
				c = c.getSuperclass();
				if (c == null) throw e;
			}
		}
	}

	public static int intField(String name) throws Exception
	{
		return ((Integer) field(name)).intValue();
	}

	// from launch through the splash, the sound question (answered off) and the title to the menu
	public static void toMainMenu() throws Exception
	{
		launch();
		toMenuAfterLaunch();
	}

	private static void toMenuAfterLaunch() throws Exception
	{
		waitFor("the splash", () -> game() != null && game().screenID_sysConfig == 4);
		press(FIRE);
		press(FIRE);
		waitFor("the sound question", () -> game().screenID_sysConfig == 2 && field("isSoundSetupShown") == Boolean.TRUE);
		press(RIGHT_SOFT);
		waitFor("the title", () -> game().screenID_sysConfig == 3);
		press(FIRE);
		waitFor("the main menu", () -> DataStore.getGUIID() == 0 && DataStore.screenID == 1 && game().screenID_sysConfig == -1);
		sleep(200);
	}
}
