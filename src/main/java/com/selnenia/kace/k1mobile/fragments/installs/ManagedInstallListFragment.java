/*
 * Shows managed installations as a list on a light background. The base list fragment gets its row
 * factory from onCreateListItemFactory. The factory inflates item_managed_installations and wraps
 * each row in a ManagedInstallHolder that binds three TextViews. The holder then blanks those
 * views or fills them from a ManagedInstallSummary.
 */
package com.selnenia.kace.k1mobile.fragments.installs;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.common.ui.AbstractEntityListFragment;
import com.selnenia.kace.common.ui.ListAdapterHolderFactory;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.ManagedInstallSummary;

public class ManagedInstallListFragment extends AbstractEntityListFragment<ManagedInstallSummary> {

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = super.onCreateView(inflater, container, savedInstanceState);
    VersionDependent.setViewBackground(rootView, this.getActivity(), R.color.light_background);
    return rootView;
  }

  @Override
  public ListAdapterHolderFactory<ManagedInstallSummary> onCreateListItemFactory() {
    return new HolderFactory();
  }

  private class HolderFactory implements ListAdapterHolderFactory<ManagedInstallSummary> {

    @Override
    public View getNewItemView(ViewGroup parent) {
      // attachToRoot is false, so the parent only supplies layout parameters and the list adds the
      // row itself.
      return getActivity().getLayoutInflater().inflate(R.layout.item_managed_installations, parent, false);
    }

    @Override
    public Holder<ManagedInstallSummary> getNewHolder(View view) {
      return new ManagedInstallHolder(view);
    }

  }

  /**
   * This is an inner class rather than a static one so that fill can call the fragment's
   * getString, which needs the fragment attached.
   */
  public class ManagedInstallHolder implements ListAdapterHolderFactory.Holder<ManagedInstallSummary> {

    @BindView(R.id.managedInstallationName) TextView nameView;
    @BindView(R.id.managedInstallationSwVersion) TextView swVersion;
    @BindView(R.id.managedInstallationSwPublisher) TextView swPublisher;


    public ManagedInstallHolder(View view) {
      ButterKnife.bind(this, view);
    }

    @Override
    public void setLoading() {
      // Blanks all three fields so a reused row shows no values from an earlier item while its
      // data loads.
      String empty = "";
      nameView.setText(empty);
      swVersion.setText(empty);
      swPublisher.setText(empty);
    }

    @Override
    public void fill(ManagedInstallSummary item) {
        nameView.setText(item.name);
        // An empty version shows the none string instead of a blank. The version must not be null,
        // since isEmpty would throw.
        swVersion.setText(item.version.isEmpty() ? getString(R.string.none) : item.version);
        swPublisher.setText(item.publisher);
    }

  }

}
