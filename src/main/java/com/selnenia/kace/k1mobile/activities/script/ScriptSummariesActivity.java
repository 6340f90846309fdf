/*
 * Phone-layout list of all script summaries, plus static helpers that choose between it and the
 * tablet variant. The base class asks for each page through getScriptSummaries, which passes every
 * argument unchanged to the current K1000 session.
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

public class ScriptSummariesActivity extends AbstractScriptSummariesActivity {
	public static Intent Create(Context context)	{
		return new Intent(context, ScriptSummariesActivity.class);
	}

	/**
	 * Returns true only when the context is the variant that CreateAppropriate would launch on
	 * this device, so a phone instance on a tablet gives false.
	 */
	public static boolean AlreadyShowing(Context context) {
		boolean alreadyRunning = false;
		if (VersionDependent.deviceIsTablet(context)) {
			alreadyRunning = (context instanceof ScriptSummariesActivityMD);
		} else {
			alreadyRunning = context instanceof ScriptSummariesActivity;
		}
		return alreadyRunning;
	}

	public static Intent CreateAppropriate(Context context) {
		if (VersionDependent.deviceIsTablet(context)) {
			return ScriptSummariesActivityMD.Create(context);
		} else {
			return ScriptSummariesActivity.Create(context);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);

		setTitle(R.string.scripts_title);
	}

	@Override
	public SpiceTask<ScriptSummary_Paged> getScriptSummaries(int offset,
			int limit, String search, String sort, String order,
			String filter, INetListener<ScriptSummary_Paged> listener) {
		// No device restriction here, unlike the per-device activities, which pass a device id.
		return K1000.getSession().getScriptSummaries(offset, limit, search, sort, order, filter, listener);	
	}


}
