package com.quarero.datastructures.lists;

import java.util.ArrayList;

/**
 * A city in the live sale schedule: its lanes merged from the schedule, their summed vehicle
 * count, whether any of them is running, and the text the schedule search matches against.
 */
public class LiveScheduleLocation {

    public int vehicelCount = 0;
    public boolean animatedSale = false;
    /**
     * Starts empty, since each lane appends its entry.
     */
    public String searchQuery = "";
    public String displayFullName;

    private String cityName;
    private String stateName;
    private ArrayList<LiveScheduleLane> lanes = new ArrayList<LiveScheduleLane>();

    /**
     * Returns the list itself, never null.
     */
    public ArrayList<LiveScheduleLane> getLanes() {
        return lanes;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public boolean isAnimatedSale() {
        return animatedSale;
    }
}
