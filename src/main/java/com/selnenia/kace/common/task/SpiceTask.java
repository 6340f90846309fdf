/*
 * Runs a subclass's loadData as a RoboSpice network request and reports start, progress and
 * cancellation to an optional INetListener. Retries are switched off when a listener is given.
 * Progress is passed on only when it rises above the highest value sent so far. TaskControl
 * cancellation maps onto RoboSpice's cancel. getListener returns that same listener when it also
 * implements RequestListener.
 */
package com.selnenia.kace.common.task;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.log.DebugLog;
import com.octo.android.robospice.request.listener.RequestCancellationListener;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

public abstract class SpiceTask<D> extends SpringAndroidSpiceRequest<D> implements TaskControl
{
    private final INetListener<D> mListener;

    /**
     * Highest progress sent so far; it starts at 0, so an update of 0 is never forwarded.
     */
    private float                 mProgress;

    public SpiceTask(Class<D> responseType, INetListener<D> listener)
    {
        super(responseType);

        mListener = listener;

        mProgress = 0.0f;

        // Disable RoboSpice's automatic retry of failed requests.
        setRetryPolicy(null);

        // Callbacks are attached only when a listener exists, so they never call through a null
        // reference.
        if (mListener != null)
        {
            setRequestProgressListener(new RequestProgressListener()
            {
                @Override
                public void onRequestProgressUpdate(RequestProgress requestProgress)
                {
                    float progress = requestProgress.getProgress();

                    // For example, updates 0.3, 0.2, 0.5 forward 0.3 and 0.5; the drop to 0.2 is
                    // skipped.
                    if (progress > mProgress)
                    {
                        mProgress = progress;

                        mListener.onNetProgress(mProgress);
                    }
                }
            });

            setRequestCancellationListener(new RequestCancellationListener()
            {
                @Override
                public void onRequestCancelled()
                {
                    mListener.onNetCancel();
                }
            });
        }
    }

    /**
     * Without a listener no callbacks are attached and the retry policy is left as the base class
     * sets it.
     */
    public SpiceTask(Class<D> responseType)
    {
        super(responseType);

        mListener = null;
    }

    @Override
    public D loadDataFromNetwork() throws Exception
    {
        try
        {
            if (mListener != null)
            {
                // onNetStart runs on the thread executing the request, just before loadData.
                mListener.onNetStart();
            }

            D data = loadData();

            return data;
        }
        catch (Exception e)
        {
            // Logged and rethrown so RoboSpice still reports the failure to its request listeners.
            DebugLog.e("RestClient.SpiceTask.loadDataFromNetwork()", e);

            throw e;
        }
    }

    @Override
    public void setIsCancelled(boolean cancel)
    {
        // The argument is not read: any call cancels the request, and it cannot be undone.
        super.cancel();
    }

    @Override
    public boolean getIsCancelled()
    {
        return super.isCancelled();
    }

    public abstract String getSpiceKey();

    /**
     * Does the actual fetch; any exception it throws passes through loadDataFromNetwork unchanged.
     */
    protected abstract D loadData() throws Exception;

    /**
     * @return the listener if it is also a {@link RequestListener}, otherwise null.
     */
    public RequestListener<D> getListener()
    {
        if (mListener instanceof RequestListener)
        {
            // Unchecked cast: the response type parameter is not verified at runtime.
            return (RequestListener<D>) mListener;
        }

        return null;
    }
}
