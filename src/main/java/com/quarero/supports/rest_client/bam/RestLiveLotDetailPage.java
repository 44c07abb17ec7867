/*
 * Fetches a live lot's detail page for the lot id given to initialize and hands the raw response
 * string back unparsed.
 */
package com.quarero.supports.rest_client.bam;

import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;

public class RestLiveLotDetailPage extends VolleyService {
    private String lotId;

    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {


        // No status check is made, so any body that reaches parsing is returned inside the result
        // as it is.
        return new RestResult(responseStr);
    }

    @Override
    protected String generateServiceUrl() {
        String url = String.format(getString(R.string.url_live_lot_detail_page), User.getUser().serverURL, lotId, User.getUser().sessionId);
        return url;
    }

    @Override
    protected RestResult initialize() {
        lotId = getParameter("lotId");
        return new RestResult<>();
    }

    @Override
    protected String getDefaultErrorDesc() {
        // A fixed English text is used here rather than a string resource.
        return "Loading detail page failed.";
    }
}
