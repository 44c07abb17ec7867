/*
 * Posts an XML auto-bid for one vehicle and interprets the plain-text reply. initialize reads six
 * request parameters into fields, which generateServiceUrl and generatePostBody then use, so it
 * must run before either of them. The URL uses the same url_proxybidlist_vdp template as the
 * single proxy-bid call, but fills the last slot with the dealer parameter. The body is an XML
 * element built with dom4j and sent as application/xml.
 */
package com.quarero.supports.rest_client.bam;

import com.android.volley.Request;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RestPutAutoBid extends VolleyService {
    private String vehicleId;
    private String dataType;
    private String dealer;
    private String biddingAmount;
    private String psi;
    private String email;

    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {
        // An org ID of "10075" together with a reply of exactly "118" gives result code 118.
        // Otherwise a reply containing "success" in any case, such as "Success", returns the reply
        // as data, and any other reply becomes the error description.
        if (User.getUser().getOrgId().equals("10075") && responseStr.equals("118")) {
            return new RestResult<>(118, null);
        } else if (responseStr.toLowerCase().indexOf("success") != -1) {
            return new RestResult<>(responseStr);
        } else {
            return new RestResult<>(CODE_COMMON_ERROR, responseStr);
        }
    }

    @Override
    protected String generateServiceUrl() {
        String serviceUrl = String.format(getString(R.string.url_proxybidlist_vdp),
                User.getUser().getServerURL(), vehicleId, User.getUser().sessionId, dataType,
                dealer);
        return serviceUrl;
    }

    @Override
    protected String generatePostBody() {
        String content = assemblePostString(vehicleId, dataType, biddingAmount, psi, email);
        return content;
    }

    @Override
    protected RestResult initialize() {
        vehicleId = getParameter("vehicleId");
        dataType = getParameter("dataType");
        dealer = getParameter("dealer");
        biddingAmount = getParameter("biddingAmount");
        psi = getParameter("psi");
        email = getParameter("email");
        return new RestResult<>();
    }

    @Override
    protected int getRequestType() {
        return Request.Method.POST;
    }

    @Override
    protected String getBodyContentType() {
        return "application/xml; charset=utf-8";
    }

    /**
     * Produces, for example,
     * <LaiProxyBid><vehId>V1</vehId><email>1</email><sms>1</sms><amount>500</amount><psi>2</psi></LaiProxyBid>.
     * The sms element is always "1".
     */
    private String assemblePostString(String vehicleID, String dataType, String biddingAmount,
                                      String psi, String emailConfirmation) {
        Document autoBidPostInfo = DocumentHelper.createDocument();
        Element root = autoBidPostInfo.addElement("LaiProxyBid");
        root.addElement("vehId").addText(vehicleID);
        root.addElement("email").addText(emailConfirmation);
        root.addElement("sms").addText("1");
        // A dataType of "0" sends amount and psi as "0" and ignores the biddingAmount and psi
        // parameters; any other dataType sends them as given.
        if (dataType.equals("0")) {
            root.addElement("amount").addText("0");
            root.addElement("psi").addText("0");
        } else {
            root.addElement("amount").addText(biddingAmount);
            root.addElement("psi").addText(psi);
        }

        // Only the root element is serialized, so the body has no XML declaration line.
        return autoBidPostInfo.getRootElement().asXML();
    }
}
