/*
 * Shows the details of one installed program. onCreateDetailView inflates the layout and binds the
 * item views to the fields below. fill then copies each property of a Software into its item and
 * keeps the program's id and name. Three count items (operating systems, associated files,
 * licenses) can be clicked. Each click handler passes the kept id and name to a method that builds
 * an intent for a list activity and starts it. So fill has to run before any of those clicks for
 * them to send real values.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selnenia.kace.common.ui.AbstractEntityFragment;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.inventory.MachineInstalledProgramsAssociatedFilesActivity;
import com.selnenia.kace.k1mobile.activities.inventory.MachineInstalledProgramsLicensesActivity;
import com.selnenia.kace.k1mobile.activities.inventory.MachineInstalledProgramsOperatingSystemsActivity;
import com.selnenia.kace.k1mobile.domain.Software;
import com.selnenia.kace.k1mobile.ui.item.CountValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class InstalledProgramFragment extends AbstractEntityFragment<Software, InstalledProgramFragment.EventListener> {

    @BindView(R.id.title)
    ValueItemView mTitleItem;

    @BindView(R.id.vendor)
    ValueItemView mPublisherItem;

    @BindView(R.id.versionNumber)
    ValueItemView mVersionItem;

    @BindView(R.id.displayVersion)
    ValueItemView mDisplayVersionItem;

    @BindView(R.id.contact)
    ValueItemView mVendorContactItem;

    @BindView(R.id.comments)
    ValueItemView mVendorCommentsItem;

    @BindView(R.id.infoLink)
    ValueItemView mVendorInfoLinkItem;

    @BindView(R.id.supportPhone)
    ValueItemView mVendorSupportPhoneItem;

    @BindView(R.id.supportInfoLink)
    ValueItemView mInfoURLItem;

    @BindView(R.id.readme)
    ValueItemView mReadmeItem;

    @BindView(R.id.uninstall)
    ValueItemView mUninstallCommandItem;

    @BindView(R.id.quietUninstall)
    ValueItemView mQuietUninstallCommandItem;

    @BindView(R.id.recordCreated)
    ValueItemView mRecordCreatedDateItem;

    @BindView(R.id.recordModified)
    ValueItemView mRecordModifiedDateItem;

    @BindView(R.id.assignToLabel)
    ValueItemView mAssignToLabelItm;

    @BindView(R.id.notes)
    ValueItemView mNotesItem;

    @BindView(R.id.operatingSystems)
    CountValueItemView mOperatingSystemsItem;

    @BindView(R.id.associatedFiles)
    CountValueItemView mAssociatedFilesItem;

    @BindView(R.id.licenses)
    CountValueItemView mLicensesItem;

    @BindView(R.id.hideFromAppDeploy)
    ValueItemView mHideFromAppDeployLiveItem;

    @BindView(R.id.threatLevel)
    ValueItemView mThreatLevelItem;

    @BindView(R.id.category)
    ValueItemView mCategoryItem;

    @BindView(R.id.scroll)
    ScrollView mScroll;

    /**
     * Set in fill and read by the three click handlers. Before fill runs they hold the Java
     * defaults 0 and null, and a click would send those.
     */
    long mSoftwareID;
    String mSoftwareName;

    @Override
    protected View onCreateDetailView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstance) {
        // The background goes on the container passed in, not on the inflated view, so it colours
        // whatever hosts the detail layout.
        VersionDependent.setViewBackground(container, getActivity(), R.color.light_background);
        View view = inflater.inflate(R.layout.fragment_software, container, false);
        // Binding has to follow inflation because each annotated field is looked up inside this
        // view. Every id above must exist in fragment_software, or the bind fails.
        ButterKnife.bind(this, view);
        setLoadingView(R.layout.view_loading);
        return view;
    }

    @OnClick(R.id.operatingSystems)
    public void onClickOperatingSystems(View view) {
        onOperatingSystemsClicked(mSoftwareID, mSoftwareName);
    }

    @OnClick(R.id.associatedFiles)
    public void onClickAssociatedFiles(View view) {
        onAssociatedFilesClicked(mSoftwareID, mSoftwareName);
    }

    @OnClick(R.id.licenses)
    public void onClickLicenses(View view) {
        onLicensesClicked(mSoftwareID, mSoftwareName);
    }


    @Override
    public void scrollToTop() {
        // Scrolls the detail layout back to its top edge. This relies on mScroll having been bound
        // in onCreateDetailView.
        mScroll.smoothScrollTo(0, 0);
    }

    @Override
    protected void fill(Software software) {
        mSoftwareID = software.id;
        mSoftwareName = software.name;
        mTitleItem.setValue(software.name);
        mPublisherItem.setValue(software.publisher);
        mVersionItem.setValue(software.version);
        mDisplayVersionItem.setValue(software.displayVersion);
        mVendorContactItem.setValue(software.vendorContact);
        mVendorCommentsItem.setValue(software.vendorComments);
        mVendorInfoLinkItem.setValue(software.vendorInfoLink);
        mVendorSupportPhoneItem.setValue(software.vendorSupportPhone);
        mInfoURLItem.setValue(software.infoURL);
        mReadmeItem.setValue(software.readme);
        mUninstallCommandItem.setValue(software.uninstallCommand);
        mQuietUninstallCommandItem.setValue(software.quietUninstallCommand);
        mRecordCreatedDateItem.setValue(software.recordCreatedDate);
        mRecordModifiedDateItem.setValue(software.recordModifiedDate);
        mAssignToLabelItm.setValue(software.assignToLabel);
        mNotesItem.setValue(software.notes);
        mOperatingSystemsItem.setValue(software.operatingSytemsCount);
        mAssociatedFilesItem.setValue(software.associatedFilesCount);
        mLicensesItem.setValue(software.licensesCount);
        mCategoryItem.setValue(software.category);
        // Threat level goes through String.valueOf before display, while the three counts above go
        // to CountValueItemView items as they are.
        mThreatLevelItem.setValue(String.valueOf(software.threatLevel));
        mHideFromAppDeployLiveItem.setValue(software.hideFromAppDeployLive);
    }

    /**
     * Opens the operating systems list. Its extras use fully qualified keys for the title, a
     * localized subtitle and the entity id, unlike the plain keys the other two targets get.
     */
    public void onOperatingSystemsClicked(long softwareId, String softwareName) {
        // make the intent
        Intent intent = new Intent(getActivity(), MachineInstalledProgramsOperatingSystemsActivity.class);
        intent.putExtra("com.selnenia.kace.k1mobile.activities.common.AbstractNamedEntitiesActivity.title", softwareName);
        intent.putExtra("com.selnenia.kace.k1mobile.activities.common.AbstractNamedEntitiesActivity.subtitle",
                getString(R.string.operating_systems));
        intent.putExtra("com.selnenia.kace.k1mobile.activities.common.AbstractNamedEntitiesActivity.entityID", softwareId);
        // start.
        startActivity(intent);
    }

    /**
     * Opens the associated files list and passes the id and name under the plain keys SoftwareID
     * and SoftwareName.
     */
    public void onAssociatedFilesClicked(long softwareId, String softwareName) {
        // make the intent
        Intent intent = new Intent(getActivity(), MachineInstalledProgramsAssociatedFilesActivity.class);
        intent.putExtra("SoftwareID", softwareId);
        intent.putExtra("SoftwareName", softwareName);
        // start.
        startActivity(intent);
    }

    /**
     * Sends the same extras as onAssociatedFilesClicked, but starts the licenses activity.
     */
    public void onLicensesClicked(long softwareId, String softwareName) {
        // make the intent
        Intent intent = new Intent(getActivity(), MachineInstalledProgramsLicensesActivity.class);
        intent.putExtra("SoftwareID", softwareId);
        intent.putExtra("SoftwareName", softwareName);
        // start.
        startActivity(intent);
    }

    /**
     * Adds no methods to the parent listener. It serves as this fragment's listener type argument.
     */
    public interface EventListener extends AbstractEntityFragment.EventListener {

    }

}
