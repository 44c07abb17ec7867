/*
 * Deletes the current user's note on one vehicle from the user notes service with an HTTP DELETE.
 * The URL joins the notes service URL, the user id and the vehicleId taken in initialize. The JSON
 * reply is read as BaseJsonObjectNo; on success that vehicle's entry in the DataManager notes
 * cache is cleared, and a failed flag or any parse exception gives the common error.
 */
package com.quarero.supports.rest_client.bam;

import com.android.volley.Request;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.base.BaseJsonObjectNo;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;

public class RestDeleteUserNotes extends VolleyService {
    private String vehicleId;
    private String userId;
    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {


           try {
            BaseJsonObjectNo response = fromJson(responseStr,BaseJsonObjectNo.class);


            if(response.isSuccess()){

                // Clearing only after the server confirms keeps the cache in step when the delete
                // fails.
                DataManager.clearNotesCache(vehicleId);

                return new RestResult<>();
            }
            else{

                return new RestResult <> (CODE_COMMON_ERROR, getDefaultErrorDesc());
            }

        } catch (Exception ex) {

               return new RestResult <> (CODE_COMMON_ERROR, getDefaultErrorDesc());
        }



    }

    @Override
    protected String generateServiceUrl() {

        // The user id is read from the shared User when the URL is built, not in initialize.
        userId = User.getUser().getUser_id();
        String serviceUrl = String.format (
                getString(R.string.url_get_delete_user_notes),
                User.getUser().getUsernotes_microservice_url(),
                userId,
                vehicleId);
        return serviceUrl;
    }

    @Override
    public RestResult initialize() {

        vehicleId = getParameter("vehicleId");

        return new RestResult<>();

    }


    @Override
    protected int getRequestType() {
        return Request.Method.DELETE;
    }

}
