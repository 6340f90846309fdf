package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.network.PaginatedResult;

import java.io.Serializable;

/**
 * Paginated result implementation for the ScriptSummary class.
 */
public class ScriptSummary_Paged extends PaginatedResult<ScriptSummary> implements Serializable {
    /**
     * Generated serial version UID.
     */
    private static final long serialVersionUID = 1L;

}
