package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.network.PaginatedResult;

import java.io.Serializable;

import org.json.JSONArray;

/**
 * A paged result holding a collection of MachineSummary objects.
 */
public class MachineSummary_Paged extends PaginatedResult<MachineSummary> implements Serializable {
	/**
	 * Fixes the serialized form of this page type.
	 */
	private static final long serialVersionUID = 1L;

	/** Factory method for creating a MachineSummary_Paged object from a JSON array */
	public static MachineSummary_Paged FromJSONArray(JSONArray jsonArr) {
		MachineSummary_Paged machines = new MachineSummary_Paged();
		// One bad entry is logged and skipped, so the page holds only the machines that parsed.
		for(int ii=0; ii<jsonArr.length(); ii++) {
			try {
				MachineSummary machine = MachineSummary.FromJSON(jsonArr.getJSONObject(ii));
				if (machine != null) {
					machines.result.add(machine);
					// totalCount counts only added machines, so it matches the result size rather
					// than the array length.
					machines.totalCount++;
				}
			} catch (Exception e) {
				DebugLog.e("Exception adding MachineSummary to result list: " + e.toString());
			}
		}
		return machines;
	}
}
