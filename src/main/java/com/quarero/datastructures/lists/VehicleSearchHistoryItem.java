/*
 * Holds one saved vehicle search as private string fields behind getters and setters, extending
 * BaseJsonObject. No field is checked or derived from another. oldname is independent of name:
 * setName does not copy the previous value into it. dealers is a single string rather than a
 * collection, and nothing here splits or parses it.
 */
package com.quarero.datastructures.lists;

import com.quarero.supports.rest_client.base.BaseJsonObject;

public class VehicleSearchHistoryItem extends BaseJsonObject {
    private String name;
    private String id;
    /**
     * Stored as entered, with no trimming or case change.
     */
    private String keyword;
    private String searchFrom;
    private String fromId;
    private String resultView;
    private String oldname;
    private String memo;
    private String dealers;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword= keyword;
    }

    public String getSearchFrom() {
        return searchFrom;
    }

    public void setSearchFrom(String searchFrom) {
        this.searchFrom = searchFrom;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getResultView() {
        return resultView;
    }

    public void setResultView(String resultView) {
        this.resultView = resultView;
    }

    public String getOldname() {
        return oldname;
    }

    public void setOldname(String oldname) {
        this.oldname = oldname;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getDealers() {
        return dealers;
    }

    public void setDealers(String dealers) {
        this.dealers = dealers;
    }
    
}
