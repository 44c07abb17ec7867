/*
 * Searches vehicles by a search string and parses the XML reply into a VehicleList. Non-empty
 * results are kept in static fields shared by every instance, together with the string that
 * produced them. callCache returns that stored list for a repeated search with the same string. An
 * empty or unparseable reply gives a default RestResult with no data and leaves the stored list
 * unchanged.
 */
package com.quarero.supports.rest_client.bam;

import com.quarero.R;
import com.quarero.datastructures.lists.VehicleList;
import com.quarero.datastructures.lists.VehicleSearchResultList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.TimerCallHandler;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.utilities.XmlParser;

public class RestSearchVehicle extends VolleyService {
    private String searchStr;
    /**
     * Static, so one search result is kept for the whole process and each new non-empty search
     * replaces it.
     */
    private static VehicleList SEARCH_VEHICLE_LIST = null;
    /**
     * Search string that produced SEARCH_VEHICLE_LIST.
     */
    private static String SEARCH_VEHICLE_STR = null;

    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {
        RestResult result;
        VehicleSearchResultList resultList = XmlParser.parseVehicleSearchResults(responseStr);
        // A null parse, or a list with no vehicles, returns a default RestResult rather than an
        // error, so an empty search looks like success with no data.
        if (resultList == null) {
            result = new RestResult<>();
        } else {
            // The XML is parsed a second time here, and this second result is the one converted
            // with toVehicleList.
            VehicleList vehicleList = XmlParser.parseVehicleSearchResults(responseStr).toVehicleList();
            if (vehicleList == null || vehicleList.getVehicles() == null || vehicleList.getVehicles().size() <= 0) {
                result = new RestResult<>();
            } else {
                // The list and its search string are stored together, so the string comparison in
                // callCache always refers to the list actually stored.
                SEARCH_VEHICLE_LIST = vehicleList;
                SEARCH_VEHICLE_STR = searchStr;
                result = new RestResult<>(vehicleList);
            }
        }

        return result;
    }

    @Override
    protected String generateServiceUrl() {
        String serviceUrl = String.format(getString(R.string.url_search_vehicle),
                User.getUser().serverURL, User.getUser().sessionId, searchStr, User.getUser().currentDealerID);
        return serviceUrl;
    }

    @Override
    protected RestResult initialize() {
        // searchStr is placed directly into the URL template and is also the key that callCache
        // compares.
        searchStr = getParameter("searchStr");
        return new RestResult<>();
    }

    @Override
    protected boolean callCache() {
        // Returns the stored list only when it was produced by the same searchStr.
        if (SEARCH_VEHICLE_LIST != null
                && (searchStr == null ? SEARCH_VEHICLE_STR == null : searchStr.equals(SEARCH_VEHICLE_STR))) {
            // The stored list is delivered through TimerCallHandler, and returning true reports
            // that the cache answered the request.
            new TimerCallHandler(getRestHandler(), new RestResult(SEARCH_VEHICLE_LIST)).call();
            return true;
        }
        return false;
    }

    @Override
    protected String getDefaultErrorDesc() {
        return "No Vehicle Imported!";
    }
}
