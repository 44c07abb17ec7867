/*
 * Runs a post-sale form for one purchased vehicle. The fragment arguments supply the vehicle
 * header, the lot, dealer and badge ids, and a PSI option code. The user picks a PSI option, a
 * payment method with optional instructions, and a transportation choice with instructions, and
 * can tick an email flag. The layout follows the user's org id: "US" gets the US groups, and any
 * other id gets the Canadian ones. Each radio pick, text edit and checkbox change is saved at once
 * to the "PSISelection" shared preferences under country-specific keys, and onCreateView reads
 * them back before attaching listeners, so the form reopens pre-filled. Confirm posts the
 * in-memory values through ServiceUtil and leaves the screen on success; otherwise it lists what
 * is missing and outlines those sections in red.
 */
package com.quarero.modules.livesale;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.common.BaseFragment;
import com.quarero.modules.common.TutorialUtil;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.base.RestCaller;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestRequest;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.supports.utilities.Log;

public class PsiFragment extends BaseFragment {
    /**
     * The psi_bpp_* fields are copied from the fragment arguments in onCreate. Each stays null
     * when there is no bundle or the key is absent, and the header views and request parameters
     * use them as they are.
     */
    private String psi_bpp_BidBadge;
    private String psi_bpp_Location;
    private String psi_bpp_RunNum;
    private String psi_bpp_VehicleInfo;
    private String psi_bpp_Vin;
    private String psi_bpp_LotID;
    private String psi_bpp_DealerID;
    /**
     * Option code that showDifferentCountryPSIPaymentLayout compares with "1" and "0" for US users
     * and with "10", "1", "00" and "01" for other users. Any other value changes no PSI
     * visibility.
     */
    private String psi_options;
    private LinearLayout transportationSelectionLayout;
    private LinearLayout psiSelectionLayout;
    private LinearLayout psiMandatoryLayout;
    private LinearLayout psiNotAvailableLayout;
    private LinearLayout email_confirm_layout;
    private LinearLayout psiSelectionLayoutUS;
    private LinearLayout psiSelectionLayoutCanada;
    private LinearLayout paymentSelectionLayout;
    private LinearLayout paymentSelectionLayoutUS;
    private LinearLayout paymentSelectionLayoutCanada;
    private RadioButton carsArriveRadioBtn;
    private RadioGroup psiSelectorUS;
    private RadioGroup psiSelectorCanada;
    private RadioGroup paymentSelectorUS;
    private RadioGroup paymentSelectorCanada;
    private RadioGroup transportationSelector;
    /**
     * Set by the PSI radio listeners or restored from preferences; null until one of those runs,
     * which checkPSIValue relies on.
     */
    private String psiValue;
    /**
     * Payment label sent as paymentType. Only the label "Floorplan - Other" makes the payment
     * instruction required.
     */
    private String paymentValue;
    /**
     * Starts as "" so the emptiness checks never see null. It is refreshed only while the
     * "Floorplan - Other" button is checked, so it can still hold text after another method is
     * chosen; getPaymentInstruction and the Canadian send branches drop it in that case.
     */
    private String paymentInstruction = "";
    private String transportationValue;
    /**
     * PSI value sent in place of psiValue when the PSI selector is hidden: "1" for the mandatory
     * notice, "-1" for the not-available notice. It stays null when a selector is shown.
     */
    private String autoSelectedPsiValue;
    /**
     * Mirrors the transportation instruction field through its TextWatcher, or comes from
     * preferences on restore; null until either happens.
     */
    private String comments;
    /**
     * Starts as "0", and every assignment in this class stores "1" or "0", so the request's
     * ifEmail is always one of those two.
     */
    private String psi_email_confirm_value = "0";
    private Button confirm;
    private EditText transportationInstruction;
    private EditText paymentInstructionCanada;
    private EditText paymentInstructionUS;
    private TextView vehicle_name;
    private TextView vin_number;
    private TextView run_number;
    private TextView location_name;
    /**
     * Root of the inflated layout. Every findViewById in onCreateView searches under it, and
     * getView returns it.
     */
    private View psiBppSelectionBackground;
    private CheckBox psiEmailConfirmation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read here, before onCreateView, so the header text and the layout choice
        // below already see them.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A missing bundle is tolerated. All argument fields stay null, and psi_options then
        // matches none of the cases in showDifferentCountryPSIPaymentLayout.
        Bundle bundle = getArguments();
        if (bundle != null) {
            psi_bpp_BidBadge = bundle.getString("psi_bpp_BidBadge");
            psi_bpp_Location = bundle.getString("psi_bpp_Location");
            psi_bpp_RunNum = bundle.getString("psi_bpp_RunNum");
            psi_bpp_VehicleInfo = bundle.getString("psi_bpp_VehicleInfo");
            psi_bpp_Vin = bundle.getString("psi_bpp_Vin");
            psi_bpp_LotID = bundle.getString("psi_bpp_LotID");
            psi_bpp_DealerID = bundle.getString("psi_bpp_DealerID");
            psi_options = bundle.getString("psi_options");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.i("PsiBppFragment", "onCreateView");
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        psiBppSelectionBackground = inflater.inflate(R.layout.fragment_psi, container, false);
        psiSelectorUS = (RadioGroup) psiBppSelectionBackground.findViewById(R.id.psiSelector);
        psiSelectorCanada = (RadioGroup) psiBppSelectionBackground.findViewById(R.id.psiSelectorCanada);
        paymentSelectorUS = (RadioGroup) psiBppSelectionBackground.findViewById(R.id.paymentSelector);
        paymentSelectorCanada = (RadioGroup) psiBppSelectionBackground.findViewById(R.id.paymentSelectorCanada);
        transportationSelector = (RadioGroup) psiBppSelectionBackground.findViewById(R.id.transportationSelector);
        carsArriveRadioBtn = (RadioButton) psiBppSelectionBackground.findViewById(R.id.radioButton11);
        confirm = (Button) psiBppSelectionBackground.findViewById(R.id.confirm);
        transportationInstruction = (EditText) psiBppSelectionBackground.findViewById(R.id.transportationInstruction);
        paymentInstructionCanada = (EditText) psiBppSelectionBackground.findViewById(R.id.paymentInstructionCanada);
        paymentInstructionUS = (EditText) psiBppSelectionBackground.findViewById(R.id.paymentInstruction);
        psiSelectionLayout = (LinearLayout) psiBppSelectionBackground.findViewById(R.id.psiSelectionLayout);
        psiSelectionLayoutUS = (LinearLayout) psiBppSelectionBackground.findViewById(R.id.psiSelectionLayoutUS);
        psiMandatoryLayout = (LinearLayout) psiBppSelectionBackground.findViewById(R.id.psiMandatoryLayout);
        psiNotAvailableLayout = (LinearLayout) psiBppSelectionBackground.findViewById(R.id.psiNotAvailableLayout);
        psiSelectionLayoutCanada = (LinearLayout) psiBppSelectionBackground.findViewById(R.id.psiSelectionLayoutCanada);
        paymentSelectionLayout = (LinearLayout) psiBppSelectionBackground.findViewById(R.id.paymentSelectionLayout);
        paymentSelectionLayoutUS = (LinearLayout) psiBppSelectionBackground.findViewById(R.id.paymentSelectionLayoutUS);
        paymentSelectionLayoutCanada = (LinearLayout) psiBppSelectionBackground.findViewById(R.id.paymentSelectionLayoutCanada);
        transportationSelectionLayout = (LinearLayout) psiBppSelectionBackground.findViewById(R.id.transportationSelectionLayout);
        vehicle_name = (TextView) psiBppSelectionBackground.findViewById(R.id.vehicle_name);
        location_name = (TextView) psiBppSelectionBackground.findViewById(R.id.location_name);
        vin_number = (TextView) psiBppSelectionBackground.findViewById(R.id.vin_number);
        run_number = (TextView) psiBppSelectionBackground.findViewById(R.id.run_number);
        email_confirm_layout = (LinearLayout) psiBppSelectionBackground.findViewById(R.id.email_confirm_layout);
        psiEmailConfirmation = (CheckBox) psiBppSelectionBackground.findViewById(R.id.psi_email_confirmation);
        // Fills the vehicle header straight from the argument strings, with a "#" prefix before
        // the run number.
        vin_number.setText(psi_bpp_Vin);
        run_number.setText("#" + psi_bpp_RunNum);
        location_name.setText(psi_bpp_Location);
        vehicle_name.setText(psi_bpp_VehicleInfo);
        // Saved values are restored before clickListener attaches any listener, so these
        // setChecked and setText calls trigger none of the handlers. That is why the restore
        // method derives psiValue, paymentValue, transportationValue, comments and
        // paymentInstruction itself, and why restoring rewrites no preference.
        setInitialPSIPaymentTransportationValue();
        clickListener();
        String localizedNotice =  "Select PSI, Payment and Transportation information." + CommonUtil.ENTER_KEY + CommonUtil.ENTER_KEY + "All of your selections will be saved for your next purchase.";
        // The notice appears only while TutorialUtil reports the "PSIScreen" tutorial as pending.
        // Dismissing it stores false for that key, so later visits skip the dialog.
        if (TutorialUtil.showToturial("PSIScreen")) {
            showAlertBox(localizedNotice, "Post Sale Options", 1, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface D) {
                    TutorialUtil.saveToturial("PSIScreen", false);
                }
            });
        }
        // Runs after restore, so it does not change which buttons got checked. It does set
        // autoSelectedPsiValue, which the confirm handler reads to choose between send blocks.
        showDifferentCountryPSIPaymentLayout();
        // Runs last and decides which instruction field is enabled. Both fields are disabled
        // first, then re-enabled from the stored payment index only.
        enablePaymentInstructionField();
        return psiBppSelectionBackground;
    }

    public void onResume() {
        super.onResume();
        // The navigation bar is locked on each resume and unlocked only in onDestroy. The lock
        // therefore covers the whole life of the form, and the exit coded in this class is
        // backToPreviousFragment after a successful submit.
        getMainActivity().lockNavigationBar();
    }

    @Override
    public View getView() {
        // Returns the root stored by onCreateView; it is null before onCreateView has run.
        return psiBppSelectionBackground;
    }

    /**
     * The psiValue and paymentInstruction parameters shadow the fields of the same name, so the
     * values the confirm handler passes are what get sent. For example, autoSelectedPsiValue "-1"
     * is sent instead of the psiValue field.
     */
    private void sendingRequest(String psiValue, String paymentSelection, String paymentInstruction, String transportationSelection, String Comments, String ifEmail) {
        RestRequest restRequest = new RestRequest(false);
        // setParams takes alternating key and value arguments, nine pairs here. Lot, dealer and
        // badge come from the arguments; the rest come from the caller.
        restRequest.setParams("LotID", psi_bpp_LotID,
                "dealer", psi_bpp_DealerID,
                "psiValue", psiValue,
                "BidBadge", psi_bpp_BidBadge,
                "paymentType", paymentSelection,
                "paymentOption", paymentInstruction,
                "transportation", transportationSelection,
                "comments", Comments,
                "ifEmail", ifEmail);
        ServiceUtil.restPSIRequest(getRequestCaller(), restRequest, new RestHandler() {
            protected void onReturn(RestResult result) {
                // Only a successful result leaves the screen. On failure the handler does nothing,
                // so the form stays open with its values and confirm can be pressed again.
                if (result.isSuccess()) {
                    backToPreviousFragment();
                }
            }
        });
    }

    protected RestCaller getRequestCaller() {
        // A new caller object is built for each request, always tagged "Search".
        return new RestCaller() {
            public String getRequestTag() {
                return "Search";
            }
        };
    }

    @Override
    public void onDestroy() {
        // Unlocks before super.onDestroy, releasing the lock that onResume set.
        getMainActivity().unlockNavigationBar();
        super.onDestroy();
    }

    @Override
    public boolean backPressEnabled() {
        // Constant false; the only way out of the screen coded here is backToPreviousFragment
        // after a successful request.
        return false;
    }

    /**
     * Saves the PSI radio index under PSI_US or PSI_CA, plus a flag that tells the restore method
     * whether that index may be checked again. psi_country is compared by reference, so callers
     * must pass the literal "US" or "CA", as both listeners do. Any other string writes only
     * psi_country.
     */
    private void savePSISelection(int psi, String psi_country, boolean psiSelected) {
        SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences("PSISelection", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        if (psi_country == "US" && psiSelected) {
            editor.putInt("PSI_US", psi);
            editor.putBoolean("PSIsetUS", true);
        } else if (psi_country == "CA" && psiSelected) {
            editor.putInt("PSI_CA", psi);
            editor.putBoolean("PSIsetCA", true);
        } else if (psi_country == "US" && !psiSelected) {
            editor.putInt("PSI_US", psi);
            editor.putBoolean("PSIsetUS", false);
        } else if (psi_country == "CA" && !psiSelected) {
            editor.putInt("PSI_CA", psi);
            editor.putBoolean("PSIsetCA", false);
        }

        // psi_country is written in every case, even when no branch matched.
        editor.putString("psi_country", psi_country);
        // commit writes synchronously before returning, as in every save method here. The text
        // watchers call these methods on every keystroke.
        editor.commit();
    }

    /**
     * Any country other than the literal "US" is stored under Payment_CA. The index is stored even
     * when the listener maps it to no label: 3 for US, 4 for Canada.
     */
    private void savePaymentSelection(int payment, String payment_country) {
        SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences("PSISelection", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (payment_country == "US")
            editor.putInt("Payment_US", payment);
        else
            editor.putInt("Payment_CA", payment);

        editor.putString("payment_country", payment_country);
        editor.commit();
    }

    /**
     * Empty text is stored too, but restore only applies non-empty instructions, so clearing the
     * field leaves an empty stored value that is not restored.
     */
    private void savePaymentInstruction(String paymentInstruction, String payment_country) {
        SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences("PSISelection", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (payment_country == "US")
            editor.putString("PaymentInstruction_US", paymentInstruction);
        else
            editor.putString("PaymentInstruction_CA", paymentInstruction);

        editor.putString("paymentInstruction_country", payment_country);
        editor.commit();
    }

    /**
     * payment_country here picks the transportation instruction key. Callers pass "US" for the US
     * org and "CA" otherwise.
     */
    private void saveTransportationInstruction(String transportationInstruction, String payment_country) {
        SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences("PSISelection", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (payment_country == "US")
            editor.putString("TransportationInstruction_US", transportationInstruction);
        else
            editor.putString("TransportationInstruction_CA", transportationInstruction);
        editor.putString("TransportationInstruction_country", payment_country);
        editor.commit();
    }

    /**
     * Also sets TransportationsetUS or TransportationsetCA to true, and that flag gates the
     * restore of all three radio groups. Nothing in this class sets it back to false.
     */
    private void saveTransportationSelection(int transportation, String transportation_country) {
        SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences("PSISelection", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (transportation_country == "US") {
            editor.putInt("Transportation_US", transportation);
            editor.putBoolean("TransportationsetUS", true);
        } else {
            editor.putInt("Transportation_CA", transportation);
            editor.putBoolean("TransportationsetCA", true);
        }
        editor.putString("transportation_country", transportation_country);
        editor.commit();
    }

    /**
     * checked is "1" or "0", as produced by the checkbox listener.
     */
    private void saveEmailConfirmationSelection(String checked, String email_country) {
        SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences("PSISelection", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (email_country == "US")
            editor.putString("EmailSelection_US", checked);
        else
            editor.putString("EmailSelection_CA", checked);

        editor.putString("EmailConfirmation_country", email_country);
        editor.commit();
    }

    private void setInitialPSIPaymentTransportationValue() {
        // Restores only for org ids "US" and "CA"; any other id restores nothing. Instruction
        // texts are applied first, then the radio groups, then the email checkbox.
        SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences("PSISelection", Context.MODE_PRIVATE);
        // Text is restored only when non-empty. The value is also copied into paymentInstruction,
        // because the TextWatcher that normally does this is not attached yet.
        if (User.getUser().getOrgId().equals("US") && sharedPref.getString("PaymentInstruction_US", null) != null && sharedPref.getString("PaymentInstruction_US", null).length() >= 1) {
            paymentInstructionUS.setText(sharedPref.getString("PaymentInstruction_US", null));
            paymentInstruction = paymentInstructionUS.getText().toString();
        }
        if (User.getUser().getOrgId().equals("CA") && sharedPref.getString("PaymentInstruction_CA", null) != null && sharedPref.getString("PaymentInstruction_CA", null).length() >= 1) {
            paymentInstructionCanada.setText(sharedPref.getString("PaymentInstruction_CA", null));
            paymentInstruction = paymentInstructionCanada.getText().toString();
        }
        // One EditText serves both countries; only the preference key differs.
        if (User.getUser().getOrgId().equals("US") && sharedPref.getString("TransportationInstruction_US", null) != null && sharedPref.getString("TransportationInstruction_US", null).length() >= 1) {
            transportationInstruction.setText(sharedPref.getString("TransportationInstruction_US", null));
            comments = transportationInstruction.getText().toString();
        }
        if (User.getUser().getOrgId().equals("CA") && sharedPref.getString("TransportationInstruction_CA", null) != null && sharedPref.getString("TransportationInstruction_CA", null).length() >= 1) {
            transportationInstruction.setText(sharedPref.getString("TransportationInstruction_CA", null));
            comments = transportationInstruction.getText().toString();
        }
        // All three groups are restored only after a transportation choice has been saved for the
        // country. Example: a US user whose saved data has a transportation choice but no payment
        // gets Payment_US defaulting to 0, so the first payment button is checked and paymentValue
        // becomes "Contact Me".
        if (User.getUser().getOrgId().equals("US") && sharedPref.getBoolean("TransportationsetUS", false)) {
            // The PSI button is checked only when its flag is set, because the PSI group can be
            // hidden by psi_options.
            if (sharedPref.getBoolean("PSIsetUS", false)) {
                ((RadioButton) psiSelectorUS.getChildAt(sharedPref.getInt("PSI_US", 0))).setChecked(true);
            }
            ((RadioButton) paymentSelectorUS.getChildAt(sharedPref.getInt("Payment_US", 0))).setChecked(true);
            ((RadioButton) transportationSelector.getChildAt(sharedPref.getInt("Transportation_US", 0))).setChecked(true);

            // This table must stay identical to the one in the psiSelectorUS listener. For
            // example, index 1 saved there becomes "14" here.
            if (sharedPref.getBoolean("PSIsetUS", false)) {
                if (sharedPref.getInt("PSI_US", 0) == 0) {
                    psiValue = "7";
                } else if (sharedPref.getInt("PSI_US", 0) == 1) {
                    psiValue = "14";
                } else if (sharedPref.getInt("PSI_US", 0) == 2) {
                    psiValue = "3";
                }
            }

            // Mirrors the paymentSelectorUS listener. A stored 3 has no branch, which leaves
            // paymentValue null, just as the listener leaves it unchanged.
            if (sharedPref.getInt("Payment_US", 0) == 0) {
                paymentValue = "Contact Me";
            } else if (sharedPref.getInt("Payment_US", 0) == 1) {
                paymentValue = "Floorplan - AFC";
            } else if (sharedPref.getInt("Payment_US", 0) == 2) {
                paymentValue = "Floorplan - Other";
            } else if (sharedPref.getInt("Payment_US", 0) == 4) {
                paymentValue = "Wire";
            } else if (sharedPref.getInt("Payment_US", 0) == 5) {
                paymentValue = "Check";
            }

            // Index 2 restores the third US option. checkTransportation rejects that option, so
            // the form still cannot be submitted until the user picks another one.
            if (sharedPref.getInt("Transportation_US", 0) == 0) {
                transportationValue = "Auction Arranged";
            } else if (sharedPref.getInt("Transportation_US", 0) == 1) {
                transportationValue = "Buyer Arranged";
            } else if (sharedPref.getInt("Transportation_US", 0) == 2) {
                transportationValue = "CarsArrive";
            }
        } else if (User.getUser().getOrgId().equals("CA") && sharedPref.getBoolean("TransportationsetCA", false)) {
            if (sharedPref.getBoolean("PSIsetCA", false)) {
                ((RadioButton) psiSelectorCanada.getChildAt(sharedPref.getInt("PSI_CA", 0))).setChecked(true);
            }
            ((RadioButton) paymentSelectorCanada.getChildAt(sharedPref.getInt("Payment_CA", 0))).setChecked(true);
            ((RadioButton) transportationSelector.getChildAt(sharedPref.getInt("Transportation_CA", 0))).setChecked(true);

            // Must match the psiSelectorCanada listener: index 0 gives "1" and index 1 gives "30".
            if (sharedPref.getBoolean("PSIsetCA", false)) {
                if (sharedPref.getInt("PSI_CA", 0) == 0) {
                    psiValue = "1";
                } else if (sharedPref.getInt("PSI_CA", 0) == 1) {
                    psiValue = "30";
                }
            }

            // Must match the paymentSelectorCanada listener. A stored 4 has no branch, and index 3
            // is the "Floorplan - Other" position that enablePaymentInstructionField also tests.
            if (sharedPref.getInt("Payment_CA", 0) == 0) {
                paymentValue = "Direct Debit";
            } else if (sharedPref.getInt("Payment_CA", 0) == 1) {
                paymentValue = "Floorplan - AFC";
            } else if (sharedPref.getInt("Payment_CA", 0) == 2) {
                paymentValue = "Floorplan - Nissan Canada";
            } else if (sharedPref.getInt("Payment_CA", 0) == 3) {
                paymentValue = "Floorplan - Other";
            } else if (sharedPref.getInt("Payment_CA", 0) == 5) {
                paymentValue = "Wire";
            } else if (sharedPref.getInt("Payment_CA", 0) == 6) {
                paymentValue = "Check";
            }

            if (sharedPref.getInt("Transportation_CA", 0) == 0) {
                transportationValue = "Auction Arranged";
            } else if (sharedPref.getInt("Transportation_CA", 0) == 1) {
                transportationValue = "Buyer Arranged";
            }
        }

        // If the inflated layout has no email_confirm_layout, the checkbox is left alone and
        // psi_email_confirm_value keeps its "0" default.
        if (email_confirm_layout != null) {
            // Only the stored strings "1" and "0" are applied; any other stored value leaves the
            // checkbox and field as they were.
            if (User.getUser().getOrgId().equals("US") && sharedPref.getString("EmailSelection_US", null) != null) {
                if (sharedPref.getString("EmailSelection_US", null).equals("1")) {
                    psiEmailConfirmation.setChecked(true);
                    psi_email_confirm_value = "1";
                } else if (sharedPref.getString("EmailSelection_US", null).equals("0")) {
                    psiEmailConfirmation.setChecked(false);
                    psi_email_confirm_value = "0";
                }
            }
            if (User.getUser().getOrgId().equals("CA") && sharedPref.getString("EmailSelection_CA", null) != null) {
                if (sharedPref.getString("EmailSelection_CA", null).equals("1")) {
                    psiEmailConfirmation.setChecked(true);
                    psi_email_confirm_value = "1";
                } else if (sharedPref.getString("EmailSelection_CA", null).equals("0")) {
                    psiEmailConfirmation.setChecked(false);
                    psi_email_confirm_value = "0";
                }
            }
        }
    }

    private void showDifferentCountryPSIPaymentLayout() {
        // The "US" org gets the US payment group and either the US PSI selector or the
        // not-available notice. Every other org gets the Canadian payment group and one of three
        // panels: the Canadian selector, the mandatory notice, or the not-available notice.
        if (User.getUser().getOrgId().equals("US")) {
            psiSelectionLayoutCanada.setVisibility(View.GONE);
            paymentSelectionLayoutUS.setVisibility(View.VISIBLE);
            paymentSelectionLayoutCanada.setVisibility(View.GONE);
            psiMandatoryLayout.setVisibility(View.GONE);
            // For US, a psi_options value other than "1" or "0" leaves psiSelectionLayoutUS and
            // psiNotAvailableLayout as the layout file set them, and autoSelectedPsiValue null.
            if ("1".equals(psi_options)) {
                psiSelectionLayoutUS.setVisibility(View.VISIBLE);
                psiNotAvailableLayout.setVisibility(View.GONE);
            } else if ("0".equals(psi_options)) {
                // "-1" is what the US notice block of the confirm handler sends as psiValue when
                // PSI is not available.
                autoSelectedPsiValue = "-1";
                psiNotAvailableLayout.setVisibility(View.VISIBLE);
                psiSelectionLayoutUS.setVisibility(View.GONE);
            }
        } else {
            psiSelectionLayoutUS.setVisibility(View.GONE);
            paymentSelectionLayoutUS.setVisibility(View.GONE);
            paymentSelectionLayoutCanada.setVisibility(View.VISIBLE);
            // "10" and "01" both select the mandatory notice and auto-select "1", the same value
            // index 0 of the Canadian selector gives. Example: with psi_options "01" the selector
            // is hidden, the mandatory notice shows, and the third confirm block sends "1".
            if ("10".equals(psi_options)) {
                autoSelectedPsiValue = "1";
                psiSelectionLayoutCanada.setVisibility(View.GONE);
                psiMandatoryLayout.setVisibility(View.VISIBLE);
                psiNotAvailableLayout.setVisibility(View.GONE);
            } else if ("1".equals(psi_options)) {
                psiSelectionLayoutCanada.setVisibility(View.VISIBLE);
                psiMandatoryLayout.setVisibility(View.GONE);
                psiNotAvailableLayout.setVisibility(View.GONE);
            } else if ("00".equals(psi_options)) {
                autoSelectedPsiValue = "-1";
                psiNotAvailableLayout.setVisibility(View.VISIBLE);
                psiMandatoryLayout.setVisibility(View.GONE);
                psiSelectionLayoutCanada.setVisibility(View.GONE);
            } else if ("01".equals(psi_options)) {
                autoSelectedPsiValue = "1";
                psiMandatoryLayout.setVisibility(View.VISIBLE);
                psiNotAvailableLayout.setVisibility(View.GONE);
                psiSelectionLayoutCanada.setVisibility(View.GONE);
            }
        }
    }

    private boolean checkPSIValue() {
        // True once any PSI button has been picked or restored. It does not check which country's
        // group set the value.
        return psiValue != null;
    }

    private boolean checkPayment() {
        // Valid when a label is set and, for "Floorplan - Other" only, when CommonUtil.isEmpty
        // accepts paymentInstruction as non-empty. Example: "Wire" with no instructions passes;
        // "Floorplan - Other" with "" fails.
        boolean valid = true;
        if (paymentValue == null) {
            valid = false;
        } else if (paymentValue.equals("Floorplan - Other") && CommonUtil.isEmpty(paymentInstruction)) {
            valid = false;
        }
        return valid;
    }

    private String getPaymentInstruction() {
        // Requires a non-null paymentValue. In the confirm handler checkPayment comes earlier in
        // the && chain, so this call is only reached with a label set.
        return paymentValue.equals("Floorplan - Other") ? paymentInstruction : "";
    }

    private boolean checkTransportation() {
        // Valid only with a transportation label other than the third US option and with non-empty
        // comments. Example: "Buyer Arranged" with comments present passes; "Buyer Arranged" with
        // empty comments fails.
        return transportationValue == null || transportationValue.equals("CarsArrive") || CommonUtil.isEmpty(comments) ? false : true;
    }

    private String getTransportationComments() {
        // Turns null into "" so the request never carries a null comments value.
        return comments == null || comments.equals("") ? "" : comments;
    }

    private void clickListener() {
        // Confirm runs four independent send blocks, not an else-if chain, followed by the
        // missing-info check. Which block can send depends on which PSI panel is visible and on
        // the org id.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                // Canada with the selector: a method other than "Floorplan - Other" is sent with
                // an empty instruction, while "Floorplan - Other" needs non-blank Canadian
                // instruction text. Both cases need non-blank trimmed transportation instructions.
                if (psiSelectionLayoutCanada.getVisibility() == View.VISIBLE && User.getUser().getOrgId().equals("CA")) {
                    // paymentValue is compared with != and == by reference. These comparisons
                    // depend on paymentValue only ever being assigned from string literals in this
                    // class, where equal literals are the same object, so keep it that way.
                    if (psiValue != null && paymentValue != null && paymentValue != "Floorplan - Other" && transportationValue != null && transportationInstruction.getText().toString().trim().length() > 0 && psi_email_confirm_value != null) {
                        sendingRequest(psiValue, paymentValue, "", transportationValue, comments, psi_email_confirm_value);
                    } else if (psiValue != null && paymentValue != null && paymentValue == "Floorplan - Other" && paymentInstructionCanada.getText().toString().trim().length() > 0 && transportationValue != null && transportationInstruction.getText().toString().trim().length() > 0 && psi_email_confirm_value != null) {
                        sendingRequest(psiValue, paymentValue, paymentInstruction, transportationValue, comments, psi_email_confirm_value);
                    }
                }
                // US with the selector: validation goes through the helper methods, which also
                // drop stale payment instructions and turn null comments into "".
                if (psiSelectionLayoutUS.getVisibility() == View.VISIBLE && User.getUser().getOrgId().equals("US") && checkPSIValue() && checkPayment() && checkTransportation() && psi_email_confirm_value != null) {

                    sendingRequest(psiValue, paymentValue, getPaymentInstruction(), transportationValue, getTransportationComments(), psi_email_confirm_value);
                }
                // Canada without the selector sends autoSelectedPsiValue: "1" for the mandatory
                // notice, "-1" for the not-available notice.
                if ((psiMandatoryLayout.getVisibility() == View.VISIBLE || psiNotAvailableLayout.getVisibility() == View.VISIBLE) && User.getUser().getOrgId().equals("CA")) {
                    if (paymentValue != null && paymentValue != "Floorplan - Other" && transportationValue != null && transportationInstruction.getText().toString().trim().length() > 0 && psi_email_confirm_value != null) {
                        sendingRequest(autoSelectedPsiValue, paymentValue, "", transportationValue, comments, psi_email_confirm_value);
                    } else if (paymentValue != null && paymentValue == "Floorplan - Other" && paymentInstructionCanada.getText().toString().trim().length() > 0 && transportationValue != null && transportationInstruction.getText().toString().trim().length() > 0 && psi_email_confirm_value != null) {
                        sendingRequest(autoSelectedPsiValue, paymentValue, paymentInstruction, transportationValue, comments, psi_email_confirm_value);
                    }
                }
                // autoSelectedPsiValue, if one is set, wins over a user-chosen psiValue.
                if ((psiMandatoryLayout.getVisibility() == View.VISIBLE || psiNotAvailableLayout.getVisibility() == View.VISIBLE) && User.getUser().getOrgId().equals("US") && (checkPSIValue() || autoSelectedPsiValue != null) && checkPayment() && checkTransportation() && psi_email_confirm_value != null) {
                    // With psi_options "0" this block sends "-1";
                    // showDifferentCountryPSIPaymentLayout hides psiMandatoryLayout for the US
                    // org.
                    sendingRequest(autoSelectedPsiValue != null ? autoSelectedPsiValue : psiValue, paymentValue, getPaymentInstruction(), transportationValue, getTransportationComments(), psi_email_confirm_value);
                }

                SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences("PSISelection", Context.MODE_PRIVATE);
                // The missing-info check runs even after a request was sent. When every field is
                // filled, no label is appended and no dialog appears. Each missing item adds
                // ENTER_KEY followed by its label.
                StringBuffer message = new StringBuffer();
                String notice = "Please enter missing information:" + CommonUtil.ENTER_KEY;

                // PSI counts as missing only when a selector is visible with nothing checked; the
                // notice panels never add it.
                if ((psiSelectionLayoutUS.getVisibility() == View.VISIBLE && psiSelectorUS.getCheckedRadioButtonId() == -1) || (psiSelectionLayoutCanada.getVisibility() == View.VISIBLE && psiSelectorCanada.getCheckedRadioButtonId() == -1)) {
                    message.append(CommonUtil.ENTER_KEY).append("Post Sale Inspection");
                }

                if ((paymentSelectionLayoutUS.getVisibility() == View.VISIBLE && paymentSelectorUS.getCheckedRadioButtonId() == -1) || (paymentSelectionLayoutCanada.getVisibility() == View.VISIBLE && paymentSelectorCanada.getCheckedRadioButtonId() == -1)) {
                    message.append(CommonUtil.ENTER_KEY).append("Payment");
                }

                // This reads the visible instruction field's trimmed text directly, while
                // checkPayment reads the stored paymentInstruction.
                if ((paymentSelectionLayoutUS.getVisibility() == View.VISIBLE && paymentSelectorUS.getCheckedRadioButtonId() == R.id.paymentOtherUS && paymentInstructionUS.getText().toString().trim().length() == 0) || (paymentSelectionLayoutCanada.getVisibility() == View.VISIBLE && paymentSelectorCanada.getCheckedRadioButtonId() == R.id.paymentOtherCanada && paymentInstructionCanada.getText().toString().trim().length() == 0)) {
                    message.append(CommonUtil.ENTER_KEY).append("Enter details for Floorplan - Other");
                }

                // For US, an unchecked group or the third option each adds "Transportation". The
                // third option is reported because every US send block refuses it.
                if ((User.getUser().getOrgId().equals("US") && transportationSelector.getCheckedRadioButtonId() == -1)) {
                    message.append(CommonUtil.ENTER_KEY).append("Transportation");
                }
                if ((transportationValue != null && transportationValue.equals("CarsArrive"))) {
                    message.append(CommonUtil.ENTER_KEY).append("Transportation");
                }

                if ((User.getUser().getOrgId().equals("CA") && transportationSelector.getCheckedRadioButtonId() == -1)) {
                    message.append(CommonUtil.ENTER_KEY).append("Transportation");
                }

                // For US, instructions are required only when radioButton9 or radioButton10 is
                // checked. For Canada they are required whenever the field is blank.
                if ((User.getUser().getOrgId().equals("US") && (transportationSelector.getCheckedRadioButtonId() == R.id.radioButton9 || transportationSelector.getCheckedRadioButtonId() == R.id.radioButton10) && transportationInstruction.getText().toString().trim().length() == 0)) {
                    message.append(CommonUtil.ENTER_KEY).append("Transportation Instructions");
                }
                if ((User.getUser().getOrgId().equals("CA") && transportationInstruction.getText().toString().trim().length() == 0)) {
                    message.append(CommonUtil.ENTER_KEY).append("Transportation Instructions");
                }
                if (message != null && message.length() > 0) {
                    // The outlines are painted on dismissal, and each condition is recomputed from
                    // the views at that moment.
                    showAlertBox(notice + message.toString(), "Post Sale Options", 0, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface D) {
                            if ((psiSelectionLayoutUS.getVisibility() == View.VISIBLE && psiSelectorUS.getCheckedRadioButtonId() == -1) || (psiSelectionLayoutCanada.getVisibility() == View.VISIBLE && psiSelectorCanada.getCheckedRadioButtonId() == -1)) {
                                // The same conditions as the message lines, so each outlined
                                // section matches a listed item. The radio listeners put the
                                // transparent border back once the user corrects the section.
                                psiSelectionLayout.setBackgroundResource(R.drawable.redborder);
                            }

                            if ((paymentSelectionLayoutUS.getVisibility() == View.VISIBLE && paymentSelectorUS.getCheckedRadioButtonId() == -1) || (paymentSelectionLayoutCanada.getVisibility() == View.VISIBLE && paymentSelectorCanada.getCheckedRadioButtonId() == -1)) {
                                paymentSelectionLayout.setBackgroundResource(R.drawable.redborder);
                            }

                            if ((paymentSelectionLayoutUS.getVisibility() == View.VISIBLE && paymentSelectorUS.getCheckedRadioButtonId() == R.id.paymentOtherUS && paymentInstructionUS.getText().toString().trim().length() == 0) || (paymentSelectionLayoutCanada.getVisibility() == View.VISIBLE && paymentSelectorCanada.getCheckedRadioButtonId() == R.id.paymentOtherCanada && paymentInstructionCanada.getText().toString().trim().length() == 0)) {
                                // Both instruction fields are outlined and hinted red whichever
                                // country's field was blank.
                                paymentSelectionLayout.setBackgroundResource(R.drawable.redborder);
                                paymentInstructionCanada.setBackgroundResource(R.drawable.redborder);
                                paymentInstructionCanada.setHintTextColor(getResources().getColor(R.color.red_light));
                                paymentInstructionUS.setBackgroundResource(R.drawable.redborder);
                                paymentInstructionUS.setHintTextColor(getResources().getColor(R.color.red_light));
                            }

                            // Re-outlines the third US transportation option, which its radio
                            // listener had cleared.
                            if ((User.getUser().getOrgId().equals("US") && transportationSelector.getCheckedRadioButtonId() == -1) || (transportationValue != null && transportationValue.equals("CarsArrive"))) {
                                transportationSelectionLayout.setBackgroundResource(R.drawable.redborder);
                            }

                            if (transportationInstruction.getText().toString().trim().length() == 0 && (User.getUser().getOrgId().equals("US")) && (transportationSelector.getCheckedRadioButtonId() == R.id.radioButton9 || transportationSelector.getCheckedRadioButtonId() == R.id.radioButton10)) {
                                transportationInstruction.setBackgroundResource(R.drawable.redborder);
                                transportationInstruction.setHintTextColor(getResources().getColor(R.color.red_light));
                            }

                            if ((User.getUser().getOrgId().equals("CA") && transportationSelector.getCheckedRadioButtonId() == -1)) {
                                transportationSelectionLayout.setBackgroundResource(R.drawable.redborder);
                            }

                            if ((User.getUser().getOrgId().equals("CA") && transportationInstruction.getText().toString().trim().length() == 0)) {
                                transportationInstruction.setBackgroundResource(R.drawable.redborder);
                                transportationInstruction.setHintTextColor(getResources().getColor(R.color.red_light));
                            }
                        }
                    });
                }
            }
        });

        psiSelectorUS.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup Group, int checkedId) {
                // idx is the checked button's position among all of the group's children. This
                // index is persisted and later passed to getChildAt on restore, so reordering the
                // layout's children changes the meaning of saved values.
                View radioButton = Group.findViewById(checkedId);
                int idx = Group.indexOfChild(radioButton);

                if (idx == 0) {
                    psiValue = "7";
                    psiSelectionLayout.setBackgroundResource(R.drawable.transparentborder);
                } else if (idx == 1) {
                    psiValue = "14";
                    psiSelectionLayout.setBackgroundResource(R.drawable.transparentborder);
                } else if (idx == 2) {
                    psiValue = "3";
                    psiSelectionLayout.setBackgroundResource(R.drawable.transparentborder);
                }
                // Saved with the flag true for any idx. For an index outside 0 to 2, psiValue
                // keeps its previous value.
                savePSISelection(idx, "US", true);
            }
        });

        psiSelectorCanada.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup Group, int checkedId) {
                View radioButton = Group.findViewById(checkedId);
                int idx = Group.indexOfChild(radioButton);

                if (idx == 0) {
                    psiValue = "1";
                    psiSelectionLayout.setBackgroundResource(R.drawable.transparentborder);
                } else if (idx == 1) {
                    psiValue = "30";
                    psiSelectionLayout.setBackgroundResource(R.drawable.transparentborder);
                }
                // Same as the US listener, with two values; restore uses the same index-to-value
                // table.
                savePSISelection(idx, "CA", true);
            }
        });

        paymentSelectorUS.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup Group, int checkedId) {
                View radioButton = Group.findViewById(checkedId);
                int idx = Group.indexOfChild(radioButton);

                // Any choice other than "Floorplan - Other" disables the instruction field and
                // resets its styling. The old text stays in paymentInstruction but is not sent.
                if (idx == 0) {
                    paymentValue = "Contact Me";
                    setPaymentLayoutBorderColorUS();
                    paymentInstructionUS.setEnabled(false);
                } else if (idx == 1) {
                    paymentValue = "Floorplan - AFC";
                    setPaymentLayoutBorderColorUS();
                    paymentInstructionUS.setEnabled(false);
                } else if (idx == 2) {
                    // Enabling the field clears only the group outline. The field's own red
                    // outline remains until the user types, when onTextChanged resets it.
                    paymentValue = "Floorplan - Other";
                    paymentSelectionLayout.setBackgroundResource(R.drawable.transparentborder);
                    paymentInstructionUS.setEnabled(true);
                } else if (idx == 4) {
                    paymentValue = "Wire";
                    setPaymentLayoutBorderColorUS();
                    paymentInstructionUS.setEnabled(false);
                } else if (idx == 5) {
                    paymentValue = "Check";
                    setPaymentLayoutBorderColorUS();
                    paymentInstructionUS.setEnabled(false);
                }
                savePaymentSelection(idx, "US");
            }
        });

        paymentSelectorCanada.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup Group, int checkedId) {
                View radioButton = Group.findViewById(checkedId);
                int idx = Group.indexOfChild(radioButton);

                if (idx == 0) {
                    paymentValue = "Direct Debit";
                    setPaymentLayoutBorderCA();
                    paymentInstructionCanada.setEnabled(false);
                } else if (idx == 1) {
                    paymentValue = "Floorplan - AFC";
                    setPaymentLayoutBorderCA();
                    paymentInstructionCanada.setEnabled(false);
                } else if (idx == 2) {
                    paymentValue = "Floorplan - Nissan Canada";
                    setPaymentLayoutBorderCA();
                    paymentInstructionCanada.setEnabled(false);
                } else if (idx == 3) {
                    // In the Canadian group "Floorplan - Other" sits at index 3, which is why
                    // enablePaymentInstructionField checks Payment_CA == 3.
                    paymentValue = "Floorplan - Other";
                    paymentSelectionLayout.setBackgroundResource(R.drawable.transparentborder);
                    paymentInstructionCanada.setEnabled(true);
                } else if (idx == 5) {
                    paymentValue = "Wire";
                    setPaymentLayoutBorderCA();
                    paymentInstructionCanada.setEnabled(false);
                } else if (idx == 6) {
                    paymentValue = "Check";
                    setPaymentLayoutBorderCA();
                    paymentInstructionCanada.setEnabled(false);
                }
                savePaymentSelection(idx, "CA");
            }
        });

        transportationSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup Group, int checkedId) {
                View radioButton = Group.findViewById(checkedId);
                int idx = Group.indexOfChild(radioButton);

                // Indices 0 and 1 mean the same in both countries. Index 2 is mapped only for US;
                // elsewhere it leaves transportationValue unchanged.
                if (idx == 0) {
                    transportationValue = "Auction Arranged";
                    transportationSelectionLayout.setBackgroundResource(R.drawable.transparentborder);
                } else if (idx == 1) {
                    transportationValue = "Buyer Arranged";
                    transportationSelectionLayout.setBackgroundResource(R.drawable.transparentborder);
                } else if (User.getUser().getOrgId().equals("US")) {
                    if (idx == 2) {
                        transportationValue = "CarsArrive";
                        // This clears the outline even though confirm still refuses the option and
                        // outlines it again.
                        setTransportationLayoutBorderUS();
                    }
                }
                // Any org other than "US" is saved under the CA keys.
                if (User.getUser().getOrgId().equals("US")) {
                    saveTransportationSelection(idx, "US");
                } else {
                    saveTransportationSelection(idx, "CA");
                }
            }
        });

        transportationInstruction.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs after onTextChanged, so this hint colour replaces the one
                // set there.
                transportationInstruction.setHintTextColor(getResources().getColor(R.color.button_material_light));
                // Every edit updates comments and commits it, so the latest text survives leaving
                // the screen without confirming.
                comments = transportationInstruction.getText().toString();
                if (User.getUser().getOrgId().equals("US")) {
                    saveTransportationInstruction(comments, "US");
                } else {
                    saveTransportationInstruction(comments, "CA");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (User.getUser().getOrgId().equals("US")) {
                    transportationInstruction.setBackgroundResource(R.drawable.edittext_border);
                    transportationInstruction.setHintTextColor(getResources().getColor(R.color.accent_material_light));
                    // For US the transportation outline is cleared only while radioButton9 or
                    // radioButton10 is checked, the buttons for which missing instructions are
                    // reported.
                    if (transportationSelector.getCheckedRadioButtonId() == R.id.radioButton9 || transportationSelector.getCheckedRadioButtonId() == R.id.radioButton10) {
                        transportationSelectionLayout.setBackgroundResource(R.drawable.transparentborder);
                    }
                } else {
                    transportationInstruction.setBackgroundResource(R.drawable.edittext_border);
                    transportationInstruction.setHintTextColor(getResources().getColor(R.color.accent_material_light));
                }
            }
        });

        paymentInstructionCanada.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                paymentInstructionCanada.setHintTextColor(getResources().getColor(R.color.button_material_light));
                // Text is captured into paymentInstruction only while "Floorplan - Other" is
                // checked; with another method checked the edit is not saved.
                if (paymentSelectorCanada.getCheckedRadioButtonId() == R.id.paymentOtherCanada) {
                    paymentInstruction = paymentInstructionCanada.getText().toString();
                    savePaymentInstruction(paymentInstruction, "CA");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Typing resets the field's red styling at once. The group outline is cleared only
                // when "Floorplan - Other" is the checked method.
                paymentInstructionCanada.setBackgroundResource(R.drawable.edittext_border);
                paymentInstructionCanada.setHintTextColor(getResources().getColor(R.color.accent_material_light));
                if (paymentSelectorCanada.getCheckedRadioButtonId() == R.id.paymentOtherCanada) {
                    paymentSelectionLayout.setBackgroundResource(R.drawable.transparentborder);
                }
            }
        });

        paymentInstructionUS.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                paymentInstructionUS.setHintTextColor(getResources().getColor(R.color.button_material_light));
                // Same rule as the Canadian field: text is saved only while the US "Floorplan -
                // Other" button is checked.
                if (paymentSelectorUS.getCheckedRadioButtonId() == R.id.paymentOtherUS) {
                    paymentInstruction = paymentInstructionUS.getText().toString();
                    savePaymentInstruction(paymentInstruction, "US");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the Canadian watcher for the US field and outline.
                paymentInstructionUS.setBackgroundResource(R.drawable.edittext_border);
                paymentInstructionUS.setHintTextColor(getResources().getColor(R.color.accent_material_light));
                if (paymentSelectorUS.getCheckedRadioButtonId() == R.id.paymentOtherUS) {
                    paymentSelectionLayout.setBackgroundResource(R.drawable.transparentborder);
                }
            }
        });

        // Attached only when the email layout exists, the same condition restore uses.
        if (email_confirm_layout != null) {
            psiEmailConfirmation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // The checkbox state is kept as "1" or "0" because that string is sent as
                        // ifEmail and stored as-is.
                        psi_email_confirm_value = "1";
                    } else {
                        psi_email_confirm_value = "0";
                    }
                    // Any org other than "US" is saved under the CA key.
                    if (User.getUser().getOrgId().equals("US"))
                        saveEmailConfirmationSelection(psi_email_confirm_value, "US");
                    else
                        saveEmailConfirmationSelection(psi_email_confirm_value, "CA");
                }
            });
        }
    }

    private void setPaymentLayoutBorderColorUS() {
        // Resets the payment outline and the US instruction field's styling. Called when a method
        // that needs no instruction is picked.
        paymentSelectionLayout.setBackgroundResource(R.drawable.transparentborder);
        paymentInstructionUS.setHintTextColor(getResources().getColor(R.color.button_material_light));
        paymentInstructionUS.setBackgroundResource(R.drawable.edittext_border);

    }

    private void setPaymentLayoutBorderCA() {
        // Canadian counterpart of setPaymentLayoutBorderColorUS.
        paymentSelectionLayout.setBackgroundResource(R.drawable.transparentborder);
        paymentInstructionCanada.setBackgroundResource(R.drawable.edittext_border);
        paymentInstructionCanada.setHintTextColor(getResources().getColor(R.color.button_material_light));
    }

    private void enablePaymentInstructionField() {
        // Works from the stored index alone, for both countries, whatever the org id. Example:
        // Payment_US stored as 2 enables the US field even when TransportationsetUS is false and
        // restore checked no payment button.
        SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences("PSISelection", Context.MODE_PRIVATE);
        paymentInstructionUS.setEnabled(false);
        paymentInstructionCanada.setEnabled(false);
        if (sharedPref.getInt("Payment_US", 0) == 2) {
            paymentInstructionUS.setEnabled(true);
        }
        if (sharedPref.getInt("Payment_CA", 0) == 3) {
            paymentInstructionCanada.setEnabled(true);
        }
    }

    private void setTransportationLayoutBorderUS() {
        // Resets the transportation outline and instruction styling when the third US option is
        // picked. Confirm still rejects that option.
        transportationSelectionLayout.setBackgroundResource(R.drawable.transparentborder);
        transportationInstruction.setBackgroundResource(R.drawable.edittext_border);
        transportationInstruction.setHintTextColor(getResources().getColor(R.color.button_material_light));
    }
}
