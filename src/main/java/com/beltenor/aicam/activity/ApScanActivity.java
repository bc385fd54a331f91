/*
 * Lists nearby Wi-Fi access points from WifiUtils, lets the user tap one, joins it and opens
 * AddWifiDeviceActivity once the phone reports that network as current. A scan starts from
 * onResume or the refresh icon through initGPS, which first secures location permission and an
 * enabled location service. Results arrive from the statScanWifi task or from the scan-results
 * broadcast, and both reassign the shared list that NicnameAdapter reads. Tapping a row runs a
 * connect task while the handler polls: message 1 times out the connect step, and message 2 checks
 * the current SSID after it succeeds. choice, connectSsid, count and detecCount are shared by the
 * tap handler, the task callbacks and the handler, which all run on the main thread.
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

import com.beltenor.aicam.utils.AndroidUtils;
import com.beltenor.aicam.utils.CommonDialog;
import com.beltenor.aicam.utils.WifiUtils;
import com.tutk.kalay.R;

import java.util.ArrayList;
import java.util.List;

public class ApScanActivity extends Activity implements View.OnClickListener{


    /**
     * Passed to both getScanWifiResult calls here, from the scan task and from the broadcast
     * receiver.
     */
    public static final String  IPCAP_PREFIX="IPCAP_";
    private ListView mlistView;
    /**
     * Shared by the adapter, the item click and both scan paths; scans replace the object rather
     * than fill it, so a reference taken earlier can point at a stale list.
     */
    private List<ScanResult>list=new ArrayList<>();
    private NicnameAdapter adapter;
    /**
     * -1 means no row is chosen; each scan task resets it, and the handler's SSID check needs it
     * not to be -1.
     */
    private int choice=-1;//点击的位置
    /**
     * SSID of the access point being joined, which the poll compares with the current network
     * even after a scan has replaced the list.
     */
    private String connectSsid;
    /**
     * At most one connect task is kept; a new tap cancels the previous one before replacing it.
     */
    private AsyncTask<String, Integer, Boolean> coWifi;
    private WifiUtils wifiUtils;
    private IntentFilter intentFilter;
    private ImageView iv_bar_right;
    private CommonDialog loadingDialog;
    /**
     * Ticks of handler message 1 in the current connect attempt; reset to 0 in onPreExecute, and
     * the attempt is abandoned once it exceeds 5.
     */
    private int count=0;
    /**
     * Failed SSID checks by handler message 2; reset only on success or when the check gives up,
     * not when a new attempt starts.
     */
    private int detecCount=0;
    /**
     * Current scan task, cancelled before a new scan starts and in onDestroy.
     */
    private AsyncTask syn;
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_scan);
        ((TextView) findViewById(R.id.navigationbar_title)).setText(getText(R.string.ipc_ap));
        ImageView left = (ImageView) findViewById(R.id.iv_bar_left);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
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
                // Stays disabled until a scan task's onPostExecute or the broadcast receiver
                // enables it again.
                iv_bar_right.setEnabled(false);
                initGPS();
            }
        });
        mlistView = findViewById(R.id.lvWiFi);
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // notifyDataSetChanged only schedules a redraw, so the rows are drawn after choice
                // is set on the next line and the tapped row gets the highlight colour.
                adapter.notifyDataSetChanged();
                choice = position;
                // Every access point is joined with the same fixed password string, passed along
                // with the row's capabilities.
                startConnectWifi(list.get(position).SSID,"12345678", list.get(position).capabilities);
            }
        });
        adapter = new NicnameAdapter(this);

        mlistView.setAdapter(adapter);
        // Disabled at start; onResume follows and the scan it starts enables the icon when it
        // finishes.
        iv_bar_right.setEnabled(false);
        wifiUtils = new WifiUtils(this);
        intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Registered for the activity's whole life; any scan-results broadcast, not only those
        // from this activity's scans, replaces the list.
        registerReceiver(wifiScanReceiver,intentFilter);

    }

    /**
     * Gates scanning: on API 23 and later a missing coarse-location grant is requested with code 1
     * and the method returns, leaving onRequestPermissionsResult to scan. Otherwise, and on older
     * APIs, it scans if the location service is on, or offers the location settings screen under
     * request code 8, which onActivityResult handles. Cancelling that dialog starts no scan.
     */
    private void initGPS(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }else{

                if (!WifiUtils.isOPenGps(this)){
                    AndroidUtils.DigCancelApp(this, getResources().getString(R.string.tips), getResources().getString(R.string.open_gps), new AndroidUtils.CallBackCDiglog() {
                                @Override
                                public void resultOk() {
                                    //跳转到Gps 设置界面
                                    Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(gpsIntent,8);
                                }

                                @Override
                                public void resultCancel() {

                                }
                            }
                    );
                }else{
                    statScanWifi();
                }
            }
        }else{
            if (!WifiUtils.isOPenGps(this)){
                AndroidUtils.DigCancelApp(this, getResources().getString(R.string.tips), getResources().getString(R.string.open_gps),  new AndroidUtils.CallBackCDiglog() {
                            @Override
                            public void resultOk() {
                                //跳转到Gps 设置界面
                                Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(gpsIntent,8);
                            }

                            @Override
                            public void resultCancel() {

                            }
                        }
                );
            }else{
                statScanWifi();
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The list is emptied before the checks, so nothing stale shows if they end without a
        // scan.
        list.clear();
        adapter.notifyDataSetChanged();
        initGPS();
    }

    /**
     * If the phone already reports the tapped row's SSID as current, it opens
     * AddWifiDeviceActivity at once and starts no task. Otherwise it replaces any running connect
     * task with a new one whose onPreExecute arms the timeout poll, and whose onPostExecute either
     * schedules the SSID check or hides the dialog and shows a toast.
     */
    private void startConnectWifi(String ssid, String password, String capabilities){
        String currentSsid=wifiUtils.getWIFISSID(this);
        // Compares with list.get(choice), so it depends on the item click having just set choice.
        if (!TextUtils.isEmpty(currentSsid)&&choice!=-1&&currentSsid.equals(list.get(choice).SSID)){
            Intent intent=new Intent();
            intent.setClass(ApScanActivity.this, AddWifiDeviceActivity.class);
            startActivity(intent);

            return;
        }
        if (coWifi!=null){
            coWifi.cancel(true);
        }
        connectSsid=ssid;


        coWifi=new AsyncTask<String, Integer, Boolean>() {
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
                count=0;
                handler.removeMessages(1);
                // Example: with no result, ticks land at 2, 4, 6, 8, 10 and 12 s; the sixth makes
                // count 6, which is above 5, and abandons the attempt.
                handler.sendEmptyMessageDelayed(1,2000);

            }

            @Override
            protected Boolean doInBackground(String... params) {
                return wifiUtils.connectWifi(params[0],params[1],params[2]);
            }

            @Override
            protected void onPostExecute(Boolean connected) {
                super.onPostExecute(connected);
                // Stops the timeout so it cannot cancel a task that has already finished.
                handler.removeMessages(1);
                // The first SSID check runs 2 s after connectWifi returns true.
                if (connected) handler.sendEmptyMessageDelayed(2,2000);
                else {
                    dissMissLoading();
                    AndroidUtils.showToast(ApScanActivity.this,getString(R.string.tips_checkwifi));

                }
            }
        };
        coWifi.execute(new String[]{ssid,password, capabilities});


    }

    /**
     * Creates a dialog only when none is held, so repeated calls keep one dialog; dissMissLoading
     * clears the field so the next call creates a fresh one.
     */
    private void showLoading(){
        if (loadingDialog==null){
            loadingDialog= AndroidUtils.showLoading(this);
        }
    }

    private void dissMissLoading(){
        if (loadingDialog!=null){
            loadingDialog.dismiss();
            loadingDialog=null;
        }
    }

    /**
     * Cancels any earlier scan task, whose onPostExecute then no longer runs, so only the latest
     * task delivers a result. On the main thread it clears the selection and list and disables
     * refresh before the background call.
     */
    private void statScanWifi(){
        if (syn!=null) syn.cancel(true);

        syn = new AsyncTask<Void, Integer, List<ScanResult>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                choice=-1;
                list.clear();
                adapter.notifyDataSetChanged();
                iv_bar_right.setEnabled(false);
            }

            @Override
            protected List<ScanResult> doInBackground(Void... params) {
                return wifiUtils.getScanWifiResult(true,IPCAP_PREFIX,true);
            }

            @Override
            protected void onPostExecute(List<ScanResult> result) {
                super.onPostExecute(result);
                // The field is reassigned rather than filled, here on the main thread. The adapter
                // reads the field on every call, so it sees the new list after
                // notifyDataSetChanged.
                list=result;
                iv_bar_right.setEnabled(true);
                // A null or empty result hides the list and shows a toast; refresh is enabled
                // again either way.
                if (list!=null&&list.size()>0){
                    mlistView.setVisibility(View.VISIBLE);
                }else{
                    mlistView.setVisibility(View.GONE);
                    AndroidUtils.showToast(ApScanActivity.this,getString(R.string.no_usless_ap_list));
                }
                adapter.notifyDataSetChanged();
            }
        };
        syn.execute((Object[]) null);
    }

    /**
     * Runs on the main thread and calls getScanWifiResult with false as the last argument, where
     * the task passes true. Like the task it reassigns list, enables refresh and hides the list
     * when nothing returns, but with another toast, and it leaves choice unchanged.
     */
    private BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("LDF","        ================ onReceive 411================= "+intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED,false));
            list=wifiUtils.getScanWifiResult(true,IPCAP_PREFIX,false);
            iv_bar_right.setEnabled(true);
            if (list!=null&&list.size()>0){
                mlistView.setVisibility(View.VISIBLE);
            }else{
                mlistView.setVisibility(View.GONE);
                AndroidUtils.showToast(ApScanActivity.this,getString(R.string.wifi_failed_tip));
            }
            adapter.notifyDataSetChanged();
        }
    };
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 1 from initGPS is handled; a grant scans directly, without the
        // location-service check initGPS makes, and a denial does nothing.
        switch (requestCode) {
            case 1:{
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    statScanWifi();
                }
                break;
            }

            default:super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 8 is the location settings screen opened from initGPS; the scan starts only if the
        // location service is now on.
        if (requestCode==8){
            if (WifiUtils.isOPenGps(this)){
                statScanWifi();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing pending messages keeps a poll from touching the dialog or opening
        // AddWifiDeviceActivity after destroy.
        handler.removeCallbacksAndMessages(null);
        if (coWifi!=null) coWifi.cancel(true);
        if (syn!=null) syn.cancel(true);
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(wifiScanReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.iv_bar_right:
                iv_bar_right.setEnabled(false);
                statScanWifi();
                break;
        }
    }

    /**
     * Holds no data of its own: every method reads the outer list field, so it must be notified
     * after each reassignment and each change of choice.
     */
    public class NicnameAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public NicnameAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return  list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ScanResult result= list.get(position);


            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.item_wifi_list, null);
                holder = new ViewHolder();
                holder.Nickname = (TextView) convertView.findViewById(R.id.txtName);
                holder.imgRight = (ImageView) convertView.findViewById(R.id.imgRight);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Set before the null check: the row at choice gets the highlight colour and every
            // other row black, which also resets recycled views.
            holder.Nickname.setTextColor(getResources().getColor(choice==position? R.color.color_1d82fe:android.R.color.black));
            if (holder != null && result!=null) {
                holder.Nickname.setText(result.SSID);
                // calculateSignalLevel scales the RSSI to 0..99, and the thresholds split that
                // into five icons; for example 65 picks wifi_4 and 19 picks wifi_1.
                int signalLevel = WifiManager.calculateSignalLevel(result.level, 100);
                if (signalLevel >= 80)
                    holder.imgRight.setImageResource(R.drawable.wifi_5);
                else if (signalLevel >= 60)
                    holder.imgRight.setImageResource(R.drawable.wifi_4);
                else if (signalLevel >= 40)
                    holder.imgRight.setImageResource(R.drawable.wifi_3);
                else if (signalLevel >= 20)
                    holder.imgRight.setImageResource(R.drawable.wifi_2);
                else
                    holder.imgRight.setImageResource(R.drawable.wifi_1);
            }

            return convertView;
        }

        public class ViewHolder {
            public TextView Nickname;
            public ImageView imgRight;
        }
    }

    /**
     * Created with the activity on the main thread, so all polling runs there. Each case removes
     * its own pending message before rescheduling, so at most one of each is queued.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // Each tick stands for 2 s of waiting; above 5 ticks the connect task is
                    // cancelled and a toast asks the user to check Wi-Fi.
                    count++;
                    handler.removeMessages(1);
                    if (count>5){

                        count=0;
                        dissMissLoading();
                        if (coWifi!=null){
                            coWifi.cancel(true);
                        }
                        AndroidUtils.showToast(ApScanActivity.this,getString(R.string.tips_checkwifi));

                    }else handler.sendEmptyMessageDelayed(1,2000);
                    break;
                case 2:
                    String currentSsid=wifiUtils.getWIFISSID(ApScanActivity.this);
                    // Compared with the tapped access point's SSID, not with a row of the list,
                    // which a scan may have replaced meanwhile.
                    if (!TextUtils.isEmpty(currentSsid)&&choice!=-1&&currentSsid.equals(connectSsid)){
                        // Success clears both counters so the next attempt starts from zero.
                        count=0;
                        detecCount=0;
                        dissMissLoading();
                        Intent intent=new Intent();
                        intent.setClass(ApScanActivity.this, AddWifiDeviceActivity.class);
                        startActivity(intent);

                    }else {
                       // Retries every 3 s: checks at 2, 5, 8, 11, 14 and 17 s after connecting
                       // raise detecCount to 6, and the check at 20 s gives up.
                       if (detecCount>5){
                           dissMissLoading();
                           AndroidUtils.showToast(ApScanActivity.this,getString(R.string.tips_checkwifi));
                           detecCount=0;
                           count=0;

                       }else{
                           detecCount++;
                           handler.removeMessages(2);
                           handler.sendEmptyMessageDelayed(2,3000);

                       }


                    }

                    break;
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();

    }
}
