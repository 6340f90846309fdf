package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.MatchedEntity;

import java.io.Serializable;
import java.util.List;

/** Tracks information that is displayed to users from a global search */
public class GlobalSearchInformation implements Serializable{

	/**
	 * Fixes the serialized form of this class.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Each count is held apart from its list, so it need not equal the list size.
	 */
	public List<MatchedEntity> matchedMachines;
	public Long matchedMachineCount;
	public List<MatchedEntity> matchedTickets;
	public Long matchedTicketCount;
}
