/*
 * Sets up the camera library, loads the saved devices into two shared static lists and turns
 * library callbacks into UI-thread status updates that subclasses react to. onCreate sets the IOTC
 * session timeout and auto wake-up, calls MyCamera.init, builds DeviceList (records) and
 * CameraList (MyCamera objects) from the DbHelperUtil table for the logged-in phone, and falls
 * back to copying rows from the older "device" SQLite table when that gives nothing. The listener
 * callbacks put the camera's UUID and payload into a Bundle and post it to the handler. The
 * handler finds the matching record and camera by UUID, updates Status, Online and Mode, and calls
 * one of the empty protected hooks. onDestroy disconnects every camera and ends the whole process.
 */
package com.tutk.kalay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.baidu.push.RegistrationIntentService;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.SharedPreferencesUtils;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.kalay.camera.MyCamera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InitCamActivity extends Activity implements IRegisterIOTCListener  {

    /**
     * Holds one MyCamera per DeviceInfo in DeviceList, added in the same loop pass, so index i in
     * both lists is the same device; the handler still matches them by UUID, not by index. Static,
     * so every subclass instance shares it until the process exits.
     */
    public static List<MyCamera> CameraList = new ArrayList<MyCamera>();
    /**
     * Each single call on this wrapper is synchronized, but the index loops below call size() and
     * get() separately and lock nothing across calls.
     */
    public static List<DeviceInfo> DeviceList = Collections.synchronizedList(new ArrayList<DeviceInfo>());
    public static final String TONE_FILE_NAME = "tone_shpreference";
    public static boolean noResetWiFi = true;// 默认不理会

    private static final String TAG = "InitCamActivity";

    public static final int DEVICE_TYEP_IPCAM = 0x00;// IPCAM
    public static final int DEVICE_TYEP_DOORPHONE = 0x01;// 可视门铃

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, so
     * handleMessage and the hook methods it calls run on that thread, not on the callback's
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // "requestDevice" is set by all three posting callbacks; "data" is set only by
            // receiveIOCtrlData, so it is null for session and channel state messages.
            Bundle bundle = msg.getData();
            String requestDevice = bundle.getString("requestDevice");
            byte[] data = bundle.getByteArray("data");

            // Both lookups compare UUIDs case-insensitively and take the first match; either
            // result stays null when the UUID is absent, for example after initCameraList cleared
            // the lists.
            DeviceInfo deviceInfo = null;
            for (int i = 0; i < DeviceList.size(); i++) {
                if (DeviceList.get(i).UUID.equalsIgnoreCase(requestDevice)) {
                    deviceInfo = DeviceList.get(i);
                    break;
                }
            }

            MyCamera tmpCamera = null;
            for (int i = 0; i < CameraList.size(); i++) {
                if (CameraList.get(i).getUUID().equalsIgnoreCase(requestDevice)) {
                    tmpCamera = CameraList.get(i);
                    break;
                }
            }

            // Session and channel callbacks put their result code in what, and receiveIOCtrlData
            // puts its IO control request type there, so this one switch handles both kinds of
            // message.
            switch (msg.what) {
                // Timeout marks the record offline and drops the camera's connection; the hook is
                // called whether or not a record was found.
                case 6: // 连接超时
                    if (deviceInfo != null) {
                        deviceInfo.Status = getText(R.string.connstus_disconnect).toString();
                        deviceInfo.Online = false;
                        tmpCamera.disconnect();
                        Debug_Log.d("InitCamActivity", " ==== CONNECTION_STATE_TIMEOUT ==== ");
                    }
                    connectionStateTimeOut(true);
                    break;
                case 8: // 连接失败
                    if (deviceInfo != null) {
                        deviceInfo.Status = getText(R.string.connstus_disconnect).toString();
                        deviceInfo.Online = false;
                    }
                    connectionStateConnectFailed(true);
                    break;
                // The status becomes "connecting" only while the session or channel 0 is still
                // down, so a late connecting report for a fully connected camera doesn't overwrite
                // the connected status.
                case 1: // 连接中
                    if (tmpCamera != null && (!tmpCamera.isSessionConnected() || !tmpCamera.isChannelConnected(0))) {
                        if (deviceInfo != null) {
                            deviceInfo.Status = getText(R.string.connstus_connecting).toString();
                            deviceInfo.Online = false;
                        }
                    }
                    connectionStateCnnecting(true);
                    break;
                // Counts as connected only when both the session and channel 0 are up;
                // connect_count is reset to 0 then. The hook needs the record's dev uid, so it is
                // skipped when no record matched.
                case 2: // 已连接
                    if (tmpCamera != null && tmpCamera.isSessionConnected() && tmpCamera.isChannelConnected(0)) {
                        if (deviceInfo != null) {
                            deviceInfo.Status = getText(R.string.connstus_connected).toString();
                            deviceInfo.Online = true;
                            deviceInfo.connect_count = 0;
                        }
                    }
                    if (deviceInfo != null) {
                        connectionStateCnnected(true, deviceInfo.getDev_uid());
                    }
                    break;
                // Unlike case 6, the disconnect here checks tmpCamera for null on its own,
                // separately from the record update.
                case 3: // 已断开
                    if (deviceInfo != null) {
                        deviceInfo.Status = getText(R.string.connstus_disconnect).toString();
                        deviceInfo.Online = false;
                    }
                    if (tmpCamera != null) {
                        tmpCamera.disconnect();
                    }
                    connectionStateDisconnected(true);
                    break;
                // The wrong-password text is stored in Status before the delayed disconnect, so
                // the UI can show it while the session is still open.
                case 5: // 密码错误
                    if (deviceInfo != null) {
                        deviceInfo.Status = getText(R.string.connstus_wrong_password).toString();
                        deviceInfo.Online = false;
                    }
                    // 延迟 1 秒再断开连接
                    if (tmpCamera != null) {
                        // The anonymous Runnable can only capture a final or effectively final
                        // local, so the camera reference is copied here before the one-second
                        // postDelayed call.
                        final MyCamera finalTmpCamera = tmpCamera;
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                finalTmpCamera.disconnect();
                            }
                        }, 1000);
                    }

                    connectionStateWrongPassword(true);
                    break;
                case 4: // 未知设备
                    if (deviceInfo != null) {
                        deviceInfo.Status = getText(R.string.connstus_disconnect).toString();
                        deviceInfo.Online = false;
                    }
                    connectionStateUnknownDevice(true);
                    break;
                // IO control replies pass the raw payload straight to the subclass hook; camera
                // and deviceInfo may be null if the UUID didn't match.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP:
                    getIotypeUserIpcamDevinfoResp(tmpCamera, deviceInfo, data);
                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP:
                    getIotypeUserIpcamFormatextstorageResp(data);
                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_RESP:
                    getIotypeUserIpcamSetPasswordResp(tmpCamera, deviceInfo, data);
                    break;
            }

            // The session mode is refreshed after every message, state or IO control, whenever
            // both the record and the camera were found.
            if (deviceInfo != null && tmpCamera != null) {
                deviceInfo.Mode = tmpCamera.getSessionMode();
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Maps an event type code to its localized label, e.g. 1 gives the motion detection text and
     * 17 the SD fault text; any code not listed, such as 4, returns the empty string. The
     * event_notification argument plays no part in the result.
     */
    public static final String getEventType(Context context, int evttype, boolean event_notification) {
        String result = "";
        switch (evttype) {
            case 0:
                result = context.getText(R.string.txtFullTimeRecording).toString();
                break;
            case 2:
                result = context.getText(R.string.evttype_video_lost).toString();
                break;
            case 3:
                result = context.getText(R.string.evttype_io_alarm).toString();
                break;
            case 1:
                result = context.getText(R.string.evttype_motion_detection).toString();
                break;
            case 5:
                result = context.getText(R.string.evttype_video_resume).toString();
                break;
            case 17:
                result = context.getText(R.string.evttype_sd_fault).toString();
                break;
            case 16:
                result = context.getText(R.string.evttype_expt_reboot).toString();
                break;
        }
        return result;
    }

    /**
     * The library setup calls run before setupView, so they come before any MyCamera in
     * initCameraList is constructed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置 session 超时
        IOTCAPIs.IOTC_Setup_Session_Alive_Timeout(20);

        MyCamera.init(this);
        // 使能唤醒设置
        IOTCAPIs.IOTC_WakeUp_Setup_Auto_WakeUp(1);

        setupView();

        // 注册google push
        startGooglePush();
    }

    /**
     * 启动google push服务
     */
    private void startGooglePush() {
        // Starts RegistrationIntentService as a started service and returns at once; nothing here
        // waits for or reads its result.
        Log.i(TAG, " start startService");
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * quit() ends the process, so this runs for every destruction of this activity or a subclass,
     * including one caused by a configuration change.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        quit();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Each camera is disconnected and unregistered before MyCamera.uninit. Opening the home screen
     * with FLAG_ACTIVITY_NEW_TASK, which an Intent needs when it must start in a new task, leaves
     * the user on the launcher. System.exit(0) then kills the process, so the static lists are
     * lost.
     */
    private void quit() {
        for (MyCamera camera : CameraList) {
            camera.disconnect();
            camera.unregisterIOTCListener(this);
        }

        System.out.println("kill process");

        MyCamera.uninit(); // reverse action of MyCamera.init()

        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);

        System.exit(0);
    }

    private void setupView() {
        initCameraList(true);
    }

    /**
     * Both lists are cleared first, so calling with start false empties them and returns. With
     * true, records are loaded for the phone stored under "login_username", with an empty string
     * if none is stored. allDevices is only used for logging.
     */
    private void initCameraList(boolean start) {

        DeviceList.clear();
        CameraList.clear();

        if (!start) {
            return;
        }

        String login_phone = (String) SharedPreferencesUtils.getParam(this,"login_username", "");
        List<DeviceInfo> cameras  = DbHelperUtil.getInstance().searchByColumn(DeviceInfo.class, "phone", login_phone);
        List<DeviceInfo> allDevices = DbHelperUtil.getInstance().findAll(DeviceInfo.class);
        if (allDevices != null){
            Log.i(TAG,"------all-------" + allDevices.size());
        }
        if (cameras != null && cameras.size() > 0) {
            Log.i(TAG,"------phone1-------" + cameras.size());
        }
        if (cameras != null && cameras.size() > 0) {
            DeviceList.addAll(cameras);
        }

        // For each stored record a MyCamera is built from nickname, uid, view account and view
        // password. The camera's UUID is then copied into the record, which is the key the handler
        // uses to pair them. LastAudioMode is set to 1 for each camera.
        if (DeviceList != null && DeviceList.size()>0) {
            Log.i(TAG,"------1-------");
            for (int i = 0; i < DeviceList.size(); i++) {
                DeviceInfo deviceInfo = DeviceList.get(i);
                MyCamera mCamera = new MyCamera(deviceInfo.getDev_nickname(), deviceInfo.getDev_uid(),
                        deviceInfo.getView_acc(), deviceInfo.getView_pwd());
                mCamera.LastAudioMode = 1;
                CameraList.add(mCamera);
                deviceInfo.UUID = mCamera.getUUID();
                Log.i(TAG,"------info-------" + deviceInfo.toString());
            }
            initCameraListOk();
        } else{
            // Fallback when the per-phone table gives nothing: rows are read from the "device"
            // table of DatabaseManager. The orderBy string "_id LIMIT 16" both sorts by _id and
            // caps the read at 16 devices.
            Log.i(TAG,"------2-------");
            DatabaseManager mDbManager = new DatabaseManager(this);
            SQLiteDatabase mDb = mDbManager.getReadableDatabase();
            Cursor cursor = mDb.query("device",

                    new String[]{
                            "_id",
                            "dev_nickname",
                            "dev_uid",
                            "dev_name",
                            "dev_pwd",
                            "view_acc",
                            "view_pwd",
                            "event_notification",
                            "camera_channel",
                            "snapshot",
                            "ask_format_sdcard",
                            "audioformat",
                            "dev_type",
                            "debug_mode",
                            "notification_mode"
                    }, null, null, null, null, "_id LIMIT 16");

            while (cursor.moveToNext()) {
                cursor.getLong(0);
                // Cursor indexes follow the projection order above, e.g. 2 is dev_uid and 5 and 6
                // are view_acc and view_pwd.
                String nickname = cursor.getString(1);
                String camera_uid = cursor.getString(2);
                String view_account = cursor.getString(5);
                String view_pwd = cursor.getString(6);
                int event_notification = cursor.getInt(7);
                int camera_channel = cursor.getInt(8);
                byte[] snapshot_bytes = cursor.getBlob(9);

                int ask_format_storage = cursor.getInt(10);
                int audioformat = cursor.getInt(11);
                int devicetype = cursor.getInt(12);

                int debugmode = cursor.getInt(13);
                int notificationmode = cursor.getInt(14);

                Debug_Log.i(TAG, " audioformat = " + audioformat + " devicetype = " + devicetype);

                if (snapshot_bytes != null && snapshot_bytes.length > 0) {
                    DatabaseManager.getBitmapFromByteArray(snapshot_bytes);
                }

                MyCamera mCamera = new MyCamera(nickname, camera_uid,
                        view_account, view_pwd);

                // Each legacy row is copied into a new DeviceInfo and tagged with the current
                // login phone, the same column the first branch searches by. saveBindingId then
                // writes it to the DbHelperUtil store.
                DeviceInfo deviceInfo = new DeviceInfo();

                deviceInfo.setDev_nickname(nickname);
                deviceInfo.setDev_uid(camera_uid);
                deviceInfo.setView_acc(view_account);
                deviceInfo.setView_pwd(view_pwd);
                deviceInfo.setEvent_notification(event_notification);
                deviceInfo.setCamera_channel(camera_channel);

                deviceInfo.setAsk_format_sdcard(ask_format_storage);
                deviceInfo.setAudioformat(audioformat);
                deviceInfo.setDev_type(devicetype);

                deviceInfo.setDebug_mode(debugmode);
                deviceInfo.setNotification_mode(notificationmode);
                deviceInfo.setPhone(login_phone);

                //保存到数据库
                DbHelperUtil.getInstance().saveBindingId(deviceInfo);

                deviceInfo.UUID = mCamera.getUUID();
                DeviceList.add(deviceInfo);
                Log.i(TAG,"--InitCam 初始化--"+ nickname + "--" + camera_uid + "--" + view_pwd);

                mCamera.LastAudioMode = 1;
                CameraList.add(mCamera);
            }
            // The cursor and database are closed only after the loop has finished and both lists
            // are filled.
            cursor.close();
            mDb.close();

            // Here the hook runs even when the legacy table had no rows, whereas the first branch
            // calls it only when records were found.
            initCameraListOk();
        }

    }

    /**
     * Empty hook for subclasses, called once both lists have been rebuilt.
     */
    protected void initCameraListOk() {

    }

    /**
     * The cast assumes every reporting camera is a MyCamera. resultCode becomes msg.what, and
     * handing the work to the handler moves it onto the handler's thread.
     */
    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {

        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((MyCamera) camera).getUUID());

        Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void debugSessionInfo(Camera camera, int data) {

    }

    /**
     * sessionChannel is put in the Bundle, but the handler never reads it: it always checks
     * channel 0, whatever avChannel reported.
     */
    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
        bundle.putInt("sessionChannel", avChannel);

        Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void debugChannelInfo(Camera camera, int avChannel, int data) {

    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, int width, int height, boolean isIFrame) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] data, int length, int frameNo, byte[] frameInfo, boolean isIFrame, int codecId) {

    }

    /**
     * The IO control request type becomes msg.what and the payload travels under "data", so one
     * handler switch serves both state changes and IO replies.
     */
    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int requestCode, byte[] data) {


        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
        bundle.putInt("sessionChannel", avChannel);
        bundle.putByteArray("data", data);

        Message msg = handler.obtainMessage();
        msg.what = requestCode;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void debugIOCtrlData(Camera camera, int avIndex, int requestCode, int result, byte[] data) {

    }

    /**
     * Only ACTION_DOWN is checked. When Util.isFastDoubleClick returns true the down event is
     * consumed and never reaches the views, while move and up events always pass through.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean isQuick = false;

        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            isQuick = Util.isFastDoubleClick();
        }

        if(isQuick) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * The listen and channel start results are dropped here and reach no hook.
     */
    @Override
    public void retStartListen(Camera camera, int avChannel, Boolean started) {

    }

    @Override
    public void retStartChannel(Camera camera, int avChannel, int ret) {

    }

    /**
     * 设备密码错误
     */
    protected void connectionStateWrongPassword(boolean isFromHandler) {

    }

    /**
     * 设备未知错误
     */
    protected void connectionStateUnknownDevice(boolean isFromHandler) {

    }

    /**
     * 设备断开链接
     */
    protected void connectionStateDisconnected(boolean isFromHandler) {

    }

    /**
     * 设备已连接的状态
     */
    protected void connectionStateCnnected(boolean isFromHandler, String mUID) {

    }

    /**
     * 设备连接中的状态
     */
    protected void connectionStateCnnecting(boolean isFromHandler) {

    }


    /**
     * 设备连接超时
     */
    protected void connectionStateTimeOut(boolean isFromHandler) {

    }

    /**
     * 设备连接失败
     */
    protected void connectionStateConnectFailed(boolean isFromHandler) {

    }


    /**
     * MSG_ID_IOTYPE_USER_IPCAM_DEVINFO_RESP
     */
    protected void getIotypeUserIpcamDevinfoResp(MyCamera camera, DeviceInfo deviceInfo, byte[] data) {

    }

    /**
     * IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP
     */
    protected void getIotypeUserIpcamFormatextstorageResp(byte[] data) {

    }

    /**
     * IOTYPE_USER_IPCAM_SETPASSWORD_RESP
     */
    protected void getIotypeUserIpcamSetPasswordResp(MyCamera camera, DeviceInfo deviceInfo, byte[] data) {

    }

}
