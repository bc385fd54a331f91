/*
 * Holds the shared settings for TPNS push requests: numeric request-type codes, the preference
 * file name and two base URLs, with URL starting as the foreign one and replaceable at runtime.
 * Its static helpers supply the device identifier, the locale language and a URL-ready model name.
 * getUDID caches its identifier both in a static field and in the "push_setting" preferences, so
 * the value stays the same across calls and restarts.
 */
package com.baidu.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

public class TPNSManager {
    private static final String TAG = TPNSManager.class.getSimpleName();

    /**
     * Request type codes 0 to 3 for register, mapping, unmapping and sync-mapping.
     */
    public final static int TPNS_TYPE_REGISTER = 0;
    public final static int TPNS_TYPE_MAPPING = 1;
    public final static int TPNS_TYPE_UNMAPPING = 2;
    public final static int TPNS_TYPE_SYNCMAPPING = 3;

    /**
     * Process-wide cache for getUDID; empty until the first successful call.
     */
    public static String PUSH_UDID = "";

    public static final String PUSH_PRE_NAME = "push_setting";

    public static final String FOREIGN_PUSH = "https://push.iotcplatform.com:7380/tpns?";
    public static final String CHINA_PUSH = "https://pushcn.iotcplatform.com:7380/apns/apns.php?";

    public static String URL = FOREIGN_PUSH;
    /**
     * Lookup order is the static cache, then "device_imei" in preferences, then Build.SERIAL +
     * Build.ID + Build.MODEL with spaces, dashes and dots removed, e.g. "ab-1", "X1.2", "M 7"
     * gives "ab1X12M7", which is saved for later runs.
     */
    public static String getUDID(Context context){
        if(TextUtils.isEmpty(PUSH_UDID)){
            SharedPreferences mSp = context.getSharedPreferences(PUSH_PRE_NAME, Context.MODE_PRIVATE);
            PUSH_UDID = mSp.getString("device_imei", null);
            if(TextUtils.isEmpty(PUSH_UDID)){
                try {
                    String serialNumber = Build.SERIAL;
                    String id =Build.ID;
                    String model = Build.MODEL;
                    PUSH_UDID = (serialNumber + id + model).replace(" ","").replace("-","").replace(".","");
                    mSp.edit().putString("device_imei",PUSH_UDID).apply();
                    return PUSH_UDID;
                }catch (Exception e){
                    e.printStackTrace();
                    // Nothing is cached on failure, so the next call tries to build the identifier
                    // again.
                    return "";
                }
            }

        }
        Log.i(TAG,"[getUDID]-UDID = " +PUSH_UDID);

        return PUSH_UDID;
    }

    public static String getLanguage(){

        // Two-letter language code of the default locale, e.g. "en", without the region.
        return  Locale.getDefault().getLanguage();
    }

    public static String get_model(){
        String model = Build.MODEL;
        // Only spaces are encoded, so "Pixel 3" becomes "Pixel%203"; other characters are left as
        // they are.
        model = model.replace(" ","%20");
        return model;
    }

}
