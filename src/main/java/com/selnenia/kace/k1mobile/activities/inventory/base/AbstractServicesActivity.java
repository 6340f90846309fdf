/*
 * Base screen that lists one machine's startup programs page by page and opens the detail screen
 * for a tapped entry. The machine's id and name come from the launching intent. onCreate sets up
 * two listeners: one starts network requests and one receives their results. They are linked
 * through the inherited fields mSummaryNetListener and mOnItemFetchRequestListener. Subclasses
 * only decide how a page request is built, through getServices. This class runs the request and
 * feeds each page or failure back to the list through the fetch listener's result listener.
 */
package com.selnenia.kace.k1mobile.activities.inventory.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.selnenia.kace.common.domain.NamedEntity;
import com.selnenia.kace.common.domain.NamedEntity_Paged;
import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnEntitySelectedListener;
import com.selnenia.kace.common.event.listeners.OnItemFetchRequestListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractEntityActivity;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseListActivity;
import com.selnenia.kace.k1mobile.activities.inventory.ServiceActivity;
import com.selnenia.kace.k1mobile.fragments.inventory.ServiceListFragment;
import com.selnenia.kace.k1mobile.ui.LogoutDialogFragment;

/**
 * list of services
 */
public abstract class AbstractServicesActivity extends AbstractK1MBaseListActivity<NamedEntity,NamedEntity_Paged> {

  public AbstractServicesActivity() {
    super(NamedEntity_Paged.class);
  }

  protected ServiceListFragment createListFragment() {
    return new ServiceListFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The machine name arrives as the EntityName extra and becomes the title; getStringExtra
    // returns null when the extra is missing.
    setTitle(getIntent().getStringExtra("EntityName"));
    setSubtitle(getString(R.string.machine_services));

    // This is assigned before the fetch listener because every page request is handed this
    // listener. Its callbacks read mOnItemFetchRequestListener only when a response arrives, after
    // onCreate has assigned that field.
    mSummaryNetListener = new OnNetUIListener<NamedEntity_Paged>(this, OnNetListener.Timeout.DETECT) {
      @Override
      protected void onNetUISuccess(NamedEntity_Paged result) {
        mOnItemFetchRequestListener.getOnResultListener().onNetSuccess(result);
      }

      @Override
      protected void onNetUIFailure(Throwable error) {
        // A failure shows an error dialog and is also forwarded to the list's result listener, so
        // the list learns of it too.
        error(R.string.error, R.string.error_loading_items, android.R.string.ok, error, true);
        mOnItemFetchRequestListener.getOnResultListener().onNetFailure(error);
      }
    };

    mOnItemFetchRequestListener = new OnItemFetchRequestListener<NamedEntity>() {
      @Override
      public void onItemFetchRequested(int offset, int limit) {
        Intent extras = getIntent();
        // A missing EntityID extra gives 0, and that 0 is then sent as the machine id.
        Long entityId = extras.getLongExtra("EntityID", 0L);

        SpiceTask<NamedEntity_Paged> lastTask = getServices(entityId, offset, limit, getSearchDomain(),getSearchQuery(),getSortBy(),getSortDirection(),mSummaryNetListener);
        // The key is stored in the inherited mNetworkRequestKey. Each page request overwrites it,
        // so it holds the most recent request's key.
        mNetworkRequestKey = lastTask.getSpiceKey();
        getSpiceManager().execute(lastTask, mNetworkRequestKey, 3000L, mSummaryNetListener);
      }
    };
    setOnItemFetchRequestListener(mOnItemFetchRequestListener);

    setOnEntitySelectedListener(new OnEntitySelectedListener<NamedEntity>() {
      @Override
      public void onEntitySelected(NamedEntity entity, View itemView) {
        Intent intent = new Intent(AbstractServicesActivity.this, ServiceActivity.class);
        // The detail screen receives the tapped entry's id and name through the shared entity
        // argument encoding.
        AbstractEntityActivity.encodeArguments(intent, entity.id, entity.name);
        startActivity(intent);
      }
    });
  }

  /**
   * Refresh and logout are consumed here by returning true; any other item goes to the parent.
   */
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_refresh) {
      refresh();
      return true;
    }

    if (item.getItemId() == R.id.menu_logout) {
      LogoutDialogFragment.confirmLogout(this);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Subclasses build the request for one page but do not run it. onItemFetchRequested passes in
   * the paging window, current search and sort settings and mSummaryNetListener, then executes the
   * returned task.
   */
  public abstract SpiceTask<NamedEntity_Paged> getServices(Long id, int offset, int limit, String searchDomain, String searchQuery, String sortBy, String sortDirection,INetListener<NamedEntity_Paged> listener);

}
