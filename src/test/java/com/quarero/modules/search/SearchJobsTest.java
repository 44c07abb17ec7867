/*
 * Drives the drawer's three search screens end to end under Robolectric. Each test logs in through
 * AppDriver, opens a screen from the drawer, fills its EditTexts and clicks. It then waits for the
 * next fragment to become current and checks the texts it shows. Saved searches live in the
 * StandInData store. The tests seed that store directly and read it back, and every such access
 * holds the store's lock. setUp empties the account's list, so each test starts with no saved
 * searches. nextAlert reads and closes the app's alerts, and swipeMenuItem opens row menus with
 * synthetic touch events.
 */
package com.quarero.modules.search;

import static com.quarero.AppDriver.idleUntil;
import static com.quarero.AppDriver.itemTitles;
import static com.quarero.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.quarero.AppDriver;
import com.quarero.AppTestRunner;
import com.quarero.R;
import com.quarero.modules.core.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import standin.StandInData;

/**
 * The search screens of the drawer (New Search, Search, Saved Searches), driven from login against the
 * stand-in gateway as user usdealer, whose saved searches are emptied before each test.
 */
@RunWith(AppTestRunner.class)
public class SearchJobsTest {

    static {
        // The phone keeps the US sales' time (EST, UTC-5), so its "today" is the stand-in's today at any hour.
        System.setProperty("user.timezone", "Etc/GMT+5");
        // Both the system property and the default TimeZone are set, because TimeZone.getDefault
        // may already be cached, so the property alone might not take effect. The static block
        // applies this before any test instance or date is built.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+5"));
    }

    /**
     * The activity reached after login; every helper that opens or waits on a fragment goes
     * through it.
     */
    private BaseActivity base;

    @Before
    public void setUp() {
        // Called first, since the data access and the login below both come after it.
        AppDriver.startStandIns();
        StandInData data = StandInData.get();
        // Every read or write of the store in this class holds this same lock.
        synchronized (data) {
            data.savedSearches(data.account("usdealer")).clear();
        }
        // The login password matches the one the other tests use for this account; get() yields
        // the BaseActivity all later steps use.
        base = AppDriver.login("usdealer", "Quarero#1").get();
        // As a user does, let the first screen (the live sale schedule) finish loading before leaving it.
        assertTrue(AppDriver.waitForLiveSchedule(base, 15000));
    }

    // ---- New Search ----

    @Test
    public void newSearchWithSaveOnShowsTheVehiclesAndSavesTheSearch() {
        NewSearchFragment screen = open("menu_newsearch", NewSearchFragment.class);
        type(screen, R.id.searchFor, "ford f-150");
        // Turns saving on, so the name typed next is sent along with the search.
        screen.getView().findViewById(R.id.save_search_control).performClick();
        type(screen, R.id.saveAs, "Pickups");
        AppDriver.click(screen.getView().findViewById(R.id.Search));

        // A New Search lands on SearchResultListFragment, whose rows carry a rank prefix such as
        // "#2".
        SearchResultListFragment results = waitFor(SearchResultListFragment.class);
        assertTrue(idleUntil(() -> texts(results.getView()).contains("#2 2016 Ford F-150 XLT"), 10000));
        // totalsCount holds the match count as text, here "1".
        assertEquals("1", ((TextView) results.getView().findViewById(R.id.totalsCount)).getText().toString());

        // The saved list is checked on its own screen, where the row title is the name and a
        // detail line shows the keywords.
        SavedSearchFragment saved = open("menu_saved_search", SavedSearchFragment.class);
        assertTrue(idleUntil(() -> itemTitles(saved.savedSearchListView).contains("Pickups"), 10000));
        assertTrue(texts(saved.getView()).contains("Search for: ford f-150"));
    }

    @Test
    public void newSearchChecksTheKeywordsAndTheName() {
        NewSearchFragment screen = open("menu_newsearch", NewSearchFragment.class);
        View search = screen.getView().findViewById(R.id.Search);

        AppDriver.click(search);
        // With nothing typed, the not-enough-keywords alert shows. nextAlert closes each alert, so
        // every later click shows a fresh one.
        assertEquals(base.getString(R.string.new_search_error_not_enough_keywords), nextAlert());

        type(screen, R.id.searchFor, "ford");
        AppDriver.click(search);
        assertEquals(base.getString(R.string.new_search_error_not_enough_keywords), nextAlert());

        // Spaces around one word make no second keyword.
        type(screen, R.id.searchFor, " ford");
        AppDriver.click(search);
        assertEquals(base.getString(R.string.new_search_error_not_enough_keywords), nextAlert());

        // The name follows the keywords, so a character outside [-\w] is first refused in the name...
        type(screen, R.id.searchFor, "ford f.150");
        // Save is still off here, yet the name check runs and produces the character alert.
        AppDriver.click(search);
        assertEquals(base.getString(R.string.new_search_unacceptable_character_keywords), nextAlert());

        // ...and once the name is a clean one, in the keywords.
        screen.getView().findViewById(R.id.save_search_control).performClick();
        type(screen, R.id.saveAs, "Pickups");
        AppDriver.click(search);
        // With a valid name, the dot in the keywords now reaches the keyword check and gives the
        // format error.
        assertEquals(base.getString(R.string.new_search_error_keyword_format_error), nextAlert());

        type(screen, R.id.searchFor, "ford f-150");
        type(screen, R.id.saveAs, "");
        // The keywords are two valid words and save is still on, so the empty name alone produces
        // the empty_keywords message.
        AppDriver.click(search);
        assertEquals(base.getString(R.string.new_search_error_empty_keywords), nextAlert());
    }

    @Test
    public void newSearchReportsNothingFoundAndARefusedSave() {
        // Seeded before the screen opens, so the name "Pickups" already exists in the store when
        // the save below is tried.
        seed("Pickups", "ford f-150");
        NewSearchFragment screen = open("menu_newsearch", NewSearchFragment.class);
        type(screen, R.id.searchFor, "purple lamborghini");
        AppDriver.click(screen.getView().findViewById(R.id.Search));
        // The no-results alert text is compared literally, not taken from the string resources.
        assertEquals("No Vehicle Imported!", nextAlert());

        // The stand-in refuses a second saved search of the same name.
        type(screen, R.id.searchFor, "ford f-150");
        screen.getView().findViewById(R.id.save_search_control).performClick();
        type(screen, R.id.saveAs, "Pickups");
        AppDriver.click(screen.getView().findViewById(R.id.Search));
        assertEquals(base.getString(R.string.new_search_error_when_post_to_save), nextAlert());
        // After a refused save the app stays on the New Search screen rather than moving to
        // results.
        assertSame(screen, base.getLifecycleManager().getCurrentFragment());
    }

    // ---- Search (with the saved list) ----

    @Test
    public void searchStarSavesTheTypedSearchAndShowsTheResultsInSalesTabs() {
        SearchFragment screen = open("menu_search", SearchFragment.class);
        type(screen, R.id.searchFor, "white sedan");
        // The star does not search at once; it opens a dialog that asks for a name first.
        AppDriver.click(screen.getView().findViewById(R.id.starSearch));

        // getLatestDialog returns the dialog the star just opened, and its text shows the typed
        // keywords.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Search for: white sedan"));
        ((EditText) dialog.findViewById(R.id.saveAs)).setText("White sedans");
        // The dialog is a support-library AlertDialog, so its positive button is fetched through
        // that class. Clicking it saves the search and runs it.
        AppDriver.click(((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));

        // Results from the Search screen come as SearchResultsFilterFragment, with sale tabs,
        // unlike New Search.
        SearchResultsFilterFragment results = waitFor(SearchResultsFilterFragment.class);
        TextView totals = results.getView().findViewById(R.id.totalsCount);
        // The count arrives after the results load, so the test waits for "2" instead of reading
        // it once.
        assertTrue(idleUntil(() -> "2".equals(totals.getText().toString()), 10000));
        assertEquals("Vehicles found for white sedan",
                ((TextView) results.getView().findViewById(R.id.totalsItem)).getText().toString());
        TabHost tabs = results.getView().findViewById(android.R.id.tabhost);
        // texts collects every string shown under the view; both tab labels must be among them.
        assertTrue(texts(tabs).containsAll(List.of("All Sales", "In Sales Today")));

        // Only the Malibu runs today; the Model 3 sells tomorrow.
        // What a tap on the tab does (Robolectric's TabHost keeps the indicators outside the TabWidget).
        tabs.setCurrentTab(1);
        // Moving to the second tab drops the count from 2 to 1. This relies on the time zone fixed
        // in the static block.
        assertTrue(idleUntil(() -> "1".equals(totals.getText().toString()), 5000));
        assertTrue(texts(results.getView()).contains("2015 Chevrolet Malibu LT"));
        assertFalse(texts(results.getView()).contains("2021 Tesla Model 3 Long Range"));

        // Reopening the screen shows the saved list, which now holds the name typed into the
        // dialog.
        SearchFragment again = open("menu_search", SearchFragment.class);
        assertTrue(idleUntil(() -> itemTitles(again.savedSearchListView).contains("White sedans"), 10000));
    }

    @Test
    public void searchSavesTheSearchOnlyWhenTheStarAsks() {
        SearchFragment screen = open("menu_search", SearchFragment.class);
        type(screen, R.id.searchFor, "purple lamborghini");
        AppDriver.click(screen.getView().findViewById(R.id.starSearch));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.saveAs)).setText("Dream");
        AppDriver.click(((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
        // A star search that finds nothing still saves: the no-results alert shows and the list
        // gains the name.
        assertEquals("No Vehicle Imported!", nextAlert());
        // The list must equal exactly one row, so the save happened once.
        assertTrue(idleUntil(() -> itemTitles(screen.savedSearchListView).equals(List.of("Dream")), 10000));

        // A plain search afterwards is not saved (again, under the last name): its results show.
        type(screen, R.id.searchFor, "toyota camry");
        AppDriver.click(screen.getView().findViewById(R.id.Search));
        SearchResultsFilterFragment results = waitFor(SearchResultsFilterFragment.class);
        assertTrue(idleUntil(() -> texts(results.getView()).contains("2018 Toyota Camry SE"), 10000));
        // The store still holds one entry, so the plain search saved nothing.
        assertEquals(1, savedNames().size());
    }

    @Test
    public void searchSwipeDeleteRemovesASavedSearchForGood() {
        // The three entries are seeded in this order, and the list shows them in it.
        seed("Camry", "toyota camry");
        seed("Pickups", "ford f-150");
        seed("Pickups 2", "ford pickup");
        SearchFragment screen = open("menu_search", SearchFragment.class);
        assertTrue(idleUntil(() -> itemTitles(screen.savedSearchListView).size() == 3, 10000));

        // "pick" keeps both Pickups rows although their names start with a capital P, so the
        // filter ignores case. Camry does not match.
        filter(screen.searchView, "pick");
        assertTrue(idleUntil(() -> itemTitles(screen.savedSearchListView).equals(List.of("Pickups", "Pickups 2")), 5000));
        // Row 0 of the filtered list is "Pickups". On this screen, menu item 0 deletes the row.
        swipeMenuItem(screen.savedSearchListView, 0, 0);
        assertTrue(idleUntil(() -> itemTitles(screen.savedSearchListView).equals(List.of("Pickups 2")), 10000));
        // savedNames reads the store, so this shows the delete reached the server and was not only
        // a removed row.
        assertEquals(List.of("Camry", "Pickups 2"), savedNames());

        // Clearing the filter brings back the other rows, not the deleted one.
        filter(screen.searchView, "");
        assertTrue(idleUntil(() -> itemTitles(screen.savedSearchListView).size() > 1, 5000));
        assertEquals(List.of("Camry", "Pickups 2"), itemTitles(screen.savedSearchListView));
    }

    // ---- Saved Searches ----

    @Test
    public void savedSearchTapRunsTheSearch() {
        // One entry seeded, so the list below has exactly one row to tap.
        seed("Camry", "toyota camry");
        SavedSearchFragment screen = open("menu_saved_search", SavedSearchFragment.class);
        assertTrue(idleUntil(() -> itemTitles(screen.savedSearchListView).equals(List.of("Camry")), 10000));
        ListView list = screen.savedSearchListView;
        // Tapping the first child at position 0 runs that saved search.
        list.performItemClick(list.getChildAt(0), 0, 0);

        SearchResultListFragment results = waitFor(SearchResultListFragment.class);
        // The rank prefix "#1" and the single total confirm the seeded keywords were used.
        assertTrue(idleUntil(() -> texts(results.getView()).contains("#1 2018 Toyota Camry SE"), 10000));
        assertEquals("1", ((TextView) results.getView().findViewById(R.id.totalsCount)).getText().toString());
    }

    @Test
    public void savedSearchEditRenamesAndReKeysIt() {
        seed("Camry", "toyota camry");
        SavedSearchFragment screen = open("menu_saved_search", SavedSearchFragment.class);
        assertTrue(idleUntil(() -> itemTitles(screen.savedSearchListView).equals(List.of("Camry")), 10000));
        // On this screen, menu item 0 opens the editor, whereas on the Search screen it deletes.
        swipeMenuItem(screen.savedSearchListView, 0, 0);

        ModifySavedSearchFragment modify = waitFor(ModifySavedSearchFragment.class);
        // The editor comes prefilled with the saved keywords and name.
        assertEquals("toyota camry", ((EditText) modify.getView().findViewById(R.id.searchFor)).getText().toString());
        assertEquals("Camry", ((EditText) modify.getView().findViewById(R.id.saveAs)).getText().toString());
        type(modify, R.id.searchFor, "honda civic");
        type(modify, R.id.saveAs, "Civic");
        AppDriver.click(modify.getView().findViewById(R.id.Search));

        SearchResultListFragment results = waitFor(SearchResultListFragment.class);
        assertTrue(idleUntil(() -> texts(results.getView()).contains("#3 2019 Honda Civic EX"), 10000));

        // Back from the results returns to the editor, and a second back returns to the list. Each
        // waitFor makes sure the fragment is current before the next press.
        base.onBackPressed();
        waitFor(ModifySavedSearchFragment.class);
        base.onBackPressed();
        waitFor(SavedSearchFragment.class);
        // Only "Civic" remains, so the edit replaced "Camry" rather than adding a second entry.
        assertTrue(idleUntil(() -> itemTitles(screen.savedSearchListView).equals(List.of("Civic")), 10000));
        assertTrue(texts(screen.getView()).contains("Search for: honda civic"));
    }

    @Test
    public void savedSearchSwipeDeleteRemovesItForGood() {
        seed("Camry", "toyota camry");
        seed("Civic", "honda civic");
        seed("Corolla", "toyota corolla");
        SavedSearchFragment screen = open("menu_saved_search", SavedSearchFragment.class);
        assertTrue(idleUntil(() -> itemTitles(screen.savedSearchListView).size() == 3, 10000));

        // "r" matches Camry and Corolla but not Civic.
        filter(screen.searchView, "r");
        assertTrue(idleUntil(() -> itemTitles(screen.savedSearchListView).equals(List.of("Camry", "Corolla")), 5000));
        // Position 1 of the filtered list is Corolla. Menu item 1 is the delete here, since item 0
        // opens the editor.
        swipeMenuItem(screen.savedSearchListView, 1, 1);
        assertTrue(idleUntil(() -> itemTitles(screen.savedSearchListView).equals(List.of("Camry")), 10000));
        // The store keeps the remaining entries in their seeding order.
        assertEquals(List.of("Camry", "Civic"), savedNames());

        // Clearing the filter brings back the other rows, not the deleted one.
        filter(screen.searchView, "");
        assertTrue(idleUntil(() -> itemTitles(screen.savedSearchListView).size() > 1, 5000));
        assertEquals(List.of("Camry", "Civic"), itemTitles(screen.savedSearchListView));
    }

    // ---- helpers ----

    /** A saved search of usdealer, put straight into the stand-in's data. */
    private static void seed(String name, String keyword) {
        // The id comes from the store's own counter. The entry is appended under the lock, so list
        // order equals seeding order.
        StandInData data = StandInData.get();
        synchronized (data) {
            StandInData.SavedSearch s = new StandInData.SavedSearch();
            s.id = data.nextSearchId();
            s.name = name;
            s.keyword = keyword;
            data.savedSearches(data.account("usdealer")).add(s);
        }
    }

    /**
     * Copies the names of usdealer's saved searches, in store order, while holding the lock. The
     * caller gets a separate list it can read after the lock is released.
     */
    private static List<String> savedNames() {
        StandInData data = StandInData.get();
        List<String> names = new ArrayList<>();
        synchronized (data) {
            for (StandInData.SavedSearch s : data.savedSearches(data.account("usdealer"))) {
                names.add(s.name);
            }
        }
        return names;
    }

    /** Opens a drawer item the way a tap on its row does. */
    private <T extends Fragment> T open(String menuId, Class<T> type) {
        // Clicks the drawer row, then waits for a fragment of the given type and returns it.
        AppDriver.clickDrawerItem(base, menuId);
        return waitFor(type);
    }

    private <T extends Fragment> T waitFor(Class<T> type) {
        // The 15-second limit is shared by every screen wait in this class.
        return AppDriver.waitForCurrentFragment(base, type, 15000);
    }

    /**
     * Sets the text directly, with no key events; works on any fragment whose view holds an
     * EditText with that id.
     */
    private static void type(Fragment screen, int id, String text) {
        ((EditText) screen.getView().findViewById(id)).setText(text);
    }

    /** Types into the action bar filter of a saved-search list. */
    private static void filter(android.support.v7.widget.SearchView searchView, String text) {
        // Passing false leaves the query unsubmitted, so only the list's live filtering reacts.
        searchView.setQuery(text, false);
    }

    /** The message of the next alert the app shows (not a progress dialog); the alert is then closed. */
    private static String nextAlert() {
        // A one-element array lets the lambda store the dialog, since a lambda can only capture
        // effectively final locals.
        AlertDialog[] alert = new AlertDialog[1];
        assertTrue("an alert shows", idleUntil(() -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                // ProgressDialog extends AlertDialog, so it has to be excluded explicitly. When
                // several alerts are showing, the last one in the list wins.
                if (shown instanceof AlertDialog && !(shown instanceof ProgressDialog) && shown.isShowing()) {
                    alert[0] = (AlertDialog) shown;
                }
            }
            return alert[0] != null;
        }, 10000));
        // The shadow returns the message the dialog was built with.
        String message = shadowOf(alert[0]).getMessage().toString();
        alert[0].dismiss();
        // An always-true condition with no timeout serves only to let work queued by the dismiss
        // run before returning.
        idleUntil(() -> true, 0);
        return message;
    }

    /** Swipes the row leftwards with the finger, as a user does, then taps the menu item that shows. */
    private static void swipeMenuItem(ListView list, int position, int item) {
        // Gives the list up to 2 seconds to lay the row out; the result is not asserted.
        idleUntil(() -> list.getChildCount() > position, 2000);
        // ListView children cover only the visible rows, so the child index is the position minus
        // the first visible position. For example, position 1 with row 0 first is child 1.
        ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        // The touch starts at the row's vertical middle and at 80% of the list width; a width of
        // 480 gives x = 384.
        float x = list.getWidth() * 0.8f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves of 10% of the width, 10 ms apart. With width 480, x goes 336, 288, 240, 192,
        // 144.
        for (int step = 1; step <= 5; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    x - step * list.getWidth() * 0.1f, y, 0));
        }
        // The finger lifts at 60 ms, at the same x as the last move: half a width left of the
        // start.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP,
                x - list.getWidth() * 0.5f, y, 0));
        // The menu items follow the row's first child, so item 0 is child 1.
        View menuItem = row.getChildAt(1 + item);
        assertEquals("the swipe opens the row's menu", View.VISIBLE, menuItem.getVisibility());
        AppDriver.click(menuItem);
    }
}
