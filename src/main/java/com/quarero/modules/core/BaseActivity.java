/*
 * Runs the main post-login screen: a navigation drawer whose entries, each tagged by an id string,
 * are turned by setFragmentList either into a fragment placed in the content frame through the
 * lifecycle manager or into a direct action such as a dialog, an email chooser or a browser
 * intent. onCreate sends the user back to LoginActivity when the user singleton has no full name;
 * otherwise it builds the toolbar and drawer and picks the starting entry from saved state, a
 * "tab_proxy" intent extra, or zero. mLastPosition is the shared selection: it is saved and
 * restored and drives the toolbar title. Notification taps arrive through onBackgroundCheckSuccess
 * and loadBiddingScreenFromNotificationLink, which use short TimerTasks that onDestroy cancels.
 */
package com.quarero.modules.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.lists.Auction;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.Initial.LoginActivity;
import com.quarero.modules.common.BaseFragment;
import com.quarero.modules.common.MainActivity;
import com.quarero.modules.common.TutorialUtil;
import com.quarero.modules.livesale.BiddingScreenFragment;
import com.quarero.modules.livesale.LiveScheduleLaneListFragment;
import com.quarero.modules.livesale.LiveScheduleListFragment;
import com.quarero.modules.purchaselist.PurchaseListFragment;
import com.quarero.modules.runlist.LocationListFragment;
import com.quarero.modules.search.NewSearchFragment;
import com.quarero.modules.search.SavedSearchFragment;
import com.quarero.modules.search.SearchFragment;
import com.quarero.modules.search.SearchListFragmentHelper;
import com.quarero.modules.settings.AdesaFragment;
import com.quarero.modules.settings.AutoniqFragment;
import com.quarero.modules.settings.ChangeCountryFragment;
import com.quarero.modules.settings.ChangeIndyLocationFragment;
import com.quarero.modules.settings.LegalFragment;
import com.quarero.modules.settings.NotificationSettingFragment;
import com.quarero.modules.settings.NotificationSettingPopup;
import com.quarero.modules.settings.PrivacyFragment;
import com.quarero.modules.settings.TermFragment;
import com.quarero.modules.watchlist.WatchListFragment;
import com.quarero.supports.gcm.ListenerManager;
import com.quarero.supports.gcm.NotificationUtil;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.json_obj.NotificationSetting;
import com.quarero.supports.utilities.FunctionalityUtil;
import com.quarero.supports.utilities.Log;
import com.quarero.supports.utilities.StyleUtil;

import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends MainActivity {

	private ListView mDrawerList;
	private RelativeLayout mUserDrawer;
	private RelativeLayout mRelativeDrawer;
	public HackyDrawerLayout mDrawerLayout;
	public ActionBarDrawerToggle mDrawerToggle;
	private NavigationAdapter mNavigationAdapter;
	private Toolbar mToolBar;
	private TextView toolBarTitle;
	/**
	 * Index into mNavigationAdapter of the selected drawer entry. setFragmentList reads the title
	 * from this field rather than from its argument, so every caller here calls setLastPosition
	 * first.
	 */
	private int mLastPosition = 0;
	private TextView navUserName;
	/**
	 * Public lane state; within this class only the flag is touched, and onCreate resets it to
	 * false.
	 */
	public int previousLanePosition;
	public boolean backToPreviousLanePostion;
	/**
	 * Created in onCreate; its searchQuery is blanked each time the drawer finishes opening.
	 */
	public SearchListFragmentHelper searchListFragmentHelper;

	/**
	 * Kept in fields so onDestroy can cancel a task that is still waiting to fire.
	 */
	private BiddingScreenDelayLoadingTimer delayLoadingTimer;
	private BiddingScreenDelayBackingTimer  delayBackingTimer;
	/**
	 * Set once the notification popup has been posted, so fragmentFinishLoading shows it at most
	 * once per activity instance.
	 */
	private boolean NOTIFICATION_SHOW = false;

    /** What shows when a user taps on the user menu item */
    private View.OnClickListener userOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDrawerLayout.closeDrawer(mRelativeDrawer);
        }
    };

    /** What happens when item in navigation drawer is clicked */
	private class DrawerItemClickListener implements ListView.OnItemClickListener
	{
		/**
		 * Stores the position before switching, because setFragmentList takes the toolbar title
		 * from mLastPosition.
		 */
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            setLastPosition(position);
            setFragmentList(mLastPosition);
        }
    }


	public void saveLastPositionToPreference(int position){

	}
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
    	// The user check below runs after super.onCreate, so the activity is already created when
    	// it finishes and returns early.
    	super.onCreate(savedInstanceState);

        // There's a good chance that the user object will be recycled
        if (User.getUser().userFullName == null) {
            // if user object has been deleted for some reason, move
            // user back to LoginActivity
            Log.i("BaseActivity", "User object has been recycled. Now redirect to LoginActivity");
            // Nothing else in onCreate runs on this path: views, drawer and helper are never set
            // up before finish().
            Intent logout = new Intent();
            logout.setClass(this, LoginActivity.class);
            startActivity(logout);
            finish();
            return;
        }

        setupViews();
        setupNavigationDrawer();
       
        searchListFragmentHelper = new SearchListFragmentHelper();
        backToPreviousLanePostion = false;
        // On recreation the saved position restores the title, subtitle and checked entry, but
        // setFragmentList is not called, so no new fragment is created here; the lifecycle
        // manager's own state was written into the same bundle by onSaveInstanceState.
        if(savedInstanceState != null) {
        	setLastPosition(savedInstanceState.getInt("LAST_POSITION"));
        	setTitleFragments(mLastPosition);
        	toolBarTitle.setText(mNavigationAdapter.getItem(mLastPosition).getActionbarTitle());
        	mNavigationAdapter.resetarCheck();
        	mNavigationAdapter.setChecked(mLastPosition, true);
        } else {
        	Bundle bundle = this.getIntent().getExtras();
            
            	if(bundle != null)
    		{
    			// The proxy is a text number mapped to a drawer position: "0" gives 6, "1" gives
    			// 1, "2" gives 0. Any other number leaves position 0, and non-numeric text throws
    			// NumberFormatException, which is caught and ignored, so position 0 is used.
    			String tab_proxy = bundle.getString("tab_proxy");
    			if(tab_proxy != null)
    			{
	    			try
	                {
    					int position = Integer.parseInt(tab_proxy);
                        if(position == 0)
                            mLastPosition = 6;
    					if(position == 1)
                            mLastPosition = 1;
    					if(position == 2)
                            mLastPosition = 0;
	                }catch(Exception ex) {
	                
	                }
    			}
    		}
            
        	// Runs for both a fresh launch and a tab_proxy launch, so a fragment is always
        	// requested on the non-restored path.
        	setLastPosition(mLastPosition);
            setFragmentList(mLastPosition);
        }
    }
    
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_base;
    }
  
    private void setupViews() {
        mDrawerList =  (ListView) findViewById(R.id.listDrawer);
        mRelativeDrawer = (RelativeLayout) findViewById(R.id.relativeDrawer);
        mDrawerLayout = (HackyDrawerLayout) findViewById(R.id.drawer_layout);

        navUserName = (TextView)findViewById(R.id.txt_user_name_drawer);
        // The drawer header shows the literal prefix followed by the full name, e.g. "WELCOME "
        // plus the name.
        String userNameHolder = "WELCOME ";
        userNameHolder+= User.getUser().userFullName;
        Log.i("BaseActivity", "SETING UP USER NAME FOR DRAWER: " + User.getUser().userFullName);
        navUserName.setText(userNameHolder);
        mUserDrawer = (RelativeLayout) findViewById(R.id.userDrawer);
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        toolBarTitle = (TextView) findViewById(R.id.toolbar_title);

        // Only this user type gets a recoloured toolbar; invalidate forces the new background to
        // be drawn.
        if(User.getUser().isIndy()) {
            mToolBar.setBackgroundResource(StyleUtil.getGeneralColor());
            mToolBar.invalidate();
        }

        setSupportActionBar(mToolBar);

        // Enabling the home button is what lets onOptionsItemSelected receive android.R.id.home
        // and toggle the drawer.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // This user type gets an icon picked by org id or the public flag; any other user gets the
        // app's launcher icon from PackageManager. In the try path an indy user matching none of
        // the three checks gets no icon set. If anything throws, such as a null org id or a
        // missing package, the catch repeats the same checks and falls back to ic_launcher_pro.
        try {
            if(User.getUser().isIndy()) {
                if (User.getUser().getOrgId().equals("10075")) {
                	getSupportActionBar().setIcon(R.drawable.ic_launcher_pickles_pro_white);
                } else if (User.getUser().getOrgId().equals("10053")) {
                	getSupportActionBar().setIcon(R.drawable.ic_launcher_regal_pro_white);
                } else if(User.getUser().isAdesaPublic()) {
                	getSupportActionBar().setIcon(R.drawable.ic_menu);
                }
            } else {
            PackageManager pm = getPackageManager();
                Drawable drawable = pm.getApplicationIcon(getApplication().getPackageName());
                getSupportActionBar().setIcon(drawable);
            }
        } catch (Exception error){
                if(User.getUser().isIndy()) {
                    if (User.getUser().getOrgId().equals("10075")) {
                        getSupportActionBar().setIcon(R.drawable.ic_launcher_pickles_pro_white);
                    } else if (User.getUser().getOrgId().equals("10053")) {
                        getSupportActionBar().setIcon(R.drawable.ic_launcher_regal_pro_white);
                    } else if(User.getUser().isAdesaPublic()) {
                    	getSupportActionBar().setIcon(R.drawable.ic_menu);
                    } else {
                    	getSupportActionBar().setIcon(R.drawable.ic_launcher_pro);
                    }	
                } else {
                    getSupportActionBar().setIcon(R.drawable.ic_launcher_pro);
                }
        }

        // The built-in title is hidden because toolBarTitle, a separate TextView inside the
        // toolbar, shows the screen name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
    
    private void setupNavigationDrawer() {
        // Draws a shadow on the start-edge drawer.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        if (mDrawerList != null) {
            // The adapter's entries come from DrawerMenu; their order defines the positions used
            // everywhere in this class, including the tab_proxy mapping and the saved
            // LAST_POSITION.
            mNavigationAdapter = new NavigationAdapter(this,
                    DrawerMenu.getNavigationDrawerMenu(this));
        }

        // The leading space offsets the title for this user type, which also gets its own toolbar
        // colour and icon.
        if(User.getUser().isIndy()) {
            toolBarTitle.setText(" " + mNavigationAdapter.getItem(mLastPosition).getActionbarTitle());
        } else {
            toolBarTitle.setText(mNavigationAdapter.getItem(mLastPosition).getActionbarTitle());
        }
        mDrawerList.setAdapter(mNavigationAdapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        // The toggle syncs the home indicator with the drawer state. Its callbacks redraw the
        // options menu and report open or closed through ListenerManager.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                // calling onPrepareOptionsMenu() to show action bar icons
                invalidateOptionsMenu();
                ListenerManager.navigationDrawerUpdate(false);
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                // calling onPrepareOptionsMenu() to hide action bar icons
                mNavigationAdapter.notifyDataSetChanged();
                invalidateOptionsMenu();
                hideKeyboard();
                LiveScheduleListFragment.searchQuery = "";
                if(searchListFragmentHelper != null)
                	searchListFragmentHelper.searchQuery = "";
                SavedSearchFragment.savedFilterStr = "";
                ListenerManager.navigationDrawerUpdate(true);
            }
        };

        // The toggle is the only drawer listener set here, so the open and close callbacks above
        // depend on this call.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mUserDrawer.setOnClickListener(userOnClick);

	}

    /**
     * Locking closed together with hiding the action bar removes both ways to open the drawer:
     * swiping and the home button. unlockNavigationBar reverses both steps.
     */
    @Override
    public void lockNavigationBar(){
    	mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    	getSupportActionBar().hide();
    }
    
    @Override
    public void unlockNavigationBar() {
    	mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    	getSupportActionBar().show();
    }
    
    /**
     * Maps the entry at position to an action by its id string. Entries that build a fragment go
     * through the shared tail at the end, which updates checks, title and drawer. Entries that
     * only run an action leave the drawer state alone.
     */
    public void setFragmentList(int position) {
    	DrawerMenu.DrawerItem drawerItem = mNavigationAdapter.getItem(position);
        if(drawerItem != null) {
            Fragment mFragment = null;
            Bundle bundleFragment = new Bundle();
            switch (drawerItem.getId()) {
                case "menu_livesale":
                    saveLastPositionToPreference(position);
                    mFragment = new LiveScheduleListFragment();
                    
                    // getExtras returns a copy of the extras, so the emptied key has to be written
                    // back with putExtras. Clearing it means the auction id is applied as the
                    // live-sale search only once, not every time this entry is opened again.
                    Bundle bundle = this.getIntent().getExtras();
                    if(bundle != null){
                        String auctionID_proxy = bundle.getString("auctionID_proxy");
                        if(auctionID_proxy != null) {
                            LiveScheduleListFragment.searchQuery = auctionID_proxy;
                            bundle.putString("auctionID_proxy",null);
                            this.getIntent().putExtras(bundle);
                        }
                    }
                    break;
                case "menu_runlist":
                    saveLastPositionToPreference(position);
                    mFragment = new LocationListFragment();
                    break;
                case "menu_watchlist":
                    saveLastPositionToPreference(position);
                    mFragment = new WatchListFragment();
                    break;
                case "menu_mypurchase":
                    saveLastPositionToPreference(position);
                    mFragment = new PurchaseListFragment();
                    break;
                case "menu_newsearch":
                    saveLastPositionToPreference(position);
                    mFragment = new NewSearchFragment();
                    break;
                case "menu_search":
                    saveLastPositionToPreference(position);
                    mFragment = new SearchFragment();
                    break;
                case "menu_saved_search":
                    saveLastPositionToPreference(position);
                    mFragment = new SavedSearchFragment();
                    break;
                case "menu_changecountry":
                    // Users without cross-border access get a dialog instead. mFragment stays
                    // null, so the checked entry and open drawer stay as they were.
                    if(User.getUser().crossBorderUser) {
                        saveLastPositionToPreference(position);
                        mFragment = new ChangeCountryFragment();
                    } else {
                        SpannableString phoneMessage = new SpannableString(getString(R.string.cross_border_warning));
                        TextView message = new TextView(this);
                        ClickableSpan myClickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                // Cancels the dialog before starting the dialer so it is not left
                                // showing on return.
                                if(alertDialog != null)
                                    alertDialog.cancel();
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:15555550100"));
                                startActivity(intent);
                            }
                        };

                        // The clickable range is fixed at characters 69 to 83 of
                        // cross_border_warning, so it depends on that string resource's text. A
                        // string shorter than 83 characters makes setSpan throw
                        // IndexOutOfBoundsException.
                        phoneMessage.setSpan(myClickableSpan, 69, 83, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        message.setText(phoneMessage);
                        // LinkMovementMethod is what makes the ClickableSpan respond to taps
                        // inside a plain TextView.
                        message.setMovementMethod(LinkMovementMethod.getInstance());
                        buildTextView(message);

                        dialogBuilder = new AlertDialog.Builder(this);
                        dialogBuilder.setTitle("Access Cross-Border Sales").setView(message).setCancelable(true)
                                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        alertDialog = dialogBuilder.create();
                        alertDialog.show();
                        Liveblock.getLiveblock().trackingEvent("Cross-Border Popup", "");
                    }
                    break;
                case "menu_changeindylocation":
                    // For users failing this check the entry does nothing: no fragment, no
                    // message.
                    if(User.getUser().isAdesaPublic()) {
                        saveLastPositionToPreference(position);
                        mFragment = new ChangeIndyLocationFragment();
                    }
                    break;
                case "menu_feedback":
                    saveLastPositionToPreference(position);
                    // The feedback entry builds no fragment, so the drawer stays open behind the
                    // email chooser.
                    setupFeedback();
                    break;
                case "menu_terms":
                    saveLastPositionToPreference(position);
                    mFragment = new TermFragment();
                    break;
                case "menu_privacy":
                    saveLastPositionToPreference(position);
                    mFragment = new PrivacyFragment();
                    break;
                case "menu_privacy_english":
                    saveLastPositionToPreference(position);
                    mFragment = new PrivacyFragment();
                    // The same PrivacyFragment class is reused; only the privacy_policy_url
                    // argument differs between the English and French entries.
                    bundleFragment.putString("privacy_policy_url", User.getUser().getPrivacy_policy_english());
                    mFragment.setArguments(bundleFragment);
                    break;
                case "menu_privacy_french":
                    saveLastPositionToPreference(position);
                    mFragment = new PrivacyFragment();
                    bundleFragment.putString("privacy_policy_url", User.getUser().getPrivacy_policy_french());
                    mFragment.setArguments(bundleFragment);
                    break;
                case "menu_legal":
                    saveLastPositionToPreference(position);
                    mFragment = new LegalFragment();
                    break;
                case "menu_adesa":
                    saveLastPositionToPreference(position);
                    mFragment = new AdesaFragment();
                    break;
                case "menu_autoniq":
                    saveLastPositionToPreference(position);
                    mFragment = new AutoniqFragment();
                    break;
                case "menu_adesa_promotions":
                    Liveblock.getLiveblock().trackingEvent("ADESA Promotions", "");
                    saveLastPositionToPreference(position);
                    Intent intent_promotions = new Intent(Intent.ACTION_VIEW);

                    // An orgId equal to "CA" picks the CA promotion URL; every other value,
                    // including empty, picks the US one.
                    if(User.getUser().orgId.equals("CA"))
                        intent_promotions.setData(Uri.parse(User.getUser().getPromotion_url_ca()));
                    else
                        intent_promotions.setData(Uri.parse(User.getUser().getPromotion_url_us()));

                    startActivity(intent_promotions);
                    break;
                case "menu_reset_tutorials":
                    // With no fragment, the shared tail does not run, so the drawer is closed
                    // directly here.
                    TutorialUtil.resetTutorials();
                    mDrawerLayout.closeDrawer(mRelativeDrawer);
                    break;
                case "menu_notifications":
                    saveLastPositionToPreference(position);
                    mFragment = new NotificationSettingFragment();
                    break;
                case "menu_logout":
                    // Logout only asks for confirmation; serverLogout runs from the positive
                    // button. The title is shown only when User.isAdesa() is true, otherwise it is
                    // null.
                    alertDialog = new AlertDialog.Builder(this)
                                              .setTitle(User.getUser().isAdesa() ? drawerItem.getTitle() : null)
                                              .setMessage(getString(R.string.logout_confirmation_message))
                                              .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    dialog.cancel();

                                                    serverLogout();
                                                }})
                                              .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                    // cancel the dialog manager
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        dialog.cancel();
                                                    }
                                                }).show();
                    break;
                default:
                    break;
            }
            // Runs only when a branch above chose a fragment. The title is read from
            // mLastPosition, not from position. For this user type a title over 10 characters gets
            // size 12 and shorter ones size 14, so an 11-character title becomes 12 while a
            // 10-character one stays 14.
            if(mFragment != null) {
                mNavigationAdapter.resetarCheck();
                mNavigationAdapter.setChecked(position, true);
                getLifecycleManager().replaceModule(mFragment);
                toolBarTitle.setText(mNavigationAdapter.getItem(mLastPosition).getActionbarTitle());

                if(User.getUser().isIndy()) {
                    if (mNavigationAdapter.getItem(mLastPosition).getActionbarTitle().length() > 10) {
                        toolBarTitle.setTextSize(12);
                    } else {
                        toolBarTitle.setTextSize(14);
                    }
                }

                mDrawerLayout.closeDrawer(mRelativeDrawer);
                closeNotificationFragment();
            }
        }
    }

	@Override
	public synchronized void fragmentFinishLoading(Fragment fragmentLoaded) {
		if ( (FunctionalityUtil.isFunctionalityEnabled(R.bool.functionality_notification) ) && 
			  NotificationSetting.SHOWNOTIFICATIONSPOPUP && !NOTIFICATION_SHOW) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					NotificationSettingPopup notificationSettingPopup = new NotificationSettingPopup(BaseActivity.this);
					notificationSettingPopup.show();
					NotificationSetting.SHOWNOTIFICATIONSPOPUP = false;
					NOTIFICATION_SHOW = true;
				}
			});
		}
	}
	@Override
	protected void onBackgroundCheckSuccess(){
		if(FunctionalityUtil.isFunctionalityEnabled(R.bool.functionality_notification)) {
			if( getNotificationFragment() != null &&  ! getNotificationFragment().isNotificationEnabled() && NotificationSetting.notificationSetting.getOSSettingNotification()) {
				getNotificationFragment().showNotificationWarning();
			}
		}
		if(User.getUser().isAdesa()) {
			if (NotificationUtil.isBackToBiddingCommand()) {
				if( ! ListenerManager.isPsiScreenOpen()){
					Timer delayTimer = new Timer();
					delayBackingTimer = new BiddingScreenDelayBackingTimer();
					delayTimer.schedule(delayBackingTimer, 500);
				}
			} else {
				loadBiddingScreenFromNotificationLink(NotificationUtil.getTapAuctionId(), 1);
			}
		}
	}
	/**
	 * Fires on the Timer's background thread and hands its work to the UI thread. It reads the
	 * current fragment at the moment of firing, not when it was scheduled.
	 */
	private class BiddingScreenDelayLoadingTimer extends TimerTask {
		private String auctionId;
		public BiddingScreenDelayLoadingTimer(String auctionId){
			this.auctionId = auctionId;
		}
		public void run() {		
			runOnUiThread(new Runnable() {
				public void run() {
					boolean isUpdate = false;
					Fragment currentFragment =  getLifecycleManager().getCurrentFragment();
					// The four list screens are opened with isUpdate true; any other current
					// fragment gets false.
					if (currentFragment instanceof WatchListFragment ||
							currentFragment instanceof PurchaseListFragment ||
							currentFragment instanceof LiveScheduleListFragment ||
							currentFragment instanceof LiveScheduleLaneListFragment) {
						isUpdate = true;
					}
					// The tapped id is reset before loading, so a later background check will not
					// reopen the same auction. The current fragment is cast to BaseFragment
					// without a null check.
					NotificationUtil.resetTapAuctionId();
					((BaseFragment)currentFragment).loadBiddingScreen(3, BiddingScreenDelayLoadingTimer.this.auctionId, isUpdate);
				}
			});
		}
	}
	
	/**
	 * Clears the back-to-bidding command on the UI thread, then pops back to the existing
	 * BiddingScreenFragment.
	 */
	private class BiddingScreenDelayBackingTimer extends TimerTask {
		public BiddingScreenDelayBackingTimer(){
		}
		public void run() {		
			runOnUiThread(new Runnable() {
				public void run() {
					NotificationUtil.resetBackToBiddingCommand();
					getLifecycleManager().backToSpecifyFragment(BiddingScreenFragment.class, null, false);
				}
			});
		}
	}

	
	@Override
	public void loadBiddingScreenFromNotificationLink(final String auctionId, final int source) {
		if (auctionId != null && ! ListenerManager.isPsiScreenOpen()) {
			Fragment currentFragment =  getLifecycleManager().getCurrentFragment();
			if 	( currentFragment != null ){
				final  BaseFragment currentBaseFragment = (BaseFragment) currentFragment;
				if (ListenerManager.isBiddingScreenRunning(  ) ) {
					final BiddingScreenFragment biddingScreenFragment =(BiddingScreenFragment) getLifecycleManager().getSpecifyFragment(BiddingScreenFragment.class);
					if (ListenerManager.isBiddingScreenRunning(auctionId)) {
						if (source == 2) {
							getLifecycleManager().backToSpecifyFragment(BiddingScreenFragment.class, null, false);
						}	
					} else {
						// Membership test compares text forms: an auctionId of "123" matches an
						// auction whose getAucId() is 123. The loop keeps going after a match, and
						// a null list or null sales leaves the flag false.
						boolean auctionidExist = false;
						if (DataManager.basicAuctionList != null && DataManager.basicAuctionList.getSales() != null && auctionId != null) {
							for( Auction auction : DataManager.basicAuctionList.getSales()) {
								if( auctionId.equals( "" + auction.getAucId() ) ){
									auctionidExist = true;
								}
								
							}
								
						}
						if (auctionidExist) {
							// The next screen cannot load until the running bidding screen is
							// gone. The destroy listener schedules the loading timer 200 ms after
							// that fragment is destroyed, and the back navigation below triggers
							// the destruction.
							biddingScreenFragment.setDestroyListener(new BaseFragment.FragmentDestroyListener() {
								@Override
								public void onDestroy() {
									Timer delayTimer = new Timer();
									delayLoadingTimer = new BiddingScreenDelayLoadingTimer(auctionId);
									delayTimer.schedule(delayLoadingTimer, 200);
								}
							});
							getLifecycleManager().backToSpecifyFragment(BiddingScreenFragment.class, null, true);
						} else {
							// Auctions missing from the list are reported under the "Country
							// Setting" label instead of opened.
							NotificationUtil.ga_notification_link_join_Declined("Country Setting");
						}
					}
				} else {
					// No bidding screen is running. The load uses the same isUpdate rule as the
					// loading timer, but here the tapped id is reset after loading rather than
					// before.
					boolean isUpdate = false;
					if (currentBaseFragment instanceof WatchListFragment ||
							currentBaseFragment instanceof PurchaseListFragment ||
							currentBaseFragment instanceof LiveScheduleListFragment ||
							currentBaseFragment instanceof LiveScheduleLaneListFragment) {
						isUpdate = true;
					}
					currentBaseFragment.loadBiddingScreen(3, auctionId, isUpdate);
					NotificationUtil.resetTapAuctionId();
				}
			}
		}
	}
   
    /**
     * Builds a send intent with MIME type message/rfc822 so the chooser offers mail clients. The
     * body starts with five blank lines for the user's text, followed by a line such as "2.1 (21)"
     * from the app version name and code and a device line with Build.MODEL and the Android
     * release.
     */
    private void setupFeedback() {
    	int appVersionCode = Liveblock.getLiveblock().getAppVersionCode();
    	String appVersionName = Liveblock.getLiveblock().getAppVersionName();
    	String model = Build.MODEL;
    	String deviceFullVersion = Build.VERSION.RELEASE;
    	
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@company.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, "LiveBlock App Feedback");
        email.putExtra(
        		 Intent.EXTRA_TEXT,
                		  "\n\n\n\n\n" 
                		+ appVersionName + " (" + appVersionCode + ")"
                		+ "\nDevice: " + model + " Android " + deviceFullVersion);
      
        startActivity(Intent.createChooser(email, "Please choose an email client"));
    }
    
    @Override
    public void onBackPressed() {
    	// An open drawer takes the back press first. Otherwise the lifecycle manager decides, and
    	// when it returns true the task is moved to the background rather than finishing the
    	// activity.
    	if(isDrawerOpen()){
    		closeDrawer();
    	} else if( getLifecycleManager().onBackPressed()) {
    		moveTaskToBack(true); 
    	}
    }

    private void closeDrawer() {
    	if (isDrawerOpen()) {
    		mDrawerLayout.closeDrawer(mRelativeDrawer);
    	}
    }
    
    /**
     * Checks the drawer at the START edge, while closeDrawer and the toggle use mRelativeDrawer;
     * both refer to the same drawer only if mRelativeDrawer sits at the start edge.
     */
    public boolean isDrawerOpen(){
    	return mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }
    
    public void setLastPosition(int position) {
    	mLastPosition = position;
    }

	@Override
	public void loadModule(String menu_id) {
		if(null != mNavigationAdapter) {
			int menuPosition = mNavigationAdapter.getMenuPosition(menu_id);
			if(menuPosition != -1) {
				setLastPosition(menuPosition);
            	setFragmentList(menuPosition);
			}
		}
	}
    
    /**
     * Used on restore to put the selected entry's action-bar title into the subtitle.
     */
    private void setTitleFragments(int position) {
    	setIconActionBar(mNavigationAdapter.getItem(position).getIconDrawer()); 
    	setSubtitleActionBar(mNavigationAdapter.getItem(position).getActionbarTitle());
    }
 
    private void setIconActionBar(Drawable icon) {
    }

    public void setSubtitleActionBar(CharSequence informacao) {
    	getSupportActionBar().setSubtitle(informacao);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return false;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handling ActionBar Item Clicks If home/drawer indicator is touched
     * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Stays true when home was handled or the toggle consumed the item; only other items take
        // super's result.
        boolean mCheck = true;

        switch (item.getItemId()) {
            case android.R.id.home:

                if (mDrawerLayout.isDrawerOpen(mRelativeDrawer)) {
                    mDrawerLayout.closeDrawer(mRelativeDrawer);
                } else {
                    mDrawerLayout.openDrawer(mRelativeDrawer);
                }

                break;
            default:

                if (mDrawerToggle.onOptionsItemSelected(item))
                    break;
                mCheck = super.onOptionsItemSelected(item);
                break;
        }

        return mCheck;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key, so both must stay equal. The lifecycle manager
        // writes its own state into the same bundle.
        outState.putInt("LAST_POSITION", mLastPosition);
        getLifecycleManager().onSaveInstanceState(outState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }
 

    @Override
    public void onRestart() {
        super.onRestart();

        if (getNotificationFragment() != null && getNotificationFragment().isNotificationEnabled()) {
	        ServiceUtil.getUserSettings(new RestHandler() {
	            @Override
	            public void onReturn(RestResult restResult) {
	                if (NotificationSetting.notificationSetting.getOSSettingNotification()) {
	                    Liveblock.getLiveblock().initPushNotifications();
	                }
	            }
	        });
        }
	}

    /** Stores the selected orgid in the LoginToken preferences */
	public void saveCountrySelection( String orgid ) {
		SharedPreferences sharedPref = getSharedPreferences("LoginToken", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("orgid", orgid);
		// commit writes synchronously and returns a success flag, which is ignored here.
		editor.commit();
	}

    @Override
    protected void onPause() {
        super.onPause();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(getClass().getName(), "onActivityResult,requestCode:" + requestCode + ",resultCode:" + resultCode + ",data:" + data);
	}

    
    
    /**
     * The View parameter gives this method the signature used for an android:onClick handler in
     * layout XML. It opens the user's terms URL in a viewer.
     */
    public void showTermsAndConditions(View v) {
    	startActivity( new Intent(Intent.ACTION_VIEW).setData( Uri.parse( User.getUser().getTerms_conditions() )));
    }
    
    /**
     * Tunes the appearance of the TextView used by the cross-border dialog
     * @param textView A TextView passed in by reference
     */
    private void buildTextView(TextView textView) {
        textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        textView.setTextColor(getResources().getColor(android.R.color.black));
        // Padding values are raw pixels, not density-independent units.
        textView.setPadding(20, 20, 20, 20);
        textView.setTextSize(12);
    }

	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Cancelling the TimerTasks stops a pending bidding-screen load or back navigation from
    	// firing after the activity is gone. The Timer objects themselves are local and are not
    	// cancelled here.
    	try {
    		if (delayLoadingTimer != null) {
    			delayLoadingTimer.cancel();
    			delayLoadingTimer = null;
    		}
    		if (delayBackingTimer != null) {
    			delayBackingTimer.cancel();
    			delayBackingTimer = null;
    		}
        } catch(Exception e) {
        	e.printStackTrace();
        }
    }

	@Override
	@IdRes
	public int getContainerViewId() {
		// The frame in activity_base that holds the current module's fragment.
		return R.id.content_frame;
	}
	
	@Override
	public boolean	 handleBackPressEventSelf()
	{
		boolean handled = false;
		if(isDrawerOpen()) {
    		closeDrawer();
    		handled = true;
    	}
		return handled;
	}
}
