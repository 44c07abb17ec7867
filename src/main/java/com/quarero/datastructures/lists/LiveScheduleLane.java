/*
 * Holds one lane of the live sale schedule as plain string values, filled either through setters
 * or by copying an Auction in the second constructor. Numeric auction values are turned into
 * decimal text during that copy, so every getter returns a String or null.
 */
package com.quarero.datastructures.lists;

public class LiveScheduleLane {

	    private static final long serialVersionUID = 6574044992253895626L;
	    private String id;
	    private String caption;
	    private String desc;
	    /**
	     * isClosed and isRunning keep the Auction's raw text; LiveScheduleList skips an auction
	     * for Indy users when isRunning is "0".
	     */
	    private String isClosed;
	    private String isRunning;
	    private String autobidWindow;
	    private String PSI;
	    private String vehicleCount;
	    private String stateName;
	   
	    public String getVehicleCount() {
			return vehicleCount;
		}

		public void setVehicleCount(String vehicleCount) {
			this.vehicleCount = vehicleCount;
		}

		private String vendorID;
	    private String displayName;
	    private String role;
	    
	    private String laneBranding;
	    
	    public String getLaneBranding() {
			return laneBranding;
		}

		public void setLaneBranding(String laneBranding) {
			this.laneBranding = laneBranding;
		}

		public String getId() {
	        return id;
	    }

	    public void setId(String id) {
	        this.id = id;
	    }
	    

	    public String getCaption() {
	        return caption;
	    }

	    public void setCaption(String caption) {
	        this.caption = caption;
	    }

	    public String getDesc() {
	        return desc;
	    }

	    public void setDesc(String desc) {
	        this.desc = desc;
	    }

	    public String getIsClosed() {
	        return isClosed;
	    }

	    public void setIsClosed(String isClosed) {
	        this.isClosed = isClosed;
	    }

	    public String getIsRunning() {
	        return isRunning;
	    }

	    public void setIsRunning(String isRunning) {
	        this.isRunning = isRunning;
	    }

	    public String getAutobidWindow() {
			return autobidWindow;
		}

		public void setAutobidWindow(String autobidWindow) {
			this.autobidWindow = autobidWindow;
		}

		public String getPSI() {
			return PSI;
		}

		public void setPSI(String pSI) {
			PSI = pSI;
		}

		public static long getSerialVersionUID() {
	        return serialVersionUID;
	    }
		
		/**
		 * Leaves every field null, for callers that fill the lane through setters.
		 */
		public LiveScheduleLane() {
	        super();
	    }
		
		/**
		 * aucId, autobidWindow, PSI and totalvehicles go through Integer.toString, so an auction
		 * id of 1234 becomes "1234"; the other values are copied as they are. A null auction
		 * throws NullPointerException on the first read. stateName is not copied and stays null
		 * until setStateName is called.
		 */
		public LiveScheduleLane(Auction auction){
			this.id = Integer.toString(auction.aucId);
			this.caption = auction.caption;
			this.desc = auction.description;
			this.isClosed = auction.isClosed;
			this.isRunning = auction.isRunning;
			this.autobidWindow = Integer.toString(auction.autobidWindow);
			this.PSI = Integer.toString(auction.PSI);
			this.vehicleCount = Integer.toString(auction.totalvehicles);
			this.vendorID = auction.vendorID;
			this.displayName = auction.displayName;
			this.role = auction.role;
			this.laneBranding = auction.laneBranding;
			this.increment = auction.increment;
			this.mockField = auction.mockField;
		}

		public String getVendorID() {
			return vendorID;
		}

		public void setVendorID(String vendorID) {
			this.vendorID = vendorID;
		}

		public String getDisplayName() {
			return displayName;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		public String getRole() {
			return role;
		}

		public void setRole(String role) {
			this.role = role;
		}

		public String getStateName() {
			return stateName;
		}

		public void setStateName(String stateName) {
			this.stateName = stateName;
		}
		
		private String increment;
		private String mockField;
		
		public String getIncrement() {
			return increment;
		}

		public void setIncrement(String increment) {
			this.increment = increment;
		}
		
		public String getMockField() {
			return mockField;
		}

		public void setMockField(String mockField) {
			this.mockField = mockField;
		}
		
	
}
