package com.selnenia.kace.common.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.common.event.ViewAttributes;
import com.selnenia.kace.common.event.listeners.INavigationDrawerActionBarListener;
import com.selnenia.kace.common.event.listeners.OnNavigationItemSelectionListener;
import com.selnenia.kace.common.utilities.Navigation;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.QueuesSettings;
import com.selnenia.kace.k1mobile.event.DatePickerViewShown;
import com.selnenia.kace.k1mobile.event.HidePickerView;
import com.selnenia.kace.k1mobile.event.KeyboardShownEvent;
import com.selnenia.kace.k1mobile.event.PickerViewHidden;
import com.selnenia.kace.k1mobile.event.ShowDatePickerView;
import com.selnenia.kace.k1mobile.event.ShowTimePickerView;
import com.selnenia.kace.k1mobile.event.TimePickerViewShown;
import com.selnenia.kace.k1mobile.ui.DatePickerView;
import com.selnenia.kace.k1mobile.ui.TimePickerView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that wraps the content view of its subclasses in a navigation drawer layout.
 * Sub classes pass in a layout resource ID for their content to setContentViewWithDrawer,
 * which gets inflated into the inner frame of the drawer layout. The layout also holds the
 * drawer list (list_slider_menu) and a view for custom pickers (keyboard_view).
 */
public abstract class AbstractDrawerActivity extends AbstractActionBarActivity {

    /**
     * Prefix that keeps the saved-state and intent extra keys unique to this class.
     */
    private static final String BASE = "com.selnenia.kace.common.ui.AbstractDrawerActivity.";
	/**
	 * Delay in milliseconds before a date or time picker is shown, giving the system keyboard time
	 * to hide first.
	 */
	public static final int DELAY_SHOW_PICKER = 150;

	/**
	 * Intent extra read in onCreate on a fresh start only; after a restore the saved AppState
	 * wins.
	 */
	public static final String DRAWER_INDICATOR_ENABLED = BASE + "DrawerIndicatorEnabled";
    private static final String APP_STATE = BASE + "AppState";

    /**
	 * Fires when the navigation item is selected
	 */
	private OnNavigationItemSelectionListener mNavItemSelectionListener;

    // View references
    private DrawerLayout mDrawerLayout;
    private Menu mMenu;
    private View mContentView;
    private DrawerHolder mDrawer;

    private ActionBarDrawerToggle mDrawerToggle;
	private NavigationAdapter mDrawerListAdapter;
	private BadgeView mDrawerBadge;

    private Handler mShowDatePickerViewHandler = null;
	private Handler mShowTimePickerViewHandler = null;

	private boolean mNavigationDrawerEnabled = false;
	/**
	 * Replaced in onCreate, either freshly built or read back from the saved bundle.
	 */
	private AppState mAppState = new AppState();

    // Drawer state that is kept across instance state saves, e.g. rotation.
    private static class AppState implements Serializable {
        private static final long serialVersionUID = 1L;

        private boolean mDrawerIndicatorEnabled = false;
        private float mSlideOffsetOnSlide = 0;
        private boolean mIsDrawerOpen = false;
        private CharSequence mDrawerClosedTitle = "";
        private int mCustomActionBarSubtitleStatus = View.GONE;

        // Menu items hidden while the drawer is open
        List<Integer> mHiddenMenuItems = new ArrayList<Integer>();
    }

/*********************************************
 * Lifecycle methods for the activity and the actionbar activity.
 *********************************************/
    public Menu getMenu() {
        return mMenu;
    }
    
    public void setMenuItemVisibility(int menuId, boolean isVisible) {
        if (mMenu == null) {
            return;
        }
        MenuItem item = mMenu.findItem(menuId);
        if (item == null) {
            return;
        }
        item.setVisible(isVisible);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            mAppState = new AppState();
            mAppState.mDrawerIndicatorEnabled = getIntent().getBooleanExtra(DRAWER_INDICATOR_ENABLED, false);
        } else {
            // Only present when the drawer was enabled at save time; otherwise this yields null
            // and later drawer code that reads mAppState would fail.
            mAppState = (AppState) savedInstanceState.getSerializable(APP_STATE);
        }
    }

    /**
     * Ability of the menu drawer being open
     * @return Value whether or not the menu drawer is open
     */
    protected boolean isNavDrawerOpen() {
    	boolean isNavDrawerOpen;
    	
    	// mAppState can be null after a restore in which no drawer state was saved.
    	if (mAppState != null) {
    		isNavDrawerOpen = mAppState.mIsDrawerOpen;
    	} else {
    		isNavDrawerOpen = false;
    	}
    	
    	return isNavDrawerOpen;
    }

    /**
     * Enables drawer indicator
     */
    protected void enableDrawerIndicator() {
        mAppState.mDrawerIndicatorEnabled = true;
    }

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);

		// store the drawer state, in case of rotation
		if (mNavigationDrawerEnabled) {
			// Saved only for drawer-enabled activities, so a restore without a drawer finds no
			// APP_STATE entry.
			outState.putSerializable(APP_STATE, mAppState);
		}
	}

    @Override
    public void onPostResume() {
        super.onPostResume();

        // posted to the UI thread queue so the views are adjusted after the pending layout work
        if (mNavigationDrawerEnabled && mAppState.mIsDrawerOpen && (mDrawerLayout != null)) {
            // Reapplies the content offset for a drawer that was open before the activity resumed.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    adjustViewsOnSlide();
                }
            });
        }
    }
    
    public void setOnNavigationItemSelectionListener(OnNavigationItemSelectionListener listener) {
    	// The listener is replaced only when one is already set, which happens once
    	// initDrawerItems has run.
    	if (mNavItemSelectionListener != null) {
    		mNavItemSelectionListener = listener;
    	}
    }

	@Override
	public void onDestroy() {
		super.onDestroy();

		// clean up the handler references
		mShowDatePickerViewHandler = null;
		mShowTimePickerViewHandler = null;
	}

/*********************************************
 * Public methods
 *********************************************/
    protected View setContentViewWithDrawer(int resourceId) {
        mNavigationDrawerEnabled = true;
        // The drawer layout becomes the activity root; the subclass content is inflated into its
        // inner frame.
        mDrawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.drawer_layout, null);

        mDrawer = new DrawerHolder(mDrawerLayout);

        // Attached to the inner frame so positionScroll and hidePickerView can move the whole
        // content as one view.
        mContentView = getLayoutInflater().inflate(resourceId, mDrawer.mInnerFrame, true);
        setContentView(mDrawerLayout);

        // Needs mDrawer and mDrawerLayout, so it must come after they are set.
        initDrawerItems();

        return mContentView;
    }

    public void updateDrawerItems() {
        // Order here is the order shown in the drawer; item ids come from Navigation, not from
        // list position.
        final List<NavigationItem> navigation = new ArrayList<NavigationItem>();

        navigation.add(new NavigationItem(Navigation.HOME, R.string.menu_home,
                R.drawable.ic_home_nd, R.drawable.ic_home_on));
        if (getIsAdmin() && getCanViewMachines()) {
            navigation.add(new NavigationItem(Navigation.INVENTORY, R.string.inventory_home_title,
                    R.drawable.ic_inventory_nd, R.drawable.ic_inventory_on));
        }
        if (getIsAdmin() && getCanViewManagedInstalls()) {
            navigation.add(new NavigationItem(Navigation.INSTALL, R.string.install_home_title,
                    R.drawable.ic_install_nd, R.drawable.ic_install_on));
        }
        if (getCanViewServiceDesk()) {
        	QueuesSettings queuesSettings = K1MobileApplication.getQueuesSettings();
            // Its title is a runtime string rather than a resource, so the custom-title
            // constructor is used.
            navigation.add(new NavigationItem(Navigation.SERVICE_DESK, queuesSettings.getServiceDeskTitleLabel(),
                    R.drawable.ic_sd_nd, R.drawable.ic_sd_on));
        }
        if (getCanViewKnowledgeBase()) {
            navigation.add(new NavigationItem(Navigation.KNOWLEDGE_BASE,
                    R.string.knowledge_base_articles_activity_title, R.drawable.ic_kb_nd, R.drawable.ic_kb_on));
        }
        if (getCanViewAlerts()) {
            navigation.add(new NavigationItem(Navigation.ALERT, R.string.alerts_title,
                    R.drawable.ic_alerts_nd, R.drawable.ic_alerts_on));
        }
        if (getCanViewScripts()) {
            navigation.add(new NavigationItem(Navigation.SCRIPT, R.string.scripts_title,
                    R.drawable.ic_scripts_nd, R.drawable.ic_scripts_on));
        }

        if (getCanViewAssets()) {
        	navigation.add(new NavigationItem(Navigation.ASSETS, R.string.assets_home_title,
                    R.drawable.icon_home_assets, R.drawable.icon_home_assets));
        }

        // Converting to String array. It is required for ListAdapter
        List<String> titles = new ArrayList<String>();
        for (NavigationItem item : navigation) {
            // A title id of 0 marks an item built with a custom string title.
            if (item.titleId() != 0) {
                titles.add(getResources().getString(item.titleId()));
            } else {
                titles.add(item.customTitle());
            }
        }
		String[] titleValues = titles.toArray(new String[titles.size()]);

		// Creating and setting the adapter
		mDrawerListAdapter = new NavigationAdapter(titleValues, navigation);
        // A new adapter drops the views cached by the old one, so getDrawerMenuView only finds
        // rows drawn again afterwards.
        mDrawer.mDrawerListView.setAdapter(mDrawerListAdapter);
        mDrawerListAdapter.notifyDataSetChanged();
    }

    private void initDrawerItems() {
        updateDrawerItems();
    	
    	// enable ActionBar app icon to behave as action to toggle nav drawer
    	mNavItemSelectionListener = new OnNavigationItemSelectionListener(this);
    	mDrawer.mDrawerListView.setOnItemClickListener(new DrawerItemClickListener());
    	mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
    			R.string.app_name, R.string.app_name) {
    		
    		// The activity must implement INavigationDrawerActionBarListener for this assignment
    		// to compile.
    		INavigationDrawerActionBarListener actionBarListener = AbstractDrawerActivity.this;
    		
    		public void onDrawerClosed(View view) {
    			// set title to the title when drawer was opened
    			actionBarListener.setTitle(mAppState.mDrawerClosedTitle);
    			actionBarListener.setSubtitleVisibility(mAppState.mCustomActionBarSubtitleStatus);
    			super.onDrawerClosed(view);
    			
    			// record the state of the drawer
    			mAppState.mIsDrawerOpen = false;
                drawerClosedRestoreOptionsMenu();
    		}

    		public void onDrawerOpened(View drawerView) {
                // Runs before the title swap so the badge is refreshed whenever the drawer opens.
                drawerOpened(drawerView);

                // set title to the application name until drawer is closed
    			mAppState.mDrawerClosedTitle = actionBarListener.getActivityTitle();
    			// save state of subtitle
    			mAppState.mCustomActionBarSubtitleStatus = actionBarListener.getSubtitleVisibility();
    			actionBarListener.setTitle(getString(R.string.app_name));

    			// hide subtitle until drawer is closed
    			actionBarListener.setSubtitleVisibility(View.GONE);
    			super.onDrawerOpened(drawerView);

    			// record the state of the drawer
    			mAppState.mIsDrawerOpen = true;
                drawerOpenedSaveOptionsMenu();
                // onPrepareOptionsMenu then hides the recorded items on the rebuilt menu as well.
                invalidateOptionsMenu();
    		}

    		public void onDrawerSlide(View drawerView, float slideOffset) {
    			super.onDrawerSlide(drawerView, slideOffset);
    			// Kept in AppState so onPostResume can restore the same offset after rotation.
    			mAppState.mSlideOffsetOnSlide = slideOffset;
    			adjustViewsOnSlide();
    		}
    	};

        // restore the state of the drawer indicator, that is, the hamburger glyph, this should happen
        // after rotation when applicable
        mDrawerToggle.setDrawerIndicatorEnabled(mAppState.mDrawerIndicatorEnabled);
    	
    	// set the drawer toggle as the DrawerListener
    	mDrawerLayout.setDrawerListener(mDrawerToggle);
    	
    	if (getActionBar() != null) {
    		getActionBar().setDisplayHomeAsUpEnabled(true);
    		getActionBar().setHomeButtonEnabled(true);
    	}
    }
    
    private void adjustViewsOnSlide() {
    	// Offset runs from 0 (closed) to 1 (open); with a 300 px drawer an offset of 0.5 shifts
    	// the content 150 px right.
    	mDrawer.mContentFrameView.setTranslationX((mAppState.mSlideOffsetOnSlide * mDrawer.mDrawerView.getWidth()));
		// bring drawer_view to front so that it is on top of content
		mDrawerLayout.bringChildToFront(mDrawer.mDrawerView);
		mDrawerLayout.requestLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        // Kept so the drawer callbacks can hide and show items later without a menu argument.
        return super.onCreateOptionsMenu(mMenu);
    }

    protected void drawerClosedRestoreOptionsMenu() {
        if (mMenu != null) {
            // show again the menu items hidden while the drawer was open
            for (int i = 0; i < mAppState.mHiddenMenuItems.size(); i++) {
                // Items missing from the current menu are skipped.
                int menuItemToHide = mAppState.mHiddenMenuItems.get(i);
                MenuItem item = mMenu.findItem(menuItemToHide);

                if (item != null) {
                    item.setVisible(true);
                }
            }
        }
    }

    /**
     * This will display the alert badge count on the navigation drawer for admins with
     * at least one alert, and hide the badge otherwise.
     *
     * @param drawerView View that contains the navigation drawer
     */
    protected void drawerOpened(View drawerView) {
        if (getIsAdmin() && (getAlertCount() > 0)) {
            // Use an anchor view from the drawer menu that is in fact a child
            // of the context (it's not fixed to the screen)
            if (mDrawerBadge == null) {
                // Returns null until the alerts row has been drawn by the adapter.
                View alertDrawerView = getDrawerMenuView(Navigation.ALERT);

                if (alertDrawerView != null) {
                    View anchorView = alertDrawerView.findViewById(R.id.nav_badge);

                    if (anchorView != null) {
                        // Created once and reused; later opens only update the text.
                        mDrawerBadge = BadgeView.createBadgeView(this, anchorView);
                    }
                }
            }

            if (mDrawerBadge != null) {
                mDrawerBadge.setText(getAlertCountString());
                mDrawerBadge.show();
            }
        } else if (mDrawerBadge != null) {
            mDrawerBadge.hide();
        }
    }

    @Override
    protected void onUpdateNotificationEvent() {
        super.onUpdateNotificationEvent();

        // redraw the drawer so that an open drawer shows the updated values
        if ((mDrawer != null) && (mDrawer.mDrawerView != null)) {
            mDrawer.mDrawerView.invalidate();
        }
    }

    protected void drawerOpenedSaveOptionsMenu() {
        if (mMenu != null) {
            // Cleared first so items from an earlier open are not shown again on close.
            mAppState.mHiddenMenuItems.clear();

            for (int i = 0; i < mMenu.size(); i++) {
                MenuItem item = mMenu.getItem(i);
                if (item.isVisible()) {
                    String menuTitle = item.getTitle().toString();
                    // Home, settings, help and logout stay visible while the drawer is open;
                    // matching is by title text, so a renamed item moves out of this group.
                    if ((menuTitle.equals(getString(R.string.menu_home)) == false)
                            && (menuTitle.equals(getString(R.string.menu_settings)) == false)
                            && (menuTitle.equals(getString(R.string.menu_help)) == false)
                            && (menuTitle.equals(getString(R.string.menu_logout)) == false)) {                        
                        // store the hidden menu to hide it later
                        mAppState.mHiddenMenuItems.add(item.getItemId());
                        item.setVisible(false);
                    }
                }
            }
        }
    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

        // Hides again the items recorded at drawer open whenever the menu is rebuilt, including
        // after rotation.
        if (mNavigationDrawerEnabled && mAppState.mIsDrawerOpen) {
            for (int i = 0; i < mAppState.mHiddenMenuItems.size(); i++) {
                int menuItemToHide = mAppState.mHiddenMenuItems.get(i);
                MenuItem item = menu.findItem(menuItemToHide);

                if (item != null) {
                    item.setVisible(false);
                }
            }
        }

		return true;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// must call this to refresh the nav drawer
		if (mNavigationDrawerEnabled) {
			// Syncs the indicator with the open or closed state restored by DrawerLayout.
			mDrawerToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if (mNavigationDrawerEnabled) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// this still needs to be called to ensure the drawer opens properly
		if (mNavigationDrawerEnabled && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	public View getDrawerMenuView(Navigation navItem) {
		View view = null;
		
		if (mDrawerListAdapter != null) {
			view = mDrawerListAdapter.getViewByNavigation(navItem);
		}
		
		return view;
	}

/*********************************************
 * Show/hide picker views
 *********************************************/
    private boolean showPickerView(int resourceId) {
        // Returns false when the layout has no picker container.
        boolean result = true;

        if (mDrawer.mCustomPickerView != null) {
            // Clears any earlier picker so two are never inflated into the container.
            hidePickerView();
            mDrawer.mCustomPickerView.setVisibility(View.VISIBLE);
            getLayoutInflater().inflate(resourceId, mDrawer.mCustomPickerView, true);
            // Every picker layout must contain a close_picker view, otherwise this throws on a
            // null click target.
            ImageView close = (ImageView) mDrawer.mCustomPickerView.findViewById(R.id.close_picker);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hidePickerView();
                }
            });
        } else {
            result = false;
        }

        return result;
    }

	/**
	 * Display the picker view after a slight delay, then scroll to the view the
	 * picker was shown for.
	 * @param event {@link ShowDatePickerView}
	 */
	public void onEvent(final ShowDatePickerView event) {
        hideSystemKeyboard();

        // use a handler to delay the showing of the picker view for a set amount of time
		if(mShowDatePickerViewHandler == null) {
			mShowDatePickerViewHandler = new Handler();
			mShowDatePickerViewHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if ( showPickerView(R.layout.view_date_picker) ) {

                                // move up the scroll
                                positionScroll(event.getViewAttributes());

                                DatePickerView datePickerView = (DatePickerView) mDrawer.mCustomPickerView
                                        .findViewById(R.id.date_picker);
                                datePickerView.init(event.getInitialDate());

                                EventBus.getDefault().post(new DatePickerViewShown());
                                // Reset only after a successful show; if showing fails the handler
                                // stays set and later date requests are ignored.
                                mShowDatePickerViewHandler = null;
                            }
                        }
                    }, DELAY_SHOW_PICKER);
		}
	}

	private void hideSystemKeyboard() {
		View currentFocus = getCurrentFocus();
		
		if (currentFocus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly on screen.
			imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/* 
	 * hide the picker view when the keyboard is shown
	 */
	public void onEvent(KeyboardShownEvent event) {
		hidePickerView();
	}
	
    public void onEvent(ShowTimePickerView event) {
		// hide the system keyboard
		hideSystemKeyboard();
		
		// use a handler to delay the showing of the picker view for a set amount of time
		if(mShowTimePickerViewHandler == null){
			mShowTimePickerViewHandler = new Handler();
			mShowTimePickerViewHandler.postDelayed(new Runnable() {
				@Override
				public void run() {

                    if (showPickerView(R.layout.view_time_picker)) {
                        // move up the scroll
                        positionScroll(event.getViewAttributes());

                        TimePickerView timePickerView = (TimePickerView) mDrawer.mCustomPickerView
                                .findViewById(R.id.time_picker);
                        timePickerView.init(event.getInitialTime());

                        EventBus.getDefault().post(new TimePickerViewShown());
                        mShowTimePickerViewHandler = null;
                    }
				}
			}, DELAY_SHOW_PICKER);
		}
	}

    public void onEvent(HidePickerView event) {
        hidePickerView();
    }

    /**
     * Hide the picker view.
     * @return true if handled
     */
    private boolean hidePickerView() {
        boolean result = true;

        if (isPickerViewShowing()) {
			// The wrapping ScrollView exists only after positionScroll has run.
			ScrollView scroller = (ScrollView) mDrawer.mContentFrameView.findViewById(R.id.scroll_content_frame);

            // restore layout to its original state without the scrollview, when it was wrapped
            if (scroller != null) {
                scroller.removeAllViews();
                mDrawer.mContentFrameView.removeAllViews();
                mDrawer.mContentFrameView.addView(mDrawer.mInnerFrame);
            }

            mDrawer.mCustomPickerView.removeAllViews();
			mDrawer.mCustomPickerView.setVisibility(View.GONE);
			EventBus.getDefault().post(new PickerViewHidden());
        } else {
            result = false;
        }

        return result;
    }

	/**
	 * Auto-scroll to a view. Wrap the frame in a scrollview and scroll so that the relevant
	 * view is above the picker view. The picker view is assumed to be visible.
	 * @param viewAttributes attributes to scroll to
	 */
	private void positionScroll(ViewAttributes viewAttributes) {
		// Without a valid location the content is not wrapped and hidePickerView later only hides
		// the picker.
		if ((viewAttributes != null) && viewAttributes.isLocationValid()) {

			// This contains the entire fragment that was previously in mDrawer.mContentFrameView
			final ScrollView scrollContentFrameView = new ScrollView(this);
            scrollContentFrameView.setId(R.id.scroll_content_frame);
			scrollContentFrameView.setLayoutParams(new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			// A view can have only one parent, so the inner frame is detached before being
			// wrapped.
			mDrawer.mContentFrameView.removeView(mDrawer.mInnerFrame);
			scrollContentFrameView.addView(mDrawer.mInnerFrame);
			mDrawer.mContentFrameView.addView(scrollContentFrameView);

			// post the scrolling so it runs after the layout changes above
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					int scrollY = scrollContentFrameView.getScrollY();

                    int [] pickerLocation = {0, 0};
                    mDrawer.mCustomPickerView.getLocationOnScreen(pickerLocation);

					View view = scrollContentFrameView.findViewById(viewAttributes.getViewId());

					// scroll only if the view is below or covered by the picker view
					if (view != null) {
						int [] viewLocation = {0, 0};
						view.getLocationOnScreen(viewLocation);
						
						// the current scroll plus the amount that is hidden by the picker
                        int viewHeight = view.getHeight();
                        int viewBottom = viewLocation[1] + viewHeight;
                        // The second test alone covers the first, since the bottom is never above
                        // the top.
                        if (((viewLocation[1] > pickerLocation[1])
                                || ((viewBottom > pickerLocation[1])))) {
                            // Scrolls by the overlap: scrollY 100, view bottom 900 and picker top
                            // 700 give 300, lifting the bottom to the picker top.
                            int scrollYAmount = (scrollY
                                    + viewBottom - pickerLocation[1]);
                            scrollContentFrameView.smoothScrollTo(0, scrollYAmount);
                        }
					}
				}
			});
		}
	}

/*********************************************
 * Override methods and implementations
 *********************************************/
    /**
     * Custom picker view takes priority over the back key. It must be hidden first before allowing
     * default behavior.
     */
    @Override
    public void onBackPressed() {
        // hidePickerView returns true while a picker is shown, so back closes it first.
        if (hidePickerView() == false) {
            super.onBackPressed();
        }
    }

    public boolean isPickerViewShowing() {
        return (mDrawer != null) && mDrawer.isPickerViewShowing();
    }

    private class NavigationItem {
        private Navigation mId;
        private int mTitle;
        private String mCustomTitle;
        private int mNormalIcon;
        private int mPressedIcon;
        
        public NavigationItem(Navigation navItem, int titleId, int normalIconId, int pressedIconId) {
            this.mId = navItem;
            this.mTitle = titleId;
            this.mNormalIcon = normalIconId;
            this.mPressedIcon = pressedIconId;
            this.mCustomTitle = null;
        }

        public NavigationItem(Navigation navItem, String title, int normalIconId, int pressedIconId) {
            this.mId = navItem;
            this.mTitle = 0;
            this.mCustomTitle = title;
            this.mNormalIcon = normalIconId;
            this.mPressedIcon = pressedIconId;
        }

        public long itemId() { return mId.asLong(); }
        public Navigation navigation() { return mId; }
        public int titleId() { return mTitle; }
        public String customTitle() { return mCustomTitle; }
        public int normalIconId() { return mNormalIcon; }
        public int pressedIconId() { return mPressedIcon; }
    }
    
    /**
	 * Slide menu item click listener
	 * */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// display view for selected nav drawer item
	    	mNavItemSelectionListener.onNavigation(Navigation.getEnum(id));
	    	// this is so that only one row is highlighted when the drawer is closed
	        mDrawerLayout.closeDrawers();
	    }
	}
	
	private class NavigationAdapter extends ArrayAdapter<String> {
		private List<NavigationItem> mNavigationItems;
		private List<View> mViewList;

		public NavigationAdapter(String[] strings, List<NavigationItem> navigationItems) {
			super(AbstractDrawerActivity.this, 0, strings);
			this.mNavigationItems = navigationItems;
			// Holds the rows in creation order, indexed by position for getViewByNavigation.
			mViewList = new ArrayList<View>(mNavigationItems.size());
		}
		
		@Override
		public long getItemId(int position) {
			return mNavigationItems.get(position).itemId();
		}
		
		/**
		 * Updates the state of a list item at a given position
		 */
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
			NavigationListItemViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.navigation_list_item, null);
				holder = new NavigationListItemViewHolder(convertView);
				convertView.setTag(holder);

				// Only newly inflated rows are recorded; a recycled row keeps its first index, so
				// indexes can shift if rows are recycled.
				mViewList.add(position, convertView);
			} else {
				holder = (NavigationListItemViewHolder) convertView.getTag();
			}

			holder.setTitle(getItem(position));

			// pressed and default icon states of the item

            StateListDrawable states = new StateListDrawable();
            // The pressed state goes first because a StateListDrawable uses the first state that
            // matches; the empty set matches everything.
            states.addState(new int[] {android.R.attr.state_pressed},
                    VersionDependent.getDrawable(AbstractDrawerActivity.this,
                            mNavigationItems.get(position).pressedIconId()));
            states.addState(new int[] {},
                    VersionDependent.getDrawable(AbstractDrawerActivity.this,
                            mNavigationItems.get(position).normalIconId()));
            holder.setIcon(states);
			return convertView;
		}

		public View getViewByNavigation(Navigation navItem) {
			View view = null;

			for (int itemIndex = 0; itemIndex < mNavigationItems.size(); itemIndex++) {
				Navigation nav = mNavigationItems.get(itemIndex).navigation();

				if (nav == navItem) {
					// Stays null if the row for this index was never drawn, as the list is only as
					// long as the rows inflated so far.
					if (itemIndex < mViewList.size()) {
						view = mViewList.get(itemIndex);
					}
					break;
				}
			}
			
			return view;
		}
	}

    public class NavigationListItemViewHolder {
        @BindView(R.id.nav_title) TextView navigationTitle;
        @BindView(R.id.nav_icon) ImageView navigationIcon;

        public NavigationListItemViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        public void setTitle(String title) {
            navigationTitle.setText(title);
        }

        public void setIcon(StateListDrawable d) {
            navigationIcon.setImageDrawable(d);
        }
    }

	public class DrawerHolder {
        @BindView(R.id.drawer_view) RelativeLayout mDrawerView;
        @BindView(R.id.content_frame) FrameLayout mContentFrameView;
        @BindView(R.id.inner_frame) FrameLayout mInnerFrame;
        @BindView(R.id.list_slider_menu) ListView mDrawerListView;
        @BindView(R.id.keyboard_view) FrameLayout mCustomPickerView;

        public DrawerHolder(View view) {
            ButterKnife.bind(this, view);
        }

        public boolean isPickerViewShowing() {
            // Visible means shown; hidePickerView sets it back to GONE.
            return (mCustomPickerView != null)
                    && (mCustomPickerView.getVisibility() == View.VISIBLE);
        }
	}
}
