package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.NamedEntity;

import java.io.Serializable;

/**
 * TicketQueue represents a ticket queue.
 */
public class TicketQueue extends NamedEntity implements Serializable
{
    /**
     * Generated Serial Version ID 
     */
    private static final long serialVersionUID = 1L;
}
