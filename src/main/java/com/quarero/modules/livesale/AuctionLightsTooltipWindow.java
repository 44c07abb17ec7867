package com.quarero.modules.livesale;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarero.supports.utilities.CommonUtil;

/**
 * A popup under the auction lights that lists every light by its label, lit ones in bold and
 * unlit ones dimmed. The given layout is the popup's frame: a LinearLayout root receives the
 * rows itself, any other root gets a vertical LinearLayout for them. A tap outside closes it.
 */
public class AuctionLightsTooltipWindow extends PopupWindow {

    private static final float ALPHA_OFF = 0.4f;

    private final Context context;
    private final LinearLayout lightsContainer;
    private boolean tooltipShown = false;

    public AuctionLightsTooltipWindow(Context context, int layoutId) {
        super(context);
        this.context = context;
        View frame = LayoutInflater.from(context).inflate(layoutId, null);
        if (frame instanceof LinearLayout) {
            lightsContainer = (LinearLayout) frame;
        } else {
            lightsContainer = new LinearLayout(context);
            if (frame instanceof ViewGroup) {
                ((ViewGroup) frame).addView(lightsContainer, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                frame = lightsContainer;
            }
        }
        lightsContainer.setOrientation(LinearLayout.VERTICAL);

        setContentView(frame);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                tooltipShown = false;
            }
        });
    }

    public boolean isTooltipShown() {
        return tooltipShown;
    }

    /**
     * Replaces the rows with one per light; null entries and a null array give no rows.
     */
    public void setAuctionLightsData(BiddingData.LightObject[] lights) {
        lightsContainer.removeAllViews();
        if (lights == null) {
            return;
        }
        int padding = CommonUtil.dpToPx(8);
        for (BiddingData.LightObject light : lights) {
            if (light == null) {
                continue;
            }
            TextView row = new TextView(context);
            row.setText(light.getLightTitle());
            row.setTextColor(Color.BLACK);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            row.setTypeface(null, light.isOn() ? Typeface.BOLD : Typeface.NORMAL);
            row.setAlpha(light.isOn() ? 1f : ALPHA_OFF);
            lightsContainer.addView(row);
        }
    }

    /**
     * Shows the popup under the anchor.
     */
    public void showToolTip(View anchor) {
        showAsDropDown(anchor);
        tooltipShown = true;
    }

    public void dismissTooltip() {
        if (isShowing()) {
            dismiss();
        }
        tooltipShown = false;
    }
}
