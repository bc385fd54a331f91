/*
 * Lets the user pick a motion-detection sensitivity level for one camera and sends it over the
 * IOTC link. The camera and its DeviceInfo are looked up in DeviceInfoFragment's static lists by
 * the "dev_uid" and "dev_uuid" extras, and the activity registers as the camera's listener. A row
 * tap maps the position to 25, 50, 75 or 100, sends the request, shows a loading layer and starts
 * a 20-second timeout. The response passes through the handler to the main thread, where result 0
 * returns the chosen position and closes the screen.
 */
package com.tutk.kalay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.http.DeviceInfo;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.kalay.camera.MyCamera;

public class SensitivityActivity extends Activity implements IRegisterIOTCListener {
    private static final String TAG = "SensitivityActivity";

    /**
     * Option labels from a string-array resource; its length sets the row count, and sendCmd maps
     * positions 0 to 3 to values.
     */
    private String[] mSensLst;
    /**
     * Row index that shows the check mark; it starts from the "sens" extra (0 if absent) and
     * becomes the tapped position.
     */
    private int mSelect;
    private ListView list;
    private RelativeLayout layout_loading;
    private MyCamera mCamera;
    private DeviceInfo mDevice;
    /**
     * Position of the last sent request, returned as the "sens" extra on success; -1 until a row
     * is tapped.
     */
    private int pos = -1;

    String devUUID = "";
    String devUID = "";

    /* Type Sens */
    private final int SENS_LOW = 0;
    private final int SENS_MEDIUM = 1;
    private final int SENS_HIGH = 2;
    private final int SENS_MAX = 3;

    /**
     * True only between sendCmd and a response, the timeout or onDestroy; responses that arrive
     * while it is false are ignored.
     */
    private boolean mIsSetting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_zone_settings);

        ((TextView) findViewById(R.id.bar_text)).setText(SensitivityActivity.this.getText(R.string.txtSens));
        ImageView _back_btn = findViewById(R.id.iv_bar_left);
        _back_btn.setVisibility(View.VISIBLE);
        _back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layout_loading = findViewById(R.id.layout_loading);
        layout_loading.setVisibility(View.GONE);

        // getExtras must be non-null and carry both "dev_uid" and "dev_uuid", since
        // equalsIgnoreCase is called on them below.
        Bundle extras = getIntent().getExtras();
        devUID = extras.getString("dev_uid");
        devUUID = extras.getString("dev_uuid");
        mSelect = extras.getInt("sens");
        Debug_Log.i(TAG, "devUID = " + devUID + " devUUID =" + devUUID + "mSelect = " + mSelect);

        // A match needs both UUID and UID equal, ignoring case; with no match mCamera stays null,
        // no listener is registered, and sendCmd sends nothing.
        for (MyCamera camera : DeviceInfoFragment.CameraList) {
            if (devUUID.equalsIgnoreCase(camera.getUUID()) && devUID.equalsIgnoreCase(camera.getUID())) {
                mCamera = camera;
                // This registration is balanced by unregisterIOTCListener, which both the success
                // path and onDestroy call.
                mCamera.registerIOTCListener(this);
                Debug_Log.i(TAG, "mCamera.registerIOTCListener(this);");
                break;
            }
        }
        // The DeviceInfo supplies the channel for the command; with no match mDevice stays null
        // and sendCmd skips sending.
        for (DeviceInfo device : DeviceInfoFragment.DeviceList) {
            if (devUUID.equalsIgnoreCase(device.UUID) && devUID.equalsIgnoreCase(device.getDev_uid())) {
                mDevice = device;
                break;
            }
        }
        mSensLst = getResources().getStringArray(R.array.motion_detection_ignore);

        list = findViewById(R.id.lvTimeZone);
        final NicnameAdapter adapter = new NicnameAdapter(SensitivityActivity.this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The check mark moves at once, before the camera confirms the change.
                mSelect = position;
                adapter.notifyDataSetChanged();
                sendCmd(position);
            }
        });
    }

    private void sendCmd(int _pos) {
        pos = _pos;
        layout_loading.setVisibility(View.VISIBLE);
        mIsSetting = true;
        // Removes any earlier timeout first, so repeated taps leave a single pending 20-second
        // timer, counted from the latest tap.
        reMoveDelayRun();
        handler.postDelayed(delayRun, 20 * 1000);

        int sens = -1;
        // Example: tapping the third row gives _pos 2, so 75 is sent; a position outside 0 to 3
        // leaves sens at -1 and nothing is sent, though loading still shows until the timeout.
        switch (_pos) {
            case SENS_LOW:
                sens = 25;
                break;
            case SENS_MEDIUM:
                sens = 50;
                break;
            case SENS_HIGH:
                sens = 75;
                break;
            case SENS_MAX:
                sens = 100;
                break;
        }
        Debug_Log.i(TAG, "pos = " + _pos + " sens = " + sens);
        if (sens >= 0 && sens != mSelect) {
            if (mCamera != null && mDevice != null) {
                Debug_Log.i(TAG, "sendIOCtrl IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ");
                // The request goes out on the device's stored channel, and its answer comes back
                // asynchronously through receiveIOCtrlData.
                mCamera.commandSetMotionDetectReq(mDevice.getCamera_channel(), sens);
            }
        }
    }

    /**
     * The empty callbacks here and below are required by IRegisterIOTCListener; only
     * receiveIOCtrlData acts.
     */
    @Override
    public void debugSessionInfo(Camera camera, int data) {
    }

    @Override
    public void debugIOCtrlData(Camera camera, int avIndex, int requestCode, int result, byte[] data) {
    }

    @Override
    public void debugChannelInfo(Camera camera, int avChannel, int data) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount) {

    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {

    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        // Events from any other camera are dropped by reference comparison.
        if (mCamera == camera) {
            Bundle bd = new Bundle();
            bd.putInt("sessionChannel", avChannel);
            bd.putByteArray("data", data);
            // Packs the channel and payload into a Message so handleMessage processes it on the
            // main thread, where views may be changed; msg.what carries the IOCTRL type.
            Message msg = handler.obtainMessage();
            msg.what = avIOCtrlMsgType;
            msg.setData(bd);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, int width, int height, boolean isIframe) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {

    }

    @Override
    public void retStartChannel(Camera camera, int avChannel, int resultCode) {

    }

    public void retStartListen(Camera camera, int channel, boolean isNoticesync) {

    }

    @Override
    public void retStartListen(Camera camera, int channel, Boolean isNoticesync) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes the screen and returns false; every other key takes the default
            // handling.
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;

            default:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /*
     * list adapter for the sensitivity options
     */
    public class NicnameAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public NicnameAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mSensLst.length;
        }

        @Override
        public Object getItem(int position) {
            return mSensLst[position];
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; every item reports -1.
            return -1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent; the ViewHolder tag spares findViewById on recycled
                // rows.
                convertView = mInflater.inflate(R.layout.item_settings_wifi, null);
                holder = new ViewHolder();
                holder.Nickname = convertView.findViewById(R.id.txtName);
                holder.imgCheck = convertView.findViewById(R.id.imgRight);
                holder.split = convertView.findViewById(R.id.split);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder != null) {
                holder.Nickname.setText(mSensLst[position]);
                if (position == mSelect) {
                    holder.imgCheck.setVisibility(View.VISIBLE);
                } else {
                    holder.imgCheck.setVisibility(View.GONE);
                }
                // The last row gets its divider margins set to zero; other rows keep the divider's
                // existing params.
                if (position == getCount() - 1) {
                    android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) holder.split
                            .getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);

                    holder.split.setLayoutParams(layoutParams);

                } else {
                    android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) holder.split
                            .getLayoutParams();
                    holder.split.setLayoutParams(layoutParams);
                }
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView Nickname;
            public ImageView imgCheck;
            public ImageView split;
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag and the timeout first keeps a late response or the timeout dialog from
        // acting on a finished activity.
        mIsSetting = false;
        reMoveDelayRun();
        if (mCamera != null) {
            Debug_Log.d(TAG, " ==== onDestroy ====");
            mCamera.unregisterIOTCListener(this);
        }
        super.onDestroy();
    }

    /**
     * Fires 20 seconds after sendCmd if no accepted response arrived: it ends the wait, hides
     * loading and shows a timeout dialog, and leaves the screen open for another try.
     */
    private Runnable delayRun = new Runnable() {
        public void run() {
            mIsSetting = false;
            layout_loading.setVisibility(View.GONE);

            Custom_Ok_Dialog alertDialog = new Custom_Ok_Dialog(SensitivityActivity.this, SensitivityActivity.this.getText(R.string.txtTimeout).toString(),
                    SensitivityActivity.this.getText(R.string.ok).toString());
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            alertDialog.show();
        }
    };

    /**
     * The default constructor binds to the looper of the constructing thread, which is the main
     * thread for an activity, so delayRun and the IOCTRL messages run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            byte[] data = bd.getByteArray("data");

            switch (msg.what) {
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETMOTIONDETECT_RESP:
                    // Only a response while a request is pending counts; one that arrives after
                    // the timeout is ignored.
                    if (mIsSetting) {
                        reMoveDelayRun();
                        mIsSetting = false;
                        layout_loading.setVisibility(View.GONE);

                        byte[] result_data = new byte[4];
                        // The first 4 bytes of the payload hold the result as a little-endian int;
                        // for example bytes 01 00 00 00 give 1, which takes the failure branch,
                        // and only 0 counts as success. The payload must have at least 4 bytes or
                        // arraycopy throws.
                        System.arraycopy(data, 0, result_data, 0, 4);
                        int result = Packet.byteArrayToInt_Little(result_data);
                        Debug_Log.i(TAG, "==== IOTYPE_USER_IPCAM_SETMOTIONDETECT_RESP ==== result =" + result);
                        if (result == 0) {
                            // Unregisters before finishing so no further IOCTRL events reach this
                            // activity.
                            mCamera.unregisterIOTCListener(SensitivityActivity.this);
                            Intent intent = new Intent();
                            // Returns the list position, not the 25 to 100 value; for example a
                            // confirmed 75 comes back as sens 2.
                            intent.putExtra("sens", pos);
                            SensitivityActivity.this.setResult(Activity.RESULT_OK, intent);
                            SensitivityActivity.this.finish();
                            Toast.makeText(SensitivityActivity.this, SensitivityActivity.this.getText(R.string.tips_edit_camera_success).toString(), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // On failure the screen stays open with loading hidden and the check
                            // mark on the tapped row, so the user can pick again.
                            Toast.makeText(SensitivityActivity.this, SensitivityActivity.this.getText(R.string.tips_edit_camera_fail).toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Cancels the pending timeout if one is queued, and does nothing when none is.
     */
    private void reMoveDelayRun() {
        if (null != delayRun) {
            handler.removeCallbacks(delayRun);
        }
    }
}
