/*
 * Entry screen that makes the user accept the license, then sends them on to the next screen.
 * onStart shows the license dialog until Preferences records agreement. Accepting calls
 * dispatchApplication, which starts push-notification registration and copies any launch URI query
 * parameters into the calling intent's extras. It then either opens a ticket or alert at once,
 * when the current K1000 session matches that server, user and organization, or starts the PIN or
 * login screen. The shake-detector fields are set only when the dialog is built, and onResume and
 * onPause attach and detach them from the accelerometer.
 */
package com.selnenia.kace.k1mobile.activities;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.utilities.ShakeDetector;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.alert.AlertSummariesForNotificationActivity;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseActivity;
import com.selnenia.kace.k1mobile.activities.login.LoginActivity;
import com.selnenia.kace.k1mobile.activities.login.PinActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.ExistingTicketActivity;
import com.selnenia.kace.k1mobile.domain.SessionInformation;
import com.selnenia.kace.k1mobile.domain.User;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.notifications.GCMRegistrationService;
import com.selnenia.kace.k1mobile.preferences.LoginCredentials;
import com.selnenia.kace.k1mobile.preferences.Preferences;
import com.selnenia.kace.k1mobile.ui.CustomScrollView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class InitialActivity extends AbstractK1MBaseActivity
{
  /**
   * Built in onStart; the button and scroll listeners reach the dialog through this field.
   */
  private Dialog mDialog = null;

  /**
   * Stays null unless the license dialog was built, which is how onResume and onPause decide
   * whether to touch the shake listener.
   */
  private SensorManager mSensorManager = null;
  private Sensor mAccelerometer;
  private ShakeDetector mShakeDetector;
  /**
   * Set by the shake listener and read by the scroll listener. It is not cleared in this class, so
   * after one shake every scroll event short of the bottom jumps to the end again.
   */
  private boolean mDidShake = false;

  public InitialActivity()
  {
    super();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    ButterKnife.bind(this);
    // Preferences must be initialized here, because onStart and dispatchApplication both call
    // Preferences.getInstance().
    Preferences.initialize(this);

    // With readAgain false, the defaults from R.xml.preferences are applied only the first time,
    // so values the user has already changed are kept.
    PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
  }

  @Override
  public void onStart()
  {
    super.onStart();

    setVisible(true);

    final Preferences prefs = Preferences.getInstance();

    // Check to see if the EULA has been agreed to ...
    if(!prefs.isLicenseAgreedTo())
    {
      // A new dialog is built on each onStart while the license is still unaccepted.
      mDialog = new Dialog(this);

      String license = Utilities.stringFromRawResource(this, R.raw.us_sta);

      mDialog.setTitle(getString(R.string.dialog_eula_title));
      mDialog.setContentView(R.layout.activity_eula);

      TextView eula = (TextView)mDialog.findViewById(R.id.tv_eula);
      TextView eulaEnd = (TextView)mDialog.findViewById(R.id.tv_eula_end);

      eula.setText(license);
      eulaEnd.setText("--");

      // Set up the listeners ...
      mDialog.findViewById(R.id.eula_button_ok).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          if(R.id.eula_button_ok == v.getId())
          {
            mDialog.dismiss();
            // Agreement is saved before dispatching, so the next onStart skips the dialog and
            // dispatches at once.
            prefs.agreeToLicense();

            dispatchApplication();
          }
        }
      });

      mDialog.findViewById(R.id.eula_button_cancel).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          if(R.id.eula_button_cancel == v.getId())
          {
            mDialog.dismiss();
            // Cancelling closes the activity without saving agreement, so the dialog comes back on
            // the next launch.
            finish();
          }
        }
      });

      final CustomScrollView customScrollView           = (CustomScrollView)mDialog.findViewById(R.id.eula_scroller);
                             customScrollView.setOnScrollViewListener(new CustomScrollView.OnScrollViewListener()
      {
        
        @Override
        public void onScrollChanged(CustomScrollView scrollView, int l, int t, int oldl, int oldt)
        {
          // The last child is the scrolled content. The bottom is reached when the content's
          // bottom edge equals the view height plus the scroll offset: content bottom 3000, height
          // 800 and scrollY 2200 give diff 0.
          final View   innerView   = scrollView.getChildAt(scrollView.getChildCount() - 1);
          final int    ivBottom    = innerView.getBottom();
          final int    measuredH   = scrollView.getHeight();
          final int    scrollY     = scrollView.getScrollY();

          final int    diff        = (ivBottom - (measuredH + scrollY));
          
          // Only an exact 0 counts; being 1 pixel short leaves the OK button unchanged.
          boolean bBottomReached = diff == 0;
          
          if(bBottomReached)
          {
            //only once the licence agreement has been scrolled to the end will this button be enabled
            mDialog.findViewById(R.id.eula_button_ok).setEnabled(true);
          }
          else if(mDidShake)
          {
            // Posting defers the jump until after this scroll callback returns. Once the bottom is
            // reached, the first branch runs instead, so the repeated jumps stop.
            customScrollView.post(new Runnable() {
              @Override
              public void run() {
                  customScrollView.fullScroll(View.FOCUS_DOWN);
              }
            });
          }
        }
      });      

      //shaking the device scrolls the Eula to the end
      mSensorManager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);
      // The sensor is only looked up here; the shake listener is attached in onResume, which runs
      // after onStart.
      mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      mShakeDetector = new ShakeDetector();
      mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener()
      {
        @Override
        public void onShake(int count)
        {
          // The shake only raises a flag; the actual scroll to the end happens on the next scroll
          // event.
          mDidShake = true;
        }
      });
      
      mDialog.show();
    }
    else
      dispatchApplication();
  }

  /**
   * Picks the next screen. URI parameters are first written into the calling intent's extras, and
   * the ticket and alert checks below read them back from there, so a link and a notification
   * intent take the same path.
   */
  void dispatchApplication()
  {
    Preferences prefs = Preferences.getInstance();

    GCMRegistrationService.Result gcmResult = registerGcm();
    prefs.setPlayServicesUpdateRequired(gcmResult.connectionResult);
    // A registration error is only shown as a toast; dispatching carries on either way.
    if (gcmResult.error != null)
      Toast.makeText(this, gcmResult.error.getMessage(), Toast.LENGTH_SHORT).show();

    Intent callingIntent = getIntent();
    Uri launchUri = callingIntent.getData();

    // If we got an handly URI, parse it into the data that we are looking for
    Boolean pendingWebserviceActionImpacted = false;
    if(launchUri != null)
    {
      // Each parameter may be absent. A ticket link is honoured only when tempurl, org and ticket
      // are all present and org and ticket parse as nonzero longs.
      String k1Serial = launchUri.getQueryParameter("tempurl");
      String k1OrgId = launchUri.getQueryParameter("org");
      String k1TicketId = launchUri.getQueryParameter("ticket");
      String k1Address = launchUri.getQueryParameter("address");

      long orgID = 0;
      long ticketID = 0;
      // On a parse failure the IDs keep whatever was set before the throw. For org=5 and
      // ticket=abc, orgID becomes 5 but ticketID stays 0, so the check below fails.
      if((k1TicketId != null) && (k1OrgId != null))
      {
        try
        {
          orgID = Long.parseLong(k1OrgId);
          ticketID = Long.parseLong(k1TicketId);
        }
        catch (NumberFormatException e) { }
      }

      if((k1Serial != null) && (orgID != 0) && (ticketID != 0))
      {
        K1000.Session session = K1000.getSession();
        
        //if the user has previously been logged into the server and organization (don't care about username, it's case sensitive), we can use that username
        String username = null;
        // Uses the live session's user name when that session is for the same serial, compared
        // without case, and the same organization.
        if(session != null)
        {
          SessionInformation sessionInformation = session.getSessionInfo();

          if(sessionInformation.serialNumber.compareToIgnoreCase(k1Serial) == 0 && sessionInformation.currentOrganization == orgID)
            username = ((User)sessionInformation.user).name;
        }

        //currently logged into the server, organization and username?
        if(username == null)
        {
          //if we can find a username based on the serial and orgID then use it
          LoginCredentials credsFound = Preferences.getInstance().getCredentialKeyFirstServer(k1Serial, orgID);

          if(credsFound != null)
            username = credsFound.user;
        }

        //update the calling intent with the data we found
        callingIntent.putExtra("OrgID", orgID);
        // These extras use the same keys that are read below (TicketID, K1Serial, Username,
        // OrgID).
        callingIntent.putExtra("Username", username);
        callingIntent.putExtra("K1Serial", k1Serial);
        callingIntent.putExtra("TicketID", ticketID);
        callingIntent.putExtra("K1Address", k1Address);
        if(username != null)
          callingIntent.putExtra("Username", username);
      }
    }

    //check the intent that started this activity, if it contains data to an existing ticket or alert then show that information immediately and return
    //  else if not logged in then perform the log in below followed by this information
    long ticketID = callingIntent.getLongExtra("TicketID", 0);
    // Both default to 0. An intent with neither falls through to the plain PIN or login flow, and
    // a ticket ID takes precedence over an alert ID.
    long alertID = callingIntent.getLongExtra("QueryID", 0);

    String k1Serial = "";
    String username = "";
    // These values are only used to build the credential key, and only when a ticket or alert ID
    // is present.
    long orgID = 1;

    boolean abortUIActivity = false;
    // The key is serial + username + org id joined as text; for example, serial ABC, user jo and
    // org 2 give ABCjo2.
    StringBuilder key = new StringBuilder();
    if(ticketID > 0)
    {
      Intent okFilter = callingIntent;
      k1Serial = okFilter.getStringExtra("K1Serial");
      username = okFilter.getStringExtra("Username");
      orgID = okFilter.getLongExtra("OrgID", 1);

      key.append(k1Serial);
      key.append(username);
      key.append(orgID);

      K1000.Session session = K1000.getSession();

      if(session != null)
      {
        SessionInformation sessionInformation = session.getSessionInfo();
        
        // Jumps straight to the ticket only if the session matches the serial and user without
        // case and the organization exactly; otherwise the PIN or login screen gets the extras.
        if(sessionInformation.serialNumber.compareToIgnoreCase(k1Serial) == 0 && 
            ((User)sessionInformation.user).name.compareToIgnoreCase(username) == 0 && 
            sessionInformation.currentOrganization == orgID)
        {
          // Setting abortUIActivity skips the PIN and login screens below.
          ExistingTicketActivity.startActivityForNotification(K1MobileApplication.getAppContext(), ticketID);
          abortUIActivity = true;
        }
      }
    }
    else if(alertID > 0)
    {
      // Same session matching as the ticket branch, but driven by QueryID and opening the
      // notification's alert list.
      Intent okFilter = callingIntent;
      k1Serial = okFilter.getStringExtra("K1Serial");
      username = okFilter.getStringExtra("Username");
      orgID = okFilter.getLongExtra("OrgID", 1);

      key.append(k1Serial);
      key.append(username);
      key.append(orgID);

      K1000.Session session = K1000.getSession();

      if(session != null)
      {
        SessionInformation sessionInformation = session.getSessionInfo();
        
        if(sessionInformation.serialNumber.compareToIgnoreCase(k1Serial) == 0 && 
            ((User)sessionInformation.user).name.compareToIgnoreCase(username) == 0 && 
            sessionInformation.currentOrganization == orgID)
        {
          AlertSummariesForNotificationActivity.startActivityForNotification(K1MobileApplication.getAppContext(), alertID);
          abortUIActivity = true;
        }
      }
    }

    if(abortUIActivity == false)
    {
      // The PIN screen is used only when at least one login credential is saved and a PIN is set;
      // otherwise login is shown.
      if(prefs.getLoginCredentialCount() > 0 && prefs.isPinSet())
      {
        // With no ticket this is plain PIN entry, which also covers the alert case; the alert's
        // key is not passed on.
        if(ticketID == 0)
        {
          Intent pinIntent = new Intent(K1MobileApplication.getAppContext(), PinActivity.class);
          addPendingRequestsToIntent(pinIntent);

          if(pendingWebserviceActionImpacted)
            pinIntent.putExtra("WebLookupFailure", launchUri);

          startActivity(pinIntent);
        }
        else if(key.length() > 0)
        {
          // The PIN screen receives every extra of the calling intent plus the credential key.
          Intent pinTicketIntent = new Intent(K1MobileApplication.getAppContext(), PinActivity.class);
          pinTicketIntent.putExtras(getIntent());
          pinTicketIntent.putExtra("CredentialKey", key.toString());
          addPendingRequestsToIntent(pinTicketIntent);
          startActivity(pinTicketIntent);
        }
        else
        {
          Intent loginIntent = new Intent(K1MobileApplication.getAppContext(), LoginActivity.class);
          addPendingRequestsToIntent(loginIntent);
          startActivity(loginIntent);
        }
      }
      else
      {
        Intent loginIntent = new Intent(K1MobileApplication.getAppContext(), LoginActivity.class);
        addPendingRequestsToIntent(loginIntent);
        // Login also receives every extra of the calling intent, including any ticket or alert
        // IDs.
        loginIntent.putExtras(getIntent());
        startActivity(loginIntent);
      }
    }

    // Get rid of IB animation ...
    overridePendingTransition(0, 0);
  }

  /**
   * Reads Play Services availability, stores the status in Preferences, and starts the
   * registration service only on SUCCESS. A refresh is requested even when an ID is already
   * stored, and the returned Result carries the status code to dispatchApplication.
   */
  public GCMRegistrationService.Result registerGcm()
  {
    DebugLog.i("Starting GCM registration for notifications...");
    GCMRegistrationService.Result result = new GCMRegistrationService.Result();
    Context context = K1MobileApplication.getAppContext();
    Preferences prefs = Preferences.getInstance();
    String registrationId = prefs.getGcmRegistrationID();

    if (registrationId == null || registrationId.isEmpty())
      DebugLog.i("No GCM Registration ID exists. Requesting one...");
    else
      DebugLog.i("GCM Registration ID exists, requesting refresh anyway...");

    result.connectionResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
    prefs.setPlayServicesUpdateRequired(result.connectionResult);
    if (result.connectionResult == ConnectionResult.SUCCESS)
    {
      DebugLog.i("Using Google Play Services API for notifications.");
      registerGcmInBackground();
    }
    else
    {
      DebugLog.e("Unable to acquire GCM Registration ID. Google Play Services unavailable: " + result.connectionResult);
    }

    return result;
  }
  
  private void addPendingRequestsToIntent(Intent intent)
  {
  }


  @Override
  public void onResume()
  {
    super.onResume();
    // add the callback when resuming
    if (mSensorManager != null) 
    {
      // Listening only between onResume and onPause keeps the accelerometer off while the activity
      // is not in the foreground.
      mSensorManager.registerListener(mShakeDetector, mAccelerometer,	SensorManager.SENSOR_DELAY_UI);
    }
  }

  @Override
  public void onPause() 
  {
      if (mSensorManager != null) 
      {
        mSensorManager.unregisterListener(mShakeDetector);
      }

      super.onPause();
  }
  
  /**
   * Starts GCMRegistrationService with the message extra "registerGcm"; the explicit component
   * names this package's service class.
   */
  private void registerGcmInBackground()
  {
    Context context = K1MobileApplication.getAppContext();
    Intent intent = new Intent(context, GCMRegistrationService.class);
    intent.setComponent(new ComponentName(context.getPackageName(), GCMRegistrationService.class.getName()));
    intent.putExtra("message", "registerGcm");
    context.startService(intent);
  }
}
