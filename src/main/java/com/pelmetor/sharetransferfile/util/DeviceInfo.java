package com.pelmetor.sharetransferfile.util;

import android.os.Build;

import com.util.file.FileSize;

import java.text.DateFormat;
import java.util.Date;

/**
 * Texts shown for this device and for files.
 */
public class DeviceInfo {

    /**
     * A MediaStore date (seconds since 1970, as digits) as a medium date and short time; "" when
     * there is no date.
     */
    public static String formatDate(String seconds) {
        if (seconds == null || seconds.isEmpty()) {
            return "";
        }
        Date date = new Date(Long.parseLong(seconds) * 1000);
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }

    /**
     * The last segment of a path, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg".
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String formatSize(long size) {
        return FileSize.formatBytes(size);
    }

    /**
     * Maker and model, e.g. "Samsung SM-G960F"; the model alone when it already names the maker.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return formatName(model);
        }
        return formatName(manufacturer) + " " + model;
    }

    public static String getProductName() {
        return getDeviceName() + " (" + Build.PRODUCT + ")";
    }

    /**
     * The name with its first letter in upper case.
     */
    public static String formatName(String name) {
        if (name == null || name.isEmpty()) {
            return name;
        }
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
