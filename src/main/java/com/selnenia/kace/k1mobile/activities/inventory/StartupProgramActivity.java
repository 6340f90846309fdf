/*
 * Shows the detail of one startup program on a machine. The base activity places the
 * StartupProgramFragment returned by createFragment and calls loadEntity with the entity id. The
 * loaded StartupProgram then reaches the base class's listener. A failed load goes to handleError,
 * which shows a startup-program error.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AbstractEntityFragment;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractEntityActivity;
import com.selnenia.kace.k1mobile.domain.StartupProgram;
import com.selnenia.kace.k1mobile.fragments.inventory.StartupProgramFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * Creates the StartupProgramFragment
 */
public class StartupProgramActivity extends AbstractEntityActivity<StartupProgram, StartupProgramFragment.EventListener>
        implements StartupProgramFragment.EventListener {

    @Override
    protected AbstractEntityFragment<StartupProgram, StartupProgramFragment.EventListener> createFragment() {
        return new StartupProgramFragment();
    }

    @Override
    protected void loadEntity(Long id, INetListener<StartupProgram> listener) {
        // Wraps the base class's listener in an OnNetListener bound to this activity with timeout
        // detection. That wrapper is used for both the session call and execution.
        OnNetListener<StartupProgram> l = new OnNetListener<>(this, OnNetListener.Timeout.DETECT, listener);
        SpiceTask<StartupProgram> task = K1000.getSession().getMachineStartupProgramDetail(id, l);
        // Runs the task through this activity's spice manager, using the task's own spice key and
        // 3000L as the duration argument.
        getSpiceManager().execute(task, task.getSpiceKey(), 3000L, l);
    }

    @Override
    protected boolean handleError(Throwable error) {
        // Uses the startup-program error message with an OK button, then returns true to report
        // the error as handled.
        error(R.string.error, R.string.error_loading_startup_program,
                android.R.string.ok, error, false);
        return true;
    }
}
