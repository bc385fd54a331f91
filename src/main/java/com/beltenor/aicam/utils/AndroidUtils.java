/*
 * Groups static helpers for the camera app: device time and time-zone lookups, classification of
 * the network type, centred toasts, and a family of modal dialogs built on CommonDialog. Each Dig
 * method creates a CommonDialog with its own integer variant, sets the window position, shows it
 * (DigSetError and DigDateFmt only when the activity is not finishing), then finds views by id in
 * that window and wires them up. Results go back through the CallBackCDiglog, CallBackCDiglog1,
 * CallBackDateFmt or CallBackDate interfaces. DigSetPassword writes SharedPreferences,
 * DigCheckPassword reads it, and DigErrorPassword updates the device database.
 */
package com.beltenor.aicam.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.SharedPreferencesUtils;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.beltenor.aicam.view.TimeView;
import com.dsw.calendar.views.CallBackDate;
import com.dsw.calendar.views.CircleCalendarView;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.TimeZoneUtils;
import com.tutk.kalay.R;

import java.util.Calendar;
import java.util.Locale;

public class AndroidUtils {



    public static final String key1 = "DIK";
    public static final String key2 = "UER";
    public static final String key3 = "ORL";

    /**
     * Returns the current time in epoch milliseconds. The default-zone Calendar does not change
     * this value, so it matches System.currentTimeMillis() at the moment of the call.
     */
    public static long getCurrentDTime(){
        Calendar calendar = Calendar.getInstance();
        return calendar.getTimeInMillis();
    }
    /**
     * Builds an 8-byte time record. TimeZoneUtils.utc2Local converts the gmt string from UTC into
     * zone tza, and the resulting fields are parsed as decimal numbers into fixed byte slots.
     */
    public static byte[] getUTCDateTime(String gmt,String tza,boolean isDST,boolean yy24h) {

        String date = TimeZoneUtils.utc2Local(gmt, "yyyy-MM-dd HH:mm:ss", tza, "yyyy-MM-dd HH:mm:ss a", "UTC");

        byte[] utc = new byte[8];

        // Splitting on spaces gives t[0] as the date and t[1] as the HH:mm:ss time; the trailing
        // am/pm marker in t[2] is not read. Fewer than two parts throw
        // ArrayIndexOutOfBoundsException, and a non-numeric field throws NumberFormatException
        // below.
        String[] t = date.split(" ");


        String[] t1 = t[0].split("-");
        String[] t2 = t[1].split(":");


        // Layout: bytes 0-1 hold the year through Packet.shortToByteArray_Little, then 2 the
        // month, 3 the day, 5 the hour, 6 the minute and 7 the second. Byte 4 is never written and
        // stays 0. For a time part of 14:07:09, bytes 5 to 7 become 14, 7 and 9.
        System.arraycopy(Packet.shortToByteArray_Little((short) Integer.parseInt(t1[0])), 0, utc, 0, 2);
        utc[2] = (byte) Integer.parseInt(t1[1]);
        utc[3] = (byte) Integer.parseInt(t1[2]);
        utc[5] = (byte) Integer.parseInt(t2[0]);
        utc[6] = (byte) Integer.parseInt(t2[1]);
        utc[7] = (byte) Integer.parseInt(t2[2]);
        return utc;
    }
    /**
     * Maps a time-zone value to its display label. It finds the index of timezome_val in
     * R.array.timezoom_value and reads the same index from R.array.timezoom_name, so both arrays
     * must keep the same order and length. With no match, k stays 0 and the first name is used.
     */
    public static String TimeZoomId(Activity xContext, String timezome_val) {

        String[] names = xContext.getResources().getStringArray(R.array.timezoom_name);
        String[] values = xContext.getResources().getStringArray(R.array.timezoom_value);
        int k = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(timezome_val)) {
                k = i;
                break;
            }
        }
        // Only the text before the first non-breaking space (char 160) is returned, so every name
        // must contain one. Otherwise indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        String v = names[k];
        // The debug log computes the same substring as the return statement, so a name without the
        // separator already throws here.
        Log.d("temp", v.indexOf("\u00A0") + "======ff========" + v + "|" + v.substring(0, v.indexOf((char) 160)));
        return v.substring(0, v.indexOf((char) 160));
    }

    /**
     * Same index lookup as TimeZoomId, but it returns the whole name, including the text after the
     * non-breaking space. An unmatched value again falls back to names[0].
     */
    public static String TimeZoomName(Activity xContext, String timezome_val) {

        String[] names = xContext.getResources().getStringArray(R.array.timezoom_name);
        String[] values = xContext.getResources().getStringArray(R.array.timezoom_value);
        int k = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(timezome_val)) {
                k = i;
                Log.d("temp", "------>" + timezome_val + "|");
                break;
            }
        }

        return names[k];
    }




    /**
     * Preference key under which DigSetPassword stores the app password and DigCheckPassword reads
     * it.
     */
    public static final String KEY_PWD = "userPwd";

    /**
     * Returns the weekday as 0 for Sunday through 6 for Saturday, because Calendar.DAY_OF_WEEK
     * runs from 1 to 7 starting on Sunday. month is 1-based and is converted to Calendar's 0-based
     * months. The time-of-day fields keep the current time. Calendar is lenient by default, so an
     * out-of-range day rolls into the next month.
     */
    public static int getWeekByYMD(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        return week - 1;
    }

    /**
     * HTTPDATA_USEREAL and CONFIG_HELP share the value 1 but belong to separate groups, so compare
     * these constants only within their own group.
     */
    public static final int HTTPDATA_USEREAL = 1;
    public static final int CONFIG_HELP = 1;
    public static final int CONFIG_ABOUT = 2;
    public static final int CONFIG_SERVER = 3;
    public static final int CONFIG_YSZC = 4;

    /**
     * Return codes of getNetWorkType. WAP means a mobile connection with a system default proxy
     * host set.
     */
    public static final int NETWORKTYPE_INVALID = 0;
    public static final int NETWORKTYPE_WAP = 1;
    public static final int NETWORKTYPE_2G = 2;
    public static final int NETWORKTYPE_3G = 3;
    public static final int NETWORKTYPE_WIFI = 4;


    //定义保存的key名
    public static final String KEY_AUTO_PREVIEW_IN_WIFI = "start_wifi_switch";
    public static final String KEY_AUTO_PREVIEW_IN_MOBILE = "start_mobile_switch";
    public int dateFmtPos = 0;


    /**
     * Classifies the active connection. No active network, or one not connected, gives
     * NETWORKTYPE_INVALID. Type name WIFI gives NETWORKTYPE_WIFI. MOBILE gives WAP when
     * Proxy.getDefaultHost() is non-empty, and otherwise 3G or 2G from isFastMobileNetwork. Any
     * other type name, such as ETHERNET, also stays NETWORKTYPE_INVALID. Type names are compared
     * ignoring case.
     */
    public static int getNetWorkType(Context xContext) {
        int mNetWorkType = NETWORKTYPE_INVALID;
        ConnectivityManager connectivityManager = (ConnectivityManager) xContext.getSystemService(Context.CONNECTIVITY_SERVICE); // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo(); // 获取网络连接管理的对象
        if (networkInfo != null && networkInfo.isConnected()) {  // 判断当前网络是否已经连接
            if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                mNetWorkType = NETWORKTYPE_WIFI;
            } else if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                String proxyHost = Proxy.getDefaultHost();
                // Example: an LTE connection with no proxy host makes isFastMobileNetwork return
                // true, so the result is NETWORKTYPE_3G (3). The 2G and 3G codes only separate
                // slow from fast links.
                mNetWorkType = TextUtils.isEmpty(proxyHost) ? (isFastMobileNetwork(xContext) ? NETWORKTYPE_3G : NETWORKTYPE_2G) : NETWORKTYPE_WAP;
            }
        }
        return mNetWorkType;
    }

    /**
     * Splits the telephony network type into fast (true) and slow (false) by the typical
     * throughput noted on each case. Any type not listed, including NETWORK_TYPE_UNKNOWN and newer
     * types, counts as slow.
     */
    private static boolean isFastMobileNetwork(Context xContext) {
        TelephonyManager telephonyManager = (TelephonyManager) xContext.getSystemService(Context.TELEPHONY_SERVICE);
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false; // ~ 50-100 kbps
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false; // ~ 14-64 kbps
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false;  // ~ 50-100 kbps
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true;  // ~ 400-1000 kbps
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;  // ~ 600-1400 kbps
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false;  // ~ 100 kbps
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true;  // ~ 2-14 Mbps
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true;  // ~ 700-1700 kbps
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true;  // ~ 1-23 Mbps
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;  // ~ 400-7000 kbps
            /*
             * Above API level 7, make sure to set android:targetSdkVersion
             * to appropriate level to use these
             */
            case TelephonyManager.NETWORK_TYPE_IDEN: // API level 8
                return false;  // ~25 kbps
            case TelephonyManager.NETWORK_TYPE_EVDO_B: // API level 9
                return true;  // ~ 5 Mbps
            case TelephonyManager.NETWORK_TYPE_LTE: // API level 11
                return true;  // ~ 10+ Mbps
            case TelephonyManager.NETWORK_TYPE_EHRPD: // API level 11
                return true;  // ~ 1-2 Mbps
            case TelephonyManager.NETWORK_TYPE_HSPAP: // API level 13
                return true;  // ~ 10-20 Mbps
            // Unknown
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            default:
                return false;
        }
    }

    /**
     * Short toast centred on the screen instead of the default bottom position.
     */
    public static void showToast(Context xContext, String hint) {
        Toast toastCenter = Toast.makeText(xContext, hint,
                Toast.LENGTH_SHORT);
        toastCenter.setGravity(Gravity.CENTER, 0, 0);
        toastCenter.show();

    }




    /**
     * Shows a one-button error dialog with errMsg as its text. OK calls resultOk and then
     * dismisses, and resultCancel is never called. The dialog is shown only if the activity is not
     * finishing, but its views are still looked up and wired either way.
     */
    public static void DigSetError(Activity xContext, String errMsg, CallBackCDiglog callBackCDiglog) {
        CommonDialog dialog = new CommonDialog(xContext, R.style.dialog, 7);

        Window window = dialog.getWindow();
        LayoutParams lp = new LayoutParams();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);

        if (!xContext.isFinishing()) dialog.show();
        TextView ok_button = window.findViewById(R.id.ok_button);

        TextView tv_dec = window.findViewById(R.id.tv_dec);
        // Concatenating with an empty string shows a null errMsg as the text "null". A missing
        // tv_dec is skipped.
        if (tv_dec != null) tv_dec.setText(errMsg + "");
       ok_button.setOnClickListener(new View.OnClickListener() {
       @Override public void onClick(View v) {

       callBackCDiglog.resultOk();
       dialog.dismiss();
       }
       });
    }

    /**
     * Result callback for the yes/no dialogs. DigErrorPassword, DigSetPassword and
     * DigCheckPassword call resultCancel from their cancel button; DigSetError, DigDeviceRemove,
     * DigUpgrade and DigCancelApp only ever call resultOk.
     */
    public interface CallBackCDiglog {
        void resultOk();

        void resultCancel();
    }

    /**
     * Variant whose resultOk carries strings. DigApPassword passes exactly one, the entered
     * password.
     */
    public interface CallBackCDiglog1 {
        void resultOk(String... strs);

        void resultCancel();
    }

    /**
     * Clears all three checkboxes, then selects the one at position 0, 1 or 2; any other value
     * leaves none selected. The callback fires with position only when it is non-null. Every
     * caller here passes null, so the click handlers report the choice themselves.
     */
    private static void setCheckBox(ImageView checkbox_fmt1, ImageView checkbox_fmt2, ImageView checkbox_fmt3, int position, CallBackDateFmt callBackDateFmt) {


        checkbox_fmt1.setSelected(false);
        checkbox_fmt2.setSelected(false);
        checkbox_fmt3.setSelected(false);
        if (position == 0) {
            checkbox_fmt1.setSelected(true);
        } else if (position == 1) {
            checkbox_fmt2.setSelected(true);
        } else if (position == 2) {
            checkbox_fmt3.setSelected(true);
        }
        if (callBackDateFmt != null)
            callBackDateFmt.resultOk(position);
    }
    public interface CallBackDateFmt {
        void resultOk(int dateFmt);
    }

    /**
     * Lets the user pick one of three date formats by index 0 to 2, with dateFmtPos marking the
     * current choice. Tapping an unselected box moves the selection, reports its index through
     * resultOk and dismisses. Tapping the box already selected does nothing. Cancel dismisses
     * without a callback.
     */
    public static void DigDateFmt(Activity xContext, int dateFmtPos, CallBackDateFmt callBackDateFmt) {
        CommonDialog dialog = new CommonDialog(xContext, R.style.dialog, 6);

        Window window = dialog.getWindow();
        LayoutParams lp = new LayoutParams();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        if (!xContext.isFinishing()) dialog.show();
        ImageView checkbox_fmt1 = window.findViewById(R.id.checkbox_fmt1);
        ImageView checkbox_fmt2 = window.findViewById(R.id.checkbox_fmt2);
        ImageView checkbox_fmt3 = window.findViewById(R.id.checkbox_fmt3);
        checkbox_fmt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkbox_fmt1.isSelected()) {
                    setCheckBox(checkbox_fmt1, checkbox_fmt2, checkbox_fmt3, 0, null);
                    callBackDateFmt.resultOk(0);
                  dialog.dismiss();
                }
            }
        });
        checkbox_fmt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkbox_fmt2.isSelected()) {
                    setCheckBox(checkbox_fmt1, checkbox_fmt2, checkbox_fmt3, 1, null);
                    callBackDateFmt.resultOk(1);
                    dialog.dismiss();
                }
            }
        });
        checkbox_fmt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkbox_fmt3.isSelected()) {
                    setCheckBox(checkbox_fmt1, checkbox_fmt2, checkbox_fmt3, 2, null);
                    callBackDateFmt.resultOk(2);
                    dialog.dismiss();
                }
            }
        });
        // The initial selection is applied after the listeners are set. It does not trigger them,
        // because setSelected is not a click.
        setCheckBox(checkbox_fmt1, checkbox_fmt2, checkbox_fmt3, dateFmtPos,null);
        TextView cancel_button = window.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Time picker anchored at the bottom: full width, with zero decor padding so it reaches the
     * screen edges, and not cancellable by the back key or an outside touch. No code here
     * dismisses it; the dialog and mCallBack are handed to the TimeView through setDig.
     */
    public static void DigTime(Context xContext, CallBackDate mCallBack ) {
        CommonDialog dialog = new CommonDialog(xContext, R.style.dialog, 5);

        Window window = dialog.getWindow();
        LayoutParams lp = new LayoutParams();

        window.getDecorView().setPadding(0, 0, 0, 0);
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        TimeView timeView = window.findViewById(R.id.timeV);
       timeView.setDig(dialog,mCallBack);
    }
    /**
     * Same bottom-anchored, non-cancellable layout as DigTime, but it hosts a CircleCalendarView
     * that receives the dialog and callback through setDig.
     */
    public static void DigCalendar(Context xContext,CallBackDate mCallBack) {
        CommonDialog dialog = new CommonDialog(xContext, R.style.dialog, 4);

        Window window = dialog.getWindow();
        LayoutParams lp = new LayoutParams();

        window.getDecorView().setPadding(0, 0, 0, 0);
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        CircleCalendarView calendarView = window.findViewById(R.id.circleMonthView);
        calendarView.setDig(dialog,mCallBack);
    }

    /**
     * Confirmation dialog: OK calls resultOk before dismissing, and Cancel only dismisses. Outside
     * touches do not close it.
     */
    public static void DigDeviceRemove(Context xContext, CallBackCDiglog callBackCDiglog) {
        CommonDialog dialog = new CommonDialog(xContext, R.style.dialog, 0);
        Window window = dialog.getWindow();
        LayoutParams lp = new LayoutParams();

        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView ok_button = window.findViewById(R.id.ok_button);
        TextView cancel_button = window.findViewById(R.id.cancel_button);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBackCDiglog.resultOk();
                dialog.dismiss();
            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }



    /**
     * @param upgradeType 为 2 时取消按钮不可用，对话框不可取消
     */
    public static void DigUpgrade(Context xContext, int upgradeType, String itemValue, String message, CallBackCDiglog callBackCDiglog) {
        // Update prompt with title itemValue and body message. OK calls resultOk and then
        // dismisses, and Cancel dismisses. The close icon btn_x is made visible and ends the whole
        // process with System.exit(0) instead of closing the dialog.
        CommonDialog dialog = new CommonDialog(xContext, R.style.dialog, 1);

        Window window = dialog.getWindow();
        LayoutParams lp = new LayoutParams();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView title = window.findViewById(R.id.dig_title);
        TextView dec = window.findViewById(R.id.dig_dec);
        TextView ok_button = window.findViewById(R.id.ok_button);
        TextView cancel_button = window.findViewById(R.id.cancel_button);
        ImageButton btn_x = window.findViewById(R.id.btn_x);
        btn_x.setVisibility(View.VISIBLE);
        title.setText(itemValue);
        dec.setText(message);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBackCDiglog.resultOk();
                dialog.dismiss();
            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.exit(0);
            }
        });
        // Forced-update mode must run after cancel_button.setOnClickListener, because setting a
        // listener makes a view clickable again. The grey colour shows the disabled state, and
        // setCancelable(false) also blocks the back key.
        if (upgradeType == 2) {
            cancel_button.setClickable(false);
            cancel_button.setTextColor(xContext.getResources().getColor(R.color.gray_transplate));
            dialog.setCancelable(false);
        }

    }
    /**
     * Same title-and-message layout variant 1 as DigUpgrade, but btn_x is not touched and there is
     * no forced mode. OK reports resultOk and dismisses, and Cancel just dismisses.
     */
    public static void DigCancelApp(Context xContext, String itemValue, String message, CallBackCDiglog callBackCDiglog) {
        CommonDialog dialog = new CommonDialog(xContext, R.style.dialog, 1);

        Window window = dialog.getWindow();
        LayoutParams lp = new LayoutParams();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView title = window.findViewById(R.id.dig_title);
        TextView dec = window.findViewById(R.id.dig_dec);
        TextView ok_button = window.findViewById(R.id.ok_button);
        TextView cancel_button = window.findViewById(R.id.cancel_button);
        title.setText(itemValue);
        dec.setText(message);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBackCDiglog.resultOk();
                dialog.dismiss();
            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * 设备错误密码
     */
    public static void DigErrorPassword(Context xContext, DeviceInfo mDevice, CallBackCDiglog callBackCDiglog) {
        // Asks for a device password. Input is limited to the characters in
        // R.string.password_digits and to at most 15 characters; the app password dialogs allow 8.
        CommonDialog dialog = new CommonDialog(xContext, R.style.dialog, 3);

        Window window = dialog.getWindow();
        LayoutParams lp = new LayoutParams();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        EditText ed_check_password = window.findViewById(R.id.ed_check_password);
        ed_check_password.setKeyListener(DigitsKeyListener.getInstance(xContext.getString(R.string.password_digits)));
        ed_check_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        ed_check_password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        ((TextView)(window.findViewById(com.hdl.ruler.R.id.title))).setText(xContext.getString(R.string.please_input_password));
        TextView ok_button = window.findViewById(R.id.ok_button);
        TextView cancel_button = window.findViewById(R.id.cancel_button);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fewer than 4 characters shows a toast and returns early, so the dialog stays
                // open and nothing is saved.
                if (ed_check_password.getText().toString().length() < 4) {
                    showToast(xContext, xContext.getString(R.string.help_config_page_new_password_dialog_password_length_err));
                    return;
                }
                // Devices are matched by reference, so the password is set only when mDevice is
                // the same object held in DeviceInfoFragment.DeviceList. The database update and
                // resultOk below run whether or not a match was found.
                for (DeviceInfo device : DeviceInfoFragment.DeviceList) {
                    if (device == mDevice) {

                        mDevice.setView_pwd(ed_check_password.getText().toString());

                        break;
                    }

                }


                DbHelperUtil.getInstance().update(mDevice);

                callBackCDiglog.resultOk();
                dialog.dismiss();
            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBackCDiglog.resultCancel();
                dialog.dismiss();
            }
        });
    }

    /**
     * 设置密码
     */
    public static void DigSetPassword(Context xContext, CallBackCDiglog callBackCDiglog) {
        // Sets the app password. Both fields accept at most 8 characters from
        // R.string.password_digits. OK needs at least 4 characters in the new field and identical
        // text in both fields; either failure shows a toast and leaves the dialog open. On
        // success, the password is saved under KEY_PWD before resultOk is called.
        CommonDialog dialog = new CommonDialog(xContext, R.style.dialog, 2);

        Window window = dialog.getWindow();
        LayoutParams lp = new LayoutParams();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        EditText ed_new_password = window.findViewById(R.id.ed_new_password);
        TextView ed_confirm_password = window.findViewById(R.id.ed_confirm_password);
        ed_new_password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        ed_new_password.setKeyListener(DigitsKeyListener.getInstance(xContext.getString(R.string.password_digits)));
        ed_new_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        ed_confirm_password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        ed_confirm_password.setKeyListener(DigitsKeyListener.getInstance(xContext.getString(R.string.password_digits)));
        ed_confirm_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        TextView ok_button = window.findViewById(R.id.ok_button);
        TextView cancel_button = window.findViewById(R.id.cancel_button);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ed_new_password.getText().toString().length() < 4) {
                    showToast(xContext, xContext.getString(R.string.help_config_page_new_password_dialog_password_length_err));
                    return;
                }
                if (!(ed_new_password.getText().toString().equals(ed_confirm_password.getText().toString()))) {
                    showToast(xContext, xContext.getString(R.string.help_config_page_new_password_dialog_not_same_err));
                } else {
                    SharedPreferencesUtils.setParam(xContext, KEY_PWD, ed_new_password.getText().toString());
                    callBackCDiglog.resultOk();
                    dialog.dismiss();
                }
            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBackCDiglog.resultCancel();
                dialog.dismiss();
            }
        });
    }

    /**
     * 校验密码
     */
    public static void DigCheckPassword(Context xContext, CallBackCDiglog callBackCDiglog) {
        // Checks the entered text against the password saved under KEY_PWD. Input is limited to 8
        // characters and must have at least 4, and a mismatch shows a toast and keeps the dialog
        // open. Unlike DigErrorPassword and DigSetPassword, no key listener restricts the
        // characters.
        CommonDialog dialog = new CommonDialog(xContext, R.style.dialog, 3);

        Window window = dialog.getWindow();
        LayoutParams lp = new LayoutParams();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        EditText ed_check_password = window.findViewById(R.id.ed_check_password);
        ed_check_password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        TextView ok_button = window.findViewById(R.id.ok_button);
        TextView cancel_button = window.findViewById(R.id.cancel_button);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ed_check_password.getText().toString().length() < 4) {
                    showToast(xContext, xContext.getString(R.string.help_config_page_new_password_dialog_password_length_err));
                    return;
                }
                // The typed text itself is passed as the fallback value to getParam, so the result
                // depends on what getParam returns when KEY_PWD has never been saved.
                String pwd = (String) SharedPreferencesUtils.getParam(xContext, KEY_PWD, ed_check_password.getText().toString());
                if (ed_check_password.getText().toString().equals(pwd)) {
                    callBackCDiglog.resultOk();
                    dialog.dismiss();
                } else {
                    showToast(xContext, xContext.getString(R.string.help_config_page_new_password_dialog_password_check_err));
                }
            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the dialog is dismissed before resultCancel is called, the reverse of the
                // order in DigErrorPassword and DigSetPassword.
                dialog.dismiss();
                callBackCDiglog.resultCancel();
            }
        });
    }
    /**
     * 热点密码
     */
    public static void DigApPassword(Context xContext, CallBackCDiglog1 callBackCDiglog) {
        // Collects a hotspot password of 4 to 63 characters from R.string.password_digits and
        // returns it as the single argument of resultOk. It reuses the check-password layout
        // variant 3, with the title replaced.
        CommonDialog dialog = new CommonDialog(xContext, R.style.dialog, 3);

        Window window = dialog.getWindow();
        LayoutParams lp = new LayoutParams();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        EditText ed_check_password = window.findViewById(R.id.ed_check_password);
        ed_check_password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(63)});
        ed_check_password.setKeyListener(DigitsKeyListener.getInstance(xContext.getString(R.string.password_digits)));
        TextView ok_button = window.findViewById(R.id.ok_button);
        TextView cancel_button = window.findViewById(R.id.cancel_button);
        ((TextView)(window.findViewById(com.hdl.ruler.R.id.title))).setText(xContext.getString(R.string.wifi_password));

        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ed_check_password.getText().toString().length() < 4) {
                    showToast(xContext, xContext.getString(R.string.help_config_page_new_password_dialog_password_length_err));
                    return;
                }
                callBackCDiglog.resultOk(ed_check_password.getText().toString());
                dialog.dismiss();

            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callBackCDiglog.resultCancel();
            }
        });
    }

    /**
     * Shows a loading dialog and returns it. The caller owns the dialog and must dismiss it, since
     * nothing here does. Outside touches do not close it.
     */
    public static CommonDialog showLoading(Context xContext) {
        CommonDialog dialog = new CommonDialog(xContext, R.style.dialog, 9);

        Window window = dialog.getWindow();
        LayoutParams lp = new LayoutParams();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * True when the configured language code ends with zh. This covers Chinese in every region,
     * such as zh-CN and zh-TW, because getLanguage() does not include the region.
     */
    public static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        Log.d("temp", locale +  "===========language========" + language);
        return language.endsWith("zh");
    }



}
