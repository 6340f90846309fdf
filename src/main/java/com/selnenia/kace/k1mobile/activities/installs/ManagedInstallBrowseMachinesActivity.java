/*
 * Lets the user select among the machines compatible with one managed installation. onCreate reads
 * the installation id, installs or reuses a MachineListBrowseFragment and wires its listeners. The
 * first onStart builds the search and sort state, makes the machines returned by
 * getManagedInstallMachineSummaries the initial selection, and then fetches the compatible total.
 * After that the fragment asks for pages through mOnItemFetchRequestListener, whose results return
 * through mOnNetResultListener to the fragment's own result listener. The search menu edits the
 * shared query in mAppState and clears the fragment, and the subtitle shows the selected count
 * over the compatible total.
 */
package com.selnenia.kace.k1mobile.activities.installs;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import com.selnenia.kace.common.event.listeners.OnItemFetchRequestListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseActivity;
import com.selnenia.kace.k1mobile.domain.MachineSummary;
import com.selnenia.kace.k1mobile.domain.MachineSummary_Paged;
import com.selnenia.kace.k1mobile.fragments.inventory.MachineListBrowseFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

import java.io.Serializable;

/**
 * This activity allows the user to browse through machines
 * compatible with a managed installation.
 */
public class ManagedInstallBrowseMachinesActivity extends AbstractK1MBaseActivity {

    /**
     * Either created in onCreate or taken from the fragment manager after the activity is
     * recreated.
     */
    MachineListBrowseFragment mBrowseFragment = null;    

    /**
     * Shared by every page request; it relays each network event to the fragment's result
     * listener.
     */
    private OnNetListener<MachineSummary_Paged> mOnNetResultListener;
    private OnItemFetchRequestListener<MachineSummary> mOnItemFetchRequestListener;
    private String mRequestKey;    
    private Long mManagedInstallID;
    /**
     * False until onStart has run; search submits made before then are ignored.
     */
    private boolean mSearchReady = false;
    private MenuItem mSearchMenuItem;

    // app state
    private static class AppState implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Set to "searchString" on the first start and sent as the search domain of every request.
         */
        String mSearchDomain;
        String mSearchQuery;
        String mSortBy;
        String mSortDirection;
        /**
         * Total number of compatible machines as last reported; it is the denominator of the
         * subtitle.
         */
        long mTotalMachines;
    };

    /**
     * Null until the first onStart, which also uses that null as its signal to run the initial
     * fetch; code that reads it must run after onStart.
     */
    private AppState mAppState;

    /**
     * Used to provide the arguments needed for the activity
     * @param intent The intent you are creating
     * @param miId The managed installation id
     */
    public static void encodeArguments(Intent intent, Long miId) {
        // This key must match the one onCreate reads.
        intent.putExtra("ManagedInstallID", miId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();                        
        // Defaults to 0 when no id was encoded in the intent.
        mManagedInstallID = intent.getLongExtra("ManagedInstallID", 0);

        // set activity title 
        setTitle(R.string.managed_installations_select_machines_title);

        // read ui components 
        setContentViewWithDrawer(R.layout.activity_single_fragment);

        // add MachineBrowseFragment dynamically
        DebugLog.v("adding BrowseMachinesTabFragment to fragment manager");
        FragmentManager fragmentManager = this.getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragmentContainer);
        // After a configuration change the fragment manager already holds the fragment, so it is
        // reused rather than added a second time.
        if (fragment == null) {
        	String noPermMsg = getResources().getString(R.string.miNoPermsToCreate);
            // create fragment and save local field
            mBrowseFragment = MachineListBrowseFragment.newInstance(noPermMsg);
            fragmentManager.beginTransaction().add(R.id.fragmentContainer, mBrowseFragment).commit();
        } else {
            mBrowseFragment = (MachineListBrowseFragment)fragment;
        }        

        // Listeners are attached on every create, including to a reused fragment.
        setupFragmentListeners();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();

        // initialize search, sort parameters
        if (mAppState == null) {
            mAppState = new AppState();
            mAppState.mSearchDomain = "searchString";
            mAppState.mSortBy = "name";
            mAppState.mSortDirection = "";

            // make initial request for the machines already assigned to the managed installation
            getCompatibleMachines();
        }

        // mark activity as ready to search machines
        mSearchReady = true;
    }


    @Override
    public void onRestoreInstanceState(@NonNull Bundle inState) {
        super.onRestoreInstanceState(inState);
        // Android calls this after onStart, so mAppState already exists here.
        updateSubtitle();
    }

    /*
     * Sets up fragment listeners.
     */
    private void setupFragmentListeners() {

        // net listener for machine browser result
        mOnNetResultListener =                         
            new OnNetListener<MachineSummary_Paged>(ManagedInstallBrowseMachinesActivity.this,
                    OnNetListener.Timeout.DETECT, null) {

                @Override
                public void onNetStart() {
                    super.onNetStart();
                    // mOnItemFetchRequestListener is assigned just after this listener, but these
                    // callbacks fire only for requests that listener issues, so it is set by then.
                    mOnItemFetchRequestListener.getOnResultListener().onNetStart();
                }

                @Override
                public void onNetSuccess(final MachineSummary_Paged result) {

                    DebugLog.v("fetching compatible machines successful");
                    // The total is stored on the callback thread; the subtitle update and the
                    // fragment's success callback then run on the UI thread.
                    mAppState.mTotalMachines = result.totalCount;
                    runOnUiThread(new Runnable() {                            
                        @Override
                        public void run() {
                            updateSubtitle();
                            mOnItemFetchRequestListener.getOnResultListener().onNetSuccess(result);
                        }
                    });
                    super.onNetSuccess(result);
                }

                @Override
                public boolean onNetFailure(Throwable ex) {
                    boolean result = super.onNetFailure(ex);
                    // The fragment hears about the failure only when the parent's onNetFailure
                    // returns false.
                    if (!result) {
                        DebugLog.v("ManagedInstallBrowseMachinesActivity.onItemFetchRequested failed");
                        DebugLog.e(ex.toString());
                        mOnItemFetchRequestListener.getOnResultListener().onNetFailure(ex);
                    }
                    return result;
                }

                @Override
                public void onNetCancel() 
                {
                    // The cancellation reaches the fragment before the parent handles it.
                    mOnItemFetchRequestListener.getOnResultListener().onNetCancel();
                    super.onNetCancel();
                }
            };


            // request handler for machine browser
            mOnItemFetchRequestListener =
                    new OnItemFetchRequestListener<MachineSummary>() 
                    {
                        @Override
                        public void onItemFetchRequested(int start, int limit)
                        {
                            DebugLog.v("fetching compatible machines");
                            // Each page request uses the current search and sort values in
                            // mAppState, so changes made through the search menu apply to the next
                            // page fetched.
                            SpiceTask<MachineSummary_Paged> request =                        
                                K1000.getSession().getManagedInstallCompatibleMachineSummaries(
                                        mManagedInstallID, start, limit, mAppState.mSearchDomain, mAppState.mSearchQuery, 
                                        mAppState.mSortBy, mAppState.mSortDirection, mOnNetResultListener);
                            mRequestKey = request.getSpiceKey();
                            getSpiceManager().execute(request, mRequestKey, -1L, mOnNetResultListener);
                        }                    
                    };

                    this.mBrowseFragment.setOnMachinesFetchRequestListener(mOnItemFetchRequestListener);
    }

    private void updateSubtitle() {
    	// Shows selected over total; for example, 3 selected of 42 compatible gives "(3/42)". The
    	// total reads 0 until a count arrives.
    	setSubtitle( "(" + this.mBrowseFragment.getSelectedMachineIds().size() + "/" + mAppState.mTotalMachines + ")");
    }

    /*
     * Sends a request to get the total count of machines compatible with the managed installation.
     */
    private void getCompatibleMachinesCount() {

        DebugLog.v("fetch total number of compatible machines");
        OnNetUIListener<MachineSummary_Paged> countListener = 
                new OnNetUIListener<MachineSummary_Paged>(ManagedInstallBrowseMachinesActivity.this, 
                        OnNetListener.Timeout.DETECT) {

            @Override
            public void onNetUISuccess(MachineSummary_Paged result) 
            {
                DebugLog.v("fetch total number of compatible machines successful");
                mAppState.mTotalMachines = result.totalCount;
                updateSubtitle();
            }

            @Override
            public void onNetUIFailure(Throwable ex) {                
                DebugLog.v("ManagedInstallBrowseMachinesActivity.getCompatibleMachineCount failed");
                DebugLog.e(ex.toString());
            }            
        };

        // Asks for a single row, and only totalCount is read from the answer.
        SpiceTask<MachineSummary_Paged> getCountRequest = 
                K1000.getSession().getManagedInstallCompatibleMachineSummaries(
                        mManagedInstallID, 0, 1, mAppState.mSearchDomain, mAppState.mSearchQuery, 
                        mAppState.mSortBy, mAppState.mSortDirection, countListener);
        getSpiceManager().execute(getCountRequest, getCountRequest.getSpiceKey(), -1L, countListener);
    }
    
    private void getCompatibleMachines() { 
    	DebugLog.v("getCompatibleMachines is fetching machines for mi");
    	OnNetUIListener<MachineSummary_Paged> listener = 
	    new OnNetUIListener<MachineSummary_Paged>(ManagedInstallBrowseMachinesActivity.this, 
	            OnNetListener.Timeout.DETECT) {
    	    @Override
    	    public void onNetUISuccess(MachineSummary_Paged results) {
    	    	DebugLog.v("fetching compatible machines for mi successfull");
    	    	// The returned machines become the fragment's starting selection, and only then
    	    	// does the count request run, so the subtitle reflects both numbers.
    	    	mBrowseFragment.setInitialSelection(results.result);
    	    	getCompatibleMachinesCount();
    	    }

    	    @Override
    	    public void onNetUIFailure(Throwable ex) {
    	    	// The failure is only logged, and the count request is skipped.
    	    	DebugLog.v("ManagedInstallBrowseMachinesActivity.getCompatibleMachines failed");
    	    	DebugLog.e(ex.toString());
    	    }        
    	};
    	// Unlike the page requests, this uses the installation's machine-summary call with a
    	// machine id of -1, start 0 and limit -1, along with the default search and sort that
    	// onStart has just set.
    	SpiceTask<MachineSummary_Paged> request =              
    			K1000.getSession().getManagedInstallMachineSummaries(
    	            this.mManagedInstallID, -1L, 0, -1, this.mAppState.mSearchDomain, 
    	            this.mAppState.mSearchQuery, this.mAppState.mSortBy, this.mAppState.mSortDirection, listener);
    	getSpiceManager().execute(request, request.getSpiceKey(), -1L, listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Dereferences mAppState, so it relies on onStart having created it.
    	this.getMenuInflater().inflate(R.menu.activity_mi_select_machines, menu);
        
        MenuItem saveMenu = menu.findItem(R.id.menu_save);
        // Save stays hidden, and only search is offered.
        saveMenu.setVisible(false);
        
        mSearchMenuItem = menu.findItem(R.id.menu_search);
        mSearchMenuItem.setVisible(true);

        // search is being navigated back to
        if(mAppState.mSearchQuery != null && !mAppState.mSearchQuery.isEmpty()) {
            mSearchMenuItem.expandActionView();
            ((SearchView)mSearchMenuItem.getActionView()).setQuery(mAppState.mSearchQuery, false);
        } else {
            ((SearchView)mSearchMenuItem.getActionView()).setQueryHint(
                    getString(R.string.search_hint_installs));
        }

        mSearchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) 
            {
                // search was cancelled
                mAppState.mSearchQuery = null;
                // Clearing the query makes the next page request unfiltered, and returning true
                // lets the view collapse.
                startFetch();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });

        // listen to query text changes
        ((SearchView)mSearchMenuItem.getActionView()).
        setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String newText) 
            {
                // app not ready, return on submit
                if (!mSearchReady) return false;


                // The submitted text becomes the query for the next page request, and returning
                // true marks the submit as handled.
                mAppState.mSearchQuery = newText;                            
                startFetch();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText){                
                // Typing alone never starts a fetch; only a submit does.
                return false;                    
            }
        });

        super.onCreateOptionsMenu(menu);
        // The result of super is ignored, and returning true keeps the menu shown.
        return true;
    }

    /*
     * Starts a fetch with new settings.
     */
    protected void startFetch() 
    {
        // Only clears the fragment; whichever page request comes next reads the query in
        // mAppState.
        this.mBrowseFragment.clear();
    }     

}
