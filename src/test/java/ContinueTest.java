import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class ContinueTest
{
	// a save in the layout DoomsDay.saveGameRecords writes: map 2, entered by map 1's east exit
	private static byte[] save() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] { 2, 2, 0, 0 });          // map, map for the micro-map, day, mission
		out.writeInt(0);                              // monsters killed
		out.writeInt(0);                              // fire wizard time
		out.writeInt(0);                              // water wizard time
		out.writeByte(3);                             // selected goods: elixir
		out.writeInt(77);                             // gold
		out.writeInt(60);                             // experience
		out.write(new byte[] { 2, 2, 3, 9, 11 });     // level, mana, strength, health, full health
		out.write(new byte[30]);                      // maps opened
		out.write(new byte[] { 1, 0, 0, 2, 2, 0 });   // hammer, shield, bow, elixirs, sword, armour
		out.write(new byte[] { 127, 0, 127, 0, 127, 0, 127, 0 }); // mission goods
		out.write(new byte[] { 0, 0, 0 });            // boss scenes, mission string, string
		out.writeInt(33 * 8 * 6);
		out.write(new byte[33 * 8 * 6]);              // monsters killed per map and day
		out.writeInt(6 * 33);
		for (int i = 0; i < 6 * 33; i++) out.writeByte(1); // treasures left
		out.writeByte(33);
		out.write(new byte[33]);                      // map events
		out.write(new byte[] { 0, 0, 3 });            // by an exit, cave, the east exit
		out.writeInt(-8);
		out.writeInt(-16);                            // one cell below the exit's top
		return bytes.toByteArray();
	}

	@Test
	public void continueAtLaunchRestoresTheSave() throws Exception
	{
		final byte[] save = save();
		GameDriver.launch(() -> GameDriver.writeRecord("s", save));
		GameDriver.waitFor("the splash", () -> GameDriver.game() != null && GameDriver.game().screenID_sysConfig == 4);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor("the sound question", () -> GameDriver.field("isSoundSetupShown") == Boolean.TRUE);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		GameDriver.waitFor("the title", () -> GameDriver.game().screenID_sysConfig == 3);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor("the main menu", () -> DataStore.screenID == 1 && GameDriver.game().screenID_sysConfig == -1);
		GameDriver.sleep(200);
		// Continue is the second row
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitForMap(2);
		DoomsDay game = GameDriver.game();
		assertEquals(77, game.gold);
		assertEquals(2, game.level);
		assertEquals(2, DoomsDay.equipInfo[3]);
		assertEquals(1, DoomsDay.equipInfo[0]);
		assertEquals(2, DoomsDay.equipInfo[4]);
		assertEquals(1, DoomsDay.FW_I_a.x_pixel);
		assertEquals(13 * 16, DoomsDay.FW_I_a.y_pixel);
	}
}
