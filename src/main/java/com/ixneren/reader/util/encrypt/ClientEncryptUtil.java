/*
 * Builds and caches one DeviceInfo with the Android id, model, brand, OS release and SDK level.
 */
package com.ixneren.reader.util.encrypt;

import android.os.Build;
import android.provider.Settings;

import com.cysanor.common.CommonApp;

/**
 * 客户端设备信息
 */
public class ClientEncryptUtil {
    private static DeviceInfo deviceInfo;

    private ClientEncryptUtil() {
    }

    /**
     * @return 本机的设备信息；已标记为脏时重新采集
     */
    public static synchronized DeviceInfo getDeviceInfo() {
        // Synchronized, so concurrent callers share one collection. A fresh object is not dirty,
        // so replacing the cache also clears the flag.
        if (deviceInfo == null || deviceInfo.isDirty()) {
            DeviceInfo info = new DeviceInfo();
            info.put("androidId", Settings.Secure.getString(CommonApp.getInstance().getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            info.put("model", Build.MODEL);
            info.put("brand", Build.BRAND);
            info.put("osVersion", Build.VERSION.RELEASE);
            // Stored as a string, since DeviceInfo holds only strings.
            info.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
            deviceInfo = info;
        }
        return deviceInfo;
    }
}
