package com.selnenia.kace.common.domain;

import com.selnenia.kace.common.network.PaginatedResult;

/**
 * Just a class that combines an arrayList of MatchedEntities with pagination information.
 */
public class MatchedEntity_Paged extends PaginatedResult<MatchedEntity> {
}
