/*
 * Serializable snapshot of Service Desk ticket counts, optional ticket IDs and recent ticket
 * summaries. The recent list is final and starts empty, so callers fill it in place rather than
 * replacing it.
 */
package com.selnenia.kace.k1mobile.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Contains ticket counts and recent tickets for the Service Desk.
 */
public class TicketStatistics implements Serializable
{
    /**
     * Generated Serial Version ID 
     */
    private static final long serialVersionUID = 1L;
	
	public int	allTickets;
	public int	myTickets;
	public int	myNewTickets;
	public int	unassignedTickets;
	public int	stalledTickets;
	public int	openTickets;
	public int	closedTickets;
	/**
	 * Boxed Long, so each ID stays null unless set, while the int counts default to zero.
	 */
	public Long	recentTicketID;
	public Long	myTicketID;
	public Long	unassignedTicketID;
	public Long	stalledTicketID;
	public Long	closedTicketID;
	
	public final List<TicketSummary> recentTickets = new ArrayList<TicketSummary>();
}
