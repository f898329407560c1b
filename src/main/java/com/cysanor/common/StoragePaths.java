/*
 * Builds external-storage paths once, at class initialization, from the app name and directory
 * suffix of the running CommonApp.
 */
package com.cysanor.common;

import android.os.Environment;

/**
 * 一些常见的存储路径字段定义，作用主要用来配置一部分存储信息
 *
 */
public class StoragePaths {
    /**
     * Class initialization casts CommonApp.getInstance(), so the application must be a CommonApp
     * whose onCreate has already run; for the app name newsReader this is the storage root plus
     * /newsReader.
     */
    public static final String rootDir = Environment.getExternalStorageDirectory() + "/" + ((CommonApp) CommonApp.getInstance()).getAppName();
    public static final String pluginDir = rootDir + "/plugin";
    public static final String bookDir = rootDir + "/book";
    public static final String zipDir = rootDir + "/zip";
    public static final String tempDir = zipDir + "/temp";
    public static final String localDir = zipDir + "/local";
    /**
     * Unlike the paths around it, this one ends with a slash.
     */
    public static final String dbDir = rootDir + "/db/";
    public static final String coverDir = rootDir + "/cover";
    public static final String imagesDir = rootDir + "/images";
    public static final String crashDir = rootDir + "/crash";
    public static final String downloadDir = rootDir + "/download";
    public static final String scoverDir = rootDir + "/scover";
    public static final String imgesDir = rootDir + "/imges";
    /**
     * Uses the dot-prefixed suffix, so for newsReader it is the storage root plus /.newsReader, a
     * directory separate from rootDir.
     */
    public static final String appRootDir = Environment.getExternalStorageDirectory() + "/" + ((CommonApp) CommonApp.getInstance()).getAppDirSuffix();
    public static final String userCacheDir = appRootDir + "/u_cache";
    public static final String localBookDir = rootDir + "/local_book";
    public static String presetValue = "aGQxZWo2MkA6MTMxNDc2MjYxOToz";
}
