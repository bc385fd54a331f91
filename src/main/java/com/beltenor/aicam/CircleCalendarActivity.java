/*
 * Activity screen that, when created, shows the circular calendar layout and builds a Calendar set
 * to the current date and time in the default time zone.
 */
package com.beltenor.aicam;

import android.app.Activity;
import android.os.Bundle;

import com.tutk.kalay.R;

import java.util.Calendar;

public class CircleCalendarActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_calendar_view);

        Calendar calendar =Calendar.getInstance();
        calendar.get(Calendar.YEAR);
        calendar.get(Calendar.MONTH);

    }
}
