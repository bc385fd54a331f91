/*
 * Lets the user switch a camera's motion detection on or off and shows which of four sensitivity
 * levels is in effect. In onCreate it finds the camera and device in DeviceInfoFragment's shared
 * lists by UUID and UID, registers as IOTC listener and requests the current setting, keeping a
 * loading overlay up until the reply. receiveIOCtrlData hands camera replies to the handler, which
 * runs on the thread that created the activity and updates the views. Tapping the switch sends a
 * new value at once and arms a 20-second timeout that reverts the switch if no reply arrives.
 * mIsSetting and tmp_isCheck carry a pending change between the send, the reply and the timeout.
 */
package com.tutk.kalay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.utils.AndroidUtils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.kalay.camera.MyCamera;

public class EventSettingsActivity extends Activity implements IRegisterIOTCListener{

	private static final String TAG = "EventSettingsActivity";
	
	private final int DEVRECORD_10S = 0; 
	private final int DEVRECORD_20S = 1;
	private final int DEVRECORD_30S = 2;
	
	
	/**
	 * Request code for SensitivityActivity, checked again in onActivityResult.
	 */
	private final int REQUEST_SENS = 0;
	private final int REQUEST_CLOUDRECORD = 1;
	/**
	 * Positions in mSensLst; SettingSwich and quit turn them into camera values 25, 50, 75 and
	 * 100.
	 */
	private final int SENS_LOW = 0;
	private final int SENS_MEDIUM = 1;
	private final int SENS_HIGH = 2;
	private final int SENS_MAX = 3;


	/**
	 * Not reassigned in this class, so the handler and quit always take their mIsMajor branches.
	 */
	private boolean mIsMajor = true;

	/**
	 * Raw value from the camera's GET reply, -1 until it arrives; quit compares against it to skip
	 * resending an unchanged value.
	 */
	private int mSensitivity = -1;
	/**
	 * Index into mSensLst, -1 until known; while -1, enabling the switch sends nothing.
	 */
	private int mSensPosition = -1;
	private String[] mSensLst;



	private ImageButton swMain;
	private LinearLayout layoutSens;
	private ImageView imgRight;
	private TextView tvSens;
	private TextView tvSens_left;

	private RelativeLayout layout_ring;


	private MyCamera mCamera;
	/**
	 * Both ids must match for the camera and device lookups in onCreate.
	 */
	String devUUID = "";
	String devUID = "";
	private DeviceInfo mDevice;
	private boolean isChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_settings);
		((TextView)findViewById(R.id.navigationbar_title)).setText(getText(R.string.txtEventSetting));
		ImageView ibtn = findViewById(R.id.iv_bar_left);
		ibtn.setVisibility(View.VISIBLE);
		ibtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Stays visible until the first GET reply; if no camera matches, no request is sent and it
		// stays up.
		layout_loading = findViewById(R.id.layout_loading);
		layout_loading.setVisibility(View.VISIBLE);

		// The launching intent must carry dev_uuid and dev_uid strings, since the loops below call
		// equalsIgnoreCase on them.
		Bundle bundle = getIntent().getExtras();
		devUUID = bundle.getString("dev_uuid");
		devUID = bundle.getString("dev_uid");

		for (MyCamera _camera : DeviceInfoFragment.CameraList) {
			if (devUUID.equalsIgnoreCase(_camera.getUUID())
					&& devUID.equalsIgnoreCase(_camera.getUID())) {
				mCamera = _camera;
				mCamera.registerIOTCListener(this);
				mCamera.commandGetMotionDetect();
				break;
			}
		}
		// The device record supplies the camera channel used in every set request.
		for (DeviceInfo _device : DeviceInfoFragment.DeviceList) {
			if (devUUID.equalsIgnoreCase(_device.UUID)
					&& devUID.equalsIgnoreCase(_device.getDev_uid())) {
				mDevice = _device;
				break;
			}
		}
		swMain = findViewById(R.id.swMain);
		tvSens_left = findViewById(R.id.tvSens_left);
		// Sensitivity row and labels stay disabled until a reply reports a sensitivity above 0.
		tvSens_left.setEnabled(false);
		tvSens = findViewById(R.id.tvSens);
		tvSens.setEnabled(false);
		layoutSens = findViewById(R.id.layoutSens);
		layoutSens.setEnabled(false);
		// Positions 0 to 3 index this array, so it needs at least four entries.
		mSensLst = getResources().getStringArray(R.array.motion_detection_ignore);

		swMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks a toggle as pending so the SET reply handler acts on it.
				mIsSetting = true;
				if (swMain.isSelected()) {
					swMain.setSelected(false);
				} else {
					swMain.setSelected(true);
				}
				// Requested state; a failed reply or the timeout restores its opposite.
				tmp_isCheck = swMain.isSelected();
				SettingSwich(tmp_isCheck);
			}
		});
		layoutSens.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EventSettingsActivity.this, SensitivityActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("dev_uid", devUID);
				bundle.putString("dev_uuid", devUUID);
				bundle.putInt("sens", mSensPosition);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_SENS);
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SENS) {
			switch (resultCode) {
				case RESULT_OK:
					// Only updates the stored position and label; no request goes to the camera
					// here.
					mSensPosition = data.getIntExtra("sens", 0);
					tvSens.setText(mSensLst[mSensPosition]);

					break;

				default:
					break;
			}
		}
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// GET replies carry the sensitivity at byte offset 4; SET replies carry a result code
			// in the first four bytes.
			byte[] data = bundle.getByteArray("data");


			switch (msg.what) {

				// current motion detection sensitivity reported by the camera
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP:
				{
					layout_loading.setVisibility(View.GONE);
					mSensitivity = Packet.byteArrayToInt_Little(data, 4);
					Log.i("LDF", "  mSensitivity = " + mSensitivity);
					if (mIsMajor) {
						if (mSensitivity > 0) {
							tmp_isCheck = true;
							swMain.setSelected(true);
							layoutSens.setEnabled(true);
							tvSens.setEnabled(true);
							tvSens_left.setEnabled(true);
							// Ranges: up to 35 gives position 0, 36 to 65 gives 1, 66 to 95 gives
							// 2, above 95 gives 3; for example 75 shows the third label.
							if (mSensitivity <= 35) {
								tvSens.setText(mSensLst[0]);
								mSensPosition = 0;
							} else if (mSensitivity > 35 && mSensitivity <= 65) {
								tvSens.setText(mSensLst[1]);
								mSensPosition = 1;
							} else if (mSensitivity > 65 && mSensitivity <= 95) {
								tvSens.setText(mSensLst[2]);
								mSensPosition = 2;
							} else if(mSensitivity > 95){
								tvSens.setText(mSensLst[3]);
								mSensPosition = 3;
							}

						} else {
							// Sensitivity 0 or below leaves the switch off but sets position 3, so
							// switching on later sends 100.
							tvSens.setText(mSensLst[3]);
							mSensPosition = 3;

						}
					}
				}
				break;
				// answer to a motion detection change sent from SettingSwich
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETMOTIONDETECT_RESP:
					// Replies without a pending toggle are ignored, including ones that arrive
					// after the timeout cleared the flag.
					if(mIsSetting){
						mIsSetting = false;
						// Cancelled first so the timeout cannot revert a change the camera already
						// answered.
						reMoveDelayRun();
						layout_loading.setVisibility(View.GONE);
						byte[] result_data = new byte[4];
						System.arraycopy(data, 0, result_data, 0, 4);
						int result = Packet.byteArrayToInt_Little(result_data);
						Debug_Log.i(TAG,"==== IOTYPE_USER_IPCAM_SETPASSWORD_RESP ==== result ="+result);
						// Result 0 keeps the requested state; any other value reverts the switch
						// and labels.
						if (result == 0) {

							swMain.setSelected(tmp_isCheck);
							layoutSens.setEnabled(tmp_isCheck);
							tvSens.setEnabled(tmp_isCheck);
							tvSens_left.setEnabled(tmp_isCheck);
							Toast.makeText(EventSettingsActivity.this, getText(R.string.tips_edit_camera_success).toString(), Toast.LENGTH_SHORT).show();
						} else {
							Log.d("lzc","=======xxxxxxxssyxxxxxxxx================"+ !tmp_isCheck);
							swMain.setSelected(!tmp_isCheck);
							layoutSens.setEnabled(!tmp_isCheck);
							tvSens.setEnabled(!tmp_isCheck);
							tvSens_left.setEnabled(!tmp_isCheck);
							Toast.makeText(EventSettingsActivity.this, getText(R.string.tips_edit_camera_fail).toString(), Toast.LENGTH_SHORT).show();
						}
					}
					break;
			}
		}
	};

	private boolean tmp_isCheck = false;
	private boolean mIsSetting = false;

	/**
	 * Safe to call with nothing posted; removeCallbacks then does nothing.
	 */
	private void reMoveDelayRun(){
		if(delayRun != null){
			handler.removeCallbacks(delayRun);
		}
	}

	/**
	 * Maps the position to a camera value, for example on at position 1 sends 50 and off sends 0,
	 * and guards the request with the timeout.
	 */
	private void SettingSwich(Boolean _isCheck){
		layout_loading.setVisibility(View.VISIBLE);
		// Clearing before posting leaves at most one timeout queued.
		reMoveDelayRun();
		handler.postDelayed(delayRun , 20*1000);
		int sens;
		if (_isCheck) {
			switch (mSensPosition) {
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
				default:
					sens = -1;
					break;
			}
		} else {
			sens = 0;
		}
		// With no known position, sens is -1, so nothing is sent, the spinner is hidden and the
		// switch flips back.
		if (sens >= 0 && mCamera != null && mDevice != null) {
			mCamera.commandSetMotionDetectReq(mDevice.getCamera_channel(), sens);
			isChange = true;
		}else{
			// The same rollback runs when onCreate matched no camera or no device.
			reMoveDelayRun();
			isChange = false;
			mIsSetting = false;
			swMain.setSelected(!_isCheck);
			layout_loading.setVisibility(View.GONE);
		}
	}

	private RelativeLayout layout_loading;

	// reverts the switch and reports a timeout when the camera does not answer
	private Runnable delayRun = new Runnable() {
		@Override
		public void run() {

			// Clearing the flag makes a late SET reply be ignored.
			mIsSetting = false;
			layout_loading.setVisibility(View.GONE);
			swMain.setSelected(!tmp_isCheck);
			layoutSens.setEnabled(!tmp_isCheck);
			tvSens.setEnabled(!tmp_isCheck);
			tvSens_left.setEnabled(!tmp_isCheck);
			// Both callbacks are empty, so the dialog only informs.
			AndroidUtils.DigSetError(EventSettingsActivity.this, getText(R.string.txtTimeout).toString(),new AndroidUtils.CallBackCDiglog() {

				@Override
				public void resultOk() {

				}

				@Override
				public void resultCancel() {

				}
			});
		}
	};


	/**
	 * Sends the switch's value only if it differs from what the camera reported: off with
	 * mSensitivity 50 sends 0 and returns RESULT_OK; on with no known position gives -1 and
	 * RESULT_CANCELED.
	 */
	private void quit(){
		if (mIsMajor) {
			int sens = -1;
			if (swMain.isSelected()) {
				switch (mSensPosition) {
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
					default:
						break;
				}

			} else {
				sens = 0;
			}

			if (sens >= 0 && sens != mSensitivity && mCamera != null && mDevice != null) {
				mCamera.commandSetMotionDetectReq(mDevice.getCamera_channel(), sens);
				setResult(RESULT_OK);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always returns RESULT_OK, whether or not anything changed, and still passes the key
		// to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCamera != null)
				mCamera.unregisterIOTCListener(this);
			setResult(RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending timeout so it cannot touch views after the activity is gone.
		mIsSetting = false;
		reMoveDelayRun();
		if(mCamera != null){
			Debug_Log.d(TAG, " ==== onDestroy ====");
			mCamera.unregisterIOTCListener(this);
		}

		super.onDestroy();
	}
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, final byte[] buf) {
		// Drops messages from other cameras; only the data bundle entry is read by the handler.
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", avChannel);
			bundle.putByteArray("data", buf);
			Message msg = handler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

	}

	/**
	 * The remaining listener callbacks are empty; this screen only uses control replies.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, int width, int height, boolean isIFrame) {

	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] data, int length,
			int frameNo, byte[] frameInfo,
			boolean isIFrame, int codecId) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

	}

	/**
	 * Overload taking a primitive boolean, not marked as an override; it does nothing, like the
	 * Boolean version below.
	 */
	public void retStartListen(Camera camera, int sessionChannel, boolean mode) {

	}

	@Override
	public void retStartChannel(Camera camera, int channelIndex, int result) {

	}

	@Override
	public void retStartListen(Camera camera, int sessionChannel, Boolean mode) {

	}

	@Override
	public void debugSessionInfo(Camera camera, int data) {

	}

	@Override
	public void debugChannelInfo(Camera camera, int avChannel, int data) {

	}

	@Override
	public void debugIOCtrlData(Camera camera, int avIndex, int requestCode, int result, byte[] buf) {

	}


}
