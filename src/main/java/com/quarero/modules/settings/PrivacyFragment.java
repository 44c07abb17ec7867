/*
 * Shows the privacy policy page in a WebView inside a fragment. The URL starts as the current
 * user's privacy_policy value, and a "privacy_policy_url" argument replaces it when one is given.
 * onResume then sets up the WebView and loads that URL. The WebView client keeps the policy URL
 * itself inside the WebView and hands any other link to an external app. It also cancels loads
 * that hit an SSL error and shows the host activity's progress dialog while a page loads.
 */
package com.quarero.modules.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

public class PrivacyFragment extends BaseFragment {

    private View privacyBackground;
    private WebView privacyWebView;
    /**
     * The page to show; it stays null if neither the user record nor the arguments supply one, and
     * then nothing is loaded.
     */
    private String privacy_policy_url;

    public PrivacyFragment() {
        privacy_policy_url = User.getUser().privacy_policy;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("PrivacyFragment", "onCreate");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        Log.i("PrivacyFragment", "onCreateView");

        privacyBackground = inflater.inflate(R.layout.fragment_privacy, container, false);
        privacyWebView = (WebView) privacyBackground.findViewById(R.id.webpage);

        // An argument value wins over the user's value, but a missing bundle or key leaves the
        // constructor's value in place.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String url_privacy = bundle.getString("privacy_policy_url");

            if (url_privacy != null) {
                privacy_policy_url = url_privacy;
            }
        }

        return privacyBackground;
    }

    /**
     * Returns the inflated root, which is null until onCreateView has run.
     */
    @Override
    public View getView() {
        return privacyBackground;
    }

    @Override
    public void onResume() {
        super.onResume();

        Liveblock.getLiveblock().trackingScreen(getString(R.string.GAI_SCREEN_LEGAL));

        // Settings and client are set again on every resume, before loadUrl, so the progress
        // dialog callbacks are in place for the load below.
        setupWebView();

        if (privacy_policy_url != null) {
            Log.i(getClass().getName(), "Privacy Policy is:" + privacy_policy_url);
            privacyWebView.loadUrl(privacy_policy_url);
        }
    }

    private void setupWebView() {
        privacyWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        privacyWebView.getSettings().setJavaScriptEnabled(true);
        privacyWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        privacyWebView.setWebChromeClient(new WebChromeClient());
        privacyWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops loading a page whose certificate check failed, instead of going
                // on with it.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // For example, with policy URL P, a link to any other string Q starts an
                // ACTION_VIEW intent, and returning true keeps the WebView from loading Q; a link
                // equal to P, or any link while P is null, falls through to the default handling.
                Log.i("PrivacyFragment", "URL is: " + url);
                // Links leading away from the policy page open in an external app
                if (url != null && privacy_policy_url != null && !url.equals(privacy_policy_url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                view.getSettings().setJavaScriptEnabled(true);
                // The progress dialog shown here is closed again in onPageFinished.
                super.onPageStarted(view, url, favicon);
                ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.settings_webview_loading));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageFinished(view, url);
                BaseActivity activity = (BaseActivity) getActivity();
                // The fragment may be detached by the time a load finishes, so the dialog is
                // dismissed only while an activity is attached.
                if (activity != null) {
                    activity.dismissProgressDialog();
                }
            }
        });
    }
}
