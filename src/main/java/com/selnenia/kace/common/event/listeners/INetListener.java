package com.selnenia.kace.common.event.listeners;

/**
 * Base interface for a group of Net interfaces
 */
public interface INetListener<R> {

    /**
     * Start of net operation
     */
    public void onNetStart();

    /**
     * Progress of operation
     * @param percent progress value
     */
    public void onNetProgress(float percent);

    /**
     * Successfully ended operation
     * @param result notification return result
     */
    public void onNetSuccess(R result);

    /**
     * Operation cancelled
     */
    public void onNetCancel();

    /**
     * Operation ended with failure
     * @param throwable exception object for network operations ending in failure
     */
    public boolean onNetFailure(Throwable throwable);

    /**
     * Operation request not found
     */
    public void onNetRequestNotFound();

}
