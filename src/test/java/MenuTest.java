/*
 * Steps through the main menu with no save, so its rows start at New game: row 1 toggles sound,
 * row 2 opens help, and row 0 starts a game on map 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest
{
	@Test
	public void soundHelpAndNewGameDoWhatTheySay() throws Exception
	{
		GameDriver.toMainMenu();
		// with no save, Continue is hidden
		String[][] rows = (String[][]) GameDriver.field(DrawTools.class, "menuString");
		assertEquals(5, ((Integer) GameDriver.field(DrawTools.class, "menuListNum")).intValue());
		assertEquals("New game", rows[0][0]);
		assertEquals("Sound Off", rows[1][0]);
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.FIRE);
		// Variable 9 is 0 once sound is on and 1 once it is off again.
		GameDriver.waitFor("sound on", () -> DataStore.getVar(9) == 0);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor("sound off", () -> DataStore.getVar(9) == 1);

		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor("the help screen", () -> DataStore.screenID == 3);
		GameDriver.sleep(200);
		assertTrue(GameDriver.shownText().startsWith("Walk with the arrows"));
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor("back to the main menu", () -> DataStore.screenID == 1);

		// Two presses up from the help row, row 2, bring the cursor back to New game.
		GameDriver.press(GameDriver.UP);
		GameDriver.press(GameDriver.UP);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor("the game", () -> DataStore.getGUIID() == 1 && GameDriver.intField("sysState") == 2);
		assertEquals(1, DoomsDay.curMapIndex);
	}
}
