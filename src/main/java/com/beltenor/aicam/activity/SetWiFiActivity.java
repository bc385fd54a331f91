/*
 * Lets the user choose or type a Wi-Fi network for one IOTC camera and sends it to the device,
 * then reports the connection result. onCreate finds the camera by UID and UUID, or builds one,
 * registers this activity as its listener, and asks for the current Wi-Fi and the access-point
 * list. receiveIOCtrlData turns each reply from that camera into a Message whose what is the IO
 * type, and the handler parses it and updates the list, the status line and the loading overlay. A
 * successful set reply starts a status poll through message 999. Runnables posted on the same
 * handler end a wait after 20 seconds, and onDestroy clears them all.
 */
package com.beltenor.aicam.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltenor.aicam.utils.AndroidUtils;
import com.beltenor.aicam.view.ByteLimitWatcher;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs.SWifiAp;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.kalay.Custom_OkCancle_Dialog;
import com.tutk.kalay.Custom_OkCancle_Dialog.OkCancelDialogListener;
import com.tutk.kalay.Custom_Ok_Dialog;
import com.tutk.kalay.Debug_Log;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

import java.util.ArrayList;
import java.util.List;

public class SetWiFiActivity extends Activity implements IRegisterIOTCListener, OkCancelDialogListener {

    /**
     * The value the first four bytes of a set-Wi-Fi reply must hold for the handler to treat the
     * request as accepted and start polling the connection status.
     */
    public static final int RESULT_SUCCESS = 0;

    private static final String TAG = "SetWiFiActivity";

    private String devUID = null;

    private String devUUID;

    private String dev_nickname;

    private EditText edtSSID, edtPW;

    private String view_acc, view_pwd;

    /**
     * SSID strings decoded from m_wifiList, in the same order, so an index into one is an index
     * into the other. Rebuilt by UIListView on every list reply.
     */
    private String[] arySSID = null;
    /**
     * 默认是 右侧无选中的标识
     */
    private int choice = -1;

    private int DevType;

    private MyCamera mCamera;
    /**
     * Static, so it outlives this activity and is shared by every instance. The list reply clears
     * and refills it, and the adapter, the row clicks and the send paths all read it by index.
     */
    public static List<SWifiAp> m_wifiList = new ArrayList<SWifiAp>();

    private RelativeLayout layout_loading;

    private boolean mHasSSID = false;

    /**
     * The SSID last shown by gernateText. UIListView uses it to pick which row to mark as
     * selected.
     */
    private String currentWifi = "";

    private TextView tv_top_tip;

    Boolean isSeePW = false;
    Boolean isRefresh = false;
    Boolean mIsSetting = false;

    private String con_SSID;
    private String con_SSIDPW;

    private TextView btn_WifiCon;
    private ImageView btnSeePW;
    private TextView btn_refreshWifi;
    private ListView list;
    NicnameAdapter adapter;

    /**
     * 延时结束
     */
    private Runnable delayFinish = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(SetWiFiActivity.this, getText(R.string.setting_success).toString(), Toast.LENGTH_SHORT)
                    .show();
            layout_loading.setVisibility(View.GONE);
            Debug_Log.i(TAG, "10s finish() end");
            finish();
        }
    };

    /**
     * 当出现超时 错误调用
     */
    private Runnable timeOutRun = new Runnable() {
        // Ends the set-Wi-Fi wait. Removing message 999 also stops a status poll that is still
        // repeating.
        @Override
        public void run() {
            Toast.makeText(SetWiFiActivity.this, getString(R.string.operate_time_out), Toast.LENGTH_SHORT).show();
            mIsSetting = false;
            layout_loading.setVisibility(View.GONE);
            handler.removeMessages(999);
            isRefresh = false;
            btn_refreshWifi.setEnabled(true);
        }
    };

    /**
     * 获取wifi列表超时
     */
    private Runnable delayRun = new Runnable() {

        @Override
        public void run() {
            // Ends a list-refresh wait with no reply. It also re-enables the refresh button, which
            // stays disabled while a refresh is pending.
            mIsSetting = false;
            layout_loading.setVisibility(View.GONE);
            isRefresh = false;
            btn_refreshWifi.setEnabled(true);
            Custom_Ok_Dialog ok_dlg1 = new Custom_Ok_Dialog(SetWiFiActivity.this, getText(R.string.tips_failed_get_wifilist).toString(), getText(R.string.ok).toString());
            ok_dlg1.setCanceledOnTouchOutside(true);
            ok_dlg1.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            ok_dlg1.show();
        }
    };

    /**
     * 移除 delayRun
     */
    private void reMoveDelayRun() {
        // Cancels a pending list timeout so a reply that already arrived does not later show the
        // failure dialog.
        if (delayRun != null) {
            handler.removeCallbacks(delayRun);
        }
    }

    /**
     * 点击 wifi连接
     */
    private OnClickListener clickWifiCon = new OnClickListener() {
        public void onClick(View v) {

            // Runs on every press, before any check on the input.
            DeviceInfoFragment.noResetWiFi = false;
            con_SSID = edtSSID.getText().toString().trim();
            con_SSIDPW = edtPW.getText().toString().trim();

            // Both fields are trimmed first, so an SSID of only spaces counts as empty.
            if (con_SSID.length() == 0) {
                Custom_Ok_Dialog ok_dlg1 = new Custom_Ok_Dialog(SetWiFiActivity.this, getText(R.string.txt_select_Wifi)
                        .toString(), getText(R.string.ok).toString());
                ok_dlg1.setCanceledOnTouchOutside(true);
                ok_dlg1.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                ok_dlg1.show();
                return;
            } else if (con_SSIDPW.length() == 0) {

                // This activity becomes the dialog's listener, and the send for an empty password
                // then happens in cancel().
                Custom_OkCancle_Dialog.SetDialogListener(SetWiFiActivity.this);
                Custom_OkCancle_Dialog ok_dlg1 = new Custom_OkCancle_Dialog(SetWiFiActivity.this, getText(
                        R.string.txtWifiPasswordInNeed).toString(), getText(R.string.btnYes).toString(), getText(R.string.btnNo)
                        .toString());
                ok_dlg1.setCanceledOnTouchOutside(true);
                ok_dlg1.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                ok_dlg1.show();
            } else {
                // The keyboard is hidden so the loading overlay is not covered while the request
                // is pending.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtSSID.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edtPW.getWindowToken(), 0);
                layout_loading.setVisibility(View.VISIBLE);
                mIsSetting = true;
                reMoveDelayRun();
                handler.removeCallbacks(timeOutRun);
                // Any earlier set timeout is removed first, so only one 20-second limit runs at a
                // time. A successful reply does not remove it, so it also bounds the status
                // polling that follows.
                handler.postDelayed(timeOutRun, 20000);

                // 如果 mCamera 非 Session 连线 要重新连线
                if (!mCamera.isSessionConnected()) {
                    Debug_Log.i(TAG, "==== ! mCamera.isSessionConnected() ====");
                    // The session is restarted before the set request goes out, using the
                    // credentials from the intent.
                    mCamera.connect(devUID);
                    mCamera.start(Camera.DEFAULT_AV_CHANNEL, view_acc, view_pwd);
                }

                // A list selection supplies its mode and enctype when its SSID is the one sent. A
                // typed SSID of no selected row is sent with fixed mode 1 and enctype 6.
                if (choice > -1 && arySSID[choice].trim().equals(con_SSID)) {
                    // The selected row is used only when its trimmed SSID equals what was typed.
                    // Editing the SSID field after picking a row falls through to the fixed
                    // values.
                    SWifiAp wifiAp = m_wifiList.get(choice);
                    if (mCamera != null) {
                        mCamera.commandSetWifiReq(con_SSID.getBytes(), con_SSIDPW.getBytes(), wifiAp.mode, wifiAp.enctype);
                    }
                } else {
                    if (mCamera != null) {
                        mCamera.commandSetWifiReq(con_SSID.getBytes(), con_SSIDPW.getBytes(), (byte) 1, (byte) 6);
                    }
                }
            }

        }
    };

    /**
     * 显示/隐藏密码
     */
    private OnClickListener clickSeePwd = new OnClickListener() {
        public void onClick(View v) {

            // Toggles between showing plain text and masked text, and the icon's selected state
            // mirrors the mode.
            isSeePW = !isSeePW;
            if (isSeePW) {
                edtPW.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                btnSeePW.setSelected(true);
            } else {
                edtPW.setTransformationMethod(PasswordTransformationMethod.getInstance());
                btnSeePW.setSelected(false);
            }

            // After the switch, the cursor is put back at the end of any existing text.
            String PWString = edtPW.getText().toString();
            if (!TextUtils.isEmpty(PWString)) {
                edtPW.setSelection(PWString.length());
            }

        }
    };

    /**
     * 设备连接wifi列表要刷新
     */
    private OnClickListener clickrefreshWifi = new OnClickListener() {
        public void onClick(View v) {
            // A refresh does nothing if no camera is set.
            if (mCamera != null) {
                // 如果 mCamera 非 Session 连线 要重新连线
                if (!mCamera.isSessionConnected()) {
                    Debug_Log.i(TAG, "==== ! myCamera.isSessionConnected() ====");
                    mCamera.connect(devUID);
                    mCamera.start(Camera.DEFAULT_AV_CHANNEL, view_acc, view_pwd);
                }
                // The request is sent right after an optional reconnect, so on a dropped session
                // the device may not answer until the connection is up.
                mCamera.commandListWifiApReq();
                Debug_Log.i(TAG, "==== clickrefreshWifi IOTYPE_USER_IPCAM_LISTWIFIAP_REQ send =====");
                // UI
                isRefresh = true;
                // The refresh button stays disabled until the list reply rebuilds the list in
                // UIListView or delayRun fires.
                btn_refreshWifi.setEnabled(false);
                layout_loading.setVisibility(View.VISIBLE);
                mIsSetting = true;
                reMoveDelayRun();
                // Only the list timeout is armed here. A list reply seen while isRefresh is true
                // removes it.
                handler.postDelayed(delayRun, 20000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.wifi_setting_activity);
        ((TextView) findViewById(R.id.navigationbar_title)).setText(getText(R.string.txtWiFiSetting));

        ImageView back = findViewById(R.id.iv_bar_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        edtSSID = ((EditText) findViewById(R.id.edtSSID));
        edtPW = ((EditText) findViewById(R.id.edtPW));
        // The SSID field is given a limit of 30 and the password field a limit of 63, and each
        // callback shows a toast naming its own limit.
        edtSSID.addTextChangedListener(new ByteLimitWatcher(edtSSID, new ByteLimitWatcher.ByteLimitTextWatcher() {
            @Override
            public void overLimit() {
                AndroidUtils.showToast(SetWiFiActivity.this, getString(R.string.device_input_tip, 30));
            }
        }, 30));
        edtPW.addTextChangedListener(new ByteLimitWatcher(edtPW, new ByteLimitWatcher.ByteLimitTextWatcher() {
            @Override
            public void overLimit() {
                AndroidUtils.showToast(SetWiFiActivity.this, getString(R.string.device_input_tip, 63));
            }
        }, 63));
        btn_WifiCon = ((TextView) findViewById(R.id.btn_WifiCon));
        btnSeePW = ((ImageView) findViewById(R.id.iv_confirm_open));
        btn_refreshWifi = ((TextView) findViewById(R.id.btn_refreshWifi));
        layout_loading = ((RelativeLayout) findViewById(R.id.layout_loading));
        layout_loading.setVisibility(View.GONE);
        list = ((ListView) findViewById(R.id.lvWiFi));
        tv_top_tip = (TextView) findViewById(R.id.tv_top_tip);
        btnSeePW.setSelected(false);
        btnSeePW.setOnClickListener(clickSeePwd);
        btn_refreshWifi.setOnClickListener(clickrefreshWifi);
        btn_WifiCon.setOnClickListener(clickWifiCon);
        Intent intent = getIntent();
        // The intent extras carry the device identity and the viewer credentials that every
        // connect and start call below uses.
        devUID = intent.getStringExtra("dev_uid");
        devUUID = intent.getStringExtra("dev_uuid");
        dev_nickname = intent.getStringExtra("dev_nickname");
        view_acc = intent.getStringExtra("view_acc");
        view_pwd = intent.getStringExtra("view_pwd");
        DevType = intent.getIntExtra("dev_type", 0);
        Debug_Log.i(TAG, " devUID = " + devUID + " dev_nickname = " + dev_nickname + " view_acc = " + view_acc
                + " view_pwd = " + view_pwd);

        // The shared camera list is searched only when both UID and UUID are present.
        if (!TextUtils.isEmpty(devUID) && !TextUtils.isEmpty(devUUID)) {
            for (MyCamera camera : InitCamActivity.CameraList) {

                if (camera != null) {

                    // A camera matches only when both UID and UUID are equal, ignoring case. The
                    // first match wins.
                    if (camera.getUID().equalsIgnoreCase(devUID) && camera.getUUID().equalsIgnoreCase(devUUID)) {
                        mCamera = camera;
                        break;
                    }
                }
            }
        }

        // With no match, a new camera object is built from the intent extras. The connect below is
        // then what opens its session.
        if (mCamera == null) {
            mCamera = new MyCamera(dev_nickname, devUID, view_acc, view_pwd);
        }

        if (mCamera != null) {
            Debug_Log.i(TAG, "==== mCamera.registerIOTCListener(this) =====");
            // The listener must be registered before the requests below are sent, or their replies
            // would not reach this activity.
            mCamera.registerIOTCListener(this);

            // 如果 mCamera 非 Session 连线 要重新连线
            if (!mCamera.isSessionConnected()) {
                Debug_Log.i(TAG, "==== ! myCamera.isSessionConnected() ====");
                mCamera.connect(devUID);
                mCamera.start(Camera.DEFAULT_AV_CHANNEL, view_acc, view_pwd);
            }

            // The current-Wi-Fi request goes out before the list request. If its reply arrives
            // first, gernateText sets currentWifi and the list can mark that row.
            mCamera.commandGetWifiReq();
            mCamera.commandListWifiApReq();
            Debug_Log.i(TAG, "==== IOTYPE_USER_IPCAM_LISTWIFIAP_REQ send =====");
            // The first load arms no timeout. The refresh button stays disabled until a list reply
            // reaches UIListView.
            btn_refreshWifi.setEnabled(false);
        }

    }

    /**
     * 读取设备 wifi列表
     */
    private void UIListView() {

        // The string array is sized to the list that the list reply just rebuilt.
        arySSID = new String[m_wifiList.size()];
        boolean b_currentWifi = false;
        // The rows are new, so an index into the previous list no longer holds.
        choice = -1;
        // getString cuts each 32-byte SSID at its first zero byte.
        for (int i = 0; i < m_wifiList.size(); i++) {
            arySSID[i] = getString(m_wifiList.get(i).ssid);

            // Only the first case-insensitive match is marked. For example, if currentWifi is
            // "Home" and rows 1 and 4 are both "home", only row 1 gets index 1 and becomes choice.
            if (!b_currentWifi && arySSID[i].equalsIgnoreCase(currentWifi)) {
                m_wifiList.get(i).index = i;
                choice = i;
                b_currentWifi = true;
            }
        }
        adapter = new NicnameAdapter(this);
        // 匯入至 listview
        list.setAdapter(adapter);
        // A new adapter and click listener are set on every list reply, so rows always reflect the
        // current m_wifiList.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The previous row's mark is cleared so that only one row draws highlighted.
                if (choice != -1) {
                    m_wifiList.get(choice).index = -1;
                }
                choice = position;
                m_wifiList.get(choice).index = choice;
                edtSSID.setText(arySSID[choice]);
                // Picking a row copies its SSID into the field and clears the password, so a
                // password typed for another network is not sent.
                edtPW.setText("");
                adapter.notifyDataSetChanged();
                Debug_Log.i(TAG, "wifi mode = " + m_wifiList.get(choice).mode + " enctype = "
                        + m_wifiList.get(choice).enctype + " signal = " + m_wifiList.get(choice).signal);
            }
        });

        // Re-enables the refresh button that onCreate and clickrefreshWifi disabled.
        btn_refreshWifi.setEnabled(true);
    }

    /**
     * wifiApter的 Adapter
     */
    public class NicnameAdapter extends BaseAdapter {
        /**
         * Draws m_wifiList directly, so notifyDataSetChanged is enough after index or list
         * changes. A row is highlighted when its SWifiAp.index equals its position.
         */
        private LayoutInflater mInflater;

        public NicnameAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * Reads the static list on every call rather than a copy made at construction.
         */
        public int getCount() {
            return m_wifiList.size();
        }

        public Object getItem(int position) {
            return m_wifiList.get(position);
        }

        public long getItemId(int position) {
            return -1;
        }

        /**
         * Recycles rows through a ViewHolder kept in the view tag.
         */
        public View getView(final int position, View view, ViewGroup parent) {
            final SWifiAp mApp = (SWifiAp) getItem(position);
            final ViewHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.item_wifi_list, null);
                holder = new ViewHolder();
                holder.Nickname = (TextView) view.findViewById(R.id.txtName);
                holder.imgRight = (ImageView) view.findViewById(R.id.imgRight);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The text color is reset to black before the check, so a recycled view does not keep
            // a highlight.
            holder.Nickname.setTextColor(getResources().getColor(android.R.color.black));
            if (holder != null && mApp != null) {
                String mSsid = getString(mApp.ssid);
                // For example, after the user clicks row 2, that row's index is 2 and it draws in
                // the highlight color, while every other row draws black.
                holder.Nickname.setTextColor(getResources().getColor(
                        mApp.index == position ? R.color.color_1d82fe : android.R.color.black));
                holder.Nickname.setText(mSsid);
                // Only signal values 1 to 5 set an icon. Any other value sets no image, so a
                // recycled row keeps whatever icon it last had.
                switch (mApp.signal) {
                    case 0x01:
                        holder.imgRight.setImageResource(R.drawable.wifi_1);
                        break;
                    case 0x02:
                        holder.imgRight.setImageResource(R.drawable.wifi_2);
                        break;
                    case 0x03:
                        holder.imgRight.setImageResource(R.drawable.wifi_3);
                        break;
                    case 0x04:
                        holder.imgRight.setImageResource(R.drawable.wifi_4);
                        break;
                    case 0x05:
                        holder.imgRight.setImageResource(R.drawable.wifi_5);
                        break;
                }
            }
            return view;
        }

        public class ViewHolder {
            public TextView Nickname;
            public ImageView imgRight;
        }

    }

    /**
     * 設備回應 iotype
     */
    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        // Logs every incoming IO-control reply, whatever its type.
        Debug_Log.i(TAG, "==== IOTYPE_USER_IPCAM_LISTWIFIAP_REQ send =====");

        // Replies from other cameras that share this listener are dropped.
        if (mCamera == camera) {
            Bundle bundle = new Bundle();
            bundle.putInt("sessionChannel", avChannel);
            bundle.putByteArray("data", data);

            Message msg = handler.obtainMessage();
            msg.setData(bundle);
            msg.what = avIOCtrlMsgType;
            handler.sendMessage(msg);
        }
    }

    /**
     * 回應 Handler
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Built with no Looper argument on the activity's thread, so handleMessage runs there and
        // can touch views. It also serves as the timer for the runnables and for message 999.
        @Override
        public void handleMessage(Message msg) {
            // Every IO reply carries its payload under "data". The self-posted 999 message has no
            // bundle data, so data is null for it.
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("data");
            Debug_Log.i(TAG, "==== recvice handleMessage run ==== + msg.what" + msg.what);
            switch (msg.what) {
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP: {
                    // Layout: a little-endian count in bytes 0 to 3, then one fixed-size record
                    // per access point, with getTotalSize() bytes per record.
                    int cnt = Packet.byteArrayToInt_Little(data, 0);
                    int buflen = SWifiAp.getTotalSize();
                    Debug_Log.i(TAG, "  recvice IOTYPE_USER_IPCAM_LISTWIFIAP_RESP");
                    // The old list is dropped before parsing, so a bad reply leaves it empty.
                    m_wifiList.clear();
                    // At least 40 bytes means the 4-byte count plus the first 36 bytes that each
                    // record needs.
                    if (cnt > 0 && data.length >= 40) {
                        for (int i = 0; i < cnt; i++) {

                            // Records start after the count. With a record size of b, record i
                            // starts at i*b+4, so record 2 starts at 2b+4.
                            int index = i * buflen + 4;
                            // Parsing stops at the first record whose 36 bytes would run past the
                            // end, so a count larger than the payload cannot over-read.
                            if (index < 0 || index + 36 > data.length) {
                                break;
                            }

                            // Each record holds a 32-byte SSID followed by one byte each for mode,
                            // enctype, signal and status.
                            byte[] ssid = new byte[32];
                            System.arraycopy(data, index, ssid, 0, 32);
                            byte mode = data[index + 32];
                            byte enctype = data[index + 33];
                            byte signal = data[index + 34];
                            byte status = data[index + 35];

                            m_wifiList.add(new SWifiAp(ssid, mode, enctype, signal, status));
                            // A status from 1 to 4 counts as the network the device is on.
                            if (status >= 1 && status <= 4) {
                                mHasSSID = true;
                                if (isRefresh) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } else {
                        // A reply with a count of zero or fewer, or fewer than 40 bytes, shows the
                        // failure dialog. UIListView still runs below, with an empty list.
                        Custom_Ok_Dialog ok_dlg1 = new Custom_Ok_Dialog(SetWiFiActivity.this, getText(
                                R.string.tips_failed_get_wifilist).toString(), getText(R.string.ok).toString());
                        ok_dlg1.setCanceledOnTouchOutside(true);
                        ok_dlg1.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                        ok_dlg1.show();
                    }
                    /**
                     * UI部分
                     */
                    if (isRefresh) {

                        // Only a refresh started by the button has an overlay and a timeout to
                        // clear.
                        layout_loading.setVisibility(View.GONE);
                        isRefresh = false;
                        mIsSetting = false;
                        reMoveDelayRun();
                    }
                    // The list is rebuilt on every list reply, whether from onCreate or a refresh.
                    UIListView();
                }
                break;

                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP: {
                    // The result is read as a little-endian int from the first four bytes of the
                    // reply.
                    byte[] temp = new byte[4];
                    System.arraycopy(data, 0, temp, 0, 4);
                    int result = Packet.byteArrayToInt_Little(temp);
                    reMoveDelayRun();
                    // Accepted: the status line shows "connecting" and the first status poll is
                    // sent 2 seconds later. timeOutRun stays posted to bound the polling.
                    if (result == RESULT_SUCCESS) {
                        gernateText(con_SSID, getString(R.string.connect_ing));
                        isRefresh = false;
                        mIsSetting = false;
                        Debug_Log.i(TAG, "10s finish() start");
                        handler.removeMessages(999);
                        handler.sendEmptyMessageDelayed(999, 2000);
                    } else {
                        // Rejected: the set timeout and the overlay are removed at once.
                        handler.removeCallbacks(timeOutRun);
                        gernateText(con_SSID, getString(R.string.connect_no));
                        layout_loading.setVisibility(View.GONE);
                        mIsSetting = false;
                    }
                }
                break;

                case 999: {
                    // Asks the device for its Wi-Fi connection status. The status reply below
                    // decides whether to ask again.
                    mCamera.commandGetWifiStatusReq();
                    break;
                }

                /**
                 * 设备当前 wifi 信息
                 */
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETWIFI_RESP:
                    // The SSID is read from bytes 0 to 31, and mode, enctype, signal and status
                    // from bytes 96 to 99 of the reply.
                    String conSSID = Packet.byteArrayToString(data, 0, 32);
                    int mode = Packet.byteToInt(data, 96);
                    int enctype = Packet.byteToInt(data, 97);
                    int signal = Packet.byteToInt(data, 98);
                    int status = Packet.byteToInt(data, 99);
                    Log.i("LDF", " ssid = " + conSSID + " mode = " + mode + " enctype= " + enctype + " signal= " + signal + " status = " + status);
                    // A status of 0 is shown as not connected, and any other value as connected.
                    // gernateText also stores the SSID as currentWifi.
                    gernateText(conSSID, getString(status == 0 ? R.string.connect_no : R.string.connect));
                    break;


                /**
                 * wifi 连线状态
                 */
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_WIFISTATUS_RESP:

                    // State is a little-endian int at offset 0.
                    int state = Packet.byteArrayToInt_Little(data, 0);
                    // Any queued poll is removed first, so at most one is pending.
                    handler.removeMessages(999);
                    // States -1, 3 and 1 end the wait and cancel timeOutRun. State 0 only hides
                    // the overlay. State 2 polls again after one second, and any other value
                    // changes nothing, leaving timeOutRun to end the wait.
                    if (state == -1) {
                        gernateText(con_SSID, getString(R.string.connect_error));
                        handler.removeCallbacks(timeOutRun);
                        layout_loading.setVisibility(View.GONE);
                    } else if (state == 0) {
                        gernateText(con_SSID, getString(R.string.connect_dis));
                        layout_loading.setVisibility(View.GONE);
                    } else if (state == 3) {
                        gernateText(con_SSID, getString(R.string.connect_pwd));
                        handler.removeCallbacks(timeOutRun);
                        layout_loading.setVisibility(View.GONE);
                    } else if (state == 1) {
                        gernateText(con_SSID, getString(R.string.connect));
                        handler.removeCallbacks(timeOutRun);
                        layout_loading.setVisibility(View.GONE);
                    } else if (state == 2) {
                        gernateText(con_SSID, getString(R.string.connect_ing));
                        handler.sendEmptyMessageDelayed(999, 1000);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Does nothing. The send for an empty password happens in cancel().
     */
    @Override
    public void ok() {


    }

    /**
     * Sends the SSID with the empty password. Its 20-second limit is delayRun, which the set reply
     * removes and whose expiry shows the list-failure dialog.
     */
    @Override
    public void cancel() {

        // Same keyboard and overlay steps as a normal send.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtSSID.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(edtPW.getWindowToken(), 0);
        layout_loading.setVisibility(View.VISIBLE);
        mIsSetting = true;
        reMoveDelayRun();
        handler.postDelayed(delayRun, 20000);// 延时20 秒钟

        // 判断Camera  SSID
        if (choice > -1 && arySSID[choice].trim().equals(con_SSID)) {
            // The same choice-or-fixed-value rule as in clickWifiCon decides the mode and enctype.
            SWifiAp wifiAp = m_wifiList.get(choice);
            if (mCamera != null) {
                mCamera.commandSetWifiReq(con_SSID.getBytes(), con_SSIDPW.getBytes(), wifiAp.mode, wifiAp.enctype);
            }
        } else {
            if (mCamera != null) {
                mCamera.commandSetWifiReq(con_SSID.getBytes(), con_SSIDPW.getBytes(), (byte) 1, (byte) 6);
            }
        }


    }

    /**
     * byte[] 转为字符串, 截至第一个 0; 无 0 时返回空字符串
     */
    public static String getString(byte[] data) {
        // Scans for the first zero byte. For example, {'a','b',0,'c'} gives length 2 and returns
        // "ab". A zero in the first byte also yields an empty string.
        int len = 0;

        for (int i = 0; i < data.length; i++) {
            if (data[i] == 0x00) {
                len = i;
                break;
            }
        }

        // Decodes with the platform default charset.
        return new String(data, 0, len);
    }

    /**
     * This callback and the other empty listener methods below do nothing. Only IO-control replies
     * drive this screen.
     */
    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount,
                                 int incompleteFrameCount) {

    }

    @Override
    public void retStartChannel(Camera camera, int avChannel, int resultCode) {

    }

    public void ok(String result) {
        // Expects choice to index a row in m_wifiList and arySSID. Sends with that row's mode and
        // enctype, returns its SSID under "ssid" with RESULT_OK, and closes.
        SWifiAp wifiAp = m_wifiList.get(choice);
        DeviceInfoFragment.noResetWiFi = false;
        if (mCamera != null) {
            mCamera.commandSetWifiReq(con_SSID.getBytes(), con_SSIDPW.getBytes(), wifiAp.mode, wifiAp.enctype);
        }

        Intent data = new Intent();
        data.putExtra("ssid", arySSID[choice]);
        setResult(RESULT_OK, data);
        SetWiFiActivity.this.finish();
    }

    public void gernateText(String ssid, String message) {

        // An empty or null SSID leaves the status line and currentWifi unchanged.
        if (TextUtils.isEmpty(ssid))
            return;
        SpannableStringBuilder ssidSpanStr = new SpannableStringBuilder(ssid);
        // The SSID is colored from its first to its last character. With an exclusive start, the
        // label inserted at position 0 below stays outside this color.
        ssidSpanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#1d82fe")), 0, ssid.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        SpannableStringBuilder messageSpanStr = new SpannableStringBuilder(message);
        messageSpanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#343434")), 0, messageSpanStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The result reads as the current-network label, then the SSID, then the message, each
        // part with its own color.
        tv_top_tip.setText(ssidSpanStr.insert(0, getString(R.string.current_network)).append(messageSpanStr));
        // Recording the SSID here lets the next list rebuild mark the matching row.
        currentWifi = ssid;
    }

    @Override
    protected void onDestroy() {
        // The handler belongs to this activity, so its pending work must stop before the views go
        // away.
        mIsSetting = false;
        reMoveDelayRun();
        // A null token removes every callback and message: the timeouts, the runnables and any
        // queued 999 poll.
        handler.removeCallbacksAndMessages(null);
        if (mCamera != null) {

            Debug_Log.d(TAG, " ==== onDestroy ====");
            // The listener is removed but the camera's session is left as it is, since the camera
            // may be the shared instance from the camera list.
            mCamera.unregisterIOTCListener(this);
        }
        super.onDestroy();
    }

    @Override
    /**
     * Debug IOTYPE
     */
    public void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int dataSize, byte[] data) {
    }

    @Override
    /**
     * Debug IOTYPE
     */
    public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {

    }

    @Override
    /**
     * Debug IOTYPE
     */
    public void debugSessionInfo(Camera camera, int resultCode) {
    }

    @Override
    public void retStartListen(Camera camera, int avChannel, Boolean isListening) {

    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, int videoWidth, int videoHeight, boolean isIFrame) {

    }

    public void retStartListen(Camera camera, int avChannel, boolean isListening) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo,
                                              byte[] pFrmInfoBuf, boolean isIframe, int codecId) {

    }

}
