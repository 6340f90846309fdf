/*
 * Connects an InstalledProgramFragment to the views of its layout. The constructor looks up each
 * view by id, checks its type and stores it in the matching field of the target. For the three
 * count items it also installs click listeners that call the fragment's handlers. It keeps the
 * target and those three views so that unbind can later set every field to null and remove the
 * listeners. unbind may be called once per instance, and a second call throws.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.CountValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class InstalledProgramFragment_ViewBinding<T extends InstalledProgramFragment> implements Unbinder {
  protected T target;

  /**
   * The three clickable views are also kept here, apart from the target's fields, so unbind can
   * still remove their listeners after it has nulled those fields.
   */
  private View view2131296661;

  private View view2131296337;

  private View view2131296559;

  /**
   * source is the root that finder searches. Each required lookup fails when the id is absent, and
   * its string argument names the field or method for that failure message.
   */
  public InstalledProgramFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mTitleItem = finder.findRequiredViewAsType(source, R.id.title, "field 'mTitleItem'", ValueItemView.class);
    target.mPublisherItem = finder.findRequiredViewAsType(source, R.id.vendor, "field 'mPublisherItem'", ValueItemView.class);
    target.mVersionItem = finder.findRequiredViewAsType(source, R.id.versionNumber, "field 'mVersionItem'", ValueItemView.class);
    target.mDisplayVersionItem = finder.findRequiredViewAsType(source, R.id.displayVersion, "field 'mDisplayVersionItem'", ValueItemView.class);
    target.mVendorContactItem = finder.findRequiredViewAsType(source, R.id.contact, "field 'mVendorContactItem'", ValueItemView.class);
    target.mVendorCommentsItem = finder.findRequiredViewAsType(source, R.id.comments, "field 'mVendorCommentsItem'", ValueItemView.class);
    target.mVendorInfoLinkItem = finder.findRequiredViewAsType(source, R.id.infoLink, "field 'mVendorInfoLinkItem'", ValueItemView.class);
    target.mVendorSupportPhoneItem = finder.findRequiredViewAsType(source, R.id.supportPhone, "field 'mVendorSupportPhoneItem'", ValueItemView.class);
    target.mInfoURLItem = finder.findRequiredViewAsType(source, R.id.supportInfoLink, "field 'mInfoURLItem'", ValueItemView.class);
    target.mReadmeItem = finder.findRequiredViewAsType(source, R.id.readme, "field 'mReadmeItem'", ValueItemView.class);
    target.mUninstallCommandItem = finder.findRequiredViewAsType(source, R.id.uninstall, "field 'mUninstallCommandItem'", ValueItemView.class);
    target.mQuietUninstallCommandItem = finder.findRequiredViewAsType(source, R.id.quietUninstall, "field 'mQuietUninstallCommandItem'", ValueItemView.class);
    target.mRecordCreatedDateItem = finder.findRequiredViewAsType(source, R.id.recordCreated, "field 'mRecordCreatedDateItem'", ValueItemView.class);
    target.mRecordModifiedDateItem = finder.findRequiredViewAsType(source, R.id.recordModified, "field 'mRecordModifiedDateItem'", ValueItemView.class);
    target.mAssignToLabelItm = finder.findRequiredViewAsType(source, R.id.assignToLabel, "field 'mAssignToLabelItm'", ValueItemView.class);
    target.mNotesItem = finder.findRequiredViewAsType(source, R.id.notes, "field 'mNotesItem'", ValueItemView.class);
    // This view is fetched and cast in two steps because the same view also needs a click
    // listener, so the description names both the field and the handler.
    view = finder.findRequiredView(source, R.id.operatingSystems, "field 'mOperatingSystemsItem' and method 'onClickOperatingSystems'");
    target.mOperatingSystemsItem = finder.castView(view, R.id.operatingSystems, "field 'mOperatingSystemsItem'", CountValueItemView.class);
    view2131296661 = view;
    // DebouncingOnClickListener drops clicks that arrive before it re-enables itself on the next
    // main-thread pass, so a quick double tap starts the activity only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOperatingSystems(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.associatedFiles, "field 'mAssociatedFilesItem' and method 'onClickAssociatedFiles'");
    target.mAssociatedFilesItem = finder.castView(view, R.id.associatedFiles, "field 'mAssociatedFilesItem'", CountValueItemView.class);
    view2131296337 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAssociatedFiles(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.licenses, "field 'mLicensesItem' and method 'onClickLicenses'");
    target.mLicensesItem = finder.castView(view, R.id.licenses, "field 'mLicensesItem'", CountValueItemView.class);
    view2131296559 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLicenses(p0);
      }
    });
    target.mCategoryItem = finder.findRequiredViewAsType(source, R.id.category, "field 'mCategoryItem'", ValueItemView.class);
    target.mThreatLevelItem = finder.findRequiredViewAsType(source, R.id.threatLevel, "field 'mThreatLevelItem'", ValueItemView.class);
    target.mHideFromAppDeployLiveItem = finder.findRequiredViewAsType(source, R.id.hideFromAppDeploy, "field 'mHideFromAppDeployLiveItem'", ValueItemView.class);
    target.mScroll = finder.findRequiredViewAsType(source, R.id.scroll, "field 'mScroll'", ScrollView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The target doubles as the bound flag. It is null only after an earlier unbind, so a repeat
    // call throws instead of touching stale views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleItem = null;
    target.mPublisherItem = null;
    target.mVersionItem = null;
    target.mDisplayVersionItem = null;
    target.mVendorContactItem = null;
    target.mVendorCommentsItem = null;
    target.mVendorInfoLinkItem = null;
    target.mVendorSupportPhoneItem = null;
    target.mInfoURLItem = null;
    target.mReadmeItem = null;
    target.mUninstallCommandItem = null;
    target.mQuietUninstallCommandItem = null;
    target.mRecordCreatedDateItem = null;
    target.mRecordModifiedDateItem = null;
    target.mAssignToLabelItm = null;
    target.mNotesItem = null;
    target.mOperatingSystemsItem = null;
    target.mAssociatedFilesItem = null;
    target.mLicensesItem = null;
    target.mCategoryItem = null;
    target.mThreatLevelItem = null;
    target.mHideFromAppDeployLiveItem = null;
    target.mScroll = null;

    // Listeners are removed as well as references dropped. Each anonymous listener captures the
    // final target and would otherwise keep the fragment reachable from its view.
    view2131296661.setOnClickListener(null);
    view2131296661 = null;
    view2131296337.setOnClickListener(null);
    view2131296337 = null;
    view2131296559.setOnClickListener(null);
    view2131296559 = null;

    // Clearing target last marks this binding as spent for the check at the top.
    this.target = null;
  }
}
