/*
 * Holds three text values for one location with plain accessors. IndyLocationList looks entries up
 * by orgid and sorts them by locationname.
 */
package com.quarero.datastructures.lists;

public class IndyLocation {
    private String orgid;
    private String locationname;
    private String mainorg;

    public String getOrgid() {
        return orgid;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    public String getLocationname() {
        return locationname;
    }

    public void setLocationname(String locationname) {
        this.locationname = locationname;
    }

    public String getMainorg() {
        return mainorg;
    }

    public void setMainorg(String mainorg) {
        this.mainorg = mainorg;
    }

    @Override
    public String toString() {
        // Null fields print as "null", for example [orgid = 5, locationname = null, mainorg =
        // null].
        return "[orgid = " + orgid + ", locationname = " + locationname + ", mainorg = " + mainorg + "]";
    }


}
