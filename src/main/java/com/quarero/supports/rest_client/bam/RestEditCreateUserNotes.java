/*
 * Creates or replaces the user's note on a vehicle by POSTing JSON to the user notes service.
 * initialize needs both the vehicleId parameter and the user_note request parameter and otherwise
 * returns INPUT_ERROR_CODE. generateServiceUrl also captures the current user id, which
 * generatePostBody puts into a PostObject with the vehicle id and note before calling toJson. A
 * successful BaseJsonObjectNo reply writes the note into the DataManager cache; a failed flag or
 * parse error gives the common error.
 */
package com.quarero.supports.rest_client.bam;

import com.android.volley.Request;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.base.BaseJsonObjectNo;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.utilities.Log;

public class RestEditCreateUserNotes extends VolleyService {
    private String vehicleId;
    private String userId;
    private String note;
    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {

           try {
            BaseJsonObjectNo response = fromJson(responseStr,BaseJsonObjectNo.class);

            if(response.isSuccess()){

                // The cache is written only after the server confirms, so it holds the note the
                // server stored.
                DataManager.putVehicleNotes(vehicleId,note);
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

        // Saves userId for generatePostBody; if the body were built before the URL, userID would
        // be null.
        userId = User.getUser().getUser_id();
        String serviceUrl = String.format (
                getString(R.string.url_edit_user_notes),
                User.getUser().getUsernotes_microservice_url());

        return serviceUrl;
    }

    @Override
    public RestResult initialize() {
        vehicleId = getParameter("vehicleId");

        // The note is read from the request object directly, while vehicleId comes through
        // getParameter.
        note = getRestRequest().getParameter("user_note");

        // Both values must be present; only null is rejected, so an empty note still passes.
        if(vehicleId != null && note != null) {
            return new RestResult<>();
        }
        else{
            return new RestResult <> (INPUT_ERROR_CODE, "Input Error");
        }


    }

    @Override
    protected String generatePostBody() {

        PostObject p = new PostObject();
        p.setAdesaVehicleID(vehicleId);
        p.setUserID(userId);
        p.setNote(note);

        String post = toJson(p);
        // The whole body, note text included, is written to the log.
        Log.i(getServiceName(), "Post Body: " + post);
        return post;

    }

    @Override
    protected int getRequestType() {
        return Request.Method.POST;
    }

    @Override
    protected String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    /**
     * An inner class rather than a static one, so its methods can read the fields of the enclosing
     * request.
     */
    private class PostObject{
        //define the schema for the post body sent to the user notes service
        private String adesaVehicleID;
        private String userID;
        private String note;

        public String getAdesaVehicleID() {
            return vehicleId;
        }

        public void setAdesaVehicleID(String adesaVehicleID) {
            this.adesaVehicleID = adesaVehicleID;
        }

        public String getUserID() {
            return userID;
        }

        public void setUserID(String userID) {
            this.userID = userID;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }
    }
}
