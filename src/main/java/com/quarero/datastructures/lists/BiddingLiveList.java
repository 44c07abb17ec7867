/*
 * Each field of this plain holder has one getter and one setter that read or replace it, with no
 * checks, defaults or conversion. Every value is kept as text as given, including port and
 * increment, so any caller that needs a number must parse it. Nothing here fills the object; the
 * lot list is whatever list was last set.
 */
package com.quarero.datastructures.lists;

import java.util.ArrayList;

/**
 * A live sale ready for bidding: its run list id, the connection details of the bidding, audio and
 * video servers, the bid increment, and its lots.
 */
public class BiddingLiveList {

    /**
     * Every field starts null until its setter runs.
     */
    private String runlistid;
    private String audio_url;
    private String port;
    private String pwd;
    private String server;
    private String uid;
    private String dealer_pwd;
    private String video_url;
    /**
     * Held as text; a caller that adds it to a bid amount must parse it first.
     */
    private String increment;
    /**
     * Null until setLiveLots is called; no empty list is created here.
     */
    private ArrayList<LiveLot> liveLots;

    public String getRunlistid() {
        return runlistid;
    }

    public void setRunlistid(String runlistid) {
        this.runlistid = runlistid;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDealer_pwd() {
        return dealer_pwd;
    }

    public void setDealer_pwd(String dealer_pwd) {
        this.dealer_pwd = dealer_pwd;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getIncrement() {
        return increment;
    }

    public void setIncrement(String increment) {
        this.increment = increment;
    }

    public ArrayList<LiveLot> getLiveLots() {
        return liveLots;
    }

    /**
     * Keeps the given reference, not a copy, so later changes to that list show through
     * getLiveLots.
     */
    public void setLiveLots(ArrayList<LiveLot> liveLots) {
        this.liveLots = liveLots;
    }
}
