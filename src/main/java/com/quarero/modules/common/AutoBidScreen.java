/*
 * Shows one vehicle's details and lets the user place, change or remove an automatic bid on it.
 * onResume fills the vehicle fields from the fragment arguments, shows a progress dialog and
 * starts server requests; the proxy-bid reply fills initialAutoBidInfo (the values the server last
 * confirmed) and currentAutoBidInfo (the values the form shows), and setupAutoBidSection builds
 * the form from them. Listeners copy every edit into currentAutoBidInfo, and
 * updateSubmitAndCancelButton compares it with initialAutoBidInfo and AutoBidPlaced. Submit runs
 * two validation passes through FieldCheckResult and then sends currentAutoBidInfo with flag "1",
 * while cancel sends initialAutoBidInfo with flag "0". getConstraintViews supplies the portrait
 * and landscape layout constraints.
 */
package com.quarero.modules.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.custom_widget.ConstraintDef;
import com.quarero.custom_widget.ConstraintDefGroup;
import com.quarero.custom_widget.DeviceDef;
import com.quarero.custom_widget.SpinnerData;
import com.quarero.custom_widget.SuperSwipeLayout;
import com.quarero.datastructures.lists.Auction;
import com.quarero.datastructures.lists.AutoBidInfo;
import com.quarero.datastructures.lists.Dealer;
import com.quarero.datastructures.lists.MultiDealerList;
import com.quarero.datastructures.lists.MyAuctionList;
import com.quarero.datastructures.lists.ProxyBidItem;
import com.quarero.datastructures.lists.ProxyBidList;
import com.quarero.datastructures.lists.WatchItem;
import com.quarero.datastructures.lists.WatchList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.runlist.VehicleRow;
import com.quarero.supports.gcm.NotificationUtil;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.bam.RestGetAutobidRuleUrl;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.supports.utilities.DateTimeUtil;
import com.quarero.supports.utilities.Log;
import com.quarero.supports.utilities.StyleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The swipe listener is registered only for isAdesa() users in onCreateView, and both drag
 * callbacks below do nothing.
 */
public class AutoBidScreen extends BaseFragment implements SuperSwipeLayout.SwipeLayoutListener {
    private TextView autobid_vin;
    private TextView autobid_vehicle;
    private TextView autobid_extcolor;
    private TextView autobid_odometer;
    private TextView autobid_trans;
    private TextView autobid_engine;
    private TextView autobid_auction;
    private TextView autobid_datetime;
    private TextView autobid_run;
    private TextView autobid_lane;
    private ImageView carThumb;
    private Spinner autobid_dealership;
    private TextView autobid_email;
    private Button autobid_finalize;
    private WebView autobid_rules;
    private Button autobid_psi_cancel;
    private Button autobid_psi_submit;
    private RadioButton autobid_psi_option1;
    private RadioButton autobid_psi_option2;
    private RadioButton autobid_psi_option3;
    private TextView autobid_PSIDescription;
    private TextView autobid_psi_notes;
    private TextView autobid_bpp_notes;
    private Spinner autobid_PostSaleInspection;
    private CheckBox autobid_email_confirmation;
    private TextView autobid_NewRules;
    private RadioGroup autobid_psi_radio_group;
    private TextView autobid_post_inspection_promot;
    private EditText autobid_autobidamount;
    /**
     * Kept in a field so setupListeners can detach the previous watcher. setupListeners runs on
     * every onResume and again after a cancel, so without that removal each run would add another
     * watcher to the same EditText.
     */
    private TextWatcher autobidAmountWatcher;

    /**
     * Becomes true after a submit fails validation. While it is true, spinner selections re-check
     * their own field and redraw its border. resetFieldCheck clears it after each server reply.
     */
    private boolean needCheckFields = false;

    /**
     * True when the server holds an auto bid for this vehicle. It is set from the proxy bid list,
     * set true after a successful submit and set false after a cancel. It picks the visible button
     * layout and is passed back through forPreviousData.
     */
    private boolean AutoBidPlaced;

    /**
     * Values the server last confirmed. Cancel sends these values, and updateSubmitAndCancelButton
     * compares them with currentAutoBidInfo to decide the submit button's state.
     */
    private AutoBidInfo initialAutoBidInfo;
    /**
     * Values the form currently shows. Every listener writes here, and submit sends these values.
     */
    private AutoBidInfo currentAutoBidInfo;

    private VehicleRow vehicleRow;

    /**
     * Both strings are copied from the fragment arguments in displayVehicleInfo; carThumbURL is
     * also loaded into carThumb there.
     */
    private String autoBidAmount;
    private String carThumbURL;

    private View autoBidScreenBackground;

    /**
     * Set by setupDealerShipSpinner: true when exactly one eligible dealer exists, and also for
     * isIndy() users whatever the count. When it is true, the dealer spinner is disabled and the
     * first option is forced.
     */
    private boolean only_one_dealer = false;


    private boolean isAutoBid;

    /**
     * These two layouts share one position in getConstraintViews, and only one is visible at a
     * time: finalize_layout when no bid is placed, cancel_update_layout when one is.
     */
    private LinearLayout cancel_update_layout;
    private LinearLayout finalize_layout;

    /**
     * Collects the outcome of per-field checks. The overall flag turns false once any field fails,
     * failed field names are kept for the alert text, and views are sorted into pass and not-pass
     * lists for validate_action_render.
     */
    private static class FieldCheckResult {
        private boolean result = true;
        private ArrayList<String> fieldList = new ArrayList<String>();
        private ArrayList<View> viewListPass = new ArrayList<View>();
        private ArrayList<View> viewListNotPast = new ArrayList<View>();

        public FieldCheckResult() {
        }

        /**
         * A null name or view is ignored completely and does not change the result. The same field
         * added twice is recorded twice.
         */
        public void addField(String fieldName, View fieldView, boolean pass) {
            if ((fieldName == null) || (fieldView == null))
                return;
            if (!pass) {
                this.result = false;
                fieldList.add(fieldName);
            }
            if (pass) {
                viewListPass.add(fieldView);
            } else {
                viewListNotPast.add(fieldView);
            }
        }

        public boolean isSuccess() {
            return this.result;
        }

        /**
         * Each failed name is followed by CommonUtil.ENTER_KEY. For example, failures "A" then "B"
         * give "A", ENTER, "B", ENTER; with no failures the result is empty.
         */
        public String generateMissingFields() {
            if (fieldList == null) return "";
            StringBuilder builder = new StringBuilder();
            for (String fieldName : fieldList) {
                builder.append(fieldName).append(CommonUtil.ENTER_KEY);
            }
            return builder.toString();
        }

        public ArrayList<View> getViewListPass() {
            return this.viewListPass;
        }

        public ArrayList<View> getViewListNotPass() {
            return this.viewListNotPast;
        }
    }

    /**
     * Both info objects start fresh, and AutoBidPlaced stays false until the proxy bid list shows
     * a bid for this vehicle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.i("AutoBidScreen", "onCreate");

        setHasOptionsMenu(true);

        AutoBidPlaced = false;
        initialAutoBidInfo = new AutoBidInfo();
        currentAutoBidInfo = new AutoBidInfo();
    }

    /**
     * Every view is looked up once here, so all later methods need onCreateView to have run. The
     * swipe layout and its listener are set only for isAdesa() users, so autobidLayout stays null
     * otherwise.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        autoBidScreenBackground = inflater.inflate(R.layout.fragment_auto_bid_screen, container, false);

        autobid_vin = (TextView) autoBidScreenBackground.findViewById(R.id.autobid_vin);
        autobid_vehicle = (TextView) autoBidScreenBackground.findViewById(R.id.autobid_vehicle);
        autobid_extcolor = (TextView) autoBidScreenBackground.findViewById(R.id.autobid_extcolor);
        autobid_odometer = (TextView) autoBidScreenBackground.findViewById(R.id.autobid_odometer);
        autobid_trans = (TextView) autoBidScreenBackground.findViewById(R.id.autobid_trans);
        autobid_engine = (TextView) autoBidScreenBackground.findViewById(R.id.autobid_engine);
        autobid_auction = (TextView) autoBidScreenBackground.findViewById(R.id.autobid_auction);
        autobid_datetime = (TextView) autoBidScreenBackground.findViewById(R.id.autobid_datetime);
        autobid_lane = (TextView) autoBidScreenBackground.findViewById(R.id.autobid_lane);
        autobid_run = (TextView) autoBidScreenBackground.findViewById(R.id.autobid_run);
        autobid_dealership = (Spinner) autoBidScreenBackground.findViewById(R.id.autobid_dealership);
        autobid_PSIDescription = (TextView) autoBidScreenBackground.findViewById(R.id.autobid_PSIDescription);
        autobid_PostSaleInspection = (Spinner) autoBidScreenBackground.findViewById(R.id.autobid_PostSaleInspection);
        autobid_NewRules = (TextView) autoBidScreenBackground.findViewById(R.id.autobid_NewRules);
        autobid_autobidamount = (EditText) autoBidScreenBackground.findViewById(R.id.autobid_autobidamount);
        autobid_email = (TextView) autoBidScreenBackground.findViewById(R.id.autobid_email);
        autobid_email_confirmation = (CheckBox) autoBidScreenBackground.findViewById(R.id.autobid_email_confirmation);
        autobid_post_inspection_promot = (TextView) autoBidScreenBackground.findViewById(R.id.post_insepction_promote);
        autobid_psi_radio_group = (RadioGroup) autoBidScreenBackground.findViewById(R.id.autobid_psi_radio_group);
        autobid_psi_option1 = (RadioButton) autoBidScreenBackground.findViewById(R.id.autobid_psi_option1);
        autobid_psi_option2 = (RadioButton) autoBidScreenBackground.findViewById(R.id.autobid_psi_option2);
        autobid_psi_option3 = (RadioButton) autoBidScreenBackground.findViewById(R.id.autobid_psi_option3);
        autobid_psi_notes = (TextView) autoBidScreenBackground.findViewById(R.id.autobid_psi_notes);
        autobid_bpp_notes = (TextView) autoBidScreenBackground.findViewById(R.id.autobid_bpp_notes);
        autobid_psi_cancel = (Button) autoBidScreenBackground.findViewById(R.id.autobid_psi_cancel);
        autobid_psi_submit = (Button) autoBidScreenBackground.findViewById(R.id.autobid_psi_submit);
        autobid_finalize = (Button) autoBidScreenBackground.findViewById(R.id.autobid_finalize);
        cancel_update_layout = (LinearLayout) autoBidScreenBackground.findViewById(R.id.cancel_update_layout);
        finalize_layout = (LinearLayout) autoBidScreenBackground.findViewById(R.id.finalize_layout);
        autobid_rules = (WebView) autoBidScreenBackground.findViewById(R.id.autobid_rules);
        carThumb = (ImageView) autoBidScreenBackground.findViewById(R.id.carThumb);
        dealershipContainer = (FrameLayout)autoBidScreenBackground.findViewById(R.id.dealershipContainer);
        postSaleInspectionContainer = (FrameLayout)autoBidScreenBackground.findViewById(R.id.postSaleInspectionContainer);
        autobidamountContainer = (FrameLayout)autoBidScreenBackground.findViewById(R.id.autobidamountContainer);

        if (User.getUser().isAdesa()) {
            autobidLayout = (SuperSwipeLayout) autoBidScreenBackground.findViewById(R.id.autobidContainer);
            autobidLayout.setDragViewSwipeListener(this);
        }

        return autoBidScreenBackground;
    }

    /**
     * Returns the root inflated in onCreateView instead of the framework's stored view.
     */
    @Override
    public View getView() {
        return autoBidScreenBackground;
    }

    /**
     * When the app was opened through a notification (a back-to-bidding command or a tapped
     * auction id), the screen is not refreshed at all. Otherwise the progress dialog shown here is
     * closed by the request callbacks in getProxyBidList. setupListeners runs before those replies
     * arrive.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(NotificationUtil.isBackToBiddingCommand()) {
            Log.i(getClass().getName(), "Device notification clicking, just return.");
        }else if(NotificationUtil.getTapAuctionId() != null) {
            Log.i(getClass().getName(), "Device notification clicking, just return.");
        }else {
            displayVehicleInfo();

            if(User.getUser().isAdesa()) {
                displayAutoBidRule();
            }

            showProgressDialog(R.string.settings_webview_loading);

            displayAutoBidSection();

            setupListeners();
        }
    }


    /**
     * The spinner, checkbox and radio listeners are attached only for isAdesa() users. The amount
     * watcher, focus handler and the submit, rules, cancel and finalize buttons are attached for
     * everyone.
     */
    public void setupListeners() {

        if(User.getUser().isAdesa()) {
            autobid_dealership.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Copies the chosen row's value and email into currentAutoBidInfo. The "Select
                    // Dealership" placeholder row has value "", which validate_fields_incomplete
                    // reports as missing.
                    currentAutoBidInfo.dealership = ((SpinnerData) parent.getAdapter().getItem(position)).getValue();
                    currentAutoBidInfo.dealershipEmail = ((SpinnerData) parent.getAdapter().getItem(position)).getEmail();
                    autobid_email.setText(currentAutoBidInfo.dealershipEmail);
                    Log.i("AutoBidScreen", "Current dealer ID is:" + currentAutoBidInfo.dealership);
                    Log.i("AutoBidScreen", "Current dealer email is:" + currentAutoBidInfo.dealershipEmail);
                    updateSubmitAndCancelButton();
                    // Re-checks only the dealer field, and only after a failed submit has set
                    // needCheckFields.
                    autobidSelectCheck(dealershipContainer);
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        // Detaches the watcher from the previous setupListeners run before a new one is added.
        if (autobidAmountWatcher != null) {
            autobid_autobidamount.removeTextChangedListener(autobidAmountWatcher);
        }
        autobidAmountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the raw text on every edit without trimming. Clearing the box stores "",
                // which the incomplete check reports as missing.
                currentAutoBidInfo.autobidAmount = s.toString();
                Log.i("AutoBidScreen", "Current Autobid amount is:" + currentAutoBidInfo.autobidAmount);
                updateSubmitAndCancelButton();
            }
        };
        autobid_autobidamount.addTextChangedListener(autobidAmountWatcher);
        // Hides the soft keyboard when the amount box loses focus. Any exception from this block,
        // such as a null activity or focused view, is ignored.
        autobid_autobidamount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    try {
                        InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {

                    }
                }
            }
        });

        if(User.getUser().isAdesa()) {
            autobid_email_confirmation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Log.i("AutoBidScreen", "Check Box now is: " + isChecked);

                    // Stored as the strings "1" and "0", the same form
                    // setupAutoBidEmailConfirmation reads back.
                    if (isChecked) {
                        currentAutoBidInfo.emailConfirmation = "1";
                    } else {
                        currentAutoBidInfo.emailConfirmation = "0";
                    }
                    updateSubmitAndCancelButton();
                }
            });

            autobid_PostSaleInspection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the row's value, then updatePsiBppSelection(position) may overwrite
                    // it. For example, with org "US" the "None" row has value "3" at position 3,
                    // so it ends as "-1"; with any other org the row at position 2 ends as "-1".
                    // Position 0 keeps the placeholder's "0".
                    currentAutoBidInfo.psiSelection = ((SpinnerData) parent.getAdapter().getItem(position)).getValue();
                    Log.i("AutoBidScreen", "Option " + Integer.toString(position) + " Selected");
                    updatePsiBppSelection(position);
                    autobidSelectCheck(postSaleInspectionContainer);
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Maps each radio button id to option index 1, 2 or 3, using the same numbering as the
            // spinner positions, so both controls store the same psiSelection codes.
            autobid_psi_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.autobid_psi_option1) {
                        Log.i("AutoBidScreen", "Option 1 Selected");
                        updatePsiBppSelection(1);
                    } else if (checkedId == R.id.autobid_psi_option2) {
                        Log.i("AutoBidScreen", "Option 2 Selected");
                        updatePsiBppSelection(2);
                    } else if (checkedId == R.id.autobid_psi_option3) {
                        Log.i("AutoBidScreen", "Option 3 Selected");
                        updatePsiBppSelection(3);
                    }

                }
            });
        }
        // Submit and finalize both go through the same two-stage validation in autobidSubmitCheck.
        autobid_psi_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autobidSubmitCheck();
            }
        });
        autobid_NewRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoBidRulesClick();
            }
        });

        // For isIndy() users the rules link shows only for org id 10075, with a label built from
        // the auto-bid name string; other indy orgs hide it. Users for whom isIndy() is false keep
        // the visibility set in the layout.
        if (User.getUser().isIndy() == true) {
            if (User.getUser().getOrgId().equals("10075")) {
                autobid_NewRules.setVisibility(View.VISIBLE);
                autobid_NewRules.setText(getString(R.string.autobid_name_caped) + " Rules");
            }else {
                autobid_NewRules.setVisibility(View.GONE);
            }
        }

        autobid_psi_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This progress dialog is closed in the reply handler, or through showAlertBox,
                // which also dismisses it.
                showProgressDialog("");

                // Removal sends flag "0" with the confirmed initialAutoBidInfo values, so any
                // unsaved edits in the form are not part of the request.
                ServiceUtil.autoBid(vehicleRow.getVehicleId(), "0", initialAutoBidInfo.dealership, initialAutoBidInfo.autobidAmount, initialAutoBidInfo.psiSelection, initialAutoBidInfo.emailConfirmation, new RestHandler<String>() {
                    @Override
                    public void onReturn(RestResult<String> result) {
                        // A reply that arrives after the fragment has been detached is dropped
                        // before any view is touched.
                        if (getContext() == null) return;
                        String responseString = result.getResultObject();

                        resetFieldCheck();
                        if (result.isSuccess()) {
                            Liveblock.getLiveblock().trackingEvent("Remove AutoBid", vehicleRow.getVehicleId());

                            AutoBidPlaced = false;
                            // After a successful removal both infos are reset, and
                            // displayAutoBidSection then fetches the proxy bid list again to fill
                            // the form with defaults. setupListeners runs again, and its watcher
                            // removal keeps a single amount watcher.
                            initialAutoBidInfo.reset();
                            currentAutoBidInfo.reset();
                            updateSubmitAndCancelButton();
                            dismissProgressDialog();

                            showAlertBox(responseString);
                            displayAutoBidSection();
                            setupListeners();

                        } else {
                            String msg = result.getErrorDesc();
                            dismissProgressDialog();

                            showAlertBox(msg);
                        }


                    }
                });

            }
        });
        autobid_finalize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autobidSubmitCheck();
            }
        });

    }

    /**
     * For org id 10075, the user's terms URL opens in an external viewer through ACTION_VIEW.
     * Every other org pushes AutoBidRulesScreen onto the in-app navigator.
     */
    private void autoBidRulesClick() {
        if (User.getUser().getOrgId().equals("10075")) {
            startActivity(new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(User.getUser().getTerms_conditions())));
        }
        else {
            AutoBidRulesScreen autoBidRulesScreen = new AutoBidRulesScreen();

            appendToNavigator(autoBidRulesScreen, false);
        }
    }
    /**
     * Sends currentAutoBidInfo with flag "1". The same call adds a new bid or updates an existing
     * one, and only the tracking event name tells them apart.
     */
    private void finalizeUpdateAutobid() {
        ServiceUtil.autoBid(vehicleRow.getVehicleId(), "1", currentAutoBidInfo.dealership, currentAutoBidInfo.autobidAmount, currentAutoBidInfo.psiSelection, currentAutoBidInfo.emailConfirmation, new RestHandler<String>() {
            @Override
            public void onReturn(RestResult<String> result) {
                if (getContext() == null) return;
                String responseString = result.getResultObject();

                resetFieldCheck();
                if (result.isSuccess()) {
                    // AutoBidPlaced is read before it is set true below, so the event is "Update
                    // AutoBid" when a bid already existed and "Add AutoBid" otherwise.
                    if(AutoBidPlaced) Liveblock.getLiveblock().trackingEvent("Update AutoBid", vehicleRow.getVehicleId() + " " + currentAutoBidInfo.autobidAmount + " " + currentAutoBidInfo.dealership + " " + currentAutoBidInfo.psiSelection);
                    else Liveblock.getLiveblock().trackingEvent("Add AutoBid", vehicleRow.getVehicleId() + " " + currentAutoBidInfo.autobidAmount + " " + currentAutoBidInfo.dealership + " " + currentAutoBidInfo.psiSelection);

                    AutoBidPlaced = true;
                    // A new object receives copies of the current fields. Assigning
                    // currentAutoBidInfo itself would make both fields point to one object, so
                    // every later edit would compare equal and the submit button could not
                    // re-enable.
                    initialAutoBidInfo = new AutoBidInfo();
                    initialAutoBidInfo.dealership = currentAutoBidInfo.dealership;
                    initialAutoBidInfo.dealershipEmail = currentAutoBidInfo.dealershipEmail;
                    initialAutoBidInfo.autobidAmount = currentAutoBidInfo.autobidAmount;
                    initialAutoBidInfo.emailConfirmation = currentAutoBidInfo.emailConfirmation;
                    initialAutoBidInfo.psiSelection = currentAutoBidInfo.psiSelection;

                    // With the infos now equal and AutoBidPlaced true, this disables submit. The
                    // layouts are then switched to cancel/update.
                    updateSubmitAndCancelButton();
                    finalize_layout.setVisibility(View.GONE);
                    cancel_update_layout.setVisibility(View.VISIBLE);
                    dismissProgressDialog();

                    showAlertBox(responseString);

                } else {
                    String msg = result.getErrorDesc();
                    dismissProgressDialog();

                    showAlertBox(msg);
                }
            }
        });
    }


    /**
     * Runs two stages. The invalid-value check runs only after the completeness check passes,
     * because it parses the amount as an integer. On failure needCheckFields turns on, an alert
     * lists the messages, and the red borders are drawn only when that alert is dismissed. The
     * incomplete alert has a title and a prefix; the invalid alert shows only the message.
     */
    private void autobidSubmitCheck() {

        FieldCheckResult checkResultIncomplete = validate_fields_incomplete();

        if (checkResultIncomplete.isSuccess()) {

            // check fields for invalid values
            FieldCheckResult checkResultInvalid = validate_fields_invalid();

            if (checkResultInvalid.isSuccess()) {
                // The dialog is closed by the reply handler in finalizeUpdateAutobid.
                showProgressDialog("");
                finalizeUpdateAutobid();
            }
            else {
                this.needCheckFields = true;

                String errorMessage = checkResultInvalid.generateMissingFields();

                showAlertBox(errorMessage, null, 0, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        validate_action_render(checkResultInvalid);
                    }
                });
            }
        }
        else {
            this.needCheckFields = true;

            String errorMessage = checkResultIncomplete.generateMissingFields();
            showAlertBox("Please enter missing information:" + CommonUtil.ENTER_KEY + CommonUtil.ENTER_KEY + errorMessage, "Incomplete Information", 0, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    validate_action_render(checkResultIncomplete);
                }
            });
        }
    }

    /**
     * Re-validates one container and redraws only that container. It does nothing until a failed
     * submit has set needCheckFields.
     */
    private void autobidSelectCheck(View checkTarget) {
        if (checkTarget == null) return;
        if (!needCheckFields) return;

        FieldCheckResult checkResultIncomplete = validate_fields_incomplete(checkTarget);

        validate_action_render(checkResultIncomplete);
    }

    /**
     * Runs after every server reply to add, update or cancel that arrives while the fragment is
     * attached: clears red borders and switches off live re-checking. The dealer and PSI
     * containers are touched only for Adesa users.
     */
    private void resetFieldCheck() {
        this.needCheckFields = false;
        autobidamountContainer.setBackgroundResource(0);
        autobid_autobidamount.setTextColor(ContextCompat.getColor(this.getContext(), R.color.autobidScreenFont));
        if (User.getUser().isAdesa()) {
            dealershipContainer.setBackgroundResource(0);
            postSaleInspectionContainer.setBackgroundResource(0);
        }
    }

    /**
     * A null target makes every block in the overload below run, so all fields are checked.
     */
    private FieldCheckResult validate_fields_incomplete() {
        return validate_fields_incomplete(null);
    }

    /**
     * Each block runs when the target is null or is that block's container; any other view yields
     * an empty, successful result. Passing fields go into the pass list so that their old red
     * border is cleared. The dealer fails on null or "", the PSI on "0" or "", and the amount on
     * "".
     */
    private FieldCheckResult validate_fields_incomplete(View checkTarget) {
        FieldCheckResult checkResult = new FieldCheckResult();

        // check dealer
        if (checkTarget == null || checkTarget == dealershipContainer) {
            if ((currentAutoBidInfo == null) || ((currentAutoBidInfo.dealership == null)) || (currentAutoBidInfo.dealership.equals(""))) {
                checkResult.addField(getString(R.string.no_dealerselection_error_new), dealershipContainer, false);
            } else {
                checkResult.addField(getString(R.string.no_dealerselection_error_new), dealershipContainer, true);
            }
        }

        // check psi
        if (isPSIEnabled() && (checkTarget == null || checkTarget == postSaleInspectionContainer)) {
            if (currentAutoBidInfo.psiSelection.equals("0") || currentAutoBidInfo.psiSelection.equals("")) {
                checkResult.addField(getString(R.string.no_psi_error_new), postSaleInspectionContainer, false);
            } else {
                checkResult.addField(getString(R.string.no_psi_error_new), postSaleInspectionContainer, true);
            }
        }

        // check autobid amount
        if (checkTarget == null || checkTarget == autobidamountContainer) {
            if (currentAutoBidInfo.autobidAmount.equals("")) {
                checkResult.addField(getString(R.string.no_autobid_amount_error_new), autobidamountContainer, false);
            } else {
                checkResult.addField(getString(R.string.no_autobid_amount_error_new), autobidamountContainer, true);
            }
        }

        return checkResult;
    }

    private FieldCheckResult validate_fields_invalid() {
        FieldCheckResult checkResult = new FieldCheckResult();

        // check autobid amount by multiple of increment (rouding), and less than max or equal to
        if (currentAutoBidInfo.autobidAmount.startsWith("0")) {
            checkResult.addField(getString(R.string.no_autobid_amount_error), autobidamountContainer, false);
            return checkResult;
        }
        else if (currentAutoBidInfo.autobidAmount.length() > 7) {  // stop before autobid has a length larger than 7
            checkResult.addField(getString(R.string.autobid_limit_error), autobidamountContainer, false);
            return checkResult;
        }
        else if ((User.getUser().isAdesa()) &&
                (Integer.parseInt(currentAutoBidInfo.autobidAmount) > 1000000)) {   // stop before autobid is more than 1,000,000
            checkResult.addField(getString(R.string.autobid_limit_error), autobidamountContainer, false);
            return checkResult;
        }
        else {
            String increament;

            // isIndy() users use increment "1", so every whole amount passes the multiple rule.
            // Other users read the increment of the auction stored under the vehicle's parsed
            // auction id.
            if (User.getUser().isIndy()) {
                increament = "1";
            }
            else {
                 increament = MyAuctionList.getMyAuctionList().auctions.get(Integer.parseInt(vehicleRow.getAuctionId())).getIncrement();
            }
            // A null, "" or "0" increment skips the modulo test, which also avoids dividing by
            // zero. With increment "100", amount "1250" leaves remainder 50 and fails, and the
            // message ends with "100".
            if (increament != null && !increament.equals("") && !increament.equals("0")) {
                int rounding = Integer.parseInt(increament);
                if ((Integer.parseInt(currentAutoBidInfo.autobidAmount) % rounding) != 0) {
                    checkResult.addField(getString(R.string.autobid_rounding_error) + increament, autobidamountContainer, false);
                    return checkResult;
                }
            }
            checkResult.addField(getString(R.string.autobid_rounding_error) + increament, autobidamountContainer, true);

         }

        return checkResult;
    }

    /**
     * Passing views lose their border, and the amount text returns to the normal color. Failing
     * views get the red border only while needCheckFields is true, but the amount text turns red
     * either way.
     */
    private void validate_action_render(FieldCheckResult checkResult) {
        if (null == checkResult) return;

        // refresh pass view
        ArrayList<View> listViewPast = checkResult.getViewListPass();
        if (null != listViewPast) {
            for (View fieldView : listViewPast) {
                fieldView.setBackgroundResource(0);
                if (fieldView == autobidamountContainer) {
                    autobid_autobidamount.setTextColor(ContextCompat.getColor(this.getContext(), R.color.autobidScreenFont));
                }
            }
        }

        // render not pass view
        ArrayList<View> listViewNotPast = checkResult.getViewListNotPass();
        if (null != listViewNotPast) {
            for (View fieldView : listViewNotPast) {
                fieldView.setBackgroundResource(this.needCheckFields ? R.drawable.redborder : 0);
                if (fieldView == autobidamountContainer) {
                    autobid_autobidamount.setTextColor(ContextCompat.getColor(this.getContext(), R.color.red_light));
                }
            }
        }
    }

    /**
     * Turns a 1-based option index into the psiSelection code the server expects. Org "US": 1 →
     * "7", 2 → "14", 3 → "-1". Every other org: 1 → "1", 2 → "-1". Any other index leaves the
     * stored value unchanged.
     */
    public void updatePsiBppSelection(int optionIndex) {
        if (User.getUser().orgId.equals("US")) {
            switch (optionIndex){
                case 1: currentAutoBidInfo.psiSelection = "7"; break;
                case 2: currentAutoBidInfo.psiSelection = "14"; break;
                case 3: currentAutoBidInfo.psiSelection = "-1"; break;
            }
        } else {
            switch (optionIndex){
                case 1: currentAutoBidInfo.psiSelection = "1"; break;
                case 2: currentAutoBidInfo.psiSelection = "-1"; break;
            }
        }
        updateSubmitAndCancelButton();
    }

    /**
     * Spinner rows depend on org: "US" gets four rows and "CA" three, and any other org gets an
     * empty adapter. The positions match updatePsiBppSelection's indexes and the setSelection
     * calls in setupPsiSection. The "None" row values "3" and "30" are also the codes
     * setupPsiSection recognises in the server data.
     */
    private void displayPsiBppSelection() {
        if(User.getUser().isAdesa()) {

            List<SpinnerData> psiOptions = new ArrayList<SpinnerData>();

            if(User.getUser().isAdesa()) {
                if (User.getUser().getOrgId().equals("US")) {
                    psiOptions.add(new SpinnerData("0", "Select PSI",""));
                    psiOptions.add(new SpinnerData("7", "7-day Full",""));
                    psiOptions.add(new SpinnerData("14", "14-day Full", ""));
                    psiOptions.add(new SpinnerData("3", "None",""));
                } else if (User.getUser().getOrgId().equals("CA")) {
                    psiOptions.add(new SpinnerData("0", "Select PSI",""));
                    psiOptions.add(new SpinnerData("1", "PSI",""));
                    psiOptions.add(new SpinnerData("30", "None",""));
                }
            }

            ArrayAdapter<SpinnerData> psiDataAdapter = new ArrayAdapter<SpinnerData>(getActivity(), R.layout.spinner_item, psiOptions);
            psiDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            autobid_PostSaleInspection.setAdapter(psiDataAdapter);
        }
    }


    /**
     * The two infos count as equal only when the initial dealership is non-null and all five
     * fields match. Submit is disabled only when a bid is placed and nothing has changed; in the
     * three other cases it is enabled. Cancel is made visible whenever a bid is placed, and no
     * branch here hides it.
     */
    public void updateSubmitAndCancelButton() {
        boolean initalEqualToCurrent = false;
        // The later fields are compared without null checks, so they must be non-null whenever the
        // initial dealership is.
        if ((initialAutoBidInfo != null) && (initialAutoBidInfo.dealership != null) && (initialAutoBidInfo.dealership.equals(currentAutoBidInfo.dealership)) &&
            (initialAutoBidInfo.dealershipEmail.equals(currentAutoBidInfo.dealershipEmail)) &&
            (initialAutoBidInfo.autobidAmount.equals(currentAutoBidInfo.autobidAmount)) &&
            (initialAutoBidInfo.emailConfirmation.equals(currentAutoBidInfo.emailConfirmation)) &&
            (initialAutoBidInfo.psiSelection.equals(currentAutoBidInfo.psiSelection))) {
            initalEqualToCurrent = true;
        }
        // Begin to display buttons
        if(initalEqualToCurrent && AutoBidPlaced == true) {
            // Display Cancel button
            autobid_psi_cancel.setVisibility(View.VISIBLE);
            // Display disabled Submit Button
            autobid_psi_submit.setVisibility(View.VISIBLE);
            autobid_psi_submit.setEnabled(false);
            autobid_psi_submit.setBackgroundColor(getResources().getColor(StyleUtil.getGeneralColor()));
        } else if(initalEqualToCurrent && AutoBidPlaced == false) {
            // Display enabled Submit Button
            autobid_psi_submit.setVisibility(View.VISIBLE);
            autobid_psi_submit.setEnabled(true);
            autobid_psi_submit.setBackgroundColor(getResources().getColor(StyleUtil.getGeneralColor()));

        } else if(!initalEqualToCurrent && AutoBidPlaced == true) {
            //Display CancelButton
            autobid_psi_cancel.setVisibility(View.VISIBLE);
            //Display not-disabled Submit Button
            autobid_psi_submit.setVisibility(View.VISIBLE);
            autobid_psi_submit.setEnabled(true);
            autobid_psi_submit.setBackgroundColor(getResources().getColor(StyleUtil.getGeneralColor()));
        } else if(!initalEqualToCurrent && AutoBidPlaced == false) {
            //Display not-disabled Submit Button
            autobid_psi_submit.setVisibility(View.VISIBLE);
            autobid_psi_submit.setEnabled(true);
            autobid_psi_submit.setBackgroundColor(getResources().getColor(StyleUtil.getGeneralColor()));
        }

        // Redraws the root view so the button changes appear.
        autoBidScreenBackground.invalidate();
    }

    public void displayAutoBidSection() {

        getProxyBidList();
    }

    /**
     * Starts two independent requests. A failed watch-list refresh closes the progress dialog. The
     * single proxy-bid request for this vehicle (data type "0") is followed, on success, by a
     * fetch of the full proxy bid list. Its reply closes the dialog and then fills both infos.
     */
    private void getProxyBidList() {
        ServiceUtil.getWatchList(false, new RestHandler() {
            @Override
            public void onReturn(RestResult result) {
                if (result.isSuccess()) {
                    WatchList updateWatchList = WatchList.getWatchList();
                    WatchItem updateWatchItem;
                    if (updateWatchList.watchItems != null) {
                        for (int i = 0; i < updateWatchList.watchItems.size(); i++) {
                            updateWatchItem = updateWatchList.watchItems.get(i);
                            if (updateWatchItem.getVehId().equals(vehicleRow.getVehicleId())) {
                                break;
                            }
                        }
                    }
                } else {
                    dismissProgressDialog();
                }
            }
        });
        String dataType = "0";
        ServiceUtil.getProxyBidListSingle(vehicleRow.getVehicleId(), dataType, new RestHandler() {
            @Override
            public void onReturn(RestResult result) {
                if (result.isSuccess()) {

                    ServiceUtil.getProxyBidList(new RestHandler() {
                        @Override
                        public void onReturn(RestResult result) {

                            dismissProgressDialog();
                            if (!result.isSuccess()) return;

                            ArrayList<ProxyBidItem> proxyBidItems = ProxyBidList.getProxyBidList().proxyBidItems;
                            ProxyBidItem proxyBidItem;
                            if (proxyBidItems != null) {
                                // The first proxy bid whose vehicle id matches fills both infos
                                // with the same server values and sets AutoBidPlaced. The dealer
                                // email is not included here; setupDealerShipSpinner looks it up
                                // from the spinner rows.
                                for (int i = 0; i < proxyBidItems.size(); i++) {
                                    proxyBidItem = proxyBidItems.get(i);
                                    if (proxyBidItem.getVehId() != null) {
                                        if (proxyBidItem.getVehId().equals(vehicleRow.getVehicleId())) {
                                            AutoBidPlaced = true;
                                            initialAutoBidInfo.autobidAmount = proxyBidItem.getAmount();
                                            currentAutoBidInfo.autobidAmount = proxyBidItem.getAmount();
                                            initialAutoBidInfo.dealership = proxyBidItem.getDealerId();
                                            currentAutoBidInfo.dealership = proxyBidItem.getDealerId();
                                            initialAutoBidInfo.emailConfirmation = proxyBidItem.getEmail();
                                            currentAutoBidInfo.emailConfirmation = proxyBidItem.getEmail();
                                            initialAutoBidInfo.psiSelection = proxyBidItem.getPsi();
                                            currentAutoBidInfo.psiSelection = proxyBidItem.getPsi();
                                            break;
                                        }
                                    }
                                }
                            }
                            // AutoBidPlaced is only ever set true in this handler, so it keeps its
                            // earlier value when no match is found. With no placed bid both infos
                            // get empty strings, with "0" for the email flag.
                            if (AutoBidPlaced == false) {
                                initialAutoBidInfo.autobidAmount = "";
                                currentAutoBidInfo.autobidAmount = "";
                                initialAutoBidInfo.dealership = "";
                                currentAutoBidInfo.dealership = "";
                                initialAutoBidInfo.emailConfirmation = "0";
                                currentAutoBidInfo.emailConfirmation = "0";
                                initialAutoBidInfo.psiSelection = "";
                                currentAutoBidInfo.psiSelection = "";
                            }

                            setupAutoBidSection();
                        }
                    });

                } else {
                    dismissProgressDialog();
                }
            }
        });
    }

    /**
     * The dealer spinner is set up first because it fills dealershipEmail, which
     * displayDealerEmail shows next. The PSI adapter is installed before setupPsiSection, which
     * calls setSelection on it. For users where isAdesa() is false, only the amount box and the
     * button layouts are set up.
     */
    public void setupAutoBidSection() {

        if(User.getUser().isAdesa()) {
            // Setup DealerShip Spinner
                setupDealerShipSpinner();

            // Setup the AutoBidAmount Textbox
                setupAutoBidBox();

            // Display Dealership's Email
                displayDealerEmail();

            // Setup PSI BPP Selection
                displayPsiBppSelection();

            // Setup Email Confirmation
                setupAutoBidEmailConfirmation();

            // Setup the PSI Section
                setupPsiSection();

            // Setup Submit and CancelButton
                setupSubmitAndCancelButton();
        } else {

            setupAutoBidBox();

            setupSubmitAndCancelButton();

        }
    }

    /**
     * A placed bid shows a grey, disabled submit button and the cancel/update layout. Otherwise
     * only the finalize layout is shown. updateSubmitAndCancelButton later re-enables submit when
     * the form changes.
     */
    public void setupSubmitAndCancelButton() {
        if(AutoBidPlaced) {
            //Display disabled gray Submit button and the cancel/update layout
            autobid_psi_submit.setVisibility(View.VISIBLE);
            autobid_psi_submit.setEnabled(false);
            autobid_psi_submit.setBackgroundColor(getResources().getColor(R.color.grayColor));

            finalize_layout.setVisibility(View.GONE);
            cancel_update_layout.setVisibility(View.VISIBLE);

        }else {
            finalize_layout.setVisibility(View.VISIBLE);
            cancel_update_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the PSI controls only for isAdesa() users. Org "US" with PSI enabled maps the
     * confirmed code to a radio button, a spinner row and a current code: "7" → row 1, "14" → row
     * 2, "3" → row 3 with "-1", anything else → row 0 with "0". Without PSI both codes are forced
     * to "0" and the choices are hidden.
     */
    public void setupPsiSection() {
        if (User.getUser().isAdesa()) {
            if (User.getUser().getOrgId().equals("US")) {
                    // If the PSI Section is enabled
                    if (isPSIEnabled()) {

                        autobid_post_inspection_promot.setText(getString(R.string.psi_promote_question));
                        autobid_PostSaleInspection.setVisibility(View.VISIBLE);
                        autobid_PSIDescription.setText(getString(R.string.psi_notes));
                        //Determine if there is an Original Value for changePsiSelection
                        if (initialAutoBidInfo.psiSelection.equals("7")) {
                            changePsiSelection(true, false, false);
                            autobid_PostSaleInspection.setSelection(1);
                            currentAutoBidInfo.psiSelection = "7";
                        } else if (initialAutoBidInfo.psiSelection.equals("14")) {
                            changePsiSelection(false, true, false);
                            autobid_PostSaleInspection.setSelection(2);
                            currentAutoBidInfo.psiSelection = "14";
                        } else if (initialAutoBidInfo.psiSelection.equals("3")) {
                            changePsiSelection(false, false, true);
                            autobid_PostSaleInspection.setSelection(3);
                            currentAutoBidInfo.psiSelection = "-1";
                        } else {
                            changePsiSelection(false, false, false);
                            autobid_PostSaleInspection.setSelection(0);
                            currentAutoBidInfo.psiSelection = "0";
                        }
                        autobid_psi_notes.setVisibility(View.VISIBLE);
                        autobid_psi_notes.setText(getString(R.string.psi_notes));
                        autobid_bpp_notes.setVisibility(View.GONE);

                        autobid_PostSaleInspection.setVisibility(View.VISIBLE);


                    } else {
                        autobid_psi_option1.setVisibility(View.GONE);
                        autobid_psi_option2.setVisibility(View.GONE);
                        autobid_psi_option3.setVisibility(View.GONE);
                        autobid_post_inspection_promot.setVisibility(View.GONE);
                        autobid_psi_notes.setVisibility(View.VISIBLE);
                        autobid_psi_notes.setText(getString(R.string.psi_not_allowed));
                        autobid_bpp_notes.setVisibility(View.GONE);
                        initialAutoBidInfo.psiSelection = "0";
                        currentAutoBidInfo.psiSelection = "0";
                        autobid_PostSaleInspection.setVisibility(View.GONE);
                        autobid_PSIDescription.setText(getString(R.string.psi_not_allowed));
                    }
            } else {
                // Any org other than "US": mandatory BPP hides the choices and forces code "1" and
                // row 1. Otherwise the radios are relabelled as two options, and the confirmed "1"
                // or "30" maps to row 1 or row 2, with "30" stored as "-1". Without PSI, both
                // codes are forced to "0".
                if (isPSIEnabled()) {

                    autobid_post_inspection_promot.setText(getString(R.string.psi_promote_question));

                    // If it's mandatory BPP
                    if (isMandatoryBPP()) {
                        autobid_psi_option1.setVisibility(View.GONE);
                        autobid_psi_option2.setVisibility(View.GONE);
                        autobid_psi_option3.setVisibility(View.GONE);
                        autobid_post_inspection_promot.setVisibility(View.GONE);
                        autobid_psi_notes.setVisibility(View.VISIBLE);
                        checkDealerAvenueCanada(autobid_psi_notes);
                        autobid_bpp_notes.setVisibility(View.GONE);
                        initialAutoBidInfo.psiSelection = "1";
                        currentAutoBidInfo.psiSelection = "1";
                        autobid_PostSaleInspection.setSelection(1);
                        autobid_PostSaleInspection.setVisibility(View.GONE);
                        checkDealerAvenueCanada(autobid_PSIDescription);
                    }
                    else {
                        autobid_PostSaleInspection.setVisibility(View.VISIBLE);
                        autobid_PSIDescription.setText(getString(R.string.psi_notes));

                        autobid_psi_option1.setText("PSI");
                        autobid_psi_option2.setText("None");
                        autobid_psi_option3.setVisibility(View.GONE);
                        autobid_psi_notes.setVisibility(View.VISIBLE);
                        autobid_psi_notes.setText(getString(R.string.psi_notes));
                        autobid_bpp_notes.setVisibility(View.VISIBLE);
                        autobid_bpp_notes.setText(Html.fromHtml("<b>Please Note: </b>" + getString(R.string.bpp_notes)));

                        if (initialAutoBidInfo.psiSelection.equals("1")) {
                            changeBppSelection(true, false);
                            autobid_PostSaleInspection.setSelection(1);
                            currentAutoBidInfo.psiSelection = "1";
                        } else if (initialAutoBidInfo.psiSelection.equals("30")) {
                            changeBppSelection(false, true);
                            autobid_PostSaleInspection.setSelection(2);
                            currentAutoBidInfo.psiSelection = "-1";
                        } else {
                            changeBppSelection(false, false);
                            autobid_PostSaleInspection.setSelection(0);
                            currentAutoBidInfo.psiSelection = "0";
                        }
                    }

                } else {
                    autobid_psi_option1.setVisibility(View.GONE);
                    autobid_psi_option2.setVisibility(View.GONE);
                    autobid_psi_option3.setVisibility(View.GONE);
                    autobid_post_inspection_promot.setVisibility(View.GONE);
                    autobid_psi_notes.setVisibility(View.VISIBLE);
                    checkDealerAvenueCanada(autobid_psi_notes);
                    autobid_bpp_notes.setVisibility(View.GONE);
                    initialAutoBidInfo.psiSelection = "0";
                    currentAutoBidInfo.psiSelection = "0";
                    autobid_PostSaleInspection.setVisibility(View.GONE);
                    checkDealerAvenueCanada(autobid_PSIDescription);
                }
            }
        }
    }

    /**
     * Checking a radio button also triggers the RadioGroup listener from setupListeners, which
     * runs updatePsiBppSelection for that option.
     */
    public void changePsiSelection(boolean option1, boolean option2, boolean option3) {
        autobid_psi_option1.setChecked(option1);
        autobid_psi_option2.setChecked(option2);
        autobid_psi_option3.setChecked(option3);
    }

    public void changeBppSelection(boolean option1, boolean option2) {
        autobid_psi_option1.setChecked(option1);
        autobid_psi_option2.setChecked(option2);
    }

    /**
     * Looks up the vehicle's auction in MyAuctionList under the parsed auction id. PSI counts as
     * enabled when that auction's getPSI() is non-zero, and as disabled when the list or the entry
     * is null. The auction id must parse as an integer.
     */
    public boolean isPSIEnabled() {
        boolean isPSIEnabled = false;
        if (MyAuctionList.getMyAuctionList().getAuctions() != null) {
            if (MyAuctionList.getMyAuctionList().getAuctions().get(Integer.parseInt(vehicleRow.getAuctionId())) != null) {
                int psiStates = MyAuctionList.getMyAuctionList().getAuctions().get(Integer.parseInt(vehicleRow.getAuctionId())).getPSI();
                if (psiStates != 0)
                    isPSIEnabled = true;
            }
        }
        return isPSIEnabled;
    }

    /**
     * Only the exact string "1" counts as mandatory.
     */
    public boolean isMandatoryBPP() {
        return vehicleRow.getMandatoryBPP().equals("1");
    }

    public void displayDealerEmail() {
        autobid_email.setText(currentAutoBidInfo.dealershipEmail);
    }

    /**
     * setText also fires the amount watcher, so currentAutoBidInfo.autobidAmount is rewritten with
     * the same text.
     */
    public void setupAutoBidBox() {
        if(AutoBidPlaced) {
            autobid_autobidamount.setText(initialAutoBidInfo.autobidAmount);
        }else {
            autobid_autobidamount.setText("");
        }
    }


    /**
     * Only "0" leaves the box unchecked. The change listener then writes "1" or "0" back into
     * currentAutoBidInfo.
     */
    public void setupAutoBidEmailConfirmation() {
        if(initialAutoBidInfo.emailConfirmation.equals("0")) {
            autobid_email_confirmation.setChecked(false);
        }else {
            autobid_email_confirmation.setChecked(true);
        }
    }
    /**
     * A dealer is eligible when its role is non-null and is neither "0" nor "3", and isDealInList
     * finds it in the vehicle's auction. It is then dropped when it is the consignor, unless the
     * single-dealer case applies. The placed and not-placed branches below then set the adapter,
     * the enabled state and the dealer fields of both infos.
     */
    public void setupDealerShipSpinner() {
        List<SpinnerData> dealerOptions = new ArrayList<SpinnerData>();
        String role;
        String adesaBusiness_ID;
        MultiDealerList dealerList = MultiDealerList.getMultiDealerList();

        int dealerCount = 0;

        if ((dealerList != null) && (dealerList.getDealers() != null)) {
            for (int i = 0; i < dealerList.getDealers().size(); i++) {
                role = dealerList.getDealers().get(i).getRole();

                Log.i(this.getClass().getName(), "dealer info:" + dealerList.getDealers().get(i).getSDisplayName() + ",business_id:" + dealerList.getDealers().get(i).getAdesaBusinessId());
                if ((role != null) && (role.equals("0") != true) && (role.equals("3") != true) &&
                    isDealInList(vehicleRow.getAuctionId(), dealerList.getDealers().get(i).getSDealerId())) {

                    adesaBusiness_ID = dealerList.getDealers().get(i).getAdesaBusinessId();

                    // Remove the first two Char
                    if(adesaBusiness_ID != null && adesaBusiness_ID.length() > 2 && vehicleRow.getConsignorid() != null
                            && dealerList.getDealers().get(i).getSDisplayName() != null && vehicleRow.getConsignorname() != null) {
                        adesaBusiness_ID = adesaBusiness_ID.substring(2, adesaBusiness_ID.length());

                        if((adesaBusiness_ID.equals(vehicleRow.getConsignorid())) || (dealerList.getDealers().get(i).getSDisplayName().equals(vehicleRow.getConsignorname())) ) {
                            continue;
                        }
                    }
                    dealerOptions.add(new SpinnerData(dealerList.getDealers().get(i).getSDealerId(), dealerList.getDealers().get(i).getSDisplayName(), dealerList.getDealers().get(i).getEmail()));
                    dealerCount += 1;
                }
            }

        }
        // check for only one dealer is available
        if (dealerCount != 1) {
            if (User.getUser().isIndy() == true)
                only_one_dealer = true;
            else
                only_one_dealer = false;
        }
        else
            only_one_dealer = true;

        if(AutoBidPlaced) {
            if (only_one_dealer == true) {
                autobid_dealership.setEnabled(false);
                // No placeholder row is added in the single-dealer branches, so index 0 is the
                // eligible dealer, and it is copied into both infos.
                initialAutoBidInfo.dealership = dealerOptions.get(0).getValue();
                currentAutoBidInfo.dealership = dealerOptions.get(0).getValue();
                initialAutoBidInfo.dealershipEmail = dealerOptions.get(0).getEmail();
                currentAutoBidInfo.dealershipEmail = dealerOptions.get(0).getEmail();
                ArrayAdapter<SpinnerData> dealerDataAdapter = new ArrayAdapter<SpinnerData>(getActivity(), R.layout.spinner_item_grey, dealerOptions);
                dealerDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                autobid_dealership.setAdapter(dealerDataAdapter);
                // The CLEAR filter stops the disabled spinner's background from being drawn.
                autobid_dealership.getBackground().setColorFilter(0, PorterDuff.Mode.CLEAR);
                int spinnerCount = autobid_dealership.getAdapter().getCount();
                SpinnerData spinnerData;
                if(spinnerCount > 0) {
                    for (int i = 0; i < spinnerCount; i++) {
                        spinnerData =   (SpinnerData) autobid_dealership.getAdapter().getItem(i);

                        if(spinnerData.getValue().equals(initialAutoBidInfo.dealership)) {
                            autobid_dealership.setSelection(i);
                        }
                    }
                }
            } else {     // set for multiple dealers
                autobid_dealership.setEnabled(true);
                // The placeholder row takes position 0 with value "", so it stays selected when no
                // real dealer matches. The loop below has no break, so the last row whose value
                // matches the confirmed dealer is selected, and its email is copied into both
                // infos.
                dealerOptions.add(0, new SpinnerData("", "Select Dealership",""));
                ArrayAdapter<SpinnerData> dealerDataAdapter = new ArrayAdapter<SpinnerData>(getActivity(), R.layout.spinner_item, dealerOptions);
                dealerDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                autobid_dealership.setAdapter(dealerDataAdapter);
                int spinnerCount = autobid_dealership.getAdapter().getCount();
                SpinnerData spinnerData;
                if(spinnerCount > 0) {
                    for (int i = 0; i < spinnerCount; i++) {
                        spinnerData =   (SpinnerData) autobid_dealership.getAdapter().getItem(i);

                        if(spinnerData.getValue().equals(initialAutoBidInfo.dealership)) {
                            autobid_dealership.setSelection(i);
                            initialAutoBidInfo.dealershipEmail = spinnerData.getEmail();
                            currentAutoBidInfo.dealershipEmail = spinnerData.getEmail();
                        }
                    }
                }
            }
        }
        else {
            if (only_one_dealer == true)
            {
                autobid_dealership.setEnabled(false);
                initialAutoBidInfo.dealership = dealerOptions.get(0).getValue();
                currentAutoBidInfo.dealership = dealerOptions.get(0).getValue();
                initialAutoBidInfo.dealershipEmail = dealerOptions.get(0).getEmail();
                currentAutoBidInfo.dealershipEmail = dealerOptions.get(0).getEmail();
                ArrayAdapter<SpinnerData> dealerDataAdapter = new ArrayAdapter<SpinnerData>(getActivity(), R.layout.spinner_item_grey, dealerOptions);
                dealerDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                autobid_dealership.setAdapter(dealerDataAdapter);
                autobid_dealership.getBackground().setColorFilter(0, PorterDuff.Mode.CLEAR);
            } else {  // set for multiple dealers
                dealerOptions.add(0, new SpinnerData("", "Select Dealership",""));
                ArrayAdapter<SpinnerData> dealerDataAdapter = new ArrayAdapter<SpinnerData>(getActivity(), R.layout.spinner_item, dealerOptions);
                dealerDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                autobid_dealership.setAdapter(dealerDataAdapter);
                // With no bid and several dealers, nothing is preselected and both emails start
                // empty until the user picks a dealer.
                autobid_dealership.setEnabled(true);
                initialAutoBidInfo.dealershipEmail = "";
                currentAutoBidInfo.dealershipEmail = "";
            }
        }

    }
    // check whether the dealer is listed in the auction of this vehicle list
    private boolean isDealInList(String vehicleListID, String dealer) {
        if (dealer == null)
            return false;
        else
            dealer = dealer.trim();

        if (dealer.length() == 0)
            return false;

        if (vehicleListID == null)
            return false;
        else
            vehicleListID = vehicleListID.trim();

        if (vehicleListID.length() == 0)
            return false;

        Auction auction = getAuction(vehicleListID);
        if (auction == null)
            return false;

        String dealers = auction.dealers;
        if (dealers == null)
            dealers = "";

        String vehListId = auction.vehListId;
        if (vehListId == null)
            vehListId = "";

        if (!vehListId.equals(vehicleListID))
            return false;

        if (dealers.indexOf(dealer) != -1)
            return true;
        else
            return false;
    }
    /**
     * Scans the SparseArray values in index order, skipping null entries, and returns the first
     * auction whose vehListId equals the trimmed id. It returns null when nothing matches.
     */
    private Auction getAuction(String vehicleListID) {

        if (vehicleListID == null)
            return null;
        else
            vehicleListID = vehicleListID.trim();

        if (vehicleListID.length() == 0)
            return null;

        SparseArray<Auction> auctions = MyAuctionList.getMyAuctionList().getAuctions();

        if (auctions == null)
            return null;

        Auction auction;

        for (int i = 0; i < auctions.size(); i++) {
            auction = auctions.valueAt(i);

            if (auction == null)
                continue;

            if (vehicleListID.equals(auction.vehListId))
                return auction;
        }

        return null;
    }

    /**
     * The fragment arguments must be present, because getArguments() is used without a null check;
     * a missing "vehicleInfo" only skips the text fields. The title is the parsed year, make and
     * model, plus the series for isAdesa() users, or otherwise the body type. A null body type is
     * first replaced with "".
     */
    public void displayVehicleInfo() {
        Bundle bundle = getArguments();

        vehicleRow = bundle.getParcelable("vehicleInfo");

        isAutoBid = bundle.getBoolean("isAutoBid");
        autoBidAmount = bundle.getString("autoBidAmount");
        carThumbURL = bundle.getString("thumbNail");
        CommonUtil.loadImage(carThumbURL, carThumb, null, null);

        if (vehicleRow != null) {
            if (vehicleRow.getBodyyType() == null)
                vehicleRow.setBodyyType("");
            String vehicleTitle = DateTimeUtil.parseYearMonthString(vehicleRow.getYear()) + " " + vehicleRow.getMake() + " " + vehicleRow.getModle();

            if (User.getUser().isAdesa()) {
                if (vehicleRow.getSeries() != null)
                    vehicleTitle += " " + vehicleRow.getSeries();
            } else {
                vehicleTitle += " " + vehicleRow.getBodyyType();
            }

            autobid_vehicle.setText(vehicleTitle);
            autobid_vin.setText(vehicleRow.getVin());
            autobid_extcolor.setText(vehicleRow.getExterior_color());
            autobid_odometer.setText(vehicleRow.getOdometer() + " " + vehicleRow.getMileage_type());
            autobid_engine.setText(vehicleRow.getEngine());
            autobid_trans.setText(vehicleRow.getTransmission());
            if (User.getUser().isIndy() == true) {
                // isIndy() users see the caption of the auction stored under the parsed auction
                // id. Other users see the auction text and the lane.
                autobid_auction.setText(MyAuctionList.getMyAuctionList().getAuctions().get(Integer.parseInt(vehicleRow.getAuctionId())).getCaption());
            }
            else {
                // When the first five characters contain "-", those five are dropped: "12-4 Main"
                // becomes "Main". The auction string must be at least five characters long.
                if (vehicleRow.getAuction().substring(0, 5).contains("-"))
                    autobid_auction.setText(vehicleRow.getAuction().substring(5) + ", Lane " + vehicleRow.getLane());
                else
                    autobid_auction.setText(vehicleRow.getAuction() + ", Lane " + vehicleRow.getLane());
            }
            if(User.getUser().isIndy() == true) {
                // For isIndy() users a start date containing "null" is shown as empty text.
                if (vehicleRow.getStart_date().contains("null"))
                    autobid_datetime.setText("");
                else
                    autobid_datetime.setText(vehicleRow.getStart_date());
            }
            else {
                autobid_datetime.setText(vehicleRow.getStart_date());
            }
            autobid_lane.setText(vehicleRow.getLane());
            autobid_run.setText(vehicleRow.getRun());

        }
    }

    /**
     * Fetches the rules HTML, replaces every "dashboard" with "navigation drawer", and loads it
     * into the WebView with no base URL. A failed request leaves the WebView unchanged.
     */
    public void displayAutoBidRule() {
        RestGetAutobidRuleUrl restGetAutoBidRuleUrl = new RestGetAutobidRuleUrl();
        restGetAutoBidRuleUrl.call(null, null, new RestHandler<String>() {
            @Override
            protected void onReturn(RestResult<String> result) {
                if (result.isSuccess()) {
                    String responseString = result.getResultObject();
                    responseString = responseString.replace("dashboard", "navigation drawer");

                    setupWebView();
                    autobid_rules.loadDataWithBaseURL(null, responseString, "text/html", "UTF-8", null);

                }
            }
        });
    }



    /**
     * Enables JavaScript and pop-up windows. Links open inside the same WebView because the
     * handler loads the URL itself and returns true. Any SSL error cancels that load.
     */
    public void setupWebView() {
        autobid_rules.getSettings().setJavaScriptEnabled(true);
        autobid_rules.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        autobid_rules.setWebChromeClient(new WebChromeClient());
        autobid_rules.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    // implementation of BaseFragment
    @Override
    public HashMap<String, Object> forPreviousData() {
        HashMap<String, Object> autoBidResult;
        if (initialAutoBidInfo == null) autoBidResult = null;
        else {
            autoBidResult = new HashMap<>();
            autoBidResult.put("isAutoBid", this.AutoBidPlaced);
            autoBidResult.put("autoBidAmount", initialAutoBidInfo.autobidAmount);
        }

        return autoBidResult;
    }

    /**
     * Matching consignor name: 11dp text with that consignor's PSI note. Any other consignor: 13dp
     * text with the PSI-not-allowed message. The consignor name must be non-null.
     */
    private void checkDealerAvenueCanada(TextView autobid_notes) {
        if (vehicleRow.getConsignorname().equals("DEALER AVENUE CANADA")) {
            autobid_notes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            autobid_notes.setText(getString(R.string.dealer_avenue_canada_psi_notes));
        } else {
            autobid_notes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            autobid_notes.setText(getString(R.string.psi_not_allowed));
        }
    }

    @Override
    public void showAlertBox(String message) {

        // org 10075 does not show empty messages
        if (User.getUser().getOrgId().equals("10075") && (message == null || message.equals("")))
            ;
        else {
            // Nothing is shown when the fragment is detached. Otherwise the host is cast to
            // MainActivity, and its progress dialog is closed before the alert, so each server
            // reply that shows a message also closes the dialog.
            Activity activity = getActivity();

            if (activity != null) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.dismissProgressDialog();
                mainActivity.showAlertBox(message, null, 1);
            }
        }
    }

    /**
     * Both drag callbacks are required by SuperSwipeLayout.SwipeLayoutListener and do nothing
     * here.
     */
    @Override
    public void onDragViewOpen(int dragViewId) {
        //do nothing
    }

    @Override
    public void onDragViewClose() {
    }

    // constraint setup:
    private SuperSwipeLayout autobidLayout;
    /**
     * These three containers carry the red validation border; only the amount container also
     * changes the amount text color.
     */
    private FrameLayout dealershipContainer;
    private FrameLayout postSaleInspectionContainer;
    private FrameLayout autobidamountContainer;

    /**
     * Both hooks are empty; only getConstraintViews supplies layout data.
     */
    @Override
    public void preReConstraint() {

    }

    @Override
    public void afterReConstraint() {

    }

    /**
     * Portrait stacks every section in one column between the left and right guidelines, each
     * below the one before, using the dimension resources as margins. Landscape puts the vehicle,
     * auction and rules sections to the left of the center guideline and the auto bid form to its
     * right. finalize_layout and cancel_update_layout share the same anchor because only one is
     * visible at a time.
     */
    @Override
    public ArrayList<ConstraintDefGroup> getConstraintViews(DeviceDef deviceDef) {

        ConstraintDefGroup leftViews = new ConstraintDefGroup();
        ConstraintDefGroup rightViews = new ConstraintDefGroup();

        if (deviceDef.isPortrait()) {
            leftViews.setLeftViewId(R.id.guideLineIdLeft);
            leftViews.setRightViewId(R.id.guideLineIdRight);

            leftViews.add(new ConstraintDef(R.id.vehicle_header_layout, -1, -1, R.id.guideLineIdLeft, 0, 0, -1, -1, R.id.guideLineIdRight, 0, -1, -1, -1));
            leftViews.add(new ConstraintDef(R.id.vehicle_info_layout, -1, -1, R.id.guideLineIdLeft, 0, -1, R.id.vehicle_header_layout, (int) getResources().getDimension(R.dimen.header_margin), R.id.guideLineIdRight, 0, -1, -1, -1));
            leftViews.add(new ConstraintDef(R.id.auction_header_layout, -1, -1, R.id.guideLineIdLeft, 0, -1, R.id.vehicle_info_layout,(int) getResources().getDimension(R.dimen.header_margin), R.id.guideLineIdRight, 0, -1, -1, -1));
            leftViews.add(new ConstraintDef(R.id.auction_info_layout, -1, -1, R.id.guideLineIdLeft, 0, -1, R.id.auction_header_layout,(int) getResources().getDimension(R.dimen.header_margin), R.id.guideLineIdRight, 0, -1, -1, -1));
            leftViews.add(new ConstraintDef(R.id.autobid_header_layout, -1, -1, R.id.guideLineIdLeft, 0, -1, R.id.auction_info_layout, -1, R.id.guideLineIdRight, 0, -1, -1, -1));
            leftViews.add(new ConstraintDef(R.id.dealership_layout, -1, -1, R.id.guideLineIdLeft, 0, -1, R.id.autobid_header_layout,(int) getResources().getDimension(R.dimen.top_margin), R.id.guideLineIdRight, 0, -1, -1,(int) getResources().getDimension(R.dimen.bottom_margin)));
            leftViews.add(new ConstraintDef(R.id.grey_view, -1, -1, R.id.guideLineIdLeft, 0, -1, R.id.dealership_layout, (int) getResources().getDimension(R.dimen.top_margin), R.id.guideLineIdRight, 0, -1, -1, (int) getResources().getDimension(R.dimen.bottom_margin)));
            leftViews.add(new ConstraintDef(R.id.postsale_layout, -1, -1, R.id.guideLineIdLeft, 0, -1, R.id.dealership_layout,(int) getResources().getDimension(R.dimen.top_margin), R.id.guideLineIdRight, 0, -1, -1,(int) getResources().getDimension(R.dimen.bottom_margin)));
            leftViews.add(new ConstraintDef(R.id.autobid_info_layout, -1, -1, R.id.guideLineIdLeft, 0, -1, R.id.postsale_layout,(int) getResources().getDimension(R.dimen.top_margin), R.id.guideLineIdRight, 0, -1, -1, -1));
            leftViews.add(new ConstraintDef(R.id.autobidrules_layout, -1, -1, R.id.guideLineIdLeft, 0, -1, R.id.autobid_info_layout, -1, R.id.guideLineIdRight, 0, -1, -1, -1));
            leftViews.add(new ConstraintDef(R.id.finalize_layout, -1, -1, R.id.guideLineIdLeft, 0, -1, R.id.autobidrules_layout, -1, R.id.guideLineIdRight, 0, -1, -1, -1));
            leftViews.add(new ConstraintDef(R.id.cancel_update_layout, -1, -1, R.id.guideLineIdLeft, 0, -1, R.id.autobidrules_layout, -1, R.id.guideLineIdRight, 0, -1, -1, -1));

        } else {

            leftViews.setLeftViewId(R.id.guideLineIdLeft);
            leftViews.setRightViewId(R.id.guideLineIdCenter);
            rightViews.setLeftViewId(R.id.guideLineIdCenter);
            rightViews.setRightViewId(R.id.guideLineIdRight);

            leftViews.add(new ConstraintDef(R.id.vehicle_header_layout, -1, -1, R.id.guideLineIdLeft, -1, 0, -1, -1, R.id.guideLineIdCenter, 3, -1, -1, -1));
            leftViews.add(new ConstraintDef(R.id.vehicle_info_layout, -1, -1, R.id.guideLineIdLeft, -1, -1, R.id.vehicle_header_layout,(int) getResources().getDimension(R.dimen.header_margin), R.id.guideLineIdCenter, 3, -1, -1, -1));
            leftViews.add(new ConstraintDef(R.id.auction_header_layout, -1, -1, R.id.guideLineIdLeft, -1, -1, R.id.vehicle_info_layout, (int) getResources().getDimension(R.dimen.header_margin), R.id.guideLineIdCenter, 3, -1, -1, -1));
            leftViews.add(new ConstraintDef(R.id.auction_info_layout, -1, -1, R.id.guideLineIdLeft, -1, -1, R.id.auction_header_layout, (int) getResources().getDimension(R.dimen.header_margin), R.id.guideLineIdCenter, 3, -1, -1, -1));
            leftViews.add(new ConstraintDef(R.id.autobidrules_layout, -1, -1, R.id.guideLineIdLeft, -1, -1, R.id.auction_info_layout,  -1, R.id.guideLineIdCenter, 3, -1, -1, -1));

            rightViews.add(new ConstraintDef(R.id.autobid_header_layout, -1, -1, R.id.guideLineIdCenter, 3, 0, -1, -1, R.id.guideLineIdRight, -1, -1, -1, -1));
            rightViews.add(new ConstraintDef(R.id.dealership_layout, -1, -1, R.id.guideLineIdCenter, 3, -1, R.id.autobid_header_layout, (int) getResources().getDimension(R.dimen.top_margin), R.id.guideLineIdRight, -1, -1, -1, (int) getResources().getDimension(R.dimen.bottom_margin)));
            rightViews.add(new ConstraintDef(R.id.grey_view, -1, -1, R.id.guideLineIdCenter, 3, -1, R.id.dealership_layout, (int) getResources().getDimension(R.dimen.top_margin), R.id.guideLineIdRight, -1, -1, -1, (int) getResources().getDimension(R.dimen.bottom_margin)));
            rightViews.add(new ConstraintDef(R.id.postsale_layout, -1, -1, R.id.guideLineIdCenter, 3, -1, R.id.grey_view,  (int) getResources().getDimension(R.dimen.top_margin), R.id.guideLineIdRight, -1, -1, -1, (int) getResources().getDimension(R.dimen.bottom_margin)));
            rightViews.add(new ConstraintDef(R.id.autobid_info_layout, -1, -1, R.id.guideLineIdCenter, 3, -1, R.id.postsale_layout, (int) getResources().getDimension(R.dimen.top_margin), R.id.guideLineIdRight, -1, -1, -1, (int) getResources().getDimension(R.dimen.bottom_margin)));
            rightViews.add(new ConstraintDef(R.id.finalize_layout, -1, -1, R.id.guideLineIdCenter, 3, -1, R.id.autobid_info_layout, (int) getResources().getDimension(R.dimen.header_margin), R.id.guideLineIdRight, -1, -1, -1, -1));
            rightViews.add(new ConstraintDef(R.id.cancel_update_layout, -1, -1, R.id.guideLineIdCenter, 3, -1, R.id.autobid_info_layout, (int) getResources().getDimension(R.dimen.header_margin), R.id.guideLineIdRight, -1, -1, -1, -1));

        }

        // Both groups are always returned, so in portrait the second one is empty.
        ArrayList<ConstraintDefGroup> constraintViews = new ArrayList<>();
        constraintViews.add(leftViews);
        constraintViews.add(rightViews);

        return constraintViews;
    }
}
