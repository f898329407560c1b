/*
 * Plain web screen whose only addition is teardown: onDestroy runs CommonWebReleaseTask
 * synchronously before the base cleanup.
 */
package com.ixneren.reader.ui;

/**
 * 普通网页界面：新开的网页、搜索、书籍详情等，标题跟随网页
 */
public class CommonWebActivity extends BaseWebActivity {
    /** 页面上的广告，界面销毁时释放一次 */
    Object adView;

    @Override
    protected void onDestroy() {
        new CommonWebReleaseTask(this).run();
        super.onDestroy();
    }
}
