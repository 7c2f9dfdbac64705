import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InGameMenuTest
{
	// the right soft key's menu, with the focus on row i
	private static void openMenuAt(int row) throws Exception
	{
		GameDriver.press(GameDriver.RIGHT_SOFT);
		GameDriver.waitFor("the in-game menu", () -> DataStore.getGUIID() == 0 && DataStore.screenID == 5);
		GameDriver.sleep(200);
		for (int i = 0; i < 3; i++) GameDriver.press(GameDriver.UP);
		for (int i = 0; i < row; i++) GameDriver.press(GameDriver.DOWN);
	}

	@Test
	public void resumeShowsTheOpenWindowAgainAndExitQuits() throws Exception
	{
		GameDriver.Save save = new GameDriver.Save();
		save.mission = 1;
		save.noMonsters = true;
		GameDriver.continueSave(save);
		// map 1's prompt for mission 1 is open
		GameDriver.waitFor("the prompt", () -> GameDriver.state() == 4);
		String text = GameDriver.shownText();
		int x = DoomsDay.FW_I_a.x_pixel, y = DoomsDay.FW_I_a.y_pixel;

		openMenuAt(0);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor("the game", () -> DataStore.getGUIID() == 1);
		GameDriver.sleep(300);
		assertEquals(4, GameDriver.state());
		assertEquals(text, GameDriver.shownText());
		assertEquals(x, DoomsDay.FW_I_a.x_pixel);
		assertEquals(y, DoomsDay.FW_I_a.y_pixel);
		GameDriver.closeTo(2);

		openMenuAt(3);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor("the end of the MIDlet", () -> GameDriver.field("isDestroyedApp") == Boolean.TRUE);
		assertTrue(DataStore.getGUIID() == 4);
	}
}
