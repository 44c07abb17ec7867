/*
 * Shows the consignor detail HTML for one auction in a WebView, choosing the auction from an
 * "auctionId" fragment argument. Each resume opens a progress dialog and runs
 * checkLocationAndAuction. On success the stored HTML is loaded and the dialog closes when the
 * page finishes; on failure the dialog closes and the error text is shown in an alert.
 */
package com.quarero.modules.runlist;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class LaneConsignorsInfoFragment extends BaseFragment
{
    private View consignorsInfoBackground;

    private WebView content;

    private int auctionId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments, the id defaults to 0.
        auctionId = args == null ? 0 : args.getInt("auctionId");

        this.setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Kept in a field so that getView returns this inflated root.
        consignorsInfoBackground = inflater.inflate(R.layout.fragment_lane_consignors_info, container, false);

        content = (WebView) consignorsInfoBackground.findViewById(R.id.content);

        return consignorsInfoBackground;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        showProgressDialog("Loading...");
        // On success this dialog stays open until onPageFinished dismisses it.
        checkLocationAndAuction(new RestHandler()
        {
            @Override
            public void onReturn(RestResult result)
            {
                if (result.isSuccess())
                    displayContent();
                else
                {
                    dismissProgressDialog();
                    showAlertBox(result.getErrorDesc());
                }
            }
        });
    }

    @Override
    public View getView()
    {
        return consignorsInfoBackground;
    }

    private void displayContent()
    {
        setupWebView();

        // Takes detailHtml from the entry that MyAuctionList's auctions returns for the argument
        // id.
        String htmlString= MyAuctionList.getMyAuctionList().auctions.get(auctionId).detailHtml;
        content.loadDataWithBaseURL("", htmlString, "text/html", "UTF-8", "");
    }

    private void setupWebView()
    {
        // JavaScript is enabled here and again at each page start and finish.
        content.getSettings().setJavaScriptEnabled(true);
        content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        content.setWebChromeClient(new WebChromeClient());
        content.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Any certificate error cancels that load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView wv, String u) {
                // Links open inside this same WebView; returning true tells the WebView the
                // navigation was handled here.
                wv.loadUrl(u);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageStarted(view, url, favicon);
                // Each navigation reopens the progress dialog, and onPageFinished closes it again.
                showProgressDialog("Loading...");

            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageFinished(view, url);
                dismissProgressDialog();
            }
        });
    }
}
