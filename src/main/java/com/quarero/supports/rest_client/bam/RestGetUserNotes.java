/*
 * Fetches the current user's note for one vehicle from the notes microservice, stores the note in
 * DataManager under that vehicle id, and returns the parsed UserNotes. initialize must run before
 * generateServiceUrl, because the URL needs the vehicle id that initialize reads from the
 * parameters.
 */
package com.quarero.supports.rest_client.bam;

import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.rest_client.json_obj.UserNotes;

public class RestGetUserNotes extends VolleyService {
    private String userID;
    private String adesaVehicleID;

    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {
        RestResult restResult;
        try {
            UserNotes usernote = fromJson(responseStr, UserNotes.class);
            // The note is stored before the result is built, so DataManager holds it even if the
            // handler ignores the result.
            DataManager.putVehicleNotes(adesaVehicleID, usernote.getNote());
            restResult = new RestResult<>(usernote);
        } catch (Exception e) {
            e.printStackTrace();
            // Both a parse failure and a null parsed object end here, since getNote on null
            // throws. Either way the shared common error result is returned.
            restResult = RestResult.COMMON_ERROR_RESULT;
        }

        return restResult;
    }

    @Override
    protected String generateServiceUrl() {
        userID = User.getUser().getUser_id();
        String url = String.format(getString(R.string.url_get_delete_user_notes),
                User.getUser().getUsernotes_microservice_url(), userID, adesaVehicleID);
        return url;
    }

    @Override
    public RestResult initialize() {
        adesaVehicleID = getParameter("adesaVehicleID");
        return new RestResult<>();
    }
}
