/*
 * Shows a prompt that either hands the user off to an external marketplace app, when the Liveblock
 * singleton reports it installed, or opens its app store listing. onCreateView inflates and caches
 * the views, and onResume picks the text and click handler each time the fragment returns, so the
 * choice follows the current install state. The hand-off builds a login URI carrying encrypted
 * credentials and sends an intent restricted to that app's package.
 */
package com.quarero.modules.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.common.BaseFragment;
import com.quarero.supports.utilities.AesUtil;
import com.quarero.supports.utilities.Log;

import java.net.URLEncoder;

public class AdesaFragment extends BaseFragment {

    private Button download;
    private TextView displayText;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_adesa, container, false);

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

        // Because this check runs on every resume, a user who installs the app from the store and
        // comes back sees the Continue variant.
        if (isMarketplaceInstall()) {
            displayText.setText("Would you like to continue to the ADESA Marketplace App?");
            download.setText("Continue");
            download.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // loadMarketplace reports every failure as ActivityNotFoundException, so this
                    // catch covers a missing app and URI-building errors alike; the failure is
                    // only logged.
                    try {
                        loadMarketplace();
                    } catch (ActivityNotFoundException anfe) {
                        Log.i(getClass().getName(), "Could not launch ADESA Marketplace");
                    }
                }
            });
        } else {
            displayText
                    .setText("Find it, price it, buy it on ADESA Marketplace. Download our FREE App today and get access to more great features such as our VIN scanner and GPS vehicle locating functionality.");
            download.setText("Download");
            download.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String appPackageName = "com.adesa.marketplace";
                    // The market: scheme needs a store app; if none resolves it, the catch opens
                    // the https listing instead. Each attempt is tracked first, so the fallback
                    // path records two events.
                    try {
                        Liveblock.getLiveblock().trackingEvent("Suggest to Install Marketplace App",
                                "market://details?id=" + appPackageName);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        Liveblock.getLiveblock().trackingEvent("Suggest to Install Marketplace App",
                                "https://play.google.com/store/apps/details?id=" + appPackageName);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });
        }
    }

    private boolean isMarketplaceInstall() {
        return (Liveblock.getLiveblock().isMarketplaceInstall());
    }

    private void loadMarketplace() throws ActivityNotFoundException {
        try {
            String username = AesUtil.encryptUserName(User.getUser().getUserName());
            String password = AesUtil.encryptPassword(User.getUser().getUserName(), User.getUser().getPassWord());

            // Org id "CA" gives plId 29 and any other value gives 1; a null org id throws here and
            // ends up as ActivityNotFoundException through the catch below.
            String plId;
            if (User.getUser().getOrgId().equals("CA")) {
                plId = "29";
            } else {
                plId = "1";
            }

            // URL-encoding keeps reserved characters in the encrypted values from breaking the
            // query; for a non-CA org the result ends with &plId=1&tab=1.
            StringBuffer sbUrl = new StringBuffer("login://com.adesa.marketplace?username=");
            sbUrl.append(URLEncoder.encode(username, "utf-8"));
            sbUrl.append("&password=");
            sbUrl.append(URLEncoder.encode(password, "utf-8"));
            sbUrl.append("&plId=");
            sbUrl.append(plId);
            sbUrl.append("&tab=1");
            String url = sbUrl.toString();

            Log.i(getClass().getName(), "Launching ADESA Marketplace login");

            Liveblock.getLiveblock().trackingEvent("Start Marketplace App", "1");

            // setPackage limits resolution to that one package, so startActivity throws
            // ActivityNotFoundException when the app is absent or lacks this action.
            Intent intent = new Intent("com.adesa.marketplace.action.LOGIN", Uri.parse(url));
            intent.setPackage("com.adesa.marketplace");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            throw new android.content.ActivityNotFoundException(anfe.getMessage());
        } catch (Exception exp) {
            throw new android.content.ActivityNotFoundException(exp.getMessage());
        }
        return;
    }
}
