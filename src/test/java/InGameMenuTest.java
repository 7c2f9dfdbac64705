/*
 * Drives the in-game menu through GameDriver: a save at mission 1 opens map 1's prompt, menu entry
 * 0 must return to it unchanged, and entry 3 must end the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InGameMenuTest
{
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
		int x = DoomsDay.hero.x_pixel, y = DoomsDay.hero.y_pixel;

		GameDriver.openGameMenuAt(0);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor("the game", () -> DataStore.getGUIID() == 1);
		// Waiting after the GUI switch gives a late step or redraw time to show before state, text
		// and position are compared.
		GameDriver.sleep(300);
		assertEquals(4, GameDriver.state());
		assertEquals(text, GameDriver.shownText());
		assertEquals(x, DoomsDay.hero.x_pixel);
		assertEquals(y, DoomsDay.hero.y_pixel);
		GameDriver.closeTo(2);

		GameDriver.openGameMenuAt(3);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor("the end of the MIDlet", () -> GameDriver.field("isDestroyedApp") == Boolean.TRUE);
		assertTrue(DataStore.getGUIID() == 4);
	}
}
