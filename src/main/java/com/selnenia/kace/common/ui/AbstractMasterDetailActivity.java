package com.selnenia.kace.common.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.selnenia.kace.common.domain.Entity;
import com.selnenia.kace.common.domain.NamedEntity;
import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnEntitySelectedListener;
import com.selnenia.kace.common.event.listeners.OnItemFetchRequestListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.network.PaginatedResult;
import com.selnenia.kace.k1mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for Master detail activities.  Will display a list of objects, and when one is selected
 * open a detailed view and allow actions to be performed upon it.
 */
abstract public class AbstractMasterDetailActivity<ENTITY extends Entity, D extends NamedEntity, LISTENER extends AbstractEntityFragment.EventListener>
        extends AbstractBaseListActivity<ENTITY> {

   private static final String BASE = "com.selnenia.kace.k1mobile.activities.common.AbstractMasterDetailActivity.";
   public static final String DETAIL_SHOWING = BASE + "detailShowing";
   protected AbstractEntityFragment<D, LISTENER> mDetailFragment;
   private Long mLastSelectedId;
   private D mEntity;
   private String mLastSearchQuery;

   private int mDetailMenuId = 0;
   private int mBothMenuId = 0;
   private String mMasterTitleText;

   private boolean mSavedInstanceAvailable;

   private final List<MenuItem> mMasterMenuItems = new ArrayList<MenuItem>();
   private final List<MenuItem> mDetailMenuItems = new ArrayList<MenuItem>();

   private boolean mDetailShowing;

   private boolean mSkipRenderingOnRotation = false;

   public static final String ENTITY = BASE + "entityName";
   public static final String ENTITY_ID = BASE + "entityID";
   private Long mEntityId = Long.MAX_VALUE;

   /**
    * Save the current entity and detail states of the activity.
    *
    * @param outState The bundle to write the state to.
    */
   @Override
   protected void onSaveInstanceState(@NonNull Bundle outState) {
      super.onSaveInstanceState(outState);

      // Save the entity.
      if (mEntity != null) {
         outState.putSerializable(ENTITY, mEntity);
      }

      // Save the entity ID.
      if (mEntityId != Long.MAX_VALUE) {
         // Long.MAX_VALUE is the "no entity" sentinel, so only a real ID is written and
         // onFirstStart can tell a pending fetch from an empty detail pane.
         outState.putLong(ENTITY_ID, mEntityId);
      }

      // Save the detail state.
      outState.putBoolean(DETAIL_SHOWING, mDetailShowing);

      // Save the last selected ID.
      if (mLastSelectedId != null) {
         outState.putLong(LAST_SELECTED_ID, mLastSelectedId.longValue());
      }
   }

   public static final String LAST_SELECTED_ID = BASE + "lastSelectedId";

   /**
    * Check if detail is being shown.
    */
   protected boolean isDetailShowing() {
      return mDetailShowing;
   }


   /**
    * Whether to skip rendering the restored detail after a rotation.
    */
   protected void setSkipRenderingOnRotation(boolean skipRenderingOnRotation) {
      this.mSkipRenderingOnRotation = skipRenderingOnRotation;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      mSavedInstanceAvailable = savedInstanceState != null;

      // Restore the entity and detail states of the activity.
      if (mSavedInstanceAvailable) {
         // Restore the entity.
         if (savedInstanceState.containsKey(ENTITY) && savedInstanceState.getSerializable(ENTITY) instanceof NamedEntity) {
            // The cast is unchecked; the instanceof test only guarantees a NamedEntity, which
            // showDetail later relies on when it reads the name.
            mEntity = (D) savedInstanceState.getSerializable(ENTITY);
         }
         if (savedInstanceState.containsKey(ENTITY_ID)) {
            // Restoring the ID lets onFirstStart refetch the entity when the detail was not yet
            // showing, for example when a fetch was still loading at rotation.
            mEntityId = savedInstanceState.getLong(ENTITY_ID);
         }
         // Restore the detail state.
         mDetailShowing = savedInstanceState.getBoolean(DETAIL_SHOWING);

         // Restore last selected ID.
         if (savedInstanceState.containsKey(LAST_SELECTED_ID)) {
            mLastSelectedId = savedInstanceState.getLong(LAST_SELECTED_ID);
         }
      }

      // Disable our data fetches so we can fire things in the right order.
      setFetchEnable(false);

      setOnEntitySelectedListener(new OnEntitySelectedListener<ENTITY>() {
         @Override
         public void onEntitySelected(ENTITY entity, View fragment) {
            // Reselecting the current row is ignored, so tapping it again does not reload the
            // detail pane.
            if (entity.id.equals(mLastSelectedId)) {
               return;
            }
            // setLastSelectedId also guards against a concurrent caller having just picked the
            // same ID, so it is fetched once.
            if (setLastSelectedId(entity.id)) {
               fetchEntity(entity.id);
            }
         }
      });

      setOnItemFetchRequestListener(new OnItemFetchRequestListener<ENTITY>() {
         @Override
         public void onItemFetchRequested(int offset, int count) {
            mLastSearchQuery = getSearchQuery();
            onMasterItemFetchRequest(offset, count, new OnNetListener<PaginatedResult<ENTITY>>(AbstractMasterDetailActivity.this, OnNetListener.Timeout.DETECT, getOnResultListener()) {
               @Override
               public void onNetSuccess(PaginatedResult<ENTITY> value) {
                  // A result holding exactly one entity is opened in the detail pane at once, so a
                  // search with a single match needs no tap.
                  if (value.totalCount == 1 && value.result.size() == 1) {
                     setLastSelectedId(value.result.get(0).id);
                     fetchEntity(value.result.get(0).id);
                  }
                  // Called after the auto-select so the selection is in place before the base
                  // listener hands the page to the list.
                  super.onNetSuccess(value);
               }
            });
         }
      });
   }

   @Override
   public void onFirstStart() {
      super.onFirstStart();

      // The detail is re-rendered only when a saved entity exists and was visible; otherwise a
      // saved ID is fetched again, and with neither the pane shows its empty view.
      if (mSavedInstanceAvailable) {
         if (mDetailShowing && mEntity != null) {
            if (!mSkipRenderingOnRotation) {
               showDetail(mEntity);
            }
         } else if (mEntityId != Long.MAX_VALUE) {
            fetchEntity(mEntityId);
         } else {
            // mDetailFragment is set in setupView, which must run before this point or these calls
            // fail.
            mDetailFragment.showEmpty();
            showDetailMenu(false);
         }
      } else {
         mDetailShowing = false;

         // Hide the detail menu if needed. Show list fragment
         showDetailMenu(false);
         mDetailFragment.showEmpty();

         startFetch();
      }
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }

   @Override
   synchronized public void onTaskStarting() {
   }


   @Override
   synchronized public void onTaskStopping() {
   }

   /**
    * Set the view title for when in the list view.
    *
    * @param id Resource ID of the title to set
    */
   public void setMasterTitle(int id) {
      setMasterTitle(getString(id));
   }

   /**
    * Set the view title for when in the list view.
    *
    * @param title Title to set
    */
   public void setMasterTitle(CharSequence title) {
      // A null title clears the stored master title, so setDetailTitle then shows the detail title
      // alone.
      if (title == null) {
         mMasterTitleText = null;
         setTitle("");
      } else {
         mMasterTitleText = title.toString();
         setTitle(mMasterTitleText);
      }
   }

   /**
    * Set the view title for when in the detail view. Will include the list view title.
    *
    * @param id Resource ID of the title to set.
    */
   public void setDetailTitle(int id) {
      setDetailTitle(getString(id));
   }

   /**
    * Set the view title for when in the detail view. Will include the list view title.
    *
    * @param title Title to set.
    */
   public void setDetailTitle(CharSequence title) {
      // With master "Tickets" and detail "Printer", the title reads "Tickets / Printer".
      setTitle(mMasterTitleText == null ? title.toString() : mMasterTitleText + " / " + title.toString());
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);

      // The index carries over between loops, so only the items added by the detail inflate land
      // in mDetailMenuItems; items from mBothMenuId are inflated afterwards and stay visible in
      // both states.
      int i = 0;
      for (int size = menu.size(); i < size; i++) {
         mMasterMenuItems.add(menu.getItem(i));
      }

      if (mDetailMenuId != 0) {
         MenuInflater inflater = getMenuInflater();

         inflater.inflate(mDetailMenuId, menu);
         for (; i < menu.size(); i++) {
            mDetailMenuItems.add(menu.getItem(i));
         }
      }

      if (mBothMenuId != 0) {
         getMenuInflater().inflate(mBothMenuId, menu);
      }

      return true;
   }


   /**
    * Set the view to use when there is no data.
    *
    * @param id Resource ID of the view.
    */
   public void setEmptyLayout(int id) {
      mDetailFragment.setEmptyView(id);
   }

   /**
    * Set the view to use when data is loading.
    *
    * @param id Resource ID of the view.
    */
   public void setLoadingLayout(int id) {
      mDetailFragment.setLoadingView(id);
   }

   /**
    * Set the menu resource ID to inflate.
    *
    * @param master ID of the resource to use in the master state.
    * @param detail ID of the resource to use in the detail state.
    * @param both   ID of the resource to use in both states.
    */
   public void setOptionsMenus(int master, int detail, int both) {
      setOptionsMenu(master);
      mDetailMenuId = detail;
      mBothMenuId = both;
   }

   /**
    * Override this to fetch a list of list items.
    */
   abstract protected void onMasterItemFetchRequest(int offset, int count, INetListener<PaginatedResult<ENTITY>> listener);

   /**
    * Override this to fetch a detailed entity
    */
   abstract protected void onDetailItemFetchRequest(final Long id, OnNetUIListener<D> listener);

   protected void resetSelection() {
      mLastSelectedId = null;
   }

   /**
    * Set the last selected ID. Safe to invoke from other threads.
    *
    * @return true if the selection changed, false if this ID was already selected.
    */
   protected synchronized boolean setLastSelectedId(Long value) {
      // value must not be null, or this throws; a null mLastSelectedId always counts as a change.
      if (value.equals(mLastSelectedId)) {
         return false;
      }
      mLastSelectedId = value;
      return true;
   }

   /**
    * Override this to run additional code once a fetched entity's details are shown.
    */
   protected void onWillRenderDetail() {

   }

   /**
    * Create an object which will be used to render the details of an entity.
    *
    * @return A newly created {@link AbstractEntityFragment}.
    */
   abstract protected AbstractEntityFragment<D, LISTENER> createDetailFragment();

   @Override
   protected boolean shouldRefetchOnSearchViewCollapse() {
      return true;
   }

   protected AbstractEntityFragment<D, LISTENER> getEntityFragment() {
      return mDetailFragment;
   }

   @Override
   protected void setupView() {
      super.setupView();
      setContentViewWithDrawer(R.layout.activity_two_pane);

      FragmentManager fragmentManager = getFragmentManager();
      // After a recreation the FragmentManager already holds the fragments, so existing ones are
      // reused instead of being added twice.
      mDetailFragment = (AbstractEntityFragment<D, LISTENER>) fragmentManager.findFragmentById(R.id.detailFragmentContainer);
      if (mDetailFragment == null) {
         FragmentTransaction transaction = fragmentManager.beginTransaction();
         mDetailFragment = createDetailFragment();
         transaction.add(R.id.detailFragmentContainer, mDetailFragment).commit();
         mDetailFragment.showEmpty();
      }

      AbstractEntityListFragment listFragment = (AbstractEntityListFragment) fragmentManager.findFragmentById(R.id.fragmentContainer);
      if (listFragment == null) {
         FragmentTransaction transaction = fragmentManager.beginTransaction();
         listFragment = createListFragment();
         transaction.add(R.id.fragmentContainer, listFragment).commit();
      }
      setListFragment(listFragment);
   }

   /**
    * Show or hide the detail menu.
    */
   void showDetailMenu(boolean show) {
      for (MenuItem item : mDetailMenuItems) {
         item.setVisible(show);
         if (!show) {
            // Hidden detail items also collapse any expanded action view, so it does not stay open
            // on the list.
            item.collapseActionView();
         }
      }
   }

   /**
    * Fetch the details of an Entity using the provided ID. Call the appropriate callbacks depending on successful or unsuccessful
    * fetch.
    *
    * @param id The ID of the entity to fetch.
    */
   protected void fetchEntity(final Long id) {
      invalidateOptionsMenu();
      DebugLog.v("fetchEntity, id = " + id);
      // Stored so the fetch can be repeated after a state restore if it has not finished.
      mEntityId = id;

      setTitle(mMasterTitleText == null ? "..." : mMasterTitleText);
      // The pane update runs on the UI thread because this method can be reached from network
      // callbacks.
      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            mDetailShowing = false;
            DebugLog.v("fetchEntity, showLoading set");
            mDetailFragment.showLoading();
         }
      });

      //fetch the entity.
      onDetailItemFetchRequest(id, new OnNetUIListener<D>(this, OnNetListener.Timeout.DETECT) {

         /**
          * Handle a successful fetch.
          * @param result The resulting data.
          */
         @Override
         protected void onNetUISuccess(D result) {
            DebugLog.v("onDetailItemFetchRequest-onNetUISuccess called");
            // The result is kept and rendered only if it still matches the current selection; a
            // late reply for an earlier tap never replaces the newer one.
            if (id.equals(mLastSelectedId)) {
               mEntity = result;
               DebugLog.v("onDetailItemFetchRequest-onNetUISuccess, populating detail screen");
               showDetail(result);
               onWillRenderDetail();
            }
         }

         /**
          * Handle an unsuccessful fetch.
          * @param t The throwable containing information about what went wrong.
          */
         @Override
         protected void onNetUIFailure(Throwable t) {
            error(R.string.error, R.string.error_unknown, android.R.string.ok, t, false);
         }
      });
   }

   /**
    * Shows the details of an entity.
    *
    * @param entity The entity to show.
    */
   private void showDetail(D entity) {
      // Show the detail pane.
      setDetailTitle(((NamedEntity) entity).name);
      setSubtitleVisibility(View.VISIBLE);
      showDetailMenu(true);
      mDetailShowing = true;

      // Scroll detail picker to top.
      mDetailFragment.scrollToTop();
      // Render the fresh data.
      mDetailFragment.render(entity);
   }

   /**
    * Get the entity associated with this master-detail view.
    *
    * @return The entity.
    */
   protected D getEntity() {
      return mEntity;
   }

   /**
    * Update the current entity object.
    *
    * @param entity Entity to replace this one
    */
   protected void updateEntity(D entity) {
      mEntity = entity;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Menu item references belong to this instance's menu and are dropped so a recreated
      // activity rebuilds them.
      mEntity = null;
      mMasterMenuItems.clear();
      mDetailMenuItems.clear();
   }
}
