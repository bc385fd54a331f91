/*
 * Builds an hour, minute and second picker from three wheels, each set to the current time when
 * the view is made, plus cancel and confirm buttons. The selection listeners copy each wheel's
 * chosen two-digit string into a field. The confirm button passes those three strings to the
 * CallBackDate given by setDig and then dismisses the Dialog, while cancel only dismisses it.
 * setDig must be called before either button is tapped, since both use the stored dialog.
 */
package com.beltenor.aicam.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dsw.calendar.views.CallBackDate;
import com.tutk.kalay.R;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

public class TimeView extends LinearLayout implements View.OnClickListener{
    /**
     * These hold the last string each wheel reported, such as "07", and stay null until that
     * wheel's listener fires.
     */
    private String mhour;
    private String minute;
    private String msecond;
    private Dialog dig;
    private CallBackDate dateClick;

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_mytime, this, true);
        view.findViewById(R.id.left2).setOnClickListener(this);
        view.findViewById(R.id.right2).setOnClickListener(this);

        // 小时
        final WheelView mWvHour = view.findViewById(R.id.hour_wheelview);
        // One style object is shared by all three wheels so they look the same.
        WheelView.WheelViewStyle hour_wheelViewStyle = new WheelView.WheelViewStyle();
        mWvHour.setWheelAdapter(new ArrayWheelAdapter(context));
        mWvHour.setSkin(WheelView.Skin.Holo);
        mWvHour.setWheelData(createHours());

        hour_wheelViewStyle.selectedTextColor = Color.parseColor("#1d82fe");
        hour_wheelViewStyle.holoBorderColor = Color.parseColor("#1d82fe");
        hour_wheelViewStyle.textColor = Color.GRAY;
        hour_wheelViewStyle.selectedTextSize = 20;
        mWvHour.setStyle(hour_wheelViewStyle);
        mWvHour.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                mhour=(String)o;
            }
        });

        final WheelView mWvMinute = view.findViewById(R.id.minute_wheelview);
        mWvMinute.setWheelAdapter(new ArrayWheelAdapter(context));
        mWvMinute.setSkin(WheelView.Skin.Holo);
        mWvMinute.setWheelData(createMinutes());
        mWvMinute.setStyle(hour_wheelViewStyle);

        mWvMinute.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int i, Object o) {
                minute=(String)o;
            }
        });
        final WheelView mWvSecond = view.findViewById(R.id.second_wheelview);
        mWvSecond.setWheelAdapter(new ArrayWheelAdapter(context));
        mWvSecond.setSkin(WheelView.Skin.Holo);
        // Seconds reuse the minute list, since both run from 00 to 59.
        mWvSecond.setWheelData(createMinutes());
        mWvSecond.setStyle(hour_wheelViewStyle);

        mWvSecond.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int i, Object o) {
                msecond=(String)o;
            }
        });

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        // A list position equals its value, so the index can be the clock value itself: at 9:05:30
        // the wheels select "09", "05" and "30".
        mWvHour.setSelection(hour);
        mWvMinute.setSelection(minute);
        mWvSecond.setSelection(second);
    }

    public void setDig(Dialog d, CallBackDate dateClick){
        Log.d("temp", "====2=====");
        this.dig = d;
        this.dateClick = dateClick;
    }

    private ArrayList<String> createHours(){
        ArrayList<String> hours = new ArrayList<>();
        // Values under 10 get a leading zero, so 7 becomes "07" and 15 stays "15".
        for(int j=0;j<24;j++){
            if(j<10){hours.add("0" + j);}else{hours.add("" + j);}
        }
        return hours;
    }

    private ArrayList<String> createMinutes(){
        ArrayList<String> minutes = new ArrayList<>();
        for(int j=0;j<60;j++){
            if (j<10){minutes.add("0" + j);}else {minutes.add("" + j);}
        }
        return minutes;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // left2 cancels: the dialog closes and the callback is not called.
        if (id == R.id.left2) {
            this.dig.dismiss();
        } else if (id == R.id.right2) {
            // The callback gets the stored strings before the dialog closes; a wheel whose
            // listener never fired passes null.
            dateClick.resultOk(mhour, minute, msecond);
            this.dig.dismiss();
        }
    }
}
