/*
 * Hosts one of two child activities inside player_display_container: a live preview screen and a
 * playback screen for the device at the position passed in the intent. The preview and playback
 * tabs swap the child through the private startActivity, with a 500 ms debounce shared through
 * lastTime, and the preview tab is clicked at the end of onCreate so it opens first. Other screens
 * are signalled through EventBus posts of Msg and SearchBean codes, and isChange decides whether
 * leaving sets result code 22.
 */
package com.beltenor.aicam.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.beltenor.aicam.bean.Msg;
import com.beltenor.aicam.bean.SearchBean;
import com.beltenor.aicam.http.DeviceInfo;
import com.tutk.kalay.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class DetailActivity  extends ActivityGroup {

    /**
     * When true, the fold button and Back set result 22 before leaving, and Back skips the
     * landscape-to-portrait step.
     */
    private boolean isChange = false;
    private View mode_preview;
    private View mode_player;
    private  ImageView searchBtn;
    private ImageView player_fold_button;
    /**
     * Id of the child now shown; the preview click compares it to avoid restarting the preview.
     */
    private String currentTag;
    private RelativeLayout container;
    private RelativeLayout player_navigationbar;
    /**
     * Time of the last accepted tab click, shared by both tabs, so any tab click within 500 ms of
     * it is ignored.
     */
    private long lastTime = 0;
    /**
     * Index into DeviceInfoFragment.DeviceList, read from the intent only in onCreate; the
     * playback tab checks it against the list size.
     */
    private int position = 0;
    /**
     * Kept current by onConfigurationChanged and read by onKeyDown.
     */
    public int orientation=Configuration.ORIENTATION_PORTRAIT;

    /**
     * Only forwards to super; setup happens in the one-argument onCreate.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }
    public static void startActivity(Context context){
        context.startActivity(new Intent(context,DetailActivity.class));

    }
    /**
     * FLAG_ACTIVITY_SINGLE_TOP can hand this intent to an instance already on top, whose position
     * stays as read in its own onCreate.
     */
    public static void startActivity(Activity activity, int position){
        Intent intent=new Intent(activity,DetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("position",position);
        activity.startActivity(intent);

    }
    private Map<String, View> childViews = new HashMap<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_fragment);

        if (getIntent() != null) {
            position=getIntent().getIntExtra("position",0);
        }
        searchBtn= (ImageView) findViewById(R.id.searchBtn);
        player_fold_button= (ImageView) findViewById(R.id.player_fold_button);

        player_fold_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result 22 is set only when isChange is true; otherwise finish leaves the default
                // result.
                if(isChange){
                    Intent intent = new Intent();
                    setResult(22, intent);
                }

            finish();
            }
        });


        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SearchBean(1));
            }
        });
        container=(RelativeLayout)findViewById(R.id.player_display_container);
        player_navigationbar= (RelativeLayout) findViewById(R.id.player_navigationbar);
        mode_preview = findViewById(R.id.player_mode_preview);
        mode_player = findViewById(R.id.player_mode_playback);
        mode_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                // Example: a click 300 ms after the last accepted one, or while the preview is
                // already shown, does nothing; the first call from performClick passes because
                // lastTime starts at 0 and currentTag at null.
                if(currentTime - lastTime >= 500 && currentTag != "mode_preview"){
                    lastTime = currentTime;
                    searchBtn.setVisibility(View.INVISIBLE);
                    mode_preview.setSelected(true);
                    mode_player.setSelected(false);
                    EventBus.getDefault().post(new Msg(1));
                    Intent intent = new Intent(DetailActivity.this, PreviewFragment.class);
                    intent.putExtra("position",position);
                    startActivity("mode_preview", intent);
                }
            }
        });

        mode_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                if(currentTime - lastTime < 500){
                    return ;
                }
                lastTime = currentTime;
                // An out-of-range position returns after lastTime was updated, so tab state is
                // unchanged but the next click must still wait 500 ms.
                if(position>=DeviceInfoFragment.DeviceList.size()){
                    return ;
                }
                searchBtn.setVisibility(View.VISIBLE);
                mode_preview.setSelected(false);
                mode_player.setSelected(true);
                DeviceInfo deviceInfo = DeviceInfoFragment.DeviceList.get(position);
                Intent intent = new Intent(DetailActivity.this, PlaybackNewActivity.class);
                // The playback child gets the device's uid, UUID, nickname and view credentials,
                // plus channel 0 and a connected-status string.
                intent.putExtra("dev_uid", deviceInfo.getDev_uid());
                intent.putExtra("dev_uuid", deviceInfo.UUID);
                intent.putExtra("dev_nickname", deviceInfo.getDev_nickname());
                intent.putExtra("conn_status", getString(R.string.connstus_connected));
                intent.putExtra("view_acc", deviceInfo.getView_acc());
                intent.putExtra("view_pwd", deviceInfo.getView_pwd());
                intent.putExtra("camera_channel", 0);
                startActivity("mode_player", intent);
            }
        });

        mode_preview.performClick();//默认直播
    }
    private void startActivity(String id, Intent intent){
        // removeAllViews detaches the previous child's view, so only the child started under id is
        // shown, and currentTag records which.
        container.removeAllViews();
        container.addView(getLocalActivityManager().startActivity(id, intent).getDecorView());
        currentTag = id;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With isChange true, or in portrait, Back falls through to the default handling after
            // any result is set.
            if(isChange){
                Intent intent = new Intent();
                setResult(22, intent);
            }else{
                // When isChange is false, Back in landscape turns the screen to portrait instead
                // of leaving.
                if(orientation==Configuration.ORIENTATION_LANDSCAPE){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    return true;
                }
            }

        }
        Log.i("LDF"," DetailActivity.inkeyDown = ");
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onConfigurationChanged(Configuration cfg) {
        super.onConfigurationChanged(cfg);
        // Landscape hides the navigation bar and posts SearchBean(3); portrait shows it and posts
        // SearchBean(4), so subscribers learn the new orientation.
        orientation=cfg.orientation;
        if(cfg.orientation==Configuration.ORIENTATION_LANDSCAPE) {
            player_navigationbar.setVisibility(View.GONE);
            EventBus.getDefault().post(new SearchBean(3));
        }else {
            player_navigationbar.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new SearchBean(4));
        }
        Log.i("LDF"," ==========cfg.orientation======= "+cfg.orientation);
    }
}
