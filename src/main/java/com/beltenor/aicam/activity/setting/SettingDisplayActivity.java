/*
 * Lets the user view and change a camera's on-screen display (whether the name and time overlays
 * show, the name text and both positions), its flip/mirror video mode and a two-choice environment
 * mode, with a live video fragment shown in the container. Camera callbacks arrive through
 * IRegisterIOTCListener, and receiveIOCtrlData turns each control response into a handler Message
 * whose what is the response type; the handler then parses the bytes and updates the widgets. Each
 * set request is sent from the click listener, which calls UIonclick to show the loading overlay
 * and arm a 20-second timeout message, and the matching response calls UIremove. A failed video or
 * environment response, or a video-mode timeout, puts the previous selection back. Sliders and
 * their labels are kept in step by changeListener, and reFresh turns the labels into the scaled
 * values the OSD request needs.
 */
package com.beltenor.aicam.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.fragment.VideoViewFragment;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.utils.AndroidUtils;
import com.beltenor.aicam.view.ByteLimitWatcher;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

/**
 * Expects the extras written by startActivity; uid and uuid together pick both the camera and its
 * device record.
 */
public class SettingDisplayActivity extends FragmentActivity implements IRegisterIOTCListener{


	/**
	 * Intent extras: account and password are used to start the AV channel once the session
	 * connects, and posNum is handed to the video fragment.
	 */
	private String uuid;
	private String uid;
	private int channel;
	private int posNum;
	private String account;
	private String password;

	private View layout_loading;
	private View refreshV;
	private ImageView checkbox_ipc_name;
	private ImageView checkbox_date;
	private ImageView checkbox_v;
	private ImageView checkbox_h;
	private ImageView clearBtn;
	private Button btn_modify;//确定
	private EditText ed_display_name;
	private TextView tv_pro_0;
	private TextView tv_pro_1;
	private TextView tv_pro_2;
	private TextView tv_pro_3;
	private TextView btn_pal;
	private TextView btn_htsc;

	private SeekBar sb_hori_0;
	private SeekBar sb_hori_1;
	private SeekBar sb_hori_2;
	private SeekBar sb_hori_3;
	private View rel_display_name;
	private View rel_display_date;

	private VideoViewFragment mVideoViewFragment;
	private FragmentManager mFm;

	/**
	 * Local timeout codes, dispatched by the same handler as the device response types.
	 */
	private final int UI_TIMEOUT_DISP = 0x151;	//确定按钮超时
	private final int UI_TIMEOUT_FZ = 0x152;	//flip按钮超时
	private final int UI_TIMEOUT_JX = 0x153;	//Mirror按钮超时
	private final int UI_TIMEOUT_ZX = 0x154;	//低照度按钮超时

	/**
	 * Calls removeMessages first so that a repeat tap restarts the 20-second window instead of
	 * queuing a second timeout; the response handler must pass the same code to UIremove.
	 */
	private void UIonclick(int type)
	{
		layout_loading.setVisibility(View.VISIBLE);
		handler.removeMessages(type);
		handler.sendEmptyMessageDelayed(type,20*1000);
	}

	/**
	 * Hides the single shared loading overlay, even if another operation's timeout is still armed.
	 */
	private void UIremove(int type)
	{
		handler.removeMessages(type);
		layout_loading.setVisibility(View.GONE);
	}
	private boolean isZS = false;	//是否选择了btn_htsc (模式1)
	private MyCamera mCamera = null;
	private DeviceInfo mDevice = null;
	
	//NameShow,NameXPos,NameYPos,Name,TimeShow,TimeXPos,TimeYPos
	private int bNameShow;
	/**
	 * Positions are held as strings because commandSMsgAVIoctrlSetOsdReq takes them in that form.
	 */
	private String nNameXPos;
	private String nNameYPos;
	private String szName;
	private int bTimeShow;
	private String nTimeXPos;
	private String nTimeYPos;
	
	/**
	 * flg_fz and flg_jx hold the flip and mirror state last requested; isVH records whether the
	 * pending video-mode request came from the flip checkbox (true) or the mirror checkbox
	 * (false).
	 */
	private boolean flg_fz = false;
	private boolean flg_jx = false;
	private boolean isVH = false;

	/**
	 * The extra keys must match the ones onCreate reads.
	 */
	public static void startActivity(Context context, String uuid, String uid, int channel,String username,String password, int posNum){
		Intent intent = new Intent(context, SettingDisplayActivity.class);
		intent.putExtra("uuid", uuid);
		intent.putExtra("uid", uid);
		intent.putExtra("channel", channel);
		intent.putExtra("account", username);
		intent.putExtra("password", password);
		intent.putExtra("posNum", posNum);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.setting_display);

		TextView navigationbar_title = (TextView)this.findViewById(R.id.navigationbar_title);
		navigationbar_title.setText(getText(R.string.display_settings).toString());
		//左侧返回按钮
		ImageView imgIcon = (ImageView)this.findViewById(R.id.iv_bar_left);
		imgIcon.setVisibility(View.VISIBLE);
		imgIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingDisplayActivity.this.finish();
			}
		});

		layout_loading = this.findViewById(R.id.layout_loading);
		refreshV = this.findViewById(R.id.refreshV);

		checkbox_ipc_name = (ImageView)this.findViewById(R.id.checkbox_ipc_name);
		checkbox_date = (ImageView)this.findViewById(R.id.checkbox_date);
		checkbox_v = (ImageView)this.findViewById(R.id.checkbox_v);
		checkbox_h = (ImageView)this.findViewById(R.id.checkbox_h);
		
		clearBtn = (ImageView)this.findViewById(R.id.clearBtn);
		btn_modify = (Button)this.findViewById(R.id.btn_modify);
		ed_display_name = (EditText)this.findViewById(R.id.ed_display_name);

		ed_display_name.addTextChangedListener(new ByteLimitWatcher(ed_display_name, new ByteLimitWatcher.ByteLimitTextWatcher() {
			@Override
			public void overLimit() {
				AndroidUtils.showToast(SettingDisplayActivity.this, getString(R.string.device_input_tip, 30));
			}
		}, 30));
		tv_pro_0 = (TextView)this.findViewById(R.id.tv_pro_0);
		tv_pro_1 = (TextView)this.findViewById(R.id.tv_pro_1);
		tv_pro_2 = (TextView)this.findViewById(R.id.tv_pro_2);
		tv_pro_3 = (TextView)this.findViewById(R.id.tv_pro_3);
		btn_pal = (TextView)this.findViewById(R.id.btn_pal);
		btn_htsc = (TextView)this.findViewById(R.id.btn_htsc);

		sb_hori_0 = (SeekBar)this.findViewById(R.id.sb_hori_0);
		sb_hori_1 = (SeekBar)this.findViewById(R.id.sb_hori_1);
		sb_hori_2 = (SeekBar)this.findViewById(R.id.sb_hori_2);
		sb_hori_3 = (SeekBar)this.findViewById(R.id.sb_hori_3);


		checkbox_ipc_name.setOnClickListener(btnListener);
		checkbox_date.setOnClickListener(btnListener);
		checkbox_v.setOnClickListener(btnListener);
		checkbox_h.setOnClickListener(btnListener);
		
		clearBtn.setOnClickListener(btnListener);
		btn_pal.setOnClickListener(btnListener);
		btn_htsc.setOnClickListener(btnListener);
		btn_modify.setOnClickListener(btnListener);
		refreshV.setOnClickListener(btnListener);


		
		sb_hori_0.setOnSeekBarChangeListener(changeListener);
		sb_hori_1.setOnSeekBarChangeListener(changeListener);
		sb_hori_2.setOnSeekBarChangeListener(changeListener);
		sb_hori_3.setOnSeekBarChangeListener(changeListener);


		if (getIntent() != null) {
			uuid = getIntent().getStringExtra("uuid");
			uid = getIntent().getStringExtra("uid");
			channel = getIntent().getIntExtra("channel", 0);
			posNum = getIntent().getIntExtra("posNum",0);
			account = getIntent().getStringExtra("account");
			password = getIntent().getStringExtra("password");

			// Matches on both uid and uuid, ignoring case. Registering routes this camera's
			// callbacks to this activity until onDestroy unregisters it.
			for (MyCamera camera : InitCamActivity.CameraList) {
				if (null!=camera && camera.getUID().equalsIgnoreCase(uid) && camera.getUUID().equalsIgnoreCase(uuid)) {
					mCamera = camera;
					mCamera.registerIOTCListener(this);
					break;
				}
			}
			for (DeviceInfo device : DeviceInfoFragment.DeviceList) {
				if (null!=device && device.getDev_uid().equalsIgnoreCase(uid) && device.UUID.equalsIgnoreCase(uuid)) {
					mDevice = device;
					break;
				}
			}

			mVideoViewFragment = new VideoViewFragment();
			mVideoViewFragment.setPosition(posNum);
		}

		rel_display_name = this.findViewById(R.id.rel_display_name);
		rel_display_date = this.findViewById(R.id.rel_display_date);

		mFm = getSupportFragmentManager();
		FragmentTransaction ft = mFm.beginTransaction();
		ft.replace(R.id.container, mVideoViewFragment);
		ft.commitAllowingStateLoss();

		// When a camera was found, the device record's channel replaces the one from the intent,
		// so the matching DeviceInfo has to have been found as well. The overlay stays up until a
		// GET response or a session or channel callback hides it.
		if (null!=mCamera) {
			channel = mDevice.getCamera_channel();
			layout_loading.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);
	}
	/**
	 * Copies the widgets into the OSD fields just before a save. A selected checkbox gives 1 and a
	 * cleared one 0, the name is taken as typed, and each position label is multiplied by 10, so
	 * the label "35" gives "350". All four labels must parse as integers, or Integer.valueOf
	 * throws.
	 */
	private void reFresh(){
		if(checkbox_ipc_name.isSelected()){
			bNameShow = 1;
		}else{
			bNameShow = 0;
		}
		szName = ed_display_name.getText().toString();

		if(checkbox_date.isSelected()){
			bTimeShow = 1;
		}else{
			bTimeShow = 0;
		}
		nNameXPos = String.valueOf(Integer.valueOf(tv_pro_0.getText().toString()) * 10);
		nNameYPos = String.valueOf(Integer.valueOf(tv_pro_1.getText().toString()) * 10);
		nTimeXPos = String.valueOf(Integer.valueOf(tv_pro_2.getText().toString()) * 10);
		nTimeYPos = String.valueOf(Integer.valueOf(tv_pro_3.getText().toString()) * 10);
	}
	private class MyTextWatcher implements TextWatcher {
	    private EditText editText;
	    
	    public MyTextWatcher(EditText editText) {
	        this.editText = editText;
	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
	            int after) {
	    }

	    @Override
	    public void afterTextChanged(Editable s) {
	        String str = s.toString();
	        if (TextUtils.isEmpty(str)) {
	            str = "0";
	        }
	        Integer pro = Integer.valueOf(str);
	        if (editText == tv_pro_0) {
	            sb_hori_0.setProgress(pro);
	        } else if (editText == tv_pro_1) {
	            sb_hori_1.setProgress(pro);
	        } else if (editText == tv_pro_2) {
	            sb_hori_2.setProgress(pro);
	        } else if (editText == tv_pro_3) {
	            sb_hori_3.setProgress(pro);
	        }
	    }
	}

	
	/**
	 * Removing every pending message stops a timeout from opening a dialog after the activity has
	 * finished.
	 */
	@Override
	protected void onDestroy() {
		if(mCamera!=null)
			mCamera.unregisterIOTCListener(this);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		// The update is posted to the handler so that views change on the thread that created it.
		// The camera check ignores callbacks from other cameras, and code 2 on a connected session
		// means the channel is up, so only the overlay is hidden.
		handler.post(new Runnable() {
			public void run() {
				// 1 时不处理，其余状态除已连接外均显示刷新
				if (mCamera == camera && resultCode != 1) {
					if (resultCode == 2 && camera.isSessionConnected())
					{
					    layout_loading.setVisibility(View.GONE);
					}
					else
					{
						layout_loading.setVisibility(View.GONE);
			        	 refreshV.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		handler.post(new Runnable(){

			@Override
			public void run() {
				// 1 时不处理，其余状态除已连接外均显示刷新
				if (mCamera == camera && resultCode != 1) {
					// Once the session is connected, the AV channel is started with the stored
					// credentials; the overlay stays up until receiveChannelInfo reports the
					// result.
					if (resultCode == 2 && camera.isSessionConnected())
					{
						camera.start(Camera.DEFAULT_AV_CHANNEL, account, password);
					}
					else
					{
						   layout_loading.setVisibility(View.GONE);
			        	 refreshV.setVisibility(View.VISIBLE);
					}
				}
				
			}
			
		});
		
	}
	
	/**
	 * Mirrors each slider's progress into its label, which is what reFresh reads. The listener
	 * also runs on setProgress calls from code whenever the value changes.
	 */
	private  	SeekBar.OnSeekBarChangeListener changeListener =  new SeekBar.OnSeekBarChangeListener(){
		@Override		
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if(seekBar == sb_hori_0){
				tv_pro_0.setText(progress+"");
			}else if(seekBar == sb_hori_1){
				tv_pro_1.setText(progress+"");
			}else if(seekBar == sb_hori_2){
				tv_pro_2.setText(progress+"");
			}else if(seekBar == sb_hori_3){
				tv_pro_3.setText(progress+"");
			}
		}
		@Override		
		public void onStartTrackingTouch(SeekBar seekBar) {			
		}
		@Override		
		public void onStopTrackingTouch(SeekBar seekBar) {			
		}
	};
	/**
	 * Camera 逻辑处理
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Bundle b;
			switch (msg.what) {
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_OSD_RESP:
				{
					Log.d("temp", "收到=============IOTYPE_USER_IPCAM_GET_OSD_REQ=============");
					b = msg.getData();
					// Payload layout: name-show flag at offset 0, name X and Y at 4 and 6, name
					// text in the 32 bytes from 8, time-show flag at 40, time X and Y at 44 and
					// 46.
					byte[] data = b.getByteArray("data");
					int _bNameShow = Packet.byteToInt(data,0);
					int _nNameXPos = Packet.byteArrayToShort_Little(data,4);
					int _nNameYPos = Packet.byteArrayToShort_Little(data,6);
					String _szName = Packet.byteArrayToString2(data, 8, 32);
					int _bTimeShow = Packet.byteToInt(data,40);
					int _nTimeXPos = Packet.byteArrayToShort_Little(data,44);
					int _nTimeYPos = Packet.byteArrayToShort_Little(data,46);
			
					if(_bNameShow == 1){
						checkbox_ipc_name.setSelected(true);
						rel_display_name.setVisibility(View.VISIBLE);
					}else{
						checkbox_ipc_name.setSelected(false);
						rel_display_name.setVisibility(View.GONE);
					}
			
					if(_bTimeShow == 1){
						checkbox_date.setSelected(true);
						rel_display_date.setVisibility(View.VISIBLE);
					}else{
						checkbox_date.setSelected(false);
						rel_display_date.setVisibility(View.GONE);
					}

					// An empty name leaves whatever the edit field already holds.
					if(!TextUtils.isEmpty(_szName)){
						ed_display_name.setText(_szName);
					}
			
					
					// The device's positions are ten times the slider scale, and integer division
					// truncates: 355 shows as 35, and a later save sends 350.
					int nameX = _nNameXPos/10;
					int nameY = _nNameYPos/10;
					int timeX = _nTimeXPos/10;
					int timeY = _nTimeYPos/10;
					// Labels are set directly because setProgress does not call onProgressChanged
					// when the progress already equals the value.
					tv_pro_0.setText(nameX+"");
					tv_pro_1.setText(nameY+"");
					tv_pro_2.setText(timeX+"");
					tv_pro_3.setText(timeY+"");
					sb_hori_0.setProgress(nameX);
					sb_hori_1.setProgress(nameY);
					sb_hori_2.setProgress(timeX);
					sb_hori_3.setProgress(timeY);
					
					Log.d("temp", "IOTYPE_USER_IPCAM_GET_OSD_RESP>>>>>>_bNameShow:"+_bNameShow
							+" _nNameXPos:"+_nNameXPos+" _nNameYPos:"+_nNameYPos
							+" _szName:"+_szName
							+" _bTimeShow:"+_bTimeShow+" _nTimeXPos:"+_nTimeXPos+"_nTimeYPos:"+_nTimeYPos
							);
					layout_loading.setVisibility(View.GONE);
				}break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_OSD_RESP:
				{
					// Cancels the save timeout; a result of 0 means success, and any other value
					// shows the failure toast.
					UIremove(UI_TIMEOUT_DISP);
					b = msg.getData();
					byte[] data = b.getByteArray("data");
					int result = Packet.byteArrayToInt_Little(data, 0);
					if(result==0){
						AndroidUtils.showToast(SettingDisplayActivity.this, getText(R.string.tips_edit_camera_success).toString());
					}else{
						AndroidUtils.showToast(SettingDisplayActivity.this, getText(R.string.failed_setting).toString());
					}
					Log.d("temp", "IOTYPE_USER_IPCAM_SET_OSD_RESP>>>>>result:"+result);
				}break;
				
				
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ENVIRONMENT_RESP:
				{//mode: 0 -> btn_pal, 1 -> btn_htsc
					b = msg.getData();
					byte[] data = b.getByteArray("data");
					int mode = Packet.byteArrayToInt_Little(data, 0);
					// The mode byte at offset 4 replaces the value read from offset 0, so only
					// offset 4 decides. Any value other than 0 or 1 clears both buttons.
					mode = Packet.byteToInt(data,4);
					if(mode==0){
						btn_pal.setSelected(true);
						btn_htsc.setSelected(false);
					}else if(mode==1){
						btn_htsc.setSelected(true);
						btn_pal.setSelected(false);
					}else{
						btn_pal.setSelected(false);
						btn_htsc.setSelected(false);
					}
					layout_loading.setVisibility(View.GONE);
					Log.d("temp", "IOTYPE_USER_IPCAM_GET_ENVIRONMENT_RESP>>>>>mode:"+mode);
				}break;
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ENVIRONMENT_RESP:
				{
					// Until this response, the button tapped stays selected as set in the click
					// listener.
					UIremove(UI_TIMEOUT_ZX);
					b = msg.getData();
					byte[] data = b.getByteArray("data");
					int result = Packet.byteArrayToInt_Little(data, 0);
					if (result != 0) {
						AndroidUtils.showToast(SettingDisplayActivity.this, getText(R.string.failed_setting).toString());
						// On failure, isZS tells which button was tapped, and the two selections
						// are swapped back. For example, after tapping btn_htsc, sel is true, so
						// btn_htsc is cleared and btn_pal is selected again.
						if (isZS){
							boolean sel = btn_htsc.isSelected();
							btn_htsc.setSelected(!sel);
							btn_pal.setSelected(sel);
						}else {
							boolean sel = btn_pal.isSelected();
							btn_pal.setSelected(!sel);
							btn_htsc.setSelected(sel);
						}
					}
					Log.d("temp", "+++++++++++++IOTYPE_USER_IPCAM_SET_ENVIRONMENT_RESP+++++++++");
				}break;
			
			// A save timeout only hides the overlay and shows the timeout dialog; the OSD controls
			// keep the user's edits.
			case UI_TIMEOUT_DISP:
					layout_loading.setVisibility(View.GONE);
					AndroidUtils.DigSetError(SettingDisplayActivity.this, getText(R.string.txtTimeout).toString(), new AndroidUtils.CallBackCDiglog() {
						@Override
						public void resultOk() {
						}

						@Override
						public void resultCancel() {
						}
					});
					break;
			// A flip or mirror timeout reverts its checkbox through UIhandler.
			case UI_TIMEOUT_FZ:
				UIhandler(flg_fz,checkbox_v);
					break;
			case UI_TIMEOUT_JX:
				UIhandler(flg_jx,checkbox_h);
					break;
				case UI_TIMEOUT_ZX:
				{
					layout_loading.setVisibility(View.GONE);
					AndroidUtils.DigSetError(SettingDisplayActivity.this, getText(R.string.txtTimeout).toString(), new AndroidUtils.CallBackCDiglog() {
						@Override
						public void resultOk() {
						}

						@Override
						public void resultCancel() {
						}
					});
				}break;
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP:
				{
					b = msg.getData();
					byte[] data = b.getByteArray("data");
					Packet.byteArrayToInt_Little(data, 0);
					// The mode is read from offset 4; a value outside 0 to 3 leaves both
					// checkboxes as they were but still hides the overlay.
					int mode = Packet.byteToInt(data,4);
					switch (mode)
					{
						case 0:
							Log.d("temp", "-----------1-----------");
							checkbox_v.setSelected(false);
							checkbox_h.setSelected(false);
						break;
						case 1:
							Log.d("temp", "-----------2-----------");
							checkbox_v.setSelected(true);
							checkbox_h.setSelected(false);

						break;
						case 2:
							Log.d("temp", "-----------3-----------");
							checkbox_v.setSelected(false);
							checkbox_h.setSelected(true);
						break;
						case 3:
							Log.d("temp", "-----------4-----------");
							checkbox_v.setSelected(true);
							checkbox_h.setSelected(true);
						break;
					}
					layout_loading.setVisibility(View.GONE);
					Log.d("temp", "+++++++++++++IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP++++++++++"+mode);
				}break;
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEOMODE_RESP:
				{
					b = msg.getData();
					byte[] data = b.getByteArray("data");
					int result = Packet.byteArrayToInt_Little(data, 0);
					// isVH, set by the last video-mode click, tells which checkbox this response
					// belongs to. A result of 0 confirms the requested state; anything else shows
					// a toast and restores the opposite state.
					if (isVH){
						UIremove(UI_TIMEOUT_FZ);
						if (result==0)
							checkbox_v.setSelected(flg_fz);
						else {
							AndroidUtils.showToast(SettingDisplayActivity.this,getText(R.string.flip_settings_fail).toString());
							checkbox_v.setSelected(!flg_fz);
						}
					}else{
						UIremove(UI_TIMEOUT_JX);
						if (result==0)
							checkbox_h.setSelected(flg_jx);
						else {
							AndroidUtils.showToast(SettingDisplayActivity.this,getText(R.string.mirror_fail).toString());
							checkbox_h.setSelected(!flg_jx);
						}
					}
				}
				break;
			}
		}
		
	};
	/**
	 * Sets the view to the opposite of the requested state. For example, if flip on was requested
	 * (flg_fz true) and the request times out, checkbox_v is cleared.
	 */
	private void UIhandler(boolean isOpen,ImageView view)
	{
		view.setSelected(!isOpen);
		layout_loading.setVisibility(View.GONE);
		AndroidUtils.DigSetError(SettingDisplayActivity.this, getText(R.string.txtTimeout).toString(), new AndroidUtils.CallBackCDiglog() {
			@Override
			public void resultOk() {
			}

			@Override
			public void resultCancel() {
			}
		});
	}
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// Only responses from this activity's camera are forwarded. The bundle carries the channel
		// and the raw payload, and the response type travels in what for the handler's switch.
		if (mCamera == camera) {
			Bundle bd = new Bundle();
			bd.putInt("avChannel", avChannel);
			bd.putByteArray("data", data);
			Message msg = handler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void retStartListen(Camera camera, int avChannel, Boolean isListening)
	{
	}

	public void retStartListen(Camera camera, int avChannel, boolean isListening)
	{
	}

	/**
	 * The frame, listen and debug callbacks are empty; only the session, channel and control-data
	 * callbacks drive this screen.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, int flag, int value, boolean playBackGoOn) {
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmInfo,
			byte[] dataBuffer, boolean key, int frame_count) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNum,
			int timeStamp, int flag) {
	}

	@Override
	public void retStartChannel(Camera camera, int avChannel, int value)
	{
	}

	@Override
	public void debugSessionInfo(Camera camera, int resultCode){}

	@Override
	public void debugChannelInfo(Camera camera, int avChannel, int resultCode){}

	@Override
	public void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int result, byte[] data){}



	private View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.checkbox_ipc_name: {
					// The name and date checkboxes change only local state and the visibility of
					// their rows; nothing is sent until btn_modify.
					if (checkbox_ipc_name.isSelected()) {
						checkbox_ipc_name.setSelected(false);
						rel_display_name.setVisibility(View.GONE);
					} else {
						checkbox_ipc_name.setSelected(true);
						rel_display_name.setVisibility(View.VISIBLE);
					}
				}
				break;
				case R.id.checkbox_date: {
					if (checkbox_date.isSelected()) {
						checkbox_date.setSelected(false);
						rel_display_date.setVisibility(View.GONE);
					} else {
						checkbox_date.setSelected(true);
						rel_display_date.setVisibility(View.VISIBLE);
					}
				}
				break;
				case R.id.checkbox_v: {
					// The new mode combines the flip state after the tap with the current mirror
					// state. For example, with flip off and mirror on, a tap sends 3 and selects
					// checkbox_v. flg_fz keeps the requested state for the response and the
					// timeout.
					if(mCamera != null){
						isVH =true;
						// 视频模式: 0 正常, 1 翻转, 2 镜像, 3 翻转+镜像
						if (checkbox_v.isSelected()){
							if (checkbox_h.isSelected()){
								mCamera.commandSetVideoModeReq(channel,2);
							}else{
								mCamera.commandSetVideoModeReq(channel,0);
							}
							Log.d("temp", "===========AVIOCTRL_VIDEOMODE_NORMAL============");
							checkbox_v.setSelected(false);
						}else {
							if (checkbox_h.isSelected()){
								mCamera.commandSetVideoModeReq(channel,3);
							}else{
								mCamera.commandSetVideoModeReq(channel,1);
							}
							Log.d("temp", "===========AVIOCTRL_VIDEOMODE_MIRROR============");
							checkbox_v.setSelected(true);
						}

						flg_fz = checkbox_v.isSelected();
						UIonclick(UI_TIMEOUT_FZ);
					}
				}
				break;
				case R.id.checkbox_h: {

					if(mCamera != null){
						isVH = false;
						// Mirrors the flip branch: the mirror state after the tap is combined with
						// the current flip state. For example, with mirror on and flip off, a tap
						// sends 0.
						if (checkbox_h.isSelected()){
							checkbox_h.setSelected(false);
							if (checkbox_v.isSelected()){
								mCamera.commandSetVideoModeReq(channel,1);
							}else{
								mCamera.commandSetVideoModeReq(channel,0);
							}
							Log.d("temp", "===========AVIOCTRL_VIDEOMODE_FLIP============");
						}else {
							checkbox_h.setSelected(true);
							if (checkbox_v.isSelected()){
								mCamera.commandSetVideoModeReq(channel,3);
							}else{
								mCamera.commandSetVideoModeReq(channel,2);
							}
							Log.d("temp", "===========AVIOCTRL_VIDEOMODE_FLIP_MIRROR============");
						}

						flg_jx = checkbox_h.isSelected();
						UIonclick(UI_TIMEOUT_JX);
					}
				}
				break;
				case R.id.clearBtn:
					ed_display_name.setText("");
					break;
				case R.id.btn_modify:
					// Refuses to save while the first position label is empty.
					if(TextUtils.isEmpty(tv_pro_0.getText().toString())){
						AndroidUtils.showToast(SettingDisplayActivity.this, getString(R.string.get_data));
						return;
					}
					reFresh();

					// Sends the snapshot taken by reFresh, and the save timeout covers the wait
					// for SET_OSD_RESP.
					if(mCamera!=null){
						mCamera.commandSMsgAVIoctrlSetOsdReq(bNameShow, nNameXPos, nNameYPos,
								szName, bTimeShow, nTimeXPos, nTimeYPos);
						UIonclick(UI_TIMEOUT_DISP);
					}
					break;
				case R.id.refreshV:
					// Retry: the refresh button is hidden and the overlay shown. The listener is
					// registered again before connect, and the session callback then starts the
					// channel or shows the refresh button again.
					refreshV.setVisibility(View.GONE);
					layout_loading.setVisibility(View.VISIBLE);
					if(mCamera!=null){
						mCamera.disconnect();
						mCamera.registerIOTCListener(SettingDisplayActivity.this);
						mCamera.connect(uid);
					}
					break;
				case R.id.btn_htsc:
					// Acts only when the button isn't already selected. The selection is applied
					// before the response arrives, and isZS records which button was tapped so a
					// failure can swap it back. btn_htsc sends mode 1 and btn_pal sends mode 0,
					// matching how the environment response is decoded.
					if(!btn_htsc.isSelected() && mCamera != null){
						isZS = true;
						mCamera.commandSMsgAVIoctrlSetEnvironmentReq(bNameShow,1);
						btn_pal.setSelected(false);
						btn_htsc.setSelected(true);
						UIonclick(UI_TIMEOUT_ZX);
					}
					break;
				case R.id.btn_pal:
					if(!btn_pal.isSelected() && mCamera != null){
						isZS = false;
						mCamera.commandSMsgAVIoctrlSetEnvironmentReq(bNameShow,0);
						btn_pal.setSelected(true);
						btn_htsc.setSelected(false);
						UIonclick(UI_TIMEOUT_ZX);
					}
					break;
			}
		}
	};

}
