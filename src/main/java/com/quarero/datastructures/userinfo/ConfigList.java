/*
 * Holds configuration values behind plain getters and setters with no parsing or checks; every
 * field is a String except a Vector of ServerStatusCode entries. The only logic is the static
 * getUpdateIntervalFromConfig. It reads update_interval from DataManager.configList rather than
 * from the instance it is called on, and turns that value into a random delay. Because the method
 * never touches instance state, a configured result depends only on DataManager.configList being
 * set with a usable value; otherwise it falls back to a default range.
 */
package com.quarero.datastructures.userinfo;

import com.quarero.supports.rest_client.DataManager;

import java.util.Random;
import java.util.Vector;

public class ConfigList {

	private String app_name;
	private String orgid;
	private String cur_symbol;
	private String auc_list;
	private String statuscode;

	/**
	 * The URL-named values are stored exactly as given; nothing here checks their format or joins
	 * them with paths.
	 */
	private String push_server_url;
	private String ws_server_url;
	private String autoniq_url;
	private String lockscreen_url;
	private String login_bk;
	private String img_server_url;
	private String pwd_admin_url;
	private String legal_link;
	private String privacy_policy;
	private String terms_conditions;
	private String lms_url;
	private String consignor_retraction_message;
	/**
	 * The _CA and _US variants are stored side by side, and choosing between them is left to
	 * callers. The same holds for the two promotion URLs and for the English and French privacy
	 * policy values further down.
	 */
	private String disable_lights_desc_CA;

	private String disable_lights_desc_US;

	/**
	 * The guest name and password are kept as plain Strings like every other value in this class.
	 */
	private String guest_user_name;

	private String guest_user_password;

	/**
	 * sellersummary_enable is a String rather than a boolean, so callers must compare its text.
	 */
	private String sellersummary_enable;

	private String sellersummary_url;

	private String sellersummary_live_url;

	private String usernotes_microservice_url;

	public String getSellersummary_enable() {
		return sellersummary_enable;
	}

	public void setSellersummary_enable(String sellersummary_enable) {
		this.sellersummary_enable = sellersummary_enable;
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

	public String getGuest_user_name(){
		return guest_user_name;
	}
	
	public void setGuest_user_name(String guest_user_name) {
		this.guest_user_name = guest_user_name;
	}

	public String getGuest_user_password(){
		return guest_user_password;
	}

	public void setGuest_user_password(String guest_user_password) {
		this.guest_user_password = guest_user_password;
	}

	public String getAutoniq_url() {
		return autoniq_url;
	}
	public void setAutoniq_url(String autoniq_url) {
		this.autoniq_url = autoniq_url;
	}
	public String getStatuscode() {
		return statuscode;
	}
	public void setStatuscode(String statuscode) {
		this.statuscode = statuscode;
	}
	public String getImg_server_url() {
		return img_server_url;
	}
	public void setImg_server_url(String img_server_url) {
		this.img_server_url = img_server_url;
	}
	public String getWs_server_url() {
		return ws_server_url;
	}
	public void setWs_server_url(String ws_server_url) {
		this.ws_server_url = ws_server_url;
	}
	public String getLogin_bk() {
		return login_bk;
	}
	public void setLogin_bk(String login_bk) {
		this.login_bk = login_bk;
	}
	public String getApp_name() {
		return app_name;
	}
	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}
	public String getOrgid() {
		return orgid;
	}
	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}
	public String getCur_symbol() {
		return cur_symbol;
	}
	public void setCur_symbol(String cur_symbol) {
		this.cur_symbol = cur_symbol;
	}
	public String getAuc_list() {
		return auc_list;
	}
	public void setAuc_list(String auc_list){
		this.auc_list = auc_list;
	}
	public String getPush_server_url() {
		return push_server_url;
	}
	public void setPush_server_url(String push_server_url) {
		this.push_server_url = push_server_url;
	}
	public String getLogin_server_url() {
		return login_server_url;
	}
	public void setLogin_server_url(String login_server_url) {
		this.login_server_url = login_server_url;
	}
	/**
	 * Declared after the accessors that use it, which Java allows for fields referenced inside
	 * methods.
	 */
	private String login_server_url;
	
	/**
	 * Stays null until setStatuscodes is called. The getter returns the stored Vector itself, so
	 * changes made through it affect this instance.
	 */
	private Vector<ServerStatusCode> statuscodes = null;

	public Vector<ServerStatusCode> getStatuscodes() {
		return statuscodes;
	}
	
	public void setStatuscodes(Vector<ServerStatusCode> statuscodes) {
		this.statuscodes = statuscodes;
	}

	public String getLegal_link() {
		return legal_link;
	}

	public void setLegal_link(String legal_link) {
		this.legal_link = legal_link;
	}

	public String getPrivacy_policy() {
		return privacy_policy;
	}

	public void setPrivacy_policy(String privacy_policy) {
		this.privacy_policy = privacy_policy;
	}

	public String getTerms_conditions() {
		return terms_conditions;
	}

	public void setTerms_conditions(String terms_conditions) {
		this.terms_conditions = terms_conditions;
	}

    public String getAuclist_timeout() {
        return auclist_timeout;
    }

    public void setAuclist_timeout(String auclist_timeout) {
        this.auclist_timeout = auclist_timeout;
    }

    /**
     * Held as text; unlike update_interval, it is never parsed in this class.
     */
    private String auclist_timeout;

    public void setAutobid_rules(String autobid_rules) {
        this.autobid_rules = autobid_rules;
    }

    private String autobid_rules;

    public String getAutobid_rules() {
        return autobid_rules;
    }

	public String getUpdate_interval() {
		return update_interval;
	}

	public void setUpdate_interval(String update_interval) {
		this.update_interval = update_interval;
	}

	/**
	 * Parsed as an int by getUpdateIntervalFromConfig and multiplied by 1000, so "3" leads to a
	 * result between 1 and 3000.
	 */
	private String update_interval;

	public String getPwd_admin_url() {
		return pwd_admin_url;
	}

	public void setPwd_admin_url(String pwd_admin_url) {
		this.pwd_admin_url = pwd_admin_url;
	}

	private String promotion_url_ca;
	private String promotion_url_us;

	public String getPromotion_url_ca() {
		return promotion_url_ca;
	}

	public void setPromotion_url_ca(String promotion_url_ca) {this.promotion_url_ca = promotion_url_ca;}

	public String getPromotion_url_us() {
		return promotion_url_us;
	}

	public void setPromotion_url_us(String promotion_url_us) {
		this.promotion_url_us = promotion_url_us;
	}

	public String getAuth_server_url() {return auth_server_url;}

	public void setAuth_server_url(String auth_server_url) {
		this.auth_server_url = auth_server_url;
	}

	public String getPrivacy_policy_english() {return privacy_policy_english;}

	public void setPrivacy_policy_english(String privacy_policy_english) {
		this.privacy_policy_english = privacy_policy_english;
	}

	public String getPrivacy_policy_french() {
		return privacy_policy_french;
	}

	public void setPrivacy_policy_french(String privacy_policy_french) {
		this.privacy_policy_french = privacy_policy_french;
	}

	private String auth_server_url;
	private String privacy_policy_english;
	private String privacy_policy_french;

	public String getUsernotes_microservice_url() {
		return usernotes_microservice_url;
	}

	public void setUsernotes_microservice_url(String usernotes_microservice_url) {
		this.usernotes_microservice_url = usernotes_microservice_url;
	}

	public String getLms_url() {
		return lms_url;
	}

	public void setLms_url(String lms_url) {
		this.lms_url = lms_url;
	}

	public String getDisable_lights_desc_CA() {
		return disable_lights_desc_CA;
	}

	public void setDisable_lights_desc_CA (String disable_lights_desc_CA) {
		this.disable_lights_desc_CA = disable_lights_desc_CA;
	}

	public String getDisable_lights_desc_US() {
		return disable_lights_desc_US;
	}

	public void setDisable_lights_desc_US (String disable_lights_desc_US) {
		this.disable_lights_desc_US = disable_lights_desc_US;
	}

	/**
	 * Returns a random int from 1 to update_interval × 1000 inclusive. For "5", nextInt(5000)
	 * gives 0..4999, and adding 1 gives 1..5000. A new Random is made on each call, so each call
	 * draws independently of earlier ones.
	 */
	public static int getUpdateIntervalFromConfig() {
		// This 2 is used as the interval, scaled by 1000, when configList is null or update_interval
		// is null or not an integer.
		int updateTime = 2;

		try {
			int interval = Integer
					.parseInt(DataManager.configList.getUpdate_interval());

			Random random = new Random();

			// nextInt(n) yields 0..n-1, so adding 1 keeps the result at least 1. If the parsed
			// value is 0 or negative, or so large that times 1000 wraps to a non-positive int,
			// nextInt throws. The exception is swallowed and the default of 2 is used instead.
			updateTime = random.nextInt(interval * 1000) + 1;
		} catch (Exception e) {
			// updateTime still holds 2 here, because the try block assigns it only after nextInt
			// has returned; this fallback therefore always draws from 1..2000.
			updateTime = new Random().nextInt(updateTime * 1000) + 1;
		}

		return updateTime;
	}

    public String getConsignor_retraction_message() { return consignor_retraction_message; }

    public void setConsignor_retraction_message(String consignor_retraction_message) {  this.consignor_retraction_message = consignor_retraction_message; }

}
