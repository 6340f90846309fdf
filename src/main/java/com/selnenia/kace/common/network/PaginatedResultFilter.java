package com.selnenia.kace.common.network;

import com.selnenia.kace.common.domain.Entity;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.BaseSpiceActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom filter that fetches raw paginated results page by page, filters them, and returns pages of the filtered
 * results.
 *
 * @param <ENTITY>
 *            The type of entities returned by the raw results.
 * @param <PAGED_ENTITY>
 *            The paginated result type returned to the listeners.
 */
public abstract class PaginatedResultFilter<ENTITY extends Entity, PAGED_ENTITY extends PaginatedResult<?>>
{
	/** The start position of the next inner request to fetch results. **/
	private int					mInnerPosition		= 0;

	/** The request size of the next inner request to fetch results. **/
	private int					mInnerRequestSize	= 50;

	/** The total count of all the results being retrieved. **/
	private int					mInnerTotalCount	= 0;

	/** If all the results have been received from the API and can be filtered. **/
	private boolean				mInnerDone			= false;

	/** The raw, unfiltered results, stored in memory for now. **/
	private List<ENTITY>		mRawCache			= null;

	/** The filtered results, stored in memory for now. **/
	private List<ENTITY>		mFilteredCache		= null;

	/** The inner activity listener to receive API results. **/
	private OnNetListener<PAGED_ENTITY>				mInnerListener		= null;

	/** The spice task to perform raw fetches that need to be filtered. **/
	private SpiceTask<PAGED_ENTITY>					mSpiceTask			= null;

	/** The start position of the outer request to fetch results. **/
	private int					mOuterStart			= 0;

	/** The number of results requested by the outer request. **/
	private int					mOuterCount			= 0;

	/** The outer activity listener to receive API results. **/
	private OnNetUIListener<PAGED_ENTITY>			mOuterListener		= null;

	/** The activity that this filter is working in. **/
	private final BaseSpiceActivity mSpiceActivity;

	/**
	 * reset runs before the inner listener is built, so the caches always start empty.
	 */
	public PaginatedResultFilter(final BaseSpiceActivity aSpiceActivity)
	{
		reset();
		this.mSpiceActivity = aSpiceActivity;
		// mOuterListener is still null at this point, so the listener gets null and not the one
		// later passed to fetch.
		this.mInnerListener = new OnNetListener<PAGED_ENTITY>(this.mSpiceActivity, OnNetListener.Timeout.DETECT,
				this.mOuterListener)
		{
			@Override
			public void onNetSuccess(final PAGED_ENTITY aResult)
			{
				// The total reported by each raw page overwrites the earlier one.
				PaginatedResultFilter.this.mInnerTotalCount = aResult.totalCount;
				if (PaginatedResultFilter.this.mRawCache == null)
				{
					PaginatedResultFilter.this.mRawCache = new ArrayList<ENTITY>(
							PaginatedResultFilter.this.mInnerTotalCount);
				}
				// Inserts at the page's start index. This only works if pages arrive in order with
				// no gaps; a start beyond the cache size throws IndexOutOfBoundsException.
				PaginatedResultFilter.this.mRawCache.addAll(aResult.start, ((List<ENTITY>) aResult.result));
				PaginatedResultFilter.this.mInnerPosition += aResult.result.size();

				// The whole raw cache is filtered again on each page, so the filtered list always
				// covers every raw result so far.
				PaginatedResultFilter.this.mFilteredCache = PaginatedResultFilter.this
						.filterResults(PaginatedResultFilter.this.mRawCache);
				// With start 100, 50 results and total 150, the value is 150 >= 150, so fetching
				// is done.
				PaginatedResultFilter.this.mInnerDone = aResult.start + aResult.result.size() >= aResult.totalCount;
				returnResultOrFetchMore();
			}
		};
	}

	/**
	 * Resets the mInnerPosition and removes any cached results from the previous fetch. Would generally be called by
	 * the constructor.
	 */
	public void reset()
	{
		this.mInnerPosition = 0;
		this.mInnerTotalCount = 0;
		this.mInnerDone = false;
		this.mRawCache = null;
		this.mFilteredCache = null;
		this.mOuterStart = 0;
		this.mOuterCount = 0;
	}

	/**
	 * Fetches data from the API and caches the result. The results are only returned if and when the provided start and
	 * count have been accumulated or all the results have been received.
	 *
	 * @param aStart
	 *            The start position of the request to fetch results.
	 * @param aCount
	 *            The total number of results to get
	 * @param aOuterListener
	 *            The listener to receive processed results.
	 */
	public void fetch(final int aStart, final int aCount, final OnNetUIListener<PAGED_ENTITY> aOuterListener)
	{
		this.mOuterStart = aStart;
		this.mOuterCount = aCount;
		this.mOuterListener = aOuterListener;
		returnResultOrFetchMore();
	}

	@SuppressWarnings("unchecked")
	private void returnResultOrFetchMore()
	{
		// Answers as soon as enough filtered items exist for the requested window, or once the raw
		// results are exhausted, even if the window is then short.
		if ((this.mFilteredCache != null && this.mFilteredCache.size() >= this.mOuterStart + this.mOuterCount)
				|| this.mInnerDone)
		{
			// We can fill the request there fore we should call the converted
			// on network success method.
			final int totalResults = this.mRawCache.size();
			// If mInnerDone is true but no page has ever arrived, both caches are still null here.
			final int filteredResults = this.mFilteredCache.size();
			final int end = this.mOuterStart + this.mOuterCount;

			final PaginatedResult<ENTITY> converted = new PaginatedResult<ENTITY>();
			converted.start = this.mOuterStart;
			// Until everything is fetched, the unfiltered total stands in for the count; after
			// that, the true filtered count is reported.
			converted.totalCount = this.mInnerDone ? filteredResults : this.mInnerTotalCount;

			// Full window: start 10 with count 20 needs 30 filtered items and returns items 10 to
			// 29.
			if (filteredResults >= end) {
				converted.result.addAll(this.mFilteredCache.subList(this.mOuterStart, end));
			} else if (filteredResults >= this.mOuterStart + 1) {
				converted.result.addAll(this.mFilteredCache.subList(this.mOuterStart, filteredResults));
			}
			this.mOuterListener.onNetSuccess(convertResults(converted));
		}
		else if (!this.mInnerDone)
		{
			// Asks for the next 50 raw results from the current position; the inner listener calls
			// back here when they arrive.
			internalFetch(this.mInnerPosition, this.mInnerRequestSize, this.mInnerListener);
		}
	}

	private void internalFetch(final int aStart, final int aRequestSize,
			final OnNetListener<PAGED_ENTITY> aFetchListener)
	{
		// aFetchListener is not used; mInnerListener is passed both here and to execute.
		this.mSpiceTask = getRawResults(aStart, aRequestSize, this.mInnerListener);
		this.mSpiceActivity.getSpiceManager().execute(this.mSpiceTask, this.mSpiceTask.getSpiceKey(), -1L,
				this.mInnerListener);
	}

	/**
	 * The api call to get the raw results of type ENTITY that will be filtered.
	 *
	 * @param aStart
	 *            The start of the paginated result.
	 * @param aCount
	 *            The count of results to get.
	 * @param aListener
	 *            The listener to receive the results.
	 */
	public abstract SpiceTask<PAGED_ENTITY> getRawResults(int aStart, int aCount, final OnNetListener<PAGED_ENTITY> aListener);

	/**
	 * Filters the results to extract or otherwise manipulate the results into the desired list.
	 *
	 * @param aRawResults
	 *            The raw result to filtered.
	 * @return A new list with the filtered results.
	 */
	public List<ENTITY> filterResults(final List<ENTITY> aRawResults)
	{
		// The default filter copies everything unchanged into a new list, so the filtered cache
		// never aliases the raw cache.
		final List<ENTITY> result = new ArrayList<ENTITY>();
		result.addAll(aRawResults);
		return result;
	}

	/**
	 * Converts the filtered page, wrapped in a PaginatedResult, into the result type handed to the listener.
	 *
	 * @param aFilteredResults
	 *            The filtered results that needs to be paginated for the UI.
	 * @return A paginated result, reporting the start and total count as well as the page of results.
	 */
	public abstract PAGED_ENTITY convertResults(PaginatedResult<ENTITY> aFilteredResults);
}
