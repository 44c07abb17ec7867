/*
 * Holds one process-wide User, created lazily by getUser and replaced whole by clearUser. Login
 * and config code fill its fields through setters or directly through the public fields, and the
 * getters read the same fields back. Construction resolves the variant first, from a carried-over
 * main org or the package name. It then copies version, device id and display metrics from the
 * app, and only then picks the starting org, because that fallback depends on the variant. The
 * variant checks derive their answer from orgId and mainOrgId at each call, so changing orgId
 * changes them, except once the public org has been seen.
 */
package com.quarero.datastructures.userinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.quarero.Liveblock;

/**
 * The signed-in user, the server configuration copied from the config replies, and the device
 * facts sent with them. One shared instance; getUser() never returns null.
 *
 * The variant (ADESA, Indy, public) follows the org: orgs "10075" and "10053" are Indy, and the
 * public variant is the main org "adesapublic" (a build whose package names it, or a session that
 * has used that org). Public is a kind of Indy; everything else is ADESA.
 */
public class User {

    private static final String PUBLIC_MAIN_ORG_ID = "adesapublic";
    private static final String PICKLES_ORG_ID = "10075";
    private static final String REGAL_ORG_ID = "10053";
    private static final String DEFAULT_ORG_ID = "US";

    /**
     * These login values live in the app's key store, apart from this object; removeCachedUserInfo
     * clears exactly these six keys.
     */
    private static final String[] CACHED_USER_KEYS = {
            "appKey_username", "appKey_password", "appKey_sessionid", "appKey_country_flag",
            "appKey_public_dealerid", "appKey_public_dealername"};

    /**
     * The single instance; assigned only inside the two synchronized static methods.
     */
    private static User user;

    // Identity
    public String userName;
    private String passWord;
    public String sessionId;
    /**
     * Default type of a fresh or cleared instance, until a login replaces it.
     */
    public String userType = "98";
    private String user_id;
    public String userFullName;
    /**
     * A new or cleared user starts with the bidder role, so isBuyer and isGuest answer for that
     * role until another is assigned.
     */
    public UserRole userRole = new UserRole(UserRole.BIDDER);
    public String countryFlag;
    public boolean crossBorderUser = false;

    // Org and dealer
    public String orgId;
    private String mainOrgId;
    public String currentDealerID;
    private String dealer_display_name;

    // Config
    public String serverURL;
    public String wsconfigParas;
    public String currencySymbol;
    public String imageServerUrl;
    public String terms_conditions;
    public String privacy_policy;
    private String privacy_policy_english;
    private String privacy_policy_french;
    private String legal_link;
    public String autobidRules;
    private String pwd_admin_url;
    private String promotion_url_ca;
    private String promotion_url_us;
    private String auth_server_url;
    private String lms_url;
    private String push_server_url;
    private String usernotes_microservice_url;
    private String sellersummary_url;
    private String sellersummary_live_url;
    private String lockscreen_url;
    private String disable_lights_desc_CA;
    private String disable_lights_desc_US;
    private String guest_user_name;
    private String guest_user_password;
    private String sellersummary_enable;
    private String consignor_retraction_message;

    // Device
    public String deviceId;
    public int versionCode;
    public String versionName;
    /**
     * An object of its own from the start, so the constructor copies the app's values into it with
     * setTo rather than keeping the app's instance.
     */
    public DisplayMetrics metrics = new DisplayMetrics();

    /**
     * mainOrgId is the value clearUser carries over, or null when called from getUser.
     */
    private User(String mainOrgId) {
        this.mainOrgId = mainOrgId;
        Liveblock app = Liveblock.getLiveblock();
        // Without an app instance no package check, version or device id is read; deviceId stays
        // null and the org falls to the variant's default.
        if (app != null) {
            // A carried-over main org wins; the package name is checked only when none was given.
            // Example: null passed in and a package containing adesapublic gives the public
            // variant.
            if (this.mainOrgId == null && app.getAppPackageName().contains(PUBLIC_MAIN_ORG_ID)) {
                this.mainOrgId = PUBLIC_MAIN_ORG_ID;
            }
            versionCode = app.getAppVersionCode();
            versionName = app.getAppVersionName();
            deviceId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            // ANDROID_ID can be missing, so the app's generated id is used instead.
            if (deviceId == null) {
                deviceId = app.generateAppUniqueId();
            }
            metrics.setTo(app.getResources().getDisplayMetrics());
        }
        // Must run after the variant is resolved above, since the default chosen in initialOrgId
        // reads mainOrgId.
        orgId = initialOrgId(app);
    }

    /**
     * The org the app starts with before a login sets one: the saved country or location choice,
     * else the last location or country used, else the variant's default.
     */
    private String initialOrgId(Context context) {
        if (context != null) {
            SharedPreferences loginToken = context.getSharedPreferences("LoginToken", Context.MODE_PRIVATE);
            // Checked in this order and the first non-empty value wins. Example: orgid empty,
            // LastLocationId 123 and lastCountry also set gives 123.
            String[] keys = {"orgid", "LastLocationId", "lastCountry"};
            for (String key : keys) {
                String value = loginToken.getString(key, null);
                if (value != null && value.length() > 0) {
                    return value;
                }
            }
        }
        // No saved value: the public variant starts on its own org, any other on US.
        return PUBLIC_MAIN_ORG_ID.equals(mainOrgId) ? PUBLIC_MAIN_ORG_ID : DEFAULT_ORG_ID;
    }

    /**
     * Lazy creation under the class lock, so concurrent first calls still share one instance.
     */
    public static synchronized User getUser() {
        if (user == null) {
            user = new User(null);
        }
        return user;
    }

    /**
     * Drops everything the session set (a logout). The variant stays, since it belongs to the app.
     */
    public static synchronized void clearUser() {
        // Reads the field itself, so only a variant already stored there survives; orgId and the
        // rest are worked out again by the new constructor from the package and saved preferences.
        String mainOrgId = (user == null) ? null : user.mainOrgId;
        user = new User(mainOrgId);
    }

    /** Removes the cached login (the appKey_* values) from the app's store. */
    public static void removeCachedUserInfo() {
        // Acts only on the app's store; the in-memory instance keeps its values until clearUser.
        // Does nothing when there is no app.
        Liveblock app = Liveblock.getLiveblock();
        if (app != null) {
            for (String key : CACHED_USER_KEYS) {
                app.putKeyValue(key, null);
            }
        }
    }

    // Variant

    public String getMainOrgId() {
        // Side effect: once this runs while orgId is the public org, mainOrgId stays public even
        // after orgId changes, and clearUser carries it into the next instance.
        if (PUBLIC_MAIN_ORG_ID.equals(orgId)) {
            mainOrgId = PUBLIC_MAIN_ORG_ID;
        }
        // With no stored main org the current org is returned; example: orgId 10075 gives 10075,
        // so isAdesaPublic is false.
        return (mainOrgId != null) ? mainOrgId : orgId;
    }

    public boolean isAdesaPublic() {
        return PUBLIC_MAIN_ORG_ID.equals(getMainOrgId());
    }

    public boolean isIndy() {
        // Example: orgId 10053 gives true; orgId US with no public main org gives false, and
        // isAdesa is then true.
        return isAdesaPublic() || PICKLES_ORG_ID.equals(orgId) || REGAL_ORG_ID.equals(orgId);
    }

    public boolean isAdesa() {
        // Defined as the negation, so exactly one of isIndy and isAdesa holds at any call.
        return !isIndy();
    }

    public boolean isGuest() {
        return UserRole.GUEST.equals(userRole.getRole());
    }

    /** Whether the role may buy (bid or autobid). */
    public boolean isBuyer() {
        // Delegates to the role object currently assigned, which a login may replace through the
        // public field.
        return userRole.isCanBid();
    }

    // Identity

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    // Org and dealer

    public String getOrgId() {
        return orgId;
    }

    /**
     * Plain assignment; the variant checks read orgId on each call, so this can flip isIndy and
     * isAdesa together.
     */
    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getCurrentDealerID() {
        return currentDealerID;
    }

    public void setCurrentDealerID(String currentDealerID) {
        this.currentDealerID = currentDealerID;
    }

    public String getDealer_display_name() {
        return dealer_display_name;
    }

    public void setDealer_display_name(String dealer_display_name) {
        this.dealer_display_name = dealer_display_name;
    }

    // Config

    public String getServerURL() {
        return serverURL;
    }

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public void setImageServerUrl(String imageServerUrl) {
        this.imageServerUrl = imageServerUrl;
    }

    public String getTerms_conditions() {
        return terms_conditions;
    }

    public void setTerms_conditions(String terms_conditions) {
        this.terms_conditions = terms_conditions;
    }

    public void setPrivacy_policy(String privacy_policy) {
        this.privacy_policy = privacy_policy;
    }

    public String getPrivacy_policy_english() {
        return privacy_policy_english;
    }

    public void setPrivacy_policy_english(String privacy_policy_english) {
        this.privacy_policy_english = privacy_policy_english;
    }

    public String getPrivacy_policy_french() {
        return privacy_policy_french;
    }

    public void setPrivacy_policy_french(String privacy_policy_french) {
        this.privacy_policy_french = privacy_policy_french;
    }

    public String getLegal_link() {
        return legal_link;
    }

    public void setLegal_link(String legal_link) {
        this.legal_link = legal_link;
    }

    public String getPwd_admin_url() {
        return pwd_admin_url;
    }

    public void setPwd_admin_url(String pwd_admin_url) {
        this.pwd_admin_url = pwd_admin_url;
    }

    public String getPromotion_url_ca() {
        return promotion_url_ca;
    }

    public void setPromotion_url_ca(String promotion_url_ca) {
        this.promotion_url_ca = promotion_url_ca;
    }

    public String getPromotion_url_us() {
        return promotion_url_us;
    }

    public void setPromotion_url_us(String promotion_url_us) {
        this.promotion_url_us = promotion_url_us;
    }

    public String getAuth_server_url() {
        return auth_server_url;
    }

    public void setAuth_server_url(String auth_server_url) {
        this.auth_server_url = auth_server_url;
    }

    public String getLms_url() {
        return lms_url;
    }

    public void setLms_url(String lms_url) {
        this.lms_url = lms_url;
    }

    public String getPush_server_url() {
        return push_server_url;
    }

    public void setPush_server_url(String push_server_url) {
        this.push_server_url = push_server_url;
    }

    public String getUsernotes_microservice_url() {
        return usernotes_microservice_url;
    }

    public void setUsernotes_microservice_url(String usernotes_microservice_url) {
        this.usernotes_microservice_url = usernotes_microservice_url;
    }

    public String getSellersummary_url() {
        return sellersummary_url;
    }

    public void setSellersummary_url(String sellersummary_url) {
        this.sellersummary_url = sellersummary_url;
    }

    public String getSellersummary_live_url() {
        return sellersummary_live_url;
    }

    public void setSellersummary_live_url(String sellersummary_live_url) {
        this.sellersummary_live_url = sellersummary_live_url;
    }

    public String getLockscreen_url() {
        return lockscreen_url;
    }

    public void setLockscreen_url(String lockscreen_url) {
        this.lockscreen_url = lockscreen_url;
    }

    public String getDisable_lights_desc_CA() {
        return disable_lights_desc_CA;
    }

    public void setDisable_lights_desc_CA(String disable_lights_desc_CA) {
        this.disable_lights_desc_CA = disable_lights_desc_CA;
    }

    public String getDisable_lights_desc_US() {
        return disable_lights_desc_US;
    }

    public void setDisable_lights_desc_US(String disable_lights_desc_US) {
        this.disable_lights_desc_US = disable_lights_desc_US;
    }

    public String getGuest_user_name() {
        return guest_user_name;
    }

    public void setGuest_user_name(String guest_user_name) {
        this.guest_user_name = guest_user_name;
    }

    public String getGuest_user_password() {
        return guest_user_password;
    }

    public void setGuest_user_password(String guest_user_password) {
        this.guest_user_password = guest_user_password;
    }

    public boolean isSellersummary_enable() {
        // Kept as the config reply's text and read through isConfigOn, so a missing value counts
        // as off.
        return isConfigOn(sellersummary_enable);
    }

    public void setSellersummary_enable(String sellersummary_enable) {
        this.sellersummary_enable = sellersummary_enable;
    }

    public boolean isConsignor_retraction_message() {
        return isConfigOn(consignor_retraction_message);
    }

    public void setConsignor_retraction_message(String consignor_retraction_message) {
        this.consignor_retraction_message = consignor_retraction_message;
    }

    /** A config switch is on for "1", "true" or "yes" (any case). */
    private static boolean isConfigOn(String value) {
        // Trims before comparing; example: " Yes " and "TRUE" are on, while "0", "on" and null are
        // off.
        return value != null && (value.trim().equals("1") || value.trim().equalsIgnoreCase("true")
                || value.trim().equalsIgnoreCase("yes"));
    }

    // Device

    public String getDeviceId() {
        // Set only in the constructor; null only when no app existed then.
        return deviceId;
    }
}
