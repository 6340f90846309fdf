/*
 * Shows one inventory machine as a scrollable detail screen, fills its rows from a Machine, and
 * opens the matching sub-screens when rows are tapped. onCreate works out the admin and REST API
 * feature flags, restores AppState and builds the network listeners; onCreateDetailView then binds
 * the views and applies the permission rules, and fill copies the machine's values into fields and
 * views and starts the ticket-count and alert requests. AppState keeps the pending request keys
 * and the edited notes across recreation, so onStart can reattach listeners to requests still in
 * flight. Notes edits go from the dialog through onActivityResult to a server save, and the
 * listener then updates the view.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AbstractEntityFragment;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.alert.AlertSummariesForDeviceActivity;
import com.selnenia.kace.k1mobile.activities.common.SimpleListActivity;
import com.selnenia.kace.k1mobile.activities.inventory.AllInstalledProgramsActivity;
import com.selnenia.kace.k1mobile.activities.inventory.AllInstalledProgramsMasterDetailActivity;
import com.selnenia.kace.k1mobile.activities.inventory.AllRunningProcessesActivity;
import com.selnenia.kace.k1mobile.activities.inventory.AllRunningProcessesMasterDetailActivity;
import com.selnenia.kace.k1mobile.activities.inventory.AllServicesActivity;
import com.selnenia.kace.k1mobile.activities.inventory.AllServicesMasterDetailActivity;
import com.selnenia.kace.k1mobile.activities.inventory.AllStartupProgramsActivity;
import com.selnenia.kace.k1mobile.activities.inventory.AllStartupProgramsMasterDetailActivity;
import com.selnenia.kace.k1mobile.activities.inventory.MachineAgentActivity;
import com.selnenia.kace.k1mobile.activities.inventory.MachineCustomFieldsActivity;
import com.selnenia.kace.k1mobile.activities.inventory.MachineHardwareActivity;
import com.selnenia.kace.k1mobile.activities.inventory.MachineInstalledPatchesActivity;
import com.selnenia.kace.k1mobile.activities.inventory.MachineNetworkInterfacesActivity;
import com.selnenia.kace.k1mobile.activities.inventory.MachineOSActivity;
import com.selnenia.kace.k1mobile.activities.inventory.MachineRelatedTicketsActivity;
import com.selnenia.kace.k1mobile.activities.inventory.MachineRelatedTicketsMasterDetailActivity;
import com.selnenia.kace.k1mobile.activities.inventory.MachineUploadedFilesActivity;
import com.selnenia.kace.k1mobile.activities.inventory.MachineUserActivity;
import com.selnenia.kace.k1mobile.domain.Agent;
import com.selnenia.kace.k1mobile.domain.AlertSummary;
import com.selnenia.kace.k1mobile.domain.AlertSummary_Paged;
import com.selnenia.kace.k1mobile.domain.Hardware;
import com.selnenia.kace.k1mobile.domain.Machine;
import com.selnenia.kace.k1mobile.domain.MachineUser;
import com.selnenia.kace.k1mobile.domain.NetworkInterface;
import com.selnenia.kace.k1mobile.domain.OperatingSystem;
import com.selnenia.kace.k1mobile.domain.PermissionsPolicy;
import com.selnenia.kace.k1mobile.domain.TicketSummary;
import com.selnenia.kace.k1mobile.domain.TicketSummary_Paged;
import com.selnenia.kace.k1mobile.domain.types.MachineManualEntryType;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.ui.TextEditDialogFragment;
import com.selnenia.kace.k1mobile.ui.item.CountValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ItemView;
import com.selnenia.kace.k1mobile.ui.item.MultilineImageValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

import java.io.Serializable;
import java.util.List;

public class MachineFragment extends AbstractEntityFragment<Machine, MachineFragment.EventListener> {

	/**
	 * Ticket-state value used both in the ticket-count request and as the TICKET_STATE extra of
	 * the ticket history screen.
	 */
	private static final String TICKET_STATE_ALL = "all";

	private static final String BASE = "com.selnenia.kace.k1mobile.fragments.inventory.MachineFragment.";
	/**
	 * Bundle key under which AppState is written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String APP_STATE = BASE + "AppState";

	@BindView(R.id.scroll)
	ScrollView mScroll;
	@BindView(R.id.machineSummary)
	LinearLayout mMachineSummary;
	@BindView(R.id.name)
	ValueItemView mNameItem;
	@BindView(R.id.manualEntry)
	ValueItemView mManualEntryItem;
	@BindView(R.id.connection)
	ValueItemView mConnectionItem;
	@BindView(R.id.lastInventory)
	ValueItemView mLastInventoryItem;
	@BindView(R.id.open_tickets)
	CountValueItemView mOpenTickets;
	@BindView(R.id.installed)
	CountValueItemView mInstalledItem;
	@BindView(R.id.patches)
	CountValueItemView mPatchesItem;
	@BindView(R.id.startup)
	CountValueItemView mStartupItem;
	@BindView(R.id.running)
	CountValueItemView mRunningItem;
	@BindView(R.id.services)
	CountValueItemView mServicesItem;
	@BindView(R.id.custom)
	CountValueItemView mCustomItem;
	@BindView(R.id.uploaded)
	CountValueItemView mUploadedItem;
	@BindView(R.id.created)
	ValueItemView mCreatedItem;
	@BindView(R.id.printers)
	CountValueItemView mPrintersItem;
	@BindView(R.id.location)
	ValueItemView mLocationItem;
	@BindView(R.id.network)
	CountValueItemView mNetworkItem;
	@BindView(R.id.notes)
	MultilineImageValueItemView mNotesItem;
	@BindView(R.id.qrl_locator)
	ItemView mQrlLocatorItem;
	@BindView(R.id.ticket_history)
	CountValueItemView mTicketHistory;
	@BindView(R.id.hardware)
	ItemView mHardwareItem;
	@BindView(R.id.processors)
	ValueItemView mProcessorsItem;
	@BindView(R.id.ram)
	ValueItemView mRAMItem;
	@BindView(R.id.disks)
	LinearLayout mDisks;
	@BindView(R.id.os)
	ItemView mOSItem;
	@BindView(R.id.osName)
	ValueItemView mOSNameItem;
	@BindView(R.id.servicePack)
	ValueItemView mServicePackItem;
	@BindView(R.id.uptime)
	ValueItemView mUptimeItem;
	@BindView(R.id.agent)
	ItemView mAgentItem;
	@BindView(R.id.agentVersion)
	ValueItemView mAgentVersionItem;
	@BindView(R.id.agentTimezone)
	ValueItemView mAgentTimezoneItem;
	@BindView(R.id.user)
	ItemView mUserItem;
	@BindView(R.id.userName)
	ValueItemView mUserNameItem;
	@BindView(R.id.ip)
	ValueItemView mIPItem;
	@BindView(R.id.mac)
	ValueItemView mMACItem;
	@BindView(R.id.chassis)
	ValueItemView mChassisItem;
	@BindView(R.id.model)
	ValueItemView mModelItem;
	@BindView(R.id.description)
	ValueItemView mDescriptionItem;
	@BindView(R.id.remove_button)
	TextView mRemoveButton;
	@BindView(R.id.realDeviceGroup)
	View mRealDeviceGroup;
	@BindView(R.id.alerts)
	MultilineImageValueItemView mRecentAlerts;
	@BindView(R.id.alerts_none)
	CountValueItemView mNoAlerts;

	/**
	 * Copies of machine values, assigned in fill and read later by the click handlers; they are
	 * null until fill has run.
	 */
	private Long mMachineID;
	private String mMachineName;
	private String mMachineIP;
	private OperatingSystem mOSInfo;
	private Hardware mHardwareInfo;
	private Agent mAgentInfo;
	private MachineUser mMachineUserInfo;
	private String mMachineNotes;
	/**
	 * True when the launching intent carries the "Archive" extra; fill then skips connection
	 * status, notes and counts and hides the real-device group.
	 */
	private boolean mForArchive;
	private AppState mAppState;
	/**
	 * Set through setPermissions and read in fill; only the Hide value suppresses the ticket and
	 * alert requests.
	 */
	private PermissionsPolicy.Permissions mPerms;
	private View mDetailView;

	private List<NetworkInterface> mInterfaces;
	private List<String> mMachinePrinters;

	private static final String DIALOG_EDIT_MACHINE_NOTES = "EditMachineNotes";
	/**
	 * Request code handed to the notes dialog and matched in onActivityResult.
	 */
	private static final int REQUEST_EDIT_MACHINE_NOTES = 1;

	/**
	 * Result code reported to the launching activity when the remove button is tapped.
	 */
	public static final int RESULT_REMOVED = 2;

	/**
	 * Both flags are computed in onCreate before setupListeners, which relies on mSupportsAlerts
	 * to decide whether to build the alerts listener.
	 */
	private boolean mSupportsAlerts;
	private boolean mSupportsScripts;

	protected OnNetUIListener<Boolean> mNotesNetListener;
	protected OnNetUIListener<TicketSummary_Paged> mTicketsNetListener;
	protected OnNetUIListener<AlertSummary_Paged> mAlertsNetListener;

	/**
	 * Utility function to copy common parameters for the open and history ticket views.
	 */
	private void setupCommonIntents(boolean isTablet, Intent i, int titleId) {
		// The title, built from the machine name and the ticket label.
		final String titleKey = isTablet ?
				"com.selnenia.kace.k1mobile.activities.inventory.MachineRelatedTicketsMasterDetailActivity.TITLE" :
				"com.selnenia.kace.k1mobile.activities.inventory.MachineRelatedTicketsActivity.TITLE";
		// The string resource is a format with two arguments, the machine name then the ticket
		// plural label from the queue settings; the key is chosen per phone or tablet target
		// class.
		i.putExtra(
				titleKey,
				String.format(getString(titleId), mMachineName,
						K1MobileApplication.getQueuesSettings().getTicketPluralLabel()));
		// and the machine ID.
		final String machineKey = isTablet ?
				"com.selnenia.kace.k1mobile.activities.inventory.MachineRelatedTicketsMasterDetailActivity.MACHINE_ID" :
				"com.selnenia.kace.k1mobile.activities.inventory.MachineRelatedTicketsActivity.MACHINE_ID";
		// Only the title and machine ID are shared; the history handler adds the ticket state
		// itself.
		i.putExtra(machineKey, mMachineID);
	}

	/**
	 * Shows the notes and tells the host through notesUpdated; with no event listener attached
	 * only the view changes.
	 */
	private void setNotes(String notes) {
		mNotesItem.setValue(notes);
		if (getEventListener() != null) {
			getEventListener().notesUpdated(notes);
		}
	}

	@OnClick(R.id.remove_button)
	public void onClickRemove(View v) {
		// The fragment removes nothing itself; it reports RESULT_REMOVED (2) and closes, and the
		// launching activity acts on that code.
		getActivity().setResult(RESULT_REMOVED);
		getActivity().finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Alerts need an admin user and REST API version 3 or higher; scripts need version 4 or
		// higher.
		mSupportsAlerts = this.getIsAdmin() && getRestApiVersion() >= 3;
		mSupportsScripts = this.getIsAdmin() && getRestApiVersion() >= 4;

		// Restore state
		if (savedInstanceState != null) {
			// On recreation the pending request keys and edited notes come back, which lets
			// onStart reattach listeners.
			mAppState = (AppState) savedInstanceState.getSerializable(APP_STATE);
		} else {
			mAppState = new AppState();
		}

		Bundle args = getActivity().getIntent().getExtras();
		// A missing extras bundle counts as not archived.
		mForArchive = args != null && args.getBoolean("Archive");

		// Listeners are built here rather than in onStart, so they already exist when onStart
		// tries to reattach them to pending requests.
		setupListeners();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(APP_STATE, mAppState);
	}

	private void getRelatedTicketCounts(long machineId) {
		// Asks for related ticket summaries in the "all" state with 0 and 0 as paging arguments
		// and empty filter and sort strings; the success handler reads only totalCount.
		SpiceTask request =
			K1000.getSession().getMachineRelatedTicketSummaries(machineId, TICKET_STATE_ALL, 0, 0, "", "", "", "",
																mTicketsNetListener);
		// Runs under the key held in AppState with a 3000 ms duration (3 * SECOND_IN_MILLIS).
		getSpiceManager().execute(request, mAppState.mTicketsRequestKey, 3 * DateUtils.SECOND_IN_MILLIS,
								  mTicketsNetListener);
	}

	private void getRelatedScripts(long machineId) {

	}

	/**
	 * Before the request the screen is reset to the disabled "0" no-alerts row, so a failed or
	 * empty response leaves that state showing.
	 */
	private void getRelatedAlerts(long machineId) {
		mRecentAlerts.setVisibility(View.GONE);
		mNoAlerts.setVisibility(View.VISIBLE);
		mNoAlerts.setValue("0");
		mNoAlerts.setEnabled(false);
		// Passes 0 and 30 as paging arguments and sorts by server creation time in descending
		// order, so the newest alerts come first.
		SpiceTask r = K1000.getSession().getAlertSummariesForDevice(machineId, 0, 30, "", "", // Filters
		                                                            "server_create_time", "desc", // Sort order
		                                                            mAlertsNetListener); // network response listener
		// Uses the same 3000 ms duration as the ticket-count request.
		getSpiceManager().execute(r, mAppState.mAlertsRequestKey, 3 * DateUtils.SECOND_IN_MILLIS, mAlertsNetListener);
	}

	/**
	 * Both ticket rows start disabled; the open-tickets row is enabled in fill and the history row
	 * in the tickets listener, each only when its count is above 0.
	 */
	private void disableCountViews() {
		mOpenTickets.setEnabled(false);
		mTicketHistory.setEnabled(false);
	}

	/**
	 * Set up our listeners. This is called early (to register results with
	 * onStart) and used throughout the object lifetime.
	 */
	private void setupListeners() {
		// Every callback clears the notes request key so that onStart does not reattach to a
		// request that has finished or no longer exists.
		mNotesNetListener = new OnNetUIListener<Boolean>(getActivity(), OnNetListener.Timeout.DETECT){
			@Override
			protected void onNetUISuccess(Boolean result) {
				mAppState.mNotesRequestKey = null;
				// Takes the text from AppState rather than from the request, so a save that
				// completes after recreation still shows what was typed.
				setNotes(mAppState.mEditMachineNotes);
			}

			@Override
			protected void onNetUIFailure(Throwable ex) {
				mAppState.mNotesRequestKey = null;
				getEventListener().handleError(R.string.error_saving_machine_notes, ex);
			}

			@Override
			protected void onNetUIRequestNotFound() {
				mAppState.mNotesRequestKey = null;
			}
		};
		// Clears its request key on every outcome, in the same way as the notes listener.
		mTicketsNetListener = new OnNetUIListener<TicketSummary_Paged>(getActivity(), OnNetListener.Timeout.DETECT){

			@Override
			protected void onNetUISuccess(TicketSummary_Paged result) {
				mAppState.mTicketsRequestKey = null;
				// A total of 0 leaves the history row disabled with its previous value.
				if (result.totalCount > 0) {
					mTicketHistory.setEnabled(true);
					mTicketHistory.setValue(result.totalCount);
				}
			}

			@Override
			protected void onNetUIFailure(Throwable ex) {
				mAppState.mTicketsRequestKey = null;
				getEventListener().handleError(R.string.error_bad_server, ex);
			}

			@Override
			protected void onNetUIRequestNotFound() {
				mAppState.mTicketsRequestKey = null;
			}
		};
		if (mSupportsAlerts) {
			// Created only when alerts are supported; otherwise mAlertsNetListener stays null, so
			// every use of it is behind the same flag.
			mAlertsNetListener = new OnNetUIListener<AlertSummary_Paged>(getActivity(), OnNetListener.Timeout.DETECT) {

				@Override
				protected void onNetUISuccess(AlertSummary_Paged result) {
					mAppState.mAlertsRequestKey = null;
					AlertSummary mostSevereAlert = null;
					// With severities comparing as 2, 1, 1 in list order, the first 1 is picked
					// and the later equal one is not, so among equal severities the newest alert
					// wins under the descending time sort.
					for (AlertSummary a : result.result) {
						// Only a compareTo result greater than 0 replaces the current pick; the
						// first alert is always taken, and an empty result leaves null and falls
						// through to the "no alerts" branch.
						if (mostSevereAlert == null || mostSevereAlert.severity.compareTo(a.severity) > 0) {
							mostSevereAlert = a;
						}
					}
					// An empty list shows the same disabled "0" row that getRelatedAlerts sets
					// before the request.
					if (mostSevereAlert == null) {
						mRecentAlerts.setVisibility(View.GONE);
						mNoAlerts.setValue("0");
						mNoAlerts.setEnabled(false);
						mNoAlerts.setVisibility(View.VISIBLE);
					} else {
						// The row shows the chosen alert's message and its severity icon, with the
						// arrow that shows it can be tapped.
						mNoAlerts.setVisibility(View.GONE);
						mRecentAlerts.setEnabled(true);
						mRecentAlerts.setValue(mostSevereAlert.message);
						mRecentAlerts.setImage(mostSevereAlert.severity.icon());
						mRecentAlerts.setImageVisible(true);
						mRecentAlerts.setRightArrowVisible(true);
						mRecentAlerts.setVisibility(View.VISIBLE);
					}
				}

				@Override
				protected void onNetUIFailure(Throwable ex) {
					mAppState.mAlertsRequestKey = null;
					getEventListener().handleError(R.string.error_bad_server, ex);
				}

				@Override
				protected void onNetUIRequestNotFound() {
					mAppState.mAlertsRequestKey = null;
				}
			};
		}
	}

	@Override
	protected View onCreateDetailView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The container background is set before the layout is inflated into it.
		VersionDependent.setViewBackground(container, getActivity(), R.color.light_background);
		View v = inflater.inflate(R.layout.fragment_machine, container, false);
		// The bound fields exist only after this call, so disableCountViews and everything below
		// depend on it running first.
		ButterKnife.bind(this, v);

		mDetailView = v;

		// Ticket rows start disabled until counts arrive.
		disableCountViews();

		setLoadingView(R.layout.view_loading);

		// Applying RBAC
		PermissionsPolicy.Permissions procsPerm = PermissionsPolicy.sharedInstance().getPermissions("processes");
		PermissionsPolicy.Permissions startupPerm = PermissionsPolicy.sharedInstance().getPermissions("startupprograms");
		PermissionsPolicy.Permissions servicesPerm = PermissionsPolicy.sharedInstance().getPermissions("services");
		// Each section's permission is looked up by name in the shared policy; the tickets one
		// uses the identifier supplied by TicketSummary.
		PermissionsPolicy.Permissions ticketsPerm = PermissionsPolicy.sharedInstance().getPermissions(TicketSummary
				.permissionId());
		// Ticket rows are only hidden, not removed, because setPermissions and the listeners still
		// use them.
		if (ticketsPerm == PermissionsPolicy.Permissions.Hide) {
			mOpenTickets.setVisibility(View.GONE);
			mTicketHistory.setVisibility(View.GONE);
		}

		// Hidden sections are removed from the summary
		boolean reload = false;
		// Hidden process, startup and service rows are taken out of the summary layout, so their
		// click handlers cannot be reached.
		if (procsPerm == PermissionsPolicy.Permissions.Hide) {
			mMachineSummary.removeView(mRunningItem);
			reload = true;
		}
		if (startupPerm == PermissionsPolicy.Permissions.Hide) {
			mMachineSummary.removeView(mStartupItem);
			reload = true;
		}
		if (servicesPerm == PermissionsPolicy.Permissions.Hide) {
			mMachineSummary.removeView(mServicesItem);
			reload = true;
		}
		// The summary is redrawn only when at least one row was removed.
		if (reload) {
			mMachineSummary.invalidate();
		}

		// Tapping the notes image and tapping the notes row (onClickNotes) both open the same
		// editor.
		mNotesItem.setImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				editNotes();
			}
		});

		// Without alert support both alert rows stay gone, and fill never requests alerts.
		mRecentAlerts.setVisibility(mSupportsAlerts ? View.VISIBLE : View.GONE);
		mNoAlerts.setVisibility(mSupportsAlerts ? View.VISIBLE : View.GONE);

		return v;
	}

	@OnClick(R.id.installed)
	public void onClickInstalled(View v) {
		if (getEventListener() != null) {
			// The host picks the phone or tablet activity class; the program list gets the machine
			// ID and name under the plain "EntityID" and "EntityName" keys.
			Intent i = getEventListener().createPhoneTabletIntent(AllInstalledProgramsActivity.class, AllInstalledProgramsMasterDetailActivity.class);
			i.putExtra("EntityID", mMachineID);
			i.putExtra("EntityName", mMachineName);
			startActivity(i);
		}
	}

	@OnClick(R.id.startup)
	public void onClickStartup(View v) {
		if (getEventListener() != null) {
			// Same extras pattern as the installed-programs handler, for the startup-program list.
			Intent i = getEventListener().createPhoneTabletIntent(AllStartupProgramsActivity.class, AllStartupProgramsMasterDetailActivity.class);
			i.putExtra("EntityID", mMachineID);
			i.putExtra("EntityName", mMachineName);
			startActivity(i);
		}
	}

	@OnClick(R.id.running)
	public void onClickRunning(View v) {
		if (getEventListener() != null) {
			// Same extras pattern, for the running-process list.
			Intent i = getEventListener().createPhoneTabletIntent(AllRunningProcessesActivity.class, AllRunningProcessesMasterDetailActivity.class);
			i.putExtra("EntityID", mMachineID);
			i.putExtra("EntityName", mMachineName);
			startActivity(i);
		}
	}

	@OnClick(R.id.services)
	public void onClickServices(View v) {
		if (getEventListener() != null) {
			// Same extras pattern, for the service list.
			Intent i = getEventListener().createPhoneTabletIntent(AllServicesActivity.class, AllServicesMasterDetailActivity.class);
			i.putExtra("EntityID", mMachineID);
			i.putExtra("EntityName", mMachineName);
			startActivity(i);
		}
	}

	@OnClick(R.id.patches)
	public void onClickPatches(View v) {
		if (getEventListener() != null) {
			// This list has one activity for all devices and uses the named-entities extra keys
			// for title, subtitle and entity ID.
			Intent i = new Intent(getActivity(), MachineInstalledPatchesActivity.class);
			i.putExtra("com.selnenia.kace.k1mobile.activities.common.AbstractNamedEntitiesActivity.title", mMachineName);
			// The subtitle resource is picked by server version through
			// getVersionDependentResource with 2 as its last argument, the same choice onStart
			// makes for the patches row label.
			i.putExtra("com.selnenia.kace.k1mobile.activities.common.AbstractNamedEntitiesActivity.subtitle", getString(Utilities.getVersionDependentResource
					(R.string.machine_installed_patches, R.string.patches_reported_installed, 2)));
			i.putExtra("com.selnenia.kace.k1mobile.activities.common.AbstractNamedEntitiesActivity.entityID", mMachineID);
			startActivity(i);
		}
	}

	@OnClick(R.id.custom)
	public void onClickCustom(View v) {
		if (getEventListener() != null) {
			// Custom fields use the same named-entities extras with a fixed subtitle.
			Intent i = new Intent(getActivity(), MachineCustomFieldsActivity.class);
			i.putExtra("com.selnenia.kace.k1mobile.activities.common.AbstractNamedEntitiesActivity.title", mMachineName);
			i.putExtra("com.selnenia.kace.k1mobile.activities.common.AbstractNamedEntitiesActivity.subtitle", getString(R.string.machine_custom_fields));
			i.putExtra("com.selnenia.kace.k1mobile.activities.common.AbstractNamedEntitiesActivity.entityID", mMachineID);
			startActivity(i);
		}
	}

	@OnClick(R.id.uploaded)
	public void onClickUploaded(View v) {
		if (getEventListener() != null) {
			// Uploaded files use the same named-entities extras with a fixed subtitle.
			Intent i = new Intent(getActivity(), MachineUploadedFilesActivity.class);
			i.putExtra("com.selnenia.kace.k1mobile.activities.common.AbstractNamedEntitiesActivity.title", mMachineName);
			i.putExtra("com.selnenia.kace.k1mobile.activities.common.AbstractNamedEntitiesActivity.subtitle", getString(R.string.machine_uploaded_files));
			i.putExtra("com.selnenia.kace.k1mobile.activities.common.AbstractNamedEntitiesActivity.entityID", mMachineID);
			startActivity(i);
		}
	}

	@OnClick(R.id.printers)
	public void onClickPrinters(View v) {
		if (getEventListener() != null) {
			// The printer names are copied into an array for the list screen; mMachinePrinters is
			// assigned in fill, so this relies on fill having run.
			SimpleListActivity.startActivity(
					getActivity(),
					mMachinePrinters.toArray(new String[mMachinePrinters.size()]),
					mMachineName,
					getString(R.string.printers));
		}
	}

	@OnClick(R.id.hardware)
	public void onClickHardware(View v) {
		if (getEventListener() != null) {
			// Hardware, OS, agent and user screens receive the objects kept by fill together with
			// the machine name and IP.
			MachineHardwareActivity.startActivity(getActivity(), mHardwareInfo, mMachineName, mMachineIP);
		}
	}

	@OnClick(R.id.os)
	public void onClickOS(View v) {
		if (getEventListener() != null) {
			MachineOSActivity.startActivity(getActivity(), mOSInfo, mMachineName, mMachineIP);
		}
	}

	@OnClick(R.id.agent)
	public void onClickAgent(View v) {
		if (getEventListener() != null) {
			MachineAgentActivity.startActivity(getActivity(), mAgentInfo, mMachineName, mMachineIP);
		}
	}

	@OnClick(R.id.user)
	public void onClickUser(View v) {
		if (getEventListener() != null) {
			MachineUserActivity.startActivity(getActivity(), mMachineUserInfo, mMachineName, mMachineIP);
		}
	}

	@OnClick(R.id.network)
	public void onClickNetwork(View v) {
		if (getEventListener() != null) {
			// The network screen gets the machine ID and the interface list kept by fill.
			MachineNetworkInterfacesActivity.startActivity(getActivity(), mMachineID, mMachineName, mInterfaces);
		}
	}

	@OnClick(R.id.notes)
	public void onClickNotes(View v) {
		editNotes();
	}

	@OnClick(R.id.alerts)
	public void onClickAlerts(View v) {
		if (getEventListener() != null) {
			// AlertSummariesForDeviceActivity builds the intent itself from the machine ID and
			// name.
			startActivity(AlertSummariesForDeviceActivity.CreateAppropriate(getActivity(), mMachineID, mMachineName));
		}
	}

	/**
	 * Show the list of open tickets related to this machine.
	 */
	@OnClick(R.id.open_tickets)
	public void onOpenTicketsClicked(View v){
		if (getEventListener() != null) {
			// The tablet check selects the master-detail activity, and setupCommonIntents then
			// writes the extras under that class's keys.
			boolean isTablet = VersionDependent.deviceIsTablet(getActivity());
			Intent intent = new Intent(getActivity(), isTablet ?
				MachineRelatedTicketsMasterDetailActivity.class :
				MachineRelatedTicketsActivity.class);
			// No ticket state is set here, unlike the history handler.
			setupCommonIntents(isTablet, intent, R.string.open_tickets_title);
			startActivity(intent);
		}
	}

	@OnClick(R.id.ticket_history)
	public void onTicketHistoryClicked(View v){
		if (getEventListener() != null) {
			boolean isTablet = VersionDependent.deviceIsTablet(getActivity());
			Intent intent = new Intent(getActivity(), isTablet ?
				MachineRelatedTicketsMasterDetailActivity.class :
				MachineRelatedTicketsActivity.class);
			setupCommonIntents(isTablet, intent, R.string.history_tickets_title);
			// The state key follows the same phone or tablet choice as the target class.
			final String statusKey = isTablet ?
				"com.selnenia.kace.k1mobile.activities.inventory.MachineRelatedTicketsMasterDetailActivity.TICKET_STATE" :
				"com.selnenia.kace.k1mobile.activities.inventory.MachineRelatedTicketsActivity.TICKET_STATE";
			intent.putExtra(statusKey, TICKET_STATE_ALL);
			startActivity(intent);
		}
	}

	@OnClick(R.id.qrl_locator)
	public void onQRLlocatorClicked(ItemView v) {
		// Opens the locator app; the row is only visible when fill's manufacturer check passes.
		Utilities.launchQRL_App(getActivity());
	}

	@Override
	public void scrollToTop() {
		mScroll.smoothScrollTo(0, 0);
	}

	private void editNotes() {
		FragmentManager fm = getFragmentManager();
		// This fragment is the dialog's target with request code 1, so the result returns through
		// onActivityResult; the editor starts with the notes loaded by fill, which are "" rather
		// than null.
		TextEditDialogFragment.newMultiLineInstance(this,
				REQUEST_EDIT_MACHINE_NOTES,
				getString(R.string.machine_edit_notes),
				mMachineNotes,
				null).show(fm, DIALOG_EDIT_MACHINE_NOTES);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// With no host attached the result is dropped, including any edited notes.
		if(getEventListener() == null) {
			return;
		}

		if(requestCode == REQUEST_EDIT_MACHINE_NOTES) {
			// The input is stored before the result code is checked, so it is kept even when the
			// dialog was not confirmed.
			mAppState.mEditMachineNotes = data.getStringExtra("com.selnenia.kace.k1mobile.ui.TextEditDialogFragment.inputValue");

			// Save the edited notes on the server; the request key is kept for restoring the listener.
			if(resultCode == Activity.RESULT_OK) {
				SpiceTask r = K1000.getSession().putMachineNotes(mMachineID, mAppState.mEditMachineNotes,
				                                                 mNotesNetListener);
				// The key is stored before the request runs so that onStart can reattach
				// mNotesNetListener if the fragment is recreated while the save is in flight.
				mAppState.mNotesRequestKey = r.getSpiceKey();
				// The notes save passes -1L as its duration, unlike the 3000 ms used for the
				// ticket and alert lookups.
				getSpiceManager().execute(r, mAppState.mNotesRequestKey, -1L, mNotesNetListener);
			}
		}
	}

	@Override
	protected void fill(Machine machine) {
		mMachineID = machine.id;
		mMachineName = machine.name;
		mMachineIP = machine.getIp();
		mMachinePrinters = machine.getPrinters();
		mHardwareInfo = machine.getHardware();
		mOSInfo = machine.getOs();
		mAgentInfo = machine.getAgent();
		mMachineUserInfo = machine.getUser();
		mInterfaces = machine.getInterfaces();
		mMachineNotes = machine.getNotes(); // null is ok
		// The literal text "null" is treated like a missing value, so either case becomes the
		// empty string shown and edited.
		if (mMachineNotes == null || mMachineNotes.equals("null")) {
			mMachineNotes = "";
		}

		mNameItem.setValue(machine.name);
		mManualEntryItem.setValue(machine.manualEntry.stringResourceID());
		mModelItem.setValue(machine.getCsModel());
		mDescriptionItem.setValue(machine.getSystemDescription());
		mChassisItem.setValue(machine.getChassisType());
		// RAM is shown as the raw number plus the megabytes label, for example 4096 becomes "4096
		// " followed by that label.
		mRAMItem.setValue(machine.getRam() + " " + getString(R.string.megabytes));
		mMACItem.setValue(machine.getMac());
		mIPItem.setValue(machine.getIp());
		mProcessorsItem.setValue(machine.getProcessors());
		mOSNameItem.setValue(mOSInfo.getName());
		mServicePackItem.setValue(machine.getServicePack());
		mUptimeItem.setValue(Utilities.formatUptimeString(machine.getUptime()));
		mAgentVersionItem.setValue(machine.getClientVersion());
		mAgentTimezoneItem.setValue(machine.getTzAgent());
		mUserNameItem.setValue(machine.userName);
		// The locator row is hidden first, so a later fill with a different manufacturer cannot
		// leave it visible.
		mQrlLocatorItem.setVisibility(View.GONE);

		// Set visibility of the qrl locator button depending on the manufacturer
		if (machine.getHardware() != null && machine.getHardware().getManufacturer() != null
				&& machine.getHardware().getManufacturer().toUpperCase().contains("DELL")) {
			mQrlLocatorItem.setVisibility(View.VISIBLE);
		}

		// Ticket counts are skipped only when mPerms is Hide, and alerts also when alerts are
		// unsupported; a null mPerms still fetches both.
		if (mPerms != PermissionsPolicy.Permissions.Hide) {
			getRelatedTicketCounts(mMachineID);
		}

		if (mSupportsAlerts && mPerms != PermissionsPolicy.Permissions.Hide) {
			getRelatedAlerts(mMachineID);
		}

		// Connection status is not shown for archived or agentless machines
		if (!mForArchive && machine.manualEntry != MachineManualEntryType.AGENT_LESS) {
			final long connectionStatus = machine.getConnectionStatus();
			// Only a status of exactly 1 reads as connected; any other value, including 0, shows
			// disconnected.
			if (connectionStatus == 1) {
				mConnectionItem.setValue(getString(R.string.connected));
			} else {
				mConnectionItem.setValue(getString(R.string.disconnected));
			}
		}

		mLastInventoryItem.setValue(machine.getLastInventory());
		mCreatedItem.setValue(machine.getCreated());

		// Printer and interface counts are set even for archived machines.
		mPrintersItem.setValue(machine.getPrinters().size());
		mNetworkItem.setValue(machine.getInterfaces().size());

		if (!mForArchive) {
			mNotesItem.setValue(mMachineNotes);
			mInstalledItem.setValue(machine.getInstalledProgramCount());
			mStartupItem.setValue(machine.getStartupProgramCount());
			mRunningItem.setValue(machine.getProcessCount());
			mServicesItem.setValue(machine.getServiceCount());
			mPatchesItem.setValue(machine.getInstalledPatchCount());
			mCustomItem.setValue(machine.getCustomFieldCount());
			mUploadedItem.setValue(machine.getUploadedFileCount());
			mOpenTickets.setValue(machine.getRelatedTicketCount());
			// The open-tickets row becomes tappable only when the machine reports at least one
			// related ticket.
			if(machine.getRelatedTicketCount() > 0){
				mOpenTickets.setEnabled(true);
			}
		} else {
			// For archived machines the whole real-device group is hidden instead of filled.
			mRealDeviceGroup.setVisibility(View.GONE);
		}

		// Disk(s)
		mDisks.removeAllViews();
		for (int i = 0; i < machine.getDisks().size(); i++) {
			// Each disk gets a fresh row inflated with no parent, then added to mDisks below.
			View child = getActivity().getLayoutInflater().inflate(R.layout.item_machine_disk_info, null);

			TextView title = (TextView) child.findViewById(R.id.title);
			ValueItemView used = (ValueItemView) child.findViewById(R.id.used);
			ValueItemView free = (ValueItemView) child.findViewById(R.id.free);
			ValueItemView capacity = (ValueItemView) child.findViewById(R.id.capacity);

			Machine.Disk disk = machine.getDisks().get(i);

			title.setText(disk.name);
			// Used, free and size are shown as their toString values plus the gigabytes label.
			used.setValue(disk.getUsed().toString() + " " + getString(R.string.gigabytes));
			free.setValue(disk.getFree().toString() + " " + getString(R.string.gigabytes));
			capacity.setValue(disk.getSize().toString() + " " + getString(R.string.gigabytes));

			mDisks.addView(child);
		}

		// The remove button appears only when the launching intent sets "AllowRemove" to true;
		// without that extra it stays gone.
		if (getActivity().getIntent().getBooleanExtra("AllowRemove", false)) {
			mRemoveButton.setVisibility(View.VISIBLE);
		} else {
			mRemoveButton.setVisibility(View.GONE);
		}

		// Location
		if (machine.location != null) {
			mLocationItem.setValue(machine.location);
			mLocationItem.setVisibility(View.VISIBLE);
		} else {
			mLocationItem.setVisibility(View.GONE);
		}
	}

	/**
	 * fill reads mPerms, so the ticket and alert requests are suppressed only if this runs before
	 * fill; a value other than Hide shows both ticket rows.
	 */
	public void setPermissions(PermissionsPolicy.Permissions p) {
		mPerms = p;
		boolean visible = (p != PermissionsPolicy.Permissions.Hide);
		// The open-tickets row uses setPermitted while the history row uses plain visibility.
		mOpenTickets.setPermitted(visible);
		mTicketHistory.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Labels depend on the server version
		mAgentItem.setLabel(Utilities.getVersionDependentResource(R.string.k1000_agent, R.string.agent, 2));
		mAgentTimezoneItem.setLabel(Utilities.getVersionDependentResource(R.string.machine_agent_timezone, R.string.machine_device_timezone, 2));
		mPatchesItem.setLabel(Utilities.getVersionDependentResource(R.string.machine_installed_patches, R.string.patches_reported_installed, 2));

		// A stored key means a request was pending when the fragment was last torn down;
		// addListenerIfPending links the new listener only if the request is still running.
		if(mAppState.mNotesRequestKey != null && mNotesNetListener != null) {
			getSpiceManager().addListenerIfPending(Boolean.class, mAppState.mNotesRequestKey, mNotesNetListener );
		}
		if(mAppState.mTicketsRequestKey != null) {
			getSpiceManager().addListenerIfPending(TicketSummary_Paged.class, mAppState.mTicketsRequestKey,
			                                       mTicketsNetListener);
		}
		// The alerts listener exists only when alerts are supported, so the flag guards this
		// reattach.
		if(mSupportsAlerts && mAppState.mAlertsRequestKey != null) {
			getSpiceManager().addListenerIfPending(AlertSummary_Paged.class, mAppState.mAlertsRequestKey,
			                                       mAlertsNetListener);
		}
	}

	/**
	 * Callbacks the host supplies: choosing the phone or tablet activity class, receiving saved
	 * notes, and showing errors given as string resource IDs.
	 */
	public interface EventListener extends AbstractEntityFragment.EventListener {
		Intent createPhoneTabletIntent(Class phoneActivity, Class tabletActivity);
		void notesUpdated(String text);
		void handleError(int error, Throwable ex);
	}

	/**
	 * State for the fragment, saved with the instance state.
	 * Members of this class must be serializable.
	 */
	private static class AppState implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * The text from the notes dialog, kept so the notes listener can show it after a save
		 * finishes, even across recreation.
		 */
		String mEditMachineNotes;
		String mNotesRequestKey;
		String mTicketsRequestKey;
		String mAlertsRequestKey;
	}
}
