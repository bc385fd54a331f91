/*
 * Builds query-string requests for the push server and hands each one to a TPNSTask tagged with a
 * request type. Every URL starts with TPNSManager.URL, os=baidu, BAIDU_APPID and the device UDID
 * from TPNSManager. register identifies the client, and mapping and unmapping add or drop one
 * camera UID. syncMapping sends the devices whose notification mode is 1, and unmappingAll unmaps
 * every camera in DeviceInfoFragment.CameraList and then syncs an empty list. All state is static,
 * so BAIDU_USERID and BAIDU_CHANNELID must be set before register runs.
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

public class BaiduPush {
    public static String BAIDU_APPID = "YOUR_BAIDU_APP_ID";
    /**
     * Joined with BAIDU_USERID as userid@channelid to form the token in register; if it is still
     * null when register runs, the literal text null goes into the URL.
     */
    public static String BAIDU_CHANNELID;
    public static final String BAIDU_PUSH_API_KEY = "YOUR_BAIDU_PUSH_API_KEY";
    public static final String BAIDU_PUSH_SECRET_KEY = "YOUR_BAIDU_PUSH_SECRET_KEY";
    public static String BAIDU_USERID;
    private static final String TAG = BaiduPush.class.getSimpleName();
    public static boolean mBindBaidu;

    /**
     * Values are concatenated without URL encoding, so a userid or channelid containing & or =
     * would change the query.
     */
    public static void register(Context context) {
        new TPNSTask(context, TPNSManager.TPNS_TYPE_REGISTER).execute(new String[]{TPNSManager.URL + "cmd=client" + "&os=" + "baidu" + "&appid=" + BAIDU_APPID + "&udid=" + TPNSManager.getUDID(context) + "&lang=" + TPNSManager.getLanguage() + "&token=" + BAIDU_USERID + "@" + BAIDU_CHANNELID + "&dev=0"});
    }

    public static void mapping(Context context, String uid) {
        // The UID is passed both in the query and as the task's second argument, and interval=0 is
        // sent with it.
        new TPNSTask(context, TPNSManager.TPNS_TYPE_MAPPING).execute(new String[]{TPNSManager.URL + "cmd=mapping" + "&os=" + "baidu" + "&appid=" + BAIDU_APPID + "&udid=" + TPNSManager.getUDID(context) + "&uid=" + uid + "&interval=0", uid});
    }

    public static void unmapping(Context context, String uid) {
        new TPNSTask(context, TPNSManager.TPNS_TYPE_UNMAPPING).execute(new String[]{TPNSManager.URL + "cmd=rm_mapping" + "&os=" + "baidu" + "&appid=" + BAIDU_APPID + "&udid=" + TPNSManager.getUDID(context) + "&uid=" + uid, uid});
    }

    public static void syncMapping(Context context) {
        try {
            JSONArray jsonArray = new JSONArray();
            // Reads the shared static list, so it must be filled before this runs; with no mode-1
            // devices the map sent is an empty array.
            for (DeviceInfo camera : DeviceInfoFragment.DeviceList) {
                if (camera.getNotification_mode() == 1) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("uid", camera.getDev_uid());
                    jsonArray.put(jsonObject);
                }
            }
            Log.i(TAG, "jsonArray = " + jsonArray.toString());
            // Only devices with notification mode 1 are listed. With none, this encodes an empty
            // JSON array.
            String map = Base64.encodeToString(jsonArray.toString().getBytes(), Base64.NO_WRAP);
            StringBuilder sb = new StringBuilder();
            // NO_WRAP keeps the Base64 text on one line, but its +, / and = characters go into the
            // query unescaped.
            sb.append(TPNSManager.URL).append("cmd=mapsync").append("&os=").append("baidu").append("&appid=").append(BAIDU_APPID).append("&udid=").append(TPNSManager.getUDID(context)).append("&map=").append(map);
            Log.i(TAG, "syncMapping: " + sb.toString());
            new TPNSTask(context, TPNSManager.TPNS_TYPE_SYNCMAPPING).execute(new String[]{sb.toString()});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void unmappingAll(Context context) {
        for (MyCamera camera : DeviceInfoFragment.CameraList) {
            unmapping(context, camera.getUID());
        }
        StringBuilder sb = new StringBuilder();
        // The per-camera unmapping requests are started first, then this mapsync with an empty
        // list and interval=0 is sent.
        sb.append(TPNSManager.URL).append("cmd=mapsync").append("&os=").append("baidu").append("&appid=").append(BAIDU_APPID).append("&udid=").append(TPNSManager.getUDID(context)).append("&map=").append(Base64.encodeToString(new JSONArray().toString().getBytes(), Base64.NO_WRAP)).append("&interval=").append("0");
        Log.i(TAG, "unmappingAll: " + sb.toString());
        new TPNSTask(context, TPNSManager.TPNS_TYPE_SYNCMAPPING).execute(new String[]{sb.toString()});
    }
}
