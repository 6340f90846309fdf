/*
 * Wires the views of a ServiceFragment layout into the fragment's fields and later clears them.
 * The constructor looks up each view by resource id in source, checks its class, and stores it in
 * the matching field of target, so after construction all 23 fields (22 ValueItemView rows and one
 * ScrollView) point into the inflated layout. unbind reverses this by nulling the same fields and
 * then dropping target. It works once per instance: a second call finds target null and throws.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class ServiceFragment_ViewBinding<T extends ServiceFragment>
        implements Unbinder {
    /**
     * The fragment whose fields are filled; it is set from construction until unbind, and its null
     * state is what marks the binding as cleared.
     */
    protected T target;

    /**
     * Each lookup is required: if source has no view with the id, or the view is not of the given
     * class, ButterKnife throws and puts the quoted field description in the message. A layout
     * change that drops or retypes one of these ids therefore fails here rather than later as a
     * null field.
     */
    public ServiceFragment_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;
        // The ID row is looked up under R.id.id, whereas StartupProgramFragment_ViewBinding uses
        // R.id.idValue, so the layout inflated for this fragment must carry this id.
        target.mID = finder.findRequiredViewAsType(source, R.id.id, "field 'mID'", ValueItemView.class);
        target.mCreatedDate = finder.findRequiredViewAsType(source, R.id.createdDate, "field 'mCreatedDate'", ValueItemView.class);
        target.mModifiedDate = finder.findRequiredViewAsType(source, R.id.modifiedDate, "field 'mModifiedDate'", ValueItemView.class);
        target.mName = finder.findRequiredViewAsType(source, R.id.name, "field 'mName'", ValueItemView.class);
        target.mDisplayName = finder.findRequiredViewAsType(source, R.id.displayName, "field 'mDisplayName'", ValueItemView.class);
        target.mStartupType = finder.findRequiredViewAsType(source, R.id.startupType, "field 'mStartupType'", ValueItemView.class);
        target.mStatus = finder.findRequiredViewAsType(source, R.id.status, "field 'mStatus'", ValueItemView.class);
        target.mDescription = finder.findRequiredViewAsType(source, R.id.description, "field 'mDescription'", ValueItemView.class);
        target.mLogonAsUser = finder.findRequiredViewAsType(source, R.id.logonAsUser, "field 'mLogonAsUser'", ValueItemView.class);
        target.mCanInteractWithDesktop = finder.findRequiredViewAsType(source, R.id.canInteractWithDesktop, "field 'mCanInteractWithDesktop'", ValueItemView.class);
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
        // The only binding of a different class, a ScrollView rather than a ValueItemView.
        target.mScroll = finder.findRequiredViewAsType(source, R.id.scroll, "field 'mScroll'", ScrollView.class);
    }

    @Override
    public void unbind() {
        // Copied to a local so that the null check and the field clearing act on the same
        // reference.
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling the fields lets the view tree be released while the fragment object lives on,
        // and any later access fails with a NullPointerException instead of touching stale views.
        target.mID = null;
        target.mCreatedDate = null;
        target.mModifiedDate = null;
        target.mName = null;
        target.mDisplayName = null;
        target.mStartupType = null;
        target.mStatus = null;
        target.mDescription = null;
        target.mLogonAsUser = null;
        target.mCanInteractWithDesktop = null;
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
        // Clearing target last is what makes a repeated unbind hit the exception above.
        this.target = null;
    }
}
