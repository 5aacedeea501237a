/*
 * Checks the device's system software: Meizu by a reflective method lookup on Build, and MIUI by
 * properties in build.prop. Any failure, such as a missing method or an unreadable file, gives
 * false.
 */
package com.zm.importmall.auxiliary.utils;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class RomUtils {

    /** @return true if this device is made by Meizu */
    public static boolean isMeizu() {
        try {
            // getMethod throws NoSuchMethodException when Build lacks the method, which lands in
            // the catch and gives false.
            return Build.class.getMethod("hasSmartBar") != null;
        } catch (final Exception ignored) { }
        return false;
    }
    /**
     * @return true if this device is made by XiaoMi
     */
    public static boolean isMiui() {
        final String[] props={"ro.miui.ui.version.code","ro.miui.ui.version.name","ro.miui.internal.storage"};
        return hasAnyBuildProperty(props);
    }

    public static boolean hasAnyBuildProperty(final String... propertyNames) {
        // Null or empty input gives false. Otherwise build.prop is read again on every call, and
        // the first key that is present returns true.
        if (propertyNames == null || propertyNames.length == 0) {
            return false;
        }
        try {
            final BuildPropReader buildPropReader = BuildPropReader.newInstance();
            for (String key : propertyNames) {
                // Properties.getProperty returns null for an absent key, so any stored value, even
                // an empty one, counts as present.
                if (buildPropReader.getProperty(key) != null) {
                    return true;
                }
            }
        } catch (final IOException ignored) { }
        return false;
    }



    public static final class BuildPropReader {

        private final Properties buildProps;

        private BuildPropReader() throws IOException {
            buildProps = new Properties();
            // Reads build.prop from the system root directory.
            FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            // The finally closes the stream even when load fails, and the IOException still
            // reaches the caller.
            try {
                buildProps.load(in);
            } finally {
                in.close();
            }
        }

        public String getProperty(final String propertyName) {
            return buildProps.getProperty(propertyName);
        }

        public static BuildPropReader newInstance() throws IOException {
            return new BuildPropReader();
        }
    }
}
