package com.selnenia.kace.k1mobile.activities.home;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseActivity;

/**
 * Base of the home screens. Knows which class is the home screen, and lets the user refresh
 * what a home screen shows from the options menu.
 */
public abstract class HomeActivity extends AbstractK1MBaseActivity
{
    /**
     * The class of the home screen. The admin home adapts itself to end users, so it serves
     * every user.
     */
    public static Class<? extends HomeActivity> getHomeActivity() {
        // Every home entry point below goes through this, so changing it changes them all.
        return AdminHomeActivity.class;
    }

    /**
     * Use this method to launch the home page for the current user.
     *
     * @param context for proper intent creation.
     */
    public static Intent CreateAppropriate(Context context) {
        return new Intent(context, getHomeActivity());
    }

    /**
     * Checks to see if the given context is the already-displayed home screen.
     *
     * @param context the current context.
     * @return true if the given context is already the home screen.
     */
    public static boolean AlreadyShowing(Context context) {
        // False for an EndUserHomeActivity context, since that class is not an AdminHomeActivity.
        return getHomeActivity().isInstance(context);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Every home screen gets the refresh item, added before the base call builds the rest.
        menu.add(Menu.NONE, R.id.menu_refresh, Menu.NONE, R.string.menu_refresh);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // Handled here. Every other item falls through to the base class.
            refreshInformation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches again what the home screen shows. Subclasses add their own pages after calling
     * this.
     */
    protected void refreshInformation() {
        refreshHandlers();
    }
}
