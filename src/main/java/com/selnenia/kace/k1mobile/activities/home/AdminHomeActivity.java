package com.selnenia.kace.k1mobile.activities.home;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.common.ui.BadgeView;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.common.ui.ViewPagerDots;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.alert.AlertSummariesActivity;
import com.selnenia.kace.k1mobile.activities.alert.AlertSummariesActivityMD;
import com.selnenia.kace.k1mobile.activities.assets.AssetsHomeActivity;
import com.selnenia.kace.k1mobile.activities.barcode.ScanBarcodeActivity;
import com.selnenia.kace.k1mobile.activities.help.HelpActivity;
import com.selnenia.kace.k1mobile.activities.installs.AllManagedInstallsActivity;
import com.selnenia.kace.k1mobile.activities.installs.AllManagedInstallsMasterDetailActivity;
import com.selnenia.kace.k1mobile.activities.inventory.AllMachinesActivity;
import com.selnenia.kace.k1mobile.activities.inventory.AllMachinesMasterDetailActivity;
import com.selnenia.kace.k1mobile.activities.script.ScriptSummariesActivity;
import com.selnenia.kace.k1mobile.activities.search.SearchGlobalActivity;
import com.selnenia.kace.k1mobile.activities.search.SearchMachinesActivity;
import com.selnenia.kace.k1mobile.activities.search.SearchTicketsActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.AllKnowledgeBaseArticlesActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.AllKnowledgeBaseArticlesMasterDetailActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.ServiceDeskHomeActivity;
import com.selnenia.kace.k1mobile.activities.settings.SettingsActivity;
import com.selnenia.kace.k1mobile.domain.AlertSummary;
import com.selnenia.kace.k1mobile.domain.AssetSummary;
import com.selnenia.kace.k1mobile.domain.DashboardInformation;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseArticleSummary;
import com.selnenia.kace.k1mobile.domain.ManagedInstall;
import com.selnenia.kace.k1mobile.domain.PermissionsPolicy;
import com.selnenia.kace.k1mobile.domain.QueuesSettings;
import com.selnenia.kace.k1mobile.domain.ScriptSummary;
import com.selnenia.kace.k1mobile.domain.SessionInformation;
import com.selnenia.kace.k1mobile.domain.TicketSummary;
import com.selnenia.kace.k1mobile.fragments.inventory.RecentMachinesFragment;
import com.selnenia.kace.k1mobile.fragments.servicedesk.AdminServiceDeskHomeFragment;
import com.selnenia.kace.k1mobile.fragments.servicedesk.EndUserServiceDeskHomeFragment;
import com.selnenia.kace.k1mobile.fragments.servicedesk.RecentTicketsFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.preferences.Preferences;
import com.selnenia.kace.k1mobile.utilities.DashboardFetchExtension;
import com.selnenia.kace.k1mobile.utilities.TicketCreateExtensionHandler;

import java.util.ArrayList;

/**
 * Home screen built at runtime: a grid of action buttons chosen by the user's permissions and
 * role, plus a ViewPager of summary fragments when the layout provides one.
 */
public class AdminHomeActivity extends HomeActivity
{
    /**
     * Android view IDs given to the generated grid buttons. They must stay distinct from each
     * other.
     */
    public static final int BUTTON_ID_SERVICEDESK       = 40001;
    public static final int BUTTON_ID_INVENTORY         = 40002;
    public static final int BUTTON_ID_INSTALLS          = 40003;
    public static final int BUTTON_ID_MONITORING        = 40004;
    public static final int BUTTON_ID_ASSETS            = 40005;
    public static final int BUTTON_ID_SCRIPTS           = 40006;
    public static final int BUTTON_ID_CREATE_TICKET     = 40007;
    public static final int BUTTON_ID_SCAN_BARCODE      = 40008;
    public static final int BUTTON_ID_KNOWLEDGE_BASE    = 40009;
    public static final int BUTTON_ID_HELP              = 40010;
    public static final int BUTTON_ID_SETTINGS          = 40011;
    public static final int BUTTON_ID_KNOWLEDGE_BASE_POPULAR = 40012;

    /**
     * Child IDs for the icon and the label inside each generated button. Callers find them again
     * with findViewById on a single button.
     */
    public static final int ACTION_BUTTON_IMAGE = 53001;
    public static final int ACTION_BUTTON_TEXT  = 53002;

    // Internal search state
    SearchView mSearchView;
    /**
     * Set false after one search submit so repeated submit events do not launch several search
     * activities. onStart sets it true again.
     */
    boolean mSearchReady = false;

    // Whether queues are currently being requested.
    boolean mRequestingQueues = false;

    // If the user has permissions for the service desk. Will determine if we
    // show the service desk button.
    PermissionsPolicy.Permissions mPermsQueues;

    // If the user has permissions for the knowledge base.
    PermissionsPolicy.Permissions mPermsKnowledgeBase;

    // If the user has permissions for the inventory. Will determine if we
    // show the inventory button.
    PermissionsPolicy.Permissions mPermsInventory;

    // If the user has permissions for the dashboard.
    PermissionsPolicy.Permissions mPermsDashboard;

    // If the user has permissions for the managed installs. Will determine
    // if we show the managed installs button.
    PermissionsPolicy.Permissions mPermsMangedInstalls;

    // If the user has permissions for the assets. Will determine
    // if we show the assets button.
    PermissionsPolicy.Permissions mPermsAssets;
    
    // If the user has the alerts permissions. Will determine if we show
    // the monitoring button.
    PermissionsPolicy.Permissions mPermsAlerts;
    
    // For the end user create ticket button
    private TicketCreateExtensionHandler mTicketCreateSupport = null;

    // Dashboard fetch extension for non end users
    private DashboardFetchExtension mDashboardExtension = null;

    // This is a badge view to put on top of the Monitoring button
    BadgeView mBadgeView = null;

    // Root Layout is a Linearlayout which contains the action grid and, in pad mode only,
    // the details pane.
    @BindView(R.id.screen_home_admin)
    LinearLayout mRootLayout;

    // The action grid.  All the buttons and such.
    @BindView(R.id.action_grid)
    LinearLayout mActionGrid;

    // This is in pad mode only.  The detail pane.
    @BindView(R.id.detail_pane)
    @Nullable LinearLayout mDetailPane;
    
    // Hold the handles to all the visible buttons we might want to come
    // back to.  They may not be in the final locations!
    FrameLayout mInstall = null;
    FrameLayout mInventory = null;
    FrameLayout mServiceDesk = null;
    FrameLayout mMonitoring = null;
    FrameLayout mAssets = null;
    FrameLayout mScripts = null;
    FrameLayout mCreateTicket = null;
    FrameLayout mScanBarcode = null;

    ImageView mInventoryIcon = null;
    View mMonitoringBadge = null;
    TextView mServiceDeskTitle = null;

    // Count of buttons added so far. The row a button goes into is the count
    // divided by the number of grid columns.
    private int nActionButtons = 0;

    // how many columns we use for the grid.
    private int nActionGridColums = 2;

    // The viewpager in the in-between area.  May go null in pad mode.
    @BindView(R.id.pager)
    @Nullable ViewPager mViewPager;

    @BindView(R.id.dots)
    @Nullable LinearLayout mViewPagerDots;

    private EndUserServiceDeskHomeFragment endUserHomeFragment;
    private AdminServiceDeskHomeFragment adminHomeFragment;
    private RecentTicketsFragment recentTicketsFragment;
    private RecentMachinesFragment recentMachinesFragment;

    /**
     * This creates a button for the grid of buttons
     *
     * @param MainLayout The root layout to draw from.
     * @param IconID The Resource ID of the icon to use.
     * @param TextID The Resource ID of the text to use.
     * @param ButtonID The Android ID of the button to create.
     * @return The newly create button FrameLayout.
     */
    public FrameLayout addActionButton(LinearLayout MainLayout, int IconID, int TextID, int ButtonID) {
        // Rather than as before, create layout linear layouts based on count of icons added
        final int row = nActionButtons/nActionGridColums;
        // Rows are looked up by an ID equal to their row index, so the first button of each row
        // creates that row and later buttons reuse it. With 2 columns the fifth button (count 4)
        // lands in row 2; with 4 columns it lands in row 1.
        LinearLayout ll = (LinearLayout) MainLayout.findViewById(row);
        if (ll == null) {
            // Create a grid based linear layout for this "row"
            ll = new LinearLayout(this);
            // Set the ID to the row
            ll.setId(row);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            // Zero height with weight 1 makes every row share the grid's height equally, however
            // many rows are created.
            ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

            MainLayout.addView(ll);
        }
        // Margins below are in dp and are converted to pixels here. At density 2.0 the icon's 10dp
        // bottom margin becomes 20px and the text's 40dp top margin becomes 80px, so the text sits
        // below the centred icon.
        float mDensity = getResources().getDisplayMetrics().density;

        // Create the basic button itself.
        FrameLayout newButton = (FrameLayout) getLayoutInflater().inflate(R.layout.view_borderless_list_item, null);
        // Every button takes its ID from the caller, while all icons share ACTION_BUTTON_IMAGE and
        // all labels share ACTION_BUTTON_TEXT. Look these up with findViewById on the button
        // itself, never on the activity.
        newButton.setId(ButtonID);
        // Zero width with weight 1 splits a row evenly among the buttons placed in it.
        newButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        // Create the icon
        ImageView biv = new ImageView(this);
        biv.setId(ACTION_BUTTON_IMAGE);
        biv.setImageResource(IconID);
        biv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        imgParams.bottomMargin = (int) (10 * mDensity);
        biv.setLayoutParams(imgParams);
        newButton.addView(biv);

        // Create the text
        TextView tv = new TextView(this);
        tv.setId(ACTION_BUTTON_TEXT);
        tv.setText(TextID);
        tv.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        tvParams.topMargin = (int) (40 * mDensity);
        tv.setLayoutParams(tvParams);
        newButton.addView(tv);

        // Finally add it to the given row.
        ll.addView(newButton);

        // Increment for next button and return.
        nActionButtons += 1;
        return newButton;
    }

    /**
     * This adds the badge view
     *
     * @param parent   Parent frame layout for the button.
    */
    public View addBadge(FrameLayout parent) {
        // Create an invisible view for the Badge View to use.
        View newBadge = new View(this);
        newBadge.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        parent.addView(newBadge);
        return newBadge;
    }

    public static Intent Create(Context context)
    {
        Intent intent = new Intent(context, AdminHomeActivity.class);
        return intent;
    }

    /**
     * Construct the View pager fragments we want.
     *
     * @return An ArrayList<> of the fragments in order.
     */
    protected ArrayList<Fragment> getPagerFragmentList() {
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

        // If service desk available then add eu/admin home and recent tickets.
        if (mPermsQueues != PermissionsPolicy.Permissions.Hide) {
            // If end user then just the end user homescreen.
            if (K1000.getSession().getSessionInfo().isEndUser) {
                if (endUserHomeFragment == null) {
                    endUserHomeFragment = new EndUserServiceDeskHomeFragment();
                    endUserHomeFragment.setTicketHandler(mTicketCreateSupport);
                }
                fragmentList.add(endUserHomeFragment);
            }
            else {
                if (adminHomeFragment == null) {
                    adminHomeFragment = new AdminServiceDeskHomeFragment();
                    adminHomeFragment.setTicketHandler(mTicketCreateSupport);
                }
                fragmentList.add(adminHomeFragment);

                if (recentTicketsFragment == null) {
                    recentTicketsFragment = new RecentTicketsFragment();
                }
                fragmentList.add(recentTicketsFragment);
            }
        }

        // If inventory available then add recent machines
        if (mPermsInventory != PermissionsPolicy.Permissions.Hide) {
            if (recentMachinesFragment == null) {
                recentMachinesFragment = new RecentMachinesFragment();
            }
            fragmentList.add(recentMachinesFragment);
        }

        return fragmentList;
    }

    /**
     * Called by the Android framework when we first create
     *
     * @param savedInstanceState The previous saved instance state from which we can recover state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Call up to the base class
        super.onCreate(savedInstanceState);


        // With no session info the user is treated as an end user. That selects the end-user
        // permission IDs and skips the dashboard extension.
        SessionInformation si = K1000.getSessionInfo();
        boolean endUser = true;
        if (si != null) {
            endUser = si.isEndUser;
        }


        enableDrawerIndicator();

        // Inflate the tablet layout on tablets, otherwise the phone layout.
        View parent = null;
        // Checked again below. The tablet layout alone supplies the detail pane that the split
        // code needs.
        if (VersionDependent.deviceIsTablet(this)) {
            parent = setContentViewWithDrawer(R.layout.activity_home_tablet);
        } else  {
            parent = setContentViewWithDrawer(R.layout.activity_home);
        }

        ButterKnife.bind(this);
        ButterKnife.bind(this, parent);

        // If the device is a tablet we need to lay out the detail pane

        if (VersionDependent.deviceIsTablet(this)) {
            // Split the action grid and the detail pane
            final ViewGroup.LayoutParams rootParams = mActionGrid.getLayoutParams();
            // mDetailPane is @Nullable but used here unguarded. This relies on the tablet layout
            // containing detail_pane.
            final ViewGroup.LayoutParams detailParams = mDetailPane.getLayoutParams();

            // Set to be different depending on orientation.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                mRootLayout.setOrientation(LinearLayout.HORIZONTAL);
                rootParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                // Zero width on both panes in the horizontal root leaves the split to the layout
                // weights. The height goes to zero for the same reason in portrait.
                rootParams.width = 0;

                detailParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                detailParams.width = 0;

                // in 2 columns in landscape
                nActionGridColums = 2;
            } else {
                mRootLayout.setOrientation(LinearLayout.VERTICAL);
                rootParams.height = 0;

                rootParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                detailParams.height = 0;
                detailParams.width = FrameLayout.LayoutParams.MATCH_PARENT;

                // in 4 columns in portrait
                nActionGridColums = 4;

            }
            mActionGrid.setLayoutParams(rootParams);
            mDetailPane.setLayoutParams(detailParams);

        } else {
            // how many columns we use for the grid.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                // in 4 columns in landscape
                nActionGridColums = 4;
            } else {

                // in 2 columns in portrait
                nActionGridColums = 2;

            }
        }
        
        // Used for checking if we have alerts, and/or the alert button.
        boolean alertsAPIAvailable = (getRestApiVersion() >= 3);
        
        if (endUser) {
            // End users check for different perms.
            mPermsQueues = PermissionsPolicy.sharedInstance().getPermissions(TicketSummary.endUserPermissionId());
            mPermsKnowledgeBase = PermissionsPolicy.sharedInstance().getPermissions(KnowledgeBaseArticleSummary.endUserPermissionId());
        } else {
            // Field staff check the global permissions.
            mPermsQueues = PermissionsPolicy.sharedInstance().getPermissions(TicketSummary.permissionId());
            mPermsKnowledgeBase = PermissionsPolicy.sharedInstance().getPermissions(KnowledgeBaseArticleSummary.permissionId());
        }
        mPermsInventory = PermissionsPolicy.sharedInstance().getPermissions("machines");
        mPermsDashboard = PermissionsPolicy.sharedInstance().getPermissions(DashboardInformation.permissionId());
        mPermsMangedInstalls = PermissionsPolicy.sharedInstance().getPermissions(ManagedInstall.permissionId());
        mPermsAssets = PermissionsPolicy.sharedInstance().getPermissions(AssetSummary.permissionId());
        mPermsAlerts = PermissionsPolicy.sharedInstance().getPermissions(AlertSummary.permissionId());
        PermissionsPolicy.Permissions mPermsScripts = PermissionsPolicy.sharedInstance().getPermissions(ScriptSummary.permissionId());

        // Show the service desk button.
        if (mPermsQueues != PermissionsPolicy.Permissions.Hide) {
            mServiceDesk = addActionButton(mActionGrid, R.drawable.home_dashboard_button_servicedesk, R.string.service_desk_home_title, BUTTON_ID_SERVICEDESK);
            mServiceDesk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    VisitServiceDesk();
                }
            });

            // Get the text label handle for later renaming.
            mServiceDeskTitle = (TextView) mServiceDesk.getChildAt(1);  // Get the text view child
        }


        if (mPermsKnowledgeBase != PermissionsPolicy.Permissions.Hide && endUser) {
            FrameLayout mKnowledgeBase = addActionButton(mActionGrid, R.drawable.home_dashboard_button_knowledge_base, R.string.knowledge_base, BUTTON_ID_KNOWLEDGE_BASE);
            mKnowledgeBase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    VisitKnowledgeBase(false);
                }
            });
        }
        
        // Show the inventory button
        if (mPermsInventory != PermissionsPolicy.Permissions.Hide) {
            mInventory = addActionButton(mActionGrid, R.drawable.home_dashboard_button_inventory, R.string.inventory_home_title, BUTTON_ID_INVENTORY);
            mInventory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    VisitInventory();
                }
            });
        }

        if (mPermsMangedInstalls != PermissionsPolicy.Permissions.Hide) {
            mInstall = addActionButton(mActionGrid, R.drawable.home_dashboard_button_actions, R.string.install_home_title, BUTTON_ID_INSTALLS);
            mInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    VisitManagedInstalls();
                }
            });

            // Fetch out the handles for api-v1 dynamic changes
            mInventoryIcon = (ImageView)mInstall.findViewById(ACTION_BUTTON_IMAGE);
        }
        
        // Show the monitoring button
        if (alertsAPIAvailable && mPermsAlerts != PermissionsPolicy.Permissions.Hide) {
            mMonitoring = addActionButton(mActionGrid, R.drawable.home_dashboard_button_monitoring, R.string.monitoring_home_title, BUTTON_ID_MONITORING);
            mMonitoring.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VisitMonitoring();
                }
            });
            // Add the badge
            mMonitoringBadge = addBadge(mMonitoring);
        }
        
        if (mPermsAssets != PermissionsPolicy.Permissions.Hide) {
            mAssets = addActionButton(mActionGrid, R.drawable.home_dashboard_button_assets, R.string.assets_home_title, BUTTON_ID_ASSETS);
            mAssets.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VisitAssets();
                }
            });
        }

        if (mPermsScripts != PermissionsPolicy.Permissions.Hide) {
            mScripts = addActionButton(mActionGrid, R.drawable.home_dashboard_button_scripts, R.string.scripts_home_title, BUTTON_ID_SCRIPTS);
            mScripts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VisitScripts();
                }
            });
        }

        if (mPermsQueues != PermissionsPolicy.Permissions.Hide) {
            mCreateTicket = addActionButton(mActionGrid, R.drawable.home_dashboard_button_create_ticket, R.string.create_ticket_home_title, BUTTON_ID_CREATE_TICKET);
            // Stays disabled until the ticket handler's callback below finds the user can create
            // tickets.
            mCreateTicket.setEnabled(false); // Start off disabled, ticket create handler enables it when allowed
            mCreateTicket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    VisitCreateTicket();
                }
            });
        }

        if (mPermsAssets != PermissionsPolicy.Permissions.Hide) {
            mScanBarcode = addActionButton(mActionGrid, R.drawable.home_dashboard_button_scan_barcode, R.string.scan_barcode_home_title, BUTTON_ID_SCAN_BARCODE);
            mScanBarcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    VisitScanBarcode();
                }
            });
        }

        // This stuff is only for end users.
        if (endUser) {

            if (mPermsKnowledgeBase != PermissionsPolicy.Permissions.Hide) {
                FrameLayout mKnowledgeBasePopular = addActionButton(
                        mActionGrid,
                        R.drawable.home_dashboard_button_popular,
                        R.string.knowledge_base_popular,
                        BUTTON_ID_KNOWLEDGE_BASE_POPULAR);
                mKnowledgeBasePopular.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        VisitKnowledgeBase(true);
                    }
                });
            }

            FrameLayout mHelp = addActionButton(mActionGrid, R.drawable.home_dashboard_button_help, R.string.menu_help, BUTTON_ID_HELP);
            mHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    VisitHelp();
                }
            });

            FrameLayout mSettings = addActionButton(mActionGrid, R.drawable.home_dashboard_button_settings, R.string.settings_title, BUTTON_ID_SETTINGS);
            mSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    VisitSettings();
                }
            });
        }



        // Create handlers for the progress dialogue and end user.
        mTicketCreateSupport = new TicketCreateExtensionHandler(this, null, new Runnable() {
            public void run() {
                // The create ticket button only exists when the service desk is shown.
                if (mCreateTicket != null) {
                    Boolean hasPermissions = mTicketCreateSupport.canCreateTickets();

                    // Enable/Disable button
                    mCreateTicket.setEnabled(hasPermissions);

                    // Set the button image alpha to indicate state
                    ImageView button_image = (ImageView) mCreateTicket.findViewById(ACTION_BUTTON_IMAGE);
                    // Half alpha shows the disabled state, because disabling the frame alone does
                    // not change how it looks.
                    button_image.setAlpha(hasPermissions ? 1.0f : 0.5f);
                }
            }
        });
        addHandler(mTicketCreateSupport);

        // Create and add the dashboard fetching support. (Only if not end user)
        if (!endUser) {
            mDashboardExtension = new DashboardFetchExtension(this);
            addHandler(mDashboardExtension);
        }


        // Set up the ViewPager with its page dots
        if (mViewPager != null && mViewPagerDots != null) {

            // finally attach the viewpager and tagger
            ArrayList<Fragment> fragmentList = getPagerFragmentList();
            // The page count is fixed here for the dots and the offscreen limit. The adapter
            // recomputes the list on every call, but the cached fragments keep the same instances.
            final int pisize = fragmentList.size();
            final ViewPagerDots taggy = new ViewPagerDots(AdminHomeActivity.this, mViewPagerDots, pisize);
            // A limit equal to the page count keeps every page attached, so pages are not torn
            // down and re-added while swiping.
            mViewPager.setOffscreenPageLimit(pisize);
            mViewPager.addOnPageChangeListener(taggy);

            taggy.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The search view exists only after onCreateOptionsMenu. Until then the hint
                    // is set from there instead.
                    if (mSearchView != null) {
                        setSearchHintAndHandler(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            mViewPager.setAdapter(new PagerAdapter() {

                @Override
                public int getCount() {
                    // Works because getPagerFragmentList returns the same cached fragment
                    // instances each time. Only the permission fields decide the size.
                    return getPagerFragmentList().size();
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {

                    Fragment p = getPagerFragmentList().get(position);

                    FragmentTransaction trans = getFragmentManager().beginTransaction();
                    // The fragment is added into the pager container itself. isViewFromObject then
                    // matches pages by the fragment's root view.
                    trans.add(container.getId(), p);
                    trans.commit();
                    return p;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    FragmentTransaction trans = getFragmentManager().beginTransaction();
                    trans.remove((Fragment) object);
                    trans.commit();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == ((Fragment) object).getView();
                }
            });

        }
    }

    /**
     * Sets up the menu for the top ActionBar. This will happen every time the drawer is closed and
     * that activity is shown also.  Could happen anytime orientation has changed too.
     *
     * @param menu The menu to use.
     * @return True always.  (We show the menu.)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.activity_home, menu);

        // Call up to the base activity to setup the K1000 specific things
        super.onCreateOptionsMenu(menu);


        // get my MenuItem with placeholder submenu
        MenuItem item = menu.findItem(R.id.menu_search);
        // Attach the search view from the XML to the item
        mSearchView = (SearchView) item.getActionView();

        // Set the hint text based on the current tab
        if (mViewPager != null) {
            // Matches the hint and handler to whatever page is showing when the menu is rebuilt,
            // for example after an orientation change.
            setSearchHintAndHandler(mViewPager.getCurrentItem());
        } else {
            // Without a pager, as in layouts that leave it out, there is no page to search, so
            // search is hidden.
            item.setVisible(false);
        }

        // Turn off the home item because we are on the home screen.
        menu.findItem(R.id.menu_home).setVisible(false);

        return true;
    }

    /**
     * Called when the activity starts, this is when it becomes visible to the user.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The labels may have come while the screen was not listening.
        onEvent(K1MobileApplication.getQueuesSettings());

        if (Preferences.getInstance().doOldDndSettingsExist()) {
            Resources resources = K1MobileApplication.getAppContext().getResources();
            String ect = resources.getString(R.string.toast_2_2_settings_upgrade);
            Toast.makeText(K1MobileApplication.getAppContext(), ect, Toast.LENGTH_SHORT).show();
        }

        // Turn on search immediately
        mSearchReady = true;

        // Logic for api-v1-defaults (since it might have changed underneath us)
        if (mInventoryIcon != null) {
            mInventoryIcon.setImageDrawable(VersionDependent.getDrawable(this, Utilities.getVersionDependentResource(R.drawable.home_dashboard_button_inventory, R.drawable.home_dashboard_button_inventory, 2)));
        }
    }

    /**
     * Called when the activity is being made visible to the user.
     */
    @Override
    public void onResume() {
        super.onResume();

        // If you have current alerts upon resume show the badge
        if (getAlertCount() > 0) {
            // If you're supposed to have a badge and one isnt set.
            if (mBadgeView == null && mMonitoringBadge != null) {
                mBadgeView = BadgeView.createBadgeView(this, mMonitoringBadge);
                // BadgeView position constant passed through unchanged.
                mBadgeView.setBadgePosition(2);
            }

            if (mBadgeView != null) {
                mBadgeView.setText(getAlertCountString());
                mBadgeView.show();
            }
        } else if (mBadgeView != null) {
            mBadgeView.hide();
        }
    }

    public void VisitScanBarcode() {
        Intent intent = new Intent(this, ScanBarcodeActivity.class);
        startActivity(intent);
    }

    public void VisitScripts() {
        Intent intent = new Intent(this, ScriptSummariesActivity.class);
        startActivity(intent);
    }

    public void VisitCreateTicket() {
        // The ticket handler decides the flow. The button stays disabled until the handler reports
        // that creation is allowed.
        mTicketCreateSupport.startTicketCreate(null, null);
    }

    public void VisitAssets() {
        startActivity(createPhoneTabletIntent(AssetsHomeActivity.class, AssetsHomeActivity.class));
    }

    public void VisitServiceDesk() {
        // Need the session to get the end user info
        if (K1000.getSession() == null) {
            // Do nothing if no active session
            return;
        }
        
        if (K1000.getSession().getSessionInfo().isEndUser == true) {
            // End user
            Intent intent = new Intent(this, EndUserHomeActivity.class);
            startActivity(intent);
        } else {
            // Field Tech
            Intent intent = new Intent(this, ServiceDeskHomeActivity.class);
            startActivity(intent);
        }
    }

    public void VisitKnowledgeBase(Boolean popular) {
        Intent intent = createPhoneTabletIntent(AllKnowledgeBaseArticlesActivity.class, AllKnowledgeBaseArticlesMasterDetailActivity.class);
        // The "popular" extra tells the list whether to open the popular articles or the full
        // knowledge base.
        intent.putExtra("popular", popular);
        startActivity(intent);
    }

    public void VisitHelp() {
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }

    public void VisitSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }
    
    public void VisitManagedInstalls() {
        Intent intent = createPhoneTabletIntent(AllManagedInstallsActivity.class, AllManagedInstallsMasterDetailActivity.class);
        startActivity(intent);
    }

    public void VisitInventory() {
        Intent intent = createPhoneTabletIntent(AllMachinesActivity.class, AllMachinesMasterDetailActivity.class);
        startActivity(intent);
    }

    public void VisitMonitoring() {
        // The button exists only when alert permission allows it, but this is checked again at
        // click time.
        if (getCanViewAlerts()) {
            Intent intent = createPhoneTabletIntent(AlertSummariesActivity.class, AlertSummariesActivityMD.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onUpdateNotificationEvent() {
        // Runs only once onResume has created the badge, so users without the monitoring button
        // are never affected.
        if (mBadgeView != null) {
            if (getAlertCount() > 0) {
                mBadgeView.setText(getAlertCountString());
                mBadgeView.show();
            } else {
                mBadgeView.hide();
            }
        }
    }

    /**
     * This handles the back button.  If the pager is past its first page we go back to the
     * first page, otherwise the default back handling applies.
     */
    @Override
    public void onBackPressed()
    {
        // Back leaves the screen only from the first page or when there is no pager. Any later
        // page returns to page 0 first.
        if (mViewPager == null || mViewPager.getCurrentItem() <= 0) {
            super.onBackPressed();
        } else {
            mViewPager.setCurrentItem(0);
        }
    }

    /**
     * Change the query hint and search handler depending on the fragment.
     *
     * @param position Which page we've switched to
     */
    private void setSearchHintAndHandler(int position) {
        // Pages are matched by position: 0 global, 1 tickets, 2 machines. Any other position keeps
        // the previous hint and listener.
        switch (position) {
            case 0:
                mSearchView.setQueryHint(getString(R.string.search_hint_global));
                mSearchView.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
                    public boolean onQueryTextSubmit(String query) {
                        // Dont do anything if we've submitted already.
                        if (!mSearchReady) {
                            // Returning false lets the SearchView apply its default submit
                            // handling instead of starting a second search.
                            return false;
                        }
                        // Start "searches" list activity.
                        Intent intent = new Intent(AdminHomeActivity.this, SearchGlobalActivity.class);
                        intent.putExtra("query", query);
                        startActivity(intent);
                        mSearchReady = false;
                        return true;
                    }

                    public boolean onQueryTextChange(String s) {
                        // Typing does nothing. Only a submit starts a search.
                        return false;
                    }
                });
                break;
            case 1:
                mSearchView.setQueryHint(getString(R.string.search_hint_servicedesk));
                mSearchView.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
                    public boolean onQueryTextSubmit(String query) {
                        // Dont do anything if we've submitted already.
                        if (!mSearchReady) {
                            return false;
                        }
                        // Start "searches" list activity.
                        Intent intent = new Intent(AdminHomeActivity.this, SearchTicketsActivity.class);
                        intent.putExtra("query", query);
                        startActivity(intent);
                        mSearchReady = false;
                        return true;
                    }

                    public boolean onQueryTextChange(String s) {
                        return false;
                    }
                });
                break;
            case 2:
                mSearchView.setQueryHint(getString(Utilities.getVersionDependentResource(R.string.search_hint_inventory_computers, R.string.search_hint_inventory_devices, 2)));
                mSearchView.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
                    public boolean onQueryTextSubmit(String query) {
                        // Dont do anything if we've submitted already.
                        if (!mSearchReady) {
                            return false;
                        }
                        // Start "searches" list activity.
                        Intent intent = new Intent(AdminHomeActivity.this, SearchMachinesActivity.class);
                        intent.putExtra("query", query);
                        startActivity(intent);
                        mSearchReady = false;
                        return true;
                    }

                    public boolean onQueryTextChange(String s) {
                        return false;
                    }
                });
                break;
        }
    }

    @Override
    protected void refreshInformation() {
        super.refreshInformation();

        // Only the end-user fragment is refreshed here. The other pages are not touched.
        if (endUserHomeFragment != null) {
            endUserHomeFragment.refreshInformation();
        }
    }

    /**
     * This handles an event from EventBus carrying the queue settings.  We use this knowledge
     * to update the titles of things.
     *
     * @param queuesSettings The class with all the queue configuration.
     */
    public void onEvent(QueuesSettings queuesSettings) {
        // Only if we're still alive.
        if (isActive() && K1MobileApplication.getAllowQueueAccess()) {
            // Update the service desk button
            if (mServiceDeskTitle != null) {
                mServiceDeskTitle.setText(queuesSettings.getServiceDeskTitleLabel());
            }

            updateDrawerItems();
        }
    }
}
