package com.selnenia.kace.common.ui;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnenia.kace.common.domain.Entity;

import java.util.List;

/**
 * An {@link BaseAdapter} subclass which asynchronously fetches it's data. It
 * expects that all of it's data can be fetched at once, and only fetches data
 * once.
 * 
 */
public abstract class AbstractFetchListAdapter<E extends Entity> extends BaseAdapter implements BaseListAdapter {
	/** {@link SparseArray} to hold entities. */
	private final SparseArray<E> mEntities;

	/** Flag to check if this is loading. */
	private Boolean mLoading;

	/** The parent activity. */
	private final Activity mParent;

	/** The holder factory to use to generate holders. */
	private final ListAdapterHolderFactory<E> mHolderFactory;

	/**
	 * Constructor for the AbstractFetchListAdapter.
	 * 
	 * @param parent
	 *            An Activity of the calling class.
	 * @param holderFactory
	 *            The factory to use to generate the view holders.
	 */
	public AbstractFetchListAdapter(Activity parent, ListAdapterHolderFactory<E> holderFactory) {
		// Adapter loaded by one fetch; mLoading is a single flag for the whole list rather than
		// per row.
		this.mEntities = new SparseArray<E>();
		this.mLoading = false;
		this.mHolderFactory = holderFactory;
		this.mParent = parent;
	}

	/**
	 * Returns the number of items in the adapter. Note that this number is the
	 * number of non-null entities in the sparse array.
	 * 
	 * @see BaseAdapter
	 */
	@Override
	public int getCount() {
		// The count is only the rows fetched so far, so before the first fetch it is 0.
		return mEntities.size();
	}

	/**
	 * Removes an item from the sparse array.
	 * 
	 * @param position
	 *            The position of the item to remove.
	 */
	@Override
	public void removeItem(int position) {
		// remove() takes a key here, so positions after it are shifted down by hand.
		if (mEntities.indexOfKey(position) < 0) {
			return;
		}
		int last = mEntities.size() - 1;
		for (int i = position; i < last; i++) {
			mEntities.put(i, mEntities.get(i + 1));
		}
		mEntities.remove(last);
	}

	@Override
	public void refreshItem(int position) {
		notifyDataSetChanged();
	}

	/**
	 * Returns an item, or null if the index is not valid.
	 * 
	 * @see BaseAdapter
	 */
	@Override
	public Object getItem(int position) {
		return mEntities.get(position);
	}

	/**
	 * Item is enabled if the data is valid. Note that this only checks if the
	 * item exists, and not whether or not the data within it is valid.
	 * 
	 * @see BaseAdapter
	 */
	@Override
	public boolean isEnabled(int position) {
		return getEntity(position) != null;
	}

	/**
	 * Gets an items id, or -1 if the data is invalid. Note that this only
	 * checks if the item exists, and not whether or not the data within it is
	 * valid.
	 * 
	 * @see BaseAdapter
	 */
	@Override
	public long getItemId(int position) {
		E entity = mEntities.get(position);
		if (entity == null || entity.id == null) {
			return -1;
		} else {
			return entity.id;
		}
	}

	/**
	 * Will return a fully loaded view.
	 * 
	 * @see BaseAdapter
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = convertView;

		// Create a new view
		if (result == null) {
			result = generateView(position, parent);
		}

		fillValues(position, result);
		return result;
	}

	/**
	 * Generates the view for the current position.
	 * 
	 * @param position
	 *            Current list position.
	 * @param parent
	 *            Parent view.
	 * @return The generated view.
	 */
	public View generateView(int position, ViewGroup parent) {
		View result = getNewItemView(parent);
		result.setTag(mHolderFactory.getNewHolder(result));
		return result;
	}

	/**
	 * Will fill the values of the input view.
	 * 
	 * @param position
	 *            Current position in the list.
	 * @param view
	 *            Input view.
	 */
	public void fillValues(int position, View view) {
		ListAdapterHolderFactory.Holder holder = (ListAdapterHolderFactory.Holder) view.getTag();

		// If the data is invalid, display loading view
		Entity entity = mEntities.get(position);
		// While a fetch is running every row shows as loading, even if its data is present.
		if (mLoading) {
			holder.setLoading();
		} else if (entity == null) {
			holder.setLoading();
			startFetch();
		} else {
			holder.fill(entity);
		}

	}

	/**
	 * Tells the adapter to generate a new View.
	 * 
	 * @return The new view.
	 */
	public abstract View getNewItemView(ViewGroup parent);

	/**
	 * Clears all entities and resets the loading flag.
	 */
	@Override
	public void clear() {
		mEntities.clear();
		mLoading = false;
	}

	/**
	 * Sets the loading flag to true.
	 */
	public void setLoading() {
		mLoading = true;
	}

	/**
	 * Will set start fetch size. Does nothing in this adapter.
	 * 
	 * @param fetchSize
	 *            How many entries to fetch at a time
	 */
	@Override
	public void setFetchSize(int fetchSize) {
		// no-op
	}

	/**
	 * Will start a fetch. Does nothing in this adapter.
	 * 
	 * @param start
	 *            The starting index to fetch
	 */
	@Override
	public void startFetch(int start) {
		// no-op
	}

	public abstract void startFetch();

	/**
	 * Retrieves an entity as identified by the position.
	 * 
	 * @param position
	 *            The position to get entity from.
	 * @return The entity.
	 */
	public E getEntity(int position) {
		return mEntities.get(position);
	}

	/**
	 * Called when objects have been fetched.
	 * 
	 * @param entities
	 *            The list of fetched items.
	 */
	public void onFetched(final List<E> entities) {
		// Results replace all earlier ones, filling positions 0 onward.
		// The results are applied on the UI thread so they can be delivered from a background
		// thread.
		mParent.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mEntities.clear();
				for (int i = 0; i < entities.size(); i++) {
					mEntities.put(i, entities.get(i));
				}

				mLoading = false;
				notifyDataSetChanged();
			}
		});
	}

}
