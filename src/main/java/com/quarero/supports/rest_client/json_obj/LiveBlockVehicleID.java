/*
 * Wraps one result string on top of BaseJsonObject's fields; getLiveBlockVehicleID,
 * setLiveBlockVehicleID and toString all read or write that one value, and toString returns null
 * when it is unset.
 */
package com.quarero.supports.rest_client.json_obj;

import com.quarero.supports.rest_client.base.BaseJsonObject;

public class LiveBlockVehicleID  extends BaseJsonObject {

		private String result;
		
		public LiveBlockVehicleID(){}
		
		public LiveBlockVehicleID(String result){
			this.result = result;
		}
		
	    public String getLiveBlockVehicleID ()
	    {
	        return result;
	    }
	  
	    public void setLiveBlockVehicleID (String result)
	    {
	        this.result = result;
	    }

	    @Override
	    public String toString()
	    {
	        return result;
	    }
}
