/*
 * Displays the details of one StartupProgram as a scrolling list of labelled values.
 * onCreateDetailView inflates fragment_startup_program and binds the ValueItemView fields through
 * ButterKnife. It therefore has to run before fill or scrollToTop, which dereference those fields.
 * fill copies the program's values into the rows, turning id and threat into strings and passing
 * the other values as they are. EventListener is the listener type handed to
 * AbstractEntityFragment for this fragment.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.common.ui.AbstractEntityFragment;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.StartupProgram;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class StartupProgramFragment
        extends AbstractEntityFragment<StartupProgram, StartupProgramFragment.EventListener> {
    @BindView(R.id.assignToLabel)
    ValueItemView mAssignToLabel;
    @BindView(R.id.category)
    ValueItemView mCategory;
    @BindView(R.id.commandArgs)
    ValueItemView mCommandArgs;
    @BindView(R.id.commandExe)
    ValueItemView mCommandExe;
    @BindView(R.id.companyName)
    ValueItemView mCompanyName;
    @BindView(R.id.createdDate)
    ValueItemView mCreatedDate;
    @BindView(R.id.fileDescription)
    ValueItemView mFileDescription;
    @BindView(R.id.fileName)
    ValueItemView mFileName;
    @BindView(R.id.fileVersion)
    ValueItemView mFileVersion;
    /**
     * Bound under R.id.idValue, not R.id.id.
     */
    @BindView(R.id.idValue)
    ValueItemView mID;
    @BindView(R.id.modifiedDate)
    ValueItemView mModifiedDate;
    @BindView(R.id.name)
    ValueItemView mName;
    @BindView(R.id.notes)
    ValueItemView mNotes;
    @BindView(R.id.productName)
    ValueItemView mProductName;
    @BindView(R.id.productVersion)
    ValueItemView mProductVersion;
    @BindView(R.id.scroll)
    ScrollView mScroll;
    Long mStartupProgramID;
    String mStartupProgramName;
    @BindView(R.id.threat)
    ValueItemView mThreat;

    @Override
    protected View onCreateDetailView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // The background is applied to the container group, before the inflated view exists.
        VersionDependent.setViewBackground(group, getActivity(), R.color.light_background);
        // Inflated without attaching; the base class receives the view as the return value.
        View view = inflater.inflate(R.layout.fragment_startup_program, group, false);
        ButterKnife.bind(this, view);
        // Passes view_loading to the base class's setLoadingView.
        setLoadingView(R.layout.view_loading);
        return view;
    }

    @Override
    public void scrollToTop() {
        // Animates the ScrollView back to its top-left corner rather than jumping there.
        this.mScroll.smoothScrollTo(0, 0);
    }

    @Override
    protected void fill(StartupProgram program) {
        // String.valueOf gives the decimal text, so an id of 42 becomes "42".
        this.mID.setValue(String.valueOf(program.id));
        this.mCreatedDate.setValue(program.createdDate);
        this.mModifiedDate.setValue(program.modifiedDate);
        this.mName.setValue(program.name);
        this.mCommandExe.setValue(program.commandExe);
        this.mCommandArgs.setValue(program.commandArgs);
        this.mFileName.setValue(program.fileName);
        this.mFileDescription.setValue(program.fileDescription);
        this.mFileVersion.setValue(program.fileVersion);
        this.mProductName.setValue(program.productName);
        this.mProductVersion.setValue(program.productVersion);
        this.mCompanyName.setValue(program.companyName);
        this.mAssignToLabel.setValue(program.assignToLabel);
        this.mNotes.setValue(program.notes);
        this.mCategory.setValue(program.category);
        // threat is converted the same way, so a value of 3 is shown as "3".
        this.mThreat.setValue(String.valueOf(program.threat));
    }

    /**
     * Adds no methods; it exists so that the fragment's type parameter names a listener of its
     * own.
     */
    public interface EventListener
            extends AbstractEntityFragment.EventListener {
    }
}
