/*
 * Shows live video for one camera chosen by list position, tracks its connection state, and starts
 * or restarts playback. setPosition must be called before the view is created, because
 * onCreateView uses that position to pick the camera and its device record, connects if needed,
 * and attaches the VideoMonitor. Camera SDK callbacks repackage their arguments into handler
 * messages keyed by result code or IO control type. The handler then updates the status text and
 * overlay, opens the channel, calls AutoLive and saves device settings. Frame callbacks call
 * initLiveUI once per live session, and repeated empty hardware-decoded I-frames switch decoding
 * to software through Unavailable.
 */
package com.beltenor.aicam.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.activity.PreviewFragment;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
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
import com.tutk.kalay.camera.MyCamera;

import java.io.File;

/**
 * Receives camera SDK callbacks, hardware decoder callbacks (including Unavailable) and
 * back-navigation events from the host activity.
 */
public class VideoViewFragment extends ScreenFragmentComm implements IRegisterIOTCListener, MediaCodecListener, MonitorClickListener, FragmentBackListener {
	private Custom_OkPW_Dialog.DialogListener mDialogListener;

	private ProgressBar s_progressBar;
	private RelativeLayout layout_loading;

	private CameraListener mCameraListener;
	private RelativeLayout rl_online;
	private ImageView play_img;
	private TextView btn_ConnectionStatus;
	private RelativeLayout mSoftMonitorLayout ;
	private RelativeLayout mHardMonitorLayout ;
	private MonitorClickListener mMonitorClickListener;
	private MyCamera myCamera = null;
	private DeviceInfo mDevice = null;
	private VideoMonitor mVideoMonitor = null;
	/**
	 * Callbacks for frames, frame info and channel info are ignored unless their channel equals
	 * this one.
	 */
	private int mSelectedChannel = 0;
	private long mVideoBPS = 0;
	/**
	 * Holds the cumulative frame count from the previous frame-info report, so the next report can
	 * compute frames received since then.
	 */
	private int mFrameCount = 0;
	private int mRecvFPS = 0;

	/**
	 * Passed to startListening when the view is set up or resumed, and cleared whenever the live
	 * UI is torn down or the fragment pauses.
	 */
	private boolean mIsListening = false ;

	private SharedPreferences mCodecSettings;
	private TextView txtResolution;


	private int mVideoWidth;
	private int mVideoHeight;
	private int mMiniVideoWidth;
	private int mMiniVideoHeight;
	private int mMiniMonitorHeight;


	private String mDevUID;
	private String mDevUUID;
	private String mConnStatus="";
	private String mImgFilePath = null;
	private String tag;
	private static final String TAG = "SV1";

	private boolean mIsInit = false;
	/**
	 * Set on the first frame that calls initLiveUI and cleared by deinitLiveUI, so initLiveUI
	 * sends its queries only once per live session.
	 */
	private boolean isWaitForFirstI = false;
	private boolean isNeedRecon = false;

	/**
	 * Becomes true once the hardware decoder reports a nonzero width, which ends the fallback
	 * counting.
	 */
	private boolean isCheckHW = false;
	private boolean isShowToolBar = false;

	private static final int STS_CHANGE_DEBUGINFO = 0x60;
	private static final int START_CHANNEL_RET = 0x61;
	private static final int STS_CHANGE_CHANNEL_STREAMINFO = 0x63;
	private String eventType= "";

	private final int ALET_TIME = 1000*60*30;
	/**
	 * Counts I-frames that arrived while the hardware decoder still reported no picture size.
	 */
	private int checkForHw = 0;
    private String tmp_oldpw = "";
    private String tmp_newpw = "";
    private String tmp_UID = "";
	private boolean isModifyPassword = false;

	private LayoutInflater inflater;
	private ViewGroup container;
	private View rootView;
	private int id;
	private int position;
	/**
	 * Static, so every instance shares it; when true, a connected session starts the stream by
	 * itself instead of waiting for a tap on the overlay.
	 */
	public static boolean isAutoRunLive = true;



	/**
	 * Sets the index that initOnCreate later uses for both InitCamActivity.CameraList and
	 * DeviceInfoFragment.DeviceList, so it must be set before onCreateView.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * When hosted by PreviewFragment, registers itself to receive back events, and turns on
	 * interception so those events reach onbackForward.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof PreviewFragment){
			Debug_Log.i(TAG,"==== onAttach run ====");
			PreviewFragment previewFragment = (PreviewFragment)activity;
			previewFragment.setBackListener(this);
			previewFragment.setInterception(true);
		}

	}


	/**
	 * Undoes the registration made in onAttach, so the host no longer calls back into a detached
	 * fragment.
	 */
	@Override
	public void onDetach() {
		super.onDetach();

		if (getActivity() instanceof PreviewFragment) {
			((PreviewFragment)getActivity()).setBackListener(null);
			Debug_Log.i(TAG,"==== onDetach run ====");
			((PreviewFragment)getActivity()).setInterception(false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMonitorClickListener = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
		this.container = container;
		rootView = this.inflater.inflate(R.layout.videoview, container, false);


		initOnCreate();

		return rootView;
	}

	/**
	 * Binds the fragment to its camera and device by position and connects the session if it is
	 * down. It does nothing beyond setting mIsInit when the camera list is missing or the position
	 * is past its end.
	 */
	private void initOnCreate(){

		mIsInit = true;
		id = position;
		if(InitCamActivity.CameraList == null || id > InitCamActivity.CameraList.size() - 1){
			return;
		}
		myCamera = InitCamActivity.CameraList.get(id);

		// The same index selects the device record, so DeviceList must be ordered like CameraList
		// and hold at least as many entries.
		mDevice = DeviceInfoFragment.DeviceList.get(id);
		mDevUID = mDevice.getDev_uid();
		mDevUUID = mDevice.UUID;
		mConnStatus = mDevice.Status;
		mSelectedChannel   = mDevice.getCamera_channel();  // 设置初始通道。
		eventType = "";

		// Marks the camera as shown in a live view; onPause clears the flag and onResume sets it
		// again.
		myCamera.bIsInLive = true;


		if(myCamera != null) {
			myCamera.registerIOTCListener(this);
			// Registering before connect means the connecting and connected results of this
			// connection are delivered here.
			if (!myCamera.isSessionConnected()) { // 如果设备没上线，必从 NONE --> Connecting--> Connected
				Debug_Log.i(TAG, "==== ! myCamera.isSessionConnected() ====");
				myCamera.connect(mDevUID);
			}
		}
		// View lookup and monitor attachment are posted to the UI thread; until the posted task
		// runs, fields such as rl_online are still null.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setupViewInPortraitLayout(DeviceInfoFragment.isRunSoft);
			}
		});
	}

	/**
	 * Runs on the first I-frame or size change of a live session. It hides the play overlay,
	 * cancels the timeout toast and asks the camera for its audio format, QVGA setting, video
	 * mode, OSD and environment. Later calls in the same session return at once until deinitLiveUI
	 * clears isWaitForFirstI. In hardware mode the fallback counter restarts here.
	 */
	public void initLiveUI(){
		if(!isWaitForFirstI && myCamera != null) {
			isWaitForFirstI = true;
			if (!DeviceInfoFragment.isRunSoft) {
				checkForHw = 0;
			}
			isAutoRunLive = false;
			reMoveDelayRunIframe();

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					rl_online.setVisibility(View.GONE);
				}
			});

			// The audio format query always uses channel 0, while the other queries use the
			// device's configured channel.
			myCamera.commandGetAudioOutFormatWithChannel(0);


			myCamera.commandGetQVGAWithChannel(mDevice.getCamera_channel());
			myCamera.commandSMsgAVIoctrlGetVideoModeReq(mDevice.getCamera_channel());
			myCamera.SMsgAVIoctrlGetOsdReq();
			myCamera.commandSMsgAVIoctrlGetEnvironmentReq(mDevice.getCamera_channel());
		}
	}

	/**
	 * Resets the live state on the UI thread. If a first frame had been seen, it turns off
	 * auto-run, so a dropped session waits for a tap instead of restarting by itself.
	 */
	public void deinitLiveUI(){
		Debug_Log.i(TAG,"==== deinitLiveUI ====");
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isWaitForFirstI) {
					isAutoRunLive = false;
				}
				isWaitForFirstI = false;

				mIsListening = false;

				rl_online.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Chooses the overlay for a status string by comparing it with the localized connecting,
	 * connected and wrong-password texts. Any other text, including disconnect, shows the refresh
	 * icon. A null status changes nothing.
	 */
	public void setLiveBgUI(String status){
		Debug_Log.i(TAG,"==== setLiveBgUI ====");
		if(status != null) {
			if (getText(R.string.connstus_connecting).toString().equals(status)) { // connecting
				s_progressBar.setVisibility(View.VISIBLE);
				rl_online.setVisibility(View.VISIBLE);
				play_img.setVisibility(View.GONE);
			} else if (getText(R.string.connstus_connected).toString().equals(status)) {
				rl_online.setVisibility(View.VISIBLE);
				s_progressBar.setVisibility(View.GONE);
				play_img.setImageResource(R.drawable.btn_play);
				play_img.setVisibility(View.VISIBLE);

				// The device counts as having a snapshot only when this file exists and
				// BitmapFactory can decode it; a missing or undecodable file sets the flag false.
				File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Thumbnail/" + mDevice.getDev_uid()+ "/Snapshot/" + "Snapshot.png");

				if(f.exists()){
					Bitmap mBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
					mDevice.isGetSnapshot = (mBitmap != null)? true: false;
				}else{
					mDevice.isGetSnapshot = false;
				}
			} else if(getText(R.string.connstus_wrong_password).toString().equals(status)){ // connection fail or password not correct
				rl_online.setVisibility(View.VISIBLE);
				s_progressBar.setVisibility(View.GONE);
				play_img.setImageResource(R.drawable.btn_add_device_unknow);
				play_img.setVisibility(View.VISIBLE);
			} else {
				rl_online.setVisibility(View.VISIBLE);
				s_progressBar.setVisibility(View.GONE);
				play_img.setImageResource(R.drawable.btn_add_device_refresh);
				play_img.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * Frame callback for the software path. An I-frame or a new picture size (re)starts the live
	 * UI, and the stored size is updated so that later frames of the same size only start it on
	 * I-frames.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, int width, int height, boolean isIframe) {
		if(myCamera == camera && avChannel == mSelectedChannel) {
			if (isIframe)
				initLiveUI();

			if(width != mVideoWidth || height != mVideoHeight) {
				initLiveUI();
				mVideoWidth = width;
				mVideoHeight = height;
				reScaleMonitor();
				Debug_Log.i(TAG,"==== receiveFrameData(Camera camera, int i, Bitmap bitmap) ==== mVideoWidth = "+mVideoWidth+" mVideoHeight = "+mVideoHeight);
			}
		}
	}

	/**
	 * Frame callback for the hardware decoder. The picture size comes from the monitor rather than
	 * from the frame, because the decoder reports it after it has decoded.
	 */
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int nLen, int nFrmNo,
											  byte[] frameInfo, boolean isIframe, int codecId) {

		Debug_Log.i(TAG,"==== receiveFrameDataForMediaCodec ==== mVideoWidth = "+mVideoWidth);
		// Matches VideoMonitor only by its exact class, so a subclass of VideoMonitor skips all of
		// this handling.
		if (mVideoMonitor != null && mVideoMonitor.getClass().equals(VideoMonitor.class)) {
			if(mVideoWidth != mVideoMonitor.getVideoWidth() || mVideoHeight != mVideoMonitor.getVideoHeight() ){

				initLiveUI();
				mVideoWidth = mVideoMonitor.getVideoWidth();
				mVideoHeight = mVideoMonitor.getVideoHeight();

				reScaleMonitor();
			}

			if(isWaitForFirstI) {
				if(!isCheckHW){
					// Trace: checkForHw starts at 0 and rises by one on each I-frame with no
					// width. After six such I-frames it is 6, so the next empty frame of any kind
					// passes the test 6 > 5 and posts Unavailable.
					if ( (mVideoWidth == 0) || (mVideoWidth == 0) ) {
						// no picture decoded yet: after several I-frames fall back to software decoding
						if(checkForHw > 5){
							Debug_Log.i(TAG,"==== checkForHw >5 Run ====");
							Runnable runnable= new Runnable() {
								@Override
								public void run() {
									Unavailable();
								}
							};
							// Every further empty frame posts again, but Unavailable returns at
							// once after the first run, because by then isRunSoft is true.
							handler.postDelayed(runnable, 100);
						}
						if(isIframe)
							checkForHw++;
					}else{
						// A decoded width proves the hardware path works, so the counting stops
						// for this fragment instance.
						isCheckHW = true;
						checkForHw = 0;
					}
				}
			}
			if(isIframe) {
				initLiveUI();
			}

		}
	}

	/**
	 * Frame statistics, forwarded to the handler with the channel attached.
	 */
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
								 int frameRate, int onlineNum, int frameCount,
								 int incompleteFrameCount) {
		if(myCamera == camera && avChannel == mSelectedChannel) {
			// Example: a previous count of 120 and a new count of 145 give 25 frames since the
			// last report.
			mRecvFPS = frameCount - mFrameCount;
			mVideoBPS = bitRate;
			mFrameCount = frameCount;

			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			Message msg = handler.obtainMessage();
			msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
			msg.setData(bundle);
			handler.sendMessage(msg);

			Debug_Log.i(TAG,"==== receiveFrameInfo ==== mVideoWidth = "+mVideoWidth + " mVideoHeight = "+mVideoHeight + " frameRate = "+frameRate+" mVideoBPS = "+mVideoBPS +" mRecvFPS = "+mRecvFPS);


		}
	}



	/**
	 * The session result code becomes the message type, so the handler's cases 1 to 8 handle
	 * session states. No channel is put in the bundle, so the handler reads channel 0.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		Debug_Log.i(TAG,"==== receiveSessionInfo ==== stat = "+resultCode);
		if(myCamera == camera){
			Bundle bundle = new Bundle();
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Channel results share the same message types as session results, but they carry the channel,
	 * which case 2 compares with mSelectedChannel.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		Debug_Log.i(TAG,"==== receiveChannelInfo ==== chanel = "+avChannel);
		if(camera == myCamera && avChannel == mSelectedChannel) {
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * IO control replies go to the handler with their raw payload. Their message type is the
	 * control type, so the handler's AVIOCTRLDEFs cases match them.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		Debug_Log.i(TAG,"==== receiveIOCtrlData ==== type = "+avIOCtrlMsgType);
		if(myCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			bundle.putByteArray("data", data);
			Message msg = handler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Posts START_CHANNEL_RET with the result under "ret"; the handler has no case for it.
	 */
	@Override
	public void retStartChannel(Camera camera, int avChannel, int ret) {
		Debug_Log.i(TAG,"==== retStartChannel ==== ret = "+ret);
		if(myCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("ret", ret);
			Message msg = handler.obtainMessage();
			msg.what = START_CHANNEL_RET;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * These debug callbacks post STS_CHANGE_DEBUGINFO, which the handler handles in its default
	 * case.
	 */
	@Override
	public void debugSessionInfo(Camera camera, int resultCode) {

		if(myCamera == camera){
			Message msg = handler.obtainMessage();
			msg.what = STS_CHANGE_DEBUGINFO;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {
		if(myCamera == camera){
			Message msg = handler.obtainMessage();
			msg.what = STS_CHANGE_DEBUGINFO;
			handler.sendMessage(msg);

		}
	}

	@Override
	public void debugIOCtrlData(Camera camera, int avChannel,
								int avIOCtrlMsgType, int len, byte[] data) {
		if(myCamera == camera){
			Message msg = handler.obtainMessage();
			msg.what = STS_CHANGE_DEBUGINFO;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Switches from hardware to software decoding. Because isRunSoft is checked first, it runs at
	 * most once while that flag stays set. It enables auto-run, saves the choice under
	 * "unavailable" and detaches the monitor.
	 */
	@Override
	public void Unavailable() {
		Debug_Log.i(TAG,"==== Unavailable() return ==== type = "+DeviceInfoFragment.isRunSoft);
		if(DeviceInfoFragment.isRunSoft) return;
		isAutoRunLive = true;
		DeviceInfoFragment.isRunSoft = true;
		// Stores the software-decode choice in the "CodecSettings" preferences.
		mCodecSettings = getActivity().getSharedPreferences("CodecSettings", Context.MODE_PRIVATE);
		//自动切换到软解模式
		if(mCodecSettings != null)
			mCodecSettings.edit().putBoolean("unavailable", DeviceInfoFragment.isRunSoft).commit();

		if (mVideoMonitor != null) {
			mVideoMonitor.TK_deattachCamera();
		}

		// Restarts the stream only in portrait orientation; in landscape the monitor stays
		// detached.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (myCamera != null) {
						myCamera.stopShow(mSelectedChannel);
						// The stream is stopped first and restarted in software mode one second
						// later, and the portrait views are rebuilt so that a new monitor is
						// attached.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								myCamera.startShow(mSelectedChannel, true,DeviceInfoFragment.isRunSoft, false);
									setupViewInPortraitLayout(DeviceInfoFragment.isRunSoft);
							}
						}, 1000);
					}

				}
			});
		}
	}






	/**
	 * When set, a connected session starts the stream in case 2 even if isAutoRunLive is false.
	 */
	public void setAutoConnect(boolean onLiveAutoCon) {
		this.onLiveAutoCon = onLiveAutoCon;
	}


	@Override
	public void zoomSurface(float distance) {

	}

	enum FrameMode {
		PORTRAIT,
		LANDSCAPE_ROW_MAJOR,
		LANDSCAPE_COL_MAJOR
	}
	private FrameMode mFrameMode = FrameMode.PORTRAIT;


	/**
	 * Finds the views again from rootView, colours the status badge to match mConnStatus and
	 * attaches the monitor to the camera on the selected channel. It runs at creation, after a
	 * switch to software decoding and on a return to portrait. rootView must already be inflated.
	 */
	private void setupViewInPortraitLayout(boolean encodeType) {
		layout_loading = rootView.findViewById(R.id.layout_loading);
		rl_online = rootView.findViewById(R.id.rl_online);
		play_img = rootView.findViewById(R.id.play_img);
		s_progressBar = rootView.findViewById(R.id.s_progressBar);
		mSoftMonitorLayout = rootView.findViewById(R.id.softMonitorLayout);
		mHardMonitorLayout = rootView.findViewById(R.id.hardMonitorLayout);
		btn_ConnectionStatus = rootView.findViewById(R.id.btn_ConnectionStatus);
		btn_ConnectionStatus.bringToFront();
		txtResolution = rootView.findViewById(R.id.txtResolution);
		txtResolution = rootView.findViewById(R.id.txtResolution);

		rl_online.setOnClickListener(BtnClick);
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
		btn_ConnectionStatus.setText(mConnStatus);

		// Listening is resumed only when it was on before the views were rebuilt.
		if(mIsListening == true && myCamera != null){
			myCamera.startListening(mSelectedChannel, mIsListening);
		}
		mVideoMonitor = rootView.findViewById(R.id.softMonitor);
		mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);
		reScaleMonitor();
	}

	private boolean onLiveAutoCon = false;
	/**
	 * Called when the overlay is tapped or a connection is made, and acts on the current status.
	 * While connecting it does nothing. When connected it shows the spinner, detaches the monitor,
	 * and in software mode starts the stream and attaches again. With a wrong password it asks for
	 * a new one, and any other status forces a reconnect.
	 */
	private void AutoLive(){
		if(btn_ConnectionStatus != null && !getText(R.string.connstus_connecting).toString().equals(mConnStatus)) {

			if (getText(R.string.connstus_connected).toString().equals(mConnStatus)) {

				s_progressBar.setVisibility(View.VISIBLE);
				rl_online.setVisibility(View.VISIBLE);
				play_img.setVisibility(View.GONE);

				if(mVideoMonitor != null)
					mVideoMonitor.TK_deattachCamera();

				// Posting with no delay runs the start after the current handler message, so the
				// detach above has already happened when startShow is called.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(DeviceInfoFragment.isRunSoft) {
							myCamera.startShow(mSelectedChannel, true,DeviceInfoFragment.isRunSoft, false);
							mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);
						}
					}
				}, 0);

			} else if(getText(R.string.connstus_wrong_password).toString().equals(mConnStatus)){
				// Password prompt for the wrong-password state, inflated from modify_dev_password.
				final AlertDialog dlg = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.HoloAlertDialog)).create();
				dlg.setIcon(android.R.drawable.ic_menu_more);

				LayoutInflater inflater = dlg.getLayoutInflater();
				View layout = inflater.inflate(R.layout.modify_dev_password, null);
				dlg.setView(layout);

				TextView txt_titiletip = layout.findViewById(R.id.txt_titiletip);
				txt_titiletip.setText(getText(R.string.txt_input_password));

				final EditText edtPassword = layout.findViewById(R.id.edtText);
				Button btnOK = layout.findViewById(R.id.btnOK);
				Button btnCancel = layout.findViewById(R.id.btnCancel);

				btnOK.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The entered text becomes the view password in the device record, which
						// is saved to the database before reconnecting with the new credentials.
						String password = edtPassword.getText().toString();
						mDevice.setView_pwd(password);
						DbHelperUtil.getInstance().update(mDevice);
						myCamera.disconnect();
						myCamera.connect(mDevice.getDev_uid());// 重新连接
						dlg.dismiss();
					}
				});

				btnCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
				dlg.show();
			} else {
				// Disconnected or failed states reconnect by device UID; the posted task
				// disconnects once more right before connecting.
				if(myCamera != null) {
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
					}, 0);
				}
			}
		}
	}


	/**
	 * Only the rl_online overlay is handled; tapping it runs AutoLive for the current status.
	 */
	private View.OnClickListener BtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.rl_online) {
				AutoLive();
			}
		}
	};




	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the fragment. Its message types mix session and channel result codes (1 to 8), IO control
	 * types and this class's own constants.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();
			// Missing keys give defaults: channel 0, data null, ret -1. Session messages carry no
			// channel, so case 2 compares 0 with mSelectedChannel.
			int channel = bundle.getInt("avChannel");
			byte[] data = bundle.getByteArray("data");
			final int ret = bundle.getInt("ret", -1);
			final St_SInfo stSInfo = new St_SInfo();
			switch (msg.what) {
				// Shows the connecting state only while the session or the selected channel is
				// still down, so a late connecting result cannot hide a working stream.
				case 1: // connecting
					deinitLiveUI();
					if (!myCamera.isSessionConnected() || !myCamera.isChannelConnected(mSelectedChannel)) {
						mConnStatus = getText(R.string.connstus_connecting).toString();
						if(btn_ConnectionStatus != null)
							btn_ConnectionStatus.setText(mConnStatus);
						setLiveBgUI(mConnStatus);
					}
					break;

				case 2:  // 如果Session链接成功。
					Debug_Log.i(TAG, "==== CONNECTION_STATE_CONNECTED run ==== isAutoRunLive = "+isAutoRunLive);
					// Case 2 is reached both when the session connects and when the channel does.
					// The stream starts only when both are up and the message is for the selected
					// channel.
					if (myCamera.isSessionConnected() && channel == mSelectedChannel && myCamera.isChannelConnected(mSelectedChannel)) {
						mConnStatus = getText(R.string.connstus_connected).toString();
						if (btn_ConnectionStatus != null)
							btn_ConnectionStatus.setText(mConnStatus);
						// Setting isAutoRunLive just before the test means this branch is taken
						// whenever both are up; it is reset at once so the start happens only once
						// per connected result.
						isAutoRunLive = true;
						if(isAutoRunLive || onLiveAutoCon) {
							isAutoRunLive = false;
							rl_online.setVisibility(View.GONE);
							if (mVideoMonitor != null)
								mVideoMonitor.TK_deattachCamera();
							AutoLive();
						}else {
							setLiveBgUI(mConnStatus);
						}
					}else if (myCamera.isSessionConnected()) {   // 如果还没启动桢信息链接
						// The session is up but the channel is not, so the channel is opened with
						// the stored view account and password.
						myCamera.start(mSelectedChannel, mDevice.getView_acc(), mDevice.getView_pwd() );   // 启动桢信息处理链接
					}
					break;
				// Cases 3, 4, 6 and 8 all tear down the live UI and show the disconnect text.
				case 3:
					deinitLiveUI();
					mConnStatus = getText(R.string.connstus_disconnect).toString();
					if(btn_ConnectionStatus != null)
						btn_ConnectionStatus.setText(mConnStatus);
					setLiveBgUI(mConnStatus);
					break;
				case 4:
					deinitLiveUI();
					mConnStatus = getText(R.string.connstus_disconnect).toString();
					if(btn_ConnectionStatus != null)
						btn_ConnectionStatus.setText(mConnStatus);
					setLiveBgUI(mConnStatus);
					break;
				// Case 5 shows the wrong-password text, and a later tap on the overlay opens the
				// password prompt in AutoLive.
				case 5:
					deinitLiveUI();
					mConnStatus = getText(R.string.connstus_wrong_password).toString();
					if(btn_ConnectionStatus != null)
						btn_ConnectionStatus.setText(mConnStatus);
					setLiveBgUI(mConnStatus);
					break;

				case 6:
				case 8:
					deinitLiveUI();
					mConnStatus = getText(R.string.connstus_disconnect).toString();
					if(btn_ConnectionStatus != null)
						btn_ConnectionStatus.setText(mConnStatus);
					setLiveBgUI(mConnStatus);
					break;
				// The first four bytes of the reply are read as a little-endian int, but the value
				// is not used.
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP: {
					byte[] b_ret = new byte[4];
					System.arraycopy(data, 0, b_ret, 0, 4);
					Packet.byteArrayToInt_Little(b_ret);
					break;
				}
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP: {
					// Reads the byte at offset 4 of the reply and only logs it.
					int videoQuality = data[4];
					Debug_Log.i(TAG," IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP videoQuality = "+videoQuality);
					break;
				}
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_RESP: {
					// The reply holds little-endian ints at offsets 0 and 4 for channel and
					// format; the format is stored on the device record and saved.
					int ch = Packet.byteArrayToInt_Little(data, 0);
					int audioformat = Packet.byteArrayToInt_Little(data, 4);
					Debug_Log.i(TAG,"==== setAudioInputCodecId ==== ch = "+ch +" audioformat = "+audioformat+" sample = "+data[8]);

					mDevice.setAudioformat(audioformat);
					DbHelperUtil.getInstance().update(mDevice);
					break;
				}
				// The password reply cancels the pending timeout dialog and hides the loading view
				// before anything else, so the timeout cannot fire after an answer.
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_RESP:

					reMoveDelayRunDlg();
					layout_loading.setVisibility(View.GONE);
					if(isModifyPassword){
						byte[] b_ret = new byte[4] ;
						System.arraycopy(data, 0, b_ret, 0, 4);
						int result = Packet.byteArrayToInt_Little(b_ret);
						Debug_Log.i(TAG," IOTYPE_USER_IPCAM_SETPASSWORD_RESP = "+result);
						// Zero means success: the new password is saved, the camera reconnects
						// with it and a confirmation is shown.
						if (result == 0)	{
							mDevice.setView_pwd(tmp_newpw);
							DbHelperUtil.getInstance().update(mDevice);
							myCamera.disconnect();
							myCamera.connect(mDevice.getDev_uid());// 重新连接
							final Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(getActivity(),
									getText(R.string.txt_Change_Password_Success).toString(), getText(R.string.ok).toString());
							dlg.setCanceledOnTouchOutside(true);
							dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
							dlg.show();
							Button btnSingle = dlg.findViewById(R.id.btnSingle);
							btnSingle.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dlg.dismiss();
									isAutoRunLive = true;
									// Confirming re-enables auto-run and taps the overlay in code,
									// which runs AutoLive for the current status.
									rl_online.performClick();
								}
							});
						}else{
							// On failure the pending new password is reset to the old one, so a
							// retry starts from the saved password.
							tmp_newpw = tmp_oldpw;
							Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(getActivity(),
									getText(R.string.tips_new_passwords_do_not_match).toString(), getText(R.string.ok).toString());
							dialog.setCanceledOnTouchOutside(true);
							dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
							dialog.show();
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
				// STS_CHANGE_DEBUGINFO, START_CHANNEL_RET, STS_CHANGE_CHANNEL_STREAMINFO and any
				// unlisted type end here and do nothing.
				default:
					break;

			}
		}
	};

	private void reScaleMonitor() {
	}

	@Override
	public void monitorIsReady() {

	}

	@Override
	public void OnClick() {

	}

	/**
	 * Timeout toast; initLiveUI, onbackForward and onPause remove it from the handler.
	 */
	private Runnable delayRunIframe = new Runnable() {
		@Override
		public void run() {
			Debug_Log.i(TAG, "==== delayRunIframe Run ====");
			String msg = getText(R.string.txtTimeout).toString();
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	};

	private void reMoveDelayRunIframe(){
		if(delayRunIframe != null)
			handler.removeCallbacks(delayRunIframe);
	}
	/**
	 * Timeout for the password change. It hides the spinner and loading view and shows a timeout
	 * dialog, unless a password reply removes it first.
	 */
	private Runnable delayRunDlg = new Runnable() {
		@Override
		public void run() {
			Debug_Log.i(TAG, "==== delayRunDlg Run ====");
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					s_progressBar.setVisibility(View.GONE);
					layout_loading.setVisibility(View.GONE);
				}
			});

			String msg = getText(R.string.txtTimeout).toString();

			final Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(getActivity(),
					msg, getText(R.string.ok).toString());
			dlg.setCanceledOnTouchOutside(true);
			dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
			dlg.show();
		}
	};
	private void reMoveDelayRunDlg(){
		if(delayRunDlg != null) {
			Debug_Log.i(TAG,"==== reMoveDelayRunDlg ====");
			handler.removeCallbacks(delayRunDlg);
		}
	}

	@Override
	public void retStartListen(Camera camera, int avChannel, Boolean bOK) {
	}

	public void retStartListen(Camera camera, int avChannel, boolean bOK) {
	}

	@Override
	public void onbackForward() {
		reMoveDelayRunIframe();
	}


	@Override
	public void onPause() {

		super.onPause();
		// The timeout toast and the posted start are cancelled, and callbacks stop until
		// onResume registers again.
		handler.removeCallbacksAndMessages(null);
		reMoveDelayRunIframe();
		// Clearing these means the next onResume goes through deinitLiveUI and AutoLive, unless
		// something sets isAutoRunLive again first.
		mIsInit = false;
		if(myCamera != null) {
			myCamera.bIsInLive = false;
			myCamera.unregisterIOTCListener(this);
		}
		if(mVideoMonitor != null) {
			mVideoMonitor.TK_deattachCamera();
		}
		mIsListening = false;
		isAutoRunLive = false;
	}

	/**
	 * Registers for callbacks again and restarts the stream if the session is still up and
	 * auto-run is enabled. Otherwise it resets the overlay and lets AutoLive act on the stored
	 * status.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Debug_Log.i(TAG, "==== onResume ====");

		if(myCamera == null)
			return;

		myCamera.bIsInLive = true;
		if(myCamera != null){
			myCamera.registerIOTCListener(this);

			Debug_Log.i(TAG, "LiveView 0x1ff, onResume----->startShow() isAutoRunLive = "+isAutoRunLive);
			if(myCamera.isSessionConnected() && isAutoRunLive) {

				if(eventType.equalsIgnoreCase("2000") && mDevice.getDev_type() == 1) { mIsListening = true; }

				rl_online.setVisibility(View.GONE);
					// The immediate start without delay is used only right after creation, and the
					// shared flag is cleared so that later resumes use the delayed path.
					if (mIsInit && DeviceInfoFragment.mStartShowWithoutIOCtrl) {
						myCamera.startShow(mSelectedChannel,true,DeviceInfoFragment.isRunSoft, false);
						DeviceInfoFragment.mStartShowWithoutIOCtrl = false;
				}else {
						// Starts the stream 700 ms later and marks the status connected. The
						// monitor is attached again only in software mode, because onPause
						// detached it.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								myCamera.startShow(mSelectedChannel, false,DeviceInfoFragment.isRunSoft, false);

								mConnStatus = getText(R.string.connstus_connected).toString();
								btn_ConnectionStatus.setText(mConnStatus);

								if (DeviceInfoFragment.isRunSoft) {
									mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);
								}
							}
						}, 700);
					}

			}else {
				deinitLiveUI();
				setLiveBgUI(mConnStatus);
				AutoLive();
			}

			if (mIsListening == true && mFrameMode == FrameMode.PORTRAIT) {
				myCamera.startListening(mSelectedChannel, mIsListening);
			}else if(mIsListening == true && mFrameMode != FrameMode.PORTRAIT){
				myCamera.startListening(mSelectedChannel, mIsListening);
			}
		}
	}

	/**
	 * The monitor is always detached; views are rebuilt and attached again only on a return to
	 * portrait, so in landscape no monitor is attached.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
		Debug_Log.i(TAG, "==== onConfigurationChanged run ====");
		if (mVideoMonitor != null) {
			mVideoMonitor.TK_deattachCamera();
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
			setupViewInPortraitLayout(DeviceInfoFragment.isRunSoft);
		}
	};



	/**
	 * Unregisters the callbacks again; onPause already does this, so calling it a second time here
	 * is harmless.
	 */
	@Override
	public void onDestroy() {

		if(myCamera != null ){
			myCamera.unregisterIOTCListener(this);
		}
		super.onDestroy();
	}
}
