/*
 * Holds schedule locations in a map keyed by string, and reset swaps in a new empty map, so code
 * holding the old map keeps its entries.
 */
package com.quarero.datastructures.lists;

import java.util.HashMap;

public class MyLiveScheduleList {
	public HashMap<String, LiveScheduleLocation> locations;
    
    public MyLiveScheduleList() {
         locations = new HashMap<String, LiveScheduleLocation>();
    }
    
    public void reset(){
         locations = new HashMap<String, LiveScheduleLocation>();
    }
	
}
