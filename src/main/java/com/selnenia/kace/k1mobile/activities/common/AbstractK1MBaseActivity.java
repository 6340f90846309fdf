/*
 * Base activity for the app's screens. It adds a shared options menu with help, home, settings and
 * logout to the drawer activity, and forwards lifecycle and choice-dialog events to registered
 * extension handlers. Handlers receive onCreate and onStart through a main-thread Handler post,
 * which runs after the current lifecycle method returns. That lets handlers added later in a
 * subclass's onCreate still get those calls. Save, restore and dialog events are forwarded at
 * once, in the order the handlers were added.
 */
package com.selnenia.kace.k1mobile.activities.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;

import com.selnenia.kace.common.ui.AbstractDrawerActivity;
import com.selnenia.kace.common.ui.ChoiceDialogFragment;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.help.HelpActivity;
import com.selnenia.kace.k1mobile.activities.home.HomeActivity;
import com.selnenia.kace.k1mobile.activities.settings.SettingsActivity;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.ui.LogoutDialogFragment;
import com.selnenia.kace.k1mobile.utilities.AbstractExtensionHandler;

import java.util.ArrayList;

/**
 * Abstract base activity for all K1Mobile activities.
 * Contains an action bar with a drawer.
 *
 */
public abstract class AbstractK1MBaseActivity extends AbstractDrawerActivity implements ChoiceDialogFragment.Callback {


    /**
     * Null until the first addHandler call, so every loop below checks for null first.
     */
    private ArrayList<AbstractExtensionHandler> handlers = null;
    /**
     * Created during construction, so its posts run on the thread that built the activity.
     */
    private Handler handlerInitScheduler = new Handler();

    /**
     * Nothing checks for duplicates; a handler added twice receives every event twice.
     */
    public void addHandler(AbstractExtensionHandler handler) {
        if (handlers == null) {
            handlers = new ArrayList<>();
        }
        handlers.add(handler);
    }

    /**
     * Does nothing when no handler has been added.
     */
    public void refreshHandlers() {
        if (handlers != null) {
            for (AbstractExtensionHandler handler : handlers) {
                handler.refresh();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Posted rather than called directly, so handlers registered after super.onCreate in a
        // subclass still get onCreate. On a first launch they receive a null bundle.
        handlerInitScheduler.post(new Runnable() {
            @Override
            public void run() {
                if (handlers != null) {
                    for (AbstractExtensionHandler handler : handlers) {
                        handler.onCreate(savedInstanceState);
                    }
                }
            }
        });

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (handlers != null) {
            for (AbstractExtensionHandler handler : handlers) {
                handler.onSaveInstanceState(outState);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (handlers != null) {
            for (AbstractExtensionHandler handler : handlers) {
                // Restore passes the bundle to each handler's onRestoreInstanceState.
                handler.onRestoreInstanceState(savedInstanceState);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //This prevents code duplication. By default when accessed by the owning activity,
        //extension handlers to not need their own onStart, and can instead rely
        //on the owning activity's onStart instead. If any handler handles it's own
        //copy of onStart, then the owning activity can just override this behavior.
        handlerInitScheduler.post(new Runnable() {
            @Override
            public void run() {
                if (handlers != null) {
                    for (AbstractExtensionHandler handler : handlers) {
                        handler.onStart();
                    }
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_all, menu);
        super.onCreateOptionsMenu(menu);
        // With no session, settings, logout and home are hidden and only help stays visible.
        if (K1000.getSession() == null) {
            menu.findItem(R.id.menu_settings).setVisible(false);
            menu.findItem(R.id.menu_logout).setVisible(false);
            menu.findItem(R.id.menu_home).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_help) {
            startActivity(new Intent(this, HelpActivity.class));
            return true;
        } else if (item.getItemId() == R.id.menu_home) {
            Intent intent = new Intent(this, HomeActivity.getHomeActivity());
            // CLEAR_TOP removes the activities above an existing home instance instead of stacking
            // a new home on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            return true;
        } else if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (item.getItemId() == R.id.menu_logout) {
            // Logout waits for the user to confirm in a dialog.
            LogoutDialogFragment.confirmLogout(this);
            return true;
        }
        // Items not handled here go to the drawer base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void choiceDialogItemSelected(Long selectedID, Bundle data) {
        if (handlers != null) {
            for (AbstractExtensionHandler handler : handlers) {
                // Only handlers that implement ChoiceDialogFragment.Callback get the selection;
                // other handlers are skipped.
                if (handler instanceof ChoiceDialogFragment.Callback) {
                    ((ChoiceDialogFragment.Callback) handler).choiceDialogItemSelected(selectedID, data);
                }
            }
        }
    }

    @Override
    public void choiceDialogDismissed(Bundle data) {
        if (handlers != null) {
            for (AbstractExtensionHandler handler : handlers) {
                // Dismissal is forwarded to the same handlers that receive selections.
                if (handler instanceof ChoiceDialogFragment.Callback) {
                    ((ChoiceDialogFragment.Callback) handler).choiceDialogDismissed(data);
                }
            }
        }
    }
}
