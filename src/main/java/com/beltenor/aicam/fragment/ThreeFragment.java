/*
 * Shows three stream-mode buttons, fluent, balance and clear, as a single-choice group and reports
 * taps on the default EventBus. A tap selects only the tapped button and posts
 * SendBean(3,n,button) with n = 1, 2 or 3 in that order. The static quality_send_level sets the
 * highlight when the view is built and again when the page becomes visible: 5 selects fluent, 3
 * balance and 1 clear. Any other value, such as the initial -1, leaves the selection as it is.
 * Taps never write quality_send_level.
 */
package com.beltenor.aicam.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.beltenor.aicam.bean.SendBean;
import com.tutk.kalay.R;

import de.greenrobot.event.EventBus;

public class ThreeFragment extends Fragment {
    /**
     * Public and shared by every instance; nothing in this class assigns it. Its codes are not the
     * tap codes: fluent is level 5 but tap code 1, and clear is level 1 but tap code 3.
     */
    public static int quality_send_level = -1;
    private View v;
    private ImageButton preview_fluent_stream_image;
    private ImageButton preview_balance_stream_image;
    private ImageButton preview_clear_stream_image;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.preview_stream_mode_page, container, false);
        preview_fluent_stream_image = v.findViewById(R.id.preview_fluent_stream_image);
        preview_balance_stream_image = v.findViewById(R.id.preview_balance_stream_image);
        preview_clear_stream_image = v.findViewById(R.id.preview_clear_stream_image);
        // This is posted on every view creation and carries no button.
        EventBus.getDefault().post(new SendBean(1,1,null));
        // Each listener sets all three states itself so exactly one button stays selected. The
        // code posted is 1 here, 2 for balance and 3 for clear.
        preview_fluent_stream_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preview_fluent_stream_image.setSelected(true);
                preview_balance_stream_image.setSelected(false);
                preview_clear_stream_image.setSelected(false);
                EventBus.getDefault().post(new SendBean(3,1,preview_fluent_stream_image));
            }
        });
        preview_balance_stream_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preview_fluent_stream_image.setSelected(false);
                preview_balance_stream_image.setSelected(true);
                preview_clear_stream_image.setSelected(false);
                EventBus.getDefault().post(new SendBean(3,2,preview_balance_stream_image));
            }
        });
        preview_clear_stream_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preview_fluent_stream_image.setSelected(false);
                preview_balance_stream_image.setSelected(false);
                preview_clear_stream_image.setSelected(true);
                EventBus.getDefault().post(new SendBean(3,3,preview_clear_stream_image));
            }
        });
        // Restores the highlight for a freshly built view. For example, a level of 3 selects only
        // the balance button. With -1 or any value other than 5, 3 or 1, the buttons keep whatever
        // state the layout gives them.
        if (quality_send_level==5){
            preview_fluent_stream_image.setSelected(true);
            preview_balance_stream_image.setSelected(false);
            preview_clear_stream_image.setSelected(false);
        }else if (quality_send_level==3){
            preview_fluent_stream_image.setSelected(false);
            preview_balance_stream_image.setSelected(true);
            preview_clear_stream_image.setSelected(false);
        }else if (quality_send_level==1){
            preview_fluent_stream_image.setSelected(false);
            preview_balance_stream_image.setSelected(false);
            preview_clear_stream_image.setSelected(true);
        }
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("LDF","  isVisibleToUser = "+isVisibleToUser+"  quality_send_level = "+quality_send_level);

        // The buttons are null until onCreateView runs, and this hint can come earlier, hence the
        // null check inside.
        if(isVisibleToUser) { //页面可见
            //刷新 页面
            if(preview_fluent_stream_image != null && preview_balance_stream_image != null && preview_clear_stream_image != null){
                // Uses the same mapping as onCreateView, so a level changed while the page was
                // hidden shows when it becomes visible again.
                if (quality_send_level == 5) {
                    preview_fluent_stream_image.setSelected(true);
                    preview_balance_stream_image.setSelected(false);
                    preview_clear_stream_image.setSelected(false);
                } else if (quality_send_level == 3) {
                    preview_fluent_stream_image.setSelected(false);
                    preview_balance_stream_image.setSelected(true);
                    preview_clear_stream_image.setSelected(false);
                } else if (quality_send_level == 1) {
                    preview_fluent_stream_image.setSelected(false);
                    preview_balance_stream_image.setSelected(false);
                    preview_clear_stream_image.setSelected(true);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
