/*
 * Shows asset types as a simple list of names, each with a right arrow. onCreateListItemFactory
 * returns a HolderFactory, which inflates item_simple_list rows and wraps each in an
 * AssetTypeHolder. fill writes the type's name and makes the arrow visible, while setLoading shows
 * placeholder text.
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
import com.selnenia.kace.k1mobile.domain.AssetType;

/**
 * A fragment to display a list of asset types
 *
 */
public class AssetTypeListFragment extends AbstractEntityListFragment<AssetType> {

	// ===========================================================
	// Inner Classes
	// ===========================================================

	public class AssetTypeHolder implements ListAdapterHolderFactory.Holder<AssetType> {

		@BindView(R.id.simpleListItemText) TextView nameView;
		@BindView(R.id.rightArrow) ImageView actionArrow;

		public AssetTypeHolder(View item_view) {
			ButterKnife.bind(this, item_view);
		}

		@Override
		public void setLoading() {
			// Only the text changes here. The arrow keeps the visibility set by an earlier fill.
			nameView.setText("Loading...");
		}

		@Override
		public void fill(AssetType type) {
			nameView.setText(type.name);
			actionArrow.setVisibility(View.VISIBLE);
		}

	}

	private class HolderFactory implements ListAdapterHolderFactory<AssetType> {

		@Override
		public Holder<AssetType> getNewHolder(View itemView) {
			return new AssetTypeHolder(itemView);
		}

		@Override
		public View getNewItemView(ViewGroup parent) {
			// With attachToRoot false, parent only supplies layout parameters, and the returned
			// view is not added to it here.
			return getActivity().getLayoutInflater().inflate(R.layout.item_simple_list, parent, false);
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Paints the whole list view with the light background colour through VersionDependent.
		VersionDependent.setViewBackground(view, getActivity(), R.color.light_background);

		return view;
	}

	@Override
	public com.selnenia.kace.common.ui.ListAdapterHolderFactory<AssetType> onCreateListItemFactory() {
		return new HolderFactory();
	}
}
