/*
 * Binds and unbinds the sixteen value views of MachineOSActivity for ButterKnife. The constructor
 * finds each required view by its R.id in the source and stores it in the matching field of the
 * target. unbind nulls every one of those fields and then drops target, so a second unbind throws.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class MachineOSActivity_ViewBinding<T extends MachineOSActivity> implements Unbinder {
  /**
   * Holds the activity whose fields are filled; it becomes null after unbind, which is how a
   * repeated unbind is detected.
   */
  protected T target;

  public MachineOSActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup throws if its view is missing or has another type, naming the field in the
    // message. A layout lacking any of these ids therefore fails at bind time, not later in
    // onResume.
    target.osName = finder.findRequiredViewAsType(source, R.id.osName, "field 'osName'", ValueItemView.class);
    target.servicePack = finder.findRequiredViewAsType(source, R.id.servicePack, "field 'servicePack'", ValueItemView.class);
    target.version = finder.findRequiredViewAsType(source, R.id.version, "field 'version'", ValueItemView.class);
    target.build = finder.findRequiredViewAsType(source, R.id.build, "field 'build'", ValueItemView.class);
    target.number = finder.findRequiredViewAsType(source, R.id.number, "field 'number'", ValueItemView.class);
    target.architecture = finder.findRequiredViewAsType(source, R.id.architecture, "field 'architecture'", ValueItemView.class);
    target.domain = finder.findRequiredViewAsType(source, R.id.domain, "field 'domain'", ValueItemView.class);
    target.installedDate = finder.findRequiredViewAsType(source, R.id.installedDate, "field 'installedDate'", ValueItemView.class);
    target.lastSystemReboot = finder.findRequiredViewAsType(source, R.id.lastSystemReboot, "field 'lastSystemReboot'", ValueItemView.class);
    target.lastSystemShutdown = finder.findRequiredViewAsType(source, R.id.lastSystemShutdown, "field 'lastSystemShutdown'", ValueItemView.class);
    target.uptimeSinceLastReboot = finder.findRequiredViewAsType(source, R.id.uptimeSinceLastReboot, "field 'uptimeSinceLastReboot'", ValueItemView.class);
    target.systemDirectory = finder.findRequiredViewAsType(source, R.id.systemDirectory, "field 'systemDirectory'", ValueItemView.class);
    target.registrySize = finder.findRequiredViewAsType(source, R.id.registrySize, "field 'registrySize'", ValueItemView.class);
    target.registryMaxSize = finder.findRequiredViewAsType(source, R.id.registryMaxSize, "field 'registryMaxSize'", ValueItemView.class);
    target.pagefileSize = finder.findRequiredViewAsType(source, R.id.pagefileSize, "field 'pagefileSize'", ValueItemView.class);
    target.pagefileMaxSize = finder.findRequiredViewAsType(source, R.id.pagefileMaxSize, "field 'pagefileMaxSize'", ValueItemView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice, since target is cleared at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each field means the activity no longer holds its views after unbinding.
    target.osName = null;
    target.servicePack = null;
    target.version = null;
    target.build = null;
    target.number = null;
    target.architecture = null;
    target.domain = null;
    target.installedDate = null;
    target.lastSystemReboot = null;
    target.lastSystemShutdown = null;
    target.uptimeSinceLastReboot = null;
    target.systemDirectory = null;
    target.registrySize = null;
    target.registryMaxSize = null;
    target.pagefileSize = null;
    target.pagefileMaxSize = null;

    // Cleared last, after the fields, which marks this binding as used up for the check above.
    this.target = null;
  }
}
