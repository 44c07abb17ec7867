/*
 * Models a data-patch message and searches its nested auction, dealer and lot data to answer price
 * questions. Gson fills the patch array, and each Patch's value stays a raw JsonElement until
 * parseValue runs. parseValue turns each value object into an Auction[] with one auction per
 * child, each auction's byConsignor into a Dealer[] named by its keys, and each dealer's myLots
 * into a Lot[] identified by its keys. The lookup methods walk these arrays by auction id and lot
 * id, so they find nothing until the arrays are filled, and the price getters then return -1.
 */
package com.quarero.supports.web_socket.json_obj;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quarero.supports.web_socket.WebSocketMessageBase;

import java.util.Map;
import java.util.Set;

/**
 * Inherits the base message fields, such as type and kind, that parseMessage checks before it
 * decodes this class.
 */
public class MessageDataPatch extends WebSocketMessageBase
{
    /**
     * Patch entries in JSON order; their nested arrays exist only after parseValue.
     */
    private Patch[] patch;


    public Patch[] getPatch()
    {
        return patch;
    }

    public void setPatch(Patch[] patch)
    {
        this.patch = patch;
    }

    /**
     * With a null patch array this does nothing; otherwise each entry converts its own value.
     */
    public void parseValue()
    {
        if ( null != patch)
        {
            for (Patch patchS : patch)
            {
                patchS.parseValue();
            }
        }
    }

    /**
     * Returns true at the first auction whose auctionID equals auctionId and whose dealer array is
     * non-null. lotId must be non-null but is not compared with any lot. Example: auction "A1"
     * with an empty dealer array gives true, and without one gives false.
     */
    public boolean validMessage(String auctionId, String lotId)
    {
        boolean result = false;

        if (null != auctionId && null != lotId && null != patch)
        {
            for (Patch patchS : patch)
            {
                Auction[] auctionArray = patchS.getAuctionArray();
                if (null != auctionArray)
                {
                    for (Auction auction : auctionArray)
                    {
                        if (null != auction && null != auction.getAuctionID() && auction.getAuctionID().equals(auctionId))
                        {
                            Dealer[] dealerArray = auction.getDealerArray();
                            if (null != dealerArray)
                            {
                               return true;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Based on the auction Id and lot Id to search for the lot object it contains.
     *
     * @param auctionId
     * @param lotId
     *
     * @return The matched Lot object.
     */
    public Lot getLotById(String auctionId, String lotId)
    {
        // Searches patch, auction, dealer and lot in array order, skipping null elements, and the
        // first lot whose id matches wins. Auction ids must match exactly, so the same lot id
        // under another auction is ignored. Any null argument or a null patch array gives null.
        Lot result = null;

        if ( null != auctionId && null != lotId && null != patch)
        {
            for (Patch patchS : patch)
            {
                Auction[] auctionArray = patchS.getAuctionArray();
                if (null != auctionArray)
                {
                    for (Auction auction : auctionArray)
                    {
                        if (null != auction && null != auction.getAuctionID() && auction.getAuctionID().equals(auctionId))
                        {
                            Dealer[] dealerArray = auction.getDealerArray();
                            if (null != dealerArray)
                            {
                                for ( Dealer dealer : dealerArray)
                                {
                                    Lot[] lotArray = (null == dealer) ? null : dealer.getLotArray();
                                    if (null != lotArray)
                                    {
                                        for (Lot lot : lotArray)
                                        {
                                            if (null != lot && null != lot.getLotId() && lot.getLotId().equals(lotId))
                                            {
                                                result = lot;
                                                break;
                                            }
                                        }
                                    }

                                    // Each level checks result again, so one match ends every
                                    // enclosing loop rather than only the innermost.
                                    if (null != result)
                                    {
                                        break;
                                    }
                                }
                            }
                        }

                        // Stops the scan of the remaining auctions in this patch.
                        if (null != result)
                        {
                            break;
                        }
                    }
                }
                // Stops the scan of the remaining patches.
                if (null != result)
                {
                    break;
                }
            }
        }

        return result;
    }


    /**
     * get the floor price of this lot. Return -1 if nothing found.
     *
     * @param auctionId
     * @param lotId
     * @return
     */
    public int getFloorPrice(String auctionId, String lotId)
    {
        // -1 means no matching lot, which makes it indistinguishable from a floor price of -1.
        Lot lotCurrent = getLotById(auctionId, lotId);
        return (null == lotCurrent) ?
                -1 :
                lotCurrent.getFloorprice();
    }

    /**
     * get the guide price of this lot. Return -1 if nothing found.
     *
     * @param auctionId
     * @param lotId
     *
     * @return
     */
    public int getGuidePrice(String auctionId, String lotId)
    {
        // Same -1 rule as getFloorPrice, applied to the guidebook field.
        Lot lotCurrent = getLotById(auctionId, lotId);
        return (null == lotCurrent) ?
                -1 :
                lotCurrent.getGuidebook();
    }

    /**
     * Get the current price of the lot with details.
     *
     * @param auctionId
     * @param lotId
     * @return
     */
    public int getPrice(String auctionId, String lotId)
    {
        // Same -1 rule, applied to the lot's price field.
        Lot lotCurrent = getLotById(auctionId, lotId);
        return (null == lotCurrent) ?
                -1 :
                lotCurrent.getPrice();
    }

    /**
     * Averages the price of every SOLD lot, within auctions matching auctionId in all patches,
     * whose make and model equal the target lot's. The target counts too if it is SOLD. The result
     * is -1 if the target is missing, has a null make or model, or has no SOLD match.
     */
    public int getModelAvg(String auctionId, String lotId)
    {
        int result = -1;
        Lot lotCurrent = getLotById(auctionId, lotId);

        if (null != lotCurrent && null != lotCurrent.getMake() && null != lotCurrent.getModel())
        {
            // The sum is kept in a double, which holds int price sums exactly.
            double total = 0.0;
            int averageTimes = 0;
            // patch is non-null here, because getLotById returns a lot only when the patch array
            // is non-null.
            for (Patch patchS : patch)
            {
                {
                    Auction[] auctionArray = patchS.getAuctionArray();
                    if (null != auctionArray)
                    {
                        for (Auction auction : auctionArray)
                        {
                            if (null != auction && null != auction.getAuctionID() && auction.getAuctionID().equals(auctionId))
                            {
                                Dealer[] dealerArray = auction.getDealerArray();
                                if (null != dealerArray)
                                {
                                    for (Dealer dealer : dealerArray)
                                    {
                                        Lot[] lotArray = (null == dealer) ? null : dealer.getLotArray();
                                        if (null != lotArray)
                                        {
                                            for (Lot lot : lotArray)
                                            {
                                                // Status, make and model comparisons are exact and
                                                // case-sensitive, and a lot with a null id is
                                                // skipped even though its id is never compared.
                                                if ( null != lot && null != lot.getLotId() &&
                                                        null != lot.getStatus() && lot.getStatus().equals("SOLD") &&
                                                        null != lot.getMake() && null != lot.getModel() &&
                                                        lotCurrent.getMake().equals(lot.getMake()) &&
                                                        lotCurrent.getModel().equals(lot.getModel()))
                                                {
                                                    total += lot.getPrice();
                                                    averageTimes++;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
            if ( averageTimes > 0)
            {
                total = total / averageTimes;
                // Adding 0.5 before truncating rounds half up for non-negative averages; 10000.5
                // becomes 10001.
                result = (int)(total + 0.5);
            }
        }

        return result;
    }


    /**
     * One patch entry; op, path and kind are carried as read, and value is the object whose
     * children become auctions.
     */
    public static class Patch
    {
        private String kind;
        private String op;
        private String path;
        private JsonElement value;
        private Auction[] auctionArray;


        public String getOp()
        {
            return op;
        }

        public void setOp(String op)
        {
            this.op = op;
        }

        public String getPath()
        {
            return path;
        }

        public void setPath(String path)
        {
            this.path = path;
        }

        public JsonElement getValue()
        {
            return value;
        }

        public void setValue(JsonElement value)
        {
            this.value = value;
        }

        /**
         * A value that is not a JSON object makes getAsJsonObject throw, and the method returns,
         * leaving auctionArray unchanged. Each child entry becomes one Auction in entry order; the
         * entry key is not used.
         */
        public void parseValue()
        {
            //Try to convert the JsonElement object to JsonObject, and parse out the child elements.
            if (null != value)
            {
                JsonObject jsonObject;
                try
                {
                    jsonObject = value.getAsJsonObject();
                    if (null == jsonObject)
                    {
                        return;
                    }
                }
                catch (Exception e)
                {
                    return;
                }

                Set<Map.Entry<String, JsonElement>> childSet = jsonObject.entrySet();
                Object[] childrenArray = childSet.toArray();

                if (null != childrenArray)
                {
                    // A new array sized to the child count replaces any earlier one, so calling
                    // this again rebuilds the whole array.
                    auctionArray = new Auction[childrenArray.length];
                    for (int i = 0; i < childrenArray.length; i++)
                    {
                        Map.Entry<String, JsonElement> child = (Map.Entry) childrenArray[i];
                        Gson gson = new Gson();

                        try
                        {
                            // The slot is assigned before parseConsignor runs, so a consignor
                            // parse error still leaves the auction in place, possibly without
                            // dealers; a decode error leaves the slot null, which the lookups
                            // skip.
                            auctionArray[i] = gson.fromJson(child.getValue(), Auction.class);
                            auctionArray[i].parseConsignor();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        public String getKind()
        {
            return kind;
        }

        public void setKind(String kind)
        {
            this.kind = kind;
        }

        public Auction[] getAuctionArray()
        {
            return auctionArray;
        }

        public void setAuctionArray(Auction[] auctionArray)
        {
            this.auctionArray = auctionArray;
        }
    }

    /**
     * One auction entry; byConsignor is a JSON object whose keys are dealer names and whose values
     * hold each dealer's lots.
     */
    public static class Auction
    {
        private String auctionID;
        private String country;
        private String city;
        private String lane;
        private String locationID;
        private String time;
        private JsonElement byConsignor;
        private Dealer[] dealerArray;

        /**
         * Builds dealerArray from byConsignor, one Dealer per entry. A non-object byConsignor
         * makes getAsJsonObject throw out of this method, and Patch.parseValue catches it.
         */
        public void parseConsignor()
        {
            if (null != byConsignor)
            {
                JsonObject jsonObject = byConsignor.getAsJsonObject();

                if (null != jsonObject)
                {
                    Set<Map.Entry<String, JsonElement>> childSet = jsonObject.entrySet();
                    Object[] childrenArray = childSet.toArray();

                    if (null != childrenArray)
                    {
                        dealerArray = new Dealer[childrenArray.length];
                        for (int i = 0; i < childrenArray.length; i++)
                        {
                            Map.Entry<String, JsonElement> child = (Map.Entry) childrenArray[i];
                            Gson gson = new Gson();

                            try
                            {
                                dealerArray[i] = gson.fromJson(child.getValue(), Dealer.class);
                                // The entry key overrides any dealerName decoded from the value,
                                // and parseDealer runs only after the Dealer object is already
                                // stored.
                                dealerArray[i].setDealerName(child.getKey());
                                dealerArray[i].parseDealer();

                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        public String getAuctionID()
        {
            return auctionID;
        }

        public void setAuctionID(String auctionID)
        {
            this.auctionID = auctionID;
        }

        public String getCountry()
        {
            return country;
        }

        public void setCountry(String country)
        {
            this.country = country;
        }

        public String getCity()
        {
            return city;
        }

        public void setCity(String city)
        {
            this.city = city;
        }

        public String getLane()
        {
            return lane;
        }

        public void setLane(String lane)
        {
            this.lane = lane;
        }

        public String getLocationID()
        {
            return locationID;
        }

        public void setLocationID(String locationID)
        {
            this.locationID = locationID;
        }

        public String getTime()
        {
            return time;
        }

        public void setTime(String time)
        {
            this.time = time;
        }

        public Dealer[] getDealerArray()
        {
            return dealerArray;
        }

        public void setDealerArray(Dealer[] dealerArray)
        {
            this.dealerArray = dealerArray;
        }
    }

    /**
     * One dealer's totals and lots; transacted and remaining come straight from the JSON and
     * default to 0 when absent.
     */
    public static class Dealer
    {
        private String dealerName;
        private int transacted;
        private int remaining;
        /**
         * Raw JSON object keyed by lot id, which parseDealer expands into lotArray.
         */
        private JsonElement myLots;
        private Lot[] lotArray;

        public String getDealerName()
        {
            return dealerName;
        }

        public void setDealerName(String dealerName)
        {
            this.dealerName = dealerName;
        }

        public int getTransacted()
        {
            return transacted;
        }

        public void setTransacted(int transacted)
        {
            this.transacted = transacted;
        }

        public int getRemaining()
        {
            return remaining;
        }

        public void setRemaining(int remaining)
        {
            this.remaining = remaining;
        }

        /**
         * Builds lotArray from myLots, one Lot per entry, with the same rules as the other parse
         * steps: the array is sized to the entry count, and a failed entry leaves a null slot. A
         * non-object myLots throws, and parseConsignor catches it; the dealer stays stored without
         * lots.
         */
        public void parseDealer()
        {
            if (null != myLots)
            {
                JsonObject jsonObject = myLots.getAsJsonObject();

                if (null != jsonObject)
                {
                    Set<Map.Entry<String, JsonElement>> childSet = jsonObject.entrySet();
                    Object[] childrenArray = childSet.toArray();

                    if (null != childrenArray)
                    {
                        lotArray = new Lot[childrenArray.length];
                        for (int i = 0; i < childrenArray.length; i++)
                        {
                            Map.Entry<String, JsonElement> child = (Map.Entry) childrenArray[i];
                            Gson gson = new Gson();

                            try
                            {
                                lotArray[i] = gson.fromJson(child.getValue(), Lot.class);
                                // The entry key becomes the lot id that getLotById compares
                                // against.
                                lotArray[i].setLotId(child.getKey());
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        public JsonElement getMyLots()
        {
            return myLots;
        }

        public void setMyLots(JsonElement myLots)
        {
            this.myLots = myLots;
        }

        public Lot[] getLotArray()
        {
            return lotArray;
        }
    }


    /**
     * Flat lot record filled by Gson from field names; lotId alone comes from the enclosing JSON
     * key.
     */
    public static class Lot
    {
        private String lotId;
        /**
         * getModelAvg counts a lot only when this equals "SOLD" exactly.
         */
        private String status;
        /**
         * Int prices default to 0 when the JSON leaves them out, so a 0 price in getModelAvg's sum
         * may mean absent.
         */
        private int price;
        private int year;
        private String make;
        private String model;
        private String series;
        private String auto_grade;
        private String grade;
        private String name;
        private String userName;
        private String consignor;
        private String consignorid;
        private int run;
        private int floorprice;
        private int guidebook;

        public String getLotId()
        {
            return lotId;
        }

        public void setLotId(String lotId)
        {
            this.lotId = lotId;
        }

        public String getStatus()
        {
            return status;
        }

        public void setStatus(String status)
        {
            this.status = status;
        }

        public int getPrice()
        {
            return price;
        }

        public void setPrice(int price)
        {
            this.price = price;
        }

        public int getYear()
        {
            return year;
        }

        public void setYear(int year)
        {
            this.year = year;
        }

        public String getMake()
        {
            return make;
        }

        public void setMake(String make)
        {
            this.make = make;
        }

        public String getModel()
        {
            return model;
        }

        public void setModel(String model)
        {
            this.model = model;
        }

        public int getRun()
        {
            return run;
        }

        public void setRun(int run)
        {
            this.run = run;
        }

        public int getFloorprice()
        {
            return floorprice;
        }

        public void setFloorprice(int floorprice)
        {
            this.floorprice = floorprice;
        }

        public int getGuidebook()
        {
            return guidebook;
        }

        public void setGuidebook(int guidebook)
        {
            this.guidebook = guidebook;
        }

        public String getAuto_grade()
        {
            return auto_grade;
        }

        public void setAuto_grade(String auto_grade)
        {
            this.auto_grade = auto_grade;
        }

        public String getGrade()
        {
            return grade;
        }

        public void setGrade(String grade)
        {
            this.grade = grade;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String getSeries()
        {
            return series;
        }

        public void setSeries(String series)
        {
            this.series = series;
        }

        public String getUserName()
        {
            return userName;
        }

        public void setUserName(String userName)
        {
            this.userName = userName;
        }

        public String getConsignor()
        {
            return consignor;
        }

        public void setConsignor(String consignor)
        {
            this.consignor = consignor;
        }

        public String getConsignorid()
        {
            return consignorid;
        }

        public void setConsignorid(String consignorid)
        {
            this.consignorid = consignorid;
        }
    }
}
