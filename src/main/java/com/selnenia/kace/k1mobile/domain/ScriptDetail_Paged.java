/*
 * A concrete, serializable PaginatedResult type for pages of ScriptDetail records.
 */
package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.network.PaginatedResult;

import java.io.Serializable;

public class ScriptDetail_Paged extends PaginatedResult<ScriptDetail> implements Serializable {
    private static final long serialVersionUID = 1L;

}
