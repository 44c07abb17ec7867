/*
 * Shows a dialog asking the user about notifications, with three choices. Each choice stores its
 * own popup setting string on the shared NotificationSetting.notificationSetting, uploads the user
 * settings, and closes the dialog at once. The analytics event for a choice is sent only from the
 * upload callback. Only the Yes choice also opens the notifications module in the host activity.
 */
package com.quarero.modules.settings;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.modules.core.BaseActivity;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.json_obj.NotificationSetting;

public class NotificationSettingPopup extends Dialog {

    private TextView PopupTitle, PopupContent;
    private LinearLayout wrapYes, wrapNotNow, wrapDoNotShow;
    /**
     * The host activity, taken by casting the constructor's context; a context that is not a
     * BaseActivity makes the constructor throw ClassCastException.
     */
    private BaseActivity baseActivity;
    public NotificationSettingPopup(Context context) {
        super(context);



        baseActivity = (BaseActivity) context;

        setContentView(R.layout.dialog_notification_popup);
        PopupTitle = (TextView) findViewById(R.id.textView1);
        PopupContent = (TextView) findViewById(R.id.textView2);

        // Taps outside the dialog do not close it, so the user normally leaves through one of the
        // three choices below, each of which stores a setting.
        setCanceledOnTouchOutside(false);

        wrapYes = (LinearLayout) findViewById(R.id.wrapYes);
        wrapNotNow = (LinearLayout) findViewById(R.id.wrapNotNow);
        wrapDoNotShow = (LinearLayout) findViewById(R.id.wrapDoNotShow);

        wrapYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the host activity to the notifications module before the choice is
                // saved.
                baseActivity.loadModule("menu_notifications");
                // Each of the three handlers calls this before writing to the static
                // notificationSetting field.
                NotificationSetting.checkNotificationSetting();
                NotificationSetting.notificationSetting.setNotificationPopupSetting("YES");

                // onReturn sends the tracking event without looking at the result, so the event is
                // sent when the request returns, whether or not the update worked.
                ServiceUtil.putUserSettings(new RestHandler() {
                    @Override
                    public void onReturn(RestResult result) {

                        Liveblock.getLiveblock().trackingEvent(getContext().getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_ACCEPT_PRESYSTEM), "");

                    }
                });

                // Dismisses without waiting for the upload; the callback still runs later and
                // reads its event name through the dialog's context.
                dismissDialog();
            }
        });

        wrapNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NotificationSetting.checkNotificationSetting();
                NotificationSetting.notificationSetting.setNotificationPopupSetting("NOTNOW");

                ServiceUtil.putUserSettings(new RestHandler() {
                    @Override
                    public void onReturn(RestResult result) {

                        Liveblock.getLiveblock().trackingEvent(getContext().getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_PENDING_PRESYSTEM), "");

                    }
                });

                dismissDialog();
            }
        });

        wrapDoNotShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                NotificationSetting.checkNotificationSetting();
                NotificationSetting.notificationSetting.setNotificationPopupSetting("DONOTSHOWAGAIN");

                ServiceUtil.putUserSettings(new RestHandler() {
                    @Override
                    public void onReturn(RestResult result) {

                        Liveblock.getLiveblock().trackingEvent(getContext().getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_REJECT_PRESYSTEM), "");

                    }
                });

                dismissDialog();
            }
        });
    }

    private void dismissDialog() {
        dismiss();
    }

}
