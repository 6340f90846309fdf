package com.selnenia.kace.k1mobile.fragments.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.network.ssl.SSLCertificate;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AlertDialogFragment;
import com.selnenia.kace.common.ui.BaseSpiceActivity;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.home.HomeActivity;
import com.selnenia.kace.k1mobile.activities.login.LoginActivity;
import com.selnenia.kace.k1mobile.activities.login.PinActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.ExistingTicketActivity;
import com.selnenia.kace.k1mobile.domain.SessionInformation;
import com.selnenia.kace.k1mobile.domain.Version;
import com.selnenia.kace.k1mobile.fragments.common.AbstractLoginFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.preferences.LoginCredentials;
import com.selnenia.kace.k1mobile.preferences.Preferences;
import com.selnenia.kace.k1mobile.preferences.Security;
import com.octo.android.robospice.SpiceManager;

import java.io.IOException;
import java.io.Serializable;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.apache.http.auth.AuthenticationException;
import org.json.JSONException;

/**
 * A Fragment to handle the PIN input screen
 */
public class PinFragment extends AbstractLoginFragment {

    private static final String ERROR_SETTING_PIN_DIALOG_ALERT = "ErrorSettingPinAlertDialog";
    private static final String PIN_ERROR_DIALOG_ALERT = "PinErrorAlertDialog";
    private static final String PIN_MISMATCH_DIALOG_ALERT = "PinMismatchAlertDialog";
    private static final String PIN_WIPED_DIALOG_ALERT = "PinWipedAlertDialog";
    private static final String WEB_REQUEST_LOOKUP_FAILED_ALERT = "WebRequestFailedAlertDialog";

    private static final int SHOW_PIN_MISMATCH_DIALOG_ALERT = 1;
    private static final int SHOW_PIN_ERROR_DIALOG_ALERT = 2;
    private static final int SHOW_ERROR_SETTING_PIN_DIALOG_ALERT = 3;
    private static final int SHOW_PIN_WIPED_DIALOG_ALERT = 4;
    private static final int SHOW_WEB_REQUEST_LOOKUP_FAILED_ALERT = 5;

    /** Current app state */
    private AppState mAppState;

    /** The stored login credentials */
    LoginCredentials mCreds;

    /** The received credential key from the login activity */
    String mCredentialKey = null;

    /** The login listener */
    OnNetUIListener<SessionInformation> mLoginListener;

    /** The version listener */
    OnNetUIListener<Version> mVersionListener;

    /** The first entry box */
    @BindView(R.id.pinBox0)
    EditText mPinBox0;

    /** The second entry box */
    @BindView(R.id.pinBox1)
    EditText mPinBox1;

    /** The third entry box */
    @BindView(R.id.pinBox2)
    EditText mPinBox2;

    /** The fourth entry box */
    @BindView(R.id.pinBox3)
    EditText mPinBox3;

    /** The title text box */
    @BindView(R.id.titleBox)
    TextView mTitleBox;

    /** Whether or not we're setting the PIN. */
    boolean mSet;

    /** Whether or not we're removing the PIN. */
    boolean mRemove;

    /** Whether the user asked to reset the PIN */
    boolean userInitiatedPinReset = false;

    /**
     * Call when a user clicks the 0 button
     * @param v View being clicked
     */
    @OnClick(R.id.button0)
    public void onClickButton0(View v) {
        enterNumber(0);
    }

    /**
     * Call when a user clicked the 1 button
     * @param v View being clicked
     */
    @OnClick(R.id.button1)
    public void onClickButton1(View v) {
        enterNumber(1);
    }

    /**
     * Call when a user clicks the 2 button
     * @param v View being clicked
     */
    @OnClick(R.id.button2)
    public void onClickButton2(View v) {
        enterNumber(2);
    }

    /**
     * Call when a user clicks the 3 button
     * @param v View being clicked
     */
    @OnClick(R.id.button3)
    public void onClickButton3(View v) {
        enterNumber(3);
    }

    /**
     * Call when a user clicks the 4 button
     * @param v View being clicked
     */
    @OnClick(R.id.button4)
    public void onClickButton4(View v) {
        enterNumber(4);
    }

    /**
     * Call when a user clicks the 5 button
     * @param v View being clicked
     */
    @OnClick(R.id.button5)
    public void onClickButton5(View v) {
        enterNumber(5);
    }

    /**
     * Call when a user clicks the 6 button
     * @param v View being clicked
     */
    @OnClick(R.id.button6)
    public void onClickButton6(View v) {
        enterNumber(6);
    }

    /**
     * Call when a user clicks the 7 button
     * @param v View being clicked
     */
    @OnClick(R.id.button7)
    public void onClickButton7(View v) {
        enterNumber(7);
    }

    /**
     * Call when a user clicks the 8 button
     * @param v View being clicked
     */
    @OnClick(R.id.button8)
    public void onClickButton8(View v) {
        enterNumber(8);
    }
    /**
     * Call when a user clicks the 9 button
     * @param v View being clicked
     */
    @OnClick(R.id.button9)
    public void onClickButton9(View v) {
        enterNumber(9);
    }

    /**
     * Call when a user clicks the exit button
     * @param v View being clicked
     */
    @OnClick(R.id.buttonExit)
    public void onClickButtonExit(View v) {
        getActivity().finish();
    }

    /**
     * Call when a user clicks the backspace button
     * @param v View being clicked
     */
    @OnClick(R.id.buttonBackspace)
    public void onClickButtonDelete(View v) {
        deleteLast();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_pin, null);
        ButterKnife.bind(this, view);

        // Restore the state of the pin boxes
        mPinBox0.setText(mAppState.mPinBoxVal0);
        mPinBox1.setText(mAppState.mPinBoxVal1);
        mPinBox2.setText(mAppState.mPinBoxVal2);
        mPinBox3.setText(mAppState.mPinBoxVal3);
        if (!mAppState.mTitleBoxValue.isEmpty())
            mTitleBox.setText(mAppState.mTitleBoxValue);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Make sure to not use an existing unique key
        Preferences.getInstance().clearUniqueKey();

        // Initialize the current app state
        mAppState = new AppState();

        // Retain across configuration changes
        setRetainInstance(true);

        setupListeners();

        // Flag that the PIN screen is required
        K1MobileApplication.setRequiresPinScreen(true);
    }

    /**
     * Initializes UI Network listeners. It is intended to be called in onCreate() method.
     */
    private void setupListeners() {
        mLoginListener = new OnNetUIListener<SessionInformation>(getActivity(), OnNetListener.Timeout.IGNORE, true,
                getString(R.string.login_progress_dialog)) {
            @Override
            protected void onNetUISuccess(SessionInformation result) {
                // Get the session information
                SessionInformation si = K1000.getSession().getSessionInfo();

                // Create the new login credentials
                LoginCredentials cred = new LoginCredentials();
                cred.server = mCreds.server;
                cred.user = mCreds.user;
                cred.pass = mCreds.pass;
                cred.organization = mCreds.organization;
                cred.ssl = mCreds.ssl;
                cred.organizationId = si.currentOrganization;
                cred.serialNumber = si.serialNumber;
                cred.ssl = si.ssl;
                Preferences.getInstance().addLoginCredentials(cred);

                // Check for a newer application, and the get the api version
                Utilities.checkForNewerApplication(cred.server, si.restApiVersion);
                getApiVersion(cred.server, cred.user, cred.pass, cred.organization, si.ssl);
            }

            @Override
            protected void onNetUICancel() {
                onLoginCancelled(mCreds);
            }

            @Override
            protected void onNetUIFailure(Throwable error) {
                onLoginFailed(mCreds, error); // Show the login activity
            }
        };

        mVersionListener = new OnNetUIListener<Version>(getActivity(), OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(Version result) {
                // The PIN screen is no longer required
                K1MobileApplication.setRequiresPinScreen(false);

                if (!result.containsKey("version")) {
                    // The server didn't report a version
                    Intent intent = new Intent(PinFragment.this.getActivity(), LoginActivity.class);
                    intent.putExtra("LoginCredentials", mAppState.mCred);
                    intent.putExtra("Error2", "Version");
                    // Pass any Intent data to the login activity
                    intent.putExtras(PinFragment.this.getActivity().getIntent());
                    startActivity(intent);
                } else {
                    // If launched from a ticket notification, open that ticket
                    long ticketId = PinFragment.this.getActivity().getIntent().getLongExtra("TicketID", 0);
                    if (ticketId != 0) {
                        ExistingTicketActivity.startActivityForNotification(
                                K1MobileApplication.getAppContext(),
                                ticketId);
                    } else {
                        // Check if this an automatically resumed session
                        if (mActivity.getIntent().getBooleanExtra("ResumeSession", false)) {
                            // Ask the pin activity to resume the old session
                            ((PinActivity) mActivity).resumeOldSession();
                            return;
                        }

                        // Pass any Intent data to the home activity
                        Intent intent = new Intent(PinFragment.this.getActivity(), HomeActivity.getHomeActivity());
                        intent.putExtras(PinFragment.this.getActivity().getIntent());
                        startActivity(intent);
                    }
                    PinFragment.this.getActivity().overridePendingTransition(R.anim.flip_from_right,
                            R.anim.flip_to_left);
                }
            }

            @Override
            protected void onNetUIFailure(Throwable error) {
                Intent intent = new Intent(PinFragment.this.getActivity(), LoginActivity.class);
                intent.putExtra("LoginCredentials", mAppState.mCred);
                String msg = error != null && error.getMessage() != null ? error.getMessage() : "";
                if (msg.contains("401") || (error instanceof AuthenticationException)) {
                    intent.putExtra("Error2", "Auth");
                } else if (msg.contains("403")) {
                    // A 403 may mean the mobile API is disabled rather than a bad login,
                    // so check the message returned by the server.
                    if (msg.contains("API disabled")) {
                        // The mobile API is disabled on the server
                        intent.putExtra("Error2", "NoMobile");
                    } else {
                        // This is probably a real authentication failure
                        intent.putExtra("Error2", "BadLogin");
                    }
                } else if (error instanceof IOException) {
                    intent.putExtra("Error2", "Net");
                } else if (error instanceof JSONException) {
                    intent.putExtra("Error2", "JSON");
                } else {
                    intent.putExtra("Error2", "Unknown");
                }

                // Pass any Intent data to the login activity
                intent.putExtras(PinFragment.this.getActivity().getIntent());

                startActivity(intent);
            }

            @Override
            public void onNetUIRequestNotFound() {
                SpiceTask task = K1000.getSession().getApiVersion(
                        mAppState.mCred.server, mAppState.mCred.ssl, mVersionListener);
                mAppState.mRequestKey = task.getSpiceKey();
                getSpiceManager().execute(task, task.getSpiceKey(), 3600000L, mVersionListener);
            }
        };
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the state of the pin boxes
        mAppState.mPinBoxVal0 = mPinBox0.getText().toString();
        mAppState.mPinBoxVal1 = mPinBox1.getText().toString();
        mAppState.mPinBoxVal2 = mPinBox2.getText().toString();
        mAppState.mPinBoxVal3 = mPinBox3.getText().toString();
        mAppState.mTitleBoxValue = mTitleBox.getText().toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mLoginListener != null)
            mLoginListener.onNewActivity(getActivity());
        if (mVersionListener != null)
            mVersionListener.onNewActivity(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SHOW_PIN_MISMATCH_DIALOG_ALERT: {
                // Clear the current values
                mAppState.mPrior = null;
                mAppState.mWrongCount = 0;
                clearPin();
                mTitleBox.setText(R.string.pin_enter_pin);
                break;
            }

            case SHOW_PIN_ERROR_DIALOG_ALERT: {
                clearPin();
                break;
            }

            case SHOW_ERROR_SETTING_PIN_DIALOG_ALERT: {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtras(getActivity().getIntent());
                startActivity(intent);
                break;
            }

            case SHOW_PIN_WIPED_DIALOG_ALERT: {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtras(getActivity().getIntent());
                startActivity(intent);
                // Prevent animation when going to add login
                getActivity().overridePendingTransition(0, 0);
                break;
            }
            case SHOW_WEB_REQUEST_LOOKUP_FAILED_ALERT: {
                exitPinScreen();
                break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Create listeners for any outstanding requests
        if (mFragmentIsBeingRestored && mAppState.mRequestKey != null &&
                mAppState.mCred != null) {
            // Listen for the version
            getSpiceManager().addListenerIfPending(Version.class, mAppState.mRequestKey,
                    mVersionListener);
        }

        // Check whether the PIN is being set or removed
        mSet = getActivity().getIntent().getBooleanExtra("SetPin", false);
        mRemove = getActivity().getIntent().getBooleanExtra("Remove", false);

        // Look to see if we're launched with a credential key
        mCredentialKey = getActivity().getIntent().getStringExtra("CredentialKey");

        // Find the associated server
        lookForCredentials();

        Bundle notificationBundle = getActivity().getIntent().getExtras();
        if (notificationBundle != null) {
            String sender = notificationBundle.getString("sender");
            if (sender != null && sender.equals("reset_passcode")) {
                userInitiatedPinReset = true;
            }
        }
        // Start any incomplete requests so they will deliver their result
        checkForIncompleteLogin(mLoginListener);
    }

    /**
     * Enter a PIN number into the next available box
     * @param number Number to enter into the PIN boxes.
     */
    void enterNumber(int number) {
        if (mPinBox0.getText().toString().length() == 0) {
            mPinBox0.setText("" + number);
        } else if (mPinBox1.getText().toString().length() == 0) {
            mPinBox1.setText("" + number);
        } else if (mPinBox2.getText().toString().length() == 0) {
            mPinBox2.setText("" + number);
        } else if (mPinBox3.getText().toString().length() == 0) {
            mPinBox3.setText("" + number);
            if (mSet || userInitiatedPinReset) {
                // Create a confirmation request
                if (mAppState.mPrior == null) {
                    mAppState.mPrior = mPinBox0.getText().toString() + mPinBox1.getText().toString()
                            + mPinBox2.getText().toString() + mPinBox3.getText().toString();

                    // Animate the transition between entering the pin and confirming it with a fade
                    Animation fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
                    fadeOutAnim.setDuration(750);

                    fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mTitleBox.setText(R.string.pin_reenter_pin);
                            clearPin();
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    mTitleBox.startAnimation(fadeOutAnim);
                } else {
                    // Try to set the pin
                    if (mAppState.mPrior.equals(mPinBox0.getText().toString() + mPinBox1.getText().toString()
                            + mPinBox2.getText().toString() + mPinBox3.getText()
                            .toString())) {
                        if (userInitiatedPinReset) {
                            Preferences instance = Preferences.getInstance();
                            // Save a copy of the credentials, since setting the pin may wipe them
                            List<LoginCredentials> creds = instance.getLoginCredentials();
                            if (instance.setPin(mAppState.mPrior)) {
                                // Now restore
                                instance.setLoginCredentials(creds);
                                getActivity().finish();
                            } else {
                                showPinError();
                            }
                        } else if (Preferences.getInstance().setPin(mAppState.mPrior)) {
                            // Success
                            login();
                        } else {
                            showPinError();
                        }
                    } else {
                        // Send up a warning message
                        AlertDialogFragment dialog = AlertDialogFragment.newInstance(getString(R.string.error),
                                getString(R.string.error_pins_dont_match),
                                R.string.ok, android.R.drawable.ic_dialog_alert, null);
                        dialog.setTargetFragment(PinFragment.this, SHOW_PIN_MISMATCH_DIALOG_ALERT);
                        dialog.show(getFragmentManager(), PIN_MISMATCH_DIALOG_ALERT);
                    }
                }
            } else {
                // Try to verify the pin and log in
                if (Preferences.getInstance().verifyPin(mPinBox0.getText().toString() + mPinBox1.getText().toString()
                        + mPinBox2.getText().toString() + mPinBox3.getText()
                        .toString())) {
                    Preferences.getInstance().setWrongPinCount(0);
                    // Before exiting the pin screen, make sure a web request lookup didn't fail.
                    Uri webUrl = getActivity().getIntent().getParcelableExtra("WebLookupFailure");
                    if (webUrl != null) {
                        // Send up a warning message and inform the url couldn't be found in launcher.
                        AlertDialogFragment dialog = AlertDialogFragment.newInstance(getString(R.string.error),
                                getString(R.string.error_web_request_unknown_server),
                                R.string.ok, android.R.drawable.ic_dialog_alert, null);
                        dialog.setTargetFragment(PinFragment.this, SHOW_WEB_REQUEST_LOOKUP_FAILED_ALERT);
                        dialog.show(getFragmentManager(), WEB_REQUEST_LOOKUP_FAILED_ALERT);
                    } else {
                        // No web lookup failed and the pin was correct.
                        // Exit the pin screen and continue logging in.
                        exitPinScreen();
                    }
                } else {
                    // Send up a warning message
                    int attemptsLimit = Preferences.getInstance().getMaxPinAttempts();
                    mAppState.mWrongCount = Preferences.getInstance().getWrongPinCount() + 1;
                    Preferences.getInstance().setWrongPinCount(mAppState.mWrongCount);
                    if (mAppState.mWrongCount < attemptsLimit) {
                        String message;

                        // Show remaining attempts if more than 1
                        if ((attemptsLimit - mAppState.mWrongCount) > 1) {
                            message = String.format(getString(R.string.error_wrong_pin_many_left),
                                    (attemptsLimit - mAppState.mWrongCount));
                        } else {
                            // Otherwise, warn that it is your last try
                            message = getString(R.string.error_wrong_pin_one_left);
                        }

                        // Send up a warning message

                        AlertDialogFragment dialog = AlertDialogFragment.newInstance(getString(R.string.error),
                                message, R.string.ok,
                                android.R.drawable.ic_dialog_alert, null);
                        dialog.setTargetFragment(PinFragment.this, SHOW_PIN_ERROR_DIALOG_ALERT);
                        dialog.show(getFragmentManager(), PIN_ERROR_DIALOG_ALERT);
                    } else {
                        // Wipe out all data
                        wipeStoredData();
                    }
                }
            }
        }
    }

    /**
     * Look for login credentials in the intent, by credential key or from the last server used
     */
    void lookForCredentials() {
        mCreds = (LoginCredentials) getActivity().getIntent().getSerializableExtra(
                "LoginCredentials");
        if (mCreds == null) {
            // Use the credential key if one was given
            if(mCredentialKey != null) {
                mCreds = Preferences.getInstance().getLoginCredentials(mCredentialKey);
            } else {
                // No credentials specified, so assume the last one used
                mCreds = Preferences.getInstance().getLastUsedLoginCredential();
            }
        }
    }

    /**
     * Exits the pin screen to begin logging in, if credentials can be used,
     * or send up the login activity.
     */
    void exitPinScreen() {
        lookForCredentials();
        if (mCreds != null) {
            login();
        } else {
            // No credentials found, so show the add login option
            Intent intent = new Intent(K1MobileApplication.getAppContext(), LoginActivity.class);
            // Pass any Intent data to the login activity
            intent.putExtras(getActivity().getIntent());
            startActivity(intent);
            // Prevent animation when going to add login
            getActivity().overridePendingTransition(0, 0);
        }
    }

    /** Display a message about pin setting error */
    void showPinError() {
        // Send up a warning message
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(getString(R.string.error),
                getString(R.string.error_setting_pin),
                R.string.ok, android.R.drawable.ic_dialog_alert, null);
        dialog.setTargetFragment(PinFragment.this, SHOW_ERROR_SETTING_PIN_DIALOG_ALERT);
        dialog.show(getFragmentManager(), ERROR_SETTING_PIN_DIALOG_ALERT);
    }

    /** Wipes all stored data */
    void wipeStoredData() {
        // Remove the PIN
        Security.clearHash();

        // Wipe all stored information
        Preferences.getInstance().wipeAllInfomation();

        // Send up a warning message
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(getString(R.string.error),
                getString(R.string.error_info_wiped),
                R.string.ok, android.R.drawable.ic_dialog_alert, null);
        dialog.setTargetFragment(PinFragment.this, SHOW_PIN_WIPED_DIALOG_ALERT);
        dialog.show(getFragmentManager(), PIN_WIPED_DIALOG_ALERT);
    }

    /** Clears the PIN entry boxes */
    void clearPin() {
        mPinBox0.setText("");
        mPinBox1.setText("");
        mPinBox2.setText("");
        mPinBox3.setText("");
    }

    /** Erase the last entry */
    void deleteLast() {
        if (mPinBox3.getText().toString().length() > 0) {
            mPinBox3.setText("");
        } else if (mPinBox2.getText().toString().length() > 0) {
            mPinBox2.setText("");
        } else if (mPinBox1.getText().toString().length() > 0) {
            mPinBox1.setText("");
        } else if (mPinBox0.getText().toString().length() > 0) {
            mPinBox0.setText("");
        }
    }

    /**
     * Make a spice request to the API to see the build version
     * @param server Server name
     * @param user login username
     * @param pass login password
     * @param organization Organization string
     * @param ssl SSL on/off of the current login
     */
    private void getApiVersion(String server, String user, String pass, String organization, boolean ssl) {
        // Save the credentials
        mAppState.mCred = new LoginCredentials();
        mAppState.mCred.server = server;
        mAppState.mCred.user = user;
        mAppState.mCred.pass = pass;
        mAppState.mCred.organization = organization;
        mAppState.mCred.ssl = ssl;

        // Create a request for the api version and add to spice
        SpiceTask task = K1000.getSession().getApiVersion(server, ssl, mVersionListener);
        mAppState.mRequestKey = task.getSpiceKey();
        getSpiceManager().execute(task, task.getSpiceKey(), 3600000L, mVersionListener);
    }

    /** Login to the server using the stored credentials and any accepted invalid certificates */
    private void login() {
        login(EnumSet.noneOf(SSLCertificate.Trust.class));
    }

    /**
     * Login to the server using the stored credentials and the given accepted invalid certificates
     * @param trust Invalid SSL certificates to trust during login
     */
    private void login(Set<SSLCertificate.Trust> trust) {
        verifySession(mCreds.server, mCreds.user, mCreds.pass, mCreds.organization, mCreds.ssl,
                trust, mLoginListener);
    }

    public void onLoginFailed(LoginCredentials cred, Throwable error) {
        // Show an error message from logging in
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("LoginCredentials", cred);
        String msg = error != null && error.getMessage() != null ? error.getMessage() : "";
        if (msg.contains("401") || (error instanceof AuthenticationException)) {
            intent.putExtra("Error2", "Auth");
        } else if (msg.contains("403")) {
            // A 403 may mean the mobile API is disabled rather than a bad login,
            // so check the message returned by the server.
            if (msg.contains("API disabled")) {
                // The mobile API is disabled on the server
                intent.putExtra("Error2", "NoMobile");
            } else {
                // This is probably a real authentication failure
                intent.putExtra("Error2", "BadLogin");
            }
        } else if (error instanceof IOException) {
            intent.putExtra("Error2", "Net");
        } else if (error instanceof JSONException) {
            intent.putExtra("Error2", "JSON");
        } else {
            intent.putExtra("Error2", "Unknown");
        }
        // Pass any Intent data to the login activity
        intent.putExtras(getActivity().getIntent());
        startActivity(intent);
    }

    public void onLoginCancelled(LoginCredentials cred) {
        // Show the login activity
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("LoginCredentials", cred);
        // Pass any Intent data to the login activity
        intent.putExtras(getActivity().getIntent());
        startActivity(intent);
    }

    @Override
    protected SpiceManager getSpiceManager() {
        return ((BaseSpiceActivity) getActivity()).getSpiceManager();
    }

    /**
     * State information to be saved across orientation changes
     */
    private static class AppState implements Serializable {
        /** The serial version UID */
        private static final long serialVersionUID = 1L;

        /** The current Spice Request. */
        String mRequestKey;

        /** The server and login credentials */
        LoginCredentials mCred;

        /** The current first digit */
        public String mPinBoxVal0 = "";

        /** The current second digit */
        public String mPinBoxVal1 = "";

        /** The current third digit */
        public String mPinBoxVal2 = "";

        /** The current fourth digit */
        public String mPinBoxVal3 = "";

        /** The number of PIN retries used */
        public int mWrongCount = 0;

        /** The value of the first PIN entry */
        public String mPrior = null;

        /** The value of the title text box */
        public String mTitleBoxValue = "";
    }
}
