/*
 * Drives the login screen. It checks the server address the user types by fetching that server's
 * information over HTTPS. On a REST client error it shows a certificate dialog, and on a socket
 * error it retries over plain HTTP. A verified host is kept in static fields shared by every
 * instance, and the login button is enabled only while the field text equals that host and user
 * and password are filled in. After a successful login it may ask for a PIN before saving the
 * credentials, then goes back, opens a ticket or opens the home screen. Because the fragment is
 * retained, view state is copied into an AppState on save and reapplied in onStart; otherwise
 * onStart fills the form from intent extras or the last saved credentials.
 */
package com.selnenia.kace.k1mobile.fragments.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.network.rest.RestClientException;
import com.selnenia.kace.common.network.ssl.SSLCertificate;
import com.selnenia.kace.common.network.ssl.SSLErrorFragment;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AlertDialogFragment;
import com.selnenia.kace.common.ui.BaseSpiceActivity;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.help.HelpActivity;
import com.selnenia.kace.k1mobile.activities.home.HomeActivity;
import com.selnenia.kace.k1mobile.activities.login.LoginCredentialsChoiceActivity;
import com.selnenia.kace.k1mobile.activities.login.PinActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.ExistingTicketActivity;
import com.selnenia.kace.k1mobile.domain.ServerInformation;
import com.selnenia.kace.k1mobile.domain.SessionInformation;
import com.selnenia.kace.k1mobile.fragments.common.AbstractLoginFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.network.k1000.K1000SessionHTTP;
import com.selnenia.kace.k1mobile.preferences.LoginCredentials;
import com.selnenia.kace.k1mobile.preferences.Preferences;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.http.auth.AuthenticationException;
import org.json.JSONException;

public class LoginFragment extends AbstractLoginFragment {
    /**
     * Colours for the server field's text: setServerErrorIndicator picks one by its flag, and
     * setServerSSL_Icon always resets to the normal one.
     */
    public static final int ERROR_SERVER_TEXT_COLOR = R.color.red_text;
    public static final int NORMAL_SERVER_TEXT_COLOR = R.color.black_text;
    /**
     * Boolean extra put on the intents for the help screen and the logo link, so the receiving
     * screen can tell it was opened from here.
     */
    public static final String LAUNCHED_FROM_LOGIN = "fromLoginActivity";
    private static final String PIN_NEEDED_ALERT_DIALOG = "PinNeededAlertDialog";
    /**
     * Request code given as the target code of the PIN-needed dialog; onActivityResult reads
     * result 0 as "enter a PIN" and 1 as "don't remember".
     */
    private static final int SHOW_PIN_NEEDED_ALERT_DIALOG = 1;
    /**
     * Static, so the verified host outlives the fragment and is shared by every instance; an empty
     * string means nothing is verified. setLoginButtonState and validateServer compare it to the
     * field text exactly, with no trimming or case folding.
     */
    static String mServerTested = "";                           // A verified server
    /**
     * Host whose server information is being fetched; the certificate-trust retry in
     * onActivityResult sends its request to this host, not to whatever is in the field by then.
     */
    static String mServerUntested = "";                         // A server that has not been verified
    /**
     * Both flags describe the last successful server query and mean something only while
     * mServerTested is non-empty; every failure and cancel path resets them to false together with
     * mServerTested.
     */
    static boolean mTestedServerUsesSsl = false;
    static boolean mTestedServerNeedsOrg = false;
    @BindView(R.id.serverVerifyProgress)
    ProgressBar mServerVerifyProgress;
    @BindView(R.id.server)
    EditText mServerEditText;
    @BindView(R.id.user)
    EditText mUserEditText;
    @BindView(R.id.pass)
    EditText mPassEditText;
    @BindView(R.id.organization)
    EditText mOrganizationEditText;
    @BindView(R.id.error_message)
    TextView mErrorMessage;
    @BindView(R.id.login)
    Button mLoginButton;
    @BindView(R.id.rememberLoginSwitch)
    Switch mRememberLoginSwitch;
    @BindView(R.id.savedCredentials)
    ImageView mSavedCredentials;
    /**
     * Credentials used to prefill the form: set from the "LoginCredentials" intent extra in
     * onActivityCreated, else from the last used saved set in onStart, and rebuilt from the fields
     * before the PIN screen.
     */
    LoginCredentials mLoginCredentials;
    /**
     * The listeners are kept in fields so onActivityCreated can hand them the new activity when
     * the activity is recreated while this retained fragment lives on.
     */
    OnNetUIListener<SessionInformation> mLoginListener;                       // Login info net listener
    OnNetUIListener<ServerInformation> mServerInfoUIListener;                 // Server info net listener
    OnNetListener<ServerInformation> mServerInfoNetListener;
    EventListener mEventListener;
    InputMethodManager mInputMethodManager;
    /**
     * Set in onSaveInstanceState. Because the instance is retained, onCreate does not run again on
     * recreation, so the flag stays true and onStart restores from mAppState instead of reloading
     * from the intent and preferences.
     */
    boolean mFragmentIsBeingRestored;
    /**
     * Snapshot of the view state, held in memory by the retained fragment instead of in the
     * saved-instance bundle.
     */
    private AppState mAppState = new AppState();

    /**
     * Retaining the instance keeps mAppState, the listeners and the restore flag alive across
     * activity recreation, which the restore logic in onStart depends on.
     */
    public static LoginFragment newInstance(EventListener eventListener) {
        LoginFragment fragment = new LoginFragment();
        fragment.setEventListener(eventListener);
        fragment.setRetainInstance(true);
        return fragment;
    }

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    /**
     * Copies into mAppState the view state that is read from the views. The SSL icon and the
     * server error flag need no copying because setServerSSL_Icon, removeServerSSL_Icon and
     * setServerErrorIndicator write them into mAppState every time they change.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // when the screen is rotated - save the visibility of the progress bar
        mAppState.mProgressBarVisibilityStatus = mServerVerifyProgress.getVisibility();

        mAppState.mErrorVisible = mErrorMessage.getVisibility();
        mAppState.mErrorText = mErrorMessage.getText();

        mAppState.mLoginButtonEnabled = mLoginButton.isEnabled();
        mAppState.mOrgFieldVisibilityStatus = mOrganizationEditText.getVisibility();
        mAppState.mSavedCredentialsImageVisible = mSavedCredentials.getVisibility();

        if (mLoginCredentials == null) {
            mLoginCredentials = new LoginCredentials();
        }

        // Makes the next onStart take the restore branch instead of refilling the fields, which
        // would otherwise overwrite what the user typed and start a new server check.
        mFragmentIsBeingRestored = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Preferences.getInstance().clearUniqueKey();

        // A newly created instance starts in load mode, so its first onStart fills the form from
        // the intent or from preferences.
        mFragmentIsBeingRestored = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Replaced every time the activity is created and may be null; onStart then falls back to
        // the last used saved credentials.
        mLoginCredentials = (LoginCredentials) getActivity().getIntent().getSerializableExtra("LoginCredentials");

        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // The listeners outlive the activity that created them, so each one that exists is handed
        // the new activity through onNewActivity.
        if (mServerInfoUIListener != null) {
            mServerInfoUIListener.onNewActivity(getActivity());
        }
        if (mServerInfoNetListener != null) {
            mServerInfoNetListener.onNewActivity(getActivity());
        }
        if (mLoginListener != null) {
            mLoginListener.onNewActivity(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with a null parent; the view returned is what the fragment manager attaches.
        View view = inflater.inflate(R.layout.activity_login, null);

        ButterKnife.bind(this, view);

        // Android gives password input types a monospace face by default; resetting it makes the
        // password field match the other fields.
        mPassEditText.setTypeface(Typeface.DEFAULT);

        // set up the login action for the organization field
        mOrganizationEditText.setImeActionLabel(getString(R.string.ime_login), KeyEvent.KEYCODE_ENTER);
        mOrganizationEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        return view;
    }

    /**
     * Opens the website linked to the logo
     */
    @OnClick(R.id.dellLogoImageView)
    public void onClickDellLogo(View view) {
        // Opens the URL stored in a string resource with whatever app handles ACTION_VIEW, tagged
        // with the from-login flag.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.dellLogoUrl)));
        intent.putExtra(LoginFragment.LAUNCHED_FROM_LOGIN, true);

        startActivity(intent);
    }

    @OnClick(R.id.helpActionTextView)
    public void onClickHelp(View view) {
        // Copies every extra of this screen's intent so the help screen sees the same extras, plus
        // the from-login flag. The transition animation is applied only if a host listener was
        // set.
        Intent intent = new Intent(getActivity(), HelpActivity.class);
        intent.putExtras(getActivity().getIntent());
        intent.putExtra(LAUNCHED_FROM_LOGIN, true);

        startActivity(intent);
        if (mEventListener != null) {
            mEventListener.overridePendingTransition(R.anim.flip_from_right, R.anim.flip_to_left);
        }
    }

    @OnFocusChange(R.id.server)
    void onFocusChangedServer(boolean hasFocus) {
        // validateServer can start a network request through the spice manager, so focus changes
        // that arrive while there is none are ignored.
        if (getSpiceManager() == null) {
            return;
        }

        // Checks only when focus leaves a non-empty field; leaving an empty field shows no error
        // here, and formIsComplete reports it at login.
        if (!hasFocus && !mServerEditText.getText().toString().isEmpty()) {
            validateServer();
        }
    }

    @OnTextChanged(value = R.id.server, callback = OnTextChanged.Callback.BEFORE_TEXT_CHANGED)
    void onBeforeTextChangedServer(CharSequence s, int start, int before, int count) {
        //clear the error because the server address changed
        clearError();

        // Any edit to a verified address drops the derived state (icon, org field, password Enter
        // action, button), but mServerTested itself stays set, so typing the same host back can
        // restore it without a request.
        if (!mServerTested.isEmpty()) {
            invalidateServer();
        }
    }

    @OnTextChanged(value = R.id.server, callback = OnTextChanged.Callback.TEXT_CHANGED)
    void onTextChangedServer(CharSequence s, int start, int before, int count) {
        //clear the error because the server address changed
        setServerErrorIndicator(false);

        setLoginButtonState();

        // If the text is again equal to the verified host, validateServer takes its cached branch
        // and restores the icon, org field and button with no new query. Example: verified "srv1",
        // user types "srv12" and deletes the "2"; the text matches "srv1" again.
        if (!mServerTested.equals("") && mServerTested.compareTo(mServerEditText.getText().toString()) == 0) {
            validateServer();
        }
    }

    @OnFocusChange(R.id.user)
    void onFocusChangedUser(final boolean hasFocus) {
        if (hasFocus) {
            // Shows the soft keyboard 100 ms after the user field gains focus, posted on a new
            // Handler on the main thread, with the SHOW_IMPLICIT flag.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    mInputMethodManager.showSoftInput(mUserEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 100);
        }
    }

    @OnTextChanged(value = R.id.user, callback = OnTextChanged.Callback.BEFORE_TEXT_CHANGED)
    void onBeforeTextChangedUser(CharSequence s, int start, int before, int count) {
        // Editing the user name or password clears the message only when it is not a server error,
        // so a server problem stays on screen until the server field changes.
        if (!getServerErrorIndicator()) {
            clearError();
        }
    }

    @OnTextChanged(value = R.id.user, callback = OnTextChanged.Callback.TEXT_CHANGED)
    void onTextChangedUser(CharSequence s, int start, int before, int count) {
        setLoginButtonState();
    }

    @OnTextChanged(value = R.id.pass, callback = OnTextChanged.Callback.BEFORE_TEXT_CHANGED)
    void onBeforeTextChangedPass(CharSequence s, int start, int before, int count) {
        if (!getServerErrorIndicator()) {
            clearError();
        }
    }

    @OnTextChanged(value = R.id.pass, callback = OnTextChanged.Callback.TEXT_CHANGED)
    void onTextChangedPass(CharSequence s, int start, int before, int count) {
        setLoginButtonState();
    }

    @OnTextChanged(value = R.id.organization, callback = OnTextChanged.Callback.BEFORE_TEXT_CHANGED)
    void onBeforeTextChangedOrg(CharSequence s, int start, int before, int count) {
        // clear the error because the org changed
        clearError();
    }

    @OnEditorAction(R.id.organization)
    boolean onEditorActionOrg(TextView v, int actionId, KeyEvent event) {
        // Enter (IME_NULL), Done or Next on the organization field submits the form and consumes
        // the event; any other action is passed on.
        if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
            checkFormPinAndLogin();

            return true;
        }
        return false;
    }

    @OnClick(R.id.savedCredentials)
    public void onClickSavedCredentials(View view) {
        Intent intent = new Intent(getActivity(), LoginCredentialsChoiceActivity.class);
        // The chooser screen gets this screen's extras, so settings such as ResumeSession or
        // TicketID survive choosing another saved set.
        intent.putExtras(getActivity().getIntent());

        startActivity(intent);
    }

    @OnCheckedChanged(R.id.rememberLoginSwitch)
    public void onCheckedChangedRememberLoginSwitch(CompoundButton view) {
        // Only switching off asks for confirmation, and only when credentials are saved; the count
        // is formatted into the message. "No" and cancelling turn the switch back on, which calls
        // this handler again with the switch checked, so no second dialog opens. "Erase" removes
        // the saved sets and the PIN and empties user and password, which disables the login
        // button.
        if (!mRememberLoginSwitch.isChecked()) {
            int credentialsCount = Preferences.getInstance().getLoginCredentialCount();
            if (credentialsCount > 0) {
                String message = getString(R.string.erase_credentials_dialog_message, credentialsCount);
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.setTitle(R.string.confirmation_dialog_title);
                alertDialog.setMessage(message);
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.logout_dialog_no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // set the check the saved login credentials
                        mRememberLoginSwitch.setChecked(true);
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dialog_erase_option), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Preferences.getInstance().clearSavedLoginCredentialsAndPin();

                        // clear out any text entered on the screen so that the data is not accidentally saved again
                        mPassEditText.getText().clear();
                        mUserEditText.getText().clear();
                        setLoginButtonState();
                    }
                });
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // set the check the saved login credentials
                        mRememberLoginSwitch.setChecked(true);
                    }
                });

                alertDialog.show();
            }
        }
    }

    @OnClick(R.id.login)
    public void onClickLogin(View view) {
        DebugLog.d("Executing getApiVersion()");

        // Disabled before the form is checked; if formIsComplete fails the button stays off until
        // a later text change calls setLoginButtonState.
        mLoginButton.setEnabled(false);

        checkFormPinAndLogin();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Restore branch: reapplies the snapshot taken in onSaveInstanceState, and the SSL icon
        // and error colour kept by their setters, so the screen looks as it did before recreation.
        if (mFragmentIsBeingRestored) {
            mServerVerifyProgress.setVisibility(mAppState.mProgressBarVisibilityStatus);

            if (mAppState.m_sslIconVisible) {
                setServerSSL_Icon(mAppState.m_sslIcon);
            } else {
                removeServerSSL_Icon();
            }

            setServerErrorIndicator(mAppState.mServerError);

            mErrorMessage.setText(mAppState.mErrorText);
            mErrorMessage.setVisibility(mAppState.mErrorVisible);

            mLoginButton.setEnabled(mAppState.mLoginButtonEnabled);

            mOrganizationEditText.setVisibility(mAppState.mOrgFieldVisibilityStatus);
            mSavedCredentials.setVisibility(mAppState.mSavedCredentialsImageVisible);
        } else {
            // Code of an earlier failed login, passed in by the starting screen; processError maps
            // it to a message. While it is set, the automatic server check is skipped so that the
            // error stays shown.
            String error = getActivity().getIntent().getStringExtra("Error2");

            Preferences preferences = Preferences.getInstance();

            if (mLoginCredentials == null) {
                mLoginCredentials = preferences.getLastUsedLoginCredential();
            }

            // Used only when there are no credentials at all: the address comes from the
            // "K1Address" extra and focus moves to the user field, since the server is already
            // filled in.
            if ((mLoginCredentials == null) && (getActivity().getIntent().getStringExtra("K1Address") != null)) {
                mServerEditText.setText(getActivity().getIntent().getStringExtra("K1Address"));
                mUserEditText.requestFocus();
                if (error == null) {
                    validateServer();
                }
            }

            // Fills all fields from the credentials; the organization field is shown and filled
            // only for a non-empty organization, otherwise it keeps its current state until the
            // server check decides.
            if (mLoginCredentials != null) {
                mServerEditText.setText(mLoginCredentials.server);
                mUserEditText.setText(mLoginCredentials.user);
                mPassEditText.setText(mLoginCredentials.pass);
                if ((mLoginCredentials.organization != null) && (!mLoginCredentials.organization.isEmpty())) {
                    mOrganizationEditText.setVisibility(View.VISIBLE);
                    mOrganizationEditText.setText(mLoginCredentials.organization);
                }

                // The switch shows whether a last used set exists in preferences, not whether
                // these particular credentials came from there.
                mRememberLoginSwitch.setChecked(preferences.getLastUsedLoginCredential() != null);

                if (error == null) {
                    // not logging in, need to query for ssl and org requirements
                    validateServer();
                }
            }

            // Does nothing when error is null, so a normal start shows no message.
            processError(error);

            // The saved-credentials chooser icon is shown only when more than one set is saved;
            // this branch never hides it.
            if (preferences.getLoginCredentialCount() > 1) {
                mSavedCredentials.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps an error code from the intent to a message and the field to focus. Server-side codes
     * ("Version", "Net", "JSON" and any unknown code) also turn the server text red. Example:
     * "BadLogin" gives the bad-login message with the user field selected; "Foo" gives the
     * unknown-login message with the server field selected and red.
     */
    private void processError(String error) {
        if (error != null) {
            EditText viewWithFocus;
            String msg;

            // set the error message to the string associated with the error
            switch (error) {

                case "NoMobileAppliance":
                    viewWithFocus = mUserEditText;
                    msg = getActivity().getString(R.string.mobile_access_not_enabled);
                    break;

                case "NoRoleAccess":
                    viewWithFocus = mUserEditText;
                    msg = getActivity().getString(R.string.mobile_access_no_permissions);
                    break;

                case "NoMobile":
                    viewWithFocus = mUserEditText;
                    msg = getActivity().getString(R.string.mobile_access_not_enabled_for_user);
                    break;

                case "Version":
                    viewWithFocus = mServerEditText;
                    msg = getActivity().getString(R.string.error_version_mismatch);
                    break;

                case "Net":
                    viewWithFocus = mServerEditText;
                    msg = getActivity().getString(R.string.error_bad_server);
                    break;

                case "Auth":
                    viewWithFocus = mUserEditText;
                    msg = getActivity().getString(R.string.error_bad_login);
                    break;

                case "BadLogin":
                    viewWithFocus = mUserEditText;
                    msg = getActivity().getString(R.string.error_bad_login);
                    break;

                case "JSON":
                    viewWithFocus = mServerEditText;
                    msg = getActivity().getString(R.string.error_bad_server_response);
                    break;


                default:
                    viewWithFocus = mServerEditText;
                    msg = getActivity().getString(R.string.error_unknown_login);
                    break;
            }

            if (viewWithFocus == mServerEditText) {
                setServerErrorIndicator(true);
            }

            showError(msg);
            // Selects the whole field so the user can overwrite the wrong value at once.
            viewWithFocus.selectAll();
            viewWithFocus.requestFocus();
        }
    }

    /**
     * Enabled only when a host is verified, the field text equals it exactly, and user and
     * password are non-empty. Example: verified "srv1", field "srv1", user "a", password "b" gives
     * enabled; field "srv1 " or an empty password gives disabled. The organization is never
     * required here.
     */
    void setLoginButtonState() {
        mLoginButton.setEnabled(((!mServerTested.equals("")) && (mServerTested.compareTo(mServerEditText.getText().toString()) == 0)) &&
                ((mUserEditText.getText().length() > 0) && (mPassEditText.getText().length() > 0)));
    }

    /**
     * Makes Enter on the password field move on (Next) instead of logging in, because the new
     * server may need an organization. It also hides the org field, clears the red colour and the
     * SSL icon, and recomputes the button; mServerTested is left as it was.
     */
    void invalidateServer() {
        mPassEditText.setImeActionLabel(getString(R.string.ime_next), KeyEvent.KEYCODE_ENTER);
        mPassEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mPassEditText.setOnEditorActionListener(null);

        mOrganizationEditText.setVisibility(View.GONE);
        setServerErrorIndicator(false);
        removeServerSSL_Icon();
        setLoginButtonState();
    }

    /**
     * Records the icon and whether it is secure in mAppState so onStart can restore it. Resetting
     * the text colour also clears any earlier red error colour.
     */
    void setServerSSL_Icon(boolean ssl) {
        mAppState.m_sslIconVisible = true;
        mAppState.m_sslIcon = ssl;

        int idAppearance;
        if (ssl) {
            idAppearance = R.drawable.url_with_ssl; // Secure
        } else {
            idAppearance = R.drawable.url_no_ssl;   // Insecure
        }

        mServerEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, idAppearance, 0);
        mServerEditText.setTextColor(getResources().getColor(LoginFragment.NORMAL_SERVER_TEXT_COLOR));
    }

    /**
     * Only the visibility flag is reset; m_sslIcon keeps its old value, which onStart ignores
     * while the flag is false.
     */
    void removeServerSSL_Icon() {
        mAppState.m_sslIconVisible = false;
        mServerEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * Stores the flag in mAppState, where getServerErrorIndicator and onStart read it, as well as
     * colouring the text.
     */
    void setServerErrorIndicator(boolean isError) {
        mAppState.mServerError = isError;

        if (isError) {
            mServerEditText.setTextColor(getResources().getColor(LoginFragment.ERROR_SERVER_TEXT_COLOR));
        } else {
            mServerEditText.setTextColor(getResources().getColor(LoginFragment.NORMAL_SERVER_TEXT_COLOR));
        }
    }

    boolean getServerErrorIndicator() {
        return mAppState.mServerError;
    }

    /**
     * Validates the server information. If the data has not already been
     * retrieved (stored in {@link LoginFragment#mServerTested}), then the
     * server information will be loaded. If the entered data is invalid, an
     * error will be displayed.
     */
    void validateServer() {
        // Two paths. If the text differs from both the verified host and the application's last
        // server login, it is parsed, checked and sent to getServerInformation. Otherwise the
        // cached result is applied with no network call; a match with the last server login adopts
        // that server's stored SSL and org flags and then clears it, so it is used only once.
        String server = mServerEditText.getText().toString();

        // Check if the server field is valid
        if ((mServerTested.compareTo(server) != 0) && (server.compareTo(K1MobileApplication.getLastServerLogin()) != 0)) {
            if (URLUtil.isHttpUrl(server) || URLUtil.isHttpsUrl(server)) {
                try {
                    URL url = new URL(server);
                    server = url.getHost();
                } catch (MalformedURLException ex) {
                    // The error is posted 250 ms later on a new Handler instead of being shown at
                    // once, and the method returns with no request started.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            showError(getText(R.string.error_bad_server_field));
                            setServerErrorIndicator(true);
                            mServerEditText.selectAll();
                        }
                    }, 250);

                    return;
                }
            }

            String ipAddressPattern =
                    "^(([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9\\-]*[a-zA-Z0-9])\\.)*" +
                            "([A-Za-z0-9]|[A-Za-z0-9][A-Za-z0-9\\-]*[A-Za-z0-9])$";

            if (!Pattern.compile(ipAddressPattern).matcher(server).matches()) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        showError(getText(R.string.error_bad_server_field));
                        setServerErrorIndicator(true);
                        mServerEditText.selectAll();
                    }
                }, 250);
            } else {
                // Leave the edit field in a valid known state and load the server information
                mServerEditText.setText(server);
                mServerEditText.setEnabled(false);

                getServerInformation(server);
            }
        } else {
            if (server.compareTo(K1MobileApplication.getLastServerLogin()) == 0) {
                mServerTested = K1MobileApplication.getLastServerLogin();
                mTestedServerUsesSsl = K1MobileApplication.getLastServerUsesSsl();
                mTestedServerNeedsOrg = K1MobileApplication.getLastServerNeedsOrg();

                K1MobileApplication.setLastServerLogin("");
            }

            // Applies the cached result without a request: icon from the SSL flag, org field shown
            // only when needed, and the button recomputed.
            setServerSSL_Icon(mTestedServerUsesSsl);
            mOrganizationEditText.setVisibility(!mTestedServerNeedsOrg ? View.GONE : View.VISIBLE);
            setLoginButtonState();
        }
    }

    /**
     * Code 2000 comes from the certificate error dialog. OK retries the HTTPS query for
     * mServerUntested with the trust set the user picked, passing the current net listener as the
     * listener for the retry; any other result reports a cancel, which resets the verified server
     * state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2000: {
                if (resultCode == Activity.RESULT_OK) {
                    EnumSet<SSLCertificate.Trust> trust = (EnumSet<SSLCertificate.Trust>) data.getSerializableExtra("com.selnenia.kace.common.network.ssl.SSLErrorFragment.trust");
                    getServerInformationHTTPS(getActivity(), mServerUntested, trust, mServerInfoNetListener);
                } else {
                    mServerInfoNetListener.onNetCancel();
                }
                break;
            }
            // PIN-needed dialog result. 0 builds credentials from the fields, with the tested SSL
            // flag, and opens the PIN screen in set mode with this screen's extras. 1 turns the
            // remember switch off, which opens the erase dialog when credentials are already
            // saved. Other results do nothing, so nothing is saved and the user stays on this
            // screen.
            case SHOW_PIN_NEEDED_ALERT_DIALOG: {
                if (resultCode == 0) {
                    // the enter pin option was chosen - group the credentials
                    // before sending them over
                    mLoginCredentials = new LoginCredentials();
                    mLoginCredentials.server = mServerEditText.getText().toString();
                    mLoginCredentials.user = mUserEditText.getText().toString();
                    mLoginCredentials.pass = mPassEditText.getText().toString();
                    mLoginCredentials.organization = mOrganizationEditText.getText().toString();
                    mLoginCredentials.ssl = LoginFragment.mTestedServerUsesSsl;

                    Intent intent = new Intent(getActivity(), PinActivity.class);

                    intent.putExtra("SetPin", true);
                    intent.putExtra("UseSSL", LoginFragment.mTestedServerUsesSsl);
                    intent.putExtra("LoginCredentials", mLoginCredentials);
                    intent.putExtras(getActivity().getIntent());

                    startActivity(intent);
                } else if (resultCode == 1) {
                    // if the dont save login option was chosen the login
                    // credentials switch will be checked - the switch must be
                    // unchecked
                    mRememberLoginSwitch.setChecked(false);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Records the host as untested, builds the listener that updates the screen with the result,
     * and starts the first query over HTTPS with an empty trust set.
     */
    void getServerInformation(final String server) {
        mServerUntested = server;

        mServerInfoUIListener = new OnNetUIListener<ServerInformation>(getActivity(), OnNetListener.Timeout.IGNORE) {
            @Override
            public void onNetUIStart() {
                mServerVerifyProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNetUISuccess(ServerInformation serverInformation) {
                // Every outcome re-enables the field and hides the spinner. A null result or one
                // with errorInfo shows a message and turns the text red, and mServerTested is left
                // unchanged.
                mServerEditText.setEnabled(true);
                mServerVerifyProgress.setVisibility(View.GONE);

                String errorMessage = null;
                if (serverInformation == null) {
                    errorMessage = getString(R.string.error_bad_server_response);
                } else if (serverInformation.errorInfo != null) {
                    errorMessage = getString(serverInformation.errorInfo.getErrorStringId());
                }

                if (errorMessage != null) {
                    showError(errorMessage);
                    setServerErrorIndicator(true);
                } else {
                    if (serverInformation != null) {
                        mServerTested = server;

                        // Eliminate any prior cruft from any prior attempt at
                        // setting the server
                        if (serverInformation.orgNeeded) {
                            mOrganizationEditText.setVisibility(View.VISIBLE);
                            // The organization text is cleared unless it belongs to prefilled
                            // credentials for this same server, so a saved organization is kept
                            // while one typed for another server is not.
                            if (mLoginCredentials == null || !server.equals(mLoginCredentials.server)) {
                                mOrganizationEditText.setText("");
                            }
                        } else {
                            // With no organization needed, the password field becomes the last
                            // one, so its action turns into Done and submits the form.
                            mPassEditText.setImeActionLabel(getString(R.string.ime_login), KeyEvent.KEYCODE_ENTER);
                            mPassEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                            mPassEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                                    if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                                        // A soft-keyboard action comes with a null event; a
                                        // hardware Enter sends both key-down and key-up, and only
                                        // key-up submits, while key-down is still consumed so it
                                        // does nothing else. This keeps one press from logging in
                                        // twice.
                                        if ((event == null) || (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                                            checkFormPinAndLogin();
                                        }

                                        return true;
                                    }

                                    return false;
                                }
                            });
                        }

                        // These flags and mServerTested, set above, are what validateServer's
                        // cached branch, the PIN path and login read later.
                        mTestedServerNeedsOrg = serverInformation.orgNeeded;
                        mTestedServerUsesSsl = serverInformation.ssl;
                        setServerSSL_Icon(serverInformation.ssl);
                        mOrganizationEditText.setVisibility(!serverInformation.orgNeeded ? View.GONE : View.VISIBLE);
                        setLoginButtonState();
                    }
                }
            }

            @Override
            public void onNetUIFailure(Throwable e) {
                // A failure forgets the verified server. An unknown host, an
                // IllegalArgumentException and errors of unlisted types turn the text red. IO
                // errors show their own message if non-empty, else the generic one, and they and
                // JSON errors leave the colour as it was.
                mServerEditText.setEnabled(true);
                mServerVerifyProgress.setVisibility(View.GONE);

                LoginFragment.mServerTested = "";
                LoginFragment.mTestedServerUsesSsl = false;
                LoginFragment.mTestedServerNeedsOrg = false;

                if (e instanceof UnknownHostException || e instanceof IllegalArgumentException) {
                    showError(getString(R.string.error_unknown_server));
                    setServerErrorIndicator(true);
                } else if (e instanceof IOException) {
                    if (e.getLocalizedMessage() != null && !e.getLocalizedMessage().isEmpty()) {
                        showError(e.getLocalizedMessage());
                    } else {
                        showError(getString(R.string.error_bad_server));
                    }
                } else if (e instanceof JSONException) {
                    showError(getString(R.string.error_bad_server_response));
                } else {
                    showError(getString(R.string.error_bad_server));
                    setServerErrorIndicator(true);
                }
            }

            @Override
            public void onNetUICancel() {
                // A cancel clears the verified state with no message and selects the address for
                // editing.
                mServerEditText.setEnabled(true);
                mServerVerifyProgress.setVisibility(View.GONE);
                mServerEditText.selectAll();

                LoginFragment.mServerTested = "";
                LoginFragment.mTestedServerUsesSsl = false;
                LoginFragment.mTestedServerNeedsOrg = false;
            }
        };

        getServerInformationHTTPS(getActivity(), server, EnumSet.noneOf(SSLCertificate.Trust.class), mServerInfoUIListener);
    }

    private void getServerInformationHTTPS(Activity activity, final String server, Set<SSLCertificate.Trust> trustSettings,
                                           final OnNetListener<ServerInformation> netListener) {
        // The activity must be a BaseSpiceActivity; any other type throws ClassCastException here.
        final BaseSpiceActivity baseSpiceActivity = ((BaseSpiceActivity) activity);

        // Replaces mServerInfoNetListener on each call. The listener unwraps a SpiceException to
        // its cause. A RestClientException opens the certificate dialog aimed at this fragment
        // with code 2000, which resumes in onActivityResult. A socket error or timeout retries
        // over HTTP with the original listener. Other errors go to the default handling; the first
        // two cases return true.
        mServerInfoNetListener = new OnNetListener<ServerInformation>(activity, OnNetListener.Timeout.IGNORE, netListener) {
            @Override
            public boolean onNetFailure(Throwable e) {
                Throwable ex = e;

                if ((ex instanceof SpiceException)) {
                    SpiceException spiceException = (SpiceException) e;

                    if (spiceException.getCause() != null) {
                        ex = spiceException.getCause();
                    }
                }

                if (ex instanceof RestClientException) {
                    RestClientException restClientException = (RestClientException)ex;

                    SSLErrorFragment fragment = SSLErrorFragment.newInstance(mActivity, restClientException);
                    fragment.setTargetFragment(LoginFragment.this, 2000);
                    fragment.show(mActivity.getFragmentManager(), "com.selnenia.kace.k1mobile.fragments.common.AbstractLoginFragment.sslError");
                } else if ((ex instanceof SocketException) || (ex instanceof SocketTimeoutException)) {
                    getServerInformationHTTP(mActivity, server, netListener);
                } else {
                    return super.onNetFailure(e);
                }

                return true;
            }
        };

        SpiceTask requestHTTPS = K1000SessionHTTP.getServerInformationHTTPS(server, trustSettings, mServerInfoNetListener);
        baseSpiceActivity.getSpiceManager().execute(requestHTTPS, requestHTTPS.getSpiceKey(),
                -1L, mServerInfoNetListener);
    }

    /**
     * Static, and does no error handling of its own: the result goes straight to the listener
     * passed in, so an HTTP failure is not retried.
     */
    static private void getServerInformationHTTP(Activity activity, String server, OnNetListener<ServerInformation> netListener) {
        final BaseSpiceActivity baseSpiceActivity = ((BaseSpiceActivity) activity);

        SpiceTask requestHTTP = K1000SessionHTTP.getServerInformationHTTP(server, netListener);
        baseSpiceActivity.getSpiceManager().execute(requestHTTP, requestHTTP.getSpiceKey(),
                -1L, netListener);
    }

    /**
     * Reads the fields only after formIsComplete passes. SSL comes from the last server check, not
     * from the form, and the first attempt trusts nothing beyond the default. Any PIN question
     * comes later, after a successful login.
     */
    private void checkFormPinAndLogin() {
        String server;
        String user;
        String pass;
        String organization;

        if (formIsComplete()) {
            server = mServerEditText.getText().toString();
            user = mUserEditText.getText().toString();
            pass = mPassEditText.getText().toString();
            organization = mOrganizationEditText.getText().toString();

            login(server, user, pass, organization, mTestedServerUsesSsl, EnumSet.noneOf(SSLCertificate.Trust.class));
        }
    }

    /**
     * Checks server, user and password in that order and stops at the first empty one: it shows
     * the required-field message, focuses that field, and turns the text red only for the server.
     * Example: server and password both empty flags only the server. The organization is never
     * checked.
     */
    private boolean formIsComplete() {
        EditText viewWithFocus = null;

        if (mServerEditText.getText().toString().isEmpty()) {
            showError(getText(R.string.error_field_required));
            setServerErrorIndicator(true);
            viewWithFocus = mServerEditText;
        } else if (mUserEditText.getText().toString().isEmpty()) {
            showError(getText(R.string.error_field_required));
            viewWithFocus = mUserEditText;
        } else if (mPassEditText.getText().toString().isEmpty()) {
            showError(getText(R.string.error_field_required));
            viewWithFocus = mPassEditText;
        }

        if (viewWithFocus != null) {
            viewWithFocus.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Submit a network request to log the user in.
     *
     * @param server       The server to login against
     * @param user         The user name
     * @param pass         The password
     * @param organization The organization
     * @param ssl          SSL support indicator
     * @param trust        Trusted certificate issuers
     */
    private void login(final String server, final String user, final String pass, final String organization, boolean ssl, Set<SSLCertificate.Trust> trust) {
        // Built before the request and made final so the success callback can save it; the session
        // values are added to it only when it is saved.
        final LoginCredentials loginCredentials = new LoginCredentials();
        loginCredentials.user = user;
        loginCredentials.pass = pass;
        loginCredentials.organization = organization;
        loginCredentials.server = server;
        loginCredentials.ssl = ssl;

        // This listener shows a progress dialog with the login message while the request runs.
        mLoginListener = new OnNetUIListener<SessionInformation>(getActivity(), OnNetListener.Timeout.IGNORE, true, getString(R.string.login_progress_dialog)) {
            @Override
            protected void onNetUISuccess(SessionInformation sessionInformation) {
                // Ask for a PIN first if the credentials are to be remembered and none is set
                if (!Preferences.getInstance().isPinSet() && mRememberLoginSwitch.isChecked()) {
                    // Login succeeded, but nothing is saved and nothing opens yet; the choice
                    // comes back in onActivityResult under SHOW_PIN_NEEDED_ALERT_DIALOG.
                    AlertDialogFragment fragment = AlertDialogFragment.newInstance(
                            R.string.pin_needed,
                            R.string.pin_needed_message,
                            R.string.pin_needed_enter_pin,
                            R.string.pin_needed_dont_remember,
                            android.R.drawable.ic_dialog_alert,
                            null);
                    fragment.setCancelable(true);
                    fragment.setTargetFragment(LoginFragment.this, SHOW_PIN_NEEDED_ALERT_DIALOG);

                    fragment.show(getFragmentManager(), PIN_NEEDED_ALERT_DIALOG);
                } else {
                    // When remembering, the organization id, serial number and SSL flag are taken
                    // from the live session and override the form values before saving. Both
                    // branches run the newer-version check with the server's REST API version.
                    if (mRememberLoginSwitch.isChecked()) {
                        SessionInformation sessionInfo = K1000.getSession().getSessionInfo();
                        loginCredentials.organizationId = sessionInfo.currentOrganization;
                        loginCredentials.serialNumber = sessionInfo.serialNumber;
                        loginCredentials.ssl = sessionInfo.ssl;

                        Preferences.getInstance().addLoginCredentials(loginCredentials);
                        Utilities.checkForNewerApplication(server, sessionInfo.restApiVersion);
                    } else {
                        SessionInformation sessionInfo = K1000.getSession().getSessionInfo();
                        Utilities.checkForNewerApplication(server, sessionInfo.restApiVersion);
                    }

                    // "ResumeSession" means this screen was opened over an existing one, so a back
                    // press returns to it instead of opening a new screen.
                    if (mActivity.getIntent().getBooleanExtra("ResumeSession", false)) {
                        mActivity.onBackPressed();
                        if (mEventListener != null) {
                            mEventListener.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        }
                    } else {
                        // This occurs when an existing ticket notification is selected
                        long ticketID = mActivity.getIntent().getLongExtra("TicketID", 0);
                        String serialNumber = mActivity.getIntent().getStringExtra("K1Serial");

                        // Opens the ticket only for a positive id, a serial number and a match
                        // with the current session's serial; TicketID defaults to 0, so without
                        // the extras the home screen opens.
                        if (ticketID > 0 && serialNumber != null && serialNumber.equals(K1000.getSessionInfo().serialNumber)) {
                            ExistingTicketActivity.startActivityForNotification(K1MobileApplication.getAppContext(), ticketID);
                        } else {
                            Intent intent = new Intent(mActivity, HomeActivity.getHomeActivity());
                            startActivity(intent);
                        }
                    }
                }
            }

            @Override
            protected void onNetUIFailure(Throwable e) {
                onLoginFailed(e);
            }
        };

        // Starts the request through the base class's loginUser, which reports to mLoginListener.
        loginUser(server, user, pass, organization, ssl, trust, mLoginListener);
    }

    /**
     * Unwraps one level of cause, then matches HTTP status codes as text in the message. Example:
     * a message with "403" and "API disabled" shows the not-enabled-for-user message and focuses
     * the user field. "401" or an AuthenticationException shows bad login with no focus change.
     * "405" counts only together with "License expired".
     */
    public void onLoginFailed(Throwable e) {
        if (e.getCause() != null) {
            e = e.getCause();
        }

        String localizedMessage = e != null && e.getMessage() != null ? e.getMessage() : "";

        TextView viewWithFocus = null;
        CharSequence msg = "";

        if (localizedMessage.contains("401") || (e instanceof AuthenticationException)) {
            // unauthorized
            msg = getText(R.string.error_bad_login);
        } else if (localizedMessage.contains("403")) {
            // forbidden
            if (localizedMessage.contains("API disabled")) {
                viewWithFocus = mUserEditText;
                msg = getText(R.string.mobile_access_not_enabled_for_user);
            }
            // forbidden
            else {
                viewWithFocus = mUserEditText;
                msg = getText(R.string.error_bad_login);
            }
        } else if (localizedMessage.contains("405") && localizedMessage.contains("License expired")) {
            msg = getText(R.string.error_license_expired);
        } else if (e instanceof IOException) {
            viewWithFocus = mServerEditText;

            if (e.getLocalizedMessage() != null && !e.getLocalizedMessage().isEmpty()) {
                msg = e.getLocalizedMessage();
            } else {
                msg = getText(R.string.error_bad_server);
            }

            // An IO failure forgets the verified server, so the next focus loss or server edit
            // queries it again instead of using the cached result.
            LoginFragment.mServerTested = "";
            LoginFragment.mTestedServerUsesSsl = false;
            LoginFragment.mTestedServerNeedsOrg = false;
        } else if (e instanceof JSONException) {
            viewWithFocus = mServerEditText;
            msg = getText(R.string.error_bad_server_response);
        } else {
            viewWithFocus = mServerEditText;
            msg = getText(R.string.error_bad_login);
        }

        // Only errors blamed on the server turn the server text red; user-field errors leave the
        // colour as it was.
        if (viewWithFocus == mServerEditText) {
            setServerErrorIndicator(true);
        }

        showError(msg);
        if (viewWithFocus != null) {
            viewWithFocus.requestFocus();
        }
    }

    /**
     * Empties the text as well as hiding it, so a later save stores no stale message.
     */
    public void clearError() {
        mErrorMessage.setVisibility(View.GONE);
        mErrorMessage.setText("");
    }

    public void showError(CharSequence msg) {
        mErrorMessage.setVisibility(View.VISIBLE);
        mErrorMessage.setText(msg);
    }

    /**
     * Implemented by the host so this fragment can ask for screen transition animations; it may be
     * null, and every use checks that first.
     */
    public interface EventListener {
        void overridePendingTransition(int enterAnim, int exitAnim);
    }

    /**
     * onSaveInstanceState overwrites six of these fields from the views; the three SSL and error
     * fields are kept current by their setters. The defaults apply only to values not yet written
     * when onStart restores.
     */
    private static class AppState implements Serializable {
        private static final long serialVersionUID = 1L;

        int mProgressBarVisibilityStatus = View.INVISIBLE;
        boolean m_sslIcon = false;                  // Did the icon show a secure server?
        boolean m_sslIconVisible = false;           // Was the ssl icon visible?
        boolean mServerError = false;               // Was the server an error?
        int mErrorVisible = View.VISIBLE;           // Should the server error be displayed?
        CharSequence mErrorText = "";               // Current value of the error text
        boolean mLoginButtonEnabled = false;        // Was the login button enabled?
        int mOrgFieldVisibilityStatus = View.INVISIBLE;     // Is the field visible?
        int mSavedCredentialsImageVisible = View.GONE;      // Is the field visibile?

        public AppState() {
        }

    }
}
