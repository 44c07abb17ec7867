/*
 * Maps a role name to a fixed set of five permission flags. The constructor and setRole both pass
 * the name to setPermissions. The individual setters can then override canWatch, canSaveSearch,
 * canBid and canSELL until the next setRole resets them. canAutoBid has no setter and changes only
 * through a role.
 */
package com.quarero.datastructures.userinfo;

public class UserRole {

	public static final String VIEWONLY = "ViewOnly";
	public static final String BIDDER = "Bidder";
	public static final String SELLER = "Seller";
	public static final String GUEST = "Guest";

	private String role;

	private boolean canWatch;
	private boolean canSaveSearch;
	private boolean canBid;
	private boolean canSELL;
	private boolean canAutoBid;

	public UserRole(String role) {
		this.role = role;
		setPermissions(role);
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
		setPermissions(role);
	}

	public boolean isCanWatch() {
		return canWatch;
	}

	public void setCanWatch(boolean canWatch) {
		this.canWatch = canWatch;
	}

	public boolean isCanSaveSearch() {
		return canSaveSearch;
	}

	public void setCanSaveSearch(boolean canSaveSearch) {
		this.canSaveSearch = canSaveSearch;
	}

	public boolean isCanBid() {
		return canBid;
	}

	public void setCanBid(boolean canBid) {
		this.canBid = canBid;
	}

	public boolean isCanSELL() {
		return canSELL;
	}

	public void setCanSELL(boolean canSELL) {
		this.canSELL = canSELL;
	}

	public boolean isCanAutoBid() {
		return canAutoBid;
	}

	/**
	 * Switches on a String, so a null role throws NullPointerException. An unknown name hits
	 * default and leaves the flags as they were, which right after construction means all false.
	 * For example, "Seller" sets watch, bid, sell and auto-bid to true but save-search to false.
	 */
	private void setPermissions(String role) {
		switch (role) {
		case VIEWONLY:
			canWatch = true;
			canBid = false;
			canSaveSearch = true;
			canSELL = false;
			canAutoBid = false;
			break;
		case BIDDER:
			canWatch = true;
			canBid = true;
			canSaveSearch = true;
			canSELL = false;
			canAutoBid = true;
            break;
        case SELLER:
            canWatch = true;
            canBid = true;
            canSaveSearch = false;
            canSELL = true;
            canAutoBid = true;
            break;
		case GUEST:
			canWatch = false;
			canBid = false;
			canSaveSearch = false;
			canSELL = false;
			canAutoBid = false;
			break;
		default:
			break;
		}
	}
}
