/*
 * Shows the terms and conditions page in a WebView inside a fragment. On each resume it sets up
 * the WebView and loads the current user's terms_conditions URL. It reads that value again from
 * User each time, so a changed value is picked up, and nothing loads while it is null. Unlike the
 * privacy screen, every link stays inside the WebView and pages may open windows through
 * JavaScript. Pages whose SSL check fails are cancelled, and the host activity's progress dialog
 * is shown when a page starts and dismissed when it finishes.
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

public class TermFragment extends BaseFragment {

    private View termBackground;
    private WebView termWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("TermFragment", "onCreate");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.i("TermFragment", "onCreateView");

        termBackground = inflater.inflate(R.layout.fragment_term, container, false);
        termWebView = (WebView) termBackground.findViewById(R.id.webpage);

        return termBackground;
    }

    @Override
    public View getView() {
        return termBackground;
    }

    @Override
    public void onResume() {
        super.onResume();
        Liveblock.getLiveblock().trackingScreen(getString(R.string.GAI_SCREEN_LEGAL));
        // Settings and client must be installed before loadUrl, so the page start and finish
        // callbacks drive the progress dialog.
        setupWebView();

        if (User.getUser().terms_conditions != null) {
            Log.i(getClass().getName(), "Terms Conditions is:" + User.getUser().terms_conditions);
            termWebView.loadUrl(User.getUser().terms_conditions);
        }
    }

    private void setupWebView() {
        termWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        termWebView.getSettings().setJavaScriptEnabled(true);
        // Lets scripts open windows without a user gesture, which the privacy screen turns off.
        termWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        termWebView.setWebChromeClient(new WebChromeClient());
        termWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("PrivacyFragment", "URL is: " + url);
                // No link is sent to another app here; the default handling lets the WebView load
                // each one itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageStarted(view, url, favicon);

                Log.i("WebView", "Show Progress");

                ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.settings_webview_loading));

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("WebView", "onPageFinished");
                // Skips the dismissal when the fragment is no longer attached to an activity.
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).dismissProgressDialog();
                }
                view.getSettings().setJavaScriptEnabled(true);
            }
        });
    }

}
