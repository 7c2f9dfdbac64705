import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class InfoWindowTest
{
	private static final int KEY_0 = 48;
	// the colour of the arrows' placeholder image, and where the up arrow is drawn
	private static final int ARROW = 0xC87828, ARROW_X = 87, ARROW_Y = 33;

	private static int pixel(int x, int y)
	{
		return GameDriver.screen().getRGB(x, y) & 0xFFFFFF;
	}

	@Test
	public void theInfoWindowHasTabsScrollsAndCloses() throws Exception
	{
		GameDriver.Save save = new GameDriver.Save();
		save.noMonsters = true;
		save.goods = new int[] { 1, 1, 1, 2, 1, 0 };
		GameDriver.continueSave(save);

		GameDriver.press(KEY_0);
		GameDriver.waitFor("the info window", () -> GameDriver.state() == 3);
		GameDriver.sleep(200);
		// it opens on the map tab; left and right change tabs
		assertEquals(2, GameDriver.intField("sysTitleID"));
		GameDriver.press(GameDriver.RIGHT);
		assertEquals(0, GameDriver.intField("sysTitleID"));
		GameDriver.press(GameDriver.RIGHT);
		assertEquals(1, GameDriver.intField("sysTitleID"));
		GameDriver.press(GameDriver.LEFT);
		assertEquals(0, GameDriver.intField("sysTitleID"));

		// the stats page is longer than the window: at its top there is no up arrow; down scrolls
		// and shows it, up scrolls back
		assertNotEquals(ARROW, pixel(ARROW_X, ARROW_Y));
		GameDriver.press(GameDriver.DOWN);
		assertEquals(1, GameDriver.intField("pageIndex"));
		GameDriver.sleep(200);
		assertEquals(ARROW, pixel(ARROW_X, ARROW_Y));
		GameDriver.press(GameDriver.UP);
		assertEquals(0, GameDriver.intField("pageIndex"));

		// 0 closes it, and so does 5
		GameDriver.press(KEY_0);
		GameDriver.waitFor("play", () -> GameDriver.state() == 2);
		GameDriver.press(KEY_0);
		GameDriver.waitFor("the info window", () -> GameDriver.state() == 3);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor("play", () -> GameDriver.state() == 2);
	}
}
