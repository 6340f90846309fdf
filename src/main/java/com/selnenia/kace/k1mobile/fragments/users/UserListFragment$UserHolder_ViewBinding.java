/*
 * Fills a UserHolder's fullName and userName fields from the row view passed as source, and fails
 * if either id is missing. unbind clears both fields and the target, and it throws if it is called
 * a second time.
 */
package com.selnenia.kace.k1mobile.fragments.users;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

public class UserListFragment$UserHolder_ViewBinding<T extends UserListFragment.UserHolder> implements Unbinder {
  protected T target;

  public UserListFragment$UserHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.fullName = finder.findRequiredViewAsType(source, R.id.fullName, "field 'fullName'", TextView.class);
    target.userName = finder.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.fullName = null;
    target.userName = null;

    this.target = null;
  }
}
