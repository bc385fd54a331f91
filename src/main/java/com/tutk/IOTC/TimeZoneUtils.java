package com.tutk.IOTC;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date-string conversions. Each call builds its own SimpleDateFormat, so no formatter is shared
 * between threads.
 */
public class TimeZoneUtils {

    /**
     * Reads utcTime with utcTimePatten in utcTimeZone and prints the same instant in
     * localTimeZone. For example, "12:00" with pattern "HH:mm" in GMT prints as "20:00" in GMT+8.
     * A string that does not parse is returned as given.
     */
    public static String utc2Local(String utcTime,String utcTimePatten, String utcTimeZone,String localTimePatten,String localTimeZone) {
        SimpleDateFormat utcFormater = new SimpleDateFormat(utcTimePatten);
        utcFormater.setTimeZone(TimeZone.getTimeZone(utcTimeZone));

        Date utcDate = null;

        try {
            utcDate = utcFormater.parse(utcTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return utcTime;
        }

        SimpleDateFormat localFormater = new SimpleDateFormat(localTimePatten);
        localFormater.setTimeZone(TimeZone.getTimeZone(localTimeZone));
        String localTime = localFormater.format(utcDate.getTime());
        Log.i("LDF", "  localTime = "+localTime);
        return localTime;
    }

    /**
     * Keeps only the time of day. Parse and format share one zone, so the clock value changes only
     * between 24- and 12-hour form, e.g. 15:04:05 becomes 03:04:05 with no AM/PM marker. A string
     * that does not parse is returned as given.
     */
    public static String timeFormatConvert(String time, boolean timeIs24, boolean needIs24,String timeZone) {
        SimpleDateFormat dateFormat;
        if (timeIs24) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        }
        dateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        Date prevDate = null;
        try {
            prevDate = dateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return time;
        }


        if (needIs24){
            dateFormat = new SimpleDateFormat("HH:mm:ss");
        }else {
            dateFormat = new SimpleDateFormat("hh:mm:ss");
        }
        dateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        return dateFormat.format(prevDate.getTime());
    }

    /**
     * Returns epoch milliseconds for the string read in timeZone, or 0 when parsing fails.
     */
    public static long converTimeForTimeZone(String curTimeString, String timeZone) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        Date d = null;
        try {
            d =  dateFormat.parse(curTimeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d != null ? d.getTime() : 0;
    }

    /**
     * timeFormat picks the input pattern and dateFormat the output: 2 is day-first, 1 is
     * month-first, anything else year-first. Both formatters use the default zone, so the day does
     * not shift. A string that does not parse is returned as given.
     */
    public static String dateFormatConvert(String time, int timeFormat, int dateFormat,String timeZone) {
        String initPattern;
        String pattern;
        switch (timeFormat) {
            case 2:
                initPattern = "dd-MM-yyyy";
                break;
            case 1:
                initPattern = "MM-dd-yyyy";
                break;
            default:
                initPattern = "yyyy-MM-dd";
                break;
        }

        SimpleDateFormat dateFormatter = new SimpleDateFormat(initPattern);
        switch (dateFormat) {
            case 2:
                pattern = "dd-MM-yyyy";
                break;
            case 1:
                pattern = "MM-dd-yyyy";
                break;
            default:
                pattern = "yyyy-MM-dd";
                break;
        }
        Date prevDate = null;
        try {
            prevDate = dateFormatter.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return time;
        }
        dateFormatter = new SimpleDateFormat(pattern);
        return dateFormatter.format(prevDate.getTime());
    }

    public static String getCurrentTimeZone() {
        // Short name for standard time, since daylight is passed as false.
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }
}
