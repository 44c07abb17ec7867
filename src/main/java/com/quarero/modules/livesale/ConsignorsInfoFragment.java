/*
 * Shows a sale's detail HTML in a WebView once the base fragment's location-and-auction check
 * succeeds. onCreate takes auctionId from the arguments, and onCreateView inflates the layout and
 * finds the WebView. Each onResume shows a progress dialog and runs checkLocationAndAuction, then
 * either loads the HTML or dismisses the dialog and shows the error. The WebViewClient shows the
 * dialog on every page start and dismisses it on every page finish, so the dialog from onResume is
 * closed by the first loaded page.
 */
package com.quarero.modules.livesale;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarero.R;
import com.quarero.datastructures.lists.MyAuctionList;
import com.quarero.modules.common.BaseFragment;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;

public class ConsignorsInfoFragment extends BaseFragment{
	
    /** The main view for fragment consignorsinfo_fragment */
    private View consignorsInfoBackground;
    
	/** The browser content in the consignors info fragment */
    private WebView content;

    private int auctionId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// receive parameter
			Bundle args = getArguments();
			// Without arguments, auctionId falls back to 0.
			auctionId = (args == null) ? 0 : args.getInt("auctionId");		
			setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		consignorsInfoBackground = inflater.inflate(R.layout.fragment_consignors_info, container, false);
		content = (WebView)consignorsInfoBackground.findViewById(R.id.content);

		return consignorsInfoBackground;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		//call Server API (Restful service)
		showProgressDialog("Loading...");
		// Runs on every resume, so coming back to the fragment checks again and reloads the
		// content.
		checkLocationAndAuction(new RestHandler() {
			@Override
			public void onReturn(RestResult result) {

				if (result.isSuccess()) {
					displayContent();
					
				} else {
					dismissProgressDialog();
					showAlertBox( result.getErrorDesc());
				}
			}

		});
	}
	
	/** Returns the view for fragment ConsignorsInfo_Fragment */
    @Override
    public View getView() {
        return consignorsInfoBackground;
    }
    
    /** Displays the page content */
    private void displayContent() {
        setupWebView();
        // auctionId is passed as is to get on the shared MyAuctionList's auctions, so an entry for
        // it must already be there.
        String detailHtml = (MyAuctionList.getMyAuctionList().auctions.get(auctionId)).detailHtml;      
        // The HTML comes from the cached auction, not the network; base URL and history URL are
        // both empty.
        content.loadDataWithBaseURL("", detailHtml, "text/html", "UTF-8", "");
    }
    
    /** Sets up web view settings */
    private void setupWebView() {
    	content.getSettings().setJavaScriptEnabled(true);
    	content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    	content.setWebChromeClient(new WebChromeClient());
        content.setWebViewClient(new WebViewClient() {
            @Override 
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) { 
            	// Refuse to load pages with certificate errors
            	handler.cancel();
            } 
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	view.getSettings().setJavaScriptEnabled(true);
            	super.onPageStarted(view, url, favicon);
                showProgressDialog("Loading...");
            }
            @Override
            public void onPageFinished(WebView view, String url)  {
            	view.getSettings().setJavaScriptEnabled(true);
                super.onPageFinished(view, url);
                dismissProgressDialog();
            }
        });
    }
    
}
