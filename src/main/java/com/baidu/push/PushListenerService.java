/*
 * Turns Firebase data messages about locally stored devices into system notifications.
 * onMessageReceived reads uid, alert and event_type from the payload. It uses isUIDExist to check
 * for a DeviceInfo row matching both the uid and the saved login username; if there is none, it
 * calls GooglePush.unmapping and stops. For a known device whose stored type is not 1,
 * showNotificationCam posts a notification that opens PortalActivity, made insistent when that
 * camera in DeviceInfoFragment.CameraList is in live view. The other two builders follow the same
 * steps but open DeviceInfoFragment, and every builder posts with id 1, so a new alert replaces
 * the one still shown.
 */
package com.baidu.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.activity.PortalActivity;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.SharedPreferencesUtils;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tutk.kalay.Debug_Log;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

import java.util.List;
import java.util.Map;

import org.xutils.ex.DbException;

public class PushListenerService extends FirebaseMessagingService {

    /**
     * The same tag is used by RegistrationIntentService, so logs from both services appear
     * together.
     */
    private static final String TAG = "InitCamActivity";

    /**
     * Channel ID and user-visible channel name for Android O and later; creating the channel again
     * with the same ID on each message does not add a second channel.
     */
    private static final String ID = "PUSH_NOTIFY_ID";
    private static final String NAME = "PUSH_NOTIFY_NAME";

    /**
     * Rewritten from preferences on every showNotification call; an unset preference leaves "",
     * which falls to the default sound branch.
     */
    private String sound = "";
    /**
     * Set to the application context on each message that carries data, before any lookup or
     * notification uses it.
     */
    private Context mcontext;

    public PushListenerService() {
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived");

        Map<String,String> data = remoteMessage.getData();
        // Messages with no data map or an empty one are dropped without a notification.
        if (data != null && data.size() > 0) {
            mcontext = getApplicationContext();
            String uid = data.get("uid");
            String alert = data.get("alert");
            String eventType = data.get("event_type");

            // Unknown devices are unmapped from push instead of being shown
            boolean isExitsUID = isUIDExist(mcontext,uid);
            Debug_Log.i(TAG,"isExitsUID = "+isExitsUID);
            if(!isExitsUID){
                GooglePush.unmapping(mcontext,uid);
                return;
            }

            // getDevType yields 0 when no row is found, so only a stored type of exactly 1
            // suppresses the notification.
            int dev_Type = getDevType(mcontext, uid);
            if(dev_Type != 1)//CAM
                showNotificationCam(mcontext, uid, alert, eventType, null);
        }
    }

    /**
     * Matches the device only within the current login, read from the "login_username" parameter
     * with "" as the default; a DbException is reported as false, which makes onMessageReceived
     * unmap the uid.
     */
    public boolean isUIDExist(Context context, String UID){
        try {
            String name = (String) SharedPreferencesUtils.getParam(context, "login_username","");
            if (DbHelperUtil.getInstance().getDbManager().selector(DeviceInfo.class).where("dev_uid", "=", UID).and("phone", "=", name).findFirst() != null) {
                return true;
            } else {
                return false;
            }
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Looks the device up by dev_uid alone, unlike isUIDExist, and returns 0 when no row matches.
     */
    public int getDevType(Context context, String UID){
        int dev_type = 0;
        DeviceInfo device = (DeviceInfo) DbHelperUtil.getInstance().searchBykey(DeviceInfo.class, "dev_uid", UID);
        if (device != null) {
            dev_type = device.getDev_type();
        }
        return dev_type;
    }

    /**
     * Same layout as showNotificationCam, with an extra "event" extra whose leading digits pick
     * the channel compared against the live view.
     */
    private void showNotificationDvr(Context context, String UID, String alert, String eventType, String event) {

        try {
            Debug_Log.i(TAG, "baidu push");
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Bundle bu = new Bundle();
            bu.putString("dev_uid", UID);
            bu.putString("event_type", eventType);
            bu.putString("event", event);
            Intent i = new Intent(context, DeviceInfoFragment.class);
            i.putExtras(bu);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses the pending intent for the same
            // target activity and overwrites its extras with the newest uid and event.
            PendingIntent intent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification;
            Notification.Builder nbuidler = new Notification.Builder(context);
            // From Lollipop on the builder also gets an accent color; earlier versions set only
            // the icons.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                nbuidler.setColor(-14011064)
                        .setSmallIcon(R.drawable.logo)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
            } else {
                nbuidler.setSmallIcon(R.drawable.logo)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
            }
            nbuidler.setContentIntent(intent)
                    .setTicker(alert)
                    .setAutoCancel(true)
                    .setContentTitle(context.getText(com.hdl.elog.R.string.app_name))
                    .setContentText(alert)
                    .setFullScreenIntent(null, true);
            notification = nbuidler.build();
            // Default sound, vibration and lights replace anything the builder set for them.
            notification.defaults = Notification.DEFAULT_ALL;

            // The first two characters of the event carry the channel number
            int tmpCH = 0;
            // Example: event "03motion" gives tmpCH 3, while an event of two characters or fewer
            // keeps channel 0; a non-numeric prefix throws, and the outer catch then skips the
            // notification.
            if (event.length() > 2)
                tmpCH = Integer.valueOf(event.substring(0, 2));
            // Only the first camera whose UID matches ignoring case is checked; it must be live on
            // the same channel for the alert to repeat.
            for (MyCamera c : DeviceInfoFragment.CameraList) {
                Debug_Log.i(TAG, "uid = " + c.mUID + " camera.bIsInLive = " + c.bIsInLive );
                if (c.mUID.equalsIgnoreCase(UID)) {
                    if (c.bIsInLive && c.mInLiveChannel == tmpCH) {
                        notification.flags |= Notification.FLAG_INSISTENT;
                    }
                    break;
                }
            }

            Debug_Log.i(TAG, "mIsForeground = " + isForeground(context));
            nm.notify(1, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
        }



    private void showNotification(Context context, String UID, String alert, String eventType, Bitmap bitmap) {

        // The tone name is read from "tone_shpreference" on each call, so a change in settings
        // takes effect on the next push.
        SharedPreferences sp = context.getSharedPreferences("tone_shpreference", Context.MODE_PRIVATE);
        sound = sp.getString("sound", "");
        Debug_Log.i(TAG, " sound = " + sound);

        try {
            Debug_Log.i(TAG, "baidu push");
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Bundle bu = new Bundle();
            bu.putString("dev_uid", UID);
            bu.putString("event_type", eventType);
            Intent i = new Intent(context, DeviceInfoFragment.class);
            i.putExtras(bu);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent intent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification;
            Notification.Builder nbuidler = new Notification.Builder(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                nbuidler.setColor(-14011064)
                        .setSmallIcon(R.drawable.logo)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
            } else {
                nbuidler.setSmallIcon(R.drawable.logo)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
            }
            nbuidler.setContentIntent(intent)
                    .setTicker(alert)
                    .setAutoCancel(true)
                    .setContentTitle(context.getText(com.hdl.elog.R.string.app_name))
                    .setContentText(alert)
                    .setFullScreenIntent(null, true);
            notification = nbuidler.build();

            // Tone file names map to fixed raw resource IDs in this package; any unrecognized or
            // empty name uses the same resource as "dingling.mp3".
            if (sound.equalsIgnoreCase("dingling.mp3")) {
                notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131492865");
            } else if (sound.equalsIgnoreCase("ring01.mp3")) {
                notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131492866");
            } else if (sound.equalsIgnoreCase("ring02.mp3")) {
                notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131492867");
            } else if (sound.equalsIgnoreCase("ring03.wav")) {
                notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131492868");
            } else {
                notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131492865");

            }

            // Set when the matching camera is in live view on any channel; used below to suppress
            // the alert.
            Boolean isInlive = false;
            for (MyCamera c : DeviceInfoFragment.CameraList) {
                Debug_Log.i(TAG, "uid = " + c.mUID + " camera.bIsInLive = " + c.bIsInLive );
                if (c.mUID.equalsIgnoreCase(UID)) {
                    if (c.bIsInLive) {
                        isInlive = true;
                    }
                    break;
                }
            }

            Boolean mIsForeground = isForeground(context);
            Debug_Log.i(TAG, "mIsForeground = " + mIsForeground);
            // While the app is in the foreground, event type "2000" is not shown.
            if (mIsForeground && eventType.equals("2000")) {
                Debug_Log.i(TAG, "mIsForeground = " + mIsForeground + " et =2000");
                return;
            }

            // No notification for a camera the user is already watching live.
            if (isInlive) {
                Debug_Log.i(TAG, "isInlive = " + isInlive);
                return;
            }

            nm.notify(1, notification);
        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    private void showNotificationCam(Context context, String UID, String alert, String eventType, Bitmap bitmap) {

        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Bundle bu = new Bundle();
            bu.putString("dev_uid", UID);
            bu.putString("event_type", eventType);
            Intent i = new Intent(context, PortalActivity.class);
            i.putExtras(bu);
            // SINGLE_TOP delivers the intent to an existing PortalActivity at the top of the stack
            // instead of starting another instance.
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent intent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification;
            Notification.Builder nbuidler = new Notification.Builder(context);

            // Android O and later require a notification channel
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                // On Android O and later, the channel's importance rather than
                // notification.defaults controls sound, and IMPORTANCE_LOW channels play none.
                NotificationChannel chan1 = new NotificationChannel(ID,NAME, NotificationManager.IMPORTANCE_LOW);
                nm.createNotificationChannel(chan1);
                nbuidler.setChannelId(ID);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                nbuidler.setColor(-14011064)
                        .setSmallIcon(R.drawable.logo)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
            } else {
                nbuidler.setSmallIcon(R.drawable.logo)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
            }
            nbuidler.setContentIntent(intent)
                    .setTicker(alert)
                    .setAutoCancel(true)
                    .setContentTitle(context.getText(com.hdl.elog.R.string.app_name))
                    .setContentText(alert)
                    .setFullScreenIntent(null, true);
            notification = nbuidler.build();

            // Sound, vibration and lights come from the system defaults. The live-view check below
            // also makes the alert insistent.
            notification.defaults = Notification.DEFAULT_ALL;

            // Any live view of the matching camera counts here, whatever channel it shows; the
            // loop stops at the first UID match.
            for (MyCamera c : DeviceInfoFragment.CameraList) {
                Log.i(TAG, "uid = " + c.mUID + " camera.bIsInLive = " + c.bIsInLive );
                if (c.mUID.equalsIgnoreCase(UID)) {
                    if (c.bIsInLive) {
                        notification.flags |= Notification.FLAG_INSISTENT;
                    }
                    break;
                }
            }
            Log.i(TAG, "showNotificationCam mIsForeground = " + isForeground(context));
            // Id 1 is shared by all three builders, so this replaces any earlier notification from
            // this service.
            nm.notify(1, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Compares the package of the top running task's activity with this app's package. A null
     * context, or no running task, returns false.
     */
    private boolean isForeground(Context context) {
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for at most one task, the most recent one, whose top activity decides the
            // result.
            List<ActivityManager.RunningTaskInfo> l = am.getRunningTasks(1);
            if (l.isEmpty()) return false;
            ActivityManager.RunningTaskInfo taskInfo = l.get(0);
            String topActivity = taskInfo.topActivity.getPackageName();
            if (!TextUtils.isEmpty(topActivity) && topActivity.equals(context.getPackageName())) {
                return true;
            }
            return false;
        }
        return false;
    }

}
