/*
 * A settings row inflated into this LinearLayout whose behaviour is chosen by the integer aid
 * attribute. With 201 and 202 it toggles the boolean preferences start_wifi_switch and
 * start_mobile_switch, and with 203 it shows whether userPwd is non-empty. The checkbox image
 * img_more mirrors the stored value through the overridden setSelected, and its click handler
 * flips the image and, for 201 and 202, the preference as well. For 203 the change goes through
 * password dialogs in AndroidUtils. An aid matching none of these leaves the texts unset, and
 * clicks do nothing.
 */
package com.beltenor.aicam.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltenor.aicam.http.SharedPreferencesUtils;
import com.beltenor.aicam.utils.AndroidUtils;
import com.tutk.kalay.R;

public class ConfigItem extends LinearLayout {
    private TextView item_dec;
    private View mRootView;
    private TextView item_name;
    private ImageView item_img;
    private int aid;
    private Context mContext;
    private ImageView img_more;

    /**
     * Only the XML constructor exists, so the row is created from a layout. Without
     * the aid attribute, aid is -1.
     */
    public ConfigItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.adview);
        aid = typedArray.getInt(R.styleable.adview_aid, -1);
        mContext = context;
        // isInEditMode is true in the layout editor preview, where inflation and preference reads
        // are skipped, so the row shows empty there.
        if (!isInEditMode()) {
            initView();
        }
        typedArray.recycle();
    }

    /**
     * Selection is forwarded to img_more and posted to its queue rather than applied at once, so
     * img_more.isSelected() read straight after this call still returns the old value. The row
     * itself never takes the selected state because super is not called.
     */
    @Override
    public void setSelected(boolean selected) {
        img_more.post(new Runnable() {
            @Override
            public void run() {
                img_more.setSelected(selected);
            }
        });

    }

    private void initView() {
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.item_setting_type2, this, true);
        item_img = mRootView.findViewById(R.id.iv_icon);
        item_name = mRootView.findViewById(R.id.tv_title);
        item_dec = mRootView.findViewById(R.id.tv_dec);
        img_more = mRootView.findViewById(R.id.iv_checkbox);
        // Sets the initial checkbox state from preferences. The second switch below sets the same
        // state again and also fills the icon and texts.
        switch (aid) {
            case 201://wifi开关
                if ((boolean) SharedPreferencesUtils.getParam(mContext, "start_wifi_switch", false)) {
                    setSelected(true);
                } else {
                    setSelected(false);
                }
                break;
            case 202://数据流量开关
                if ((boolean) SharedPreferencesUtils.getParam(mContext, "start_mobile_switch", false)) {
                    setSelected(true);
                } else {
                    setSelected(false);
                }
                break;
            case 203://密保开关
                String pwd = (String) SharedPreferencesUtils.getParam(mContext, "userPwd", "");
                if (TextUtils.isEmpty(pwd)) {
                    Log.d("temp", "++++++++++2+++++++++++++++++++++++" + pwd);
                    setSelected(false);
                } else {
                    Log.d("temp", "++++++++3+++++++++++++++++++++++++");
                    setSelected(true);
                }
                break;
        }
        img_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (aid) {
                    case 201://wifi开关
                        // The current checked state decides which way the toggle goes. The
                        // preference is written with the new value right after the image change is
                        // queued.
                        if (img_more.isSelected()) {
                            setSelected(false);
                            SharedPreferencesUtils.setParam(mContext, "start_wifi_switch", false);
                        } else {
                            setSelected(true);
                            SharedPreferencesUtils.setParam(mContext, "start_wifi_switch", true);
                        }
                        break;
                    case 202://数据流量开关
                        if (img_more.isSelected()) {
                            setSelected(false);
                            SharedPreferencesUtils.setParam(mContext, "start_mobile_switch", false);
                        } else {
                            setSelected(true);
                            SharedPreferencesUtils.setParam(mContext, "start_mobile_switch", true);
                        }
                        break;
                    case 203://密保开关
                        if (img_more.isSelected()) {
                            // Turning protection off first asks for the password. Only resultOk
                            // unchecks and clears userPwd to the empty string, which the 203
                            // checks read as off; cancel leaves everything as it is.
                            AndroidUtils.DigCheckPassword(mContext, new AndroidUtils.CallBackCDiglog() {
                                @Override
                                public void resultOk() {
                                    setSelected(false);
                                    SharedPreferencesUtils.setParam(mContext, "userPwd", "");
                                }

                                @Override
                                public void resultCancel() {

                                }
                            });
                        } else {
                            // Turning protection on writes no preference here. The checkbox
                            // follows only the dialog outcome: checked on resultOk and unchecked
                            // on resultCancel.
                            AndroidUtils.DigSetPassword(mContext, new AndroidUtils.CallBackCDiglog() {
                                @Override
                                public void resultOk() {
                                    setSelected(true);
                                }

                                @Override
                                public void resultCancel() {
                                    setSelected(false);
                                }
                            });
                        }
                        break;
                }
            }
        });
        // Labels for 201 and 202 are fixed strings, while the descriptions come from string
        // resources. getText keeps any styling in those resources.
        switch (aid) {
            case 201://wifi开关
                if ((boolean) SharedPreferencesUtils.getParam(mContext, "start_wifi_switch", false)) {
                    setSelected(true);
                } else {
                    setSelected(false);
                }
                item_img.setBackgroundResource(R.drawable.sys_config_wifi);
                item_name.setText("Wi-Fi");
                item_dec.setText(mContext.getText(R.string.opsa));
                break;
            case 202://流量开关
                if ((boolean) SharedPreferencesUtils.getParam(mContext, "start_mobile_switch", false)) {
                    setSelected(true);
                } else {
                    setSelected(false);
                }
                item_img.setBackgroundResource(R.drawable.sys_config_data);
                item_name.setText("3G/4G/5G");
                item_dec.setText(mContext.getText(R.string.opsa));
                break;
            case 203:
                String pwd = (String) SharedPreferencesUtils.getParam(mContext, "userPwd", "");
                if (TextUtils.isEmpty(pwd)) setSelected(false);
                else setSelected(true);
                item_img.setBackgroundResource(R.drawable.sys_config_protect);
                item_name.setText(mContext.getText(R.string.password_protection));
                item_dec.setText(mContext.getText(R.string.stpfta));
                break;
        }
    }
}
