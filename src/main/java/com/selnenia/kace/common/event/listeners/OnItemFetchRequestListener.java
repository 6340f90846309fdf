package com.selnenia.kace.common.event.listeners;

import com.selnenia.kace.common.network.PaginatedResult;

/**
 * Listener object to request fetching of paged items and deliver the results to a network listener.
 */
public abstract class OnItemFetchRequestListener<T> {
    /**
     * This may stay null after the no-arg constructor; implementations must check it before
     * delivering results.
     */
    INetListener<PaginatedResult<T>> mListener = null;

    public OnItemFetchRequestListener(){

    }

    public OnItemFetchRequestListener(INetListener<PaginatedResult<T>> listener){
        mListener = listener;
    }

    public INetListener<PaginatedResult<T>> getOnResultListener(){
        return this.mListener;
    }

    public void setOnResultListener(INetListener<PaginatedResult<T>> listener){
        mListener = listener;
    }

    /**
     * Implementations fetch the requested page and report the PaginatedResult through mListener.
     */
    public abstract void onItemFetchRequested(int pageNumber, int pageSize);
}
