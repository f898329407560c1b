/*
 * Stand-in for the Umeng share SDK's share controller (com.umeng.socialize.controller.UMSocialService): instead
 * of the platform's SDK it hands the text to Android's ACTION_SEND chooser and tells the listener the outcome
 * (200 when the chooser opened, 40000 when nothing can take it). Pictures are not passed on.
 */
package com.umeng.socialize.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSocialService {
    private String content;

    public void setShareContent(String content) {
        this.content = content;
    }

    /** listener may be null */
    public void postShare(Context context, SHARE_MEDIA media, SocializeListeners.SnsPostListener listener) {
        if (listener != null) listener.onStart();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, content);
        int code = 200;
        try {
            context.startActivity(Intent.createChooser(send, null));
        } catch (ActivityNotFoundException e) {
            code = 40000;
        }
        if (listener != null) listener.onComplete(media, code, new SocializeEntity());
    }
}
