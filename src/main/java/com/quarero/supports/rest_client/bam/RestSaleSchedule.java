/*
 * Loads the sale schedule, either the whole auction list or one auction, and keeps
 * DataManager.basicAuctionList in step with it. initialize sets refresh and auctionId, which
 * generateServiceUrl, parseResult and callCache all read, so it must run first. A full load
 * replaces the cache. A single-auction load merges the returned auction into the matching cached
 * sale and into the matching MyAuctionList entry. When refresh is "0" and a valid cache exists,
 * callCache answers from the cache through TimerCallHandler.
 */
package com.quarero.supports.rest_client.bam;

import com.quarero.R;
import com.quarero.datastructures.lists.Auction;
import com.quarero.datastructures.lists.BasicAuctionList;
import com.quarero.datastructures.lists.MyAuctionList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.TimerCallHandler;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.utilities.Log;

public class RestSaleSchedule extends VolleyService {
    private String refresh;
    private String auctionId;

    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {
        RestResult result;
        try {
            // Status codes "97" and "100" both count as success. The specific codes 118 and 116
            // give their own result codes, and anything else, including a missing code or a parse
            // failure, ends in RestResult.COMMON_ERROR_RESULT.
            BasicAuctionList saleSchedule = fromJson(responseStr, BasicAuctionList.class);
            if (saleSchedule.getStatuscode() != null) {
                if (saleSchedule.getStatuscode().equals("97") || saleSchedule.getStatuscode().equals("100")) {
                    // An auctionId of "0" means the full list was requested, so the parsed list
                    // replaces the whole cache, even when its status is "100".
                    if (auctionId.equals("0")) {
                        Log.i(getServiceName(), "Replaced auction list to cache");
                        DataManager.basicAuctionList = saleSchedule;
                    } else {
                        // A merge happens only when both the reply and the cache have at least one
                        // sale. If either is empty, nothing is merged, but the reply is still
                        // returned as a success.
                        if (saleSchedule.getSales() != null && saleSchedule.getSales().size() > 0
                                && DataManager.basicAuctionList != null
                                && DataManager.basicAuctionList.getSales() != null
                                && DataManager.basicAuctionList.getSales().size() > 0) {
                            for (int i = 0; i < DataManager.basicAuctionList.getSales().size(); i++) {
                                // Only the first sale in the reply is used; it is compared with
                                // each cached sale by aucId until one matches.
                                int aucId = saleSchedule.getSales().get(0).getAucId();
                                int aucIdCache = DataManager.basicAuctionList.getSales().get(i).getAucId();

                                if (aucId == aucIdCache) {
                                    Log.i(getServiceName(), "Merged single auction to cache");
                                    DataManager.basicAuctionList.getSales().get(i).updateContent(saleSchedule.getSales().get(0));
                                    // do the same to the auction list in my auction list.
                                    MyAuctionList updateMyAuctionList = MyAuctionList.getMyAuctionList();
                                    // The returned auction's aucId is used to look up the matching
                                    // Auction in MyAuctionList. A null lookup result means that
                                    // list has no such auction, and it is left alone.
                                    Auction auction = updateMyAuctionList.getAuctions().get(saleSchedule.getSales().get(0).getAucId());
                                    if (auction != null) {
                                        auction.updateContent(saleSchedule.getSales().get(0));
                                    }
                                    // Stops after the first cached sale with the same aucId, so
                                    // any later duplicates are not updated.
                                    break;
                                }
                            }
                        }
                    }
                    // The returned data is the parsed reply, not the updated cache entry.
                    result = new RestResult<>(saleSchedule);
                } else {
                    // Code 118 is accepted only when the user's org ID is "10075", and code 116
                    // only when the public-user check holds. Either of them returns its code with
                    // no message.
                    if (User.getUser().getOrgId().equals("10075") && saleSchedule.getStatuscode().equals("118")) {
                        log("Pickles Ban code:" + saleSchedule.getStatuscode());
                        result = new RestResult<>(118, null);
                    } else if (User.getUser().isAdesaPublic() && saleSchedule.getStatuscode().equals("116")) {
                        log("Public session time out code:" + saleSchedule.getStatuscode());
                        result = new RestResult<>(116, null);
                    } else {
                        Log.i(getServiceName(), "The error code:" + saleSchedule.getStatuscode());
                        // An unrecognized status code is logged and then falls into the general
                        // catch, which gives the common error result.
                        throw new Exception();
                    }
                }
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = RestResult.COMMON_ERROR_RESULT;
        }
        return result;
    }

    @Override
    protected String generateServiceUrl() {
        String serviceUrl = String.format(getString(R.string.json_url_auctionlist_single),
                User.getUser().serverURL, auctionId, User.getUser().sessionId, refresh);
        return serviceUrl;
    }

    @Override
    protected RestResult initialize() {
        // Any value other than "0" becomes "1". For example, "true" becomes "1", and a missing
        // parameter stays "0".
        refresh = getParameter("refresh", "0");
        if (!refresh.equals("0")) {
            refresh = "1";
        }
        // When no auctionId is given, it defaults to "0", which selects the full-list path in
        // parseResult.
        auctionId = getParameter("auctionId", "0");
        return new RestResult<>();
    }

    @Override
    protected boolean callCache() {
        // The cache is used only when refresh is "0", the cached status is exactly "97", and there
        // is at least one cached sale. A cache stored with status "100" is never served here.
        if (refresh.equals("0") && DataManager.basicAuctionList != null && DataManager.basicAuctionList.getStatuscode() != null
                && DataManager.basicAuctionList.getStatuscode().equals("97") && DataManager.basicAuctionList.getSales() != null && DataManager.basicAuctionList.getSales().size() > 0) {
            // The cached list's getSingleAuction result for auctionId is delivered to the handler
            // through TimerCallHandler, and returning true reports that the cache answered the
            // request.
            new TimerCallHandler(getRestHandler(), new RestResult(DataManager.basicAuctionList.getSingleAuction(auctionId))).call();
            return true;
        } else {
            return false;
        }
    }
}
