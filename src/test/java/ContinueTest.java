/*
 * Checks that Continue from the main menu restores a save written before launch: its map, gold,
 * level, goods and the hero's arrival spot.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest
{
	@Test
	public void continueAtLaunchRestoresTheSave() throws Exception
	{
		// map 2, 77 gold, level 2, a hammer, two elixirs and sword power 2
		GameDriver.Save save = new GameDriver.Save();
		save.map = 2;
		save.gold = 77;
		save.exp = 60;
		save.level = 2;
		save.goods = new int[] { 1, 0, 0, 2, 2, 0 };
		GameDriver.continueSave(save);
		GameDriver.waitForMap(2);
		DoomsDay game = GameDriver.game();
		assertEquals(77, game.gold);
		assertEquals(2, game.level);
		// equipInfo follows the save's goods order: index 0 hammer, 3 elixirs, 4 sword power.
		assertEquals(2, DoomsDay.equipInfo[3]);
		assertEquals(1, DoomsDay.equipInfo[0]);
		assertEquals(2, DoomsDay.equipInfo[4]);
		// On a map other than 1 the hero arrives by its west exit, which on map 2 puts him at x 1,
		// y 13 * 16.
		assertEquals(1, DoomsDay.hero.x_pixel);
		assertEquals(13 * 16, DoomsDay.hero.y_pixel);
	}
}
