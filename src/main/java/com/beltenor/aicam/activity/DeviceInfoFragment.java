/*
 * Lists the user's cameras as rows of a vertical layout and keeps each row's status text, spinner,
 * refresh icon and buttons in step with camera connection callbacks. The inherited CameraList and
 * DeviceList are read as index-aligned pairs: setupView builds rows for them on create, and the
 * add-camera result and SendCam events append rows. Each row's views sit in a MyIstate attached to
 * its camera, and row buttons get BtnClickListener instances that allow most actions only while
 * the device's statusCode is 2. Connection callbacks are posted through mHandlder, matched to a
 * camera by object identity, and passed to that camera's MyIstate. quit disconnects every camera,
 * shuts down the camera library and ends the process.
 */
package com.beltenor.aicam.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltenor.aicam.activity.setting.EditIpcActivity;
import com.beltenor.aicam.activity.setting.PushActivity;
import com.beltenor.aicam.activity.setting.SettingActivity;
import com.beltenor.aicam.bean.CheckUUIDInfo;
import com.beltenor.aicam.bean.SendBean;
import com.beltenor.aicam.bean.SendCam;
import com.beltenor.aicam.http.AsyncHttpUtil;
import com.beltenor.aicam.http.CommonsUtil;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.IUrlRequestCallBack;
import com.beltenor.aicam.http.SharedPreferencesUtils;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.beltenor.aicam.utils.AndroidUtils;
import com.beltenor.aicam.utils.DesUtils;
import com.beltenor.aicam.utils.ReportCrashUtils;
import com.beltenor.aicam.utils.SDKContants;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.kalay.Debug_Log;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.LanSerchActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.IState;
import com.tutk.kalay.camera.MyCamera;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Registers itself as the IOTC listener on each camera it connects, so the receive callbacks below
 * serve every row at once and must find their camera by identity.
 */
public class DeviceInfoFragment extends InitCamActivity implements IRegisterIOTCListener, CameraListener {

	private static final String TAG = "DeviceInfoFragment";
	// 跳转到摄像机详细页面
	public static final int REQUEST_CODE_CAMERA_VIEW = 1;
	// 插入摄像机到数据库
	public static final int REQUEST_CODE_CAMERA_ADD = 0;
	// 摄像机管理
	public static final int REQUEST_CODE_CAMERA_EDIT = 2;
	// 摄像机删除
	public static final int REQUEST_CODE_CAMERA_EDIT_DELETE_OK = 1;
	public static final int REQUEST_CODE_CAMERA_EVENT_LIST = 3;

	public static final int REQUEST_CODE_CAMERA_SELECT_MONITOR = 4;
	public static final int REQUEST_CODE_CAMERA_EDIT_DATA_OK = 5;
	public static final int REQUEST_CODE_CAMERA_EDIT_NICKNAME_OK = 6;

	public static final int REQUEST_CODE_LOGIN = 7;
	public static final int REQUEST_CODE_LOGIN_QUIT = 8;
	public static final int REQUEST_CODE_PUSH_SETTINGS = 9;
	
	public static final int RESULT_QR_DUPLICATED = 21;
	public static final int RESULT_REFRESH_ADD = 22;


	static public boolean isRunSoft = true;

	private LinearLayout cam_list_ll;
	private LayoutInflater mInflater;
	/**
	 * Row view per device UUID, so DeleteOneMonitor can find and remove the right row from
	 * cam_list_ll.
	 */
	private HashMap<String, View> maps;
	/**
	 * Camera and device from the most recent SendCam event; onResume reconnects this pair when
	 * isChange is true.
	 */
	private MyCamera camera;
	private DeviceInfo dev;
	public static boolean mStartShowWithoutIOCtrl = false;

	public static final int CAMERA_MAX_LIMITS = 16;// 摄像机增加上限
	private String all_uid = "";
	// ---------------------------------------------------------------
	public static boolean isChange = false;

	/**
	 * Passed as the state to getState by isShowRefresh; getState only logs the state, so any value
	 * redraws the row the same way.
	 */
	private final int ATTACH_IMAGE = 1111;
	public final int  REQUEST_CODE_XMCALL = 0x106;

	// ---------------------------------------------------------------
	public int[] arrSelectedChannel = new int[4];

	private RelativeLayout layout_no_device = null;
	private int screenWidth = 0;// 屏幕宽度
	/**
	 * Created along with the activity, so runnables posted from connection callbacks run on the UI
	 * thread; onDestroy clears any still pending.
	 */
	private Handler mHandlder = new Handler();
	/**
	 * Set in onPause and cleared in onResume; password and error dialogs are skipped while it is
	 * true.
	 */
	private boolean isOnpause = false;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_info_fragment);
		cam_list_ll = (LinearLayout) findViewById(R.id.cam_list_ll);
		layout_no_device = (RelativeLayout) findViewById(R.id.layout_no_device);
		mInflater = LayoutInflater.from(this);
		// The screen width is read once here and used by getViewFone to size every row's preview
		// to 16:9.
		Display display = getWindowManager().getDefaultDisplay();
		Point p = new Point();
		display.getSize(p);
		screenWidth = p.x;// 屏幕宽度
		maps = new HashMap<String, View>();
		all_uid = "";
		// setupView uses cam_list_ll, layout_no_device, mInflater, screenWidth and maps, so it
		// must run after all of them are set.
		setupView();
		/***********************
		 * eventbus
		 ***************************************/
		EventBus.getDefault().register(this);
	}

	/**
	 * A SendBean with category 0 and msg 1 opens LAN search for a result under
	 * REQUEST_CODE_CAMERA_ADD; category -1 exits the app; any other combination is ignored.
	 */
	public void onEventMainThread(SendBean event) {

		if (event.category == 0) {
			if (event.msg == 1) {
				Intent i = new Intent();
				i.setClass(DeviceInfoFragment.this, LanSerchActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Log.d("lzc", "========DeviceInfoAct==into====0");
				startActivityForResult(i, REQUEST_CODE_CAMERA_ADD);
			}
		} else if (event.category == -1) {
			quit();

		}
	}

	// --------------------------------------------------------------------------------------------------
	// 添加摄像机视图 列表中
	private void setupView() {
		// Shows or hides the empty-list placeholder before any rows are added.
		refreshLayout();
		// Clearing first keeps repeated calls, such as the one after the UUID check, from
		// duplicating rows; maps entries are overwritten by put for the same UUID.
		cam_list_ll.removeAllViews();
		if (CameraList.size() > 0) {
			for (int i = 0; i < CameraList.size(); i++) {
				MyCamera camera = CameraList.get(i);
				// Reads DeviceList at the same index as CameraList; a row is built only when both
				// uid and UUID match case-insensitively, and a mismatched pair is skipped without
				// a row or a connection.
				DeviceInfo dev = DeviceList.get(i);
				if (dev.getDev_uid().equalsIgnoreCase(camera.getUID()) && dev.UUID.equalsIgnoreCase(camera.getUUID())) {
					camera.registerIOTCListener(this);
					View view = getViewFone(i, camera, dev);
					maps.put(dev.UUID, view);
					// The index stored here is only a starting value; BtnClickListener.getPosNum
					// looks the device up again because deletions shift indexes.
					camera.iState = new MyIstate(i, view, dev, camera);
					cam_list_ll.addView(view);
					// Posts the row setup: click listeners, nickname and cached thumbnail.
					camera.iState.getState(0, null);
					// Connects only after the listener is registered, so the first session
					// callbacks reach this activity.
					camera.connect(dev.getDev_uid());
					
				}
			}
		}
	}

	private View getViewFone(int i, MyCamera camera, DeviceInfo dev) {

		View view = mInflater.inflate(R.layout.item_cam_list, null);
		LinearLayout frameLayout = (LinearLayout) view.findViewById(R.id.rl_notline);
		frameLayout.getLayoutParams().width = screenWidth;
		// Height is width times 9/16 with integer division; a 1080 px wide screen gives 9720 / 16
		// = 607 px.
		frameLayout.getLayoutParams().height = screenWidth * 9 / 16;
		frameLayout.setLayoutParams(frameLayout.getLayoutParams());

		ImageView bg_image = (ImageView) view.findViewById(R.id.bg_image);
		ImageView imageView_s = (ImageView) view.findViewById(R.id.item_image);
		bg_image.setVisibility(View.GONE);
		// The preview image is given the same LayoutParams object as its frame, so both share one
		// width and height.
		imageView_s.setLayoutParams(frameLayout.getLayoutParams());
		return view;
	}

	/**
	 * Writes raw bytes to dir + bitName; dir is joined without a separator, so it must end with
	 * one, and mkdir creates only the last missing directory level.
	 */
	public void saveMyBitmap(String dir, String bitName, byte[] datas) {
		FileOutputStream mFileOutputStream = null;
		try {
			File path = new File(dir);
			if (!path.exists()) {
				path.mkdir();
			}
			File f = new File(dir + bitName);
			if (!f.exists()) {
				f.createNewFile();
			}
			mFileOutputStream = new FileOutputStream(f);
			mFileOutputStream.write(datas);
		} catch (Exception e) {
			// Any failure is printed and swallowed; callers get no signal that the file was not
			// written.
			e.printStackTrace();
		} finally {
			// Flush and close run whether or not the write succeeded, as long as the stream was
			// opened.
			if (mFileOutputStream != null) {
				try {
					mFileOutputStream.flush();
					mFileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void onBtnListener(View v) {
		switch (v.getId()) {
		// Opens LAN search the same way a category 0, msg 1 SendBean does.
		case R.id.btnEmp:
			Intent intent = new Intent();
			intent.setClass(this, LanSerchActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, REQUEST_CODE_CAMERA_ADD);
			break;
		}
	}

	// --------------------------------------------------------------------------------------------------------

	/**
	 * 删除一个监控设备
	 * 
	 * @param camera
	 */
	private void DeleteOneMonitor(MyCamera camera, final DeviceInfo devInfo) {
		// Stops the stream and AV channel before disconnecting, then unregisters so later
		// callbacks for this camera no longer reach the list.
		camera.stopShow(arrSelectedChannel[0]);
		camera.stop(Camera.DEFAULT_AV_CHANNEL);
		camera.disconnect();
		camera.unregisterIOTCListener(this);
		// Both lists are cleared by object, which keeps them aligned only while this camera and
		// device sit at the same index.
		CameraList.remove(camera);
		DbHelperUtil.getInstance().delete(devInfo);
		DeviceList.remove(devInfo);
		// The row is found through maps by UUID, since the row's position in cam_list_ll may
		// differ from the list index.
		cam_list_ll.removeView(maps.get(devInfo.UUID));
		maps.remove(devInfo.UUID);
		refreshLayout();
		// Deletes the cached thumbnail so a later re-add of the same uid does not show the old
		// snapshot.
		reMoveSnapshot(devInfo.getDev_uid());
		Toast.makeText(this, getText(R.string.tips_remove_camera_ok), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 刷新布局控件，显示
	 */
	private void refreshLayout() {
		// The placeholder is visible only when no cameras remain.
		if (CameraList.size() == 0) {
			layout_no_device.setVisibility(View.VISIBLE);
		} else {
			layout_no_device.setVisibility(View.GONE);
		}
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------

	private void reMoveSnapshot(String did) {

		// Same thumbnail path that getState reads, built from the device uid.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/" + did + "/Snapshot/" + "Snapshot.png");
		if (file.exists() == true) {
			try {
				if (file.delete() == true) {
					// After a successful delete, a media-scan broadcast for the same path lets the
					// media index drop the file; any exception is swallowed.
					getApplicationContext().sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/" + did + "/Snapshot/Snapshot.png")));
				}
			} catch (Exception ex) {

			}
		}
	}

	@Override
	public void OnSnapshotComplete() {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] bytes) {
		Log.d("receiveMsg", "=========设备界面===receiveIOCtrlData================" + type);
		switch (type) {
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_DEVICEINFO_RESP: {
			// Reads an int starting at byte 135 of the device-info response; zero hides the row's
			// Wi-Fi button and any other value shows it.
			final int supportWifi = Packet.byteToInt(bytes, 135);
			
			mHandlder.post(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < CameraList.size(); i++) {
						// Cameras are matched by reference, not by uid, so only the exact
						// registered instance updates its row.
						if (CameraList.get(i)==camera) {
							((MyIstate)CameraList.get(i).iState).setWifiBtnVisive(supportWifi==0?View.GONE:View.VISIBLE);
						}
					}
				}
			});
		}
			break;
		}
	}

	@Override
	public void retStartListen(Camera camera, int avChannel, Boolean isListening) {

	}

	@Override
	public void receiveSessionInfo(final Camera camera,  final int errorCode) {
		// Session callbacks are posted to the UI thread because they change views.
		mHandlder.post(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < CameraList.size(); i++) {
					if (CameraList.get(i) == camera) {
						DeviceInfo dev = DeviceList.get(i);
						Log.d("receiveMsg", ">>>>>>>>>设备界面>receiveSession>>>>>>>>>>>>>>UUID:" + CameraList.get(i).getUUID() + " resultCode:" + errorCode);
						// Code 2 with a live session starts the AV channel with the stored
						// credentials instead of changing the row; the row then changes when
						// receiveChannelInfo reports the channel. Every other code goes straight
						// to refreshNetStatus.
						if (errorCode == 2&&camera.isSessionConnected()) {
							camera.start(Camera.DEFAULT_AV_CHANNEL, dev.getView_acc(), dev.getView_pwd());
						} else {
							((MyIstate)CameraList.get(i).iState).refreshNetStatus(errorCode);
						}

					}
				}
			}
		});
	}

	@Override
	public void receiveChannelInfo(final Camera camera, final int avChannel, final int resultCode) {
		// A null camera is dropped before posting, since it could match no row.
		if(camera==null){
			return;
		}
		mHandlder.post(new Runnable() {

			@Override
			public void run() {
				for (MyCamera mCamera : CameraList) {
					if (mCamera == camera) {
						Log.d("receiveMsg", ">>>>>>>>>设备界面>receiveChannelInfo>>>>>>>>>>>>>>UUID:" + mCamera.getUUID() + " resultCode:" + resultCode+" avChannel:"+avChannel);
						((MyIstate)mCamera.iState).refreshDataStatus(resultCode);
						
						// A channel result of 2 requests device info; the reply reaches
						// receiveIOCtrlData and sets the Wi-Fi button, completing the chain
						// connect, session 2, start, channel 2, device info.
						if (resultCode == 2) {
							mCamera.SMsgAVIoctrlGetDevInfoReq();
						}

					}
				}
			}
		});
	}

	// --------------------------------------------------------------------------------------------------------

	// ---------------------------------生命周期 begin---------------------------------

	public void onEventMainThread(SendCam event) {
		// Uses CameraList.size() - 1 as the row position, so the event's camera is expected to be
		// the last one in CameraList; this handler neither registers a listener nor connects.
		Log.d("lzc", "主界面收到intent");
		camera = event.camera;
		dev = event.dev;
		View view = getViewFone(CameraList.size() - 1, event.camera, event.dev);
		event.camera.iState = new MyIstate(CameraList.size() - 1, view, event.dev, event.camera);
		cam_list_ll.addView(view);
		maps.put(event.dev.UUID, view);
		event.camera.iState.getState(0, null);
		refreshLayout();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// REQUEST_CODE_XMCALL results relaunch this activity.
		if (requestCode == REQUEST_CODE_XMCALL) {
			startActivity(new Intent(this, DeviceInfoFragment.class));
		} else if (requestCode == REQUEST_CODE_CAMERA_EVENT_LIST) {
			if (resultCode == RESULT_OK) {

			}
		} else if (requestCode == REQUEST_CODE_CAMERA_ADD) {
			Log.d("lzc", "========DeviceInfoAct==onActivityResult====requestCode:" + requestCode + "   resultCode:" + resultCode);
			switch (resultCode) {
			// A new camera and device are built from the result extras, added to both lists
			// together so the indexes stay aligned, given a row, and only then registered and
			// connected.
			case RESULT_OK:
				Bundle b = intent.getExtras();
				long db_id = b.getLong("db_id");
				String dev_nickname = b.getString("dev_nickname");
				String dev_uid = b.getString("dev_uid");
				String view_acc = b.getString("view_acc");
				String view_pwd = b.getString("view_pwd");
				int camera_channel = b.getInt("camera_channel");
				int dev_type = b.getInt("dev_type");

				Debug_Log.i(TAG, "==== dev_nickname ==== " + dev_nickname);

				MyCamera camera = new MyCamera(dev_nickname, dev_uid, view_acc, view_pwd);
				camera.LastAudioMode = 1;
				DeviceInfo devInfo = new DeviceInfo();
				devInfo.setId(db_id);
				devInfo.setDev_nickname(dev_nickname);
				devInfo.setDev_uid(dev_uid);
				devInfo.setView_acc(view_acc);
				devInfo.setView_pwd(view_pwd);
				// Fixed defaults for a new device: notification mode 3, status "1" and authStatus
				// 1, which lets a connected row open DetailActivity.
				devInfo.setNotification_mode(3);
				devInfo.setCamera_channel(camera_channel);
				devInfo.setDev_type(dev_type);
				devInfo.UUID = camera.getUUID();
				devInfo.setStatus("1");
				// The owner phone is the saved login username, or "" when none is saved.
				String username=(String) SharedPreferencesUtils.getParam(this, "login_username", "");
				devInfo.setPhone(username);
				devInfo.authStatus=1;
				DeviceList.add(devInfo);
				CameraList.add(camera);
				View view = getViewFone(CameraList.size() - 1, camera, devInfo);
				camera.iState = new MyIstate(CameraList.size() - 1, view, devInfo, camera);
				cam_list_ll.addView(view);
				maps.put(devInfo.UUID, view);
				camera.iState.getState(0, null);
				refreshLayout();
				camera.registerIOTCListener(this);
				camera.connect(devInfo.getDev_uid());
				break;
			case RESULT_REFRESH_ADD:
				Log.d("lzc", "刷新设备数据===============");
				break;
			}
		} else if (requestCode == REQUEST_CODE_CAMERA_VIEW || requestCode == REQUEST_CODE_CAMERA_SELECT_MONITOR) {

		} else if (requestCode == REQUEST_CODE_CAMERA_EDIT) {

			switch (resultCode) {
			case REQUEST_CODE_CAMERA_EDIT_DELETE_OK:

				break;
			case REQUEST_CODE_CAMERA_EDIT_DATA_OK:
				Bundle b = intent.getExtras();

				// Both lists are searched by uuid and uid, case-insensitively; if either lookup
				// fails the switch is left early.
				if (b.getBoolean("PWDChange")) {

					String dev_uuid = b.getString("dev_uuid");
					String dev_uid = b.getString("dev_uid");

					DeviceInfo tempDevice = null;
					for (DeviceInfo devInfo : DeviceList) {
						if (dev_uuid.equalsIgnoreCase(devInfo.UUID) && dev_uid.equalsIgnoreCase(devInfo.getDev_uid())) {
							tempDevice = devInfo;
							break;
						}
					}

					MyCamera tempNode = null;

					for (MyCamera _camera : CameraList) {
						if (dev_uuid.equalsIgnoreCase(_camera.getUUID()) && dev_uid.equalsIgnoreCase(_camera.getUID())) {
							tempNode = _camera;
							break;
						}
					}

					if (tempDevice == null || tempNode == null)
						break;

				}
				break;
			// Updates the label of the first camera matching both uuid and uid; later matches are
			// not touched.
			case REQUEST_CODE_CAMERA_EDIT_NICKNAME_OK:
				b = intent.getExtras();
				String dev_uuid = b.getString("dev_uuid");
				String dev_uid = b.getString("dev_uid");
				String dev_nikname = b.getString("dev_nikname");
				for (MyCamera _camera : CameraList) {
					if (dev_uuid.equalsIgnoreCase(_camera.getUUID()) && dev_uid.equalsIgnoreCase(_camera.getUID())) {
						((MyIstate)_camera.iState).refreshNickname(dev_nikname);
						break;
					}
				}
				break;
			default:
				break;
			}

		} else if (requestCode == REQUEST_CODE_LOGIN) {
			// A login screen that returns REQUEST_CODE_LOGIN_QUIT exits the whole app.
			if (resultCode == REQUEST_CODE_LOGIN_QUIT) {
				quit();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isOnpause = false;
		// 如果摄像机授权信息修改，重新链接
		if (isChange) {
			camera.registerIOTCListener(this);
			camera.disconnect();
			camera.connect(dev.getDev_uid());
			isChange = false;
		}
	}

	/**
	 * Reruns getState for every camera, which reloads thumbnails and reattaches listeners.
	 */
	private void isShowRefresh() {
		for (MyCamera _camera : CameraList) {
			_camera.iState.getState(ATTACH_IMAGE, null);
		}
	}

	/**
	 * One instance is made per button per row and holds that row's camera and device.
	 */
	public class BtnClickListener implements View.OnClickListener {
		private int posNum;
		private MyCamera cam;
		private DeviceInfo dev;

		public BtnClickListener(int num, MyCamera cam, DeviceInfo dev) {
			this.posNum = num;
			this.cam = cam;
			this.dev = dev;
		}

		/**
		 * Finds the device's current index in DeviceList by UUID and uid, because deletions shift
		 * indexes: a row made at index 3 returns 2 after index 1 is removed. If no match is found,
		 * the last stored index is returned unchanged.
		 */
		public int getPosNum() {
			for (int i = 0; i < DeviceList.size(); i++) {
				DeviceInfo tmp = DeviceList.get(i);
				if (tmp.UUID.equalsIgnoreCase(dev.UUID) && tmp.getDev_uid().equalsIgnoreCase(dev.getDev_uid())) {
					posNum = i;
					break;
				}
			}
			return posNum;
		}

		@Override
		public void onClick(final View v) {

			switch (v.getId()) {
			case R.id.btn_push:
				// statusCode is written by MyIstate.refreshNetStatus and refreshDataStatus, so
				// these checks follow the last callback result.
				if (dev.statusCode == 2) {// 必须连接成功状态下，才能设置
					PushActivity.startActivity(DeviceInfoFragment.this, dev.UUID, dev.getDev_uid());
				} else {
					AndroidUtils.showToast(DeviceInfoFragment.this, getText(R.string.retry_con).toString());
				}
				break;
			case R.id.btn_wifi:
				if (dev.statusCode == 2) {// 必须连接成功状态下，才能设置
					Bundle bundle = new Bundle();
					bundle.putString("dev_nickname", dev.getDev_nickname());
					bundle.putString("dev_uid", dev.getDev_uid());
					bundle.putString("dev_uuid", dev.UUID);
					bundle.putString("view_acc", dev.getView_acc());
					bundle.putString("view_pwd", dev.getView_pwd());
					Intent intent = new Intent(DeviceInfoFragment.this, SetWiFiActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					AndroidUtils.showToast(DeviceInfoFragment.this, getText(R.string.retry_con).toString());
				}
				break;
			case R.id.btn_setting:
				if (dev.statusCode == 2) {// 必须连接成功状态下，才能设置
					SettingActivity.startActivity(DeviceInfoFragment.this, dev.UUID, dev.getDev_uid(), dev.getCamera_channel(), dev.getView_acc(), dev.getView_pwd(), getPosNum());
				} else {
					AndroidUtils.showToast(DeviceInfoFragment.this, getText(R.string.retry_con).toString());
				}
				break;
			case R.id.btn_edit:
				if (dev.statusCode == 2) {// 必须连接成功状态下，才能设置
					EditIpcActivity.startActivity(DeviceInfoFragment.this, REQUEST_CODE_CAMERA_EDIT, dev.UUID, dev.getDev_uid(), dev.getCamera_channel());
				} else {
					AndroidUtils.showToast(DeviceInfoFragment.this, getText(R.string.retry_con).toString());
				}
				break;
			// 删除按钮
			case R.id.device_list_remove:
				// Deletion happens only after the user confirms the dialog.
				AndroidUtils.DigDeviceRemove(DeviceInfoFragment.this, new AndroidUtils.CallBackCDiglog() {
					@Override
					public void resultOk() {
						DeleteOneMonitor(cam, dev);
					}

					@Override
					public void resultCancel() {
					}
				});
				break;
			// 摄像及状态图标btn
			case R.id.device_refresh:
				// Status 5 is shown as a password error, so the icon opens the password dialog and
				// reconnects on OK; for any other status the icon hides itself and reconnects
				// directly.
				if (!isOnpause && dev != null && dev.statusCode == 5) {
					AndroidUtils.DigErrorPassword(DeviceInfoFragment.this, dev, new AndroidUtils.CallBackCDiglog() {
						@Override
						public void resultOk() {
							v.setVisibility(View.GONE);
							cam.disconnect();
							cam.connect(dev.getDev_uid());
						}

						@Override
						public void resultCancel() {
						}
					});
				} else {
					if (dev != null) {
						v.setVisibility(View.GONE);
						cam.disconnect();
						cam.registerIOTCListener(DeviceInfoFragment.this);
						cam.connect(dev.getDev_uid());
					}
				}
				break;
			// Status 2 with authStatus 1 or 3 opens detail at the device's current index,
			// authStatus 2 shows the unknown-device dialog, status 5 shows the password dialog,
			// and any other status shows a retry toast.
			case R.id.item_image:// 点击item
				if (dev == null) {
					return;
				}
				if (dev.statusCode == 2) {
					if (dev.authStatus == 1 || dev.authStatus == 3) {
						DetailActivity.startActivity(DeviceInfoFragment.this, getPosNum());
					} else if (dev.authStatus == 2) {
						if (isOnpause) {
							return;
						}
						AndroidUtils.DigSetError(DeviceInfoFragment.this, getString(R.string.device_unkown), new AndroidUtils.CallBackCDiglog() {

							@Override
							public void resultOk() {

							}

							@Override
							public void resultCancel() {
							}
						});
					}
				} else if (dev.statusCode == 5) {
					if (isOnpause) {
						return;
					}
					AndroidUtils.DigErrorPassword(DeviceInfoFragment.this, dev, new AndroidUtils.CallBackCDiglog() {
						@Override
						public void resultOk() {
							cam.disconnect();
							cam.connect(dev.getDev_uid());
						}

						@Override
						public void resultCancel() {
						}
					});
				} else {
					AndroidUtils.showToast(DeviceInfoFragment.this, getText(R.string.retry_con).toString());
				}
				break;
			}
		}
	}

	/**
	 * Holds one row's views and device, and writes each callback's result code into the device's
	 * statusCode, which BtnClickListener reads.
	 */
	class MyIstate implements IState {

		private View v;
		private DeviceInfo device;
		private int position;
		private MyCamera camer;
		private ProgressBar s_progressBar;
		private ImageView device_refresh;
		private TextView device_status;
		public TextView device_name;
		private ImageView device_list_icon;
		private ImageView imageView;
		private ImageView bg_image;
		private ImageView btn_push;
		private ImageView btn_wifi;
		private ImageView btn_setting;
		private ImageView btn_edit;
		private ImageView btn_remove;

		public MyIstate(int position, View v, DeviceInfo device, MyCamera camer) {
			this.v = v;
			this.device = device;
			this.position = position;
			this.camer = camer;
			s_progressBar = (ProgressBar) this.v.findViewById(R.id.s_progressBar);
			device_refresh = (ImageView) this.v.findViewById(R.id.device_refresh);
			device_status = (TextView) this.v.findViewById(R.id.device_status);
			device_name = (TextView) this.v.findViewById(R.id.device_name);
			device_list_icon = (ImageView) this.v.findViewById(R.id.device_list_icon);

			imageView = (ImageView) this.v.findViewById(R.id.item_image);

			bg_image = (ImageView) this.v.findViewById(R.id.bg_image);

			btn_push = (ImageView) this.v.findViewById(R.id.btn_push);
			btn_wifi = (ImageView) this.v.findViewById(R.id.btn_wifi);
			btn_setting = (ImageView) this.v.findViewById(R.id.btn_setting);
			btn_edit = (ImageView) this.v.findViewById(R.id.btn_edit);
			btn_remove = (ImageView) this.v.findViewById(R.id.device_list_remove);
		}

		//刷新wifi按钮是否显示
		public void setWifiBtnVisive(int visibility) {
			btn_wifi.setVisibility(visibility);
		}
		
		
		public void refreshNickname(String nikname) {
			device_name.setText(nikname);
		}

		/**
		 * statusCode is stored first and the spinner and refresh icon are reset before the switch;
		 * code 1 keeps the spinner, 2 hides both, and codes 3 to 6, 8 or any unlisted code such as
		 * 7 show the refresh icon.
		 */
		public void refreshNetStatus(int resultCode) {
			device.statusCode = resultCode;
			s_progressBar.setVisibility(View.VISIBLE);
			device_refresh.setVisibility(View.GONE);
			device_list_icon.setSelected(false);
			switch (resultCode) {
			case 1:
				device_status.setText(getText(R.string.connecting));
				device_list_icon.setSelected(false);
				s_progressBar.setVisibility(View.VISIBLE);
				device_refresh.setVisibility(View.GONE);
				break;
			case 2:// 连接成功
				device_status.setText(getText(R.string.connected));
				device_list_icon.setSelected(true);
				s_progressBar.setVisibility(View.GONE);
				device_refresh.setVisibility(View.GONE);
				break;
			case 3:
				device_status.setText(getText(R.string.disconnected));
				device_list_icon.setSelected(false);
				s_progressBar.setVisibility(View.GONE);
				device_refresh.setVisibility(View.VISIBLE);
				break;
			case 4:
				device_status.setText(getText(R.string.illegaldevice));
				device_list_icon.setSelected(false);
				s_progressBar.setVisibility(View.GONE);
				device_refresh.setVisibility(View.VISIBLE);
				break;
			case 5:
				device_status.setText(getText(R.string.errorpassword));
				device_list_icon.setSelected(false);
				s_progressBar.setVisibility(View.GONE);
				device_refresh.setVisibility(View.VISIBLE);
				break;
			case 6:
				device_status.setText(getText(R.string.timeout));
				device_list_icon.setSelected(false);
				s_progressBar.setVisibility(View.GONE);
				device_refresh.setVisibility(View.VISIBLE);
				break;
			case 8:
				device_status.setText(getText(R.string.errorConnecting));
				device_list_icon.setSelected(false);
				s_progressBar.setVisibility(View.GONE);
				device_refresh.setVisibility(View.VISIBLE);
				break;
			default:
				device_status.setText(getText(R.string.device_off));
				device_list_icon.setSelected(false);
				s_progressBar.setVisibility(View.GONE);
				device_refresh.setVisibility(View.VISIBLE);
				break;
			}
		}

		/**
		 * Code 1 only records the status and leaves the row as it is; code 2 picks its text from
		 * authStatus, with 2 shown unselected and 3 selected with the device-limit text.
		 */
		public void refreshDataStatus(int resultCode) {
			device.statusCode = resultCode;
			switch (resultCode) {
			case 1:
				break;
			case 2:
				if (device.authStatus == 2) {
					device_list_icon.setSelected(false);// 设备未知
					device_status.setText(getText(R.string.not_storage));// 存储超出
				} else if (device.authStatus == 3) {
					device_list_icon.setSelected(true);
					device_status.setText(getText(R.string.device_limit));
				} else {
					device_list_icon.setSelected(true);
					device_status.setText(getText(R.string.connected));
				}
				s_progressBar.setVisibility(View.GONE);
				device_refresh.setVisibility(View.GONE);
				break;
			case 3:
				device_status.setText(getText(R.string.disconnected));
				device_list_icon.setSelected(false);
				s_progressBar.setVisibility(View.GONE);
				device_refresh.setVisibility(View.VISIBLE);
				break;
			case 4:
				device_status.setText(getText(R.string.illegaldevice));
				device_list_icon.setSelected(false);
				s_progressBar.setVisibility(View.GONE);
				device_refresh.setVisibility(View.VISIBLE);
				break;
			case 5:
				device_status.setText(getText(R.string.errorpassword));
				device_list_icon.setSelected(false);
				s_progressBar.setVisibility(View.GONE);
				device_refresh.setVisibility(View.VISIBLE);
				break;
			case 6:
				device_status.setText(getText(R.string.timeout));
				device_list_icon.setSelected(false);
				s_progressBar.setVisibility(View.GONE);
				device_refresh.setVisibility(View.VISIBLE);
				break;
			case 8:
				device_status.setText(getText(R.string.errorConnecting));
				device_list_icon.setSelected(false);
				s_progressBar.setVisibility(View.GONE);
				device_refresh.setVisibility(View.VISIBLE);
				break;
			default:
				device_status.setText(getText(R.string.device_off));
				device_list_icon.setSelected(false);
				s_progressBar.setVisibility(View.GONE);
				device_refresh.setVisibility(View.VISIBLE);
				break;
			}
		}

		@Override
		public void getState(final int state, final Bitmap bmp_his) {
			// Posted so it can be called off the UI thread; state and bmp_his are only logged.
			mHandlder.post(new Runnable() {
				@Override
				public void run() {
					Debug_Log.i("DeviceInfoFragment", "==== state ==== " + state + " device.NickName = " + device.getDev_nickname());
					
					if (v != null) {

						// Each call attaches new listeners built from the current camera and
						// device.
						btn_push.setOnClickListener(new BtnClickListener(position, camer, device));
						btn_wifi.setOnClickListener(new BtnClickListener(position, camer, device));
						btn_setting.setOnClickListener(new BtnClickListener(position, camer, device));
						btn_edit.setOnClickListener(new BtnClickListener(position, camer, device));
						btn_remove.setOnClickListener(new BtnClickListener(position, camer, device));

						imageView.setOnClickListener(new BtnClickListener(position, camer, device));
						device_refresh.setOnClickListener(new BtnClickListener(position, camer, device));

						
						String snapshotName = "Snapshot.png";
						File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/" + device.getDev_uid() + "/Snapshot/"+ snapshotName);
						device_name.setText(device.getDev_nickname());
						
						// A missing file or one that BitmapFactory cannot decode leaves
						// isGetSnapshot false and shows bg_image instead of the snapshot.
						if (file.exists()) {
							Debug_Log.i("DeviceInfoFragment", "exists ====");
							Bitmap snapshotBmp = BitmapFactory.decodeFile(file.getAbsolutePath());
							if (snapshotBmp != null) {
								bg_image.setVisibility(View.GONE);
								device.isGetSnapshot = true;
								imageView.setImageBitmap(snapshotBmp);
								Debug_Log.i("DeviceInfoFragment", "==== imageView.setImageBitmap(bitmap); ====");
							} else {
								device.isGetSnapshot = false;
								bg_image.setVisibility(View.VISIBLE);
							}
						} else {
							device.isGetSnapshot = false;
							bg_image.setVisibility(View.VISIBLE);
							Debug_Log.i("DeviceInfoFragment", "no exists ====");
						}
					}
				}
			});

		}

	}

	/**
	 * Uploads the crash report, disconnects and unregisters every camera, shuts down the camera
	 * library, then finishes and calls System.exit(0), which ends the process.
	 */
	private void quit() {
		ReportCrashUtils.getInstance().uploadFile();
		for (MyCamera _camera : CameraList) {
			_camera.disconnect();
			_camera.unregisterIOTCListener(this);
		}
		MyCamera.uninit();
		setResult(RESULT_OK);
		finish();
		System.exit(0);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		quit();
		mHandlder.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	// 按下键盘上返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is always consumed here; the app exits only if the dialog is confirmed, and
		// cancelling leaves the screen open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AndroidUtils.DigCancelApp(this, getText(R.string.tips).toString(), getText(R.string.exit).toString(), new AndroidUtils.CallBackCDiglog() {

				@Override
				public void resultOk() {
					quit();
				}

				@Override
				public void resultCancel() {
				}
			});
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// -----------------------------------生命周期 end-----------------------------------

	// ---------------------------------网络请求
	// begin------------------------------------
	private void doHttpCheckUUID(Activity ctx, String uuid, final int taskType, final int is_backup_url) {
		HashMap param = new HashMap();

		// The sign is pipe-joined time, uuid, an empty field, taskType, upgrade URL, version code
		// and version name, then encrypted by DesUtils.strEnc before being sent as the "sign"
		// parameter.
		String sign = AndroidUtils.getCurrentDTime() + "|" + uuid + "||" + taskType + "|"
				+ SDKContants.DOMAIN_UPGRADE_URL + "|" + CommonsUtil.getVersionCode(ctx) + "|"
				+ CommonsUtil.getVersionName(ctx);
		DesUtils des = new DesUtils();
		String signString = des.strEnc(sign, "DES_KEY_1", "DES_KEY_2", "DES_KEY_3");
		// 判断是主域名，还是备用域名发请求检测uid
		String localAdress = is_backup_url == 0 ? SDKContants.DOMAIN_CHECKUUID_URL
				: SDKContants.DOMAIN_CHECKUUID_BACKUP_URL;

		param.put("sign", signString);

		// The callbacks act only when they are given taskType 2.
		AsyncHttpUtil.getInstance().doHttpTask(ctx, 2, localAdress, 1, param, CheckUUIDInfo.class,
				2, new IUrlRequestCallBack() {

					@Override
					public void urlRequestStart(int taskType) {
					}

					@SuppressWarnings("unchecked")
					@Override
					public <T> void urlRequestComplete(int taskType, T _t) {

						switch (taskType) {
						case 2:

							CheckUUIDInfo info = (CheckUUIDInfo) _t;

							// A null reply, a nonzero ret or a failed isOk shows the auth error;
							// otherwise the rows are rebuilt.
							if (info == null || info.ret != 0 || ! info.isOk()) {
								// 提示授权失败，输入正确uid
								AndroidUtils.showToast(DeviceInfoFragment.this, DeviceInfoFragment.this.getText(R.string.auth_error).toString());
							} else {
								setupView();
							}
							break;

						default:
							break;
						}

					}

					@Override
					public void urlRequestException(int taskType, int exceptionNum, String exceptionMsg) {
						switch (taskType) {
						case 2:
							// 请求备用
							if (is_backup_url == 0) {
								doHttpCheckUUID(DeviceInfoFragment.this, all_uid, 1, 1);
							} else {
								setupView();
							}

							break;
						default:
							break;
						}
					}
				});
	}


	// ---------------------------------网络请求 end---------------------------------------
	
	@Override
	protected void onPause() {
		super.onPause();
		// Marks the screen paused so row clicks stop opening dialogs.
		isOnpause = true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only logs; the list is not rebuilt for a new intent.
		super.onNewIntent(intent);
		Log.i("LDF", " onNewIntent == ");
	}

}
