/*
 * Shows asset summaries in a list. Each row gives the name, the type and owner, the location, an
 * archive-status icon and a right arrow. onCreateListItemFactory returns a HolderFactory, which
 * inflates item_assets rows and wraps each in an AssetSummaryHolder, whose fill copies an
 * AssetSummary onto the row's views.
 */
package com.selnenia.kace.k1mobile.fragments.assets;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.common.ui.AbstractEntityListFragment;
import com.selnenia.kace.common.ui.ListAdapterHolderFactory;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.AssetSummary;

/**
 * A fragment to display a list of assets
 *
 */
public class AssetListFragment extends AbstractEntityListFragment<AssetSummary> {

	// ===========================================================
	// Inner Classes
	// ===========================================================

	public class AssetSummaryHolder implements ListAdapterHolderFactory.Holder<AssetSummary> {

		@BindView(R.id.name) TextView nameView;
		@BindView(R.id.details) TextView detailsView;
		@BindView(R.id.rightHandImage) ImageView chevron;
		@BindView(R.id.leftHandImage) ImageView archiveStatus;
		@BindView(R.id.location) TextView locationView;

		public AssetSummaryHolder(View item_view) {
			ButterKnife.bind(this, item_view);
		}

		@Override
		public void setLoading() {
			// Placeholder text only. The location and both icons keep what the previous fill set.
			nameView.setText("Loading...");
			detailsView.setText("");
		}

		@Override
		public void fill(AssetSummary assetSummary) {
			nameView.setText(assetSummary.name);
			// Prefixing "" turns a null type name into the text "null" rather than failing.
			String detailsText = "" + assetSummary.asset_type_name;

			// The owner name is appended only when owner_id is non-empty. For example, type Laptop
			// with owner_id "7" and owner name Admin gives "Laptop | Admin". An empty owner_id
			// gives just "Laptop".
			if (assetSummary.owner_id.length()  > 0) {
					detailsText += " | " + assetSummary.owner_name;
			}
			detailsView.setText(detailsText);
			locationView.setText(assetSummary.locationName);

			// Stays 0 for any status other than COMPLETED or PENDING. setImageResource(0) leaves
			// the image empty, so a reused row drops an older icon.
			int archiveIcon = 0;

			if (assetSummary.archiveStatus.equals("COMPLETED")) {
				archiveIcon = R.drawable.icon_asset_archived;
			} else if (assetSummary.archiveStatus.equals("PENDING")) {
				archiveIcon = R.drawable.icon_asset_archivepending;
			}

			archiveStatus.setImageResource(archiveIcon);

			chevron.setImageResource(R.drawable.right_arrow);
		}

	}

	private class HolderFactory implements ListAdapterHolderFactory<AssetSummary> {

		@Override
		public Holder<AssetSummary> getNewHolder(View itemView) {
			return new AssetSummaryHolder(itemView);
		}

		@Override
		public View getNewItemView(ViewGroup parent) {
			return getActivity().getLayoutInflater().inflate(R.layout.item_assets, parent, false);
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		VersionDependent.setViewBackground(view, getActivity(), R.color.light_background);

		return view;
	}

	@Override
	public com.selnenia.kace.common.ui.ListAdapterHolderFactory<AssetSummary> onCreateListItemFactory() {
		return new HolderFactory();
	}
}
