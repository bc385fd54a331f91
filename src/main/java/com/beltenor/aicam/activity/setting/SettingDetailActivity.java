/*
 * Presents one camera-settings screen per vid value: network status, system info, recording mode,
 * SD card, password change, or date and time. Each case of initData relabels or swaps the layout,
 * wires its controls and sends a get request through mCamera. The camera calls receiveIOCtrlData,
 * which forwards the reply into a Handler; the handler decodes the reply bytes by message type and
 * fills the views. Set requests show layout_loading and post delayRun as a 20-second timeout. The
 * matching reply cancels that timeout, or the timeout hides the spinner and shows an error dialog.
 */
package com.beltenor.aicam.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.activity.SetWiFiActivity;
import com.beltenor.aicam.activity.TimeZoon.TimeZoonActivity;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.beltenor.aicam.utils.AndroidUtils;
import com.beltenor.aicam.view.ByteLimitWatcher;
import com.dsw.calendar.views.CallBackDate;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;
import com.tutk.IOTC.TimeZoneUtils;
import com.tutk.kalay.EventSettingsActivity;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Registers itself as the listener of the matched camera in onCreate and unregisters in onDestroy.
 * Of the listener callbacks, only receiveIOCtrlData does real work; the others just log or are
 * empty.
 */
public class SettingDetailActivity extends Activity implements IRegisterIOTCListener {

    private Context mContext;
    private TextView bar_title;
    private Button navigationbar_right;
    private RelativeLayout layout_loading;
    /**
     * The generic layout has seven numbered rows, each with a title, description, edit field,
     * check image and row container. Each vid case relabels the rows it uses and sets the rest to
     * GONE.
     */
    private TextView detail_title1, detail_title2, detail_title3, detail_title4, detail_title5, detail_title6, detail_title7;
    private TextView detail_dec1, detail_dec2, detail_dec3, detail_dec4, detail_dec5, detail_dec6, detail_dec7;
    private EditText edit1, edit2, edit3, edit4, edit5, edit6, edit7;
    private ImageView detail_checkbox1, detail_checkbox2, detail_checkbox3, detail_checkbox4, detail_checkbox5, detail_checkbox6, detail_checkbox7;
    private View detail_rel1, detail_rel2, detail_rel3, detail_rel4, detail_rel5, detail_rel6, detail_rel7;
    private ImageButton show_pwd_switch;//密码可视开关
    //-----------设置时间-----------
    private View setting_setdate, setting_setformat, setting_timezoom, setting_syntime, setting_settime;
    private TextView tvDate, tvTime, tvForamt, tvTimezone, tv_zx;
    private ImageView checkbox_zx, checkbox_phone;
    //-----------设置时间-----------
    private String tv_year, tv_month, tv_day, tv_hour, tv_mintue, tv_second;
    /**
     * Request code for EventSettingsActivity; onActivityResult reloads motion settings when it
     * returns RESULT_OK.
     */
    private static final int REQUEST_CODE_EVENT = 0X3;

    private int channel;
    private String uid;
    private String uuid;
    private int vid;
    /**
     * Set in onCreate to the first CameraList entry whose UID and UUID both match; stays null if
     * none matches. Every request in initData checks for null first.
     */
    private MyCamera mCamera = null;
    /**
     * First DeviceList entry with the same UID and UUID, or null; the recording calls require both
     * this and mCamera.
     */
    private DeviceInfo mDevice = null;
    /**
     * Time zone value as the device stores it, set by GET_SYSTIME_RESP, the phone-time button or
     * the result for request code 339. AndroidUtils.TimeZoomId turns it into the zone id used for
     * every conversion.
     */
    private String szTimeZone;
    /**
     * Date format code shown on tvForamt: 1 is MMDDYYYY, 2 is DDMMYYYY, and any other value is
     * YYYYMMDD.
     */
    private int nDateFmt;
    /**
     * Time format code; 0 selects checkbox_zx and is passed on as the boolean nTimeFmt == 0 to the
     * formatting and UTC helpers.
     */
    private int nTimeFmt;
    private Thread timeThread = null;
    private boolean isFlag = true;
    /**
     * Holds the new password from the request until the success reply, which saves it on mDevice.
     */
    private String tmp_newpw = "";
    private int bPushEnable;
    /**
     * Becomes true once the user picks a time or takes the phone time, and is passed to
     * getUTCDateTime when syncing.
     */
    private boolean changeTime = false;
    /**
     * The DST enable flag and offset, along with the begin and end blocks below, are parsed from
     * GET_SYSTIME_RESP and kept in these fields.
     */
    int nDstEnable;
    int nDstOffset;
    AVIOCTRLDEFs.SDstTimeInfo sDstBegin;
    AVIOCTRLDEFs.SDstTimeInfo sDstEnd;
    AVIOCTRLDEFs.STimeDay timeDayUTC;

    /**
     * Packs the four extras that onCreate reads back. vid chooses the screen: 2, 4, 5, 7, 11 and
     * 13 each have a case in initData; any other value leaves the generic layout with its default
     * title.
     */
    public static void startActivity(Context context, int vid, String uuid, String uid, int channel) {
        Intent intent = new Intent(context, SettingDetailActivity.class);
        intent.putExtra("vid", vid);
        intent.putExtra("uuid", uuid);
        intent.putExtra("uid", uid);
        intent.putExtra("channel", channel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.layout_setting_detail);
        bar_title = (TextView) findViewById(R.id.navigationbar_title);
        // Placeholder title; initData replaces it for every vid it handles.
        bar_title.setText(getResources().getString(R.string.title1));
        ImageView iv_bar_left = (ImageView) findViewById(R.id.iv_bar_left);
        iv_bar_left.setVisibility(View.VISIBLE);
        navigationbar_right = (Button) findViewById(R.id.navigationbar_right);
        iv_bar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);

        detail_title1 = (TextView) findViewById(R.id.detail_title1);
        detail_title2 = (TextView) findViewById(R.id.detail_title2);
        detail_title3 = (TextView) findViewById(R.id.detail_title3);
        detail_title4 = (TextView) findViewById(R.id.detail_title4);
        detail_title5 = (TextView) findViewById(R.id.detail_title5);
        detail_title6 = (TextView) findViewById(R.id.detail_title6);
        detail_title7 = (TextView) findViewById(R.id.detail_title7);
        detail_dec1 = (TextView) findViewById(R.id.detail_dec1);
        detail_dec2 = (TextView) findViewById(R.id.detail_dec2);
        detail_dec3 = (TextView) findViewById(R.id.detail_dec3);
        detail_dec4 = (TextView) findViewById(R.id.detail_dec4);
        detail_dec5 = (TextView) findViewById(R.id.detail_dec5);
        detail_dec6 = (TextView) findViewById(R.id.detail_dec6);
        detail_dec7 = (TextView) findViewById(R.id.detail_dec7);
        edit1 = (EditText) findViewById(R.id.edit1);
        edit2 = (EditText) findViewById(R.id.edit2);
        // Only the three password fields get a byte limit. ByteLimitWatcher is given a limit of
        // 15, and its overLimit callback shows the txt_Change_Password toast.
        edit3 = (EditText) findViewById(R.id.edit3);
        //--------密码限制------

        edit1.addTextChangedListener(new ByteLimitWatcher(edit1, new ByteLimitWatcher.ByteLimitTextWatcher() {
            @Override
            public void overLimit() {
                AndroidUtils.showToast(SettingDetailActivity.this, getString(R.string.txt_Change_Password));
            }
        }, 15));
        edit2.addTextChangedListener(new ByteLimitWatcher(edit2, new ByteLimitWatcher.ByteLimitTextWatcher() {
            @Override
            public void overLimit() {
                AndroidUtils.showToast(SettingDetailActivity.this, getString(R.string.txt_Change_Password));
            }
        }, 15));
        edit3.addTextChangedListener(new ByteLimitWatcher(edit3, new ByteLimitWatcher.ByteLimitTextWatcher() {
            @Override
            public void overLimit() {
                AndroidUtils.showToast(SettingDetailActivity.this, getString(R.string.txt_Change_Password));
            }
        }, 15));
        //--------密码限制------
        edit4 = (EditText) findViewById(R.id.edit4);
        edit5 = (EditText) findViewById(R.id.edit5);
        edit6 = (EditText) findViewById(R.id.edit6);
        edit7 = (EditText) findViewById(R.id.edit7);
        detail_checkbox1 = (ImageView) findViewById(R.id.detail_checkbox1);
        detail_checkbox2 = (ImageView) findViewById(R.id.detail_checkbox2);
        detail_checkbox3 = (ImageView) findViewById(R.id.detail_checkbox3);
        detail_checkbox4 = (ImageView) findViewById(R.id.detail_checkbox4);
        detail_checkbox5 = (ImageView) findViewById(R.id.detail_checkbox5);
        detail_checkbox6 = (ImageView) findViewById(R.id.detail_checkbox6);
        detail_checkbox7 = (ImageView) findViewById(R.id.detail_checkbox7);

        detail_rel1 = findViewById(R.id.detail_rel1);
        detail_rel2 = findViewById(R.id.detail_rel2);
        detail_rel3 = findViewById(R.id.detail_rel3);
        detail_rel4 = findViewById(R.id.detail_rel4);
        detail_rel5 = findViewById(R.id.detail_rel5);
        detail_rel6 = findViewById(R.id.detail_rel6);
        detail_rel7 = findViewById(R.id.detail_rel7);

        // Reads the extras, then looks up the live camera and the saved device by the same uid and
        // uuid pair. The comparisons ignore case, so differing letter case still matches.
        if (getIntent() != null) {
            vid = getIntent().getIntExtra("vid", 0);
            uuid = getIntent().getStringExtra("uuid");
            uid = getIntent().getStringExtra("uid");
            channel = getIntent().getIntExtra("channel", 0);

            // The first match wins and the loop breaks, so this screen registers for callbacks
            // exactly once, on that camera.
            for (MyCamera camera : InitCamActivity.CameraList) {
                if (camera != null && camera.getUID().equalsIgnoreCase(uid) && camera.getUUID().equalsIgnoreCase(uuid)) {
                    mCamera = camera;
                    mCamera.registerIOTCListener(this);
                    break;
                }
            }
            for (DeviceInfo deviceInfo : DeviceInfoFragment.DeviceList) {
                if (deviceInfo != null && deviceInfo.getDev_uid().equalsIgnoreCase(uid) && deviceInfo.UUID.equalsIgnoreCase(uuid)) {
                    mDevice = deviceInfo;
                    break;
                }
            }

        }
        // Runs after the lookups because several cases send a request through mCamera right away.
        initData();

    }

    private void initData() {
        // There is no default branch. An unhandled vid keeps the generic layout with title1 and
        // sends nothing.
        switch (vid) {
            case 2://网络状态
                bar_title.setText(getResources().getString(R.string.net_status));
                detail_title1.setText(getResources().getString(R.string.ip_address));
                detail_title2.setText(getResources().getString(R.string.subnet_masking));
                detail_title3.setText(getResources().getString(R.string.gateway));
                detail_title4.setText(getResources().getString(R.string.mac_address));
                detail_title5.setText(getResources().getString(R.string.primary_dns));
                detail_title6.setText(getResources().getString(R.string.secondary_dns));
                detail_title7.setText("");
                detail_rel7.setVisibility(View.GONE);
                // The reply arrives as GET_NETSTAT_RESP, which fills description rows 1 to 6 in
                // the order of the titles above.
                if (mCamera != null) {
                    mCamera.commandSMsgAVIoctrlGetNetStatReq();
                }
                break;
            case 11: //设置系统信息
                bar_title.setText(getResources().getString(R.string.sys_infor));
                // When the static AVIOCTRLDEFs.comp is "LO" (ignoring case), the rows are filled
                // from static fields already held in AVIOCTRLDEFs and no request is sent.
                // Otherwise a device-info request is sent and GET_DEVICEINFO_RESP fills four rows.
                if ("LO".equalsIgnoreCase(AVIOCTRLDEFs.comp)) {
                    detail_title1.setText(getResources().getString(R.string.soft_model));
                    detail_title2.setText(getResources().getString(R.string.soft_version));
                    detail_title3.setText(getResources().getString(R.string.product));
                    detail_title4.setText(getResources().getString(R.string.all_space));
                    detail_title5.setText(getResources().getString(R.string.available_space));
                    detail_dec1.setText(AVIOCTRLDEFs.model);
                    detail_dec2.setText(AVIOCTRLDEFs.ipcVersion);
                    detail_dec3.setText(AVIOCTRLDEFs.comp);
                    // A total of "0" after trimming shows no_sdcard in both capacity rows instead
                    // of the numbers.
                    if ("0".equals(AVIOCTRLDEFs.total.trim())) {
                        detail_dec4.setText(getResources().getString(R.string.no_sdcard));
                        detail_dec5.setText(getResources().getString(R.string.no_sdcard));
                    } else {
                        detail_dec4.setText(AVIOCTRLDEFs.total);
                        detail_dec5.setText(AVIOCTRLDEFs.free);
                    }
                    detail_rel6.setVisibility(View.GONE);
                    detail_rel7.setVisibility(View.GONE);
                } else {
                    detail_title1.setText(getResources().getString(R.string.txtName));
                    detail_title2.setText(getResources().getString(R.string.fir_version));
                    detail_title3.setText(getResources().getString(R.string.hardware_version));
                    detail_title4.setText(getResources().getString(R.string.serial));
                    detail_rel5.setVisibility(View.GONE);
                    detail_rel6.setVisibility(View.GONE);
                    detail_rel7.setVisibility(View.GONE);
                    if (mCamera != null) {
                        mCamera.SMsgAVIoctrlGetDevInfoReq();
                    }
                }
                break;
            // Rows 1 to 3 act as radio choices for the recording modes 0, 1 and 2. Row 4 is
            // hidden, yet its listener below would send mode 3.
            case 4://实时循环录像
                bar_title.setText(getString(R.string.remote_playback_player_page_record));
                detail_title1.setText(getString(R.string.close_recording));
                detail_checkbox1.setVisibility(View.VISIBLE);
                detail_title2.setText(getString(R.string.all_day_recording));
                detail_checkbox2.setVisibility(View.VISIBLE);
                detail_title3.setText(getString(R.string.event_recording));
                detail_checkbox3.setVisibility(View.VISIBLE);
                detail_rel4.setVisibility(View.GONE);
                detail_rel5.setVisibility(View.GONE);
                detail_rel6.setVisibility(View.GONE);
                detail_rel7.setVisibility(View.GONE);
                // GETRECORD_RESP marks the current mode once the reply arrives; until then no box
                // is selected.
                if (mCamera != null && mDevice != null) {
                    mCamera.commandSMsgAVIoctrlGetRecordReq(mDevice.getCamera_channel());
                }

                // Each box selects itself and clears the others before the device confirms. If the
                // set reply is non-zero, the handler asks for the real mode again so the boxes
                // return to the device state.
                detail_checkbox1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCamera == null || mDevice == null) return;
                        // Clicking the box that is already selected does nothing, so no duplicate
                        // set request is sent.
                        if (!detail_checkbox1.isSelected()) {
                            detail_checkbox1.setSelected(true);
                            detail_checkbox2.setSelected(false);
                            detail_checkbox3.setSelected(false);
                            detail_checkbox4.setSelected(false);
                            mCamera.commandSetRecordReq(mDevice.getCamera_channel(), 0);
                            // Any older timeout is cleared first, so only one 20-second delayRun
                            // is pending at a time; SETRECORD_RESP cancels it.
                            reMoveDelayRun();
                            layout_loading.setVisibility(View.VISIBLE);
                            handler.postDelayed(delayRun, 20 * 1000);
                        }
                    }
                });

                detail_checkbox2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCamera == null || mDevice == null) return;
                        if (!detail_checkbox2.isSelected()) {
                            detail_checkbox1.setSelected(false);
                            detail_checkbox2.setSelected(true);
                            detail_checkbox3.setSelected(false);
                            detail_checkbox4.setSelected(false);
                            reMoveDelayRun();
                            layout_loading.setVisibility(View.VISIBLE);
                            handler.postDelayed(delayRun, 20 * 1000);
                            mCamera.commandSetRecordReq(mDevice.getCamera_channel(), 1);
                        }
                    }
                });

                detail_checkbox3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCamera == null || mDevice == null) return;
                        if (!detail_checkbox3.isSelected()) {
                            detail_checkbox1.setSelected(false);
                            detail_checkbox2.setSelected(false);
                            detail_checkbox3.setSelected(true);
                            detail_checkbox4.setSelected(false);
                            reMoveDelayRun();
                            layout_loading.setVisibility(View.VISIBLE);
                            handler.postDelayed(delayRun, 20 * 1000);
                            mCamera.commandSetRecordReq(mDevice.getCamera_channel(), 2);
                        }
                    }
                });

                detail_checkbox4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCamera == null || mDevice == null) return;
                        if (!detail_checkbox4.isSelected()) {
                            detail_checkbox1.setSelected(false);
                            detail_checkbox2.setSelected(false);
                            detail_checkbox3.setSelected(false);
                            detail_checkbox4.setSelected(true);
                            reMoveDelayRun();
                            layout_loading.setVisibility(View.VISIBLE);
                            handler.postDelayed(delayRun, 20 * 1000);
                            mCamera.commandSetRecordReq(mDevice.getCamera_channel(), 3);
                        }
                    }
                });
                break;
            // Rows 1, 3 and 4 show capacity, mount state and free space from GET_SDCARD_RESP; row
            // 2 is hidden.
            case 5://Sd卡
                bar_title.setText("SD-Card");
                detail_title1.setText(getResources().getString(R.string.capacity));
                detail_title2.setText(getResources().getString(R.string.sd_format));
                detail_title3.setText(getResources().getString(R.string.mount));
                detail_title4.setText(getResources().getString(R.string.unused_capacity));
                detail_rel2.setVisibility(View.GONE);
                detail_rel5.setVisibility(View.GONE);
                detail_rel6.setVisibility(View.GONE);
                detail_rel7.setVisibility(View.GONE);
                Button btn_format = (Button) findViewById(R.id.btn_format);
                btn_format.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Formatting is sent only after the user confirms in the dialog; the reply
                        // shows format_sucess or format_fail.
                        AndroidUtils.DigCancelApp(SettingDetailActivity.this, getResources().getString(R.string.tips), getResources().getString(R.string.format_sd), new AndroidUtils.CallBackCDiglog() {
                            @Override
                            public void resultOk() {
                                if (mCamera != null) {
                                    mCamera.commandFormatExtStorageReq(0);
                                }
                            }

                            @Override
                            public void resultCancel() {

                            }
                        });
                    }
                });
                // The reply also decides whether btn_format is visible: it is hidden when the
                // status word is 0.
                if (mCamera != null) {
                    mCamera.commandSMsgAVIoctrlGetDiskInfoReq();
                }
                break;
            // Rows 1 to 3 become masked password fields, and row 4's check image becomes a
            // show-password toggle. The right bar button submits through btnListener.
            case 7:     //修改密码修改密码
                bar_title.setText(getResources().getString(R.string.set_password));
                navigationbar_right.setVisibility(View.VISIBLE);
                navigationbar_right.setBackgroundResource(R.drawable.btn_save_n);
                detail_title1.setText(getResources().getString(R.string.old_password));
                detail_title2.setText(getResources().getString(R.string.help_config_page_new_password_dialog_new_password_placeholder));
                detail_title3.setText(getResources().getString(R.string.help_config_page_new_password_dialog_confirm_password_placeholder));
                detail_title4.setText(getResources().getString(R.string.showpassword));
                edit1.setVisibility(View.VISIBLE);
                edit2.setVisibility(View.VISIBLE);
                edit3.setVisibility(View.VISIBLE);
                edit1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                edit2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                edit3.setTransformationMethod(PasswordTransformationMethod.getInstance());
                detail_checkbox4.setVisibility(View.VISIBLE);
                detail_checkbox4.setImageResource(R.drawable.remote_toggle_selector);
                detail_rel5.setVisibility(View.GONE);
                detail_rel6.setVisibility(View.GONE);
                detail_rel7.setVisibility(View.GONE);

                navigationbar_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnListener(v);
                    }
                });
                // Toggles masking on all three fields together. The selected flag is flipped
                // inside post, so it changes only after this click has been handled. The
                // transformation methods change at once, based on the flag as it stood before the
                // click.
                detail_checkbox4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (detail_checkbox4.isSelected()) {
                            detail_checkbox4.post(new Runnable() {
                                @Override
                                public void run() {
                                    detail_checkbox4.setSelected(false);
                                }
                            });
                            edit1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            edit2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            edit3.setTransformationMethod(PasswordTransformationMethod.getInstance());

                        } else {
                            detail_checkbox4.post(new Runnable() {
                                @Override
                                public void run() {
                                    detail_checkbox4.setSelected(true);

                                }
                            });
                            edit1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            edit2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            edit3.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        }

                        // Changing the transformation method can move the cursor, so the cursor of
                        // each non-empty field is put back at the end of its text.
                        CharSequence text = edit1.getText().toString();
                        if (!TextUtils.isEmpty(text))
                            edit1.setSelection(text.length());
                        CharSequence text1 = edit2.getText().toString();
                        if (!TextUtils.isEmpty(text1))
                            edit2.setSelection(text1.length());
                        CharSequence text2 = edit3.getText().toString();
                        if (!TextUtils.isEmpty(text2))
                            edit3.setSelection(text2.length());

                    }
                });
                break;
            // This screen uses a different layout. setContentView replaces the whole view tree, so
            // the title, back button, right button and loading views are looked up again. Without
            // this, delayRun and the time replies would update views that are no longer shown.
            case 13://时间设置
                setContentView(R.layout.layout_setting_data);
                bar_title = (TextView) findViewById(R.id.navigationbar_title);
                ImageView iv_bar_left = (ImageView) findViewById(R.id.iv_bar_left);
                iv_bar_left.setVisibility(View.VISIBLE);
                navigationbar_right = (Button) findViewById(R.id.navigationbar_right);
                iv_bar_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                bar_title.setText(getResources().getString(R.string.date_time));
                layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
                setting_setdate = findViewById(R.id.setting_setdate);
                tvDate = (TextView) findViewById(R.id.tvDate);
                tvTime = (TextView) findViewById(R.id.tvTime);
                tvForamt = (TextView) findViewById(R.id.tvForamt);
                tv_zx = (TextView) findViewById(R.id.tv_zx);
                tvTimezone = (TextView) findViewById(R.id.tvTimezone);
                checkbox_zx = (ImageView) findViewById(R.id.checkbox_zx);
                checkbox_phone = (ImageView) findViewById(R.id.checkbox_phone);
                setting_settime = findViewById(R.id.setting_settime);
                setting_setformat = findViewById(R.id.setting_setformat);
                setting_timezoom = findViewById(R.id.setting_timezoom);
                setting_syntime = findViewById(R.id.setting_syntime);

                // GET_SYSTIME_RESP fills the date, time, format, 12/24 box and zone, and sets the
                // tv_ parts that the edit listeners and sync use.
                if (mCamera != null) {
                    mCamera.commandSMsgAVIoctrlGetSystemTimeReq();
                }
                // Picks a date in a calendar dialog. Month and day are padded to two digits, so
                // month 3 and day 7 become "03" and "07". The result is shown in the current
                // nDateFmt.
                setting_setdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AndroidUtils.DigCalendar(SettingDetailActivity.this, new CallBackDate() {
                            @Override
                            public void resultOk(Object year, Object month, Object day) {
                                tv_year = String.valueOf(year);
                                tv_month = String.valueOf(month);
                                if (tv_month.length() == 1) tv_month = "0" + tv_month;
                                tv_day = String.valueOf(day);
                                if (tv_day.length() == 1) tv_day = "0" + tv_day;
                                // Format code 3 is passed wherever the source is the
                                // tv_year-tv_month-tv_day string built here.
                                tvDate.setText(TimeZoneUtils.dateFormatConvert(tv_year + "-" + tv_month + "-" + tv_day, 3, nDateFmt, AndroidUtils.TimeZoomId(SettingDetailActivity.this, szTimeZone)));

                            }
                        });

                    }
                });
                setting_settime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AndroidUtils.DigTime(SettingDetailActivity.this, new CallBackDate() {
                            @Override
                            public void resultOk(Object shi, Object fen, Object miao) {
                                // The wheel values are cast straight to String, so the time dialog
                                // has to return strings. The new time is joined with the stored
                                // date, which is "null" text if no date has been set yet.
                                tv_hour = (String) shi;
                                tv_mintue = (String) fen;
                                tv_second = (String) miao;
                                changeTime = true;
                                String newTime = tv_year + "-" + tv_month + "-" + tv_day + " " + tv_hour + ":" + tv_mintue + ":" + tv_second;
                                tvTime.setText(TimeZoneUtils.timeFormatConvert(newTime, true, nTimeFmt == 0, AndroidUtils.TimeZoomId(SettingDetailActivity.this, szTimeZone)));
                            }
                        });

                    }
                });
                // Changing the format converts the text already in tvDate from the old code to the
                // new one, so old_datefmt must be saved before nDateFmt is overwritten.
                setting_setformat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AndroidUtils.DigDateFmt(SettingDetailActivity.this, nDateFmt, new AndroidUtils.CallBackDateFmt() {
                            @Override
                            public void resultOk(int dateFmt) {
                                int old_datefmt = nDateFmt;
                                nDateFmt = dateFmt;
                                if (nDateFmt == 1) {
                                    tvForamt.setText("MMDDYYYY");
                                } else if (nDateFmt == 2) {
                                    tvForamt.setText("DDMMYYYY");
                                } else {
                                    tvForamt.setText("YYYYMMDD");
                                }
                                tvDate.setText(TimeZoneUtils.dateFormatConvert(tvDate.getText().toString(), old_datefmt, nDateFmt, AndroidUtils.TimeZoomId(SettingDetailActivity.this, szTimeZone)));
                            }
                        });

                    }
                });
                // Flips nTimeFmt between 0 (box selected) and 1, then reformats the stored time to
                // match.
                checkbox_zx.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a date there is no time to reformat, so the click is ignored.
                        if (TextUtils.isEmpty(tv_year)) return;
                        if (checkbox_zx.isSelected()) {
                            checkbox_zx.setSelected(false);
                            nTimeFmt = 1;
                        } else {
                            checkbox_zx.setSelected(true);
                            nTimeFmt = 0;
                        }
                        String newTime = tv_year + "-" + tv_month + "-" + tv_day + " " + tv_hour + ":" + tv_mintue + ":" + tv_second;
                        tvTime.setText(TimeZoneUtils.timeFormatConvert(newTime, true, nTimeFmt == 0, AndroidUtils.TimeZoomId(SettingDetailActivity.this, szTimeZone)));
                    }
                });
                // Copies the phone's zone, date and time into the screen fields without sending
                // anything; sync sends them. The box only flashes, because a delayed post clears
                // it 200 ms later.
                checkbox_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setSelected(!v.isSelected());
                        // Every ":00" is removed from the phone's zone string, and the first
                        // timezoom_name entry containing the rest is used. timezoom_value is the
                        // parallel array, so the same index gives szTimeZone. If no entry matches,
                        // the zone stays as it was.
                        String currentTimeZone = TimeZoneUtils.getCurrentTimeZone().replace(":00", "");
                        Log.i("LDF", "  currentTimeZone = " + currentTimeZone);
                        String[] mTimezoonName = getResources().getStringArray(R.array.timezoom_name);
                        String[] mTimezoonValue = getResources().getStringArray(R.array.timezoom_value);
                        for (int i = 0; i < mTimezoonName.length; i++) {
                            if (mTimezoonName[i].contains(currentTimeZone)) {
                                szTimeZone = mTimezoonValue[i];
                                tvTimezone.setText(mTimezoonName[i]);
                                break;
                            }
                        }
                        // The pattern yields "yyyy-MM-dd HH:mm:ss", so splitting on the space,
                        // then on "-" and ":", always gives three date parts and three time parts
                        // in a fixed order.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = new Date();//获取当前时间
                        String currentTime = dateFormat.format(date);//格式化
                        String[] dateAndTime = currentTime.split(" ");
                        String[] dateParts = dateAndTime[0].split("-");
                        tv_year = dateParts[0];
                        tv_month = dateParts[1];
                        tv_day = dateParts[2];
                        tvDate.setText(TimeZoneUtils.dateFormatConvert(tv_year + "-" + tv_month + "-" + tv_day, 3, nDateFmt, AndroidUtils.TimeZoomId(SettingDetailActivity.this, szTimeZone)));
                        String[] timeParts = dateAndTime[1].split(":");
                        tv_hour = timeParts[0];
                        tv_mintue = timeParts[1];
                        tv_second = timeParts[2];
                        changeTime = true;
                        tvTime.setText(TimeZoneUtils.timeFormatConvert(currentTime, true, nTimeFmt == 0, AndroidUtils.TimeZoomId(SettingDetailActivity.this, szTimeZone)));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkbox_phone.setSelected(false);
                            }
                        }, 200);


                    }
                });
                // Opens the zone list; the chosen zone is applied in onActivityResult under
                // request code 339.
                setting_timezoom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TimeZoonActivity.startActivity(SettingDetailActivity.this);

                    }
                });
                setting_syntime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Syncing needs a camera and a known date and time. tv_year is empty until
                        // the device reply, the calendar or the phone-time button fills it, and
                        // tv_hour until the device reply, the time wheels or that button fills it.
                        // Otherwise the not_get_camera toast is shown and nothing is sent.
                        if (mCamera != null && !TextUtils.isEmpty(tv_year) && !TextUtils.isEmpty(tv_hour)) {
                            String time = tv_year + "-" + tv_month + "-" + tv_day + " " + tv_hour + ":" + tv_mintue + ":" + tv_second;
                            // The stored local date and time are turned into UTC bytes using the
                            // selected zone's id. The request also carries the raw zone value and
                            // both format codes, so one sync also saves the formats.
                            byte[] utcDateTime = AndroidUtils.getUTCDateTime(time, AndroidUtils.TimeZoomId(SettingDetailActivity.this, szTimeZone), changeTime || nTimeFmt == 0, nTimeFmt == 0);
                            mCamera.commandSMsgAVIoctrlSetSystemTimeReq(utcDateTime, szTimeZone, nDateFmt, nTimeFmt);
                            // Arms the 20-second timeout, which SET_SYSTIME_RESP cancels.
                            reMoveDelayRun();
                            layout_loading.setVisibility(View.VISIBLE);
                            handler.postDelayed(delayRun, 20 * 1000);
                        } else {
                            AndroidUtils.showToast(SettingDetailActivity.this, getResources().getString(R.string.not_get_camera));
                        }
                    }
                });
                if (mCamera != null) {
                    mCamera.commandSMsgAVIoctrlGetSystemTimeReq();
                }
                break;
        }
    }

    /**
     * Runs only when a set reply has not come within 20 seconds: it hides the spinner and shows
     * the txtTimeout dialog. Both dialog callbacks do nothing.
     */
    private Runnable delayRun = new Runnable() {
        public void run() {
            layout_loading.setVisibility(View.GONE);
            AndroidUtils.DigSetError(SettingDetailActivity.this, getText(R.string.txtTimeout).toString(), new AndroidUtils.CallBackCDiglog() {
                @Override
                public void resultOk() {

                }

                @Override
                public void resultCancel() {
                }
            });
        }
    };

    /**
     * Cancels a pending timeout on the shared handler. It is called before each new post and in
     * each set-reply case, so a late timeout never follows a reply.
     */
    private void reMoveDelayRun() {
        if (delayRun != null) {
            handler.removeCallbacks(delayRun);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Posting with a 0 delay runs initEventSettings on a later turn of the main loop, after
        // this callback has returned.
        if (requestCode == REQUEST_CODE_EVENT) {
            if (resultCode == Activity.RESULT_OK) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initEventSettings();
                    }
                }, 0);

            }
        } else if (requestCode == 339) {
            // Any other request code is ignored; for request code 339 the result must carry a
            // "value" extra (the device zone) and a "name" extra (the label).
            if (resultCode == RESULT_OK) {
                //通过返回值取得当前的Activity窗口数据
                Bundle bundle = data.getExtras();
                szTimeZone = bundle.getString("value");
                tvTimezone.setText(bundle.getString("name"));
                Log.d("temp", "时区:" + bundle.getString("name") + "值:" + szTimeZone);
            }
        }
    }

    /**
     * Sends a motion-detection get request to the camera; it does nothing when no camera matched.
     */
    private void initEventSettings() {
        if (mCamera != null) {
            mCamera.commandGetMotionDetect();
        }
    }

    /**
     * Dispatches by view id. In this class it is called only from the right bar button of the
     * password screen. The other ids send the matching camera request or open another screen.
     */
    public void btnListener(View v) {
        switch (v.getId()) {
            case R.id.btn_network:
                if (mCamera != null) {
                    mCamera.commandSMsgAVIoctrlGetNetStatReq();
                }
                break;
            case R.id.btn_systemInfo:
                if (mCamera != null) {
                    mCamera.SMsgAVIoctrlGetDevInfoReq();
                }
                break;
            case R.id.btn_date:
                if (mCamera != null) {
                    mCamera.commandSMsgAVIoctrlGetSystemReq();
                }
                break;
            case R.id.btn_sdcard:
                if (mCamera != null) {
                    mCamera.commandSMsgAVIoctrlGetDiskInfoReq();
                }
                break;
            case R.id.btn_record:
                if (mCamera != null && mDevice != null) {
                    mCamera.commandSetRecordReq(mDevice.getCamera_channel(), 0);
                }
                break;
            case R.id.btn_md:
                // Opens event settings for this device; a RESULT_OK return triggers
                // initEventSettings through onActivityResult.
                Intent intent = new Intent(this, EventSettingsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("dev_uuid", mDevice.UUID);
                bundle.putString("dev_uid", mDevice.getDev_uid());
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_EVENT);
                break;
            case R.id.btn_reboot:
                if (mCamera != null) {
                    mCamera.commandSMsgAVIoctrlRebootReq();
                }
                break;
            case R.id.btn_fhcc:
                if (mCamera != null) {
                    mCamera.commandSMsgAVIoctrlDefaultReq();
                }
                break;
            case R.id.btn_wifi_list:
                if (mCamera != null) {
                    mCamera.commandListWifiApReq();
                }
                break;
            case R.id.btn_wifi_connect:
                Bundle bundle2 = new Bundle();
                bundle2.putString("dev_nickname", mDevice.getDev_nickname());
                bundle2.putString("dev_uid", uid);
                bundle2.putString("dev_uuid", uuid);
                Intent intent2 = new Intent(this, SetWiFiActivity.class);
                intent2.putExtras(bundle2);
                startActivity(intent2);
                break;

            case R.id.btn_display:
                if (mCamera != null && mDevice != null) {
                    mCamera.commandSMsgAVIoctrlGetVideoModeReq(mDevice.getCamera_channel());
                }
                break;
            // Checks the input in order: old or new password empty, then new and confirm differ,
            // then length outside 1 to 16. Each failure shows its own toast and returns before
            // anything is sent.
            case R.id.navigationbar_right://确定更改密码
                String oldPwd = edit1.getText().toString();
                String newPwd = edit2.getText().toString();
                String confirmPwd = edit3.getText().toString();
                if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
                    AndroidUtils.showToast(this, getResources().getString(R.string.password_cannot_empt));
                    return;
                } else if (!newPwd.equals(confirmPwd)) {
                    AndroidUtils.showToast(this, getResources().getString(R.string.help_config_page_new_password_dialog_not_same_err));
                    return;
                }
                if (newPwd.length() < 1 || newPwd.length() > 16) {
                    AndroidUtils.showToast(this, getText(R.string.txt_Change_Password).toString());
                    return;
                }
                // tmp_newpw is stored only when a request is actually sent, so a success reply
                // saves what was sent.
                if (mCamera != null) {
                    tmp_newpw = newPwd;
                    mCamera.commandSetPasswordWithOld(oldPwd, newPwd);
                }
                break;

        }
    }

    /**
     * Unregistering stops replies from reaching a handler whose views belong to a closed screen.
     */
    @Override
    protected void onDestroy() {
        if (mCamera != null) {
            mCamera.unregisterIOTCListener(this);
        }
        // A pending set request's timeout no longer fires on this screen.
        reMoveDelayRun();
        // A time thread, if one exists, is told to stop by clearing isFlag and is interrupted.
        if (timeThread != null) {
            isFlag = false;
            timeThread.interrupt();
        }
        super.onDestroy();
    }

    /**
     * Created as a field of the activity, which is built on the main thread, so its messages run
     * there and may touch views. Each message carries the reply type in what, with the channel and
     * raw bytes in its data bundle.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();
            int avChannel = bundle.getInt("avChannel");
            byte[] dataBuf = bundle.getByteArray("data");
            int ret = bundle.getInt("ret", -1);
            St_SInfo info = new St_SInfo();
            switch (msg.what) {
                // The first four bytes of each simple reply are a little-endian result, and 0
                // means success.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_RESP:
                    int result = Packet.byteArrayToInt_Little(dataBuf, 0);
                    // On success the new password is saved on the device record and written to the
                    // database. The camera then reconnects with it, and the screen closes; any
                    // other result only shows modify_fail.
                    if (result == 0) {
                        AndroidUtils.showToast(SettingDetailActivity.this, getResources().getString(R.string.modify_sucess));
                        AndroidUtils.showToast(SettingDetailActivity.this, getText(R.string.modify_sucess).toString());


                        mDevice.setView_pwd(tmp_newpw);
                        DbHelperUtil.getInstance().update(mDevice);
                        mCamera.disconnect();
                        mCamera.connect(mDevice.getDev_uid());
                        finish();
                    } else {
                        AndroidUtils.showToast(SettingDetailActivity.this, getResources().getString(R.string.modify_fail));
                    }
                    Log.d("temp", "IOTYPE_USER_IPCAM_SETPASSWORD_RESP>>>>>result:" + result);
                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP:
                    result = Packet.byteArrayToInt_Little(dataBuf, 0);
                    if (result == 0) {
                        AndroidUtils.showToast(SettingDetailActivity.this, getResources().getString(R.string.format_sucess));
                    } else {
                        AndroidUtils.showToast(SettingDetailActivity.this, getResources().getString(R.string.format_fail));
                    }
                    Log.d("temp", "IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP>>>>>result:" + result);
                    break;
                // These environment, video-mode, PIR, reboot and default cases decode only the
                // first fields of the reply and log them; no view changes.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ENVIRONMENT_RESP:
                    result = Packet.byteArrayToInt_Little(dataBuf, 0);
                    Log.d("temp", "IOTYPE_USER_IPCAM_GET_ENVIRONMENT_RESP>>>>>result:" + result);
                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ENVIRONMENT_RESP:
                    result = Packet.byteArrayToInt_Little(dataBuf, 0);
                    Log.d("temp", "IOTYPE_USER_IPCAM_SET_ENVIRONMENT_RESP>>>>>result:" + result);
                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP:
                    int _channel = Packet.byteArrayToInt_Little(dataBuf, 0);
                    int mode = Packet.byteToInt(dataBuf, 4);
                    Log.d("temp", "IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP>>>>>channel:" + _channel + "  mode:" + mode);
                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEOMODE_RESP:
                    result = Packet.byteArrayToInt_Little(dataBuf, 0);
                    Log.d("temp", "IOTYPE_USER_IPCAM_SET_VIDEOMODE_RESP>>>>>result:" + result);
                    break;
                // Layout used here: the UTC time block comes first, then a 32-byte zone string at
                // 8, a date format byte at 40 and a time format byte at 41. After that come a DST
                // flag at 43, a 4-byte DST offset at 44, and DST begin and end blocks at 48 and
                // 56.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_SYSTIME_RESP:
                    timeDayUTC = new AVIOCTRLDEFs.STimeDay(dataBuf);
                    szTimeZone = Packet.byteArrayToString(dataBuf, 8, 32);//下标8 长度32
                    nDateFmt = Packet.byteToInt(dataBuf, 40);//下标40 长度1
                    nTimeFmt = Packet.byteToInt(dataBuf, 41);//下标41 长度1
                    Log.d("temp", nDateFmt + "||||" + szTimeZone + "|||" + nTimeFmt);
                    nDstEnable = Packet.byteToInt(dataBuf, 43);//下标43 长度1
                    nDstOffset = Packet.byteArrayToInt_Little(dataBuf, 44);//下标44 长度4
                    sDstBegin = AVIOCTRLDEFs.byteArrayToSDstTimeInfo(dataBuf, 48);//下标48
                    sDstEnd = AVIOCTRLDEFs.byteArrayToSDstTimeInfo(dataBuf, 56);//下标56
                    // The device sends UTC; converting with its own zone gives the local parts
                    // that the edit dialogs and sync work from.
                    String timeZoonid = AndroidUtils.TimeZoomId(SettingDetailActivity.this, szTimeZone);
                    String[] times = timeDayUTC.localDateTime(timeZoonid);
                    // Sync sends these six parts, so they must be filled before sync. This reply,
                    // the date and time dialogs and the phone button are what fill them.
                    tv_year = times[0];
                    tv_month = times[1];
                    tv_day = times[2];
                    tv_hour = times[3];
                    tv_mintue = times[4];
                    tv_second = times[5];
                    String curTime = tv_year + "-" + tv_month + "-" + tv_day;
                    tvDate.setText(TimeZoneUtils.dateFormatConvert(curTime, 3, nDateFmt, AndroidUtils.TimeZoomId(SettingDetailActivity.this, szTimeZone)));//获取当前日期
                    if (nDateFmt == 1) {
                        tvForamt.setText("MMDDYYYY");
                    } else if (nDateFmt == 2) {
                        tvForamt.setText("DDMMYYYY");
                    } else {
                        tvForamt.setText("YYYYMMDD");
                    }
                    if (nTimeFmt == 0) {
                        checkbox_zx.setSelected(true);
                    } else {
                        checkbox_zx.setSelected(false);
                    }
                    // dispTime builds the shown time straight from the UTC block, in 12- or
                    // 24-hour style from the nTimeFmt == 0 flag.
                    String curTime1 = timeDayUTC.dispTime(timeZoonid, nTimeFmt == 0);
                    tvTime.setText(curTime1);
                    tvTimezone.setText(AndroidUtils.TimeZoomName(SettingDetailActivity.this, szTimeZone));
                    break;
                // Ends the sync wait from the date screen: the timeout is cancelled, the spinner
                // hidden, and a toast tells whether the device accepted the time.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_SYSTIME_RESP:
                    reMoveDelayRun();
                    layout_loading.setVisibility(View.GONE);
                    result = Packet.byteArrayToInt_Little(dataBuf, 0);
                    Log.d("temp", "IOTYPE_USER_IPCAM_SET_SYSTIME_RESP>>>>>result:" + result);
                    if (result == 0) {
                        AndroidUtils.showToast(SettingDetailActivity.this, getResources().getString(R.string.syncTime_succe));
                    } else {
                        AndroidUtils.showToast(SettingDetailActivity.this, getResources().getString(R.string.syncTime_fail));
                    }

                    break;
                // This reply is laid out as a flag byte at 0, a byte at 1, a 2-byte value at 2 and
                // a 64-byte string at 4. Then come 64-byte strings at 68, 164, 228 and 292, and a
                // byte at 356. All of them are only logged.
                case 805306373:
                    int bEnable = Packet.byteToInt(dataBuf, 0);
                    int bSsl = Packet.byteToInt(dataBuf, 1);
                    int nPort = Packet.byteArrayToShort_Little(dataBuf, 2);
                    String szHost = Packet.byteArrayToString(dataBuf, 4, 64);
                    String szSender = Packet.byteArrayToString(dataBuf, 68, 64);
                    String szRecipient1 = Packet.byteArrayToString(dataBuf, 164, 64);
                    String szRecipient2 = Packet.byteArrayToString(dataBuf, 228, 64);
                    String szRecipient3 = Packet.byteArrayToString(dataBuf, 292, 64);
                    int bAttachment = Packet.byteToInt(dataBuf, 356);
                    Log.d("temp", "IOTYPE_USER_IPCAM_GET_EMAIL_RESP>>>>>>bEnable:" + bEnable + " bSsl:" + bSsl + " nPort:" + nPort + " szHost:" + szHost + " szSender:" + szSender + " szRecipient1:" + szRecipient1 + " szRecipient2:" + szRecipient2 + " szRecipient3:" + szRecipient3 + " bAttachment:" + bAttachment);

                    break;
                case 805306375:
                    result = Packet.byteArrayToInt_Little(dataBuf, 0);
                    Log.d("temp", "IOTYPE_USER_IPCAM_SET_EMAIL_RESP>>>>>result:" + result);
                    break;
                // Name and time overlay settings are decoded at fixed offsets and logged only.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_OSD_RESP:
                    int _bNameShow = Packet.byteToInt(dataBuf, 0);
                    int _nNameXPos = Packet.byteArrayToShort_Little(dataBuf, 4);
                    int _nNameYPos = Packet.byteArrayToShort_Little(dataBuf, 6);
                    String _szName = Packet.byteArrayToString(dataBuf, 8, 32);
                    int _bTimeShow = Packet.byteToInt(dataBuf, 40);
                    int _nTimeXPos = Packet.byteArrayToShort_Little(dataBuf, 44);
                    int _nTimeYPos = Packet.byteArrayToShort_Little(dataBuf, 46);
                    Log.d("temp", "IOTYPE_USER_IPCAM_GET_OSD_RESP>>>>>>_bNameShow:" + _bNameShow + " _nNameXPos:" + _nNameXPos + " _nNameYPos:" + _nNameYPos + " _szName:" + _szName + " _bTimeShow:" + _bTimeShow + " _nTimeXPos:" + _nTimeXPos + "_nTimeYPos:" + _nTimeYPos);
                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_OSD_RESP:
                    result = Packet.byteArrayToInt_Little(dataBuf, 0);
                    Log.d("temp", "IOTYPE_USER_IPCAM_SET_OSD_RESP>>>>>result:" + result);
                    break;
                // Total and free are divided by 1024 with integer division and shown with "M"; a
                // total of 2048 shows "2M". Status, read as a whole word at offset 8, alone
                // decides the format and mount texts.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_SDCARD_RESP:
                    int nTotal = Packet.byteArrayToInt_Little(dataBuf, 0);
                    int nFree = Packet.byteArrayToInt_Little(dataBuf, 4);
                    int nStatus = Packet.byteArrayToInt_Little(dataBuf, 8);
                    int nAttr = Packet.byteToInt(dataBuf, 8);
                    int nError = Packet.byteToInt(dataBuf, 9);
                    int nErrCode = Packet.byteToInt(dataBuf, 10);
                    detail_dec1.setText(nTotal / 1024 + "M");
                    // Status 0 hides the format button and shows the not-formatted and not-mounted
                    // texts; any other value shows the button and the formatted and mounted texts.
                    if (nStatus == 0) {
                        findViewById(R.id.btn_format).setVisibility(View.GONE);
                        detail_dec2.setText(getResources().getString(R.string.not_formated));
                        detail_dec3.setText(getResources().getString(R.string.not_mounted));
                    } else {
                        findViewById(R.id.btn_format).setVisibility(View.VISIBLE);
                        detail_dec2.setText(getResources().getString(R.string.formated));
                        detail_dec3.setText(getResources().getString(R.string.mounted));
                    }
                    detail_dec4.setText(nFree / 1024 + "M");
                    Log.d("temp", "IOTYPE_USER_IPCAM_GET_DISKINFO_RESP>>>>>>nTotal:" + nTotal + " nFree:" + nFree
                            + " nStatus:" + nStatus);
                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_PIR_RESP:
                    bEnable = Packet.byteToInt(dataBuf, 0);
                    Log.d("temp", "IOTYPE_USER_IPCAM_GET_PIR_RESP>>>>>bEnable:" + bEnable);
                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PIR_RESP:
                    result = Packet.byteArrayToInt_Little(dataBuf, 0);
                    Log.d("temp", "IOTYPE_USER_IPCAM_SET_PIR_RESP>>>>>result:" + result);
                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_DEVICEINFO_RESP:
                    // Applied only on the system-info screen, since other screens use rows 1 to 4
                    // for other data. The four 32-byte strings are model, software, hardware and
                    // serial, and they fill rows 1 to 4 in that order. The capability bytes at 128
                    // to 135 are only logged.
                    if (vid == 11) {
                        String szSoftver = Packet.byteArrayToString(dataBuf, 0, 32);//下标0  长度32
                        String szHardver = Packet.byteArrayToString(dataBuf, 32, 32);//下标 32 长度32
                        String szSerial = Packet.byteArrayToString(dataBuf, 64, 32);//下标64  长度32
                        String szModel = Packet.byteArrayToString(dataBuf, 96, 32);//下标96  长度32
                        int bMotion = Packet.byteToInt(dataBuf, 128);//下标128 长度1
                        int bPir = Packet.byteToInt(dataBuf, 129);//下标129 长度1
                        int nAin = Packet.byteToInt(dataBuf, 130);  //下标130 长度1
                        int nAout = Packet.byteToInt(dataBuf, 131);  //下标131 长度1
                        int bPtz = Packet.byteToInt(dataBuf, 132);  //下标132 长度1
                        int nIoin = Packet.byteToInt(dataBuf, 133);  //下标133 长度1
                        int nIoout = Packet.byteToInt(dataBuf, 134);  //下标134 长度1
                        int bWifi = Packet.byteToInt(dataBuf, 135);  //下标135 长度1
                        detail_dec1.setText(szModel + "");
                        detail_dec2.setText(szSoftver + "");
                        detail_dec3.setText(szHardver + "");
                        detail_dec4.setText(szSerial + "");


                        Log.d("temp", "IOTYPE_USER_IPCAM_GET_DEVINFO_RESP>>>>>>szSoftver:"
                                + szSoftver
                                + " szHardver:" + szHardver
                                + " szSerial:" + szSerial
                                + " szModel:" + szModel
                                + " bMotion:" + bMotion
                                + " bPir:" + bPir
                                + "nAin:" + nAin
                                + " nAout:" + nAout
                                + " bPtz:" + bPtz
                                + " nIoin:" + nIoin
                                + "  nIoout:" + nIoout
                                + "  bWifi:" + bWifi);
                    }
                    break;
                // Byte 0 selects one of rows 1 to 3 and byte 1 one of rows 4 and 5; other values
                // leave that group as it was. Byte 2 is stored in bPushEnable.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_SYSTEM_RESP:
                    nDateFmt = Packet.byteToInt(dataBuf, 0);
                    nTimeFmt = Packet.byteToInt(dataBuf, 1);
                    bPushEnable = Packet.byteToInt(dataBuf, 2);
                    switch (nDateFmt) {
                        case 0:
                            detail_checkbox1.setSelected(true);
                            detail_checkbox2.setSelected(false);
                            detail_checkbox3.setSelected(false);
                            break;
                        case 1:
                            detail_checkbox1.setSelected(false);
                            detail_checkbox2.setSelected(true);
                            detail_checkbox3.setSelected(false);
                            break;
                        case 2:
                            detail_checkbox1.setSelected(false);
                            detail_checkbox2.setSelected(false);
                            detail_checkbox3.setSelected(true);
                            break;
                    }
                    switch (nTimeFmt) {
                        case 0:
                            detail_checkbox4.setSelected(true);
                            detail_checkbox5.setSelected(false);
                            break;
                        case 1:
                            detail_checkbox4.setSelected(false);
                            detail_checkbox5.setSelected(true);
                            break;
                    }
                    Log.d("temp", "IOTYPE_USER_IPCAM_GET_SYSTEM_RESP>>>>>nDateFmt:" + nDateFmt + " nTimeFmt:" + nTimeFmt + "  bPushEnable:" + bPushEnable);

                    break;
                // On a non-zero result the settings are read again, so the UI returns to the
                // device's values.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_SYSTEM_RESP:
                    reMoveDelayRun();
                    layout_loading.setVisibility(View.GONE);
                    result = Packet.byteArrayToInt_Little(dataBuf, 0);
                    if (result != 0 && mCamera != null) {
                        mCamera.commandSMsgAVIoctrlGetSystemReq();
                    }
                    Log.d("temp", "IOTYPE_USER_IPCAM_SET_SYSTEM_RESP>>>>>result:" + result);

                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_REBOOT_RESP:
                    result = Packet.byteArrayToInt_Little(dataBuf, 0);
                    Log.d("temp", "IOTYPE_USER_IPCAM_CTRL_REBOOT_RESP>>>>>result:" + result);

                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEFAULT_RESP:
                    result = Packet.byteArrayToInt_Little(dataBuf, 0);
                    Log.d("temp", "IOTYPE_USER_IPCAM_CTRL_DEFAULT_RESP>>>>>result:" + result);
                    break;
                // The channel comes from the first four bytes and the record type from the next
                // four, both little-endian.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_RESP:
                    _channel = Packet.byteArrayToInt_Little(dataBuf, 0);
                    int recordType = Packet.byteArrayToInt_Little(dataBuf, 4);
                    // The record type selects the matching box and clears the others. Types outside
                    // 0..3 leave every box clear.
                    detail_checkbox1.setSelected(false);
                    detail_checkbox2.setSelected(false);
                    detail_checkbox3.setSelected(false);
                    detail_checkbox4.setSelected(false);
                    switch (recordType) {
                        case 0:
                            detail_checkbox1.setSelected(true);
                            break;
                        case 1:
                            detail_checkbox2.setSelected(true);
                            break;
                        case 2:
                            detail_checkbox3.setSelected(true);
                            break;
                        case 3:
                            detail_checkbox4.setSelected(true);
                            break;
                    }
                    Log.d("temp", "IOTYPE_USER_IPCAM_GETRECORD_RESP>>>>>_channel:" + _channel + "  recordType:" + recordType);

                    break;
                // Cancels the timeout from a recording box click and hides the spinner. A non-zero
                // result shows failed_setting, and the current mode is requested again to undo the
                // box that was selected optimistically.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETRECORD_RESP:
                    reMoveDelayRun();
                    layout_loading.setVisibility(View.GONE);
                    result = Packet.byteArrayToInt_Little(dataBuf, 0);
                    if (result != 0) {
                        if (mCamera != null && mDevice != null)
                            mCamera.commandSMsgAVIoctrlGetRecordReq(mDevice.getCamera_channel());
                        AndroidUtils.showToast(SettingDetailActivity.this, getResources().getString(R.string.failed_setting));

                    }
                    Log.d("temp", "IOTYPE_USER_IPCAM_SETRECORD_RESP>>>>>result:" + result);
                    break;
                // Network type is the byte at 0. The IP, subnet, gateway and DNS strings are 16
                // bytes each at 4, 20, 36, 72 and 88, and the MAC is 20 bytes at 52.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_NETSTAT_RESP:
                    int nType = Packet.byteToInt(dataBuf, 0);
                    String szIpAddr = Packet.byteArrayToString(dataBuf, 4, 16);
                    String szSubnet = Packet.byteArrayToString(dataBuf, 20, 16);
                    String szGateway = Packet.byteArrayToString(dataBuf, 36, 16);
                    String szMac = Packet.byteArrayToString(dataBuf, 52, 20);
                    String szDns1 = Packet.byteArrayToString(dataBuf, 72, 16);
                    String szDns2 = Packet.byteArrayToString(dataBuf, 88, 16);

                    detail_dec1.setText(szIpAddr + "");
                    detail_dec2.setText(szSubnet + "");
                    detail_dec3.setText(szGateway + "");
                    detail_dec4.setText(szMac + "");
                    detail_dec5.setText(szDns1 + "");
                    detail_dec6.setText(szDns2 + "");
                    Log.d("temp", "IOTYPE_USER_IPCAM_GET_NETSTATUS_RESP>>>>>>nType:" + nType + " szIpAddr:" + szIpAddr + " szSubnet:" + szSubnet + " szGateway:" + szGateway + " szMac:" + szMac + " szDns1:" + szDns1 + " szDns2:" + szDns2);
                    break;

            }

        }
    };

    /**
     * Frame, session and channel callbacks are not used by this settings screen and only log.
     */
    @Override
    public void receiveFrameData(Camera camera, int avChannel, int width, int height, boolean isIframe) {
        Log.d("temp", "==================receiveFrameData=======");
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmtime, boolean isIframe, int codecId) {
        Log.d("temp", "==================receiveFrameDataForMediaCodec=======");
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
        Log.d("temp", "==================receiveFrameInfo=======");
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        Log.d("temp", "==================receiveSessionInfo=======");
    }

    @Override
    public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
        Log.d("temp", "==================receiveChannelInfo=======");
    }


    /**
     * Copies maxLen bytes starting at offset and decodes them with getString, stopping at the
     * first zero byte. offset plus maxLen must not exceed the array length, or arraycopy throws.
     */
    String getMyString(byte[] data, int offset, int maxLen) {
        byte[] bufTmp = new byte[maxLen];
        System.arraycopy(data, offset, bufTmp, 0, maxLen);
        return getString(bufTmp);
    }

    /**
     * Called by the camera for every IO control reply. Replies from cameras other than mCamera are
     * dropped. The rest are forwarded as handler messages so all decoding and view updates happen
     * on the main thread.
     */
    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        Log.d("temp", "========receiveIOCtrlData==========收到" + avIOCtrlMsgType + "\n data length:" + data.length);
        if (mCamera == camera) {
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", avChannel);
            bundle.putByteArray("data", data);
            Message msg = handler.obtainMessage();
            msg.what = avIOCtrlMsgType;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void retStartChannel(Camera camera, int avChannel, int ret) {

    }

    /**
     * An overload taking a primitive boolean, next to the overridden Boolean version; both do
     * nothing.
     */
    public void retStartListen(Camera camera, int avChannel, boolean isListening) {
    }

    @Override
    public void retStartListen(Camera camera, int avChannel, Boolean isListening) {

    }

    @Override
    public void debugIOCtrlData(Camera camera, int avIndex, int requestCode, int result, byte[] data) {

    }

    @Override
    public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {

    }

    @Override
    public void debugSessionInfo(Camera camera, int resultCode) {

    }

    /**
     * Returns null for null input. Otherwise it decodes all bytes, trailing zeros included, with
     * the platform default charset.
     */
    public static String byteArrayToStr(byte[] bytes) {
        if (bytes == null) return null;
        return new String(bytes);
    }

    /**
     * Each byte is cast to a char until the first 0x00 or the end of the buffer, whichever comes
     * first. A buffer with no zero byte is read in full; one starting with zero yields "".
     */
    private static String getString(byte[] buffer) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < buffer.length; i++) {
            if (buffer[i] == 0x00) {
                break;
            }
            stringBuilder.append((char) buffer[i]);
        }
        return stringBuilder.toString();
    }

    private String getVersion(int nData) {
        byte[] bytes = new byte[4];
        StringBuffer stringBuffer = new StringBuffer();
        bytes[3] = (byte) nData;
        bytes[2] = (byte) (nData >>> 8);
        bytes[1] = (byte) (nData >>> 16);
        bytes[0] = (byte) (nData >>> 24);
        stringBuffer.append(bytes[0] & 0xFF)
                .append('.')
                .append(bytes[1] & 0xFF)
                .append('.')
                .append(bytes[2] & 0xFF)
                .append('.')
                .append(bytes[3] & 0xFF);
        return stringBuffer.toString();
    }

    /**
     * Back closes the screen directly and returns false; every other key gets the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                finish();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }

    }
}
