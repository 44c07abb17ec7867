// Stand-in for the SwipeMenuListView library's SwipeMenuCreator (not served by any registry here).
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of one list row. SwipeMenuListView calls it once for every row view it builds.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
