package com.quarero.supports.web_socket.json_obj;

import com.quarero.supports.web_socket.WebSocketMessageBase;

/**
 * A run list or sale schedule update (msg_type RUN_UPDATE or SALE_UPDATE) for the auction named by
 * auctionid. It carries nothing beyond the base fields: the update says only that the lists of
 * that auction must be reloaded.
 */
public class MessageUpdateRunList extends WebSocketMessageBase
{
}
