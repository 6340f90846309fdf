package com.selnenia.kace.common.ui;

import android.os.Bundle;
import android.view.View;

import com.selnenia.kace.common.domain.Entity;
import com.selnenia.kace.common.event.listeners.OnEntitySelectedListener;

/**
 * A {@link AbstractEntityListFragment} subclass which contains a list of
 * {@link Entity} which are fetched from a remote server and remembers the
 * selected one.
 * 
 * @param <T>
 *            The {@link Entity} implementation that will be displayed.
 */
public abstract class AbstractEntitySingleSelectListFragment<T extends Entity> extends
        AbstractEntityListFragment<T> {
	/** ID for the currently selected entity. */
	private long mSelectedId;

	/** Listener for on entity selected events. */
	private OnEntitySelectedListener<T> mOnEntitySelectedListener;

	/**
	 * @see Fragment
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The tap handler is installed through super because this class overrides
		// setOnEntitySelectedListener to store the caller's listener instead.
		super.setOnEntitySelectedListener(new OnEntitySelectedListener<T>() {
			public void onEntitySelected(T entity, View view) {
				// The ID is recorded before the caller's listener runs, so getSelectedID already
				// returns the new value inside it.
				mSelectedId = entity.id;
				if (mOnEntitySelectedListener != null) {
					mOnEntitySelectedListener.onEntitySelected(entity, view);
				}
			}
		});
	}

	/**
	 * Sets the listener for on entity selected events.
	 * 
	 * @param onEntitySelectedListener
	 *            The listener.
	 */
	@Override
	public void setOnEntitySelectedListener(OnEntitySelectedListener<T> onEntitySelectedListener) {
		// The caller's listener is wrapped by the handler set in onViewCreated, so selection is
		// recorded before it is notified.
		this.mOnEntitySelectedListener = onEntitySelectedListener;
	}

	/**
	 * Returns the ID of the currently selected entity.
	 * 
	 * @return The ID.
	 */
	public long getSelectedID() {
		// Returns 0 until a row is tapped or setSelectedID is called.
		return mSelectedId;
	}

	/**
	 * Sets the ID of the selected item.
	 * 
	 * @param selectedId
	 *            The ID to be selected.
	 */
	public void setSelectedID(long selectedId) {
		this.mSelectedId = selectedId;

	}
}
