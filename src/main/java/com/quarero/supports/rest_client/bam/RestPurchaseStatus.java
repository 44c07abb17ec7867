/*
 * Fetches the purchase status for one auction as JSON and turns it into a map from vehicle ID to
 * status. initialize reads auctionId, which generateServiceUrl places after the server URL and
 * session ID. parseResult maps status code "97" to the map, "100" to a no-record result, and
 * anything else, including a missing code, to the shared common error result.
 */
package com.quarero.supports.rest_client.bam;

import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.common.NoDataException;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;

import java.util.HashMap;

public class RestPurchaseStatus extends VolleyService {
    private String auctionId;

    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {
        RestResult result;
        // Both failure paths use exceptions. NoDataException turns into CODE_NO_RECORD carrying
        // the message "No purchase status.". Every other exception, including a
        // NullPointerException when fromJson returns null, turns into
        // RestResult.COMMON_ERROR_RESULT.
        try {
            PurchaseStatus purchaseStatus = fromJson(responseStr, PurchaseStatus.class);
            if (purchaseStatus.getStatuscode() != null) {
                // Only "97" and "100" get past this check, and of the two only "97" produces data.
                // For example, a code of "101" throws the generic exception and ends in the common
                // error result.
                if (purchaseStatus.getStatuscode().equals("97") || purchaseStatus.getStatuscode().equals("100")) {
                    if (purchaseStatus.getStatuscode().equals("100")) {
                        throw new NoDataException("No purchase status.");
                    } else {
                        result = new RestResult<>(purchaseStatus.getPurchaseStatusMap());
                    }
                } else {
                    throw new Exception("Network Error");
                }
            } else {
                throw new Exception("Network Error");
            }
        } catch (NoDataException e) {
            result = new RestResult<>(CODE_NO_RECORD, e.getMessage());
        } catch (Exception e) {
            result = RestResult.COMMON_ERROR_RESULT;
        }
        return result;
    }

    @Override
    protected String generateServiceUrl() {
        String serviceUrl = String.format(getString(R.string.url_purchase_list_status), User.getUser().getServerURL(), User.getUser().sessionId, auctionId);
        return serviceUrl;
    }

    @Override
    protected RestResult initialize() {
        auctionId = getParameter("auctionId");
        return new RestResult<>();
    }

    /**
     * Target type for the JSON reply. Its statuscode field decides the outcome, and vehs holds the
     * per-vehicle entries.
     */
    private static class PurchaseStatus {

        private String statuscode;
        private Vehs[] vehs;

        /**
         * Builds a new map on each call. A null or empty vehs array gives an empty map, and when a
         * vehicle ID appears twice, the later entry's status overwrites the earlier one.
         */
        public HashMap<String, String> getPurchaseStatusMap() {
            HashMap<String, String> purchaseStatusMap = new HashMap<String, String>();
            if (vehs != null && vehs.length > 0) {
                for (Vehs veh : vehs) {
                    purchaseStatusMap.put(veh.getVehId(), veh.getStatus());
                }
            }
            return purchaseStatusMap;
        }

        public Vehs[] getVehs() {
            return vehs;
        }

        public void setVehs(Vehs[] vehs) {
            this.vehs = vehs;
        }

        public String getStatuscode() {
            return statuscode;
        }

        public void setStatuscode(String statuscode) {
            this.statuscode = statuscode;
        }
    }

    /**
     * One vehicle entry in the reply, holding the vehicle ID used as the map key and the status
     * used as the value.
     */
    private static class Vehs {

        private String vehId;
        private String status;

        public String getVehId() {
            return vehId;
        }

        public void setVehId(String vehId) {
            this.vehId = vehId;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
