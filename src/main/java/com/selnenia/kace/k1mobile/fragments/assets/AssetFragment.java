/*
 * Shows one asset and lets the user edit it. fill builds a column of value rows inside
 * mFieldHolder: the subtype, barcode, location and owner rows, then one row for each type property
 * in the current subtype, then the related-items section. Tapping a row opens a dialog or a
 * chooser activity. The result comes back through onActivityResult, choiceDialogItemSelected or
 * multipleChoiceDialogItemSelected. Those handlers clone the host's current asset, change the
 * clone, pass it to doChange and then refresh the row. The host EventListener owns the current
 * asset. The ticket-count listeners keep their pending request keys in a serializable AppState
 * that survives recreation.
 */
package com.selnenia.kace.k1mobile.fragments.assets;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AbstractEntityFragment;
import com.selnenia.kace.common.ui.AlertDialogFragment;
import com.selnenia.kace.common.ui.ChoiceDialogFragment;
import com.selnenia.kace.common.ui.MultipleChoiceDialogFragment;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.assets.AllAssetsActivity;
import com.selnenia.kace.k1mobile.activities.assets.AssetActivity;
import com.selnenia.kace.k1mobile.activities.assets.AssetChooseAssetActivity;
import com.selnenia.kace.k1mobile.activities.assets.AssetChooseUserActivity;
import com.selnenia.kace.k1mobile.activities.barcode.AssetBarcodesActivity;
import com.selnenia.kace.k1mobile.activities.barcode.BarcodeActivity;
import com.selnenia.kace.k1mobile.activities.common.AbstractEntityActivity;
import com.selnenia.kace.k1mobile.activities.inventory.InstalledProgramActivity;
import com.selnenia.kace.k1mobile.activities.inventory.MachineActivity;
import com.selnenia.kace.k1mobile.activities.inventory.MachineChooseMachineActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.AssetRelatedTicketsActivity;
import com.selnenia.kace.k1mobile.domain.Asset;
import com.selnenia.kace.k1mobile.domain.AssetLocation;
import com.selnenia.kace.k1mobile.domain.AssetMachine;
import com.selnenia.kace.k1mobile.domain.AssetProperty;
import com.selnenia.kace.k1mobile.domain.AssetSummary;
import com.selnenia.kace.k1mobile.domain.AssetType;
import com.selnenia.kace.k1mobile.domain.AssetTypeProperty;
import com.selnenia.kace.k1mobile.domain.BarcodeScan;
import com.selnenia.kace.k1mobile.domain.MachineSummary;
import com.selnenia.kace.k1mobile.domain.PermissionsPolicy;
import com.selnenia.kace.k1mobile.domain.TicketSummary;
import com.selnenia.kace.k1mobile.domain.TicketSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.ui.DateEditDialogFragment;
import com.selnenia.kace.k1mobile.ui.NumberEditDialogFragment;
import com.selnenia.kace.k1mobile.ui.TextEditDialogFragment;
import com.selnenia.kace.k1mobile.ui.TimestampEditDialogFragment;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The fragment is typed on Asset and on its own EventListener, so getEventListener() returns the
 * host that supplies getCurrentAsset and receives doChange. Every edit path in this class depends
 * on that host being attached.
 */
public class AssetFragment extends AbstractEntityFragment<Asset, AssetFragment.EventListener> {

    /**
     * This is the status passed when counting open tickets and again when opening the open-tickets
     * list, so the count and the list use the same filter.
     */
    private static final String TICKET_STATE_OPEN = "";
    /**
     * This is the status used both for the ticket-history count and for the history list screen.
     */
    private static final String TICKET_STATE_ALL = "all";
    /**
     * These hold the special rows built by the add*Control methods. Each fill replaces them. The
     * ticket listeners and the owner and location result handlers check them for null, because the
     * rows exist only under some conditions.
     */
    ValueItemView subtypesView = null;
    ValueItemView barcodeView = null;
    ValueItemView openTicketsView = null;
    ValueItemView ticketHistoryView = null;
    ValueItemView relatedAssetsView = null;
    ValueItemView locationView = null;
    ValueItemView ownerView = null;

    /**
     * This is created fresh in onCreate, or restored there from the saved bundle. It holds the
     * cache keys of ticket-count requests that may still be running.
     */
    private AppState mAppState;
    /**
     * This is the bundle key under which onSaveInstanceState stores mAppState and onCreate reads
     * it back.
     */
    private static final String APP_STATE = "com.selnenia.kace.k1mobile.fragments.inventory.AssetFragment.AppState";
    /**
     * This prefix gives each dialog fragment tag below a distinct name. DIALOG_BARCODE_TAG is used
     * as the tag for both the barcode-tag chooser and the subtype chooser.
     */
    private static final String BASE = "com.selnenia.kace.k1mobile.fragments.inventory.AssetFragment.";
    private static final String DIALOG_ALERT = BASE + "AlertDialog";
    private static final String DIALOG_CHOICE = BASE + "ChoiceDialog";
    private static final String DIALOG_EDIT_TEXT = BASE + "EditTextDialog";
    private static final String DIALOG_EDIT_NUMBER = BASE + "EditNumberDialog";
    private static final String DIALOG_EDIT_DATE = BASE + "EditDateDialog";
    private static final String DIALOG_BARCODE_TAG = BASE + "AddBarcodeTagDialog";
    private static final String DIALOG_EDIT_TIMESTAMP = BASE + "EditTimeStampDialog";

    /**
     * These request codes tell onActivityResult which editor or chooser produced a result. The
     * editors are started with startActivityForResult, or are dialogs that target this fragment
     * through setTargetFragment.
     */
    private static final int REQUEST_EDIT_GENERIC_STRING_FIELD = 1;
    private static final int REQUEST_EDIT_NUMBER_FIELD = 2;
    private static final int REQUEST_EDIT_GENERIC_DATE_FIELD = 3;
    private static final int REQUEST_EDIT_USER_FIELD = 4;
    private static final int REQUEST_EDIT_ASSET_FIELD = 5;
    private static final int REQUEST_EDIT_BARCODE_LIST = 6;
    private static final int REQUEST_EDIT_LOCATION_FIELD = 7;
    private static final int REQUEST_ADD_BARCODE = 8;
    private static final int REQUEST_VIEW_DEVICE = 9;
    private static final int REQUEST_CHANGE_DEVICE = 10;
    private static final int REQUEST_EDIT_OWNER_FIELD = 11;
    private static final int REQUEST_EDIT_GENERIC_TIMESTAMP_FIELD = 12;
    /**
     * These codes are used as targets for error alerts. onActivityResult returns early for
     * INVALID_NAME_ENTERED, and its switch has no case for INVALID_NUMBER_ENTERED_ALERT_USER, so
     * alert results change nothing.
     */
    private static final int INVALID_NAME_ENTERED = 1000;
    private static final int INVALID_NUMBER_ENTERED_ALERT_USER = 1001;

    /**
     * fieldControlsByColumnName finds a property row by column name, for required-field checks,
     * machine updates and the name setters. fieldControlsById finds a row by its build index,
     * which is also the view id and the "FieldID" value put into editor bundles. fill clears both
     * maps before rebuilding.
     */
    HashMap<String, ValueItemView> fieldControlsByColumnName = new HashMap<String, ValueItemView>();
    /**
     * An empty fieldControlsById is how the result handlers detect that no property rows exist. In
     * that case they only pass the edited asset to doChange and touch no row.
     */
    HashMap<Integer, ValueItemView> fieldControlsById = new HashMap<Integer, ValueItemView>();

    /**
     * This is set in onCreateDetailView. It is true unless the ticket permission is Hide, and it
     * decides whether the ticket rows and the count requests are created.
     */
    boolean hasServiceDeskPermission;
    /**
     * These two listeners are built by setupListeners. Each one turns one paged ticket result into
     * a count shown on its row.
     */
    OnNetUIListener<TicketSummary_Paged> mOpenTicketsOnResultListener;
    OnNetUIListener<TicketSummary_Paged> mTicketHistoryOnResultListener;


    /**
     * This is kept Serializable so it can be stored in the instance-state Bundle. Each key is set
     * back to null when its listener gets success, failure or request-not-found, so a non-null key
     * means a request may still be pending.
     */
    private static class AppState implements Serializable {
        public AppState() {
        }

        private static final long serialVersionUID = 1L;

        public String mOpenTicketsNetworkRequestKey = null;
        public String mTicketHistoryNetworkRequestKey = null;
    }

    /**
     * This is copied from data.id in fill. A value of -1 is treated as an asset with no server
     * identity: the ID and date rows are hidden, and no ticket counts are requested.
     */
    private Long mAssetID;

    /**
     * ButterKnife.bind in onCreateDetailView fills these bound views, so they are null until the
     * detail view has been inflated.
     */
    @BindView(R.id.id)
    ValueItemView mAssetIDItem;

    @BindView(R.id.asset_type_name)
    ValueItemView mAssetTypeNameItem;

    @BindView(R.id.asset_created)
    ValueItemView mCreatedItem;

    @BindView(R.id.asset_modified)
    ValueItemView mModifiedItem;

    @BindView(R.id.asset_archive_status)
    ValueItemView mArchiveStatus;

    /**
     * This container holds every row built in code. fill calls removeAllViews before adding rows,
     * so repeated fills do not stack duplicates.
     */
    @BindView(R.id.asset_fields_holder)
    LinearLayout mFieldHolder;

    /**
     * The scroll view is used by scrollToTop, and by the required-field check to bring the first
     * missing field into view.
     */
    @BindView(R.id.scroll)
    ScrollView mScroll;


    /**
     * Restores or creates AppState first, because the pending request keys are read straight after
     * to reattach ticket-count callbacks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mAppState = (AppState) savedInstanceState.getSerializable(APP_STATE);
        } else {
            mAppState = new AppState();
        }

        // Connect ourselves to the SpiceManager in order to get callbacks
        // (otherwise our callbacks could be missed).
        if (mAppState.mOpenTicketsNetworkRequestKey != null) {
            // A key that is still set means a count request was in flight when the state was
            // saved. addListenerIfPending connects a listener to that request so its result is not
            // lost.
            getSpiceManager().addListenerIfPending(TicketSummary_Paged.class, mAppState.mOpenTicketsNetworkRequestKey, mOpenTicketsOnResultListener);
        }
        if (mAppState.mTicketHistoryNetworkRequestKey != null) {
            getSpiceManager().addListenerIfPending(TicketSummary_Paged.class, mAppState.mTicketHistoryNetworkRequestKey, mTicketHistoryOnResultListener);
        }

        setupListeners();
    }

    /**
     * Saves AppState so that the pending request keys survive a configuration change and onCreate
     * can reattach to them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(APP_STATE, mAppState);
    }

    /**
     * Starts two count-only queries for the asset's tickets, one with the open status and one with
     * the all status. Both use start index 0, page size 0 and empty sort and filter strings. The
     * listeners read only totalCount from each paged result.
     */
    private void getAssetRelatedTicketCounts(long assetId) {
        String status = TICKET_STATE_OPEN;
        int startIndex = 0;
        int pageSize = 0;
        String sort = "";
        String filter = "";
        String filterOprators = "";
        String filterValues = "";
        SpiceTask restTaskOpenTickets = K1000.getSession().getAssetRelatedTicketSummaries(assetId, status, startIndex, pageSize, sort, filter, filterOprators, filterValues,
                mOpenTicketsOnResultListener);
        // The same listener is passed to the task factory and to execute. The result goes to
        // onNetUISuccess, which fills openTicketsView.
        getSpiceManager().execute(restTaskOpenTickets, mAppState.mOpenTicketsNetworkRequestKey, 3000, mOpenTicketsOnResultListener);

        // The locals are reset and reused for the second request. The only real difference is the
        // status, which asks for every ticket so the history row can show the total.
        status = TICKET_STATE_ALL;
        startIndex = 0;
        pageSize = 0;
        sort = "";
        filter = "";
        filterOprators = "";
        filterValues = "";
        SpiceTask restTaskHistoryTickets = K1000.getSession().getAssetRelatedTicketSummaries(assetId, status, startIndex, pageSize, sort, filter, filterOprators, filterValues,
                mTicketHistoryOnResultListener);
        getSpiceManager().execute(restTaskHistoryTickets, mAppState.mTicketHistoryNetworkRequestKey, 3000, mTicketHistoryOnResultListener);
    }

    /**
     * Builds the two count listeners. It must run before any count request starts, because
     * getAssetRelatedTicketCounts passes these fields to the task and to execute.
     */
    private void setupListeners() {
        mOpenTicketsOnResultListener = new OnNetUIListener<TicketSummary_Paged>(getActivity(), OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(TicketSummary_Paged data) {
                // openTicketsView is null when the related section was skipped: no ticket
                // permission, or an asset with id -1. In that case only the pending key is
                // cleared.
                if (openTicketsView != null) {
                    // A positive count makes the row tappable. For example, totalCount 3 enables
                    // the row and shows "3". A count of 0 shows "0", and the row stays disabled as
                    // addRelatedSectionControls created it.
                    if (data.totalCount > 0) {
                        openTicketsView.setActionable(true);
                        openTicketsView.setActive(true);
                        openTicketsView.setEnabled(true);
                    }
                    openTicketsView.setValue(Integer.toString(data.totalCount));
                }
                // Clearing the key records that nothing is pending, so a later onCreate will not
                // try to reattach to this request.
                mAppState.mOpenTicketsNetworkRequestKey = null;
            }

            @Override
            protected void onNetUIFailure(Throwable e) {
                // Failure also clears the key so that a dead request is not reattached later. The
                // error is only logged, and the row keeps its disabled, empty state.
                mAppState.mOpenTicketsNetworkRequestKey = null;
                // Timeouts handled by the listener.
                DebugLog.e(e);
            }

            @Override
            protected void onNetUIRequestNotFound() {
                // The request was no longer known to the spice manager, so its key is dropped.
                mAppState.mOpenTicketsNetworkRequestKey = null;
            }
        };

        mTicketHistoryOnResultListener = new OnNetUIListener<TicketSummary_Paged>(getActivity(), OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(TicketSummary_Paged data) {
                // The history key is cleared before the view update, so it is cleared even when
                // ticketHistoryView is null.
                mAppState.mTicketHistoryNetworkRequestKey = null;
                if (ticketHistoryView != null) {
                    // The history row is enabled only for a positive count, the same way as the
                    // open-tickets row.
                    if (data.totalCount > 0) {
                        ticketHistoryView.setActionable(true);
                        ticketHistoryView.setActive(true);
                        ticketHistoryView.setEnabled(true);
                    }
                    ticketHistoryView.setValue(Integer.toString(data.totalCount));
                }
            }

            @Override
            protected void onNetUIFailure(Throwable e) {
                mAppState.mTicketHistoryNetworkRequestKey = null;
                // Timeouts handled by the listener.
                DebugLog.e(e);
            }

            @Override
            protected void onNetUIRequestNotFound() {
                mAppState.mTicketHistoryNetworkRequestKey = null;
            }
        };
    }

    /**
     * Editing is allowed only when a current asset exists, the asset permission is Write, and the
     * archive status is neither COMPLETED nor PENDING. archiveStatus must be non-null here because
     * equals is called on it. Rows capture this result when they are built, so a change in
     * permission shows only after the next fill.
     */
    public boolean canEdit() {
        Asset asset = getEventListener().getCurrentAsset();
        if (asset != null && PermissionsPolicy.sharedInstance().getPermissions(Asset.permissionId()) == PermissionsPolicy.Permissions.Write
                && !asset.archiveStatus.equals("COMPLETED") && !asset.archiveStatus.equals("PENDING"))
            return true;
        else
            return false;
    }

    /**
     * Inflates the layout, binds the fields and sets the loading view. It also computes
     * hasServiceDeskPermission, which fill and addRelatedSectionControls read later.
     */
    @Override
    protected View onCreateDetailView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {

        // Background Color.
        VersionDependent.setViewBackground(container, getActivity(), com.selnenia.kace.k1mobile.R.color.light_background);

        View view = inflater.inflate(R.layout.fragment_asset, container, false);
        ButterKnife.bind(this, view);
        setLoadingView(R.layout.view_loading);

        hasServiceDeskPermission = PermissionsPolicy.sharedInstance().getPermissions(TicketSummary.permissionId()) != PermissionsPolicy.Permissions.Hide;
        return view;
    }

    /**
     * Scroll to top of fragment
     */
    @Override
    public void scrollToTop() {
        // Scrolls to the top left of the scroll view, so the rows at the top of mFieldHolder come
        // into view.
        mScroll.smoothScrollTo(0, 0);
    }


    /**
     * Rejects a name that is a single space or is all whitespace. For example, "  " gives false
     * and "PC-1" gives true. The name must not be null, because contentEquals is called on it.
     */
    public boolean isNameValid(String name) {
        return !(name.contentEquals(" ") || Utilities.isAllWhitespace(name));
    }

    /**
     * Handles the result of the multiselect dialog. The bundle must carry the FieldID and
     * FieldColumnName that addPropertyControl put into it when the dialog was opened.
     */
    public void multipleChoiceDialogItemSelected(ArrayList<String> selectedItems, Bundle data) {

        Asset asset = getEventListener().getCurrentAsset();
        int fieldId = data.getInt("FieldID");
        String columnName = data.getString("FieldColumnName");

        String newValue = "";
        // Joins the selected items with commas and no spaces. For example, ["a","b","c"] becomes
        // "a,b,c". The multiselect editor splits the stored value on "," to preselect items, so
        // the two formats must stay the same.
        for (int x = 0; x < selectedItems.size(); x++) {
            if (x != 0)
                newValue += ",";
            newValue += selectedItems.get(x);
        }
        // Compares the new value with the row's current text. Only a real change clones the asset,
        // writes the property value, notifies the host and refreshes the row.
        boolean changed = !fieldControlsById.get(fieldId).getValue().equals(newValue);
        if (changed) {
            Asset editedAsset = (Asset) asset.clone();
            editedAsset.propertiesByColumnName.get(columnName).value = newValue;

            getEventListener().doChange(editedAsset);
            fieldControlsById.get(fieldId).setValue(newValue);

        }
    }

    /**
     * Sends a single-choice result to one of three handlers, chosen by the bundle's DialogID. A
     * missing DialogID is treated as the property field chooser.
     */
    public void choiceDialogItemSelected(Long choice, Bundle data) {
        String tag = data.getString("DialogID", "FieldChooser");

        if (tag.equals("ChooseSubtype")) {

            ArrayList<String> subtypes = (ArrayList<String>) data.getSerializable("List");
            // For a subtype, choice is an index into the list saved in the bundle. Index 0 is the
            // "no subtype" entry that onSubtypesControlClicked puts at the front.
            String newSubtype = subtypes.get(Integer.parseInt(choice.toString()));
            Asset asset = getEventListener().getCurrentAsset();
            // Returns without change when "no subtype" is picked for an asset that has none, or
            // when the current subtype is picked again.
            if (choice == 0 && (asset.assetSubtype == null || asset.assetSubtype.isEmpty()))
                return;
            else if (asset.assetSubtype != null && asset.assetSubtype.equals(newSubtype))
                return;

            Asset editedAsset = (Asset) asset.clone();

            // Index 0 stores an empty subtype rather than the localized "none" label, so the label
            // text never becomes data.
            if (choice == 0) {
                editedAsset.assetSubtype = "";
            } else
                editedAsset.assetSubtype = newSubtype;

            // Handle changing in asset subtype
            getEventListener().doChange(editedAsset);

            // Update fields if necessary.
            if (fieldControlsById.size() > 0) {
                // The subtype decides which type properties fill shows, through the forSubtype
                // filter, so the rows are rebuilt. They are rebuilt only when property rows
                // already exist.
                clearAndFill();

            }
        } else if (tag.equals("ChooseBarcodeTag")) {
            // The list in the bundle is the set of free tags offered by onMenuAddBarcode, and
            // choice indexes into it.
            ArrayList<String> tags = (ArrayList<String>) data.getSerializable("List");

            Intent scanIntent = new Intent(getActivity(), BarcodeActivity.class);
            BarcodeScan newScan = new BarcodeScan();
            newScan.name = tags.get(Integer.parseInt(choice.toString()));
            // An id of -1 marks a scan that has never been saved. UpdateBarcodeList relies on this
            // when deciding which removed barcodes need deleting on the server.
            newScan.id = -1L;
            scanIntent.putExtra("Barcode", newScan);
            // The scan screen reports back under REQUEST_ADD_BARCODE. Result code 1 there appends
            // the returned scan to the barcode list.
            startActivityForResult(scanIntent, REQUEST_ADD_BARCODE);
        } else if (tag.equals("FieldChooser")) {
            Asset asset = getEventListener().getCurrentAsset();
            int fieldId = data.getInt("FieldID");
            String columnName = data.getString("FieldColumnName");
            // For a property field, choice is a key into the type property's fieldValuesMap. The
            // string it maps to becomes the new stored value.
            @SuppressWarnings("unchecked")
            String newFieldValue = (String) asset.propertiesByColumnName.get(columnName).typeProperty.fieldValuesMap.get(choice);
            // As with multiselect, the asset is cloned and handed to doChange only when the chosen
            // value differs from the row's text.
            boolean changed = !fieldControlsById.get(fieldId).getValue().equals(newFieldValue);
            if (changed) {
                Asset editedAsset = (Asset) asset.clone();
                editedAsset.propertiesByColumnName.get(columnName).value = newFieldValue;
                getEventListener().doChange(editedAsset);
                fieldControlsById.get(fieldId).setValue(newFieldValue);
            }

        }
    }

    /**
     * Offers the barcode tags of this asset type that no existing barcode uses yet. It does
     * nothing for types that do not support barcodes.
     */
    public void onMenuAddBarcode() {
        Bundle data = new Bundle();
        AssetType assetType = getEventListener().getCurrentAsset().assetType;
        if (assetType.supportsBarcodes()) {
            
            //Go through the available barcode tags (for this asset type), removing the ones which already have a barcode.
            ArrayList<String> tags = new ArrayList<String>(assetType.BarcodeTags);
            // Each existing barcode removes at most one tag with a matching name. For example,
            // tags [A, B, C] with barcodes named A and C leave [B]. A barcode whose name is not
            // among the tags removes nothing.
            for (int i = 0; i < getEventListener().getCurrentAsset().barcodes.size(); i++) {
                for (int j = 0; j < tags.size(); j ++) {
                    if (tags.get(j).equals(getEventListener().getCurrentAsset().barcodes.get(i).name)) {
                        tags.remove(j);
                        break;
                    }
                }
            }
            // The remaining tags are saved in the bundle so that choiceDialogItemSelected can turn
            // the chosen index back into a tag name.
            if (tags.size() > 0) {
                data.putString("DialogID", "ChooseBarcodeTag");
                data.putSerializable("List", tags);
                ChoiceDialogFragment dialog = ChoiceDialogFragment.newInstance(getActivity().getString(R.string.select_tag_for_new_barcode), tags.toArray(new String[tags.size()]), 0L, data);
                dialog.show(getFragmentManager(), DIALOG_BARCODE_TAG);
            } else {
                // When every tag is already used, an alert is shown instead of an empty chooser.
                AlertDialogFragment dialog = AlertDialogFragment.newInstance(getString(R.string.add_barcode_to_asset), getString(R.string.no_unassigned_barcode_tags),
                            R.string.ok, android.R.drawable.ic_dialog_alert, null);
                dialog.setTargetFragment(this, 0);
                dialog.show(getFragmentManager(), "AssetFragment.NoRemainingTagsAlert");
            }
        }
    }

    /**
     * Sends the results of activities and target-fragment dialogs to the matching update path.
     * Nothing is done when the host listener is gone or when the result comes from the
     * invalid-name alert.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        if (getEventListener() != null && requestCode != INVALID_NAME_ENTERED) {

            switch (requestCode) {
            // Each dialog result returns the FieldID and FieldColumnName from its launch bundle,
            // together with the value under that dialog's own extra key. The key strings must
            // match those used by the dialog fragments.
            case REQUEST_EDIT_GENERIC_TIMESTAMP_FIELD:
                if (resultCode == Activity.RESULT_OK) {
                    String userInputDateTimestamp = intent.getStringExtra("com.selnenia.kace.k1mobile.ui.TimestampEditDialogFragment.userInputDate");
                    int fieldId = intent.getIntExtra("FieldID", -1);
                    String columnName = intent.getStringExtra("FieldColumnName");
                    UpdateField(fieldId, columnName, userInputDateTimestamp);
                }
                break;

            case REQUEST_EDIT_GENERIC_STRING_FIELD:
                if (resultCode == Activity.RESULT_OK) {
                    String userInputText = intent.getStringExtra("com.selnenia.kace.k1mobile.ui.TextEditDialogFragment.inputValue");
                    int fieldId = intent.getIntExtra("FieldID", -1);
                    String columnName = intent.getStringExtra("FieldColumnName");
                    UpdateField(fieldId, columnName, userInputText);
                }
                break;
            case REQUEST_EDIT_NUMBER_FIELD:
                if (resultCode == Activity.RESULT_OK) {
                    String userInputNumber = intent.getStringExtra("com.selnenia.kace.k1mobile.ui.NumberEditDialogFragment.inputValue");
                    int fieldId = intent.getIntExtra("FieldID", -1);
                    String columnName = intent.getStringExtra("FieldColumnName");
                    UpdateField(fieldId, columnName, userInputNumber);
                } else if (resultCode == 10000) {
                    AlertDialogFragment alertDialog =
                            AlertDialogFragment.newInstance(R.string.error, R.string.error_ticket_custom_int_value_invalid, R.string.ok, android.R.drawable.ic_dialog_alert, new Bundle(
                                    intent.getExtras()));
                    alertDialog.setTargetFragment(this, INVALID_NUMBER_ENTERED_ALERT_USER);
                    alertDialog.show(getFragmentManager(), DIALOG_ALERT);
                }
                break;
            case REQUEST_EDIT_OWNER_FIELD:
                if (resultCode == Activity.RESULT_OK) {
                    // The owner id and name are read from the chooser's intent through
                    // AssetChooseUserActivity's helpers.
                    Long userId = AssetChooseUserActivity.GetUserId(intent);
                    String userName = AssetChooseUserActivity.GetUserName(intent);

                    // With no property rows, only the asset is updated. With rows present, the
                    // owner row is also refreshed, but only if it was built. When rows exist and
                    // ownerView is null, the selection is not applied.
                    if (fieldControlsById.size() == 0) {// for new assets
                        Asset editedAsset = (Asset) getEventListener().getCurrentAsset().clone();
                        editedAsset.ownerID = userId;
                        editedAsset.ownerName = userName;
                        getEventListener().doChange(editedAsset);
                    }else if(ownerView!=null){
                        Asset editedAsset = (Asset) getEventListener().getCurrentAsset().clone();
                        editedAsset.ownerID = userId;
                        editedAsset.ownerName = userName;
                        ownerView.setValue(editedAsset.ownerName);
                        getEventListener().doChange(editedAsset);
                    }
                }
                break;
            case REQUEST_EDIT_LOCATION_FIELD:
                if (resultCode == Activity.RESULT_OK) {
                    // The chosen location is an asset summary. Its id is written to both id and
                    // assetMappedID of a new AssetLocation on the clone.
                    AssetSummary selectedLocation = AssetChooseAssetActivity.GetAsset(intent);

                    // The location result uses the same split as the owner result: with no rows
                    // only the asset changes; otherwise locationView must exist for the change to
                    // be applied and shown.
                    if (fieldControlsById.size() == 0) {// for new assets
                        Asset editedAsset = (Asset) getEventListener().getCurrentAsset().clone();
                        editedAsset.assetLocation = new AssetLocation();
                        editedAsset.assetLocation.assetMappedID = selectedLocation.id;
                        ((AssetLocation) editedAsset.assetLocation).name = selectedLocation.name;
                        editedAsset.assetLocation.id = selectedLocation.id;
                        getEventListener().doChange(editedAsset);
                    }else if(locationView!=null){
                        Asset editedAsset = (Asset) getEventListener().getCurrentAsset().clone();
                        editedAsset.assetLocation = new AssetLocation();
                        editedAsset.assetLocation.assetMappedID = selectedLocation.id;
                        ((AssetLocation) editedAsset.assetLocation).name = selectedLocation.name;
                        editedAsset.assetLocation.id = selectedLocation.id;
                        locationView.setValue(selectedLocation.name);
                        getEventListener().doChange(editedAsset);
                    }
                }
                break;

                case REQUEST_EDIT_GENERIC_DATE_FIELD:
                    if (resultCode == Activity.RESULT_OK) {
                        String userInputDate = intent.getStringExtra("com.selnenia.kace.k1mobile.ui.DateEditDialogFragment.userInputDateString");
                        int fieldId = intent.getIntExtra("FieldID", -1);
                        String columnName = intent.getStringExtra("FieldColumnName");
                        UpdateField(fieldId, columnName, userInputDate);
                    }
                    break;
            case REQUEST_EDIT_USER_FIELD:
                if (resultCode == Activity.RESULT_OK) {
                    // User and asset reference fields store the JSON string returned by their
                    // choosers. UpdateField then shows it through getDisplayValue.
                    String selectedUser = AssetChooseUserActivity.GetUserJSON(intent);
                    int fieldId = intent.getIntExtra("FieldID", -1);
                    String columnName = intent.getStringExtra("FieldColumnName");
                    UpdateField(fieldId, columnName, selectedUser);
                }
                break;
            case REQUEST_EDIT_ASSET_FIELD:
                if (resultCode == Activity.RESULT_OK) {
                    String selectedAsset = AssetChooseAssetActivity.GetAssetJSON(intent);
                    int fieldId = intent.getIntExtra("FieldID", -1);
                    String columnName = intent.getStringExtra("FieldColumnName");
                    UpdateField(fieldId, columnName, selectedAsset);
                }
                break;
            case REQUEST_EDIT_BARCODE_LIST: {
                if (resultCode == Activity.RESULT_OK) {
                    // The barcode screen returns the whole edited list.
                    ArrayList<BarcodeScan> barcodeList = (ArrayList<BarcodeScan>) intent.getSerializableExtra("BarcodeList");
                    // UpdateBarcodeList is called when the size differs or when any element at the
                    // same position is a different object. UpdateBarcodeList then checks again
                    // with equals before changing anything.
                    if (barcodeList.size() != getEventListener().getCurrentAsset().barcodes.size()) {
                        UpdateBarcodeList(barcodeList);
                    } else {
                        for (int x = 0; x < barcodeList.size(); x++) {
                            if (barcodeList.get(x) != getEventListener().getCurrentAsset().barcodes.get(x)) {
                                UpdateBarcodeList(barcodeList);
                                break;
                            }
                        }
                    }
                }
                break;
                }
            case REQUEST_ADD_BARCODE: {
                // Result code 1 from the scan screen adds the returned scan. It is appended to a
                // copy of the current list so the current asset's list is not modified directly.
                if (resultCode == 1) {
                    BarcodeScan result = (BarcodeScan) intent.getSerializableExtra("Barcode");
                    ArrayList<BarcodeScan> list = new ArrayList<BarcodeScan>(getEventListener().getCurrentAsset().barcodes);
                    list.add(result);
                    UpdateBarcodeList(list);
                }
                break;
                }
                case REQUEST_VIEW_DEVICE: {
                    // Result code 2 from the machine screens clears the device. assetMachine is
                    // set to null, every "machine" property value becomes empty, and each matching
                    // row is reset to unassigned.
                    if (resultCode == 2) {
                        Asset assetClone = (Asset) getEventListener().getCurrentAsset().clone();
                        assetClone.assetMachine = null;

                        for (int i = 0; i < assetClone.properties.size(); i++) {
                            if (assetClone.properties.get(i).typeProperty.type.equals("machine")) {
                                assetClone.properties.get(i).value = "";
                                if(fieldControlsByColumnName.containsKey(assetClone.properties.get(i).columnName)){
                                    UpdateMachineField(fieldControlsByColumnName.get(assetClone.properties.get(i).columnName), null, null);
                                }
                            }
                        }

                        getEventListener().doChange(assetClone);
                    }
                    break;
                }
            case REQUEST_CHANGE_DEVICE: {
                if (resultCode == Activity.RESULT_OK) {
                    // The machine chooser returns a MachineSummary. Its id and name become a new
                    // AssetMachine on the clone.
                    MachineSummary selectedMachine = (MachineSummary) intent.getSerializableExtra("Result");
                    Asset assetClone = (Asset) getEventListener().getCurrentAsset().clone();
                    assetClone.assetMachine = new AssetMachine();
                    assetClone.assetMachine.id = selectedMachine.id;
                    ((AssetMachine) assetClone.assetMachine).name = selectedMachine.name;

                    // Every "machine" property stores the chosen machine id as text, and its row
                    // is redrawn with an arrow that opens that machine.
                    for (int i = 0; i < assetClone.properties.size(); i++) {
                        if (assetClone.properties.get(i).typeProperty.type.equals("machine")) {
                            assetClone.properties.get(i).value = selectedMachine.id.toString();
                            if(fieldControlsByColumnName.containsKey(assetClone.properties.get(i).columnName)){
                                UpdateMachineField(fieldControlsByColumnName.get(assetClone.properties.get(i).columnName), assetClone.assetMachine, null);
                            }
                        }
                    }

                    getEventListener().doChange(assetClone);
                }
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * Replaces the barcode list on a clone and notifies the host only if the list really changed.
     * Along the way it collects removed saved barcodes for deletion.
     */
    public void UpdateBarcodeList(ArrayList<BarcodeScan> list) {
        Asset asset = getEventListener().getCurrentAsset();
        Asset editedAsset = (Asset) asset.clone();
        editedAsset.barcodes = list;
        boolean changed = true;

        // With equal sizes, a change means some element at the same position is not equal. For
        // example, [X, Y] against [X, Z] is a change. [X, Y] against [Y, X] is also a change,
        // because order is compared.
        if (asset.barcodes.size() == list.size()) {
            changed = false;
            for (int i = 0; i < asset.barcodes.size(); i++) {
                if (!list.get(i).equals(asset.barcodes.get(i))) {
                    changed = true;
                    break;
                }
            }
        }

        if (changed) {

            // Each old barcode whose id is missing from the new list was removed. For example, old
            // ids [7, 9] and new ids [7] put barcode 9 in barcodesForDeletion. The comparison
            // calls equals on the new list's ids, so those ids must be non-null.
            for (int i = 0; i < asset.barcodes.size(); i ++) {
                boolean isInList = false;
                for (int j = 0; j< list.size(); j++) {
                    if (list.get(j).id.equals(asset.barcodes.get(i).id)) {
                        isInList = true;
                        break;
                    }
                }
                if (!isInList) {
                    //Add an existing barcode to be deleted from K1000.
                    //If asset.barcodes.get(i).id == -1 it is a scan that was added and removed, without ever being saves so nothing needs to be deleted.
                    if (asset.barcodes.get(i).id != -1L) {
                        editedAsset.barcodesForDeletion.add(asset.barcodes.get(i));
                    }
                }
            }

            //Update barcode view string if there is one.
            if (fieldControlsById.size() != 0) {
                barcodeView.setValue("(" + editedAsset.barcodes.size() + ")");
            }
            getEventListener().doChange(editedAsset);
        }
    }

    /**
     * Applies one edited value to a property. A "name" column that fails isNameValid shows an
     * error alert instead, and nothing changes.
     */
    public void UpdateField(int fieldId, String columnName, String newFieldValue) {
        if (columnName.equals("name") && !isNameValid(newFieldValue)) {
            AlertDialogFragment alertDialog =
                    AlertDialogFragment.newInstance(R.string.error, R.string.error_asset_name_invalid, R.string.ok, android.R.drawable.ic_dialog_alert, new Bundle());
            alertDialog.setTargetFragment(this, INVALID_NAME_ENTERED);
            alertDialog.show(getFragmentManager(), DIALOG_ALERT);
        } else if (fieldControlsById.size() == 0) {// for new assets
            Asset editedAsset = (Asset) getEventListener().getCurrentAsset().clone();
            editedAsset.propertiesByColumnName.get(columnName).value = newFieldValue;
            getEventListener().doChange(editedAsset);
        } else {
            // The row's text is compared with the raw new value, and only a difference leads to an
            // edit.
            boolean changed = !fieldControlsById.get(fieldId).getValue().equals(newFieldValue);
            if (changed) {
                Asset currentAsset = getEventListener().getCurrentAsset();
                Asset editedAsset = (Asset) currentAsset.clone();
                editedAsset.propertiesByColumnName.get(columnName).value = newFieldValue;
                // The display text is computed from the edited property, with the pre-edit asset
                // as context. That text is what the row shows.
                fieldControlsById.get(fieldId).setValue(editedAsset.propertiesByColumnName.get(columnName).getDisplayValue(currentAsset, getActivity()));

                if (columnName.equals("name")) {// for assets that already exist
                    // For the "name" column the asset's own name field is set from the display
                    // text, so the title stays in step with the property.
                    editedAsset.name = editedAsset.propertiesByColumnName.get(columnName).getDisplayValue(currentAsset, getActivity());
                }

                getEventListener().doChange(editedAsset);
            }
        }
    }

    /**
     * Makes sure title not empty
     *
     * @param title
     *            The title to check
     * @return true if title is valid, false otherwise
     */
    public boolean isTitleValid(String title) {
        // Besides blank input, a title equal to the localized "required" placeholder also counts
        // as empty. This stops the placeholder from being saved as a title.
        return !(title.contentEquals(" ") || Utilities.isAllWhitespace(title) || title.contentEquals(getText(R.string.assets_required)));
    }


    /**
     * Checks before a save that every required property has a value. It returns false when there
     * is no current asset or when any required value is missing.
     */
    public boolean meetsRequiredFieldsRequirementsOnSave() {
        Asset editedAsset = getEventListener().getCurrentAsset();
        if(editedAsset==null) return false;
        boolean firstMissingSpotted = false;
        for (int i = 0; i < editedAsset.properties.size(); i++) {
            // A required property counts only when its type is not catalog, locale, parent,
            // software, label or file, and its value is null or empty. For example, a required
            // "int" field with value "" is missing, while a required "label" field is skipped.
            if ((editedAsset.properties.get(i).typeProperty.required > 0)
                    && !editedAsset.properties.get(i).typeProperty.type.equals("catalog")
                    && !editedAsset.properties.get(i).typeProperty.type.equals("locale")
                    && !editedAsset.properties.get(i).typeProperty.type.equals("parent")
                    && !editedAsset.properties.get(i).typeProperty.type.equals("software")
                    && !editedAsset.properties.get(i).typeProperty.type.equals("label")
                    && !editedAsset.properties.get(i).typeProperty.type.equals("file")
                    && (editedAsset.properties.get(i).value == null || editedAsset.properties.get(i).value.isEmpty())) {
                // Only the first missing field scrolls into view and shows a toast naming the
                // field. Each missing field after that only has its label recoloured.
                if (!firstMissingSpotted) {
                    // The row is looked up by column name, so fill must have built a row for each
                    // property this loop checks.
                    mScroll.smoothScrollTo(0, fieldControlsByColumnName.get(editedAsset.properties.get(i).columnName).getBottom());
                    String notificationString = String.format(K1MobileApplication.getAppContext().getResources().getString(R.string.asset_field_required), editedAsset.properties.get(i).typeProperty.name);
                    Toast.makeText(K1MobileApplication.getAppContext(), notificationString, Toast.LENGTH_SHORT).show();
                    firstMissingSpotted = true;
                }
                fieldControlsByColumnName.get(editedAsset.properties.get(i).columnName).setLabelColor(R.color.required_text);
            }
        }
        // Returns true only when no required field was found missing.
        return !firstMissingSpotted;
    }

    protected void clearAndFill() {
        // Rebuilds every row from the host's current asset. The subtype handler uses this after
        // the subtype changes which properties apply.
        fill(getEventListener().getCurrentAsset());
    }

    /**
     * Rebuilds the whole detail view from data. The order is: reset the maps and views, set the
     * header values, add the special rows, add the property rows, add the related section, pass
     * data to doChange, then request the ticket counts.
     */
    @Override
    protected void fill(Asset data) {
        fieldControlsByColumnName.clear();
        fieldControlsById.clear();
        mFieldHolder.removeAllViews();


        mAssetID = data.id;

        mAssetTypeNameItem.setValue(data.assetType.name);
        mAssetIDItem.setValue(Long.toString(data.id));
        mCreatedItem.setValue(data.createdDate);
        mModifiedItem.setValue(data.modifiedDate);

        // The archive row text is the pending label only for PENDING and otherwise the completed
        // label. The row is visible only for those two statuses.
        mArchiveStatus.setValue(data.archiveStatus.equals("PENDING") ? R.string.asset_archive_pending : R.string.asset_archive_completed);
        mArchiveStatus.setVisibility(data.archiveStatus.equals("PENDING") || data.archiveStatus.equals("COMPLETED") ? View.VISIBLE : View.GONE);

        // An asset with id -1 has no id or dates worth showing, so those three rows are hidden. A
        // later fill with a real id shows them again.
        if (mAssetID == -1) {
            mCreatedItem.setVisibility(View.GONE);
            mModifiedItem.setVisibility(View.GONE);
            mAssetIDItem.setVisibility(View.GONE);
        } else {
            mCreatedItem.setVisibility(View.VISIBLE);
            mModifiedItem.setVisibility(View.VISIBLE);
            mAssetIDItem.setVisibility(View.VISIBLE);
        }

        addSubtypeControl(data);

        // The barcode row is added only for asset types that support barcodes. UpdateBarcodeList
        // assumes barcodeView exists whenever property rows exist.
        if (data.assetType.supportsBarcodes())
            addBarcodesControl(data);

        // The location row is skipped only when assetTypeID is 1.
        if (data.assetTypeID != 1) {
            addLocationControl(data);
        }

        // The owner row appears when the asset type id is 5, or when the asset already has a
        // non-zero owner id.
        if (data.assetType.id == 5 || data.ownerID != 0) {
            addOwnerControl(data);
        }
        fieldControlsByColumnName.clear();


        // Each property row gets the next index, starting at 0. The index is used as the view id,
        // as the key in fieldControlsById and as the FieldID sent to editors.
        int index = 0;

        // A type property applies when its forSubtype is null or empty, or equals the asset's
        // subtype. For example, a property for "Laptop" is shown only when assetSubtype is
        // "Laptop".
        for (AssetTypeProperty typeProp : data.assetType.Properties) {
            // Skip properties that belong to a different subtype
            if ((typeProp.forSubtype == null) || typeProp.forSubtype.isEmpty() || typeProp.forSubtype.equals(data.assetSubtype)) {

                // Uses the asset's own property with the same column name when it has one. Only
                // the first match is used.
                boolean assetHasProperty = false;
                for (int i = 0; i < data.properties.size(); i++) {
                    if (data.properties.get(i).typeProperty.columnName.equals(typeProp.columnName)) {
                        assetHasProperty = true;
                        addPropertyControl(typeProp, data.properties.get(i), index++);
                        break;
                    }
                }
                // A missing property is created from the type's default value and added to data's
                // list and map. This changes the asset passed in, and that changed asset then goes
                // to doChange below.
                if (!assetHasProperty) {
                    AssetProperty newProperty = new AssetProperty();
                    newProperty.typeProperty = typeProp;
                    newProperty.columnName = typeProp.columnName;
                    newProperty.value = typeProp.defaultValue;
                    data.properties.add(newProperty);
                    data.propertiesByColumnName.put(newProperty.columnName, newProperty);
                    addPropertyControl(typeProp, newProperty, index++);
                }
            }
        }
        addRelatedSectionControls(data);
        // The host gets the asset including any properties added from defaults above, so later
        // clones contain them.
        getEventListener().doChange(data);
        
        // Ticket counts are requested only for a saved asset, with ticket permission, and when the
        // REST API version is at least 4.
        if (mAssetID != -1 && hasServiceDeskPermission && (getRestApiVersion() >= 4)) {
            getAssetRelatedTicketCounts(data.id);
        }
    }

    public void setAssetName(String name) {
        // Assumes a "name" row exists in the map. fill creates it only when the asset type defines
        // a property with that column name.
        fieldControlsByColumnName.get("name").setValue(name);
    }

    /**
     * Opens the barcode list editor only when the asset has at least one barcode. The editor
     * returns its list under REQUEST_EDIT_BARCODE_LIST.
     */
    public void onBarcodesControlClicked() {
        if (getEventListener().getCurrentAsset().barcodes.size() > 0) {
            Intent intent = new Intent(getActivity(), AssetBarcodesActivity.class);
            intent.putExtra("AssetID", getEventListener().getCurrentAsset().id);
            intent.putExtra("BarcodeList", getEventListener().getCurrentAsset().barcodes);
            startActivityForResult(intent, REQUEST_EDIT_BARCODE_LIST);
            getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_from_right);
        }
    }

    /**
     * Offers the type's subtypes with "no subtype" placed first, so every index is one higher than
     * in assetType.Subtypes.
     */
    public void onSubtypesControlClicked() {
        if (getEventListener().getCurrentAsset().assetType.Subtypes.size() > 0) {
            Bundle data = new Bundle();
            data.putString("FieldEditType", "Choice");
            ArrayList<String> subtypes = new ArrayList<String>(getEventListener().getCurrentAsset().assetType.Subtypes);
            String noSubtype = getActivity().getString(R.string.no_subtype);
            subtypes.add(0, noSubtype);

            // Preselects the current subtype. For example, Subtypes [Laptop, Desktop] with current
            // "Desktop" gives the list [None, Laptop, Desktop] and selection 2. No subtype leaves
            // the selection at 0.
            long selection = 0;
            if (getEventListener().getCurrentAsset().assetSubtype != null && !getEventListener().getCurrentAsset().assetSubtype.isEmpty()) {
                for (int i = 0; i < subtypes.size(); i++) {
                    if (subtypes.get(i).equals(getEventListener().getCurrentAsset().assetSubtype)) {
                        selection = i;
                        break;
                    }
                }
            }

            data.putString("DialogID", "ChooseSubtype");
            // The displayed list is saved in the bundle so that choiceDialogItemSelected can turn
            // the chosen index back into a subtype name.
            data.putSerializable("List", subtypes);

            ChoiceDialogFragment dialog = ChoiceDialogFragment.newInstance(getActivity().getString(R.string.select_subtype), subtypes.toArray(new String[subtypes.size()]), selection, data);
            dialog.show(getFragmentManager(), DIALOG_BARCODE_TAG);
        }
    }

    /**
     * Opens the asset chooser in location mode. The current location is preselected when one is
     * set, and the result arrives under REQUEST_EDIT_LOCATION_FIELD.
     */
    public void onLocationControlClicked() {
        Asset asset = getEventListener().getCurrentAsset();
        Bundle data = new Bundle();
        data.putString("PickMode", "Locations");
        if (asset.assetLocation != null) {
            data.putLong("SelectedAssetID", asset.assetLocation.id);
        }
        Intent intent = AssetChooseAssetActivity.CreateIntent(getActivity(), getString(R.string.select_field) + " " + getString(R.string.asset_location), data);
        startActivityForResult(intent, REQUEST_EDIT_LOCATION_FIELD);
    }

    /**
     * Opens the user chooser with an empty bundle. The chosen user arrives under
     * REQUEST_EDIT_OWNER_FIELD.
     */
    public void onOwnerControlClicked() {
        Bundle data = new Bundle();
        Intent intent = AssetChooseUserActivity.CreateIntent(getActivity(), getString(R.string.select_owner), data);
        startActivityForResult(intent, REQUEST_EDIT_OWNER_FIELD);
    }

    /**
     * Builds the subtype row. It is inert and reads "none" when the type has no subtypes.
     * Otherwise it shows the subtype, or "none", and is tappable only when canEdit allows.
     */
    public View addSubtypeControl(final Asset data) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        subtypesView = (ValueItemView) inflater.inflate(R.layout.dynamic_value_item, mFieldHolder, false);
        subtypesView.setEnabled(true);
        subtypesView.setAlpha(1f);
        subtypesView.setLabel(R.string.asset_subtype);
        if (data.assetType.Subtypes.size() == 0) {
            subtypesView.setActionable(false);
            subtypesView.setValue(getString(R.string.none));
        } else {
            if (data.assetSubtype == null || data.assetSubtype.isEmpty())
                subtypesView.setValue(getString(R.string.none));
            else
                subtypesView.setValue(data.assetSubtype);

            subtypesView.setActive(true);
            subtypesView.setActionable(canEdit());

            if (canEdit()) {
                subtypesView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AssetFragment.this.onSubtypesControlClicked();
                    }
                });
            }
        }
        mFieldHolder.addView(subtypesView);
        return subtypesView;
    }

    /**
     * Builds the barcode row with the count in parentheses, for example "(3)". The row is
     * clickable whatever canEdit returns. A tap does nothing when there are no barcodes.
     */
    public View addBarcodesControl(final Asset data) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        barcodeView = (ValueItemView) inflater.inflate(R.layout.dynamic_value_item, mFieldHolder, false);
        barcodeView.setEnabled(true);
        barcodeView.setAlpha(1f);
        barcodeView.setPermitted(true);
        barcodeView.setLabel(R.string.barcodes);
        barcodeView.setValue("(" + data.barcodes.size() + ")");
        barcodeView.setActive(true);
        barcodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AssetFragment.this.onBarcodesControlClicked();
            }
        });
        mFieldHolder.addView(barcodeView);
        return barcodeView;
    }

    /**
     * Builds the related-items section for a saved asset. The three views are reset to null first
     * so that the count listeners and click handlers never reach rows from an earlier fill.
     */
    public void addRelatedSectionControls(final Asset data) {
        openTicketsView = null;
        ticketHistoryView = null;
        relatedAssetsView = null;
        // no permissions set
        if (!hasServiceDeskPermission && (getRestApiVersion()<6)) 
            return;

        // for existing assets
        if (data.id != -1) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            TextView header = (TextView) inflater.inflate(R.layout.dynamic_header_text_view, mFieldHolder, false);
            header.setText(R.string.related);
            TextView footer = (TextView) inflater.inflate(R.layout.dynamic_header_text_view, mFieldHolder, false);
            footer.setText("");

            // The related-assets row needs REST API version 6 or more. It is enabled only when the
            // asset has related assets, and its value is their count.
            if (getRestApiVersion() >= 6) {
                // add related assets
                relatedAssetsView = (ValueItemView) inflater.inflate(R.layout.dynamic_value_item, mFieldHolder, false);
                relatedAssetsView.setAlpha(1f);
                relatedAssetsView.setPermitted(true);
                relatedAssetsView.setLabel(R.string.asset_related_assets);
                boolean isEnabled = (data.relatedAssets.size() > 0);
                relatedAssetsView.setActive(isEnabled);
                relatedAssetsView.setActionable(isEnabled);
                relatedAssetsView.setEnabled(isEnabled);
                relatedAssetsView.setValue(Integer.toString(data.relatedAssets.size()));

                relatedAssetsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (data.id != -1) {
                            // Gathers the related asset ids into an array and opens the list
                            // screen limited to those ids.
                            long[] input = new long[data.relatedAssets.size()];
                            for (int i = 0; i < data.relatedAssets.size(); i++) {
                                input[i] = data.relatedAssets.get(i).id;
                            }

                            Intent intent = AllAssetsActivity.CreateWithIDList(getActivity(), input);
                            startActivity(intent);
                        }
                    }
                });
            }


            if (hasServiceDeskPermission) {
                // add open tickets
                openTicketsView = (ValueItemView) inflater.inflate(R.layout.dynamic_value_item, mFieldHolder, false);
                openTicketsView.setEnabled(false);
                openTicketsView.setAlpha(1f);
                openTicketsView.setPermitted(true);
                openTicketsView.setLabel(R.string.asset_open_tickets);
                openTicketsView.setActive(false);
                openTicketsView.setActionable(false);
                openTicketsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (data.id != -1) {
                            Long assetId = data.id;
                            String assetName = data.name;
                            // The title is formatted with the asset name and the configured plural
                            // label for tickets. The list uses the same status constant as the
                            // count request.
                            String title = String.format(getString(R.string.open_tickets_title), assetName, K1MobileApplication.getQueuesSettings().getTicketPluralLabel());
                            Intent intent = AssetRelatedTicketsActivity.CreateAppropriate(getActivity(), title, assetId, TICKET_STATE_OPEN);
                            startActivity(intent);
                        }
                    }
                });

                // add history
                ticketHistoryView = (ValueItemView) inflater.inflate(R.layout.dynamic_value_item, mFieldHolder, false);
                ticketHistoryView.setEnabled(false);
                ticketHistoryView.setAlpha(1f);
                ticketHistoryView.setPermitted(true);
                ticketHistoryView.setLabel(R.string.asset_ticket_history);
                ticketHistoryView.setActive(false);
                ticketHistoryView.setActionable(false);
                ticketHistoryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (data.id != -1) {
                            Long assetId = data.id;
                            String assetName = data.name;
                            String title = String.format(getString(R.string.history_tickets_title), assetName, K1MobileApplication.getQueuesSettings().getTicketPluralLabel());
                            Intent intent = AssetRelatedTicketsActivity.CreateAppropriate(getActivity(), title, assetId, TICKET_STATE_ALL);
                            startActivity(intent);
                        }
                    }
                });
            }

            // The header goes first, then the related-assets row if built, then both ticket rows
            // together, because they are always created as a pair. The footer is a header view
            // with no text.
            mFieldHolder.addView(header);
            if (relatedAssetsView != null) 
                mFieldHolder.addView(relatedAssetsView);

            if (openTicketsView != null) {
                mFieldHolder.addView(openTicketsView);
                mFieldHolder.addView(ticketHistoryView);
            }

            mFieldHolder.addView(footer);
        }
    }

    /**
     * Builds the location row. It shows "unassigned" when there is no location and is tappable
     * only when canEdit allows.
     */
    public View addLocationControl(final Asset data) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        locationView = (ValueItemView) inflater.inflate(R.layout.dynamic_value_item, mFieldHolder, false);
        locationView.setEnabled(true);
        locationView.setAlpha(1f);
        locationView.setPermitted(true);
        locationView.setLabel(R.string.asset_location);
        if (data.assetLocation == null)
            locationView.setValue(getString(R.string.unassigned));
        else
            locationView.setValue(((AssetLocation) data.assetLocation).name);

        locationView.setActive(true);
        locationView.setActionable(canEdit());
        if (canEdit()) {
            locationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AssetFragment.this.onLocationControlClicked();
                }
            });
        }
        mFieldHolder.addView(locationView);
        return locationView;
    }

    /**
     * Builds the owner row. An owner id of 0 shows "unassigned". An id without a name shows the id
     * in braces; for example, ownerID 42 with a null name shows "{user id:42}".
     */
    public View addOwnerControl(final Asset data) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ownerView = (ValueItemView) inflater.inflate(R.layout.dynamic_value_item, mFieldHolder, false);
        ownerView.setEnabled(true);
        ownerView.setAlpha(1f);
        ownerView.setPermitted(true);
        ownerView.setLabel(R.string.asset_owner);
        if (data.ownerID == 0)
            ownerView.setValue(getString(R.string.unassigned));
        else if (data.ownerName != null)
            ownerView.setValue(data.ownerName);
        else
            ownerView.setValue("{user id:" + data.ownerID + "}");

        ownerView.setActive(true);
        ownerView.setActionable(canEdit());
        if (canEdit()) {
            ownerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AssetFragment.this.onOwnerControlClicked();
                }
            });
        }
        mFieldHolder.addView(ownerView);
        return ownerView;
    }

    /**
     * Draws a machine property row. An archived device takes priority: it shows the archived name
     * with an arrow to the archive view, and actionable is not changed. Otherwise the row shows
     * "unassigned" without an arrow, or the machine name with an arrow, and actionable follows
     * canEdit.
     */
    public void UpdateMachineField(ValueItemView machineView, final AssetMachine assetMachine, final AssetMachine archivedMachine) {
        if (archivedMachine != null) {
            machineView.setValue(archivedMachine.name);
            machineView.setRightArrowVisible(true);
            machineView.makeClickableArrow(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both machine screens report back under REQUEST_VIEW_DEVICE, where result
                    // code 2 clears the device from the asset.
                    MachineActivity.startArchiveActivityForResult(AssetFragment.this, archivedMachine.id, archivedMachine.name, REQUEST_VIEW_DEVICE);
                }
            });
        } else {
            if (assetMachine == null) {
                machineView.setValue(R.string.unassigned);
                machineView.setActionable(canEdit());
                machineView.setRightArrowVisible(false);

            } else {
                machineView.setValue(assetMachine.name);
                machineView.setActionable(canEdit());
                machineView.setRightArrowVisible(true);
                machineView.makeClickableArrow(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MachineActivity.startActivityForResult(AssetFragment.this, assetMachine.id, ((AssetMachine) assetMachine).name, true, REQUEST_VIEW_DEVICE);
                    }
                });
            }
        }
    }

    /**
     * Draws the software row from a JSON string. A null string, a missing "id" or an id of 0 shows
     * "unassigned". Otherwise the row shows "display_name" with an arrow to the installed-program
     * screen. The row is never actionable.
     */
    public void UpdateSoftwareField(ValueItemView softwareView, final String softwareJSON) {
        try {
            if (softwareJSON == null) {
                softwareView.setValue(R.string.unassigned);
                softwareView.setActionable(false);
                softwareView.setRightArrowVisible(false);
            } else {
                JSONObject softwareJson = new JSONObject(new JSONTokener(softwareJSON));

                if (!softwareJson.has("id") || softwareJson.getLong("id") == 0) {
                    softwareView.setValue(R.string.unassigned);
                    softwareView.setActionable(false);
                    softwareView.setRightArrowVisible(false);

                } else {
                    softwareView.setValue(softwareJson.getString("display_name"));
                    softwareView.setActionable(false);
                    softwareView.setRightArrowVisible(true);
                    softwareView.makeClickableArrow(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The captured string is parsed again on each tap, so the click
                                // handler does not keep the parsed object from build time.
                                JSONObject softwareJson = new JSONObject(new JSONTokener(softwareJSON));
                                Intent intent = new Intent(getActivity(), InstalledProgramActivity.class);
                                AbstractEntityActivity.encodeArguments(intent, softwareJson.getLong("id"), softwareJson.getString("display_name").toString());
                                startActivity(intent);
                            } catch (Exception e) {
                                DebugLog.e("Error navigating to software element " + e.toString());
                            }
                        }
                    });
                }
            }
        } catch (Exception e1) {
            DebugLog.e("Error setting sofware control value " + e1.toString());
            softwareView.setValue("-");
            softwareView.setActionable(false);
            softwareView.setRightArrowVisible(false);
        }
    }

    /**
     * Shows a generic alert with the given message string, targeted at this fragment with the
     * caller's request code. The link row uses it for a URI that cannot be opened.
     */
    public void showNotificationDialog(int idOfStringToDisplay, int targetRequestCode) {
        FragmentManager fm = getFragmentManager();
        Bundle args = new Bundle();
        AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(R.string.alert_detail_alert, idOfStringToDisplay, R.string.ok, android.R.drawable.ic_dialog_alert, args);
        alertDialog.setTargetFragment(this, targetRequestCode);
        alertDialog.show(fm, "AssetFragment.NotificationDialog");
    }


    /**
     * Builds one property row and registers it in both maps under its column name and its index.
     * isEnabled starts from canEdit and decides whether the tap-to-edit listener is attached at
     * the end.
     */
    public View addPropertyControl(final AssetTypeProperty typeProp, final AssetProperty prop, final int index) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ValueItemView nameView = (ValueItemView) inflater.inflate(R.layout.dynamic_value_item, mFieldHolder, false);
        fieldControlsByColumnName.put(typeProp.columnName, nameView);
        fieldControlsById.put(index, nameView);
        nameView.setId(index);
        nameView.setEnabled(true);
        nameView.setAlpha(1f);
        boolean isEnabled = canEdit();

        // A parent field with no value is made inert. With a value it keeps the canEdit result,
        // and a tap opens the parent asset rather than editing it.
        if (typeProp.type.equals("parent")) {
            // For the parent field the displayed value holds the parent asset id and name as JSON.
            // If the parent field has such a value, the value item cannot be disabled,
            // otherwise the user cannot jump to the parent object page
            if(prop.value == null || prop.value.isEmpty()){
                nameView.setActionable(false);
                isEnabled = false;
            }
        }else if (!typeProp.type.equals("catalog") && !typeProp.type.equals("file") && !typeProp.type.equals("label") && !typeProp.type.equals("locale") && !typeProp.type.equals("software")) {
            nameView.setActionable(canEdit());
        } else {
            nameView.setActionable(false);
            isEnabled = false;
        }

        nameView.setPermitted(true);

        // A type property named "NAME", in any letter case, gets the localized name label. Any
        // other property uses its own name as the label.
        if (typeProp.name != null && typeProp.name.toUpperCase().equals("NAME")) {
            nameView.setLabel(R.string.name);
        } else {
            nameView.setLabel(typeProp.name);
        }

        // A null prop falls back to the type's default value. Otherwise the display text comes
        // from the property, with the current asset as context.
        if (prop != null) {// new asset doesn't have this value yet
            nameView.setValue(prop.getDisplayValue(getEventListener().getCurrentAsset(), getActivity()));
        } else {
            nameView.setValue(typeProp.defaultValue);
        }

        nameView.setActive(true);
        // Machine and software rows are then redrawn by their own helpers. The helpers replace the
        // generic value with a machine or program name and add a navigation arrow where one
        // applies.
        if (typeProp.type.equals("machine")) {
            UpdateMachineField(nameView, getEventListener().getCurrentAsset().assetMachine, getEventListener().getCurrentAsset().archivedDevice);

        }

        if (typeProp.type.equals("software")) {
            UpdateSoftwareField(nameView, getEventListener().getCurrentAsset().softwareJSON);
        }

        // asset custom field
        if (typeProp.type.startsWith("ASSET_")) {
            if (typeProp.multiple > 0) {
                nameView.setActionable(false);
                nameView.setRightArrowAlpha(1f);
                nameView.setRightArrowVisible(true);
                isEnabled = false;
            }

            // The stored value is read from the current asset and parsed as JSON. The arrow is
            // attached only when an "id" is present and not 0. A parse failure, such as a null or
            // non-JSON value, is only logged.
            String value = (getEventListener().getCurrentAsset().propertiesByColumnName.get(prop.columnName)).value;
            try {
                JSONObject valueObject = new JSONObject(new JSONTokener(value));
                if (!valueObject.has("id") || valueObject.getLong("id") == 0) {
                } else {
                    nameView.makeClickableArrow(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (fieldControlsByColumnName.containsKey(prop.columnName)) {
                                    String value = (getEventListener().getCurrentAsset().propertiesByColumnName.get(prop.columnName)).value;
                                    if (value != null && !value.isEmpty()) {
                                        JSONObject valueObject = new JSONObject(new JSONTokener(value));
                                        // The arrow opens the referenced asset using the "id" and
                                        // "name" stored in the value. The value is read again at
                                        // tap time, so a later edit is followed.
                                        AssetActivity.startActivity(getActivity(), valueObject.getLong("id"), valueObject.getString("name"));

                                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(fieldControlsByColumnName.get(prop.columnName).getValue()));
                                        startActivity(intent);
                                    }
                                }
                            } catch (Exception e) {
                                DebugLog.v("Exception clicking asset selector: " + e.toString());
                            }
                        }
                    });
                }
            } catch(Exception e){
                DebugLog.e("Exception setting asset value: " + e.toString());
            }
        }

        // For a link field, the arrow opens the row's current text as a URI with ACTION_VIEW. Any
        // failure shows the invalid-URL notification.
        if (typeProp.type.equals("link")) {
            nameView.makeClickableArrow(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (fieldControlsByColumnName.containsKey(prop.columnName)) {
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(fieldControlsByColumnName.get(prop.columnName).getValue()));
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        showNotificationDialog(R.string.error_invalid_url, 0);
                    }
                }
            });
        }

        // The row for a property named "name" is inserted at position 0 so the title sits first.
        // Every other row is appended in build order.
        if (typeProp.name.equalsIgnoreCase("name")) {// title
                mFieldHolder.addView(nameView, 0);
            } else {
                mFieldHolder.addView(nameView);
            }

        if (isEnabled) {
            // The property is looked up again at tap time, so the editor opens with the current
            // value rather than the value when the row was built.
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getActivity().getFragmentManager();
                    Asset currentAsset = getEventListener().getCurrentAsset();
                    AssetProperty property = currentAsset.propertiesByColumnName.get(typeProp.columnName);
                    if (property.typeProperty.type.equals("catalog") || property.typeProperty.type.equals("label") || property.typeProperty.type.equals("locale")) {
                        return;
                    } else if (typeProp.type.equals("parent")) {
                        // Navigation uses the parent value captured when the row was built. The
                        // value must be JSON with "id" and "name"; a failure is logged and nothing
                        // opens.
                        if (prop.value != null && !prop.value.isEmpty()) {
                            try {
                                JSONTokener tokener = new JSONTokener(prop.value);
                                JSONObject jo = new JSONObject(tokener);
                                AssetActivity.startActivity(getActivity(), Long.parseLong(jo.get("id").toString()), jo.get("name").toString());
                            } catch (Exception e) {
                                DebugLog.e("Exception navigating to parent field: " + e.toString());
                            }
                        }
                        return;
                    } else if (property.typeProperty.type.equals("machine")) {
                        // Choosing a machine goes to the machine chooser, and its result arrives
                        // under REQUEST_CHANGE_DEVICE.
                        MachineChooseMachineActivity.startActivityForResult(AssetFragment.this, REQUEST_CHANGE_DEVICE, true);
                        return;
                    } else {
                        // FieldID and FieldColumnName travel in the bundle to every editor below.
                        // They are how each result handler finds the row and the property to
                        // change.
                        Bundle data = new Bundle();
                        data.putInt("FieldID", index);
                        data.putString("FieldColumnName", property.columnName);
                        // This builds the editor title, the localized "edit" word followed by the
                        // field name. The number and date dialogs use it as their title.
                        String value = K1MobileApplication.getAppContext().getString(R.string.edit) + " " + property.typeProperty.name;
                        // A type property with a fieldValuesMap always gets a choice dialog,
                        // whatever its type. Multiselect preselects the current comma-separated
                        // items, and other types preselect the key that fieldKeys maps the current
                        // value to.
                        if (property.typeProperty.fieldValuesMap != null) {
                            if (property.typeProperty.type.equals("multiselect")) { // handling
                                // multiple
                                // select
                                // field
                                // separately
                                data.putString("FieldEditType", "Choice");
                                String[] items = new String[property.typeProperty.fieldValues.size()];
                                property.typeProperty.fieldValues.toArray(items);
                                MultipleChoiceDialogFragment dialog = MultipleChoiceDialogFragment.newInstance("Editing " + property.typeProperty.name, items, property.value.split(","), data);
                                dialog.show(getFragmentManager(), DIALOG_CHOICE);
                            } else {
                                data.putString("FieldEditType", "Choice");
                                ChoiceDialogFragment dialog =
                                        ChoiceDialogFragment.newInstance("Editing " + property.typeProperty.name, property.typeProperty.fieldValuesMap,
                                                property.typeProperty.fieldKeys.get(property.value), data);
                                dialog.show(getFragmentManager(), DIALOG_CHOICE);
                            }

                        } else if (property.typeProperty.type.startsWith("ASSET_")) {
                            String value1 = (currentAsset.propertiesByColumnName.get(property.columnName)).value;
                            try {
                                // The chooser preselects the currently referenced asset when the
                                // stored JSON has a non-zero id. A bad JSON value is ignored, and
                                // the chooser opens with nothing selected.
                                if (!value1.isEmpty()) {
                                    JSONObject valueObject = new JSONObject(new JSONTokener(value1));
                                    if (valueObject.has("id") && valueObject.getLong("id") != 0) {
                                        data.putLong("SelectedAssetID", valueObject.getLong("id"));
                                    }
                                }
                            } catch (JSONException e) {
                            }

                            Intent intent = AssetChooseAssetActivity.CreateIntent(getActivity(), getString(R.string.select_field) + " " + property.typeProperty.name,
                                    Integer.parseInt(property.typeProperty.assetTypeId), data);
                            startActivityForResult(intent, REQUEST_EDIT_ASSET_FIELD);

                        } else if (property.typeProperty.type.equals("file")) {
                            return;
                        } else if (property.typeProperty.type.equals("user")) {
                            Intent intent = AssetChooseUserActivity.CreateIntent(getActivity(), getString(R.string.select_field) + " " + property.typeProperty.name, data);
                            startActivityForResult(intent, REQUEST_EDIT_USER_FIELD);
                        } else if (property.typeProperty.type.equals("float")) {
                            // Float and int fields share the number dialog and its request code.
                            // Only the FloatMode flag in the bundle differs between them.
                            data.putBoolean("NumberEditDialogFragment.FloatMode", true);
                            boolean fieldRequired = property.typeProperty.required > 0;
                            NumberEditDialogFragment dialog = NumberEditDialogFragment.newInstance(value, property.value, fieldRequired, data);
                            dialog.setTargetFragment(AssetFragment.this, REQUEST_EDIT_NUMBER_FIELD);
                            dialog.show(getActivity().getFragmentManager(), DIALOG_EDIT_NUMBER);
                        } else if (property.typeProperty.type.equals("int")) {
                            boolean fieldRequired = property.typeProperty.required > 0;
                            NumberEditDialogFragment dialog = NumberEditDialogFragment.newInstance(value, property.value, fieldRequired, data);
                            dialog.setTargetFragment(AssetFragment.this, REQUEST_EDIT_NUMBER_FIELD);
                            dialog.show(getActivity().getFragmentManager(), DIALOG_EDIT_NUMBER);
                        } else if (property.typeProperty.type.equals("date")) {
                            boolean fieldRequired = property.typeProperty.required > 0;
                            DateEditDialogFragment dialog = DateEditDialogFragment.newInstance(value, property.value, fieldRequired, data);
                            dialog.setTargetFragment(AssetFragment.this, REQUEST_EDIT_GENERIC_DATE_FIELD);
                            dialog.show(getActivity().getFragmentManager(), DIALOG_EDIT_DATE);
                        } else if (property.typeProperty.type.equals("time_stamp")) {
                            // Unlike the number and date dialogs, the timestamp dialog is not told
                            // whether the field is required.
                            TimestampEditDialogFragment dialog =
                                    TimestampEditDialogFragment.newInstance(value, property.value, data);
                            dialog.setTargetFragment(AssetFragment.this, REQUEST_EDIT_GENERIC_TIMESTAMP_FIELD);
                            dialog.show(getActivity().getFragmentManager(), DIALOG_EDIT_TIMESTAMP);
                        } else {
                            // Any other type falls back to a single-line text editor. The text
                            // comes back under REQUEST_EDIT_GENERIC_STRING_FIELD.
                            data.putString("FieldEditType", "TextEdit");
                            TextEditDialogFragment.newSingleLineInstance(AssetFragment.this, REQUEST_EDIT_GENERIC_STRING_FIELD,
                                    K1MobileApplication.getAppContext().getString(R.string.edit) + " " + property.typeProperty.name, property.value, data)
                                    .show(fm, DIALOG_EDIT_TEXT);
                        }
                    }
                }
            });
        }
        return nameView;
    }

    /**
     * All activities containing this fragment must implement its EventListener
     * interface.
     */
    public interface EventListener extends AbstractEntityFragment.EventListener {
        Asset getCurrentAsset();

        void doChange(Asset asset);

        void handleError(final int error, final Throwable e);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    void setName(String localizedString) {
        // Like setAssetName, this assumes fill has built a row for the "name" column.
        fieldControlsByColumnName.get("name").setValue(localizedString);
    }
}
