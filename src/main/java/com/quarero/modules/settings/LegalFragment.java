/*
 * Shows a remote page inside the fragment's WebView. onCreateView inflates the layout and keeps
 * both the root and the WebView in fields. onResume then reconfigures the WebView and loads the
 * URL, so it depends on onCreateView having already filled legalWebView. The WebViewClient
 * installed in setupWebView links page loading to the host activity: it shows a progress dialog
 * when a page starts and dismisses it when the page finishes.
 */
package com.quarero.modules.settings;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.common.BaseFragment;
import com.quarero.modules.core.BaseActivity;
import com.quarero.supports.utilities.Log;

/**
 * Shows the legal page from the config list (User's legal link) in a WebView, like the terms
 * screen.
 */
public class LegalFragment extends BaseFragment {

    private View legalBackground;
    private WebView legalWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("LegalFragment", "onCreate");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.i("LegalFragment", "onCreateView");

        // The terms screen's layout is reused here, and the WebView is found in it under the id
        // webpage.
        legalBackground = inflater.inflate(R.layout.fragment_term, container, false);
        legalWebView = (WebView) legalBackground.findViewById(R.id.webpage);

        return legalBackground;
    }

    /**
     * Returns the root stored by onCreateView, so it is null until that method has run.
     */
    @Override
    public View getView() {
        return legalBackground;
    }

    @Override
    public void onResume() {
        super.onResume();
        Liveblock.getLiveblock().trackingScreen(getString(R.string.GAI_SCREEN_LEGAL));
        // Settings and clients are applied again on every resume, and before loadUrl, so the new
        // client already sees the start of that load.
        setupWebView();

        // The URL is read from User at every resume; a null value leaves the page blank.
        if (User.getUser().getLegal_link() != null) {
            Log.i(getClass().getName(), "Legal link is:" + User.getUser().getLegal_link());
            legalWebView.loadUrl(User.getUser().getLegal_link());
        }
    }

    private void setupWebView() {
        // With caching off, the page is fetched from the network on each load.
        legalWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        legalWebView.getSettings().setJavaScriptEnabled(true);

        legalWebView.setWebChromeClient(new WebChromeClient());
        legalWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A certificate error cancels the load.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The dialog is shown on every page start, including redirects, and is hidden only
                // in onPageFinished.
                super.onPageStarted(view, url, favicon);
                ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.settings_webview_loading));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Loading may finish after the fragment has left its activity, so dismissal is
                // skipped when there is no activity.
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).dismissProgressDialog();
                }
            }
        });
    }

}
