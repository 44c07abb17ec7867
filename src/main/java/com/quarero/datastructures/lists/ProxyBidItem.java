/*
 * Holds one proxy bid as plain string fields, with a getter and setter for each and no checking or
 * conversion. ProxyBidList indexes these items by vehId and reads the amount and dealer id from
 * them. Every field except highprebid is package-private, so code in this package can read the
 * fields directly.
 */
package com.quarero.datastructures.lists;

public class ProxyBidItem {

    /**
     * Key for ProxyBidList.convertProxyBidToMap, which reads it directly. When two items share a
     * value, only the later one stays in the map.
     */
    String vehId;
    String emailAddress;
    String psi;
    String sms;
    String email;
    /**
     * Kept as text and handed back unparsed by ProxyBidList.getAutoBidAmount.
     */
    String amount; //Proxy bid amount
    /**
     * Mapped to a dealer name through MultiDealerList in ProxyBidList.getAutoBidDealerName.
     */
    String dealerId; //The dealer identifier
    String ownerId;
    String statuscode;
    /**
     * This is the only private field, so code in the same package has to use its accessors.
     */
    private String highprebid;
    String priType;

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setHighprebid(String highprebid) {
        this.highprebid = highprebid;
    }

    public String getHighprebid() {
        return highprebid;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDealerId() {
        return dealerId;
    }

    public void setDealerId(String dealerId) {
        this.dealerId = dealerId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getPriType() {
        return priType;
    }

    public void setPriType(String priType) {
        this.priType = priType;
    }

    public String getPsi() {
        return psi;
    }

    public void setPsi(String psi) {
        this.psi = psi;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public String getStatuscode() {
        return statuscode;
    }

    public void setStatuscode(String statuscode) {
        this.statuscode = statuscode;
    }

    public String getVehId() {
        return vehId;
    }

    public void setVehId(String vehId) {
        this.vehId = vehId;
    }


}
