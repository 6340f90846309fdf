/*
 * Shows the details of one Service entity. onCreateDetailView inflates the layout, binds every
 * ValueItemView field with ButterKnife and registers a loading layout with the base class. The
 * base class later calls fill with an entity, and fill copies each field into its view, so binding
 * must be done before fill runs. scrollToTop scrolls the content back to the top.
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
import com.selnenia.kace.k1mobile.domain.Service;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

/**
 * A simple {@link android.app.Fragment} subclass.
 */
public class ServiceFragment extends AbstractEntityFragment<Service, ServiceFragment.EventListener> {

    @BindView(R.id.scroll)
    ScrollView mScroll;
    @BindView(R.id.id)
    ValueItemView mID;
    @BindView(R.id.createdDate)
    ValueItemView mCreatedDate;
    @BindView(R.id.modifiedDate)
    ValueItemView mModifiedDate;
    @BindView(R.id.name)
    ValueItemView mName;
    @BindView(R.id.displayName)
    ValueItemView mDisplayName;
    @BindView(R.id.startupType)
    ValueItemView mStartupType;
    @BindView(R.id.status)
    ValueItemView mStatus;
    @BindView(R.id.description)
    ValueItemView mDescription;
    @BindView(R.id.logonAsUser)
    ValueItemView mLogonAsUser;
    @BindView(R.id.canInteractWithDesktop)
    ValueItemView mCanInteractWithDesktop;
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
    Long mServiceID;
    String mServiceName;

    @Override
    protected View onCreateDetailView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The background is applied to the container passed in, not to the inflated view.
        VersionDependent.setViewBackground(container, getActivity(), R.color.light_background);

        // attachToRoot is false because the caller attaches the returned view to the container.
        View rootView = inflater.inflate(R.layout.fragment_service, container, false);

        // Binding must happen before fill or scrollToTop use the fields, or those calls hit null
        // views.
        ButterKnife.bind(this, rootView);

        // Gives the base class the layout it shows while the entity is being loaded.
        setLoadingView(R.layout.view_loading);

        return rootView;
    }

    @Override
    public void scrollToTop() {
        // Scrolls with animation to the top-left corner of the scroll content.
        mScroll.smoothScrollTo(0, 0);
    }

    @Override
    protected void fill(Service entity) {
        // The id is turned into text with String.valueOf, because the view takes a string value.
        mID.setValue(String.valueOf(entity.id));
        mCreatedDate.setValue(entity.createdDate);
        mModifiedDate.setValue(entity.modifiedDate);
        mName.setValue(entity.name);
        mDisplayName.setValue(entity.displayName);
        mStartupType.setValue(entity.startupType);
        mStatus.setValue(entity.status);
        mDescription.setValue(entity.description);
        mLogonAsUser.setValue(entity.logonAsUser);
        mCanInteractWithDesktop.setValue(entity.canInteractWithDesktop);
        mCommandExe.setValue(entity.commandExe);
        mCommandArgs.setValue(entity.commandArgs);
        mFileName.setValue(entity.fileName);
        mFileDescription.setValue(entity.fileDescription);
        mFileVersion.setValue(entity.fileVersion);
        mProductName.setValue(entity.productName);
        mProductVersion.setValue(entity.productVersion);
        mCompanyName.setValue(entity.companyName);
        mAssignToLabel.setValue(entity.assignToLabel);
        mNotes.setValue(entity.notes);
        mCategory.setValue(entity.category);
        // threat also goes through String.valueOf before it is shown.
        mThreat.setValue(String.valueOf(entity.threat));
    }

    /**
     * Adds no methods and only supplies the listener type argument that AbstractEntityFragment
     * requires.
     */
    public interface EventListener extends AbstractEntityFragment.EventListener {

    }
}
