import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest
{
	@Test
	public void newGameStartsOnMapOneAndTheHeroWalksTheFloor() throws Exception
	{
		GameDriver.startNewGame();
		Role hero = DoomsDay.hero;
		assertEquals(27 * 16, hero.x_pixel);
		assertEquals(14 * 16, hero.y_pixel);
		assertEquals(2, hero.dir);
		DoomsDay game = GameDriver.game();
		assertEquals(0, game.gold);
		assertEquals(0, game.level);
		assertEquals(1, DoomsDay.equipInfo[4]);
		assertEquals(0, DoomsDay.equipInfo[3]);

		// 4 walks left until the wall in column 24 stops him, in column 25
		GameDriver.walkToStop(52);
		assertEquals(25, hero.x_pixel / 16);
		assertEquals(14 * 16, hero.y_pixel);
		// the down arrow walks down; let go, he stands still
		int y = hero.y_pixel;
		GameDriver.hold(GameDriver.DOWN, 300);
		GameDriver.sleep(100);
		int stopped = hero.y_pixel;
		assertTrue(stopped > y);
		GameDriver.sleep(400);
		assertEquals(stopped, hero.y_pixel);
		// 6 walks right along the floor
		int x = hero.x_pixel;
		GameDriver.hold(54, 300);
		assertTrue(hero.x_pixel > x);
		assertEquals(stopped, hero.y_pixel);
	}
}
