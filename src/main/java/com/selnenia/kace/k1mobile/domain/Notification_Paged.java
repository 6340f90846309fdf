package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.network.PaginatedResult;

import java.io.Serializable;

/**
 * A paginated result wrapper for a collection of alert notification entities.
 */
public class Notification_Paged extends PaginatedResult<Notification> implements Serializable {
	/**
	 * Fixes the serialized form of this page type.
	 */
	private static final long serialVersionUID = 1L;
}
