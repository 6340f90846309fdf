/*
 * Tests a ticket's history tab: its change list, attachment previews, and opening an attachment.
 * The helpers come from TicketScreens: openTicket logs in and loads a ticket, tab switches the
 * pager and returns the fragment's view, and settle advances the main looper until a condition
 * holds. preview() finds the row for a file name and returns the preview image in that same row.
 * One test runs as an admin and opens a text file in an installed viewer; the other runs as an end
 * user and checks hidden owner controls and the alerts shown when an attachment cannot open.
 */
package com.selnenia.kace.k1mobile.servicedesk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.servicedesk.ExistingTicketActivity;
import com.selnenia.kace.k1mobile.fragments.servicedesk.TicketHistoryFragment;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appliance.Appliance;

/** A ticket's history: its changes, attachment previews, and an attachment opened in a viewer. */
@RunWith(RobolectricTestRunner.class)
public class TicketHistoryTest extends TicketScreens {

    /** The preview of the named file's attachment row. */
    static View preview(View history, String name) {
        // Waits until the row exists before searching, since attachments load after the history
        // text.
        settle(() -> texts(history, R.id.ticketCommentAttachmentFilename).contains(name));
        for (View v : all(history, R.id.ticketCommentAttachmentFilename)) {
            // startsWith rather than equals, so a filename view whose text carries more after the
            // name still matches.
            if (((TextView) v).getText().toString().startsWith(name)) {
                // The preview is a sibling of the filename in the same row, so it is looked up
                // through the filename's parent.
                return ((View) v.getParent()).findViewById(R.id.ticketCommentAttachmentPreview);
            }
        }
        // Reached only if no filename view starts with name.
        return null;
    }

    @Test
    public void historyShowsChangesPreviewsAndOpensAnAttachmentInAViewer() throws Exception {
        ExistingTicketActivity ticket = openTicket("admin", 1);
        View history = tab(ticket, 1, TicketHistoryFragment.class);
        settle(() -> texts(history, R.id.ticketCommentBody).contains("Ordered a new fuser."));
        // Comment bodies are read in layout order, one per line.
        assertEquals(" - Ticket Created\n\nIt started this morning.\n - Changed ticket Status from \"New\" to \"Open\".\n\nOrdered a new fuser.\n"
                + "Vendor quote is in the shared folder.\n", texts(history, R.id.ticketCommentBody));
        // Each attachment shows its name and its size.
        assertEquals("jam.png\n70 B\nfuser-order.txt\n22 B\n", texts(history, R.id.ticketCommentAttachmentFilename));

        View png = preview(history, "jam.png");
        // The row's loading bar hides once the preview fetch ends.
        settle(() -> ((View) png.getParent()).findViewById(R.id.loadingBar).getVisibility() == View.GONE);
        assertTrue(Appliance.requests().contains("GET k1000.example /api/attachment/preview/2 -> 200"));
        // The image attachment's preview replaced the generic document icon with a fetched image.
        assertNotEquals(R.drawable.icon_document, shadowOf(((ImageView) png).getDrawable()).getCreatedFromResId());
        ImageView txt = (ImageView) preview(history, "fuser-order.txt");
        // The text attachment keeps the document icon.
        assertEquals(R.drawable.icon_document, shadowOf(txt.getDrawable()).getCreatedFromResId());

        IntentFilter viewer = new IntentFilter(Intent.ACTION_VIEW, "text/plain");
        viewer.addDataScheme("file");
        // Without a handler for text/plain file: URIs, the tap would produce the no-app alert the
        // second test expects.
        install("viewer", viewer);
        txt.performClick();
        settle(() -> shadowOf(ticket).peekNextStartedActivityForResult() != null);
        Intent shown = shadowOf(ticket).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, shown.getAction());
        assertEquals("text/plain", shown.getType());
        // The intent points to a local file holding the attachment's downloaded content.
        assertEquals("Fuser kit order #4711\n", new String(Files.readAllBytes(Paths.get(shown.getData().getPath()))));
    }

    @Test
    public void endUserGetsNoOwnerControlsAndAnAttachmentThatCannotOpenSaysWhy() throws Exception {
        ExistingTicketActivity ticket = openTicket("jdoe", 1);
        // An end user sees only two tabs in the ticket pager.
        assertEquals(2, ((ViewPager) ticket.findViewById(R.id.ticketViewPager)).getAdapter().getCount());
        assertEquals(View.GONE, ticket.findViewById(R.id.ticketOwnersOnly).getVisibility());
        settle(() -> texts(ticket.findViewById(R.id.ticket_comment_group), R.id.ticketCommentBody).contains("fuser"));
        for (View ownersOnly : all(ticket.findViewById(R.id.ticket_comment_group), R.id.ticketCommentsOwnersOnly)) {
            assertEquals(View.GONE, ownersOnly.getVisibility());
        }
        View history = tab(ticket, 1, TicketHistoryFragment.class);

        preview(history, "fuser-order.txt").performClick();
        // With no viewer installed, the app asks about a missing app, naming the file.
        settle(() -> alert().equals(string(R.string.app_not_found_question, "fuser-order.txt")));
        // The attachment record at index 1 gets id 99; the jam.png tap that follows ends in the
        // loading error.
        Appliance.set("attachments.1.id", "99");
        preview(history, "jam.png").performClick();
        settle(() -> alert().equals(string(R.string.error_loading_attachment_from_server)));
    }
}
