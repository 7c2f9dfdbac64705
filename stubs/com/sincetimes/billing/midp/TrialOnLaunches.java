/*
 * Stand-in for the billing service's trial check, which is not available here. It answers unpaid:
 * it counts launches in a record store of its own and refuses every launch past
 * MasUrl.MAS_EXPIRATION_LAUNCHES, or after MasUrl.MAS_EXPIRATION_DATE when a date is set. It never
 * buys, and no setting turns it off.
 */
package com.sincetimes.billing.midp;

import com.brabetix.billing.midp.MasUrl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class TrialOnLaunches
{
	// record store that holds the launch count in record 1
	public static final String LAUNCH_STORE = "trial";

	// true while this launch is within the trial
	public static boolean checkOnLaunchesBilling(MIDlet midlet)
	{
		int launches = 0;
		try
		{
			RecordStore rs = RecordStore.openRecordStore(LAUNCH_STORE, true);
			try
			{
				if (rs.getNumRecords() > 0)
				{
					launches = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readInt();
				}
				launches++;
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				new DataOutputStream(bytes).writeInt(launches);
				byte[] data = bytes.toByteArray();
				if (rs.getNumRecords() > 0)
				{
					rs.setRecord(1, data, 0, data.length);
				}
				else
				{
					rs.addRecord(data, 0, data.length);
				}
			}
			finally
			{
				rs.closeRecordStore();
			}
		}
		catch (Exception e)
		{
			// a count that cannot be kept is no trial
			return false;
		}
		if (MasUrl.MAS_EXPIRATION_DATE >= 0 && System.currentTimeMillis() > MasUrl.MAS_EXPIRATION_DATE)
		{
			return false;
		}
		if (launches > MasUrl.MAS_EXPIRATION_LAUNCHES)
		{
			if (MasUrl.DISPLAY_MESSAGE != null)
			{
				System.out.println(MasUrl.DISPLAY_MESSAGE);
			}
			return false;
		}
		return true;
	}
}
