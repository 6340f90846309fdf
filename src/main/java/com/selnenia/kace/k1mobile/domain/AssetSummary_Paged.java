package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.network.PaginatedResult;

import java.io.Serializable;

/**
 * Paged result of AssetSummary objects.
 */
public class AssetSummary_Paged extends PaginatedResult<AssetSummary> implements Serializable{

	/**  Serial version UID **/
	private static final long serialVersionUID = 1L;
}
