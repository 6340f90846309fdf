/*
 * Paged envelope of managed install summaries, with paging fields and the result list inherited
 * from PaginatedResult.
 */
package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.network.PaginatedResult;

import java.io.Serializable;

/**
 * A paged envelope for ManagedInstallSummary.
 */
public class ManagedInstallSummary_Paged extends PaginatedResult<ManagedInstallSummary> implements Serializable {

	private static final long serialVersionUID = 1L;
}
