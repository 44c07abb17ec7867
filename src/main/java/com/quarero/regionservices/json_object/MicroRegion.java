/*
 * Holds one micro region, identified by uuid plus major and minor numbers, with its reading
 * thresholds and count kept as the raw strings read from JSON. The constructor fills every field
 * from a JSON object. isValidRegion decides whether MacroRegion keeps the entry, and the typed
 * getters parse the stored strings on demand. RegionConfig.getMicroRegion finds these entries by
 * matching uuid, major_number and minor_number.
 */
package com.quarero.regionservices.json_object;

import com.quarero.regionservices.LocationServicesUtil;

import org.json.JSONObject;

public class MicroRegion {

    /**
     * All fields are strings exactly as read from the JSON; the remaining seven are declared
     * further down, after the accessors.
     */
    private String good_reading_avg_min;
    private String good_reading_count;
    private String major_number;
    private String good_reading_avg_max;

    public String getGood_reading_avg_min() {
        return good_reading_avg_min;
    }

    public void setGood_reading_avg_min(String good_reading_avg_min) {
        this.good_reading_avg_min = good_reading_avg_min;
    }

    public String getGood_reading_count() {
        return good_reading_count;
    }

    public void setGood_reading_count(String good_reading_count) {
        this.good_reading_count = good_reading_count;
    }

    public String getMajor_number() {
        return major_number;
    }

    public void setMajor_number(String major_number) {
        this.major_number = major_number;
    }

    public String getGood_reading_avg_max() {
        return good_reading_avg_max;
    }

    public void setGood_reading_avg_max(String good_reading_avg_max) {
        this.good_reading_avg_max = good_reading_avg_max;
    }

    public String getGood_reading_delta_max() {
        return good_reading_delta_max;
    }

    public void setGood_reading_delta_max(String good_reading_delta_max) {
        this.good_reading_delta_max = good_reading_delta_max;
    }

    public String getFirst_good_reading_min() {
        return first_good_reading_min;
    }

    public void setFirst_good_reading_min(String first_good_reading_min) {
        this.first_good_reading_min = first_good_reading_min;
    }

    public String getRegion_id() {
        return region_id;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    public String getFirst_good_reading_max() {
        return first_good_reading_max;
    }

    public void setFirst_good_reading_max(String first_good_reading_max) {
        this.first_good_reading_max = first_good_reading_max;
    }

    public String getGood_reading_delta_min() {
        return good_reading_delta_min;
    }

    public void setGood_reading_delta_min(String good_reading_delta_min) {
        this.good_reading_delta_min = good_reading_delta_min;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMinor_number() {
        return minor_number;
    }

    public void setMinor_number(String minor_number) {
        this.minor_number = minor_number;
    }

    private String good_reading_delta_max;
    private String first_good_reading_min;
    private String region_id;
    private String first_good_reading_max;
    private String good_reading_delta_min;
    /**
     * RegionConfig.getMicroRegion compares this value ignoring case, while it compares
     * major_number and minor_number as exact strings.
     */
    private String uuid;
    private String minor_number;

    /**
     * Each typed getter parses on every call and throws for null or non-numeric text.
     * isValidRegion checks these same fields through LocationServicesUtil before MacroRegion keeps
     * an entry, so call the getters only on accepted regions.
     */
    public double getGood_reading_delta_minDouble() {
        return Double.parseDouble(good_reading_delta_min);
    }

    public double getGood_reading_delta_maxDouble() {
        return Double.parseDouble(good_reading_delta_max);
    }

    public double getFirst_good_reading_minDouble() {
        return Double.parseDouble(first_good_reading_min);
    }

    public int getGood_reading_countInteger() {
        return Integer.parseInt(good_reading_count);
    }

    public double getGood_reading_avg_minDouble() {
        return Double.parseDouble(good_reading_avg_min);
    }

    public double getGood_reading_avg_maxDouble() {
        return Double.parseDouble(good_reading_avg_max);
    }

    public double getFirst_good_reading_maxDouble() {
        return Double.parseDouble(first_good_reading_max);
    }

    /**
     * The three identifiers only need to be non-empty. Major and minor are not required to be
     * numeric, since they are later compared as strings. region_id is not checked at all, so an
     * entry without one can still be valid.
     */
    public boolean isValidRegion() {
        if (this.uuid == null || this.uuid.length() == 0)
            return false;
        if (this.minor_number == null || this.minor_number.length() == 0)
            return false;
        if (this.major_number == null || this.major_number.length() == 0)
            return false;
        // Six fields are checked with validDouble and good_reading_count with validInteger,
        // matching the int parse in getGood_reading_countInteger. The && chain stops at the first
        // field that fails.
        return (LocationServicesUtil.validDouble(this.first_good_reading_max) &&
                LocationServicesUtil.validDouble(this.first_good_reading_min) &&
                LocationServicesUtil.validDouble(this.good_reading_avg_max) &&
                LocationServicesUtil.validDouble(this.good_reading_avg_min) &&
                LocationServicesUtil.validInteger(this.good_reading_count) &&
                LocationServicesUtil.validDouble(this.good_reading_delta_max) &&
                LocationServicesUtil.validDouble(this.good_reading_delta_min));
    }

    /**
     * A null object leaves every field null, which fails isValidRegion at the uuid check. Every
     * key is read with the two-argument getStringFromJson, so no fallback value is passed.
     */
    public MicroRegion(JSONObject microRegion) {
        if (microRegion != null) {
            this.good_reading_avg_min = LocationServicesUtil.getStringFromJson(microRegion, "good_reading_avg_min");
            this.good_reading_count = LocationServicesUtil.getStringFromJson(microRegion, "good_reading_count");
            this.major_number = LocationServicesUtil.getStringFromJson(microRegion, "major_number");
            this.good_reading_avg_max = LocationServicesUtil.getStringFromJson(microRegion, "good_reading_avg_max");
            this.good_reading_delta_max = LocationServicesUtil.getStringFromJson(microRegion, "good_reading_delta_max");
            this.first_good_reading_min = LocationServicesUtil.getStringFromJson(microRegion, "first_good_reading_min");
            this.region_id = LocationServicesUtil.getStringFromJson(microRegion, "region_id");
            this.first_good_reading_max = LocationServicesUtil.getStringFromJson(microRegion, "first_good_reading_max");
            this.good_reading_delta_min = LocationServicesUtil.getStringFromJson(microRegion, "good_reading_delta_min");
            this.uuid = LocationServicesUtil.getStringFromJson(microRegion, "uuid");
            this.minor_number = LocationServicesUtil.getStringFromJson(microRegion, "minor_number");
        }
    }


}
