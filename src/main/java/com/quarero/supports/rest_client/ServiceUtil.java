/*
 * Gives the app one static entry point per remote service. Each method builds a RestRequest from
 * its arguments and, where it takes one, a cache flag, then creates a new service object and calls
 * it with a null RestCaller, answering through the caller's RestHandler. Several methods chain
 * calls inside anonymous handlers: refreshing the watch list after a change, resolving a vehicle
 * id before a notes call, or fetching server time before a token. BatchService groups calls whose
 * results come back together. Notification settings are read from and written to the static fields
 * of NotificationSetting, so putUserSettings loads them first when they are missing.
 */
package com.quarero.supports.rest_client;

import android.webkit.WebView;

import com.quarero.datastructures.lists.Auction;
import com.quarero.datastructures.lists.BasicAuctionList;
import com.quarero.datastructures.lists.LiveScheduleList;
import com.quarero.datastructures.lists.MyAuctionList;
import com.quarero.datastructures.lists.MyLocationList;
import com.quarero.datastructures.lists.Vehicle;
import com.quarero.datastructures.lists.VehicleList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.bam.RestAddVehicleSearchHistory;
import com.quarero.supports.rest_client.bam.RestAddVehicleToWatchList;
import com.quarero.supports.rest_client.bam.RestAuctionInfo;
import com.quarero.supports.rest_client.bam.RestConfigList;
import com.quarero.supports.rest_client.bam.RestDeleteSearchHistory;
import com.quarero.supports.rest_client.bam.RestDeleteUserNotes;
import com.quarero.supports.rest_client.bam.RestDeleteVehicleFromWatchList;
import com.quarero.supports.rest_client.bam.RestEditCreateUserNotes;
import com.quarero.supports.rest_client.bam.RestEditSearchHistoryName;
import com.quarero.supports.rest_client.bam.RestFetchAgreement;
import com.quarero.supports.rest_client.bam.RestFullScreenImageList;
import com.quarero.supports.rest_client.bam.RestGetAdesaVehicleId;
import com.quarero.supports.rest_client.bam.RestGetExternalIPAddress;
import com.quarero.supports.rest_client.bam.RestGetIndyLocationList;
import com.quarero.supports.rest_client.bam.RestGetLiveBlockVehicleId;
import com.quarero.supports.rest_client.bam.RestGetLocstateabbr;
import com.quarero.supports.rest_client.bam.RestGetLotList;
import com.quarero.supports.rest_client.bam.RestGetMultiDealerList;
import com.quarero.supports.rest_client.bam.RestGetTokenHeader;
import com.quarero.supports.rest_client.bam.RestGetUserNotes;
import com.quarero.supports.rest_client.bam.RestGetUserSetting;
import com.quarero.supports.rest_client.bam.RestGetWatchList;
import com.quarero.supports.rest_client.bam.RestImageListFromPdf;
import com.quarero.supports.rest_client.bam.RestLiveBidderLog;
import com.quarero.supports.rest_client.bam.RestLiveLotDetailPage;
import com.quarero.supports.rest_client.bam.RestLogAppMessages;
import com.quarero.supports.rest_client.bam.RestLogin;
import com.quarero.supports.rest_client.bam.RestLogout;
import com.quarero.supports.rest_client.bam.RestPSIRequest;
import com.quarero.supports.rest_client.bam.RestProxyBidList;
import com.quarero.supports.rest_client.bam.RestProxyBidListSingle;
import com.quarero.supports.rest_client.bam.RestPurchaseList;
import com.quarero.supports.rest_client.bam.RestPutAutoBid;
import com.quarero.supports.rest_client.bam.RestPutUserSetting;
import com.quarero.supports.rest_client.bam.RestResetOrgid;
import com.quarero.supports.rest_client.bam.RestSaleSchedule;
import com.quarero.supports.rest_client.bam.RestSearchHistoryList;
import com.quarero.supports.rest_client.bam.RestSearchVehicle;
import com.quarero.supports.rest_client.bam.RestSessionCheck;
import com.quarero.supports.rest_client.bam.RestUpdateDealerSelection;
import com.quarero.supports.rest_client.bam.RestVersionCheck;
import com.quarero.supports.rest_client.bam.RestVideoModelRender;
import com.quarero.supports.rest_client.bam.RestWsconfiglist;
import com.quarero.supports.rest_client.base.BaseService;
import com.quarero.supports.rest_client.base.BatchService;
import com.quarero.supports.rest_client.base.RestAuthGetCurrentTime;
import com.quarero.supports.rest_client.base.RestAuthGetToken;
import com.quarero.supports.rest_client.base.RestCaller;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestRequest;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.json_obj.LiveLotList;
import com.quarero.supports.rest_client.json_obj.NotificationSetting;
import com.quarero.supports.rest_client.upns.RestUpnsDeregister;
import com.quarero.supports.rest_client.upns.RestUpnsGetSubscriptions;
import com.quarero.supports.rest_client.upns.RestUpnsRegister;
import com.quarero.supports.rest_client.upns.RestUpnsSubscript;
import com.quarero.supports.rest_client.upns.RestUpnsUnsubscript;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.supports.utilities.DateTimeUtil;
import com.quarero.supports.utilities.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

/**
 * This class provides entry points to the RESTful services for business objects to consume.
 */
public class ServiceUtil {

    public static String INIT_GATEWAY = null;


    /**
     * The flag is passed straight to the RestRequest constructor and no other parameter is set. A
     * new service object is made for every call.
     */
    public static synchronized void callWsconfiglist(final boolean loadCacheData, RestHandler restHandler) {
        RestRequest request = new RestRequest(loadCacheData);
        (new RestWsconfiglist()).call(null, request, restHandler);
    }

    /**
     * Same shape as callWsconfiglist but against RestConfigList. The result reaches restHandler
     * unchanged.
     */
    public static synchronized void callConfiglist(final boolean loadCacheData, RestHandler restHandler) {
        RestRequest request = new RestRequest(loadCacheData);
        (new RestConfigList()).call(null, request, restHandler);
    }

    /**
     * Call the Version Check API.
     */
    public static synchronized void callVersionCheck(RestHandler restHandler) {
        (new RestVersionCheck()).call(null, null, restHandler);
    }

    /**
     * Login is a two-step chain: RestLogin is called only once the external IP request's handler
     * fires, so the login always comes after it. The IP result is ignored, so a failed IP lookup
     * still leads to a login attempt, and only the login result reaches restHandler.
     */
    public static synchronized void callLogin(final RestHandler restHandler) {
        // Both requests are built with true, the value other methods take as loadCacheData, and no
        // parameters are set on either.
        final RestRequest request = new RestRequest(true);
        //internal request to update external IP Address
        (new RestGetExternalIPAddress()).call(null, request, new RestHandler() {
            // Runs after the IP request returns; a fresh RestRequest is built for the login
            // instead of reusing the first one.
            @Override
            public void onReturn(RestResult result) {
                //do auto login
                RestRequest userRequest = new RestRequest(true);
                (new RestLogin()).call(null, userRequest, restHandler);
            }
        });
    }

    /**
     * Call the internal request (web service) to reset the Orgid.
     */
    public static synchronized void callResetOrgid(String countryCode, RestHandler restHandler) {
        // The country code is the only parameter and is not checked here for null or format.
        RestRequest restRequest = new RestRequest();
        restRequest.setParams("countryCode", countryCode);
        (new RestResetOrgid()).call(null, restRequest, restHandler);
    }

    /**
     * Sends no RestRequest at all, passing null for both caller and request.
     */
    public static synchronized void callFetchAgreement(RestHandler restHandler) {
        (new RestFetchAgreement()).call(null, null, restHandler);
    }

    /**
     * Passes null for both the caller and the request, so no parameters are supplied from this
     * side.
     */
    public static synchronized void GetMultiDealerList(RestHandler restHandler) {
        (new RestGetMultiDealerList()).call(null, null, restHandler);
    }

    /**
     * The caller's cache flag is forwarded unchanged; nothing else is sent.
     */
    public static synchronized void checkUserSession(boolean loadCacheData, RestHandler restHandler) {
        RestRequest request = new RestRequest(loadCacheData);
        (new RestSessionCheck()).call(null, request, restHandler);
    }

    /**
     * Logout has no request object; whatever the service returns goes straight to restHandler.
     */
    public static synchronized void userLogout(RestHandler restHandler) {
        (new RestLogout()).call(null, null, restHandler);
    }

    /**
     * Also called internally with false by addVehicleToWatchList and deleteVehicleFromWatchList,
     * to reload the list after a change.
     */
    public static synchronized void getWatchList(boolean loadCacheData, final RestHandler restHandler) {
        RestRequest request = new RestRequest(loadCacheData);
        (new RestGetWatchList()).call(null, request, restHandler);
    }

    /**
     * Only the cache flag is set; the purchase list result is passed through unchanged.
     */
    public static synchronized void getPurchaseList(boolean loadCacheData, final RestHandler restHandler) {
        RestRequest request = new RestRequest(loadCacheData);
        (new RestPurchaseList()).call(null, request, restHandler);
    }

    /**
     * Same pattern as getPurchaseList, against the search-history service.
     */
    public static synchronized void getSearchHistoryList(boolean loadCacheData, RestHandler restHandler) {
        RestRequest request = new RestRequest(loadCacheData);
        (new RestSearchHistoryList()).call(null, request, restHandler);
    }

    /**
     * searchStr is sent as given, without trimming, unlike saveAs and searchFor in the
     * search-history methods.
     */
    public static synchronized void getSearchVehicle(String searchStr, boolean loadCacheData, final RestHandler restHandler) {
        RestRequest request = new RestRequest(loadCacheData);
        request.setParams("searchStr", searchStr);
        (new RestSearchVehicle()).call(null, request, restHandler);
    }

    /**
     * savedId names the entry to delete; the result, success or not, is passed straight to
     * restHandler.
     */
    public static synchronized void deleteSearchHistory(String savedId, boolean loadCacheData, final RestHandler restHandler) {
        RestRequest request = new RestRequest(loadCacheData);
        request.setParams("savedId", savedId);
        (new RestDeleteSearchHistory()).call(null, request, restHandler);
    }

    /**
     * Adds a vehicle and, only when that succeeds, reloads the watch list before answering, so the
     * reload has returned before restHandler is told. The caller always gets the add result, never
     * the reload result, so a failed reload is not reported.
     */
    public static synchronized void addVehicleToWatchList(String vehicleId, String vehicleListId, boolean loadCacheData, final RestHandler restHandler) {
        RestRequest request = new RestRequest(loadCacheData);
        // setParams takes alternating name and value arguments, here two pairs.
        request.setParams("vehicleId", vehicleId, "vehicleListId", vehicleListId);

        (new RestAddVehicleToWatchList()).call(null, request, new RestHandler() {
            @Override
            protected void onReturn(final RestResult addToWatchListResult) {
                // On failure no reload is made and the failed add result goes straight back.
                if (addToWatchListResult.isSuccess()) {
                    // false is the cache flag, so the reload is requested with loadCacheData off
                    // even when the caller passed true.
                    getWatchList(false, new RestHandler() {
                        @Override
                        public void onReturn(RestResult closureOuterResult) {
                            // closureOuterResult is ignored; the saved add result is returned
                            // instead.
                            restHandler.onReturnInner(addToWatchListResult);
                        }
                    });
                } else {
                    restHandler.onReturnInner(addToWatchListResult);
                }
            }
        });
    }

    /**
     * Mirror of addVehicleToWatchList. On success the watch list is reloaded with the cache flag
     * off, and restHandler receives the delete result, not the reload result.
     */
    public static synchronized void deleteVehicleFromWatchList(String vehicleId, boolean loadCacheData, final RestHandler restHandler) {
        RestRequest request = new RestRequest(loadCacheData);
        request.setParams("vehicleId", vehicleId);

        (new RestDeleteVehicleFromWatchList()).call(null, request, new RestHandler() {
            @Override
            protected void onReturn(final RestResult deleteFromWatchListResult) {
                if (deleteFromWatchListResult.isSuccess()) {
                    getWatchList(false, new RestHandler() {
                        @Override
                        public void onReturn(RestResult closureOuterResult) {
                            restHandler.onReturnInner(deleteFromWatchListResult);
                        }
                    });
                } else {
                    restHandler.onReturnInner(deleteFromWatchListResult);
                }
            }
        });
    }

    /**
     * Not synchronized, unlike most methods here. The refresh flag travels as the string parameter
     * refresh, separate from loadCacheData. For example, refreshData true with loadCacheData true
     * sends refresh=1 on a request built with true.
     */
    public static void getLiveSchedule(boolean refreshData, final boolean loadCacheData, final RestHandler restHandler) {
        RestRequest request = new RestRequest(loadCacheData);
        request.setParams("refresh", (refreshData) ? "1" : "0");
        (new RestSaleSchedule()).call(null, request, new RestHandler<BasicAuctionList>() {
            @Override
            protected void onReturn(RestResult<BasicAuctionList> baseScheduleResult) {
                // On success the BasicAuctionList is wrapped in a LiveScheduleList and sent in a
                // new RestResult. The handler therefore gets a LiveScheduleList on success and the
                // original failed result otherwise.
                if (baseScheduleResult.isSuccess()) {
                    BasicAuctionList basicAuctionList = baseScheduleResult.getResultObject();
                    LiveScheduleList liveScheduleList = new LiveScheduleList(basicAuctionList);

                    RestResult<LiveScheduleList> liveScheduleListResult = new RestResult<LiveScheduleList>(liveScheduleList);
                    restHandler.onReturnInner(liveScheduleListResult);
                } else {
                    restHandler.onReturnInner(baseScheduleResult);
                }
            }
        });
    }

    /**
     * Only saveAs and searchFor are trimmed; savedId and savedName are sent as given. A null
     * saveAs or searchFor is passed on as null, because calling trim on it would throw.
     */
    public static synchronized void editSearchHistoryName(String savedId, String savedName, String saveAs, String searchFor, boolean loadCacheData, final RestHandler restHandler) {
        RestRequest request = new RestRequest(loadCacheData);
        request.setParams("savedId", savedId, "savedName", savedName
                , "saveAs", saveAs != null ? saveAs.trim() : saveAs
                , "searchFor", searchFor != null ? searchFor.trim() : searchFor);

        (new RestEditSearchHistoryName()).call(null, request, restHandler);
    }


    /***
     * add search history
     */
    public static synchronized void addSearchHistoryName(String saveAs, String searchFor, boolean loadCacheData, final RestHandler restHandler) {
        // Same trimming rule as editSearchHistoryName, but no savedId is sent; that is the only
        // request difference from the edit call.
        RestRequest request = new RestRequest(loadCacheData);
        request.setParams("saveAs", saveAs != null ? saveAs.trim() : saveAs
                , "searchFor", searchFor != null ? searchFor.trim() : searchFor);

        (new RestAddVehicleSearchHistory()).call(null, request, restHandler);
    }

    /**
     * One of two methods here that pass a caller-supplied RestCaller on; the other is
     * loadWatchlistAutobid. The request is also built by the caller and forwarded unchanged.
     */
    public static synchronized void restPSIRequest(RestCaller restCaller, RestRequest restRequest, RestHandler restHandler) {
        (new RestPSIRequest()).call(restCaller, restRequest, restHandler);
    }

    /**
     * Uses the no-argument RestRequest constructor, so no cache flag is chosen here.
     */
    public static synchronized void getLiveLotDetailPage(String lotId, RestHandler restHandler) {
        RestRequest request = new RestRequest();
        request.setParams("lotId", lotId);
        (new RestLiveLotDetailPage()).call(null, request, restHandler);
    }

    /**
     * vehicleId is the only parameter, sent on a request built with the plain constructor.
     */
    public static synchronized void getFullScreenImageList(String vehicleId, RestHandler restHandler) {
        RestRequest request = new RestRequest();
        request.setParams("vehicleId", vehicleId);
        (new RestFullScreenImageList()).call(null, request, restHandler);
    }

    /**
     * An empty request, built with the plain constructor and with no parameters.
     */
    public static synchronized void getProxyBidList(RestHandler restHandler) {
        RestRequest request = new RestRequest();
        (new RestProxyBidList()).call(null, request, restHandler);
    }

    /**
     * The id is sent under the key vehicleID with a capital D, while most other methods here use
     * vehicleId. The key, not the argument name, is what the service receives.
     */
    public static synchronized void getProxyBidListSingle(String VehicleID, String dataType, RestHandler restHandler) {
        RestRequest request = new RestRequest();
        request.setParams("vehicleID", VehicleID, "dataType", dataType);
        (new RestProxyBidListSingle()).call(null, request, restHandler);
    }

    /***
     * Provide auction ID to REST request.
     */
    public static synchronized void getAuctionInfo(final String auctionId, final RestHandler restHandler) {
        // auctionId is the only parameter.
        RestRequest request = new RestRequest();
        request.setParams("auctionId", auctionId);
        (new RestAuctionInfo()).call(null, request, restHandler);
    }

    /***
     * Puts an auto bid, then reloads watchlist and autobid list before returning the bid result.
     */
    public static synchronized void autoBid(String vehicleId, String dataType, String dealer, String biddingAmount, String psi, String emailConfirmation, RestHandler restHandler) {
        // Six name-value pairs; emailConfirmation goes out under the key email.
        RestRequest request = new RestRequest();
        request.setParams(
                "vehicleId", vehicleId,
                "dataType", dataType,
                "dealer", dealer,
                "biddingAmount", biddingAmount,
                "psi", psi,
                "email", emailConfirmation
        );
        (new RestPutAutoBid()).call(null, request, new RestHandler<String>() {
            @Override
            protected void onReturn(final RestResult<String> resultAutobid) {
                // Only after a successful bid are the watch list and proxy bid list reloaded, with
                // both cache flags false, both allow-error flags false and no RestCaller. The
                // reload result is dropped: restHandler always receives resultAutobid, so a failed
                // reload is invisible to the caller.
                if (resultAutobid.isSuccess()) {
                    loadWatchlistAutobid(false, false, null, new RestHandler() {
                        @Override
                        protected void onReturn(RestResult result) {
                            restHandler.onReturnInner(resultAutobid);
                        }
                    });
                } else {
                    restHandler.onReturnInner(resultAutobid);
                }
            }
        });
    }

    /**
     * pdfUrl is sent as a parameter with no check here that it is non-null.
     */
    public static synchronized void getImageListFromPdf(String pdfUrl, RestHandler restHandler) {
        RestRequest request = new RestRequest();
        request.setParams("pdfUrl", pdfUrl);
        (new RestImageListFromPdf()).call(null, request, restHandler);
    }

    /**
     * Only the cache flag is forwarded.
     */
    public static synchronized void getStateAbbreviation(boolean loadCacheData, RestHandler restHandler) {
        RestRequest request = new RestRequest(loadCacheData);
        new RestGetLocstateabbr().call(null, request, restHandler);
    }

    /**
     * Runs the user-settings service and the notification-subscriptions service as one batch. The
     * answer is then built from the static NotificationSetting fields, not from the batch result,
     * whose success is never checked.
     */
    public static synchronized void getUserSettings(final RestHandler resultHandler) {
        BatchService batchService = new BatchService();

        BaseService restGetUserSetting = new RestGetUserSetting();
        BaseService restUpnsGetSubscriptions = new RestUpnsGetSubscriptions();

        // The third argument is the allow-error flag, as loadWatchlistAutobid names it: false for
        // the settings call and true for the subscriptions call.
        batchService.addService(restGetUserSetting, null, false);
        batchService.addService(restUpnsGetSubscriptions, null, true);

        batchService.call(null, new RestHandler() {
            @Override
            protected void onReturn(RestResult result) {
                // A null notificationSetting after the batch is treated as failure and answered
                // with CODE_COMMON_ERROR and the text "Network Error", whatever the real cause.
                if (NotificationSetting.notificationSetting != null) {
                    boolean liveBlockAA = false;
                    boolean liveBlockLob0 = false;
                    boolean liveBlockLob5 = false;
                    boolean liveBlockLob10 = false;
                    String appChoose = null;

                    boolean markPlaceLob0 = false;
                    boolean markPlaceLob5 = false;
                    boolean markPlaceLob10 = false;


                    // Without subscription data every flag stays false and appChoose stays null,
                    // and replaceNotificationOSSetting is not called at all. The existing setting
                    // object is returned as it is.
                    if (NotificationSetting.notificationSubscription != null) {
                        liveBlockAA = NotificationSetting.notificationSubscription.isEventSubscripted(NotificationSetting.APP_NAME_LIVEBLOCK_PREFIX, "AA");
                        liveBlockLob0 = NotificationSetting.notificationSubscription.isEventSubscripted(NotificationSetting.APP_NAME_LIVEBLOCK_PREFIX, "LOB0");
                        liveBlockLob5 = NotificationSetting.notificationSubscription.isEventSubscripted(NotificationSetting.APP_NAME_LIVEBLOCK_PREFIX, "LOB5");
                        liveBlockLob10 = NotificationSetting.notificationSubscription.isEventSubscripted(NotificationSetting.APP_NAME_LIVEBLOCK_PREFIX, "LOB10");

                        markPlaceLob0 = NotificationSetting.notificationSubscription.isEventSubscripted("olmarket", "LOB0");
                        markPlaceLob5 = NotificationSetting.notificationSubscription.isEventSubscripted("olmarket", "LOB5");
                        markPlaceLob10 = NotificationSetting.notificationSubscription.isEventSubscripted("olmarket", "LOB10");
                        String watchNotificationItem = null;
                        String watchNotificationItemFromMP = null;
                        // Later checks overwrite earlier ones, so the largest subscribed LOB wins.
                        // With LOB0 and LOB10 both subscribed, watchNotificationItem ends as
                        // "LOB10"; with none it stays null.
                        if (liveBlockLob0) {
                            watchNotificationItem = "LOB0";
                        }
                        if (liveBlockLob5) {
                            watchNotificationItem = "LOB5";
                        }
                        if (liveBlockLob10) {
                            watchNotificationItem = "LOB10";
                        }

                        // Same precedence for the olmarket app, kept separately in
                        // watchNotificationItemFromMP.
                        if (markPlaceLob0) {
                            watchNotificationItemFromMP = "LOB0";
                        }
                        if (markPlaceLob5) {
                            watchNotificationItemFromMP = "LOB5";
                        }
                        if (markPlaceLob10) {
                            watchNotificationItemFromMP = "LOB10";
                        }

                        // Both apps are checked with isAppConfig and the second argument true;
                        // what that flag means lives in the subscription class.
                        boolean isSentToLiveBlock = NotificationSetting.notificationSubscription.isAppConfig(NotificationSetting.APP_NAME_LIVEBLOCK_PREFIX, true);
                        boolean isSentToMarketplace = NotificationSetting.notificationSubscription.isAppConfig("olmarket", true);

                        // When both apps are configured the live-block check runs second and wins,
                        // so appChoose becomes "LiveBlock". With neither configured it stays null.
                        if (isSentToMarketplace) {
                            appChoose = "Marketplace";
                        }

                        if (isSentToLiveBlock) {
                            appChoose = "LiveBlock";
                        }

                        // Updates the shared setting object in place; that same object is then
                        // wrapped in the result below.
                        NotificationSetting.notificationSetting.replaceNotificationOSSetting(liveBlockAA, watchNotificationItem, watchNotificationItemFromMP, appChoose);

                    }

                    RestResult<NotificationSetting> restResult = new RestResult<NotificationSetting>(NotificationSetting.notificationSetting);

                    resultHandler.onReturnInner(restResult);
                } else {
                    RestResult<NotificationSetting> restResult = new RestResult<NotificationSetting>(BaseService.CODE_COMMON_ERROR, "Network Error");

                    resultHandler.onReturnInner(restResult);
                }
            }
        });
    }

    /**
     * If settings were never loaded they are fetched first, and the put runs in that callback
     * whether the fetch succeeded or not. The fetch result is ignored.
     */
    public static synchronized void putUserSettings(final RestHandler resultHandler) {
        if (NotificationSetting.notificationSetting == null) {
            getUserSettings(new RestHandler() {
                @Override
                public void onReturn(RestResult result) {
                    (new RestPutUserSetting()).call(null, null, resultHandler);
                }
            });
        } else {
            (new RestPutUserSetting()).call(null, null, resultHandler);
        }
    }

    /**
     * Overload that also syncs push subscriptions. It applies the same load-first rule before
     * handing off to putUserSettingsInner, which reads NotificationSetting.notificationSetting.
     */
    public static synchronized void putUserSettings(final String appChoosed, final boolean sharedNotificationShowing, final boolean sharedNotificationChanged, final RestHandler resultHandler) {
        if (NotificationSetting.notificationSetting == null) {
            getUserSettings(new RestHandler() {
                @Override
                public void onReturn(RestResult result) {
                    putUserSettingsInner(appChoosed, sharedNotificationShowing, sharedNotificationChanged, resultHandler);
                }
            });
        } else {
            putUserSettingsInner(appChoosed, sharedNotificationShowing, sharedNotificationChanged, resultHandler);
        }
    }

    /**
     * Saves settings, then decides for each app which push events to unsubscribe and resubscribe,
     * running deletions before updates. The put result resultOuter is not checked: the
     * subscription work runs even when the put failed. The caller gets resultOuter when every
     * follow-up batch succeeds and the first failing batch result otherwise. Exactly one path
     * answers: a batch callback, or the final check when nothing is to be done.
     */
    private synchronized static void putUserSettingsInner(final String appChoosed, final boolean sharedNotificationShowing, final boolean sharedNotificationChanged, final RestHandler resultHandler) {
        (new RestPutUserSetting()).call(null, null, new RestHandler() {
            @Override
            public void onReturn(final RestResult resultOuter) {
                boolean needDeleteLiveblock = false;
                String deleteEventsLiveblock = "";

                boolean needUpdateLiveblock = false;
                String[] updateEventsLiveblock = null;

                boolean needDeleteMarketplace = false;
                String deleteEventsMarketplace = "";

                boolean needUpdateMarketplace = false;
                String[] updateEventsMarketplace = null;

                // With OS notifications off, the only action is to unsubscribe all four events
                // from the live-block app. No update is set, so the olmarket delete below is not
                // forced.
                if (NotificationSetting.notificationSetting.getOSSettingNotification()) {
                    // When sharedNotificationShowing is false, the live-block app is cleared and
                    // resubscribed from getEventList(true), without looking at olmarket first.
                    if (sharedNotificationShowing) {

                        // appChoosed must be non-null here because equals is called on it; any
                        // value other than "LiveBlock" takes the marketplace branch.
                        if (appChoosed.equals("LiveBlock")) {
                            boolean containsEventMarketPlace = false;
                            if (NotificationSetting.notificationSubscription != null) {
                                String[] subscriptedEventMaketplace = NotificationSetting.notificationSubscription.getAppEventList("olmarket");
                                // containsEventMarketPlace comes from isSubscripted over the
                                // olmarket event list, with null as the second argument. If it is
                                // true, or the shared choice changed, all four olmarket events are
                                // unsubscribed.
                                containsEventMarketPlace = NotificationSetting.notificationSubscription.isSubscripted(subscriptedEventMaketplace, null);
                            }
                            if (sharedNotificationChanged || containsEventMarketPlace) {
                                needDeleteMarketplace = true;

                                deleteEventsMarketplace = "LOB0,LOB5,LOB10,AA";
                            }

                            // getEventList(true) supplies the events to resubscribe. The
                            // live-block app is always cleared first and is resubscribed only when
                            // that list is non-null.
                            String[] events = NotificationSetting.notificationSetting.getEventList(true);

                            needDeleteLiveblock = true;
                            deleteEventsLiveblock = "LOB0,LOB5,LOB10,AA";

                            if (events != null) {
                                needUpdateLiveblock = true;
                                updateEventsLiveblock = events;
                            }
                        } else {
                            // Choosing the marketplace changes nothing unless the shared choice
                            // changed. In that case the live-block events are dropped and the
                            // current olmarket events, if any, are resubscribed.
                            if (sharedNotificationChanged) {
                                needDeleteLiveblock = true;
                                deleteEventsLiveblock = "LOB0,LOB5,LOB10,AA";

                                if (NotificationSetting.notificationSubscription != null) {
                                    String[] events = NotificationSetting.notificationSubscription.getAppEventList("olmarket");

                                    if (events != null) {
                                        needUpdateMarketplace = true;
                                        updateEventsMarketplace = events;
                                    }
                                }
                            }
                        }
                    } else {
                        String[] events = NotificationSetting.notificationSetting.getEventList(true);

                        needDeleteLiveblock = true;
                        deleteEventsLiveblock = "LOB0,LOB5,LOB10,AA";

                        if (events != null) {
                            needUpdateLiveblock = true;
                            updateEventsLiveblock = events;
                        }
                    }
                } else {
                    needDeleteLiveblock = true;
                    deleteEventsLiveblock = "LOB0,LOB5,LOB10,AA";
                }

                // A live-block update always queues an olmarket unsubscribe of the four events.
                // For example, OS notifications on, sharedNotificationShowing false and a non-null
                // event list set both deletes plus the live-block update.
                if (needUpdateLiveblock && !needDeleteMarketplace) {
                    needDeleteMarketplace = true;
                    deleteEventsMarketplace = "LOB0,LOB5,LOB10,AA";
                }

                // Any required unsubscription sends control to the delete branch below, where
                // updates wait for the deletes to succeed.
                if (!needDeleteLiveblock && !needDeleteMarketplace) {
                    if (needUpdateLiveblock || needUpdateMarketplace) {
                        BatchService batchServiceUpdate = new BatchService();

                        if (needUpdateLiveblock) {
                            RestRequest parameterUpdate = new RestRequest();
                            parameterUpdate.setParams("updateAppName", NotificationSetting.APP_NAME_LIVEBLOCK_PREFIX + "-" + CommonUtil.getAppEnvironment(), "events", updateEventsLiveblock);
                            batchServiceUpdate.addService(new RestUpnsSubscript(), parameterUpdate, false);
                        }

                        if (needUpdateMarketplace) {
                            RestRequest parameterUpdate = new RestRequest();
                            parameterUpdate.setParams("updateAppName", "olmarket-" + CommonUtil.getAppEnvironment(), "events", updateEventsMarketplace);
                            batchServiceUpdate.addService(new RestUpnsSubscript(), parameterUpdate, false);
                        }

                        batchServiceUpdate.call(null, new RestHandler() {
                            @Override
                            public void onReturn(RestResult result) {
                                if (result.isSuccess()) {
                                    resultHandler.onReturnInner(resultOuter);
                                } else {
                                    resultHandler.onReturnInner(result);
                                }

                            }
                        });
                    }
                } else {
                    // Deletes for both apps go into one batch with the allow-error flag false. The
                    // update batch is built only inside its callback, so unsubscribing completes
                    // before any subscribe is sent.
                    BatchService batchServiceDelete = new BatchService();

                    if (needDeleteLiveblock) {
                        RestRequest parameterDelete = new RestRequest();
                        // The app name sent is the prefix joined by "-" to
                        // CommonUtil.getAppEnvironment(). Deletes send the events as one
                        // comma-separated string, while updates send a String array.
                        parameterDelete.setParams("deleteAppName", NotificationSetting.APP_NAME_LIVEBLOCK_PREFIX + "-" + CommonUtil.getAppEnvironment(), "events", deleteEventsLiveblock);
                        batchServiceDelete.addService(new RestUpnsUnsubscript(), parameterDelete, false);
                    }

                    if (needDeleteMarketplace) {
                        RestRequest parameterDelete = new RestRequest();
                        parameterDelete.setParams("deleteAppName", "olmarket-" + CommonUtil.getAppEnvironment(), "events", deleteEventsMarketplace);
                        batchServiceDelete.addService(new RestUpnsUnsubscript(), parameterDelete, false);
                    }

                    // Copies into final locals so the anonymous callback can read them; the
                    // originals are reassigned above and so cannot be captured.
                    final boolean needUpdateLiveblockFinal = needUpdateLiveblock;
                    final boolean needUpdateMarketplaceFinal = needUpdateMarketplace;
                    final String[] updateEventsLiveblockFinal = updateEventsLiveblock;
                    final String[] updateEventsMarketplaceFinal = updateEventsMarketplace;

                    batchServiceDelete.call(null, new RestHandler() {
                        @Override
                        public void onReturn(RestResult result) {
                            // A failed delete batch stops the chain: no subscriptions are sent and
                            // the failure is returned.
                            if (result.isSuccess()) {
                                // With nothing to resubscribe, as when OS notifications are off,
                                // the saved put result is returned right after the deletes.
                                if (!needUpdateLiveblockFinal && !needUpdateMarketplaceFinal) {
                                    resultHandler.onReturnInner(resultOuter);
                                } else {
                                    BatchService batchServiceUpdate = new BatchService();

                                    if (needUpdateLiveblockFinal) {
                                        RestRequest parameterUpdate = new RestRequest();
                                        parameterUpdate.setParams("updateAppName", NotificationSetting.APP_NAME_LIVEBLOCK_PREFIX + "-" + CommonUtil.getAppEnvironment(), "events", updateEventsLiveblockFinal);
                                        batchServiceUpdate.addService(new RestUpnsSubscript(), parameterUpdate, false);
                                    }

                                    if (needUpdateMarketplaceFinal) {
                                        RestRequest parameterUpdate = new RestRequest();
                                        parameterUpdate.setParams("updateAppName", "olmarket-" + CommonUtil.getAppEnvironment(), "events", updateEventsMarketplaceFinal);
                                        batchServiceUpdate.addService(new RestUpnsSubscript(), parameterUpdate, false);
                                    }

                                    batchServiceUpdate.call(null, new RestHandler() {
                                        @Override
                                        public void onReturn(RestResult result) {
                                            if (result.isSuccess()) {
                                                resultHandler.onReturnInner(resultOuter);
                                            } else {
                                                resultHandler.onReturnInner(result);
                                            }
                                        }
                                    });
                                }
                            } else {
                                resultHandler.onReturnInner(result);
                            }
                        }
                    });
                }

                // Covers the case where no flag was set, such as OS notifications on,
                // sharedNotificationShowing true, a non-LiveBlock choice and no change. Every
                // other case answers from a batch callback above.
                if (!needDeleteLiveblock && !needDeleteMarketplace && !needUpdateLiveblock && !needUpdateMarketplace)
                    resultHandler.onReturnInner(resultOuter);
            }
        });
    }

    /**
     * token and user_id are sent under those keys; the result is passed through unchanged.
     */
    public static synchronized void registerNotification(final String token, final String user_id, final RestHandler restHandler) {
        final RestRequest restRequest = new RestRequest();
        restRequest.setParams("token", token, "user_id", user_id);
        (new RestUpnsRegister()).call(null, restRequest, restHandler);
    }

    /**
     * Only user_id is sent; the result is passed through unchanged.
     */
    public static synchronized void deRegisterNotification(String user_id, final RestHandler restHandler) {
        final RestRequest restRequest = new RestRequest();
        restRequest.setParams("user_id", user_id);

        (new RestUpnsDeregister()).call(null, restRequest, restHandler);
    }

    /**
     * Not synchronized, unlike most methods here; it only forwards the cache flag.
     */
    public static void getModelRender(boolean loadCacheData, RestHandler restHandler) {
        RestRequest request = new RestRequest(loadCacheData);
        new RestVideoModelRender().call(null, request, restHandler);
    }

    /***
     * Call the internal request (web service) to log the live bidder for a sale.
     *
     * @param saleID       - the current sale ID
     * @param mode         - the bidding mode
     * @param bidderId     - the bidder ID
     * @param ipaddr       - the external IP Address
     * @param restHandler
     */
    public static synchronized void callLiveBidderLog(String saleID, String mode, String bidderId, String ipaddr, RestHandler restHandler) {
        RestRequest request = new RestRequest();
        request.setParams("saleID", saleID, "mode", mode,
                "bidderId", bidderId, "ipaddr", ipaddr);
        (new RestLiveBidderLog()).call(null, request, restHandler);
    }

    /***
     * Send app messages to the log service.
     */
    public static synchronized void logAppMessages(String mrktpl, String SERVER_URL, String PASSWORD, String PORT, String AUDIO_URL, String VIDEO_URL, RestHandler restHandler) {
        // Each argument is sent under a key equal to its parameter name, and the values are not
        // checked or altered here.
        RestRequest request = new RestRequest();
        request.setParams("mrktpl", mrktpl, "SERVER_URL", SERVER_URL
                , "PASSWORD", PASSWORD, "PORT", PORT, "AUDIO_URL", AUDIO_URL
                , "VIDEO_URL", VIDEO_URL);
        (new RestLogAppMessages()).call(null, request, restHandler);
    }

    /**
     * get list of indy locations
     */
    public static synchronized void jsonGetIndyLocationList(RestHandler restHandler) {
        // Always built with true, the value other methods take as loadCacheData, so the caller
        // cannot choose here.
        RestRequest request = new RestRequest(true);
        new RestGetIndyLocationList().call(null, request, restHandler);
    }

    /**
     * Update the dealer selection of the user
     */
    public synchronized static void serviceUpdateDealerSelection(RestHandler restHandler) {
        (new RestUpdateDealerSelection()).call(null, null, restHandler);
    }

    /**
     * get watchlist and autobid list in one batch.
     */
    public static synchronized void loadWatchlistAutobid(boolean cache, boolean allowError, RestCaller restCaller, RestHandler restHandler) {
        // The shorter overload uses one cache flag and one allow-error flag for both lists.
        loadWatchlistAutobid(cache, cache, allowError, allowError, restCaller, restHandler);
    }

    /**
     * get watchlist and autobid list in one batch.
     */
    public static synchronized void loadWatchlistAutobid(boolean cacheWatch, boolean cacheAutobid, boolean allowErrorWatch, boolean allowErrorAutobid, RestCaller restCaller, RestHandler restHandler) {
        // Both requests join one batch, so restHandler is answered once for the pair. The per-list
        // flags allow different cache and error handling for each list; autoBid calls this with
        // all of them false.
        BatchService batchService = new BatchService();

        RestRequest watchRequest = new RestRequest(cacheWatch);
        RestRequest autobidRequest = new RestRequest(cacheAutobid);
        RestGetWatchList watchListService = new RestGetWatchList();
        RestProxyBidList autoBidListService = new RestProxyBidList();
        batchService.addService(watchListService, watchRequest, allowErrorWatch);
        batchService.addService(autoBidListService, autobidRequest, allowErrorAutobid);

        batchService.call(restCaller, restHandler);
    }

    /**
     * Fetches the lots of several sales in one batch, collects every vehicle into one list and
     * sorts that list when more than one sale was requested. Not synchronized. A null or empty
     * saleIdList returns at once without calling restHandler, so a caller waiting on it gets no
     * answer.
     */
    public static void getLotListBySaleList(boolean refresh, String[] saleIdList, final RestHandler restHandler) {
        if (saleIdList == null || saleIdList.length == 0) {
            return;
        }

        // refresh true turns the cache flag off and also sends refresh "1"; false leaves the flag
        // on and sends "0".
        boolean loadCacheData = true;
        if (refresh) {
            loadCacheData = false;
        }

        // Shared by every per-sale callback; the final callback reads it after the batch has
        // finished.
        final ArrayList<Vehicle> vehicleArrayList = new ArrayList<Vehicle>();

        final BatchService batchService = new BatchService();

        // Runs for each single service in the batch: failed results are skipped, and successful
        // ones append their vehicles to vehicleArrayList.
        RestHandler<LiveLotList> singleServiceResultHandler = new RestHandler<LiveLotList>() {
            @Override
            public void onReturn(RestResult<LiveLotList> result) {
                if (result.isSuccess()) {
                    LiveLotList liveLotList = result.getResultObject();

                    // A null LiveLotList yields a null VehicleList, which addVehicleList ignores.
                    VehicleList vehicleList = liveLotList == null ? null : liveLotList.toVehicleList();

                    addVehicleList(vehicleList, vehicleArrayList);
                }
            }
        };

        batchService.setSingleServiceRestHandler(singleServiceResultHandler);

        for (String saleId : saleIdList) {
            RestRequest restRequest = new RestRequest(loadCacheData);
            restRequest.setParams("auctionId", saleId, "refresh", (refresh) ? "1" : "0");
            // Each sale gets its own RestGetLotList, passed with the allow-error flag true.
            // Because the per-service handler skips failures, a failed sale adds no vehicles.
            batchService.addService(new RestGetLotList(), restRequest, true);
        }

        batchService.call(null, new RestHandler() {
            @Override
            protected void onReturn(RestResult result) {
                if (result.isSuccess()) {

                    // With one sale the list is left in the order it was collected.
                    if (saleIdList.length > 1) {
                        // the results of several sales are merged, so sort them by lane, begin time and run id.
                        Collections.sort(vehicleArrayList, new Comparator<Vehicle>() {
                            @Override
                            public int compare(Vehicle lhs, Vehicle rhs) {
                                // Each vehicle's auction is looked up by its vehicle list id in
                                // MyAuctionList, and its lane in MyLocationList. The begin-time
                                // step dereferences both auctions, so getAuction must return
                                // non-null for both.
                                Auction auctionL = MyAuctionList.getMyAuctionList().getAuction(lhs.getVehListId());
                                Auction auctionR = MyAuctionList.getMyAuctionList().getAuction(rhs.getVehListId());

                                String laneA = MyLocationList.getLaneNameByAuction(lhs.getVehListId());
                                String laneB = MyLocationList.getLaneNameByAuction(rhs.getVehListId());



                                // Lanes compare numerically when both parse. "2" against "10"
                                // gives 2 - 10 = -8, so lane 2 sorts first, where a string compare
                                // would put "10" first.
                                int lanelComp = 0;
                                try {
                                    int iLA = Integer.parseInt(laneA);
                                    int iLB = Integer.parseInt(laneB);
                                    lanelComp = iLA - iLB;
                                } catch (NumberFormatException e) {
                                    // if it's not number, then treat them as String
                                    try{

                                        // If either lane is not a number the two compare as
                                        // strings, e.g. "A" before "B". A null lane makes the
                                        // compare throw, which is caught and treated as equal.
                                        lanelComp=laneA.compareTo(laneB);
                                    }catch (Exception e1){
                                        lanelComp=0;
                                    }


                                }

                                if (lanelComp == 0) {
                                    // Begin date and time are joined with a space and parsed into
                                    // Dates, so the order follows real time rather than text.
                                    String sTimeA = auctionL.getBeginDate() + " " + auctionL.getBeginTime();
                                    String sTimeB = auctionR.getBeginDate() + " " + auctionR.getBeginTime();

                                    int timeComp = 0;
                                    try {

                                        Date timeA = new Date();
                                        Date timeB = new Date();
                                        // The parser is chosen by the user's org id: the literal
                                        // "10075" selects one time-zone parser and any other id
                                        // selects the other.
                                        if (User.getUser().getOrgId().equals("10075")){
                                            timeA = DateTimeUtil.parseDateWithTimeZonePickles(sTimeA);
                                            timeB = DateTimeUtil.parseDateWithTimeZonePickles(sTimeB);
                                        }else{
                                            timeA = DateTimeUtil.parseDateWithTimeZoneAdesa(sTimeA);
                                            timeB = DateTimeUtil.parseDateWithTimeZoneAdesa(sTimeB);
                                        }

                                        timeComp = timeA.compareTo(timeB);
                                    } catch (ParseException e) {
                                        Log.i("LocationVehicleListFragment", "date tranlating faild");
                                        e.printStackTrace();
                                        // If either string fails to parse, the two joined strings
                                        // are compared as text instead.
                                        timeComp = sTimeA.compareTo(sTimeB);
                                    }

                                    if (timeComp != 0) {
                                        return timeComp;
                                    } else {
                                        // Same lane and same begin time fall back to run id, using
                                        // the number-then-string rule of the lanes, so run "9"
                                        // sorts before "12".
                                        String idA = lhs.getRunId();
                                        String idB = rhs.getRunId();

                                        int idComp = 0;
                                        try {
                                            int iA = Integer.parseInt(idA);
                                            int iB = Integer.parseInt(idB);
                                            idComp = iA - iB;
                                        } catch (NumberFormatException e) {
                                            // if it's not number, then treat them as String
                                            try{
                                                idComp=idA.compareTo(idB);
                                            }catch(Exception e1){
                                                idComp=0;
                                            }

                                        }
                                        return idComp;
                                    }
                                } else {
                                    return lanelComp;
                                }
                            }
                        });
                    }

                    restHandler.onReturnInner(new RestResult<ArrayList<Vehicle>>(vehicleArrayList));
                } else {
                    restHandler.onReturnInner(result);
                }
            }
        });
    }

    /**
     * Appends every vehicle of vehicleList to vehicleArrayList in order. A null argument, or a
     * null or empty vehicle list, leaves the target untouched. The class lock covers each append
     * loop, which matters if the per-sale callbacks run on different threads.
     */
    private synchronized static void addVehicleList(VehicleList vehicleList, ArrayList<Vehicle> vehicleArrayList) {
        if (vehicleList == null || vehicleArrayList == null) {
            return;
        }
        if (vehicleList.getVehicles() == null || vehicleList.getVehicles().size() == 0) {
            return;
        }

        for (Vehicle vehicle : vehicleList.getVehicles()) {
            vehicleArrayList.add(vehicle);
        }
    }

    /***
     * call request to web-service and obtain the token header from webservice.
     * Inject the header into the UI Webview when loading the url.
     */
    public static synchronized void loadWebView(final WebView webView, final String url) {
        // A null WebView or URL returns without any request and without loading anything.
        if (webView == null || url == null) {
            return;
        }

        (new RestGetTokenHeader()).call(null, null, new RestHandler<Map<String, String>>() {
            @Override
            protected void onReturn(RestResult<Map<String, String>> headerResult) {
                // On success the header map is passed to WebView.loadUrl(String, Map). On failure
                // the page still loads, just without those headers.
                if (headerResult.isSuccess()) {
                    webView.loadUrl(url, headerResult.getResultObject());
                } else {
                    webView.loadUrl(url);
                }
            }
        });
    }

    /**
     * Works in two steps. The given id is first resolved through the vehicle-id lookup service,
     * and only the id it returns is sent to RestGetUserNotes. A failed lookup is returned as is
     * and no notes call is made.
     */
    public static synchronized void getUserNotes(String adesaVehicleID, final RestHandler restHandler) {
        // The lookup request is built with true, the value other methods take as loadCacheData,
        // while the notes request uses the plain constructor.
        final RestRequest requestVehicleId = new RestRequest(true);
        requestVehicleId.setParams("adesaVehicleID", adesaVehicleID);

        (new RestGetAdesaVehicleId()).call(null, requestVehicleId, new RestHandler<String>() {
            @Override
            protected void onReturn(RestResult<String> result) {
                if (!result.isSuccess()) {
                    restHandler.onReturnInner(result);
                } else {
                    RestRequest restRequest = new RestRequest();
                    restRequest.setParams("adesaVehicleID", result.getResultObject());
                    (new RestGetUserNotes()).call(null, restRequest, restHandler);
                }
            }
        });

    }

    /**
     * Same lookup-then-act pattern as getUserNotes. The caller's loadCacheData applies only to the
     * second request, which carries the resolved id under vehicleId and the notes under user_note.
     */
    public static synchronized void createEditUserNotes(String vehicleID, String notes, final boolean loadCacheData, final RestHandler restHandler) {
        final RestRequest requestVehicleId = new RestRequest(true);
        requestVehicleId.setParams("adesaVehicleID", vehicleID);
        (new RestGetAdesaVehicleId()).call(null, requestVehicleId, new RestHandler<String>() {
            @Override
            protected void onReturn(RestResult<String> result) {
                if (!result.isSuccess()) {
                    restHandler.onReturnInner(result);
                } else {
                    RestRequest restRequest = new RestRequest(loadCacheData);
                    restRequest.setParams("vehicleId", result.getResultObject(), "user_note", notes);
                    (new RestEditCreateUserNotes()).call(null, restRequest, restHandler);
                }
            }
        });
    }

    /**
     * Same lookup first; the delete is then sent with only the resolved id, under vehicleId.
     */
    public static synchronized void deleteUserNotes(String vehicleID, final boolean loadCacheData, final RestHandler restHandler) {
        final RestRequest requestVehicleId = new RestRequest(true);
        requestVehicleId.setParams("adesaVehicleID", vehicleID);
        (new RestGetAdesaVehicleId()).call(null, requestVehicleId, new RestHandler<String>() {
            @Override
            protected void onReturn(RestResult<String> result) {
                if (!result.isSuccess()) {
                    restHandler.onReturnInner(result);
                } else {
                    RestRequest restRequest = new RestRequest(loadCacheData);
                    restRequest.setParams("vehicleId", result.getResultObject());
                    (new RestDeleteUserNotes()).call(null, restRequest, restHandler);
                }
            }
        });
    }

    /**
     * A single call with two parameters; the handler is typed to String.
     */
    public static synchronized void getLiveblockVehicleId(String adesaVehicleID, String auctionid, final RestHandler<String> restHandler) {
        final RestRequest requestVehicleId = new RestRequest(true);
        requestVehicleId.setParams("adesaVehicleID", adesaVehicleID, "auctionid", auctionid);

        (new RestGetLiveBlockVehicleId()).call(null, requestVehicleId, restHandler);
    }

    /***
     * fetch token, using the server time or the local time if the server time is unavailable
     *
     * @param restHandler
     */
    public static void fetchToken(final RestHandler<String> restHandler) {
        // The same request object is reused for both calls. servertime is set only inside the time
        // call's handler, after that call has returned.
        final RestRequest tokenRequest = new RestRequest(true);

        (new RestAuthGetCurrentTime()).call(null, tokenRequest, new RestHandler<String>() {
            @Override
            protected void onReturn(RestResult<String> serverTimeResult) {
                String serverTime = null;
                if (serverTimeResult.isSuccess()) {
                    serverTime = serverTimeResult.getResultObject();
                } else {
                    serverTime = DateTimeUtil.getLocalTime();
                }
                tokenRequest.setParams("servertime", serverTime);

                (new RestAuthGetToken()).call(null, tokenRequest, new RestHandler<String>() {
                    @Override
                    protected void onReturn(RestResult<String> result) {
                        // The token result, success or failure, is handed on unchanged.
                        restHandler.onReturnInner(result);
                    }
                });
            }
        });
    }
}
