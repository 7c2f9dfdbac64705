import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TreasureTest
{
	// walks onto the treasure in cell (x, y) until the hero finds it, then waits for its message; a
	// step pressed as the message opens would close it again
	private static void pickUp(int x, int y) throws Exception
	{
		GameDriver.walkTo(x * 16 + 8, y * 16 + 10, "the treasure", () -> DoomsDay.hero.curTreasureID_hero != 127);
		GameDriver.waitFor("the treasure's message", () -> GameDriver.state() == 4);
	}

	@Test
	public void treasuresShowTheirMessageAndAreKept() throws Exception
	{
		GameDriver.Save save = new GameDriver.Save();
		save.map = 2;
		save.noMonsters = true;
		GameDriver.continueSave(save);
		DoomsDay game = GameDriver.game();

		pickUp(2, 17);
		assertEquals("You found an elixir.", GameDriver.shownText());
		assertEquals(1, DoomsDay.equipInfo[3]);
		GameDriver.closeTo(2);

		pickUp(4, 17);
		assertEquals("You found 10 gold.", GameDriver.shownText());
		assertEquals(10, game.gold);
		GameDriver.closeTo(2);

		pickUp(6, 17);
		assertEquals("You found a feather.", GameDriver.shownText());
		byte[] frames = (byte[]) GameDriver.field("missionGoodsImgFrame");
		byte[] counts = (byte[]) GameDriver.field("missionGoodsNum");
		assertEquals(1, frames[0]);
		assertEquals(1, counts[0]);
		GameDriver.closeTo(2);

		pickUp(8, 17);
		assertEquals("You found armour.", GameDriver.shownText());
		assertEquals(1, DoomsDay.equipInfo[5]);
		GameDriver.closeTo(2);

		// the treasures are gone from the map
		assertEquals(127, DoomsDay.treasureValidArray[2 * 6 + 0]);
		assertEquals(127, DoomsDay.treasureValidArray[2 * 6 + 3]);
	}
}
