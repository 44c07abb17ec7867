/*
 * Carries search state through the activity between fragments, including the vehicle results that
 * displaySearchResult stores before navigating.
 */
package com.quarero.modules.search;

import com.quarero.datastructures.lists.VehicleList;

public class SearchListFragmentHelper
{
    VehicleList VehicleSearchResults;
    Boolean modifySavedSearch = false;
    String keyWords;
    String savedID;
    String savedName;
    public String searchQuery;

}
