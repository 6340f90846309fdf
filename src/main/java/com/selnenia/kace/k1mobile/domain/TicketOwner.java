package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.NamedEntity;

import java.io.Serializable;

/**
 * TicketOwner holds the owner info of a ticket, kept apart
 * from the summary bean.
 * 
 */
public class TicketOwner extends NamedEntity implements Serializable
{
    /**
     * Generated Serial Version ID 
     */
    private static final long serialVersionUID = 1L;

	/**
	 * Public and not final, so any holder of this object can change the address.
	 */
	public String email;
}
