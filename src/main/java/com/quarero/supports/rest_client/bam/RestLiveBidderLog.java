/*
 * Logs a live-bidding event with a GET whose query carries the sale id, mode, bidder id, app
 * unique id and IP address. The four fields come from initialize and must be set before the URL is
 * built.
 */
package com.quarero.supports.rest_client.bam;

import android.net.Uri;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;

public class RestLiveBidderLog extends VolleyService {
    private String bidderId;
    private String saleID;
    private String mode;
    private String ipaddr;

    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {
        // Only the exact body "done" gives CODE_SUCCESS. Any other body, including an empty one,
        // is returned as an error with the body as its message.
        RestResult result;
        //response{done} if success
        if (responseStr.equals("done"))
            result = new RestResult(CODE_SUCCESS, "done");
        else
            result = new RestResult(CODE_COMMON_ERROR, responseStr);
        return result;
    }

    @Override
    protected String generateServiceUrl() {
        String url = String.format(getString(R.string.pickles_livebidding_log), User.getUser().getServerURL(), User.getUser().sessionId);
        // The whole formatted parameter string is percent-encoded with Uri.encode before it is
        // appended to the base URL.
        url += Uri.encode(String.format(getString(R.string.pickles_livebidding_log_param), saleID, mode, bidderId, Liveblock.getLiveblock().generateAppUniqueId(), ipaddr));
        return url;
    }

    @Override
    protected RestResult initialize() {
        saleID = getParameter("saleID");
        mode = getParameter("mode");
        bidderId = getParameter("bidderId");
        ipaddr = getParameter("ipaddr");
        return new RestResult<>();
    }
}
