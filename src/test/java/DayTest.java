import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DayTest
{
	private static int red(int x, int y)
	{
		return (GameDriver.screen().getRGB(x, y) >> 16) & 0xFF;
	}

	@Test
	public void theDaysLastMissionEndsTheDay() throws Exception
	{
		// mission 11, the first day's last, with the hero hurt
		GameDriver.Save save = new GameDriver.Save();
		save.mission = 11;
		save.noMonsters = true;
		save.health = 2;
		save.fullHealth = 10;
		GameDriver.continueSave(save);
		GameDriver.talkTo(0);
		GameDriver.waitFor("the elder's line", () -> GameDriver.state() == 4);
		assertEquals(12, DoomsDay.missionID);
		GameDriver.closeTo(2);

		// the screen fades out
		GameDriver.waitFor("the fade's start", () -> GameDriver.intField("dayState") == 2);
		int before = red(20, 150);
		GameDriver.waitFor("the fade", () -> GameDriver.intField("darkness") > 1400);
		GameDriver.sleep(100);
		assertTrue(red(20, 150) < before - 40);

		// the day's message, then the hero, healed, on map 0's start cell of the next day
		GameDriver.waitFor("the day's message", () -> GameDriver.state() == 4);
		assertEquals("The first day is over.", GameDriver.shownText());
		GameDriver.closeTo(2);
		GameDriver.waitFor("the new day", () -> GameDriver.state() == 4 && GameDriver.intField("dlgStrID") == 68);
		assertEquals(0, DoomsDay.curMapIndex);
		assertEquals(13 * 16 + 8, DoomsDay.hero.x_pixel);
		assertEquals(8 * 16, DoomsDay.hero.y_pixel);
		assertEquals(10, DoomsDay.hero.curHealth);
		assertEquals(1, GameDriver.intField("day"));
	}
}
