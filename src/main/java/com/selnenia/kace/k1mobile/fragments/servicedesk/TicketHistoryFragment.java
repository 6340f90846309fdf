/*
 * Shows a ticket's comment history as item views inside mTicketCommentGroup, and lets the user
 * download and open comment attachments. fill and refreshComments store the ticket in mAppState.
 * They then reuse the ticket's cached commentList or fetch comments through the K1000 session and
 * the spice manager, and setTicketComments builds one view per comment. Tapping an attachment
 * preview starts or cancels a download tracked in mActiveDownload. A finished download goes to
 * openDocument, and if no viewer resolves, a dialog offers a store search whose answer comes back
 * through onActivityResult. Every local file path handed to a viewer is recorded in
 * mAppState.mFilesToDelete and deleted in onDestroy.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.event.listeners.OnValueChangeListener;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.task.TaskControl;
import com.selnenia.kace.common.ui.AlertDialogFragment;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.Document;
import com.selnenia.kace.k1mobile.domain.PermissionsPolicy;
import com.selnenia.kace.k1mobile.domain.Ticket;
import com.selnenia.kace.k1mobile.domain.TicketAttachmentSummary;
import com.selnenia.kace.k1mobile.domain.TicketComment;
import com.selnenia.kace.k1mobile.domain.TicketComment_Paged;
import com.selnenia.kace.k1mobile.domain.User;
import com.selnenia.kace.k1mobile.event.FillTicketCommentFragment;
import com.selnenia.kace.k1mobile.event.RefreshTicketCommentFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.ui.item.SwitchItemView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Subclasses can filter the list by overriding showOnlyUserAddedComments and
 * showCommentsWithAttachmentOnly, which both return false here.
 */
public class TicketHistoryFragment extends AbstractTicketCommentBaseFragment {
	/**
	 * CHECK_PLAY_STORE is the request code given to the store dialog, and onPlayStoreDialog also
	 * compares it against the dialog's result code.
	 */
	private static final int CHECK_PLAY_STORE = 2;
	/**
	 * EXTERNAL_VIEWER_COMPLETE is the request code for the external viewer, and onPlayStoreDialog
	 * also compares it against a result code.
	 */
	private static final int EXTERNAL_VIEWER_COMPLETE = 1;
	/**
	 * Set through setPermissions; it reaches mAppState only when onActivityCreated runs without
	 * saved state.
	 */
	PermissionsPolicy.Permissions mPermissions = PermissionsPolicy.Permissions.Hide;
	/**
	 * Prefix that makes every bundle and extra key below unique to this class.
	 */
	private static final String BASE = "com.selnenia.kace.k1mobile.fragments.servicedesk.TicketHistoryFragment.";
	private static final String APP_STATE = BASE + "AppState";
	private static final String REQUEST_CODE_KEY = BASE + "RequestCodeKey";
    private static final String DIALOG_ALERT = BASE + "AlertDialog";
	private static final String DOCUMENT_ID = BASE + "Document.id";
	private static final String DOCUMENT_NAME = BASE + "Document.name";
	private static final String DOCUMENT_SIZE = BASE + "Document.size";
	private static final String DOCUMENT_TYPE = BASE + "Document.type";
	private static final String DOCUMENT_LOCAL_FILE_PATH = BASE + "Document.localFileName";
	/**
	 * Holds everything that must survive recreation; onSaveInstanceState writes it under APP_STATE
	 * and onActivityCreated restores it.
	 */
	private AppState mAppState = new AppState();
	/**
	 * Non-null while a download started by a preview tap is running; the listener in
	 * getAttachmentDocument clears it on success, handled failure or cancel.
	 */
	private TaskControl mActiveDownload;
	
	@BindView(R.id.ticket_comment_group)
    LinearLayout mTicketCommentGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Keeps this instance, including mActiveDownload, across configuration changes.
        setRetainInstance(true);
		registerForStickyEvents();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// With no saved state a fresh AppState takes the current permissions; otherwise the
		// restored ticket, if any, is shown again.
		if (savedInstanceState == null) {
			mAppState = new AppState();
			mAppState.mPermissions = mPermissions;
		} else {
			mAppState = (AppState) savedInstanceState.getSerializable(APP_STATE);
			if(mAppState.mTicket != null) {
				fill(mAppState.mTicket);
				refreshComments(mAppState.mTicket);
			}
		}
	}
	
	@Override
	public void onDestroy() {
	    // Removes the downloaded files and shared copies recorded by openDocument; a failed delete
	    // is ignored.
	    if (mAppState.mFilesToDelete != null) {
	        for (String filePath : mAppState.mFilesToDelete) {
	            new File (filePath).delete();
	        }
	        mAppState.mFilesToDelete.clear();
	    }
	    
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putSerializable(APP_STATE, mAppState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View mLayout = inflater.inflate(R.layout.fragment_ticket_history,
				container, false);
		ButterKnife.bind(this, mLayout);
		return mLayout;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	public void setPermissions(PermissionsPolicy.Permissions permissions) {
		mPermissions = permissions;
	}
	
	@Override
	public void fill(Ticket ticket) {
		mAppState.mTicket = ticket;

        refreshComments(ticket);
	}

	public void refreshComments (final Ticket ticket){
		mAppState.mTicket = ticket;
		// Stays hidden until setTicketComments runs, so a new ticket or a fetch in progress shows
		// no stale comments.
		mTicketCommentGroup.setVisibility(View.GONE);
        // A new ticket has no history, so nothing is fetched and the group stays hidden.
        if (!getEventListener().isNewTicket()) {
            if (ticket.commentList != null) {
                // We already pulled comments for this ticket.
                setTicketComments(ticket.commentList, ticket.updateOwnersOnlyChangeSettings);
            } else {
                // Comments are fetched only for the ticket the listener currently holds. The
                // result is cached on the captured ticket's commentList and shown only while that
                // ticket is still the current one.
                if (ticket.equals(getEventListener().getCurrentTicket())) {
                    getTicketComments(ticket, new OnValueChangeListener<TicketComment_Paged>() {
                                @Override
                                public void onValueChanged(TicketComment_Paged comments) {
                                    Ticket current = getEventListener().getCurrentTicket();
                                    // Compared before caching, because equals also compares commentList.
                                    boolean isCurrent = ticket.equals(current);
                                    ticket.commentList = comments.result;
                                    if (isCurrent) {
                                        current.commentList = comments.result;
                                        setTicketComments(ticket.commentList,
                                                          current.updateOwnersOnlyChangeSettings);
                                    }
                                }
                            });
                }
            }
        }
	}
	/**
	 * ownersOnlyChanges holds pending owners-only toggles keyed by comment id, and they override
	 * each comment's stored ownersOnly value.
	 */
	private void setTicketComments(List<TicketComment> results, Map<Long, Boolean> ownersOnlyChanges){
		mTicketCommentGroup.setVisibility(View.VISIBLE);
		mTicketCommentGroup.removeAllViews();
		
		final Activity activity = getActivity();
		boolean hasComment = false;
		// A null list or a detached fragment adds no items, but the group is still cleared and
		// made visible.
		if(results != null && activity!=null){
			for(final TicketComment comment: results){
				// In user-added mode, comments with neither attachments nor text are skipped; in
				// attachment-only mode, comments without attachments are skipped.
				if((showOnlyUserAddedComments() && ((comment.attachments == null || comment.attachments.size() == 0) && comment.comment.isEmpty())) ||
                   (showCommentsWithAttachmentOnly() && (comment.attachments == null || comment.attachments.size() == 0))) {
				    continue;
				}
				final View mLayout = activity.getLayoutInflater().inflate(R.layout.item_ticket_comment, null);
				
				//attachments
				LinearLayout attachments = (LinearLayout)mLayout.findViewById(R.id.ticketCommentAttachments);
				if(comment.attachments != null) {
					for(final TicketAttachmentSummary attachment : comment.attachments) {
						final View attachmentLayout = activity.getLayoutInflater().inflate(R.layout.item_ticket_attachment, null);
						TextView filename = (TextView)attachmentLayout.findViewById(R.id.ticketCommentAttachmentFilename);
						// The file name and the formatted size go on two lines, e.g. "report.pdf"
						// over "1.5" plus the kilobytes label.
						filename.setText(attachment.fileName + '\n' + formatSize(attachment.fileSize));
						getAttachmentImage(attachment, attachmentLayout);
						attachments.addView(attachmentLayout);
					}
				}

				((TextView)mLayout.findViewById(R.id.ticketCommentTimestamp)).setText(comment.timestamp);
				((TextView)mLayout.findViewById(R.id.ticketCommentUser)).setText(comment.user != null ? ((User)comment.user).name : "");
				
				
				
				// The body lists each non-empty change as " - change" on its own line, then a
				// blank line and the comment text. For example, changes ["Status: Open", ""] with
				// comment "Done" give " - Status: Open", a blank line, then "Done".
				StringBuilder commentString = new StringBuilder();
				if(!showOnlyUserAddedComments()){
				        for(String changes : comment.localizedChanges) {
				            if(!changes.isEmpty()) {
				                if(commentString.length() > 0) commentString.append('\n');
				                commentString.append(" - ").append(changes);
				            }
				        }
				}
					
				if(!comment.comment.isEmpty()) {
				        if(commentString.length() > 0) commentString.append("\n\n");
                        commentString.append(comment.comment);				
				}
				((TextView)mLayout.findViewById(R.id.ticketCommentBody)).setText(commentString.toString());
				
				mTicketCommentGroup.addView(mLayout);
				// Marks that at least one item was added, which decides whether the trailing
				// spacer is added.
				hasComment = true;
				
				// The owners-only switch is only used in user-added mode, and it is visible only
				// for admins on REST API version 3 or higher.
				if (showOnlyUserAddedComments()) {
					final SwitchItemView ownersOnlySwitch = (SwitchItemView) mLayout.findViewById(R.id.ticketCommentsOwnersOnly);
					if(getIsAdmin() && getRestApiVersion() >= 3) {
						ownersOnlySwitch.setVisibility(View.VISIBLE);
						if (ownersOnlyChanges != null && ownersOnlyChanges.containsKey(comment.id)) {
							ownersOnlySwitch.setSwitchButtonChecked(ownersOnlyChanges.get(comment.id));
						}
						else {
							ownersOnlySwitch.setSwitchButtonChecked(comment.ownersOnly);
						}
						// The comment id travels as the switch's tag; the click handler reads it
						// back and acts only when it is a Long.
						ownersOnlySwitch.setSwitchButtonTag(comment.id);
						ownersOnlySwitch.setSwitchOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								boolean ownersOnly = ((Switch)v).isChecked();
								Object tag = ((Switch)v).getTag();
								if (tag != null && (tag instanceof Long)) {
									updateTicketCommentWithOwnersSwitch((Long) tag, ownersOnly);
								}
							}
						});
					}
					else {
						ownersOnlySwitch.setVisibility(View.GONE);
					}
				}
			}
		}
		// The spacer goes after the last item and only when at least one comment was shown.
		if (hasComment) {
			View lastSpacer = new View(getActivity());
			lastSpacer.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
			mTicketCommentGroup.addView(lastSpacer);
		}
	}

	/**
	 * Records the toggle on a clone of the current ticket and passes that clone to doChange;
	 * without a listener or a current ticket, nothing happens.
	 */
	protected void updateTicketCommentWithOwnersSwitch(Long commentId, boolean ownersOnly) {
		if (getEventListener() != null) {
			Ticket updatedTicket = getEventListener().getCurrentTicket();
			if (updatedTicket != null) {
				updatedTicket = (Ticket)updatedTicket.clone();
				updatedTicket.updateOwnersOnlyChangeSettings.put(commentId, ownersOnly);
				getEventListener().doChange(updatedTicket);
			}
		}
	}

	/**
	 * Divides by 1024 once per unit step, up to gigabytes, and formats with the locale and at most
	 * one fraction digit. For example, 1536 gives "1.5" plus the kilobytes label, and 1023 stays
	 * in bytes.
	 */
	private String formatSize (long sizeInBytes) {
		String sizeString = " " + getString(R.string.bytes);
		double requestedSize = sizeInBytes;
		if(sizeInBytes >= 1024) {
			sizeString = " " + getString(R.string.kilobytes);
			requestedSize /= 1024;
			if(requestedSize >= 1024) {
				sizeString = " " + getString(R.string.megabytes);
				requestedSize /= 1024;
				if(requestedSize >= 1024) {
					sizeString = " " + getString(R.string.gigabytes);
					requestedSize /= 1024;
				}
			}
		}

		NumberFormat format = NumberFormat.getInstance();
		format.setMinimumFractionDigits(0);
		format.setMaximumFractionDigits(1);
		return format.format(requestedSize) + sizeString;
	}

	private void getTicketComments(final Ticket ticket, 
			final OnValueChangeListener<TicketComment_Paged> callback) {
		
		// A null ticket or id 0 sends no request, so the callback is never called.
		if(ticket != null && ticket.id != 0){

			// Clears the cache first, so refreshComments fetches again until the new list is
			// stored.
			ticket.commentList = null;
			
			if(getActivity() != null && getEventListener() != null){
				final OnNetUIListener event = new OnNetUIListener<TicketComment_Paged>(
						getActivity(), 
						OnNetListener.Timeout.DETECT) {
					
					@Override
					protected void onNetUISuccess(TicketComment_Paged comment) {
						callback.onValueChanged(comment);
					}

					@Override
					protected void onNetUIFailure(Throwable error) {
						// On failure the error goes to the listener and the callback is not
						// called, so the group stays hidden.
						if(getEventListener() != null) getEventListener().handleLoadingError(error);
					}
					
				};
				
				SpiceTask control = K1000.getSession().getTicketComments(ticket.id, event);
				
				getSpiceManager().execute(control, 
						control.getSpiceKey(), 
						3000L, event);
			}
		}
		
	}

	protected boolean showOnlyUserAddedComments(){
		return false;
	}
	
	protected boolean showCommentsWithAttachmentOnly(){
		return false;
	}

	/**
	 * Returns true only when a viewer activity was started. Both the downloaded path and the
	 * shared copy are queued for deletion even if no viewer is found.
	 */
	protected boolean openDocument(final Document doc) {
		Activity activity = getActivity();
		boolean opened = false;
		if (activity != null) {
			if (mAppState.mFilesToDelete == null) {
				mAppState.mFilesToDelete = new ArrayList<String>();
			}
			mAppState.mFilesToDelete.add(doc.localFilePath);

			// A null shared copy means no viewer is tried and the method returns false.
			File toShare = Utilities.shareFileAs(doc.localFilePath, doc.name);
			if (toShare != null) {
				mAppState.mFilesToDelete.add(toShare.getAbsolutePath());
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri data = Uri.fromFile(toShare);
					intent.setDataAndType(data, doc.type);
					final PackageManager packMan = activity.getPackageManager();
					ComponentName component = intent.resolveActivity(packMan);
					if (component == null && !doc.type.equals("*/*")) {
						intent.setDataAndType(data, "*/*"); // repeat once with default type
						component = intent.resolveActivity(packMan);
						if (component != null && component.getShortClassName().equals("com.android.internal.app.ResolverActivity")) {
							component = null;
						}
					}
					if (component != null) {
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, EXTERNAL_VIEWER_COMPLETE);
						opened = true;
					}
				} catch (ActivityNotFoundException e) {
					opened = false;
				}

			}
		}

		return opened;
	}

	/**
	 * An empty URL shows the document icon at once. Otherwise the image loader fills the preview,
	 * dimmed with a progress bar until it finishes, and shows the icon on failure.
	 */
	private void getAttachmentImage(final TicketAttachmentSummary attachment, final View attachmentLayout) {
		String url = K1000.getSession().getAttachmentUrl(attachment);
		final ImageView imagePreview = (ImageView)attachmentLayout.findViewById(R.id.ticketCommentAttachmentPreview);

		if(!url.isEmpty()) {
			showAttachmentLoading(attachmentLayout, true);
			DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.icon_document)
					.cacheOnDisk(true)
					.cacheInMemory(true)
					.build();
			ImageLoader.getInstance().displayImage(url, imagePreview, imageOptions, new ImageLoadingListener() {
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					DebugLog.e("error loading imageUri = " + imageUri + " , reason = " + failReason.getCause());
					showAttachmentLoading(attachmentLayout, false);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					showAttachmentLoading(attachmentLayout, false);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					showAttachmentLoading(attachmentLayout, false);
					imagePreview.setImageResource(R.drawable.icon_document);
				}

				@Override
				public void onLoadingStarted(String s, View view) {

				}
			});
		}
		else {
			showAttachmentLoading(attachmentLayout, false);
			imagePreview.setImageResource(R.drawable.icon_document);
		}

		// One mActiveDownload is shared by all attachments, so a tap while any download is running
		// cancels that download instead of starting a new one.
		imagePreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActiveDownload != null) {
					mActiveDownload.setIsCancelled(true);
					mActiveDownload = null;
				}
				else {
					mActiveDownload = getAttachmentDocument(attachment, attachmentLayout);
				}
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		// Removes the sticky fill event so that a later registration does not deliver it again.
		EventBus.getDefault().removeStickyEvent(FillTicketCommentFragment.class);
	}

	/**
	 * While loading, the bar is shown and the preview is dimmed to 25% opacity; afterwards the bar
	 * is hidden and full opacity restored.
	 */
	private void showAttachmentLoading(final View attachmentLayout, final boolean isLoading) {
		safeRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				final View loading = attachmentLayout.findViewById(R.id.loadingBar);
				final View image = attachmentLayout.findViewById(R.id.ticketCommentAttachmentPreview);
				if (isLoading) {
					loading.setVisibility(View.VISIBLE);
					image.setAlpha(0.25f);
				}
				else {
					loading.setVisibility(View.GONE);
					image.setAlpha(1f);
				}
			}
		});
	}

	private TaskControl getAttachmentDocument(TicketAttachmentSummary attachment, final View attachmentLayout) {

		final OnNetListener event = new OnNetListener<Document>(
				getActivity(),
				OnNetListener.Timeout.DETECT,
				null) {

			@Override
			public void onNetStart() {
				super.onNetStart();
				showAttachmentLoading(attachmentLayout, true);
			}

			@Override
			public void onNetSuccess(Document document) {
				mActiveDownload = null;
				showAttachmentLoading(attachmentLayout, false);
				// When no viewer can open the file, the user is offered a store search instead.
				if(!openDocument(document)) {
					checkPlayStoreForDocumentHandler(document);
				}
				super.onNetSuccess(document);
			}

			@Override
			public boolean onNetFailure(final Throwable error) {
				boolean result = super.onNetFailure(error);
				// The error dialog is shown only when the base listener did not already handle the
				// failure; a "NOT_ENOUGH_DISK_SPACE" message picks the disk-space text.
				if(result == false){
					mActiveDownload = null;
					showAttachmentLoading(attachmentLayout, false);
					String msg = "NOT_ENOUGH_DISK_SPACE".equals(error.getMessage())
							? getString(R.string.error_disk_space)
							: getString(R.string.error_loading_attachment_from_server);
					AlertDialogFragment.newInstance(
							R.string.error,
							msg,
							R.string.ok,
							android.R.drawable.ic_dialog_alert,
							null).show(getFragmentManager(), DIALOG_ALERT);
				}

				return result;
			}
			@Override
			public void onNetCancel() {
				mActiveDownload = null;
				showAttachmentLoading(attachmentLayout, false);
				super.onNetCancel();
			}
		};

		final SpiceTask control = K1000.getSession().getAttachmentDocument(attachment, event);

		getSpiceManager().execute(control, control.getSpiceKey(), -1L, event);

		// The returned task lets the preview click handler cancel the download.
		return control;

	}
	/**
	 * Packs the document's fields into the dialog arguments so onActivityResult can rebuild the
	 * Document from the returned extras.
	 */
	private void checkPlayStoreForDocumentHandler(Document doc) {
		Bundle args = new Bundle();
		args.putString(DOCUMENT_NAME, doc.name);
		args.putLong(DOCUMENT_ID, doc.id);
		args.putString(DOCUMENT_LOCAL_FILE_PATH, doc.localFilePath);
		args.putString(DOCUMENT_TYPE, doc.type);
		args.putLong(DOCUMENT_SIZE, doc.size);
		args.putInt(REQUEST_CODE_KEY, CHECK_PLAY_STORE);

		AlertDialogFragment fragment = AlertDialogFragment.newInstance(
				R.string.app_can_not_open_file,
				String.format(getString(R.string.app_not_found_question), doc.name),
				R.string.cancel,
				R.string.app_select_existing,
				R.string.app_search_store,
				android.R.drawable.ic_dialog_alert, args);
		// Targets this fragment with CHECK_PLAY_STORE, so the dialog's answer comes back through
		// onActivityResult.
		fragment.setTargetFragment(this, CHECK_PLAY_STORE);
		fragment.show(getFragmentManager(), DIALOG_ALERT);
	}

	public void onEventMainThread(FillTicketCommentFragment event) {
		if(getEventListener() != null){
			Ticket ticket = getEventListener().getCurrentTicket();
			if(ticket != null){
				// Fills from the listener's current ticket and ignores the event's contents.
				fill(ticket);
			}
		}
	}

	public void onEventMainThread(RefreshTicketCommentFragment event) {
		if(getEventListener() != null){
			Ticket ticket = getEventListener().getCurrentTicket();
			if(ticket != null){
				refreshComments(ticket);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (getEventListener() != null) {
			// Only the store dialog's request code is handled. data must carry the extras written
			// by checkPlayStoreForDocumentHandler.
			switch (requestCode) {
			case CHECK_PLAY_STORE:
				Document doc = new Document();
				doc.name = data.getStringExtra(DOCUMENT_NAME);
				doc.id = data.getLongExtra(DOCUMENT_ID, 0);
				doc.localFilePath = data.getStringExtra(DOCUMENT_LOCAL_FILE_PATH);
				doc.type = data.getStringExtra(DOCUMENT_TYPE);
				doc.size = data.getLongExtra(DOCUMENT_SIZE, 0);
				onPlayStoreDialog(resultCode, doc);
				break;
			}
		}
	}
	
	private void onPlayStoreDialog(int resultCode, Document doc) {
		final Activity activity = getActivity();
		if (activity != null) {
			if (resultCode == CHECK_PLAY_STORE) {
				final String extension = Utilities.getFileExtension(doc.name);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The file extension is the search query; if neither the store app nor a browser
				// can handle the URI, nothing happens.
				intent.setData(Uri.parse(String.format("market://search?q=%1$s&c=apps", extension)));
				if (intent.resolveActivity(activity.getPackageManager()) != null) {
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
				}
				else {
					// Android phone with out Play Store
					intent.setData(Uri.parse(String.format("http://play.google.com/store/search?q=%1$s&c=apps", extension)));
					if (intent.resolveActivity(activity.getPackageManager()) != null) {
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);
					}
				}
			} else if (resultCode == EXTERNAL_VIEWER_COMPLETE) {
				doc.type = "*/*";
				openDocument(doc);
			}
		}

    }

	/**
	 * Written whole into the saved-instance bundle, so every field must stay serializable.
	 */
	private static class AppState implements Serializable {
		private static final long serialVersionUID = 1L;

		Ticket mTicket = null;
		PermissionsPolicy.Permissions mPermissions = PermissionsPolicy.Permissions.Hide;
		/**
		 * Absolute paths deleted in onDestroy; openDocument adds to it and recreates it if null.
		 */
		List<String> mFilesToDelete = new ArrayList<String>();
	}
	
}
