/*
 * Connects an AssetsHomeActivity's four button views to its fields and click handlers, and later
 * undoes that. The constructor looks up each required view by id, casts it into the target's
 * field, keeps it privately and attaches a debouncing click listener that calls the matching
 * target method. unbind may run only once after construction: it clears the target's fields,
 * detaches every listener and drops all references.
 */
package com.selnenia.kace.k1mobile.activities.assets;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.ImageItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class AssetsHomeActivity_ViewBinding<T extends AssetsHomeActivity> implements Unbinder {
    /**
     * The Target.
     */
    protected T target;

    /**
     * Kept only so unbind can detach the click listeners; the target's own fields are cleared
     * separately.
     */
    private View allAssetsButtonView;
    private View archivedAssetsButtonView;
    private View scanBarcodeButtonView;
    private View addNewAssetButtonView;

    /**
     * Instantiates a new Assets home activity view binding.
     *
     * @param target the target
     * @param finder the finder
     * @param source the source
     */
    public AssetsHomeActivity_ViewBinding(final T target, Finder finder, Object source) {
        this.target = target;

        View view;
        // findRequiredView fails when the id is absent from source; the description string names
        // the field and method for that failure message, and castView checks the view's type the
        // same way.
        view = finder.findRequiredView(source, R.id.all_assets_button, "field 'mAllAssetsButton' and method 'onClickAllAssets'");
        target.mAllAssetsButton = finder.castView(view, R.id.all_assets_button, "field 'mAllAssetsButton'", ValueItemView.class);
        allAssetsButtonView = view;
        // Clicks reach target.onClickAllAssets through ButterKnife's debouncing listener, which
        // drops repeat clicks that arrive in quick succession.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickAllAssets(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.archived_assets_button, "field 'mArchivedAssetsButton' and method 'onClickArchivedAssets'");
        target.mArchivedAssetsButton = finder.castView(view, R.id.archived_assets_button, "field 'mArchivedAssetsButton'", ValueItemView.class);
        archivedAssetsButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickArchivedAssets(p0);
            }
        });
        // The scan and add buttons are cast to ImageItemView, unlike the two ValueItemView buttons
        // above, so the layout must use those view classes.
        view = finder.findRequiredView(source, R.id.scan_barcode_button, "field 'mScanBarcodeButton' and method 'onClickScanBarcode'");
        target.mScanBarcodeButton = finder.castView(view, R.id.scan_barcode_button, "field 'mScanBarcodeButton'", ImageItemView.class);
        scanBarcodeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickScanBarcode(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.add_new_asset_button, "field 'mAddNewAssetButton' and method 'onClickAddNewAsset'");
        target.mAddNewAssetButton = finder.castView(view, R.id.add_new_asset_button, "field 'mAddNewAssetButton'", ImageItemView.class);
        addNewAssetButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickAddNewAsset(p0);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, so a second call throws instead of reaching view
        // fields that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mAllAssetsButton = null;
        target.mArchivedAssetsButton = null;
        target.mScanBarcodeButton = null;
        target.mAddNewAssetButton = null;

        // Each listener is removed before its view reference is dropped, because the anonymous
        // listeners capture target.
        allAssetsButtonView.setOnClickListener(null);
        allAssetsButtonView = null;
        archivedAssetsButtonView.setOnClickListener(null);
        archivedAssetsButtonView = null;
        scanBarcodeButtonView.setOnClickListener(null);
        scanBarcodeButtonView = null;
        addNewAssetButtonView.setOnClickListener(null);
        addNewAssetButtonView = null;

        // Cleared last; this is what makes the guard above reject any later call.
        this.target = null;
    }
}
