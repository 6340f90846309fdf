package com.selnenia.kace.common.ui;

import android.widget.ListAdapter;

/**
 * Interface providing a basic set of ListView Adapter properties and methods.
 */
public interface BaseListAdapter extends ListAdapter
{
   /**
    * This is the default N per request when setFetchSize() is never called.
    */
   public static final int INCREMENTAL_FETCH_SIZE = 30;

   /**
    * Fetches more items from the datastore and appends them to the adapter: {MxN}M = present offset, N = fetch size.
    * Use the N specified by the adapter if the {@link #setFetchSize(int)} is not called.
    */
   public void startFetch(int offset);

   /** Clears out the underlying collection of the adapter. */
   public void clear();

   /** Removes item at position from the adapter. */
   public void removeItem(int position);

   /** Notifies the adapter to refresh the item at position. */
   public void refreshItem(int position);

   /**
    * Sets the number of items to fetch with each request. This parameter is expected to change the N value in the
    * M/N fetch equation.
    */
   public void setFetchSize(int fetchSize);
}
