import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class TalkTest
{
	@Test(timeout = 120000)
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

		// dialog text: a word wider than a row is split by characters and its page still ends
		// at the page marker; a row narrower than one character holds one character
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		String[][] pages = DrawTools.splitString("ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJ\\pEnd", -1, 60, font);
		assertEquals(2, pages.length);
		assertTrue(pages[0].length > 1);
		assertEquals("End", pages[1][0]);
		assertArrayEquals(new String[] { "A", "B" }, DrawTools.splitString("AB", -1, 1, font)[0]);
	}
}
