/*
 * Sends the same push-server requests as BaiduPush through TPNSTask, but tagged os=android with
 * GOOGLE_APPID, and register uses GOOGLE_TOKEN alone as the token. mapping and unmapping add or
 * remove one camera UID, both with interval=0. syncMapping sends the mode-1 devices from
 * DeviceInfoFragment.DeviceList as Base64-encoded JSON, and unmappingAll removes each camera in
 * CameraList and then syncs an empty list. GOOGLE_TOKEN is a static field that must be assigned
 * before register.
 */
package com.baidu.push;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.http.DeviceInfo;
import com.tutk.kalay.camera.MyCamera;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePush {
    public static String GOOGLE_APPID = "YOUR_GOOGLE_APP_ID";
    public static String GOOGLE_CHANNELID;
    /**
     * Sent unencoded as the token in register; if it is null there, the URL carries the text null.
     */
    public static String GOOGLE_TOKEN;
    public static String GOOGLE_USERID;
    public static final String PUSH_GOOGLE_SENDERID = "YOUR_GOOGLE_SENDER_ID";
    private static final String TAG = GooglePush.class.getSimpleName();
    public static boolean mStartGoogle;

    public static void register(Context context) {
        new TPNSTask(context, TPNSManager.TPNS_TYPE_REGISTER).execute(new String[]{TPNSManager.URL + "cmd=client" + "&os=" + "android" + "&appid=" + GOOGLE_APPID + "&udid=" + TPNSManager.getUDID(context) + "&lang=" + TPNSManager.getLanguage() + "&token=" + GOOGLE_TOKEN + "&dev=0"});
    }

    public static void mapping(Context context, String uid) {
        new TPNSTask(context, TPNSManager.TPNS_TYPE_MAPPING).execute(new String[]{TPNSManager.URL + "cmd=mapping" + "&os=" + "android" + "&appid=" + GOOGLE_APPID + "&udid=" + TPNSManager.getUDID(context) + "&uid=" + uid + "&interval=0", uid});
    }

    public static void unmapping(Context context, String uid) {
        // Unlike the Baidu version, this removal also carries interval=0.
        new TPNSTask(context, TPNSManager.TPNS_TYPE_UNMAPPING).execute(new String[]{TPNSManager.URL + "cmd=rm_mapping" + "&os=" + "android" + "&appid=" + GOOGLE_APPID + "&udid=" + TPNSManager.getUDID(context) + "&uid=" + uid + "&interval=0", uid});
    }

    public static void syncMapping(Context context) {
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray();
            for (DeviceInfo camera : DeviceInfoFragment.DeviceList) {
                // Only mode 1 counts; any other value leaves the device out of the array sent to
                // the server.
                if (camera.getNotification_mode() == 1) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("uid", camera.getDev_uid());
                    jsonArray.put(jsonObject);
                }
            }
            Log.i(TAG, "jsonArray = " + jsonArray.toString());
            String map = Base64.encodeToString(jsonArray.toString().getBytes(), Base64.NO_WRAP);
            new TPNSTask(context, TPNSManager.TPNS_TYPE_SYNCMAPPING).execute(new String[]{TPNSManager.URL + "cmd=mapsync" + "&os=" + "android" + "&appid=" + GOOGLE_APPID + "&udid=" + TPNSManager.getUDID(context) + "&map=" + map});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void unmappingAll(Context context) {
        for (MyCamera camera : DeviceInfoFragment.CameraList) {
            unmapping(context, camera.getUID());
        }
        // Encodes an empty JSON array, so the mapsync sent after the per-camera unmaps carries no
        // UIDs.
        String map = Base64.encodeToString(new JSONArray().toString().getBytes(), Base64.NO_WRAP);
        new TPNSTask(context, TPNSManager.TPNS_TYPE_SYNCMAPPING).execute(new String[]{TPNSManager.URL + "cmd=mapsync" + "&os=" + "android" + "&appid=" + GOOGLE_APPID + "&udid=" + TPNSManager.getUDID(context) + "&map=" + map + "&interval=" + "0"});
    }
}
