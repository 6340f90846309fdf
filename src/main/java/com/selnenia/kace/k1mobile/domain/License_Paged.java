package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.network.PaginatedResult;

import java.io.Serializable;

/**
 * A paginated results wrapper for a collection of license entities.
 */
public class License_Paged extends PaginatedResult<License> implements Serializable {
    /**
     * Fixes the serialized form of this page type.
     */
    private static final long serialVersionUID = 1L;
}
