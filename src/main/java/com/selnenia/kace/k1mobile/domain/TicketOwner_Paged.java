package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.network.PaginatedResult;

import java.io.Serializable;

/**
 * TicketOwner_Paged represents a paged
 * list of TicketOwners.
 */
public class TicketOwner_Paged extends PaginatedResult<TicketOwner> implements Serializable
{
    /**
     * Generated Serial Version ID 
     */
    private static final long serialVersionUID = 1L;
}
