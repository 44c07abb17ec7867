package com.quarero.supports.web_socket;

/**
 * The fields every web socket message may carry, read first with Gson to pick the message's
 * class: msg_type for notifications (WATCHLIST_LOB, VEH_NOTE, RUN_UPDATE, SALE_UPDATE), type and
 * kind for data patches and EXPIRED_TOKEN, and the auction the message is about.
 */
public class WebSocketMessageBase
{
    /**
     * Gson fills these fields by their own names, so the JSON keys must match them.
     */
    private String msg_type;
    private String type;
    private String kind;
    private String auctionid;

    public String getMsg_type() { return msg_type; }
    public void setMsg_type(String msg_type) { this.msg_type = msg_type; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getKind() { return kind; }
    public void setKind(String kind) { this.kind = kind; }

    public String getAuctionid() { return auctionid; }
    public void setAuctionid(String auctionid) { this.auctionid = auctionid; }

    /**
     * "&lt;msg_type&gt;_&lt;auctionid&gt;", for example "SALE_UPDATE_42", the key under which DataManager
     * keeps a pending update; null when either part is missing.
     */
    public String getMessageKey()
    {
        if (msg_type == null || auctionid == null) return null;
        return msg_type + "_" + auctionid;
    }
}
