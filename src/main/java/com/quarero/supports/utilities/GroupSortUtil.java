package com.quarero.supports.utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * This Class is used to help moving the data into recycler view, it will sort the data base on
 * 1. Group it by group type if needed
 * 2. filter out some data if needed
 * 3. genereate header if needed
 */
public class GroupSortUtil {

    /**
     * This function will filter the original data object and group it into group by type defined in the data
     * and step by step to filter out the list object, and genereate needed header for each group
     *
     * @param oriDataPara original data which will be filter
     * @param groupType   indicate what group type do the data want group by. -1 indicate no grouping
     * @param tabIndex    indicate tab index for the data
     * @param filterStr   a string user request to filter the data list, null indicate no filter
     * @param <T>         has to be the object type which extend from GroupSortObject type, other objects are dropped.
     *                    This function will call filter function inside of the object
     * @return new array list that contain the data the grouped and filtered, null if oriDataPara is null.
     */
    public static <T> ArrayList<T> parseListData(ArrayList<T> oriDataPara, final int groupType, int tabIndex, String filterStr) {
        if (oriDataPara == null)
            return null;

        //copy the original list
        ArrayList<T> oriData = new ArrayList<>(oriDataPara);

        //filter and set group type for the object
        ArrayList tmpList = new ArrayList();
        // Null entries and entries that are not GroupSortObject are dropped here. The kept objects
        // are the caller's own, so the group type and tab index set below stay on them.
        for (T tObject : oriData) {
            if (tObject != null) {
                if (tObject instanceof GroupSortObject) {
                    GroupSortObject groupSortObject = (GroupSortObject) tObject;
                    groupSortObject.setGroupType(groupType);
                    groupSortObject.setTabIndex(tabIndex);

                    // Group type and tab index are set before filter runs, so the object already
                    // carries them when filter is called.
                    boolean passFilter = groupSortObject.filter(groupType, tabIndex, filterStr);
                    if (passFilter)
                        tmpList.add(groupSortObject);
                }
            }
        }

        //no group needed
        if (groupType == -1)
            return tmpList;

        // tmpList holds only GroupSortObject instances taken from the input's T elements.
        ArrayList<T> newVehicleList = tmpList;

        //Sort the vehicles for a GroupType
        Collections.sort(newVehicleList, new Comparator<T>() {
            @Override
            public int compare(T t1, T t2) {
                // Collections.sort is stable, so elements that compare as 0 keep their filtered
                // order.
                if (t1 == null || t2 == null)
                    return 0;
                if (!(t1 instanceof GroupSortObject) || !(t2 instanceof GroupSortObject))
                    return 0;

                GroupSortObject groupSortObject1 = (GroupSortObject) t1;
                GroupSortObject groupSortObject2 = (GroupSortObject) t2;
                return groupSortObject1.compare(groupSortObject2);
            }
        });


        //Insert header row into the new vehicle list that has been sorted
        ArrayList<T> vehicleRoomRows = new ArrayList<>();
        GroupSortObject lastGroupSortObject = null;
        for (T tObject : newVehicleList) {
            if (tObject != null) {
                if (tObject instanceof GroupSortObject) {
                    GroupSortObject groupSortObject = (GroupSortObject) tObject;
                    String currentGroupName = groupSortObject.getGroupName();
                    String lastGroupName = lastGroupSortObject == null ? null : lastGroupSortObject.getGroupName();
                    // A header goes before the first item and before each item whose group name
                    // differs from the previous one. A null name on either side never starts a new
                    // group.
                    if (lastGroupSortObject == null || (currentGroupName != null && lastGroupName != null && !currentGroupName.equals(lastGroupName))) {
                        //new header
                        try {
                            // The header is a copy of the item flagged as a header, and the item
                            // follows it. If copy fails, the item is still added without a header.
                            GroupSortObject newHeader = groupSortObject.copy();
                            newHeader.setHeader(true);
                            vehicleRoomRows.add((T) newHeader);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    lastGroupSortObject = groupSortObject;
                    vehicleRoomRows.add(tObject);
                }
            }
        }

        return vehicleRoomRows;
    }

    /**
     * This function will get an array list of data and calculate how many objects inside of the array list
     * is not a header(it is a real object)
     *
     * @param oriDataPara original data which will be calculated
     * @param <T>         has to be the object type which extend from GroupSortObject type.
     * @return total count of real data, this will exclude header object
     */
    public static <T> int getObjectCount(ArrayList<T> oriDataPara) {
        if (oriDataPara == null)
            return 0;

        int count = 0;
        // Headers and entries that are not GroupSortObject are not counted.
        for (T t : oriDataPara) {
            if (t instanceof GroupSortObject) {
                if (!((GroupSortObject) t).isHeader()) {
                    count++;
                }
            }
        }
        return count;
    }

    public static final class SortDefinition {
        /**
         * Set only by the constructors: the String one gives 0, isDigital gives 1, and the Date
         * one gives 2.
         */
        private int sortType = 0;//0 - String comparison, 1 - double comparison, 2 - date comparison
        protected String sortString;
        protected double sortDouble;
        protected Date sortDate;
        private boolean descending = false;


        public SortDefinition(String sortString, boolean descending) {
            this(false, sortString, descending);
        }

        public SortDefinition(boolean isDigital, String sortString, boolean descending) {
            sortType = isDigital ? 1 : 0;
            if (isDigital) {
                try {
                    // An unparseable number leaves sortDouble at 0.0, so "abc" sorts as zero.
                    sortDouble = Double.parseDouble(sortString);
                } catch (Exception ex) {
                    //nothing we can do
                }
            } else {
                this.sortString = sortString;
            }
            this.descending = descending;
        }

        public SortDefinition(Date sortDate, boolean descending) {
            sortType = 2;
            this.sortDate = sortDate;
            this.descending = descending;
        }

        /**
         * This will check if it is ascending or descending and do the compare.
         * Returns 0 if either string or date value is missing.
         */
        public int compare(SortDefinition comparedSortDefinition) {
            if (comparedSortDefinition == null)
                return 0;

            // Only this definition's sortType picks the branch, and the other definition's field
            // of that type is read.
            if (sortType == 0) {
                //String
                if (sortString != null && comparedSortDefinition.sortString != null) {
                    // Descending swaps the operands instead of negating the result.
                    if (!descending)
                        return sortString.compareTo(comparedSortDefinition.sortString);
                    else
                        return comparedSortDefinition.sortString.compareTo(sortString);
                } else {
                    return 0;
                }
            } else if (sortType == 1) {
                //Double
                if (!descending) {
                    // The difference is reduced to -1, 0 or 1.
                    double diff = this.sortDouble - comparedSortDefinition.sortDouble;
                    if (diff == 0.0) {
                        return 0;
                    }
                    return diff > 0.0 ? 1 : -1;
                } else {
                    double diff = comparedSortDefinition.sortDouble - this.sortDouble;
                    if (diff == 0.0) {
                        return 0;
                    }
                    return diff > 0.0 ? 1 : -1;
                }
            } else if (sortType == 2) {
                if (sortDate != null && comparedSortDefinition.sortDate != null) {
                    if (!descending)
                        return sortDate.compareTo(comparedSortDefinition.sortDate);
                    else
                        return comparedSortDefinition.sortDate.compareTo(sortDate);
                }
            }

            return 0;
        }
    }
}
