package com.selnenia.kace.k1mobile.event;

/**
 * Event for resetting the alert markers count.
 */
public class AlertCountResetEvent
{
}
