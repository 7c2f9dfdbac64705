/*
 * Starts a new game, fights map 1's first encounter and checks the win: the victory pose holds the
 * keys, the result and level-up texts follow, then the hero's new stats on map 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VictoryTest
{
	@Test
	public void winningGivesExperienceGoldAndALevel() throws Exception
	{
		GameDriver.startNewGame();
		GameDriver.fight(0);
		// map 1 is of colour mode 1: fight map 31, with scene 0's one melee monster
		assertEquals(31, GameDriver.intField("curFightSceneIndex"));
		assertEquals(1, DoomsDay.curFightMonsterNum);
		assertEquals(0, DoomsDay.monstersObjectArray[0].roleImgID);

		// walking into the monster hits it; its death starts the victory pose, which holds the keys
		GameDriver.chase(DoomsDay.monstersObjectArray[0], "the victory pose", () -> DoomsDay.victoryPoseTime > 0);
		assertTrue(DoomsDay.shadeTime > 0);
		int x = DoomsDay.hero.x_pixel;
		// Holding left for 300 ms while the pose runs must leave x unchanged.
		GameDriver.hold(GameDriver.LEFT, 300);
		assertEquals(x, DoomsDay.hero.x_pixel);

		GameDriver.waitFor("the result", () -> GameDriver.state() == 5);
		assertEquals("Victory! You gain 12 experience and 5 gold.", GameDriver.shownText());
		GameDriver.press(GameDriver.FIRE);
		// victoryState 1 marks the second result page, reached after fire closes the first.
		GameDriver.waitFor("the level-up", () -> GameDriver.state() == 5 && GameDriver.intField("victoryState") == 1);
		assertEquals("Level up! You are now level 2. Strength up. Health restored.", GameDriver.shownText());
		GameDriver.press(GameDriver.FIRE);

		GameDriver.waitForMap(1);
		assertEquals(0, DoomsDay.sceneMode);
		DoomsDay game = GameDriver.game();
		// level counts from 0, so the level 2 in the text is stored as 1.
		assertEquals(1, game.level);
		assertEquals(2, DoomsDay.hero.strength);
		assertEquals(1, game.mana);
		assertEquals(8, DoomsDay.hero.allHealth);
		assertEquals(5, game.gold);
		assertEquals(12, GameDriver.intField("exp"));
		assertNull(GameDriver.mapMonster(0));
	}
}
