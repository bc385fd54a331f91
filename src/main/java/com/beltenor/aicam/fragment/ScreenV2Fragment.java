/*
 * Fragment that shows the viewstub_item2 layout and logs each lifecycle step under the "lzc" tag.
 * The last inflated root is held in view. onCreateView and onDestroyView both detach that root
 * from any parent. If inflation fails, the root held from before is returned again. onDestroy
 * drops everything queued on mHandler, and sendMsg only calls the base hook.
 */
package com.beltenor.aicam.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tutk.kalay.R;

public class ScreenV2Fragment extends ScreenFragmentComm  {
    private View view;
    private Handler mHandler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("lzc", "==ScreenV2Fragment== onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent. Detaching the held root lets it be returned and
        // attached again when the inflation below fails, without adding a view that still has a
        // parent.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        try {
            view = inflater.inflate(R.layout.viewstub_item2, container, false);
        } catch (InflateException e) {
            /* on failure the previous view is returned as it is */
        }
        return view;
    }

    @Override
    public void onPause() {
        Log.d("lzc", "==ScreenV2Fragment== onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d("lzc", "==ScreenV2Fragment== onResume");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Log.d("lzc", "==ScreenV2Fragment== onDestroy");
        // Passing null removes every pending runnable and message, so none of them runs after the
        // fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.d("lzc", "==ScreenV2Fragment== onDestroyView");
        // The root object stays in the field, so it is detached here to drop its link to the
        // container being torn down.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        Log.d("lzc", "==ScreenV2Fragment== onStop");
        super.onStop();
    }

    @Override
    public void onStart() {
        Log.d("lzc", "==ScreenV2Fragment== onStart");
        super.onStart();
    }
    @Override
    public void sendMsg(View view){
        super.sendMsg(view);

    }

}
