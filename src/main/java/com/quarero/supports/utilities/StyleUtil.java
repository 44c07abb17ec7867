/*
 * Picks color and checkbox drawable resource ids from the current user read through
 * User.getUser(): every user who is not indy gets the default resource, and indy users are matched
 * by org id or by the public flag in a fixed order, keeping the default when none match. The four
 * getters share this decision shape and differ only in the ids they return.
 */
package com.quarero.supports.utilities;

import com.quarero.R;
import com.quarero.datastructures.userinfo.User;

public class StyleUtil {
	
	public static int getGeneralColor(){
		int color = R.color.adesateal;
		if(User.getUser().isIndy()){
			// The org id is tested before isAdesaPublic, so a user with org id "10075" gets this
			// resource even when the public flag is also set.
			if(User.getUser().getOrgId().equals("10075")){
				color = R.color.picklesTitleBlue;
			}else if(User.getUser().isAdesaPublic()){
				color = R.color.adesapublicteal;
			}else if(User.getUser().getOrgId().equals("10053")){
				color = R.color.regalTitleRed;
			}
		}
		return color;
	}
	
	public static int getLighterColor(){
		int color = R.color.adesateal;
		if(User.getUser().isIndy()){
			if(User.getUser().getOrgId().equals("10075")){
				color = R.color.picklesTitleBlue;
			}else if(User.getUser().isAdesaPublic()){
				color = R.color.adesateal;
			}else if(User.getUser().getOrgId().equals("10053")){
				color = R.color.regalTitleRed;
			}
		}
		return color;
	}
	
	public static int getCheckboxStyle(){
		int stateDrawableId = R.drawable.drawablecheckbox;
		if(User.getUser().isIndy()){
			if(User.getUser().getOrgId().equals("10075")){
				stateDrawableId = R.drawable.picklesdrawablecheckbox;
			}else if(User.getUser().isAdesaPublic()){
				stateDrawableId = R.drawable.drawablecheckbox;
			}else if(User.getUser().getOrgId().equals("10053")){
				stateDrawableId = R.drawable.regaldrawablecheckbox;
			}
		}
		return stateDrawableId;
	}
	
	public static int getTextColor(){
		int textColor = R.color.adesateal;
		if(User.getUser().isIndy()){
			if(User.getUser().getOrgId().equals("10075")){
				textColor = R.color.picklesTitleBlue;
			}else if(User.getUser().isAdesaPublic()){
				textColor = R.color.dargray;
			}else if(User.getUser().getOrgId().equals("10053")){
				textColor = R.color.regalTitleRed;
			}
		}
		return textColor;
	}
	
}
