import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Shared state of the GUIs: the int variables the menu file and the game read and write, the
 * menu-item flags, the current GUI and menu screen, the redraw flags, and the record-store streams
 * of the saved game.
 */
public final class DataStore
{
	// settings that persist across launches live in a store of their own, not in the game save
	private static final String settingsStoreName = "cfg";
	// variables that persist: 9 sound, 12 language
	private static final int[] savedVars = { 9, 12 };

	// variables, indexed by the menu item ids (unsigned bytes)
	private static final int[] vars = new int[256];
	// menu item flags: 0 shown, 1 hidden, other values shown greyed
	private static final int[] itemState = new int[256];

	// record store and record of the pending save, written by closeStreams()
	private static String outStoreName = null;
	private static int outRecordID = 0;
	private static ByteArrayOutputStream outBytes = null;
	private static DataInputStream inStream = null;

	// current GUI: 0 menu, 1 game, 4 quit
	public static int GUIID = 0;
	// current menu screen, from 1
	public static int screenID = 0;
	// focused row of the menu screen
	public static int curScreenCmdID = 0;
	// remembered focus of each menu screen
	public static int[] preScreenCmdID = null;
	// true until the settings have been stored once
	public static boolean isFirstRun = false;
	// true: the background must be cleared and everything redrawn
	public static boolean isRepaintAll = false;
	// true: the menu or dialog content must be redrawn
	public static boolean isRepaintContent = false;

	// set variable index to value
	public static void setVar(int index, int value)
	{
		vars[index] = value;
		for (int i = 0; i < savedVars.length; i++)
		{
			if (savedVars[i] == index)
			{
				saveSettings();
			}
		}
	}

	// get variable index
	public static int getVar(int index)
	{
		return vars[index];
	}

	// set the flag of menu item id
	public static void setItemState(int id, int state)
	{
		itemState[id] = state;
	}

	// get the flag of menu item id
	public static int getItemState(int id)
	{
		return itemState[id];
	}

	public static int getGUIID()
	{
		return GUIID;
	}

	public static void setGUIID(int id)
	{
		GUIID = id;
	}

	// load the stored settings
	public static void loadSettings()
	{
		DataInputStream in = openInputStream(settingsStoreName, 1);
		isFirstRun = (in == null);
		try
		{
			for (int i = 0; in != null && i < savedVars.length; i++)
			{
				vars[savedVars[i]] = in.readInt();
			}
		}
		catch (Exception e)
		{
		}
		closeStreams();
	}

	private static void saveSettings()
	{
		DataOutputStream out = openOutputStream(settingsStoreName, 1);
		try
		{
			for (int i = 0; i < savedVars.length; i++)
			{
				out.writeInt(vars[savedVars[i]]);
			}
		}
		catch (Exception e)
		{
		}
		closeStreams();
	}

	// stream of record id of store name, or null when there is none
	public static DataInputStream openInputStream(String name, int id)
	{
		closeStreams();
		try
		{
			RecordStore rs = RecordStore.openRecordStore(name, false);
			try
			{
				inStream = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
			}
			finally
			{
				rs.closeRecordStore();
			}
		}
		catch (Exception e)
		{
			inStream = null;
		}
		return inStream;
	}

	// stream whose bytes the next closeStreams() writes to record id of store name
	public static DataOutputStream openOutputStream(String name, int id)
	{
		closeStreams();
		outStoreName = name;
		outRecordID = id;
		outBytes = new ByteArrayOutputStream();
		return new DataOutputStream(outBytes);
	}

	// write the pending record, if any, and close the streams
	public static void closeStreams()
	{
		try
		{
			if (inStream != null)
			{
				inStream.close();
			}
		}
		catch (Exception e)
		{
		}
		inStream = null;
		if (outBytes == null)
		{
			return;
		}
		byte[] data = outBytes.toByteArray();
		outBytes = null;
		try
		{
			RecordStore rs = RecordStore.openRecordStore(outStoreName, true);
			try
			{
				if (rs.getNumRecords() >= outRecordID)
				{
					rs.setRecord(outRecordID, data, 0, data.length);
				}
				else
				{
					while (rs.addRecord(data, 0, data.length) < outRecordID)
					{
					}
				}
			}
			finally
			{
				rs.closeRecordStore();
			}
		}
		catch (Exception e)
		{
		}
	}
}
