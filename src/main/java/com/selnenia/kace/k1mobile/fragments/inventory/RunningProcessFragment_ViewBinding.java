/*
 * Sets and clears the fragment's view fields. The constructor looks up each bound id in source and
 * assigns the result to the target's package-private fields. unbind nulls those same fields and
 * then forgets the target, so the binding can be cleared only once. Every field assigned in the
 * constructor is set back to null in unbind; a view added to one method has to be added to the
 * other.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class RunningProcessFragment_ViewBinding<T extends RunningProcessFragment> implements Unbinder {
  /**
   * Holds the fragment while bound; a null value marks a binding that has already been cleared.
   */
  protected T target;

  public RunningProcessFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup is required and typed. The quoted text names the field, so a missing id or a
    // view of another class raises an error that points at that field.
    target.mID = finder.findRequiredViewAsType(source, R.id.id, "field 'mID'", ValueItemView.class);
    target.mCreatedDate = finder.findRequiredViewAsType(source, R.id.createdDate, "field 'mCreatedDate'", ValueItemView.class);
    target.mModifiedDate = finder.findRequiredViewAsType(source, R.id.modifiedDate, "field 'mModifiedDate'", ValueItemView.class);
    target.mName = finder.findRequiredViewAsType(source, R.id.name, "field 'mName'", ValueItemView.class);
    target.mCommandExe = finder.findRequiredViewAsType(source, R.id.commandExe, "field 'mCommandExe'", ValueItemView.class);
    target.mCommandArgs = finder.findRequiredViewAsType(source, R.id.commandArgs, "field 'mCommandArgs'", ValueItemView.class);
    target.mFileName = finder.findRequiredViewAsType(source, R.id.fileName, "field 'mFileName'", ValueItemView.class);
    target.mFileDescription = finder.findRequiredViewAsType(source, R.id.fileDescription, "field 'mFileDescription'", ValueItemView.class);
    target.mFileVersion = finder.findRequiredViewAsType(source, R.id.fileVersion, "field 'mFileVersion'", ValueItemView.class);
    target.mProductName = finder.findRequiredViewAsType(source, R.id.productName, "field 'mProductName'", ValueItemView.class);
    target.mProductVersion = finder.findRequiredViewAsType(source, R.id.productVersion, "field 'mProductVersion'", ValueItemView.class);
    target.mCompanyName = finder.findRequiredViewAsType(source, R.id.companyName, "field 'mCompanyName'", ValueItemView.class);
    target.mAssignToLabel = finder.findRequiredViewAsType(source, R.id.assignToLabel, "field 'mAssignToLabel'", ValueItemView.class);
    target.mNotes = finder.findRequiredViewAsType(source, R.id.notes, "field 'mNotes'", ValueItemView.class);
    target.mCategory = finder.findRequiredViewAsType(source, R.id.category, "field 'mCategory'", ValueItemView.class);
    target.mThreat = finder.findRequiredViewAsType(source, R.id.threat, "field 'mThreat'", ValueItemView.class);
    // The ScrollView is cast to ScrollView rather than ValueItemView, matching the type of
    // mScroll.
    target.mScroll = finder.findRequiredViewAsType(source, R.id.scroll, "field 'mScroll'", ScrollView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws here instead of running the clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields lets the views be released while the fragment object itself lives on.
    target.mID = null;
    target.mCreatedDate = null;
    target.mModifiedDate = null;
    target.mName = null;
    target.mCommandExe = null;
    target.mCommandArgs = null;
    target.mFileName = null;
    target.mFileDescription = null;
    target.mFileVersion = null;
    target.mProductName = null;
    target.mProductVersion = null;
    target.mCompanyName = null;
    target.mAssignToLabel = null;
    target.mNotes = null;
    target.mCategory = null;
    target.mThreat = null;
    target.mScroll = null;

    // Clearing target last is what makes the check above fail on any later call.
    this.target = null;
  }
}
