package com.selnenia.kace.common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.selnenia.kace.common.domain.Entity;
import com.selnenia.kace.common.event.listeners.OnEntitySelectedListener;
import com.selnenia.kace.common.event.listeners.OnItemFetchRequestListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.network.PaginatedResult;
import com.selnenia.kace.common.ui.AdvancedListOnScrollListener.ScrollDirection;
import com.selnenia.kace.common.ui.AdvancedListOnScrollListener.ScrollPositionData;
import com.selnenia.kace.common.ui.AdvancedListOnScrollListener.ScrollSpeed;
import com.selnenia.kace.common.ui.AdvancedListOnScrollListener.ScrollState;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.fragments.common.BaseListFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Fragment which will display a list of {@link Entity}'s as they are fetched
 * from the remote server.
 * 
 * @param <T>
 *            The {@link Entity} subclass which will be displayed as a list.
 */
public abstract class AbstractEntityListFragment<T extends Entity> extends BaseListFragment implements Observer {
	/** Base string for bundle keys. */
	private static final String BASE = "com.selnenia.kace.common.ui.AbstractEntityListFragment.";

	/** App state key for bundles. */
	private static final String APP_STATE = BASE + "AppState";

	/** Threshold for enabling idle fetching. */
	static final double SPEED_THRESHOLD = 15;

	/** Scroll overlap delta. */
	static final int SCROLLUP_OVERLAP_DELTA = 5;

	/** Listener for on item selected events. */
	private OnEntitySelectedListener<T> mOnEntitySelectedListener;

	/** Listener for fetch requests. */
	private OnItemFetchRequestListener<T> mOnItemFetchRequestListener;

	/** Intial fetch size. */
	private int mInitialFetchSize = 0;

	/** Initial start. */
	private int mInitialStart = 0;

	/** List item view factory. */
	private ListAdapterHolderFactory<T> mListItemFactory;

	/** List adapter to use. */
	private EntityListAdapter mListAdapter;

	/** Flag on enabling smooth scrolling. */
	private boolean mSmoothScrollToTopEnabled = false;

	/** Flag on enabling idle fetching. */
	private boolean mEnableIdleFetch = false;

	/** Flag on fetching after colleciting scrolled to the top. */
	private boolean mFetchWhenAtTop = false;

	/** Flag on fetching after collecting has scrolled to the end. */
	private boolean mFetchWhenAtEnd = false;

	/** Flag on whether the user is scrolling up. */
	private boolean mIsScrollingUp = false;

	private AppState<T> mAppState;

	/**
	 * @see Observer
	 */
	@Override
	public void update(Observable observable, Object data) {
		// Scroll direction is forced to false while a smooth scroll to top runs, so the overlap
		// shift in EntityListAdapter.startFetch is not applied mid-animation.
		if (observable instanceof ScrollDirection) {
			if (mSmoothScrollToTopEnabled) {
				mIsScrollingUp = false;
			} else {
				mIsScrollingUp = (Boolean) data;
			}
		} else if (observable instanceof ScrollPositionData) {
			final ScrollPositionData.Data scrollData = (ScrollPositionData.Data) data;
			// Reaching index 0 ends the smooth scroll: fetch from the top, re-enable auto load,
			// and mark the list as scrolling up.
			if (mSmoothScrollToTopEnabled && scrollData.lastFirstVisibleItem == 0) {
				startFetch(0);
				mSmoothScrollToTopEnabled = false;
				mListAdapter.setAutoLoad(true);
				mIsScrollingUp = true;
			} else {
				// Idle fetching is only armed after a fast scroll disabled auto load; this flags
				// that the visible window reaches the reported total count.
				mFetchWhenAtEnd = mEnableIdleFetch && !mListAdapter.getAutoLoad()
						&& scrollData.lastFirstVisibleItem + scrollData.visibleItemCount >= mAppState.mTotalCount;
				// Because && binds tighter than ?:, this is the same conjunction; it arms a fetch
				// from index 0 once the list settles at the top.
				mFetchWhenAtTop = mEnableIdleFetch && !mListAdapter.getAutoLoad()
						&& scrollData.lastFirstVisibleItem == 0 ? true : false;
			}
		} else if (observable instanceof ScrollSpeed) {
			final double speed = (Double) data;
			if (!mSmoothScrollToTopEnabled) {
				// A scroll at or above SPEED_THRESHOLD turns auto load off so rows flying past do
				// not each trigger a fetch; the fetch is deferred until the list goes idle.
				if (speed >= SPEED_THRESHOLD) {
					mListAdapter.setAutoLoad(false);
					mEnableIdleFetch = true;
				} else {
					mListAdapter.setAutoLoad(true);
				}
			}
		} else if (observable instanceof ScrollState) {
			final ScrollState.Data scrollData = (ScrollState.Data) data;
			// State 0 is the idle scroll state; deferred fetches fire only once scrolling stops,
			// and each branch re-enables auto load.
			if (scrollData.state == 0) {
				if (!mListAdapter.getAutoLoad()) {
					if (mFetchWhenAtEnd) {
						mListAdapter.startFetch(scrollData.lastFirstVisibleItem);
						mEnableIdleFetch = false;
						mFetchWhenAtEnd = false;
						mListAdapter.setAutoLoad(true);
					} else if (mFetchWhenAtTop) {
						mIsScrollingUp = false;
						mListAdapter.startFetch(0);
						mEnableIdleFetch = false;
						mFetchWhenAtTop = false;
						mListAdapter.setAutoLoad(true);
					} else if (scrollData.lastFirstVisibleItem != 0 && !mSmoothScrollToTopEnabled) {
						mListAdapter.startFetch(scrollData.lastFirstVisibleItem);
						mEnableIdleFetch = false;
						mListAdapter.setAutoLoad(true);
					}
				}
			}
		}
	}

	/**
	 * Turns on scolling to top on the next list adapter. This prevents auto
	 * loading the records mid scroll.
	 */
	public void smoothScrollingToTopEnabled() {
		// Clears every pending idle-fetch flag and turns auto load off, so rows passed during the
		// animation are not fetched; update() turns it back on at index 0.
		mSmoothScrollToTopEnabled = true;
		mEnableIdleFetch = false;
		mFetchWhenAtEnd = false;
		mFetchWhenAtTop = false;
		mIsScrollingUp = false;
		mListAdapter.setAutoLoad(false);
	}

	/**
	 * @see Fragment
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh state has no saved entries, so the adapter starts empty with a count of 0.
		if (savedInstanceState == null) {
			mAppState = new AppState<T>();
		} else {
			mAppState = (AppState<T>) savedInstanceState.getSerializable(APP_STATE);
		}

		// Must make the adapter in onCreate so that the out saved state will
		// persist
		mListItemFactory = onCreateListItemFactory();
		// The adapter is rebuilt from the saved keys and values so fetched rows and loading
		// markers survive recreation without refetching.
		mListAdapter = new EntityListAdapter(mListItemFactory, createSparseArray(mAppState.mEntriesKeys,
				mAppState.mEntriesValues, mAppState.mEntriesSize), Utilities.createSparseBooleanArray(
				mAppState.mLoadingKeys, mAppState.mLoadingValues, mAppState.mLoadingSize), mAppState.mCount);
		setListAdapter(mListAdapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mListAdapter != null) {
			setListAdapter(mListAdapter);
		}
	}

	/**
	 * @see Fragment
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Reattaches the same adapter instance to the new list view, keeping the data created in
		// onCreate.
		setListAdapter(mListAdapter);
		super.onViewCreated(view, savedInstanceState);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				T selected = (T) getListView().getItemAtPosition(position);
				if (mOnEntitySelectedListener != null) {
					mOnEntitySelectedListener.onEntitySelected(selected, view);
				}
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Starts the initial fetch if one was requested before the adapter existed.
	 * Must use {@link #startFetch(int)} and {@link #setFetchSize(int)} in order
	 * for the initial load to occur
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Replays a fetch requested through setFetchSize/startFetch before the adapter existed;
		// fetch size must be set first because startFetch reads it.
		if (mInitialFetchSize > 0 && mInitialStart >= 0) {
			// set the fetch size first then the start
			mListAdapter.setFetchSize(mInitialFetchSize);
			mListAdapter.startFetch(mInitialStart);
		}

    // no entries yet but loading is in progress: hide the list
    if (mAppState.mEntriesSize == 0 && mAppState.mLoadingSize > 1) {
      // More than one pending loading marker with no entries means a fetch is in flight, so the
      // progress view is shown instead of the empty list.
      setListShown(false);
    }
	}

	/**
	 * Sets the listener for an entity being selected.
	 * 
	 * @param onEntitySelectedListener
	 *            The listener.
	 */
	public void setOnEntitySelectedListener(OnEntitySelectedListener<T> onEntitySelectedListener) {
		this.mOnEntitySelectedListener = onEntitySelectedListener;
	}

	/**
	 * Sets the listener for when an item needs to be fetched.
	 * 
	 * @param onItemFetchRequestListener
	 *            The listener.
	 */
	public void setOnItemFetchRequestListener(OnItemFetchRequestListener<T> onItemFetchRequestListener) {
		this.mOnItemFetchRequestListener = onItemFetchRequestListener;
		// Each time a listener is set a new result callback is installed on it; getActivity() is
		// read now, so this should be called once the fragment is attached.
		this.mOnItemFetchRequestListener.setOnResultListener(new OnNetListener<PaginatedResult<T>>(getActivity(),
				OnNetListener.Timeout.DETECT, null) {

			/**
			 * @see OnNetListener
			 */
			@Override
			public void onNetSuccess(PaginatedResult<T> result) {
				// The total is stored before onFetched so a later startFetch served from cache
				// reports the same count.
				mAppState.mTotalCount = result.totalCount;
				// The result may arrive after the view is destroyed; setListShown needs a view.
				if (AbstractEntityListFragment.this.getView() != null) {
					AbstractEntityListFragment.this.setListShown(true);
				}

				AbstractEntityListFragment.this.getListAdapter().onFetched(result.start, result.result.size(),
						result.totalCount, result.result);
				super.onNetSuccess(result);
			}
		});
	}

	/**
	 * Returns the list adapter. WARNING! Note: This will be NULL before
	 * onCreate() has created it.
	 */
	@Override
	public EntityListAdapter getListAdapter() {
		return mListAdapter;
	}

	/**
	 * Sets the maximum number of items to fetch in one interval.
	 * 
	 * @param fetchsize
	 *            The maximum number of items to fetch.
	 */
	public void setFetchSize(int fetchsize) {
		if (mListAdapter != null) {
			mListAdapter.setFetchSize(fetchsize);
		} else {
			// Without an adapter the value is kept and applied in onStart.
			mInitialFetchSize = fetchsize;
		}
	}

	/**
	 * Sets the starting offset of the current fetch interval. WARNING: This
	 * method must be called after {@link #setFetchSize(int)}.
	 * 
	 * @param start
	 *            The starting offset.
	 */
	public void startFetch(int start) {
		DebugLog.v("startFetch called = " + start);
		if (mListAdapter != null) {
			setListShown(false);
			mListAdapter.startFetch(start);
		} else {
			mInitialStart = start;
		}
	}

	/**
	 * Clear and remove all items fetched so far.
	 */
	public void clear() {
		// Integer.MIN_VALUE marks the total as unknown until the next successful fetch.
		mAppState.mTotalCount = Integer.MIN_VALUE;
		mIsScrollingUp = false;
		if (mListAdapter != null) {
			mListAdapter.clear();
		}
	}

	/**
	 * @see FragmentActivity
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// If using incremental list view save the loading boolean array
		SparseBooleanArray loading = mListAdapter.getLoading();
		int length = loading.size();
		mAppState.mLoadingSize = length;
		mAppState.mLoadingKeys = new ArrayList<Integer>(length);
		mAppState.mLoadingValues = new ArrayList<Boolean>(length);
		for (int i = 0; i < length; i++) {
			mAppState.mLoadingKeys.add(loading.keyAt(i));
			mAppState.mLoadingValues.add(loading.valueAt(i));
		}

		SparseArray<T> entities = mListAdapter.getEntities();
		length = entities.size();
		mAppState.mEntriesSize = length;
		mAppState.mEntriesKeys = new ArrayList<Integer>(length);
		mAppState.mEntriesValues = new ArrayList<T>(length);
		for (int i = 0; i < length; i++) {
			mAppState.mEntriesKeys.add(entities.keyAt(i));
			mAppState.mEntriesValues.add(entities.valueAt(i));
		}

		// The saved count is the adapter's total count, not the number of fetched rows.
		mAppState.mCount = mListAdapter.getCount();
		outState.putSerializable(APP_STATE, mAppState);
	}

	/**
	 * Helper method to create a sparse array based on input data.
	 * 
	 * @param keys
	 *            Source array's keys.
	 * @param values
	 *            Source array's values.
	 * @param length
	 *            Length of keys and values.
	 * @return Created sparse array which has the same keys and values.
	 */
	private SparseArray<T> createSparseArray(List<Integer> keys, List<T> values, int length) {
		// A length of 0 still allocates 30 slots, matching the adapter's default fetch size.
		int capacity = length > 0 ? length : 30;
		SparseArray<T> myarray = new SparseArray<T>(capacity);
		// Null lists, as in a fresh AppState, give an empty array; otherwise both lists must hold
		// at least length elements.
		if (keys != null && values != null) {
			for (int i = 0; i < length; i++) {
				myarray.put(keys.get(i), values.get(i));
			}
		}

		return myarray;
	}

	/**
	 * Called when the list adapter needs to be created.
	 * 
	 * @return The list item factory created.
	 */
	public abstract ListAdapterHolderFactory<T> onCreateListItemFactory();

	/**
	 * List adapter for entities being displayed in the list.
	 */
	public class EntityListAdapter extends AbstractIncrementalFetchListAdapter<T> {

		/**
		 * Constructor.
		 * 
		 * @param holderFactory
		 *            The factory to use to create this list adapter's holders.
		 * @param entities
		 *            The sparse array which contains entities in proper index.
		 * @param loadArray
		 *            The boolean array which contains if an entry is being
		 *            loaded.
		 * @param count
		 *            total collection count
		 * 
		 */
		public EntityListAdapter(ListAdapterHolderFactory<T> holderFactory, SparseArray<T> entities,
				SparseBooleanArray loadArray, int count) {
			super(holderFactory, entities, loadArray, count);
		}

		/**
		 * @see AbstractIncrementalFetchListAdapter
		 */
		@Override
		public void startFetch(int start) {
			// Scrolling up fetches the block that ends just past the requested row. Example: start
			// 100, fetch size 30, delta 5 gives start 76, covering 76 to 105.
			int fetchSize = getFetchSize();
			if (mIsScrollingUp) {
				start = start - fetchSize + SCROLLUP_OVERLAP_DELTA + 1;
				// Near the top the window is clipped at 0 and shortened by the same amount.
				// Example: start 10 gives 10-30+6 = -14, so start 0 and fetch size 16.
				if (start < 0) {
					fetchSize += start;
					start = 0;
				}
			}

			// The fragment cannot load data without a fetch listener; failing here surfaces a
			// missing setOnItemFetchRequestListener call.
			if (mOnItemFetchRequestListener == null) {
				throw new RuntimeException("EntityListFragment needs an OnItemFetchRequestListener to function");
			}

			// Check if all entries exist within the range
			boolean allEntriesExist = true;
			int end = start + fetchSize;
			List<T> list = new ArrayList<T>();
			// Stops at the first missing row; only a window that is fully present is served
			// locally.
			for (int i = start; i < end; i++) {
				@SuppressWarnings("unchecked")
				T t = (T) getItem(i);
				if (t == null) {
					allEntriesExist = false;
					break;
				} else {
					list.add(t);
				}
			}

			if (allEntriesExist) {
				DebugLog.v("allEntriesExist, no need to fetch");
				if (AbstractEntityListFragment.this.getView() != null) {
					setListShown(true);
				}
				// saved instance state already present elements with
				// requested start & total count
				onFetched(start, list.size(), mAppState.mTotalCount, list);
			} else {
				DebugLog.v("calling setLoading for start = " + start + ", fetchSize = " + fetchSize);
				// Rows are marked loading before the request so fillValues does not start a second
				// fetch for them while it is pending.
				setLoading(start, fetchSize);
				mOnItemFetchRequestListener.onItemFetchRequested(start, fetchSize);
			}
		}

		/**
		 * @see AbstractIncrementalFetchListAdapter
		 */
		@Override
		public View getNewItemView(ViewGroup parent) {
			return mListItemFactory.getNewItemView(parent);
		}

	}

	/**
	 * App state of the list adapter.
	 * 
	 * @param <T>
	 *            Type of entity.
	 */
	private static class AppState<T extends Entity> implements Serializable {
		/** Serial version ID. */
		private static final long serialVersionUID = 1L;

		/** Total count to display. */
		int mTotalCount = Integer.MIN_VALUE;

		/** List item count. */
		int mCount;

		/** Size of the loading key array. */
		int mLoadingSize;

		/** Size of the entries key array. */
		int mEntriesSize;

		/** Keys for the loading array. */
		List<Integer> mLoadingKeys;

		/** Values for the loading array. */
		List<Boolean> mLoadingValues;

		/** Keys for the entries array. */
		List<Integer> mEntriesKeys;

		/** Values for the entries array. */
		List<T> mEntriesValues;
	}
}
