package com.selnenia.kace.common.domain;

import com.selnenia.kace.common.network.PaginatedResult;

/**
 * Just a class that combines an arrayList of entities with pagination information.
 */
public class Entity_Paged extends PaginatedResult<Entity> {
}
