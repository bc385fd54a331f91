/*
 * Shows the system settings layout and turns the back key into an exit prompt: confirming uploads
 * the crash report file, finishes the activity and ends the process, while cancelling leaves
 * everything as is.
 */
package com.beltenor.aicam.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.beltenor.aicam.utils.AndroidUtils;
import com.beltenor.aicam.utils.ReportCrashUtils;
import com.tutk.kalay.R;

public class SystemConfigFragment extends Activity {

    private Context mContext;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, SystemConfigFragment.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sysconfig_fragment);
        mContext = this;
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AndroidUtils.DigCancelApp(this, getText(R.string.tips).toString(), getText(R.string.exit).toString(),new AndroidUtils.CallBackCDiglog() {
                @Override
                public void resultOk() {
                    ReportCrashUtils.getInstance().uploadFile();
                    finish();
                    System.exit(0);
                }

                @Override
                public void resultCancel() {

                }
            });
            // Returning true consumes the back key, so the activity only closes through the
            // confirm path.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
