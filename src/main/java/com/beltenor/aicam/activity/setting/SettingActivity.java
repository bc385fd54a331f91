/*
 * Shows one camera's settings page: it finds the camera and device entry whose UID and UUID match
 * the launch extras, sends status queries, and updates the push and PIR toggles from the replies.
 * Camera callbacks arrive through IRegisterIOTCListener, and receiveIOCtrlData turns each reply
 * into a Message on handler so the view changes run on the handler's thread. A tap on push or PIR
 * flips the checkbox at once, sends a set command and starts a 20-second timeout; the matching SET
 * response cancels that timeout through UIremove. Factory reset and reboot each ask for
 * confirmation first and close the page when the camera reports success.
 */
package com.beltenor.aicam.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.utils.AndroidUtils;
import com.beltenor.aicam.view.SettingItemT1;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

/**配置2级页面activity
 */
public class SettingActivity extends Activity implements IRegisterIOTCListener {
    /**
     * onCreate gives all nine items the same device identity through setData; st1 is also hidden
     * or shown by the breathe capability byte in GET_DEVICEINFO_RESP.
     */
    private SettingItemT1 st1,st2,st3,st4,st5,st6,st7,st11,st13;

    /**
     * Copied from the launch Intent extras in onCreate; devUID and devUUID together pick the
     * camera and the device entry, compared without regard to case.
     */
    private String devUUID;
    private String devUID;
    private int channel;
    private String account;
    private String password;
    private int posNum;

    /**
     * Stays null when no camera in InitCamActivity.CameraList matches; each command call is
     * guarded by a null check, and listener callbacks compare against this reference to ignore
     * events from other cameras.
     */
    private MyCamera mCamera = null;
    /**
     * Supplies the view account and password for camera.start and the UID used when reconnecting
     * from refreshV.
     */
    private DeviceInfo mDevice = null;
    private View layout_loading, r_push, r_pir, r_feifu, l_reboot, refreshV;
    private ImageView push_checkbox, pir_checkbox;
    private int bPushEnable;

    /**
     * These are case labels in the same switch as the response types, so a value equal to any of
     * those constants would not compile as a duplicate case.
     */
    private final int UI_TIMEOUT_PUSH = 0x152,UI_TIMEOUT_PIR = 0x153;
    /**
     * Hold the state the user asked for on the last tap; SET responses and timeouts decide the
     * final checkbox state from these values.
     */
    private boolean flg_push = false,flg_pir = false;

    /**
     * Created with no explicit Looper while the activity is being built, so it is bound to that
     * thread's looper and handleMessage runs there; both camera replies and timeout messages are
     * handled here.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Timeout messages are sent empty, so for them data is null; only the response cases
            // read it.
            Bundle bundle = msg.getData();
            int avChannel = bundle.getInt("avChannel");
            byte[] data = bundle.getByteArray("data");

            //从回调函数中接收 msg消息，依据消息进行操作，同文尝试修改UI组件视图显示
            switch (msg.what) {
                // Reply layout: 16-byte model name, 16-byte company name, then little-endian ints
                // at offset 32 (version), 40 (total) and 44 (free); the results go into static
                // fields of AVIOCTRLDEFs and not into this activity.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP: {
                    byte[] bt_model_name = new byte[16];
                    byte[] bt_company_name = new byte[16];

                    System.arraycopy(data, 0, bt_model_name, 0, 16);
                    System.arraycopy(data, 16, bt_company_name, 0, 16);

                    AVIOCTRLDEFs.model = getString(bt_model_name);
                    String company = getString(bt_company_name);
                    int version = Packet.byteArrayToInt_Little(data, 32);
                    int free = Packet.byteArrayToInt_Little(data, 44);
                    int total = Packet.byteArrayToInt_Little(data, 40);

                    AVIOCTRLDEFs.ipcVersion = getVersion(version);
                    AVIOCTRLDEFs.comp = company;
                    AVIOCTRLDEFs.total = total + "";
                    AVIOCTRLDEFs.free = free + "";

                    layout_loading.setVisibility(View.GONE);
                }
                break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_SYSTEM_RESP: { // push state
                    // The push flag is the byte at offset 2. The checkbox state is set relative to
                    // flg_push: with flg_push false (its starting value) a flag of 0 leaves the
                    // box unselected and any other value selects it; with flg_push true that
                    // mapping is inverted.
                    bPushEnable = Packet.byteToInt(data, 2);
                    if (bPushEnable == 0) {
                        push_checkbox.setSelected(flg_push);
                    } else {
                        push_checkbox.setSelected(!flg_push);
                    }
                    layout_loading.setVisibility(View.GONE);
                }
                break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_PIR_RESP: {
                    //0==关闭
                    int req = Packet.byteToInt(data, 0);
                    if (req == 0) {
                        pir_checkbox.setSelected(false);
                    } else {
                        pir_checkbox.setSelected(true);
                    }
                    android.util.Log.d("temp", "IOTYPE_USER_IPCAM_GET_PIR_RESP" + req);
                    layout_loading.setVisibility(View.GONE);
                }
                break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_DEVICEINFO_RESP: { // device capabilities
                    // model, manufacturer, software and hardware version strings
                    Packet.byteArrayToString(data, 0, 32);
                    Packet.byteArrayToString(data, 32, 32);
                    Packet.byteArrayToString(data, 64, 32);
                    Packet.byteArrayToString(data, 96, 32);
                    // Bytes 128 to 135 are one-byte capability flags; only pir and breathe change
                    // the UI here. Unlike the three status replies, this case does not hide the
                    // loading overlay.
                    int sdCard = Packet.byteToInt(data, 128);
                    int pir = Packet.byteToInt(data, 129);
                    int tfCard1 = Packet.byteToInt(data, 130);
                    int tfCard2 = Packet.byteToInt(data, 131);
                    int videoOutPut = Packet.byteToInt(data, 132);
                    int gsensor = Packet.byteToInt(data, 133);
                    int mirror = Packet.byteToInt(data, 134);
                    int breathe = Packet.byteToInt(data, 135);

                    st1.setVisibility(breathe == 0 ? View.GONE : View.VISIBLE);

                    // onCreate starts the PIR row hidden, so it appears only after a reply reports
                    // a nonzero pir byte.
                    r_pir.setVisibility(pir == 0 ? View.GONE : View.VISIBLE);
                }
                break;
                // The pending timeout is cancelled first so UIhandler cannot later flip a
                // confirmed state. Result 0 keeps the requested state flg_pir; any other value
                // sets the opposite and shows a failure toast.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PIR_RESP: {
                    UIremove(UI_TIMEOUT_PIR);
                    int result = Packet.byteArrayToInt_Little(data, 0);
                    if (result == 0) {
                        pir_checkbox.setSelected(flg_pir);
                    } else {
                        pir_checkbox.setSelected(!flg_pir);
                        AndroidUtils.showToast(SettingActivity.this, getResources().getString(R.string.failed_setting));
                    }
                    Log.d("temp", "IOTYPE_USER_IPCAM_SET_PIR_RESP" + result);
                }
                break;
                // Same pattern as the PIR reply: cancel the timeout, keep flg_push on result 0,
                // otherwise set the opposite state and show a toast.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_SYSTEM_RESP: { // push state
                    UIremove(UI_TIMEOUT_PUSH);
                    int result = Packet.byteArrayToInt_Little(data, 0);
                    Log.d("lzc", "设置推送消息RSP:" + result);
                    if (result == 0) {
                        push_checkbox.setSelected(flg_push);
                    } else {
                        AndroidUtils.showToast(SettingActivity.this, getResources().getString(R.string.failed_setting));
                        push_checkbox.setSelected(!flg_push);
                    }
                }
                break;
                // Result 0 closes this activity; any other value keeps it open and shows a reboot
                // failure toast.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_REBOOT_RESP: {
                    int result = Packet.byteArrayToInt_Little(data, 0);
                    Log.i("temp", " IOTYPE_USER_IPCAM_CTRL_REBOOT_RESP " + data.length + "  data " + new String(data));
                    if (result == 0) {
                        finish();
                    }else{
                        AndroidUtils.showToast(SettingActivity.this, getResources().getString(R.string.reboot_fail_tx));
                    }
                    Log.d("temp", "IOTYPE_USER_IPCAM_CTRL_REBOOT_RESP>>>>>result:" + result);
                }
                break;
                // Factory reset reply: result 0 closes this activity, and any other value shows a
                // failure toast.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEFAULT_RESP: {
                    int result = Packet.byteArrayToInt_Little(data, 0);
                    if (result == 0) {
                        finish();
                    }else{
                        AndroidUtils.showToast(SettingActivity.this, getResources().getString(R.string.restore_factory_fail));
                    }
                    Log.d("temp", "IOTYPE_USER_IPCAM_CTRL_DEFAULT_RESP>>>>>result:" + result);
                }
                break;
                // Runs 20 seconds after a push tap when no SET_SYSTEM_RESP has arrived; UIhandler
                // puts the checkbox back to its state before the tap and shows a timeout dialog.
                case UI_TIMEOUT_PUSH: {
                    UIhandler(flg_push, push_checkbox);
                }
                break;
                case UI_TIMEOUT_PIR: {
                    UIhandler(flg_pir, pir_checkbox);
                }
                break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Builds the Intent with the extra keys that onCreate reads back. FLAG_ACTIVITY_SINGLE_TOP
     * reuses an instance already at the top of the task instead of creating another.
     */
    public static void startActivity(Context context, String devUUID, String devUID, int channel, String account, String pwd, int posNum) {
        Intent intent = new Intent(context, com.beltenor.aicam.activity.setting.SettingActivity.class);
        intent.putExtra("uuid", devUUID);
        intent.putExtra("uid", devUID);
        intent.putExtra("channel", channel);
        intent.putExtra("account", account);
        intent.putExtra("password", pwd);
        intent.putExtra("posNum", posNum);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }


    /**
     * Unregistering stops camera callbacks from reaching this activity, and clearing every handler
     * message also drops pending timeouts, so no timeout dialog appears after the page closes.
     */
    @Override
    protected void onDestroy() {
        Log.d("lzc", "======onCreate======");
        if (mCamera != null) {
            mCamera.unregisterIOTCListener(this);
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_fragment);

        TextView title = (TextView) findViewById(R.id.navigationbar_title);
        title.setText(getResources().getString(R.string.config));
        final ImageView iv_bar_left = (ImageView)findViewById(R.id.iv_bar_left);
        iv_bar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { finish(); }
        });
        iv_bar_left.setVisibility(View.VISIBLE);

        Log.d("lzc","======onCreate======");
        layout_loading = findViewById(R.id.layout_loading);
        refreshV = findViewById(R.id.refreshV);
        st1 = (SettingItemT1) findViewById(R.id.l_wifi);
        st2 = (SettingItemT1) findViewById(R.id.l_network);
        st3 = (SettingItemT1) findViewById(R.id.l_display);
        st4 = (SettingItemT1) findViewById(R.id.l_luxian);
        st5 = (SettingItemT1) findViewById(R.id.l_sdcard);
        st6 = (SettingItemT1) findViewById(R.id.l_mid_setting);
        st7 = (SettingItemT1) findViewById(R.id.l_pwd);
        st11 = (SettingItemT1) findViewById(R.id.l_systeminfo);
        st13 = (SettingItemT1) findViewById(R.id.l_datetime);

        r_push = findViewById(R.id.r_push);
        r_pir = findViewById(R.id.r_pir);
        r_pir.setVisibility(View.GONE);
        r_feifu = findViewById(R.id.r_feifu);
        l_reboot = findViewById(R.id.l_reboot);
        push_checkbox = (ImageView) r_push.findViewById(R.id.iv_checkbox);
        pir_checkbox = (ImageView) r_pir.findViewById(R.id.iv_checkbox);

        r_push.setOnClickListener(onClickListener);
        r_pir.setOnClickListener(onClickListener);
        r_feifu.setOnClickListener(onClickListener);
        l_reboot.setOnClickListener(onClickListener);
        refreshV.setOnClickListener(onClickListener);

        // Missing extras leave the strings null and the ints 0 because of the defaults passed to
        // getIntExtra.
        if (getIntent() != null) {
            devUUID = getIntent().getStringExtra("uuid");
            devUID = getIntent().getStringExtra("uid");
            channel = getIntent().getIntExtra("channel", 0);
            account = getIntent().getStringExtra("account");
            password = getIntent().getStringExtra("password");
            posNum = getIntent().getIntExtra("posNum", 0);

            st1.setData(devUUID,devUID,channel,account,password,posNum);
            st2.setData(devUUID,devUID,channel,account,password,posNum);
            st3.setData(devUUID,devUID,channel,account,password,posNum);
            st4.setData(devUUID,devUID,channel,account,password,posNum);
            st5.setData(devUUID,devUID,channel,account,password,posNum);
            st6.setData(devUUID,devUID,channel,account,password,posNum);
            st7.setData(devUUID,devUID,channel,account,password,posNum);
            st11.setData(devUUID,devUID,channel,account,password,posNum);
            st13.setData(devUUID,devUID,channel,account,password,posNum);
        }
        // Takes the first camera whose UID and UUID both match. It registers as listener, clears
        // queued commands, and reconnects only when the session is down; registering before
        // connect means the session result of this connect reaches receiveSessionInfo.
        for(MyCamera c :  InitCamActivity.CameraList){
            if(c != null && c.getUID().equalsIgnoreCase(devUID) && c.getUUID().equalsIgnoreCase(devUUID)){
                mCamera = c;
                mCamera.registerIOTCListener(this);
                mCamera.removeAllCmd();
                if (!mCamera.isSessionConnected()) {
                    mCamera.disconnect();
                    mCamera.connect(devUID);
                }
                break;
            }
        }
        // Same case-insensitive UID and UUID match against DeviceInfoFragment.DeviceList; mDevice
        // stays null when nothing matches.
        for(DeviceInfo d : DeviceInfoFragment.DeviceList){
            if(d != null && d.getDev_uid().equalsIgnoreCase(devUID) && d.UUID.equalsIgnoreCase(devUUID)){
                mDevice = d;
                break;
            }
        }
        // Queries go out only when a camera matched. The overlay stays until the first DEVINFO,
        // GET_SYSTEM or GET_PIR reply hides it.
        if(mCamera != null){
            mCamera.SMsgAVIoctrlGetDevInfoReq();//获取SD卡和系统信息
            mCamera.commandSMsgAVIoctrlGetSystemReq();//察看推送通知
            mCamera.commandSMsgAVIoctrlGetPirReq();//查看pir状态
            mCamera.commandGetDeviceInfo();//查看状态
            layout_loading.setVisibility(View.VISIBLE);
        }

        // The push and PIR rows use one layout with the same child ids, so each lookup is scoped
        // to its row view to reach the right child.
        ImageView iv_icon = (ImageView) r_push.findViewById(R.id.iv_icon);
        TextView tv_title = (TextView) r_push.findViewById(R.id.tv_title);
        TextView tv_dec = (TextView) r_push.findViewById(R.id.tv_dec);
        iv_icon.setImageResource(R.drawable.remote_push_toggle);
        tv_title.setText(getResources().getString(R.string.push));
        tv_dec.setText(getResources().getString(R.string.sending_push_msg));

        iv_icon = (ImageView) r_pir.findViewById(R.id.iv_icon);
        tv_title = (TextView) r_pir.findViewById(R.id.tv_title);
        tv_dec = (TextView) r_pir.findViewById(R.id.tv_dec);
        iv_icon.setImageResource(R.drawable.pir);
        tv_title.setText("PIR");
        tv_dec.setText(getResources().getString(R.string.enable_pir));

        // The restore and reboot rows use the item_* layout; INVISIBLE hides the arrow but keeps
        // its space.
        iv_icon = (ImageView) r_feifu.findViewById(R.id.item_img);
        tv_title = (TextView) r_feifu.findViewById(R.id.item_name);
        iv_icon.setImageResource(R.drawable.remote_restore_icon);
        tv_title.setText(getResources().getString(R.string.restore_factory_setting));
        View img_right = r_feifu.findViewById(R.id.img_more);
        img_right.setVisibility(View.INVISIBLE);

        iv_icon = (ImageView) l_reboot.findViewById(R.id.item_img);
        tv_title = (TextView) l_reboot.findViewById(R.id.item_name);
        iv_icon.setImageResource(R.drawable.remote_reboot_icon);
        tv_title.setText(getResources().getString(R.string.reboot_tx));
        img_right = l_reboot.findViewById(R.id.img_more);
        img_right.setVisibility(View.INVISIBLE);
    }

    /**
     * Shared by the five clickable rows registered in onCreate and dispatched by view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.r_push:
                    // The box flips before the command is sent, so the UI shows the requested
                    // state at once; 1 enables push and 0 disables it. With no camera matched no
                    // command is sent, and the timeout later reverts the box.
                    if (push_checkbox.isSelected()) {
                        push_checkbox.setSelected(false);
                        if (mCamera != null){
                            mCamera.commandSMsgAVIoctrlSetSystemReq(0);
                        }
                    } else {
                        push_checkbox.setSelected(true);
                        if (mCamera != null){
                            mCamera.commandSMsgAVIoctrlSetSystemReq(1);
                        }
                    }
                    flg_push = push_checkbox.isSelected();
                    UIonclick(UI_TIMEOUT_PUSH);
                    break;
                case R.id.r_pir:
                    // Same flow as push, using the PIR set command and the PIR timeout.
                    if (pir_checkbox.isSelected()) {
                        pir_checkbox.setSelected(false);
                        if (mCamera != null){
                            mCamera.commandSMsgAVIoctrlSetPirReq(0);
                        }
                    } else {
                        pir_checkbox.setSelected(true);
                        if (mCamera != null){
                            mCamera.commandSMsgAVIoctrlSetPirReq(1);
                        }
                    }
                    flg_pir = pir_checkbox.isSelected();
                    UIonclick(UI_TIMEOUT_PIR);
                    break;
                // Only the dialog's OK path sends the reset command; cancel does nothing.
                case R.id.r_feifu:
                    AndroidUtils.DigCancelApp(SettingActivity.this, getResources().getString(R.string.tips), getResources().getString(R.string.restore),
                            new AndroidUtils.CallBackCDiglog() {
                                @Override
                                public void resultOk() {
                                    if (mCamera != null) {
                                        mCamera.commandSMsgAVIoctrlDefaultReq();
                                    }
                                }

                                @Override
                                public void resultCancel() {

                                }
                            }
                    );
                    break;
                case R.id.l_reboot:
                    AndroidUtils.DigCancelApp(SettingActivity.this, getResources().getString(R.string.tips), getResources().getString(R.string.reboot),
                            new AndroidUtils.CallBackCDiglog() {
                                @Override
                                public void resultOk() {
                                    if (mCamera != null) {
                                        mCamera.commandSMsgAVIoctrlRebootReq();
                                    }
                                }

                                @Override
                                public void resultCancel() {

                                }
                            }
                    );

                    break;
                // refreshV appears when a session or channel callback reports failure. A tap hides
                // it, shows the loading overlay and reconnects using the UID from mDevice,
                // registering the listener again before connect.
                case R.id.refreshV:{
                    refreshV.setVisibility(View.GONE);
                    layout_loading.setVisibility(View.VISIBLE);
                    if (mCamera != null) {
                        mCamera.disconnect();
                        mCamera.registerIOTCListener(SettingActivity.this);
                        mCamera.connect(mDevice.getDev_uid());
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Removing any pending message of the same type first means repeated taps restart the 20000 ms
     * window instead of stacking; for example, taps at 0 s and 5 s leave a single timeout at 25 s.
     */
    private void UIonclick(int type) {
        layout_loading.setVisibility(View.VISIBLE);
        handler.removeMessages(type);
        handler.sendEmptyMessageDelayed(type, 20000);
    }

    /**
     * isChecked is the state after the tap, so setting its opposite restores the state before the
     * tap; the overlay is then hidden and a timeout dialog with empty callbacks is shown.
     */
    private void UIhandler(boolean isChecked, ImageView imageView) {
        if (imageView != null) {
            imageView.setSelected(!isChecked);
        }
        layout_loading.setVisibility(View.GONE);
        AndroidUtils.DigSetError(this, getText(R.string.txtTimeout).toString(),  new AndroidUtils.CallBackCDiglog() {
            @Override
            public void resultOk() {

            }

            @Override
            public void resultCancel() {

            }
        });
    }

    /**
     * Called at the start of each SET response so a late timeout cannot undo the state the camera
     * confirmed.
     */
    private void UIremove(int type) {//移除计时器
        handler.removeMessages(type);
        layout_loading.setVisibility(View.GONE);
    }

    /**
     * Reads a zero-terminated byte string, turning each byte into one char; for example
     * {'A','B',0,'C'} gives "AB", and an array with no zero byte is read in full.
     */
    private static String getString(byte[] data) {
        StringBuilder sd = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (data[i] != 0x0) {
                sd.append((char) data[i]);
            } else {
                break;
            }
        }

        return sd.toString();
    }

    private String getVersion(int version) {

        byte[] version_sub = new byte[4];
        StringBuffer sBuffer = new StringBuffer();
        version_sub[3] = (byte) (version);
        version_sub[2] = (byte) (version >>> 8);
        version_sub[1] = (byte) (version >>> 16);
        version_sub[0] = (byte) (version >>> 24);

        sBuffer.append(((version_sub[0] & 0xff)));
        sBuffer.append('.');
        sBuffer.append(((version_sub[1] & 0xff)));
        sBuffer.append('.');
        sBuffer.append(((version_sub[2] & 0xff)));
        sBuffer.append('.');
        sBuffer.append(((version_sub[3] & 0xff)));
        return sBuffer.toString();
    }

    /**
     * Callbacks with empty bodies, here and below, are ignored by this page.
     */
    @Override
    public void receiveFrameData(Camera camera, int avChannel, int frameType, int frameSize, boolean isKeyFrame) {

    }

    /**
     * Posted to handler so the view work runs on the handler's thread. Code 1 does nothing. Code 2
     * with a connected session starts the default AV channel with the device's view credentials.
     * Otherwise, because the break sits inside the if, code 2 falls through to default, which
     * hides the overlay and shows refreshV.
     */
    @Override
    public void receiveSessionInfo(final Camera camera, final int resultCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(mCamera == camera){
                    switch (resultCode) {
                        case 1:
                            break;
                        case 2:
                            if(camera.isSessionConnected()){
                                camera.start(Camera.DEFAULT_AV_CHANNEL, mDevice.getView_acc(), mDevice.getView_pwd());
                                break;
                            }
                        default:
                            layout_loading.setVisibility(View.GONE);
                            refreshV.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Same fall-through pattern as receiveSessionInfo: code 2 with a connected session only hides
     * the overlay, and every other code except 1 also shows refreshV.
     */
    @Override
    public void receiveChannelInfo(final Camera camera, final int avChannel, final int resultCode) {
        handler.post(new Runnable() {

            @Override
            public void run() {

                if(mCamera == camera){
                    switch (resultCode) {
                        case 1:
                            break;
                        case 2: // Start
                            if(camera.isSessionConnected()){
                                layout_loading.setVisibility(View.GONE);
                                break;
                            }
                        default:
                            layout_loading.setVisibility(View.GONE);
                            refreshV.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void retStartListen(Camera camera, int resultCode, Boolean bSupportArmLink) {

    }

    @Override
    public void retStartChannel(Camera camera, int avChannel, int avChannelCount) {

    }

    @Override
    public void debugSessionInfo(Camera camera, int resultCode) {

    }

    @Override
    public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {

    }

    @Override
    public void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int length, byte[] data) {

    }

    public void retStartListen(Camera camera, int result, boolean portSetting) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNum, int frameTotal, int timeStamp) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {

    }

    /**
     * Called from the camera side; replies from other cameras are dropped by the reference check.
     * The message type becomes msg.what, so handleMessage dispatches on the IOCTRL type, and the
     * channel and payload travel in the Bundle.
     */
    @Override
    public void receiveIOCtrlData(Camera camera, final int avChannel, final int avIOCtrlMsgType, final byte[] data) {
        if(mCamera == camera){
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", avChannel);
            bundle.putByteArray("data", data);
            Message msg = handler.obtainMessage();
            msg.what = avIOCtrlMsgType;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

}
