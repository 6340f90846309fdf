package com.selnenia.kace.common.ui;

import android.os.Bundle;
import android.view.View;

import com.selnenia.kace.common.domain.Entity;
import com.selnenia.kace.common.event.listeners.OnEntitySelectedListener;
import com.selnenia.kace.common.event.listeners.OnSelectionChangeListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Fragment which will display a list of {@link Entity}'s as they are fetched
 * from the remote server, allowing multiple selection.
 * 
 * @param <T>
 *            The {@link Entity} subclass hwich will be selected.
 * @see AbstractEntityListFragment
 */
public abstract class AbstractEntityMultiSelectListFragment<T extends Entity> extends AbstractEntityListFragment<T> {
	/** Set of selected IDs. */
	private final Set<Long> mSelectedIDs;

	/** Listener for selection change events. */
	private OnSelectionChangeListener<T> mOnSelectionChangeListener;

	/**
	 * Constructor.
	 */
	public AbstractEntityMultiSelectListFragment() {
		// Selection lives in a set of IDs, so it covers rows not yet fetched and each ID is held
		// once.
		mSelectedIDs = new HashSet<Long>();
	}

	/**
	 * @see Fragment
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Replaces any selection listener set earlier; each tap toggles the entity's ID and
		// reports the matching select or unselect event.
		setOnEntitySelectedListener(new OnEntitySelectedListener<T>() {
			public void onEntitySelected(T entity, View view) {
				// Selection is keyed by entity.id, so two entities with the same id share one
				// selection state.
				if (mSelectedIDs.contains(entity.id)) {
					// Mutate list
					mSelectedIDs.remove(entity.id);

					// Notify
					if (mOnSelectionChangeListener != null) {
						mOnSelectionChangeListener.onItemUnselected(entity);
					}
				} else {
					// Mutate list
					mSelectedIDs.add(entity.id);

					// Notify
					if (mOnSelectionChangeListener != null) {
						mOnSelectionChangeListener.onItemSelected(entity);
					}
				}
			}
		});
	}

	/**
	 * Sets the IDs which will be selected initially. Note: An internal copy is
	 * created when this is called.
	 * 
	 * @param initialIDs
	 *            The IDs which will be selected initially.
	 */
	public void setInitialSelection(Set<Long> initialIDs) {
		// Existing selections are discarded; the incoming set is copied, so later changes to it do
		// not affect this fragment.
		this.mSelectedIDs.clear();
		this.mSelectedIDs.addAll(initialIDs);
	}

	/**
	 * Sets the listener for when a selection change event occurs.
	 * 
	 * @param onSelectionChangeListener
	 *            The listener.
	 */
	public void setOnSelectionChangeListener(OnSelectionChangeListener<T> onSelectionChangeListener) {
		this.mOnSelectionChangeListener = onSelectionChangeListener;
	}

	/**
	 * Retrieves the IDs which are selected.
	 * 
	 * @return The selected IDs.
	 */
	public Set<Long> getSelectedIDs() {
		// The live internal set is returned; changes to it change the selection without firing the
		// change listener.
		return mSelectedIDs;
	}

	/**
	 * Selects a given ID.
	 * 
	 * @param id
	 *            The ID to select.
	 */
	public void selectID(Long id) {
		// selectID and unselectID update the set silently; the selection listener fires only for
		// taps.
		if (!mSelectedIDs.contains(id)) {
			mSelectedIDs.add(id);
		}
	}

	/**
	 * Deselects a given ID.
	 * 
	 * @param id
	 *            The ID to deselect.
	 */
	public void unselectID(Long id) {
		if (mSelectedIDs.contains(id)) {
			mSelectedIDs.remove(id);
		}
	}
}
