/*
 * Tablet master/detail list of script summaries for a single device, opened through the Create
 * intent that carries the Id and Name extras. onCreate copies those extras into mId and mName
 * before the base setup and puts the name in the master title. getScriptSummaries then asks the
 * session for that device only.
 */
package com.selnenia.kace.k1mobile.activities.script;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.script.base.AbstractScriptSummariesActivityMD;
import com.selnenia.kace.k1mobile.domain.ScriptSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

public class ScriptSummariesForDeviceActivityMD extends AbstractScriptSummariesActivityMD {
	public static Intent Create(Context context, Long deviceId, String deviceName)	{
		Intent intent = new Intent(context, ScriptSummariesForDeviceActivityMD.class);
		intent.putExtra("Id", deviceId);
		intent.putExtra("Name", deviceName);
		return intent;
	}

	private Long mId = -1L;
	private String mName = "";
	@Override
	public void onCreate(Bundle savedInstanceState)	{
		// Get the ID from the intent for use by others
		mId = getIntent().getLongExtra("Id", -1L);
		// These are read ahead of super.onCreate so the fields already hold the device when the
		// base setup runs. Without the Id extra, mId stays -1 and that value goes to the query.
		mName = getIntent().getStringExtra("Name");

		super.onCreate(savedInstanceState);
		setMasterTitle(getString(R.string.scripts_for_device_title) + " '" + mName + "'");
	}

	@Override
	public SpiceTask<ScriptSummary_Paged> getScriptSummaries(int offset,
			int limit, String search, String sort, String order,
			String filter, INetListener<ScriptSummary_Paged> listener) {
		return K1000.getSession().getScriptSummariesForDevice(mId, offset,
				limit, search, sort, order, filter, listener);
	}

}
