/*
 * Assigns the views of the startup program layout to the fields of a StartupProgramFragment and
 * clears them again. The constructor resolves 17 fields, 16 ValueItemView rows and one ScrollView,
 * each by resource id with a class check, so that StartupProgramFragment.fill and scrollToTop can
 * use them. unbind nulls the same fields and then target, after which a second call throws.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class StartupProgramFragment_ViewBinding<T extends StartupProgramFragment>
        implements Unbinder {
    /**
     * Set in the constructor and cleared in unbind; null means the binding has been used up.
     */
    protected T target;

    /**
     * Each lookup is required: a missing id or a view of another class makes ButterKnife throw and
     * name the field from the quoted description, so layout edits show up at bind time.
     */
    public StartupProgramFragment_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;
        // The ID row uses R.id.idValue, matching the @BindView on StartupProgramFragment.mID.
        target.mID = finder.findRequiredViewAsType(source, R.id.idValue, "field 'mID'", ValueItemView.class);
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
        target.mScroll = finder.findRequiredViewAsType(source, R.id.scroll, "field 'mScroll'", ScrollView.class);
    }

    @Override
    public void unbind() {
        // A local copy, so the check and the clearing see the same reference.
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling releases the views from the fragment, so the view tree is not held past its
        // lifetime.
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
        // Cleared last; the next unbind will find null and throw.
        this.target = null;
    }
}
