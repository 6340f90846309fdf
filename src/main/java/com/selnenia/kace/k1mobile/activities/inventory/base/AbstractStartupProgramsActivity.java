/*
 * Base screen that lists the startup programs of one machine in pages and opens a startup
 * program's detail screen when an entry is tapped. The launching intent supplies the machine id
 * and name. onCreate wires a network listener and a fetch-request listener together through the
 * inherited fields mSummaryNetListener and mOnItemFetchRequestListener. Subclasses decide only how
 * a page request is built, in getStartupPrograms. This class executes the request and returns each
 * page or failure to the list through the fetch listener's result listener.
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
import com.selnenia.kace.k1mobile.activities.inventory.StartupProgramActivity;
import com.selnenia.kace.k1mobile.fragments.inventory.StartupProgramListFragment;
import com.selnenia.kace.k1mobile.ui.LogoutDialogFragment;

/**
 * list of startup programs
 */
public abstract class AbstractStartupProgramsActivity extends AbstractK1MBaseListActivity<NamedEntity, NamedEntity_Paged> {

  public AbstractStartupProgramsActivity() {
    super(NamedEntity_Paged.class);
  }

  protected StartupProgramListFragment createListFragment() {
    return new StartupProgramListFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The title is the machine name from the EntityName extra; it is null if that extra is absent.
    setTitle(getIntent().getStringExtra("EntityName"));
    setSubtitle(getString(R.string.machine_startup_programs));

    // This must be set before the fetch listener, because each request is given this listener. Its
    // callbacks touch mOnItemFetchRequestListener only after a response, when that field is
    // already assigned.
    mSummaryNetListener = new OnNetUIListener<NamedEntity_Paged>(this, OnNetListener.Timeout.DETECT) {
      @Override
      protected void onNetUISuccess(NamedEntity_Paged result) {
        mOnItemFetchRequestListener.getOnResultListener().onNetSuccess(result);
      }

      @Override
      protected void onNetUIFailure(Throwable error) {
        // A failure both raises an error dialog and reaches the list's result listener.
        error(R.string.error, R.string.error_loading_items, android.R.string.ok, error, true);
        mOnItemFetchRequestListener.getOnResultListener().onNetFailure(error);
      }
    };

    mOnItemFetchRequestListener = new OnItemFetchRequestListener<NamedEntity>() {
      @Override
      public void onItemFetchRequested(int offset, int limit) {
        Intent extras = getIntent();
        // A primitive long is used here; an absent EntityID extra yields 0, which is sent as the
        // machine id.
        long entityId = extras.getLongExtra("EntityID", 0L);

        SpiceTask<NamedEntity_Paged> lastTask = getStartupPrograms(entityId, offset, limit, getSearchDomain(),getSearchQuery(),getSortBy(),getSortDirection(),mSummaryNetListener);
        // Each page request replaces the inherited mNetworkRequestKey, leaving it holding the
        // latest request's key.
        mNetworkRequestKey = lastTask.getSpiceKey();
        getSpiceManager().execute(lastTask, mNetworkRequestKey, 3000L, mSummaryNetListener);
      }
    };
    setOnItemFetchRequestListener(mOnItemFetchRequestListener);

    setOnEntitySelectedListener(new OnEntitySelectedListener<NamedEntity>() {
      @Override
      public void onEntitySelected(NamedEntity entity, View itemView) {
        Intent intent = new Intent(AbstractStartupProgramsActivity.this, StartupProgramActivity.class);
        // The startup program's id and name are packed into the intent with the shared entity
        // argument encoding.
        AbstractEntityActivity.encodeArguments(intent, entity.id, entity.name);
        startActivity(intent);
      }
    });
  }

  /**
   * Refresh and logout are handled and consumed with true; any other item is passed to the parent.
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
   * Subclasses return an unexecuted task for one page. onItemFetchRequested supplies the offset,
   * limit, current search and sort values and mSummaryNetListener, then runs the task.
   */
  protected abstract SpiceTask<NamedEntity_Paged> getStartupPrograms(long entityId, int offset, int limit, String searchDomain, String searchQuery, String sortBy, String sortDirection, INetListener<NamedEntity_Paged> listener);
}
