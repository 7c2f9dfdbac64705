import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeathTest
{
	@Test
	public void anElixirRevivesAndWithoutOneTheGameReloads() throws Exception
	{
		// no strength, so the monster lives; 1 of 4 health; one elixir
		GameDriver.Save save = new GameDriver.Save();
		save.strength = 0;
		save.health = 1;
		save.fullHealth = 4;
		save.goods = new int[] { 0, 0, 0, 1, 1, 0 };
		save.selected = 3;
		GameDriver.continueSave(save);
		GameDriver.fight(0);
		// the monster comes to the hero; the elixir revives him at half health
		GameDriver.waitFor("the revival", () -> DoomsDay.equipInfo[3] == 0);
		assertEquals(2, DoomsDay.hero.curHealth);

		// without one: the defeat window, then the save reloads with the hero at half health
		GameDriver.waitFor("the defeat", () -> GameDriver.state() == 5 && GameDriver.intField("victoryState") == 4);
		assertEquals("You were defeated.", GameDriver.shownText());
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitForMap(1);
		assertEquals(0, DoomsDay.sceneMode);
		assertEquals(2, DoomsDay.hero.curHealth);
		int x = DoomsDay.hero.x_pixel;
		GameDriver.hold(GameDriver.LEFT, 300);
		assertTrue(DoomsDay.hero.x_pixel < x);
	}
}
