/*
 * Holds one purchase record as public fields with matching getters and setters, so direct field
 * access and the accessors reach the same storage. Prices, fee, sold state, lane, run, location
 * and grades are all kept as text, and nothing here parses or checks them. Only the buyer name and
 * PSI fields are private, so they can be reached only through their accessors. PurchaseList
 * collects these items.
 */
package com.quarero.datastructures.lists;

public class PurchaseItem {
    /**
     * Price and buyer fee are strings, so comparing them is textual: "90" sorts after "100".
     */
    public String m_sPurchasePrice;
    public String m_sBuyerFee;
    public String m_sSold;
    public String m_sComment;
    public String statuscode;
    public String m_sDealers;
    public String m_sLane;
    public String m_sLocation;
    public String m_sRun;
    public String m_sPurchaseType;
    public String ownerdealerid;
    public String autograde;
    /**
     * A raw byte with no values checked or defined here; its range is -128 to 127.
     */
    public byte visible;
    public String vehListId;
    public String time;
    public String sale_type;
    public String grade;
    public String displayName;
    /**
     * This is public like most fields, so setting it directly or through setVehId has the same
     * effect.
     */
    public String vehId;
    /**
     * Its accessors are named getsBuyerName and setsBuyerName, keeping the leading s of the field
     * name.
     */
    private String sBuyerName;
    /**
     * Private, and reached only through getsPSI and setsPSI.
     */
    private String sPSI;

    /**
     * This setter sits apart from getVehId further down but acts on the same field.
     */
    public void setVehId(String vehId) {
        this.vehId = vehId;
    }

    public String getVehListId() {
        return vehListId;
    }

    public void setVehListId(String vehListId) {
        this.vehListId = vehListId;
    }

    public byte getVisible() {
        return visible;
    }

    public void setVisible(byte visible) {
        this.visible = visible;
    }

    public String getM_sPurchasePrice() {
        return m_sPurchasePrice;
    }

    public void setM_sPurchasePrice(String m_sPurchasePrice) {
        this.m_sPurchasePrice = m_sPurchasePrice;
    }

    public String getM_sBuyerFee() {
        return m_sBuyerFee;
    }

    public void setM_sBuyerFee(String m_sBuyerFee) {
        this.m_sBuyerFee = m_sBuyerFee;
    }

    public String getM_sSold() {
        return m_sSold;
    }

    public void setM_sSold(String m_sSold) {
        this.m_sSold = m_sSold;
    }

    public String getM_sComment() {
        return m_sComment;
    }

    public void setM_sComment(String m_sComment) {
        this.m_sComment = m_sComment;
    }

    public String getStatuscode() {
        return statuscode;
    }

    public void setStatuscode(String statuscode) {
        this.statuscode = statuscode;
    }

    public String getM_sDealers() {
        return m_sDealers;
    }

    public void setM_sDealers(String m_sDealers) {
        this.m_sDealers = m_sDealers;
    }

    public String getM_sLane() {
        return m_sLane;
    }

    public void setM_sLane(String m_sLane) {
        this.m_sLane = m_sLane;
    }

    public String getM_sLocation() {
        return m_sLocation;
    }

    public void setM_sLocation(String m_sLocation) {
        this.m_sLocation = m_sLocation;
    }

    public String getM_sRun() {
        return m_sRun;
    }

    public void setM_sRun(String m_sRun) {
        this.m_sRun = m_sRun;
    }

    public String getM_sPurchaseType() {
        return m_sPurchaseType;
    }

    public void setM_sPurchaseType(String m_sPurchaseType) {
        this.m_sPurchaseType = m_sPurchaseType;
    }

    public String getOwnerdealerid() {
        return ownerdealerid;
    }

    public void setOwnerdealerid(String ownerdealerid) {
        this.ownerdealerid = ownerdealerid;
    }

    public String getAutograde() {
        return autograde;
    }

    public void setAutograde(String autograde) {
        this.autograde = autograde;
    }

    /**
     * Time is stored as a string with no format enforced.
     */
    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public String getSale_type() {
        return sale_type;
    }

    public void setSale_type(String sale_type) {
        this.sale_type = sale_type;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getVehId() {
        return vehId;
    }

    /**
     * This is the only way to read the buyer name, since the field is private.
     */
    public String getsBuyerName() {
        return sBuyerName;
    }

    public void setsBuyerName(String sBuyerName) {
        this.sBuyerName = sBuyerName;
    }

    public String getsPSI() {
        return sPSI;
    }

    public void setsPSI(String sPSI) {
        this.sPSI = sPSI;
    }
}
