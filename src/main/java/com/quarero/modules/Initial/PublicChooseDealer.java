/*
 * Lists the dealers held in the static MultiDealerList, reusing the location-list layout, and
 * records the tapped dealer as the current one. The choice is first written to User.getUser(). It
 * is also stored through Liveblock.putKeyValue when auto-login is enabled, and is then sent with
 * ServiceUtil.serviceUpdateDealerSelection. Only a successful update finishes the activity. The
 * back button does nothing, so that success is the only way this code closes the screen.
 */
package com.quarero.modules.Initial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.lists.MultiDealerList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.gcm.ListenerManager;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.utilities.FunctionalityUtil;

public class PublicChooseDealer extends Activity {
    ListView DealerList;
    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;

    @Override
    public void onBackPressed() {
        //disable public back button
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indy_location_options);
        initChooseDealerOptions();
    }

    /**
     * Stores the dialog in progressDialog, which is dismissed after setUI and shown again by
     * updateDealer.
     */
    public void showProgreeDialog(String message) {
        progressDialog = ProgressDialog.show(this, "", message, false);
        progressDialog.show();
    }

    public void initChooseDealerOptions() {
        showProgreeDialog(getString(R.string.progress_login));
        // setUI runs synchronously, so the dialog shown just before it closes as soon as the list
        // is built.
        setUI();
        progressDialog.dismiss();
    }

    private void errorHandler(String message) {
        // Hides the dialog reopened by updateDealer and leaves the list on screen, so the user can
        // tap another row.
        progressDialog.dismiss();
        showAlertBox("Log In Failed", message);
    }

    private void dismissDialog() {
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    private void showAlertBox(String title, String errorMessage) {
        dismissDialog();
        try {
            // The alert appears only when ListenerManager reports that a login activity exists;
            // otherwise the message is not shown.
            if (ListenerManager.isLoginActivityExists()) {
                alertDialog = new AlertDialog.Builder(this)
                        .setTitle(title)
                        .setMessage(errorMessage)
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        } catch (Exception e) {
        }
    }

    public void setUI() {
        DealerList = (ListView) findViewById(R.id.LocationList);
        // Names are copied in list order so that a tapped position indexes the same dealer in
        // updateDealer.
        String[] values = new String[MultiDealerList.getMultiDealerList().getDealers().size()];
        for (int i = 0; i < MultiDealerList.getMultiDealerList().getDealers().size(); i++) {
            values[i] = MultiDealerList.getMultiDealerList().getDealers().get(i).getSDisplayName();
        }

        ArrayAdapter adapter = new ArrayAdapter<String>(this,
                R.layout.indy_location_item,
                R.id.locationName, values);
        DealerList.setAdapter(adapter);
        DealerList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                updateDealer(position);
            }
        });
    }

    private void updateDealer(int position) {
        // Shows again the dialog that initChooseDealerOptions dismissed, rather than creating a
        // new one.
        progressDialog.show();

        // The dealer is changed on the local user before the server call, and this change is not
        // reverted if the update fails.
        User.getUser().setDealer_display_name(MultiDealerList.getMultiDealerList().getDealers().get(position).getSDisplayName());
        User.getUser().setCurrentDealerID(MultiDealerList.getMultiDealerList().getDealers().get(position).getSDealerId());
        if (FunctionalityUtil.isFunctionalityEnabled(R.bool.functionality_auto_login)) {
            // Reads the values back from User right after setting them, so the stored keys match
            // the chosen dealer.
            Liveblock.getLiveblock().putKeyValue("appKey_public_dealername", User.getUser().getDealer_display_name());
            Liveblock.getLiveblock().putKeyValue("appKey_public_dealerid", User.getUser().getCurrentDealerID());
        }

        ServiceUtil.serviceUpdateDealerSelection(new RestHandler() {
            @Override
            public void onReturn(RestResult result) {
                // Finishing only on success keeps the list available for another try after a
                // failure.
                if (result.isSuccess()) {
                    progressDialog.dismiss();
                    finish();
                } else {
                    errorHandler("Unable to update dealer selection. Please try again.");
                }
            }
        });

    }
}
