package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.network.PaginatedResult;

import java.io.Serializable;

/**
 * A paginated envelope for a list of associated files.
 */
public class AssociatedFile_Paged extends PaginatedResult<AssociatedFile> implements Serializable {
	/**
	 * Fixes the serialized form of this page type.
	 */
	private static final long serialVersionUID = 1L;
}
