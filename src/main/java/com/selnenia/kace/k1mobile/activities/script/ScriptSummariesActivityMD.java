/*
 * Tablet master/detail list of all script summaries, with the title set on the master pane after
 * the base class setup. Pages are fetched by passing every argument of getScriptSummaries
 * unchanged to the current K1000 session, the same call the phone variant makes.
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

public class ScriptSummariesActivityMD extends AbstractScriptSummariesActivityMD {
	/**
	 * Carries no extras, because the list covers scripts on all devices.
	 */
	public static Intent Create(Context context)	{
		return new Intent(context, ScriptSummariesActivityMD.class);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);

		setMasterTitle(R.string.scripts_title);
	}


	@Override
	public SpiceTask<ScriptSummary_Paged> getScriptSummaries(int offset,
			int limit, String search, String sort, String order,
			String filter, INetListener<ScriptSummary_Paged> listener) {
		return K1000.getSession().getScriptSummaries(offset, limit, search, sort, order, filter, listener);	
	}


}
