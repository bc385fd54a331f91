/*
 * Opens a playback screen for one camera, picked by a list index passed in the launching Intent.
 * onCreate takes the camera and its device record at that index from two shared static lists. It
 * then reconnects the camera by UID, registers this activity as its listener and attaches the
 * chosen channel to the hardware monitor view. Once a session callback reports the session
 * connected, the channel is started on the UI thread. IO control replies travel through a
 * main-thread Handler, which parses device-info replies into model, name and storage sizes and
 * logs them. Tapping the time bar opens a date dialog.
 */
package com.beltenor.aicam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.utils.AndroidUtils;
import com.dsw.calendar.views.CallBackDate;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.Packet;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

public class RePlayActivity extends Activity implements IRegisterIOTCListener, MediaCodecListener, MonitorClickListener {

    /**
     * Index used for both InitCamActivity.CameraList and DeviceInfoFragment.DeviceList, so both
     * lists must hold the same device at the same index; defaults to 0 when no extra is given.
     */
    private int position = 0;
    private MyCamera myCamera = null;
    private String mDevUID;
    private String mDevUUID;
    private String uidPwd;
    private DeviceInfo mDevice = null;
    private int mSelectedChannel = 0;
    private IMonitor mHardMonitor = null;
    private int year;
    private int month;
    private int day;
    private View playback_seek_bar_time_layout;

    /**
     * The position extra must be a valid index into both lists read in onCreate.
     */
    public static void startActivity(Activity activity, int position) {
        Intent intent = new Intent(activity, RePlayActivity.class);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    /**
     * Stores the picked date in the activity fields; DatePickerDialog gives a zero-based month.
     */
    private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            RePlayActivity.this.year = year;
            RePlayActivity.this.month = monthOfYear;
            RePlayActivity.this.day = dayOfMonth;
            updateDate();
        }

        /**
         * 记录当前日期
         */
        private void updateDate() {
            // The month is zero-based, so picking March stores month 2 and logs it as 3.
            Log.d("temp", "==========当前日期："+year+"-"+(month + 1)+"-"+day);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_playback_fragment);
        Log.d("audy", "++++++++replay onCreate++++++++++++++");

        if (getIntent() != null) {
            position = getIntent().getIntExtra("position", 0);
        }
        playback_seek_bar_time_layout = findViewById(R.id.playback_seek_bar_time_layout);
        playback_seek_bar_time_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calendar callback only logs its first result value; the picked date is not
                // kept here.
                AndroidUtils.DigCalendar(RePlayActivity.this, new CallBackDate() {
                    @Override
                    public void resultOk(Object o, Object o2, Object o3) {
                        Log.d("temp", "     xx   ="+o);
                    }
                });
            }
        });
        mHardMonitor = (IMonitor) findViewById(R.id.hardMonitor);
        // The same index selects the camera object and its device record, which supplies the UID,
        // password and channel below.
        myCamera = InitCamActivity.CameraList.get(position);
        mDevice = DeviceInfoFragment.DeviceList.get(position);
        mDevUID = mDevice.getDev_uid();
        mDevUUID = mDevice.UUID;
        uidPwd = mDevice.getView_pwd();
        mSelectedChannel = mDevice.getCamera_channel();

        // Dropping any existing session first means connect opens a fresh one, and its session
        // callback later starts the channel in receiveSessionInfo.
        myCamera.disconnect();
        // Registering before connect lets this activity receive the session and IO control
        // callbacks of the new connection.
        myCamera.registerIOTCListener(this);
        myCamera.connect(mDevUID); // Using P2P + UID

        mHardMonitor.setMediaCodecListener(this);
        mHardMonitor.SetOnMonitorClickListener(this);
        mHardMonitor.setMaxZoom(10.0f);
        mHardMonitor.enableDither(myCamera.mEnableDither);
        // Attaching comes after the listeners and zoom limit are set, so the monitor is set up
        // before it is bound to the camera channel.
        mHardMonitor.attachCamera(myCamera, mSelectedChannel);

    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops camera callbacks from reaching this activity while it is being
        // torn down.
        myCamera.unregisterIOTCListener(this);
        mHardMonitor.deattachCamera();
        super.onDestroy();
    }

    /**
     * The debug callbacks from the IOTC listener interface are left empty.
     */
    @Override
    public void debugChannelInfo(Camera arg0, int arg1, int arg2) {

    }

    @Override
    public void debugIOCtrlData(Camera arg0, int arg1, int arg2, int arg3,
                                byte[] arg4) {

    }

    @Override
    public void debugSessionInfo(Camera arg0, int arg1) {

    }

    @Override
    public void receiveFrameData(Camera mCamera, int sessionChannel,
                                 int avChannel, int mediaType, boolean reserved3) {
        Log.d("temp", ">>>>>>>>>>receiveFrameData>>>>>>>>>>>>>>");
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera arg0, int arg1,
                                              byte[] arg2, int arg3, int arg4, byte[] arg5, boolean arg6,
                                              int arg7) {
        Log.d("temp", ">>>>>>>>>>receiveFrameDataForMediaCodec>>>>>>>>>>>>>>");
    }

    @Override
    public void receiveFrameInfo(Camera arg0, int arg1, long arg2, int arg3,
                                 int arg4, int arg5, int arg6) {
        Log.d("temp", ">>>>>>>>>>receiveFrameInfo>>>>>>>>>>>>>>");
    }

    @Override
    public void receiveSessionInfo(final Camera camera, int sessionChannel) {
        // The start is moved onto the UI thread. The selected channel is started only while the
        // session reports connected, using the device's viewing account and password.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (myCamera.isSessionConnected()) {
                    myCamera.start(mSelectedChannel, mDevice.getView_acc(), mDevice.getView_pwd());
                }
            }
        });
    }

    @Override
    public void receiveChannelInfo(Camera arg0, int arg1, int arg2) {
        Log.d("temp", ">>>>>>>>>>receiveChannelInfo>>>>>>>>>>>>>>"+arg2);
    }

    /**
     * This field is created while the activity is built on the main thread, so handleMessage runs
     * there even though receiveIOCtrlData is called by the camera.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int avChannel = bundle.getInt("avChannel");
            byte[] data = bundle.getByteArray("data");

            // device information response: 16-byte model, 16-byte name, then ints
            if (msg.what == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP && data != null && data.length >= 48) {

                // Bytes 0 to 15 hold the model and bytes 16 to 31 hold the name, each cut at its
                // first zero byte by getString.
                byte[] model = new byte[16];
                byte[] mName = new byte[16];
                System.arraycopy(data, 0, model, 0, 16);
                System.arraycopy(data, 16, mName, 0, 16);
                String xmodel = getString(model);

                String Name = getString(mName);

                // The ints are little-endian: hardware at offset 32, total size at 40 and free
                // space at 44. Bytes 36 to 39 are not read, and the 48-byte minimum covers the
                // last int (44 + 4).
                int hardware = Packet.byteArrayToInt_Little(data, 32);
                int free = Packet.byteArrayToInt_Little(data, 44);
                int TotalSize = Packet.byteArrayToInt_Little(data, 40);

                Log.d("temp", "||||||||||||||||||xmodel:"+xmodel + "free:"+free + "  TotalSize:"+TotalSize);

            }
        }

    };
    /**
     * Only replies from this activity's own camera are passed on; the command becomes msg.what so
     * the handler can pick the reply type, and null data is stored as is and rejected by the
     * handler's check.
     */
    @Override
    public void receiveIOCtrlData(Camera mCamera, int avChannel, int cmd, byte[] data) {
        if (myCamera==mCamera) {
            Log.d("temp", "============receiveIOCtrlData================"+cmd);
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel",avChannel);
            bundle.putByteArray("data", data);
            Message msg = handler.obtainMessage();
            msg.what = cmd;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void retStartChannel(Camera arg0, int arg1, int arg2) {
        Log.d("temp", ">>>>>>>>>>retStartChannel>>>>>>>>>>>>>>");
    }

    @Override
    public void retStartListen(Camera arg0, int arg1, Boolean arg2) {

    }

    /**
     * An overload taking a primitive boolean; it carries no override annotation, unlike the
     * Boolean version above.
     */
    public void retStartListen(Camera arg0, int arg1, boolean arg2) {

    }

    /**
     * Reads bytes up to the first zero or the end of the array, casting each byte to a char. For
     * example, {0x41, 0x42, 0, 0x43} gives "AB". A byte above 0x7F is negative in Java, so its
     * cast gives a char from 0xFF80 upward.
     */
    private static String getString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        int len = data.length;
        for (int i = 0; i < len; i++) {
            if (data[i] != 0)
                sb.append((char) data[i]);
            else
                break;
        }
        return sb.toString();
    }

    private String getVersion(int v) {
        byte[] Version = new byte[4];
        Version[3] = (byte) (v & 0xFF);
        Version[2] = (byte) (v >>> 8);
        Version[1] = (byte) (v >>> 16);
        Version[0] = (byte) (v >>> 24);
        StringBuffer strbuf = new StringBuffer();
        strbuf.append(Version[0] & 0x0FF).append('.').append(
                Version[1] & 0x0FF).append('.').append(Version[2] & 0x0FF)
                .append('.').append(Version[3] & 0x0FF);
        return strbuf.toString();
    }

    /**
     * The monitor callbacks only log that they were called.
     */
    @Override
    public void Unavailable() {
        Log.d("temp", "=====Unavailable=====");
    }

    @Override
    public void monitorIsReady() {
        Log.d("temp", "=====monitorIsReady=====");
    }

    @Override
    public void zoomSurface(float zoom) {
        Log.d("temp", "=====zoomSurface=====");
    }

    @Override
    public void OnClick() {
        Log.d("temp", "=====OnClick=====");
    }



}
