/*
 * Holds the text fields describing one vehicle in a run list and lets a row be passed between
 * Android components as a Parcelable. Values are set through plain setters. writeToParcel emits
 * twenty of the fields in a fixed order, and the private Parcel constructor reads them back in
 * that same order. CREATOR lets the framework rebuild single rows and arrays of rows. The detail
 * pager keeps an array of these rows, matches one by vehicle id to pick its first page, and uses
 * the auction id for the city and lane names it sends to tracking.
 */
package com.quarero.modules.runlist;

import android.os.Parcel;
import android.os.Parcelable;

public class VehicleRow implements Parcelable{
		/**
		 * The key the detail pager compares against its "vehicleId" argument to pick the starting
		 * page.
		 */
		private String vehicleId;
		/**
		 * Passed to MyLocationList to look up the city and lane names for tracking events.
		 */
		private String auctionId;
		private String year;
		private String make;
		private String modle;
		private String mandatoryBPP;
		private String vin;
		private String exterior_color;
		private String odometer;
		private String start_date;
		private String auction;
		private String lane;
		private String run;
		private String bodyyType;
		private String consignorid;
		private String consignorname;
		private String engine;
		private String transmission;
		private String mileage_type;
		private String series;
		/**
		 * grade, autograde and photoLink are not written to the parcel, so a row rebuilt through
		 * CREATOR has them null.
		 */
		private String grade;
		private String autograde;
		private String photoLink;

		public String getGrade() {
			return grade;
		}

		public void setGrade(String grade) {
			this.grade = grade;
		}

		public String getAutograde() {
			return autograde;
		}

		public void setAutograde(String autograde) {
			this.autograde = autograde;
		}

		public String getPhotoLink() {
			return photoLink;
		}

		public void setPhotoLink(String photoLink) {
			this.photoLink = photoLink;
		}

		public String getEngine() {
			return engine;
		}

		public void setEngine(String engine) {
			this.engine = engine;
		}

		public void setTransmission(String transimission) {
			this.transmission = transimission;
		}

		public String getTransmission() {
			return transmission;
		}

		public String getConsignorname() {
			return consignorname;
		}

		public void setConsignorname(String consignorname) {
			this.consignorname = consignorname;
		}

		public String getConsignorid() {
			return consignorid;
		}

		public void setConsignorid(String consignorid) {
			this.consignorid = consignorid;
		}

		/**
		 * Leaves every field null; rows are filled through the setters.
		 */
		public VehicleRow() {
		}

		public String getBodyyType() {
			return bodyyType;
		}

		public void setBodyyType(String bodyyType) {
			this.bodyyType = bodyyType;
		}

		public String getVin() {
			return vin;
		}

		public void setVin(String vin) {
			this.vin = vin;
		}

		public String getExterior_color() {
			return exterior_color;
		}

		public void setExterior_color(String exterior_color) {
			this.exterior_color = exterior_color;
		}

		public String getOdometer() {
			return odometer;
		}

		public void setOdometer(String odometer) {
			this.odometer = odometer;
		}

		public String getStart_date() {
			return start_date;
		}

		public void setStart_date(String start_date) {
			this.start_date = start_date;
		}

		public String getAuction() {
			return auction;
		}

		public void setAuction(String auction) {
			this.auction = auction;
		}

		public String getLane() {
			return lane;
		}

		public void setLane(String lane) {
			this.lane = lane;
		}

		public String getRun() {
			return run;
		}

		public void setRun(String run) {
			this.run = run;
		}

		public String getVehicleId() {
			return vehicleId;
		}

		public void setVehicleId(String vehicleId) {
			this.vehicleId = vehicleId;
		}

		public String getAuctionId() {
			return auctionId;
		}

		public void setAuctionId(String auctionId) {
			this.auctionId = auctionId;
		}

		public String getYear() {
			return year;
		}

		public void setYear(String year) {
			this.year = year;
		}

		public String getMake() {
			return make;
		}

		public void setMake(String make) {
			this.make = make;
		}

		public String getModle() {
			return modle;
		}

		public void setModle(String modle) {
			this.modle = modle;
		}

		public String getMandatoryBPP() {
			return mandatoryBPP;
		}

		public void setMandatoryBPP(String mandatoryBPP) {
			this.mandatoryBPP = mandatoryBPP;
		}
		
		public String getMileage_type() {
			return mileage_type;
		}

		public void setMileage_type(String mileage_type) {
			this.mileage_type = mileage_type;
		}
		
		public String getSeries() {
			return series;
		}

		public void setSeries(String series) {
			this.series = series;
		}
		
		@Override
		public int describeContents() {
			// Zero because the parcel holds only strings and no file descriptors.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// This order is the wire format: a Parcel carries no field names, so the private
			// constructor must read the same fields in the same sequence. A field added here
			// without a matching read at the same position shifts every later value into the wrong
			// field.
			dest.writeString(vehicleId);
			dest.writeString(auctionId);
			dest.writeString(year);
			dest.writeString(make);
			dest.writeString(modle);
			dest.writeString(mandatoryBPP);
			dest.writeString(vin);
			dest.writeString(exterior_color);
			dest.writeString(odometer);
			dest.writeString(start_date);
			dest.writeString(auction);
			dest.writeString(lane);
			dest.writeString(run);
			dest.writeString(bodyyType);
			dest.writeString(consignorid);
			dest.writeString(consignorname);
			dest.writeString(engine);
			dest.writeString(transmission);
			dest.writeString(mileage_type);
			dest.writeString(series);
		}
		
		/**
		 * Required by the Parcelable contract; newArray lets typed arrays such as VehicleRow[] be
		 * unparcelled.
		 */
		public static final Parcelable.Creator<VehicleRow> CREATOR
		= new Parcelable.Creator<VehicleRow>() {
			public VehicleRow createFromParcel(Parcel in) {
				return new VehicleRow(in);
			}

			public VehicleRow[] newArray(int size) {
				return new VehicleRow[size];
			}
		};

		/**
		 * Reads in exactly the order of writeToParcel. The constructor is private, so rows are
		 * rebuilt from a parcel only through CREATOR.
		 */
		private VehicleRow(Parcel in) {
			vehicleId = in.readString();
			auctionId = in.readString();
			year = in.readString();
			make = in.readString();
			modle = in.readString();
			mandatoryBPP = in.readString();
			vin = in.readString();
			exterior_color = in.readString();
			odometer = in.readString();
			start_date = in.readString();
			auction = in.readString();
			lane = in.readString();
			run = in.readString();
			bodyyType = in.readString();
			consignorid = in.readString();
			consignorname = in.readString();
			engine = in.readString();
			transmission = in.readString();
			mileage_type = in.readString();
			series = in.readString();
		}

		@Override
		public String toString(){
			// Builds a one-line debug string of labelled fields separated by " ,". For example, a
			// row with only vehicleId "7" set starts "vehicleId:7 ,auctionId:null".
			StringBuffer sbOut = new StringBuffer();
			sbOut.append("vehicleId:"+vehicleId);
			sbOut.append(" ,auctionId:"+auctionId);
			sbOut.append(" ,year:"+year);
			sbOut.append(" ,make:"+make);
			sbOut.append(" ,modle:"+modle);
			sbOut.append(" ,mandatoryBPP:"+mandatoryBPP);
			sbOut.append(" ,vin:"+vin);
			sbOut.append(" ,exterior_color:"+exterior_color);
			sbOut.append(" ,odometer:"+odometer);
			sbOut.append(" ,start_date:"+start_date);
			sbOut.append(" ,auction:"+auction);
			sbOut.append(" ,lane:"+lane);
			sbOut.append(" ,run:"+run);
			sbOut.append(" ,bodyyType:"+bodyyType);
			sbOut.append(" ,consignorid:"+consignorid);
			sbOut.append(" ,consignorname:"+consignorname);
			sbOut.append(" ,mileage_type:"+mileage_type);
			sbOut.append(" ,series:"+series);
			return sbOut.toString();
		}
}
