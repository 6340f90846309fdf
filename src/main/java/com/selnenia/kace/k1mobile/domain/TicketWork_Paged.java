package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.network.PaginatedResult;

import java.io.Serializable;

/**
 * TicketWork_Paged represents a paged
 * list of Ticket work.
 */
public class TicketWork_Paged extends PaginatedResult<TicketWork> implements Serializable
{
    /**
     * Generated Serial Version ID 
     */
    private static final long serialVersionUID = 1L;
}
