/*
 * Shows the detail of one running process on a machine. The base activity hosts the fragment from
 * createFragment and asks loadEntity to fetch the process by id. If loading fails, it calls
 * handleError.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AbstractEntityFragment;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractEntityActivity;
import com.selnenia.kace.k1mobile.domain.RunningProcess;
import com.selnenia.kace.k1mobile.fragments.inventory.RunningProcessFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * Creates the RunningProcessFragment
 */
public class RunningProcessActivity extends AbstractEntityActivity<RunningProcess, RunningProcessFragment.EventListener>
        implements RunningProcessFragment.EventListener {

    @Override
    protected AbstractEntityFragment<RunningProcess, RunningProcessFragment.EventListener> createFragment() {
        return new RunningProcessFragment();
    }

    @Override
    protected void loadEntity(Long id, INetListener<RunningProcess> listener) {
        // Wraps the caller's listener in an OnNetListener tied to this activity with timeout
        // detection. The same wrapper goes to the session call and to execute.
        OnNetListener<RunningProcess> l = new OnNetListener<>(this, OnNetListener.Timeout.DETECT, listener);
        SpiceTask<RunningProcess> task = K1000.getSession().getMachineRunningProcessDetail(id, l);
        // The request runs on the activity's spice manager under the task's own spice key, with
        // 3000L as its duration argument.
        getSpiceManager().execute(task, task.getSpiceKey(), 3000L, l);
    }

    @Override
    protected boolean handleError(Throwable error) {
        // Reports the failure with the running-process error message and an OK button, then
        // returns true to tell the caller the error was handled.
        error(R.string.error, R.string.error_loading_running_process,
                android.R.string.ok, error, false);
        return true;
    }
}
