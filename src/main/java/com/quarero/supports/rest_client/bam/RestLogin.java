/*
 * Logs a user in by POSTing an XML LaiLoginInfo document and returns the response split on
 * underscores as a String array. Before that, callCache tries to reuse a stored session. If the
 * username, session id and country flag are all stored, it runs RestSessionCheck and answers the
 * handler from that check's callback, with either a two-element array or error 1118. For isIndy
 * users, the username and password are encrypted with AesUtil before they go into the body.
 */
package com.quarero.supports.rest_client.bam;

import android.os.Build;

import com.android.volley.Request;
import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.utilities.AesUtil;
import com.quarero.supports.utilities.CommonCodes;
import com.quarero.supports.utilities.Log;
import com.quarero.supports.utilities.ServerResponseChecker;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RestLogin extends VolleyService {

    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {
        RestResult result;
        // ServerResponseChecker classifies the reply under the login tag. Anything but "OK"
        // returns the whole reply as the error message.
        String statusCode = ServerResponseChecker.onCheck(responseStr, CommonCodes.TAG_LOGIN);
        if (statusCode.equals("OK")) {
            // For example, a reply "abc_AU" becomes {"abc", "AU"}. The array length depends on how
            // many underscores the reply contains.
            String[] responseFormater = responseStr.split("_");
            result = new RestResult<>(responseFormater);
        } else {
            result = new RestResult(CODE_COMMON_ERROR, responseStr);
        }
        return result;
    }

    @Override
    protected String generateServiceUrl() {
        String url = String.format(getString(R.string.url_login), User.getUser().getServerURL());
        return url;
    }

    @Override
    protected boolean callCache() {
        boolean rs = false;
        //  try to retain user info
        final String userNameCache = Liveblock.getLiveblock().getKeyValue("appKey_username");
        final String sessionIdCache = Liveblock.getLiveblock().getKeyValue("appKey_sessionid");
        final String countryFlagCache = Liveblock.getLiveblock().getKeyValue("appKey_country_flag");
        // All three stored values must be present. If any is missing, this returns false and no
        // session check is started.
        if (userNameCache != null && sessionIdCache != null && countryFlagCache != null) {
            User.getUser().setSessionId(sessionIdCache);
            new RestSessionCheck().call(null, null, new RestHandler() {
                @Override
                public void onReturn(RestResult result) {
                    if (result.isSuccess()) {
                        // This uses the same String-array form as parseResult's result, holding
                        // the session id and then the country flag.
                        String[] responseFormater = {sessionIdCache, countryFlagCache};
                        //  restore complete
                        RestLogin.this.getRestHandler().onReturnInner(new RestResult(responseFormater));
                    } else {
                        //  if could not restore userinfo, set sessionid to null and show a login menu to user
                        User.removeCachedUserInfo();
                        // The session id is cleared after the stored info is removed, so no stale
                        // session stays on the shared user.
                        User.getUser().setSessionId(null);
                        RestLogin.this.getRestHandler().onReturnInner(new RestResult(1118, "Failed to retain session id."));
                    }
                }
            });
            // The method returns true as soon as the check is started; the handler hears the
            // outcome later, from the callback.
            rs = true;
        }
        return rs;
    }

    @Override
    protected String generatePostBody() {
        String userName, passWord;
        userName = User.getUser().getUserName();
        passWord = User.getUser().getPassWord();
        // Encryption happens only for isIndy users, and the password encryption also takes the
        // plain username as input.
        if (User.getUser().isIndy()) {
            userName = AesUtil.encryptUserName(User.getUser().getUserName());
            passWord = AesUtil.encryptPassword(User.getUser().getUserName(), User.getUser().getPassWord());
            Log.i(getServiceName(), "Pickles, username:" + userName + "orgid:" + User.getUser().orgId);
        }
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("LaiLoginInfo");
        root.addElement("groupId").addText("1");
        root.addElement("imei").addText("");
        root.addElement("orgId").addText(User.getUser().orgId);
        root.addElement("phoneNum").addText("");
        root.addElement("pin").addText("");
        root.addElement("simcardNum").addText("");
        root.addElement("phoneType").addText("51");
        root.addElement("platform").addText("android");
        root.addElement("platformVer").addText(User.getUser().versionCode + "");
        root.addElement("screenwidth").addText("320");
        root.addElement("deviceId").addText(User.getUser().deviceId);
        root.addElement("deviceToken").addText("");
        root.addElement("deviceType").addText(Build.MODEL);
        // A null external IP is sent as an empty element rather than left out.
        root.addElement("ip").addText(DataManager.externalIP == null ? "" : DataManager.externalIP);
        root.addElement("userAucId").addText(userName);
        root.addElement("password").addText(passWord);
        root.addElement("type").addText(User.getUser().userType);
        root.addElement("imei").addText("");
        root.addElement("appVer").addText(User.getUser().versionName);
        // asXML on the root element gives the markup without an XML declaration.
        String body = document.getRootElement().asXML();
        Log.i(getClass().getName(), "Login body generated");
        return body;
    }


    @Override
    protected int getRequestType() {
        return Request.Method.POST;
    }

    @Override
    protected String getBodyContentType() {
        // This content type matches the XML body built in generatePostBody.
        return "application/xml; charset=utf-8";
    }

    @Override
    protected String getDefaultErrorDesc() {
        return "Login Failed";
    }
}
