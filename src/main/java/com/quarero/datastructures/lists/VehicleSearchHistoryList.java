/*
 * Groups saved vehicle searches under a list id, an owner id and a type string, extending
 * BaseJsonObject like its items. vehHistories starts null and returns the same list reference
 * passed to setVehHistories.
 */
package com.quarero.datastructures.lists;

import com.quarero.supports.rest_client.base.BaseJsonObject;

import java.util.ArrayList;

public class VehicleSearchHistoryList extends BaseJsonObject{

    /**
     * This priType is a String, while VehicleList and PurchaseList keep it as a byte.
     */
    private String priType;
    private String ownerId;
    private String vehHistoryListId;
    private ArrayList<VehicleSearchHistoryItem> vehHistories;

    public ArrayList<VehicleSearchHistoryItem> getVehHistories() {
        return vehHistories;
    }

    public void setVehHistories(ArrayList<VehicleSearchHistoryItem> vehHistories) {
        this.vehHistories = vehHistories;
    }

    public String getVehHistoryListId() {
        return vehHistoryListId;
    }

    public void setVehHistoryListId(String vehHistoryListId) {
        this.vehHistoryListId = vehHistoryListId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getPriType() {
        return priType;
    }

    public void setPriType(String priType) {
        this.priType = priType;
    }
}
