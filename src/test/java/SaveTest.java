import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveTest
{
	// from play, through the right soft key's in-game menu, to the main menu
	private static void toMainMenuFromPlay() throws Exception
	{
		GameDriver.openGameMenuAt(2);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor("the main menu", () -> DataStore.screenID == 1);
		GameDriver.sleep(200);
	}

	@Test
	public void continueResumesAndNewGameStartsAfreshOnceConfirmed() throws Exception
	{
		GameDriver.startNewGame();
		assertEquals(1, GameDriver.readRecord("s")[0]);
		// walking into map 2 saves there
		GameDriver.holdUntil(GameDriver.RIGHT, "map 2", () -> DoomsDay.curMapIndex == 2);
		GameDriver.waitForMap(2);
		assertEquals(2, GameDriver.readRecord("s")[0]);
		GameDriver.hold(GameDriver.RIGHT, 300);
		int x = DoomsDay.hero.x_pixel, y = DoomsDay.hero.y_pixel;

		// Continue, second in the main menu now, resumes the same spot
		toMainMenuFromPlay();
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitForMap(2);
		assertEquals(x, DoomsDay.hero.x_pixel);
		assertEquals(y, DoomsDay.hero.y_pixel);

		// New game asks first; yes starts afresh on map 1 and the old save is gone
		toMainMenuFromPlay();
		GameDriver.press(GameDriver.UP);
		GameDriver.press(GameDriver.UP);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor("the question", () -> DataStore.screenID == 8);
		assertEquals(2, GameDriver.readRecord("s")[0]);
		GameDriver.sleep(200);
		GameDriver.press(GameDriver.LEFT_SOFT);
		GameDriver.waitForMap(1);
		assertEquals(27 * 16, DoomsDay.hero.x_pixel);
		assertEquals(14 * 16, DoomsDay.hero.y_pixel);
		assertEquals(1, GameDriver.readRecord("s")[0]);
	}
}
