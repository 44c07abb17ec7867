/*
 * Fetches the details of one auction as JSON and turns its status code into a result. initialize
 * stores the auctionId that generateServiceUrl puts into the URL. parseResult keeps the parsed
 * AuctionInfo only when the status is "97"; "100" becomes CODE_NO_RECORD with the message "No
 * Vehicle Imported!", and a missing or other status, or a parse failure, becomes CODE_COMMON_ERROR
 * with "Network Error".
 */
package com.quarero.supports.rest_client.bam;

import com.quarero.R;
import com.quarero.datastructures.lists.AuctionInfo;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.common.NoDataException;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;

public class RestAuctionInfo extends VolleyService {
    private String auctionId;

    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {
        try {
            AuctionInfo auctionInfo = fromJson(responseStr,
                    AuctionInfo.class);
            // Null is checked first so the equals calls below cannot throw on a missing status.
            if(auctionInfo.getStatuscode() == null) {
                throw new Exception("Network Error");
            }
            // Example: status "55" fails here and is reported as "Network Error"; "100" passes to
            // the next check.
            if(!auctionInfo.getStatuscode().equals("97") && !auctionInfo.getStatuscode().equals("100")){
                throw new Exception("Network Error");
            }
            if (auctionInfo.getStatuscode().equals("100")) {
                throw new NoDataException("No Vehicle Imported!");
            }

            return new RestResult<>(auctionInfo);
        } catch (NoDataException ne) {
            return new RestResult<>(CODE_NO_RECORD, ne.getMessage());

        } catch (Exception e) {

            return new RestResult<>(CODE_COMMON_ERROR, "Network Error");
        }
    }

    @Override
    protected String generateServiceUrl() {
        String serviceUrl = String.format(
                getString(R.string.url_auction_info),
                User.getUser().serverURL,
                auctionId);

        return serviceUrl;
    }

    @Override
    protected RestResult initialize() {
        auctionId = getParameter("auctionId");
        return new RestResult<>();
    }
}
