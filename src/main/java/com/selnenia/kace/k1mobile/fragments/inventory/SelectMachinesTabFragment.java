/*
 * Runs a two-tab picker of machines: one tab lists the machines already selected, the other lists
 * compatible machines that can be checked or unchecked. Both tabs read and write one AppState,
 * which holds the current tab, a name-sorted list of selected machines and a set of their ids, and
 * the code keeps the list and set in step. Choices made in the compatible tab are inserted into
 * that state, and a tap in the selected tab removes the machine and unchecks it in the compatible
 * list. Fetch requests from either child list are passed to listeners set from outside. The
 * lifecycle order matters: onViewCreated builds the tabs and child fragments, onActivityCreated
 * wires their listeners and restores or creates AppState, and onStart reloads the current tab.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.common.event.listeners.OnEntitySelectedListener;
import com.selnenia.kace.common.event.listeners.OnItemFetchRequestListener;
import com.selnenia.kace.common.event.listeners.OnSelectionChangeListener;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.MachineSummary;
import com.selnenia.kace.k1mobile.fragments.common.BaseFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SelectMachinesTabFragment extends BaseFragment implements TabHost.OnTabChangeListener {

    /**
     * BASE prefixes bundle keys with the class name so they do not collide with keys from other
     * code in the same bundle.
     */
    private static final String BASE = "com.selnenia.kace.k1mobile.fragments.inventory.SelectMachinesTabFragment.";
    /**
     * AppState is written under this key in onSaveInstanceState and read back in
     * onActivityCreated.
     */
    private static final String APP_STATE = BASE + "AppState";
    /**
     * Bound from the inflated layout by ButterKnife.bind in onCreateView, so it is null before
     * then.
     */
    @BindView(android.R.id.tabhost)
    TabHost mTabHost;
    MachineListSelectedFragment mSelectedMachinesFragment;
    MachineListCompatibleFragment mCompatibleMachinesFragment;
    /**
     * Null until onActivityCreated, so setInitialSelection, clear, onTabChanged and the getters
     * must run after that point.
     */
    private AppState mAppState;
    OnSelectionChangeListener<MachineSummary> mOnSelectionChangeListener;
    OnItemFetchRequestListener<MachineSummary> mOnCompatibleMachinesFetchRequestListener;
    OnItemFetchRequestListener<MachineSummary> mOnSelectedMachinesFetchRequestListener;
    /**
     * mSelected and mCompatible hold localized labels that serve as tab tags, indicator text and
     * fragment tags together, so a tab id and a fragment tag can be compared directly.
     */
    private String mSelected;
    private String mCompatible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.v("onCreateView called");
        View rootView = inflater.inflate(R.layout.tabs_fragment, null);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DebugLog.v("onViewCreated called");
        // These labels must be resolved before setupTabViews and initializeFragments, because both
        // use them as tags.
        mSelected = getString(R.string.selected);
        mCompatible = getString(R.string.compatible);
        setupTabViews();
        initializeFragments();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        DebugLog.v("onActivityCreated called");
        super.onActivityCreated(savedInstanceState);
        // Listeners are wired here because the child fragments were created in onViewCreated,
        // which runs before this callback.
        setupFragmentListeners();
        if (savedInstanceState != null) {
            mAppState = (AppState) savedInstanceState.getSerializable(APP_STATE);
            // On recreation, the restored id set is handed to the compatible list so its checked
            // rows match the saved selection.
            initSelectableMachineInitialSelection();
        } else {
            mAppState = new AppState();
            // On a fresh start, the Selected tab is shown first.
            mAppState.mCurrentTab = mSelected;
        }
    }

    /**
     * Reuses a child fragment already registered under its tag, as after recreation, so a restored
     * instance is kept and not duplicated, and creates a new one only when none is found.
     */
    private void initializeFragments() {
        Fragment mRemovableMachineListTemp = getFragmentManager().findFragmentByTag(mSelected);
        if (mRemovableMachineListTemp != null) {
            mSelectedMachinesFragment = (MachineListSelectedFragment) mRemovableMachineListTemp;
        }
        else {
            mSelectedMachinesFragment = new MachineListSelectedFragment();
        }
        addTabToFragment(mSelected, R.id.tab_1);
        Fragment mSelectableMachineListTemp = getFragmentManager().findFragmentByTag(mCompatible);
        if (mSelectableMachineListTemp != null) {
            mCompatibleMachinesFragment = (MachineListCompatibleFragment) mSelectableMachineListTemp;
        }
        else {
            mCompatibleMachinesFragment = new MachineListCompatibleFragment();
        }
        addTabToFragment(mCompatible, R.id.tab_2);
    }

    /**
     * Adds the matching child fragment into the container id only when the activity's fragment
     * manager has nothing under that tag yet. A tag equal to neither label adds nothing.
     */
    private void addTabToFragment(String tag, int id) {
        FragmentManager fm = getActivity().getFragmentManager();
        Fragment f = fm.findFragmentByTag(tag);
        if (f == null) {
            if (mCompatible.equals(tag)) {
                fm.beginTransaction().add(id, mCompatibleMachinesFragment, tag).commit();
            }
            else if (mSelected.equals(tag)) {
                fm.beginTransaction().add(id, mSelectedMachinesFragment, tag).commit();
            }
        }
    }

    private void setupTabViews() {

        if (getView() != null) {
            if (mTabHost != null) {
                // setup() must run before addTab for a TabHost that is found in a layout and not
                // supplied by a TabActivity.
                mTabHost.setup();
                // The tab specs are tagged with the same labels, so onTabChanged receives either
                // mSelected or mCompatible.
                TabHost.TabSpec mainSpec = mTabHost.newTabSpec(mSelected);
                mainSpec.setIndicator(mSelected);
                mainSpec.setContent(R.id.tab_1);
                mTabHost.addTab(mainSpec);
                TabHost.TabSpec allEntitySpec = mTabHost.newTabSpec(mCompatible);
                allEntitySpec.setIndicator(mCompatible);
                allEntitySpec.setContent(R.id.tab_2);
                mTabHost.addTab(allEntitySpec);
                mTabHost.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }

                    @Override
                    public void onViewAttachedToWindow(View v) {
                        // keep the tab host from reacting to touch mode changes
                        mTabHost.getViewTreeObserver().removeOnTouchModeChangeListener(mTabHost);
                    }
                });
                // Each tab switch goes to onTabChanged, which clears and refetches that tab's
                // list.
                mTabHost.setOnTabChangedListener(this);
            }
        }
    }

    /**
     * Gives both lists the same page size. Both fragments exist only after onViewCreated, so this
     * must be called after that.
     */
    public void setFetchSize(int fetchSize) {
        mCompatibleMachinesFragment.setFetchSize(fetchSize);
        mSelectedMachinesFragment.setFetchSize(fetchSize);
    }

    private void setupFragmentListeners() {
        mCompatibleMachinesFragment.setOnSelectionChangeListener(new OnSelectionChangeListener<MachineSummary>() {

            @Override
            public void onItemSelected(MachineSummary machine) {
                // insertSorted returns false for an id that is already selected, so the outside
                // listener hears only about new selections. The compatible list is still redrawn
                // in either case.
                boolean result = insertSorted(machine);
                if (result) {
                    if (mOnSelectionChangeListener != null) {
                        mOnSelectionChangeListener.onItemSelected(machine);
                    }
                }
                mCompatibleMachinesFragment.getListAdapter().notifyDataSetChanged();
            }

            @Override
            public void onItemUnselected(MachineSummary machine) {
                // Matches by the numeric value of the id and not by object identity, removes the
                // first match from both the list and the id set, and then stops. If no match is
                // found, only the list is redrawn.
                Iterator<MachineSummary> itor = mAppState.mSelectedMachines.iterator();
                while (itor.hasNext()) {
                    MachineSummary inEntity = itor.next();
                    // remove any of the machine with this
                    // id from the removableList
                    if (inEntity.id.longValue() == machine.id.longValue()) {
                        itor.remove();
                        mAppState.mSelectedMachineIds.remove(machine.id);
                        if (mOnSelectionChangeListener != null) {
                            mOnSelectionChangeListener.onItemUnselected(machine);
                        }
                        break;
                    }
                }
                mCompatibleMachinesFragment.getListAdapter().notifyDataSetChanged();
            }
        });

        mCompatibleMachinesFragment.setOnItemFetchRequestListener(new OnItemFetchRequestListener<MachineSummary>() {

            @Override
            public void onItemFetchRequested(int start, int count) {
                if (mOnCompatibleMachinesFetchRequestListener != null) {
                    // The result listener is registered again before each request is forwarded, so
                    // results return through this fragment. When no outside listener is set, the
                    // request is dropped.
                    mOnCompatibleMachinesFetchRequestListener.setOnResultListener(getOnResultListener());
                    mOnCompatibleMachinesFetchRequestListener.onItemFetchRequested(start, count);
                }

            }
        });

        mSelectedMachinesFragment.setOnItemFetchRequestListener(new OnItemFetchRequestListener<MachineSummary>() {

            @Override
            public void onItemFetchRequested(int start, int count) {
                if (mOnSelectedMachinesFetchRequestListener != null) {
                    mOnSelectedMachinesFetchRequestListener.setOnResultListener(getOnResultListener());
                    mOnSelectedMachinesFetchRequestListener.onItemFetchRequested(start, count);
                }

            }
        });

        // A tap on a row in the selected tab removes that machine from the selection.
        mSelectedMachinesFragment.setOnEntitySelectedListener(new OnEntitySelectedListener<MachineSummary>() {

            @Override
            public void onEntitySelected(MachineSummary entity, View view) {
                Iterator<MachineSummary> itor = mAppState.mSelectedMachines.iterator();
                while (itor.hasNext()) {
                    MachineSummary inEntity = itor.next();
                    // remove any of the machine with this
                    // id from the removableList
                    if (inEntity.id.longValue() == entity.id.longValue()) {
                        // The compatible list is unchecked first so that it matches the state once
                        // the entry is gone.
                        mCompatibleMachinesFragment.unselectID(entity.id);
                        itor.remove();
                        mAppState.mSelectedMachineIds.remove(entity.id);
                        // Refetches the selected list from its first item so the removed row
                        // disappears.
                        mSelectedMachinesFragment.startFetch(0);
                        if (mOnSelectionChangeListener != null) {
                            mOnSelectionChangeListener.onItemUnselected(entity);
                        }
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Replays the saved tab so its list is cleared and fetched each time the fragment starts.
        onTabChanged(mAppState.mCurrentTab);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            TabHost tabHost = (TabHost) getView().findViewById(android.R.id.tabhost);
            if (tabHost != null) {
                // Selects the saved tab again. setCurrentTabByTag calls onTabChanged only when the
                // tab actually changes.
                tabHost.setCurrentTabByTag(mAppState.mCurrentTab);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Serializing the list requires MachineSummary to be Serializable, or saving fails with
        // NotSerializableException.
        outState.putSerializable(APP_STATE, mAppState);
    }

    @Override
    public void onTabChanged(String tabId) {

        // The tab is recorded first so that clear() and onSaveInstanceState follow the tab now in
        // view.
        mAppState.mCurrentTab = tabId;
        if (mSelected.equals(tabId)) {
            DebugLog.v("onTabChanged, calling clear and fetch for removableMachineListFragment");
            // A null adapter means the child list is not ready yet, so the clear and fetch are
            // skipped and only logged.
            if (mSelectedMachinesFragment.getListAdapter() != null) {
                mSelectedMachinesFragment.clear();
                mSelectedMachinesFragment.startFetch(0);
            }
            else {
                DebugLog.v("onTabChanged, removableMachineListFragment not ready");
            }
        }
        else if (mCompatible.equals(tabId)) {
            DebugLog.v("onTabChanged, calling clear and fetch for selectableMachineListFragment");
            if (mCompatibleMachinesFragment.getListAdapter() != null) {
                mCompatibleMachinesFragment.clear();
                mCompatibleMachinesFragment.startFetch(0);
            }
            else {
                DebugLog.v("onTabChanged, selectableMachineListFragment not ready");
            }
        }
    }

    /**
     * Clears and refetches only the list of the current tab and leaves the other tab unchanged. If
     * mCurrentTab matches neither label, nothing happens.
     */
    public void clear() {
        if (mSelected.equals(mAppState.mCurrentTab)) {
            DebugLog.v("clear, calling clear and fetch for removableMachineListFragment");
            mSelectedMachinesFragment.clear();
            mSelectedMachinesFragment.startFetch(0);
        }
        else if (mCompatible.equals(mAppState.mCurrentTab)) {
            DebugLog.v("clear, calling clear and fetch for selectableMachineListFragment");
            mCompatibleMachinesFragment.clear();
            mCompatibleMachinesFragment.startFetch(0);
        }
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener<MachineSummary> onSelectionChangeListener) {
        mOnSelectionChangeListener = onSelectionChangeListener;
    }

    public void setOnCompatibleMachinesFetchRequestListener(OnItemFetchRequestListener<MachineSummary> onCompatibleMachinesFetchRequestListener) {
        mOnCompatibleMachinesFetchRequestListener = onCompatibleMachinesFetchRequestListener;
    }

    public void setOnSelectedMachinesFetchRequestListener(OnItemFetchRequestListener<MachineSummary> onSelectedMachinesFetchRequestListener) {
        mOnSelectedMachinesFetchRequestListener = onSelectedMachinesFetchRequestListener;
    }

    /**
     * Replaces the selection outright and rebuilds the id set from it. Duplicates stay in the list
     * but merge in the set: three machines, two of them with id 7, give a list of 3 and a set of
     * 2.
     */
    public void setInitialSelection(List<MachineSummary> selection) {
        DebugLog.v("setInitialSelection called, items size = " + selection.size());
        mAppState.mSelectedMachines.clear();
        mAppState.mSelectedMachines.addAll(selection);
        mAppState.mSelectedMachineIds = new HashSet<Long>();
        for (MachineSummary m : mAppState.mSelectedMachines) {
            mAppState.mSelectedMachineIds.add(m.id);
        }
        initSelectableMachineInitialSelection();
        // The compatible list gets the ids before the selected list reloads from item 0.
        mSelectedMachinesFragment.startFetch(0);
    }

    void initSelectableMachineInitialSelection() {
        mCompatibleMachinesFragment.setInitialSelection(mAppState.mSelectedMachineIds);
    }

    /**
     * Returns the live list held in AppState, not a copy, so a caller that changes it changes the
     * fragment's state.
     */
    public final List<MachineSummary> getSelectedMachines() {
        return mAppState.mSelectedMachines;
    }

    /**
     * Returns the live id set, which insertSorted and the removal listeners keep in step with the
     * list.
     */
    public final Set<Long> getSelectedMachineIds() {
        return mAppState.mSelectedMachineIds;
    }

    /**
     * This is used to insert a newly selected machine into the list in the
     * removable fragment sorted by name of machine.
     *
     * @param machine the machine selected
     * @return true if this is successful, false otherwise
     */
    private boolean insertSorted(MachineSummary machine) {
        // The id set gives a constant-time duplicate check before the linear scan for a position.
        if (mAppState.mSelectedMachineIds.contains(machine.id)) {
            // the same machine cannot be in the list twice
            return false;
        }
        else {
            boolean inserted = false;
            // search for lexicographical order for the machine
            int size = mAppState.mSelectedMachines.size();
            // The list size is read before any insert, and the loop stops at the first insert. For
            // example, with [alpha, Delta], "charlie" passes "alpha", sorts before "Delta" when
            // case is ignored, and goes in at index 1. A name equal to an existing one goes after
            // it, since only a result below 0 inserts.
            for (int i = 0; i < size && inserted == false; i++) {
                MachineSummary inMachine = mAppState.mSelectedMachines.get(i);

                // if less than 0, the machine belongs here
                if (machine.name.compareToIgnoreCase(inMachine.name) < 0) {
                    mAppState.mSelectedMachines.add(i, machine);
                    mAppState.mSelectedMachineIds.add(machine.id);
                    inserted = true;
                }
            }
            // A name that sorts after every existing entry, or an empty list, appends at the end.
            if (inserted == false) {
                mAppState.mSelectedMachines.add(machine);
                mAppState.mSelectedMachineIds.add(machine.id);
            }
        }
        return true;
    }

    /**
     * Holds everything that must survive recreation. It is saved as one serializable object, so
     * the tab, the list and the set are restored together.
     */
    private static class AppState implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Holds one of the two label strings used as tab tags.
         */
        public String mCurrentTab;

        public List<MachineSummary> mSelectedMachines = new ArrayList<MachineSummary>();
        public Set<Long> mSelectedMachineIds = new HashSet<Long>();
    }
}
