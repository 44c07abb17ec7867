package com.quarero.supports.utilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * This object is the base data type to moving data into recycler view,
 * it stored the following important information:
 * 1. is header item or not
 * 2. what level of group the item belongs to(-1 means no group). This is the property which the data list will be group by
 * 3. what tab index the item belongs to
 * 4. what sort list(composited by sort object list)
 */
public abstract class GroupSortObject<T> {

    /**
     * Overwritten on every getSortList call, so it never acts as a cache.
     */
    private ArrayList<GroupSortUtil.SortDefinition> sortList;

    private boolean header = false;
    /**
     * -1 means no grouping.
     */
    private int groupType;
    private int tabIndex;

    /**
     * Determine the group name of the object, return null if no group
     */
    protected abstract String getGroupName();

    /**
     * Allow derived class to overwrite and implement its own filter mechanism. Please
     * MAKE SURE CHECK NULL OF INPUT STRING!
     *
     * @param groupType indicate what group type do the data want filter by.
     * @param tabIndex  indicate tab index for the data
     * @param filterStr String that user want to use to filter the object
     * @return true if the object pass the filter, false otherwise
     */
    protected abstract boolean filter(int groupType, int tabIndex, String filterStr);

    /**
     * Generate Sort List so when we try to compare two object is actually compare two sort list inside of the two object
     */
    protected abstract ArrayList<GroupSortUtil.SortDefinition> genSortList();

    /**
     * Regenerates the list on each call, so compare runs genSortList for both objects on every
     * comparison.
     */
    protected final ArrayList<GroupSortUtil.SortDefinition> getSortList() {
        sortList = genSortList();
        return sortList;
    }

    /**
     * @return A new header item base on the item
     */
    protected abstract GroupSortObject copy();

    /**
     * filter data by its group type, default is true
     */
    protected boolean filterByGroupType(int groupType) {
        return true;
    }

    /**
     * filter data by its tab index, default is true
     */
    protected boolean filterByTabIndex(int tabIndex) {
        return true;
    }

    /**
     * Compare two section object by its sort list.
     *
     * @param comparedObject the object this is compared against.
     * @return positive - this object is bigger, 0 - they are equal or not comparable, negative - this object is smaller
     */
    protected final int compare(GroupSortObject comparedObject) {
        // A null argument, or null, empty or different-length sort lists, all return 0. Under a
        // stable sort such objects keep their relative order.
        if (comparedObject == null)
            return 0;

        ArrayList<GroupSortUtil.SortDefinition> sortListThis = getSortList();
        ArrayList<GroupSortUtil.SortDefinition> sortListCompared = comparedObject.getSortList();

        if (sortListThis == null || sortListCompared == null)
            return 0;
        if (sortListThis.size() == 0 || sortListCompared.size() == 0)
            return 0;
        if (sortListThis.size() != sortListCompared.size())
            return 0;

        int result = 0;
        // Keys are compared in order and the first non-zero result decides. A null key on either
        // side is skipped.
        for (int i = 0; i < sortListThis.size(); i++) {
            GroupSortUtil.SortDefinition sortDefinitionThis = sortListThis.get(i);
            GroupSortUtil.SortDefinition sortDefinitionCompared = sortListCompared.get(i);
            if (sortDefinitionThis == null || sortDefinitionCompared == null)
                continue;
            result = sortDefinitionThis.compare(sortDefinitionCompared);
            if (result != 0)
                break;
        }

        return result;
    }

    /**
     * Contain is a support function to filter object inside of the object
     *
     * @param mainStr    the string that will be filter
     * @param filterStr  the filter string
     * @param ignoreCase flag indicate if ignore case
     * @return true if string contain the filter, false otherwise
     */
    public final boolean contain(String mainStr, String filterStr, boolean ignoreCase) {
        // A null or blank filter matches everything, while a null or blank main string matches
        // nothing. For example, contain("  Ford ", "for") is true.
        if (filterStr == null)
            return true;
        filterStr = filterStr.trim();
        if (filterStr.length() == 0)
            return true;

        //main string can't be null
        if (mainStr == null)
            return false;
        // Both strings are trimmed before matching, so leading and trailing spaces never count.
        mainStr = mainStr.trim();
        if (mainStr.length() == 0)
            return false;

        //ignore case
        if (ignoreCase) {
            mainStr = mainStr.toLowerCase();
            filterStr = filterStr.toLowerCase();
        }

        int index = mainStr.indexOf(filterStr);
        return index != -1;
    }

    /**
     * Contain is a support function to filter object inside of the object, it will ignore case by default
     *
     * @param mainStr   the string that will be filter
     * @param filterStr the filter string
     * @return true if string contain the filter, false otherwise
     */
    public final boolean contain(String mainStr, String filterStr) {
        return contain(mainStr, filterStr, true);
    }

    /**
     * this function will look into the value and reformat it to the desired format
     *
     * @param date    input date value
     * @param pattern desired format for the date
     * @return return desired format date string
     */
    public final String formatDate(Date date, String pattern) {
        String returnString = null;
        if (date != null && pattern != null) {
            try {
                // An invalid pattern throws IllegalArgumentException here. It is caught, so the
                // result stays null.
                DateFormat df = new SimpleDateFormat(pattern);
                returnString = df.format(date);
            } catch (Exception ex) {
                //nothing we can do here, return null
            }
        }

        return returnString;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }
}
