/*
 * Carries a sale id and an auto-join flag between Android components as a Parcelable. The flag is
 * stored as an int, mapped from a boolean by the public constructor, and written and read as two
 * ints in a fixed order by writeToParcel and the private Parcel constructor. CREATOR is the hook
 * Android uses to rebuild instances.
 */
package com.quarero.modules.bidding;

import android.os.Parcel;
import android.os.Parcelable;

public class SaleItemInput implements Parcelable {
    private int saleId;
    /**
     * Kept as an int so it can be written straight to a Parcel; isAutoJoint treats any non-zero
     * value as true.
     */
    private int autoJoint = 0;

    public SaleItemInput(int saleId, boolean isAutoJoint) {
        this.saleId = saleId;
        this.autoJoint = isAutoJoint? 1 : 0;
    }

    /**
     * Reads must follow the order writeToParcel writes: saleId first, then autoJoint.
     */
    private SaleItemInput(Parcel in) {
        this.saleId = in.readInt();
        this.autoJoint = in.readInt();
    }

    public int getSaleId() {
        return saleId;
    }

    public void setSaleId(int saleId) {
        this.saleId = saleId;
    }

    public boolean isAutoJoint() {
        return autoJoint != 0;
    }

    /**
     * Takes the raw int, so setAutoJoint(2) still makes isAutoJoint return true.
     */
    public void setAutoJoint(int autoJoint) {
        this.autoJoint = autoJoint;
    }

    public int getAutoJoint() {
        return this.autoJoint;
    }

    /**
     * Equality looks only at saleId, so two inputs with the same id but different auto-join values
     * compare equal.
     */
    @Override
    public boolean equals(Object toBeCompared) {
        boolean result = false;
        if (toBeCompared != null) {
            if ((toBeCompared instanceof SaleItemInput)
                    && this.saleId == ((SaleItemInput)toBeCompared).getSaleId()) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.saleId);
        dest.writeInt(this.autoJoint);
    }

    /**
     * Android calls createFromParcel to rebuild an instance and newArray to size arrays of them.
     */
    public static final Parcelable.Creator<SaleItemInput> CREATOR
            = new Parcelable.Creator<SaleItemInput>() {
        @Override
        public SaleItemInput createFromParcel(Parcel in) {
            return new SaleItemInput(in);
        }


        @Override
        public SaleItemInput[] newArray(int size) {
            return new SaleItemInput[size];
        }
    };
}
