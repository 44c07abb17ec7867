/*
 * Carries the connection details of one sale as strings. The constructor copies them from an
 * Auction, and toBiddingLiveList copies them on into a BiddingLiveList together with its lots. The
 * remaining members read or replace single fields.
 */
package com.quarero.supports.rest_client.json_obj;

import com.quarero.datastructures.lists.Auction;
import com.quarero.datastructures.lists.BiddingLiveList;

public class SaleSchedule
{
    private String  uid;

    private String  port;

    private String  pwd;

    private String  video_url;

    private String  saleid;

    private String  server;

    private String  dealer_pwd;

    private String  audio_url;

    private String  statuscode;

    private String increment;


    /**
     * Both pwd and dealer_pwd are taken from auction.dealer_pwd, so they start out equal. The
     * integer aucId becomes saleid, e.g. 42 gives "42".
     */
    public SaleSchedule(Auction auction) {
        this.uid = auction.uid;
        this.port = auction.port;
        this.pwd = auction.dealer_pwd;
        this.video_url = auction.video_url;
        this.saleid = Integer.toString(auction.aucId);
        this.server = auction.server;
        this.dealer_pwd = auction.dealer_pwd;
        this.audio_url = auction.audio_url;
        this.statuscode = auction.statuscode;
        this.increment = auction.increment;
    }

    public String getIncrement() {
        return increment;
    }

    public void setIncrement(String increment) {
        this.increment = increment;
    }

    public String getUid ()
    {
        return uid;
    }

    public void setUid (String uid)
    {
        this.uid = uid;
    }

    public String getPort ()
    {
        return port;
    }

    public void setPort (String port)
    {
        this.port = port;
    }

    public String getPwd ()
    {
        return pwd;
    }

    public void setPwd (String pwd)
    {
        this.pwd = pwd;
    }

    public String getVideo_url ()
    {
        return video_url;
    }

    public void setVideo_url (String video_url)
    {
        this.video_url = video_url;
    }

    public String getSaleid ()
    {
        return saleid;
    }

    public void setSaleid (String saleid)
    {
        this.saleid = saleid;
    }

    public String getServer ()
    {
        return server;
    }

    public void setServer (String server)
    {
        this.server = server;
    }

    public String getDealer_pwd ()
    {
        return dealer_pwd;
    }

    public void setDealer_pwd (String dealer_pwd)
    {
        this.dealer_pwd = dealer_pwd;
    }

    public String getAudio_url ()
    {
        return audio_url;
    }

    public void setAudio_url (String audio_url)
    {
        this.audio_url = audio_url;
    }

    public String getStatuscode ()
    {
        return statuscode;
    }

    public void setStatuscode (String statuscode)
    {
        this.statuscode = statuscode;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [uid = "+uid+", port = "+port+", pwd = "+pwd+", video_url = "+video_url+", saleid = "+saleid+", server = "+server+", dealer_pwd = "+dealer_pwd+", audio_url = "+audio_url+", statuscode = "+statuscode+", increment = "+increment+"]";
    }

    /**
     * The sale id becomes the run-list id. Status code is not copied, and liveLotList must be
     * non-null because its lots are converted without a check.
     */
    public BiddingLiveList toBiddingLiveList(LiveLotList liveLotList){
        BiddingLiveList biddingLiveList = new BiddingLiveList();
        biddingLiveList.setRunlistid(saleid);
        biddingLiveList.setAudio_url(audio_url);
        biddingLiveList.setPort(port);
        biddingLiveList.setPwd(pwd);
        biddingLiveList.setServer(server);
        biddingLiveList.setUid(uid);
        biddingLiveList.setDealer_pwd(dealer_pwd);
        biddingLiveList.setVideo_url(video_url);
        biddingLiveList.setIncrement(increment);

        biddingLiveList.setLiveLots(liveLotList.toLiveLotArrry());

        return biddingLiveList;
    }
}
