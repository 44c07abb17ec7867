package com.quarero.modules.common;

import static com.quarero.AppDriver.idleFor;
import static com.quarero.AppDriver.idleUntil;
import static com.quarero.AppDriver.latestAlertMessage;
import static com.quarero.AppDriver.serverWatches;
import static com.quarero.AppDriver.text;
import static com.quarero.modules.watchlist.WatchJobsTest.detail;
import static com.quarero.modules.watchlist.WatchJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.quarero.AppDriver;
import com.quarero.AppTestRunner;
import com.quarero.R;
import com.quarero.datastructures.lists.ProxyBidList;
import com.quarero.modules.core.BaseActivity;
import com.quarero.modules.runlist.VehicleDetailFragment;
import com.quarero.modules.watchlist.WatchJobsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandInData;

@RunWith(AppTestRunner.class)
public class NotesAutoBidJobsTest {

    private BaseActivity base;

    @Before
    public void setUp() {
        AppDriver.startStandIns();
        // Lists are cleared before login so an earlier test's watches, notes or auto bids cannot
        // satisfy this test's checks.
        WatchJobsTest.clearUsersLists();
        base = WatchJobsTest.login();
    }

    @Test
    public void notesAreSavedEditedAndDeletedFromARowAndTheVdp() {
        BaseVehicleListFragment list = WatchJobsTest.openAtlantaVehicles(base);
        View row = row(list, "100201");
        AppDriver.click(row.findViewById(R.id.swipeIconNotes));
        NotesEditFragment notes = notesDialog();
        // The counter shows the characters left, so an empty editor shows the full limit.
        int limit = base.getResources().getInteger(R.integer.notes_character_count);
        assertEquals(String.valueOf(limit), text(notes.getView(), R.id.notesCount));
        EditText edit = notes.getView().findViewById(R.id.editTextNotes);
        edit.setText("Needs new tires");
        // "Needs new tires" is 15 characters, so the counter drops from the limit to the limit
        // minus 15.
        assertEquals(String.valueOf(limit - 15), text(notes.getView(), R.id.notesCount));

        // saving creates the note and watches the vehicle
        AppDriver.click(notes.getView().findViewById(R.id.save_notes_btn));
        assertTrue(idleUntil(() -> "Note Saved".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The server keys the note for row 100201 under 880100201, which is the id serverNote
        // searches for.
        assertEquals("Needs new tires", serverNote("880100201"));
        assertTrue(idleUntil(() -> serverWatches("usdealer", "100201"), 5000));

        // the VDP shows the "view note" icon, and its Notes button edits the note
        AppDriver.click(row(list, "100201").findViewById(R.id.vehicle_item));
        VehicleDetailFragment vdp = detail(base, "Altima");
        View notesButton = vdp.getView().findViewById(R.id.btn_notes);
        assertTrue(idleUntil(() -> shadowOf(notesButton.getBackground()).getCreatedFromResId() == R.drawable.viewnote, 10000));
        AppDriver.click(notesButton);
        NotesEditFragment again = notesDialog();
        EditText editAgain = again.getView().findViewById(R.id.editTextNotes);
        editAgain.setText("Needs new tires and brakes");
        AppDriver.click(again.getView().findViewById(R.id.save_notes_btn));
        assertTrue(idleUntil(() -> "Needs new tires and brakes".equals(serverNote("880100201")), 10000));

        // saving an empty note deletes it, and so does Delete
        ShadowToast.reset();
        AppDriver.click(notesButton);
        NotesEditFragment emptied = notesDialog();
        ((EditText) emptied.getView().findViewById(R.id.editTextNotes)).setText("   ");
        AppDriver.click(emptied.getView().findViewById(R.id.save_notes_btn));
        assertTrue(idleUntil(() -> "Note Deleted".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(serverNote("880100201"));

        putNote("880100201", "Old note");
        // Reset again because the latest toast is already "Note Deleted", which would let the next
        // wait pass before Delete is pressed.
        ShadowToast.reset();
        AppDriver.click(notesButton);
        NotesEditFragment deleting = notesDialog();
        AppDriver.click(deleting.getView().findViewById(R.id.delete_notes_btn));
        assertTrue(idleUntil(() -> "Note Deleted".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(serverNote("880100201"));
    }

    @Test
    public void autoBidIsCheckedSubmittedShownAndCancelled() {
        BaseVehicleListFragment list = WatchJobsTest.openAtlantaVehicles(base);
        AppDriver.click(row(list, "100201").findViewById(R.id.swipeIconAutobid));
        AutoBidScreen screen = AppDriver.waitForAddedFragment(base, AutoBidScreen.class, 15000);
        View form = screen.getView();
        Spinner dealers = form.findViewById(R.id.autobid_dealership);
        // The form is usable only after the dealership spinner has an adapter and the finalize
        // layout is visible; choosing earlier would find no rows.
        assertTrue(idleUntil(() -> dealers.getAdapter() != null
                && form.findViewById(R.id.finalize_layout).getVisibility() == View.VISIBLE, 15000));
        choose(dealers, "Morgan Motors");
        assertEquals("buy@morganmotors.example.com", text(form, R.id.autobid_email));
        choose(form.findViewById(R.id.autobid_PostSaleInspection), "7-day Full");

        EditText amount = form.findViewById(R.id.autobid_autobidamount);
        View submit = form.findViewById(R.id.autobid_finalize);
        // An empty amount gives a longer message, so only containment is checked; the other
        // refusals are compared whole after trimming.
        assertTrue(submitRefused(amount, submit, "").contains(base.getString(R.string.no_autobid_amount_error_new)));
        assertEquals(base.getString(R.string.no_autobid_amount_error), submitRefused(amount, submit, "0500"));
        assertEquals(base.getString(R.string.autobid_limit_error), submitRefused(amount, submit, "12345678"));
        assertEquals(base.getString(R.string.autobid_limit_error), submitRefused(amount, submit, "1000100"));
        // 5050 is refused with the rounding message followed by "100", while 5000 below passes
        // every check.
        assertEquals(base.getString(R.string.autobid_rounding_error) + "100", submitRefused(amount, submit, "5050"));

        amount.setText("5000");
        AppDriver.click(submit);
        assertTrue(idleUntil(() -> form.findViewById(R.id.cancel_update_layout).getVisibility() == View.VISIBLE, 10000));
        assertEquals("success", latestAlertMessage());
        // The auto bid is also recorded in the app's ProxyBidList under the row id "100201", as
        // the string "5000".
        assertEquals("5000", ProxyBidList.getAutoBidAmount("100201"));
        assertTrue(serverWatches("usdealer", "100201"));

        // the rules link opens the rules screen, whose WebView shows the rules page
        AppDriver.click(form.findViewById(R.id.autobid_NewRules));
        AutoBidRulesScreen rules = AppDriver.waitForAddedFragment(base, AutoBidRulesScreen.class, 15000);
        WebView rulesPage = rules.getView().findViewById(R.id.autobid_rules);
        assertTrue(idleUntil(() -> shadowOf(rulesPage).getLastLoadData() != null || shadowOf(rulesPage).getLastLoadDataWithBaseURL() != null
                || shadowOf(rulesPage).getLastLoadedUrl() != null, 10000));
        // This first back leaves the rules screen; the second, below, leaves the auto bid screen
        // and returns to the list.
        base.onBackPressed();

        // the list's row and the VDP show the auto bid
        base.onBackPressed();
        idleFor(500);
        // The row shows the amount with a grouping comma ("5,000"), while the VDP button text
        // below has none ("$5000").
        assertTrue(text(row(list, "100201"), R.id.autobidAmount).contains("5,000"));
        AppDriver.click(row(list, "100201").findViewById(R.id.vehicle_item));
        VehicleDetailFragment vdp = detail(base, "Altima");
        assertEquals("My " + base.getString(R.string.autobid_name_caped) + " $5000",
                text(vdp.getView(), R.id.buttonAutobid));

        // Cancel from the VDP's AutoBid button removes it
        View autoBidButton = vdp.getView().findViewById(R.id.buttonAutobid);
        // The VDP's AutoBid button is clicked only once it is enabled, since a click on a disabled
        // button would open nothing.
        assertTrue(idleUntil(autoBidButton::isEnabled, 10000));
        AppDriver.click(autoBidButton);
        AutoBidScreen again = AppDriver.waitForAddedFragment(base, AutoBidScreen.class, 15000);
        assertTrue(idleUntil(() -> again.getView().findViewById(R.id.cancel_update_layout).getVisibility() == View.VISIBLE, 15000));
        AppDriver.click(again.getView().findViewById(R.id.autobid_psi_cancel));
        assertTrue(idleUntil(() -> ProxyBidList.getAutoBidAmount("100201") == null, 10000));
        assertFalse(StandInData.get().autoBids(StandInData.get().account("usdealer")).containsKey("100201"));
        // the form is built again, empty, before the user leaves
        assertTrue(idleUntil(() -> again.getView().findViewById(R.id.finalize_layout).getVisibility() == View.VISIBLE
                && ((Spinner) again.getView().findViewById(R.id.autobid_dealership)).getSelectedItemPosition() == 0, 10000));
        idleFor(500);
        base.onBackPressed();
        idleFor(500);
        // With the auto bid gone, the VDP button drops the "My … $amount" form and shows the plain
        // name.
        assertEquals(base.getString(R.string.autobid_name_caped), text(vdp.getView(), R.id.buttonAutobid));
    }

    // ---- helpers ----

    private NotesEditFragment notesDialog() {
        // A one-element array carries the fragment out of the lambda, which cannot assign a local
        // variable.
        Object[] found = new Object[1];
        assertTrue(idleUntil(() -> {
            Fragment f = base.getSupportFragmentManager().findFragmentByTag(NotesEditFragment.NOTES_DIALOG_TAG);
            found[0] = f;
            // Requiring an added fragment with a view that is not being removed skips an earlier
            // dialog with the same tag that is still closing.
            return f instanceof NotesEditFragment && f.isAdded() && f.getView() != null && !f.isRemoving();
        }, 10000));
        return (NotesEditFragment) found[0];
    }

    /** The user picks the spinner row with the label. */
    private static void choose(Spinner spinner, String label) {
        // Rows are matched on the text form of each adapter item, and the first match wins.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                spinner.setSelection(i);
                // The listener is called directly with the position as both position and id, so
                // the screen's reaction, such as filling the dealer's email, happens within this
                // call.
                spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(), i, i);
                return;
            }
        }
        // A label that no row has fails the test here rather than leaving the spinner on its old
        // row.
        throw new AssertionError("no " + label + " in the spinner");
    }

    /** Types the amount, presses Submit and returns the alert's message (the alert is closed). */
    private static String submitRefused(EditText amount, View submit, String typed) {
        amount.setText(typed);
        AppDriver.click(submit);
        String message = latestAlertMessage();
        // Fails if Submit shows no alert, which would mean the amount was accepted.
        assertNotNull(message);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Dismissing and resetting the shadow keeps the next call from reading this alert's
        // message again.
        ShadowAlertDialog.reset();
        return message.trim();
    }

    /**
     * Searches every user's note map and returns the first note stored under the id, or null when
     * no user has one.
     */
    private static String serverNote(String adesaId) {
        StandInData data = StandInData.get();
        // Reads under the StandInData monitor, the same lock that putNote takes while writing.
        synchronized (data) {
            for (Map<String, String> notes : data.notes.values()) {
                if (notes.containsKey(adesaId)) {
                    return notes.get(adesaId);
                }
            }
        }
        return null;
    }

    private static void putNote(String adesaId, String note) {
        StandInData data = StandInData.get();
        synchronized (data) {
            // The note goes into usdealer's map, keyed by that account's userId.
            data.notes(StandInData.get().account("usdealer").userId).put(adesaId, note);
        }
    }
}
