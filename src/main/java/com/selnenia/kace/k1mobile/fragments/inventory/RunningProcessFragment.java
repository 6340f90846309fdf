/*
 * Shows the details of one running process. onCreateDetailView inflates the layout and binds every
 * ValueItemView and the ScrollView through ButterKnife. It also registers a loading layout. fill
 * then copies each RunningProcess property into its matching row, and scrollToTop resets the
 * scroll position. Both fill and scrollToTop touch the bound fields, so they rely on
 * onCreateDetailView having run first.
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
import com.selnenia.kace.k1mobile.domain.RunningProcess;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class RunningProcessFragment extends AbstractEntityFragment<RunningProcess, RunningProcessFragment.EventListener> {
    public interface EventListener extends AbstractEntityFragment.EventListener {
    }

    @BindView(R.id.id)
    ValueItemView mID;

    @BindView(R.id.createdDate)
    ValueItemView mCreatedDate;

    @BindView(R.id.modifiedDate)
    ValueItemView mModifiedDate;

    @BindView(R.id.name)
    ValueItemView mName;

    @BindView(R.id.commandExe)
    ValueItemView mCommandExe;

    @BindView(R.id.commandArgs)
    ValueItemView mCommandArgs;

    @BindView(R.id.fileName)
    ValueItemView mFileName;

    @BindView(R.id.fileDescription)
    ValueItemView mFileDescription;

    @BindView(R.id.fileVersion)
    ValueItemView mFileVersion;

    @BindView(R.id.productName)
    ValueItemView mProductName;

    @BindView(R.id.productVersion)
    ValueItemView mProductVersion;

    @BindView(R.id.companyName)
    ValueItemView mCompanyName;

    @BindView(R.id.assignToLabel)
    ValueItemView mAssignToLabel;

    @BindView(R.id.notes)
    ValueItemView mNotes;

    @BindView(R.id.category)
    ValueItemView mCategory;

    @BindView(R.id.threat)
    ValueItemView mThreat;

    @BindView(R.id.scroll)
    ScrollView mScroll;

    String mStartupProgramName;

    Long mStartupProgramID;

    @Override
    protected View onCreateDetailView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState) {
        // The background is applied to the parent container that was passed in, not to the
        // inflated view.
        VersionDependent.setViewBackground(container, getActivity(), R.color.light_background);
        // attachToRoot is false, so the view is only returned here and the caller decides where it
        // is attached.
        final View view = inflater.inflate(R.layout.fragment_running_process, container, false);
        // Binding must follow the inflate, because the fields are looked up inside this new view's
        // hierarchy; until then every field is null.
        ButterKnife.bind(this, view);
        // The loading layout is registered before returning, so it is set up together with the
        // detail view.
        setLoadingView(R.layout.view_loading);
        return view;
    }

    @Override
    public void scrollToTop() {
        // Animates rather than jumps to x = 0, y = 0, the top-left of the scroll content.
        mScroll.smoothScrollTo(0, 0);
    }

    @Override
    protected void fill(RunningProcess process) {
        // The id is turned into text with String.valueOf, so an id of 42 shows as "42".
        mID.setValue(String.valueOf(process.id));
        mCreatedDate.setValue(process.createdDate);
        mModifiedDate.setValue(process.modifiedDate);
        mName.setValue(process.name);
        mCommandExe.setValue(process.commandExe);
        mCommandArgs.setValue(process.commandArgs);
        mFileName.setValue(process.fileName);
        mFileDescription.setValue(process.fileDescription);
        mFileVersion.setValue(process.fileVersion);
        mProductName.setValue(process.productName);
        mProductVersion.setValue(process.productVersion);
        mCompanyName.setValue(process.companyName);
        mAssignToLabel.setValue(process.assignToLabel);
        mNotes.setValue(process.notes);
        mCategory.setValue(process.category);
        // threat goes through String.valueOf as well, because setValue is given text here.
        mThreat.setValue(String.valueOf(process.threat));
    }
}
