import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapChangeTest
{
	@Test
	public void exitsAndCavesLeadToTheirMaps() throws Exception
	{
		GameDriver.startNewGame();
		// the open cave north of the start leads to map 3, one cell below its cave (5,3)
		GameDriver.holdUntil(GameDriver.UP, "the cave", () -> DoomsDay.curMapIndex == 3);
		GameDriver.waitForMap(3);
		assertEquals(5 * 16 + 8, DoomsDay.hero.x_pixel);
		assertEquals(4 * 16 + 8, DoomsDay.hero.y_pixel);
		// its cave leads back up to map 1, below the cave he came through
		GameDriver.holdUntil(50, "the way back", () -> DoomsDay.curMapIndex == 1);
		GameDriver.waitForMap(1);
		assertEquals(27 * 16 + 8, DoomsDay.hero.x_pixel);

		// the east exit leads to map 2; he arrives on its west edge on the same row
		GameDriver.holdUntil(GameDriver.RIGHT, "the exit", () -> DoomsDay.curMapIndex == 2);
		int y = DoomsDay.hero.y_pixel;
		GameDriver.waitForMap(2);
		assertTrue(DoomsDay.hero.x_pixel < 16);
		assertEquals(y, DoomsDay.hero.y_pixel, 1);
		GameDriver.holdUntil(GameDriver.LEFT, "the exit back", () -> DoomsDay.curMapIndex == 1);
		GameDriver.waitForMap(1);
		assertTrue(DoomsDay.hero.x_pixel > 28 * 16);

		// the cave whose mission is not reached yet stays shut: string 41, and he stays on map 1
		GameDriver.walkToStop(GameDriver.LEFT);
		GameDriver.holdUntil(GameDriver.UP, "the closed cave's message", () -> GameDriver.state() == 4);
		assertEquals(41, GameDriver.intField("dlgStrID"));
		assertEquals(1, DoomsDay.curMapIndex);
		assertEquals(25, DoomsDay.hero.x_pixel / 16);
	}
}
