package com.selnenia.kace.k1mobile.activities.assets

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import com.selnenia.kace.common.event.listeners.OnNetListener
import com.selnenia.kace.common.event.listeners.OnNetUIListener
import com.selnenia.kace.common.task.SpiceTask
import com.selnenia.kace.common.ui.AlertDialogFragment
import com.selnenia.kace.k1mobile.R
import com.selnenia.kace.k1mobile.domain.Asset
import com.selnenia.kace.k1mobile.network.k1000.K1000
import com.selnenia.kace.k1mobile.ui.LogoutDialogFragment
import com.selnenia.kace.k1mobile.ui.TextEditDialogFragment

/**
 * = AssetActivity =
 * `AssetActivity` shows a single asset and handles archiving it.
 */
class AssetActivity : AssetActivityJ() {
  //region -- Network Listeners --
  /** Network listener used when archiving an asset. */
  internal var mArchiveAssetOnResultListener: OnNetUIListener<Boolean>? = null

  /** Network listener used when canceling the archive of an asset. */
  internal var mCancelArchiveAssetOnResultListener: OnNetUIListener<Boolean>? = null
  //endregion

  //region -- Instance State Functions --
  /**
   * Called after onStart().
   * Use to reconnect listeners to in-progress network requests.
   * @param savedInstanceState The saved state. Should only need to reconnect listeners if it is non-null.
   */
  override fun onRestoreInstanceState(savedInstanceState: Bundle) {
    super.onRestoreInstanceState(savedInstanceState)
    // The saved AppState holds the pending request keys; it must be restored before the checks
    // below, which read those keys to reattach listeners.
    mAppState = savedInstanceState.getSerializable("com.selnenia.kace.k1mobile.activities.inventory.AssetActivity.AppState") as AssetActivityJ.AppState
    // If a network request is in progress reconnect it to this activity
    if (mAppState!!.mDeleteAssetNetworkRequestKey != null) {
      // Listeners were recreated in setupListeners for this new instance, so each pending request
      // is pointed at the fresh listener instead of the one from the destroyed activity.
      spiceManager?.addListenerIfPending(
          Boolean::class.javaPrimitiveType,
          mAppState!!.mDeleteAssetNetworkRequestKey,
          mDeleteAssetOnResultListener)
    }
    // If a network request is in progress reconnect it to this activity
    if (mAppState!!.mArchiveAssetNetworkRequestKey != null) {
      spiceManager?.addListenerIfPending(
          Boolean::class.javaPrimitiveType,
          mAppState!!.mArchiveAssetNetworkRequestKey,
          mArchiveAssetOnResultListener
      )
    }
    // If a network request is in progress reconnect it to this activity
    if (mAppState!!.mCancelArchiveAssetNetworkRequestKey != null) {
      spiceManager?.addListenerIfPending(
          Boolean::class.javaPrimitiveType,
          mAppState!!.mCancelArchiveAssetNetworkRequestKey,
          mCancelArchiveAssetOnResultListener
      )
    }
  }
  //endregion

  //region -- Public Methods --
  /**
   * Creates the network listeners for archiving an asset and canceling its archive.
   */
  override fun setupListeners() {
    super.setupListeners()

    mArchiveAssetOnResultListener = object : OnNetUIListener<Boolean>(this, OnNetListener.Timeout.DETECT) {
      override fun onNetUISuccess(result: Boolean?) {
        // On Success
        mAppState!!.mArchiveAssetNetworkRequestKey = null
        // If we are not rotating/paused, let the user know it worked.
        Toast.makeText(this@AssetActivity, getString(R.string.asset_archived), Toast.LENGTH_LONG).show()

        // The activity closes after a successful archive, since the shown asset's state has
        // changed.
        finish()
      }

      override fun onNetUIFailure(error: Throwable) {
        // On Failure.
        mAppState!!.mArchiveAssetNetworkRequestKey = null
        this@AssetActivity.error(R.string.error, R.string.error_bad_server, android.R.string.ok, error, false)
      }

      // Called when no pending request matches the key on reattach; nothing needs undoing.
      override fun onNetUIRequestNotFound() {
        // Do nothing.
      }
    }

    mCancelArchiveAssetOnResultListener = object : OnNetUIListener<Boolean>(this, OnNetListener.Timeout.DETECT) {
      override fun onNetUISuccess(result: Boolean?) {
        // On Success
        mAppState!!.mCancelArchiveAssetNetworkRequestKey = null
        // If we are not rotating/paused, let the user know it worked.
        Toast.makeText(this@AssetActivity, getString(R.string.asset_archive_canceled), Toast.LENGTH_LONG).show()

        finish()
      }

      override fun onNetUIFailure(error: Throwable) {
        // On Failure.
        mAppState!!.mCancelArchiveAssetNetworkRequestKey = null
        this@AssetActivity.error(R.string.error, R.string.error_bad_server, android.R.string.ok, error, false)
      }

      override fun onNetUIRequestNotFound() { }
    }
  }

  /**
   * Update title bar with device name and type name.
   */
  override fun updateTitleBar() {
    val asset = mAppState!!.mCurrentAsset
    if (asset != null) {
      entityName = asset.name
      // The subtitle comes from entity, not the local asset, and relies on entity being an Asset.
      setSubtitle((entity as Asset).assetTypeName)
      // Archive status COMPLETED or PENDING is shown in the title; any other value, including
      // null, shows just the name.
      title = if (asset.archiveStatus == "COMPLETED") {
        getString(R.string.machine_archived_title, entityName)
      } else if (asset.archiveStatus == "PENDING") {
        getString(R.string.machine_pending_archive_title, entityName)
      } else {
        entityName
      }
    }
  }

  /**
   * Handle App Menu item selection.
   * @param item The item that was selected.
   * @return True if the selection was handled here, else false.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.menu_add_barcode -> {
        mAssetFragment.onMenuAddBarcode()
        return true
      }
      R.id.menu_redo -> {
        // Redo and undo fall through to the superclass call at the end after re-rendering, rather
        // than returning true.
        redoChange()
        mAssetFragment.render(mAppState!!.mCurrentAsset)
      }
      R.id.menu_undo -> {
        undoChange()
        mAssetFragment.render(mAppState!!.mCurrentAsset)
      }
      R.id.menu_save -> {
        val isSaved = saveAsset()
        // Save button menu item is only visible when things have unsaved changes.
        item.isVisible = !isSaved
        // Returns false when the save did not happen, leaving the item visible and letting the
        // event count as unhandled.
        return isSaved
      }
      R.id.menu_create_ticket -> {
        mTicketCreateSupport.startTicketCreate(null, mAppState!!.mCurrentAsset)
        return true
      }
      // Clone, archive, cancel-archive and delete also fall through to the superclass after their
      // action.
      R.id.menu_clone -> cloneAsset()
      R.id.menu_archive_device -> onArchiveAsset()
      R.id.menu_cancel_archive -> onCancelAssetArchive()
      R.id.menu_delete_asset -> deleteAsset()
      R.id.menu_home -> {
        // For the Home button first check for unsaved changes
        if (areThereUnsavedChanges()) {
          // If there are unsaved changes get dismiss confirmation from the user
          val args = Bundle()
          // Request code 2 lets the positive-button handler in the superclass recognise the
          // abandon-changes confirmation.
          args.putInt("RequestCode", 2)
          args.putInt("MenuItemClicked", item.itemId)
          val dialog = AlertDialogFragment.newInstance(R.string.confirmation_dialog_title,
              R.string.abandon_changes_dialog_message, R.string.confirmation_dialog_yes,
              R.string.confirmation_dialog_no, android.R.drawable.ic_dialog_alert, args)
          dialog.show(fragmentManager, "AlertDialog")
        } else {
          // If no changes exist pass Home up.
          if (item.itemId == R.id.menu_home) {
            super.onOptionsItemSelected(item)
          }
        }
        // Consumed either way so Home is not handled twice.
        return true
      }
      R.id.menu_logout -> {
        // Give a chance to abort the Logout if there are unsaved changes
        LogoutDialogFragment.confirmLogout(this, areThereUnsavedChanges())
        return true
      }
    }
    return super.onOptionsItemSelected(item)
  }

  /**
   * Called when the user has chosen the positive button on the displayed AlertDialog.
   * Handles the confirmation to cancel the archive of this asset; every other request
   * is passed to the superclass.
   * @param args The arguments setup in the dialog, including the request code.
   */
  override fun alertDialogPositiveButtonClicked(args: Bundle?) {
    // Check arguments to see if we are attempting to cancel the archive of this asset.
    if (args != null && args.getInt("RequestCode") == 7) {

      val session = K1000.getSession()

      var spiceTask: SpiceTask<Boolean>? = null
      // A null session or task means no request is sent and no key is stored, so nothing is
      // reattached after a rotation.
      spiceTask = session?.cancelAssetArchive(mAppState!!.mCurrentAsset!!.id, mCancelArchiveAssetOnResultListener)

      if (spiceTask != null) {
        // The key is stored before execute so that a rotation while the request runs can find it
        // in onRestoreInstanceState.
        mAppState!!.mCancelArchiveAssetNetworkRequestKey = spiceTask.spiceKey
        // A cache duration of -1L is passed through as given; the result is delivered to the
        // cancel-archive listener.
        spiceManager?.execute(spiceTask, mAppState!!.mCancelArchiveAssetNetworkRequestKey, -1L,
            mCancelArchiveAssetOnResultListener)
      }
    } else {
      super.alertDialogPositiveButtonClicked(args)
    }
  }

  /**
   * Called when the archive reason dialog closes; starts the archive request unless it was cancelled.
   *
   * @param activity the originating activity
   * @param cancel true if the edit was cancelled (back button etc)
   * @param editedText the entered archive reason
   */
  private fun archiveReasonEntered(activity: Activity?, cancel: Boolean, editedText: String) {
    // The dialog callback is bound to whichever instance created it; after a rotation that
    // instance may not be the live one, so the call is forwarded to the passed activity. This
    // assumes the passed activity is always an AssetActivity; a null or other activity would fail
    // the cast.
    if (activity != this) {
      (activity as AssetActivity).archiveReasonEntered(activity, cancel, editedText)
      return
    }

    if (cancel) {
      return
    }

    val session = K1000.getSession()

    var spiceTask: SpiceTask<Boolean>? = null
    // The entered reason is sent with the asset id; the id is dereferenced with !! so a missing
    // current asset throws here.
    spiceTask = session?.archiveAsset(mAppState!!.mCurrentAsset!!.id, editedText, mArchiveAssetOnResultListener)

    if (spiceTask != null) {
      // Stored before execute so the pending archive can be reconnected after a configuration
      // change.
      mAppState!!.mArchiveAssetNetworkRequestKey = spiceTask.spiceKey
      spiceManager?.execute(
          spiceTask,
          mAppState!!.mArchiveAssetNetworkRequestKey,
          -1L,
          mArchiveAssetOnResultListener
      )
    }
  }

  /**
   * Request code 6 identifies the archive reason dialog; the callback receives the entered text or
   * a cancel flag.
   */
  fun onArchiveAsset() {
    // show a dialog to ask for archive reason then archive
    val dialog = TextEditDialogFragment.newRequiredSingleLineInstanceWithCallback(
        6,
        getString(R.string.archive_device),
        getString(R.string.archive_reason_message),
        getString(R.string.archive_reason_placeholder),
        true,
        this::archiveReasonEntered
    )
    dialog.show(fragmentManager, "com.selnenia.kace.k1mobile.activities.inventory.AssetActivity.EditDialog")
  }

  fun onCancelAssetArchive() {
    // Without a current asset no dialog is shown, so the later !! on the asset in the confirmation
    // handler is not reached from here.
    if (mAppState != null && mAppState!!.mCurrentAsset != null) {
      // Ask for confirmation
      val baseMessage = getString(R.string.cancel_asset_archive_message)
      // The message resource is expected to contain one format placeholder for the asset name.
      val message = String.format(baseMessage, mAppState!!.mCurrentAsset!!.name)

      val args = Bundle()
      // Request code 7 is the value alertDialogPositiveButtonClicked checks to start the
      // cancel-archive request.
      args.putInt("RequestCode", 7)

      val dialog = AlertDialogFragment.newInstance(
          R.string.confirmation_dialog_title,
          message,
          R.string.ok,
          R.string.cancel,
          android.R.drawable.ic_dialog_alert,
          args)

      dialog.show(fragmentManager, "ConfirmCancelArchive")
    }
  }
  //endregion
}
