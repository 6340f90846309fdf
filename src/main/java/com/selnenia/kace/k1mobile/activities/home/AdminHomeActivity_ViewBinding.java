/*
 * Finds the admin home's views and stores them in the activity's fields, then sets them all to
 * null in unbind. The root layout and the action grid must be present. The detail pane, pager and
 * dots are optional, so those fields are null in layouts without them. unbind works once; a second
 * call throws IllegalStateException.
 */
package com.selnenia.kace.k1mobile.activities.home;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

// Generated code from Butter Knife. Do not modify!
public class AdminHomeActivity_ViewBinding<T extends AdminHomeActivity> implements Unbinder {
  protected T target;

  public AdminHomeActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mRootLayout = finder.findRequiredViewAsType(source, R.id.screen_home_admin, "field 'mRootLayout'", LinearLayout.class);
    target.mActionGrid = finder.findRequiredViewAsType(source, R.id.action_grid, "field 'mActionGrid'", LinearLayout.class);
    // Optional lookup: a layout without a detail pane leaves this field null rather than failing.
    target.mDetailPane = finder.findOptionalViewAsType(source, R.id.detail_pane, "field 'mDetailPane'", LinearLayout.class);
    target.mViewPager = finder.findOptionalViewAsType(source, R.id.pager, "field 'mViewPager'", ViewPager.class);
    target.mViewPagerDots = finder.findOptionalViewAsType(source, R.id.dots, "field 'mViewPagerDots'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRootLayout = null;
    target.mActionGrid = null;
    target.mDetailPane = null;
    target.mViewPager = null;
    target.mViewPagerDots = null;

    this.target = null;
  }
}
