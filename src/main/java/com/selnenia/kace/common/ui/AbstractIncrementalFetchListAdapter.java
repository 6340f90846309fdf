package com.selnenia.kace.common.ui;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnenia.kace.common.domain.Entity;

import java.util.List;

/**
 * An {@link BaseAdapter} subclass which asynchronously fetches data. It has the
 * capability to load data in intervals. It is the responsibility of the
 * developer to save the current state of the sparse array and boolean array
 * (store in variables when calling {@link #getEntities()} and
 * {@link #getLoading()}), and hook them to something that can be retrieved
 * when the state is restored.
 * 
 * 
 * @param <E>
 *            A class which implements {@link Entity}.
 * @see BaseAdapter
 */
public abstract class AbstractIncrementalFetchListAdapter<E extends Entity> extends BaseAdapter implements BaseListAdapter {
	/** {@link SparseArray} to hold entities. */
	private SparseArray<E> mEntities = new SparseArray<E>();

	/** Total list count. */
	private int mTotalCount = 0;

	/** Flag whether or not to automatically load a fetch interval. */
	private boolean mAutoLoad = true;

	/** Fetch interval size. */
	private int mFetchSize = 30;

	/** A boolean array to determine if a given portion is loading. */
	private SparseBooleanArray mLoading = new SparseBooleanArray();

	/** Factory to generate list item view holders. */
	private final ListAdapterHolderFactory<E> mHolderFactory;

	/**
	 * Constructor.
	 * 
	 * @param holderFactory
	 *            The factory to build the holders for this list adapter.
	 */
	public AbstractIncrementalFetchListAdapter(ListAdapterHolderFactory<E> holderFactory) {
		this.mHolderFactory = holderFactory;
	}

	/**
	 * Constructor to use if a object needs to pass in a sparse array and a
	 * boolean array.
	 * 
	 * @param holderFactory
	 *            The factory to use to generate the view holders.
	 * @param sparseArray
	 *            The {@link SparseArray} object that will hold data to display.
	 * @param loading
	 *            boolean array marking the positions that are being loaded
	 * @param totalCount
	 *            total list size
	 */
	public AbstractIncrementalFetchListAdapter(ListAdapterHolderFactory<E> holderFactory, SparseArray<E> sparseArray,
			SparseBooleanArray loading, int totalCount) {

		this.mHolderFactory = holderFactory;
		// A null array keeps the empty default, so restored state is optional.
		if (sparseArray != null) {
			mEntities = sparseArray;
		}
		if (loading != null) {
			mLoading = loading;
		}
		mTotalCount = totalCount;
	}

	/**
	 * Will set the auto load flag. When auto load is off, fetch intervals will
	 * not be loaded.
	 * 
	 * @param onOff
	 *            setting to turn auto load on (true) or off (false)
	 */
	public void setAutoLoad(boolean onOff) {
		mAutoLoad = onOff;
	}

	/**
	 * Returns the flag indicating whether auto load is on or off.
	 * 
	 * @return Returns the flag indicating whether auto load is on (true) or off
	 *         (false).
	 */
	public boolean getAutoLoad() {
		return mAutoLoad;
	}

	/**
	 * A public getter to get the entities sparse array.
	 * 
	 * @return The entities sparse array.
	 */
	public SparseArray<E> getEntities() {
		return mEntities;
	}

	/**
	 * Returns the loading array of this list adapter.
	 * 
	 * @return The loading array.
	 */
	public SparseBooleanArray getLoading() {
		return mLoading;
	}

	/**
	 * Retrieves the item count in the adapter. Note that this number is the
	 * total list count, not the number of entries fetched so far.
	 * 
	 * @see BaseAdapter
	 */
	@Override
	public int getCount() {
		// The count is the server's total, so the list shows placeholder rows for items not yet
		// fetched.
		return mTotalCount;
	}

	/**
	 * Removes an item from the sparse array.
	 * 
	 * @param position
	 *            The position of the item to remove.
	 */
	@Override
	public void removeItem(int position) {
		// remove() takes the list position as key, so it works even when earlier positions are
		// not fetched yet.
		mEntities.remove(position);
	}

	@Override
	public void refreshItem(int position) {
		notifyDataSetChanged();
	}

	/**
	 * Returns an item, or null if it has not been fetched.
	 * 
	 * @see BaseAdapter
	 */
	@Override
	public Object getItem(int position) {
		return mEntities.get(position);
	}

	/**
	 * Determines whether an item is enabled. Note that this only checks if an
	 * item exists, not if the fetched data is complete.
	 * 
	 * @see BaseAdapter
	 */
	@Override
	public boolean isEnabled(int position) {
		return getEntity(position) != null;
	}

	/**
	 * Determines an item's id. Note that if the fetched data is complete, the
	 * ID will be valid. If the data is still fetching, -1 will be returned.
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
	 * Generates a new view for the list.
	 * 
	 * @param position
	 *            The position this view will be at inside of the ListView.
	 * @param parent
	 *            The parent of this view.
	 * @return The generated view for the list.
	 */
	public View generateView(int position, ViewGroup parent) {
		View view = getNewItemView(parent);
		view.setTag(mHolderFactory.getNewHolder(view));
		return view;
	}

	/**
	 * Fills the values for a specific view in the list.
	 * 
	 * @param position
	 *            The position for the view.
	 * @param view
	 *            The view to fill out with values.
	 */
	public void fillValues(int position, View view) {
		ListAdapterHolderFactory.Holder holder = (ListAdapterHolderFactory.Holder) view.getTag();

		E entity = mEntities.get(position);
		// SparseBooleanArray.get returns false for positions never marked, so unboxing here cannot
		// hit null.
		Boolean loading = mLoading.get(position);

		// If entity exists, fill it. Otherwise show the loading view, and start
		// a fetch when auto load is on and no fetch is in progress.
		if (entity != null) {
			holder.fill(entity);
		} else if (mAutoLoad) {
			if (loading) {
				holder.setLoading();
			} else {
				holder.setLoading();
				startFetch(position);
			}
		} else {
			holder.setLoading();
		}
	}

	public abstract View getNewItemView(ViewGroup parent);

	/**
	 * Sets the max number of items to fetch in one interval.
	 * 
	 * @param fetchsize
	 *            The max number of items to fetch in one interval.
	 * @see BaseAdapter
	 */
	@Override
	public void setFetchSize(int fetchsize) {
		this.mFetchSize = fetchsize;
	}

	/**
	 * Returns the fetch size.
	 * 
	 * @return The fetch size.
	 */
	public int getFetchSize() {
		return this.mFetchSize;
	}

	/**
	 * Abstract method which will be implemented by an subclass. It will perform
	 * a fetch.
	 * 
	 * @see BaseAdapter
	 */
	@Override
	public abstract void startFetch(int index);

	/**
	 * Clears all entities and loading markers and re-enables auto load.
	 */
	@Override
	public void clear() {
		// Auto load is turned back on and the count reset to 0, so the list shows no rows until a
		// fetch reports a new total.
		mAutoLoad = true;
		mEntities.clear();
		mLoading.clear();
		mTotalCount = 0;
		notifyDataSetChanged();
	}

	/**
	 * Marks the given fetch interval as loading.
	 * 
	 * @param start
	 *            The beginning of the fetch interval.
	 * @param fetchCount
	 *            Length of the loaded interval.
	 */
	public void setLoading(int start, int fetchCount) {
		// Marks start through start+fetchCount-1; a count of 0 or less marks nothing.
		for (int i = 0; i < fetchCount; i++) {
			mLoading.put(i + start, true);
		}
	}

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
	 * @param start
	 *            Start index of the fetch
	 * @param count
	 *            Number of items requested
	 * @param totalCount
	 *            Total items in list
	 * @param entities
	 *            The list of fetched items.
	 */
	public void onFetched(int start, int count, int totalCount, List<E> entities) {
		// The count must not exceed the list size; extra entities beyond the count are ignored.
		if (count > entities.size()) {
			throw new IllegalArgumentException("Fetched entity list must be larger or equal than count");
		}
		for (int i = 0; i < count; i++) {
			// Stores each row and clears its loading marker, so a later empty row there can start
			// a fresh fetch.
			mEntities.put(start + i, entities.get(i));
			mLoading.delete(start + i);
		}
		// The total count is replaced with every result, so the list length follows the latest
		// server value.
		mTotalCount = totalCount;
		notifyDataSetChanged();
	}
}
