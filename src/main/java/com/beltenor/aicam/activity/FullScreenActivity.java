/*
 * Shows one camera's live video full screen and runs talk-back audio, local recording, snapshots
 * and a password change for it. The camera and its stored device record are taken at the same
 * index from two static lists. Camera callbacks arrive as listener methods, and most of them
 * become messages for the main-thread handler, where connection states, IO control replies and
 * channel results update the views. onResume registers the listener and starts the stream. onPause
 * saves a snapshot if the video is live, stops the stream and resets the talk, listen and record
 * flags. isWaitForFirstI works as the "video is live" flag that gates the controls, and key frames
 * that arrive without a decoded size switch the view to software rendering through
 * DeviceInfoFragment.isRunSoft.
 */
package com.beltenor.aicam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.format.Time;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.beltenor.aicam.utils.AndroidUtils;
import com.beltenor.aicam.view.ByteLimitWatcher;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;
import com.tutk.IOTC.VideoMonitor;
import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.kalay.Custom_OkPW_Dialog;
import com.tutk.kalay.Custom_Ok_Dialog;
import com.tutk.kalay.Debug_Log;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.Util;
import com.tutk.kalay.camera.MyCamera;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Registers itself on the chosen camera, so frame, session, channel and IO control callbacks land
 * here. CameraListener adds snapshot completion, and DialogListener adds clickyes, which opens the
 * password dialog.
 */
public class FullScreenActivity extends Activity implements IRegisterIOTCListener, MediaCodecListener, CameraListener,
        Custom_OkPW_Dialog.DialogListener{
    
    private static final String TAG = "FullScreenActivity";
    /**
     * Private message codes for handler. They share one switch with the camera's connection-state
     * codes and IO control types, so each one must differ from all of those values.
     */
    private static final int STS_CHANGE_DEBUGINFO = 0x60;
    private static final int START_CHANNEL_RET = 0x61;
    private static final int STS_SNAPSHOT_SCANED = 0x62;

    private String uidPwd="";
    private String NickName = "";

    private MyCamera myCamera = null;
    private Context mContext;
    private DeviceInfo mDevice = null;
    private String mDevUID;
    private String mDevUUID;
    private VideoMonitor mVideoMonitor = null;
    private SharedPreferences mCodecSettings;

    private int mSelectedChannel = 0;
    private int mVideoWidth; // 视频的 width
    private int mVideoHeight; //视频的  height


    private int mMiniVideoWidth; //小的视频宽度
    private int mMiniVideoHeight; // 视频高度
    private int mMiniMonitorHeight; // 小画面的监视器的高度

    private int mVideoFPS = 0; //视频的fps
    private long mVideoBPS = 0; // bytes per second
    private int mOnlineNm = 0; // 在线人数
    private int mFrameCount = 0; // 收到的所有帧数
    private int mIncompleteFrameCount = 0; //不完整帧数
    private int mRecvFPS = 0; // 收到的fps

    /**
     * Elapsed-time thread for the current recording. hWaitForRecording creates and starts a new
     * one for each recording, and deInitiRecord stops it.
     */
    private ThreadTimer mThreadShowRecodTime;
    private boolean mIsListening = false; //是否在监听中
    private boolean mIsSpeaking = false; //是否在说话中
    private boolean mIsRecording = false; //是否在录像中
    /**
     * True from a speak request until START_CHANNEL_RET reports its result.
     * setupViewInLandscapeLayout restarts speaking only while this is false.
     */
    private boolean mIsWaitSpeaking = false;
    /**
     * Holds one of the localized connstus_* strings. setLiveBgUI, AutoLive and the layout setup
     * branch on it by exact text match, so it must be set from those same resources.
     */
    private String mConnStatus = "";
    /**
     * Path of the last requested snapshot, or of the png beside the last started recording.
     * OnSnapshotComplete reports success only when a file exists at this path.
     */
    private String mImgFilePath = null;

    /**
     * Set by initOnCreate and cleared by onPause. onResume starts the stream at once only while
     * this is true and DeviceInfoFragment.mStartShowWithoutIOCtrl is also set.
     */
    private boolean mIsInit = false; //是否初始化完成
    private boolean isFulllScreen = false;
    /**
     * initLiveUI sets it on the first key frame or size change, and deinitLiveUI and onPause clear
     * it, so true means the video is live. It gates reMoveprogress, the play button and the
     * hardware-decoding check.
     */
    private boolean isWaitForFirstI  = false; // 第一次进来需要等待第一帧画面
    private boolean isNeedRecon = false;
    private boolean isChecking = false;
    /**
     * Set once a decoded width is seen while live; after that the key-frame count for the software
     * fallback stops.
     */
    private boolean isCheckHW =false;
    private boolean isShowToolBar = false;

    /**
     * Static, so it carries over between instances. When true, the next connected message restarts
     * the stream and hides the overlay instead of redrawing the offline background. Unavailable
     * and the password-success dialog set it; initLiveUI, deinitLiveUI and onPause clear it.
     */
    public static boolean isAutoRunLive = false;


    /**
     * Empty at first creation. onNewIntent fills it from the event_type extra, and initOnCreate
     * and onResume treat "2000" on a device of type 1 as a request to listen and speak.
     */
    private String eventType = "";

    /**
     * compressImage subsamples any bitmap with more pixels than 720 × 1280 = 921,600.
     */
    private final int THUMBNAIL_LIMIT_HEIGHT = 720;
    private final int THUMBNAIL_LIMIT_WIDTH = 1280;
    /**
     * Key frames counted while live and with no decoded width. Going past 5 schedules the software
     * fallback in receiveFrameDataForMediaCodec.
     */
    private int checkForHw = 0;

    private int quality_send_level = -1;
    /**
     * The old password is read from the device record when the dialog opens. The new one is held
     * until the set-password reply decides whether to store it; a failed reply copies the old
     * value back into tmp_newpw.
     */
    private String tmp_oldpw = "";
    private String tmp_newpw = "";
    private String tmp_UID = "";

    /**
     * Cleared when the dialog opens and set only after a set-password command is sent, so a reply
     * that arrives without a request from this screen is ignored.
     */
    private boolean isModifyPassword = false;

    private LinearLayout linPnlCameraInfo;
    private TextView btn_ConnectionStatus; //连接状态
    private TextView txtConnectionStatus;
    private TextView txtConnectionMode;
    private TextView txtConnectionSlash;
    private TextView txtOnlineNumber;
    private TextView txtOnlineNumberSlash;
    private TextView txtFrameRate;
    private TextView txtBitRate;
    private TextView txtFrameCount;
    private TextView txtFrameCountSlash;
    private TextView txtIncompleteFrameCount;
    private TextView txtRecvFrmPreSec;
    private TextView txtRecvFrmSlash;
    private TextView txtDispFrmPreSeco;
    private TextView txtQuality;
    private TextView txtResolution;//分辨率
    private TextView txtResolution1;
    private TextView txtPerformance;
    private TextView txtCodec;//编解码
    private TextView txtSID;
    private TextView txtCMD;
    private TextView txtShowSID;
    private TextView txtShowCMD;
    private TextView txtShowFPS;
    private TextView txtShowBPS;
    private TextView txtShowOnlineNumber;
    private TextView txtShowFrameRatio;

    private ImageView btn_sound;
    private ImageView btn_speaker;
    private ImageView button_recording;
    private ImageView button_snapshot;
    
    private ProgressBar recodingprogressBar;
    private ProgressBar s_progressBar;
    private TextView recording_tip;
    private ImageView btn_play;
    private LinearLayout layoutRecording;
    private TextView tvRecording;
    private RelativeLayout toolbar_layout;
    private RelativeLayout layoutTitleBar;
    private ImageView item_first_image;
    private ImageView play_img;

    private EditText txt_title_port;
    private RelativeLayout mSoftMonitorLayout;
    private RelativeLayout layout_loading;

    private RelativeLayout rl_online;
    /**
     * Index into both InitCamActivity.CameraList and DeviceInfoFragment.DeviceList; the two lists
     * must hold the same device at each index.
     */
    private int position;//当前打开设备

    /**
     * The persistable-state overload only forwards to the framework; the single-argument onCreate
     * below is the one that builds the screen.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    enum FrameMode {
        PORTRAIT, LANDSCAPE_ROW_MAJOR, LANDSCAPE_COL_MAJOR
    }

    /**
     * Sent from the recording worker thread once recording has started. It swaps the progress bar
     * for the recording layout and starts the elapsed-time display, unless the recording was
     * stopped meanwhile (the screen paused).
     */
    private Handler hWaitForRecording = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!mIsRecording)
                return;
            recodingprogressBar.setVisibility(View.GONE);
            layoutRecording.setVisibility(View.VISIBLE);
            mThreadShowRecodTime = new ThreadTimer();
            mThreadShowRecodTime.start();
        }
    };

    @Override
    public void zoomSurface(float rate) {
    }

    /**
     * Called when a snapshot requested with this activity as CameraListener finishes. It posts
     * STS_SNAPSHOT_SCANED only when mImgFilePath is set and the file exists, and the handler then
     * shows the success tip on its own thread.
     */
    @Override
    public void OnSnapshotComplete() {
        Log.i("LDF", " full OnSnapshotComplete = ");
        if (mImgFilePath == null)
            return;
        File file = new File(mImgFilePath);
        if (file.exists()) {
            Message msg = handler.obtainMessage();
            msg.what = STS_SNAPSHOT_SCANED;
            handler.sendMessage(msg);
        }
    }

    /**
     * Opens the change-password dialog. tmp_oldpw is refreshed from the device record each time.
     * Each of the three fields has a ByteLimitWatcher with a limit of 15 that shows the
     * password-rule toast when it is exceeded.
     */
    @Override
    public void clickyes(int yesorno) {
        Debug_Log.i( TAG, "==== clickyes ====");

        isModifyPassword = false;
        tmp_oldpw = mDevice.getView_pwd();

        final AlertDialog dlg = new AlertDialog.
                Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog)).create();
        dlg.setIcon(android.R.drawable.ic_menu_more);
        LayoutInflater inflater = dlg.getLayoutInflater();
        View layout = inflater.inflate(R.layout.modify_security_code, null);
        dlg.setView(layout);
        dlg.setCanceledOnTouchOutside(false);

        final EditText edtOldPassword = (EditText) layout.findViewById(R.id.edtOldPassword);
        final EditText edtNewPassword = (EditText) layout.findViewById(R.id.edtNewPassword);
        final EditText edtConfirmPassword = (EditText) layout.findViewById(R.id.edtConfirmPassword);

        edtOldPassword.addTextChangedListener(new ByteLimitWatcher(edtOldPassword, new ByteLimitWatcher.ByteLimitTextWatcher() {
            @Override
            public void overLimit() {
                AndroidUtils.showToast(FullScreenActivity.this, getString(R.string.txt_Change_Password));
            }
        }, 15));

        edtNewPassword.addTextChangedListener(new ByteLimitWatcher(edtNewPassword, new ByteLimitWatcher.ByteLimitTextWatcher() {
            @Override
            public void overLimit() {
                AndroidUtils.showToast(FullScreenActivity.this, getString(R.string.txt_Change_Password));
            }
        }, 15));

        edtConfirmPassword.addTextChangedListener(new ByteLimitWatcher(edtConfirmPassword, new ByteLimitWatcher.ByteLimitTextWatcher() {
            @Override
            public void overLimit() {
                AndroidUtils.showToast(FullScreenActivity.this, getString(R.string.txt_Change_Password));
            }
        }, 15));

        Button btnOK = (Button) layout.findViewById(R.id.btnOK);
        Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The 20 s timeout is armed before validation. Every rejection path below cancels
                // it again. On a valid request it stays armed until the set-password reply cancels it.
                layout_loading.setVisibility(View.VISIBLE);
                reMoveDelayRunDlg();
                handler.postDelayed(delayRunDlg, 20000);

                // Checks run in a fixed order and the first failure wins: an empty field, an old
                // password that differs from the stored one, new and confirm that differ, new
                // equal to old, then a length outside 1–15. Every comparison ignores case, so old
                // "abc" with new and confirm "ABC" is rejected as unchanged.
                String oldPwd = edtOldPassword.getText().toString();
                String newPwd = edtNewPassword.getText().toString();
                String confirmPwd = edtConfirmPassword.getText().toString();

                Debug_Log.i(TAG, "==== CheckPw easy password ====");

                if (oldPwd.length() == 0 || newPwd.length() == 0 || confirmPwd.length() == 0) {
                    reMoveDelayRunDlg();
                    layout_loading.setVisibility(View.GONE);
                    dlg.dismiss();
                    Custom_OkPW_Dialog dialog = new Custom_OkPW_Dialog(FullScreenActivity.this,
                            FullScreenActivity.this.getText(R.string.tips_all_field_can_not_empty).toString(), FullScreenActivity.this.getText(R.string.ok).toString());
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    dialog.show();
                } else if (!oldPwd.equalsIgnoreCase(tmp_oldpw)) {
                    reMoveDelayRunDlg();
                    layout_loading.setVisibility(View.GONE);
                    dlg.dismiss();
                    Custom_OkPW_Dialog dialog = new Custom_OkPW_Dialog(FullScreenActivity.this,
                            FullScreenActivity.this.getText(R.string.tips_old_password_is_wrong).toString(), getText(R.string.ok).toString());
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    dialog.show();
                } else if (!newPwd.equalsIgnoreCase(confirmPwd)) {
                    reMoveDelayRunDlg();
                    layout_loading.setVisibility(View.GONE);
                    dlg.dismiss();
                    Custom_OkPW_Dialog dialog = new Custom_OkPW_Dialog(FullScreenActivity.this,
                            FullScreenActivity.this.getText(R.string.tips_new_passwords_do_not_match).toString(), getText(R.string.ok).toString());
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    dialog.show();
                } else if (oldPwd.equalsIgnoreCase(confirmPwd)) {
                    reMoveDelayRunDlg();
                    layout_loading.setVisibility(View.GONE);
                    dlg.dismiss();
                    Custom_OkPW_Dialog dialog = new Custom_OkPW_Dialog(FullScreenActivity.this,
                            FullScreenActivity.this.getText(R.string.tips_old_password_is_sametonewpwd).toString(), getText(R.string.ok).toString());
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    dialog.show();
                } else {
                    // newPwd can't be empty here because the first branch already rejected that,
                    // so only the upper bound of 15 characters can fail.
                    if (newPwd.length() < 1 || newPwd.length() > 15) {
                        reMoveDelayRunDlg();
                        layout_loading.setVisibility(View.GONE);
                        dlg.dismiss();
                        Custom_OkPW_Dialog dialog = new Custom_OkPW_Dialog(FullScreenActivity.this,
                                FullScreenActivity.this.getText(R.string.txt_Change_Password).toString(), FullScreenActivity.this.getText(R.string.ok).toString());
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                        dialog.show();
                    } else {
                        // If myCamera is null, nothing is sent and isModifyPassword stays false,
                        // so a later reply is not acted on.
                        if (myCamera != null) {
                            myCamera.commandSetPasswordWithOld(oldPwd, newPwd);
                            tmp_newpw = newPwd;
                            // Lets the set-password reply handler tell this reply from unrelated ones.
                            isModifyPassword = true;
                            Debug_Log.i(TAG, "==== IOTYPE_USER_IPCAM_SETPASSWORD_REQ ====");
                        }
                        dlg.dismiss();
                    }
                }
            }
        });

        // Cancel closes the whole live screen, not just the dialog.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dlg.dismiss();
            }
        });

        dlg.show();

    }

    /**
     * Launch helper that passes the list index as the position extra. FLAG_ACTIVITY_SINGLE_TOP
     * sends a launch made while this screen is on top to onNewIntent instead of creating a second
     * instance.
     */
    public static void startActivity(Activity activity, int position) {
        Intent intent = new Intent(activity, FullScreenActivity.class);
        intent.putExtra("position", position);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
    
    /**
     * Keeps the display on while this window is shown.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(icicle);
        initOnCreate();
    }


    /**
     * Binds this screen to one camera and rebuilds its views; eventToLive runs it again for a new
     * event. A position that is out of range for CameraList finishes the activity before any view
     * exists.
     */
    private void initOnCreate() {
        mContext = this;
        mIsInit = true;

        if(getIntent() != null){
            position =  getIntent().getIntExtra("position", 0);
            // Example: with three cameras listed, position 3 finishes the screen, and position 2
            // picks the third camera and the third device record.
            if(InitCamActivity.CameraList.size() == 0 || position >= InitCamActivity.CameraList.size()){
                finish();
                return;
            }else{
                myCamera = InitCamActivity.CameraList.get(position);
                myCamera.bIsInLive = true;
                myCamera.registerIOTCListener(this);
                mDevice = DeviceInfoFragment.DeviceList.get(position);
            }
        }

        mDevUID = mDevice.getDev_uid();
        mDevUUID =mDevice.UUID;
        uidPwd = mDevice.getView_pwd();
        mConnStatus = mDevice.Status;
        mSelectedChannel = mDevice.getCamera_channel();

        // eventType sets the starting audio state. "2000" on device type 1 turns on listening and
        // speaking, which setupViewInLandscapeLayout then starts. "" (a plain launch) clears
        // isNeedRecon. Any other value cancels the first-frame timeout and sets isNeedRecon.
        if (eventType.equalsIgnoreCase("2000")) {//audio & talk
            if (mDevice.getDev_type() == 1)
            {
                mIsListening = true;
                mIsSpeaking = true;
            }else {
                reMoveDelayRunIframe();
                isNeedRecon = true;
            }
        } else if (eventType.equalsIgnoreCase("")) {
            isNeedRecon = false;
        } else {
            reMoveDelayRunIframe();
            isNeedRecon = true;
        }

        // Pending commands are dropped, and the session is connected only if it isn't already, so
        // returning to an open session reuses it.
        if (myCamera != null){
            Debug_Log.i( TAG, "==== myCamera != null ====");
            myCamera.registerIOTCListener(this); //此处需要重新绑定
            myCamera.removeAllCmd();
            if (!myCamera.isSessionConnected()) {
                Debug_Log.i( TAG, "==== ! myCamera.isSessionConnected() ====");
                myCamera.connect(mDevUID);
            }
            initAudioFormat();
        }
        
        // The layout is built last because its setup reads mIsRecording, mIsSpeaking and
        // mIsListening and attaches the monitor to myCamera.
        setupViewInLandscapeLayout(DeviceInfoFragment.isRunSoft);
    }

    /**
     * Copies the device record's stored audio format to the camera's input codec for the selected
     * channel, but only when the two differ. The GETAUDIOOUTFORMAT reply updates the record and
     * calls this again.
     */
    private void initAudioFormat(){
        if (mDevice.getAudioformat() !=  myCamera.getAudioInputCodecId(mSelectedChannel))
        {
            Debug_Log.i( TAG, "==== initAudioFormat ====" +
                    "  myCamera.getAudioInputCodecId = " + myCamera.getAudioInputCodecId(mSelectedChannel) +
                    " AudioFormat = " + mDevice.getAudioformat() );

            myCamera.setAudioInputCodecId(mSelectedChannel,mDevice.getAudioformat());
        }
    }

    /**
     * Runs for SINGLE_TOP relaunches. An empty or missing event_type leaves the current live view
     * as it is; any other value reinitialises through eventToLive. setIntent comes first so that
     * initOnCreate reads the new position.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Bundle bundle = intent.getExtras();
        eventType = bundle.getString("event_type", "");
        Boolean mIsOnNew = false;
        mIsOnNew = "".equalsIgnoreCase(eventType);
        Debug_Log.i( TAG, " onNewIntent mIsOnNew = " + mIsOnNew + " eventType = " + eventType);
        if (bundle==null || mIsOnNew) return;
        eventToLive(intent);
    }

    /**
     * Reruns the full setup for the new intent. A missing extras bundle leaves the screen
     * unchanged.
     */
    private void eventToLive(Intent intent) {
        Bundle b = intent.getExtras();
        Debug_Log.i("devTPNS","eventToLive");
        if (b == null) return;
        initOnCreate();
    }

    /**
     * Writes raw bytes to Path + bitName. The two are joined with no separator, so Path must end
     * with one, and mkdir creates only the last folder of Path. Failures are printed and
     * swallowed, so the caller gets no sign that the file is missing.
     */
    public void saveMyBitmap(String Path, String bitName, byte[] data) {
        File dir = null, file = null;
        FileOutputStream out = null;
        try {
            dir = new File(Path);
            if (!dir.exists()) {
                dir.mkdir();
            }

            file = new File(Path + bitName);
            if (!file.exists()) {
                file.createNewFile();
            }

            out = new FileOutputStream(file);
            out.write(data);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is flushed and closed even after a failed write.
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the video as live when the first key frame or new size arrives; later calls return at
     * once until deinitLiveUI or onPause clear isWaitForFirstI. It resets the hardware-check
     * counter while hardware rendering is in use, cancels the first-frame timeout, hides the
     * spinner and asks the camera for its audio output format, whose reply arrives in the handler.
     */
    public void initLiveUI(){
        if (!isWaitForFirstI){
            // Set before reMoveprogress is called, because that method hides the spinner only
            // while this flag is true.
            isWaitForFirstI = true;
            if (DeviceInfoFragment.isRunSoft == false) checkForHw = 0;
            isAutoRunLive = false;
            reMoveDelayRunIframe();
            reMoveprogress();
            // The view changes go through handler, which belongs to the main thread the activity
            // was built on.
            handler.post(new Runnable() {
                public void run() {
                    rl_online.setVisibility(View.GONE);
                    button_recording.setEnabled(true);
                    btn_sound.setEnabled(true);
                    btn_speaker.setEnabled(true);
                    button_snapshot.setEnabled(true);
                }
            });
            myCamera.commandGetAudioOutFormatWithChannel(0);
        }
    }

    /**
     * Returns the screen to its offline state on the handler's thread. It ends any recording,
     * disables the four controls, clears the listen, speak, record and wait-speaking flags and
     * shows the rl_online overlay.
     */
    public void deinitLiveUI(){
        Debug_Log.i( TAG, "==== deinitLiveUI ====");
        handler.post(new Runnable() {
            public void run() {
                if (isWaitForFirstI){
                    isAutoRunLive = false;
                    isWaitForFirstI  = false;
                }
                reMoveprogress();
                recodingprogressBar.setVisibility(View.GONE);
                // deInitiRecord does nothing unless a recording is running.
                deInitiRecord();

                button_recording.setEnabled(false);
                btn_sound.setEnabled(false);
                btn_speaker.setEnabled(false);
                button_snapshot.setEnabled(false);
                mIsListening = false;
                mIsSpeaking = false;
                mIsRecording = false;
                mIsWaitSpeaking =false;
                rl_online.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Draws the offline overlay for a status string, matched against the localized connstus_*
     * texts. Connecting shows the spinner, connected shows a play icon over the last saved
     * snapshot, wrong password shows the unknown-device icon, and anything else shows the refresh
     * icon. A null status changes nothing.
     */
    public void setLiveBgUI(String status) {
        Debug_Log.i( TAG, "==== setLiveBgUI ====" + status);
            if (status != null){
                if (getText(R.string.connstus_connecting).toString().equals(status)){
                    s_progressBar.setVisibility(View.VISIBLE);
                    rl_online.setVisibility(View.VISIBLE);
                    play_img.setVisibility(View.GONE);

                }else if (getText(R.string.connstus_connected).toString().equals(status)){
                    rl_online.setVisibility(View.VISIBLE);
                    s_progressBar.setVisibility(View.GONE);
                    play_img.setImageResource(R.drawable.btn_play_n);
                    play_img.setVisibility(View.VISIBLE);

                    String ThumbnailPath = null;
                    // This is the same file onPause writes when it leaves a live view, so the
                    // connected overlay shows the last frame seen. mDevice.isGetSnapshot records
                    // whether that file could be decoded.
                    ThumbnailPath = "/Thumbnail/" + mDevice.getDev_uid() + "/Snapshot/Snapshot.png";
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + ThumbnailPath);
                    if (file.exists()) {
                        Bitmap bitmap2 = BitmapFactory.decodeFile(file.getAbsolutePath());
                        if (bitmap2 != null){
                            mDevice.isGetSnapshot = true;
                            item_first_image.setImageBitmap(bitmap2);
                            item_first_image.setVisibility(View.VISIBLE);
                            Debug_Log.i( TAG, "==== imageView.setImageBitmap(bitmap); ====");
                        }else {
                            mDevice.isGetSnapshot = false;
                            item_first_image.setVisibility(View.GONE);
                        }
                    } else {
                        mDevice.isGetSnapshot = false;
                        item_first_image.setVisibility(View.GONE);
                    }

                }else if (getText(R.string.connstus_wrong_password).toString().equals(status)){
                    rl_online.setVisibility(View.VISIBLE);
                    s_progressBar.setVisibility(View.GONE);
                    item_first_image.setVisibility(View.GONE);
                    play_img.setImageResource(R.drawable.btn_add_device_unknow);
                    play_img.setVisibility(View.VISIBLE);

                }else{
                    rl_online.setVisibility(View.VISIBLE);
                    s_progressBar.setVisibility(View.GONE);
                    item_first_image.setVisibility(View.GONE);
                    play_img.setImageResource(R.drawable.btn_add_device_refresh);
                    play_img.setVisibility(View.VISIBLE);
                }
            }

    }

    /**
     * Acts only for this camera and the selected channel. Any key frame marks the video live, and
     * a size change also stores the new size. Example: a first frame of 1280×720 against the
     * stored 0×0 calls initLiveUI and records 1280 and 720.
     */
    @Override
    public void receiveFrameData(Camera camera, int avChannel, int videoWidth, int videoHeight,boolean isIFrame) {
        if(myCamera == camera && avChannel == mSelectedChannel)
        {
            if (isIFrame)
                initLiveUI();
            if(videoWidth != mVideoWidth || videoHeight != mVideoHeight)
            {
                initLiveUI();
                mVideoWidth = videoWidth;
                mVideoHeight = videoHeight;

                reScaleMonitor();
                Debug_Log.i("FullScreenActivity", "==== receiveFrameData(Camera camera, int i, Bitmap bitmap) ==== "+ "mVideoWidth = " + mVideoWidth + " mVideoHeight = " + mVideoHeight);
            }
        }
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
                                 int frameCount, int incompleteFrameCount) {

    }

    /**
     * Runs the hardware-decoding check. The size is read from the monitor itself, and only a
     * monitor whose class is exactly VideoMonitor counts, so a subclass is ignored.
     */
    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int sessionChannel, byte[] buf, int length, int timestamp, byte[] sps, boolean isKey, int frameIndex) {
        Debug_Log.i( TAG, "==== receiveFrameDataForMediaCodec ==== " + "mVideoWidth = " + mVideoWidth);
        if (mVideoMonitor == null || !mVideoMonitor.getClass().equals(VideoMonitor.class))
            return;
        if(mVideoWidth != mVideoMonitor.getVideoWidth() ||
                mVideoHeight != mVideoMonitor.getVideoHeight())
        {
            initLiveUI();
            mVideoWidth = mVideoMonitor.getVideoWidth();
            mVideoHeight = mVideoMonitor.getVideoHeight();
            reScaleMonitor();
        }
        // A decoded width while live means the hardware path works, so the check is closed and the
        // counter is reset.
        if(isWaitForFirstI && !isCheckHW && mVideoWidth != 0){
            isCheckHW = true;
            checkForHw = 0;
        }
        // Key frames are counted only after initLiveUI has marked the view live. The limit test
        // runs before the increment, so the fallback is first scheduled on the frame after the
        // sixth counted key frame, and again on later frames until a width appears. Unavailable
        // returns at once after isRunSoft is set, so the repeats do nothing more.
        if (isWaitForFirstI && !isCheckHW){
            // 使用传统速度无法启动本地渲染播放，自动切换到软解码
            if (mVideoWidth == 0){
                // 允许5次
                if (checkForHw > 5){
                    Debug_Log.i( TAG, "==== checkForHw >5 Run ====");
                    handler.postDelayed(new Runnable(){
                                public void run() {
                                    Unavailable();
                                }
                            }, 100
                    );
                }
                if (isKey){
                    checkForHw ++;
                }
            }
        }
        // Each key frame calls initLiveUI, which acts only on the first one after a reset.
        if(isKey){
            initLiveUI();
        }
    }

    /**
     * Forwards the session result code as the message code. The bundle is empty, so handleMessage
     * sees avChannel as 0 and data as null for this message.
     */
    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        Log.d("lzc", "==== receiveSessionInfo ==== " + "stat = " + resultCode);
        if (myCamera == camera)
        {
            Bundle bundle = new Bundle();
            Message msg = handler.obtainMessage();
            msg.what = resultCode;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Drops channel results for other cameras or channels. The channel goes into the bundle so the
     * connected case can check it.
     */
    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        Log.i("lzc", "==== receiveChannelInfo ==== " + "chanel = " + avChannel + "  resultCode:" + resultCode);

        if (camera!=myCamera || avChannel!=mSelectedChannel) return;
        Bundle bundle = new Bundle();
        bundle.putInt("avChannel", avChannel);
        Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    public void retStartListen(Camera mcamera, int avChannel, boolean resultCode) {
    }

    @Override
    public void retStartListen(Camera mCamera, int avChannel, Boolean resultCode) {

    }

    /**
     * Any IO control reply from this camera hides the spinner. It is then posted with its type as
     * the message code and its payload under "data", which the handler's IO cases parse.
     */
    @Override
    public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
        Debug_Log.i( TAG, "==== receiveIOCtrlData ==== " + "type = " + avIOCtrlMsgType);
        if(myCamera == camera)
        {
            reMoveprogress();
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", sessionChannel);
            bundle.putByteArray("data", data);
            Message msg = handler.obtainMessage();
            msg.what = avIOCtrlMsgType;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Forwards the start result as START_CHANNEL_RET. The handler treats a negative ret as a
     * failed talk-back start and any other value as success.
     */
    @Override
    public void retStartChannel(Camera camera, int channel, int ret) {
        Debug_Log.i( TAG, "==== retStartChannel ==== " + "ret = " + ret);
        if (myCamera == camera)
        {
            Bundle bundle = new Bundle();
            bundle.putInt("ret", ret);
            Message msg = handler.obtainMessage();
            msg.what = START_CHANNEL_RET;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * The three debug callbacks all post STS_CHANGE_DEBUGINFO, and the handler's switch takes no
     * action on it.
     */
    @Override
    public void debugSessionInfo(Camera camera, int resultCode) {

        if (myCamera == camera)
        {
            Message msg = handler.obtainMessage();
            msg.what = STS_CHANGE_DEBUGINFO;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {
        if (myCamera == camera)
        {
            Message msg = handler.obtainMessage();
            msg.what = STS_CHANGE_DEBUGINFO;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void debugIOCtrlData(Camera camera, int avIndex, int requestCode, int result, byte[] data) {
        if (myCamera == camera)
        {
            Message msg = handler.obtainMessage();
            msg.what = STS_CHANGE_DEBUGINFO;
            handler.sendMessage(msg);
        }
    }

    /**
     * Switches this camera view to software rendering, once. The choice goes into the static
     * DeviceInfoFragment.isRunSoft and is saved under "unavailable" in the CodecSettings
     * preferences. isAutoRunLive is set so that a later connected message restarts the stream. The
     * monitor is detached and the show is stopped; after a 1 s pause the show restarts with the
     * software flag and the layout is rebuilt, which attaches a newly inflated monitor.
     */
    @Override
    public void Unavailable( ) {
        Debug_Log.i( TAG, "==== Unavailable() return ====" + " type = " + DeviceInfoFragment.isRunSoft);
        if (DeviceInfoFragment.isRunSoft){
            return;
        }
        isAutoRunLive = true;
        DeviceInfoFragment.isRunSoft = true;
        mCodecSettings = getSharedPreferences("CodecSettings", Context.MODE_PRIVATE);
        if(mCodecSettings!=null){
            mCodecSettings.edit()
                    .putBoolean("unavailable", DeviceInfoFragment.isRunSoft).commit();
        }
        if (mVideoMonitor != null){
            mVideoMonitor.TK_deattachCamera();
        }
        handler.post(new Runnable() {
            public void run() {
                if (myCamera!=null){
                    myCamera.stopShow(mSelectedChannel);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            myCamera.startShow(mSelectedChannel,true,DeviceInfoFragment.isRunSoft,false);
                            setupViewInLandscapeLayout(DeviceInfoFragment.isRunSoft);
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Called when the monitor is ready. It hides the spinner, but only if the video is already
     * live.
     */
    @Override
    public void monitorIsReady(){
        reMoveprogress();
    }

    /**
     * Shows or hides both bars together with slide animations when the monitor is tapped.
     * isShowToolBar holds the current state and is reset to hidden each time the layout is
     * rebuilt.
     */
    private void showTopButtomBar() {
        if (isShowToolBar) {
            isShowToolBar = false;
            if (toolbar_layout != null) {
                toolbar_layout.startAnimation(AnimationUtils.loadAnimation(FullScreenActivity.this, R.anim.bottombar_slide_hide));
                toolbar_layout.setVisibility(View.INVISIBLE);
            }

            if (layoutTitleBar != null) {
                layoutTitleBar.startAnimation(AnimationUtils.loadAnimation(FullScreenActivity.this, R.anim.topbar_slide_hide));
                layoutTitleBar.setVisibility(View.GONE);
            }

        } else {
            isShowToolBar = true;
            if (toolbar_layout != null) {
                toolbar_layout.startAnimation(AnimationUtils.loadAnimation(FullScreenActivity.this, R.anim.bottombar_slide_show));
                toolbar_layout.setVisibility(View.VISIBLE);
            }

            if (layoutTitleBar != null) {
                layoutTitleBar.startAnimation(AnimationUtils.loadAnimation(FullScreenActivity.this, R.anim.topbar_slide_show));
                layoutTitleBar.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Inflates the layout again and rebinds every view field, so it can run again after the
     * renderer changes. It then restores the recording, speaking and listening state into the new
     * views and attaches the new monitor to the selected channel.
     */
    private void setupViewInLandscapeLayout(boolean swRenderer) {
        setContentView(R.layout.live_view_landscape);
        layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
        ImageView btn_login = (ImageView)findViewById(R.id.btn_cancel);
        btn_login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                quit(0);
            }});

        rl_online = (RelativeLayout)findViewById(R.id.rl_online);
        btn_ConnectionStatus = (TextView)findViewById(R.id.btn_ConnectionStatus);
        btn_ConnectionStatus.bringToFront();

        play_img = (ImageView)findViewById(R.id.play_img);
        mSoftMonitorLayout = (RelativeLayout)findViewById(R.id.softMonitorLayout);
        s_progressBar = (ProgressBar) findViewById(R.id.s_progressBar);

        toolbar_layout = (RelativeLayout)findViewById(R.id.toolbar_layout);
        isShowToolBar = false;
        toolbar_layout.setVisibility(View.INVISIBLE);

        layoutTitleBar = (RelativeLayout)findViewById(R.id.layoutTitleBar);
        layoutTitleBar.setVisibility(View.GONE);

        item_first_image = (ImageView)findViewById(R.id.item_first_image);
        btn_sound = (ImageView)findViewById(R.id.btn_sound);
        btn_speaker = (ImageView)findViewById(R.id.btn_speaker);
        button_recording = (ImageView)findViewById(R.id.button_recording);
        button_snapshot = (ImageView)findViewById(R.id.button_snapshot);
        recodingprogressBar = (ProgressBar)findViewById(R.id.recodingprogressBar);
        layoutRecording = (LinearLayout)findViewById(R.id.layoutRecording);
        recording_tip  =(TextView)findViewById(R.id.recording_tip);
        tvRecording = (TextView)findViewById(R.id.tvRecording);

        rl_online.setOnClickListener(BtnLandClick);
        btn_sound.setOnClickListener(BtnLandClick);
        btn_speaker.setOnClickListener(BtnLandClick);
        button_recording.setOnClickListener(BtnLandClick);
        button_snapshot.setOnClickListener(BtnLandClick);

        btn_play = (ImageView)findViewById(R.id.btn_play);
        btn_play.setOnClickListener(BtnLandClick);

        // The status chip's background follows mConnStatus by text match; an unknown status looks
        // the same as connecting.
        if (btn_ConnectionStatus != null) {
            if (getText(R.string.connstus_connecting).toString().equals(mConnStatus)) {
                btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
            } else if (getText(R.string.connstus_connected).toString().equals(mConnStatus)) {
                btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_online);
            } else if (getText(R.string.connstus_wrong_password).toString().equals(mConnStatus)) {
                btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_wrongpw);
            } else {
                btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
            }
        }

        btn_sound.setSelected(false);
        btn_ConnectionStatus.setText(mConnStatus);

        if (mIsRecording) {
            layoutRecording.setVisibility(View.VISIBLE);
            button_recording.setSelected(true);
            button_snapshot.setEnabled(false);
        }
        // Speaking restarts only when it was on and no earlier request is still waiting for
        // START_CHANNEL_RET.
        if (mIsSpeaking && mIsWaitSpeaking == false ) {
            if (myCamera != null){
                myCamera.startSpeaking(mSelectedChannel);
                btn_speaker.setSelected(true);
            }
        } else {
            recodingprogressBar.setVisibility(View.GONE);
            btn_speaker.setSelected(false);
        }
        if (mIsListening && myCamera != null) {
            myCamera.startListening(mSelectedChannel, mIsListening);
        }

        mVideoMonitor = (VideoMonitor)findViewById(R.id.softMonitor);
        mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);
        // A tap on the video shows or hides the title bar and tool bar.
        mVideoMonitor.TK_setMonitorListener(new InterfaceCtrl.SimpleMonitorListener(){
            public void OnClick(){
                showTopButtomBar();
            }
        });
        reScaleMonitor();
    }


    /**
     * True only while external storage reports MEDIA_MOUNTED. The snapshot button checks this
     * before it builds its paths.
     */
    private static boolean isSDCardValid() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 5 and decodes it back, dividing each side by 4 when
     * it has more than 921,600 pixels. Example: 1920×1080 is 2,073,600 pixels and comes back as
     * 480×270, while 1280×720 is exactly at the limit and keeps its size. On any exception the
     * original bitmap is returned.
     */
    private Bitmap compressImage(Bitmap image) {

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 5, baos);
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
            if (image.getWidth() * image.getHeight() > THUMBNAIL_LIMIT_HEIGHT * THUMBNAIL_LIMIT_WIDTH) {
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                newOpts.inSampleSize = 4;
                return BitmapFactory.decodeStream(isBm, null, newOpts);
            } else {
                return BitmapFactory.decodeStream(isBm, null, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }


    /**
     * Leaves the live view and stores the audio mode on the camera: 1 when listening, 2 when only
     * speaking, 0 otherwise. Listening wins when both are on.
     */
    private void quit(int code) {
        Debug_Log.i( TAG, "==== onKeyDown KEYCODE_BACK myCamera = " + myCamera);
        reMoveprogress();
        if (myCamera != null){
            myCamera.bIsInLive = false;
            if(mIsListening){
                myCamera.LastAudioMode = 1;
            }
            else if(mIsSpeaking){
                myCamera.LastAudioMode = 2;
            }
            else {
                myCamera.LastAudioMode = 0;
            }
        }
        finish();
    }


    /**
     * Builds a local-time name in the form yyyyMMdd_HHmmss.png, zero-padding each field below 10.
     * Calendar.MONTH counts from zero, hence the +1. Example: hour 9, minute 5 and second 7 give
     * the time part 090507.
     */
    private static String getFileNameWithTime() {
        Calendar mCalendar = Calendar.getInstance();
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH) + 1;
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mCalendar.get(Calendar.MINUTE);
        int second = mCalendar.get(Calendar.SECOND);
        int millisecond = mCalendar.get(Calendar.MILLISECOND);
        StringBuffer sb = new StringBuffer();
        sb.append(year);
        if (month < 10) {
            sb.append('0');
        }
        sb.append(month);
        if (day < 10) {
            sb.append('0');
        }
        sb.append(day);
        sb.append('_');
        if (hour < 10) {
            sb.append('0');
        }
        sb.append(hour);
        if (minute < 10) {
            sb.append('0');
        }
        sb.append(minute);
        if (second < 10) {
            sb.append('0');
        }
        sb.append(second);
        sb.append(".png");
        return sb.toString();
    }

    /**
     * Last recording name built by getFileNameWithTime2; the recording click uses a local variable
     * of the same name.
     */
    private static String filename = null;

    /**
     * Same format as getFileNameWithTime but with an .mp4 extension; it also stores the name in
     * the static filename.
     */
    private static String getFileNameWithTime2() {
        Calendar mCalendar = Calendar.getInstance();
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH) + 1;
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mCalendar.get(Calendar.MINUTE);
        int second = mCalendar.get(Calendar.SECOND);
        int millisecond = mCalendar.get(Calendar.MILLISECOND);
        StringBuffer sb = new StringBuffer();
        sb.append(year);
        if (month < 10) {
            sb.append('0');
        }
        sb.append(month);
        if (day < 10) {
            sb.append('0');
        }
        sb.append(day);
        sb.append('_');
        if (hour < 10) {
            sb.append('0');
        }
        sb.append(hour);
        if (minute < 10) {
            sb.append('0');
        }
        sb.append(minute);
        if (second < 10) {
            sb.append('0');
        }
        sb.append(second);
        sb.append(".mp4");
        filename = sb.toString();
        return sb.toString();
    }

    /**
     * Acts on the stored status when the overlay is tapped or after a connect. Connected restarts
     * the show and reattaches the monitor, wrong password asks for a new password, and any status
     * other than connecting forces a reconnect. It does nothing before the layout exists, because
     * btn_ConnectionStatus is still null then.
     */
    private void AutoLive() {
        if (btn_ConnectionStatus != null){
            if (getText(R.string.connstus_connecting).toString().equals(mConnStatus)){
                // already connecting, nothing to do
            }else if (getText(R.string.connstus_connected).toString().equals(mConnStatus)){
                s_progressBar.setVisibility(View.VISIBLE);
                rl_online.setVisibility(View.VISIBLE);
                play_img.setVisibility(View.GONE);

                if (mVideoMonitor != null){
                    mVideoMonitor.TK_deattachCamera();
                }
                // Even with zero delay, the restart waits until the handler's queue reaches it,
                // which is after the detach above.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        myCamera.startShow(mSelectedChannel,true,DeviceInfoFragment.isRunSoft,false);
                        mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);
                    }
                }, 0);

            }else if (getText(R.string.connstus_wrong_password).toString().equals(mConnStatus)){
                Log.d("temp","3333333333333");
                final AlertDialog dlg = new AlertDialog.Builder(new ContextThemeWrapper(FullScreenActivity.this, R.style.HoloAlertDialog)).create();
                dlg.setIcon(android.R.drawable.ic_menu_more);
                View layout = dlg.getLayoutInflater().inflate(R.layout.modify_dev_password, null);
                dlg.setView(layout);

                TextView txt_titile = (TextView) layout.findViewById(R.id.txt_titiletip);
                txt_titile.setText(getText(R.string.txt_input_password));
                final EditText edtDevName = (EditText) layout.findViewById(R.id.edtText);
                final Button btnOK = (Button) layout.findViewById(R.id.btnOK);
                Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);

                // The entered password replaces the stored one in the device record and the
                // database before a new connect, so the next attempt uses it.
                btnOK.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        String newPwd = edtDevName.getText().toString();
                        mDevice.setView_pwd(newPwd);
                        DbHelperUtil.getInstance().update(mDevice);
                        myCamera.disconnect();
                        myCamera.connect(mDevice.getDev_uid());
                        dlg.dismiss();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dlg.dismiss();
                    }
                });

                dlg.show();


            }else{
                // Any other status disconnects now and detaches the monitor, then disconnects
                // again and connects on the handler's next turn.
                Log.d("temp","444444444444");
                if (myCamera != null){
                    myCamera.disconnect();
                    if (mVideoMonitor != null){
                        mVideoMonitor.TK_deattachCamera();
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            myCamera.disconnect();
                            myCamera.connect(mDevUID);
                        }
                    }, 0);
                }
            }
        }
    }


    /**
     * Hides the talk-back spinner and the status tip; each control button calls this before it
     * acts.
     */
    private void deinittipbar(){
        recodingprogressBar.setVisibility(View.GONE);
        recording_tip.setVisibility(View.GONE);

    }



    /**
     * Loops on the clock and, at most once a second, adds the elapsed time and posts the mm:ss
     * text to tvRecording. A gap of 2 s or more adds nothing, and because mLastTime starts at 0,
     * the first tick shows 00:00. At 180,000 ms (03:00) a running recording is stopped.
     */
    private class ThreadTimer extends Thread {

        /**
         * mTime is the recording's elapsed milliseconds, and mLastTime is the clock reading at the
         * last tick.
         */
        long mCurrentTime = 0;
        long mLastTime = 0;
        long mTime = 0;

        public boolean mIsRunning = false;

        Time time = new Time();

        String mShow;

        public void stopThread() {
            mIsRunning = false;
        }

        public void run() {
            mIsRunning = true;
            while (mIsRunning) {
                mCurrentTime = System.currentTimeMillis();
                if (mCurrentTime - mLastTime >= 1000) {
                    if (mCurrentTime - mLastTime >= 2000) {
                        mTime += 0;
                    } else {
                        mTime += mCurrentTime - mLastTime;
                    }
                    // %M:%S prints only the minutes and seconds of that millisecond value.
                    time.set(mTime);
                    mShow = time.format("%M:%S");
                    handler.post(new Runnable() {
                        public void run() {
                            tvRecording.setText(mShow);
                            // if the recording >180s
                            if (mTime >= 180000 && mIsRecording)
                            {
                                deInitiRecord();
                            }
                        }
                    });
                    mLastTime = mCurrentTime;
                }
            }
        }

        public void ThreadTimer() {
        }
    }


    /**
     * Free space on external storage in whole megabytes, or -1 below JELLY_BEAN_MR2, where the
     * long StatFs getters don't exist. Example: 100,000 free blocks of 4,096 bytes make
     * 409,600,000 bytes, which divides down to 390 MB and passes the 300 MB recording check; -1
     * always fails it.
     */
    private long getAvailaleSize() {
        long size = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
            android.os.StatFs stat = new android.os.StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            size = availableBlocks * blockSize / 1024 / 1024;
        }
        return size;
    }

    /**
     * Maps a session mode number to its label: 0 is P2P, 1 is relay, 2 is LAN, and any other value
     * is none.
     */
    private String getSessionMode(int mode) {
        if (mode == 0)
            return getText(R.string.connmode_p2p).toString();
        else if (mode == 1)
            return getText(R.string.connmode_relay).toString();
        else if (mode == 2)
            return getText(R.string.connmode_lan).toString();

        return getText(R.string.connmode_none).toString();
    }


    /**
     * Ends a running recording and does nothing otherwise. The views reset at once while
     * stopRecording runs on a worker thread. The timer thread is stopped, and the record-end tip
     * shows for 2 s through delayRun.
     */
    private void deInitiRecord(){
        if(mIsRecording){
            button_recording.setSelected(false);
            recodingprogressBar.setVisibility(View.GONE);
            button_snapshot.setEnabled(true);
            layoutRecording.setVisibility(View.GONE);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        myCamera.stopRecording();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }).start();

            // stopThread only clears the loop flag, so the thread ends after its current pass.
            if (mThreadShowRecodTime != null)
                mThreadShowRecodTime.stopThread();
            mIsRecording = false;
            recording_tip.setText(getText(R.string.live_record_end));
            recording_tip.setVisibility(View.VISIBLE);
            reMoveDelayRun();
            handler.postDelayed(delayRun, 2000);
        }
    }

    /**
     * Stops everything this screen started and resets its flags; it never disconnects the session.
     */
    @Override
    protected void onPause() {
        super.onPause();
        reMoveDelayRunIframe();
        mIsInit = false;

        if (myCamera != null) {
            // isWaitForFirstI is copied now because it is cleared at the end of this method,
            // before the worker thread reads it. Only a live view saves its last frame.
            final boolean isLive = isWaitForFirstI;
            new Thread(new Runnable() {
                public void run() {
                    if (isLive){
                        // Creates /Thumbnail/<uid>/Snapshot one level at a time because mkdir
                        // makes a single folder. The saved Snapshot.png is what setLiveBgUI shows
                        // next time.
                        File Root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/");
                        File DIR = new File(Root.getAbsolutePath() + File.separator + myCamera.getUID());
                        File Path = new File(DIR.getAbsolutePath() + File.separator + "Snapshot");
                        if (!Root.exists()) {
                            try {
                                Root.mkdir();
                            } catch (SecurityException e) {
                            }
                        }
                        if (!DIR.exists()) {
                            try {
                                DIR.mkdir();
                            } catch (SecurityException e) {
                            }
                        }
                        if (!Path.exists()) {
                            try {
                                Path.mkdir();
                            } catch (SecurityException e) {
                            }
                        }

                        String filePath = Path.getAbsoluteFile() + File.separator + "Snapshot.png";
                        myCamera.setSnapshot(mContext,mSelectedChannel, filePath);
                        Debug_Log.i( TAG, "==== onPause setSnapshot ====");
                    }
                    Debug_Log.i( TAG, "LiveView 0x2ff, onPause----->stopShow()");
                    // stopShow runs on the worker after the snapshot request, so the snapshot is
                    // requested before the stream stops.
                    myCamera.stopShow(mSelectedChannel);
                    Debug_Log.i( TAG, "LiveView 0x2ff, onPause----->stopShow()111");
                }
            }).start();
            Debug_Log.i( TAG, "LiveView 0x2ff, onPause----->stopShow()222");
            // Unregistering stops callbacks from reaching a paused screen; onResume registers
            // again.
            myCamera.bIsInLive = false;
            myCamera.unregisterIOTCListener(this);
            myCamera.stopSpeaking(mSelectedChannel);
            myCamera.stopListening(mSelectedChannel);
        }

        // A running recording is ended before the flags below are cleared, because deInitiRecord
        // checks mIsRecording.
        if(mIsRecording)
            deInitiRecord();

        if (mVideoMonitor != null) {
            mVideoMonitor.TK_deattachCamera();
        }

        isWaitForFirstI = false;
        mIsListening = false;
        mIsSpeaking = false;
        mIsRecording = false;
        mIsWaitSpeaking = false;
        isAutoRunLive = false;
        // Drops every pending post and message, including the password and first-frame timeouts
        // and any delayed restart.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Registers the listener again and, if the session is open, starts the stream. Otherwise it
     * shows the offline state and lets AutoLive reconnect. Listening and speaking are then
     * restarted from their flags.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(recording_tip!=null){
            recording_tip.setVisibility(View.GONE);
        }
        myCamera.bIsInLive = true;
        if (myCamera!=null){
            myCamera.registerIOTCListener(this); //此处需要重新绑定

            Debug_Log.i( TAG, "LiveView 0x1ff, onResume----->startShow()" + " isAutoRunLive = " + isAutoRunLive);
            if (myCamera.isSessionConnected()) {
                if (eventType.equalsIgnoreCase("2000") && mDevice.getDev_type() == 1) {
                    mIsListening = true;
                    mIsSpeaking = true;
                }

                rl_online.setVisibility(View.GONE);
                // The immediate start is used only on the first resume after initOnCreate and only
                // when mStartShowWithoutIOCtrl is set; that flag is then cleared.
                if (mIsInit && DeviceInfoFragment.mStartShowWithoutIOCtrl) {
                    myCamera.startShow(mSelectedChannel,true,DeviceInfoFragment.isRunSoft,false);
                    DeviceInfoFragment.mStartShowWithoutIOCtrl = false;
                }else{
                    Debug_Log.i( TAG, "LiveView 0x1ff, onResume----->startShow()");
                    // The delayed path passes false as the second startShow argument and marks the
                    // status connected without waiting for a callback. The monitor is reattached
                    // only when rendering in software.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            myCamera.startShow(mSelectedChannel,false,DeviceInfoFragment.isRunSoft,false);
                            mConnStatus = getText(R.string.connstus_connected).toString();
                            btn_ConnectionStatus.setText(mConnStatus);
                            if(DeviceInfoFragment.isRunSoft) {
                                mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);
                            }
                        }
                    }, 700);
                }
            } else {
                deinitLiveUI();
                setLiveBgUI(mConnStatus);
                AutoLive();
            }

            if(mIsListening )
            {
                myCamera.startListening(mSelectedChannel,mIsListening);
                btn_sound.setSelected(true);
            }else{
                btn_sound.setSelected(false);
            }

            // A speak request sets mIsWaitSpeaking until START_CHANNEL_RET selects the speaker
            // button.
            if (mIsSpeaking )
            {
                mIsWaitSpeaking =true;
                myCamera.startSpeaking(mSelectedChannel);
            }else{
                btn_speaker.setSelected(false);
            }
        }
    }

    /**
     * Unregisters and clears the handler queue so no posted work touches the views after
     * destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(myCamera!=null){
            myCamera.unregisterIOTCListener(this);
        }
        handler.removeCallbacksAndMessages(null);
    }

    private void reMoveDelayRunIframe(){
        if (delayRunIframe != null){
            Debug_Log.i( TAG, "==== reMoveDelayRunIframe ====");
            handler.removeCallbacks(delayRunIframe);
        }
    }

    /**
     * First-frame timeout: when it fires, it shows the timeout toast and leaves the screen through
     * quit.
     */
    private Runnable delayRunIframe = new Runnable() {
        @Override
        public void run() {
            Debug_Log.i( TAG, "==== delayRunIframe Run ====");
                Toast.makeText(FullScreenActivity.this, getText(R.string.txtTimeout).toString(), Toast.LENGTH_SHORT).show();
                quit(1);
        }
    };


    private void reMoveDelayRun(){
        if (delayRun != null){
            Debug_Log.i( TAG, "==== reMoveDelayRun ====");
            handler.removeCallbacks(delayRun);
        }
    }

    /**
     * Hides recording_tip. Each tip removes any earlier post before posting this one 2 s later, so
     * every tip stays up for a full 2 s.
     */
    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            Debug_Log.i( TAG, "==== delayRun Run ====");
                recording_tip.setVisibility(View.GONE);
        }
    };

    private void reMoveDelayRunDlg(){
        if (delayRunDlg != null){
            Debug_Log.i( TAG, "==== reMoveDelayRunDlg ====");
            handler.removeCallbacks(delayRunDlg);
        }
    }

    /**
     * Fires 20 s after a password-change request if no set-password reply arrives.
     */
    private Runnable delayRunDlg = new Runnable() {
        // On timeout it hides both spinners and shows a timeout dialog; the password dialog has
        // already closed by then.
        @Override
        public void run() {
            s_progressBar.setVisibility(View.GONE);
            layout_loading.setVisibility(View.GONE);
            Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(FullScreenActivity.this,
                    FullScreenActivity.this.getText(R.string.txtTimeout).toString(), FullScreenActivity.this.getText(R.string.ok).toString());
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            dialog.show();
        }
    };


    /**
     * Hides the spinner through handler, but only while it is visible and the video is live;
     * before the first frame it keeps spinning.
     */
    private void reMoveprogress(){
        if (s_progressBar!=null && s_progressBar.getVisibility() == View.VISIBLE && isWaitForFirstI){
            handler.post(new Runnable() {
                public void run() {
                    s_progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Back cancels the first-frame timeout and stores the audio mode through quit before the
     * default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            reMoveDelayRunIframe();
            quit(0);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A result of 1 for request code 2 closes this screen as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == 1) {
            finish();
        }
    }

    private void reScaleMonitor(){
    }


    /**
     * One click listener for all controls, dispatched on view id.
     */
    private View.OnClickListener BtnLandClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_online:
                    Log.d("lzc", "+++++++++++++++rl_online+++++++++++++");
                    AutoLive();
                    break;
                // On device type 0, listening and speaking exclude each other: turning listening
                // on stops speaking, and turning it off stops both. The button stays disabled for
                // 500 ms, so a second tap in that window does nothing.
                case R.id.btn_sound:
                    deinittipbar();
                    btn_sound.setEnabled(false);
                    if (mIsListening) {
                        myCamera.stopListening(mSelectedChannel);
                        mIsListening = false;
                        if(mDevice.getDev_type () == 0)
                        {
                            myCamera.stopSpeaking(mSelectedChannel);
                            mIsSpeaking =false;
                        }
                        btn_sound.setSelected(false);
                    } else {
                        if(mDevice.getDev_type () == 0)
                        {
                            mIsSpeaking =false;
                            myCamera.stopSpeaking(mSelectedChannel);
                            btn_speaker.setSelected(false);
                        }

                        mIsListening = true;
                        myCamera.startListening(mSelectedChannel,mIsListening);
                        btn_sound.setSelected(true);
                    }

                    handler.postDelayed(new Runnable() {

                        public void run() {
                            btn_sound.setEnabled(true);
                        }
                    }, 500);
                    break;

                // Starting needs audio permission, and the spinner stays until START_CHANNEL_RET.
                // stopSpeaking runs before startSpeaking. Stopping re-enables the button at once,
                // while starting leaves it disabled until that result arrives.
                case R.id.btn_speaker:
                    deinittipbar();
                    btn_speaker.setEnabled(false);
                    if (mIsSpeaking) {              // 停止发送音频语音对讲
                        recodingprogressBar.setVisibility(View.GONE);
                        if (mDevice.getDev_type() == 0)
                        {
                            mIsListening = false;
                            myCamera.stopListening(mSelectedChannel);
                        }
                        mIsSpeaking = false;
                        mIsWaitSpeaking = false;
                        myCamera.stopSpeaking(mSelectedChannel);
                        btn_speaker.setSelected(false);
                        btn_speaker.setEnabled(true);
                    } else { //  开始发送音频语音对讲
                        if (Util.isHasPermission(mContext)) {
                            recodingprogressBar.setVisibility(View.VISIBLE);
                            if (mDevice.getDev_type () == 0) // stop going along listening while speaking
                            {
                                mIsListening =false;
                                myCamera.stopListening(mSelectedChannel);
                            }
                            mIsSpeaking = true;
                            mIsWaitSpeaking = true;
                            myCamera.stopSpeaking(mSelectedChannel);
                            myCamera.startSpeaking(mSelectedChannel);
                        } else {
                            Toast.makeText(FullScreenActivity.this, getText(R.string.txt_permission), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case R.id.btn_FullScreen:
                case R.id.btn_FullScreen_Hard:
                    finish();
                    break;
                // The play button reuses the lifecycle methods. It calls onPause to stop a live
                // view and onResume to start one, choosing by isWaitForFirstI, and stays disabled
                // for 1 s after each tap.
                case R.id.btn_play:
                    btn_play.setEnabled(false);
                    if (isWaitForFirstI){
                        btn_play.setSelected(true);
                        onPause();
                    }else{
                        btn_play.setSelected(false);
                        onResume();
                    }
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            btn_play.setEnabled(true);
                        }
                    }, 1000);
                    break;
                // Toggles recording. Starting needs more than 300 MB free and one of the two
                // accepted video codec ids on the channel; otherwise a size or format toast is
                // shown.
                case R.id.button_recording:
                    deinittipbar();
                    if(mIsRecording){
                        deInitiRecord();
                    }else{
                        if (getAvailaleSize() > 300) { // 大于300M以上，能够录像
                            recodingprogressBar.setVisibility(View.VISIBLE);
                            if (myCamera.getVideoCodecId(mSelectedChannel) == AVIOCTRLDEFs.MEDIA_CODEC_VIDEO_H264 || myCamera.getVideoCodecId(mSelectedChannel) == 80){
                                button_snapshot.setEnabled(false);
                                mIsRecording = true;
                                myCamera.startListening(mSelectedChannel,mIsListening);
                                button_recording.setSelected(true);

                                // Files go to /Record/<uid>/CH<n>, where n is the channel plus
                                // one, so channel 0 uses CH1. The png path beside the mp4 is kept
                                // in mImgFilePath.
                                File Root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Record/");
                                File DIR = new File(Root.getAbsolutePath() + File.separator + mDevUID);
                                File Path = new File(DIR.getAbsolutePath() + File.separator + "CH" + (mSelectedChannel+1));
                                if (!Root.exists()) {
                                    try {
                                        Root.mkdir();
                                    } catch (SecurityException e) {
                                    }
                                }
                                if (!DIR.exists()) {
                                    try {
                                        DIR.mkdir();
                                    } catch (SecurityException e) {
                                    }
                                }
                                if (!Path.exists()) {
                                    try {
                                        Path.mkdir();
                                    } catch (SecurityException e) {
                                    }
                                }
                                final String filename = getFileNameWithTime2();
                                final String videoPath = (Path.getAbsolutePath() + File.separator + filename);
                                // replace changes every "mp4" in the name, but the generated name
                                // holds only digits, an underscore and the extension.
                                mImgFilePath = (Path.getAbsolutePath() + File.separator + filename.replace("mp4" ,"png"));
                                new Thread(new Runnable() {
                                    public void run() {
                                        if(myCamera!=null){
                                            // Recording starts off the main thread. Only a
                                            // successful start switches the UI, through
                                            // hWaitForRecording; a failed one ends the
                                            // recording state again.
                                            if(myCamera.startRecording(videoPath, true)){
                                                // This clears the camera listener that the snapshot
                                                // button sets.
                                                myCamera.SetCameraListener(null);
                                                myCamera.setThumbnailPath(videoPath,mContext);
                                                hWaitForRecording.sendEmptyMessage(0);
                                            }else{
                                                handler.post(new Runnable() {
                                                    public void run() {
                                                        deInitiRecord();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }).start();
                            }else{
                                recodingprogressBar.setVisibility(View.GONE);
                                Toast.makeText(mContext, R.string.recording_tips_format, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, R.string.recording_tips_size, Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;
                // Saves a snapshot to /Snapshot/<uid>/CH<n>/<time>.png when storage is mounted.
                // This activity is set as the camera listener first, so OnSnapshotComplete can
                // confirm the file and show the tip.
                case R.id.button_snapshot:
                    deinittipbar();
                    if (isSDCardValid()) {
                        File Root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/");
                        File DIR = new File(Root.getAbsolutePath() + File.separator + mDevUID);
                        File Path = new File(DIR.getAbsolutePath() + File.separator + "CH" + (mSelectedChannel+1));
                        if (!Root.exists()) {
                            try {
                                Root.mkdir();
                            } catch (SecurityException e) {
                            }
                        }
                        if (!DIR.exists()) {
                            try {
                                DIR.mkdir();
                            } catch (SecurityException e) {
                            }
                        }
                        if (!Path.exists()) {
                            try {
                                Path.mkdir();
                            } catch (SecurityException e) {
                            }
                        }

                        mImgFilePath = Path.getAbsolutePath() + File.separator + getFileNameWithTime();
                        if(myCamera != null){
                            myCamera.SetCameraListener(FullScreenActivity.this);
                            myCamera.setSnapshot(mContext,mSelectedChannel, mImgFilePath);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Main-thread handler for every camera result. The message code is a session or channel state,
     * an IO control type or one of the private codes. avChannel reads 0, data reads null and ret
     * reads -1 when the sender didn't set them.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int avChannel = msg.getData().getInt("avChannel");
            byte[] data = msg.getData().getByteArray("data");
            int ret = msg.getData().getInt("ret", -1);
            St_SInfo sInfo = new St_SInfo();

            Debug_Log.i("lzc", "msg what " + msg.what);

            switch (msg.what) {
                // Result of a talk-back start. -99 shows the format tip and any other negative
                // value shows the channel-failure tip, each for 2 s. Zero or more marks speaking
                // as active and ends the wait.
                case START_CHANNEL_RET:
                    Debug_Log.i( TAG, "==== START_CHANNEL_RET run ==== " + "starChannelRet = " + ret);
                    recodingprogressBar.setVisibility(View.GONE);
                    btn_speaker.setEnabled(true);
                    if (ret < 0){
                        mIsSpeaking = false;
                        btn_speaker.setSelected(false);
                        if (ret == -99 ){
                            recording_tip.setText(getText(R.string.recording_tips_format));
                        }else{
                            recording_tip.setText(getText(R.string.tips_failed_create_channel));
                        }

                        recording_tip.setVisibility(View.VISIBLE);
                        reMoveDelayRun();
                        handler.postDelayed(delayRun, 2000);
                    }else{
                        btn_speaker.setSelected(true);
                        mIsWaitSpeaking = false;
                        mIsSpeaking  =true;
                    }
                    break;
                // Connecting: the controls go offline first. If the session and the channel are
                // both already up, the status text stays as it is.
                case 1: //CONNECTION_STATE_CONNECTING:
                    Debug_Log.i( TAG, "==== CONNECTION_STATE_CONNECTING run ==== ");
                    deinitLiveUI();
                    if (myCamera.isSessionConnected() && myCamera.isChannelConnected(mSelectedChannel))
                        break;
                    mConnStatus = getText(R.string.connstus_connecting).toString();
                    if (btn_ConnectionStatus != null){
                        btn_ConnectionStatus.setText(mConnStatus);
                        btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
                    }
                    setLiveBgUI(mConnStatus);
                    break;
                case 2: //CONNECTION_STATE_CONNECTED:
                    Debug_Log.i( TAG, "==== CONNECTION_STATE_CONNECTED run ==== " + "isAutoRunLive = " + isAutoRunLive);
                    // Counts as live only when the session, the selected channel and the message's
                    // channel all agree. Otherwise an open session starts the selected channel with
                    // the stored view account and password. The callbacks from that start come
                    // back here.
                    if (myCamera.isSessionConnected() && avChannel == mSelectedChannel && myCamera.isChannelConnected(mSelectedChannel)) {
                        initAudioFormat();
                        mConnStatus = getText(R.string.connstus_connected).toString();
                        if (btn_ConnectionStatus != null){
                            btn_ConnectionStatus.setText(mConnStatus);
                            btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_online);
                        }
                        // After a renderer switch or a password change, the stream restarts
                        // directly, and only when rendering in software. Otherwise the offline
                        // background is redrawn for the connected state.
                        if (isAutoRunLive){
                                isAutoRunLive = false;
                                rl_online.setVisibility(View.GONE);
                                if (mVideoMonitor != null){
                                    mVideoMonitor.TK_deattachCamera();
                                }
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (DeviceInfoFragment.isRunSoft){
                                            myCamera.startShow(mSelectedChannel,true,DeviceInfoFragment.isRunSoft,false);
                                            mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);
                                        }
                                    }
                                }, 0);
                        }else{
                            setLiveBgUI(mConnStatus);
                        }

                        // 600 ms later, AutoLive runs on the stored status, which is now
                        // connected, so it restarts the show and reattaches the monitor.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AutoLive();// 判断当前异常状态，进行处理
                            }
                        }, 600);

                    }else {
                        if (myCamera.isSessionConnected()){
                            myCamera.start(mSelectedChannel, mDevice.getView_acc(), mDevice.getView_pwd());
                        }
                    }
                    break;
                // This code, like 4, 6 and 8 below, shows as disconnected with the offline
                // overlay.
                case 3:
                    deinitLiveUI();
                    mConnStatus = getText(R.string.connstus_disconnect).toString();
                    if (btn_ConnectionStatus != null){
                        btn_ConnectionStatus.setText(mConnStatus);
                        btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
                    }
                    setLiveBgUI(mConnStatus);
                    break;
                case 4:
                    deinitLiveUI();
                    mConnStatus = getText(R.string.connstus_disconnect).toString();
                    if (btn_ConnectionStatus != null){
                        btn_ConnectionStatus.setText(mConnStatus);
                        btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
                    }
                    setLiveBgUI(mConnStatus);
                    break;
                case 5://CONNECTION_STATE_WRONG_PASSWORD:
                    deinitLiveUI();
                    // Wrong password gets its own status, so the overlay icon and AutoLive's
                    // password prompt follow from it.
                    mConnStatus = getText(R.string.connstus_wrong_password).toString();
                    if (btn_ConnectionStatus != null){
                        btn_ConnectionStatus.setText(mConnStatus);
                        btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
                    }
                    setLiveBgUI(mConnStatus);
                    break;
                case 6:
                    deinitLiveUI();
                    mConnStatus = getText(R.string.connstus_disconnect).toString();
                    if (btn_ConnectionStatus != null){
                        btn_ConnectionStatus.setText(mConnStatus);
                        btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
                    }
                    setLiveBgUI(mConnStatus);
                    break;
                case 8:
                    deinitLiveUI();
                    mConnStatus = getText(R.string.connstus_disconnect).toString();
                    if (btn_ConnectionStatus != null){
                        btn_ConnectionStatus.setText(mConnStatus);
                        btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
                    }
                    setLiveBgUI(mConnStatus);
                    break;
                case STS_CHANGE_DEBUGINFO:
                    break;
                case 1089:
                    Packet.byteArrayToInt_Little(data, 0);
                    break;
                case 1091:
                    int ch = Packet.byteArrayToInt_Little(data, 0);
                    int audioformat = Packet.byteArrayToInt_Little(data, 4);
                    break;
                // The snapshot file was confirmed, so the success tip shows for 2 s.
                case STS_SNAPSHOT_SCANED:
                    recording_tip.setText(getText(R.string.tips_snapshot_ok));
                    recording_tip.setVisibility(View.VISIBLE);
                    reMoveDelayRun();
                    handler.postDelayed(delayRun, 2000);
                    break;

                // Reply to the request made by initLiveUI. It holds the channel at byte 0 and the
                // audio format at byte 4, both little-endian ints, plus a sample byte at 8. The
                // format is stored in the device record and the database, then applied to the
                // camera through initAudioFormat.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_RESP:
                    ch = Packet.byteArrayToInt_Little(data, 0);
                    audioformat = Packet.byteArrayToInt_Little(data, 4);
                    int sample =  data[8];
                    Debug_Log.i("FullScreenActivity", "==== setAudioInputCodecId ====" + " ch = " + ch + " audioformat = " + audioformat + " sample = "+ sample);
                    mDevice.setAudioformat(audioformat);
                    DbHelperUtil.getInstance().update(mDevice);
                    initAudioFormat();
                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP:
                    break;
                // default sits before the last case, but a Java switch matches by value, so the
                // set-password reply still reaches its own case.
                default:
                    break;
                // Any set-password reply ends the 20 s timeout and the spinner, but its result is
                // used only after this screen sent a request. The first 4 bytes are a
                // little-endian result code; 0 stores the new password, saves it to the database
                // and reconnects.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_RESP:
                    reMoveDelayRunDlg();
                    layout_loading.setVisibility(View.GONE);
                    if (isModifyPassword) {
                        int returnResult = -1;
                        byte[] result = new byte[4];
                        System.arraycopy(data, 0, result, 0, 4);
                        returnResult = Packet.byteArrayToInt_Little(result);
                        Debug_Log.i(TAG, " IOTYPE_USER_IPCAM_SETPASSWORD_RESP = " + returnResult);
                        if (returnResult == 0) {
                            mDevice.setView_pwd(tmp_newpw);
                            DbHelperUtil.getInstance().update(mDevice);
                            myCamera.disconnect();
                            myCamera.connect(mDevice.getDev_uid());

                            final Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(FullScreenActivity.this, FullScreenActivity.this.getText(R.string.txt_Change_Password_Success).toString(), FullScreenActivity.this.getText(R.string.ok).toString());
                            dlg.setCanceledOnTouchOutside(true);
                            dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                            dlg.show();
                            Button btnSingle = (Button) dlg.findViewById(R.id.btnSingle);
                            btnSingle.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Closing the success dialog sets isAutoRunLive and taps the
                                    // overlay, so AutoLive restarts live video on the new
                                    // connection.
                                    dlg.dismiss();
                                    isAutoRunLive = true;
                                    rl_online.performClick();
                                }
                            });
                        } else {
                            // Any nonzero result keeps the old password and shows the mismatch
                            // tip.
                            tmp_newpw = tmp_oldpw;
                            Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(FullScreenActivity.this, FullScreenActivity.this.getText(R.string.tips_new_passwords_do_not_match).toString(), FullScreenActivity.this.getText(R.string.ok).toString());
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                            dialog.show();
                        }
                    }
                    break;
            }
        }
    };


}
