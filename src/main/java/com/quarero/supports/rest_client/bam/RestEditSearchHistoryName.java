/*
 * Renames or edits a saved search by POSTing an XML LaiVehHistory document. initialize copies the
 * saved id, old name, new name and keywords from the request parameters. The URL uses the saved
 * id, the session id and a fixed "0", and the body repeats the id together with the old and new
 * names. Only the exact body "97" succeeds; null or any other body gives the common error with the
 * saved-search error string.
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

public class RestEditSearchHistoryName extends VolleyService {
    private String savedId;
    /**
     * Current name of the saved search, sent as oldname.
     */
    private String savedName;
    /**
     * New name, sent as name.
     */
    private String saveAs;
    /**
     * Keywords, sent as keyword.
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
            return new RestResult<>(CODE_COMMON_ERROR, getDefaultErrorDesc());
        }
    }

    @Override
    protected String generateServiceUrl() {
        // Placeholder order is server, saved id, session id, then the fixed "0".
        String serviceUrl = String.format (
                getString (R.string.url_edit_search_historty_name),
                User.getUser().serverURL,
                savedId,
                User.getUser().sessionId,
                "0");
        return serviceUrl;
    }

    @Override
    protected String generatePostBody() {
        // Arguments are positional; swapping savedName and saveAs would swap the old and new names
        // in the body.
        String post = assemblePutStringForEditingSearchHistory(savedId, savedName, saveAs, searchFor);
        return post;
    }

    @Override
    protected RestResult initialize() {
        savedId = getParameter("savedId");
        savedName = getParameter("savedName");
        saveAs = getParameter("saveAs");
        searchFor = getParameter("searchFor");
        return new RestResult<>();
    }

    @Override
    protected int getRequestType() {
        return Request.Method.POST;
    }

    @Override
    protected String getBodyContentType() {
        return "application/xml; charset=utf-8";
    }

    @Override
    protected String getDefaultErrorDesc() {
        return getString (R.string.new_search_error_when_post_to_save);
    }

    /**
     * Builds the body in the element order shown below: the new name goes in name and the old one
     * in oldname. memo is always empty, and only the root element is serialised.
     */
    private String assemblePutStringForEditingSearchHistory(String savedID, String savedName, String saveAs, String searchFor){
        /*
        <LaiVehHistory>
        <name>Test22</name>
        <id>23521</id>
        <oldname>Test2</oldname>
        <keyword>Keywords1</keyword>
        <memo></memo>
        </LaiVehHistory>
         */
        Document post = DocumentHelper.createDocument ();
        Element root = post.addElement ("LaiVehHistory");
        root.addElement ("name").addText (saveAs);
        root.addElement ("id").addText (savedID);
        root.addElement ("oldname").addText (savedName);
        root.addElement ("keyword").addText (searchFor);
        root.addElement ("memo").addText ("");
        return post.getRootElement ().asXML ();

    }
}
