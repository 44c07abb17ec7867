/*
 * Holds one vehicle listing as plain fields, most of them public strings, each with a getter and
 * setter. Direct field access and the accessors reach the same storage. Brand, series, mileage
 * type, stock number, list id and both purchase-status fields are private and reachable only
 * through their accessors. Nothing is validated or derived: numbers such as year and odometer, and
 * flags such as can_watch, stay as text. The only non-string fields are the byte priType and the
 * int timeStamp and timeExpire.
 */
package com.quarero.datastructures.lists;

public class Vehicle {


    public String statuscode;
    public String ownerId;
    /**
     * This is separate from consignor further down, so setting one leaves the other unchanged.
     */
    public String consignorid;
    public String runId; 
    /**
     * Private, so it is read and written only through getBrand and setBrand.
     */
    private String brand;

    public String conReport;

    public String sale_type; 
    public String autograde;
    public String grade;
    public String mandatoryBPP;

    /**
     * Year and odometer are strings, so comparing them is textual: "9000" sorts after "10000".
     */
    public String year; 
    public String make; 
    public String model; 
    public String odometer; 
    public String colour; 
    public String engine; 
    public String transmission;
    public String intcolor; 
    public String comment; 
    public String photoLink; 

    /**
     * A byte, so it holds -128 to 127.
     */
    public byte priType;
    public String vehId;
    /**
     * Plain ints with no unit or ordering enforced; setTimeExpire does not compare against
     * timeStamp.
     */
    public int timeStamp;
    public int timeExpire;
    /**
     * These flags are kept as text, so tests on them have to use string equality.
     */
    public String inwatch;
    public String can_watch;

    public String concat_desc;
    /**
     * This is also a text flag, with no fixed set of values checked here.
     */
    public String can_proxybid;
    public String lot_type;
    public String vin;
    public String announcement;
    public String vendor_consignors;
    public String consignor;
    public String bodytype;

    private String mileage_type;
    /**
     * purchaseStatus and purchasestatus are two distinct fields that differ only in case. Each has
     * its own accessor pair, and writing one never changes the other.
     */
    private String purchaseStatus;
    private String purchasestatus;
    private String stock_number;
    private String vehListId;

	/**
	 * Leaves every field at its default: null for strings and 0 for priType, timeStamp and
	 * timeExpire.
	 */
	public Vehicle() {

	}

	public String getVehListId() {
		return vehListId;
	}

	public void setVehListId(String vehListId) {
		this.vehListId = vehListId;
	}

	public String getStock_number() {
		return stock_number;
	}

	public void setStock_number(String stock_number) {
		this.stock_number = stock_number;
	}

	/**
	 * Reads the lowercase field, not purchaseStatus.
	 */
	public String getPurchasestatus() {
		return purchasestatus;
	}

	public void setPurchasestatus(String purchasestatus) {
		this.purchasestatus = purchasestatus;
	}

	public String getPurchaseStatus() {
		return purchaseStatus;
	}

	public void setPurchaseStatus(String purchaseStatus) {
		this.purchaseStatus = purchaseStatus;
	}

	public String getMileage_type() {
		return mileage_type;
	}

	public void setMileage_type(String mileage_type) {
		this.mileage_type = mileage_type;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getBrand() {
		return brand;
	}

	public String getConsignorid() {
		return consignorid;
	}

	public void setConsignorid(String consignorid) {
		this.consignorid = consignorid;
	}

	public String getIntcolor() {
		return intcolor;
	}

	public void setIntcolor(String intcolor) {
		this.intcolor = intcolor;
	}

	public String getConsignor() {
		return consignor;
	}

	public void setConsignor(String consignor) {
		this.consignor = consignor;
	}

	public String getBodytype() {
		return bodytype;
	}

	public void setBodytype(String bodytype) {
		this.bodytype = bodytype;
	}

	public String getAnnouncement() {
		return announcement;
	}

	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}

	public String getMandatoryBPP() {
		return mandatoryBPP;
	}

	public void setMandatoryBPP(String mandatoryBPP) {
		this.mandatoryBPP = mandatoryBPP;
	}

	public String getAutograde() {
		return autograde;
	}

	public void setAutograde(String autograde) {
		this.autograde = autograde;
	}

	/**
	 * The series field is declared further down; Java resolves fields at class scope, so its
	 * position does not matter.
	 */
	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public String getSale_type() {
        return sale_type;
    }

    public void setSale_type(String sale_type) {
        this.sale_type = sale_type;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    /**
     * Private like brand, so it is reachable only through getSeries and setSeries.
     */
    private String series;

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getConReport() {
        return conReport;
    }

    public void setConReport(String conReport) {
        this.conReport = conReport;
    }
   
    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getInwatch() {
        return inwatch;
    }

    public void setInwatch(String inwatch) {
        this.inwatch = inwatch;
    }
	

    public String getOdometer() {
        return odometer;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getPhotoLink() {
		return photoLink;
	}

	public void setPhotoLink(String photoLink) {
		this.photoLink = photoLink;
	}

	public byte getPriType() {
        return priType;
    }

    public void setPriType(byte priType) {
        this.priType = priType;
    }

    public String getRunId() {
        return runId;
    }

    public void setRunId(String runId) {
        this.runId = runId;
    }

    public String getStatuscode() {
        return statuscode;
    }

    public void setStatuscode(String statuscode) {
        this.statuscode = statuscode;
    }

    /**
     * Returns the public int field unchanged; it is 0 if never set.
     */
    public int getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getTimeExpire() {
        return timeExpire;
    }

    public void setTimeExpire(int timeExpire) {
        this.timeExpire = timeExpire;
    }

    public String getTransmission() {
        return transmission;
    }

    public void setTransmission(String transmission) {
        this.transmission = transmission;
    }

    public String getVehId() {
        return vehId;
    }

    public void setVehId(String vehId) {
        this.vehId = vehId;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
    
    public String getConcat_desc() {
        return concat_desc;
    }

    public void setConcat_desc(String concat_desc) {
        this.concat_desc = concat_desc;
    }

    public String getLot_type() {
        return lot_type;
    }

    public void setLot_type(String lot_type) {
        this.lot_type = lot_type;
    }

    public String getCan_proxybid() {
        return can_proxybid;
    }

    public void setCan_proxybid(String can_proxybid) {
        this.can_proxybid = can_proxybid;
    }

    public String getCan_watch() {
        return can_watch;
    }

    public void setCan_watch(String can_watch) {
        this.can_watch = can_watch;
    }

    

    /**
     * Stored exactly as given, with no length or format check.
     */
    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getVendor_consignors() {
        return vendor_consignors;
    }

    public void setVendor_consignors(String vendor_consignors) {
        this.vendor_consignors = vendor_consignors;
    }
    
}
