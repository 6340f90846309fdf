/*
 * Shows the detail of one machine service. createFragment supplies the ServiceFragment that the
 * base activity hosts. loadEntity fetches the service by id through the K1000 session. handleError
 * reports a failed load with a service-specific message.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AbstractEntityFragment;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractEntityActivity;
import com.selnenia.kace.k1mobile.domain.Service;
import com.selnenia.kace.k1mobile.fragments.inventory.ServiceFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * Creates the ServiceFragment
 */
public class ServiceActivity extends AbstractEntityActivity<Service, ServiceFragment.EventListener>
        implements ServiceFragment.EventListener {

    @Override
    protected AbstractEntityFragment<Service, ServiceFragment.EventListener> createFragment() {
        return new ServiceFragment();
    }

    @Override
    protected void loadEntity(Long id, INetListener<Service> listener) {
        // One OnNetListener with timeout detection wraps the given listener and serves both the
        // task and the spice manager.
        OnNetListener<Service> l = new OnNetListener<>(this, OnNetListener.Timeout.DETECT, listener);
        SpiceTask<Service> task = K1000.getSession().getMachineServiceDetail(id, l);
        // Execution is keyed by the task's spice key, and 3000L is passed as the third argument.
        getSpiceManager().execute(task, task.getSpiceKey(), 3000L, l);
    }

    @Override
    protected boolean handleError(Throwable error) {
        // Shows the service loading error with an OK button, then returns true so the caller
        // treats the error as handled.
        error(R.string.error, R.string.error_loading_service,
                android.R.string.ok, error, false);
        return true;
    }
}
