/*
 * Holds one auction lot's vehicle and bidding values as strings, filled through setters and read
 * through getters, and lets Android pass a lot between components as a Parcel. writeToParcel and
 * the private Parcel constructor move 26 of the fields in one fixed order. CREATOR is the entry
 * point Android uses to rebuild a lot from that stream. The watch flag is the only derived value:
 * getInwatch checks WatchList by lot id before falling back to the stored flag.
 */
package com.quarero.datastructures.lists;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Implementing Parcelable lets a lot be placed in an Intent or Bundle; the CREATOR field below is
 * what Android calls to read it back.
 */
public class LiveLot implements Parcelable {
    /**
     * Every field is a String, including prices, odometer and year, and no parsing or checking
     * happens here, so callers get back exactly what was set, or null.
     */
    private String Buy_It_Now_Price;
    private String Color;
    private String run_num;
    private String Make;
    private String Model;
    private String odometer;
    private String Reserve;
    private String VIN;
    private String Year;
    private String LotID;
    private String Detail_Link;
    private String grade;

    private String askPrice;

    private String curPrice;
    private String photos;
    private String thumb;
    private String lot_type;
    private String concat_desc;
    private String vendor_consignors;

    private String sale_type;

    private String MandatoryBPP;

    private String can_watch;
    private String can_proxybid;

    private String vehListId;
    private String intcolor;
    private String bodytype;
    private String announcement;
    private String consignor;
    private String inwatch;
    private String consignorid;
    private String mileage_type;
    /**
     * purchasestatus and purchaseStatus differ only in case but are separate fields with separate
     * accessor pairs, so a value set through one pair is not visible through the other.
     */
    private String purchasestatus;
    private String autograde;
    private String stock_number;
    private String series;

    private String engine;
    private String transmission;
    private String purchaseStatus;

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public String getTransmission() {
        return transmission;
    }

    public void setTransmission(String transmission) {
        this.transmission = transmission;
    }

    public String getPurchaseStatus() {
        return purchaseStatus;
    }

    public void setPurchaseStatus(String purchaseStatus) {
        this.purchaseStatus = purchaseStatus;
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

    public String getCan_watch() {
        return can_watch;
    }

    public void setCan_watch(String can_watch) {
        this.can_watch = can_watch;
    }

    public String getCan_proxybid() {
        return can_proxybid;
    }

    public void setCan_proxybid(String can_proxybid) {
        this.can_proxybid = can_proxybid;
    }

    public String getVehListId() {
        return vehListId;
    }

    public void setVehListId(String vehListId) {
        this.vehListId = vehListId;
    }

    public String getIntcolor() {
        return intcolor;
    }

    public void setIntcolor(String intcolor) {
        this.intcolor = intcolor;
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

    public String getConsignor() {
        return consignor;
    }

    public void setConsignor(String consignor) {
        this.consignor = consignor;
    }

    public String getConsignorid() {
        return consignorid;
    }

    public void setConsignorid(String consignorid) {
        this.consignorid = consignorid;
    }

    public String getPurchasestatus() {
        return purchasestatus;
    }

    public void setPurchasestatus(String purchasestatus) {
        this.purchasestatus = purchasestatus;
    }

    public String getAutograde() {
        return autograde;
    }

    public void setAutograde(String autograde) {
        this.autograde = autograde;
    }

    public void setStock_number(String stock_number){
        this.stock_number = stock_number;
    }

    public String getStock_number(){
        return this.stock_number;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    /**
     * Used when a lot is built field by field through setters; every field starts null.
     */
    public LiveLot() {
        super();
    }

    /**
     * Returns "Yes" when WatchList.isWatch reports this LotID. Otherwise it returns "Yes" only if
     * the stored flag is exactly "Yes" (case-sensitive), and lowercase "no" in every other case,
     * including a null flag; for example, a stored "yes" with no WatchList hit gives "no". The
     * stored field is not changed, and writeToParcel writes the stored flag, not this computed
     * answer.
     */
    public String getInwatch() {
        return WatchList.isWatch(LotID) ? "Yes" : (inwatch != null && inwatch.equals("Yes")) ? "Yes" : "no";
    }

    public void setInwatch(String inwatch) {
        this.inwatch = inwatch;
    }

    public String getBuy_It_Now_Price() {
        return Buy_It_Now_Price;
    }

    public void setBuy_It_Now_Price(String buy_It_Now_Price) {
        Buy_It_Now_Price = buy_It_Now_Price;
    }

    public String getColor() {
        return Color;
    }

    public void setColor(String color) {
        Color = color;
    }

    public String getRun_num() {
        return run_num;
    }

    public void setRun_num(String run_num) {
        this.run_num = run_num;
    }

    public String getMake() {
        return Make;
    }

    public void setMake(String make) {
        Make = make;
    }

    public String getModel() {
        return Model;
    }

    public void setModel(String model) {
        Model = model;
    }

    public String getOdometer() {
        return odometer;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    public String getReserve() {
        return Reserve;
    }

    public void setReserve(String reserve) {
        Reserve = reserve;
    }

    public String getVIN() {
        return VIN;
    }

    public void setVIN(String vIN) {
        VIN = vIN;
    }

    public String getYear() {
        return Year;
    }

    public void setYear(String year) {
        Year = year;
    }

    public String getLotID() {
        return LotID;
    }

    public void setLotID(String lotID) {
        LotID = lotID;
    }

    public String getDetail_Link() {
        return Detail_Link;
    }

    public void setDetail_Link(String detail_Link) {
        Detail_Link = detail_Link;
    }

    public String getAskPrice() {
        return askPrice;
    }

    public void setAskPrice(String askPrice) {
        this.askPrice = askPrice;
    }

    public String getCurPrice() {
        return curPrice;
    }

    public void setCurPrice(String curPrice) {
        this.curPrice = curPrice;
    }

    public String getPhotos() {
        return photos;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getLot_type() {
        return lot_type;
    }

    public void setLot_type(String lot_type) {
        this.lot_type = lot_type;
    }

    public String getConcat_desc() {
        return concat_desc;
    }

    public void setConcat_desc(String concat_desc) {
        this.concat_desc = concat_desc;
    }

    public String getVendor_consignors() {
        return vendor_consignors;
    }

    public void setVendor_consignors(String vendor_consignors) {
        this.vendor_consignors = vendor_consignors;
    }

    public String getMileage_type() {
        return mileage_type;
    }

    public void setMileage_type(String mileage_type) {
        this.mileage_type = mileage_type;
    }

    public String getMandatoryBPP() {
        return MandatoryBPP;
    }

    public void setMandatoryBPP(String mandatoryBPP) {
        MandatoryBPP = mandatoryBPP;
    }

    /**
     * Reads strings in exactly the order writeToParcel writes them; Parcel values are positional,
     * so adding, removing or reordering a field on one side only shifts every later value into the
     * wrong field. grade, sale_type, MandatoryBPP, can_watch, can_proxybid, purchasestatus,
     * autograde, stock_number, engine, transmission and purchaseStatus are not in the stream, so
     * they come back null after a round trip.
     */
    private LiveLot(Parcel in){
        askPrice = in.readString();
        curPrice = in.readString();
        inwatch = in.readString();
        Buy_It_Now_Price = in.readString();
        Color = in.readString();
        run_num = in.readString();
        Make = in.readString();
        Model = in.readString();
        odometer = in.readString();
        Reserve = in.readString();
        VIN = in.readString();
        Year = in.readString();
        LotID = in.readString();
        Detail_Link = in.readString();
        photos = in.readString();
        thumb = in.readString();
        lot_type = in.readString();
        concat_desc = in.readString();
        vendor_consignors = in.readString();
        intcolor = in.readString();
        bodytype = in.readString();
        announcement = in.readString();
        consignor = in.readString();
        consignorid = in.readString();
        mileage_type = in.readString();
        series = in.readString();
    }

    /**
     * Returns 0 because the lot writes only strings and no file descriptors into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the 26 parceled fields in the order the Parcel constructor reads them; flags is
     * ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(askPrice);
        dest.writeString(curPrice);
        dest.writeString(this.inwatch);
        dest.writeString(Buy_It_Now_Price);
        dest.writeString(Color);
        dest.writeString(run_num);
        dest.writeString(Make);
        dest.writeString(Model);
        dest.writeString(odometer);
        dest.writeString(Reserve);
        dest.writeString(VIN);
        dest.writeString(Year);
        dest.writeString(LotID);
        dest.writeString(Detail_Link);
        dest.writeString(photos);
        dest.writeString(thumb);
        dest.writeString(lot_type);
        dest.writeString(concat_desc);
        dest.writeString(vendor_consignors);
        dest.writeString(intcolor);
        dest.writeString(bodytype);
        dest.writeString(announcement);
        dest.writeString(consignor);
        dest.writeString(consignorid);
        dest.writeString(mileage_type);
        dest.writeString(series);
    }

    /**
     * Android's Parcelable contract requires this public static CREATOR; createFromParcel
     * delegates to the private Parcel constructor, and newArray returns an array of the requested
     * size whose slots are all null.
     */
    public static final Parcelable.Creator<LiveLot> CREATOR
            = new Parcelable.Creator<LiveLot>() {
        @Override
        public LiveLot createFromParcel(Parcel in) {
            return new LiveLot(in);
        }

        @Override
        public LiveLot[] newArray(int size) {
            return new LiveLot[size];
        }
    };


}
