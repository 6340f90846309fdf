/*
 * Binds the views of a MachineHardwareFragment's hardware screen to the fragment's fields, wires
 * six of them to click handlers on the fragment, and undoes all of it on unbind. The constructor
 * looks up each view by resource id in the given source through the ButterKnife Finder and casts
 * it to the declared item type, so a missing or wrongly typed view fails while binding rather than
 * later. The clickable views are also kept in private fields so that unbind can detach their
 * listeners. unbind nulls the target's fields, clears those listeners and drops the target, and it
 * may be called only once.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.CountValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class MachineHardwareFragment_ViewBinding<T extends MachineHardwareFragment> implements Unbinder {
  /**
   * The bound fragment; unbind sets it to null, and that is how a second unbind is detected.
   */
  protected T target;

  /**
   * Kept only so that unbind can remove the click listener set on this view; the target's typed
   * field for the same view is cleared separately.
   */
  private View processorsViewRef;

  private View removableDrivesViewRef;

  private View soundDevicesViewRef;

  private View videoControllersViewRef;

  private View monitorViewRef;

  private View dellServiceInfoViewRef;

  public MachineHardwareFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // Reused for each clickable item: found once as a plain View, then cast into the field, stored
    // for unbind and given a listener.
    View view;
    target.mRamTotalItem = finder.findRequiredViewAsType(source, R.id.ramTotal, "field 'mRamTotalItem'", ValueItemView.class);
    target.mRamUsedItem = finder.findRequiredViewAsType(source, R.id.ramUsed, "field 'mRamUsedItem'", ValueItemView.class);
    target.mManufacturerItem = finder.findRequiredViewAsType(source, R.id.manufacturer, "field 'mManufacturerItem'", ValueItemView.class);
    target.mModelItem = finder.findRequiredViewAsType(source, R.id.model, "field 'mModelItem'", ValueItemView.class);
    target.mPrimaryBusItem = finder.findRequiredViewAsType(source, R.id.primaryBus, "field 'mPrimaryBusItem'", ValueItemView.class);
    target.mSecondaryBusItem = finder.findRequiredViewAsType(source, R.id.secondaryBus, "field 'mSecondaryBusItem'", ValueItemView.class);
    // The description names both the field and the handler, so an error for a missing view reports
    // both.
    view = finder.findRequiredView(source, R.id.processors, "field 'mProcessorsItem' and method 'onClickProcessors'");
    target.mProcessorsItem = finder.castView(view, R.id.processors, "field 'mProcessorsItem'", CountValueItemView.class);
    processorsViewRef = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier click is still being
    // handled, so a double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed straight through to the fragment's handler.
        target.onClickProcessors(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.removableDrives, "field 'mRemovableDrivesItem' and method 'onClickRemovableDrives'");
    target.mRemovableDrivesItem = finder.castView(view, R.id.removableDrives, "field 'mRemovableDrivesItem'", CountValueItemView.class);
    removableDrivesViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRemovableDrives(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.soundDevices, "field 'mSoundDevicesItem' and method 'onClickSoundDevices'");
    target.mSoundDevicesItem = finder.castView(view, R.id.soundDevices, "field 'mSoundDevicesItem'", CountValueItemView.class);
    soundDevicesViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSoundDevices(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.videoControllers, "field 'mVideoControllersItem' and method 'onClickVideoControllers'");
    target.mVideoControllersItem = finder.castView(view, R.id.videoControllers, "field 'mVideoControllersItem'", CountValueItemView.class);
    videoControllersViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickVideoControllers(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.monitor, "field 'mMonitorItem' and method 'onClickMonitor'");
    // This item and the next one are cast to ItemView rather than CountValueItemView, so the
    // layout must declare them with a compatible type or castView throws.
    target.mMonitorItem = finder.castView(view, R.id.monitor, "field 'mMonitorItem'", ItemView.class);
    monitorViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMonitor(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.dellServiceInfo, "field 'mDellServiceInfoItem' and method 'onClickDellServiceInfo'");
    target.mDellServiceInfoItem = finder.castView(view, R.id.dellServiceInfo, "field 'mDellServiceInfoItem'", ItemView.class);
    dellServiceInfoViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDellServiceInfo(p0);
      }
    });
    // The remaining BIOS fields are display-only, so they get no listener and no stored reference.
    target.mBiosNameItem = finder.findRequiredViewAsType(source, R.id.biosName, "field 'mBiosNameItem'", ValueItemView.class);
    target.mBiosVersionItem = finder.findRequiredViewAsType(source, R.id.biosVersion, "field 'mBiosVersionItem'", ValueItemView.class);
    target.mBiosManufacturerItem = finder.findRequiredViewAsType(source, R.id.biosManufacturer, "field 'mBiosManufacturerItem'", ValueItemView.class);
    target.mBiosDescriptionItem = finder.findRequiredViewAsType(source, R.id.biosDescription, "field 'mBiosDescriptionItem'", ValueItemView.class);
    target.mBiosIdItem = finder.findRequiredViewAsType(source, R.id.biosID, "field 'mBiosIdItem'", ValueItemView.class);
    target.mBiosSerialItem = finder.findRequiredViewAsType(source, R.id.biosSerial, "field 'mBiosSerialItem'", ValueItemView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Drops the fragment's references to the views, so these fields no longer hold them after
    // unbinding.
    target.mRamTotalItem = null;
    target.mRamUsedItem = null;
    target.mManufacturerItem = null;
    target.mModelItem = null;
    target.mPrimaryBusItem = null;
    target.mSecondaryBusItem = null;
    target.mProcessorsItem = null;
    target.mRemovableDrivesItem = null;
    target.mSoundDevicesItem = null;
    target.mVideoControllersItem = null;
    target.mMonitorItem = null;
    target.mDellServiceInfoItem = null;
    target.mBiosNameItem = null;
    target.mBiosVersionItem = null;
    target.mBiosManufacturerItem = null;
    target.mBiosDescriptionItem = null;
    target.mBiosIdItem = null;
    target.mBiosSerialItem = null;

    // Listeners are removed before the references are dropped. Each anonymous listener refers to
    // target, so leaving it on the view would keep the fragment reachable from the view.
    processorsViewRef.setOnClickListener(null);
    processorsViewRef = null;
    removableDrivesViewRef.setOnClickListener(null);
    removableDrivesViewRef = null;
    soundDevicesViewRef.setOnClickListener(null);
    soundDevicesViewRef = null;
    videoControllersViewRef.setOnClickListener(null);
    videoControllersViewRef = null;
    monitorViewRef.setOnClickListener(null);
    monitorViewRef = null;
    dellServiceInfoViewRef.setOnClickListener(null);
    dellServiceInfoViewRef = null;

    // Cleared last, which marks this binding as used up.
    this.target = null;
  }
}
