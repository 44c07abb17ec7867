/*
 * Sends a POST request whose body is JSON built from nine parameters of the current REST request,
 * to a URL built from the logged-in user's server and session. generatePostBody copies each
 * parameter into a PostObject, serializes it with the base class's toJson and logs the result
 * before returning it. getRequestType makes the call a POST, so the body is sent. parseResult does
 * not read the server reply, so every completed call reports a default RestResult.
 */
package com.quarero.supports.rest_client.bam;

import com.android.volley.Request;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.utilities.Log;

public class RestPSIRequest extends VolleyService {
    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {
        return new RestResult<>();
    }

    /**
     * The url_psi_request format string receives the server URL first and the session id second,
     * so its placeholders must follow that order.
     */
    @Override
    protected String generateServiceUrl() {
        return String.format(getString(R.string.url_psi_request), User.getUser().getServerURL(), User.getUser().getSessionId());
    }

    /**
     * Each value is read by name from getRestRequest() and copied unchanged; a parameter that was
     * never set is passed on as whatever getParameter returns for it.
     */
    @Override
    protected String generatePostBody() {
        String lotid = getRestRequest().getParameter("LotID");
        String dealer = getRestRequest().getParameter("dealer");
        String psiValue = getRestRequest().getParameter("psiValue");
        String bidBadge = getRestRequest().getParameter("BidBadge");
        String paymentType = getRestRequest().getParameter("paymentType");
        String paymentOption = getRestRequest().getParameter("paymentOption");
        String transportation = getRestRequest().getParameter("transportation");
        String comments = getRestRequest().getParameter("comments");
        // The parameter is named ifEmail, but it is stored through setEmailConfirmation into the
        // PostObject field that is also named ifEmail.
        String ifEmail = getRestRequest().getParameter("ifEmail");

        PostObject postObject = new PostObject();
        postObject.setDealer(dealer);
        postObject.setLotid(lotid);
        postObject.setPsiValue(psiValue);
        postObject.setBidBadge(bidBadge);
        postObject.setPaymentType(paymentType);
        postObject.setPaymentOption(paymentOption);
        postObject.setTransportation(transportation);
        postObject.setComments(comments);
        postObject.setEmailConfirmation(ifEmail);

        // The JSON is produced from the populated PostObject, so every value must be set before
        // this call for it to appear in the body.
        String content = toJson(postObject);

        Log.i(getServiceName(), "Post Body: " + content);

        return content;
    }

    /**
     * Returning POST here is what makes the base service send the body from generatePostBody.
     */
    @Override
    protected int getRequestType() {
        return Request.Method.POST;
    }

    /**
     * Holds the fields that are serialized as the JSON request body. The getters and setters only
     * store and return values, with no checks or conversion.
     */
    private class PostObject {

        private String lotid;
        private String dealer;
        private String psiValue;
        private String bidBadge;
        private String paymentType;
        private String paymentOption;
        private String transportation;
        private String comments;
        private String ifEmail;

        public String getLotid() {
            return lotid;
        }

        public void setLotid(String lotid) {
            this.lotid = lotid;
        }

        public String getDealer() {
            return dealer;
        }

        public void setDealer(String dealer) {
            this.dealer = dealer;
        }

        public String getPsiValue() {
            return psiValue;
        }

        public void setPsiValue(String psiValue) {
            this.psiValue = psiValue;
        }

        public String getBidBadge() {
            return bidBadge;
        }

        public void setBidBadge(String bidBadge) {
            this.bidBadge = bidBadge;
        }

        public String getPaymentType() {
            return paymentType;
        }

        public void setPaymentType(String paymentType) {
            this.paymentType = paymentType;
        }

        public String getPaymentOption() {
            return paymentOption;
        }

        public void setPaymentOption(String paymentOption) {
            this.paymentOption = paymentOption;
        }

        public String getTransportation() {
            return transportation;
        }

        public void setTransportation(String transportation) {
            this.transportation = transportation;
        }

        public String getComments() {
            return comments;
        }

        public void setComments(String comments) {
            this.comments = comments;
        }

        public String getEmailConfirmation() {
            return ifEmail;
        }

        public void setEmailConfirmation(String ifEmail) {
            this.ifEmail = ifEmail;
        }
    }
}
