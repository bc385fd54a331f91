/*
 * Scans for Wi-Fi networks through WifiUtils using the "IPCAP_" prefix, lists them, and sends the
 * network the user picks, with a typed password, to a device over TCP. A scan starts in initGPS,
 * which first needs location permission and an enabled location service; statScanWifi or the
 * scan-results broadcast then refills the shared list that NicnameAdapter draws. Picking a row
 * opens a password dialog, and startConnectWifi checks the phone's current Wi-Fi, packs a 212-byte
 * little-endian request and hands it to getTcpData. The TCP reply reaches the main thread through
 * handler, which on a zero result opens LanSerchActivity with the uid read from the reply and
 * closes this screen.
 */
package com.beltenor.aicam.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beltenor.aicam.http.CommonsUtil;
import com.beltenor.aicam.utils.AndroidUtils;
import com.beltenor.aicam.utils.CommonDialog;
import com.beltenor.aicam.utils.TcpClient;
import com.beltenor.aicam.utils.WifiUtils;
import com.tutk.IOTC.Packet;
import com.tutk.kalay.LanSerchActivity;
import com.tutk.kalay.R;

import java.util.ArrayList;
import java.util.List;

public class AddWifiDeviceActivity extends Activity implements View.OnClickListener {

    /**
     * Shared by the adapter, the scan task and the broadcast receiver; each scan replaces it
     * rather than filling it, so the null checks guard against a scan that returns null.
     */
    private List<ScanResult> list = new ArrayList();
    private NicnameAdapter adapter;
    private ListView mlistView;
    /**
     * Index of the picked row, or -1 when none; each new scan task resets it, the adapter uses it
     * for highlighting, and onStop reads it.
     */
    private int choice = -1;
    private IntentFilter intentFilter;
    private AsyncTask syn;
    private WifiUtils wifiUtils;
    private CommonDialog loadingDialog;
    private TcpClient tcpClient;
    private ImageView iv_bar_right;
    /**
     * Created while the activity is constructed on the main thread, so messages are handled there:
     * what 0 shows the loading dialog, 1 parses a TCP reply, 2 only hides the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showLoading();
                    break;
                case 1:
                    dissMissLoading();
                    Bundle bundle = msg.getData();
                    byte[] reciveData = bundle.getByteArray("data");
                    // The reply uses the request's header layout: a little-endian command short at
                    // offset 8 and a result short at offset 10, where 0 means success.
                    int command = Packet.byteArrayToShort_Little(reciveData, 8);
                    if (command != 0x0001)
                        break;
                    short result = Packet.byteArrayToShort_Little(reciveData, 10);
                    AndroidUtils.showToast(AddWifiDeviceActivity.this, getString(result == 0 ? R.string.setting_success : R.string.failed_setting));
                    if (result == 0) {// 成功
                        Intent intent = new Intent(AddWifiDeviceActivity.this, LanSerchActivity.class);
                        // With both flags, an existing LanSerchActivity in the task has the
                        // activities above it cleared and receives this intent in onNewIntent
                        // instead of being created again.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // The uid length is the little-endian short at offset 12 and its text
                        // starts at 16; a length of 20 reads bytes 16 to 35.
                        intent.putExtra("uid", Packet.byteArrayToString(reciveData, 16, Packet.byteArrayToShort_Little(reciveData, 12)));
                        startActivity(intent);
                        finish();
                    }
                    break;
                case 2:
                    dissMissLoading();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_scan);
        ((TextView) findViewById(R.id.navigationbar_title)).setText(getText(R.string.ipc_allocte));
        ImageView imgBack = (ImageView) findViewById(R.id.iv_bar_left);
        imgBack.setVisibility(View.VISIBLE);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_bar_right = (ImageView) findViewById(R.id.iv_bar_right);
        iv_bar_right.setVisibility(View.VISIBLE);
        iv_bar_right.setImageResource(R.drawable.icon_fresh);
        iv_bar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the tap is ignored and the icon stays enabled, because
                // disabling happens only after this check.
                if (!CommonsUtil.isNetworkAvailable(AddWifiDeviceActivity.this)) {
                    return;
                }
                v.setEnabled(false);
                initGPS();
            }
        });
        mlistView = ((ListView) findViewById(R.id.lvWiFi));
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is kept so the password callback, which runs later, sends this network
                // even if a scan has replaced list meanwhile.
                choice = position;
                final ScanResult picked = list.get(position);
                adapter.notifyDataSetChanged();
                AndroidUtils.DigApPassword(AddWifiDeviceActivity.this, new AndroidUtils.CallBackCDiglog1() {
                    @Override
                    public void resultOk(String... result) {
                        startConnectWifi(picked.SSID, result[0], wifiUtils.getSecurity(picked.capabilities));
                    }

                    @Override
                    public void resultCancel() {

                    }
                });
            }
        });
        adapter = new NicnameAdapter(this);
        mlistView.setAdapter(adapter);
        // Stays disabled until the first scan finishes, is cancelled or is refused, each of which
        // enables it again.
        iv_bar_right.setEnabled(false);
        wifiUtils = new WifiUtils(this);
        intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Registered before the first scan starts so its results reach the receiver; onDestroy
        // unregisters it.
        registerReceiver(wifiScanReceiver, intentFilter);
        initGPS();
    }

    private void initGPS() {
        // On Android M and later the scan needs coarse location; request code 1 is matched in
        // onRequestPermissionsResult, which continues the flow there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                return;
            }
        }
        if (!WifiUtils.isOPenGps(this)) {
            AndroidUtils.DigCancelApp(this, getResources().getString(R.string.tips), getResources().getString(R.string.open_gps), new AndroidUtils.CallBackCDiglog() {
                @Override
                public void resultOk() {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Request code 8 is checked in onActivityResult, which scans only if location
                    // has been turned on.
                    startActivityForResult(intent, 8);
                }

                @Override
                public void resultCancel() {
                    // Re-enabled so the user can try again with the refresh icon.
                    iv_bar_right.setEnabled(true);
                }
            });
        } else {
            statScanWifi();
        }
    }

    /**
     * Shows the loading dialog, connects to the device and sends data once the connection is up;
     * every outcome ends by dismissing the dialog.
     */
    private void getTcpData(final byte[] data) {
        showLoading();
        tcpClient = new TcpClient();
        tcpClient.setListener(new TcpClient.NettyListener() {
            @Override
            public void onLine() {
                // The request goes out only after the connection reports it is online, never
                // before.
                tcpClient.sendData(data);
            }

            @Override
            public void offLine() {
                // Posted to handler so the dialog and toast are touched on the main thread
                // whichever thread runs this callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dissMissLoading();
                        AndroidUtils.showToast(AddWifiDeviceActivity.this, getString(R.string.failed_setting));
                    }
                });
            }

            @Override
            public void reciveData(byte[] reciveData) {
                Bundle bundle = new Bundle();
                bundle.putByteArray("data", reciveData);
                // Bytes travel in a Bundle under the key "data", which handleMessage reads back
                // for what 1.
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

            @Override
            public void serviceClose() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dissMissLoading();
                        AndroidUtils.showToast(AddWifiDeviceActivity.this, getString(R.string.disconnected));
                    }
                });
            }
        });
        // The address and port are fixed, so the phone has to be on the device's own network for
        // the connection to succeed.
        tcpClient.initClient("192.168.10.1", 8889);
    }

    private void startConnectWifi(String SSID, String password, int securiy) {
        String oldwifi = wifiUtils.getWIFISSID(AddWifiDeviceActivity.this);
        // No network stops the request with a toast, before any bytes are built.
        if (CommonsUtil.isNetworkAvailable(AddWifiDeviceActivity.this) == false) {
            AndroidUtils.showToast(AddWifiDeviceActivity.this, getString(R.string.network_error));
            return;
        }
        // An empty current SSID skips the prefix check and lets the request go ahead; a non-empty
        // one must start with "IPCAP_" or the screen closes.
        if (!TextUtils.isEmpty(oldwifi)) {
            if (!oldwifi.startsWith("IPCAP_")) {
                AndroidUtils.showToast(AddWifiDeviceActivity.this, getString(R.string.ipc_ap_disconnect));
                finish();
                return;
            }
        }
        // Layout: two ints at 0 and 4, two shorts at 8 and 10, an int at 12, SSID from 16,
        // password from 80, security int at 208; unused bytes stay zero.
        byte[] setData = new byte[212];
        System.arraycopy(Packet.intToByteArray_Little(30903268), 0, setData, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(0x01), 0, setData, 4, 4);
        System.arraycopy(Packet.shortToByteArray_Little((short) 0), 0, setData, 8, 2);
        System.arraycopy(Packet.shortToByteArray_Little((short) 0), 0, setData, 10, 2);
        // 196 is exactly the byte count from offset 16 to the end of the 212-byte buffer.
        System.arraycopy(Packet.intToByteArray_Little(196), 0, setData, 12, 4);
        // Bytes use the platform default charset; the SSID field spans offsets 16 to 79, so up to
        // 64 bytes fit before the password field.
        System.arraycopy(SSID.getBytes(), 0, setData, 16, SSID.getBytes().length);
        // The password field spans offsets 80 to 207, room for 128 bytes before the security
        // value.
        System.arraycopy(password.getBytes(), 0, setData, 80, password.getBytes().length);
        // The security code from WifiUtils.getSecurity fills the last four bytes, 208 to 211.
        System.arraycopy(Packet.intToByteArray_Little(securiy), 0, setData, 208, 4);

        getTcpData(setData);
    }

    private void showLoading() {
        // Keeps one dialog at a time; dissMissLoading clears the field so the next call creates a
        // fresh one.
        if (loadingDialog == null)
            loadingDialog = AndroidUtils.showLoading(AddWifiDeviceActivity.this);
    }

    private void dissMissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void statScanWifi() {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so an older scan
        // cannot overwrite the list this one fills.
        if (syn != null)
            syn.cancel(true);
        syn = new AsyncTask<Void, Integer, List<ScanResult>>() {
            @Override
            protected List<ScanResult> doInBackground(Void... voids) {
                // Runs off the main thread; the broadcast receiver calls the same method with the
                // last flag false.
                return wifiUtils.getScanWifiResult(false, "IPCAP_", true);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                iv_bar_right.setEnabled(false);
                // Clearing the pick and the rows before scanning removes stale entries and
                // highlighting while the scan runs.
                choice = -1;
                list.clear();
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onPostExecute(List<ScanResult> result) {
                super.onPostExecute(result);
                // Replaces the shared list, which the adapter reads on its next redraw.
                list = result;
                iv_bar_right.setEnabled(true);
                // An empty or null result hides the list and shows a toast instead.
                if (list != null && list.size() > 0) {
                    mlistView.setVisibility(View.VISIBLE);
                } else {
                    mlistView.setVisibility(View.GONE);
                    AndroidUtils.showToast(AddWifiDeviceActivity.this, getString(R.string.wifi_failed_tip));
                }
                adapter.notifyDataSetChanged();
            }
        };
        syn.execute((Void[]) null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // An empty result array counts as a refusal, which only re-enables the refresh icon.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                statScanWifi();
            } else {
                iv_bar_right.setEnabled(true);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8) {
            // If location is still off on return, no scan starts here.
            if (WifiUtils.isOPenGps(this)) {
                statScanWifi();
            }
        }
    }

    private BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {
        public void onReceive(Context c, Intent intent) {
            boolean success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);

            Log.i("LDF", "        ================ onReceive 411================= ");
            // Runs on the main thread and refills the list directly; choice is not reset here, so
            // the highlighted index carries over to the new list.
            list = wifiUtils.getScanWifiResult(false, "IPCAP_", false);
            iv_bar_right.setEnabled(true);
            if (list != null && list.size() > 0) {
                mlistView.setVisibility(View.VISIBLE);
            } else {
                mlistView.setVisibility(View.GONE);
                AndroidUtils.showToast(AddWifiDeviceActivity.this, getString(R.string.wifi_failed_tip));
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // Same path as the refresh icon's own listener, minus its network check.
            case R.id.iv_bar_right:
                iv_bar_right.setEnabled(false);
                initGPS();
                break;
            default:
                break;

        }
    }

    public class NicnameAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public NicnameAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads the outer list when called, so a replaced list shows after
            // notifyDataSetChanged.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            ViewHolder holder;
            ScanResult scanResult = list.get(position);
            if (view == null) {
                // Rows are inflated without a parent and reused through the ViewHolder stored as
                // the tag.
                view = mInflater.inflate(R.layout.item_wifi_list, null);
                holder = new ViewHolder();
                holder.Nickname = (TextView) view.findViewById(R.id.txtName);
                holder.imgRight = (ImageView) view.findViewById(R.id.imgRight);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The picked row's name is drawn in the highlight color and every other row in black.
            holder.Nickname.setTextColor(getResources().getColor(choice == position ? R.color.color_1d82fe : android.R.color.black));
            if (holder != null) {
                if (scanResult != null) {
                    holder.Nickname.setText(scanResult.SSID);
                    // Maps RSSI to 0 through 99 and picks an icon in steps of 20: 85 gives wifi_5,
                    // 45 gives wifi_3, 10 gives wifi_1.
                    int level = WifiManager.calculateSignalLevel(scanResult.level, 100);
                    if (level >= 80) {
                        holder.imgRight.setImageResource(R.drawable.wifi_5);
                    } else if (level >= 60) {
                        holder.imgRight.setImageResource(R.drawable.wifi_4);
                    } else if (level >= 40) {
                        holder.imgRight.setImageResource(R.drawable.wifi_3);
                    } else if (level >= 20) {
                        holder.imgRight.setImageResource(R.drawable.wifi_2);
                    } else {
                        holder.imgRight.setImageResource(R.drawable.wifi_1);
                    }
                }
            }
            return view;

        }

        public class ViewHolder {
            public TextView Nickname;
            public ImageView imgRight;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        String wifissid = wifiUtils.getWIFISSID(AddWifiDeviceActivity.this);
        // Acts only after a row was picked and while the phone is on a network whose SSID starts
        // with "IPCAP_".
        if (!TextUtils.isEmpty(wifissid) && choice != -1)
            if (wifissid.startsWith("IPCAP_")) {
                wifiUtils.randomConnect("IPCAP_");
            }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the TCP client if a request was ever sent, then unregisters the receiver
        // registered in onCreate.
        if (tcpClient != null)
            tcpClient.close();
        unregisterReceiver(wifiScanReceiver);
    }
}
