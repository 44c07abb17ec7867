/*
 * Holds one macro region read from a JSON object, keeping every scalar as the raw string from the
 * JSON and parsing it to a number only when a typed getter is called. The constructor copies the
 * scalar keys and then builds the nested micro regions, keeping only those whose own isValidRegion
 * passes. isValidRegion decides whether the region as a whole is usable by checking the id and
 * that the coordinates, radius and expiration interval hold numbers. RegionConfig uses that check
 * to filter the macro regions it parses, and the typed getters rely on it having passed.
 */
package com.quarero.regionservices.json_object;

import com.quarero.regionservices.LocationServicesUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MacroRegion {

    private String location_name;
    private String latitude;
    private String address;
    private String organization_id;
    private String state;
    private String region_id;
    private String radius;
    private String longitude;
    private String country;
    private String city;
    private String expiration_interval;
    /**
     * Null rather than empty when the JSON has no micro_regions array, when no element passes
     * validation, or when parsing the list fails. RegionConfig.getMicroRegion tests for null
     * before iterating.
     */
    private MicroRegion[] micro_regions;

    public String getLocation_name() {
        return location_name;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOrganization_id() {
        return organization_id;
    }

    public void setOrganization_id(String organization_id) {
        this.organization_id = organization_id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getRegion_id() {
        return region_id;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public MicroRegion[] getMicro_regions() {
        return micro_regions;
    }

    public void setMicro_regions(MicroRegion[] micro_regions) {
        this.micro_regions = micro_regions;
    }

    public String getExpiration_interval() {
        return expiration_interval;
    }

    public void setExpiration_interval(String expiration_interval) {
        this.expiration_interval = expiration_interval;
    }

    /**
     * Requires a non-empty region_id, a latitude and longitude accepted by validDouble, a radius
     * accepted by validFloat and an expiration_interval accepted by validInteger. It then rejects
     * a negative interval, so "0" passes and "-5" fails. Latitude and longitude are not
     * range-checked here.
     */
    public boolean isValidRegion() {
        boolean retVal = false;
        if (this.region_id == null || this.region_id.length() == 0)
            return retVal;
        if (!LocationServicesUtil.validDouble(this.latitude))
            return retVal;
        if (!LocationServicesUtil.validDouble(this.longitude))
            return retVal;
        if (!LocationServicesUtil.validFloat(this.radius))
            return retVal;
        if (!LocationServicesUtil.validInteger(this.expiration_interval))
            return retVal;
        // If parseInt throws here, the catch makes the method return false instead of letting the
        // exception propagate.
        try {
            int expiration_intervalInt = Integer.parseInt(this.expiration_interval);
            if (expiration_intervalInt < 0)
                return retVal;
            retVal = true;
        } catch (Exception ex) {
            retVal = false;
        }
        return retVal;
    }

    /**
     * The typed getters parse on every call and throw for null or non-numeric text, so call them
     * only on a region that passed isValidRegion.
     */
    public double getLatitudeDouble() {
        return Double.parseDouble(latitude);
    }

    public double getLongitudeDouble() {
        return Double.parseDouble(longitude);
    }

    public float getRadiusFloat() {
        return Float.parseFloat(radius);
    }

    public int getExpiration_intervalInt() {
        return Integer.parseInt(expiration_interval);
    }

    /**
     * A null object leaves every field null, and the region then fails isValidRegion at its
     * missing region_id.
     */
    public MacroRegion(JSONObject macroRegion) {
        if (macroRegion != null) {
            this.location_name = LocationServicesUtil.getStringFromJson(macroRegion, "location_name");
            this.latitude = LocationServicesUtil.getStringFromJson(macroRegion, "latitude");
            this.address = LocationServicesUtil.getStringFromJson(macroRegion, "address");
            this.organization_id = LocationServicesUtil.getStringFromJson(macroRegion, "organization_id");
            this.state = LocationServicesUtil.getStringFromJson(macroRegion, "state");
            this.region_id = LocationServicesUtil.getStringFromJson(macroRegion, "region_id");
            this.radius = LocationServicesUtil.getStringFromJson(macroRegion, "radius");
            this.longitude = LocationServicesUtil.getStringFromJson(macroRegion, "longitude");
            this.country = LocationServicesUtil.getStringFromJson(macroRegion, "country");
            this.city = LocationServicesUtil.getStringFromJson(macroRegion, "city");
            // Only expiration_interval is read with the extra "10" argument to getStringFromJson;
            // every other key uses the two-argument form.
            this.expiration_interval = LocationServicesUtil.getStringFromJson(macroRegion, "expiration_interval", "10");
            try {
                // JSONObject.get throws when the key is absent, and the catch below treats that as
                // no micro regions, leaving micro_regions null.
                Object micro_regionsObject = macroRegion.get("micro_regions");
                ArrayList<MicroRegion> microRegionList = new ArrayList<>();
                if (micro_regionsObject != null && micro_regionsObject instanceof JSONArray) {
                    JSONArray micro_regionsArray = (JSONArray) micro_regionsObject;
                    if (micro_regionsArray != null && micro_regionsArray.length() > 0) {
                        for (int i = 0; i < micro_regionsArray.length(); i++) {
                            // An element that is not a JSONObject throws ClassCastException here.
                            // Because the array is only assigned after the loop, that discards
                            // every micro region of this macro region, including ones already
                            // accepted.
                            JSONObject microRegionObject = (JSONObject) micro_regionsArray.get(i);
                            MicroRegion microRegion = new MicroRegion(microRegionObject);
                            if (microRegion.isValidRegion())
                                microRegionList.add(microRegion);
                        }
                    }

                }
                // When no element passed validation, micro_regions stays null instead of becoming
                // an empty array.
                if (microRegionList.size() > 0) {
                    this.micro_regions = new MicroRegion[microRegionList.size()];
                    for (int i = 0; i < this.micro_regions.length; i++) {
                        this.micro_regions[i] = microRegionList.get(i);
                    }
                }
            } catch (Exception e) {
                // Every failure in building the micro region list ends here, and the scalar fields
                // read above are kept.
                e.printStackTrace(); // No need to do anything here, if an exception is thrown, it means micro regions are not found ,so let's move on
            }


        }

    }
}
