package com.quarero.datastructures.lists;

import java.util.ArrayList;

/**
 * One location of the location list reply (element "locs"), with its lanes as read from the XML.
 */
public class BasicLocation {
    public int locId;
    public String name;
    public byte priType;
    public int timeStamp;
    public int timeExpire;
    public String statuscode;

    /**
     * Filled from the repeated "lanes" elements. The XML reader skips initialisers, so a location
     * without lanes leaves this null until getLanes() is called.
     */
    public ArrayList<Lane> lanes = new ArrayList<Lane>();

    /**
     * Returns the list itself, never null; a location sent without lanes has an empty list.
     */
    public ArrayList<Lane> getLanes() {
        if (lanes == null) {
            lanes = new ArrayList<Lane>();
        }
        return lanes;
    }
}
