/*
 * Lists machines read-only. Each row shows a name and an icon that marks whether its id is in the
 * selected set, and tapping any row only opens an error dialog with the no-permission text. State
 * lives in AppState, which holds that text and the selected ids. It is filled from the arguments
 * given to newInstance on a fresh start and restored from the saved Bundle after recreation.
 * setInitialSelection replaces the selected ids and starts a new fetch, so the rows are filled
 * again against the new set.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.common.event.listeners.OnItemFetchRequestListener;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.ui.AbstractEntityListFragment;
import com.selnenia.kace.common.ui.AlertDialogFragment;
import com.selnenia.kace.common.ui.ListAdapterHolderFactory;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.MachineSummary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used for browsing machines.
 */
public class MachineListBrowseFragment extends AbstractEntityListFragment<MachineSummary> {

    /**
     * Tag under which the no-permission dialog is shown through the fragment manager.
     */
    public static final String ALERT_DIALOG = "AlertDialog";

    /**
     * @param noPermissionsError
     *            The content of the error popup when we try to access a machine
     *            we're not allowed see
     */
    public static MachineListBrowseFragment newInstance(String noPermissionsError) {
        // The text is stored as a CharSequence argument; onActivityCreated copies it into AppState
        // only on a fresh start.
        MachineListBrowseFragment fragment = new MachineListBrowseFragment();
        Bundle args = new Bundle();
        args.putCharSequence("NoPermissionsError", noPermissionsError);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Prefix for the saved-state key; only the full APP_STATE key is used, to save and restore
     * mAppState.
     */
    private static final String BASE = "com.selnenia.kace.k1mobile.fragments.inventory.BrowseMachinesListFragment.";
    private static final String APP_STATE = BASE + "AppState";

    /**
     * Serializable so that the whole state fits into the instance-state Bundle as one entry. Its
     * defaults are an empty error text and no selected ids.
     */
    private static class AppState implements Serializable {
        private static final long serialVersionUID = 1L;
        public String mNoPermissionsError = "";
        public List<Long> mSelectedMachineIds = new ArrayList<Long>();
    }

    private AppState mAppState;

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        DebugLog.v("onActivityCreated called");
        super.onActivityCreated(savedInstance);

        // On restore, the saved AppState replaces everything, including the error text, so the
        // arguments are not read again.
        if (savedInstance != null) {
            mAppState = (AppState)savedInstance.getSerializable(APP_STATE);
            initSelectableMachineInitialSelection();
        } else {
            mAppState = new AppState();
            Bundle args = getArguments();
            // Without this argument, the error text keeps its empty default.
            if (args != null && args.getCharSequence("NoPermissionsError") != null) {
                mAppState.mNoPermissionsError = args.getCharSequence("NoPermissionsError").toString();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the same AppState object, so the selected ids and the error text survive
        // recreation.
        outState.putSerializable(APP_STATE, mAppState);
    }

    @Override
    public void onResume() {
        super.onResume();

        //selected machine is read-only in list
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every tap opens the same dialog whatever the position, and the tapped item is
                // not read. The listener is set again on each resume, and setOnItemClickListener
                // replaces any earlier listener on the list.
                AlertDialogFragment.newInstance(R.string.error_no_perm, mAppState.mNoPermissionsError,
                                R.string.ok, android.R.drawable.ic_dialog_alert, null).show(
                                getFragmentManager(), ALERT_DIALOG);
            }
        });
    }

    void initSelectableMachineInitialSelection(){
    }

    public void setOnMachinesFetchRequestListener(OnItemFetchRequestListener<MachineSummary> onInventoryFetchRequestListener) {
        // Passes the listener straight to the base class's setOnItemFetchRequestListener.
        setOnItemFetchRequestListener(onInventoryFetchRequestListener);
    }

    public final List<Long> getSelectedMachineIds() {
        // Returns the live list inside AppState, not a copy, so changes the caller makes decide
        // which rows show the icon the next time they are filled.
        return mAppState.mSelectedMachineIds;
    }

    public void setInitialSelection(List<MachineSummary> inventory2SelectedList) {
        // inventory2SelectedList must be non-null, because its size is read for the log before the
        // loop.
        DebugLog.v("setInitialSelection called, items size = " + inventory2SelectedList.size());

        // Cleared first so that ids from an earlier selection do not remain. Duplicate machines in
        // the input are added twice, which contains() in fill does not mind.
        mAppState.mSelectedMachineIds.clear();
        for (MachineSummary machine : inventory2SelectedList) {
            mAppState.mSelectedMachineIds.add(machine.id);
        }

        initSelectableMachineInitialSelection();
        // Starts a new fetch so that rows are filled again and their icons follow the new ids.
        startFetch(0);
    }

    @Override
    public void clear() {
        super.clear();
        // A new fetch starts right after the base class clears its contents, so the list reloads
        // instead of staying empty.
        startFetch(0);
    }

    public class MachineSummaryHolder implements ListAdapterHolderFactory.Holder<MachineSummary> {

        @BindView(R.id.machinename)
        TextView machineName;

        @BindView(R.id.controlIcon)
        ImageView controlIcon;

        public MachineSummaryHolder(View view) {
            ButterKnife.bind(this, view);
        }

        @Override
        public void setLoading() {
            // Placeholder shown until the item arrives; the icon stays hidden until fill decides.
            machineName.setText("...");
            controlIcon.setVisibility(View.INVISIBLE);
        }

        @Override
        public void fill(MachineSummary item) {
            machineName.setText(item.name);

            // Both branches set visibility, so a row that showed the icon for a selected machine
            // hides it when it is filled with an unselected one.
            if (mAppState.mSelectedMachineIds.contains(item.id)) {
                controlIcon.setVisibility(View.VISIBLE);
            } else {
                controlIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class HolderFactory implements ListAdapterHolderFactory<MachineSummary> {
        @Override
        public ListAdapterHolderFactory.Holder<MachineSummary> getNewHolder(View view) {
            return new MachineSummaryHolder(view);
        }

        @Override
        public View getNewItemView(ViewGroup parent) {
            final LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.item_browse_machines, parent, false);
            // The row view is disabled in keeping with the read-only list; the dialog on a tap
            // comes from the list-level listener set in onResume.
            view.setEnabled(false);
            return view;
        }
    }

    @Override
    public ListAdapterHolderFactory<MachineSummary> onCreateListItemFactory() {
        return new HolderFactory();
    }

}
