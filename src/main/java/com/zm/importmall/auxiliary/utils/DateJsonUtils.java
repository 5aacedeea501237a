/*
 * Converts timestamp strings between formats and reads typed values from a JSONObject. When
 * parsing fails the date methods fall back to the current time, and the JSON getters return zero
 * or "" instead of throwing.
 */
package com.zm.importmall.auxiliary.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class DateJsonUtils {

    public static long parseIsoToMillis(String isoDate) {
        Calendar cal = Calendar.getInstance();
        // A new SimpleDateFormat is built on every call, so no formatter instance is shared
        // between threads; Z expects a numeric zone offset such as +0800.
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        try {
            // On a parse failure the calendar keeps the current time from getInstance, so the
            // caller gets now rather than an error.
            cal.setTime(format.parse(isoDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cal.getTimeInMillis();
    }

    public static String formatDate(String date, String format) {
        String formattedDate = "";
        // Null or empty input yields ""; any other text that cannot be parsed is formatted as the
        // current time.
        if (TextUtils.isEmpty(date)) {
            formattedDate = "";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            long formatedTime = parseIsoToMillis(date);
            Date d = new Date(formatedTime);
            formattedDate = sdf.format(d);
        }
        return formattedDate;
    }

    public static String formatDateTime(String date) {
        // The output has three spaces between date and time, the same pattern that
        // parseDateTimeToMillis reads.
        return formatDate(date, "yyyy-MM-dd   HH:mm:ss");
    }

    public static long parseDateTimeToMillis(String date) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
        try {
            cal.setTime(format.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cal.getTimeInMillis();
    }

    public static double optDouble(JSONObject jsonObject, String name) {

        double value = 0d;
        try {
            // Returns 0 when the key is missing, holds JSON null or cannot be read as a number,
            // and also when the object is null, because every exception is swallowed.
            if (jsonObject.isNull(name) || ("" + jsonObject.getDouble(name)).equals("null")) {
                value = 0d;
            } else {
                value = jsonObject.getDouble(name);
            }
        } catch (Exception e) {
        }
        return value;
    }

    public static int optInt(JSONObject jsonObject, String name) {

        int value = 0;
        try {
            if (jsonObject.isNull(name) || ("" + jsonObject.getInt(name)).equals("null")) {
                value = 0;
            } else {
                value = jsonObject.getInt(name);
            }
        } catch (Exception e) {
        }
        return value;
    }

    public static String optString(JSONObject jsonObject, String name) {

        String value = "";
        try {
            if (jsonObject.isNull(name)) {
                value = "";
            } else {
                // Non-string values come back as text, so the number 5 gives "5".
                value = "" + jsonObject.getString(name);
            }
        } catch (Exception e) {
        }
        return value;
    }

    public static Long optLong(JSONObject jsonObject, String name) {

        Long value = 0L;
        try {
            if (jsonObject.isNull(name)) {
                value = 0L;
            } else {
                value = jsonObject.getLong(name);
            }
        } catch (Exception e) {
        }
        return value;
    }

}
