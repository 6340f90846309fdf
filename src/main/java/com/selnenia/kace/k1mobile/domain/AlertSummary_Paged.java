package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.network.PaginatedResult;

import java.io.Serializable;

/**
 * Paged result of Alert Summary objects.
 */
public class AlertSummary_Paged extends PaginatedResult<AlertSummary> implements Serializable{
	
	/**  Serial version UID **/
	private static final long serialVersionUID = 1L;
}
