/*
 * Lets the user pick one location from a list loaded from the server and returns the pick to the
 * caller. onCreate shows a progress dialog and calls ServiceUtil.jsonGetIndyLocationList. On
 * success, setUI reads names from the static IndyLocationList rather than from the result object.
 * On failure, an alert appears only if ListenerManager reports that a login activity exists.
 * Tapping a row finishes the activity, using the row position as the result code and the orgid and
 * locationname as extras.
 */
package com.quarero.modules.Initial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.quarero.R;
import com.quarero.datastructures.lists.IndyLocationList;
import com.quarero.supports.gcm.ListenerManager;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;

public class IndyLocationOptions extends Activity {
    ListView LocationList;
    private SimpleAdapter IndyLocationListAdapter;
    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indy_location_options);
        initIndyLocationOption();
    }

    /**
     * Overwrites progressDialog, which the REST callback and errorHandler later dismiss.
     */
    public void showProgreeDialog(String message) {
        progressDialog = ProgressDialog.show(this, "", message, false);
        progressDialog.show();
    }

    public void initIndyLocationOption() {
        showProgreeDialog(getString(R.string.progress_login));
        ServiceUtil.jsonGetIndyLocationList(new RestHandler() {
            @Override
            public void onReturn(RestResult resultLocations) {
                // The result object is not passed on: setUI shows whatever IndyLocationList holds
                // at the moment success is reported.
                if (resultLocations.isSuccess()) {
                    progressDialog.dismiss();
                    setUI();
                } else {
                    progressDialog.dismiss();
                    errorHandler(resultLocations.getErrorDesc());
                }
            }
        });
    }

    private void errorHandler(String message) {
        // This follows the dismiss already done in onReturn; dismissing a dialog that is no longer
        // showing has no effect.
        progressDialog.dismiss();
        showAlertBox("Log In Failed", message);
    }

    private void dismissDialog() {
        try {
            // Closes any earlier alert so that at most one is on screen. Exceptions are ignored.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    private void showAlertBox(String title, String errorMessage) {
        dismissDialog();
        try {
            // When ListenerManager reports no login activity, no alert is built and the error
            // message is not shown.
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
        LocationList = (ListView) findViewById(R.id.LocationList);
        // Names are copied in list order so that a row position is also the index into
        // getAllLocations used in the click handler.
        String[] values = new String[IndyLocationList.getAllLocations().size()];
        for (int i = 0; i < IndyLocationList.getAllLocations().size(); i++) {
            values[i] = IndyLocationList.getAllLocations().get(i).getLocationname();
        }

        ArrayAdapter adapter = new ArrayAdapter<String>(this,
                R.layout.indy_location_item,
                R.id.locationName, values);
        LocationList.setAdapter(adapter);
        LocationList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent i = new Intent();
                i.putExtra("orgid", IndyLocationList.getAllLocations().get(position).getOrgid());
                i.putExtra("locationname", IndyLocationList.getAllLocations().get(position).getLocationname());
                // The result code is the row index. The first row therefore returns 0, which is
                // the same value as RESULT_CANCELED from a back press.
                setResult(position, i);
                finish();
            }
        });
    }
}
