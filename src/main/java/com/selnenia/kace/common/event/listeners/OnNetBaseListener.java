/*
 * Wraps an optional delegate INetListener so that each kind of network callback reaches it at most
 * once, and progress reaches it only when it rises. Flags record whether start, a final event and
 * not-found have been seen. Success, failure and cancel share one stopped flag, so only the first
 * of them is forwarded. Every callback except start checks the thread, and logs an error but still
 * carries on when it is not the main thread.
 */
package com.selnenia.kace.common.event.listeners;

import android.os.Looper;

import com.selnenia.kace.common.log.DebugLog;

/**
 * Implements base implementation for a group of Net interfaces
 */
public class OnNetBaseListener<RESULT_TYPE> implements INetListener<RESULT_TYPE> {
    
    /**
     * Compares the main looper's thread with the current thread; only reports, never throws or
     * reposts.
     */
    protected boolean isUIThread(String aMethodName){
        boolean result = (Looper.getMainLooper().getThread() == Thread.currentThread());
        if (!result)
            DebugLog.e("OnNetBaseListener:"+aMethodName+" IS NOT ON UI THREAD!");
        return  result;
    }

    /**
     * May be null, in which case events are only tracked and logged.
     */
    private final INetListener<RESULT_TYPE> mListener;
    private boolean mStarted = false;
    private boolean mStopped = false;
    private boolean mNotFound = false;
    /**
     * Starts at zero, so only values above 0.0 are forwarded; for example 0.3, 0.2, 0.5 forwards
     * 0.3 and 0.5.
     */
    private float mProgress = 0.0f;

    public OnNetBaseListener() {
        mListener = null;
    }

    public OnNetBaseListener(INetListener<RESULT_TYPE> listener) {
        mListener = listener;
    }
    
    public void onNetStart(){
        if (!mStarted) {
            mStarted = true;
            if (mListener != null)
                mListener.onNetStart();
        }
    }
    
    public void onNetSuccess(RESULT_TYPE result){
        isUIThread("onNetSuccess");
        if (!mStopped) {
            mStopped = true;
            if (mListener != null) {
                mListener.onNetSuccess(result);
            }
        }
    }
    
    public boolean onNetFailure(Throwable throwable){
        isUIThread("onNetFailure");
        DebugLog.e("OnNetBaseListener:onNetFailure", throwable);
        Throwable aCause = throwable;
        // Walks the whole cause chain, logging each nested cause before the stopped check.
        while (aCause.getCause() != null){
            aCause = aCause.getCause();
            DebugLog.e(".... cause", aCause);
        }
        if (!mStopped) {
            mStopped = true;
            if (mListener != null) {
                // The delegate's answer is returned; without a delegate, or after a final event,
                // the result is false.
                return  mListener.onNetFailure(throwable);
            }
        }
        return false;
    }
    
    public void onNetRequestNotFound() {
        isUIThread("onNetRequestNotFound");
        DebugLog.e("OnNetBaseListener:onNetRequestNotFound");
        if (!mNotFound) {
            mNotFound = true;
            if (mListener != null)
                mListener.onNetRequestNotFound();
        }
    }

    public void onNetCancel(){
        isUIThread("onNetCancel");
        DebugLog.e("OnNetBaseListener:onNetCancel");
        if (!mStopped) {
            mStopped = true;
            if (mListener != null)
                mListener.onNetCancel();
        }
    }
    
    public void onNetProgress(float percent){
        isUIThread("onNetProgress");
        if (percent > mProgress) {
            mProgress = percent;
            if (mListener != null)
                mListener.onNetProgress(percent);
        }
    }
    
}
