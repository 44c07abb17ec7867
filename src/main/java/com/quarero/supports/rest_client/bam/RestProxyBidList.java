/*
 * Fetches the proxy bid list as XML and copies it into the shared ProxyBidList singleton.
 * parseResult first checks the reply with ServerResponseChecker under the proxy-bid-list tag, then
 * parses it with XmlParser. It then updates the singleton's status code and either replaces its
 * items and rebuilds its lookup map, or clears both. The RestResult that is returned carries no
 * data, so callers read the singleton afterwards.
 */
package com.quarero.supports.rest_client.bam;

import com.quarero.R;
import com.quarero.datastructures.lists.ProxyBidList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.utilities.CommonCodes;
import com.quarero.supports.utilities.ServerResponseChecker;
import com.quarero.supports.utilities.XmlParser;

public class RestProxyBidList extends VolleyService {
    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {
        RestResult result;
        // A reply is accepted only when the checker returns exactly "OK"; any other value gives
        // the common error with "Update Proxy Bid List failed."
        if (ServerResponseChecker.onCheck(responseStr, CommonCodes.TAG_PROXY_BID_LIST).equals("OK")) {
            ProxyBidList proxyBidList = XmlParser.parseProxyBidList(responseStr);
            if (proxyBidList == null) {
                result = new RestResult<>(CODE_COMMON_ERROR, getDefaultErrorDesc());
            } else {
                // The singleton's status code is updated on every successful parse, even when the
                // reply lists no items.
                ProxyBidList.getProxyBidList().statuscode = proxyBidList.statuscode;

                // When items were parsed, they replace the shared list, and convertProxyBidToMap
                // is then run so that the map matches the new items.
                if (proxyBidList.proxyBidItems != null) {
                    ProxyBidList.getProxyBidList().proxyBidItems = proxyBidList.proxyBidItems;
                    ProxyBidList.getProxyBidList().convertProxyBidToMap();
                } else {
                    // When the reply lists no items, the shared list and map are emptied in place
                    // rather than set to null, so anything holding those collections sees them
                    // become empty.
                    final ProxyBidList sharedProxyBidList = ProxyBidList.getProxyBidList();
                    if (sharedProxyBidList.proxyBidItems != null) {
                        sharedProxyBidList.proxyBidItems.clear();
                    }
                    if (sharedProxyBidList.proxyBidItemsMap != null) {
                        sharedProxyBidList.proxyBidItemsMap.clear();
                    }
                }

                result = new RestResult<>();
            }
        } else {
            result = new RestResult<>(CODE_COMMON_ERROR, getDefaultErrorDesc());
        }

        return result;
    }

    @Override
    protected String generateServiceUrl() {
        String serviceUrl = String.format(getString(R.string.url_proxybidlist), User.getUser().serverURL, User.getUser().sessionId);
        return serviceUrl;
    }

    @Override
    protected String getDefaultErrorDesc() {
        return "Update Proxy Bid List failed.";
    }
}
