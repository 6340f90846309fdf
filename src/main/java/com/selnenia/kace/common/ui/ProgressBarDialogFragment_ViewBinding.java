/*
 * Fills the four view fields of a ProgressBarDialogFragment from its inflated layout when
 * constructed, and unbind sets them back to null; the binding keeps its target only until unbind.
 */
package com.selnenia.kace.common.ui;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

// Generated code from Butter Knife. Do not modify!
public class ProgressBarDialogFragment_ViewBinding<T extends ProgressBarDialogFragment> implements Unbinder {
  protected T target;

  public ProgressBarDialogFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup is required, so a missing id fails here with the quoted field name in the error
    // instead of leaving a null field.
    target.mProgressPanel = finder.findRequiredView(source, R.id.progressPanel, "field 'mProgressPanel'");
    target.mProgressBar = finder.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mActivityText = finder.findRequiredViewAsType(source, R.id.saveActivityText, "field 'mActivityText'", TextView.class);
    target.mCheckBoxView = finder.findRequiredViewAsType(source, R.id.checkBox, "field 'mCheckBoxView'", ImageView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws, so each binding can be unbound only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mProgressPanel = null;
    target.mProgressBar = null;
    target.mActivityText = null;
    target.mCheckBoxView = null;

    this.target = null;
  }
}
