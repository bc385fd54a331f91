/*
 * Shows one toggle row, either push (aid 9) or PIR (aid 10), whose icon, title and hint are set
 * from the aid attribute when the view is built. Its slip button flips its selected state on each
 * tap, and that flag is the only toggle state the row keeps. setData finds the matching camera in
 * InitCamActivity.CameraList and the matching record in DeviceInfoFragment.DeviceList, and
 * registers the row as an IOTC listener on that camera. Attaching to and detaching from the window
 * register and unregister it again. Every listener callback in the row is empty.
 */
package com.beltenor.aicam.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.http.DeviceInfo;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

public class SettingItemT2 extends LinearLayout implements IRegisterIOTCListener {

    private ImageView item_img;
    private TextView item_name;
    private TextView item_dec;
    private ImageView img_more;
    private Context mContext;
    private View mRootView;
    private int aid;
    private String uid;
    private String uuid;
    /**
     * Null until setData finds a match; attach, detach and setData all check it before using the
     * camera.
     */
    private MyCamera mCamera;
    private DeviceInfo mDevice;


    public SettingItemT2(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.adview);
        // With no aid attribute this is -1, so neither switch matches: the row keeps the layout
        // defaults and the button tap changes nothing.
        aid = typedArray.getInt(R.styleable.adview_aid, -1);
        this.mContext = context;
        if (!isInEditMode()) {
            initView();
        }
        typedArray.recycle();

    }

    /**
     * Picks the first camera and the first DeviceInfo whose uid and uuid both match, ignoring
     * case. With no match the field keeps its earlier value, which is null on a fresh row. Each
     * call first takes this row off the earlier camera, then registers it on the camera it finds.
     */
    public void setData(String uuid, String uid){
        this.uuid   = uuid;
        this.uid    = uid;
        if (mCamera != null) mCamera.unregisterIOTCListener(this);
        for(MyCamera camera : InitCamActivity.CameraList){
            // Both identifiers must match; a camera with the right uid but another uuid is
            // skipped.
            if(camera != null && camera.getUID().equalsIgnoreCase(uid) && camera.getUUID().equalsIgnoreCase(uuid)){
                this.mCamera = camera;
                mCamera.registerIOTCListener(this);
                break;
            }
        }
        for(DeviceInfo info :  DeviceInfoFragment.DeviceList){
            if(info != null && info.getDev_uid().equalsIgnoreCase(uid) && info.UUID.equalsIgnoreCase(uuid)){
                this.mDevice = info;
                break;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again when the row returns to a window after onDetachedFromWindow removed it.
        if (mCamera != null) mCamera.registerIOTCListener(this);
    }

    /** The row leaves its camera when its screen closes, and registers again if shown again. */
    @Override
    protected void onDetachedFromWindow() {
        if (mCamera != null) mCamera.unregisterIOTCListener(this);
        super.onDetachedFromWindow();
    }

    private void initView(){
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.item_setting_type2, this, true);
        item_img = mRootView.findViewById(R.id.remote_base_item_icon_image);
        item_name = mRootView.findViewById(R.id.remote_base_item_text_view);
        item_dec = mRootView.findViewById(R.id.center_tip_text);
        img_more = mRootView.findViewById(R.id.remote_base_item_slip_button);

        // The tap only flips the button's selected state for aids 9 and 10; nothing is sent to the
        // camera.
        img_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (aid) {
                    case 9:
                        if(img_more.isSelected()){
                            img_more.setSelected(false);
                        }else{
                            img_more.setSelected(true);
                        }
                        break;
                    case 10:
                        if(img_more.isSelected()){
                            img_more.setSelected(false);
                        }else{
                            img_more.setSelected(true);
                        }
                        break;
                }
            }
        });

        switch (aid){
            case 9: {
                // Each toggle starts unselected when built, whatever the device's current setting
                // is.
                img_more.setSelected(false);
                // The icon goes on the background rather than as the image source, unlike
                // SettingItemT1.
                item_img.setBackgroundResource(R.drawable.remote_push_toggle);
                item_name.setText(mContext.getText(R.string.push));
                item_dec.setText(mContext.getText(R.string.sending_push_msg));
            }
            break;
            case 10: {
                img_more.setSelected(false);
                item_img.setBackgroundResource(R.drawable.remote_alarm_sound_toggle);
                item_name.setText("PIR");
                item_dec.setText(mContext.getText(R.string.enable_pir));
            }
            break;
        }
    }

    /**
     * Frame, IO control, session and channel callbacks all arrive here and are ignored.
     */
    @Override
    public void receiveFrameData(Camera camera, int sessionChannel, int avChannel, int len, boolean remote) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int sessionChannel, byte[] buff, int size, int type, byte[] arg5, boolean remote, int count) {

    }

    @Override
    public void receiveIOCtrlData(Camera camera, int sessionChannel, int avChannel, byte[] buff) {

    }

    /**
     * The override takes a boxed Boolean; the overload below with a primitive boolean is a
     * separate method that the interface does not call.
     */
    @Override
    public void retStartListen(Camera camera, int avIndex, Boolean isReadyToListen){}

    public void retStartListen(Camera camera, int avIndex, boolean isReadyToListen){ }

    @Override
    public void retStartChannel(Camera camera, int avChannel, int result){ }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int videoWidth, int videoHeight, int frameRate, int onlineNum) {

    }

    @Override
    public void receiveSessionInfo(Camera camera, int status) {

    }

    @Override
    public void receiveChannelInfo(Camera camera, int sessionChannel, int arg1) {

    }

    @Override
    public void debugIOCtrlData(Camera camera, int sessionChannel, int avChannel, int size, byte[] buff){

    }
    @Override
    public void debugChannelInfo(Camera camera, int sessionChannel, int arg1){

    }
    @Override
    public void debugSessionInfo(Camera camera, int sessionChannel){

    }
}
