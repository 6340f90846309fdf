package com.selnenia.kace.common.event.listeners;

/**
 * A listener interface that handles the value changes from one input object to the caller.
 */
public interface OnValueChangeListener<T> {

    /**
     * Callback for changes in the single value object.
     */
    public void onValueChanged(T newValue);

}
