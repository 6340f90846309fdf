/*
 * Maps each device entry type to a numeric status code and a display string resource. identifyEnum
 * turns a code back into a type by scanning values().
 */
package com.selnenia.kace.k1mobile.domain.types;

import com.selnenia.kace.k1mobile.R;

public enum MachineManualEntryType
{
	AGENT(0, R.string.agent_device), MANUAL(1, R.string.manual_device), WSAPI (2, R.string.wsapi_device), AGENT_LESS(3, R.string.agentless_device);

	private final int mStatus;
	private final int mStringResourceID;

	MachineManualEntryType(int status, int stringResourceID)
	{
		mStatus = status;
		mStringResourceID = stringResourceID;
	}

	public int asStatus()
	{
		return mStatus;
	}

	public int stringResourceID()
	{
		return mStringResourceID;
	}

	public static MachineManualEntryType identifyEnum(int status)
	{
		// Unknown codes fall back to MANUAL: status 7 returns MANUAL, while 3 returns AGENT_LESS.
		MachineManualEntryType retval = MANUAL;

		for (MachineManualEntryType type : values())
		{
			if (status == type.asStatus())
			{
				retval = type;
				break;
			}
		}

		return retval;
	}
}
