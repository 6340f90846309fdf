/*
 * Resolves each view that MachineAgentActivity declares with @BindView. Each lookup goes by id on
 * the given source and casts to the expected type, and the result is written straight into the
 * target's package-private fields. unbind reverses this by nulling every field and dropping the
 * target reference, so the binding can be cleared only once.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class MachineAgentActivity_ViewBinding<T extends MachineAgentActivity> implements Unbinder {
  protected T target;

  public MachineAgentActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception that names the field if the id is missing or
    // the view has the wrong type.
    target.agent_summary_label = finder.findRequiredViewAsType(source, R.id.agent_summary_label, "field 'agent_summary_label'", TextView.class);
    target.agentVersion = finder.findRequiredViewAsType(source, R.id.agentVersion, "field 'agentVersion'", ValueItemView.class);
    target.ampVersion = finder.findRequiredViewAsType(source, R.id.ampVersion, "field 'ampVersion'", ValueItemView.class);
    target.ampConnected = finder.findRequiredViewAsType(source, R.id.ampConnected, "field 'ampConnected'", ValueItemView.class);
    target.ampDisconnected = finder.findRequiredViewAsType(source, R.id.ampDisconnected, "field 'ampDisconnected'", ValueItemView.class);
    target.kaceId = finder.findRequiredViewAsType(source, R.id.kaceId, "field 'kaceId'", ValueItemView.class);
    target.databaseId = finder.findRequiredViewAsType(source, R.id.databaseId, "field 'databaseId'", ValueItemView.class);
    target.lastInventory = finder.findRequiredViewAsType(source, R.id.lastInventory, "field 'lastInventory'", ValueItemView.class);
    target.lastSync = finder.findRequiredViewAsType(source, R.id.lastSync, "field 'lastSync'", ValueItemView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.agent_summary_label = null;
    target.agentVersion = null;
    target.ampVersion = null;
    target.ampConnected = null;
    target.ampDisconnected = null;
    target.kaceId = null;
    target.databaseId = null;
    target.lastInventory = null;
    target.lastSync = null;

    // Dropping the reference releases the activity and marks the binding as cleared.
    this.target = null;
  }
}
