/*
 * Shows one camera's on/off setting as a checkbox and changes it on the camera. onCreate matches
 * the uid and uuid extras against InitCamActivity.CameraList and DeviceInfoFragment.DeviceList,
 * registers as IOTC listener, shows the nickname and requests the current state. The GET_SYSTEM
 * reply then sets the checkbox. A tap flips the box, sends 1 or 0, shows the loading overlay and
 * starts a 20-second timeout. flg_push carries the requested state between the tap, the SET_SYSTEM
 * reply and the timeout, and onDestroy unregisters and clears the handler.
 */
package com.beltenor.aicam.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.utils.AndroidUtils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

public class PushActivity extends Activity implements IRegisterIOTCListener {
    private int channel;
    private String uuid;
    private String uid;
    private TextView deviceNickname;
    private TextView device_info_text = null;
    private int vid;
    private MyCamera mCamera = null;
    private DeviceInfo mDevice = null;
    Boolean isChanged = false;
    /**
     * Last state reported by GET_SYSTEM_RESP; 0 means off.
     */
    private int bPushEnable = 0;

    private ImageButton detail_checkbox1;
    /**
     * State the last tap asked for; the set reply and the timeout restore the box from it.
     */
    private boolean flg_push = false;
    // 超时请求
    private final int UI_TIMEOUT_PUSH = 0x152;

    /**
     * Only uuid and uid are passed, so channel in onCreate stays 0; the activity is started
     * without a result.
     */
    public static void startActivity(Activity activity, String uuid, String uid) {

        Intent intent = new Intent(activity, PushActivity.class);
        intent.putExtra("uuid", uuid);
        intent.putExtra("uid", uid);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);

    }

    private View layout_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_ipc);
        ((TextView) findViewById(R.id.navigationbar_title)).setText(getResources().getString(R.string.push_tx));
        ImageView iv_bar_left = (ImageView) findViewById(R.id.iv_bar_left);
        iv_bar_left.setVisibility(View.VISIBLE);
        Button btnOk = (Button) findViewById(R.id.navigationbar_right);
        btnOk.setVisibility(View.GONE);

        btnOk.setBackgroundResource(R.drawable.btn_save_n);

        deviceNickname = (TextView) findViewById(R.id.detail_dec1);

        detail_checkbox1 = (ImageButton) findViewById(R.id.detail_checkbox1);
        layout_loading = findViewById(R.id.layout_loading);

        if (this.getIntent() != null) {
            this.uuid = getIntent().getStringExtra("uuid");
            this.uid = getIntent().getStringExtra("uid");
            this.channel = getIntent().getIntExtra("channel", 0);
            for (MyCamera camera : InitCamActivity.CameraList) {
                if (camera != null && camera.getUID().equalsIgnoreCase(uid) && camera.getUUID().equalsIgnoreCase(uuid)) {
                    mCamera = camera;
                    mCamera.registerIOTCListener(this);
                    break;
                }
            }

            for (DeviceInfo deviceInfo : DeviceInfoFragment.DeviceList) {
                if (deviceInfo != null && deviceInfo.getDev_uid().equalsIgnoreCase(uid) && deviceInfo.UUID.equalsIgnoreCase(uuid)) {
                    mDevice = deviceInfo;
                    break;
                }
            }
            if (mDevice != null) {
                deviceNickname.setText(mDevice.getDev_nickname());
            }
            // The state is requested only when a camera matched; otherwise nothing sets the box,
            // and taps are ignored too.
            if (mCamera != null) {
                mCamera.commandSMsgAVIoctrlGetSystemReq();
            }
        }

        iv_bar_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        detail_checkbox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The checkbox flips before any reply arrives: 1 is sent to enable and 0 to
                // disable. Without a camera matched in onCreate a tap does nothing.
                if (mCamera == null) return;
                if (detail_checkbox1.isSelected()) {
                    detail_checkbox1.setSelected(false);
                    mCamera.commandSMsgAVIoctrlSetSystemReq(0);
                } else {
                    detail_checkbox1.setSelected(true);
                    mCamera.commandSMsgAVIoctrlSetSystemReq(1);
                }
                // Read after the flip, so true means enabling was requested.
                flg_push = detail_checkbox1.isSelected();
                UIonclick(UI_TIMEOUT_PUSH);
            }
        });
    }

    /**
     * Removing first keeps a single pending timeout when taps repeat; the delay is 20 × 1000 =
     * 20000 ms.
     */
    private void UIonclick(int tag) {
        layout_loading.setVisibility(View.VISIBLE);
        handler.removeMessages(tag);
        handler.sendEmptyMessageDelayed(tag, 20 * 1000);
    }

    /**
     * Runs on timeout with the requested state, so !state puts the box back to its value before
     * the tap, e.g. an enable tap (true) leaves it unselected. It then hides the overlay and shows
     * the timeout dialog, whose buttons do nothing.
     */
    private void UIhandler(boolean state, ImageView IV) {

        IV.setSelected(!state);
        layout_loading.setVisibility(View.GONE);
        AndroidUtils.DigSetError(PushActivity.this, getText(R.string.txtTimeout).toString(), new AndroidUtils.CallBackCDiglog() {
            @Override
            public void resultOk() {
            }

            @Override
            public void resultCancel() {
            }
        });
    }

    /**
     * Cancels the pending timeout and hides the overlay when a set reply arrives.
     */
    private void UIremove(int tag) {
        handler.removeMessages(tag);
        layout_loading.setVisibility(View.GONE);
    }

    /**
     * Created with no Looper during construction, so it runs on the main thread; both the timeout
     * and the posted replies execute there.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case UI_TIMEOUT_PUSH:
                    UIhandler(flg_push, detail_checkbox1);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, final int avIOCtrlMsgType, final byte[] bytes) {
        // Every message is posted to the main thread and filtered by type inside; other types do
        // nothing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // push state report
                if (avIOCtrlMsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_SYSTEM_RESP) {
                    // A report of 0 leaves the box unselected and any other value selects it.
                    bPushEnable = Packet.byteToInt(bytes, 2);
                    if (bPushEnable == 0) {
                        detail_checkbox1.setSelected(false);
                    } else {
                        detail_checkbox1.setSelected(true);
                    }
                // set push response
                } else if (avIOCtrlMsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_SYSTEM_RESP) {
                    // Cancelling first means a reply within 20 s never shows the timeout dialog. A
                    // reply after the timeout still applies: the box was reverted to !flg_push,
                    // and a result of 0 sets it back to flg_push.
                    UIremove(UI_TIMEOUT_PUSH);
                    // 0 keeps the requested state; any other value shows a toast and restores the
                    // state before the tap.
                    int result = Packet.byteArrayToInt_Little(bytes, 0);
                    Log.d("lzc", "设置推送消息RSP:" + result);
                    if (result == 0) {
                        detail_checkbox1.setSelected(flg_push);
                    } else {
                        //failed_setting
                        AndroidUtils.showToast(PushActivity.this, getText(R.string.failed_setting).toString());
                        detail_checkbox1.setSelected(!flg_push);
                    }
                }
            }
        });
    }

    /**
     * This and the following callbacks are required by IRegisterIOTCListener and do nothing here.
     */
    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, int imgType, int imgSize, boolean isCover) {

    }

    public void retStartListen(Camera camera, int sID, boolean bListen) {

    }

    @Override
    public void retStartChannel(Camera camera, int avChannel, int sID) {

    }

    @Override
    public void debugSessionInfo(Camera camera, int resultCode) {

    }

    @Override
    public void debugChannelInfo(Camera camera, int avChannel, int avIndex) {

    }

    @Override
    public void debugIOCtrlData(Camera camera, int avIndex, int requestCode, int result, byte[] data) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf,
                                              int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {

    }

	@Override
	public void retStartListen(Camera camera, int avChannel, Boolean isListening) {
		
	}

    @Override
    protected void onDestroy() {

        // Unregistering stops camera callbacks into this activity, and clearing the handler drops
        // a pending timeout or a queued reply before the screen is gone.
        if (mCamera != null)
            mCamera.unregisterIOTCListener(this);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
