/*
 * Turns incoming push messages into system notifications, and keeps static state about what
 * follows a tap on one. sendNotification logs a receive event. When
 * ListenerManager.isAppLoggedInAndForeground() returns false and the message id has not been seen,
 * it passes the message to sendToSystemNotification. That method wakes the screen if needed and
 * posts a notification whose tap opens BlankActivity with the auction id and message as extras.
 * The static flags here use no locking. The join-status array lets one click-through be followed
 * by at most one tracked join success or join decline.
 */
package com.quarero.supports.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.core.BlankActivity;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.supports.utilities.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class NotificationUtil {
	 /**
	  * Intent extra key that carries the tapped notification's auction id to BlankActivity;
	  * MESSAGE_KEY carries the message text the same way.
	  */
	 public static final String AUCTIONID_KEY = "AUCTIONID_NOTIFICATION";
	 public static final String MESSAGE_KEY = "MESSAGE_NOTIFICATION";
	 private static final String DEVICE_NOTIFICATION_TITLE = "Watch List Alert";
	 /**
	  * Held between setTapAuctionId and resetTapAuctionId, which sets it back to null; it is not
	  * cleared on read.
	  */
	 private static String auctionId; 
	 /**
	  * Plain static flag that callers set, poll through isBackToBiddingCommand and clear with the
	  * reset method.
	  */
	 private static boolean backToBiddingCommand = false;
	 private static boolean loggedGA = false;
	 /**
	  * Used as a set of seen message ids, with each key mapped to itself; isDuplicateMessage
	  * empties it once it holds more than 100 entries.
	  */
	 private static final HashMap<String, String> MESSAGE_HISTORY = new HashMap<String, String>();
	 /**
	  * Slot 0 marks that a notification link was clicked through, slot 1 that a join success was
	  * tracked, and slot 2 that a join decline was tracked; only a new click-through resets slots
	  * 1 and 2.
	  */
	 private static boolean[] notification_link_join_status = new boolean[]{false, false, false};

	 public static String getTapAuctionId(){
		 return auctionId;
	 }
	 public static void setTapAuctionId(String auctionId_){
		 auctionId = auctionId_;
	 }
	 public static void resetTapAuctionId(){
		 auctionId = null;
	 }
	 public static boolean isBackToBiddingCommand(){
		 return backToBiddingCommand;
	 }
	 public static void setBackToBiddingCommand(){
		 backToBiddingCommand = true;
	 }
	 public static void resetBackToBiddingCommand(){
		 backToBiddingCommand = false;
	 }
	 public static void enableJoinBiddingScreenGA(){
		 loggedGA = true;
	 }
	 public static void disableJoinBiddingScreenGA(){
		 loggedGA = false;
	 }

	 /**
	  * Returns true if message_id is already recorded; otherwise records it and returns false. A
	  * null id is never recorded and never counts as a duplicate. The history is emptied whenever
	  * it holds more than 100 ids, so an earlier id can pass again: the 102nd distinct id clears
	  * the 101 before it and is then stored alone. The method is synchronized because HashMap is
	  * not thread-safe.
	  */
	 public synchronized static boolean isDuplicateMessage(String message_id){
		 boolean isDuplicate = false;
		 if(message_id != null){
			 if(MESSAGE_HISTORY.containsKey(message_id)){
				 if(MESSAGE_HISTORY.size() > 100) MESSAGE_HISTORY.clear();
				 isDuplicate = true;
			 }else{
				 if(MESSAGE_HISTORY.size() > 100) MESSAGE_HISTORY.clear();
				 MESSAGE_HISTORY.put(message_id, message_id);
			 }
		 }
		 return isDuplicate;
	 }

	 public static void sendNotification(Context context, String message_id, String auctionid, String message) {       	
		 // The receive event is tracked for every incoming message, before the foreground and
		 // duplicate filters run.
		 Liveblock.getLiveblock().trackingEvent(context.getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_RECEIVE_NOTIFICATION), message);

		 if(!ListenerManager.isAppLoggedInAndForeground()){// only when the app is not logged in and in the foreground
			 if(!isDuplicateMessage(message_id)){// for notification duplicate check
				 sendToSystemNotification(context, auctionid, message);
			 }
		 }
	 }

	 /**
	  * Builds and posts one notification. The value from CommonUtil.generateRandom() serves as
	  * both the PendingIntent request code and the notification id, so different values give
	  * separate notifications, each with its own extras.
	  */
	 private static void sendToSystemNotification(Context context, String auctionid, String message){
		 // notification        
		 Intent intent = null;

		 // Screen state is read before lightOn runs, so the builders below pick the quiet variant
		 // when the screen was already on, and the sound, vibration and light variant when it was
		 // off.
		 boolean isScreenOn = isScreenOn();
		 if(!isScreenOn) lightOn();

		 intent = new Intent(context, BlankActivity.class);
		 intent.putExtra(AUCTIONID_KEY, auctionid);
		 intent.putExtra(MESSAGE_KEY, message);

		 int requestCode = CommonUtil.generateRandom();
		 // Starting an activity from a non-activity Context requires FLAG_ACTIVITY_NEW_TASK.
		 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 // FLAG_UPDATE_CURRENT writes the new extras into any existing matching PendingIntent that
		 // uses the same request code.
		 PendingIntent contentIntent = 
				 PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		 Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		 Uri uri_sound = Uri.parse("android.resource://" + Liveblock.getContext().getPackageName() + "/" + R.raw.device_notification);

		 String id = "my_package_channel_1"; // The id of the channel.
		 CharSequence name = "my_package_channel"; // The user-visible name of the channel.
		 int importance = NotificationManager.IMPORTANCE_HIGH;
		 NotificationCompat.Builder builder = null;		 
		 NotificationChannel mChannel = null;
		 // From API 26 the builder needs a channel id; the channel itself is registered with the
		 // NotificationManager just before posting.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			 mChannel = new NotificationChannel(id, name, importance);

			 if (isScreenOn){
				 builder = new NotificationCompat.Builder(context, id)
				 .setSmallIcon(R.drawable.notification_icon)
				 .setTicker(DEVICE_NOTIFICATION_TITLE)
				 .setAutoCancel(true)
				 .setContentIntent(contentIntent);
			 }else{
				 // Screen was off, so default sound and vibration are added, plus an opaque blue
				 // LED (ARGB 0xff0000ff) that is on for 100 ms and off for 3000 ms.
				 builder = new NotificationCompat.Builder(context, id)
				 .setSmallIcon(R.drawable.notification_icon)
				 .setTicker(DEVICE_NOTIFICATION_TITLE)
				 .setAutoCancel(true)
				 .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				 .setLights(0xff0000ff, 100, 3000)
				 .setContentIntent(contentIntent);
			 }
		 }else{

			 // Below API 26 the builder constructor without a channel is used; the two variants
			 // match the ones above.
			 if (isScreenOn){
				 builder = new NotificationCompat.Builder(context)
				 .setSmallIcon(R.drawable.notification_icon)
				 .setTicker(DEVICE_NOTIFICATION_TITLE)
				 .setAutoCancel(true)
				 .setContentIntent(contentIntent);
			 }else{
				 builder = new NotificationCompat.Builder(context)
				 .setSmallIcon(R.drawable.notification_icon)
				 .setTicker(DEVICE_NOTIFICATION_TITLE)
				 .setAutoCancel(true)
				 .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				 .setLights(0xff0000ff, 100, 3000)
				 .setContentIntent(contentIntent);
			 }
		 }
		 // From API 21 the body is a custom RemoteViews layout, and the default notification sound
		 // is added unless the ringer is in silent mode; older versions get the standard title,
		 // text and big-text style instead.
		 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			 builder = builder.setContent(getComplexNotificationView(context, message));			 

			 AudioManager am = (AudioManager) Liveblock.getContext().getSystemService(Context.AUDIO_SERVICE);
			 if(am.getRingerMode() != AudioManager.RINGER_MODE_SILENT){
				 builder.setSound(defaultSoundUri);
			 }

		 }else{
			 builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
			 builder = builder
					 .setContentTitle(DEVICE_NOTIFICATION_TITLE)
					 .setContentText(message);
		 }


		 NotificationManager mNotificationManager = (NotificationManager) context.
				 getSystemService(Context.NOTIFICATION_SERVICE);

		 // On API 26 and later the channel must exist before notify, or the notification is not
		 // shown; creating a channel again with the same id does no harm.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			 if(mChannel != null) {
				 mNotificationManager.createNotificationChannel(mChannel);
			 }
		 }

		 mNotificationManager.notify(requestCode, builder.build());
	 }

	 /**
	  * Fills the system_notification layout with the launcher icon, the fixed title, the message
	  * and the current time. The message and time are always black; the title is black too, unless
	  * the user's org id equals "10075", in which case it keeps the layout's color.
	  */
	 private static RemoteViews getComplexNotificationView(Context context, String message) {
		 RemoteViews notificationView;

		 notificationView = new RemoteViews(context.getPackageName(), R.layout.system_notification);
		 notificationView.setImageViewResource(R.id.imagenotileft, R.drawable.ic_launcher_pro);

		 if (User.getUser().getOrgId().equals("10075")) {
			 notificationView.setTextViewText(R.id.title, DEVICE_NOTIFICATION_TITLE);
		 } else {
			 notificationView.setTextViewText(R.id.title, DEVICE_NOTIFICATION_TITLE);
			 notificationView.setTextColor(R.id.title, Liveblock.getLiveblock().getApplicationContext().getResources().getColor(R.color.black));
		 }

		 notificationView.setTextViewText(R.id.text, message);		
		 notificationView.setTextColor(R.id.text, Liveblock.getLiveblock().getApplicationContext().getResources().getColor(R.color.black));

		 // A SimpleDateFormat built with no arguments uses the default locale's pattern; that
		 // pattern is copied into a second formatter, which stamps the current time in the
		 // device's local style.
		 String localizedPattern = new SimpleDateFormat().toLocalizedPattern();
		 SimpleDateFormat format = new SimpleDateFormat(localizedPattern);        

		 notificationView.setTextViewText(R.id.time, format.format(new Date()));		
		 notificationView.setTextColor(R.id.time, Liveblock.getLiveblock().getApplicationContext().getResources().getColor(R.color.black));

		 return notificationView;
	 }

	 /**
	  * For a non-null message, tracks a click-through and re-arms the join status, so exactly one
	  * later join success or join decline can be tracked; a null message changes nothing.
	  */
	 public static void ga_notification_link_ClickThrough(String notificationMessage){

		 if(notificationMessage!=null){

			 Liveblock.getLiveblock().trackingEvent(Liveblock.getLiveblock().getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_CLICK_THROUGH), notificationMessage);

			 notification_link_join_status[0] = true;
			 notification_link_join_status[1] = false;
			 notification_link_join_status[2] = false;

		 }
	 }

	 /**
	  * Tracks a join success only after a click-through, and only if neither outcome has been
	  * tracked since. For example, click-through, success, success produces one success event.
	  */
	 public static void ga_notification_link_join_Successfully(){

		 if(notification_link_join_status[0]){
			 if(!notification_link_join_status[1] && !notification_link_join_status[2]){
				 Liveblock.getLiveblock().trackingEvent(Liveblock.getLiveblock().getString(R.string.GAI_EVENT_CATEGORY_WATCHLIST_ALERT), 
						 Liveblock.getLiveblock().getString(R.string.GAI_EVENT_ACTION_LIVE_JOIN_SUCCESSFUL), "");
				 notification_link_join_status[1] = true;
			 }
		 }
	 }

	 /**
	  * Uses the same gating as the success method and sends gaParameter with the event; after
	  * either outcome, further calls do nothing until the next click-through.
	  */
	 public static void ga_notification_link_join_Declined(String gaParameter){

		 if(notification_link_join_status[0]){
			 if(!notification_link_join_status[1] && !notification_link_join_status[2]){
				 Liveblock.getLiveblock().trackingEvent(Liveblock.getLiveblock().getString(R.string.GAI_EVENT_CATEGORY_WATCHLIST_ALERT), 
						 Liveblock.getLiveblock().getString(R.string.GAI_EVENT_ACTION_LIVE_JOIN_DECLINED), gaParameter);
				 notification_link_join_status[2] = true;
			 }
		 }
	 }    

	 
	 /**
	  * PowerManager.isInteractive takes over from isScreenOn from API 20 (KITKAT_WATCH); the two
	  * version checks together cover every SDK level.
	  */
	 private static boolean isScreenOn(){
		 PowerManager pm = (PowerManager) Liveblock.getLiveblock().getSystemService(Context.POWER_SERVICE);

		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH){
			 return pm.isInteractive();
		 }

		 if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH){
			 return pm.isScreenOn();
		 }

		 return false;
	 }


	 /**
	  * Acquires a dim screen wake lock that also turns the screen on; the 3000 ms timeout releases
	  * it on its own, without an explicit release call.
	  */
	 private static void lightOn(){
		 PowerManager pm = (PowerManager) Liveblock.getLiveblock().getSystemService(Context.POWER_SERVICE);
		 PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|
				 PowerManager.ACQUIRE_CAUSES_WAKEUP, "LiveBlock");

		 wakeLock.acquire(3000);

		 Log.i("NotificationUtil", "the screen is on ");
	 }
}
