/*
 * Holds one vehicle record as plain private fields, each with a getter and setter, and turns it
 * into the two list types this package imports. toLiveLot copies a subset through LiveLot setters
 * and renames several fields on the way. toVehicle copies every field, mostly by writing Vehicle's
 * fields directly and the rest through setters. No accessor checks or converts its input, so unset
 * Strings stay null and the int and byte fields stay 0 until set. Each conversion builds a new
 * object and leaves this one unchanged.
 */
package com.quarero.supports.rest_client.json_obj;

import com.quarero.datastructures.lists.LiveLot;
import com.quarero.datastructures.lists.Vehicle;

public class LiveVehicleList {
    private String model;
    private String consignorid;
    /**
     * List-level id, kept apart from vehId: toLiveLot passes it to setVehListId, while vehId
     * becomes the lot ID.
     */
    private String vehListId;
    private String ownerId;
    private String purchaseStatus;
    /**
     * Passed to setRun_num in toLiveLot and to runId in toVehicle.
     */
    private String runId;
    private String sale_type;
    private String autograde;
    /**
     * Numeric, unlike most fields here, and 0 when never set. toVehicle copies it to timeStamp;
     * toLiveLot leaves it out.
     */
    private int timestamp;
    private String colour;
    private String consignor;
    /**
     * Becomes the LotID in toLiveLot and stays vehId in toVehicle.
     */
    private String vehId;
    private String vin;
    private String bodytype;
    private String grade;
    private String year;
    private String conReport;
    private String mandatoryBPP;
    private String announcement;
    private String engine;
    private String can_proxybid;
    private String odometer;
    /**
     * A single byte, 0 unless set. Only toVehicle carries it over.
     */
    private byte priType;
    private String lot_type;
    private String transmission;
    private String stock_number;
    /**
     * An int like timestamp, 0 unless set. Only toVehicle carries it over.
     */
    private int timeExpire;
    private String can_watch;
    private String intcolor;
    private String mileage_type;
    /**
     * toLiveLot uses it twice: wrapped in tags for the photos value, and unchanged for the
     * thumbnail.
     */
    private String photoLink;
    private String brand;
    private String inwatch;
    private String concat_desc;
    private String comment;
    private String statuscode;
    private String make;
    /**
     * Read only by its own accessors and the two conversions. toString prints neither this field
     * nor series.
     */
    private String vendor_consignors;
    private String series;


    public String getVendor_consignors() {
        return vendor_consignors;
    }

    public void setVendor_consignors(String vendor_consignors) {
        this.vendor_consignors = vendor_consignors;
    }

    public String getConsignorid ()
    {
        return consignorid;
    }

    public void setConsignorid (String consignorid)
    {
        this.consignorid = consignorid;
    }

    public String getModel ()
    {
        return model;
    }

    public void setModel (String model)
    {
        this.model = model;
    }

    public String getOwnerId ()
    {
        return ownerId;
    }

    public void setOwnerId (String ownerId)
    {
        this.ownerId = ownerId;
    }

    public String getVehListId() {
        return vehListId;
    }

    public void setVehListId(String vehListId) {
        this.vehListId = vehListId;
    }

    public String getPurchaseStatus ()
    {
        return purchaseStatus;
    }

    public void setPurchaseStatus (String purchaseStatus)
    {
        this.purchaseStatus = purchaseStatus;
    }

    public String getRunId ()
    {
        return runId;
    }

    public void setRunId (String runId)
    {
        this.runId = runId;
    }

    public String getSale_type ()
    {
        return sale_type;
    }

    public void setSale_type (String sale_type)
    {
        this.sale_type = sale_type;
    }

    public String getAutograde ()
    {
        return autograde;
    }

    public void setAutograde (String autograde)
    {
        this.autograde = autograde;
    }

    public int getTimestamp ()
    {
        return timestamp;
    }

    public void setTimestamp (int timestamp)
    {
        this.timestamp = timestamp;
    }

    public String getColour ()
    {
        return colour;
    }

    public void setColour (String colour)
    {
        this.colour = colour;
    }

    public String getConsignor ()
    {
        return consignor;
    }

    public void setConsignor (String consignor)
    {
        this.consignor = consignor;
    }

    public String getVehId ()
    {
        return vehId;
    }

    public void setVehId (String vehId)
    {
        this.vehId = vehId;
    }

    public String getVin ()
    {
        return vin;
    }

    public void setVin (String vin)
    {
        this.vin = vin;
    }

    public String getBodytype ()
    {
        return bodytype;
    }

    public void setBodytype (String bodytype)
    {
        this.bodytype = bodytype;
    }

    public String getGrade ()
    {
        return grade;
    }

    public void setGrade (String grade)
    {
        this.grade = grade;
    }

    public String getYear ()
    {
        return year;
    }

    public void setYear (String year)
    {
        this.year = year;
    }

    public String getConReport ()
    {
        return conReport;
    }

    public void setConReport (String conReport)
    {
        this.conReport = conReport;
    }

    public String getMandatoryBPP ()
    {
        return mandatoryBPP;
    }

    public void setMandatoryBPP (String mandatoryBPP)
    {
        this.mandatoryBPP = mandatoryBPP;
    }

    public String getAnnouncement ()
    {
        return announcement;
    }

    public void setAnnouncement (String announcement)
    {
        this.announcement = announcement;
    }

    public String getEngine ()
    {
        return engine;
    }

    public void setEngine (String engine)
    {
        this.engine = engine;
    }

    public String getCan_proxybid ()
    {
        return can_proxybid;
    }

    public void setCan_proxybid (String can_proxybid)
    {
        this.can_proxybid = can_proxybid;
    }

    public String getOdometer ()
    {
        return odometer;
    }

    public void setOdometer (String odometer)
    {
        this.odometer = odometer;
    }

    public byte getPriType ()
    {
        return priType;
    }

    public void setPriType (byte priType)
    {
        this.priType = priType;
    }

    public String getLot_type ()
    {
        return lot_type;
    }

    public void setLot_type (String lot_type)
    {
        this.lot_type = lot_type;
    }

    public String getTransmission ()
    {
        return transmission;
    }

    public void setTransmission (String transmission)
    {
        this.transmission = transmission;
    }

    public String getStock_number ()
    {
        return stock_number;
    }

    public void setStock_number (String stock_number)
    {
        this.stock_number = stock_number;
    }

    public int getTimeExpire ()
    {
        return timeExpire;
    }

    public void setTimeExpire (int timeExpire)
    {
        this.timeExpire = timeExpire;
    }

    public String getCan_watch ()
    {
        return can_watch;
    }

    public void setCan_watch (String can_watch)
    {
        this.can_watch = can_watch;
    }

    public String getIntcolor ()
    {
        return intcolor;
    }

    public void setIntcolor (String intcolor)
    {
        this.intcolor = intcolor;
    }

    public String getMileage_type ()
    {
        return mileage_type;
    }

    public void setMileage_type (String mileage_type)
    {
        this.mileage_type = mileage_type;
    }

    public String getPhotoLink ()
    {
        return photoLink;
    }

    public void setPhotoLink (String photoLink)
    {
        this.photoLink = photoLink;
    }

    public String getBrand ()
    {
        return brand;
    }

    public void setBrand (String brand)
    {
        this.brand = brand;
    }

    public String getInwatch ()
    {
        return inwatch;
    }

    public void setInwatch (String inwatch)
    {
        this.inwatch = inwatch;
    }

    public String getConcat_desc ()
    {
        return concat_desc;
    }

    public void setConcat_desc (String concat_desc)
    {
        this.concat_desc = concat_desc;
    }

    public String getComment ()
    {
        return comment;
    }

    public void setComment (String comment)
    {
        this.comment = comment;
    }

    public String getStatuscode ()
    {
        return statuscode;
    }

    public void setStatuscode (String statuscode)
    {
        this.statuscode = statuscode;
    }

    public String getMake ()
    {
        return make;
    }

    public void setMake (String make)
    {
        this.make = make;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    @Override
    public String toString()
    {
        // Prints the fields as "name = value" pairs under a ClassPojo label, in an order that
        // differs from the declarations. Null Strings appear as null through string concatenation.
        // vendor_consignors and series are not included, so a log line built from it will not show
        // them.
        return "ClassPojo [consignorid = "+consignorid+", model = "+model+", ownerId = "+ownerId+", vehListId = "+ vehListId+", purchaseStatus = "+purchaseStatus+", runId = "+runId+", sale_type = "+sale_type
                +", autograde = "+autograde+", timestamp = "+timestamp+", colour = "+colour+", consignor = "+consignor+", vehId = "+vehId+", vin = "+vin+", bodytype = "+bodytype+", grade = "+grade+
                ", year = "+year+", conReport = "+conReport+", mandatoryBPP = "+mandatoryBPP+", announcement = "+announcement+", engine = "+engine+", can_proxybid = "+can_proxybid+", odometer = "+
                odometer+", priType = "+priType+", lot_type = "+lot_type+", transmission = "+transmission+", stock_number = "+stock_number+", timeExpire = "+timeExpire+", can_watch = "+can_watch+
                ", intcolor = "+intcolor+", mileage_type = "+mileage_type+", photoLink = "+photoLink+", brand = "+brand+", inwatch = "+inwatch+", concat_desc = "+concat_desc+", comment = "+comment+
                ", statuscode = "+statuscode+", make = "+make+"]";
    }


    /**
     * Builds a fresh LiveLot from this record, with several names changing on the way: colour goes
     * to setColor, runId to setRun_num, vin to setVIN and vehId to setLotID. ownerId, timestamp,
     * conReport, priType, timeExpire, brand, comment and statuscode are not copied, so a LiveLot
     * built here gets none of them from this record.
     */
    public LiveLot toLiveLot() {
        LiveLot l = new LiveLot();
        l.setInwatch(inwatch);
        l.setColor(colour);
        l.setRun_num(runId);
        l.setMake(make);
        l.setModel(model);
        l.setOdometer(odometer);
        l.setVIN(vin);
        l.setYear(year);
        l.setLotID(vehId);
        // Wraps photoLink in win tags, so "a.jpg" becomes "<win>a.jpg</win>". A null photoLink
        // becomes the text "<win>null</win>", because concatenation prints null.
        l.setPhotos("<win>" + photoLink + "</win>");
        l.setLot_type(lot_type);
        l.setConcat_desc(concat_desc);
        l.setVendor_consignors(vendor_consignors);
        l.setSale_type(sale_type);
        l.setGrade(grade);
        l.setCan_watch(can_watch);
        l.setCan_proxybid(can_proxybid);
        l.setVehListId(vehListId);
        l.setAutograde(autograde);
        l.setMandatoryBPP(mandatoryBPP);
        l.setIntcolor(intcolor);
        l.setBodytype(bodytype);
        l.setAnnouncement(announcement);
        l.setConsignor(consignor);
        l.setConsignorid(consignorid);
        // The same status goes to both differently cased setters. When changing how purchaseStatus
        // maps, change both lines.
        l.setPurchaseStatus(purchaseStatus);
        l.setPurchasestatus(purchaseStatus);
        l.setStock_number(stock_number);
        l.setMileage_type(mileage_type);
        l.setSeries(series);
        l.setEngine(engine);
        l.setTransmission(transmission);
        // Passes photoLink unwrapped, so the thumbnail and photos values differ only by the win
        // tags.
        l.setThumb(photoLink);

        return l;
    }





    /**
     * Builds a fresh Vehicle that carries every field of this record. Most values are written
     * straight into Vehicle's fields, and the last group goes through setters. String references
     * are copied, not cloned. Numbers keep their type, so priType stays a byte and timestamp lands
     * in timeStamp.
     */
    public Vehicle toVehicle() {
        Vehicle vehicle = new Vehicle();
        vehicle.colour = colour;
        vehicle.comment = comment;
        vehicle.conReport = conReport;
        vehicle.engine = engine;
        vehicle.make = make;
        vehicle.model = model;
        vehicle.inwatch = inwatch;
        vehicle.odometer = odometer;
        vehicle.ownerId = ownerId;
        vehicle.photoLink = photoLink;
        vehicle.priType = priType;
        vehicle.runId = runId;
        vehicle.statuscode = statuscode;
        vehicle.timeStamp = timestamp;
        vehicle.timeExpire = timeExpire;
        vehicle.transmission = transmission;
        vehicle.vehId = vehId;
        vehicle.year = year;
        vehicle.concat_desc = concat_desc;
        vehicle.lot_type = lot_type;
        vehicle.can_proxybid = can_proxybid;
        vehicle.can_watch = can_watch;
        vehicle.vin = vin;
        vehicle.vendor_consignors = vendor_consignors;
        vehicle.grade = grade;
        vehicle.sale_type = sale_type;
        vehicle.autograde = autograde;
        vehicle.mandatoryBPP = mandatoryBPP;
        vehicle.consignor = consignor;
        vehicle.bodytype = bodytype;
        vehicle.announcement = announcement;
        vehicle.consignorid = consignorid;
        vehicle.intcolor = intcolor;
        // As in toLiveLot, both cased purchase status setters get the same value.
        vehicle.setPurchasestatus(purchaseStatus);
        vehicle.setPurchaseStatus(purchaseStatus);
        vehicle.setBrand(brand);
        vehicle.setMileage_type(mileage_type);
        vehicle.setStock_number(stock_number);
        vehicle.setVehListId(vehListId);
        vehicle.setSeries(series);
        return vehicle;
    }


}
