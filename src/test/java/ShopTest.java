import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShopTest
{
	// key 1 buys in a shop
	private static final int BUY = 49;

	@Test
	public void shopsSellAndRefuseWhatCannotBePaid() throws Exception
	{
		// day 2 with 8 crystals (goods frame 6) and 655 gold
		GameDriver.Save save = new GameDriver.Save();
		save.noMonsters = true;
		save.day = 2;
		save.mission = 30;
		save.gold = 655;
		save.missionGoods = new int[] { 6, 8, 127, 0, 127, 0, 127, 0 };
		GameDriver.continueSave(save);
		DoomsDay game = GameDriver.game();

		// the smith raises the sword for 150, then 500 gold; at the top he says so
		GameDriver.talkTo(2);
		GameDriver.waitFor("the smith", () -> GameDriver.state() == 7);
		assertEquals("I can make your sword stronger for 150 gold. Press 1 to buy.", GameDriver.shownText());
		GameDriver.press(BUY);
		GameDriver.waitFor("the sale", () -> GameDriver.state() == 4);
		assertEquals(46, GameDriver.intField("dlgStrID"));
		assertEquals(2, DoomsDay.equipInfo[4]);
		assertEquals(505, game.gold);
		GameDriver.closeTo(2);
		GameDriver.talkTo(2);
		GameDriver.waitFor("the smith", () -> GameDriver.state() == 7);
		assertEquals("I can make your sword stronger for 500 gold. Press 1 to buy.", GameDriver.shownText());
		GameDriver.press(BUY);
		GameDriver.waitFor("the sale", () -> GameDriver.state() == 4);
		assertEquals(3, DoomsDay.equipInfo[4]);
		assertEquals(5, game.gold);
		GameDriver.closeTo(2);
		GameDriver.talkTo(2);
		GameDriver.waitFor("the smith's last word", () -> GameDriver.state() == 4);
		assertEquals(57, GameDriver.intField("dlgStrID"));
		GameDriver.closeTo(2);

		// with 5 gold the elixir shop refuses and takes nothing
		GameDriver.talkTo(1);
		GameDriver.waitFor("the elixir shop", () -> GameDriver.state() == 6);
		GameDriver.press(BUY);
		GameDriver.waitFor("the refusal", () -> GameDriver.state() == 4);
		assertEquals(42, GameDriver.intField("dlgStrID"));
		assertEquals(5, game.gold);
		assertEquals(0, DoomsDay.equipInfo[3]);
		GameDriver.closeTo(2);

		// from day 2, eight crystals earn the collector's armour
		GameDriver.talkTo(3);
		GameDriver.waitFor("the collector", () -> GameDriver.state() == 4);
		assertEquals(60, GameDriver.intField("dlgStrID"));
		assertEquals(1, DoomsDay.equipInfo[5]);
	}
}
