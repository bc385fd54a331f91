/*
 * Plays back a camera's recorded clips, chosen from a time ruler. onCreate reads the intent
 * extras, finds the camera by UUID and asks for the device time. The time response sets the time
 * zone and starts a search of today's events, and the event list becomes TimeSlots on the ruler.
 * Releasing the ruler inside a slot picks that slot and time; a START command built by toByteArray
 * returns a playback channel that is started and shown, and PAUSE, STOP and END responses drive
 * the media state. Every camera callback is turned into a message for the one main-thread handler,
 * keyed by msg.what, which also handles recording, snapshots and fetching a preview picture in
 * chunks.
 */
package com.beltenor.aicam.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltenor.aicam.bean.SearchBean;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.FileUtils;
import com.beltenor.aicam.utils.AndroidUtils;
import com.dsw.calendar.views.CallBackDate;
import com.hdl.ruler.RulerView;
import com.hdl.ruler.bean.OnBarMoveListener;
import com.hdl.ruler.bean.OnSelectedTimeListener;
import com.hdl.ruler.bean.TimeSlot;
import com.hdl.ruler.utils.CUtils;
import com.hdl.ruler.utils.DateUtils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.VideoMonitor;
import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.kalay.Debug_Log;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Camera callbacks arrive through the three listener interfaces; each callback checks that the
 * camera is mCamera and passes the data to the handler rather than touching views directly.
 */
public class PlaybackNewActivity extends Activity implements IRegisterIOTCListener, MediaCodecListener,
        CameraListener {
    private static final String TAG = "PlaybackActivity";
    /**
     * The snapshot click sets this to the snapshot path, and the record click sets it to the png
     * thumbnail path next to the video; OnSnapshotComplete reads it.
     */
    private String mImgFilePath = null;
    private TextView txtEventType, txtResolution, txtFrameRate, txtBitRate;
    private TextView recording_tip;
    private VideoMonitor mVideoMonitor = null;

    /**
     * Local message ids for the handler. They share the msg.what space with IO control types and
     * session result codes, so a new local id must not equal any of those.
     */
    private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;
    private static final int STS_SNAPSHOT_SCANED = 98;

    /**
     * Device channel taken from the intent, or 0 after a device switch; IO control commands carry
     * it as is, while folder names use it plus one.
     */
    private int mCameraChannel;
    private int mEvtType;

    private ProgressBar progress;
    private RelativeLayout layoutSoftMonitor;

    /**
     * Picked from DeviceInfoFragment.CameraList in initData; it stays null when no entry has a
     * matching UUID.
     */
    private MyCamera mCamera = null;
    /**
     * Holds this activity so the snapshot click can register it again after a started recording
     * has set the camera listener to null.
     */
    private CameraListener mCameraListener;
    /**
     * Set by the snapshot click and cleared in OnSnapshotComplete, so the "snapshot ok" tip
     * appears only for a snapshot the user asked for.
     */
    private boolean isClieck = false;
    /**
     * -1 while no playback channel is held; the START response sets it to the channel the device
     * returns (1 to 31), and STOP and END reset it to -1.
     */
    private int mPlaybackChannel = -1;
    /**
     * One of the MEDIA_STATE_* values. Because it is static, its value carries over to the next
     * instance of this activity, and setupViewInPortraitLayout reads it to pick the play button's
     * look.
     */
    private static int mMediaState = 0;

    private ImageView btnPlayPause, playback_caperture_button, playback_sound_button, button_recording;
    private boolean mIsListening = false;
    /**
     * Local handler ids: UI_TIMEOUT ends a search that got no answer, HANDLE_RESTART_PLAY waits
     * for the channel to be released before playing again, and HANDLE_GET_TIME_PIC asks for a
     * picture at the ruler time.
     */
    private final int UI_TIMEOUT = 339;
    private final int HANDLE_RESTART_PLAY = 10000;
    private final int HANDLE_GET_TIME_PIC = 9999;
    private ImageView btn_FullScreen, iv_back;
    private LinearLayout playback_tools_layout, layoutRecording;
    /**
     * Only ever set to 0 here; UIonclick shows the loading overlay while it is 0.
     */
    private int curPage = 0;
    private boolean hasMore = true;
    private RelativeLayout layout_loading, rl_monitor_layout, rl_monitor_wrap;
    private View refreshV;
    private String mDevUID, mDevUUID;
    private String mDevNickname;
    private long startTime;
    private ProgressBar recodingprogressBar;
    private ThreadTimer mThreadShowRecodTime;
    private long stopTime;
    private View view_cover;
    private TextView tvRecording;
    /**
     * Slots drawn on the ruler, filled from LISTEVENT_RESP and cleared when the date or the device
     * changes; selectPos indexes into this list.
     */
    private List<TimeSlot> vedioTimeSlot = new ArrayList<TimeSlot>();
    private ImageView iv_time_pic;
    private boolean isChangeDev = false;

    private RulerView rulerView;
    /**
     * Index of the slot picked by the last ruler release, or -1 while none is picked; commands
     * that need toByteArray are sent only when it is not -1.
     */
    private int selectPos = -1;

    /**
     * Last ruler position, in milliseconds, reported by the bar callbacks; actionUp and
     * HANDLE_GET_TIME_PIC match it against the slots.
     */
    private long currentTimeMillis;
    /**
     * Byte total announced by the picture header; picture data chunks add up in areadyRecSize
     * until the two are equal.
     */
    private int nTotal;
    private byte[] picData;
    private int areadyRecSize = 0;

    /**
     * Extras are read before initData because the camera lookup needs mDevUUID. Responses
     * triggered in initData reach the handler on the main thread, so they run only after onCreate
     * has bound the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playback_new_portrait);
        mCameraListener = this;
        getIntentData();
        initData();
        setupViewInPortraitLayout(DeviceInfoFragment.isRunSoft);
        // Target file for the recorded-picture chunks; the picture header response deletes it
        // before a new transfer.
        fielName = FileUtils.getSdCardPath() + "pic8.bat";
        // Registers for SearchBean events, which arrive in onEventMainThread; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Only the first camera whose UUID matches, ignoring case, is used. It gets this activity as
     * both listener kinds and has its event count reset.
     */
    private void initData() {
        for (MyCamera camera : DeviceInfoFragment.CameraList) {
            if (mDevUUID.equalsIgnoreCase(camera.getUUID())) {
                mCamera = camera;
                mCamera.registerIOTCListener(this);
                mCamera.SetCameraListener(this);
                // 重置事件计数
                mCamera.resetEventCount();
                // The system-time response starts the search chain: it sets timeZoomId and then
                // calls initEventList for today.
                mCamera.commandSMsgAVIoctrlGetSystemTimeReq();
                // An open session is kept; a connect is issued only when there is none.
                if (!mCamera.isSessionConnected())
                    mCamera.connect(mDevUID);
                break;
            }
        }
    }

    private String mViewAcc;
    private String mViewPwd;

    /**
     * With no extras, strings become empty, channel and event type become -1, and the event UUID
     * becomes null. With extras but a missing key, Bundle returns null for strings and 0 for ints.
     */
    private void getIntentData() {
        Bundle bundle = this.getIntent().getExtras();
        mDevUUID = bundle != null ? bundle.getString("dev_uuid") : "";
        mDevUID = bundle != null ? bundle.getString("dev_uid") : "";
        this.mDevNickname = bundle != null ? bundle.getString("dev_nickname") : "";
        mCameraChannel = bundle != null ? bundle.getInt("camera_channel") : -1;
        mViewAcc = bundle != null ? bundle.getString("view_acc") : "";
        mViewPwd = bundle != null ? bundle.getString("view_pwd") : "";
        mEvtType = bundle != null ? bundle.getInt("event_type") : -1;
        mEvtUUID = bundle != null ? bundle.getString("event_uuid") : null;
    }

    /**
     * EventBus calls this on the main thread for each posted SearchBean; msg picks the action: 1
     * chooses a date, 2 switches device, 3 goes full screen and 4 leaves it.
     */
    public void onEventMainThread(SearchBean bean) {
        if (bean.msg == 1) {
            // A picked date resets the page and empties the ruler before the new search, so slots
            // from the old day are not mixed in.
            AndroidUtils.DigCalendar(PlaybackNewActivity.this, new CallBackDate() {
                @Override
                public void resultOk(Object year, Object monthOfYear, Object dayOfMonth) {
                    curPage = 0;
                    vedioTimeSlot.clear();
                    rulerView.setVedioTimeSlot(vedioTimeSlot);
                    // initEventList subtracts one from the month part, so this relies on the
                    // callback giving a month counted from 1.
                    String date = year + "-" + monthOfYear + "-" + dayOfMonth;
                    initEventList(date);

                }
            });

        } else if (bean.msg == 2) {
            // Takes the new device from DeviceList at PreviewFragment.position. Only the fields
            // change here; onResume sees isChangeDev and reruns initData with the new UUID.
            DeviceInfo devInfo = DeviceInfoFragment.DeviceList.get(PreviewFragment.position);
            mDevUUID = devInfo.UUID;
            mDevUID = devInfo.getDev_uid();
            this.mDevNickname = devInfo.getDev_nickname();
            mCameraChannel = 0;
            mViewAcc = devInfo.getView_acc();
            mViewPwd = devInfo.getView_pwd();
            isChangeDev = true;
            Debug_Log.i("PlaybackActivity", "mDevUUID = " + mDevUUID + " mDevUID = " + mDevUID + " mDevNickName = " + mDevNickname
                    + " mCameraChannel = " + mCameraChannel + " mViewAcc = " + mViewAcc + " mViewPwd = " + mViewPwd + "isChangeDev = " + isChangeDev);
        } else if (bean.msg == 3) {
            // Full screen: the wrapper and the monitor both take the whole screen size, the
            // monitor's top margin drops to 0, and the back arrow and tools are raised above the
            // video.
            btn_FullScreen.setVisibility(View.GONE);
            iv_back.setVisibility(View.VISIBLE);
            rl_monitor_wrap.getLayoutParams().width = CUtils.getScreenWidth();
            rl_monitor_wrap.getLayoutParams().height = CUtils.getScreenHeight();
            ((RelativeLayout.LayoutParams) rl_monitor_layout.getLayoutParams()).topMargin = 0;
            rl_monitor_layout.getLayoutParams().width = CUtils.getScreenWidth();
            rl_monitor_layout.getLayoutParams().height = CUtils.getScreenHeight();
            showCover = true;
            iv_back.bringToFront();
            playback_tools_layout.bringToFront();
        } else if (bean.msg == 4) {
            // Back to the normal layout: the wrapper is 275dp high, and the monitor is 200dp high
            // with a 25dp top margin, so it sits inside the wrapper.
            btn_FullScreen.setVisibility(View.VISIBLE);
            iv_back.setVisibility(View.GONE);
            rl_monitor_wrap.getLayoutParams().width = CUtils.getScreenWidth();
            rl_monitor_wrap.getLayoutParams().height = CUtils.dip2px(275);

            rl_monitor_layout.getLayoutParams().width = CUtils.getScreenWidth();
            rl_monitor_layout.getLayoutParams().height = CUtils.dip2px(200);
            ((RelativeLayout.LayoutParams) rl_monitor_layout.getLayoutParams()).topMargin = CUtils.dip2px(25);
            showCover = true;
            playback_tools_layout.bringToFront();
        }
    }

    /**
     * Stops the device playback and closes the playback channel before releasing the monitor and
     * the handler.
     */
    @Override
    protected void onDestroy() {
        if (mCamera != null) {
            Debug_Log.i("LDF", " ==== 242 onDestroy ====");
            mCamera.unregisterIOTCListener(this);
            // A STOP command goes out only when a slot is picked, because toByteArray reads the
            // picked slot; the channel is closed in either case.
            if (mPlaybackChannel > 0) {
                Debug_Log.i("PlaybackActivity", "==== quit stop====");
                if (vedioTimeSlot.size() > 0 && selectPos != -1)
                    mCamera.commandRecordPlayControl(mCameraChannel, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP, 0, toByteArray());
                mCamera.stop(mPlaybackChannel);
                mPlaybackChannel = -1;
            }
        }
        if (mVideoMonitor != null)
            mVideoMonitor.TK_deattachCamera();
        // Drops pending timeouts, restarts and tip runnables, so none of them run after the views
        // are gone.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {

        // The ImageView is emptied before the bitmap is recycled, so it never draws a recycled
        // bitmap.
        if (bitmap != null) {
            iv_time_pic.setImageResource(0);
            bitmap.recycle();
        }
        super.onStop();
    }

    /**
     * Pauses device playback, stops audio, detaches the monitor and ends any running recording
     * while the activity is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            if (mCamera != null) {
                // PAUSE needs a picked slot, because toByteArray reads it.
                if (vedioTimeSlot.size() > 0 && selectPos != -1) {
                    mCamera.commandRecordPlayControl(mCameraChannel, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE, 0, toByteArray());
                    // Only a held playback channel answers the PAUSE, and that answer enables the
                    // button again.
                    if (btnPlayPause != null && mPlaybackChannel > 0) {
                        btnPlayPause.setSelected(false);
                        btnPlayPause.setEnabled(false);
                    }
                }
            }
            // 停止监听
            mCamera.stopListening(mPlaybackChannel);
            // The monitor is attached again in onResume.
            if (mVideoMonitor != null)
                mVideoMonitor.TK_deattachCamera();
            // Recording cannot go on with the monitor detached, so it is ended with the normal end
            // tip.
            if (mIsRecording) {
                deInitiRecord(button_recording);
            }
        }
    }

    /**
     * Attaches the monitor to the current playback channel again and registers for callbacks once
     * more.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mCamera != null) {
            if (mVideoMonitor != null)
                mVideoMonitor.TK_attachCamera(mCamera,
                        mPlaybackChannel);
            mCamera.registerIOTCListener(this);
        }
        // The cover goes back over the video, and isHasClick is reset so incoming frames do not
        // lift it until the user starts playback.
        showCover = true;
        isHasClick = false;
        view_cover.setVisibility(View.VISIBLE);
        Log.i("LDF", " 316 onResume " + mPlaybackChannel + "  isChangeDev = " + isChangeDev);
        // A device switch from SearchBean msg 2 is applied here: the ruler is emptied, the old
        // camera is released, and initData looks up the camera for the new UUID.
        if (isChangeDev) {
            isChangeDev = false;
            vedioTimeSlot.clear();
            rulerView.setVedioTimeSlot(vedioTimeSlot);
            if (mCamera != null)
                mCamera.unregisterIOTCListener(this);
            initData();
        }
    }

    /**
     * Called by HANDLE_RESTART_PLAY once no channel is held. It asks the device to play the picked
     * slot from its chosen time and resets audio to off.
     */
    private void startPlayVedio() {
        if (mCamera != null) {
            // With no slot picked no command goes out, so only the 5-second check below restores
            // the button.
            if (vedioTimeSlot.size() > 0 && selectPos != -1)
                mCamera.commandRecordPlayControl(mCameraChannel, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START,
                        0, toByteArray());
            // OPENING is what the START response checks before it accepts a channel.
            mMediaState = MEDIA_STATE_OPENING;
            btnPlayPause.setEnabled(false);
            playback_sound_button.setSelected(false);
            mIsListening = false;
            // After 5 seconds with no channel and the state still OPENING, the state falls back to
            // STOPPED, a timeout toast is shown and the play button works again.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mPlaybackChannel < 0
                            && mMediaState == MEDIA_STATE_OPENING) {
                        mMediaState = MEDIA_STATE_STOPPED;
                        Toast.makeText(PlaybackNewActivity.this,
                                getText(R.string.tips_play_record_timeout), Toast.LENGTH_SHORT).show();
                        if (btnPlayPause != null) {
                            btnPlayPause.setSelected(true);
                            btnPlayPause.setEnabled(true);
                        }
                    }
                }
            }, 5000);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Back in landscape turns the screen to portrait and consumes the key; in portrait it leaves
     * the activity as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i("LDF", " PlayBackNewActivty.inkeyDown = ");
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Debug_Log.i("PlaybackActivity", "==== onKeyDown SCREEN_ORIENTATION_SENSOR_PORTRAIT====");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds every view and its listener. The video monitor exists only with soft decoding;
     * otherwise mVideoMonitor stays null, which is why its users check it for null.
     */
    private void setupViewInPortraitLayout(boolean isSoftDecoding) {
        setContentView(R.layout.playback_new_portrait);
        txtEventType = (TextView) findViewById(R.id.txtEventType);
        txtResolution = (TextView) findViewById(R.id.txtResolution);
        txtFrameRate = (TextView) findViewById(R.id.txtFrameRate);
        txtBitRate = (TextView) findViewById(R.id.txtBitRate);

        playback_caperture_button = (ImageView) findViewById(R.id.playback_caperture_button);
        playback_caperture_button.setOnClickListener(btnOnClick);
        recording_tip = (TextView) findViewById(R.id.recording_tip);

        playback_sound_button = (ImageView) findViewById(R.id.playback_sound_button);
        playback_sound_button.setSelected(false);
        playback_sound_button.setOnClickListener(btnOnClick);

        btnPlayPause = (ImageView) findViewById(R.id.playback_paly_ctrl_button);
        btnPlayPause.setOnClickListener(btnOnClick);
        btnPlayPause.setSelected(true);

        button_recording = (ImageView) findViewById(R.id.preview_toolbar_record);
        button_recording.setOnClickListener(btnOnClick);

        progress = (ProgressBar) findViewById(R.id.progressBar);

        txtEventType.setText(DeviceInfoFragment.getEventType(this, mEvtType, false));
        btn_FullScreen = (ImageView) this.findViewById(R.id.btn_FullScreen);
        btn_FullScreen.setOnClickListener(clickFullScreen);
        layoutSoftMonitor = (RelativeLayout) findViewById(R.id.layoutSoftMonitor);
        rl_monitor_layout = (RelativeLayout) findViewById(R.id.rl_monitor_layout);
        rl_monitor_wrap = (RelativeLayout) findViewById(R.id.rl_monitor_wrap);

        iv_back = (ImageView) this.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(btnOnClick);
        playback_tools_layout = (LinearLayout) findViewById(R.id.playback_tools_layout);

        // isRunSoft comes from DeviceInfoFragment; with hard decoding the soft monitor layout is
        // hidden and never bound.
        if (isSoftDecoding) {
            layoutSoftMonitor.setVisibility(View.VISIBLE);
            mVideoMonitor = (VideoMonitor) findViewById(R.id.softMonitor);
        } else
            layoutSoftMonitor.setVisibility(View.GONE);

        // Attaches the monitor only when a playback channel is already held.
        if (mPlaybackChannel >= 0)
            mVideoMonitor.TK_attachCamera(mCamera,
                    mPlaybackChannel);

        // The button is "selected" while nothing plays and "not selected" while a clip opens or
        // plays; the responses in the handler follow the same rule.
        if (mMediaState == MEDIA_STATE_OPENING
                || mMediaState == MEDIA_STATE_PLAYING)
            btnPlayPause.setSelected(false);
        else
            btnPlayPause.setSelected(true);
        layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
        refreshV = findViewById(R.id.refreshV);

        iv_time_pic = (ImageView) findViewById(R.id.iv_time_pic);
        recodingprogressBar = (ProgressBar) findViewById(R.id.recodingprogressBar);
        view_cover = findViewById(R.id.view_cover);
        tvRecording = (TextView) findViewById(R.id.tvRecording);
        layoutRecording = (LinearLayout) findViewById(R.id.layoutRecording);
        // The refresh view appears after a failed session or channel; tapping it reconnects the
        // same UID with this activity registered again. The START response with result 0 also
        // triggers it.
        refreshV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshV.setVisibility(View.GONE);
                layout_loading.setVisibility(View.VISIBLE);
                if (mCamera != null) {
                    mCamera.disconnect();
                    mCamera.registerIOTCListener(PlaybackNewActivity.this);
                    mCamera.connect(mDevUID);
                }
            }
        });
        initRuler();


    }


    /**
     * Wires the ruler: the bar callbacks keep currentTimeMillis up to date, and actionUp turns
     * that time into a slot choice and a restart of playback.
     */
    private void initRuler() {
        rulerView = (RulerView) this.findViewById(R.id.ruler_view);

        rulerView.setOnSelectedTimeListener(new OnSelectedTimeListener() {

            @Override
            public void onMinTime() {

            }

            @Override
            public void onMaxTime() {

            }

            @Override
            public void onDragging(long startMills, long endMills) {

            }
        });

        //选中的时间回调，
        rulerView.setOnBarMoveListener(new OnBarMoveListener() {
            // The finger is lifted: the first slot holding the ruler time is picked. If the time
            // falls outside all slots nothing happens, and the old selection stays.
            @Override
            public void actionUp() {
                // A release that comes soon after another drops the earlier pending restart, so
                // only the latest position is played.
                handler.removeMessages(HANDLE_RESTART_PLAY);
                // Example: a slot from 10:00:00 to 10:05:00 and a release at 10:02:30 picks that
                // slot and stores 10:02:30 as its current time, which toByteArray later sends.
                for (int i = 0; i < vedioTimeSlot.size(); i++) {
                    TimeSlot timeSlot = vedioTimeSlot.get(i);
                    if (currentTimeMillis < timeSlot.startTime
                            || currentTimeMillis > timeSlot.endTime)
                        continue;
                    isHasClick = true;
                    selectPos = i;
                    timeSlot.currentTime = currentTimeMillis;
                    // cmdStoping keeps a second STOP from going out before the first STOP response
                    // has cleared it.
                    if (mPlaybackChannel >= 0 && selectPos != -1 && !cmdStoping) {
                        cmdStoping = true;
                        mCamera.commandRecordPlayControl(mCameraChannel, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP,
                                0, toByteArray());
                    }
                    // Restart happens through HANDLE_RESTART_PLAY, which waits for the STOP response to
                    // release the channel before calling startPlayVedio.
                    handler.sendEmptyMessageDelayed(HANDLE_RESTART_PLAY, 500);
                    break;
                }


            }

            @Override
            public void onBarMoveFinish(long currentTime) {
                // onBarMoveFinish, onBarMoving and onDragBar all only store the latest ruler time.
                currentTimeMillis = currentTime;
            }

            @Override
            public void onBarMoving(long currentTime) {
                currentTimeMillis = currentTime;
            }

            @Override
            public void onDragBar(boolean fromUser, long currentTime) {
                currentTimeMillis = currentTime;
            }

            @Override
            public void onMoveExceedStartTime() {
                // Past the start or end of the ruler, the time is set from the first slot in the
                // list: its start here, its end below.
                if (vedioTimeSlot != null && vedioTimeSlot.size() > 0)
                    currentTimeMillis = vedioTimeSlot.get(0).getStartTimeMillis();
            }

            @Override
            public void onMoveExceedEndTime() {
                if (vedioTimeSlot != null && vedioTimeSlot.size() > 0)
                    currentTimeMillis = vedioTimeSlot.get(0).getEndTimeMillis();

            }

            @Override
            public void onMinScale() {

            }

            @Override
            public void onMaxScale() {

            }
        });

    }

    /**
     * Asks the device for events between the two times and arms the 20-second search timeout; the
     * logged times are local times of day.
     */
    private void searchEventList(long startTime, long stopTime) {
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Log.i("LDF", " startiime = " + format.format(new Date(startTime)));
        Log.i("LDF", " stopTime = " + format.format(new Date(stopTime)));
        if (mCamera != null) {
            Log.i("LDF", " uid = " + mCamera.getUID());
            // Armed before the request so that a fast LISTEVENT_RESP can still cancel it.
            UIonclick(UI_TIMEOUT);
            mCamera.commandListEventReq(startTime, stopTime, 0, mCameraChannel);
        }
    }

    /**
     * Removing the pending message first makes repeated calls restart one 20-second countdown
     * rather than stack several; the result is shown in UIhandler when no answer cancels it.
     */
    private void UIonclick(int what) {
        if (curPage == 0)
            layout_loading.setVisibility(View.VISIBLE);
        handler.removeMessages(what);
        handler.sendEmptyMessageDelayed(what, 20 * 1000);
    }


    private boolean mIsRecording = false;
    /**
     * Hides the "recording ended" tip; deInitiRecord posts it 2 seconds after showing the tip.
     */
    private Runnable delayRun = new Runnable() {

        @Override
        public void run() {
            recording_tip.setVisibility(View.GONE);
        }
    };
    /**
     * Messaged by the recording thread once startRecording succeeds; it runs on the main thread,
     * swaps the wait spinner for the recording bar and starts the elapsed-time counter.
     */
    private Handler hWaitForRecording = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            recodingprogressBar.setVisibility(View.GONE);
            layoutRecording.setVisibility(View.VISIBLE);
            mThreadShowRecodTime = new ThreadTimer();
            mThreadShowRecodTime.start();

        }
    };

    private static boolean isSDCardValid() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Free space on external storage in whole megabytes, or -1 below API 18, where the record
     * click then always refuses with the size tip.
     */
    private long getAvailaleSize() {
        File file = Environment.getExternalStorageDirectory();
        long freeSpace = -1L;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) { // API 18
            StatFs statfs = new StatFs(file.getPath());
            long blockSize = statfs.getBlockSizeLong();
            long nAvailaBlock = statfs.getAvailableBlocksLong();
            // Example: 4096-byte blocks and 100000 free blocks give 409,600,000 bytes, which is
            // 390 MB after the two integer divisions.
            freeSpace = blockSize * nAvailaBlock / 1024 / 1024;// MB
        }
        return freeSpace;
    }


    /**
     * Ends a running recording and does nothing otherwise; the views are reset at once, while
     * stopRecording runs on its own thread.
     */
    private void deInitiRecord(View btnRecord) {

        if (mIsRecording) {
            btnRecord.setSelected(false);
            recodingprogressBar.setVisibility(View.GONE);
            playback_caperture_button.setEnabled(true);
            layoutRecording.setVisibility(View.GONE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mCamera.stopRecording();
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }).start();

            // Stopping the counter thread keeps it from posting more time updates or a second end
            // at the 3-minute limit.
            if (mThreadShowRecodTime != null)
                mThreadShowRecodTime.stopThread();
            mIsRecording = false;
            recording_tip.setText(getText(R.string.live_record_end));
            recording_tip.setVisibility(View.VISIBLE);
            // Dropping any earlier hide makes the new tip stay for the full 2 seconds.
            reMoveDelayRun();
            handler.postDelayed(delayRun, 2000);
        }
    }

    private void reMoveDelayRun() {
        if (delayRun != null) {
            handler.removeCallbacks(delayRun);
        }
    }

    /**
     * Builds the video file name from the current local time with two-digit fields: month 3
     * becomes "03", and 9:05:02 becomes "090502", joined to the date with "_". Milliseconds are
     * not part of the name.
     */
    private static String getFileNameWithTime2() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int millisecond = calendar.get(Calendar.MILLISECOND);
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
        return sb.toString();
    }

    /**
     * Hides the wait spinner and the tip before a record click shows its own state.
     */
    private void deinittipbar() {
        recodingprogressBar.setVisibility(View.GONE);
        recording_tip.setVisibility(View.GONE);
    }

    /**
     * Same name as getFileNameWithTime2 but ending in ".png", used for snapshots; two snapshots
     * within the same second get the same name.
     */
    private static String getFileNameWithTime() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int millisecond = calendar.get(Calendar.MILLISECOND);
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

    /**
     * Counts recording time: the loop checks the clock without sleeping, and once at least a
     * second has passed it adds that time and posts the "MM:SS" text to the main thread.
     */
    private class ThreadTimer extends Thread {
        long mCurrentTime = 0;
        long mLastTime = 0;
        long mTime = 0;
        String mShow;
        public boolean mIsRunning = false;
        Time time = new Time();

        public void stopThread() {
            mIsRunning = false;
        }

        @Override
        public void run() {
            mIsRunning = true;
            while (mIsRunning) {
                mCurrentTime = System.currentTimeMillis();
                // mLastTime starts at 0, so the first pass sees a gap of 2 seconds or more and
                // adds nothing; counting starts from that pass.
                if (mCurrentTime - mLastTime >= 1000) {
                    // A gap of 2 seconds or more adds nothing; a gap from 1 up to 2 seconds adds
                    // the real time, for example 1004 ms.
                    if (mCurrentTime - mLastTime >= 2000) {
                        mTime += 0;
                    } else {
                        mTime += mCurrentTime - mLastTime;
                    }
                    time.set(mTime);
                    mShow = time.format("%M:%S");
                    // The runnable reads the shared mShow and mTime when it runs 100 ms later, not
                    // their values at posting time.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tvRecording.setText(mShow);
                            // 3 * 60 * 1000 is 180,000 ms; at or past it the recording is ended
                            // just as if the button had been pressed.
                            if (mTime >= 3 * 60 * 1000 && mIsRecording)//限制最大录像时间3分钟
                                deInitiRecord(button_recording);
                        }
                    }, 100);

                    mLastTime = mCurrentTime;

                }
            }
        }

        /**
         * The void return makes this an ordinary method, not a constructor; the implicit
         * no-argument constructor builds the thread.
         */
        public void ThreadTimer() {
        }

    }

    /**
     * Set when the user asks for playback, through the play button or a ruler release; only then
     * may a received frame remove the cover.
     */
    private boolean isHasClick = false;
    /**
     * Values for mMediaState. OPENING waits for the START response; PAUSED and PLAYING swap on
     * each PAUSE response; END follows the device's end-of-record message.
     */
    private static final int MEDIA_STATE_STOPPED = 0;
    private static final int MEDIA_STATE_PLAYING = 1;
    private static final int MEDIA_STATE_PAUSED = 2;
    private static final int MEDIA_STATE_OPENING = 3;
    private static final int MEDIA_STATE_END = 4;

    /**
     * Asks for landscape unless it is already the requested orientation; the back arrow asks for
     * portrait again.
     */
    private View.OnClickListener clickFullScreen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    };

    /**
     * One listener for record, back, snapshot, play/pause and sound, chosen by view id.
     */
    private View.OnClickListener btnOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.preview_toolbar_record:
                    deinittipbar();
                    if (!mIsRecording) {
                        // Recording needs more than 300 MB free, as reported by getAvailaleSize.
                        if (getAvailaleSize() > 300) {
                            recodingprogressBar.setVisibility(View.VISIBLE);
                            // The codec of the playback channel must be H264 or the value 80; any
                            // other codec only shows the format tip.
                            if (mCamera.getVideoCodecId(mPlaybackChannel) == AVIOCTRLDEFs.MEDIA_CODEC_VIDEO_H264
                                    || mCamera.getVideoCodecId(mPlaybackChannel) == 80) {
                                playback_caperture_button.setEnabled(false);
                                mIsRecording = true;
                                // Audio is started together with recording, keeping the current
                                // audio choice.
                                mCamera.startListening(mPlaybackChannel, mIsListening);
                                v.setSelected(true);

                                // Builds Record/<uid>/CH<channel+1> on external storage; mkdir
                                // makes only one level, so each parent is made first. Channel 0
                                // gives CH1.
                                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                        + "/Record/");
                                File file2 = new File(file.getAbsolutePath() + File.separator + mDevUID);
                                File file3 = new File(file2.getAbsolutePath() + File.separator + "CH" + (mCameraChannel + 1));
                                if (!file.exists())
                                    try {
                                        file.mkdir();
                                    } catch (SecurityException Ex) {
                                    }
                                if (!file2.exists())
                                    try {
                                        file2.mkdir();
                                    } catch (SecurityException Ex) {
                                    }
                                if (!file3.exists())
                                    try {
                                        file3.mkdir();
                                    } catch (SecurityException Ex) {
                                    }
                                // Example: a name ending "_090502.mp4" gives a thumbnail ending
                                // "_090502.png"; the name holds only digits, "_" and the
                                // extension, so replace changes the extension only.
                                final String fileName = getFileNameWithTime2();
                                final String videoPath = file3.getAbsolutePath() + File.separator + fileName;
                                mImgFilePath = file3.getAbsolutePath() + File.separator + fileName.replace("mp4", "png");
                                // startRecording runs off the main thread; success continues in
                                // hWaitForRecording, failure in deInitiRecord posted back to the
                                // main thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mCamera != null
                                                && mCamera.startRecording(videoPath, true)) {
                                            // The camera listener is cleared while recording; the
                                            // snapshot click sets it back.
                                            mCamera.SetCameraListener(null);
                                            mCamera.setThumbnailPath(videoPath, PlaybackNewActivity.this);
                                            hWaitForRecording.sendEmptyMessage(0);
                                        } else {
                                            // A failed start ends the recording state again.
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    deInitiRecord(v);
                                                }
                                            });
                                        }

                                    }
                                }).start();
                            } else {
                                recodingprogressBar.setVisibility(View.GONE);
                                Toast.makeText(PlaybackNewActivity.this, R.string.recording_tips_format,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else
                            Toast.makeText(PlaybackNewActivity.this, R.string.recording_tips_size,
                                    Toast.LENGTH_SHORT).show();
                    } else {
                        // A click while recording ends it; the STOP and END responses also reach
                        // this branch through performClick.
                        deInitiRecord(v);
                    }
                    break;
                // Leaves full screen by asking for portrait, only when landscape was the requested
                // orientation.
                case R.id.iv_back:
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case R.id.playback_caperture_button:
                    // Marks the coming snapshot as requested by the user, which OnSnapshotComplete
                    // needs before it shows the tip.
                    isClieck = true;
                    recording_tip.setVisibility(View.GONE);
                    if (isSDCardValid()) {

                        // Snapshots go to Snapshot/<uid>/REPLAY<channel+1>, each folder level made
                        // in turn as for recordings.
                        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                + "/Snapshot/");
                        File file2 = new File(file.getAbsolutePath() + File.separator + mDevUID);
                        File file3 = new File(file2.getAbsolutePath() + File.separator + "REPLAY"
                                + (mCameraChannel + 1));
                        if (!file.exists())
                            try {
                                file.mkdir();
                            } catch (SecurityException Ex) {
                            }
                        if (!file2.exists())
                            try {
                                file2.mkdir();
                            } catch (SecurityException Ex) {
                            }
                        if (!file3.exists())
                            try {
                                file3.mkdir();
                            } catch (SecurityException Ex) {
                            }

                        mImgFilePath = file3.getAbsolutePath() + File.separator
                                + getFileNameWithTime();
                        Log.d("temp", "++++++++++++0+++++++++++" + mImgFilePath);
                        if (mCamera != null) {
                            Log.i("LDF", "  playback_caperture_button  " + isClieck);
                            // Registers this activity again, since a started recording set the
                            // listener to null, so that OnSnapshotComplete is called for this
                            // snapshot.
                            mCamera.SetCameraListener(mCameraListener);
                            mCamera.setSnapshot(PlaybackNewActivity.this, mPlaybackChannel, mImgFilePath);
                        }
                    }
                    break;
                case R.id.playback_paly_ctrl_button:
                    // The button stays disabled until a PLAYCONTROL response or the 5-second check
                    // enables it again.
                    isHasClick = true;
                    btnPlayPause.setEnabled(false);
                    // With no channel held, a START is sent just as in startPlayVedio, except that
                    // the audio state is left as it is.
                    if (mPlaybackChannel < 0) {
                        if (mCamera != null) {
                            if (vedioTimeSlot.size() > 0 && selectPos != -1)
                                mCamera.commandRecordPlayControl(mCameraChannel, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START,
                                        0, toByteArray());
                            mMediaState = MEDIA_STATE_OPENING;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mPlaybackChannel < 0
                                            && mMediaState == MEDIA_STATE_OPENING) {
                                        mMediaState = MEDIA_STATE_STOPPED;
                                        Toast.makeText(PlaybackNewActivity.this,
                                                getText(R.string.tips_play_record_timeout),
                                                Toast.LENGTH_SHORT).show();
                                        if (btnPlayPause != null) {
                                            btnPlayPause.setSelected(true);
                                            btnPlayPause.setEnabled(true);
                                        }

                                    }
                                }
                            }, 5000);
                        }
                    } else {
                        // With a channel held the same button sends PAUSE; the response switches
                        // between PLAYING and PAUSED.
                        if (mCamera != null)
                            if (vedioTimeSlot.size() > 0 && selectPos != -1)
                                mCamera.commandRecordPlayControl(mCameraChannel, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE, 0, toByteArray());
                    }
                    break;
                case R.id.playback_sound_button:
                    // The button is disabled for 500 ms after each toggle, so quick taps cannot
                    // start and stop audio out of order.
                    playback_sound_button.setEnabled(false);
                    if (mIsListening) {
                        mCamera.stopListening(mPlaybackChannel);
                        mIsListening = false;
                        playback_sound_button.setSelected(false);
                    } else {
                        mIsListening = true;
                        mCamera.startListening(mPlaybackChannel, mIsListening);
                        playback_sound_button.setSelected(true);
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playback_sound_button.setEnabled(true);
                        }
                    }, 500);
                    break;
            }
        }
    };

    private String mEvtUUID;

    /**
     * True while the cover over the video is up; receiveFrameData clears it when it removes the
     * cover, and resume and the full-screen switches set it again.
     */
    private boolean showCover = true;

    /**
     * Picture decoded from the recorded-picture file; it is recycled before a new request and in
     * onStop.
     */
    private Bitmap bitmap;

    /**
     * Runs when the 20-second search timeout fires: it hides the loading overlay and shows a
     * timeout dialog whose buttons do nothing more.
     */
    private void UIhandler() {
        layout_loading.setVisibility(View.GONE);
        AndroidUtils.DigSetError(PlaybackNewActivity.this, getText(R.string.txtTimeout).toString(), new AndroidUtils.CallBackCDiglog() {

            @Override
            public void resultOk() {
            }

            @Override
            public void resultCancel() {
            }
        });
    }

    /**
     * One event from the device's event list: channel byte, event type, device time, read status
     * and recorded seconds, plus a thumbnail when one is stored on the phone.
     */
    public class EventInfo {
        public static final int EVENT_UNREADED = 0;
        public static final int EVENT_READED = 1;
        public static final int EVENT_NORECORD = 2;

        public int mChannel;
        public int EventType;
        public long Time;
        public AVIOCTRLDEFs.STimeDay EventTime;
        /**
         * Status uses the three EVENT_* values above.
         */
        public int EventStatus; // 0, unchecked; 1, checked; 2, no record
        public Drawable dra;
        public long rsec;

        /**
         * Random per object, so two events with the same time still have different ids.
         */
        private UUID m_uuid;

        /**
         * Each constructor gives a new random UUID; this one takes plain milliseconds in place of
         * a device time.
         */
        public EventInfo(int ch, int evtType, long time, int evtSts, long rsec) {
            m_uuid = UUID.randomUUID();
            this.mChannel = ch;
            this.EventType = evtType;
            this.Time = time;
            this.EventStatus = evtSts;
            this.rsec = rsec;
        }

        public EventInfo(int ch, int evtType, AVIOCTRLDEFs.STimeDay time, int evtSts, long rsec) {
            m_uuid = UUID.randomUUID();
            this.mChannel = ch;
            this.EventType = evtType;
            this.EventTime = time;
            this.EventStatus = evtSts;
            this.rsec = rsec;
        }

        /**
         * Used when a thumbnail file for the event exists in the app's files folder.
         */
        public EventInfo(int ch, int evtType, AVIOCTRLDEFs.STimeDay time, int evtSts, Drawable dra, long rsec) {
            m_uuid = UUID.randomUUID();
            this.mChannel = ch;
            this.EventType = evtType;
            this.EventTime = time;
            this.EventStatus = evtSts;
            this.dra = dra;
            this.rsec = rsec;
        }

        public String getUUID() {
            return m_uuid.toString();
        }
    }

    /**
     * True from a ruler-triggered STOP until its response, so only one STOP is in flight.
     */
    private boolean cmdStoping = false;

    /**
     * Session results are acted on twice: the posted runnable changes the UI on the handler's
     * thread, and the same code is also sent as msg.what for the handler's numeric cases.
     */
    @Override
    public void receiveSessionInfo(final Camera camera, final int resultCode) {
        if (mCamera == camera) {
            // The handler was created in a field of this activity, so it runs on the main thread;
            // mCamera is checked again there because a device switch can replace it in between.
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCamera == camera) {
                        if (resultCode != 1) {
                            // Code 2 with a connected session starts the default AV channel with
                            // the view account and password; any other code except 1 hides the
                            // loading overlay and offers a refresh.
                            if (resultCode == 2 && camera.isSessionConnected()) {
                                camera.start(Camera.DEFAULT_AV_CHANNEL, mViewAcc, mViewPwd);
                            } else {
                                if (layout_loading != null) {
                                    layout_loading.setVisibility(View.GONE);
                                }
                                if (refreshV != null) {
                                    refreshV.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            });

            // In the handler, code 2 asks for the device time when the time zone is still unknown,
            // and codes 3 to 6 cancel the search timeout.
            Bundle bundle = new Bundle();
            Message msg = this.handler.obtainMessage();
            msg.what = resultCode;
            msg.setData(bundle);
            this.handler.sendMessage(msg);
        }
    }

    @Override
    public void receiveChannelInfo(final Camera camera, final int avChannel, final int resultCode) {
        if (mCamera == camera) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCamera == camera) {
                        if (resultCode != 1) {
                            if (resultCode == 2 && camera.isSessionConnected()) {
                                if (layout_loading != null) {
                                    layout_loading.setVisibility(View.GONE);
                                }
                            } else {
                                if (layout_loading != null) {
                                    layout_loading.setVisibility(View.GONE);
                                }
                                if (refreshV != null) {
                                    refreshV.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            });

            Bundle bundle = new Bundle();
            bundle.putInt("sessionChannel", avChannel);
            Message msg = this.handler.obtainMessage();
            msg.what = resultCode;
            msg.setData(bundle);
            this.handler.sendMessage(msg);
        }
    }

    @Override
    public void debugSessionInfo(Camera camera, int nStep) {
    }

    @Override
    public void debugChannelInfo(Camera camera, int avChannel, int nStep) {
    }

    @Override
    public void debugIOCtrlData(Camera camera, int avChannel, int nStep, int dataSize, byte[] data) {
    }

    /**
     * Frame statistics are passed on only for the current playback channel, under
     * STS_CHANGE_CHANNEL_STREAMINFO.
     */
    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate,
                                 int onlineNm, int frameCount,
                                 int incompleteFrameCount) {
        if (mCamera == camera && avChannel == mPlaybackChannel) {
            Bundle bundle = new Bundle();
            bundle.putInt("sessionChannel", avChannel);
            bundle.putInt("videoFPS", frameRate);
            bundle.putLong("videoBPS", bitRate);
            bundle.putInt("frameCount", frameCount);
            bundle.putInt("inCompleteFrameCount", incompleteFrameCount);
            Message msg = this.handler.obtainMessage();
            msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
            msg.setData(bundle);
            this.handler.sendMessage(msg);
        }
    }

    /**
     * Each IO control reply becomes a message whose what is the reply type and whose "data" is the
     * raw payload; all parsing happens in the handler.
     */
    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        if (mCamera == camera) {
            Bundle bundle = new Bundle();
            bundle.putInt("sessionChannel", avChannel);
            bundle.putByteArray("data", data);
            Message msg = new Message();
            msg.what = avIOCtrlMsgType;
            msg.setData(bundle);
            this.handler.sendMessage(msg);
        }
    }

    /**
     * Searches today, using the phone's date.
     */
    private void initEventList() {
        Date date = new Date();
        initEventList(new SimpleDateFormat("yyyy-MM-dd").format(date));
    }

    // date is "year-month-day"; searches the whole day
    private void initEventList(String date) {
        // Expects exactly three numeric parts; a part that is not a number throws
        // NumberFormatException.
        String[] parts = date.split("-");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.valueOf(parts[0]));
        calendar.set(Calendar.MONTH, Integer.valueOf(parts[1]) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(parts[2]));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Start of the chosen day at 00:00:00 in the phone's time zone.
        startTime = calendar.getTimeInMillis();
        // 86,400,000 ms minus 1000 ms puts the stop time at 23:59:59 of the same day.
        stopTime = 24 * 60 * 60 * 1000L + startTime - 1000L;
        searchEventList(startTime, stopTime);
    }

    /**
     * Lifts the cover on the first frame after the user asked for playback; showCover set to false
     * stops further posts once that runnable has run.
     */
    @Override
    public void receiveFrameData(Camera camera, final int avChannel, int avFrameType, int samples, boolean showTime) {
        Debug_Log.i("AAAA", "avChannel=" + avChannel + "------mPlay=" + mPlaybackChannel);
        Log.i("LDF", " 3receiveFrameData showCover " + showCover);
        if (showCover && isHasClick) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view_cover.setVisibility(View.GONE);
                    showCover = false;
                }
            });
        }
    }


    @Override
    public void receiveFrameDataForMediaCodec(Camera camera,
                                              int avChannel, byte[] buf, int length,
                                              int nWidth, byte[] sps, boolean showTime, int frameSize) {
    }

    /**
     * Hides the progress spinner once the monitor reports it is ready; the change is posted to the
     * main thread.
     */
    @Override
    public void monitorIsReady() {
        if (progress != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progress.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void zoomSurface(float factor) {

    }

    /**
     * Runs on the main thread. It handles the local ids, the IO control replies forwarded by
     * receiveIOCtrlData and the session result codes, all told apart only by msg.what.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Null for messages sent without a "data" entry, so the branches that read it rely on
            // IO control replies having filled it.
            byte[] data = bundle.getByteArray("data");
            // Shows the "snapshot ok" tip for 2 seconds, first dropping any hide still pending.
            if (msg.what == STS_SNAPSHOT_SCANED) {
                recording_tip.setText(getText(R.string.tips_snapshot_ok));
                recording_tip.setVisibility(View.VISIBLE);
                reMoveCut();
                handler.postDelayed(cutDelayRun, 2000);
            } else if (msg.what == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP) {
                // The reply holds the command as a little-endian int in bytes 0 to 3 and its
                // result in bytes 4 to 7.
                int command = Packet.byteArrayToInt_Little(data, 0);
                int result = Packet.byteArrayToInt_Little(data, 4);
                Debug_Log.i("LDF", "command = " + command + "----result = " + result);
                switch (command) {
                    case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE:
                        System.out.println("AVIOCTRL_RECORD_PLAY_PAUSE");

                        // Each PAUSE reply swaps PLAYING and PAUSED while a channel is held; in
                        // any other state nothing changes and the button stays disabled.
                        if (mPlaybackChannel > 0 && mCamera != null) {
                            if (mMediaState == MEDIA_STATE_PAUSED) {
                                mMediaState = MEDIA_STATE_PLAYING;
                                if (btnPlayPause != null) {
                                    btnPlayPause.setSelected(false);
                                    btnPlayPause.setEnabled(true);
                                }
                                if (mVideoMonitor != null)
                                    mVideoMonitor.TK_attachCamera(mCamera, mPlaybackChannel);
                            } else if (mMediaState == MEDIA_STATE_PLAYING) {
                                mMediaState = MEDIA_STATE_PAUSED;
                                if (btnPlayPause != null) {
                                    btnPlayPause.setSelected(true);
                                    btnPlayPause.setEnabled(true);
                                }
                            }
                            Log.i("LDF", " AVIOCTRL_RECORD_PLAY_PAUSE = ");
                            // The monitor is detached when the toggle has landed on PAUSED, and
                            // attached again above on resume.
                            if (mVideoMonitor != null && mMediaState == MEDIA_STATE_PAUSED) {
                                mVideoMonitor.TK_deattachCamera();
                            }
                        }
                        break;
                    case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START:
                        Log.i("LDF", " AVIOCTRL_RECORD_PLAY_START ");
                        System.out.println("AVIOCTRL_RECORD_PLAY_START");
                        // A START reply is taken only while OPENING, so a late reply after the
                        // 5-second timeout is ignored.
                        if (mMediaState == MEDIA_STATE_OPENING) {
                            // Result 0 triggers the refresh view's reconnect; no channel is set,
                            // so the pending 5-second check then reports a timeout.
                            if (result == 0) {
                                refreshV.performClick();
                            } else if (result > 0 && result <= 31) {
                                mPlaybackChannel = result;
                                mMediaState = MEDIA_STATE_PLAYING;
                                if (mCamera != null) {
                                    mCamera.start(
                                            mPlaybackChannel,
                                            mViewAcc,
                                            mViewPwd);
                                    mCamera.startShow(mPlaybackChannel, false,
                                            DeviceInfoFragment.isRunSoft, false);
                                    Log.i("LDF", " play  mPlaybackChannel = " + mPlaybackChannel);
                                    if (mVideoMonitor != null)
                                        mVideoMonitor.TK_attachCamera(mCamera,
                                                mPlaybackChannel);
                                }
                            } else {
                                Toast.makeText(PlaybackNewActivity.this,
                                        getText(R.string.tips_play_record_failed),
                                        Toast.LENGTH_SHORT).show();
                            }
                            // The button is enabled again whatever the result and shows "not
                            // selected", the playing look.
                            if (btnPlayPause != null) {
                                btnPlayPause.setSelected(false);
                                btnPlayPause.setEnabled(true);
                            }
                        }

                        break;
                    // Closes the playback channel in the order audio, video display, then channel,
                    // and always returns to STOPPED with no channel, freeing HANDLE_RESTART_PLAY
                    // to start the new position.
                    case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP:

                        Log.i("LDF", " AVIOCTRL_RECORD_PLAY_STOP ");
                        System.out.println("AVIOCTRL_RECORD_PLAY_STOP");

                        if (mPlaybackChannel > 0 && mCamera != null) {
                            mCamera.stopListening(mPlaybackChannel);
                            // 停止接收视频
                            mCamera.stopShow(mPlaybackChannel);
                            // 关闭对象
                            mCamera.stop(mPlaybackChannel);

                            if (mVideoMonitor != null) {
                                mVideoMonitor.TK_deattachCamera();
                            }
                        }
                        mPlaybackChannel = -1;
                        cmdStoping = false;
                        mMediaState = MEDIA_STATE_STOPPED;
                        if (btnPlayPause != null) {
                            btnPlayPause.setSelected(true);
                            btnPlayPause.setEnabled(true);
                        }
                        // The click goes to the record branch, which ends the recording because
                        // mIsRecording is true.
                        if (mIsRecording)
                            button_recording.performClick();
                        break;

                    // The device reports the clip has ended: the channel is closed as for STOP,
                    // the frame rate and bit rate labels go to 0, and the state becomes END.
                    case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_END:
                        Log.i("LDF", " AVIOCTRL_RECORD_PLAY_END ");
                        System.out.println("AVIOCTRL_RECORD_PLAY_END");
                        if (mPlaybackChannel > 0 && mCamera != null) {
                            mCamera.stopListening(mPlaybackChannel);
                            // 停止接收视频
                            mCamera.stopShow(mPlaybackChannel);
                            // 关闭对象
                            mCamera.stop(mPlaybackChannel);
                            if (mVideoMonitor != null) {
                                mVideoMonitor.TK_deattachCamera();
                            }
                        }
                        Toast.makeText(PlaybackNewActivity.this,
                                getText(R.string.tips_play_record_end), Toast.LENGTH_LONG)
                                .show();
                        if (txtFrameRate != null)
                            txtFrameRate.setText("0");
                        if (txtBitRate != null)
                            txtBitRate.setText("0kb");
                        mPlaybackChannel = -1;
                        mMediaState = MEDIA_STATE_END;
                        if (btnPlayPause != null) {
                            btnPlayPause.setSelected(true);
                            btnPlayPause.setEnabled(true);
                        }
                        if (mIsRecording) {
                            button_recording.performClick();
                        }
                        break;
                }
            } else if (msg.what != STS_CHANGE_CHANNEL_STREAMINFO) {
                int what = msg.what;
                // The value 8 cancels the search timeout.
                if (what == 8) {
                    UIremove(UI_TIMEOUT);
                } else if (what == UI_TIMEOUT) {
                    UIhandler();
                } else if (what == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP) {
                    UIremove(UI_TIMEOUT);
                    // Replies shorter than the 12-byte header are skipped; the search timeout is
                    // cancelled even then.
                    if (data != null && data.length >= 12) {
                        int dataSize = data.length;
                        byte index = data[0];
                        byte endflag = data[9];
                        byte cnt = data[10];
                        Debug_Log.i("test", "cnt===" + cnt + "  end: " + endflag);
                        UIremove(UI_TIMEOUT);

                        List<EventInfo> eventList = new ArrayList<EventInfo>();
                        // The count is a signed byte, so only counts from 1 to 127 are read.
                        if (cnt > 0) {
                            int nStructSize = AVIOCTRLDEFs.SAvEvent.getTotalSize();

                            // An entry is read only while (i + 2) times the entry size still fits
                            // in the payload; entries past that are dropped.
                            for (int i = 0; i < cnt && (i + 2) * nStructSize <= dataSize; i++) {

                                byte[] buf = new byte[8];
                                // Entry i begins at 12 + i * S for entry size S: 8 bytes of device
                                // time, then the event byte, the status byte and the recorded
                                // seconds as a little-endian short at offset 10.
                                int offset = i * nStructSize + 12;
                                System.arraycopy(data, offset, buf, 0, 8);
                                AVIOCTRLDEFs.STimeDay time1 = new AVIOCTRLDEFs.STimeDay(buf);

                                byte event = data[offset + 8];
                                byte status = data[offset + 9];
                                short rsec = Packet.byteArrayToShort_Little(data, offset + 10);
                                // A thumbnail is looked for in the app's files folder under
                                // <uid>_<local time>.jpg, and used only when that file exists.
                                String filename = mDevUID + "_" + time1.getLocalTime() + ".jpg";
                                String path = getFilesDir() + "/" + filename;

                                Drawable da;
                                if (new File(path).exists()) {
                                    da = BitmapDrawable.createFromPath(path);
                                } else {
                                    da = null;
                                }

                                if (da != null)
                                    eventList.add(new EventInfo(index, event, time1, status, da, rsec));
                                else
                                    eventList.add(new EventInfo(index, event, time1, status, rsec));
                            }
                        }

                        // Slots are made only once the time zone is known; without it the events
                        // of this reply are dropped.
                        if (eventList.size() > 0 && !TextUtils.isEmpty(timeZoomId)) {
                            for (EventInfo info : eventList) {
                                // Each slot runs from the event time for rsec seconds; for
                                // example, rsec 90 ends it 90,000 ms after the start.
                                long timeMillis = info.EventTime.getTimeInMillis();
                                TimeSlot timeSlot;
                                // a record without length counts as one minute
                                timeSlot = new TimeSlot(DateUtils.getTodayStart(timeMillis), timeMillis,
                                        timeMillis + (info.rsec == 0 ? 60 * 1000L : info.rsec * 1000L));
                                // The slot keeps the raw device time bytes; toByteArray copies its
                                // first five bytes into each play command.
                                timeSlot.buf = info.EventTime.toByteArray();
                                vedioTimeSlot.add(timeSlot);
                            }
                        }

                        if (vedioTimeSlot.size() > 0) {
                            // The whole list, including slots from earlier replies, is reversed
                            // after each reply that left it non-empty.
                            Collections.reverse(vedioTimeSlot);
                            // Centres the ruler at 12:00 on the day of the first slot, that is the
                            // day start plus 43,200,000 ms.
                            rulerView.setCurrentTimeMillis(DateUtils.getTodayStart(vedioTimeSlot.get(0).startTime) + 12 * 60 * 60 * 1000L);
                            rulerView.setVedioTimeSlot(vedioTimeSlot);
                        } else
                            AndroidUtils.showToast(PlaybackNewActivity.this, getResources().getString(R.string.txtNoResultFound));
                        layout_loading.setVisibility(View.GONE);
                        Log.i("LDF", "curPage = " + curPage + "  list.size = " + eventList.size() + "  end = " + endflag + " hasMore = " + hasMore);
                    }
                } else if (what == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_SYSTIME_RESP) { // device time zone
                    // The time zone id is read from the payload starting at byte 8 and turned into
                    // timeZoomId by AndroidUtils.TimeZoomId; today's search follows.
                    String sTimeZoomId = Packet.byteArrayToString(data, 8, 32);
                    timeZoomId = AndroidUtils.TimeZoomId(PlaybackNewActivity.this, sTimeZoomId);
                    Log.i("LDF", "  timeZoomId  = " + timeZoomId);
                    initEventList();
                } else if (what == HANDLE_GET_TIME_PIC) {
                    handler.removeMessages(HANDLE_GET_TIME_PIC);
                    for (int i = 0; i < vedioTimeSlot.size(); i++) {
                        TimeSlot timeSlot = vedioTimeSlot.get(i);
                        if (currentTimeMillis >= timeSlot.startTime
                                && currentTimeMillis <= timeSlot.endTime) {
                            iv_time_pic.setImageResource(0);
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                            mCamera.commandGetRecPicReq(mCameraChannel, currentTimeMillis);
                            break;
                        }
                    }
                } else if (what == HANDLE_RESTART_PLAY) {
                    handler.removeMessages(HANDLE_RESTART_PLAY);
                    if (mPlaybackChannel >= 0) {
                        handler.sendEmptyMessageDelayed(HANDLE_RESTART_PLAY, 1000);
                    } else {
                        startPlayVedio();
                    }
                } else {
                    // Numeric session result codes, plus the two picture replies.
                    switch (what) {
                        case 1:
                            break;
                        // Code 2 asks for the device time only while no time zone is set, so the
                        // search chain starts once the session is up.
                        case 2: {
                            if (TextUtils.isEmpty(timeZoomId)) {
                                mCamera.commandSMsgAVIoctrlGetSystemTimeReq();
                            }
                            break;
                        }
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            UIremove(UI_TIMEOUT);
                            break;
                        // The picture header: only when the int at byte 0 is 0 is the total size
                        // read from bytes 8 to 11, the received count reset and the old file
                        // deleted.
                        case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_RECPIC_RESP: // time picture transfer header
                            if (Packet.byteArrayToInt_Little(data, 0) == 0) {
                                Packet.byteArrayToShort_Little(data, 4);
                                Packet.byteArrayToShort_Little(data, 6);
                                nTotal = Packet.byteArrayToInt_Little(data, 8);
                                areadyRecSize = 0;
                                File file = new File(fielName);
                                if (file.exists()) {
                                    Log.i("LDF", "  length 1579 = " + file.length());
                                    Log.i("LDF", "  delete = " + file.delete());
                                }
                                Log.i("LDF", "  nTotal = " + nTotal + " fielName = " + fielName);
                            }
                            break;
                        // Each chunk has its length as a short at bytes 2 and 3 and its bytes from
                        // byte 4; a negative length or one longer than the payload drops the
                        // chunk.
                        case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_RECPIC_DATA: { // time picture data chunk
                            if (data == null || data.length < 4)
                                break;
                            short size = Packet.byteArrayToShort_Little(data, 2);
                            if (size < 0 || size > data.length - 4)
                                break;
                            picData = new byte[size];
                            System.arraycopy(data, 4, picData, 0, size);
                            FileUtils.writeFile(fielName, picData);
                            areadyRecSize = areadyRecSize + size;
                            // The picture is decoded only when the received total equals nTotal
                            // exactly; for example, with nTotal 3000 and chunks of 1024, 1024 and
                            // 952 it is decoded after the third chunk.
                            if (areadyRecSize == nTotal) {
                                Log.i("LDF", "  length = " + new File(fielName).length());
                                bitmap = BitmapFactory.decodeFile(fielName);
                                iv_time_pic.setImageBitmap(bitmap);
                            }
                            Log.i("LDF", " areadyRecSize = " + areadyRecSize + " size = " + size
                                    + " data.length " + data.length);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * A snapshot listener that has the media scanner index the file at mImgFilePath, then
     * broadcasts it and shows the "snapshot ok" tip when scanning ends.
     */
    private InterfaceCtrl.SimpleCameraListener mSimpleCameraListener = new InterfaceCtrl.SimpleCameraListener() {
        @Override
        public void OnSnapshotComplete() {
            Log.i(TAG, "  OnSnapshotComplete-----");
            MediaScannerConnection.scanFile(PlaybackNewActivity.this, new String[]{mImgFilePath},
                    new String[]{"image/*"}, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.parse("file://" + path)));
                            Debug_Log.i(TAG, "Scanned " + path + ":");
                            Debug_Log.i(TAG, "-> uri=" + uri);
                            Message msg = handler.obtainMessage();
                            msg.what = STS_SNAPSHOT_SCANED;
                            handler.sendMessage(msg);
                        }
                    });
            // A file that already exists and was requested by the user also shows the tip at once.
            if (new File(mImgFilePath).exists() && isClieck) {
                Message msg = handler.obtainMessage();
                msg.what = STS_SNAPSHOT_SCANED;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Cancels a pending local message such as UI_TIMEOUT.
     */
    private void UIremove(int id) {
        handler.removeMessages(id);

    }

    /**
     * Empty until the system-time reply arrives; LISTEVENT_RESP builds no slots without it, and
     * session code 2 asks for the time again.
     */
    private String timeZoomId;

    /**
     * Hides the "snapshot ok" tip; the handler posts it 2 seconds after showing the tip.
     */
    private Runnable cutDelayRun = new Runnable() {

        @Override
        public void run() {
            recording_tip.setVisibility(View.GONE);
        }
    };

    /**
     * Called after a snapshot is written. The tip is shown only when the file exists and the user
     * asked for it, and isClieck is cleared either way so later completions show nothing.
     */
    @Override
    public void OnSnapshotComplete() {
        Log.i("LDF", " OnSnapshotComplete == " + isClieck);
        if (mImgFilePath == null) {
            return;
        }
        if (new File(mImgFilePath).exists() && isClieck) {
            Message msg = handler.obtainMessage();
            msg.what = STS_SNAPSHOT_SCANED;
            handler.sendMessage(msg);
        }
        isClieck = false;
    }

    private void reMoveCut() {
        if (cutDelayRun != null) {
            handler.removeCallbacks(cutDelayRun);
        }

    }

    /**
     * Builds the 8-byte time sent with START, PAUSE and STOP. The caller must have picked a slot,
     * because it reads the slot at selectPos.
     */
    public byte[] toByteArray() {
        byte[] buf = new byte[8];
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(vedioTimeSlot.get(selectPos).currentTime));
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        byte hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        byte minute = (byte) calendar.get(Calendar.MINUTE);
        byte second = (byte) calendar.get(Calendar.SECOND);
        // The first five bytes are copied from the slot's device time as received.
        buf[0] = vedioTimeSlot.get(selectPos).buf[0];
        buf[1] = vedioTimeSlot.get(selectPos).buf[1];
        buf[2] = vedioTimeSlot.get(selectPos).buf[2];
        buf[3] = vedioTimeSlot.get(selectPos).buf[3];
        buf[4] = vedioTimeSlot.get(selectPos).buf[4];
        // The last three bytes become the hour, minute and second of the chosen ruler time; for
        // 10:02:30 they are 10, 2 and 30.
        buf[5] = hour;
        buf[6] = minute;
        buf[7] = second;
        Log.i("LDF", " toByteArray current = " + Arrays.toString(buf));
        Log.i("LDF", " toByteArray orginstart = " + Arrays.toString(vedioTimeSlot.get(selectPos).buf));
        return buf;
    }

    /**
     * Set in onCreate from FileUtils.getSdCardPath(); the recorded-picture chunks are written to
     * this file and decoded from it.
     */
    private String fielName;

    @Override
    public void Unavailable() {

    }

    @Override
    public void retStartChannel(Camera camera, int channel, int nStep) {

    }

    @Override
    public void retStartListen(Camera camera, int channel, Boolean success) {

    }

    /**
     * Takes a primitive boolean, so it is a separate overload beside the Boolean one above, not an
     * override.
     */
    public void retStartListen(Camera camera, int channel, boolean success) {

    }

}
