/*
 * Shares text by showing ShareDialog. Once the user picks a platform, it sets the content on one
 * UMSocialService and posts it. Both public share methods end in show(), which chooses between the
 * general text and the SINA text at the moment of picking.
 */
package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.graphics.Bitmap;

import com.ixneren.reader.ui.dialog.ShareDialog;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.UrlManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.yqxsdq.siglebook.R;

/**
 * 分享：先在 ShareDialog 中选平台，再交给友盟分享
 */
public class ShareHelper {
    private final Activity activity;
    /**
     * One service per helper; its content is set again on every pick, just before posting.
     */
    private final UMSocialService service = new UMSocialService();

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 分享书籍
     *
     * @param text 分享的文字，为 null 时用书名和书籍详情页地址
     */
    public void share(ShelfItemBook book, String text, SocializeListeners.SnsPostListener listener) {
        if (text == null) {
            // The same text is passed for every platform, SINA included.
            text = activity.getString(R.string.share_book_text, book.getName(), UrlManager.getBookDetailUrl(book.getBookId()));
        }
        show(text, text, listener);
    }

    /**
     * 分享一段文字，新浪微博用 sinaText；url、image 为落地页和配图（分享服务只传文字）
     */
    public void share(String text, String sinaText, String url, Bitmap image) {
        show(text, sinaText, null);
    }

    private void show(final String text, final String sinaText, final SocializeListeners.SnsPostListener listener) {
        ShareDialog.newInstance(new ShareDialog.OnShareListener() {
            @Override
            public void onShare(SHARE_MEDIA media) {
                // SINA gets sinaText; every other platform gets text.
                service.setShareContent(media == SHARE_MEDIA.SINA ? sinaText : text);
                service.postShare(activity, media, listener);
            }
        }).show(activity);
    }
}
