/*
 * Adds one vehicle to the user's watch list with an XML POST and records a tracking event on
 * success. initialize takes vehicleId and vehicleListId, and stops the call with INPUT_ERROR_CODE
 * when vehicleListId does not parse or cannot be looked up in the shared auction list.
 * generatePostBody looks up the same auction entry, then its location and the matching lane, and
 * builds a comment from begin date, begin time, location name and lane name. parseResult accepts
 * only the exact body "97".
 */
package com.quarero.supports.rest_client.bam;

import com.android.volley.Request;
import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.lists.Lane;
import com.quarero.datastructures.lists.MyAuctionList;
import com.quarero.datastructures.lists.MyLocationList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RestAddVehicleToWatchList extends VolleyService {
    /**
     * Goes into the URL and the vehId element, and labels the tracking event.
     */
    private String vehicleId;
    /**
     * Numeric string used as the key into the auction list, and also sent unchanged as vehListId.
     */
    private String vehicleListId;

    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {
        RestResult restResult;
        if (responseStr.equals ("97")) {
            // The event fires only after success, so failed attempts are not recorded.
            Liveblock.getLiveblock().trackingEvent("Add Watch", vehicleId);
            restResult = new RestResult<>();
        }
        else {
            restResult = new RestResult<>(CODE_COMMON_ERROR, getDefaultErrorDesc());
        }
        return restResult;
    }

    @Override
    protected String generateServiceUrl() {
        // Placeholder order is server, vehicleId, session id, dealer id.
        String serviceUrl = String.format (
                getString (R.string.url_add_vehicle_to_watchlist),
                User.getUser ().serverURL ,
                vehicleId,
                User.getUser().sessionId,
                User.getUser().currentDealerID);
        return serviceUrl;
    }

    @Override
    protected RestResult initialize() {
        vehicleId = getParameter("vehicleId");
        vehicleListId = getParameter("vehicleListId");
        // The lookup is done here for its exceptions: a non-numeric vehicleListId or a failed
        // lookup ends the request with an input error before generatePostBody repeats the same
        // lookup.
        try {
            int locationId = MyAuctionList.getMyAuctionList ().getAuctions ().get(Integer.parseInt (vehicleListId)).locationId;
        }
        catch (Exception e) {
            return new RestResult <> (INPUT_ERROR_CODE, "Input Error");
        }
        return new RestResult<>();
    }

    @Override
    protected String generatePostBody() {
        int locatinID = MyAuctionList.getMyAuctionList ().getAuctions ().get(Integer.parseInt (vehicleListId)).locationId;
        // The auction's locationId selects the location whose name and lanes are used below.
        String locationName = MyLocationList.getMyLocationList ().getLocations ().get (locatinID).name;
        String laneID = MyAuctionList.getMyAuctionList ().getAuctions ().get(Integer.parseInt (vehicleListId)).laneId;
        String laneName = null;
        // Scans every lane of the location; if several share laneID the last match wins, and if
        // none matches laneName stays null and the comment ends with the text "null".
        for (Lane lane : MyLocationList.getMyLocationList ().getLocations ().get (locatinID).getLanes ()) {
            if (lane.getLaneId ().equals (laneID))
                laneName = lane.name;
        }
        String date = MyAuctionList.getMyAuctionList ().getAuctions ().get(Integer.parseInt (vehicleListId)).beginDate;
        String time = MyAuctionList.getMyAuctionList ().getAuctions ().get(Integer.parseInt (vehicleListId)).beginTime;
        // Example: date "D", time "T", location "Main" and lane "Lane 2" give the comment "D T
        // Main Lane 2".
        String comment = date + " " + time + " " + locationName + " " + laneName;

        /*
        <LaiWatchItem>
        <groupId>99</groupId>
        <vehId>7635908</vehId>
        <vehListId>xxxxx</vehListId>
        <comment>xxxxxxx</comment>
        </LaiWatchItem>
        */
        Document post = DocumentHelper.createDocument ();
        Element root = post.addElement ("LaiWatchItem");
        // groupId is the same fixed value for every request.
        root.addElement ("groupId").addText ("99");
        root.addElement ("vehId").addText (vehicleId);
        root.addElement ("vehListId").addText (vehicleListId);
        root.addElement ("comment").addText (comment);
        return post.getRootElement ().asXML ();
    }

    @Override
    protected String getBodyContentType() {
        return "application/xml; charset=utf-8";
    }

    @Override
    protected int getRequestType() {
        return Request.Method.POST;
    }

    @Override
    protected String getDefaultErrorDesc() {
        return "Can not add this car to watchlist";
    }
}
