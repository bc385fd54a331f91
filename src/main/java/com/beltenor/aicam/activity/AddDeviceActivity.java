/*
 * Screen where the user enters a camera UID, nickname and password, checks that the camera answers
 * with those values, and only then saves it and returns the result to the caller. Confirm
 * validates the fields, then checkCon opens a MyCamera session under a 20-second timeout. Channel
 * state callbacks reach the handler, which on success calls addDevice and otherwise tears the
 * session down and shows a dialog. When the UID arrives under "apuid", a yes/no dialog first
 * decides whether success leads to SetWiFiActivity or to saving at once. mIsSetting, delayRun and
 * mCamera are shared by these paths and reset together whenever an attempt ends.
 */
package com.beltenor.aicam.activity;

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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.push.GooglePush;
import com.beltenor.aicam.bean.CheckUUIDInfo;
import com.beltenor.aicam.http.AsyncHttpUtil;
import com.beltenor.aicam.http.CommonsUtil;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.IUrlRequestCallBack;
import com.beltenor.aicam.http.SharedPreferencesUtils;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.beltenor.aicam.utils.AndroidUtils;
import com.beltenor.aicam.utils.DesUtils;
import com.beltenor.aicam.utils.SDKContants;
import com.beltenor.aicam.view.ByteLimitWatcher;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.kalay.Custom_OkCancle_Dialog;
import com.tutk.kalay.Custom_OkPW_Dialog;
import com.tutk.kalay.Custom_Ok_Dialog;
import com.tutk.kalay.Debug_Log;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

import java.util.HashMap;

public class AddDeviceActivity extends Activity implements View.OnClickListener, IRegisterIOTCListener, Custom_OkPW_Dialog.DialogListener, Custom_OkCancle_Dialog.OkCancelDialogListener {
    private static final String TAG = "AddDeviceActivity";
    /**
     * Request code for SetWiFiActivity; onActivityResult treats any code other than
     * REQUEST_CODE_DEV_TYPE as this one.
     */
    private static final int REQUEST_CODE_WIFI = 0;
    private static final int REQUEST_CODE_DEV_TYPE = 2;
    private ImageView btnSetSeePW;

    private String UID = "";

    private String mWifiSSID;
    private String mWifiPassword;
    private String uidPwd = "";
    private String NickName = "";
    /**
     * Copied unchanged into every result bundle and DeviceInfo; only onActivityResult with
     * REQUEST_CODE_DEV_TYPE changes it.
     */
    private int DevType = 0;

    private String dev_type_list[];
    private EditText mNameEdtTxt;
    private EditText mUIDEdtTxt;
    private EditText mSecurityEdtTxt;
    private TextView tv_devicename;


    private RelativeLayout layout_loading;

    private MyCamera mCamera = null;
    /**
     * Sent as "wifi_enc" in both result bundles and never changed here, so it stays 0.
     */
    byte typeEnc = 0;
    /**
     * Only channel whose callbacks are acted on; receiveChannelInfo and the handler both drop
     * messages for any other channel.
     */
    private int mSelectedChannel = 0;

    /**
     * True only when onCreate found an "apuid" extra; then confirm asks the yes/no question before
     * connecting.
     */
    public boolean isConRouter = false;
    /**
     * Set by the yes/no dialog: ok() makes it true so success opens SetWiFiActivity, cancel()
     * makes it false so success saves at once.
     */
    public boolean isAPWiFi = false;
    public boolean isSeePW = false;
    /**
     * True from checkCon until the attempt ends; it blocks a second confirm, and the handler shows
     * dialogs or adds the device only while it is set.
     */
    private boolean mIsSetting = false;

    /**
     * Timeout posted by checkCon for 20000 ms; if no connected or failure message cancels it
     * first, it ends the attempt and shows the timeout error.
     */
    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            mIsSetting = false;
            layout_loading.setVisibility(View.GONE);
            if (mCamera != null) {
                mCamera.disconnect();
                // Unregistering keeps late callbacks from the abandoned session out of the
                // handler.
                mCamera.unregisterIOTCListener(AddDeviceActivity.this);
            }
            String mText = getText(R.string.txtTimeout).toString();
            AndroidUtils.DigSetError(AddDeviceActivity.this, mText, new AndroidUtils.CallBackCDiglog() {
                @Override
                public void resultOk() {
                }

                @Override
                public void resultCancel() {

                }
            });
        }
    };

    // Connection states: 1 connecting, 2 connected, 5 wrong password, anything else is a failure
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Set by receiveChannelInfo; compared with mSelectedChannel below, so a connected
            // report for another channel is ignored.
            int avChannel = msg.getData().getInt("avChannel");

            switch (msg.what) {
                case 1:
                    Debug_Log.i(TAG, " ==== CONNECTION_STATE_CONNECTING ====");
                    break;
                case 2:
                    // Both the session and the selected channel must be up; if either is not,
                    // nothing happens here and the attempt stays open until another message or the
                    // timeout.
                    if (mCamera.isSessionConnected() && avChannel == mSelectedChannel && mCamera.isChannelConnected(mSelectedChannel)) {
                        Debug_Log.i(TAG, " ==== CONNECTION_STATE_CONNECTED ====");
                        // If the timeout already cleared mIsSetting, a late success neither adds
                        // the device nor touches the UI again.
                        if (mIsSetting) {
                            if (mCamera != null) {
                                mCamera.disconnect();
                                mCamera.unregisterIOTCListener(AddDeviceActivity.this);
                            }
                            // Without the router flag the device is saved at once
                            // (addDevice(false)); with it, the dialog's choice in isAPWiFi picks
                            // SetWiFiActivity (true) or saving (false).
                            if (!isConRouter) {
                                addDevice(isConRouter);
                            } else {
                                addDevice(isAPWiFi);
                            }
                            // Cancelling the timeout first keeps delayRun from showing a timeout
                            // error after success.
                            reMoveDelayRun();
                            mIsSetting = false;
                            layout_loading.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Though written before case 5, default only catches codes other than 1, 2 and 5;
                // any such code ends the attempt as a failure.
                default:
                    Debug_Log.i(TAG, " ==== CONNECTION_STATE ==== " + msg.what);
                    if (mIsSetting) {
                        Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(AddDeviceActivity.this, getText(R.string.txtTimeout).toString(), getText(R.string.ok).toString());
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                        dialog.show();
                    }
                    if (mCamera != null) {
                        mCamera.disconnect();
                        mCamera.unregisterIOTCListener(AddDeviceActivity.this);
                    }
                    reMoveDelayRun();
                    mIsSetting = false;
                    layout_loading.setVisibility(View.GONE);
                    break;
                // Same cleanup as the failure branch but with the wrong-password text; the dialog
                // appears only while the attempt is still active.
                case 5:
                    Debug_Log.i(TAG, " ==== CONNECTION_STATE_WRONG_PASSWORD ==== mIsSetting = " + mIsSetting);
                    if (mIsSetting) {
                        Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(AddDeviceActivity.this, getText(R.string.connstus_wrong_password).toString(), getText(R.string.ok).toString());
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                        dialog.show();
                    }
                    if (mCamera != null) {
                        mCamera.disconnect();
                        mCamera.unregisterIOTCListener(AddDeviceActivity.this);
                    }
                    reMoveDelayRun();
                    mIsSetting = false;
                    layout_loading.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device);

        TextView barTitle = (TextView) findViewById(R.id.bar_text);
        barTitle.setText(R.string.dialog_AddCamera);
        ImageView iv_barleft = (ImageView) findViewById(R.id.iv_bar_left);
        iv_barleft.setVisibility(View.VISIBLE);
        iv_barleft.setOnClickListener(this);
        dev_type_list = getResources().getStringArray(R.array.dev_type_arr);

        layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
        layout_loading.setVisibility(View.GONE);

        // Logged before the reset, so it shows the value left from instance state, then onCreate
        // sets it false.
        Debug_Log.i(TAG, "isConRouter111 = " + isConRouter);
        isConRouter = false;

        Intent it = getIntent();
        Bundle bundle = it.getExtras();
        // Later checks overwrite earlier ones, so "apuid" wins over "SCAN_RESULT", which wins over
        // "uid"; only "apuid" turns on the router flow.
        if (bundle != null && bundle.containsKey("uid")) {
            UID = bundle.getString("uid");
        }
        if (bundle != null && bundle.containsKey("SCAN_RESULT")) {
            UID = bundle.getString("SCAN_RESULT");
        }

        if (bundle != null && bundle.containsKey("apuid")) {
            UID = bundle.getString("apuid");
            isConRouter = true;
        }





        mUIDEdtTxt = (EditText) findViewById(R.id.edtUID);
        mSecurityEdtTxt = (EditText) findViewById(R.id.edtSecurityCode);
        mNameEdtTxt = (EditText) findViewById(R.id.edtNickName);
        // ByteLimitWatcher is given a limit of 30 and calls overLimit beyond it; the same 30 is
        // passed into the toast text.
        mNameEdtTxt.addTextChangedListener(new ByteLimitWatcher(mNameEdtTxt, new ByteLimitWatcher.ByteLimitTextWatcher() {

            @Override
            public void overLimit() {
                AndroidUtils.showToast(AddDeviceActivity.this, getString(R.string.device_input_tip, 30));
            }
        }, 30));


        // Password field gets a limit of 15 through the same watcher, with its own warning text.
        mSecurityEdtTxt.addTextChangedListener(new ByteLimitWatcher(mSecurityEdtTxt, new ByteLimitWatcher.ByteLimitTextWatcher() {

            @Override
            public void overLimit() {
                AndroidUtils.showToast(AddDeviceActivity.this, getString(R.string.txt_Change_Password));
            }
        }, 15));

        btnSetSeePW = (ImageView) findViewById(R.id.btn_addSetSeePW);
        btnSetSeePW.setOnClickListener(this);


        // Places the cursor after a prefilled UID and focuses that field; an empty UID leaves
        // focus where the layout puts it.
        mUIDEdtTxt.setText(UID);
        if (!TextUtils.isEmpty(UID)) {
            mUIDEdtTxt.setSelection(UID.length());
            mUIDEdtTxt.requestFocus();
        }

        tv_devicename = (TextView) findViewById(R.id.tv_devicename);
        tv_devicename.setText(getString(R.string.txtName) + ":");


        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_bar_left:
                Log.d("devlog", "========AddDeviceActivity==1==");
                finish();
                break;
            case R.id.tv_confirm:
                // Ignores repeated taps while a connection attempt runs, so a second MyCamera and
                // a second timeout are never started over the first.
                if (mIsSetting) {
                    return;
                }
                // Hides the keyboard for all three fields, since any of them may have focus.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mNameEdtTxt.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mUIDEdtTxt.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mSecurityEdtTxt.getWindowToken(), 0);

                // Both branches validate first; the router branch then asks whether to set up
                // Wi-Fi, and ok() or cancel() starts checkCon.
                if (!isConRouter) {
                    if (checkInfoFomat()) {
                        checkCon();
                    }
                } else {
                    if (checkInfoFomat()) {
                        String mText = getText(R.string.txt_connect_router).toString();
                        // Registered statically before the dialog is built, so its yes/no buttons
                        // call this activity's ok() and cancel().
                        Custom_OkCancle_Dialog.SetDialogListener(AddDeviceActivity.this);
                        Custom_OkCancle_Dialog mTwoDialog = new Custom_OkCancle_Dialog(AddDeviceActivity.this, mText, getText(R.string.btnYes).toString(), getText(R.string.btnNo).toString());
                        mTwoDialog.setCanceledOnTouchOutside(true);
                        mTwoDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                        mTwoDialog.show();
                    }
                }
                break;
            case R.id.btn_addSetSeePW:
                // Toggles between plain and masked display of the security code and reflects the
                // state on the eye button.
                isSeePW = !isSeePW;
                if (isSeePW) {
                    mSecurityEdtTxt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    btnSetSeePW.setSelected(true);
                } else {
                    mSecurityEdtTxt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    btnSetSeePW.setSelected(false);
                }
                // Changing the transformation method can move the cursor, so it is put back after
                // the last character when there is text.
                String str = mSecurityEdtTxt.getText().toString();
                if (!TextUtils.isEmpty(str))
                    mSecurityEdtTxt.setSelection(str.length());
                break;
        }
    }

    /**
     * Safe to call when nothing is posted; removeCallbacks just finds no match.
     */
    private void reMoveDelayRun() {
        if (delayRun != null) {
            handler.removeCallbacks(delayRun);
        }
    }


    /**
     * Called only after checkInfoFomat passed, so UID, uidPwd and NickName hold the entered
     * values; the outcome arrives later through receiveChannelInfo and the handler.
     */
    private void checkCon() {
        layout_loading.setVisibility(View.VISIBLE);
        mIsSetting = true;
        // Removing any old timeout before posting leaves exactly one 20-second timer per attempt.
        reMoveDelayRun();
        handler.postDelayed(delayRun, 20000);

        // Logs in as "admin" with the entered security code; a wrong code comes back as state 5 in
        // the handler.
        mCamera = new MyCamera(NickName, UID, "admin", uidPwd);
        if (mCamera != null) {
            Debug_Log.i(TAG, "==== mCamera.registerIOTCListener(this) =====");
            mCamera.registerIOTCListener(this);
            mCamera.connect(UID);
            mCamera.start(Camera.DEFAULT_AV_CHANNEL, "admin", uidPwd);
        }
    }

    /**
     * Reads the fields into UID, uidPwd and NickName, which checkCon and addDevice use later; UID
     * and password are trimmed, the nickname is not, so a nickname of only spaces passes the empty
     * check.
     */
    private boolean checkInfoFomat() {
        NickName = mNameEdtTxt.getText().toString();
        UID = mUIDEdtTxt.getText().toString().trim();
        uidPwd = mSecurityEdtTxt.getText().toString().trim();

        if (UID.length() == 0 || uidPwd.length() == 0 || NickName.length() == 0) {
            Custom_Ok_Dialog di = new Custom_Ok_Dialog(AddDeviceActivity.this, getText(R.string.tips_all_field_can_not_empty).toString(), getText(R.string.ok).toString());
            di.setCanceledOnTouchOutside(true);
            di.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            di.show();
            return false;
        }
        // The UID must be exactly 20 characters after trimming; for example 19 or 21 shows the
        // format dialog and stops.
        if (UID.length() != 20) {
            Custom_Ok_Dialog di = new Custom_Ok_Dialog(AddDeviceActivity.this, getText(R.string.tips_dev_uid_character).toString(), getText(R.string.ok).toString());
            di.setCanceledOnTouchOutside(true);
            di.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            di.show();
            return false;
        }
        boolean isDup = false;
        // Compares against cameras already listed in DeviceInfoFragment, ignoring case, so the
        // same UID in different case counts as a duplicate.
        for (MyCamera cam : DeviceInfoFragment.CameraList) {
            if (UID.equalsIgnoreCase(cam.getUID())) {
                isDup = true;
                break;
            }
        }
        if (isDup) {
            // The duplicate dialog calls clickyes, which closes this screen with
            // RESULT_QR_DUPLICATED instead of adding anything.
            Custom_OkPW_Dialog.registDialogListener(AddDeviceActivity.this);
            String mText = getText(R.string.txt_add_camera_duplicated).toString();
            Custom_OkPW_Dialog mDialog = new Custom_OkPW_Dialog(AddDeviceActivity.this, mText, getText(R.string.ok).toString());
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            mDialog.show();
            return false;
        }
        return true;
    }

    /**
     * Either hands the data to SetWiFiActivity, whose result is finished in onActivityResult, or
     * saves the device to the local database and returns it at once; the return value is always
     * true.
     */
    private boolean addDevice(boolean isWifiSetting) {

        Bundle bundle = new Bundle();
        bundle.putString("dev_nickname", NickName);
        bundle.putString("dev_uid", UID);
        // Device name and password are sent empty; the login password travels as "view_pwd".
        bundle.putString("dev_name", "");
        bundle.putString("dev_pwd", "");
        bundle.putString("wifi_ssid", mWifiSSID);
        bundle.putString("wifi_password", mWifiPassword);
        bundle.putInt("wifi_enc", typeEnc);
        bundle.putString("view_acc", "admin");
        bundle.putString("view_pwd", uidPwd);
        bundle.putInt("video_quality", 0);
        bundle.putInt("camera_channel", 0);

        bundle.putInt("dev_type", DevType);

        if (isWifiSetting) {
            Intent it = new Intent(AddDeviceActivity.this, SetWiFiActivity.class);
            it.putExtras(bundle);
            startActivityForResult(it, REQUEST_CODE_WIFI);
        } else {
            // The direct path registers the UID with GooglePush.mapping and saves the record
            // before finishing; the Wi-Fi path does neither here.
            GooglePush.mapping(this, UID);
            DeviceInfo mInfo = new DeviceInfo();
            mInfo.setDev_nickname(NickName);
            mInfo.setDev_uid(UID);
            mInfo.setView_acc("admin");
            // Ties the record to the logged-in user; the stored "login_username" falls back to an
            // empty string.
            mInfo.setPhone((String) SharedPreferencesUtils.getParam(this, "login_username", ""));
            mInfo.setEvent_notification(3);
            mInfo.setCamera_channel(0);
            mInfo.setDev_type(DevType);
            mInfo.setView_pwd(uidPwd);
            mInfo.setStatus("1");
            DbHelperUtil.getInstance().saveBindingId(mInfo);


            // Reads the saved record back by UID to get its database id; the caller receives it as
            // "db_id".
            DeviceInfo cameraBind = (DeviceInfo) DbHelperUtil.getInstance().searchBykey(DeviceInfo.class, "dev_uid", UID);
            long db_id = cameraBind.getId();
            bundle.putLong("db_id", db_id);

            Toast.makeText(AddDeviceActivity.this, getText(R.string.tips_add_camera_ok).toString(), Toast.LENGTH_SHORT).show();
            Intent it = new Intent();
            it.putExtras(bundle);
            setResult(RESULT_OK, it);
            Log.d("devlog", "========AddDeviceActivity==2==");
            finish();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_DEV_TYPE) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                DevType = bundle.getInt("dev_tmptype");
                Debug_Log.i(TAG, "DevType = " + DevType);
            }
        } else {
            // Result from SetWiFiActivity: the reply must hold "ssid", "ssidpw" and "db_id", which
            // are merged with this screen's values into the bundle sent back to the caller.
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                Bundle pbundle = new Bundle();

                pbundle.putString("dev_nickname", NickName);
                pbundle.putString("dev_uid", UID);
                pbundle.putString("dev_name", "");
                pbundle.putString("dev_pwd", "");
                pbundle.putString("wifi_ssid", bundle.getString("ssid"));
                pbundle.putString("wifi_password", bundle.getString("ssidpw"));
                pbundle.putInt("wifi_enc", typeEnc);
                pbundle.putString("view_acc", "admin");
                pbundle.putString("view_pwd", uidPwd);
                pbundle.putInt("video_quality", 0);
                pbundle.putInt("camera_channel", 0);
                pbundle.putInt("dev_type", DevType);
                pbundle.putLong("db_id", bundle.getLong("db_id"));

                Debug_Log.i(TAG, "==== dev_nickname ==== " + NickName);

                Intent it = new Intent();
                it.putExtras(pbundle);
                setResult(RESULT_OK, it);
                Log.d("devlog", "========AddDeviceActivity=3==");
                finish();
            }
        }
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
    }

    @Override
    public void debugIOCtrlData(Camera camera, int avChannel, int nIOType, int nDataSize, byte[] data) {
    }

    /**
     * Called on a camera thread; only reports for this screen's camera and selected channel go on,
     * with resultCode becoming msg.what for the handler's switch.
     */
    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        Debug_Log.i(TAG, "==== receiveChannelInfo ==== chanel = " + avChannel);
        if (camera == mCamera && avChannel == mSelectedChannel) {
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", avChannel);

            Message msg = handler.obtainMessage();
            msg.what = resultCode;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, int videoWidth, int videoHeight, boolean isIFrame) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {

    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {

    }

    @Override
    public void debugSessionInfo(Camera camera, int resultCode) {

    }

    private void doHttpCheckUUID(final Activity activity, String uid, final int flag, final int type) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        DesUtils des = new DesUtils();
        String sign = AndroidUtils.getCurrentDTime() + "|" + uid + "||" + flag + "|" + SDKContants.DOMAIN_UPGRADE_URL + "|"
                + CommonsUtil.getVersionCode(activity) + "|" + CommonsUtil.getVersionName(activity);
        String webcallurl = des.strEnc(sign, "DIK", "UER", "ORL");
        params.put("sign", webcallurl);

        AsyncHttpUtil mAyncHttpUtil = AsyncHttpUtil.getInstance();
        mAyncHttpUtil.doHttpTask(activity, 2, type == 0 ? SDKContants.DOMAIN_CHECKUUID_URL : SDKContants.DOMAIN_CHECKUUID_BACKUP_URL, 1, params, CheckUUIDInfo.class, 2, new IUrlRequestCallBack() {

            @Override
            public void urlRequestException(int taskid, int errCode, String msg) {
                if (taskid == 2) {
                    if (type == 0) {
                        doHttpCheckUUID(AddDeviceActivity.this, UID, 1, 1);
                    } else {
                        if (!isConRouter) {
                            addDevice(isConRouter);
                        } else {
                            addDevice(isAPWiFi);
                        }
                        reMoveDelayRun();
                        mIsSetting = false;
                        layout_loading.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public <T> void urlRequestComplete(int taskid, T obj) {
                if (taskid == 2) {
                    CheckUUIDInfo mInfo = (CheckUUIDInfo) obj;
                    if (mInfo != null && mInfo.ret == 0 && mInfo.isOk()) {
                        if (mInfo.result.ipcList.get(0).status == 1) {
                            if (!isConRouter) {
                                addDevice(isConRouter);
                            } else {
                                addDevice(isAPWiFi);
                            }
                        } else {// UUID无效
                            AndroidUtils.DigSetError(AddDeviceActivity.this, getText(R.string.add_fail_no_uuid).toString(), new AndroidUtils.CallBackCDiglog() {
                                @Override
                                public void resultOk() {
                                }

                                @Override
                                public void resultCancel() {
                                }
                            });
                        }

                    } else {
                        AndroidUtils.showToast(AddDeviceActivity.this, getText(R.string.add_fail_server).toString());
                    }

                    reMoveDelayRun();
                    mIsSetting = false;
                    layout_loading.setVisibility(View.GONE);
                }
            }

            @Override
            public void urlRequestStart(int taskid) {
            }
        });
    }

    /**
     * Called by the duplicate-UID dialog; the caller gets RESULT_QR_DUPLICATED and an empty
     * intent, and no camera is saved.
     */
    @Override
    public void clickyes(int pos) {

        Intent it = new Intent();
        setResult(DeviceInfoFragment.RESULT_QR_DUPLICATED, it);
        Log.d("devlog", "========AddDeviceActivity==4==");
        finish();
    }

    /**
     * Cancels the timeout and drops the session so neither delayRun nor camera callbacks reach a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        mIsSetting = false;
        reMoveDelayRun();
        if (mCamera != null) {
            Debug_Log.d(TAG, " ==== onDestroy ====");
            mCamera.disconnect();
            mCamera.unregisterIOTCListener(this);
        }
        super.onDestroy();
    }

    /**
     * Yes in the router dialog: a successful connection then opens SetWiFiActivity.
     */
    @Override
    public void ok() {
        isAPWiFi = true;
        checkCon();
    }

    /**
     * No in the router dialog: a successful connection then saves the device at once, as in the
     * non-router flow.
     */
    @Override
    public void cancel() {
        isAPWiFi = false;
        checkCon();
    }

    @Override
    public void retStartChannel(Camera camera, int avChannel, int ret) {
    }

    @Override
    public void retStartListen(Camera camera, int avChannel, Boolean isListening) {
    }

    public void retStartListen(Camera camera, int avChannel, boolean isListening) {
    }
}
