package com.selnenia.kace.k1mobile.event;

/**
 * Event for refreshing the ticket comment fragment after we have done selecting a kb.
 */
public class RefreshTicketCommentFragment
{
}
