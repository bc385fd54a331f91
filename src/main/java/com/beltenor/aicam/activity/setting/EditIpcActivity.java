/*
 * Lets the user rename a camera and saves the new nickname both to the shared DeviceInfo and
 * through DbHelperUtil, then returns it to the caller. onCreate matches the uid and uuid extras,
 * case-insensitively, against InitCamActivity.CameraList and DeviceInfoFragment.DeviceList. It
 * registers as IOTC listener on the matched camera and fills the nickname field. The confirm
 * button, the back arrow and the back key all reach changeNikname, which sets a result carrying
 * uuid, uid and nickname before the activity finishes. A set-password reply from the camera is
 * handled on the main thread, and onDestroy unregisters the listener and drops pending posts.
 */
package com.beltenor.aicam.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.beltenor.aicam.utils.AndroidUtils;
import com.beltenor.aicam.view.ByteLimitWatcher;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

public class EditIpcActivity extends Activity implements IRegisterIOTCListener, View.OnClickListener {
    private int vid;
    private String uuid;
    private String uid;
    private EditText edit1;
    private EditText edit2;
    private EditText edit3;
    private ImageView iv_new_open;
    private ImageView iv_confirm_open;
    /**
     * Set only after a nickname was saved; it decides whether back navigation sets a result.
     */
    private boolean isChange = false;
    private MyCamera mCamera = null;
    private DeviceInfo mDevice = null;
    private String tmp_newpw = "";
    /**
     * Created during construction on the main thread, so runnables posted from camera callbacks
     * run there.
     */
    private Handler mHandler = new Handler();

    /**
     * Puts uuid, uid and channel as extras; onCreate reads uuid and uid, and with no "vid" extra
     * vid stays 0.
     */
    public static void startActivity(Activity activity, int requestCode, String uuid, String uid, int channel) {

        Intent intent = new Intent(activity, EditIpcActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("uuid", uuid);
        intent.putExtra("uid", uid);
        intent.putExtra("channel", channel);
        activity.startActivityForResult(intent, requestCode);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                String old_password = edit2.getText().toString();
                String new_password = edit3.getText().toString();
                // 昵称修改
                if (TextUtils.isEmpty(edit1.getText().toString())) {
                    AndroidUtils.showToast(this, getText(R.string.nickname_cannot_empt).toString());
                    return;
                }
                // Writing to the shared DeviceInfo first keeps the in-memory list and the database
                // on the same nickname.
                mDevice.setDev_nickname(edit1.getText().toString());
                DbHelperUtil.getInstance().update(mDevice);
                isChange = true;
                AndroidUtils.showToast(this, getText(R.string.modify_sucess).toString());

                // The result has to be set before finish() for the caller to receive it.
                changeNikname();

                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_ipc);
        ((TextView) findViewById(R.id.navigationbar_title)).setText(getResources().getString(R.string.edit_tx));
        ImageView ivBack= (ImageView) findViewById(R.id.iv_bar_left);
        ivBack.setVisibility(View.VISIBLE);
        edit1 = (EditText) findViewById(R.id.edit1);
        edit2 = (EditText) findViewById(R.id.edit2);
        edit3 = (EditText) findViewById(R.id.edit3);
        // The nickname field gets a limit of 30 and each password field 15; each overLimit
        // callback only shows a toast, the nickname one formatted with 30.
        edit1.addTextChangedListener(new ByteLimitWatcher(edit1, new ByteLimitWatcher.ByteLimitTextWatcher() {
            @Override
            public void overLimit() {
                AndroidUtils.showToast(EditIpcActivity.this, getString(R.string.device_input_tip, 30));
            }
        }, 30));
        edit2.addTextChangedListener(new ByteLimitWatcher(edit2, new ByteLimitWatcher.ByteLimitTextWatcher() {
            @Override
            public void overLimit() {
                AndroidUtils.showToast(EditIpcActivity.this, getString(R.string.txt_Change_Password));
            }
        }, 15));
        edit3.addTextChangedListener(new ByteLimitWatcher(edit3, new ByteLimitWatcher.ByteLimitTextWatcher() {
            @Override
            public void overLimit() {
                AndroidUtils.showToast(EditIpcActivity.this, getString(R.string.txt_Change_Password));
            }
        }, 15));
        // Both password fields start masked, matching the unselected state of their eye icons.
        edit2.setTransformationMethod(PasswordTransformationMethod.getInstance());
        edit3.setTransformationMethod(PasswordTransformationMethod.getInstance());
        iv_confirm_open = (ImageView) findViewById(R.id.iv_confirm_open);
        iv_confirm_open.setSelected(false);
        iv_new_open = (ImageView) findViewById(R.id.iv_new_open);
        iv_new_open.setSelected(false);
        if (this.getIntent() != null) {
            this.vid = getIntent().getIntExtra("vid", 0);
            this.uuid = getIntent().getStringExtra("uuid");
            this.uid = getIntent().getStringExtra("uid");
            for (MyCamera camera : InitCamActivity.CameraList) {
                // A null uid or uuid extra never matches, since equalsIgnoreCase(null) returns
                // false, and mCamera then stays null.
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
            // Requires a DeviceInfo matching uid and uuid in DeviceList; without one mDevice is
            // still null here and this call throws NullPointerException.
            edit1.setText(mDevice.getDev_nickname());

        }
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a save, the result is set again so it carries the latest nickname.
                if (isChange) {
                    changeNikname();
                }
                finish();
            }
        });
        iv_new_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // iv_new_open controls edit2 and iv_confirm_open controls edit3; selected means
                // the text is shown plainly, unselected means masked.
                boolean isSelected=v.isSelected();
                v.setSelected(!isSelected);
                edit2.setTransformationMethod(!isSelected ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                String tmpStr = edit2.getText().toString();
                if (!TextUtils.isEmpty(tmpStr)) {
                    // Puts the cursor back after the last character once the transformation has
                    // changed; skipped for empty text.
                    edit2.setSelection(tmpStr.length());
                }
            }
        });
        iv_confirm_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSelected=v.isSelected();
                v.setSelected(!isSelected);
                edit3.setTransformationMethod(!isSelected ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                String tmpStr = edit3.getText().toString();
                if (!TextUtils.isEmpty(tmpStr)) {
                    edit3.setSelection(tmpStr.length());
                }
            }
        });
        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    /**
     * Uses DeviceInfoFragment.REQUEST_CODE_CAMERA_EDIT_NICKNAME_OK as the result code rather than
     * RESULT_OK, so the caller must compare against that constant.
     */
    private void changeNikname() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("dev_uuid", mDevice.UUID);
        bundle.putString("dev_uid", mDevice.getDev_uid());
        bundle.putString("dev_nikname", mDevice.getDev_nickname());
        intent.putExtras(bundle);
        setResult(DeviceInfoFragment.REQUEST_CODE_CAMERA_EDIT_NICKNAME_OK, intent);
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int channel, final int avIOCtrlMsgType, final byte[] data) {
        // Only the set-password reply is handled; every other message type is ignored.
        switch (avIOCtrlMsgType) {
            // set password response
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_RESP: {
                // Decoding and UI updates run on the main thread through mHandler; data and the
                // message type are final so the runnable can read them.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // A result of 0 stores tmp_newpw as the view password, saves it, then
                        // disconnects and reconnects the camera with the device uid; any other
                        // value only shows the failure toast.
                        int result = Packet.byteArrayToInt_Little(data, 0);
                        if (result == 0) {
                            AndroidUtils.showToast(EditIpcActivity.this, getText(R.string.modify_sucess).toString());
                            mDevice.setView_pwd(tmp_newpw);
                            DbHelperUtil.getInstance().update(mDevice);
                            mCamera.disconnect();
                            mCamera.connect(mDevice.getDev_uid());

                        } else {
                            AndroidUtils.showToast(EditIpcActivity.this, getText(R.string.modify_fail).toString());

                        }
                        Log.d("temp", "IOTYPE_USER_IPCAM_SETPASSWORD_RESP>>>>>result:" + result);

                    }
                });

                break;
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before super handles back, because that handling finishes the
        // activity.
        if (isChange) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                changeNikname();

            }
        }
        return super.onKeyDown(keyCode, event);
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
        // Unregistering stops the camera from calling into this activity, and clearing mHandler
        // keeps a late reply from touching the finished screen.
        if (mCamera != null)
            mCamera.unregisterIOTCListener(this);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
