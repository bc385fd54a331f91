/*
 * Drives one tile of a grid of camera previews. The fragment's tag picks an index into the shared
 * camera and device lists. The tile then connects that camera and shows a status label with either
 * a saved snapshot or a play button, and it starts live video when tapped or when its index is a
 * key of PreviewFragment.map. Camera callbacks become handler messages whose what is a session or
 * channel result code or an IO-control type, so view changes run on the handler's thread. Order
 * matters: onResume rebinds the camera and registers the listener, onPause saves a snapshot, stops
 * the stream and unregisters, and onDestroy drops queued work and the EventBus subscription.
 */
package com.beltenor.aicam.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.activity.PreviewFragment;
import com.beltenor.aicam.bean.RefreshFragment;
import com.beltenor.aicam.bean.SendBean;
import com.beltenor.aicam.bean.SendCam;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.beltenor.aicam.utils.AndroidUtils;
import com.hdl.ruler.utils.CUtils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.VideoMonitor;
import com.tutk.kalay.Custom_OkPW_Dialog;
import com.tutk.kalay.Custom_Ok_Dialog;
import com.tutk.kalay.Debug_Log;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.LanSerchActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;

/**
 * Implements the camera library's frame, session, IO-control and monitor callbacks plus the host's
 * back-key hook. The working callbacks are receiveSessionInfo, receiveChannelInfo,
 * receiveIOCtrlData and the two frame callbacks; the debug and monitor hooks below do nothing or
 * only clear the spinner.
 */
public class ScreenItemFragment extends ScreenFragmentComm implements IRegisterIOTCListener, MediaCodecListener, MonitorClickListener, CameraListener, FragmentBackListener {

    private static final String TAG = "SV1";
    /**
     * Root view of the tile. onCreateView replaces it on each call, after first detaching the
     * previous one from any parent it still has.
     */
    private View v = null;
    //固定上限大小
    private final int THUMBNAIL_LIMIT_HEIGHT = 720;
    private final int THUMBNAIL_LIMIT_WIDTH = 1280;
    private static final int STS_CHANGE_CHANNEL_STREAMINFO = 0x63;
    /**
     * Static, so one value is shared by every tile. The first tile to handle a connected message
     * while it is true clears it and starts streaming. initLiveUI, deinitLiveUI and onPause also
     * clear it, and the password dialog sets it before simulating a tap.
     */
    public static boolean isAutoRunLive = false;
    private RelativeLayout layout_loading = null;
    /**
     * Camera and device record for this tile, taken from InitCamActivity.CameraList and
     * DeviceInfoFragment.DeviceList at the same index; both stay null for tiles past the end of
     * the camera list.
     */
    private MyCamera myCamera = null;
    private DeviceInfo mDevice = null;
    private VideoMonitor mVideoMonitor = null;
    /**
     * AV channel read from the device record. Channel callbacks for any other channel are dropped,
     * and every start, stop, listen and attach call uses this value.
     */
    private int mSelectedChannel = 0;
    private boolean mIsListening = false;
    private boolean mIsWaitSpeaking = false;
    /**
     * Compared by string equality with the localized connecting, connected and wrong-password
     * texts to choose the tile's look. Any other value, including the initial empty string or the
     * device's stored Status, falls into the refresh branch.
     */
    private String mConnStatus = "";
    private String mImgFilePath = null;
    private int mVideoWidth;
    private int mVideoHeight;
    private boolean mIsInit = false;
    private boolean isFulllScreen = false;
    private MonitorClickListener mMonitorClickListener = null;
    private CameraListener mCameraListener = null;
    /**
     * Set by initLiveUI once frames arrive, meaning the tile is streaming. deinitLiveUI and
     * onPause clear it. onPause uses it to decide whether to save a snapshot, and reMoveprogress
     * and the select button depend on it.
     */
    private boolean isWaitForFirstI = false;
    private boolean isNeedRecon = false;
    private String mDevUID = null;
    private String mDevUUID = null;
    private boolean isChecking = false;
    /**
     * Becomes true once a nonzero video width is seen while streaming. From then on the zero-width
     * I-frame counting in receiveFrameDataForMediaCodec stops.
     */
    private boolean isCheckHW = false;
    private ImageView play_img;
    private boolean isShowToolBar = false;
    private RelativeLayout mSoftMonitorLayout;
    private ProgressBar s_progressBar;
    private ImageButton btn_FullScreen;
    private TextView btn_ConnectionStatus;
    private String eventType = "";
    private RelativeLayout rl_online;
    private String key;
    private RelativeLayout btn_select;
    private ImageView item_first_image;
    private int position;

    private View ConsoleV;
    /**
     * Timeout action that shows a toast and finishes the host activity through quit(1).
     * initLiveUI, onPause and onbackForward cancel it through reMoveDelayRunIframe.
     */
    private final Runnable delayRunIframe = new Runnable() {
        public void run() {
            Debug_Log.i(TAG, "==== delayRunIframe Run ====");
            Toast.makeText(getActivity(), getText(R.string.txtTimeout).toString(), Toast.LENGTH_SHORT).show();
            quit(1);
        }
    };
    private Custom_OkPW_Dialog.DialogListener mDialogListener;
    /**
     * Timeout action that hides both loading indicators and shows a one-button timeout dialog. A
     * SETPASSWORD reply cancels it before handling the result.
     */
    private Runnable delayRunDlg = new Runnable() {
        public void run() {
            s_progressBar.setVisibility(View.GONE);
            layout_loading.setVisibility(View.GONE);
            Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(getActivity(),
                    getText(R.string.txtTimeout).toString(),
                    getText(R.string.ok).toString());
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            dialog.show();
        }
    };
    /**
     * Counts I-frames that arrive while streaming but with the stored width still zero. initLiveUI
     * resets it to 0 on the first frame when hardware decoding is in use.
     */
    private int checkForHw = 0;

    /**
     * Last video quality byte from a GETSTREAMCTRL reply; -1 until a reply arrives.
     */
    private int quality_send_level = -1;

    private SharedPreferences mCodecSettings;
    private int mMiniMonitorHeight;

    /**
     * Bound to the looper of the thread that builds the fragment. Session messages carry an empty
     * bundle, so avChannel reads as 0 and data as null. Channel messages carry avChannel.
     * IO-control messages carry avChannel and the raw payload. Result codes and IO types share the
     * msg.what space and are told apart only by value.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int avChannel = bundle.getInt("avChannel");
            byte[] byteArray = bundle.getByteArray("data");
            switch (msg.what) {
                // connecting
                case 1: {
                    Debug_Log.i(TAG, "==== CONNECTION_STATE_CONNECTING run ==== ");
                    deinitLiveUI();
                    // If the session and the selected channel are both already up, a late
                    // connecting report changes nothing beyond the deinit posted above. Otherwise
                    // the label and background switch to the connecting look, which shows the
                    // spinner.
                    if ((myCamera.isSessionConnected() && myCamera.isChannelConnected(mSelectedChannel)))
                        return;
                    mConnStatus = getText(R.string.connstus_connecting).toString();
                    if (btn_ConnectionStatus != null)
                        btn_ConnectionStatus.setText(mConnStatus);
                    setLiveBgUI(mConnStatus);
                }
                break;

                // connected
                case 2:
                    Debug_Log.i(TAG, "==== CONNECTION_STATE_CONNECTED run ==== isAutoRunLive = " + isAutoRunLive);
                    // Counts as connected only when the report is for the selected channel and
                    // both session and channel are up. A session-level message has avChannel 0, so
                    // it passes this test only when the selected channel is 0; otherwise it goes
                    // to the else branch.
                    if (myCamera.isSessionConnected() && avChannel == mSelectedChannel && myCamera.isChannelConnected(mSelectedChannel)) {
                        initAudioFormat();
                        mConnStatus = getText(R.string.connstus_connected).toString();
                        if (btn_ConnectionStatus != null)
                            btn_ConnectionStatus.setText(mDevice.getDev_nickname() + "|" + mConnStatus);
                        // A pending auto-run is consumed here: the overlay is hidden and the
                        // monitor detached, then 100 ms later the stream is started and the
                        // monitor attached again. Without auto-run, the tile only shows its
                        // connected look with the play icon.
                        if (isAutoRunLive == true) {
                            isAutoRunLive = false;

                            rl_online.setVisibility(View.GONE);
                            if (mVideoMonitor != null)
                                mVideoMonitor.TK_deattachCamera();

                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (DeviceInfoFragment.isRunSoft) {
                                        myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);
                                        mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);
                                    } else {
                                        myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);
                                        mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);
                                    }
                                }
                            }, 100);
                        } else {
                            setLiveBgUI(mConnStatus);
                        }
                        // Tiles whose index is a key of PreviewFragment.map were opened for live
                        // view by a tap. 500 ms after connecting they go live again through
                        // AutoLive.
                        if (PreviewFragment.map.containsKey(id)) {
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    AutoLive();
                                }
                            }, 500);
                        }
                    } else {
                        // The session is up but the channel is not, so the selected channel is
                        // started with the device's view account and password.
                        if (myCamera.isSessionConnected()) {
                            myCamera.start(mSelectedChannel, mDevice.getView_acc(), mDevice.getView_pwd());
                        }
                    }
                    break;

                // connection lost or failed
                case 3: {
                    deinitLiveUI();
                    mConnStatus = getText(R.string.connstus_disconnect).toString();
                    if (btn_ConnectionStatus != null) btn_ConnectionStatus.setText(mConnStatus);
                    setLiveBgUI(mConnStatus);
                }
                break;

                // Result codes 3, 4, 6 and 8 are handled alike: live view ends after the posted
                // deinit, the label shows the disconnected text, and setLiveBgUI gives the refresh
                // icon, so a tap reconnects through AutoLive.
                case 4: {
                    deinitLiveUI();
                    mConnStatus = getText(R.string.connstus_disconnect).toString();
                    if (btn_ConnectionStatus != null) btn_ConnectionStatus.setText(mConnStatus);
                    setLiveBgUI(mConnStatus);
                }
                break;

                case 6: {
                    deinitLiveUI();
                    mConnStatus = getText(R.string.connstus_disconnect).toString();
                    if (btn_ConnectionStatus != null) btn_ConnectionStatus.setText(mConnStatus);
                    setLiveBgUI(mConnStatus);
                }
                break;

                // wrong password
                case 5: {
                    // The wrong-password look shows a different icon. A later tap goes through
                    // AutoLive, which opens the password dialog instead of reconnecting.
                    deinitLiveUI();
                    mConnStatus = getText(R.string.connstus_wrong_password).toString();
                    if (btn_ConnectionStatus != null) btn_ConnectionStatus.setText(mConnStatus);
                    setLiveBgUI(mConnStatus);
                }
                break;

                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP: {
                    // The first four payload bytes are a little-endian result code, which is only
                    // logged.
                    byte[] result = new byte[4];
                    System.arraycopy(byteArray, 0, result, 0, 4);
                    Debug_Log.i(TAG, " IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP ret = " + Packet.byteArrayToInt_Little(result));
                }
                break;

                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP: {
                    // Byte 4 of the payload is the video quality level. It is kept in
                    // quality_send_level and nothing else here reads it.
                    byte result = byteArray[4];
                    Debug_Log.i(TAG, " IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP videoQuality = " + result);
                    quality_send_level = result;
                }
                break;

                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_RESP: {
                    // Both the timeout dialog and the loading layer are cleared for every password
                    // reply, even when isModifyPassword is false and the result is not read.
                    reMoveDelayRunDlg();
                    layout_loading.setVisibility(View.GONE);
                    if (isModifyPassword == true) {
                        byte[] result = new byte[4];
                        System.arraycopy(byteArray, 0, result, 0, 4);
                        Debug_Log.i(TAG, " IOTYPE_USER_IPCAM_SETPASSWORD_RESP = " + Packet.byteArrayToInt_Little(result));
                        // A result of 0 means success. The new password is stored on the device
                        // record and the camera reconnects so it logs in with it. Pressing the
                        // dialog's button sets isAutoRunLive and clicks the overlay, so live view
                        // restarts once connected.
                        if (Packet.byteArrayToInt_Little(result) == 0) {
                            mDevice.setView_pwd(tmp_newpw);
                            myCamera.disconnect();
                            myCamera.connect(mDevice.getDev_uid());
                            final Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(getActivity(), getText(R.string.txt_Change_Password_Success).toString(), getText(R.string.ok).toString());
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                            dialog.show();
                            Button btnSingle = dialog.findViewById(R.id.btnSingle);
                            btnSingle.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    isAutoRunLive = true;
                                    rl_online.performClick();
                                }
                            });
                        } else {
                            // On failure the pending new password reverts to the old one and a
                            // mismatch message is shown.
                            tmp_newpw = tmp_oldpw;
                            Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(getActivity(), getText(R.string.tips_new_passwords_do_not_match).toString(), getText(R.string.ok).toString());
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                            dialog.show();
                        }
                    }
                }
                break;

                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_RESP: {
                    // Payload layout: channel as a little-endian int at offset 0, audio format as
                    // an int at offset 4, and one byte at offset 8 logged as the sample size. The
                    // format is saved to the record and the database, then pushed to the camera
                    // through initAudioFormat.
                    int channel = Packet.byteArrayToInt_Little(byteArray, 0);
                    int audioformat = Packet.byteArrayToInt_Little(byteArray, 4);
                    int audiobit = byteArray[8];

                    Debug_Log.i(TAG, "==== setAudioInputCodecId ==== ch = " + channel + " audioformat = " + audioformat + " sample = " + audiobit);
                    mDevice.setAudioformat(audioformat);
                    DbHelperUtil.getInstance().update(mDevice);
                    initAudioFormat();
                }
                break;

                // payload is read but not used
                case 1089: {
                    Packet.byteArrayToInt_Little(byteArray, 0);
                }
                break;

                case 1091: {
                    Packet.byteArrayToInt_Little(byteArray, 0);
                    Packet.byteArrayToInt_Little(byteArray, 4);
                }
                break;

                case 8: {
                    deinitLiveUI();
                    mConnStatus = getText(R.string.connstus_disconnect).toString();
                    if (btn_ConnectionStatus != null)
                        btn_ConnectionStatus.setText(mConnStatus);
                    setLiveBgUI(mConnStatus);
                }
                break;

                default:
                    break;
            }
        }
    };
    /**
     * Index of this tile into the camera and device lists, parsed from the fragment tag. An index
     * equal to the camera count marks the add-device tile.
     */
    private int id = 0;

    public ScreenItemFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("ScreenItem","==itemFragment== onCreate");
        mMonitorClickListener = this;
        mCameraListener = this;
        // The EventBus subscription lasts from here to onDestroy, across pauses, so SendCam events
        // reach paused tiles too.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ScreenItem","==itemFragment== onCreateView");
        // Detaching the old root keeps it from remaining inside a parent. A fresh root is inflated
        // below either way.
        if (v != null) {
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        }
        // An InflateException is swallowed. The returned v is then the previous root, or null on
        // the first call, and no setup runs.
        try {
            v = inflater.inflate(R.layout.screenitem_portrait, container, false);
            layout_loading = v.findViewById(R.id.layout_loading);
            rl_online = v.findViewById(R.id.rl_online);

            item_first_image = v.findViewById(R.id.item_first_image);
            play_img = v.findViewById(R.id.play_img);
            s_progressBar = v.findViewById(R.id.s_progressBar);
            mSoftMonitorLayout = v.findViewById(R.id.softMonitorLayout);
            btn_FullScreen = v.findViewById(R.id.btn_FullScreen);
            btn_ConnectionStatus = v.findViewById(R.id.btn_ConnectionStatus);
            btn_ConnectionStatus.bringToFront();
            btn_FullScreen.setVisibility(View.GONE);
            rl_online.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tile just past the last camera is the add button: it opens the LAN
                    // search screen with this tile's full tag as the key extra. Any other tile
                    // records its index in PreviewFragment.map and tries to go live.
                    if (id == InitCamActivity.CameraList.size()) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LanSerchActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("key", viewId);
                        startActivity(intent);
                    } else {
                        PreviewFragment.map.put(id, "");
                        AutoLive();
                    }
                }
            });
            btn_select = v.findViewById(R.id.btn_select);
            btn_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps count only on a connected tile whose play icon is hidden, which is how
                    // a streaming tile looks. Then, if the tile is live, a SendBean naming this
                    // index is posted to the bus.
                    if (getText(R.string.connstus_connected).toString().equals(mConnStatus) &&
                            play_img.getVisibility() == View.GONE) {
                        if (isWaitForFirstI) {
                            EventBus.getDefault().post(new SendBean(1, 1, id));
                        }
                    }
                }
            });
            initOnCreate();
        } catch (InflateException e) {
        }
        return v;
    }

    public void onEventMainThread(SendCam event) {
        // EventBus delivers SendCam on the main thread to every registered tile. Only the tile
        // whose full tag equals the event's vid sets DeviceInfoFragment.isChange and posts a
        // RefreshFragment with that same tag.
        if (event!=null && viewId.equals(event.vid)) {
            Log.d("ScreenItem", "+++++++++item收到消息++++++++++"+viewId);
            DeviceInfoFragment.isChange = true;
            EventBus.getDefault().post(new RefreshFragment(event.vid));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Debug_Log.i(TAG, "==== onActivityCreated ====");
    }



    private void initOnCreate() {
        // Tag format: the letters b, c and d are removed and the rest is parsed as the index, so a
        // tag such as "d3" gives id 3. A d anywhere in the tag marks a small tile that uses the
        // small play icon and smaller label text. Any other character left over makes parseInt
        // throw NumberFormatException.
        tag=getTag();
        viewId=getTag();
        if (tag!=null) {
            tag = tag.replace("b", "");
            tag = tag.replace("c", "");
            tag = tag.replace("d", "");
            id = Integer.parseInt(tag);
        }else{
            id=0;
        }
        mIsInit=true;
        if (viewId.contains("d")){
            play_img.setImageResource(R.drawable.btn_play_small);
            btn_ConnectionStatus.setTextSize(CUtils.dip2px(6));
        }else{
            play_img.setImageResource(R.drawable.btn_play_mid);
        }
        // For indexes past the camera list, the one equal to its size shows the add icon with a
        // visible overlay, and higher ones show only the loading layer. Both return before any
        // camera is touched.
        if (InitCamActivity.CameraList == null || id > InitCamActivity.CameraList.size() - 1) {
            btn_ConnectionStatus.setVisibility(View.GONE);
            if (id == InitCamActivity.CameraList.size()) {
                play_img.setImageResource(R.drawable.btn_addv);
                rl_online.setVisibility(View.VISIBLE);
            } else {
                rl_online.setVisibility(View.GONE);
                layout_loading.setVisibility(View.VISIBLE);
            }
            return;
        } else {
            layout_loading.setVisibility(View.GONE);
            // Camera and device records are paired by the same index, so the two shared lists must
            // stay in the same order and at least as long as the camera list.
            myCamera = InitCamActivity.CameraList.get(id);
            mDevice = DeviceInfoFragment.DeviceList.get(id);
            mDevUID = mDevice.getDev_uid();
            mDevUUID = mDevice.UUID;
            mConnStatus = mDevice.Status;
            mSelectedChannel = mDevice.getCamera_channel();
            eventType = "";
            // Marks the camera as being in live view. quit and onPause clear the flag.
            myCamera.bIsInLive = true;
            // authStatus 2 ends setup before any listener is registered or any connection made.
            // The tile keeps the loading layer and a fixed label text.
            if (mDevice.authStatus == 2) {
                rl_online.setVisibility(View.GONE);
                layout_loading.setVisibility(View.VISIBLE);
                btn_ConnectionStatus.setText("设备未入库");
                return;
            } else if (mDevice.authStatus == 3) {
                if (viewId.contains("b")) {

                }
            }
            if (myCamera != null) {
                // The listener is registered before connecting so the session result reaches this
                // tile. Queued camera commands are cleared first, and connect is called only when
                // no session exists.
                myCamera.registerIOTCListener(this);
                myCamera.removeAllCmd();
                if (!myCamera.isSessionConnected())
                    myCamera.connect(mDevUID);
                initAudioFormat();
            }
            setupViewInPortraitLayout(DeviceInfoFragment.isRunSoft);
            // The tile is drawn as selected when its index equals the preview's current position.
            v.setSelected(PreviewFragment.position == id);
        }
    }

    /**
     * Pushes the device's stored audio format to the camera only when it differs from the codec id
     * the camera holds for the selected channel. Repeated calls therefore change nothing once they
     * match.
     */
    private void initAudioFormat() {
        if (mDevice.getAudioformat() != myCamera.getAudioInputCodecId(mSelectedChannel))
        {
            myCamera.setAudioInputCodecId(mSelectedChannel, mDevice.getAudioformat());
        }
    }

    /**
     * Effective once per live session. The first call sets isWaitForFirstI, resets checkForHw when
     * hardware decoding is used, cancels the I-frame timeout and, 500 ms later, hides the overlay
     * and refreshes the select button. Later calls do nothing until deinitLiveUI or onPause clears
     * the flag.
     */
    public void initLiveUI() {
        if (!isWaitForFirstI) {
            isWaitForFirstI = true;
            if (!DeviceInfoFragment.isRunSoft)
                checkForHw = 0;
            isAutoRunLive = false;
            reMoveDelayRunIframe();
            reMoveprogress();
            handler.postDelayed(new Runnable() {
                public void run() {
                    rl_online.setVisibility(View.GONE);
                    pscSelectLayout();
                }
            }, 500);
        }
    }

    /**
     * Posted 100 ms ahead, so it runs after the caller's immediate label and background updates.
     * It then leaves live mode, clears the listen and speak flags and shows the overlay again.
     */
    public void deinitLiveUI() {
        handler.postDelayed(new Runnable() {
            public void run() {

                if (isWaitForFirstI) {
                    isAutoRunLive = false;
                    isWaitForFirstI = false;
                }

                reMoveprogress();
                mIsListening = false;
                mIsWaitSpeaking = false;
                rl_online.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    /**
     * Chooses the idle look from the status text. Connecting shows the spinner and hides play.
     * Connected shows the play icon and, when the snapshot file exists and decodes, that image
     * behind it. Wrong password and every other text show an icon with no image. A null status
     * skips straight to refreshing the select button.
     */
    public void setLiveBgUI(String status) {
        Debug_Log.i(TAG, "==== setLiveBgUI ====");
        if (status != null) {
            if (getText(R.string.connstus_connecting).toString().equals(status)) {
                s_progressBar.setVisibility(View.VISIBLE);
                rl_online.setVisibility(View.VISIBLE);
                play_img.setVisibility(View.GONE);
            } else if (getText(R.string.connstus_connected).toString().equals(status)) {
                Bitmap bitmap = null;
                rl_online.setVisibility(View.VISIBLE);
                s_progressBar.setVisibility(View.GONE);
                if (viewId.contains("d")) {
                    play_img.setImageResource(R.drawable.btn_play_small);
                }else{
                    play_img.setImageResource(R.drawable.btn_play_mid);
                }// 播放按钮
                play_img.setVisibility(View.VISIBLE);
                String sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                // Same Thumbnail/<uid>/Snapshot/Snapshot.png layout that onPause writes, here
                // keyed by the device record's uid. mDevice.isGetSnapshot records whether a usable
                // image was found.
                final File file = new File(sdCardDir + "/Thumbnail/" + mDevice.getDev_uid() +"/Snapshot/Snapshot.png");
                if (file.exists()) {
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (bitmap != null) {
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
        pscSelectLayout();
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, int width,
                                 int height, boolean isIframe) {
        // An I-frame or a change in frame size both count as live. The size is stored so only
        // real changes rescale.
        if (myCamera == camera && avChannel == mSelectedChannel) {
            if (isIframe)
                initLiveUI();
            if (width != mVideoWidth || height != mVideoHeight) {
                initLiveUI();
                mVideoWidth = width;
                mVideoHeight = height;
                reScaleMonitor();
                Debug_Log.i(TAG, "==== receiveFrameData(Camera camera, int i, Bitmap bitmap) ==== mVideoWidth = "
                        + mVideoWidth + " mVideoHeight = " + mVideoHeight);
            }
        }
    }

    @ Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
        // Only an exact VideoMonitor instance is handled; a subclass or a missing monitor returns
        // early. A change in the monitor's decoded size marks the tile live and stores the new
        // size.
        Debug_Log.i(TAG, "==== receiveFrameDataForMediaCodec ==== mVideoWidth = " + mVideoWidth);
        if (mVideoMonitor == null)
            return;
        if (!mVideoMonitor.getClass().equals(VideoMonitor.class))
            return;
        if (mVideoWidth != mVideoMonitor.getVideoWidth() || mVideoHeight != mVideoMonitor.getVideoHeight()) {
            initLiveUI();
            mVideoWidth = mVideoMonitor.getVideoWidth();
            mVideoHeight = mVideoMonitor.getVideoHeight();
            reScaleMonitor();
        }
        // While waiting for the first I-frame, each I-frame with no known width adds to
        // checkForHw. From the sixth on, every call posts Unavailable.
        if (isWaitForFirstI && !isCheckHW) {
            if (mVideoWidth != 0 && mVideoWidth != 0) {
                isCheckHW = true;
                checkForHw = 0;
            } else {
                // Trace: the counter is checked before it grows. After six zero-width I-frames it
                // holds 6, so the seventh call, whether an I-frame or not, is the first to post
                // Unavailable, and each call after that posts it again.
                if (checkForHw > 5) {
                    Debug_Log.i(TAG, "==== checkForHw >5 Run ====");
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Unavailable();
                        }
                    }, 100);
                }
                if (isIframe) {
                    checkForHw++;
                }
            }
        }
        // This runs after the check above, so the first I-frame is not counted: isWaitForFirstI is
        // still false until initLiveUI sets it here.
        if (isIframe)
            initLiveUI();
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
                                 int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
        Debug_Log.i(TAG, "==== receiveFrameInfo ==== avChannel = " + avChannel);
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        Debug_Log.i(TAG, "==== receiveSessionInfo ==== resultCode = " + resultCode);
        // Session results are forwarded only for this tile's camera and only while resumed.
        // Results that arrive during a pause are dropped, not queued.
        if (myCamera == camera && !isOnpause) {
            Bundle bundle = new Bundle();
            Message msg = handler.obtainMessage();
            msg.what = resultCode;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        Debug_Log.i(TAG, "==== receiveChannelInfo ==== chanel = " + avChannel + " resultCode  : " + resultCode);
        // Results for other cameras, other channels, or while paused are dropped. The rest reach
        // the handler with their channel, where codes 1 to 8 drive the tile's state.
        if (camera != myCamera) {
            return;
        }
        if (avChannel != mSelectedChannel) {
            return;
        }
        if (isOnpause)
            return;
        Bundle bundle = new Bundle();
        bundle.putInt("avChannel", avChannel);
        Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] data) {
        Debug_Log.i(TAG, "==== receiveIOCtrlData ==== type = " + type);
        if (myCamera == camera && !isOnpause) {
            // Every IO-control reply for this camera may clear the spinner, which happens only
            // once the tile is live. The type becomes msg.what and the raw payload goes along in
            // the bundle.
            reMoveprogress();
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", avChannel);
            bundle.putByteArray("data", data);
            Message msg = handler.obtainMessage();
            msg.what = type;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void OnClick() {

    }

    @Override
    public void debugSessionInfo(Camera camera, int resultCode) {

    }

    @Override
    public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {

    }

    @Override
    public void debugIOCtrlData(Camera camera, int nChannelID, int type,
                                int size, byte[] data) {

    }

    @Override
    public void monitorIsReady() {
        Log.i("ItemSelect", " =====monitorIsReady====== ");
        // reMoveprogress does nothing unless the spinner is visible and the tile is live, so a
        // ready monitor before the first frame leaves the spinner shown.
        reMoveprogress();
    }

    /**
     * Shows the overlay unless an auto-run is pending, writes "nickname|status" to the label,
     * resumes audio listening if it was on, and attaches the monitor view to the camera's selected
     * channel.
     */
    private void setupViewInPortraitLayout(boolean isSoftDecode) {
        if (isAutoRunLive) {
            rl_online.setVisibility(View.GONE);
        } else {
            rl_online.setVisibility(View.VISIBLE);
        }
        reMoveprogress();
        btn_ConnectionStatus.setText(mDevice.getDev_nickname() + "|" + mConnStatus);
        if (mIsListening) {
            if (myCamera != null)
                myCamera.startListening(mSelectedChannel, mIsListening);
        }
        mVideoMonitor = v.findViewById(R.id.softMonitor);
        mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);
        reScaleMonitor();
    }

    private void reScaleMonitor() {
    }

    private static boolean isSDCardValid() {
        // True only when the external storage state equals MEDIA_MOUNTED.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Builds a yyyyMMdd_HHmmss.png name from local time, padding each field below 10 with a zero.
     * Example: month 3, day 5 at 9:07:03 gives the part 0305_090703. Calendar.MONTH counts from 0,
     * hence the +1. Milliseconds are read but not appended.
     */
    private static String getFileNameWithTime() {

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        int mill = cal.get(Calendar.MILLISECOND);

        StringBuffer sb = new StringBuffer();
        sb.append(year);
        if (month < 10)
            sb.append('0');
        sb.append(month);
        if (day < 10)
            sb.append('0');
        sb.append(day);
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

    /**
     * Re-encodes as JPEG at quality 5 and decodes it again. Images with more than 1280×720 =
     * 921,600 pixels are decoded with inSampleSize 4, a quarter of each side, so 1920×1080 comes
     * back as 480×270. On any exception the input bitmap is returned as it was.
     */
    private Bitmap compressImage(Bitmap image) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 5, baos);
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());

            if(image.getWidth()*image.getHeight()>720*1280){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                return BitmapFactory.decodeStream(isBm, null, options);
            }else{
                return BitmapFactory.decodeStream(isBm, null, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }


    /**
     * Leaves live view: clears bIsInLive, records LastAudioMode as 1 if listening and 0 otherwise,
     * and finishes the host activity.
     */
    private void quit(int flag) {
        Debug_Log.i(TAG, "==== onKeyDown KEYCODE_BACK myCamera = " + myCamera);
        reMoveprogress();
        if (myCamera != null) {
            myCamera.bIsInLive = false;
            if (mIsListening) {
                myCamera.LastAudioMode = 1;
            } else {
                myCamera.LastAudioMode = 0;
            }
        }
        Log.d("ScreenItem","==========act finish()=======");
        getActivity().finish();
    }

    /**
     * Maps 0 to the P2P text, 1 to relay and 2 to LAN, with any other mode giving the none text.
     */
    private String getSessionMode(final int mode) {
        return mode == 0 ? getText(R.string.connmode_p2p).toString() :
                mode == 1 ? getText(R.string.connmode_relay).toString() : mode == 2 ? getText(R.string.connmode_lan).toString() : getText(R.string.connmode_none).toString();
    }

    /**
     * Gates the session, channel and IO-control callbacks. onPause sets it and onResume clears it.
     */
    private boolean isOnpause = false;

    @Override
    public void onPause() {
        super.onPause();
        isOnpause = true;
        if (myCamera == null) {
            return;
        }
        reMoveDelayRunIframe();
        mIsInit = false;
        if (myCamera != null) {
            // isWaitForFirstI is copied first because it is reset at the end of onPause, possibly
            // before the worker thread reads it. The copy keeps the snapshot decision tied to
            // whether the tile was live at pause time.
            final boolean isLive = isWaitForFirstI;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (isLive) {
                        File file = new File(Environment.getExternalStorageDirectory()
                                .getAbsolutePath() + "/Thumbnail/");
                        File uidDir = new File(file.getAbsolutePath() + File.separator + myCamera.getUID());
                        File snapshotDir = new File(uidDir.getAbsolutePath() + File.separator + "Snapshot");
                        // Each level of Thumbnail/<uid>/Snapshot is created separately because
                        // mkdir makes only one level. A SecurityException is ignored and
                        // setSnapshot is called regardless.
                        if (!file.exists()) {
                            try {
                                file.mkdir();
                            } catch (SecurityException e) {
                            }
                        }
                        if (!uidDir.exists()) {
                            try {
                                uidDir.mkdir();
                            } catch (SecurityException e) {
                            }
                        }
                        if (!snapshotDir.exists()) {
                            try {
                                snapshotDir.mkdir();
                            } catch (SecurityException e) {
                            }
                        }
                        String snapshotPath = snapshotDir.getAbsoluteFile() + File.separator + "Snapshot.png";
                        myCamera.setSnapshot(getActivity(), mSelectedChannel, snapshotPath);
                        Debug_Log.i(TAG, "==== onPause setSnapshot ====");
                    }
                    Debug_Log.i(TAG, "LiveView 0x2ff, onPause----->stopShow()");
                    myCamera.stopShow(mSelectedChannel);
                    Debug_Log.i(TAG, "LiveView 0x2ff, onPause----->stopShow()111");
                }
            }).start();
            Debug_Log.i(TAG, "LiveView 0x2ff, onPause----->stopShow()222");
            myCamera.bIsInLive = false;
            // Unregistering, together with isOnpause, keeps further callbacks from reaching a
            // paused tile. onResume registers again.
            myCamera.unregisterIOTCListener(this);
            if (myCamera != null)
                myCamera.stopSpeaking(mSelectedChannel);
            if (myCamera != null)
                myCamera.stopListening(mSelectedChannel);
        }
        // The monitor is detached on the calling thread while stopShow runs on the worker thread,
        // so the two may happen in either order.
        if (mVideoMonitor != null)
            mVideoMonitor.TK_deattachCamera();
        mIsListening = false;
        mIsWaitSpeaking = false;
        isAutoRunLive = false;
        isWaitForFirstI = false;
        // Clears every queued message and delayed runnable, including pending connects, stream
        // starts and timeouts, so none fire after the pause.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Same tag parsing as initOnCreate, without touching any views.
     */
    private void initData() {
        tag = getTag();
        viewId = getTag();
        if (tag != null) {
            tag = tag.replace("b", "");
            tag = tag.replace("c", "");
            tag = tag.replace("d", "");
            id = Integer.parseInt(tag);
        } else {
            id = 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isOnpause = false;
        // tag already holds only digits after initOnCreate, so stripping again leaves it as is.
        // The rest mirrors initOnCreate, except that small tiles get text size 10 instead of a dip
        // conversion of 6.
        if (tag != null) {
            tag = tag.replace("b", "");
            tag = tag.replace("c", "");
            tag = tag.replace("d", "");
            id = Integer.parseInt(tag);
        }else{
            id=0;
        }
        mIsInit = true;
        if (viewId.contains("d")) {
            play_img.setImageResource(R.drawable.btn_play_small);
            btn_ConnectionStatus.setTextSize(10);
        } else {
            play_img.setImageResource(R.drawable.btn_play_mid);
        }
        if (InitCamActivity.CameraList == null || id > InitCamActivity.CameraList.size() - 1) {
            btn_ConnectionStatus.setVisibility(View.GONE);
            if (id == InitCamActivity.CameraList.size()) {
                play_img.setImageResource(R.drawable.btn_addv);
                rl_online.setVisibility(View.VISIBLE);
            } else {
                rl_online.setVisibility(View.GONE);
            }
            return;
        } else {
            Log.d("ScreenItem","tag:"+tag+"+++++++++itemonResume++已进入++++++++viewId:"+viewId);
            myCamera = InitCamActivity.CameraList.get(id);
            mDevice = DeviceInfoFragment.DeviceList.get(id);
            mDevUID = mDevice.getDev_uid();
            mDevUUID = mDevice.UUID;
            mConnStatus = mDevice.Status;
            mSelectedChannel = mDevice.getCamera_channel();
            eventType = "";
            myCamera.bIsInLive = true;
            if (myCamera == null) {
                return;
            } else {
                myCamera.bIsInLive = true;
            }
            // As in setup, a device with auth status 2 gets no listener and no connection.
            if (mDevice.authStatus == 2)
                return;
            if (myCamera != null) {
                myCamera.registerIOTCListener(this);
                // A tile already opened for live view with its session up restarts the stream
                // directly. It does so at once and without IO control when
                // DeviceInfoFragment.mStartShowWithoutIOCtrl is set, consuming that flag, or
                // otherwise after 700 ms, also setting the connected text. Other tiles reset to
                // their idle look and try AutoLive.
                if(PreviewFragment.map.containsKey(id) && myCamera.isSessionConnected()){
                    rl_online.setVisibility(View.GONE);
                    play_img.setVisibility(View.GONE);
                    if (mIsInit && DeviceInfoFragment.mStartShowWithoutIOCtrl) {
                        myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft,true);
                        DeviceInfoFragment.mStartShowWithoutIOCtrl = false;
                   }else {
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                myCamera.startShow(mSelectedChannel, false, DeviceInfoFragment.isRunSoft,false);
                                mConnStatus = getText(R.string.connstus_connected).toString();
                                btn_ConnectionStatus.setText(mDevice.getDev_nickname() + "|" + mConnStatus);
                                if (DeviceInfoFragment.isRunSoft) {
                                    mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);
                                } else if (mVideoMonitor != null) {
                                    mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);
                                }
                                pscSelectLayout();
                            }
                        }, 700);
                    }
                }else{
                    deinitLiveUI();
                    setLiveBgUI(mConnStatus);
                    AutoLive();
                }
                if (mIsListening)
                    myCamera.startListening(mSelectedChannel, mIsListening);
            }

        }
    }

    /**
     * Chooses how to go live from the status text. Connecting only refreshes the select button.
     * Connected shows the spinner, detaches the monitor and 100 ms later starts the stream and
     * reattaches it, or reconnects if there is no monitor. Wrong password opens the password
     * dialog, whose OK reconnects. Any other text reconnects.
     */
    private void AutoLive() {
        if (btn_ConnectionStatus != null && !getText(R.string.connstus_connecting).toString().equals(mConnStatus)) {
            if (getText(R.string.connstus_connected).toString().equals(mConnStatus)) {
                s_progressBar.setVisibility(View.VISIBLE);
                rl_online.setVisibility(View.VISIBLE);
                play_img.setVisibility(View.GONE);
                if (mVideoMonitor != null)
                    mVideoMonitor.TK_deattachCamera();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (DeviceInfoFragment.isRunSoft && mVideoMonitor != null) {
                            myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft,false);
                            mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);
                        } else if (mVideoMonitor != null) {
                            myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft,false);
                            mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);
                        } else reConnect();
                    }
                }, 100);
            } else if (getText(R.string.connstus_wrong_password).toString().equals(mConnStatus)) {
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
            } else reConnect();
        }
        pscSelectLayout();
    }

    /**
     * Disconnects and detaches the monitor, then after 100 ms disconnects again and connects by
     * UID. The outcome returns through receiveSessionInfo as a handler message.
     */
    private void reConnect() {
        if (myCamera != null) {
            myCamera.disconnect();
            if (mVideoMonitor != null)
                mVideoMonitor.TK_deattachCamera();
            handler.postDelayed(new Runnable() {
                public void run() {
                    myCamera.disconnect();
                    myCamera.connect(mDevUID);
                }
            }, 100);
        }
    }

    private void pscSelectLayout() {
        // The log line runs only for the selected tile.
        if (PreviewFragment.position == id) {
            Log.i("ItemSelect", " id = " + id + " status = " + mConnStatus + " visibility = " + play_img.getVisibility());
        }
        // The select button is raised and shown only on a connected tile whose play icon is
        // hidden, the same condition its click handler checks.
        if (getText(R.string.connstus_connected).toString().equals(mConnStatus) &&
                play_img.getVisibility() == View.GONE) {
            btn_select.bringToFront();
            btn_select.setVisibility(View.VISIBLE);
        } else {
            btn_select.setVisibility(View.GONE);
        }
    }

    @Override
    public void onbackForward() {
        Log.d("ScreenItem","============onbackForward===fragment=======");
        // Back key from the host: the I-frame timeout is cancelled, then quit finishes the
        // activity.
        reMoveDelayRunIframe();
        quit(0);
    }
    @Override
    public void onDestroy() {
        Log.d("ScreenItem","============onDestroy======="+viewId);
        // Unregisters the camera listener, drops all queued handler work and ends the EventBus
        // subscription taken in onCreate.
        if (myCamera != null) {
            myCamera.unregisterIOTCListener(this);
        }
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void reMoveDelayRunIframe() {
        if (delayRunIframe != null) {
            handler.removeCallbacks(delayRunIframe);
        }
    }

    /**
     * Hides the spinner 100 ms later, and only when it is visible and the tile is live. Before the
     * first frame the spinner stays.
     */
    private void reMoveprogress() {
        if (s_progressBar != null && s_progressBar.getVisibility() == View.VISIBLE && isWaitForFirstI) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    s_progressBar.setVisibility(View.GONE);
                }
            }, 100);
        }
    }

    private void reMoveDelayRunDlg() {
        if (delayRunDlg != null) {
            Debug_Log.i(TAG, "==== reMoveDelayRunDlg ====");
            handler.removeCallbacks(delayRunDlg);
        }
    }

    @Override
    public void Unavailable() {
    }  @Override
    public void OnSnapshotComplete() {

    }@Override
    public void zoomSurface(float distance) {
    }@Override
    public void retStartChannel(Camera camera, int avChannel, int result) {

    }@Override
    public void retStartListen(Camera camera, int avChannel, Boolean result) {
    }
    public void retStartListen(Camera camera, int avChannel, boolean result) {
    }
    /**
     * tag is reduced to the digits of the fragment tag. viewId keeps the full tag, letters
     * included, for size checks, the add-device key and event matching.
     */
    private String tag;
    private String viewId;

    /**
     * Password-change state: the SETPASSWORD reply is handled only while isModifyPassword is true.
     * tmp_newpw becomes the stored password on success and reverts to tmp_oldpw on failure.
     */
    private boolean isModifyPassword = false;
    private String tmp_oldpw = "";
    private String tmp_newpw = "";
    private String tmp_UID = "";


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // When the host activity is a PreviewFragment, this fragment becomes its back listener and
        // interception is turned on; onDetach undoes both.
        if (activity instanceof PreviewFragment) {
            PreviewFragment previewFragment = (PreviewFragment) activity;
            previewFragment.setBackListener(this);
            previewFragment.setInterception(true);
        }
    }



    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() instanceof PreviewFragment) {
            ((PreviewFragment) getActivity()).setBackListener(null);
            ((PreviewFragment) getActivity()).setInterception(false);
        }
    }

    @Override
    public void sendMsg(View view) {
        // The base implementation receives this tile's root view v in place of the argument.
        view.getId();
        super.sendMsg(v);
    }

}
