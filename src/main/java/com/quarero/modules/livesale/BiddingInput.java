package com.quarero.modules.livesale;

import com.quarero.supports.utilities.CommonUtil;

/**
 * The arguments the bidding screen was opened with: sale id, sale caption, PSI options and the
 * source of the request (3 for a notification, otherwise 1).
 */
public class BiddingInput {

    private String saleID;
    private String saleCption;
    private String PSIOptions;
    private int source;

    public String getSaleID() {
        return saleID;
    }

    public void setSaleID(String saleID) {
        this.saleID = saleID;
    }

    /**
     * The sale id as a number, or -1 when it is missing or not a whole number.
     */
    public int getSaleIDInt() {
        return CommonUtil.parseToInt(saleID, -1);
    }

    public String getSaleCption() {
        return saleCption;
    }

    public void setSaleCption(String saleCption) {
        this.saleCption = saleCption;
    }

    public String getPSIOptions() {
        return PSIOptions;
    }

    public void setPSIOptions(String PSIOptions) {
        this.PSIOptions = PSIOptions;
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * A sale can be joined only with a positive numeric sale id; AIM messages for any other id
     * are dropped.
     */
    public boolean validInput() {
        return getSaleIDInt() > 0;
    }
}
