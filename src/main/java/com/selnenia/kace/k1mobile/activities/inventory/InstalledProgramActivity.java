package com.selnenia.kace.k1mobile.activities.inventory;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AbstractEntityFragment;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractEntityActivity;
import com.selnenia.kace.k1mobile.domain.Software;
import com.selnenia.kace.k1mobile.fragments.inventory.InstalledProgramFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * Activity backing the Installed Software screen.
 */
public class InstalledProgramActivity extends AbstractEntityActivity<Software, InstalledProgramFragment.EventListener> implements InstalledProgramFragment.EventListener
{
	/**
	 * Creates the appropriate Fragment for this Activity.
	 *
	 * @return instance to a new Fragment.
	 */
	@Override
	protected AbstractEntityFragment<Software, InstalledProgramFragment.EventListener> createFragment()
	{
		// The base entity activity hosts whatever this returns, so it must be an
		// InstalledProgramFragment for the listener type to match.
		return new InstalledProgramFragment();
	}

	/**
	 * Issues an API request to load the Software with the specified ID, and returns the result in the passed in INetListener.
	 *
	 * @param id       the ID of the Software to load.
	 * @param listener Listener that will receive the Software load result.
	 */
	@Override
	protected void loadEntity(Long id, INetListener<Software> listener)
	{
		// Create the loading listener.
		OnNetListener<Software> loadingListener = new OnNetListener<Software>(this, OnNetListener.Timeout.DETECT, listener);

		// Make the Software API request.
		SpiceTask<Software> task = K1000.getSession().getSoftware(id, loadingListener);

		// Initiate spice request execution.
		getSpiceManager().execute(task, task.getSpiceKey(), -1L, task.getListener());
	}

	/**
	 * Handles an error that occurred while loading a entity.
	 *
	 * @param error The thrown exception.
	 * @return True if it's been handled; otherwise, false.
	 */
	@Override
	protected boolean handleError(Throwable error)
	{
		// Shows a software-specific load error dialog for any failure.
		error(R.string.error, R.string.error_loading_software, android.R.string.ok, error, false);
		// Always reports the error as handled, so the caller does no further error handling.
		return true;
	}
}
