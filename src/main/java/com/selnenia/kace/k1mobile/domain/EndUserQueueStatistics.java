package com.selnenia.kace.k1mobile.domain;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the number of tickets in a collection of queues
 */
public class EndUserQueueStatistics implements Serializable{

	/**
	 * Fixes the serialized form of this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Maps a queue id to its ticket count, in insertion order.
	 */
	final public Map<Long, Integer> stats =  new LinkedHashMap<Long, Integer>();
	
	/**
	 * Gets the total number of tickets in a queue
	 * @param queueID The id of the queue to check
	 * @return The count of the number of tickets
	 */
	public Integer getCount(Long queueID){
		// Returns null, not zero, for a queue that has no entry.
		return stats.get(queueID);
	}
}
