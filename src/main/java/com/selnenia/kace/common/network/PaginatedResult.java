package com.selnenia.kace.common.network;

import java.util.ArrayList;
import java.util.List;

/**
 * Object to hold a paginated result.
 *
 * @param <T>
 *            a list of generic objects that contains the current page full of results.
 */
public class PaginatedResult<T>
{
	/** List of results of the type specified, to be cast in the list by the caller. **/
	public List<T>	result		= new ArrayList<T>();

	/** Starting location in the results of this collection. **/
	public int		start		= 0;

	/** Total size of the result that is being paginated. **/
	public int		totalCount	= 0;
}
