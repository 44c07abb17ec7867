package com.quarero.datastructures.lists;

/**
 * Auto-bid form values, all held as strings.
 */
public class AutoBidInfo {
    public String dealership;
    /**
     * Only this field starts as "" and the others start null, so equals on a fresh object can
     * throw.
     */
    public String dealershipEmail = "";
    public String autobidAmount;
    public String emailConfirmation;
    public String psiSelection;

    /**
     * Compares each field with the other object's String.equals. Any null field in the other
     * object throws NullPointerException rather than returning false.
     */
    @Override
    public boolean equals(Object compareTo) {
        boolean result = false;
        if(compareTo != null) {
            if(compareTo instanceof AutoBidInfo) {
                AutoBidInfo anotherOne = (AutoBidInfo)compareTo;

                if(anotherOne.dealership.equals(dealership) &&
                   anotherOne.dealershipEmail.equals(dealershipEmail) &&
                   anotherOne.autobidAmount.equals(autobidAmount) &&
                   anotherOne.emailConfirmation.equals(emailConfirmation) &&
                   anotherOne.psiSelection.equals(psiSelection)) {
                    result = true;
                }
            }
        }

        return result;
    }

    public String getDealership() {
        return dealership;
    }

    public void setDealership(String dealership) {
        this.dealership = dealership;
    }

    public String getDealershipEmail() {
        return dealershipEmail;
    }

    public void setDealershipEmail(String dealershipEmail) {
        this.dealershipEmail = dealershipEmail;
    }

    public String getAutobidAmount() {
        return autobidAmount;
    }

    public void setAutobidAmount(String autobidAmount) {
        this.autobidAmount = autobidAmount;
    }

    public String getEmailConfirmation() {
        return emailConfirmation;
    }

    public void setEmailConfirmation(String emailConfirmation) {
        this.emailConfirmation = emailConfirmation;
    }

    public String getPsiSelection() {
        return psiSelection;
    }

    public void setPsiSelection(String psiSelection) {
        this.psiSelection = psiSelection;
    }

    /**
     * Uses "" rather than null so that equals can compare every field after a reset.
     */
    public void reset () {
        dealership     = "";
        psiSelection   = "";
        dealershipEmail = "";
        autobidAmount = "";
        emailConfirmation = "";
    }

}
