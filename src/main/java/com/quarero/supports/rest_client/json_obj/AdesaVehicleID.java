/*
 * Wraps one result string on top of BaseJsonObject's fields; getAdesaVehicleID, setAdesaVehicleID
 * and toString all read or write that one value, and toString returns null when it is unset.
 */
package com.quarero.supports.rest_client.json_obj;

import com.quarero.supports.rest_client.base.BaseJsonObject;

public class AdesaVehicleID extends BaseJsonObject {

		private String result;
		
		public AdesaVehicleID(){}
		
		public AdesaVehicleID(String result){
			
			this.result = result;
			
		}
		
	    public String getAdesaVehicleID ()
	    {
	        return result;
	    }

	    public void setAdesaVehicleID (String result)
	    {
	        this.result = result;
	    }

	    @Override
	    public String toString()
	    {
	        return result;
	    }
}
