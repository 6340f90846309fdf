/*
 * Tests the knowledge base article list, the popular list, search, an article with a file
 * attachment, and choosing an article's note for a ticket comment. titles waits until the list
 * holds the expected number of loaded rows before reading their kbTitle texts. search and tap act
 * as a user on the options menu and the list. The article tests register a handler for the viewer
 * intent and drain earlier started intents, so the preview's intent is the one read.
 */
package com.selnenia.kace.k1mobile.servicedesk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.home.AdminHomeActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.ExistingTicketActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.RelatedKnowledgeBaseArticlesActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appliance.Appliance;

/** The knowledge base: the article list, popular articles, search, an article, and a note for a comment. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeBaseTest extends TicketScreens {

    /** The titles the list shows once it holds count rows. */
    static List<String> titles(Activity a, int count) {
        ListView list = a.findViewById(android.R.id.list);
        // Waits until the adapter has exactly count rows and the last item is loaded. When count
        // is 0, only the count is checked.
        settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == count
                && (count == 0 || list.getAdapter().getItem(count - 1) != null));
        List<String> l = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            l.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.kbTitle)).getText().toString());
        }
        return l;
    }

    static void search(Activity a, String query) {
        MenuItem item = shadowOf(a).getOptionsMenu().findItem(R.id.menu_search);
        // The search item is expanded first, as a user's tap would do, before the query is
        // submitted.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
    }

    static void tap(Activity a, int row) {
        // Clicks by position through the ListView shadow, without building a row view.
        shadowOf((ListView) a.findViewById(android.R.id.list)).performItemClick(row);
    }

    static String value(View item) {
        return texts(item, R.id.value).trim();
    }

    @Test
    public void listPopularSearchAndAnArticleWithItsAttachment() throws Exception {
        Activity home = home("jdoe");
        home.findViewById(AdminHomeActivity.BUTTON_ID_KNOWLEDGE_BASE_POPULAR).performClick();
        Activity popular = go(nextStarted());
        assertEquals(List.of("How to connect to the VPN"), titles(popular, 1));
        back();
        home.findViewById(AdminHomeActivity.BUTTON_ID_KNOWLEDGE_BASE).performClick();
        Activity all = go(nextStarted());
        assertEquals(List.of("Clearing a printer jam", "How to connect to the VPN"), titles(all, 2));
        search(all, "vpn");
        assertEquals(List.of("How to connect to the VPN"), titles(all, 1));

        tap(all, 0);
        Activity article = go(nextStarted());
        settle(() -> !value(article.findViewById(R.id.kbName)).isEmpty());
        assertEquals("High", value(article.findViewById(R.id.kbImportance)));
        // Each attachment gives its filename row, here the name and size shown on separate lines.
        assertEquals("vpn.txt\n20 B\n", texts(article.findViewById(R.id.articleAttachments), R.id.ticketCommentAttachmentFilename));
        // Registers an activity for viewing plain text files, so the preview click resolves to a
        // handler.
        IntentFilter viewer = new IntentFilter(Intent.ACTION_VIEW, "text/plain");
        viewer.addDataScheme("file");
        install("viewer", viewer);
        // Drains intents queued earlier, so the next intent read is the preview's.
        while (shadowOf(article).getNextStartedActivityForResult() != null) { }
        article.findViewById(R.id.ticketCommentAttachmentPreview).performClick();
        settle(() -> shadowOf(article).peekNextStartedActivityForResult() != null);
        Intent shown = shadowOf(article).getNextStartedActivityForResult().intent;
        assertEquals("text/plain", shown.getType());
        // Reads the file the intent points to, which checks the attachment's bytes were written
        // where the viewer will look.
        assertEquals("Server: vpn.example\n", new String(Files.readAllBytes(Paths.get(shown.getData().getPath()))));
    }

    @Test
    public void popularListOffersNoSearchOrSortAndAnArticleThatFailsToLoadSaysSo() throws Exception {
        Activity home = home("jdoe");
        home.findViewById(AdminHomeActivity.BUTTON_ID_KNOWLEDGE_BASE_POPULAR).performClick();
        Activity popular = go(nextStarted());
        titles(popular, 1);
        Menu menu = shadowOf(popular).getOptionsMenu();
        assertFalse(menu.findItem(R.id.menu_search).isVisible());
        assertFalse(menu.findItem(R.id.menu_sortby).isVisible());
        // Points the first article at id 99, so opening it fails to load and an alert beginning
        // with the load error text is shown.
        Appliance.set("kb.0.id", "99");
        tap(popular, 0);
        go(nextStarted());
        settle(() -> alert().startsWith(string(R.string.error_loading_kbarticle)));
    }

    @Test
    public void articleNoteChosenForATicketGoesIntoItsComment() throws Exception {
        ExistingTicketActivity ticket = openTicket("admin", 1);
        ticket.findViewById(R.id.ticketRelatedKBArticles).performClick();
        RelatedKnowledgeBaseArticlesActivity related = go(shadowOf(ticket).peekNextStartedActivityForResult().intent);
        // Waits for the related list to start empty, so the search that follows is what fills it.
        titles(related, 0);
        search(related, "printer");
        assertEquals(List.of("Clearing a printer jam"), titles(related, 1));
        tap(related, 0);
        // Here a tap on the article is enough to finish the related screen, with no menu step.
        settle(related::isFinishing);
        back();
        EditText comment = ticket.findViewById(R.id.ticketAddNewComment).findViewById(R.id.edit_value);
        settle(() -> comment.getText().toString().equals("Open tray 2 and remove the paper.\n"));
        // Both the comment field and the ticket model must hold the note, so a save would send it.
        settle(() -> "Open tray 2 and remove the paper.\n".equals(ticket.getCurrentTicket().newComment));
    }
}
