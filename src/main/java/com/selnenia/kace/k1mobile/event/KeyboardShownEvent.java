package com.selnenia.kace.k1mobile.event;

/**
 * Event for notifying that a keyboard has shown.
 */
public class KeyboardShownEvent
{
}
