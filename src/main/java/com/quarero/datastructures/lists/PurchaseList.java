/*
 * Groups purchase items with a status code and a byte type. The constructor starts an empty list,
 * so getPurchaseItems returns null only after null is set through setPurchaseItems or the public
 * field.
 */
package com.quarero.datastructures.lists;

import java.util.ArrayList;

public class PurchaseList {
    public byte priType;
    public String statuscode;
    public ArrayList<PurchaseItem> purchaseItems;

    public PurchaseList() {
        purchaseItems = new ArrayList<>();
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

    public ArrayList<PurchaseItem> getPurchaseItems() {
        return purchaseItems;
    }

    public void setPurchaseItems(ArrayList<PurchaseItem> purchaseItems) {
        this.purchaseItems = purchaseItems;
    }


}
