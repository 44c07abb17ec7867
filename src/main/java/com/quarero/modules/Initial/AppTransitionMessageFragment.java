/*
 * Builds a dialog that tells the user about a replacement app. Part of its message is a link that
 * opens another app's store listing. The link, colour and bold spans sit at fixed character
 * offsets in the message literal. LinkMovementMethod is what lets the link receive taps. The okay
 * button only closes the dialog. The other button first stores false under the
 * appTransitonMessageFragment key in the TRANSITION_TAG preferences and then closes it. Taps
 * outside the dialog do not close it.
 */
package com.quarero.modules.Initial;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.modules.common.BaseDialogFragment;
import com.quarero.supports.utilities.CommonUtil;

public class AppTransitionMessageFragment extends BaseDialogFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_app_transition_message, container, false);

        Button okay_button = (Button)rootView.findViewById(R.id.okay);
        Button no_show_button = (Button)rootView.findViewById(R.id.no_show_again);
        TextView textView = (TextView)rootView.findViewById(R.id.replacing_text);

        SpannableString ss = new SpannableString("ADESA Simulcast is replacing ADESA LiveBlock. If you don't see your desired sale location in the LiveBlock App, download the ADESA Marketplace App from the Play Store. Log in to Marketplace with your current LiveBlock user name/password and look for \"Simulcast\" in the navigation.");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // The market: URI is tried first and needs an installed app that handles that
                // scheme. If none exists, ActivityNotFoundException sends the same listing over
                // https instead. Each tracking event records which URI was used.
                final String appPackageName = "com.adesa.marketplace";
                try {
                    Liveblock.getLiveblock().trackingEvent("Suggest to Install Marketplace App", "market://details?id=" + appPackageName);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    Liveblock.getLiveblock().trackingEvent("Suggest to Install Marketplace App", "https://play.google.com/store/apps/details?id=" + appPackageName);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // super applies the default link styling, and then the underline is removed and
                // bold is added. The link therefore stands out by weight and by the red
                // ForegroundColorSpan set below.
                ds.setUnderlineText(false);
                ds.setTypeface(Typeface.DEFAULT_BOLD);
            }
        };
        StyleSpan bss = new StyleSpan(Typeface.BOLD);
        // These offsets index into the literal above, with the end excluded. Any change to the
        // wording shifts them and must be matched here, or the spans cover the wrong words, and
        // setSpan throws when an offset passes the text length.
        ss.setSpan(clickableSpan, 125, 142, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.RED), 125, 142, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The span flags only matter if text is later inserted at a span edge, and this text is
        // not edited after it is set.
        ss.setSpan(bss, 0, 44, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(ss);
        // Without this movement method the ClickableSpan is drawn but never receives taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        okay_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Any exception from dismiss is ignored, so a tap here cannot crash the
                    // screen.
                    dismiss();
                }catch(Exception e){
                }
            }
        });
        no_show_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preference is written before dismissing, so the choice is saved even if
                // dismiss throws.
                CommonUtil.saveBooleanSharePreference("TRANSITION_TAG","appTransitonMessageFragment",false);
                try{
                    dismiss();
                }catch(Exception e){
                }
            }
        });
        getDialog().setCanceledOnTouchOutside(false);

        return rootView;
    }
}
