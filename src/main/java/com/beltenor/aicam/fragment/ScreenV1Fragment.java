/*
 * Shows one camera's live video and its controls: snapshot, recording, listen, talk, stream
 * quality and pan/tilt commands. The camera is picked by the integer argument "key", which indexes
 * both InitCamActivity.CameraList and DeviceInfoFragment.DeviceList. Camera callbacks arrive on
 * library threads; each one that passes the isOnpause and camera checks becomes a Message on
 * handler, whose switch updates the connection status text, the live or offline overlay, the audio
 * format and the talk result. Flags such as mIsListening, mIsSpeaking, mIsRecording and
 * isWaitForFirstI are shared by the toolbar actions, the callbacks and the lifecycle methods.
 * onCreateView must run initOnCreate before onResume starts the stream, and onPause stops the
 * stream, saves a thumbnail and clears every pending handler post.
 */
package com.beltenor.aicam.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Time;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.activity.FullScreenActivity;
import com.beltenor.aicam.activity.PreviewFragment;
import com.beltenor.aicam.bean.EventPTZ;
import com.beltenor.aicam.bean.SendBean2;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.beltenor.aicam.utils.AndroidUtils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;
import com.tutk.IOTC.VideoMonitor;
import com.tutk.kalay.Custom_OkPW_Dialog;
import com.tutk.kalay.Custom_Ok_Dialog;
import com.tutk.kalay.Debug_Log;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.Util;
import com.tutk.kalay.camera.MyCamera;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * One instance acts as the camera's IOTC callback target (registered in initOnCreate and
 * onResume), as the snapshot CameraListener, and as the back listener of a hosting
 * PreviewFragment. Its MediaCodec and monitor callbacks drive when the live UI is switched on.
 */
public class ScreenV1Fragment extends ScreenFragmentComm implements IRegisterIOTCListener, MediaCodecListener,
        MonitorClickListener, CameraListener, FragmentBackListener {
    /**
     * Both listener fields are set to this fragment in onCreate. mCameraListener is what the
     * button_snapshot click hands to the camera before a snapshot.
     */
    private MonitorClickListener mMonitorClickListener;
    private CameraListener mCameraListener;
    private MyCamera myCamera = null;
    private DeviceInfo mDevice = null;
    private String mDevUID;
    private String mDevUUID;
    private VideoMonitor mVideoMonitor = null;
    private int OriginallyChannelIndex = -1;
    /**
     * Static, so every instance shares the last inflated root. onCreateView detaches it from its
     * old parent before inflating again, and every findViewById in setupViewInPortraitLayout goes
     * through it.
     */
    private static View cachedView;
    /**
     * The av channel passed to every camera call. Frame, channel and START_CHANNEL callbacks are
     * matched against it to drop other channels' events.
     */
    private int mSelectedChannel = 0;
    /**
     * mIsListening, mIsSpeaking and mIsRecording mirror what was last asked of the camera. quit
     * reads the first two to store LastAudioMode, and onPause and deinitLiveUI reset all of them
     * to false.
     */
    private boolean mIsListening = false;
    private boolean mIsSpeaking = false;
    private boolean mIsRecording = false;
    /**
     * Set when startSpeaking is requested and cleared when START_CHANNEL_RET reports a
     * non-negative result. setupViewInPortraitLayout restarts talking only while mIsSpeaking is
     * true and this flag is false.
     */
    private boolean mIsWaitSpeaking = false;
    /**
     * Holds the localized status text, not a code. setLiveBgUI, AutoLive and
     * setupViewInPortraitLayout compare it by string equality with the connstus_* resources, and
     * any other text falls into their final, disconnected-style branch.
     */
    private String mConnStatus = "";
    /**
     * Target of the last snapshot, or the png thumbnail path beside a recording.
     * OnSnapshotComplete posts its tip message only if a file exists at this path.
     */
    private String mImgFilePath = null;
    /**
     * True from initOnCreate until the next onPause. onResume uses it, together with
     * DeviceInfoFragment.mStartShowWithoutIOCtrl, to start the stream at once on the first resume.
     */
    private boolean mIsInit = false;
    private boolean isFulllScreen = false;
    /**
     * Set by initLiveUI once the first key frame or size change arrives, so true means live video
     * is showing. Cleared by deinitLiveUI and onPause. The play button reads it to choose between
     * pausing and resuming.
     */
    private boolean isWaitForFirstI = false;
    private boolean isNeedRecon = false;
    private boolean isChecking = false;
    /**
     * Once true, receiveFrameDataForMediaCodec stops counting I-frames for the hardware-decoding
     * check. Nothing in this class sets it back to false.
     */
    private boolean isCheckHW = false;
    private ImageView btn_sound;
    private ImageView button_recording;
    private ImageView button_capture;
    private ImageView button_snapshot;
    private ImageButton btn_FullScreen;
    private TextView btn_ConnectionStatus;
    private ProgressBar s_progressBar;
    private ProgressBar recodingprogressBar;
    private LinearLayout layoutRecording;
    private TextView recording_tip;
    private TextView tvRecording;
    private RelativeLayout layout_loading;
    private RelativeLayout rl_online;
    private ImageView item_first_image;
    private ImageView play_img;
    /**
     * A new ThreadTimer is created for each recording by hWaitForRecording and stopped through
     * stopThread in deInitiRecord.
     */
    private ThreadTimer mThreadShowRecodTime;
    private boolean isShowToolBar = false;
    private final int THUMBNAIL_LIMIT_HEIGHT = 720;
    private final int THUMBNAIL_LIMIT_WIDTH = 1280;
    private static final String TAG = "SV1";
    private String eventType = "";

    /**
     * Number of I-frames seen while the video width was still 0. initLiveUI resets it in hardware
     * mode, and it is reset when a width appears.
     */
    private int checkForHw = 0;
    /**
     * -1 until set. The stream buttons set 5, 3 or 1, and GETSTREAMCTRL_RESP sets the byte the
     * camera reports. Each change is copied into the static ThreeFragment.quality_send_level.
     */
    private int quality_send_level = -1;
    /**
     * Used by the SETPASSWORD_RESP case. A success stores tmp_newpw as the view password, and a
     * failure resets tmp_newpw to tmp_oldpw. The response is handled only while isModifyPassword
     * is true.
     */
    private String tmp_oldpw = "";
    private String tmp_newpw = "";
    private boolean isModifyPassword = false;

    /**
     * True only when external storage is MEDIA_MOUNTED. Both snapshot paths do nothing, with no
     * message, when this is false.
     */
    private static boolean isSDCardValid() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Static; getFileNameWithTime2 overwrites it with the latest recording file name.
     */
    private static String filename;
    private Custom_OkPW_Dialog.DialogListener mDialogListener;
    /**
     * Last known video size, with 0 until the first frame. A change triggers initLiveUI and
     * reScaleMonitor. btn_change_quality does nothing while the width is 0.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * Fragments are recreated by the framework through a public no-argument constructor; all
     * inputs arrive through getArguments.
     */
    public ScreenV1Fragment() {

    }

    @Override
    public void OnClick() {

    }

    /**
     * Posted on the main thread by the hardware-decoding check once more than five I-frames pass
     * without a width; its body is empty.
     */
    @Override
    public void Unavailable() {

    }

    /**
     * 关闭对讲
     *
     * @param btnV
     */
    public void closeSpeake(View btnV) {
        // Returns early when not talking, so calling it again is harmless. For devices of type 0
        // listening is stopped together with talking, matching the talk button's own handling.
        if (!mIsSpeaking) {
            return;
        }

        recodingprogressBar.setVisibility(View.GONE);
        if (mDevice.getDev_type() == 0) {
            mIsListening = false;
            myCamera.stopListening(mSelectedChannel);
        }

        mIsSpeaking = false;
        mIsWaitSpeaking = false;
        myCamera.stopSpeaking(mSelectedChannel);
        // The button is deselected and re-enabled so the next tap starts a new talk session.
        btnV.setSelected(false);
        btnV.setEnabled(true);
    }

    /**
     * 转动
     *
     * @param event
     */
    public void onEventMainThread(final EventPTZ event) {
        // With greenrobot EventBus, a method named onEventMainThread is delivered on the main
        // thread. Registration in onCreate keeps events coming while paused, until onDestroy
        // unregisters.
        Log.i("LDF", "===========event.category===========" + event.category);
        Log.i("LDF", "======================" + event.cmd);
        if (myCamera == null)
            return;
        // Category 12 sends PTZ command 0, which is logged as a stop. Category 10 forwards
        // event.cmd unchanged. Other categories are ignored, and so is any event before a camera
        // is bound.
        if (event.category == 12) {
            Log.d("slt", "stop>>>>>>>>>>>>>>>>>");
            myCamera.commandSMsgAVIoctrlPtzCmd(0, mSelectedChannel);
        } else if (event.category == 10) {
            myCamera.commandSMsgAVIoctrlPtzCmd(event.cmd, mSelectedChannel);
        }
    }

    /**
     * 截图完成回调
     */
    @Override
    public void OnSnapshotComplete() {
        Log.i("LDF", " svn OnSnapshotComplete = ");
        // Called through the CameraListener, possibly off the main thread, so the tip is posted to
        // handler. The handler shows it only while isUserClick is set, which the capture case in
        // sendMsg sets.
        if (mImgFilePath != null && mActivity != null) {
            File file = new File(mImgFilePath);
            if (file.exists()) {
                Message message = handler.obtainMessage();
                message.what = STS_SNAPSHOT_SCANED;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Private what-codes for handler. They share its switch with connection result codes 1 to 8,
     * the literal codes 1089 and 1091, and the IOCTRL response types, so they must stay distinct
     * from all of those case labels.
     */
    private static final int START_CHANNEL_RET = 97;
    private static final int STS_SNAPSHOT_SCANED = 98;
    private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;
    private static final int STS_CHANGE_DEBUGINFO = 96;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 判断外围容器
        if (activity instanceof PreviewFragment) {
            // When hosted by PreviewFragment, this fragment becomes its back listener, and
            // interception is turned on so that back presses reach onbackForward and then quit.
            // onDetach undoes both.
            Debug_Log.i(TAG, "==== onAttach run ====");
            ((PreviewFragment) activity).setBackListener(this);
            ((PreviewFragment) activity).setInterception(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // getActivity is still set during onDetach, so the host can be unhooked here.
        if (getActivity() instanceof PreviewFragment) {
            ((PreviewFragment) getActivity()).setBackListener(null);
            Debug_Log.i(TAG, "==== onDetach run ====");
            ((PreviewFragment) getActivity()).setInterception(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug_Log.i(TAG, "==== onCreate run ====");
        // Both listener fields point at this fragment. The EventBus registration here is paired
        // with the unregister in onDestroy.
        mMonitorClickListener = this;
        mCameraListener = this;
        EventBus.getDefault().register(this);
    }

    private View ConsoleV;

    /**
     * The three toolbar views live in a console view owned elsewhere. setupViewInPortraitLayout
     * and initLiveUI dereference them, so this must be called before onCreateView runs
     * initOnCreate.
     */
    public void sendConsoleV(View consoleView) {
        ConsoleV = consoleView;
        btn_sound = consoleView.findViewById(R.id.preview_toolbar_sound);
        button_recording = consoleView.findViewById(R.id.preview_toolbar_record);
        button_snapshot = consoleView.findViewById(R.id.preview_toolbar_capture);
    }

    @Override
    public void sendMsg(View btnV) {
        // Dispatches toolbar taps by view id. Every case except play first hides the progress bar
        // and the tip through deinittipbar.
        switch (btnV.getId()) {
            // Stream levels: fluent sends 5, balance 3 and clear 1. btn_change_quality applies a
            // level only after video has arrived, but the chosen level is copied into
            // ThreeFragment either way.
            case R.id.preview_fluent_stream_image:
                quality_send_level = 5;
                ThreeFragment.quality_send_level = quality_send_level;
                btn_change_quality(quality_send_level);
                deinittipbar();
                break;
            case R.id.preview_balance_stream_image:
                quality_send_level = 3;
                ThreeFragment.quality_send_level = quality_send_level;
                btn_change_quality(quality_send_level);
                deinittipbar();
                break;
            case R.id.preview_clear_stream_image:
                quality_send_level = 1;
                ThreeFragment.quality_send_level = quality_send_level;
                btn_change_quality(quality_send_level);
                deinittipbar();
                break;

            case R.id.preview_toolbar_capture:
                deinittipbar();
                // Creates Snapshot/<UID>/CH<channel+1>/ one level per mkdir, parent first, because
                // mkdir creates only the last element. For example, channel 0 ends in CH1.
                // Failures from SecurityException are swallowed.
                if (isSDCardValid()) {
                    File dirSnapshot = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/");
                    File dirSnapshotForCam = new File(dirSnapshot.getAbsolutePath() + File.separator + mDevUID);
                    File dirSnapshotForCh = new File(dirSnapshotForCam.getAbsolutePath() + File.separator + "CH" + (mSelectedChannel + 1));

                    if (!dirSnapshot.exists()) {
                        try {
                            dirSnapshot.mkdir();
                        } catch (SecurityException e) {
                        }
                    }
                    if (!dirSnapshotForCam.exists())
                        try {
                            dirSnapshotForCam.mkdir();
                        } catch (SecurityException e) {
                        }

                    if (!dirSnapshotForCh.exists())
                        try {
                            dirSnapshotForCh.mkdir();
                        } catch (SecurityException e) {
                        }

                    // The file name comes from getFileNameWithTime, so a path looks like
                    // .../CH1/yyyyMMdd_HHmmss.png.
                    mImgFilePath = dirSnapshotForCh.getAbsolutePath() + File.separator + getFileNameWithTime();
                    if (myCamera != null) {
                        myCamera.SetCameraListener(this);
                        // Marks this as a user capture so that STS_SNAPSHOT_SCANED shows the
                        // "snapshot ok" tip once and then clears the flag.
                        isUserClick = true;
                        myCamera.setSnapshot(getActivity(), mSelectedChannel, mImgFilePath);
                    }


                }
                break;
            case R.id.preview_toolbar_record:
                deinittipbar();
                // The same button stops an active recording. Starting requires more than 300 MB
                // free, as measured in whole megabytes by getAvailaleSize.
                if (mIsRecording) {

                    deInitiRecord(btnV);
                } else {
                    // On API levels below 18 getAvailaleSize returns -1, so the size check fails
                    // and the size tip is shown.
                    long availableSize = getAvailaleSize();
                    if (availableSize > 300) {
                        recodingprogressBar.setVisibility(View.VISIBLE);

                        // only these two video codecs can be recorded
                        if (myCamera.getVideoCodecId(mSelectedChannel) != 78 &&
                                myCamera.getVideoCodecId(mSelectedChannel) != 80) {
                            recodingprogressBar.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), R.string.recording_tips_format, Toast.LENGTH_SHORT).show();
                            break;
                        }

                        // Snapshot is disabled while recording; deInitiRecord enables it again.
                        // The recording flag is set before the worker thread starts, so a second
                        // tap in the meantime goes to the stop path.
                        button_snapshot.setEnabled(false);
                        mIsRecording = true;
                        myCamera.startListening(mSelectedChannel, mIsListening);
                        btnV.setSelected(true);
                        File dirRecord = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Record/");
                        File dirRecordForCam = new File(dirRecord.getAbsolutePath() + File.separator + mDevUID);
                        File dirRecordForCh = new File(dirRecordForCam.getAbsolutePath() + File.separator + "CH" + (mSelectedChannel + 1));
                        if (!dirRecord.exists())
                            try {
                                dirRecord.mkdir();
                            } catch (SecurityException e) {
                            }
                        if (!dirRecordForCam.exists())
                            try {
                                dirRecordForCam.mkdir();
                            } catch (SecurityException e) {
                            }
                        if (!dirRecordForCh.exists())
                            try {
                                dirRecordForCh.mkdir();
                            } catch (SecurityException e) {
                            }

                        // The thumbnail shares the video's base name: for example "..._093005.mp4"
                        // becomes "..._093005.png". replace swaps every "mp4", but the generated
                        // name holds it only in the extension.
                        final String fileNameWithTime2 = getFileNameWithTime2();
                        final String videoPath = dirRecordForCh.getAbsolutePath() + File.separator + fileNameWithTime2;
                        mImgFilePath = dirRecordForCh.getAbsolutePath() + File.separator + fileNameWithTime2.replace("mp4", "png");
                        Log.d("lzc", "===========path:" + videoPath);
                        // startRecording runs off the main thread. On success the timer is started
                        // through hWaitForRecording, because this thread cannot touch views; a
                        // failed start ends the recording state again.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                if (myCamera != null) {
                                    boolean isSucc = myCamera.startRecording(videoPath, true);
                                    if (isSucc) {
                                        myCamera.SetCameraListener(null);
                                        Log.d("lzc", "===========path:" + videoPath);
                                        myCamera.setThumbnailPath(videoPath, getActivity());
                                        hWaitForRecording.sendEmptyMessage(0);
                                    } else {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                deInitiRecord(btnV);
                                            }
                                        });
                                    }
                                }
                            }
                        }).start();
                    } else {
                        Toast.makeText(getActivity(), R.string.recording_tips_size, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.preview_toolbar_sound:
                deinittipbar();
                // The button is disabled for 500 ms to absorb repeated taps. For type 0 devices,
                // turning listening on or off also stops talking.
                btnV.setEnabled(false);
                if (mIsListening) {
                    myCamera.stopListening(mSelectedChannel);
                    mIsListening = false;
                    if (mDevice.getDev_type() == 0) {
                        myCamera.stopSpeaking(mSelectedChannel);
                        mIsSpeaking = false;
                    }
                    btnV.setSelected(false);
                } else {
                    if (mDevice.getDev_type() == 0) {
                        mIsSpeaking = false;
                        myCamera.stopSpeaking(mSelectedChannel);
                    }
                    mIsListening = true;
                    myCamera.startListening(mSelectedChannel, mIsListening);
                    btnV.setSelected(true);
                }
                // The delayed re-enable is dropped if onPause clears handler first, which leaves
                // the button disabled until something enables it again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnV.setEnabled(true);

                    }
                }, 500);

                break;


            case R.id.preview_toolbar_play:
                // isWaitForFirstI true means video is showing, so the tap runs onPause to stop the
                // stream; otherwise onResume restarts it. Both are this fragment's own lifecycle
                // methods called directly, and the button is re-enabled after 1000 ms.
                btnV.setEnabled(false);
                if (isWaitForFirstI) {
                    btnV.setSelected(true);
                    onPause();
                } else {
                    btnV.setSelected(false);
                    onResume();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnV.setEnabled(true);
                    }
                }, 1000);
                break;

            case R.id.preview_talk_button:
                deinittipbar();
                btnV.setEnabled(true);
                if (mIsSpeaking) {
                    recodingprogressBar.setVisibility(View.GONE);
                    if (mDevice.getDev_type() == 0) {
                        mIsListening = false;
                        myCamera.stopListening(mSelectedChannel);
                    }
                    mIsSpeaking = false;
                    mIsWaitSpeaking = false;
                    myCamera.stopSpeaking(mSelectedChannel);
                    btnV.setSelected(false);
                    btnV.setEnabled(true);
                } else {
                    // Without the permission reported by Util.isHasPermission, only a toast
                    // appears and no state changes.
                    if (Util.isHasPermission(getActivity())) {
                        recodingprogressBar.setVisibility(View.VISIBLE);
                        if (mDevice.getDev_type() == 0) {
                            mIsListening = false;
                            myCamera.stopListening(mSelectedChannel);
                        }
                        mIsSpeaking = true;
                        mIsWaitSpeaking = true;
                        // Any previous talk session is stopped before a new one starts. The
                        // progress bar stays visible until a START_CHANNEL_RET message hides it.
                        myCamera.stopSpeaking(mSelectedChannel);
                        myCamera.startSpeaking(mSelectedChannel);
                        btnV.setSelected(true);
                    } else {
                        Toast.makeText(getActivity(), getText(R.string.txt_permission), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the view is shared between instances; detach it from its old parent first
        if (cachedView != null) {
            // A view can have only one parent, so the shared view is removed from its old
            // container before a new root is inflated into cachedView.
            ViewGroup parent = (ViewGroup) cachedView.getParent();
            if (parent != null) {
                parent.removeView(cachedView);
            }
        }

        // If inflation throws InflateException, initOnCreate is skipped and the previous
        // cachedView, or null, is returned.
        try {
            cachedView = inflater.inflate(R.layout.screenitem_portrait, container, false);
            initOnCreate();
        } catch (InflateException e) {

        }

        return cachedView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Debug_Log.i(TAG, "==== onActivityCreated ====");
    }

    @Override
    public void onStart() {
        Debug_Log.i(TAG, "==== onStart====");
        super.onStart();
    }

    private int id = 0;

    private void initOnCreate() {
        // The "key" argument is required: casting a missing value (null) to int throws
        // NullPointerException. The same index selects both the camera and its device record.
        Bundle bundle = getArguments();
        id = (int) bundle.get("key");

        mIsInit = true;

        if (InitCamActivity.CameraList != null) {
            // When the index is past the end of CameraList, nothing is bound and the views are not
            // set up, so later calls see null fields.
            if (id <= InitCamActivity.CameraList.size() - 1) {
                myCamera = InitCamActivity.CameraList.get(id);

                mDevice = DeviceInfoFragment.DeviceList.get(id);
                mDevUID = mDevice.getDev_uid();
                mDevUUID = mDevice.UUID;
                mConnStatus = mDevice.Status;
                mSelectedChannel = mDevice.getCamera_channel();
                OriginallyChannelIndex = mDevice.getCamera_channel();

                eventType = "";
                Debug_Log.i(TAG, "eventType = " + eventType);
                // bIsInLive marks the camera as being in live view. quit and onPause set it back
                // to false.
                myCamera.bIsInLive = true;
                myCamera.registerIOTCListener(this);
                // Presence of this id in PreviewFragment.map is what onResume and the connected
                // case check before starting the stream or AutoLive. The rl_online click adds it
                // again.
                PreviewFragment.map.put(id, "");
                if (eventType.equalsIgnoreCase("2000")) {
                    if (mDevice.getDev_type() == 1) {
                        mIsListening = true;
                        mIsSpeaking = true;
                    } else {
                        reMoveDelayRunIframe();
                        isNeedRecon = true;
                    }
                } else if (eventType.equalsIgnoreCase("")) {
                    isNeedRecon = false;
                } else {
                    reMoveDelayRunIframe();
                    isNeedRecon = true;
                }
                if (myCamera != null) {
                    Debug_Log.i(TAG, "==== myCamera != null ====");

                    myCamera.registerIOTCListener(this);
                    // Pending commands are cleared first. A new connection is opened with the view
                    // account and password only when no session exists.
                    myCamera.removeAllCmd();
                    if (!myCamera.isSessionConnected()) {
                        Debug_Log.i(TAG, "==== ! myCamera.isSessionConnected() ====");

                        myCamera.TK_connect(mDevUID, mDevice.getView_acc(), mDevice.getView_pwd());
                    }
                    initAudioFormat();
                }

                setupViewInPortraitLayout(DeviceInfoFragment.isRunSoft);
            }
        }
    }

    private void initAudioFormat() {
        // Writes the device's stored audio format into the camera channel's input codec only when
        // they differ. This runs at init, on connect, and after GETAUDIOOUTFORMAT_RESP updates the
        // stored value.
        if (mDevice.getAudioformat() != myCamera.getAudioInputCodecId(mSelectedChannel)) {
            Debug_Log.i(TAG, "==== initAudioFormat ====  myCamera.getAudioInputCodecId = " + myCamera.getAudioInputCodecId(mSelectedChannel) + " AudioFormat = " + mDevice.getAudioformat());

            myCamera.setAudioInputCodecId(mSelectedChannel, mDevice.getAudioformat());
        }

    }

    public void saveMyBitmap(String path, String bitName, byte[] data) {
        FileOutputStream fos = null;
        try {
            // bitName is appended to path with no separator, so path must end with one; only the
            // last directory level is created.
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdir();
            }
            // Write errors are printed and swallowed; the stream is flushed and closed in finally
            // whenever it was opened.
            File f = new File(path + bitName);
            if (!f.exists()) {
                f.createNewFile();
            }
            fos = new FileOutputStream(f);
            fos.write(data);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    public void initLiveUI() {
        // Runs at most once per live session even though every key frame calls it. A later run
        // needs deinitLiveUI or onPause to clear isWaitForFirstI first.
        if (!isWaitForFirstI) {
            isWaitForFirstI = true;

            // In hardware decoding mode the I-frame counter used by receiveFrameDataForMediaCodec
            // starts again from zero.
            if (!DeviceInfoFragment.isRunSoft) {
                // In hardware mode the I-frame counter restarts, so a new session gets a fresh
                // five-frame allowance.
                checkForHw = 0;
            }
            isAutoRunLive = false;
            reMoveDelayRunIframe();
            reMoveprogress();

            // Showing video and enabling the toolbar are posted 100 ms later on handler, so
            // onPause's removeCallbacksAndMessages can cancel them.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    rl_online.setVisibility(View.GONE);
                    button_recording.setEnabled(true);
                    btn_sound.setEnabled(true);
                    button_snapshot.setEnabled(true);
                }
            }, 100);
            // Requests the audio output format for channel 0 and QVGA information for the device's
            // channel. The answers come back as IOCTRL messages, and GETAUDIOOUTFORMAT_RESP is
            // handled in handler.
            myCamera.commandGetAudioOutFormatWithChannel(0);
            myCamera.commandGetQVGAWithChannel(mDevice.getCamera_channel());

            // -1 resets the shared quality level until a GETSTREAMCTRL_RESP or a stream button
            // sets it again.
            ThreeFragment.quality_send_level = -1;
        }
    }

    public void deinitLiveUI() {
        Log.d("temp", "==== deinitLiveUI ====" + getActivity());
        // All work runs 100 ms later, so the flags are still unchanged when this returns.
        // deInitiRecord is called before mIsRecording is cleared, so an active recording is
        // stopped rather than just forgotten.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (isWaitForFirstI) {
                    isAutoRunLive = false;
                    isWaitForFirstI = false;
                }

                reMoveprogress();
                recodingprogressBar.setVisibility(View.GONE);
                button_snapshot.setSelected(false);
                deInitiRecord(button_recording);
                button_recording.setEnabled(false);
                btn_sound.setEnabled(false);
                button_snapshot.setEnabled(false);
                mIsListening = false;
                mIsSpeaking = false;
                mIsRecording = false;
                mIsWaitSpeaking = false;
                rl_online.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    public void setLiveBgUI(String status) {
        Debug_Log.i(TAG, "==== setLiveBgUI ====" + status);

        // A null status leaves the overlay unchanged. The branches compare against localized
        // strings, so for example the connected text shows the play icon and the saved thumbnail.
        if (null != status) {
            if (getText(R.string.connstus_connecting).toString().equals(status)) {
                s_progressBar.setVisibility(View.VISIBLE);
                rl_online.setVisibility(View.VISIBLE);
                play_img.setVisibility(View.GONE);

            } else if (getText(R.string.connstus_connected).toString().equals(status)) {
                rl_online.setVisibility(View.VISIBLE);
                s_progressBar.setVisibility(View.GONE);
                play_img.setImageResource(R.drawable.btn_play_n);
                play_img.setVisibility(View.VISIBLE);
                // This is the file onPause writes from the last frame. isGetSnapshot records
                // whether it existed and decoded into a bitmap.
                File destDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/" + mDevice.getDev_uid() + "/Snapshot/Snapshot.png");
                if (destDir.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(destDir.getAbsolutePath());
                    if (null != bitmap) {
                        mDevice.isGetSnapshot = true;
                        item_first_image.setImageBitmap(bitmap);
                        item_first_image.setVisibility(View.VISIBLE);
                        Debug_Log.i(TAG, "==== imageView.setImageBitmap(bitmap); ====");

                    } else {
                        mDevice.isGetSnapshot = false;
                        item_first_image.setVisibility(View.GONE);
                    }
                } else {
                    mDevice.isGetSnapshot = false;
                    item_first_image.setVisibility(View.GONE);
                }
            } else if (getText(R.string.connstus_wrong_password).toString().equals(status)) {
                rl_online.setVisibility(View.VISIBLE);
                s_progressBar.setVisibility(View.GONE);
                item_first_image.setVisibility(View.GONE);
                play_img.setImageResource(R.drawable.btn_add_device_unknow);
                play_img.setVisibility(View.VISIBLE);
            } else {
                rl_online.setVisibility(View.VISIBLE);
                s_progressBar.setVisibility(View.GONE);
                item_first_image.setVisibility(View.GONE);

                play_img.setImageResource(R.drawable.btn_add_device_refresh);
                play_img.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, int videoWidth, int videoHeight, boolean isKeyFrame) {
        // Only frames of this camera and the selected channel count. A key frame or a new size
        // turns the live UI on; for example, the first 1280x720 frame differs from the initial 0x0
        // and triggers both calls.
        if (myCamera == camera && (avChannel == mSelectedChannel)) {
            if (isKeyFrame) {
                initLiveUI();
            }
            if (videoWidth != mVideoWidth || videoHeight != mVideoHeight) {
                initLiveUI();
                mVideoWidth = videoWidth;
                mVideoHeight = videoHeight;
                reScaleMonitor();
                Debug_Log.i(TAG, "==== receiveFrameData(Camera camera, int i, Bitmap bitmap) ==== mVideoWidth = " + mVideoWidth + " mVideoHeight = " + mVideoHeight);

            }
        }
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameNo, byte[] frameInfo, boolean isIframe, int codecId) {
        Debug_Log.i(TAG, "==== receiveFrameDataForMediaCodec ==== mVideoWidth = " + mVideoWidth);

        // getClass().equals matches only VideoMonitor itself, not subclasses. No camera or channel
        // filter is applied here; the size is read from the monitor, not from the frame.
        if (mVideoMonitor != null && mVideoMonitor.getClass().equals(VideoMonitor.class)) {
            if (mVideoWidth != mVideoMonitor.getVideoWidth() || mVideoHeight != mVideoMonitor.getVideoHeight()) {
                initLiveUI();
                mVideoWidth = mVideoMonitor.getVideoWidth();
                mVideoHeight = mVideoMonitor.getVideoHeight();
                reScaleMonitor();
            }

            // Hardware decoding check. After initLiveUI has run and while the width is still 0,
            // each I-frame is counted. Once more than 5 have passed, every further frame posts
            // Unavailable. When a width is known the check is switched off and the counter reset.
            if (isWaitForFirstI && !isCheckHW) {
                if (!((mVideoWidth != 0) && (mVideoWidth != 0))) {
                    if (checkForHw > 5) {
                        Debug_Log.i(TAG, "==== checkForHw >5 Run ====");

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Unavailable();
                            }
                        }, 100);
                    }

                    if (isIframe) {
                        checkForHw++;
                    }
                } else {
                    isCheckHW = true;
                    checkForHw = 0;
                }
            }

            // Each I-frame calls initLiveUI, which does its work only the first time in a session.
            if (isIframe) {
                initLiveUI();
            }
        }
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        // The loop over CameraList only logs. The camera and isOnpause check below decides whether
        // the event reaches the UI.
        for (MyCamera cam : InitCamActivity.CameraList) {
            if (cam == camera && !isOnpause) {
                Log.d("receiveMsg", ">>>>>>>>>预览页 单屏>receiveSessionInfo>>>>>>>>>>>>>>UUID:" + cam.getUUID()
                        + " resultCode:" + resultCode);
            }
        }
        // resultCode is used directly as msg.what, so connection states 1 to 8 land in handler's
        // cases 1 to 8. No avChannel is stored, so the handler reads 0 for it.
        if (myCamera == camera && !isOnpause) {
            Bundle bundle = new Bundle();
            Message message = handler.obtainMessage();
            message.what = resultCode;
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        for (MyCamera cam : InitCamActivity.CameraList) {
            if (cam == camera) {
                Log.i("lzc", ">>>>>>>>>预览页 单屏>receiveChannelInfo>>>>>>>>>>>>>>UUID:" + cam.getUUID()
                        + " resultCode:" + resultCode + " avChannel:" + avChannel);
            }
        }
        // Events for other channels, or while paused, are dropped. avChannel is stored because the
        // connected case requires it to equal mSelectedChannel; a session-level connected message
        // carries 0, so it passes that test only when channel 0 is selected.
        if (camera == myCamera && avChannel == mSelectedChannel && !isOnpause) {
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", avChannel);
            Message message = handler.obtainMessage();
            message.what = resultCode;
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    @Override
    public void receiveIOCtrlData(Camera c, int avChannel, int avIOCtrlMsgType, byte[] data) {
        Debug_Log.i(TAG, "==== receiveIOCtrlData ==== type = " + avIOCtrlMsgType);

        for (MyCamera cam : InitCamActivity.CameraList) {
            if (cam == c) {
                Log.d("receiveMsg", ">>>>>>>>>预览页 单屏>receiveIOCtrlData>>>>>>>>>>>>>>UUID:" + cam.getUUID()
                        + " resultCode:" + avIOCtrlMsgType + " avChannel:" + avChannel);
            }
        }

        // The IOCTRL type becomes msg.what and the raw payload travels in the bundle.
        // reMoveprogress only posts to handler, so it may be called from this callback thread.
        if (myCamera == c && !isOnpause) {
            reMoveprogress();
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", avChannel);
            bundle.putByteArray("data", data);
            Message message = handler.obtainMessage();
            message.what = avIOCtrlMsgType;
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    @Override
    public void retStartChannel(Camera camera, int avChannel, int ret) {
        Debug_Log.i(TAG, "==== retStartChannel ==== ret = " + ret);

        // The result travels under "ret". Handler reads it with default -1, so a missing value
        // counts as a failure.
        if (myCamera == camera && !isOnpause) {
            Bundle bundle = new Bundle();
            bundle.putInt("ret", ret);
            Message message = handler.obtainMessage();
            message.what = START_CHANNEL_RET;
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    @Override
    public void debugSessionInfo(Camera camera, int result) {
        // The handler's switch has no case for STS_CHANGE_DEBUGINFO, so these messages are taken
        // off the queue without any effect.
        if (myCamera == camera && !isOnpause) {
            Message message = handler.obtainMessage();
            message.what = STS_CHANGE_DEBUGINFO;
            handler.sendMessage(message);
        }
    }

    @Override
    public void debugChannelInfo(Camera camera, int result, int avChannel) {
        if (myCamera == camera && !isOnpause) {
            Message message = handler.obtainMessage();
            message.what = STS_CHANGE_DEBUGINFO;
            handler.sendMessage(message);
        }
    }

    @Override
    public void debugIOCtrlData(Camera camera, int result, int avChannel, int resultCode, byte[] arg4) {
        if (myCamera == camera && !isOnpause) {
            Message message = handler.obtainMessage();
            message.what = STS_CHANGE_DEBUGINFO;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private Bitmap compressImage(Bitmap image) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG quality 5 shrinks the bytes heavily before decoding again.
            image.compress(Bitmap.CompressFormat.JPEG, 5, baos);
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
            // 921600 pixels is 1280 x 720. Only larger images are decoded with inSampleSize 4: a
            // 1920x1080 frame (2,073,600 pixels) comes back as 480x270, while exactly 1280x720
            // keeps full size. On any exception the input bitmap is returned unchanged.
            if (image.getWidth() * image.getHeight() > 921600) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                return BitmapFactory.decodeStream(isBm, null, options);
            }
            return BitmapFactory.decodeStream(isBm, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return image;
        }
    }

    private void quit(int type) {
        Debug_Log.i(TAG, "==== onKeyDown KEYCODE_BACK myCamera = " + myCamera);
        reMoveprogress();
        // LastAudioMode stores 1 for listening, 2 for talking and 0 for neither; listening wins
        // when both flags are set. The type argument does not change what happens.
        if (myCamera != null) {
            myCamera.bIsInLive = false;
            if (mIsListening) {
                myCamera.LastAudioMode = 1;
            } else if (mIsSpeaking) {
                myCamera.LastAudioMode = 2;
            } else {
                myCamera.LastAudioMode = 0;
            }
        }
        Log.d("lzc", "==========act finish()=======");
        // Finishing the host activity ends the preview; the lifecycle calls that follow run
        // onPause and onDestroy.
        getActivity().finish();
    }

    private static String getFileNameWithTime() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int date = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        int milli = c.get(Calendar.MILLISECOND);

        // Builds yyyyMMdd_HHmmss with each field zero-padded, for example month 3 becomes "03" and
        // second 7 becomes "07". Milliseconds are not in the name, so two captures within one
        // second get the same path.
        StringBuffer sb = new StringBuffer();
        sb.append(year);

        if (month < 10)
            sb.append('0');
        sb.append(month);

        if (date < 10)
            sb.append('0');
        sb.append(date);

        sb.append('_');

        if (hour < 10)
            sb.append('0');
        sb.append(hour);

        if (minute < 10)
            sb.append('0');
        sb.append(minute);

        if (second < 10)
            sb.append('0');
        sb.append(second);

        sb.append(".png");

        return sb.toString();
    }

    private static String getFileNameWithTime2() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int date = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        int milli = c.get(Calendar.MILLISECOND);

        StringBuffer sb = new StringBuffer();
        sb.append(year);

        if (month < 10)
            sb.append('0');
        sb.append(month);

        if (date < 10)
            sb.append('0');
        sb.append(date);

        sb.append('_');

        if (hour < 10)
            sb.append('0');
        sb.append(hour);

        if (minute < 10)
            sb.append('0');
        sb.append(minute);

        if (second < 10)
            sb.append('0');
        sb.append(second);
        sb.append(".mp4");
        // Same pattern with an .mp4 extension; the result is also kept in the static filename
        // field.
        filename = sb.toString();
        return sb.toString();
    }

    public void btn_change_quality(int level) {
        // Acts only after video has given a width. The stream request carries the level as a byte,
        // and the display is stopped 100 ms later.
        if ((mVideoWidth != 0) && (mVideoWidth != 0)) {
            if (myCamera != null) {
                myCamera.commandSetStreamReq(mSelectedChannel, (byte) level);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        myCamera.stopShow(mSelectedChannel);
                    }
                }, 100);
            }
            // The monitor is detached at once, before the delayed stopShow, and is attached again
            // at 500 ms.
            if (mVideoMonitor != null) {
                mVideoMonitor.TK_deattachCamera();
            }

            // Only software decoding restarts the show and reattaches here; in hardware mode the
            // stream stays stopped after a quality change.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (DeviceInfoFragment.isRunSoft) {
                        myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);
                        mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);
                    }
                }
            }, 500);
        }
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNum, int frameCount,
                                 int incompleteFrameCount) {

    }

    @Override
    public void monitorIsReady() {
        reMoveprogress();
    }

    private void deinittipbar() {
        recodingprogressBar.setVisibility(View.GONE);
        recording_tip.setVisibility(View.GONE);
    }

    private long getAvailaleSize() {
        long DiskFreeSize = -1;
        // StatFs getBlockSizeLong and getAvailableBlocksLong exist from API 18, so older devices
        // get -1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            File path = Environment.getExternalStorageDirectory(); //取得sdcard文件路径
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            // Integer megabytes, truncated: for example 100,000 free blocks of 4096 bytes are
            // 409,600,000 bytes, which gives 390.
            DiskFreeSize = availableBlocks * blockSize / 1024 / 1024;
        }
        return DiskFreeSize;
    }

    private void startPreviewShow() {
        // Detaches now and starts the show 100 ms later. Only software decoding attaches the
        // monitor again in this method.
        if (mVideoMonitor != null) {
            mVideoMonitor.TK_deattachCamera();
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DeviceInfoFragment.isRunSoft) {
                    myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);
                    mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);
                } else {
                    myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);
                }
            }
        }, 100);
    }

    private String getSessionMode(int mode) {
        // Maps 0, 1 and 2 to the p2p, relay and lan labels; any other mode gives the "none" label.
        String modeStr = getText(R.string.connmode_none).toString();
        if (0 == mode)
            modeStr = getText(R.string.connmode_p2p).toString();
        else if (1 == mode)
            modeStr = getText(R.string.connmode_relay).toString();
        else if (2 == mode)
            modeStr = getText(R.string.connmode_lan).toString();
        return modeStr;
    }

    private void deInitiRecord(View btnV) {
        // Does nothing unless recording. stopRecording runs on its own thread and its exceptions
        // are only printed, so the UI is reset without waiting for the file to close.
        if (mIsRecording) {
            btnV.setSelected(false);
            recodingprogressBar.setVisibility(View.GONE);
            button_snapshot.setEnabled(true);
            layoutRecording.setVisibility(View.GONE);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        myCamera.stopRecording();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            // Stopping the timer ends its loop, so no further time updates or automatic stop are
            // posted.
            if (mThreadShowRecodTime != null) {
                mThreadShowRecodTime.stopThread();
            }
            mIsRecording = false;
            recording_tip.setText(getText(R.string.live_record_end));
            recording_tip.setVisibility(View.VISIBLE);
            reMoveDelayRun();
            // Cancelling a pending delayRun first makes the tip hide 2 s after the most recent
            // event, not an earlier one.
            handler.postDelayed(delayRun, 2000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "===========onStop=============");
    }

    @Override
    public void onPause() {
        super.onPause();
        // isOnpause makes every camera callback drop its message from here until onResume.
        reMoveDelayRunIframe();
        isOnpause = true;

        mIsInit = false;
        if (myCamera != null) {
            // The thumbnail and stopShow run in order on one background thread, so the current
            // frame is captured before the stream stops. The file
            // Thumbnail/<UID>/Snapshot/Snapshot.png is what setLiveBgUI later shows.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    if (myCamera != null) {
                        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/");
                        File dirForCam = new File(dir.getAbsolutePath() + File.separator + myCamera.getUID());
                        File dirForSnapshot = new File(dirForCam.getAbsolutePath() + File.separator + "Snapshot");

                        if (!dir.exists())
                            try {
                                dir.mkdir();
                            } catch (SecurityException e) {
                            }
                        if (!dirForCam.exists())
                            try {
                                dirForCam.mkdir();
                            } catch (SecurityException e) {
                            }
                        if (!dirForSnapshot.exists())
                            try {
                                dirForSnapshot.mkdir();
                            } catch (SecurityException e) {
                            }

                        String imgFilePath = dirForSnapshot.getAbsoluteFile() + File.separator + "Snapshot.png";
                        // The result is only logged; a failed capture leaves any earlier
                        // Snapshot.png in place.
                        boolean isGetValidSnapshot = myCamera.TK_setSnapshotByCurrentBitmap(mSelectedChannel, imgFilePath, 0);
                        Log.i(TAG, "截图" + ", 解码方式：" + DeviceInfoFragment.isRunSoft + ", 是否成功：" + isGetValidSnapshot);
                        Debug_Log.i(TAG, "==== onPause setSnapshot ====");
                    }

                    Debug_Log.i(TAG, "LiveView 0x2ff, onPause----->stopShow()");
                    myCamera.stopShow(mSelectedChannel);
                    Debug_Log.i(TAG, "LiveView 0x2ff, onPause----->stopShow()111");
                }
            }).start();

            Debug_Log.i(TAG, "LiveView 0x2ff, onPause----->stopShow()222");
            // After unregistering, this fragment gets no further camera callbacks; talking and
            // listening are stopped on the camera as well.
            myCamera.bIsInLive = false;
            myCamera.unregisterIOTCListener(this);
            myCamera.stopSpeaking(mSelectedChannel);
            myCamera.stopListening(mSelectedChannel);
        }
        if (mIsRecording) {
            deInitiRecord(button_recording);
        }
        if (mVideoMonitor != null)
            mVideoMonitor.TK_deattachCamera();

        isWaitForFirstI = false;
        mIsListening = false;
        mIsSpeaking = false;
        mIsRecording = false;
        mIsWaitSpeaking = false;
        isAutoRunLive = false;
        // Clears every pending post, including delayed UI updates from deinitLiveUI, initLiveUI,
        // the record timer and delayRun, so none of them runs after the pause.
        handler.removeCallbacksAndMessages(null);
        hWaitForRecording.removeCallbacksAndMessages(null);
    }

    /**
     * Static one-shot flag shared by every instance. The connected case consumes it to start the
     * preview, the password-change dialog sets it, and initLiveUI, deinitLiveUI and onPause clear
     * it.
     */
    public static boolean isAutoRunLive;
    private String tmp_UID = "";

    @Override
    public void onResume() {
        super.onResume();
        // recording_tip is null when onCreateView did not reach setupViewInPortraitLayout.
        if (recording_tip != null)
            recording_tip.setVisibility(View.GONE);
        isOnpause = false;
        Debug_Log.i(TAG, "==== onResume ====");

        if (myCamera == null) {
            return;
        }

        myCamera.bIsInLive = true;
        if (myCamera != null) {
            myCamera.registerIOTCListener(this);
            Debug_Log.i(TAG, "LiveView 0x1ff, onResume----->startShow() isAutoRunLive = " + isAutoRunLive);
            // Streaming starts directly only when this id is in PreviewFragment.map and the
            // session is connected. Otherwise the offline overlay is shown and AutoLive decides
            // between connecting, the password dialog and starting.
            if (PreviewFragment.map.containsKey(id)) {
                if (myCamera.isSessionConnected()) {
                    if (eventType.equalsIgnoreCase("2000")) {
                        if (mDevice.getDev_type() == 1) {
                            mIsListening = true;
                            mIsSpeaking = true;
                        }
                    }
                    rl_online.setVisibility(View.GONE);
                    // Right after init, with mStartShowWithoutIOCtrl set, the show starts at once
                    // and that static flag is cleared; later resumes wait 700 ms and mark the
                    // status as connected.
                    if (mIsInit && DeviceInfoFragment.mStartShowWithoutIOCtrl) {
                        myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);
                        DeviceInfoFragment.mStartShowWithoutIOCtrl = false;
                    } else {
                        Debug_Log.i(TAG, "LiveView 0x1ff, onResume----->startShow()");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myCamera.startShow(mSelectedChannel, false, DeviceInfoFragment.isRunSoft, false);
                                mConnStatus = getText(R.string.connstus_connected).toString();
                                btn_ConnectionStatus.setText(mConnStatus);
                                if (DeviceInfoFragment.isRunSoft) {
                                    mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);
                                }

                                // The monitor is attached after the show starts; in software mode
                                // the attach call runs twice in a row.
                                mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);
                            }
                        }, 700);

                    }

                } else {
                    deinitLiveUI();

                    setLiveBgUI(mConnStatus);

                    AutoLive();
                }
            } else {
                deinitLiveUI();
                setLiveBgUI(mConnStatus);
                AutoLive();
            }

            // Listening and talking set earlier are started again on the camera, and the sound
            // button shows the listening state.
            if (mIsListening) {
                myCamera.startListening(mSelectedChannel, mIsListening);
            }

            btn_sound.setSelected(mIsListening);
            if (mIsSpeaking) {
                mIsWaitSpeaking = true;
                myCamera.startSpeaking(mSelectedChannel);
            }

        }
    }

    private void AutoLive() {
        // Nothing happens while connecting, or before the status view exists. The branch is chosen
        // by comparing mConnStatus with the localized status strings.
        if ((btn_ConnectionStatus != null) && (!getText(R.string.connstus_connecting).toString().equals(mConnStatus))) {
            if (getText(R.string.connstus_connected).toString().equals(mConnStatus)) {
                // Connected: the spinner and overlay are shown until frames arrive and initLiveUI
                // hides them.
                s_progressBar.setVisibility(View.VISIBLE);
                rl_online.setVisibility(View.VISIBLE);
                play_img.setVisibility(View.GONE);

                if (mVideoMonitor != null) {
                    mVideoMonitor.TK_deattachCamera();
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (DeviceInfoFragment.isRunSoft) {
                            myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, true);
                            mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);
                        } else {
                            myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, true);
                            mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);
                        }
                    }
                }, 100);
                // This also detaches and queues a startShow 100 ms later, so two startShow posts
                // are queued for the same channel.
                startPreviewShow();
            } else if (getText(R.string.connstus_wrong_password).toString().equals(mConnStatus)) {
                // Wrong password: the dialog's OK reconnects by UID with the device record as it
                // stands; Cancel does nothing.
                AndroidUtils.DigErrorPassword(getActivity(), mDevice, new AndroidUtils.CallBackCDiglog() {
                    @Override
                    public void resultOk() {
                        myCamera.disconnect();
                        myCamera.connect(mDevice.getDev_uid());
                    }

                    @Override
                    public void resultCancel() {
                    }
                });


            } else {
                // Any other status reconnects: disconnect now, then disconnect and connect again
                // 100 ms later.
                if (myCamera != null) {
                    myCamera.disconnect();

                    if (mVideoMonitor != null) {
                        mVideoMonitor.TK_deattachCamera();
                    }

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            myCamera.disconnect();
                            myCamera.connect(mDevUID);
                        }
                    }, 100);
                }
            }
        }
    }

    private void setupViewInPortraitLayout(boolean isHW) {
        // All views come from cachedView, so this must follow the inflate in onCreateView; the
        // toolbar views must already be set by sendConsoleV.
        layout_loading = cachedView.findViewById(R.id.layout_loading);
        rl_online = cachedView.findViewById(R.id.rl_online);
        item_first_image = cachedView.findViewById(R.id.item_first_image);
        play_img = cachedView.findViewById(R.id.play_img);
        s_progressBar = cachedView.findViewById(R.id.s_progressBar);
        reMoveprogress();
        recodingprogressBar = cachedView.findViewById(R.id.recodingprogressBar);

        btn_FullScreen = cachedView.findViewById(R.id.btn_FullScreen);
        layoutRecording = cachedView.findViewById(R.id.layoutRecording);
        recording_tip = cachedView.findViewById(R.id.recording_tip);
        tvRecording = cachedView.findViewById(R.id.tvRecording);
        btn_ConnectionStatus = cachedView.findViewById(R.id.btn_ConnectionStatus);
        btn_ConnectionStatus.bringToFront();

        // Toolbar actions stay disabled until initLiveUI enables them when video arrives.
        if (!isWaitForFirstI) {
            button_recording.setEnabled(false);
            btn_sound.setEnabled(false);
            button_snapshot.setEnabled(false);
        }

        // BtnClick is attached only to btn_FullScreen and rl_online here; btn_FullScreen is hidden
        // further down.
        btn_FullScreen.setOnClickListener(BtnClick);
        rl_online.setOnClickListener(BtnClick);
        // Background colour by status: connecting and any unknown text share the connecting style,
        // while connected and wrong-password have their own.
        if (null != btn_ConnectionStatus) {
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
        btn_ConnectionStatus.setText(mConnStatus);

        // Restores the recording and talking UI when the flags are already set as the view is
        // rebuilt.
        if (mIsRecording) {
            layoutRecording.setVisibility(View.VISIBLE);
            button_recording.setBackgroundResource(R.drawable.preview_recording);
            button_snapshot.setEnabled(false);
        }

        // Talking restarts only when a request is not already pending; otherwise the talk progress
        // bar is hidden.
        if (mIsSpeaking && !mIsWaitSpeaking) {
            if (myCamera != null) {
                myCamera.startSpeaking(mSelectedChannel);
            }
        } else {
            recodingprogressBar.setVisibility(View.GONE);
        }

        if (mIsListening) {
            if (myCamera != null) {
                myCamera.startListening(mSelectedChannel, mIsListening);
                btn_sound.setSelected(true);
            }

        }

        // The monitor is attached to the camera right away; the stream itself is started later by
        // onResume or AutoLive.
        mVideoMonitor = cachedView.findViewById(R.id.softMonitor);
        btn_FullScreen.setVisibility(View.GONE);
        mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);
        reScaleMonitor();

    }

    private void reMoveDelayRunIframe() {
        // Each reMove helper removes only pending posts of its own runnable from handler; other
        // queued work stays.
        if (null != delayRunIframe) {
            handler.removeCallbacks(delayRunIframe);
        }
    }

    private void reMoveDelayRun() {
        if (null != delayRun) {
            handler.removeCallbacks(delayRun);
        }
    }

    private void reMoveDelayRunDlg() {
        if (null != delayRunDlg) {
            Debug_Log.i(TAG, "==== reMoveDelayRunDlg ====");

            handler.removeCallbacks(delayRunDlg);
        }
    }

    private void reMoveprogress() {
        Debug_Log.i(TAG, "==== reMoveprogress ====");

        // The spinner is hidden 100 ms later, but only while it is visible and live video has
        // started; otherwise it stays as it is.
        if (s_progressBar != null && s_progressBar.getVisibility() == View.VISIBLE && isWaitForFirstI) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    s_progressBar.setVisibility(View.GONE);
                }
            }, 100);
        }
    }

    /**
     * Called after every size change; the body is empty.
     */
    private void reScaleMonitor() {

    }

    // shows the recording timer once recording has started
    private Handler hWaitForRecording = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message, whatever its what, hides the progress bar, shows the recording bar and
            // starts a fresh ThreadTimer. The worker thread sends 0 after startRecording succeeds.
            // As a Handler built with no looper argument, it runs on the thread that constructed
            // the fragment.
            recodingprogressBar.setVisibility(View.GONE);
            layoutRecording.setVisibility(View.VISIBLE);
            mThreadShowRecodTime = new ThreadTimer();
            mThreadShowRecodTime.start();
        }
    };
    /**
     * Set only by the toolbar capture in sendMsg, and cleared when its snapshot tip is shown.
     */
    private boolean isUserClick = false;

    /**
     * This Boolean form overrides the interface method; the one below with a primitive boolean is
     * a separate overload. Both are empty.
     */
    @Override
    public void retStartListen(Camera camera, int arg2, Boolean arg3) {

    }

    public void retStartListen(Camera camera, int i, boolean b) {

    }

    @Override
    public void zoomSurface(float scale) {

    }

    /**
     * Measures recording time by polling the clock and hands the display update to handler; the
     * mIsRunning flag ends the loop.
     */
    private class ThreadTimer extends Thread {
        long mCurrentTime = 0;
        long mLastTime = 0;
        long mTime = 0;
        public boolean mIsRunning = false;
        Time time = new Time();
        String mShow;

        public void stopThread() {
            mIsRunning = false;
        }

        @Override
        public void run() {
            mIsRunning = true;
            while (mIsRunning) {
                mCurrentTime = System.currentTimeMillis();
                // Each pass that finds 1 s or more since the last tick adds the elapsed
                // milliseconds, but a gap of 2 s or more adds nothing. On the first pass mLastTime
                // is 0, so the gap is huge and the display starts at 00:00; one second later it
                // shows 00:01.
                if ((mCurrentTime - mLastTime) >= 1000) {
                    if ((mCurrentTime - mLastTime) >= 2000) {
                        mTime += 0;
                    } else {
                        mTime += (mCurrentTime - mLastTime);
                    }
                    // Time.format with %M:%S shows minutes and seconds of the elapsed value.
                    time.set(mTime);
                    mShow = time.format("%M:%S");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tvRecording.setText(mShow);
                            // At 180,000 ms (3:00) a recording still running is stopped through
                            // deInitiRecord, which also stops this timer.
                            if (mTime >= 180000 && mIsRecording) {
                                deInitiRecord(button_recording);
                            }
                        }
                    }, 100);
                    mLastTime = mCurrentTime;
                }
            }
        }

        /**
         * With a void return type this is an ordinary method that shares the class's name, not a
         * constructor; its body is empty.
         */
        public void ThreadTimer() {
        }
    }

    /**
     * Click handler for views in the portrait layout. The sound, speaker, recording and snapshot
     * cases follow the same rules as the matching toolbar cases in sendMsg.
     */
    private View.OnClickListener BtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bar_right_imgBtn: {
                    Bundle extras = new Bundle();
                    extras.putString("dev_uid", mDevice.getDev_uid());
                    extras.putString("dev_uuid", mDevice.UUID);
                    extras.putString("dev_nickname", mDevice.getDev_nickname());
                    extras.putString("conn_status", mDevice.Status);
                    extras.putString("view_acc", mDevice.getView_acc());
                    extras.putString("view_pwd", mDevice.getView_pwd());
                    extras.putInt("camera_channel", mDevice.getCamera_channel());
                }
                break;

                case R.id.btn_FullScreen:
                case R.id.btn_FullScreen_Hard:
                    // Full screen opens only when the camera list is not empty, and receives the
                    // same index this fragment uses.
                    if (InitCamActivity.CameraList.size() > 0) {
                        FullScreenActivity.startActivity(getActivity(), id);
                    }
                    break;

                case R.id.btn_sound:
                    deinittipbar();
                    // The button is disabled for 500 ms to absorb repeated taps; for type 0
                    // devices, talking is stopped whenever listening is turned on or off.
                    btn_sound.setEnabled(false);
                    if (mIsListening) {
                        myCamera.stopListening(mSelectedChannel);
                        mIsListening = false;
                        if (mDevice.getDev_type() == 0) {
                            myCamera.stopSpeaking(mSelectedChannel);
                            mIsSpeaking = false;
                        }
                    } else {
                        if (mDevice.getDev_type() == 0) {
                            mIsSpeaking = false;
                            myCamera.stopSpeaking(mSelectedChannel);
                        }
                        mIsListening = true;
                        myCamera.startListening(mSelectedChannel, mIsListening);
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btn_sound.setEnabled(true);
                        }
                    }, 500);
                    break;

                case R.id.btn_speaker:
                    deinittipbar();
                    // Permission is checked only when starting to talk; stopping always goes
                    // through.
                    if (mIsSpeaking) {
                        recodingprogressBar.setVisibility(View.GONE);
                        if (mDevice.getDev_type() == 0) {
                            mIsListening = false;
                            myCamera.stopListening(mSelectedChannel);
                        }
                        mIsSpeaking = false;
                        mIsWaitSpeaking = false;
                        myCamera.stopSpeaking(mSelectedChannel);
                    } else {
                        if (Util.isHasPermission(getActivity())) {
                            recodingprogressBar.setVisibility(View.VISIBLE);
                            if (mDevice.getDev_type() == 0) {
                                mIsListening = false;
                                myCamera.stopListening(mSelectedChannel);
                            }
                            mIsSpeaking = true;
                            mIsWaitSpeaking = true;
                            myCamera.stopSpeaking(mSelectedChannel);
                            myCamera.startSpeaking(mSelectedChannel);
                        } else {
                            Toast.makeText(getActivity(), getText(R.string.txt_permission), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                case R.id.button_recording:
                    deinittipbar();
                    if (mIsRecording) {
                        deInitiRecord(button_recording);
                    } else {
                        // Same 300 MB and codec checks as the toolbar record case; here the
                        // recording state is shown by the button background instead of the
                        // selected state.
                        if (getAvailaleSize() > 300) {
                            recodingprogressBar.setVisibility(View.VISIBLE);

                            // only these two video codecs can be recorded
                            if (myCamera.getVideoCodecId(mSelectedChannel) != 78 &&
                                    myCamera.getVideoCodecId(mSelectedChannel) != 80) {
                                recodingprogressBar.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), R.string.recording_tips_format, Toast.LENGTH_SHORT).show();
                                break;
                            }

                            button_snapshot.setEnabled(false);
                            mIsRecording = true;
                            myCamera.startListening(mSelectedChannel, mIsListening);
                            button_recording.setBackgroundResource(R.drawable.preview_recording);
                            File dirRecord = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Record/");
                            File dirRecordForCam = new File(dirRecord.getAbsolutePath() + File.separator + mDevUID);
                            File dirRecordForCh = new File(dirRecordForCam.getAbsolutePath() + File.separator + "CH" + (mSelectedChannel + 1));
                            if (!dirRecord.exists())
                                try {
                                    dirRecord.mkdir();
                                } catch (SecurityException e) {
                                }
                            if (!dirRecordForCam.exists())
                                try {
                                    dirRecordForCam.mkdir();
                                } catch (SecurityException e) {
                                }
                            if (!dirRecordForCh.exists())
                                try {
                                    dirRecordForCh.mkdir();
                                } catch (SecurityException e) {
                                }

                            final String fileNameWithTime2 = getFileNameWithTime2();
                            final String videoPath = dirRecordForCh.getAbsolutePath() + File.separator + fileNameWithTime2;
                            mImgFilePath = dirRecordForCh.getAbsolutePath() + File.separator + fileNameWithTime2.replace("mp4", "png");
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    // A null camera and a failed start both lead to deInitiRecord
                                    // on the main thread, which resets the recording UI.
                                    if (myCamera != null && myCamera.startRecording(videoPath, true)) {
                                        myCamera.SetCameraListener(null);
                                        myCamera.setThumbnailPath(videoPath, getActivity());
                                        hWaitForRecording.sendEmptyMessage(0);
                                    } else {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                deInitiRecord(button_recording);
                                            }
                                        });
                                    }
                                }
                            }).start();
                        } else {
                            Toast.makeText(getActivity(), R.string.recording_tips_size, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                case R.id.button_snapshot:
                    deinittipbar();
                    if (isSDCardValid()) {
                        File dirSnapshot = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/");
                        File dirSnapshotForCam = new File(dirSnapshot.getAbsolutePath() + File.separator + mDevUID);
                        File dirSnapshotForCh = new File(dirSnapshotForCam.getAbsolutePath() + File.separator + "CH" + (mSelectedChannel + 1));

                        if (!dirSnapshot.exists())
                            try {
                                dirSnapshot.mkdir();
                            } catch (SecurityException e) {
                            }
                        if (!dirSnapshotForCam.exists())
                            try {
                                dirSnapshotForCam.mkdir();
                            } catch (SecurityException e) {
                            }
                        if (!dirSnapshotForCh.exists())
                            try {
                                dirSnapshotForCh.mkdir();
                            } catch (SecurityException e) {
                            }

                        // Unlike the toolbar capture, isUserClick is not set here, so the handler
                        // shows the snapshot tip only if the flag is still set from an earlier
                        // toolbar capture.
                        mImgFilePath = dirSnapshotForCh.getAbsolutePath() + File.separator + getFileNameWithTime();
                        if (myCamera != null) {
                            myCamera.SetCameraListener(mCameraListener);
                            myCamera.setSnapshot(getActivity(), mSelectedChannel, mImgFilePath);
                        }
                    }
                    break;

                case R.id.rl_online:
                    // Marking this id in the map lets the connected case and onResume go on to
                    // AutoLive; the tap then tries at once.
                    PreviewFragment.map.put(id, "");
                    AutoLive();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Receives every message posted by the camera callbacks. msg.what is a connection state, an
     * IOCTRL response type or one of the private codes. Missing bundle entries read as avChannel
     * 0, data null and ret -1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int avChannel = bundle.getInt("avChannel");
            byte[] data = bundle.getByteArray("data");
            int result = bundle.getInt("ret", -1);

            St_SInfo sessionInfo = new St_SInfo();
            Debug_Log.i("lzc", "msg what " + msg.what);
            switch (msg.what) {
                // The live UI is always reset, but the status text changes to connecting only when
                // the session or the selected channel is not yet connected.
                case 1: // connecting
                    Debug_Log.i(TAG, "==== CONNECTION_STATE_CONNECTING run ==== ");
                    deinitLiveUI();
                    if (myCamera.isSessionConnected() && myCamera.isChannelConnected(mSelectedChannel)) {
                        break;
                    }
                    mConnStatus = getText(R.string.connstus_connecting).toString();
                    if (null != btn_ConnectionStatus) {
                        btn_ConnectionStatus.setText(mConnStatus);
                    }
                    setLiveBgUI(mConnStatus);
                    break;

                case 2: // connected
                    Debug_Log.i(TAG, "==== CONNECTION_STATE_CONNECTED run ==== isAutoRunLive = " + isAutoRunLive);

                    // When the selected channel is fully connected, the audio format is applied.
                    // Then either the preview starts (one-shot isAutoRunLive) or the connected
                    // background is shown. If only the session is up, the selected channel is
                    // started with the view credentials.
                    if (myCamera.isSessionConnected() && avChannel == mSelectedChannel
                            && myCamera.isChannelConnected(mSelectedChannel)) {
                        initAudioFormat();
                        mConnStatus = getText(R.string.connstus_connected).toString();
                        if (null != btn_ConnectionStatus) {
                            btn_ConnectionStatus.setText(mConnStatus);
                        }

                        if (isAutoRunLive) {
                            isAutoRunLive = false;
                            rl_online.setVisibility(View.GONE);
                            startPreviewShow();
                        } else {
                            setLiveBgUI(mConnStatus);
                        }

                        // When this id is marked in the map, AutoLive runs 100 ms later and starts
                        // the stream for the connected status.
                        if (PreviewFragment.map.containsKey(id)) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AutoLive();
                                }
                            }, 100);
                        }
                    } else if (myCamera.isSessionConnected()) {
                        // Only the session is connected: the selected channel is started with the
                        // view credentials, and a later connected message takes the first branch.
                        myCamera.start(mSelectedChannel, mDevice.getView_acc(), mDevice.getView_pwd());
                    }
                    break;

                // These result codes share the disconnected handling: the live UI is reset and the
                // disconnect text and overlay are shown.
                case 3:
                case 4:
                case 6:
                case 8:
                    deinitLiveUI();

                    mConnStatus = getText(R.string.connstus_disconnect).toString();
                    if (null != btn_ConnectionStatus) {
                        btn_ConnectionStatus.setText(mConnStatus);
                    }

                    setLiveBgUI(mConnStatus);
                    break;

                case 5: // wrong password
                    deinitLiveUI();
                    mConnStatus = getText(R.string.connstus_wrong_password).toString();

                    if (null != btn_ConnectionStatus) {
                        btn_ConnectionStatus.setText(mConnStatus);
                    }
                    setLiveBgUI(mConnStatus);
                    break;

                // The first 4 payload bytes are a little-endian result, and they are only logged;
                // the chosen level is committed whatever the result.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP: {
                    byte[] temp = new byte[4];
                    System.arraycopy(data, 0, temp, 0, 4);
                    Debug_Log.i(TAG, " IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP ret = " + Packet.byteArrayToInt_Little(temp));
                    ThreeFragment.quality_send_level = quality_send_level;
                }
                break;

                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP:
                    // The quality byte is read at offset 4 of the payload and becomes the current
                    // level.
                    byte videoQuality = data[4];
                    Debug_Log.i(TAG, " IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP videoQuality = " + videoQuality);

                    quality_send_level = videoQuality;
                    ThreeFragment.quality_send_level = quality_send_level;

                    break;

                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_RESP: {
                    // Payload layout: channel in bytes 0 to 3 and format in bytes 4 to 7, both
                    // little-endian. The format is saved to the database before initAudioFormat
                    // applies it.
                    int channel = Packet.byteArrayToInt_Little(data, 0);
                    int audioFormat = Packet.byteArrayToInt_Little(data, 4);
                    Debug_Log.i(TAG, "==== setAudioInputCodecId ==== ch = " + channel + " audioformat = " + audioFormat + " sample = " + data[8]);
                    mDevice.setAudioformat(audioFormat);
                    DbHelperUtil.getInstance().update(mDevice);
                    initAudioFormat();
                }
                break;

                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_RESP: {
                    // The response cancels the timeout dialog runnable and hides the loading
                    // overlay, even when no password change is in progress.
                    reMoveDelayRunDlg();
                    layout_loading.setVisibility(View.GONE);
                    if (isModifyPassword) {
                        byte[] temp = new byte[4];
                        System.arraycopy(data, 0, temp, 0, 4);
                        int result1 = Packet.byteArrayToInt_Little(temp);
                        Debug_Log.i(TAG, " IOTYPE_USER_IPCAM_SETPASSWORD_RESP = " + result1);

                        // Result 0 stores the new password, saves it, and reconnects by UID so the
                        // session uses it. Any other value keeps the old password and shows a
                        // mismatch dialog.
                        if (result1 == 0) {
                            mDevice.setView_pwd(tmp_newpw);
                            DbHelperUtil.getInstance().update(mDevice);
                            myCamera.disconnect();
                            myCamera.connect(mDevice.getDev_uid());
                            final Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(getActivity(),
                                    getText(R.string.txt_Change_Password_Success).toString(),
                                    getText(R.string.ok).toString());
                            dlg.setCanceledOnTouchOutside(true);
                            dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                            dlg.show();

                            Button btnOK = dlg.findViewById(R.id.btnSingle);
                            btnOK.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dlg.dismiss();
                                    // Setting isAutoRunLive before clicking rl_online lets the
                                    // following connected message start the preview directly.
                                    isAutoRunLive = true;
                                    rl_online.performClick();
                                }
                            });

                        } else {
                            tmp_newpw = tmp_oldpw;
                            Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(getActivity(),
                                    getText(R.string.tips_new_passwords_do_not_match).toString(),
                                    getText(R.string.ok).toString());
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                            dialog.show();
                        }
                    }

                }
                break;

                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP:
                    break;

                case 1089:
                    Packet.byteArrayToInt_Little(data, 0);
                    break;

                case 1091:
                    Packet.byteArrayToInt_Little(data, 0);
                    Packet.byteArrayToInt_Little(data, 4);
                    break;

                case START_CHANNEL_RET:
                    Debug_Log.i(TAG, "==== START_CHANNEL_RET run ==== starChannelRet = " + result);
                    recodingprogressBar.setVisibility(View.GONE);
                    // A negative result ends talking. -99 shows the format tip; other failures
                    // show the channel-creation failure and post SendBean2(1) on EventBus. A
                    // non-negative result confirms talking and clears the wait flag.
                    if (result < 0) {
                        mIsSpeaking = false;
                        if (result == -99) {
                            recording_tip.setText(getText(R.string.recording_tips_format));
                        } else {
                            recording_tip.setText(getText(R.string.tips_failed_create_channel));
                            EventBus.getDefault().post(new SendBean2(1));
                        }
                        recording_tip.setVisibility(View.VISIBLE);
                        reMoveDelayRun();
                        // The tip is hidden 2 s later; a pending hide is cancelled first so the
                        // timing restarts.
                        handler.postDelayed(delayRun, 2000);
                    } else {
                        mIsWaitSpeaking = false;
                        mIsSpeaking = true;
                    }
                    break;

                case STS_SNAPSHOT_SCANED://快照完成回调
                    // The tip appears only while the fragment is added, has an activity, and the
                    // capture was marked as a user tap.
                    if (isAdded() && mActivity != null && isUserClick) {
                        recording_tip.setText(mActivity.getText(R.string.tips_snapshot_ok));
                        recording_tip.setVisibility(View.VISIBLE);
                        reMoveDelayRun();
                        handler.postDelayed(delayRun, 2000);
                        isUserClick = false;
                    }
                    break;
            }
        }
    };

    /**
     * Timeout action: shows a toast and leaves the preview through quit. initLiveUI, onPause and
     * onbackForward remove any pending post of it.
     */
    private Runnable delayRunIframe = new Runnable() {
        @Override
        public void run() {
            Debug_Log.i(TAG, "==== delayRunIframe Run ====");
            Toast.makeText(getActivity(), getText(R.string.txtTimeout).toString(), Toast.LENGTH_SHORT).show();
            quit(1);
        }
    };

    /**
     * Hides the tip; posted 2 s after record-end, talk-result and snapshot tips.
     */
    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            Log.d("lzc", "==== delayRun Run ====" + getActivity());
            recording_tip.setVisibility(View.GONE);
        }
    };

    /**
     * Timeout action for the password change: hides the spinner and loading overlay 100 ms later
     * and shows a timeout dialog. SETPASSWORD_RESP removes any pending post.
     */
    private Runnable delayRunDlg = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    s_progressBar.setVisibility(View.GONE);
                    layout_loading.setVisibility(View.GONE);
                }
            }, 100);
            Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(getActivity(),
                    getText(R.string.txtTimeout).toString(),
                    getText(R.string.ok).toString());
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            dialog.show();
        }
    };

    /**
     * Back from the hosting PreviewFragment: a pending timeout is cancelled so it cannot run quit
     * a second time.
     */
    @Override
    public void onbackForward() {
        Log.d("lzc", "============onbackForward===fragment=======");
        reMoveDelayRunIframe();
        quit(0);

    }

    /**
     * True from onPause until onResume; while true, the callbacks build no messages.
     */
    private boolean isOnpause = false;

    @Override
    public void onDestroy() {
        /* 取消监听 */
        if (null != myCamera) {
            // The camera listener and both handlers are cleared before EventBus is unregistered,
            // so no queued message runs after destruction.
            myCamera.unregisterIOTCListener(this);
        }
        handler.removeCallbacksAndMessages(null);
        hWaitForRecording.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
