/*
 * Looks up the five drawer-layout views of a DrawerHolder by id and assigns them to its fields,
 * then clears them again in unbind. All lookups happen at once in the constructor, and each
 * binding can be unbound only once.
 */
package com.selnenia.kace.common.ui;

import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

public class AbstractDrawerActivity$DrawerHolder_ViewBinding<T extends AbstractDrawerActivity.DrawerHolder> implements Unbinder {
  protected T target;

  public AbstractDrawerActivity$DrawerHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup fails, naming the quoted field, if the id is absent from source or the view is
    // not of the given type, so all five views must exist in the inflated layout.
    target.mContentFrameView = finder.findRequiredViewAsType(source, R.id.content_frame, "field 'mContentFrameView'", FrameLayout.class);
    target.mInnerFrame = finder.findRequiredViewAsType(source, R.id.inner_frame, "field 'mInnerFrame'", FrameLayout.class);
    target.mCustomPickerView = finder.findRequiredViewAsType(source, R.id.keyboard_view, "field 'mCustomPickerView'", FrameLayout.class);
    target.mDrawerView = finder.findRequiredViewAsType(source, R.id.drawer_view, "field 'mDrawerView'", RelativeLayout.class);
    target.mDrawerListView = finder.findRequiredViewAsType(source, R.id.list_slider_menu, "field 'mDrawerListView'", ListView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mContentFrameView = null;
    target.mInnerFrame = null;
    target.mCustomPickerView = null;
    target.mDrawerView = null;
    target.mDrawerListView = null;

    // Dropping the target reference marks this binding as spent.
    this.target = null;
  }
}
