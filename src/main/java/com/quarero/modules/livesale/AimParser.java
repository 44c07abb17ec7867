/*
 * Parses live-sale text commands of the form bidder.Action(content) and turns each into calls on
 * the callback passed to the constructor. messageParse splits a line into action and content with
 * parseAimMessage, then hands the content to one handler per action; unknown actions and lines
 * that fail the format check are dropped. Most handlers strip quotes with trimSemicolon before
 * deciding what to report. AddInfo text runs through an ordered filter chain, and enabledLights
 * comments are decoded into five light states. Some results depend on the User singleton (isIndy,
 * orgId) and on Android string resources for light labels.
 */
package com.quarero.modules.livesale;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.lists.MultiDealerList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.utilities.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AimParser
{
	/**
	 * Built once in the static block and matched against the whole line: optional blanks, the
	 * literal "bidder.", then a "(" and later a ")". For example, "  bidder.SetUserID(\"42\")"
	 * matches, but "SetUserID(42)" does not.
	 */
	private static String AIM_FORMAT_CHECK = null;

	static
	{
		StringBuffer sbExpress = new StringBuffer();
		sbExpress.
			append("(\\p{Blank})*").
			append("(bidder\\.)").
			append(".*").
			append("(\\()").
			append(".*").
			append("(\\))").
			append(".*");
		
		AIM_FORMAT_CHECK = sbExpress.toString();
	}
	
	/**
	 * Receives every parsed result, so it must be non-null before the first handler that reports
	 * anything runs.
	 */
	private AimMessagerCallback aimMessagerCallback = null;
	
	public AimParser(AimMessagerCallback aimMessagerCallback)
	{
		this.aimMessagerCallback = aimMessagerCallback;
	}
	
	/**
	 * Action names are compared case-sensitively, and only the first branch that matches runs.
	 */
	public void messageParse(String aimMessage)
	{
		String[] aimMessages = parseAimMessage(aimMessage);
		if (aimMessages == null || aimMessages.length < 2)
		{
			return;
		}
		
		String aimAction = aimMessages[0];
		String aimContent = aimMessages[1];
		
		if (aimAction.equals("AddInfo"))
		{
			parseAddInfo(aimContent);
		}
		else if (aimAction.equals("ConnectCallback"))
		{
			parseConnectCallback(aimContent);
		}
		else if (aimAction.equals("SetUserID"))
		{
			parseSetUserID(aimContent);
		}
		else if (aimAction.equals("SetDispFormat"))
		{
			parseSetDispFormat(aimContent);
		}
		else if (aimAction.equals("SetBidBtnEnabled"))
		{
			parseSetBidBtnEnabled(aimContent);
		}
		else if (aimAction.equals("SetLotInfo"))
		{
			parseSetLotInfo(aimContent);
		}
		else if (aimAction.equals("SetExtraLine"))
		{
			parseSetExtraLine(aimContent);
		}
		else if (aimAction.equals("SetAskPrice"))
		{
			parseSetAskPrice(aimContent);
		}
		else if (aimAction.equals("SetResponse"))
		{
			parseSetResponse(aimContent);
		}
		else if (aimAction.equals("HighBidder"))
		{
			parseHighBidder(aimContent);
		}
	}
	
	/**
	 * Branch order decides the result. The first matching prefix or substring wins, and only the
	 * retraction branch falls through to the later steps.
	 */
	private void parseAddInfo(String aimContent)
	{
		if (aimContent == null)
		{
			return;
		}
		
		if (aimContent.length() == 0)
		{
			return;
		}
		
		// Quotes come off first, then one trailing <br>, so "\"Welcome!<br>\"" becomes "Welcome!"
		// and is caught by the filter below.
		String s = trimSemicolon(aimContent);		
		s = trimBr(s);

		// These prefixes are discarded with no callback. The checks are case-sensitive.
		if(s.startsWith("Note: Sale list has changed") ||
			s.startsWith("UpdateWatchlist")||
			s.startsWith("Sorry, you can only view") ||
			s.startsWith("badly formatted message command.") ||
			s.startsWith("Welcome!")||
			s.startsWith("Time")||
			s.startsWith("tote")||
			s.startsWith("<font")||
			s.startsWith("<body")||
			s.startsWith("There")||
			s.startsWith("lights")||
			s.startsWith("middle")||
			s.startsWith("middle"))
		{
			
			return;
		}
		else if (s.startsWith("<!--enabledLights>"))
		{
			parseLightMessage(s);
			return;
		}
		else if(s.startsWith("<!--"))
		{
			return;
		}
		
		
		
		else if (User.getUser().isIndy() && s.startsWith("kickout"))
		{
			parseKickout(s);
			return;
		}
		else if (s.endsWith("-static-"))
		{
			// Removes every "-static-" in the text, not only the trailing one.
			String sSubstring = s.replaceAll("-static-", "");
			aimMessagerCallback.bidder_StaticMessageUpdate(sSubstring);
			return;
		}
		else if (s.startsWith("bidding_no"))
		{
			aimMessagerCallback.bidder_Bidding_no();
			return;
		}
		else if (s.startsWith("bidding_yes"))
		{
			aimMessagerCallback.bidder_Bidding_yes();
			return;
		}
		else if (s.startsWith("Sold to"))
		{
			// For "Sold to 1234 for 500", s2 is "1234 for 500" and sSubstring is "1234". If
			// nothing follows "Sold to", no callback is made.
			String s2 = s.replaceFirst("(\\p{Blank})*(Sold(\\p{Blank})*to(\\p{Blank})*)", "");
			
			String sSubstring = s2.replaceAll("(\\p{Blank})+.*", "");
			
			if (sSubstring != null && sSubstring.length() > 0)
			{
				// The full line is reported before the buyer number.
				aimMessagerCallback.bidder_AddInfo(s);
				aimMessagerCallback.bidder_Sold_to(sSubstring);
			}
			return;
		}
		else if (s.indexOf("UpdateRunlist") != -1)
		{
			parseInventoryUpdate(s);
			return;
		}
		else if (s.indexOf("Last bid an error.  Retracted.") != -1)
		{
			// No return here, so the retraction text still goes on to the high-bidder check and is
			// reported as info.
			aimMessagerCallback.bidder_Retracted();
		}
			
		String sLowerCase = s.toLowerCase();
		// Checked case-insensitively and before the "Bid Accepted" filter, so accepted-bid lines
		// still reach parseHighBidderAddInfo.
		if (sLowerCase.contains("bids") || sLowerCase.contains("is on at"))
		{
			parseHighBidderAddInfo(s);
		}
		
		if (s.startsWith("Bid Accepted"))
		{
			return;
		}
		
		// Only a trailing ".00" is cut, so "Current 1500.00" is shown as "Current 1500".
		if (s.endsWith(".00"))
		{
			s = s.substring(0, s.length() - 3);
		}
		
		if (s.indexOf("Pending approval from Seller. Auction will contact highest bidder.") != -1)
		{
			aimMessagerCallback.bidder_AddInfo(s);
			aimMessagerCallback.bidder_Pending_approval();
			return;
		}
		
		String sBidingClosedTerm = "BIDDING CLOSED :: Run # ";
		int iBidingClosedOffset = s.indexOf(sBidingClosedTerm);
		if (iBidingClosedOffset != -1)
		{
			// 14 characters from the offset keep "BIDDING CLOSED", and 18 skip "BIDDING CLOSED ::
			// ". So "BIDDING CLOSED :: Run # 12" is reported as "BIDDING CLOSED" and then "Run #
			// 12". Any text before the term stays in the left part.
			String sSubstringtLeft = s.substring(0, iBidingClosedOffset + 14);
			String sSubstringRight = s.substring(iBidingClosedOffset + 18, s.length());
			
			aimMessagerCallback.bidder_AddInfo(sSubstringtLeft);
			aimMessagerCallback.bidder_AddInfo(sSubstringRight);			
		}
		else
		{
			aimMessagerCallback.bidder_AddInfo(s);
		}
		
	}
	
	private void parseKickout(String aimContent)
	{
		// Needs a space after the keyword, because index 1 is read below. The limit of 2 keeps
		// everything after the first space as one token.
		String[] kickoutMessage = aimContent.split(" ", 2);
		
		//get current buyer number
		kickoutMessage[0] = MultiDealerList.getMultiDealerList().getDealers().get(0).getSDisplayName();
		
		Log.i(getClass().getName(), "Current buyer numb is: " + kickoutMessage[0]);
		
		// Compares the first dealer's display name with the text after the keyword. The result is
		// only logged.
		if (kickoutMessage[0].equals(kickoutMessage[1]))
		{
			Log.i(getClass().getName(), "You should be kicked out!");
		}
	}
	
	private void parseConnectCallback(String aimContent)
	{
		String s = trimSemicolon(aimContent);
		if (s == null || s.length() == 0)
		{
			return;
		}

		// Only the exact strings TRUE or FALSE are accepted; any other value is ignored.
		if (s.equals("TRUE"))
		{
			aimMessagerCallback.bidder_ConnectCallback(true);
		}
		else if (s.equals("FALSE"))
		{
			aimMessagerCallback.bidder_ConnectCallback(false);
		}	
	}
	
	private void parseSetUserID(String aimContent)
	{
		String s = trimSemicolon(aimContent);
		if (s == null || s.length() == 0)
		{
			return;
		}
		aimMessagerCallback.bidder_SetUserID(s);
	}	

	private void parseSetDispFormat(String aimContent)
	{
		String s = trimSemicolon(aimContent);
		if (s == null || s.length() == 0)
		{
			return;
		}
		
		aimMessagerCallback.bidder_SetDispFormat(s);
	}	

	private void parseSetBidBtnEnabled(String aimContent)
	{
		String s = trimSemicolon(aimContent);
		if (s == null || s.length() == 0)
		{
			return;
		}

		// Same exact TRUE or FALSE rule as the connect callback.
		if (s.equals("TRUE"))
		{
			aimMessagerCallback.bidder_SetBidBtnEnabled(true);
		}
		else if (s.equals("FALSE"))
		{
			aimMessagerCallback.bidder_SetBidBtnEnabled(false);
		}			
	}	

	private void parseSetLotInfo(String aimContent)
	{
		if (aimContent == null)
		{
			return;
		}
		
		if (aimContent.length() == 0)
		{
			return;
		}
		
		// "No current lot" anywhere in the content takes priority over parsing fields.
		if (aimContent.contains("No current lot"))
		{
			aimMessagerCallback.bidder_NoCurrentLotError();
		}
		else
		{
			//split string by commas
			String[] aimContentParsed = parseAimContent(aimContent);

			// Needs at least three fields and a non-empty first one. For "\"12\",\"345\",\"5000\""
			// the call gets run 12, lot 345 and estimate 5000, and any fields past the third are
			// ignored.
			if (aimContentParsed == null || aimContentParsed.length <= 2 || aimContentParsed[0] == null || aimContentParsed[0].length() <= 0)
			{
				return;
			}
				
			aimMessagerCallback.bidder_SetLotInfo(aimContentParsed[0], aimContentParsed[1], aimContentParsed[2]);
		}
	}
	
	private void parseInventoryUpdate(String aimContent)
	{
		if (aimContent == null)
		{
			return;
		}
		
		if (aimContent.length() == 0)
		{
			return;
		}
		
		// Drops any text before the keyword so that the keyword becomes word 0 after the split.
		aimContent = aimContent.substring(aimContent.indexOf("UpdateRunlist"), aimContent.length());
		
		String[] inventoryMessage = aimContent.trim().split("(\\p{Blank})+");
		
		if (inventoryMessage != null && inventoryMessage.length > 2)
		{
			
		// For "UpdateRunlist 345 0;" the words are "UpdateRunlist", "345" and "0;". Stripping
		// non-digits turns the third word into "0", so lot 345 is reported. A value such as "00"
		// or "1" produces no callback.
		inventoryMessage[2] = inventoryMessage[2].replaceAll("[^\\d]", "");
		
			if (inventoryMessage[1].length() > 0 && inventoryMessage[2].equals("0"))
			{
				aimMessagerCallback.bidder_InventoryUpdate(inventoryMessage[1]);
				
			}
		}
		
		
		
	}
	
	private void parseSetExtraLine(String aimContent)
	{
		String s = trimSemicolon(aimContent);
		if (s == null || s.length() == 0)
		{
			return;
		}
		
		aimMessagerCallback.bidder_SetExtraLine(s);		
	}
	
	private void parseSetAskPrice(String aimContent)
	{
	}
	
	private void parseSetResponse (String aimContent)
	{
		// Response text shares all the filtering and reporting of AddInfo.
		parseAddInfo(aimContent);
	}
	
	/**
	 * For non-indy users the value is mapped to an optional user id and a bidder id, and only a
	 * non-null bidder id is reported at the end. Indy users get the trimmed raw value as the
	 * bidder id with a null user id.
	 */
	private void parseHighBidder(String aimContent)
	{
		String sUserID = null;
		String sBidderID = null;
		
		if (!User.getUser().isIndy())
		{
			String sHightBidderNumber = trimSemicolon(aimContent);
			
			if (sHightBidderNumber.equals("none"))
			{
				sBidderID = null;
			}
			else 
			{
				// "0" and "On-Site Bidder" are both reported as bidder "0" with no user id.
				if (sHightBidderNumber.equals("0"))
				{
					sBidderID = "0";
				}
				else if (sHightBidderNumber.equals("On-Site Bidder"))
				{
					sBidderID = "0";
				}
				else if(sHightBidderNumber.contains("."))
				{
					//parse userid and bidderid:
					int iBidderFirstDotIndex = sHightBidderNumber.indexOf(".");
					int iBidderLastDotIndex = sHightBidderNumber.lastIndexOf(".");
					
					// Needs at least two dots. For "77.1234.5" the user is "77" and the bidder is
					// "1234"; with a single dot nothing is reported.
					if (iBidderLastDotIndex > iBidderFirstDotIndex)
					{
						sUserID = sHightBidderNumber.substring(0, iBidderFirstDotIndex);
						sBidderID = sHightBidderNumber.substring(iBidderFirstDotIndex + 1, iBidderLastDotIndex);
					}
					else
					{
						sBidderID = null;
					}
				}
				else
				{
					sBidderID = null;
				}
			}
		}
		else
		{
			String sHightBidderNumber = trimSemicolon(aimContent);
			if (sHightBidderNumber == null || sHightBidderNumber.length() == 0)
			{
				return;
			}
			
			String sLowerCase = sHightBidderNumber.toLowerCase();
			// Lines like these are handled through the AddInfo path, so they are not reported as a
			// bidder id here.
			if (sLowerCase.contains("bids") || sLowerCase.contains("is on at"))
			{
				return;
			}
			aimMessagerCallback.bidder_HighBidder (null, sHightBidderNumber);
		}
		
		
		if (sBidderID != null)
		{
			aimMessagerCallback.bidder_HighBidder (sUserID, sBidderID);
		}
	}
	
	private void parseHighBidderAddInfo(String aimContent)
	{
		String s = trimSemicolon(aimContent);
		if (s == null || s.length() == 0)
		{
			return;
		}
		
		String sBidderID = null;
		
		String sLowerCase = s.toLowerCase();
		if (sLowerCase.contains("bids"))
		{
			//the high bidder is the first word of the message
			if (!User.getUser().isIndy())
			{
				// Takes the text up to the first space, so the message must contain a space.
				sBidderID = s.substring(0, s.indexOf(" "));
			}
		}
		else if (sLowerCase.contains("is on at"))
		{
			sBidderID = s.substring(0, s.indexOf(" "));
		}
		
		if (sBidderID != null) 
		{
			if (sBidderID.equals("Floor"))
			{
			}
			
			if (!User.getUser().isIndy())
			{
			}
		}
	}	

	
	/**
	 * Takes the action between "bidder." (7 characters) and the first "(", and the content between
	 * that "(" and the last ")", trimming both. For example, "bidder.SetUserID(\"42\");" yields
	 * SetUserID and "\"42\"", and each handler strips the quotes.
	 */
	private static String[] parseAimMessage(String aimMessage)
	{
		if (aimMessage == null)
		{
			return null;
		}
		
		//verify if it is AIM message
		Pattern pattern = Pattern.compile(AIM_FORMAT_CHECK);
		
		// The pattern is compiled again on every call from the static expression.
		Matcher matcher = pattern.matcher(aimMessage);
		if (matcher.matches() == false)
		{
			return null;
		}

		String[] result = new String[2];
		
		result[0] = aimMessage.substring(aimMessage.indexOf("bidder.") + 7, aimMessage.indexOf("(")).trim();
		result[1] = aimMessage.substring(aimMessage.indexOf("(") + 1, aimMessage.lastIndexOf(")")).trim();
		
		return result;
	}	
	
	private static String[] parseAimContent(String aimContent)
	{
		if (aimContent == null)
		{
			return null;
		}
		
		// Splits on commas, absorbing blanks around them. A comma inside a quoted field also
		// splits it.
		String[] result = aimContent.split("(\\p{Blank})*(,)(\\p{Blank})*");
		if (result == null || result.length == 0)
		{
			return null;
		}
		
		//trim the beginning and ending quotes
		for (int i = 0; i < result.length; i++)
		{
			// Each field loses its surrounding quotes and blanks separately.
			result[i] = trimSemicolon(result[i]);
		}
		
		return result;
	}
	
	private void parseLightMessage(String message)
	{
		//<!--enabledLights>5</enabledLights>
		
		String light_string = message.substring(message.indexOf("enabledLights>") + 14, message.lastIndexOf("</enabledLights"));
		
		//convert to a binary string
		String binary_light;
		try
		{
			// Any parse failure drops the message without a callback.
			binary_light = Integer.toBinaryString(Integer.parseInt(light_string));
		}
		catch(Exception ex)
		{
			//message isn't an integer, leave
			return;
		}
		
		// Padding keeps the five positions fixed. For example, 5 gives "101", which becomes
		// "00101": blue 0, white 0, yellow 1, green 0, red 1.
		while(binary_light.length() < 5)
		{
			//backfill with 0's to make it at least 5 digits long
			binary_light = "0" + binary_light;
		}
		
		Log.i(getClass().getName(), "auction light is " + light_string);
		Log.i(getClass().getName(), "after binary conversion, auction light is " + binary_light);
		
		if (binary_light == null || binary_light.length() <= 0)
		{
			return;
		}
		
		// The slot index equals the character position. Every slot gets filled, because each
		// character is 0 or 1 and every case below assigns one.
		BiddingData.LightObject[] lightList = new BiddingData.LightObject[5];
		
		//positions:
		//0 = blue
		if(binary_light.charAt(0) == '1' && User.getUser().orgId.equals("US"))
		{
			lightList[0] = new BiddingData.LightObject(getLightLabelLight_blue(), true);
		}
		else if(binary_light.charAt(0) == '0' || (binary_light.charAt(0) == '1' && !User.getUser().orgId.equals("US")))
		{
			lightList[0] = new BiddingData.LightObject(getLightLabelLight_blue(), false);
		}
		//1 = white
		if(binary_light.charAt(1) == '1' && !User.getUser().orgId.equals("US"))
		{
			lightList[1] = new BiddingData.LightObject(getLightLabelLight_white(), true);
		}
		else if(binary_light.charAt(1) == '0' || (binary_light.charAt(1) == '1' && User.getUser().orgId.equals("US")))
		{
			lightList[1] = new BiddingData.LightObject(getLightLabelLight_white(), false);
		}
		//4 = red
		if(binary_light.charAt(4) == '1')
		{
			lightList[4] = new BiddingData.LightObject(getLightLabelLight_red(), true);
		}
		else
		{
			lightList[4] = new BiddingData.LightObject(getLightLabelLight_red(), false);
		}
		//2 = yellow
		if(binary_light.charAt(2) == '1' && binary_light.charAt(4)== '0' && binary_light.charAt(3) == '0' && User.getUser().orgId.equals("US"))
		{
			lightList[2] = new BiddingData.LightObject(getLightLabelLight_yellow(), true);
		}
		else if(binary_light.charAt(2) == '1' && !User.getUser().orgId.equals("US"))
		{
			lightList[2] = new BiddingData.LightObject(getLightLabelLight_yellow(), true);
		}
		else if(binary_light.charAt(2) == '1' && binary_light.charAt(3) == '1' && User.getUser().orgId.equals("US"))
		{
			lightList[2] = new BiddingData.LightObject(getLightLabelGreen_yellow(), true);
		}
		else if(binary_light.charAt(2) == '1' && binary_light.charAt(4) == '1' && User.getUser().orgId.equals("US"))
		{
			lightList[2] = new BiddingData.LightObject(getLightLabelRed_yellow(), true);
			lightList[4] = new BiddingData.LightObject(getLightLabelLight_red(), true);
			
		}
		else if(binary_light.charAt(2) == '0')
		{
			// When the yellow bit is off, the slot carries the red-yellow label marked off.
			lightList[2] = new BiddingData.LightObject(getLightLabelRed_yellow(), false);
		}
		//3 = green
		if(binary_light.charAt(3) == '1')
		{
			lightList[3] = new BiddingData.LightObject(getLightLabelLight_green(), true);
		}
		else
		{
			lightList[3] = new BiddingData.LightObject(getLightLabelLight_green(), false);
		}
		
		aimMessagerCallback.bidder_AuctionLights(lightList);
	}
	
	/**
	 * All labels come from Android string resources through the application context.
	 */
	private String getLightLabelLight_blue()
	{
		return Liveblock.getContext().getString(R.string.light_blue);
	}

	private String getLightLabelLight_white()
	{
		return Liveblock.getContext().getString(R.string.light_white);
	}

	private String getLightLabelLight_red()
	{
		// Red, yellow and red-yellow each have a "US" resource and one for every other org.
		return User.getUser().getOrgId().equals("US") ? 
			Liveblock.getContext().getString(R.string.light_red_us) : 
			Liveblock.getContext().getString(R.string.light_red_ca);
	}	
	
	private String getLightLabelLight_green()
	{
		return Liveblock.getContext().getString(R.string.light_green);
	}

	private String getLightLabelRed_yellow()
	{
		return User.getUser().getOrgId().equals("US") ? 
			Liveblock.getContext().getString(R.string.red_yellow_us) : 
			Liveblock.getContext().getString(R.string.red_yellow_ca);
	}	

	private String getLightLabelGreen_yellow()
	{
		return Liveblock.getContext().getString(R.string.green_yellow);
	}
	
	private String getLightLabelLight_yellow()
	{
		return User.getUser().getOrgId().equals("US") ? 
			Liveblock.getContext().getString(R.string.light_yellow_us) : 
			Liveblock.getContext().getString(R.string.light_yellow_ca);
	}	
			
	/**
	 * Removes the first double quote, wherever it is, together with blanks around it. Then it
	 * removes a final quote with its blanks and trims. For example, "\"TRUE\"" becomes "TRUE",
	 * while a quote followed by ";" at the end is kept.
	 */
	private static String trimSemicolon(String input)
	{
		if (input == null)
		{
			return null;
		}
		
		String result = input.replaceFirst("(\\p{Blank})*(\")(\\p{Blank})*", "");
		result = result.replaceAll("(\\p{Blank})*\"(\\p{Blank})*$", "");
		
		return result.trim();
	}

	private static String trimBr(String input)
	{
		if (input == null)
		{
			return null;
		}
		
		// Only one <br> at the very end is removed, matched case-sensitively.
		return input.replaceAll("(\\p{Blank})*<br>(\\p{Blank})*$", "");
	}

	/**
	 * Each parse branch above calls one or more of these methods synchronously on the thread that
	 * called messageParse.
	 */
	protected interface AimMessagerCallback
	{
		//if connect is success
		public void bidder_ConnectCallback (boolean bIfSuccess);
		
		//change user id
		public void bidder_SetUserID (String sUserInfo);
		
		public void bidder_Bidding_yes ();
		
		public void bidder_Bidding_no ();
		
		public void bidder_Kickout ();
		
		public void bidder_SetDispFormat (String sDisplayFormat);
		
		//enable or disable the bid button
		public void bidder_SetBidBtnEnabled (boolean bEnabled);
		
		//static message update
		public void bidder_StaticMessageUpdate (String sStaticMessage);
		
		public void bidder_SetLotInfo (String sCurRunNum, String sCurLotNum, String sEstimate);
		
		
		public void bidder_NoCurrentLotError ();
		
		public void bidder_SetExtraLine (String sExtraLine);
		
		/**
		 * May be called twice for a single line when a BIDDING CLOSED message is split.
		 */
		public void bidder_AddInfo(String s);
		
		//sold to somebody
		public void bidder_Sold_to (String sBuyerNumber);
		
		//Pending approval from Seller. Auction will contact highest bidder.
		public void bidder_Pending_approval ();
		
		public void bidder_InventoryUpdate (String sLotNumber);
		
		//last bid was retracted
		public void bidder_Retracted ();
		
		/**
		 * A null user id means either an indy user or a bidder id of "0", set for "0" or "On-Site
		 * Bidder".
		 */
		public void bidder_HighBidder (String sUserID, String sBidderID);
		
		//All light updates from lights panel
		public void bidder_AuctionLights (BiddingData.LightObject[] lights);
	}
}
