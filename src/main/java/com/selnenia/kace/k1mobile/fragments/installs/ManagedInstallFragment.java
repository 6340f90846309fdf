/*
 * Shows the details of one managed install and lets the user change which machines it deploys to.
 * onCreateDetailView inflates and binds the layout and sets the labels, then fill copies each
 * field of the entity into its item view and decides whether the add/remove row for the current
 * machine is shown and active. A tap opens a machine selection or browsing screen, or sends an add
 * or remove request for the single current machine. Request success and the selection screen's
 * return both ask the event listener to refresh, and request failures go to its error handler.
 */
package com.selnenia.kace.k1mobile.fragments.installs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AbstractEntityFragment;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.installs.ManagedInstallBrowseMachinesActivity;
import com.selnenia.kace.k1mobile.activities.installs.ManagedInstallSelectMachinesActivity;
import com.selnenia.kace.k1mobile.domain.ManagedInstall;
import com.selnenia.kace.k1mobile.domain.PermissionsPolicy;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.ui.item.CountValueItemView;
import com.selnenia.kace.k1mobile.ui.item.IntegerCountValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

/**
 * Parameterised on the ManagedInstall entity that fill receives and on the EventListener interface
 * declared below.
 */
public class ManagedInstallFragment extends AbstractEntityFragment<ManagedInstall,ManagedInstallFragment.EventListener> {

	/**
	 * Each field matches a layout id and is bound by ButterKnife.bind in onCreateDetailView, so
	 * these views are null until that has run.
	 */
	@BindView(R.id.scroll)
	ScrollView mScroll;
	@BindView(R.id.target_all_machines)
	ValueItemView target_all_machines;
	@BindView(R.id.allow_snooze)
	ValueItemView allow_snooze;
	@BindView(R.id.snooze_action)
	ValueItemView snooze_action;
	@BindView(R.id.snooze_message)
	ValueItemView snooze_message;
	@BindView(R.id.pre_install_message)
	ValueItemView pre_install_message;
	@BindView(R.id.pre_install_message_timeout_action)
	ValueItemView pre_install_message_timeout_action;
	@BindView(R.id.pre_install_message_timeout)
	CountValueItemView pre_install_message_timeout;
	@BindView(R.id.post_install_message)
	ValueItemView post_install_message;
	@BindView(R.id.post_install_message_timeout)
	CountValueItemView post_install_message_timeout;
	@BindView(R.id.snooze_timeout)
	CountValueItemView snooze_timeout;
	@BindView(R.id.install_using)
	ValueItemView install_using;
	@BindView(R.id.install_params)
	ValueItemView install_params;
	@BindView(R.id.install_full_command_line)
	ValueItemView install_full_command_line;
	@BindView(R.id.uninstall)
	ValueItemView uninstall;
	@BindView(R.id.run_only)
	ValueItemView run_only;
	@BindView(R.id.dont_prepend_msi)
	ValueItemView dont_prepend_msi;
	@BindView(R.id.notes)
	ValueItemView notes;
	@BindView(R.id.deploy_order)
	CountValueItemView deploy_order;
	@BindView(R.id.max_attempts)
	CountValueItemView max_attempts;

    @BindView(R.id.alternate_location)
    ValueItemView alternate_location;
    @BindView(R.id.alter_location_checksum)
    ValueItemView alter_location_checksum;
    @BindView(R.id.alter_location_username)
    ValueItemView alter_location_username;

	@BindView(R.id.open_window)
	CountValueItemView open_window;
	@BindView(R.id.close_window)
	CountValueItemView close_window;
	@BindView(R.id.total_machines)
	CountValueItemView total_machines;
	@BindView(R.id.remaining_machines)
	IntegerCountValueItemView remaining_machines;
	@BindView(R.id.failed_machines)
	CountValueItemView failed_machines;
	@BindView(R.id.deployment_machines)
	CountValueItemView deployment_machines;
	/**
	 * Hidden when no machine name is set; otherwise its label and click action switch between
	 * adding and removing the current machine.
	 */
	@BindView(R.id.add_remove_machine)
	ItemView add_remove_machine;
	@BindView(R.id.managed_action)
	ValueItemView managed_action;
	@BindView(R.id.remove_downloaded_files)
	ValueItemView remove_downloaded_files;
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult; only the
	 * select-machines screen is started with it.
	 */
	final int MANAGED_INSTALL_SELECT_MACHINE_ACTIVITY = 10000;

	/**
	 * Implemented by the host: getEntityId names the install whose machines are shown or edited,
	 * refreshEntity reloads it after a change, and handleLoadingError receives failures of the add
	 * and remove requests.
	 */
	public interface EventListener extends AbstractEntityFragment.EventListener {
		Long getEntityId();
		void refreshEntity();
		void handleLoadingError(Throwable thr);
	}


	/*
		Fragment specific data
	 */
	private OnNetUIListener<Boolean> mAddMachinesOnResultListener;
	/**
	 * Both listeners are built once in onCreate and reused for every request; because the fragment
	 * is retained, onActivityCreated points them at each new activity.
	 */
	private OnNetUIListener<Boolean> mRemoveMachinesOnResultListener;
	/**
	 * Set by fill; the add/remove handlers read its id, so fill must have run before that row is
	 * clicked.
	 */
	private ManagedInstall mManagedInstall;
	private String mOSName = "";
	/**
	 * -1 stands for no machine; setMachineID turns null into this value.
	 */
	private Long mMachineID = -1L;
	private String mMachineName = "";
	/**
	 * Chooses remove (true) or add (false) for both the row label in fill and the click action.
	 */
	private boolean mMachineAddedToManagedInstall = false;
	View mDetailView;

	/**
	 * Maps a managed-action code to display text: 0, 10, 20, 30, 60 and 80 each have a string,
	 * while any other value, say 45, matches no case and keeps the code-0 string set first. fill
	 * uses this for the managed action row.
	 */
	public String convertENABLEDToString(Integer enabled) {
		String ret = getString(R.string.mi_disabled_value_0);

		switch (enabled) {
			case 0 :
				ret = getString(R.string.mi_disabled_value_0);
				break;
			case 10 :
				ret = getString(R.string.mi_disabled_value_10);
				break;
			case 20 :
				ret = getString(R.string.mi_disabled_value_20);
				break;
			case 30 :
				ret = getString(R.string.mi_disabled_value_30);
				break;
			case 60 :
				ret = getString(R.string.mi_disabled_value_60);
				break;
			case 80 :
				ret = getString(R.string.mi_disabled_value_80);
				break;

		}
		return ret;
	}
	
	/*
		Activity/Fragment Lifecycle Methods
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the listeners and machine fields across activity
		// recreation, which is why onActivityCreated hands the listeners the new activity.
		setRetainInstance(true);
		setupListeners();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (null != mAddMachinesOnResultListener) {
			// Rebinds the listener to the current activity, since it was created with the activity
			// present when onCreate ran.
			mAddMachinesOnResultListener.onNewActivity(getActivity());
		}
		if (null != mRemoveMachinesOnResultListener) {
			mRemoveMachinesOnResultListener.onNewActivity(getActivity());
		}
	}

	/*
		Private Methods
	 */

	private void setupListeners() {
		// Both listeners behave alike: success asks the host to reload the install, failure passes
		// the throwable to handleLoadingError. The null checks cover a result arriving while no
		// event listener is attached.
		mAddMachinesOnResultListener = new OnNetUIListener<Boolean>(getActivity(), OnNetListener.Timeout.DETECT) {
			@Override
			protected void onNetUISuccess(final Boolean aBoolean) {
				if (getEventListener() != null) {
					getEventListener().refreshEntity();
				}
			}

			@Override
			protected void onNetUIFailure(final Throwable failure) {
				DebugLog.v("ManagedInstallActivity.onAddThisMachine failed");
				if (getEventListener() != null) {
					getEventListener().handleLoadingError(failure);
				}
			}
		};

		mRemoveMachinesOnResultListener = new OnNetUIListener<Boolean>(getActivity(), OnNetListener.Timeout.DETECT) {
			@Override
			protected void onNetUISuccess(final Boolean aBoolean) {
				if (getEventListener() != null) {
					getEventListener().refreshEntity();
				}
			}

			@Override
			protected void onNetUIFailure(final Throwable failure) {
				DebugLog.v("AbstractManagedInstallsMasterDetailActivity.onRemoveThisMachine failed");
				if (getEventListener() != null) {
					getEventListener().handleLoadingError(failure);
				}
			}
		};
	}

	/*
		Public Methods
	 */
	public void setOSName(String OSName) {
		// Null becomes an empty string so later string checks need no null handling.
		mOSName = (OSName == null) ? "" : OSName;
	}

	public void setMachineName(String MachineName) {
		// An empty name hides the add/remove row in both onCreateDetailView and fill.
		mMachineName = (MachineName == null) ? "" : MachineName;
	}

	public void setMachineID(Long MachineID) {
		// Null maps to the -1 "no machine" value.
		mMachineID = (MachineID != null) ? MachineID : -1;
	}

	public void setMachineAddedToMI(boolean addedToMI) { mMachineAddedToManagedInstall = addedToMI; }

	/*
		AbstractEntityFragment Methods
	 */

	@Override
	protected View onCreateDetailView(LayoutInflater inflater,
									  ViewGroup container,
									  Bundle savedInstanceState) {
		DebugLog.v("onCreateDetailView called");
		VersionDependent.setViewBackground(container, getActivity(), R.color.light_background);
		// Passing false leaves attaching the view to whoever receives the returned view.
		mDetailView = inflater.inflate(R.layout.fragment_managed_install, container, false);
		// Binding must come before the visibility and label calls below, which use the bound
		// fields.
		ButterKnife.bind(this, mDetailView);
		setLoadingView(R.layout.view_loading);

		// Hides the row before any entity is filled; fill repeats the same check once data
		// arrives.
		if (mMachineName == null || mMachineName.isEmpty()) {
			add_remove_machine.setVisibility(View.GONE);
		}

		// Utilities picks one of each pair of strings depending on version, here a machine wording
		// or a device wording; the notes row switches between a notes label and a name label.
		target_all_machines.setLabel(Utilities.getVersionDependentResource(
				R.string.miDetailTargetAllMachines, R.string.miDetailTargetAllDevices, 2));
		deployment_machines.setLabel(Utilities.getVersionDependentString(
				R.string.miDetailComputers, R.string.miDetailDevices, 2));
		total_machines.setLabel(Utilities.getVersionDependentString(
				R.string.miTotalMachines, R.string.miTotalDevices, 2));
		remaining_machines.setLabel(Utilities.getVersionDependentString(
				R.string.miRemainingMachines, R.string.miRemainingDevices, 2));
		failed_machines.setLabel(Utilities.getVersionDependentString(
				R.string.miFailedMachines, R.string.miFailedDevices, 2));

		notes.setLabel(Utilities.getVersionDependentString(
				R.string.miDetailNotes, R.string.miDetailName, 2));

		return mDetailView;
	}

	@Override
	public void scrollToTop() {
		// Scrolls the content back to the origin.
		mScroll.smoothScrollTo(0, 0);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void fill(ManagedInstall entity) {
		DebugLog.v("fill called");
		mManagedInstall = entity;

		deployment_machines.setValue(mManagedInstall.deployMachinesCount);
		// Kept active so the row can always be tapped; the click handler decides by permission
		// which screen opens.
		deployment_machines.setActive(true);

		install_using.setValue(mManagedInstall.installUsing);
		install_params.setValue(mManagedInstall.installParams);
		install_full_command_line.setValue(mManagedInstall.installFullCommandLine);

		// Boolean fields are shown as the localised yes or no string.
		uninstall.setValue((mManagedInstall.uninstall == true) ? getString(R.string.yes) : getString(R.string.no));
		run_only.setValue((mManagedInstall.runOnly == true) ? getString(R.string.yes) : getString(R.string.no));
		dont_prepend_msi.setValue((mManagedInstall.dontPrependMSI == true) ? getString(R.string.yes) : getString(R.string.no));
		notes.setValue(mManagedInstall.notes);

		// Goes through convertENABLEDToString, so an unknown code shows the code-0 text.
		managed_action.setValue(convertENABLEDToString(mManagedInstall.managedAction));
		remove_downloaded_files.setValue((mManagedInstall.removeFiles == true) ? getString(R.string.yes) : getString(R.string.no));
		target_all_machines.setValue((mManagedInstall.targetAllMachines == true) ? getString(R.string.yes) : getString(R.string.no));
		deploy_order.setValue(mManagedInstall.deployOrder);
		max_attempts.setValue(mManagedInstall.maxAttempts);
        alternate_location.setValue(mManagedInstall.alternateLocation);
        alter_location_checksum.setValue(mManagedInstall.alternateLocationChecksum);
        alter_location_username.setValue(mManagedInstall.alternateLocationUser);

		allow_snooze.setValue((mManagedInstall.allowSnooze == true) ? getString(R.string.yes) : getString(R.string.no));
		snooze_message.setValue(mManagedInstall.snoozeMessage);
		snooze_timeout.setValue(mManagedInstall.snoozeTimeout);
		snooze_action.setValue(mManagedInstall.snoozeTimeoutAction);
		pre_install_message.setValue(mManagedInstall.preInstallMessage);
		pre_install_message_timeout.setValue(mManagedInstall.preInstallMessageTimeout);
		pre_install_message_timeout_action.setValue(mManagedInstall.preInstallMessageTimeoutAction);
		post_install_message.setValue(mManagedInstall.postInstallMessage);
		post_install_message_timeout.setValue(mManagedInstall.postInstallMessageTimeout);
		open_window.setValue(mManagedInstall.openWindow);
		close_window.setValue(mManagedInstall.closeWindow);
		total_machines.setValue(mManagedInstall.deployShouldCount);
		remaining_machines.setValue(mManagedInstall.deployRemainCount);
		failed_machines.setValue(mManagedInstall.deployFailedCount);

		// The row shows only when a machine name is set. Its label is the add or remove prompt,
		// chosen by mMachineAddedToManagedInstall, then a space and the name, e.g. the add prompt
		// followed by " " and the machine name.
		if (mMachineName == null || mMachineName.isEmpty()) {
			add_remove_machine.setVisibility(View.GONE);
		} else {
			String label = getString(R.string.miDetailDeployToAddComputer);
			if (mMachineAddedToManagedInstall) {
				label = getString(R.string.miDetailDeployToRemoveComputer);
			}
			label += " " + mMachineName;

			add_remove_machine.setVisibility(View.VISIBLE);
			// Active only with Write permission on managed installs; any other level leaves the
			// row visible but inactive.
			add_remove_machine.setActive(
					PermissionsPolicy.sharedInstance().getPermissions(ManagedInstall.permissionId())
							!= PermissionsPolicy.Permissions.Write ? false : true);
			add_remove_machine.setLabel(label);
		}
	}

	/**
	 * Maps the same codes as convertENABLEDToString to the execute-option strings; 0 and every
	 * unlisted value give the disabled text. Each comparison unboxes the Long against an int
	 * constant.
	 */
	String selectManagedAction(Long selectedOption) {
		String retStr = getString(R.string.miDetailExecuteDisabled);
		if (0 == selectedOption) {
			retStr = getString(R.string.miDetailExecuteDisabled);
		}
		else if (10 == selectedOption) {
			retStr = getString(R.string.miDetailExecuteAnyTime);
		}
		else if (60 == selectedOption) {
			retStr = getString(R.string.miDetailExecuteBeforeLogon);
		}
		else if (80 == selectedOption) {
			retStr = getString(R.string.miDetailExecuteAfterLogon);
		}
		else if (20 == selectedOption) {
			retStr = getString(R.string.miDetailExecuteWhileLoggedOn);
		}
		else if (30 == selectedOption) {
			retStr = getString(R.string.miDetailExecuteWhileLoggedOff);
		}
		else {
			retStr = getString(R.string.miDetailExecuteDisabled);
		}
		return retStr;
	}

	/*
		Click Handlers
	 */

	@OnClick(R.id.deployment_machines)
	public void onClickDeploymentMachines(View view) {
		// Nothing opens without a listener, since the install id comes from it.
		if (getEventListener() != null) {
			// With Write permission the selection screen is started for a result, so the install
			// is reloaded on return; otherwise the browse screen opens without a result and
			// nothing is reloaded.
			if (PermissionsPolicy.sharedInstance().getPermissions(ManagedInstall.permissionId())
					== PermissionsPolicy.Permissions.Write) {
				Intent intent = new Intent(getActivity(), ManagedInstallSelectMachinesActivity.class);
				ManagedInstallSelectMachinesActivity.encodeArguments(intent,
						getEventListener().getEntityId());
				startActivityForResult(intent, MANAGED_INSTALL_SELECT_MACHINE_ACTIVITY);
			} else {
				Intent intent = new Intent(getActivity(), ManagedInstallBrowseMachinesActivity.class);
				ManagedInstallBrowseMachinesActivity.encodeArguments(intent,
						getEventListener().getEntityId());
				startActivity(intent);
			}
		}
	}

	@OnClick(R.id.add_remove_machine)
	public void onClickAddRemoveMachine(View view) {
		// Deactivated before the request is sent; in this class only fill sets the row active
		// again.
		add_remove_machine.setActive(false);
		if (mMachineAddedToManagedInstall) {
			onRemoveThisMachine(mMachineID, mManagedInstall);
		} else {
			onAddThisMachine(mMachineID, mManagedInstall);
		}
	}

	/**
	 * Wraps the one machine id in a single-element array for the batch call, and gives the same
	 * listener both to the task factory and to execute.
	 */
	void onAddThisMachine(Long MachineID, ManagedInstall mi) {
		Long machineIDs[] = new Long[1];
		machineIDs[0] = MachineID;
		SpiceTask addMachineTask = K1000.getSession().addMachinesToManagedInstall(mi.id, machineIDs,
				mAddMachinesOnResultListener);
		getSpiceManager().execute(addMachineTask, addMachineTask.getSpiceKey(), -1, mAddMachinesOnResultListener);
	}

	/**
	 * Mirrors onAddThisMachine, using the remove call and the remove listener.
	 */
	void onRemoveThisMachine(Long MachineID, ManagedInstall mi) {
		Long machineIDs[] = new Long[1];
		machineIDs[0] = MachineID;
		SpiceTask removeMachineTask = K1000.getSession().removeMachinesFromManagedInstall(mi.id, machineIDs,
				mRemoveMachinesOnResultListener);
		getSpiceManager().execute(removeMachineTask, removeMachineTask.getSpiceKey(), -1, mRemoveMachinesOnResultListener);
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads for any result code, including a cancelled one, whenever the selection screen
		// returns.
		if (requestCode == MANAGED_INSTALL_SELECT_MACHINE_ACTIVITY) {
			if(getEventListener() != null) {
				getEventListener().refreshEntity();
			}
		}

		// Other request codes go straight to the base handling.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
