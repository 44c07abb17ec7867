/*
 * Sends a PDF address to the image server's convert endpoint as a URL-encoded form POST and parses
 * the JSON reply into an ImageList. initialize must store the pdfUrl parameter before
 * generatePostBody reads it. Failed conversions and parse errors both come back as the shared
 * common error result.
 */
package com.quarero.supports.rest_client.bam;

import com.android.volley.Request;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.rest_client.json_obj.ImageList;
import com.quarero.supports.utilities.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class RestImageListFromPdf extends VolleyService {

    /**
     * Set from the pdfUrl parameter in initialize.
     */
    private String pdfUrl;


    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {
        RestResult result;
        try {
            ImageList pdfImageList = fromJson(responseStr, ImageList.class);
            // An unsuccessful reply is thrown into the catch, so it is logged and mapped the same
            // way as a parse exception.
            if (!pdfImageList.isSuccess())
                throw new Exception("");
            result = new RestResult(pdfImageList);
        } catch (Exception e) {
            Log.i(getClass().getName(), "Error while convert json string to object:" + e.toString());
            result = RestResult.COMMON_ERROR_RESULT;
        }
        return result;
    }

    @Override
    protected String generateServiceUrl() {
        String url = String.format(getString(R.string.json_url_pdf_convert), User.getUser().imageServerUrl);
        return url;
    }

    @Override
    protected RestResult initialize() {
        pdfUrl = getParameter("pdfUrl");
        return new RestResult<>();
    }

    @Override
    protected int getRequestType() {
        return Request.Method.POST;
    }

    @Override
    protected String getBodyContentType() {
        return "application/x-www-form-urlencoded";
    }


    @Override
    protected HashMap<String, String> generatePostBody() {
        HashMap<String, String> params = new HashMap<>();
        String urlPara = "";
        try {
            // The address is percent-encoded as UTF-8 for the url form field. If encoding throws,
            // the field keeps its initial empty string.
            urlPara = URLEncoder.encode(pdfUrl,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("url", urlPara);
        return params;
    }
}
