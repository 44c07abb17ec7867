/*
 * Holds one dealer's identity and display data as private string fields, each reached only through
 * its getter and setter. Every field starts null, and no setter validates its input. The display
 * values are stored independently, and nothing here keeps them consistent with the name fields.
 */
package com.quarero.datastructures.lists;

public class Dealer {
    private String FN;//first name
    private String LN;//Last name
    private  String vendorId;

    private String email; //Email
    private String adesaBusinessId;
    private String adesaUserId;
    private String homeAuctionOrgId;
    private String SFranchiseList;
    private String SDealerId;
    private String SDisplayName;
    /**
     * Kept as raw text, like the status codes on the list classes, and nothing in this class
     * interprets it.
     */
    private String statuscode;
    private String type;
    private String role;
    /**
     * second_id has no link to SDealerId or vendorId in this class, and each is set on its own.
     */
    private String second_id;
    /**
     * Set separately from FN, LN and SDisplayName, since no method here builds it from them.
     */
    private String SDisplayFLNames;

    public String getVendorId() {
        return vendorId;
    }

    /**
     * The only writer of vendorId. Its name and parameter use the spelling venderId, so callers
     * must use that spelling, yet it still writes the field that getVendorId reads.
     */
    public void setVenderId(String venderId) {
        this.vendorId = venderId;
    }

    public String getLN() {
        return LN;
    }
    public void setLN(String LN) {
        this.LN = LN;
    }

    public String getFN() {
        return FN;
    }
    public void setFN(String FN) {
        this.FN = FN;
    }

    public void setEmail(String email) {
        this.email = email;
    }
    public String getEmail() {
        return email;
    }

    public String getAdesaBusinessId() {
        return adesaBusinessId;
    }
    public void setAdesaBusinessId(String adesaBusinessId) {
        this.adesaBusinessId = adesaBusinessId;
    }

    public String getAdesaUserId() {
        return adesaUserId;
    }
    public void setAdesaUserId(String adesaUserId) {
        this.adesaUserId = adesaUserId;
    }

    public String getHomeAuctionOrgId() {
        return homeAuctionOrgId;
    }
    public void setHomeAuctionOrgId(String homeAuctionOrgId) {
        this.homeAuctionOrgId = homeAuctionOrgId;
    }

    public String getSFranchiseList() {
        return SFranchiseList;
    }
    public void setSFranchiseList(String SFranchiseList) {
        this.SFranchiseList = SFranchiseList;
    }

    public String getSDealerId() {
        return SDealerId;
    }
    public void setSDealerId(String SDealerId) {
        this.SDealerId = SDealerId;
    }

    public String getSDisplayName() {
        return SDisplayName;
    }
    public void setSDisplayName(String SDisplayName) {
        this.SDisplayName = SDisplayName;
    }

    public String getStatuscode() {
        return statuscode;
    }

    public void setStatuscode(String statuscode) {
        this.statuscode = statuscode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getSecond_id() {
        return second_id;
    }

    public void setSecond_id(String second_id) {
        this.second_id = second_id;
    }

    public String getSDisplayFLNames() {
        return SDisplayFLNames;
    }

    public void setSDisplayFLNames(String SDisplayFLNames) {
        this.SDisplayFLNames = SDisplayFLNames;
    }
}
