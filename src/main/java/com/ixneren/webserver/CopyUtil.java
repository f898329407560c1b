/*
 * Copies asset trees to storage. copyAssetDir walks an asset directory with AssetManager.list,
 * recurses into entries that list children and copies the rest as files. copy is the shared
 * stream-to-file step, also used by BookUploadServer, and it closes both streams.
 */
package com.ixneren.webserver;

import android.content.Context;
import android.content.res.AssetManager;

import com.cysanor.common.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把 assets 里的目录复制到存储上（WiFi 传书的网页）
 */
public class CopyUtil {
    private final AssetManager assets;

    public CopyUtil(Context context) {
        assets = context.getAssets();
    }

    /**
     * 递归复制 assets 目录 assetDir 到 destDir，已有的文件被覆盖
     */
    public void copyAssetDir(String assetDir, String destDir) throws IOException {
        new File(destDir).mkdirs();
        // Assets carry no directory flag, so each entry is listed again: an entry with children is
        // recursed into, and one with no children is copied as a file.
        for (String name : assets.list(assetDir)) {
            String path = assetDir + "/" + name;
            String[] children = assets.list(path);
            if (children != null && children.length > 0) {
                copyAssetDir(path, destDir + "/" + name);
            } else {
                copy(assets.open(path), new File(destDir, name));
            }
        }
    }

    /**
     * 把流写进文件，写完关闭流
     */
    static void copy(InputStream in, File dest) throws IOException {
        OutputStream out = new FileOutputStream(dest);
        try {
            FileUtils.copy(in, out);
        } finally {
            // Both streams are closed in finally, even when the copy throws.
            in.close();
            out.close();
        }
    }
}
