/*
 * Shows one knowledge-base article. fill copies the article's fields into bound views, renders its
 * HTML note in a WebView and builds a row with a preview image for each attachment. Tapping a
 * preview starts a download through the session's SpiceTask, or cancels the one in progress; that
 * download is tracked in the single mActiveDownload shared by all rows. A finished download goes
 * to openDocument, which looks for a viewer app. When no viewer is found, an alert dialog offers
 * to pick another app or search the store, and its answer comes back through onActivityResult to
 * onPlayStoreDialog. Each local file path handed to openDocument is recorded and deleted in
 * onDestroy.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.task.TaskControl;
import com.selnenia.kace.common.ui.AbstractEntityFragment;
import com.selnenia.kace.common.ui.AlertDialogFragment;
import com.selnenia.kace.common.ui.BaseSpiceActivity;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.Document;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseArticle;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseAttachment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.octo.android.robospice.SpiceManager;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class KnowledgeBaseArticleFragment extends AbstractEntityFragment<KnowledgeBaseArticle,KnowledgeBaseArticleFragment.EventListener> {
    /**
     * Prefix that makes the bundle and intent keys below specific to this class.
     */
    private static final String BASE = "com.selnenia.kace.k1mobile.fragments.servicedesk.KnowledgeBaseArticleFragment.";
    private static final String DIALOG_ALERT = "AlertDialog";

    /**
     * Serves as the request code when launching a viewer. Together with CHECK_PLAY_STORE it is
     * also a result code that onPlayStoreDialog switches on, and CHECK_PLAY_STORE is the dialog's
     * target request code as well.
     */
    private static final int EXTERNAL_VIEWER_COMPLETE = 1;
    private static final int CHECK_PLAY_STORE = 2;

    private static final String REQUEST_CODE_KEY = BASE + "RequestCodeKey";
    private static final String DOCUMENT_NAME = BASE + "Document.name";
    private static final String DOCUMENT_ID = BASE + "Document.id";
    private static final String DOCUMENT_LOCAL_FILE_PATH = BASE + "Document.localFileName";
    private static final String DOCUMENT_TYPE = BASE + "Document.type";
    private static final String DOCUMENT_SIZE = BASE + "Document.size";
    /**
     * Holds the one download in flight for whichever attachment was tapped. It is cleared on
     * success, on cancel and on a failure this fragment handles, so the next tap starts a new
     * download.
     */
    private TaskControl mActiveDownload;

    @BindView(R.id.kbName) ValueItemView mTitle;
    @BindView(R.id.kbArticleId) ValueItemView mArticleID;
    @BindView(R.id.kbImportance) ValueItemView mImportance;
    @BindView(R.id.kbCategory) ValueItemView mCategory;
    @BindView(R.id.kbPlatform) ValueItemView mPlatform;
    @BindView(R.id.kbCreated) ValueItemView mCreated;
    @BindView(R.id.kbModified) ValueItemView mModified;
    @BindView(R.id.kbNote) WebView mNote;
    @BindView(R.id.attachmentTitle) TextView mAttachmentsTitle;
    @BindView(R.id.articleAttachments) RelativeLayout mArticleAttachments;

    @BindView(R.id.scroll) ScrollView mScroll;

    /**
     * Set by fill and read for its id when building attachment preview and download URLs, so fill
     * must run before any attachment row exists.
     */
    KnowledgeBaseArticle mArticle;

    @Override
    protected SpiceManager getSpiceManager() {
        // Assumes the host activity is a BaseSpiceActivity; any other host throws
        // ClassCastException here.
        return ((BaseSpiceActivity) getActivity()).getSpiceManager();
    }

    /**
     * Runs the task on the UI thread only while attached. After detach the runnable is dropped, so
     * late network or image callbacks change nothing.
     */
    protected void safeRunOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if(activity != null)
            activity.runOnUiThread(runnable);
    }

    /**
     * Hosts supply the article to display through getCurrentArticle.
     */
    public interface EventListener extends AbstractEntityFragment.EventListener {
        KnowledgeBaseArticle getCurrentArticle();
    }

    @Override
    protected View onCreateDetailView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View root = inflater.inflate(R.layout.fragment_knowledge_base_article,container,false);
        // Assigns the annotated fields to views inside root, as done by
        // KnowledgeBaseArticleFragment_ViewBinding.
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void scrollToTop() {
        mScroll.smoothScrollTo(0,0);
    }

    @Override
    protected void fill(KnowledgeBaseArticle newKnowledgeBaseArticle) {
        mTitle.setValue(newKnowledgeBaseArticle.title);
        mArticleID.setValue(newKnowledgeBaseArticle.articleID);
        mImportance.setValue(newKnowledgeBaseArticle.importance);
        mCategory.setValue(newKnowledgeBaseArticle.category);
        mPlatform.setValue(newKnowledgeBaseArticle.platform);
        // The note is loaded as raw UTF-8 HTML; the background is
        // made transparent after loading so the note sits on the fragment's own background.
        mNote.loadDataWithBaseURL(null, newKnowledgeBaseArticle.note, "text/html", "UTF-8", null);
        mNote.setBackgroundColor(Color.TRANSPARENT);
        mModified.setValue(newKnowledgeBaseArticle.modified);
        mCreated.setValue(newKnowledgeBaseArticle.created);
        // mArticle is stored before the attachment rows are built because getAttachmentImage reads
        // mArticle.id.
        mArticle = newKnowledgeBaseArticle;
        // Null and empty lists are treated alike; the title is hidden and the attachment container
        // is emptied but keeps whatever visibility it had.
        if (newKnowledgeBaseArticle.attachments == null ||
                newKnowledgeBaseArticle.attachments.size() == 0) {
            mAttachmentsTitle.setVisibility(View.GONE);
            mArticleAttachments.removeAllViews();
        }
        else {
            mAttachmentsTitle.setVisibility(View.VISIBLE);
            setArticleAttachments(newKnowledgeBaseArticle.attachments);
        }
    }

    private void setArticleAttachments(List<KnowledgeBaseAttachment> attachments) {
        // Shows the container again and clears the rows of any previous article before rebuilding.
        mArticleAttachments.setVisibility(View.VISIBLE);
        mArticleAttachments.removeAllViews();

        Activity activity = getActivity();
        // Without an attached activity there is no inflater, so the container stays empty.
        if (attachments != null && activity != null) {
            // One comment-item layout serves as the wrapper. Each attachment row goes into its
            // ticketCommentAttachments LinearLayout, not into the container directly.
            View commentView = activity.getLayoutInflater().inflate(R.layout.item_ticket_comment, null);
            LinearLayout linearLayout =
                    (LinearLayout) commentView.findViewById(R.id.ticketCommentAttachments);
            mArticleAttachments.addView(commentView);

            for (final KnowledgeBaseAttachment a : attachments) {
                View attachmentView = activity.getLayoutInflater().inflate(R.layout.item_ticket_attachment, null);
                TextView ticketCommentAttachmentFilename = (TextView) attachmentView.findViewById(R.id.ticketCommentAttachmentFilename);
                // Each row shows the file name and, on a second line, its size as formatted by
                // formatSize.
                ticketCommentAttachmentFilename.setText(a.name + "\n" + formatSize(a.size));

                getAttachmentImage(a, attachmentView);
                linearLayout.addView(attachmentView);
            }
        }
    }

    /**
     * Divides by 1024 up to three times, stopping at the first unit where the value is below 1024,
     * and prints at most one fractional digit in the default locale. For example, 1536 becomes 1.5
     * with the kilobytes label, 5242880 becomes 5 with megabytes, and 500 stays 500 bytes.
     * Anything from 1024 GB up still uses gigabytes.
     */
    private String formatSize(long size) {
        double sizeVal = size;
        String sizeStr = " " + getString(R.string.bytes);
        if (size >= 1024) {
            sizeStr = " " + getString(R.string.kilobytes);
            sizeVal /= 1024;
            if (sizeVal >= 1024) {
                sizeStr = " " + getString(R.string.megabytes);
                sizeVal /= 1024;
                if (sizeVal >= 1024) {
                    sizeStr = " " + getString(R.string.gigabytes);
                    sizeVal /= 1024;
                }
            }
        }

        // A minimum of zero fraction digits drops a trailing ".0", so 2048 prints as 2, not 2.0.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(1);

        sizeStr = nf.format(sizeVal) + sizeStr;
        return sizeStr;
    }

    private void getAttachmentImage(final KnowledgeBaseAttachment attachment,
                                    final View attachmentView) {
        // Asks the session for a preview URL; an empty string means there is no preview and is
        // handled in the else branch.
        String url = K1000.getSession().getArticleAttachmentUrl(mArticle.id, attachment);

        final ImageView imageView = (ImageView) attachmentView.findViewById(R.id.ticketCommentAttachmentPreview);
        // Download and cache the attachment preview
        if (!url.isEmpty()) {
            // The row is dimmed with a spinner until the loader reports failure, completion or
            // cancellation.
            showAttachmentLoading(attachmentView, true);
            // On failure the loader shows the generic document icon. Previews are kept in both the
            // memory and disk caches, so rebuilding the rows does not fetch them again.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.icon_document)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .build();

            ImageLoader.getInstance().displayImage(url, imageView, options,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // Do nothing
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            DebugLog.e("error loading imageUri = " + imageUri + " , reason = " + failReason.getCause());
                            showAttachmentLoading(attachmentView, false);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            showAttachmentLoading(attachmentView, false);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            // A cancelled load gets the document icon set by hand, since
                            // showImageOnFail covers only failures.
                            showAttachmentLoading(attachmentView, false);
                            imageView.setImageResource(R.drawable.icon_document);
                        }
                    });
        } else {
            showAttachmentLoading(attachmentView, false);
            imageView.setImageResource(R.drawable.icon_document);
        }

        // The tap toggles. If any download is active, even one for another attachment, the tap
        // only cancels it, and a second tap is needed to start this attachment's download.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActiveDownload != null) {
                    mActiveDownload.setIsCancelled(true);
                    mActiveDownload = null;
                } else {
                    mActiveDownload = getAttachmentDocument(attachment, attachmentView);
                }
            }
        });
    }

    /**
     * Posts through safeRunOnUiThread because image-loader and network callbacks may arrive off
     * the UI thread. When loading is true it shows the spinner and sets the preview alpha to 0.25;
     * otherwise it hides the spinner and restores full opacity.
     */
    private void showAttachmentLoading(final View attachmentView, final boolean loading) {
        safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                View loadingBar = attachmentView.findViewById(R.id.loadingBar);
                View imageView = attachmentView.findViewById(R.id.ticketCommentAttachmentPreview);

                if (loading) {
                    loadingBar.setVisibility(View.VISIBLE);
                    imageView.setAlpha(.25f);
                } else {
                    loadingBar.setVisibility(View.GONE);
                    imageView.setAlpha(1f);
                }
            }
        });
    }

    private TaskControl getAttachmentDocument(final KnowledgeBaseAttachment attachment, final View attachmentView) {
        // The overrides below keep mActiveDownload and the row's loading state in step with the
        // download, around the base listener's own handling.
        OnNetListener<Document> listener = new OnNetListener<Document>(getActivity(), OnNetListener.Timeout.DETECT, null) {
            @Override
            public void onNetStart() {
                super.onNetStart();
                showAttachmentLoading(attachmentView, true);
            }

            @Override
            public void onNetCancel() {
                // Clearing the field here lets the next tap start a fresh download instead of
                // cancelling again.
                mActiveDownload = null;
                showAttachmentLoading(attachmentView, false);
                super.onNetCancel();
            }

            @Override
            public void onNetSuccess(Document result) {
                mActiveDownload = null;
                showAttachmentLoading(attachmentView, false);
                // When no viewer can be found, the user is asked instead through
                // checkPlayStoreForDocumentHandler.
                if(!KnowledgeBaseArticleFragment.this.openDocument(result))
                    KnowledgeBaseArticleFragment.this.checkPlayStoreForDocumentHandler(result);

                super.onNetSuccess(result);
            }

            @Override
            public boolean onNetFailure(Throwable e) {
                // If the base listener returns true it has dealt with the failure itself, and this
                // override leaves mActiveDownload and the spinner untouched.
                boolean didNetFailure = super.onNetFailure(e);
                if(!didNetFailure) {
                    mActiveDownload = null;
                    showAttachmentLoading(attachmentView, false);

                    String message;
                    // A failure whose message is exactly NOT_ENOUGH_DISK_SPACE gets the disk-space
                    // text; every other failure gets the generic attachment loading error.
                    if ("NOT_ENOUGH_DISK_SPACE".equals(e.getMessage()))
                        message = KnowledgeBaseArticleFragment.this.getString(R.string.error_disk_space);
                    else
                        message = KnowledgeBaseArticleFragment.this.getString(R.string.error_loading_attachment_from_server);

                    AlertDialogFragment dialog = AlertDialogFragment.newInstance(
                            Integer.valueOf(R.string.error), message, R.string.ok, android.R.drawable.ic_dialog_alert, null);
                    dialog.show(KnowledgeBaseArticleFragment.this.getFragmentManager(), DIALOG_ALERT);
                }

                return didNetFailure;
            }
        };

        // The task is both executed and returned, so the tap handler can later cancel it through
        // TaskControl.
        SpiceTask task = K1000.getSession().getArticleAttachmentDocument(mArticle.id, attachment, listener);
        getSpiceManager().execute(task, task.getSpiceKey(), -1L, listener);

        return task;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without an event listener the result is ignored.
        if(getEventListener() == null)
            return;

        // Only the play-store dialog's result is handled. Results from a viewer launched with
        // EXTERNAL_VIEWER_COMPLETE fall through with no action.
        switch(requestCode) {
            case CHECK_PLAY_STORE: {
                // Rebuilds the document from the extras under the keys written by
                // checkPlayStoreForDocumentHandler, with 0 as the default for a missing id or
                // size.
                Document document = new Document();
                document.name = data.getStringExtra(DOCUMENT_NAME);
                document.id = data.getLongExtra(DOCUMENT_ID, 0);
                document.localFilePath = data.getStringExtra(DOCUMENT_LOCAL_FILE_PATH);
                document.type = data.getStringExtra(DOCUMENT_TYPE);
                document.size = data.getLongExtra(DOCUMENT_SIZE, 0);
                onPlayStoreDialog(resultCode, document);
                break;
            }
        }
    }

    private void onPlayStoreDialog(int resultCode, Document document) {
        Activity activity = getActivity();
        if(activity != null) {
            // The dialog's result code selects the action. CHECK_PLAY_STORE searches the store,
            // EXTERNAL_VIEWER_COMPLETE retries opening with any app, and other codes do nothing.
            switch (resultCode) {
                case CHECK_PLAY_STORE:
                    String extension = Utilities.getFileExtension(document.name);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The store search uses the file extension as the query. If no app handles the
                    // market scheme, the same search is tried as a web URL, and if neither
                    // resolves nothing happens.
                    intent.setData(Uri.parse(String.format("market://search?q=%1$s&c=apps", extension)));
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                    } else {
                        intent.setData(Uri.parse(String.format("http://play.google.com/store/search?q=%1$s&c=apps", extension)));
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                        }
                    }
                    break;

                case EXTERNAL_VIEWER_COMPLETE:
                    document.type = "*/*";
                    openDocument(document);

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Holds the paths of downloaded files and their share copies, which are deleted in onDestroy.
     * The list is created on the first openDocument call.
     */
    private List<String> mFilesToDelete;
    /**
     * Returns true only when an activity was resolved and launched. It returns false when
     * detached, when no share copy could be made or when no viewer was found, and the download
     * callback then offers the store dialog.
     */
    protected boolean openDocument(Document document) {
        Activity activity = getActivity();
        boolean opened = false;
        if(activity != null) {
            if(mFilesToDelete == null)
                mFilesToDelete = new ArrayList<>();

            String filePath = document.localFilePath;
            // The downloaded path is queued for deletion even when making the share copy fails.
            mFilesToDelete.add(filePath);
            File tmp = Utilities.shareFileAs(document.localFilePath, document.name);
            if(tmp != null) {
                mFilesToDelete.add(tmp.getAbsolutePath());
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri fileUri = Uri.fromFile(tmp);
                    intent.setDataAndType(fileUri, document.type);

                    PackageManager manager = activity.getPackageManager();
                    ComponentName cn = intent.resolveActivity(manager);
                    if(cn == null && !"*/*".equals(document.type)) {
                        intent.setDataAndType(fileUri, "*/*");
                        cn = intent.resolveActivity(manager);
                        if(cn != null && cn.getShortClassName().equals("com.android.internal.app.ResolverActivity"))
                            cn = null;
                    }

                    if(cn != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Launched from the fragment, so the result returns to onActivityResult
                        // with this request code.
                        startActivityForResult(intent, EXTERNAL_VIEWER_COMPLETE);
                        opened = true;
                    }

                } catch (ActivityNotFoundException ex) {
                    // Don't handle: all we do differently is look on Google play
                }
            }
        }
        return opened;
    }

    private void checkPlayStoreForDocumentHandler(Document document) {
        Bundle data = new Bundle();
        data.putString(DOCUMENT_NAME, document.name);
        // A null document id is stored as 1, since Bundle.putLong needs a primitive value.
        long id = 1;
        if(document.id != null)
            id = document.id;
        data.putLong(DOCUMENT_ID, id);
        data.putString(DOCUMENT_LOCAL_FILE_PATH, document.localFilePath);
        data.putString(DOCUMENT_TYPE, document.type);
        data.putLong(DOCUMENT_SIZE, document.size);
        // The keys written here are the ones onActivityResult reads back from the result intent's
        // extras.
        data.putInt(REQUEST_CODE_KEY, CHECK_PLAY_STORE);

        AlertDialogFragment dialog = AlertDialogFragment.newInstance(
                Integer.valueOf(R.string.app_can_not_open_file),
                String.format(getString(R.string.app_not_found_question), document.name),
                R.string.cancel,
                R.string.app_select_existing,
                R.string.app_search_store,
                android.R.drawable.ic_dialog_alert,
                data);
        // Targeting this fragment with CHECK_PLAY_STORE routes the dialog's answer to
        // onActivityResult.
        dialog.setTargetFragment(this, CHECK_PLAY_STORE);
        dialog.show(getFragmentManager(), DIALOG_ALERT);
    }

    @Override
    public void onDestroy() {
        // Deletes every queued file, ignoring any failure to delete, then clears the list so a
        // repeated call does nothing.
        if(mFilesToDelete != null) {
            for(String file : mFilesToDelete) {
                File delete = new File(file);
                delete.delete();
            }
            mFilesToDelete.clear();
        }
        super.onDestroy();
    }

}
