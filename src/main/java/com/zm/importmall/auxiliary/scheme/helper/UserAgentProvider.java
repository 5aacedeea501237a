/*
 * Builds the user-agent string from the stored authorization, app version, user mobile number and
 * OS release, and resolves a device id. getDeviceId caches the id in a static field and in default
 * SharedPreferences under UserDeviceId. It tries the telephony id first, then
 * Settings.Secure.ANDROID_ID, then a random UUID kept in an INSTALLATION file in the app's files
 * directory. isDeviceIdValid both tests and pads the static deviceId, so each fallback writes
 * deviceId and then calls it.
 */
package com.zm.importmall.auxiliary.scheme.helper;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zm.importmall.auxiliary.utils.ChannelReader;
import com.zm.importmall.auxiliary.utils.SystemVersionUtils;
import com.zm.importmall.module.user.session.UserStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Description:
 * 提供userAgent与设备标识
 */

public class UserAgentProvider {

    /**
     * Shared by getDeviceId and its helpers. Each source writes it, and isDeviceIdValid reads and
     * pads it.
     */
    private static String deviceId;

    private static String phoneId;

    public static String getUserAgent(Context context) {
        String result;
        String appVersion = "v" + getAppVersion(context);
        final String storedMobile = ""+ UserStorage.loadUser().mobileNum;
        String mobileNum = TextUtils.equals(storedMobile, "") ? "-1" : "" + UserStorage.loadUser().mobileNum;
        String platform = SystemVersionUtils.getReleaseVersion();

        // Fields are joined with |, e.g. <authorization>|v1.2.3|-1|<release> when the stored
        // mobile number is empty.
        result = UserStorage.getAuthorization() + "|" + appVersion + "|" + mobileNum + "|" + platform;


        return result;
    }

    private static String getAppVersion(Context context) {
        String versionName = "0.0.0";
        try {
            // versionName comes from the installed package. A null or empty name becomes "", and a
            // lookup failure leaves "0.0.0".
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (versionName == null || versionName.length() <= 0) {
                versionName = "";
            }
        } catch (Exception e) {
        }
        return versionName;
    }

    public static String getChannel(Context context) {
        String channel = "other";
        try {
            // Any exception from ChannelReader leaves the default "other".
            channel = ChannelReader.getChannel(context);
        } catch (Exception e) {
        }
        return channel;
    }

    public static String getDeviceId(Context context) {

        // Checks the in-memory value first, then the saved preference, and only then the device
        // sources.
        if (!isDeviceIdValid()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            deviceId = prefs.getString("UserDeviceId", "");
            if (!isDeviceIdValid()) {
                try {
                    TelephonyManager tel = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        // Appending "" turns a null id into "null", which isDeviceIdValid rejects.
                        deviceId = tel.getDeviceId()+"";

                    }
                } catch (Exception e) {
                    deviceId = "";
                }

                if (!isDeviceIdValid()) {
                    if (!isDeviceIdValid()) {
                        try {
                            // ANDROID_ID is tried next. A null result becomes "null" here too and
                            // fails the check the same way.
                            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "";
                        } catch (Exception e) {
                            deviceId = "";
                        }

                        if (!isDeviceIdValid()) {
                            // Last resort is a UUID stored in the files directory, created once
                            // and read back on later calls.
                            loadInstallationId(context);
                        }
                    }
                }
                // Only a valid, already padded id is saved, so a later call reads it from
                // preferences without touching the device sources.
                if (isDeviceIdValid()) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("UserDeviceId", deviceId);
                    editor.commit();
                }
            }
        }
        return deviceId;
    }

    public static String getPhoneDeviceId (Context context){
        try{
            TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {
                // Appending "" turns a null telephony id into "null". Any exception in the try
                // block yields "" instead.
                phoneId = tel.getDeviceId() + "";
                return phoneId;
            }
            phoneId = tel.getDeviceId()+"";
        } catch (Exception e){
            phoneId = "";
        }
        return phoneId;
    }

    // 有效时左侧补 0 到至少 10 位
    private static boolean  isDeviceIdValid() {
        boolean result;
        // Rejected values are null, "", "null", "NULL", any id that parses as integer 0 (such as
        // "000"), and one fixed value.
        result = deviceId != null && !"".equals(deviceId) && !"null".equals(deviceId) && !"NULL".equals(deviceId) && !isZeroId() && !"9774d56d682e549c".equals(deviceId);
        if(result) {
            // Example: "12345" has length 5, so 5 zeros are prepended to give "0000012345". Ids of
            // 10 or more characters stay unchanged.
            int len = 10 - deviceId.length();
            for(int i = 0; i < len; ++i) {
                deviceId = "0" + deviceId;
            }
        }
        return result;
    }

    private static boolean isZeroId() {
        boolean result = false;
        try {
            // Non-numeric ids, and numbers too large for an int, throw here and count as non-zero.
            int id = Integer.parseInt(deviceId);
            if(id == 0) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * synchronized makes callers run one at a time, so two of them can't both see the file missing
     * and both write it.
     */
    private synchronized static void loadInstallationId(Context context) {
        File installation = new File(context.getFilesDir(), "INSTALLATION");
        try {
            if (!installation.exists()) {
                writeInstallationId(installation);
            }
            deviceId = readFile(installation);
        } catch (Exception e) {
            deviceId = "";
        }
    }

    private static String readFile(File file) throws IOException {
        String result;
        RandomAccessFile f = new RandomAccessFile(file, "r");
        // The whole file is read into one array sized from its length.
        byte[] bytes = new byte[(int)f.length()];
        f.readFully(bytes);
        f.close();
        result = new String(bytes);
        return result;
    }

    private static void writeInstallationId(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        // A UUID string is 36 characters, already longer than 10, so the padding in
        // isDeviceIdValid never changes it.
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }

}
