/*
 * Checks that leaving a fight through the fight map's lower edge returns to map 1 with map monster
 * 0 still there and no gold earned.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class FleeTest
{
	@Test
	public void fleeingThroughTheEdgeLeavesTheMonsterOnTheMap() throws Exception
	{
		GameDriver.startNewGame();
		GameDriver.fight(0);
		// the fight map is open below the hero's start
		GameDriver.holdUntil(GameDriver.DOWN, "the way out", () -> DoomsDay.sceneMode == 0);
		GameDriver.waitForMap(1);
		assertNotNull(GameDriver.mapMonster(0));
		assertEquals(0, GameDriver.game().gold);
	}
}
