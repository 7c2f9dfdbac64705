import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartupTest
{
	@Test
	public void launchReachesTheMainMenuWithSoundOff() throws Exception
	{
		GameDriver.toMainMenu();
		assertEquals(1, DataStore.getVar(9));
		assertEquals(1, DataStore.screenID);
		// a resource over the 10 KB read buffer is read whole (test data: 12 KB)
		assertEquals(12288, ResLoader.getImgByteData(99, null).length);
	}
}
