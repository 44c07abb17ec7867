/*
 * Shows a vehicle summary from the fragment arguments and asks whether to order a post-sale
 * inspection through an option dialog. onCreate copies the argument strings, and onCreateView
 * inflates the layout and keeps the root and its child views. onResume then locks the navigation
 * bar and runs setupDisplayText, which renders the summary as an HTML table in a WebView and
 * builds the dialog. The dialog lists different choices depending on the user's org id, and each
 * choice is turned into a code string for sendingRequest. The navigation bar is unlocked again in
 * onDestroy.
 */
package com.quarero.modules.livesale;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.common.BaseFragment;
import com.quarero.supports.utilities.Log;

public class PsiBppFragment extends BaseFragment {
    /**
     * The inflated root is kept here and also returned from the getView override.
     */
    private View psiBppSelectionBackground;

    private WebView psibpp_VehicleInfo;
    private TextView psibpp_Info;
    private Button psi_selector;
    private AlertDialog.Builder options;
    private AlertDialog optionsMenu;
    /**
     * Each field stays null when there are no arguments. String concatenation then puts the text
     * "null" into the HTML table.
     */
    private String psi_bpp_BidBadge, psi_bpp_Location, psi_bpp_RunNum, psi_bpp_VehicleInfo, psi_bpp_Vin, psi_bpp_LotID, psi_bpp_DealerID;
    private int hiddingItemIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle arguments = getArguments();
        if (arguments != null) {
            psi_bpp_BidBadge = arguments.getString("psi_bpp_BidBadge");
            psi_bpp_Location = arguments.getString("psi_bpp_Location");
            psi_bpp_RunNum = arguments.getString("psi_bpp_RunNum");
            psi_bpp_VehicleInfo = arguments.getString("psi_bpp_VehicleInfo");
            psi_bpp_Vin = arguments.getString("psi_bpp_Vin");
            psi_bpp_LotID = arguments.getString("psi_bpp_LotID");
            psi_bpp_DealerID = arguments.getString("psi_bpp_DealerID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("PsiBppFragment", "onCreateView");
        psiBppSelectionBackground = inflater.inflate(R.layout.fragment_psi_bpp, container, false);
        psibpp_VehicleInfo = (WebView) psiBppSelectionBackground.findViewById(R.id.psibpp_vehicleinfo);
        psibpp_Info = (TextView) psiBppSelectionBackground.findViewById(R.id.psibpp_info);
        psi_selector = (Button) psiBppSelectionBackground.findViewById(R.id.psi_selector);
        return this.psiBppSelectionBackground;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Locked on each resume and unlocked in onDestroy.
        getMainActivity().lockNavigationBar();
        setupDisplayText();
    }

    /**
     * Returns the stored root, so the view is available as soon as onCreateView has run.
     */
    @Override
    public View getView() {
        return psiBppSelectionBackground;
    }

    private void setupDisplayText() {
        String psi_label;

        // Four label rows, Location, Run, Vehicle and VIN, with the argument values inserted as
        // they are into the markup.
        psi_label = ("<table><tr><td><b>Location:</b></td><td>    " + psi_bpp_Location +
                "</td></tr><tr><td><b>Run:</b></td> <td>    " + psi_bpp_RunNum +
                "</td></tr><tr><td><b>Vehicle:</b></td><td><b>    " + psi_bpp_VehicleInfo +
                "</b></td></tr><tr><td><b>VIN:</b></td><td>    " + psi_bpp_Vin + "</td></tr></table>");
        psibpp_VehicleInfo.setBackgroundColor(Color.TRANSPARENT);
        psibpp_VehicleInfo.setBackgroundResource(R.color.psibpp_webview_bg);
        psibpp_VehicleInfo.loadData(psi_label, "text/html", "utf-8");
        psibpp_Info.setText("Would you like to order a Post Sale Inspection for this vehicle?");

        // The dialog is rebuilt on every resume, replacing optionsMenu, and the button is given a
        // listener that shows the newest one.
        options = new AlertDialog.Builder(getActivity());
        options.setTitle("Please Select One Option");
        String user_org = User.getUser().getOrgId();
        // Org id "US" gets three choices answered by psiOptionsListener, and any other org gets
        // two answered by bppOptionListener. The item order must stay in step with the index
        // switch in the matching listener.
        if (user_org.equals("US")) {
            CharSequence[] items = {"7-Day Full", "14-Day Full", "None"};
            options.setItems(items, this.psiOptionsListener);
            optionsMenu = options.create();
        } else {
            CharSequence[] items = {"PSI", "None"};
            options.setItems(items, this.bppOptionListener);
            optionsMenu = options.create();
       }

        psi_selector.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                optionsMenu.show();
                                            }
                                        });
        }

    private DialogInterface.OnClickListener psiOptionsListener = new DialogInterface.OnClickListener() {
        @Override
            public void onClick(DialogInterface dialog, int item) {
            // Dialog index maps to a code: 0 sends "7", 1 sends "14", 2 sends "3".
            switch (item) {
                case 0:
                    String psi_7day = "7";
                    sendingRequest(psi_7day);
                    break;
                case 1:
                    String psi_14day = "14";
                    sendingRequest(psi_14day);
                    break;
                case 2:
                    String psi_none = "3";
                    sendingRequest(psi_none);
                    break;
            }
        }
    };

    private DialogInterface.OnClickListener bppOptionListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int item) {
            // Index 0 sends "1" and index 1 sends "30"; any other index sends nothing.
            switch (item) {
                case 0:
                    String bpp_value = "1";
                    sendingRequest(bpp_value);
                    break;
                case 1:
                    String none_value = "30";
                    sendingRequest(none_value);
           }

        }
    };

        public void sendingRequest (String psiResultValue) {
        return;
    }

    @Override
    public void onDestroy() {
        // Unlocks before super.onDestroy, matching the lock taken in onResume.
        getMainActivity().unlockNavigationBar();
        super.onDestroy();
    }

    @Override
    public boolean backPressEnabled() {
        return false;
    }

}
