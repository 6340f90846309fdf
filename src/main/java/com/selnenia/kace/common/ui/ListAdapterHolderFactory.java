package com.selnenia.kace.common.ui;

import android.view.View;
import android.view.ViewGroup;

import com.selnenia.kace.common.domain.Entity;

/**
 * Provides the pattern for returning and creating a ViewHolder and corresponding layout
 * for an EntityListAdapter.
 *
 * @param <E> The type of entity for the adapter
 */
public interface ListAdapterHolderFactory<E extends Entity> {

    /**
     * Provides the pattern for filling in the information stored in a ViewHolder saved via
     * setTag and getTag.
     */
    interface Holder<E> {
        /**
         * Called when the list is waiting on entities to be loaded.
         */
        void setLoading();

        /**
         * Called when the entity is ready to be displayed in a ViewHolder
         * @param item The entity to display in the ViewHolder
         */
        void fill(final E item);
    }

    /**
     * Returns a ViewHolder for an Entity.
     * @param view The view that contains the widgets used by the holder
     * @return Fully initialized ViewHolder object
     */
    ListAdapterHolderFactory.Holder<E> getNewHolder(final View view);

    /**
     * Returns a new view for an Entity -- this view will be inflated and managed by
     * EntityListAdapter.
     * @param parent The parent ViewGroup passed to newView, needed for the ViewHolder to properly
     * create/inflate its views
     */
    View getNewItemView(final ViewGroup parent);
}
