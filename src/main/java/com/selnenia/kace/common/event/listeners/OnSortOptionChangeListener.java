package com.selnenia.kace.common.event.listeners;

/**
 * An event listener notified when the sort option changes.
 */

public interface OnSortOptionChangeListener {
    /**
     * The meaning of option and order is defined by the component that sends them.
     */
    public void onSortOptionChanged(int option, int order);
}
