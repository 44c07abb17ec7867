/*
 * Opens a password-reset or username-recovery web page in a WebView. The URL is the current user's
 * admin URL plus the "option" intent extra. If that admin URL is null or empty, only an alert is
 * shown: no layout is set and nothing loads. The WebView client cancels pages with SSL errors,
 * sends tel: links to the dialer, and loads every other link in place. It also shows a progress
 * dialog when a page starts and dismisses it when the page finishes. showProgressDialog and
 * dismissProgressDialog share the progressDialog field to do this.
 */
package com.quarero.modules.Initial;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.utilities.Log;

public class UserOptions extends AppCompatActivity {

    public static String RESETPASSWORD = "password";
    public static String FORGOTUSER = "username";

    private WebView passwordWebView;

    public ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both a null and an empty admin URL take this branch. The alert's button only closes the
        // dialog, so the activity stays open with no content.
        if (User.getUser().getPwd_admin_url() == null || User.getUser().getPwd_admin_url().isEmpty()) {
            new AlertDialog.Builder(this)
                    .setTitle("Load failed")
                    .setMessage("Network Error")
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { }
                    })
                    .show();
            // Returning before setContentView leaves passwordWebView null, and setupWebView never
            // runs.
            return;
        }

        setContentView(R.layout.activity_passwordreset);

        passwordWebView = (WebView)findViewById(R.id.webpage);
        // The page starts at 99 percent scale. Pinch zoom stays enabled while the on-screen zoom
        // buttons are hidden.
        passwordWebView.setInitialScale(99);
        passwordWebView.getSettings().setBuiltInZoomControls(true);
        passwordWebView.getSettings().setDisplayZoomControls(false);
        setupWebView();

        String selectedOption = getIntent().getStringExtra("option");
        // The base URL must already carry a query string, because parameters are appended with
        // "&". For example, "base?k=v" with option "password" gives
        // "base?k=v&operation=password&app=Android". A missing extra gives "operation=null".
        String linkUrl = User.getUser().getPwd_admin_url()+"&operation="+selectedOption+"&app=Android";
        // Clear cached data before loading the page
        passwordWebView.clearCache(true);
        // clearCache(true) runs first, so disk-cached files are dropped as well as memory and a
        // fresh copy is fetched.
        passwordWebView.loadUrl(linkUrl);
        Log.i("WebView URL", linkUrl);
    }

    private void setupWebView(){
        passwordWebView.getSettings().setJavaScriptEnabled(true);
        passwordWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        passwordWebView.getSettings().setAllowContentAccess(true);
        passwordWebView.setWebChromeClient(new WebChromeClient());
        passwordWebView.setPadding(0, 0, 0, 0);
        passwordWebView.setWebViewClient(new WebViewClient(){
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling makes the WebView refuse to load a page whose certificate check
                // failed.
                handler.cancel();
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // Open tel: links in the dialer, load everything else in place
                if (url.indexOf("tel:") > -1){
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    view.reload();
                }else {
                    view.loadUrl(url);
                }
                // Returning true stops the WebView from handling the link itself, so only the
                // loadUrl call above navigates.
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageStarted(view, url, favicon);
                Log.i("WebView", "Show Progress");
                // This runs for every page start, including redirects. showProgressDialog skips
                // creating a dialog while one is showing, so dialogs do not stack.
                showProgressDialog(getString(R.string.settings_webview_loading));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("WebView", "onPageFinished");
                dismissProgressDialog();
                view.getSettings().setJavaScriptEnabled(true);
            }
        });
    }

    /**
     * This starts LoginActivity without calling super, so the default back handling, which would
     * finish this activity, does not run.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);

    }

    public void showProgressDialog(String message) {
        if (message == null) {
            message = "";
        }
        // A new dialog is created only when none exists or the old one is hidden.
        // ProgressDialog.show already displays it, and the call after it acts on the same dialog.
        // Any exception is swallowed, so the page still loads without a dialog.
        if (progressDialog == null || !progressDialog.isShowing()) {
            try {
                progressDialog = ProgressDialog.show(this, "", message, false);
                progressDialog.show();
            } catch (Exception ex) {
                //do nothing
            }
        }

    }

    /**
     * This does nothing when no dialog is showing. Exceptions from dismiss are ignored.
     */
    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            //do nothing
        }
    }

}
