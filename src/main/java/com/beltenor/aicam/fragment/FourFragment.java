/*
 * Shows a talk page with one button and reports activity on it as SendBean events on the default
 * EventBus; subscribers elsewhere decide what the events do. Building the view posts
 * SendBean(1,1,null), a tap posts SendBean(4,1,button) and losing visibility posts
 * SendBean(4,10,button). Each event carries the button itself. resetState clears the button's
 * selected state and may be called before the view exists.
 */
package com.beltenor.aicam.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.beltenor.aicam.bean.SendBean;
import com.tutk.kalay.R;

import de.greenrobot.event.EventBus;

public class FourFragment extends Fragment {
    private View v;
    private ImageButton preview_talk_button;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.preview_talk_page, container, false);
        preview_talk_button = v.findViewById(R.id.preview_talk_button);
        preview_talk_button.setSelected(false);
        // This is posted each time the view is built, not only the first time.
        EventBus.getDefault().post(new SendBean(1,1,null));
        preview_talk_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SendBean(4,1,preview_talk_button));
            }
        });

        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(!isVisibleToUser){ //页面不可见
            // The hint can arrive before onCreateView, so the button sent here may still be null.
            EventBus.getDefault().post(new SendBean(4,10,preview_talk_button));
        }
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
    public void onStart() {
        super.onStart();
    }

    /**
     * The null check covers calls made before onCreateView has found the button.
     */
    public  void resetState(){
        if(preview_talk_button != null){
            preview_talk_button.setSelected(false);
        }

    }

}
