/*
 * Shows the string array passed in the host activity's intent under INTENT_LIST as a simple list
 * on a light background. Nothing is shown when the extra is absent.
 */
package com.selnenia.kace.k1mobile.fragments.common;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.k1mobile.R;

public class SimpleListFragment extends BaseListFragment {

	private static final String BASE = "com.selnenia.kace.k1mobile.fragments.common.SimpleListFragment.";
	/**
	 * Arguments are 
	 * an array of strings (intent.getStringArrayExtra)
	 */
	public static final String INTENT_LIST = BASE + "INTENT_LIST";
	/**
	 * The adapter is static, so every instance shares it and the most recent list replaces it.
	 */
	private static ListAdapter mListAdapter;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Intent args = getActivity().getIntent();
		String[] arr = args.getStringArrayExtra(INTENT_LIST);
		// Without the extra, no adapter is set and the list stays empty.
		if (arr != null) {
			mListAdapter = new ArrayAdapter<String>(getActivity(),
					R.layout.item_simple_list,
					R.id.simpleListItemText, arr);
			VersionDependent.setViewBackground(getListView(), getActivity(),
					R.color.light_background);
			setListAdapter(mListAdapter);
		}
	}
}
