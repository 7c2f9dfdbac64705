import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TalkTest
{
	@Test
	public void npcsTalkAndTheMissionLineAdvances() throws Exception
	{
		GameDriver.Save save = new GameDriver.Save();
		save.noMonsters = true;
		GameDriver.continueSave(save);
		// the elder's line for mission 0 is flagged: it advances the mission
		GameDriver.talkTo(0);
		GameDriver.waitFor("his line", () -> GameDriver.state() == 4);
		assertEquals(20, GameDriver.intField("dlgStrID"));
		assertEquals(1, DoomsDay.missionID);
		assertEquals("Welcome, traveller. Monsters came from the cave. Please defeat the one by the east road.",
				GameDriver.shownText());
		GameDriver.closeTo(2);
		// now the line for mission 1, which advances nothing
		GameDriver.talkTo(0);
		GameDriver.waitFor("his next line", () -> GameDriver.state() == 4);
		assertEquals(22, GameDriver.intField("dlgStrID"));
		assertEquals(1, DoomsDay.missionID);
		GameDriver.closeTo(2);
		// # shows the current mission's line
		GameDriver.press(GameDriver.POUND);
		GameDriver.waitFor("the mission line", () -> GameDriver.state() == 4);
		assertEquals(20, GameDriver.intField("dlgStrID"));
		GameDriver.closeTo(2);
		// before day 2 the collector only asks for goods
		GameDriver.talkTo(3);
		GameDriver.waitFor("the collector", () -> GameDriver.state() == 4);
		assertEquals(58, GameDriver.intField("dlgStrID"));
		assertEquals(0, DoomsDay.equipInfo[5]);
	}
}
