/*
 * Turns XML response bodies into the app's list and vehicle objects with XStream. Each parse
 * method builds a fresh restricted parser through createParser, stores it in the shared static
 * field, registers the aliases and implicit collections for its own root type, and casts the
 * result of fromXML. An XStreamException is logged through parseErrorHandler and again under the
 * component name, then turned into a null return, so callers must handle null.
 */
package com.quarero.supports.utilities;

import android.util.Log;

import com.quarero.datastructures.lists.BasicLocation;
import com.quarero.datastructures.lists.BasicLocationList;
import com.quarero.datastructures.lists.Lane;
import com.quarero.datastructures.lists.ProxyBidItem;
import com.quarero.datastructures.lists.ProxyBidList;
import com.quarero.datastructures.lists.PurchaseItem;
import com.quarero.datastructures.lists.PurchaseList;
import com.quarero.datastructures.lists.Vehicle;
import com.quarero.datastructures.lists.VehicleSearchResultList;
import com.quarero.datastructures.lists.WatchItem;
import com.quarero.datastructures.lists.WatchList;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.io.xml.DomDriver;

public class XmlParser {
	
	/**
	 * Built once when the class loads and replaced by each parse call, so after a call it holds
	 * the aliases of whichever method ran last.
	 */
	public static XStream xmlParser = createParser();;	
	
	/**
	 * After the default security setup, only XStream's default types plus classes under
	 * com.quarero.datastructures and its subpackages can be built. Any other class name
	 * in the XML throws an XStreamException, which the parse methods turn into null.
	 */
	private static XStream createParser(){
		XStream parser = new XStream(new DomDriver());
		XStream.setupDefaultSecurity(parser);
		parser.allowTypesByWildcard(new String[]{"com.quarero.datastructures.**"});
		return parser;
	}
	
	public static BasicLocationList parseLocationList(String content){
		// Starting from a new parser keeps the alias sets apart; for example "vehs" maps to
		// WatchItem in parseWatchList but to PurchaseItem in parsePurchaseListXml.
		xmlParser = createParser();
		xmlParser.alias("laiLocList", BasicLocationList.class);
		xmlParser.alias("locs", BasicLocation.class);
		xmlParser.alias("lanes", Lane.class);
		// Implicit collections let repeated locs elements sit directly inside the root and fill
		// the locations field, and lanes elements fill each location's lanes field, with no
		// wrapper element.
		xmlParser.addImplicitCollection(BasicLocationList.class, "locations");
		xmlParser.addImplicitCollection(BasicLocation.class, "lanes");
		try{
			// The cast is outside the caught exception type: a root that maps to another allowed
			// class raises ClassCastException to the caller instead of returning null.
			return (BasicLocationList)xmlParser.fromXML(content);
		}catch(XStreamException ex){
			parseErrorHandler(ex.getCause(),"Locationlist");
			Log.e("Locationlist", ex.getMessage());
		}
		return null;
	}

	
	public static ProxyBidList parseProxyBidList(String content){
		xmlParser = createParser();
		xmlParser.alias("laiProxyBidList", ProxyBidList.class);
		xmlParser.alias("proxyBids", ProxyBidItem.class);
		
		xmlParser.addImplicitCollection(ProxyBidList.class, "proxyBidItems");
		
		try{
			return (ProxyBidList)xmlParser.fromXML(content);
		}catch(XStreamException ex){
			parseErrorHandler(ex.getCause(),"Proxy Bid List");
			Log.e("Proxy Bid List", ex.getMessage());
		}
		return null;
	
	}
	
	public static WatchList parseWatchList(String content){
		xmlParser = createParser();
		xmlParser.alias("laiWatchList", WatchList.class);
		xmlParser.alias("vehs", WatchItem.class);
		xmlParser.addImplicitCollection(WatchList.class, "watchItems");
		
		try{
			return (WatchList)xmlParser.fromXML(content);
		}catch(XStreamException ex){
			parseErrorHandler(ex.getCause(),"Watch List");
			Log.e("Watch List", ex.getMessage());
		}
		return null;
		
	}

       
	/**
	 * Maps only the root element; no implicit collection is registered for a single vehicle.
	 */
	public static Vehicle parseSingleVehicleInfoXml(String content){
		xmlParser = createParser();
		xmlParser.alias("laiVehicle", Vehicle.class);
		try{
			return (Vehicle)xmlParser.fromXML(content);
		}catch(XStreamException ex){
			parseErrorHandler(ex.getCause(),"Single Vehicle Info");
			Log.e("Single Vehicle Info", ex.getMessage());
		}
		return null;
	 }

	
	
	public static PurchaseList parsePurchaseListXml(String content){
		xmlParser = createParser();
		xmlParser.alias("laiPurchaseList", PurchaseList.class);
		xmlParser.alias("vehs", PurchaseItem.class);
		xmlParser.addImplicitCollection(PurchaseList.class, "purchaseItems");
		
		try{
			return (PurchaseList)xmlParser.fromXML(content);
		}catch(XStreamException ex){
			parseErrorHandler(ex.getCause(),"Purchase List");
			Log.e("Purchase List", ex.getMessage());
		}
		return null;
		
	}
	
	public static VehicleSearchResultList parseVehicleSearchResults(String content){  
		xmlParser = createParser();
		xmlParser.alias("laiVehSearchResultList", VehicleSearchResultList.class);
		// Each results element becomes a Vehicle, and the implicit collection gathers them into
		// the field that is also named results.
		xmlParser.alias("results", Vehicle.class);
		xmlParser.addImplicitCollection(VehicleSearchResultList.class, "results");
		
		try{
			return (VehicleSearchResultList)xmlParser.fromXML(content);
		}catch(XStreamException ex){
			parseErrorHandler(ex.getCause(),"Vehicle Search Result List");
			Log.e("Vehicle Search", ex.getMessage());
		}
		return null;
	}
	
	
	

	/**
	 * Logs at error level with the throwable's stack trace; the cause passed in may be null when
	 * the XStreamException wraps nothing.
	 */
	public static void parseErrorHandler(Throwable tr, final String component){
		Log.e(component, "error", tr);
	}

}
