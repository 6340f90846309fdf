/*
 * Paged envelope of asset types, filled by AssetTypeCollection.toPaginatedResult with start 0.
 */
package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.network.PaginatedResult;

import java.io.Serializable;

/**
 * Paginated result for asset types.
 */
public class AssetType_Paged extends PaginatedResult<AssetType> implements Serializable {
	private static final long serialVersionUID = 1L;
}
