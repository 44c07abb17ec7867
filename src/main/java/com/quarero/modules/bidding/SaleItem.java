/*
 * Holds the display state of one sale row (its id, lot title, thumbnail source, bid button text
 * and two flags) behind plain getters and setters, with no checks or links between fields.
 */
package com.quarero.modules.bidding;

public class SaleItem {

    private int saleId;
    /**
     * lotTitle and bidButtonPrice start as empty strings, while thumbnailUrl and bidButtonStatus
     * start as null until set, so readers of the latter two must allow null.
     */
    private String lotTitle = "";
    private boolean thumbnailLocal = true;
    /**
     * Stays -1 until a setter replaces it; thumbnailLocal starts true at the same time.
     */
    private int thumbnailResourceId = -1;
    private String thumbnailUrl;
    private String bidButtonStatus;
    private String bidButtonPrice = "";
    /**
     * Both flags start false and change only through their setters.
     */
    private boolean joined = false;
    private boolean psiShowing = false;

    public int getSaleId() {
        return saleId;
    }

    public void setSaleId(int saleId) {
        this.saleId = saleId;
    }

    public String getLotTitle() {
        return lotTitle;
    }

    public void setLotTitle(String lotTitle) {
        this.lotTitle = lotTitle;
    }

    public boolean isThumbnailLocal() {
        return thumbnailLocal;
    }

    public void setThumbnailLocal(boolean thumbnailLocal) {
        this.thumbnailLocal = thumbnailLocal;
    }

    public int getThumbnailResourceId() {
        return thumbnailResourceId;
    }

    public void setThumbnailResourceId(int thumbnailResourceId) {
        this.thumbnailResourceId = thumbnailResourceId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getBidButtonStatus() {
        return bidButtonStatus;
    }

    public void setBidButtonStatus(String bidButtonStatus) {
        this.bidButtonStatus = bidButtonStatus;
    }

    public String getBidButtonPrice() {
        return bidButtonPrice;
    }

    public void setBidButtonPrice(String bidButtonPrice) {
        this.bidButtonPrice = bidButtonPrice;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }
	
	public boolean isPsiShowing() {
        return psiShowing;
    }

    public void setPsiShowing(boolean psiShowing) {
        this.psiShowing = psiShowing;
    }
}
