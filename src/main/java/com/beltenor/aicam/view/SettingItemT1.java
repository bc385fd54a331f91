/*
 * Shows one settings row whose icon, title and tap target depend on the integer aid attribute read
 * from XML. The constructor reads the attribute, inflates setting_item into this layout and sets
 * up the row for that id. Device identifiers and credentials given to setData are kept in fields
 * and only read when the row is tapped, so setData may come after construction but must come
 * before the first tap. The tap handler sends ids 1, 3 and 6 to their own screens, ids 211, 212,
 * 221 and 222 to AboutActivity with pages 1 to 4, and any other id to SettingDetailActivity.
 */
package com.beltenor.aicam.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltenor.aicam.activity.AboutActivity;
import com.beltenor.aicam.activity.SetWiFiActivity;
import com.beltenor.aicam.activity.setting.SettingDetailActivity;
import com.beltenor.aicam.activity.setting.SettingDisplayActivity;
import com.tutk.kalay.EventSettingsActivity;
import com.tutk.kalay.R;

public class SettingItemT1 extends LinearLayout {

    /**
     * The clickable container of the row; every handled aid puts its listener here rather than on
     * this layout.
     */
    private View setting_item_rel;
    private ImageView item_img;
    private TextView item_name;
    private TextView item_dec;
    private ImageView img_more;
    private Context mContext;
    private View mRootView;
    /**
     * Passed only to the display screen.
     */
    private int posNum;
    private int aid;
    private String uuid;
    private String uid;
    /**
     * Passed to the display and detail screens, not to the Wi-Fi or event screens.
     */
    private int channel;
    /**
     * Account and password are sent only to the Wi-Fi and display screens.
     */
    private String account;
    private String password;


    public SettingItemT1(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        // When the aid attribute is absent aid is -1,
        // which matches no case in initView, so the row keeps the layout's defaults and gets no
        // click listener.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.adview);
        aid = typedArray.getInt(R.styleable.adview_aid, -1);
        if (!isInEditMode()) {
            initView();
        }
        typedArray.recycle();

    }

    /**
     * Only stores the values and touches no view; BtnClick reads these fields when the row is
     * tapped.
     */
    public  void setData(String uuid, String uid, int chanel, String account, String password, int posNum){
        this.uuid    = uuid;
        this.uid      = uid;
        this.channel  = chanel;
        this.account  = account;
        this.password = password;
        this.posNum   = posNum;
    }

    private void initView(){
        // With attachToRoot true, inflate adds the layout's children to this LinearLayout and
        // returns this view, so mRootView is the row itself.
        mRootView= LayoutInflater.from(mContext).inflate(R.layout.setting_item, this, true);

        setting_item_rel = mRootView.findViewById(R.id.setting_item_rel);
        item_img = mRootView.findViewById(R.id.item_img);
        item_name = mRootView.findViewById(R.id.item_name);
        item_dec = mRootView.findViewById(R.id.item_dec);
        img_more = mRootView.findViewById(R.id.img_more);

        // Cases 2, 5 and 11 leave item_dec alone, so those rows show whatever description the
        // layout defines, while the other cases blank it.
        switch (aid){
            case 1:
                item_img.setImageResource(R.drawable.sys_config_wifi);
                item_name.setText("Wi-Fi");
                item_dec.setText("");
                // Each listener gets the aid, and BtnClick routes on that copy rather than on the
                // field.
                setting_item_rel.setOnClickListener(new BtnClick(aid));
                break;
            case 2: {
                item_img.setImageResource(R.drawable.network_state);
                item_name.setText(mContext.getText(R.string.net_status).toString());
                setting_item_rel.setOnClickListener(new BtnClick(aid));
            }
            break;
            case 3:
                item_img.setImageResource(R.drawable.display_label);
                item_name.setText(mContext.getText(R.string.display).toString());
                item_dec.setText("");
                setting_item_rel.setOnClickListener(new BtnClick(aid));
                break;
            case 4:
                item_img.setImageResource(R.drawable.remote_record_icon);
                item_name.setText(mContext.getText(R.string.remote_playback_player_page_record).toString());
                item_dec.setText("");
                setting_item_rel.setOnClickListener(new BtnClick(aid));
                break;
            case 5:
                item_img.setImageResource(R.drawable.remote_item_sd_card);
                item_name.setText("SD-Card");
                setting_item_rel.setOnClickListener(new BtnClick(aid));
                break;
            case 6:
                item_img.setImageResource(R.drawable.remote_md_icon);
                item_name.setText(mContext.getText(R.string.md_setting).toString());
                item_dec.setText("");
                setting_item_rel.setOnClickListener(new BtnClick(aid));
                break;
            case 7:
                item_img.setImageResource(R.drawable.password_item);
                item_name.setText(mContext.getText(R.string.help_config_page_new_password_dialog_title).toString());
                item_dec.setText("");
                setting_item_rel.setOnClickListener(new BtnClick(aid));
                break;
            case 11:
                item_img.setImageResource(R.drawable.remote_system_icon);
                item_name.setText(mContext.getText(R.string.sys_infor).toString());
                setting_item_rel.setOnClickListener(new BtnClick(aid));
                break;
            case 12:
                item_img.setImageResource(R.drawable.video_standard_label);
                item_name.setText(mContext.getText(R.string.video_f).toString());
                item_dec.setText("");
                setting_item_rel.setOnClickListener(new BtnClick(aid));
                break;
            case 13: {
                item_img.setImageResource(R.drawable.date_and_time_label);
                item_name.setText(mContext.getText(R.string.date_time).toString());
                item_dec.setText("");
                setting_item_rel.setOnClickListener(new BtnClick(aid));
            }

            break;
            case 211:
                item_img.setImageResource(R.drawable.sys_config_help);
                item_name.setText(mContext.getText(R.string.help).toString());
                item_dec.setText("");
                setting_item_rel.setOnClickListener(new BtnClick(aid));
                break;
            case 212:
                item_img.setImageResource(R.drawable.sys_config_about);
                item_name.setText(mContext.getText(R.string.about).toString());
                item_dec.setText("");
                setting_item_rel.setOnClickListener(new BtnClick(aid));
                break;
            case 221:
                item_img.setImageResource(R.drawable.sys_config_terms);
                item_name.setText(mContext.getText(R.string.service_term).toString());
                item_dec.setText("");
                setting_item_rel.setOnClickListener(new BtnClick(aid));
                break;
            case 222:
                item_img.setImageResource(R.drawable.sys_config_policy);
                item_name.setText(mContext.getText(R.string.privacy_term).toString());
                item_dec.setText("");
                setting_item_rel.setOnClickListener(new BtnClick(aid));
                break;
        }

    }

    /**
     * Routes a tap to a screen by the aid it was built with, reading the device fields of the
     * outer row when clicked.
     */
    private class BtnClick implements View.OnClickListener{
        private int id;
        public BtnClick(int id){
            this.id = id;
        }
        @Override
        public void onClick(View view) {
            // The Wi-Fi screen gets uid, uuid, account and password in a Bundle under the dev_ and
            // view_ keys.
            if(id == 1){
                Bundle bundle = new Bundle();
                bundle.putString("dev_uid", uid);
                bundle.putString("dev_uuid", uuid);
                bundle.putString("view_acc",  account);
                bundle.putString("view_pwd",  password);
                Intent intent = new Intent(mContext, SetWiFiActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }else if(id == 3){
                Log.d("temp", "===========点击显示========="+id);
                // The display screen gets the full set of row data, including posNum.
                SettingDisplayActivity.startActivity(mContext, uuid, uid, channel, account, password, posNum);
            }else if(id == 6){
                // The event settings screen gets only uuid and uid in its Bundle.
                Intent it = new Intent(mContext, EventSettingsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("dev_uuid", uuid);
                bundle.putString("dev_uid", uid);
                it.putExtras(bundle);
                mContext.startActivity(it);
            }else if(id == 211){
                // The About screen picks its page from the number: help 1, about 2, service terms
                // 3, privacy 4.
                AboutActivity.startActivity(mContext, 1);
            }else if(id == 212){
                AboutActivity.startActivity(mContext, 2);
            }else if(id == 221){
                AboutActivity.startActivity(mContext, 3);
            }else if(id == 222){
                AboutActivity.startActivity(mContext, 4);
            }else{
                // Ids 2, 4, 5, 7, 11, 12 and 13 land here; for example, tapping the SD-Card row
                // opens SettingDetailActivity with id 5 and the row's uuid, uid and channel.
                SettingDetailActivity.startActivity(mContext, id, uuid, uid, channel);

            }
        }
    }
}
