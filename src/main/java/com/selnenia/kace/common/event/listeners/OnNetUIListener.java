/*
 * Adds UI-thread hooks on top of OnNetListener, always with a null delegate. For each network
 * event a runnable goes to the host activity, but only when the host is a NotifiableActivity
 * reporting itself active. The runnable may update the host's task indicator, then calls an empty
 * protected onNetUI method for subclasses to override. For every event except failure, the UI work
 * is handed over before the base handling runs, so the base class's once-only flags do not filter
 * these hooks.
 */
package com.selnenia.kace.common.event.listeners;

import android.app.Activity;

import com.selnenia.kace.common.log.DebugLog;

/**
 * Extends OnNetListener implementation: For which UI function overrides are implemented
 * A group of UI capable INetListener implementations
 */
public abstract class OnNetUIListener<E> extends OnNetListener<E> {

    /**
     * When true, start calls the host's onTaskStarting, and success, failure and cancel call
     * onTaskStopping.
     */
    private final boolean mNotifyEnabled;
    private final String mNotifyMessage;
    
    /**
     * Task notifications stay off.
     */
    public OnNetUIListener(Activity activity, OnNetListener.Timeout timeout) {
        super(activity, timeout, null);
        mNotifyEnabled = false;
        mNotifyMessage = null;
    }
    
    public OnNetUIListener(Activity activity, OnNetListener.Timeout timeout, boolean notifyEnabled, String notifyMessage) {
        super(activity, timeout, null);
        mNotifyEnabled = notifyEnabled;
        mNotifyMessage = notifyMessage;
    }

    /**
     * Activity.runOnUiThread runs the action at once on the UI thread, or posts it from another
     * thread. With no host, or an inactive one, the action is dropped and only logged, and only
     * when a method name is given.
     */
    public void runOnUiThread(String method, Runnable action){
        boolean executed = false;
        if (mNotifiableActivity != null && mNotifiableActivity.isActive()){
            mNotifiableActivity.runOnUiThread(action);
            executed = true;
        }
        if (!executed && method != null) {
            DebugLog.e(method + ": parent is not active");
        }
    }

    @Override
    public void onNetStart() {
        runOnUiThread("onNetStart", new Runnable() {
            @Override
            public void run() {
                if (mNotifyEnabled  ){
                    // A null message selects the no-argument onTaskStarting.
                    if(mNotifyMessage != null) {
                        mNotifiableActivity.onTaskStarting(mNotifyMessage);
                    } else {
                        mNotifiableActivity.onTaskStarting();
                    }
                }
                onNetUIStart();
            }
        });
        super.onNetStart();
    }

    @Override
    public void onNetSuccess(final E result) {
        runOnUiThread("onNetSuccess", new Runnable() {
            @Override
            public void run() {
                if (mNotifyEnabled){
                    DebugLog.v("onNetSuccess, notify parent on task stopping");
                    mNotifiableActivity.onTaskStopping();
                }
                onNetUISuccess(result);
            }
        });
        super.onNetSuccess(result);
    }

    @Override
    public boolean onNetFailure(final Throwable throwable) {
        // The base result is needed first, because it is true when a session timeout was
        // signalled. With no delegate it is false otherwise, so only failures that were not
        // session timeouts reach the UI hook.
        boolean ret = super.onNetFailure(throwable);
        // if not handled by the super class, then dispatch the failure information to the UI
        if (!ret) {
            runOnUiThread("onNetFailure", new Runnable() {
                @Override
                public void run() {
                    if (mNotifyEnabled) {
                        mNotifiableActivity.onTaskStopping();
                    }
                    onNetUIFailure(throwable);
                }
            });
        }
        return ret;
    }

    @Override
    public void onNetRequestNotFound() {
        runOnUiThread("onNetRequestNotFound", new Runnable() {
            @Override
            public void run() {
                onNetUIRequestNotFound();
            }
        });
        super.onNetRequestNotFound();
    }

    @Override
    public void onNetCancel() {
        runOnUiThread("onNetCancel", new Runnable() {
            @Override
            public void run() {
                if (mNotifyEnabled) {
                    mNotifiableActivity.onTaskStopping();
                }
                onNetUICancel();
            }
        });
        super.onNetCancel();
    }

    @Override
    public void onNetProgress(final float progress) {
        runOnUiThread("onNetProgress", new Runnable() {
            @Override
            public void run() {
                onNetUIProgress(progress);
            }
        });
        // The UI hook is posted for every progress value, including ones the base discards because
        // they do not rise.
        super.onNetProgress(progress);
    }

    // The interface for child elements to implement, in a UI thread context
    protected void onNetUIStart(){ }
    /**
     * Empty defaults; subclasses override only the events they need, and each runs on the UI
     * thread through runOnUiThread.
     */
    protected void onNetUISuccess(E result){ }
    protected void onNetUIProgress(float percent){ }
    protected void onNetUIFailure(Throwable throwable) { }
    protected void onNetUIRequestNotFound(){ }
    protected void onNetUICancel(){ }
}
