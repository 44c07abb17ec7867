/*
 * Saves a named vehicle search for the current user by POSTing a small XML document. initialize
 * copies the saveAs and searchFor request parameters into fields, and generatePostBody needs them
 * already set. The URL is filled from the shared User: server, session id and current dealer id.
 * parseResult treats only the exact body "97" as success; null or any other body gives the common
 * error with the saved-search error string.
 */
package com.quarero.supports.rest_client.bam;

import com.android.volley.Request;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RestAddVehicleSearchHistory extends VolleyService {
    /**
     * Display name of the saved search; sent as the name element.
     */
    private String saveAs;
    /**
     * Search keywords; sent as the keyword element.
     */
    private String searchFor;

    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {
        // success
        if (responseStr != null && responseStr.equals("97")) {
            return new RestResult<>();
        }
        // fail
        else {
            return new RestResult<> (CODE_COMMON_ERROR, getDefaultErrorDesc());
        }
    }

    @Override
    protected String generateServiceUrl() {
        // Format arguments are positional, so their order must match the placeholders in
        // url_add_vehicle_search_history.
        String serviceUrl = String.format (
            getString (R.string.url_add_vehicle_search_history),
                User.getUser ().serverURL ,
                User.getUser ().sessionId,
                User.getUser ().currentDealerID);
        return serviceUrl;
    }

    @Override
    protected RestResult initialize() {
        saveAs = getParameter("saveAs");
        searchFor = getParameter("searchFor");
        return new RestResult<>();
    }

    @Override
    protected int getRequestType() {
        return Request.Method.POST;
    }

    @Override
    protected String generatePostBody() {
        /*
        <LaiVehHistory>
        <name>Test22</name>
        <keyword>Keywords1</keyword>
        <memo></memo>
        </LaiVehHistory>
         */
        Document post = DocumentHelper.createDocument ();
        Element root = post.addElement ("LaiVehHistory");
        root.addElement ("name").addText (saveAs);
        root.addElement ("keyword").addText (searchFor);
        // memo is always sent empty, so the element is present as an empty tag rather than left
        // out.
        root.addElement ("memo").addText ("");
        // Only the root element is serialised, so the body starts at LaiVehHistory with no XML
        // declaration before it.
        return post.getRootElement ().asXML ();
    }

    @Override
    protected String getBodyContentType() {
        return "application/xml; charset=utf-8";
    }

    @Override
    protected String getDefaultErrorDesc() {
        return getString (R.string.new_search_error_when_post_to_save);
    }
}
