package com.selnenia.kace.common.event.listeners;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.ui.NotifiableActivity;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.auth.AuthenticationException;

/**
 * Listener interface object to handle the progress, response, and failures of the network requests along with the 'session-time outs'.
 * Objects of this class must be used in the constructor of such related network request objects.
 */
public class OnNetListener<RESULT_TYPE> extends OnNetBaseListener<RESULT_TYPE> implements PendingRequestListener<RESULT_TYPE> {

    protected Activity mActivity = null; // given activity, can be null
    protected NotifiableActivity mNotifiableActivity = null;
     
    public enum Timeout {
        IGNORE,
        DETECT
    }

    protected Timeout mTimeout = Timeout.IGNORE;

    /**
     * Session timeout counter.
     */
    private static AtomicInteger mInterceptSessionCounter = new AtomicInteger();
    
    /**
     * Resets the session timeout counter to zero.
     */
    public static void clearTimeoutCounter(){
        // This decrements down to zero instead of setting the value, so it is done through the
        // atomic counter's own operations.
        while(mInterceptSessionCounter.get()>0) {
            mInterceptSessionCounter.decrementAndGet();
        }
    }

    /**
     * @param activity parent activity the command is of regards to; null are okay but not suggested.
     * @param timeout on detection type (timeout values)
     * @param callback callback to be notified once the command is either complete or failed depending on the given notification query
     */
    public OnNetListener(Activity activity, Timeout timeout, INetListener<RESULT_TYPE> callback) {
        super(callback);
        onNewActivity(activity);
        mTimeout = timeout;
    }

    /**
     * Notify network listener of a new activity that the current activity now uses for the command submits
     * @param activity new parent activity
     */
    public void onNewActivity(Activity activity){
        mActivity = activity;
        // The cast is cached because the UI subclass needs a NotifiableActivity to run its
        // callbacks; any other activity leaves it null.
        if (mActivity != null && mActivity instanceof NotifiableActivity) {
            mNotifiableActivity = (NotifiableActivity) mActivity;
        }
        else {
            // This is cleared explicitly, so a non-notifiable activity does not keep the previous
            // activity's reference.
            mNotifiableActivity = null;
        }
    }
    
     /**
     * Handler for commands failed with SpiceException.
     * {@inheritDoc}
     */
    @Override
    public void onRequestFailure(SpiceException aSpiceException) {
        // A placeholder exception is logged when there is no cause, so the log always has a stack
        // trace.
        Throwable aCause = aSpiceException != null ? aSpiceException.getCause() : null;
        DebugLog.e("OnNetListener:onRequestFailure", aCause == null ? new Exception("Spice.onRequestFailure") : aCause);
        onNetFailure(aSpiceException);
    }
    
    @Override
    public void onRequestSuccess(RESULT_TYPE resultType) {
        onNetSuccess(resultType);
    }
    
    @Override
    public void onRequestNotFound() {
        onNetRequestNotFound();
    }

    /**
     * Signals a session timeout if the failure is caused by an authentication failure and timeouts are detected,
     * otherwise passes the failure to the base handling.
     * @param throwable cause of failure
     * @return true if a session timeout was signalled, otherwise the result of the base handling
     */
    public boolean onNetFailure(Throwable throwable) {
        boolean triggered = true;
        // Both the exception and its direct cause are checked, because the authentication error
        // may arrive wrapped one level deep. Deeper nesting is not detected.
        if ((throwable instanceof AuthenticationException || throwable.getCause() instanceof AuthenticationException)
                && mTimeout == Timeout.DETECT && mActivity != null) {
            DebugLog.w("onNetFailure, session timeout");
            triggered = true;
            signalSessionTimeout();
        }
        else {
            // The base class result tells callers whether the failure was already handled.
            triggered = super.onNetFailure(throwable);
        }
        return triggered;
    }

    /**
     * Fires a broadcast to notify of a session timeout, due to an authentication failure
     */
    private void signalSessionTimeout(){
        if (mActivity != null) {
            // This is a local broadcast, so only receivers registered through
            // LocalBroadcastManager in this app see the session timeout message.
            final Intent sessionTimeout = new Intent("intent-network-delayed");
            sessionTimeout.putExtra("cmd-delay", 10L);
            sessionTimeout.putExtra("cmd-message", "msg-session-timeout");
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(sessionTimeout);
        }
    }

}
