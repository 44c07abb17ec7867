package com.quarero.custom_widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.quarero.R;

/**
 * The bid button of a sale row in the bidding list. It shows the asking price on the background
 * the bidding screen uses for the same status: "normal", "winning", "outbid" or "disabled".
 * Any other status, null included, shows as disabled.
 */
public class BiddingButtonView extends AppCompatButton {

    private static final String STATUS_NORMAL = "normal";
    private static final String STATUS_WINNING = "winning";
    private static final String STATUS_OUTBID = "outbid";

    public BiddingButtonView(Context context) {
        super(context);
        status_disabled();
    }

    public BiddingButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        status_disabled();
    }

    public BiddingButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        status_disabled();
    }

    public void setStatus(String status) {
        if (STATUS_NORMAL.equals(status)) {
            showStatus(R.drawable.bidder_normal);
        } else if (STATUS_WINNING.equals(status)) {
            showStatus(R.drawable.bidder_winning);
        } else if (STATUS_OUTBID.equals(status)) {
            showStatus(R.drawable.bidder_outbid);
        } else {
            status_disabled();
        }
    }

    public void status_disabled() {
        setBackgroundResource(R.drawable.bidder_disabled);
        setEnabled(false);
    }

    private void showStatus(int backgroundResourceId) {
        setBackgroundResource(backgroundResourceId);
        setEnabled(true);
    }

    /**
     * The asking price as formatted by the bidding screen; null clears it.
     */
    public void setPrice(String price) {
        setText(price == null ? "" : price);
    }
}
