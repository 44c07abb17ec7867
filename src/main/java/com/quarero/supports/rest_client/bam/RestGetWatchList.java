/*
 * Fetches the watch list as XML, checks its status and parses it. The parsed items are stored in
 * the shared WatchList singleton, and the result itself carries no list. initialize empties any
 * existing items. callCache answers at once with an empty RestResult when the singleton already
 * holds items.
 */
package com.quarero.supports.rest_client.bam;

import com.quarero.R;
import com.quarero.datastructures.lists.WatchList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.utilities.CommonCodes;
import com.quarero.supports.utilities.ServerResponseChecker;
import com.quarero.supports.utilities.XmlParser;

public class RestGetWatchList extends VolleyService {

    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {
        RestResult result;
        String statusCode = ServerResponseChecker.onCheck(responseStr, CommonCodes.TAG_WATCH_LIST);

        // For organisation id 10075, a response containing status code 118 is returned as result
        // code 118 with no message. This test comes before the generic status check.
        if (User.getUser().getOrgId().equals("10075")
                && responseStr.contains("<statuscode>118</statuscode>"))
            result = new RestResult(118, null);
        else if (!statusCode.equals("OK"))
            result = new RestResult(CODE_COMMON_ERROR, getDefaultErrorDesc());
        else {

            WatchList parsedWatchList = XmlParser.parseWatchList(responseStr);
            if (parsedWatchList != null) {
                // Only the items list is swapped, and the singleton instance itself is kept.
                WatchList.getWatchList().watchItems = parsedWatchList.watchItems;
                result = new RestResult<>();
            } else {
                // The status was OK but the XML could not be parsed into a WatchList.
                result = new RestResult(CODE_COMMON_ERROR, getDefaultErrorDesc());
            }
        }
        return result;
    }

    @Override
    protected String generateServiceUrl() {
        String url = String.format(getString(R.string.url_watch_list), User.getUser().serverURL, User.getUser().sessionId);
        return url;
    }

    @Override
    protected RestResult initialize() {
        if (WatchList.getWatchList().watchItems != null)
            WatchList.getWatchList().watchItems.clear();
        return new RestResult<>();
    }

    @Override
    protected boolean callCache() {
        boolean rs = false;
        // A null or empty list falls through, and the method returns false.
        if (WatchList.getWatchList().watchItems != null && WatchList.getWatchList().watchItems.size() > 0) {
            // The handler gets the same empty RestResult that parseResult returns on success, and
            // the items stay in the singleton.
            getRestHandler().onReturnInner(new RestResult());
            rs = true;
        }
        return rs;
    }

    @Override
    protected String getDefaultErrorDesc() {
        return getString(R.string.watch_list_process_error);
    }
}
