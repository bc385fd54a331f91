/*
 * Shows one camera's live stream inside a fragment, with listen, talk, record, snapshot and
 * stream-quality controls, and rebuilds its views for portrait and landscape. initOnCreate picks
 * the camera and its device record from two shared lists, using an index parsed from the fragment
 * tag. It then registers this fragment for the SDK's session, channel, frame and IO-control
 * callbacks and connects if needed. Those callbacks arrive as SDK events and are turned into
 * Messages for the handler field, whose switch drives the connection-status text, audio format,
 * quality highlighting and talk-channel results. Video is drawn by a software or a hardware
 * (MediaCodec) monitor, chosen by the shared DeviceInfoFragment.isRunSoft flag; a hardware monitor
 * that yields no picture triggers Unavailable, which flips that flag and restarts the show.
 * onPause stops the show and audio, and onResume restarts them and reattaches the monitor for the
 * current mode.
 */
package com.beltenor.aicam.view;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Time;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.activity.PlaybackNewActivity;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.beltenor.aicam.utils.AndroidUtils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MediaCodecMonitor;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;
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

public class ScreenItemView extends Fragment implements IRegisterIOTCListener, MediaCodecListener, MonitorClickListener, CameraListener, Custom_OkPW_Dialog.DialogListener
{

	private static final String TAG = "ScreenItemView";

	/**
	 * Private message codes for the handler. They share msg.what with the connection-state codes
	 * and IO-control types that receiveSessionInfo, receiveChannelInfo and receiveIOCtrlData
	 * forward, so any new code must not collide with either set.
	 */
	private static final int START_CHANNEL_RET = 97;
	private static final int STS_CHANGE_DEBUGINFO = 96;
	private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;
	private static final int STS_SNAPSHOT_SCANED = 98;

	/**
	 * Stream-quality levels sent as one byte by commandSetStreamReq. The MAX, MID and MIN buttons
	 * send only 1, 3 and 5, and setQuality_btn highlights MIN for any value other than 1 or 3.
	 */
	private static final int LEVEL_HIGHEST = 1;
	private static final int LEVEL_HIGH = 2;
	private static final int LEVEL_MEDIUM = 3;
	private static final int LEVEL_LOW = 4;
	private static final int LEVEL_LOWEST = 5;

	private String uidPwd = "";
	private String NickName = "";

	private MyCamera myCamera = null;
	private DeviceInfo mDevice = null;

	/**
	 * At most one of the two monitors is attached at a time, and which one follows
	 * DeviceInfoFragment.isRunSoft. Either may still be null if its layout branch never ran.
	 */
	private IMonitor mSoftMonitor = null;
	private IMonitor mHardMonitor = null;
	private MonitorClickListener mMonitorClickListener;

	/**
	 * Thread that updates the recording-time label. hWaitForRecording creates it once recording
	 * has started, and deInitiRecord stops it.
	 */
	private ThreadTimer mThreadShowRecodTime;
	private boolean mIsSetting = false;

	/**
	 * Both are set from the device's stored channel in initOnCreate. mSelectedChannel filters
	 * every frame and channel callback and is the channel that every show, audio and record call
	 * uses.
	 */
	private int OriginallyChannelIndex = -1;
	private int mSelectedChannel = 0;
	/**
	 * Stream statistics copied in receiveFrameInfo; the STS_CHANGE_CHANNEL_STREAMINFO case
	 * displays them only when debug logging is on.
	 */
	private int mVideoFPS = 0;
	private long mVideoBPS = 0;
	private int mOnlineNm = 0;
	private int mFrameCount = 0;
	private int mIncompleteFrameCount = 0;
	private int mRecvFPS = 0;
	/**
	 * Holds the localized connection-status text, not a code. setLiveBgUI, the status badge and
	 * the rl_online click compare it against the connstus_* strings.
	 */
	private String mConnStatus = "";

	/**
	 * Audio and panel flags. mIsWaitSpeaking is true from asking the camera to start talking until
	 * the START_CHANNEL_RET reply, and layout setup restarts talking only while it is false.
	 */
	private boolean mIsListening = false;
	private boolean mIsSpeaking = false;
	private boolean mIsRecording = false;
	private boolean mIsClickQVGA = false;
	private boolean mIsWaitSpeaking = false;

	/**
	 * Target of the last snapshot, or the png thumbnail path beside the last recording.
	 * OnSnapshotComplete hands it to the media scanner.
	 */
	private String mImgFilePath = null;

	private TextView txtShowFPS;
	private TextView txtShowBPS;
	private TextView txtShowOnlineNumber;
	private TextView txtShowSID;
	private TextView txtShowCMD;
	private TextView txtShowFrameRatio;

	private TextView txtFrameCountSlash;
	private TextView txtResolution;
	private TextView txtResolution1;
	private TextView txtFrameRate;
	private TextView txtBitRate;
	private TextView txtOnlineNumber;
	private TextView txtSID;
	private TextView txtCMD;
	private TextView txtFrameCount;
	private TextView txtIncompleteFrameCount;
	private TextView txtConnectionMode;
	private TextView txtCodec;

	private SharedPreferences mCodecSettings;

	private LinearLayout linPnlCameraInfo;
	private RelativeLayout layout_loading;
	private RelativeLayout rl_online;
	private ImageView item_first_image;
	private ImageView item_bg_image;
	private ImageView play_img;
	private ProgressBar s_progressBar;
	private RelativeLayout mSoftMonitorLayout;
	private RelativeLayout mHardMonitorLayout;
	private ProgressBar recodingprogressBar;

	private ImageButton btn_eventlist;
	private LinearLayout layoutRecording;
	private RelativeLayout layoutTitleBar;
	private RelativeLayout toolbar_layout;
	private TextView btn_ConnectionStatus;
	private TextView tvRecording;
	private ImageButton btn_sound;
	private ImageButton btn_speaker;
	private ImageButton button_recording;
	private ImageButton button_snapshot;
	private ImageButton button_QVGA;
	private EditText txt_title_port;
	private ImageButton btn_FullScreen;
	private ImageButton btn_FullScreen_Hard;
	private Button btnMAX;
	private Button btnMID;
	private Button btnMIN;
	private LinearLayout video_quality_Layout;
	private TextView recording_tip;

	/**
	 * Size of the last decoded frame. It stays zero until the first frame arrives, and
	 * reScaleMonitor and btn_change_quality do nothing while it is zero.
	 */
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	/**
	 * Surface sizes taken in portrait. mMiniMonitorHeight is the height cap that reScaleMonitor
	 * applies in portrait.
	 */
	private int mMiniVideoHeight;
	private int mMiniVideoWidth;
	private int mMiniMonitorHeight;

	/**
	 * mIsInit is true from initOnCreate until onPause. isWaitForFirstI is set by initLiveUI once
	 * video flows and cleared by deinitLiveUI; it also decides whether onPause saves a thumbnail.
	 */
	private boolean mIsInit = false;
	private boolean isFulllScreen = false;
	private boolean isWaitForFirstI = false;
	private boolean isNeedRecon = false;
	private boolean isChecking = false;
	/**
	 * Becomes true once the hardware monitor reports a non-zero width while live, which ends the
	 * I-frame counting in receiveFrameDataForMediaCodec.
	 */
	private boolean isCheckHW = false;
	private boolean isShowToolBar = false;
	private String eventType = "";

	private final int THUMBNAIL_LIMIT_HEIGHT = 720;
	private final int THUMBNAIL_LIMIT_WIDTH = 1280;
	/**
	 * 30 × 60 × 1000 = 1,800,000 ms, thirty minutes.
	 */
	private final int ALET_TIME = 30 * 60 * 1000;

	/**
	 * Number of I-frames seen while the hardware monitor still reports width 0. It resets to 0
	 * whenever a hardware monitor is set up or a new live session begins in hardware mode.
	 */
	private int checkForHw = 0;
	/**
	 * Last quality level sent, or reported by the camera. It stays -1 until either happens, and
	 * layout setup re-highlights a button only when it is not -1.
	 */
	private int quality_send_level = -1;
	/**
	 * tmp_oldpw holds the stored password when the change dialog opens. tmp_newpw holds the
	 * requested one until the SETPASSWORD reply, and is reset to the old value when that reply
	 * reports failure.
	 */
	private String tmp_oldpw = "", tmp_newpw = "";
	private String tmp_UID = "";
	/**
	 * Set only after a password-change request is sent, so a SETPASSWORD reply is acted on only
	 * then.
	 */
	private boolean isModifyPassword = false;

	private CameraListener mCameraListener;

	/**
	 * Static, so every instance of this fragment shares it. When true, layout setup hides the play
	 * overlay, and onResume and the connected case start the show without a tap.
	 */
	public static boolean isAutoRunLive;

	/**
	 * Set by reScaleMonitor from the screen's aspect. It chooses between portrait and landscape
	 * drawables throughout the class.
	 */
	private FrameMode mFrameMode = FrameMode.PORTRAIT;

	private Context mContext;
	/**
	 * The fragment's current root view. setupViewInLandscapeLayout replaces it with a freshly
	 * inflated landscape view, and setupViewInPortraitLayout looks up views in whatever it holds.
	 */
	private View v;
	private LayoutInflater inflater;
	private ViewGroup container;
	/**
	 * Index into both the shared camera list and the shared device list, parsed from the fragment
	 * tag.
	 */
	private int id;
	private String tag;

	/**
	 * Bound to the looper of the thread that constructs the fragment. It receives the empty
	 * message the recording thread sends after a successful start, swaps the spinner for the
	 * recording bar, and starts a new timer.
	 */
	private Handler hWaitForRecording = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			recodingprogressBar.setVisibility(View.GONE);
			layoutRecording.setVisibility(View.VISIBLE);

			mThreadShowRecodTime = new ThreadTimer();
			mThreadShowRecodTime.start();
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		Debug_Log.i(TAG, "==== onCreate run ====");

		// The fragment acts as all of these listeners itself. The fields let anonymous classes
		// pass it on, as btn_change_quality and the snapshot buttons do.
		mMonitorClickListener = this;
		mCameraListener = this;
		mDialogListener = this;
		mContext = getActivity();

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{

		Debug_Log.i(TAG, "==== onCreateView ====");

		this.inflater = inflater;
		this.container = container;

		// Inflated without attaching to the container, because the framework attaches the view a
		// fragment returns.
		v = this.inflater.inflate(R.layout.screenitem_portrait, this.container, false);

		initOnCreate();
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{

		super.onActivityCreated(savedInstanceState);

		Debug_Log.i(TAG, "==== onActivityCreated ====");

	}

	@Override
	public void onStart()
	{

		Debug_Log.i(TAG, "==== onStart====");

		super.onStart();

	}

	private void initOnCreate()
	{
		mIsInit = true;
		// Strips the letters a to d and parses the rest, so a tag such as "b3" selects index 3.
		// Any other non-digit makes parseInt throw NumberFormatException, and a null tag makes
		// replace throw.
		tag = getTag();

		tag = tag.replace("a", "");
		tag = tag.replace("b", "");
		tag = tag.replace("c", "");
		tag = tag.replace("d", "");
		
		id = Integer.parseInt(tag);
		Debug_Log.i(TAG, "|||||||||||||||||||" + id);

		// With no list, or an index past its end, the method returns before any view is bound, and
		// myCamera stays null.
		if (InitCamActivity.CameraList == null || id > InitCamActivity.CameraList.size() - 1)
			return;

		myCamera = InitCamActivity.CameraList.get(id);
		mDevice = DeviceInfoFragment.DeviceList.get(id);

		mDevUID = mDevice.getDev_uid();
		mDevUUID = mDevice.UUID;
		uidPwd = mDevice.getView_pwd();
		mConnStatus = mDevice.Status;

		mSelectedChannel = mDevice.getCamera_channel();
		OriginallyChannelIndex = mDevice.getCamera_channel();

		eventType = "";
		Debug_Log.i(TAG, "eventType = " + eventType);

		// Marks the camera as in live view (onPause and quit clear this) and subscribes this
		// fragment to its callbacks.
		myCamera.bIsInLive = true;
		myCamera.registerIOTCListener(this);

		// Event type "2000" on a type-1 device turns on both listening and talking. Any other
		// non-empty type cancels the first-frame timeout and forces a reconnect below.
		if (eventType.equalsIgnoreCase("2000"))
		{
			if (mDevice.getDev_type() == 1)
			{
				mIsListening = true;
				mIsSpeaking = true;
			}
			else
			{
				reMoveDelayRunIframe();
				isNeedRecon = true;
			}
		}
		else if (eventType.equalsIgnoreCase(""))
			isNeedRecon = false;
		else
		{
			reMoveDelayRunIframe();
			isNeedRecon = true;
		}

		if (myCamera != null)
		{
			Debug_Log.i(TAG, "==== myCamera != null ====");
			myCamera.registerIOTCListener(this);
			// Clears queued commands, then connects when there is no session, a reconnect is
			// forced, or no status text is known yet. initAudioFormat then aligns the camera's
			// audio input codec with the stored one.
			myCamera.removeAllCmd();
			if (!myCamera.isSessionConnected() || isNeedRecon || "".equals(mConnStatus))
			{
				Debug_Log.i(TAG, "==== ! myCamera.isSessionConnected() ====");
				myCamera.connect(mDevUID);
			}
			initAudioFormat();
		}

		// View binding is posted to the UI thread, and the software or hardware monitor is picked
		// from the shared flag's value at that moment.
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				setupViewInPortraitLayout(DeviceInfoFragment.isRunSoft);
			}

		});
	}

	/**
	 * Pushes the audio format stored on the device record into the camera's input codec for the
	 * selected channel, but only when they differ. It runs again on connect and after each
	 * GETAUDIOOUTFORMAT reply updates the record.
	 */
	private void initAudioFormat()
	{
		if (mDevice.getAudioformat() != myCamera.getAudioInputCodecId(mSelectedChannel))
		{
			Debug_Log.i(TAG, "==== initAudioFormat ====  myCamera.getAudioInputCodecId = " + myCamera.getAudioInputCodecId(mSelectedChannel) + " AudioFormat = " + mDevice.getAudioformat());
			myCamera.setAudioInputCodecId(mSelectedChannel, mDevice.getAudioformat());
		}
	}

	/**
	 * Writes data to path + bitName, so path must end with a separator, and only the last
	 * directory level is created. Any exception is printed and may leave a partial or missing
	 * file; the stream is still flushed and closed in finally.
	 */
	public void saveMyBitmap(String path, String bitName, byte[] data)
	{
		File f = null;
		FileOutputStream fOut = null;
		try
		{
			if (!(f = new File(path)).exists())
			{
				f.mkdir();
			}
			File file = new File((path + bitName));
			if (!file.exists())
			{
				file.createNewFile();
			}
			fOut = new FileOutputStream(file);

			fOut.write(data);
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
		finally
		{
			if (fOut != null)
			{
				try
				{
					fOut.flush();

					fOut.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Runs once per live session because isWaitForFirstI guards it, so the repeated calls from
	 * frame callbacks return at once until deinitLiveUI clears the flag. It hides the play
	 * overlay, enables the controls, and asks for the audio output format (channel 0) and the QVGA
	 * setting; both replies reach the handler.
	 */
	public void initLiveUI()
	{
		if (!isWaitForFirstI)
		{
			isWaitForFirstI = true;
			// In hardware mode the fallback counter restarts for the new session.
			if (!DeviceInfoFragment.isRunSoft)
				checkForHw = 0;
			isAutoRunLive = false;
			reMoveDelayRunIframe();
			reMoveprogress();
			getActivity().runOnUiThread(new Runnable()
			{
				@SuppressWarnings("deprecation")
				@Override
				public void run()
				{
					rl_online.setVisibility(View.GONE);
					button_recording.setEnabled(true);
					btn_sound.setEnabled(true);
					btn_speaker.setEnabled(true);
					button_snapshot.setEnabled(true);
					button_QVGA.setEnabled(true);
					btn_eventlist.setEnabled(true);
				}
			});
			myCamera.commandGetAudioOutFormatWithChannel(0);
			myCamera.commandGetQVGAWithChannel(mDevice.getCamera_channel());
		}
	}

	/**
	 * Undoes initLiveUI on the UI thread. It clears the first-frame flag, resets each control
	 * drawable for the current frame mode, stops any recording, disables the controls, drops all
	 * audio and panel flags, and shows the play overlay again.
	 */
	public void deinitLiveUI()
	{
		Debug_Log.i(TAG, "==== deinitLiveUI ====");
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                if (isWaitForFirstI)
                {
                    isAutoRunLive = false;
                    isWaitForFirstI = false;
                }
                reMoveprogress();
                recodingprogressBar.setVisibility(View.GONE);
                if (mFrameMode != FrameMode.PORTRAIT)
                {
                    btn_sound.setBackgroundResource(R.drawable.btn_land_sound_switch);
                    btn_speaker.setBackgroundResource(R.drawable.btn_land_call_on_switch);
                    button_snapshot.setBackgroundResource(R.drawable.btn_land_snapshot_off_switch);
                    button_QVGA.setBackgroundResource(R.drawable.btn_land_qvga_switch);
                }
                else
                {
                    btn_sound.setBackgroundResource(R.drawable.btn_tb_sound_switch);
                    btn_speaker.setBackgroundResource(R.drawable.btn_call_on_switch);
                    button_snapshot.setBackgroundResource(R.drawable.btn_snapshot_off_switch);
                    button_QVGA.setBackgroundResource(R.drawable.btn_qvga_switch);
                }
                deInitiRecord();
                button_recording.setEnabled(false);
                btn_sound.setEnabled(false);
                btn_speaker.setEnabled(false);
                button_snapshot.setEnabled(false);
                button_QVGA.setEnabled(false);
                btn_FullScreen_Hard.setEnabled(false);
                btn_eventlist.setEnabled(false);
                mIsListening = false;
                mIsSpeaking = false;
                mIsRecording = false;
                mIsClickQVGA = false;
                mIsWaitSpeaking = false;
                rl_online.setVisibility(View.VISIBLE);
            }
        });
    }

	/**
	 * Chooses the overlay by comparing status with the localized connstus_* strings. A status that
	 * matches none of them gets the refresh icon, and a null status changes nothing.
	 */
	public void setLiveBgUI(String status)
	{
		Debug_Log.i(TAG, "==== setLiveBgUI ====");

		if (status != null)
		{
			if ((getText(R.string.connstus_connecting)).toString().equals(status))
			{
				s_progressBar.setVisibility(View.VISIBLE);
				rl_online.setVisibility(View.VISIBLE);
				play_img.setVisibility(View.GONE);
			}
			else if ((getText(R.string.connstus_connected)).toString().equals(status))
			{
				btn_eventlist.setEnabled(true);
				rl_online.setVisibility(View.VISIBLE);
				s_progressBar.setVisibility(View.GONE);
				play_img.setImageResource(R.drawable.btn_play_n);
				play_img.setVisibility(View.VISIBLE);
				// This thumbnail is the one onPause saves under Thumbnail/<uid>/Snapshot on
				// external storage. isGetSnapshot records whether it decoded.
				File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/" + mDevice.getDev_uid() + "/Snapshot/Snapshot.png");
				if (f.exists())
				{
					Bitmap bmpDefaultPic = BitmapFactory.decodeFile(f.getAbsolutePath());
					if (bmpDefaultPic != null)
					{
						mDevice.isGetSnapshot = true;
						item_first_image.setImageBitmap(bmpDefaultPic);
						item_first_image.setVisibility(View.VISIBLE);
						item_bg_image.setVisibility(View.GONE);
						Debug_Log.i(TAG, "==== imageView.setImageBitmap(bitmap); ====");
					}
					else
					{
						mDevice.isGetSnapshot = false;
						item_first_image.setVisibility(View.GONE);
						item_bg_image.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					mDevice.isGetSnapshot = false;
					item_first_image.setVisibility(View.GONE);
					item_bg_image.setVisibility(View.VISIBLE);
				}
			}
			else if ((getText(R.string.connstus_wrong_password)).toString().equals(status))
			{
				rl_online.setVisibility(View.VISIBLE);
				s_progressBar.setVisibility(View.GONE);
				item_first_image.setVisibility(View.GONE);
				item_bg_image.setVisibility(View.VISIBLE);
				play_img.setImageResource(R.drawable.btn_add_device_unknow);
				play_img.setVisibility(View.VISIBLE);
			}
			else
			{
				rl_online.setVisibility(View.VISIBLE);
				s_progressBar.setVisibility(View.GONE);
				item_first_image.setVisibility(View.GONE);
				item_bg_image.setVisibility(View.VISIBLE);
				play_img.setImageResource(R.drawable.btn_add_device_refresh);
				play_img.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Handles software-decoded frames for this camera and channel. A first frame or a size change
	 * calls initLiveUI; a new size, for example 640x360 becoming 1280x720, is stored and the
	 * surface is rescaled.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, int width, int height, boolean isFirF)
	{
		if (myCamera == camera && avChannel == mSelectedChannel)
		{
			if (isFirF)
			{
				initLiveUI();
			}
			if (width != mVideoWidth || height != mVideoHeight)
			{
				initLiveUI();
				mVideoWidth = width;
				mVideoHeight = height;
				reScaleMonitor();
				Debug_Log.i(TAG, "==== receiveFrameData(Camera camera, int i, Bitmap bitmap) ==== mVideoWidth = " + mVideoWidth + " mVideoHeight = " + mVideoHeight);
			}
		}
	}

	/**
	 * Nothing here filters by camera or channel. The size comes from the MediaCodecMonitor itself.
	 * If hardware decoding has reached the first-frame stage but the monitor still reports width
	 * 0, checkForHw counts I-frames. From the sixth such frame on (more than 5), Unavailable()
	 * is posted to the UI thread and switches to software decoding. Further posts are harmless
	 * because Unavailable returns at once when isRunSoft is already true.
	 */
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] finfo, boolean isIframe, int codecId)
	{
		Debug_Log.i(TAG, "==== receiveFrameDataForMediaCodec ==== mVideoWidth = " + mVideoWidth);

		// The size and fallback logic runs only for a hardware monitor that is exactly a
		// MediaCodecMonitor.
		if (mHardMonitor != null && mHardMonitor.getClass().equals(MediaCodecMonitor.class))
		{
			if (mVideoWidth != ((MediaCodecMonitor) mHardMonitor).getVideoWidth() || mVideoHeight != ((MediaCodecMonitor) mHardMonitor).getVideoHeight())
			{
				initLiveUI();
				mVideoWidth = ((MediaCodecMonitor) mHardMonitor).getVideoWidth();
				mVideoHeight = ((MediaCodecMonitor) mHardMonitor).getVideoHeight();
				reScaleMonitor();
			}
			// The full-screen button is enabled only while the decoder reports a size.
			if (mVideoWidth == 0 || mVideoWidth == 0)
			{
				getActivity().runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						btn_FullScreen_Hard.setEnabled(false);
					}
				});
			}
			else
			{
				getActivity().runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						btn_FullScreen_Hard.setEnabled(true);
					}
				});
			}

			if (isWaitForFirstI && !isCheckHW)
			{
				if (mVideoWidth != 0 && mVideoWidth != 0)
				{
					isCheckHW = true;
					checkForHw = 0;
				}
				else
				{
					// the hardware decoder produced no picture after several frames: switch to software
					if (checkForHw > 5)
					{
						Debug_Log.i(TAG, "==== checkForHw >5 Run ====");

						getActivity().runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								Unavailable();
							}
						});
					}
					if (isIframe)
						checkForHw++;
				}
			}

			// Every I-frame calls initLiveUI, which returns at once after its first call in a
			// session.
			if (isIframe)
			{
				initLiveUI();
			}
		}
	}

	/**
	 * Stores the latest counters and posts STS_CHANGE_CHANNEL_STREAMINFO. mRecvFPS is the change
	 * since the previous report: going from 300 to 325 frames gives 25.
	 */
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int framCount, int incompleteFrmCount)
	{
		if (myCamera == camera && avChannel == mSelectedChannel)
		{
			mRecvFPS = framCount - mFrameCount;
			mVideoFPS = frameRate;
			mVideoBPS = bitRate;
			mOnlineNm = onlineNm;
			mFrameCount = framCount;
			mIncompleteFrameCount = incompleteFrmCount;

			Bundle bd = new Bundle();
			bd.putInt("avChannel", avChannel);

			Message msg = handler.obtainMessage();
			msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
			msg.setData(bd);

			handler.sendMessage(msg);

			Debug_Log.i(TAG, "==== receiveFrameInfo ==== mVideoWidth = " + mVideoWidth + " mVideoHeight = " + mVideoHeight + " frameRate = " + frameRate + " mVideoBPS = " + mVideoBPS + " mRecvFPS = " + mRecvFPS);
		}
	}

	/**
	 * The session state code itself becomes msg.what, so the handler's numeric cases are these
	 * codes. The Bundle is empty, so avChannel reads as 0 there, and case 2 passes its channel
	 * test only when mSelectedChannel is 0.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode)
	{
		Debug_Log.i(TAG, "==== receiveSessionInfo ==== stat = " + resultCode);
		if (myCamera == camera)
		{
			Bundle bd = new Bundle();
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Forwards channel state for the selected channel into the same switch, with the channel
	 * stored in the Bundle.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode)
	{
		Debug_Log.i(TAG, "==== receiveChannelInfo ==== chanel = " + avChannel);
		if (camera == myCamera && avChannel == mSelectedChannel)
		{
			Bundle bd = new Bundle();
			bd.putInt("avChannel", avChannel);
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Any IO-control reply for this camera hides the connection spinner and is forwarded with its
	 * payload, and its IO-control type becomes msg.what.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data)
	{
		Debug_Log.i(TAG, "==== receiveIOCtrlData ==== type = " + avIOCtrlMsgType);
		if (myCamera == camera)
		{
			reMoveprogress();
			Bundle bd = new Bundle();
			bd.putInt("avChannel", avChannel);
			bd.putByteArray("data", data);
			Message msg = handler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Result of starting the talk channel. The START_CHANNEL_RET case reads it from "ret" and
	 * treats a missing value as -1.
	 */
	@Override
	public void retStartChannel(Camera camera, int avIndex, int resultCode)
	{
		Debug_Log.i(TAG, "==== retStartChannel ==== ret = " + resultCode);
		if (myCamera == camera)
		{
			Bundle bd = new Bundle();
			bd.putInt("ret", resultCode);
			Message msg = handler.obtainMessage();
			msg.what = START_CHANNEL_RET;
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	}

	/**
	 * The three debug callbacks only trigger a refresh of the SID and command text in the debug
	 * panel.
	 */
	@Override
	public void debugSessionInfo(Camera camera, int nSID)
	{
		if (myCamera == camera)
		{
			Message msg = handler.obtainMessage();
			msg.what = STS_CHANGE_DEBUGINFO;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void debugChannelInfo(Camera camera, int nSID, int avIndex)
	{
		if (myCamera == camera)
		{
			Message msg = handler.obtainMessage();
			msg.what = STS_CHANGE_DEBUGINFO;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void debugIOCtrlData(Camera camera, int nSID, int avIndex, int avIOCtrlMsgType, byte[] data)
	{
		if (myCamera == camera)
		{
			Message msg = handler.obtainMessage();
			msg.what = STS_CHANGE_DEBUGINFO;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Software fallback. It returns at once if software decoding is already on. Otherwise it sets
	 * the shared flag, saves it under "unavailable" in the CodecSettings preferences, detaches
	 * both monitors and stops the show. One second later it restarts the show in software and
	 * rebuilds the layout for the current orientation.
	 */
	@Override
	public void Unavailable()
	{
		Debug_Log.i(TAG, "==== Unavailable() return ==== type = " + DeviceInfoFragment.isRunSoft);
		if (DeviceInfoFragment.isRunSoft)
			return;
		// isAutoRunLive makes the rebuilt portrait layout hide the play overlay, so the restarted
		// show is visible.
		isAutoRunLive = true;
		DeviceInfoFragment.isRunSoft = true;
		mCodecSettings = getActivity().getSharedPreferences("CodecSettings", Context.MODE_PRIVATE);
		if (mCodecSettings != null)
			mCodecSettings.edit().putBoolean("unavailable", DeviceInfoFragment.isRunSoft).commit();

		if (mSoftMonitor != null)
			mSoftMonitor.deattachCamera();
		if (mHardMonitor != null)
			mHardMonitor.deattachCamera();

		Configuration mConfiguration = getResources().getConfiguration();
		if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (myCamera != null)
					{
						myCamera.stopShow(mSelectedChannel);
						handler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);
								setupViewInPortraitLayout(DeviceInfoFragment.isRunSoft);
							}
						}, 1000 * 1);
					}
				}
			});

		}
		else if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (myCamera != null)
					{
						myCamera.stopShow(mSelectedChannel);
						handler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);
								setupViewInLandscapeLayout(DeviceInfoFragment.isRunSoft);
							}
						}, 1000 * 1);
					}
				}
			});
		}

	}

	/**
	 * Both overloads ignore the listen result; only the boxed-Boolean one overrides the listener
	 * method.
	 */
	@Override
	public void retStartListen(Camera camera, int resultCode, Boolean supportMethod)
	{
	}

	public void retStartListen(Camera camera, int resultCode, boolean supportMethod){}

	@Override
    public void monitorIsReady()
    {
		reMoveprogress();
    }

	/**
	 * Handles a tap on the monitor. In landscape it toggles the top and bottom bars with slide
	 * animations and closes the quality panel; in portrait it does nothing.
	 */
	@Override
	public void OnClick()
	{
		if (mFrameMode != FrameMode.PORTRAIT)
		{
			if (isShowToolBar)
			{
				isShowToolBar = false;
				if (toolbar_layout != null)
				{
					toolbar_layout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottombar_slide_hide));
					toolbar_layout.setVisibility(View.INVISIBLE);
				}
				if (layoutTitleBar != null)
				{
					layoutTitleBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.topbar_slide_hide));
					layoutTitleBar.setVisibility(View.GONE);
				}
			}
			else
			{
				isShowToolBar = true;
				if (toolbar_layout != null)
				{
					toolbar_layout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottombar_slide_show));
					toolbar_layout.setVisibility(View.VISIBLE);
				}
				if (layoutTitleBar != null)
				{
					layoutTitleBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.topbar_slide_show));
					layoutTitleBar.setVisibility(View.VISIBLE);
				}
			}
			video_quality_Layout.setVisibility(View.GONE);
			button_QVGA.setBackgroundResource(R.drawable.btn_land_qvga_switch);
			mIsClickQVGA = false;
		}
	}

	/**
	 * Inflates a fresh landscape view into v and rebinds only the controls that view holds; fields
	 * such as recodingprogressBar and rl_online keep their portrait views. It reapplies recording,
	 * talk, listen and quality state, attaches the monitor that run_type selects (true means
	 * software), and rescales.
	 */
	private void setupViewInLandscapeLayout(boolean run_type)
	{
		Debug_Log.i(TAG, "==== setupViewInLandscapeLayout run ==== type = " + DeviceInfoFragment.isRunSoft);

		v = inflater.inflate(R.layout.live_view_landscape, container, false);

		mSoftMonitorLayout = v.findViewById(R.id.softMonitorLayout);
		mHardMonitorLayout = v.findViewById(R.id.hardMonitorLayout);

		toolbar_layout = v.findViewById(R.id.toolbar_layout);
		isShowToolBar = false;
		toolbar_layout.setVisibility(View.INVISIBLE);
		layoutTitleBar = v.findViewById(R.id.layoutTitleBar);
		layoutTitleBar.setVisibility(View.GONE);

		btn_sound = v.findViewById(R.id.btn_sound);
		btn_speaker = v.findViewById(R.id.btn_speaker);
		button_recording = v.findViewById(R.id.button_recording);
		button_snapshot = v.findViewById(R.id.button_snapshot);
		button_QVGA = v.findViewById(R.id.button_QVGA);

		video_quality_Layout = v.findViewById(R.id.video_quality_Layout);
		layoutRecording = v.findViewById(R.id.layoutRecording);
		btnMAX = v.findViewById(R.id.btnMAX);
		btnMID = v.findViewById(R.id.btnMID);
		btnMIN = v.findViewById(R.id.btnMIN);

		recording_tip = v.findViewById(R.id.recording_tip);
		tvRecording = v.findViewById(R.id.tvRecording);

		btn_sound.setOnClickListener(BtnLandClick);
		btn_speaker.setOnClickListener(BtnLandClick);
		button_recording.setOnClickListener(BtnLandClick);
		button_snapshot.setOnClickListener(BtnLandClick);
		button_QVGA.setOnClickListener(BtnLandClick);
		btnMAX.setOnClickListener(BtnLandClick);
		btnMID.setOnClickListener(BtnLandClick);
		btnMIN.setOnClickListener(BtnLandClick);

		if (mIsRecording)
		{
			layoutRecording.setVisibility(View.VISIBLE);
			button_recording.setBackgroundResource(R.drawable.btn_lv_record_stop);
			button_snapshot.setEnabled(false);
			button_QVGA.setEnabled(false);
		}

		// Talking is restarted only when a talk session is active and is not still waiting for its
		// START_CHANNEL_RET reply.
		if (mIsSpeaking && !mIsWaitSpeaking)
		{
			if (myCamera != null)
			{
				myCamera.startSpeaking(mSelectedChannel);
				btn_speaker.setBackgroundResource(R.drawable.btn_lv_talking_s_h);
			}
		}
		else
		{
			recodingprogressBar.setVisibility(View.GONE);
			btn_speaker.setBackgroundResource(R.drawable.btn_land_call_on_switch);
		}

		if (mIsListening)
		{
			if (myCamera != null)
			{
				myCamera.startListening(mSelectedChannel, mIsListening);
				btn_sound.setBackgroundResource(R.drawable.btn_lv_sound_s_h);
			}
		}

		if (quality_send_level != -1)
			setQuality_btn(quality_send_level);

		// In the hardware path the I-frame fallback counter restarts, and this fragment receives
		// the MediaCodec callbacks.
		if (!run_type)
		{
			checkForHw = 0;
			mHardMonitor = v.findViewById(R.id.hardMonitor);
			mHardMonitor.SetOnMonitorClickListener(this);
			mHardMonitor.setMaxZoom(10);
			mHardMonitor.enableDither(myCamera.mEnableDither);
			mHardMonitor.attachCamera(myCamera, mSelectedChannel);
			mSoftMonitorLayout.setVisibility(View.GONE);
			mHardMonitorLayout.setVisibility(View.VISIBLE);
			mHardMonitor.SetOnMonitorClickListener(this);
			mHardMonitor.setMediaCodecListener(this);
		}
		else
		{
			mSoftMonitor = v.findViewById(R.id.softMonitor);
			mSoftMonitor.setMaxZoom(10);
			mSoftMonitor.enableDither(myCamera.mEnableDither);
			mSoftMonitor.setMonitorBackgroundColor(Color.WHITE);
			mSoftMonitor.attachCamera(myCamera, mSelectedChannel);
			mSoftMonitor.SetOnMonitorClickListener(this);
			mSoftMonitorLayout.setVisibility(View.VISIBLE);
			mHardMonitorLayout.setVisibility(View.GONE);
		}
		reScaleMonitor();

	}

	/**
	 * Binds every portrait view from v and keeps the controls disabled until the first frame. It
	 * sets listeners and the status badge from mConnStatus, restores recording, talk, listen and
	 * quality state, and attaches the monitor that run_type selects (true means software).
	 */
	private void setupViewInPortraitLayout(boolean run_type)
	{
		Debug_Log.i(TAG, "==== setupViewInPortraitLayout run ==== type = " + DeviceInfoFragment.isRunSoft);

		layout_loading = v.findViewById(R.id.layout_loading);
		rl_online = v.findViewById(R.id.rl_online);
		item_first_image = v.findViewById(R.id.item_first_image);
		item_bg_image = v.findViewById(R.id.item_bg_image);
		play_img = v.findViewById(R.id.play_img);
		// When isAutoRunLive is set, the play overlay is hidden because the show is about to start
		// without a tap.
		if (isAutoRunLive)
			rl_online.setVisibility(View.GONE);
		else
			rl_online.setVisibility(View.VISIBLE);
		s_progressBar = v.findViewById(R.id.s_progressBar);
		reMoveprogress();
        mIsSetting = true;
		mSoftMonitorLayout = v.findViewById(R.id.softMonitorLayout);
		mHardMonitorLayout = v.findViewById(R.id.hardMonitorLayout);

		recodingprogressBar = v.findViewById(R.id.recodingprogressBar);

		btn_sound = v.findViewById(R.id.btn_sound);
		btn_speaker = v.findViewById(R.id.btn_speaker);
		button_recording = v.findViewById(R.id.button_recording);
		button_snapshot = v.findViewById(R.id.button_snapshot);
		button_QVGA = v.findViewById(R.id.button_QVGA);
		btn_FullScreen = v.findViewById(R.id.btn_FullScreen);
		btn_FullScreen_Hard = v.findViewById(R.id.btn_FullScreen_Hard);
		btn_eventlist = v.findViewById(R.id.btn_eventlist);

		video_quality_Layout = v.findViewById(R.id.video_quality_Layout);
		layoutRecording = v.findViewById(R.id.layoutRecording);
		btnMAX = v.findViewById(R.id.btnMAX);
		btnMID = v.findViewById(R.id.btnMID);
		btnMIN = v.findViewById(R.id.btnMIN);

		recording_tip = v.findViewById(R.id.recording_tip);
		tvRecording = v.findViewById(R.id.tvRecording);

		btn_ConnectionStatus = v.findViewById(R.id.btn_ConnectionStatus);
		btn_ConnectionStatus.bringToFront();
		txtResolution = v.findViewById(R.id.txtResolution);
		txtResolution1 = v.findViewById(R.id.txtResolution1);
		linPnlCameraInfo = v.findViewById(R.id.pnlCameraInfo);
		linPnlCameraInfo.setVisibility(View.GONE);

		txtShowFPS = v.findViewById(R.id.txtShowFPS);
		txtShowBPS = v.findViewById(R.id.txtShowBPS);
		txtShowOnlineNumber = v.findViewById(R.id.txtShowOnlineNumber);
		txtShowSID = v.findViewById(R.id.txtShowSID);
		txtShowCMD = v.findViewById(R.id.txtShowCMD);
		txtShowFrameRatio = v.findViewById(R.id.txtShowFrameRatio);
		txtFrameCountSlash = v.findViewById(R.id.txtFrameCountSlash);

		txtConnectionMode = v.findViewById(R.id.txtConnectionMode);
		txtCodec = v.findViewById(R.id.txtCodec);
		txtResolution = v.findViewById(R.id.txtResolution);
		txtFrameRate = v.findViewById(R.id.txtFrameRate);
		txtBitRate = v.findViewById(R.id.txtBitRate);
		txtOnlineNumber = v.findViewById(R.id.txtOnlineNumber);
		txtSID = v.findViewById(R.id.txtSID);
		txtCMD = v.findViewById(R.id.txtCMD);
		txtFrameCount = v.findViewById(R.id.txtFrameCount);
		txtIncompleteFrameCount = v.findViewById(R.id.txtIncompleteFrameCount);

		txtConnectionMode.setText("");

		if (!isWaitForFirstI)
		{
			button_recording.setEnabled(false);
			btn_sound.setEnabled(false);
			btn_speaker.setEnabled(false);
			button_snapshot.setEnabled(false);
			button_QVGA.setEnabled(false);
			btn_eventlist.setEnabled(false);
		}

		btn_sound.setOnClickListener(BtnClick);
		btn_speaker.setOnClickListener(BtnClick);
		button_recording.setOnClickListener(BtnClick);
		button_snapshot.setOnClickListener(BtnClick);
		button_QVGA.setOnClickListener(BtnClick);
		btn_FullScreen.setOnClickListener(BtnClick);
		btn_FullScreen_Hard.setOnClickListener(BtnClick);
		btn_eventlist.setOnClickListener(BtnClick);
		btnMAX.setOnClickListener(BtnClick);
		btnMID.setOnClickListener(BtnClick);
		btnMIN.setOnClickListener(BtnClick);
		rl_online.setOnClickListener(BtnClick);

		if (btn_ConnectionStatus != null)
		{

			// The badge colour follows the status text; connecting and any unrecognised status
			// share the connecting style.
			if ((getText(R.string.connstus_connecting)).toString().equals(mConnStatus))
			{
				btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
			}
			else if ((getText(R.string.connstus_connected)).toString().equals(mConnStatus))
			{
				btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_online);
			}
			else if ((getText(R.string.connstus_wrong_password)).toString().equals(mConnStatus))
			{
				btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_wrongpw);
			}
			else
			{
				btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
			}
		}
		btn_ConnectionStatus.setText(mConnStatus);

		if (mIsRecording)
		{
			layoutRecording.setVisibility(View.VISIBLE);
			button_recording.setBackgroundResource(R.drawable.btn_lv_record_stop);
			button_snapshot.setEnabled(false);
			button_QVGA.setEnabled(false);
		}

		if (mIsSpeaking && !mIsWaitSpeaking)
		{
			if (myCamera != null)
			{
				myCamera.startSpeaking(mSelectedChannel);
				btn_speaker.setBackgroundResource(R.drawable.btn_lv_talking_h);
			}
		}
		else
		{
			recodingprogressBar.setVisibility(View.GONE);
			btn_speaker.setBackgroundResource(R.drawable.btn_call_on_switch);
		}

		if (mIsListening)
		{
			if (myCamera != null)
			{
				myCamera.startListening(mSelectedChannel, mIsListening);
				btn_sound.setBackgroundResource(R.drawable.btn_tb_sound_h);
			}
		}

		if (quality_send_level != -1)
			setQuality_btn(quality_send_level);

		if (!run_type)
		{
			checkForHw = 0;
			mHardMonitor = v.findViewById(R.id.hardMonitor);
			mHardMonitor.setMediaCodecListener(this);
			mHardMonitor.SetOnMonitorClickListener(this);
			mHardMonitor.setMaxZoom(10);
			mHardMonitor.enableDither(myCamera.mEnableDither);
			mHardMonitor.attachCamera(myCamera, mSelectedChannel);
			mSoftMonitorLayout.setVisibility(View.GONE);
			mHardMonitorLayout.setVisibility(View.VISIBLE);
			mHardMonitor.cleanFrameQueue();

			final Display screenDisplay = getActivity().getWindowManager().getDefaultDisplay();
			Point screenSize = new Point();
			screenDisplay.getSize(screenSize);
			final int screenWidth = screenSize.x;
			final int screenHeight = screenSize.y;
			final SurfaceView videoSurface = (SurfaceView) mHardMonitor;
			videoSurface.getLayoutParams().width = screenWidth;
			// wait until the monitor layout has been measured, then fit the surface height to it
			handler.post(new Runnable()
			{
				public void run()
				{
					if (mHardMonitorLayout.getMeasuredHeight() == 0)
						handler.postDelayed(this, 200);
					else
					{
						// The measured height saved here is the height cap that reScaleMonitor
						// later applies in portrait; the mini sizes record the surface as first
						// laid out.
						mMiniMonitorHeight = mHardMonitorLayout.getMeasuredHeight();
						videoSurface.getLayoutParams().height = mHardMonitorLayout.getMeasuredHeight();
						mMiniVideoHeight = videoSurface.getLayoutParams().height;
						mMiniVideoWidth = videoSurface.getLayoutParams().width;
						videoSurface.setLayoutParams(videoSurface.getLayoutParams());
					}
				}
			});
		}
		else
		{
			mSoftMonitor = v.findViewById(R.id.softMonitor);
			mSoftMonitor.SetOnMonitorClickListener(this);
			mSoftMonitor.setMaxZoom(10);
			mSoftMonitor.enableDither(myCamera.mEnableDither);
			mSoftMonitor.setMonitorBackgroundColor(Color.WHITE);
			mSoftMonitor.attachCamera(myCamera, mSelectedChannel);
			mSoftMonitorLayout.setVisibility(View.VISIBLE);
			mHardMonitorLayout.setVisibility(View.GONE);
		}
		reScaleMonitor();
	}

	/**
	 * Sizes the active monitor's surface to the screen. It returns early until a frame size is
	 * known or when no surface exists. In portrait, for example a 1080x2340 screen, the width
	 * becomes 1080 and the height is capped at mMiniMonitorHeight. In landscape, for example
	 * 2340x1080, both sides fill the screen; the mode becomes LANDSCAPE_COL_MAJOR only if the
	 * surface was already wider than the screen, otherwise LANDSCAPE_ROW_MAJOR.
	 */
	private void reScaleMonitor()
	{
		if (mVideoHeight == 0 || mVideoWidth == 0)
			return;

		final Display screenDisplay = getActivity().getWindowManager().getDefaultDisplay();
		Point screenSize = new Point();
		screenDisplay.getSize(screenSize);

		final int screenWidth = screenSize.x;
		final int screenHeight = screenSize.y;

		final SurfaceView videoSurface;
		if (DeviceInfoFragment.isRunSoft)
			videoSurface = (SurfaceView) mSoftMonitor;
		else
			videoSurface = (SurfaceView) mHardMonitor;
		if (videoSurface == null || mHardMonitorLayout == null)
			return;
		Debug_Log.i(TAG, "==== reScaleMonitor run ==== screenHeight = " + screenHeight + " screenWidth = " + screenWidth);
		if (screenHeight >= screenWidth)
		{
			mFrameMode = FrameMode.PORTRAIT;
			videoSurface.getLayoutParams().width = screenWidth;
			if (mMiniMonitorHeight < videoSurface.getLayoutParams().height)
			{
				Debug_Log.i(TAG, "==== mMiniMonitorHeight run ==== " + mMiniMonitorHeight);
				videoSurface.getLayoutParams().height = mMiniMonitorHeight;
			}
		}
		else if (screenHeight < screenWidth)
		{
			if (videoSurface.getLayoutParams().width > screenWidth)
			{
				mFrameMode = FrameMode.LANDSCAPE_COL_MAJOR;
				videoSurface.getLayoutParams().width = screenWidth;
				videoSurface.getLayoutParams().height = screenHeight;
			}
			else
			{
				mFrameMode = FrameMode.LANDSCAPE_ROW_MAJOR;
				videoSurface.getLayoutParams().width = screenWidth;
				videoSurface.getLayoutParams().height = screenHeight;
			}
		}
		mMiniVideoHeight = videoSurface.getLayoutParams().height;

		mMiniVideoWidth = videoSurface.getLayoutParams().width;

		Debug_Log.i(TAG, "==== mMiniVideoHeight ==== " + mMiniVideoHeight + " ==== mMiniVideoWidth ==== " + mMiniVideoWidth + " mFrameMode = " + mFrameMode);
		// setLayoutParams is posted to the UI thread because this method is also reached from
		// decoder callbacks.
		getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				videoSurface.setLayoutParams(videoSurface.getLayoutParams());
			}
		});
	}

	/**
	 * Single dispatch point for SDK callbacks and delayed UI work, on the looper of the thread
	 * that built the fragment. Cases mix numeric connection states, IO-control types and the
	 * private codes. A key missing from the Bundle reads as avChannel 0, data null or ret -1.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle bd = msg.getData();
			int avIndex = bd.getInt("avChannel");
			byte[] data = bd.getByteArray("data");
			int starChannelRet = bd.getInt("ret", -1);
			St_SInfo session = new St_SInfo();
			switch (msg.what)
			{
			case 1: // connecting
				Debug_Log.i(TAG, "==== CONNECTION_STATE_CONNECTING run ==== ");
				deinitLiveUI();
				// The live UI is reset first; if the session and the channel are both already up,
				// the status text is left unchanged.
				if (myCamera.isSessionConnected() && myCamera.isChannelConnected(mSelectedChannel))
					break;
				mConnStatus = getText(R.string.connstus_connecting).toString();
				if (btn_ConnectionStatus != null)
				{
					btn_ConnectionStatus.setText(mConnStatus);
					btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
				}
				setLiveBgUI(mConnStatus);

				break;
			case 2: // connected
				Debug_Log.i(TAG, "==== CONNECTION_STATE_CONNECTED run ==== isAutoRunLive = " + isAutoRunLive);
				// Counts as connected only when the session and the selected channel are both up.
				// If only the session is up, the selected channel is started with the stored view
				// account and password. A later report then lands back in this case.
				if (myCamera.isSessionConnected() && avIndex == mSelectedChannel && myCamera.isChannelConnected(mSelectedChannel))
				{
					initAudioFormat();
					mConnStatus = getText(R.string.connstus_connected).toString();
					if (btn_ConnectionStatus != null)
					{
						btn_ConnectionStatus.setText(mConnStatus);
						btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_online);
					}
					// With auto-run pending, the monitors are detached, and on the next handler
					// turn the show starts and the monitor for the current decode mode is
					// reattached.
					if (isAutoRunLive)
					{
						isAutoRunLive = false;
						rl_online.setVisibility(View.GONE);
						if (mSoftMonitor != null)
							mSoftMonitor.deattachCamera();
						if (mHardMonitor != null)
							mHardMonitor.deattachCamera();
						handler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								if (DeviceInfoFragment.isRunSoft)
								{
									myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);
									mSoftMonitor.attachCamera(myCamera, mSelectedChannel);
								}
								else
								{
									myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);
									mHardMonitor.attachCamera(myCamera, mSelectedChannel);
								}
							}
						}, 0);
					}
					else
						setLiveBgUI(mConnStatus);

					break;
				}
				else if (myCamera.isSessionConnected())
				{
					myCamera.start(mSelectedChannel, mDevice.getView_acc(), mDevice.getView_pwd());
				}
				break;
			// Codes 3, 4, 6 and 8 all reset the live UI and show the disconnected status.
			case 3:
				deinitLiveUI();
				mConnStatus = getText(R.string.connstus_disconnect).toString();
				if (btn_ConnectionStatus != null)
				{
					btn_ConnectionStatus.setText(mConnStatus);
					btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
				}
				setLiveBgUI(mConnStatus);
				break;
			case 4:
				deinitLiveUI();
				mConnStatus = getText(R.string.connstus_disconnect).toString();
				if (btn_ConnectionStatus != null)
				{
					btn_ConnectionStatus.setText(mConnStatus);
					btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
				}
				setLiveBgUI(mConnStatus);
				break;
			case 5: // wrong password
				deinitLiveUI();
				mConnStatus = getText(R.string.connstus_wrong_password).toString();
				if (btn_ConnectionStatus != null)
				{
					btn_ConnectionStatus.setText(mConnStatus);
					btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
				}
				setLiveBgUI(mConnStatus);
				break;
			case 6:
				deinitLiveUI();
				mConnStatus = getText(R.string.connstus_disconnect).toString();
				if (btn_ConnectionStatus != null)
				{
					btn_ConnectionStatus.setText(mConnStatus);
					btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
				}
				setLiveBgUI(mConnStatus);
				break;
			case 8:
				deinitLiveUI();
				mConnStatus = getText(R.string.connstus_disconnect).toString();
				if (btn_ConnectionStatus != null)
				{
					btn_ConnectionStatus.setText(mConnStatus);
					btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
				}
				setLiveBgUI(mConnStatus);
				break;
			// The payload starts with a little-endian int result. Zero means the camera accepted
			// the change, and the pending quality_send_level is then highlighted.
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP:
			{
				byte[] result = new byte[4];
				System.arraycopy(data, 0, result, 0, 4);
				int ret = Packet.byteArrayToInt_Little(result);
				Debug_Log.i(TAG, " IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP ret = " + ret);
				if (ret == 0)
				{
					setQuality_btn(quality_send_level);
				}
				break;
			}
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP:
				// Byte 4 of the reply is taken as the current quality and stored in
				// quality_send_level, so later layout rebuilds highlight it.
				int videoQuality = data[4];
				Debug_Log.i(TAG, " IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP videoQuality = " + videoQuality);
				quality_send_level = videoQuality;
				setQuality_btn(videoQuality);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_RESP:
			{
				// Reads two little-endian ints, the channel at offset 0 and the format at offset
				// 4. It stores the format on the device record and in the database, then pushes it
				// to the camera through initAudioFormat.
				avIndex = Packet.byteArrayToInt_Little(data, 0);
				int format = Packet.byteArrayToInt_Little(data, 4);
				Debug_Log.i(TAG, "==== setAudioInputCodecId ==== ch = " + avIndex + " audioformat = " + format + " sample = " + data[8]);
				mDevice.setAudioformat(format);
				DbHelperUtil.getInstance().update(mDevice);
				initAudioFormat();
				break;
			}
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_RESP:
				// Cancels the 20-second timeout that the dialog's OK button posted and hides the
				// loading layer. The reply is acted on only if this fragment sent the request.
				reMoveDelayRunDlg();
				layout_loading.setVisibility(View.GONE);
				if (isModifyPassword)
				{
					byte[] result = new byte[4];
					System.arraycopy(data, 0, result, 0, 4);
					int ret_password = Packet.byteArrayToInt_Little(result);
					Debug_Log.i(TAG, " IOTYPE_USER_IPCAM_SETPASSWORD_RESP = " + ret_password);
					if (ret_password == 0)
					{

						// On result 0, the new password is stored and the camera reconnects with
						// it. The dialog's OK then sets auto-run and clicks rl_online to start
						// live view again.
						mDevice.setView_pwd(tmp_newpw);
						DbHelperUtil.getInstance().update(mDevice);
						myCamera.disconnect();
						myCamera.connect(mDevice.getDev_uid());
						final Custom_Ok_Dialog dialog_set = new Custom_Ok_Dialog(getActivity(), getText(R.string.txt_Change_Password_Success).toString(), getText(R.string.ok).toString());
						dialog_set.setCanceledOnTouchOutside(true);
						dialog_set.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
						dialog_set.show();
						Button btnCancel = dialog_set.findViewById(R.id.btnSingle);
						btnCancel.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								dialog_set.dismiss();
								isAutoRunLive = true;
								rl_online.performClick();
							}
						});
					}
					else
					{
						tmp_newpw = tmp_oldpw;
						final Custom_Ok_Dialog dialog_setting_error = new Custom_Ok_Dialog(getActivity(), getText(R.string.tips_new_passwords_do_not_match).toString(),
								getText(R.string.ok).toString());
						dialog_setting_error.setCanceledOnTouchOutside(true);
						dialog_setting_error.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
						dialog_setting_error.show();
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
			// Talk-channel result from retStartChannel; the speaker button is re-enabled either
			// way. A negative value turns talking off and shows a tip for two seconds: -99 shows
			// the format tip, and any other negative value shows the channel-creation failure tip.
			// Zero or above marks talking as active.
			case START_CHANNEL_RET:
				Debug_Log.i(TAG, "==== START_CHANNEL_RET run ==== starChannelRet = " + starChannelRet);
				recodingprogressBar.setVisibility(View.GONE);
				btn_speaker.setEnabled(true);
				if (starChannelRet < 0)
				{
					mIsSpeaking = false;
					if (mFrameMode == FrameMode.PORTRAIT)
						btn_speaker.setBackgroundResource(R.drawable.btn_call_on_switch);
					else
						btn_speaker.setBackgroundResource(R.drawable.btn_land_call_on_switch);
					if (starChannelRet == -99)
						recording_tip.setText(getText(R.string.recording_tips_format));
					else
						recording_tip.setText(getText(R.string.tips_failed_create_channel));
					recording_tip.setVisibility(View.VISIBLE);
					reMoveDelayRun();
					handler.postDelayed(delayRun, 2000);
				}
				else
				{
					if (mFrameMode == FrameMode.PORTRAIT)
						btn_speaker.setBackgroundResource(R.drawable.btn_lv_talking_h);
					else
						btn_speaker.setBackgroundResource(R.drawable.btn_lv_talking_s_h);
					mIsWaitSpeaking = false;
					mIsSpeaking = true;
				}
				break;
			case STS_CHANGE_CHANNEL_STREAMINFO:
				Debug_Log.i(TAG, "\n==== txtResolution : " + mVideoWidth + "x" + mVideoHeight + "\n==== AudioInputCodecId audioformat : " + String.format("AIN : 0x%02X", myCamera.getAudioInputCodecId(mSelectedChannel)) + "\n==== AudioOutputCodecId " + String.format("AOUT : 0x%02X", myCamera.getAudioOutputCodecId(mSelectedChannel))
						+ "\n==== VideoCodecId run ==== " + String.format("VOUT : 0x%02X", myCamera.getVideoCodecId(mSelectedChannel)));
				// With debug logging on, it reads session info through IOTC_Session_Check and
				// fills the full statistics panel; otherwise only the resolution line is shown.
				// Resolution text is written only after the first frame.
				if (Debug_Log.isDebug)
				{
					IOTCAPIs.IOTC_Session_Check(myCamera.getSID(), session);
					txtResolution1.setVisibility(View.GONE);
					linPnlCameraInfo.setVisibility(View.VISIBLE);
					if (isWaitForFirstI)
					{
						if (txtResolution != null)
							txtResolution.setText(String.valueOf(mVideoWidth) + "x" + String.valueOf(mVideoHeight) + "  ");
					}

					if (txtFrameRate != null)
						txtFrameRate.setText(String.valueOf(mVideoFPS) + "  ");
					if (txtBitRate != null)
						txtBitRate.setText(String.valueOf(mVideoBPS) + "Kbps");
					if (txtOnlineNumber != null)
						txtOnlineNumber.setText(String.valueOf(mOnlineNm) + "  ");

					if (txtSID != null)
						txtSID.setText(String.valueOf(myCamera.debugSID) + "," + String.valueOf(myCamera.debugavIndex) + "  ");
					if (txtCMD != null)
						txtCMD.setText(String.valueOf(myCamera.debugavIOType) + "," + String.valueOf(myCamera.debugavIOret) + "  ");
					if (txtFrameCount != null)
						txtFrameCount.setText(String.valueOf(mFrameCount) + "  ");
					if (txtIncompleteFrameCount != null)
						txtIncompleteFrameCount.setText(String.valueOf(mIncompleteFrameCount) + "  ");

					if (txtConnectionMode != null)
					{
						// Builds the connection line from the session mode, the local NAT type,
						// the device NAT type and the first resend counter.
						txtConnectionMode.setText(new StringBuilder().append(getSessionMode(myCamera != null ? session.Mode : -1)).append(" ").append("C: ").append(IOTCAPIs.IOTC_Get_Nat_Type()).append(", ").append("D: ").append(session.NatType).append(",")
								.append("R").append(myCamera.getResend()[0]).append("   ").toString());
					}
					if (txtCodec != null)
						txtCodec.setText(DeviceInfoFragment.isRunSoft ? " SW" : " HW");
				}
				else
				{
					txtResolution1.setVisibility(View.VISIBLE);
					linPnlCameraInfo.setVisibility(View.GONE);
					if (isWaitForFirstI)
					{
						if (txtResolution1 != null)
							txtResolution1.setText(String.valueOf(mVideoWidth)+"x"+String.valueOf(mVideoHeight)+"   ");
					}
				}
				break;
			case STS_CHANGE_DEBUGINFO:
				if (Debug_Log.isDebug)
				{
					if (txtSID != null)
					{
						txtSID.setText(new StringBuilder().append(myCamera.debugSID).append(",").append(myCamera.debugavIndex).append("  ").toString());
					}
					if (txtCMD != null)
					{
						txtCMD.setText(new StringBuilder().append(myCamera.debugavIOType).append(",").append(myCamera.debugavIOret).append("  ").toString());
					}
				}
				break;
			// The media scan of a snapshot has finished: the tip is shown and delayRun hides it
			// two seconds later.
			case STS_SNAPSHOT_SCANED:
				recording_tip.setText(getText(R.string.tips_snapshot_ok));
				recording_tip.setVisibility(View.VISIBLE);
				reMoveDelayRun();
				handler.postDelayed(delayRun, 2000);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void OnSnapshotComplete()
	{
		// Scans mImgFilePath so the file shows up in media listings. The scan callback posts
		// STS_SNAPSHOT_SCANED instead of touching views, so the tip is shown from the handler.
		MediaScannerConnection.scanFile(getActivity(), new String[] { mImgFilePath.toString() }, new String[] { "image/*" }, new MediaScannerConnection.OnScanCompletedListener()
		{
			@Override
			public void onScanCompleted(String path, Uri uri)
			{
				Debug_Log.i("ExternalStorage", "Scanned " + path + ":");
				Debug_Log.i("ExternalStorage", "-> uri=" + uri);
				Message msg = handler.obtainMessage();
				msg.what = STS_SNAPSHOT_SCANED;
				handler.sendMessage(msg);
			}
		});
	}

	private Custom_OkPW_Dialog.DialogListener mDialogListener;

	/**
	 * Opens the change-password dialog. ByteLimitWatcher holds each field to 15 bytes and shows a
	 * toast when input goes over.
	 */
	@Override
	public void clickyes(int key)
	{
		Debug_Log.i(TAG, "==== clickyes ====");
		isModifyPassword = false;
		tmp_oldpw = mDevice.getView_pwd();
		final AlertDialog dlg = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.HoloAlertDialog)).create();
		dlg.setIcon(android.R.drawable.ic_menu_more);
		final View view = dlg.getLayoutInflater().inflate(R.layout.modify_security_code, null);
		dlg.setView(view);
		dlg.setCanceledOnTouchOutside(false);
		final EditText edtOldPassword = view.findViewById(R.id.edtOldPassword);
		final EditText edtNewPassword = view.findViewById(R.id.edtNewPassword);
		final EditText edtConfirmPassword = view.findViewById(R.id.edtConfirmPassword);
		edtOldPassword.addTextChangedListener(new ByteLimitWatcher(edtOldPassword, new ByteLimitWatcher.ByteLimitTextWatcher()
		{
			@Override
			public void overLimit()
			{
				AndroidUtils.showToast(getActivity(), getString(R.string.txt_Change_Password));
			}
		}, 15));
		edtNewPassword.addTextChangedListener(new ByteLimitWatcher(edtNewPassword, new ByteLimitWatcher.ByteLimitTextWatcher()
		{
			@Override
			public void overLimit()
			{
				AndroidUtils.showToast(getActivity(), getString(R.string.txt_Change_Password));
			}
		}, 15));
		edtConfirmPassword.addTextChangedListener(new ByteLimitWatcher(edtConfirmPassword, new ByteLimitWatcher.ByteLimitTextWatcher()
		{
			@Override
			public void overLimit()
			{
				AndroidUtils.showToast(getActivity(), getString(R.string.txt_Change_Password));
			}
		}, 15));

		Button btnOk = view.findViewById(R.id.btnOK);
		Button btnCancel = view.findViewById(R.id.btnCancel);
		btnOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The loading layer and a 20-second delayRunDlg timeout start before validation.
				// Each rejection below removes the timeout, hides the layer, and replaces the form
				// with an error dialog.
				layout_loading.setVisibility(View.VISIBLE);
				reMoveDelayRunDlg();
				handler.postDelayed(delayRunDlg, 20 * 1000);
				String oldPwd = edtOldPassword.getText().toString();
				String newPwd = edtNewPassword.getText().toString();
				String confirmPwd = edtConfirmPassword.getText().toString();
				Debug_Log.i(TAG, "==== CheckPw easy password ====");
				// Checks run in this order: an empty field, an old password that differs from the
				// stored one, a new password that differs from the confirmation, a new password
				// equal to the old one, and a length outside 1 to 15. All comparisons ignore case,
				// so "Abc" and "abc" count as equal. By the fourth check the confirmation already
				// equals the new password, so comparing it with the old one tests new against old.
				if (oldPwd.length() == 0 || newPwd.length() == 0 || confirmPwd.length() == 0)
				{
					reMoveDelayRunDlg();
					layout_loading.setVisibility(View.GONE);
					dlg.dismiss();
					final Custom_OkPW_Dialog dialog = new Custom_OkPW_Dialog(getActivity(), getText(R.string.tips_all_field_can_not_empty).toString(), getText(R.string.ok).toString());
					dialog.setCanceledOnTouchOutside(true);
					dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
					dialog.show();
					return;

				}
				else if (!oldPwd.equalsIgnoreCase(tmp_oldpw))
				{
					reMoveDelayRunDlg();
					layout_loading.setVisibility(View.GONE);
					dlg.dismiss();
					final Custom_OkPW_Dialog dialog = new Custom_OkPW_Dialog(getActivity(), getText(R.string.tips_old_password_is_wrong).toString(), getText(R.string.ok).toString());
					dialog.setCanceledOnTouchOutside(true);
					dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
					dialog.show();
					return;
				}
				else if (!newPwd.equalsIgnoreCase(confirmPwd))
				{
					reMoveDelayRunDlg();
					layout_loading.setVisibility(View.GONE);
					dlg.dismiss();
					final Custom_OkPW_Dialog dialog = new Custom_OkPW_Dialog(getActivity(), getText(R.string.tips_new_passwords_do_not_match).toString(), getText(R.string.ok).toString());
					dialog.setCanceledOnTouchOutside(true);
					dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
					dialog.show();
					return;
				}
				else if (oldPwd.equalsIgnoreCase(confirmPwd))
				{
					reMoveDelayRunDlg();
					layout_loading.setVisibility(View.GONE);
					dlg.dismiss();
					final Custom_OkPW_Dialog dialog = new Custom_OkPW_Dialog(getActivity(), getText(R.string.tips_old_password_is_sametonewpwd).toString(), getText(R.string.ok).toString());
					dialog.setCanceledOnTouchOutside(true);
					dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
					dialog.show();
					return;
				}
				else if ((newPwd.length() >= 1 && newPwd.length() <= 15) == false)
				{
					reMoveDelayRunDlg();
					layout_loading.setVisibility(View.GONE);
					dlg.dismiss();
					final Custom_OkPW_Dialog dialog = new Custom_OkPW_Dialog(getActivity(), getText(R.string.txt_Change_Password).toString(), getText(R.string.ok).toString());
					dialog.setCanceledOnTouchOutside(true);
					dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
					dialog.show();
					return;
				}

				// Sends the request and sets isModifyPassword; the outcome arrives as
				// IOTYPE_USER_IPCAM_SETPASSWORD_RESP in the handler.
				if (myCamera != null)
				{
					myCamera.commandSetPasswordWithOld(oldPwd, newPwd);
					tmp_newpw = newPwd;
					isModifyPassword = true;
					Debug_Log.i(TAG, "==== IOTYPE_USER_IPCAM_SETPASSWORD_REQ ====");
				}
				dlg.dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Cancel finishes the whole host activity, not just the dialog.
				getActivity().finish();
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	/**
	 * Leaves live view. It records the active audio mode on the camera (1 for listening, which
	 * wins over talking, 2 for talking, 0 for neither), clears bIsInLive, and finishes the
	 * activity.
	 */
	private void quit(int liveRet)
	{
		Debug_Log.i(TAG, "==== onKeyDown KEYCODE_BACK myCamera = " + myCamera);
		reMoveprogress();
		if (myCamera != null)
		{
			myCamera.bIsInLive = false;
			if (mIsListening)
				myCamera.LastAudioMode = 1;
			else if (mIsSpeaking)
				myCamera.LastAudioMode = 2;
			else
				myCamera.LastAudioMode = 0;

		}
		getActivity().finish();
	}

	private static final int PRESET_FIRST = 1;
	private static final int PRESET_SECOND = 2;
	private static final int PRESET_THIRD = 3;
	private static final int PRESET_FOURTH = 4;

	/**
	 * Builds the year, a two-digit month and day, an underscore, then a two-digit hour, minute and
	 * second, followed by ".png". Values below 10 get a leading zero, so month 3 becomes "03". Two
	 * calls within the same second return the same name.
	 */
	private static String getFileNameWithTime()
	{
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int date = cal.get(Calendar.DATE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		int msec = cal.get(Calendar.MILLISECOND);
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
		if (min < 10)
			sb.append('0');
		sb.append(min);
		if (sec < 10)
			sb.append('0');
		sb.append(sec);
		sb.append(".png");

		return sb.toString();
	}

	/**
	 * True only when the external storage state is MEDIA_MOUNTED; a read-only mount gives false.
	 */
	private static boolean isSDCardValid()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Re-encodes the image as JPEG at quality 5 and decodes it back. Above 921600 pixels (for
	 * example 1920 x 1080 = 2073600) it decodes with inSampleSize 4, a quarter of each side,
	 * giving 480 x 270. Any exception returns the input unchanged.
	 */
	private Bitmap compressImage(Bitmap image)
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 5, baos);
			ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
			if ((image.getWidth() * image.getHeight()) > 921600)
			{
				BitmapFactory.Options newOpts = new BitmapFactory.Options();
				newOpts.inSampleSize = 4;
				return BitmapFactory.decodeStream(isBm, null, newOpts);
			}
			else
				return BitmapFactory.decodeStream(isBm, null, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return image;
		}
	}

	/**
	 * Uses the same timestamp format as getFileNameWithTime but with ".mp4", and also stores the
	 * name in the static filename field. The recording code builds the thumbnail name by replacing
	 * "mp4" with "png".
	 */
	private static String getFileNameWithTime2()
	{
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int date = cal.get(Calendar.DATE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		int msec = cal.get(Calendar.MILLISECOND);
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
		if (min < 10)
			sb.append('0');
		sb.append(min);
		if (sec < 10)
			sb.append('0');
		sb.append(sec);
		sb.append(".mp4");

		filename = sb.toString();
		return sb.toString();
	}

	private static String filename;
	private String mDevUID;
	private String mDevUUID;

	/**
	 * Changes stream quality, but does nothing until a frame size is known. It sends the level,
	 * stops the show on the UI thread and detaches both monitors. 500 ms later it restarts the
	 * show and reattaches the monitor for the current decode mode, with this fragment as the click
	 * listener.
	 */
	public void btn_change_quality(int level)
	{

		if (mVideoWidth == 0 && mVideoWidth == 0)
			return;

		if (myCamera != null)
		{
			myCamera.commandSetStreamReq(mSelectedChannel, (byte) level);
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					myCamera.stopShow(mSelectedChannel);
				}
			});
		}
		if (mSoftMonitor != null)
			mSoftMonitor.deattachCamera();
		if (mHardMonitor != null)
			mHardMonitor.deattachCamera();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (DeviceInfoFragment.isRunSoft)
				{
					myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);
					mSoftMonitor.setMonitorBackgroundColor(Color.WHITE);
					mSoftMonitor.attachCamera(myCamera, mSelectedChannel);
					mSoftMonitor.SetOnMonitorClickListener(mMonitorClickListener);
				}
				else
				{
					myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);
					mHardMonitor.attachCamera(myCamera, mSelectedChannel);
					mHardMonitor.SetOnMonitorClickListener(mMonitorClickListener);
				}
			}
		}, 500);
	}

	private void inittipbar()
	{
		video_quality_Layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Closes the quality panel, the talk spinner and the tip, and resets the QVGA button for the
	 * current frame mode; almost every control action calls it first.
	 */
	private void deinittipbar()
	{
		if (mFrameMode == FrameMode.PORTRAIT)
		{
			recodingprogressBar.setVisibility(View.GONE);
			video_quality_Layout.setVisibility(View.GONE);
			recording_tip.setVisibility(View.GONE);
			button_QVGA.setBackgroundResource(R.drawable.btn_qvga_switch);
			mIsClickQVGA = false;
		}
		else
		{
			recodingprogressBar.setVisibility(View.GONE);
			video_quality_Layout.setVisibility(View.GONE);
			recording_tip.setVisibility(View.GONE);
			button_QVGA.setBackgroundResource(R.drawable.btn_land_qvga_switch);
			mIsClickQVGA = false;
		}
	}

	/**
	 * Landscape control handler. It mirrors BtnClick with landscape drawables, and opening the
	 * quality panel here also hides the bars.
	 */
	private View.OnClickListener BtnLandClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_sound:
				deinittipbar();

				// The sound button stays disabled for 500 ms after each tap, which absorbs
				// repeated taps. For device type 0, listening and talking exclude each other, so
				// turning one on turns the other off.
				btn_sound.setEnabled(false);
				if (!mIsListening)
				{
					if (mDevice.getDev_type() == 0)
					{
						mIsSpeaking = false;
						myCamera.stopSpeaking(mSelectedChannel);
						btn_speaker.setBackgroundResource(R.drawable.btn_land_call_on_switch);
					}
					mIsListening = true;
					myCamera.startListening(mSelectedChannel, mIsListening);
					btn_sound.setBackgroundResource(R.drawable.btn_lv_sound_s_h);
				}
				else
				{
					myCamera.stopListening(mSelectedChannel);
					mIsListening = false;
					if (mDevice.getDev_type() == 0)
					{
						myCamera.stopSpeaking(mSelectedChannel);
						mIsSpeaking = false;
					}
					btn_sound.setBackgroundResource(R.drawable.btn_land_sound_switch);
				}
				
				handler.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						btn_sound.setEnabled(true);
					}
				}, 500);
				break;
			case R.id.btn_speaker:
				deinittipbar();
				btn_speaker.setEnabled(false);
				// Starting talk requires the audio permission. It shows the spinner and sets
				// mIsWaitSpeaking, and the button stays disabled until the START_CHANNEL_RET reply
				// re-enables it. Stopping talk takes effect immediately.
				if (!mIsSpeaking)
				{
					if (Util.isHasPermission(mContext))
					{
						recodingprogressBar.setVisibility(View.VISIBLE);
						if (mDevice.getDev_type() == 0)
						{
							mIsListening = false;
							myCamera.stopListening(mSelectedChannel);
							btn_sound.setBackgroundResource(R.drawable.btn_land_sound_switch);
						}
						mIsSpeaking = true;
						mIsWaitSpeaking = true;
						// Any earlier talk session on the channel is stopped before a new one is
						// requested.
						myCamera.stopSpeaking(mSelectedChannel);
						myCamera.startSpeaking(mSelectedChannel);
					}
					else
						Toast.makeText(getActivity(), getText(R.string.txt_permission), Toast.LENGTH_SHORT).show();
				}
				else
				{
					recodingprogressBar.setVisibility(View.GONE);
					if (mDevice.getDev_type() == 0)
					{
						mIsListening = false;
						myCamera.stopListening(mSelectedChannel);
					}
					mIsSpeaking = false;
					mIsWaitSpeaking = false;
					myCamera.stopSpeaking(mSelectedChannel);
					btn_speaker.setBackgroundResource(R.drawable.btn_land_call_on_switch);
					btn_speaker.setEnabled(true);
				}
				break;
			case R.id.button_QVGA:
				// A second tap closes the panel. A first tap opens it and posts delayRunQVGA,
				// which closes it again after 2 s.
				if (mIsClickQVGA)
				{
					deinittipbar();
					button_QVGA.setBackgroundResource(R.drawable.btn_land_qvga_switch);
					mIsClickQVGA = false;
					reMoveDelayRunQVGA();
				}
				else
				{
					isShowToolBar = false;
					if (toolbar_layout != null)
					{
						toolbar_layout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottombar_slide_hide));
						toolbar_layout.setVisibility(View.INVISIBLE);
					}
					if (layoutTitleBar != null)
					{
						layoutTitleBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.topbar_slide_hide));
						layoutTitleBar.setVisibility(View.GONE);
					}
					deinittipbar();
					inittipbar();
					button_QVGA.setBackgroundResource(R.drawable.btn_lv_qvga_h);
					mIsClickQVGA = true;
					reMoveDelayRunQVGA();
					handler.postDelayed(delayRunQVGA, 2000);
				}
				break;
			case R.id.button_recording:
				deinittipbar();
				if (mIsRecording)
				{
					deInitiRecord();
				}
				else
				{
					// Recording needs more than 300 MB free. getAvailaleSize returns megabytes, or
					// -1 before API 18, which always fails this test and shows the size toast.
					long totalSize = getAvailaleSize();
					if (totalSize > 300)
					{
						recodingprogressBar.setVisibility(View.VISIBLE);

						// recording is only supported for video codec ids 78 and 80
						if (myCamera.getVideoCodecId(mSelectedChannel) != 78 && myCamera.getVideoCodecId(mSelectedChannel) != 80)
						{
							recodingprogressBar.setVisibility(View.GONE);
							Toast.makeText(mContext, R.string.recording_tips_format, Toast.LENGTH_SHORT).show();
							return;
						}
						button_snapshot.setEnabled(false);
						button_QVGA.setEnabled(false);
						mIsRecording = true;
						// Listening is restarted with the current listening flag as recording
						// begins.
						myCamera.startListening(mSelectedChannel, mIsListening);
						button_recording.setBackgroundResource(R.drawable.btn_lv_record_stop);
						// The recording goes to Record/<uid>/CH<channel+1>/<timestamp>.mp4 on
						// external storage. Each directory level is created separately with mkdir,
						// ignoring SecurityException, and the matching png path becomes
						// mImgFilePath.
						File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Record/");
						final File uidDir = new File(f.getAbsolutePath() + File.separator + mDevUID);
						final File dest = new File(uidDir.getAbsolutePath() + File.separator + "CH" + (mSelectedChannel + 1));
						if (!f.exists())
						{
							try
							{
								f.mkdir();
							}
							catch (SecurityException e)
							{
							}
						}
						if (!uidDir.exists())
						{
							try
							{
								uidDir.mkdir();
							}
							catch (SecurityException e)
							{
							}
						}
						if (!dest.exists())
						{
							try
							{
								dest.mkdir();
							}
							catch (SecurityException e)
							{
							}
						}
						String fileName = getFileNameWithTime2();
						final String videoPath = dest.getAbsolutePath() + File.separator + fileName;
						mImgFilePath = dest.getAbsolutePath() + File.separator + fileName.replace("mp4", "png");
						// Recording starts on a worker thread. Only a successful start posts to
						// hWaitForRecording, which swaps the spinner for the timer; a failed one
						// ends the recording state again.
						new Thread(new Runnable()
						{

							@Override
							public void run()
							{
								if (myCamera != null)
								{
									if (myCamera.startRecording(videoPath, true))
									{
										myCamera.SetCameraListener(null);
										myCamera.setThumbnailPath(videoPath, mContext);
										hWaitForRecording.sendEmptyMessage(0);
									}
									else
										handler.post(new Runnable()
										{
											@Override
											public void run()
											{
												deInitiRecord();
											}
										});
								}
							}
						}).start();

					}
					else
					{
						Toast.makeText(mContext, R.string.recording_tips_size, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.button_snapshot:
				deinittipbar();
				// The snapshot goes to Snapshot/<uid>/CH<channel+1>/<timestamp>.png. Registering
				// this fragment as the camera listener routes the finished snapshot to
				// OnSnapshotComplete, which scans it and shows the tip.
				if (isSDCardValid())
				{
					File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/");
					final File uidDir = new File(f.getAbsolutePath() + File.separator + mDevUID);
					final File dest = new File(uidDir.getAbsolutePath() + File.separator + "CH" + (mSelectedChannel + 1));
					if (!f.exists())
					{
						try
						{
							f.mkdir();
						}
						catch (SecurityException e)
						{
						}
					}
					if (!uidDir.exists())
					{
						try
						{
							uidDir.mkdir();
						}
						catch (SecurityException e)
						{
						}
					}
					if (!dest.exists())
					{
						try
						{
							dest.mkdir();
						}
						catch (SecurityException e)
						{
						}
					}
					mImgFilePath = dest.getAbsolutePath() + File.separator + getFileNameWithTime();
					if (myCamera != null)
					{
						myCamera.SetCameraListener(mCameraListener);
						myCamera.setSnapshot(mContext, mSelectedChannel, mImgFilePath);
					}
				}
				break;
			// MAX, MID and MIN send levels 1, 3 and 5, then close the panel.
			case R.id.btnMAX:
				quality_send_level = LEVEL_HIGHEST;
				btn_change_quality(quality_send_level);
				deinittipbar();
				break;
			case R.id.btnMID:
				quality_send_level = LEVEL_MEDIUM;
				btn_change_quality(quality_send_level);
				deinittipbar();
				break;
			case R.id.btnMIN:
				quality_send_level = LEVEL_LOWEST;
				btn_change_quality(quality_send_level);
				deinittipbar();
				break;
			// Full screen only requests landscape; the layout switch happens in
			// onConfigurationChanged when the change is delivered there.
			case R.id.btn_FullScreen:
			case R.id.btn_FullScreen_Hard:
                getActivity().runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                });
				break;
			// Rename dialog. An empty name shows an error dialog; if the field lacks focus, it
			// takes focus and that error dialog is dismissed at once. A name that differs from the
			// stored one only in letter case is not saved.
			case R.id.tvTitle:
                if (mDevice != null)
                {
                    final AlertDialog dlg = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.HoloAlertDialog)).create();
                    dlg.setIcon(android.R.drawable.ic_menu_more);
                    final View view = dlg.getLayoutInflater().inflate(R.layout.modify_dev_name, null);
                    dlg.setView(view);
                    TextView txt_titiletip = view.findViewById(R.id.txt_titiletip);
                    txt_titiletip.setText(getText(R.string.txtName));
                    final EditText edtDevName = view.findViewById(R.id.edtText);
                    Button btnOk = view.findViewById(R.id.btnOK);
                    Button btnCancel = view.findViewById(R.id.btnCancel);
                    btnOk.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            String strName = edtDevName.getText().toString();
                            if (strName.length() == 0)
                            {
                                final Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(getActivity(), getText(R.string.tips_all_field_can_not_empty).toString(), getText(R.string.ok).toString());
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                                dialog.show();
                                if (!edtDevName.isFocused())
                                {
                                    edtDevName.requestFocus();
                                    dialog.dismiss();
                                }
                                return;
                            }
                            if (!strName.equalsIgnoreCase(mDevice.getDev_nickname()))
                            {
                                mDevice.setDev_nickname(strName);
                                DbHelperUtil helper=DbHelperUtil.getInstance();
                                helper.update(mDevice);
                            }
                            dlg.dismiss();
                        }
                    });

                    btnCancel.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dlg.dismiss();
                        }
                    });
                    dlg.show();
                }
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Portrait control handler. Besides the shared controls, it handles taps on the rl_online
	 * overlay and the event-list button.
	 */
	private View.OnClickListener BtnClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.bar_right_imgBtn:
				Bundle bundle = new Bundle();
				bundle.putString("dev_uid", mDevice.getDev_uid());
				bundle.putString("dev_uuid", mDevice.UUID);
				bundle.putString("dev_nickname", mDevice.getDev_nickname());
				bundle.putString("conn_status", mDevice.Status);
				bundle.putString("view_acc", mDevice.getView_acc());
				bundle.putString("view_pwd", mDevice.getView_pwd());
				bundle.putInt("camera_channel", mDevice.getCamera_channel());

				break;
			case R.id.btn_sound:
				deinittipbar();
				btn_sound.setEnabled(false);
				// For device type 0, listening and talking exclude each other here as in the
				// landscape handler; the 500 ms disable absorbs repeated taps.
				if (!mIsListening)
				{
					if (mDevice.getDev_type() == 0)
					{
						mIsSpeaking = false;
						myCamera.stopSpeaking(mSelectedChannel);
						btn_speaker.setBackgroundResource(R.drawable.btn_call_on_switch);
					}
					mIsListening = true;
					myCamera.startListening(mSelectedChannel, mIsListening);
					btn_sound.setBackgroundResource(R.drawable.btn_tb_sound_h);
				}
				else
				{
					myCamera.stopListening(mSelectedChannel);
					mIsListening = false;
					if (mDevice.getDev_type() == 0)
					{
						myCamera.stopSpeaking(mSelectedChannel);
						mIsSpeaking = false;
					}
					btn_sound.setBackgroundResource(R.drawable.btn_tb_sound_switch);
				}
				handler.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						btn_sound.setEnabled(true);
					}
				}, 500);
				break;
			case R.id.btn_speaker:
                deinittipbar();
				btn_speaker.setEnabled(false);
				// Portrait talk toggle. The button stays disabled until the START_CHANNEL_RET
				// reply arrives through the handler.
				if (!mIsSpeaking)
				{
					if (Util.isHasPermission(mContext))
					{
						recodingprogressBar.setVisibility(View.VISIBLE);
						if (mDevice.getDev_type() == 0)
						{
							mIsListening = false;
							myCamera.stopListening(mSelectedChannel);
							btn_sound.setBackgroundResource(R.drawable.btn_tb_sound_switch);
						}
						mIsSpeaking = true;
						mIsWaitSpeaking = true;
						myCamera.stopSpeaking(mSelectedChannel);
						myCamera.startSpeaking(mSelectedChannel);
					}
					else
						Toast.makeText(getActivity(), getText(R.string.txt_permission), Toast.LENGTH_SHORT).show();
				}
				else
				{
					recodingprogressBar.setVisibility(View.GONE);
					if (mDevice.getDev_type() == 0)
					{
						mIsListening = false;
						myCamera.stopListening(mSelectedChannel);
					}
					mIsSpeaking = false;
					mIsWaitSpeaking = false;
					myCamera.stopSpeaking(mSelectedChannel);
					btn_speaker.setBackgroundResource(R.drawable.btn_call_on_switch);
					btn_speaker.setEnabled(true);
				}
				break;
			case R.id.button_recording:
				deinittipbar();
				if (mIsRecording)
				{
					deInitiRecord();
				}
				else
				{
					// Same 300 MB free-space and video-codec checks as the landscape path.
					long totalSize = getAvailaleSize();
					if (totalSize > 300)
					{
						recodingprogressBar.setVisibility(View.VISIBLE);

						// recording is only supported for video codec ids 78 and 80
						if (myCamera.getVideoCodecId(mSelectedChannel) != 78 && myCamera.getVideoCodecId(mSelectedChannel) != 80)
						{
							recodingprogressBar.setVisibility(View.GONE);
							Toast.makeText(mContext, R.string.recording_tips_format, Toast.LENGTH_SHORT).show();
							return;
						}
						button_snapshot.setEnabled(false);
						button_QVGA.setEnabled(false);
						mIsRecording = true;
						myCamera.startListening(mSelectedChannel, mIsListening);
						button_recording.setBackgroundResource(R.drawable.btn_lv_record_stop);
						File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Record/");
						final File uidDir = new File(f.getAbsolutePath() + File.separator + mDevUID);
						final File dest = new File(uidDir.getAbsolutePath() + File.separator + "CH" + (mSelectedChannel + 1));
						if (!f.exists())
						{
							try
							{
								f.mkdir();
							}
							catch (SecurityException se)
							{
							}
						}
						if (!uidDir.exists())
						{
							try
							{
								uidDir.mkdir();
							}
							catch (SecurityException se)
							{
							}
						}
						if (!dest.exists())
						{
							try
							{
								dest.mkdir();
							}
							catch (SecurityException se)
							{
							}
						}
						final String fileName = getFileNameWithTime2();
						final String videoPath = dest.getAbsolutePath() + File.separator + fileName;
						mImgFilePath = dest.getAbsolutePath() + File.separator + fileName.replace("mp4", "png");
						new Thread(new Runnable()
						{

							@Override
							public void run()
							{
								if (myCamera != null)
								{
									if (myCamera.startRecording(videoPath, true))
									{
										myCamera.SetCameraListener(null);
										myCamera.setThumbnailPath(videoPath, mContext);
										hWaitForRecording.sendEmptyMessage(0);
									}
									else
										handler.post(new Runnable()
										{
											@Override
											public void run()
											{
												deInitiRecord();
											}
										});
								}
							}
						}).start();
					}
					else
					{
						Toast.makeText(mContext, R.string.recording_tips_size, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.button_snapshot:
				deinittipbar();
				// If external storage is not mounted, the tap only closes the panels.
				if (isSDCardValid())
				{
					File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/");
					final File uidDir = new File(f.getAbsolutePath() + File.separator + mDevUID);
					final File dest = new File(uidDir.getAbsolutePath() + File.separator + "CH" + (mSelectedChannel + 1));
					if (!f.exists())
					{
						try
						{
							f.mkdir();
						}
						catch (SecurityException se)
						{
						}
					}
					if (!uidDir.exists())
					{
						try
						{
							uidDir.mkdir();
						}
						catch (SecurityException se)
						{
						}
					}
					if (!dest.exists())
					{
						try
						{
							dest.mkdir();
						}
						catch (SecurityException se)
						{
						}
					}
					mImgFilePath = dest.getAbsolutePath() + File.separator + getFileNameWithTime();
					if (myCamera != null)
					{
						myCamera.SetCameraListener(mCameraListener);
						myCamera.setSnapshot(mContext, mSelectedChannel, mImgFilePath);
					}
				}
				break;
			case R.id.button_QVGA:
				if (mIsClickQVGA)
				{
					deinittipbar();
					button_QVGA.setBackgroundResource(R.drawable.btn_qvga_switch);
					mIsClickQVGA = false;
					reMoveDelayRunQVGA();
				}
				else
				{
					deinittipbar();
					inittipbar();
					button_QVGA.setBackgroundResource(R.drawable.btn_lv_qvga_h);
					mIsClickQVGA = true;
					reMoveDelayRunQVGA();
					handler.postDelayed(delayRunQVGA, 2000);
				}
				break;

			case R.id.btnMAX:
				quality_send_level = LEVEL_HIGHEST;
				btn_change_quality(quality_send_level);
				deinittipbar();
				break;
			case R.id.btnMID:
				quality_send_level = LEVEL_MEDIUM;
				btn_change_quality(quality_send_level);
				deinittipbar();
				break;
			case R.id.btnMIN:
				quality_send_level = LEVEL_LOWEST;
				btn_change_quality(quality_send_level);
				deinittipbar();
				break;
			case R.id.btn_FullScreen:
			case R.id.btn_FullScreen_Hard:
                getActivity().runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                });
				break;
			// A tap on the overlay acts on the status. It is ignored while connecting or when the
			// status badge is missing. When connected it starts the show on the next handler turn.
			// On a wrong password it asks for a new one, saves it, and reconnects. For any other
			// status it disconnects and reconnects.
			case R.id.rl_online:
				if (btn_ConnectionStatus == null || getText(R.string.connstus_connecting).toString().equals(mConnStatus))
					break;
				else if (getText(R.string.connstus_connected).toString().equals(mConnStatus))
				{
					s_progressBar.setVisibility(View.VISIBLE);
					rl_online.setVisibility(View.VISIBLE);
					play_img.setVisibility(View.GONE);
					if (mSoftMonitor != null)
						mSoftMonitor.deattachCamera();
					if (mHardMonitor != null)
						mHardMonitor.deattachCamera();
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							if (DeviceInfoFragment.isRunSoft)
							{
								myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);
								mSoftMonitor.attachCamera(myCamera, mSelectedChannel);
							}
							else
							{
								myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);
								mHardMonitor.attachCamera(myCamera, mSelectedChannel);
							}
						}
					}, 0);
				}
				else if (getText(R.string.connstus_wrong_password).toString().equals(mConnStatus))
				{
					final AlertDialog dlg = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.HoloAlertDialog)).create();
					dlg.setIcon(android.R.drawable.ic_menu_more);
					final View view = dlg.getLayoutInflater().inflate(R.layout.modify_dev_password, null);
					dlg.setView(view);
					TextView txt_titiletip = view.findViewById(R.id.txt_titiletip);
					txt_titiletip.setText(getText(R.string.txt_input_password));
					final EditText edtPassword = view.findViewById(R.id.edtText);
					Button btnOk = view.findViewById(R.id.btnOK);
					Button btnCancel = view.findViewById(R.id.btnCancel);
					btnOk.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							String strPassword = edtPassword.getText().toString();
							// The entered password is stored as typed, even if empty, and then the
							// camera reconnects; the new state reaches the handler.
							mDevice.setView_pwd(strPassword);
							DbHelperUtil helper=DbHelperUtil.getInstance();
							helper.update(mDevice);
							myCamera.disconnect();
							myCamera.connect(mDevice.getDev_uid());
							dlg.dismiss();
						}
					});

					btnCancel.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dlg.dismiss();
						}
					});

					dlg.show();
				}
				else if (myCamera != null)
				{
					myCamera.disconnect();
					if (mSoftMonitor != null)
						mSoftMonitor.deattachCamera();
					if (mHardMonitor != null)
						mHardMonitor.deattachCamera();
					// After the monitors are detached, the reconnect is posted to run on the next
					// handler turn.
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{

							myCamera.disconnect();
							myCamera.connect(mDevUID);
						}
					}, 0);
				}
				break;
			// Opens PlaybackNewActivity with request code 3, passing the device fields and the
			// current status text; the channel passed is always 0.
			case R.id.btn_eventlist:
				Bundle bundle3 = new Bundle();
				bundle3.putString("dev_uid", mDevice.getDev_uid());
				bundle3.putString("dev_uuid", mDevice.UUID);
				bundle3.putString("dev_nickname", mDevice.getDev_nickname());
				bundle3.putString("conn_status", mConnStatus);
				bundle3.putString("view_acc", mDevice.getView_acc());
				bundle3.putString("view_pwd", mDevice.getView_pwd());
				bundle3.putInt("camera_channel", 0);
				Intent intent = new Intent();
				intent.putExtras(bundle3);
				intent.setClass(getActivity(), PlaybackNewActivity.class);

				startActivityForResult(intent, 3);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void zoomSurface(float currentScale)
	{
	}

	/**
	 * Detaches both monitors and rebuilds the views for the new orientation; the setup methods
	 * reattach the monitor.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Debug_Log.i(TAG, "==== onConfigurationChanged run ====");
		if (mSoftMonitor != null)
			mSoftMonitor.deattachCamera();
		if (mHardMonitor != null)
			mHardMonitor.deattachCamera();
		Configuration mConfiguration = this.getResources().getConfiguration();
		if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			setupViewInLandscapeLayout(DeviceInfoFragment.isRunSoft);
		}

		else if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			setupViewInPortraitLayout(DeviceInfoFragment.isRunSoft);
		}
	}

	/**
	 * Highlights the button for the level: 1 highlights MAX and 3 highlights MID. MIN is
	 * highlighted for 5 and for any other value, such as 2 or 4.
	 */
	private void setQuality_btn(int quality)
	{
		switch (quality)
		{
		case LEVEL_HIGHEST:
			btnMID.setTextColor(getResources().getColor(R.color.white));
			btnMIN.setTextColor(getResources().getColor(R.color.white));
			btnMAX.setTextColor(getResources().getColor(R.color.bg_hightlight));
			break;
		case LEVEL_MEDIUM:
			btnMID.setTextColor(getResources().getColor(R.color.bg_hightlight));
			btnMIN.setTextColor(getResources().getColor(R.color.white));
			btnMAX.setTextColor(getResources().getColor(R.color.white));
			break;
		case LEVEL_LOWEST:
			btnMID.setTextColor(getResources().getColor(R.color.white));
			btnMIN.setTextColor(getResources().getColor(R.color.bg_hightlight));
			btnMAX.setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			btnMID.setTextColor(getResources().getColor(R.color.white));
			btnMIN.setTextColor(getResources().getColor(R.color.bg_hightlight));
			btnMAX.setTextColor(getResources().getColor(R.color.white));
			break;
		}
	}

	/**
	 * Maps session mode 0, 1 and 2 to P2P, relay and LAN text. Any other value, including the -1
	 * passed when there is no camera, gives the none text.
	 */
	private String getSessionMode(int mode)
	{
		if (mode == 0)
			return getText(R.string.connmode_p2p).toString();
		else if (mode == 1)
			return getText(R.string.connmode_relay).toString();
		else if (mode == 2)
			return getText(R.string.connmode_lan).toString();
		return getText(R.string.connmode_none).toString();
	}

	/**
	 * Ends a recording only if one is active: it restores the buttons, stops recording on a worker
	 * thread, ends the timer loop, and shows the end tip for 2 s. When nothing is recording, it
	 * does nothing.
	 */
	private void deInitiRecord()
	{
		if (mIsRecording)
		{
			if (mFrameMode == FrameMode.PORTRAIT)
				button_recording.setBackgroundResource(R.drawable.btn_recording_switch_start);
			else
				button_recording.setBackgroundResource(R.drawable.btn_land_recording_switch_start);
			recodingprogressBar.setVisibility(View.GONE);
			button_snapshot.setEnabled(true);
			button_QVGA.setEnabled(true);
			layoutRecording.setVisibility(View.GONE);
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					try
					{
						myCamera.stopRecording();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}).start();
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
	 * Stops live view. It cancels the first-frame timeout, then on a worker thread saves a
	 * thumbnail (only after the first frame) and stops the show. It also unregisters the listener,
	 * stops talk and listening, ends any recording, detaches the monitors, resets the flags, and
	 * requests sensor portrait if in landscape.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		reMoveDelayRunIframe();
		mIsInit = false;

		if (myCamera != null)
		{
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					if (isWaitForFirstI)
					{
						File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/");
						final File uidDir = new File(f.getAbsolutePath() + File.separator + myCamera.getUID());
						final File dest = new File(uidDir.getAbsolutePath() + File.separator + "Snapshot");
						if (!f.exists())
						{
							try
							{
								f.mkdir();
							}
							catch (SecurityException se)
							{
							}
						}
						if (!uidDir.exists())
						{
							try
							{
								uidDir.mkdir();
							}
							catch (SecurityException se)
							{
							}
						}
						if (!dest.exists())
						{
							try
							{
								dest.mkdir();
							}
							catch (SecurityException se)
							{
							}
						}
						// This is the path setLiveBgUI reads to show the last picture behind the
						// play button.
						String path = dest.getAbsoluteFile() + File.separator + "Snapshot.png";
						myCamera.setSnapshot(mContext, mSelectedChannel, path);
						Debug_Log.i(TAG, "==== onPause setSnapshot ====");
					}
					Debug_Log.i(TAG, "LiveView 0x2ff, onPause----->stopShow()");
					// stopShow follows the snapshot request on the same worker thread, so the
					// snapshot is requested while the show is still running.
					myCamera.stopShow(mSelectedChannel);
					Debug_Log.i(TAG, "LiveView 0x2ff, onPause----->stopShow()111");
				}
			}).start();
			Debug_Log.i(TAG, "LiveView 0x2ff, onPause----->stopShow()222");
			myCamera.bIsInLive = false;
			myCamera.unregisterIOTCListener(this);
			myCamera.stopSpeaking(mSelectedChannel);
			myCamera.stopListening(mSelectedChannel);
		}
		
		if (mIsRecording)
			deInitiRecord();

		if (mSoftMonitor != null)
			mSoftMonitor.deattachCamera();
		if (mHardMonitor != null)
			mHardMonitor.deattachCamera();
		mIsListening = false;
		mIsSpeaking = false;
		mIsRecording = false;
		mIsWaitSpeaking = false;

		isAutoRunLive = false;

		if (mFrameMode != FrameMode.PORTRAIT)
		{

			getActivity().runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
			});
		}
	}

	/**
	 * Returns at once when initOnCreate found no camera. Otherwise it re-registers the listener,
	 * resets the UI to the current status, starts the show if auto-run is set, and restores
	 * listening and talking that were flagged earlier.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		Debug_Log.i(TAG, "==== onResume ====");
		if (myCamera == null)
			return;
		myCamera.bIsInLive = true;
		deinitLiveUI();
		setLiveBgUI(mConnStatus);
		if (myCamera != null)
		{
			myCamera.registerIOTCListener(this);
			Debug_Log.i(TAG, "LiveView 0x1ff, onResume----->startShow() isAutoRunLive = " + isAutoRunLive);
			if (isAutoRunLive)
			{
				if (eventType.equalsIgnoreCase("2000"))
					if (mDevice.getDev_type() == 1)
					{
						mIsListening = true;
						mIsSpeaking = true;
					}
				rl_online.setVisibility(View.GONE);

				// The show starts with true as the second argument only when the fragment is
				// initialised and the mStartShowWithoutIOCtrl flag is set, and the flag is then
				// cleared. Every other resume passes false.
				if (mIsInit && DeviceInfoFragment.mStartShowWithoutIOCtrl)
				{
					myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);
					DeviceInfoFragment.mStartShowWithoutIOCtrl = false;
				}
				else
				{
					Debug_Log.i(TAG, "LiveView 0x1ff, onResume----->startShow()");
					myCamera.startShow(mSelectedChannel, false, DeviceInfoFragment.isRunSoft, false);
				}
			}
			else
			{
				rl_online.setVisibility(View.VISIBLE);
			}
			if (mIsListening && mFrameMode == FrameMode.PORTRAIT)
			{
				myCamera.startListening(mSelectedChannel, mIsListening);
				btn_sound.setBackgroundResource(R.drawable.btn_tb_sound_h);
			}
			else if (mIsListening && mFrameMode != FrameMode.PORTRAIT)
			{
				myCamera.startListening(mSelectedChannel, mIsListening);
			}
			else
				btn_sound.setBackgroundResource(R.drawable.btn_tb_sound_switch);

			if (mIsSpeaking && mFrameMode == FrameMode.PORTRAIT)
			{
				mIsWaitSpeaking = true;
				myCamera.startSpeaking(mSelectedChannel);
				btn_speaker.setBackgroundResource(R.drawable.btn_lv_talking_h);
			}
			else if (mIsSpeaking && mFrameMode != FrameMode.PORTRAIT)
			{
				mIsWaitSpeaking = true;
				myCamera.startSpeaking(mSelectedChannel);
			}
		}
		// Reattaches the monitor for the current decode mode, since onPause detached both.
		if (DeviceInfoFragment.isRunSoft)
			mSoftMonitor.attachCamera(myCamera, mSelectedChannel);
		else
			mHardMonitor.attachCamera(myCamera, mSelectedChannel);
	}

	/**
	 * Disconnects the camera session when the fragment is destroyed.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.d("devlog", "===========onause=============");
		Debug_Log.i(TAG, "==== onDestroy ====" + tag);
		if (this.myCamera != null)
		{
			myCamera.disconnect();
		}
	}

	/**
	 * Each reMove helper cancels pending posts of its runnable on handler; removing one that is
	 * not queued has no effect.
	 */
	private void reMoveDelayRunIframe()
	{
		if (delayRunIframe != null)
		{
			Debug_Log.i(TAG, "==== reMoveDelayRunIframe ====");
			handler.removeCallbacks(delayRunIframe);
		}
	}

	private void reMoveDelayRun()
	{
		if (delayRun != null)
		{
			Debug_Log.i(TAG, "==== reMoveDelayRun ====");
			handler.removeCallbacks(delayRun);
		}
	}

	private void reMoveDelayRunQVGA()
	{
		if (delayRunQVGA != null)
		{
			Debug_Log.i(TAG, "==== reMoveDelayRunQVGA ====");
			handler.removeCallbacks(delayRunQVGA);
		}
	}

	private void reMoveDelayRunDlg()
	{
		if (delayRunDlg != null)
		{
			Debug_Log.i(TAG, "==== reMoveDelayRunDlg ====");
			handler.removeCallbacks(delayRunDlg);
		}
	}

	/**
	 * Clears mIsSetting, and hides the connection spinner on the UI thread only when the spinner
	 * is visible and the first frame has arrived.
	 */
	private void reMoveprogress()
	{
		Debug_Log.i(TAG, "==== reMoveprogress ====");
		mIsSetting = false;
		if (s_progressBar != null && s_progressBar.getVisibility() == View.VISIBLE && isWaitForFirstI)
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					s_progressBar.setVisibility(View.GONE);
				}
			});
	}

	/**
	 * Timeout action: shows a toast and leaves live view through quit.
	 */
	private Runnable delayRunIframe = new Runnable()
	{

		@Override
		public void run()
		{
			Debug_Log.i(TAG, "==== delayRunIframe Run ====");
			Toast.makeText(getActivity(), getText(R.string.txtTimeout).toString(), Toast.LENGTH_SHORT).show();
			quit(1);
		}
	};
	/**
	 * Hides the tip line; the code posts it 2 s after each tip is shown.
	 */
	private Runnable delayRun = new Runnable()
	{

		@Override
		public void run()
		{
			Debug_Log.i(TAG, "==== delayRun Run ====");
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					recording_tip.setVisibility(View.GONE);
				}

			});
		}
	};
	/**
	 * Closes the quality panel if it is still open, always using the portrait QVGA drawable.
	 */
	private Runnable delayRunQVGA = new Runnable()
	{

		@Override
		public void run()
		{
			Debug_Log.i(TAG, "==== delayRunQVGA Run ====");
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (mIsClickQVGA)
					{
						video_quality_Layout.setVisibility(View.GONE);
						button_QVGA.setBackgroundResource(R.drawable.btn_qvga_switch);
						mIsClickQVGA = false;
					}
				}

			});
		}
	};
	/**
	 * Password-change timeout, posted for 20 s: clears mIsSetting, hides both loading views, and
	 * shows a timeout dialog.
	 */
	private Runnable delayRunDlg = new Runnable()
	{
		@Override
		public void run()
		{
			Debug_Log.i(TAG, "==== delayRunDlg Run ====");
			mIsSetting = false;
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					s_progressBar.setVisibility(View.GONE);
					layout_loading.setVisibility(View.GONE);
				}
			});
			final Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(getActivity(), getText(R.string.txtTimeout).toString(), getText(R.string.ok).toString());
			dialog.setCanceledOnTouchOutside(true);
			dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
			dialog.show();
		}
	};

	/**
	 * Tracks recorded time. mTime grows by the measured gap each time at least 1 s has passed, and
	 * gaps of 2 s or more add nothing. The first pass measures from 0, so it adds nothing and
	 * shows zero. Label updates and the auto-stop check run on the UI thread.
	 */
	private class ThreadTimer extends Thread
	{

		long mCurrentTime = 0;
		long mLastTime = 0;
		long mTime = 0;

		/**
		 * stopThread clears this flag, which ends the polling loop.
		 */
		public boolean mIsRunning = false;

		Time time = new Time();
		String mShow;

		public void stopThread()
		{
			this.mIsRunning = false;
		}

		@Override
		public void run()
		{
			this.mIsRunning = true;
			while (this.mIsRunning)
			{
				mCurrentTime = System.currentTimeMillis();
				// For example, with last 10000 and now 11005, the gap of 1005 ms is added. A gap
				// of 2500 ms adds nothing and only moves mLastTime forward.
				if (mCurrentTime - mLastTime >= 1000)
				{
					if (mCurrentTime - mLastTime >= 2000)
						mTime += 0;
					else
						mTime += mCurrentTime - mLastTime;

					time.set(mTime);
					mShow = time.format("%M:%S");

					getActivity().runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							tvRecording.setText(mShow);
							// stop recording automatically after three minutes
							if (mTime >= 180000L && mIsRecording)
								deInitiRecord();
						}
					});
					mLastTime = mCurrentTime;
				}
			}
		}

		/**
		 * A void method with the class's name, so it is not a constructor; it does nothing.
		 */
		public void ThreadTimer()
		{
		}
	};

	/**
	 * reScaleMonitor sets PORTRAIT whenever the screen height is at least its width.
	 */
	enum FrameMode
	{
		PORTRAIT, LANDSCAPE_ROW_MAJOR, // monitor width fits the screen width
		LANDSCAPE_COL_MAJOR
	// monitor width exceeds the screen width
	}

	/**
	 * Free external storage in megabytes. For example, 1,000,000 free blocks of 4096 bytes make
	 * 4,096,000,000 bytes, and dividing by 1024 twice gives 3906. Before API 18 it returns -1,
	 * because the long-based StatFs getters it uses first appeared there.
	 */
	private long getAvailaleSize()
	{

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
			return -1;
		File root = Environment.getExternalStorageDirectory();// 获取根目录
		StatFs sf = new StatFs(root.getPath());
		long blockSize = sf.getBlockSizeLong();// 获取block的SIZE
		long availCount = sf.getAvailableBlocksLong();// 可使用的Block的数量
		return availCount * blockSize / 1024 / 1024;// 可使用的存储空间
	}

}
