/*
 * Fetches auto-bid rule HTML over REST each time the fragment resumes, swaps one word in it and
 * shows it in a WebView that is set up when the response arrives. The OK label goes back through
 * the lifecycle manager. onCreateView must run before onResume, because onResume and the REST
 * callback use the view fields it fills in.
 */
package com.quarero.modules.common;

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
import android.widget.TextView;

import com.quarero.R;
import com.quarero.supports.rest_client.bam.RestGetAutobidRuleUrl;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;

public class AutoBidRulesScreen extends BaseFragment {
    private View rootView;
    private WebView autobid_rules;
    private TextView autobid_rules_ok;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept so getView can return it, and attachToRoot is false so the
        // fragment framework adds it to the container.
        rootView = inflater.inflate(R.layout.fragment_autobid_rules, container, false);
        autobid_rules = (WebView) rootView.findViewById(R.id.autobid_rules);
        autobid_rules_ok = (TextView) rootView.findViewById(R.id.autobid_rules_ok);
        return rootView;
    }

    @Override
    public View getView() {
        // Returns the cached root, which is null until onCreateView has run.
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        /**
         * Auto bid rule content
         */
        displayAutoBidRule();

        /**
         * Ok button
         */
        autobid_rules_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back
                BaseLifecycleManager lifecycleManager = getLifecycleManager();
                // With no lifecycle manager the tap does nothing.
                if (lifecycleManager!= null){
                    lifecycleManager.onBackPressed();
                }
            }
        });
    }

    /**
     * Get and display autobid rule from REST
     */
    public void displayAutoBidRule(){
        // Both request arguments are null. If the result fails or its body is null, the WebView
        // keeps whatever it showed before.
        new RestGetAutobidRuleUrl().call(null, null, new RestHandler<String>() {
            @Override
            protected void onReturn(RestResult<String> result) {
                if (result.isSuccess()){
                    String response_text = result.getResultObject();

                    // Valid data, display
                    if (response_text != null){

                        // Every case-sensitive occurrence is replaced, so "open the dashboard"
                        // becomes "open the navigation drawer" while "Dashboard" stays as it is.
                        response_text = response_text.replace("dashboard", "navigation drawer");

                        // Setup web view
                        setupWebView();

                        // Load data
                        autobid_rules.loadDataWithBaseURL(null, response_text,
                                "text/html", "UTF-8", null);
                    }
                }
            }
        });
    }

    /**
     * Setup web view
     */
    public void setupWebView(){
        // Enable javascript
        autobid_rules.getSettings().setJavaScriptEnabled(true);

        //this will enable the web view to open link which want to open new window
        autobid_rules.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // setupWebView runs on every successful response, so these settings and clients are set
        // again on each refresh.
        autobid_rules.setWebChromeClient(new WebChromeClient());

        //we can get whether our page is started of finished using this method
        autobid_rules.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link opens in this same WebView, and returning true tells WebView that the
                // app has handled the navigation itself.
                view.loadUrl(url);
                return true;
            }

            /**
             * Handle ssl
             * @param view
             * @param handler
             * @param error
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load, so a page with a certificate problem is not
                // shown.
                handler.cancel();
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }
}
