package com.selnenia.kace.common.event.listeners;

import com.selnenia.kace.common.domain.Entity;

/**
 * An event listener notified when items are selected or unselected.
 */
public interface OnSelectionChangeListener<T extends Entity> {

    /**
     * When an item is selected.
     *
     * @param entity item that has been selected.
     */
    public void onItemSelected(T entity);

    /**
     * When an item is unselected.
     *
     * @param item item that has been unselected.
     */
    public void onItemUnselected(T item);
}
