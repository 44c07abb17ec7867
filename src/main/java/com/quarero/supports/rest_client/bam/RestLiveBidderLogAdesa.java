/*
 * Sends a live-bidding log entry as a GET carrying the dealer id, IP address, sale id and session
 * id, and ignores the reply body.
 */
package com.quarero.supports.rest_client.bam;

import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;

public class RestLiveBidderLogAdesa extends VolleyService {
    private String saleID;
    private String sessionid;
    private String dealerId;
    private String ipaddr;

    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {
        // Whatever the reply body is, an empty RestResult is returned.
        return new RestResult<>();
    }

    @Override
    protected String generateServiceUrl() {
        // The argument order must match the placeholders in adesa_livebidding_log: server URL,
        // dealer, IP, sale, then session.
        String url = String.format(getString(R.string.adesa_livebidding_log), User.getUser().getServerURL(),
                dealerId, ipaddr, saleID, User.getUser().sessionId);

        return url;
    }

    @Override
    protected RestResult initialize() {
        saleID = getParameter("saleID");
        dealerId = getParameter("dealerId");
        ipaddr = getParameter("ipaddr");

        return new RestResult<>();
    }
}
