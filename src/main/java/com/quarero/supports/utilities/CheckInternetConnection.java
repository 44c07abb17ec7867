/*
 * Reports whether the device has an active network that is connected or still connecting, using
 * the application context taken from the Liveblock singleton.
 */
package com.quarero.supports.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quarero.Liveblock;

public class CheckInternetConnection {
	/**
	 * Both fields are overwritten by every check, so they only ever hold the result of the last
	 * lookup.
	 */
	public static ConnectivityManager connectivityManager;
	public static NetworkInfo networkInfo;
	
	public static boolean checkInternetConnection()
	{
		//Get instance of ConnectionManager
		connectivityManager = (ConnectivityManager)Liveblock.getLiveblock()
				.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		//get Network Info from connectivity Service
		networkInfo = connectivityManager.getActiveNetworkInfo();

		if(networkInfo!=null && networkInfo.isConnectedOrConnecting())
		{
			return true;

		}
		else
		{
			return false;
		}
	}
}
