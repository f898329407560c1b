/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize.controller.listener.SocializeListeners): the share
 * outcome listener.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

    public interface SnsPostListener {
        void onStart();

        /** stCode 200: handed over to the platform */
        void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity);
    }
}
