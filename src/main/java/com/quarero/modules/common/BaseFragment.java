/*
 * Base class for fragments hosted in MainActivity that sends progress dialogs, alerts, toasts,
 * keyboard hiding and screen navigation to the host activity or its lifecycle manager. Each of
 * these helpers does nothing when no MainActivity is reachable. The lifecycle callbacks log each
 * stage and report it to ListenerManager, and onDestroy unregisters the fragment.
 * onSaveInstanceState stores a configuration-change flag and the search text captured in onPause,
 * and onCreate reads both back. A "Last Updated" label is kept per fragment class in shared
 * preferences. Helpers at the end build and open the bidding screens and the swipeable vehicle
 * detail screen.
 */
package com.quarero.modules.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.lists.Auction;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.bidding.BiddingActivity;
import com.quarero.modules.bidding.SaleItemInput;
import com.quarero.modules.livesale.BiddingScreenFragment;
import com.quarero.modules.runlist.VdpSwipeFragment;
import com.quarero.modules.runlist.VehicleRow;
import com.quarero.supports.gcm.ListenerManager;
import com.quarero.supports.gcm.NotificationUtil;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.base.RestHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * abstract class for all fragment will show on main frame
 */
public abstract class BaseFragment extends Fragment implements ListenerManager.ListenerInstanceListener
{
    /**
     * Read from the saved bundle in onCreate and cleared in onPause, so isConfigurationsChanged
     * reports true only from a recreation after a configuration change until the next pause.
     */
    private boolean configurationsChanged = false;
    private static final String CHANGING_CONFIGURATIONS_KEY = "CHANGING_CONFIGURATIONS_KEY";
    private static final String SAVED_SEARCH_VIEW_TEXT_KEY = "SAVED_SEARCH_VIEW_TEXT_KEY";

    // User name that opens the multi-sale bidding screen instead of the single one
    private static final String USERNAME_NEW_BIDDING = "sampleuser";
    /**
     * Search text read back from the saved bundle in onCreate; subclasses read it through
     * getSavedSearchViewText. It stays null on a fresh start.
     */
    private String savedSearchViewText;
    /**
     * Filled from getSearchViewText in each onPause, then written to the bundle in
     * onSaveInstanceState only when it is non-empty. With the base getSearchViewText returning
     * null, nothing is saved unless a subclass overrides it.
     */
    private String searchViewTextTemp;
    /**
     * Mirrors the last value given to setUserVisibleHint, and is false until the host calls it.
     */
    private boolean visibleToUser = false;

    /**
     * Callback type for the protected destroyListener field, which is set through
     * setDestroyListener.
     */
    public interface FragmentDestroyListener
    {
        public void onDestroy();
    }

    protected FragmentDestroyListener destroyListener;

    /**
     * Preferences name and key prefix for the stored 'Last Updated' text
     */
    private static String LAST_UPDATED_STR = "LAST_UPDATED_STR";

    /**
     * Return the instance of MainActivity
     */
    public MainActivity getMainActivity()
    {
        // If the host activity is not a MainActivity, the cast throws ClassCastException, which is
        // caught, so the result is null. Every helper below checks for null and becomes a no-op
        // before attach, after detach, or under another host.
        MainActivity object = null;
        try
        {
            Activity activity = getActivity();
            object = activity == null ? null : (MainActivity) activity;
        }
        catch (Exception e)
        {

        }

        return object;
    }


    /**
     * Whether this fragment is added and not detached
     */
    public boolean isAttach()
    {
        // isAdded is false before attach and after removal, and isDetached is true after a detach,
        // so both are needed to rule out either state.
        return isAdded() && !isDetached();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i(getClass().getName(), "onCreate");
        // Each lifecycle stage is reported to ListenerManager with its stage name; onDestroy later
        // removes this fragment from it.
        ListenerManager.updateListener(this, "onCreate");

        // For checking configuration changes
        if (savedInstanceState != null)
        {
            // getBoolean returns false when the key is absent, for example when the host was not a
            // MainActivity at save time and nothing was written.
            configurationsChanged = savedInstanceState.getBoolean(CHANGING_CONFIGURATIONS_KEY);
            com.quarero.supports.utilities.Log.i(getClass().getName(), "configurationsChanged:" + configurationsChanged);
            savedSearchViewText = savedInstanceState.getString(SAVED_SEARCH_VIEW_TEXT_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        Log.i(getClass().getName(), "onSaveInstanceState");

        // For checking configuration changes
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null)
        {
            // isChangingConfigurations is true when the activity is being torn down to be
            // recreated, such as on rotation; onCreate reads this value back into
            // configurationsChanged.
            savedInstanceState.putBoolean(CHANGING_CONFIGURATIONS_KEY, mainActivity.isChangingConfigurations());

            // Null and empty text are both skipped, so a restore then leaves savedSearchViewText
            // null.
            if (searchViewTextTemp != null && searchViewTextTemp.length() > 0)
            {
                savedInstanceState.putString(SAVED_SEARCH_VIEW_TEXT_KEY, searchViewTextTemp);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        ListenerManager.updateListener(this, "onActivityCreated");
        Log.i(getClass().getName(), "onActivityCreated");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        Log.i(getClass().getName(), "onViewStateRestored:" + savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Log.i(getClass().getName(), "onStart");
        ListenerManager.updateListener(this, "onStart");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.i(getClass().getName(), "onResume");
        ListenerManager.updateListener(this, "onResume");

        // Re-reads the stored timestamp on every resume, so the label matches the last
        // changeLastUpdated call for this fragment class.
        recoverLastUpdated();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.i(getClass().getName(), "onPause");
        ListenerManager.updateListener(this, "onPause");
        // Clearing here limits the configuration-change flag to the first resume after recreation.
        this.configurationsChanged = false;
        // Captured here so onSaveInstanceState has the latest search text to store.
        this.searchViewTextTemp = getSearchViewText();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.i(getClass().getName(), "onStop");
        ListenerManager.updateListener(this, "onStop");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.i(getClass().getName(), "onDestroy");
        // Unregistering on destroy stops ListenerManager from holding or notifying this fragment
        // after it is gone.
        ListenerManager.removeListener(this);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        Log.i(getClass().getName(), "onDestroyView");
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        Log.i(getClass().getName(), "onDetach");
    }


    /**
     * Show the loading dialog
     */
    public void showProgressDialog(String text)
    {
        // A null text becomes an empty string before it reaches the activity.
        if(text == null)
            text = "";
        MainActivity rootActivity = getMainActivity();
        if (rootActivity != null)
            rootActivity.showProgressDialog(text);
    }

    /**
     * Show the loading dialog
     *
     * @param resourceId
     */
    protected void showProgressDialog(int resourceId)
    {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null)
        {
            String s;

            try
            {
                // getString throws for an unknown resource id or when the fragment is not
                // attached, and the dialog then shows with an empty string.
                s = getString(resourceId);
            }
            catch (Exception e)
            {
                s = "";
            }

            mainActivity.showProgressDialog(s);
        }
    }

    /**
     * dismiss the loading dialog
     */
    public void dismissProgressDialog()
    {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null)
        {
            mainActivity.dismissProgressDialog();
        }
    }

    /**
     * Invoke error handler in parent
     *
     * @param resourceId
     */
    protected void showAlertBox(int resourceId)
    {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null)
        {
            String s;

            try
            {
                s = getString(resourceId);
            }
            catch (Exception e)
            {
                s = "";
            }

            // Forwards to the String overload, which also dismisses any open progress dialog
            // first.
            showAlertBox(s);
        }
    }

    /**
     * Invoke error handler in parent
     *
     * @param s
     */
    public void showAlertBox(String s)
    {
        MainActivity mainActivity = getMainActivity();
        // A null message is ignored entirely, so no alert appears and any progress dialog stays
        // open.
        if (mainActivity != null && s != null)
        {
            if (s == null)
            {
                s = "";
            }

            // Dismisses the loading dialog first so the alert is not shown while the spinner is
            // still up.
            dismissProgressDialog();
            mainActivity.showAlertBox(s);
        }
    }

    /**
     * Show alert box with specify title and title alignment
     *
     * @param message
     * @param title
     * @param gravity
     */
    protected void showAlertBox(String message, String title, int gravity)
    {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null)
        {
            if (message == null)
            {
                message = "";
            }

            // Unlike the one-argument version, a null message here still shows an alert, with
            // empty text.
            dismissProgressDialog();
            mainActivity.showAlertBox(message, title, gravity);
        }
    }

    /**
     * Show alert box with specify title, title alignment and DissmissListener
     *
     * @param message
     * @param title
     * @param gravity
     * @param dismissListener
     */
    protected void showAlertBox(String message, String title, int gravity, DialogInterface.OnDismissListener dismissListener)
    {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null)
        {
            // This overload passes the message through unchanged and leaves any progress dialog
            // open.
            mainActivity.showAlertBox(message, title, gravity, dismissListener);
        }
    }

    /**
     * Invode another error handler for specifying the error coming from this code block
     *
     * @param resourceId
     */
    protected void errorHandler(int resourceId)
    {
        // Works like showAlertBox(int), but calls the activity directly and always dismisses the
        // progress dialog, including when the string lookup fails.
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null)
        {
            String s;
            try
            {
                s = getString(resourceId);
            }
            catch (Exception e)
            {
                s = "";
            }

            dismissProgressDialog();
            mainActivity.showAlertBox(s);
        }
    }

    /**
     * Invode another error handler for specifying the error coming from this code block
     *
     * @param errorMessage
     */
    protected void errorHandler(String errorMessage)
    {
        // Same as showAlertBox(String), so a null message shows nothing.
        showAlertBox(errorMessage);
    }

    /**
     * Show Toast message on the screen
     *
     * @param message
     */
    public void showToastText(String message)
    {
        // Uses the short toast duration.
        showToastText(message, Toast.LENGTH_SHORT);
    }

    /**
     * Show Toast message on the screen
     *
     * @param message
     */
    protected void showToastText(String message, int length)
    {
        MainActivity mainActivity = getMainActivity();
        // Needs the activity as the toast context, and a null message is dropped rather than
        // passed to Toast.
        if (mainActivity != null && message != null)
        {
            Toast.makeText(mainActivity, message, length).show();
        }
    }

    /**
     * Callback for detecting a fragment loading
     */
    protected void finishLoading()
    {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null)
        {
            // Tells the host which fragment has finished loading by passing this instance.
            mainActivity.fragmentFinishLoading(this);
        }
    }

    /**
     * recover the last update data time
     */
    protected void recoverLastUpdated()
    {
        // Reads the text stored for this fragment class; when nothing is stored yet, it shows the
        // current time in the same format without saving it.
        if (this.getMainActivity() != null)
        {
            View view = this.getView();

            if (view != null)
            {
                View object = view.findViewById(R.id.last_updated);

                if (object != null)
                {
                    TextView tv = (TextView) object;
                    SharedPreferences preferences = Liveblock.getLiveblock()
                            .getApplicationContext().getSharedPreferences(LAST_UPDATED_STR, this.getMainActivity().MODE_PRIVATE);

                    Date date = new Date();
                    // The quoted parts are literal, and the rest gives the full month name, a
                    // two-digit day and a 12-hour clock with seconds and AM/PM marker, formatted
                    // in the default locale.
                    SimpleDateFormat formatter = new SimpleDateFormat("'Last Updated:' MMMM dd 'at' hh:mm:ss a");
                    String date_formatted = formatter.format(date);

                    // The key is the prefix, an underscore and the fully qualified class name, so
                    // all instances of one subclass share one timestamp and different subclasses
                    // keep separate ones.
                    String content = preferences.getString(LAST_UPDATED_STR +"_"+ this.getClass().getName(), date_formatted);

                    tv.setText(content);
                }
            }
        }
    }

    /**
     * change the last update data time
     */
    protected void changeLastUpdated()
    {
        // Saves and shows the current time only when the view holds a last_updated label; without
        // one, nothing is stored.
        if (this.getMainActivity() != null)
        {
            View view = this.getView();

            if (view != null)
            {
                View object = view.findViewById(R.id.last_updated);

                Date date = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("'Last Updated:' MMMM dd 'at' hh:mm:ss a");
                String date_formatted = formatter.format(date);

                if (object != null)
                {
                    TextView tv = (TextView) object;
                    SharedPreferences preferences = Liveblock.getLiveblock().getApplicationContext().getSharedPreferences(LAST_UPDATED_STR, this.getMainActivity().MODE_PRIVATE);
                    SharedPreferences.Editor edit = preferences.edit();

                    edit.putString(LAST_UPDATED_STR +"_"+ this.getClass().getName(), date_formatted);
                    // commit writes the preference synchronously before the label text is changed.
                    edit.commit();

                    tv.setText(date_formatted);
                }
            }
        }
    }

    /**
     * Use for Hid or show the last update
     *
     * @param tag
     */
    @SuppressWarnings("deprecation")
    protected void enableLastUpdated(boolean tag)
    {
        // Checks getActivity rather than getMainActivity, so showing or hiding works under any
        // host activity.
        if (this.getActivity() != null)
        {
            View view = this.getView();

            if (view != null)
            {
                View object = view.findViewById(R.id.last_updated);

                if (object != null)
                {
                    TextView tv = (TextView) object;

                    // GONE also removes the label from layout, whereas INVISIBLE would keep its
                    // space.
                    if (tag)
                        tv.setVisibility(View.VISIBLE);
                    else
                        tv.setVisibility(View.GONE);
                }
            }
        }
    }

    protected void checkLocationAndAuction(RestHandler handler)
    {
        // By default the cache is enabled and the review check is off.
        checkLocationAndAuction(handler, true);
    }

    protected void checkLocationAndAuction(RestHandler handler, boolean isCacheEnable)
    {
        checkLocationAndAuction(handler, isCacheEnable, false);
    }

    protected void checkLocationAndAuction(RestHandler handler, boolean isCacheEnable, boolean checkReview)
    {
        MainActivity activity = getMainActivity();
        if (activity != null)
        {
            // The whole check is done by the activity with the given handler, and without a
            // MainActivity the handler is never invoked.
            activity.checkLocationAndAuction(handler, isCacheEnable, checkReview);
        }
    }

    /**
     * Hide the keyboard in the whole screen NOTE: Should use the context under the view
     *
     * @param view
     */
    protected void hideKeyboard(View view)
    {
        // Uses the given view's window token, so the keyboard is hidden for whichever window
        // contains that view.
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(MainActivity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void hideKeyboard()
    {
        MainActivity activity = getMainActivity();
        if (activity != null)
        {
            activity.hideKeyboard();
        }
    }

    /**
     * Return the Lifecycle manager for this fragment
     */
    protected BaseLifecycleManager getLifecycleManager()
    {
        // Walks up through nested BaseFragment parents by recursion until it reaches one with no
        // BaseFragment parent, and then asks MainActivity. Nested fragments therefore share the
        // top-level stack, and null comes back when no MainActivity is reachable.
        BaseLifecycleManager manager = null;
        Fragment fragment = getParentFragment();

        if (fragment != null && fragment instanceof BaseFragment)
        {
            manager = ((BaseFragment) fragment).getLifecycleManager();
        }
        else
        {
            MainActivity mainActivity = getMainActivity();
            manager = mainActivity != null ? mainActivity.getLifecycleManager() : null;
        }

        return manager;
    }


    /**
     * Append the current fragment to lifecycle manager stack Current frame will hidden
     *
     * @param fragment
     * @param updateCurrent
     */
    public void appendToNavigator(Fragment fragment, boolean updateCurrent)
    {
        BaseLifecycleManager manager = getLifecycleManager();
        if (manager != null)
        {
            // updateCurrent true makes the manager update the current entry with the new fragment,
            // while false adds it as a new entry; the one-argument overload uses true.
            if (updateCurrent)
            {
                manager.updateFragment(fragment);
            }
            else
            {
                manager.addFragment(fragment);
            }
        }
    }

    /**
     * Append the current fragment to lifecycle manager stack Current frame will hidden
     *
     * @param fragment
     */
    public void appendToNavigator(Fragment fragment)
    {
        appendToNavigator(fragment, true);
    }

    /**
     * Return the fragment in current manager stack
     *
     * @param c
     */
    protected Fragment getSpecifyFragment(Class c)
    {
        BaseLifecycleManager manager = getLifecycleManager();
        // Returns null when there is no manager, as well as whatever the manager returns for the
        // class.
        return manager == null ? null : manager.getSpecifyFragment(c);
    }

    /**
     * get fragment before this fragment
     */
    public Fragment getPreviousFragment()
    {
        BaseLifecycleManager manager = getLifecycleManager();
        // Delegates to the shared manager, so it refers to that stack's previous entry, not to a
        // fragment tied to this instance.
        return manager == null ? null : manager.getPreviousFragment();
    }

    /**
     * Remove this fragment from manager stack.
     */
    protected void backToPreviousFragment()
    {
        // Goes back without passing any data.
        backToPreviousFragment(null);
    }

    public void backToPreviousFragment(HashMap<String, Object> data)
    {
        BaseLifecycleManager manager = getLifecycleManager();
        if (manager != null)
        {
            manager.backToPreviousFragment(data);
        }
    }

    public boolean isTopInStack()
    {
        BaseLifecycleManager manager = getLifecycleManager();
        if (manager != null && this.getClass() != null)
        {
            // Passes this fragment's class, not the instance, so the manager checks by type.
            return manager.isTopInStack(this.getClass());
        }
        else
        {
            return false;
        }
    }

    /**
     * Remove some fragment from manager stack.
     */
    protected void backToSpecifyFragment(Class c, HashMap<String, Object> data)
    {
        // Keeps the target fragment in the stack; pass true to the three-argument form to remove
        // it as well.
        backToSpecifyFragment(c, data, false);
    }

    protected void backToSpecifyFragment(Class c, HashMap<String, Object> data, boolean removeSpecifyFragment)
    {
        BaseLifecycleManager manager = getLifecycleManager();
        if (manager != null)
        {
            manager.backToSpecifyFragment(c, data, removeSpecifyFragment);
        }
    }

    protected void backToSpecifyFragment(Class c)
    {
        backToSpecifyFragment(c, null);
    }

    /**
     * Return data for previous or next fragment NOTE
     */
    protected HashMap<String, Object> forPreviousData()
    {
        // Hook for subclasses; the base returns null, meaning no data is handed on.
        return null;
    }

    /**
     * Hook for data sent back from a later screen; the base ignores it.
     */
    public void fromNextFragment(String action, HashMap<String, Object> data)
    {

    }

    public String getSearchViewText()
    {
        // Base returns null, so onPause records null and onSaveInstanceState saves no search text
        // unless overridden.
        return null;
    }

    public boolean fragmentAvailable()
    {
        // Both checks hand the possibly null host to ListenerManager, which decides the answer.
        return ListenerManager.isActivityExists(getMainActivity());
    }

    public boolean fragmentInForeground()
    {
        return ListenerManager.isActivityInForeground(getMainActivity());
    }

    /**
     * Re-declared abstract so every subclass must supply its own view, which the last-updated
     * helpers search for R.id.last_updated.
     */
    @Override
    public abstract View getView();

    /**
     * Load bidding screen
     *
     * @param source:  3 for notification
     * @param saleID
     * @param saleCption
     * @param PSIOptions
     * @param updateCurrent
     */
    public void loadBiddingScreen(int source, String saleID, String saleCption, String PSIOptions, boolean updateCurrent)
    {
        // Defaults the refresh flag to false.
        loadBiddingScreen(source, saleID, saleCption, PSIOptions, updateCurrent, false);
    }

    /**
     * Load bidding screen
     *
     * @param source
     * @param saleID
     * @param saleCption
     * @param PSIOptions
     * @param updateCurrent
     */
    public void loadBiddingScreen(int source, String saleID, String saleCption, String PSIOptions, boolean updateCurrent, boolean isRefreash)
    {
        Log.i(this.getClass().getName(),
                "loadBiddingScreen,saleID:" + saleID + ",saleCption:" + saleCption + ",PSIOptions:" + PSIOptions);

        MainActivity activity = getMainActivity();
        if (activity != null)
        {

            // Sale data and flags go to the bidding fragment as arguments, with refresh taken from
            // isRefreash.
            Bundle argument = new Bundle();
            argument.putString("saleID", saleID);
            argument.putString("saleCption", saleCption);
            argument.putString("PSIOptions", PSIOptions);
            argument.putInt("source", source);
            argument.putBoolean("refresh", isRefreash);

            BiddingScreenFragment biddingScreenFragment = new BiddingScreenFragment();
            biddingScreenFragment.setArguments(argument);

            // Source 3 marks an entry from a notification and switches the join-screen analytics
            // on; every other source switches it off.
            if (source == 3)
            {
                NotificationUtil.enableJoinBiddingScreenGA();
            }
            else
            {
                NotificationUtil.disableJoinBiddingScreenGA();
            }
            // For the user name in USERNAME_NEW_BIDDING, the fragment built above is not navigated
            // to, and BiddingActivity is started with this sale instead.
            if(User.getUser().getUserName().equals(USERNAME_NEW_BIDDING))
            {
                loadMultiBiddingScreen(saleID);
            }
            else {
                appendToNavigator(biddingScreenFragment, updateCurrent);
            }
        }
    }

    private void loadMultiBiddingScreen(String saleID)
    {
        // A non-numeric or null saleID makes parseInt throw, which is logged, and nothing opens.
        // For example, "1234" becomes 1234 and opens the activity.
        int saleIDInt = -1;
        try
        {
            saleIDInt = Integer.parseInt(saleID);
        }
        catch (Exception e)
        {
            Log.i(getTag(), "Sale ID is invalid: " + saleID);
            return;
        }
        ArrayList<SaleItemInput> saleInputList = new ArrayList<>();
        // The list holds exactly one entry, built from this sale ID.
        saleInputList.add(new SaleItemInput(saleIDInt,true));
        Intent intent = new Intent();
        intent.putExtra("sale_list_key", saleInputList);
        // The Intent targets BiddingActivity explicitly, with the host activity as its context.
        intent.setClass(getMainActivity(), BiddingActivity.class);
        startActivity(intent);
    }

    public void loadBiddingScreen(int source, String saleID, String saleCption, String PSIOptions)
    {
        // Defaults updateCurrent to true.
        loadBiddingScreen(source, saleID, saleCption, PSIOptions, true);
    }

    /**
     * Load bidding screen
     *
     * @param source
     * @param saleID
     * @param updateCurrent
     */
    public void loadBiddingScreen(int source, String saleID, boolean updateCurrent)
    {
        // Searches the cached auction list for a sale whose aucId, turned into a string, equals
        // saleID; for example, "42" matches aucId 42. Each match opens the bidding screen with its
        // caption and PSI, with refresh set to true. The loop does not stop at the first match, so
        // a duplicate ID opens more than once.
        boolean auctionidExist = false;
        if (DataManager.basicAuctionList != null && DataManager.basicAuctionList.getSales() != null && saleID != null)
        {
            for (Auction basicAuction : DataManager.basicAuctionList.getSales())
            {
                if (saleID.equals("" + basicAuction.getAucId()))
                {
                    auctionidExist = true;

                    String salecption = basicAuction.getCaption();
                    // The empty-string concatenation turns the PSI value into text, and a null
                    // object becomes the text "null".
                    String PSIOptions = "" + basicAuction.getPSI();
                    loadBiddingScreen(source, saleID, salecption, PSIOptions,
                            updateCurrent, true);
                }
            }
        }
        // No match, a null saleID or an unloaded auction list all end here; only the notification
        // source logs a declined join event.
        if (auctionidExist == false)
        {
            if (source == 3)
            {
                NotificationUtil.ga_notification_link_join_Declined("Country Setting");
            }
        }

    }

    /**
     * Load the vdp for the given rows, starting at the given vehicle.
     *
     * @param rows
     * @param current
     * @param purpose
     * @param updateListener
     */
    public void loadVDP(ArrayList<HashMap<String, String>> rows, String current, String purpose, WatchUpdateListener updateListener)
    {
        // Turns each map row into a VehicleRow, publishes the rows to VdpSwipeFragment, and pushes
        // a new swipe screen that starts at the vehicle whose id is current.
        MainActivity activity = getMainActivity();
        if (activity != null)
        {
            VdpSwipeFragment vdpSwipeFragment = new VdpSwipeFragment();
            Bundle argument = new Bundle();
            ArrayList<VehicleRow> mVehicleRows = new ArrayList<>();

            if (rows != null && rows.size() > 0)
            {
                for (int i = 0; i < rows.size(); i++)
                {
                    HashMap<String, String> row_map = rows.get(i);
                    // A row is used only if it has either spelling of the vehicle id key; rows
                    // with neither are skipped.
                    if (row_map.get("VehicleID") != null
                            || row_map.get("VehicleId") != null)
                    {
                        VehicleRow rowV = new VehicleRow();
                        // When both spellings are present, VehicleId wins over VehicleID.
                        rowV.setVehicleId(row_map.get("VehicleId"));
                        if (rowV.getVehicleId() == null)
                            rowV.setVehicleId(row_map.get("VehicleID"));
                        // The auction id falls back to VehicleListID when AuctionID is missing.
                        rowV.setAuctionId(row_map.get("AuctionID"));
                        if (rowV.getAuctionId() == null)
                            rowV.setAuctionId(row_map.get("VehicleListID"));
                        rowV.setYear(row_map.get("Year"));
                        rowV.setMake(row_map.get("Make"));
                        rowV.setModle(row_map.get("Model"));
                        rowV.setMandatoryBPP(row_map.get("mandatoryBPP"));
                        rowV.setBodyyType(row_map.get("bodytype"));
                        rowV.setVin(row_map.get("VIN"));
                        rowV.setOdometer(row_map.get("Odo"));
                        rowV.setExterior_color(row_map.get("colour"));
                        rowV.setRun(row_map.get("RunID"));
                        rowV.setAuction(row_map.get("LocationName"));
                        rowV.setLane(row_map.get("LaneName"));
                        // Date and time are joined with a space, and a missing part becomes the
                        // text "null"; for example, a row with a date but no time ends in " null".
                        rowV.setStart_date(row_map.get("AuctionDate") + " "
                                + row_map.get("AuctionTime"));
                        rowV.setConsignorid(row_map.get("consignorid"));
                        rowV.setConsignorname(row_map.get("consignorname"));
                        rowV.setEngine(row_map.get("engine"));
                        rowV.setTransmission(row_map.get("transmission"));
                        rowV.setMileage_type(row_map.get("mileage_type"));
                        rowV.setSeries(row_map.get("series"));
                        rowV.setPhotoLink(row_map.get("photoLink"));
                        rowV.setGrade(row_map.get("grade"));
                        rowV.setAutograde(row_map.get("autograde"));
                        mVehicleRows.add(rowV);
                    }
                }
            }
            // When no row qualifies, setVehicleRow is not called at all.
            if (mVehicleRows.size() > 0)
            {
                // Copies the list into an array because setVehicleRow takes an array.
                VehicleRow rows_[] = new VehicleRow[mVehicleRows.size()];
                for (int i = 0; i < mVehicleRows.size(); i++)
                {
                    rows_[i] = mVehicleRows.get(i);
                }
                // The rows are held statically on VdpSwipeFragment, not in the arguments, so the
                // most recent loadVDP call decides what the next swipe screen opens on.
                VdpSwipeFragment.setVehicleRow(rows_);
            }
            // current selects the starting vehicle by id, and purpose is passed through unchanged.
            argument.putString("vehicleId", current);
            argument.putString("purpose", purpose);
            vdpSwipeFragment.setArguments(argument);
            vdpSwipeFragment.setWatchUpdateListener(updateListener);
            // Adds rather than updates, so the vehicle screen becomes a new stack entry above this
            // one.
            appendToNavigator(vdpSwipeFragment, false);
        }
    }

    public void loadVDP(VehicleRow[] rows, String current, String purpose,
                        WatchUpdateListener updateListener)
    {
        // Uses the caller's array as given and, unlike the map overload, calls setVehicleRow
        // whatever the array holds and without checking for a host activity first.
        VdpSwipeFragment vdpSwipeFragment = new VdpSwipeFragment();
        Bundle argument = new Bundle();

        VdpSwipeFragment.setVehicleRow(rows);
        argument.putString("vehicleId", current);
        argument.putString("purpose", purpose);
        vdpSwipeFragment.setArguments(argument);
        vdpSwipeFragment.setWatchUpdateListener(updateListener);
        appendToNavigator(vdpSwipeFragment, false);

    }

    /**
     * Return the screen width
     */
    public int getScreenWidth()
    {
        // Stays 0 when there is no MainActivity to measure.
        int width = 0;
        MainActivity mainActicity = getMainActivity();
        if (mainActicity != null)
        {
            // Measures the default display through the activity's window manager and returns its
            // width in pixels.
            DisplayMetrics metrics = new DisplayMetrics();
            mainActicity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            width = metrics.widthPixels;

        }
        return width;
    }

    /**
     * Return the screen height
     */
    public int getScreenHeight()
    {
        int value = 0;
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null)
        {
            // Same approach as getScreenWidth, returning the height in pixels, or 0 without a
            // host.
            DisplayMetrics metrics = new DisplayMetrics();
            mainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            value = metrics.heightPixels;
        }
        return value;
    }

    /**
     * get the view position
     *
     * @param view
     */
    public int[] getViewPosition(View view)
    {
        // Returns {0, 0} for a null view; otherwise getLocationInWindow fills in the x and y of
        // the view's top-left corner relative to its window.
        int[] pos =
                {
                        0, 0
                };
        if (view != null)
        {
            view.getLocationInWindow(pos);
        }
        return pos;
    }

    public boolean isVisibleToUser()
    {
        return visibleToUser;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Keeps the hint so isVisibleToUser can report it without asking the framework.
        this.visibleToUser = isVisibleToUser;
    }

    public boolean backPressEnabled()
    {
        // Defaults to true; a subclass can return false to report that a back press should not be
        // acted on.
        return true;
    }

    public void setDestroyListener(FragmentDestroyListener listener)
    {
        this.destroyListener = listener;
    }

    protected boolean isConfigurationsChanged()
    {
        // True only between a configuration-change recreation and the next onPause.
        return configurationsChanged;
    }

    protected String getSavedSearchViewText()
    {
        // Null unless the previous instance saved non-empty search text.
        return savedSearchViewText;
    }

    /**
     * Built on first request and then reused for the life of this instance.
     */
    private String instance_id = null;

    @Override
    public String getInstanceId()
    {
        if (instance_id == null)
        {
            // Combines the class name with hashCode; Fragment's hashCode is the identity hash, so
            // live instances of one class usually differ, though identity hashes are not
            // guaranteed to be unique.
            instance_id = getClass().getName() + "_" + hashCode();
        }

        return instance_id;
    }
}
