/*
 * Requests the full-screen image list for one vehicle, with the vehicleId from initialize and the
 * session id in the URL. parseResult only checks that the reply contains an <m_sImages> tag and
 * then returns the whole string unparsed. Without the tag it returns the common error code with an
 * empty message.
 */
package com.quarero.supports.rest_client.bam;

import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;

public class RestFullScreenImageList extends VolleyService {
    private String vehicleId;

    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {
        // Only presence is tested, so a reply with the tag anywhere in it passes and the caller
        // gets the raw text.
        if (responseStr.indexOf ("<m_sImages>") == -1) {
            return new RestResult <> (CODE_COMMON_ERROR, "");
        }
        else {
            return new RestResult<>(responseStr);
        }
    }

    @Override
    protected String generateServiceUrl() {
        String serviceUrl = String.format(
                getString(R.string.url_fullscreen_image_list),
                User.getUser().serverURL,
                vehicleId,
                User .getUser ().sessionId);
        return serviceUrl;
    }

    @Override
    protected RestResult initialize() {
        vehicleId = getParameter("vehicleId");
        return new RestResult<>();
    }
}
