/*
 * Posts an app-messages record to the server. initialize copies six parameters into fields.
 * generatePostBody nests them in AppMessages under SHARED_NOTIFICATION and ACCESS_DENIED sections,
 * turns that into JSON with toJson, and sends it as the single form field "info". parseResult
 * returns an empty result whatever the reply says. The three private classes are used only by
 * generatePostBody.
 */
package com.quarero.supports.rest_client.bam;

import com.android.volley.Request;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;

import java.util.HashMap;

public class RestLogAppMessages extends VolleyService {
    /**
     * These six fields hold the request parameters between initialize and generatePostBody. None
     * of them appears in the URL.
     */
    private String mrktpl;
    private String SERVER_URL;
    private String PASSWORD;
    private String PORT;
    private String AUDIO_URL;
    private String VIDEO_URL;

    /**
     * The reply is not inspected, so a rejection on the server side is not reported through the
     * result.
     */
    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {
        return new RestResult<>();
    }

    @Override
    protected int getRequestType() {
        return Request.Method.POST;
    }


    /**
     * Only the server URL and session id go into the URL; the message content travels in the POST
     * body.
     */
    @Override
    protected String generateServiceUrl() {
        String url = String.format(getString(R.string.json_app_messages),
                User.getUser().serverURL, User.getUser().sessionId);
        return url;
    }

    @Override
    protected RestResult initialize() {
        mrktpl = getParameter("mrktpl");
        SERVER_URL = getParameter("SERVER_URL");
        PASSWORD = getParameter("PASSWORD");
        PORT = getParameter("PORT");
        AUDIO_URL = getParameter("AUDIO_URL");
        VIDEO_URL = getParameter("VIDEO_URL");
        return new RestResult<>();
    }

    @Override
    protected HashMap<String, String> generatePostBody() {
        // mrktpl goes into the shared-notification section, and the other five values go into the
        // access-denied section.
        AppMessages appmes = new AppMessages();

        SHARED_NOTIFICATION shared = new SHARED_NOTIFICATION();
        shared.setMrktpl(mrktpl);
        appmes.setSHARED_NOTIFICATION(shared);

        ACCESS_DENIED accessDenied = new ACCESS_DENIED();
        accessDenied.setSERVER_URL(SERVER_URL);
        accessDenied.setPASSWORD(PASSWORD);
        accessDenied.setPORT(PORT);
        accessDenied.setAUDIO_URL(AUDIO_URL);
        accessDenied.setVIDEO_URL(VIDEO_URL);
        appmes.setACCESS_DENIED(accessDenied);


        // The whole object becomes one JSON string, so the form has exactly one field however many
        // of the values are null.
        String json = toJson(appmes);
        HashMap<String, String> params = new HashMap<>();
        params.put("info", json);
        return params;
    }

    /**
     * This is the top-level object passed to toJson, with the two sections as its members.
     */
    private class AppMessages {
        private ACCESS_DENIED ACCESS_DENIED;
        private SHARED_NOTIFICATION SHARED_NOTIFICATION;

        public ACCESS_DENIED getACCESS_DENIED() {
            return ACCESS_DENIED;
        }

        public void setACCESS_DENIED(ACCESS_DENIED ACCESS_DENIED) {
            this.ACCESS_DENIED = ACCESS_DENIED;
        }

        public SHARED_NOTIFICATION getSHARED_NOTIFICATION() {
            return SHARED_NOTIFICATION;
        }

        public void setSHARED_NOTIFICATION(SHARED_NOTIFICATION SHARED_NOTIFICATION) {
            this.SHARED_NOTIFICATION = SHARED_NOTIFICATION;
        }

        @Override
        public String toString() {
            return "ClassPojo [ACCESS_DENIED = " + ACCESS_DENIED + ", SHARED_NOTIFICATION = " + SHARED_NOTIFICATION + "]";
        }
    }

    /**
     * This section carries only the mrktpl value.
     */
    private class SHARED_NOTIFICATION {
        private String mrktpl;

        public String getMrktpl() {
            return mrktpl;
        }

        public void setMrktpl(String mrktpl) {
            this.mrktpl = mrktpl;
        }

        @Override
        public String toString() {
            return "ClassPojo [mrktpl = " + mrktpl + "]";
        }
    }

    /**
     * This section carries the server URL, password, port, audio URL and video URL. Its field
     * declarations are split around the getters but form one set of five.
     */
    private class ACCESS_DENIED {
        private String VIDEO_URL;
        private String PORT;
        private String AUDIO_URL;

        public String getVIDEO_URL() {
            return VIDEO_URL;
        }

        public void setVIDEO_URL(String VIDEO_URL) {
            this.VIDEO_URL = VIDEO_URL;
        }

        public String getPORT() {
            return PORT;
        }

        public void setPORT(String PORT) {
            this.PORT = PORT;
        }

        public String getAUDIO_URL() {
            return AUDIO_URL;
        }

        public void setAUDIO_URL(String AUDIO_URL) {
            this.AUDIO_URL = AUDIO_URL;
        }

        private String PASSWORD;
        private String SERVER_URL;

        public String getPASSWORD() {
            return PASSWORD;
        }

        public void setPASSWORD(String PASSWORD) {
            this.PASSWORD = PASSWORD;
        }

        public String getSERVER_URL() {
            return SERVER_URL;
        }

        public void setSERVER_URL(String SERVER_URL) {
            this.SERVER_URL = SERVER_URL;
        }

        @Override
        public String toString() {
            return "ClassPojo [VIDEO_URL = " + VIDEO_URL + ", PORT = " + PORT + ", AUDIO_URL = " + AUDIO_URL + ", PASSWORD = " + PASSWORD + ", SERVER_URL = " + SERVER_URL + "]";
        }
    }
}
