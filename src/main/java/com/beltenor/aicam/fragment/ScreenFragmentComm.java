/*
 * Base fragment that keeps the Context it is attached to in mActivity for subclasses and offers
 * sendMsg as an empty hook to override.
 */
package com.beltenor.aicam.fragment;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

public class ScreenFragmentComm extends Fragment {
    public Context mActivity;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mActivity = context;
    }

    public void sendMsg(View view){

    }
}
