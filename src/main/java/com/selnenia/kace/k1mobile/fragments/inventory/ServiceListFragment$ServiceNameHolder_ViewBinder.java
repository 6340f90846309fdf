/*
 * ButterKnife.bind uses this binder for a ServiceNameHolder; bind only constructs the matching
 * ViewBinding, which does the lookups and is returned as the Unbinder.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ServiceListFragment$ServiceNameHolder_ViewBinder
        implements ViewBinder<ServiceListFragment.ServiceNameHolder> {
    @Override
    public Unbinder bind(Finder finder, ServiceListFragment.ServiceNameHolder holder, Object source) {
        return new ServiceListFragment$ServiceNameHolder_ViewBinding<>(holder, finder, source);
    }
}
