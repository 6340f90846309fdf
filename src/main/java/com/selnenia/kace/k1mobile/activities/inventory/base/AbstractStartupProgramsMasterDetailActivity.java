/*
 * Base two-pane screen listing one machine's startup programs and showing the chosen program's
 * details beside the list. List pages are requested through onMasterItemFetchRequest, which runs a
 * subclass-built summary request and writes the total count into the subtitle. Details are
 * requested through onDetailItemFetchRequest, which uses the current K1000 session's startup
 * program detail call. Both paths wrap the caller's listener in a UI listener that shows an error
 * dialog on failure before forwarding the outcome.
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
import com.selnenia.kace.k1mobile.domain.StartupProgram;
import com.selnenia.kace.k1mobile.fragments.inventory.StartupProgramFragment;
import com.selnenia.kace.k1mobile.fragments.inventory.StartupProgramListFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.ui.LogoutDialogFragment;

/**
 * list of startup programs
 */
public abstract class AbstractStartupProgramsMasterDetailActivity
    extends AbstractK1MMasterDetailActivity<NamedEntity,NamedEntity_Paged, StartupProgram, StartupProgramFragment.EventListener> implements StartupProgramFragment.EventListener {

  public AbstractStartupProgramsMasterDetailActivity() {
    super(NamedEntity_Paged.class);
  }

  protected StartupProgramListFragment createListFragment() {
    return new StartupProgramListFragment();
  }
  protected StartupProgramFragment createDetailFragment() {
    return new StartupProgramFragment();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Refresh and logout are consumed here by returning true; everything else goes to the parent.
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
   * Subclasses build one page's request from the machine id, paging window and current search and
   * sort settings. onMasterItemFetchRequest executes it.
   */
  protected abstract SpiceTask<NamedEntity_Paged> getStartupProgramSummaries(long entityId, int offset, int limit, String searchDomain, String searchQuery, String sortBy, String sortDirection, INetListener<NamedEntity_Paged> listener);

  /**
   * The wrapper forwards start, cancel, success and failure to the given listener. A failure first
   * shows an error dialog with a final flag of false, whereas the list path uses true.
   */
  protected void getStartupProgramDetail(Long id, final INetListener<StartupProgram> listener) {
    OnNetUIListener lastListener = new OnNetUIListener<StartupProgram>(this, OnNetListener.Timeout.DETECT) {
      public void onNetUIStart() {
        listener.onNetStart();
      }

      public void onNetUICancel() {
        listener.onNetCancel();
      }

      @Override
      protected void onNetUISuccess(StartupProgram startupProgram) {
        listener.onNetSuccess(startupProgram);
      }

      @Override
      protected void onNetUIFailure(Throwable error) {
        error(R.string.error, R.string.error_loading_items, android.R.string.ok, error, false);
        listener.onNetFailure(error);
      }
    };

    SpiceTask<StartupProgram> lastTask = K1000.getSession().getMachineStartupProgramDetail(id, lastListener);
    // The detail task runs under its own spice key, which is not stored anywhere here.
    getSpiceManager().execute(lastTask, lastTask.getSpiceKey(), 3000L, lastListener);
  }

  @Override
  protected void onMasterItemFetchRequest(int offset, final int limit, final INetListener<PaginatedResult<NamedEntity>> listener) {
    Intent extras = getIntent();
    // If the intent has no EntityID extra, the id is 0 and that value is requested.
    long entityId = extras.getLongExtra("EntityID", 0L);

    OnNetUIListener summaryListener = new OnNetUIListener<NamedEntity_Paged>(this, OnNetListener.Timeout.DETECT) {
      @Override
      protected void onNetUISuccess(NamedEntity_Paged result) {
        // The singular string is chosen only when the total is exactly 1; otherwise the plural is
        // used. A total of 0 shows "0 " plus the plural text, and a total of 1 shows "1 " plus the
        // singular.
        int titleResource = result.totalCount == 1 ? R.string.item : R.string.items;
        setSubtitleVisibility(View.VISIBLE);
        setSubtitle(result.totalCount + " " + getString(titleResource));
        // The subtitle is updated before the page is handed on, so the count is visible as soon as
        // the list receives its items.
        listener.onNetSuccess(result);
      }

      @Override
      protected void onNetUIFailure(Throwable error) {
        error(R.string.error, R.string.error_loading_items, android.R.string.ok, error, true);
        listener.onNetFailure(error);
      }
    };

    // Search and sort values are read when each page is requested, so later pages follow any
    // changed settings.
    SpiceTask<NamedEntity_Paged> lastTask = getStartupProgramSummaries(entityId, offset, limit, getSearchDomain(),getSearchQuery(),getSortBy(),getSortDirection(),summaryListener);
    getSpiceManager().execute(lastTask, lastTask.getSpiceKey(), 3000L, summaryListener);
  }

  @Override
  protected void onDetailItemFetchRequest(Long id, OnNetUIListener<StartupProgram> listener) {
    // Every detail request is delegated to getStartupProgramDetail, so subclasses vary only the
    // summary request.
    getStartupProgramDetail(id, listener);
  }
}
