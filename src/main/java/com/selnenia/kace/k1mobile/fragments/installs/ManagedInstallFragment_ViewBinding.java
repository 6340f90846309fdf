/*
 * Binds a ManagedInstallFragment's view fields to views looked up by id in the given source, and
 * routes clicks on the deployment machines and add/remove machine rows to the fragment. The
 * constructor does every lookup at once and stops at the first required id that is missing or of
 * the wrong type. unbind nulls each field set there, detaches the two listeners and drops the
 * target. Construction and unbind pair one to one, so a second unbind throws.
 */
package com.selnenia.kace.k1mobile.fragments.installs;

import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.CountValueItemView;
import com.selnenia.kace.k1mobile.ui.item.IntegerCountValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class ManagedInstallFragment_ViewBinding<T extends ManagedInstallFragment> implements Unbinder {
  /**
   * The fragment whose fields are filled; unbind sets it to null, which marks this binding as
   * spent.
   */
  protected T target;

  /**
   * Kept so unbind can remove the click listener set on the deployment machines view.
   */
  private View view2131296427;

  /**
   * Kept so unbind can remove the click listener set on the add/remove machine view.
   */
  private View view2131296286;

  /**
   * The description string passed with each lookup goes into the error message when that view is
   * missing or mistyped.
   */
  public ManagedInstallFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredViewAsType looks up the id and checks the class in one step, so a layout with
    // the wrong view type fails here rather than at a later use.
    target.mScroll = finder.findRequiredViewAsType(source, R.id.scroll, "field 'mScroll'", ScrollView.class);
    target.install_using = finder.findRequiredViewAsType(source, R.id.install_using, "field 'install_using'", ValueItemView.class);
    target.install_params = finder.findRequiredViewAsType(source, R.id.install_params, "field 'install_params'", ValueItemView.class);
    target.install_full_command_line = finder.findRequiredViewAsType(source, R.id.install_full_command_line, "field 'install_full_command_line'", ValueItemView.class);
    target.uninstall = finder.findRequiredViewAsType(source, R.id.uninstall, "field 'uninstall'", ValueItemView.class);
    target.run_only = finder.findRequiredViewAsType(source, R.id.run_only, "field 'run_only'", ValueItemView.class);
    target.dont_prepend_msi = finder.findRequiredViewAsType(source, R.id.dont_prepend_msi, "field 'dont_prepend_msi'", ValueItemView.class);
    target.remove_downloaded_files = finder.findRequiredViewAsType(source, R.id.remove_downloaded_files, "field 'remove_downloaded_files'", ValueItemView.class);
    target.notes = finder.findRequiredViewAsType(source, R.id.notes, "field 'notes'", ValueItemView.class);
    target.managed_action = finder.findRequiredViewAsType(source, R.id.managed_action, "field 'managed_action'", ValueItemView.class);
    target.target_all_machines = finder.findRequiredViewAsType(source, R.id.target_all_machines, "field 'target_all_machines'", ValueItemView.class);
    target.deploy_order = finder.findRequiredViewAsType(source, R.id.deploy_order, "field 'deploy_order'", CountValueItemView.class);
    target.max_attempts = finder.findRequiredViewAsType(source, R.id.max_attempts, "field 'max_attempts'", CountValueItemView.class);
    target.alternate_location = finder.findRequiredViewAsType(source, R.id.alternate_location, "field 'alternate_location'", ValueItemView.class);
    target.alter_location_checksum = finder.findRequiredViewAsType(source, R.id.alter_location_checksum, "field 'alter_location_checksum'", ValueItemView.class);
    target.alter_location_username = finder.findRequiredViewAsType(source, R.id.alter_location_username, "field 'alter_location_username'", ValueItemView.class);
    target.allow_snooze = finder.findRequiredViewAsType(source, R.id.allow_snooze, "field 'allow_snooze'", ValueItemView.class);
    target.snooze_message = finder.findRequiredViewAsType(source, R.id.snooze_message, "field 'snooze_message'", ValueItemView.class);
    target.snooze_timeout = finder.findRequiredViewAsType(source, R.id.snooze_timeout, "field 'snooze_timeout'", CountValueItemView.class);
    target.snooze_action = finder.findRequiredViewAsType(source, R.id.snooze_action, "field 'snooze_action'", ValueItemView.class);
    target.pre_install_message = finder.findRequiredViewAsType(source, R.id.pre_install_message, "field 'pre_install_message'", ValueItemView.class);
    target.pre_install_message_timeout = finder.findRequiredViewAsType(source, R.id.pre_install_message_timeout, "field 'pre_install_message_timeout'", CountValueItemView.class);
    target.pre_install_message_timeout_action = finder.findRequiredViewAsType(source, R.id.pre_install_message_timeout_action, "field 'pre_install_message_timeout_action'", ValueItemView.class);
    target.post_install_message = finder.findRequiredViewAsType(source, R.id.post_install_message, "field 'post_install_message'", ValueItemView.class);
    target.post_install_message_timeout = finder.findRequiredViewAsType(source, R.id.post_install_message_timeout, "field 'post_install_message_timeout'", CountValueItemView.class);
    target.open_window = finder.findRequiredViewAsType(source, R.id.open_window, "field 'open_window'", CountValueItemView.class);
    target.close_window = finder.findRequiredViewAsType(source, R.id.close_window, "field 'close_window'", CountValueItemView.class);
    // Clickable rows are looked up in two steps: findRequiredView returns the raw View that gets
    // the listener, then castView type-checks it for the field, so the field and the listener
    // share one view.
    view = finder.findRequiredView(source, R.id.deployment_machines, "field 'deployment_machines' and method 'onClickDeploymentMachines'");
    target.deployment_machines = finder.castView(view, R.id.deployment_machines, "field 'deployment_machines'", CountValueItemView.class);
    view2131296427 = view;
    // The debouncing listener drops clicks that arrive while an earlier click is still being
    // handled, so a quick double tap reaches onClickDeploymentMachines once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View clicked
      ) {
        target.onClickDeploymentMachines(clicked);
      }
    });
    target.total_machines = finder.findRequiredViewAsType(source, R.id.total_machines, "field 'total_machines'", CountValueItemView.class);
    // remaining_machines is the only machine count bound as IntegerCountValueItemView; the others
    // are CountValueItemView.
    target.remaining_machines = finder.findRequiredViewAsType(source, R.id.remaining_machines, "field 'remaining_machines'", IntegerCountValueItemView.class);
    target.failed_machines = finder.findRequiredViewAsType(source, R.id.failed_machines, "field 'failed_machines'", CountValueItemView.class);
    // Same pattern as deployment machines, but the field is a plain ItemView and clicks go to
    // onClickAddRemoveMachine.
    view = finder.findRequiredView(source, R.id.add_remove_machine, "field 'add_remove_machine' and method 'onClickAddRemoveMachine'");
    target.add_remove_machine = finder.castView(view, R.id.add_remove_machine, "field 'add_remove_machine'", ItemView.class);
    view2131296286 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View clicked
      ) {
        target.onClickAddRemoveMachine(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran; throwing stops the call before it reaches the
    // listener fields, which are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mScroll = null;
    target.install_using = null;
    target.install_params = null;
    target.install_full_command_line = null;
    target.uninstall = null;
    target.run_only = null;
    target.dont_prepend_msi = null;
    target.remove_downloaded_files = null;
    target.notes = null;
    target.managed_action = null;
    target.target_all_machines = null;
    target.deploy_order = null;
    target.max_attempts = null;
    target.alternate_location = null;
    target.alter_location_checksum = null;
    target.alter_location_username = null;
    target.allow_snooze = null;
    target.snooze_message = null;
    target.snooze_timeout = null;
    target.snooze_action = null;
    target.pre_install_message = null;
    target.pre_install_message_timeout = null;
    target.pre_install_message_timeout_action = null;
    target.post_install_message = null;
    target.post_install_message_timeout = null;
    target.open_window = null;
    target.close_window = null;
    target.deployment_machines = null;
    target.total_machines = null;
    target.remaining_machines = null;
    target.failed_machines = null;
    target.add_remove_machine = null;

    // The anonymous listeners hold the target, so leaving them set would keep the fragment
    // reachable from its views after unbind.
    view2131296427.setOnClickListener(null);
    view2131296427 = null;
    view2131296286.setOnClickListener(null);
    view2131296286 = null;

    // Clearing target last is what makes a later unbind call throw.
    this.target = null;
  }
}
