/*
 * Displays and edits the user's notification preferences, keeping the check boxes in step with the
 * static NotificationSetting state and the server copy. onCreateView fills the controls from the
 * cached settings and wires their listeners, and onResume fetches user settings again and redraws
 * them. Every change goes through postChange, which writes all control states back to
 * NotificationSetting, locks the controls, uploads, then registers or deregisters push
 * notifications and unlocks. A "sent by" chooser appears only when a second app is both installed
 * and configured. Picking its non-default sender disables and clears the watch and announcement
 * options.
 */
package com.quarero.modules.settings;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.common.BaseFragment;
import com.quarero.regionservices.RegionServicesManager;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.json_obj.NotificationSetting;
import com.quarero.supports.utilities.FunctionalityUtil;
import com.quarero.supports.utilities.Log;

public class NotificationSettingFragment extends BaseFragment {

    private View rootContainer;
    private LinearLayout announcementContent;
    private RelativeLayout announcementHeader;

    private RelativeLayout layoutSharedNotification;
    private RelativeLayout layoutSharedNotificationItem;
    private RelativeLayout layoutWatchItem;
    private RelativeLayout layoutWatchlistAlert;
    private TextView sharedNotificationDisplay;

    private TextView textAlertDisplay;
    /**
     * checkPromotion and checkPlaySound are null-checked on every use because the layout may lack
     * them, and findViewById then returns null; the other three boxes are used without checks.
     */
    private CheckBox checkNotification, checkPromotion, checkPlaySound, checkWatch, checkAnnouncement;
    /**
     * Holds the current watch event code. setWatchAlert stores only LOB0, LOB5 or LOB10 here, and
     * the default LOB5 matches the chooser's default index 1.
     */
    private String watchNotificationItem = "LOB5";
    /**
     * Sender value shown in sharedNotificationDisplay and sent with every upload; it changes only
     * through setSharedNotificationAlert.
     */
    private String sharedNotificationItem = "LiveBlock";
    private LinearLayout descriptiveText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootContainer = inflater.inflate(R.layout.fragment_notification_setting, container, false);
        checkNotification = (CheckBox) rootContainer.findViewById(R.id.checkNotification);
        checkPromotion = (CheckBox) rootContainer.findViewById(R.id.checkPromotion);
        checkPlaySound = (CheckBox) rootContainer.findViewById(R.id.checkPlaySound);
        checkWatch = (CheckBox) rootContainer.findViewById(R.id.checkWatch);
        checkAnnouncement = (CheckBox) rootContainer.findViewById(R.id.checkAnnouncement);
        layoutWatchItem = (RelativeLayout) rootContainer.findViewById(R.id.layoutWatchItem);
        textAlertDisplay = (TextView) rootContainer.findViewById(R.id.textAlertDisplay);

        // Called before the static notificationSetting object is read, as postChange also does.
        NotificationSetting.checkNotificationSetting();
        checkNotification.setChecked(NotificationSetting.notificationSetting.getOSSettingNotification());
        checkWatch.setChecked(NotificationSetting.notificationSetting.getWatchItem());
        checkAnnouncement.setChecked(NotificationSetting.notificationSetting.getAnnouncementItem());
        // Passing false leaves checkWatch as set on the line above; only the sender copy in
        // copyEvent passes true.
        setWatchAlert(NotificationSetting.notificationSetting.getAppEvents(), false);

        if (checkPromotion != null) {
            checkPromotion.setChecked(NotificationSetting.notificationSetting.getPromotion());
        }
        if (checkPlaySound != null) {
            checkPlaySound.setChecked(NotificationSetting.notificationSetting.getPlaySound());
        }

        announcementHeader = (RelativeLayout) rootContainer.findViewById(R.id.announcementHeader);
        announcementContent = (LinearLayout) rootContainer.findViewById(R.id.announcementContent);

        // With the announcement feature flag off, both the header and its content are hidden, but
        // checkAnnouncement is still read and written by postChange.
        if (!FunctionalityUtil.isFunctionalityEnabled(R.bool.functionality_notification_announcement)) {
            announcementHeader.setVisibility(View.GONE);
            announcementContent.setVisibility(View.GONE);
        }
        
        layoutSharedNotification = (RelativeLayout) rootContainer.findViewById(R.id.layoutSharedNotification);
        sharedNotificationDisplay = (TextView) rootContainer.findViewById(R.id.sharedNotificationDisplay);
        layoutSharedNotificationItem = (RelativeLayout) rootContainer.findViewById(R.id.layoutSharedNotificationItem);
        // This must come after sharedNotificationDisplay is found, because
        // setSharedNotificationAlert writes into that view.
        setSharedNotificationAlert(NotificationSetting.notificationSetting.getSharedNotificationItem());
        
        // descriptiveText and layoutWatchlistAlert must be set before any listener or onResume
        // callback runs, since the show/hide helpers use them unconditionally.
        descriptiveText = (LinearLayout) rootContainer.findViewById(R.id.descriptiveText);
        layoutWatchlistAlert = (RelativeLayout) rootContainer.findViewById(R.id.layoutWatchlistAlert);
        
        // OnCheckedChangeListener also fires on programmatic setChecked. So whenever another
        // handler turns the master box on, play sound is turned on too.
        checkNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && checkPlaySound != null) {
                    checkPlaySound.setChecked(true);
                }
            }
        });
        // The click listener runs after the box has toggled, so isChecked is the new state.
        // Turning it off logs an event for each dependent box that was on, then clears it. Each
        // log comes before the clear so it sees the old value. Both directions then refresh the
        // sender option and upload with source 1.
        checkNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkNotification.isChecked()) {
                    Liveblock.getLiveblock().trackingEvent(Liveblock.getLiveblock().getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_CHANGE_SETTING), "Notification: On -> Off");
                    if (checkWatch.isChecked()) {
                        Liveblock.getLiveblock().trackingEvent(Liveblock.getLiveblock().getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_CHANGE_SETTING), "My Watches: On -> Off");
                    }
                    checkWatch.setChecked(false);

                    if (checkPromotion != null) {
                        if (checkPromotion.isChecked()) {
                            Liveblock.getLiveblock().trackingEvent(Liveblock.getLiveblock().getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_CHANGE_SETTING),
                                    "ADESA Promotional Announcements: On -> Off");
                        }
                        checkPromotion.setChecked(false);
                    }
                    if (checkPlaySound != null) {
                        if (checkPlaySound.isChecked()) {
                        }
                        checkPlaySound.setChecked(false);
                    }
                    if (checkAnnouncement.isChecked()) {
                    }
                    checkAnnouncement.setChecked(false);
                } else {
                    Liveblock.getLiveblock().trackingEvent(Liveblock.getLiveblock().getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_CHANGE_SETTING), "Notification: Off -> On");
                }
                setShowSharedNotificationOptionOrNot(true);
                postChange(1,false);
            }
        });
        // Checking the watch box resets the sender to the default value and re-evaluates the
        // sender row. The master box is forced on last, at the end of this branch. The "Off -> On"
        // log must read checkNotification before that forced change.
        checkWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkWatch.isChecked()) {
                    setSharedNotificationAlert("LiveBlock");
                    showOrHideSharedNotification(showSharedNotificationOptionOrNot());
                    if (!checkNotification.isChecked()) {
                        Liveblock.getLiveblock().trackingEvent(Liveblock.getLiveblock().getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_CHANGE_SETTING), "Notification: Off -> On");

                        // Shared notification tracking is sent only when the master box was off
                        // and the feature flag is on, reporting the sender option's availability
                        // at that moment.
                        if (FunctionalityUtil.isFunctionalityEnabled(R.bool.functionality_shared_notification)) {
                            if (!showSharedNotificationOptionOrNot()) {
                                Liveblock.getLiveblock().trackingEvent(Liveblock.getLiveblock().getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_SHARED_NOTIFICATION), "Shared Notification:Off");
                            } else {
                                Liveblock.getLiveblock().trackingEvent(Liveblock.getLiveblock().getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_SHARED_NOTIFICATION), "Shared Notification:On(" + sharedNotificationItem + ")");
                            }
                        }
                    }
                    Liveblock.getLiveblock().trackingEvent(Liveblock.getLiveblock().getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_CHANGE_SETTING), "My Watches: Off -> On");
                    Liveblock.getLiveblock().trackingEvent(Liveblock.getLiveblock().getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_WATCHLIST_SUBSCRIPTION), "Watch List Notification subscription:" + watchNotificationItem);
                    checkNotification.setChecked(true);
                } else {
                    Liveblock.getLiveblock().trackingEvent(Liveblock.getLiveblock().getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_CHANGE_SETTING), "My Watches: On -> Off");
                }
                // Source 2 passes the new watch state as the second argument.
                postChange(2,checkWatch.isChecked());
            }
        });
        if (checkPromotion != null) {
            // Checking promotion forces the master box on. The master listener therefore also
            // checks play sound, and the state is then uploaded with source 6.
            checkPromotion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOrHideSharedNotification(showSharedNotificationOptionOrNot());
                    if (checkPromotion.isChecked()) {
                        if (!checkNotification.isChecked()) {
                            Liveblock.getLiveblock().trackingEvent(Liveblock.getLiveblock().getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_CHANGE_SETTING), "Notification: Off -> On");
                        }
                        Liveblock.getLiveblock().trackingEvent(Liveblock.getLiveblock().getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_CHANGE_SETTING), "ADESA Promotional Announcements: Off -> On");
                        checkNotification.setChecked(true);
                    } else {
                        Liveblock.getLiveblock().trackingEvent(Liveblock.getLiveblock().getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_CHANGE_SETTING), "ADESA Promotional Announcements: On -> Off");
                    }
                    postChange(6,checkPromotion.isChecked());
                }
            });
        }

        if (checkPlaySound != null) {
            // Checking play sound forces the master box on. Unchecking it changes nothing else,
            // and either way the state is uploaded with source 7.
            checkPlaySound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOrHideSharedNotification(showSharedNotificationOptionOrNot());
                    if (checkPlaySound.isChecked()) {
                        if (!checkNotification.isChecked()) {
                            Liveblock.getLiveblock().trackingEvent(Liveblock.getLiveblock().getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_CHANGE_SETTING), "Notification: Off -> On");
                        }
                        checkNotification.setChecked(true);
                    }
                    postChange(7,checkPlaySound.isChecked());
                }
            });
        }
        
        // Checking announcements resets the sender to the default and forces the master box on.
        // Source 4 makes postChange run the location check once the upload succeeds.
        checkAnnouncement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAnnouncement.isChecked()) {
                    setSharedNotificationAlert("LiveBlock");
                    showOrHideSharedNotification(showSharedNotificationOptionOrNot());
                    if (!checkNotification.isChecked()) {

                    }
                    checkNotification.setChecked(true);
                }
                postChange(4,false);
            }
        });

        // The row opens the alert chooser only while the watch box is both checked and enabled.
        // lockViews and the sender rules can disable it.
        layoutWatchItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkWatch.isChecked() && checkWatch.isEnabled()) {
                    showAlertChooser();
                }
            }
        });

        // The sender row opens its chooser with no state check. lockViews disables the row while
        // an upload is pending.
        layoutSharedNotificationItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    showSharedNotificationChooser();
            }
        });
        return rootContainer;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The progress dialog stays up until getUserSettings calls back; the callback dismisses it
        // first.
        showProgressDialog(R.string.settings_webview_loading);
        ServiceUtil.getUserSettings(new RestHandler() {
            @Override
            public void onReturn(RestResult result) {
                dismissProgressDialog();
                // Every control is redrawn from NotificationSetting.notificationSetting, in the
                // same order as onCreateView. This overwrites any unsaved state in the boxes.
                checkNotification.setChecked(NotificationSetting.notificationSetting.getOSSettingNotification());
                checkWatch.setChecked(NotificationSetting.notificationSetting.getWatchItem());
                checkAnnouncement.setChecked(NotificationSetting.notificationSetting.getAnnouncementItem());
                setWatchAlert(NotificationSetting.notificationSetting.getAppEvents(), false);
                setSharedNotificationAlert(NotificationSetting.notificationSetting.getSharedNotificationItem());
                // false suppresses tracking events, so a refresh is not logged as a user change.
                setShowSharedNotificationOptionOrNot(false);
                showOrHideWatchNotificationDescriptiveText();
                if (checkPromotion != null) {
                    checkPromotion.setChecked(NotificationSetting.notificationSetting.getPromotion());
                }
                if (checkPlaySound != null) {
                    checkPlaySound.setChecked(NotificationSetting.notificationSetting.getPlaySound());
                }

                if (NotificationSetting.IS_NOTIFICATIONSNOTSET) {
                    // Mark the OS setting popup as not to be shown again.
                    NotificationSetting.notificationSetting.setNotificationPopupSetting("DONOTSHOWAGAIN");
                    // The result of this upload is ignored.
                    ServiceUtil.putUserSettings(new RestHandler() {
                        @Override
                        public void onReturn(RestResult result) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the watch alert row and hides the descriptive text; the next method does the reverse.
     * Between them exactly one of the two views is visible.
     */
    private void showWatchNotificationHideDescriptiveText() {
        layoutWatchlistAlert.setVisibility(View.VISIBLE);
        descriptiveText.setVisibility(View.GONE);
    }

    private void hideWatchNotificationShowDescriptiveText() {
        layoutWatchlistAlert.setVisibility(View.GONE);
        descriptiveText.setVisibility(View.VISIBLE);
    }

    /**
     * There are three cases. If the sender option is unavailable, the watch row is shown. If it is
     * available and the master box is on, the view depends on the stored sender: the non-default
     * value shows the text. If it is available and the master box is off, neither view is changed.
     * This reads the sender from NotificationSetting, not from the sharedNotificationItem field.
     */
    private void showOrHideWatchNotificationDescriptiveText() {
        if (!showSharedNotificationOptionOrNot()) {
            showWatchNotificationHideDescriptiveText();
        } else if (checkNotification.isChecked()) {
            if (NotificationSetting.notificationSetting.getSharedNotificationItem().equals("Marketplace")) {
                hideWatchNotificationShowDescriptiveText();
            } else {
                showWatchNotificationHideDescriptiveText();
            }
        }
    }

    /**
     * touchFromUI only decides whether tracking events are sent; the view changes are the same
     * either way. With the master box off, the sender row is hidden and the watch row shown. If
     * the option is also unavailable, the sender is reset to the default value.
     */
    private void setShowSharedNotificationOptionOrNot(boolean touchFromUI){
        if (checkNotification.isChecked()) {
            showOrHideSharedNotification(showSharedNotificationOptionOrNot());
            if (touchFromUI && FunctionalityUtil.isFunctionalityEnabled(R.bool.functionality_shared_notification)) {
                if (!showSharedNotificationOptionOrNot()) {
                    Liveblock.getLiveblock().trackingEvent(Liveblock.getLiveblock().getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_SHARED_NOTIFICATION), "Shared Notification:Off");
                } else {
                    Liveblock.getLiveblock().trackingEvent(Liveblock.getLiveblock().getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_SHARED_NOTIFICATION), "Shared Notification:On(" + sharedNotificationItem + ")");
                }
            }
        } else {
            showOrHideSharedNotification(false);
            showWatchNotificationHideDescriptiveText();
            if(!showSharedNotificationOptionOrNot()){
                setSharedNotificationAlert("LiveBlock");
            }
            if(touchFromUI && FunctionalityUtil.isFunctionalityEnabled(R.bool.functionality_shared_notification)) {
                Liveblock.getLiveblock().trackingEvent(Liveblock.getLiveblock().getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_SHARED_NOTIFICATION), "Shared Notification:Off");
            }
        }
    }

    /**
     * Returns true only when the app reports the other app installed and the subscription marks
     * "olmarket" configured. A null subscription gives false.
     */
    private boolean showSharedNotificationOptionOrNot(){
        boolean result = false;
        boolean marketplaceInstalled = Liveblock.getLiveblock().isMarketplaceInstall();
        boolean marketplaceConfiged = false;
        if(NotificationSetting.notificationSubscription != null && NotificationSetting.notificationSubscription.isAppConfig("olmarket", false)){
            marketplaceConfiged = true;
        }

        if(marketplaceInstalled && marketplaceConfiged){
            result = true;
        }
        return result;
    }

    /**
     * Every control's current state is copied into NotificationSetting before the upload, so each
     * source sends the full set, not just the changed box. The controls stay locked until a
     * callback below calls lockViews(false). The third upload argument is true only for source 5,
     * the sender chooser.
     */
    private void postChange(final int eventSource, final boolean needReRegister) {
        NotificationSetting.checkNotificationSetting();
        NotificationSetting.notificationSetting.setNotificationOSSetting(checkNotification.isChecked(),
                checkWatch.isChecked(), (checkPromotion == null ? false : checkPromotion.isChecked()),
                (checkPlaySound == null ? false : checkPlaySound.isChecked()), checkAnnouncement.isChecked(),watchNotificationItem, sharedNotificationItem);
        lockViews(true);
        ServiceUtil.putUserSettings(sharedNotificationItem, showSharedNotificationOptionOrNot(), (eventSource==5), new RestHandler() {
            @Override
            public void onReturn(RestResult result) {
                // A null main activity ends the callback at once, and the controls stay locked.
                if (getMainActivity() == null) return;
                if (result.isSuccess()) {
                    try {
                        // Every source passed in this class is between 1 and 7, so a successful
                        // upload always reaches this branch.
                        if (eventSource == 1 || eventSource == 2 || eventSource == 3 || eventSource == 4 || eventSource == 5 || eventSource == 6 || eventSource == 7) {
                            if (checkNotification.isChecked()) {
                                if (getMainActivity().getNotificationFragment() != null && !getMainActivity().getNotificationFragment().isNotificationEnabled()) {
                                    getMainActivity().getNotificationFragment().showNotificationWarning();
                                }
                                // With the master box on, the default sender registers for push
                                // notifications, and any other sender deregisters this device.
                                if (sharedNotificationItem != null && sharedNotificationItem.equals("LiveBlock")) {
                                    Log.i(getClass().getName(), "register gcm");
                                    Liveblock.getLiveblock().initPushNotifications();
                                } else {
                                    Log.i(getClass().getName(), "deregister gcm");
                                    String user_id = "";
                                    // If User.getUser or getUser_id throws, deregistration is sent
                                    // with an empty user id.
                                    try {
                                        User user = User.getUser();
                                        user_id = user.getUser_id();
                                    } catch (Exception e) {

                                    }
                                    ServiceUtil.deRegisterNotification(user_id, new RestHandler() {
                                        @Override
                                        public void onReturn(RestResult result) {
                                            lockViews(false);
                                        }
                                    });
                                }
                                Log.i(getClass().getName(), "register gcm");
                                // The controls unlock here right away, even while the deregister
                                // request above is still pending. Its callback unlocks them again.
                                lockViews(false);
                            } else {
                                Log.i(getClass().getName(), "deregister gcm");
                                String user_id = "";
                                try {
                                    User user = User.getUser();
                                    user_id = user.getUser_id();
                                } catch (Exception e) {

                                }
                                ServiceUtil.deRegisterNotification(user_id, new RestHandler() {
                                    @Override
                                    public void onReturn(RestResult result) {
                                        lockViews(false);
                                    }
                                });
                            }
                        }
                        // For source 4, lockViews(false) has already run when the master box was
                        // on; it runs again here. Then, only for a checked announcement box, the
                        // location settings are checked.
                        if (eventSource == 4) {
                            lockViews(false);
                            if (checkAnnouncement.isChecked()) {
                                locationChecker();
                            }
                        }
                        if(eventSource==5){
                            lockViews(false);
                        }
                    } catch (Exception e) {

                    }
                } else {
                    // On failure, controls unlock but the boxes keep the values that were sent.
                    // NotificationSetting also keeps them, since it was written before the upload.
                    lockViews(false);
                }
            }
        });
    }

    /**
     * Locking disables every control. Unlocking re-enables them, then applies the sender rules in
     * order. The non-default sender disables and clears watch and announcements. A master box that
     * is off re-enables them, and because that comes second it wins. Example: non-default sender
     * with master off leaves both options enabled but unchecked.
     */
    private void lockViews(boolean lock) {
        checkNotification.setEnabled(!lock);
        checkWatch.setEnabled(!lock);
        checkAnnouncement.setEnabled(!lock);
        layoutWatchItem.setEnabled(!lock);
        layoutSharedNotificationItem.setEnabled(!lock);
        if (checkPromotion != null)
            checkPromotion.setEnabled(!lock);
        if (checkPlaySound != null)
            checkPlaySound.setEnabled(!lock);

        if (!lock) {
            if (sharedNotificationItem != null && sharedNotificationItem.equals("Marketplace")) {
                enableWatchAndAnnouncementOption(false);
            }
            if (!checkNotification.isChecked()) {
                enableWatchAndAnnouncementOption(true);
            }
        }

    }

    @Override
    public View getView() {
        // Returns the inflated root kept in onCreateView, which is null before onCreateView has
        // run.
        return rootContainer;
    }

    /**
     * Shows the label of the given watch event item and, if it is a known one,
     * stores it as the current watch event item.
     *
     * @param watchNotificationItem the watch event item
     * @param fromMarketplace whether to also check the watch option
     */
    private void setWatchAlert(String watchNotificationItem, boolean fromMarketplace) {
        boolean isWatchEvent = false;
        // The same three codes get different labels depending on User.isIndy. For example, LOB10
        // shows "10 Lots Away" when isIndy is true and "10 Runs Away" otherwise.
        if (User.getUser().isIndy()) {
            if (watchNotificationItem.equals("LOB0")) {
                textAlertDisplay.setText("0 Lots Away");
                isWatchEvent = true;
            }
            if (watchNotificationItem.equals("LOB5")) {
                textAlertDisplay.setText("5 Lots Away");
                isWatchEvent = true;
            }
            if (watchNotificationItem.equals("LOB10")) {
                textAlertDisplay.setText("10 Lots Away");
                isWatchEvent = true;
            }
        } else {
            if (watchNotificationItem.equals("LOB0")) {
                textAlertDisplay.setText("On the Block");
                isWatchEvent = true;
            }
            if (watchNotificationItem.equals("LOB5")) {
                textAlertDisplay.setText("5 Runs Away");
                isWatchEvent = true;
            }
            if (watchNotificationItem.equals("LOB10")) {
                textAlertDisplay.setText("10 Runs Away");
                isWatchEvent = true;
            }
        }

        // Unknown codes, such as the "AA" entry copyEvent passes in, change neither the label nor
        // the stored code nor the watch box.
        if (isWatchEvent) {
            this.watchNotificationItem = watchNotificationItem;

            if (fromMarketplace)
                checkWatch.setChecked(true);
        }
    }

    private void showAlertChooser() {
        // The option order must match the index-to-code mapping in the click handler: 0 is LOB0, 1
        // is LOB5 and 2 is LOB10.
        String[] alertOptions = new String[]{"On the Block", "5 Runs Away", "10 Runs Away"};
        if (User.getUser().isIndy()) {
            alertOptions = new String[]{"0 Lots Away", "5 Lots Away", "10 Lots Away"};
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        // Any stored code other than LOB0 or LOB10, including null, preselects index 1.
        int checkedItem = 1;
        if (watchNotificationItem != null) {
            if (watchNotificationItem.equals("LOB0")) {
                checkedItem = 0;
            }
            if (watchNotificationItem.equals("LOB10")) {
                checkedItem = 2;
            }
        }

        final int checkedItemFinal = checkedItem;
        builder.setTitle("Watch List Alerts");
        builder.setSingleChoiceItems(alertOptions, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing the already selected index only dismisses the dialog. A new choice
                // updates the stored code first, so the tracking event and the source 3 upload
                // both use it.
                if (checkedItemFinal != which) {
                    if (which == 0) {
                        setWatchAlert("LOB0", false);
                    }
                    if (which == 1) {
                        setWatchAlert("LOB5", false);
                    }
                    if (which == 2) {
                        setWatchAlert("LOB10", false);
                    }
                    Liveblock.getLiveblock().trackingEvent(Liveblock.getLiveblock().getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_WATCHLIST_SUBSCRIPTION),
                            "Watch List Notification subscription:" + watchNotificationItem);
                    postChange(3,true);
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }
    
    /**
     * Stores and shows the app that sends the notifications.
     * @param sharedNotificationItem the sending app
     */
    private void setSharedNotificationAlert(String sharedNotificationItem) {
        this.sharedNotificationItem = sharedNotificationItem;
        sharedNotificationDisplay.setText(this.sharedNotificationItem);
    }

    /**
     * Index 0 copies each event in the "olmarket" list into this screen. Known LOB codes set the
     * alert and check the watch box, and "AA" checks announcements. The two options are then
     * enabled. Index 1 writes this screen's event list into the "olmarket" subscription, then
     * disables and clears both options.
     */
    private void copyEvent(int checkedItem){
        if(checkedItem == 0){
            if(NotificationSetting.notificationSubscription != null){
                String[] eventsMarketplace = NotificationSetting.notificationSubscription.getAppEventList("olmarket");
                if(eventsMarketplace != null){
                    for (String event : eventsMarketplace) {
                        if(event != null){
                            setWatchAlert(event, true);
                            if(event.equals("AA")){
                                checkAnnouncement.setChecked(true);
                            }
                        }
                    }
                }
            }
            enableWatchAndAnnouncementOption(true);
        }
        if(checkedItem == 1){
            if(NotificationSetting.notificationSubscription != null){
                // This list is read from NotificationSetting, which still holds the values from
                // the last postChange. The boxes are cleared only afterwards, and
                // NotificationSetting is rewritten later by postChange(5).
                String[] updateEventList = NotificationSetting.notificationSetting.getEventList(true);
                NotificationSetting.notificationSubscription.setAppEventList("olmarket", updateEventList);
            }
            enableWatchAndAnnouncementOption(false);
        }
    }
    
    private void showSharedNotificationChooser() {
        String[] alertOptions = new String[]{"LiveBlock", "Marketplace"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        // A null or default sender preselects index 0, and only the non-default value preselects
        // index 1.
        int checkedItem = 0;
        if (sharedNotificationItem != null) {
            if (sharedNotificationItem.equals("Marketplace")) {
                checkedItem = 1;
            }
        }

        final int checkedItemFinal = checkedItem;
        builder.setTitle("Notifications Sent By");
        builder.setSingleChoiceItems(alertOptions, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The sender and the visible row change before copyEvent, so the event copy runs
                // under the newly chosen sender. The upload with source 5 follows.
                if (checkedItemFinal != which) {
                    if (which == 0) {
                        setSharedNotificationAlert("LiveBlock");
                        showWatchNotificationHideDescriptiveText();
                    }
                    if (which == 1) {
                        setSharedNotificationAlert("Marketplace");
                        hideWatchNotificationShowDescriptiveText();
                    }
                    copyEvent(which);
                    if(FunctionalityUtil.isFunctionalityEnabled(R.bool.functionality_shared_notification)) {
                        Liveblock.getLiveblock().trackingEvent(Liveblock.getLiveblock().getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_SHARED_NOTIFICATION), "Shared Notification:On(" + sharedNotificationItem + ")");
                    }
                    postChange(5,false);
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void locationChecker(){
		// Does nothing when the location feature flag is off or no API client exists.
		if(!FunctionalityUtil.isFunctionalityEnabled(R.bool.functionality_locationservices)){
            return;
        }
        if (RegionServicesManager.getGoogleApiClient() != null) {
            // Asks the Play services settings API whether the device meets a high-accuracy request
            // with a 30 s interval and a 5 s fastest interval. setAlwaysShow is set on the
            // request.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(RegionServicesManager.getGoogleApiClient(), builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    result.getLocationSettingsStates();
                    // Only SUCCESS acts. It asks the user to enable Bluetooth when it is off, with
                    // request code 1. The other two statuses are only logged, and any other code
                    // is ignored.
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            Log.i(getClass().getName(), "onResult,LocationSettingsStatusCodes.SUCCESS:" + LocationSettingsStatusCodes.SUCCESS);
                            if (!Liveblock.getLiveblock().isBluetoothEnabled()) {
                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(enableBtIntent, 1);
                            }
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            Log.i(getClass().getName(), "onResult,LocationSettingsStatusCodes.RESOLUTION_REQUIRED:" + LocationSettingsStatusCodes.RESOLUTION_REQUIRED);
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            Log.i(getClass().getName(), "onResult,LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:" + LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Shows or hides the shared notification option and enables the watch and
     * announcement options to match.
     *
     * @param show whether to show the option
     */
    private void showOrHideSharedNotification(boolean show) {
        // With the shared notification feature flag off, the row is always hidden, whatever the
        // caller passed.
        if(!FunctionalityUtil.isFunctionalityEnabled(R.bool.functionality_shared_notification)){
            show = false;
        }
        if (show) {
            layoutSharedNotification.setVisibility(View.VISIBLE);
            showOrHideWatchNotificationDescriptiveText();
        } else {
            layoutSharedNotification.setVisibility(View.GONE);
        }
        // A hidden option always enables watch and announcements. A shown option disables them
        // only for the non-default sender.
        if(!show){
            enableWatchAndAnnouncementOption(true);
        }else{
            if (sharedNotificationItem != null && sharedNotificationItem.equals("Marketplace")) {
                enableWatchAndAnnouncementOption(false);
            } else {
                enableWatchAndAnnouncementOption(true);
            }
        }
    }
    
    /**
     * Disabling also unchecks both boxes. Enabling leaves their checked state as it was.
     */
    private void enableWatchAndAnnouncementOption(boolean enable){
        checkWatch.setEnabled(enable);
        checkAnnouncement.setEnabled(enable);
        if(!enable){
            checkWatch.setChecked(false);
            checkAnnouncement.setChecked(false);
        }
    }

    /**
     * Reports whether the layout contains the promotion box.
     */
    private boolean isPromotionEnabled(){
        return (checkPromotion != null);
    }
}
