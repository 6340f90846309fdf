/*
 * Tests adding a comment and a gallery photo to an existing ticket and saving them. Before each
 * test, a pick handler, a media provider and the photo's bytes are registered, so the photo result
 * the test delivers looks like a real gallery answer. pickPhoto fakes that answer with
 * receiveResult. The checks then read the ticket's stored changes and attachments from Appliance.
 * A cleared comment is not sent with the save, and picking the same photo twice keeps one
 * attachment.
 */
package com.selnenia.kace.k1mobile.servicedesk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.EditText;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.servicedesk.ExistingTicketActivity;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appliance.Appliance;

/** A comment typed on a ticket, with a photo from the gallery, goes out with the ticket's save. */
@RunWith(RobolectricTestRunner.class)
public class TicketCommentsTest extends TicketScreens {

    /**
     * The photo's URI uses the "media" authority, so it is answered by the Gallery provider and
     * the stream supplier registered below.
     */
    static final Uri PHOTO = Uri.parse("content://media/external/images/media/42");

    /** The gallery's media provider: it names the picked photo. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.DISPLAY_NAME});
            c.addRow(new Object[] {"jam.jpg"});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Before
    public void installGallery() {
        // Registers a handler for ACTION_PICK on content URIs so the attach button's intent
        // resolves. It also registers the provider under the "media" authority and supplies the
        // bytes "JPEGDATA" when PHOTO is opened.
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addDataScheme("content");
        install("gallery", pick);
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(PHOTO, () -> new ByteArrayInputStream("JPEGDATA".getBytes()));
    }

    /** Taps "add attachment" and answers as the gallery does when the photo is picked. */
    static void pickPhoto(Activity ticket) {
        ticket.findViewById(R.id.ticketAddNewAttachment).performClick();
        Intent asked = shadowOf(ticket).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, asked.getAction());
        // Answers as the gallery does: RESULT_OK with the photo's URI as data.
        shadowOf(ticket).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(PHOTO));
    }

    static EditText comment(Activity ticket) {
        return ticket.findViewById(R.id.ticketAddNewComment).findViewById(R.id.edit_value);
    }

    static MenuItem save(Activity ticket) {
        return shadowOf(ticket).getOptionsMenu().findItem(R.id.menu_save);
    }

    @Test
    public void commentWithPhotoAndOwnersOnlyIsSavedAndShown() throws Exception {
        ExistingTicketActivity ticket = openTicket("admin", 1);
        comment(ticket).setText("Fuser replaced");
        // Turns on owners only, which is later checked as owners_only = 1 on the saved change.
        ticket.findViewById(R.id.ticketOwnersOnly).findViewById(R.id.switchButton).performClick();
        pickPhoto(ticket);
        assertEquals("jam.jpg\n", texts(ticket.findViewById(R.id.ticket_new_attachment_container), R.id.ticketCommentAttachmentFilename));
        settle(() -> "Fuser replaced".equals(ticket.getCurrentTicket().newComment));

        later(); // the comments fetched on opening stay cached for 3 s; a person types longer
        assertTrue(shadowOf(ticket).clickMenuItem(R.id.menu_save));
        settle(() -> texts(ticket.findViewById(R.id.ticket_comment_group), R.id.ticketCommentBody).contains("Fuser replaced"));
        assertTrue(texts(ticket.findViewById(R.id.ticket_comment_group), R.id.ticketCommentAttachmentFilename).contains("jam.jpg"));
        assertEquals("", comment(ticket).getText().toString());
        assertEquals("", texts(ticket.findViewById(R.id.ticket_new_attachment_container), R.id.ticketCommentAttachmentFilename));
        // The newest change, the last in the array, is the one this save added.
        JSONArray changes = Appliance.data().getJSONArray("tickets").getJSONObject(0).getJSONArray("changes");
        JSONObject change = changes.getJSONObject(changes.length() - 1);
        assertEquals("Fuser replaced", change.getString("comment"));
        assertEquals(1, change.getInt("owners_only"));
        JSONArray files = Appliance.data().getJSONArray("attachments");
        JSONObject file = files.getJSONObject(files.length() - 1);
        // The change refers to the newest stored attachment by its id, and that attachment holds
        // the photo's name and its base64 bytes.
        assertEquals(file.getLong("id"), change.getJSONArray("attachments").getLong(0));
        assertEquals("jam.jpg", file.getString("file_name"));
        assertEquals("JPEGDATA", new String(Base64.getDecoder().decode(file.getString("b64"))));
    }

    @Test
    public void clearedCommentIsNotSentAndAPhotoIsAttachedOnce() throws Exception {
        ExistingTicketActivity ticket = openTicket("admin", 1);
        comment(ticket).setText("x");
        settle(() -> save(ticket).isVisible());
        // Typing made save visible. Clearing the text leaves the comment empty before saving.
        comment(ticket).setText("");
        settle(() -> "".equals(ticket.getCurrentTicket().newComment));
        assertTrue(shadowOf(ticket).clickMenuItem(R.id.menu_save));
        settle(() -> ticket.getCurrentTicket().newAttachments == null);
        assertTrue(Appliance.requests().contains("POST k1000.example /api/ticket/1 -> 200"));
        // The save is still sent, but the change count stays at 3, so the cleared comment added no
        // change.
        assertEquals(3, Appliance.data().getJSONArray("tickets").getJSONObject(0).getJSONArray("changes").length());

        pickPhoto(ticket);
        // Picking the same photo again brings up the duplicate alert and keeps a single new
        // attachment, which the delete icon then removes.
        pickPhoto(ticket);
        settle(() -> alert().equals(string(R.string.attach_picture_duplicate_message)));
        assertEquals(1, ticket.getCurrentTicket().numberOfNewAttachments());
        ticket.findViewById(R.id.ticket_new_attachment_container).findViewById(R.id.deleteIcon).performClick();
        settle(() -> ticket.getCurrentTicket().numberOfNewAttachments() == 0);
    }
}
