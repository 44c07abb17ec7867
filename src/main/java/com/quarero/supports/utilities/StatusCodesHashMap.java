/*
 * Provides one lazily created HashMap that is shared app-wide through getStatusCodesHashMap.
 */
package com.quarero.supports.utilities;

import com.quarero.datastructures.userinfo.User;

import java.util.HashMap;

public class StatusCodesHashMap<String, HashedServerStatusCode> extends HashMap<String, HashedServerStatusCode>  {

	private StatusCodesHashMap()
	{
		super();
	}

	private static volatile StatusCodesHashMap statusCodesHashMap = null;

	public static StatusCodesHashMap getStatusCodesHashMap()
	{
		// Double-checked locking on User.class; the inner null test stops two threads from both
		// creating a map.
		if(statusCodesHashMap==null)
		{
			synchronized (User.class) {
				if(statusCodesHashMap==null){
					statusCodesHashMap = new StatusCodesHashMap();
					
				}

			}
		}
		return statusCodesHashMap;
	}
		
}
