/*
 * Loads the application configuration list and spreads it into shared state. callCache answers the
 * handler itself and returns true in two cases: with the common error when
 * DataManager.wsConfigList is missing, and with the stored list when DataManager.configList is
 * already set. parseResult stores a parsed ConfigList in DataManager, copies its URLs, texts and
 * flags onto the shared User, and loads each server status code into StatusCodesHashMap. The
 * request asks for no authorization.
 */
package com.quarero.supports.rest_client.bam;

import com.quarero.R;
import com.quarero.datastructures.userinfo.ConfigList;
import com.quarero.datastructures.userinfo.ServerStatusCode;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.utilities.HashedServerStatusCode;
import com.quarero.supports.utilities.Log;
import com.quarero.supports.utilities.StatusCodesHashMap;

public class RestConfigList extends VolleyService {

    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {

        // Starts null so a parse exception, which is only logged, falls through to the common
        // error below.
        ConfigList cl = null;
        try {
            cl = fromJson(responseStr,ConfigList.class);
        } catch (Exception e) {
            Log.i(getClass().getName(), e.toString());
        }
        if (cl == null) {
            return RestResult.COMMON_ERROR_RESULT;
        }
        else {
            Log.i(getServiceName(), "Parsed service result successfully.");
            // Storing the list here is what lets callCache answer later calls from
            // DataManager.configList.
            DataManager.configList =cl;

            User.getUser().setCurrencySymbol(cl.getCur_symbol());
            User.getUser().setImageServerUrl(cl.getImg_server_url());
            User.getUser().setLegal_link(cl.getLegal_link());
            User.getUser().setPrivacy_policy(cl.getPrivacy_policy());
            User.getUser().setPrivacy_policy_english(cl.getPrivacy_policy_english());
            User.getUser().setPrivacy_policy_french(cl.getPrivacy_policy_french());
            User.getUser().setTerms_conditions(cl.getTerms_conditions());
            User.getUser().autobidRules = cl.getAutobid_rules();
            User.getUser().setPwd_admin_url(cl.getPwd_admin_url());
            User.getUser().setConsignor_retraction_message(cl.getConsignor_retraction_message());
            User.getUser().setSellersummary_enable(cl.getSellersummary_enable());
            User.getUser().setPromotion_url_ca(cl.getPromotion_url_ca());
            User.getUser().setPromotion_url_us(cl.getPromotion_url_us());
            User.getUser().setAuth_server_url(cl.getAuth_server_url());
            User.getUser().setLms_url(cl.getLms_url());
            User.getUser().setPush_server_url(cl.getPush_server_url());
            User.getUser().setUsernotes_microservice_url(cl.getUsernotes_microservice_url());
            User.getUser().setSellersummary_live_url(cl.getSellersummary_live_url());
            User.getUser().setSellersummary_url(cl.getSellersummary_url());
            User.getUser().setLockscreen_url(cl.getLockscreen_url());
            User.getUser().setDisable_lights_desc_CA(cl.getDisable_lights_desc_CA());
            User.getUser().setDisable_lights_desc_US(cl.getDisable_lights_desc_US());

            // Guest credentials are copied only when this user check passes; otherwise User keeps
            // its earlier values.
            if(User.getUser().isAdesaPublic()) {
                User.getUser().setGuest_user_name(cl.getGuest_user_name());
                User.getUser().setGuest_user_password(cl.getGuest_user_password());
            }

            //parse the status code list
            HashedServerStatusCode hsc = new HashedServerStatusCode();

            // A reply without a status code list still succeeds; each listed code is stored with
            // its message and action turned into a hashed status code.
            if(cl.getStatuscodes()!=null){
                for(ServerStatusCode s :cl.getStatuscodes()){
                    StatusCodesHashMap.getStatusCodesHashMap().put(s.getCode(), hsc.createHashedStatusCode(s.getMsg(),s.getAction()));
                }
            }
            return new RestResult <> (cl);
        }
    }



    @Override
    protected String generateServiceUrl() {
        // Needs DataManager.wsConfigList to be set; callCache reports the common error when it is
        // null.
        String serviceUrl = String.format (getString (R.string.url_configlist),
                User.getUser().getServerURL(),
                DataManager.wsConfigList.getParampath());
        return serviceUrl;
    }

    @Override
    protected boolean callCache() {
        // No service configuration: report the common error through the handler.
        if (DataManager.wsConfigList == null) {
            getRestHandler().onReturnInner (RestResult.COMMON_ERROR_RESULT);
            return true;
        }
        else if (DataManager.configList != null) {
            getRestHandler().onReturnInner (new RestResult<>(DataManager.configList));
            return true;
        }

        return false;
    }

    @Override
    protected boolean needAuthorization () {
        return false;
    }
}
