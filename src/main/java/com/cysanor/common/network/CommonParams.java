/*
 * Reads the common request values from the CommonApp instance, falling back to empty strings or
 * false when the app is not yet available. getParam maps each ParamType to one source: the app's
 * channel, the versionCode via ActivityUtils, or the versionName from PackageManager.
 */
package com.cysanor.common.network;

import android.content.pm.PackageManager;

import com.cysanor.common.CommonApp;
import com.cysanor.common.utils.ActivityUtils;

/**
 * 请求服务器时附带的公共参数，取自应用的包信息和 CommonApp
 */
public class CommonParams {

    /** 公共参数类型 */
    public enum ParamType {
        /** 渠道号 */
        CNID,
        /** 版本号（versionCode） */
        VERSION,
        /** 版本名称（versionName） */
        VERSION_NAME
    }

    private CommonParams() {
    }

    /**
     * 是否为调试模式，即应用是调试版本
     *
     * @return 调试模式返回 true；应用尚未创建时返回 false
     */
    public static boolean isDebugMode() {
        CommonApp app = (CommonApp) CommonApp.getInstance();
        return app != null && app.isDebugBuild();
    }

    /**
     * 取公共参数的值
     *
     * @param type 参数类型
     * @return 参数值，取不到时为空串
     */
    public static String getParam(ParamType type) {
        CommonApp app = (CommonApp) CommonApp.getInstance();
        if (app == null) {
            return "";
        }
        switch (type) {
            case CNID:
                // The channel is returned as is and may be null; CommUrlManager encodes null as an
                // empty value.
                return app.getChannel();
            case VERSION:
                return String.valueOf(ActivityUtils.getVersionCode(app));
            case VERSION_NAME:
                try {
                    return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    return "";
                }
            default:
                return "";
        }
    }
}
