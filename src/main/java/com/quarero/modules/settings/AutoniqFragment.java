/*
 * Offers a hand-off to a separate scanner app: when the package manager finds the app installed,
 * the button launches it, otherwise it opens the app's store listing. onCreateView inflates the
 * layout and caches the text and button, and onResume chooses the prompt and click handler each
 * time the fragment comes back, so installing the app and returning switches the button to
 * Continue.
 */
package com.quarero.modules.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.modules.common.BaseFragment;

public class AutoniqFragment extends BaseFragment {

    private Button download;
    private TextView displayText;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_autoniq, container, false);

        displayText = (TextView) rootView.findViewById(R.id.displayText);
        download = (Button) rootView.findViewById(R.id.buttonDownload);

        return rootView;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isAutoniqInstall()) {
            displayText.setText("Would you like to continue to the Autoniq App?");
            download.setText("Continue");
            download.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadAutoniq();
                }
            });
        } else {
            displayText
                    .setText("Download Autoniq for real-time access to industry leading pricing guides, vehicle history reports and wholesale auction inventory. Use your mobile device to take advantage of one of the fastest, most accurate VIN scanners and the Autoniq Profit Guide to find the most profitable units in your market.");
            download.setText("Download");
            download.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String appPackageName = "com.autoniq.vinscanner";
                    // Tries the market: link first; if no store app resolves it, the catch opens
                    // the https listing instead, and each attempt is tracked before it is made.
                    try {
                        Liveblock.getLiveblock().trackingEvent("Suggest to Install Autoniq App",
                                "market://details?id=" + appPackageName);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        Liveblock.getLiveblock().trackingEvent("Suggest to Install Autoniq App",
                                "https://play.google.com/store/apps/details?id=" + appPackageName);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });
        }
    }

    private boolean isAutoniqInstall() {
        // getApplicationInfo throws NameNotFoundException when the package is not installed; any
        // exception, including one from a fragment with no activity, yields false.
        boolean installed = false;
        try {
            getActivity().getPackageManager().getApplicationInfo("com.autoniq.vinscanner", 0);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    private void loadAutoniq() throws ActivityNotFoundException {
        try {
            // Starting from the application context rather than an activity is why
            // FLAG_ACTIVITY_NEW_TASK is added below; Android requires it for starts outside an
            // activity.
            final Context ctx = getActivity().getApplicationContext();
            PackageManager pm = ctx.getPackageManager();

            Liveblock.getLiveblock().trackingEvent("Start Autoniq App", "");

            // Null when the package is missing or has no launcher activity; then nothing starts
            // and the click has no visible effect, although the tracking event above was already
            // sent.
            Intent intent = pm.getLaunchIntentForPackage("com.autoniq.vinscanner");
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            }
        } catch (android.content.ActivityNotFoundException anfe) {
            throw new android.content.ActivityNotFoundException(anfe.getMessage());
        } catch (Exception exp) {
            throw new android.content.ActivityNotFoundException(exp.getMessage());
        }
    }
}
