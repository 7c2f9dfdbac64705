/*
 * Checks that map 1's mission-1 prompt shows on arrival, and that the script on cell (28, 16)
 * shows once, so walking back onto it leaves play in state 2.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PromptScriptTest
{
	@Test
	public void aMapPromptAndAMapScriptShowOnce() throws Exception
	{
		// map 1's prompt is for mission 1
		GameDriver.Save save = new GameDriver.Save();
		save.mission = 1;
		save.noMonsters = true;
		GameDriver.continueSave(save);
		GameDriver.waitFor("the prompt", () -> GameDriver.state() == 4);
		assertEquals("A sign: the village is to the west.", GameDriver.shownText());
		assertEquals(1, DoomsDay.curMapEventID[1]);
		GameDriver.closeTo(2);

		// the script's cell (28, 16)
		GameDriver.walkTo(28 * 16 + 8, 16 * 16 + 12, "the script", () -> GameDriver.state() == 4);
		assertEquals("You feel watched.", GameDriver.shownText());
		GameDriver.closeTo(2);
		// off the cell and back: nothing more
		GameDriver.hold(GameDriver.UP, 400);
		// The row is taken from y_pixel minus 1, so y from 257 to 272 counts as row 16, and a hero
		// on the cell's bottom edge still matches.
		GameDriver.walkTo(28 * 16 + 8, 16 * 16 + 12, "the script's cell again",
				() -> (DoomsDay.hero.y_pixel - 1) / 16 == 16 && DoomsDay.hero.x_pixel / 16 == 28);
		GameDriver.sleep(500);
		assertEquals(2, GameDriver.state());
	}
}
