import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartupTest
{
	@Test
	public void launchReachesTheMainMenuWithSoundOff() throws Exception
	{
		GameDriver.toMainMenu();
		assertEquals(1, DataStore.b(9));
		assertEquals(1, DataStore.screenID);
	}
}
