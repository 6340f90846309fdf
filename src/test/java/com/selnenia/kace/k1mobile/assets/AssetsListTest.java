/*
 * Checks the assets home counts, then the list of all assets, a search within it, and the archived
 * list, all opened from the same home screen. Each count is the text of the value view inside its
 * button. rows() waits until the expected number of rows has loaded and none still shows
 * "Loading...".
 */
package com.selnenia.kace.k1mobile.assets;

import static com.selnenia.kace.k1mobile.assets.AssetScreens.assetsHome;
import static com.selnenia.kace.k1mobile.assets.AssetScreens.open;
import static com.selnenia.kace.k1mobile.assets.AssetScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.SearchView;
import android.widget.TextView;

import com.selnenia.kace.k1mobile.AppTestSupport;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.assets.AllAssetsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Assets home: the counts, then the lists of all and of archived assets, and a search. */
@RunWith(RobolectricTestRunner.class)
public class AssetsListTest extends AppTestSupport {

    /**
     * Each home button holds its own value view, which is found inside that button.
     */
    static String value(Activity a, int id) {
        return ((TextView) a.findViewById(id).findViewById(R.id.value)).getText().toString();
    }

    @Test
    public void homeShowsCountsAndListsAllArchivedAndSearched() {
        Activity assets = assetsHome();
        // The counts arrive asynchronously. Once the archived count reads 1, the all-assets count
        // is read without a further wait.
        waitFor(() -> value(assets, R.id.archived_assets_button).equals("1"));
        assertEquals("6", value(assets, R.id.all_assets_button));

        assets.findViewById(R.id.all_assets_button).performClick();
        AllAssetsActivity all = open(nextStarted());
        // Each row is its texts joined by " / ": name, then type and owner in one text, then
        // location when there is one.
        assertEquals("[Branch Office / Location | unassigned, HQ 3rd Floor / Location | unassigned, MAC-JDOE / Computer | jdoe / Branch Office, "
                + "Monitor 27in #7 / Monitor | jdoe / HQ 3rd Floor, Old laptop / Computer | unassigned, WS-ADA-01 / Computer | admin / HQ 3rd Floor]", rows(all, 6).toString());
        assertEquals("6 Items", all.getSubtitle().toString());

        SearchView search = (SearchView) shadowOf(all).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // Submitting "jdoe" narrows the list to the two rows showing jdoe as owner.
        search.setQuery("jdoe", true);
        assertEquals("[MAC-JDOE / Computer | jdoe / Branch Office, Monitor 27in #7 / Monitor | jdoe / HQ 3rd Floor]", rows(all, 2).toString());

        assets.findViewById(R.id.archived_assets_button).performClick();
        AllAssetsActivity archived = open(nextStarted());
        assertEquals("[Old laptop / Computer | unassigned]", rows(archived, 1).toString());
        // The archived list uses the same activity class as the full list but shows its own title.
        assertEquals("Archived Assets", archived.getActivityTitle().toString());
    }
}
