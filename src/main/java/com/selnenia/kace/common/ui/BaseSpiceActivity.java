/*
 * Base activity that owns one SpiceManager and starts and stops it with the activity's visibility.
 * While resumed, it listens for local broadcasts on INTENT_NETWORK and shows a session-timeout or
 * registration-failure dialog. On each start it checks whether the app came back from the
 * background or still needs a PIN, and if so opens PinActivity. It records the result in
 * authorizingUser, which keeps the timeout dialog from appearing while the PIN is being asked for.
 */
package com.selnenia.kace.common.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.InitialActivity;
import com.selnenia.kace.k1mobile.activities.common.WebViewActivity;
import com.selnenia.kace.k1mobile.activities.help.AboutActivity;
import com.selnenia.kace.k1mobile.activities.help.HelpActivity;
import com.selnenia.kace.k1mobile.activities.login.LoginActivity;
import com.selnenia.kace.k1mobile.activities.login.LoginCredentialsChoiceActivity;
import com.selnenia.kace.k1mobile.activities.login.PinActivity;
import com.selnenia.kace.k1mobile.preferences.Preferences;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

/** Provides commonly used functionality of an activity that performs network requests via a SpiceManager. */
public abstract class BaseSpiceActivity extends Activity
{
   /**
    * Fragment manager tags for the two dialogs this activity can show.
    */
   public static final String REGISTRATION_FAILURE = "RegistrationFailureDialog";
   public static final String SESSION_TIMEOUT = "SessionTimeoutDialog";
   public static final String INTENT_NETWORK = "intent-network";
   public static final String INTENT_NETWORK_DELAYED = "intent-network-delayed";
   /**
    * CMD_MESSAGE is the extras key, and the MSG_ values are what it may hold.
    */
   public static final String CMD_MESSAGE = "cmd-message";
   public static final String CMD_DELAY = "cmd-delay";
   public static final String MSG_REGISTRATION_FAIL = "msg-registration-fail";
   public static final String MSG_SESSION_TIMEOUT = "msg-session-timeout";
   /**
    * True only when the app was backgrounded or needs a PIN, at least one login credential is
    * saved, and a PIN is set.
    */
   protected boolean authorizingUser;
   private BroadcastReceiver mNetworkErrorReceiver;
   private SpiceManager mSpiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // The receiver is created once here, registered in onResume() and unregistered in onPause().
      mNetworkErrorReceiver = new BroadcastReceiver()
      {
         @Override
         public void onReceive(Context context, Intent intent)
         {
            Bundle b = intent.getExtras();
            if (b != null)
            {
               String s = b.getString(CMD_MESSAGE);
               
               // Any other message value is ignored.
               if (s.equals(MSG_SESSION_TIMEOUT))
                  showSessionTimeoutDialog(b);
               else if (s.equals(MSG_REGISTRATION_FAIL))
                  showRegistrationFailureDialog(b);
            }
         }
      };
   }

   protected void showSessionTimeoutDialog(Bundle parameters)
   {
      try
      {
         // No timeout dialog is shown while a PIN check is pending.
         if (authorizingUser == false)
         {
            SessionTimeoutDialogFragment.newInstance().show(getFragmentManager(), SESSION_TIMEOUT);
            DebugLog.e("SessionTimeoutDialogFragment OK");
         }
      }
      catch (Exception e)
      {
         DebugLog.e("SessionTimeoutDialogFragment exception", e);
      }
   }

   protected void showRegistrationFailureDialog(Bundle parameters)
   {
      try
      {
         // The five-argument overload gives only an OK positive button and no extras or target
         // fragment. A click is therefore passed to this activity only if it implements
         // AlertDialogFragment.Callback.
         AlertDialogFragment.newInstance(R.string.error_notify_register_title, R.string.error_notify_register_msg, R.string.ok, android.R.drawable.ic_dialog_alert, null).show(getFragmentManager(), REGISTRATION_FAILURE);
         DebugLog.e("showRegistrationFailureDialog OK");
      }
      catch (Exception e)
      {
         DebugLog.e("showRegistrationFailureDialog exception", e);
      }
   }

   @Override
   public void onDestroy()
   {
      super.onDestroy();
   }

   @Override
   public void onUserInteraction()
   {
      // Called on every touch or key event, so the counter is cleared while the user is active.
      OnNetUIListener.clearTimeoutCounter();
   }

   @Override
   public void onStart()
   {
      // The PIN check runs before the SpiceManager starts and before super.onStart().
      checkForForegroundingWithPin();

      if (!mSpiceManager.isStarted())
         mSpiceManager.start(this);

      super.onStart();
   }

   @Override
   public void onResume()
   {
      super.onResume();
      // Registered here and unregistered in onPause, so messages sent while the activity is paused
      // are not received.
      LocalBroadcastManager.getInstance(this).registerReceiver(mNetworkErrorReceiver, new IntentFilter(INTENT_NETWORK));
   }

   @Override
   public void onPause()
   {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(mNetworkErrorReceiver);
      super.onPause();
   }

   @Override
   public void onRestart()
   {
      // onRestart runs before onStart, so the guard in onStart stops the manager from being
      // started twice.
      if (!mSpiceManager.isStarted())
         mSpiceManager.start(this);

      super.onRestart();
   }

   @Override
   public void onStop()
   {
      if (mSpiceManager.isStarted())
         mSpiceManager.shouldStop();

      super.onStop();
   }

   public void startSpiceManager()
   {
      if (!mSpiceManager.isStarted())
         mSpiceManager.start(this);
   }

   /**
    * Returns null when the manager is not started, so callers must check the result.
    */
   public SpiceManager getSpiceManager()
   {
      if (mSpiceManager.isStarted())
         return mSpiceManager;
      else
      {
         DebugLog.e("BaseSpiceActivity: SpiceManager has not been started, returning null. Make sure network calls are only made after onRestart() or onStart()");
         return null;
      }
   }

   /**
    * If app is coming from background, display PinActivity.
    */
   private void checkForForegroundingWithPin()
   {
      if (K1MobileApplication.wasBackgrounded() || K1MobileApplication.getRequiresPinScreen())
      {
         Preferences prefs = Preferences.getInstance();

         // A PIN prompt applies only when both a saved credential and a PIN exist.
         authorizingUser = prefs.getLoginCredentialCount() > 0 && prefs.isPinSet();

         // The login, PIN, initial, help, web view, about and credentials-choice screens are left
         // out. This stops PinActivity from launching itself again and lets those screens open
         // without a prompt.
         if (authorizingUser && !(this instanceof LoginActivity) && !(this instanceof PinActivity)
               && !(this instanceof InitialActivity) && !(this instanceof HelpActivity)
               && !(this instanceof WebViewActivity) && !(this instanceof AboutActivity)
               && !(this instanceof LoginCredentialsChoiceActivity))
         {
            Intent i = new Intent(this, PinActivity.class);
            i.putExtra("ResumeSession", true);
            startActivity(i);
         }         
      }
      else
         authorizingUser = false;
   }   
}
