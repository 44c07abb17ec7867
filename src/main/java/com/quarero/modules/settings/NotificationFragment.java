/*
 * Holds incoming notification titles with their auction ids and shows them as a list in the main
 * activity's sliding-up panel. listNotification adds items to a waiting list. A repeating
 * two-second task moves them into the displayed list, but only when the panel is closed and no
 * progress dialog is showing. After a 200 ms delay the fragment plays a sound, refreshes the
 * adapter, sizes and collapses the panel, and hides it again after five seconds unless the user
 * has expanded it. Both the waiting list and the displayed list are only touched while holding the
 * waiting list's lock or on the UI thread. Tapping a row opens the bidding screen for that row's
 * auction id.
 */
package com.quarero.modules.settings;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.common.BaseFragment;
import com.quarero.modules.common.MainActivity;
import com.quarero.supports.gcm.NotificationUtil;
import com.quarero.supports.rest_client.json_obj.NotificationSetting;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.supports.utilities.Log;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The host must be a MainActivity, because the panel, the keyboard, the progress dialog state and
 * navigation are all reached through getMainActivity().
 */
public class NotificationFragment extends BaseFragment{

    private NotificationAdapter notificationAdapter;
    private LinearLayout header;
    private LinearLayout headerSplit;
    private TextView textHeader;
    private ImageView closeIcon;

    /**
     * Holds the five-second auto-hide task. The constructor creates a first instance, and each
     * displayNotification call replaces it with a new Timer.
     */
    private Timer untouchTimer;
    private Timer delayTimer;
    private View rootView;

    /**
     * Created when the field is declared, because listNotification locks on this list and can be
     * called before anything has been displayed.
     */
    private ArrayList<NotificationItem> waitingNotificationListData = new ArrayList<NotificationItem>();
    /**
     * Null until the first drain of the waiting list. Entries pile up across drains and are
     * removed only by clearUINotification.
     */
    private ArrayList<NotificationItem> notificationListData;

    private DisplayPeriodTimer displayPeriodTimer;
    private NotificationDisplayTimer notificationDisplayTimer;

    private DelayShowTimer delayShowTimer;

    private ListView notificationList;
    public NotificationFragment(){
        this.untouchTimer = new Timer();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        // An empty listener still makes the root view clickable, so taps on empty parts of the
        // panel are consumed here and do not reach the views underneath.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        notificationList = (ListView) rootView.findViewById(R.id.notificationList);
        header = (LinearLayout)rootView.findViewById(R.id.header);
        headerSplit = (LinearLayout)rootView.findViewById(R.id.headerSplit);

        closeIcon = (ImageView)rootView.findViewById(R.id.close_icon);
        textHeader = (TextView)rootView.findViewById(R.id.textHeader);
        this.closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
        });


        // The panel is hidden before the bidding screen loads. The row index goes to the adapter,
        // which checks that it is in range.
        this.notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(getMainActivity() != null){
                    getMainActivity().getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                    notificationAdapter.loadBiddingScreen(i);
                }
            }
        });
        // The three state checks run one after another and each reads the current state. Expanded
        // goes to hidden; anchored or collapsed goes to expanded. Expanding also clears the bottom
        // margin that reLocatePanel may have put on the list.
        this.textHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getMainActivity().getSlidingUpPanelLayout().isEnabled() && getMainActivity().getSlidingUpPanelLayout().isTouchEnabled()) {
                    if (getMainActivity().getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        getMainActivity().getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                    }
                    if (getMainActivity().getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                        getMainActivity().getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)notificationList.getLayoutParams ();
                        params.setMargins( 0, 0, 0, 0);
                        notificationList.setLayoutParams (params);
                    }
                    if (getMainActivity().getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        getMainActivity().getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)notificationList.getLayoutParams ();
                        params.setMargins( 0, 0, 0, 0);
                        notificationList.setLayoutParams (params);

                    }
                }
            }
        });
        // notificationListData may still be null here. The adapter reports zero rows until
        // displayNotification hands it the list.
        notificationAdapter = new NotificationAdapter(getActivity(), notificationListData);
        notificationList.setAdapter(notificationAdapter);
        return rootView;
    }

    /**
     * Empties the displayed list and cancels the pending auto-hide timer. Items still waiting for
     * the next drain are kept.
     */
    public void clearUINotification()
    {
        // Nothing has been displayed yet, so there is nothing to clear or cancel
        if (this.notificationListData == null) {
            return;
        }
        synchronized (this.notificationListData) {
            if (this.notificationListData != null) {
                this.notificationListData.clear();
            }
            try {
                if (this.untouchTimer != null)
                    this.untouchTimer.cancel();
            } catch (Exception e) {
                Log.i(getClass().getName(), "Error while canceling timer:"+e.toString());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle saleInstanceState)
    {
        super.onActivityCreated(saleInstanceState);

        // The first run is immediate, then one every 2000 ms. Only the task is stored, so
        // onDestroy stops it by cancelling the task, not the Timer.
        Timer timer = new Timer();
        this.notificationDisplayTimer = new NotificationDisplayTimer();
        timer.scheduleAtFixedRate(this.notificationDisplayTimer, 0, 2000);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every pending task and timer so that none fires after the fragment is gone. Any
        // exception is printed and ignored.
        try
        {
            if(this.notificationDisplayTimer != null)
            {
                this.notificationDisplayTimer.cancel();
                this.notificationDisplayTimer = null;
            }

            if(this.displayPeriodTimer != null)
            {
                this.displayPeriodTimer.cancel();
                this.displayPeriodTimer = null;
            }
            if(this.delayShowTimer != null)
            {
                this.delayShowTimer.cancel();
                this.delayShowTimer = null;
            }

            if(this.untouchTimer != null)
            {
                this.untouchTimer.cancel();
                this.untouchTimer = null;
            }
            if(this.delayTimer != null)
            {
                this.delayTimer.cancel();
                this.delayTimer = null;
            }

        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard first, then shows the list 200 ms later through DelayShowTimer, which
     * moves back to the UI thread. Nothing happens if the fragment is no longer attached.
     */
    private void delayDisplayNotification()
    {
        if(getActivity() != null){
            getMainActivity().hideKeyboard();
            try
            {
                this.delayTimer = new Timer();
                this.delayShowTimer = new DelayShowTimer(this);

                this.delayTimer.schedule(this.delayShowTimer, 200);
            }catch(Exception e)
            {

            }
        }
    }

    /**
     * Holds the fragment only weakly, so a pending task does not keep a destroyed fragment in
     * memory. If the fragment was collected, the run does nothing.
     */
    private static class DelayShowTimer extends TimerTask{
        private WeakReference<NotificationFragment> fragmentWeakReference;
        public DelayShowTimer(NotificationFragment notificationFragment){
            this.fragmentWeakReference = new WeakReference<NotificationFragment>(notificationFragment);
        }

        @Override
        public void run() {
            final NotificationFragment notificationFragment = fragmentWeakReference.get();
            if(notificationFragment != null && notificationFragment.getMainActivity() != null){
                notificationFragment.getMainActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                notificationFragment.displayNotification();
                            }
                        }
                );
            }
        }
    }

    /**
     * Must run on the UI thread and only after a drain has made notificationListData non-null.
     */
    private void displayNotification()
    {
        if(getActivity() != null) {

            AudioManager audioManager = (AudioManager) Liveblock.getContext().getSystemService(Context.AUDIO_SERVICE);
            // The sound plays only when the ringer is in normal mode, not silent or vibrate, and
            // the user's notification setting allows sound. The player releases itself when
            // playback completes.
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && NotificationSetting.notificationSetting.getPlaySound()) {
                MediaPlayer mediaPlayer = MediaPlayer.create(Liveblock.getContext(), R.raw.adesa_sound);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mediaPlayer.start();
            }
            this.notificationAdapter.setNotificationListData(this.notificationListData);
            this.notificationAdapter.notifyDataSetChanged();
            // One row gets a 76 dp panel with no header. Two or more rows show the header and a
            // 128 dp panel. For example, three queued items give a 128 dp panel with the header
            // visible.
            if (this.notificationListData.size() == 1) {
                this.header.setVisibility(View.GONE);

                getMainActivity().getSlidingUpPanelLayout().setPanelHeight(CommonUtil.dpToPx(76));
            } else {
                this.header.setVisibility(View.VISIBLE);
                getMainActivity().getSlidingUpPanelLayout().setPanelHeight(CommonUtil.dpToPx(128));
            }

            getMainActivity().getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

            try {
                // Five seconds after the panel collapses, DisplayPeriodTimer hides it unless the
                // user has moved it to another state.
                this.untouchTimer = new Timer();
                this.displayPeriodTimer = new DisplayPeriodTimer(this);
                this.untouchTimer.schedule(this.displayPeriodTimer, 5000);

            } catch (Exception e) {
            }
        }
    }

    /**
     * Repeats the header and height sizing and the collapse from displayNotification, without the
     * sound, adapter refresh or auto-hide timer. It does nothing when there is no activity or no
     * displayed item.
     */
    public void reDisplayNotification(){
        if(getMainActivity() != null && this.notificationListData != null && this.notificationListData.size() != 0) {
            if (this.notificationListData.size() == 1) {
                this.header.setVisibility(View.GONE);
                getMainActivity().getSlidingUpPanelLayout().setPanelHeight(CommonUtil.dpToPx(76));
            } else {
                this.header.setVisibility(View.VISIBLE);
                getMainActivity().getSlidingUpPanelLayout().setPanelHeight(CommonUtil.dpToPx(128));
            }
            getMainActivity().getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }
    /**
     * Hides the panel only if it is still collapsed or anchored. A panel the user has expanded
     * stays open.
     */
    private static class DisplayPeriodTimer extends TimerTask {
        private WeakReference<NotificationFragment> fragmentWeakReference;
        public DisplayPeriodTimer(NotificationFragment notificationFragment){
            this.fragmentWeakReference = new WeakReference<NotificationFragment>(notificationFragment);
        }
        @Override
        public void run() {
            final NotificationFragment notificationFragment = fragmentWeakReference.get();

            if(notificationFragment != null && notificationFragment.getMainActivity() != null){
                final MainActivity mainActivity = notificationFragment.getMainActivity();
                mainActivity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (mainActivity.getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED
                                        || mainActivity.getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                                    mainActivity.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                                }
                            }
                        }
                );
            }
        }
    }
    /**
     * Decides whether newly arrived items must keep waiting. The panel counts as closed when there
     * is no activity, when it is hidden, or when it is collapsed with zero height. Every other
     * state counts as open.
     */
    private boolean isSlideOpen()
    {
        if(getMainActivity()==null)
            return false;
        if(getMainActivity().getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN )
            return false;
        if(getMainActivity().getSlidingUpPanelLayout().getPanelHeight() == 0
                && getMainActivity().getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED)
            return false;
        return true;
    }
    /**
     * When the system notification permission is off, the item is still queued and only a log line
     * is written. Null or empty titles are dropped. The auction id is not checked.
     */
    public void listNotification(String auctionid, String notificationTitle)
    {
        if(!this.isNotificationEnabled()) {
            Log.i(getClass().getName(), "Notification is coming through web socket but the notification setting is off and will still display it.");
        }
        synchronized (this.waitingNotificationListData){
            if(notificationTitle == null || notificationTitle.length() == 0)
            {
                return;
            }

            if(this.waitingNotificationListData == null)
            {
                this.waitingNotificationListData = new ArrayList<NotificationItem>();
            }

            this.waitingNotificationListData.add(new NotificationItem(auctionid, notificationTitle));
        }

    }
    /**
     * A non-static inner class, so it reads this fragment's lists directly. It lowers the timer
     * thread's priority and does all list work in a runnable posted to the UI thread.
     */
    private class NotificationDisplayTimer extends TimerTask
    {
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            if(getActivity() != null) {
                getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                synchronized (waitingNotificationListData) {
                                    // Items are held back while the panel is open or a progress
                                    // dialog is showing, and picked up on a later two-second tick.
                                    if(waitingNotificationListData != null
                                            && waitingNotificationListData.size() > 0 && !isSlideOpen() && !getMainActivity().isProgressDialogShowing())
                                    {
                                        if(notificationListData == null)
                                        {
                                            notificationListData = new ArrayList<NotificationItem>();
                                        }
                                        // Copies are appended to the items already displayed. For
                                        // example, one displayed item plus two waiting gives three
                                        // rows. The waiting list is then emptied, so no item is
                                        // copied twice.
                                        for(int i=0; i<waitingNotificationListData.size(); i++)
                                        {
                                            notificationListData.add(new NotificationItem(waitingNotificationListData.get(i).getAuctionid(), waitingNotificationListData.get(i).getNotificationContent()));
                                        }
                                        waitingNotificationListData.clear();
                                        delayDisplayNotification();
                                    }
                                }
                            }
                        }
                );
            }
        }
    }

    /**
     * Pairs the auction id that a tap opens with the text shown in the row.
     */
    private class NotificationItem
    {
        private String auctionid;

        private String notificationContent;

        public NotificationItem(String auctionid, String notificationContent) {
            this.auctionid = auctionid;
            this.notificationContent = notificationContent;
        }

        public String getAuctionid() {
            return auctionid;
        }

        public void setAuctionid(String auctionid) {
            this.auctionid = auctionid;
        }

        public String getNotificationContent() {
            return notificationContent;
        }

        public void setNotificationContent(String notificationContent) {
            this.notificationContent = notificationContent;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    
    /**
     * Positions the list and close icon using headerSplit's current position in the window. Rows
     * are counted at 76 dp each, so two rows give a gridHeight of 152 dp. The space available is
     * headerSplit's y position minus 25 dp.
     */
    public void reLocatePanel()
    {
        int[] location = {0,0};
        headerSplit.getLocationInWindow(location);

        if(this.notificationListData != null && notificationListData.size() > 0)
        {
            int gridHeight = CommonUtil.dpToPx(notificationListData.size()*76);
            int scrollPanelHeight = location[1] - CommonUtil.dpToPx(25);

            // If the rows fit inside the root view, the bottom margin is the space left minus
            // gridHeight. At density 1 with headerSplit at y 400, that is 375 − 152 = 223 px. The
            // close icon's top margin is the root height minus that space minus 29 dp.
            if(gridHeight < rootView.getHeight()) {
                if (scrollPanelHeight > gridHeight) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) notificationList.getLayoutParams();
                    params.setMargins(0, 0, 0, scrollPanelHeight - gridHeight);
                    notificationList.setLayoutParams(params);
                    RelativeLayout.LayoutParams closeIconParams = (RelativeLayout.LayoutParams)closeIcon.getLayoutParams();
                    closeIconParams.setMargins(0, rootView.getHeight()-scrollPanelHeight-CommonUtil.dpToPx(23)-CommonUtil.dpToPx(6), -CommonUtil.dpToPx(6), 0);
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) notificationList.getLayoutParams();
                    params.setMargins(0, 0, 0, scrollPanelHeight - gridHeight);
                    notificationList.setLayoutParams(params);
                    RelativeLayout.LayoutParams closeIconParams = (RelativeLayout.LayoutParams) closeIcon.getLayoutParams();
                    closeIconParams.setMargins(0, notificationList.getHeight()-scrollPanelHeight-CommonUtil.dpToPx(6)-gridHeight+scrollPanelHeight, -CommonUtil.dpToPx(6), 0);
                }
            }
            else {
                // When the rows are taller than the root, the list gets a fixed −47 dp bottom
                // margin and scrolls so that the last row sits at the top.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) notificationList.getLayoutParams();
                params.setMargins(0, 0, 0, -CommonUtil.dpToPx(47));
                notificationList.setLayoutParams(params);
                notificationList.setSelectionFromTop(notificationListData.size() - 1, 0);
                RelativeLayout.LayoutParams closeIconParams = (RelativeLayout.LayoutParams) closeIcon.getLayoutParams();
                closeIconParams.setMargins(0, notificationList.getHeight() - CommonUtil.dpToPx(53) - scrollPanelHeight, -CommonUtil.dpToPx(6), 0);
            }
        }
    }

    public void panelAnchored(){
    }
    /**
     * Once expanded, a list whose rows overflow the root view gets its bottom margin reset to
     * zero. Shorter lists keep the margin set by reLocatePanel.
     */
    public void panelExpanded()
    {
        int[] location = {0,0};
        headerSplit.getLocationInWindow(location);

        if(this.notificationListData != null && this.notificationListData.size() > 0) {
            int gridHeight = CommonUtil.dpToPx(notificationListData.size() * 76);
            if (gridHeight >= rootView.getHeight()) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) notificationList.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                notificationList.setLayoutParams(params);
            }
        }
    }
    /**
     * Keeps its own reference to the item list, which displayNotification replaces before each
     * refresh. Because that reference is the fragment's own list, drains that add to the list show
     * up on the next refresh.
     */
    private class NotificationAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<NotificationItem> notificationListData;

        public ArrayList<NotificationItem> getNotificationListData() {
            return notificationListData;
        }

        public void setNotificationListData(ArrayList<NotificationItem> notificationListData) {
            this.notificationListData = notificationListData;
        }

        public NotificationAdapter(Context context, ArrayList<NotificationItem> notificationListData) {
            this.context = context;
            this.notificationListData = notificationListData;
        }

        @Override
        public int getCount() {
            // A null list is shown as an empty list rather than causing a failure.
            return this.notificationListData == null ? 0 : this.notificationListData.size();
        }

        @Override
        public Object getItem(int position) {
            return this.notificationListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses a recycled row only if its tag holds a ViewHolder. Otherwise it inflates a
            // new row and stores the title view in the tag, so later binds skip the findViewById
            // lookup.
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.notification_item, null);
                holder = new ViewHolder();
                holder.setNotificationTitle((TextView)convertView.findViewById(R.id.notification_title));
                convertView.setTag(holder);
            }
            // Any failure while setting the row text is ignored, and the row is returned without
            // its text updated.
            try {
                holder.getNotificationTitle().setText(this.notificationListData.get(position).getNotificationContent());
            } catch (Exception ex) {
            }
            return convertView;
        }

        /**
         * Does nothing unless the current user check passes and the position is inside the list.
         * Otherwise it logs the auction id, records a click-through with the row text, then asks
         * the main activity to open that auction with mode 2.
         */
        protected void loadBiddingScreen(int position)
        {
            if(User.getUser().isAdesa() && this.notificationListData != null
                    && this.notificationListData.size() != 0 && position >= 0 && position < this.notificationListData.size())
            {
                String auctionid = this.notificationListData.get(position).getAuctionid();
                String text = this.notificationListData.get(position).getNotificationContent();
                Log.i(getClass().getName(),"Auctionid from app notification tapping:"+ auctionid);

                NotificationUtil.ga_notification_link_ClickThrough(text);
                getMainActivity().loadBiddingScreenFromNotificationLink(auctionid, 2);
            }
        }
    }
    private class ViewHolder {

        private TextView notificationTitle;

        public TextView getNotificationTitle() {
            return notificationTitle;
        }

        public void setNotificationTitle(TextView notificationTitle) {
            this.notificationTitle = notificationTitle;
        }
    }
    @Override
    public View getView() {
        return rootView;
    }
    /**
     * Returns false only when the permission check finishes and reports a mode other than
     * MODE_ALLOWED. Devices older than KitKat, and any failure during the check, give true.
     */
    public boolean isNotificationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                AppOpsManager mAppOps = (AppOpsManager) Liveblock.getLiveblock().getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo appInfo = Liveblock.getLiveblock().getApplicationInfo();
                String pkg = Liveblock.getLiveblock().getPackageName();
                int uid = appInfo.uid;
                // checkOpNoThrow and OP_POST_NOTIFICATION are hidden members of AppOpsManager, so
                // they are reached by reflection using the app's uid and package name.
                Class appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method method = appOpsClass.getMethod("checkOpNoThrow", new Class[]{int.class, int.class, String.class});
                java.lang.reflect.Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                // OP_POST_NOTIFICATION is static, so Field.get ignores the object it is passed.
                int value = (int)opPostNotificationValue.get(Integer.class);
                return ((int)method.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
                return true;
        }
        return true;
    }
    /**
     * The buttons are labelled the other way round from their roles. The positive button, labelled
     * "Cancel", only dismisses the dialog. The negative button, labelled "Ok", dismisses it and
     * opens the app's system settings page. Any exception while building or showing the dialog is
     * ignored.
     */
    public void showNotificationWarning(){
        try{
            LayoutInflater inflater = getMainActivity().getLayoutInflater();

            new AlertDialog.Builder(getActivity())
                    .setView(inflater.inflate(R.layout.dialog_notification_warning, null))
                    // Add action buttons
                    .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            showInstalledAppDetails();
                        }
                    }).show();
        }catch(Exception e) {
        }
    }
    /**
     * On Gingerbread and later, the standard application-details action is used with a package:
     * URI. Older releases open the settings app's InstalledAppDetails screen directly, passing the
     * package name under "pkg" on Froyo and "com.android.settings.ApplicationPkgName" on earlier
     * versions.
     */
    public void showInstalledAppDetails() {
        try {
            Intent intent = new Intent();
            final int apiLevel = Build.VERSION.SDK_INT;
            if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", Liveblock.getLiveblock().getPackageName(), null);
                intent.setData(uri);
            } else {
                final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra(appPkgName, Liveblock.getLiveblock().getPackageName());
            }
            // The NEW_TASK flag starts the settings screen in its own task. If the start fails,
            // the error is ignored.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }catch (Exception e){
        }
    }
}
