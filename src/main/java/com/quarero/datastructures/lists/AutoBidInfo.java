/*
 * Holds the five text values of one auto-bid entry as public fields with accessors. equals
 * compares all five fields through the null-aware helper same, and reset blanks every field to an
 * empty string instead of null.
 */
package com.quarero.datastructures.lists;

public class AutoBidInfo {
    public String dealership;
    /**
     * Only this field starts as "" and the others start null.
     */
    public String dealershipEmail = "";
    public String autobidAmount;
    public String emailConfirmation;
    public String psiSelection;

    /**
     * Compares each field with the other object's. Two null fields count as equal, and a null
     * field against a non-null one counts as unequal.
     */
    @Override
    public boolean equals(Object compareTo) {
        boolean result = false;
        if(compareTo != null) {
            // instanceof also accepts subclasses, so a subclass with equal fields compares equal
            // from this side.
            if(compareTo instanceof AutoBidInfo) {
                AutoBidInfo anotherOne = (AutoBidInfo)compareTo;

                if(same(anotherOne.dealership, dealership) &&
                   same(anotherOne.dealershipEmail, dealershipEmail) &&
                   same(anotherOne.autobidAmount, autobidAmount) &&
                   same(anotherOne.emailConfirmation, emailConfirmation) &&
                   same(anotherOne.psiSelection, psiSelection)) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * A null a matches only a null b; otherwise String.equals decides, so case and surrounding
     * spaces count, and "100" differs from "100 ".
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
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
     * Uses "" rather than null.
     */
    public void reset () {
        // After reset, an instance no longer equals a freshly built one, because a new instance
        // has dealership null and same(null, "") is false.
        dealership     = "";
        psiSelection   = "";
        dealershipEmail = "";
        autobidAmount = "";
        emailConfirmation = "";
    }

}
