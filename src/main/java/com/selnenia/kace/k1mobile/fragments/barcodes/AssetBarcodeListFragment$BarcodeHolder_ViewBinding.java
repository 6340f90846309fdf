/*
 * Sets the barcode holder's main text and subscript fields from the row view when constructed, and
 * sets both back to null on unbind. The holder stays in target so that unbind can detect a
 * repeated call.
 */
package com.selnenia.kace.k1mobile.fragments.barcodes;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

public class AssetBarcodeListFragment$BarcodeHolder_ViewBinding<T extends AssetBarcodeListFragment.BarcodeHolder> implements Unbinder {
  protected T target;

  public AssetBarcodeListFragment$BarcodeHolder_ViewBinding(T target, Finder finder,
      Object source) {
    this.target = target;

    target.textView = finder.findRequiredViewAsType(source, R.id.simpleListItemText, "field 'textView'", TextView.class);
    target.subscriptView = finder.findRequiredViewAsType(source, R.id.simpleListItemSubscript, "field 'subscriptView'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws, because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textView = null;
    target.subscriptView = null;

    this.target = null;
  }
}
