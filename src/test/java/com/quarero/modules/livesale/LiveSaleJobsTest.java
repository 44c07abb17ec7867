package com.quarero.modules.livesale;

import static com.quarero.AppDriver.idleUntil;
import static com.quarero.AppDriver.resId;
import static com.quarero.AppDriver.rowTexts;
import static com.quarero.AppDriver.text;
import static com.quarero.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.gl2jni.GL2JNILib;
import com.google.gson.JsonObject;
import com.quarero.AppDriver;
import com.quarero.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import standin.StandInData;
/** Jobs of a joined lane, as a dealer with one dealership (cadealer, Toronto Lane 1). */
public class LiveSaleJobsTest extends LiveSaleTestBase {

    @Test
    public void joiningARunningLaneShowsItsSaleLotPriceLightsLogAndNextLots() {
        // The lot is watched before joining, so its detail WebView is drawn light gray; the next
        // lot, which is not watched, is drawn white.
        AppDriver.watchOnServer("cadealer", "200101");
        BiddingScreenFragment bidding = join("cadealer", "Quarero#3", "Toronto");
        View v = bidding.getView();
        assertEquals("Toronto Lane 1", text(v, R.id.saleCaption));
        assertEquals("Tremblay Auto", text(v, R.id.dealerDisplay));
        assertEquals("Run# 1 -  2018 Honda CR-V EX-L", text(v, R.id.lotTitle));
        assertEquals("$ 18,000", text(v, R.id.BidButton).trim());
        assertTrue(text(v, R.id.bidInfo).contains("Connected to AIM"));
        // The lot detail arrives through loadDataWithBaseURL, so the test waits for that call
        // before reading its data.
        assertTrue(idleUntil(() -> shadowOf((WebView) v.findViewById(R.id.liveDetail)).getLastLoadDataWithBaseURL() != null, 5000));
        assertTrue(shadowOf((WebView) v.findViewById(R.id.liveDetail)).getLastLoadDataWithBaseURL().data.contains("2018 Honda CR-V"));
        // "Winter tires included" is announced: the yellow light is on, the green one off
        assertEquals(R.drawable.light_yellow, resId(((ImageView) v.findViewById(R.id.light2)).getDrawable()));
        assertEquals(R.drawable.light_off, resId(((ImageView) v.findViewById(R.id.light1)).getDrawable()));
        List<String> texts = texts(v.findViewById(R.id.upcomingVehiclesContainer));
        assertTrue(texts.toString(), texts.contains("Run#2 2017 Toyota Corolla LE") && texts.contains("Run#3 2019 Ford Escape SE"));
        // the watched lot is highlighted; the next one, not watched, is not
        WebView detail = v.findViewById(R.id.liveDetail);
        assertEquals(Color.LTGRAY, shadowOf(detail).getBackgroundColor());
        System.setProperty("standin.aim.lotSeconds", "1");
        assertTrue(idleUntil(() -> text(v, R.id.lotTitle).startsWith("Run# 2"), 10000));
        assertEquals(Color.WHITE, shadowOf(detail).getBackgroundColor());
    }

    @Test
    public void aDealerWithABidBadgeHoldOnlyWatches() {
        // Puts a hold on dealership 3001's badge before joining, so both the bid button and the
        // bid control come up disabled.
        StandInData.get().dealer(StandInData.get().account("cadealer"), "3001").bidBadgeStatus = "1";
        BiddingScreenFragment bidding = join("cadealer", "Quarero#3", "Toronto");
        Button bid = bidding.getView().findViewById(R.id.BidButton);
        assertFalse(bid.isEnabled());
        assertEquals(R.drawable.bidder_disabled, resId(bid.getBackground()));
        assertFalse(bidding.getView().findViewById(R.id.bid_control).isEnabled());
    }

    @Test
    public void aBidMakesTheUserHighBidderAnotherBidderOutbidsAndTheSoldLotOpensPsi() throws Exception {
        BiddingScreenFragment bidding = join("cadealer", "Quarero#3", "Toronto");
        Button bid = bidding.getView().findViewById(R.id.BidButton);
        TextView log = bidding.getView().findViewById(R.id.bidInfo);
        // with the bid control off, Bid only tells the user to turn it on
        AppDriver.click(bid);
        // The log shows the toggle hint and no bid is placed while the control is off.
        assertTrue(log.getText().toString().contains(bidding.getString(R.string.toggle_info)));
        AppDriver.click(bidding.getView().findViewById(R.id.bid_control));
        AppDriver.click(bid);
        assertTrue(idleUntil(() -> resId(bid.getBackground()) == R.drawable.bidder_winning, 10000));
        // One 100 step: the opening 18,000 becomes 18,100 once the user leads.
        assertEquals("$ 18,100", bid.getText().toString().trim());

        try (FloorBidder other = new FloorBidder("xborder", "2002", 6001)) {
            other.bid("1", 18100);
            assertTrue(idleUntil(() -> resId(bid.getBackground()) == R.drawable.bidder_outbid, 10000));
            // The xborder bid of 18,100 leads the lane, so the button offers 18,200, which the
            // next click bids and wins.
            assertEquals("$ 18,200", bid.getText().toString().trim());
        }
        AppDriver.click(bid);
        assertTrue(idleUntil(() -> resId(bid.getBackground()) == R.drawable.bidder_winning, 10000));

        // Ends the lot after one second, so it sells to the user's 18,200 bid and the PSI screen
        // opens.
        System.setProperty("standin.aim.lotSeconds", "1");
        PsiFragment psi = waitFor(PsiFragment.class);
        assertTrue(log.getText().toString().contains("Sold to AB6601 for $18200"));
        View p = psi.getView();
        assertEquals("#1", text(p, R.id.run_number));
        ((RadioButton) ((RadioGroup) p.findViewById(R.id.psiSelectorCanada)).getChildAt(0)).setChecked(true);
        ((RadioButton) ((RadioGroup) p.findViewById(R.id.paymentSelectorCanada)).getChildAt(0)).setChecked(true);
        ((RadioButton) ((RadioGroup) p.findViewById(R.id.transportationSelector)).getChildAt(0)).setChecked(true);
        ((EditText) p.findViewById(R.id.transportationInstruction)).setText("Deliver to the lot");
        // The first option of each PSI group, plus the transport instruction, is confirmed before
        // the screen returns to bidding.
        AppDriver.click(p.findViewById(R.id.confirm));
        waitFor(BiddingScreenFragment.class);
        List<JsonObject> psiRequests = reports("psi");
        assertEquals(psiRequests.toString(), 1, psiRequests.size());
        assertEquals("200101", psiRequests.get(0).get("lotid").getAsString());
        assertEquals(18200, StandInData.get().purchase("200101").price);
    }

    @Test
    public void aLaneWithoutPsiSendsNotAvailableWhateverTheLastPurchaseChose() {
        // Turns PSI off for the Atlanta sale, 5001, while the stored preferences below still hold
        // an earlier choice.
        StandInData.get().sale(5001).psi = 0;
        // what the PSI screen stored after an earlier purchase with a 7-day inspection
        RuntimeEnvironment.getApplication().getSharedPreferences("PSISelection", Context.MODE_PRIVATE).edit()
                .putBoolean("TransportationsetUS", true).putBoolean("PSIsetUS", true).putInt("PSI_US", 0)
                .putInt("Payment_US", 0).putInt("Transportation_US", 0)
                .putString("TransportationInstruction_US", "Deliver to the lot").commit();
        login("usdealer", "Quarero#1");
        tapFirstLane("Atlanta");
        // The usdealer join goes through dealer selection, and the first dealership in the list is
        // picked.
        ListView dealers = waitFor(DealerSelectionFragment.class).getView().findViewById(R.id.DealerList);
        AppDriver.click(dealers.getAdapter().getView(0, null, dealers));
        BiddingScreenFragment bidding = waitFor(BiddingScreenFragment.class);
        assertTrue("no lot", idleUntil(() -> bidding.getBiddingData().isSetBidBtnEnabled(), 15000));
        Button bid = bidding.getView().findViewById(R.id.BidButton);
        AppDriver.click(bidding.getView().findViewById(R.id.bid_control));
        AppDriver.click(bid);
        assertTrue(idleUntil(() -> resId(bid.getBackground()) == R.drawable.bidder_winning, 10000));

        System.setProperty("standin.aim.lotSeconds", "1");
        PsiFragment psi = waitFor(PsiFragment.class);
        assertEquals(View.VISIBLE, psi.getView().findViewById(R.id.psiNotAvailableLayout).getVisibility());
        AppDriver.click(psi.getView().findViewById(R.id.confirm));
        waitFor(BiddingScreenFragment.class);
        List<JsonObject> psiRequests = reports("psi");
        assertEquals(psiRequests.toString(), 1, psiRequests.size());
        // Even with the stored 7-day choice, the single PSI report carries "-1".
        assertEquals("-1", psiRequests.get(0).get("psiValue").getAsString());
    }

    @Test
    public void upcomingVehiclesOpenTheLiveRunListWithPurchaseStatusesAndTheVdp() {
        // the lane sold its first lot to this dealer before the user joins
        StandInData.get().recordResult("200101", "SOLD", 18500, "3001");
        BiddingScreenFragment bidding = join("cadealer", "Quarero#3", "Toronto");
        assertEquals("Run# 2 -  2017 Toyota Corolla LE", text(bidding.getView(), R.id.lotTitle));
        AppDriver.click(bidding.getView().findViewById(R.id.right_navigation));
        LiveVehicleListFragment runList = waitFor(LiveVehicleListFragment.class);
        ListView rows = find(runList.getView(), ListView.class);
        assertTrue(idleUntil(() -> rows.getAdapter() != null && rowTexts(rows).toString().contains("2015 Kia Sorento"), 10000));
        assertEquals(R.drawable.sold64, resId(((ImageView) row(rows, "2018 Honda CR-V").findViewById(R.id.purchaseStatus)).getDrawable()));
        // resId 0 means the Corolla row shows no purchase status drawable.
        assertEquals(0, resId(((ImageView) row(rows, "2017 Toyota Corolla").findViewById(R.id.purchaseStatus)).getDrawable()));

        base.onBackPressed();
        waitFor(BiddingScreenFragment.class);
        // The upcoming lots are a RecyclerView inside the container, and tapping the first one
        // opens the VDP pager.
        RecyclerView upcoming = find(bidding.getView().findViewById(R.id.upcomingVehiclesContainer), RecyclerView.class);
        AppDriver.click(upcoming.getChildAt(0));
        waitFor(com.quarero.modules.runlist.VdpSwipeFragment.class);
    }

    @Test
    public void audioVideoRefreshHelpAndTheLotsNote() {
        StandInData.get().notes("41003").put("880200101", "Check the tires");
        BiddingScreenFragment bidding = join("cadealer", "Quarero#3", "Toronto");
        View v = bidding.getView();
        // the first visit shows the help overlays, one after the other
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing() && texts(help.getWindow().getDecorView()).contains("The sale you joined."));
        AppDriver.click(help.findViewById(R.id.buttonClose));
        // Closing the first help overlay opens a second, different one.
        Dialog help2 = ShadowDialog.getLatestDialog();
        assertTrue(help2 != help && help2.isShowing() && texts(help2.getWindow().getDecorView()).contains("Details of the vehicle on the block."));
        AppDriver.click(help2.findViewById(R.id.buttonClose));
        assertFalse(help2.isShowing());

        assertTrue(idleUntil(() -> v.findViewById(R.id.noteButton).getVisibility() == View.VISIBLE, 5000));
        AppDriver.click(v.findViewById(R.id.noteButton));
        assertEquals(View.VISIBLE, v.findViewById(R.id.vehicleNote).getVisibility());
        assertEquals("Check the tires", text(v, R.id.vehicleNote));

        shadowOf(base).clickMenuItem(R.id.action_audio);
        // The audio service is found through AppServices, which runs the app's services under
        // Robolectric.
        BiddingAudioService audio = AppServices.running(BiddingAudioService.class);
        assertTrue(idleUntil(() -> audio.isAudioOn() && ShadowLog.getLogsForTag("AACPlayer").stream()
                .anyMatch(l -> l.msg.startsWith("playing")), 10000));
        shadowOf(base).clickMenuItem(R.id.action_audio);
        assertFalse(audio.isAudioOn());

        shadowOf(base).clickMenuItem(R.id.action_video);
        assertTrue(idleUntil(() -> GL2JNILib.getVideoUrl() != null, 10000));
        assertEquals("http://127.0.0.1:" + System.getProperty("standin.port", "18080") + "/media/video/6001", GL2JNILib.getVideoUrl());

        // a ringing call mutes the sale and closes the video
        shadowOf(base).clickMenuItem(R.id.action_audio);
        assertTrue(idleUntil(audio::isAudioOn, 10000));
        // Audio is switched back on first, so that the ringing call visibly mutes it and clears
        // the video URL.
        shadowOf(base.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertTrue(idleUntil(() -> !audio.isAudioOn() && GL2JNILib.getVideoUrl() == null, 5000));

        shadowOf(base).clickMenuItem(R.id.action_refresh);
        // Splitting with limit -1 keeps empty pieces, so 3 pieces means "Connected to AIM" appears
        // twice: once from joining and once from the refresh.
        assertTrue(idleUntil(() -> text(v, R.id.bidInfo).split("Connected to AIM", -1).length == 3, 10000));
    }
}
