/*
 * Wraps a list of IndyLocation entries and offers lookup by orgid and sorting by name. The static
 * helpers work on the shared DataManager.indyLocationList and return null when it is missing or
 * empty.
 */
package com.quarero.datastructures.lists;

import com.quarero.supports.rest_client.DataManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IndyLocationList {
    private List<IndyLocation> locations;
    private String statuscode;

    public boolean dataAvailable() {
        return locations != null && locations.size() > 0;
    }

    public IndyLocation getLocationByOrgId(String orgid) {
        if(locations == null || !(locations.size() > 0)) return null;

        for(int i = 0; i < locations.size(); i++) {
            // Calls equals on each entry's orgid, so an entry with a null orgid throws. A null
            // argument simply matches nothing, and the method then returns null.
            if(locations.get(i).getOrgid().equals(orgid)) {
                return locations.get(i);
            }
        }

        return null;
    }

    public List<IndyLocation> getLocations() {
        return locations;
    }

    public void setLocations(List<IndyLocation> locations) {
        this.locations = locations;
    }

    public String getStatuscode() {
        return statuscode;
    }

    public void setStatuscode(String statuscode) {
        this.statuscode = statuscode;
    }

    public void sort() {

        // Throws if locations is null. compareTo is case-sensitive, so "Zeta" sorts before
        // "alpha", and a null name throws. Collections.sort is stable, so entries with equal names
        // keep their order.
        if(locations.size() > 0) {
            //We got some data, sort it
            Collections.sort(locations, new Comparator<IndyLocation>() {
                @Override
                public int compare(IndyLocation object1, IndyLocation object2) {
                    return object1.getLocationname().compareTo(object2.getLocationname());
                }
            });
        }
    }

    @Override
    public String toString() {
        return "[locations = " + locations + ", statuscode = " + statuscode + "]";
    }

    public static List<IndyLocation> getAllLocations() {
        List<IndyLocation> result = null;

        if(DataManager.indyLocationList != null && DataManager.indyLocationList.dataAvailable()) {
            // Returns the shared list itself, so a caller's changes or later sort alter
            // DataManager's data.
            result = DataManager.indyLocationList.getLocations();
        }

        return result;
    }

    public static IndyLocation findLocationByOrgId(String orgid) {
        return (DataManager.indyLocationList != null && DataManager.indyLocationList.dataAvailable()) ?
                DataManager.indyLocationList.getLocationByOrgId(orgid) :
                null;
    }
}
