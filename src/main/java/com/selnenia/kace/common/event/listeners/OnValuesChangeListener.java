package com.selnenia.kace.common.event.listeners;

/**
 * A handler interface that handles the input object changes coming from another object.
 */
public interface OnValuesChangeListener<T, I> {

    /**
     * Callback for changes in two values.
     */
    public void onValuesChanged(T valueA, I valueB);
}
