/*
 * Hosts the app's main screen as an activity group: a bottom menu swaps between two child
 * activities whose window views are embedded in one container, and the title bar's add button
 * posts an event for other subscribers. On creation it requests storage, phone-state and audio
 * permissions, sets up crash logging and upload once storage access is granted, may jump straight
 * to the detail screen, and asks a remote endpoint whether a newer app version exists. Accepting
 * the update prompt downloads the APK through DownloadManager. A progress bar shows the download's
 * progress, fed either by the download callback or by ApkStatus events received over EventBus. A
 * downloaded file whose checksum matches is installed directly, and one that fails the check is
 * deleted.
 */
package com.beltenor.aicam.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.beltenor.aicam.bean.SendBean;
import com.beltenor.aicam.bean.UpdateInfo;
import com.beltenor.aicam.http.AsyncHttpUtil;
import com.beltenor.aicam.http.CommonsUtil;
import com.beltenor.aicam.http.FileUtils;
import com.beltenor.aicam.http.IUrlRequestCallBack;
import com.beltenor.aicam.http.SharedPreferencesUtils;
import com.beltenor.aicam.http.downloadManager.ApkStatus;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.beltenor.aicam.http.downloadManager.DownloadCallback;
import com.beltenor.aicam.http.downloadManager.DownloadManager;
import com.beltenor.aicam.utils.ActivityManager;
import com.beltenor.aicam.utils.AndroidUtils;
import com.beltenor.aicam.utils.CrashHandler;
import com.beltenor.aicam.utils.ReportCrashUtils;
import com.beltenor.aicam.utils.SDKContants;
import com.beltenor.aicam.view.MyProgressBar;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

public class PortalActivity extends ActivityGroup {

    /**
     * Lets other classes reach the live instance; it is null once the instance that last set it
     * has been destroyed.
     */
    public static PortalActivity mPortalActivity;

    private TextView bar_title;
    private ImageView addBtn;
    private View meun_dev;
    private View meun_config;
    private View meun_more;
    private LinearLayout container;
    private Context mContext;
    private MyProgressBar mProgressBar;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private int READ_WRITE_GRANT = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_portal);
        bar_title = findViewById(R.id.navigationbar_title);
        bar_title.setText(getResources().getText(R.string.device));
        findViewById(R.id.navigationbar_left).setVisibility(View.GONE);
        addBtn = findViewById(R.id.iv_bar_right);
        addBtn.setImageResource(R.drawable.ic_adds);
        addBtn.setVisibility(View.VISIBLE);
        addBtn.setOnClickListener(btnListener);

        // Static reference, replaced by each new instance and cleared in onDestroy.
        mPortalActivity = this;
        mContext = this;
        container = findViewById(R.id.container);
        meun_dev = findViewById(R.id.meun_dev);
        meun_config = findViewById(R.id.meun_config);
        meun_more = findViewById(R.id.meun_more);
        mProgressBar = findViewById(R.id.progressV);

        meun_more.setOnClickListener(btnListener);
        meun_dev.setOnClickListener(btnListener);
        meun_config.setOnClickListener(btnListener);
        SDKContants.init(this);
        DbHelperUtil.getInstance();

        requestWriteStory();//获取读写权限
        meun_dev.setSelected(true);        //默认显示设备
        // The device child is started first, so startActivity records "meun_dev" as the current
        // tag and hides it on the first menu switch.
        startActivity("meun_dev", new Intent(PortalActivity.this, DeviceInfoFragment.class));
        isAutoInto();//判断是否自动跳转
        // Registration is needed for onEventMainThread to receive ApkStatus events; onDestroy
        // undoes it.
        EventBus.getDefault().register(PortalActivity.this);
        doHttpUpgradApp(this, 0);// update check; the backup address is tried once on failure
        // A positive stored counter is decreased by one on each creation and triggers
        // popAllActivity, e.g. a stored 2 is saved as 1; at the default 0 nothing happens.
        int terminal_time = (int) SharedPreferencesUtils.getParam(PortalActivity.this, "terminal_time", 0);
        if (terminal_time > 0) {
            SharedPreferencesUtils.setParam(this, "terminal_time", (terminal_time - 1));
            ActivityManager.getInstance().popAllActivity();
        }

    }

    /**
     * On API 23 and above, if any one of the four permissions is missing, all four are requested
     * together and the outcome continues in onRequestPermissionsResult. On older APIs, or when all
     * are already granted, crash handling is set up and pending reports are uploaded right away.
     */
    private void requestWriteStory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||      //判断是否具有权限
                        ContextCompat.checkSelfPermission(this,
                                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this,
                                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                                != PackageManager.PERMISSION_GRANTED)) {
            Log.e("权限检测", "读或写文件权限未获取");
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.RECORD_AUDIO
                    }, READ_WRITE_GRANT);
        } else {
            CrashHandler.getInstance().init(this);
            ReportCrashUtils.getInstance().uploadFile();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the two storage results gate crash handling; denying phone state or audio does not
        // block it. With empty result arrays both flags stay true.
        boolean isWriteStory = true;
        boolean isReadStory = true;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                    isWriteStory = false;
                } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                    isReadStory = false;
                }
            }
        }

        if (requestCode == READ_WRITE_GRANT) {
            if (isWriteStory && isReadStory) {
                CrashHandler.getInstance().init(this);
                ReportCrashUtils.getInstance().uploadFile();//收集异常日志 上传服务器
            } else {
                Log.e("LDF", "读或写文件权限被拒绝");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(PortalActivity.this);
        // Guarded so that an older instance destroyed after a newer one was created does not clear
        // the newer reference.
        if (mPortalActivity == this) mPortalActivity = null;
    }

    /**
     * Progress 100 hides the bar, and -1 is treated as a failure: a toast is shown and the bar is
     * hidden. Any other value is shown and makes the bar visible again, e.g. 37 sets the bar to 37
     * and reveals it if it was hidden.
     */
    public void onEventMainThread(final ApkStatus upgrade) {
        mProgressBar.setProgress(upgrade.getProgress());    //显示下载进度
        if (upgrade.getProgress() == 100) {
            mProgressBar.setVisibility(View.GONE);
        } else if (upgrade.getProgress() == -1) {
            CommonsUtil.showToast(mContext, mContext.getText(R.string.install_fail).toString());
            mProgressBar.setVisibility(View.GONE);
        } else {
            if (mProgressBar.getVisibility() == View.GONE) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * One listener serves the three menu items and the add button, dispatching on the clicked
     * view's id.
     */
    private View.OnClickListener btnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.meun_dev:
                    meun_dev.setSelected(true);
                    meun_config.setSelected(false);
                    bar_title.setText(getResources().getText(R.string.device));
                    // Goes through the private startActivity overload, which reuses the child
                    // registered under the tag instead of adding a second view.
                    startActivity("meun_dev", new Intent(PortalActivity.this, DeviceInfoFragment.class));

                    break;
                case R.id.meun_config:
                    bar_title.setText(getResources().getText(R.string.configuration));
                    startActivity("meun_config", new Intent(PortalActivity.this, SystemConfigFragment.class));
                    // Selection is set after starting the child here; the end state matches the
                    // device branch with the roles swapped.
                    meun_config.setSelected(true);
                    meun_dev.setSelected(false);
                    break;
                case R.id.meun_more:
                    // This item starts no child activity; it leaves the group and opens a gallery
                    // app.
                    toGallery();
                    break;
                case R.id.iv_bar_right:
                    // This class itself subscribes only to ApkStatus, so the SendBean is handled
                    // elsewhere.
                    EventBus.getDefault().post(new SendBean(0, 1, addBtn));
                    break;
            }

        }
    };

    /**
     * From API 15 a main-selector intent for the gallery category is started in a new task; below
     * that, an intent whose action is the category string is used.
     */
    private void toGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_GALLERY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            startActivity(new Intent(Intent.CATEGORY_APP_GALLERY));
        }
    }

    /**
     * Opens DetailActivity when an auto-start switch matches the current network and at least one
     * camera is listed. The Wi-Fi switch needs a Wi-Fi connection; the mobile switch accepts any
     * valid network, Wi-Fi included. Example: on mobile data with only the Wi-Fi switch on, there
     * is no jump.
     */
    private void isAutoInto() {
        boolean startWifi = (boolean) SharedPreferencesUtils.getParam(this, "start_wifi_switch", false);
        boolean startMobile = (boolean) SharedPreferencesUtils.getParam(this, "start_mobile_switch", false);
        if ((AndroidUtils.getNetWorkType(this) == AndroidUtils.NETWORKTYPE_WIFI && startWifi) || (AndroidUtils.getNetWorkType(this) != AndroidUtils.NETWORKTYPE_INVALID && startMobile)) {
            if (InitCamActivity.CameraList.size() > 0) {
                DetailActivity.startActivity(PortalActivity.this);
            }
        }
    }

    /**
     * Maps each child tag to the decor view last embedded for it; currentTag names the one now
     * visible.
     */
    private Map<String, View> childViews = new HashMap<>();
    private String currentTag;

    /**
     * state 0 queries the primary upgrade URL and state 1 the backup; a failed primary request
     * starts the backup request, which is not retried in turn, so at most two requests are made.
     */
    private void doHttpUpgradApp(Activity activity, final int state) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        AsyncHttpUtil.getInstance().doHttpTask(activity, 1, (state == 0) ? SDKContants.DOMAIN_UPGRADE_URL : SDKContants.DOMAIN_UPGRADE_BACKUP_URL
                , 1, params, UpdateInfo.class, 2, new IUrlRequestCallBack() {

            @Override
            public void urlRequestStart(int cmd) {
            }

            @Override
            public <T> void urlRequestComplete(int cmd, T result) {

                final UpdateInfo mUpdateInfo = (UpdateInfo) result;
                // A response counts only when ret is 0 and a result is present; anything else,
                // including a null result object, falls through to clearing the upgrade cache.
                if (mUpdateInfo != null && mUpdateInfo.ret == 0 && mUpdateInfo.result != null) {
                    // Example: a server versionCode of 12 against an installed 11 shows the
                    // prompt; 11 against 11 clears the upgradeApp cache instead.
                    if (mUpdateInfo.result.versionCode > CommonsUtil.getVersionCode(PortalActivity.this)) {
                        String title = (String) PortalActivity.this.getResources().getText(
                                R.string.tips);
                        String msg = (String) PortalActivity.this.getResources().getText(
                                R.string.upgrade_dec);
                        AndroidUtils.DigUpgrade(PortalActivity.this, mUpdateInfo.result.upgradeType, title, msg,
                                new AndroidUtils.CallBackCDiglog() {
                                    @Override
                                    public void resultOk() {
                                        upgrade(mUpdateInfo);
                                    }

                                    @Override
                                    public void resultCancel() {
                                    }
                                });
                    } else {
                        // With no newer version, leftover files from earlier downloads are
                        // removed.
                        File dir = new File(FileUtils.getCacheDir("upgradeApp"));
                        FileUtils.deleteAllFilesOfDir(dir);
                    }
                } else {
                    File dir = new File(FileUtils.getCacheDir("upgradeApp"));
                    FileUtils.deleteAllFilesOfDir(dir);
                }
            }

            @Override
            public void urlRequestException(int cmd, int responseCode, String errorMsg) {
                // retry once with the backup address
                if (cmd == 1)
                    if (state == 0)
                        doHttpUpgradApp(PortalActivity.this, 1);
            }

        });

    }

    /**
     * Hides the current child, then starts or resumes the one under tag through the
     * LocalActivityManager, which returns that child's window. If its decor view differs from the
     * stored one, the child was recreated and the stale view is removed from its parent. The new
     * decor is stored, shown, added to the container when unattached, and given focus.
     */
    private void startActivity(String tag, Intent intent) {
        if (currentTag != null) {
            View currentView = childViews.get(currentTag);
            if (currentView != null) {
                currentView.setVisibility(View.GONE);
            }
        }
        currentTag = tag;

        View view = childViews.get(tag);
        Window wnd = getLocalActivityManager().startActivity(tag, intent);
        View decorView = wnd.getDecorView();
        // Example: switching dev, config, then dev again returns the same decor for dev, so
        // nothing is removed and it is only made visible.
        if (decorView != view) {
            if (view != null && view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        childViews.put(tag, decorView);

        if (decorView != null) {
            decorView.setVisibility(View.VISIBLE);
            decorView.setFocusableInTouchMode(true);
            ((ViewGroup) decorView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            if (decorView.getParent() == null) {//没有添加到view上
                container.addView(decorView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            decorView.requestFocus();
        }
    }

    /**
     * A matching file already on disk is installed at once and no download happens. Otherwise the
     * APK is downloaded to FileUtils.getUpgradeFile(path) when a network is available, and a toast
     * is shown when it is not.
     */
    void upgrade(final UpdateInfo mUpdateInfo) {
        if (downOverApk(mUpdateInfo)) return;
        if (CommonsUtil.isNetworkAvailable(mContext)) {

            final DownloadCallback callback = new DownloadCallback(null) {
                @Override
                public void onStarted() {
                    super.onStarted();
                    Log.i("LDF", " onStarted ");
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    super.onLoading(total, current, isDownloading);
                    Log.i("LDF", " onLoading total = " + total + " current = " + current);
                    // Multiplying before dividing keeps integer precision: current 30 of total 120
                    // gives 3000 / 120 = 25.
                    mProgressBar.setProgress((int) (((current * 100) / total)));
                }

                @Override
                public void onSuccess(File result) {
                    super.onSuccess(result);
                    Log.i("LDF", " onSuccess ");
                    // The finished download's record is removed from the manager before the file
                    // is checked and installed.
                    DownloadManager.getInstance().removeDownload(getDownloadInfo(), true);
                    mProgressBar.setVisibility(View.GONE);
                    // The same checksum test runs again; a mismatch deletes the file without
                    // installing or downloading again.
                    downOverApk(mUpdateInfo);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    super.onCancelled(cex);
                    mProgressBar.setVisibility(View.GONE);
                    CommonsUtil.showToast(mContext, mContext.getText(R.string.install_fail).toString());
                    Log.i("LDF", " onCancelled ");
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    ex.printStackTrace();
                    mProgressBar.setVisibility(View.GONE);
                    CommonsUtil.showToast(mContext, mContext.getText(R.string.install_fail).toString());
                    Log.i("LDF", " onError " + ex.getMessage());
                }
            };
            final DownloadManager manager = DownloadManager.getInstance();
            manager.startDownload(mUpdateInfo.result.path, FileUtils.getUpgradeFile(mUpdateInfo.result.path),
                    true, false, null, callback);
        } else {
            AndroidUtils.showToast(mContext, mContext.getString(R.string.network_error));
        }
    }

    /**
     * Returns true only when the target file exists and passes checkAPK against the server's
     * checkSum, after installation has been started. Otherwise it returns false, and a file that
     * fails the check is deleted first so the next download starts from scratch.
     */
    private boolean downOverApk(UpdateInfo mUpdateInfo) {
        final String pathApk = FileUtils.getUpgradeFile(mUpdateInfo.result.path);
        File f = new File(pathApk);
        Log.i("LDF", " downOverApk f.exists() = " + f.exists());
        if (f.exists()) {
            if (FileUtils.checkAPK(mContext, pathApk, mUpdateInfo.result.checkSum)) {
                CommonsUtil.installApk(mContext, pathApk);
                return true;
            } else if (FileUtils.deleteFiles(pathApk)) {
                Log.d("upgradApp", "-----------APK文件删除再下载--");
            }
        }
        return false;
    }
}
