/*
 * Shows a ticket's user-added comments and lets the user write a new comment and stage image
 * attachments before the ticket is saved. Each text edit restarts a one-second timer, and once the
 * text holds still, updateTicketWithCommentData clones the listener's current ticket with the new
 * comment and attachment list and passes it to doChange. Pictures come from the gallery
 * (pickPhoto, then onActivityResult, then fetchPicture) or from the camera (startCamera, with a
 * runtime permission round trip). Either way they land in mAppState.mLastAddedAttachment, which
 * updateTicketWithCommentData uses once and clears. State that must survive recreation lives in
 * the serializable AppState, which is saved in onSaveInstanceState and restored in onCreate.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v13.app.FragmentCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.ui.AlertDialogFragment;
import com.selnenia.kace.common.utilities.AttachmentManager;
import com.selnenia.kace.common.utilities.AttachmentManager.FileAttachment;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.PermissionsPolicy.Permissions;
import com.selnenia.kace.k1mobile.domain.Ticket;
import com.selnenia.kace.k1mobile.event.FillTicketCommentFragment;
import com.selnenia.kace.k1mobile.event.RefreshTicketCommentFragment;
import com.selnenia.kace.k1mobile.event.SelectArticleForComment;
import com.selnenia.kace.k1mobile.ui.item.EditTextItemView;
import com.selnenia.kace.k1mobile.ui.item.ImageItemView;
import com.selnenia.kace.k1mobile.ui.item.SwitchItemView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Reuses the history list from TicketHistoryFragment, forces it to user-added comments, and adds
 * the composing controls on top.
 */
public class TicketCommentsFragment extends TicketHistoryFragment {
    /**
     * Bundle key under which onSaveInstanceState stores mAppState and onCreate reads it back.
     */
    private static final String APP_STATE = "com.selnenia.kace.k1mobile.fragments.servicedesk.TicketCommentsFragment.AppState";
    private static final String BASE = "com.selnenia.kace.k1mobile.fragments.servicedesk.TicketCommentsFragment.";

    /**
     * Fallback display name when the picked image reports none, and the seed for camera temp file
     * names.
     */
    static final String IMAGE_DEFAULT_DISPLAY_NAME = "image.jpg";

    @BindView(R.id.ticketAddNewComment) EditTextItemView mAddNewCommentItem;
    @BindView(R.id.ticketShowAttachmentsOnly) SwitchItemView mShowAttachmentsOnly;
    @BindView(R.id.ticketAddNewAttachment) ImageItemView mAddNewAttachmentItem;
    @BindView(R.id.ticketOwnersOnly) SwitchItemView mTicketOwnersOnly;
    @BindView(R.id.ticket_new_attachment_container) LinearLayout mNewAttachmentContainer;
    @BindView(R.id.camera_progress_container) View mProgressContainer;

    /**
     * One holder per row in mNewAttachmentContainer, rebuilt by refreshComments. It is null until
     * the first refresh, and showProgress walks it to enable or disable the delete icons.
     */
    private ArrayList<TicketNewAttachmentHolder> m_newTicketAttachmentHolders;

    private static final String DIALOG_ALERT = BASE + "AlertDialog";

    /**
     * Request codes for startActivityForResult and requestPermissions. PICK_ATTACHMENT_SOURCE is
     * the target request code of the source dialog, so its choice also arrives in
     * onActivityResult.
     */
    final int PICK_PHOTO = 10000;
    final int LAUNCH_CAMERA = 10001;
    final int REQUEST_CAMERA_PERMS = 10002;
    final static public int PICK_ATTACHMENT_SOURCE = 3;

    /**
     * Debounce timer for comment edits. The Handler is created in the constructor, so it posts to
     * the looper of the thread that builds the fragment.
     */
    private Handler mCheckForCommentChangesHandler = null;
    private Runnable mCheckForCommentChangesRunnable = null;

    /**
     * Written by setPermissions, but copied into mAppState only in onCreate when there is no saved
     * state. fill reads mAppState.mPermissions, not this field.
     */
    Permissions mPermissions = Permissions.Hide;

    /**
     * Everything that must outlive view or process recreation. It is written to the bundle through
     * Java serialization, so any field added here needs a serializable type. mLastAddedAttachment
     * and mLastRemovedAttachment are one-shot handoffs that updateTicketWithCommentData consumes
     * and then nulls.
     */
    static private class AppState implements Serializable {
        private static final long serialVersionUID = 1L;

        Ticket mTicket = null;
        Permissions mPermissions = Permissions.Hide;
        /**
         * Last comment text seen by the debounce runnable. A push happens only when the current
         * text matches it.
         */
        String mCommentChanges = "";
        /**
         * mShowAttachmentsIsChecked is the filter switch state. mShowAttachments says whether the
         * server API (version 2 or later) supports attachments at all.
         */
        boolean mShowAttachmentsIsChecked = false;
        boolean mShowAttachments = false;
        boolean mShowOwnersOnly = false;
        AttachmentManager mAttachmentManager = new AttachmentManager(TEMP_FILE_NAME_TEMPLATE);
        AttachmentManager.FileAttachment mLastAddedAttachment = null;
        AttachmentManager.FileAttachment mLastRemovedAttachment = null;

        /**
         * Output path handed to the camera. It is kept here, not in a local, because the camera
         * result carries no path, and the activity may be recreated while the camera is open.
         */
        String mLastPhotoPath = null;

        static final String TEMP_FILE_NAME_TEMPLATE = "TicketCommentPicture_";
    }

    /**
     * Replaced in onCreate, either with a fresh instance or with the restored one.
     */
    private TicketCommentsFragment.AppState mAppState = new TicketCommentsFragment.AppState();

    /**
     * Binds one pending attachment to its inflated row and wires its delete icon.
     */
    protected class TicketNewAttachmentHolder {
        AttachmentManager.FileAttachment mAttachment;
        RelativeLayout mNewAttachmentDetails;
        ImageView mNewAttachmentPreview;
        TextView mNewAttachmentFileName;
        ImageView mDeleteIcon;

        /**
         * Each call inflates a new row and appends it to the container, so call it once per
         * holder. Calling it again would leave a second row.
         */
        public void update(AttachmentManager.FileAttachment attachment) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view =
                    inflater.inflate(
                            R.layout.item_ticket_new_attachment, mNewAttachmentContainer, false);
            mNewAttachmentDetails = (RelativeLayout) view;

            mNewAttachmentPreview =
                    (ImageView) view.findViewById(R.id.ticketCommentAttachmentPreview);
            mNewAttachmentFileName =
                    (TextView) view.findViewById(R.id.ticketCommentAttachmentFilename);
            mDeleteIcon = (ImageView) view.findViewById(R.id.deleteIcon);
            mDeleteIcon.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Removal is deferred: the attachment is recorded and the row only
                            // hidden. updateTicketWithCommentData then drops the attachment from
                            // the list (matched by equals) and pushes the ticket, and the next
                            // refreshComments rebuilds the rows without it.
                            mAppState.mLastRemovedAttachment = mAttachment;
                            mNewAttachmentDetails.setVisibility(View.GONE);
                            updateTicketWithCommentData();
                        }
                    });

            // Inserting at the current child count appends, so rows keep the order of
            // ticket.newAttachments.
            mNewAttachmentContainer.addView(
                    view, mNewAttachmentContainer.getChildCount());

            // Set before any click can reach the listener above, which reads it on delete.
            mAttachment = attachment;

            mNewAttachmentDetails.setClickable(true);

            mNewAttachmentFileName.setText(attachment.displayName);
            // Caching is off, so the preview always reflects the file now at the path. Non-image
            // files fail to decode and show the document icon.
            DisplayImageOptions options =
                    new DisplayImageOptions.Builder()
                            .showImageOnFail(R.drawable.icon_document)
                            .cacheOnDisk(false)
                            .cacheInMemory(false)
                            .build();
            String imageUri = "file://" + attachment.filePath;
            ImageLoader.getInstance()
                    .displayImage(
                            imageUri,
                            mNewAttachmentPreview,
                            options,
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {}

                                @Override
                                public void onLoadingFailed(
                                        String imageUri, View view, FailReason failReason) {
                                    DebugLog.e(
                                            "error loading imageUri = "
                                                    + imageUri
                                                    + " , reason = "
                                                    + failReason.getCause());
                                }

                                @Override
                                public void onLoadingComplete(
                                        String imageUri, View view, Bitmap bitmap) {}

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    // A cancelled load falls back to the same document icon as a
                                    // failed one.
                                    mNewAttachmentPreview.setImageResource(R.drawable.icon_document);
                                }
                            });
        }
    }

    /**
     * Sets up the debounce timer before any view exists. The runnable reads mAddNewCommentItem, so
     * it must only fire after onCreateView has bound the views.
     */
    public TicketCommentsFragment() {
        mCheckForCommentChangesHandler = new Handler();
        mCheckForCommentChangesRunnable =
                new Runnable() {
                    @Override
                    public void run() {
                        // A push needs two ticks in a row with the same text. Example: the user
                        // types "ab", the tick one second later sees "ab" against the old snapshot
                        // "", stores it and reschedules, and the next tick sees "ab" again and
                        // pushes.
                        String commentChanges = mAddNewCommentItem.getValue();
                        if (mAppState.mCommentChanges.equals(commentChanges)) {
                            updateTicketWithCommentData();
                        } else {
                            // Save copy of new comment if it changes over a reasonable timeframe.
                            mAppState.mCommentChanges = commentChanges;
                            checkForMoreChanges();
                        }
                    }
                };
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance skips onCreate on configuration changes, so mAppState carries over
        // in memory. The bundle path below covers recreation of the process.
        setRetainInstance(true);
        registerForStickyEvents();

        // Fresh start: temp files from an earlier session are cleared, and the permissions set
        // before onCreate are captured.
        if (savedInstanceState == null) {
            mAppState = new TicketCommentsFragment.AppState();
            mAppState.mAttachmentManager.resetTempFiles();
            mAppState.mPermissions = mPermissions;
        } else {
            // The cast must match the type stored under APP_STATE in onSaveInstanceState.
            mAppState =
                    (TicketCommentsFragment.AppState) savedInstanceState.getSerializable(APP_STATE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Rebuilds the header and the comment list from the remembered ticket. Without one, the
        // fill event fills the view later.
        if (mAppState.mTicket != null) {
            fill(mAppState.mTicket);
            refreshComments(mAppState.mTicket);
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Captures the switch state and the typed text, then pushes any pending edit to the
        // listener, so nothing waiting on the debounce is lost.
        mAppState.mShowAttachmentsIsChecked = mShowAttachmentsOnly.isSwitchButtonChecked();
        mAppState.mCommentChanges = mAddNewCommentItem.getValue();
        updateTicketWithCommentData();
        outState.putSerializable(APP_STATE, mAppState);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();

        // Views are rebuilt after recreation, so the switch is set again from the saved flag.
        mShowAttachmentsOnly.setSwitchButtonChecked(mAppState.mShowAttachmentsIsChecked);
    }

    /* (non-Javadoc)
     * @see com.selnenia.kace.k1mobile.fragments.servicedesk.TicketHistoryFragment#setPermissions(com.selnenia.kace.k1mobile.domain.PermissionsPolicy.Permissions)
     */
    @Override
    public void setPermissions(Permissions permissions) {
        // Only stores the value. See the note on the mPermissions field.
        mPermissions = permissions;
    }

    /**
     * A knowledge-base article chosen for the comment replaces the text and is pushed at once
     * instead of waiting for the debounce.
     */
    public void onEvent(SelectArticleForComment event) {
        final String comment = event.getKbArticleComment();
        if (!TextUtils.isEmpty(comment)) {
            mAddNewCommentItem.setValue(comment);
            updateTicketWithCommentData();
        }
    }

    /**
     * @see com.selnenia.kace.k1mobile.fragments.servicedesk.TicketHistoryFragment#showCommentsWithAttachmentOnly()
     */
    @Override
    protected boolean showCommentsWithAttachmentOnly() {
        // Read by the history list. It is kept current by the switch listener in onCreateView.
        return mAppState.mShowAttachmentsIsChecked;
    }

    /**
     * @see com.selnenia.kace.k1mobile.fragments.servicedesk.TicketHistoryFragment#showOnlyUserAddedComments()
     */
    @Override
    protected boolean showOnlyUserAddedComments() {
        // This view always restricts the list to comments users added.
        return true;
    }

    /* (non-Javadoc)
     * @see com.selnenia.kace.k1mobile.fragments.BaseFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket_comments, container, false);
        ButterKnife.bind(this, view);

        // The owners-only switch needs API version 3 or later and an admin user. Attachments need
        // version 2 or later. Both are recomputed on each view creation.
        mAppState.mShowOwnersOnly = getRestApiVersion() >= 3 && getIsAdmin();
        mAppState.mShowAttachments = (getRestApiVersion() >= 2);
        if (mAppState.mShowAttachments) {
            mAddNewAttachmentItem.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startPickAttachmentSourceDialog();
                        }
                    });
            mShowAttachmentsOnly.setSwitchOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stores the switch state where showCommentsWithAttachmentOnly reads
                            // it, then reloads the list for the current ticket.
                            if (getEventListener() != null) {
                                Ticket ticket = getEventListener().getCurrentTicket();
                                mAppState.mShowAttachmentsIsChecked =
                                        mShowAttachmentsOnly.isSwitchButtonChecked();
                                if (ticket != null) {
                                    refreshComments(ticket);
                                }
                            }
                        }
                    });
            mNewAttachmentContainer.setVisibility(View.VISIBLE);
        } else {
            mAddNewAttachmentItem.setVisibility(View.GONE);
            mShowAttachmentsOnly.setVisibility(View.GONE);
            mNewAttachmentContainer.setVisibility(View.GONE);
        }

        mTicketOwnersOnly.setVisibility(mAppState.mShowOwnersOnly ? View.VISIBLE : View.GONE);
        if (mAppState.mShowOwnersOnly) {
            mTicketOwnersOnly.setSwitchOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getEventListener() != null) {
                                Ticket ticket = getEventListener().getCurrentTicket();
                                if (ticket != null) {
                                    // Works on a clone, so the listener's ticket changes only
                                    // through doChange.
                                    Ticket newTicket = (Ticket) ticket.clone();
                                    newTicket.ownersOnly =
                                            mTicketOwnersOnly.isSwitchButtonChecked();
                                    getEventListener().doChange(newTicket);
                                }
                            }
                        }
                    });
        }
        return view;
    }

    /* (non-Javadoc)
     * @see com.selnenia.kace.k1mobile.fragments.servicedesk.TicketHistoryFragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // The attachments-only filter is hidden for a ticket still being created.
        if ((getEventListener() != null) && getEventListener().isNewTicket()) {
            mShowAttachmentsOnly.setVisibility(View.GONE);
        }

        // Each edit restarts the debounce timer. The push happens in the runnable, not here.
        mAddNewCommentItem.addTextWatcher(
                new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        checkForMoreChanges();
                    }

                    @Override
                    public void beforeTextChanged(
                            CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}
                });
    }

    /**
     * Removing before posting keeps at most one pending run, so each keystroke pushes the deadline
     * a full second out.
     */
    private void checkForMoreChanges() {
        mCheckForCommentChangesHandler.removeCallbacks(mCheckForCommentChangesRunnable);
        mCheckForCommentChangesHandler.postDelayed(mCheckForCommentChangesRunnable, 1000);
    }

    /**
     * Without a camera there is nothing to choose, so it goes straight to the gallery. Otherwise
     * the dialog targets this fragment, and its button index comes back through onActivityResult
     * as the result code.
     */
    protected void startPickAttachmentSourceDialog() {
        if (getActivity()
                .getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            AlertDialogFragment dialog =
                    AlertDialogFragment.newInstance(
                            R.string.attach_picture_title,
                            R.string.attach_picture_message,
                            R.string.attach_picture_btn1,
                            R.string.attach_picture_btn2,
                            0,
                            null);

            dialog.setTargetFragment(this, PICK_ATTACHMENT_SOURCE);
            dialog.show(getFragmentManager(), DIALOG_ALERT);
        } else {
            pickPhoto();
        }
    }

    private void pickPhoto() {
        // Progress stays visible and inputs stay disabled until onActivityResult handles
        // PICK_PHOTO.
        this.showProgress(true);
        mProgressContainer.setVisibility(View.VISIBLE);
        Intent intent =
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            DebugLog.e("No activity available to perform this action");
        } else {
            startActivityForResult(intent, PICK_PHOTO);
        }
    }

    private void startCamera() {

        // When the permission is missing, the request is made and the method returns.
        // onRequestPermissionsResult calls startCamera again once it is granted, and that second
        // pass takes the else branch.
        boolean needMoreLoopToNeedCamera = true;

        // Should we require a permission?
        if (PackageManager.PERMISSION_GRANTED
                != ContextCompat.checkSelfPermission(
                        getActivity(), Manifest.permission.CAMERA)) {

            // Requires permission to use the camera
            FragmentCompat.requestPermissions(
                    this, new String[] {Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMS);
        } else {
            // We already have permission, so handle as normal
            needMoreLoopToNeedCamera = false;
        }

        if (needMoreLoopToNeedCamera) return;

        this.showProgress(true);

        // App-specific pictures directory. It is null when external storage is unavailable, and
        // then no camera is launched.
        File dcimDir =
                K1MobileApplication.getAppContext()
                        .getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        if (dcimDir != null) {

            // The attachment manager picks the temp name, so resetTempFiles can later clean it up.
            String tempFileName = mAppState.mAttachmentManager.getTempFileName(IMAGE_DEFAULT_DISPLAY_NAME);

            File imageFile = new File(dcimDir.getAbsolutePath(), tempFileName);
            // With EXTRA_OUTPUT set, the camera writes to this file and returns no path, so
            // onActivityResult relies on this saved path.
            mAppState.mLastPhotoPath = imageFile.getAbsolutePath();

            final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            if (cameraIntent.resolveActivity(getActivity().getPackageManager()) == null) {
                DebugLog.e("No activity available to perform this action");
                // No camera app can handle the intent, so the reserved file is removed.
                Utilities.deleteFile(imageFile.getAbsolutePath());
            } else {
                startActivityForResult(cameraIntent, LAUNCH_CAMERA);
            }
        }
    }

    /**
    * Callback received when a permissions request has been completed.
    */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // grantResults is empty when the request is interrupted, which counts as not granted. The
        // denial dialog appears only when the system will no longer show a rationale, i.e. after a
        // permanent denial. A plain denial shows nothing.
        if (requestCode == REQUEST_CAMERA_PERMS) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // Camera permission has been granted, start camera
                startCamera();
            } else if (!FragmentCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // Permission request was denied
                AlertDialogFragment dialog = AlertDialogFragment.newInstance(
                        R.string.attach_picture_denied_title,
                        R.string.attach_picture_denied_message, R.string.ok, 0, null);
                dialog.show(getFragmentManager(), DIALOG_ALERT);
            }
        }
    }

    /**
     * Toggles the busy state: the spinner shows, and the comment box, the add button and every
     * row's delete icon are disabled, or all are restored.
     */
    private void showProgress(boolean showFlag) {
        if (showFlag) {
            mProgressContainer.setVisibility(View.VISIBLE);
            mAddNewCommentItem.setEnabled(false);
            mAddNewAttachmentItem.setEnabled(false);
        } else {
            mProgressContainer.setVisibility(View.INVISIBLE);
            mAddNewCommentItem.setEnabled(true);
            mAddNewAttachmentItem.setEnabled(true);
        }

        // Null before the first refreshComments, when no rows exist yet.
        if (m_newTicketAttachmentHolders != null) {
            for (TicketNewAttachmentHolder holder : m_newTicketAttachmentHolders) {
                holder.mDeleteIcon.setEnabled(!showFlag);
            }
        }
    }

    /* (non-Javadoc)
     * @see
     * com.selnenia.kace.k1mobile.fragments.servicedesk.TicketHistoryFragment#fill(com.selnenia.kace
     * .k1mobile.domain.Ticket)
     */
    @Override
    public void fill(Ticket ticket) {
        super.fill(ticket);

        // Remembered so onActivityCreated can refill after recreation.
        mAppState.mTicket = ticket;

        configureOwnersOnlyButton(ticket);

        // Without Write permission the comment box is hidden. Nothing here shows it again.
        if (mAppState.mPermissions != Permissions.Write) {
            mAddNewCommentItem.setVisibility(View.GONE);
        }
    }

    /* (non-Javadoc)
     * @see
     * com.selnenia.kace.k1mobile.fragments.servicedesk.TicketHistoryFragment#refreshComments(com.selnenia
     * .kace.k1mobile.domain.Ticket)
     */
    @Override
    public void refreshComments(Ticket ticket) {
        super.refreshComments(ticket);

        mAppState.mTicket = ticket;

        configureOwnersOnlyButton(ticket);

        // Rows are rebuilt from scratch out of ticket.newAttachments, so rows hidden by a delete
        // click disappear here for good.
        m_newTicketAttachmentHolders = null;
        mNewAttachmentContainer.removeAllViews();
        if (ticket.newAttachments != null) {
            m_newTicketAttachmentHolders =
                    new ArrayList<TicketNewAttachmentHolder>(ticket.numberOfNewAttachments());

            for (FileAttachment attachment : ticket.newAttachments) {
                TicketNewAttachmentHolder holder = new TicketNewAttachmentHolder();
                holder.update(attachment);
                m_newTicketAttachmentHolders.add(holder);
            }
        }
        // Restores the text already stored on the ticket. This may fire the text watcher and start
        // a debounce cycle.
        mAddNewCommentItem.setValue(ticket.newComment);
    }

    private void configureOwnersOnlyButton(Ticket ticket) {

        if (!mAppState.mShowOwnersOnly) {
            mTicketOwnersOnly.setVisibility(View.GONE);
        } else {
            mTicketOwnersOnly.setVisibility(View.VISIBLE);
            mTicketOwnersOnly.setSwitchEnabled(true);
            // A null ownersOnly is treated as unchecked.
            boolean isOwnersOnly =
                    (ticket.ownersOnly != null) ? ticket.ownersOnly.booleanValue() : false;
            mTicketOwnersOnly.setSwitchButtonChecked(isOwnersOnly);
        }
    }

    /**
     * Acts only on an attachment with a non-empty path. It pushes the ticket first, so the refresh
     * that follows sees the new attachment and adds its row.
     */
    private void updateAttachmentDetails() {
        if (mAppState.mLastAddedAttachment != null) {
            if (!mAppState.mLastAddedAttachment.filePath.isEmpty()) {
                updateTicketWithCommentData();
                fetchTicketAndRefresh();
            }
        }
    }

    /**
     * Merges the typed comment and the pending add or remove into a clone of the listener's
     * ticket, and calls doChange only when something differs. It returns quietly when there is no
     * listener or no current ticket.
     */
    protected void updateTicketWithCommentData() {
        if (getEventListener() == null) {
            return;
        }

        String comment = mAddNewCommentItem.getValue();

        Ticket ticket = getEventListener().getCurrentTicket();
        if (ticket == null) {
            return;
        }

        // Update new comments
        boolean commentChanged = false;
        // A null stored comment with empty text is not a change. Any other mismatch, including
        // clearing a stored comment, is.
        if ((ticket.newComment == null) && !TextUtils.isEmpty(comment)) {
            commentChanged = true;
        } else if ((ticket.newComment != null) && !ticket.newComment.equals(comment)) {
            commentChanged = true;
        }

        // Update new attachments
        boolean attachmentChanged = false;
        // A working copy, so the listener's ticket list stays untouched unless doChange is
        // reached.
        List<FileAttachment> attachments = null;
        if (ticket.newAttachments == null) {
            attachments = new ArrayList<FileAttachment>(1);
        } else {
            attachments = new ArrayList<FileAttachment>(ticket.newAttachments);
        }

        if (mAppState.mLastAddedAttachment != null) {
            // Check for duplicates.
            Boolean addAttachment = true;
            // Duplicates are detected by image URI only. Camera shots are added with a null URI,
            // so they are never treated as duplicates. Picking the same gallery image twice shows
            // the alert and adds nothing.
            if (mAppState.mLastAddedAttachment.imageURI != null) {
                for (FileAttachment attachment : attachments) {
                    if (attachment.imageURI != null) {
                        if (attachment.imageURI.equals(mAppState.mLastAddedAttachment.imageURI)) {
                            addAttachment = false;
                            break;
                        }
                    }
                }
            }

            if (addAttachment) {
                attachments.add(mAppState.mLastAddedAttachment);
            } else {
                AlertDialogFragment dialog =
                        AlertDialogFragment.newInstance(
                                R.string.attach_picture_duplicate_title,
                                R.string.attach_picture_duplicate_message,
                                R.string.ok,
                                0,
                                null);
                dialog.show(getFragmentManager(), DIALOG_ALERT);
            }
            // Cleared either way so that later calls do not add the attachment again.
            mAppState.mLastAddedAttachment = null;
        }

        if (mAppState.mLastRemovedAttachment != null) {
            // List.remove matches by equals and does nothing if the attachment is absent.
            attachments.remove(mAppState.mLastRemovedAttachment);
            mAppState.mLastRemovedAttachment = null;
        }

        // A null list becomes a change only if something was added. An existing list is compared
        // element by element in order.
        if ((ticket.newAttachments == null) && (attachments.size() != 0)) {
            attachmentChanged = true;
        } else if ((ticket.newAttachments != null) && !ticket.newAttachments.equals(attachments)) {
            attachmentChanged = true;
        }

        // If there are no changes, then we don't need to save any information yet,
        if (!commentChanged && !attachmentChanged) return;

        // Deliberate crash trigger for testing
        if (comment.compareTo("Crash by tester") == 0)
        {
            int zeroDivide;
            zeroDivide = 2/((int) 0);
        }

        // The clone carries the full current text and list, so doChange receives a complete
        // replacement.
        Ticket newTicket = (Ticket) ticket.clone();
        newTicket.newComment = comment;
        newTicket.newAttachments = attachments;
        if (mAppState.mShowOwnersOnly) {
            newTicket.ownersOnly = mTicketOwnersOnly.isSwitchButtonChecked();
        }

        if (mAppState.mShowAttachments) {
            // Servers on API version 6 or later allow five attachments, older ones one. Example:
            // on version 6 with 5 attachments, 5 <= 5 hides the add button, and deleting one
            // brings it back.
            int attachmentsLimit = 1;
            if (getRestApiVersion() >= 6) {
                attachmentsLimit = 5;
            }

            mAddNewAttachmentItem.setVisibility(
                    (attachmentsLimit <= newTicket.numberOfNewAttachments())
                            ? View.GONE
                            : View.VISIBLE);
        }

        getEventListener().doChange(newTicket);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three request codes hide the progress first. Only a successful result goes on.
        super.onActivityResult(requestCode, resultCode, data);

        if (getEventListener() == null) {
            return;
        }

        switch (requestCode) {
            case PICK_PHOTO:
                showProgress(false);

                if ((resultCode == Activity.RESULT_OK) && (data != null)) {
                    fetchPicture(data);
                }
                break;

            case LAUNCH_CAMERA:
                showProgress(false);

                // Camera success adds the photo at the saved path as a temp file with no URI, then
                // clears the path so a repeated result cannot add it twice.
                if ((resultCode == Activity.RESULT_OK) && (mAppState.mLastPhotoPath != null)) {
                    mAppState.mLastAddedAttachment = mAppState.mAttachmentManager.addTempFile(
                            mAppState.mLastPhotoPath, IMAGE_DEFAULT_DISPLAY_NAME, null);
                    mAppState.mLastPhotoPath = null;

                    updateAttachmentDetails();
                }
                break;
            case PICK_ATTACHMENT_SOURCE:
                showProgress(false);

                // Result code 0 (first dialog button) opens the gallery and 1 (second button) the
                // camera. Any other code does nothing.
                if (resultCode == 0) {
                    pickPhoto();
                } else if (resultCode == 1) {
                    startCamera();
                }
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("resource")
    private void fetchPicture(Intent data) {

        // URI of the picked image
        Uri imageUri = data.getData();

        // The query only applies to a single document, so it will only return one row.
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
        // May return null, e.g. when the provider does not support the query. That case is handled
        // below.
        Cursor returnCursor =
                getActivity().getContentResolver().query(imageUri, projection, null, null, null);

        String filePath = null;
        String displayFileName = IMAGE_DEFAULT_DISPLAY_NAME;
        String returnedImageUri = imageUri.toString();
        String dstFileName = null;
        String tempFile = null;

        // Gallery3d provider URIs are redirected to the Google gallery3d provider
        final String gMediaStore = "com.android.gallery3d";
        // URIs from this gallery provider are rewritten to the other authority before anything
        // reads them.
        if (returnedImageUri.startsWith("content://" + gMediaStore + ".provider")) {
            returnedImageUri = returnedImageUri.replace(gMediaStore, "com.google.android.gallery3d");
            imageUri = Uri.parse(returnedImageUri);
        }

        if (returnCursor != null) {
            // Move to first row
            returnCursor.moveToFirst();

            // Content URIs are copied into a temp file named after the provider's display name.
            // Other URIs use the DATA column's path in place, with no copy.
            if (returnedImageUri.startsWith("content://")) {

                // Content provider URI: copy the content into a temp file named after the display name
                int nameIndex = returnCursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                if (-1 != nameIndex) {
                    displayFileName = returnCursor.getString(nameIndex);
                }

                dstFileName = mAppState.mAttachmentManager.getTempFileName(displayFileName);
                // getRemoteContent returns an empty string on failure, so the empty-path check
                // below then attaches nothing.
                tempFile = getRemoteContent(dstFileName, imageUri);
                filePath = tempFile;
            } else {

                // This URI doesn't look like a content provider URI, so we just try to use it
                // Get column index of the File Path
                int pathIndex = returnCursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (-1 != pathIndex) {
                    filePath = returnCursor.getString(pathIndex);
                }
            }
            // With no cursor but a usable URI, the content is still copied, under the default
            // name.
            returnCursor.close();
        } else if ((null != imageUri) && (0 < imageUri.toString().length())) {

            // Don't have a cursor, but we have a URI, so make a temp file
            dstFileName = mAppState.mAttachmentManager.getTempFileName(IMAGE_DEFAULT_DISPLAY_NAME);
            tempFile = getRemoteContent(dstFileName, imageUri);
            filePath = tempFile;
        }

        // If we have a temp file, add it as a temp file, otherwise add it as a real file
        if ((filePath != null) && !filePath.isEmpty()) {
            // A non-null tempFile means a copy was made, so the manager owns it as a temp file.
            // Otherwise the original path is attached.
            if (tempFile != null) {
                mAppState.mLastAddedAttachment =
                        mAppState.mAttachmentManager.addTempFile(
                                tempFile, displayFileName, imageUri);
            } else {
                mAppState.mLastAddedAttachment =
                    mAppState.mAttachmentManager.attachment(filePath, displayFileName, imageUri);
            }

            updateAttachmentDetails();
        }
    }

    /**
     * Copies the content behind imageUri into a new file in the app cache directory and returns
     * its absolute path, or an empty string on any failure.
     */
    private String getRemoteContent(String fileName, Uri imageUri) {
        File per_app_cache_folder = K1MobileApplication.getAppContext().getCacheDir();
        if (!per_app_cache_folder.exists()) {
            per_app_cache_folder.mkdirs();
        }

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        File outputFile = null;
        try {
            // createTempFile inserts a unique part between prefix and suffix, e.g. photo.jpg gives
            // prefix photo and suffix .jpg. A base name shorter than three characters makes it
            // throw, and the catch below turns that into the empty result.
            outputFile =
                    File.createTempFile(
                            FilenameUtils.getBaseName(fileName),
                            "." + FilenameUtils.getExtension(fileName),
                            per_app_cache_folder);

            bis = new BufferedInputStream(getActivity().getContentResolver().openInputStream(imageUri));
            bos = new BufferedOutputStream(new FileOutputStream(outputFile));
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            byte[] buf = new byte[1024];
            int length;
            while ((length = bis.read(buf)) != -1)
                bos.write(buf, 0, length);

            bos.flush();
            bos.close();
            bis.close();
            // Nulled so the finally block does not close streams that are already closed.
            bis = null;
            bos = null;

            return outputFile.getAbsolutePath();

        } catch (Exception e) {
            // Drop the partial copy
            if (outputFile != null && outputFile.exists()) {
                // A partial copy is deleted so no half-written file remains in the cache.
                outputFile.delete();
            }
        } finally {
            Utilities.safeClose(bis);
            Utilities.safeClose(bos);
        }

        return "";
    }

    /* (non-Javadoc)
     * @see com.selnenia.kace.k1mobile.fragments.servicedesk.TicketHistoryFragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onEventMainThread(FillTicketCommentFragment sentEvent) {
        if (getEventListener() != null) {
            Ticket ticket = getEventListener().getCurrentTicket();
            if (ticket == null) return;

            fill(ticket);
        }
    }

    /**
     * Reloads the list and pending attachment rows from the listener's ticket. Callers push their
     * changes first so the reload reflects them.
     */
    private void fetchTicketAndRefresh() {
        if (getEventListener() != null) {
            Ticket ticket = getEventListener().getCurrentTicket();
            if (ticket == null) return;

            refreshComments(ticket);
        }
    }

    @Override
    public void onEventMainThread(RefreshTicketCommentFragment sentEvent) {
        // Temp files are cleared before the reload, so attachments from the previous edit no
        // longer have backing files.
        mAppState.mAttachmentManager.resetTempFiles();
        fetchTicketAndRefresh();
    }
}
