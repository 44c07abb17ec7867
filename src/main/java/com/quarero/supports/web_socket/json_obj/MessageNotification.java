package com.quarero.supports.web_socket.json_obj;

import com.quarero.supports.web_socket.WebSocketMessageBase;

/**
 * A watch list notification (msg_type WATCHLIST_LOB): its id, which drops repeats, the auction it
 * belongs to (getAuctionid, from the base) and the text to show.
 */
public class MessageNotification extends WebSocketMessageBase
{
    /**
     * Gson fills these fields by their own names, so the JSON keys must match them.
     */
    private String id;
    private String message;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
