/*
 * Runs on the IntentService worker thread, so the blocking token fetch and database reads stay off
 * the main thread. sendRegistrationToServer stores the token in GooglePush's static fields,
 * registers it and then maps every stored device. Whether the token was sent is saved in the
 * default shared preferences under "sentTokenToServer". A local "registrationComplete" broadcast
 * is sent after both success and failure so listeners can react either way.
 */
package com.baidu.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

/**
 * Fetches the Firebase push token, registers it and maps the stored devices to it.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "InitCamActivity";
    private static final String[] TOPICS = {"global"};
    public RegistrationIntentService() {
        // The tag also names the worker thread the IntentService creates.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG," onHandleIntent ");
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        String token = null;

        try {
            token = FirebaseInstanceId.getInstance().getToken();
            Log.i(TAG, "GCM Registration Token: " + token);
            // Registration and device mapping run inside the try, so an exception from any of them
            // is recorded as not sent.
            sendRegistrationToServer(token);
            // A null token is skipped by sendRegistrationToServer without throwing, so it counts
            // as not sent.
            sharedPreferences.edit().putBoolean("sentTokenToServer", token != null).apply();
        } catch (Exception e) {
            Log.i(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }

        // Sent on both the success and the failure path, with no extras; receivers read the
        // outcome from "sentTokenToServer".
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }


    private void sendRegistrationToServer(String token) {
        Log.i(TAG, "token:"+token);

        if (token  != null) {

            // The static token and the start flag are set before register and the mapping loop
            // run.
            GooglePush.GOOGLE_TOKEN = token;
            GooglePush.mStartGoogle = true;
            GooglePush.register(this);
            check_mapping_list_google(this);
        }


    }

    /**
     * Maps every stored DeviceInfo row, not filtered by login user as isUIDExist is; a null or
     * empty list maps nothing.
     */
    public  void check_mapping_list_google(Context mContext){
        List<DeviceInfo> deviceInfo_list = DbHelperUtil.getInstance().search(DeviceInfo.class);
        String dev_uid = "";
        if (deviceInfo_list != null && deviceInfo_list.size() > 0) {

            for(int i =0 ;i < deviceInfo_list.size(); i++){
                dev_uid = deviceInfo_list.get(i).getDev_uid();

                GooglePush.mapping(mContext, dev_uid);
                Log.i(TAG, "绑定设备UID：" +dev_uid);

            }
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG," onCreate ");
    }
}
