/*
 * Phone-layout list of script summaries for one device, with helpers that build the launch intent
 * and choose between it and the tablet variant. Create stores the device id and name as the Id and
 * Name extras. onCreate reads them back into mId and mName, and getScriptSummaries sends mId with
 * the paging, search, sort and filter arguments to the session's per-device query.
 */
package com.selnenia.kace.k1mobile.activities.script;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.script.base.AbstractScriptSummariesActivity;
import com.selnenia.kace.k1mobile.domain.ScriptSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

public class ScriptSummariesForDeviceActivity extends
		AbstractScriptSummariesActivity {

	public static Intent CreateAppropriate(Context context, Long deviceId, String deviceName) {
		if (VersionDependent.deviceIsTablet(context)) {
			return ScriptSummariesForDeviceActivityMD.Create(context, deviceId, deviceName);
		} else {
			return ScriptSummariesForDeviceActivity.Create(context, deviceId, deviceName);
		}
	}

	/**
	 * Checks the concrete type of the context against the variant that CreateAppropriate would
	 * pick, so a phone instance on a tablet gives false.
	 */
	public static boolean AlreadyShowing(Context context) {
		boolean alreadyRunning = false;
		if (VersionDependent.deviceIsTablet(context)) {
			alreadyRunning = (context instanceof ScriptSummariesForDeviceActivityMD);
		} else {
			alreadyRunning = context instanceof ScriptSummariesForDeviceActivity;
		}
		return alreadyRunning;
	}

	public static Intent Create(Context context, Long deviceId, String deviceName)	{
		Intent intent = new Intent(context, ScriptSummariesForDeviceActivity.class);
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
		// Both extras are read before super.onCreate, so mId and mName are already set when the
		// base class setup runs. A missing Id extra leaves mId at -1.
		mName = getIntent().getStringExtra("Name");

		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.scripts_for_device_title) + " '" + mName + "'");
	}

	@Override
	public SpiceTask<ScriptSummary_Paged> getScriptSummaries(int offset,
			int limit, String search, String sort, String order,
			String filter, INetListener<ScriptSummary_Paged> listener) {
		return K1000.getSession().getScriptSummariesForDevice(mId, offset,
				limit, search, sort, order, filter, listener);
	}

}
