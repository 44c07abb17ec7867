/*
 * Drives the login screen. It fills the username and password from launch extras or cached
 * credentials, then on each start fetches the configuration lists and runs a version check before
 * trying an automatic login. A login is a chain of asynchronous REST callbacks: configuration
 * lists, state abbreviations, the login call, the org mapping in setupOrgid, an org reset on the
 * server, a second configuration fetch, then the agreement check or the multi-dealer list, ending
 * in completeLogin, which opens BaseActivity and finishes this screen. Failing steps dismiss the
 * progress dialog and show an alert or reveal the manual login fields. State is shared through the
 * User and Liveblock singletons and the "LoginToken" preferences, while returnFromActivityIndy and
 * blockOnStartEvent tie results from the agreement and dealer screens back into onStart.
 */
package com.quarero.modules.Initial;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.lists.MultiDealerList;
import com.quarero.datastructures.userinfo.ConfigList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.datastructures.userinfo.WsConfigList;
import com.quarero.modules.common.RootActivity;
import com.quarero.modules.core.BaseActivity;
import com.quarero.supports.gcm.ListenerManager;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.bam.RestFetchAgreement;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.json_obj.NotificationSetting;
import com.quarero.supports.utilities.CommonCodes;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.supports.utilities.FunctionalityUtil;
import com.quarero.supports.utilities.Log;
import com.quarero.supports.utilities.SortOrderUtil;

import java.util.Locale;

public class LoginActivity extends RootActivity{

	private Button loginButton;
	private Button locationButton;
	private Button guestLogin;

	private AlertDialog alertDialog;
	private ProgressDialog progressDialog;
	private CheckBox isSeller;
	private ToggleButton isVendor;
	private EditText username;
	private EditText password;
	/**
	 * Set by the guest button and cleared by the login button; while true,
	 * postLoginRequestToServer keeps the guest credentials already placed on User instead of
	 * reading the text fields.
	 */
	private boolean guestLoginClicked = false;
	private TextView usernameLink;
	private TextView passwordLink;
	private ImageView countryFlag;
	/**
	 * Becomes "1" once devModEnabled has matched, which sends the next login click to
	 * editModEnabled instead of a login; it lives only as long as this instance.
	 */
	private String editMode = "";
	/**
	 * True when onCreate finds a cached session (and, for isAdesaPublic users, a cached dealer id
	 * and name); resetServerOrgId then skips the agreement check and goes straight to
	 * loadingMultiDealerList.
	 */
	private boolean userSessionRetain = false;
	/**
	 * Set after returning from the agreement or dealer-choice screen; onStart then resumes at
	 * postLoginSuccess for Indy users instead of reloading config, and resetServerOrgId skips the
	 * agreement fetch for them.
	 */
	private boolean returnFromActivityIndy = false;
	/**
	 * Set once the agreement is accepted, so later onStart calls do not restart the config and
	 * login chain while loadingMultiDealerList finishes.
	 */
	private boolean blockOnStartEvent = false;

	/**
	 * May be absent from the inflated layout; its presence is what isAutoLoginEnabled reports, so
	 * every use is null-checked or behind that check.
	 */
	private ConstraintLayout loginSplashLayout;
	private LinearLayout loginLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent launchIntent = getIntent();
		if((launchIntent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
			// Activity was brought to front and not created,
			// Thus finishing this will get the next task on the top of the activity stack
			finish();
		}else{

			// These keys are written by loadingMultiDealerList after a login when auto-login is
			// enabled.
			String userNameCache = Liveblock.getLiveblock().getKeyValue("appKey_username");
			String sessionIdCache = Liveblock.getLiveblock().getKeyValue("appKey_sessionid");
			String countryFlagCache = Liveblock.getLiveblock().getKeyValue("appKey_country_flag");

			String dealerID = Liveblock.getLiveblock().getKeyValue("appKey_public_dealerid");
			String dealerName = Liveblock.getLiveblock().getKeyValue("appKey_public_dealername");
			// Public users also need the cached dealer id and name before a session counts as
			// retained.
			if(User.getUser().isAdesaPublic()){
				if(userNameCache!=null && sessionIdCache!=null && countryFlagCache!=null && dealerID!=null && dealerName!= null)
					userSessionRetain = true;
			}else{
				if(userNameCache!=null && sessionIdCache!=null && countryFlagCache!=null)
					userSessionRetain = true;
			}

			setContentView(R.layout.activity_login);
			DataManager.clearCache();
			// setupViews must run before enableLoginButton and showCountryFlag, which use the
			// buttons and flag view it looks up; it also prefills the fields and picks the splash
			// or login layout.
			setupViews();
			enableLoginButton();//Wait for the user to click the login button before actually doing anything.
			showCountryFlag();
			// The username and password recovery links get click handlers only for isAdesa users.
			if(User.getUser().isAdesa()){
				linkToResetPassword();
				linkToForgotUser();
			}

			// Application Opening Message
			if(CommonUtil.getBooleanSharePreference("TRANSITION_TAG", "appTransitonMessageFragment", true)) {
				AppTransitionMessageFragment appTransitionMessageFragment = new AppTransitionMessageFragment();
				appTransitionMessageFragment.show(getSupportFragmentManager(), "appTransitonMessageFragment");
			}
		}
	}

	/**
	 * Picks the flag from the "lastCountry" preference that setupOrgid writes for cross-border
	 * users: "CA" shows Canada and any other stored value shows the US. With nothing stored, a
	 * Canadian English or French default locale shows Canada. Indy users leave the flag as laid
	 * out.
	 */
	private void showCountryFlag(){
		if(User.getUser().isIndy()){

		}else{
			SharedPreferences LoginToken = getApplicationContext().getSharedPreferences("LoginToken", MODE_PRIVATE);
			if(LoginToken.getString("lastCountry", "None").equals("None")){
				Locale current = Locale.getDefault();
				Locale[] localeList = Locale.getAvailableLocales();
				if (current.equals(Locale.CANADA)|current.equals(Locale.CANADA_FRENCH)) {
					countryFlag.setImageResource(R.drawable.flag_canada);
				} else {
					countryFlag.setImageResource(R.drawable.flag_us);
				}
			}else{
				if (LoginToken.getString("lastCountry", "None").equals("CA")){
					countryFlag.setImageResource(R.drawable.flag_canada);
				}else{
					countryFlag.setImageResource(R.drawable.flag_us);
				}
			}
		}
	}

	/**
	 * The location and guest buttons are looked up only for isAdesaPublic users, and the rest of
	 * the class touches them only under the same check or from screens they launch.
	 */
	private void setupViews(){

		loginSplashLayout = findViewById(R.id.loginSplashLayout);
		loginLayout = findViewById(R.id.loginLayout);
		loginButton = findViewById(R.id.btnLogin);
		username = findViewById(R.id.username);
		password = findViewById(R.id.password);
		countryFlag = findViewById(R.id.country_flag);
		if(User.getUser().isAdesaPublic()){
			locationButton = findViewById(R.id.btnLocation);
			guestLogin = findViewById(R.id.btnGuest);
		}
		usernameLink = findViewById(R.id.usernameLink);
		passwordLink = findViewById(R.id.passwordLink);
		if(User.getUser().isAdesaPublic()){
			TextView termsText = findViewById(R.id.textView7);
			termsText.setMovementMethod(LinkMovementMethod.getInstance());
		}
		// The recovery links are optional in the layout, hence the null checks here and in
		// linkToResetPassword and linkToForgotUser.
		if(usernameLink != null){
			usernameLink.setPaintFlags(usernameLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}
		if(passwordLink != null){
			passwordLink.setPaintFlags(passwordLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}
		String versionName = Liveblock.getLiveblock().getAppVersionName();
		TextView v = findViewById(R.id.versionName);
		v.setText("Version: " + versionName);
		// Runs last so the fields and layouts it touches are already bound.
		autoLoginCheck();
	}

	/**
	 * Prefills the fields but does not log in; cached credentials win over the uid_proxy and
	 * pwd_proxy extras because they are applied second. The actual attempt happens later in
	 * autoLogin, after the version check.
	 */
	private void autoLoginCheck(){
		String uid = getProxyValue("uid_proxy");
		String pwd = getProxyValue("pwd_proxy");

		if (uid != null && pwd != null) {
			username.setText(uid);
			password.setText(pwd);
		}

		String userNameCache = Liveblock.getLiveblock().getKeyValue("appKey_username");
		String passwordCache = Liveblock.getLiveblock().getKeyValue("appKey_password");
		if(userNameCache != null && passwordCache != null) {
			username.setText(userNameCache);
			password.setText(passwordCache);
		}
		initLoginLayout();
	}

	/**
	 * Reads a string extra from the launch intent; returns null when there are no extras or the
	 * key is missing, which callers treat as not supplied.
	 */
	private String getProxyValue(String proxyVar){
		if(proxyVar != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				return bundle.getString(proxyVar);
			}
		}
		return null;
	}


	/**
	 * Uses the same two sources as autoLoginCheck: a login starts when launch extras or cached
	 * credentials are complete, otherwise the user stays at the fields. The values are not passed
	 * on, because autoLoginCheck already put them in the fields that postLoginRequestToServer
	 * reads.
	 */
	private void autoLogin(){
		String uid = getProxyValue("uid_proxy");
		String pwd = getProxyValue("pwd_proxy");

		if(uid != null && pwd != null){
			startLogin();
		}else{

			String userNameCache = Liveblock.getLiveblock().getKeyValue("appKey_username");
			String passwordCache = Liveblock.getLiveblock().getKeyValue("appKey_password");
			if(userNameCache != null && passwordCache != null){
				startLogin();
			}
		}
	}
	/**
	 * Reached only from loadConfigList; a failed check shows the update dialog with the server
	 * message and no login is attempted.
	 */
	private void versionCheck(){
		ServiceUtil.callVersionCheck(new RestHandler(){
			@Override
			public void onReturn(RestResult resultService) {
				if(resultService.isSuccess()){
					autoLogin();
				}else{
					CommonUtil.showVersionUpdateDialog(LoginActivity.this, resultService.getErrorDesc());
				}
			}
		});
	}

	@Override
	public void onStart(){
		super.onStart();
		if(!blockOnStartEvent) {
			// Returning from the agreement or dealer screen as an Indy user resumes the chain at
			// postLoginSuccess with the org already on User.
			if (returnFromActivityIndy && User.getUser().isIndy()) {
				postLoginSuccess(User.getUser().getOrgId());
			} else {
				loadConfigList();
			}
		}
	}

	/**
	 * Both configuration lists must load, with the flag false, before versionCheck; a failure at
	 * either step dismisses the dialog and shows the error alert.
	 */
	private void loadConfigList(){
		showProgreeDialog("Loading...");
		ServiceUtil.callWsconfiglist(false, new RestHandler<WsConfigList>(){

			@Override
			public void onReturn(RestResult<WsConfigList> resultWsConfigList) {

				if(resultWsConfigList.isSuccess()){
					ServiceUtil.callConfiglist(false, new RestHandler<ConfigList>() {
						@Override
						public void onReturn(RestResult<ConfigList> resultConfigList) {
							if(resultConfigList.isSuccess()){
								dismissProgreeDialog();
								versionCheck();
							}else{
								dismissProgreeDialog();
								errorHandler(resultConfigList.getErrorDesc());
							}
						}
					});
				}else{
					dismissProgreeDialog();
					errorHandler(resultWsConfigList.getErrorDesc());
				}
			}
		});
	}

	/**
	 * Fetches the same two configuration lists with the flag true, then state abbreviations; the
	 * abbreviation result is ignored and postLoginRequestToServer runs either way. The progress
	 * dialog stays up until a later step dismisses it.
	 */
	private void startLogin(){
		showProgreeDialog(getString(R.string.progress_login));

		ServiceUtil.callWsconfiglist(true, new RestHandler<WsConfigList>(){

			@Override
			public void onReturn(RestResult<WsConfigList> resultWsConfigList) {

				if(resultWsConfigList.isSuccess()){
					ServiceUtil.callConfiglist(true, new RestHandler<ConfigList>() {
						@Override
						public void onReturn(RestResult<ConfigList> resultConfigList) {
							if(resultConfigList.isSuccess()){

								ServiceUtil.getStateAbbreviation(false, new RestHandler() {
									@Override
									public void onReturn(RestResult result) {
										postLoginRequestToServer();
									}
								});
							}else{
								dismissProgreeDialog();
								errorHandler(resultConfigList.getErrorDesc());
							}
						}
					});
				}else{
					dismissProgreeDialog();
					errorHandler(resultWsConfigList.getErrorDesc());
				}
			}
		});
	}


	/**
	 * Reads the vendor toggle at login time: checked gives user type "115" and role Seller,
	 * unchecked gives "98" and Bidder.
	 */
	private void setVendorType(){
		isVendor = findViewById(R.id.IsVendor);
		if(isVendor.isChecked()){
			User.getUser().setUserType("115");
			User.getUser().userRole.setRole("Seller");
		}else{
			User.getUser().setUserType("98");
			User.getUser().userRole.setRole("Bidder");
		}

	}

	/**
	 * Copies the typed credentials onto User unless the guest button set them; every login starts
	 * as type "98", and only for org "10075" does setVendorType read the toggle.
	 */
	public void postLoginRequestToServer() {
		if(!guestLoginClicked){
			User.getUser().setUserName(username.getText().toString());
			User.getUser().setPassWord(password.getText().toString());
			User.getUser().userRole.setRole("Bidder");
		}

		User.getUser().setUserType("98");
		if(User.getUser().getOrgId().equals("10075")){
			setVendorType();
		}

		ServiceUtil.callLogin(new RestHandler<String[]>(){
			@Override
			public void onReturn(RestResult<String[]> result) {
				if(result.isSuccess()){
					// Index 0 of a successful result is the session id and index 1 is stored as
					// the country flag; index 1 is also what chooseMultiDealer hands to setupOrgid
					// as the user type code.
					User.getUser().sessionId = result.getResultObject()[0];
					User.getUser().countryFlag =  result.getResultObject()[1];
					chooseMultiDealer(result.getResultObject());
				}else{
					dismissProgreeDialog();
					// Error code 1118 shows no alert, only the manual login fields.
					if(result.getErrorCode() != 1118){
						errorHandler(result.getErrorDesc());
					}else{
						dismissAutoLoginLayout();
					}

				}
			}
		});
	}

	/**
	 * Non-public users go straight on with result[1]; public users first check whether a dealer
	 * must be chosen.
	 */
	private void chooseMultiDealer(String[] result){
		if(User.getUser().isAdesaPublic()){
			publicChooseDealer(result);
		}else{
			postLoginSuccess(result[1]);
		}
	}
	/**
	 * Maps the type code to an org, then asks the server to reset the org; called after login,
	 * after the dealer screen, and from onStart on an Indy return.
	 */
	private void postLoginSuccess(String userType){
		Liveblock.getLiveblock().trackingEvent(getString(R.string.GAI_EVENT_ACTION_SESSION_START), "");
		setupOrgid(userType);
		resetServerOrgId();
	}


	private void publicChooseDealer(final String[] LoginResult) {
		ServiceUtil.GetMultiDealerList(new RestHandler<MultiDealerList>(){
			@Override
			public void onReturn(RestResult<MultiDealerList> result) {
				if(result.isSuccess()){
					// A display flag of exactly "1" hands off to PublicChooseDealer and the chain
					// resumes in onActivityResult; any other value, including null, continues with
					// index 1 of the login result.
					if(MultiDealerList.getMultiDealerList().getDisplayDealerList()!= null && MultiDealerList.getMultiDealerList().getDisplayDealerList().equals("1")){
						dismissProgreeDialog();
						Intent i = new Intent();
						i.setClass(LoginActivity.this, PublicChooseDealer.class);
						startActivityForResult(i,CommonCodes.PublicChooseDealer);
					}else{
						postLoginSuccess(LoginResult[1]);
					}
				}else{
					// A failed dealer list shows no alert; it only reveals the login fields.
					dismissProgreeDialog();
					dismissAutoLoginLayout();
				}
			}
		});
	}

	/**
	 * An org_proxy extra overrides whatever org setupOrgid chose before the reset call is sent.
	 */
	private void resetServerOrgId(){
		String org_proxy = getProxyValue("org_proxy");
		if(org_proxy != null)
			User.getUser().setOrgId(org_proxy);
		ServiceUtil.callResetOrgid(User.getUser().orgId, new RestHandler(){

			@Override
			public void onReturn(RestResult result) {
				if(result.isSuccess()){
					ServiceUtil.callWsconfiglist(false, new RestHandler<WsConfigList>(){

						@Override
						public void onReturn(RestResult<WsConfigList> resultWsConfigList) {
							if(resultWsConfigList.isSuccess()){
								ServiceUtil.callConfiglist(false, new RestHandler<ConfigList>() {
									@Override
									public void onReturn(RestResult<ConfigList> resultConfigList) {
										if(resultConfigList.isSuccess()){
											// Retained sessions and public users skip the
											// agreement; otherwise Indy users not yet back from
											// the agreement screen, and isAdesa users, fetch it.
											if(userSessionRetain || User.getUser().isAdesaPublic()){
												loadingMultiDealerList();
											}else{
												if((User.getUser().isIndy() && !returnFromActivityIndy) || User.getUser().isAdesa()){
													fetchAgreement();
												}
											}
										}else{
											dismissProgreeDialog();
											errorHandler(resultConfigList.getErrorDesc());
										}
									}
								});
							}else{
								dismissProgreeDialog();
								errorHandler(resultWsConfigList.getErrorDesc());
							}
						}
					});
				}else{
					// When the reset fails and cached credentials exist, User.removeCachedUserInfo
					// is called, the fields are emptied and the manual layout is shown without an
					// alert; with no cache the error alert appears.
					dismissProgreeDialog();

					String userNameCache = Liveblock.getLiveblock().getKeyValue("appKey_username");
					String passwordCache = Liveblock.getLiveblock().getKeyValue("appKey_password");
					if(userNameCache != null && passwordCache != null){
						Log.i(getClass().getName() ,"Failed to reset org, now clearing cached data, userName:"+userNameCache);
						User.removeCachedUserInfo();
						username.setText("");
						password.setText("");
						dismissAutoLoginLayout();
					}else
						errorHandler(result.getErrorDesc());
				}
			}
		});
	}
	/**
	 * Success goes on to the dealer list. The FETCH_AGREEMENT_ERROR code means an agreement must
	 * be accepted: its error description carries the terms URL for AgreementActivity, and the
	 * chain resumes in onActivityResult.
	 */
	private void fetchAgreement(){
		ServiceUtil.callFetchAgreement(new RestHandler(){

			@Override
			public void onReturn(RestResult result) {
				if(result.isSuccess()){
					loadingMultiDealerList();
				}else{
					if(result.getErrorCode() == RestFetchAgreement.FETCH_AGREEMENT_ERROR){
						Intent i = new Intent();
						i.setClass(LoginActivity.this, AgreementActivity.class);
						i.putExtra("term_url", result.getErrorDesc());
						startActivityForResult(i, CommonCodes.Agreement);
						// For org "10075" the fields are emptied and focused while the agreement
						// screen opens.
						if(User.getUser().getOrgId().equals("10075")){
							username.setText("");
							password.setText("");
							username.requestFocus();
						}
						dismissProgreeDialog();
					}else{
						dismissProgreeDialog();
						errorHandler(result.getErrorDesc());
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Accepting resumes the chain at loadingMultiDealerList and sets blockOnStartEvent so the
		// following onStart does not start over; declining closes the dialog for Indy users and
		// otherwise finishes and ends the whole process.
		if(requestCode == CommonCodes.Agreement){
			if(resultCode == CommonCodes.Agree_to_Agreement) {
				showProgreeDialog(getString(R.string.progress_login));
				blockOnStartEvent = true;
				loadingMultiDealerList();
				returnFromActivityIndy = true;
			 }else{
				if(User.getUser().isIndy()){
					dismissProgreeDialog();
				}else{
					dismissProgreeDialog();
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
					getParent().finish();
				}
			}
		}else if(requestCode == CommonCodes.IndyLocation){
			// With no data the current location and org are kept.
			if(data != null){
				// Change the Button Name and the orgid.
				locationButton.setText(data.getStringExtra("locationname"));
				User.getUser().setOrgId(data.getStringExtra("orgid"));

			}
		}else if(requestCode == CommonCodes.PublicChooseDealer){
			// The dealer screen's result code is not checked; the org it left on User is passed as
			// the type code, which setupOrgid stores as the last location id unless it is one of
			// the known codes.
			postLoginSuccess(User.getUser().getOrgId());
			returnFromActivityIndy = true;
		}
	}

	/**
	 * Caches credentials, session id and country flag when the auto-login functionality is on and
	 * the user is not a guest; these are the keys onCreate and initLoginLayout read to show the
	 * splash and log in again on a later launch.
	 */
	private void loadingMultiDealerList(){
		if(FunctionalityUtil.isFunctionalityEnabled(R.bool.functionality_auto_login)){
			if(!User.getUser().isGuest()){
				Liveblock.getLiveblock().putKeyValue("appKey_username", User.getUser().getUserName());
				Liveblock.getLiveblock().putKeyValue("appKey_password", User.getUser().getPassWord());
				Liveblock.getLiveblock().putKeyValue("appKey_sessionid", User.getUser().sessionId);
				Liveblock.getLiveblock().putKeyValue("appKey_country_flag", User.getUser().countryFlag);
			}
		}
		ServiceUtil.GetMultiDealerList(new RestHandler<MultiDealerList>(){
			@Override
			public void onReturn(RestResult<MultiDealerList> result) {
				if(result.isSuccess()){
					// With notifications enabled, user settings are fetched first, but
					// completeLogin runs whatever that call returns; the app-message log for
					// isAdesa users is sent with its result ignored.
					if(FunctionalityUtil.isFunctionalityEnabled(R.bool.functionality_notification)){
						ServiceUtil.getUserSettings(new RestHandler(){

							@Override
							public void onReturn(RestResult result) {
								completeLogin();
								if(User.getUser().isAdesa()){
									ServiceUtil.logAppMessages((Liveblock.getLiveblock().isMarketplaceInstall())?"YES":"NO", null, null,
											null,null,null,new RestHandler(){

												@Override
												public void onReturn(RestResult result) {

												}
											});
								}
							}
						});
					}else{
						completeLogin();
					}
				}else{
					// No alert on failure; the splash is replaced by the manual fields.
					dismissProgreeDialog();
					dismissAutoLoginLayout();
				}
			}
		});
	}

	/**
	 * Final step of every successful path: opens BaseActivity, forwarding tab_proxy and, only
	 * alongside it, auctionID_proxy, then finishes so back does not return here.
	 */
	private void completeLogin(){
		hideKeyboard();
		dismissProgreeDialog();
		Intent i = new Intent();
		i.setClass(this, BaseActivity.class);

		String tab_proxy = getProxyValue("tab_proxy");
		String auctionID_proxy = getProxyValue("auctionID_proxy");
		if(tab_proxy != null){
			Bundle bundle = new Bundle();
			bundle.putString("tab_proxy", tab_proxy);
			if(auctionID_proxy != null){
				bundle.putString("auctionID_proxy",auctionID_proxy);
			}
			i.putExtras(bundle);
		}

		Liveblock.getLiveblock().trackingEvent(getString(R.string.GAI_EVENT_ACTION_LOGIN), "");

		// Push notifications start only for non-public users outside org "10053", and only if the
		// OS-level notification setting is on.
		if(!User.getUser().isAdesaPublic() && !User.getUser().getOrgId().equals("10053")){
			if(NotificationSetting.notificationSetting.getOSSettingNotification()){
				Liveblock.getLiveblock().initPushNotifications();
			}
		}
		// Indy users in org "10075" get the Indy sort order reset; everyone else gets the standard
		// one.
		if(User.getUser().isIndy()){
			if(User.getUser().getOrgId().equals("10075")){
				SortOrderUtil.resetSortOrderIndy();
			}else{
				SortOrderUtil.resetSortOrder();
			}
		}else{
			SortOrderUtil.resetSortOrder();
		}
		startActivity(i);
		finish();
	}

	/**
	 * Called once from onCreate after setupViews, since it dereferences the views that method
	 * finds.
	 */
	private void enableLoginButton(){

		if(User.getUser().isAdesaPublic()){
			guestLogin.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Guest credentials come from User; guestLoginClicked keeps
					// postLoginRequestToServer from overwriting them with the text fields.
					User.getUser().setUserName(User.getUser().getGuest_user_name());
					User.getUser().setPassWord(User.getUser().getGuest_user_password());
					User.getUser().userRole.setRole("Guest");

					guestLoginClicked = true;
					startLogin();
				}
			});
			locationButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivityForResult(new Intent(LoginActivity.this, IndyLocationOptions.class), CommonCodes.IndyLocation);
				}
			});
		}

		loginButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				String applicationId = Liveblock.getLiveblock().getAppPackageName();
				// Only development builds, identified by package name, check for the developer
				// code word: the first match stores devMode and swallows the click, and the next
				// click picks a gateway and relaunches the app's launch activity instead of
				// logging in.
				if(applicationId.startsWith("com.quarero") && applicationId.endsWith("_dev")){
					if (devModEnabled()) {
						return;
					}
					if (editModEnabled())//allow user to change environment
					{
						Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						return;
					}
				}

				Log.i("Login", "Login Button on click");
				guestLoginClicked = false;
				// Trimmed values are written back so postLoginRequestToServer reads the same text
				// that was validated; comparing against "".length() is a zero-length check.
				username.setText(username.getText().toString().trim());
				password.setText(password.getText().toString().trim());
				if(username.getText().toString().length() == "".length())
				{
					showAlertBox("Empty Username", "Please enter a Username.");
				}
				else if(password.getText().toString().length() == "".length())
				{
					showAlertBox("Empty Password", "Please enter a password.");
				}
				else {
					startLogin();
				}
			}});
	}

	private void linkToResetPassword(){
		if(passwordLink!= null){
			passwordLink.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startUserOption("password");
				}
			});
		}
	}

	private void linkToForgotUser(){
		if(usernameLink != null){
			usernameLink.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startUserOption("username");
				}
			});
		}
	}

	/**
	 * Without a password admin URL on User the config reload is started, but UserOptions opens at
	 * once without waiting for it.
	 */
	private void startUserOption(String option){
		Intent i = new Intent();
		i.setClass(this, UserOptions.class);
		i.putExtra("option", option);

		//load more config list if no url config provide
		if(User.getUser().getPwd_admin_url() == null || User.getUser().getPwd_admin_url().isEmpty()){
			loadConfigList();
			startActivity(i);
		}else{
			startActivity(i);
		}
	}

	/**
	 * Skipped while the auto-login splash is visible, which then serves as the busy indicator;
	 * progressDialog keeps the last dialog so dismissProgreeDialog can close it.
	 */
	private void showProgreeDialog(String msg){
		if(!isAutoLoginShowing()){
			progressDialog = ProgressDialog.show(this, "", msg, false);
			progressDialog.show();
		}
	}

	/**
	 * Exceptions from dismiss are printed and swallowed, so a late callback cannot crash the
	 * chain.
	 */
	private void dismissProgreeDialog(){
		if(progressDialog!=null){
			try{
				progressDialog.dismiss();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	private void dismissDialog(){
		try{
			if(alertDialog!=null && alertDialog.isShowing()){
				alertDialog.dismiss();
			}
		}catch(Exception e){
			//trying to dismiss on dead window, ignore error
		}
	}

	/**
	 * Any open alert is replaced and the splash is swapped for the login fields so the user can
	 * retry; the alert is built only if ListenerManager reports the login activity still exists.
	 */
	private void showAlertBox(String title, String errmsg){
		dismissDialog();
		dismissAutoLoginLayout();
		try{
			if(ListenerManager.isLoginActivityExists()){
				// User is still on login activity
				alertDialog =  new AlertDialog.Builder(this)
						.setTitle(title)
						.setMessage(errmsg)
						.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface arg0, int arg1){

							}
						})
						.show();
			}
		}catch(Exception e){
			//alert dialog was dead
		}
	}

	/**
	 * Turns the type code from login into User.orgId: "0" is US and "1" is CA, both not
	 * cross-border; "2" marks a cross-border user; "10075" is kept as the org. Any other code
	 * leaves orgId as is and is saved as LastLocationId, plus the location button text for public
	 * users.
	 */
	private void setupOrgid(String usertype){
		if(usertype.equals("0")){//us org
			User.getUser().orgId = "US";
			User.getUser().crossBorderUser = false;
			Log.i("Login", "User org set to: "+User.getUser().orgId);
		}else if (usertype.equals("1")){//ca org
			User.getUser().orgId = "CA";
			User.getUser().crossBorderUser = false;
			Log.i("Login", "User org set to: "+User.getUser().orgId);
		}else if (usertype.equals("2")){//cross-border user, org taken from the stored country or the locale
			User.getUser().crossBorderUser = true;
			SharedPreferences LoginToken = getApplicationContext().getSharedPreferences("LoginToken", MODE_PRIVATE);
			// The preference keyed by the username holds a stored country; if absent, a Canadian
			// English or French locale picks CA and any other picks US, so a device in Locale.UK
			// gets US. Either way the choice is copied to lastCountry, which showCountryFlag reads
			// on the next launch.
			if(LoginToken.getString(username.getText().toString(), "None").equals("None")){
				Locale current = Locale.getDefault();
				Locale[] localeList = Locale.getAvailableLocales();

				if (current.equals(Locale.CANADA)|current.equals(Locale.CANADA_FRENCH)) {
					User.getUser().orgId = "CA";
					SharedPreferences.Editor tokenEditor = LoginToken.edit();
					tokenEditor.putString("lastCountry", "CA");
					tokenEditor.commit();
				} else {
					User.getUser().orgId = "US";
					SharedPreferences.Editor tokenEditor = LoginToken.edit();
					tokenEditor.putString("lastCountry", "US");
					tokenEditor.commit();
				}
			}else{
				User.getUser().orgId = LoginToken.getString(username.getText().toString(), "None");
				SharedPreferences.Editor tokenEditor = LoginToken.edit();
				tokenEditor.putString("lastCountry", LoginToken.getString(username.getText().toString(), "None"));
				tokenEditor.commit();
			}
		}else if (usertype.equals("10075")){
			User.getUser().orgId = "10075";
			User.getUser().crossBorderUser = false;
			Log.i("Login", "User org set to: "+User.getUser().orgId);
		}else{//From Public Location Selection return
			SharedPreferences LoginToken = getApplicationContext().getSharedPreferences("LoginToken", MODE_PRIVATE);
			SharedPreferences.Editor tokenEditor = LoginToken.edit();
			tokenEditor.putString("LastLocationId", usertype);
			if(User.getUser().isAdesaPublic()){
				tokenEditor.putString("LastLocationName", locationButton.getText().toString());
			}
			tokenEditor.commit();
		}

	}

	/**
	 * Common failure exit: closes the progress dialog and shows a "Log In Failed" alert with the
	 * server's description.
	 */
	private void errorHandler(String msg){
		dismissProgreeDialog();
		showAlertBox("Log In Failed", msg);
	}

	@Override
	protected void onDestroy(){
		// Closes a still-open alert so it does not outlive the activity window.
		super.onDestroy();
		dismissDialog();
	}


	/**
	 * Sends the whole task to the background rather than finishing, so this screen and its state
	 * survive.
	 */
	public void onBackPressed() {
		moveTaskToBack(true);
	}

	/**
	 * Reloads both configuration lists before opening the terms URL from User in an external
	 * viewer; on failure it shows the login error alert.
	 */
	public void showTermsAndConditions(View view){
		ServiceUtil.callWsconfiglist(true, new RestHandler<WsConfigList>(){
			@Override
			public void onReturn(RestResult<WsConfigList> resultWsConfigList) {
				if(resultWsConfigList.isSuccess()){
					ServiceUtil.callConfiglist(true, new RestHandler<ConfigList>() {
						@Override
						public void onReturn(RestResult<ConfigList> resultConfigList) {
							if(resultConfigList.isSuccess()){
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(User.getUser().getTerms_conditions())));
							}else{
								dismissProgreeDialog();
								errorHandler(resultConfigList.getErrorDesc());
							}
						}
					});
				}else{
					dismissProgreeDialog();
					errorHandler(resultWsConfigList.getErrorDesc());
				}
			}
		});
	}

	/**
	 * Matches a fixed code word in the username field; on a match it stores devMode "1" in
	 * LoginToken, clears the field and sets editMode so the next click reaches editModEnabled.
	 */
	private boolean devModEnabled(){

		if(username.getText().toString().trim().equals("d3v3nable")) {
			SharedPreferences LoginToken = getApplicationContext().getSharedPreferences("LoginToken", MODE_PRIVATE);
			SharedPreferences.Editor tokenEditor = LoginToken.edit();
			tokenEditor.putString("devMode", "1");
			tokenEditor.commit();
			username.setText("");
			editMode = "1";
			return true;
		}
		return false;
	}

	/**
	 * Once editMode is set, a username of "1" to "16" selects one of the listed gateway URLs and
	 * any other non-empty text stores the R.string.init_gateway default. An empty field stores
	 * nothing, yet the method still returns true.
	 */
	private boolean editModEnabled(){
		if(editMode.equals("1")){
			if(!username.getText().toString().trim().equals("")){
				SharedPreferences LoginToken = getApplicationContext().getSharedPreferences("LoginToken", MODE_PRIVATE);
				SharedPreferences.Editor tokenEditor = LoginToken.edit();
				String gateway = getString(R.string.init_gateway);
				switch (username.getText().toString().trim()){
					case "1": gateway = "https://mob1-maqd-dev.gateway.example:443/bamgateway/rest/"; break;
					case "2": gateway = "http://192.168.2.114:8080/bamgateway/rest/"; break;
					case "3": gateway = "http://192.168.1.198:8080/bamgateway/rest/"; break;
					case "4": gateway = "https://dynamic-mob1-lidcq-qat.tls.gateway.example:443/bamgateway/rest/"; break;
					case "5": gateway = "https://dynamic-mob1-lidcu-uat.tls.gateway.example:443/bamgateway/rest/"; break;
					case "6": gateway = "https://dynamic-mob1-maqq-qat.tls.gateway.example:443/bamgateway/rest/"; break;
					case "7": gateway = "https://dynamic-mob1-maqu-uat.tls.gateway.example:443/bamgateway/rest/"; break;
					case "8": gateway = "https://dynamic-mob1-av5q-qat.tls.gateway.example:443/bamgateway/rest/"; break;
					case "9": gateway = "https://mobile-maq.gateway.example:443/bamgateway/rest/"; break;
					case "10": gateway = "https://mobile.gateway.example:443/bamgateway/rest/"; break;
					case "11": gateway = "http://192.168.1.187:8080/bamgateway/rest/"; break;
					case "12": gateway = "https://mob1-maqm-qat.gateway.example:443/bamgateway/rest/"; break;
					case "13": gateway = "https://dynamic-mob1-maqm-qat.tls.gateway.example:443/bamgateway/rest/"; break;
					case "14": gateway = "https://dynamic-mobile-adq.tls.gateway.example:443/bamgateway/rest/"; break;
					case "15": gateway = "https://mob1-av5d-dev.gateway.example:443/bamgateway/rest/"; break;
					case "16": gateway = "https://dynamic-mobile-apl.tls.gateway.example:443/bamgateway/rest/"; break;

					default: break;
				}
				tokenEditor.putString("gateway",gateway );
				tokenEditor.commit();
			}
			return true;
		}else {
			return false;
		}

	}


	/**
	 * Init Login related layout or auto login splash screen
	 * */
	private void initLoginLayout(){
		// Login Splash Screen / Login Layout
		String userNameCache = Liveblock.getLiveblock().getKeyValue("appKey_username");
		String passwordCache = Liveblock.getLiveblock().getKeyValue("appKey_password");
		String sessionIdCache = Liveblock.getLiveblock().getKeyValue("appKey_sessionid");
		String countryFlagCache = Liveblock.getLiveblock().getKeyValue("appKey_country_flag");
		// Auto login
		if(isAutoLoginEnabled()
				&& userNameCache != null && passwordCache != null
				&& sessionIdCache != null && countryFlagCache != null){
			// The splash replaces the login fields only when the layout has a splash view and all
			// four cached values exist; a missing password alone, for example, shows the fields.
			loginSplashLayout.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);
		}else{
			if(loginSplashLayout != null){
				loginSplashLayout.setVisibility(View.GONE);
			}
			loginLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Auto-login UI is available exactly when the inflated layout contains the splash view.
	 */
	private boolean isAutoLoginEnabled(){
		return (loginSplashLayout != null);
	}

	/**
	 * True while the splash is on screen; showProgreeDialog uses it to avoid stacking a dialog
	 * over it.
	 */
	private boolean isAutoLoginShowing(){
		return loginSplashLayout != null && loginSplashLayout.getVisibility() == View.VISIBLE;
	}

	private void dismissAutoLoginLayout(){
		// Show the Username/Password TextField
		if(isAutoLoginEnabled()){
			// Falls back to the manual fields; a no-op when there is no splash view.
			loginSplashLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
		}
	}


}
