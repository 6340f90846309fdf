/*
 * Connects a MachineFragment to its inflated layout. The constructor resolves every view id
 * through the Finder and stores each result in the fragment's fields. For the clickable items it
 * also installs a debounced click listener that forwards taps to the fragment's handler methods,
 * and it keeps each of those views in a private field. unbind reverses all of this: it nulls the
 * fragment's view fields, removes every listener through the saved views and clears the target,
 * after which a second unbind call throws. The constructor must run once, against a fully inflated
 * layout, before any field is used.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.CountValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ItemView;
import com.selnenia.kace.k1mobile.ui.item.MultilineImageValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

/**
 * The type parameter lets any subclass of MachineFragment be bound by this code, since only
 * members declared on MachineFragment are touched.
 */
public class MachineFragment_ViewBinding<T extends MachineFragment> implements Unbinder {
  /**
   * The fragment being bound; it becomes null once unbind has run, and that null is how a repeated
   * unbind is detected.
   */
  protected T target;

  /**
   * Each ...ClickView field holds the same view that was also cast into a target field. It is kept
   * here because unbind removes the listener only after it has already nulled the target's fields,
   * so it cannot read the view back from the fragment.
   */
  private View qrlLocatorClickView;

  private View hardwareClickView;

  private View printersClickView;

  private View networkClickView;

  private View agentClickView;

  private View userClickView;

  private View osClickView;

  private View notesClickView;

  private View installedClickView;

  private View customClickView;

  private View startupClickView;

  private View runningClickView;

  private View servicesClickView;

  private View patchesClickView;

  private View uploadedClickView;

  private View openTicketsClickView;

  private View ticketHistoryClickView;

  private View alertsClickView;

  private View removeButtonClickView;

  /**
   * finder decides how ids are looked up in source. Every lookup here is the required kind, so a
   * layout missing any id, or holding a view of another type, makes construction throw with the
   * quoted field description in the message. Each field is set before its listener exists, so no
   * handler can run while that field is still unset.
   */
  public MachineFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // Reused for each clickable item: it holds the untyped lookup result, so one lookup serves
    // both the typed field and the listener.
    View view;
    // Non-clickable fields take a single typed lookup and get no listener.
    target.mNameItem = finder.findRequiredViewAsType(source, R.id.name, "field 'mNameItem'", ValueItemView.class);
    target.mLocationItem = finder.findRequiredViewAsType(source, R.id.location, "field 'mLocationItem'", ValueItemView.class);
    target.mMachineSummary = finder.findRequiredViewAsType(source, R.id.machineSummary, "field 'mMachineSummary'", LinearLayout.class);
    target.mManualEntryItem = finder.findRequiredViewAsType(source, R.id.manualEntry, "field 'mManualEntryItem'", ValueItemView.class);
    target.mDescriptionItem = finder.findRequiredViewAsType(source, R.id.description, "field 'mDescriptionItem'", ValueItemView.class);
    target.mModelItem = finder.findRequiredViewAsType(source, R.id.model, "field 'mModelItem'", ValueItemView.class);
    target.mChassisItem = finder.findRequiredViewAsType(source, R.id.chassis, "field 'mChassisItem'", ValueItemView.class);
    target.mRAMItem = finder.findRequiredViewAsType(source, R.id.ram, "field 'mRAMItem'", ValueItemView.class);
    target.mIPItem = finder.findRequiredViewAsType(source, R.id.ip, "field 'mIPItem'", ValueItemView.class);
    target.mMACItem = finder.findRequiredViewAsType(source, R.id.mac, "field 'mMACItem'", ValueItemView.class);
    target.mOSNameItem = finder.findRequiredViewAsType(source, R.id.osName, "field 'mOSNameItem'", ValueItemView.class);
    target.mServicePackItem = finder.findRequiredViewAsType(source, R.id.servicePack, "field 'mServicePackItem'", ValueItemView.class);
    target.mProcessorsItem = finder.findRequiredViewAsType(source, R.id.processors, "field 'mProcessorsItem'", ValueItemView.class);
    target.mUptimeItem = finder.findRequiredViewAsType(source, R.id.uptime, "field 'mUptimeItem'", ValueItemView.class);
    target.mAgentVersionItem = finder.findRequiredViewAsType(source, R.id.agentVersion, "field 'mAgentVersionItem'", ValueItemView.class);
    target.mAgentTimezoneItem = finder.findRequiredViewAsType(source, R.id.agentTimezone, "field 'mAgentTimezoneItem'", ValueItemView.class);
    target.mUserNameItem = finder.findRequiredViewAsType(source, R.id.userName, "field 'mUserNameItem'", ValueItemView.class);
    target.mConnectionItem = finder.findRequiredViewAsType(source, R.id.connection, "field 'mConnectionItem'", ValueItemView.class);
    target.mLastInventoryItem = finder.findRequiredViewAsType(source, R.id.lastInventory, "field 'mLastInventoryItem'", ValueItemView.class);
    target.mCreatedItem = finder.findRequiredViewAsType(source, R.id.created, "field 'mCreatedItem'", ValueItemView.class);
    // For clickable items the view is found once, untyped, and then cast into the field. The
    // description names both the field and the handler method, so a failure points at either one.
    view = finder.findRequiredView(source, R.id.qrl_locator, "field 'mQrlLocatorItem' and method 'onQRLlocatorClicked'");
    target.mQrlLocatorItem = finder.castView(view, R.id.qrl_locator, "field 'mQrlLocatorItem'", ItemView.class);
    // Saved before the listener is set, so unbind can still reach this view after
    // target.mQrlLocatorItem has been nulled.
    qrlLocatorClickView = view;
    // DebouncingOnClickListener drops a tap that arrives before the previous one has been handled,
    // so rapid taps do not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the other handlers, onQRLlocatorClicked is called through castParam. castParam
        // casts the clicked view to that method's declared parameter type, and if the cast fails
        // it reports doClick argument 0 and handler argument 0.
        target.onQRLlocatorClicked(finder.castParam(p0, "doClick", 0, "onQRLlocatorClicked", 0));
      }
    });
    // The same find, cast, remember and listen sequence repeats for each clickable item below;
    // only the id, the field type and the handler change.
    view = finder.findRequiredView(source, R.id.hardware, "field 'mHardwareItem' and method 'onClickHardware'");
    target.mHardwareItem = finder.castView(view, R.id.hardware, "field 'mHardwareItem'", ItemView.class);
    hardwareClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The listener captures the constructor's final target parameter, not this.target, so
        // clearing this.target alone would not stop it; only removing the listener in unbind does.
        target.onClickHardware(p0);
      }
    });
    // Printers, network and the other counters are cast to CountValueItemView, while hardware,
    // agent, user and OS use the plainer ItemView; the wiring is otherwise identical.
    view = finder.findRequiredView(source, R.id.printers, "field 'mPrintersItem' and method 'onClickPrinters'");
    target.mPrintersItem = finder.castView(view, R.id.printers, "field 'mPrintersItem'", CountValueItemView.class);
    printersClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPrinters(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.network, "field 'mNetworkItem' and method 'onClickNetwork'");
    target.mNetworkItem = finder.castView(view, R.id.network, "field 'mNetworkItem'", CountValueItemView.class);
    networkClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNetwork(p0);
      }
    });
    // mDisks is a container with no click handler, so it takes the single typed lookup.
    target.mDisks = finder.findRequiredViewAsType(source, R.id.disks, "field 'mDisks'", LinearLayout.class);
    view = finder.findRequiredView(source, R.id.agent, "field 'mAgentItem' and method 'onClickAgent'");
    target.mAgentItem = finder.castView(view, R.id.agent, "field 'mAgentItem'", ItemView.class);
    agentClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAgent(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.user, "field 'mUserItem' and method 'onClickUser'");
    target.mUserItem = finder.castView(view, R.id.user, "field 'mUserItem'", ItemView.class);
    userClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUser(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.os, "field 'mOSItem' and method 'onClickOS'");
    target.mOSItem = finder.castView(view, R.id.os, "field 'mOSItem'", ItemView.class);
    osClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOS(p0);
      }
    });
    // Notes and alerts are cast to MultilineImageValueItemView, so the layout must use that type
    // for these two ids.
    view = finder.findRequiredView(source, R.id.notes, "field 'mNotesItem' and method 'onClickNotes'");
    target.mNotesItem = finder.castView(view, R.id.notes, "field 'mNotesItem'", MultilineImageValueItemView.class);
    notesClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNotes(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.installed, "field 'mInstalledItem' and method 'onClickInstalled'");
    target.mInstalledItem = finder.castView(view, R.id.installed, "field 'mInstalledItem'", CountValueItemView.class);
    installedClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickInstalled(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.custom, "field 'mCustomItem' and method 'onClickCustom'");
    target.mCustomItem = finder.castView(view, R.id.custom, "field 'mCustomItem'", CountValueItemView.class);
    customClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCustom(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.startup, "field 'mStartupItem' and method 'onClickStartup'");
    target.mStartupItem = finder.castView(view, R.id.startup, "field 'mStartupItem'", CountValueItemView.class);
    startupClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStartup(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.running, "field 'mRunningItem' and method 'onClickRunning'");
    target.mRunningItem = finder.castView(view, R.id.running, "field 'mRunningItem'", CountValueItemView.class);
    runningClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRunning(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.services, "field 'mServicesItem' and method 'onClickServices'");
    target.mServicesItem = finder.castView(view, R.id.services, "field 'mServicesItem'", CountValueItemView.class);
    servicesClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickServices(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.patches, "field 'mPatchesItem' and method 'onClickPatches'");
    target.mPatchesItem = finder.castView(view, R.id.patches, "field 'mPatchesItem'", CountValueItemView.class);
    patchesClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPatches(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.uploaded, "field 'mUploadedItem' and method 'onClickUploaded'");
    target.mUploadedItem = finder.castView(view, R.id.uploaded, "field 'mUploadedItem'", CountValueItemView.class);
    uploadedClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUploaded(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.open_tickets, "field 'mOpenTickets' and method 'onOpenTicketsClicked'");
    target.mOpenTickets = finder.castView(view, R.id.open_tickets, "field 'mOpenTickets'", CountValueItemView.class);
    openTicketsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenTicketsClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ticket_history, "field 'mTicketHistory' and method 'onTicketHistoryClicked'");
    target.mTicketHistory = finder.castView(view, R.id.ticket_history, "field 'mTicketHistory'", CountValueItemView.class);
    ticketHistoryClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTicketHistoryClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.alerts, "field 'mRecentAlerts' and method 'onClickAlerts'");
    target.mRecentAlerts = finder.castView(view, R.id.alerts, "field 'mRecentAlerts'", MultilineImageValueItemView.class);
    alertsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAlerts(p0);
      }
    });
    // mNoAlerts has the same type as the clickable counters but gets no listener, so tapping it
    // calls nothing.
    target.mNoAlerts = finder.findRequiredViewAsType(source, R.id.alerts_none, "field 'mNoAlerts'", CountValueItemView.class);
    target.mScroll = finder.findRequiredViewAsType(source, R.id.scroll, "field 'mScroll'", ScrollView.class);
    view = finder.findRequiredView(source, R.id.remove_button, "field 'mRemoveButton' and method 'onClickRemove'");
    target.mRemoveButton = finder.castView(view, R.id.remove_button, "field 'mRemoveButton'", TextView.class);
    removeButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRemove(p0);
      }
    });
    // Looked up without a cast, so no type check is done and the field can hold any View.
    target.mRealDeviceGroup = finder.findRequiredView(source, R.id.realDeviceGroup, "field 'mRealDeviceGroup'");
  }

  /**
   * Teardown runs in two stages: first the fragment's view fields, then the listeners through the
   * saved click views.
   */
  @Override
  public void unbind() {
    // Read into a local so the null check and all the clearing below work on one value.
    T target = this.target;
    // After the first call this.target is null, so any further call ends here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fragment's references lets the view tree be released while the fragment object
    // itself lives on.
    target.mNameItem = null;
    target.mLocationItem = null;
    target.mMachineSummary = null;
    target.mManualEntryItem = null;
    target.mDescriptionItem = null;
    target.mModelItem = null;
    target.mChassisItem = null;
    target.mRAMItem = null;
    target.mIPItem = null;
    target.mMACItem = null;
    target.mOSNameItem = null;
    target.mServicePackItem = null;
    target.mProcessorsItem = null;
    target.mUptimeItem = null;
    target.mAgentVersionItem = null;
    target.mAgentTimezoneItem = null;
    target.mUserNameItem = null;
    target.mConnectionItem = null;
    target.mLastInventoryItem = null;
    target.mCreatedItem = null;
    target.mQrlLocatorItem = null;
    target.mHardwareItem = null;
    target.mPrintersItem = null;
    target.mNetworkItem = null;
    target.mDisks = null;
    target.mAgentItem = null;
    target.mUserItem = null;
    target.mOSItem = null;
    target.mNotesItem = null;
    target.mInstalledItem = null;
    target.mCustomItem = null;
    target.mStartupItem = null;
    target.mRunningItem = null;
    target.mServicesItem = null;
    target.mPatchesItem = null;
    target.mUploadedItem = null;
    target.mOpenTickets = null;
    target.mTicketHistory = null;
    target.mRecentAlerts = null;
    target.mNoAlerts = null;
    target.mScroll = null;
    target.mRemoveButton = null;
    target.mRealDeviceGroup = null;

    // setOnClickListener(null) drops the anonymous listener, which holds the fragment, so the view
    // no longer keeps the fragment reachable. The saved view field is then cleared as well.
    qrlLocatorClickView.setOnClickListener(null);
    qrlLocatorClickView = null;
    hardwareClickView.setOnClickListener(null);
    hardwareClickView = null;
    printersClickView.setOnClickListener(null);
    printersClickView = null;
    networkClickView.setOnClickListener(null);
    networkClickView = null;
    agentClickView.setOnClickListener(null);
    agentClickView = null;
    userClickView.setOnClickListener(null);
    userClickView = null;
    osClickView.setOnClickListener(null);
    osClickView = null;
    notesClickView.setOnClickListener(null);
    notesClickView = null;
    installedClickView.setOnClickListener(null);
    installedClickView = null;
    customClickView.setOnClickListener(null);
    customClickView = null;
    startupClickView.setOnClickListener(null);
    startupClickView = null;
    runningClickView.setOnClickListener(null);
    runningClickView = null;
    servicesClickView.setOnClickListener(null);
    servicesClickView = null;
    patchesClickView.setOnClickListener(null);
    patchesClickView = null;
    uploadedClickView.setOnClickListener(null);
    uploadedClickView = null;
    openTicketsClickView.setOnClickListener(null);
    openTicketsClickView = null;
    ticketHistoryClickView.setOnClickListener(null);
    ticketHistoryClickView = null;
    alertsClickView.setOnClickListener(null);
    alertsClickView = null;
    removeButtonClickView.setOnClickListener(null);
    removeButtonClickView = null;

    // Cleared last, so a failure partway through teardown leaves target set.
    this.target = null;
  }
}
