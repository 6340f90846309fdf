/*
 * A concrete, serializable PaginatedResult type for pages of ScriptMachine records.
 */
package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.network.PaginatedResult;

import java.io.Serializable;

public class ScriptMachine_Paged extends PaginatedResult<ScriptMachine> implements Serializable {
    private static final long serialVersionUID = 1L;

}
