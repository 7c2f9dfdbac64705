import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightItemsTest
{
	private static boolean monsterWaveFlying()
	{
		for (int i = 1; i < Wave.waveNum; i++)
		{
			if (Wave.waveState[i] == 1)
			{
				return true;
			}
		}
		return false;
	}

	private static void useWhenManaIsFull() throws Exception
	{
		GameDriver.waitFor("a full mana bar", () -> GameDriver.intField("manaRenewTime") >= 8000);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor("the mana spent", () -> GameDriver.intField("manaRenewTime") < 8000);
	}

	@Test
	public void projectilesHurtAndEachItemDoesItsWork() throws Exception
	{
		// on map 2, by its ranged monster; no strength, so the monster lives; mana 5; hammer, shield,
		// bow, two elixirs
		GameDriver.Save save = new GameDriver.Save();
		save.map = 2;
		save.level = 4;
		save.mana = 5;
		save.strength = 0;
		save.health = save.fullHealth = 40;
		save.goods = new int[] { 1, 1, 1, 2, 1, 0 };
		save.selected = 3;
		GameDriver.continueSave(save);
		GameDriver.fight(0);
		final Role monster = DoomsDay.monstersObjectArray[0];
		assertEquals(9, monster.roleImgID);

		// * selects the next goods held: the hammer; 5 with the mana bar not full does nothing
		GameDriver.press(GameDriver.STAR);
		assertEquals(0, GameDriver.intField("curGoodsIndex"));
		int mana = GameDriver.intField("manaRenewTime");
		assertTrue(mana < 8000);
		GameDriver.press(GameDriver.FIRE);
		assertTrue(GameDriver.intField("manaRenewTime") > mana);
		assertEquals(0, monster.faintTime);

		// the ranged monster's projectiles fly and hurt
		GameDriver.waitFor("a projectile", () -> monsterWaveFlying());
		GameDriver.waitFor("a hurt hero", () -> DoomsDay.hero.curHealth < 39);

		// the bow shoots the nearest monster, from afar, and draws the arrow's trail; an arrow
		// misses a monster that walks off its line, so the hero shoots again, three times at most
		GameDriver.press(GameDriver.STAR);
		GameDriver.press(GameDriver.STAR);
		assertEquals(2, GameDriver.intField("curGoodsIndex"));
		for (int shot = 0; shot < 3 && monster.curHealth == monster.allHealth; shot++)
		{
			useWhenManaIsFull();
			assertTrue(GameDriver.intField("arrowCount") > 0);
			GameDriver.waitFor("the arrow's end", () -> Wave.waveState[0] != 1);
		}
		assertTrue(monster.curHealth < monster.allHealth);

		// the hammer stuns the monster in front of the hero
		GameDriver.press(GameDriver.STAR);
		GameDriver.press(GameDriver.STAR);
		assertEquals(0, GameDriver.intField("curGoodsIndex"));
		GameDriver.waitFor("a full mana bar", () -> GameDriver.intField("manaRenewTime") >= 8000);
		GameDriver.chase(monster, "the monster", () -> Math.abs(monster.x_pixel - DoomsDay.hero.x_pixel) < 24
				&& Math.abs(monster.y_pixel - DoomsDay.hero.y_pixel) < 24);
		useWhenManaIsFull();
		assertTrue(monster.faintTime > 0);

		// the shield protects
		GameDriver.press(GameDriver.STAR);
		assertEquals(1, GameDriver.intField("curGoodsIndex"));
		useWhenManaIsFull();
		assertTrue(DoomsDay.shieldProtectTime > 0);

		// an elixir heals at once
		GameDriver.press(GameDriver.STAR);
		GameDriver.press(GameDriver.STAR);
		assertEquals(3, GameDriver.intField("curGoodsIndex"));
		assertTrue(DoomsDay.hero.curHealth < 39);
		GameDriver.waitFor("the hero on his feet", () -> DoomsDay.hero.faintTime <= 0);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(1, DoomsDay.equipInfo[3]);
		// full, less at most the one hit a projectile may have landed since
		assertTrue(DoomsDay.hero.curHealth >= 39);
	}
}
