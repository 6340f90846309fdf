package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.network.PaginatedResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A paginated results wrapper for a collection of barcode entities.
 */
public class BarcodeScan_Paged extends PaginatedResult<BarcodeScan> implements Serializable {
	/**
	 * Fixes the serialized form of this page type.
	 */
	private static final long serialVersionUID = 1L;

    /**
     * Creates a paged result from an array.
     * @param list Barcode entries.
     * @return Paged result.
     */
    public static BarcodeScan_Paged fromArrayList(ArrayList<BarcodeScan> list){
        // The page holds the given list itself, so later changes to the list show up in the page;
        // a null list throws.
        BarcodeScan_Paged result = new BarcodeScan_Paged();
        result.result = list;
        result.start = 0;
        result.totalCount = list.size();
        return result;
    }
}
