import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * One MIDI resource plays at a time; starting another closes the previous player.
 */
public class SoundControl implements PlayerListener
{
	// use this object to play sounds
	private Player player  = null;
	private boolean soundEnable = false;
	// sound bytes loaded ahead by a, by resource id
	private Hashtable sounds = new Hashtable();
	
	// default instance
	public SoundControl()
	{
		player = null;
		soundEnable = true;
	}

	// load the bytes of sound resource id ahead of its first play
	public void loadSound(int id)
	{
		byte[] data = ResLoader.getImgByteData(id, "r");
		if (data != null)
		{
			sounds.put(new Integer(id), data);
		}
	}

	public void onEvent(int eventType)
	{	
	}
	
	// set audio on-off
	public void setSoundState(boolean on)
	{
		soundEnable = on;
		if (!soundEnable)
		{
			// Disabling sound also stops what is playing.
			stopSound();
		}
	}
	
	/**
	 * play audio
	 * @param fileName audio resource id
	 * @param playLoops loop count
	 */
	public void playSound(int fileName, int playLoops)
	{
		//check audio state
		if (!soundEnable || fileName == -1)
		{
			return;
		}
	
		// if current extra audio still exists
		// stop play and close the player
		if (player != null)
		{
			closePlayer();
		}

		// play midi audio 
		playMidi(fileName, playLoops);
		
	}// end of playSound
	
	/**
	 * stop audio
	 */
	public void stopSound()
	{
		if (player != null)
		{
			closePlayer();
		}
	}// end of stopSound
	
	public void playerUpdate(Player player, String event, Object eventData)
	{
	}// end of playerUpdate
	
	//play audio file
	private void playMidi(int fileName, int playLoops)
	{
		try
		{
			// Sound bytes come from the preload or through getImgByteData. Any failure leaves
			// silence and is ignored.
			byte[] data = (byte[]) sounds.get(new Integer(fileName));
			if (data == null)
			{
				data = ResLoader.getImgByteData(fileName, "r");
			}
			InputStream in = new ByteArrayInputStream(data);

			player = Manager.createPlayer(in, "audio/midi");
			player.addPlayerListener(this);
			// The player is prefetched first so the volume control can be obtained. Level 50 is
			// the middle of the 0 to 100 range.
			player.prefetch();
			
			VolumeControl vc = (VolumeControl)((Controllable)player).getControl("VolumeControl");
			if (vc != null)
			{
				vc.setLevel(50);
			}
			// set play times
			player.setLoopCount(playLoops);
			// A loop count of -1 repeats until the player is closed.
			player.start();
		}
		catch (Exception e)
		{
				
		}
	}
	
	/**
	 * close player and release memory
	 */
	private void closePlayer()
	{
		// close player
		player.close();
		// release Player object
		player = null;		
	}
}
