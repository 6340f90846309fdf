/*
 * Base two-pane screen that lists one machine's services and shows the selected service's details
 * next to the list. The parent asks for list pages through onMasterItemFetchRequest and for
 * details through onDetailItemFetchRequest. Each path wraps the caller's listener in a UI listener
 * that shows an error dialog on failure and then forwards the outcome. Subclasses supply only the
 * summary request, through getServiceSummaries. The detail request comes from the current K1000
 * session.
 */
package com.selnenia.kace.k1mobile.activities.inventory.base;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import com.selnenia.kace.common.domain.NamedEntity;
import com.selnenia.kace.common.domain.NamedEntity_Paged;
import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.network.PaginatedResult;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MMasterDetailActivity;
import com.selnenia.kace.k1mobile.domain.Service;
import com.selnenia.kace.k1mobile.fragments.inventory.ServiceFragment;
import com.selnenia.kace.k1mobile.fragments.inventory.ServiceListFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.ui.LogoutDialogFragment;

/**
 * list of services
 */
public abstract class AbstractServicesMasterDetailActivity extends AbstractK1MMasterDetailActivity<NamedEntity,NamedEntity_Paged, Service, ServiceFragment.EventListener> implements ServiceFragment.EventListener {

  public AbstractServicesMasterDetailActivity() {
    super(NamedEntity_Paged.class);
  }

  protected ServiceListFragment createListFragment() {
    return new ServiceListFragment();
  }
  protected ServiceFragment createDetailFragment() {
    return new ServiceFragment();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Refresh and logout are consumed by returning true; other items fall through to the parent.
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
   * Subclasses build one page's request from the machine id, offset, limit and current search and
   * sort values. onMasterItemFetchRequest executes it with the listener it passes in.
   */
  protected abstract SpiceTask<NamedEntity_Paged> getServiceSummaries(Long entityId, int offset, int limit, String searchDomain,String searchQuery,String sortBy,String sortDirection,INetListener<NamedEntity_Paged> listener);

  /**
   * Start, cancel, success and failure are each forwarded to the caller's listener. On failure the
   * error dialog is shown first, with a final flag of false, where the list path passes true.
   */
  protected void getServiceDetail(Long id, final INetListener<Service> listener) {

    OnNetUIListener lastListener = new OnNetUIListener<Service>(this, OnNetListener.Timeout.DETECT) {
      public void onNetUIStart() {
        listener.onNetStart();
      }
      public void onNetUICancel() {
        listener.onNetCancel();
      }
      @Override
      protected void onNetUISuccess(Service result) {
        listener.onNetSuccess(result);
      }

      @Override
      protected void onNetUIFailure(Throwable error) {
        error(R.string.error, R.string.error_loading_items, android.R.string.ok, error, false);
        listener.onNetFailure(error);
      }
    };

    SpiceTask<Service> lastTask = K1000.getSession().getMachineServiceDetail(id, lastListener);
    // The task runs under its own spice key, which is not kept in a field here.
    getSpiceManager().execute(lastTask, lastTask.getSpiceKey(), 3000L, lastListener);

  }

  @Override
  protected void onMasterItemFetchRequest(int offset, int limit, final INetListener<PaginatedResult<NamedEntity>> listener) {
    Intent extras = getIntent();
    // Without an EntityID extra the id falls back to 0, which is sent as the machine id.
    Long entityId = extras.getLongExtra("EntityID", 0L);


    OnNetUIListener summaryListener = new OnNetUIListener<NamedEntity_Paged>(this, OnNetListener.Timeout.DETECT) {
      @Override
      protected void onNetUISuccess(NamedEntity_Paged result) {
        // Exactly one result selects the singular string; any other total, including 0, selects
        // the plural. A total of 12 gives "12 " followed by the plural text.
        int titleResource = result.totalCount == 1 ? R.string.item : R.string.items;
        setSubtitleVisibility(View.VISIBLE);
        setSubtitle(result.totalCount + " " + getString(titleResource));
        listener.onNetSuccess(result);
      }

      @Override
      protected void onNetUIFailure(Throwable error) {
        error(R.string.error, R.string.error_loading_items, android.R.string.ok, error, true);
        listener.onNetFailure(error);
      }
    };

    // Search and sort settings are read each time a page is requested, so every page uses the
    // current values.
    SpiceTask<NamedEntity_Paged> lastTask = getServiceSummaries(entityId, offset, limit, getSearchDomain(),getSearchQuery(),getSortBy(),getSortDirection(),summaryListener);
    getSpiceManager().execute(lastTask, lastTask.getSpiceKey(), 3000L, summaryListener);
  }

  @Override
  protected void onDetailItemFetchRequest(Long id, OnNetUIListener<Service> listener) {
    // Detail fetches go through getServiceDetail, so subclasses here differ only in how summaries
    // are requested.
    getServiceDetail(id, listener);
  }
}
