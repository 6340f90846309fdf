/*
 * Turns navigation selections into activity launches from one host activity. A navigation code
 * read from a bundle is mapped to a Navigation value, offered first to the host when it implements
 * DeferNavigation, and otherwise passed to onNavigation, which calls one handler per destination.
 * The screen handlers return early when the host is null or the destination reports it is already
 * showing. Otherwise they build an intent through the destination's own factory, set the
 * drawer-indicator extra and start it from the host. Settings, help and logout act straight away,
 * with neither check.
 */
package com.selnenia.kace.common.event.listeners;

import android.content.Intent;
import android.os.Bundle;

import com.selnenia.kace.common.ui.AbstractBaseActivity;
import com.selnenia.kace.common.utilities.Navigation;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.alert.AlertSummariesActivity;
import com.selnenia.kace.k1mobile.activities.assets.AssetsHomeActivity;
import com.selnenia.kace.k1mobile.activities.barcode.ScanBarcodeActivity;
import com.selnenia.kace.k1mobile.activities.help.HelpActivity;
import com.selnenia.kace.k1mobile.activities.home.EndUserHomeActivity;
import com.selnenia.kace.k1mobile.activities.home.HomeActivity;
import com.selnenia.kace.k1mobile.activities.installs.AllManagedInstallsActivity;
import com.selnenia.kace.k1mobile.activities.inventory.AllMachinesActivity;
import com.selnenia.kace.k1mobile.activities.script.ScriptSummariesActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.AllKnowledgeBaseArticlesActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.ServiceDeskHomeActivity;
import com.selnenia.kace.k1mobile.activities.settings.SettingsActivity;
import com.selnenia.kace.k1mobile.domain.SessionInformation;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.ui.LogoutDialogFragment;

/**
 * Navigation item listener, which processes navigation item clicks and navigates
 * correspondingly, e.g. onHomeItemClicked, onAssetsItemClicked, onInventoryItemClicked, onAlertItemClicked, onSettingsClicked
 */
public class OnNavigationItemSelectionListener {
    /**
     * Optional hook for the host activity: for each destination the host answers whether it takes
     * the navigation itself instead of the normal launch.
     */
    public interface DeferNavigation{
        public boolean shouldDeferNavigation(Navigation navigation);
        public void deferNavigation(Navigation destination);
    };
    private final static String BASE= "com.selnenia.kace.common.event.listeners.OnNavigationItemSelectionListener.";

    // Broadcast key-value pair for navigation.
    public final static String NAV_PRESSED_KEY = "com.selnenia.kace.common.event.listeners.OnNavigationItemSelectionListener.NavPressedKey";

    /**
     * Host used as the context of every intent and as the caller of startActivity; the screen
     * handlers test it for null before use.
     */
    AbstractBaseActivity mBaseActivity = null;

    /**
     * Set only when the host implements DeferNavigation; while it stays null, every selection goes
     * straight to onNavigation.
     */
    DeferNavigation mDeferNavigation = null;

    public OnNavigationItemSelectionListener(AbstractBaseActivity baseActivity){
        mBaseActivity = baseActivity;
        if(mBaseActivity instanceof DeferNavigation) {
            mDeferNavigation = (DeferNavigation)mBaseActivity;
        }
    }

    /**
     * Expects a non-null bundle, since containsKey is called on it directly.
     */
    public void processNavigationItemClick(Bundle bundle)
    {
        // A bundle without the key is ignored, so no default int is ever turned into a
        // destination.
        if(bundle.containsKey(NAV_PRESSED_KEY)) {
            Navigation enumValue = Navigation.getEnum(bundle.getInt(NAV_PRESSED_KEY));

            // deferNavigation runs only when shouldDeferNavigation returns true for this value; in
            // every other case the normal handler runs, so a selection takes exactly one of the
            // two paths.
            if(mDeferNavigation != null && mDeferNavigation.shouldDeferNavigation(enumValue)) {
                mDeferNavigation.deferNavigation(enumValue);
            } else {
                onNavigation(enumValue);
            }
        }
    }

    /**
     * Handles on-click event of navigation adapter items, such as; opening / navigating to a view as per selection or
     * taking an action as per the click.
     *
     * @param pressedItem The navigation item which was pressed
     */
    public void onNavigation(Navigation pressedItem){
        // A value with no case here leaves the switch with no action, and switching on a null enum
        // value throws a NullPointerException.
        switch (pressedItem){
            case HOME:
                onHomeItemClicked();
                break;
            case ASSETS:
                onAssetsItemClicked();
                break;

            case INVENTORY:
                onInventoryItemClicked();
                break;

            case INSTALL:
                onManagedInstallItemClicked();
                break;
            case SCRIPT:
                onScriptItemClicked();
                break;
            case SERVICE_DESK:
                onServiceDeskItemClicked();
                break;
            case KNOWLEDGE_BASE:
                onKbArticleItemClicked();
                break;
            case ALERT:
                onAlertItemClicked();
                break;
            case SCAN_BARCODE:
                onScanBarcodeItemClicked();
                break;
            case SETTINGS:
                onSettingsClicked();
                break;
            case HELP:
                onHelpClicked();
                break;
            case LOGOUT:
                onLogoutClicked();
                break;
        }

    }

    /**
     * Starts settings on each call, with no already-showing or null-host check.
     */
    public void onSettingsClicked() {
        mBaseActivity.startActivity(new Intent(mBaseActivity, SettingsActivity.class));
    }

    /**
     * The logout confirmation is left to LogoutDialogFragment, which receives the host activity.
     */
    public void onLogoutClicked() {
        LogoutDialogFragment.confirmLogout(mBaseActivity);
    }

    public void onHelpClicked() {
        mBaseActivity.startActivity(new Intent(mBaseActivity,
                HelpActivity.class));
    }

    /**
     * Similarly to on Assets/Inventory/etc, on Home Item Clicked event.
     *
     * @see  OnNavigationItemSelectionListener#onAssetsItemClicked()
     * @see  OnNavigationItemSelectionListener#onInventoryItemClicked()
     */
    public void onHomeItemClicked(){
        // Same guard as the other screen handlers: nothing happens when there is no host or home
        // is already showing.
        if(mBaseActivity != null && !HomeActivity.AlreadyShowing(mBaseActivity)){
            Intent i = HomeActivity.CreateAppropriate(mBaseActivity);
            // The extra key must match, character for character, the string the drawer activity
            // reads; the same literal is repeated in each screen handler.
            i.putExtra("com.selnenia.kace.common.ui.AbstractDrawerActivity.DrawerIndicatorEnabled", true);
            // With FLAG_ACTIVITY_CLEAR_TOP, an existing home instance in the task is brought
            // forward and the activities above it are closed. Home is the only destination
            // launched with this flag.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mBaseActivity.startActivity(i);
            // Called right after startActivity so the slide animation replaces the default
            // transition for this launch; home is the only destination that sets one.
            mBaseActivity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    /**
     * Similar to on Inventory/Home/etc, on Assets Item Clicked event.
     *
     * @see  OnNavigationItemSelectionListener#onInventoryItemClicked()
     * @see  OnNavigationItemSelectionListener#onHomeItemClicked()
     */
    public void onAssetsItemClicked(){
        // Same pattern as home, but with neither the clear-top flag nor a custom transition.
        if (mBaseActivity != null && !AssetsHomeActivity.AlreadyShowing(mBaseActivity)){
            Intent i = AssetsHomeActivity.CreateAppropriate(mBaseActivity);
            i.putExtra("com.selnenia.kace.common.ui.AbstractDrawerActivity.DrawerIndicatorEnabled", true);
            mBaseActivity.startActivity(i);
        }
    }

    /**
     * Similar to on Assets/Home/etc, on Inventory Item Clicked event.
     *
     * @see  OnNavigationItemSelectionListener#onAssetsItemClicked()
     * @see  OnNavigationItemSelectionListener#onHomeItemClicked()
     */
    public void onInventoryItemClicked(){
        if (mBaseActivity != null && !AllMachinesActivity.AlreadyShowing(mBaseActivity)){
            Intent i = AllMachinesActivity.CreateAppropriate(mBaseActivity);
            i.putExtra("com.selnenia.kace.common.ui.AbstractDrawerActivity.DrawerIndicatorEnabled", true);
            mBaseActivity.startActivity(i);
        }
    }

    /**
     * Similarly to on Assets/Inventory/etc, on Managed Install Item Clicked event.
     *
     * @see  OnNavigationItemSelectionListener#onAssetsItemClicked()
     * @see  OnNavigationItemSelectionListener#onInventoryItemClicked()
     * @see  OnNavigationItemSelectionListener#onHomeItemClicked()
     */
    public void onManagedInstallItemClicked(){
        if (mBaseActivity != null && !AllManagedInstallsActivity.AlreadyShowing(mBaseActivity)){
            Intent i = AllManagedInstallsActivity.CreateAppropriate(mBaseActivity);
            i.putExtra("com.selnenia.kace.common.ui.AbstractDrawerActivity.DrawerIndicatorEnabled", true);
            mBaseActivity.startActivity(i);
        }
    }

    public void onServiceDeskItemClicked(){
        // The already-showing test always checks the service desk home, even on the path that
        // launches the end-user home.
        if (mBaseActivity != null && !ServiceDeskHomeActivity.AlreadyShowing(mBaseActivity)){
            SessionInformation sessionInfo = K1000.getSessionInfo();
            Intent i;
            // The end-user home is chosen only when session information exists and marks the user
            // as an end user; with no session information, the service desk home is used.
            if(sessionInfo != null && sessionInfo.isEndUser) {
                i = EndUserHomeActivity.Create(mBaseActivity);
            }
            else {
                i = ServiceDeskHomeActivity.CreateAppropriate(mBaseActivity);
            }
            i.putExtra("com.selnenia.kace.common.ui.AbstractDrawerActivity.DrawerIndicatorEnabled", true);
            mBaseActivity.startActivity(i);
        }
    }

    /**
     *  Similar to on Assets/Inventory/etc, on KB Article Item Clicked event.
     *
     * @see  OnNavigationItemSelectionListener#onAssetsItemClicked()
     * @see  OnNavigationItemSelectionListener#onInventoryItemClicked()
     * @see  OnNavigationItemSelectionListener#onHomeItemClicked()
     */
    public void onKbArticleItemClicked(){
        if (mBaseActivity != null && !AllKnowledgeBaseArticlesActivity.AlreadyShowing(mBaseActivity)){
            Intent i = AllKnowledgeBaseArticlesActivity.CreateAppropriate(mBaseActivity);
            i.putExtra("com.selnenia.kace.common.ui.AbstractDrawerActivity.DrawerIndicatorEnabled", true);
            mBaseActivity.startActivity(i);
        }
    }

    /**
     * Similar to on Assets/Inventory/etc, on Alerts Item Clicked event
     *
     * @see  OnNavigationItemSelectionListener#onAssetsItemClicked()
     * @see  OnNavigationItemSelectionListener#onInventoryItemClicked()
     * @see  OnNavigationItemSelectionListener#onHomeItemClicked()
     */
    public void onAlertItemClicked(){
        if (mBaseActivity != null && !AlertSummariesActivity.AlreadyShowing(mBaseActivity)){
            Intent i = AlertSummariesActivity.CreateAppropriate(mBaseActivity);
            i.putExtra("com.selnenia.kace.common.ui.AbstractDrawerActivity.DrawerIndicatorEnabled", true);
            mBaseActivity.startActivity(i);
        }
    }

    /**
     * Similar to on Assets/Inventory/etc, on Scripts Item Clicked event
     *
     * @see  OnNavigationItemSelectionListener#onAssetsItemClicked()
     * @see  OnNavigationItemSelectionListener#onInventoryItemClicked()
     * @see  OnNavigationItemSelectionListener#onHomeItemClicked()
     */
    public void onScriptItemClicked(){
        if (mBaseActivity != null && !ScriptSummariesActivity.AlreadyShowing(mBaseActivity)){
            Intent i = ScriptSummariesActivity.CreateAppropriate(mBaseActivity);
            i.putExtra("com.selnenia.kace.common.ui.AbstractDrawerActivity.DrawerIndicatorEnabled", true);
            mBaseActivity.startActivity(i);
        }

    }

    public void onScanBarcodeItemClicked(){
        // Same guard-build-start pattern, applied to barcode scanning.
        if (mBaseActivity != null && !ScanBarcodeActivity.AlreadyShowing(mBaseActivity)){
            Intent i = ScanBarcodeActivity.CreateAppropriate(mBaseActivity);
            i.putExtra("com.selnenia.kace.common.ui.AbstractDrawerActivity.DrawerIndicatorEnabled", true);
            mBaseActivity.startActivity(i);
        }
    }
}
