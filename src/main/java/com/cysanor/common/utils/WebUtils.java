/*
 * Opens a URL through an ACTION_VIEW intent, passing the title as EXTRA_TITLE; the new-task flag
 * lets a non-Activity context start it.
 */
package com.cysanor.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 打开网页
 */
public class WebUtils {

    public static void openUrl(Context context, String url, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
