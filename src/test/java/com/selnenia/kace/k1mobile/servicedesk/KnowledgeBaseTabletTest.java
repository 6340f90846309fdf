/*
 * Runs the knowledge base screens at a large landscape configuration, where an article opens in a
 * pane beside its list. Related articles are reached from a ticket, and the ticket receives the
 * chosen article's note in its new comment. The listing, searching and tapping helpers are reused
 * from KnowledgeBaseTest.
 */
package com.selnenia.kace.k1mobile.servicedesk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.home.AdminHomeActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.AllKnowledgeBaseArticlesMasterDetailActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.ExistingTicketActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.RelatedKnowledgeBaseArticlesMasterDetailActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On a tablet the article opens beside the list, and a related article's note is chosen from its menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-large-land")
public class KnowledgeBaseTabletTest extends TicketScreens {

    @Test
    public void articleOpensBesideTheListAndItsNoteGoesIntoATicketComment() throws Exception {
        Activity home = home("jdoe");
        home.findViewById(AdminHomeActivity.BUTTON_ID_KNOWLEDGE_BASE).performClick();
        AllKnowledgeBaseArticlesMasterDetailActivity all = go(nextStarted());
        assertEquals(List.of("Clearing a printer jam", "How to connect to the VPN"), KnowledgeBaseTest.titles(all, 2));
        KnowledgeBaseTest.tap(all, 1);
        // Waits for the kbName view itself to appear, because the pane may not have been filled
        // yet.
        settle(() -> all.findViewById(R.id.kbName) != null && KnowledgeBaseTest.value(all.findViewById(R.id.kbName)).equals("How to connect to the VPN"));
        // No activity was started, which shows the article opened in the same screen.
        assertNull(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ExistingTicketActivity ticket = openTicket("admin", 1);
        ticket.findViewById(R.id.ticketRelatedKBArticles).performClick();
        // The ticket starts this screen for a result, so the intent is peeked from the for-result
        // queue.
        RelatedKnowledgeBaseArticlesMasterDetailActivity related = go(shadowOf(ticket).peekNextStartedActivityForResult().intent);
        KnowledgeBaseTest.search(related, "printer");
        assertEquals(List.of("Clearing a printer jam"), KnowledgeBaseTest.titles(related, 1));
        KnowledgeBaseTest.tap(related, 0);
        // The choose item becomes visible only once an article has been tapped. Clicking it
        // returns the note to the ticket after back().
        settle(() -> shadowOf(related).getOptionsMenu().findItem(R.id.menu_choose_article).isVisible());
        assertTrue(shadowOf(related).clickMenuItem(R.id.menu_choose_article));
        back();
        EditText comment = ticket.findViewById(R.id.ticketAddNewComment).findViewById(R.id.edit_value);
        settle(() -> comment.getText().toString().equals("Open tray 2 and remove the paper.\n"));
    }
}
