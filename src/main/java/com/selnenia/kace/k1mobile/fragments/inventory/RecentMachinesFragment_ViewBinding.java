/*
 * Binds the heading and the four recent-machine buttons of the fragment, and routes each button's
 * clicks to its own onClickRecentMachine handler. Each button view is kept in a field of its own,
 * so unbind can detach the listener as well as null the fragment's references. Unbind throws if it
 * runs twice.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.ItemView;

// Generated code from Butter Knife. Do not modify!
public class RecentMachinesFragment_ViewBinding<T extends RecentMachinesFragment> implements Unbinder {
  protected T target;

  private View recentMachine0View;

  private View recentMachine1View;

  private View recentMachine2View;

  private View recentMachine3View;

  public RecentMachinesFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // One local is reused for each button: it is found as a plain View, then cast to ItemView for
    // the fragment field, while the uncast reference is kept for unbind.
    View view;
    target.mRecentlyViewedDevices = finder.findRequiredViewAsType(source, R.id.home_recently_viewed_devices, "field 'mRecentlyViewedDevices'", TextView.class);
    view = finder.findRequiredView(source, R.id.recent_machines_0_property, "field 'mRecentMachine0'");
    target.mRecentMachine0 = finder.castView(view, R.id.recent_machines_0_property, "field 'mRecentMachine0'", ItemView.class);
    recentMachine0View = view;
    // DebouncingOnClickListener forwards clicks through doClick and ignores repeat clicks that
    // arrive before its reset runs, so a rapid double tap is not handled twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickRecentMachine0(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.recent_machines_1_property, "field 'mRecentMachine1'");
    target.mRecentMachine1 = finder.castView(view, R.id.recent_machines_1_property, "field 'mRecentMachine1'", ItemView.class);
    recentMachine1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickRecentMachine1(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.recent_machines_2_property, "field 'mRecentMachine2'");
    target.mRecentMachine2 = finder.castView(view, R.id.recent_machines_2_property, "field 'mRecentMachine2'", ItemView.class);
    recentMachine2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickRecentMachine2(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.recent_machines_3_property, "field 'mRecentMachine3'");
    target.mRecentMachine3 = finder.castView(view, R.id.recent_machines_3_property, "field 'mRecentMachine3'", ItemView.class);
    recentMachine3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickRecentMachine3(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecentlyViewedDevices = null;
    target.mRecentMachine0 = null;
    target.mRecentMachine1 = null;
    target.mRecentMachine2 = null;
    target.mRecentMachine3 = null;

    // Listeners are removed from the views themselves, not only dropped here, because a view that
    // outlives this binding would otherwise still call into the fragment.
    recentMachine0View.setOnClickListener(null);
    recentMachine0View = null;
    recentMachine1View.setOnClickListener(null);
    recentMachine1View = null;
    recentMachine2View.setOnClickListener(null);
    recentMachine2View = null;
    recentMachine3View.setOnClickListener(null);
    recentMachine3View = null;

    // Nulling target last makes a second unbind hit the check above and throw.
    this.target = null;
  }
}
