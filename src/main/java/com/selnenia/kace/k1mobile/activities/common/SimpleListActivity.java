package com.selnenia.kace.k1mobile.activities.common;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.fragments.common.SimpleListFragment;

/**
 * Shows a read-only list of strings given through the intent, inside one fragment container.
 */
public class SimpleListActivity extends AbstractK1MBaseActivity {
    private static final String BASE = "com.selnenia.kace.k1mobile.activities.common.SimpleListActivity"
            + ".";
    /**
     * A key to find the title string placed in the Intent that started this
     * activity.
     */
    public static final String INTENT_TITLE = BASE + "title";
    /**
     * A key to find the subtitle string placed in the Intent that started
     * this
     * activity.
     */
    public static final String INTENT_SUBTITLE = BASE + "subtitle";

    /**
     * A helper method to launch a simple list page
     *
     * @param context       The Context calling the intent
     * @param listItems     The items to be shown in the list
     * @param title The title to set at runtime for this activity
     * @param subtitle  The subtitle to set at runtime for this activity
     */
    public static void startActivity(Context context, String[] listItems, String title,
                                     String subtitle) {
        Intent detailIntent = new Intent(context, SimpleListActivity.class);
        // The key is written out literally and must match the key SimpleListFragment reads the
        // items with.
        detailIntent.putExtra("com.selnenia.kace.k1mobile.fragments.common.SimpleListFragment.INTENT_LIST", listItems);
        detailIntent.putExtra(INTENT_TITLE, title);
        detailIntent.putExtra(INTENT_SUBTITLE, subtitle);
        context.startActivity(detailIntent);
    }

    protected Fragment createFragment() {
        return new SimpleListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before the fragment container can be looked up.
        if (enableNavigationDrawer()) {
            setContentViewWithDrawer(getLayoutResId());
        } else {
            setContentView(getLayoutResId());
        }
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);

        // After recreation the fragment manager has already restored the fragment, so a new one is
        // added only on first creation to avoid duplicates.
        if (fragment == null) {
            fragment = createFragment();
            fm.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }
        // Scroll-to-top on title taps is only wired when the fragment is a ListFragment.
        if (fragment instanceof ListFragment) {
            final ListFragment listFragment = (ListFragment) fragment;
            getTitleTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListView listView = listFragment.getListView();
                    // Far down the list, jumping to row 10 first keeps the smooth scroll short;
                    // for example, from row 500 it scrolls only 10 rows.
                    if (listView.getFirstVisiblePosition() > 10) {
                        listView.setSelection(10);
                        listView.smoothScrollToPosition(0);
                    } else {
                        listView.smoothScrollToPosition(0);
                    }
                }
            });
            getSubtitleTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListView listView = listFragment.getListView();
                    // Same scroll-to-top behaviour as the title tap, with the same jump to row 10.
                    if (listView.getFirstVisiblePosition() > 10) {
                        listView.setSelection(10);
                        listView.smoothScrollToPosition(0);
                    } else {
                        listView.smoothScrollToPosition(0);
                    }

                }
            });
        }

        String title = getIntent().getStringExtra(INTENT_TITLE);
        if (title != null) {
            setTitle(title);
        }
        String subtitle = getIntent().getStringExtra(INTENT_SUBTITLE);
        if (subtitle != null) {
            setSubtitle(subtitle);
        }
        // A missing subtitle is hidden instead of showing an empty line.
        setSubtitleVisibility(subtitle == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Override this if we do not wish to enable the Navigation drawer.
     *
     * @return If the navigation drawer is enabled
     */
    protected boolean enableNavigationDrawer() {
        return true;
    }

    /**
     * Retrieve the id of the layout to use when inflating this activity's UI.
     *
     * @return A layout ID that should be passed to Activity.setContentView() when creating this
     * activity.
     */
    protected int getLayoutResId() {
        return R.layout.activity_single_fragment;
    }
}
