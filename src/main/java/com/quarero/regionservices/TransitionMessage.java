package com.quarero.regionservices;

import org.json.JSONObject;

/**
 * The location server's reply to entering or leaving a region: the region it is about and the
 * announcement to show. The no-argument form is the empty reply of a failed request, and is not
 * valid.
 */
public class TransitionMessage {
    private String region_id;
    private String announcement;

    public TransitionMessage() {
    }

    /**
     * Fields that are absent or not strings stay null.
     */
    public TransitionMessage(JSONObject jsonRootObject) {
        if (jsonRootObject != null) {
            this.region_id = LocationServicesUtil.getStringFromJson(jsonRootObject, "region_id");
            this.announcement = LocationServicesUtil.getStringFromJson(jsonRootObject, "announcement");
        }
    }

    public String getRegion_id() {
        return region_id;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    /**
     * Valid when there is an announcement to show.
     */
    public boolean isValidMessage() {
        return announcement != null && announcement.length() > 0;
    }
}
