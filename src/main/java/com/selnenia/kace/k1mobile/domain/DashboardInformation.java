package com.selnenia.kace.k1mobile.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Tracks information that is displayed to users on the dashboard */
public class DashboardInformation implements Serializable {
	/**
	 * Fixes the serialized form of this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Returns the META key used for permission checks on the dashboard.
	 */
	public static String permissionId() {
		return META;
	}
	
	/** A list of recent tickets. */
	public final List<TicketSummary> recentTickets = new ArrayList<TicketSummary>();
	
	/** A list of recent machines. */
	public final List<MachineSummary> recentMachines = new ArrayList<MachineSummary>();
	
	/**
	 * The following counts start at zero until they are filled in.
	 */
	public int allTickets;		/** All tickets in helpdesk */
	public int myNewTickets;    /** My new tickets */
	public int openTickets;     /** All open tickets */
	public int myTickets;       /** All tickets assigned to me */
	public int unassignedTickets; /** All unassigned tickets */
	public int closedTickets;     /** All closed tickets */
	public int stalledTickets;  /** All stalled tickets */
	
	/**
	 * These ids are boxed, so they stay null until assigned.
	 */
	public Long myTicketID;
	public Long closedTicketID;
	public Long unassignedTicketID;
	public Long stalledTicketID;
	public Long recentTicketID;
	
	public static final String META = "meta";

}
