/*
 * Walks a save past the last day at mission 65 through the elder's final line, then the end
 * window, then back to the menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EndTest
{
	@Test
	public void closingTheLastMissionsDialogEndsTheGame() throws Exception
	{
		// past the last day, at mission 65, with 3 monsters killed
		GameDriver.Save save = new GameDriver.Save();
		save.day = 7;
		save.mission = 65;
		save.killed = 3;
		// With no map monsters, walking to NPC 0 cannot run into a fight.
		save.noMonsters = true;
		GameDriver.continueSave(save);
		GameDriver.talkTo(0);
		GameDriver.waitFor("the elder's last line", () -> GameDriver.state() == 4);
		// Talking moves mission 65 on to 66.
		assertEquals(66, DoomsDay.missionID);
		assertEquals("The last monster is gone. The land is saved!", GameDriver.shownText());
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor("the end window", () -> GameDriver.state() == 9);
		GameDriver.sleep(300);
		// The killed count of 3 from the save appears in the end text.
		assertEquals("The end. You defeated 3 monsters.", GameDriver.shownText());
		// the soft key leaves to the menu
		GameDriver.press(GameDriver.RIGHT_SOFT);
		GameDriver.waitFor("the menu", () -> DataStore.getGUIID() == 0 && DataStore.screenID == 5);
	}
}
