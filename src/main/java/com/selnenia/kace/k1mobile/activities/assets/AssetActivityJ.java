/*
 * Drives the editing screen for one asset. loadEntity either fetches an asset by ID or, for ID -1,
 * builds a blank asset from the asset type list. Each edit is applied through doChange, undoChange
 * or redoChange, and the activity keeps undo and redo stacks. Saving or deleting sends a request
 * through getSpiceManager() and waits for one of the result listeners. All editing state sits in
 * the serializable AppState, which onSaveInstanceState stores and onCreate restores, so history
 * and pending request keys survive recreation. Most state changes end in configureMenuOptions,
 * which recomputes which menu items show from permissions, archive status and whether the current
 * asset differs from the last saved one.
 */
package com.selnenia.kace.k1mobile.activities.assets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnNavigationItemSelectionListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AbstractEntityFragment;
import com.selnenia.kace.common.ui.AlertDialogFragment;
import com.selnenia.kace.common.ui.ChoiceDialogFragment;
import com.selnenia.kace.common.ui.MultipleChoiceDialogFragment;
import com.selnenia.kace.common.utilities.Navigation;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractEntityActivity;
import com.selnenia.kace.k1mobile.domain.Asset;
import com.selnenia.kace.k1mobile.domain.AssetTypeCollection;
import com.selnenia.kace.k1mobile.domain.BarcodeScan;
import com.selnenia.kace.k1mobile.domain.PermissionsPolicy;
import com.selnenia.kace.k1mobile.fragments.assets.AssetFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.utilities.TicketCreateExtensionHandler;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

/**
 * Abstract base that subclasses finish by supplying updateTitleBar. It answers alert, choice and
 * multiple-choice dialogs, forwarding choice results to the AssetFragment. It can also hold back
 * drawer navigation while edits are unsaved.
 */
public abstract class AssetActivityJ extends AbstractEntityActivity<Asset, AssetFragment.EventListener>
        implements AssetFragment.EventListener, AlertDialogFragment.Callback, ChoiceDialogFragment.Callback,
                   MultipleChoiceDialogFragment.Callback, OnNavigationItemSelectionListener.DeferNavigation
{
    /**
     * Request codes put into dialog argument bundles under REQUEST_CODE_KEY, so the
     * positive-button callback knows which confirmation was answered. Codes 1, 3 and 4 are
     * switched on in alertDialogPositiveButtonClicked, and the protected ones are left for
     * subclasses.
     */
    private static final int CONFIRM_DELETE_ASSET = 1;
    protected static final int CONFIRM_ABANDON_CHANGES_MENU_PRESSED = 2;
    private static final int CONFIRM_ABANDON_CHANGES_BACK_PRESSED = 3;
    private static final int CONFIRM_ABANDON_CHANGES_NAV_ITEM_PRESSED = 4;
    private static final int NOTIFY_TITLE_REQUIRED = 5;
    protected static final int CONFIRM_ARCHIVE_CANCEL = 7;

    /**
     * These stay null until onCreateOptionsMenu assigns them. configureMenuOptions returns early
     * while mMenu is null, and mMenu is assigned just before these fields, so the items are not
     * touched before inflation.
     */
    MenuItem mSaveMenuItem;
    MenuItem mUndoMenuItem;
    MenuItem mRedoMenuItem;
    MenuItem mDeleteMenuItem;
    MenuItem mCloneMenuItem;
    MenuItem mAddBarcodeMenuItem;
    MenuItem mCreateTicketMenuItem;
    MenuItem mArchiveDeviceMenuItem;
    MenuItem mCancelArchiveMenuItem;
    /**
     * Created in onCreate. Its callback refreshes the menu once the handler knows whether tickets
     * can be created, which decides whether the Create Ticket item shows.
     */
    protected TicketCreateExtensionHandler mTicketCreateSupport = null;

    /**
     * Built in setupListeners during onCreate, before any request that uses them can be executed.
     */
    OnNetUIListener<Long> mCreateAssetOnResultListener;
    OnNetUIListener<Boolean> mDeleteAssetOnResultListener;
    OnNetUIListener<Boolean> mUpdateAssetOnResultListener;

    /**
     * Opens an existing asset with a scanned barcode. loadEntity applies "NewBarcode" to a copy of
     * the loaded asset. "NewAssetType" is only read when the ID is -1.
     */
    public static void startActivityAddBarcodeToAsset(Activity a, Long assetId, Long assetTypeID, String assetName, BarcodeScan barcode)
    {
        Intent intent = new Intent(a, AssetActivity.class);
        intent.putExtra("EntityID", assetId);
        intent.putExtra("EntityName", assetName);
        intent.putExtra("NewBarcode", barcode);
        intent.putExtra("NewAssetType",assetTypeID);

        a.startActivity(intent);
    }

    /**
     * Opens an existing asset by ID. The name is passed along with it.
     */
    public static void startActivity(Activity a, Long assetId, String assetName)
    {
        Intent intent = new Intent(a, AssetActivity.class);
        intent.putExtra("EntityID", assetId);
        intent.putExtra("EntityName", assetName);
        a.startActivity(intent);
    }

    /**
     * Creating an asset starts at the asset type chooser, which later opens this screen with the
     * chosen type.
     */
    public static void startActivityCreateNew(Activity a)
    {
        Intent intent = new Intent(a, AssetCreateAssetTypeChooserActivity.class);
        a.startActivity(intent);
    }

    protected static final String EDIT_DIALOG = "com.selnenia.kace.k1mobile.activities.inventory.AssetActivity.EditDialog";
    protected static final String ALERT_DIALOG = "AlertDialog";
    private static final String BASE = "com.selnenia.kace.k1mobile.activities.inventory.AssetActivity.";
    /**
     * Bundle key under which the whole AppState is saved and restored.
     */
    protected static final String APP_STATE = BASE + "AppState";
    protected static final String REQUEST_CODE_KEY = "RequestCode";
    protected static final String MENU_ITEM_CLICKED = "MenuItemClicked";
    /**
     * Sits at 6, the one value not used by the alert request codes above, so the two sets of codes
     * cannot collide.
     */
    protected static final int REQUEST_ARCHIVE_REASON = 6;

    @Override
    protected AbstractEntityFragment<Asset, AssetFragment.EventListener> createFragment()
    {
        // The base class owns the fragment. Code in this class reads it back through
        // getEntityFragment() and casts it to AssetFragment.
        return new AssetFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Restores the saved AppState, or starts an empty one on a first launch or when the bundle
        // lacks it. After this step mAppState is never null.
        mAppState = null;
        if (savedInstanceState != null)
        {
            mAppState = (AppState) savedInstanceState.getSerializable(APP_STATE);
        }
        if (mAppState == null)
        {
            mAppState = new AppState();
        }

        setupListeners();

        mAssetFragment = (AssetFragment) getEntityFragment();

        // Permissions are read once per creation. Only Write allows editing actions, and barcodes
        // need Write on both assets and barcodes.
        hasWriteAssetsPermission = PermissionsPolicy.sharedInstance().getPermissions(Asset.permissionId())
                == PermissionsPolicy.Permissions.Write;
        hasWriteBarcodePermission = PermissionsPolicy.sharedInstance().getPermissions(BarcodeScan.permissionId())
                == PermissionsPolicy.Permissions.Write;


        mTicketCreateSupport = new TicketCreateExtensionHandler(this, null,new Runnable()
        {
            @Override
            public void run()
            {
                // Skips the refresh until onCreateOptionsMenu has assigned the ticket menu item.
                if(mCreateTicketMenuItem != null)
                {
                    configureMenuOptions();
                }
            }
        });

        addHandler(mTicketCreateSupport);

    }

    public void onBackPressed()
    {
        // A new, unsaved asset goes back to the type chooser with a reverse slide animation and
        // closes without asking, so its draft is dropped.
        if (mAppState.isNew())
        {
            Intent intent = new Intent(this, AssetCreateAssetTypeChooserActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            finish();
        }
        else if (!isPickerViewShowing() && areThereUnsavedChanges())
        {
            Bundle bundle = new Bundle();
            bundle.putInt(REQUEST_CODE_KEY, CONFIRM_ABANDON_CHANGES_BACK_PRESSED);
            AlertDialogFragment.newInstance(R.string.confirmation_dialog_title, R.string.abandon_changes_dialog_message,
                    R.string.confirmation_dialog_yes, R.string.confirmation_dialog_no, android.R.drawable.ic_dialog_alert,
                    bundle).show(getFragmentManager(), ALERT_DIALOG);
        }
        else
        {
            super.onBackPressed();
        }
    }

    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        // Push the current asset first so that its last known state is in the bundle.
        updateEntity(mAppState.mCurrentAsset);

        super.onSaveInstanceState(outState);
        // The undo and redo deques are serialized along with everything else in AppState, so
        // history survives recreation; every Asset in them must therefore be serializable.
        outState.putSerializable(APP_STATE, mAppState);
    }


    protected void setupListeners()
    {
        // On a successful delete the request key is cleared, a toast confirms it and the screen
        // closes. On failure an error is shown and the screen stays open. A request the manager no
        // longer knows about is ignored.
        mDeleteAssetOnResultListener = new OnNetUIListener<Boolean>(this, OnNetListener.Timeout.DETECT)
        {
            @Override
            protected void onNetUISuccess(Boolean response)
            {
                mAppState.mDeleteAssetNetworkRequestKey = null;

                Toast.makeText(AssetActivityJ.this,
                               AssetActivityJ.this.getString(R.string.asset_deleted),
                               Toast.LENGTH_LONG).show();
                AssetActivityJ.this.finish();
            }

            @Override
            protected void onNetUIFailure(Throwable error)
            {
                mAppState.mDeleteAssetNetworkRequestKey = null;

                AssetActivityJ.this.error(R.string.error, R.string.error_bad_server, android.R.string.ok, error, false);
            }

            @Override
            protected void onNetUIRequestNotFound()
            {
            }
        };

        // After a successful update the current asset becomes the last saved one.
        // areThereUnsavedChanges then returns false, so the Save item hides.
        mUpdateAssetOnResultListener = new OnNetUIListener<Boolean>(this, OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(Boolean result) {
                mAppState.mUpdateAssetNetworkRequestKey = null;
                mAppState.mLastSavedAsset = mAppState.mCurrentAsset;
                configureMenuOptions();
                Toast.makeText(AssetActivityJ.this, R.string.toast_changes_saved, Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onNetUIFailure(Throwable error)
            {
                mAppState.mUpdateAssetNetworkRequestKey = null;
                AssetActivityJ.this.error(R.string.error, R.string.error_saving_ticket, R.string.ok, error, false);
                // Keeps Save visible while edits remain, so the user can retry.
                mSaveMenuItem.setVisible(hasWriteAssetsPermission && areThereUnsavedChanges());
            }

            @Override
            protected void onNetUIRequestNotFound()
            {
                mAppState.mUpdateAssetNetworkRequestKey = null;
                mSaveMenuItem.setVisible(hasWriteAssetsPermission && areThereUnsavedChanges());
            }
        };

        // The server answers a create with the new ID. That ID is written into the current asset,
        // which stops it counting as new, and the screen is replaced by one opened on that ID. For
        // example, a result of 42 sets id to 42 and isNew() to false.
        mCreateAssetOnResultListener = new OnNetUIListener<Long>(this, OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(Long result) {
                mAppState.mUpdateAssetNetworkRequestKey = null;
                mAppState.mCurrentAsset.id = result;
                mAppState.mLastSavedAsset = mAppState.mCurrentAsset;
                configureMenuOptions();
                Toast.makeText(AssetActivityJ.this, R.string.toast_changes_saved, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(mActivity, AssetActivity.class);
                AbstractEntityActivity.encodeArguments(intent, result, mAppState.mCurrentAsset.name);
                // Marks the reopened screen as reached from a fresh create rather than from a
                // list.
                intent.putExtra("BackToAllAssets", true);
                AssetActivityJ.this.finish();
                AssetActivityJ.this.startActivity(intent);
            }

            @Override
            protected void onNetUIFailure(Throwable error)
            {
                mAppState.mUpdateAssetNetworkRequestKey = null;
                AssetActivityJ.this.error(R.string.error, R.string.error_saving_ticket, R.string.ok, error, false);
                mSaveMenuItem.setVisible(hasWriteAssetsPermission && areThereUnsavedChanges());
            }

            @Override
            protected void onNetUIRequestNotFound()
            {
                mAppState.mUpdateAssetNetworkRequestKey = null;
                mSaveMenuItem.setVisible(hasWriteAssetsPermission && areThereUnsavedChanges());
            }
        };
    }

    @Override
    public void onFirstStart()
    {
        super.onFirstStart();
        // Refreshes the cached fragment reference, since the fragment may have been created by the
        // base class's first-start logic.
        mAssetFragment = (AssetFragment) getEntityFragment();
    }

    protected void configureMenuOptions()
    {
        // doChange and loadEntity can run before the menu is inflated, so this step returns early
        // in that case.
        if (mMenu == null)
        {
            return;
        }

        Asset a = getEntity();

        Boolean isNewAsset = mAppState.isNew();
        // A null entity, or an archive status of "PENDING" or "COMPLETED", locks editing. For
        // "PENDING" with write permission and REST API 8 or higher, Save, Clone, Add Barcode and
        // Archive hide, while Delete and Cancel Archive show.
        Boolean isArchiveLocked = a == null || a.archiveStatus.equals("PENDING") || a.archiveStatus.equals("COMPLETED");

        mSaveMenuItem.setVisible(!isArchiveLocked && hasWriteAssetsPermission && areThereUnsavedChanges());
        mCloneMenuItem.setVisible(!isArchiveLocked && hasWriteAssetsPermission && !isNewAsset);
        // Delete ignores the archive lock. It needs only a loaded, saved asset and write
        // permission.
        mDeleteMenuItem.setVisible(a != null && hasWriteAssetsPermission && !isNewAsset);


        mAddBarcodeMenuItem.setVisible(!isArchiveLocked && hasWriteAssetsPermission && hasWriteBarcodePermission && getEntity().assetType.supportsBarcodes());

        // Undo and Redo follow the stacks: each shows only when its deque holds at least one
        // earlier state.
        mUndoMenuItem.setVisible(hasWriteAssetsPermission && !mAppState.mPastAssets.isEmpty());
        mRedoMenuItem.setVisible(hasWriteAssetsPermission && !mAppState.mFutureAssets.isEmpty());
        mCreateTicketMenuItem.setVisible(a != null && !isNewAsset && mTicketCreateSupport.canCreateTickets());
        // Archiving is offered only for saved assets with asset type ID 5 on REST API version 8 or
        // higher.
        mArchiveDeviceMenuItem.setVisible(!isArchiveLocked && hasWriteAssetsPermission && !isNewAsset &&
                a.assetTypeID == 5 && getRestApiVersion() >= 8);
        mCancelArchiveMenuItem.setVisible(a != null && hasWriteAssetsPermission &&  a.archiveStatus.equals("PENDING") && getRestApiVersion() >= 8);
        updateTitleBar();
    }

    public Asset getCurrentAsset()
    {
        return mAppState.mCurrentAsset;
    }

    /**
     * A history entry is recorded only when the new asset differs from the current one, and any
     * real change also empties the redo stack. For example, with past [A], current B and future
     * [C], calling doChange(D) gives past [B, A], current D and future empty. An equal update
     * replaces the current asset without adding history.
     */
    public void doChange(Asset updated)
    {
        if (!updated.equals(mAppState.mCurrentAsset))
        {
            mAppState.mFutureAssets.clear();
            mAppState.mPastAssets.push(mAppState.mCurrentAsset);
        }
        mAppState.mCurrentAsset = updated;
        configureMenuOptions();
    }

    void undoChange()
    {
        // The past stack must not be empty, since ArrayDeque.pop throws NoSuchElementException
        // then. The Undo item is hidden in that case. For example, past [B, A] and current D
        // become past [A], current B and future [D].
        mAppState.mFutureAssets.push(mAppState.mCurrentAsset);
        mAppState.mCurrentAsset = mAppState.mPastAssets.pop();
        configureMenuOptions();
    }

    void redoChange()
    {
        // Mirrors undoChange. The future stack must not be empty, which the Redo item's visibility
        // keeps.
        mAppState.mPastAssets.push(mAppState.mCurrentAsset);
        mAppState.mCurrentAsset = mAppState.mFutureAssets.pop();
        configureMenuOptions();
    }

    public boolean shouldDeferNavigation(Navigation which)
    {
        // Holds back drawer navigation whenever edits are unsaved, so deferNavigation can ask
        // first.
        return areThereUnsavedChanges();
    }

    public void deferNavigation(Navigation which)
    {
        Bundle bundle = new Bundle();
        bundle.putInt(REQUEST_CODE_KEY, CONFIRM_ABANDON_CHANGES_NAV_ITEM_PRESSED);
        // Stores the pressed navigation item as an int, so it survives in the dialog arguments.
        // The Yes handler rebuilds the Navigation value from it.
        bundle.putInt("com.selnenia.kace.common.event.listeners.OnNavigationItemSelectionListener.NavPressedKey", which.asInt());
        AlertDialogFragment.newInstance(R.string.confirmation_dialog_title, R.string.abandon_changes_dialog_message,
                R.string.confirmation_dialog_yes, R.string.confirmation_dialog_no, android.R.drawable.ic_dialog_alert,
                bundle).show(getFragmentManager(), ALERT_DIALOG);
    }

    @Override
    public void multipleChoiceDialogItemSelected(ArrayList<String> displayItems, Bundle args)
    {
        // Multiple-choice dialogs are opened by the fragment, so their result goes straight back
        // to it.
        AssetFragment fragment = (AssetFragment) getEntityFragment();
        fragment.multipleChoiceDialogItemSelected(displayItems, args);
    }

    @Override
    public void choiceDialogItemSelected(Long choiceIndex, Bundle args)
    {
        // The base class handles the choice first, and then the fragment applies it to the asset.
        super.choiceDialogItemSelected(choiceIndex, args);
        AssetFragment fragment = (AssetFragment) getEntityFragment();
        fragment.choiceDialogItemSelected(choiceIndex, args);
    }

    @Override
    public void choiceDialogDismissed(Bundle arguments)
    {
        int requestCode = arguments.getInt(REQUEST_CODE_KEY);
    }

    void deleteAsset()
    {
        // Does nothing when no asset is loaded. Otherwise the delete itself runs only when OK is
        // pressed, through code 1.
        if (mAppState == null || mAppState.mCurrentAsset == null)
        {
            return;
        }

        String message = String.format(getString(R.string.delete_asset_message), mAppState.mCurrentAsset.name);

        Bundle args = new Bundle();
        args.putInt(REQUEST_CODE_KEY, CONFIRM_DELETE_ASSET);
        AlertDialogFragment.newInstance(R.string.confirmation_dialog_title, message, R.string.ok, R.string.cancel,
                android.R.drawable.ic_dialog_alert, args).show(getFragmentManager(), "ConfirmDeleteAsset");
    }

    public boolean saveAsset()
    {
        // Checks the name first. An invalid name shows an alert and sends no request.
        if (!mAssetFragment.isTitleValid(mAppState.mCurrentAsset.name))
        {

            Bundle args = new Bundle();
            args.putInt(REQUEST_CODE_KEY, NOTIFY_TITLE_REQUIRED);
            AlertDialogFragment.newInstance(R.string.error_asset_name_invalid, R.string.error_asset_title_change_required,
                    R.string.ok, android.R.drawable.ic_dialog_alert, null)
                    .show(getFragmentManager(), ALERT_DIALOG);

            // Keeps Save reachable so the user can try again after fixing the name.
            mSaveMenuItem.setVisible(hasWriteAssetsPermission);
            return false;
        }


        // A true return means a create or update request was queued, not that it succeeded. The
        // outcome arrives later in the matching listener.
        if(mAssetFragment.meetsRequiredFieldsRequirementsOnSave())
        {
            if (mAppState.isNew())
            {
                SpiceTask createTask = K1000.getSession().createAsset(mAppState.mCurrentAsset, mCreateAssetOnResultListener);
                // The request key is kept in AppState, so it is saved with the rest of the state.
                mAppState.mCreateAssetNetworkRequestKey = createTask.getSpiceKey();
                getSpiceManager().execute(createTask, mAppState.mCreateAssetNetworkRequestKey, -1L,
                        mCreateAssetOnResultListener);
            }
            else
            {
                Asset asset = mAppState.mCurrentAsset;

                SpiceTask updateTask = K1000.getSession().updateAsset(asset,mUpdateAssetOnResultListener);
                mAppState.mUpdateAssetNetworkRequestKey = updateTask.getSpiceKey();
                getSpiceManager().execute(updateTask, mAppState.mUpdateAssetNetworkRequestKey, -1L,
                        mUpdateAssetOnResultListener);
            }

            return true;
        }

        return false;
    }

    /**
     * The copy gets " clone" added to its name and ID -1, so isNew() becomes true and the next
     * save creates a new asset. For example, "Laptop" becomes "Laptop clone". The name is also
     * written into the "name" property so the field and the property agree. Because the copy goes
     * through doChange, Undo returns to the original.
     */
    void cloneAsset()
    {
        Asset c = (Asset)mAppState.mCurrentAsset.clone();
        c.name = mAppState.mCurrentAsset.name + " clone";
        c.id = new Long(-1);
        c.propertiesByColumnName.get("name").value = c.name;

        setEntityName(c.name);
        AssetFragment fragment = (AssetFragment) getEntityFragment();
        fragment.setAssetName(c.name);


        doChange(c);
        Toast.makeText(this, R.string.asset_cloned, Toast.LENGTH_SHORT).show();
    }

    public boolean areThereUnsavedChanges()
    {
        // With no saved baseline, any loaded asset counts as unsaved. loadEntity sets both fields
        // together, so a freshly loaded or blank asset starts with no unsaved changes.
        if (mAppState.mLastSavedAsset == null)
        {
            return mAppState.mCurrentAsset != null;
        }

        return !mAppState.mLastSavedAsset.equals(mAppState.mCurrentAsset);
    }

    @Override
    public void alertDialogPositiveButtonClicked(Bundle args)
    {
        // Arguments without a request code belong to dialogs the base class opened, so they are
        // passed to it.
        if (args.containsKey(REQUEST_CODE_KEY))
        {
            int requestCode = args.getInt(REQUEST_CODE_KEY);

            switch (requestCode)
            {
                case CONFIRM_DELETE_ASSET:

                    SpiceTask deleteTask = K1000.getSession().deleteAsset(mAppState.mCurrentAsset.id,mDeleteAssetOnResultListener);
                    mAppState.mDeleteAssetNetworkRequestKey = deleteTask.getSpiceKey();
                    getSpiceManager().execute(deleteTask, mAppState.mDeleteAssetNetworkRequestKey,
                            -1L,  mDeleteAssetOnResultListener);
                    break;

                case CONFIRM_ABANDON_CHANGES_BACK_PRESSED:
                    // Calls the superclass's back handling directly, bypassing this class's
                    // onBackPressed, so the confirmation dialog is not shown again.
                    super.onBackPressed();
                    break;

                // Runs the navigation that deferNavigation held back, now that the user has agreed
                // to drop the edits.
                case CONFIRM_ABANDON_CHANGES_NAV_ITEM_PRESSED:
                    new OnNavigationItemSelectionListener(this).onNavigation(
                            Navigation.getEnum(args.getInt(OnNavigationItemSelectionListener.NAV_PRESSED_KEY)));
                    break;
            }
        }
        else
        {
            super.alertDialogPositiveButtonClicked(args);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.activity_asset, menu);
        super.onCreateOptionsMenu(menu);

        // Menu items are configured below, once mMenu and every item field are assigned.
        setSubtitleVisibility(View.VISIBLE);

        mMenu = menu;

        mDeleteMenuItem = menu.findItem(R.id.menu_delete_asset);
        mSaveMenuItem = menu.findItem(R.id.menu_save);
        mRedoMenuItem = menu.findItem(R.id.menu_redo);
        mUndoMenuItem = menu.findItem(R.id.menu_undo);
        mCloneMenuItem = menu.findItem(R.id.menu_clone);
        mAddBarcodeMenuItem = menu.findItem(R.id.menu_add_barcode);
        mCreateTicketMenuItem = menu.findItem(R.id.menu_create_ticket);
        // The Create Ticket label comes from the ticket handler rather than from the menu
        // resource.
        mCreateTicketMenuItem.setTitle(mTicketCreateSupport.getCreateMenuLabel());
        mArchiveDeviceMenuItem = menu.findItem(R.id.menu_archive_device);
        mCancelArchiveMenuItem = menu.findItem(R.id.menu_cancel_archive);
        configureMenuOptions();
        return true;
    }

    @Override
    protected void loadEntity(Long id, final INetListener<Asset> listener)
    {
        // ID -1 means a new asset. The asset type list is fetched first, because the blank asset
        // needs its type and default properties.
        if (id == -1)
        {
            OnNetListener<AssetTypeCollection> onAssetTypesResultListener = new OnNetListener<AssetTypeCollection>(this, OnNetListener.Timeout.DETECT, null)
            {
                @Override
                public void onNetSuccess(AssetTypeCollection result)
                {
                    Asset newAsset = new Asset();
                    newAsset.name = AssetActivityJ.this.getText(R.string.assets_required).toString();
                    newAsset.id = -1L;
                    // The type comes from the intent and falls back to 5 when the "NewAssetType"
                    // extra is absent.
                    newAsset.assetTypeID =  getIntent().getLongExtra("NewAssetType", 5L);
                    newAsset.assetType = result.assetTypesById.get(newAsset.assetTypeID);
                    newAsset.assetTypeName = result.resolveAssetTypeName(newAsset.assetTypeID);
                    newAsset.createdDate = "";
                    newAsset.modifiedDate = "";
                    newAsset.mappedID = 0L;
                    newAsset.ownerName = "";
                    newAsset.ownerID = 0L;

                    newAsset.loadDefaultProperties(newAsset.assetType);

                    if (getIntent().hasExtra("NewBarcode"))
                    {
                        // A barcode scanned before creation is applied before the baseline is set,
                        // so it is part of the blank asset.
                        newAsset.updateBarcode((BarcodeScan) getIntent().getSerializableExtra("NewBarcode"));
                    }

                    mAppState.mCurrentAsset = newAsset;
                    // Current and last saved are the same object, so the blank asset starts with
                    // no unsaved changes.
                    mAppState.mLastSavedAsset = newAsset;
                    listener.onNetSuccess(newAsset);
                    configureMenuOptions();
                    final String title = String.format(AssetActivityJ.this.getString(R.string.create_asset_title),
                            newAsset.assetTypeName);
                    AssetActivityJ.this.setSubtitle(title);
                    AssetActivityJ.this.setSubtitleVisibility(View.VISIBLE);
                }
            };

            SpiceTask getAssetTypesTask = K1000.getSession().getAssetTypeCollection(onAssetTypesResultListener);
            getSpiceManager().execute(getAssetTypesTask, getAssetTypesTask.getSpiceKey(), 3000L, onAssetTypesResultListener);
        }
        else
        {
            // Here the caller's listener is passed to OnNetListener, whereas the new-asset branch
            // passes null.
            OnNetListener<Asset> onGetAssetResultListener = new OnNetListener<Asset>(this, OnNetListener.Timeout.DETECT, listener)
            {
                @Override
                public void onNetSuccess(Asset result)
                {
                    Asset asset = result;

                    // A barcode was scanned for this asset, so add it to a copy of the loaded asset;
                    // the loaded asset stays the last saved state.
                    if (getIntent().hasExtra("NewBarcode"))
                    {
                        Asset adjusted = (Asset)result.clone();
                        adjusted.updateBarcode((BarcodeScan) getIntent().getSerializableExtra("NewBarcode"));
                        asset = adjusted;
                    }

                    mAppState.mCurrentAsset = asset;
                    // The baseline is the unmodified server copy. A barcode taken from the intent
                    // therefore counts as an unsaved change, and Save shows.
                    mAppState.mLastSavedAsset = result;

                    listener.onNetSuccess(asset);

                    configureMenuOptions();
                }
            };

            SpiceTask getAssetTask = K1000.getSession().getAsset(id, onGetAssetResultListener);
            getSpiceManager().execute(getAssetTask, getAssetTask.getSpiceKey(), 3000L, onGetAssetResultListener);
        }
    }

    @Override
    protected boolean handleError(Throwable t)
    {
        // Any load failure is reported as a loading error. Returning true tells the caller the
        // error has been handled.
        error(R.string.error, R.string.error_loading_machine, android.R.string.ok, t, false);

        return true;
    }

    public void handleError(int message, Throwable exception)
    {
        // Lets callers such as the fragment report an error with their own message text.
        error(R.string.error, message, android.R.string.ok, exception, false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Drops the fragment reference once the activity is destroyed.
        mAssetFragment = null;
    }

    protected AppState mAppState;
    protected AssetFragment mAssetFragment;
    Menu mMenu;
    boolean hasWriteAssetsPermission;
    boolean hasWriteBarcodePermission;

    /**
     * Holds everything needed to rebuild the editing session. It is written whole into the
     * instance-state bundle.
     */
    protected static class AppState implements Serializable
    {
        private static final long serialVersionUID = 1L;

        Asset mCurrentAsset = null;
        Asset mLastSavedAsset = null;
        /**
         * The head of each deque is the most recent state. Undo moves states from past to future,
         * redo moves them back, and any new change clears future.
         */
        final Deque<Asset> mPastAssets = new ArrayDeque<Asset>();
        final Deque<Asset> mFutureAssets = new ArrayDeque<Asset>();
        /**
         * Each request key is set when that request is executed. The result listeners clear it
         * when an answer arrives.
         */
        String mDeleteAssetNetworkRequestKey = null;
        String mUpdateAssetNetworkRequestKey = null;
        String mCreateAssetNetworkRequestKey = null;
        String mArchiveAssetNetworkRequestKey = null;
        String mCancelArchiveAssetNetworkRequestKey = null;

        boolean isNew()
        {
            // With no asset loaded yet, the session counts as new, so back navigation returns to
            // the type chooser.
            if(mCurrentAsset == null)
            {
                return true;
            }

            return mCurrentAsset.id == -1;
        }
    }

    /**
     * Called at the end of each configureMenuOptions run that gets past the null-menu check, so
     * the title follows every menu refresh.
     */
    abstract void updateTitleBar();
}
