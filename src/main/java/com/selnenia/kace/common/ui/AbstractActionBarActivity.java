/*
 * Base activity that puts a custom title and subtitle view in the action bar, saves and restores
 * their text, and keeps an alert notification count in step with EventBus events. onCreate only
 * sets flags for EventBus; registration happens in onStart and ends in onStop, with sticky
 * registration replacing plain registration. The capability getters copy the K1000 session info
 * and PermissionsPolicy into fields on first use, combining REST API version thresholds with
 * permission levels. Subclasses hook in through setupView and onUpdateNotificationEvent.
 */
package com.selnenia.kace.common.ui;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selnenia.kace.common.event.listeners.INavigationDrawerActionBarListener;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.AlertSummary;
import com.selnenia.kace.k1mobile.domain.AssetSummary;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseArticleSummary;
import com.selnenia.kace.k1mobile.domain.ManagedInstall;
import com.selnenia.kace.k1mobile.domain.PermissionsPolicy;
import com.selnenia.kace.k1mobile.domain.PermissionsPolicy.Permissions;
import com.selnenia.kace.k1mobile.domain.ScriptSummary;
import com.selnenia.kace.k1mobile.domain.SessionInformation;
import com.selnenia.kace.k1mobile.domain.TicketSummary;
import com.selnenia.kace.k1mobile.event.AlertCountResetEvent;
import com.selnenia.kace.k1mobile.event.NotificationEvent;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.preferences.Preferences;

import de.greenrobot.event.EventBus;

public abstract class AbstractActionBarActivity extends AbstractBaseActivity implements INavigationDrawerActionBarListener
{
    // Fully qualified key prefix
    private static final String BASE = "com.selnenia.kace.common.ui.AbstractActionBarActivity.";

    // Unique key for storing the title in the instance state
    private static final String TITLE = BASE + "title";

    // Unique key for storing the subtitle
    private static final String SUBTITLE = BASE + "subtitle";

    // Unique key for storing the subtitle visibility
    private static final String SUBTITLE_VISIBILITY = BASE + "subtitleVisibility";

    // TextView used for the title
    private TextView            mTitleTextView;

    // TextView used for the subtitle
    private TextView            mSubtitleTextView;

    // Boolean flag indicating if the event bus should be registered
    private boolean             mRegisterEventBus            = false;

    /**
     * When set, onStart registers for sticky events instead of plain ones; it must be set before
     * onStart runs, for example in a subclass onCreate.
     */
    private boolean             mRegisterStickyEvents        = false;

    // The active notification event instance
    private NotificationEvent   mNotificationEvent           = null;

    // Boolean flag indicating if the user is an admin vs end user
    private boolean             mIsAdmin                     = false;

    // Boolean flag indicating if the K1000's Rest Api Supports Alerts
    private boolean             mSupportsAlerts              = false;

    // The workstation administration permissions for alerts
    private Permissions         mPermsAlerts                 = Permissions.Hide;

    // Boolean flag indicating if the K1000's Rest Api Supports Scripts
    private boolean             mSupportsScripts             = false;

    // The workstation administration permissions for scripts
    private Permissions         mPermsScripts                = Permissions.Hide;

    // Boolean flag indicating if the K1000's Rest Api Supports Assets
    private boolean             mSupportsAssets              = false;

    // The workstation administration permissions for assets
    private Permissions         mPermsAssets                 = Permissions.Hide;

    // The workstation administration permissions for managed installs
    private Permissions         mPermsManagedInstalls        = Permissions.Hide;

    // The workstation administration permissions for tickets
    private Permissions         mPermsServiceDesk            = Permissions.Hide;

    // The workstation administration permissions for articles
    private Permissions         mPermsKnowledgeBase          = Permissions.Hide;

    // End user view machines permissions
    private Permissions         mPermsMachines               = Permissions.Hide;

    // The current session information
    protected SessionInformation mSessionInfo                 = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Always sets the plain registration flag, so every instance registers with EventBus in
        // onStart.
        registerForEventBus();

        // setupView runs before setupActionBar creates mTitleTextView, so a setTitle call made
        // from setupView goes to the framework title, which the action bar then hides by disabling
        // title display.
        setupView();

        setupActionBar();
    }

    protected ActionBar setupActionBar()
    {
        // May be null, for example under a theme without an action bar; then both text views stay
        // null and the title and subtitle methods fall back or do nothing.
        ActionBar actionBar = this.getActionBar();

        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);

            actionBar.setDisplayShowCustomEnabled(true);

            actionBar.setDisplayShowTitleEnabled(false);

            actionBar.setIcon(VersionDependent.getDrawable(this, R.drawable.logo_kace));

            actionBar.setDisplayUseLogoEnabled(true);

            LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflate the custom view:
            View customTitle = inflator.inflate(R.layout.actionbar_title_with_count, null);

            // The layout's count_text view serves as the subtitle.
            mSubtitleTextView = (TextView) customTitle.findViewById(R.id.count_text);

            mTitleTextView = (TextView) customTitle.findViewById(R.id.title_text);

            actionBar.setCustomView(customTitle);
        }

        return actionBar;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Null checks are needed because the views exist only when the action bar did.
        if (mTitleTextView != null)
        {
            outState.putCharSequence(TITLE, mTitleTextView.getText());
        }

        if (mSubtitleTextView != null)
        {
            outState.putInt(SUBTITLE_VISIBILITY, mSubtitleTextView.getVisibility());

            outState.putCharSequence(SUBTITLE, mSubtitleTextView.getText());
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        if (mTitleTextView != null)
        {
            // A missing key reads as null, which leaves the title empty.
            mTitleTextView.setText(savedInstanceState.getCharSequence(TITLE));
        }

        if (mSubtitleTextView != null)
        {
            // A missing key reads as 0, which is View.VISIBLE. Any stored value other than VISIBLE
            // or INVISIBLE becomes GONE.
            int visibility = savedInstanceState.getInt(SUBTITLE_VISIBILITY);

            mSubtitleTextView.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : (visibility == View.INVISIBLE ? View.INVISIBLE : View.GONE));

            mSubtitleTextView.setText(savedInstanceState.getCharSequence(SUBTITLE));
        }
    }

    /**
     * Event handling method for {@link NotificationEvent} events.
     *
     * @param event The received notification event.
     */
    public void onEventMainThread(NotificationEvent event)
    {
        // EventBus delivers this on the main thread because of the method name, and only while the
        // activity is registered, between onStart and onStop.
        setNotificationEvent(event);
    }

    public void onEventMainThread(AlertCountResetEvent event)
    {
        // A reset drops the current event, which also clears the stored count for the current
        // appliance in setNotificationEvent.
        setNotificationEvent(null);
    }

    /**
     * Sets the NotificationEvent.
     *
     * @param event The notification event.
     */
    public void setNotificationEvent(NotificationEvent event)
    {
        // When alerts cannot be viewed the event is dropped, which takes the clearing branch
        // below.
        mNotificationEvent = !getCanViewAlerts() ? null : event;

        // A null event or a zero count clears the count saved for the session's serial number.
        // With no session nothing is cleared, and subclasses are still told to refresh.
        if ( mNotificationEvent == null || mNotificationEvent.mCount == 0 )
        {
            if ( K1000.getSessionInfo() != null )
            {
                Preferences.getInstance().clearMonitoringAlertsCount(K1000.getSessionInfo().serialNumber);
            }
        }

        onUpdateNotificationEvent();
    }

    public void resetAlertCount()
    {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread. After 50 ms the event reaches every registered
        // subscriber.
        new Handler().postDelayed
        (
            new Runnable()
            {
                @Override
                public void run()
                {
                    EventBus.getDefault().post(new AlertCountResetEvent());
                }
            },
            50
        );
    }

    public long getAlertCount()
    {
        // 0 without a session; otherwise the count saved in Preferences under the appliance serial
        // number.
        return K1000.getSessionInfo() != null ? Preferences.getInstance().getMonitoringAlertsCount (K1000.getSessionInfo().serialNumber) : 0;
    }

    public String getAlertCountString()
    {
        return String.valueOf(getAlertCount());
    }

    public Permissions getPermission(String permKey)
    {
        return PermissionsPolicy.sharedInstance().getPermissions(permKey);
    }

    /**
     * Loads once: the fields are filled only on the first call that finds session info, and later
     * calls return immediately.
     */
    protected void setupSessionInfo()
    {
        if (mSessionInfo == null)
        {
            mSessionInfo = K1000.getSessionInfo();

            // With no session mSessionInfo stays null, so the next call tries again. Until then
            // the fields keep their defaults: not admin, unsupported, Hide.
            if (mSessionInfo != null)
            {
                mIsAdmin = !mSessionInfo.isEndUser;

                // Thresholds: alerts need REST API 3, scripts 4, assets 5. For example, version 4
                // allows alerts and scripts but not assets.
                mSupportsAlerts = (mSessionInfo.restApiVersion >= 3);

                mPermsAlerts = PermissionsPolicy.sharedInstance().getPermissions(AlertSummary.permissionId());

                mSupportsScripts = (mSessionInfo.restApiVersion >= 4);

                mPermsScripts = PermissionsPolicy.sharedInstance().getPermissions(ScriptSummary.permissionId());

                mSupportsAssets = (mSessionInfo.restApiVersion >= 5);

                mPermsAssets = PermissionsPolicy.sharedInstance().getPermissions(AssetSummary.permissionId());

                mPermsMachines = PermissionsPolicy.sharedInstance().getPermissions("machines");

                // The end-user permission ID wins when the policy has it; otherwise the admin ID
                // is used. Knowledge base below follows the same rule.
                if (PermissionsPolicy.sharedInstance().hasPermission(TicketSummary.endUserPermissionId()))
                {
                    mPermsServiceDesk = PermissionsPolicy.sharedInstance().getPermissions(TicketSummary.endUserPermissionId());
                }
                else
                {
                    mPermsServiceDesk = PermissionsPolicy.sharedInstance().getPermissions(TicketSummary.permissionId());
                }

                if (PermissionsPolicy.sharedInstance().hasPermission(KnowledgeBaseArticleSummary.endUserPermissionId()))
                {
                    mPermsKnowledgeBase = PermissionsPolicy.sharedInstance().getPermissions(KnowledgeBaseArticleSummary.endUserPermissionId());
                }
                else
                {
                    mPermsKnowledgeBase = PermissionsPolicy.sharedInstance().getPermissions(KnowledgeBaseArticleSummary.permissionId());
                }

                mPermsManagedInstalls = PermissionsPolicy.sharedInstance().getPermissions(ManagedInstall.permissionId());
            }
        }
    }

    public int getRestApiVersion()
    {
        setupSessionInfo();

        // 0 when there is no session.
        return (mSessionInfo != null) ? mSessionInfo.restApiVersion : 0;
    }

    public boolean getIsEndUser()
    {
        setupSessionInfo();

        // Reports true when no session is loaded, since mIsAdmin stays false.
        return !mIsAdmin;
    }

    public boolean getIsAdmin()
    {
        setupSessionInfo();

        return mIsAdmin;
    }

    public boolean getCanViewAssets()
    {
        setupSessionInfo();

        return mSupportsAssets && (mPermsAssets != Permissions.Hide);
    }

    public boolean getCanViewAlerts()
    {
        setupSessionInfo();

        return mSupportsAlerts && (mPermsAlerts != Permissions.Hide);
    }

    public boolean getCanEditAlerts()
    {
        setupSessionInfo();

        // Editing needs Write, while viewing accepts any level but Hide.
        return mSupportsAlerts && (mPermsAlerts == Permissions.Write);
    }

    public boolean getCanViewServiceDesk()
    {
        setupSessionInfo();

        // Service desk, managed installs, knowledge base and machines have no REST API version
        // gate, only a permission check.
        return (mPermsServiceDesk != Permissions.Hide);
    }

    public boolean getCanViewManagedInstalls()
    {
        setupSessionInfo();

        return (mPermsManagedInstalls != Permissions.Hide);
    }

    public boolean getCanViewKnowledgeBase()
    {
        setupSessionInfo();

        return (mPermsKnowledgeBase != Permissions.Hide);
    }

    public boolean getCanViewScripts()
    {
        setupSessionInfo();

        return mSupportsScripts && (mPermsScripts != Permissions.Hide);
    }

    public boolean getCanRunScripts()
    {
        setupSessionInfo();

        return mSupportsScripts && (mPermsScripts == Permissions.Write);
    }

    public boolean getCanViewUserDetails()
    {
        // Does not load session info; it asks the policy on every call.
        return (PermissionsPolicy.sharedInstance().getPermissions("user") != Permissions.Hide);
    }

    public boolean getCanViewMachines()
    {
        setupSessionInfo();

        return (mPermsMachines != Permissions.Hide);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Get the last broadcasted notification (if any).
        setNotificationEvent(K1MobileApplication.getLastNotificationEvent());

        // Plain registration is skipped when sticky registration is requested, so the activity is
        // registered only once; exceptions from registering are ignored.
        if ((mRegisterEventBus == true) && (mRegisterStickyEvents == false))
        {
            try
            {
                EventBus.getDefault().register(this);
            }
            catch (Exception ignored)
            { }
        }

        if (mRegisterStickyEvents == true)
        {
            try
            {
                EventBus.getDefault().registerSticky(this);
            }
            catch (Exception ignored)
            { }
        }

    }

    @Override
    public void onStop()
    {
        // Either flag means a registration was attempted in onStart, so unregister before the
        // framework stop.
        if ((mRegisterEventBus == true) || (mRegisterStickyEvents == true))
        {
            try
            {
                EventBus.getDefault().unregister(this);
            }
            catch (Exception ignored)
            { }
        }

        super.onStop();
    }

    /**
     * Enables registration with the event bus when the activity starts.
     */
    protected void registerForEventBus()
    {
        mRegisterEventBus = true;
    }

    protected void registerForStickyEvents()
    {
        mRegisterStickyEvents = true;
    }

    /**
     * Sets the activity title.
     */
    @Override
    public void setTitle(int titleId)
    {
        // Resolves the resource string and routes it through setTitle(CharSequence).
        setTitle(getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title)
    {
        // While the custom view exists the framework title is not updated, so getTitle can hold an
        // older value; getActivityTitle reads the view instead.
        if (mTitleTextView != null)
        {
            mTitleTextView.setText(title);
        }
        else
        {
            super.setTitle(title);
        }
    }

    @Override
    public CharSequence getActivityTitle()
    {
        if (mTitleTextView != null)
        {
            return mTitleTextView.getText();
        }

        return getTitle();
    }

    protected TextView getTitleTextView()
    {
        return mTitleTextView;
    }

    protected TextView getSubtitleTextView()
    {
        return mSubtitleTextView;
    }

    @Override
    public void setSubtitleVisibility(int visibility)
    {
        if (mSubtitleTextView != null)
        {
            // mTitleTextView is never null here, because both views are created together in
            // setupActionBar.
            mSubtitleTextView.setVisibility(visibility);

            if (visibility == View.GONE)
            {
                // With no subtitle the title is centred vertically; otherwise it sits at the
                // bottom, leaving room for the subtitle.
                mTitleTextView.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
            }
            else
            {
                mTitleTextView.setGravity(Gravity.START|Gravity.BOTTOM);
            }
        }
    }

    @Override
    public int getSubtitleVisibility()
    {
        if (mSubtitleTextView != null)
        {
            return mSubtitleTextView.getVisibility();
        }

        // INVISIBLE when there is no custom view.
        return View.INVISIBLE;
    }

    public void setSubtitle(int subtitleId)
    {
        setSubtitle(getString(subtitleId));
    }

    public void setSubtitle(CharSequence subtitle)
    {
        if (mSubtitleTextView != null)
        {
            mSubtitleTextView.setText(subtitle);
        }
    }

    public String getSubtitle()
    {
        if (mSubtitleTextView != null)
        {
            return mSubtitleTextView.getText().toString();
        }

        // null when there is no custom view.
        return null;
    }

    /**
     * Called at the end of every setNotificationEvent, after any stored count has been cleared.
     */
    protected void onUpdateNotificationEvent()
    {
        // Placeholder to be overridden by sub-classes.
    }

    /**
     * Called from onCreate before setupActionBar, so the action bar views do not exist yet.
     */
    protected void setupView()
    {
        // Default is to do nothing.
    }
}
