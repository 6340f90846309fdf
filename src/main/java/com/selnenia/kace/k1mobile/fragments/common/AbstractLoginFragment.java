package com.selnenia.kace.k1mobile.fragments.common;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.network.rest.K1Client;
import com.selnenia.kace.common.network.rest.RestClientException;
import com.selnenia.kace.common.network.rest.RestResponse;
import com.selnenia.kace.common.network.ssl.SSLCertificate;
import com.selnenia.kace.common.network.ssl.SSLErrorFragment;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AlertDialogFragment;
import com.selnenia.kace.common.ui.BaseSpiceActivity;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.login.LoginActivity;
import com.selnenia.kace.k1mobile.domain.QueuesSettings;
import com.selnenia.kace.k1mobile.domain.SessionInformation;
import com.selnenia.kace.k1mobile.domain.User;
import com.selnenia.kace.k1mobile.domain.Version;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.network.k1000.K1000SessionHTTP;
import com.selnenia.kace.k1mobile.network.k1000.NotificationSessionImpl;
import com.selnenia.kace.k1mobile.notifications.GCMRegistrationService;
import com.selnenia.kace.k1mobile.preferences.LoginCredentials;
import com.selnenia.kace.k1mobile.ui.TextEditDialogFragment;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.io.IOException;
import java.util.EnumSet;
import java.util.Set;

import org.apache.http.auth.AuthenticationException;
import org.json.JSONException;

/**
 * This is an abstract fragment holding the common login logic (API version check, login, two-factor completion and
 * SSL error handling) shared by the login fragments.
 */
public abstract class AbstractLoginFragment extends BaseFragment {
  private static final String BASE = "com.selnenia.kace.k1mobile.fragments.common.AbstractLoginFragment.";

  /** The SSL error intent string */
  public static final String SSL_ERROR = BASE + "sslError";

  /** The login intent index constant */
  public static final int REQUEST_CODE_LOGIN = 2001;

  /** This is my alert fragment tag */
  private static final String DIALOG_ALERT = BASE + "AlertDialog";
  private static final String DIALOG_EDIT_TEXT = BASE + "EditText";

  // Login dialogs
  public static final int REQUEST_CODE_INFO = 2000;
  public static final int REQUEST_TWOFA_CODE = 2002;
  public static final int REQUEST_TWOFA_SKIP = 2003;

  /**
   * The notification register request message name
   */
  public static final String NOTIFY_REGISTER_REQUEST = BASE + "NOTIFY_REGISTER_REQUEST";

  // Login data
  boolean mUseSSL;
  String mServer, mUser, mPassword, mOrganization;
  Set<SSLCertificate.Trust> mTrust;
  LoginCredentials mCred;

  // Tasks
  LoginListener mVerifySessionListener;
  String mVersionRequestKey;
  OnNetUIListener<Version> mVersionListener;
  String mLoginSpiceKey;
  LoginListener mLoginListener;
  String mValidateSessionSpiceKey;
  String mFinishLoginSpiceKey;
  LoginListener mFinishLoginListener;
  /** A callback to be notified when finish its login process asynchronously */
  @Nullable private INetListener<SessionInformation> finalListener;
  @Nullable private K1000.NotificationSession notificationSession;
  @Nullable private K1000.Session loginSession;

  /**
   *  Indicates if the fragment is being restored from a bundle.
   */
  protected boolean mFragmentIsBeingRestored;

  public AbstractLoginFragment() { super(); mTrust = EnumSet.noneOf(SSLCertificate.Trust.class); }

  @Override
  public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); mFragmentIsBeingRestored = false; }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (mLoginListener != null)
      mLoginListener.onNewActivity(getActivity());
    if (mVersionListener != null)
      mVersionListener.onNewActivity(getActivity());
  }

  /** {@inheritDoc} */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    switch (requestCode) {
      case REQUEST_CODE_LOGIN:
        // Result of the SSL error dialog: retry with the accepted trust, or cancel.
        if (resultCode == Activity.RESULT_OK) {
          // The returned set is merged with mTrust so trust accepted on an earlier SSL prompt is
          // kept when retrying; the retry reuses the credentials saved by the last loginUser()
          // call.
          EnumSet<SSLCertificate.Trust> trust = (EnumSet<SSLCertificate.Trust>) intent.getSerializableExtra("com.selnenia.kace.common.network.ssl.SSLErrorFragment.trust");
          trust.addAll(mTrust);
          loginUser(mServer, mUser, mPassword, mOrganization, mUseSSL, trust, mLoginListener);
        } else
          mLoginListener.onNetCancel();
        break;
      case REQUEST_TWOFA_CODE:
        if (resultCode == Activity.RESULT_OK) {
          String twoFactorCode = intent.getStringExtra("com.selnenia.kace.k1mobile.ui.TextEditDialogFragment.inputValue");
          finishLogin(twoFactorCode, false);
        } else {
          // Declining the two-factor prompt logs out the half-finished session before cancelling,
          // so no session that lacks its second factor stays open.
          loginSession.logout(null);
          finalListener.onNetCancel();
        }
        break;
      case REQUEST_TWOFA_SKIP:
        // The skip dialog reports 0 for its first button (skip) and 1 for its second (cancel); any
        // other result code is ignored.
        if (resultCode == 0)
          finishLogin("", true);
        else if (resultCode == 1) {
          loginSession.logout(null);
          finalListener.onNetCancel();
        }
        break;
    }
  }

  /**
   * Creates an async task to get the API version number.
   * <p/>
   * Uses mTrust EnumSet to pick up the trust from before to pass along the self signed trust.
   *
   * @param server serves as a url to identify the hostname.
   * @param ssl true to use https, false to use http.
   */
  public SpiceTask<Version> getApiVersion(final String server, final Boolean ssl, INetListener<Version> listener) {
    return new SpiceTask<Version>(Version.class, listener) {
      @Override
      public Version loadData() throws Exception {
        // The URI is built from the server and ssl parameters, but the client below is initialized
        // from the fields that loginUser() stored.
        final Uri uri = Uri.parse((ssl ? "https" : "http") + "://" + server + "/api/version");
        // K1Client is used directly so that the HTTP status code and headers of the response are available.
        final K1Client client = new K1Client();
        client.initialize(mServer, mUser, mPassword, mTrust);
        final RestResponse response = client.get(uri);
        // Detect NotAppliance case
        Version v = new Version();
        // The status code is always stored so that onNetUISuccess() can tell a 403 (no mobile API)
        // from any other response that has no version.
        v.put("statuscode",  Integer.toString(response.getHttpResponseCode()));
        if (response.getJson() != null && response.getJson().has("version"))
          v.put("version", response.getJson().getString("version"));
        else
          v.put("version", null);
        // Detect NotMobileApi Case
        v.put("x-dellkace-appliance", response.getHeaderField("x-dellkace-appliance"));
        return v;
      }

      /**
       * Fixed key so that a pending request can be found and cancelled.
       */
      @Override
      public String getSpiceKey() {
        // Because the key is constant, only one version request can be pending at a time, and a
        // new request with the same key joins or replaces the pending one.
        return "getApiVersion";
      }
    };
  }

  /**
   * Validates the existing session if it matches the given login, otherwise (or if validation fails) logs in again.
   * @param server serves as a url to identify the hostname
   * @param user
   * @param organization can be "" if one is not used.
   * @param ssl true to use https
   * @param trust
   * @param listener
   */
  public void verifySession(final String server, final String user, final String pass, final String organization, final boolean ssl, final Set<SSLCertificate.Trust> trust, final INetListener<SessionInformation> listener) {
    final K1000.Session session = K1000.getSession();
    final SessionInformation sessionInfo = K1000.getSessionInfo();
    // The org name is looked up by the current organization; it may be missing, so null is
    // normalised to "" to match callers that pass "" when no org is used.
    String sessionOrg = sessionInfo != null ? sessionInfo.organizations.get(sessionInfo.currentOrganization) : "";
    if (sessionOrg == null)
      sessionOrg = "";

    // The existing session is reused only when server, user name and (if the appliance needs one)
    // organization all match; the password is not compared, so a wrong password still passes here
    // until validation fails.
    if (session != null && sessionInfo != null && sessionInfo.server.equals(server) && ((User) sessionInfo.user).name != null &&
        ((User) sessionInfo.user).name.equals(user) && (!sessionInfo.needsOrg || sessionOrg.equals(organization))) {
      // This listener intercepts the calls to listener: on failure it falls back to a full login.
      mVerifySessionListener = new LoginListener(getActivity(), OnNetListener.Timeout.DETECT, listener) {
        @Override public void onNetSuccess(SessionInformation data) {
          // If this succeeded, there was no failure.  Clean up the spice key.
          mValidateSessionSpiceKey = null;
          super.onNetSuccess(data);
        }

        // This replaces the SSL handling of LoginListener, so a failed validation never shows the
        // SSL dialog; it always falls back to a full login.
        @Override public boolean onNetFailure(Throwable e) {
          // loginUser will make a new SpiceTask and execute it.
          loginUser(server, user, pass, organization, ssl, trust, listener);
          // Suppress failure message
          return true;
        }
      };

      // validateSession() sets up a spice key to both request and detect this request to be pending.
      SpiceTask<SessionInformation> task = session.validateSession(mVerifySessionListener);
      mValidateSessionSpiceKey = task.getSpiceKey();
      ((BaseSpiceActivity) getActivity()).getSpiceManager().execute(task, mValidateSessionSpiceKey, -1L, mVerifySessionListener);
    } else {
      loginUser(server, user, pass, organization, ssl, trust, listener);
    }
  }

  /**
   * Kicks off an async task to get the API version and then logs in with the matching login method.  Use
   * SSLCertificate.Trust.SELF in the trust set when you want to accept a self-signed certificate.  On failure the
   * LoginActivity is started with an error code.
   *
   * @param server
   * @param user
   * @param pass
   * @param organization
   * @param ssl
   * @param trust
   * @param listener
   */
  public void loginUser(final String server, final String user, final String pass, final String organization, final boolean ssl, final Set<SSLCertificate.Trust> trust, final INetListener<SessionInformation> listener) {
    DebugLog.d("executing getApiVersion");
    // These fields are read later by the SSL retry in onActivityResult() and by the legacy login's
    // same-server check, so they must be set before any task starts.
    mServer = server;
    mUser = user;
    mPassword = pass;
    mOrganization = organization;
    mUseSSL = ssl;
    mTrust = trust;
    // A fresh credentials object is sent to LoginActivity on every failure, so the login form can
    // be filled in again.
    mCred = new LoginCredentials();
    mCred.server = server;
    mCred.user = user;
    mCred.pass = pass;
    mCred.organization = organization;
    mCred.ssl = ssl;

    // Craft request and an associated listener.
    mVersionListener = new OnNetUIListener<Version>(getActivity(), OnNetListener.Timeout.DETECT) {
      @Override
      protected void onNetUISuccess(Version data) {
        if (data.containsKey("version") && data.get("version") != null) {
          // Parse the Version string into an int.
          int versionNum = Integer.parseInt(data.get("version"));

          // If < 5 use legacy login.
          if (versionNum < 5)
            _loginUserLegacy(server, user, pass, organization, mUseSSL, trust, listener);
          else
            _loginUser(server, user, pass, organization, versionNum, mUseSSL, trust, listener);
        } else {
          // A 403 on the version URI means the host answered but has no mobile API, which is
          // reported differently from a missing version.
          if (data.containsKey("statuscode") && data.get("statuscode").equals("403")) {
            // No mobile API on the API URI, fail Login now
            Intent appliance = new Intent(getActivity(), LoginActivity.class);
            appliance.putExtra("LoginCredentials", mCred);
            appliance.putExtra("Error2", "NoMobileAppliance");
            // The starting intent's extras are copied in after the error, so an "Error2" extra in
            // that intent would override the one set here.
            appliance.putExtras(getActivity().getIntent());
            startActivity(appliance);
          } else { // Fail Login now.
            Intent version = new Intent(getActivity(), LoginActivity.class);
            version.putExtra("LoginCredentials", mCred);
            version.putExtra("Error2", "Version");
            version.putExtras(getActivity().getIntent());
            startActivity(version);
          }

        }
      }


      @Override
      protected void onNetUIFailure(Throwable e) {
        Intent version = new Intent(getActivity(), LoginActivity.class);
        // LoginCredentials extra is needed for login fields to be filled after failure.
        version.putExtra("LoginCredentials", mCred);
        // Error2 is set according to the type of exception.
        String e2 = "";
        if (e != null && e.getMessage() != null)
          e2 = e.getMessage();
        // The message is searched for status codes because the exception type alone does not show
        // them; 401 is checked before 403, so a message with both is reported as "Auth".
        if (e2.contains("401") || e instanceof AuthenticationException) { // "401"
          version.putExtra("Error2", "Auth");
        } else if (e2.contains("403")) {
          if (e2.contains("API disabled"))
            version.putExtra("Error2", "NoMobile");
          else
            version.putExtra("Error2", "BadLogin");
        } else if (e instanceof IOException) {
          version.putExtra("Error2", "Net");
        } else if (e instanceof JSONException) {
          version.putExtra("Error2", "JSON");
        } else {
          version.putExtra("Error2", "Unknown");
        }
        version.putExtras(getActivity().getIntent());
        startActivity(version);
      }

      // Called when the listener is re-attached but the request is gone; the retry uses the
      // protocol chosen at first.
      @Override
      public void onNetUIRequestNotFound() {
        // If there is no pending SpiceTask, start a new one with the chosen protocol and retry.
        SpiceTask<Version> task = getApiVersion(server, ssl, mVersionListener);
        mVersionRequestKey = task.getSpiceKey();
        getSpiceManager().execute(task, task.getSpiceKey(), -1L, mVersionListener);
      }
    };


    // Retrieve ApiVersion
    SpiceTask<Version> task = getApiVersion(server, ssl, mVersionListener);
    mVersionRequestKey = task.getSpiceKey();
    getSpiceManager().execute(task, task.getSpiceKey(), -1L, mVersionListener);
  }

  /**
   * Legacy login used for appliances reporting an API version below 5.
   */
  protected void _loginUserLegacy(final String server, final String user, final String pass, final String organization, final boolean ssl, final Set<SSLCertificate.Trust> trust, final INetListener<SessionInformation> listener) {
    DebugLog.d("executing loginUser");
    // If any session is in existence, log out before logging back in.
    BaseSpiceActivity activity = (BaseSpiceActivity)getActivity();
    final K1000.Session session;
    final K1000.NotificationSession notificationSession;

    // Log out of any existing session and remember whether it was on the same server (to prevent cache clearing).
    boolean boom = false;
    if (K1MobileApplication.getSession() != null) {
      if (K1MobileApplication.getSessionInfo() != null)
        boom = mServer.equals(K1MobileApplication.getSessionInfo().server);
      // The old session is logged out and cleared before the new one is built, so no two sessions
      // are active together.
      K1MobileApplication.getSession().logout(null);
      K1MobileApplication.setSession(null);
      K1MobileApplication.setNotificationSession(null);
    }

    session = new K1000SessionHTTP(ssl, server, user, pass, trust);
    notificationSession = new NotificationSessionImpl(
        GCMRegistrationService.getNotificationServerSsl(),
        GCMRegistrationService.getNotificationServerName(),
        user, pass, EnumSet.noneOf(SSLCertificate.Trust.class));

    // Kept as a final local so the anonymous listener can use it.
    final boolean resetCache = !boom;

    // Define anonymous class but also save instance so setActivity() can be called after config change is detected.
    mLoginListener = new LoginListener(getActivity(), OnNetListener.Timeout.IGNORE, listener) {
      // This field hides LoginListener.dialog, and the SSL failure handling in the parent class
      // still writes to the parent's field.
      SSLErrorFragment dialog = null;

      @Override
      public void onNetSuccess(SessionInformation data) {
        // If this succeeded, there was no failure.  Clean up the spice key.
        mLoginSpiceKey = null;

        // If the server changed, the cache should be cleared.  Otherwise, obsolete items are displayed in lists
        // until the list is refreshed.
        if (resetCache)
          getSpiceManager().removeAllDataFromCache();

        // login success
        // Update session
        K1MobileApplication.setSession(session);
        // In the legacy path both sessions are published together once login succeeds, with no
        // two-factor step.
        K1MobileApplication.setNotificationSession(notificationSession);

        // Forward success to listener
        super.onNetSuccess(data);

        // Register with notification server
        registerNotifyInBackground();
        fetchQueuesSettings();
      }
    };

    // Kick off login task
    SpiceTask<SessionInformation> task = session.loginLegacy(server, user, pass, organization, mLoginListener);
    mLoginSpiceKey = task.getSpiceKey();
    activity.getSpiceManager().execute(task, mLoginSpiceKey, -1L, mLoginListener);
  }

  /**
   * Login for appliances reporting API version 5 or later, continuing with two-factor authentication if required.
   */
  protected void _loginUser(final String server, final String user, final String pass, final String organization, final int apiVersion, final boolean ssl, final Set<SSLCertificate.Trust> trust, final INetListener<SessionInformation> finalListener) {
    DebugLog.d("executing loginUser");
    // If any session is in existence, log out before logging back in.
    BaseSpiceActivity activity = (BaseSpiceActivity)getActivity();

    // Log out of any existing session and remember whether it was on the same server (to prevent cache clearing).
    boolean boom = false;
    if (K1MobileApplication.getSession() != null) {
      if (K1MobileApplication.getSessionInfo() != null)
        boom = mServer.equals(K1MobileApplication.getSessionInfo().server);
      K1MobileApplication.getSession().logout(null);
      K1MobileApplication.setSession(null);
      K1MobileApplication.setNotificationSession(null);
    }

    // The session is kept in a field rather than a local because the two-factor steps, driven by
    // onActivityResult(), need it after this method returns.
    loginSession = new K1000SessionHTTP(ssl, server, user, pass, trust);
    notificationSession = new NotificationSessionImpl(
        GCMRegistrationService.getNotificationServerSsl(),
        GCMRegistrationService.getNotificationServerName(),
        user, pass, EnumSet.noneOf(SSLCertificate.Trust.class));
    // Stored so the two-factor dialogs and finishLogin() can report to the caller even after this
    // method returns.
    this.finalListener = finalListener;

    // Kept as a final local so the anonymous listener can use it.
    final boolean resetCache = !boom;

    // Define anonymous class but also save instance so setActivity() can be called after config change is detected.
    mLoginListener = new LoginListener(getActivity(), OnNetListener.Timeout.IGNORE, finalListener) {
      @Override
      public void onNetSuccess(SessionInformation data) {
        // If this succeeded, there was no failure.  Clean up the spice key.
        mLoginSpiceKey = null;

        // If the server changed, the cache should be cleared.  Otherwise, obsolete items are displayed in lists
        // until the list is refreshed.
        if (resetCache)
          getSpiceManager().removeAllDataFromCache();

        // Tell the activity that this task is stopping
        mNotifiableActivity.onTaskStopping();


        // Save session in case we need it later
        K1MobileApplication.setSession(loginSession);

        // login success
        if (data.twoFARequired) {
          if (data.twoFAConfigured)
            requestTwoFactor(false);
          else {
            AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(R.string.login_twofactor_unconfigured_title, R.string.login_twofactor_unconfigured_message, R.string.skip, R.string.cancel, 0, null);
            alertDialog.setTargetFragment(AbstractLoginFragment.this, REQUEST_TWOFA_SKIP);
            alertDialog.show(getFragmentManager(), DIALOG_ALERT);
          }
        } else {
          // With no two-factor needed, finishLogin() runs with a null code; the access checks
          // happen there.
          finishLogin(null, false);
        }
      }
    };


    // Kick off login task
    SpiceTask<SessionInformation> task = loginSession.login(server, user, pass, organization, apiVersion, mLoginListener);
    mLoginSpiceKey = task.getSpiceKey();
    activity.getSpiceManager().execute(task, mLoginSpiceKey, -1L, mLoginListener);
  }

  /**
   * Request the 2-Factor code from the user; the result arrives in onActivityResult() and is passed to finishLogin().
   */
  void requestTwoFactor(boolean invalidCode) {
    final FragmentManager manager = getActivity().getFragmentManager();
    final TextEditDialogFragment fragment = TextEditDialogFragment.newRequiredSingleLineInstance(AbstractLoginFragment.this, REQUEST_TWOFA_CODE, getString(invalidCode ? R.string.login_twofactor_invalid_title : R.string.login_twofactor_title), getString(R.string.login_twofactor_verify_message), true, false, false, getString(R.string.login_twofactor_placeholder));
    fragment.show(manager, DIALOG_EDIT_TEXT);
  }

  /**
   * Kicks off an async task to complete the login and get the SessionInformation, then checks that the user is
   * authorized to use the app.
   *
   * @param twofactor The 2-Factor text from the user.
   * @param skip True if the user skipped 2Factor.
   */
  void finishLogin(final String twofactor, final boolean skip) {

    // Define anonymous class but also save instance so setActivity() can be called after config change is detected.
    mFinishLoginListener = new LoginListener(getActivity(), OnNetListener.Timeout.IGNORE, finalListener) {
      @Override
      public void onNetSuccess(SessionInformation data) {
        // If this succeeded, there was no failure.  Clean up the spice key.
        mFinishLoginSpiceKey = null;

        // Without access, return to LoginActivity with an error
        if (!data.anyAccessEnabled) {
          Intent appliance = new Intent(getActivity(), LoginActivity.class);
          appliance.putExtra("LoginCredentials", mCred);
          appliance.putExtra("Error2", "NoRoleAccess");
          appliance.putExtras(getActivity().getIntent());
          startActivity(appliance);
          getActivity().finish();
        } else if (!data.apiEnabled) {
          Intent appliance = new Intent(getActivity(), LoginActivity.class);
          appliance.putExtra("LoginCredentials", mCred);
          appliance.putExtra("Error2", "NoMobile");
          appliance.putExtras(getActivity().getIntent());
          startActivity(appliance);
          getActivity().finish();
        } else {
          // login success
          // Update session
          K1MobileApplication.setNotificationSession(notificationSession);

          // These are cleared so onStart() and checkForIncompleteLogin() do not treat the finished
          // login as still pending.
          loginSession = null;
          notificationSession = null;
          finalListener = null;

          // Forward success to listener
          super.onNetSuccess(data);

          // Register with notification server
          registerNotifyInBackground();
          fetchQueuesSettings();
        }
      }

      @Override
      public boolean onNetFailure(Throwable e) {
        // An authentication failure with fewer than 3 two-factor retries prompts for the code
        // again with the "invalid" title; after that the failure goes through the normal handling.
        if (e.getCause() instanceof AuthenticationException && loginSession.getTwoFARetries() < 3) {
          requestTwoFactor(true);
          return true;
        }
        else
          return super.onNetFailure(e);
      }
    };


    // Kick off login task
    SpiceTask<SessionInformation> task = loginSession.finishLogin(twofactor, skip, mFinishLoginListener);
    mFinishLoginSpiceKey = task.getSpiceKey();
    ((BaseSpiceActivity)getActivity()).getSpiceManager().execute(task, mFinishLoginSpiceKey, -1L, mFinishLoginListener);
  }

  @Override public void onStart() {
    super.onStart();

    // If the fragment was restored from a bundle and a login task was still pending, re-attach the login listener.
    if (mFragmentIsBeingRestored && mLoginSpiceKey != null)
      ((BaseSpiceActivity) getActivity()).getSpiceManager().addListenerIfPending(SessionInformation.class, mLoginSpiceKey, mLoginListener);

    // After a restart the session published in _loginUser() is picked up, so a half-finished
    // two-factor login can be resumed.
    if (loginSession == null)
      loginSession = K1MobileApplication.getSession();
  }

  /*
   * If there is a session not signed in twoFactor, listen to it if listener is specified and
   * call requestTwoFactor() to ask the user for the code.
   */
  public void checkForIncompleteLogin(INetListener<SessionInformation> listener) {
    // A null listener keeps any earlier final listener rather than clearing it.
    if (listener != null)
      finalListener = listener;

    // Only sessions that are still waiting for the second factor trigger the prompt.
    if (loginSession != null && !loginSession.getIsTwoFASatisfied())
        requestTwoFactor(false);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Mark that the state was saved so that onStart() can re-add the login listener if a request is pending.
    mFragmentIsBeingRestored = true;
  }

  /**
   * This is a helper method to register with Notification Server in the background via the
   * {@link GCMRegistrationService}.
   */
  public void registerNotifyInBackground() {
    Context context = K1MobileApplication.getAppContext();
    Intent notifyIntent = new Intent(context, GCMRegistrationService.class);
    // The component is set explicitly so the intent reaches this app's own service only.
    notifyIntent.setComponent(new ComponentName(context.getPackageName(), GCMRegistrationService.class.getName()));
    notifyIntent.putExtra("message", "registerKace");
    context.startService(notifyIntent);
  }

  /**
   * Fetches the server's service desk labels and hands them to the application, which posts them
   * to the screens.
   */
  void fetchQueuesSettings() {
    OnNetListener<QueuesSettings> listener = new OnNetListener<QueuesSettings>(getActivity(), OnNetListener.Timeout.IGNORE, null) {
      @Override public void onNetSuccess(QueuesSettings settings) { K1MobileApplication.setQueuesSettings(settings); }
    };
    SpiceTask<QueuesSettings> task = K1MobileApplication.getSession().getQueuesSettings(listener);
    getSpiceManager().execute(task, task.getSpiceKey(), -1L, listener);
  }

  /**
   * This is a helper method to unregister with Notification Server in the background via the
   * {@link GCMRegistrationService}.
   */
  public void unregisterNotifyInBackground() {
    Context context = K1MobileApplication.getAppContext();
    Intent notifyIntent = new Intent(context, GCMRegistrationService.class);
    notifyIntent.setComponent(new ComponentName(context.getPackageName(), GCMRegistrationService.class.getName()));
    notifyIntent.putExtra("message", "unregisterKace");
    context.startService(notifyIntent);
  }

  /**
   * This class is necessary to intercept the request if any exception occurs so that we can detect SSL failure
   * exceptions and to show the user the warning dialog
   */
  abstract class LoginListener extends OnNetListener<SessionInformation> {
    /**
     * Holds the shown SSL dialog so it stays reachable from the listener.
     */
    SSLErrorFragment dialog = null;

    public LoginListener(Activity activity, Timeout timeoutDetection, INetListener<SessionInformation> listener) {
      super(activity, timeoutDetection, listener);
    }

    @Override
    public boolean onNetFailure(Throwable e) {
      // If this failed, the request is finished.  Clean up the spice key.
      mLoginSpiceKey = null;

      // Detect SSL error (inspect the inner exceptions)
      Throwable cause = e;
      if (e instanceof SpiceException) {
        SpiceException se = (SpiceException) e;
        // SpiceException wraps the real error, so only one level of cause is looked at.
        if (se.getCause() != null)
          cause = se.getCause();
      }

      // Handle SSLErrors
      boolean handled;
      // Any RestClientException is treated as an SSL problem and shows the trust dialog; its
      // result comes back with REQUEST_CODE_LOGIN and retries the login.
      if (cause instanceof RestClientException) {
        RestClientException re = (RestClientException) cause;
        dialog = SSLErrorFragment.newInstance(mActivity, re);
        dialog.setTargetFragment(AbstractLoginFragment.this, REQUEST_CODE_LOGIN);
        dialog.show(mActivity.getFragmentManager(), SSL_ERROR);
        handled = true;
      } else
        handled = super.onNetFailure(e);
      return handled;
    }
  }

}
