/*
 * Pairs a list of BasicLocation entries with a status code string, both public and exposed through
 * plain accessors; nothing here checks or copies the list.
 */
package com.quarero.datastructures.lists;

import java.util.ArrayList;

public class BasicLocationList {

    public ArrayList<BasicLocation> locations;
    public String statuscode;

    public ArrayList<BasicLocation> getLocations() {
        return locations;
    }
    public void setLocations(ArrayList<BasicLocation> locations) {
        this.locations = locations;
    }
    public String getStatuscode() {
        return statuscode;
    }
    public void setStatuscode(String statuscode) {
        this.statuscode = statuscode;
    }

}
