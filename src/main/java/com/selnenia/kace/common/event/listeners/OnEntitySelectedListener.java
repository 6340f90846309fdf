package com.selnenia.kace.common.event.listeners;

import android.view.View;

import com.selnenia.kace.common.domain.Entity;

/**
 * An event listener notified when an entity is selected.
 */
public interface OnEntitySelectedListener<T extends Entity> {

    /**
     * When an item is selected.
     *
     * @param entity item that has been selected.
     * @param sender view from which the selection was made.
     */
    public void onEntitySelected(T entity, View sender);
}
