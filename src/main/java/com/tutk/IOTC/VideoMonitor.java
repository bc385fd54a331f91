/*
 * TextureView that shows one channel of a Camera's video. Attaching registers an IOTC frame
 * listener and, when viewAvailable is already set, hands the view to the camera. initMediaDecode
 * sets up the MediaDecoder on the view's surface and starts a VideoDecodeThread; frames queue in
 * mFrmList through addFrame and are taken with pollFrame. stopDecodeThread and TK_deattachCamera
 * tear this down, and stopPlayback posts a ShowVideoRunnable a second later. The view also renders
 * raw YUV420p frames with FFmpeg, forwards touches to a MonitorTouchListener and saves its current
 * picture as a JPEG.
 */
package com.tutk.IOTC;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.ffmpeg.FFmpeg;
import com.tutk.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.LinkedList;

public class VideoMonitor extends TextureView {
    private final String tag = "VideoMonitor";

    Camera camera;
    /**
     * -1 means no channel is attached; TK_deattachCamera resets it to this value.
     */
    int avChannel = -1;
    Surface surface;

    private int videoState = 0;
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Set by TK_attachCameraWithYUV when a YUV listener is found, and also set to true by
     * stopDecodeThread.
     */
    boolean yuvAttached = false;

    boolean startDecode = false;

    private Context context;

    boolean surfaceDestroyed = false;

    boolean runSoftwareDecode = false;

    private boolean ptz = true;

    public VideoMonitor(Context context) {
        super(context);
        init(context);
    }

    public VideoMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private MonitorTouchListener gestureListener = null;

    private FFmpeg ffmpeg = null;//渲染yuv数据

    /**
     * Registers the frame listener and the hard-snapshot callback before marking cameraAttached.
     * The gesture listener is rebound to this camera, and an existing decode thread is reset
     * rather than replaced.
     */
    public void TK_attachCamera(Camera camera, int channel){
        avChannel = channel;
        this.camera = camera;
        this.camera.TK_registerIOTCListener(m_IRegisterIOTCListener);
        this.camera.setHardSnapshot(snapshotListener, avChannel);
        cameraAttached = true;

        Log.i(tag, "2 - isViewAvailable = " + viewAvailable + ", isAttachCamera = " + cameraAttached + ", mCamera = " + this.camera);

        if (viewAvailable && cameraAttached){
            this.camera.attachVideoMonitor(VideoMonitor.this, channel);
            Log.i(tag, "2 - 设置TextureView");
        }

        if (gestureListener != null){
            gestureListener.bindCamera(this.camera, avChannel);
        }

        if (decodeThread!=null){
            decodeThread.reset();
        }
    }

    private FFmpeg.OnEncodeListener encodeListener = new VideoEncodeListener(this);

    private FFmpeg encodeFfmpeg = null;
    /**
     * Keeps the last entry of the camera's YUV listener list; with an empty list the field keeps
     * whatever an earlier call stored. Attaching goes ahead only when that listener is non-null,
     * and unlike TK_attachCamera it neither sets cameraAttached nor registers a hard snapshot.
     */
    public void TK_attachCameraWithYUV(Camera camera, final int channel){
        if (camera != null){
            for (int i=0; i<camera.getDecoderYuvListeners().size(); i++){
                onDecoderYuvListener = (InterfaceCtrl.OnDecoderYuvListener) camera.getDecoderYuvListeners().get(i);
                Log.i(tag, "---[TK_attachCameraWithYUV]-onDecoderYuvListener---" + onDecoderYuvListener);
            }

            if (onDecoderYuvListener != null){
                yuvAttached = true;
                this.avChannel = channel;
                this.camera = camera;
                this.camera.TK_registerIOTCListener(m_IRegisterIOTCListener);
                camera.attachVideoMonitor(VideoMonitor.this, channel);
                Log.i(tag, "3 - 设置TextureView");
            }else {
                Log.e(tag, "3 - 设置TextureView失败, onDecoderYuvListener null");
            }
        }else {
            Log.e(tag, "3 - 设置TextureView失败, camera null");
        }
    }

    /**
     * Unregisters and detaches only when a camera is held, but always resets the channel to -1 and
     * stops decoding; the camera field itself is kept.
     */
    public void TK_deattachCamera(){
        if (camera != null) {
            camera.TK_unregisterIOTCListener(m_IRegisterIOTCListener);
            camera.detachVideoMonitor(avChannel);
        }
        avChannel = -1;
        stopDecodeThread();
    }

    /**
     * Ignores null data and non-positive sizes. The first accepted call only creates the FFmpeg
     * renderer on a new Surface built from the view's SurfaceTexture and draws nothing; frames are
     * drawn from the next call on.
     */
    public void TK_displayYUV420pData(byte[] data, int width, int height){
        if (data != null && width > 0 && height > 0){
            LogUtils.I(tag, "---渲染YUV数据---");
            if (ffmpeg == null){
                ffmpeg = new FFmpeg();
                ffmpeg.initDecodeVideo(0);

                Surface surface = new Surface(getSurfaceTexture());
                ffmpeg.setSurface(surface);
            } else if (data != null && width > 0 && height > 0) {
                splitYuv(data, width, height);

                if (yPlane != null && uPlane != null && vPlane != null && ffmpeg != null){
                    ffmpeg.renderFrame(yPlane, uPlane, vPlane, width, height, false);
                }
            }
        }
    }

    public void TK_setMonitorListener(InterfaceCtrl.SimpleMonitorListener monitorListener){
        this.monitorListener = monitorListener;
    }

    protected boolean getPTZ() {
        return ptz;
    }

    protected InterfaceCtrl.SimpleMonitorListener getSimpleMonitorListener(){
        return this.monitorListener;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    protected int getmAVChannel() {
        return avChannel;
    }

    protected Camera getmCamera() {
        return camera;
    }

    protected InterfaceCtrl.OnDecodeListener getmDecodeListener() {
        return mDecodeListener;
    }

    protected LinkedList<AVFrame> getmFrmList() {
        return mFrmList;
    }

    protected String getmMimeType() {
        return mimeType;
    }

    public boolean isRunSoftwareDecode() {
        return runSoftwareDecode;
    }

    public boolean isStartDecode() {
        return startDecode;
    }

    public boolean isSurfaceDestroyed() {
        return surfaceDestroyed;
    }

    public void scaleReset() {
        if (gestureListener != null)
            gestureListener.resetMatrix();
    }

    public void setPTZ(boolean ptz){
        this.ptz = ptz;
    }

    public void setStartDecode(boolean startDecode) {
        this.startDecode = startDecode;
    }

    protected void setSurfaceDestroyed(boolean surfaceDestroyed) {
        this.surfaceDestroyed = surfaceDestroyed;
    }

    /**
     * Calls TextureView's non-public applyTransformMatrix by reflection right after setting the
     * matrix so it is applied at once; if that call fails, the stack trace is printed and only the
     * normal setTransform has run.
     */
    @SuppressLint("PrivateApi")
    @Override
    public void setTransform(Matrix transform) {
        super.setTransform(transform);
        try {
            Method method = TextureView.class.getDeclaredMethod("applyTransformMatrix");
            method.setAccessible(true);
            method.invoke(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    protected void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    protected void setmDecodeListener(InterfaceCtrl.OnDecodeListener onDecodeListener) {
        mDecodeListener = onDecodeListener;
    }

    /**
     * Runs under the view lock and does nothing once the surface is marked destroyed.
     * decodeManager.init gets (false, true) when the last RGB listener is non-null, else (true,
     * false) when the last YUV listener is non-null, else (false, false).
     */
    final void initMediaDecode() {
        synchronized (this) {
            if (!isSurfaceDestroyed()) {
                LogUtils.I(tag, "[mediaDecodeInit]");

                InterfaceCtrl.OnDecoderYuvListener onDecoderYuvListener = null;
                InterfaceCtrl.OnDecoderRgbListener onDecoderRgbListener = null;
                if (camera != null){
                    for (int i=0; i<camera.getDecoderYuvListeners().size(); i++){
                        onDecoderYuvListener = (InterfaceCtrl.OnDecoderYuvListener) camera.getDecoderYuvListeners().get(i);
                        LogUtils.I(tag, "---硬解 onDecoderYuvListener---" + onDecoderYuvListener);
                    }
                }

                if (camera != null){
                    for (int i=0; i<camera.getDecoderRgbListeners().size(); i++){
                        onDecoderRgbListener = (InterfaceCtrl.OnDecoderRgbListener) camera.getDecoderRgbListeners().get(i);
                        LogUtils.I(tag, "---硬解 onDecoderRgbListener---" + onDecoderRgbListener);
                    }
                }

                if (onDecoderRgbListener != null){
                    decodeManager.init(mimeType, surface, false, true);
                }else if (onDecoderYuvListener != null){
                    decodeManager.init(mimeType, surface, true, false);
                } else {
                    decodeManager.init(mimeType, surface, false, false);
                }

                // Queued frames are dropped before the new thread starts; a fresh
                // VideoDecodeThread is created on each call and overwrites the field.
                if (mFrmList != null) mFrmList.clear();
                decodeThread = new VideoDecodeThread(this, decodeManager);
                decodeThread.start();
                runSoftwareDecode = false;
            }
        }
    }

    /**
     * Stops the camera's stream and local decoding, then posts a ShowVideoRunnable to run one
     * second later through the Handler created with this view.
     */
    protected void stopPlayback() {
        if (camera == null && avChannel == -1) return;
        camera.stopShow(avChannel);
        stopDecodeThread();
        decodingActive = false;

        handler.postDelayed(new ShowVideoRunnable(this), 1000);
    }

    /**
     * Uses the view lock, the same one held by initMediaDecode and stopDecodeThread; returns null
     * on an empty list.
     */
    protected synchronized AVFrame pollFrame() {
        if (mFrmList.size() == 0) return null;
        return mFrmList.removeFirst();
    }

    protected synchronized void addFrame(AVFrame frame) {
        mFrmList.addLast(frame);
    }

    /**
     * mimeType starts as H.264 (video/avc) and is passed to the decoder in initMediaDecode.
     */
    public volatile LinkedList<AVFrame> mFrmList = new LinkedList<>();
    private final String mimeAvc = "video/avc";
    private final String mimeMpeg4 = "video/mp4v-es";
    private final String mimeHevc = "video/hevc";
    private final String mimeMjpeg = "video/mjpeg";
    private final String mimeVp8 = "video/x-vnd.on2.vp8";
    private final String mimeVp9 = "video/x-vnd.on2.vp9";
    String mimeType = mimeAvc;
    private MediaDecoder decodeManager = null;
    private InterfaceCtrl.OnDecodeListener mDecodeListener = null;

    private InterfaceCtrl.SimpleMonitorListener monitorListener = null;

    /**
     * Called from both constructors; installs the touch and surface listeners and creates the
     * MediaDecoder, so decodeManager is never null after construction.
     */
    private void init(Context context) {
        this.context = context;

        //初始化手势
        gestureListener = new MonitorTouchListener(context, this);
        setOnTouchListener(gestureListener);

        setSurfaceTextureListener(surfaceTextureListener);
        decodeManager = new MediaDecoder();
    }

    private byte[] yPlane = null;
    private byte[] uPlane = null;
    private byte[] vPlane = null;
    /**
     * Reads planar I420: width*height Y bytes, then U and V of a quarter of that each. For 640x480
     * that is 307200 Y bytes, 76800 U bytes from offset 307200 and 76800 V bytes from offset
     * 384000. New arrays are made for each frame, and a shorter data array makes arraycopy throw.
     */
    private void splitYuv(byte[] data, int width, int height){
        /*----------YUV使用部分 需确定YUV数据为完整一帧，否则会崩溃---------*/
        //从YUV数据中提取YUV平面的数据
        int ySize = width * height;
        int uvSize = ySize / 4;

        yPlane = new byte[ySize];
        uPlane = new byte[uvSize];
        vPlane = new byte[uvSize];

        System.arraycopy(data, 0, yPlane, 0, ySize);
        System.arraycopy(data, ySize, uPlane, 0, uvSize);
        System.arraycopy(data, ySize + uvSize,vPlane, 0, uvSize);
    }

    private VideoDecodeThread decodeThread = null;//解码线程
    /**
     * Asks the thread to stop and waits at most 500 ms; the field is cleared even if the thread
     * has not finished. The decoder is released and queued frames are dropped whether or not a
     * thread existed.
     */
    protected synchronized void stopDecodeThread() {
        if (decodeThread != null) {
            decodeThread.stopDecode();
            try {
                decodeThread.join(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            decodeThread = null;
        }

        decodingActive = false;
        decodeManager.release();
        yuvAttached = true;
        /*清理缓存部分数据*/
        mFrmList.clear();
    }

    private TextureView.SurfaceTextureListener surfaceTextureListener = new MonitorSurfaceListener(this);

    boolean cameraAttached = false;
    boolean viewAvailable = false;

    private InterfaceCtrl.OnDecoderYuvListener onDecoderYuvListener = null;

    private IHardSnapshot snapshotListener = new HardSnapshotAdapter(this);

    long lastActionTime = 0;
    int decodeCount = 0;
    int frameCounter = 0;
    /**
     * Fails if decoding has not started. In software-decode mode the requested size must be
     * positive; otherwise the decoded video size must be positive as well. The current view
     * content is copied into a bitmap of the requested size, written as a JPEG, and then added to
     * the media store.
     */
    protected boolean saveImage(String path, long size, int imgCatchWidth,int imgCatchHeight) {
        long start = System.currentTimeMillis();
        if (isRunSoftwareDecode()) {
            if (imgCatchWidth <= 0 || imgCatchHeight <= 0||startDecode==false){
                Log.i(tag, "saveImage,    getVideoWidth():"+getVideoWidth()+"    getVideoHeight():"+getVideoHeight());
                return false;
            }
        }else {
            if (getVideoWidth() <= 0 || getVideoHeight() <= 0 || imgCatchWidth <= 0 || imgCatchHeight <= 0||startDecode==false){
                Log.i(tag, "saveImage,    getVideoWidth():"+getVideoWidth()+"    getVideoHeight():"+getVideoHeight());
                return false;
            }
        }

        Bitmap bitmap=Bitmap.createBitmap(imgCatchWidth,imgCatchHeight, Bitmap.Config.RGB_565);
        // getBitmap fills the supplied bitmap with the view's current content, so its size is the
        // requested size and the scale factors below work out to 1.0.
        bitmap= getBitmap(bitmap);

        int bitmapWidth=0,bitmapHeight=0;
        bitmapWidth=bitmap.getWidth();
        bitmapHeight=bitmap.getHeight();

        Matrix matrix=new Matrix();
        matrix.postScale((1.0f*imgCatchWidth/bitmapWidth),(1.0f*imgCatchHeight/bitmapHeight));
        Bitmap mapDst = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);

        File image = new File(path);
        if (image.exists()) {
            image.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(image);
            // A size of 0 or below falls back to 1,200,000 bytes.
            long max = 1200000;
            if (size <= 0) {
                size = max;
            }

            float quality = 100;
            //逐步降低质量，直到估算大小不超过上限（最低到10）
            while (mapDst.getByteCount() * (quality/100) > size && quality != 10) {
                quality = quality - 5f;
            }

            mapDst.compress(Bitmap.CompressFormat.JPEG, (int)quality, fos);
            fos.flush();
            fos.close();
            long finish = System.currentTimeMillis();
            long spent = finish - start;
            Log.i(tag, "saveImage: path = " + path + " spent = " + spent + " quality = " + quality);
            insertMediaStore(path);
        } catch (IOException e) {
            Log.e(tag, e.toString());

            return false;
        } finally {
            // Once the try block is entered, both bitmaps are recycled even when writing the file
            // fails.
            if (mapDst != null && !mapDst.isRecycled()) {
                mapDst.recycle();
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        return true;
    }

    /**
     * Registers the file under the _data and mime_type columns of the external images collection;
     * skipped when no context is held.
     */
    private void insertMediaStore(String path) {
        if (context == null) return;
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("mime_type", "image/jpeg");
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private InterfaceCtrl.SimpleIRegisterIOTCListener m_IRegisterIOTCListener = new MonitorFrameListener(this);

    boolean decodingActive = false;

    private InterfaceCtrl.OnDisplayYuvListener displayYuvListener = null;

    private Handler handler = new Handler();

    private final int restartDelayMs = 2000;
}
