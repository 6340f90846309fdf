package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.network.PaginatedResult;

import java.io.Serializable;

/**
 * TicketQueue_Paged represents a paged
 * list of Ticket queues.
 */
public class TicketQueue_Paged extends PaginatedResult<TicketQueue> implements Serializable
{
    /**
     * Generated Serial Version ID 
     */
    private static final long serialVersionUID = 1L;
}
