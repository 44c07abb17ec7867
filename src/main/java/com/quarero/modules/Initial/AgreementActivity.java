/*
 * Shows the terms page whose URL arrives as the "term_url" extra in a WebView and reports the
 * user's choice to the starting activity through setResult. Accepting calls RestAgreement first.
 * Only a successful reply yields Agree_to_Agreement; a failed call yields Decline_Agreement, the
 * same result the decline button gives. The WebViewClient callbacks share loadingFinished,
 * redirect and REDIRECT_COUNT, so the progress dialog opens once per navigation and closes only
 * when the last page of a redirect chain finishes. Back presses are ignored, so the two buttons
 * are the only way this code closes the screen.
 */
package com.quarero.modules.Initial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.supports.rest_client.bam.RestAgreement;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.utilities.CommonCodes;
import com.quarero.supports.utilities.Log;

public class AgreementActivity extends Activity {

    private WebView agreementWebView;
    private ProgressDialog progressDialog;
    /**
     * Counts onPageStarted calls since the last navigation that was not a redirect, and the dialog
     * is shown only while it is zero. The first load from displayWebView starts at zero because
     * that load does not go through shouldOverrideUrlLoading.
     */
    private int REDIRECT_COUNT = 0;
    private Button accept;
    private Button decline;

    /**
     * True between a page finishing and the next navigation. A URL override that arrives while
     * this is false is treated as a redirect.
     */
    boolean loadingFinished = true;
    boolean redirect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        Log.i("Agreement Activity", "onCreate");
        // setupViews must run first because the other two methods use the agreementWebView it
        // looks up. The client is installed before the first loadUrl so that this load's callbacks
        // drive the dialog.
        setupViews();
        setupWebView();
        displayWebView();
    }

    private void setupViews() {
        agreementWebView = (WebView) findViewById(R.id.webpage);
        accept = (Button) findViewById(R.id.accept);
        decline = (Button) findViewById(R.id.declie);
        accept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sending agreement to backend
                new RestAgreement().call(null, null,new RestHandler() {
                    @Override
                    protected void onReturn(RestResult result) {
                        // A failed call returns the same result as declining, so the caller sees
                        // acceptance only when the call succeeded.
                        if (result.isSuccess()) {
                            Liveblock.getLiveblock().trackingEvent("Terms & Conditions", "ACCEPTED");
                            Intent intent = new Intent();
                            setResult(CommonCodes.Agree_to_Agreement, intent);
                            finish();
                        } else {
                            Liveblock.getLiveblock().trackingEvent("Terms & Conditions", "NOT ACCEPTED");
                            Intent intent = new Intent();
                            setResult(CommonCodes.Decline_Agreement, intent);
                            finish();
                        }
                    }
                });
            }
        });
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Liveblock.getLiveblock().trackingEvent("Terms & Conditions", "NOT ACCEPTED");
                Intent intent = new Intent();
                setResult(CommonCodes.Decline_Agreement, intent);
                finish();
            }
        });
    }

    private void setupWebView() {
        agreementWebView.getSettings().setJavaScriptEnabled(true);
        agreementWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        agreementWebView.setWebChromeClient(new WebChromeClient());
        agreementWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancels the load on any certificate error instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A new URL that arrives before the previous page finished marks a redirect. Only
                // a fresh navigation resets REDIRECT_COUNT, so a chain of redirects shows a single
                // dialog.
                if (!loadingFinished) {
                    redirect = true;
                }

                if (!redirect) {
                    REDIRECT_COUNT = 0;
                }

                loadingFinished = false;
                view.loadUrl(url);
                // Loading the URL here and returning true keeps the navigation inside this
                // WebView.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingFinished = false;
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageStarted(view, url, favicon);
                Log.i("WebView", "Show Progress");
                // Example: the first load sees 0, shows the dialog and moves to 1. A redirect
                // started before that page finished sees 1, so no second dialog opens, and the
                // count moves to 2.
                if (REDIRECT_COUNT == 0) {
                    showProgressDialog(getString(R.string.settings_webview_loading));
                }
                REDIRECT_COUNT ++;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("WebView", "onPageFinished");
                // Example: page A redirects to B before finishing. A's finish sees redirect true
                // and only clears it. B's finish then sets loadingFinished and dismisses the
                // dialog.
                if (!redirect) {
                    loadingFinished = true;
                }

                if (loadingFinished && !redirect) {
                    dismissProgressDialog();
                } else{
                    redirect = false;
                }
                view.getSettings().setJavaScriptEnabled(true);
            }

        });
    }

    private void displayWebView() {
        String url = getIntent().getStringExtra("term_url");
        agreementWebView.loadUrl(url);
    }

    public void showProgressDialog(String message) {
        // Each call creates a new dialog and overwrites the field, so dismissProgressDialog can
        // only close the latest one.
        progressDialog = ProgressDialog.show(this, "", message, false);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // The field is null until the first page has started.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Disable back button.
    }
}
