import java.awt.image.BufferedImage;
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

	// waits up to ten seconds for the condition
	public static void waitFor(String what, Condition condition) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting for " + what);
			}
			sleep(20);
		}
	}

	// holds a key down until the condition holds (or ten seconds pass), then lets it go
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
			Role hero = DoomsDay.FW_I_a;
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
