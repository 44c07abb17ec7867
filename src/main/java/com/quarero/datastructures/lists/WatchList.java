/*
 * Keeps one shared in-memory watch list and answers lookup and counting questions about it.
 * getWatchList lazily creates the shared instance with an empty item list and raises the static
 * needUpdate flag, which other code reads and clears through its static accessors. isWatch and the
 * lane count read the static instance directly without creating it, so before the first
 * getWatchList call they report false and 0. The two location counts resolve a location to its
 * lanes, from MyLocationList or from DataManager.myLiveScheduleList, and add up the per-lane
 * counts.
 */
package com.quarero.datastructures.lists;

import android.util.SparseArray;

import com.quarero.supports.rest_client.DataManager;

import java.util.ArrayList;

public class WatchList {

	private static volatile WatchList watchList = null;
	public ArrayList<WatchItem> watchItems;
	public String statuscode;
	public byte priType;
	public static boolean needUpdate=false;

	private WatchList() {
	}

	public static WatchList getWatchList() {
		if (watchList == null) {
			synchronized (WatchList.class) {
				if (watchList == null) {
					// Built and given its list in a local before being published to the volatile
					// field, so no thread sees the shared reference with watchItems still null.
					// The second null check under the lock keeps two racing threads from each
					// creating an instance.
					WatchList created = new WatchList();
					created.watchItems = new ArrayList<WatchItem>();
					watchList = created;
					needUpdate=true;
				}
			}
		}

		return watchList;
	}

	public void setWatchList(WatchList watchList) {

	}

	public byte getPriType() {
		return priType;
	}

	public void setPriType(byte priType) {
		this.priType = priType;
	}

	public String getStatuscode() {
		return statuscode;
	}

	public void setStatuscode(String statuscode) {
		this.statuscode = statuscode;
	}

	public ArrayList<WatchItem> getWatchItems() {
		return watchItems;
	}

	public void setWatchItems(ArrayList<WatchItem> watchItems) {
		this.watchItems = watchItems;
	}

    public static boolean isNeedUpdate() {
        return needUpdate;
    }

    public static void setNeedUpdate(boolean needUpdate) {
        WatchList.needUpdate = needUpdate;
    }

	public static boolean isWatch(String vehId) {

		if (vehId != null) {
			if(WatchList.watchList!=null && WatchList.watchList.getWatchItems()!=null)
			for (int i = 0; i < WatchList.watchList.getWatchItems().size(); i++) {

				WatchItem item = WatchList.watchList.getWatchItems().get(i);

				if (item != null && item.getVehId() != null
						&& item.getVehId().equals(vehId)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Counts items whose vehListId equals lane by String equality, so "12" matches but "012" does
	 * not. With autoBidOnly, an item counts only if its vehId also has a non-null entry in
	 * ProxyBidList's proxyBidItemsMap; for example, three items in lane "12" with one such entry
	 * give 3, or 1. A null lane returns 0.
	 */
	public static int getWatchListCountLane(String lane, boolean autoBidOnly) {

		if (lane != null) {

			int count = 0;

			if (watchList != null) {

				ArrayList<WatchItem> watchItems = watchList.getWatchItems();

				if (watchItems != null) {

					for (WatchItem watchItem : watchItems) {

						if (watchItem.getVehListId() != null && watchItem.getVehListId().equals(lane)) {

							if(autoBidOnly){

								if(com.quarero.datastructures.lists.ProxyBidList.getProxyBidList().proxyBidItemsMap!=null &&
										com.quarero.datastructures.lists.ProxyBidList.getProxyBidList().proxyBidItemsMap.get(watchItem.getVehId())!=null) {
									count++;
								}

							}else {
								count++;
							}
						}
					}
				}
			}

			return count;
		}

		return 0;
	}

	public static int getWatchListCountLocation(int locationId, boolean autoBidOnly) {

		int count = 0;

		SparseArray<MyLocation> map = MyLocationList.getMyLocationList().locations;

		if (map != null) {

			MyLocation location = map.get(locationId);

			if (location != null) {

				ArrayList<Lane> lanes = location.lanes;

				if (lanes != null) {

					for (Lane lane : lanes) {

						// The int auction ID becomes a lane key by string concatenation, so
						// auction ID 7 is counted as lane "7".
						count = count + getWatchListCountLane("" + lane.getAuctionId(), autoBidOnly);
					}
				}
			}
		}

		return count;
	}

	public static int getWatchListCountLocation(String locationID, boolean autoBidOnly) {

		int count = 0;

		if(locationID!=null)
		if (DataManager.myLiveScheduleList != null && DataManager.myLiveScheduleList.locations!=null) {

			LiveScheduleLocation location = DataManager.myLiveScheduleList.locations.get(locationID);

			if (location != null) {

				ArrayList<LiveScheduleLane> lanes = location.getLanes();

				if (lanes != null) {

					for (LiveScheduleLane lane : lanes) {

						count = count + getWatchListCountLane(lane.getId(), autoBidOnly);
					}
				}
			}
		}

		return count;
	}

}
