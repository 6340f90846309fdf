package com.selnenia.kace.common.domain;

import com.selnenia.kace.common.network.PaginatedResult;

/**
 * Just a class that combines an arrayList of NamedEntity with pagination information.
 */
public class NamedEntity_Paged extends PaginatedResult<NamedEntity> {
}
