/*
 * Launches with the trial count already at 1 and checks that the launch is refused: the MIDlet
 * never starts, no screen is configured, and the count rises to 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class TrialTest
{
	@Test
	public void aLaunchPastTheTrialIsRefused() throws Exception
	{
		// the one launch the trial allows has been used
		GameDriver.launch(() -> GameDriver.writeRecord("trial", new byte[] { 0, 0, 0, 1 }));
		GameDriver.sleep(1500);
		assertFalse((Boolean) GameDriver.field("isStartedApp"));
		assertEquals(-1, GameDriver.game().screenID_sysConfig);
		assertEquals(2, new DataInputStream(new ByteArrayInputStream(GameDriver.readRecord("trial"))).readInt());
	}
}
