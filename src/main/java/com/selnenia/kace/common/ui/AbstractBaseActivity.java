package com.selnenia.kace.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.utilities.TypefaceOverride;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.InitialActivity;
import com.selnenia.kace.k1mobile.activities.common.WebViewActivity;
import com.selnenia.kace.k1mobile.activities.help.AboutActivity;
import com.selnenia.kace.k1mobile.activities.help.HelpActivity;
import com.selnenia.kace.k1mobile.activities.login.LoginActivity;
import com.selnenia.kace.k1mobile.activities.login.LoginCredentialsChoiceActivity;
import com.selnenia.kace.k1mobile.activities.login.PinActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Base Activity for K1 Mobile
 */
public abstract class AbstractBaseActivity extends BaseSpiceActivity implements NotifiableActivity,
        ProgressDialogFragment.Callback, AlertDialogFragment.Callback {

    /**
     * Prefix for the keys stored in the error dialog arguments.
     */
    private static final String BASE = AbstractBaseActivity.class.getName() + ".";
    private static final int CONFIRM_ERROR_DIALOG_ALERT = 1;

    /**
     * This maps the short tag names used in layouts to the fully qualified framework class names.
     */
    private static final Map<String, String> fullNameMap;
    /**
     * Reference to a Progress dialog
     */
    public final static String PROGRESS_DIALOG = "progress.dialog";
    private static final String ERROR_DIALOG_ALERT = "ErrorAlertDialog";
    /**
     * Argument telling whether confirming the error dialog leaves the activity
     */
    private static final String EXIT_SET_ERROR_ALERT_DIALOG = BASE + "ExitSetErrorAlertDialog";
    private static final String REQUEST_CODE_KEY = BASE + "RequestCodeKey";

    static {
        Map<String, String> map = new HashMap<String, String>();
        map.put("View", "android.view.View");
        map.put("TextView", "android.widget.TextView");
        map.put("EditText", "android.widget.EditText");
        map.put("Button", "android.widget.Button");
        map.put("CompoundButton", "android.widget.CompoundButton");
        map.put("Switch", "android.widget.Switch");
        map.put("CheckBox", "android.widget.CheckBox");
        map.put("CheckedTextView", "android.widget.CheckedTextView");

        // The map is read-only after class initialisation, so lookups from the inflater factory
        // need no locking.
        fullNameMap = Collections.unmodifiableMap(map);
    }

    /**
     * Reference to a Waiting dialog
     */
    private ProgressDialogFragment mWaitingDialog;
    /**
     * The message for the waiting dialog
     */
    private String mWaitingMessage;

    /**
     * Boolean to indicate if the activity is active - in case you need to know
     */
    private boolean mActive = false;

    /**
     * Boolean used to indicate whether the activity is currently showing.
     */
    private boolean mShowing = false;

    /**
     * Flag to indicate if this is the first time the activity has been started.
     */
    private boolean mFirstStart = true;

    /**
     * Creates an Intent for the correct activity based on the device type.
     *
     * @param defaultClass
     *            This is the default class for phones
     * @param tabletClass
     *            This is the class for tablets
     * @return a new intent
     */
    public Intent createPhoneTabletIntent(final Class defaultClass, final Class tabletClass) {
        Intent i;
        // On tablets the tablet class is used, and on other devices the default class.
        if (VersionDependent.deviceIsTablet(this)) {
            i = new Intent(this, tabletClass);
        } else {
            i = new Intent(this, defaultClass);
        }

        return i;
    }
    /**
     * Allows activities to implement behavior when the task is starting.
     *
     * @param message
     *            The message to display while the task is running
     */
    @Override
    public synchronized void onTaskStarting(final String message) {
        // The message is stored before the no-argument overload runs, because that overload reads
        // it.
        mWaitingMessage = message;
        onTaskStarting();
    }

    /**
     * Allows activities to implement behavior when the task is starting. This
     * implementation shows the progress dialog if a waiting message has been set.
     */
    @Override
    public synchronized void onTaskStarting() {
        // The dialog appears only once a message has been set. The message is kept afterwards, so
        // a later call to onTaskStarting() with no argument shows it again.
        if (mWaitingMessage != null) {
            if (mWaitingDialog != null) {
                mWaitingDialog.dismiss();
            }
            mWaitingDialog = ProgressDialogFragment.newInstance(mWaitingMessage, false, null);
            mWaitingDialog.show(getFragmentManager(), PROGRESS_DIALOG);
        }
    }

    @Override
    public void progressDialogCancelled(final Bundle args) {
        // Cancelling the progress dialog cancels every pending request on this activity's
        // SpiceManager, not only the one the dialog was shown for.
        getSpiceManager().cancelAllRequests();
    }

    /**
     * Allows activities to implement behavior when the task is stopping. This implementation will dismiss the
     * progress dialog.
     */
    @Override
    public synchronized void onTaskStopping() {
        // The dialog is dismissed, but the reference is kept and is replaced on the next start.
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super.onBackPressed so it replaces the default exit
        // animation.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home button behaves the same as back, including the slide-out animation.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The slide-in direction is the mirror of the one used in onBackPressed.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * Find the full name of a class from its short name as used in layouts.
     *
     * @param shortName
     *        The short form of the class
     *
     *        If given name does not exist in map of short to long class names, the given value
     *        is returned. This allows scenarios where the short name actually refers to a user
     *        defined class.
     *
     * @return The full name of the class
     */
    private static String getObjectFullName(final String shortName) {
        if (fullNameMap.containsKey(shortName)) {
            return fullNameMap.get(shortName);
        } else {
            return shortName;
        }
    }

    /**
     * Sets up a layout factory that applies the TypefaceOverride typeface to text views, and finishes
     * the activity when there is no session outside the screens that work without one.
     *
     * @param savedInstanceState
     *            bundle containing all the information from the last time this instance was created
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = getLayoutInflater();
        layoutInflater.setFactory(new LayoutInflater.Factory() {

            @Override
            public View onCreateView(final String name, final Context context, final AttributeSet attrs) {
                View toReturn = null;
                try {
                    LayoutInflater li = LayoutInflater.from(context);
                    String fullName = getObjectFullName(name);
                    // LayoutInflater.createView needs a fully qualified class name, so framework
                    // short tag names are expanded through fullNameMap; unknown names, such as
                    // custom views, are passed on unchanged.
                    View created = li.createView(fullName, null, attrs);
                    created.toString();
                    // Switch is checked before TextView because Switch is itself a TextView; the
                    // switch typeface applies to the text drawn on its thumb.
                    if (created instanceof Switch) {
                        ((Switch) created).setSwitchTypeface(TypefaceOverride.getDefaultTypeface(context));
                    } else if (created instanceof TextView) {
                        ((TextView) created).setTypeface(TypefaceOverride.getDefaultTypeface(context));
                    } else {
                        // Views without text are left to the default inflation
                        return toReturn;
                    }
                    toReturn = created;
                } catch (InflateException e) {
                    e.getMessage();
                } catch (ClassNotFoundException e) {
                    e.getMessage();
                }
                // A null return makes the inflater fall back to its own inflation, so only views
                // that got the typeface come from this factory.
                return toReturn;
            }
        });

        // With no session, every screen except the listed ones finishes at once. finish() does not
        // return from onCreate, so a subclass's code after super.onCreate still runs.
        if ((K1MobileApplication.getSession() == null)
                && !(this instanceof LoginActivity) && !(this instanceof PinActivity)
                && !(this instanceof InitialActivity) && !(this instanceof HelpActivity)
                && !(this instanceof WebViewActivity) && !(this instanceof AboutActivity)
                && !(this instanceof LoginCredentialsChoiceActivity)) {
            if (K1MobileApplication.getAppContext() == null) {
                DebugLog.d("context is null in AbstractBaseActivity.onCreate");
            }
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mActive = true;
        // onFirstStart runs once per instance. The flag is cleared only after the call, so if
        // onFirstStart throws, it runs again on the next start.
        if (mFirstStart) {
            onFirstStart();
            mFirstStart = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mShowing = true;
        K1MobileApplication.clearBackgroundedFlag();
    }

    @Override
    public void onPause() {
        super.onPause();
        mShowing = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        mActive = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onRestart is always followed by onStart, which sets mActive again.
        mActive = true;
    }

    /**
     * Called when the activity is first started (onStart) but not when the activity is restarted (onReStart).
     */
    public void onFirstStart() {
    }

    /**
     * Used to check if the activity is currently showing.
     *
     * @return whether the activity is showing
     */
    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public boolean isActive() {
        return mActive;
    }

    public void error(int titleId, int messageId,
                      int tryAgainMessage, Throwable e, boolean isBlockingErr) {
        String message = getString(messageId);
        // The cause's message is preferred over the exception's own, and only one level deep. For
        // example, a wrapped network error shows the inner error text under the resource message.
        if (e != null) {
            if (e.getCause() != null) {
                message = message + "\n\n" + e.getCause().getLocalizedMessage();
                DebugLog.e("error --> " + e.getCause().getLocalizedMessage());
            } else {
                message = message + "\n\n" + e.getLocalizedMessage();
                DebugLog.e("error --> " + e.getLocalizedMessage());
            }
        }

        Bundle bundle = new Bundle();
        // The request code lets alertDialogPositiveButtonClicked tell this error dialog apart from
        // other alerts that share the callback.
        bundle.putInt(REQUEST_CODE_KEY, CONFIRM_ERROR_DIALOG_ALERT);
        bundle.putBoolean(EXIT_SET_ERROR_ALERT_DIALOG, isBlockingErr);
        AlertDialogFragment anf = AlertDialogFragment.newInstance(titleId,
                message, tryAgainMessage, android.R.drawable.ic_dialog_alert, bundle);
        // The dialog cannot be cancelled, so the positive button is the only way out, and its
        // callback always runs.
        anf.setCancelable(false);
        anf.show(this.getFragmentManager(), ERROR_DIALOG_ALERT);
    }

    @Override
    public void alertDialogPositiveButtonClicked(Bundle args) {
        if (args.containsKey(REQUEST_CODE_KEY) &&
                args.getInt(REQUEST_CODE_KEY) == CONFIRM_ERROR_DIALOG_ALERT) {
            // A missing flag counts as non-blocking, so the activity stays open.
            boolean finishFlag = args.containsKey(EXIT_SET_ERROR_ALERT_DIALOG)
                    ? args.getBoolean(EXIT_SET_ERROR_ALERT_DIALOG) : false;
            if (finishFlag) {
                // For a blocking error, leaving through onBackPressed gives the same animation as
                // a user back press.
                onBackPressed();
            }
        }
    }

    @Override
    public void alertDialogNegativeButtonClicked(Bundle args) {

    }

    @Override
    public void alertDialogNeutralButtonClicked(Bundle args) {

    }
}
